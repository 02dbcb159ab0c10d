/*
 * Base class for agent tests. It parses a test's command-line arguments into settings, collects
 * its measurements into per-descriptor EgResultSet entries with thresholds, and schedules the next
 * run. initTest opens a run by stamping it and resetting result sets. Subclasses then report
 * values through addValueToResultSet, which normalizes and filters descriptors.
 * updateAllResultSets closes the run: it fills defaults, applies maintenance, runs detailed
 * diagnosis and corrective action, and calls setNextExecutionTime, which isExecutionTime later
 * checks. Diagnosis classes, methods and mappings are loaded by reflection into static tables
 * keyed by test class name and shared by every instance, as are the NBT-name caches and
 * container-IP refresh times.
 */
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.eg.EgInstallInfo;
import com.eg.EgThresholdInfo;
import com.eg.AgentLogger;
import com.eg.EgAggregateInfo;
import com.eg.EgCompositeInfo;
import com.eg.EgDebugInfo;
import com.eg.EgMaintenanceInfo;
import com.eg.EgVmInfo;
import com.eg.IPV6Helper;
import com.eg.IniFile;
import com.eg.apm.Container;
import com.eg.apm.ContainerDataRepo;
import com.eg.apm.ContainerInstanceFactory;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <code>EgTest</code> is the base class of agent tests. It parses the test
 * arguments, collects measurements into result sets, applies thresholds and
 * detailed diagnosis, and computes the next execution time of the test.
 */

public class EgTest  {

	/**
	 * When true, setNextExecutionTime first moves eg_s_time to the current manager time. The next
	 * run is then counted one period from the end of this run, not from the start that initTest
	 * recorded.
	 */
	public boolean setExecTimeBasedOnEndTime = false;

	/**
	 * Starts 600000 ms in the past, so the first throttled setVmInfo or deleteVmInfo goes through
	 * only after vmUpdateTime minus that head start. With a 60000 ms minute, that is five minutes
	 * after construction: 10 minutes already elapsed plus 5 more reaches the 15-minute gap.
	 */
	public long lastVmTime = System.currentTimeMillis() - (10 * 60 * 1000);
	public static long vmUpdateTime = 15 * EgConfigInfo.msecPerMin;

	/**
	 * Set by -statelessAlerts. When true, the first numeric addValueToResultSet call after each
	 * updateAllResultSets also writes -5 into every output field under the descriptor "NULL#++*".
	 */
	private boolean isStateless = false; 
	/**
	 * Cleared by the first numeric addValueToResultSet call of a run and set back to true at the
	 * end of updateAllResultSets, so the stateless marker is written once per run.
	 */
	private boolean toGetFirstMeasure = true;

	public boolean isRunning = false;
	public boolean isReporting = false;
	public boolean toEnd = false;

	public boolean egPrint = false;
        public boolean cacheTestResults = EgMainAgent.isCacheResultEnabled;
	public long minMeasurePeriod = 0;
	
	public long realStartTime = System.currentTimeMillis();
	public long startTime = System.currentTimeMillis();
	/**
	 * Shared by every test instance. nbtSyncHash holds one Vector per target host, used only as a
	 * lock. The next two tables record when each host's NBT name was last validated and the name
	 * found; the name is an empty string when validation failed.
	 */
	public static Hashtable nbtSyncHash = new Hashtable();
	public static Hashtable lastNbtCheckTime = new Hashtable();
	public static Hashtable lastNbtCheckVal = new Hashtable();

	/**
	 * Descriptor fragments. A result index is "site#sid", then infoFieldSeparator, then the info.
	 * dummyInfo marks a descriptor with no real info, and resetInfo marks the reset entry written
	 * on a test's first run. resetIndex is that reset entry for the default site with no sid.
	 */
	public static String dummyInfo = "+";
	public static String resetInfo = "+*";
	public static String siteAndInfoSeparator = "#";
	public static String resetIndex = EgConfigInfo.defaultSite + siteAndInfoSeparator + EgConfigInfo.infoFieldSeparator
			+ resetInfo;

	/**
	 * getNextPeriod picks the next period between (1 - randomizeFactor) and (1 + randomizeFactor)
	 * times the configured period. A 300000 ms period thus yields 270000 to 330000 ms, unless
	 * fixedTestPeriod is set.
	 */
	private static double randomizeFactor = 0.10;
	private static double onePlus = 1 + randomizeFactor;
	private static double oneMinus = 1 - randomizeFactor;

	public boolean isDynamicInfoTest = false;
	public boolean isNewDynamicInfoTest = false;
        /**
         * Default timeout in ms. -timeout replaces it with its value in seconds times 1000;
         * defaultTimeout stays -5 until that flag is seen.
         */
        public long timeout = 10 * 1000;
        public long defaultTimeout = -5L;
        public long maxThreads = 1;
	public long measurePeriod = 0;
	public boolean fixedTestPeriod = false;
	public boolean disableTest = false;
	public boolean disableReported = false;
	/**
	 * Descriptor patterns from -exclude. numExclude is their count, and both addValueToResultSet
	 * overloads skip the filter while it is 0.
	 */
	private ArrayList excludeInfo = new ArrayList();
    private static double UNKNOWN_VALUE = -1;
	private int numExclude = 0;
	public String reportingName = "";
        public String[] arguments = new String[0];
	public boolean cleanResults = false;
	public boolean isFilter = false;
	public boolean disableInfo = false;
	public ArrayList infoList = new ArrayList();
	public String infos = "";
	public String target;
	public String sid = "";
	public String state = "";
	/**
	 * checkNbt does not retry a host listed in badNbts until this many ms have passed since the
	 * failure time stored there.
	 */
	private static long badNbtTimeOut = 15 * EgConfigInfo.msecPerMin;
	/**
	 * Maps each stored descriptor (after getValidIndex) to the raw descriptor the test supplied.
	 * It is rebuilt empty by initTest and read by invokeDetailedDiagnosis, which passes the
	 * unaltered info to diagnosis code.
	 */
	public Hashtable indexMap = new Hashtable();
	/**
	 * Value written into each field of a descriptor that got no update in a run. A passive test
	 * keeps -5 as well.
	 */
	public long eg_default_value = -5;
	public boolean isPassive = false;
	/**
	 * Descriptors dropped from results during updateAllResultSets. That method writes -5 into each
	 * of their fields again so the removal is reported, then starts a fresh list.
	 */
	private ArrayList deletedInfos;

	public static Hashtable nbtnames = new Hashtable();
	public static Hashtable badNbts = new Hashtable();
	public static  String disableSection = "DISABLE_DESCRIPTORS";
	public boolean startingTest = true;
	/**
	 * executionTime is the daily run time as "hh:mm", or null for periodic and hourly tests.
	 * nextExecutionTime 0 means not yet computed, and any negative value means run at the next
	 * check. gracePeriod lets a run start that many ms before it is due.
	 */
	public String executionTime = null;
	public long nextExecutionTime = 0;
	private long gracePeriod = 0;
	public boolean executeNow = true;
	/**
	 * Set by the hourly, fixed-time and daily schedulers when updateAllResultSets finishes. It is
	 * -1 until then, which switches off the too-close-to-last-run checks in isExecutionTime.
	 */
	private long lastExecutionTime = -1;
	/**
	 * A new String object is its own monitor, distinct from the interned literal "nbt", so only
	 * code locking this field contends for it.
	 */
	private static String nbtSync = new String("nbt");

	/**
	 * Descriptors listed by testInfo for this test and host. A descriptor whose info is in this
	 * list is treated as disabled by infoDisabledFor and removed from results.
	 */
	public ArrayList infoTable;
	public static EgTestInfo testInfo = new EgTestInfo("agent");

	/**
	 * populateInfoTable loads infoTable on its first call. working is set when a descriptor was
	 * found disabled; the next refresh then goes ahead even if testInfo no longer lists this test.
	 */
	boolean firstTime = true;
	boolean working = false;
	public String entity;
	long lastCheckTime = 0;

	public static boolean debug = EgDebugInfo.getAgentdebug();
        public boolean isValid = true;


    /* Information banks */

    private static String whoami = "agent";
	public static EgConfigInfo configInfo = new EgConfigInfo(whoami);


    public String measurementHost = null;
    public String targetHost;
    public String serverType;
    public String siteName;
    public String portNo;
    public boolean isApache;
    public String hostIpAddress;
    public String info;
    public String os;
	public static String noneValue = "none";

    /* test specific local information */

    public Vector thresholds;
	public Vector globalDescThresholds; // global disc level thresholds
	public boolean isConfigTest = false;

   
    public static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
	public static com.eg.EgTesterInfo testerInfo = new com.eg.EgTesterInfo("agent");
	private long lastTestInfoModTime = 0;

    public String testDateAndTime;

    /* Information bank ends here */

    public String errorMsg;
    public Process process = null;

    private long lastTestTime = -1;
    private long currentTestTime;
    public double timeSinceLastTest;

    /**
     * Validated descriptor to EgResultSet, kept across runs. initTest resets or drops entries, and
     * updateAllResultSets fills defaults for entries that got no update.
     */
    public Hashtable results = new Hashtable();
    public int numOutputFields;

    /**
     * Measure names for threshold lookup, set through setThresholdProperties. updateThresholdFor
     * does nothing while this is null, and its length is the measure count expected in every
     * threshold record.
     */
    private String [] thresholdMeasurements;
    private String [] upperBound;
    private String [] lowerBound;
    private int [] windowSize;
    private int [] numCrossings;
    public static String egConfigDir = EgConfigInfo.egAgentConfigDir;
    public static String infoFieldSeparator = EgConfigInfo.infoFieldSeparator;
    /**
     * "#" followed by the info separator, i.e. a descriptor with an empty sid. populateInfoTable
     * skips sid parsing for descriptors that contain it.
     */
    public static String isOraSearch=siteAndInfoSeparator+ infoFieldSeparator;

    public String[] ipAddresses;

    public boolean needAgentlessDD = false;

    public String aluser; // agentless user
    public String alpassword;
    public String alos; // target os
    public String alencrypt;
    public String alkeyfile;

    /**
     * Per-descriptor counters for detailedDiagnosis. reportCountHash counts normal runs since the
     * last diagnosis; badCountHash counts bad runs within the bad-frequency cycle.
     */
    public Hashtable reportCountHash = new Hashtable();
    public Hashtable badCountHash = new Hashtable();

    public boolean isClassLoaded = false;
    public String s_site = "";
 	public String s_info = "";

    /**
     * Per-field values used instead of eg_default_value when a non-passive test cleans results and
     * a descriptor got no update in the run.
     */
    public double[] defaultFinalValues;

	/**
	 * Static registries keyed by test class name, filled once by setDdForTest. They hold the
	 * measure names, measure-to-has-diagnosis flags, measure-to-Method references, the diagnosis
	 * class's String constructor, the class itself, and whether loading succeeded.
	 */
	public static Hashtable measureMap = new Hashtable();
	public static Hashtable measureBooleanMap = new Hashtable();
	public static Hashtable orgDDRefsMap = new Hashtable();
	public static Hashtable objectMap = new Hashtable();
	public static Hashtable classMap = new Hashtable();
	public static Hashtable loadClassMap = new Hashtable();

	public boolean isCorrectiveActionEnabled = false;
	public ArrayList corrScriptList = new ArrayList();

	/**
	 * Passed to EgCorrectiveAction with each updated descriptor. putPreviousState can replace the
	 * table.
	 */
	private Hashtable prevStates = new Hashtable();

	private long lastDdLoadTime = 0;
	private EgMaintenanceInfo maintenancePeriod = EgMainAgent.maintenancePeriod;
	public boolean isPerfmon = false;
	public boolean isSSH = false;
	public boolean isRexec = false;
	public boolean isSNMP = false;

	public int sshPort = 22;
	public int remotePort = 22;

	public String nbtName = null;

	public boolean meAgentless = false;
	protected int discCount = 0;
	protected int maxDiscCount = 6;

	/**
	 * Static cache from target host to its resolved NBT name, filled by checkNbt and shared by all
	 * tests.
	 */
	protected static Hashtable nbtMap = new Hashtable();
	/**
	 * prevInfoTable is the previous run's infoTable, used to spot newly listed infos. removedIndex
	 * holds descriptors removed in this run because their info was disabled.
	 */
	private ArrayList prevInfoTable = null;
	private ArrayList removedIndex = new ArrayList();
	

	/**
	 * Last name resolved by checkNbt(true); copied back into nbtName before resolving, so an
	 * already known name is kept.
	 */
	private String realNbtName = null;

	/**
	 * Per-field Boolean flags marking count measures, which addValueToResultSet scales down when a
	 * run is late.
	 */
	public Vector isCount = null;

	/**
	 * Per-test diagnosis frequencies from -ddFreq. When localDdSet is true they replace
	 * EgMainAgent.normalFreq and badFreq, and myBadFlag is true when the normal frequency is 0.
	 */
	public long myBadFreq = -1;
	public long myNormalFreq = -1;

	private boolean dontRunDD = false;
	private boolean localDdSet = false;
	private boolean myBadFlag = false;
	public Hashtable lastResults = new Hashtable();
	protected ArrayList zonenames = new ArrayList();
	protected EgUtilities util;// Used in function discoverRunningZones.
	protected boolean localZone = true;

	/*
	 * This will be true when we want the agent to send only diffs - equivalent
	 * of cleanResults in agentless
	 */
	public boolean sendDiffsOnly = false;

	/**
	 * Manager UTC time recorded by initTest. In periodic mode, setNextExecutionTime adds the next
	 * period to it.
	 */
	private long eg_s_time = 0;
	private boolean isDaily = false;
	private boolean isHourly = false;
	private boolean isExecuteAtFixedTime = false;
	private boolean useMgrTime = true;
	/**
	 * Values from -fixedTestPeriod and -reportUnknown are held here and applied by initTest on
	 * every run. They thus override whatever a subclass constructor set for fixedTestPeriod or the
	 * dynamic-info flags.
	 */
	boolean isFpSet = false;
	boolean ftPeriod = false;
	boolean isRuSet = false;
	boolean ruValue = false;
	public boolean isAggregateTest = false;
	public boolean isCompositeTest = false;
	public boolean isSplAggregateTest = false;
    private boolean isVMGuest = false;
	public boolean isTargetIp = true;

	/**
	 * Per-field flags. Where true, negative values reach EgResultSet unchanged and the -5
	 * substitution in addValueToResultSet is skipped. The array must reach every field index used.
	 */
	public boolean[] allowNegativeValues = null;
        
        public boolean isContainerApp = false;
        public boolean isDockerServer  = false;
        public boolean isCRIOServer  = false;
        public boolean isPodmanServer  = false;
        public String strContainerId = ""; // Container id of dockerized target.
        
    /**
     * Static per-target time of the last forced container-IP refresh, guarded by contSync, so
     * tests sharing a target refresh at most once a minute.
     */
    private static Hashtable ht_containerDtUpdatedTime = new Hashtable();
    private static String contSync = new String("containersync");
    
    /**
     * Static cache of the agent host's IP addresses, host name and FQDN. It is filled by the first
     * getListOfIPHostDomain call that finds it empty.
     */
    private static ArrayList ipAddressesOfHost = new ArrayList();

	/**
	 * Opens a run and must come before the test adds values. It fixes the run's start time and
	 * measurement timestamp, resets or drops result sets according to the previous
	 * updateAllResultSets, and measures the gap since the last run.
	 */
	public void initTest() {
		deletedInfos = new ArrayList();

		isRunning = true;
		toEnd = false;
		isReporting = false;

		// Start of this run in manager UTC time; setNextExecutionTime counts the next period from
		// here.
		eg_s_time = dateInfo.egetUTCDate(false);

		if (isFpSet) {
			fixedTestPeriod = ftPeriod;
		}
		if (isRuSet) {
			isNewDynamicInfoTest = ruValue;
			isDynamicInfoTest = false;
		}

		// Plain tests stamp the current time. Composite and aggregate tests take their stamp from
		// egetDateForAggTest with an offset of lag times the period, doubled for composite
		// components whose type starts with "Agg_". Example: lag 1 with a 300000 ms period gives
		// 600000 ms for such a component.
		if (!isAggregateTest && !isCompositeTest && !isSplAggregateTest) {
			testDateAndTime = dateInfo.egetDate();
		} else {
			if (isCompositeTest) {
				EgCompositeInfo cinfo = new EgCompositeInfo("agent");
				String compType = cinfo.getComponentTypeForTest(entity);
	
				long lag = cinfo.getTimeLag();
															
			    String str_toDate = dateInfo.egetDate();
				if (compType != null && compType.startsWith("Agg_")) { 
					long multiAggTime = lag * 2 * measurePeriod;
					testDateAndTime = dateInfo.egetDateForAggTest(multiAggTime, true);
				} else {
					long multiAggTime = lag * measurePeriod;
					testDateAndTime = dateInfo.egetDateForAggTest(multiAggTime, true);
				}
			} else {
				EgAggregateInfo ainfo = new EgAggregateInfo("agent");
				long lag = ainfo.getTimeLag();
				testDateAndTime = dateInfo.egetDate();
				long multiAggTime = lag * measurePeriod;
				testDateAndTime = dateInfo.egetDateForAggTest(multiAggTime, true);
			}
		}


		// cleanResults was set by the previous updateAllResultSets. When true, result sets that
		// got no update (flag false) are dropped; all others are reset for the new run. The
		// Enumeration from Hashtable.keys is not fail-fast, so removing entries while walking it
		// does not throw.
		removedIndex = new ArrayList();
		Enumeration eIndex = results.keys();
		while (eIndex.hasMoreElements()) {
			String eIndexStr = (String) eIndex.nextElement();
			EgResultSet er = (EgResultSet) results.get(eIndexStr);
			if (er == null)
				continue;
			if (cleanResults && !er.flag) {
				results.remove(eIndexStr);
			} else {
				er.initialize();
			}
		}
		cleanResults = false;
		// timeSinceLastTest is whole seconds between successive initTest calls, or -1 on the first
		// run. Example: 301500 ms between calls gives 301, because the long division truncates.
		if (lastTestTime < 0) {
			timeSinceLastTest = -1;
			lastTestTime = System.currentTimeMillis();
		} else {
			currentTestTime = System.currentTimeMillis();
			timeSinceLastTest = (currentTestTime - lastTestTime) / 1000;
			lastTestTime = currentTestTime;
		}
		indexMap = new Hashtable();
	}
	
	public void setVmInfo(String uid, String key, String val) {
		setVmInfo(uid, key, val, true);
	}

	/**
	 * All throttled setVmInfo and deleteVmInfo calls share lastVmTime, so writes go through at
	 * most once per vmUpdateTime per test object. With checkTime false, the write is unconditional
	 * and lastVmTime is left untouched.
	 */
	public void setVmInfo(String uid, String key, String val, boolean checkTime) {
		if (checkTime) {
			long cTime = System.currentTimeMillis();
			if ((cTime - lastVmTime) < vmUpdateTime) {
				return;
			}
			lastVmTime = cTime;
		} 
		EgVmInfo egVmInfo = new EgVmInfo();
		egVmInfo.setValue(uid, key, val);
	}
   
	public void deleteVmInfo(String uid, String prefix) {
		deleteVmInfo(uid, prefix, true);
	}

	public void deleteVmInfo(String uid, String prefix, boolean checkTime) {
		if (checkTime) {
			long cTime = System.currentTimeMillis();
			if ((cTime - lastVmTime) < vmUpdateTime) {
				return;
			}
			lastVmTime = cTime;
		} 
		EgVmInfo egVmInfo = new EgVmInfo();
		egVmInfo.deleteVariablesStartWith(uid, prefix);
	}


	/**
	 * Same time test as the throttled writers, but lastVmTime is not updated. A caller that writes
	 * several values calls setVmInfoTime afterwards to restart the interval.
	 */
	public boolean isItVmInfoTime() {
		if ((System.currentTimeMillis()-lastVmTime) < vmUpdateTime) {
			return false;
		}
		return true;

	}
        
    public void setVmInfoTime() {
        lastVmTime = System.currentTimeMillis();
                
    }
	/**
	 * Always throttled. Column names and values are passed as parallel Vectors.
	 */
	public void setVmInfo(String uid, Vector vCol, Vector vValue) {
		long cTime = System.currentTimeMillis();
		if ((cTime - lastVmTime) < vmUpdateTime) {
			return;
		}
		lastVmTime = cTime;
		EgVmInfo egVmInfo = new EgVmInfo();
		egVmInfo.setValues(uid, vCol, vValue);

	}

	
	// Hook for subclasses; performs the test and sets values into the result set.
	public boolean executeTest() {


		return true;
	}

	public void stopTest() {

	}

	/**
	 * True only for a non-null, non-empty array. updateAllResultSets reads defaultFinalValues
	 * directly rather than calling this.
	 */
	public boolean isDefaultSet() {
		if (defaultFinalValues != null && defaultFinalValues.length != 0)
			return true;
		else
			return false;
	}

	public void setDefaultFinalValues(double[] defaultValues) {
		defaultFinalValues = defaultValues;
	}

	/**
	 * Detailed diagnosis counts as switched off when both agent-wide frequencies are 0.
	 */
	private boolean isDdWorking() {
		if (EgMainAgent.normalFreq == 0 && EgMainAgent.badFreq == 0)
			return false;
		else
			return true;
	}

	/**
	 * Flags are matched case-insensitively, and each flag consumes the following element as its
	 * value; unknown tokens are skipped one at a time. this() runs first, so entity, diagnosis
	 * loading and the disabled-descriptor check see default field values such as meAgentless
	 * false.
	 */
	public EgTest(String[] cmdLineArgs) {
		this();
		arguments = cmdLineArgs;

		// Cleared so that a missing -rptName can be detected and logged after parsing.
		reportingName = null;

		if (cmdLineArgs != null && cmdLineArgs.length > 0) {
			for (int i = 0; i < cmdLineArgs.length; i++) {
				if (cmdLineArgs[i].equalsIgnoreCase("-host")) {
					i++;
					if (i < cmdLineArgs.length)
						targetHost = cmdLineArgs[i];
				} else if (cmdLineArgs[i].equalsIgnoreCase("-rptName")) {
					i++;

					if (i < cmdLineArgs.length)
						reportingName = cmdLineArgs[i];
				} else if (cmdLineArgs[i].equalsIgnoreCase("-serverType")) {
					i++;
					if (i < cmdLineArgs.length)
						serverType = cmdLineArgs[i];
				} else if (cmdLineArgs[i].equalsIgnoreCase("-correct")) {
					i++;
					if (i < cmdLineArgs.length) {
						if (cmdLineArgs[i].equalsIgnoreCase("yes") || cmdLineArgs[i].equalsIgnoreCase("true")) {
							isCorrectiveActionEnabled = true;
						} else
							isCorrectiveActionEnabled = false;
					}

                                }
                                else if(cmdLineArgs[i].equalsIgnoreCase("-statelessAlerts")) {
                                    i++;
                                    if( i < cmdLineArgs.length) {
                                        if( cmdLineArgs[i].equalsIgnoreCase("yes") || cmdLineArgs[i].equalsIgnoreCase("true") ) {
                                            isStateless = true;
                                        }
				else isStateless = false;
                                }
                                        
                                }
				else if (cmdLineArgs[i].equalsIgnoreCase("-exclude")) {
					i++;
					if (i < cmdLineArgs.length) {
						if (!cmdLineArgs[i].equalsIgnoreCase("none")) {
							// The value is a "|" separated list, each part trimmed. The numeric
							// addValueToResultSet matches the parts against the descriptor info
							// with wildcards; the String overload matches them exactly. "none"
							// sets nothing.
							StringTokenizer st = new StringTokenizer(cmdLineArgs[i], "|");
							excludeInfo = new ArrayList();
							numExclude = 0;
							while (st.countTokens() > 0) {
								String nextToken = st.nextToken();
								excludeInfo.add(nextToken.trim());
							}
							numExclude = excludeInfo.size();
						}
					}

				} else if (cmdLineArgs[i].equalsIgnoreCase("-egPrint")) {
					i++;
					String vstr = cmdLineArgs[i];

					if (vstr != null
							&& (vstr.equalsIgnoreCase("yes") || vstr.equalsIgnoreCase("true"))) {
						egPrint = true;
					} else {
						egPrint = false;
					}

				} else if (cmdLineArgs[i].equalsIgnoreCase("-zonename")) {
					i++;
					// "none" monitors only the local zone, "all" uses the running non-global
					// zones, and anything else is a "|" separated zone list.
					if (cmdLineArgs[i].equalsIgnoreCase("none")) {
						localZone = true;
					} else if (cmdLineArgs[i].equalsIgnoreCase("all")) {
						localZone = false;
						zonenames = discoverRunningZones();

					} else {
						localZone = false;
						zonenames = new ArrayList();
						StringTokenizer st = new StringTokenizer(cmdLineArgs[i], "|");
						while (st.hasMoreTokens()) {
							zonenames.add(st.nextToken());
						}
					}
				}

				else if (cmdLineArgs[i].equalsIgnoreCase("-useMgrTime")) {
					i++;
					if (i < cmdLineArgs.length) {
						// Only "no" or "false" changes the default. When false, the hourly,
						// fixed-time and daily schedulers take the time of day from the local
						// clock instead of manager time.
						String uvalue = cmdLineArgs[i];
						if (uvalue.equalsIgnoreCase("no") || uvalue.equalsIgnoreCase("false")) {
							useMgrTime = false;
						}
					}
				} else if (cmdLineArgs[i].equalsIgnoreCase("-mCount")) {
					i++;
					// A value that does not parse leaves numOutputFields as it was.
					try{
                                                numOutputFields = Integer.parseInt(cmdLineArgs[i]);
                                        }
					catch(Exception e){}

				}

				else if (cmdLineArgs[i].equalsIgnoreCase("-agentless")) {

					i++;
					if (i < cmdLineArgs.length) {
						String tempMeAl = cmdLineArgs[i];
						if (tempMeAl == null) {
							meAgentless = false;
						} else if (tempMeAl.toLowerCase().startsWith("n")) {
							meAgentless = false;
						} else
							meAgentless = true;
					}
				}

				else if (cmdLineArgs[i].equalsIgnoreCase("-aluser")) {
					i++;
					if (i < cmdLineArgs.length) {
						aluser = new String(cmdLineArgs[i]);
						aluser = aluser.trim();
					}
				} else if (cmdLineArgs[i].equalsIgnoreCase("-alpassword")) {
					i++;
					if (i < cmdLineArgs.length) {

						alpassword = new String(cmdLineArgs[i]);
						// The value arrives encrypted and is kept decrypted. argumentsForLog masks
						// it before the arguments reach the error log.
						alpassword = EgCrypt.decrypt(alpassword.trim());
					}
				} else if (cmdLineArgs[i].equalsIgnoreCase("-alencrypt")) {
					i++;
					if (i < cmdLineArgs.length) {

						alencrypt = new String(cmdLineArgs[i]);
						alencrypt = alencrypt.trim();
					}

				}

				else if (cmdLineArgs[i].equalsIgnoreCase("-alkeyfile")) {
					i++;
					if (i < cmdLineArgs.length) {

						alkeyfile = new String(cmdLineArgs[i]);
						alkeyfile = alkeyfile.trim();
					}

				} 
				else if (cmdLineArgs[i].equalsIgnoreCase("-isVM")) {
                                    i++;
                                    if (i < cmdLineArgs.length) {
                                            if (cmdLineArgs[i].equalsIgnoreCase("yes") || cmdLineArgs[i].equalsIgnoreCase("true")) isVMGuest = true;
					}
                                }
				else if (cmdLineArgs[i].equalsIgnoreCase("-os")) {
					i++;
					if (i < cmdLineArgs.length) {

						String tmp = new String(cmdLineArgs[i]);
						// Client Windows names are mapped to server release names: xp to 2003,
						// win7 to 2008, win8 and win10 to 2012, win11 to 2022. Other values are
						// kept as given.
						if (tmp.equalsIgnoreCase("xp"))
							tmp = "2003";

						if (tmp.equalsIgnoreCase("win7"))
							tmp = "2008";
						if (tmp.equalsIgnoreCase("win8") || tmp.equalsIgnoreCase("win10")) {
						    tmp = "2012";
					     }

						if (tmp.equalsIgnoreCase("win11")) {
							tmp = "2022";
						}

						alos = new String(tmp);
					}

				} 

				else if (cmdLineArgs[i].equalsIgnoreCase("-almode")) {
					i++;
					if (i < cmdLineArgs.length) {

						String tmp = new String(cmdLineArgs[i]);

						// Values other than perfmon, ssh, rexec and snmp set no mode flag.
						if (tmp.equalsIgnoreCase("perfmon")) {
							isPerfmon = true;
						} else if (tmp.equalsIgnoreCase("ssh")) {
							isSSH = true;
						} else if (tmp.equalsIgnoreCase("rexec")) {
							isRexec = true;
						}
						else if (tmp.equalsIgnoreCase("snmp")) {
							isSNMP = true;
						}

					}

				} else if (cmdLineArgs[i].equalsIgnoreCase("-sshPort")
						|| cmdLineArgs[i].equalsIgnoreCase("-remotePort")) {
					i++;
					// Both flag names set sshPort and remotePort to the same value.
					sshPort = Integer.parseInt(cmdLineArgs[i]);
					remotePort = sshPort;

				} else if (cmdLineArgs[i].equalsIgnoreCase("-timeout")) {
					i++;
					// Seconds are converted to ms. Zero or a negative value falls back to 10 s,
					// and defaultTimeout records the result.
					timeout = Long.parseLong(cmdLineArgs[i]) * 1000;
					if (timeout <= 0)
						timeout = 10 * 1000;
					defaultTimeout = timeout;

				} else if (cmdLineArgs[i].equalsIgnoreCase("-egMeasHost")) {
					i++;
					measurementHost = cmdLineArgs[i];
				} else if (cmdLineArgs[i].equalsIgnoreCase("-isPassive")) {
					i++;
					String vstr = cmdLineArgs[i];

					if (vstr != null
							&& (vstr.equalsIgnoreCase("yes") || vstr.equalsIgnoreCase("true"))) {
						isPassive = true;
					}
				} else if (cmdLineArgs[i].equalsIgnoreCase("-executeAtFixedTime")) {
					i++;
					if (i < cmdLineArgs.length) {

						String ef = cmdLineArgs[i];
						if (ef != null) {

							if (ef.equalsIgnoreCase("yes") || ef.equalsIgnoreCase("true")) {
								isExecuteAtFixedTime = true;
							} else
								isExecuteAtFixedTime = false;
						} else
							isExecuteAtFixedTime = false;

					}

				} else if (cmdLineArgs[i].equalsIgnoreCase("-executionTime")) {
					i++;
					if (i < cmdLineArgs.length) {
						executionTime = cmdLineArgs[i];
						// "hourly" or "hour" selects the top-of-hour schedule and clears
						// executionTime; any other value is kept as the daily "hh:mm" time. Grace
						// is 0 in both cases, so these tests never start early.
						if (executionTime.equalsIgnoreCase("hourly")
								|| executionTime.equalsIgnoreCase("hour")) {
							isHourly = true;
							gracePeriod = 0;
							executionTime = null;
						} else {
							isDaily = true;
							gracePeriod = 0;
						}
					}
				} else if (cmdLineArgs[i].equalsIgnoreCase("-egMeasPeriod")) {
					i++;
					if (i < cmdLineArgs.length) {
						// Seconds to ms. isHourly and isDaily reflect only flags parsed earlier,
						// but a later -executionTime still zeroes the grace. Names ending _ag,
						// _agx or _rx, and CtxXcXDUserExpTest, get a 10% longer period and no
						// grace; others get 5% grace. Example: 300 becomes 330000 ms for the first
						// group, and 300000 ms with 15000 ms grace for the rest.
						measurePeriod = Long.parseLong(cmdLineArgs[i]) * 1000;
						if (!isHourly && !isDaily) {
							if (entity.endsWith("_ag") || entity.endsWith("_agx")
									|| entity.endsWith("_rx") || entity.equalsIgnoreCase("CtxXcXDUserExpTest")) {
								gracePeriod = 0;
								measurePeriod += (long) (0.10 * measurePeriod);
							} else {
								gracePeriod = (long) (0.05 * measurePeriod);
							}
						}
						
					}

				} else if (cmdLineArgs[i].equalsIgnoreCase("-correctivescript")) {
					i++;
					String cmd = cmdLineArgs[i];
					if (!cmd.equalsIgnoreCase("none")) {
						// Each "|" part becomes one corrective script. The argument is then
						// rewritten with commas in place of "|". arguments refers to the same
						// array, so EgCorrectiveAction and the log see "a,b" for "a|b".
						StringTokenizer st = new StringTokenizer(cmd, "|");
						while (st.hasMoreTokens()) {
							corrScriptList.add(st.nextToken().trim());
						}
					}
					cmdLineArgs[i] = cmdLineArgs[i].replace('|', ',');
				} else if (cmdLineArgs[i].equalsIgnoreCase("-ddFreq")) {
					i++;
					String tmp = cmdLineArgs[i];
					// "none" switches diagnosis off for this test. "n:b" sets the per-test normal
					// and bad frequencies, and "0:3" runs diagnosis only on bad runs through
					// myBadFlag. If the first number fails to parse, localDdSet stays false and
					// the agent-wide frequencies apply.
					if (tmp.equalsIgnoreCase("none")) {
						// Do not run dd for this test.
						dontRunDD = true;
					} else if (tmp.indexOf(":") >= 0) {
						StringTokenizer st = new StringTokenizer(tmp, ":");

						if (st.countTokens() >= 2) {
							try {

								myNormalFreq = Long.parseLong(st.nextToken().trim());
								myBadFreq = Long.parseLong(st.nextToken().trim());
								localDdSet = true;
								if (myNormalFreq == 0)
									myBadFlag = true;
								else
									myBadFlag = false;
							} catch (Exception e) {

							}
						}
					}
				} else if (cmdLineArgs[i].equalsIgnoreCase("-fixedTestPeriod")) {
					i++;
					String vstr = cmdLineArgs[i];

					if (vstr != null) {
						// Only recorded here; initTest copies it into fixedTestPeriod at the start
						// of every run.
						isFpSet = true;
						if (vstr.equalsIgnoreCase("yes") || vstr.equalsIgnoreCase("true")) {
							ftPeriod = true;
						} else {
							ftPeriod = false;
						}
					}

				} else if (cmdLineArgs[i].equalsIgnoreCase("-reportUnknown")) {
					i++;
					String vstr = cmdLineArgs[i];

					if (vstr != null) {
						isRuSet = true;
						// The value is inverted: yes or true stores false, which initTest copies
						// into isNewDynamicInfoTest, and anything else stores true. initTest also
						// clears isDynamicInfoTest whenever this flag was given.
						if (vstr.equalsIgnoreCase("yes") || vstr.equalsIgnoreCase("true")) {
							ruValue = false;
						} else {
							ruValue = true;
						}
					}
				} else if (cmdLineArgs[i].equalsIgnoreCase("-port")) {
					i++;
					if (i < cmdLineArgs.length) {
						portNo = cmdLineArgs[i];
					}
				}

			} // for
		}
		
                // Runs after parsing because it reads targetHost and may replace it with a
                // container's IP address, keeping the original in strContainerId.
                doDockerContainerActivity();
		
		if (isPassive) {
			eg_default_value = -5;
		}

		// Missing names are only logged. measurementHost then falls back to reportingName, which
		// may itself be null.
		if (reportingName == null) {
			if( cmdLineArgs != null ) {
	                   logToErrorFile("ERROR", entity,"Reporting name not defined for test " + entity + " ... Arguments for test are " + argumentsForLog() );
			}
		}

		if (measurementHost == null) {
			if( cmdLineArgs != null ) {
				logToErrorFile("ERROR", entity,"Measurement host not defined for test " + entity + " ... Arguments for test are " + argumentsForLog() );
			}
		}
		if (measurementHost == null) {
			measurementHost = reportingName;
			logToErrorFile("WARN", entity,"Setting measurementHost for " + entity + "to " + reportingName);

		}
	}// constructor

	// Test arguments for logging, with the agentless password value masked.
	private ArrayList argumentsForLog() {
		// Works on a copy so the mask leaves the real array unchanged. The loop stops one short of
		// the end because a trailing -alpassword has no value after it.
		ArrayList logArgs = new ArrayList(Arrays.asList(arguments));
		for (int i = 0; i < logArgs.size() - 1; i++) {
			if ("-alpassword".equalsIgnoreCase((String) logArgs.get(i))) {
				logArgs.set(i + 1, "****");
			}
		}
		return logArgs;
	}



	/**
	 * Sets every field to its default, then derives state from the runtime class name: config-test
	 * status, diagnosis metadata, and whether the DISABLE_DESCRIPTORS section switches this test's
	 * descriptors off.
	 */
	public EgTest() {

		siteName = EgConfigInfo.defaultSite;
		portNo = EgConfigInfo.defaultPort;
		isApache = false;
		info = EgConfigInfo.defaultInfo;
		isConfigTest = false; // By default not config test.
		lastTestInfoModTime = 0;
		process = null;
		lastTestTime = -1;
		results = new Hashtable();
		needAgentlessDD = false;
		reportCountHash = new Hashtable();
		badCountHash = new Hashtable();
		isClassLoaded = false;
		s_site = "";
		s_info = "";

		isCorrectiveActionEnabled = false;
		corrScriptList = new ArrayList();

		prevStates = new Hashtable();

		lastDdLoadTime = 0;

		maintenancePeriod = EgMainAgent.maintenancePeriod;

		isPerfmon = false;
		isSSH = false;
		isRexec = false;
		isSNMP = false;

		sshPort = 22;
		remotePort = 22;
		nbtName = null;
		meAgentless = false;
		discCount = 0;
		maxDiscCount = 6;
		prevInfoTable = null;
		removedIndex = new ArrayList();
		realNbtName = null;

		deletedInfos = new ArrayList();

		isCount = null;

		myBadFreq = -1;
		myNormalFreq = -1;

		dontRunDD = false;
		localDdSet = false;
		myBadFlag = false;
		lastResults = new Hashtable();
		zonenames = new ArrayList();
		localZone = true;
		sendDiffsOnly = false;
		eg_s_time = 0;
		isDaily = false;
		isHourly = false;
		isExecuteAtFixedTime = false;
		useMgrTime = true;
		isFpSet = false;
		ftPeriod = false;
		isRuSet = false;
		ruValue = false;
		isAggregateTest = false;
		isCompositeTest = false;
		isSplAggregateTest = false;
                isVMGuest = false;
		isTargetIp = true;
			
		allowNegativeValues = null;
                
                isContainerApp  = false;
                isDockerServer = false;
                isCRIOServer = false;
                isPodmanServer = false;
                strContainerId = "";
		

		// getClass() returns the subclass, so each test's entity is its own class name, which is
		// the key into every static table here.
		entity = this.getClass().getName();
		
		// Config tests send only descriptors that changed. updateAllResultSets therefore drops
		// result sets with no update instead of filling defaults.
		isConfigTest = EgInstallInfo.isConfigTest(entity);
		if (isConfigTest) {
			sendDiffsOnly = true;
		}
		
	    // Diagnosis metadata is loaded only when it is enabled agent-wide and at least one
	    // frequency is non-zero. updateAllResultSets tries again later for tests skipped here.
	    if (EgMainAgent.ddEnabled && isDdWorking()) {
			if(meAgentless) {
                            if( EgMainAgent.isVMWareDetailed || EgMainAgent.isRemoteDetailed) setDdForTest();
			}
			else setDdForTest();
		}
		
		String testsFile = configInfo.getTestsFile(whoami);
		
		IniFile tempValue = new IniFile(testsFile);

		String disableInfoValue = "";
		// The first entry named after this test decides. An empty value moves on to the next
		// entry, and any non-empty value other than "true" ends the scan with nothing changed.
		// With "true", addValueToResultSet records descriptors in infoList instead of reporting
		// them.
		String[] disableTestNames = tempValue.getVariables(disableSection);

		if (disableTestNames == null || disableTestNames.length == 0)
			return;

		for (int i = 0; i < disableTestNames.length; i++) {
			if (disableTestNames[i].equals(entity)) {
				disableInfoValue = tempValue.getValue(disableSection, disableTestNames[i]);
				if (disableInfoValue == null || disableInfoValue.length() == 0)
					continue;
				else if (disableInfoValue.equals("true")) {
					disableInfo = true;
					infoList = new ArrayList();
					infos = "";
				}
				break;
			}
		}

		tempValue = null;
		disableTestNames = null;
	}
	
	/**
	 * Filled once and then reused by every instance. The list holds the agent's IP addresses, then
	 * the host name, then the FQDN, which is an empty string when only an address was found.
	 * isAgentSelfHostName compares targets against it.
	 */
	public ArrayList getListOfIPHostDomain() {
		if(ipAddressesOfHost != null && ipAddressesOfHost.size() > 0) return ipAddressesOfHost;
		
		ArrayList tmpIpAddressesOfHost = new ArrayList();
		String[] ipAddresses = EgAgentCommon.getIpAddressesOfHost();
        if(ipAddresses != null) tmpIpAddressesOfHost.addAll(Arrays.asList(ipAddresses));
        
        tmpIpAddressesOfHost.add(getHostName());
        
        tmpIpAddressesOfHost.add(getFullyQualifiedDomainName());
        
        ipAddressesOfHost = tmpIpAddressesOfHost;
        return ipAddressesOfHost;
	}

	/**
	 * Decides whether a run should start now and mirrors the answer in executeNow. A missing
	 * schedule is computed first, without touching lastExecutionTime.
	 */
	public boolean isExecutionTime() {

		executeNow = false;

		if (nextExecutionTime == 0) {
			setNextExecutionTime(false);
		}

		// A negative time means the schedule could not be computed, or asks for an immediate run.
		if (nextExecutionTime < 0) {
			executeNow = true;
			return true;
		}

		long currentTime = dateInfo.egetUTCDate(false);
		if (nextExecutionTime < currentTime) {
			executeNow = true;
			return true;
		}

		// The due time is still ahead here; a run may start early when within gracePeriod.
		// Example: with a 300000 ms period and 15000 ms grace, a run due in 10000 ms starts now.
		// It is held back only if lastExecutionTime shows a run within the last 15000 ms, or if
		// the due time is under 270000 ms after that run. && binds tighter than ||, so the second
		// test applies only when measurePeriod is positive.
		long timeDiff = currentTime - nextExecutionTime;
		if (timeDiff < 0)
			timeDiff = timeDiff * -1;

		if (timeDiff <= gracePeriod) {

			/*
			 * If we are too close to the last execution, we don't want to
			 * execute the test again.
			 */

			if (lastExecutionTime > 0) {
				// If current Time is close to last executed time, we obviously
				// do not allow execution..
				if (currentTime - lastExecutionTime <= gracePeriod || measurePeriod > 0
						&& ((nextExecutionTime - lastExecutionTime) < 0.9 * measurePeriod)) {
					executeNow = false;
					return false;
				}
				executeNow = true;
				return true;
			}

			executeNow = true;
			return true;

		}

		executeNow = false;
		return false;

	}

	/**
	 * Computes nextExecutionTime after a run. Periodic mode applies only when no daily time,
	 * hourly mode or fixed-time mode is set. Among the schedule modes, hourly wins over
	 * fixed-time, which wins over daily.
	 */
	public void setNextExecutionTime(boolean updateLastExecutionTime) {

		if (setExecTimeBasedOnEndTime)
			eg_s_time = dateInfo.egetUTCDate(false);

		if (executionTime == null && !isHourly && !isExecuteAtFixedTime) {
			// External and agentless agents never schedule into the past. If eg_s_time plus the
			// randomized period is already behind, the run is set 5 s from now. Example: start
			// 1000000, period drawn as 290000 and now 1300000 gives 1305000.
			if (EgMainAgent.isExternalAgent || meAgentless) {
				long currentTime = dateInfo.egetUTCDate(false);
				long timeDiff = eg_s_time + getNextPeriod(measurePeriod);
				// This will ensure next execution will be at least 5 secs
				// later
				if (timeDiff <= currentTime) {
					nextExecutionTime = currentTime + (5 * 1000);
				} else {
					nextExecutionTime = timeDiff;
				}
			} else {
				// A time already in the past is kept; isExecutionTime then starts the run at its
				// next check.
				nextExecutionTime = eg_s_time + getNextPeriod(measurePeriod);
			}

			return;
		}

		// Default for the schedule modes. handleDailyTest leaves it negative when executionTime
		// cannot be parsed, and isExecutionTime then answers true.
		nextExecutionTime = -1;

		if (isHourly) {
			handleHourlyTest(updateLastExecutionTime);
		} else if (isExecuteAtFixedTime) {
			handleHourlyTestWithFixedFrequency(updateLastExecutionTime);
		} else if (isDaily) {
			handleDailyTest(updateLastExecutionTime);
		}

	}

	/**
	 * Fixed-period tests get testPeriod unchanged. Otherwise the result is 0.9p plus r times 0.2p,
	 * with r from EgMainAgent.getRandom(). Example: p = 60000 and r = 0.5 give 54000 + 6000 =
	 * 60000.
	 */
	public long getNextPeriod(long testPeriod) {

		if (fixedTestPeriod)
			return testPeriod;

		double tmpTestPeriod = testPeriod * onePlus;
		double tmpTestPeriod2 = testPeriod * oneMinus;

		long rnum = (long) (tmpTestPeriod2 + (EgMainAgent.getRandom() * (tmpTestPeriod - tmpTestPeriod2)));
		return rnum;
	} /* set an execution time for Hourly tests. */

	/**
	 * Schedules the next top of the hour; measurePeriod plays no part. Example with a 3600000 ms
	 * hour: at 10:25:30, 1530000 ms have passed since the hour, so the run is 2070000 ms away, at
	 * 11:00. The offset is added to manager time even when useMgrTime is false.
	 */
	private void handleHourlyTest(boolean updateLastExecutionTime) {

		if (updateLastExecutionTime) {
			lastExecutionTime = dateInfo.egetUTCDate(false);
		}
		long timeToNextExec = -1;
		long currentTime = -1;

		if (useMgrTime)
			currentTime = dateInfo.egetUTCDate(false);
		else
			currentTime = System.currentTimeMillis();
		long startOfDay = dateInfo.trimTimeToDay(useMgrTime);

		/*
		 * Get the total time elapsed in the day, and modulate it to get the
		 * elapsed time in this hour, this delta time is diff of trim time to
		 * hour... add it to current time to find next execution time for Hour
		 * tests... Note: measurePeriod is ignored for hour tests.
		 */

		long msecSinceStartOfDay = currentTime - startOfDay;

		// Time since the start of the day minus that time rounded down to whole hours.
		long msecSinceStartOfHour = msecSinceStartOfDay
				- ((msecSinceStartOfDay / EgConfigInfo.msecPerHour) * EgConfigInfo.msecPerHour);
		timeToNextExec = EgConfigInfo.msecPerHour - msecSinceStartOfHour;
		nextExecutionTime = dateInfo.egetUTCDate(false) + timeToNextExec;

	}

	private void handleHourlyTestWithFixedFrequency(boolean updateLastExecutionTime) {

		if (updateLastExecutionTime) {
			lastExecutionTime = dateInfo.egetUTCDate(false);
		}

		long timeToNextExec = -1;
		long currentTime = -1;

		if (useMgrTime)
			currentTime = dateInfo.egetUTCDate(false);
		else
			currentTime = System.currentTimeMillis();
		long startOfDay = dateInfo.trimTimeToDay(useMgrTime);

		long msecSinceStartOfDay = currentTime - startOfDay;
		long hourSinceStartOfDay = msecSinceStartOfDay / EgConfigInfo.msecPerHour;

		// A fixed-time test runs every testDiffInHours hours from midnight. A period under one
		// hour gives no slots, so the slot resolves to the next midnight.
		// Example: a 6 h period from 13:00 picks hour 18.
		long testDiffInHours = measurePeriod / 3600000;
		long hourArrayInd = 0;
		long numTests = 0;
		long nextHourToStart = -1;

		if (testDiffInHours <= 0) {
			numTests = 0;
		} else {
			// Integer division. A 5 h period gives 4 slots, at hours 5, 10, 15 and 20; from 20:00
			// on no slot is left, and the run goes to hour 24, the next midnight. The first slot
			// is the period itself, so hour 0 is reached only as hour 24.
			numTests = 24 / testDiffInHours;
		}

		for (int i = 1; i <= numTests; i++) {
			nextHourToStart = i * testDiffInHours;
			if (nextHourToStart > hourSinceStartOfDay) {
				hourArrayInd = nextHourToStart;
				break;
			}
		}

		if (hourArrayInd == 0) {
			hourArrayInd = 24;
			nextHourToStart = 24;
		}

		long millisOfNextExecution = hourArrayInd * EgConfigInfo.msecPerHour;

		// The offset from now to the slot is added to manager time, as in the other schedulers.
		nextExecutionTime = dateInfo.egetUTCDate(false)
				+ (millisOfNextExecution - msecSinceStartOfDay);

		// Skips a slot too close to the previous run. Example: with a 6 h period and the last run
		// at 11:59, the 12:00 slot is 1 minute away, which is under 0.9 × 6 h, so the run moves to
		// 18:00.
		if (lastExecutionTime > 0) {
			long timeDiff = nextExecutionTime - lastExecutionTime;
			if (timeDiff < 0)
				timeDiff = timeDiff * -1;

			if (timeDiff < 0.9 * measurePeriod) {
				/*
				 * The next slot is too close to the last execution, so move
				 * to the following slot.
				 */
				nextHourToStart = nextHourToStart + testDiffInHours;
				millisOfNextExecution = nextHourToStart * EgConfigInfo.msecPerHour;
				nextExecutionTime = dateInfo.egetUTCDate(false)
						+ (millisOfNextExecution - msecSinceStartOfDay);

			}
		}
	}

	/* set an execution time of Daily tests; executionTime is given as hh:mm. */
	private void handleDailyTest(boolean updateLastExecutionTime) {
		if (updateLastExecutionTime) {
			lastExecutionTime = dateInfo.egetUTCDate(false);
		}
		long timeToNextExec = -1;
		long currentTime = -1;

		if (useMgrTime)
			currentTime = dateInfo.egetUTCDate(false);
		else
			currentTime = System.currentTimeMillis();
		long startOfDay = dateInfo.trimTimeToDay(useMgrTime);
		long msecSinceStartOfDay = currentTime - startOfDay;

		// Keeps the offset inside one day by taking it modulo msecPerDay.
		if (msecSinceStartOfDay > EgConfigInfo.msecPerDay) {
			msecSinceStartOfDay = msecSinceStartOfDay % EgConfigInfo.msecPerDay;
		}

		String rhour = null;
		String rmin = null;
		int hour = -1;
		int min = -1;
		// executionTime must be exactly "hh:mm". Anything else, or a part that is not a
		// non-negative integer, leaves nextExecutionTime at -1.
		StringTokenizer st2 = new StringTokenizer(executionTime, ":");

		if (st2.countTokens() != 2) {
			nextExecutionTime = -1;
			return;
		}
		rhour = st2.nextToken();
		rmin = st2.nextToken();
		try {
			hour = Integer.parseInt(rhour);
		} catch (Exception e) {

		}
		try {
			min = Integer.parseInt(rmin);
		} catch (Exception e) {
		}

		if (hour < 0 || min < 0) {
			nextExecutionTime = -1;
			return;
		}

		// With a 3600000 ms hour and a 60000 ms minute, "02:30" gives 2 × 3600000 + 30 × 60000 =
		// 9000000 ms after midnight.
		long msecOfExecutionTime = hour * EgConfigInfo.msecPerHour + min * EgConfigInfo.msecPerMin;

		if (msecOfExecutionTime >= msecSinceStartOfDay) {

			nextExecutionTime = dateInfo.egetUTCDate(false)
					+ (msecOfExecutionTime - msecSinceStartOfDay);

			if (lastExecutionTime > 0) {

				long timeDiff = nextExecutionTime - lastExecutionTime;
				if (timeDiff < 0)
					timeDiff = timeDiff * -1;

				// If the last run was within measurePeriod of today's still-pending slot, that
				// slot is skipped and the run moves to the same time tomorrow.
				if (timeDiff < measurePeriod) {
					nextExecutionTime = dateInfo.egetUTCDate(false)
							+ (EgConfigInfo.msecPerDay - msecSinceStartOfDay) + msecOfExecutionTime;
				}

			}
		} else {
			// The time slot for today has been passed .. do it tomorrow
			nextExecutionTime = dateInfo.egetUTCDate(false)
					+ (EgConfigInfo.msecPerDay - msecSinceStartOfDay) + msecOfExecutionTime;
		}

	}

	/**
	 * Rounds an offset down to whole hours: 5400000 (1.5 h) gives 3600000 when an hour is 3600000
	 * ms.
	 */
	private long trimTimeToHr(long time2Adjust) {

		long msecSinceStartOfDay = time2Adjust;
		long msecSinceStartOfHour = msecSinceStartOfDay
				- ((msecSinceStartOfDay / EgConfigInfo.msecPerHour) * EgConfigInfo.msecPerHour);
		return msecSinceStartOfDay - msecSinceStartOfHour;
	}

	/**
	 * <p>Sets DD for the test with smart detailed diagnosis support.</p>
	 */
	public void setSmartDdForTest() {
		// Public entry for subclasses; it performs the same loading the constructor does.
		setDdForTest();
	}

	/**
	 * <p>Sets DD for the test with smart detailed diagnosis support. Reloads at most once every 30 mins.</p>
	 */
	private void setDdForTest() {
		// Tests whose names end in _cf or _cf_ex, and EgManagementTest itself, load no diagnosis
		// metadata.
		if (entity.endsWith("_cf") || entity.endsWith("_cf_ex") || entity.equals("EgManagementTest") ) return;  // Management or config tests

		long cTime = System.currentTimeMillis();
		// At most one attempt per 30 minutes per test object; lastDdLoadTime is updated only after
		// an attempt.
		if ((cTime - lastDdLoadTime) < (EgConfigInfo.msecPerMin * 30))
			return;

		// Locked on the shared ddHash, so only the first instance of a test class builds the
		// tables; later instances find the entry and skip. Order matters here:
		// measureBooleanMapTable reads ddHash and measureMap, and getDDMethodRefs needs the class
		// that loadDDClass put into classMap.
		synchronized (EgMainAgent.ddHash) {
			if (!EgMainAgent.ddHash.containsKey(entity)) {
				Hashtable dhash = getDDMapping(entity);
				EgMainAgent.ddHash.put(entity, dhash);

				EgThresholdInfo einfo = new EgThresholdInfo(whoami);
				String[] measurements = einfo.getMeasurementsForTest(entity);

				if (measurements != null) {
					measureMap.put(entity, measurements);
					measureBooleanMapTable(entity);

					isClassLoaded = loadDDClass(entity);
					loadClassMap.put(entity, new Boolean(isClassLoaded));

					Hashtable OrgDDCMethodRefsTable = getDDMethodRefs(entity);
					orgDDRefsMap.put(entity, OrgDDCMethodRefsTable);

				} else {
					isClassLoaded = false;
					loadClassMap.put(entity, new Boolean(isClassLoaded));
				}
			}
		}

		lastDdLoadTime = cTime;
		return;
	}

	public void destroy(Process EgProcessP) {

		EgProcessP.destroy();
		EgProcessP = null;
	}

	/**
	 * Closes a run: fills defaults for descriptors with no update, applies maintenance windows,
	 * runs diagnosis and corrective action for updated ones, re-reports removed descriptors, and
	 * finally schedules the next run. cleanAll decides whether stale result sets get final
	 * defaults now and are dropped by the next initTest.
	 */
	public void updateAllResultSets(boolean cleanAll) {

		// Tests listed in msmtTimeAfterTestExecution take their timestamp after running. They
		// apply the same lag offset as initTest, subtracted directly from the current time: lag 2
		// with a 300000 ms period moves a non-Agg composite back 600000 ms.
		if(EgMainAgent.msmtTimeAfterTestExecution != null && EgMainAgent.msmtTimeAfterTestExecution.contains(entity)) {
			if (!isAggregateTest && !isCompositeTest && !isSplAggregateTest) {
				testDateAndTime = dateInfo.egetDate();
			} else {
				if (isCompositeTest) {
					EgCompositeInfo cinfo = new EgCompositeInfo("agent");
					String compType = cinfo.getComponentTypeForTest(entity);
		
					long lag = cinfo.getTimeLag();
																
				    testDateAndTime = dateInfo.egetDate();
					long lTodate = dateInfo.egetUTCDate (testDateAndTime);
					if (compType != null && compType.startsWith("Agg_")) { 
						long multiAggTime = lag * 2 * measurePeriod;
						testDateAndTime = dateInfo.egetDate(lTodate-multiAggTime);
					} else {
						long multiAggTime = lag * measurePeriod;
						testDateAndTime = dateInfo.egetDate(lTodate-multiAggTime);
					}
				} else {
					EgAggregateInfo ainfo = new EgAggregateInfo("agent");
					long lag = ainfo.getTimeLag();
					testDateAndTime = dateInfo.egetDate();
					long lTodate = dateInfo.egetUTCDate (testDateAndTime);
					long multiAggTime = lag * measurePeriod;
					testDateAndTime = dateInfo.egetDate(lTodate-multiAggTime);
				}
			}
		}

		try {
			// Agent self monitoring
			if (this.timeSinceLastTest > 0 && EgMainAgent.is_eGAgentMonitoringEnabled) {
				// Self-monitoring keeps a 7-entry list per test class: the run count in periods,
				// an update counter, the min, max and total seconds between runs, the reporting
				// names seen, and the name with the largest gap. nmtDbl is the gap in periods: 600
				// s with a 300000 ms period gives 2.0. measurePeriod/1000 is long division, so a
				// period under 1000 ms divides by 0 and gives Infinity.
				double nmtDbl = (this.timeSinceLastTest/(measurePeriod/1000 * 1 ));
				ArrayList entityList = null;
				if(EgMainAgent.ht_AgentSelfTestInfo.containsKey(entity)){
					entityList = (ArrayList)EgMainAgent.ht_AgentSelfTestInfo.get(entity);
				}
				// Lists with at least 6 entries, other than exactly 8, are updated in place. Any
				// other list is replaced by a new 7-entry list seeded with this run.
				if(entityList != null && entityList.size() >= 6 && entityList.size() !=8){
					Double testDoneCnt = (Double)entityList.get(0);
					Long minutes = (Long)entityList.get(1);
					Double min = (Double)entityList.get(2);
					Double max = (Double)entityList.get(3);
					Double totalTime = (Double)entityList.get(4);
					ArrayList reportingNames = (ArrayList)entityList.get(5);
					String reportingNameMax = (String)entityList.get(6);
					if(totalTime == null) totalTime = 0.0;
					if(reportingNames == null) reportingNames = new ArrayList();
	
					if(this.timeSinceLastTest < min) min = this.timeSinceLastTest;
					if(this.timeSinceLastTest > max) {max = this.timeSinceLastTest; reportingNameMax = reportingName;}

					if(testDoneCnt == null) testDoneCnt = 0.0;
					if(minutes == null) minutes = 0L;

					testDoneCnt = testDoneCnt + nmtDbl;
					minutes=minutes +1;
					totalTime += this.timeSinceLastTest;
					if(!reportingNames.contains(reportingName)) reportingNames.add(reportingName);
					
					entityList.set(0,new Double(testDoneCnt));
					entityList.set(1,new Long(minutes));
					entityList.set(2,new Double(min));
					entityList.set(3,new Double(max));
					entityList.set(4,new Double(totalTime));
					entityList.set(5,reportingNames);
					entityList.set(6,reportingNameMax);
				}else{
					ArrayList reportingNames = new ArrayList();
					reportingNames.add(reportingName);
					long minutes = 1;
					String reportingNameMax = reportingName;
					entityList = new ArrayList(7);
					entityList.add(new Double(nmtDbl));
					entityList.add(new Long(minutes));
					entityList.add(new Double(this.timeSinceLastTest));
					entityList.add(new Double(this.timeSinceLastTest));
					entityList.add(new Double(this.timeSinceLastTest));
					entityList.add(reportingNames);
					entityList.add(reportingNameMax);
				}
				
				// If Test Not Running..Ignore any updates for this test
				if(EgMainAgent.runningTest.contains(entity)) {
					EgMainAgent.ht_AgentSelfTestInfo.put(entity,entityList);
				}
			}
		isReporting = true;
		isRunning = true;
		toEnd = false;

		if (reportingName == null) {
			reportingName = targetHost;
		}
		
		// Maintenance may cover the test, the target, or the test on that target; any one
		// suppresses corrective action and forces good states below. The local isClassLoaded
		// shadows the field and is read from the shared loadClassMap.
		boolean isReportMaintenance = false;
		boolean isClassLoaded = false;
		if(isConfigTest == false) {
			//Check if maintenance period for the test
			isReportMaintenance = maintenancePeriod.isItMaintenanceTime( entity, testDateAndTime );

			// Check if maintenance period for the taget
			if( isReportMaintenance == false ) {
				isReportMaintenance = maintenancePeriod.isItMaintenanceTime( testDateAndTime, reportingName, portNo, sid );
			}

			// Check if maintenance period for the test on the target
			if( isReportMaintenance == false ) {
				isReportMaintenance = maintenancePeriod.isItMaintenanceTime( entity, testDateAndTime, reportingName, portNo, sid );
			}
			
			if(loadClassMap.containsKey(entity))
				isClassLoaded = ( (Boolean)loadClassMap.get(entity)).booleanValue();

			// Loads diagnosis metadata late when the constructor did not. For agentless tests this
			// happens only when remote, VMware or per-test agentless diagnosis is on.
			if(!isClassLoaded && EgMainAgent.ddEnabled && !dontRunDD && isDdWorking()) {
				if(meAgentless ) {
					if( EgMainAgent.isRemoteDetailed || EgMainAgent.isVMWareDetailed || needAgentlessDD ) {
						setDdForTest();

                        if(loadClassMap.containsKey(entity))
                            isClassLoaded = ( (Boolean)loadClassMap.get(entity)).booleanValue();
					}
				}
				else {
					setDdForTest();

					if(loadClassMap.containsKey(entity))
						isClassLoaded = ( (Boolean)loadClassMap.get(entity)).booleanValue();
				}
			}
		}

		cleanResults = cleanAll;
		EgResultSet e;
		String str = "";
		ArrayList resultSetKeys = new ArrayList();
		int size = 0;
		if (results != null) {
			size = results.size();
		} else {
			System.err.println("Results null for test " + entity);
			results = new Hashtable();
		}

		// A passive test with no results reports a dummy descriptor with 0 in every field.
		if (size == 0 && isPassive) {

			str = siteName + siteAndInfoSeparator;
			if (sid != null && sid.trim().length() > 0) {
				str += sid;
			}

			str += infoFieldSeparator + dummyInfo;

			for (int index = 0; index < numOutputFields; index++) {
				addValueToResultSet(str, index, 0, true);
			}
		}

		// On the first run of a dynamic-info test, the reset descriptor is written with -5 in
		// every field. The next block does the same on the first run of other non-config tests.
		// alreadyDone stops deleted descriptors from being re-reported in the same run.
		boolean alreadyDone = false;
		if (size >= 0
				&& (isDynamicInfoTest || isNewDynamicInfoTest)
				&& startingTest == true) {

			str = siteName + siteAndInfoSeparator;
			if (sid != null && sid.length() > 0)
				str += sid;

			str = str + infoFieldSeparator + resetInfo;

			for (int index = 0; index < numOutputFields; index++) {
				addValueToResultSet(str, index, -5, true);
			}
			alreadyDone = true;
		}

		if ( !isConfigTest && !alreadyDone && startingTest == true) {
			str = siteName + siteAndInfoSeparator;
			if (sid != null && sid.length() > 0)
				str += sid;
			str = str + infoFieldSeparator + resetInfo;
			for (int index = 0; index < numOutputFields; index++) {
				addValueToResultSet(str, index, -5, true);
			}
			alreadyDone = true;
			startingTest = false;
		}

		// Reset and dummy descriptors for the default site, including the sid when one is set.
		// They are removed from deletedInfos below, so they are not reported as deleted.
		String resetColIndx = resetIndex;
		String dummyColStr = "";
		if (sid != null && sid.length() > 0) {
			resetColIndx = EgConfigInfo.defaultSite+ siteAndInfoSeparator + sid + EgConfigInfo.infoFieldSeparator+ resetInfo;
			dummyColStr= EgConfigInfo.defaultSite+ siteAndInfoSeparator + sid + EgConfigInfo.infoFieldSeparator+ dummyInfo;
		}
		else {
			dummyColStr= EgConfigInfo.defaultSite+ siteAndInfoSeparator +EgConfigInfo.infoFieldSeparator+ dummyInfo;
		}

		Enumeration eIndex = results.keys();
		while (eIndex.hasMoreElements()) {
			boolean isInfoInMaintenance = false;
			String eIndexStr = (String) eIndex.nextElement();
			e = (EgResultSet) results.get(eIndexStr);
			// flag false means the test gave this descriptor no value in this run.
			if (e.flag == false)
			{
				if (cleanResults) {

					// Diff-only tests and the reset descriptor are removed and reported as
					// deleted. Other stale descriptors get final values: defaultFinalValues per
					// field for non-passive tests when that array is long enough, otherwise
					// eg_default_value.
					if( sendDiffsOnly || e.index.equalsIgnoreCase(resetColIndx)) {
						results.remove(eIndexStr);
						deletedInfos.add(eIndexStr);
					} else {
						for (int index = 0; index < e.values.length; index++) {
							if(	!isPassive && defaultFinalValues != null && defaultFinalValues.length > index) {
								e.addFinalValue(index, defaultFinalValues[index]);
							}
							else {
								e.addFinalValue(index, eg_default_value);                                                   
							}
						}
					}

				} else {
					
					// Without cleaning, stale descriptors stay in results with eg_default_value
					// added as an ordinary value, respecting allowNegativeValues.
					if( sendDiffsOnly || e.index.equalsIgnoreCase(resetColIndx)) {
						results.remove(eIndexStr);
						deletedInfos.add(eIndexStr);
					} else {
						resultSetKeys.add(e.index);

						for (int index = 0; index < e.values.length; index++) {
							if (allowNegativeValues != null && allowNegativeValues[index])
								e.addValue(index, eg_default_value, allowNegativeValues[index]);
							else
								e.addValue(index, eg_default_value);
						}
					}
				
					
				}
			} else {

				// For updated descriptors, diagnosis runs only in non-config tests with a loaded
				// class. Agentless tests also need remote diagnosis, VMware diagnosis on a VM
				// guest, or needAgentlessDD.
				resultSetKeys.add(e.index);

				if (!isConfigTest && EgMainAgent.ddEnabled && !dontRunDD && isClassLoaded) {
					if(meAgentless) {
						if (EgMainAgent.isRemoteDetailed
								||(EgMainAgent.isVMWareDetailed && isVMGuest) || needAgentlessDD) {
							detailedDiagnosis(e, entity);
						}
					}
					else {
						detailedDiagnosis(e, entity);
					}
				}

				// Corrective action is skipped during maintenance and for agentless tests.
				if( !isConfigTest && isCorrectiveActionEnabled && !isReportMaintenance && !meAgentless) {
					EgCorrectiveAction std = new EgCorrectiveAction(this);
					std.performCorrectiveAction( e, entity, prevStates, siteAndInfoSeparator, this.arguments, this.indexMap );

				}
				
			}

			if (!isReportMaintenance) {
				// Before the info part is checked against maintenance windows, a leading dummyInfo
				// is removed. When a sid is set, everything up to and including the next dummyInfo
				// is also removed. An info equal to dummyInfo is not checked.
				String info = getSiteAndInfo(e.index)[1];
				if (info == null || info.equals(dummyInfo)) {
					info = null;
				} else {
					if (info.startsWith(dummyInfo)) {
						info = info.substring(1, info.length());
					}
					if (sid != null && sid.length() > 0)
						info = info.substring(info.indexOf(dummyInfo) + 1, info.length());
					isInfoInMaintenance = maintenancePeriod.isItMaintenanceTime(entity,
							testDateAndTime, info);
					if (!isInfoInMaintenance) {
						isInfoInMaintenance = maintenancePeriod.isItMaintenanceTime(entity,
								testDateAndTime, reportingName, portNo, sid, info);
					}
				}
			}

			// During maintenance every threshold of the descriptor is forced to the good state.
			if (isReportMaintenance || isInfoInMaintenance) {
				if (e.thresholds != null) {
					for (int i = 0; i < e.thresholds.length; i++) {
						e.thresholds[i].setGoodState();
					}
				}

			}
		}

		if (deletedInfos.size() > 0) {
			deletedInfos.remove(resetColIndx);
			deletedInfos.remove(dummyColStr);
		}

		// Each deleted descriptor gets -5 in every field, unless a reset entry was already written
		// in this run.
		if( !isConfigTest && !alreadyDone && deletedInfos.size() > 0 ) {
			str = siteName + siteAndInfoSeparator;
			if (sid != null && sid.length() > 0)
				str += sid;

			for (int i = 0; i < deletedInfos.size(); i++) {
				String index = (String) deletedInfos.get(i);

				for (int j = 0; j < numOutputFields; j++) {
					addValueToResultSet(index, j, -5, true);
				}
			}
		}
		

		

		startingTest = false;
		deletedInfos = new ArrayList();

		// Diagnosis counters of descriptors absent from this run are pruned, but only for
		// agentless tests with remote, VMware or per-test agentless diagnosis.
		if (!isConfigTest && EgMainAgent.ddEnabled && !dontRunDD) {
			if ( meAgentless ) {
				if ( !EgMainAgent.isRemoteDetailed
						&& ( EgMainAgent.isVMWareDetailed  || needAgentlessDD)) {
					Enumeration enums = reportCountHash.keys();
					while (enums.hasMoreElements()) {
						String key = (String) enums.nextElement();
						int found = resultSetKeys.indexOf(key);
						if (found < 0) {
							reportCountHash.remove(key);
							badCountHash.remove(key);
						}
					}
				} else if (EgMainAgent.isRemoteDetailed) {
					Enumeration enums = reportCountHash.keys();
					while (enums.hasMoreElements()) {
						String key = (String) enums.nextElement();
						int found = resultSetKeys.indexOf(key);
						if (found < 0) {
							reportCountHash.remove(key);
							badCountHash.remove(key);
						}
					}
				}
			}
		}

		// Compares infoTable with the previous run's table. For each info newly listed, a
		// removedIndex entry ending with the separator plus that info is put back as a new result
		// set, with eg_default_value in every field and thresholds initialized from nulls. The
		// first pass only records the table.
		if (!isConfigTest) {
			if (prevInfoTable == null) {
				prevInfoTable = infoTable;
				if (prevInfoTable == null)
					prevInfoTable = new ArrayList();
			} else {
				ArrayList deltaTable = new ArrayList();
				if (infoTable != null) {
					int len = infoTable.size();
					if (len > 0) {
						if (prevInfoTable.size() == 0) {
							deltaTable = infoTable;
						} else {
							for (int i = 0; i < len; i++) {
								String nextInfo = (String) infoTable.get(i);
								if (!prevInfoTable.contains(nextInfo)) {
									deltaTable.add(nextInfo);
								}
							}
						}
						for (int i = 0; i < deltaTable.size(); i++) {
							String tmpInfo = (String) deltaTable.get(i);
							String resultIndex = null;
							String ssoInfo = EgConfigInfo.infoFieldSeparator + tmpInfo;
							for (int j = 0; j < removedIndex.size(); j++) {
								String nextIndex = (String) removedIndex.get(j);
								if (nextIndex.endsWith(ssoInfo)) {
									resultIndex = nextIndex;
									break;
								}
							}
							if (resultIndex != null) {
								// Re-add a result set with default values for the previously removed index
								e = new EgResultSet(resultIndex, numOutputFields);
								e.initializeThresholds(null, null, null, null, null);
								for (int j = 0; j < e.values.length; j++) {
									e.addFinalValue(j, eg_default_value);
								}
								results.put(e.index, e);
							}
						}
					}
				}
				prevInfoTable = infoTable;
				if (prevInfoTable == null)
					prevInfoTable = new ArrayList();
			}
		}
			
			
		}
		catch(Exception exe){
			// Errors in the update are logged, except for EgDummyTest. Scheduling below still runs
			// in its own try.
			if(!entity.equalsIgnoreCase("EgDummyTest"))
				 logToErrorFile("WARNING",entity,"Exception occured in updateAllResultSets for "+entity+" ... stackTrace is "+exe.toString());
		}

                // set next execution time
                try {
                    // true records lastExecutionTime for the hourly, fixed-time and daily
                    // schedulers. The cleanup hook then runs, and the stateless marker is re-armed
                    // for the next run.
                    setNextExecutionTime(true);
		    freeTest();
		    toGetFirstMeasure = true;
                    startingTest = false;
                } catch (Exception e2) {
                    if(!entity.equalsIgnoreCase("EgDummyTest"))
                        logToErrorFile("WARNING",entity,"Exception occured in updateAllResultSets for "+entity+" ... e2 stackTrace is "+e2.toString());
                }
	}
	
    public void freeTest() {
    	// hook to free temporary resources after test execution
	}
	
	/**
	 * The default cleans stale result sets.
	 */
	public void updateAllResultSets() {
		updateAllResultSets(true);
	}

	/**
	 * Registers an empty result set for the index exactly as given: no getValidIndex, no exclusion
	 * or disabled checks. An existing entry is left untouched.
	 */
	public void addIndexToResultSet( String index ) {

		if( (EgResultSet)results.get(index) != null ) {
			return;
		}
		
		EgResultSet e = new EgResultSet( index, numOutputFields );
		updateThresholdFor( e );
		results.put(index,e);        
	}
	
	/**
	 * True when the test is in testerInfo's global-threshold list. updateThresholdFor then reads
	 * globalDescThresholds instead of per-descriptor threshold lines.
	 */
	public boolean isGlobalThresholdTest(String entity) {
		
		ArrayList gThresholdTestsList = testerInfo.getGlobalThresholds();
		boolean isGlobalTest = false;
		
		if (gThresholdTestsList != null) {
			isGlobalTest = gThresholdTestsList.contains(entity);
		}
		
		return isGlobalTest;
	}
	
	/**
	 * Gives a new result set its thresholds, taken from the thresholds Vector, from global
	 * descriptor thresholds, or from EgThresholdInfo. Any malformed part aborts and leaves the set
	 * without thresholds.
	 */
	private void updateThresholdFor( EgResultSet e) {

		int index = e.index.indexOf( siteAndInfoSeparator );
		if( index < 0 ) {
			return;
		}

		String site = e.index.substring(0, index);
		String info = e.index.substring(index+1);

		boolean alreadyExist = false;

		// Reset and dummy descriptors ("++", "++*") get -1 as both bounds when a threshold line
		// applies, and no fallback lookup. The info must contain "+", since substring(-1) throws.
		if( info.equals("++") || info.equals("++*") ) {
			alreadyExist = true;
		}

		String temp = info.substring(info.indexOf("+"));
		if( temp.equals("++") || temp.equals("++*") ) {
			alreadyExist = true;
		}

		if( reportingName == null ) {
			reportingName = targetHost;
		}
                boolean foundOne = false;
                		
		if( thresholdMeasurements == null ) {
			return;
		}
		
		String lowerBound[] = new String[thresholdMeasurements.length];
		String upperBound[] = new  String[thresholdMeasurements.length];
		int numCrossings[] = new int[thresholdMeasurements.length];
		int windowSize[] = new int[thresholdMeasurements.length];

		boolean isGlobalThresholdTest = isGlobalThresholdTest(entity);
		
		// Threshold lines are tab-separated: reporting name, port, site, info and one more field,
		// then a lower and upper bound per measure, then an alarm policy per measure. The first
		// four fields, matched as a lowercase prefix, select the line. With two measures, six
		// tokens must follow the first five.
		if( thresholds != null && thresholds.size() > 0)  {
			String key = reportingName + '\t' + portNo + '\t' + site + '\t' + info + '\t';
			key = key.toLowerCase();

			for( int i=0;i< thresholds.size();i++) {
				String temp1 = (String) thresholds.get(i);
				if (!isGlobalThresholdTest) {
					if( temp1.toLowerCase().startsWith(key) ) {
						StringTokenizer st = new StringTokenizer(temp1, "\t");
						st.nextToken();st.nextToken();st.nextToken();st.nextToken();st.nextToken();

						if( st.countTokens() == 3*thresholdMeasurements.length ) {

							for( int k=0;k< thresholdMeasurements.length;k++) {
								lowerBound[k] = st.nextToken();
								upperBound[k] = st.nextToken();

								if( alreadyExist) {
									lowerBound[k] = "-1";
									upperBound[k] = "-1";
								}
							}
							
							for( int k=0;k< thresholdMeasurements.length;k++) {
								String temp2 = st.nextToken();
								// "NULL" turns crossing checks off for the measure. Otherwise the
								// policy is "crossings,window": "2,5" gives 2 crossings in a
								// window of 5. A policy without a comma aborts.
								if( temp2.equals("NULL") ) {
									numCrossings[k] = 0;
									windowSize[k] = 0;
								} else {
									int ind = temp2.indexOf(",");
									if( ind < 0 ) {
										return;
									}
									numCrossings[k] = Integer.parseInt(temp2.substring(0, ind));
									windowSize[k] = Integer.parseInt(temp2.substring(ind+1));
								}
							}
							e.initializeThresholds( thresholdMeasurements, upperBound, lowerBound,  numCrossings,  windowSize);
							foundOne = true;
							break;
						}
					}
				} else  {// Global thresholds
			 		
			 		/*
			 		 * Check if input info field matches a global descriptor threshold
			 		 */
			 		if (!alreadyExist) {
			 			// The first character of info is dropped before comparing with global
			 			// entries of the form "descriptor=thresholds", whose descriptor is decoded
			 			// with decodeSecurityChar. An exact match stops the scan; a wildcard match
			 			// keeps scanning, so a later wildcard can override it.
			 			String inputInfo = info.substring(1);
			 			
			 			if(globalDescThresholds != null && globalDescThresholds.size() > 0) {
			 				for(int j = 0; j < globalDescThresholds.size(); j++) {
			 					String descVal = (String) globalDescThresholds.get(j);
			 					String strGThresholdDiscStr = descVal.substring(0, descVal.indexOf("="));
			 					String strGThresholdStr = descVal.substring(descVal.indexOf("=")+1);
			 					
			 					String strGThresholdDecoded = EgUtilities.decodeSecurityChar(strGThresholdDiscStr);
			 					
			 					if (descVal != null && descVal.length() > 0) {
			 					
			 						if (inputInfo.equalsIgnoreCase(strGThresholdDecoded)) {
			 							if (strGThresholdStr != null && strGThresholdStr.length() > 0) {
			 								temp1 = strGThresholdStr; //Use Global Thres String
			 							}
			 							break;
			 						} else if( EgUtilities.isMatch(inputInfo, strGThresholdDecoded )) {
			 							// inputInfo matches strGThresholdStr utilizing *
			 							if (strGThresholdStr != null && strGThresholdStr.length() > 0) {
			 								temp1 = strGThresholdStr; //Use Global Thres String
			 							}
			 						}
			 					}
		 					}
			 			}
			 		}
					
					// Global thresholds hold one comma-separated part per measure, each with six
					// ":" fields: the third and fourth are lower and upper bounds, and the fifth
					// is "crossings#window". Example: "a:b:10:90:2#5:c" gives lower 10, upper 90,
					// 2 crossings, window 5. A count mismatch moves on to the next thresholds
					// entry.
					StringTokenizer st = new StringTokenizer(temp1, ",");
					int ct = st.countTokens();

					int tMeasLen = thresholdMeasurements.length; //No of Metric columns in Measure Table 
					if (tMeasLen == ct) {
						String tok, tmp;
						for (int p = 0; p < thresholdMeasurements.length; p++) {
							tok = st.nextToken();
							StringTokenizer stNew = new StringTokenizer(tok, ":");
							int ctNew = stNew.countTokens();
							if (ctNew != 6)
								return;

							stNew.nextToken();
							stNew.nextToken();
							
							lowerBound[p] = stNew.nextToken();
							upperBound[p] = stNew.nextToken();
							
							if (alreadyExist) {
								lowerBound[p] = "-1";
								upperBound[p] = "-1";
							}

							tmp = stNew.nextToken();
							int gStrInd = tmp.indexOf("#");
							if (gStrInd < 0)
								return;
							numCrossings[p] = Integer.parseInt(tmp.substring(0,gStrInd).trim());
							windowSize[p] = Integer.parseInt(tmp.substring(gStrInd+1).trim());
						}
						e.initializeThresholds( thresholdMeasurements , upperBound , lowerBound , numCrossings , windowSize  );
						return;
					}
				}
				
			}
		}

		// Fallback when no line matched: EgThresholdInfo is asked with the info split at the
		// separator into sid and info. Each measure's attributes hold the lower bound at 1, the
		// upper bound at 2 and the alarm-policy key at 3. A bound containing "sqc" past its first
		// character aborts, and a missing entry leaves that measure's bounds null.
		if( (thresholds == null || thresholds.size() ==0 || foundOne == false) && !alreadyExist && !isGlobalThresholdTest ) {

			boolean foundGood = true;
                        boolean foundBad = true;

			index = info.indexOf(EgConfigInfo.infoFieldSeparator);
            String infoNew = info.substring(index + 1).trim();

            String siteNew = info.substring(0,index);

            String tmp;
			String[] alarmPolicies = new String[thresholdMeasurements.length];

			EgThresholdInfo thresholdInfo = new EgThresholdInfo(whoami);
            ArrayList threshHoldList = thresholdInfo.getThresholdAttributes(entity, reportingName, portNo, siteNew, infoNew, 1);

            for( int i=0;i< thresholdMeasurements.length;i++) {
                String[] thresholdAttributes = (String[])(threshHoldList.get(i));
					if (thresholdAttributes == null || thresholdAttributes.length <= 0) continue;
					if( thresholdAttributes[1].indexOf("sqc") > 0 ) {
					foundGood = false;
					break;
					}

				if( thresholdAttributes[2].indexOf("sqc") > 0 ) {
					foundBad = false;
					break;
				}
				lowerBound[i] = thresholdAttributes[1];
				upperBound[i] = thresholdAttributes[2];
				alarmPolicies[i] = thresholdInfo.getAlarmPolicy(thresholdAttributes[3]);                                   
                                }

			if( foundGood == false ) {
				return;
			}
			if( foundBad == false ) {
				return;
			}
			for( int i=0;i< thresholdMeasurements.length;i++) {
				tmp = alarmPolicies[i];
				if( tmp == null || tmp.equals("NULL") ) {
					numCrossings[i] = 0;
					windowSize[i] = 0;
				} else {
					index = tmp.indexOf(",");
					if( index < 0 ) {
						return;
					}
					numCrossings[i] = Integer.parseInt(tmp.substring(0,index));
					windowSize[i] = Integer.parseInt(tmp.substring(index+1));
				}
			}
                        e.initializeThresholds( thresholdMeasurements , upperBound , lowerBound , numCrossings , windowSize  );
			threshHoldList = null;
			alarmPolicies = null;
		}
		lowerBound = null;
		upperBound = null;
		numCrossings = null;
		windowSize = null;
	}

	/**
	 * Replaces every non-overlapping occurrence, left to right. Null inputs or an empty oldString
	 * return s unchanged. Example: ("a,b,,c", ",", "") gives "abc".
	 */
	public static String findAndReplaceInfoString(String s, String oldString, String newString) {
		if (s == null || oldString == null || oldString.length() == 0
				|| newString == null)
			return s;

		String s2 = s;
		int start = 0;
		int ind = s2.indexOf(oldString, start);

		if (ind < 0) {
			return s;

		}

		int len = oldString.length();
		int ninc = newString.length() - len;
		if (ninc < 0)
			ninc = 0;

		// Initial capacity leaves room for sixteen replacements when the new text is longer than
		// the old.
		StringBuilder result = new StringBuilder(s.length() + (ninc * 16));

		while (ind >= 0) {
			result.append(s, start, ind);
			result.append(newString);
			start = ind + len;
			ind = s2.indexOf(oldString, start);
		}
		result.append(s, start, s.length());
		return result.toString();
	}

	public int getMeasurementsLength() {
		if (thresholdMeasurements == null)
			return 0;
		else
			return thresholdMeasurements.length;
	}

	public static String getValidIndex(String resultIndex) {

		return getValidIndex(resultIndex, null);

	}

	/**
	 * measureKey - test name used to check whether spaces are kept in the
	 * descriptor; with null, spaces are converted to underscores.
	 */
	public static String getValidIndex(String resultIndex, String measureKey) {
		// Normalizes a descriptor before it becomes a results key: trim, then spaces to
		// underscores unless allowed, commas and double quotes removed, apostrophes to "&#39;",
		// and "|" to ":". Example: "C:|data, x" becomes "C::data_x".
		resultIndex = resultIndex.trim();
		
		if (!EgMainAgent.useSpaceInDescriptor) {
			boolean allowSpace = false;
			if (measureKey != null) {
				allowSpace = testerInfo.getIgnoreSpaceToUnderscore(measureKey);
			}
			
			if (!allowSpace) {
				resultIndex = resultIndex.replace(' ', '_');
			}
			
		}

		String updatedResultIndex = findAndReplaceInfoString(resultIndex, ",", "");
		updatedResultIndex = findAndReplaceInfoString(updatedResultIndex, "'", "&#39;");
		updatedResultIndex = findAndReplaceInfoString(updatedResultIndex, "\"", "");
		updatedResultIndex = updatedResultIndex.replace('|',':');
		// Only the first "#" separates site from info; later ones become ":", so "site#a#b"
		// becomes "site#a:b".
		if (!EgMainAgent.allowHashInDesc) {
			int startFromFirstStr = updatedResultIndex.indexOf('#');
			int startFromLastStr = updatedResultIndex.lastIndexOf('#');
			if (startFromFirstStr != startFromLastStr) {
				String firstStr = updatedResultIndex.substring(0, startFromFirstStr + 1);
				String nextStr = updatedResultIndex.substring(startFromFirstStr + 1);
				updatedResultIndex = firstStr + nextStr.replace('#', ':');
			}
		}

		// Length cap. If the part after the first "#" exceeds 128 characters, it is cut to 127, so
		// a 10-character site with 200 characters of info ends up 138 long. With no "#" past
		// position 0, the whole string is cut to 127. An overlong string whose info part is 128 or
		// less is kept.
		if (updatedResultIndex.length() > 128) {
			int startFromHash = updatedResultIndex.indexOf('#');
			if (startFromHash > 0) {
				String nextStr = updatedResultIndex.substring(startFromHash + 1);
				if (nextStr != null && nextStr.length() > 128) {
					String firstStr = updatedResultIndex.substring(0, startFromHash);
					nextStr = nextStr.substring(0, 127);
					updatedResultIndex = firstStr + '#' + nextStr;
				}
			} else
				updatedResultIndex = updatedResultIndex.substring(0, 127);
		}
		// removing trailing and leading whitespace and returning trimmed resultIndex.
		updatedResultIndex = updatedResultIndex.trim();
		return updatedResultIndex;
	}

	
	public void addValueToResultSet(String resultIndex, int numOutputField, double value) {
		addValueToResultSet(resultIndex,numOutputField,value,true);
	}


	/**
	 * Main entry for numeric measurements. It adjusts the value, normalizes and filters the
	 * descriptor, then adds the value to an existing or new result set. Returns false when the
	 * descriptor was excluded or disabled.
	 */
	public boolean addValueToResultSet(String resultIndex, int numOutputField, double value, boolean check ) {

		// toGetFirstMeasure is cleared before the recursive calls, so they do not re-enter this
		// block.
		if( toGetFirstMeasure ) {
			toGetFirstMeasure = false;
			if( isStateless ) {
				int i=0;
				while(i <numOutputFields) {
					addValueToResultSet("NULL#++*",i,-5,true);
					i++;
				}
			}
		}

		// For fields where negatives are not allowed, values from -1 down to -10 pass unchanged
		// and anything below -10 becomes -5: -3 stays, -20 becomes -5.
		if( (allowNegativeValues == null ||  !allowNegativeValues[numOutputField]) && value < 0 ) {
                    if( value < -10 )    value = -5;
                }

		if (isCount != null && isCount.size() > numOutputField) {
			double fraction = 0;
			// For count measures, a run 1.5 or more periods late is scaled back to one period.
			// Example: 90 counted over 2 periods is reported as 45. timeSinceLastTest is in
			// seconds, so measurePeriod is converted from ms to seconds for the ratio.
			fraction = timeSinceLastTest / (measurePeriod / 1000.0);
			// On a first run timeSinceLastTest is -1, so the fraction is negative and no scaling
			// happens.
			if (fraction >= 1.5) {
				boolean tmp = ((Boolean) isCount.get(numOutputField)).booleanValue();
				if (tmp && value > 0) {
					if (fraction > 0) {
						value = value / fraction;
					}
				}
			}
		}

		String origIndex = resultIndex;
		resultIndex = getValidIndex(resultIndex, entity);

		// Exclusion patterns are matched with wildcards against everything after the first info
		// separator of the validated descriptor.
		if (numExclude > 0) {
			int separatorPosition = resultIndex.indexOf(EgConfigInfo.infoFieldSeparator);
			if (separatorPosition >= 0) {
				String fldDesc = resultIndex.substring(separatorPosition + 1);
				if (excludeInfo != null) {
					for (int i = 0; i < excludeInfo.size(); i++) {
						if (EgUtilities.isMatch(fldDesc, (String) excludeInfo.get(i))) {
							return false;
						}
					}
				}
			}
		}

		// keep the raw descriptor for the validated index
		if ( !resultIndex.equals(origIndex) ) {
			indexMap.put(resultIndex, origIndex);
		}
		
		// When descriptors are disabled for the whole test, each descriptor with a sid part and
		// non-empty info is recorded and dropped here.
		if(disableInfo) {
            
			if (addToDisabledInfo(resultIndex)) {
				return false;
			}
		}

		// A descriptor listed in infoTable is dropped. An existing result set for it is removed
		// and remembered in removedIndex, so updateAllResultSets can restore it once its info
		// newly appears in infoTable.
		if (infoDisabledFor(resultIndex)) {
			if (results.get(resultIndex) != null) {
				results.remove(resultIndex);
				if (!removedIndex.contains(resultIndex))
					removedIndex.add(resultIndex);
			}
			return false;
		}

		EgResultSet e = (EgResultSet) results.get(resultIndex);

		if (e != null) {
			if( allowNegativeValues != null && allowNegativeValues[numOutputField] ) {
				e.addValue(numOutputField, value,allowNegativeValues[numOutputField]);
			}
			else {
				e.addValue(numOutputField, value);
			}
                } else {
			// Thresholds are resolved once, when the result set is created; config tests get none.
			e = new EgResultSet(resultIndex, numOutputFields);
			results.put(resultIndex, e);
			if (!isConfigTest)
				updateThresholdFor(e);
			if( allowNegativeValues != null && allowNegativeValues[numOutputField] ) {
				e.addValue(numOutputField, value,allowNegativeValues[numOutputField]);
			}
			else {
				e.addValue(numOutputField, value);
			}
		}
		return true;
	}

	public void addValueToResultSet(String resultIndex, int numOutputField, String value) {
		addValueToResultSet(resultIndex,numOutputField,value,true);
	}

	/**
	 * Same pipeline for text values, but without the stateless marker, negative clamp or count
	 * scaling. Exclusion here is an exact match on the info, not a wildcard.
	 */
	public boolean addValueToResultSet(String resultIndex, int numOutputField, String value, boolean check ) {
		String origIndex = resultIndex;
		resultIndex = getValidIndex(resultIndex, entity);

		if (numExclude > 0) {
			int separatorPosition = resultIndex.indexOf(EgConfigInfo.infoFieldSeparator);
			if (separatorPosition >= 0) {
				String fldDesc = resultIndex.substring(separatorPosition + 1);
				if (excludeInfo.contains(fldDesc)) {
					return false;
				}
			}
		}

		// keep the raw descriptor for the validated index
		if ( !resultIndex.equals(origIndex) ) {
			indexMap.put(resultIndex, origIndex);
		}
		
		if (disableInfo) {
			if (addToDisabledInfo(resultIndex)) {
				return false;
			}
		}

		if (infoDisabledFor(resultIndex)) {
			if (results.get(resultIndex) != null) {
				results.remove(resultIndex);
				if (!removedIndex.contains(resultIndex))
					removedIndex.add(resultIndex);

			}
			return false;
		}

		EgResultSet e = (EgResultSet) results.get(resultIndex);
		if (e != null) {
			e.addValue(numOutputField, value);
		} else {
			e = new EgResultSet(resultIndex, numOutputFields);
			results.put(resultIndex, e);
			if (!isConfigTest)
				updateThresholdFor(e);
			e.addValue(numOutputField, value);
		}
		return true;
	}

	/*
	 * --- Disabled Info Code --
	 */

	public boolean addToDisabledInfo(String resultIndex) {
		// Parses "site#sid<separator>info" and sets the sid field when the sid is non-empty. The
		// info is added once to infoList and to the comma-terminated infos string. Returns true
		// when recorded or already present, and false when a separator is missing or the info is
		// empty.
		int separatorPosition = resultIndex.indexOf(siteAndInfoSeparator);
		if (separatorPosition < 0) {
			return false;
		}

		String siteAndInfo = resultIndex.substring(separatorPosition+1);
		separatorPosition = siteAndInfo.indexOf(infoFieldSeparator);
		if (separatorPosition < 0) {
			return false;
		}

		if (separatorPosition > 0) {
			sid = siteAndInfo.substring(0, separatorPosition);
		}

		String info = siteAndInfo.substring(separatorPosition + 1);

		if (info.length() == 0) {
			return false;
		}

		if (infoList == null) {
			return false;
		}
		if (infoList.indexOf(info) < 0) {
			infoList.add(info);
			infos += info + ',';
		}
		return true;
	}

	/**
	 * Refreshes infoTable if needed, then reports whether the text after the first info separator
	 * is listed. A hit sets working, so the next refresh proceeds even if testInfo stops listing
	 * the test.
	 */
	public boolean infoDisabledFor(String resultIndex) {
		populateInfoTable(resultIndex);

		if (infoTable == null || infoTable.size() == 0) {
			return false;
		}

		if (resultIndex == null || resultIndex.length() == 0) {
			return false;
		}

		int separatorPosition = resultIndex.indexOf(infoFieldSeparator);
		if (separatorPosition < 0)
			return false;

		String dynamicInd = resultIndex.substring(separatorPosition + 1);

		if (infoTable.indexOf(dynamicInd) < 0) {
			return false;
		}
		working = true;
		return true;
	}

	/*
	 * Filling InfoTables in Discovery..
	 */

	public void populateInfoTable(String resultIndex) {

		// Reloads infoTable on the first call or when testInfo's modification time changed. The
		// lookup key is reportingName, plus ":port" unless the port is "NULL", plus ":sid" from
		// the descriptor; descriptors with an empty sid skip that part.
		long currTime = System.currentTimeMillis();
		boolean infoTableNeedsUpdate = false;
		testInfo.checkForUpdate();

		if (testInfo.lastModified() != lastTestInfoModTime) {
			infoTableNeedsUpdate = true;
			lastTestInfoModTime = testInfo.lastModified();
		}

		if (firstTime || infoTableNeedsUpdate) {
			// If testInfo does not list this test and no descriptor was found disabled, the old
			// table is kept and firstTime cleared.
			if (!working && !testInfo.isValidFor(entity)) {
				firstTime = false;
				return;
			}
			working = false;
			infoTable = null;

			if (reportingName == null) {
				reportingName = targetHost;
			}
			String hstring = reportingName;
			if (!portNo.equals("NULL")) {
				hstring = hstring + ":" + portNo;
			}

			String sid = "";
			if( resultIndex != null && resultIndex.indexOf(isOraSearch) < 0) {
				int separatorPosition = resultIndex.indexOf(siteAndInfoSeparator);
				if (separatorPosition < 0) {
					// A descriptor without "#" or the separator returns with infoTable null and
					// firstTime still set, so the next call tries again.
					return;
				}

				String siteAndInfo = resultIndex.substring(separatorPosition + 1);
				separatorPosition = siteAndInfo.indexOf(infoFieldSeparator);
				if (separatorPosition < 0) {
					return;
				}

				sid = siteAndInfo.substring(0, separatorPosition);
				if (sid.length() > 0) {
					hstring = hstring + ":" + sid;
				}
			}
			infoTable = testInfo.getTestInfo(entity, hstring);

			firstTime = false;
		}
	}

	public String getHostName() {

		return EgInstallInfo.getHostName();

	}

	/**
	 * Starts the command and returns three readers: index 1 for stdout, index 2 for stderr, and
	 * index 0 null. The Process is kept in the process field. Returns null if the command could
	 * not start; closeReader drains and closes each reader.
	 */
	public BufferedReader[] executeProgram(String program) {
		Runtime rt = Runtime.getRuntime();
		BufferedReader br_ps_out[] = new BufferedReader[3];

		try {
			process = rt.exec(program);
			br_ps_out[2] = new BufferedReader( new InputStreamReader( process.getErrorStream()));
			br_ps_out[1] = new BufferedReader(new InputStreamReader( process.getInputStream()));
			return br_ps_out;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
}

	/**
	 * Reads any remaining output, then closes the reader; errors in either step are ignored.
	 */
	public void closeReader(BufferedReader inp) {
		if ( inp == null)
			return;

		try {
			while (inp.readLine() != null);
		} catch	(Exception e) {
		}

		try {
			inp.close();
		} catch	(Exception e) {
		}
	}

	public void setThresholdProperties(String[] thresholdMeasurements, String[] upperBound,String[] lowerBound, int[] windowSize, int[] numCrossings) {
		this.thresholdMeasurements = thresholdMeasurements;
		this.upperBound = upperBound;
		this.lowerBound = lowerBound;
		this.windowSize = windowSize;
		this.numCrossings = numCrossings;
	}
	
	/**
	 * Decides per descriptor whether diagnosis runs now, and if so invokes each measure's
	 * diagnosis method. Per-test -ddFreq values override the agent-wide ones. eresult.thresholds
	 * must hold one entry per value.
	 */
	public void detailedDiagnosis( EgResultSet eresult, String className ) {

		if (EgMainAgent.normalFreq == 0 && EgMainAgent.badFreq == 0)
                        return; 

		if (localDdSet && myNormalFreq == 0 && myBadFreq == 0)
                        return; 

		long nFrequency = -1;
		long bFrequency = -1;
		boolean bFlag = false;

		if (localDdSet) {
			nFrequency = myNormalFreq;
			bFrequency = myBadFreq;
			bFlag = myBadFlag;
		} else {
			nFrequency = EgMainAgent.normalFreq;
			bFrequency = EgMainAgent.badFreq;
			bFlag = EgMainAgent.badFlag;
		}

		Hashtable DDCMethodRefsTable = new Hashtable();
		
		// s_site and s_info are fields because invokeDetailedDiagnosis reads them. A descriptor
		// without "#" is skipped.
		int indexNew = eresult.index.indexOf(siteAndInfoSeparator);
		if (indexNew < 0) return;
		s_site = eresult.index.substring(0, indexNew);
		s_info = eresult.index.substring(indexNew + 1);

		boolean badFlag = false;
		for (int i = 0; i < eresult.values.length; i++) {
			// badFlag is true if any field is in a bad state. The state field ends up holding the
			// last field's state, which is passed to the diagnosis method.
			state = eresult.thresholds[i].state;
			if( EgConfigInfo.isBad( state ) ) {
                            badFlag = true;
                    	    }
		}

		int reportCount = 0;
		int badCount = 0;
		// A new descriptor starts at nFrequency, so diagnosis runs on its first normal pass. With
		// nFrequency 4 it then runs every fourth call: at 4 it runs and resets to 0, then counts
		// 1, 2, 3 and runs again at 4.
		if (reportCountHash.containsKey(eresult.index) == false)
			reportCount = (int) nFrequency;
		else
			reportCount = ((Integer) reportCountHash.get(eresult.index)).intValue() + 1;

		if (badCountHash.containsKey(eresult.index) == false)
			badCount = 0;
		else
			badCount = ((Integer) badCountHash.get(eresult.index)).intValue();

		// Bad runs count from 1 up to bFrequency, then wrap to 1; bad-state diagnosis runs when
		// the count is 1. With bFrequency 3, the 1st, 4th and 7th bad runs trigger it.
		if (badFlag) {
                badCount = badCount + 1;
			if (badCount > bFrequency) {
				badCount = 1;
			}
		}

		// Periodic diagnosis, unless the bad-only flag is set (normal frequency 0). It is checked
		// first, so a bad run that is also due here does not take the bad branch, though badCount
		// is still updated.
		if (reportCount >= nFrequency && !bFlag) {
			reportCount = 0;

                        if (!orgDDRefsMap.containsKey(className)) {
	                        reportCountHash.put(eresult.index, new Integer(reportCount));
                                badCountHash.put(eresult.index, new Integer(badCount)); 
                                return;
                        }

			DDCMethodRefsTable = (Hashtable)orgDDRefsMap.get(className);
			if(DDCMethodRefsTable == null || DDCMethodRefsTable.isEmpty()) {
                                reportCountHash.put(eresult.index, new Integer(reportCount));
                                badCountHash.put(eresult.index, new Integer(badCount));  
                                return; 
                        }

			// Each measure with a method reference takes its diagnosis name from ddHash when
			// mapped, otherwise the measure name, and passes it as ddName.
			Enumeration enums = DDCMethodRefsTable.keys();
			while (enums.hasMoreElements()) {
				String measureKey = (String)enums.nextElement();
				String methodName = (String)((Hashtable)EgMainAgent.ddHash.get(className)).get(measureKey);
				if (methodName == null) {
					methodName = measureKey;
				}
				boolean isInvoked = invokeDetailedDiagnosis(className,measureKey, methodName);
			}

		} else if ( badFlag && badCount == 1) {
			reportCount = 0;

                        if (!orgDDRefsMap.containsKey(className)) {
				reportCountHash.put(eresult.index, new Integer(reportCount));
                                badCountHash.put(eresult.index, new Integer(badCount));
                                return;
                        }

			DDCMethodRefsTable = (Hashtable)orgDDRefsMap.get(className);
			if( DDCMethodRefsTable == null || DDCMethodRefsTable.isEmpty()) {
                                reportCountHash.put(eresult.index, new Integer(reportCount));
                                badCountHash.put(eresult.index, new Integer(badCount));
                                return;
                        }

                    Enumeration enums = DDCMethodRefsTable.keys();
                    while (enums.hasMoreElements()) {
                        String measureKey = (String)enums.nextElement();
                        String methodName = (String)((Hashtable)EgMainAgent.ddHash.get(className)).get(measureKey);
						if (methodName == null) {
							methodName = measureKey;
						}
						boolean isInvoked = invokeDetailedDiagnosis(className,measureKey, methodName);
		}
		}

                // Counters are stored after every call, including calls that ran no diagnosis.
                reportCountHash.put(eresult.index, new Integer(reportCount));
                badCountHash.put(eresult.index, new Integer(badCount));
		DDCMethodRefsTable = null;

        }

	/**
	 * Builds measure-to-diagnosis mappings from MEASURE_DIAGNOSIS_MAPPING entries named
	 * "test:measure" whose name starts with this test's name. Entries mapping a measure to itself,
	 * or whose measure is already a key or value, are skipped. When the value is already a key,
	 * the measure is appended to that key's comma list. When it appears inside an existing value
	 * past the start, the measure is appended there. Otherwise the measure maps to the value.
	 */
	public Hashtable getDDMapping( String entity  ) {

		Hashtable measureToVector = new Hashtable();
		String key = "";
		String ddvalue= "";
                String nvalue = "";
		String ovalue = "";
                String tempValue = "";
		String testsFile= configInfo.getTestsFile(whoami);

		IniFile tempValue1 = new IniFile(testsFile);
		String[] entryNames = tempValue1.getVariables("MEASURE_DIAGNOSIS_MAPPING");

		for (int i = 0; i < entryNames.length; i++) {
			if (entryNames[i].startsWith(entity)) {
				StringTokenizer st = new StringTokenizer(entryNames[i], ":");
				st.nextToken();
				ddvalue = st.nextToken();
				nvalue = tempValue1.getValue("MEASURE_DIAGNOSIS_MAPPING", entryNames[i]);
		
				if (!ddvalue.equals(nvalue)) {
					if ( !measureToVector.containsKey(ddvalue) && !measureToVector.containsValue(ddvalue)) {
						if ( !measureToVector.containsKey(nvalue) ) {
							if ( !measureToVector.containsValue(nvalue) ) {
								Collection co = measureToVector.values();
								if (!co.isEmpty()) {	
									
									Vector vectors = new Vector(co);

									for (int temp = 0; temp < vectors.size(); temp++) {
										String strvalue = (String)vectors.get(temp);
										int ind = strvalue.indexOf(nvalue);
										
										if ( ind > 0) {
											Enumeration enums = measureToVector.keys();
											int cond = 0;

											
											// Finds the key at the same position as the matched
											// value by walking keys() in step with the copy of
											// values(), so it relies on both enumerations
											// following the same order.
											while(enums.hasMoreElements()) {

												tempValue = (String)enums.nextElement();
												if( cond == temp) {
													break;
												} else {
													cond++;
												}
											}
											measureToVector.put(tempValue,strvalue+","+ddvalue);

										} else {
											
											measureToVector.put(ddvalue,nvalue);
										}
									}

								} else {
									
									measureToVector.put(ddvalue,nvalue);

									
								}
									
							} else {
								if (!((String)measureToVector.get(nvalue)).equals(ddvalue)) {
									String cov = (String)measureToVector.get(nvalue);

									measureToVector.put(nvalue, cov + "," + ddvalue );
								}
							}
						} else {
							if (!((String)measureToVector.get(nvalue)).equals(ddvalue)) {
								String cov = (String)measureToVector.get(nvalue);
								measureToVector.put(nvalue, cov + "," + ddvalue );
							}
						}
					}
				}
			}
		}
		return measureToVector;
		}

		/**
		 * Loads the class "<test>_DD", or EgManagementTest_DD for management tests, and its public
		 * constructor taking a String. Both maps are filled only when class and constructor exist;
		 * any failure returns false.
		 */
		private boolean loadDDClass(String entity) {
                        Class ddClass = null;
			String entityName = "";

			try {
				entityName = entity + "_DD";
				if(isManagementTest()) entityName = "EgManagementTest_DD";
				ddClass = Class.forName(entityName);
				Constructor c =  ddClass.getConstructor(Class.forName("java.lang.String"));
				objectMap.put(entity, c );
			} catch (Exception cnf) {
				return false;
			}
			classMap.put(entity, ddClass);
			return true;

		}
		
	/**
	 * Marks each configured measure true when it is a key of the test's diagnosis map or appears
	 * as a substring of any value, for example "cpu" inside "cpuBusy"; otherwise false. measureMap
	 * must already hold the test, which setDdForTest ensures.
	 */
	public void measureBooleanMapTable (String entity) {
		Hashtable measureMapTable = new Hashtable();
		Hashtable DDCMapTable = new Hashtable();
		Vector vector = new Vector();
		String[] measureArray = null;
          
		if(EgMainAgent.ddHash.containsKey(entity))
		DDCMapTable = (Hashtable)EgMainAgent.ddHash.get(entity);
		Collection co = DDCMapTable.values();
		vector = new Vector(co);

		if (measureMap.containsKey(entity)) {
			measureArray = (String[])measureMap.get(entity);		 
		}    
		  
		for (int i=0; i < measureArray.length; i++) {
			if (DDCMapTable.isEmpty()) {
				measureMapTable.put(measureArray[i], new Boolean(false));
		
		}
			if (DDCMapTable.containsKey(measureArray[i])) {
				measureMapTable.put(measureArray[i], new Boolean(true));
			}
		}
		  

		for (int i=0; i < measureArray.length; i++) { 
			if (co != null) {
				for (int k=0; k < vector.size(); k++) {
					int ind = ((String)vector.get(k)).indexOf(measureArray[i]);
					if ( ind >= 0) {
						measureMapTable.put(measureArray[i], new Boolean(true));
					} else if ( !measureMapTable.containsKey(measureArray[i])){
						measureMapTable.put(measureArray[i], new Boolean(false));
					}
				}
			}
		}
		measureBooleanMap.put(entity, measureMapTable);
	}  

		/**
		 * Keeps a Method for every measure in measureBooleanMap whose "<measure>_dd" method exists
		 * on the loaded class; true and false entries are looked up alike. The table is empty when
		 * the class was not loaded.
		 */
		public Hashtable getDDMethodRefs( String entity ) {


			Hashtable DDCMethodRefsTable = new Hashtable();
			Hashtable measureMapTable = new Hashtable();
			Hashtable DDCMapTable = new Hashtable();
			String measureName = null;

			if(measureBooleanMap.containsKey(entity))
			measureMapTable = (Hashtable)measureBooleanMap.get(entity);
			Enumeration enums = measureMapTable.keys();
			while (enums.hasMoreElements()) {
				measureName = (String)enums.nextElement();
				String ddName = "";

				if(EgMainAgent.ddHash.containsKey(entity))
				DDCMapTable = (Hashtable)EgMainAgent.ddHash.get(entity);
				if (DDCMapTable.containsKey(measureName)) {
					ddName = (String)DDCMapTable.get(measureName);
					Method method = isDDMethodExists(measureName);
					if (method != null ) {
						DDCMethodRefsTable.put(measureName,method);
					}
				} else {
					Method method = isDDMethodExists(measureName);
					if (method != null ) {
						DDCMethodRefsTable.put(measureName,method);
					}
				}
			}
          
			return DDCMethodRefsTable;
		}

		public boolean isManagementTest() {
			boolean retval = false;
			String ddClass = testerInfo.getValueFor("TEST_MAPPING", entity);
			if (ddClass != null && ddClass.equals("EgManagementTest") ) {
				retval = true;
			}
			return retval;
		}

		/**
		 * Looks up a public method taking ten Strings and an EgTest, matching the eleven arguments
		 * invokeDetailedDiagnosis passes. For management tests whose TEST_MEASURE_DD_MAPPING entry
		 * is "yes", the shared name Eg_Measurename_dd is used. Returns null when the class is not
		 * in classMap or the lookup fails.
		 */
		public Method isDDMethodExists(String measureName) {
                        Class ddClass = null;
			String ddName = measureName + "_dd";

			if (isManagementTest()) {
				String mgrFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_management.ini";
				IniFile ini = new IniFile(mgrFile);
				String val = ini.getValue("TEST_MEASURE_DD_MAPPING", entity + ":" + measureName);
				if (val != null && val.length() > 0 && val.equalsIgnoreCase("yes")) {
					ddName = "Eg_Measurename_dd";
				}
			}

			try {
				Class[] argsArray = {Class.forName("java.lang.String"),Class.forName("java.lang.String")
				,Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String")
				,Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("java.lang.String")
				,Class.forName("java.lang.String"),Class.forName("java.lang.String"),Class.forName("EgTest")};

                                if (!classMap.containsKey(entity)) return null;
				ddClass = (Class)classMap.get(entity);
				Method method = ddClass.getMethod(ddName, argsArray);
				if ( method != null)
					return method;
				else
					return null;
			} catch (Exception ne) {
				return null;
			}
		}
		
		
	/**
	 * Calls one measure's diagnosis method on a new instance of the test's diagnosis class.
	 * Returns true when diagnosis is disabled or the test has no table entry. Returns false when
	 * the method or constructor is missing or the call throws.
	 */
	public boolean invokeDetailedDiagnosis( String testName, String measureKey,String ddName ) {

		if(testInfo.isDDDisabled(testName)) {
                        return true;
                }

		String key = null;
		String infoTemp = null;
                String ddfn = ddName;

		// infoTemp here is the part of s_info before the info separator, used only for the
		// per-target disable check. s_info must contain the separator unless it starts with it.
		if(!s_info.startsWith(EgConfigInfo.infoFieldSeparator)) {
			int index = s_info.indexOf(EgConfigInfo.infoFieldSeparator);
			infoTemp = s_info.substring(0, index);  
		}

		if(testInfo.isDDDisabled(reportingName, portNo, infoTemp, testName)) {
                        return true;
                }

	    Hashtable dhash = new Hashtable();
		Method ddMethod = null;
		try {

			key = s_site + siteAndInfoSeparator + s_info;
			// indexMap gives the descriptor as the test supplied it, so the info before
			// getValidIndex changed it goes to the diagnosis method when available.
			ddName = (String)indexMap.get(key);
			if( ddName == null) {
				infoTemp = s_info;
			} else {
				int ind = ddName.indexOf(siteAndInfoSeparator);
				if (ind < 0) {
					infoTemp = s_info;
				} else {
					infoTemp = ddName.substring(ind + 1);
				}
			}

			// The argument order must match the signature searched for in isDDMethodExists.
			Object[] paramArguments = new Object[11];

			paramArguments[0] = measureKey;
			paramArguments[1] = ddfn;
			paramArguments[2] = targetHost;
			paramArguments[3] = reportingName;
			paramArguments[4] = portNo;
			paramArguments[5] = s_site;
			paramArguments[6] = infoTemp;
			paramArguments[7] = measurementHost;
			paramArguments[8] = testDateAndTime;
			paramArguments[9] = state;
			paramArguments[10] = this;

                    if (!orgDDRefsMap.containsKey(testName)) {
                            return true;
                    }
                    ddMethod = (Method)((Hashtable)orgDDRefsMap.get(testName)).get(measureKey);
                    if (ddMethod == null) {
                            return false;
                    }

                    if (!objectMap.containsKey(testName)) {
                            return true;
                    }

                    Constructor c = ((Constructor)objectMap.get(testName));
                    if ( c!= null ) {
                    	// A new diagnosis object, built with the test name, serves each call.
                    	ddMethod.invoke(c.newInstance(testName), paramArguments);
                        return true;
                    } else return false;

			} catch(Exception e) {
				e.printStackTrace();
			return false;
       		}

	}
        

	/**
	 * Returns the local canonical host name. The result is an empty string when the lookup fails
	 * or yields only an IPv4 or IPv6 literal.
	 */
	public String getFullyQualifiedDomainName(){            
		String output = "";
		try{
			output = InetAddress.getLocalHost().getCanonicalHostName();
		}
		catch(Exception e){
			output = "";
		}
		
		if(output != null && output.length() > 0){
			//Added to avoid FQDN with IPV4 Address or IPV6 address.
			boolean isIPV4 = IPV6Helper.validateIPV4(output);
			boolean isIPV6 = IPV6Helper.validateIPV6(output);
			if(isIPV4 || isIPV6 )
				output = "";
		}
		else output = "";
         return output;
	}

	/**
	 * Appends one line, "date type test: message", to the agent error file, opening and closing
	 * the file on each call. The method is synchronized on the test object, so only this test's
	 * writes are ordered. A null message writes nothing.
	 */
	public synchronized void logToErrorFile(String messageType, String testName, String logMessage) {

		if (logMessage == null)
			return;

		PrintWriter out;

		String d = dateInfo.egetDate(); 
		try {
			out = new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
		} catch (Exception e) {
			System.err.println("Cannot open log file ");
			return;
		}

			StringBuilder temp = new StringBuilder();
			temp = temp.append(d).append(" ");
			temp = temp.append(messageType);
			temp = temp.append(" ");
			temp = temp.append(testName).append(": ");
			temp = temp.append(logMessage);
			out.println(new String(temp));
			temp = null;
			out.close();
			out = null;
			temp = null;
		
	return;
	}

	public void putPreviousState(Hashtable prevStates) {
		this.prevStates = prevStates;
	}

	public boolean isIpAddress( String ipString ) {

		StringTokenizer st = new StringTokenizer(ipString, ".");
		int sum=0;         
		if( st.countTokens() != 4) {
			return false; 
		}

		sum = st.countTokens();
		for( int i=0; i < sum ; i++) {
			try{
				int temp = Integer.parseInt( st.nextToken());
				if( temp > 255)  {
					return false; 
				}
				if( temp < 0) {  
					return false; 
				}
			} catch( Exception e) {
				return false; 
			}
		}
		return true;
	}
	
	/**
	 * Resolves the NetBIOS name with nbtstat, using -a for a host name and -A when the target is
	 * an IP. The first output line with at least three tokens and with "<00>" and "UNIQUE" past
	 * position 0 gives the name, with "<00>" stripped, lowercased and trimmed. Names with "~" are
	 * passed over, but the last one seen is returned if nothing else matches. No match returns
	 * hName.
	 */
	public String getNBTName( String hName ) {
		EgUtilities dctUtil = EgUtilities.createInstance();
		ArrayList ipList = null;
		ArrayList nbtOutput = null;
		String nbtCommand;
		
                if(!isTargetIp) nbtCommand = "nbtstat -a "+hName;
                else nbtCommand = "nbtstat -A "+hName;
		
		String nbtName = hName;
		
		nbtOutput = dctUtil.getExecOutputLines(nbtCommand);
		dctUtil = null;
		ipList = null;
		if  (nbtOutput == null) {
			return nbtName;
		}

		ArrayList nbtOutputDup = ((ArrayList) nbtOutput.get(0));
		nbtOutput = null;

		if (nbtOutputDup == null)
			return nbtName;
		
		int nbtSize = nbtOutputDup.size();

		if (nbtSize > 0) {
			for (int i = 0; i < nbtSize; i++) {
				String temp1 = (String) nbtOutputDup.get(i);
				if (temp1 == null || temp1.length() == 0 )
					continue;
				if( temp1.equalsIgnoreCase("Name")) continue;
				if( temp1.startsWith("-")) continue;

				StringTokenizer st = new StringTokenizer(temp1);
				if ( (st.countTokens() < 3) || (temp1.indexOf("<00>") <= 0) || (temp1.indexOf("UNIQUE") <= 0))
					continue;
					
				nbtName = st.nextToken();

				if( nbtName.endsWith("<00>")) {
					nbtName = nbtName.substring( 0, nbtName.indexOf("<00>")); 
				}

				if( nbtName.indexOf("~") < 0) {
					int ii = nbtName.indexOf("~");
					return nbtName.toLowerCase().trim();
				}
			}
		}
		return nbtName;
	}
	
	/**
	 * With overWriteName, the last resolved name is restored before resolving, and targetHost is
	 * used when none is found.
	 */
	public void checkNbt( boolean overWriteName ) {
		
		if (EgMainAgent.isUseIPForWinAgentless) {
			this.nbtName = targetHost;
			return;
		}
		
		if( !overWriteName ) {
			checkNbt();
		} else {
			nbtName = realNbtName;
			checkNbt();
			realNbtName = nbtName;
			if( nbtName == null ) {
				nbtName = targetHost;
			}
		}
	} 
	
	
	/**
	 * A name counts as valid when running "hostname" remotely under it returns at least two output
	 * lists and the first is non-empty.
	 */
	public boolean checkValidNbt(String tempNbtName) {

            	XCmdGeneric xcmd1 = new XCmdGeneric(tempNbtName);
            	ArrayList resOutputs = xcmd1.executeRemoteCommand("hostname");

                if(resOutputs == null || resOutputs.size() < 2) return false;

            	ArrayList chksOut1 = (ArrayList)resOutputs.get(0);
             
                if( chksOut1 != null && chksOut1.size() > 0) return true;
                return false;
	}
	/**
	 * Resolves nbtName once per object; a non-null name is kept. The order is: use the IP when so
	 * configured, skip hosts that failed within badNbtTimeOut, reuse the static nbtMap, then ask
	 * nbtstat. When runNbtTest is set, the name is validated remotely, falling back to the host
	 * itself.
	 */
	public void checkNbt() {
		
		if (EgMainAgent.isUseIPForWinAgentless) {
			this.nbtName = targetHost;
			return;
		}
		
		if( nbtName == null ) {         
			Long temp5 = (Long)badNbts.get(targetHost);
			if(temp5 != null ) {
				if( (System.currentTimeMillis() - temp5.longValue()) < badNbtTimeOut) {
                    return;
				}
			}

			if( targetHost == null ) {
				return;
			}

			boolean foundOne = true;
			if( nbtMap != null && nbtMap.containsKey(targetHost)) {
				nbtName = (String)nbtMap.get(targetHost);
				return;
			}						

			String tempNbtName = getNBTName(targetHost);
			if(tempNbtName == null || tempNbtName.trim().length() == 0) {
				nbtName = null;
				return;
			}
													
			if( EgMainAgent.runNbtTest) {
				Vector syncVec = null;
				boolean foundValue = false;
				long currT = System.currentTimeMillis();
				Long lastT = (Long)lastNbtCheckTime.get(targetHost);
				String lastNbtVal = (String)lastNbtCheckVal.get(targetHost);

				// A validation result under 15 minutes old is reused. An empty stored value means
				// validation failed, and nbtName stays null.
				if( lastNbtVal != null   && lastT != null && (currT - lastT.longValue()) <= (EgConfigInfo.msecPerMin * 15) ) {
					if( lastNbtVal == null  || lastNbtVal.length() == 0 ) {
							nbtName = null;
							return;
					}
					foundValue = true;
					tempNbtName = lastNbtVal;
				}

				if( !foundValue ) {

					syncVec = (Vector)nbtSyncHash.get(targetHost);

					if( syncVec != null ) {
						//Check again with obtained vector. 
					
						synchronized( syncVec) {
						// Checked again under the host's lock, because another thread may have
						// validated the name while this one waited.
						lastT = (Long)lastNbtCheckTime.get(targetHost);
						lastNbtVal = (String)lastNbtCheckVal.get(targetHost);

						if( lastNbtVal != null  && lastT != null && (currT - lastT.longValue()) <= (EgConfigInfo.msecPerMin * 15 ) ) {
							foundValue = true;
							if( lastNbtVal == null || lastNbtVal.length() == 0 ) {
									nbtName = null;
									return;
							}
							tempNbtName = lastNbtVal;										
							}
						}
					}
				}
                                                    
				if( !foundValue ) {
					if( syncVec == null ) {
						// The per-host lock is created under the global nbtSync, so two threads
						// cannot install different Vectors for one host.
						synchronized( nbtSync ) {
							if( syncVec == null ) {
								syncVec = (Vector)nbtSyncHash.get(targetHost);

								if( syncVec == null ) {
									syncVec = new Vector();
									nbtSyncHash.put( targetHost, syncVec );
								}
							}
						}
					}

					synchronized( syncVec ) { 
						lastT = (Long)lastNbtCheckTime.get(targetHost);
						lastNbtVal = (String)lastNbtCheckVal.get(targetHost);

						if( !(lastNbtVal != null && lastT!= null && (currT - lastT.longValue()) <= (EgConfigInfo.msecPerMin * 15) )) {
							boolean nbtTestThis = true;
							
							// If the nbtstat name fails validation, the target host itself is
							// tried. The outcome is stored with the time, as an empty string on
							// failure, so other tests reuse it for 15 minutes.
							nbtTestThis = checkValidNbt(tempNbtName);
				        	        if (!nbtTestThis) {
				                       		tempNbtName = targetHost;
							        nbtTestThis = checkValidNbt(tempNbtName);
						        }
							
							lastNbtCheckTime.put( targetHost, new Long( System.currentTimeMillis() ) );
							if( nbtTestThis == true ) {
									lastNbtCheckVal.put(targetHost, new String(tempNbtName));
							}
							else lastNbtCheckVal.put(targetHost, new String("") );
											
							if( nbtTestThis == false) {
								nbtName = null;
								return;
							}
						}
						else {
							if( lastNbtVal == null  || lastNbtVal.length() == 0 ) {
								nbtName = null;
								return;
							}

							tempNbtName = lastNbtVal;
						}
					}
				}
			}
// The result goes into the shared nbtMap and clears any bad mark for the host.
synchronized( nbtSync) {
                if( foundOne ) {
					nbtName = tempNbtName;
					nbtMap.put(targetHost, nbtName );
					badNbts.remove(targetHost);
				}
				else {
					System.out.println("oooops ... NO NBT for "+ targetHost + " " + tempNbtName);
	                	        badNbts.put(targetHost, new Long( System.currentTimeMillis()));
					nbtMap.remove( targetHost );
					nbtName = null;
				}
			}
		}
	} 
	
	/**
	 * Compares the arrays as collections of strings: order does not matter, and both null count as
	 * equal. With equal lengths, ["a","a","b"] and ["a","b","b"] compare equal, since every
	 * element is found in the other array.
	 */
	public boolean diffInstances( String[] newInstances, String []oldInstances ) {
		if( newInstances == null && oldInstances == null ) return false;
		if( newInstances == null && oldInstances != null ) return true;
		if( oldInstances == null && newInstances != null ) return true;

		if( newInstances.length != oldInstances.length ) {
                return true;
        }

		for( int i=0;i <newInstances.length;i++) {
			boolean foundOne = false;
			for( int j=0;j <oldInstances.length;j++) {
				if( oldInstances[j].equals(newInstances[i])) {
					foundOne = true;
					break;
				}
			}
			if( foundOne == false ) return true;
		}

		for( int j=0;j <oldInstances.length;j++) {
			boolean foundOne = false;
			for( int i=0;i <newInstances.length;i++) {
				if( newInstances[i].equals(oldInstances[j])) {
					foundOne = true;
					break;
				}
			}
			if( foundOne == false ) return true;
		}
		return false;
	}


	/**
	 * Wildcard match in which "*" separates fixed parts. The first part must start the text and
	 * the last must end it, unless the pattern begins or ends with "*". Parts must occur in order,
	 * each cut at its last "." before the search. "java*.exe" matches "javaw.exe"; a pattern of
	 * only "*" has no parts and returns false.
	 */
	private boolean pMatch(String text, String pattern) {
		boolean foundOne = false;
		boolean beginFixed = true;
		boolean endFixed = true;
				
		if( pattern.startsWith("*") ) {
			beginFixed = false;
		}
					
		if( pattern.endsWith("*") ) {
			endFixed = false;
		}

		StringTokenizer st = new StringTokenizer(pattern, "*");
			
		String rem = new String(text);
			
		int j=0;
		String[] remStrings = new String[st.countTokens()];

		if( remStrings.length <= 0) 
			return false;

		
		while(j< remStrings.length) {
			String nextToken = st.nextToken();

			remStrings[j] = nextToken;	
			j = j + 1;
		}
		if( beginFixed == true ) { 

			if( ! rem.startsWith(remStrings[0]) )
				return false;
		}	
		if( endFixed == true ) {
			if( ! rem.endsWith(remStrings[remStrings.length - 1]) ) {
				return false;
			}
		}
			
		j = 0;
		while(j < remStrings.length) {
		
			String lastToken;
			int lastTokenIndex = remStrings[j].lastIndexOf(".");
				
			if(lastTokenIndex >=0)
				lastToken = remStrings[j].substring(0, lastTokenIndex);
			else
				lastToken = remStrings[j];

			if (rem.indexOf(lastToken) == -1)
				return false;
			else
				foundOne = true;

			int ind = rem.indexOf(lastToken);
			String tmp2 = rem.substring(ind + lastToken.length());
			rem = new String(tmp2);
			j = j + 1;
		}
		return foundOne;
	}

        /**
         * Sleeps until the deadline, resuming after interrupts. Each sleep lasts at least
         * EgAgentCommon.minimumSleep, so the wait can overrun the deadline by up to that amount. A
         * timeout of 0 or less returns at once.
         */
        public void suspendTestForPeriod(long timeout) {
		
            long whenShouldIWakeup = System.currentTimeMillis() + timeout;
            long remainingSuspendPeriod = timeout ;
            
            while (remainingSuspendPeriod > 0) {

                if (remainingSuspendPeriod < EgAgentCommon.minimumSleep) {
                    remainingSuspendPeriod = EgAgentCommon.minimumSleep;
                }

                try {
                    Thread.sleep(remainingSuspendPeriod);
                } catch (InterruptedException iex) {
                }

                remainingSuspendPeriod = whenShouldIWakeup - System.currentTimeMillis();
            }
        }

	
	protected ArrayList discoverRunningZones()
	{
		/*
		 * Lists the non-global zones reported by 'zoneadm list'.
		 */
		String cmd = "zoneadm list";
		// The utility's first list is the command's stdout. Fewer than two lists returns no zones;
		// "global" is never added.
		util = EgUtilities.createInstance();
		int len = 0;
		ArrayList zoneNames = new ArrayList();
		ArrayList resultObtained = util.getExecOutputLines(cmd);

		if (resultObtained == null || resultObtained.size() < 2) 
		{
			util = null;
			return zoneNames;
		}
		else
		{
			ArrayList firstLine = ((ArrayList)resultObtained.get(0));
			resultObtained = null;

			if (firstLine == null || firstLine.size() == 0)
			{
				util = null;
				return zoneNames;
			} 
			else 
				len = firstLine.size();

			String zoneName = null;
			String temp = null;

			for (int i=0; i < len; i++)
			{
				temp = (String) firstLine.get(i);

				if (temp == null || temp.length() == 0)
					continue;

				zoneName = temp.trim();
				if ("global".equalsIgnoreCase(zoneName))
					continue;

				zoneNames.add(zoneName);
			}

			zoneName = null;
			temp = null;
			firstLine = null;
		}

		util = null;
		return zoneNames;
	}
	
	/**
	 * Formats number with roundBy decimal places, rounding half away from zero, then passes the
	 * text through EgDbInfo.formatValue unless that returns nothing. roundBy 0 or less gives a
	 * whole number: 2.5 gives 3 and -2.5 gives -3.
	 */
	public String round(double number, int roundBy) {
		if (roundBy <= 0) {
			int roundedNumber = (new Double(number + ((number > 0.0) ? 0.5
					: -0.5))).intValue();
			return "" + roundedNumber;
		}

		String retValue = "";
		if (number < 0) {
			retValue = retValue + "-";
			number = -number;
		}

		// Adds half a unit in the last place, then takes the fraction's digits from (fraction + 1)
		// × 10^roundBy without its leading "1". Example: 3.14159 with 2 places becomes 3.14659,
		// digits from 114.659, result "3.14". Values of 1 or less get "0" as integer part: 0.5
		// with 1 place gives "0.5".
		double roundedDouble = number + 0.5 * Math.pow(10.0, -roundBy);

		long iPart;
		double fPart;
		if (roundedDouble > 1) {
			iPart = (new Double(roundedDouble)).longValue();
			fPart = roundedDouble - iPart;
			retValue = retValue + iPart;
		} else {
			fPart = roundedDouble;
			retValue = retValue + "0";
		}

		if (fPart > 0) {
			iPart = (new Double((fPart + 1.0) * Math.pow(10.0, roundBy)))
					.longValue();
			retValue += "." + ("" + iPart).substring(1);
		}

		String formattedValue = EgDbInfo.formatValue(retValue);
		if (formattedValue == null || formattedValue.trim().length() == 0)
			return retValue;
		else
			return formattedValue;
	}
	
	/**
	 * The same three maintenance checks that updateAllResultSets makes for the whole test.
	 */
	public boolean checkMaintenance() {
		boolean isTestMaintenance = maintenancePeriod.isItMaintenanceTime(entity,testDateAndTime);

		if(!isTestMaintenance) {
			isTestMaintenance = maintenancePeriod.isItMaintenanceTime( testDateAndTime, reportingName, portNo, sid );
		}

		if(!isTestMaintenance) {
			isTestMaintenance = maintenancePeriod.isItMaintenanceTime( entity, testDateAndTime, reportingName, portNo, sid );
		}
		
		return isTestMaintenance;
	}
	
	/**
	 * Reads space-separated hex bytes as one big-endian number: "0x01 0x00" gives 256. Only the
	 * two digits after "0x" are used, and a bad token makes the result 0.
	 */
	public double OctetToInteger(String octetString) {

		double retVal=0;
		int currentIndex = 0;

		try {
			StringTokenizer st = new StringTokenizer(octetString, " ");
			int totalHexNumbers = st.countTokens();


			while (st.hasMoreTokens()) {
				currentIndex++;

				String tmpToken = st.nextToken();
				tmpToken = tmpToken.trim();

				if( tmpToken.startsWith("0x") ) tmpToken = tmpToken.substring(2,4);
				
				int value = Integer.parseInt(tmpToken, 16);
				double tmpMult = Math.pow(256,totalHexNumbers-currentIndex);
				double addition = value * tmpMult;
				retVal = retVal + addition;

			}
		} catch (Exception e) {
			return 0;
		}
		return retVal;
	}

        public void killProcess() {
        }
		
	public static boolean isMatch( String str, String pattern ) {
                return EgUtilities.isMatch(str, pattern);
	}
	
	public static boolean isMatch( String str, String pattern, boolean any ) {
                return EgUtilities.isMatch(str, pattern, any);
	}
		
	    /**
       * 
       * To handle Agent Self Testing in a uniform way invoking this method to match any string to pattern.
       */
      public static boolean isPatternMatch( String str, String pattern ) {
                return EgUtilities.isMatch(str, pattern);
      }


	/**
	 * Strings longer than maxChars are cut to maxChars - 1 characters: 10 characters with maxChars
	 * 5 keep 4.
	 */
	public static String getValidValue(String alertMsg, int maxChars) {
		if (alertMsg != null) {
			if (alertMsg.length() > maxChars)
				alertMsg = alertMsg.substring(0, maxChars - 1);
		}
		return alertMsg;
	}
		
	/**
	 * Splits at the first "#" into [site, info]; returns null when there is no "#".
	 */
	public String[] getSiteAndInfo( String  desc ) {
		String siteName;
		String info;
		int pos = 0;
		
		String  siteInfoArr[] = new String[2];	

		pos = desc.indexOf(siteAndInfoSeparator);
		if (pos < 0) {
                    return null;
                }

		siteName = desc.substring(0, pos);
		info = desc.substring(pos + 1);
		siteInfoArr[0] = siteName;
		siteInfoArr[1] = info;
		
		return siteInfoArr;
	}
	
	/**
	 * Matches the map keys ignoring case; blank keys are skipped.
	 */
	public boolean isWindowsServiceExists(String serviceName, Hashtable serviceMap) {
		
		if (serviceMap == null || serviceMap.size() == 0) return false;
		
		boolean isServiceExist = false;
		String key = "", tmpSSO = "";
		
		Enumeration enums = serviceMap.keys();
			
		while (enums.hasMoreElements()) {
			key = (String)enums.nextElement();
			
			if (key == null || key.trim().length() == 0) {
				continue;
			} else if (key.equalsIgnoreCase(serviceName)) {
				isServiceExist = true;
				break;
			}
		}
		
		return isServiceExist;
	}
		
	/**
	 * A service is running when the value for a matching key equals "running", ignoring case.
	 */
	public boolean isWindowsServiceRunning(String serviceName, Hashtable serviceMap) {
		
		if (serviceMap == null || serviceMap.size() == 0) return false;
		
		boolean isServiceRunning = false;
		String key = "", currStatus = "", tmpSSO = "";
		
		Enumeration enums = serviceMap.keys();
			
		while (enums.hasMoreElements()) {
			key = (String)enums.nextElement();
		
			if (key == null || key.trim().length() == 0) {
				continue;
			} else if (key.equalsIgnoreCase(serviceName)) {
				currStatus = (String)serviceMap.get(key);
				if (currStatus != null && currStatus.equalsIgnoreCase("running")) {
					isServiceRunning = true;
					break;
				}
			}
		}
		
		return isServiceRunning;
	}
	
	/**
	 * Uploads static measurement data configured in eg_staticdata.ini for
	 * this test and reporting name.
	 */

	protected boolean uploadStaticData1 () {

		// Uploads measurements from eg_staticdata.ini when the STATIC_DATA key
		// "<test>-<reportingName>" is enabled. Each info key maps to per-field Doubles. "NO-INFO"
		// values go to "NULL#+" and end the upload at once. Other keys go under "NULL#+" plus the
		// key, except for OraProcessTest, where the key is the whole descriptor.
		// updateAllResultSets also schedules the next run.
		String statsHeader = "STATIC_DATA";
		
		boolean dataLoaded = false;
		boolean staticDataEnabled = false;
		boolean debugEnabled = false;
		
		String staticDataFile = EgInstallInfo.getInstallDir() + 
			"/agent/config/eg_staticdata.ini";

		String defaultInfo = "NULL#+";
		IniFile inFile = new IniFile(staticDataFile);
		String value = inFile.getValue(statsHeader,entity+"-"+reportingName);
		System.out.println("===================> staticDataEnabled ----     entity-reportingName is " + entity+"-"+reportingName + "=======> " +  value);
		String temp = inFile.getValue("DEBUG", entity);
		
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("yes")) {
			staticDataEnabled = true;
		}
			
		if (staticDataEnabled && (temp.equalsIgnoreCase("true") || temp.equalsIgnoreCase("yes"))) {
			debugEnabled = true;
		}
			
		if (staticDataEnabled) {
			
			StaticTestData staticTestMeasures = null;
			if (debugEnabled)
				staticTestMeasures = new StaticTestData(entity, reportingName, true);
			else
				staticTestMeasures = new StaticTestData(entity, reportingName, false);
			
			int index = 0;
			Hashtable dataToUpload = staticTestMeasures.getMeasureData();
		
			if (dataToUpload != null && dataToUpload.size() > 0) {
				Set<String> tmpKeys = (Set<String>) dataToUpload.keySet();
				String tmpVect = null;
				ArrayList vect = null;
			
				for (String children : tmpKeys) 
				{
					tmpVect = defaultInfo;
					if (entity.equalsIgnoreCase("OraProcessTest")) tmpVect = children;
					else tmpVect = defaultInfo+children;
					vect  = (ArrayList)dataToUpload.get(children);
					
					if (children.equals("NO-INFO")) {
						for (int i = 0; i < vect.size(); i++) {
							addValueToResultSet(defaultInfo,i,((Double)vect.get(i)).doubleValue(),true);
						}
						updateAllResultSets();
						return true;
					} else {
						for (int i = 0; i < vect.size(); i++) {
							addValueToResultSet(tmpVect,i,((Double)vect.get(i)).doubleValue(),true);
							dataLoaded = true;
						}
					}
				}
				
				updateAllResultSets();
			}
		}
		
		return dataLoaded;
	}
	
	public static boolean isIgnoreSpaceToUnderScoreConversion(String entity) {
		return testerInfo.getIgnoreSpaceToUnderscore( entity );
	}
        
        /**
     * Converts the container id in the given data into the container ip address.
     * Input : siteName#+Container Id:informationDl
     * Response:siteName#+Container Ip:informationDl
     */
    public String convertContainerIdToIp(String strData) {
        String strOutputData = strData;
        try {
            if (strData != null && strData.length() > 0) {
                if (isContainerApp == true) {
                    // replaceFirst treats the id as a regular expression. Ids set by
                    // doDockerContainerActivity are 12 lowercase letters or digits, so they match
                    // literally.
                    if (strContainerId != null && strContainerId.length() > 0 && targetHost != null && targetHost.length() > 0 && (strContainerId.equalsIgnoreCase(targetHost) == false)) {
                        strOutputData = strData.replaceFirst(strContainerId, targetHost);
                    } else {
                        AgentLogger.eventLogger.trace("{} convertContainerIdToIp() {}:{} - {}, No conversion happened, strContainerId : {}, targetHost : {}, inputData :{} ",
                                new Object[]{EgTest.class.getSimpleName(), reportingName, portNo, entity, strContainerId, targetHost, strData});
                    }

                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return strOutputData;
    }

    /**
     * Converts a url parameter containing a container id into one with the
     * container ip address. Only the parameter named "url" is converted.
     *
     * @param urlParameterName
     * @param urlParameterValue
     * @return
     */
    public String transformUrlParam(String urlParameterName, String urlParameterValue) {
        // Only the parameter named "url", in any case, is converted; others are returned
        // unchanged.
        if (urlParameterName != null && urlParameterName.equalsIgnoreCase("url") == true) {
            String strOldData = urlParameterValue;
            try {
                urlParameterValue = convertContainerIdToIp(urlParameterValue);
                AgentLogger.eventLogger.trace("{} transformUrlParam() Converted data {}:{} - {} : {}, Old data : {}",
                        new Object[]{EgTest.class.getSimpleName(), reportingName, portNo, entity, urlParameterValue, strOldData});

            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }
        return urlParameterValue;
    }

	        /**
	 * Get Container Info -
	 * Container:
	 * - Container Type
	 * - Container Id
	 * - Stopped state
	 * - Container Ip
	 */
        private void doDockerContainerActivity() {
        String strOsName = System.getProperty("os.name");
        Container container = null;
        boolean isContainerizedServer = false;
        boolean isStoppedContainer = false;
        boolean isContainerIpFoundViaForceUpdate = false;
        String containerIpFoundIn = "LIVE_EXEC";
        long elapsedTime = System.currentTimeMillis();
        // Linux only: asks the container factory which runtime the agent runs under. In a
        // containerized server, a target that looks like a container id is resolved to an IP, and
        // targetHost is replaced with it. A stopped container still counts as a container app.
        if ( strOsName.equalsIgnoreCase("linux")) {
            try {
                container = ContainerInstanceFactory.getInstance().getContainerInstance();
                if( container != null) {
                        isDockerServer = container.isDockerContainer();
                        isCRIOServer = container.isCrioContainer();
                        isPodmanServer = container.isPodmanContainer();
                        isContainerizedServer = container.isContainerZ();
                }
            } catch (final Throwable e) {
                e.printStackTrace();
            }
        }

        try {
            if (isContainerizedServer && container != null) {
                if (isOkToGetContainerIp()) {
                    String strIp = null;

                    if (isCRIOServer) {
                        try {
                            // CRI-O targets look up strContainerId in the repository's id-to-IP
                            // map first, and run a live lookup only when it is absent.
                            if (ContainerDataRepo.getContainerIdIpMapping() != null && ContainerDataRepo.getContainerIdIpMapping().containsKey(strContainerId)) {
                                strIp = (String) ContainerDataRepo.getContainerIdIpMapping().get(strContainerId);
                                containerIpFoundIn = "CACHE";
                                System.out.println(entity+" [EgTest] CRIO targetHost = " + targetHost+" containerIp ="+ strIp + " from CoreOSHelper Hash");
                            } else {
                                strIp = container.getContainerIp(targetHost);
                                containerIpFoundIn = "LIVE_EXEC-I";
                            }
                        } catch (final Throwable e) {
                            e.printStackTrace();
                            try {
                                AgentLogger.eventLogger.trace(" {} ", e);
                            } catch (final Throwable e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else {
                        strIp = container.getContainerIp(targetHost);
                        containerIpFoundIn = "LIVE_EXEC-II";
                    }
                    if (strIp != null && strIp.length() > 0) {//New Ip.
                        strContainerId = targetHost;
                        targetHost = strIp;
                        isContainerApp = true;
                    } else {
                        if (container.isContainerNotinRuningState(targetHost)) {
                            isStoppedContainer = true;
                            isContainerApp = true;
                        }
                    }
                    try {
                        //if not container and not stopped Container then, ip might get changed?
                        if ((isContainerApp == false) && (isStoppedContainer == false) && (isIpAddress(targetHost) == false)) {
                            // For a target still unresolved, a forced IP lookup runs at most once
                            // a minute per target, across tests. The first time a host is seen,
                            // put stores now and returns null, so lastUpdateTime is 0 and the
                            // refresh runs at once.
                            Long updateDtTime = null;
                            synchronized (contSync) {
                                updateDtTime = (Long)ht_containerDtUpdatedTime.get(targetHost);
                                if (updateDtTime == null) {
                                    updateDtTime = (Long) ht_containerDtUpdatedTime.put(targetHost, new Long(System.currentTimeMillis()));//Push back update time
                                }
                            }
                            long lastUpdateTime = 0;
                            if (updateDtTime != null) {
                                lastUpdateTime = updateDtTime;
                            }
                            long currTime = System.currentTimeMillis();
                            String containerIpNew = null;
                            if (currTime - lastUpdateTime > 1*60*1000) {//Checking Ip address in every 1 mins
                                containerIpNew = container.getContainerIp(targetHost, true);// force update
                                currTime = System.currentTimeMillis();
                                synchronized (contSync) {
                                    ht_containerDtUpdatedTime.put(targetHost, new Long(currTime));
                                }
                                if (containerIpNew != null && containerIpNew.length() > 0) {//New Ip.
                                    isContainerIpFoundViaForceUpdate = true;
                                    strContainerId = targetHost;
                                    targetHost = containerIpNew;
                                    isContainerApp = true;
                                }
                            }
                        }
                    } catch (final Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (final Throwable e) {
            e.printStackTrace();
            try {
                AgentLogger.eventLogger.trace(" {} ", e);
            } catch (final Throwable e1) {
                e1.printStackTrace();
            }
        }
        // isTargetIp is decided after any replacement; getNBTName uses it to choose between
        // nbtstat's -A and -a.
        if (isIpAddress(targetHost) == false) {
            isTargetIp = false;
        }
        if (isContainerizedServer) {
            StringBuilder sb = new StringBuilder();
            sb.append("ContainerZ Env : {");
            sb.append(" isContainerizedServer = ").append(isContainerizedServer);
            sb.append(", isContainerApp = ").append(isContainerApp);
            sb.append(", targetHost = ").append(targetHost);
            sb.append(", strContainerId = ").append(strContainerId);
            sb.append(", isDockerServer = ").append(isDockerServer);
            sb.append(", isCRIOServer = ").append(isCRIOServer);
            sb.append(", isPodmanServer = ").append(isPodmanServer);            
            sb.append(", isTargetIp = ").append(isTargetIp);
            
            sb.append(", isStoppedContainer = ").append(isStoppedContainer);
            sb.append(", isContainerIpFoundViaForceUpdate = ").append(isContainerIpFoundViaForceUpdate);
            sb.append(", containerIpFoundIn = ").append(containerIpFoundIn);

            sb.append(", nick = ").append(reportingName).append(':').append(portNo);
            sb.append(", entity = ").append(entity);
            sb.append(", serverType = ").append(serverType);
            sb.append(", elapsedTime = ").append(getElapsedTime(elapsedTime)).append("ms");
            sb.append("}");
            try {
                AgentLogger.eventLogger.info(" {} ", sb);
            } catch (final Throwable e) {
                e.printStackTrace();
            }

        }

    }

    /**
	 * @param startTime
	 * @return long
	 */
	private long getElapsedTime(long startTime) {
		long elapsedTime = startTime;
		try {
			elapsedTime = System.currentTimeMillis() - startTime;
		}catch(Exception e) {
		}
		return elapsedTime;
	}
	

    /**
     * This method checks whether host is container id format or ip address or same as agent's host or not
     * @return
     */
    private boolean isOkToGetContainerIp() {
		boolean isIpAddress = isIpAddress(targetHost);
		boolean isLikeContainerId = isContainerIdFormat(targetHost);
		boolean isSameAsAgentHost = isAgentSelfHostName(targetHost);
		boolean isOk = ((isIpAddress == false) && (isLikeContainerId == true) && (isSameAsAgentHost == false));
		try {
			if(AgentLogger.eventLogger.isDebugEnabled()) {
				AgentLogger.eventLogger.debug(" nick: {}:{} - {}, targetHost : {}, isIpAddress : {}, isContainerIdFormat : {}, isAgentSelfHostName : {}, isOkToGetContainerIp : {}, all host ips/domains : {}.",
						new Object[]{reportingName, portNo, entity, targetHost, Boolean.valueOf(isIpAddress),
						Boolean.valueOf(isLikeContainerId), Boolean.valueOf(isSameAsAgentHost), Boolean.valueOf(isOk),
						getListOfIPHostDomain()});
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
		return isOk;
	}
    
    /**
     * This method checks whether host name is in container id format 
     * @param hostName
     * @return
     */
	private boolean isContainerIdFormat(String hostName) {
		boolean bMatch = false;
		try {
			if (hostName != null) {
				//Regex for Container id
				Pattern p = Pattern.compile("^([a-z0-9]){" + 12 + "}$");
				// The pattern is anchored, so the whole name must be exactly 12 lowercase letters
				// or digits; uppercase or 64-character ids do not match.
				Matcher m = p.matcher(hostName);
				bMatch = m.find();
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			try {
				AgentLogger.eventLogger.trace(" {} ", e);
			} catch (final Throwable e1) {
				e1.printStackTrace();
			}
		}
		return bMatch;
	}
	
	/**
	 * This method checks whether host name is same as Agent's host or not
	 * @param hostName
	 * @return
	 */
	private boolean isAgentSelfHostName(String hostName) {
		boolean isSameHost = false;
		try {
			ArrayList arrayListIpHostDomain = getListOfIPHostDomain();
			if(arrayListIpHostDomain != null && arrayListIpHostDomain.size() > 0) {
				// Exact, case-sensitive match of targetHost against the agent's cached IPs, host
				// name and FQDN.
				if(arrayListIpHostDomain.contains(targetHost)) {
					isSameHost = true;
				} else {
					isSameHost = false;
				}
			}
		} catch (final Throwable e) {
			e.printStackTrace();
			try {
				AgentLogger.eventLogger.trace(" {} ", e);
			} catch (final Throwable e1) {
				e1.printStackTrace();
			}
		}
		return isSameHost;
	}

	
}
