/*
 * Polls a clustered Java application server over a P4 JMX connection and caches per-node monitor
 * values as strings for other tests to read. storeMeasures connects on a working connector port,
 * resolves dispatcher and server node IDs through handleClusIDs and populateClusterIDs, then runs
 * populateMeasures for each node, which reads values through getAttrVal. Results sit in static
 * tables keyed by a host, port, instance and dispatcher string, so every instance aimed at one
 * target shares one poll per period and one lock. storeMeasures must run before getMeasures;
 * procList, returnDiffMeasures and tokenizeAndProcList turn cached strings into numbers, using -5
 * for missing values.
 */
import com.eg.EgCrypt;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;
import com.sap.jmx.ObjectNameFactory;
import com.sap.jmx.remote.JmxConnectionClosable;
import com.sap.jmx.remote.JmxConnectionFactory;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * Subclasses call storeMeasures to fill the shared cache and then getMeasures to read it. Every
 * instance with the same thisComp string reads and writes the same static entries, so only one of
 * them actually queries the server within a cache window.
 */
public class SapWasGenericTest extends GenericTest {
    /**
     * Node-type codes stored as values in keysTbl and altKeyGrpsTbl: 0 means query every node, 1
     * only the dispatcher, 2 only server nodes. populateMeasures compares them with the int copies
     * all_types, only_dispatcher and only_servers.
     */
    protected static final Integer ALL_TYPES = new Integer(0);
    protected static final Integer ONLY_DISPATCHER = new Integer(1);
    protected static final Integer ONLY_SERVERS = new Integer(2);
    /**
     * Connector ports from the comma-separated connectorport parameter, trimmed, in the order both
     * connection loops try them.
     */
    ArrayList connportarrlist = new ArrayList();
    /**
     * Supplies the command output that getNumProcessorsInHPUX and getNumProcessorsInUnix parse.
     */
    EgUtilities egutil = EgUtilities.createInstance();
    /**
     * Maps an alternative-group name such as "ATP/MaxThreadPoolSize" to the quoted monitor paths
     * that may hold that value. populateMeasures tries them in list order per node and remembers
     * the first that answers, so every group in altKeyGrpsTbl needs a list here.
     */
    private static Hashtable altKeysTbl = new Hashtable();
    /**
     * Group name to node-type code; only groups listed here are queried, and their results are
     * cached under the group name rather than under a path.
     */
    private static Hashtable altKeyGrpsTbl = null;
    /**
     * Quoted monitor path to node-type code; these paths are queried directly on every poll and
     * their values are cached under the full path.
     */
    private static Hashtable keysTbl = null;
    /**
     * Port that last connected. Both connection loops try it before walking the list and reset it
     * to "" after any failure, so the next attempt starts over in list order.
     */
    String ActivePort = "";
    /**
     * countjar counts the first-call probe in appServerDisconnect, and newJars records whether the
     * connection could be closed through JmxConnectionClosable; the p4 pair does the same for
     * isP4Connected.
     */
    boolean newJars = false;
    boolean p4newJars = false;
    int countjar = 0;
    int p4countjar = 0;
    protected static final String DISPATCHER = "Dispatcher";
    protected static final String SERVER = "Server";
    protected static final String SUCCESS_TRIES = "SuccessfulTries";
    protected static final String TOTAL_TRIES = "TotalTries";
    protected static final String TOTAL_TIME = "TotalTime";
    protected static final String TOTAL_NUMBER = "TotalNumber";
    protected static final String HTTP_RESP_CODE_PATT = "/Services/Http Provider/Returned Response Codes/*/ResponsesCount";
    private static final String STAND_ALONE_BASE_PATT = "/Services/Connector Service/Stand Alone/*";
    protected static final int all_types = 0;
    protected static final int only_dispatcher = 1;
    protected static final int only_servers = 2;
    private static final long oneDayMillis = 0x5265c00L;
    /**
     * Age in milliseconds after which removeStaleData drops a component's cache; set to 1.5 times
     * measurePeriod in the constructor and recomputed whenever it is below 30000.
     */
    private long staleMillis = 0L;
    protected static final int MB = 1024;
    /**
     * Divisor tokenizeAndProcList applies to the first half of each pair when timeToSeconds is
     * set.
     */
    private static final double SECS = 1000D;
    /**
     * Count of single keys plus alternative groups, fixed once the static block fills both tables;
     * populateMeasures flags a node unreachable only when its no-data count equals this number.
     */
    private static int numUniqKeys;
    /**
     * Codes stored in the valid-key cache when no alternative of a group answered: -2 when the
     * last alternative tried could not be looked up, -1 when it returned the not-available value.
     */
    private static final int INVALID_MONITOR_INDEX = -2;
    private static final int NAMSR_MONITOR_INDEX = -1;
    /**
     * Sentinels compared as strings: getAttrVal returns "-9999.0" when the MBean cannot be named
     * or described, and "-5.0" when it has no usable attribute or a read fails.
     */
    protected static final double INVALID_MONITOR_DOUBLE_VALUE = -9999D;
    protected static final String INVALID_MONITOR_VALUE_STR = "-9999.0";
    protected static final Double INVALID_MONITOR_VALUE;
    protected static final String NAMeasureStr = "-5.0";
    protected static final Double NADbl;
    /**
     * Global lock held only while creating a component's entry in ht_Sync; built with new String
     * so it is a separate object from the interned literal.
     */
    private static final String syncString;
    /**
     * Static caches keyed by thisComp and shared by every instance in the JVM: the dispatcher's
     * key-to-value map, server maps by node ID, and node ID to descriptor.
     */
    private static Hashtable ht_ht_Dispatcher;
    private static Hashtable ht_ht_ht_Server;
    private static Hashtable ht_ht_SrvDescriptors;
    /**
     * ht_Sync holds each component's lock object, ht_LastTime the end time of its last complete
     * poll, and ht_lastValidKeyCheck when its alternatives were last resolved.
     */
    private static Hashtable ht_Sync;
    private static Hashtable ht_LastTime;
    private static Hashtable ht_lastValidKeyCheck;
    /**
     * Dispatcher ID or "none" per component, node IDs whose last poll returned no data, and
     * per-node remembered alternative indexes.
     */
    private static Hashtable ht_DispatcherIDs;
    private static Hashtable ht_UnreachableNodes;
    private static Hashtable ht_ValidKeysPerComp;
    /**
     * Keyed by fixed names rather than by component, so all components in the JVM share one set of
     * timeout values.
     */
    private static Hashtable ht_Timeout;
    private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
    /**
     * Formats the timestamp in every printOut line; the static block assigns the same pattern
     * again.
     */
    private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
    /**
     * "host:ports#instance#dispatcherID", the key under which this instance reads and writes every
     * static table.
     */
    private String thisComp;
    /**
     * Set by forceRepoll so the next storeMeasures polls even inside the cache window; cleared as
     * soon as that poll starts.
     */
    private boolean forcedRepoll = false;
    /**
     * Connection used by every query; storeMeasures always disconnects at the end of a poll, so it
     * is non-null only while a poll runs.
     */
    MBeanServerConnection mbsc = null;
    /**
     * Short-lived connection used only by isP4Connected to test reachability; closed and set to
     * null right after it opens.
     */
    MBeanServerConnection p4Conn = null;
    Properties props;
    private String username;
    private String host;
    private String connPort;
    private String instanceName;
    protected String password;
    private boolean debugFlag = true;

    static {
        // Each list below holds the path spellings one value may have, in the order they are
        // tried; the embedded double quotes are part of the key, matching the quoted name values
        // getSubtreeKeys returns.
        ArrayList atpUsage = new ArrayList();
        atpUsage.add("\"/Kernel/Application Threads Pool/ThreadPoolPercentageUsage\"");
        atpUsage.add("\"/Kernel/Application Threads Pool/Thread Pool Usage Rate\"");
        atpUsage.add("\"/Kernel/Application Threads Pool/ThreadPoolUsageRate\"");
        // The group name is the key a caller asks getMeasures for, such as
        // "ATP/ThreadPoolPercentageUsage" in main, whichever path spelling actually answered on
        // the node.
        altKeysTbl.put("ATP/ThreadPoolPercentageUsage", atpUsage);
        ArrayList atpQueueSize = new ArrayList();
        atpQueueSize.add("\"/Kernel/Application Threads Pool/WaitingTasksQueueSize\"");
        atpQueueSize.add("\"/Kernel/Application Threads Pool/Max Waiting Tasks Queue Size\"");
        altKeysTbl.put("ATP/WaitingTasksQueueSize", atpQueueSize);
        ArrayList atpCurrSize = new ArrayList();
        atpCurrSize.add("\"/Kernel/Application Threads Pool/CurrentThreadPoolSize\"");
        atpCurrSize.add("\"/Kernel/Application Threads Pool/Current Thread Pool Size\"");
        altKeysTbl.put("ATP/CurrentThreadPoolSize", atpCurrSize);
        ArrayList atpMaxSize = new ArrayList();
        atpMaxSize.add("\"/Kernel/Application Threads Pool/MaxThreadPoolSize\"");
        atpMaxSize.add("\"/Kernel/Application Threads Pool/Max Thread Pool Size\"");
        atpMaxSize.add("\"/Kernel/Application Threads Pool/MaximumThreadPoolSize\"");
        altKeysTbl.put("ATP/MaxThreadPoolSize", atpMaxSize);
        ArrayList atpQueueOverflow = new ArrayList();
        atpQueueOverflow.add("\"/Kernel/Application Threads Pool/WaitingTasksQueueOverflow\"");
        atpQueueOverflow.add("\"/Kernel/Application Threads Pool/Waiting Tasks Queue Overflow\"");
        altKeysTbl.put("ATP/WaitingTasksQueueOverflow", atpQueueOverflow);
        ArrayList atpWaitCount = new ArrayList();
        atpWaitCount.add("\"/Kernel/Application Threads Pool/WaitingTasksCount\"");
        atpWaitCount.add("\"/Kernel/Application Threads Pool/Waiting Tasks Count\"");
        altKeysTbl.put("ATP/WaitingTasksCount", atpWaitCount);
        ArrayList atpActiveCount = new ArrayList();
        atpActiveCount.add("\"/Kernel/Application Threads Pool/ActiveThreadsCount\"");
        atpActiveCount.add("\"/Kernel/Application Threads Pool/Active Threads Count\"");
        altKeysTbl.put("ATP/ActiveThreadsCount", atpActiveCount);
        ArrayList jdbcUsedMC = new ArrayList();
        jdbcUsedMC.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/UsedManagedConnectionsCount\"");
        jdbcUsedMC.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Used managed connections number\"");
        altKeysTbl.put("SDK_JDBC/UsedManagedConnectionsCount", jdbcUsedMC);
        ArrayList jdbcFreeMC = new ArrayList();
        jdbcFreeMC.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/FreeManagedConnectionsCount\"");
        jdbcFreeMC.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Free managed connections number\"");
        altKeysTbl.put("SDK_JDBC/FreeManagedConnectionsCount", jdbcFreeMC);
        ArrayList jdbcMaxMCNum = new ArrayList();
        jdbcMaxMCNum.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/MaxManagedConnectionsNumber\"");
        jdbcMaxMCNum.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Maximum connections number\"");
        altKeysTbl.put("SDK_JDBC/MaxManagedConnectionsNumber", jdbcMaxMCNum);
        ArrayList jdbcWaitForMC = new ArrayList();
        jdbcWaitForMC.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/WaitingForManagedConnectionCount\"");
        jdbcWaitForMC.add("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Waiting for connections number\"");
        altKeysTbl.put("SDK_JDBC/WaitingForManagedConnectionCount", jdbcWaitForMC);
        ArrayList memoryUsed = new ArrayList();
        memoryUsed.add("\"/Services/Memory Info/UsedMemory\"");
        memoryUsed.add("\"/Services/Memory/UsedMemory\"");
        memoryUsed.add("\"/Services/Memory Info/Used Memory\"");
        altKeysTbl.put("UsedMemory", memoryUsed);
        ArrayList memoryAllocated = new ArrayList();
        memoryAllocated.add("\"/Services/Memory Info/AllocatedMemory\"");
        memoryAllocated.add("\"/Services/Memory Info/Allocated Memory\"");
        memoryAllocated.add("\"/Services/Memory/AllocatedMemory\"");
        altKeysTbl.put("AllocatedMemory", memoryAllocated);
        ArrayList memoryAvail = new ArrayList();
        memoryAvail.add("\"/Services/Memory Info/AvailableMemory\"");
        memoryAvail.add("\"/Services/Memory Info/Available Memory\"");
        memoryAvail.add("\"/Services/Memory/AvailableMemory\"");
        altKeysTbl.put("AvailableMemory", memoryAvail);
        ArrayList memoryAllocRate = new ArrayList();
        memoryAllocRate.add("\"/Services/Memory Info/Allocated Memory Rate\"");
        memoryAllocRate.add("\"/Services/Memory/AllocatedMemoryRate\"");
        altKeysTbl.put("AllocatedMemoryRate", memoryAllocRate);
        ArrayList memoryUsedRate = new ArrayList();
        memoryUsedRate.add("\"/Services/Memory Info/Used Memory Rate\"");
        memoryUsedRate.add("\"/Services/Memory/UsedMemoryRate\"");
        altKeysTbl.put("UsedMemoryRate", memoryUsedRate);
        ArrayList transActive = new ArrayList();
        transActive.add("\"/Services/Transaction/ActiveTransactionsCount\"");
        transActive.add("\"/Services/Transaction/OpenTransactionsCount\"");
        altKeysTbl.put("ActiveTransactionsCount", transActive);
        ArrayList stpWaitCount = new ArrayList();
        stpWaitCount.add("\"/Kernel/System Threads Pool/WaitingTasksCount\"");
        stpWaitCount.add("\"/Kernel/System Threads Pool/Waiting Tasks Count\"");
        altKeysTbl.put("STP/WaitingTasksCount", stpWaitCount);
        ArrayList stpQueueSize = new ArrayList();
        stpQueueSize.add("\"/Kernel/System Threads Pool/WaitingTasksQueueSize\"");
        stpQueueSize.add("\"/Kernel/System Threads Pool/Max Waiting Tasks Queue Size\"");
        altKeysTbl.put("STP/WaitingTasksQueueSize", stpQueueSize);
        ArrayList stpUsage = new ArrayList();
        stpUsage.add("\"/Kernel/System Threads Pool/ThreadPoolPercentageUsage\"");
        stpUsage.add("\"/Kernel/System Threads Pool/Thread Pool Usage Rate\"");
        stpUsage.add("\"/Kernel/System Threads Pool/ThreadPoolUsageRate\"");
        altKeysTbl.put("STP/ThreadPoolPercentageUsage", stpUsage);
        ArrayList stpCurr = new ArrayList();
        stpCurr.add("\"/Kernel/System Threads Pool/CurrentThreadPoolSize\"");
        stpCurr.add("\"/Kernel/System Threads Pool/Current Thread Pool Size\"");
        altKeysTbl.put("STP/CurrentThreadPoolSize", stpCurr);
        ArrayList stpMax = new ArrayList();
        stpMax.add("\"/Kernel/System Threads Pool/MaxThreadPoolSize\"");
        stpMax.add("\"/Kernel/System Threads Pool/Max Thread Pool Size\"");
        stpMax.add("\"/Kernel/System Threads Pool/MaximumThreadPoolSize\"");
        altKeysTbl.put("STP/MaxThreadPoolSize", stpMax);
        ArrayList stpQueueOverflow = new ArrayList();
        stpQueueOverflow.add("\"/Kernel/System Threads Pool/WaitingTasksQueueOverflow\"");
        stpQueueOverflow.add("\"/Kernel/System Threads Pool/Waiting Tasks Queue Overflow\"");
        altKeysTbl.put("STP/WaitingTasksQueueOverflow", stpQueueOverflow);
        ArrayList stpActiveThreads = new ArrayList();
        stpActiveThreads.add("\"/Kernel/System Threads Pool/ActiveThreadsCount\"");
        stpActiveThreads.add("\"/Kernel/System Threads Pool/Active Threads Count\"");
        altKeysTbl.put("STP/ActiveThreadsCount", stpActiveThreads);
        ArrayList httpTotReq = new ArrayList();
        httpTotReq.add("\"/Services/Http Provider/Total requests/Total count\"");
        httpTotReq.add("\"/Services/Http Provider/AllRequestsCount\"");
        altKeysTbl.put("Http Provider/AllRequestsCount", httpTotReq);
        ArrayList connKeepAlive = new ArrayList();
        connKeepAlive.add("\"/Services/Http Provider/Current open connections/Keep-Alive waiting\"");
        connKeepAlive.add("\"/Services/Http Provider/ConnectionsInKeepAlive\"");
        altKeysTbl.put("Http Provider/ConnectionsInKeepAlive", connKeepAlive);
        ArrayList closedByClient = new ArrayList();
        closedByClient.add("\"/Services/Http Provider/Total connections/Closed by client\"");
        closedByClient.add("\"/Services/Http Provider/ConnectionsClosedByClient\"");
        altKeysTbl.put("Http Provider/ConnectionsClosedByClient", closedByClient);
        ArrayList unrecognizedConn = new ArrayList();
        unrecognizedConn.add("\"/Kernel/Connections Manipulator/OtherConnectionsCount\"");
        unrecognizedConn.add("\"/Kernel/Connections Manipulator/UnrecognizedConnectionsCount\"");
        altKeysTbl.put("CM/UnrecognizedConnectionsCount", unrecognizedConn);
        ArrayList currPoolSize = new ArrayList();
        currPoolSize.add("\"/Kernel/Connections Manipulator/TotalConnectionsCount\"");
        currPoolSize.add("\"/Kernel/Connections Manipulator/CurrentPoolSize\"");
        altKeysTbl.put("CM/CurrentPoolSize", currPoolSize);
        ArrayList jndiBoundObjs = new ArrayList();
        jndiBoundObjs.add("\"/Services/JNDI Registry/BoundObjectsCount\"");
        jndiBoundObjs.add("\"/Services/JNDI Registry/Bound Objects Count\"");
        altKeysTbl.put("JNDI/BoundObjs", jndiBoundObjs);
        ArrayList jndiByteCache = new ArrayList();
        jndiByteCache.add("\"/Services/JNDI Registry/ByteArrayCacheSize\"");
        jndiByteCache.add("\"/Services/JNDI Registry/Byte Array Cache Size\"");
        altKeysTbl.put("JNDI/ByteCacheSize", jndiByteCache);
        // From here on the single-path and group tables get their node-type codes; a group put
        // here without a list in altKeysTbl would hand populateMeasures a null list.
        keysTbl = new Hashtable();
        altKeyGrpsTbl = new Hashtable();
        altKeyGrpsTbl.put("ATP/ActiveThreadsCount", ONLY_SERVERS);
        altKeyGrpsTbl.put("ATP/WaitingTasksCount", ONLY_SERVERS);
        altKeyGrpsTbl.put("ATP/WaitingTasksQueueOverflow", ONLY_SERVERS);
        altKeyGrpsTbl.put("ATP/CurrentThreadPoolSize", ONLY_SERVERS);
        altKeyGrpsTbl.put("ATP/MaxThreadPoolSize", ONLY_SERVERS);
        altKeyGrpsTbl.put("ATP/WaitingTasksQueueSize", ONLY_SERVERS);
        altKeyGrpsTbl.put("ATP/ThreadPoolPercentageUsage", ONLY_SERVERS);
        // Connection counts are read only on the dispatcher node.
        keysTbl.put("\"/Kernel/Connections Manipulator/HTTPConnectionsCount\"", ONLY_DISPATCHER);
        keysTbl.put("\"/Kernel/Connections Manipulator/P4ConnectionsCount\"", ONLY_DISPATCHER);
        keysTbl.put("\"/Kernel/Connections Manipulator/IIOPConnectionsCount\"", ONLY_DISPATCHER);
        altKeyGrpsTbl.put("CM/UnrecognizedConnectionsCount", ONLY_DISPATCHER);
        altKeyGrpsTbl.put("CM/CurrentPoolSize", ONLY_DISPATCHER);
        keysTbl.put("\"/Services/Http Provider/Total connections/Closed by server: Connection-close\"", ONLY_DISPATCHER);
        keysTbl.put("\"/Services/Http Provider/Total connections/Closed by server: Timeout\"", ONLY_DISPATCHER);
        altKeyGrpsTbl.put("Http Provider/AllRequestsCount", ONLY_DISPATCHER);
        altKeyGrpsTbl.put("Http Provider/ConnectionsInKeepAlive", ONLY_DISPATCHER);
        altKeyGrpsTbl.put("Http Provider/ConnectionsClosedByClient", ONLY_DISPATCHER);
        keysTbl.put("\"/Services/Http Provider/General/ResponsesFromCacheCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Http Provider/General/AllRequestsCount\"", ONLY_SERVERS);
        altKeyGrpsTbl.put("SDK_JDBC/UsedManagedConnectionsCount", ONLY_SERVERS);
        altKeyGrpsTbl.put("SDK_JDBC/FreeManagedConnectionsCount", ONLY_SERVERS);
        altKeyGrpsTbl.put("SDK_JDBC/MaxManagedConnectionsNumber", ONLY_SERVERS);
        altKeyGrpsTbl.put("SDK_JDBC/WaitingForManagedConnectionCount", ONLY_SERVERS);
        keysTbl.put("\"/Services/Connector Service/Stand Alone/javax.resource.cci.ConnectionFactory/SDK_JDBC/Opened connections count", ONLY_SERVERS);
        keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/UsedManagedConnectionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/ManagedConnectionsUsageRate\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/FreeManagedConnectionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/MaxManagedConnectionsNumber\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/WaitingForManagedConnectionCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Connector Service/Applications/sap.com/com.sapportals.connectors.database/javax.resource.cci.ConnectionFactory/JDBCFactory/TimedOutConnectionRequests\"", ONLY_SERVERS);
        // Integer.valueOf(0) equals ALL_TYPES, so these paths are queried on the dispatcher and on
        // every server.
        keysTbl.put("\"/Services/JMX Adapter/NotificationQueue/ActiveThreads\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/JMX Adapter/NotificationQueue/Size\"", Integer.valueOf(0));
        keysTbl.put("\"/Kernel/Configuration Manager/Commit Duration\"", Integer.valueOf(0));
        keysTbl.put("\"/Kernel/Configuration Manager/Locked Exception Rate\"", Integer.valueOf(0));
        keysTbl.put("\"/Kernel/Configuration Manager/Cache Hit Rate\"", Integer.valueOf(0));
        keysTbl.put("\"/Kernel/Configuration Manager/Open For Read Rate\"", Integer.valueOf(0));
        keysTbl.put("\"/Kernel/Configuration Manager/Open For Write Rate\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/Log Configurator/General/TotalLogArchivesSize\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/Log Configurator/General/TotalLogFilesSize\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/Log Configurator/Messages/All\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/Log Configurator/Messages/Error\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/Log Configurator/Messages/Fatal\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/Log Configurator/Messages/Warning\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/JMX Adapter/ObjectNameCache/HitRate\"", ALL_TYPES);
        keysTbl.put("\"/Services/JMX Adapter/MBeanServer/ClusterWideNotificationListeners\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/JMX Adapter/MBeanServer/LocalMBeanRepositorySize\"", Integer.valueOf(0));
        keysTbl.put("\"/Services/P4 Provider/ExportedRemoteObjectsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/P4 Provider/RequestsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/P4 Provider/FailedRequestsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryAllocated\"", Integer.valueOf(0));
        keysTbl.put("\"/Kernel/Pool Manager/Aggregated Data/TotalMemoryUsed\"", Integer.valueOf(0));
        altKeyGrpsTbl.put("UsedMemory", ALL_TYPES);
        altKeyGrpsTbl.put("AllocatedMemory", ALL_TYPES);
        altKeyGrpsTbl.put("AllocatedMemoryRate", ALL_TYPES);
        altKeyGrpsTbl.put("AvailableMemory", ALL_TYPES);
        altKeyGrpsTbl.put("UsedMemoryRate", ALL_TYPES);
        keysTbl.put("\"/Services/Security/Aggregated Data/UnsuccessfulLogonAttemptsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Security/Aggregated Data/TotalSessionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Security/Aggregated Data/ActiveSessionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Security/Aggregated Data/InvalidSessionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Security/Aggregated Data/LoggedOffSessionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Security/Aggregated Data/TimedOutSessionsCount\"", ONLY_SERVERS);
        altKeyGrpsTbl.put("ActiveTransactionsCount", ONLY_SERVERS);
        keysTbl.put("\"/Services/Transaction/CommittedTransactionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Transaction/RolledBackTransactionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Transaction/SuspendedTransactionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Transaction/TimedOutTransactionsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Transaction/TransactionsSuccessRate\"", ONLY_SERVERS);
        // The int all_types is boxed to an Integer of 0 here, which populateMeasures reads the
        // same as ALL_TYPES.
        altKeyGrpsTbl.put("STP/ThreadPoolPercentageUsage", all_types);
        altKeyGrpsTbl.put("STP/WaitingTasksQueueSize", all_types);
        altKeyGrpsTbl.put("STP/WaitingTasksCount", all_types);
        altKeyGrpsTbl.put("STP/CurrentThreadPoolSize", all_types);
        altKeyGrpsTbl.put("STP/MaxThreadPoolSize", all_types);
        altKeyGrpsTbl.put("STP/WaitingTasksQueueOverflow", all_types);
        altKeyGrpsTbl.put("STP/ActiveThreadsCount", all_types);
        keysTbl.put("\"/Services/Timeout/EstimatedFrequencyPerMinute\"", all_types);
        altKeyGrpsTbl.put("JNDI/BoundObjs", ONLY_SERVERS);
        altKeyGrpsTbl.put("JNDI/ByteCacheSize", ONLY_SERVERS);
        keysTbl.put("\"/Services/Web Container/AllRequestsCount\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Web Container/CurrentHttpSessions\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Web Container/CurrentSecuritySessions\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Web Container/HttpSessionsInvalidatedApplication\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Web Container/SecuritySessionsInvalidatedByApplication\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Web Container/TimedOutHttpSessions\"", ONLY_SERVERS);
        keysTbl.put("\"/Services/Web Container/TimedOutSecuritySessions\"", ONLY_SERVERS);
        keysTbl.put("\"/Kernel/Session Manager/Active Web Sessions Count\"", ONLY_SERVERS);
        keysTbl.put("\"/Kernel/Session Manager/Logged-In Users Count\"", ONLY_SERVERS);
        keysTbl.put("\"/Kernel/Session Manager/Opened EJB Sessions Count\"", ONLY_SERVERS);
        keysTbl.put("\"/Kernel/Session Manager/Opened Security Sessions Count\"", ONLY_SERVERS);
        keysTbl.put("\"/Kernel/Session Manager/Opened Web Sessions Count\"", ONLY_SERVERS);
        // Computed once after both tables are filled, so the unreachable test assumes these tables
        // do not change afterwards.
        numUniqKeys = keysTbl.size() + altKeyGrpsTbl.size();
        INVALID_MONITOR_VALUE = new Double(INVALID_MONITOR_DOUBLE_VALUE);
        NADbl = new Double(-5D);
        syncString = new String("SapWasGenericTest");
        ht_ht_Dispatcher = new Hashtable();
        ht_ht_ht_Server = new Hashtable();
        ht_ht_SrvDescriptors = new Hashtable();
        ht_Sync = new Hashtable();
        ht_LastTime = new Hashtable();
        ht_lastValidKeyCheck = new Hashtable();
        ht_DispatcherIDs = new Hashtable();
        ht_UnreachableNodes = new Hashtable();
        ht_ValidKeysPerComp = new Hashtable();
        ht_Timeout = new Hashtable();
        // Reassigns the pattern and formatter with the same values the field initialisers already
        // gave.
        myDatePattern = "dd/MM/yy hh:mm:ss a";
        mySDF = new SimpleDateFormat(myDatePattern);
    }

    /**
     * Reads the connection parameters through the parent; the SID parameter wins over instancename
     * and either is uppercased. connectorport must be present, since it is tokenised without a
     * null check.
     */
    public SapWasGenericTest(String args[]) {
        super(args);
        host = targetHost;
        username = getValueForParam("username");
        password = getValueForParam("password");
        instanceName = getValueForParam("SID");
        if (instanceName == null) {
            instanceName = getValueForParam("instancename");
            if (instanceName != null)
                instanceName = instanceName.toUpperCase();
        } else {
            instanceName = instanceName.toUpperCase();
        }
        connPort = getValueForParam("connectorport");
        // This value only feeds thisComp; handleClusIDs reads the parameter again.
        String dispatcherID = getValueForParam("DispatcherID");
        getValueForParam("ServerIDs");
        // Example: a measurePeriod of 300000 gives a cutoff of 450000, so a component not polled
        // within one and a half periods is treated as stale.
        staleMillis = (long) (1.5D * measurePeriod);
        printOut("Stale cutoff in milliseconds = " + staleMillis);
        StringTokenizer portitems = new StringTokenizer(connPort, ",");
        // Example: "50004, 50104" becomes ["50004", "50104"]; the loop body is empty and the add
        // runs as the update step.
        for (; portitems.hasMoreElements(); connportarrlist.add(portitems.nextElement().toString().trim()));
        fixedTestPeriod = true;
        // Example: host "h1", ports "50004,50104", SID "j2e" and DispatcherID "default" give
        // "h1:50004,50104#J2E#default".
        thisComp = targetHost + ":" + connPort + "#" + instanceName + "#" + dispatcherID;
        String debug = getValueForParam("debug");
        // "true" is matched after trimming and in any case, "yes" in any case but untrimmed;
        // anything else, including a missing parameter, turns debugging off.
        if (debug != null && (debug.trim().equalsIgnoreCase("true") || debug.equalsIgnoreCase("yes")))
            debugFlag = true;
        else
            debugFlag = false;
        printOut("DEBUG : Number of alt key groups = " + altKeyGrpsTbl.size());
        printOut("SapWasGenericTest Constructor over.");
    }

    /**
     * Called from appServerConnect after a connection opens, which storeMeasures runs inside the
     * component's lock. Resolves the dispatcher ID and server descriptors once per component and
     * reuses them until removeCompData drops them.
     */
    public void handleClusIDs() {
        String dispatcherID = getValueForParam("DispatcherID");
        String serverIDStr = getValueForParam("ServerIDs");
        // Read before the lock; discovery is skipped only when both the dispatcher ID and the
        // descriptor table are already cached.
        String complexID = (String) ht_DispatcherIDs.get(thisComp);
        Hashtable tmpht = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
        synchronized (thisComp) {
            printOut("synch");
            if (complexID == null || tmpht == null) {
                // Auto-discovery runs only when one of the two parameters is "default" in any
                // case; both must be present, as they are compared without a null check. Otherwise
                // the given values are stored as they are.
                if (dispatcherID.equalsIgnoreCase("default") || serverIDStr.equalsIgnoreCase("default")) {
                    complexID = populateClusterIDs(dispatcherID, serverIDStr);
                    // Splits at the first "|": "100|server0:12,server1:13" gives dispatcher "100"
                    // and that server list.
                    int index = complexID.indexOf("|");
                    dispatcherID = complexID.substring(0, index);
                    serverIDStr = complexID.substring(index + 1);
                } else {
                    printOut("Non-default Dispatcher ID : " + dispatcherID + " server IDs : " + serverIDStr);
                }
                // The resolved ID, or "none", is cached even when discovery fell back to the
                // parameter value.
                ht_DispatcherIDs.put(thisComp, dispatcherID);
                tmpht = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
                if (tmpht == null) {
                    // parseAndStoreSrvIDs writes under thisComp only when no table exists, so the
                    // re-read picks up what it stored.
                    parseAndStoreSrvIDs(serverIDStr);
                    tmpht = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
                }
            }
            printOut("Cluster IDs : dispatcher ID = " + (String) ht_DispatcherIDs.get(thisComp) + " server IDs = " + tmpht.toString());
            // Creates the per-node server value table so populateMeasures and getMeasures find
            // one.
            if ((Hashtable) ht_ht_ht_Server.get(thisComp) == null)
                ht_ht_ht_Server.put(thisComp, new Hashtable());
        }
    }

    /**
     * Works out the dispatcher and server cluster node IDs over JMX. It returns
     * "dispatcherID|serverList". On any lookup failure it falls back to the values it was given.
     * When the fallback is taken early, the server list is returned as it came in. After a
     * successful scan it is rewritten as "serverN:id" pairs sorted by numeric ID, unless it was
     * given as "descriptor:id" pairs.
     */
    public String populateClusterIDs(String dispatcherID, String serverIDStr) {
        ObjectName objName = null;
        String val = null;
        String attrVal = null;
        boolean findServers = true;
        boolean mspAvailable = false;
        Iterator iter = null;
        ArrayList longArr = new ArrayList();
        // A given server list is taken as the result and findServers turns off, so the scan below
        // only looks for the dispatcher.
        if (!serverIDStr.equalsIgnoreCase("default")) {
            findServers = false;
            attrVal = serverIDStr;
            printOut("findServers is false. serverIDs = " + attrVal);
        }
        // Without a connection the inputs are echoed back; when reached through handleClusIDs from
        // appServerConnect, mbsc is already open.
        if (mbsc == null) {
            if (val == null)
                val = dispatcherID;
            if (attrVal == null)
                attrVal = serverIDStr;
            return val + "|" + attrVal;
        }
        try {
            // Queries per-node runtime MBeans of the "msp" service. A failed or empty query sets
            // mspAvailable to true, which sends the scan to the second branch; any match keeps the
            // first branch.
            objName = ObjectNameFactory.getNameForServerChildPerNode("SAP_J2EEServiceRuntimePerNode", "msp", null, instanceName);
        } catch (MalformedObjectNameException ex) {
            printOut("Could not determine dispatcher and serverIDs! Exception while getting server children : " + ex.toString());
            logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting server children : " + ex.toString());
            mspAvailable = true;
        }
        Set objSet = null;
        try {
            objSet = mbsc.queryNames(objName, null);
            if (objSet == null)
                mspAvailable = true;
            if (objSet != null && objSet.size() == 0)
                mspAvailable = true;
            printOut("debug : msp : objSet is " + objSet);
        } catch (IOException ex1) {
            mspAvailable = true;
            printOut("Could not determine dispatcher and serverIDs! Exception while querying names : " + ex1.toString());
            logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while querying names : " + ex1.toString());
        }
        printOut("DEBUG : MSP is available in this SAP System, executing Runtime Control Class with ssl. The version flag = " + mspAvailable);
        if (!mspAvailable) {
            // First branch: each node's ServiceInfo attribute must be a Map holding HEADER_NAME. A
            // header containing the node's own ID and splitting into exactly four ';' fields has
            // its third field checked.
            iter = objSet.iterator();
            ObjectName objectName = null;
            AttributeList attrList = null;
            String attributeNames[] = {
                "ServiceInfo"
            };
            String attr = null;
            String clusElemID = null;
            int gotDispatcher = 0;
            // Nodes are examined in the set's order; an attribute read failure ends the scan and
            // returns whatever was found so far, with missing parts filled from the inputs.
            while (iter.hasNext()) {
                objectName = (ObjectName) iter.next();
                clusElemID = ObjectNameFactory.getClusterNode(objectName);
                printOut("debug : cluster element ID " + clusElemID);
                try {
                    attrList = mbsc.getAttributes(objectName, attributeNames);
                    // Each pass reads the attributes of the current node, and they are examined
                    // below before the next node is taken.
                } catch (InstanceNotFoundException ex) {
                    printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex.toString());
                    logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex.toString());
                    if (val == null)
                        val = dispatcherID;
                    if (attrVal == null)
                        attrVal = serverIDStr;
                    return val + "|" + attrVal;
                } catch (ReflectionException ex) {
                    printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex.toString());
                    logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex.toString());
                    if (val == null)
                        val = dispatcherID;
                    if (attrVal == null)
                        attrVal = serverIDStr;
                    return val + "|" + attrVal;
                } catch (IOException ex) {
                    printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex.toString());
                    logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex.toString());
                    if (val == null)
                        val = dispatcherID;
                    if (attrVal == null)
                        attrVal = serverIDStr;
                    return val + "|" + attrVal;
                }
                Hashtable hTable = new Hashtable();
                printOut("findServers =  " + findServers);
                for (int i = 0; i < attrList.size(); i++) {
                    if (gotDispatcher == 0) {
                        Attribute attribute = (Attribute) attrList.get(i);
                        attr = attribute.getName();
                        hTable.putAll((Map) attribute.getValue());
                        String serviceInfo = (String) hTable.get("HEADER_NAME");
                        if (serviceInfo.indexOf(clusElemID) != -1) {
                            printOut("DEBUG : Cluster Id exists in ServiceInfo::HEADER_NAME = " + serviceInfo);
                            StringTokenizer stringtokenizer = new StringTokenizer(serviceInfo, ";");
                            if (stringtokenizer.countTokens() == 4) {
                                stringtokenizer.nextToken();
                                stringtokenizer.nextToken();
                                String tDispatcherId = stringtokenizer.nextToken();
                                stringtokenizer.nextToken();
                                // An ID ending in "00" is taken as the dispatcher and stops
                                // further header checks; one ending in "20" or anything else
                                // leaves "none".
                                if (tDispatcherId.endsWith("00")) {
                                    printOut("DEBUG : Found Dispatcher Id = " + tDispatcherId);
                                    val = tDispatcherId;
                                    gotDispatcher = 1;
                                } else if (tDispatcherId.endsWith("20")) {
                                    printOut("DEBUG : Found ICM Id = " + tDispatcherId);
                                    val = "none";
                                } else {
                                    val = "none";
                                }
                            }
                        }
                    }
                    // With findServers true, each attribute resets val to "none" and appends the
                    // node's ID, skipping it when the joined list already contains it as a
                    // substring; the last examined attribute therefore always leaves val as
                    // "none".
                    if (!findServers)
                        continue;
                    val = "none";
                    printOut("No Dispatcher in val. So, Dispatcher ID retained as none");
                    if (attrVal == null)
                        attrVal = clusElemID;
                    else if (attrVal.indexOf(clusElemID) == -1)
                        attrVal = attrVal + "," + clusElemID;
                }
            }
        } else {
            // Second branch: reads RuntimeControlClassName from each per-node "ssl" service MBean.
            // The first node whose value contains "dispatcher" in any case becomes the dispatcher,
            // and other nodes become server IDs.
            boolean foundDispatcher = false;
            ObjectName objectName = null;
            Set objSet1 = null;
            String attr = null;
            String clusElemID = null;
            try {
                objectName = ObjectNameFactory.getNameForServerChildPerNode("SAP_J2EEServicePerNode", "ssl", null, instanceName);
            } catch (MalformedObjectNameException ex2) {
                printOut("Could not determine dispatcher and serverIDs! Exception while getting server children : " + ex2.toString());
                logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting server children : " + ex2.toString());
                // Failures before any node is read return the inputs unchanged instead of filling
                // in field by field.
                return dispatcherID + "|" + serverIDStr;
            }
            try {
                objSet1 = mbsc.queryNames(objectName, null);
                printOut("debug : ssl : objSet " + objSet1);
            } catch (IOException ex3) {
                printOut("Could not determine dispatcher and serverIDs! Exception while querying names : " + ex3.toString());
                logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while querying names : " + ex3.toString());
                return dispatcherID + "|" + serverIDStr;
            }
            Iterator iter1 = objSet1.iterator();
            AttributeList attrList = null;
            String attributeNames[] = {
                "RuntimeControlClassName"
            };
            Attribute attribute;
            Object value;
            while (iter1.hasNext()) {
                objectName = (ObjectName) iter1.next();
                clusElemID = ObjectNameFactory.getClusterNode(objectName);
                printOut("debug : cluster element ID " + clusElemID);
                try {
                    attrList = mbsc.getAttributes(objectName, attributeNames);
                } catch (InstanceNotFoundException ex4) {
                    printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex4.toString());
                    logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex4.toString());
                    if (val == null)
                        val = dispatcherID;
                    if (attrVal == null)
                        attrVal = serverIDStr;
                    return val + "|" + attrVal;
                } catch (ReflectionException ex5) {
                    printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex5.toString());
                    logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex5.toString());
                    if (val == null)
                        val = dispatcherID;
                    if (attrVal == null)
                        attrVal = serverIDStr;
                    return val + "|" + attrVal;
                } catch (IOException ex6) {
                    printOut("Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex6.toString());
                    logToErrorFile("ERROR", entity, "Could not determine dispatcher and serverIDs! Exception while getting attributes : " + ex6.toString());
                    if (val == null)
                        val = dispatcherID;
                    if (attrVal == null)
                        attrVal = serverIDStr;
                    return val + "|" + attrVal;
                }
                printOut("findServers =  " + findServers);
                for (int i = 0; i < attrList.size(); i++) {
                    if (!foundDispatcher) {
                        attribute = (Attribute) attrList.get(i);
                        attr = attribute.getName();
                        value = attribute.getValue();
                        printOut("pop dispatcher element clus ID debug : attr name = " + attr + " val = " + value);
                        if (value.toString().toLowerCase().indexOf(DISPATCHER.toLowerCase()) != -1) {
                            val = clusElemID;
                            foundDispatcher = true;
                            printOut("populateClusterIDs : Found dispatcher ID " + val);
                            // With a given server list nothing more is needed from this node once
                            // the dispatcher is found.
                            if (!findServers)
                                break;
                            continue;
                        }
                    }
                    if (!findServers)
                        continue;
                    printOut("populateClusterIDs : Trying to find server IDs");
                    // The first server ID starts the list; later ones are appended unless the
                    // joined list already contains them as a substring.
                    if (attrVal == null) {
                        attrVal = clusElemID;
                        printOut("populateClusterIDs : Found first server ID : " + attrVal);
                        continue;
                    }
                    if (attrVal.indexOf(clusElemID) == -1) {
                        attrVal = attrVal + "," + clusElemID;
                        printOut("populateClusterIDs : serverIDs modified : " + attrVal);
                    }
                }
            }
        }
        printOut("Autodetermined Dispatcher ID = " + val + " Server IDs = " + attrVal);
        // Every server ID must parse as a long, because the list is sorted by numeric value. For
        // example, "12,3" becomes "server0:3,server1:12". The descriptor is the position in sorted
        // order, not the node's own name. Given "descriptor:id" pairs are kept as they are.
        boolean pairsGiven = attrVal != null && attrVal.indexOf(':') != -1;
        StringTokenizer t = new StringTokenizer(attrVal == null || pairsGiven ? "" : attrVal, ",");
        while (t.hasMoreTokens()) {
            String next = t.nextToken();
            printOut("Got server " + next);
            if (null != next) {
                // A non-numeric server ID throws NumberFormatException here; it is not caught in
                // this method and reaches storeMeasures' catch through handleClusIDs and
                // appServerConnect.
                long index = Long.parseLong(next);
                longArr.add(new Long(index));
            }
        }
        Collections.sort(longArr);
        printOut("Sorted Arraylist :" + longArr);
        StringBuffer finalServerIds = new StringBuffer();
        for (int i = 0; i < longArr.size(); i++) {
            finalServerIds.append("server" + i + ":" + longArr.get(i));
            if (i != longArr.size() - 1) {
                finalServerIds.append(",");
            }
        }
        printOut("Final server ids :" + finalServerIds.toString());
        logToErrorFile("INFO", reportingName + " " + entity, "Final server ids : " + finalServerIds.toString());
        // A DispatcherID parameter of "none" overrides whatever the scan found.
        if (dispatcherID.equalsIgnoreCase("none")) {
            val = dispatcherID;
            printOut("Dispatcher ID retained as none");
        }
        // Example: dispatcher "100" and found IDs "13,12" return "100|server0:12,server1:13"; when
        // no server is found the part after "|" is empty.
        return val + "|" + (pairsGiven ? attrVal : finalServerIds.toString());
    }

    /**
     * Replaces password with its decrypted form in place; both connection methods send the field
     * as is, so it has to have run before them.
     */
    protected void decryptPassword() {
        password = EgCrypt.decrypt(password);
    }

    /**
     * Returns false until handleClusIDs has stored an ID for this component; only a stored "none",
     * in any case, gives true.
     */
    protected boolean isDispatcherNone() {
        String dispatcherID = (String) ht_DispatcherIDs.get(thisComp);
        if (dispatcherID == null)
            return false;
        if (dispatcherID.equalsIgnoreCase("none"))
            return true;
        else
            return false;
    }

    /**
     * Builds server ID to descriptor: "server0:12" maps "12" to "server0" with both parts trimmed,
     * while a bare "12" maps to itself untrimmed. A table already stored for thisComp is kept and
     * the new one discarded.
     */
    public void parseAndStoreSrvIDs(String serverIDStr) {
        printOut("New serverIDs is " + serverIDStr);
        Hashtable tmpSrvIDsAndDescriptors = new Hashtable();
        StringTokenizer t = new StringTokenizer(serverIDStr, ",");
        while (t.hasMoreTokens()) {
            String next = t.nextToken();
            printOut("Got server " + next);
            int index = next.indexOf(':');
            if (index != -1) {
                String serverDescriptor = next.substring(0, index).trim();
                String serverID = next.substring(index + 1).trim();
                printOut("Server descriptor = " + serverDescriptor);
                printOut("Server ID = " + serverID);
                tmpSrvIDsAndDescriptors.put(serverID, serverDescriptor);
            } else {
                tmpSrvIDsAndDescriptors.put(next, next);
            }
        }
        if (ht_ht_SrvDescriptors.get(thisComp) == null) {
            ht_ht_SrvDescriptors.put(thisComp, tmpSrvIDsAndDescriptors);
            printOut("Server descriptors and IDs: " + tmpSrvIDsAndDescriptors);
        }
    }

    /**
     * Tries the connector ports and returns true once mbsc is open and cluster IDs are resolved;
     * false means every port failed and this component's cache was dropped.
     */
    protected boolean appServerConnect() {
        for (int i = 0; i < connportarrlist.size(); i++) {
            String SapWebConPortnum = (String) connportarrlist.get(i);
            // A remembered port still in the list is tried first, and the decrement cancels the
            // loop's increment. Example: ports [A,B] with ActivePort B try B at index -1; if that
            // fails, ActivePort is cleared and A at 0 and then B at 1 follow.
            if (connportarrlist.contains(ActivePort)) {
                SapWebConPortnum = ActivePort;
                i--;
            }
            printOut(">> Checking connectivity with " + targetHost + ":" + SapWebConPortnum + "#" + instanceName + "#" + getValueForParam("DispatcherID") + " " + entity + " : [ " + mySDF.format(new Date()) + " ] : " + "sapwasgenerictest" + ":  All port: " + connportarrlist + " current port: " + SapWebConPortnum);
            long prevtime = 0L;
            long startTime = 0L;
            long currtime = 0L;
            try {
                // Call timeout: 30000 on the first call, afterwards the average of the previous
                // timeout and the last measured connect time. Example: stored 30000 and 2000 give
                // 16000; another 2000 ms connect then gives 9000.
                if (ht_Timeout.size() > 0 && ht_Timeout.containsKey("currtimeout") && ht_Timeout.containsKey("prevtimeout")) {
                    currtime = ((Long) ht_Timeout.get("currtimeout")).longValue();
                    prevtime = ((Long) ht_Timeout.get("prevtimeout")).longValue();
                }
                long callTimeout = currtime;
                if (currtime > 0L)
                    callTimeout = (currtime + prevtime) / 2L;
                else if (currtime == 0L)
                    callTimeout = 0x7530L;
                // An already open connection is reused without timing, so prevtime keeps its
                // stored value.
                if (mbsc == null) {
                    props = new Properties();
                    props.setProperty("java.naming.factory.initial", "com.sap.engine.services.jndi.InitialContextFactoryImpl");
                    props.setProperty("CallTimeout", String.valueOf(callTimeout));
                    props.setProperty("java.naming.security.principal", username);
                    props.setProperty("java.naming.security.credentials", password);
                    props.setProperty("java.naming.provider.url", host + ":" + SapWebConPortnum);
                    startTime = System.currentTimeMillis();
                    mbsc = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", props);
                    long endTime = System.currentTimeMillis();
                    prevtime = endTime - startTime;
                    printOut("Time Taken in milliseconds " + (endTime - startTime));
                    printOut("appserverconnect called :CallTimeout " + props.getProperty("CallTimeout"));
                    printOut("DEBUG : connected to Sap WebApplication Server");
                }
                // Saved on every pass without an exception, so reuse also moves the stored timeout
                // toward the last measured connect time.
                ht_Timeout.put("currtimeout", Long.valueOf(callTimeout));
                ht_Timeout.put("prevtimeout", Long.valueOf(prevtime));
            } catch (Exception e) {
                long endTime = System.currentTimeMillis();
                ActivePort = "";
                printOut("Time Taken in milliseconds " + (endTime - startTime));
                printOut("Exception appserverconnect method");
                printOut("DEBUG : Exception while trying to connect to Sap WebApplication Server : " + e.toString());
                logToErrorFile("ERROR", entity, e.toString());
                e.printStackTrace();
            }
            printOut("mbsc is " + mbsc);
            if (mbsc != null) {
                // A connection on a port other than the remembered one makes that port the new
                // ActivePort.
                if (!connportarrlist.contains(ActivePort)) {
                    ActivePort = connportarrlist.get(i).toString();
                    System.out.println(">> " + targetHost + ":" + SapWebConPortnum + "#" + instanceName + "#" + getValueForParam("DispatcherID") + " " + entity + " : [ " + mySDF.format(new Date()) + " ] : Active Port Number is " + connportarrlist.get(i) + " ");
                    break;
                }
                if (connportarrlist.contains(ActivePort)) {
                    System.out.println(">> " + targetHost + ":" + SapWebConPortnum + "#" + instanceName + "#" + getValueForParam("DispatcherID") + " " + entity + " : [ " + mySDF.format(new Date()) + " ] : Active Port Number is " + ActivePort + " ");
                    break;
                }
            }
        }
        // With no port working, removeCompData drops this component's values and IDs, so
        // getMeasures returns nothing for it until a later poll connects and discovery runs again.
        if (mbsc == null) {
            printOut("Connection error : connection object is null");
            removeCompData(thisComp);
            return false;
        }
        // Discovery queries the open connection, so it runs only after a successful connect.
        handleClusIDs();
        printOut("Connection made.");
        return true;
    }

    /**
     * Tests whether any connector port accepts a connection, using its own short-lived p4Conn and
     * its own timeout entries; returns true on the first port that connects, closing that
     * connection at once.
     */
    protected boolean isP4Connected() {
        boolean flag = false;
        for (int i = 0; i < connportarrlist.size(); i++) {
            String SapWebConPortnum = (String) connportarrlist.get(i);
            if (connportarrlist.contains(ActivePort)) {
                SapWebConPortnum = ActivePort;
                i--;
            }
            printOut(">> " + targetHost + ":" + SapWebConPortnum + "#" + instanceName + "#" + getValueForParam("DispatcherID") + " " + entity + " : [ " + mySDF.format(new Date()) + " ] : " + "sapwasgenerictest" + ":  All port: " + connportarrlist + " current port: " + SapWebConPortnum);
            long startTime = 0L;
            long endTime = 0L;
            long prevtime = 0L;
            long currtime = 0L;
            try {
                if (ht_Timeout.size() > 0 && ht_Timeout.containsKey("p4currtimeout") && ht_Timeout.containsKey("p4prevtimeout")) {
                    currtime = ((Long) ht_Timeout.get("p4currtimeout")).longValue();
                    prevtime = ((Long) ht_Timeout.get("p4prevtimeout")).longValue();
                }
                // Same averaging as appServerConnect, kept under the p4 keys so the two timeouts
                // evolve separately.
                long tmp = currtime;
                if (currtime > 0L)
                    tmp = (currtime + prevtime) / 2L;
                else if (currtime == 0L)
                    tmp = 0x7530L;
                // Unlike appServerConnect, a new connection is opened on every pass, whatever
                // p4Conn held before.
                Properties props = new Properties();
                props.setProperty("java.naming.factory.initial", "com.sap.engine.services.jndi.InitialContextFactoryImpl");
                props.setProperty("java.naming.security.principal", username);
                props.setProperty("java.naming.security.credentials", password);
                props.setProperty("java.naming.provider.url", host + ":" + SapWebConPortnum);
                startTime = System.currentTimeMillis();
                p4Conn = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", props);
                endTime = System.currentTimeMillis();
                prevtime = endTime - startTime;
                printOut("Time Taken in milliseconds " + (endTime - startTime));
                printOut("appserverconnect called :CallTimeout " + props.getProperty("CallTimeout"));
                printOut("DEBUG : connected to Sap WebApplication Server");
                if (p4Conn != null) {
                    // Mirrors appServerDisconnect's first-call probe, with separate counters for
                    // this connection.
                    if (p4countjar == 0) {
                        ClassLoader loader = null;
                        if (loader == null)
                            loader = ClassLoader.getSystemClassLoader();
                        try {
                            loader.loadClass("com.sap.jmx.remote.JmxConnectionClosable");
                            p4newJars = p4Conn instanceof JmxConnectionClosable;
                            ((JmxConnectionClosable) p4Conn).close();
                            printOut("Class(com.sap.jmx.remote.JmxConnectionClosable) Found");
                            printOut("Closed MBeanServerConnection");
                        } catch (Exception e) {
                            if (!p4newJars)
                                printOut("No Class(com.sap.jmx.remote.JmxConnectionClosable) Found");
                        }
                        p4countjar++;
                    } else if (p4countjar > 0 && p4newJars) {
                        ((JmxConnectionClosable) p4Conn).close();
                        printOut("Closed MBeanServerConnection");
                    }
                    p4Conn = null;
                    printOut("Set MBeanServerConnection to null");
                    flag = true;
                }
                ht_Timeout.put("p4currtimeout", Long.valueOf(tmp));
                ht_Timeout.put("p4prevtimeout", Long.valueOf(prevtime));
            } catch (Exception e) {
                flag = false;
                ActivePort = "";
            }
            if (flag) {
                if (!connportarrlist.contains(ActivePort)) {
                    ActivePort = connportarrlist.get(i).toString();
                    System.out.println(">> " + targetHost + ":" + SapWebConPortnum + "#" + instanceName + "#" + getValueForParam("DispatcherID") + " " + entity + " : [ " + mySDF.format(new Date()) + " ] : Active Port Number is " + connportarrlist.get(i) + " ");
                    return flag;
                }
                if (connportarrlist.contains(ActivePort)) {
                    System.out.println(">> " + targetHost + ":" + SapWebConPortnum + "#" + instanceName + "#" + getValueForParam("DispatcherID") + " " + entity + " : [ " + mySDF.format(new Date()) + " ] : Active Port Number is " + ActivePort + " ");
                    return flag;
                }
            }
        }
        return flag;
    }

    /**
     * Closes mbsc if open and always sets it to null, so the next appServerConnect opens a fresh
     * connection.
     */
    protected void appServerDisconnect() {
        if (mbsc != null) {
            // On the first call, a failure to load the class leaves newJars false, so later calls
            // never try to close again.
            if (countjar == 0) {
                ClassLoader loader = null;
                if (loader == null)
                    loader = ClassLoader.getSystemClassLoader();
                try {
                    loader.loadClass("com.sap.jmx.remote.JmxConnectionClosable");
                    // A connection that is not a JmxConnectionClosable leaves newJars false and
                    // makes the cast throw, which the catch absorbs.
                    newJars = mbsc instanceof JmxConnectionClosable;
                    ((JmxConnectionClosable) mbsc).close();
                    printOut("Class(com.sap.jmx.remote.JmxConnectionClosable) Found");
                    printOut("Closed MBeanServerConnection");
                } catch (Exception e) {
                    if (!newJars)
                        printOut("No Class(com.sap.jmx.remote.JmxConnectionClosable) Found");
                }
                countjar++;
            } else if (countjar > 0 && newJars) {
                ((JmxConnectionClosable) mbsc).close();
                printOut("Closed MBeanServerConnection");
            }
            mbsc = null;
            printOut("Set MBeanServerConnection to null");
        }
    }

    /**
     * Polls the server for this component at most once per cache window and stores the results in
     * the shared tables; all instances with the same thisComp serialise on one lock object.
     */
    protected void storeMeasures() {
        boolean useCached = true;
        // Creates the per-component lock under syncString with a second check inside, so instances
        // racing here end up holding the same stored String.
        String mySync = (String) ht_Sync.get(thisComp);
        if (mySync == null) {
            synchronized (syncString) {
                mySync = (String) ht_Sync.get(thisComp);
                if (mySync == null) {
                    ht_Sync.put(thisComp, new String(thisComp));
                    mySync = (String) ht_Sync.get(thisComp);
                }
            }
        }
        // The cache check, the poll and stale removal all run under this lock, which getMeasures
        // also takes, so readers wait until a poll has finished.
        synchronized (mySync) {
            printOut("DEBUG : " + entity + " has started with sync block in storeMeasures.");
            long thisTimeMillis = System.currentTimeMillis();
            long lastTimeMillis = 0L;
            Long lastTime = (Long) ht_LastTime.get(thisComp);
            if (lastTime != null)
                lastTimeMillis = lastTime.longValue();
            // Polls once at least 0.9 of a measure period has passed since the last complete poll.
            // Example: a period of 300000 gives 270000, so an instance arriving 200000 after
            // another's poll reuses its values. A missing time counts as 0 and forces a poll.
            if (thisTimeMillis - lastTimeMillis >= 0.9D * measurePeriod)
                useCached = false;
            else
                useCached = true;
            printOut("useCachedMetrics: " + useCached);
            if (!useCached || forcedRepoll) {
                forcedRepoll = false;
                try {
                    String serverID = null;
                    // A failed connect returns before displayResults and removeStaleData; the
                    // finally block still calls appServerDisconnect.
                    if (!appServerConnect()) {
                        printOut("Error : Could not get measures");
                        appServerDisconnect();
                        return;
                    }
                    String dispatcherID = (String) ht_DispatcherIDs.get(thisComp);
                    Hashtable serverDescriptors = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
                    Enumeration iter = null;
                    if (mbsc != null) {
                        // Dispatcher "none" skips the dispatcher node; every entry of the
                        // descriptor table is then polled as a server node.
                        if (dispatcherID.equalsIgnoreCase("none")) {
                            printOut("DEBUG : Not querying dispatcher for AS JAVA type SAP system");
                        } else {
                            printOut("DEBUG : About to populateMeasures for the dispatcher");
                            populateMeasures(dispatcherID, false);
                        }
                        iter = serverDescriptors.keys();
                        String serverDescriptor;
                        // The update clause calls populateMeasures after the body has read the
                        // next server ID, so each ID is polled exactly once.
                        for (; iter.hasMoreElements(); populateMeasures(serverID, true)) {
                            serverID = (String) iter.nextElement();
                            serverDescriptor = (String) serverDescriptors.get(serverID);
                            printOut("DEBUG : About to populateMeasures for server " + serverDescriptor + " with ID " + serverID);
                        }
                        // Only a poll that finished all nodes updates the time; an exception
                        // leaves the old time so the next call polls again.
                        ht_LastTime.put(thisComp, new Long(System.currentTimeMillis()));
                        printOut("Updated lastTime to " + System.currentTimeMillis());
                    }
                } catch (Exception e1) {
                    logToErrorFile("ERROR", entity, "Error in storeMeasures() : " + e1.toString());
                    e1.printStackTrace();
                } finally {
                    appServerDisconnect();
                }
                displayResults();
            }
            // Runs on cached and fresh calls alike and checks every component in ht_LastTime, not
            // only this one.
            removeStaleData();
            printOut("DEBUG : " + entity + " has done with sync block in storeMeasures.");
            return;
        }
    }

    /**
     * Queries one node (type true for a server, false for the dispatcher) and replaces that node's
     * cached key-to-value map, sentinels included. Single paths are read directly, groups use the
     * node's remembered alternative, and wildcard subtrees are listed again each time.
     */
    private void populateMeasures(String clusterNodeID, boolean type) {
        String myKeyName = null;
        String monitorVal = null;
        java.util.Hashtable srvMeasures = new Hashtable();
        int numMonitorsWithNoData = 0;
        Integer INVALID_MONITOR_INDEX_OBJ = new Integer(INVALID_MONITOR_INDEX);
        Integer NSR_MONITOR_INDEX_OBJ = new Integer(NAMSR_MONITOR_INDEX);
        Enumeration keysEnum = keysTbl.keys();
        int shouldQuery;
        while (keysEnum.hasMoreElements()) {
            myKeyName = (String) keysEnum.nextElement();
            shouldQuery = ((Integer) keysTbl.get(myKeyName)).intValue();
            // Code 0 is queried on every node; code 1 is skipped on servers and code 2 on the
            // dispatcher.
            if (shouldQuery == only_dispatcher && type || shouldQuery == only_servers && !type) {
                if (type)
                    printOut("No need to query any server node for monitor " + myKeyName);
                else
                    printOut("No need to query dispatcher node for monitor " + myKeyName);
                continue;
            }
            monitorVal = getAttrVal(myKeyName, clusterNodeID);
            if (!monitorVal.equals(INVALID_MONITOR_VALUE_STR) && !monitorVal.equals(NAMeasureStr)) {
                printOut("monitor " + myKeyName + " has valid result " + monitorVal + "");
            } else {
                if (monitorVal.equals(INVALID_MONITOR_VALUE_STR))
                    printOut("Error : monitor " + myKeyName + " seems to be invalid");
                else
                    printOut("Error : monitor " + myKeyName + " has -5 measure. Marking as invalid");
                numMonitorsWithNoData++;
            }
            srvMeasures.put(myKeyName, monitorVal);
        }
        Integer objIndex = new Integer(-1);
        // Per-node cache of which alternative in each group answered; a node without an entry goes
        // through discovery on this call.
        Hashtable htSecondHashtable = (Hashtable) ht_ValidKeysPerComp.get(thisComp);
        if (htSecondHashtable == null) {
            htSecondHashtable = new Hashtable();
            ht_ValidKeysPerComp.put(thisComp, htSecondHashtable);
        }
        printOut("DEBUG: Getting valid keys List for " + clusterNodeID);
        Hashtable validKeysTbl = (Hashtable) htSecondHashtable.get(clusterNodeID);
        boolean findValidKeys = false;
        if (validKeysTbl == null) {
            findValidKeys = true;
            validKeysTbl = new Hashtable();
            printOut("DEBUG: Need to store valid keys list for " + clusterNodeID);
        }
        printOut("Valid keys table = " + validKeysTbl);
        Integer objIndex1 = null;
        Enumeration altKeyGrpsEnum = altKeyGrpsTbl.keys();
        int numKeyGrpsForNode = 0;
        int i;
        while (altKeyGrpsEnum.hasMoreElements()) {
            String altKeyGrpName = (String) altKeyGrpsEnum.nextElement();
            shouldQuery = ((Integer) altKeyGrpsTbl.get(altKeyGrpName)).intValue();
            ArrayList altKeysList1 = (ArrayList) altKeysTbl.get(altKeyGrpName);
            printOut("Processing key group " + altKeyGrpName);
            // For a server node this branch only logs and the loop moves on, since nothing follows
            // the if-else; either way the group is skipped.
            if (shouldQuery == only_dispatcher && type || shouldQuery == only_servers && !type) {
                if (type) {
                    printOut("DEBUG: No need to query any server node for group " + altKeyGrpName);
                } else {
                    printOut("DEBUG: No need to query dispatcher node for group " + altKeyGrpName);
                    continue;
                }
            } else {
                numKeyGrpsForNode++;
                int m = 0;
                if (findValidKeys) {
                    // Tries alternatives in list order and stops at the first real value,
                    // recording its index. If none answers, the index and monitorVal left are
                    // those of the last alternative: three alternatives giving -9999.0, -5.0 and
                    // -9999.0 cache -2 and store "-9999.0".
                    for (i = 0; i < altKeysList1.size(); i++) {
                        myKeyName = (String) altKeysList1.get(i);
                        monitorVal = getAttrVal(myKeyName, clusterNodeID);
                        if (monitorVal.equals(INVALID_MONITOR_VALUE_STR))
                            objIndex1 = INVALID_MONITOR_INDEX_OBJ;
                        else
                        if (monitorVal.equals(NAMeasureStr))
                            objIndex1 = NSR_MONITOR_INDEX_OBJ;
                        else {
                            printOut("Finding valid key index :  : Got result " + monitorVal + " for monitor " + myKeyName + " and key group " + altKeyGrpName + " for cluster node " + clusterNodeID + ". index " + i);
                            objIndex1 = new Integer(i);
                            break;
                        }
                    }

                    if (i == altKeysList1.size()) {
                        printOut("No data could be found for key group " + altKeyGrpName);
                        numMonitorsWithNoData++;
                    }
                    validKeysTbl.put(altKeyGrpName, objIndex1);
                } else {
                    // Cached pass: a negative index yields the matching sentinel without querying,
                    // and a non-negative one queries only that alternative.
                    objIndex1 = (Integer) validKeysTbl.get(altKeyGrpName);
                    if (objIndex1 == null) {
                        printOut("debugpoint3 : Error! got null index for altKeyGrpName " + altKeyGrpName + " for clus " + clusterNodeID);
                        printOut("validKeysTbl = ");
                        printOut(validKeysTbl.toString());
                    }
                    printOut("debugpoint 2 : Predetermined index " + objIndex1 + " for alt key group " + altKeyGrpName);
                    if (objIndex1.intValue() < 0) {
                        if (objIndex1.intValue() == INVALID_MONITOR_INDEX_OBJ.intValue()) {
                            monitorVal = INVALID_MONITOR_VALUE_STR;
                            printOut("DEBUG: key group " + altKeyGrpName + " has no valid monitors");
                        } else {
                            monitorVal = NAMeasureStr;
                            printOut("DEBUG: key group " + altKeyGrpName + " has NA Measure monitors only");
                        }
                        numMonitorsWithNoData++;
                    } else {
                        if (altKeysList1.size() <= objIndex1.intValue()) {
                            printOut("Debugpoint at the bug :");
                            printOut("monitor : " + myKeyName);
                            printOut("altKeysList : " + altKeysList1);
                        }
                        myKeyName = (String) altKeysList1.get(objIndex1.intValue());
                        printOut("DEBUG: Valid key for group " + altKeyGrpName + " is " + myKeyName);
                        monitorVal = getAttrVal(myKeyName, clusterNodeID);
                        if (!monitorVal.equals(INVALID_MONITOR_VALUE_STR) && !monitorVal.equals(NAMeasureStr))
                            printOut("DEBUG : Got result " + monitorVal + " for monitor " + myKeyName + " for cluster node " + clusterNodeID);
                    }
                }
                srvMeasures.put(altKeyGrpName, monitorVal);
            }
        }

        // Discovery results are stored once and reused on every later poll of the node, until
        // removeStaleData drops the component's whole valid-key cache.
        if (findValidKeys) {
            printOut(validKeysTbl.toString());
            htSecondHashtable.put(clusterNodeID, validKeysTbl);
            ht_ValidKeysPerComp.put(thisComp, htSecondHashtable);
            Long thisCheckTime = new Long(System.currentTimeMillis());
            ht_lastValidKeyCheck.put(thisComp, thisCheckTime);
            printOut("DEBUG: size of ht_ValidKeysPerNode AL value for " + thisComp + " is " + validKeysTbl.size());
            printOut("DEBUG: Number of applicable key groups for (isServer = " + type + " ) type node " + clusterNodeID + " is " + numKeyGrpsForNode);
        }
        // Wildcard subtrees, the HTTP response codes and stand-alone connector entries, are listed
        // anew each poll; their values are stored under the full quoted path.
        ArrayList keysList = getSubtreeKeys(HTTP_RESP_CODE_PATT, clusterNodeID);
        ArrayList keysListAdpt = getSubtreeKeys(STAND_ALONE_BASE_PATT, clusterNodeID);
        keysList.addAll(keysListAdpt);
        for (i = 0; i < keysList.size(); i++) {
            myKeyName = (String) keysList.get(i);
            String monitorValue = getAttrVal(myKeyName, clusterNodeID);
            if (!monitorValue.equals(INVALID_MONITOR_VALUE_STR) && !monitorValue.equals(NAMeasureStr)) {
                printOut("monitor " + myKeyName + " has valid result " + monitorValue + "");
            } else {
                if (monitorValue.equals(INVALID_MONITOR_VALUE_STR))
                    printOut("Error : monitor " + myKeyName + " seems to be invalid");
                else
                    printOut("Error : monitor " + myKeyName + " has -5 measure. Marking as invalid");
                numMonitorsWithNoData++;
            }
            srvMeasures.put(myKeyName, monitorValue);
        }

        printOut("Number of keys with no data is " + numMonitorsWithNoData);
        // The node counts as unreachable only when the no-data count equals numUniqKeys exactly;
        // it is logged the first time only, and any later poll with data takes it off the list.
        if (numMonitorsWithNoData == numUniqKeys) {
            ArrayList unreachableNodes = (ArrayList) ht_UnreachableNodes.get(thisComp);
            if (unreachableNodes == null) {
                unreachableNodes = new ArrayList();
                unreachableNodes.add(clusterNodeID);
                ht_UnreachableNodes.put(thisComp, unreachableNodes);
                printOut("Node with ID " + clusterNodeID + " could not be reached. Could not query any key in it");
                logToErrorFile("ERROR", entity, thisComp + " : Node with ID " + clusterNodeID + " could not be reached. Could not query any key in it");
            } else if (!unreachableNodes.contains(clusterNodeID)) {
                printOut("Node with ID " + clusterNodeID + " could not be reached. Could not query any key in it");
                logToErrorFile("ERROR", entity, thisComp + " : Node with ID " + clusterNodeID + " could not be reached. Could not query any key in it");
                unreachableNodes.add(clusterNodeID);
            }
        } else {
            ArrayList unreachableNodes = (ArrayList) ht_UnreachableNodes.get(thisComp);
            if (unreachableNodes != null) {
                unreachableNodes.remove(clusterNodeID);
                printOut("Node with ID " + clusterNodeID + " is now online.");
            }
        }
        // Server results are stored per node ID under the component; the dispatcher result
        // replaces the component's single dispatcher map.
        if (type) {
            Hashtable htOfSrvIDs = (Hashtable) ht_ht_ht_Server.get(thisComp);
            if (htOfSrvIDs == null) {
                htOfSrvIDs = new Hashtable();
                ht_ht_ht_Server.put(thisComp, htOfSrvIDs);
            }
            htOfSrvIDs.put(clusterNodeID, srvMeasures);
            printOut("Setting entry into ht_ht_ht_Server with ID" + clusterNodeID + " with hashtable of size = " + srvMeasures.size());
        } else {
            ht_ht_Dispatcher.put(thisComp, srvMeasures);
            printOut("Setting entry into ht_ht_Dispatchers for component with hashtable of size = " + srvMeasures.size());
        }
    }

    /**
     * Reads one monitor's value for a node as a string, handing kernel configuration keys to the
     * other reader. Attributes are scanned in MBeanInfo order: one named "Value" wins at once,
     * otherwise the first complete SuccessfulTries/TotalTries or TotalTime/TotalNumber pair is
     * joined with '#'. Example: SuccessfulTries 8 and TotalTries 10 give "8#10".
     */
    private String getAttrVal(String key, String clusterNodeId) {
        String retStr = null;
        String attr = null;
        String val = "";
        String tries = null;
        String triesSuccess = null;
        String timeVal = null;
        String numberVal = null;
        String retVal = null;
        if (key.indexOf("/Kernel/Config") > -1)
            return getAttrVal_kernelconfig(key, clusterNodeId);
        try {
            MBeanInfo MBInfo = null;
            MBeanAttributeInfo attrs[] = null;
            ObjectName name = null;
            // A naming or MBean info failure returns "-9999.0"; finding nothing, or an exception
            // while reading, returns "-5.0".
            try {
                name = ObjectNameFactory.getNameForServerChildPerNode("SAP_MonitorPerNode", key, clusterNodeId, instanceName);
                MBInfo = mbsc.getMBeanInfo(name);
            } catch (Exception ex1) {
                printOut("Exception " + ex1.toString() + " while getting object name or mbean info from the object name for key " + key + " for cluster node " + clusterNodeId);
                return INVALID_MONITOR_VALUE_STR;
            }
            attrs = MBInfo.getAttributes();
            printOut("Monitor/key : " + key + ". Number of MBeanAttributeInfos = " + attrs.length);
            boolean foundAttrWithVal = false;
            int i = 0;
            while (i < attrs.length) {
                attr = attrs[i].getName();
                if (attr.equalsIgnoreCase("Value")) {
                    val = mbsc.getAttribute(name, attr).toString();
                    retStr = val;
                    foundAttrWithVal = true;
                    break;
                }
                // Pair halves carry over between loop passes, so the two attributes may be several
                // positions apart; a lone half never completes a pair.
                if (attr.equalsIgnoreCase(SUCCESS_TRIES) || attr.equalsIgnoreCase(TOTAL_TRIES)) {
                    if (attr.equalsIgnoreCase(SUCCESS_TRIES))
                        triesSuccess = mbsc.getAttribute(name, attr).toString();
                    else
                    if (attr.equalsIgnoreCase(TOTAL_TRIES))
                        tries = mbsc.getAttribute(name, attr).toString();
                    if (triesSuccess != null && tries != null) {
                        retStr = triesSuccess + "#" + tries;
                        triesSuccess = tries = null;
                        foundAttrWithVal = true;
                        break;
                    }
                } else
                if (attr.equalsIgnoreCase(TOTAL_TIME) || attr.equalsIgnoreCase(TOTAL_NUMBER)) {
                    if (attr.equalsIgnoreCase(TOTAL_TIME))
                        timeVal = mbsc.getAttribute(name, attr).toString();
                    else
                    if (attr.equalsIgnoreCase(TOTAL_NUMBER))
                        numberVal = mbsc.getAttribute(name, attr).toString();
                    if (timeVal != null && numberVal != null) {
                        retStr = timeVal + "#" + numberVal;
                        timeVal = numberVal = null;
                        foundAttrWithVal = true;
                        break;
                    }
                }
                i++;
            }
            if (foundAttrWithVal)
                retVal = retStr;
            else
                retVal = NAMeasureStr;
            if (!foundAttrWithVal)
                printOut("Returning NA Measure value for monitor " + key);
        } catch (Exception e) {
            logToErrorFile("ERROR", entity, "Exception getting mbeaninfo : " + e.toString());
            e.printStackTrace();
            retVal = NAMeasureStr;
        }
        return retVal;
    }

    /**
     * Unlike getAttrVal it reads every attribute, then picks by fixed precedence:
     * CurrentQualityRate, CurrentDuration, the tries pair, the time pair, then Value. Example: an
     * MBean with both Value and CurrentDuration returns CurrentDuration. Lookup failure gives
     * "-9999.0", no match or an exception "-5.0".
     */
    private String getAttrVal_kernelconfig(String key, String clusterNodeId) {
        String attr = null;
        String valAttr = null;
        String tries = null;
        String triesSuccess = null;
        String currentQualityRate = null;
        String currentDuration = null;
        String triesAttr = null;
        String timeValue = null;
        String timeVal = null;
        String numberVal = null;
        String retVal = null;
        try {
            MBeanInfo MBInfo = null;
            MBeanAttributeInfo attrs[] = null;
            ObjectName name = null;
            try {
                name = ObjectNameFactory.getNameForServerChildPerNode("SAP_MonitorPerNode", key, clusterNodeId, instanceName);
                MBInfo = mbsc.getMBeanInfo(name);
            } catch (Exception ex1) {
                printOut("Exception " + ex1.toString() + " while getting object name or mbean info from the object name for key " + key + " for cluster node " + clusterNodeId);
                return INVALID_MONITOR_VALUE_STR;
            }
            attrs = MBInfo.getAttributes();
            printOut("Monitor/key : " + key + ". Number of MBeanAttributeInfos = " + attrs.length);
            for (int i = 0; i < attrs.length; i++) {
                attr = attrs[i].getName();
                if (attr.equalsIgnoreCase("Value")) {
                    valAttr = mbsc.getAttribute(name, attr).toString();
                } else
                if (attr.equalsIgnoreCase("CurrentDuration")) {
                    currentDuration = mbsc.getAttribute(name, attr).toString();
                } else
                if (attr.equalsIgnoreCase("CurrentQualityRate")) {
                    currentQualityRate = mbsc.getAttribute(name, attr).toString();
                } else
                if (attr.equalsIgnoreCase(SUCCESS_TRIES) || attr.equalsIgnoreCase(TOTAL_TRIES)) {
                    if (attr.equalsIgnoreCase(SUCCESS_TRIES))
                        triesSuccess = mbsc.getAttribute(name, attr).toString();
                    else
                    if (attr.equalsIgnoreCase(TOTAL_TRIES))
                        tries = mbsc.getAttribute(name, attr).toString();
                    // A completed pair is kept but scanning continues, so a later complete pair of
                    // the same kind replaces it.
                    if (triesSuccess != null && tries != null) {
                        triesAttr = triesSuccess + "#" + tries;
                        triesSuccess = tries = null;
                    }
                } else
                if (attr.equalsIgnoreCase(TOTAL_TIME) || attr.equalsIgnoreCase(TOTAL_NUMBER)) {
                    if (attr.equalsIgnoreCase(TOTAL_TIME))
                        timeVal = mbsc.getAttribute(name, attr).toString();
                    else
                    if (attr.equalsIgnoreCase(TOTAL_NUMBER))
                        numberVal = mbsc.getAttribute(name, attr).toString();
                    if (timeVal != null && numberVal != null) {
                        timeValue = timeVal + "#" + numberVal;
                        timeVal = numberVal = null;
                    }
                }
            }

            if (currentQualityRate != null) {
                printOut("outVal = currQualRate = " + currentQualityRate);
                retVal = currentQualityRate;
            } else
            if (currentDuration != null) {
                printOut("outVal = currDurn = " + currentDuration);
                retVal = currentDuration;
            } else
            if (triesAttr != null) {
                printOut("outValue = tries" + triesAttr);
                retVal = triesAttr;
            } else
            if (timeValue != null) {
                printOut("outValue = timeValue" + timeValue);
                retVal = timeValue;
            } else
            if (valAttr != null) {
                printOut("outValue = attrValue " + valAttr);
                retVal = valAttr;
            } else
            {
                retVal = null;
            }
            if (retVal != null)
                return retVal;
            retVal = NAMeasureStr;
            printOut("Returning NA Measure value for monitor " + key);
        } catch (Exception e) {
            printOut("Exception getting mbeaninfo : " + e.toString());
            logToErrorFile("ERROR", entity, "Exception getting mbeaninfo : " + e.toString());
            e.printStackTrace();
            retVal = NAMeasureStr;
        }
        return retVal;
    }

    /**
     * Lists the monitor paths matching a wildcard pattern on one node through a name-pattern
     * query; each result is the name property as ObjectName stores it, quotes included, matching
     * how keysTbl spells paths. A malformed name or a query failure gives an empty list.
     */
    public ArrayList getSubtreeKeys(String pattern, String clusterNodeId) {
        String objPatternStr = "com.sap.default:name=\"" + pattern + "\",j2eeType=SAP_MonitorPerNode,SAP_J2EEClusterNode=" + clusterNodeId + ",SAP_J2EECluster=" + instanceName;
        printOut("Object pattern string : " + objPatternStr);
        ArrayList keysList = new ArrayList();
        ObjectName objNamePattern = null;
        try {
            objNamePattern = new ObjectName(objPatternStr);
        } catch (MalformedObjectNameException ex1) {
            printOut("Exception : Got malformed object name exception while constructing object name for subtree keys : " + ex1.toString());
            logToErrorFile("ERROR", entity, "Exception : Got malformed object name exception while constructing object name for subtree keys : " + ex1.toString());
            return keysList;
        }
        Set nameSet = null;
        try {
            nameSet = mbsc.queryNames(objNamePattern, null);
        } catch (IOException ex1) {
            printOut("Exception : Got IO exception while querying subtree keys : " + ex1.toString());
            logToErrorFile("ERROR", entity, "Exception : Got IO exception while querying subtree keys : " + ex1.toString());
            return keysList;
        }
        printOut("Set of size " + nameSet.size() + " is : ");
        ObjectName objName1 = null;
        // Each name is added in the loop's update clause, after next() has fetched it.
        for (Iterator iterator = nameSet.iterator(); iterator.hasNext(); keysList.add(objName1.getKeyProperty("name"))) {
            objName1 = (ObjectName) iterator.next();
        }

        printOut("getsubtreekeys : keysList = " + keysList.toString());
        return keysList;
    }

    /**
     * Returns descriptor to values aligned with keysList: "Dispatcher" when type is 0 or 1 and the
     * dispatcher is not "none", and each server's descriptor when type is 0 or 2. A key missing
     * from a node's map gives a null entry. storeMeasures must have run for this component, since
     * the lock comes from ht_Sync.
     */
    protected Hashtable getMeasures(ArrayList keysList, int type) {
        Hashtable mdlHSToReturn;
        synchronized ((String) ht_Sync.get(thisComp)) {
            printOut("Size of testKeysList for " + entity + " is " + keysList.size());
            mdlHSToReturn = new Hashtable();
            ArrayList mdlObjToReturn = null;
            String mySrvID = null;
            String mySrvDescriptor = null;
            if (type == 0 || type == 1) {
                String dispatcherID = (String) ht_DispatcherIDs.get(thisComp);
                boolean isDis = isDispatcherNone();
                if (!isDis) {
                    Hashtable dispatcherMeasures = (Hashtable) ht_ht_Dispatcher.get(thisComp);
                    if (dispatcherMeasures != null) {
                        mdlObjToReturn = new ArrayList();
                        for (int j = 0; j < keysList.size(); j++)
                            mdlObjToReturn.add(dispatcherMeasures.get((String) keysList.get(j)));

                        mdlHSToReturn.put(DISPATCHER, mdlObjToReturn);
                        printOut("getMeasures() returning dispatcher-type Measures for " + entity + " " + mdlObjToReturn);
                    }
                }
            }
            if (type == 0 || type == 2) {
                Hashtable srvMeasures = (Hashtable) ht_ht_ht_Server.get(thisComp);
                Hashtable htServerDescs = null;
                if (srvMeasures != null) {
                    Set mySet = srvMeasures.keySet();
                    Iterator myIter = mySet.iterator();
                    htServerDescs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
                    while (myIter.hasNext()) {
                        mySrvID = (String) myIter.next();
                        mySrvDescriptor = (String) htServerDescs.get(mySrvID);
                        // A cached server ID that no longer has a descriptor is purged through the
                        // key-set iterator, which removes it from the shared table.
                        if (mySrvDescriptor == null) {
                            Hashtable thisSrvMeasures = (Hashtable) srvMeasures.get(mySrvID);
                            thisSrvMeasures.clear();
                            myIter.remove();
                            printOut("Removed old server ID from ht_ht_server : " + mySrvID + " : " + mySrvDescriptor);
                        } else {
                            Hashtable thisSrvMeasures = (Hashtable) srvMeasures.get(mySrvID);
                            if (thisSrvMeasures != null) {
                                mdlObjToReturn = new ArrayList();
                                for (int j = 0; j < keysList.size(); j++)
                                    mdlObjToReturn.add(thisSrvMeasures.get((String) keysList.get(j)));

                                printOut("getMeasures() returning server-type Measures for " + entity + " cluster " + mySrvDescriptor + "(" + mySrvID + ") : " + mdlObjToReturn);
                                mdlHSToReturn.put(mySrvDescriptor, mdlObjToReturn);
                            }
                        }
                    }
                }
            }
        }
        return mdlHSToReturn;
    }

    /**
     * Server nodes only: returns descriptor to a map of every cached key containing keyPatternStr
     * as a substring. Only paths stored by a poll can match; for example "ResponsesCount" picks
     * the HTTP response code entries.
     */
    protected Hashtable getMeasures(String keyPatternStr) {
        Hashtable mdlHSToReturn;
        synchronized ((String) ht_Sync.get(thisComp)) {
            printOut("key pattern str is " + keyPatternStr);
            mdlHSToReturn = new Hashtable();
            String mySrvID = null;
            String mySrvDescriptor = null;
            Hashtable srvMeasures = (Hashtable) ht_ht_ht_Server.get(thisComp);
            Hashtable htServerDescs = null;
            if (srvMeasures != null) {
                Set mySet = srvMeasures.keySet();
                Iterator myIter = mySet.iterator();
                htServerDescs = (Hashtable) ht_ht_SrvDescriptors.get(thisComp);
                while (myIter.hasNext()) {
                    mySrvID = (String) myIter.next();
                    mySrvDescriptor = (String) htServerDescs.get(mySrvID);
                    if (mySrvDescriptor == null) {
                        Hashtable thisSrvMeasures = (Hashtable) srvMeasures.get(mySrvID);
                        thisSrvMeasures.clear();
                        myIter.remove();
                        printOut("Removed old server ID from ht_ht_server : " + mySrvID + " : " + mySrvDescriptor);
                    } else {
                        Hashtable thisSrvMeasures = (Hashtable) srvMeasures.get(mySrvID);
                        if (thisSrvMeasures != null) {
                            Enumeration myEnum = thisSrvMeasures.keys();
                            Hashtable mdlObjToReturn1 = new Hashtable();
                            while (myEnum.hasMoreElements()) {
                                String tmpKey = (String) myEnum.nextElement();
                                if (tmpKey.indexOf(keyPatternStr) > -1)
                                    mdlObjToReturn1.put(tmpKey, thisSrvMeasures.get(tmpKey));
                            }
                            printOut("getMeasures() returning server-type Measures for " + entity + " cluster " + mySrvDescriptor + "(" + mySrvID + ") : " + mdlObjToReturn1);
                            mdlHSToReturn.put(mySrvDescriptor, mdlObjToReturn1);
                        }
                    }
                }
            }
        }
        return mdlHSToReturn;
    }

    /**
     * Parses a cached string; null, empty or unparsable input gives -5, while the "-9999.0"
     * sentinel parses to -9999.
     */
    protected double getValue(String s) {
        double parsedValue = -5D;
        if (s == null || s.length() <= 0)
            return -5D;
        try {
            parsedValue = Double.parseDouble(s);
        } catch (Exception e) {
            printOut("getValue() parse error");
            e.printStackTrace();
            parsedValue = -5D;
        }
        return parsedValue;
    }

    /**
     * Makes this instance's next storeMeasures poll regardless of the cache window, then pauses
     * the calling thread for two seconds; an interrupt ends the pause early and is not passed on.
     */
    protected void forceRepoll() {
        forcedRepoll = true;
        try {
            Thread currThread = Thread.currentThread();
            currThread.sleep(2000L);
        } catch (InterruptedException e1) {
        }
    }

    /**
     * Logs the cached dispatcher map and each server map for this component after a fresh poll.
     */
    public void displayResults() {
        printOut("*****************************************");
        // The dispatcher map is absent when its ID is "none"; printMeasureTable then prints only
        // the headings.
        printMeasureTable((Hashtable) ht_ht_Dispatcher.get(thisComp), "dispatcher", (String) ht_DispatcherIDs.get(thisComp));
        Hashtable htOfSrvIDs = (Hashtable) ht_ht_ht_Server.get(thisComp);
        if (htOfSrvIDs != null) {
            Enumeration mdlHSKeys = htOfSrvIDs.keys();
            while (mdlHSKeys.hasMoreElements()) {
                String srvID = (String) mdlHSKeys.nextElement();
                printMeasureTable((Hashtable) htOfSrvIDs.get(srvID), "server", srvID);
            }
        }
        printOut("*****************************************");
    }

    /**
     * Values are cast to String, which holds for the maps populateMeasures builds.
     */
    public void printMeasureTable(Hashtable ht, String systemType, String Id) {
        printOut("------ Result for " + systemType + " with ID " + Id + "------");
        if (ht != null) {
            Enumeration dispKeys = ht.keys();
            String dispMonitorKey = null;
            String dispMeasValue = null;
            while (dispKeys.hasMoreElements()) {
                dispMonitorKey = (String) dispKeys.nextElement();
                dispMeasValue = (String) ht.get(dispMonitorKey);
                printOut("Key: " + dispMonitorKey + " Value: " + dispMeasValue);
            }
        }
        printOut("====================================");
    }

    /**
     * Runs one poll from command-line parameters and prints the application thread pool groups for
     * every node in the cache.
     */
    public static void main(String args[]) {
        SapWasGenericTest sapTestObj = new SapWasGenericTest(args);
        sapTestObj.storeMeasures();
        ArrayList testKeysList = new ArrayList();
        testKeysList.add("ATP/ActiveThreadsCount");
        testKeysList.add("ATP/CurrentThreadPoolSize");
        testKeysList.add("ATP/ThreadPoolPercentageUsage");
        testKeysList.add("ATP/WaitingTasksCount");
        testKeysList.add("ATP/WaitingTasksQueueOverflow");
        sapTestObj.printOut("Printing test measures for AppThreads Test");
        // These groups are servers-only, so a "Dispatcher" entry, when present, holds only nulls.
        Hashtable mdlMeasures = sapTestObj.getMeasures(testKeysList, 0);
        Enumeration MDlEnum = mdlMeasures.keys();
        while (MDlEnum.hasMoreElements()) {
            String mdlDescriptor = (String) MDlEnum.nextElement();
            sapTestObj.printOut("---------------------------------------------------");
            sapTestObj.printOut("Descriptor : " + mdlDescriptor);
            sapTestObj.printOut("Keys: " + testKeysList);
            sapTestObj.printOut("Measures: " + (ArrayList) mdlMeasures.get(mdlDescriptor));
        }
    }

    /**
     * Every line carries the component key, entity and a timestamp, so output from instances
     * sharing the JVM can be told apart.
     */
    protected void printOut(String str) {
        System.out.println(">> " + thisComp + " " + entity + " : [ " + mySDF.format(new Date()) + " ] : " + str);
    }

    /**
     * Converts a list of value strings to Doubles in place. With convert every negative becomes
     * -5; without it only -9999 does. Example: "12", "-9999.0", "-3" and null give 12, -5, -3, -5
     * without convert, and 12, -5, -5, -5 with it.
     */
    protected void procList(ArrayList details, boolean convert) {
        double parsedValue = 0.0D;
        for (int i = 0; i < details.size(); i++) {
            parsedValue = getValue((String) details.get(i));
            if (parsedValue < 0.0D && (convert || parsedValue == INVALID_MONITOR_DOUBLE_VALUE))
                parsedValue = -5D;
            details.set(i, new Double(parsedValue));
        }

    }

    /**
     * Expects each value to be an ArrayList of strings, as getMeasures(ArrayList, int) returns,
     * and converts each without convert.
     */
    protected void procHash(Hashtable mdlHS) {
        Enumeration mdlHSKeys = mdlHS.keys();
        while (mdlHSKeys.hasMoreElements()) {
            String mdlHSKey = (String) mdlHSKeys.nextElement();
            ArrayList mdlAList = (ArrayList) mdlHS.get(mdlHSKey);
            procList(mdlAList, false);
        }
    }

    public ArrayList returnDiffMeasures(ArrayList oldMeasure, ArrayList newMeasure) {
        return returnDiffMeasures(oldMeasure, newMeasure, null);
    }

    /**
     * Both lists must hold Doubles, as procList produces, and be the same size; otherwise, or on
     * any exception, null is returned. Each entry is new minus old, with -5 when either value or
     * the difference is negative. Example: old 100 and new 130 give 30; old 130 and new 100 give
     * -5.
     */
    public ArrayList returnDiffMeasures(ArrayList oldMeasure, ArrayList newMeasure, ArrayList negativeMeasureAllowedIndexes) {
        try {
            ArrayList retList = new ArrayList();
            double newVal = 0.0D;
            double oldVal = 0.0D;
            if (oldMeasure == null || newMeasure == null) {
                logToErrorFile("ERROR", entity, "returnDiffMeasures() : at least 1 list is null");
                return null;
            }
            if (newMeasure.size() != oldMeasure.size()) {
                logToErrorFile("ERROR", entity, "returnDiffMeasures() : Cannot diff lists of unequal sizes.");
                return null;
            }
            int measureListSize = newMeasure.size();
            if (negativeMeasureAllowedIndexes == null) {
                for (int i = 0; i < measureListSize; i++) {
                    newVal = ((Double) newMeasure.get(i)).doubleValue();
                    oldVal = ((Double) oldMeasure.get(i)).doubleValue();
                    double calcValue = 0.0D;
                    if (oldVal < 0.0D || newVal < 0.0D) {
                        calcValue = -5D;
                    } else {
                        calcValue = newVal - oldVal;
                        if (calcValue < 0.0D)
                            calcValue = -5D;
                    }
                    retList.add(new Double(calcValue));
                }

            } else {
                for (int i = 0; i < measureListSize; i++) {
                    newVal = ((Double) newMeasure.get(i)).doubleValue();
                    oldVal = ((Double) oldMeasure.get(i)).doubleValue();
                    // Indexes in negativeMeasureAllowedIndexes are not differenced: the new value
                    // passes through, or -5 when it is negative.
                    if (negativeMeasureAllowedIndexes.contains(new Integer(i))) {
                        printOut("Skipping diff logic for index " + i);
                        if (newVal < 0.0D)
                            retList.add(NADbl);
                        else
                            retList.add(new Double(newVal));
                    } else {
                        double calcValue = 0.0D;
                        if (oldVal < 0.0D || newVal < 0.0D)
                            calcValue = -5D;
                        else
                            calcValue = newVal - oldVal;
                        if (calcValue < 0.0D)
                            calcValue = -5D;
                        retList.add(new Double(calcValue));
                    }
                }

            }
            return retList;
        } catch (Exception e) {
            logToErrorFile("ERROR", entity, "Error in returnDiffMeasures() : " + e.toString());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each input string yields exactly two outputs, so the result is twice the input length. A
     * null entry, or one without exactly one delimiter, yields two -5 values. For example, "8#10"
     * gives 8.0 and 10.0, and "500#4" with timeToSeconds gives 0.5 and 4.0. Only the first half
     * is divided by 1000.
     */
    public ArrayList tokenizeAndProcList(ArrayList arrList, char delimiter, boolean timeToSeconds) {
        Double negativeVal = new Double(-5D);
        ArrayList returnArrList = new ArrayList();
        for (int i = 0; i < arrList.size(); i++) {
            String str = (String) arrList.get(i);
            if (str == null) {
                returnArrList.add(negativeVal);
                returnArrList.add(negativeVal);
                continue;
            }
            int idx = str.indexOf(delimiter);
            if (idx != -1 && idx == str.lastIndexOf(delimiter)) {
                String val1 = str.substring(0, idx);
                String val2 = str.substring(idx + 1);
                // An empty or unparsable part gives -5; with timeToSeconds a -5 in the first part
                // becomes -0.005.
                double tmpDbl = getValue(val1);
                if (timeToSeconds)
                    tmpDbl /= SECS;
                returnArrList.add(new Double(tmpDbl));
                tmpDbl = getValue(val2);
                returnArrList.add(new Double(tmpDbl));
            } else {
                returnArrList.add(negativeVal);
                returnArrList.add(negativeVal);
            }
        }

        return returnArrList;
    }

    /**
     * Drops the cache of any component whose last complete poll is older than staleMillis,
     * including its valid-key cache, so its next poll rediscovers IDs and alternatives. Removing
     * entries while walking the keys is allowed because Hashtable enumerations are not fail-fast.
     */
    private void removeStaleData() {
        printOut("Stale data removal check:");
        Enumeration thisTestCompNames = ht_LastTime.keys();
        String myComponent = null;
        long prevTime = 0L;
        long diffTime = 0L;
        Long fromHash = null;
        long thisTimeMillis = System.currentTimeMillis();
        printOut("this millis =  " + thisTimeMillis);
        while (thisTestCompNames.hasMoreElements()) {
            myComponent = (String) thisTestCompNames.nextElement();
            printOut("Checking component : " + myComponent);
            fromHash = (Long) ht_LastTime.get(myComponent);
            if (fromHash == null)
                continue;
            prevTime = fromHash.longValue();
            printOut("last Time : " + prevTime);
            diffTime = thisTimeMillis - prevTime;
            printOut("diffTime  : " + diffTime);
            printOut("orig staleMillis = " + staleMillis);
            // A cutoff below 30000 is recomputed from measurePeriod, and 300000 is used when the
            // period is 0. Example: a period of 10000 gives 15000, which stays below 30000 and is
            // recomputed on each call.
            if (staleMillis < 30000L) {
                staleMillis = (long) (1.5D * measurePeriod);
                if (staleMillis == 0L)
                    staleMillis = 0x493e0L;
                printOut("Hardcoded staleMillis = " + staleMillis);
            }
            // Example: a cutoff of 450000 and a last poll 500000 ago remove the component.
            if (diffTime > staleMillis) {
                printOut("Old component detected. Removing stale data for : " + myComponent);
                removeCompData(myComponent);
                ht_ValidKeysPerComp.remove(myComponent);
                printOut("Removed valid keys cache from test for " + myComponent);
            }
        }
    }

    /**
     * Removes a component's values, dispatcher ID, descriptors and last poll time, clearing the
     * removed tables so any reader still holding one sees it empty. ht_Sync, ht_UnreachableNodes
     * and the valid-key cache stay in place.
     */
    private void removeCompData(String myComponent) {
        printOut("Trying to remove component data for stale component " + myComponent);
        Hashtable ht1 = (Hashtable) ht_ht_Dispatcher.remove(myComponent);
        if (ht1 != null) {
            ht1.clear();
            printOut("Removed data for dispatcher for component " + myComponent);
        }
        ht1 = (Hashtable) ht_ht_ht_Server.remove(myComponent);
        if (ht1 != null) {
            ht1.clear();
            printOut("Removed data for Servers for component " + myComponent);
        }
        if (ht_DispatcherIDs.remove(myComponent) != null)
            printOut("Removed dispatcher ID from list for component " + myComponent);
        if (ht_ht_SrvDescriptors.remove(myComponent) != null)
            printOut("Removed server descriptor IDs from list for component " + myComponent);
        if (ht_LastTime.remove(myComponent) != null)
            printOut("Removed lastTime obj from list for component " + myComponent);
    }

    /**
     * Picks a counter by os.name, checking "win", then "hpux", otherwise the Unix reader, and
     * never returns less than 1; any exception, including a missing os.name, leaves the default of
     * 1.
     */
    public int findNumProcessors(boolean usePerfMon, String countersURL) {
        int cpuCount = 1;
        try {
            String osCheck = System.getProperty("os.name");
            if (osCheck.trim().toLowerCase().indexOf("win") != -1) {
                cpuCount = getNumProcessorsInWindows(osCheck, usePerfMon, countersURL);
            } else
            if (osCheck.trim().toLowerCase().indexOf("hpux") != -1)
                cpuCount = getNumProcessorsInHPUX();
            else
                cpuCount = getNumProcessorsInUnix();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cpuCount < 1)
            return 1;
        printOut("Number of processors = " + cpuCount);
        return cpuCount;
    }

    private int getNumProcessorsInWindows(String osCheck, boolean usePerfMon, String countersURL) {
        try {
            int retVal = 0;
            String instances[] = null;
            if (osCheck != null)
                osCheck = osCheck.trim().toLowerCase();
            // Names containing one of these tokens use the "Processor Information" counter object,
            // other Windows names the "Processor" object; either way instances whose name contains
            // "total" are not counted. usePerfMon selects the PDH-based discovery with
            // countersURL.
            if (osCheck.indexOf("2008") > -1 || osCheck.indexOf("2012") > -1 || osCheck.indexOf("2016") > -1 || osCheck.indexOf("2019") > -1 || osCheck.indexOf("2022") > -1 || osCheck.indexOf("win7") > -1 || osCheck.indexOf("win8") > -1 || osCheck.indexOf("win10") > -1 || osCheck.indexOf("win11") > -1) {
                if (usePerfMon)
                    instances = EgJNIUtil.discoverPdhInstances("Processor Information", countersURL);
                else
                    instances = EgJNIUtil.discoverInstances("Processor Information", false);
                if (instances != null && instances.length > 0) {
                    String prevInstance = "";
                    for (int i = 0; i < instances.length; i++) {
                        String currInstance = instances[i];
                        if (currInstance != null && currInstance.trim().toLowerCase().indexOf("total") == -1)
                            retVal++;
                    }

                }
            } else
            if (osCheck.indexOf("win") != -1) {
                if (usePerfMon)
                    instances = EgJNIUtil.discoverPdhInstances("Processor", countersURL);
                else
                    instances = EgJNIUtil.discoverInstances("Processor", false);
                if (instances != null && instances.length > 0) {
                    String prevInstance = "";
                    for (int i = 0; i < instances.length; i++) {
                        String currInstance = instances[i];
                        if (currInstance != null && currInstance.trim().toLowerCase().indexOf("total") == -1)
                            retVal++;
                    }

                }
            }
            if (retVal < 1)
                return 1;
            else
                return retVal;
        } catch (Exception ex) {
            return 1;
        }
    }

    private int getNumProcessorsInHPUX() {
        try {
            // Needs at least two output lines and counts the entries of the first line that start
            // with "processor"; too little output, a zero count or an exception gives 1.
            ArrayList execLines = egutil.getExecOutputLines("/usr/sbin/ioscan -fkn -C processor");
            if (execLines == null || execLines.size() < 2)
                return 1;
            ArrayList firstLine = (ArrayList) execLines.get(0);
            if (firstLine == null || firstLine.size() == 0)
                return 1;
            int cpuCount = 0;
            for (int i = 0; i < firstLine.size(); i++)
                if (((String) firstLine.get(i)).toLowerCase().startsWith("processor"))
                    cpuCount++;

            if (cpuCount == 0)
                return 1;
            else
                return cpuCount;
        } catch (Exception e) {
            return 1;
        }
    }

    public int getNumProcessorsInUnix() {
        String globalVar = "";
        try {
            // Needs at least two output lines; each non-null entry of the first line is parsed as
            // an integer and the last one wins. Zero, short output or a parse error give 1.
            ArrayList execLines = egutil.getExecOutputLines("cat /proc/cpuinfo | grep processor | wc -l");
            if (execLines == null || execLines.size() < 2)
                return 1;
            ArrayList firstLine = (ArrayList) execLines.get(0);
            if (firstLine == null || firstLine.size() == 0)
                return 1;
            int cpuCount = 0;
            for (int i = 0; i < firstLine.size(); i++) {
                globalVar = (String) firstLine.get(i);
                if (globalVar != null)
                    cpuCount = Integer.parseInt(globalVar.trim());
            }

            if (cpuCount == 0)
                return 1;
            else
                return cpuCount;
        } catch (Exception e) {
            System.out.println("Exception raised inside findNumofProcessors (unix)");
            return 1;
        }
    }

}
