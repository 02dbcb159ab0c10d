/*
 * Runs as a background thread that, while APM monitoring is enabled, repeatedly exchanges APM data
 * between the agent's local INI files and the manager. Each pass refreshes the primary-manager
 * settings and copies entries waiting in the NEW_ sections of the unique-JVM INI file into
 * in-memory maps. It posts those maps to the manager's utility servlet, and on a 200 reply moves
 * the accepted entries into the matching SEND_ sections. It also downloads GUID-to-nick mappings
 * into the APM GUID INI file and the component-ID repository when the agents INI file changes, and
 * downloads APM configuration at start and later when its recorded update time changes. Static
 * fields carry manager addresses and timing state across passes, and isSuccessfullSent links each
 * request to its NAT-URL retry.
 */
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgAgentInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMUtils;
import com.eg.apm.AgentStartupLogger;
import com.eg.apm.ApmConfigManager;
import com.eg.apm.DataTransmitter;
import com.eg.apm.EgApmFilesSync;
import com.eg.jtm.BTMConstants;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;
import java.util.Vector;

/**
 * clearGuidsInApmGuidIni reads the host name through parent, so an instance made with the
 * no-argument constructor has no parent to use there.
 */
public class AgentDataContributor extends Thread
{
	private EgMainAgent parent				= null;
	/**
	 * Manager address for uploads and GUID requests. It starts as EgMainAgent's address and is
	 * replaced from the PRIMARY section of the agent test INI whenever that file reports cluster
	 * support. Static, so shared by all instances.
	 */
	private static String primaryMgrIp		= null;
	private static String primaryMgrPort	= null;
	/**
	 * Refreshed from EgMainAgent before every request; when its IP differs from primaryMgrIp,
	 * requests go to this address instead of the primary.
	 */
	private static String thisMgrIp			= null;
	private static String thisMgrPort		= null;
	
	/**
	 * Set by each request method: true when the request ran without throwing, false when it threw.
	 * The caller checks it right after the first attempt to decide on the NAT retry, and run()
	 * checks it again before moving sent entries.
	 */
	private boolean isSuccessfullSent		= true;
	/**
	 * Both are set only by clusterSupported, and only when cluster support is on. natURLExists is
	 * true when natUrl is non-null, non-empty and not none.
	 */
	boolean natURLExists					= false;
	String primaryNATUrl					= "none";

	String sep								= System.getProperty("file.separator");

	/**
	 * Copies of the NEW_ sections last read from the unique-JVM INI file, keyed as in the file;
	 * they form the upload payload. The move methods only move a file entry whose current value
	 * still equals its copy, so an entry changed after reading stays in NEW_ for the next pass.
	 * The maps are cleared only after a successful move; after a failed upload they keep their
	 * entries and are sent again.
	 */
	private HashMap<String, String> transmitCopyUniqueJvmGuidMap	= new HashMap<String, String>();
	private HashMap<String, String> transmitCopyAutoNamingMap		= new HashMap<String, String>();
	private HashMap<String, String> transmitCopyNodeOrderMap		= new HashMap<String, String>();
	private HashMap<String, String> transmitCopyAppNameMap		= new HashMap<String, String>();
	private static final String loggerDispStr		= "[AgentDataContributor]";
	private static final String APM_CONFIGS			= "APM_CONFIGS";
	private static final String UPDATED_TIME		= "UpdateTime";

	/**
	 * Pause in milliseconds between interrupting a timed-out ConnectionThread and stopping it.
	 */
	private static final long minSleep = 50;
	/**
	 * Five minutes: the wait between checks while APM monitoring is disabled.
	 */
	private static final long longSleep	= 5 * 60 * 1000;
	/**
	 * Last seen modification time of the agents INI file; -1 means none recorded, which makes the
	 * next check report a change. getGUIDs sets it back to -1 after a non-200 reply, so the GUID
	 * fetch repeats on the next pass.
	 */
	private static long lastModifiedTime = -1;
	/**
	 * startTimeStamp is set whenever APM configs are requested. executionTime is the time since
	 * then, measured after the config step, so each pass compares against the value from the
	 * previous pass.
	 */
	private static long startTimeStamp	= -1;
	private static long  executionTime	= -1;
	/**
	 * UpdateTime value last read from the APM file; -1 makes the next check report an update.
	 * getAPMConfigs resets it to -1 when configs were not stored, so the download is tried again.
	 */
	private static long lastUpdatedTime	= -1;
	/**
	 * True until the first pass of run() ends; while it is true, a GUID download for this agent's
	 * own IP first clears the old mapping section.
	 */
	private static boolean isFirstTime = true;

	/**
	 * Copies the current manager IP and port from EgMainAgent into both the primary and the
	 * current static fields. Until cluster settings are read the two agree, and requests use the
	 * primary pair.
	 */
	public AgentDataContributor(EgMainAgent parent) {
		this.parent = parent;
		parent.getHostName();
		primaryMgrIp		= EgMainAgent.mgrIp;
		primaryMgrPort		= EgMainAgent.port;
		thisMgrIp			= EgMainAgent.mgrIp;
		thisMgrPort			= EgMainAgent.port;
	}

	/**
	 * Matches by substring, so a subject whose name merely contains subjectName also counts; for
	 * example a subject named X_NEW_APPLICATION_NAME_DETAILS satisfies a search for
	 * NEW_APPLICATION_NAME_DETAILS.
	 */
	private boolean isSubjectAvailable(IniFile iniFile, String subjectName) {
		String subjects[] = iniFile.getSubjects();
		for (int i=0; i < subjects.length; i++) {
			if (subjects[i].indexOf(subjectName) > -1) {
				return true;
			}
		}
		return false;
	}

	public AgentDataContributor() {

	}

	/**
	 * Loops without an exit condition; each pass runs the steps below and then sleeps for the time
	 * configured in ApmConfigManager.
	 */
	public void run()
	{
		// Initial 30-second delay before the first pass.
		suspendThread(30 * 1000l);
		while(true)
		{
			// While monitoring is off nothing is read or sent, and the flag is checked again every
			// five minutes.
			if (!ApmConfigManager.getInstance().isAPMMonitoringEnabled()) {
				AgentStartupLogger.logger.debug(loggerDispStr + " [AgentDiscovery] apmBtmMonitorFlag is disabled, so skipping Bulk guid download & Appflow data upload");
				suspendThread(longSleep);
				continue;
			}
			//check if clustered manager is supported
			clusterSupported();
			// One read of the unique-JVM file feeds the three section readers below. Each copies
			// its NEW_ section into its map and returns true when it found entries.
			IniFile eg_unique_jvm_guid_ini = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH);
			boolean newAutoNamingFlag	= readAutoNamingData(eg_unique_jvm_guid_ini);
			boolean newNodeOrderFlag	= readNodeOrderData(eg_unique_jvm_guid_ini);			
			boolean newJVMDetailsFlag	= readIniFilesData(eg_unique_jvm_guid_ini);
			// The GUID download runs on the first monitored pass. After that it runs only when the
			// agents INI file's modification time changes or the previous download got a non-200
			// reply.
			boolean isAgentsIniUpdated = agentsIniUpdated();
			if(isAgentsIniUpdated){
				AgentStartupLogger.logger.trace("{} is eg_agents.ini Updated? {}, isFirstTime : {} ",new Object[]{loggerDispStr, isAgentsIniUpdated, isFirstTime});
				getGUIDs();
			}

			// On the first pass startTimeStamp is -1, so configs are requested with
			// firstTimeStartFlag true. Once a later pass sees at least 60000 ms since then,
			// apmConfigFileUpdated is consulted. Its first call only records UpdateTime and
			// returns true, so a second download, with false, follows about a minute after start.
			// After that a download happens only when UpdateTime changes, and each download
			// restarts the 60-second wait.
			if(startTimeStamp == -1 ){
				startTimeStamp = System.currentTimeMillis();
				getAPMConfigs(true);
			}else if(executionTime >= (60 * 1000) ){
				// When nothing changed, startTimeStamp is left alone, so from then on this check
				// runs on every pass.
				if(apmConfigFileUpdated()){
					startTimeStamp = System.currentTimeMillis();
					getAPMConfigs(false);
				}
			}
			executionTime = System.currentTimeMillis() - startTimeStamp;
			// Read separately from the other three sections, through a new IniFile opened on the
			// same path; its entries go into transmitCopyAppNameMap.
			boolean newAppNameDetails = readIniFilesData("NEW_APPLICATION_NAME_DETAILS",transmitCopyAppNameMap," APPLICATION_NAME_DETAILS ");
			// One upload carries every non-empty copy map, including entries kept from a failed
			// earlier upload.
			if(newJVMDetailsFlag || newAutoNamingFlag|| newNodeOrderFlag || newAppNameDetails)
			{
				int responseCode = uploadAgentIniData();
				AgentStartupLogger.logger.trace("{} Response Code : {} ,isSuccessfullSent : {} ",new Object[]{loggerDispStr,responseCode,isSuccessfullSent});
				// Entries move from NEW_ to SEND_ only when the reply code is 200 and the last
				// request did not throw. A section is moved only if it was read with entries on
				// this pass.
				if(responseCode == 200){
					if(isSuccessfullSent){
						if(newJVMDetailsFlag){
							moveTransferedDetails();
							transmitCopyUniqueJvmGuidMap.clear();
						}
						if(newAutoNamingFlag){
							moveTransferedDetailsAppflow();
							transmitCopyAutoNamingMap.clear();
						}
						if(newNodeOrderFlag){
							moveTransferedDetailsNodeOrder();
							transmitCopyNodeOrderMap.clear();
						}
						if(newAppNameDetails){
							moveTransferedDetails("NEW_APPLICATION_NAME_DETAILS", "SEND_APPLICATION_NAME_DETAILS"," AppName data", transmitCopyAppNameMap);
							transmitCopyAppNameMap.clear();
						}
					}
				}
			}
			suspendThread(ApmConfigManager.getInstance().getAppflowDataContributorSleepTime());
			// Cleared only after the first full pass, so only GUID downloads during that pass
			// clear old mappings.
			isFirstTime = false;
		}
	}

	/**
	 * Generic section reader: copies every key and value of subject subName into sourceMap. It
	 * returns true when the subject exists, has keys, and the map is then non-empty. Keys already
	 * in sourceMap are overwritten, and keys no longer in the file stay until the caller clears
	 * the map. message appears only in log lines. Any exception is logged and gives false, even if
	 * some entries were already copied.
	 */
	private boolean readIniFilesData(String subName, HashMap sourceMap, String message) {
		boolean newDetailsFlag	= false;
		try {
			IniFile eg_unique_jvm_guid_ini_copy;
			AgentStartupLogger.logger.trace("{} Reading section : {} , Message : {}",
					new Object[]{loggerDispStr,subName,message});
			eg_unique_jvm_guid_ini_copy = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH,true);
				if (isSubjectAvailable(eg_unique_jvm_guid_ini_copy, subName)) {
					String variables[] = eg_unique_jvm_guid_ini_copy.getVariables(subName);
					if(variables != null && variables.length>0)
					{
						String value		= null;
						long ipMapSize	= variables.length;
						for(int i=0;i<ipMapSize;i++)
						{
							value = eg_unique_jvm_guid_ini_copy.getValue(subName, variables[i]);
							sourceMap.put(variables[i], value);
						}
						if(sourceMap != null && sourceMap.size()>0)
						{
							newDetailsFlag = true;
						}
					}
				}
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Exception while reading data {} from {}",
					new Object[]{loggerDispStr,message,e});
		}
		return newDetailsFlag;
	}
		
		/**
		 * Reads NEW_UNIQUE_JVM_DETAILS from the already opened file into
		 * transmitCopyUniqueJvmGuidMap, under the same rules as the generic reader.
		 */
		private boolean readIniFilesData(IniFile agentIniToUse)
		{
			boolean newDetailsFlag	= false;
			try
			{
				String variables[] = agentIniToUse.getVariables("NEW_UNIQUE_JVM_DETAILS");
				if(variables != null && variables.length>0)
				{
					String value		= null;
					long ipMapSize	= variables.length;
					for(int i=0;i<ipMapSize;i++)
					{
						value = agentIniToUse.getValue("NEW_UNIQUE_JVM_DETAILS", variables[i]);
						transmitCopyUniqueJvmGuidMap.put(variables[i], value);
					}
					if(transmitCopyUniqueJvmGuidMap != null && transmitCopyUniqueJvmGuidMap.size()>0)
					{
						newDetailsFlag = true;
					}
				}
			}
			catch (Exception e) 
			{
				AgentStartupLogger.logger.error("{} Exception while reading data from INI file {}",loggerDispStr,e);
			}
			return newDetailsFlag;
		}

		/**
		 * Fills transmitCopyAutoNamingMap from NEW_APPFLOW_AUTO_NAME_MAPPING. It returns false
		 * when getVariables gives null or no keys, or when reading throws.
		 */
		private boolean readAutoNamingData(IniFile agentIniToUse)
		{
			boolean newDetailsFlag	= false;
			try
			{
				String variables[] = agentIniToUse.getVariables("NEW_APPFLOW_AUTO_NAME_MAPPING");
				if(variables != null && variables.length>0)
				{
					String value		= null;
					long sizeNow	= variables.length;
					for(int i=0;i<sizeNow;i++)
					{
						value = agentIniToUse.getValue("NEW_APPFLOW_AUTO_NAME_MAPPING", variables[i]);
						transmitCopyAutoNamingMap.put(variables[i], value);
					}
					if(transmitCopyAutoNamingMap != null && transmitCopyAutoNamingMap.size()>0)
					{
						newDetailsFlag = true;
					}
				}
			}
			catch (Exception e) 
			{
				AgentStartupLogger.logger.error("{} Exception while reading data from INI file {}",loggerDispStr,e);
			}
			return newDetailsFlag;
		}

		/**
		 * Fills transmitCopyNodeOrderMap from NEW_APPFLOW_NODE_ORDER_MAPPING under the same rules.
		 */
		private boolean readNodeOrderData(IniFile agentIniToUse)
		{
			boolean newDetailsFlag	= false;
			try
			{
				String variables[] = agentIniToUse.getVariables("NEW_APPFLOW_NODE_ORDER_MAPPING");
				if(variables != null && variables.length>0)
				{
					String value		= null;
					long ipMapSize	= variables.length;
					for(int i=0;i<ipMapSize;i++)
					{
						value = agentIniToUse.getValue("NEW_APPFLOW_NODE_ORDER_MAPPING",variables[i]);
						transmitCopyNodeOrderMap.put(variables[i], value);
					}
					if(transmitCopyNodeOrderMap != null && transmitCopyNodeOrderMap.size()>0)
					{
						newDetailsFlag = true;
					}
				}
			}
			catch (Exception e) {				
				AgentStartupLogger.logger.error("{} Exception while reading data from INI file {} ",loggerDispStr,e);
			}
			return newDetailsFlag;
		}

		/**
		 * Posts the combined copy maps to APMUtilityControllerServlet and returns the HTTP code,
		 * or 0 when the request threw or did not finish in time. If the first attempt threw and a
		 * NAT URL is configured, the same payload is posted once more through the NAT URL, and
		 * that code is returned.
		 */
		private int uploadAgentIniData()
		{
			int responseCode = 0;
			URL action	= null;
			try
			{
				// Re-read on each call so the URL follows EgMainAgent's current values. If the
				// current IP matches the primary, ignoring case, the primary IP and port are used;
				// otherwise the current IP and port are used.
				thisMgrIp		= EgMainAgent.mgrIp;
				thisMgrPort		= EgMainAgent.port;
				if(primaryMgrIp.equalsIgnoreCase(thisMgrIp))
					action	 	= new URL(EgInstallInfo.urlPrefix+"//"+primaryMgrIp+":"+primaryMgrPort+"/final/servlet/com.eg.apm.APMUtilityControllerServlet");
				else
					action	 	= new URL(EgInstallInfo.urlPrefix+"//"+thisMgrIp+":"+thisMgrPort+"/final/servlet/com.eg.apm.APMUtilityControllerServlet");
				
			} catch(MalformedURLException e) {
				// On a bad URL, action stays null. The post below then fails inside its try,
				// returning 0 with isSuccessfullSent false, which can lead to the NAT retry.
				AgentStartupLogger.logger.error("{} Exception while creating URL {} ",loggerDispStr,e);
			} 
			ArrayList transmitter = getUploadData();
			//Finally Uploading the data
			responseCode = uploadAgentIniData(action,"CreateNodeGUIDIniEntry",transmitter);
			if( ! isSuccessfullSent && natURLExists){
				try {
					// The servlet class name is appended straight to natUrl, with nothing in
					// between.
					action	 	= new URL(primaryNATUrl + "com.eg.apm.APMUtilityControllerServlet");
				} catch (MalformedURLException e) {
					AgentStartupLogger.logger.error("{} Exception occured while creating NAT URL {}", loggerDispStr,e);
				}
				responseCode = uploadAgentIniData(action,"CreateNodeGUIDIniEntry",transmitter);
			}		
			return responseCode;
		}

		
		/**
		 * Wraps one HashMap in a list. Its keys name the manager-side actions, and its values are
		 * the copy maps themselves. Empty maps are left out, and when all are empty the list is
		 * empty rather than null.
		 */
		private ArrayList getUploadData() {
			ArrayList transmitter =  null;
			HashMap map = new HashMap();
			if (transmitCopyAutoNamingMap != null && transmitCopyAutoNamingMap.size()>0) {
				map.put("CreateAutoNamingIniEntry", transmitCopyAutoNamingMap);
			}
			if(transmitCopyUniqueJvmGuidMap != null && transmitCopyUniqueJvmGuidMap.size()>0) {
				map.put("CreateNodeGUIDIniEntry", transmitCopyUniqueJvmGuidMap);
			}
			if(transmitCopyNodeOrderMap != null && transmitCopyNodeOrderMap.size()>0) {
				map.put("CreateNodeOrderIniEntry", transmitCopyNodeOrderMap);
			}
			if(transmitCopyAppNameMap != null && transmitCopyAppNameMap.size()>0){
				map.put("CreateAppNameIniEntry", transmitCopyAppNameMap);
			}
			transmitter = new ArrayList();

			if(map != null && map.size() > 0){
				transmitter.add(map);
			}
			return transmitter;
		}
		/**
		 * Sends al through a ConnectionThread as a POST with an octet-stream content type. The
		 * request goes through an HTTP proxy built from EgMainAgent's proxy host and port when
		 * isProxySet is true.
		 */
		private int uploadAgentIniData(URL action, String iniAction, ArrayList al)
	{
		int responseCode = 0;
		HttpURLConnection connection = null;
		AgentStartupLogger.logger.info("{} Uploading data to {} :",loggerDispStr, action);
		try
		{
			if(EgMainAgent.isProxySet)
			{
				int proxyPort	= 0;
				try
				{
					// A missing or non-numeric proxy port is ignored and leaves the port at 0.
					if(EgMainAgent.proxyPort != null)
						proxyPort	= Integer.parseInt(EgMainAgent.proxyPort.trim());
				}
				catch (Exception e) {}
				InetSocketAddress saddr = new InetSocketAddress(EgMainAgent.proxyHost,proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, saddr);				
				connection = (HttpURLConnection)action.openConnection(proxy);
			}
			else connection = (HttpURLConnection)action.openConnection();
			
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			connection.setRequestProperty("Content-length", ""+0);

			ConnectionThread cn = new ConnectionThread(connection, true, null, false,null, al, true);

			// The code is read only when checkForTimeout reports that the ConnectionThread
			// finished. A timeout leaves responseCode at 0 but isSuccessfullSent still true,
			// because only an exception sets it false.
			if(checkForTimeout(cn))
			{
				responseCode = cn.code;
			}
			connection = null;
			al = null;
			isSuccessfullSent  = true; 
		}
		catch (Exception e)
		{
			AgentStartupLogger.logger.error("{} eGManager could not be contacted due to  {}",loggerDispStr, e);
			isSuccessfullSent  = false; 
		}
		return responseCode;
	}

	/**
	 * Checks if 'eg_agents.ini' has been modified or not.
	 * @return boolean : Tells if the time of modification is different from the previous time and hence, the file has been modified and vice versa. 
	 */
	private boolean agentsIniUpdated(){
		// The first call only records the time and reports a change, so the GUID download runs on
		// the first monitored pass.
		boolean isAgentIniUpdated = false;
		long agentDetailsIniTime = (new EgAgentInfo("agent")).lastModified();
		if(lastModifiedTime > -1){
			if(agentDetailsIniTime != lastModifiedTime){
				isAgentIniUpdated = true;
				lastModifiedTime = agentDetailsIniTime;
			}
		}else{
			lastModifiedTime = agentDetailsIniTime;
			isAgentIniUpdated = true;
		}
		return isAgentIniUpdated;
	}

	/**
	 * Requests GUIDs for this agent's own IP with fromNmonAgent false. When ipStr starts with the
	 * IPv6 identifier, its first two characters are dropped before sending. Any reply other than
	 * 200, including 0 for a failure or timeout, resets lastModifiedTime, so run() tries again on
	 * the next pass.
	 */
	private void getGUIDs() {
		String nick = EgMainAgent.ipStr;
		if(nick.startsWith(EgInstallInfo.ipV6Identifier)){
			nick = nick.substring(2);
		}
		if(getGuidDetails(false, nick, "self") != 200){
			lastModifiedTime = -1;
		}
	}

	/**
	 * Fetches the guid for the given nick, or for this agent's own ip when fetchAgentGuid is false
	 * @param fetchAgentGuid
	 * @param nickName
	 */
	public void getGUID(boolean fetchAgentGuid,String nickName){
		String nick = nickName;
		if(fetchAgentGuid){
			getGuidDetails(true, nick, "self");
		}else{
			nick = EgMainAgent.ipStr;
			if(nick.startsWith(EgInstallInfo.ipV6Identifier)){
				nick = nick.substring(2);
			}
			getGuidDetails(false, nick, "self");
		}
	}

	/**
	* Same as getGUID(boolean, String), with the requester named in the log
	* @param fetchAgentGuid
	* @param nickName
	* @param requester
	*/
	public void getGUID(boolean fetchAgentGuid,String nickName, String requester) {
		String nick = nickName;
		if(fetchAgentGuid){
			getGuidDetails(true, nick, requester);
		} else {
			nick = EgMainAgent.ipStr;
			if(nick.startsWith(EgInstallInfo.ipV6Identifier)){
				nick = nick.substring(2);
			}
			getGuidDetails(false, nick, requester);
		}
	}

	/**
	 * Builds the APMGuidInfo URL with the same primary-or-current rule as uploadAgentIniData and
	 * returns the code of the last attempt. The NAT URL is tried only when the first attempt threw
	 * and natURLExists is true.
	 */
	private int getGuidDetails(boolean fromNmonAgent,String agentIp, String requester){	
		URL action	= null;
		try{
			thisMgrIp		= EgMainAgent.mgrIp;
			thisMgrPort		= EgMainAgent.port;
			if(primaryMgrIp.equalsIgnoreCase(thisMgrIp)){
				action	 	= new URL(EgInstallInfo.urlPrefix+"//"+primaryMgrIp+":"+primaryMgrPort+"/final/servlet/com.eg.apm.APMGuidInfo");
			}else{
				action	 	= new URL(EgInstallInfo.urlPrefix+"//"+thisMgrIp+":"+thisMgrPort+"/final/servlet/com.eg.apm.APMGuidInfo");
			}
		} catch(MalformedURLException e) {
			AgentStartupLogger.logger.error("{} Exception while creating normal URL {} ",loggerDispStr,e);
		}
			
		int responseCode = getGUIDsFromManager(action, fromNmonAgent, agentIp, requester);
		if( ! isSuccessfullSent && natURLExists){
			try {
				action	 	= new URL(primaryNATUrl + "com.eg.apm.APMGuidInfo");
			} catch (MalformedURLException e) {
				AgentStartupLogger.logger.error("{} Exception while creating NAT URL {}", loggerDispStr,e);
			}
			responseCode = getGUIDsFromManager(action, fromNmonAgent, agentIp, requester);
		}		
		return responseCode;
	}
		
	/**
	 * Posts a two-element list, Boolean fromNmonAgent then agentIp, and takes the reply list from
	 * the ConnectionThread only when it finished with code 200. A non-empty reply goes to
	 * storeGuidData, which updates the GUID INI file and the repository. Returns the code, or 0
	 * when the request did not finish or threw.
	 */
	private int getGUIDsFromManager(URL action,boolean fromNmonAgent,String agentIp, String requester){
		HttpURLConnection conn	= null;
		int code				= 0;
		AgentStartupLogger.logger.debug("{} Getting GUID information from the URL  {} ", loggerDispStr,action);
		try{
			if(EgMainAgent.isProxySet)
			{
				int proxyPort	= 0;
				try
				{
					if(EgMainAgent.proxyPort != null)
						proxyPort	= Integer.parseInt(EgMainAgent.proxyPort.trim());
				}
				catch (Exception e) {}
				InetSocketAddress saddr = new InetSocketAddress(EgMainAgent.proxyHost,proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, saddr);
				conn = (HttpURLConnection)(action.openConnection(proxy));
			}
			else conn = (HttpURLConnection)(action.openConnection());
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			conn.setRequestProperty("Content-length", ""+0);

			//uploading request data
			ArrayList transmitter = new ArrayList();
			transmitter.add(Boolean.valueOf(fromNmonAgent));
			transmitter.add(agentIp);
			AgentStartupLogger.logger.debug("{} Request from [{}], Uploading data for GUID fetching {}", new Object[]{loggerDispStr, requester,transmitter});

			ConnectionThread cn = new ConnectionThread(conn, true, null, false,null, transmitter, true);
			ArrayList hmReceiver = null;
			if(checkForTimeout(cn)){
				code = cn.code;
				if(cn.done && code==200)
					hmReceiver = cn.data;
			}
			conn = null;
			transmitter = null;			
			AgentStartupLogger.logger.debug("{} Data from eGManager {}",loggerDispStr, hmReceiver);
			
			
			if(hmReceiver != null && hmReceiver.size()>0)
				storeGuidData(hmReceiver,fromNmonAgent, agentIp);
			hmReceiver = null;
			isSuccessfullSent  = true; 
		}catch(Exception e){
			AgentStartupLogger.logger.error("{} eGManager could not be contacted due to  {}", loggerDispStr,e);
			isSuccessfullSent  = false; 
		}
		return code;
	}	
	

	/**
	 * Moves every key from NEW_UNIQUE_JVM_DETAILS to SEND_UNIQUE_JVM_DETAILS once the manager has
	 * accepted the upload, merging with any value already sent. A key whose value changed since the
	 * upload was read stays in NEW for the next upload. The file is saved and released in
	 * finally, even if a key fails partway.
	 */
	private void moveTransferedDetails()
	{
		IniFile eg_unique_jvm_guid_ini = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH,true);
		try
		{			
			String variables[] = eg_unique_jvm_guid_ini.getVariables("NEW_UNIQUE_JVM_DETAILS");
			if(variables != null && variables.length>0)
			{
				String value		= null;
				String sendValue	= null;
				long ipMapSize	= variables.length;
				for(int i=0;i<ipMapSize;i++)
				{
					value = eg_unique_jvm_guid_ini.getValue("NEW_UNIQUE_JVM_DETAILS", variables[i]);
					if(!value.equals(transmitCopyUniqueJvmGuidMap.get(variables[i])))
						continue;
					if(isDetailsAvailableInFile(eg_unique_jvm_guid_ini,variables[i],"SEND_UNIQUE_JVM_DETAILS")){
						sendValue = eg_unique_jvm_guid_ini.getValue("SEND_UNIQUE_JVM_DETAILS", variables[i]);
						// Merge example: a NEW value of b,c and a SEND value of a,b give b,c,a,b,
						// which removeDuplicates turns into a,b,c. Values that are equal ignoring
						// case are not merged, and the NEW value replaces the SEND one as it is.
						if(!value.equalsIgnoreCase(sendValue)){
							value += "," + sendValue;
							value = removeDuplicates(value);
						}
					}
					// Unlike the other move methods, an empty value here is neither written to
					// SEND nor deleted from NEW.
					if(value.length()>0)
					{
						eg_unique_jvm_guid_ini.setValue("SEND_UNIQUE_JVM_DETAILS", variables[i], value);
						eg_unique_jvm_guid_ini.deleteValue("NEW_UNIQUE_JVM_DETAILS", variables[i]);
					}
				}
			}
		}
		catch (Exception e)
		{
			AgentStartupLogger.logger.error("{} Exception while reading data from INI file {} ",loggerDispStr,e);
		}
		finally{
			eg_unique_jvm_guid_ini.saveFile();
			EgApmFilesSync.releaseInstance(eg_unique_jvm_guid_ini);
		}
	}
	
	/**
	 * Generic move, used for the application-name section. Each key of fromSubjName whose value
	 * still equals sentMap's entry is merged into toSubjName as in moveTransferedDetails, then
	 * removed from fromSubjName. Keys whose value changed since the upload are skipped and stay
	 * for the next pass. The file is saved and released in finally.
	 */
	private void moveTransferedDetails(String fromSubjName, String toSubjName, String message, HashMap sentMap)
	{
		IniFile eg_unique_jvm_guid_ini = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH,true);
		try
		{			
			AgentStartupLogger.logger.trace("{} Doing data sub swapping from {} to {}. Message : {} ",new Object[]{loggerDispStr,fromSubjName,toSubjName,message});
			String variables[] = eg_unique_jvm_guid_ini.getVariables(fromSubjName);
			if(variables != null && variables.length>0)
			{
				String value		= null;
				String sendValue	= null;
				long ipMapSize	= variables.length;
				for(int i=0;i<ipMapSize;i++)
				{
					value = eg_unique_jvm_guid_ini.getValue(fromSubjName, variables[i]);
					if(!value.equals(sentMap.get(variables[i])))
						continue;
					if(isDetailsAvailableInFile(eg_unique_jvm_guid_ini,variables[i],toSubjName)){
						sendValue = eg_unique_jvm_guid_ini.getValue(toSubjName, variables[i]);
						if(!value.equalsIgnoreCase(sendValue)){
							value += "," + sendValue;
							value = removeDuplicates(value);
						}
					}
					eg_unique_jvm_guid_ini.setValue(toSubjName, variables[i], value);
					eg_unique_jvm_guid_ini.deleteValue(fromSubjName, variables[i]);
				}
			}
		}
		catch (Exception e)
		{
			AgentStartupLogger.logger.error("{} Exception while transfering data from INI file {} ",new Object[]{loggerDispStr,message,e});
		}
		finally{
			eg_unique_jvm_guid_ini.saveFile();
			EgApmFilesSync.releaseInstance(eg_unique_jvm_guid_ini);
		}
	}

	/**
	 * Moves accepted entries of NEW_APPFLOW_AUTO_NAME_MAPPING into SEND_APPFLOW_AUTO_NAME_MAPPING,
	 * checked against transmitCopyAutoNamingMap, with the same merge and the same save in finally
	 * as the generic move.
	 */
	private void moveTransferedDetailsAppflow()
	{
		IniFile eg_unique_jvm_guid_ini = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH,true);
		try
		{			
			String variables[] = eg_unique_jvm_guid_ini.getVariables("NEW_APPFLOW_AUTO_NAME_MAPPING");
			if(variables != null && variables.length>0)
			{
				String value		= null;
				String sendValue	= null;
				long ipMapSize	= variables.length;
				for(int i=0;i<ipMapSize;i++)
				{
					value = eg_unique_jvm_guid_ini.getValue("NEW_APPFLOW_AUTO_NAME_MAPPING", variables[i]);
					if(!value.equals(transmitCopyAutoNamingMap.get(variables[i])))
						continue;
					if(isDetailsAvailableInFile(eg_unique_jvm_guid_ini,variables[i],"SEND_APPFLOW_AUTO_NAME_MAPPING")){
						sendValue = eg_unique_jvm_guid_ini.getValue("SEND_APPFLOW_AUTO_NAME_MAPPING", variables[i]);
						if(!value.equalsIgnoreCase(sendValue)){
							value += "," + sendValue;
							value = removeDuplicates(value);
						}
					}
					eg_unique_jvm_guid_ini.setValue("SEND_APPFLOW_AUTO_NAME_MAPPING", variables[i], value);
					eg_unique_jvm_guid_ini.deleteValue("NEW_APPFLOW_AUTO_NAME_MAPPING", variables[i]);
				}
			}
		}
		catch (Exception e)
		{
			AgentStartupLogger.logger.error("{} Exception while reading data from INI file {} ",loggerDispStr,e);
		}
		finally{
			eg_unique_jvm_guid_ini.saveFile();
			EgApmFilesSync.releaseInstance(eg_unique_jvm_guid_ini);
		}
	}
	
	/**
	 * Moves accepted entries of NEW_APPFLOW_NODE_ORDER_MAPPING into
	 * SEND_APPFLOW_NODE_ORDER_MAPPING, checked against transmitCopyNodeOrderMap, under the same
	 * rules.
	 */
	private void moveTransferedDetailsNodeOrder()
	{
		IniFile eg_unique_jvm_guid_ini = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH,true);
		try
		{			
			String variables[] = eg_unique_jvm_guid_ini.getVariables("NEW_APPFLOW_NODE_ORDER_MAPPING");
			if(variables != null && variables.length>0)
			{
				String value		= null;
				String sendValue	= null;
				long ipMapSize	= variables.length;
				for(int i=0;i<ipMapSize;i++)
				{
					value = eg_unique_jvm_guid_ini.getValue("NEW_APPFLOW_NODE_ORDER_MAPPING", variables[i]);
					if(!value.equals(transmitCopyNodeOrderMap.get(variables[i])))
						continue;
					if(isDetailsAvailableInFile(eg_unique_jvm_guid_ini,variables[i],"SEND_APPFLOW_NODE_ORDER_MAPPING")){
						sendValue = eg_unique_jvm_guid_ini.getValue("SEND_APPFLOW_NODE_ORDER_MAPPING", variables[i]);
						if(!value.equalsIgnoreCase(sendValue)){
							value += "," + sendValue;
							value = removeDuplicates(value);
						}
					}
					eg_unique_jvm_guid_ini.setValue("SEND_APPFLOW_NODE_ORDER_MAPPING", variables[i], value);
					eg_unique_jvm_guid_ini.deleteValue("NEW_APPFLOW_NODE_ORDER_MAPPING", variables[i]);
				}
			}
		}
		catch (Exception e)
		{
			AgentStartupLogger.logger.error("{} Exception while reading data from INI file {}",loggerDispStr,e);
		}
		finally{
			eg_unique_jvm_guid_ini.saveFile();
			EgApmFilesSync.releaseInstance(eg_unique_jvm_guid_ini);
		}
	}

	private void moveTransferedDetailsAppName()
	{
		IniFile eg_apm_guid_ini = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.UNIQUE_JVM_FILEPATH, true);
		try
		{			
			String variables[] = eg_apm_guid_ini.getVariables("NEW_APPLICATION_NAME_DETAILS");
			if(variables != null && variables.length>0)
			{
				String value		= null;
				String sendValue	= null;
				long ipMapSize	= variables.length;
				for(int i=0;i<ipMapSize;i++)
				{
					value = eg_apm_guid_ini.getValue("NEW_APPLICATION_NAME_DETAILS", variables[i]);
					if(isDetailsAvailableInFile(eg_apm_guid_ini, variables[i],"SEND_APPLICATION_NAME_DETAILS")){
						sendValue = eg_apm_guid_ini.getValue("SEND_APPLICATION_NAME_DETAILS", variables[i]);
						if(!value.equalsIgnoreCase(sendValue)){
							value += "," + sendValue;
							value = removeDuplicates(value);
						}
					}
					eg_apm_guid_ini.setValue("SEND_APPLICATION_NAME_DETAILS", variables[i], value);
					eg_apm_guid_ini.deleteValue("NEW_APPLICATION_NAME_DETAILS", variables[i]);
				}
			}
		}
		catch (Exception e)
		{
			AgentStartupLogger.logger.error("{} Exception while reading data from {} {}   ",
					new Object[]{loggerDispStr,BTMConstants.UNIQUE_JVM_FILEPATH,e});
		}
		finally{
			eg_apm_guid_ini.saveFile();
			EgApmFilesSync.releaseInstance(eg_apm_guid_ini);
		}
	}
	
	/**
	 * Splits on commas, sorts and de-duplicates through a TreeSet, and rejoins with plain commas.
	 * Example: b,a,b becomes the set [a, b]; its toString is trimmed of brackets to a, b and then
	 * becomes a,b. Sorting uses String order, so 10 sorts before 9, and duplicates must match
	 * exactly, case included. On any exception the input is returned unchanged.
	 */
	private String removeDuplicates(String value){
		try {
			List unsortedList = Arrays.asList(value.split(","));
			Set set = new TreeSet(unsortedList);
			String sortedList = set.toString();
			sortedList = sortedList.substring(1, sortedList.length()-1);
			value = sortedList.replace(", ", ",");
		} catch (Exception e) {
			AgentStartupLogger.logger.error("{} Exception while sorting values {} ", loggerDispStr,e);
		}
		return value;
	}

	/**
	 * Reads the agent test INI. Only when MANAGER_SETTINGS/ClusterSupported parses to true,
	 * ignoring case, are the primary IP, port and NAT URL replaced; any other value, or none,
	 * counts as false. When it is false the earlier values, including natURLExists, stay as they
	 * were.
	 */
	private void clusterSupported(){
		IniFile managerTestIni = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_TEST_FILEPATH, false);
		boolean clusterSupported = new Boolean(managerTestIni.getValue("MANAGER_SETTINGS", "ClusterSupported")).booleanValue();
		if(clusterSupported){
			primaryMgrIp				= managerTestIni.getValue("PRIMARY", "Ip");
			primaryMgrPort				= managerTestIni.getValue("PRIMARY", "Port");
			String primaryUrlPrefix		= managerTestIni.getValue("PRIMARY", "urlPrefix");
			primaryNATUrl				= managerTestIni.getValue("PRIMARY", "natUrl");	
			if(primaryNATUrl != null && primaryNATUrl.length()>0 && !primaryNATUrl.equalsIgnoreCase("none")){
				natURLExists = true;
			}
			else{
				natURLExists = false;
			}
		}
	}
	
	/**
	 * Any exception, including an interrupt, is logged and the caller continues without finishing
	 * the sleep.
	 */
	private void suspendThread(long time){
		try{
			Thread.sleep(time);
		}catch(Exception e){
			AgentStartupLogger.logger.error("{} Exception while suspending Thread {}",loggerDispStr,e);
		}
	}
	
	/**
	 * True when subName holds a non-empty value for key.
	 */
	private boolean isDetailsAvailableInFile(IniFile file, String key, String subName){
		String details = file.getValue(subName, key);
		if(details.length() >0){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Polls the ConnectionThread until its done flag is set or the wait budget runs out. Returns
	 * true when the thread finished; otherwise it interrupts the thread, waits minSleep, stops it
	 * and returns false. The budget is getResponseCodeTimeout times ten, and each step starts at
	 * 250, clamped to EgAgentCommon's minimum and maximum sleep.
	 */
	private boolean checkForTimeout(ConnectionThread cn)
	{
		EgConfigInfo egCnf = new EgConfigInfo("agent");
		long maxWait	= EgConfigInfo.getResponseCodeTimeout*10;
		long totalWaited = 0;
		long smallWait	= 250;
		long currentTime;
		long oldTime;
		boolean timeout = true;
		
		do
		{
			oldTime = System.currentTimeMillis();
			if(smallWait < EgAgentCommon.minimumSleep)
				smallWait = EgAgentCommon.minimumSleep;
			else if(smallWait > EgAgentCommon.maxSleep)
				smallWait = EgAgentCommon.maxSleep;
			
			try{
				Thread.currentThread();
				Thread.sleep(smallWait);
			}
			catch (Exception e) {
			}
			if(cn.done)			return timeout;
			currentTime = System.currentTimeMillis();
			currentTime -= oldTime;
			totalWaited += currentTime;
			// Example with a budget of 1000 and a step of 250 that the clamp leaves unchanged:
			// after the fourth sleep totalWaited reaches about 1000, so the loop breaks and the
			// thread is stopped unless done was seen first. A negative elapsed time, from the
			// clock moving back, also ends the wait.
			if(totalWaited >= maxWait || currentTime < 0)		break;
			
			// The step is shortened to the remaining budget, though the clamp at the top of the
			// loop can raise it back to the minimum.
			smallWait = ((maxWait - totalWaited) >= smallWait) ? smallWait : (maxWait - totalWaited);
			if(smallWait<=0)
			{
				timeout = false;
				cn.interrupt();
				try{
					Thread.currentThread();
					Thread.sleep(minSleep);
				}
				catch (Exception e) {}
				cn.stop();
				return timeout;
			}
		} while(true);
		timeout = false;
		cn.interrupt();
		try{
			Thread.currentThread();
			Thread.sleep(minSleep);
		}
		catch (Exception e) {}
		cn.stop();
		return timeout;
	}
	
	
	/**
	 * Handles the reply list from the GUID request, using only its first element. A HashMap is
	 * taken as nick-to-GUID pairs and written to APM_GUID_MAPPING_WITH_NICK, skipping pairs with a
	 * null or empty nick or GUID. The String Data_Not_Found is logged. readOffloadGuidDetails runs
	 * afterwards in every case, even when handling threw, so the repository is rebuilt from
	 * whatever the file holds.
	 */
	private void storeGuidData(ArrayList data,boolean isNmonAgentGuid, String ip){
		try{
			Object obj = data.get(0);
			if(obj instanceof java.util.HashMap){
				HashMap hm = (HashMap)obj;
				// On the first pass of run(), a GUID set for this agent's own IP replaces the old
				// section instead of being added to it.
				if(!isNmonAgentGuid && isFirstTime ){
					clearGuidsInApmGuidIni();
				}
				Iterator iter = hm.keySet().iterator();
				// Acquired through EgApmFilesSync, then saved and released in finally, even if a
				// write fails partway.
				IniFile guidFile = EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_GUID_FILEPATH);
				try {
				while(iter.hasNext()){
					String guidNick = (String) iter.next();
					String guid = 	(String) hm.get(guidNick);
					if((guidNick != null && guidNick.length()>0) && (guid != null && guid.length()>0)){
						guidFile.setValue("APM_GUID_MAPPING_WITH_NICK", guidNick, guid);
					}
				}
				}
				catch(Exception ex){
					AgentStartupLogger.logger.error("{} Exception due to {} ",loggerDispStr,ex);
				}
				finally{
					guidFile.saveFile();
					EgApmFilesSync.releaseInstance(guidFile);
				}
			}
			else if(obj instanceof java.lang.String){
				if(obj.toString().equalsIgnoreCase("Data_Not_Found")){
					AgentStartupLogger.logger.error("{} APM Offload GUID Data_Not_Found for {}", loggerDispStr,ip);
				}
			}
		}
		catch(Exception ex){
			AgentStartupLogger.logger.error("{} Exception due to {} ",loggerDispStr,ex);
		}
		readOffloadGuidDetails();
	}

	/**
	 * Deletes the whole APM_GUID_MAPPING_WITH_NICK section when it has any lines, recording
	 * hostname#ip and the clean-up time under WHO_AM_I for logging. When the section is empty
	 * nothing is deleted or written, but the file is still saved and released.
	 */
	public void clearGuidsInApmGuidIni(){
		IniFile apmGuidFile	= EgApmFilesSync.getInstance(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_GUID_FILEPATH);
		try{
			String whoAmI		= parent.getHostName() + "#" + EgMainAgent.ipStr;
			String details[]	= apmGuidFile.getLinesUnderSubject("APM_GUID_MAPPING_WITH_NICK");
			if(details != null && details.length>0){
				apmGuidFile.deleteSubject("APM_GUID_MAPPING_WITH_NICK");
				//just for logging purposes , writing who am i
				if(whoAmI != null && whoAmI.length()>0){
					apmGuidFile.setValue("WHO_AM_I", "Agent", whoAmI);
					apmGuidFile.setValue("WHO_AM_I", "LastGuidCleanUp", new Date().toString());
				}
				AgentStartupLogger.logger.info("{} eg_apmGuid.ini - Old GUID entries have been deleted [{}]. ",loggerDispStr, Arrays.asList(details));
			}
		}
		catch(Exception ex){
			AgentStartupLogger.logger.warn("{} Exception due to {} ",loggerDispStr,ex);
		}
		finally{
			apmGuidFile.saveFile();
			EgApmFilesSync.releaseInstance(apmGuidFile);
		}
	}

	/**
	 * Rebuilds the repository's two lookup maps from the lines of APM_GUID_MAPPING_WITH_NICK. Each
	 * line is split at its first equals sign, and its key must split on ^ into exactly four
	 * tokens, of which the third and fourth form the nick. Example: a^b^h1^/opt/java=G1 gives nick
	 * [h1:/opt/java], stored as nick to G1 and G1 to nick. A later line with the same nick or GUID
	 * overwrites an earlier one. When the section is empty the repository is left unchanged.
	 */
	private void readOffloadGuidDetails(){
		IniFile apmGuidFile	= new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_GUID_FILEPATH);
		String details[]	= apmGuidFile.getLinesUnderSubject("APM_GUID_MAPPING_WITH_NICK");
		if(details != null && details.length>0){
			HashMap guidnickHM = new HashMap();
			HashMap nickguidHM = new HashMap();
			
			for(int i=0;i<details.length;i++){
				String temp = details[i];
				int guidIndex = temp.indexOf("=");
				if(guidIndex>=0){
					String nick = temp.substring(0, guidIndex);
					String guid = temp.substring(guidIndex+1);
					StringTokenizer st = new StringTokenizer(nick,"^");
					
					// StringTokenizer skips empty tokens, so a key such as a^^h1^p counts three
					// tokens and is ignored.
					if(st.countTokens() == 4){
						//key has four '^'-separated parts; the last two form the nick
						st.nextToken();
						st.nextToken();
						String hostName	= st.nextToken();
						String javaPath	= st.nextToken();
						String guidNick		= "["+hostName+":"+javaPath+"]";
						nickguidHM.put(guidNick, guid);
						guidnickHM.put(guid, guidNick);
					}
				}
				
			}
			AgentStartupLogger.logger.trace("{} guidnick {}",loggerDispStr,guidnickHM);
			AgentStartupLogger.logger.trace("{} nickGuid {}",loggerDispStr,nickguidHM);
			//setting hashmap into Repository
			APMComponentIDRepository apmrepository	= APMComponentIDRepository.getRepository();
			apmrepository.setGuidNickMap(guidnickHM);
			apmrepository.setNickguidMap(nickguidHM);
		}
	}
	private boolean readApmBtmMonitorFlag(){
		IniFile managerTestIni = new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_FILEPATH);
		boolean apmBtmMonitor =  Boolean.parseBoolean(managerTestIni.getValue("APM","APM_Monitoring"));
		return apmBtmMonitor;
	}
	/**
	 * Reads UpdateTime from APM_CONFIGS in the agent's APM file and reports whether it differs
	 * from lastUpdatedTime. When lastUpdatedTime is -1, the read only records the value and
	 * returns true. A missing or empty value returns false, and a non-numeric one is caught and
	 * logged, also returning false.
	 */
	private boolean apmConfigFileUpdated(){
		long updatedTime		= -1;
		boolean apmConfigFileUpdated = false;
		try{
			EgConfigInfo egCnf = new EgConfigInfo("agent");
			IniFile apmIni = new IniFile(egCnf.getApmFile());
			String apmFilePath = apmIni.getValue(APM_CONFIGS, UPDATED_TIME);
			if(apmFilePath != null && !apmFilePath.equals("")){
				updatedTime = Long.parseLong(apmFilePath);
				if(lastUpdatedTime > -1){
					if(updatedTime != lastUpdatedTime){
						apmConfigFileUpdated = true;
						lastUpdatedTime = updatedTime;
					}
				}else{
					lastUpdatedTime = updatedTime;
					apmConfigFileUpdated = true;
				}
			}
		}catch(Exception ex){
			AgentStartupLogger.logger.error("{} Exception Occured Getting data from: {}",loggerDispStr, ex);
		}
		return apmConfigFileUpdated;
	}
	/**
	 * Returns every value of APM_GUID_MAPPING_WITH_NICK as a list, or an empty list when there are
	 * none or reading fails; getAPMConfigs sends it as requestedKey.
	 */
	private ArrayList readGuidDetails(){
		ArrayList guidDetails	= new ArrayList();
		try{
			IniFile apmGuidFile	= new IniFile(EgInstallInfo.getInstallDir() + BTMConstants.AGENT_APM_GUID_FILEPATH);
			Vector allValues	= apmGuidFile.getAllValues("APM_GUID_MAPPING_WITH_NICK", true);
			if(allValues != null && allValues.size()>0){
				guidDetails		= new ArrayList(allValues);
			}
		}catch(Exception ex){
			AgentStartupLogger.logger.error("{} Exception Occured Getting data from: {}",loggerDispStr, ex);
		}
		return guidDetails;
	}
	/**
	 * Requests APM configuration from APMActionServlet through DataTransmitter and hands the
	 * result map to APMUtils.storeAPMConfigData. The request is a JavaBTMConfigsDownloadAction map
	 * holding action, firstTimeAgentStart, requestedKey (the GUID values, empty on the first
	 * start) and IpString. The reply is read as results, then JavaBTMConfigsDownloadAction, then
	 * result; a missing inner map raises an exception that is caught and logged.
	 */
	private void getAPMConfigs(boolean firstTimeStartFlag){
		HashMap requestData	= null;
		HashMap uploadData	= null;
		boolean configsStored	= false;
		try{
			String ip		= EgMainAgent.ipStr;
			ArrayList guidDetails = new ArrayList();
			//the guid details are not sent on the first agent start
			if(!firstTimeStartFlag)
				guidDetails	= readGuidDetails();
			uploadData		= new HashMap();
			uploadData.put("action", "eg_apmconfig.ini");
			uploadData.put("firstTimeAgentStart", firstTimeStartFlag);
			uploadData.put("requestedKey", guidDetails);
			uploadData.put("IpString", ip);
			
			requestData = new HashMap();
			requestData.put("JavaBTMConfigsDownloadAction", uploadData);

			HashMap response =  DataTransmitter.getInstance().transmitDataToManager("/final/servlet/com.eg.apm.APMActionServlet", requestData);
			if(response != null)
			{
				int httpResponseCode = ((Integer)response.get("responseCode")).intValue();
				AgentStartupLogger.logger.trace("{} httpResponseCode: {}",loggerDispStr,httpResponseCode);
				if(httpResponseCode == 200)
				{
					Object wholeResponsObject = response.get("results");

					if(!(wholeResponsObject instanceof HashMap))
					{
						// Returning here, when results is not a HashMap, skips the reset below, so
						// lastUpdatedTime keeps its value.
						return;
					}

					HashMap wholeMap = (HashMap) wholeResponsObject;
					HashMap resultMap = (HashMap)wholeMap.get("JavaBTMConfigsDownloadAction");

					HashMap resultObj = (HashMap)resultMap.get("result");
					
					AgentStartupLogger.logger.trace("response received from JavaBTMConfigsDownloadAction :",resultObj.size());
					
					APMUtils.storeAPMConfigData(resultObj, firstTimeStartFlag, AgentStartupLogger.logger );
					configsStored = true;
				}
			}
		}catch(Exception ex){
			AgentStartupLogger.logger.error("{} Exception Occured Getting data from: {}",loggerDispStr, ex);
		}
		// When nothing was stored, resetting lastUpdatedTime makes the next apmConfigFileUpdated
		// call report a change. The download is then retried once another 60 seconds have passed
		// since startTimeStamp.
		if(!configsStored)
			lastUpdatedTime = -1;
		return;
	}
}
