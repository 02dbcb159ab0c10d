/*
 * Static and instance helpers for the agent's Java application discovery. On Windows, when
 * configured, one path finds left-over jcmd processes, fills in their full command lines from an
 * EgAppPid PID table and hands them to JcmdUtils, with killProcess available to end processes.
 * Another path turns a map of discovered processes into a JavaDiscoveryData keyed by port, stamped
 * with the shared static agentIpAddress, and saveToIni writes each component's entries to the Java
 * app discovery ini. getProcessBasedDiscoveryDetails reads and consumes entries from
 * eg_apm_app_discovery.ini, under sections named in eg_apm.ini, and turns them into BTM component
 * strings.
 */
package com.eg.apm;

import com.eg.EgAppPid;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.jtm.BTMConstants;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class EgDiscoveryUtils {

    private static final String loggerDispStr = "[EgDiscoveryUtils]";
    /**
     * Filled from APMUtils when the class loads; setAgentIpAddress can replace it later, and
     * constructDiscoveryDataObject stamps its current value into each DiscoveryComponent.
     */
    private static String agentIpAddress = APMUtils.getAgentIpAddress();

    /**
     * Delegates to the jcmd sweep, which is the only cleanup done here.
     */
    void terminateOrphanProcesses() {
        terminateOrphanJcmdProcesses();
    }

    /**
     * Runs only on Windows and only when the terminate-left-over-exec setting is on. Command lines
     * are filled in before the list is logged and passed to JcmdUtils, so both see full command
     * lines wherever the PID table has them. Any exception is logged as a warning and not
     * rethrown.
     */
    private void terminateOrphanJcmdProcesses() {
        try {
            if (APMUtils.isWindows() && ApmConfigManager.getInstance().IsTerminateLeftOverExecProcesses()) {
                APMDiscoveryLogger.discoveryLogger.trace("{} Trying to kill LEFT-OVER JCMD processes ", loggerDispStr);
                ArrayList jcmdProcesses = ProcessInfo.getCustomJavaProcessInfoObjects("jcmd");
                // A null or empty list means there is nothing to sweep, so the EgAppPid query is
                // skipped.
                if (jcmdProcesses != null && jcmdProcesses.size() > 0) {
                    // PID table for the local host, used to enrich the jcmd entries and then
                    // passed on to JcmdUtils with them.
                    Hashtable pidWithCmdLines = new EgAppPid().execute("localhost");
                    updateCommandLines(jcmdProcesses, pidWithCmdLines);

                    APMDiscoveryLogger.discoveryLogger.info("{} LEFT-OVER JCMD processes found : {} ", loggerDispStr, jcmdProcesses);
                    // The full PID table is logged only when big-object logging is enabled.
                    if (ApmConfigManager.getInstance().isLogBigSizeObjects()) {
                        APMDiscoveryLogger.discoveryLogger.info("{} terminateLeftOverJcmdProcesses() EgAppPid output : {} ", loggerDispStr, pidWithCmdLines);
                    }
                    // Hands this instance along with the enriched list and the PID table.
                    JcmdUtils.getInstance().processJcmdLeftOvers(jcmdProcesses, pidWithCmdLines, this);
                } else
                    APMDiscoveryLogger.discoveryLogger.trace("{} No LEFT-OVER JCMD processes found", loggerDispStr);
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} terminateLeftOverJcmdProcesses() Unable to verify jcmd left-over processes  ", loggerDispStr, e);
        }
    }

    /**
     * Replaces each jcmd entry's command with the matching command line from the table, looked up
     * by getPid(). A PID absent from the table, or mapped to an empty string, leaves that entry's
     * command unchanged. A failure on one entry, such as an element that is not a JavaProcess, is
     * logged and the loop moves on to the next.
     */
    private void updateCommandLines(ArrayList jcmdProcesses, Hashtable pidWithCmdLines) {
        if (jcmdProcesses != null && jcmdProcesses.size() > 0) {
            for (int i = 0; i < jcmdProcesses.size(); i++) {
                try {
                    JavaProcess javaProcess = (JavaProcess) jcmdProcesses.get(i);
                    String commandLine = (String) pidWithCmdLines.get(javaProcess.getPid());
                    if (commandLine != null && commandLine.length() > 0)
                        javaProcess.setCommand(commandLine);
                } catch (Exception e) {
                    APMDiscoveryLogger.discoveryLogger.warn("{} processJcmdLeftOvers() Unable to verify jcmd process ", loggerDispStr, e);
                }
            }
        }
    }

    /**
     * Logs the PID list at warn level and hands it to EgUtilities.killProcesses; failures are
     * logged, not thrown, so callers carry on.
     */
    public void killProcess(ArrayList processes, String logInfo) {
        try {
            APMDiscoveryLogger.discoveryLogger.warn("{} {} - Going to kill these PIDS {} ", loggerDispStr, logInfo, processes);
            EgUtilities.createInstance().killProcesses(processes);
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} kil() Unable to terminate processes ", loggerDispStr, e);
        }
    }

    /**
     * Null or empty input is ignored, and the current address is kept.
     */
    public static void setAgentIpAddress(String agentIpAddress) {
        if (agentIpAddress != null && agentIpAddress.length() > 0)
            EgDiscoveryUtils.agentIpAddress = agentIpAddress;
    }

    /**
     * Collects getProcessHandleDiscoveryIniEntries from each component and saves them to the Java
     * app discovery ini through APMDiscoveryHelper. Null data or an empty component map writes
     * nothing. If an exception stops collection part way, the entries gathered before it are still
     * saved.
     */
    public static void saveToIni(JavaDiscoveryData javaDiscoveryData) {
        ArrayList discoveredData = new ArrayList();
        try {
            if (javaDiscoveryData != null) {
                Set<String> keys = (Set<String>) (Set) javaDiscoveryData.getDiscoveryComponents().keySet();
                for (String key : keys) {
                    DiscoveryComponent discoveryComponent = javaDiscoveryData.getDiscoveryComponent(key);
                    discoveredData.add(discoveryComponent.getProcessHandleDiscoveryIniEntries());
                }
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while storing discovered details on to the file {}", loggerDispStr, e);
        }
        if (discoveredData.size() > 0) {
            APMDiscoveryLogger.discoveryLogger.info("{} Storing Java Process Based Discovered details on to the file - {} : {}", loggerDispStr, discoveredData, discoveredData);
            APMDiscoveryHelper.saveToIni(BTMConstants.JAVA_APP_DISCOVERY_INI, discoveredData, null);
        }
    }

    /**
     * Builds a JavaDiscoveryData with one DiscoveryComponent per fully discovered process, added
     * under its port. Processes not yet fully discovered are left out. While retries remain, a
     * message says what is missing; once the retry limit is reached, the process is logged as
     * discarded instead. An exception ends the loop, and whatever was added before it is returned.
     */
    public static JavaDiscoveryData constructDiscoveryDataObject(HashMap<String, Process> combinedListOfProcesses, boolean updatePid) {
        APMDiscoveryLogger.discoveryLogger.debug("{} Using agent IP address : {} and Preparing JavaDiscoveryData Object !!!", loggerDispStr, agentIpAddress);
        JavaDiscoveryData javaDiscoveryData = new JavaDiscoveryData(new HashMap<Integer, DiscoveryComponent>());
        try {
            if (combinedListOfProcesses != null && !combinedListOfProcesses.isEmpty()) {
                for (Map.Entry<String, Process> process : combinedListOfProcesses.entrySet()) {
                    JavaProcess javaProcess = (JavaProcess) process.getValue();
                    // Set only when a detail is still missing and the retry limit has been
                    // reached.
                    boolean isDiscardProcess = false;

                    if (javaProcess.isFullyDiscovered()) {
                        // The component carries the shared agent IP, the port, the server type,
                        // the PID and the process itself.
                        DiscoveryComponent discoveryComponent = new DiscoveryComponent(agentIpAddress, javaProcess.getPort(), javaProcess.getServerType(), javaProcess.getPid(), javaProcess);
                        javaDiscoveryData.add(javaProcess.getPort(), discoveryComponent);
                    } else {
                        // Checks run in order: a missing server type is reported before a missing
                        // port, and the last branch covers a finalized port with other details
                        // still missing.
                        if (!javaProcess.isServerTypeDiscovered()) {
                            if (!javaProcess.isMaxRetryAttemptReached())
                                APMDiscoveryLogger.discoveryLogger.warn("{} PID {}, Port : {} Unable to find server type. Give valid process pattern to auto manage.  Will do re-attempt & Suspending from discovery. {} ", loggerDispStr, javaProcess.getPid(), javaProcess.getPort(), javaProcess);
                            else
                                isDiscardProcess = true;
                        } else {
                            if (!javaProcess.isPortFinalized()) {
                                if (!javaProcess.isMaxRetryAttemptReached())
                                    APMDiscoveryLogger.discoveryLogger.warn("{} {} running with PID {}. Port not discovered yet, Hence, Will do re-attempt & Suspending from discovery. {} ", loggerDispStr, javaProcess.getServerType(), javaProcess.getPid(), javaProcess);
                                else
                                    isDiscardProcess = true;
                            } else {
                                if (!javaProcess.isMaxRetryAttemptReached())
                                    APMDiscoveryLogger.discoveryLogger.trace("{} Complete discovery details not found for auto manage, will do re-attempt. Suspending from discovery {} ", loggerDispStr, javaProcess);
                                else
                                    isDiscardProcess = true;
                            }
                        }
                        if (isDiscardProcess) {
                            APMDiscoveryLogger.discoveryLogger.warn("{} Discarding PID {} from discovery due to maximum re-attempt reached. {} ", loggerDispStr, javaProcess.getPid(), javaProcess);
                        }
                    }
                }
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while constructing DiscoveryData Object {}", loggerDispStr, e);
        }
        return javaDiscoveryData;
    }

    /**
     * Returns BTM component strings from process-based discovery when it is enabled. When it is
     * disabled, it returns null and tells ProcessBasedDiscoveryManager to clear its data, so
     * callers must handle a null result.
     */
    public static ArrayList getProcessBasedDiscoveryDetails(String computerName, ArrayList selectedServerTypeList) {
        ArrayList discoveryComponentList = null;
        APMDiscoveryLogger.discoveryLogger.debug("{} [Process Based Discovery] getProcessBasedDiscoveryDetails() - isEgProcessBasedDiscoveryEnabled : {}, hostName : {}, selectedServerTypeList : {} ",
                loggerDispStr, ApmConfigManager.getInstance().isEgProcessBasedDiscoveryEnabled(), computerName, selectedServerTypeList);
        if (ApmConfigManager.getInstance().isEgProcessBasedDiscoveryEnabled()) {
            discoveryComponentList = getProcessBasedBtmComponents(computerName, selectedServerTypeList);
        } else {
            ProcessBasedDiscoveryManager.getInstance().clearData(true);
        }
        return discoveryComponentList;
    }

    /**
     * Reads section names from each AVAILABLE_APM_DISCOVERY_SECTION value in eg_apm.ini, each
     * value a comma-separated list, and collects the lines under every named section of
     * eg_apm_app_discovery.ini. Each line whose key splits on ':' into at least three parts
     * becomes one component string, and that key is deleted from the ini, so an entry is returned
     * only once. The ini is saved and released in finally even after an exception, and components
     * built before it are still returned.
     */
    private static ArrayList getProcessBasedBtmComponents(String computerName, ArrayList selectedServerTypeList) {

        ArrayList discoveredBtmComponentList = new ArrayList();
        APMDiscoveryLogger.discoveryLogger.debug("{} [Process Based Discovery] getProcessBasedBtmComponents() - Reading eg_apm_app_discovery.ini for BTM Components", loggerDispStr);
        // Obtained through EgApmFilesSync and released in the finally block; the two calls must
        // stay paired.
        IniFile iniFile = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + "/agent/config/eg_apm_app_discovery.ini");
        IniFile apmFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_apm.ini");
        try {

            Vector processBasedDiscoverySections = apmFile.getAllValues("AVAILABLE_APM_DISCOVERY_SECTION");
            if (processBasedDiscoverySections != null && processBasedDiscoverySections.size() > 0) {
                // Keyed by trimmed section name, so a section listed more than once is read only
                // once.
                Hashtable processBasedDiscoverySectionCollection = new Hashtable();
                for (int i = 0; i < processBasedDiscoverySections.size(); i++) {
                    String discoverySections = (String) processBasedDiscoverySections.get(i);
                    if (discoverySections != null && discoverySections.length() > 0) {
                        String[] sections = discoverySections.split(",");
                        if (sections != null && sections.length > 0) {
                            for (int j = 0; j < sections.length; j++) {
                                String section = sections[j];
                                if (section != null && section.length() > 0) {
                                    String[] linesUnderSection = iniFile.getLinesUnderSubject(section.trim());
                                    if (linesUnderSection != null && linesUnderSection.length > 0) {
                                        processBasedDiscoverySectionCollection.put(section.trim(), linesUnderSection);
                                    }
                                }
                            }
                        }
                    }
                }
                if (processBasedDiscoverySectionCollection != null && processBasedDiscoverySectionCollection.size() > 0) {
                    Iterator sectionIterator = processBasedDiscoverySectionCollection.keySet().iterator();
                    while (sectionIterator.hasNext()) {
                        String section = (String) sectionIterator.next();
                        String[] lineIndexedUnderSection = (String[]) processBasedDiscoverySectionCollection.get(section.trim());
                        if (lineIndexedUnderSection != null && lineIndexedUnderSection.length > 0) {
                            for (int i = 0; i < lineIndexedUnderSection.length; i++) {
                                String lineContainsSectionDetail = (String) lineIndexedUnderSection[i];
                                // Lines without '=' are skipped and stay in the ini.
                                if (lineContainsSectionDetail.indexOf("=") >= 0) {
                                    String processData = lineContainsSectionDetail.substring(0, lineContainsSectionDetail.indexOf("="));
                                    // The key format is match:profiler:serverType. Tokens past the
                                    // third are ignored, and lines with fewer than three tokens
                                    // are neither returned nor deleted.
                                    StringTokenizer processToken = new StringTokenizer(processData, ":");
                                    String matchString = "";
                                    String profilerName = "";
                                    String processString = "";
                                    String aliasIdString = "";
                                    if (processToken.countTokens() >= 3) {
                                        matchString = processToken.nextToken();
                                        profilerName = processToken.nextToken();
                                        processString = processToken.nextToken();
                                        // If the host name contains the match string, the full
                                        // host name is used instead. Example: key abc:prof:AppSrv
                                        // on host abcserver01 gives
                                        // AppSrv:abcserver01:prof=AppSrv,abcserver01,abcserver01,prof,no.
                                        if (computerName.contains(matchString))
                                            matchString = computerName; // replace the partial string
                                        String discoveryComponent = processString + ":" + matchString + ":" + profilerName + "=" + processString + "," + matchString + "," + matchString + "," + profilerName + "," + "no";
                                        discoveredBtmComponentList.add(discoveryComponent);
                                        // The entry is deleted in both branches; this check only
                                        // decides whether a warning is logged for a server type
                                        // that is not in the selected list, or when no list is
                                        // given.
                                        if (selectedServerTypeList == null || !selectedServerTypeList.contains(processString)) {
                                            // server type not in the selection list, so the entry is removed from eg_apm_app_discovery.ini
                                            iniFile.deleteValue(section, processData);
                                            APMDiscoveryLogger.discoveryLogger.warn("{} [Process Based Discovery] getProcessBasedBtmComponents() - {} NOT AVAILABLE in the auto discovery wish list, So, deleting from eg_apm_app_discovery.ini - {} & {}.", loggerDispStr, processString, section, processData);
                                        } else {
                                            iniFile.deleteValue(section, processData);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception while reading process based discovery [BTM Components] {}", loggerDispStr, e);
        } finally {
            iniFile.saveFile();
            EgApmFilesSync.releaseInstance(iniFile);
        }
        APMDiscoveryLogger.discoveryLogger.info("{} [Process Based Discovery] getProcessBasedBtmComponents() - Discovered BTM components list : {} ", loggerDispStr, discoveredBtmComponentList);
        return discoveredBtmComponentList;
    }

    /**
     * Runs the command from APMUtils.getFullCmd for the given name and PID, using the configured
     * discovery timeout on Windows and the Linux executor elsewhere. The result is the output
     * list's toString, so lines come back bracketed and comma separated. Null or empty output, or
     * any exception, gives an empty string.
     */
    public static String getCommandLine(String pid, String name) {
        String commandToSearchPid = "";
        ArrayList portResult = null;
        try {
            // Construct the required command and execute according to the operating system
            commandToSearchPid = APMUtils.getFullCmd(name, pid);
            String result = null;
            if (APMUtils.isWindows()) {
                portResult = APMUtils.executeCmdForJavaVersion(commandToSearchPid, ApmConfigManager.getInstance().getAppDiscoveryExecTimeOut(), commandToSearchPid, true);
            } else
                portResult = APMUtils.executeCmdForJavaVersionLinux(commandToSearchPid, true);
            if (portResult != null && portResult.size() > 0) {
                result = portResult.toString();
            }
            if (result != null && result.length() > 0) {
                return result;
            }
        } catch (Exception e) {
            APMDiscoveryLogger.discoveryLogger.warn("{} Unable to get result for : {}", loggerDispStr, pid, e);
        }
        return "";
    }
}
