/*
 * Probes a Linux host for a container runtime, ties processes to their containers, and assembles
 * the naming metadata attached to each container. The three runtime checks (CRI-O or containerd,
 * Docker, Podman) look for socket or binary files and run shell commands through
 * APMUtils.executeCmd, retrying a command with sudo when its output comes back empty. Each check
 * scans the output for marker words and logs a debugLog map of every command it ran with its
 * output. Process lookups read /proc/<pid>/cgroup for a 64-hex container id and resolve
 * /proc/<pid>/root. Metadata maps are filled from an app:tier mapping, container env lists, the
 * agent's own environment and Kubernetes pod specs; the pod specs are cached per container in
 * ContainerDataRepo, and ini files under the install directory are read or written.
 */
package com.eg.apm;

import com.eg.AgentLogger;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, and logDispStr, its one non-constant field, is not reassigned in this
 * class.
 */
public final class ContainerUtils
{       
    /**
     * Prefix for the APMDiscoveryLogger messages of the runtime probes, the payload builder and
     * the ini mapping reader.
     */
    private static final String loggerDispStr = "[ContainerUtils]";
    
    /**
     * PROC and CGROUP are joined around a pid to form /proc/<pid>/cgroup, and PROC also prefixes
     * the <pid>/root link.
     */
    private static final String PROC = "/proc/"; 
    private static final String CGROUP = "/cgroup";
    /**
     * Captures exactly 64 consecutive lowercase hex characters as group 1, so uppercase hex and
     * shorter ids do not match. It is used with find(), so the id may sit anywhere in the searched
     * text.
     */
    private static final String containerIdPattern = "([a-f0-9]{64})"; 
    
    /**
     * Prefix for the log lines of the env, nickname and Kubernetes spec helpers.
     */
    private static String logDispStr = "";

    /**
     * Builds the path by plain concatenation, e.g. pid "42" gives "/proc/42/cgroup"; the pid is
     * not checked, so callers must pass a bare number string.
     */
    private static String getHostProcCgroupFilePath(String pid)
    {
        return PROC + pid + CGROUP;
    }

    /**
     * Returns true only when the path exists and the JVM may read it. A SecurityException or any
     * other failure from File is logged and reported as false, so callers treat it like a missing
     * file.
     */
    private static boolean canRead(String file)
    {
        try
        {
            File f = new File(file);
            
            if (f.exists() && f.canRead())
                return true;
        }
        catch (Exception e)
        {
        	APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred ", loggerDispStr, e);            
        }
        
        return false;
    }

    /**
     * Retrieves Docker container id for the given PID
     * 
     * @param pid
     * @return containerid of Docker container
     */
    static String getDockerContainerId(String pid)
    {   
        // Reads the process's cgroup file line by line and returns the first 64-hex id it finds.
        // Null comes back when the file is missing or unreadable, when no line matches, or when
        // reading fails. The reader is closed in finally, which also covers the early return from
        // inside the loop.
        String filePath = getHostProcCgroupFilePath(pid);        
        if(canRead(filePath))
        {
            PatternMatcher patternMatcher = new PatternMatcher();
            Pattern compiledPattern = patternMatcher.getCompiledPatteren(containerIdPattern);

            String containerId;
            Matcher matcher;

            BufferedReader cgroupReader = null;
            String line;

            try
            {            
                cgroupReader = new BufferedReader(new FileReader(filePath));
                
                while((line = cgroupReader.readLine()) != null)
                {
                    // Only the text from the last "/" onward is searched, so the id must be in the
                    // final path segment. For example, "0::/kubepods/pod1/<64 hex>" matches, but
                    // an id that appears earlier in the path is ignored.
                    matcher = compiledPattern.matcher(line.substring(line.lastIndexOf("/")));
                    if (matcher.find())
                    {
                        containerId = matcher.group(1);
                        return containerId;
                    }
                }
            }
            catch(Exception e)
            {
            	// Read errors are logged with their message only and end the scan with a null
            	// result.
            	APMDiscoveryLogger.discoveryLogger.warn("{} Unable to read : {}, {}", loggerDispStr, filePath, e.getMessage());                
            }
            finally
            {
                try
                {
                    if(cgroupReader != null)
                        cgroupReader.close();
                }
                catch(Exception e)
                {
                    //Ignoring error while closing the reader
                }
            }
        }
        else
        {
            APMDiscoveryLogger.discoveryLogger.trace("{} No read permission for - {} ", loggerDispStr,filePath);                
        }

        return null;
    }
    
    /**
     * Retrieves docker specific filesystem location to access the entire file system of
     * the specified process id environment
     * 
     * @param pid
     * @return filesystem root path
     */
    static String getDockerFileSystemPath(String pid)
    {
        // The result is "/proc/<pid>/root" unless that entry is a symbolic link whose target has
        // at least one name element; in that case "/.." segments are appended as described below.
        String path = pid + "/root";
        Path linkPath = Paths.get(PROC + path);

        if (Files.isSymbolicLink(linkPath))
        {
            try
            {
                Path actualRoot = Files.readSymbolicLink(linkPath);
                int levels = actualRoot.getNameCount();

                // A target of "/" has zero name elements, so it falls to the else branch and keeps
                // the plain /proc/<pid>/root path.
                if (levels > 0)
                {
                    // Appends one "/.." per name in the link target so the path climbs
                    // back above it. Example: a target of "/a/b" has 2 names, so pid 42 yields
                    // "/proc/42/root/../..".
                    StringBuilder rootPath = new StringBuilder(PROC + path);
                    for (int i = 0; i < levels; i++)
                        rootPath.append("/..");

                    path = rootPath.toString();
                }
                else
                    path = linkPath.toString();
            }
            catch (IOException e)
            {
                // On a read failure, or when root isn't a symbolic link, the full
                // "/proc/<pid>/root" path is returned.
                path = linkPath.toString();
            }
        }
        else
            path = linkPath.toString();

        return path;
    }

    /**
     * Decides whether the host runs CRI-O or containerd, and returns false at once on non-Linux
     * hosts. Otherwise it needs crictl on the PATH, lists images with it (then again via sudo),
     * falls back to ps listings of processes that mention either socket, and returns true on the
     * first output line that contains "image" in any case or either socket name. Exceptions are
     * logged and give false.
     */
    public static boolean isCrioDaemonRunning()
    {
        // Collects each command with its output plus the decision flags, and is logged together
        // with the result so the decision can be traced afterward.
        HashMap debugLog = new HashMap<>();

        boolean isCRIO = false;
        boolean sockExist = false;

        try
        {
            ArrayList cmdOutputLines = null;
            String cmd = "";
            String logDispStr = "[ContainerUtils]";
            if (APMUtils.isLinux())
            {
                // The check ends early only when both socket files are missing under /var/run;
                // either one existing is enough to continue.
                if (!new File("/var/run/crio/crio.sock").exists() && !new File("/var/run/containerd/containerd.sock").exists())
                {
                    debugLog.put("flag", isCRIO);
                    APMDiscoveryLogger.discoveryLogger.info("{} No CRIO SOCK found debug log : {}", logDispStr, debugLog);                    
                    return isCRIO;
                }
                boolean isCrioSrv = false;
                try
                {
                    // A non-empty first line from `which crictl` is the only place isCrioSrv and
                    // sockExist become true, so every later command in this method depends on
                    // crictl being found. A failure here is logged and leaves both flags false.
                    cmd = "which crictl";
                    ArrayList whichOutputLines = APMUtils.executeCmd(cmd, false);
                    debugLog.put(cmd, whichOutputLines);
                    String cmdLine = null;
                    if (whichOutputLines != null && whichOutputLines.size() > 0)
                    {
                        cmdLine = (String) whichOutputLines.get(0);
                    }
                    if (cmdLine != null && cmdLine.length() > 0)
                    {
                        isCrioSrv = true;
                        sockExist = true;
                        debugLog.put("isCrioSrv", isCrioSrv);
                        debugLog.put("sockExist", sockExist);
                    }
                }
                catch (Exception e)
                {
                	APMDiscoveryLogger.discoveryLogger.warn("{} Unable to verify crio cmd : {} debug log  :{}", loggerDispStr, e,debugLog);
                }
                if (isCrioSrv)
                {
                    cmd = "crictl images";
                    cmdOutputLines = APMUtils.executeCmd(cmd, false);
                    debugLog.put(cmd, cmdOutputLines);                    
                    // An empty or null listing is retried once with sudo, and the sudo result
                    // replaces the first one.
                    if ((cmdOutputLines == null || cmdOutputLines.size() == 0))
                    {
                        cmd = "sudo crictl images";
                        cmdOutputLines = APMUtils.executeCmd(cmd, false);
                        debugLog.put(cmd, cmdOutputLines);        
                    }
                }
                // The ps fallbacks run only while no output has been gathered. The crio.sock
                // listing is tried before the containerd.sock one, and a non-empty result from the
                // first skips the second.
                if ((cmdOutputLines == null || cmdOutputLines.size() == 0) && sockExist)
                {
                    cmd = "ps -aef | grep \"crio.sock\"";
                    cmdOutputLines = APMUtils.executeCmd(cmd, false);
                    debugLog.put(cmd, cmdOutputLines);
                }
                if ((cmdOutputLines == null || cmdOutputLines.size() == 0) && sockExist)
                {
                    cmd = "ps -aef | grep containerd.sock";
                    cmdOutputLines = APMUtils.executeCmd(cmd, false);
                    debugLog.put(cmd, cmdOutputLines);        
                }
                if (cmdOutputLines == null || cmdOutputLines.size() == 0)
                {
                    debugLog.put("flag", isCRIO);
                    APMDiscoveryLogger.discoveryLogger.info("{} No CRIO SOCK found debug log : {}", logDispStr, debugLog);    

                    return isCRIO;
                }
                // Lines are trimmed and lowercased before matching, and the first qualifying line
                // sets true and stops the scan; for example, any output line containing "IMAGE"
                // qualifies.
                for (int i = 0; i < cmdOutputLines.size(); i++)
                {
                    String cmdResultLine = ((String) cmdOutputLines.get(i)).trim();
                    if (cmdResultLine != null)
                    {
                        if (cmdResultLine.toLowerCase().indexOf("image") >= 0)
                        {
                            isCRIO = true;
                            debugLog.put("flag", isCRIO);
                            debugLog.put("output contains \"image\"", cmdOutputLines);
                            break;
                        }
                        else if (cmdResultLine.toLowerCase().indexOf("crio.sock") >= 0 || cmdResultLine.toLowerCase().indexOf("containerd.sock") >= 0)
                        {
                            isCRIO = true;
                            debugLog.put("flag", isCRIO);
                            debugLog.put("Output contains \"crio.sock\" or \"containerd.sock\"", cmdOutputLines);            
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
        	APMDiscoveryLogger.discoveryLogger.warn("{} {} Exception occurred ", loggerDispStr, e);
        }
        APMDiscoveryLogger.discoveryLogger.warn("{} Checking current server is crio  : {}, debug log :{}", loggerDispStr, isCRIO,debugLog);        
        return isCRIO;
    }


    /**
     * 
     * Finding Docker Daemon running in current machine.
     * 
     */
    public static boolean isDockerDaemonRunning()
    {
        // Decides whether Docker is present by running `docker info` from the first of /usr/bin,
        // /usr/sbin or /bin that holds a docker binary. It retries with sudo when the output is
        // empty or its text contains "permission denied". Returning true needs an output line with
        // "Containers:" or "Images:"; a non-Linux host, a missing binary, empty output or an
        // exception all give false.
        boolean isDocker = false;
        String cmd = "";
        HashMap debugLog = new HashMap<>();
        
        try
        {
            ArrayList cmdOutputLines = null;
            
            // The whoami output is only recorded in debugLog and does not affect the result. It
            // runs on every OS, before the Linux check.
            String cmdi = "whoami"; 
            ArrayList cmdo = APMUtils.executeCmd(cmdi, false);
            debugLog.put(cmdi, cmdo);
            
            if (APMUtils.isLinux())
            {   
                // Locations are tried in this order and only the first existing binary is used, so
                // a failing /usr/bin/docker does not fall through to /usr/sbin.
                if (new File("/usr/bin/docker").exists())
                {
                    String dockerCmdPath = "/usr/bin/";
                    {
                        cmd = "/usr/bin/docker info";                            
                        cmdOutputLines = APMUtils.executeCmd(cmd, false);
                        debugLog.put(cmd, cmdOutputLines);
                        // The permission test runs on the list's toString, so the phrase is found
                        // whichever line holds it; the sudo output then replaces the first output.
                        if ((cmdOutputLines == null || cmdOutputLines.size() == 0 || cmdOutputLines.toString().contains("permission denied")))
                        {
                            cmd = "sudo " + dockerCmdPath + "docker info";
                            cmdOutputLines = APMUtils.executeCmd(cmd, false);
                            debugLog.put(cmd, cmdOutputLines);        
                        }
                    }
                }
                else if (new File("/usr/sbin/docker").exists())
                {
                    String dockerCmdPath = "/usr/sbin/";
                    {
                        cmd = "/usr/sbin/docker info";                            
                        cmdOutputLines = APMUtils.executeCmd(cmd, false);
                        debugLog.put(cmd, cmdOutputLines);
                        if ((cmdOutputLines == null || cmdOutputLines.size() == 0 || cmdOutputLines.toString().contains("permission denied")))
                        {
                            cmd = "sudo " + dockerCmdPath + "docker info";
                            cmdOutputLines = APMUtils.executeCmd(cmd, false);
                            debugLog.put(cmd, cmdOutputLines);        
                        }
                    }

                }
                else if (new File("/bin/docker").exists())
                {
                    String dockerCmdPath = "/bin/";
                    {
                        cmd = "/bin/docker info";                            
                        cmdOutputLines = APMUtils.executeCmd(cmd, false);
                        debugLog.put(cmd, cmdOutputLines);
                        if ((cmdOutputLines == null || cmdOutputLines.size() == 0 || cmdOutputLines.toString().contains("permission denied")))
                        {
                            cmd = "sudo " + dockerCmdPath + "docker info";
                            cmdOutputLines = APMUtils.executeCmd(cmd, false);
                            debugLog.put(cmd, cmdOutputLines);        
                        }
                    }
                }
                else
                {
                    debugLog.put("flag", isDocker);
                    APMDiscoveryLogger.discoveryLogger.warn("{}  No docker server found, debug log :{}", loggerDispStr, debugLog);                    
                    return isDocker;
                }

                if (cmdOutputLines == null || cmdOutputLines.size() == 0)
                {
                    debugLog.put("flag", isDocker);
                    APMDiscoveryLogger.discoveryLogger.warn("{}  No docker server found, debug log :{}", loggerDispStr, debugLog);                    
                    return isDocker;
                }
                for (int i = 0; i < cmdOutputLines.size(); i++)
                {
                    String cmdResultLine = ((String) cmdOutputLines.get(i)).trim();
                    // Matching here is case-sensitive, unlike the CRI-O and Podman scans.
                    if (cmdResultLine != null && (cmdResultLine.indexOf("Containers:") >= 0 || cmdResultLine.indexOf("Images:") >= 0))
                    {
                        isDocker = true;
                        debugLog.put("flag", isDocker);
                        debugLog.put("Found Containers: or Images: in resultset", cmdOutputLines);        
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
        	APMDiscoveryLogger.discoveryLogger.warn("{} Exception Occured while checking current server is docker {} :", loggerDispStr, e);
        }
        APMDiscoveryLogger.discoveryLogger.warn("{}  Checking current server is docker : {},debug log : {}", loggerDispStr, isDocker, debugLog);        

        return isDocker;
    }
    
    /**
     * Decides whether Podman is usable. /usr/bin/podman is run by absolute path, or, when only
     * /var/run/podman exists, "podman images" is run from the PATH; each retries with sudo on
     * empty output. Exceptions are logged, printed to stderr and give false.
     */
    public static boolean isPodmanDaemonRunning()
    {
        HashMap debuglog = new HashMap<>();
        
        String STR_OS_NAME = System.getProperty("os.name").toLowerCase();
        boolean isPodman = false;
        try
        {
            ArrayList arcmd1 = null;
            String cmd = "";
            if (APMUtils.isLinux())
            {                
                if (new File("/usr/bin/podman").exists())
                {
                    {
                        cmd = "/usr/bin/podman images";
                        arcmd1 = APMUtils.executeCmd(cmd, false);
                        debuglog.put(cmd, arcmd1);
                        if ((arcmd1 == null || arcmd1.size() == 0))
                        {
                            cmd = "sudo " + "/usr/bin/podman images";
                            arcmd1 = APMUtils.executeCmd(cmd, false);
                            debuglog.put(cmd, arcmd1);
                        }
                    }         
                }
                else if (new File("/var/run/podman").exists())
                {
                    {
                        cmd = "podman images";
                        arcmd1 = APMUtils.executeCmd(cmd, false);
                        debuglog.put(cmd, arcmd1);
                        if ((arcmd1 == null || arcmd1.size() == 0))
                        {
                            cmd = "sudo " + "podman images";
                            arcmd1 = APMUtils.executeCmd(cmd, false);
                            debuglog.put(cmd, arcmd1);        
                        }
                    }   
                }
                else
                {
                    debuglog.put("flag", isPodman);
                    APMDiscoveryLogger.discoveryLogger.warn("{} podman is not available, debug log : {}", loggerDispStr, debuglog);                    
                    return isPodman;
                }
                

                // Returning true needs at least two output lines and a line containing "image" in
                // any case that has at least one line after it. Example: ["REPOSITORY TAG IMAGE
                // ID", "app latest 1a2b"] gives true at index 0 since 2 > 0 + 1, while "image"
                // only on the last line gives false.
                if (arcmd1 != null && arcmd1.size() != 0 && arcmd1.size() != 1)
                {
                    int cmdresCount = arcmd1.size();
                    for (int i = 0; i < cmdresCount; i++)
                    {
                        String cmdres1 = ((String) arcmd1.get(i)).trim();
                        if (cmdres1 != null && cmdres1.toLowerCase().indexOf("image") >= 0)
                        {
                            if (cmdresCount > i + 1)
                            {
                                isPodman = true;
                                debuglog.put("flag", isPodman);
                                debuglog.put("Found image in resultset", arcmd1);         
                                break;
                            }
                        }
                    }
                }
                else
                {
                    debuglog.put("flag", isPodman);
                    APMDiscoveryLogger.discoveryLogger.warn("{} podman is not available, debug log : {}", loggerDispStr, debuglog);                    
                    return isPodman;
                }

            }
        }
        catch (Exception e)
        {
            APMDiscoveryLogger.discoveryLogger.warn("{} Exception Occured in podman while checking current server is podman :{} ", loggerDispStr, e);
            e.printStackTrace();
        }
        APMDiscoveryLogger.discoveryLogger.warn("{} Checking current server is podman {}, debug log :{}", loggerDispStr, isPodman,debuglog);        
        return isPodman;
    }


    /**
     * Builds the JSON payload for one container by filling oldValue from dd. The service and group
     * names may be overridden from the container's "app:tier" entry in
     * containerIdWithAppNameTierName, and cmd and containerId also feed the trace logs. A null dd
     * or any exception yields "{}".
     */
    public static String getEgPayloadDataAsJsonString(Hashtable dd, String cmd, HashMap oldValue, HashMap containerIdWithAppNameTierName,
            String containerId)
    {
        if(dd != null)
        {
            try
            {    
                APMDiscoveryLogger.discoveryLogger.trace("{} {} DD data  of container [{}]: {}, containerIdWithAppNameTierName : {} ", loggerDispStr,
                        cmd, containerId, dd, containerIdWithAppNameTierName);
                // A non-null oldValue is modified in place, so the caller's map keeps the seven
                // keys written here after the call.
                if(oldValue == null)
                    oldValue = new HashMap<>();
                boolean ignoreSName = false;
                boolean ignoreGName = false;
                if(containerId != null && containerIdWithAppNameTierName != null && 
                        containerIdWithAppNameTierName.size() > 0)
                {                
                    // The mapping is looked up by the full containerId and its value must be a
                    // String; any other type throws and the method returns "{}".
                    String appNameTierNameStr = (String)containerIdWithAppNameTierName.get(containerId);
                    if(appNameTierNameStr != null && appNameTierNameStr.length() > 0)
                    {
                        String[] spilt = appNameTierNameStr.split(":");
                        // Only a value with exactly two parts is used: "shop:web" sets service
                        // "shop" and group "web", while "shop", "shop:" or "a:b:c" leave both
                        // names to dd. "none:web" keeps only the group override, since "none",
                        // "MyApp", "MyTier" and "null" count as unset in any case.
                        if(spilt.length == 2)
                        {
                            String appName = spilt[0];
                            if(appName != null && appName.length() > 0 && !appName.equalsIgnoreCase("none") && !appName.equalsIgnoreCase("MyApp")&& 
                                    !appName.equalsIgnoreCase("null"))
                            {
                                oldValue.put("eG-ServiceName", appName);
                                ignoreSName = true;
                            }
                            String tierName = spilt[1];
                            if(tierName != null && tierName.length() > 0 && !tierName.equalsIgnoreCase("none") && !tierName.equalsIgnoreCase("MyTier") && 
                                    !tierName.equalsIgnoreCase("null"))
                            {
                                oldValue.put("eG-GroupName", tierName);
                                ignoreGName = true;                        
                            }
                            APMDiscoveryLogger.discoveryLogger.trace("{} {} [{}]: app name/tier name from container -javaagent/env options : {}:{} ", 
                                    loggerDispStr, cmd, containerId, appName, tierName);
                        }
                    }
                }
                // The flags stop dd's names from overwriting an override; without them, dd would
                // replace the value that came from the app:tier mapping.
                if(!ignoreSName)
                {
                    oldValue.put("eG-ServiceName", dd.get("eG-ServiceName"));
                }
                if(!ignoreGName)                
                {
                    oldValue.put("eG-GroupName", dd.get("eG-GroupName"));
                }
                // These five keys are copied unconditionally, and a key missing from dd is stored
                // as a null value, which HashMap accepts.
                oldValue.put("eG-K8sClusterName", dd.get("eG-K8sClusterName"));
                oldValue.put("nameSpace", dd.get("nameSpace"));
                oldValue.put("serviceName", dd.get("serviceName"));
                oldValue.put("deploymentName", dd.get("deploymentName"));
                oldValue.put("eG-AccountId", dd.get("eG-AccountId"));
                
                return APMUtils.getAsJsonString(oldValue);
            }
            catch(Exception e)
            {
                APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred while converting to json {} :", loggerDispStr, e);                    
                return "{}";
            }
        }
        else
        {
            return "{}";
        }
    }
    
    /**
     * Copies five naming keys from newDD into oldValue and leaves other entries alone, so
     * nameSpace and serviceName are not touched. Appending "" turns a missing value into the
     * string "null", which keeps Hashtable.put from rejecting a null value.
     */
    public static void updateEgPayloadData(Hashtable oldValue, java.util.Hashtable newDD)
    {
        if(newDD == null || oldValue == null)
        {
            return;
        }
        try
        {            
            oldValue.put("eG-ServiceName", newDD.get("eG-ServiceName") + "");
            oldValue.put("eG-GroupName", newDD.get("eG-GroupName") + "");
            oldValue.put("eG-K8sClusterName", newDD.get("eG-K8sClusterName") + "");
            oldValue.put("eG-AccountId", newDD.get("eG-AccountId") + "");
            oldValue.put("deploymentName", newDD.get("deploymentName") + "");
        }
        catch(Exception e)
        {
        	APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred while extracing payload data {} :", loggerDispStr, e);                    
        }        
    }

    /**
     * Update Env
     * 
     * @param eGMap
     * @param containerEnv
     */
    public static void updateEnv(Hashtable eGMap, ArrayList containerEnv)
    {
       
        // eGMap must be non-null. Service and group names are looked up in the container env only
        // when they currently equal "none" in any case, and an absent key stays absent. Cluster
        // name and account id are replaced from the agent's own environment on every call,
        // becoming "none" when the variable is unset or empty.
        String key = "eG-ServiceName";
        String value = (String)eGMap.get(key);
        if(value != null && value.equalsIgnoreCase("none"))
        {
            extractEgEnvDetailsFromPod(eGMap,containerEnv,"eG-ServiceName","EG_SERVICE_NAME");
        }
        String key1 = "eG-GroupName";
        String value1 = (String)eGMap.get(key1);
        
        if(value1 != null && value1.equalsIgnoreCase("none"))
        {
            extractEgEnvDetailsFromPod(eGMap,containerEnv,"eG-GroupName","EG_GROUP_NAME");
        }
        extractEgEnvDetailsFromAgent(eGMap,containerEnv, "eG-K8sClusterName","EG_KUBERNETES_CLUSTER_NAME");
        extractEgEnvDetailsFromAgent(eGMap,containerEnv, "eG-AccountId","EG_AGENT_IDENTIFIER_ID");
	}

    /**
     * Read Env values from Pod
     * 
     * @param eGMap
     * @param containerEnv
     * @param key
     * @param envKey
     */
    public static void extractEgEnvDetailsFromPod(Hashtable eGMap, ArrayList containerEnv,
            String key, String envKey)
    {
        // Stores the first matching container env value under key, or "none" when none matches, so
        // a later updateEnv call looks for it again.
        try
        {
            // Read env details from Container specification
            String envValue = getContainerEnv(containerEnv, envKey);
            if(envValue != null){
                eGMap.put(key, envValue);
            }
            else
            {
            	eGMap.put(key, "none");
            }
        }
        catch(Exception e)
        {
        	AgentLogger.discoveryLogger.warn("{} Exception : ",logDispStr, e);
        }
    	
    }    
    
    /**
     * Persists egDD's toString under its containerID in the K8S_CONTAINER_META section of
     * logs/eg_metadata.ini, writing only when the stored text differs ignoring case. Once obtained
     * from EgApmFilesSync.getInstance, the ini handle is released in finally.
     */
    public static void storeContainerInfo(HashMap egDD)
    {
        IniFile eGInstall = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() +
                                                       "/agent" + "/logs/eg_metadata.ini", true);

        boolean storedAlready = false;
        try
        {
            String cid = (String)egDD.get("containerID");
            if(cid != null && cid.length() > 0)
            {
                String metaData = eGInstall.getValue("K8S_CONTAINER_META", cid);
                String value = egDD.toString();          
                if(value != null && value.length() > 0)
                {
                    storedAlready = value.equalsIgnoreCase(metaData);
                    if(!storedAlready)
                    {
                        eGInstall.setValue("K8S_CONTAINER_META", cid, value);                    
                    }            
                } 
            }
        }
        catch(Exception e)
        {
        	AgentLogger.discoveryLogger.warn("{} - Exception occurs while storing container meta data : {}", "DockerContainerStTest_DD", e);
        }            
        finally
        {
            // storedAlready stays false when the id is null or empty, when egDD is null, or on an
            // exception, so saveFile runs in those cases as well as after a new value is set.
            if(!storedAlready)
                eGInstall.saveFile();
            EgApmFilesSync.releaseInstance(eGInstall);
        }
    }
    
    
    /**
     * Read Env values from Agent
     * 
     * @param eGMap
     * @param containerEnv
     * @param key
     * @param envKey
     */
    public static void extractEgEnvDetailsFromAgent(Hashtable eGMap, ArrayList containerEnv,
            String key, String envKey)
    {
        // Stores the agent-env value under key, or "none" when getAgentEnv returns null for an
        // unset or empty variable.
        try
        {
            // Read env details from the agent's environment
            String envValue = getAgentEnv(envKey);
            if(envValue != null){
                eGMap.put(key, envValue);
            }
            else
            {
            	eGMap.put(key, "none");
            }
        }
        catch(Exception e)
        {
        	AgentLogger.discoveryLogger.warn("{} Exception : ",logDispStr, e);
        }
    	
    }

    /**
     * Get Agent nick name from Agent 
     * @return
     */
    public static String getAgentNick()
    {
        // Reads Nick from the NICKNAME section of config/eg_nick.ini; null is returned if reading
        // throws.
        String agntNick = null;
        IniFile npFile =
            new IniFile(EgInstallInfo.getInstallDir() + "/agent" + "/config/eg_nick.ini");

        try
        {
        	agntNick = npFile.getValue("NICKNAME","Nick");
        }
        catch(Exception e)
        {
        	AgentLogger.discoveryLogger.warn("{} Exception : ",logDispStr, e);
        }        
        
        return agntNick;
    }
    
    /**
     * Retrieve Env details from Container specification(From K8s Pod)
     * 
     * @param containerenv
     * @param key
     * @return Value of the Env key
     */
    private static String getContainerEnv(ArrayList containerenv, String key)
    {
        // Scans in list order and returns the text between the first and second "=" of the first
        // entry that contains key anywhere and has "=" after its first character. Example: key
        // EG_GROUP_NAME matches "EG_GROUP_NAME=web" giving "web", but it also matches
        // "MY_EG_GROUP_NAME=x"; "K=a=b" yields "a". An entry like "K=" splits to one element, so
        // indexing throws and the catch returns null. It also returns null on an empty list or
        // when nothing matches.
        try
        {
            if(containerenv != null && containerenv.size() > 0){
                for (int i = 0; i < containerenv.size(); i++)
                {
                    String str = containerenv.get(i).toString();
                    if(str.indexOf(key) >= 0 && str.indexOf("=") > 0)
                    {                    
                        return str.split("=")[1];
                    }
                }
                
                return null;
            }
            else
            {
                return null;
            }
        }
        catch(Exception e)
        {
        	AgentLogger.discoveryLogger.warn("{} Exception : ",logDispStr, e);
            return null;
        }
    }
    
    
    /**
     * Retrieve Env details from the agent's own environment
     * 
     * @param key Name of the Env 
     * @return value from System Env
     */
    public static String getAgentEnv(String key)
    {
        // Returns null for a null or empty key, for an unset or empty variable, or when
        // System.getenv throws (for example a SecurityException), since envValue is still null at
        // that point.
        String envValue = null;
        try
        {
            if(key == null || key.length() <= 0)
            {
                return null;
            }
            
            envValue = System.getenv(key);
            
            if(envValue == null || envValue.length() <= 0)
            {
                return null;
            }
            
        }
        catch(Exception e)
        {
        	AgentLogger.discoveryLogger.warn("{} Exception : ",logDispStr, e);
        }
        return envValue;
    }
    
    
	/**
	 * Pulls the env list from dataMap's "ContainerEnv" entry and applies the same first-match rule
	 * as the private overload. A missing entry, an empty list, or a value that is not an ArrayList
	 * (the cast throws into the catch) gives null.
	 */
	public static String getContainerEnv(java.util.Hashtable dataMap, String key)
	{
        try
        {
            if(dataMap != null && dataMap.containsKey("ContainerEnv"))
            {
                ArrayList containerenv = (ArrayList)dataMap.get("ContainerEnv");
                
                AgentLogger.discoveryLogger.trace("{} ContainerEnv : ",logDispStr, containerenv);
                if(containerenv != null && containerenv.size() > 0){
                    for (int i = 0; i < containerenv.size(); i++)
                    {
                        String str = containerenv.get(i).toString();
                        if(str.indexOf(key) >= 0 && str.indexOf("=") > 0)
                        {
                            AgentLogger.discoveryLogger.debug("{} ContainerEnv key : {}, result value : ",
                                                          logDispStr, key, str.split("=")[1]);                            
                            return str.split("=")[1];
                        }
                    }
                    
                    return null;
                }
                else
                {
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        catch(Exception e)
        {
        	AgentLogger.discoveryLogger.warn("{} Exception : ",logDispStr, e);
            return null;
        }
	}

    /**
     * Shortens to the first 12 characters, e.g. a 64-character container id becomes its
     * 12-character prefix; null and shorter strings come back unchanged.
     */
    public static String trimTo12Char(String str)
    {
        if(str == null || str.length() < 12)
        {
            return str;
        }
        else 
        {
            return str.substring(0,12);
        }    
    }
    
    /**
     * Fills each nested record of dataTable with Kubernetes spec data through getSpecInfo,
     * creating a KubernetesAPI when none is given. The ConcurrentHashMap copy shares the nested
     * Hashtables with dataTable, so the data.putAll calls inside getSpecInfo change them directly;
     * the final putAll writes the top-level entries back.
     */
    public static void discoverSpecInfo(KubernetesAPI kubeApiObj, Hashtable dataTable, String containerId)
    {
        if(dataTable == null)
        {
            return;
        }
        
        if(kubeApiObj == null)
        {
            kubeApiObj = KubernetesAPI.createInstance();
        }
        
        try
        {
            ConcurrentHashMap dataMap = new ConcurrentHashMap(dataTable);        
            getSpecInfo(kubeApiObj, dataMap,"nameSpace", "podName", containerId);
            dataTable.putAll(dataMap);
        }
        catch(Exception e)
        {
        	AgentLogger.testLogger.warn("{} discoverSpecInfo() exception {} ", logDispStr,e);
        }
    }
    
    
    /**
     * Walks each entry, expected as a String id mapped to a Hashtable record, and merges that
     * pod's spec data into records that have both a nameSpace and a podName value. The lookup key
     * is "<nameSpace>|<podName>", e.g. "prod|orders-7f", and it is checked first in the cache
     * ContainerDataRepo holds for containerId; on a miss the API is queried. Each entry has its
     * own try, so a malformed record is logged and the rest still run.
     */
    public static void getSpecInfo(KubernetesAPI kubeApiObj, ConcurrentHashMap dataMap, String nameSpaceKey, String podNameKey, String containerId)
    {
        if(dataMap == null)
        {
            return;
        }
        Iterator iterator = dataMap.entrySet().iterator();        
        HashMap combinationRepo = new HashMap<>();
        while(iterator.hasNext())
        {
            try
            {
                Map.Entry entry = (Map.Entry)iterator.next();
                String id = (String)entry.getKey();
                Hashtable data = (Hashtable)entry.getValue();
                //Retrieve nameSpace details
                String nameSpace = (String)data.get(nameSpaceKey);
                //Retrieve podName details
                String podName = (String)data.get(podNameKey);
                
                {
                    {
                        // alreadyFecthed becomes true only when the API was queried in this pass,
                        // so only fresh, non-empty results are collected into combinationRepo for
                        // caching.
                        boolean alreadyFecthed = false;
                        HashMap payloadData = null;
                        
                        if(podName != null && nameSpace != null)
                        {
                            if(kubeApiObj == null)
                            {
                                kubeApiObj = KubernetesAPI.createInstance();
                            }
    
                            alreadyFecthed = false;
                            
                            // Reuse spec info cached for this namespace/pod, otherwise query the API
                            HashMap repo = ContainerDataRepo.getContainerSpecInfo(containerId);
                            String key = nameSpace + "|" + podName;
                            if(repo != null && repo.containsKey(key))
                            {
                                payloadData =
                                    (HashMap)repo.get(key);
                                
                            }
                            else
                            {
                                payloadData = kubeApiObj.getContainerInfoFromPod(nameSpace, podName);
                                alreadyFecthed = true;
                            }
                            
                            if(payloadData != null && !payloadData.isEmpty())
                            {
                                data.putAll(payloadData);
                                if(alreadyFecthed)
                                {
                                    combinationRepo.put(key, payloadData);
                                    
                                }
                            }
                            
                        }
                                           
                    }
                }
            }
            catch(Exception e)
            {
            	APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred.. {}", logDispStr, e);
            }
            
        }        
        
        // New results are added to containerId's cache after the loop, and
        // cleanUpContainerSpecInfo then runs even when nothing was fetched.
        if (combinationRepo != null && combinationRepo.size() > 0) 
        {
            ContainerDataRepo.updateContainerSpecInfo(containerId, combinationRepo);
        }
        
        ContainerDataRepo.cleanUpContainerSpecInfo(containerId);
        
        if (AgentLogger.discoveryLogger.isTraceEnabled()) 
        {
            AgentLogger.discoveryLogger.trace("apiData: {}", combinationRepo);
            AgentLogger.discoveryLogger.trace("getContainerSpecInfo(): {}", ContainerDataRepo.getContainerSpecInfo());
        }
    }
    
    /**
     * Get Application and Tier present in eg_apmdiscovery.ini
     * 
     */
    public static HashMap getAppNameTierNameInputsOfContainers()
    {
        // Builds a map from namespace to "app:tier" text out of the lines of the
        // APPFLOW_SERVICE_AUTO_NAME_MAPPING section in config/eg_apmdiscovery.ini. Each line
        // splits at its first "=", the trimmed key must hold ":", and the part before the colon is
        // the namespace. Example: " prod:orders = shop:web" maps "prod" to "shop:web". Lines
        // without "=", or without ":" in the key, are skipped, and a repeated namespace keeps the
        // last line's value.
        HashMap containerAppAndTier_inputs = new HashMap();
        IniFile eGInstall = new IniFile(EgInstallInfo.getInstallDir() + "/agent" + "/config/eg_apmdiscovery.ini");
        String subject = "APPFLOW_SERVICE_AUTO_NAME_MAPPING";
        try
        {
            String[] subjects = eGInstall.getLinesUnderSubject(subject);
            if(subjects != null && subjects.length > 0)
            {
                for (int i = 0; i < subjects.length; i++)
                {
                    String line = subjects[i];
                    int indexOfEqal = line.indexOf("=");
                    if(indexOfEqal >= 0)
                    {
                        String key = line.substring(0,indexOfEqal);
                        String value = line.substring(indexOfEqal + 1);
                        
                        String namesapceWithAppName = key.trim();
                        int indexOfColon = namesapceWithAppName.indexOf(":");
                        if(indexOfColon >= 0)
                        {
                            String nameSpace = namesapceWithAppName.substring(0,indexOfColon);                                
                            String appAndTier = value.trim();
                            containerAppAndTier_inputs.put(nameSpace, appAndTier);
                        }
                    }
                }
            }
            
        }
        catch(Exception e)
        {
        	APMDiscoveryLogger.discoveryLogger.warn("{} Exception Occurred in getLinesAsMap() :{} ", loggerDispStr, e);
        }
        
        return containerAppAndTier_inputs;    
    }
    

	/**
	 * Keeps tokens of 1 to 30 characters as they are. Longer ones become the first 10 characters,
	 * eleven asterisks and the last 10, so a 40-character token prints as 31 characters. Null or
	 * empty input gives an empty string.
	 */
	public static String getMaskedToken(String token) {
        if(token == null || token.length() == 0)
        {
            return "";
        }
        if(token != null && token.length() > 30)
        {         
            return token.substring(0, 10) +"***********" + token.substring(token.length() - 10);
        }
        else
        {
            return token;
        }
	}

}
