/*
 * Builds one .props file per component guid from the settings in eg_apmconfig.ini, expanding
 * template-style entries with the key and value lists from eg_apm.ini. btmConfigAgentWriter
 * creates the conf directories and hands the guid set to getEgApmConfigIni. That method maps each
 * guid to a node id and target directory through getNodeIdByGuid and getCommonGuidConfigDir. It
 * then collects subject-to-key maps with processApmConfigIni and writes them through saveProperty
 * and updateGuidProps. Keys ending in the _delete marker clear their base key instead of setting
 * it, and subjects enabled under DONOT_ADD_TO_GUID_PROPS go to eg_logback.properties instead.
 * Separately, a synchronized public saveProperty writes maps built by callers, and
 * clearThresholdData prunes threshold keys from large props files.
 */
package com.eg.apm;

import com.eg.AgentLogger;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Writes the per-component guid props files from "eg_apmconfig.ini", using the
 * templates defined in "eg_apm.ini".
 *
 */
public class BTMConfigWriter {

	private static final String loggerPrefix = " [BTMConfigWriter] - ";
	private static final String COMPONENT_GUIDNODE_ID = "COMPONENT_GUIDNODE_ID";

	/**
	 * The template file is parsed again on every getTemplate call and again by
	 * getDoNotAddToGuidPropsList, so edits to it are picked up on the next write without a
	 * restart.
	 */
	private static final String apmIniPath = EgInstallInfo.getInstallDir() + "/agent/config/eg_apm.ini";
	private static final String apmConfigFile = EgInstallInfo.getInstallDir() + "/agent/config/eg_apmconfig.ini";
	/**
	 * Source of the guid-to-node topology; getNodeIdByGuid reads its APM_GUID_MAPPING_WITH_NICK
	 * section.
	 */
	private static final String AGENT_APM_GUID_FILEPATH = EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_GUID_FILEPATH;
	private static final String DEFAULT = "Default";
	private static final String DELETE_TEXT = "_delete";
	/**
	 * The escaped constants are regular expressions for split and replaceAll. appendSeparator and
	 * delimiter are the same separators in literal form, used with indexOf and append, so "~|~" is
	 * matched by pipeEscape and "~%!~" by appendRecordDelimiter.
	 */
	private static final String pipePercentEscape = "%\\|%";
	private static final String pipeEscape = "~\\|~";
	private static final String NameEscape = "\\#NAME\\#";
	private static final String capEscape = "\\^";
	private static final String appendSeparator = "~%!~";
	private static final String appendRecordDelimiter = "~\\%\\!~";
	private static final String delimiter = "~|~";
	private static final String percentEscape = "~\\%~";
	/**
	 * Created lazily by getInstance; the public saveProperty synchronizes on this one object.
	 */
	private static BTMConfigWriter instance = null;
	APMFileOperations apmfileOperation=new APMFileOperations();
	// path to the eg_logback.properties file
	private static final String EG_LOGBACK_PROPS_FILEPATH = EgInstallInfo.getInstallDir() + File.separator + "lib"
			+ File.separator + "eg_logback.properties";
	
	// subject in eg_apm.ini listing the sections not written to the guid props
	private static final String DONOT_ADD_TO_GUID_PROPS = "DONOT_ADD_TO_GUID_PROPS";
	
	private static String loggerDispStr = "";

	/**
	 * Creates the conf directories if needed and writes the guid props files
	 * for the given component guids.
	 * 
	 * @param componentGuids
	 */
	public void btmConfigAgentWriter(TreeSet componentGuids) {
		// Directory creation has its own try, so a failure is logged and the props write below is
		// still attempted.
		try {
			JavaBTMLogger.btmLogger.trace("{} componentGuid {}",loggerPrefix, componentGuids);			
			apmfileOperation.createDirectory(BTMConstants.BTM_CONFIG_DIR_PATH);
			apmfileOperation.createDirectory(BTMConstants.NODEJS_CONFIG_DIR_PATH);
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} conf directory creation error {}",loggerPrefix,e);
		}

		try {
			/*
			 * Method to read eg_apmconfig.ini file
			 */
			getEgApmConfigIni(componentGuids);
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} btmConfigAgentWriter error {}",loggerPrefix,e);
		}
	}

	/**
	 * This method will get the value of based on the subject and name and it
	 * will read the value from "eg_apm.ini".
	 * 
	 * @param subject
	 * @param name
	 * @return
	 */
	private String getTemplateValues(String subject, String name) {
		// Templates have the form "values%|%keys"; this returns the part before the first "%|%",
		// or the whole template when it has no such separator, and null when the template is
		// missing.
		String values = null;
		try {
			String output = getTemplate(subject, name);
			if (output != null) {
				values = output.split(pipePercentEscape)[0];
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method getTemplateValues error {}",loggerPrefix,e);
		}
		return values;
	}

	/**
	 * This method will get the keys based on the subject and name and it will
	 * read the keys from "eg_apm.ini".
	 * 
	 * @param subject
	 * @param name
	 * @return
	 */
	private String[] getTemplateKeys(String subject, String name) {
		String Keys[] = null;
		try {
			String output = getTemplate(subject, name);
			if (output != null) {
				// Every "#NAME#" in the template is replaced by name before splitting. For
				// example, "a~|~b%|%#NAME#.k1~|~#NAME#.k2" with name "S" gives the keys ["S.k1",
				// "S.k2"]. A template without "%|%" throws at index 1, is logged, and null is
				// returned.
				String key = output.replaceAll(NameEscape, name).split(pipePercentEscape)[1];
				Keys = key.split(pipeEscape);
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method getTemplateKeys error {}",loggerPrefix,e);
		}
		return Keys;
	}

	/**
	 * A present but empty entry falls back to the subject's Default entry. A missing entry (null)
	 * is returned as null with no fallback.
	 */
	private String getTemplate(String subject, String name) {
		String output = null;
		try {
			IniFile iniFile1 = new IniFile(apmIniPath);
			output = iniFile1.getValue(subject, name);
			if (output != null && output.equals("")) {
				output = iniFile1.getValue(subject, DEFAULT);
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method getTemplate error {}",loggerPrefix,e);
		}
		return output;
	}

	/**
	 * Returns guid -> "[p0:p2:p3]" for mapping lines "p0^p1^p2^p3=guid". For example, "A^B^C^D=g1"
	 * gives g1 -> "[A:C:D]". Guids not in guidSet, and keys that do not split into exactly four
	 * parts, are left out.
	 */
	private HashMap getNodeIdByGuid(TreeSet guidSet) {
		HashMap topology = new HashMap();
		String subject = "APM_GUID_MAPPING_WITH_NICK";
		String line = null;
		String[] lines = null;
		int index;
		String keyId;
		String guid;
		try {
			IniFile iniFile = new IniFile(AGENT_APM_GUID_FILEPATH);
			lines = iniFile.getLinesUnderSubject(subject);
			if (lines != null && lines.length > 0) {
				int lineLength = lines.length;
				for (int counter = 0; counter < lineLength; counter++) {
					line = lines[counter];
					// The first "=" splits the line, so the guid part may itself contain "=".
					index = line.indexOf("=");
					if (index >= 0) {
						keyId = line.substring(0, index);
						guid = line.substring(index + 1);
						if (guidSet.contains(guid)) {
							if (keyId != null) {
								String[] values = keyId.split(capEscape);
								if (values.length == 4) {
									StringBuffer sb = new StringBuffer();
									sb.append("[");
									sb.append(values[0]);
									sb.append(":");
									sb.append(values[2]);
									sb.append(":");
									sb.append(values[3]);
									sb.append("]");
									// A later line for the same guid overwrites an earlier one.
									topology.put(guid, sb.toString());
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} Exception Occured Getting data from:",loggerPrefix,e);
		}
		return topology;
	}

	/**
	 * Read all details about each subject defined in the "eg_apmconfig.ini"
	 * file.
	 */
	private void getEgApmConfigIni(TreeSet componentGuids) {
		IniFile iniFile = null;
		TreeMap guidProps = null;
		TreeMap subjectProps = null;
		String[] lines = null;
		try {
			iniFile = new IniFile(apmConfigFile);
			String guid = null;
			// Topology and exclusion list are built once per run and shared by every guid in the
			// loop.
			HashMap nodeIdByGuid = getNodeIdByGuid(componentGuids);
			String guidConfigDir = null;
			String[] subjects = null;
			ArrayList doNotAddToGuidPropsList=getDoNotAddToGuidPropsList();
			subjects = iniFile != null ? iniFile.getSubjects() : subjects;
			guidConfigDir = null;	
			String guidNodeId=null;
			// For each guid, guidProps maps subject -> (key -> value), rebuilt from scratch. Every
			// subject of eg_apmconfig.ini is scanned for lines keyed by this guid.
			for (Iterator iterator = componentGuids.iterator(); iterator.hasNext();) {

				guid = (String) iterator.next();
				/*
				 * Resolve the props directory and the node id of this guid
				 * from the topology.
				 */
				String[] files =getCommonGuidConfigDir(nodeIdByGuid, guid);
				// Both entries are null when the guid has no topology entry. saveProperty then
				// writes nothing, because guidConfigDir is null.
				guidConfigDir = files[0];
				guidNodeId=files[1];
				guidProps = new TreeMap();
				for (String subject : subjects) {
					lines = iniFile.getLinesUnderSubject(subject);
					subjectProps = new TreeMap();
					processApmConfigIni(lines, guid, subjectProps, guidConfigDir, subject);
					// Subjects with no entries for this guid are left out, so a guid with none
					// makes saveProperty return without touching any file.
					if (subjectProps.size() > 0) {
						guidProps.put(subject, subjectProps);
					}
				}
				saveProperty(guidProps, guid, nodeIdByGuid, guidConfigDir, guidNodeId,doNotAddToGuidPropsList);
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} Unable to get getEgApmConfigIni details for {}",loggerPrefix, e);
		}
	}

	/**
	 * Read key-value of each subject defined in the "eg_apmconfig.ini" file.
	 * 
	 * @param lines
	 * @param guid
	 */
	private void processApmConfigIni(String[] lines, String guid, TreeMap props, String guidConfigDir, String subject) {
		// Lines count only when the trimmed text before the first "=" equals the guid. The value
		// uses either the append form with "~%!~" records or the template form
		// "templateSubject~%~v1~|~v2".
		int index = 0;
		String line = null;
		String keys[] = null;
		String values[] = null;
		int linesLength = 0;
		String templateValues = null;
		String templateKeys[] = null;
		String keySuffix = "";
		try {
			if (lines != null && lines.length > 0) {
				linesLength = lines.length;
				for (int counter = 0; counter < linesLength; counter++) {
					line = lines[counter];
					// Cheap substring prefilter; the exact key comparison follows at 256, and
					// index > 0 rejects lines with an empty key.
					if (line.indexOf(guid) > -1) {
						index = line.indexOf("=");
						keySuffix = "";
						if (index > 0 && line.substring(0, index).trim().equals(guid)) {
							// Append form: record 0 (before the first "~%!~") is skipped and each
							// later record is "key~|~value". For example,
							// "x~%!~ABC1~|~v1~%!~ABC2~|~v2" under subject S gives S.ABC1=v1 and
							// S.ABC2=v2, idsKey "ABC_", and the IDS key "S.ABC_IDS" with value
							// "ABC1~|~ABC2".
							if (line.indexOf(appendSeparator) != -1) {
								String seperator = "";
								StringBuffer sbKey = null;
								String indKey = "";
								String indValue = "";
								keys = line.substring(index + 1).split(appendRecordDelimiter);
								StringBuffer guidIDS = new StringBuffer();
								String idsKey = "";
								for (int i = 1; i < keys.length; i++) {
									indKey = keys[i];
									if (i == 1) {
										// idsKey comes only from the first record's key. Its first
										// three characters get an underscore appended unless they
										// already end in one.
										idsKey = keys[1].substring(0, 3);
										if (!idsKey.endsWith("_")) {
											idsKey = idsKey + "_";
										}
									}
									// The +3 skips the three-character "~|~". The value is
									// everything after the first delimiter, so it may itself
									// contain more delimiters.
									indValue = indKey.substring(indKey.indexOf(delimiter) + 3, indKey.length());
									indKey = indKey.substring(0, indKey.indexOf(delimiter));

									sbKey = new StringBuffer();
									// keySuffix was reset to empty at 255, so append-form keys
									// never carry the _delete marker here.
									sbKey.append(subject).append(".").append(indKey).append(keySuffix);
									props.put(sbKey.toString(), indValue);

									/*
									 * This IDS code is to track the keys which
									 * have appended key and values
									 */
									if (guidIDS.length() > 0) {
										// The separator becomes non-empty only after the first id,
										// so the joined list has no leading delimiter.
										seperator = delimiter;
									}
									guidIDS.append(seperator).append(indKey);

								}
								StringBuffer sbKey1 = new StringBuffer();
								sbKey1.append(subject).append(".").append(idsKey).append("IDS");
								// The id list already saved in this guid's props file is merged
								// with the new ids, so ids written in earlier runs are kept.
								String ids = getGuidPropsValue(guid, guidConfigDir, sbKey1.toString());
								if (ids == null || ids.equalsIgnoreCase("")) {
									ids = guidIDS.toString();
								} else {
									// The new ids are appended only when their joined string is
									// not already a substring; duplicates that still slip in are
									// removed by getIDSUnique.
									if (ids.indexOf(guidIDS.toString()) == -1) {
										StringBuffer sbIds = new StringBuffer();
										sbIds.append(ids).append(delimiter).append(guidIDS.toString());
										ids = sbIds.toString();
									}
								}
								ids = getIDSUnique(ids);
								// An empty list after removals becomes the key "...IDS_delete"
								// with the value "_delete". The non-empty value gets past the
								// empty-value check in updateGuidProps, which then clears the IDS
								// key.
								if (ids.length() == 0) {
									sbKey1.append(DELETE_TEXT);
									StringBuffer sbValue = new StringBuffer();
									sbValue.append(ids).append(DELETE_TEXT);
									props.put(sbKey1.toString(), sbValue.toString());
								} else {
									props.put(sbKey1.toString(), ids);
								}
							} else {
								// Template form: values[0] names the subject in eg_apm.ini, and
								// this config subject is the template entry name. When the given
								// values equal the template's value part (case-insensitively),
								// every key gets the _delete suffix, so settings matching the
								// template are cleared from the file instead of stored.
								values = line.substring(index + 1).split(percentEscape);
								templateValues = getTemplateValues(values[0], subject);

								templateKeys = getTemplateKeys(values[0], subject);
								keySuffix = templateValues.equalsIgnoreCase(values[1]) ? DELETE_TEXT : "";
								values = values[1].split(pipeEscape);

								// Keys and values are paired by position. Fewer values than keys,
								// or a missing template, throws inside this try, is logged, and
								// stops the remaining lines of this subject.
								for (int counter1 = 0; counter1 < templateKeys.length; counter1++) {
									StringBuffer sbKey = new StringBuffer();
									sbKey.append(templateKeys[counter1]).append(keySuffix);
									props.put(sbKey.toString(), values[counter1]);
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method processApmConfigIni error {}",loggerPrefix,e);
		}
	}

	/**
	 * This method will be called to write the component Guid properties and
	 * retrieve the nodeId from the topology.
	 * 
	 * @param guidProps
	 * @param guid
	 * @param nodeIdByGuid
	 * @param guidConfigDir
	 */
	private void saveProperty(TreeMap guidProps, String guid, HashMap nodeIdByGuid, String guidConfigDir,String nodeId,ArrayList doNotAddToGuidPropsList) {
		String path = "";
		PropertiesConfiguration prop = null;
		PropertiesConfiguration propLogBack = null;
		// Nothing to write, so no file is created, loaded or deleted.
		if (guidProps == null || guidProps.isEmpty()) {
			return;
		}
		try {
			if (guidConfigDir != null) {
				StringBuffer pathStr = new StringBuffer();
				// Colons in the guid become underscores in the file name; for example, guid "a:b"
				// becomes <dir>a_b.props.
				pathStr.append(guidConfigDir).append(guid.replaceAll(":", "_")).append(".props");
				path = pathStr.toString();
				createFileIfNotExist(path);
				// The file is created first so this load succeeds. It loads the existing contents,
				// so keys not in guidProps keep their saved values.
				prop = new PropertiesConfiguration(path);
				/*
				 * Adding component guid in the property file
				 */
				prop.setProperty("COMPONENT_GUID", guid);
				/*
				 * Adding NODEID in the property file
				 */
				prop.setProperty("NODE_ID", nodeId);

				// Create a PropertiesConfiguration object for
				// eg_logback.properties file
				propLogBack = new PropertiesConfiguration(EG_LOGBACK_PROPS_FILEPATH);
				
				String subject = "";
				for (Iterator itr1 = guidProps.keySet().iterator(); itr1.hasNext();) {
					subject = (String) itr1.next();
				
					// Subjects listed in eg_apm.ini's excluded sections go to the logback file,
					// with each key's last dotted segment removed.
					if (doNotAddToGuidPropsList.indexOf(subject)!=-1) {
						updateGuidProps(guidProps, subject, guid, propLogBack, guidConfigDir,false);
						continue;
					}
					updateGuidProps(guidProps, subject, guid, prop, guidConfigDir,true);
				}
				
				// Save the eg_guidProps file
				prop.save();
				// Save the eg_logBack.properties file
				propLogBack.save();
		
				// Only COMPONENT_GUID and NODE_ID concatenate to exactly "COMPONENT_GUIDNODE_ID",
				// so a file left with just those two keys, and no settings, is deleted.
				String keysData=getAllPropsKeys(path);
				if(keysData.equalsIgnoreCase(COMPONENT_GUIDNODE_ID)){
					apmfileOperation.deleteFile(path);
				}
				
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} Exception while write the property {} due to {}", loggerPrefix, path, e);
		}
	}	
	
	
	/*
	 * Creates the conf directories and the guid props file if they do not exist.
	 * 
	 */
	public void guidPropsPreFlightCheckOperations(String guidPropsPath){
		// Step-1 : create the conf directory if not exist to write the guids
		// props
		apmfileOperation.createDirectory(BTMConstants.BTM_CONFIG_DIR_PATH);
		apmfileOperation.createDirectory(BTMConstants.NODEJS_CONFIG_DIR_PATH);
		// Creating an empty file if not exist
		createFileIfNotExist(guidPropsPath);
	}

	/**
	 * This method will be called to write the component Guid properties with
	 * the given nodeId.
	 * 
	 * @param guidProps
	 * @param guid
	 * @param nodeId
	 * @param guidConfigDir
	 */
	public void saveProperty(TreeMap guidProps, String guid, String nodeId, String guidConfigDir) {
		// Public entry for callers that build the subject map themselves. Unlike the private
		// overload, it has no logback routing, no deletion of near-empty files and no
		// APMConfigUtils callback.
		String path = "";
		PropertiesConfiguration prop = null;
		if (guidProps == null || guidProps.isEmpty()) {
			return;
		}
		try {
			// Both the directory and the guid are needed to form the path.
			if (guidConfigDir != null && guid != null) {
				StringBuffer pathStr = new StringBuffer();
				pathStr.append(guidConfigDir).append(guid.replaceAll(":", "_")).append(".props");
				path = pathStr.toString();
				guidPropsPreFlightCheckOperations(path);
				// lock on this writer
				synchronized (this) {	
					prop = new PropertiesConfiguration(path);
					/* Adding component guid in the property file */
					prop.setProperty("COMPONENT_GUID", guid);
					/* Adding NODEID in the property file */
					prop.setProperty("NODE_ID", nodeId);
					/* Update properties */
					
					String subject = "";
					for (Iterator itr1 = guidProps.keySet().iterator(); itr1.hasNext();) {
						subject = (String) itr1.next();						
						// The five-argument updateGuidProps only sets keys or clears _delete keys.
						updateGuidProps(guidProps, subject, guid, prop, guidConfigDir);

					}
					
					/* Save the file */
					prop.save();
					AgentLogger.testLogger.debug("{} Common props file write done  : {}",loggerDispStr, path);
				}				
			}
		} catch (Exception e) {
			AgentLogger.testLogger.warn("{} Exception while write the property {} due to {}",loggerDispStr, path, e);
		}
	}
	
	/**
	 * This method resolves the guid conf directory and the nodeId of the guid
	 * from the topology.
	 * 
	 * @param nodeIdByGuid
	 * @param guid
	 * @return
	 */
	private String[] getCommonGuidConfigDir(HashMap nodeIdByGuid, String guid) {
		// The value has the form "[node:rest]", for example "[NodeJS:X:Y]". The node part, after
		// "[" and trimming, selects the NodeJS directory when it equals NodeJS case-insensitively,
		// and the node id becomes "[X:Y]". Other nodes use the BTM directory. With no colon, the
		// node id stays null.
		String retStr = null;
		String value = null;
		int indIndex = 0;
		String nodeName = null;
		String[] files = new String[2];
		try {
			// Retrieve the value based on the GUID.
			value = (String) nodeIdByGuid.get(guid);
			if (value == null || value.length() == 0) {
				return files;
			}
			files[0] = BTMConstants.BTM_CONFIG_DIR_PATH;
			indIndex = value.indexOf(":");
			if (indIndex > 0) {
				nodeName = value.substring(0, indIndex);
				if (nodeName.startsWith("[") && nodeName.substring(1).trim().equalsIgnoreCase("NodeJS")) {
					files[0] = BTMConstants.NODEJS_CONFIG_DIR_PATH;
				}
				files[1] = "[" + value.substring(indIndex + 1);
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} Exception while retriving the common guid conf dir {} due to {}",loggerPrefix, guid, e);
		}
		return files;
	}
	
	/**
	 * True when the file already exists or createNewFile returned without throwing. A missing
	 * parent directory throws, is logged, and gives false. Callers ignore the result.
	 */
	private boolean createFileIfNotExist(String file) {
		File nfile;
		boolean isSuccess = false;
		try {
			nfile = new File(file);
			if (!nfile.exists()) {
				nfile.createNewFile();
				isSuccess = true;
			} else {
				isSuccess = true;
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method createFileIfNotExist error {}", loggerPrefix, e);
		}
		return isSuccess;
	}

	/**
	 * This method will be used to update the guid properties.
	 * 
	 * @param guidProps
	 * @param subject
	 * @param guid
	 * @param prop
	 * @param nodeId
	 */
	private void updateGuidProps(TreeMap guidProps, String subject, String guid, PropertiesConfiguration prop, String nodeId,boolean isEgapmConfig) {
		// The caller passes the config directory as nodeId, and it is handed on unchanged to
		// APMConfigUtils. The _delete marker is found at its first occurrence; for example,
		// "S.k_delete" clears "S.k".
		TreeMap tmpProps = null;
		String key;
		String value;
		String keyTmp = "";
		try {
			tmpProps = (TreeMap) guidProps.get(subject);
			if (tmpProps != null && tmpProps.size() > 0) {
				for (Iterator itr = tmpProps.keySet().iterator(); itr.hasNext();) {
					key = (String) itr.next();
					value = (String) tmpProps.get(key);
					// Entries with an empty key or value are ignored rather than written as blank
					// properties.
					if (key == null || key.length() == 0 || value == null || value.length() == 0) {
						continue;
					}
					if (isEgapmConfig) {
						if (key.indexOf(DELETE_TEXT) != -1) {
							keyTmp = key.substring(0, key.indexOf(DELETE_TEXT));
							prop.clearProperty(keyTmp);
							keyTmp = "";
						} else {
							prop.setProperty(key, value);
						}	
						continue;
					}
					
					// Logback branch: "a.b.c" is written as "a.b". Keys with _delete are not
					// treated specially here.
					keyTmp = key.substring(0, key.lastIndexOf("."));		
					prop.setProperty(keyTmp, value);
				}
				// Runs once per subject, and only when that subject had entries, after they are
				// applied to prop. It runs before the caller saves.
				APMConfigUtils.getInstance().processApmConfigIni(guid, false, subject, nodeId, "agent");
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method defineSubjectByElements error {}", loggerPrefix, e);
		}
	}
	
	/**
	 * This method will be used to update the guid properties.
	 * 
	 * @param guidProps
	 * @param subject
	 * @param guid
	 * @param prop
	 * @param nodeId
	 */
	private void updateGuidProps(TreeMap guidProps, String subject, String guid, PropertiesConfiguration prop, String nodeId) {
		// Same set-or-clear rule as the six-argument version, used only by the public
		// saveProperty; failures go to testLogger.
		TreeMap tmpProps = null;
		String key;
		String value;
		String keyTmp = "";
		try {
			tmpProps = (TreeMap) guidProps.get(subject);
			if (tmpProps != null && tmpProps.size() > 0) {
				for (Iterator itr = tmpProps.keySet().iterator(); itr.hasNext();) {
					key = (String) itr.next();
					value = (String) tmpProps.get(key);
					if (key == null || key.length() == 0 || value == null || value.length() == 0) {
						continue;
					}
					if (key.indexOf(DELETE_TEXT) != -1) {
						keyTmp = key.substring(0, key.indexOf(DELETE_TEXT));
						prop.clearProperty(keyTmp);
						keyTmp = "";
					} else {
						prop.setProperty(key, value);
					}
				}
			}
		} catch (Exception e) {
			AgentLogger.testLogger.warn("{} Exception {}",loggerDispStr, e);
		}
	}
	
	/**
	 * This method returns all keys of the guid properties file concatenated.
	 * 
	 * @param path
	 */
	private String getAllPropsKeys(String path){
		// The keys are joined with no separator, in the order PropertiesConfiguration returns
		// them. A read failure yields the keys gathered so far, or an empty string.
		String key = "";
		PropertiesConfiguration prop = null;
		StringBuffer allKeys=new StringBuffer();
		try {
			prop = new PropertiesConfiguration(path);
			Iterator keyItr = prop.getKeys();
			while (keyItr.hasNext()) {
				key = (String) keyItr.next();
				allKeys.append(key);
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} Exception while read the property due to {}", loggerPrefix, e);
		}
		return allKeys.toString();
	}

	private String getGuidPropsValue(String guid, String nodeId, String key) {
		String path = "";
		String returnValue = "";
		PropertiesConfiguration prop = null;
		try {
			StringBuffer pathStr = new StringBuffer();
			pathStr.append(nodeId).append(guid.replaceAll(":", "_")).append(".props");
			path = pathStr.toString();
			prop = new PropertiesConfiguration(path);
			returnValue = prop.getString(key);
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} Exception while read the property due to {}", loggerPrefix, e);
		}
		return returnValue;
	}

	/**
	 * This will return distinct string values.
	 * 
	 * @param values
	 * @return
	 */
	private String getIDSUnique(String values) {
		// Entries carrying "_delete" mark their base id for removal. The TreeSet sorts and
		// deduplicates the rest. For example, "B~|~A~|~C~|~A_delete~|~B" gives list [A] and set
		// {A, A_delete, B, C}, so the output is "B~|~C".
		String keys = null;
		StringBuffer output = new StringBuffer();
		try {
			ArrayList list = new ArrayList();
			String[] elements = values.split(pipeEscape);
			TreeSet tSet = new TreeSet();
			for (int counter = 0; counter < elements.length; counter++) {
				if (elements[counter].indexOf(DELETE_TEXT) != -1) {
					list.add(elements[counter].substring(0, elements[counter].indexOf(DELETE_TEXT)));
				}
				tSet.add(elements[counter]);
			}
			for (Iterator itr = tSet.iterator(); itr.hasNext();) {
				keys = (String) itr.next();
				if (keys.indexOf(DELETE_TEXT) == -1 && !list.contains(keys)) {
					if (output.length() > 0) {
						output.append(delimiter);
					}
					output.append(keys);
				}
			}
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method getIDSUnique error {}", loggerPrefix, e);
		}
		return output.toString();
	}

	/**
	 * Returns the singleton instance.
	 * 
	 * @return
	 */
	public static BTMConfigWriter getInstance() {
		// The check is repeated under the class lock, so two first callers cannot both create an
		// instance.
		if (instance == null) {
			synchronized (BTMConfigWriter.class) {
				if (instance == null) {
					instance = new BTMConfigWriter();
				}
			}
		}
		return instance;
	}
	
	/**
	 * This method returns the variables of every section enabled under the
	 * DONOT_ADD_TO_GUID_PROPS subject of eg_apm.ini.
	 * 
	 * @param
	 */
	private ArrayList getDoNotAddToGuidPropsList(){
		// Each line "section=true" (case-insensitive) under DONOT_ADD_TO_GUID_PROPS enables that
		// section. The variable names of every enabled section are collected and compared with
		// eg_apmconfig.ini subject names in saveProperty. Lines with other values, or without "=",
		// are ignored.
		IniFile iniFile1 = null;
		ArrayList value = new ArrayList();
		try {
			
	        iniFile1 = new IniFile(apmIniPath);
	       	        
	        String[] lines=iniFile1.getLinesUnderSubject(DONOT_ADD_TO_GUID_PROPS);
	        
	        if (lines!=null && lines.length>0) {
	        	
	        	ArrayList list=new ArrayList();
	        	
	        	int linesLength = lines.length;
	        	
	        	for (int i=0; i<linesLength; i++) {
	        		
	        		String line=lines[i];
	        		
	        		int index= line.indexOf("=");
	        		
	        		if (index!=-1) {
	        			
	        			String key= line.substring(0,index);
	        			String keyValue= line.substring(index+1).toLowerCase();
	        			
	        			if (keyValue.equalsIgnoreCase("true")) {
	        				list.add(key);
	        			}
	        		
	        		}
	        	
	        	}
	        	
	        	int listSize=list.size();
	        	
	        	for (int j=0;j<listSize;j++) {
	        		
	        		String listKey= list.get(j).toString();
	        		String[] subjects=iniFile1.getVariables(listKey);
	        		value.addAll(Arrays.asList(subjects));
	        	}
	        	
	        }
	        
		} catch (Exception e) {
			JavaBTMLogger.btmLogger.error("{} method getDoNotAddToGuidPropsList error {}",loggerPrefix, e);
		}

		return value;
	}
	
	
	/**
	 * This method clears the threshold data from the common guid properties
	 * file once it holds 1000 or more properties.
	 * @param idString
	 * @param nodeId
	 * @param componentGuid
	 * @param instanceIndex
	 */
	public void clearThresholdData(String idString, String nodeId, String componentGuid, String instanceIndex) {
		// The bt prefix is the default; only an idString of KBusinessTransTest switches it to the
		// kbt prefix.
		String prefix = "threshold.conf.bt.";
		String logString = idString+"_"+instanceIndex;
		
		AgentLogger.testLogger.debug("{} Initiating old threshold deletion",logString);
		
		String path = "";
        Set<Object> keySet;
		try {
			StringBuffer pathStr = new StringBuffer();
			pathStr.append(nodeId).append(componentGuid.replaceAll(":", "_")).append(".props");
			path = pathStr.toString();
			
			// Returns before any read when APMConfigUtils reports no common guid props file at
			// this path.
			if(!APMConfigUtils.getInstance().isCommonGUIDExists(path)) {
    			return;
    		}
			
			if(idString.equalsIgnoreCase("BusinessTransTest")) {
				prefix = "threshold.conf.bt.";
			} else if(idString.equalsIgnoreCase("KBusinessTransTest")) {
				prefix = "threshold.conf.kbt.";
			}
			
			Properties props = new Properties();
			// Read with java.util.Properties, not PropertiesConfiguration. The store at 790
			// rewrites the whole file in Properties format, so the original key order and comments
			// are not kept.
			try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
				props.load(in);
			}
			
			AgentLogger.testLogger.debug("{} Modifying the following parameters from file {}, prefix :{} ",logString,path,prefix);
			AgentLogger.testLogger.debug("{} current data of common guid props file,  size : {}, data : {}",logString,props.size(),props.toString());
			
			// Files with fewer than 1000 entries are left untouched. Only at 1000 or more are
			// threshold keys with the prefix removed.
			if(props.size()<1000) {
				AgentLogger.testLogger.info("{} Total size of common GUID props file property size is less than 1000, Hence, Skipping the threshold data deletion.",logString);
			    return;
			}
			
			// Keys are taken from a Hashtable copy, so removing entries from props inside the loop
			// does not alter the set being iterated.
			keySet = new Hashtable<Object, Object>(props).keySet();
			for(Object key : keySet) {
				if(((String) key).startsWith(prefix)) {
					props.remove(key);
				}
			}
			
			try (FileOutputStream out = new FileOutputStream(path)) {
				props.store(out, "");
			}
			
			AgentLogger.testLogger.info("{} After threshold data deletion, common guid props file, current size : {}, current data : {}",logString,props.size(),props.toString());
		} catch (FileNotFoundException e) {
			AgentLogger.testLogger.debug("{} Common Guid file not found {} : {}", logString, path, e.getMessage());
		} catch (IOException e) {
			AgentLogger.testLogger.warn("{} IOException while trying to modify from {} : {}", logString, path, e);
		} catch (Throwable e) {
			AgentLogger.testLogger.warn("{} Exception while trying to read from {} : {}", logString, path, e);
		}
	}
}
