/*
 * Holds what discovery has learned about one running Java process. Identity fields come from
 * constructor arguments or from a delimited record, and JVM details come from a system-property
 * list. Each setter that accepts data also adds a tag or a free-text message to processStatusList,
 * and the is* predicates answer by looking in that list. getPort picks a port from the configured
 * wishlists and the listening ports, then caches it once PORT_FINALIZED is recorded. Because those
 * lookups depend on the server type and the listening ports, setServerType and setListeningPort
 * must run before getPort.
 */
package com.eg.apm;

import com.eg.jtm.BTMConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

public class JavaProcess implements Process {

	private String pid = "-1";
	private String ppid = "-1";
	private String user = null;
	private String port = null;
	private String directory = null;
	private long upTime = -1;
	private String upTimeAsDate = null;
	private String jvmOptions = null;
	private String jvmName = null;
	private String jvmVersion = null;
	private String jvmVendor = null;
	private String jvmHome = "";
	private String executable = null;
	private String commandLine = null;
	private String javaVersionCmdResult = null;
	private String serverType = null;
	private String systemProperties = null;
	/**
	 * Stays null until setSystemProperties gets a list of at least two entries.
	 */
	private HashMap systemPropsMap = null;
	/**
	 * Holds Integer values, so getLeastPort gets them in ascending order and string ports must be
	 * parsed before contains is called.
	 */
	private TreeSet listeningPorts = new TreeSet();
	/**
	 * Mixes TAG values with message strings from setMsg; setStatus keeps each entry only once.
	 */
	private ArrayList processStatusList = new ArrayList();
	/**
	 * Tags that isFullyDiscovered requires: PID, listening ports and server type.
	 */
	private static ArrayList statusValidator = null;
	private static final String loggerDispStr = "[JavaProcess]";
	private static int MAX_ATTEMPT = 15;
	/**
	 * 1800000 ms is 30 minutes, measured from upTime in isMaxRetryAttemptReached.
	 */
	private static long MAX_TIME_DIFF = 1800000;
	private int retryAttemptCounter = 0;

	static {
		statusValidator = new ArrayList() {
			{
				add(TAG.PID_DISCOVERED);
				add(TAG.PORTS_DISCOVERED);
				add(TAG.SERVER_TYPE_DISCOVERED);
			}
		};
	}

	public JavaProcess() {
	}

	public JavaProcess(String user, String pid, String executable, String commandLine, String upTimeAsDate, String systemProperties, long upTime) {
		this.user = user;
		this.pid = pid;
		this.executable = executable;
		this.commandLine = commandLine;
		this.upTime = upTime;
		this.upTimeAsDate = upTimeAsDate;
		this.systemProperties = systemProperties;
		// Tags are added only for a usable pid and a non-empty executable. ppid and the JVM fields
		// keep their defaults.
		setPidStatus();
		setExecutableStatus();
	}

	public JavaProcess(String processInfo) {
		init(processInfo);
	}

	private void init(String processInfo) {
		try {
			// The delimiter string is a set of characters, so each '^' or '|' separates tokens and
			// a run of them counts as one separator. An empty field yields no token, so later
			// fields shift left unless the field holds a placeholder such as "-".
			StringTokenizer stProcessInfo = new StringTokenizer(processInfo, "^|^");
			// With fewer than four tokens every field keeps its default (pid "-1") and no tag is
			// recorded.
			if (stProcessInfo.countTokens() >= 4) {
				user = validate(stProcessInfo.nextToken(), "");
				// A missing pid becomes "0", which setPidStatus treats as not discovered.
				pid = validate(stProcessInfo.nextToken(), "0");
				executable = validate(stProcessInfo.nextToken(), "");
				commandLine = validate(stProcessInfo.nextToken(), "");
				// The fifth token is optional. If it is missing, "-" or not numeric, upTime
				// becomes 1 through the long validate.
				upTime = validate(stProcessInfo.hasMoreTokens() ? stProcessInfo.nextToken() : null, 1);
				upTimeAsDate = epochToDate(upTime);
				systemProperties = "";
				setPidStatus();
				setExecutableStatus();
			}
		} catch (Exception e) {
			// Fields assigned before the failure are kept; the rest keep their defaults.
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred ", loggerDispStr, e);
		}
	}

	private String epochToDate(long epochInMS) {
		if (epochInMS > 0)
			return APMUtils.getDateFromEpoch(epochInMS);
		else
			return "";
	}

	/**
	 * Treats null, "" and "-" as missing and returns the default instead.
	 */
	private String validate(String value, String defValue) {
		if (value != null && value.length() > 0 && !value.equalsIgnoreCase("-"))
			return value;
		return defValue;
	}

	/**
	 * Falls back to the default both for missing input and for input that Long.parseLong rejects,
	 * such as "12a".
	 */
	private long validate(String value, long defValue) {
		long returnVal = defValue;
		try {
			if (value != null && value.length() > 0 && !value.equalsIgnoreCase("-"))
				returnVal = Long.parseLong(value);
		} catch (Exception e) {
			returnVal = defValue;
		}
		return returnVal;
	}

	public String getUser() {
		return user;
	}

	public String getPid() {
		return pid;
	}

	public String getParentPid() {
		return ppid;
	}

	public String getDirectory() {
		return directory;
	}

	public long getUptime() {
		return upTime;
	}

	public String getUptimeAsDate() {
		return upTimeAsDate;
	}

	public String getExecutable() {
		return executable;
	}

	public String getSystemPropertiesAsString() {
		return systemProperties;
	}

	public HashMap getSystemProperties() {
		return systemPropsMap;
	}

	public void setSystemProperties(ArrayList systemProperties) {
		// A null list or one with fewer than two entries is ignored, leaving the previous string,
		// map and tags unchanged.
		if (systemProperties != null && systemProperties.size() >= 2) {
			this.systemProperties = systemProperties.toString();
			systemPropsMap = APMUtils.getArrayListAsMap(systemProperties, "=", APMDiscoveryLogger.discoveryLogger);
			setJvmDetails(systemPropsMap);
			setSystemPropertyStatus();
		}
	}

	/**
	 * A value is overwritten only by a non-empty property, so a later list without java.vm.name
	 * keeps the earlier jvmName. JAVA_HOME_FOUND is recorded only when java.home is present.
	 */
	private void setJvmDetails(HashMap systemPropsMap) {
		if (systemPropsMap != null) {
			String tempJvmName = (String) systemPropsMap.get("java.vm.name");
			if (tempJvmName != null && tempJvmName.length() > 0)
				jvmName = tempJvmName;
			String tempJvmVersion = (String) systemPropsMap.get("java.version");
			if (tempJvmVersion != null && tempJvmVersion.length() > 0)
				jvmVersion = tempJvmVersion;
			String tempJvmVendor = (String) systemPropsMap.get("java.vm.vendor");
			if (tempJvmVendor != null && tempJvmVendor.length() > 0)
				jvmVendor = tempJvmVendor;
			String tempJvmHome = (String) systemPropsMap.get("java.home");
			if (tempJvmHome != null && tempJvmHome.length() > 0) {
				setStatus(TAG.JAVA_HOME_FOUND);
				jvmHome = APMUtils.removeJavaEscapeChar(tempJvmHome);
			}
		}
	}

	public String getJvmHome() {
		return jvmHome;
	}

	/**
	 * jvmHome defaults to "", so without java.home the result is just separator + "bin" +
	 * separator + "java".
	 */
	public String getJvmExecutable() {
		return getJvmHome() + BTMConstants.fileSeperator + "bin" + BTMConstants.fileSeperator + "java";
	}

	public String getJvmVendor() {
		return jvmVendor;
	}

	public String getJvmVersion() {
		return jvmVersion;
	}

	public String getJvmName() {
		return jvmName;
	}

	public String getJvmOption() {
		return jvmOptions;
	}

	public String getCommand() {
		return commandLine;
	}

	public String getServerType() {
		return serverType;
	}

	public String getPort() {

		// After any of the successful branches below, every later call returns the cached port
		// without searching again.
		if (isPortFinalized()) {
			return port;
		}

		// Order: eG discovery wishlist, priority ports, then the least listening port
		String tempPort = getEgDiscoveryPort();
		if (tempPort != null && tempPort.length() > 0) {
			port = tempPort;
			setPortStatus(TAG.PORT_FOUND_IN_EG_PORT_DISCOVERY_WISHLIST);
			return port;
		}
		tempPort = getPriorityPort();
		if (tempPort != null && tempPort.length() > 0) {
			port = tempPort;
			setPortStatus(TAG.PORT_FOUND_IN_JAVA_APP_DISCOVERY_WISHLIST);
			return port;
		}
		tempPort = getLeastPort();
		// Lowest ports of up to four digits are taken as is, e.g. 8080. Longer ones such as 10443
		// go through the excluded-range check below.
		if (tempPort != null && tempPort.length() > 0 && tempPort.length() <= 4) {
			port = tempPort;
			setPortStatus(TAG.PORT_FOUND_IN_LEAST_LISTENING_PORT);
			return port;
		}
		// getLeastPort has already stored this value in port, so an excluded port can still show
		// up in toString even though it is not finalized.
		if (tempPort != null && tempPort.length() >= 5) {
			if (!isPortExistsInExcludedPortRanges(tempPort)) {
				port = tempPort;
				setMsg("EXCLUDED_PORT_RANGE_CHECK_DONE");
				setPortStatus(TAG.PORT_FOUND_IN_LEAST_LISTENING_PORT);
				return port;
			}
			setMsg("EXCLUDED_PORT_RANGE_CHECK_DONE");
			setStatus(TAG.EXCLUDED_PORT_FOUND);
		}
		// Returns the literal string "NULL" without recording PORT_FINALIZED, so the next call
		// runs the whole search again.
		return "NULL";
	}

	/**
	 * Each configured entry is "low-high" with both ends inclusive. Entries that are null or do
	 * not split into exactly two parts are skipped, and a parse failure is logged before the next
	 * entry is tried. For example, "49152-65535" with port 50000 returns true and records a
	 * message naming that range.
	 */
	private boolean isPortExistsInExcludedPortRanges(String tempPort) {
		ConcurrentHashMap appDiscPriPortMap = ApmConfigManager.getInstance().getAppDiscoveryPriorityPorts();
		if (appDiscPriPortMap != null && appDiscPriPortMap.size() > 0) {
			if (appDiscPriPortMap.containsKey("Excluded_Port_Ranges")) {
				ArrayList portList = (ArrayList) appDiscPriPortMap.get("Excluded_Port_Ranges");
				if (portList != null && portList.size() > 0) {
					for (int i = 0; i < portList.size(); i++) {
						String excludedRange = (String) portList.get(i);
						try {
							if (excludedRange == null) {
								continue;
							}
							String[] excludedArray = excludedRange.split("-");
							if (excludedArray == null || excludedArray.length != 2) {
								continue;
							}
							int lowerLimit = Integer.parseInt(excludedArray[0].trim());
							int upperLimit = Integer.parseInt(excludedArray[1].trim());
							if (tempPort != null && tempPort.length() > 0) {
								int tempPortAsNum = Integer.parseInt(tempPort);
								if (lowerLimit <= tempPortAsNum && tempPortAsNum <= upperLimit) {
									setMsg(tempPort + "_PORT_AVAILABLE_IN_EXCLUDED_PORT_RANGE_OF_" + excludedRange);
									return true;
								}
							}
						} catch (Exception e) {
							APMDiscoveryLogger.discoveryLogger.warn("{} Unable to parse Excluded_Port_Ranges : {}, tempPort : {} ", loggerDispStr, excludedRange, tempPort, e);
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * Builds one ordered list: ports for the discovered server type, then the default HTTPS ports,
	 * then the default HTTP ports. It returns the first entry that is listening, not the lowest,
	 * and returns "" if none matches.
	 */
	private String getPriorityPort() {
		ConcurrentHashMap appDiscPriPortMap = ApmConfigManager.getInstance().getAppDiscoveryPriorityPorts();
		try {
			if (appDiscPriPortMap != null && appDiscPriPortMap.size() > 0) {
				ArrayList portList = new ArrayList();
				if (isServerTypeDiscovered() && appDiscPriPortMap.containsKey(serverType)) {
					// Copied so that the addAll calls below do not append default ports into the
					// list held in the shared configuration map.
					portList = new ArrayList((ArrayList) appDiscPriPortMap.get(serverType));
				}
				if (appDiscPriPortMap.containsKey("Default_Https_Ports")) {
					ArrayList defPortList = (ArrayList) appDiscPriPortMap.get("Default_Https_Ports");
					if (defPortList != null && defPortList.size() > 0)
						portList.addAll(defPortList);
				}
				if (appDiscPriPortMap.containsKey("Default_Http_Ports")) {
					ArrayList defPortList = (ArrayList) appDiscPriPortMap.get("Default_Http_Ports");
					if (defPortList != null && defPortList.size() > 0)
						portList.addAll(defPortList);
				}

				APMDiscoveryLogger.discoveryLogger.trace("{} Consolidated priority port list : {} & current listening ports : {}", loggerDispStr, portList, listeningPorts);
				
				if (portList != null && portList.size() > 0) {
					if (listeningPorts != null && listeningPorts.size() > 0) {
						for (int i = 0; i < portList.size(); i++) {
							String currentPort = (String) portList.get(i);
							try {
								// Non-numeric entries are logged and skipped, and the scan
								// continues.
								if (listeningPorts.contains(Integer.parseInt(currentPort))) {
									return currentPort;
								}
							} catch (NumberFormatException e) {
								APMDiscoveryLogger.discoveryLogger.warn("{} Unable to parse port : {} ", loggerDispStr, currentPort, e);
							}

						}
					}
				}
			}
		} catch (Exception ee) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to get priority port  ", loggerDispStr, ee);
		}
		return "";
	}

	/**
	 * Same matching as getPriorityPort but only over the server-type list, with no defaults. The
	 * list is used directly because it is only read. Returns "" when the server type is not yet
	 * discovered.
	 */
	private String getEgDiscoveryPort() {
		ConcurrentHashMap egPortDiscoveryMap = ApmConfigManager.getInstance().getEgPortDiscoveryMap();
		try {
			if (egPortDiscoveryMap != null && egPortDiscoveryMap.size() > 0) {
				ArrayList portList = new ArrayList();
				if (isServerTypeDiscovered() && egPortDiscoveryMap.containsKey(serverType)) {
					portList = (ArrayList) egPortDiscoveryMap.get(serverType);
				}
				if (portList != null && portList.size() > 0) {
					if (listeningPorts != null && listeningPorts.size() > 0) {
						for (int i = 0; i < portList.size(); i++) {
							String currentPort = (String) portList.get(i);
							try {
								if (listeningPorts.contains(Integer.parseInt(currentPort))) {
									return currentPort;
								}
							} catch (NumberFormatException e) {
								APMDiscoveryLogger.discoveryLogger.warn("{} Unable to parse port : {} ", loggerDispStr, currentPort, e);
							}

						}
					}
				}
			}
		} catch (Exception ee) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to get eG Discovery ports  ", loggerDispStr, ee);
		}
		return "";
	}

	/**
	 * The TreeSet iterates in ascending order, so the first value above 1 is the lowest usable
	 * port; 0 and 1 are skipped. As a side effect the value is also stored in port.
	 */
	private String getLeastPort() {
		int tempPort = 0;
		if (listeningPorts != null && listeningPorts.size() > 0) {
			Iterator itr = listeningPorts.iterator();
			while (itr.hasNext()) {
				tempPort = (Integer) itr.next();
				if (tempPort > 1) {
					port = tempPort + "";
					return port + "";
				}
			}
		}
		return "";
	}

	public void setCommand(String commands) {
		if (commands != null && commands.length() > 0) {
			commandLine = commands;
			setCommandStatus();
		}
	}

	public void setCommandStatus() {
		setStatus(TAG.COMMAND_LINE_DISCOVERED);
	}

	public void setSystemPropertyStatus() {
		setStatus(TAG.SYSTEM_PROPERTY_DISCOVERED);
	}

	public void setPortStatus(TAG tag) {
		// PORT_FINALIZED is recorded before the source tag, so isPortFinalized turns true
		// whichever source was used.
		setStatus(TAG.PORT_FINALIZED);
		setStatus(tag);
	}

	public void setPidStatus() {
		// "-1" (the field default) and "0" (the init default) both mean the pid is unknown.
		if (!pid.equalsIgnoreCase("-1") && !pid.equalsIgnoreCase("0"))
			setStatus(TAG.PID_DISCOVERED);
	}

	public void setExecutableStatus() {
		if (executable != null && executable.length() > 0)
			setStatus(TAG.EXECUTABLE_FOUND);
	}

	public void setListeningPort(TreeSet portList) {
		if (portList != null && portList.size() > 0) {
			// Ports are merged into the existing set, so repeated calls add up. The tag is set
			// only when the argument is non-empty.
			this.listeningPorts.addAll(portList);
			setStatus(TAG.PORTS_DISCOVERED);
		}
	}

	public void setServerType(String serverType) {
		if (serverType != null && serverType.length() > 0) {
			this.serverType = serverType;
			setStatus(TAG.SERVER_TYPE_DISCOVERED);
		}
	}

	public void setServerTypeStatus(TAG tag) {
		setStatus(tag);
	}

	public void setStatus(Object status) {
		// A linear contains check keeps the list free of duplicates; TAG values and strings are
		// compared with equals.
		if (!processStatusList.contains(status))
			this.processStatusList.add(status);
	}

	private boolean isStatusAvailable(TAG status) {
		return this.processStatusList.contains(status);
	}

	public void setMsg(String blockingMsg) {
		setStatus(blockingMsg);
	}

	public void setAttachStatus(TAG tag) {
		setStatus(tag);
	}

	@Override
	public boolean isBlockListed() {
		return isStatusAvailable(TAG.BLOCK_LISTED);
	}

	@Override
	public boolean isFullyDiscovered() {
		if (statusValidator != null) {
			// Order does not matter: the three required tags only have to be present somewhere in
			// the list.
			return this.processStatusList.containsAll(statusValidator);
		}
		return false;
	}

	boolean isPortFinalized() {
		return isStatusAvailable(TAG.PORT_FINALIZED);
	}

	boolean isSystemProperyDiscovered() {
		return isStatusAvailable(TAG.SYSTEM_PROPERTY_DISCOVERED);
	}

	boolean isCmdLineDiscovered() {
		return isStatusAvailable(TAG.COMMAND_LINE_DISCOVERED);
	}

	boolean isPortDiscovered() {
		return isStatusAvailable(TAG.PORTS_DISCOVERED);
	}

	boolean isServerTypeDiscovered() {
		return isStatusAvailable(TAG.SERVER_TYPE_DISCOVERED);
	}

	public boolean isJavaHomeAvailable() {
		try {
			// A null executable raises an exception here, which is logged and gives false.
			return isStatusAvailable(TAG.JAVA_HOME_FOUND) || getExecutable().trim().endsWith("java");
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred ", loggerDispStr, e);
			return false;
		}
	}

	boolean isMaxRetryAttemptReached() {
		// Both conditions must hold. For example, a 16th attempt on a process whose upTime lies 31
		// minutes in the past returns true, while 16 attempts within 10 minutes return false.
		return retryAttemptCounter > MAX_ATTEMPT && (System.currentTimeMillis() - upTime) > MAX_TIME_DIFF;
	}

	boolean isExcludedPortFound() {
		return isStatusAvailable(TAG.EXCLUDED_PORT_FOUND);
	}

	void updateRetryAttempt() {
		this.retryAttemptCounter++;
	}

	void setJavaVersionCmdResult(String jvmCmdRes) {
		// Results of five characters or fewer are ignored, and in that case neither tag is set.
		// Otherwise both tags are set together.
		if (jvmCmdRes != null && jvmCmdRes.length() > 5) {
			this.javaVersionCmdResult = jvmCmdRes;
			setStatus(TAG.JAVA_VERSION_CMD_EXECUTED);
			setStatus(TAG.JAVA_VERSION_FOUND);
		}
	}

	public String getJavaVersionCmdResult() {
		return this.javaVersionCmdResult;
	}

	boolean isJavaVersionCmdExecuted() {
		return isStatusAvailable(TAG.JAVA_VERSION_CMD_EXECUTED);
	}

	boolean isJavaVersionFound() {
		return isStatusAvailable(TAG.JAVA_VERSION_FOUND);
	}

	/**
	 * Shows the current port field, which may hold an unfinalized value left by getLeastPort,
	 * together with the raw status list and the retry count.
	 */
	public String toString() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append("{" + JavaProcess.class.getSimpleName() + "={");
		sbuf.append("pid=" + pid);
		sbuf.append(", user=" + APMUtils.wrapWithDoubleQuotes(user));
		sbuf.append(", jvmName=" + jvmName);
		sbuf.append(", jvmVersion=" + jvmVersion);
		sbuf.append(", jvmVendor=" + jvmVendor);
		sbuf.append(", jvmHome=" + APMUtils.wrapWithDoubleQuotes(jvmHome));
		sbuf.append(", serverType=" + serverType);
		sbuf.append(", processEventStatus=" + APMUtils.wrapWithDoubleQuotes(processStatusList.toString()));
		sbuf.append(", port=" + port);
		sbuf.append(", listeningPorts=" + listeningPorts);
		sbuf.append(", upTime=" + upTime + " - " + APMUtils.wrapWithDoubleQuotes(upTimeAsDate));
		sbuf.append(", executable=" + APMUtils.wrapWithDoubleQuotes(executable));
		sbuf.append(", commandLine=" + "{" + APMUtils.wrapWithDoubleQuotes(commandLine) + "}");

		// Uses systemPropsMap rather than the systemProperties string, so it reflects only what
		// setSystemProperties parsed.
		String sysPropsStr = APMUtils.getAsJsonString(systemPropsMap);
		sbuf.append(", systemProperties=" + sysPropsStr);
		sbuf.append(", discoveryReAttemptCounter=" + retryAttemptCounter);
		sbuf.append(", javaVersionCmdResult=" + APMUtils.wrapWithDoubleQuotes(javaVersionCmdResult) );
		sbuf.append("}}");
		return sbuf.toString();
	}
}
