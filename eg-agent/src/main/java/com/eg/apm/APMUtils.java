/*
 * Static helpers for the APM agent. They convert strings to numbers with fallbacks, read typed
 * values and whole sections from IniFile configuration with defaults, and write GUID mappings and
 * config sections through EgApmFilesSync instances that are saved and released in finally blocks.
 * They also run shell commands through EgUtilities and unpack their output and error lists, and
 * offer small string, date, network and OS checks. Most readers catch their exceptions and return
 * a default, an empty collection or -1 after logging, so callers must test those values rather
 * than catch. getModifiedData and getModifiedThresholdPatterns update the caller's previous map in
 * place, so each call compares against the values seen last.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.IniHelper;
import com.eg.jtm.BTMConstants;
import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import com.egurkha.util.EgUtilities;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

import org.json.simple.JSONValue;

public final class APMUtils {
	/**
	 * Filled into the leading {} placeholder of most log messages in this class, ahead of the
	 * message details.
	 */
	static final String loggerDispStr = "";

	/**
	 * Keys are substrings looked for in a server type string, and values are the container names
	 * getServerType returns. It is filled once in the static block and only read after that. A
	 * HashMap keeps no key order, so the order in which getServerType tries the keys is not fixed.
	 */
	private static final HashMap<String, String> CONTAINER_NAME_MAPPINGS = new HashMap<String, String>();

	static {
		CONTAINER_NAME_MAPPINGS.put("Tomcat", "Tomcat_server");
		CONTAINER_NAME_MAPPINGS.put("JBoss", "JBoss_server");
		CONTAINER_NAME_MAPPINGS.put("WildFly", "WildFly");
		CONTAINER_NAME_MAPPINGS.put("WebLogic", "WebLogic_server");
		CONTAINER_NAME_MAPPINGS.put("WebSphere", "WebSphere_server");
		CONTAINER_NAME_MAPPINGS.put("GlassFish", "GlassFish_server");

		CONTAINER_NAME_MAPPINGS.put("Liberty", "IBMWLP");
		CONTAINER_NAME_MAPPINGS.put("java", "Java_virtual_machine");
		CONTAINER_NAME_MAPPINGS.put("NodeJS", "NodeJS");
	}

	/**
	 * Private so the class cannot be instantiated; every member is static.
	 */
	private APMUtils() {

	}

	/**
	 * Expects componentInfo in the form [name:version] and deletes name_version.zip from the
	 * offload folder under the install directory. For example "[Tomcat:9.0]" gives name "Tomcat"
	 * and version "9.0", so Tomcat_9.0.zip is removed. Null or empty input does nothing.
	 */
	public static void removeComponentZipFile(String componentInfo) {

		if (componentInfo != null && componentInfo.length() > 0) {
			// The name runs from after the first character up to the last ':', so a name that
			// itself holds ':' stays whole. Input without ':' or ']' throws
			// StringIndexOutOfBoundsException, which is not caught here.
			String componentName = componentInfo.substring(1, componentInfo.lastIndexOf(":"));
			String componentVersion = componentInfo.substring(componentInfo.lastIndexOf(":") + 1, componentInfo.lastIndexOf("]"));
			String zipFileName = componentName + "_" + componentVersion + ".zip";
			APMFileOperations apmFileOperations = new APMFileOperations();
			apmFileOperations.deleteFile(EgInstallInfo.getInstallDir() + BTMConstants.apmOffloadFolderPath + zipFileName);
		}
	}

	/**
	 * Returns -1.0 when the text is not a number, so a real value of -1 and a failed parse look
	 * the same to the caller.
	 */
	public static double String2Double(String value) {
		double val = -1.0;
		try {
			val = Double.parseDouble(value);
		} catch (NumberFormatException ne) {
		}
		return val;
	}

	/**
	 * Same contract as String2Double: -1 for any text Long.parseLong rejects, including null and
	 * numbers with surrounding spaces.
	 */
	public static long String2Long(String value) {
		long val = -1;
		try {
			val = Long.parseLong(value);
		} catch (NumberFormatException ne) {
		}
		return val;
	}

	/**
	 * Same contract again: -1 for null, blank, padded or out-of-int-range text.
	 */
	public static int String2Integer(String value) {
		int val = -1;
		try {
			val = Integer.parseInt(value);
		} catch (NumberFormatException ne) {
		}
		return val;
	}

	public static long getTimeStamp() {
		return System.currentTimeMillis();
	}

	/**
	 * Builds a new IniFile on the GUID file path for every call and looks up the nick under
	 * section APM_GUID_MAPPING_WITH_NICK.
	 */
	public static String readJvmGUID(String jvmNick) {
		return new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_GUID_FILEPATH)
				.getValue("APM_GUID_MAPPING_WITH_NICK", jvmNick);
	}

	/**
	 * Node nicks share the same section and file as JVM nicks, so this only delegates.
	 */
	public static String readNodeGUID(String nodeNick) {
		return readJvmGUID(nodeNick);
	}

	/**
	 * Stores the guid-to-nick pair through JavaTransactionFlowUtility.storeToIni under
	 * JAVA_UNIQUE_GUID_COMPONENT_NAME_MAPPING and returns its result. Returns false without
	 * writing when guid is null or empty or nick is null. Also returns false, after a warning,
	 * when storeToIni throws.
	 */
	public static boolean storeGuidWithNick(String guid, String nick, Logger logger) {
		boolean result = false;
		if (guid != null && guid.length() != 0 && nick != null) {
			try {
				result = JavaTransactionFlowUtility.storeToIni("JAVA_UNIQUE_GUID_COMPONENT_NAME_MAPPING", guid, nick);
				logger.trace("{} Writtern {}:{} into {} ",
						new Object[] { loggerDispStr, guid, nick, BTMConstants.APM_DISCOVERY_FILEPATH });
			} catch (Exception e) {
				logger.warn("{}  Unable to write {} with {}:{} - {} ",
						new Object[] { loggerDispStr, BTMConstants.APM_DISCOVERY_FILEPATH, guid, nick, e });
			}

		}
		return result;
	}

	/**
	 * Writes up to two entries into section NEW_UNIQUE_JVM_DETAILS of the unique JVM file: nick
	 * mapped to guid, and guid mapped to ipPort. Each is written only when that argument is not
	 * null. Nothing happens when guid is null or empty.
	 */
	public static void storeGuidWithIpPort(String guid, String ipPort, String nick, Logger logger) {
		if (guid != null && guid.length() != 0) {
			IniFile uniqueJVMIniFile = EgApmFilesSync
					.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH);
			try {
				if (nick != null) {
					uniqueJVMIniFile.setValue("NEW_UNIQUE_JVM_DETAILS", nick, guid);
				}
				if (ipPort != null) {
					uniqueJVMIniFile.setValue("NEW_UNIQUE_JVM_DETAILS", guid, ipPort);
				}

				logger.trace("{} Writtern {}:{} into {} ",
						new Object[] { loggerDispStr, guid, ipPort, BTMConstants.UNIQUE_JVM_FILEPATH });
				logger.trace("{} Writtern {}:{} into {} ",
						new Object[] { loggerDispStr, nick, guid, BTMConstants.UNIQUE_JVM_FILEPATH });

			} catch (Exception e) {
				logger.warn("{}  Unable to write {} with {}:{} - {} ",
						new Object[] { loggerDispStr, BTMConstants.UNIQUE_JVM_FILEPATH, guid, ipPort, e });
			} finally {
				// The finally block saves the file and releases the instance from
				// EgApmFilesSync.getInstance even when a write throws, so each getInstance here is
				// matched by a releaseInstance.
				uniqueJVMIniFile.saveFile();
				EgApmFilesSync.releaseInstance(uniqueJVMIniFile);
			}

		}
	}

	/**
	 * The value is passed unchanged to Thread.sleep. InterruptedException and any other exception,
	 * including the NullPointerException from a null argument, are caught and ignored, so the
	 * method always returns normally.
	 */
	public static void sleep(Long timeInSec) {
		try {
			Thread.sleep(timeInSec.longValue());
		} catch (InterruptedException e) {
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an IniHelper whose toString renders subject, two spaces, then variable=value; for
	 * example ("S", "v", "1") prints "S  v=1". The anonymous subclass captures the three final
	 * parameters for that.
	 */
	public static IniHelper getIniHelper(final String subject, final String variable, final String value) {
		return new IniHelper(subject, variable, value) {
			public String toString() {
				StringBuilder sb = new StringBuilder();
				sb.append(subject);
				sb.append("  ");
				sb.append(variable);
				sb.append("=");
				sb.append(value);
				return sb.toString();
			}
		};
	}

	/**
	 * Maps a server type string to a container name by substring search over
	 * CONTAINER_NAME_MAPPINGS, returning null when no key occurs in it. eG_Manager and
	 * Atlassian_Confluence are returned unchanged before any search. The match is case-sensitive,
	 * and a null serverType throws NullPointerException.
	 */
	public static String getServerType(String serverType) {
		String containerName = null;
		if (serverType.equals("eG_Manager")) {
			return serverType;
		}
		if (serverType.equals("Atlassian_Confluence")) {
			return serverType;
		}
		for (Iterator iter = CONTAINER_NAME_MAPPINGS.keySet().iterator(); iter.hasNext();) {
			String key = (String) iter.next();
			if (key.equals("JBoss") && serverType.indexOf(key) > -1) {
				String temporaryVersion = getServerInfoVersion(key);
				if (temporaryVersion != null) {
					temporaryVersion = temporaryVersion.trim();
					int temporaryVersionInt = Integer
							.parseInt(temporaryVersion.substring(0, temporaryVersion.indexOf(".")));
					if (temporaryVersionInt < 6) {
						return "JBoss_server";
					}
				}
				return CONTAINER_NAME_MAPPINGS.get(key);
			} else if (key.equals("WebSphere") && serverType.indexOf("Liberty") > -1) {
				return CONTAINER_NAME_MAPPINGS.get("Liberty");
			} else if (serverType.indexOf("Tomcat") > -1) {
				return CONTAINER_NAME_MAPPINGS.get("Tomcat");
			} else if (serverType.indexOf(key) > -1) {
				containerName = CONTAINER_NAME_MAPPINGS.get(key);
				return containerName;
			}
		}
		return containerName;
	}

	/**
	 * Returns the text between the first '/' and the next space, or the end of the string, and
	 * null when there is no '/'. For example "JBoss/5.1.0 GA" gives "5.1.0" and "x/7" gives "7".
	 */
	private static String getServerInfoVersion(String serverInfo) {
		int start = serverInfo.indexOf('/');
		if (start == -1) {
			return null;
		}
		int end = serverInfo.indexOf(' ', start);
		if (end == -1) {
			end = serverInfo.length();
		}
		return serverInfo.substring(start + 1, end);
	}

	/**
	 * True only when map has value as a key; the mapped value itself is not checked.
	 */
	public static boolean isDetailsAvailable(Map map, String value) {
		boolean result = false;
		if (map.containsKey(value)) {
			result = true;
		}
		return result;

	}

	/**
	 * True when the entry under subject/variable is non-empty and equals transactionType ignoring
	 * case; a missing entry gives false.
	 */
	public static boolean isDetailsAvailableInFile(IniFile iniFile, String variable, String transactionType, String subject) {

		boolean result = false;
		String value = iniFile.getValue(subject, variable);
		if (value != null && value.length() > 0 && transactionType.equalsIgnoreCase(value)) {
			result = true;
		}
		return result;
	}

	/**
	 * Returns the trimmed value, so "  x " gives "x". Whitespace-only entries count as missing and
	 * give defaultValue.
	 */
	public static String getAndValidateStringValue(IniFile ini, String subject, String variable, String defaultValue) {
		// trim() is called after the null check, so a missing value returns the default.
		String value = ini.getValue(subject, variable);
		if (value != null && (value = value.trim()).length() > 0) {
			return value;
		}
		return defaultValue;

	}

	/**
	 * Parses the raw entry with Integer.parseInt, which does not trim, so " 5" or "5.0" fails, is
	 * logged at warn and yields defaultVal. A missing or empty entry yields defaultVal without
	 * logging.
	 */
	public static int getAndValidateIntegerValue(IniFile ini, String subject, String variable, int defaultVal, Logger logger) {
		int value = defaultVal;
		String value1 = ini.getValue(subject, variable);
		if (value1 != null && value1.length() > 0) {
			try {
				value = Integer.parseInt(value1);
			} catch (Exception e) {
				value = defaultVal;
				// In case if any conversion exception occurs we need to return defaultValue
				logger.warn("{} Exception Occurred in getAndValidateIntegerValue() :{} ", loggerDispStr, e);

			}
		}
		return value;

	}

	/**
	 * Parses the entry as a double, multiplies by multiplyBy and truncates toward zero, so "1.5"
	 * with multiplyBy 1000 gives 1500 and "0.0019" with 1000 gives 1. A product beyond the long
	 * range is clamped by the cast to Long.MIN_VALUE or Long.MAX_VALUE. Missing, empty or
	 * unparsable entries give defaultVal.
	 */
	public static long getAndValidateLongValue(IniFile ini, String subject, String variable, long multiplyBy, long defaultVal,
			Logger logger) {
		long value = defaultVal;
		String value1 = ini.getValue(subject, variable);
		logger.trace("{} Sub:{} Var :{}  Value: {} ", new Object[] { loggerDispStr, subject, variable, value1 });
		if (value1 != null && value1.length() > 0) {
			try {
				value = (long) (Double.parseDouble(value1) * multiplyBy);
			} catch (Exception e) {
				logger.warn("{} Exception Occurred in getAndValidateLongValue() :{} ", loggerDispStr, e);
			}
		}
		return value;

	}

	/**
	 * Only "true" in any letter case gives true. Any other text, including " true" with a space, a
	 * missing entry or an empty one, gives false.
	 */
	public static boolean getAndValidateBooleanValue(IniFile ini, String subject, String variable) {
		boolean value = false;
		String value1 = ini.getValue(subject, variable);
		if (value1 != null && value1.length() > 0) {
			try {
				value = Boolean.parseBoolean(value1);
			} catch (Exception e) {
				value = false;
			}
		}
		return value;

	}

	/**
	 * A missing or empty entry yields defaultVal. Any present text other than "true", in any case,
	 * yields false even when defaultVal is true.
	 */
	public static boolean getAndValidateBooleanValue(IniFile ini, String subject, String variable, boolean defaultVal) {
		boolean value = defaultVal;
		String value1 = ini.getValue(subject, variable);
		if (value1 != null && value1.length() > 0) {
			try {
				value = Boolean.parseBoolean(value1);
			} catch (Exception e) {
				value = defaultVal;
			}
		}
		return value;

	}

	public static ArrayList getStringAsArrayList(IniFile ini, String subject, String variable, String delim, Logger logger) {
		// trim() is called after the null check, as above. Any failure to parse returns an empty
		// list rather than null.
		String value = ini.getValue(subject, variable);
		ArrayList tokens = null;
		if (value != null && (value = value.trim()).length() > 0) {
			try {
				tokens = getStringAsArrayList(value, delim, logger);
				return tokens;
			} catch (Exception e) {
				logger.warn("{} Exception Occurred in getAndReadValueAsArrayList() :{} ", loggerDispStr, e);
			}
		}
		return new ArrayList(1);
	}

	/**
	 * Builds a map from each variable under subject whose value is true or yes, in any case, to a
	 * one-element list holding that value as written; other variables are left out. Names and
	 * values are paired by position, so getVariables and getAllValues must list them in the same
	 * order.
	 */
	public static HashMap getAutoLinesAsArrayListMap(IniFile cTempFile, String subject, String writeDisp, Logger logger) {
		HashMap top10ProcessedMap = new HashMap();
		if (cTempFile == null) {
			return top10ProcessedMap;
		}
		try {
			logger.debug("{} Trying to read {} from {}.", new Object[] { loggerDispStr, subject, cTempFile.fileName });
			Vector temps = cTempFile.getAllValues(subject);
			String values[] = cTempFile.getVariables(subject);
			if (values != null) {
				int i = 0, size = values.length;
				for (; i < size; i++) {
					String key = values[i];
					// If the values vector is shorter than the names array, get throws. The catch
					// logs it and the entries added so far are returned.
					String val = (String) temps.get(i);
					ArrayList list = new ArrayList();
					if (val.equalsIgnoreCase("true") || val.equalsIgnoreCase("yes")) {
						list.add(val);
						top10ProcessedMap.put(key, list);
					}
				}
			}

		} catch (Exception e) {
			logger.warn("{} Exception Occurred in getAutoLinesAsArrayListMap() :{} ", loggerDispStr, e);
		}
		return top10ProcessedMap;
	}

	/**
	 * Splits each line under the section at its first '=' and maps the trimmed left side to the
	 * trimmed right side, so "a = b=c" maps a to "b=c". Lines without '=' are skipped and a
	 * repeated key keeps its last value. On an exception the map built so far is returned.
	 */
	public static HashMap getLinesAsMap(IniFile ini, String section, Logger logger) {
		HashMap map = new HashMap();
		String line = null;
		try {
			String[] arr = ini.getLinesUnderSubject(section);
			int index = -1;
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					line = arr[i];
					index = line.indexOf("=");
					if (index >= 0) {
						map.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
					}
				}
			}
		} catch (Exception e) {
			logger.warn("{} Exception Occurred in getLinesAsMap() :{} ", loggerDispStr, e);
		}
		return map;
	}

	/**
	 * Same parsing as getLinesAsMap, but the LinkedHashMap keeps keys in the order of their first
	 * appearance in the section.
	 */
	public static LinkedHashMap getLinesAsLinkedHashMap(IniFile ini, String section, Logger logger) {
		LinkedHashMap map = new LinkedHashMap();
		String line = null;
		try {
			String[] arr = ini.getLinesUnderSubject(section);
			int index = -1;
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					line = arr[i];
					index = line.indexOf("=");
					if (index >= 0) {
						map.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
					}
				}
			}
		} catch (Exception e) {
			logger.warn("{} Exception Occurred in getLinesAsLinkedHashMap() :{} ", loggerDispStr, e);
		}
		return map;
	}

	/**
	 * Copies the section's variable names into a new list, which is empty when the section has
	 * none or reading fails.
	 */
	public static ArrayList getIniVariablesAsList(IniFile ini, String section, Logger logger) {
		ArrayList list = new ArrayList();
		try {
			String[] arr = ini.getVariables(section);
			if (arr != null && arr.length > 0) {
				list.addAll(Arrays.asList(arr));
			}
		} catch (Exception e) {
			logger.error(" Exception occurred : ", e);
		}
		return list;
	}

	/**
	 * Same first-'=' split and trimming as the IniFile version, applied to lines the caller
	 * already holds; null or empty input gives an empty map.
	 */
	public static HashMap getLinesAsMap(String[] arr) {
		HashMap result = new HashMap();
		String line = null;
		try {
			int index = -1;
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					line = arr[i];
					index = line.indexOf("=");
					if (index >= 0) {
						result.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
					}
				}
			}

		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.error("{} Exception occured due to {} ", loggerDispStr, e);
		}
		return result;
	}

	/**
	 * Splits value on any character in delim and adds each trimmed token to a sorted set, so "b, a
	 * ,b" with "," gives [a, b]. The length check runs before trim, so a token of spaces only is
	 * added as the empty string.
	 */
	public static TreeSet getStringAsTreeSet(String value, String delim, Logger logger) {
		TreeSet tokens = new TreeSet();
		try {
			if (value != null && value.length() > 0) {
				StringTokenizer tokenizer = new StringTokenizer(value, delim);
				while (tokenizer.hasMoreTokens()) {
					String temp = tokenizer.nextToken();
					if (temp.length() > 0) {
						tokens.add(temp.trim());
					}
				}
			}
		} catch (Exception e) {
			logger.error(" Exception occurred : ", e);
		}
		return tokens;
	}

	/**
	 * Same tokenizing as getStringAsTreeSet, but keeps input order and duplicates, so "b, a ,b"
	 * gives [b, a, b].
	 */
	public static ArrayList getStringAsArrayList(String value, String delim, Logger logger) {
		ArrayList tokens = new ArrayList();
		try {
			if (value != null && value.length() > 0) {
				StringTokenizer tokenizer = new StringTokenizer(value, delim);
				while (tokenizer.hasMoreTokens()) {
					String temp = tokenizer.nextToken();
					if (temp.length() > 0) {
						tokens.add(temp.trim());
					}
				}
			}
		} catch (Exception e) {
			logger.error(" Exception occurred : ", e);
		}
		return tokens;
	}

	/**
	 * Unlike getLinesAsMap, the key is not trimmed. The text after the first '=' becomes a sorted
	 * set of comma-separated trimmed tokens, so "k=x, y" maps k to [x, y].
	 */
	public static HashMap getLinesAsTreeSetMap(IniFile ini, String section, Logger logger) {
		HashMap map = new HashMap();
		String line = null;
		try {
			String[] arr = ini.getLinesUnderSubject(section);
			int index = -1;
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					line = arr[i];
					index = line.indexOf("=");
					if (index >= 0) {
						map.put(line.substring(0, index), APMUtils.getStringAsTreeSet(line.substring(index + 1), ",", logger));
					}
				}
			}
		} catch (Exception e) {
			logger.warn("{} Exception Occurred in getLinesAsMap() :{} ", loggerDispStr, e);
		}
		return map;
	}

	public static HashMap getLinesAsArrayListMap(IniFile ini, String section, Logger logger) {
		return getLinesAsArrayListMap(ini, section, ",", logger);
	}

	/**
	 * Maps each untrimmed key to the list of tokens after the first '=', split on delim; the
	 * two-argument overload uses ",". A null ini gives an empty map.
	 */
	public static HashMap getLinesAsArrayListMap(IniFile ini, String section, String delim, Logger logger) {
		HashMap map = new HashMap();
		if (ini == null) {
			return map;
		}
		String line = null;
		try {
			logger.debug("{} Trying to read {} from {}.", new Object[] { loggerDispStr, section, ini.fileName });
			String[] arr = ini.getLinesUnderSubject(section);
			int index = -1;
			if (arr != null && arr.length > 0) {
				for (int i = 0; i < arr.length; i++) {
					line = arr[i];
					index = line.indexOf("=");
					if (index >= 0) {
						map.put(line.substring(0, index), APMUtils.getStringAsArrayList(line.substring(index + 1), delim,
								logger));
					}
				}
			}
		} catch (Exception e) {
			logger.warn("{} Exception Occurred in getLinesAsArrayListMap() :{} ", loggerDispStr, e);
		}
		return map;
	}

	/**
	 * Checks the textual address only: IPv4 addresses starting with 127., and the full IPv6
	 * loopback form that getHostAddress produces. A null argument throws NullPointerException.
	 */
	public static boolean isLoopbackAddress(InetAddress xyz) {
		boolean localhost = false;
		String ipString = xyz.getHostAddress();
		if (ipString.startsWith("127.") || ipString.startsWith("0:0:0:0:0:0:0:1"))
			localhost = true;
		return localhost;
	}

	/**
	 * Matches input against a pattern in which each '*' stands for any run of characters. Without
	 * a leading '*' the input must start with the first fragment, and without a trailing '*' it
	 * must end with the last one. A pattern that is empty or made only of '*' has no fragments and
	 * returns false.
	 */
	public static boolean wildCardPatternMatch(String iNputStr, String pattern) {

		boolean result = false;
		boolean firstSeperatorCheck = false;
		boolean lastSeperatorCheck = false;

		if (!pattern.startsWith("*")) {
			firstSeperatorCheck = true;
		}
		if (!pattern.endsWith("*")) {
			lastSeperatorCheck = true;
		}
		StringTokenizer st = new StringTokenizer(pattern, "*");
		int k = st.countTokens();
		String inputStr = new String(iNputStr);
		String stArray[] = new String[k];
		if (k <= 0) {
			return false;
		}
		for (int i = 0; i < k; i++) {
			stArray[i] = st.nextToken();
		}

		int index = 0;
		if (firstSeperatorCheck && !(inputStr.startsWith(stArray[0]))) {
			return false;
		}
		if (lastSeperatorCheck && !(inputStr.endsWith(stArray[k - 1]))) {
			return false;
		}
		st = null;
		// Trace: with pattern "*abc*def" on "xxabcyydef" the end check passes and "abc" is found
		// at 2. The rest becomes "yydef", "def" is found there, and the result is true. Pattern
		// "a*a" on "a" fails because nothing is left after the first fragment.
		for (int i = 0; i < k; i++) {
			// each fragment must occur, in order, after the previous one
			String str = stArray[i];
			if ((index = inputStr.indexOf(str)) == -1) {
				return false;
			}
			result = true;
			index = index + str.length();
			inputStr = new String(inputStr.substring(index));
		}
		return result;
	}

	/**
	 * Cuts str before the last occurrence of pattern, then before the last occurrence in what
	 * remains; "pet-deploy-5ffbcb8f59-x44lg" with "-" gives "pet-deploy". With one occurrence only
	 * the first cut is made. With none, or a null argument, str comes back unchanged.
	 */
	public static String subStringLastTwoOccurrence(String str, String pattern) {

		if (str == null || pattern == null) {
			return str;
		}
		int index = str.lastIndexOf(pattern);
		if (index > -1) {
			str = str.substring(0, index);
			index = str.lastIndexOf(pattern);
			if (index > -1) {
				str = str.substring(0, index);
			}
		}
		return str;
	}

	/**
	 * Prints the subStringLastTwoOccurrence result for a sample id, which is "pet-deploy".
	 */
	public static void main(String args[]) {
		String CONTAINER_ID = "pet-deploy-5ffbcb8f59-x44lg";
		System.out.println(APMUtils.subStringLastTwoOccurrence(CONTAINER_ID, "-"));

	}

	/**
	 * Takes the part after the last '/' and shortens it to 12 characters, so
	 * "/docker/0123456789abcdef" gives "0123456789ab". When there is no '/', or it sits at index 0
	 * or 1, the id is returned whole and untrimmed.
	 */
	public static String getShortContainerId(String container_id) {
		String short_containerId = container_id;
		if (short_containerId != null) {
			int index = container_id.lastIndexOf("/");
			if (index > 1) {
				container_id = container_id.substring(index + 1);
				short_containerId = trimTo12Char(container_id);
			}
		}

		return short_containerId;
	}

	/**
	 * Strings of 13 or more characters are cut to their first 12; shorter strings and null are
	 * returned as given.
	 */
	public static String trimTo12Char(String container_id) {
		if (container_id != null && container_id.length() >= 13) {
			container_id = container_id.substring(0, 12);
		}
		return container_id;
	}

	/**
	 * Resolves the local host name to all its addresses and returns the first that is not
	 * loopback, not link-local 169.254.x and not IPv6, falling back to the host name. The scan
	 * runs only when the name resolves to more than one address, so a single address yields the
	 * host name. If getLocalHost fails, the result is the empty string.
	 */
	public static String getAgentIpAddress() {
		String dispStr = "[APMUtils]";
		InetAddress[] interfaces = null;
		String localHostName = "";
		try {
			localHostName = InetAddress.getLocalHost().getHostName();
			interfaces = InetAddress.getAllByName(localHostName);

			APMDiscoveryLogger.discoveryLogger.trace("{} localHostName : {} & InetAddress : {} ",
					new Object[] { dispStr, localHostName, interfaces });
			if (interfaces != null && interfaces.length > 1) {
				for (int i = 0; i < interfaces.length; i++) {
					InetAddress ia = interfaces[i];
					APMDiscoveryLogger.discoveryLogger.trace("{} Ip Address : {} ", dispStr, ia.getHostAddress());
					if (ia != null && isLoopbackAddress(ia)) {
						continue;
					}

					String ip = ia.getHostAddress();
					if (ip != null) {
						// Rejects text with ':' past its first character, as in the IPv6 forms
						// getHostAddress returns.
						if (!ip.startsWith("169.254.") && (ip.indexOf(":") <= 0)) {
							return ip;
						}
					}
				}
			}

		} catch (UnknownHostException e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to do getAgentIpAddress() {}", loggerDispStr, e);
		}

		return localHostName;
	}

	/**
	 * Runs cmd through EgUtilities.getCommandOutputLines and returns the list at index 0, treated
	 * here as standard output; a warning is logged when the list at index 1 is not empty. Returns
	 * an empty list when the output list is missing or empty, and null when the call returns
	 * nothing or throws.
	 */
	public static ArrayList executeCmd(String cmd, boolean runImmediately) {
		ArrayList cmdOutput = null;
		ArrayList result = new ArrayList();
		APMDiscoveryLogger.discoveryLogger.debug("{} Trying to execute the command : \"{}\" ", loggerDispStr, cmd);
		try {
			result = EgUtilities.createInstance().getCommandOutputLines(cmd, runImmediately, true, true);
			APMDiscoveryLogger.discoveryLogger.trace("{} command : \"{}\" and result : {}",
					new Object[] { loggerDispStr, cmd, result });
			if (result != null && result.size() > 0) {
				cmdOutput = (ArrayList) result.get(0);
				// If the result holds a single element this get throws. cmdOutput already holds
				// index 0, so that list, or null, is returned after the warning is logged.
				ArrayList errorOutput = (ArrayList) result.get(1);
				if (errorOutput != null && errorOutput.size() > 0) {
					APMDiscoveryLogger.discoveryLogger.warn("{} command : \"{}\" and result : {}",
							new Object[] { loggerDispStr, cmd, result });
				}
				if (cmdOutput != null && cmdOutput.size() > 0) {
					APMDiscoveryLogger.discoveryLogger.debug("{} command : \"{}\" and cmdOutput : {}",
							new Object[] { loggerDispStr, cmd, cmdOutput });
				} else {
					cmdOutput = new ArrayList();
				}
			}
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to execute {}",
					new Object[] { loggerDispStr, cmd, e.getMessage() });
		}
		return cmdOutput;
	}

	/**
	 * Same unpacking as executeCmd(String, boolean), but runs cmd with a timeout and optional
	 * input through getExecOutputLines.
	 */
	public static ArrayList executeCmd(String cmd, long timeOutInSecs, String input) {
		ArrayList cmdOutput = null;
		ArrayList result = new ArrayList();
		APMDiscoveryLogger.discoveryLogger.debug("{} Trying to execute the command : \"{}\" with timeOut [{}]",
				new Object[] { loggerDispStr, cmd, Long.valueOf(timeOutInSecs) });
		try {
			result = EgUtilities.createInstance().getExecOutputLines(cmd, timeOutInSecs, input, 0);

			if (result != null && result.size() > 0) {
				cmdOutput = (ArrayList) result.get(0);
				ArrayList errorOutput = (ArrayList) result.get(1);
				if (errorOutput != null && errorOutput.size() > 0) {
					APMDiscoveryLogger.discoveryLogger.warn("{} command : \"{}\" and result : {}",
							new Object[] { loggerDispStr, cmd, result });
				}
				if (cmdOutput != null && cmdOutput.size() > 0) {
					APMDiscoveryLogger.discoveryLogger.debug("{} command : \"{}\" and cmdOutput : {}",
							new Object[] { loggerDispStr, cmd, cmdOutput });
				} else {
					cmdOutput = new ArrayList();
				}

			}
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to execute {}",
					new Object[] { loggerDispStr, cmd, e.getMessage() });
		}
		return cmdOutput;
	}

	public static ArrayList executeCmd(String cmd, long timeOutInSecs, String input, boolean runImmediately) {
		ArrayList cmdOutput = null;
		ArrayList result = new ArrayList();
		APMDiscoveryLogger.discoveryLogger.debug("{} Trying to execute the command : \"{}\" ", loggerDispStr, cmd);
		try {
			result = EgUtilities.createInstance().getExecOutputLines(cmd, timeOutInSecs, input, 0);

			if (result != null && result.size() > 0) {
				cmdOutput = (ArrayList) result.get(0);
				ArrayList errorOutput = (ArrayList) result.get(1);
				if (errorOutput != null && errorOutput.size() > 0) {
					APMDiscoveryLogger.discoveryLogger.warn("{} command : \"{}\" and result : {}",
							new Object[] { loggerDispStr, cmd, result });
				}
				if (cmdOutput != null && cmdOutput.size() > 0) {
					APMDiscoveryLogger.discoveryLogger.debug("{} command : \"{}\" and cmdOutput : {}",
							new Object[] { loggerDispStr, cmd, cmdOutput });
				} else {
					cmdOutput = new ArrayList();
				}
				return result;
			}

		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to execute {}",
					new Object[] { loggerDispStr, cmd, e.getMessage() });
		}
		return cmdOutput;
	}

	/**
	 * Returns the list at index 1 of the exec result, the one the other methods here treat as
	 * error output; java -version prints its banner to standard error. An empty list comes back
	 * when that list is missing or empty, and null when the call returns nothing or throws.
	 */
	public static ArrayList executeCmdForJavaVersion(String cmd, long timeOutInSecs, String input, boolean runImmediately) {
		ArrayList cmdOutput = null;
		ArrayList result = new ArrayList();
		APMDiscoveryLogger.discoveryLogger.debug("{} Trying to execute the command : \"{}\" with timeOut [{}]",
				new Object[] { loggerDispStr, cmd, Long.valueOf(timeOutInSecs) });
		try {
			result = EgUtilities.createInstance().getExecOutputLines(cmd, timeOutInSecs, input, 0);
			APMDiscoveryLogger.discoveryLogger.debug("{} command : \"{}\" and result : {}",
					new Object[] { loggerDispStr, cmd, result });
			if (result != null && result.size() > 0) {
				cmdOutput = (ArrayList) result.get(1);

				if (cmdOutput != null && cmdOutput.size() > 0) {
					return cmdOutput;
				} else {
					cmdOutput = new ArrayList();
				}

			}
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to execute {}",
					new Object[] { loggerDispStr, cmd, e.getMessage() });
		}
		return cmdOutput;
	}

	/**
	 * Same as executeCmdForJavaVersion, but runs through getCommandOutputLines instead of
	 * getExecOutputLines.
	 */
	public static ArrayList executeCmdForJavaVersionLinux(String cmd, boolean runImmediately) {
		ArrayList cmdOutput = null;
		ArrayList result = new ArrayList();
		APMDiscoveryLogger.discoveryLogger.debug("{} Trying to execute the command : \"{}\" ", loggerDispStr, cmd);
		try {
			result = EgUtilities.createInstance().getCommandOutputLines(cmd, runImmediately, true, true);
			APMDiscoveryLogger.discoveryLogger.debug("{} command : \"{}\" and result : {}",
					new Object[] { loggerDispStr, cmd, result });
			if (result != null && result.size() > 0) {
				cmdOutput = (ArrayList) result.get(1);

				if (cmdOutput != null && cmdOutput.size() > 0) {
					return cmdOutput;
				} else {
					cmdOutput = new ArrayList();
				}

			}

		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to execute {}",
					new Object[] { loggerDispStr, cmd, e.getMessage() });
		}
		return cmdOutput;
	}

	/**
	 * Returns the raw result list from getCommandOutputLines, so the caller must unpack the output
	 * and error lists itself. A fresh empty list comes back when the call throws, and null when
	 * the utility itself returns null.
	 */
	public static ArrayList executeCmd(String cmd, boolean runImmediately, boolean getImmediateResult) {
		ArrayList result = new ArrayList();
		ArrayList cmdOutput = null;
		APMDiscoveryLogger.discoveryLogger.debug("{} Trying to execute the command : \"{}\" ", loggerDispStr, cmd);
		try {
			result = EgUtilities.createInstance().getCommandOutputLines(cmd, runImmediately, true, true);
			if (result != null && result.size() > 0) {
				return result;
			}

		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to execute {}",
					new Object[] { loggerDispStr, cmd, e.getMessage() });
		}
		return result;
	}

	/**
	 * Joins the command info and the command name into the full command line.
	 */
	public static String getFullCmd(String cmdInfo, String commInfo) {
		String fullCmd = commInfo;
		// With a non-empty cmdInfo the two parts are joined by one space and then trimmed, so
		// ("/usr/bin/java", "-version ") gives "/usr/bin/java -version". With an empty cmdInfo a
		// null commInfo throws NullPointerException at trim.
		if (cmdInfo != null && cmdInfo.length() > 0) {
			fullCmd = cmdInfo + " " + commInfo;
		}
		return fullCmd.trim();
	}

	/**
	 * Builds a new SimpleDateFormat on each call, so no formatter instance is shared between
	 * callers; SimpleDateFormat is not thread-safe.
	 */
	public static SimpleDateFormat getDateFormat(String date) {
		return new SimpleDateFormat(date);
	}

	/**
	 * Only ParseException is caught and turned into defaultEpoc. An invalid pattern throws
	 * IllegalArgumentException from the SimpleDateFormat constructor, which reaches the caller.
	 * Parsing uses the default time zone.
	 */
	public static long getEpochFromDate(String date, String dateFormat, long defaultEpoc) {
		try {
			return getDateFormat(dateFormat).parse(date).getTime();
		} catch (ParseException e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to get epoch time for  {}",
					new Object[] { loggerDispStr, date, e.getMessage() });
		}
		return defaultEpoc;
	}

	/**
	 * Formats in the default time zone with pattern MM/dd/yyyy HH:mm:ss. The catch falls back to
	 * Date.toString of the current time, not of the given epoch.
	 */
	public static String getDateFromEpoch(long epoch) {
		try {
			return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(epoch));
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to get date for  {}",
					new Object[] { loggerDispStr, Long.valueOf(epoch), e.getMessage() });
		}

		return new Date().toString();
	}

	/**
	 * Each of these OS checks compares the OS type held by the ApmConfigManager singleton with one
	 * OS constant.
	 */
	public static boolean isWindows() {
		return (ApmConfigManager.getInstance().getOsType() == OS.WINDOWS);
	}

	public static boolean isLinux() {
		return (ApmConfigManager.getInstance().getOsType() == OS.LINUX);
	}

	public static boolean isHpux() {
		return (ApmConfigManager.getInstance().getOsType() == OS.HPUX);
	}

	public static boolean isAix() {
		return (ApmConfigManager.getInstance().getOsType() == OS.AIX);
	}

	public static boolean isSolaris() {
		return (ApmConfigManager.getInstance().getOsType() == OS.SOLARIS);
	}

	/**
	 * Returns the entries of currentData that are new or whose value differs from previousData,
	 * and copies them into previousData so the next call compares against them. For example
	 * current {a=1, b=2} against previous {a=1, b=3} returns {b=2}, and previous becomes {a=1,
	 * b=2}. Keys missing from currentData stay in previousData. previousData must be non-null when
	 * currentData has entries, and values must be Strings.
	 */
	public static HashMap getModifiedData(HashMap currentData, HashMap previousData, Logger logger) {
		HashMap newData = new HashMap();
		String key, value;
		logger.debug("{} - getModifiedData() : currentTable: {} \t  previousTable : {} ",
				new Object[] { loggerDispStr, currentData, previousData });

		if (currentData == null || currentData.size() <= 0) {
			return newData;
		}

		// check whether the data is arrived second time or not. If so then only
		// get the modified value we are store into the new hashmap.

		for (Iterator iter = currentData.keySet().iterator(); iter.hasNext();) {
			key = (String) iter.next();

			value = (String) currentData.get(key);

			if (previousData.containsKey(key)) {

				if (value.equals((String) previousData.get(key))) {
					// value is not modified. Hence Won't be store into new
					// hashmap
					continue;
				} else {
					// Update the previous data and will be send as part of new
					// hashmap.
					previousData.put(key, value);
					newData.put(key, value);
				}
			} else {
				// Key is newly came. So Key is newly added into the old table and
				// will be send as part of new hashmap.
				previousData.put(key, value);
				newData.put(key, value);
			}

		}
		return newData;
	}

	/**
	 * This method will returns the modified thresholds to be set for a class.
	 * 
	 * @param currentTable
	 * @param previousTable
	 * @return newTable
	 */

	public static Hashtable getModifiedThresholdPatterns(Hashtable currentTable, Hashtable previousTable, Logger logger) {
		Hashtable newTable = new Hashtable();
		String key, value;
		logger.debug("{} - getModifiedThresholdPatterns : currentTable: {} \t  previousTable : {} ",
				new Object[] { loggerDispStr, currentTable, previousTable });

		if (currentTable == null || currentTable.size() <= 0) {
			return newTable;
		}

		for (Iterator iter = currentTable.keySet().iterator(); iter.hasNext();) {
			key = (String) iter.next();
			value = (String) currentTable.get(key);
			// A leading '+' is dropped before comparison, so "+com.x.A" and "com.x.A" share one
			// entry in previousTable. A key that was just "+" becomes empty and is skipped.
			if ((key.startsWith("+")))
				key = key.substring(1);
			if ((key.length() == 0))
				continue;
			if (previousTable.containsKey(key)) {

				if (value.equals((String) previousTable.get(key))) {
					// value is not modified. Hence Won't be store into new
					// hashmap
					continue;
				} else {
					// Update the previous data and will be send as part of new
					// hashmap.
					previousTable.put(key, value);
					newTable.put(key, value);
				}
			} else {
				// Key is newly came. So Key is newly added into the old table and
				// will be send as part of new hashmap.
				previousTable.put(key, value);
				newTable.put(key, value);
			}

		}
		return newTable;
	}

	/**
	 * Splits each String element at the first occurrence of symbol into a trimmed key and value,
	 * so "host = a" with "=" maps host to a. Elements without symbol, or with it at index 0, are
	 * skipped. A failing element is logged and the loop moves on to the next.
	 */
	public static HashMap getArrayListAsMap(ArrayList arrayList, String symbol, Logger logger) {
		HashMap finalMap = new HashMap();
		if (arrayList != null) {
			for (int i = 0; i < arrayList.size(); i++) {
				try {

					String str = (String) arrayList.get(i);

					if (str != null) {
						int index = str.indexOf(symbol);
						if (index > 0) {
							String key = str.substring(0, index);
							String value = str.substring(index + 1);
							finalMap.put(key.trim(), value.trim());
						}
					}

				} catch (Exception e) {
					logger.warn("{} {} - Unable to parse  {}", loggerDispStr, e);
				}
			}
		}
		return finalMap;
	}

	/**
	 * Turns Java escape sequences into the characters they stand for, so a backslash followed by t
	 * becomes a tab. Null becomes the empty string. On an exception the input is returned as it
	 * was.
	 */
	public static String removeJavaEscapeChar(String str) {
		try {
			if (str == null) {
				str = "";
			}
			str = StringEscapeUtils.unescapeJava(str);
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to remove java escape char {}", loggerDispStr, e);
		}

		return str;
	}

	/**
	 * Null gives the empty string. Otherwise json-simple's JSONValue.toJSONString is used, falling
	 * back to toString if it throws.
	 */
	public static String getAsJsonString(Object obj) {
		if (obj == null) {
			return "";
		}
		try {
			String result = JSONValue.toJSONString(obj);
			return result;
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} {} - Unable to get as json obj  {}", loggerDispStr, e);
		}

		return obj.toString();
	}

	/**
	 * Null or empty input gives the empty string rather than a pair of quotes. Quotes already
	 * inside str are left as they are.
	 */
	public static String wrapWithDoubleQuotes(String str) {
		if (str != null && str.length() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("\"");
			sb.append(str);
			sb.append("\"");
			return sb.toString();
		}
		return "";
	}

	/**
	 * Same rules as wrapWithDoubleQuotes, with single quotes.
	 */
	public static String wrapWithSingleQuotes(String str) {
		if (str != null && str.length() != 0) {
			StringBuilder sb = new StringBuilder();
			sb.append("'");
			sb.append(str);
			sb.append("'");
			return sb.toString();
		}
		return "";
	}

	/**
	 * Appends the current millisecond timestamp to str; a null str yields just the timestamp
	 * digits.
	 */
	public static String concatWithCurrentTime(String str) {
		try {
			if (str != null) {
				return str + getTimeStamp();
			}
		} catch (Exception e) {
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred {}", loggerDispStr, e);
		}
		return System.currentTimeMillis() + "";
	}

	/**
	 * True only when the entry under section/key, split on deliminator and trimmed, holds a token
	 * equal to value (case-sensitive). False when ini is null, the entry is missing or a failure
	 * occurs. The inner read logs to the discovery logger, not to the logger passed in.
	 */
	public static Boolean IsThisAvailableInIniValue(IniFile ini, String section, String key, String deliminator, String value,
			Logger logger) {

		try {
			if (ini != null) {
				ArrayList list = getStringAsArrayList(ini, section, key, deliminator, APMDiscoveryLogger.discoveryLogger);
				logger.trace("{} IsThisAvailableInIniValue() - Value of '{}' under section [{}] in [{}] : {}",
						new Object[] { loggerDispStr, key, section, ini.fileName, list });
				if (list != null) {
					if (list.contains(value)) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			logger.warn("{} Exception Occurred in IsThisAvailableInIniValue() :{} ", loggerDispStr, e);
		}
		return false;
	}

	/**
	 * Writes each inner map of idleTimeInHour into the APM config file, with the outer key naming
	 * the section. An outer key of the form S^C writes to section S and records C as a component;
	 * with isMultiDataInstance_component every inner key is recorded as a component too. Outer
	 * entries whose key is null or empty, or whose map is null or empty, are skipped.
	 */
	public static void storeAPMConfigData(HashMap idleTimeInHour, boolean isMultiDataInstance_component, Logger logger) {
		IniFile apmConfigFile = EgApmFilesSync
				.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.APMCONFIG_FILEPATH);
		String subject, key, value;
		TreeSet componentList = new TreeSet();
		try {
			Iterator iter = idleTimeInHour.keySet().iterator();
			HashMap currentMap = null;

			while (iter.hasNext()) {
				subject = (String) iter.next();
				currentMap = (HashMap) idleTimeInHour.get(subject);
				if (subject == null || subject.length() <= 0 || currentMap == null || currentMap.size() <= 0) {
					continue;
				}
				String componentID = null;
				// Only the first '^' splits, so "S^C^D" writes to section S and records "C^D".
				if (subject.indexOf("^") != -1) {
					componentID = subject.substring(subject.indexOf("^") + 1, subject.length());
					subject = subject.substring(0, subject.indexOf("^"));
					componentList.add(componentID);
				}

				Iterator itr = currentMap.keySet().iterator();
				while (itr.hasNext()) {
					key = (String) itr.next();
					value = (String) currentMap.get(key);
					if (isMultiDataInstance_component) {
						componentList.add(key);
					}
					apmConfigFile.setValue(subject, key, value);
				}
			}
		} catch (Exception e) {
			logger.error("{} Exception Occurred in storeAPMConfigData() :{} ", loggerDispStr, e);
		} finally {
			// Saving and releasing in finally keeps the instance from EgApmFilesSync released even
			// when a write fails; entries written before the failure are still saved.
			apmConfigFile.saveFile();
			EgApmFilesSync.releaseInstance(apmConfigFile);
		}

		// The collected component IDs go to BTMConfigWriter only after the file has been saved and
		// released, and only when at least one was found.
		if (componentList.size() > 0) {
			BTMConfigWriter.getInstance().btmConfigAgentWriter(componentList);
		}
	}
}
