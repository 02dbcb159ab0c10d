package com.eg.apm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Finds the server type (component type) of a Java process from its command line (class name
 * patterns), executable or system properties, with the patterns of ApmConfigManager (type -> list
 * of regular expressions). When several types match, the one with the lowest number in the
 * JAVA_APP_DISCOVERY_COMP_TYPE_PRIORITY section wins (types without a number come last).
 */
public class ServerTypePatternMatcher extends PatternMatcher {

	private static final String loggerDispStr = "[ServerTypePatternMatcher]";

	public ServerTypePatternMatcher() {
	}

	public String getComponentType(String commandLine, JavaProcess process) {
		return match(ApmConfigManager.getInstance().getClassNameMapper(), commandLine, process, TAG.SERVER_TYPE_FOUND_IN_CMDLINE);
	}

	public String getComponentTypeFromExecutable(String executable, JavaProcess process) {
		return match(ApmConfigManager.getInstance().getExecutableNameMapper(), executable, process, TAG.SERVER_TYPE_FOUND_IN_EXECUTABLE);
	}

	public String getComponentTypeFromSystemProperty(String systemProperties, JavaProcess process) {
		return match(ApmConfigManager.getInstance().getSystemPropertyNameMapper(), systemProperties, process, TAG.SERVER_TYPE_FOUND_IN_SYSTEM_PROPERTIES);
	}

	/**
	 * @return the matching type, else "none".
	 */
	private String match(HashMap typePatterns, String target, JavaProcess process, TAG tag) {
		// Missing patterns or a missing target give "none", the same as no match.
		if (typePatterns == null || target == null) {
			return "none";
		}
		String result = null;
		int resultPriority = Integer.MAX_VALUE;
		for (Iterator it = typePatterns.keySet().iterator(); it.hasNext();) {
			String type = (String) it.next();
			Object patterns = typePatterns.get(type);
			// A value that is not an ArrayList is taken as one pattern, through its toString.
			ArrayList list = patterns instanceof ArrayList ? (ArrayList) patterns : null;
			if (list == null && patterns != null) {
				list = new ArrayList();
				list.add(patterns.toString());
			}
			for (int i = 0; list != null && i < list.size(); i++) {
				String pattern = (String) list.get(i);
				if (pattern != null && patternMatchWithRegex(target, pattern)) {
					int priority = getPriority(type);
					// A later type replaces the current one only with a strictly lower priority.
					// Between equal priorities the first type in HashMap iteration order wins, and
					// that order is not fixed.
					if (result == null || priority < resultPriority) {
						result = type;
						resultPriority = priority;
					}
					// One matching pattern is enough for a type, so its remaining patterns are not
					// tried.
					break;
				}
			}
		}
		if (result == null) {
			return "none";
		}
		// The process message is set only when some type matched.
		process.setMsg(tag + " - " + result);
		APMDiscoveryLogger.discoveryLogger.trace("{} {} : {}", loggerDispStr, process.getPid(), result);
		return result;
	}

	private int getPriority(String type) {
		HashMap priorities = ApmConfigManager.getInstance().getServerTypeDeciderPriorityMap();
		Object priority = priorities == null ? null : priorities.get(type);
		try {
			// A missing or unparsable priority gives MAX_VALUE - 1, which ranks the type after
			// every configured number below that.
			return priority == null ? Integer.MAX_VALUE - 1 : Integer.parseInt(priority.toString().trim());
		} catch (NumberFormatException e) {
			return Integer.MAX_VALUE - 1;
		}
	}
}
