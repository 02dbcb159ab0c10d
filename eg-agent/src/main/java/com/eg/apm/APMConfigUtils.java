/*
 * Keeps per-instance APM settings in ini files and in "<instance>.props" files under a language's
 * config directory. Removal deletes an instance's ini lines and then, for agent props, its props
 * file. Reads of a props file succeed only when the file is newer than a given time, and the new
 * modification time is recorded on the registered component. Thresholds are merged with those
 * already in the props file and written back under bt or kbt key prefixes. Ini files come from
 * sync helpers, and each one is saved and released in a finally block.
 */
package com.eg.apm;

import com.eg.AgentLogger;
import com.eg.EgConfigFilesSync;
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

/**
 * Utilities for the APM config ini files and the common GUID props files.
 */
public class APMConfigUtils {

	/**
	 * Shared instance, created lazily by getInstance.
	 */
	private static APMConfigUtils instance = null;
	/**
	 * Key read under each subject of the to-send ini; its value is parsed as a long.
	 */
	private static final String currentTimeMillis = "currentTimeMillis";
	APMFileOperations apmfileOperation = new APMFileOperations();
	private static String loggerDispStr = "";

	
	/**
	 * Removes every ini entry keyed by the instance and, for agent props, deletes its GUID props
	 * file.
	 */
	public void processApmConfigIni(String jvmInstanceName, boolean isAgentProps, String componentType, String dir4PropsFile, String installdir) {
		EgConfigInfo configInfo = new EgConfigInfo(installdir);
		// The ini handed out here must go back through releaseInstance, which the finally block
		// does.
		IniFile iConfig = EgApmFilesSync.getInstance(configInfo.getApmConfigFile());
		try {
			// "delete_all" matches in any case; any other value is used as a single subject name.
			if (componentType.equalsIgnoreCase("delete_all")) {
				// process every subject of the ini file
				doProcessIni(iConfig, jvmInstanceName, iConfig.getSubjects());
			} else {
				doProcessIni(iConfig, jvmInstanceName, new String[] {componentType});
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			// Saving and releasing run even when processing threw, so deletions made before the
			// failure are still written.
			iConfig.saveFile();			
			EgApmFilesSync.releaseInstance(iConfig);
		}
		if (isAgentProps) {
			// Colons become underscores, so "host:8080" maps to dir4PropsFile + "host_8080.props";
			// the file is deleted only after the ini has been saved.
			String commonGUIDPropsFileName = dir4PropsFile + jvmInstanceName.replaceAll(":", "_") + ".props";
			apmfileOperation.deleteFile(commonGUIDPropsFileName);
		}
	}
	
	/**
	 * NODEJS selects the Node config directory; every other language, null included, selects the
	 * BTM directory.
	 */
	public void processApmConfigIni(String jvmInstanceName, boolean isAgentProps, String componentType, APMLanguage lang, String installdir) {
		String dir4PropsFile = BTMConstants.BTM_CONFIG_DIR_PATH;
		if (lang == APMLanguage.NODEJS) {
			dir4PropsFile = BTMConstants.NODEJS_CONFIG_DIR_PATH;
		}
		processApmConfigIni(jvmInstanceName, isAgentProps, componentType, dir4PropsFile, installdir);
	}
	/**
	 * True only when the file exists and its modification time is strictly greater than
	 * lastUpdatedTime. As a side effect that time is stored on the component registered under the
	 * instance name, so a later call passing the stored time returns false until the file changes
	 * again. Exceptions are printed and give false.
	 */
	private boolean isCommonGUIDExists(String propsPathFileName, long lastUpdatedTime, String jvmInstanceName, APMLanguage lang) {
		boolean isFileExists = false;
		try {
			File f = new File(propsPathFileName);		
			if (f.exists()) {
				long lastModifiedTime = f.lastModified();
				if (lastModifiedTime > lastUpdatedTime) {
					isFileExists = true;
					//setting the last modified time in the APM component
					if (lang == APMLanguage.JAVA) {
						JavaAPMComponent javaAPMComponent = (JavaAPMComponent)APMComponentIDRepository.getRepository().getAPMComponent(jvmInstanceName);
						if (javaAPMComponent != null) {
							javaAPMComponent.setLastUpdatedTimeOfCommonFile(lastModifiedTime);
						}
					} else if (lang == APMLanguage.NODEJS) {
						NodeAPMComponent nodeJSAPMComponent = (NodeAPMComponent)APMComponentIDRepository.getRepository().getAPMComponent(jvmInstanceName);
						if (nodeJSAPMComponent != null) {
							nodeJSAPMComponent.setLastUpdatedTimeOfCommonFile(lastModifiedTime);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isFileExists;
	}

	
	/**
	 * Never returns null; on a read failure it returns whatever loaded before the error, possibly
	 * nothing.
	 */
	private Properties getCommonGUIDProperties(String propsPathFileName) {
		Properties commonGUIDProps = new Properties();
		FileInputStream stream = null;
		try {
			stream = new FileInputStream(propsPathFileName);
			commonGUIDProps.load(stream);
		} catch (Exception exp) {
			System.out.println("[APMConfigUtils] - Exception during reading common GUID properties from file :" + propsPathFileName);
			exp.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception exp2) {
				}
			}
		}
		return commonGUIDProps;
	}
	
	/** 
	 * checks the <GUID>.props file in the config directory of the language; if it exists and was modified
	 * after lastUpdatedTime then it returns the values from that file else returns null.
	 * 
	 * @param jvmInstanceName
	 * @param lastUpdatedTime
	 * @param lang
	 */
	public HashMap getCommonGUIDProps(String jvmInstanceName, long lastUpdatedTime, APMLanguage lang) {
		// Null means an empty or null name, or a props file that is missing or not newer than
		// lastUpdatedTime.
		HashMap commonGUIDProps = null;
		if (jvmInstanceName != null && jvmInstanceName.length() > 0) {
			String propsPathFileName = null;
			// Only JAVA uses the BTM directory here; null and every other language use the Node
			// directory, unlike the overload above.
			if (lang != null && lang == APMLanguage.JAVA) {
				propsPathFileName = BTMConstants.BTM_CONFIG_DIR_PATH + jvmInstanceName.replaceAll(":", "_") + ".props";
			} else {
				propsPathFileName = BTMConstants.NODEJS_CONFIG_DIR_PATH + jvmInstanceName.replaceAll(":", "_") + ".props";				
			}
			if (isCommonGUIDExists(propsPathFileName, lastUpdatedTime, jvmInstanceName, lang)) {
				commonGUIDProps = new HashMap();			
				commonGUIDProps.putAll(getCommonGUIDProperties(propsPathFileName));
				// Marker entry added alongside the file's own keys.
				commonGUIDProps.put("common_GUID_props","common_GUID_props");
			} 
		}
		return commonGUIDProps;
	}

	private void doProcessIni(IniFile iConfig, String jvmInstanceName, String[] subjectName) {
		String subjects[];
		try	{
			for( String subject : subjectName ){
				subjects = iConfig.getLinesUnderSubject( subject );

				if( subjects != null && subjects.length > 0 ){
					for( int ii = 0; ii < subjects.length; ++ii ){
						String attr = subjects[ii];
						// Only lines whose key is exactly the instance name are removed.
						if ( attr.indexOf(jvmInstanceName) > -1 ) {
							// index > 0 skips lines with no "=" or a leading "="; the trimmed key
							// must equal the name, so "app1 = x" matches app1 but "app10=x" does
							// not, and deleteValue receives the untrimmed key.
							int index = attr.indexOf("=");
							if (index > 0 && attr.substring( 0, index).trim().equals(jvmInstanceName)) {
								iConfig.deleteValue( subject, attr.substring( 0, index) );
							}
						}
					} 
				}
			} 

		} catch( Exception e1 ){
			e1.printStackTrace();
		} 
	}
	
	/**
	 * Removes each subject of the to-send ini whose currentTimeMillis entry is more than 15
	 * minutes old.
	 */
	public void apmConfigSendToCleanUp() {
		IniFile iConfig = EgConfigFilesSync.getInstance(EgInstallInfo.getInstallDir() + "/manager/config/eg_apmconfig_tosend.ini");
		try {
			String subjects[] = iConfig.getSubjects();
			String subject;
			for (int ii = 0; ii < subjects.length; ii++) {
				subject = subjects[ii];
				String currMillis = iConfig.getValue(subject, currentTimeMillis);
				if (currMillis != null && currMillis != "") {
					// The stored value is multiplied by 1000 before subtraction, so it is read as
					// seconds; 15 * 60 * 1000 is 900000 ms.
					if ((System.currentTimeMillis() - (Long.parseLong(currMillis) * 1000)) > 15 * 60 * 1000) {
						iConfig.deleteSubject(subject);
						System.out.println("[APMConfigUtils] - more than 15 minutes update entry is not processed by agent so entry being deleted");
					}
				}
			}
			// Reached only when the loop finishes; an exception skips the save, but the finally
			// block still releases the ini.
			iConfig.saveFile();
		} catch (Exception e1) {
			e1.printStackTrace();
		} finally {
			if (iConfig != null) {
				EgConfigFilesSync.releaseInstance(iConfig);
			}
		}
	}
	
	/**
	 * The first call creates the instance under the class lock; later calls return that same
	 * object.
	 */
	public static APMConfigUtils getInstance() {
		if(instance == null) {
			synchronized(APMConfigUtils.class) {
				if(instance == null)
					instance = new APMConfigUtils();
			}
		}
		return instance;
	}
/**
 * Checks existence only, with no time comparison and no component update.
 */
public boolean isCommonGUIDExists(String propsPathFileName) {
		boolean isFileExists = false;
		try {
			File f = new File(propsPathFileName);
			if (f.exists()) {
				isFileExists = true;
			}
		} catch (Exception e) {
			AgentLogger.testLogger.warn("{} Exception isCommonGUIDExists {}", loggerDispStr, e);
		}
		return isFileExists;
	}
 /**
     * store thresholds in guid props file
     * 
     * 
     * @param recentThresholdTable
     * @param jvmGUID
     *            : jvm instance name
     * @param componentType
     *            : BTM/Service bean component type
     */
    public void storeThreshToGuidProps(Hashtable recentThresholdTable, String componentType,
            String jvmGUID, String serviceComponentType) {
        // Thresholds are always read from and written to the BTM config directory.
        String btmConfigDirPath = BTMConstants.BTM_CONFIG_DIR_PATH;
        try {
            AgentLogger.testLogger.debug("{} jvmGUID :{} - {} & entity: {}, btmConfigDirPath : {}",
                    new Object[] { loggerDispStr, jvmGUID, serviceComponentType, componentType,
                            btmConfigDirPath });

            // componentType chooses the key prefix, bt for "BusinessTransTest" and kbt for
            // "KBusinessTransTest".
            Hashtable existingThresholdTable = readThresholdFromGuidProps(btmConfigDirPath,
                    jvmGUID, componentType);

            Hashtable updatedThresholdTable = APMUtils.getModifiedThresholdPatterns(
                    recentThresholdTable, existingThresholdTable, AgentLogger.testLogger);

            // When componentType is neither name, this map is empty and nothing is saved.
            HashMap updatedThresholdMap = prepareGuidPropsThresholds(updatedThresholdTable,
                    componentType);
            if (updatedThresholdMap != null && updatedThresholdMap.size() > 0) {
                // Saved as "threshold" mapping to a sorted map of the prefixed keys.
                TreeMap save = new TreeMap();
                TreeMap thresholdTreeMap = new TreeMap(updatedThresholdMap);
                save.put("threshold", thresholdTreeMap);
                AgentLogger.testLogger.debug(
                        "{} [{}] Threshold data : {}, recentThresholdTable :{}", new Object[] {
                                loggerDispStr, serviceComponentType, save, recentThresholdTable, });
                BTMConfigWriter.getInstance().saveProperty(save, jvmGUID, serviceComponentType,
                        btmConfigDirPath);
            } else {
                AgentLogger.testLogger.debug("{} [{}] No new threshold data available to store. ",
                        loggerDispStr, serviceComponentType);
            }
        } catch (Throwable e) {
            // Any Throwable, errors included, is logged as a warning and not rethrown.
            AgentLogger.testLogger.warn("{} [{}] exception : {}", new Object[] { loggerDispStr,
                    serviceComponentType, e });
        }
    }
    
    /**
	 * Read threshold data
	 */
	private Hashtable readThresholdFromGuidProps(String guidDirPath, String jvmGUID, String btmGUID) {
		// Stays empty when the file is missing, empty or unreadable, or btmGUID is neither name.
		Hashtable hashtable = new Hashtable();
		try {
			String guidPropsFile = guidDirPath + jvmGUID.replaceAll(":", "_") + ".props";
			if (isCommonGUIDExists (guidPropsFile)) {
				Properties guidProperties = new Properties();
				// try-with-resources closes the stream even when load throws.
				try (BufferedInputStream guidStream = new BufferedInputStream(new FileInputStream(guidPropsFile))) {
					guidProperties.load(guidStream);
				}
				if (guidProperties.size() > 0) {
					if(btmGUID.equalsIgnoreCase("BusinessTransTest")) {
						hashtable.putAll(spiltThresh(guidProperties , "threshold.conf.bt."));
					} else if(btmGUID.equalsIgnoreCase("KBusinessTransTest")) {
						hashtable.putAll(spiltThresh(guidProperties , "threshold.conf.kbt."));
					}
				}
			}
		} catch (Exception e) {
			AgentLogger.testLogger.warn("{} IOException : {}", loggerDispStr, e);
		}
		return hashtable;
	}
	
	/**
	 * Example: guidName "KBusinessTransTest", key "login", value "500" gives
	 * "threshold.conf.kbt.login"="500". Null or empty keys are skipped, and values are cast to
	 * String.
	 */
	protected HashMap prepareGuidPropsThresholds(Hashtable recentThresholdTable, String guidName) {
		HashMap btmThresholdTable = new HashMap();
		if (recentThresholdTable != null && recentThresholdTable.size() > 0) {
			// now prepare threshold
			Set btmNamesSet = recentThresholdTable.keySet();
			Iterator iterateKeys = btmNamesSet.iterator();
			while (iterateKeys.hasNext()) {
				String key = (String) iterateKeys.next();
				if (key != null && key.length() > 0) {
					String thresholdValueStr = (String)recentThresholdTable.get(key);
					if(guidName.equalsIgnoreCase("BusinessTransTest")) {
						btmThresholdTable.put("threshold.conf.bt." + key, thresholdValueStr);
					} else if(guidName.equalsIgnoreCase("KBusinessTransTest")) {
						btmThresholdTable.put("threshold.conf.kbt." + key, thresholdValueStr);
					}
					
				}
			}
		}
		return btmThresholdTable;
	}
    
	/**
	 * Reverse of prepareGuidPropsThresholds: keeps only keys starting with prefix and strips it,
	 * so "threshold.conf.bt.login" becomes "login".
	 */
	private Hashtable spiltThresh(Properties guidProperties,String prefix) {
		Iterator itr = guidProperties.keySet().iterator();
		Hashtable table = new Hashtable();
		while (itr.hasNext()) {
			String key = (String) itr.next();
			String value = (String)guidProperties.get(key);
			if(key.startsWith(prefix)) {
				String actualKey = key.replace(prefix,"");
				table.put(actualKey, value);
			}
		}
		return table;
	}
   
}
