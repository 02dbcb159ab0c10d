/*
 * Finds Java processes running on the host, keeps those that have not been handled yet, and
 * enriches and filters them in stages until the survivors can be saved for transfer. doActivity
 * drives the pass. It lists live Java processes through a separate helper JVM for each discovery
 * mode and prunes both repositories of pids that stopped. It then picks new or retry candidates
 * and splits off container runtime processes. After that it adds JVM version output, command line,
 * listen ports, system properties and server type, filtering after several of these stages. Every
 * stage mutates the same two pid-keyed maps in place: candidates still in play, and processes set
 * aside as blocked. Both maps are returned, and the two pattern matchers given to the constructor
 * are the only shared state.
 */
package com.eg.apm;

import com.eg.EgInstallInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeSet;

/**
 * Helper that discovers running java processes and filters them by the configured patterns.
 */
public class JavaProcessDiscoveryHelper {

	/**
	 * Consulted only in discoverServerTypes, which tries it against command line, executable and
	 * system properties in that order, and printed by toString.
	 */
	private ServerTypePatternMatcher serverTypePatterenMatcher = null;
	/**
	 * Decides include, ignore and command-line rules. It is passed to every EgDiscoveryHelper
	 * built in getLiveRunningJavaProcess. filterIncludeExcludeProcess calls it without a null
	 * check, so a null here makes doActivity log the failure and return an empty list once any
	 * candidate exists.
	 */
	private ProcessPatternMatcher processPatternMatcher = null;
	/**
	 * Prefix put in front of every log message from this class, so its lines can be told apart in
	 * the shared discovery log.
	 */
	private static final String loggerDispStr = "[JavaProcessDiscoveryHelper]"; 

	/**
	 * Stores the two matchers by reference. Every later call to doActivity uses these same
	 * instances.
	 */
	public JavaProcessDiscoveryHelper(ProcessPatternMatcher processPatternMatcher, ServerTypePatternMatcher serverTypePatterenMatcher) {
		this.processPatternMatcher = processPatternMatcher;	
		this.serverTypePatterenMatcher = serverTypePatterenMatcher;
	}
	
	/**
	 * Builds a shell command that starts a second JVM from the install's bundled JRE under sudo
	 * and runs com.eg.apm.ProcessInfo with --java-filter and --debug-off. With install dir D the
	 * result begins "sudo D/jre/bin/java -classpath
	 * D/lib/eg_agent.jar:D/lib/eg_util.jar:D/lib/commons-codec.jar". The class name at the end is
	 * what validateProcessBasedOnJavaVersionConfigured and removeIgnoredJVMProcesses look for to
	 * recognise this helper in the process list.
	 */
	private String getJavaProcHandleExecCmd()
	{
    	StringBuilder cmdBuilder = new StringBuilder();
    	cmdBuilder.append("sudo");
    	cmdBuilder.append(" ");
    	cmdBuilder.append(EgInstallInfo.getInstallDir() + "/jre/bin/java");
    	cmdBuilder.append(" ");
    	cmdBuilder.append("-classpath");
    	cmdBuilder.append(" ");
    	// The classpath entries are joined with ':', the Unix path separator, so the command as
    	// built targets Unix-style hosts.
    	cmdBuilder.append(EgInstallInfo.getInstallDir() + "/lib/eg_agent.jar").append(":");
    	cmdBuilder.append(EgInstallInfo.getInstallDir() + "/lib/eg_util.jar").append(":");
    	cmdBuilder.append(EgInstallInfo.getInstallDir() + "/lib/commons-codec.jar");
    	cmdBuilder.append(" ");
    	
    	//Small heap, no crash/heap dump files for the helper JVM
    	cmdBuilder.append("-Xmx200m -XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null -XX:-CreateCoredumpOnCrash");
    	cmdBuilder.append(" ");
    	
    	// The main class must come after every JVM option. Anything placed after it would reach
    	// ProcessInfo as a program argument instead of being read by the JVM.
    	cmdBuilder.append("com.eg.apm.ProcessInfo --java-filter --debug-off");
    	return cmdBuilder.toString();
	}

	/**
	 * Runs one discovery pass and returns a two-element list. Element 0 holds candidates that
	 * survived every stage that ran. Element 1 holds processes set aside as container runtimes or
	 * blocked by version, ignore or excluded-port rules. Both maps are keyed by pid. Either
	 * repository may be null: then nothing is pruned or retried, and every running process counts
	 * as new. Any Throwable is logged and yields an empty list.
	 */
	public ArrayList<HashMap<String, Process>> doActivity(JavaDiscoveryRepository javaDiscoveryRepo, JavaDiscoveryRepository javaBlockListRepo, DiscoveryModes discoveryModes, String dataDir) {
		ArrayList<HashMap<String, Process>> inputToData2BG = new ArrayList<HashMap<String, Process>>();
		try {
			// Union over all discovery modes, keyed by pid. The repositories are checked against
			// this map, so a pid missing from it is treated as stopped.
			HashMap<String, Process> runningJavaProcess = getLiveRunningJavaProcess(discoveryModes);

			// Pruning runs before loadPartiallyDiscovered below, so only pids that are still
			// running can come back as retry candidates.
			if(javaDiscoveryRepo != null)
				removeStoppedProcesses(javaDiscoveryRepo, runningJavaProcess, true);			//remove stopped process

			// The block-list repository is pruned the same way. Only the log wording differs from
			// the call above.
			if(javaBlockListRepo != null)
				removeStoppedProcesses(javaBlockListRepo, runningJavaProcess, false);			//remove stopped process

			// A running pid goes into this map only if neither repository reports it as already
			// handled for that pid and uptime.
			HashMap<String, Process> recentJavaProcesses = getRecentJavaProcesses(javaDiscoveryRepo, javaBlockListRepo, runningJavaProcess);	//Get only newly started process

			if(javaDiscoveryRepo != null)
			{
				// The retry entries are the repository's own JavaProcess objects. putAll lets them
				// replace a freshly listed entry that has the same pid, so their stored progress
				// flags carry into the stages below.
				HashMap<String, Process> partiallyDiscovered = loadPartiallyDiscovered(javaDiscoveryRepo);
				if(partiallyDiscovered.size() > 0)
					recentJavaProcesses.putAll(partiallyDiscovered);										//Add to recent process repo which may have partially discovered process
			}
			
			// Container runtime processes are moved out of recentJavaProcesses here. The returned
			// map then collects every later rejection as well, since each filter below is handed
			// the same instance.
			HashMap<String, Process> containersRTProcesses = blockListContaineRtProcesses(recentJavaProcesses); 

			
			// Each stage can empty the candidate map, so the map is re-checked before the next,
			// costlier stage. Stopping early still returns both maps.
			if(isNewProcessFound(recentJavaProcesses))
			{
				// Version output is gathered first because the Unix and Windows command-line and
				// system-property stages only act on processes whose version was found. Each of
				// these stages ends with filterIncludeExcludeProcess, so the rules are applied
				// again once more data exists.
				discoverJvmVersionCommandLineDetails(recentJavaProcesses, containersRTProcesses);                      //Include(initial) and block listing by java version and command line.
				discoverCommandLineDetails(recentJavaProcesses, containersRTProcesses);                      //Include(initial) and block listing by java version and command line.
				
				if(isNewProcessFound(recentJavaProcesses))
				{
					// Ports are assigned before server types and before
					// removeProcessOfExcludedPort, which reads them. Block-listed processes are
					// skipped.
					discoverPortDetails(recentJavaProcesses); 		 
					// This runs the include and ignore filters a third time, now that system
					// properties are also known.
					discoverSystemProperties(recentJavaProcesses, containersRTProcesses);	//Include(final) and block listing by system properties.
					if(isNewProcessFound(recentJavaProcesses))
					{
						// Server types are assigned before the excluded-port check, so processes
						// moved aside below keep whatever type they received.
						discoverServerTypes(recentJavaProcesses);
						removeProcessOfExcludedPort(recentJavaProcesses, containersRTProcesses);
						APMDiscoveryLogger.discoveryLogger.debug("{} Java Process Auto Attach is disabled, So, Saving discovery details into file for data transfer to eG manager", loggerDispStr);
						// The file is written from the candidates left after excluded-port
						// removal. That map may already be empty at this point.
						EgDiscoveryUtils.saveToIni(EgDiscoveryUtils.constructDiscoveryDataObject(recentJavaProcesses, false));
					}
					else
						APMDiscoveryLogger.discoveryLogger.info("{} No new processes for further discovery after system property filtered by patterens ... ", loggerDispStr);
				}
				else
					APMDiscoveryLogger.discoveryLogger.info("{} No new processes for further discovery after command lines filtered by patterens ... ", loggerDispStr);
			}
			else
				APMDiscoveryLogger.discoveryLogger.info("{} No new processes... ", loggerDispStr);

			// Both maps are returned even when an earlier check stopped the pipeline, in which
			// case the first map is empty.
			inputToData2BG = new ArrayList<HashMap<String, Process>>();
			inputToData2BG.add(recentJavaProcesses);
			inputToData2BG.add(containersRTProcesses);
		} catch (Throwable t) {
			// Reached for Errors as well as exceptions. The result is then the empty list made at
			// the start, since the two adds run last.
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception occurred in process discovery: {} ", loggerDispStr, t);
		}
		return inputToData2BG;
	}

	/**
	 * Chooses the platform-specific version probe, then filters with the version output now
	 * attached.
	 */
	private void discoverJvmVersionCommandLineDetails(HashMap<String, Process> recentJavaProcessess, HashMap<String, Process> containerRTProcesses) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Discovering JVM Version details by using java command.!!!", loggerDispStr);
		
		if(APMUtils.isWindows())
			discoverJvmVersionDetailsForWindows(recentJavaProcessess);
		else
			discoverJvmVersionDetailsForLinux(recentJavaProcessess);
		
		filterIncludeExcludeProcess(recentJavaProcessess, containerRTProcesses);
	}
	
	/**
	 * Runs "<executable>" -version for each process not yet version-checked whose executable ends
	 * in java.exe inside a bin directory. Example: C:\jdk\bin\java.exe qualifies, while
	 * C:\jdk\bin\javaw.exe does not because it ends in javaw.exe. A failure for one process is
	 * logged and the loop continues with the rest.
	 */
	private void discoverJvmVersionDetailsForWindows(HashMap<String, Process> recentJavaProcessess) 
	{
		try
		{
			if(recentJavaProcessess != null && !recentJavaProcessess.isEmpty())
			{
				for (Entry<String, Process> entry : recentJavaProcessess.entrySet()) 
				{
					JavaProcess javaProcess = (JavaProcess)entry.getValue();
					try
					{
						if(!javaProcess.isJavaVersionCmdExecuted() 
								&& javaProcess.getExecutable() != null 
								&& javaProcess.getExecutable().endsWith("java.exe")
								&& (javaProcess.getExecutable().contains("bin\\java.exe") || javaProcess.getExecutable().contains("bin/java.exe")))
						{
							// The executable is quoted so a path containing spaces stays one
							// token.
							String versionCheckCommand = APMUtils.wrapWithDoubleQuotes(javaProcess.getExecutable()) + " -version";
							
							String output = EgDiscoveryUtils.getCommandLine(versionCheckCommand, "");
							// Output of 4 characters or fewer, or the shell's message for an
							// unknown command, is not stored. The process then keeps no version
							// result, and the version filter leaves it in place.
							if(output.length() > 4 && !output.contains("is not recognized as an internal or external command"))
								javaProcess.setJavaVersionCmdResult(output);
	
							APMDiscoveryLogger.discoveryLogger.trace("{} OUTPUT found for pid : {}, cmd [{}] : [{}]", loggerDispStr,  javaProcess.getPid(), versionCheckCommand, output);
						}
						else
						{
							APMDiscoveryLogger.discoveryLogger.debug("{} JVM Version checking skipped for pid [{}] : executable [{}]", loggerDispStr, javaProcess.getPid(), javaProcess.getExecutable());
						}
					}
					catch(Exception t)
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} COMMAND LINE not found for PID {} due to {} ", loggerDispStr,  javaProcess.getPid(), t);
					}
				}
			}
		}
		catch(Exception t)
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception while invoking COMMAND LINE details.", loggerDispStr, t);
		}
	}

	/**
	 * Same probe on Unix-like hosts for executables ending in java under a bin directory. It also
	 * needs a non-empty process owner. Example: owner "app", agent user "root" and executable
	 * /x/bin/java give sudo -u "app" "/x/bin/java" -version. When the agent already runs as "app",
	 * the sudo prefix is dropped.
	 */
	private void discoverJvmVersionDetailsForLinux(HashMap<String, Process> recentJavaProcessess) 
	{
		try
		{
			if(recentJavaProcessess != null && !recentJavaProcessess.isEmpty())
			{
				for (Entry<String, Process> entry : recentJavaProcessess.entrySet()) 
				{
					JavaProcess javaProcess = (JavaProcess)entry.getValue();
					try
					{
						if(!javaProcess.isJavaVersionCmdExecuted() 
								&& javaProcess.getExecutable() != null 
								&& javaProcess.getExecutable().endsWith("java")
								&& (javaProcess.getExecutable().contains("bin\\java") || javaProcess.getExecutable().contains("bin/java"))
								&& javaProcess.getUser() != null && javaProcess.getUser().length() > 0)
						{

							//Run the version check as the owner of the process, through sudo unless the agent runs as that user
							String versionCheckCommand = (javaProcess.getUser().equals(System.getProperty("user.name")) ? "" : "sudo -u " + APMUtils.wrapWithDoubleQuotes(javaProcess.getUser()) + " ") + APMUtils.wrapWithDoubleQuotes(javaProcess.getExecutable()) +  " -version";
							
							// This is the same command runner used on Windows. Only the command
							// string differs.
							String output = EgDiscoveryUtils.getCommandLine(versionCheckCommand, "");
							// Output of 1 character or less, or the shell's missing-file message,
							// leaves the version result unset.
							if(output.length() > 1 && !output.contains("No such file or directory"))
								javaProcess.setJavaVersionCmdResult(output);

							APMDiscoveryLogger.discoveryLogger.trace("{} OUTPUT found for pid : {}, cmd [{}] : [{}]", loggerDispStr,  javaProcess.getPid(), versionCheckCommand, output);
						}
						else
						{
							APMDiscoveryLogger.discoveryLogger.trace("{} JVM Version checking skipped for pid [{}] : executable [{}]", loggerDispStr, javaProcess.getPid(), javaProcess.getExecutable());
						}
					}
					catch(Exception t)
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} COMMAND LINE not found for PID {} due to {} ", loggerDispStr,  javaProcess.getPid(), t);
					}
				}
			}
		}
		catch(Exception t)
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception while invoking COMMAND LINE details.", loggerDispStr, t);
		}
	}

	/**
	 * Runs the helper JVM once for each discovery mode that maps to a protocol, and merges the
	 * results by pid. A later mode overwrites an earlier mode's entry for the same pid. Modes
	 * without a protocol are skipped, so no usable mode gives an empty map.
	 */
	private HashMap<String, Process> getLiveRunningJavaProcess(DiscoveryModes discoveryModes) {
		ArrayList<DiscoveryMode> modes = discoveryModes.getAllModes();
		HashMap<String, Process> javaProcessList = new HashMap<>();
		for(int i = 0 ; i < modes.size(); i++)
		{
			DiscoveryProtocol dp = EgDiscoveryHelper.getDiscoveryProtocol(modes.get(i));
			if(dp != null)
			{
				// Rebuilt on each pass of the loop, but the string is the same for every mode.
				String javaProcListHandleCmd = getJavaProcHandleExecCmd();
				EgDiscoveryHelper egDiscoveryHelper = new EgDiscoveryHelper(javaProcListHandleCmd, processPatternMatcher, dp);
				ArrayList<Process> javaProcessListDSModes = egDiscoveryHelper.getProcessList();

				if(javaProcessListDSModes != null && javaProcessListDSModes.size() > 0)
					javaProcessList.putAll(getAsMap(javaProcessListDSModes));
			}
		}
		return javaProcessList;
	}

	/**
	 * Removes, in place, every repository entry whose pid is not a key of the running map. The pid
	 * is read from the stored JavaProcess, not from the repository's map key. removeRetryData only
	 * picks the LIVE or BLOCKED log label, since both branches remove entries the same way. A null
	 * running map leaves the repository untouched.
	 */
	private void removeStoppedProcesses(JavaDiscoveryRepository javaLiveRepository, HashMap<String, Process> runningJavaProcesses, boolean removeRetryData) 
	{
		try 
		{
			if(runningJavaProcesses != null)
			{
				Iterator<Entry<String, Process>> iterator = javaLiveRepository.getDiscoveredProcessData().getProcesses().entrySet().iterator();
				if(removeRetryData)
				{
					while (iterator.hasNext()) 
					{
						Entry<String, Process> element = iterator.next();
						JavaProcess javaProcess = (JavaProcess)element.getValue();
						String pid = javaProcess.getPid();
						if(!runningJavaProcesses.containsKey(pid))
						{
							// Removal goes through the iterator, because removing from the map
							// during the loop would make the next iteration throw
							// ConcurrentModificationException.
							iterator.remove();
							APMDiscoveryLogger.discoveryLogger.warn("{} PID {} is not alive, removing it from LIVE process : {}", loggerDispStr, pid, javaProcess);
						}
					}
				}
				else
				{
					while (iterator.hasNext()) 
					{
						Entry<String, Process> element = iterator.next();
						JavaProcess javaProcess = (JavaProcess)element.getValue();
						String pid = javaProcess.getPid();
						if(!runningJavaProcesses.containsKey(pid))
						{
							iterator.remove();
							APMDiscoveryLogger.discoveryLogger.warn("{} PID {} is not alive, removing it from BLOCKED process : {}", loggerDispStr, pid, javaProcess);
						}
					}
				}
			}
		} 
		catch (Exception exception) 
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to verify running processes  ", loggerDispStr, exception);
		}
	}
	/**
	 * Applies up to three rules in a fixed order: the version include list, if configured; the
	 * command-line include list, if configured; then the ignore rules. Version and ignore rejects
	 * are tagged and moved to containerRTProcesses. Command-line rejects are only dropped.
	 */
	private void filterIncludeExcludeProcess(HashMap<String, Process> newJavaProcessess, HashMap<String, Process> containerRTProcesses) 
	{
		if(processPatternMatcher.isIncludeJavaVersionListAvailable())																//Java version
			validateProcessBasedOnJavaVersionConfigured(newJavaProcessess, containerRTProcesses);
		
		if(processPatternMatcher.isIncludeCmdLineAvailable()) 																		//Command line
			validateProcessBasedOnCommandLineConfigured(newJavaProcessess);
		
		removeIgnoredJVMProcesses(newJavaProcessess, containerRTProcesses);
	}
	
	/**
	 * Keeps a process whose command line matches the include patterns or is still unknown. A
	 * process with a null or empty command line survives, so a later call can judge it once jcmd
	 * has filled the command line in.
	 */
	private void validateProcessBasedOnCommandLineConfigured(HashMap<String, Process> newJavaProcessess) 
	{
		APMDiscoveryLogger.discoveryLogger.info("{} Validate process based on configured COMMAND LINE.!!! ", loggerDispStr);
		if (newJavaProcessess != null && newJavaProcessess.size() > 0) 
		{
			try 
			{
				Iterator<Entry<String, Process>> iterator = newJavaProcessess.entrySet().iterator();
				while (iterator.hasNext()) 
				{
					Entry<String, Process> element = iterator.next();
					JavaProcess javaProcess = (JavaProcess)element.getValue();
					String pid = javaProcess.getPid();
					String cmdLine = javaProcess.getCommand();

					try 
					{
						if(cmdLine != null && cmdLine.length() > 0)
						{
							// A rejected process is removed without a status tag and is not added
							// to the set-aside map, so it appears in neither returned map.
							if (!processPatternMatcher.isCmdLineMatched(cmdLine))
							{
								APMDiscoveryLogger.discoveryLogger.info("{} Discarding the process - {} - as the COMMAND LINE - {} - is not matched.!!!", loggerDispStr, pid, cmdLine);
								iterator.remove();
							}
						}
					} 
					catch (Exception exception) 
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} Exception while matching COMMAND LINE for the process {} ", loggerDispStr,  pid, exception);
					}
				}
			} 
			catch (Exception exception) 
			{
				APMDiscoveryLogger.discoveryLogger.warn("{} filterNewProcessOnly() Unable to parse process details ", loggerDispStr, exception);
			}
		}
	}
	
	/**
	 * Rejects processes whose version output fails the include patterns. A process with no version
	 * output is kept until one is available. Rejects lose their candidate entry, get two status
	 * tags, and are set aside by pid.
	 */
	private void validateProcessBasedOnJavaVersionConfigured(HashMap<String, Process> newJavaProcessess, HashMap<String, Process> containerRTProcesses) 
	{
		APMDiscoveryLogger.discoveryLogger.info("{} Validate process based on configured JAVA VERSION[VENDOR].!!! ", loggerDispStr);
		if (newJavaProcessess != null && newJavaProcessess.size() > 0) 
		{
			try 
			{
				Iterator<Entry<String, Process>> iterator = newJavaProcessess.entrySet().iterator();
				while (iterator.hasNext()) 
				{
					Entry<String, Process> element = iterator.next();
					JavaProcess javaProcess = (JavaProcess)element.getValue();
					String pid = javaProcess.getPid();
					String versionOP = javaProcess.getJavaVersionCmdResult();

					try 
					{
						if(versionOP != null && versionOP.length() > 0)
						{
							if (!processPatternMatcher.isJavaVersionMatched(versionOP, javaProcess))
							{
								APMDiscoveryLogger.discoveryLogger.debug("{} Block listed {} - as the JAVA VERSION - {} - is not matched.!!! ", loggerDispStr,  pid, versionOP);
					
								// Removal happens before the tagging and the command-line check.
								// If getCommand returns null, the catch below logs it after the
								// process has already left the candidate map, without it being set
								// aside.
								iterator.remove();
	
								javaProcess.setStatus(TAG.JAVA_VERSION_INCLUDE_PATTERN_NOT_FOUND);
								javaProcess.setStatus(TAG.BLOCK_LISTED);
								
								// The helper JVM started by getJavaProcHandleExecCmd carries this
								// class name on its command line. It is dropped from both maps
								// rather than reported as a blocked process.
								if (!javaProcess.getCommand().contains("com.eg.apm.ProcessInfo"))
									containerRTProcesses.put(pid, javaProcess);
							}
						}
					} 
					catch (Exception exception) 
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} Exception while matching JAVA VERSION for the process {} ", loggerDispStr,  pid, exception);
					}
				}
			} 
			catch (Exception exception) 
			{
				APMDiscoveryLogger.discoveryLogger.warn("{} Unable to parse process details ", loggerDispStr, exception);
			}
		}
	}
	/**
	 * Removes every process the matcher marks as an ignored JVM, tags it BLOCK_LISTED and sets it
	 * aside, again except the agent's own helper JVM. An exception while testing one pid keeps
	 * that process and moves on.
	 */
	private void removeIgnoredJVMProcesses(HashMap<String, Process> newJavaProcessess, HashMap<String, Process> containerRTProcesses) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Trying to remove blocked processes ", loggerDispStr);
		
		if (newJavaProcessess != null && newJavaProcessess.size() > 0) {
			try {
				Iterator<Entry<String, Process>> iterator = newJavaProcessess.entrySet().iterator();
				while (iterator.hasNext()) {
					Entry<String, Process> element = iterator.next();
					JavaProcess javaProcess = (JavaProcess)element.getValue(); 
					String pid = javaProcess.getPid();

					try 
					{
						if (processPatternMatcher.isIgnoredJvm(javaProcess)) 
						{
							APMDiscoveryLogger.discoveryLogger.trace("{} Block listed {} : {} - {}  ", loggerDispStr,  pid, javaProcess.getCommand(), javaProcess.getExecutable());
							javaProcess.setStatus(TAG.BLOCK_LISTED);
							iterator.remove();
							if(!javaProcess.getCommand().contains("com.eg.apm.ProcessInfo"))
								containerRTProcesses.put(pid, javaProcess);
						} 
					} 
					catch (Exception exception) 
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} Unable to validate pid - {} ", loggerDispStr,  pid, exception);
					}
				}
			} 
			catch (Exception exception) 
			{
				APMDiscoveryLogger.discoveryLogger.warn("{} filterNewProcessOnly() Unable to parse process details ", loggerDispStr, exception);
			}
		}
	}
	
	/**
	 * Collects repository entries that still need port or server-type discovery. Each one selected
	 * has its retry counter advanced by isRetry, so every pass uses up one attempt. A repository
	 * with no process data gives an empty map.
	 */
	private HashMap<String, Process> loadPartiallyDiscovered(JavaDiscoveryRepository javaLiveRepository) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Trying to get partially discovered process details from existing repo", loggerDispStr);
		
		JavaProcessList processList = javaLiveRepository.getDiscoveredProcessData();
		HashMap<String, Process> partiallyDiscoveredProcess = new HashMap<String, Process>();
		if(processList != null)
		{
			for (Entry<String, Process> entry : processList.getProcesses().entrySet()) 
			{
				JavaProcess javaProcess = (JavaProcess)entry.getValue();

				String pid = javaProcess.getPid();
				if(isRetry(javaProcess, pid))
					partiallyDiscoveredProcess.put(pid, javaProcess);
			}
		}
		return partiallyDiscoveredProcess;
	}

	/**
	 * A process qualifies when its port or server type is still undiscovered, it is not
	 * block-listed, and its retry limit is not reached. The attempt is counted at selection time,
	 * before any retry work runs. An exception makes the answer false.
	 */
	private boolean isRetry(JavaProcess javaProcess, String pid) 
	{
		boolean isRetry = false;
		
		try 
		{
			if((!javaProcess.isPortDiscovered() || !javaProcess.isServerTypeDiscovered())
					&& !javaProcess.isBlockListed()
					&& !javaProcess.isMaxRetryAttemptReached()
					)
			{
				javaProcess.updateRetryAttempt();
				isRetry = true;
				APMDiscoveryLogger.discoveryLogger.trace("{}  {} is a partially discovered process, Adding to retry list. {}", loggerDispStr , pid, javaProcess);
			}
		} 
		catch (Exception exception) 
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Unable to do parse pid - {} ", loggerDispStr, pid, exception);
		}
		
		return isRetry;
	}
	/**
	 * Active only on Linux when ContainersService reports isContainerZ. Otherwise nothing is
	 * removed and an empty map is returned. For each match, the set-aside map stores the
	 * ContainerRunTimeProcess returned by ContainerProcessUtils, not the original JavaProcess, and
	 * tags it BLOCK_LISTED.
	 */
	private HashMap<String, Process> blockListContaineRtProcesses(HashMap<String, Process> newJavaProcessess) 
	{
		HashMap<String, Process> containerRTProcesses = new HashMap<String, Process>();
		if(ContainersService.getInstance().isContainerZ() && APMUtils.isLinux())
		{
			APMDiscoveryLogger.discoveryLogger.trace("{} Due to Hybrid env. checking & removing of java process which are running inside CONTAINER.!!!", loggerDispStr);
			
			try
			{
				if (newJavaProcessess != null && newJavaProcessess.size() > 0) 
				{
					Iterator<Entry<String, Process>> iterator = newJavaProcessess.entrySet().iterator();
					while (iterator.hasNext()) 
					{
						Entry<String, Process> element = iterator.next();
						JavaProcess javaProcess = (JavaProcess)element.getValue(); 
	
						String pid = javaProcess.getPid();
	
						try 
						{
							ContainerRunTimeProcess containerRunTimeProcess = ContainerProcessUtils.getContainerRtProcess(javaProcess);
							if (containerRunTimeProcess != null) 
							{
								APMDiscoveryLogger.discoveryLogger.trace("{} Block listed due to CONTAINER Runtime process {} : {} - {}  ", loggerDispStr,  pid, javaProcess.getCommand(), javaProcess.getExecutable());
								
								containerRunTimeProcess.setMsg("CONTAINTER_RUN_TIME_PROCESS_FOUND");
								containerRunTimeProcess.setStatus(TAG.BLOCK_LISTED);
								containerRTProcesses.put(pid, containerRunTimeProcess);			
								iterator.remove();
							} 
						} 
						catch (Exception exception) 
						{
							APMDiscoveryLogger.discoveryLogger.warn("{} Unable to validate pid - {} ", loggerDispStr,  pid, exception);
						}
					}
				}
			} 
			catch (Exception exception) 
			{
				APMDiscoveryLogger.discoveryLogger.warn("{} blockListContaineRtProcesses() Unable to parse process details ", loggerDispStr, exception);
			}
		}
		else
			APMDiscoveryLogger.discoveryLogger.trace("{} Due to unsupported env. checking of java process which are running inside CONTAINER is skipped.!!!", loggerDispStr);
	
		return containerRTProcesses;
	}
	
	/**
	 * Selects running processes that neither repository knows for the same pid and uptime. Null
	 * map values are skipped. A pid whose check throws is logged and left out, so it is not
	 * treated as new on this pass.
	 */
	private HashMap<String, Process> getRecentJavaProcesses(JavaDiscoveryRepository javaLiveRepository, JavaDiscoveryRepository javaBlockListRepo, HashMap<String, Process> runningJavaProcess) {
		HashMap<String, Process> recentProcess = new HashMap<String, Process>();
		try 
		{
			APMDiscoveryLogger.discoveryLogger.trace("{} Trying to get recently started java process. !!!", loggerDispStr);

			for (Entry<String, Process> entry : runningJavaProcess.entrySet()) 
			{
				JavaProcess javaProcess = (JavaProcess)entry.getValue();
				if(javaProcess == null)
					continue;
				
				String pid = javaProcess.getPid();
				try 
				{
					long uptime = javaProcess.getUptime();
					
					if(!isAlreadyDiscovered(javaLiveRepository, pid, uptime) && 
							!isAlreadyBlockListed(javaBlockListRepo, pid, uptime))
					{
						APMDiscoveryLogger.discoveryLogger.trace("{}  {} : {} is a new process ", loggerDispStr , pid, uptime);
						recentProcess.put(pid, javaProcess);
					}
					else
						APMDiscoveryLogger.discoveryLogger.trace("{}  {} : {} Already handled,Skipping... ", loggerDispStr , pid, uptime);
					
				} 
				catch (Exception exception) 
				{
					APMDiscoveryLogger.discoveryLogger.warn("{} Unable to do parse pid - {} ", loggerDispStr, pid, exception);
				}
			}
		} 
		catch (Exception exception) 
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} filterNewProcessOnly() Unable to parse process details ", loggerDispStr, exception);
		}
		return recentProcess;
	}

	
	/**
	 * Adds command lines and then reruns the include and ignore filters, so command-line include
	 * patterns can now be judged.
	 */
	private void discoverCommandLineDetails(HashMap<String, Process> newJavaProcessess, HashMap<String, Process> containerRTProcesses) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Discovering COMMAND LINE details by using jcmd command.!!!", loggerDispStr);
		if(APMUtils.isWindows())
			discoveryCommandLineDetailsForWindows(newJavaProcessess);
		else
			discoverCommandLineDetailsForUnix(newJavaProcessess);
		
		filterIncludeExcludeProcess(newJavaProcessess, containerRTProcesses);
	}
	
	/**
	 * On Windows the command line always comes from jcmd with an empty prefix. It is only fetched
	 * for processes whose version was found and whose command line is not yet discovered. Output
	 * longer than 1 character replaces the stored command.
	 */
	private void discoveryCommandLineDetailsForWindows(HashMap<String, Process> newJavaProcessess) 
	{
		try
		{
			if(newJavaProcessess != null && !newJavaProcessess.isEmpty())
			{
				for (Entry<String, Process> entry : newJavaProcessess.entrySet()) 
				{
					JavaProcess javaProcess = (JavaProcess)entry.getValue();
					try
					{
						if(!javaProcess.isCmdLineDiscovered() 
								&& javaProcess.isJavaVersionFound())
						{
							String outPut = JcmdUtils.getInstance().getCommandLine(javaProcess.getPid(), "");
							if(outPut.length() > 1)
								javaProcess.setCommand(outPut);
	
							APMDiscoveryLogger.discoveryLogger.trace("{} COMMAND LINE found for PID {} : {}", loggerDispStr,  javaProcess.getPid(), outPut);
						}
					}
					catch(Exception t)
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} COMMAND LINE not found for PID {} due to {} ", loggerDispStr,  javaProcess.getPid(), t);
					}
				}
			}
		}
		catch(Exception t)
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception while invoking COMMAND LINE details.", loggerDispStr, t);
		}
	}

	/**
	 * A command line already filled in from the process listing, at least two non-blank characters
	 * long, is only marked as discovered. Otherwise jcmd is run with the sudo prefix. The same
	 * version and not-yet-discovered conditions as on Windows apply.
	 */
	private void discoverCommandLineDetailsForUnix(HashMap<String, Process> newJavaProcessess) 
	{
		try
		{
			if(newJavaProcessess != null && !newJavaProcessess.isEmpty())
			{
				for (Entry<String, Process> entry : newJavaProcessess.entrySet()) 
				{
					JavaProcess javaProcess = (JavaProcess)entry.getValue();
					try
					{
						if(!javaProcess.isCmdLineDiscovered() && javaProcess.isJavaVersionFound())
						{
							String inputCommand = javaProcess.getCommand();
							if(inputCommand != null && inputCommand.trim().length() > 1 )
							{
								javaProcess.setCommandStatus();
							}
							else
							{
								String outPut = JcmdUtils.getInstance().getCommandLine(javaProcess.getPid(), "sudo");
								if(outPut.length() > 1)
									javaProcess.setCommand(outPut);
	
								APMDiscoveryLogger.discoveryLogger.trace("{} COMMAND LINE found for PID {} : {}", loggerDispStr,  javaProcess.getPid(), outPut);
							}
						}
					}
					catch(Exception t)
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} COMMAND LINE not found for PID {} due to {} ", loggerDispStr,  javaProcess.getPid(), t);
					}
				}
			}
		}
		catch(Exception t)
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception while invoking COMMAND LINE details.", loggerDispStr, t);
		}
	}

	/**
	 * Takes one netstat snapshot, a map from pid to sorted ports, and shares it across all
	 * candidates instead of running netstat per process. A pid with no listening sockets gets no
	 * port, which keeps it eligible for isRetry.
	 */
	private void discoverPortDetails(HashMap<String, Process> newJavaProcessess) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Discovering LISTEN ports using netstat ", loggerDispStr);

		try
		{
			if(newJavaProcessess != null && !newJavaProcessess.isEmpty())
			{
				HashMap<String, TreeSet<ProcessPort>> listenPorts=NetstatUtils.getListenPorts();
				APMDiscoveryLogger.discoveryLogger.trace("{} Listening ports with PID : {} ", loggerDispStr,  listenPorts);
				
				for (Entry<String, Process> entry : newJavaProcessess.entrySet()) 
				{
					JavaProcess javaProcess = (JavaProcess)entry.getValue();
					try
					{
						if(!javaProcess.isPortDiscovered() && !javaProcess.isBlockListed())
						{
							TreeSet<ProcessPort> lps = listenPorts.get(javaProcess.getPid());
							if(lps != null)
								javaProcess.setListeningPort(ProcessPort.toPortNumbers(lps));
						}
					}
					catch(Exception t)
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} Unable to assign LISTEN port for the PID - {} ", loggerDispStr, javaProcess.getPid(), t);
					}
				}
			}
		}
		catch(Exception t)
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception while assigning LISTEN ports", loggerDispStr, t);
		}
	}
	
	/**
	 * Reads system properties through jcmd, under sudo except on Windows, and passes the process
	 * owner along. It skips processes already done, block-listed, or without a found version. The
	 * final filter run follows, so include rules can now use the properties.
	 */
	private void discoverSystemProperties(HashMap<String, Process> newJavaProcessess, HashMap<String, Process> containerRTProcesses) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Discovering SYSTEM.PROPERTIES by using jcmd command.!!!", loggerDispStr);

		try
		{
			if(newJavaProcessess != null && !newJavaProcessess.isEmpty())
			{
				String user = "";
				if(!APMUtils.isWindows())
					user = "sudo";

				for (Entry<String, Process> entry : newJavaProcessess.entrySet()) 
				{
					JavaProcess javaProcess = (JavaProcess)entry.getValue();
					try
					{
						if(!javaProcess.isSystemProperyDiscovered() && !javaProcess.isBlockListed() && javaProcess.isJavaVersionFound())
						{
							ArrayList<String> sysp = JcmdUtils.getInstance().getSystemProperties(javaProcess.getPid(), user, javaProcess.getUser());   
							if(sysp != null)
								javaProcess.setSystemProperties(sysp);
						}
					}
					catch(Exception t)
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} Unable to assign SYSTEM.PROPERTIES for pid - {}", loggerDispStr, javaProcess.getPid(), t);
					}
				}	
			}
		}
		catch(Exception t)
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception while assigning SYSTEM.PROPERTIES.", loggerDispStr, t);
		}

		filterIncludeExcludeProcess(newJavaProcessess, containerRTProcesses);
	}

	/**
	 * Checks the command line, then the executable, then the system properties, and stops at the
	 * first source that yields a type. Null, empty or "none" (in any case) counts as no match. The
	 * status tag records which source matched. With no match nothing is set, so isRetry can choose
	 * the process again later.
	 */
	private void discoverServerTypes(HashMap<String, Process> newJavaProcessess) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Discovering SERVER TYPES !!!", loggerDispStr);

		try
		{
			if(newJavaProcessess != null && !newJavaProcessess.isEmpty())
			{
				for (Entry<String, Process> entry : newJavaProcessess.entrySet()) 
				{
					JavaProcess javaProcess = (JavaProcess)entry.getValue();
					try
					{
						if(!javaProcess.isServerTypeDiscovered() && !javaProcess.isBlockListed())
						{
							String stype = serverTypePatterenMatcher.getComponentType(javaProcess.getCommand(), javaProcess);
							if(stype != null && stype.length() > 0 && !stype.equalsIgnoreCase("none"))
							{
								javaProcess.setServerType(stype);
								javaProcess.setServerTypeStatus(TAG.SERVER_TYPE_FOUND_IN_CMDLINE);
								continue;
							}

							stype = serverTypePatterenMatcher.getComponentTypeFromExecutable(javaProcess.getExecutable(), javaProcess);
							if(stype != null && stype.length() > 0 && !stype.equalsIgnoreCase("none"))
							{
								javaProcess.setServerType(stype);
								javaProcess.setServerTypeStatus(TAG.SERVER_TYPE_FOUND_IN_EXECUTABLE);
								continue;
							}

							stype = serverTypePatterenMatcher.getComponentTypeFromSystemProperty(javaProcess.getSystemPropertiesAsString(), javaProcess);
							if(stype != null && stype.length() > 0 && !stype.equalsIgnoreCase("none"))
							{
								javaProcess.setServerType(stype);
								javaProcess.setServerTypeStatus(TAG.SERVER_TYPE_FOUND_IN_SYSTEM_PROPERTIES);
								continue;
							}
						}
					}
					catch(Exception t)
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} Unable to assign SERVER TYPE for pid - {}", loggerDispStr, javaProcess.getPid(), t);
					}
				}
			}
		}
		catch(Exception t)
		{
			APMDiscoveryLogger.discoveryLogger.warn("{} Exception while assigning SERVER TYPE", loggerDispStr, t);
		}

	}

	/**
	 * Turns the list into a pid-keyed map. When two entries share a pid, the later one in the list
	 * is kept.
	 */
	private Map<String, Process> getAsMap(ArrayList<Process> javaProcessList) {
		Map<String, Process> procMap = new HashMap<String, Process>();
		if(javaProcessList != null)
		{
			for (int i = 0; i < javaProcessList.size(); i++) 
			{
				Process javaProcess = javaProcessList.get(i);
				String pid = javaProcess.getPid();
				try {
					procMap.put(pid, javaProcess);
				} catch (Exception exception) {
					APMDiscoveryLogger.discoveryLogger.warn("{} Unable to store data to repo  - {} ", loggerDispStr, pid, exception);
				}
			}
		}
		APMDiscoveryLogger.discoveryLogger.trace("{} javaProcessList  - {} ", loggerDispStr, procMap);
		return procMap;
	}

	/**
	 * A null repository means nothing is treated as discovered. The decision for a pid and uptime
	 * belongs to the repository's process data.
	 */
	private boolean isAlreadyDiscovered(JavaDiscoveryRepository javaLiveRepository, String pid, long uptime) 
	{
		boolean isAlreadyDiscovered = false;
		if(javaLiveRepository != null)
			isAlreadyDiscovered = javaLiveRepository.getDiscoveredProcessData().isAlreadyDiscovered(pid, uptime);
		return isAlreadyDiscovered; 
	}

	/**
	 * Uses the same pid-and-uptime lookup as isAlreadyDiscovered, against the block-list
	 * repository. A null repository gives false.
	 */
	private boolean isAlreadyBlockListed(JavaDiscoveryRepository javaBlockListRepo, String pid, long uptime) 
	{
		boolean isAlreadyBlockListed = false;
		if(javaBlockListRepo != null)
			isAlreadyBlockListed = javaBlockListRepo.getDiscoveredProcessData().isAlreadyDiscovered(pid, uptime);
		return isAlreadyBlockListed; 
	}

	/**
	 * True only for a non-null map with at least one entry. doActivity uses it to decide whether
	 * the next stage runs.
	 */
	private boolean isNewProcessFound(HashMap<String, Process> newJavaProcessess) 
	{
		if(newJavaProcessess != null && newJavaProcessess.size() > 0)
			return true;
		else 
			return false;
	}
	
	/**
	 * Moves processes the JavaProcess itself reports as having an excluded port into the set-aside
	 * map and tags them BLOCK_LISTED. Unlike the other filters, it puts them there with no
	 * ProcessInfo exception.
	 */
	private void removeProcessOfExcludedPort(HashMap<String, Process> newJavaProcessess, HashMap<String, Process> containerRTProcesses) 
	{
		APMDiscoveryLogger.discoveryLogger.trace("{} Trying to remove processes which has blocked ports[port available in excluded port range]", loggerDispStr);

		if (newJavaProcessess != null && newJavaProcessess.size() > 0) 
		{
			try 
			{
				Iterator<Entry<String, Process>> iterator = newJavaProcessess.entrySet().iterator();
				while (iterator.hasNext()) 
				{
					Entry<String, Process> element = iterator.next();
					JavaProcess javaProcess = (JavaProcess)element.getValue(); 
					String pid = javaProcess.getPid();
					javaProcess.getPort();
					
					try 
					{
						if (javaProcess.isExcludedPortFound()) 
						{
							APMDiscoveryLogger.discoveryLogger.trace("{} Block listed {} : {} - {}  ", loggerDispStr,  pid, javaProcess.getCommand(), javaProcess.getExecutable());
							javaProcess.setStatus(TAG.BLOCK_LISTED);
							iterator.remove();
							containerRTProcesses.put(pid, javaProcess);
						} 
					} 
					catch (Exception exception) 
					{
						APMDiscoveryLogger.discoveryLogger.warn("{} Unable to validate pid - {} ", loggerDispStr,  pid, exception);
					}
				}
			} 
			catch (Exception exception) 
			{
				APMDiscoveryLogger.discoveryLogger.warn("{} filterNewProcessOnly() Unable to parse process details ", loggerDispStr, exception);
			}
		}
	}
	
	/**
	 * Reports the OS and Java info held by the ApmConfigManager singleton, then both matchers' own
	 * string forms.
	 */
	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();
		builder.append(" JavaProcessDiscoveryHelper={");
		builder.append("OS="+ApmConfigManager.getInstance().getOsType());
		builder.append(", Java="+ApmConfigManager.getInstance().getJavaInfo());
		builder.append(", "+serverTypePatterenMatcher);
		builder.append(", "+processPatternMatcher);
		builder.append("}");
		return builder.toString();
	}

}
