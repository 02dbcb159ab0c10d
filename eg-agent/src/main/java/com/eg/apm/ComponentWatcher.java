/*
 * A periodic timer task that decides which offload tests each registered APM component runs, reads
 * their settings from eg_agents.ini, and attaches custom pattern (CPC) maps from eg_apm.ini to
 * components. run() refreshes global APM configuration first. It then calls componentWatcher,
 * which rebuilds per-component test configs when eg_agents.ini changes and otherwise runs a
 * throttled heartbeat pass. Next it calls getCPCData, and last the optional ini clean-up. State
 * carries between runs in the instance flags (isFirstTime, isEgApmIniModified, prepareCpcData,
 * doReadForDeletedComponent) and in the static maps apmOffloadTests and previousTable.
 * apmOffloadTests must be filled before updateTestConfigs runs, because that method returns early
 * for a language with no entry.
 */
package com.eg.apm;

import com.eg.EgAgentInfo;
import com.eg.EgInstallInfo;
import com.eg.jtm.BTMConstants;
import com.eg.jtm.PropsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimerTask;

/**
* From this class we will decide which Test need to monitor for which component.
* We are sending test config info to each component.
*/
final class ComponentWatcher extends TimerTask
{
	private static final String loggerDispStr = "[ComponentWatcher]";		
	/**
	 * Keyed by component ID; holds a copy of the last test config pushed to that component, taken
	 * before the JVMTestsInfo marker is added. Being static, it is shared by every instance of
	 * this class.
	 */
	private static final HashMap<String, HashMap> previousTable = new HashMap<String, HashMap>();	
	/**
	 * -1 means eg_agents.ini has not been checked yet, so the first componentWatcher pass treats
	 * the file as modified.
	 */
	private long lastModifiedTime = -1;
	String egApmIniFile = EgInstallInfo.getInstallDir() + BTMConstants.agentConfigPath + "eg_apm.ini";	
	EgAgentInfo egApmIniInfo = new EgAgentInfo("agent", egApmIniFile);	
	/**
	 * Stays true until a run gets past the monitoring-enabled check and finishes all steps; while
	 * true, offload test names and CPC data are re-read whatever the file state.
	 */
	private boolean isFirstTime = true;
	/**
	 * Starts true so CPC maps are built on the first run; prepareConfigs sets it again when a
	 * component requests CPC configs, and getCPCData clears it after rebuilding.
	 */
	private boolean prepareCpcData = true;
	/**
	 * Set when a component is unregistered because its eg_agents.ini section is gone; until
	 * componentWatcher finishes a full pass, it forces later components to re-read their tests
	 * even if the ini is unchanged.
	 */
	private boolean doReadForDeletedComponent = false;
	boolean isEgApmIniModified = false;	
	/**
	 * -1 until the first heartbeat pass; afterwards, the time of the last pass in epoch
	 * milliseconds.
	 */
	private long lastHeartBeatTimeCheck = -1;
	/**
	 * Per language, the test names listed under OFFLOAD_SUPPORTING_TEST_NAMES in eg_apm.ini;
	 * cleared and rebuilt as a whole by getOffloadTestsByLanguage.
	 */
	private static final HashMap<APMLanguage, ArrayList<String>> apmOffloadTests = new HashMap<APMLanguage, ArrayList<String>>();
	private static final HashMap<String, APMLanguage> languageMap = new HashMap<>();

	/**
	 * Lookups are case-sensitive, so only these exact tokens are recognised; "true" counts as
	 * JAVA, so a line like "JvmThreadTest=true" lists a Java test.
	 */
	static
	{
		languageMap.put("JAVA", APMLanguage.JAVA);
		languageMap.put("NODEJS", APMLanguage.NODEJS);
		languageMap.put("true", APMLanguage.JAVA);
	}
	
	public ComponentWatcher()
	{
		
	}

	public void run()
	{
		try
		{
			if(ApmDemoInfo.isDemoMode())
			{
				boolean isUpdated = ApmDemoInfo.checkForUpdate();
				if(isUpdated)
				{
					ApmConfigManager.getInstance().updateDemoConfigs();
				}
			}
			
			// Returning here leaves isFirstTime true, so the forced first-time reads repeat once
			// monitoring is enabled.
			ApmConfigManager.getInstance().checkForUpdate();			
			if(!ApmConfigManager.getInstance().isAPMMonitoringEnabled())
				return;
			
			// Computed once per run; componentWatcher may force it to true when no offload tests
			// are known, which then also forces the CPC rebuild and passes true to the clean-up
			// later in this run.
			isEgApmIniModified = egApmIniInfo.checkForUpdate();
			JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} isEgApmIniModified : {}", loggerDispStr, isEgApmIniModified);
			
			APMComponentIDRepository repository = APMComponentIDRepository.getRepository();
		
			try
			{
				componentWatcher(repository);				
			}
			catch (Exception e)
			{
				JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Unable to do component watcher tracker : {} ", loggerDispStr, e);
			}			
			try 
			{
				getCPCData();
			} 
			catch (Exception e) 
			{
				JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Unable to get Custom BTM configuration from eg_apm.ini : {}", loggerDispStr, e);				
			}
			
			try
			{
				if(ApmConfigManager.getInstance().isCleanUpEnabled())
				{
					APMCleanUpUtils apmCleanUpUtils = new APMCleanUpUtils();
					apmCleanUpUtils.initCleanUpProcess(isEgApmIniModified);
				}
			}
			catch (Exception e)
			{
				APMDiscoveryLogger.discoveryLogger.warn("{} Unable to do ini clean up process {}", loggerDispStr, e);
			}
			// Each step above catches its own exceptions, so a failing step does not stop the
			// later steps or this reset.
			isFirstTime = false;
		}
		catch(Exception e)
		{
			JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Unable to do component watcher tracker : {}", loggerDispStr, e);
		}
	}
	
	/**
	 * Each variable in the section has the form "ctrlPort:txnPort:name"; entries without exactly
	 * three parts, or whose "ctrlPort:txnPort" site ID is unknown to the repository, are skipped.
	 * Results are merged into cpcTable under the site ID, so BT and KBT entries for one site build
	 * up in a single map.
	 */
	private HashMap computeCpcdata(String section, HashMap cpcTable, boolean isBt)
	{		
		String[] iniVariables = egApmIniInfo.getVariables(section);		
		if(iniVariables != null && iniVariables.length > 0)
		{					
			List list = Arrays.asList(iniVariables);						
			JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Offload CPC components from eg_apm.ini :  {} ", loggerDispStr, list);						
			for(int i = 0; i < list.size(); i++)
			{				
				String value = (String) list.get(i);
				String variable = value != null ? value : "";				
				String siteId="",ctrlPort="",txnPort="", cpcValue="";
				
				String transactionID[] = variable.split(":");				
				if(transactionID != null && transactionID.length == 3)
				{
					ctrlPort = transactionID[0];
					txnPort = transactionID[1];
					siteId = ctrlPort+":"+txnPort;		
					
					if(APMComponentIDRepository.getRepository().isSiteIdAvailable(siteId))
					{
						cpcValue = egApmIniInfo.getValue(section, variable);
						
						cpcValue = cpcValue != null ? cpcValue : "";
						// Worked example: BT variable "8080:9090:Login" with value "/login" gives
						// id "Login#B=/login". A KBT entry for a site whose map already holds
						// Login#B and cpcInfo gives "CPC2#KB=..."; the count includes the cpcInfo
						// marker, and a site not yet in the table starts at "CPC1".
						String id = isBt ? transactionID[2] + "#B=" + cpcValue : "CPC" + (cpcTable.containsKey(siteId) ? ((HashMap)cpcTable.get(siteId)).size() : 1) + "#KB=" + cpcValue;
						HashMap cpcData = parseCpcData(id);					
						
						if(cpcTable.containsKey(siteId))
						{
							HashMap existingCpcTable = (HashMap)cpcTable.get(siteId);
							existingCpcTable.putAll(cpcData);
							cpcTable.put(siteId, existingCpcTable);
						}
						else
						{
							cpcTable.put(siteId, cpcData);
						}
					}
				}
			}
		}
		return cpcTable;
	}
	
	/**
	 * Rebuilds the whole CPC table from scratch when eg_apm.ini changed, on the first run, or
	 * after a component requested CPC configs. BT is read before KBT so that KBT numbering counts
	 * the BT entries already stored.
	 */
	private void getCPCData()
	{
		try
		{
			if(isEgApmIniModified || isFirstTime || prepareCpcData)
			{
				HashMap<String, HashMap> cpcTable = new HashMap<>();
				cpcTable = computeCpcdata("CUSTOM_PATTERN_CONFIGURATION_BT", cpcTable, true);
				cpcTable = computeCpcdata("CUSTOM_PATTERN_CONFIGURATION_KBT", cpcTable, false);

				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{}  fullCPCData : {}", loggerDispStr, cpcTable);
				// An empty table pushes nothing, so components keep any maps they already have;
				// checkForDeletedComponents still gives a marker-only map to components that have
				// none.
				if(cpcTable.size()>0)
				{
					setCpcTable(cpcTable);
				}
				
				checkForDeletedComponents();
				
				// Reached only when nothing above threw; after a failure the rebuild is tried
				// again on the next run.
				prepareCpcData = false;
			}
		}
		catch(Exception e)
		{
			JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Unable to get Custom BTM configuration from eg_apm.ini : {} ", loggerDispStr, e);
		}
	}

	/**
	 * Runs at most once per 300000 ms (five minutes); the first call runs at once. For each
	 * non-discovery component it checks for a lost heartbeat, then handles any pending config
	 * requests.
	 */
	private void heartBeatCheck(EgAgentInfo agentsInfo)
	{
		try
		{			
			boolean doHeartBeatCheck = false;
			long timeNow = System.currentTimeMillis();
			if(lastHeartBeatTimeCheck > 0)
			{				
				if((timeNow - lastHeartBeatTimeCheck) > 300000L)
				{
					doHeartBeatCheck = true;
					lastHeartBeatTimeCheck = timeNow;
				}
			}
			else
			{
				lastHeartBeatTimeCheck = timeNow;
				doHeartBeatCheck = true;				
			}
			
			if(!doHeartBeatCheck)
				return;
			
			Set<? extends java.util.Map.Entry<?,?>> entrySet = APMComponentIDRepository.getRepository().getComponentRepository().entrySet();
			for(java.util.Map.Entry<?, ?> entry : entrySet)
			{
				String key = (String) entry.getKey();				
				if((key != null)&&(key.startsWith("DISCOVER_ME_")))
				{
					continue;
				}
				
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Doing heartbeat check for : {}",loggerDispStr, key);
				APMComponent component = APMComponentIDRepository.getRepository().getAPMComponent(key);
				if(component == null)
					continue;
				
				checkAutoUnmanage(component);
				prepareConfigs(component, agentsInfo);
			}
		}
		catch(Exception e)
		{
			JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Unable to do heartbeat time check BTM : {}",loggerDispStr, e);
		}
	}
		
	/**
	 * Consumes the component's request flags. A JVM request rebuilds tests with the modified flag
	 * forced true, so the ini is re-read. A CPC request only sets prepareCpcData, and the rebuild
	 * happens in getCPCData, which run calls after componentWatcher in the same run.
	 */
	private void prepareConfigs(APMComponent component, EgAgentInfo agentsInfo)
	{
		if(component.isPrepareJvmTestConfigs())
		{
			JavaBTMLogger.btmLogger.info("{} [eGTest_Config_Request] Preparing jvm test configs for {} - {}", loggerDispStr, component.getID(), component.getNickWithPort());
			getEnabledTestsAndConfigsFromIni(component, agentsInfo, true, false);
			component.setPrepareJvmTestConfigs(false);
		}
		
		if(component.isPrepareCpcConfigs())
		{
			JavaBTMLogger.btmLogger.info("{} [eGTest_Config_Request] Preparing cpc configs for {} - {}",loggerDispStr, component.getID(), component.getNickWithPort());
			prepareCpcData = true;
			component.setPrepareCpcConfigs(false);
		}		
	}
	
	/**
	 * Keys are "ctrlPort:txnPort" site IDs used directly as component IDs; entries with no
	 * matching component are ignored.
	 */
	private void setCpcTable(HashMap cpcTable)
	{
		Set<java.util.Map.Entry<?,?>> entrySet = cpcTable.entrySet();
		
		for(java.util.Map.Entry<?, ?> entry : entrySet)
		{
			String key = (String) entry.getKey();
			HashMap value = (HashMap)entry.getValue();

			APMComponent component = APMComponentIDRepository.getRepository().getAPMComponent(key);			
			if(component != null)
			{				
				component.setCPCPatternMap(value);
			}
		}
	}

	/**
	 * Gives each registered component that has no pattern map for the default worker a map holding
	 * only the cpcInfo marker; components that already have a map are left unchanged.
	 */
	private void checkForDeletedComponents()
	{			
		Set<? extends java.util.Map.Entry<?,?>> entrySet = APMComponentIDRepository.getRepository().getComponentRepository().entrySet();
		for(java.util.Map.Entry<?, ?> entry : entrySet)
		{		
			String key = (String) entry.getKey();
			APMComponent component = APMComponentIDRepository.getRepository().getAPMComponent(key);	
			if(component == null)
				continue;
			
			HashMap cpcPatternMap = component.getCPCPatternMap(Component.DEFAULT_WORKER_ID,Component.DEFAULT_WORKER_ID);			
			if(cpcPatternMap == null)
			{
				cpcPatternMap = new HashMap();
				cpcPatternMap.put("cpcInfo", "cpcInfo");
				component.setCPCPatternMap(cpcPatternMap);
			}				
		}		
	}
	
	/**
	 * Splits the input on commas and each token at its first "="; keys and values are trimmed, and
	 * pairs where either is empty are dropped. The cpcInfo marker is added only when at least one
	 * pair survives, so null or empty input gives an empty map.
	 */
	private HashMap parseCpcData(String str)
	{
		HashMap cpcData = new HashMap();
		
		if(str == null || str.length() <= 0)
			return cpcData;
		
		if(str != null && str.length() > 0)
		{
			String[] strArray = str.split(",");
			if(strArray != null && strArray.length > 0)
			{				
				Map entry = new HashMap();
				for(int i = 0; i < strArray.length; i++)
				{					
					String token = strArray[i];				
					if(token != null && token.length() > 0)
					{						
						String key = token.substring(0, token.indexOf("=")).trim();
						String value = token.substring(token.indexOf("=") + 1).trim();
						if(key != null && key.length() > 0 && value != null && value.length() > 0)
							entry.put(key, value);						
					}
				}
				if(entry != null && entry.size() > 0)
				{
					cpcData.putAll(entry);
					cpcData.put("cpcInfo", "cpcInfo");
				}
			}
		}		
		return cpcData;
	}
	
	/**
	 * Appends without checking for duplicates, so a test listed twice for one language appears
	 * twice.
	 */
	private void updateOffLoadTestDetails(APMLanguage language, String testName)
	{
		if( apmOffloadTests.containsKey(language))
		{
			apmOffloadTests.get(language).add(testName);
		}
		else
		{
			ArrayList<String> names = new ArrayList<>();
			names.add(testName);
			apmOffloadTests.put(language, names);
		}			
	}
	
	/**
	 * Each line is "TestName=LANG" or "TestName=LANG1,LANG2". Lines with no "=", or with "="
	 * first, are skipped, and unknown language tokens are ignored. For example,
	 * "JvmThreadTest=JAVA,NODEJS" adds the test to both language lists.
	 */
	private void getOffloadTestsByLanguage(String[] testDetails)
	{		
		ArrayList<String> offloadTestNames = new ArrayList<String>();
		// Clearing first means a test removed from the ini also disappears from every language
		// list.
		apmOffloadTests.clear();
		
		for(int index = 0 ; index < testDetails.length; index++)
		{
			String testDetail = testDetails[index];
			int delim = testDetail.indexOf("=");
			if(delim > 0)
			{
				String key = testDetail.substring(0, delim);
				String value = testDetail.substring(delim + 1);
				boolean checkStatus = false;
				// A value that starts with a comma goes to the single-token branch, where the
				// whole string is looked up and fails to match.
				if(value.indexOf(",") > 0)
				{
					StringTokenizer stringTokenizer = new StringTokenizer(value, ",");
					int count = stringTokenizer.countTokens();
					for(int counter = 0; counter < count ; counter++)
					{						
						String token = stringTokenizer.nextToken();
						APMLanguage  apmLanguage = languageMap.get(token);						
						if(apmLanguage != null)
						{
							updateOffLoadTestDetails(apmLanguage, key);
							checkStatus = true;
						}
					}
					
				}
				else
				{
					APMLanguage apmLanguage = languageMap.get(value);
					
					if(apmLanguage == null)
						continue;					
					updateOffLoadTestDetails(apmLanguage, key);
					checkStatus = true;
				}
				
				if(checkStatus)
				{
					offloadTestNames.add(key);
				}
			}
		}
	}
	
	/**
	 * Reads only when eg_apm.ini changed or on the first run; if the section is missing or empty,
	 * the existing apmOffloadTests contents are kept.
	 */
	private void getOffloadTestNamesFromIni()
	{
		try
		{
			if(isEgApmIniModified || isFirstTime)
			{
				String[] testDetails = egApmIniInfo.getLinesUnderSubject("OFFLOAD_SUPPORTING_TEST_NAMES");
				if(testDetails != null && testDetails.length > 0)
				{
					getOffloadTestsByLanguage(testDetails);
				}
			}
		}
		catch(Exception e)
		{
			JavaBTMOffloadLogger.btmOffLoadLogger.error("{} unable to get offloadtestnames from eg_apm.Ini {}",loggerDispStr, e);
		}
	}
	
	/**
	 * Nothing runs, not even the heartbeat pass, while the repository is empty. A change in
	 * eg_agents.ini's modification time (or the first call) triggers a full rebuild of every
	 * component's test config. Otherwise only the throttled heartbeat pass runs.
	 */
	private void componentWatcher(APMComponentIDRepository repository)
	{
				
		if(repository.getComponentRepository().size() == 0)
		{
			JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} APM Component repository is empty." , loggerDispStr);
			return;
		}
		
		// Cleared only when at least one component is processed in the rebuild loop; if all
		// entries are skipped, the heartbeat pass still runs.
		boolean doHeartBeatCheck = true;
		boolean isAgentsIniModified = false;
		EgAgentInfo agentsIni = new EgAgentInfo("agent");
		long currentModifiedTime = agentsIni.lastModified();
		if(lastModifiedTime > -1)
		{
			if(currentModifiedTime != lastModifiedTime)
			{
				isAgentsIniModified = true;						
				lastModifiedTime = currentModifiedTime;
			}
		}
		else
		{
			lastModifiedTime = currentModifiedTime;
			isAgentsIniModified = true;
		}
		
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} isAgentsIniModified : {}", loggerDispStr, isAgentsIniModified);
		
		if(isAgentsIniModified || isFirstTime)
		{
			getOffloadTestNamesFromIni();
			if(JavaBTMOffloadLogger.btmOffLoadLogger.isTraceEnabled())
			{
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} eg_agents.ini is modified {} ", loggerDispStr, currentModifiedTime);			 
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} isFirstTime : {}", loggerDispStr, isFirstTime);
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} offloadTestNames : {}", loggerDispStr, apmOffloadTests);
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} ComponentIDTable : {}", loggerDispStr, repository.getComponentRepository());
			}
			
			// Forcing isEgApmIniModified makes the second call re-read the section even though the
			// ini reported no change; it also forces the CPC rebuild and the clean-up later in
			// this run.
			if(apmOffloadTests == null || apmOffloadTests.isEmpty())
			{
				JavaBTMOffloadLogger.btmOffLoadLogger.info("{} offloadTestNames is null or empty, trying to read offloadTestNames from eg_apm.ini",loggerDispStr );
				isEgApmIniModified = true;
				getOffloadTestNamesFromIni();
			}
			
			if(apmOffloadTests == null || apmOffloadTests.isEmpty())
			{
				JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} offloadTestNames is null or empty, Skipping further processes of ComponentWatcher Tracker ",loggerDispStr );
				return;
			}
			
			Set<? extends java.util.Map.Entry<?,?>> entrySet = repository.getComponentRepository().entrySet();
			for(java.util.Map.Entry<?, ?> entry : entrySet)
			{
				String key = (String) entry.getKey();				
				if((key != null)&&(key.startsWith("DISCOVER_ME_")))
				{
					continue;
				}
				
				JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Doing Component tracker task for : {}",loggerDispStr, key);
				APMComponent component = repository.getAPMComponent(key);
				if(component == null)
					continue;
				
				checkAutoUnmanage(component);
				
				doHeartBeatCheck = false;
				getEnabledTestsAndConfigsFromIni(component, agentsIni, isAgentsIniModified, true);		
			}
			// The full pass has re-read every component, so the re-read forced by an earlier
			// unregistration is no longer needed.
			doReadForDeletedComponent = false;
		}
		
		if(doHeartBeatCheck)
		{
			heartBeatCheck(agentsIni);
		}
	}

	/**
	 * Returns null when the language has no listed tests; the result is passed as the test filter
	 * when looking up a component's section.
	 */
	private String[] getOffLoadTestsByLanguage(APMLanguage apmLanguage)
	{
		String[] testNames = null;
		ArrayList<String> testNameArray = apmOffloadTests.get(apmLanguage);
		
		if(testNameArray != null)
		{			
			testNames  = new String[testNameArray.size()];
			testNames = testNameArray.toArray(testNames);
		}
		
		return testNames;
	}
	
	/**
	 * Acts only if eg_agents.ini changed, the component's status flag is set, or a component was
	 * unregistered earlier in this pass. When no section matches the component's nickname, port
	 * and language tests, its APM config entries are deleted and it is unregistered.
	 */
	private void getEnabledTestsAndConfigsFromIni(APMComponent component, EgAgentInfo agentsIni, boolean isAgentsIniModified, boolean compareWithPreviousTable)
	{
		boolean isComponentStatus = false;
		if(component.isComponentOrEntityStatus())
			isComponentStatus = true;
		
		String nickName = component.getNickName();
		String port = component.getHostPort();
		APMLanguage apmLanguage = component.getAPMLanguage();
		
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} doReadForDeletedCommonent : {}", loggerDispStr, doReadForDeletedComponent);
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} doReadForNewComponent : {}", loggerDispStr, isComponentStatus);
		if(isAgentsIniModified || isComponentStatus || doReadForDeletedComponent)
		{			
			String subject = null;
			String[] tests = agentsIni.getTestsForTarget(nickName, "offload");
			
			if(tests == null)
			{
				// Used only when no tests are listed directly under the nickname; the section is
				// then found by nickname, port and this language's offload test names.
				subject = agentsIni.getSubjectForThisCompoent(nickName, port, getOffLoadTestsByLanguage(apmLanguage));
				if(subject == null)
				{
					String componentID = component.getID();
					JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} SECTION not found in eg_agents.ini {} - {}", loggerDispStr,nickName, subject);					
					JavaBTMOffloadLogger.btmOffLoadLogger.error("{} SECTION not found in eg_agents.ini for {}. Marking as unmanaged component and removed from respository ", loggerDispStr, componentID);
					APMConfigUtils.getInstance().processApmConfigIni(componentID, true, "delete_all", apmLanguage, "agent");
								
					//marking as removed Component	
					APMComponentIDRepository.getRepository().unRegisterComponent(componentID,false,false);
					
					doReadForDeletedComponent = true;
					return;
				}
				else
				{
					JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} SECTION found in eg_agents.ini for {} - {}", loggerDispStr, nickName, subject);
				}
				
				tests = agentsIni.getTestsForTarget(subject, "offload");
			}
			
			// The port-suffixed names must stay index-aligned with tests, because
			// updateTestConfigs reads tests at the index where a suffixed name matched.
			String[] tests_with_port = agentsIni.getTests(tests, "offload");
			
			updateTestConfigs(component, tests, tests_with_port, false, compareWithPreviousTable);
			APMWorkerHelper.getInstance().clearRepository(component);	
			
			if(isComponentStatus)
			{
				component.changeComponentOrEntityStatus();
			}
		}		
	}
	
	/**
	 * Applies only to tests whose names start with "Jvm". It sets JVM_METRIC_COLLECTION and
	 * isAgentLess in testConfigs, plus extra keys for the memory and thread tests.
	 */
	private void updateInfraTestConfig(String componentId, String testName, HashMap<String, String> fullConfigs,  HashMap testConfigs, boolean isAgentLess) 
	{		
		if(testName.startsWith("Jvm"))
		{
			boolean jvmMetricCollection = false;		  
			try
			{
				// metric_collection_type equal to "false" (any case) is what sets
				// JVM_METRIC_COLLECTION to "true"; any other value, or none, gives "false".
				String value = fullConfigs.get("metric_collection_type");
				if(value != null && value.equalsIgnoreCase("false"))
				{
					jvmMetricCollection = true;
				}
			}
			catch (Exception e) 
			{
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("Exception while finding metric_collection_mode for the {} and entity {} - {}",componentId, testName, e.getMessage());
			}
			
			if(jvmMetricCollection)
			{
				if(testName.equalsIgnoreCase("JvmMemoryDetailsTest"))
				{
					String heapAnalysisEnabled = fullConfigs.get("Heap_Analysis");
					String javaHome = fullConfigs.get("Java_Home");					
					if(heapAnalysisEnabled != null)
					{
						testConfigs.put("Heap_Analysis", heapAnalysisEnabled);
					}
					
					if(javaHome != null)
					{					
						testConfigs.put("Java_Home", javaHome);
					}
				}
				else if(testName.equalsIgnoreCase("JvmThreadTest"))
				{				
					// Defaults to -1 and is replaced only when the configured value parses as an
					// integer: "50" is kept, while a missing value or "abc" leaves -1.
					testConfigs.put("Thread_Dump_Limit", "-1");
					String thread_dump_limit = fullConfigs.get("Thread_Dump_Limit");
					try
					{
						Integer.parseInt(thread_dump_limit);
						testConfigs.put("Thread_Dump_Limit", thread_dump_limit);
					}
					catch(Exception e)
					{
					}				
				}
				testConfigs.put("JVM_METRIC_COLLECTION", "true");		
			}
			else
			{
				testConfigs.put("JVM_METRIC_COLLECTION", "false");
			}
			
			// Only "y", in either case, marks the test agentless; any other value or a missing key
			// writes "false".
			String agentLess = fullConfigs.get("agentless");
			
			if(agentLess != null && agentLess.length() > 0 && agentLess.equalsIgnoreCase("y"))
			{
				isAgentLess = true;
				testConfigs.put("isAgentLess", "true");
			}
			else
			{
				testConfigs.put("isAgentLess", "false");
			}
		}
	}

	/**
	 * For each offload test of the component's language, looks for "TestName_port" among the
	 * enabled port-suffixed tests (ignoring case). A test counts as found only if its parsed
	 * config also has rptName equal to the nickname and port equal to the host port. Tests that
	 * are not found are removed from the component and written as "false".
	 */
	private void updateTestConfigs(APMComponent component, String[] tests, String[] testsWithPort, boolean isInitial, boolean compareWithPrevious)
	{
		ArrayList<String> apmSupportTestNames = apmOffloadTests.get(component.getAPMLanguage());
		// Without listed tests for the language, the component's existing config is left
		// untouched.
		if(apmSupportTestNames == null || apmSupportTestNames.isEmpty())
		{
			return;
		}
		
		String port = component.getHostPort();
		String nickName = component.getNickName();
		
		List enabledAgentsTestWithPort = Arrays.asList(testsWithPort);
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Enabled agents tests with port:  {}",loggerDispStr,enabledAgentsTestWithPort);
		
		HashMap testConfig = new HashMap();			
		String componentId = component.getID();
		APMLanguage language = component.getAPMLanguage();
		
		for(int i = 0 ; i < apmSupportTestNames.size(); i++)
		{
			String testName = apmSupportTestNames.get(i);	
			// For example, JvmThreadTest on port 8080 is matched against "JvmThreadTest_8080".
			String checkName = testName + "_" + port;
			boolean isFound = false;
						
			for(int idx = 0 ; idx < enabledAgentsTestWithPort.size(); idx++)
			{
				String test = (String) enabledAgentsTestWithPort.get(idx);
				if(test == null)
					continue;
				
				if(checkName.equalsIgnoreCase(test))
				{
					HashMap fullConfigs = getFullConfigs(tests[idx], testName);
					String measure_period = (String) fullConfigs.get("egMeasPeriod");
					String reportName = (String) fullConfigs.get("rptName");
					String reportPort = (String) fullConfigs.get("port");	
					
					// A name match with a different report name or port still counts as not found,
					// so that test is switched off.
					boolean matched = reportName != null && reportName.equalsIgnoreCase(nickName) && reportPort != null && reportPort.equalsIgnoreCase(port);
					
					if(matched)
					{
						if(measure_period != null)
						{
							testConfig.put(testName, "true");
							testConfig.put(testName + "Frequency", measure_period);
						}
						
						isFound = true;
						if(language == APMLanguage.JAVA)
						{					
							updateInfraTestConfig(componentId, testName, fullConfigs, testConfig, isInitial);
						}
						else if(language == APMLanguage.NODEJS)
						{					
							updateInfraTestConfig(componentId, testName, fullConfigs, testConfig, isInitial);
						}
						
						//registering test to repository
						APMComponentIDRepository.getRepository().registerComponent(componentId, testName, language);						
					}					
				}
			}
			
			if(isFound == false)
			{		
				component.removeEntity(testName);
				testConfig.put(testName, "false");
				continue;
			}
		}
		
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Offload test config:- compareWithPreviousData - {} ", loggerDispStr, compareWithPrevious);
						
		// The map can stay empty when every matched test lacks egMeasPeriod and is not a Jvm test;
		// then nothing is stored or pushed.
		if(testConfig.size() > 0)
		{
			HashMap prevConfigs = new HashMap(testConfig);
			previousTable.put(componentId, prevConfigs);
			testConfig.put("JVMTestsInfo","JVMTestsInfo");
			component.setInfraTestConfig(testConfig);
		}
		
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Current JVM Configuration for ({}) : {}"  , loggerDispStr, componentId, component.getInfraTestConfig());
	}
	
	/**
	 * Reads the text from the "host" word after "-host" up to the last comma, collapses doubled
	 * and tripled spaces, and splits on " -" into "name value" pairs. For example, "... -host h1
	 * -port 8080 -rptName app -egMeasPeriod 300,..." gives host=h1, port=8080, rptName=app,
	 * egMeasPeriod=300.
	 */
	private HashMap getFullConfigs(String value, String test)
	{		
		HashMap fullConfigs = new HashMap();
		int hostIndex = value.indexOf("-host");
		int lastIndex = value.lastIndexOf(",");
		String host = value.substring(hostIndex+1, lastIndex).replace("   ", " ").replace("  ", " ");
		String array[] = host.split(" -");
		
		for(int j = 0; j < array.length ; j++)
		{
			String pair[] = array[j].split(" ");
			fullConfigs.put(pair[0], pair[1]);			
		}
		
		return fullConfigs;  
	}

	/**
	 * Skipped when no heartbeat time has been recorded (negative) or the component has no
	 * PropsManager.
	 */
	private void checkAutoUnmanage(APMComponent component)
	{
		long curTime = System.currentTimeMillis();
		boolean hb = component.getHeartbeatStatus() == Status.HEART_BEATING;
		long lastHeartBeatTime = component.getHeartBeatTime();
		
		long diff = (System.currentTimeMillis() - lastHeartBeatTime);
		
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} lastHeartBeatTime :{} , currenTime :{} ,diffs :{}", loggerDispStr, lastHeartBeatTime, curTime, diff);
		
		if(lastHeartBeatTime < 0)
		{
			return;			
		}
				
		PropsManager pm = component.getPropsManager();		
		if(pm == null)
		{
			return;				
		}	
		JavaBTMOffloadLogger.btmOffLoadLogger.trace("{} Measure period for {} :{}", loggerDispStr, component.getID(),  pm.getEgMeasPeriod());
		
		// The millisecond gap is compared with six times the measure period value; a value of
		// 60000, for example, gives a threshold of 360000. The reset happens once, because the
		// status changes to NO_HEART_BEATING and the hb check then fails on later passes.
		if((diff) >= (6 * pm.getEgMeasPeriod()))				
		{					
			if(hb)
			{			
				JavaBTMOffloadLogger.btmOffLoadLogger.warn("{} Doing  BTM repository reset due to no heart beat for a few couple of measure peroid : {} ",loggerDispStr, component.getID());				
				component.setHeartBeatStatus(Status.NO_HEART_BEATING);
				component.reset();
			}				
		}
	}
	
	/**
	 * Returns the entries of current whose key is new or whose value differs from previous. Keys
	 * present only in previous are not reported, and previous must be non-null whenever current
	 * has entries. For example, current {A=true, AFrequency=300} against previous {A=true,
	 * AFrequency=60} gives {AFrequency=300}.
	 */
	protected static HashMap getModifiedConfig(HashMap current, HashMap previous)
	{
		HashMap modifiedConfigs = new HashMap();
		if(current != null && current.size() > 0)
		{							
			Set<String> keys = current.keySet();
			
			for(String key : keys)
			{
				String value = (String)current.get(key);
				
				// Values are cast to String, so both maps are expected to hold string values only.
				if(previous.containsKey(key))
				{
					String prevValue = (String) previous.get(key);
										
					if(value.equals(prevValue))
					{
						continue;
					}
					else
					{
						modifiedConfigs.put(key, value);						
					}
				}
				else
				{
					modifiedConfigs.put(key, value);					
				}
			}			
		}
		return modifiedConfigs;
	}	
}
