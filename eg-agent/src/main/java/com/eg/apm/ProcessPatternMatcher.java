/*
 * Decides whether a discovered Java process is included or excluded by matching its executable,
 * command line, java version output and system properties against regex lists from
 * ApmConfigManager. getConfigurations must run first; until then every list is null, so include
 * checks return false and exclude checks find nothing. Each check stops at its first matching
 * pattern. isIgnoredJvm walks the exclude lists in a fixed order and writes the reason for the
 * first hit onto the JavaProcess. The list contents are also passed as strings to addToConfigHash
 * from PatternMatcher.
 */
package com.eg.apm;

import java.util.ArrayList;

public class ProcessPatternMatcher extends PatternMatcher{

	/**
	 * Each list holds regex pattern strings; entries are cast to String, and null entries are
	 * skipped wherever a list is scanned.
	 */
	private ArrayList executableIncludeList;
	private ArrayList executableExcludeList;
	private ArrayList cmdLineIncludeList;
	private ArrayList cmdLineExcludeList;
	private ArrayList javaVersionIncludeList;
	private ArrayList javaVersionExcludeList;
	private ArrayList sysPropsExcludeList;
	private static final String loggerDispStr = "[ProcessPatternMatcher]";


	public ProcessPatternMatcher() {

	}
	/**
	 * Returns true at the first executable include pattern that matches key; a missing list, an
	 * empty list or a list of only null entries gives false.
	 */
	public boolean isMatched(String key) {
		boolean matched = false;

		if (executableIncludeList == null) {
			return matched;
		}

		for (int i = 0; i < executableIncludeList.size(); i++) {
			String pattern = (String) executableIncludeList.get(i);
			if (pattern == null){
				continue;
			}

			matched = patternMatchWithRegex(key, pattern);

			if (matched) {
				break;
			}
		}
		return matched;
	}

	public boolean isCmdLineMatched(String cmdLine) {
		boolean matched = false;

		if (cmdLineIncludeList == null) {
			return matched;
		}

		for (int i = 0; i < cmdLineIncludeList.size(); i++) {
			String pattern = (String) cmdLineIncludeList.get(i);
			if (pattern == null){
				continue;
			}

			matched = patternMatchWithRegex(cmdLine, pattern);
			// The trace line contains the whole command line, so it is written only when
			// isLogBigSizeObjects is on.
			if (ApmConfigManager.getInstance().isLogBigSizeObjects())
				APMDiscoveryLogger.discoveryLogger.trace("{} {} : {} , {} IN {}  ", loggerDispStr, "", matched, pattern , cmdLine);

			if (matched) {
				break;
			}
		}
		return matched;
	}


	/**
	 * Unlike the other include checks, a match also records JAVA_VERSION_INCLUDE_PATTERN_FOUND and
	 * the pattern on process, joined by " - "; a miss leaves the process message unchanged.
	 */
	public boolean isJavaVersionMatched(String javaVersionCmdResult, JavaProcess process) {
		boolean matched = false;

		if (javaVersionIncludeList == null) {
			return matched;
		}

		for (int i = 0; i < javaVersionIncludeList.size(); i++) {
			String pattern = (String) javaVersionIncludeList.get(i);
			if (pattern == null){
				continue;
			}

			matched = patternMatchWithRegex(javaVersionCmdResult, pattern);
			if (ApmConfigManager.getInstance().isLogBigSizeObjects())
				APMDiscoveryLogger.discoveryLogger.trace("{} {} : {} , {} IN {}  ", loggerDispStr, "", matched, pattern , javaVersionCmdResult);

			if (matched) {
				process.setMsg(TAG.JAVA_VERSION_INCLUDE_PATTERN_FOUND + " - " + pattern);
				break;
			}
		}
		return matched;
	}

	/**
	 * Replaces every list with the current configuration, so calling it again picks up new
	 * settings. Each list is turned into a string for addToConfigHash, so the configuration must
	 * return non-null lists here or toString throws.
	 */
	public void getConfigurations()
	{
		ApmConfigManager apmConfig = ApmConfigManager.getInstance();

		executableIncludeList = apmConfig.getIncludeProcesses();
		executableExcludeList = apmConfig.getExcludeProcesses();
		cmdLineIncludeList = apmConfig.getIncludeCommandLineList();
		cmdLineExcludeList = apmConfig.getExcludeCommandLineList();
		javaVersionIncludeList = apmConfig.getJavaVersionIncludeList();
		javaVersionExcludeList = apmConfig.getJavaVersionExcludeList();
		sysPropsExcludeList = apmConfig.getExcludeSystemProperties();

		addToConfigHash("executableIncludeList", executableIncludeList.toString());
		addToConfigHash("executableExcludeList", executableExcludeList.toString());
		addToConfigHash("cmdLineIncludeList", cmdLineIncludeList.toString());
		addToConfigHash("cmdLineExcludeList", cmdLineExcludeList.toString());
		addToConfigHash("javaVersionIncludeList", javaVersionIncludeList.toString());
		addToConfigHash("javaVersionExcludeList", javaVersionExcludeList.toString());
		addToConfigHash("sysPropsExcludeList", sysPropsExcludeList.toString());
	}

	/**
	 * The first exclude list that matches decides the result and the message, and later lists are
	 * not evaluated. For example, a process matching both an executable and a command-line exclude
	 * pattern is tagged EXECUTABLE_EXCLUDE_PATTERN_FOUND.
	 */
	public boolean isIgnoredJvm(JavaProcess process) {
		if(processExcludePatterns(javaVersionExcludeList, process, process.getJavaVersionCmdResult(), TAG.JAVA_VERSION_EXCLUDE_PATTERN_FOUND)) return true;
		if(processExcludePatterns(executableExcludeList, process, process.getExecutable(), TAG.EXECUTABLE_EXCLUDE_PATTERN_FOUND)) return true;
		if(processExcludePatterns(cmdLineExcludeList, process, process.getCommand(), TAG.CMDLINE_EXCLUDE_PATTERN_FOUND)) return true;
		if(processExcludePatterns(sysPropsExcludeList, process, process.getSystemPropertiesAsString(), TAG.SYSTEM_PROPERTY_EXCLUDE_PATTERN_FOUND)) return true;

		return false;
	}

	/**
	 * Scans patternSet against target and stops at the first match, setting the process message to
	 * patternType, " - " and the pattern. If the pattern contains EG_LOG_HOME, EG_BTM_HOME or
	 * eg_btm.jar, EG_BTM_PROFILER_FOUND and another " - " are inserted before the pattern; a null
	 * list returns false.
	 */
	private boolean processExcludePatterns(ArrayList patternSet,JavaProcess process, String target, TAG patternType){
		boolean matched = false;
		String message;

		if (patternSet == null) return matched;

		int length = patternSet.size();
		for (int i = 0; i < length; i++) {
			String pattern = (String) patternSet.get(i);
			if (pattern == null){
				continue;
			}
			matched = patternMatchWithRegex(target, pattern);
			if (ApmConfigManager.getInstance().isLogBigSizeObjects())
				APMDiscoveryLogger.discoveryLogger.trace("{} {} : {} , {} IN {}  ", loggerDispStr, patternType, matched, pattern , target);

			if (matched) {
				if (pattern.contains("EG_LOG_HOME") || pattern.contains("EG_BTM_HOME") || pattern.contains("eg_btm.jar")) {
					message = TAG.EG_BTM_PROFILER_FOUND + " - " + pattern;
					process.setMsg(patternType + " - " + message);
					break;
				} else {
					process.setMsg(patternType + " - " + pattern);
					break;
				}
			}
		}

		return matched;
	}

	/**
	 * Lets callers tell an absent or empty command-line include list apart from a list that simply
	 * did not match, since isCmdLineMatched returns false in both cases.
	 */
	public boolean isIncludeCmdLineAvailable()
	{
		if(cmdLineIncludeList != null && cmdLineIncludeList.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * The java version counterpart of isIncludeCmdLineAvailable, separating an absent or empty
	 * list from a non-matching one.
	 */
	public boolean isIncludeJavaVersionListAvailable()
	{
		if(javaVersionIncludeList != null && javaVersionIncludeList.size() > 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Prints the lists as currently held, so before getConfigurations each shows as null;
	 * md5ConfigHash reports the parent's getConfigHash value.
	 */
	@Override		
	public String toString() {

		StringBuilder buffer = new StringBuilder();
		buffer.append(" ProcessPatternMatcher={");
		buffer.append(",executableIncludeList=").append(executableIncludeList);
		buffer.append(",executableExcludeList=").append(executableExcludeList);
		buffer.append(",cmdLineIncludeList=").append(cmdLineIncludeList);
		buffer.append(",cmdLineExcludeList=").append(cmdLineExcludeList);
		buffer.append(",sysPropsExcludeList=").append(sysPropsExcludeList); 
		buffer.append(",javaVersionIncludeList=").append(javaVersionIncludeList);
		buffer.append(",javaVersionExcludeList=").append(javaVersionExcludeList);
		buffer.append(",md5ConfigHash=").append(getConfigHash());
		buffer.append("}");
		return buffer.toString();
	}
	
}
