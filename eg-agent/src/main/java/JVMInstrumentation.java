/*
 * Collects JVM health metrics over JMX for monitoring tests. init parses the test parameters to
 * pick a collection mode and build the JMX service URL. connectToJVM then opens an
 * MBeanServerConnection into beanServerConn. The pull methods read platform MXBeans through it and
 * return Hashtables keyed by measure name, with -5 values or empty tables when data is
 * unavailable. The delta-based pull methods read the previous run's raw counters with
 * getPreviousValue and save the current ones with setCurrentValue. Both use one properties file
 * keyed reportingName:portNo:entity and guarded by the static JVMSync lock. Thread detail rows are
 * left in the protected threads_* lists.
 */
import com.eg.EgInstallInfo;
import com.eg.AgentLogger;
import com.eg.EgUtils;
import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMLanguage;
import com.eg.apm.APMUtils;
import com.eg.apm.JVMDataRepository;
import com.egurkha.util.EgUtilities;
import com.sun.management.ThreadMXBean;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.management.ClassLoadingMXBean;
import java.lang.management.CompilationMXBean;
import java.lang.management.GarbageCollectorMXBean;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryUsage;
import java.lang.management.OperatingSystemMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.WeakHashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.JMRuntimeException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;
import javax.management.openmbean.TabularData;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnector;
import javax.management.remote.rmi.RMIServer;

/**
 * Abstract base that holds one JMX connection per test instance in beanServerConn, together with
 * the parameters parsed by init. Subclasses decide which pull methods to call and how to report
 * the tables those methods return.
 */
public abstract class JVMInstrumentation extends EgSnmpGenericTest {

    protected boolean isSnmp = false;
    protected boolean isJmxSuccess = false;
    protected boolean isJarSuccess = false;
    protected boolean isSnmpSuccess = false;

    protected String urlStr = "";
    protected String userName = "";
    protected String password = "";
    protected String jvmPort = "";
    protected String jndiName = "";
    protected String jmappath = "";
    protected String heapOnOff = "";
    protected String include = "";
    protected String exclude = "";
    protected String server_type_name = "";
    protected String server_version = "";
    /**
     * GUID of the monitored component, filled by getJvmGuid. It is the key into JVMDataRepository
     * for jar-mode data and stays null until that method succeeds.
     */
    String jvmGUID = null;
    protected boolean isLpar = false;
    protected boolean firstTime = true;
    private boolean usePs = false;
    private boolean aixUsePs = false;
    private JMXServiceURL jmxService = null;
    private JMXConnector jmxConnector = null;
    private RMIConnector rmiConnector = null;
    protected MBeanServerConnection beanServerConn = null;
    protected double threads_Cpu_Util_Low = 0.0;
    protected double threads_Cpu_Util_Medium = 0.0;
    protected double threads_Cpu_Util_High = 0.0;
    protected int no_Of_Top_Threads = 0;
    /**
     * Maximum thread count for a full thread dump; -1 means no limit. pullThreadStatistics resets
     * it to -1 for good once the live thread count fits under it. While it is not -1, only
     * deadlocked threads are examined in detail.
     */
    protected int dump_thread_limit = -1;
    /**
     * Per-state and per-CPU-band detail rows, rebuilt on each pullThreadStatistics run. Each entry
     * is one "~"-separated thread line, and all of these lists are set to null when a dump limit
     * is in force.
     */
    protected ArrayList threads_runnable_info;
    protected ArrayList threads_waiting_info;
    protected ArrayList threads_blocked_info;
    protected ArrayList threads_timed_waiting_info;
    protected ArrayList threads_cpu_utils_high_info;
    protected ArrayList threads_cpu_utils_medium_info;
    protected ArrayList threads_cpu_utils_low_info;
    protected ArrayList deadlock_threads_info;
    protected ArrayList threads_blocking_info;
    /**
     * Ids, as strings, of threads that own a lock some other thread waits on. They are gathered
     * from lockOwnerId during pullThreadStatistics, and the set is replaced on each run.
     */
    protected Set blockingThreadsId;
    /**
     * Class histogram rows from processJmapResult. The list is reset to empty at the start of each
     * pullMemoryStatistics call and filled only when heapOnOff is "true".
     */
    protected ArrayList heap_histo_info;
    private String sslPropertyFile = EgInstallInfo.getInstallDir() + "/agent/" + "management.properties";
    /**
     * Properties file holding the previous raw counters of every test instance in this process.
     * getPreviousValue and setCurrentValue read it whole, and setCurrentValue rewrites it whole.
     */
    private static String jvmInfoProps = EgInstallInfo.getInstallDir() + "/agent" + "/logs/" + "jvminfo.properties";
    /**
     * Process-wide lock around every read-modify-write of jvmInfoProps. The explicit new String
     * makes it a distinct object from the interned literal, so only code that references this
     * field shares the monitor.
     */
    public static String JVMSync = new String("JVMSync");
    /**
     * Detail line for the last detected restart, "start#end#downMinutes#Yes|No".
     * pullUptimeStatistics sets it only when a positive down time is found; otherwise it keeps its
     * old value.
     */
    protected String jvmUptimeDDLine = new String();
    private String reportMgrTime = new String("");
    /**
     * When true, the restart window is expressed through dateInfo's UTC-based times; otherwise it
     * uses local wall-clock times. Set from the reportmanagertime parameter in init.
     */
    private boolean isReportMgrTime = true;
    protected String targetJVMOsName;
    protected String tempHost;
    private String provider = null;
    /**
     * Shared static formatter for both formatValue methods; init forces '.' as its decimal
     * separator. DecimalFormat keeps mutable state, so every use is synchronized on the instance
     * itself.
     */
    private static DecimalFormat decimalFormat = (DecimalFormat) NumberFormat.getNumberInstance();
    private String jvmURL = null;
    private String serverName = "";
    String mode_type = "";
    protected String useSudo = "";
    protected String targetProcessUserName = "";
    /**
     * Thread-name patterns from the Web_thread and RMI_Thread parameters, used by
     * getThreadCategory. Both lists are only built for the JvmThreadTest entity.
     */
    protected ArrayList webPatternList = null;
    protected ArrayList rmiPatternList = null;
    private static final int MAX_SIZE = 2000;
    /**
     * Cache from thread name to category: 0 other, 1 web, 2 RMI. Keys are weak, so an entry can
     * also vanish once its name string is no longer referenced. getThreadCategory replaces the map
     * when it reaches MAX_SIZE entries.
     */
    private Map<String, Integer> threadWeakHashMap = new WeakHashMap<String, Integer>(MAX_SIZE);
    private boolean isWASLiberty = false;
    /**
     * Path of the file getLibertyServiceURL reads, plus the modification time and last line seen
     * there. Together they let an unchanged file be skipped; -1 and null mean nothing is cached.
     */
    private String serviceURLPath = null;
    private long lastModifiedTime = -1;
    private String lastLocalAddress = null;
    private static final String LIBERTY_JMX_LOCAL_ADDRESS = "com.ibm.ws.jmx.local.address";
    /**
     * Set by isZVM. zingJVM is set when the runtime is recognized by VM name, version or MBean
     * domain. zingMXBeanExists is set when the com.azul.zing domain is present, and jvmIdentified
     * once detection finishes without an exception.
     */
    protected boolean zingJVM = false;
    protected boolean zingMXBeanExists = false;
    protected boolean jvmIdentified = false;
    private static final String FIXED = "FIXED";
    private static final String ELASTIC = "ELASTIC";
    /**
     * -5 is the value written for every measure that could not be computed. It appears as this
     * string inside '#'-joined rows and as Double -5 in measure tables.
     */
    protected static final String MINUS_FIVE = "-5.0";
    protected static final String HASH = "#";
    /**
     * Attribute names read from the memory MBean in queryZingMxBean. getZingMxBeanDetails
     * addresses them by index: 0 and 1 are composite usages, 2 to 6 are plain values.
     */
    protected static final String[] memoryAttribute = { "JavaHeapMemoryUsage", "NonJavaHeapMemoryUsage",
            "JavaHeapUsingMoreMemoryThanInitiallyReserved", "PercentJavaHeapOccupiedAfterCollection",
            "ApplicationObjectHeapUse", "ApplicationObjectHeapUsableMemory",
            "ApplicationObjectHeapMemoryPercentInUse" };
    /**
     * Attributes read per pool MBean in queryZingMxBean, by index: 0 type, 1 name, 2 size type, 3
     * initial reserved, 4 size, 5 used.
     */
    protected static final String[] memoryPoolAttribute = { "Type", "Name", "MemoryPoolSizeType", "InitialReserved",
            "CurrentSize", "CurrentUse" };
    /**
     * JVM version findings cached across runs. isJreAbove6 picks dumpAllThreads over per-thread
     * getThreadInfo, and isOracleHotSpotVersion9 picks the stack-frame layout. The 6u25 pair
     * records whether bulk thread CPU reads worked, and isSap6orJrockitVersionb37 disables those
     * reads. makeFalse clears all of them.
     */
    protected boolean isJreVersionFound = false;
    protected boolean isJreAbove6 = false;
    private boolean isOracleHotSpotVersion6u25 = false;
    private boolean isOracleHotSpotVersion6u25found = false;
    private boolean isOracleHotSpotVersion9 = false;
    private boolean isSap6orJrockitVersionb37 = false;
    /**
     * True when the test monitors the agent's own JVM. connectToJVM then uses the platform MBean
     * server instead of a remote connector.
     */
    private boolean isLocalAgentComponent = false;
    /**
     * Selects the "Heap Memory:..." and "Non-Heap Memory:..." row labels instead of the older
     * label form.
     */
    protected boolean showNewMemoryDescriptor = false;
    private boolean isAgentJRE6 = false;
    /**
     * firstGCNotificationRun forces a fresh listener on the first pullFullGCNotification.
     * pid4GCNotification is the target PID the current listener was attached for.
     */
    private boolean firstGCNotificationRun = false;
    private boolean jvmGCNotificationClosed = false;
    private String pid4GCNotification = null;
    /**
     * Static map from reportingName:portNo to the ListenerThread attached to that JVM. It is
     * shared by all instances, so a new test object can find and replace an earlier listener.
     */
    private static final Hashtable GCNotificationListenerTable = new Hashtable();
    String componentType = null;
    private String loggerDispStr = null;
    boolean isContainerHost = false;
    /**
     * When the JMX URL prefix lists alternatives separated by '|', multiJvmURL holds one URL per
     * alternative. successJmxURL remembers the one that connected last so later connects try it
     * first.
     */
    private boolean multiUrlExists = false;
    private ArrayList multiJvmURL = null;
    private String successJmxURL = null;
    /**
     * Static set, keyed reportingName#portNo, of targets where the plain JMXConnectorFactory
     * connect failed but the SSL registry lookup succeeded. Such targets go straight to the
     * registry path until a plain connect works again.
     */
    private static final Hashtable<String, String> JMX_VIA_REGISTRY_SSL = new Hashtable<String, String>();
    private boolean isRegistrySSL = false;
    /**
     * Set once from DD_ROWS ShowThreadUserTime in the static initializer. When true, each thread
     * detail line gets a trailing user-time field.
     */
    protected static boolean showThreadUserTime = false;

    /**
     * The super constructor runs first, so getValueForParam and entity are usable here. init is
     * skipped for NodeJS server types and for entities starting with "Node", which leaves every
     * connection field at its default.
     */
    public JVMInstrumentation(String[] args) {
        super(args);

        server_type_name = getValueForParam("server_type_name");

        if (!(server_type_name != null && server_type_name.equals("NodeJS")) && !entity.startsWith("Node")) {
            init();
        }
    }

    private void init() {

        // Container mode needs both the container flag and a non-empty container id. getJvmGuid
        // then keys the GUID by container id instead of host name.
        isContainerHost = isContainerApp && strContainerId != null && strContainerId.length() > 0;
        // Log prefix such as "[JvmThreadTest] - [web01:8080] ". It is built before findServerType
        // so that method's messages already carry it.
        loggerDispStr = "[" + entity + "]" + " - " + "[" + reportingName + ":" + portNo + "]" + " ";
        // findServerType must run before the mode checks below, because they call
        // componentType.equalsIgnoreCase. It substitutes "Not_Found" when the parameter is absent.
        findServerType();
        System.setProperty("jboss.remoting.pooled-buffers", "false");
        fixedTestPeriod = true;
        // The shared formatter is static, so its symbols are changed under its own lock. Forcing
        // '.' keeps formatted values parseable whatever the agent's locale.
        synchronized (decimalFormat) {
            DecimalFormatSymbols dfs = decimalFormat.getDecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(dfs);
        }
        final String noJarMode = getValueForParam("metric_collection_type");

        // metric_collection_type of "no" or "false" selects jar mode. In that mode measures come
        // from JVMDataRepository under a GUID instead of from a live JMX read, so the GUID is
        // resolved right away.
        if (noJarMode != null && (noJarMode.equalsIgnoreCase("no") || noJarMode.equalsIgnoreCase("false"))) {
            mode_type = "Jar";
            getJvmGuid();
        } else {
            final String test_mode = getValueForParam("mode");
            final String logfile_mode = getValueForParam("measure_mode");
            // measure_mode absent, "false" or "no" selects JMX; any other value selects log-file
            // mode. An agent component monitoring itself is flagged local, and only the
            // JmxConnectorTest entity is labelled "Local".
            if (logfile_mode == null || logfile_mode.equalsIgnoreCase("false")
                    || logfile_mode.equalsIgnoreCase("no")) {
                mode_type = "Jmx";
                if (componentType.equalsIgnoreCase("eg_agent")) {
                    isLocalAgentComponent = true;
                    if (entity.equalsIgnoreCase("JmxConnectorTest")) {
                        mode_type = "Local";
                    }
                }
            } else {
                mode_type = "Log File";
            }

            if (mode_type.length() == 0)
                if (test_mode == null || test_mode.equalsIgnoreCase("false") || test_mode.equalsIgnoreCase("no")) {
                    mode_type = "Jmx";
                } else {
                    mode_type = "Snmp";
                    if (componentType.equalsIgnoreCase("eg_agent")) {
                        isLocalAgentComponent = true;
                        mode_type = "Jmx";
                        if (entity.equalsIgnoreCase("JmxConnectorTest")) {
                            mode_type = "Local";
                        }
                    }
                }

            System.out.println(loggerDispStr + " mode_type : " + mode_type);
        }

        tempHost = IPV6Helper.getValidIPAddress(targetHost);

        // Jmx_Remote_Port "None" leaves urlStr as the bare host. A port value of "local" on an
        // eg_agent component switches to the in-process MBean server, as the checks above do.
        jvmPort = getValueForParam("Jmx_Remote_Port");
        if (jvmPort != null && !"None".equalsIgnoreCase(jvmPort)) {
            if (jvmPort != null) {
                urlStr = tempHost + ":" + jvmPort;
                if (!isLocalAgentComponent && jvmPort.equalsIgnoreCase("local")
                        && componentType.equalsIgnoreCase("eg_agent")) {
                    isLocalAgentComponent = true;
                    mode_type = "Jmx";
                    if (entity.equalsIgnoreCase("JmxConnectorTest")) {
                        mode_type = "Local";
                    }
                }
            }
        } else
            urlStr = tempHost;

        jndiName = getValueForParam("Jndi_Name");

        // Missing, "None" or "Null" JNDI names fall back to "jmxrmi". The name is appended to the
        // URL for the Default server type and looked up in the registry on the SSL path.
        if (jndiName == null || "None".equalsIgnoreCase(jndiName) || "Null".equalsIgnoreCase(jndiName))
            jndiName = "jmxrmi";

        // User and password fall back first to the generic user and password parameters and then
        // to "none". jmxConnectionToJvm sends credentials only when neither value is "none".
        userName = getValueForParam("Jmx_user");
        if (userName == null) {
            String user = getValueForParam("user");
            if (user != null)
                userName = user;
            else
                userName = "none";
        }

        password = getValueForParam("Jmx_password");
        if (password == null) {
            String pass = getValueForParam("password");
            if (pass != null)
                password = pass;
            else
                password = "none";
        }

        // Jmx_registry_ssl "true" forces every connect through getConnectionViaRegistrySSL,
        // without trying JMXConnectorFactory first.
        String jmx_registry_ssl = getValueForParam("Jmx_registry_ssl");
        if (jmx_registry_ssl != null && jmx_registry_ssl.length() > 0) {
            if (jmx_registry_ssl.equalsIgnoreCase("true")) {
                isRegistrySSL = true;
            }
        }

        final String PSENABLED = getValueForParam("usePS");
        if (PSENABLED != null && PSENABLED.length() > 0) {
            if (PSENABLED.equalsIgnoreCase("yes"))
                usePs = true;
        }

        // timeout is raised to at least 240000 ms, and negative values become 240000.
        // jmxConnectionToJvm uses a fifth of it, at least 30000 ms, as the request timeout.
        if (timeout >= 0) {
            if (timeout < 240000)
                timeout = 240000;
        } else
            timeout = 240000;

        if (entity.equals("JvmThreadTest")) {
            // The medium and high bands default to 30 and 50 percent when the parameters are
            // missing or not whole numbers; parseInt of null also throws into the catch. The low
            // band is read from the ini file on each pullThreadStatistics run.
            try {
                threads_Cpu_Util_Medium = Integer.parseInt(getValueForParam("Pct_Medium_Cpu_Util_Threads"));
            } catch (Exception e) {
                threads_Cpu_Util_Medium = 30;
            }

            try {
                threads_Cpu_Util_High = Integer.parseInt(getValueForParam("Pct_High_Cpu_Util_Threads"));
            } catch (Exception e) {
                threads_Cpu_Util_High = 50;
            }

            try {
                String Max_Thread_Count = getValueForParam("Max_Thread_Count");

                // Max_Thread_Count "All" or "*" becomes -1. Anything unparsable, including a
                // missing value, becomes 20.
                if (Max_Thread_Count != null
                        && (Max_Thread_Count.equalsIgnoreCase("All") || Max_Thread_Count.equals("*"))) {
                    no_Of_Top_Threads = Integer.parseInt("-1");
                } else {
                    no_Of_Top_Threads = Integer.parseInt(Max_Thread_Count);
                }
            } catch (Exception e) {
                no_Of_Top_Threads = 20;
            }
            try {
                // A non-negative Thread_Dump_Limit sets the limit. "*", "all", "none", a negative
                // number, a missing value or unparsable text all mean -1, no limit. With a limit
                // of 500 and 800 live threads, only deadlocked threads are detailed.
                String limit = getValueForParam("Thread_Dump_Limit");
                if (limit != null) {
                    limit = limit.trim();
                    if (!limit.equals("*") && !limit.equalsIgnoreCase("all") && !limit.equalsIgnoreCase("none")) {
                        int temp = Integer.parseInt(limit);
                        if (temp < 0) {
                            dump_thread_limit = -1;
                        } else {
                            dump_thread_limit = temp;
                        }
                    } else {
                        dump_thread_limit = -1;
                    }
                } else
                    dump_thread_limit = -1;
            } catch (Exception e) {
                dump_thread_limit = -1;
            }
            // The pattern lists and the agent's own Java level are only needed by
            // pullThreadStatistics, so they are prepared just for JvmThreadTest.
            String webthread = getValueForParam("Web_thread");
            String rmiThread = getValueForParam("RMI_Thread");
            webPatternList = getThreadPatterns(webthread);
            rmiPatternList = getThreadPatterns(rmiThread);
            isAgentJRE6 = isAgentJRE6();
        } else if (entity.equals("JvmUptimeTest")) {
            // reportmanagertime "no" or "false" makes pullUptimeStatistics use local wall-clock
            // times for the restart window. Any other value, including a missing one, uses report
            // manager time.
            reportMgrTime = getValueForParam("reportmanagertime");
            if (reportMgrTime != null
                    && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false"))) {
                isReportMgrTime = false;
            } else
                isReportMgrTime = true;
        } else if (entity.equals("JvmMemoryDetailsTest")) {
            // ShowNewMemoryDescriptor is read from the tester info's DD_ROWS section. "yes" or
            // "true" switches memory row labels to the "Heap Memory:..." and "Non-Heap Memory:..."
            // form.
            String showNewDesciptor = testerInfo.getValueFor("DD_ROWS", "ShowNewMemoryDescriptor");
            if (showNewDesciptor != null && showNewDesciptor.length() > 0) {
                if (showNewDesciptor.equalsIgnoreCase("yes") || showNewDesciptor.equalsIgnoreCase("true")) {
                    this.showNewMemoryDescriptor = true;
                }
            }
        } else if (entity.equals("JVMGCTest")) {
            // The first pullFullGCNotification of a JVMGCTest must attach a fresh listener, even
            // if one is already registered for this target.
            firstGCNotificationRun = true;
        }

        // alos, when set, names the target host's OS; otherwise the agent's own os.name is used.
        // Later code tests the lowercase value with startsWith("win") and equalsIgnoreCase("aix").
        if (alos != null)
            targetJVMOsName = alos.toLowerCase();
        else
            targetJVMOsName = System.getProperty("os.name").toLowerCase();

        // The properties file is created empty up front so getPreviousValue and setCurrentValue
        // can open it for reading. A creation failure is ignored and then just yields no previous
        // values.
        try {
            File file = new File(jvmInfoProps);
            if (!file.exists()) {
                file.createNewFile();
            }
        } catch (IOException io) {
        }

        // A local agent needs no service URL, so the URL building below is skipped.
        if (isLocalAgentComponent) {
            System.out.println(loggerDispStr + " LOCAL JMX Connection used for " + componentType);
            return;
        }

        final String serviceUrlPath = getValueForParam("service_URL_path");

        // SSL "true" or "yes" appends ":ssl" to the server type key, which selects a different URL
        // prefix from the tester info.
        String ssl = getValueForParam("SSL");
        int sslPos = 0;
        if (ssl != null) {
            if (ssl.equalsIgnoreCase("true") || ssl.equalsIgnoreCase("yes")) {
                sslPos = 1;
            }
        }

        // jboss_version wins over server_version when both exist, and either becomes part of the
        // lookup key. Server type X, version 7 and SSL give "X:7:ssl".
        server_version = getValueForParam("jboss_version");
        if (server_version == null) {
            server_version = getValueForParam("server_version");
        }
        if (server_type_name != null && server_type_name.length() > 0) {
            provider = testerInfo.getJmxProvider(server_type_name);
            if (server_version != null && server_version.length() > 0) {
                server_type_name = server_type_name + ":" + server_version;
            }
            if (sslPos != 0)
                server_type_name += ":ssl";
            // For IBMWLP with a service_URL_path, the URL is not built here. It is read on each
            // connect from the com.ibm.ws.jmx.local.address file under that path.
            if (serviceUrlPath != null && serviceUrlPath.length() > 0 && server_type_name.equals("IBMWLP")) {
                String fs = System.getProperty("file.separator");
                serviceURLPath = serviceUrlPath + fs + LIBERTY_JMX_LOCAL_ADDRESS;
                isWASLiberty = true;
            } else {
                // A prefix such as "p1|p2" yields two URLs, "p1host:port" and "p2host:port", which
                // connectToJVM tries in order. A single prefix gives jvmURL directly. Because the
                // check is indexOf > 0, a prefix starting with '|' is treated as single.
                String prefix = testerInfo.getJmxServiceUrlPrefix(server_type_name);
                if (prefix.indexOf("|") > 0) {
                    multiUrlExists = true;
                    multiJvmURL = new ArrayList();
                    StringTokenizer st = new StringTokenizer(prefix, "|");
                    while (st.hasMoreTokens()) {
                        prefix = st.nextToken();
                        multiJvmURL.add(prefix + tempHost + ":" + jvmPort);
                    }
                } else {
                    jvmURL = prefix + tempHost + ":" + jvmPort;
                }
            }
        } else {
            // Without a server type, the Default prefix is used and the JNDI name is appended,
            // giving prefix + host:port/jmxrmi when no name was configured.
            server_type_name = "Default";
            provider = testerInfo.getJmxProvider(server_type_name);
            jvmURL = testerInfo.getJmxServiceUrlPrefix(server_type_name);
            jvmURL = jvmURL + tempHost + ":" + jvmPort + "/" + jndiName;
        }

        String printlongetURL = jvmURL;
        if (multiJvmURL != null) {
            printlongetURL = multiJvmURL.toString();
        }
        System.out.println(loggerDispStr + "server_type_name :" + server_type_name + " provider :" + provider
                + " URL :" + printlongetURL);
    }

    /**
     * Resolves and registers the component GUID that keys jar-mode data. A GUID held from an
     * earlier call is only re-registered if the registry has lost it. Otherwise the key
     * componentType^host-or-container^reportingName^port is passed to APMUtils.readJvmGUID.
     * Failures are logged and leave jvmGUID unchanged.
     */
    protected void getJvmGuid() {
        try {
            // reuse the GUID already resolved for this test, re-registering it when missing
            String componentName = getValueForParam("trgtHost");
            if (jvmGUID != null && jvmGUID.length() > 0) {
                APMComponentIDRepository jvmRegistry = APMComponentIDRepository.getRepository();
                if (!jvmRegistry.isSiteIdAvailable(jvmGUID)) {
                    AgentLogger.testLogger.info(
                            "{} Component GUID [{}] not available in the component registry, Re-registering for fail-safe ",
                            loggerDispStr, jvmGUID);
                    jvmRegistry.registerComponent(jvmGUID, entity, reportingName, componentName, portNo, componentType,
                            APMLanguage.JAVA);
                }
            } else {
                // build the GUID key and register the component
                StringBuilder fetchSeed = new StringBuilder();
                // Example key: "AppServer^web01^web01^8080". In container mode the container id
                // takes the host name's place.
                fetchSeed.append(componentType);
                fetchSeed.append("^");
                if (isContainerHost) {
                    fetchSeed.append(strContainerId);
                } else {
                    fetchSeed.append(componentName);
                }

                fetchSeed.append("^");
                fetchSeed.append(reportingName);
                fetchSeed.append("^");
                fetchSeed.append(portNo);
                String keyStr = fetchSeed.toString();
                jvmGUID = APMUtils.readJvmGUID(keyStr);

                APMComponentIDRepository rep = APMComponentIDRepository.getRepository();
                rep.registerComponent(jvmGUID, entity, reportingName, componentName, portNo, componentType,
                        APMLanguage.JAVA);

                System.out.println(
                        loggerDispStr + " GUID fetch Key is " + keyStr + ", componentGUID :" + jvmGUID + " mode_type :+"
                                + mode_type);
            }
            // The data table lookup only feeds the log line; a missing table is reported as size
            // -1.
            Hashtable dataTable = JVMDataRepository.getDataRepository().getDataTable(jvmGUID);
            int size = -1;
            if (dataTable != null) {
                size = dataTable.size();
            }
            System.out.println(
                    loggerDispStr + " Current JVM data repository for GUID:" + jvmGUID + " & Size of Data :" + size);
        } catch (Exception e) {
            System.out.println(loggerDispStr + " Unable to get JVM GUID due to " + e.getMessage());
        }

        // In JMX mode, any jar-mode data stored under this GUID is dropped so stale values are not
        // reported.
        if (mode_type != null && mode_type.equalsIgnoreCase("Jmx")) {
            clearJarModeData();
        }

        System.out.println(loggerDispStr + " Current JVM mode of the GUID :" + jvmGUID + " is " + mode_type);
    }

    /**
     * Clears the JVM version findings. The next pullThreadStatistics then re-runs isJava6, and
     * getAllThreadCpuTime probes bulk CPU times again. It is called after a stack-frame
     * ClassCastException, which shows the assumed CompositeData layout did not match.
     */
    protected void makeFalse() {
        isJreVersionFound = false;
        isJreAbove6 = false;
        isOracleHotSpotVersion6u25 = false;
        isOracleHotSpotVersion6u25found = false;
        isOracleHotSpotVersion9 = false;
        isSap6orJrockitVersionb37 = false;
    }

    /**
     * Connects by looking up jndiName in the RMI registry at targetHost:port through
     * EgSslRMIClientSocketFactory, then wraps the returned RMIServer stub in an RMIConnector. On
     * success, rmiConnector and beanServerConn are set and true is returned. Any failure,
     * including a non-numeric port, is logged with its stack trace and returns false.
     */
    private boolean getConnectionViaRegistrySSL(final String port, final long requestTimeout, final Map environment) {
        boolean conn = false;
        try {
            EgSslRMIClientSocketFactory clientSocketFactory = new EgSslRMIClientSocketFactory(targetHost,
                    Integer.parseInt(port), (int) requestTimeout);
            Registry reg = LocateRegistry.getRegistry(targetHost, Integer.parseInt(port), clientSocketFactory);
            // The registry entry must be an RMIServer stub; any other type throws
            // ClassCastException and ends in the catch below.
            final RMIServer stub = (RMIServer) reg.lookup(jndiName);
            rmiConnector = new RMIConnector(stub, environment);
            rmiConnector.connect(environment);
            beanServerConn = rmiConnector.getMBeanServerConnection();
            conn = true;
        } catch (Exception e) {
            System.out.println(entity.toUpperCase() + " : JMX Connection failed using RMI Registry lookup ... for Host"
                    + " : " + reportingName);
            System.err.println(entity.toUpperCase() + " : JMX Connection failed using RMI Registry lookup ... for Host"
                    + " : " + reportingName + " Reason is give below ...");
            StringWriter se = new StringWriter();
            e.printStackTrace(new PrintWriter(se));
            System.err.println(se.toString());
        }
        return conn;
    }

    /**
     * Returns the last line of the file at serviceURLPath, or null when the file is missing or
     * unreadable. The result is cached against the file's modification time, so an unchanged file
     * is not reread. A missing file clears the cache.
     */
    private String getLibertyServiceURL() {
        String serviceURL = null;
        DataInputStream dis = null;
        try {
            File serviceAddress = new File(serviceURLPath);
            if (!serviceAddress.exists()) {
                lastModifiedTime = -1;
                lastLocalAddress = null;
                return serviceURL;
            }
            long fileModifiedTime = serviceAddress.lastModified();
            // Because the test is lastModifiedTime > 0, the first call always goes to disk, as
            // does any file whose time reads 0.
            if (lastModifiedTime > 0 && lastModifiedTime == fileModifiedTime) {
                return lastLocalAddress;
            }
            // The time is recorded before reading. If the read then fails, that file version is
            // not retried, and the previously cached lastLocalAddress is returned on later calls.
            lastModifiedTime = fileModifiedTime;
            dis = new DataInputStream(new FileInputStream(serviceAddress));
            String line = null;

            // the last line of the file holds the service URL
            while ((line = dis.readLine()) != null) {
                serviceURL = line;
                lastLocalAddress = line;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (Exception e) {
            }
        }
        return serviceURL;
    }

    /**
     * Opens the connection that every pull method reads through beanServerConn and returns whether
     * it succeeded. Local agents get the platform MBean server, and isWASLiberty targets re-read
     * their URL each time. Multi-URL targets try the remembered URL first and fall back to the
     * full list on the next call if it fails.
     */
    protected boolean connectToJVM(String serverType, String user, String passwd) {
        boolean connectionStatus = false;
        if (isLocalAgentComponent) {
            beanServerConn = ManagementFactory.getPlatformMBeanServer();
            return true;
        }
        if (isWASLiberty) {
            jvmURL = getLibertyServiceURL();
            System.out.println(loggerDispStr + "[connectToJVM] - isWASLiberty? :" + isWASLiberty + " jvmURL :"
                    + jvmURL);
            if (jvmURL == null) {
                System.err.println(entity.toUpperCase() + " : Problem to find JMX Service URL from "
                        + LIBERTY_JMX_LOCAL_ADDRESS + " for Host " + reportingName);
                return false;
            }
        }
        if (multiUrlExists) {
            System.out.println(
                    loggerDispStr + "[connectToJVM] - successJmxURL? :" + successJmxURL + " List :" + multiJvmURL);
            // With no remembered URL, each candidate is tried in list order and the first success
            // is remembered. If all fail, false is returned and the whole list is tried again next
            // time.
            if (successJmxURL == null) {
                for (int i = 0; i < multiJvmURL.size(); i++) {
                    String url = (String) multiJvmURL.get(i);
                    connectionStatus = jmxConnectionToJvm(url, user, passwd);
                    if (connectionStatus) {
                        successJmxURL = url;
                        return connectionStatus;
                    }
                }
                return connectionStatus;
            }
            connectionStatus = jmxConnectionToJvm(successJmxURL, user, passwd);
            // A failure of the remembered URL only clears it. This call still returns false, and
            // the whole list is retried on the next connect.
            if (!connectionStatus) {
                successJmxURL = null;
            }
        } else
            connectionStatus = jmxConnectionToJvm(jvmURL, user, passwd);
        return connectionStatus;

    }

    /**
     * Builds the connector environment and connects to jvmUrl, choosing between
     * JMXConnectorFactory with a timeout and the SSL registry lookup. Returns true only when
     * beanServerConn ends up non-null; every other outcome closes any half-open connector and
     * returns false.
     */
    private boolean jmxConnectionToJvm(String jvmUrl, String user, String passwd) {

        boolean isTestNeedsToExecute = false;
        boolean isConnectFailed = false;
        // Clearing beanServerConn first makes the final null check reflect only this attempt.
        beanServerConn = null;
        try {

            jmxService = new JMXServiceURL(jvmUrl);
            Map environment = new HashMap();
            // Example: a timeout of 240000 ms gives 48000 ms. Any timeout below 150000 ms would
            // give under 30000 and is raised to 30000.
            int requestTimeout = (int) timeout / 5;
            if (requestTimeout < 30000) {
                requestTimeout = 30000;
            }
            // The environment carries the protocol provider package from the tester info for this
            // server type, and a request waiting timeout as a string of milliseconds. It also
            // carries a server connection timeout of Long.MAX_VALUE.
            environment.put("jmx.remote.protocol.provider.pkgs", provider);
            if (requestTimeout > 0)
                environment.put("jmx.remote.x.request.waiting.timeout", Long.toString(requestTimeout));
            environment.put("jmx.remote.x.server.connection.timeout", new Long(Long.MAX_VALUE));
            // Credentials go in the standard jmx.remote.credentials entry as {user, password}.
            // They are added only when neither value is the "none" placeholder that init
            // substitutes for missing parameters.
            if (!user.equalsIgnoreCase("none") && !passwd.equalsIgnoreCase("none"))
                environment.put("jmx.remote.credentials", new String[] { user, passwd });

            System.out.println(loggerDispStr + "[connectToJVM] - jmxService :" + jmxService + "isRegistrySSL ?"
                    + isRegistrySSL + " environment :" + environment);
            if (isRegistrySSL) {
                getConnectionViaRegistrySSL(jvmPort, requestTimeout, environment);
            } else {
                // Targets already known to need the registry path skip the plain connect, which
                // would otherwise have to fail first on every run.
                String port_hash_key = reportingName + HASH + portNo;
                if (JVMInstrumentation.JMX_VIA_REGISTRY_SSL.containsKey(port_hash_key)) {
                    getConnectionViaRegistrySSL(jvmPort, requestTimeout, environment);
                } else {
                    try {
                        jmxConnector = connectWithTimeout(jmxService, requestTimeout, TimeUnit.MILLISECONDS, environment);
                    } catch (IOException e) {
                        isConnectFailed = true;
                        System.err.println(entity.toUpperCase()
                                + " : JMX connection failed using JMXConnectorFactory for Host" + " : " + reportingName
                                + " Reason is give below ...");
                        StringWriter se = new StringWriter();
                        e.printStackTrace(new PrintWriter(se));
                        System.err.println(se.toString());

                    }
                    // After an IOException the registry path is tried once, and success records
                    // the target in JMX_VIA_REGISTRY_SSL. A plain success removes the target, so a
                    // JVM that starts accepting plain connections goes back to that path.
                    if (isConnectFailed) {
                        isConnectFailed = false;
                        if (getConnectionViaRegistrySSL(jvmPort, requestTimeout, environment)) {
                            JVMInstrumentation.JMX_VIA_REGISTRY_SSL.put(port_hash_key, port_hash_key);
                        }
                    } else {
                        beanServerConn = jmxConnector.getMBeanServerConnection();
                        JVMInstrumentation.JMX_VIA_REGISTRY_SSL.remove(port_hash_key);
                    }
                }
            }
            if (beanServerConn != null)
                return true;
            else {
                System.out
                        .println(entity.toUpperCase() + " : Connection to JVM is not established for Host : " + reportingName);
                closeJVMConn();
                return false;

            }
        } catch (Exception e) {
            System.out.println(entity.toUpperCase() + " : Connection to JVM is not established for Host : " + reportingName);
            System.out.println(loggerDispStr + "[connectToJVM] - jmxService :" + jmxService
                    + " Exception occured due to :" + e);
            closeJVMConn();
            return false;
        }
    }

    /**
     * Runs JMXConnectorFactory.connect on a separate executor thread and waits at most timeout in
     * unit for it. The threads hand over through a one-slot queue: the worker offers its connector
     * or Throwable, and on timeout the caller offers an empty string to fill the slot. Whichever
     * offer fails loses the race, so the worker closes a connector that arrives after the caller
     * gave up.
     */
    private JMXConnector connectWithTimeout(final JMXServiceURL url, long timeout, TimeUnit unit, final Map environment)
            throws IOException {
        final BlockingQueue<Object> mailbox = new ArrayBlockingQueue<Object>(1);
        ExecutorService executor = Executors.newSingleThreadExecutor(daemonThreadFactory);
        executor.submit(new Runnable() {
            public void run() {
                try {
                    JMXConnector connector = JMXConnectorFactory.connect(url, environment);
                    if (!mailbox.offer(connector))
                        connector.close();
                } catch (Throwable t) {
                    mailbox.offer(t);
                }
            }
        });
        Object result = null;
        try {
            result = mailbox.poll(timeout, unit);
            if (result == null) {
                // If the caller's filler offer fails, the worker delivered just after the poll
                // timed out, so its result is taken and used.
                if (!mailbox.offer("")) {
                    result = mailbox.take();
                }
            }
            // The executor gets up to timeout milliseconds to finish. The wait always uses
            // milliseconds, which matches the only call, made with TimeUnit.MILLISECONDS.
            executor.shutdown();
            try {
                executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }
        } catch (InterruptedException e) {
            executor.shutdown();
            try {
                executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }
        } catch (Throwable e) {
            executor.shutdown();
            try {
                executor.awaitTermination(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ignore) {
            }
            throw e;
        }
        if (result == null)
            System.out.println("JMX Connection timed out: " + url);
        // A connector is returned as is. A delivered Throwable is rethrown: IOException,
        // RuntimeException and Error unchanged, and any other checked throwable wrapped in an
        // IOException.
        if (result instanceof JMXConnector)
            return (JMXConnector) result;
        try {
            throw (Throwable) result;
        } catch (IOException e) {
            throw e;
        } catch (RuntimeException e) {
            throw e;
        } catch (Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Factory for the connect executor's threads. As an instance field it is initialized before
     * the constructor body runs, so it exists when connectWithTimeout is first used.
     */
    private final ThreadFactory daemonThreadFactory = new DaemonThreadFactory();

    /**
     * Drops beanServerConn first, so pull methods see no connection even if closing a connector
     * throws. Both connector kinds are closed when present, and close errors are ignored; the
     * connector fields keep their old objects.
     */
    public void closeJVMConn() {
        try {
            beanServerConn = null;
            if (jmxConnector != null)
                jmxConnector.close();
            if (rmiConnector != null)
                rmiConnector.close();
        } catch (Exception e) {
        }
    }

    /**
     * Adds one row of k measures, all -5, through addNewMeasure and returns true. For k of zero or
     * less nothing is added and false is returned. Example: k 3 adds [-5.0, -5.0, -5.0].
     */
    protected boolean setUnknownMeasure(int k) {
        if (k > 0) {
            ArrayList Measures = new ArrayList();
            for (int i = 0; i < k; i++) {
                Measures.add(new Double(-5D));
            }
            addNewMeasure(Measures);
            return true;
        } else
            return false;
    }

    /**
     * Returns the raw state stored by the last setCurrentValue for this
     * reportingName:portNo:entity key. Returns null when none exists or the file cannot be read.
     * The file is loaded under JVMSync so a concurrent setCurrentValue from another test is never
     * seen half-written.
     */
    protected String getPreviousValue() {
        String Value = null;
        final String portInfo = reportingName + ":" + portNo + ":" + entity;

        final Properties props = new Properties();
        InputStream datafile = null;
        try {

            synchronized (JVMSync) {
                datafile = new FileInputStream(jvmInfoProps);
                props.load(new BufferedInputStream(datafile));
                Value = props.getProperty(portInfo);
            }
        } catch (IOException e) {
        } finally {
            if (datafile != null)
                try {
                    datafile.close();
                } catch (IOException e) {
                }
        }
        return Value;
    }

    /**
     * Joins names into a class-path style string, with ';' for a Windows target and ':' otherwise,
     * and leaves a trailing delimiter. ["a.jar", "b.jar"] on Linux gives "a.jar:b.jar:".
     * targetJVMOsName must be set, so init must have run.
     */
    protected StringBuffer formatString(ArrayList names) {
        StringBuffer classPath = new StringBuffer();
        String delim = ":";
        if (targetJVMOsName.startsWith("win")) {
            delim = ";";
        }

        for (int i = 0; i < names.size(); i++)
            classPath.append((String) names.get(i) + delim);
        return classPath;
    }

    /**
     * Splits a path list and rejoins it with the delimiter plus two spaces for display. ';' is
     * chosen when it appears after the first character, ':' otherwise. "/a:/b" gives "/a:  /b:  ",
     * and an empty input gives an empty string.
     */
    protected String pathString(String a) {

        String temp = "";
        String delim = "";
        if (a.indexOf(";") > 0) {
            delim = ";";
        } else {
            delim = ":";
        }
        StringTokenizer st = new StringTokenizer(a, delim);
        String pname = "";

        while (st.hasMoreTokens()) {
            pname = st.nextToken();
            temp = temp + pname + delim + "  ";
        }

        return temp;

    }

    /**
     * Milliseconds since the target JVM started, from the remote RuntimeMXBean. Returns -1 when
     * there is no connection or the read fails; callers treat a negative value as unknown and
     * reset their stored baselines to 0.
     */
    private long getJVMRunTime() {
        long uptime = -1;
        if (beanServerConn == null)
            return uptime;
        try {
            RuntimeMXBean platformRuntimeMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Runtime", RuntimeMXBean.class);
            uptime = platformRuntimeMXBean.getUptime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uptime;
    }

    /**
     * Formats a byte count as megabytes via EgUtils.convertMemoryValues with units "B" and "MB".
     * The double passes through Double.toString first, so a large count such as 1073741824 arrives
     * as the text "1.073741824E9".
     */
    protected String changeUnit(double a) {

        String c = Double.toString(a);

        String rts = "MB";

        String res = EgUtils.convertMemoryValues(c, "B", rts);
        return res;

    }

    /**
     * Processor count of the target JVM, read from its remote OperatingSystemMXBean. Returns 0 on
     * failure, which the CPU formulas treat as no data.
     */
    private int getLocalProcessors() {
        int processors = 0;
        try {
            OperatingSystemMXBean platformOperatingSystemMXBean = ManagementFactory.newPlatformMXBeanProxy(
                    beanServerConn, "java.lang:type=OperatingSystem", OperatingSystemMXBean.class);
            processors = platformOperatingSystemMXBean.getAvailableProcessors();
        } catch (Exception e) {
        }
        return processors;
    }

    /**
     * Returns whole minutes with the leftover whole seconds written after the decimal point: 125 s
     * gives 2.5, and 605 s gives 10.5. Fractional seconds are dropped. Zero or negative input,
     * including -5, is returned unchanged.
     */
    protected double secondsToMinutes(double seconds) {
        if (seconds <= 0)
            return seconds;

        int minutes = (int) (seconds / (double) 60);
        int remainingSec = (int) (seconds % (double) 60);

        double resultInMins = minutes + remainingSec;

        String resStr = minutes + "." + remainingSec;
        resultInMins = Double.parseDouble(resStr);

        return resultInMins;

    }

    /**
     * Returns the rhs entry at index i only when lhs holds at least one entry and i is
     * non-negative; otherwise returns null.
     */
    protected String getRHS(int i) {
        if ((lhs != null && lhs.length > 0) && i >= 0) {
            return rhs[i];
        }
        return null;
    }

    /**
     * True when the target's OperatingSystem MBean is an instance of the IBM OperatingSystemMXBean
     * interface. False on any error, including no connection, after a message is printed.
     */
    protected boolean isIBMJvmRunning() {
        boolean isIBMJvmRunning = false;
        ObjectName name = null;
        final String ibmJvmOSMXbean = "com.ibm.lang.management.OperatingSystemMXBean";
        try {
            name = new ObjectName("java.lang:type=OperatingSystem");
            isIBMJvmRunning = beanServerConn.isInstanceOf(name, ibmJvmOSMXbean);

        } catch (Exception e) {
            System.out.println("Unable to get JVM Type !!!");
        }
        return isIBMJvmRunning;
    }

    /**
     * Returns the text before '@' in RuntimeMXBean.getName(), which is commonly formatted as
     * pid@hostname; "4321@web01" gives "4321". Returns null when the read fails or the name has no
     * '@', since substring then throws.
     */
    protected String getPID() {
        String pid = null;
        try {
            int pos;
            RuntimeMXBean platformRuntimeMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Runtime", RuntimeMXBean.class);
            String jvmProcess = platformRuntimeMXBean.getName();
            pos = jvmProcess.indexOf("@");
            pid = jvmProcess.substring(0, pos);
            return pid;
        } catch (Exception e) {
            System.out.println("Unable to get PID information ...");
        }
        return pid;
    }

    /**
     * Reads OpenFileDescriptorCount and MaxFileDescriptorCount from the target's OperatingSystem
     * MBean into a table keyed by attribute name. getAttributes leaves out attributes it cannot
     * read, so on a JVM without them the table is empty. Any exception also gives an empty table.
     */
    protected Hashtable pullFileDescriptorStatistics() {
        Hashtable filedescriptor_delta = null;
        try {
            ObjectName name = null;
            name = new ObjectName("java.lang:type=OperatingSystem");
            if (beanServerConn == null) {
                return new Hashtable();
            }
            if (filedescriptor_delta == null) {
                filedescriptor_delta = new Hashtable();
            }
            String[] attributes = new String[] { "OpenFileDescriptorCount", "MaxFileDescriptorCount" };
            AttributeList alist = beanServerConn.getAttributes(name, attributes);
            for (int x = 0; x < alist.size(); x++) {
                Attribute attr = (Attribute) alist.get(x);
                filedescriptor_delta.put(attr.getName(), attr.getValue());
            }

            return filedescriptor_delta;

        } catch (Exception e) {
            e.printStackTrace();
            return new Hashtable();
        }
    }

    /**
     * Current, total and unloaded class counts from ClassLoadingMXBean, stored as Doubles under
     * fixed keys. These are current values, not deltas, so no state is stored. A failed proxy
     * gives an empty table.
     */
    protected Hashtable pullClassLoadingStatistics() {

        Hashtable classloading_delta = null;
        if (beanServerConn == null)
            return new Hashtable();
        if (classloading_delta == null)
            classloading_delta = new Hashtable();

        double numClassesLoaded;
        double totalClassesLoaded;
        double numClassesUnloaded;

        ClassLoadingMXBean platformClassLoadingMXBean;
        try {
            platformClassLoadingMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=ClassLoading", ClassLoadingMXBean.class);
        } catch (Exception e) {
            e.printStackTrace();
            return classloading_delta;
        }
        numClassesLoaded = platformClassLoadingMXBean.getLoadedClassCount();
        totalClassesLoaded = platformClassLoadingMXBean.getTotalLoadedClassCount();
        numClassesUnloaded = platformClassLoadingMXBean.getUnloadedClassCount();
        classloading_delta.put("NumberOfClassesLoaded", new Double(numClassesLoaded));
        classloading_delta.put("NumberOfClassesUnloaded", new Double(numClassesUnloaded));
        classloading_delta.put("TotalNumberOfClassesLoaded", new Double(totalClassesLoaded));

        return classloading_delta;
    }

    /**
     * Total JIT compilation time in milliseconds from CompilationMXBean. Returns -5 when time
     * monitoring is unsupported or the read fails.
     */
    private double getCompilationTime() {
        ObjectName name = null;
        double CPUCompilationTime = -5;
        try {

            CompilationMXBean platformCompilationMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Compilation", CompilationMXBean.class);
            boolean isCompilationTime = platformCompilationMXBean.isCompilationTimeMonitoringSupported();

            if (isCompilationTime)
                CPUCompilationTime = platformCompilationMXBean.getTotalCompilationTime();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return CPUCompilationTime;
    }

    /**
     * Number of objects pending finalization on the target; 0 when the read fails.
     */
    private double getPendingObjectCount() {
        ObjectName name = null;
        double pendingCount = 0;
        try {
            MemoryMXBean platformMemoryMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Memory", MemoryMXBean.class);
            pendingCount = platformMemoryMXBean.getObjectPendingFinalizationCount();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return pendingCount;
    }

    /**
     * Turns the cumulative compilation time into a per-run delta against the stored value.
     * Previous 12000 ms and current 12500 ms give 500. A current value below the stored one, as
     * after a restart, gives 0. The current value is stored only when valid, so a -5 run keeps the
     * older baseline.
     */
    protected Hashtable getJvmSummaryDetails(double tempCompilationTime, double pendingCount) {
        Hashtable jvmsummary_delta = new Hashtable();
        try {

            double tempLastCompilationTime = 0;
            String previousInfo = getPreviousValue();

            // Without stored state the baseline is 0, so the first run reports all compilation
            // time since JVM start.
            if (previousInfo != null && previousInfo.length() > 0) {
                tempLastCompilationTime = Double.parseDouble(previousInfo);
            } // set current compilation time as last compilation time for next iteration
            double compilationTime = -5;
            if (tempCompilationTime >= 0) {
                if (tempCompilationTime < tempLastCompilationTime) {
                    compilationTime = 0;
                } else {
                    compilationTime = tempCompilationTime - tempLastCompilationTime;
                }
                setCurrentValue(String.valueOf(tempCompilationTime));
            }
            jvmsummary_delta.put("CompilationTime", new Double(compilationTime));
            jvmsummary_delta.put("PendingFinalization", new Double(pendingCount));
        } catch (Exception e) {
            e.printStackTrace();
            jvmsummary_delta.put("CompilationTime", new Double(-5));
            jvmsummary_delta.put("PendingFinalization", new Double(-5));

        }
        return jvmsummary_delta;
    }

    /**
     * Both measures are -5 without a connection. Otherwise the raw values are read and handed to
     * getJvmSummaryDetails.
     */
    protected Hashtable pullJvmSummaryDetails() {
        Hashtable jvmsummary_delta = new Hashtable();
        if (beanServerConn == null) {
            jvmsummary_delta.put("CompilationTime", new Double(-5));
            jvmsummary_delta.put("PendingFinalization", new Double(-5));
            return jvmsummary_delta;
        }
        return getJvmSummaryDetails(getCompilationTime(), getPendingObjectCount());
    }

    /**
     * Computes the target JVM's CPU usage percent over the interval since the previous run. On AIX
     * with an IBM OS bean, a non-negative tprof figure from getPercentCpuFromLPAR is used
     * directly. Otherwise the process CPU time delta is divided by the uptime delta times the
     * processor count. The state "uptimeMs|processCpuTimeNs" is stored for the next run.
     */
    protected Hashtable pullResourcesStatistics() {
        Hashtable resources_delta = new Hashtable();
        double CpuUsage = 0;
        long upTime = 0;
        long prevUpTime = 0;
        long ProcessCpuTime = 0;
        long prevProcessCpuTime = 0;
        String tempResult = new String();
        long tempJvmTime = 0;

        if (beanServerConn == null) {
            resources_delta.put("CpuUsage", new Double(-5));
            return resources_delta;
        }
        try {

            ObjectName name = new ObjectName("java.lang:type=OperatingSystem");
            boolean sunosResLoad = false;
            boolean ibmOS = false;
            int processors = 0;
            ibmOS = beanServerConn.isInstanceOf(name, "com.ibm.lang.management.OperatingSystemMXBean");
            sunosResLoad = beanServerConn.isInstanceOf(name, "com.sun.management.OperatingSystemMXBean");

            if (targetJVMOsName.equalsIgnoreCase("aix") && ibmOS) {

                Double resultd = getPercentCpuFromLPAR(getPID());
                if (resultd != null && resultd >= 0) {
                    resources_delta.put("CpuUsage", resultd);
                    return resources_delta;
                }
            }

            // ProcessCpuTime is read only from the Sun and IBM OS beans. Elsewhere it stays 0,
            // which yields 0 percent rather than -5.
            if (sunosResLoad || ibmOS)
                ProcessCpuTime = (Long) beanServerConn.getAttribute(name, "ProcessCpuTime");

            String tempInputName = getPreviousValue();
            if (tempInputName != null && tempInputName.length() > 0) {
                try {
                    // A stored value without '|' leaves both baselines at 0, as on the first run.
                    if (tempInputName.indexOf("|") > -1) {
                        prevUpTime = Long.parseLong(tempInputName.substring(0, tempInputName.indexOf("|")));
                        prevProcessCpuTime = Long.parseLong(tempInputName.substring(tempInputName.indexOf("|") + 1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            tempJvmTime = getJVMRunTime();

            // An unknown uptime of -1 drops the stored uptime, so the check below does not mistake
            // it for a restart.
            if (tempJvmTime < 0)
                prevUpTime = 0;

            // Uptime below the stored value means the JVM restarted, so the whole time since start
            // becomes the interval. The same reset rule applies to CPU time below.
            if (tempJvmTime < prevUpTime) {
                upTime = tempJvmTime;
            } else
                upTime = tempJvmTime - prevUpTime;

            tempResult += String.valueOf(tempJvmTime); // Current JVM Run time mill sec

            long procCpuTimeConsumed = 0;
            processors = getLocalProcessors();

            if (ProcessCpuTime < prevProcessCpuTime) {
                procCpuTimeConsumed = ProcessCpuTime;
            } else
                procCpuTimeConsumed = ProcessCpuTime - prevProcessCpuTime;
            if (tempResult != null && tempResult.length() > 0) {
                tempResult += "|" + String.valueOf(ProcessCpuTime);
            } else {
                tempResult = tempResult + String.valueOf(ProcessCpuTime);
            }

            setCurrentValue(tempResult);
            // Nanoseconds divided by milliseconds times 10000 is a percentage. 2,000,000,000 ns
            // over 10000 ms on 2 processors gives 2e9 / (10000 * 10000 * 2) = 10 percent. The
            // result is capped at 99.9. A zero interval or zero processors give -5, and the first
            // run measures from JVM start.
            if (upTime > 0 && processors != 0) {
                CpuUsage = (double) procCpuTimeConsumed / ((double) upTime * 10000 * (double) processors);
                CpuUsage = Math.min(99.9, CpuUsage);
            } else {
                CpuUsage = -5;
                long CpuUsageActual = 0;
            }
            resources_delta.put("CpuUsage", new Double(CpuUsage));

        }

        catch (Exception e) {
            resources_delta.put("CpuUsage", new Double(-5));
            return resources_delta;
        }
        return resources_delta;

    }

    /**
     * Joins the levels of keys built by getObject, e.g.
     * "LastGcInfo:memoryUsageBeforeGc:<pool>:used". getDataFromFullGCTable splits those keys on
     * the same ':'.
     */
    private String seperator = ":";
    static {
        String configDir = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
        IniFile overallConfig = new IniFile(configDir);
        String showUserTime = overallConfig.getValue("DD_ROWS", "ShowThreadUserTime");
        if (showUserTime != null && showUserTime.length() > 0) {
            if (showUserTime.equalsIgnoreCase("yes") || showUserTime.equalsIgnoreCase("true")) {
                showThreadUserTime = true;
            }
        }
    }

    /**
     * Flattens a JMX attribute value into htable, dispatching on its open type, and returns htable
     * itself. The nested helpers call back here, so arbitrarily deep CompositeData, TabularData,
     * Map, Collection and array values end up as leaf entries whose keys record the path.
     */
    private Object getObject(Hashtable htable, String key, Object value) {
        if (value instanceof CompositeData)
            return getCompositeData(htable, key, (CompositeData) value);
        else if (value instanceof TabularData)
            return getTabularData(htable, key, (TabularData) value);
        else if (value instanceof Map)
            return getMapData(htable, key, (Map) value);
        else if (value instanceof Collection)
            return getArrayData(htable, key, ((Collection) value).toArray());
        else
            return getSimpleData(htable, key, value);
    }

    /**
     * Leaf case: stores the value under key unless either is null, since Hashtable rejects null
     * keys and values.
     */
    private Object getSimpleData(Hashtable htable, String key, Object value) {

        if (key != null && value != null)
            htable.put(key, value);
        return htable;
    }

    /**
     * Walks any Java array by reflection, suffixing "[i]" to the key, e.g. "names[0]" and
     * "names[1]". Collections arrive here already converted with toArray.
     */
    private Object getArrayData(Hashtable htable, String key, Object value) {
        if (value == null)
            return getSimpleData(htable, key, null);
        final int length = Array.getLength(value);
        for (int i = 0; i < length; i++) {
            final Object v = Array.get(value, i);
            getObject(htable, key + "[" + i + "]", v);
        }
        return htable;
    }

    /**
     * Each entry becomes key[mapKey], e.g. "props[user]". The map's iteration order only affects
     * insertion order, not the resulting keys.
     */
    private Object getMapData(Hashtable htable, String parentKey, Map map) {
        if (map == null)
            return getSimpleData(htable, parentKey, null);
        for (final Iterator i = map.entrySet().iterator(); i.hasNext();) {
            final Map.Entry e = (Map.Entry) i.next();
            final Object k = e.getKey();
            final Object v = e.getValue();
            getObject(htable, parentKey + "[" + k + "]", v);
        }
        return htable;
    }

    /**
     * Each row key is the parent key plus ':' and the row's index value. For a single-index table
     * of memory pools, "LastGcInfo:memoryUsageBeforeGc" becomes "LastGcInfo:memoryUsageBeforeGc:PS
     * Eden Space". The row itself is then flattened as CompositeData.
     */
    private Object getTabularData(Hashtable htable, String key, TabularData table) {
        if (table == null)
            return getSimpleData(htable, key, null);
        final int stop = table.getTabularType().getIndexNames().size();
        for (final Iterator i = table.keySet().iterator(); i.hasNext();) {
            final List k = (List) i.next();
            final Object[] kt = k.toArray();
            final StringBuilder keyList = new StringBuilder(key);
            for (int j = 0; j < stop; j++) {
                if (j > 0)
                    keyList.append(", ");
                keyList.append(seperator + kt[j]);
            }
            final CompositeData v = table.get(kt);
            getCompositeData(htable, keyList.toString(), v);
        }
        return htable;
    }

    /**
     * An item named "key" is skipped because the row key is already in the path. An item named
     * "value" is flattened under the parent key itself, and every other item adds ":itemName". So
     * a map-style row {key, value: MemoryUsage} yields "...:<pool>:used", "...:<pool>:max" and so
     * on.
     */
    private Object getCompositeData(Hashtable htable, String key, CompositeData cdata) {
        if (cdata == null)
            return getSimpleData(htable, key, null);
        final Set keys = cdata.getCompositeType().keySet();
        String newKey = "";
        for (final Iterator i = keys.iterator(); i.hasNext();) {
            Object k = null;
            final String keyStr = (String) i.next();
            if (keyStr.equals("key")) {
                k = cdata.get(keyStr);
                newKey = "";
                continue;
            } else if (keyStr.equals("value")) {
                final Object cdt = cdata.get(keyStr);
                getObject(htable, key, cdt);
            } else {
                final Object cdt = cdata.get(keyStr);
                getObject(htable, key + seperator + keyStr, cdt);
            }
        }
        return htable;
    }

    /**
     * For each garbage collector MBean, reports the collection count since the previous run plus
     * pool memory before and after the last collection, taken from LastGcInfo. Previous counts are
     * stored as "name|count" pairs joined by '#'. Collectors without a readable LastGcInfo still
     * update the stored counts but are left out of the result. A failure while iterating skips the
     * store, keeping the old counts.
     */
    protected Hashtable pullFullGCStatistics() {
        Hashtable gcInfo = new Hashtable();
        try {
            ObjectName name = null;
            name = new ObjectName("java.lang:type=GarbageCollector,*");
            Set s = beanServerConn.queryNames(name, null);
            Iterator iterator = s.iterator();
            Hashtable collectorsTable = null;
            boolean isIBMGCMxBean = false;
            String tempCollectionCount = getPreviousValue();
            StringBuilder tempInputName = new StringBuilder();
            Map previousGCCollectionCounts = new HashMap();
            if (tempCollectionCount != null && tempCollectionCount.length() > 0) {
                try {
                    StringTokenizer tk = new StringTokenizer(tempCollectionCount, "#");
                    while (tk.hasMoreTokens()) {
                        String s1 = tk.nextToken();
                        if (s1 != null && s1.indexOf("|") > -1) {
                            previousGCCollectionCounts.put(s1.substring(0, s1.indexOf("|")),
                                    s1.substring(s1.indexOf("|") + 1));
                        }
                    }
                } catch (Exception e) {
                }
            }
            while (iterator.hasNext()) {
                ObjectName bean = (ObjectName) iterator.next();
                MBeanAttributeInfo[] mBeanAttributes = beanServerConn.getMBeanInfo(bean).getAttributes();
                Hashtable lastGCInfo = new Hashtable();
                String garbageCollectionName = null;
                long collectionCount = 0;
                String[] memoryPoolNames = null;
                int len = mBeanAttributes.length;
                // Only four attributes are used. Each is read separately, so one unreadable
                // attribute leaves the others intact.
                for (int i = 0; i < len; i++) {
                    MBeanAttributeInfo mBeanAttribute = mBeanAttributes[i];
                    try {
                        String key = mBeanAttribute.getName();
                        if (key.equalsIgnoreCase("LastGcInfo")) {
                            try {
                                lastGCInfo = (Hashtable) getObject(new Hashtable(), key,
                                        beanServerConn.getAttribute(bean, key));
                            } catch (Throwable e) {
                                System.out.println("[MemoryPoolGCTest] LastGCInfo is not available : " + e.getMessage());
                            }

                        } else if (key.equalsIgnoreCase("Name")) {
                            garbageCollectionName = (String) beanServerConn.getAttribute(bean, key);
                        } else if (key.equalsIgnoreCase("CollectionCount")) {
                            collectionCount = ((Long) beanServerConn.getAttribute(bean, key)).longValue();
                        } else if (key.equalsIgnoreCase("MemoryPoolNames")) {
                            memoryPoolNames = (String[]) beanServerConn.getAttribute(bean, key);
                        }
                    } catch (Exception JMXProviderExp) {
                        JMXProviderExp.printStackTrace();
                    }
                }
                if (garbageCollectionName == null) {
                    continue;
                }
                collectorsTable = new Hashtable();
                long previousCollectionCount = 0;
                // Collectors are matched by name across runs, so a new collector name starts with
                // no stored count.
                String gcCollectionCount = (String) previousGCCollectionCounts.get(garbageCollectionName);
                if (gcCollectionCount != null) {
                    try {
                        previousCollectionCount = Long.parseLong(gcCollectionCount);
                    } catch (Exception e) {
                    }
                }
                long countDiff = 0;
                // Without a stored count the delta is 0, so the first run reports 0 rather than
                // the lifetime count. A count lower than the stored one, as after a restart, also
                // gives 0. Stored 40 and current 43 give 3.
                if (gcCollectionCount != null && previousCollectionCount <= collectionCount) {
                    countDiff = collectionCount - previousCollectionCount;
                }

                collectorsTable.put("CollectionCount", new Long(countDiff));
                if (tempInputName.length() > 0)
                    tempInputName.append("#");
                tempInputName.append(garbageCollectionName).append("|").append(collectionCount); // collectorName|collectionCount
                // The count is stored before this check, so collectors lacking LastGcInfo still
                // get a baseline for the next run.
                if (lastGCInfo.size() == 0) {
                    continue;
                }
                collectorsTable = getDataFromFullGCTable(lastGCInfo, collectorsTable, memoryPoolNames);

                gcInfo.put(garbageCollectionName, collectorsTable);
                collectorsTable = null;
            }
            setCurrentValue(tempInputName.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return gcInfo;
    }

    /**
     * Regroups the flattened LastGcInfo entries into dataTableToPut and returns that same table.
     * startTime and endTime go in as Longs. memoryBeforeGc and memoryAfterGc map pool name to a
     * table of usage fields (committed, init, max, used). Only pools listed in memoryPoolNames are
     * kept, or all pools when that array is null.
     */
    protected static Hashtable getDataFromFullGCTable(final Hashtable lastGCInfo, final Hashtable dataTableToPut,
            final String[] memoryPoolNames) {
        try {
            Hashtable memoryUsageBeforeGcTable = new Hashtable();
            Hashtable memoryUsageAfterGcTable = new Hashtable();
            HashMap memoryKeysProvided = new HashMap();
            boolean isMemoryPoolNameAttributeNull = false;
            // creating hashtable with keys specified for memory pool names
            if (memoryPoolNames == null) {
                isMemoryPoolNameAttributeNull = true;
            } else {
                for (int i = 0; i < memoryPoolNames.length; i++) {
                    memoryKeysProvided.put(memoryPoolNames[i], memoryPoolNames[i]);
                }
            }

            for (Iterator iter = lastGCInfo.keySet().iterator(); iter.hasNext();) {
                String key = (String) iter.next();
                if (key.equals("LastGcInfo:startTime")) {
                    dataTableToPut.put("startTime", (Long) lastGCInfo.get("LastGcInfo:startTime"));
                } else if (key.equals("LastGcInfo:endTime")) {
                    dataTableToPut.put("endTime", (Long) lastGCInfo.get("LastGcInfo:endTime"));
                } else if (key.indexOf("LastGcInfo:memoryUsageBeforeGc:") > -1) {
                    String memoryPoolName = "";
                    String memoryPoolAttributeName = "";
                    StringTokenizer st = new StringTokenizer(key, ":");
                    int stLen = st.countTokens();
                    // Keys must split into exactly four ':'-separated parts: LastGcInfo, the usage
                    // kind, the pool name and the field. Otherwise both names stay empty.
                    while (st.hasMoreTokens() && stLen == 4) {

                        st.nextToken();
                        st.nextToken();

                        memoryPoolName = st.nextToken();

                        memoryPoolAttributeName = st.nextToken();
                    }

                    if (isMemoryPoolNameAttributeNull || memoryKeysProvided.containsKey(memoryPoolName)) {

                        if (!memoryUsageBeforeGcTable.containsKey(memoryPoolName)) {
                            Hashtable memoryPoolAttributesData = new Hashtable();
                            memoryPoolAttributesData.put(memoryPoolAttributeName, lastGCInfo.get(key));
                            memoryUsageBeforeGcTable.put(memoryPoolName, memoryPoolAttributesData);
                        } else {
                            Hashtable memoryPoolAttributesData = (Hashtable) memoryUsageBeforeGcTable
                                    .get(memoryPoolName);
                            memoryPoolAttributesData.put(memoryPoolAttributeName, lastGCInfo.get(key));
                            memoryUsageBeforeGcTable.put(memoryPoolName, memoryPoolAttributesData);
                        }
                        dataTableToPut.put("memoryBeforeGc", memoryUsageBeforeGcTable);
                    }

                } else if (key.indexOf("LastGcInfo:memoryUsageAfterGc:") > -1) {
                    String memoryPoolName = "";
                    String memoryPoolAttributeName = "";
                    StringTokenizer st = new StringTokenizer(key, ":");
                    int stLen = st.countTokens();
                    while (st.hasMoreTokens() && stLen == 4) {
                        st.nextToken();
                        st.nextToken();

                        memoryPoolName = st.nextToken();
                        memoryPoolAttributeName = st.nextToken();
                    }
                    if (isMemoryPoolNameAttributeNull || memoryKeysProvided.containsKey(memoryPoolName)) {
                        if (!memoryUsageAfterGcTable.containsKey(memoryPoolName)) {
                            Hashtable memoryPoolAttributesData = new Hashtable();
                            memoryPoolAttributesData.put(memoryPoolAttributeName, lastGCInfo.get(key));
                            memoryUsageAfterGcTable.put(memoryPoolName, memoryPoolAttributesData);
                        } else {
                            Hashtable memoryPoolAttributesData = (Hashtable) memoryUsageAfterGcTable.get(memoryPoolName);
                            memoryPoolAttributesData.put(memoryPoolAttributeName, lastGCInfo.get(key));
                            memoryUsageAfterGcTable.put(memoryPoolName, memoryPoolAttributesData);
                        }
                        dataTableToPut.put("memoryAfterGc", memoryUsageAfterGcTable);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataTableToPut;
    }

    /**
     * Reports each collector's collections, collection seconds and percent of elapsed time since
     * the previous run, as "name#count#seconds#percent". Stored state is
     * "uptime#name|time:count~name|time:count". It is rebuilt and saved after each collector, so a
     * failure midway keeps the collectors already written.
     */
    protected Hashtable pullGCStatistics() {
        Hashtable jvmgcstats_delta = null;
        StringBuffer tmpName = new StringBuffer();
        long prevProcTime = 0;
        if (beanServerConn == null)
            return new Hashtable();
        if (jvmgcstats_delta == null) {
            jvmgcstats_delta = new Hashtable();
        }
        String tempInputName = getPreviousValue();
        if (tempInputName != null && tempInputName.length() > 0) {
            try {
                // The text before '#' is the previous JVM uptime. A value without '#' leaves it at
                // 0, so the first interval runs from JVM start.
                if (tempInputName.indexOf("#") > -1)
                    prevProcTime = Long.parseLong(tempInputName.substring(0, tempInputName.indexOf("#")).trim());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long tempJvmTime = getJVMRunTime();

        if (tempJvmTime < 0)
            prevProcTime = 0;

        long duration = 0;
        if (tempJvmTime < prevProcTime) {
            duration = tempJvmTime;
        } else
            duration = tempJvmTime - prevProcTime;
        tmpName.append(tempJvmTime);
        try {

            long collectionCount;
            long collectionTime;
            long prevCollectionCount;
            long prevcollectionTime;

            String garbageCollectionName;
            int flag = 0;
            ObjectName name = null;

            name = new ObjectName("java.lang:type=GarbageCollector,*");
            Set s = beanServerConn.queryNames(name, null);
            Iterator iterator = s.iterator();

            while (iterator.hasNext()) {
                // '~' separates collector entries. The first entry is written with a leading '#'
                // instead, right after the uptime.
                if (flag != 0) {
                    tmpName.append("~");
                }
                ObjectName bean = (ObjectName) iterator.next();
                GarbageCollectorMXBean gCollectorMXbean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                        bean.toString(), GarbageCollectorMXBean.class);
                if (gCollectorMXbean != null) {
                    collectionCount = collectionTime = 0;
                    prevCollectionCount = prevcollectionTime = 0;
                    double collectionConsumptionPercent = 0.0D;
                    double collectionSeconds = 0;

                    long collectionCountConsumed = 0;
                    long collectionTimeConsumed = 0;
                    garbageCollectionName = gCollectorMXbean.getName();
                    collectionTime = gCollectorMXbean.getCollectionTime();
                    collectionCount = gCollectorMXbean.getCollectionCount();

                    // This collector's previous time and count are found by matching the name
                    // before '|' in each "name|time:count" entry. An unmatched name keeps 0 for
                    // both, which gives lifetime totals.
                    if (tempInputName != null && tempInputName.length() > 0) {
                        try {
                            if (tempInputName.indexOf("#") > -1) {
                                String collectorsInfo = tempInputName.substring(tempInputName.indexOf("#") + 1);
                                if (collectorsInfo != null && collectorsInfo.length() > 0) {
                                    StringTokenizer tk = new StringTokenizer(collectorsInfo, "~");
                                    while (tk.hasMoreTokens()) {
                                        String s1 = tk.nextToken();
                                        if (s1.substring(0, s1.indexOf("|")).equals(garbageCollectionName)) {
                                            StringTokenizer tk1 = new StringTokenizer(s1, ":");
                                            String timeToken = tk1.nextToken();
                                            prevcollectionTime = Long
                                                    .parseLong(timeToken.substring(timeToken.indexOf("|") + 1));
                                            prevCollectionCount = Long.parseLong(tk1.nextToken());
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Example: 1500 ms against 1000 ms stored, over a 60000 ms interval, gives 0.5
                    // s and 500 / 60000 * 100 = 0.833 percent. A time below the stored value, as
                    // after a restart, uses the whole current time for the percentage but leaves
                    // the seconds at 0.
                    if (collectionTime < prevcollectionTime) {
                        collectionTimeConsumed = collectionTime;
                    } else {
                        collectionTimeConsumed = collectionTime - prevcollectionTime;
                        if (collectionTimeConsumed > 0)
                            collectionSeconds = (double) collectionTimeConsumed / 1000.0;
                        else
                            collectionSeconds = collectionTimeConsumed;
                    }
                    if (duration <= 0) {
                        collectionConsumptionPercent = 0;
                    } else {
                        collectionConsumptionPercent = (double) collectionTimeConsumed / (double) duration * 100;
                    }
                    if (collectionConsumptionPercent > 100)
                        collectionConsumptionPercent = 100;

                    // Count delta: 43 against 40 stored gives 3. A lower current count gives the
                    // current count.
                    if (prevCollectionCount > collectionCount) {
                        collectionCountConsumed = collectionCount;
                    } else
                        collectionCountConsumed = collectionCount - prevCollectionCount;
                    if (tmpName != null && tmpName.length() > 0) {
                        if (flag != 0)
                            tmpName.append(garbageCollectionName + "|" + collectionTime + ":" + collectionCount);
                        else
                            tmpName.append("#" + garbageCollectionName + "|" + collectionTime + ":" + collectionCount);

                    }
                    flag = 1;
                    setCurrentValue(tmpName.toString());
                    jvmgcstats_delta.put(garbageCollectionName, garbageCollectionName + "#" + collectionCountConsumed
                            + "#" + collectionSeconds + "#" + collectionConsumptionPercent);
                }
            }
            return jvmgcstats_delta;
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        return new Hashtable();
    }

    /**
     * Detects once per instance, through the remote runtime bean and the MBean domains, whether
     * the target is the JVM flagged by zingJVM; later calls return at once. Returns whether
     * detection completed. An exception leaves jvmIdentified false, so the next call tries again.
     */
    private boolean isZVM() {
        if (jvmIdentified)
            return jvmIdentified;
        try {
            RuntimeMXBean pRuntimeMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Runtime", RuntimeMXBean.class);
            String vmName = pRuntimeMXBean.getVmName();
            String vmVersion = pRuntimeMXBean.getVmVersion();
            if (vmName != null && vmName.toLowerCase().indexOf("zing") > -1)
                zingJVM = true;
            if (vmVersion != null && vmVersion.toLowerCase().indexOf("azul") > -1)
                zingJVM = true;
            // Only the com.azul.zing MBean domain sets zingMXBeanExists, which
            // pullMemoryStatistics needs before it uses the dedicated memory beans.
            String[] in = beanServerConn.getDomains();
            if (in != null && in.length > 0) {
                for (int i = 0; i < in.length; i++) {
                    String str = in[i];
                    if (str != null && str.equals("com.azul.zing")) {
                        zingJVM = true;
                        zingMXBeanExists = true;
                    }
                }
            }
            jvmIdentified = true;
        } catch (Exception e) {
            jvmIdentified = false;
            e.printStackTrace();
        }
        return jvmIdentified;
    }

    /**
     * Reads the initialReserved, memoryPoolSizeType, size and used items from a memory usage
     * composite and returns getZingMemoryDetails for them. Returns an empty list when the
     * composite type has no items. CompositeData.get throws for an item name not in the type, so
     * the composite must define all four.
     */
    protected ArrayList compositeResult(CompositeData cdata) {
        ArrayList memArray = new ArrayList();
        Set keys = null;
        try {
            keys = cdata.getCompositeType().keySet();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (keys != null && keys.size() > 0) {
            memArray = getZingMemoryDetails(cdata.get("initialReserved"), cdata.get("memoryPoolSizeType"),
                    cdata.get("size"), cdata.get("used"));
        }
        return memArray;
    }

    /**
     * Builds the six-field list [initial reserved MB, size-type code, size MB, used MB, free MB,
     * percent used], with -5.0 for missing inputs. ELASTIC maps to "2.0", FIXED to "1.0" and
     * anything else to "0.0". The percent is only computed for FIXED pools with a positive size:
     * 256 MB used of 1024 MB gives 25.0.
     */
    protected ArrayList getZingMemoryDetails(Object initialReserved, Object memoryPoolSizeType, Object memoryPoolSize,
            Object memoryPoolUsed) {
        String initialReservedMemory = MINUS_FIVE;
        String memoryPoolType = MINUS_FIVE;
        String memoryPoolSizeStr = MINUS_FIVE;
        String memoryPoolUsedStr = MINUS_FIVE;
        String memoryPoolFreeStr = MINUS_FIVE;
        String percentOccupiedStr = MINUS_FIVE;
        ArrayList memArray = new ArrayList();
        String itemVal = null;
        if (initialReserved != null)
            initialReservedMemory = changeUnit(Double.parseDouble(initialReserved.toString()));
        if (memoryPoolSizeType != null) {
            itemVal = memoryPoolSizeType.toString();
            if (itemVal.equals(ELASTIC))
                memoryPoolType = "2.0";
            else if (itemVal.equals(FIXED))
                memoryPoolType = "1.0";
            else
                memoryPoolType = "0.0";
        }

        long maxAvlbl = 0;
        if (memoryPoolSize != null) {
            maxAvlbl = Long.parseLong(memoryPoolSize.toString());
            memoryPoolSizeStr = changeUnit(maxAvlbl);
        }

        long used = 0;
        if (memoryPoolUsed != null) {
            used = Long.parseLong(memoryPoolUsed.toString());
            memoryPoolUsedStr = changeUnit(used);
        }

        memoryPoolFreeStr = changeUnit(maxAvlbl - used);
        double percentOccupied = -5;
        if (memoryPoolType.equals("1.0") && maxAvlbl > 0) {
            percentOccupied = ((used * 100D) / maxAvlbl);
            percentOccupiedStr = percentOccupied + "";
        }
        memArray.add(initialReservedMemory);
        memArray.add(memoryPoolType);
        memArray.add(memoryPoolSizeStr);
        memArray.add(memoryPoolUsedStr);
        memArray.add(memoryPoolFreeStr);
        memArray.add(percentOccupiedStr);
        return memArray;
    }

    /**
     * Reads the MBeans matching objName. With isHeapSearch, each attribute in memoryAttribute goes
     * into the table under its own name, and compositeResult turns the first two into six-field
     * lists. Otherwise each non-SYSTEM pool becomes one six-field list keyed by its display label.
     * Any exception ends the scan and returns what was gathered so far.
     */
    private Hashtable queryZingMxBean(ObjectName objName, boolean isHeapSearch) {
        Hashtable collectorsTable = new Hashtable();
        try {
            Set s = beanServerConn.queryNames(objName, null);
            if (s != null && s.size() > 0) {
                Iterator iterator = s.iterator();
                if (isHeapSearch) {
                    while (iterator.hasNext()) {
                        ObjectName bean = (ObjectName) iterator.next();
                        int len = memoryAttribute.length;
                        for (int i = 0; i < len; i++) {
                            String key = memoryAttribute[i];
                            Object obj = beanServerConn.getAttribute(bean, key);
                            if (obj != null) {
                                if (key.equals(memoryAttribute[0])) {
                                    collectorsTable.put(key, compositeResult((CompositeData) obj));
                                } else if (key.equals(memoryAttribute[1])) {
                                    collectorsTable.put(key, compositeResult((CompositeData) obj));
                                } else {
                                    collectorsTable.put(key, obj);
                                }
                            }
                        }
                    }
                } else {
                    while (iterator.hasNext()) {
                        ObjectName bean = (ObjectName) iterator.next();
                        String memoryPoolType = (String) beanServerConn.getAttribute(bean, memoryPoolAttribute[0]);
                        if (memoryPoolType != null && memoryPoolType.equalsIgnoreCase("SYSTEM")) {
                            continue;
                        }
                        String memoryPoolName = (String) beanServerConn.getAttribute(bean, memoryPoolAttribute[1]);
                        String memoryPoolSizeType = (String) beanServerConn.getAttribute(bean, memoryPoolAttribute[2]);
                        Object initialReserved = beanServerConn.getAttribute(bean, memoryPoolAttribute[3]);
                        Object memoryPoolSize = beanServerConn.getAttribute(bean, memoryPoolAttribute[4]);
                        Object memoryPoolUsed = beanServerConn.getAttribute(bean, memoryPoolAttribute[5]);
                        // The default label is "Memory Pool_<name> (<type>)". With
                        // showNewMemoryDescriptor, a type starting with "heap" gives "Heap
                        // Memory:Memory Pool <name>" and any other type "Non-Heap Memory:Memory
                        // Pool <name>".
                        String key = "Memory Pool" + "_" + memoryPoolName + " (" + memoryPoolType + ")";
                        if (showNewMemoryDescriptor) {
                            if (memoryPoolType.toLowerCase().startsWith("heap")) {
                                key = "Heap Memory" + ":" + "Memory Pool" + ' ' + memoryPoolName;
                            } else {
                                key = "Non-Heap Memory" + ":" + "Memory Pool" + ' ' + memoryPoolName;
                            }
                        }
                        collectorsTable.put(key,
                                getZingMemoryDetails(initialReserved, memoryPoolSizeType, memoryPoolSize, memoryPoolUsed));
                    }

                }
            }
        } catch (Exception ex) {
            System.out.println("Exception occured while querying MBeans on the method \"queryZingMxBean\"");
            ex.printStackTrace();

        }
        return collectorsTable;
    }

    /**
     * Builds memory rows from the dedicated memory and pool MBeans for the JVM detected by isZVM.
     * There is a heap total row, a non-heap total row and one row per pool, each as produced by
     * getHeapBufferDetails. With getMoreDetails, six more '#' fields follow each row, and only the
     * heap row carries real values in them.
     */
    private Hashtable getZingMxBeanDetails(boolean getMoreDetails) {
        Hashtable memory_delta = null;
        Hashtable heap_Elements = null;
        // Lists of any length other than the six fields from getZingMemoryDetails are skipped.
        int expectedCount = 6;
        try {
            heap_Elements = queryZingMxBean(new ObjectName("com.azul.zing:type=Memory"), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (heap_Elements != null && heap_Elements.size() > 0) {
            memory_delta = new Hashtable();
            DecimalFormat decimalFormat = new DecimalFormat("#.####");
            DecimalFormatSymbols dfs = decimalFormat.getDecimalFormatSymbols();
            dfs.setDecimalSeparator('.');
            decimalFormat.setDecimalFormatSymbols(dfs);
            Object obj = null;
            ArrayList memUsageAtt = null;
            ArrayList non_heap_Usage = null;
            StringBuffer buffer = null;
            String heapSeperator = "#";
            memUsageAtt = (ArrayList) heap_Elements.get(memoryAttribute[0]);
            String userMemMX = "Heap Memory Usage";

            if (memUsageAtt != null && memUsageAtt.size() == expectedCount) {
                if (showNewMemoryDescriptor)
                    userMemMX = "Heap Memory" + ":" + "Total";
                buffer = getHeapBufferDetails(memUsageAtt, userMemMX);
                // Extended heap fields, in order: a 1.0/0.0 flag for
                // JavaHeapUsingMoreMemoryThanInitiallyReserved being "true", the post-collection
                // occupancy percent, two sizes in MB, a second percent, and finally the size-type
                // code from the list.
                if (getMoreDetails) {
                    String memoryPoolType = (String) memUsageAtt.get(1);
                    String justReachedPercent = "0.0";

                    obj = heap_Elements.get(memoryAttribute[2]);
                    if (obj != null && obj.toString().toLowerCase().equals("true"))
                        justReachedPercent = "1.0";

                    String heapPercentA = MINUS_FIVE;
                    obj = heap_Elements.get(memoryAttribute[3]);
                    if (obj != null)
                        heapPercentA = decimalFormat.format(Double.parseDouble(obj.toString()));

                    String heapSizeA = MINUS_FIVE;
                    obj = heap_Elements.get(memoryAttribute[4]);
                    if (obj != null)
                        heapSizeA = changeUnit(Long.parseLong(obj.toString()));

                    String heapSizeB = MINUS_FIVE;
                    obj = heap_Elements.get(memoryAttribute[5]);
                    if (obj != null)
                        heapSizeB = changeUnit(Long.parseLong(obj.toString()));

                    String heapPercentB = MINUS_FIVE;
                    obj = heap_Elements.get(memoryAttribute[6]);
                    if (obj != null)
                        heapPercentB = decimalFormat.format(Double.parseDouble(obj.toString()));
                    buffer.append(heapSeperator).append(justReachedPercent);
                    buffer.append(heapSeperator).append(heapPercentA);
                    buffer.append(heapSeperator).append(heapSizeA);
                    buffer.append(heapSeperator).append(heapSizeB);
                    buffer.append(heapSeperator).append(heapPercentB);
                    buffer.append(heapSeperator).append(memoryPoolType);
                }
                memory_delta.put(userMemMX, buffer.toString());
            }

            non_heap_Usage = (ArrayList) heap_Elements.get(memoryAttribute[1]);
            userMemMX = "Non-Heap Memory Usage";
            if (non_heap_Usage != null && non_heap_Usage.size() == expectedCount) {
                if (showNewMemoryDescriptor)
                    userMemMX = "Non-Heap Memory" + ":" + "Total";
                buffer = getHeapBufferDetails(non_heap_Usage, userMemMX);
                if (getMoreDetails) {
                    String memoryPoolType = (String) non_heap_Usage.get(1);
                    buffer.append(heapSeperator).append(MINUS_FIVE);
                    buffer.append(heapSeperator).append(MINUS_FIVE);
                    buffer.append(heapSeperator).append(MINUS_FIVE);
                    buffer.append(heapSeperator).append(MINUS_FIVE);
                    buffer.append(heapSeperator).append(MINUS_FIVE);
                    buffer.append(heapSeperator).append(memoryPoolType);
                }
                memory_delta.put(userMemMX, buffer.toString());
            }
        }

        // Add Memory Pool
        Hashtable memPools_Elements = null;
        try {
            memPools_Elements = queryZingMxBean(new ObjectName("com.azul.zing:type=MemoryPool,*"), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (memPools_Elements != null && memPools_Elements.size() > 0) {
            String key = null;
            StringBuffer buffer = null;
            String heapSeperator = "#";
            for (Iterator iter = memPools_Elements.keySet().iterator(); iter.hasNext();) {
                key = (String) iter.next();
                ArrayList memPoolAtt = (ArrayList) memPools_Elements.get(key);
                if (memPoolAtt != null && memPoolAtt.size() == expectedCount) {
                    buffer = getHeapBufferDetails(memPoolAtt, key);
                    if (getMoreDetails) {
                        String memoryPoolType = (String) memPoolAtt.get(1);
                        buffer.append(heapSeperator).append(MINUS_FIVE);
                        buffer.append(heapSeperator).append(MINUS_FIVE);
                        buffer.append(heapSeperator).append(MINUS_FIVE);
                        buffer.append(heapSeperator).append(MINUS_FIVE);
                        buffer.append(heapSeperator).append(MINUS_FIVE);
                        buffer.append(heapSeperator).append(memoryPoolType);
                    }
                    memory_delta.put(key, buffer.toString());
                }
            }
        }
        return memory_delta;
    }

    /**
     * Formats a six-field list from getZingMemoryDetails as "label#[0]#[3]#[2]#[4]#-5.0#[5]":
     * label, initial reserved, size, type code, used, a fixed -5.0 percent and free. [512, 1.0,
     * 1024, 256, 768, 25.0] gives "Heap Memory Usage#512#1024#1.0#256#-5.0#768".
     */
    protected StringBuffer getHeapBufferDetails(ArrayList memUsage, String userMemMX) {
        final StringBuffer buffer = new StringBuffer();
        final String memoryPoolName = (String) memUsage.get(0);
        final String memoryPoolType = (String) memUsage.get(2);
        final String memoryPoolSize = (String) memUsage.get(3);
        final String memoryPoolUsed = (String) memUsage.get(4);
        final String memoryPoolFree = (String) memUsage.get(5);
        final String percentOccupied = MINUS_FIVE;

        buffer.append(userMemMX).append(HASH);
        buffer.append(memoryPoolName).append(HASH);
        buffer.append(memoryPoolSize).append(HASH);
        buffer.append(memoryPoolType).append(HASH);
        buffer.append(memoryPoolUsed).append(HASH);
        buffer.append(percentOccupied).append(HASH);
        buffer.append(memoryPoolFree);
        return buffer;
    }

    /**
     * Returns one '#'-joined row per heap total, non-heap total and memory pool, keyed by its
     * label, with -5.0 for unknown fields. Targets where isZVM finds zingMXBeanExists go to
     * getZingMxBeanDetails instead. It also resets heap_histo_info and, when heapOnOff is "true",
     * fills it from jmap.
     */
    protected Hashtable pullMemoryStatistics() {
        if (beanServerConn == null)
            return new Hashtable();
        long max = 0;
        long used = 0;
        long committed = 0;
        double percentOccupied = 0.0D;
        String memoryPoolSize = MINUS_FIVE;
        String memoryPoolFree = MINUS_FIVE;
        String memoryPoolUsed = MINUS_FIVE;
        String userMemMX = null;
        Object memUsage = null;
        boolean getExtendedMemDetails = false;

        heap_histo_info = new ArrayList();

        // More than six output fields means the caller expects the extended '#' fields after the
        // basic seven.
        if (numOutputFields > 6)
            getExtendedMemDetails = true;
        boolean isZVM = false;
        // A JVM detected as zingJVM but without its own MBean domain still uses the standard
        // beans, with a field layout that puts -5.0 in the free and percent positions.
        if (isZVM()) {
            if (zingJVM && zingMXBeanExists)
                return getZingMxBeanDetails(getExtendedMemDetails);
            else if (zingJVM)
                isZVM = true;
        }
        Hashtable memory_delta = new Hashtable();
        try {

            MemoryMXBean p = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, "java.lang:type=Memory",
                    MemoryMXBean.class);
            try {
                memUsage = p.getHeapMemoryUsage();
                MemoryUsage heapMU = (MemoryUsage) memUsage;
                String memoryPoolType = "";
                userMemMX = "Heap Memory Usage";
                if (showNewMemoryDescriptor)
                    userMemMX = "Heap Memory" + ":" + "Total";
                StringBuffer buffer = new StringBuffer();
                if (isZVM) {
                    buffer.append(userMemMX).append("#");
                    buffer.append(changeUnit(heapMU.getInit())).append("#");
                    buffer.append(changeUnit(heapMU.getUsed())).append("#");
                    buffer.append(changeUnit(heapMU.getCommitted())).append("#");
                    buffer.append(MINUS_FIVE).append("#");
                    buffer.append(changeUnit(heapMU.getMax())).append("#");
                    buffer.append(MINUS_FIVE);
                } else {
                    max = heapMU.getMax();
                    used = heapMU.getUsed();
                    committed = heapMU.getCommitted();
                    percentOccupied = -5;
                    memoryPoolSize = MINUS_FIVE;
                    memoryPoolFree = MINUS_FIVE;
                    // max is -1 when undefined, and then size, free and percent stay -5. Max
                    // 1073741824 with used 268435456 gives 25.0 percent, and free is 805306368
                    // bytes shown in MB. The basic row is
                    // label#init#used#committed#free#max#percent.
                    if (max >= 0) {
                        percentOccupied = ((used * 100D) / max);
                        memoryPoolSize = changeUnit(max);
                        memoryPoolFree = changeUnit(max - used);
                    }
                    buffer.append(userMemMX).append("#");
                    buffer.append(changeUnit(heapMU.getInit())).append("#");
                    buffer.append(changeUnit(used)).append("#");
                    buffer.append(changeUnit(committed)).append("#");
                    buffer.append(memoryPoolFree).append("#");
                    buffer.append(memoryPoolSize).append("#");
                    buffer.append(percentOccupied);
                }
                // The extended flag is 1.0 when used exceeds a defined max, else 0.0. The five
                // fields after it are always -5.0 on this path.
                if (getExtendedMemDetails) {
                    String justReachedPercent = "0.0";
                    if (heapMU.getMax() >= 0 && ((heapMU.getMax() - heapMU.getUsed())) < 0)
                        justReachedPercent = "1.0";
                    buffer.append("#").append(justReachedPercent);

                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                }
                memory_delta.put(userMemMX, buffer.toString());
            } catch (Exception heapExp) {
                // Ignore if any exception occurs while pulling Heap Memory MX bean attributes
            }
            try {
                memUsage = p.getNonHeapMemoryUsage();
                MemoryUsage nonHeapMU = (MemoryUsage) memUsage;
                String memoryPoolType = "";
                max = nonHeapMU.getMax();
                used = nonHeapMU.getUsed();
                committed = nonHeapMU.getCommitted();
                percentOccupied = -5;
                memoryPoolSize = MINUS_FIVE;
                memoryPoolFree = MINUS_FIVE;
                userMemMX = "Non-Heap Memory Usage";
                if (showNewMemoryDescriptor)
                    userMemMX = "Non-Heap Memory" + ":" + "Total";
                if (max >= 0) {
                    percentOccupied = ((used * 100D) / max);
                    memoryPoolSize = changeUnit(max);
                    memoryPoolFree = changeUnit(max - used);
                }
                StringBuffer buffer = new StringBuffer();
                if (isZVM) {
                    buffer.append(userMemMX).append("#");
                    buffer.append(changeUnit(nonHeapMU.getInit())).append("#");
                    buffer.append(changeUnit(nonHeapMU.getUsed())).append("#");
                    buffer.append(changeUnit(nonHeapMU.getCommitted())).append("#");
                    buffer.append(MINUS_FIVE).append("#");
                    buffer.append(changeUnit(nonHeapMU.getMax())).append("#");
                    buffer.append(MINUS_FIVE);
                } else {

                    buffer.append(userMemMX).append("#");
                    buffer.append(changeUnit(nonHeapMU.getInit())).append("#");
                    buffer.append(changeUnit(used)).append("#");
                    buffer.append(changeUnit(committed)).append("#");
                    buffer.append(memoryPoolFree).append("#");
                    buffer.append(memoryPoolSize).append("#");
                    buffer.append(percentOccupied);
                }
                if (getExtendedMemDetails) {
                    String justReachedPercent = "0.0";
                    if (nonHeapMU.getMax() >= 0 && ((nonHeapMU.getMax() - nonHeapMU.getUsed())) < 0)
                        justReachedPercent = "1.0";
                    buffer.append("#").append(justReachedPercent);

                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                    buffer.append("#").append(MINUS_FIVE);
                }
                memory_delta.put(userMemMX, buffer.toString());
            } catch (Exception nonHeapExp) {
                // Ignore if any exception occurs while pulling Non-Heap Memory MX bean attributes
            }

            // Pools come back as live proxies, and each is read here with the same row layout as
            // the totals. A pool whose usage cannot be read is skipped.
            Hashtable tmpHashtablePools = pullMemoryPoolStatistics(true);
            if (tmpHashtablePools != null && tmpHashtablePools.size() > 0) {
                MemoryPoolMXBean pool = null;
                for (Iterator iter = tmpHashtablePools.keySet().iterator(); iter.hasNext();) {
                    String key = (String) iter.next();
                    pool = (MemoryPoolMXBean) tmpHashtablePools.get(key);
                    try {
                        String memoryPoolType = pool.getType().toString();
                        MemoryUsage mu = pool.getUsage();
                        if (mu != null) {
                            String name = pool.getName();
                            // Single quotes are removed from pool names before they become row
                            // labels.
                            if (name != null && name.indexOf("'") > -1) {
                                name = name.replace("'", "");
                            }
                            userMemMX = "Memory Pool" + "_" + name + " (" + memoryPoolType + ")";
                            if (showNewMemoryDescriptor) {
                                if (memoryPoolType.toLowerCase().startsWith("heap")) {
                                    userMemMX = "Heap Memory" + ":" + "Memory Pool" + ' ' + name;
                                } else {
                                    userMemMX = "Non-Heap Memory" + ":" + "Memory Pool" + ' ' + name;
                                }
                            }
                            memoryPoolType = "";
                            StringBuffer buffer = new StringBuffer();
                            if (isZVM) {
                                buffer.append(userMemMX).append("#");
                                buffer.append(changeUnit(mu.getInit())).append("#");
                                buffer.append(changeUnit(mu.getUsed())).append("#");
                                buffer.append(changeUnit(mu.getCommitted())).append("#");
                                buffer.append(MINUS_FIVE).append("#");
                                buffer.append(changeUnit(mu.getMax())).append("#");
                                buffer.append(MINUS_FIVE);
                            } else {
                                max = mu.getMax();
                                used = mu.getUsed();
                                committed = mu.getCommitted();
                                percentOccupied = -5;
                                memoryPoolSize = MINUS_FIVE;
                                memoryPoolFree = MINUS_FIVE;
                                if (max >= 0) {
                                    percentOccupied = ((used * 100D) / max);
                                    memoryPoolSize = changeUnit(max);
                                    memoryPoolFree = changeUnit(max - used);
                                }
                                buffer.append(userMemMX).append("#");
                                buffer.append(changeUnit(mu.getInit())).append("#");
                                buffer.append(changeUnit(used)).append("#");
                                buffer.append(changeUnit(committed)).append("#");
                                buffer.append(memoryPoolFree).append("#");
                                buffer.append(memoryPoolSize).append("#");
                                buffer.append(percentOccupied);
                            }
                            if (getExtendedMemDetails) {
                                String justReachedPercent = "0.0";
                                if (mu.getMax() >= 0 && ((mu.getMax() - mu.getUsed())) < 0)
                                    justReachedPercent = "1.0";
                                buffer.append("#").append(justReachedPercent);
                                buffer.append("#").append(MINUS_FIVE);
                                buffer.append("#").append(MINUS_FIVE);
                                buffer.append("#").append(MINUS_FIVE);
                                buffer.append("#").append(MINUS_FIVE);
                                buffer.append("#").append(MINUS_FIVE);
                            }
                            memory_delta.put(userMemMX, buffer.toString());
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // The PID is the part before '@' of the runtime name, as in getPID, and jmap then runs
            // against that PID.
            if (heapOnOff != null && heapOnOff.equals("true")) {
                try {
                    String pid;
                    RuntimeMXBean platformRuntimeMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                            "java.lang:type=Runtime", RuntimeMXBean.class);
                    String jvmProcess = platformRuntimeMXBean.getName();
                    int pos = jvmProcess.indexOf("@");
                    pid = jvmProcess.substring(0, pos);
                    heap_histo_info = getJmapResult(pid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            return memory_delta;

        } catch (Exception e) {
            e.printStackTrace();
            return new Hashtable();
        }
    }

    /**
     * Lists every java.lang MemoryPool MBean by pool name. With isBeanObject the value is a
     * MemoryPoolMXBean proxy for further reads. Otherwise it is "TYPE#manager1,manager2", e.g.
     * "HEAP#PS Scavenge,PS MarkSweep". A failure stops the scan and returns the pools read so far.
     */
    protected Hashtable pullMemoryPoolStatistics(boolean isBeanObject) {
        Hashtable memPoolsData = new Hashtable();
        if (beanServerConn == null)
            return memPoolsData;
        ObjectName name = null;
        ObjectName bean = null;
        String poolName = null;
        String memoryPoolType = null;
        String memoryManagerInfo = null;
        MemoryPoolMXBean pool = null;
        try {
            name = new ObjectName("java.lang:type=MemoryPool,*");
            Set s = beanServerConn.queryNames(name, null);
            for (Iterator iterator = s.iterator(); iterator.hasNext();) {
                bean = (ObjectName) iterator.next();
                pool = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, bean.toString(), MemoryPoolMXBean.class);
                if (pool != null) {
                    poolName = pool.getName();
                    if (isBeanObject) {
                        memPoolsData.put(poolName, pool);
                    } else {
                        memoryPoolType = pool.getType().toString();
                        int j;
                        StringBuffer tempSB;
                        String[] memoryManagerNames = pool.getMemoryManagerNames();
                        tempSB = new StringBuffer();
                        for (j = 0; j < memoryManagerNames.length; j++)
                            tempSB.append(memoryManagerNames[j] + ",");

                        memoryManagerInfo = tempSB.toString();

                        if (memoryManagerInfo.endsWith(","))
                            memoryManagerInfo = memoryManagerInfo.substring(0, memoryManagerInfo.length() - 1);

                        memPoolsData.put(poolName, memoryPoolType + "#" + memoryManagerInfo);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return memPoolsData;
    }

    /**
     * Lower bound, in percent, of the low-CPU thread band, read from DD_ROWS
     * <entity>:Low_cpu_threads in eg_tests.ini. It is 5 when absent or not a whole number. Threads
     * below it fall into no band.
     */
    protected int getLowCpuMin() {
        int inputDelay = 5;
        String iniFileName = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
        IniFile ini = new IniFile(iniFileName);
        String value = ini.getValue("DD_ROWS", entity + ":" + "Low_cpu_threads");
        try {
            inputDelay = Integer.parseInt(value);
        } catch (Exception e) {
            inputDelay = 5;
        }
        return inputDelay;
    }

    /**
     * Fetches the CPU and user times of all threads in two bulk calls on the com.sun.management
     * ThreadMXBean, returning thread id to {cpuNs, userNs}. Returns null when CPU timing is
     * unavailable, a permission failed, the agent's own Java is too old, or
     * isSap6orJrockitVersionb37 is set. Also returns null once bulk calls are known to fail;
     * callers then read per thread.
     */
    private Hashtable getAllThreadCpuTime(boolean isCPUSupported, boolean isSecurityException, boolean isAgentJRE6) {
        if (!isCPUSupported || isSecurityException || !isAgentJRE6 || isSap6orJrockitVersionb37) {
            return null;
        }
        // The found flag true with the 6u25 flag false records an earlier IllegalArgumentException
        // or missing class, so the bulk call is not retried.
        if (isOracleHotSpotVersion6u25found && !isOracleHotSpotVersion6u25) {
            System.out.println(" JRE version is above 6 , but below 6u25 " + isOracleHotSpotVersion6u25found + "  "
                    + isOracleHotSpotVersion6u25);
            return null;
        }
        Hashtable cpuTimeTable = new Hashtable();
        try {
            ThreadMXBean bean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Threading", ThreadMXBean.class);
            long threadID = -1;
            long[] threadCpuTimes = null;
            long[] threadUserTimes = null;
            long[] allThreadID = bean.getAllThreadIds();
            try {
                threadCpuTimes = bean.getThreadCpuTime(allThreadID);
            } catch (Exception ex) {
                System.out.println("Exception in the method getAllThreadCpuTime");
                ex.printStackTrace();
            }
            try {
                threadUserTimes = bean.getThreadUserTime(allThreadID);
            } catch (Exception ex) {
                System.out.println("Exception in the method getAllThreadUserTime");
                ex.printStackTrace();
            }
            // Without user times, the pair from getCpuAndUserTime carries -1 for user time, which
            // the caller ignores. A successful pass marks bulk calls as usable.
            if (allThreadID != null && threadCpuTimes != null) {
                for (int i = 0; i < allThreadID.length; i++) {
                    threadID = allThreadID[i];
                    long[] cpuTimeUserTime = getCpuAndUserTime(i, threadCpuTimes[i], threadUserTimes);
                    cpuTimeTable.put(new Long(threadID), cpuTimeUserTime);
                }
                isOracleHotSpotVersion6u25found = true;
                isOracleHotSpotVersion6u25 = true;
            }
        } catch (IllegalArgumentException e) {
            System.out.println("Inside [getAllThreadCpuTime] - IllegalArgumentException " + e.getMessage());
            isOracleHotSpotVersion6u25found = true;
            isOracleHotSpotVersion6u25 = false;
        } catch (NoClassDefFoundError e) {
            isOracleHotSpotVersion6u25found = true;
            isOracleHotSpotVersion6u25 = false;
            System.out.println(
                    "Seems the class com.sun.management.ThreadMXBean is not found in this JVM. " + e.getMessage());
        } catch (Throwable e) {
            // Any other failure clears both flags, so the next run probes bulk calls again.
            isOracleHotSpotVersion6u25found = false;
            isOracleHotSpotVersion6u25 = false;
            e.printStackTrace();
        }
        return cpuTimeTable;
    }

    /**
     * Gathers thread info from the target and computes per-thread and whole-JVM CPU, blocked and
     * wait percentages over the interval since the last run. It fills the threads_* detail lists
     * and returns counts and band percentages. State for the next run is
     * "uptime|totalStarted#tid|cpu:blocked:waited:user~...$$processCpuNs", with "None" where a
     * value is unsupported.
     */
    protected Hashtable pullThreadStatistics() {
        Hashtable threads_delta = null;
        int threadCount = -1;
        HashMap allThreadsDetails = new HashMap();
        boolean isClassCastException = false;
        if (beanServerConn == null)
            return new Hashtable();
        if (threads_delta == null)
            threads_delta = new Hashtable();
        // isJava6 decides between one dumpAllThreads call and per-thread getThreadInfo calls
        // below, and it sets isOracleHotSpotVersion9 for stack formatting.
        if (!isJreVersionFound)
            isJreAbove6 = isJava6();
        double resultd = 0d;
        // On AIX, the tprof CPU figure for the JVM's PID is taken first. A negative result,
        // meaning no LPAR data, turns off the LPAR path for thread percentages.
        if (targetJVMOsName.equalsIgnoreCase("aix")) {
            Double lparCpuUsage = getPercentCpuFromLPAR(getPID());
            if (lparCpuUsage != null) {
                resultd = lparCpuUsage.doubleValue();
                if (resultd < 0)
                    isLpar = false;
            }
        }
        threads_Cpu_Util_Low = this.getLowCpuMin();
        try {
            java.lang.management.ThreadMXBean bean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Threading", java.lang.management.ThreadMXBean.class);
            boolean isCPUSupported = false;
            boolean isContentionSupported = false;
            boolean isSynchContentionSupported = false;
            long previousCpuTime = 0;
            boolean detailsNotFound = false;
            long idleCpuTime = 0;
            StringBuilder result = new StringBuilder();
            boolean isFirstThreadInfo = true;

            try {
                // CPU-time and contention monitoring are switched on in the target if supported
                // but off. This changes the monitored JVM's settings and needs permission to set
                // them; a failure just marks the feature unsupported.
                if (bean.isThreadCpuTimeSupported()) {
                    if (!bean.isThreadCpuTimeEnabled())
                        bean.setThreadCpuTimeEnabled(true);
                    isCPUSupported = true;
                }
            } catch (Exception e) {
                isCPUSupported = false;
            }

            try {
                if (bean.isThreadContentionMonitoringSupported()) {
                    if (!bean.isThreadContentionMonitoringEnabled())
                        bean.setThreadContentionMonitoringEnabled(true);
                    isContentionSupported = true;
                }
            } catch (Exception ex) {
                isContentionSupported = false;
            }

            boolean isSecurityException = false;
            Hashtable allThreadsCpuUserTime = null;
            Hashtable allThreadInfo = new Hashtable();
            threadCount = bean.getThreadCount();
            // Once the live thread count fits under the dump limit, the limit is dropped for the
            // rest of this object's life.
            if (dump_thread_limit != -1) {
                if (threadCount <= dump_thread_limit) {
                    dump_thread_limit = -1;
                }
            }
            ObjectName name = new ObjectName("java.lang:type=Threading");

            if (dump_thread_limit == -1) {
                // With Java 6 or later on both sides, one dumpAllThreads(true, true) call returns
                // every thread with lock details. Otherwise each id is fetched with
                // getThreadInfo(id, Integer.MAX_VALUE), which gives full stack depth. Either way
                // the composites are keyed by their threadId item.
                if (isJreAbove6 && isAgentJRE6) {

                    CompositeData[] allCompositeInfo = null;
                    try {
                        allCompositeInfo = (CompositeData[]) beanServerConn.invoke(name, "dumpAllThreads",
                                new Object[] { new Boolean(true), new Boolean(true) },
                                new String[] { "boolean", "boolean" });
                    } catch (SecurityException se) {
                        System.err.println(entity.toUpperCase()
                                + " :[dumpAllThreads] security manager exists and the caller does not have ManagementPermission(\"monitor\") "
                                + reportingName);
                        isSecurityException = true;
                    } catch (JMRuntimeException jme) {
                        String msg = jme.getMessage();
                        // A JMRuntimeException whose message mentions "Unauthorized access" is
                        // handled like a SecurityException, switching the run to the reduced
                        // result.
                        if (msg != null && msg.indexOf("Unauthorized access") > 0) {
                            System.err.println(entity.toUpperCase()
                                    + " :[dumpAllThreads] Unauthorized access. User does not have required permission "
                                    + reportingName);
                            isSecurityException = true;
                        } else {
                            jme.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    allThreadsCpuUserTime = getAllThreadCpuTime(isCPUSupported, isSecurityException, isAgentJRE6);

                    if (allCompositeInfo != null && allCompositeInfo.length > 0) {
                        for (int j = 0; j < allCompositeInfo.length; j++) {
                            CompositeData singleCompositeInfo = (CompositeData) allCompositeInfo[j];
                            if (singleCompositeInfo != null) {
                                Object tmpTID = singleCompositeInfo.get("threadId");
                                if (tmpTID != null)
                                    allThreadInfo.put(tmpTID, singleCompositeInfo);
                            }
                        }
                    }
                } else {
                    long allThreadIds[] = null;
                    try {
                        try {
                            allThreadIds = bean.getAllThreadIds();
                        } catch (SecurityException se) {
                            System.err.println(entity.toUpperCase()
                                    + " :[getAllThreadIds] security manager exists and the caller does not have ManagementPermission(\"monitor\") "
                                    + reportingName);
                            isSecurityException = true;
                        }

                        if (allThreadIds != null && allThreadIds.length > 0) {
                            for (int i = 0; i < allThreadIds.length; i++) {
                                CompositeData allCompositeInfo = null;
                                try {
                                    allCompositeInfo = (CompositeData) beanServerConn.invoke(name, "getThreadInfo",
                                            new Object[] { new Long(allThreadIds[i]), new Integer(Integer.MAX_VALUE) },
                                            new String[] { "long", "int" });

                                } catch (SecurityException se) {
                                    System.err.println(entity.toUpperCase()
                                            + " : [getThreadInfo] security manager exists and the caller does not have ManagementPermission(\"monitor\") "
                                            + reportingName);
                                    isSecurityException = true;
                                    break;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                if (allCompositeInfo != null) {
                                    Object tmpTID = allCompositeInfo.get("threadId");
                                    if (tmpTID != null)
                                        allThreadInfo.put(tmpTID, allCompositeInfo);
                                }
                            }
                        }
                    } catch (SecurityException se) {
                        System.err.println(entity.toUpperCase()
                                + " :[getThreadInfo] security manager exists and the caller does not have ManagementPermission(\"monitor\") "
                                + reportingName);
                        isSecurityException = true;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            int peakThreads = bean.getPeakThreadCount();
            long totalThreads = bean.getTotalStartedThreadCount();
            int daemonThreads = bean.getDaemonThreadCount();
            long deadlockedThreads[] = null;
            int deadlockedThreadCount = 0;
            int blockingThreadCount = 0;
            // findDeadlockedThreads also covers ownable synchronizers and needs Java 6 on both
            // sides; the monitor-only variant is the fallback. The ids are sorted so the
            // per-thread loop can use binarySearch.
            if (!isSecurityException) {
                try {
                    if (isJreAbove6 && isAgentJRE6)
                        deadlockedThreads = bean.findDeadlockedThreads();
                    else
                        deadlockedThreads = bean.findMonitorDeadlockedThreads();

                    if (deadlockedThreads != null && deadlockedThreads.length > 0) {
                        deadlockedThreadCount = deadlockedThreads.length;
                        Arrays.sort(deadlockedThreads);
                    }
                } catch (SecurityException se) {
                    System.err.println(entity.toUpperCase()
                            + " :[findDeadlockedThreads] security manager exists and the caller does not have ManagementPermission(\"monitor\") "
                            + reportingName);
                    isSecurityException = true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // With a dump limit in force, only deadlocked threads get thread info and
                // per-thread CPU and user times, each read singly.
                if (dump_thread_limit != -1) {
                    if (!isSecurityException && (deadlockedThreads != null && deadlockedThreads.length > 0)) {
                        allThreadsCpuUserTime = new Hashtable();
                        for (int i = 0; i < deadlockedThreads.length; i++) {
                            CompositeData singleCompositeInfo = null;
                            long threadID = deadlockedThreads[i];
                            try {
                                singleCompositeInfo = (CompositeData) beanServerConn.invoke(name, "getThreadInfo",
                                        new Object[] { new Long(threadID), new Integer(Integer.MAX_VALUE) },
                                        new String[] { "long", "int" });
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            if (singleCompositeInfo != null) {
                                Object tmpTID = singleCompositeInfo.get("threadId");
                                if (tmpTID != null) {
                                    allThreadInfo.put(tmpTID, singleCompositeInfo);
                                    long cpuTime = bean.getThreadCpuTime(threadID);
                                    long userTime = bean.getThreadUserTime(threadID);
                                    long data[] = { cpuTime, userTime };
                                    allThreadsCpuUserTime.put(tmpTID, data);
                                }
                            }
                        }
                    }
                }
            }
            long tempProcessingTime = 0;
            long tempTotalStartTime = 0;
            long prevProcessingTime = 0;
            long intermediateTime = 0;
            String tempResult = getPreviousValue();
            // The previous state before '#' is "uptime|totalStarted"; without a '|', both values
            // stay 0.
            if (tempResult != null && tempResult.length() > 0) {
                try {
                    if (tempResult.indexOf("#") > -1) {
                        String tmptStr = tempResult.substring(0, tempResult.indexOf("#")).trim();
                        if (tmptStr != null && tmptStr.indexOf("|") > -1) {
                            tempProcessingTime = Long.parseLong(tmptStr.substring(0, tmptStr.indexOf("|")));
                            tempTotalStartTime = Long.parseLong(tmptStr.substring(tmptStr.indexOf("|") + 1));
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // prevProcessingTime holds the current JVM uptime. idleCpuTime becomes the interval
            // since the last run in milliseconds, or the whole uptime after a restart, and it is
            // the denominator for every percentage below.
            prevProcessingTime = getJVMRunTime();

            if (prevProcessingTime < 0)
                tempProcessingTime = 0;
            if (prevProcessingTime < tempProcessingTime) {
                idleCpuTime = prevProcessingTime;
            } else
                idleCpuTime = prevProcessingTime - tempProcessingTime;
            result.append(prevProcessingTime);

            long jvmCpuUsage = 0;
            int processors = 0;
            // TotalStartedThreadCount is reported as threads started since the last run: 1200
            // started against 1150 stored gives 50. The first run, or a lower count after a
            // restart, reports the lifetime total.
            if (tempTotalStartTime == 0) {
                intermediateTime = totalThreads;
            } else {
                intermediateTime = totalThreads - tempTotalStartTime;
                if (intermediateTime < 0)
                    intermediateTime = totalThreads;
            }
            result.append("|").append(totalThreads);

            // On a permission failure only the counts from the Threading bean are real. All
            // thread-detail measures are -5 and BlockingThreads is omitted, but the uptime state
            // is still stored.
            if (isSecurityException) {
                double tmpThreadCount = bean.getThreadCount();
                threads_delta.put("TotalNumberOfThreads", new Double(tmpThreadCount));
                double tmpValue = -5;
                threads_delta.put("NumberOfThreadsRunning", new Double(tmpValue));
                threads_delta.put("NumberOfThreadsBlocked", new Double(tmpValue));
                threads_delta.put("NumberOfThreadsWaiting", new Double(tmpValue));
                threads_delta.put("NumberOfThreadsTimedWaiting", new Double(tmpValue));
                threads_delta.put("NumberOfLowCpuUtil", new Double(tmpValue));
                threads_delta.put("NumberOfMiddleCpuUtil", new Double(tmpValue));
                threads_delta.put("NumberOfHighCpuUtil", new Double(tmpValue));
                threads_delta.put("NumberOfPeakThreadCount", new Double(peakThreads));
                threads_delta.put("TotalStartedThreadCount", new Double(intermediateTime));
                threads_delta.put("TotalDaemonThreadCount", new Double(daemonThreads));
                threads_delta.put("DeadLockThreadCount", new Double(tmpValue));
                threads_delta.put("LowCpuThreadPercentage", new Double(tmpValue));
                threads_delta.put("MediumCpuThreadPercentage", new Double(tmpValue));
                threads_delta.put("HighCpuThreadPercentage", new Double(tmpValue));
                threads_delta.put("WebThreadCpuPercentage", new Double(tmpValue));
                threads_delta.put("RMIThreadCpuPercentage", new Double(tmpValue));
                threads_delta.put("OtherThreadCpuPercentage", new Double(tmpValue));
                threads_delta.put("GCThreadCpuPercentage", new Double(tmpValue));
                setCurrentValue(result.toString());
                return threads_delta;
            }
            // No thread info without a dump limit means the reads failed. An empty table is
            // returned and no state is stored.
            if (allThreadInfo.size() == 0 && dump_thread_limit == -1)
                return new Hashtable();
            else {
                ArrayList threadsCpuTimesArrayList = new ArrayList();
                int totalRunningThreads = 0, totalBlockedThreads = 0, totalWaitingThreads = 0, totalTimedWaitingThreads = 0;
                int noOfLowCPUThreads = 0, noOfMiddleCPUThreads = 0, noOfHighCPUThreads = 0;
                double webthreadCPUSum = 0, lowCPUUtilSum = 0, middleCPUUtilSum = 0, highCPUUtilSum = 0,
                        rmithreadCPUSum = 0, otherthreadCPUSum = 0, gcThreadCPUSum = 0;
                double totalThreadCpuUtilPercent = 0;
                double jvmThreadCpuPercentage = 0;
                long previousJVMProcessTime = 0;
                threads_runnable_info = new ArrayList();
                threads_waiting_info = new ArrayList();
                threads_blocked_info = new ArrayList();
                threads_timed_waiting_info = new ArrayList();
                threads_cpu_utils_high_info = new ArrayList();
                threads_cpu_utils_medium_info = new ArrayList();
                threads_cpu_utils_low_info = new ArrayList();
                deadlock_threads_info = new ArrayList();
                threads_blocking_info = new ArrayList();
                blockingThreadsId = new HashSet();
                Hashtable previousThreadsCpuTimes = new Hashtable();

                // Previous per-thread values are parsed only if a timing feature is on. The "$$"
                // part holds the previous process CPU time for getJvmCpuPercentage, and the rest
                // maps thread id to "cpu:blocked:waited[:user]".
                if (isCPUSupported || isContentionSupported) {
                    if (tempResult != null && tempResult.length() > 0) {
                        try {
                            if (tempResult.indexOf("#") > -1) {
                                tempResult = tempResult.substring(tempResult.indexOf("#") + 1);
                                if (tempResult != null && tempResult.length() > 0) {
                                    int indexDoller = tempResult.indexOf("$$");
                                    if (indexDoller > 0) {
                                        String tempPrevJVMProcessTime = tempResult.substring(indexDoller + 2);
                                        tempResult = tempResult.substring(0, indexDoller);
                                        try {
                                            if (tempPrevJVMProcessTime != null
                                                    && tempPrevJVMProcessTime.length() > 0) {
                                                previousJVMProcessTime = Long
                                                        .parseLong(tempPrevJVMProcessTime.trim());
                                            }
                                        } catch (Exception e1) {
                                            System.out.println(
                                                    "Exception occured while fetching previousJVMProcessTime due to the value - "
                                                            + tempPrevJVMProcessTime);
                                        }
                                    }
                                    StringTokenizer tk = new StringTokenizer(tempResult, "~");
                                    while (tk.hasMoreTokens()) {
                                        String s1 = tk.nextToken();
                                        String key = s1.substring(0, s1.indexOf("|"));
                                        String value = s1.substring(s1.indexOf("|") + 1);
                                        previousThreadsCpuTimes.put(key.trim(), value);
                                    }
                                }
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                }

                // For LPAR percentages each thread's share is taken of the summed CPU time of all
                // threads this interval. This first pass computes that sum, jvmCpuUsage, counting
                // only positive deltas.
                if (isLpar && isCPUSupported) {
                    long previousCpuTime1 = 0;
                    Long tmpID = null;
                    Iterator iter1 = allThreadInfo.keySet().iterator();
                    while (iter1.hasNext()) {
                        tmpID = (Long) iter1.next();
                        long threadID = tmpID.longValue();
                        long currentCpuTime = 0;
                        if (allThreadsCpuUserTime != null && allThreadsCpuUserTime.size() > 0) {
                            long[] cpuUserTime = (long[]) allThreadsCpuUserTime.get(tmpID);
                            if (cpuUserTime != null)
                                currentCpuTime = cpuUserTime[0];
                        } else
                            currentCpuTime = bean.getThreadCpuTime(threadID);
                        previousCpuTime1 = 0;
                        if (previousThreadsCpuTimes != null && previousThreadsCpuTimes.size() > 0) {
                            try {
                                if (previousThreadsCpuTimes.containsKey(String.valueOf(threadID).trim())) {
                                    tempResult = (String) previousThreadsCpuTimes.get(String.valueOf(threadID));
                                    StringTokenizer tk = new StringTokenizer(tempResult, ":");
                                    if (tk != null && tk.countTokens() >= 3) {
                                        if (isCPUSupported)
                                            previousCpuTime1 = Long.parseLong(tk.nextToken());
                                    }
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        if (currentCpuTime > previousCpuTime1)
                            jvmCpuUsage = (jvmCpuUsage + (currentCpuTime - previousCpuTime1));
                    }
                }

                // The processor count and the interval idleCpuTime are shared by every thread's
                // percentage in the loop below.
                processors = getLocalProcessors();
                Iterator iter = allThreadInfo.keySet().iterator();
                while (iter.hasNext()) {
                    Hashtable threadInfoExtractor = new Hashtable();
                    try {
                        Long tmpID = (Long) iter.next();
                        String threadId = tmpID + "";
                        long threadID = tmpID.longValue();
                        CompositeData ti = (CompositeData) allThreadInfo.get(tmpID);
                        if (ti == null)
                            continue;

                        Set CDTkeys = ti.getCompositeType().keySet();

                        for (Iterator i = CDTkeys.iterator(); i.hasNext();) {
                            String key = (String) i.next();
                            Object value = ti.get(key);
                            if (value != null)
                                threadInfoExtractor.put(key, value);
                        }

                        if (threadInfoExtractor != null && threadInfoExtractor.size() > 0) {
                            String threadName = null;
                            String threadState = null;
                            long blockedCount = 0;
                            long waitedCount = 0;

                            if (threadInfoExtractor.containsKey("threadName"))
                                threadName = (String) threadInfoExtractor.get("threadName");
                            if (threadInfoExtractor.containsKey("threadState"))
                                threadState = (String) threadInfoExtractor.get("threadState");
                            if (threadInfoExtractor.containsKey("blockedCount"))
                                blockedCount = (Long) threadInfoExtractor.get("blockedCount");
                            if (threadInfoExtractor.containsKey("waitedCount"))
                                waitedCount = (Long) threadInfoExtractor.get("waitedCount");
                            long previousCpuTime1 = 0;
                            long previousUserTime1 = 0;
                            long contentionBlockedTime = 0;
                            long contentionWaitedTime = 0;
                            long currentCpuTime = 0;
                            long currentUserTime = 0;
                            long blockedTime = 0;
                            long waitedTime = 0;

                            double threadCpuUtilPercent = 0;
                            double blockedCpuUtilization = 0;
                            double waitTimeUtilization = 0;
                            String waitedTimeStr = "Not available";
                            String blockedTimeStr = "Not available";
                            String threadTimeStr = "Not available";
                            String userTimeStr = "Not available";

                            // previous values are stored as cpuTime:blockedTime:waitedTime:userTime
                            if ((isCPUSupported || isContentionSupported) && previousThreadsCpuTimes != null
                                    && previousThreadsCpuTimes.size() > 0) {
                                try {
                                    if (previousThreadsCpuTimes.containsKey(threadId)) {
                                        tempResult = (String) previousThreadsCpuTimes.get(threadId);
                                        StringTokenizer tk = new StringTokenizer(tempResult, ":");
                                        if (tk != null) {
                                            int noOfTokens = tk.countTokens();
                                            // Entries with fewer than three fields are ignored.
                                            // The user-time field is an optional fourth token, so
                                            // state written without it still parses.
                                            if (noOfTokens >= 3) {
                                                if (isCPUSupported)
                                                    previousCpuTime1 = Long.parseLong(tk.nextToken());
                                                if (isContentionSupported) {
                                                    contentionBlockedTime = Long.parseLong(tk.nextToken());
                                                    contentionWaitedTime = Long.parseLong(tk.nextToken());
                                                }
                                                if (noOfTokens > 3 && isCPUSupported)
                                                    previousUserTime1 = Long.parseLong(tk.nextToken());
                                            }
                                        }
                                    }
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                            }

                            // Current times come from the bulk table when it has entries, else
                            // from per-thread calls; negative bulk values keep 0. With 4
                            // processors, 3,000,000,000 ns over a 60000 ms interval gives 3e9 /
                            // 60000 / 10000 = 5, divided by 4 = 1.25 percent.
                            if (isCPUSupported) {
                                if (allThreadsCpuUserTime != null && allThreadsCpuUserTime.size() > 0) {
                                    long[] data = (long[]) allThreadsCpuUserTime.get(tmpID);
                                    if (data != null) {
                                        if (data[0] > -1)
                                            currentCpuTime = data[0];
                                        if (data[1] > -1)
                                            currentUserTime = data[1];
                                    }
                                } else {
                                    currentCpuTime = bean.getThreadCpuTime(threadID);
                                    currentUserTime = bean.getThreadUserTime(threadID);
                                }

                                double[] cpuData = getThreadCpuPercent(currentCpuTime, previousCpuTime1, isLpar,
                                        jvmCpuUsage, idleCpuTime, processors, resultd);
                                threadCpuUtilPercent = cpuData[0];
                                // nanoseconds to seconds
                                threadTimeStr = formatValue((long) cpuData[1] / 1000000L / 1000.0);
                                userTimeStr = formatValue(
                                        (long) getThreadUserDiff(currentUserTime, previousUserTime1) / 1000000L / 1000.0);
                                // The first thread entry follows '#' and later ones follow '~',
                                // matching what the parse above expects.
                                if (isFirstThreadInfo)
                                    result.append("#").append(threadID).append("|").append(currentCpuTime);
                                else
                                    result.append("~").append(threadID).append("|").append(currentCpuTime);
                            } else {
                                if (isFirstThreadInfo)
                                    result.append("#").append(threadID).append("|").append("None");
                                else
                                    result.append("~").append(threadID).append("|").append("None");
                            }

                            // Blocked and waited times are cumulative milliseconds, so they get
                            // the same delta and reset rule as CPU time. Delta and interval are
                            // truncated to whole seconds before dividing: 2500 ms blocked in a
                            // 60000 ms interval gives 2 / 60 * 100 = 3.33 percent, capped at 100.
                            if (isContentionSupported) {
                                if (threadInfoExtractor.containsKey("blockedTime"))
                                    blockedTime = (Long) threadInfoExtractor.get("blockedTime");

                                long blockedTimeConsumed;
                                if (blockedTime < contentionBlockedTime)
                                    blockedTimeConsumed = blockedTime;
                                else
                                    blockedTimeConsumed = blockedTime - contentionBlockedTime;

                                blockedCpuUtilization = (double) (blockedTimeConsumed / 1000L)
                                        / (idleCpuTime / 1000L) * 100;

                                if (blockedCpuUtilization > 100)
                                    blockedCpuUtilization = 100;

                                blockedTimeStr = formatValue(blockedTimeConsumed / 1000.0);

                                result.append(":").append(blockedTime);

                                if (threadInfoExtractor.containsKey("waitedTime"))
                                    waitedTime = (Long) threadInfoExtractor.get("waitedTime");

                                long waitedTimeConsumed;
                                if (waitedTime < contentionWaitedTime)
                                    waitedTimeConsumed = waitedTime;
                                else
                                    waitedTimeConsumed = waitedTime - contentionWaitedTime;

                                waitTimeUtilization = (double) (waitedTimeConsumed / 1000L)
                                        / (idleCpuTime / 1000L) * 100;
                                if (waitTimeUtilization > 100)
                                    waitTimeUtilization = 100;

                                waitedTimeStr = formatValue(waitedTimeConsumed / 1000.0);

                                result.append(":").append(waitedTime);

                            } else {
                                result.append(":").append("None");
                                result.append(":").append("None");
                            }

                            if (isCPUSupported)
                                result.append(":").append(currentUserTime);
                            else
                                result.append(":").append("None");

                            isFirstThreadInfo = false;

                            String lockName = null;
                            String lockOwnerName = null;
                            String lockOwnerId = null;
                            String stackResult = "";
                            // Frames are joined as "frame;  " strings. CompositeData.values()
                            // returns items in ascending item-name order, so the positional reads
                            // depend on the frame layout. For Java 9 and later the order is
                            // classLoaderName, className, fileName, lineNumber, methodName,
                            // moduleName, moduleVersion, nativeMethod. Before that it is
                            // className, fileName, lineNumber, methodName, nativeMethod.
                            if (threadInfoExtractor.containsKey("stackTrace")) {
                                StringBuffer stackResult1 = new StringBuffer();
                                try {
                                    CompositeData[] cda = (CompositeData[]) threadInfoExtractor.get("stackTrace");

                                    if (isOracleHotSpotVersion9) {
                                        for (int j = 0; j < cda.length; j++) {
                                            cda[j].getCompositeType();
                                            Collection values = cda[j].values();
                                            if (values != null) {
                                                // values are ordered by item name
                                                ArrayList datas = new ArrayList(values);
                                                String classLoaderName = (String) datas.get(0);
                                                String className = (String) datas.get(1);
                                                String fileName = (String) datas.get(2);
                                                int lineNumber = (Integer) datas.get(3);
                                                String methodName = (String) datas.get(4);
                                                String moduleName = (String) datas.get(5);
                                                String moduleVersion = (String) datas.get(6);
                                                boolean isNativeMethod = (Boolean) datas.get(7);
                                                StringBuffer sb = new StringBuffer();
                                                boolean isClassLoaderAvailable = false;
                                                // The prefix follows StackTraceElement.toString:
                                                // "loader/module@version/" where present. Examples
                                                // are "app//com.x.Foo.run(Foo.java:42)" and
                                                // "java.base@11/java.lang.Thread.sleep(Native
                                                // Method)". A frame with no file name prints
                                                // "(Unknown Source)".
                                                if (classLoaderName != null) {
                                                    sb.append(classLoaderName).append("/");
                                                    isClassLoaderAvailable = true;
                                                }
                                                if ((moduleName != null) && (moduleName.length() > 0)) {
                                                    sb.append(moduleName);

                                                    if (moduleVersion != null) {
                                                        sb.append("@").append(moduleVersion);
                                                    }
                                                    sb.append("/");
                                                } else {
                                                    if (isClassLoaderAvailable) {
                                                        sb.append("/");
                                                    }
                                                }
                                                sb.append(className).append(".").append(methodName);
                                                boolean isStackMsg = isNativeMethod;
                                                int lineNo = lineNumber;

                                                if ((lineNo < 0) && (isStackMsg)) {
                                                    sb.append("(Native Method)");
                                                } else {
                                                    if (fileName == null) {
                                                        lineNo = -2;
                                                    }
                                                    if (lineNo < 0) {
                                                        sb.append("(Unknown Source)");
                                                    } else {
                                                        sb.append("(").append(fileName).append(":").append(lineNumber)
                                                                .append(")");
                                                    }
                                                }

                                                stackResult1.append(sb).append(";").append("  ");
                                            }

                                        }

                                    } else {
                                        for (int j = 0; j < cda.length; j++) {
                                            cda[j].getCompositeType();
                                            Collection values = cda[j].values();
                                            if (values != null) {
                                                ArrayList datas = new ArrayList(values);
                                                StringBuffer sb = new StringBuffer();
                                                sb.append((String) datas.get(0));
                                                sb.append("." + (String) datas.get(3));
                                                int lineNo = ((Integer) datas.get(2)).intValue();
                                                boolean isStackMsg = ((Boolean) datas.get(4)).booleanValue();
                                                if ((lineNo < 0) && (isStackMsg))
                                                    sb.append("(Native Method)");
                                                else if (lineNo < 0)
                                                    sb.append("(Unknown Source)");
                                                else {
                                                    sb.append("(").append((String) datas.get(1)).append(":")
                                                            .append(lineNo).append(")");
                                                }
                                                stackResult1.append(sb).append(";").append("  ");
                                            }
                                        }
                                    }

                                } catch (ClassCastException e) {
                                    // A cast failure means the stack layout assumed from the
                                    // version flags did not match. The finally block then calls
                                    // makeFalse, so detection runs again next time.
                                    isClassCastException = true;
                                    e.printStackTrace();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                stackResult = stackResult1.toString();
                            }

                            if (threadInfoExtractor.containsKey("lockName"))
                                lockName = (String) threadInfoExtractor.get("lockName");
                            if (threadInfoExtractor.containsKey("lockOwnerName"))
                                lockOwnerName = (String) threadInfoExtractor.get("lockOwnerName");
                            if (threadInfoExtractor.containsKey("lockOwnerId"))
                                lockOwnerId = ((Long) threadInfoExtractor.get("lockOwnerId")).toString();

                            boolean stackTraceNotFound = false;

                            // A stack of three characters or fewer counts as missing. It prints as
                            // "-", and the thread's CPU goes to the no-stack sum instead of a web
                            // or RMI category.
                            if (stackResult.trim().length() <= 3) {
                                stackResult = "-";
                                stackTraceNotFound = true;
                            }

                            // The state line reads, e.g., "BLOCKED on java.lang.Object@1a2b owned
                            // by: worker-1(42)". The owner id also marks that thread as blocking
                            // others.
                            StringBuffer info = new StringBuffer(threadState.toString());
                            if (lockName != null && lockName.length() > 0) {
                                info.append(" on ").append(lockName.toString());
                            }
                            if (lockOwnerName != null && lockOwnerName.length() > 0) {
                                info.append(" owned by: ").append(lockOwnerName.toString());
                                if (lockOwnerId != null && lockOwnerId.length() > 0) {
                                    info.append("(").append(lockOwnerId.toString()).append(")");
                                    blockingThreadsId.add(lockOwnerId);
                                }
                            }
                            // Names over 512 characters are cut to 507 plus "...", 510 characters
                            // in all.
                            if (threadName.length() > 512) {
                                threadName = threadName.substring(0, 507) + "...";
                            }
                            StringBuffer sb = new StringBuffer();

                            // A formatted percent that does not parse as a number is logged and
                            // reported as "0.0", so the detail line stays numeric.
                            String tmpCpuUtil = formatValue(threadCpuUtilPercent);
                            try {
                                if (tmpCpuUtil != null && !tmpCpuUtil.equals("Not Available"))
                                    Double.parseDouble(tmpCpuUtil);
                            } catch (NumberFormatException ex) {
                                AgentLogger.testLogger.warn(
                                        "{} cpupercent is not a number - {} , after convert {} for {} - {} ",
                                        loggerDispStr, threadCpuUtilPercent, tmpCpuUtil, threadName, threadID,
                                        ex);
                                tmpCpuUtil = "0.0";
                            }

                            long waitedCountValue = 0;
                            try {
                                waitedCountValue = Long.parseLong(waitedCount + "");
                            } catch (NumberFormatException ex) {
                                AgentLogger.testLogger.warn(
                                        "{} waitedCount is not a number - {} , after convert {} for {} - {} ",
                                        loggerDispStr, waitedCount, waitedCountValue, threadName, threadID, ex);
                                waitedCountValue = 0;
                            }

                            // Detail line fields, '~'-separated: name, id, state line, CPU
                            // seconds, CPU percent, blocked count, blocked seconds, blocked
                            // percent, waited count, waited seconds, wait percent, stack. User
                            // seconds follow when showThreadUserTime is on. "Not available" fills
                            // times the JVM could not supply.
                            sb.append(threadName).append("~").append(threadID).append("~").append(info).append("~")
                                    .append(threadTimeStr).append("~").append(tmpCpuUtil).append("~")
                                    .append(blockedCount).append("~").append(blockedTimeStr).append("~")
                                    .append(formatValue(blockedCpuUtilization)).append("~").append(waitedCountValue)
                                    .append("~").append(waitedTimeStr).append("~")
                                    .append(formatValue(waitTimeUtilization)).append("~").append(stackResult);

                            if (showThreadUserTime) {
                                sb.append("~").append(userTimeStr);
                            }

                            String stackInfo = sb.toString();

                            sb = null;
                            // Collect each individual thread information
                            allThreadsDetails.put(String.valueOf(threadID), stackInfo);

                            // Only RUNNABLE, BLOCKED, WAITING and TIMED_WAITING are counted. NEW
                            // and TERMINATED threads go in no list, so the total reported later
                            // can be below the live count.
                            if (threadState.toString().compareToIgnoreCase("RUNNABLE") == 0) {
                                totalRunningThreads++;
                                threads_runnable_info.add(stackInfo);
                            } else if (threadState.toString().compareToIgnoreCase("BLOCKED") == 0) {
                                totalBlockedThreads++;
                                threads_blocked_info.add(stackInfo);
                            } else if (threadState.toString().compareToIgnoreCase("WAITING") == 0) {
                                totalWaitingThreads++;
                                threads_waiting_info.add(stackInfo);
                            } else if (threadState.toString().compareToIgnoreCase("TIMED_WAITING") == 0) {
                                totalTimedWaitingThreads++;
                                threads_timed_waiting_info.add(stackInfo);
                            }

                            if (deadlockedThreads != null && deadlockedThreads.length > 0) {

                                int b = Arrays.binarySearch(deadlockedThreads, threadID);
                                if (b >= 0) {
                                    deadlock_threads_info.add(stackInfo);
                                }
                            }

                            // Only threads using CPU this interval feed the category sums.
                            // Category 0 threads with a stack add to no sum here; the
                            // other-threads figure is derived after the loop.
                            if (threadCpuUtilPercent > 0) {
                                if (!stackTraceNotFound) {
                                    int category = getThreadCategory(threadName);
                                    if (category == 1) {
                                        webthreadCPUSum += threadCpuUtilPercent;
                                    } else if (category == 2) {
                                        rmithreadCPUSum += threadCpuUtilPercent;
                                    }
                                } else {
                                    otherthreadCPUSum += threadCpuUtilPercent;
                                }
                                totalThreadCpuUtilPercent += threadCpuUtilPercent;
                            }

                            // Bands are half-open. With the defaults 5, 30 and 50, 12 percent is
                            // low, 30 is medium, and 50 or more is high; under 5 counts in no
                            // band.
                            if (threadCpuUtilPercent >= threads_Cpu_Util_Low
                                    && threadCpuUtilPercent < threads_Cpu_Util_Medium) {
                                threads_cpu_utils_low_info.add(stackInfo);
                                noOfLowCPUThreads++;
                                lowCPUUtilSum = lowCPUUtilSum + threadCpuUtilPercent;
                            } else if (threadCpuUtilPercent >= threads_Cpu_Util_Medium
                                    && threadCpuUtilPercent < threads_Cpu_Util_High) {
                                threads_cpu_utils_medium_info.add(stackInfo);
                                noOfMiddleCPUThreads++;
                                middleCPUUtilSum = middleCPUUtilSum + threadCpuUtilPercent;
                            } else if (threadCpuUtilPercent >= threads_Cpu_Util_High) {
                                threads_cpu_utils_high_info.add(stackInfo);
                                noOfHighCPUThreads++;
                                highCPUUtilSum = highCPUUtilSum + threadCpuUtilPercent;
                            }
                            threadInfoExtractor = null;
                        }

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // while loop

                if (totalThreadCpuUtilPercent >= 0) {
                    // Other equals total minus web, RMI and the no-stack sum, floored at 0. A
                    // total of 40 with web 10, RMI 5 and no-stack 3 gives 22.
                    double otherTemp = totalThreadCpuUtilPercent
                            - (webthreadCPUSum + rmithreadCPUSum + otherthreadCPUSum);
                    if (otherTemp >= 0)
                        otherthreadCPUSum = otherTemp;
                    else
                        otherthreadCPUSum = 0;
                }

                // getJvmCpuPercentage appends "$$<processCpuNs>" to the state being built and
                // returns the whole JVM's CPU percent. The part that no thread category explains
                // is reported as GC: JVM 45 with web 10, RMI 5 and other 22 gives 8, floored at 0.
                jvmThreadCpuPercentage = getJvmCpuPercentage(resultd, previousJVMProcessTime, isLpar, 0L,
                        idleCpuTime, processors, result);

                if (jvmThreadCpuPercentage >= 0) {
                    double gcTemp = jvmThreadCpuPercentage
                            - (webthreadCPUSum + rmithreadCPUSum + otherthreadCPUSum);
                    if (gcTemp >= 0)
                        gcThreadCPUSum = gcTemp;
                    else
                        gcThreadCPUSum = 0;
                } else
                    gcThreadCPUSum = 0;

                // Each blocking owner's detail line is looked up by id among the threads read this
                // run.
                if (blockingThreadsId.size() > 0) {
                    blockingThreadCount = blockingThreadsId.size();
                    for (Iterator iterator = blockingThreadsId.iterator(); iterator.hasNext();) {
                        String tmpID = (String) iterator.next();
                        String stackInfo = (String) allThreadsDetails.get(tmpID);
                        threads_blocking_info.add(stackInfo);
                    }
                }

                // With full details, the total is the sum of the four counted states. Under a dump
                // limit it stays the live count from getThreadCount, and the per-state and band
                // measures become -5.
                if (dump_thread_limit == -1) {
                    threadCount = totalRunningThreads + totalBlockedThreads + totalWaitingThreads
                            + totalTimedWaitingThreads;
                } else {
                    totalRunningThreads = -5;
                    totalBlockedThreads = -5;
                    totalWaitingThreads = -5;
                    totalTimedWaitingThreads = -5;
                    noOfLowCPUThreads = -5;
                    noOfMiddleCPUThreads = -5;
                    noOfHighCPUThreads = -5;
                    threads_runnable_info = null;
                    threads_blocked_info = null;
                    threads_waiting_info = null;
                    threads_timed_waiting_info = null;
                    threads_cpu_utils_low_info = null;
                    threads_cpu_utils_medium_info = null;
                    threads_cpu_utils_high_info = null;
                    threads_blocking_info = null;
                }
                threads_delta.put("TotalNumberOfThreads", new Double(threadCount));
                threads_delta.put("NumberOfThreadsRunning", new Double(totalRunningThreads));
                threads_delta.put("NumberOfThreadsBlocked", new Double(totalBlockedThreads));
                threads_delta.put("NumberOfThreadsWaiting", new Double(totalWaitingThreads));
                threads_delta.put("NumberOfThreadsTimedWaiting", new Double(totalTimedWaitingThreads));
                threads_delta.put("NumberOfLowCpuUtil", new Double(noOfLowCPUThreads));
                threads_delta.put("NumberOfMiddleCpuUtil", new Double(noOfMiddleCPUThreads));
                threads_delta.put("NumberOfHighCpuUtil", new Double(noOfHighCPUThreads));
                threads_delta.put("NumberOfPeakThreadCount", new Double(peakThreads));
                threads_delta.put("TotalStartedThreadCount", new Double(intermediateTime));
                threads_delta.put("TotalDaemonThreadCount", new Double(daemonThreads));
                threads_delta.put("DeadLockThreadCount", new Double(deadlockedThreadCount));
                threads_delta.put("BlockingThreads", new Double(blockingThreadCount));

                // The band and category sums are already percentages of total CPU capacity, so
                // getPercentage only caps those above 100 at 99.9.
                double lowCpuPercentage = lowCPUUtilSum;
                double mediumCpuPercentage = middleCPUUtilSum;
                double highCpuPercentage = highCPUUtilSum;
                double webCpuPercentage = webthreadCPUSum;
                double rmiCpuPercentage = rmithreadCPUSum;
                double otherCpuPercentage = otherthreadCPUSum;
                double gcCpuPercentage = gcThreadCPUSum;

                double tempPercentage_dash = getPercentage(lowCpuPercentage, "LowCpuThreadPercentage");
                threads_delta.put("LowCpuThreadPercentage", new Double(tempPercentage_dash));
                tempPercentage_dash = getPercentage(mediumCpuPercentage, "MediumCpuThreadPercentage");
                threads_delta.put("MediumCpuThreadPercentage", new Double(tempPercentage_dash));
                tempPercentage_dash = getPercentage(highCpuPercentage, "HighCpuThreadPercentage");
                threads_delta.put("HighCpuThreadPercentage", new Double(tempPercentage_dash));
                tempPercentage_dash = getPercentage(webCpuPercentage, "webThreadCpuPercentage");
                threads_delta.put("WebThreadCpuPercentage", new Double(tempPercentage_dash));
                tempPercentage_dash = getPercentage(rmiCpuPercentage, "rmiThreadCpuPercentage");
                threads_delta.put("RMIThreadCpuPercentage", new Double(tempPercentage_dash));
                tempPercentage_dash = getPercentage(otherCpuPercentage, "otherThreadCpuPercentage");
                threads_delta.put("OtherThreadCpuPercentage", new Double(tempPercentage_dash));
                tempPercentage_dash = getPercentage(gcCpuPercentage, "gcThreadCpuPercentage");
                threads_delta.put("GCThreadCpuPercentage", new Double(tempPercentage_dash));
                setCurrentValue(result.toString());

            }
        }

        catch (Exception e) {
            e.printStackTrace();
            return new Hashtable();
        } finally {
            // This runs on every exit path, so a ClassCastException in any thread's stack
            // formatting resets the version flags.
            if (isClassCastException)
                makeFalse();
        }

        return threads_delta;

    }

    /**
     * Caps values above 100 at 99.9 and logs a line naming the measure str. Other values,
     * including negatives, pass through unchanged.
     */
    protected double getPercentage(double cpuPercentage, String str) {
        if (cpuPercentage > 100d) {
            System.out.println(
                    entity.toUpperCase() + " :  " + str + " Percentage crosses 100 % for " + reportingName);
            cpuPercentage = 99.9;
        }
        return cpuPercentage;
    }

    /**
     * Returns Reboot (1.0 after a restart), Uptime in seconds since the last run, and TotalUptime
     * as secondsToMinutes() of the whole uptime. With uptimeSource "jmx" the uptime comes from the
     * connection, otherwise from uptime_. The state is stored as "uptimeMs#wallClockMs".
     */
    protected Hashtable pullUptimeStatistics(String uptimeSource, long uptime_) {
        Hashtable uptime_delta = new Hashtable();
        double reboot = 0;
        double upTime = 0;
        double totalUpTimeSecs = 0;
        long tempJvmTime = 0;
        double remUptime = 0;
        // Without a connection in jmx mode, the stored state is reset to "0.0#now". The next
        // successful run then treats any uptime as continuous, not as a restart.
        if (uptimeSource != null && uptimeSource.equalsIgnoreCase("jmx") && beanServerConn == null) {
            String s5 = "#";
            String str = "0.0" + s5 + System.currentTimeMillis();

            setCurrentValue(str);
            uptime_delta.put("Reboot", new Double(-5));
            uptime_delta.put("Uptime", new Double(-5));
            uptime_delta.put("TotalUptime", new Double(-5));
            return uptime_delta;
        }

        try {

            if (uptimeSource != null && uptimeSource.equalsIgnoreCase("jmx")) {
                tempJvmTime = getJVMRunTime();
            } else
                tempJvmTime = uptime_;
            long recentUptime = 0l;
            long temp1 = 0l;

            String inputLine = getPreviousValue();
            if (inputLine != null && inputLine.length() > 0 && inputLine.indexOf("#") > -1) {
                StringTokenizer st = new StringTokenizer(inputLine, "#");
                // Only a two-part "uptimeMs#wallClockMs" value is used; anything else leaves the
                // previous uptime at 0.
                if (st.countTokens() == 2) {
                    try {
                        remUptime = Double.parseDouble(st.nextToken());
                        recentUptime = Long.parseLong(st.nextToken());
                    } catch (Exception e) {

                    }
                }
            }

            // A negative uptime is unknown: all three measures are -5, and the state is reset as
            // above.
            if (tempJvmTime < 0) {
                reboot = -5;
                upTime = -5;
                totalUpTimeSecs = -5;
                String s5 = "#";
                String str = "0.0" + s5 + System.currentTimeMillis();
                setCurrentValue(str);

            } else if (tempJvmTime < remUptime) {

                // A current uptime below the stored one means a restart, so Uptime and TotalUptime
                // both become the time since the new start.
                upTime = tempJvmTime / 1000.0; // seconds
                reboot = 1.0d;
                totalUpTimeSecs = upTime;
                // compare the last JVM run time with the current one to compute the JVM downtime
                SimpleDateFormat dF1 = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
                long jvmstartTime = 0;
                long jvmendTime = 0;
                String startTmStr = "";
                String endTmStr = "";
                long currentTime = System.currentTimeMillis();
                // The down window runs from the previous run's wall clock to the new start time.
                // With report manager time, both ends are shifted onto dateInfo's UTC clock: start
                // is UTC now minus (local now minus stored wall clock), and end is UTC now minus
                // uptime. Last run 300000 ms ago with uptime 120000 ms gives 180000 ms down, 3
                // minutes.
                if (isReportMgrTime) {
                    long delta = currentTime - recentUptime;
                    temp1 = dateInfo.egetUTCDate();// report manager time
                    jvmstartTime = temp1 - delta;
                    startTmStr = dateInfo.egetDate(jvmstartTime);
                    temp1 = dateInfo.egetUTCDate();
                    jvmendTime = temp1 - tempJvmTime;
                    endTmStr = dateInfo.egetDate(jvmendTime);

                } else { // local time
                    jvmstartTime = recentUptime;
                    startTmStr = dF1.format(new Date(jvmstartTime));

                    // local current time - jvm runtime
                    temp1 = currentTime - tempJvmTime;
                    jvmendTime = temp1;
                    endTmStr = dF1.format(new Date(jvmendTime));
                }

                long tempTotalDownTime = jvmendTime - jvmstartTime;

                // Only a positive window updates jvmUptimeDDLine, and checkMaintenance decides
                // whether it is marked as scheduled.
                if (tempTotalDownTime > 0) {
                    double downTimeMins = tempTotalDownTime / 1000.0 / 60.0; // minutes
                    String isScheduledDown = "No"; // By default Unscheduled
                    boolean flag = checkMaintenance();
                    if (flag)
                        isScheduledDown = "Yes";
                    String s5 = "#";

                    jvmUptimeDDLine = startTmStr + s5 + endTmStr + s5 + round(downTimeMins, 4) + s5 + isScheduledDown;

                }
                String s5 = "#";
                String str = tempJvmTime + s5 + System.currentTimeMillis();

                setCurrentValue(str);
            } else { // (tempJvmTime >= remUptime)

                // No restart: Uptime is the seconds since the last run, so 3600000 ms now against
                // 3300000 stored gives 300. TotalUptime is the whole uptime in seconds.
                upTime = (tempJvmTime - remUptime) / 1000.0;
                reboot = 0.0d;
                totalUpTimeSecs = tempJvmTime / 1000.0; // seconds

                String s5 = "#";
                String str = tempJvmTime + s5 + System.currentTimeMillis();
                setCurrentValue(str);

            }

            // TotalUptime goes through secondsToMinutes, so 90 s of uptime reports 1.3.
            double minUptime = secondsToMinutes(totalUpTimeSecs);

            uptime_delta.put("Reboot", new Double(reboot));
            uptime_delta.put("Uptime", new Double(upTime));
            uptime_delta.put("TotalUptime", new Double(minUptime));
            return uptime_delta;
        } catch (Exception e) {
            e.printStackTrace();
        }
        uptime_delta = new Hashtable();
        uptime_delta.put("Reboot", new Double(-5));
        uptime_delta.put("Uptime", new Double(-5));
        uptime_delta.put("TotalUptime", new Double(-5));
        return uptime_delta;

    }

    /**
     * Returns descriptive JVM properties as strings: VM name, version and vendor, JIT name, and
     * input arguments joined by spaces. It also returns the class, library and boot class paths,
     * max heap in bytes, java.version and sun.arch.data.model. Without a connection every key maps
     * to -5.
     */
    protected Hashtable pullJvmInfoStatistics() {
        Hashtable jvminfo_delta = new Hashtable();
        if (beanServerConn == null) {
            jvminfo_delta.put("Virtual_machine", new Double(-5));
            jvminfo_delta.put("Version", new Double(-5));
            jvminfo_delta.put("Vendor", new Double(-5));
            jvminfo_delta.put("JIT_compiler", new Double(-5));
            jvminfo_delta.put("VM_arguments", new Double(-5));
            jvminfo_delta.put("Classpath", new Double(-5));
            jvminfo_delta.put("Librarypath", new Double(-5));
            jvminfo_delta.put("Boot_classpath", new Double(-5));
            jvminfo_delta.put("Max_heap_size", new Double(-5));
            jvminfo_delta.put("Java_version", new Double(-5));
            jvminfo_delta.put("Java_architecture", new Double(-5));
            return jvminfo_delta;
        }

        MemoryMXBean platformMemoryMXBean;
        RuntimeMXBean platformRuntimeMXBean;
        CompilationMXBean platformCompilationMXBean;
        String jvmName = new String();
        String jvmVersion = new String();
        String jvmVendor = new String();
        String jitCompilerName = new String();
        String jvmArguments = new String();
        String strResult = null;
        String classpath = new String();
        String librarypath = new String();
        String bootClasspath = new String();
        String maxHeapSize = new String();
        String javaVersion = new String();
        String javaArchitecture = new String();

        try {
            platformMemoryMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, "java.lang:type=Memory",
                    MemoryMXBean.class);
            platformRuntimeMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn, "java.lang:type=Runtime",
                    RuntimeMXBean.class);
            platformCompilationMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Compilation", CompilationMXBean.class);
            String tempKey = "";
            String tempInputName = getPreviousValue();
            long previousStartTime = 0;
            try {
                if (tempInputName != null && tempInputName.length() > 0 && tempInputName.indexOf("#") > -1) {
                    tempKey = tempInputName.substring(tempInputName.indexOf("#") + 1);
                    previousStartTime = Long.parseLong(tempInputName.substring(0, tempInputName.indexOf("#")));
                }
            } catch (Exception e) {
            }
            long currentStartTime = platformRuntimeMXBean.getStartTime();

            // The max heap is re-read only when the JVM start time differs from the stored one,
            // that is on the first run or after a restart. Otherwise the stored
            // "startTime#maxHeap" value supplies it.
            if ((previousStartTime != 0) && (previousStartTime == currentStartTime)) {
                tempKey = tempKey;
            } else {
                MemoryUsage mu = null;
                mu = platformMemoryMXBean.getHeapMemoryUsage();
                tempKey = String.valueOf(mu.getMax());
                String s5 = "#";
                String str = currentStartTime + s5 + tempKey;

                setCurrentValue(str);
            }

            jvmName = platformRuntimeMXBean.getVmName();
            jvmVersion = platformRuntimeMXBean.getVmVersion();
            jvmVendor = platformRuntimeMXBean.getVmVendor();
            jitCompilerName = platformCompilationMXBean.getName();
            ArrayList l = null;
            try {
                // A security failure while reading the input arguments reports "Unavailable"
                // instead.
                l = (ArrayList) platformRuntimeMXBean.getInputArguments();
            } catch (SecurityException se) {
                System.err.println(entity.toUpperCase()
                        + " :[RuntimeMXBean.getInputArguments] security manager exists and the caller does not have ManagementPermission(\"monitor\") "
                        + reportingName);
                l = new ArrayList();
                l.add("Unavailable");
            }

            classpath = platformRuntimeMXBean.getClassPath();
            librarypath = platformRuntimeMXBean.getLibraryPath();

            // Targets that do not support a boot class path, which Java 9 and later do not, report
            // "Unavailable".
            if (platformRuntimeMXBean.isBootClassPathSupported()) {
                try {
                    bootClasspath = platformRuntimeMXBean.getBootClassPath();
                } catch (SecurityException se) {
                    System.err.println(entity.toUpperCase()
                            + " :[RuntimeMXBean.getBootClassPath] security manager exists and the caller does not have ManagementPermission(\"monitor\") "
                            + reportingName);
                    bootClasspath = "Unavailable";
                }
            } else {
                bootClasspath = "Unavailable";
            }
            Map systemProperties = platformRuntimeMXBean.getSystemProperties();
            Iterator iterator = systemProperties.keySet().iterator();
            boolean versionfound = false;
            boolean architecturefound = false;
            // The loop stops once both properties are found; a property missing from the target
            // stays an empty string.
            while (iterator.hasNext()) {
                String propertykey = (String) iterator.next();
                String propertyvalue = (String) systemProperties.get(propertykey);

                if (propertykey.equals("java.version")) {
                    versionfound = true;
                    javaVersion = propertyvalue;
                } else if (propertykey.equals("sun.arch.data.model")) {
                    architecturefound = true;
                    javaArchitecture = propertyvalue;
                }

                if (versionfound && architecturefound)
                    break;

            }

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < l.size(); i++) {
                sb.append((String) l.get(i));
                if (i != l.size() - 1) {
                    sb.append(" ");
                }
            }
            strResult = sb.toString();

            jvminfo_delta.put("Virtual_machine", jvmName);
            jvminfo_delta.put("Version", jvmVersion);
            jvminfo_delta.put("Vendor", jvmVendor);
            jvminfo_delta.put("JIT_compiler", jitCompilerName);
            jvminfo_delta.put("VM_arguments", strResult);
            jvminfo_delta.put("Classpath", classpath);
            jvminfo_delta.put("Librarypath", librarypath);
            jvminfo_delta.put("Boot_classpath", bootClasspath);
            jvminfo_delta.put("Max_heap_size", tempKey);
            jvminfo_delta.put("Java_version", javaVersion);
            jvminfo_delta.put("Java_architecture", javaArchitecture);

            return jvminfo_delta;
        } catch (Exception e) {

            e.printStackTrace();

        }
        return jvminfo_delta;
    }

    /**
     * Builds "sudo -u <user> <jmap> -histo <pid>" with /usr/bin/sudo, or else /usr/local/bin/sudo.
     * This happens when useSudo is yes or true and a target user other than "none" is set.
     * Otherwise it returns an empty string, which getJmapResult takes as the cue to run jmap
     * directly.
     */
    private String getSudoCommandForJmap(String jmapPath, String pid) {
        String sudo_jmap_path = "";
        if (useSudo != null && (useSudo.equalsIgnoreCase("yes") || useSudo.equalsIgnoreCase("true"))
                && (targetProcessUserName != null && !targetProcessUserName.equalsIgnoreCase("none"))) {
            if (new File("/usr/bin/sudo").exists()) {
                sudo_jmap_path = "/usr/bin/sudo -u " + targetProcessUserName + " " + jmapPath + " -histo " + pid;
            } else if (new File("/usr/local/bin/sudo").exists()) {
                sudo_jmap_path = "/usr/local/bin/sudo -u " + targetProcessUserName + " " + jmapPath + " -histo " + pid;
            } else {
                System.err.println(" sudo not found in /usr/bin (or) /usr/local/bin ");
            }
        }
        return sudo_jmap_path;
    }

    /**
     * Runs jmap -histo for pid on the agent host and returns the rows parsed by processJmapResult.
     * IBM targets and any failure give an empty list. jmappath "none" means jmap is found on the
     * PATH; otherwise <jmappath>/bin/jmap is used, quoted on Windows. Error output is printed, but
     * parsing still proceeds.
     */
    protected ArrayList getJmapResult(String pid) {
        ArrayList heapinfo = new ArrayList();
        try {
            ObjectName name = null;
            EgUtilities utils = EgUtilities.createInstance();
            ArrayList linesOutput = new ArrayList();
            String jmap_exec = "";
            boolean isIBMJvmRunning = false;
            name = new ObjectName("java.lang:type=OperatingSystem");
            if (beanServerConn != null) {
                isIBMJvmRunning = beanServerConn.isInstanceOf(name, "com.ibm.lang.management.OperatingSystemMXBean");
            }
            if (isIBMJvmRunning) {
                return heapinfo;
            }
            if (jmappath.equals("none")) {
                if (targetJVMOsName.startsWith("win")) {
                    jmap_exec = "jmap -histo " + pid;
                } else {
                    jmap_exec = getSudoCommandForJmap("jmap", pid);
                    if (jmap_exec != null && jmap_exec.length() == 0) {
                        jmap_exec = "jmap -histo " + pid;
                    }
                }
            } else {
                if (targetJVMOsName.startsWith("win")) {
                    jmap_exec = "\"" + jmappath + "/bin/jmap\" -histo " + pid;
                } else {
                    jmap_exec = getSudoCommandForJmap(jmappath + "/bin/jmap", pid);
                    if (jmap_exec != null && jmap_exec.length() == 0) {
                        jmap_exec = jmappath + "/bin/jmap -histo " + pid;
                    }
                }
            }
            try {
                linesOutput = utils.getExecOutputLines(jmap_exec);
                ArrayList l1 = (ArrayList) linesOutput.get(1);
                if (l1 != null && l1.size() > 0) {
                    System.err.println(
                            "[" + entity + "] Cannot able to execute command " + jmap_exec + " for the Host : "
                                    + reportingName);
                    String errorLines = l1 + "\n";
                    System.err.print(errorLines);
                }

            } catch (Exception e) {
                return heapinfo;
            }
            return processJmapResult(linesOutput);
        } catch (Exception e) {
            return heapinfo;
        }
    }

    /**
     * Parses jmap -histo output into "class^instances^%instances^MB^%bytes" rows. Totals come from
     * the last line, and data lines run from the fourth line to the one before the totals and must
     * have four tokens. Exclude prefixes drop classes first, then include prefixes (or all, or
     * '*') decide. Rows stop at the count set in DD_ROWS under the entity name.
     */
    public ArrayList processJmapResult(ArrayList linesOutput) {
        ArrayList al = new ArrayList();
        try {
            ArrayList included = new ArrayList();
            ArrayList excluded = new ArrayList();
            boolean includeAll = false;
            if (include != null && include.trim().length() > 0) {
                if (include.equalsIgnoreCase("all") || include.equals("*")) {
                    includeAll = true;
                } else {
                    StringTokenizer st = new StringTokenizer(include, ",");
                    while (st.hasMoreTokens()) {
                        String temp = st.nextToken().trim();
                        if (temp != null && temp.length() > 0) {
                            if (temp.equalsIgnoreCase("all") || temp.equals("*")) {
                                includeAll = true;
                                break;
                            }
                            // A trailing '*' is stripped, so "com.example.*" becomes the prefix
                            // "com.example.". Matching uses startsWith, so a pattern without '*'
                            // acts as a prefix too.
                            if (temp.length() > 1 && temp.endsWith("*"))
                                temp = temp.substring(0, temp.lastIndexOf("*"));
                            included.add(temp);
                        }
                    }
                }
            }
            // Exclude "NONE", in any case, means no exclusions; exclusions win over inclusions.
            if (exclude != null && exclude.trim().length() > 0 && !(exclude.trim().equalsIgnoreCase("NONE"))) {
                StringTokenizer st = new StringTokenizer(exclude, ",");
                while (st.hasMoreTokens()) {
                    String temp = st.nextToken().trim();
                    if (temp != null && temp.length() > 0) {
                        if (temp.length() > 1 && temp.endsWith("*"))
                            temp = temp.substring(0, temp.lastIndexOf("*"));
                        excluded.add(temp);
                    }
                }
            }

            if (linesOutput != null && linesOutput.size() > 0) {
                ArrayList firstElement = (ArrayList) linesOutput.get(0);
                String line = null;
                String line1 = null;
                String bytes, bytesstr, instancesStr, className = "", percentByte = "", percentInstance = "";
                long totalInstances = 0, totalBytes = 0;
                if (firstElement != null && firstElement.size() > 0) {
                    // the last line holds the totals: "Total <instances> <bytes>"
                    line = (String) firstElement.get(firstElement.size() - 1);
                    StringTokenizer st = new StringTokenizer(line);
                    if (st.countTokens() == 3) {
                        st.nextToken();
                        totalInstances = Long.parseLong(st.nextToken());
                        totalBytes = Long.parseLong(st.nextToken());
                    }
                    String thrasholdLine = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
                    IniFile thrasholdFile = new IniFile(thrasholdLine);
                    String valuess = thrasholdFile.getValue("DD_ROWS", entity);
                    // The row limit must be present as an integer. Otherwise parseInt throws and
                    // the catch returns the rows gathered so far, which is none at this point.
                    int maxClsCount = Integer.parseInt(valuess);
                    DecimalFormat decimalFormat = new DecimalFormat("#.####");
                    DecimalFormatSymbols dfs = decimalFormat.getDecimalFormatSymbols();
                    dfs.setDecimalSeparator('.');
                    decimalFormat.setDecimalFormatSymbols(dfs);
                    int count = 0;
                    // Example with totals of 1000 instances and 8388608 bytes: "1: 500 2097152
                    // java.lang.String" gives instance and byte percentages of 50 and 25, plus the
                    // size converted to MB. Class names in angle brackets are skipped.
                    for (int i = 3; i < firstElement.size() - 1; i++) {
                        line = (String) firstElement.get(i);
                        StringTokenizer st1 = new StringTokenizer(line);
                        StringBuffer sb = new StringBuffer();
                        if (st1.countTokens() == 4) {
                            st1.nextToken();
                            instancesStr = st1.nextToken();
                            double instances = Double.parseDouble(instancesStr);
                            bytesstr = st1.nextToken();
                            bytes = EgUtils.convertMemoryValues(bytesstr, "B", "MB");
                            className = st1.nextToken();
                            if (className.startsWith("<") && className.endsWith(">"))
                                continue;
                            boolean excludeClass = false;
                            for (int e = 0; e < excluded.size(); e++) {
                                if (className.startsWith((String) excluded.get(e))) {
                                    excludeClass = true;
                                    break;
                                }
                            }
                            if (excludeClass)
                                continue;

                            boolean includeClass = false;
                            if (!includeAll) {
                                for (int n = 0; n < included.size(); n++) {
                                    if (className.startsWith((String) included.get(n))) {
                                        includeClass = true;
                                        break;
                                    }
                                }
                            } else {
                                includeClass = true;
                            }
                            if (includeClass) {
                                percentByte = (Double.parseDouble(bytesstr) / totalBytes) * 100 + "";
                                percentInstance = (instances / totalInstances) * 100 + "";
                                sb.append(className + "^" + instancesStr + "^"
                                        + (decimalFormat.format(Double.parseDouble(percentInstance))) + "^"
                                        + decimalFormat.format(Double.parseDouble(bytes)) + "^"
                                        + decimalFormat.format(Double.parseDouble(percentByte)));
                                al.add(sb.toString());
                                count++;
                            }
                        }
                        if (count >= maxClsCount)
                            break;
                    }
                }
            }
        } catch (Exception e1) {
            System.out.println("Exception occured while executing jmap");
            e1.printStackTrace();
        }
        return al;
    }

    /**
     * Stores a under reportingName:portNo:entity by loading the whole properties file, changing
     * one key and writing the file back. All of this happens inside JVMSync, so tests in this
     * process do not overwrite each other's keys. IOExceptions are ignored, so a failed write only
     * loses this run's state.
     */
    protected void setCurrentValue(String a) {
        Properties props = new Properties();
        String portInfo = reportingName + ":" + portNo + ":" + entity;
        InputStream datafile = null;
        try {
            synchronized (JVMSync) {
                datafile = new FileInputStream(jvmInfoProps);
                props.load(new BufferedInputStream(datafile));
                props.setProperty(portInfo, a);
                BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(jvmInfoProps));
                try {
                    props.store(out, "eG Java Monitor Information file <P> PLEASE DO NOT DELETE <P>");
                } finally {
                    out.close();
                }

            }
        } catch (IOException e) {
        } finally {
            if (datafile != null)
                try {
                    datafile.close();
                } catch (IOException e) {
                }
        }
    }

    /**
     * Returns the CPU figure tprof reports for jvm_pid, or -1.0 when the host is not treated as an
     * LPAR. The first call decides this once by checking "uname -L" output, run remotely for
     * agentless monitoring and locally otherwise. AIXusePS yes or true in eg_tests.ini, or the
     * usePS parameter, forces ps-based collection. A PID missing from the tprof table gives 0.0.
     */
    protected Double getPercentCpuFromLPAR(String jvm_pid) {
        Hashtable tProfData = new Hashtable();
        Double TE_TICK = new Double(-1.0);
        if (meAgentless) {
            String mode = "";
            if (isSSH)
                mode = "ssh";
            else if (isRexec)
                mode = "rexec";
            if (firstTime) {
                String iniFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
                IniFile ini = new IniFile(iniFile);
                final String PSENABLED = ini.getValue("AGENT_SETTINGS", "AIXusePS");
                if (PSENABLED != null && (PSENABLED.equalsIgnoreCase("yes") || PSENABLED.equalsIgnoreCase("true")))
                    aixUsePs = true;
                else
                    aixUsePs = false;
                ArrayList result = new ProcessGeneric(mode, targetHost, sshPort, aluser, alpassword, false, false)
                        .getLparstatValue("uname -L");
                if (result != null && result.size() > 0) {
                    String dataLine = (String) result.get(0);
                    if (dataLine != null && dataLine.length() > 0) {
                        // Output containing both "-1" and "NULL" means partitioning is
                        // unavailable; any other non-empty line counts as an LPAR.
                        if (dataLine.indexOf("-1") > -1 && dataLine.indexOf("NULL") > -1) // lpar is not supported
                            isLpar = false;
                        else
                            isLpar = true;
                    }
                }
                firstTime = false;
            }

            // ps mode overrides detection on every call, so isLpar is false whenever either
            // setting is on.
            if (aixUsePs || usePs)
                isLpar = false;

            if (isLpar) {
                tProfData = (Hashtable) new GetTprofRemote(mode, targetHost, sshPort, aluser, alpassword).runTprof()
                        .get("tprof");
            }
        } else {
            if (firstTime) {
                String iniFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini";
                IniFile ini = new IniFile(iniFile);
                final String PSENABLED = ini.getValue("AGENT_SETTINGS", "AIXusePS");
                if (PSENABLED != null && (PSENABLED.equalsIgnoreCase("yes") || PSENABLED.equalsIgnoreCase("true")))
                    aixUsePs = true;
                else
                    aixUsePs = false;
                EgUtilities utils = EgUtilities.createInstance();
                ArrayList lineOutput = utils.getExecOutputLines("uname -L");

                if (lineOutput != null && lineOutput.size() >= 2) {
                    ArrayList outList = (ArrayList) lineOutput.get(0);
                    if (outList != null && outList.size() > 0) {
                        String dataLine = (String) outList.get(0);
                        if (dataLine != null && dataLine.length() > 0) {
                            if (dataLine.indexOf("-1") > -1 && dataLine.indexOf("NULL") > -1) // lpar is not supported
                                isLpar = false;
                            else
                                isLpar = true;
                        }
                    }
                }

                firstTime = false;
            }

            if (aixUsePs || usePs)
                isLpar = false;

            if (isLpar) {
                tProfData = (Hashtable) new GetTprof().runTprof().get("tprof");
            }
        }

        if (isLpar && tProfData != null && jvm_pid != null) {
            try {
                TE_TICK = (Double) tProfData.get(jvm_pid);
                if (TE_TICK == null)
                    TE_TICK = new Double(0.0d);
            } catch (Exception e) {
                System.out.println("Exception while getting CPU Usage in LAPR ");
                e.printStackTrace();
            }
        }
        return TE_TICK;
    }

    /**
     * True when the target's java.version is 1.6 or later, or the VM matches isSAPorJRockitJVM.
     * "1.8.0_292" gives major 1 and minor 8, so true. "11.0.2" and "9-ea" give 9 or later, which
     * also sets isOracleHotSpotVersion9. "1.5.0" and parse failures give false.
     */
    private boolean isJava6() {
        Map systemProperties = null;
        String javaVersion = null;
        boolean isJava6 = false;
        try {
            RuntimeMXBean platformRuntimeMXBean = ManagementFactory.newPlatformMXBeanProxy(beanServerConn,
                    "java.lang:type=Runtime", RuntimeMXBean.class);
            systemProperties = platformRuntimeMXBean.getSystemProperties();
            // Check for SAP or jRockit vm if so return true

            if (isSAPorJRockitJVM(systemProperties))
                return true;

            javaVersion = (String) systemProperties.get("java.version");

            StringTokenizer tokeniser = new StringTokenizer(javaVersion, ".");
            int total = tokeniser.countTokens();
            if (total >= 1) {
                String tmpStr = tokeniser.nextToken();
                int javaMajorVersion = -1;
                try {
                    javaMajorVersion = Integer.parseInt(tmpStr);
                    if (javaMajorVersion >= 9) {
                        isJava6 = true;
                        isOracleHotSpotVersion9 = true;
                        return isJava6;
                    }
                } catch (Exception e) {
                    try {
                        int index = tmpStr.indexOf("-");
                        if (index > 0) {
                            javaMajorVersion = Integer.parseInt(tmpStr.substring(0, index));
                            if (javaMajorVersion >= 9) {
                                isJava6 = true;
                                isOracleHotSpotVersion9 = true;
                                return isJava6;
                            }
                        }
                    } catch (Exception e1) {
                        System.out.println("Unable to find the JDK / JRE Version from " + javaVersion);
                        e1.printStackTrace();
                    }
                }
                if (total > 1 && javaMajorVersion > 0) {
                    int javaMinorVersion = Integer.parseInt(tokeniser.nextToken());
                    if (javaMajorVersion >= 1 && javaMinorVersion > 5)
                        isJava6 = true;
                    return isJava6;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isJava6;
    }

    /**
     * Matches VMs whose java.vm.name contains "jrockit" or "sap" and whose java.version second
     * component is 6. With "sap", any such version matches. With "jrockit", only an update below
     * 37 or a third component without '_' matches: "1.6.0_29" matches, "1.6.0_45" does not. A
     * match also sets isSap6orJrockitVersionb37, which disables bulk thread CPU reads.
     */
    private boolean isSAPorJRockitJVM(Map systemProperties) {
        boolean isSAPorJRockitVm = false;
        boolean isJRockit = false;
        boolean isSAPVM = false;
        if (systemProperties != null) {
            String vmName = (String) systemProperties.get("java.vm.name");
            String javaVersion = (String) systemProperties.get("java.version");
            if (vmName != null) {
                vmName = vmName.toLowerCase();
                if (vmName.indexOf("jrockit") > -1)
                    isJRockit = true;
                else if (vmName.indexOf("sap") > -1) {
                    isJRockit = true;
                    isSAPVM = true;
                }
            }
            if (isJRockit) {
                isSap6orJrockitVersionb37 = false;
                if (javaVersion != null && javaVersion.length() > 0) {
                    StringTokenizer tokeniser = new StringTokenizer(javaVersion, ".");
                    int total = tokeniser.countTokens();
                    if (total >= 2) {
                        tokeniser.nextToken();
                        int javaMajorVersion = Integer.parseInt(tokeniser.nextToken());
                        if (javaMajorVersion == 6) {
                            if (isSAPVM) {
                                isSap6orJrockitVersionb37 = true;
                                isSAPorJRockitVm = true;
                                return isSAPorJRockitVm;
                            }
                            if (total >= 3) {
                                String tmp = tokeniser.nextToken();
                                int index = tmp.indexOf("_");
                                if (index > 0) {
                                    tmp = tmp.substring(index + 1);
                                    if (tmp != null && tmp.length() > 0) {
                                        int javaPatchVersion = Integer.parseInt(tmp.trim());
                                        if (javaPatchVersion < 37) {
                                            isSAPorJRockitVm = true;
                                            isSap6orJrockitVersionb37 = true;
                                        }
                                    }
                                } else {
                                    isSAPorJRockitVm = true;
                                    isSap6orJrockitVersionb37 = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return isSAPorJRockitVm;
    }

    /**
     * Applies the same version test as isJava6 to the agent's own java.version, returning true for
     * 1.6 and later. It gates dumpAllThreads, findDeadlockedThreads and the bulk CPU reads in
     * pullThreadStatistics.
     */
    private boolean isAgentJRE6() {
        String javaVersion = System.getProperty("java.version");
        StringTokenizer tokeniser = new StringTokenizer(javaVersion, ".");
        int total = tokeniser.countTokens();
        boolean isJava6 = false;
        if (total >= 1) {
            String tmpStr = tokeniser.nextToken();
            int javaMajorVersion = -1;
            try {
                javaMajorVersion = Integer.parseInt(tmpStr);
                if (javaMajorVersion >= 9) {
                    isJava6 = true;
                }
            } catch (Exception e) {
                try {
                    int index = tmpStr.indexOf("-");
                    if (index > 0) {
                        javaMajorVersion = Integer.parseInt(tmpStr.substring(0, index));
                        if (javaMajorVersion >= 9) {
                            isJava6 = true;
                        }
                    }
                } catch (Exception e1) {
                    System.out.println("Unable to find the JDK / JRE Version from " + javaVersion);
                    e1.printStackTrace();
                }
            }
            if (total > 1 && javaMajorVersion > 0) {
                int javaMinorVersion = Integer.parseInt(tokeniser.nextToken());
                if (javaMajorVersion >= 1 && javaMinorVersion > 5)
                    isJava6 = true;
            }
        }
        return isJava6;
    }

    /**
     * Sleeps until timeval milliseconds have passed by the wall clock, sleeping again for the
     * remainder after an early wake-up or interrupt. Each sleep lasts at least 25 ms, so a 10 ms
     * request sleeps 25 ms. Zero or negative input returns at once.
     */
    public void suspendForPeriod(long timeval) {
        long timeElapsed;
        long startTime;
        long endTime;

        startTime = System.currentTimeMillis();
        endTime = startTime + timeval;

        while (timeval > 0) {
            timeElapsed = timeval;
            if (timeval < 25) {
                timeElapsed = 25;
            }

            // Sleep for timeElapsed, ignore any interrupt.
            try {
                Thread.sleep(timeElapsed);
            } catch (Exception e) {
            }

            timeval = endTime - System.currentTimeMillis();
        }
    }

    /**
     * Formats a numeric string with the shared formatter, which rounds to at most three fraction
     * digits: "12.34567" gives "12.346". Text containing 'e', as in scientific notation, and text
     * that is not a number are returned unchanged.
     */
    public static String formatValue(String tmpCpuUtil) {
        String temp = "";
        String temp1 = "";
        try {
            BigDecimal bigdecimal = null;
            if (tmpCpuUtil != null && tmpCpuUtil.length() > 0)
                temp1 = tmpCpuUtil.toLowerCase().trim();
            if (temp1 != null && temp1.indexOf("e") > -1) {
                temp = tmpCpuUtil;
            } else {
                bigdecimal = new BigDecimal(tmpCpuUtil);
                synchronized (decimalFormat) {
                    temp = decimalFormat.format(bigdecimal);
                }
            }
        } catch (Exception e) {
            temp = tmpCpuUtil;
        }
        return temp;
    }

    /**
     * Applies the same rounding to a double and is used for percentages and seconds in thread
     * lines. The shared formatter is accessed under its own lock.
     */
    protected static String formatValue(double result) {
        String temp = "";
        try {
            synchronized (decimalFormat) {
                temp = decimalFormat.format(result);
            }
        } catch (Exception e) {
            temp = result + "";
        }
        return temp;
    }

    /**
     * Queries MBeans matching the pattern jiraEntity and maps the text after each one's first '='
     * to its Value attribute as a Long; "domain:name=requests" gives the key "requests". MBeans
     * whose info cannot be read are skipped, and any other failure returns what was gathered so
     * far.
     */
    public Hashtable getJiraJMXEntityMetrics(String jiraEntity) {
        Hashtable jmxValues = new Hashtable();
        if (beanServerConn == null)
            return jmxValues;
        ObjectName name = null;
        String instanceKey = null;
        String attributeName = "Value";
        String itemVal = null;
        try {
            String[] attributeList = {attributeName};
            Set s = beanServerConn.queryNames(new ObjectName(jiraEntity), null);
            Iterator iterator = s.iterator();
            while (iterator.hasNext()) {
                itemVal = iterator.next().toString();
                int index = itemVal.indexOf("=");
                if (index == -1)
                    continue;
                instanceKey = itemVal.substring(index + 1);
                name = null;
                MBeanInfo mb = null;
                try {
                    name = new ObjectName(itemVal);
                    mb = beanServerConn.getMBeanInfo(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mb == null)
                    continue;

                Long res = (Long) beanServerConn.getAttribute(name, attributeName);
                jmxValues.put(instanceKey, res);

            }
        } catch (InstanceNotFoundException ex) {
            return jmxValues;
        } catch (Exception e) {
            e.printStackTrace();
            return jmxValues;
        }

        return jmxValues;
    }

    /**
     * Copies every readable attribute of the single MBean named jiraEntity into a table keyed by
     * attribute name, skipping null and empty-string values. An unknown MBean gives an empty
     * table, and a failing attribute is logged and skipped.
     */
    public Hashtable confluenceContainerMetrics(String jiraEntity) {

        Hashtable jmxValues = new Hashtable();
        if (beanServerConn == null)
            return jmxValues;
        ObjectName name = null;

        try {
            name = new ObjectName(jiraEntity);
        } catch (MalformedObjectNameException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String instance = name.toString();

        MBeanInfo mb = null;
        try {
            mb = beanServerConn.getMBeanInfo(name);
        } catch (InstanceNotFoundException ex) {
            System.out.println("No such instance for the ObjectName " + instance);
            return jmxValues;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mb == null)
            return jmxValues;

        MBeanAttributeInfo[] attr = mb.getAttributes();
        String key = "";
        Object value = "";

        for (int i = 0; i < attr.length; i++) {
            try {
                key = attr[i].getName();
                if (key != null && (!key.equalsIgnoreCase(""))) {
                    value = beanServerConn.getAttribute(name, key);
                }

                if (key != null && value != null && (!key.equalsIgnoreCase("")) && (!value.equals(""))) {
                    jmxValues.put(key, value);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return jmxValues;
    }

    /**
     * For each MBean matching the name pattern below, maps the text after '=' to a table holding
     * its EmailsAttempted and EmailsSent Integer attributes. MBeans with no attributes get an
     * empty inner table. Any failure returns what was gathered so far.
     */
    public Hashtable confluenceMailServerMetrics() {
        Hashtable jmxValues = new Hashtable();
        if (beanServerConn == null)
            return jmxValues;
        ObjectName name = null;
        String instanceKey = null;
        String[] attributeList = {"EmailsAttempted", "EmailsSent"};
        String itemVal = null;
        String jiraMailServerEntity = "Confluence:name=MailServer*";
        try {
            Set s = beanServerConn.queryNames(new ObjectName(jiraMailServerEntity), null);
            Iterator iterator = s.iterator();
            while (iterator.hasNext()) {
                itemVal = iterator.next().toString();
                int index = itemVal.indexOf("=");
                if (index == -1)
                    continue;
                instanceKey = itemVal.substring(index + 1);
                name = null;
                MBeanInfo mb = null;
                try {
                    name = new ObjectName(itemVal);
                    mb = beanServerConn.getMBeanInfo(name);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mb == null)
                    continue;

                Hashtable mailValues = new Hashtable();
                MBeanAttributeInfo[] attributeMBeans = mb.getAttributes();
                if (attributeMBeans != null && attributeMBeans.length > 0) {
                    for (int i = 0; i < attributeList.length; i++) {
                        String tmpAttributeName = attributeList[i];
                        Integer tempInt = (Integer) beanServerConn.getAttribute(name, tmpAttributeName);
                        if (tempInt != null)
                            mailValues.put(tmpAttributeName, tempInt);
                    }
                }
                jmxValues.put(instanceKey, mailValues);

            }
        } catch (InstanceNotFoundException ex) {
            System.out.println("No such instance for the ObjectName " + jiraMailServerEntity);
            return jmxValues;
        } catch (Exception e) {
            return jmxValues;
        }
        return jmxValues;
    }

    /**
     * Returns the DatabaseExampleLatency attribute of the named MBean as a string. Returns an
     * empty string when the MBean or attribute is missing or unreadable.
     */
    public String confluenceDatabaseLatency(String jiraEntity) {
        ObjectName name = null;
        String latency = "";
        try {
            name = new ObjectName(jiraEntity);
        } catch (MalformedObjectNameException ex) {
            ex.printStackTrace();
        }
        String instance = name.toString();
        MBeanInfo mb = null;
        try {
            mb = beanServerConn.getMBeanInfo(name);
        } catch (InstanceNotFoundException ex) {
            System.out.println("No such instance for the ObjectName " + jiraEntity);
            return latency;
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mb == null)
            return latency;
        try {
            MBeanAttributeInfo[] attributeMBeans = mb.getAttributes();
            if (attributeMBeans == null || attributeMBeans.length <= 0)
                return latency;
            String attName = "DatabaseExampleLatency";
            Long databaseLatency = (Long) beanServerConn.getAttribute(name, attName);
            latency = databaseLatency.toString();
            return latency;

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return latency;
    }

    /**
     * Computes one collector's "name#count#seconds#percent" from a current collection time
     * (tempJvmTime) and count. It compares them with the "name|time:count" entries after '#' in
     * tempCollectionInfo, over intermediateJVMProcessingTime milliseconds. It appends the new
     * entry to tempSB, '~'-prefixed unless isFirst, and stores tempSB as the state. Returns null
     * on failure.
     */
    public String measureComputationGC(long tempJvmTime, long collectionCount, String garbageCollectionName,
            String tempCollectionInfo, StringBuffer tempSB, long intermediateJVMProcessingTime, boolean isFirst) {
        long collectionTime = 0;
        long prevCollectionCount = 0;
        long prevcollectionTime = 0;
        double collectionSeconds = 0;
        double collectionConsumptionPercent = 0;
        long collectionCountConsumed = 0;
        String result = null;
        try {
            if (tempCollectionInfo != null && tempCollectionInfo.length() > 0) {
                try {
                    if (tempCollectionInfo.indexOf("#") > -1) {
                        String collectorsInfo = tempCollectionInfo.substring(tempCollectionInfo.indexOf("#") + 1);
                        if (collectorsInfo != null && collectorsInfo.length() > 0) {
                            StringTokenizer tk = new StringTokenizer(collectorsInfo, "~");
                            while (tk.hasMoreTokens()) {
                                String s1 = tk.nextToken();
                                if (s1.substring(0, s1.indexOf("|")).equals(garbageCollectionName)) {
                                    StringTokenizer tk1 = new StringTokenizer(s1, ":");
                                    String timeToken = tk1.nextToken();
                                    prevcollectionTime = Long
                                            .parseLong(timeToken.substring(timeToken.indexOf("|") + 1));
                                    prevCollectionCount = Long.parseLong(tk1.nextToken());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (tempJvmTime < prevcollectionTime) {
                collectionTime = tempJvmTime;
            } else {
                collectionTime = tempJvmTime - prevcollectionTime;
                if (collectionTime > 0)
                    collectionSeconds = (double) collectionTime / 1000.0;
                else
                    collectionSeconds = collectionTime;
            }

            // Example: 1500 ms against 1000 stored over 60000 ms gives 0.5 seconds and 0.833
            // percent, capped at 100. A zero or negative interval gives 0 percent.
            if (intermediateJVMProcessingTime <= 0) {
                collectionConsumptionPercent = 0;
            } else {
                collectionConsumptionPercent = (double) collectionTime
                        / (double) intermediateJVMProcessingTime * 100;
            }
            if (collectionConsumptionPercent > 100)
                collectionConsumptionPercent = 100;

            if (prevCollectionCount > collectionCount) {
                collectionCountConsumed = collectionCount;
            } else
                collectionCountConsumed = collectionCount - prevCollectionCount;

            // collectorName|collectionTime:collectionCount
            if (tempSB != null && tempSB.length() > 0) {
                if (isFirst) {
                    tempSB.append(garbageCollectionName).append("|").append(tempJvmTime).append(":")
                            .append(collectionCount);
                } else {
                    tempSB.append("~").append(garbageCollectionName).append("|").append(tempJvmTime).append(":")
                            .append(collectionCount);
                }

            }

            // The caller seeds tempSB, e.g. with the uptime and '#'; an empty buffer receives no
            // entry and is stored as it is.
            setCurrentValue(tempSB.toString());
            result = garbageCollectionName + "#" + collectionCountConsumed + "#" + collectionSeconds + "#"
                    + collectionConsumptionPercent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns the jar-mode measures for this test's entity, stored in JVMDataRepository under
     * jvmGUID. getJvmGuid must have set the GUID first.
     */
    protected ArrayList getJarModeData() {
        return JVMDataRepository.getDataRepository().getData(jvmGUID, entity);
    }

    /**
     * Drops everything JVMDataRepository holds for jvmGUID; getJvmGuid calls this in JMX mode.
     */
    protected void clearJarModeData() {
        JVMDataRepository.getDataRepository().clearData(jvmGUID);
    }

    /**
     * Casts an attribute value to CompositeData for compositeResult; a value of another type
     * throws ClassCastException.
     */
    protected ArrayList compositeResultList(Object cdata) {
        return compositeResult((CompositeData) cdata);
    }

    /**
     * Keeps a GC notification listener attached to the target and returns its collected data under
     * "gcResult". A new ListenerThread is attached on the first run or whenever the target PID
     * changes, replacing any listener stored for reportingName:portNo. Otherwise the existing
     * listener keeps collecting. Data is read from JVMGCDataRepository under the same key.
     */
    public Hashtable pullFullGCNotification() {
        Hashtable notificationTable = new Hashtable();
        String portInfo = reportingName + ":" + portNo;
        ArrayList currentNotification = null;
        try {
            String pid = getPID();
            // Same PID after the first run means no reattach, and
            // isGCNotificationJMXConnectionClose then returns true.
            if (!firstGCNotificationRun && pid.equals(pid4GCNotification)) {
                jvmGCNotificationClosed = true;
            } else {
                try {
                    ListenerThread listenerObject = (ListenerThread) GCNotificationListenerTable.get(portInfo);
                    if (listenerObject != null) {
                        if (firstGCNotificationRun) {
                            listenerObject.removeExistingNotification();
                        }
                        JVMGCDataRepository.removeGCNotificationDatas(portInfo);
                        listenerObject = null;
                    }
                    listenerObject = new ListenerThread(portInfo, beanServerConn, measurePeriod);
                    // Only a listener that attached is started and recorded. Otherwise the PID is
                    // not stored, so the next call tries again.
                    if (!listenerObject.isListenerFaildToAttach()) {
                        Thread notificationListener = new Thread(listenerObject);
                        notificationListener.setName("eG GC_Attach Listener");
                        notificationListener.setDaemon(true);
                        notificationListener.start();
                        pid4GCNotification = pid;
                        firstGCNotificationRun = false;
                        GCNotificationListenerTable.put(portInfo, listenerObject);

                        jvmGCNotificationClosed = false;
                    }
                    listenerObject = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            currentNotification = JVMGCDataRepository.JVMGetRepository(portInfo);
            if (currentNotification != null && currentNotification.size() > 0) {
                notificationTable.put("gcResult", currentNotification);
                currentNotification = null;
            }

        } catch (Exception e) {
            System.out.println("Exception has been occured while attaching the listener in JVMnstrumentation"
                    + e.getMessage());
        }
        return notificationTable;
    }

    /**
     * True after a pullFullGCNotification that found the listener already attached for the same
     * PID; false after a fresh attach.
     */
    public boolean isGCNotificationJMXConnectionClose() {
        return jvmGCNotificationClosed;
    }

    /**
     * Returns the listener recorded for a reportingName:portNo key, or null. The table is shared
     * by all instances.
     */
    public static ListenerThread getGCNotificationListenerTable(String key) {
        return (ListenerThread) GCNotificationListenerTable.get(key);
    }

    /**
     * Reads serverType into componentType, or "Not_Found" when it is absent, so the later
     * equalsIgnoreCase calls in init never see null.
     */
    private void findServerType() {
        componentType = getValueForParam("serverType");
        String componentName = getValueForParam("trgtHost");

        if (componentType == null) {
            componentType = "Not_Found";
            System.out.println(
                    loggerDispStr + " Could not find the server type for " + componentName + ":" + portNo
                            + ", " + entity);
        } else {
            System.out.println(
                    loggerDispStr + " Found server type as " + componentType + " for " + componentName + ":"
                            + portNo + ", " + entity);
        }
    }

    /**
     * Whole-JVM CPU percent over the same interval as the thread figures. On AIX with an IBM OS
     * bean and LPAR data, the tprof value resultd is returned. Otherwise ProcessCpuTime is read,
     * appended to result as "$$<ns>" for the next run, and passed through getThreadCpuPercent
     * against previousJVMProcessTime, capped at 99.9. Returns -5 without a connection or on
     * failure.
     */
    protected double getJvmCpuPercentage(double resultd, long previousJVMProcessTime, boolean isLpar,
            long jvmCpuUsage, long previousProcessingTime, int processors, StringBuilder result) {
        double jvmThreadCpuPercentage = 0.0;
        if (beanServerConn == null)
            return -5;
        ObjectName name = null;

        try {
            name = new ObjectName("java.lang:type=OperatingSystem");
            boolean sunosResLoad = false;
            boolean ibmOS = false;
            long jvmCurrentProcessingTime = 0;
            ibmOS = beanServerConn.isInstanceOf(name, "com.ibm.lang.management.OperatingSystemMXBean");
            sunosResLoad = beanServerConn.isInstanceOf(name, "com.sun.management.OperatingSystemMXBean");

            if (targetJVMOsName.equalsIgnoreCase("aix") && ibmOS && isLpar) {
                if (resultd >= 0)
                    return resultd;
            }

            // On other OS beans the time stays 0, which leads to 0 percent.
            if (sunosResLoad || ibmOS)
                jvmCurrentProcessingTime = (Long) beanServerConn.getAttribute(name, "ProcessCpuTime"); // nanoseconds
            StringBuilder sb = null;
            sb = new StringBuilder();
            sb.append("$$").append(jvmCurrentProcessingTime);
            result.append(sb);
            sb = null;
            double[] data = getThreadCpuPercent(jvmCurrentProcessingTime, previousJVMProcessTime, isLpar, jvmCpuUsage,
                    previousProcessingTime, processors, 0);
            jvmThreadCpuPercentage = Math.min(99.9, data[0]);
        } catch (Exception ex) {
            jvmThreadCpuPercentage = -5;
        }
        return jvmThreadCpuPercentage;
    }

    /**
     * Splits a comma-separated pattern list as it is, without trimming. null or "none" gives an
     * empty list, so getThreadCategory matches nothing against it.
     */
    protected ArrayList getThreadPatterns(String tempStr) {
        ArrayList namePatterns = new ArrayList();
        if (tempStr != null && (!tempStr.equalsIgnoreCase("none"))) {
            StringTokenizer st = new StringTokenizer(tempStr, ",");
            while (st.hasMoreTokens()) {
                namePatterns.add(st.nextToken());
            }
        }
        return namePatterns;
    }

    /**
     * Matches a thread name against a pattern where '*' stands for any run of characters. "*"
     * matches everything, and a pattern without '*' needs a case-insensitive equal name. Otherwise
     * matching is case-sensitive: the segments between stars must occur in order, and the first
     * and last segments are anchored unless the pattern starts or ends with '*'. "http-*-exec-*"
     * matches "http-nio-8080-exec-3".
     */
    private boolean patternMatch(String name, String pattern) {
        if (pattern.equals("*"))
            return true;
        if (pattern.indexOf("*") < 0) {
            // check threadname is equal to pattern
            if (name.equalsIgnoreCase(pattern)) {
                return true;
            }
            return false;
        }
        boolean isParsed = false;
        int counter = 0;
        int patternCounter = 0;
        try {
            if (pattern.startsWith("*"))
                patternCounter = 0;
            else
                patternCounter = 1;
            if (pattern.endsWith("*"))
                counter = 0;
            else
                counter = 1;
            StringTokenizer strtok = new StringTokenizer(pattern, "*");
            int noOfTokens = strtok.countTokens();
            // A pattern made only of stars, such as "**", has no segments and matches nothing.
            if (noOfTokens <= 0) {
                return false;
            }

            String str = new String(name);
            String[] temp = new String[noOfTokens];
            // store tokens to list
            for (int i = 0; i < noOfTokens; i++) {
                temp[i] = strtok.nextToken();
            }
            // check initial pattern contains * or not
            if (patternCounter != 0) {
                if (!str.startsWith(temp[0]))
                    return false;
            }
            if (counter != 0) {
                if (!str.endsWith(temp[noOfTokens - 1]))
                    return false;
            }
            // each token must appear in order
            for (int j = 0; j < noOfTokens; j++) {
                String compareStr = temp[j];
                int index;
                if ((index = str.indexOf(compareStr)) == -1)
                    return false;
                isParsed = true;
                int a = index + compareStr.length();
                str = new String(str.substring(a));
            }
        } catch (Exception ex) {
            System.out.println("Exception occurred while matching the string patterns");

        }
        return isParsed;
    }

    /**
     * Returns {percent, deltaNs} for a cumulative CPU time against its previous value; a lower
     * current value, as after a restart, is used as the delta. Without LPAR, percent is deltaNs /
     * intervalMs / 10000, divided by processors when there is more than one, and an interval of 0
     * or less gives 0. With LPAR it is resultd times this thread's share of jvmCpuUsage. Both cap
     * at 100.
     */
    protected double[] getThreadCpuPercent(long currentCpuTime, long contentionCpuTime, boolean isLpar,
            long jvmCpuUsage, long previousProcessingTime, int processors, double resultd) {
        double threadCpuPercentage = 0.0;
        long tmpThreadCpuTime = 0;
        if (currentCpuTime < contentionCpuTime) { // for incorrect values
            tmpThreadCpuTime = currentCpuTime;
            if (isLpar)
                threadCpuPercentage = 0;
        } else {
            tmpThreadCpuTime = currentCpuTime - contentionCpuTime;
            if (isLpar)
                threadCpuPercentage = (resultd * ((double) tmpThreadCpuTime / jvmCpuUsage));
        }
        if (!isLpar) {
            if (previousProcessingTime <= 0)
                threadCpuPercentage = 0;
            else {
                threadCpuPercentage = ((double) tmpThreadCpuTime / (double) previousProcessingTime / 10000);
                if (processors > 1)
                    threadCpuPercentage = threadCpuPercentage / processors;
            }
        }
        if (threadCpuPercentage > 100)
            threadCpuPercentage = 100;
        double[] values = { threadCpuPercentage, tmpThreadCpuTime };
        return values;
    }

    /**
     * Returns 1 when the name matches a web pattern, 2 for an RMI pattern and 0 otherwise,
     * checking web patterns first. Results are cached by name. When the cache reaches MAX_SIZE, it
     * is replaced by an empty map before the new entry is added.
     */
    protected int getThreadCategory(String threadName) {
        Integer i = threadWeakHashMap.get(threadName);
        if (i != null) {
            return i;
        }
        int threadCategory = 0;
        int size = webPatternList.size();
        if (size > 0) {
            for (int i1 = 0; i1 < size; i1++) {
                String pattern = (String) webPatternList.get(i1);
                if (patternMatch(threadName, pattern)) {
                    threadCategory = 1;
                    break;
                }
            }
        }
        if (threadWeakHashMap.size() >= MAX_SIZE) {
            threadWeakHashMap.clear();
            threadWeakHashMap = new WeakHashMap<String, Integer>(MAX_SIZE);
        }
        if (threadCategory > 0) {
            threadWeakHashMap.put(threadName, threadCategory);
            return threadCategory;
        } else {
            threadCategory = 0;
            int size1 = rmiPatternList.size();
            if (size1 > 0) {
                for (int i1 = 0; i1 < size1; i1++) {
                    String pattern1 = (String) rmiPatternList.get(i1);
                    if (patternMatch(threadName, pattern1)) {
                        threadCategory = 2;
                        break;
                    }
                }
            }
        }
        threadWeakHashMap.put(threadName, threadCategory);
        return threadCategory;
    }

    /**
     * User-time delta in nanoseconds, with the same reset rule: 900 against 1000 stored gives 900,
     * and 1500 gives 500.
     */
    protected double getThreadUserDiff(long currentUserTime, long previousUserTime) {
        long tempUserTime = 0;
        if (currentUserTime < previousUserTime) {
            tempUserTime = currentUserTime;
        } else {
            tempUserTime = currentUserTime - previousUserTime;
        }
        return tempUserTime;
    }

    /**
     * Pairs a thread's CPU time with the user time at index i. Negative values, which ThreadMXBean
     * returns for unsupported or dead threads, become 0. A missing user-time array gives -1, which
     * pullThreadStatistics skips.
     */
    private long[] getCpuAndUserTime(int i, long cpuTime, long[] thrdUserTime) {
        long cputime = -1;
        long usertime = -1;
        try {
            if (cpuTime >= 0) {
                cputime = cpuTime;
            } else
                cputime = 0;
        } catch (Exception ex) {
        }
        if (thrdUserTime != null) {
            try {
                if (thrdUserTime[i] >= 0) {
                    usertime = thrdUserTime[i];
                } else
                    usertime = 0;
            } catch (Exception ex) {
            }
        }
        long res[] = { cputime, usertime };
        return res;

    }

    public static boolean isShowThreadUserTime() {
        return showThreadUserTime;
    }

}
