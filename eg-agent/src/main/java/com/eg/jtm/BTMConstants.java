/*
 * Path constants for the transaction monitoring files. Some are relative paths beginning with "/"
 * that are meant to be appended to the install directory. Others are absolute, built from the
 * install directory when the class is initialized.
 */
package com.eg.jtm;

import java.io.File;

/**
 * Names and locations (relative to the agent's install directory, unless said otherwise) of the
 * files used by the transaction monitoring of Java and Node.js applications.
 */
public final class BTMConstants {

	/**
	 * This separator depends on the platform, unlike the "/" used in the other paths; only the
	 * temporary bundle folder and the attach script name use it.
	 */
	public static final String fileSeperator = File.separator;

	public static final String agentConfigPath = "/agent/config/";

	public static final String AGENT_APM_FILEPATH = agentConfigPath + "eg_apm.ini";
	public static final String AGENT_APM_GUID_FILEPATH = agentConfigPath + "eg_apmGuid.ini";
	public static final String APM_DISCOVERY_FILEPATH = agentConfigPath + "eg_apmdiscovery.ini";
	public static final String UNIQUE_JVM_FILEPATH = agentConfigPath + "eg_unique_jvm_guid.ini";
	public static final String AGENT_TEST_FILEPATH = agentConfigPath + "eg_tests.ini";
	public static final String APMCONFIG_FILEPATH = agentConfigPath + "eg_apmconfig.ini";

	/** Absolute paths. */
	public static final String BTM_CONFIG_DIR_PATH = getInstallDir() + "/agent/btm/config/";
	/**
	 * These absolute values are computed once, during class initialization. The install directory
	 * must already be known when this class is first used; a later change to it is not seen here.
	 */
	public static final String NODEJS_CONFIG_DIR_PATH = getInstallDir() + "/agent/btm/nodejs/config/";
	public static final String SELF_APM_INI = getInstallDir() + "/agent/config/eg_self_apm.ini";
	public static final String EG_APM_DISCOVERY_CLEANUP_INI = getInstallDir() + "/agent/config/eg_apmdiscovery_cleanup.ini";
	public static final String JAVA_APP_DISCOVERY_INI = getInstallDir() + "/agent/config/eg_apm_app_discovery.ini";

	/** Building the profiler bundle of a component (lib/eG_BTM.zip unzipped and completed per component). */
	public static final String javaApmSrcZipFilePath = "/lib/eG_BTM.zip";
	public static final String apmSrcFilePath = "/lib/eG_BTM";
	public static final String apmOffloadFilePathTemp = "/agent/btm/temp/";
	public static final String apmOffloadFolderPath = "/agent/btm/offload/";
	/**
	 * With a backslash separator this becomes the bundle folder name with a backslash on each
	 * side.
	 */
	public static final String apmTempFilePath = fileSeperator + "eG_BTM" + fileSeperator;
	public static final String configFileName = "config.props";
	public static final String thresholdFileName = "threshold.props";
	public static final String btmOtherPropsFileName = "btmOther.props";
	public static final String dynamicAttachScriptShFileName = fileSeperator + "eG_BTM_Attach.sh";

	private BTMConstants() {
	}

	/**
	 * Called by each absolute-path initializer above, so the install directory is looked up five
	 * times during class initialization.
	 */
	private static String getInstallDir() {
		return com.eg.EgInstallInfo.getInstallDir();
	}
}
