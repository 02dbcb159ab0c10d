/*
 * Runs as a background thread that moves the agent's "_DD" data files to the manager over HTTP.
 * Each pass of run reads settings, calls mah.doWork on its own period, and then calls uploadToMgr.
 * uploadToMgr groups the files by test, reads a batch of lines from each test's oldest file, and
 * hands the batch to upload. upload drops rows of blocked tests and posts the rest through
 * uploadData, getConnection and a ConnectionThread that checkForTimeout watches. Lines leave a
 * file only after a successful post, and removeLinesFromFile keeps per-file counts in ddcount.ini,
 * trims each test to its line ceiling and renames oversized files to "#<millis>_DD" names. Every
 * change to a data file is made while holding the lock object kept for its path in
 * EgTest_DD.usedToSyncFileAccess.
 */
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgManagerInfo;
import com.eg.IniFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

/**
 * Most state is static, so the connection settings, batch limits and sleep timing are shared by
 * every instance. lastSuccess, oneTestAtATime, the blocked-test lists and the old-data settings
 * belong to the instance whose run loop uses them.
 */
public class DDDataUploader extends Thread {

	private MainAgentHelper mah = null;
	/**
	 * Time of the last non-OK response warning; uploadData writes that warning at most once per
	 * logTimeout, which is five minutes.
	 */
	private static long lastLogTime = 0;
	
	private static long logTimeout = EgConfigInfo.msecPerMin * 5;
	/**
	 * removeLinesFromFile renames files larger than this many bytes to a "#" name; run replaces
	 * the starting 5 MB with EgMainAgent.ddMaxSizePerFile on every pass.
	 */
	private static long maxSize = 5 * 1024 * 1024; // 5 MB
	private static boolean isDDEnabled = false;	
	/**
	 * Connection settings for the next post. The constructor sets them, uploadData rebuilds them
	 * before each post, and getConnection reads them. In a cluster they come from the chosen
	 * manager, otherwise from EgMainAgent's static fields.
	 */
	private static String mc_managerIP = null;
	private static String mc_managerPort = null;
	private static String mc_urlString = null;
	private static String mc_proxyHost = null;
	private static String mc_proxyPort = null;
	private static String mc_proxyUser = null;
	private static String mc_proxyPassword = null;
	private static boolean mc_useSSL = false;
	private static boolean mc_useProxy = false;
	private static boolean mc_authentication = false;
	private static boolean mc_isEncryptionRequired = false;

	private static Vector syncVector = new Vector();

	/**
	 * Lines per batch. run resets maxBurst each pass to half of EgMainAgent.agentMaxBurst, and
	 * uploadToMgr drops to minBurst after a failed post.
	 */
	private static int maxBurst = 25;
	private static int  minBurst = 2;
	/**
	 * Character budget for one batch, compared with the summed String lengths of the lines read;
	 * run resets it each pass from EgMainAgent.ddMaxLineSize.
	 */
	private static long maxBurstSize = 1000000; 
	/**
	 * Shortest wait between passes; the constructor replaces it with the configured data upload
	 * period, raised to at least 3000 ms.
	 */
	private static long minSleep = 5000; // 5 secs
	/**
	 * Base for the next wait, in milliseconds; findSleepPeriod returns it unchanged while the
	 * per-test periods stay the same.
	 */
	private static long sleepPeriod = 100 * 1000;
	public static long maxSleep = EgConfigInfo.msecPerMin * 10; 
	/**
	 * Copy of the last per-test period table seen by findSleepPeriod, kept to tell whether the
	 * shortest period must be computed again.
	 */
	private static Hashtable measureTimes = new Hashtable();	
	private static long timeWhenManagerChangeOccured = 0;
	private static boolean managerChangeOccured = false;	
	private static AgentClusterHelper agentClusterHelper = null;
	private static EgManagerInfo managerToReport = null;
	private static EgMainAgent parent = null;
	/**
	 * Wait base used after a failed pass. While sleepPeriod equals it, findSleepPeriod recomputes
	 * instead of returning the cached value.
	 */
	public static long managerDownCheckTime = 60000; 
	/**
	 * getNextPeriod spreads each wait over plus or minus this fraction, so 0.1 gives the factors
	 * 1.1 and 0.9.
	 */
	private static double randomizeFactor = 0.1D; 
	private static double onePlus = 1 + randomizeFactor;
	private static double oneMinus = 1 - randomizeFactor;
	public static long lastUpdated = 0;
	private static final int maxLinesAtOnce = 10;
	private static boolean canFileBeRemoved = true;
	/**
	 * Outcome of the latest post; when false, the next uploadToMgr call starts with minBurst lines
	 * per batch instead of maxBurst.
	 */
	public boolean lastSuccess = true; 
	public ArrayList slowTests = new ArrayList();
	public long slowRespTime = (long)(EgConfigInfo.msecPerMin * 0.4);
	/**
	 * Set after a failed post so that each test's lines go out in a batch of their own. It is
	 * cleared when a whole uploadToMgr pass posts without a failure.
	 */
	boolean oneTestAtATime = false;
	/**
	 * Per-file counts of non-blank lines under section LINE_COUNT, keyed by full path such as
	 * dataFolder + "Cpu_DD"; the file is saved to disk after each change.
	 */
	public IniFile lineCount = new IniFile(EgInstallInfo.getInstallDir()+"/agent/config/ddcount.ini",true);
	public static String dataFolder = EgInstallInfo.getInstallDir() + "/agent/data/"; 
	/**
	 * Length of the folder prefix, used by updateLineCount to turn a full-path key back into a
	 * bare file name.
	 */
	public int dataFolderLength = dataFolder.length();
	
	/**
	 * Taken from the parent agent in the constructor; its egMgrUrl is part of every non-cluster
	 * upload URL.
	 */
	private com.eg.EgConfigInfo myconfigInfo;
	private ArrayList userTests = new ArrayList();
	private ArrayList enduserTests = new ArrayList();
	private ArrayList o365Tests = new ArrayList();
	/**
	 * Each flag is reset and recomputed from eg_autoupgrade.ini on every pass of run, and upload
	 * consults the matching list only while its flag is true.
	 */
	private boolean blockUserTests = false;
	private boolean blockEUCUserTests = false;
	private boolean blockO365Tests = false;
	private boolean useGZIP = false;
	
	/**
	 * Old-data settings, read once at the start of run from the OLD_DATA section of eg_tests.ini.
	 * lookBackDateVal is the number of whole days a row may be old and still be sent.
	 */
	String skipOldData = "";
	String logOldData = "";
	boolean blockOldData = false;
	boolean logData = false;
	String lookBackDate = "0";
	int lookBackDateVal = 0;
	/**
	 * Pattern used by checkForOldData to read the row time in field 7.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
	EgDateInfo dateInfo = new EgDateInfo();
	long perDay = (long)(24 * 60 * 60 * 1000);	
	/**
	 * Size limit in bytes for oldData.log; beyond it, logOldData starts the file over instead of
	 * appending.
	 */
	int fileMaxSize = (30 * 1024 * 1024);
	
	EgTesterInfo t = new EgTesterInfo("agent");
	
	/**
	 * This method used to get sum of all Datum line count for a given test 
	 * @param testName
	 * @return 
	 */
	public long getAllLineCountForTest(String testName){
		// Keys are full paths, so testName must carry the same folder prefix. With testName
		// "/d/Cpu", the keys "/d/Cpu_DD" and "/d/Cpu#170_DD" both count, while "/d/CpuX_DD" does
		// not.
		String [] allVars = lineCount.getVariables("LINE_COUNT");
		long cnt = 0;
		for(int i=0;i< allVars.length;i++){
			String f = allVars[i];
			if(f.equals(testName + "_DD") || f.startsWith(testName + "#")){
				String ct = lineCount.getValue("LINE_COUNT",f);
				long x = 0;
				// A count that does not parse as a long adds nothing to the sum.
				try{
					x = Long.parseLong(ct);
				}
				catch(Exception ex){
					x = 0;
				}
				cnt = cnt + x;
			}
		}
		return cnt;
	}
	
	/**
	 * Removes the line counts of files that no longer exist from ddcount.ini
	 * and adds the line counts of files that are not yet listed there
	 * @param files
	 */
	public void updateLineCount(ArrayList files){
		// The first loop drops keys whose bare file name is not in files. The names in files are
		// bare, as uploadToMgr lists them, so the folder prefix is cut from each key before the
		// check.
		String [] allVars = lineCount.getVariables("LINE_COUNT");
		boolean changed = false;
		for(int i=0;i<allVars.length;i++){
			String f = allVars[i];
			if(f.indexOf(dataFolder) >= 0){
				f = f.substring(dataFolderLength);
			}
			if(!files.contains(f)){
				lineCount.deleteValue("LINE_COUNT",dataFolder+f);
				changed = true;
			}
		}
		
		// The keys are read again so that names deleted just above are seen as missing and
		// recounted.
		List ls = Arrays.asList(lineCount.getVariables("LINE_COUNT"));
		for(int i=0;i<files.size();i++){
			String f = (String) files.get(i);
			if(!f.startsWith(dataFolder)){
				f = dataFolder + f;	
			}
			if(!ls.contains(f)){
				// getLineCount returns -1 when the file cannot be read, and that value is stored
				// as it is.
				int cnt = getLineCount(f);
				lineCount.setValue("LINE_COUNT",f,cnt+"");
				changed = true;
			}
		}
		
		// The file is written only when a key was added or removed.
		if(changed){
			lineCount.saveFile();
		}
	}
		
	public DDDataUploader(EgMainAgent parent,MainAgentHelper mah) {
		lastUpdated = System.currentTimeMillis();
		myconfigInfo = parent.configInfo;
		this.mah = mah;
		// GZIP starts on only when getManagerVersion() is not below getGZIPSupportedVersion(). run
		// may later turn it off, and nothing turns it back on.
		if(t.getManagerVersion() >= t.getGZIPSupportedVersion()){
			System.out.println("Using Gzip Compression while uploading DD data to eG Manager");
			useGZIP = true;
		}
				
		minSleep = t.getDataUploadPeriod();
		
		// The 3000 ms floor keeps a very small configured period from making the loop spin.
		if(minSleep < 3000){
			minSleep = 3000;
		}      
		// Cluster mode takes the address, SSL and encryption flags from the manager picked by
		// AgentClusterHelper. With no manager yet, the settings stay unset and uploadData picks a
		// manager before the first post.
		if(EgInstallInfo.isClusterSupported){
			agentClusterHelper = AgentClusterHelper.getInstance();
			DDDataUploader.parent = agentClusterHelper.getParent();
			managerToReport = agentClusterHelper.getManagerToUpload();
			
			if(managerToReport == null){
				return;
			}
			mc_managerIP = managerToReport.getManagerIP();
			mc_managerPort = managerToReport.getManagerPort();
			// Desktop agents add the query "type=da" to the servlet path.
			if(EgMainAgent.isDesktopAgent()){
				mc_urlString =  managerToReport.getURL() + "com.eg.UploadDiagnosis?type=da";
			}else{
				mc_urlString =  managerToReport.getURL() + "com.eg.UploadDiagnosis";
			}
			mc_useSSL = managerToReport.isSSL();
			mc_isEncryptionRequired = managerToReport.isEncryptionRequired();
			mc_useProxy = EgMainAgent.isProxySet;
			if(mc_useProxy){
				mc_proxyHost = EgMainAgent.proxyHost;
				mc_proxyPort = EgMainAgent.proxyPort;
				mc_proxyUser = EgMainAgent.proxyUsername;
				mc_proxyPassword = EgMainAgent.proxyPassword;
				mc_authentication = EgMainAgent.isAuthenticationRequired;
			}
		}else{
			// Without a parent the constructor stops here, leaving the static parent and the
			// connection settings as they were.
			if(parent == null){
				return;
			}
			
			DDDataUploader.parent = parent;
			mc_managerIP = EgMainAgent.mgrIp;
			mc_managerPort = EgMainAgent.port;
			
			if(EgMainAgent.isDesktopAgent()){
				// The URL is urlPrefix, "//", the manager address and port, then egMgrUrl and the
				// servlet path, all taken from EgMainAgent and the config.
				mc_urlString =  new String(EgInstallInfo.urlPrefix+"//"+EgMainAgent.mgrIp + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl+"com.eg.UploadDiagnosis?type=da");
			}else{
				mc_urlString =  new String(EgInstallInfo.urlPrefix+"//"+EgMainAgent.mgrIp + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl+"com.eg.UploadDiagnosis");
			}
			mc_useSSL = (new Boolean(EgMainAgent.sslFlag)).booleanValue();
			mc_useProxy = EgMainAgent.isProxySet;
			mc_isEncryptionRequired = EgMainAgent.isEncryptionRequired;
			if(mc_useProxy){
				mc_proxyHost = EgMainAgent.proxyHost;
				mc_proxyPort = EgMainAgent.proxyPort;
				mc_proxyUser = EgMainAgent.proxyUsername;
				mc_proxyPassword = EgMainAgent.proxyPassword;
				mc_authentication = EgMainAgent.isAuthenticationRequired;
			}

		}
	}
		
	
	/**
	 * Reports DD as working unless EgMainAgent.normalFreq and badFreq are both zero, and keeps the
	 * answer in isDDEnabled.
	 */
	private boolean isDdWorking(){
		if((EgMainAgent.normalFreq == 0) && (EgMainAgent.badFreq == 0)){
			isDDEnabled = false;
			return false;
		}else{
			isDDEnabled = true;
			return true;
		}
	}
	
	/**
	 * Returns false as soon as one non-empty "_DD" file is found, which lets run start the next
	 * pass at once; a missing or empty folder means sleep.
	 */
	private boolean needToSleep(){
		
		String folder = dataFolder;
		String[] files = (new File(folder)).list();
		if(files != null && files.length > 0){
			for(int i = 0; i < files.length; i++){
				if(files[i].endsWith("_tmp")) continue;
				if(files[i].endsWith("_DD")){
					File file = new File(folder + "/" + files[i]);
					boolean exists = file.exists();
					long size = file.length();
					if(exists && size > 0)
						return false;
				}
			}
		}
		return true;
		
	}
	
	private long findSleepPeriod(){
		// Find the shortest measurement period among the tests
		if(EgMgrUpload.isRun){
			if(((EgMgrUpload.sleepPeriod/3)<=0)){
				return 1;
			}
			return EgMgrUpload.sleepPeriod/3;
		}
		Hashtable measurePeriodForTest = parent.measurePeriodForTest;
		// With no per-test periods known, two minutes is used.
		if(measurePeriodForTest == null ||  measurePeriodForTest.size() == 0) return EgConfigInfo.msecPerMin*2;

		 
		// When the table is the same as last time, the cached wait is returned, unless the last
		// pass failed and left sleepPeriod at managerDownCheckTime.
		if(measurePeriodForTest.equals(measureTimes) &&  sleepPeriod != managerDownCheckTime )	return sleepPeriod;
		
		// The copy is saved before the scan, so the next call with an equal table takes the cached
		// path above.
		measureTimes = (Hashtable)measurePeriodForTest.clone();				
		Enumeration enu = measurePeriodForTest.keys();
		long period = -1;		
		while(enu.hasMoreElements()){
			String testName = (String) enu.nextElement();
			Integer thisPeriodInteger =  (Integer) measurePeriodForTest.get(testName);
			if(thisPeriodInteger == null) continue;
			long thisPeriod = thisPeriodInteger.intValue(); 
			if(period < 0){ // Not yet set, so this is the smallest
				period = thisPeriod;
			}
			else{
				if(period > thisPeriod){
					// We found a smaller measurement period
					period = thisPeriod;					
				}
			}							
		}

		// The value is -1 only when every entry in the table was null; run then keeps its previous
		// wait and skips the upload.
		if(period < 0){
			// Something wrong	
			return -1;
		}
		else{
			// Example: periods of 300000 and 60000 ms give 60000 / 6 = 10000 ms. A shortest period
			// of one hour is first capped to maxSleep, 600000 ms, which gives 100000 ms.
			if(period > maxSleep){
				period = maxSleep;
			}
			period = period/6; // Take only a fraction of the shortest cycle
		}		
		return period;
	}
	
	/**
	 * Sleeps until a wall-clock end time, in steps no longer than EgAgentCommon.maxSleep. The
	 * remaining time is measured again after each step, so an interrupt or an early wake-up only
	 * starts another step. Zero or negative input returns at once.
	 */
	private void sleepFor(long subsecs){
		long endTime = System.currentTimeMillis(); 
		endTime = endTime + subsecs;
		while(subsecs > 0){
			if(subsecs > EgAgentCommon.maxSleep){
				subsecs = EgAgentCommon.maxSleep;
			}
			try{
				Thread.sleep(subsecs);
			}
			catch(InterruptedException ie){				
			}
			long now = System.currentTimeMillis();
			subsecs =  endTime - now;
		}
		
		return;
	}

	public void run() {
		File ddDataFolder = new File(dataFolder);
		long lastWorkTime = 0;
		
		// These settings are read once, before the loop, so later changes to the file are not seen
		// by this loop.
		IniFile testsIniFile = new IniFile(EgConfigInfo.egAgentConfigDir+"eg_tests.ini");
		skipOldData = testsIniFile.getValue("OLD_DATA","SkipOldData");
		if(skipOldData == null){
			skipOldData = "";
		}
		logOldData = testsIniFile.getValue("OLD_DATA","LogOldData");
		if(logOldData == null ){
			logOldData = "";
		}
		lookBackDate = testsIniFile.getValue("OLD_DATA","LookBack_Period_DiscardData");
		// A blank, missing or unparseable look-back value becomes 0, so only rows less than a day
		// old pass the old-data check.
		if(lookBackDate == null || lookBackDate.trim().length() == 0){
			lookBackDate = "0";
		}
		try{
			lookBackDateVal = Integer.parseInt(lookBackDate);
		}
		catch(Exception ex){
			lookBackDateVal = 0;
		}
				
		// Either "yes" or "true", in any letter case, turns the option on.
		if(skipOldData != null && (skipOldData.equalsIgnoreCase("yes") || skipOldData.equalsIgnoreCase("true"))){
			blockOldData = true;
		}
		if(logOldData != null && (logOldData.equalsIgnoreCase("yes") || logOldData.equalsIgnoreCase("true"))){
			logData = true;
		}
		while (true) {
				
			// Once EgConfigInfo.useGzip is false, useGZIP stays false for the life of the thread,
			// because this check runs only while it is still true.
			if(useGZIP){
				useGZIP = EgConfigInfo.useGzip;	
				if(useGZIP == false) System.out.println("*********** DDDataUploader is not going to use GZIP compression any more!");
			}
			maxSize = EgMainAgent.ddMaxSizePerFile;
			
			
			// The autoupgrade file is read again on every pass, so changes to the blocking
			// settings apply from the next pass.
			IniFile autoUpgradeFileObject = new IniFile(EgConfigInfo.egAgentConfigDir+"eg_autoupgrade.ini");
			String usertestsUpload = autoUpgradeFileObject.getValue("MANAGER_COMMUNICATION","user_tests_upload");
			blockUserTests = false;
			if(usertestsUpload != null){
				// The value is decrypted with EgCrypt.olddecrypt, and only "no" turns blocking on.
				// The decrypted names under User_Tests then form the list, with duplicates
				// skipped.
				usertestsUpload = EgCrypt.olddecrypt(usertestsUpload);
				if(usertestsUpload.equalsIgnoreCase("no"))
				{
					blockUserTests = true;
					userTests = new ArrayList();
					String [] variables = autoUpgradeFileObject.getVariables("User_Tests");
					if(variables != null)
                                        {
               	                          	 for (int i = 0; i < variables.length; i++) {
                                                         if (!userTests.contains(EgCrypt.olddecrypt(variables[i]))) {
                                                                 userTests.add(EgCrypt.olddecrypt(variables[i]));
                                                         }
                                        	 }
                                     	}			

				}
			}
			
			// End-user tests follow the same scheme, using enduser_tests_upload and the
			// Endpoints_Tests section.
			String euserTestsUpload = autoUpgradeFileObject.getValue("MANAGER_COMMUNICATION","enduser_tests_upload");
                        blockEUCUserTests = false;
			if(euserTestsUpload != null){
                                euserTestsUpload = EgCrypt.olddecrypt(euserTestsUpload);
                                if(euserTestsUpload.equalsIgnoreCase("no")){
                                        blockEUCUserTests = true;
                                        enduserTests = new ArrayList();
                                        String [] variables = autoUpgradeFileObject.getVariables("Endpoints_Tests");
                                        if(variables != null){
						for (int i = 0; i < variables.length; i++) {
							String testName = EgCrypt.olddecrypt(variables[i]);
							if (!enduserTests.contains(testName)) {
								enduserTests.add(testName);
							}
						}
					}
                                }
			}

			// O365 tests follow the same scheme again, using O365User_tests_upload and the
			// O365_Tests section.
			String O365usertestsUpload = autoUpgradeFileObject.getValue("MANAGER_COMMUNICATION","O365User_tests_upload");
			blockO365Tests = false;
			if(O365usertestsUpload != null){
                                O365usertestsUpload = EgCrypt.olddecrypt(O365usertestsUpload);
                                if(O365usertestsUpload.equalsIgnoreCase("no")){
                                        blockO365Tests = true;
                                        o365Tests = new ArrayList();
                                        String [] variables = autoUpgradeFileObject.getVariables("O365_Tests");
                                        if(variables != null)
					{
						for (int i = 0; i < variables.length; i++) {
							String testName = EgCrypt.olddecrypt(variables[i]);
							if (!o365Tests.contains(testName)) {
								o365Tests.add(testName);
							}
						}
					}

                                }
			}

			try{
				
				long currTime = System.currentTimeMillis(); //Use System Time					
				// mah.doWork runs at most once per mah.stampPeriod. A failure there is logged, and
				// the upload part of the pass still runs.
				if((currTime - lastWorkTime) >= mah.stampPeriod){  
					mah.doWork();
					lastWorkTime = currTime;
				}				
				
			} catch (Exception e) {
					e.printStackTrace();
					System.out.println("################################################## DDDataUploader exception " + e.toString());
					// Continue this thread
					DDDataUploader.parent.logToErrorFile("Warn", "DDDataUploader", "failed with " + e.toString());
			}
		 
			long msec = 0;
			try{ 
				long period = findSleepPeriod();
				maxBurstSize = EgMainAgent.ddMaxLineSize;
				// Batch limits are refreshed from the main agent on every pass; maxBurst is half
				// of agentMaxBurst, so 50 gives 25.
				maxBurst  = (int) (EgMainAgent.agentMaxBurst  * 0.5 );
				boolean oneSuccess = true;
				// A negative period means no usable test period, so no upload is tried and
				// oneSuccess stays true.
				if(period < 0){
					// keep the previous sleep period
				}
				else{
					// The wait is never below minSleep; with minSleep at 5000, a computed 3000
					// becomes 5000.
					if(period > minSleep){
						sleepPeriod = period;
					}
					else{
						sleepPeriod = minSleep;
					}
					oneSuccess = uploadToMgr();
				}
				// A failed pass waits on managerDownCheckTime, and that value also makes the next
				// findSleepPeriod call recompute.
				if(oneSuccess == false){ // Manager down
					sleepPeriod = managerDownCheckTime;					
				}
				else{
					if(sleepPeriod < 0 ) sleepPeriod = minSleep;
				} 
				
				// The loop sleeps only after a failure or when no "_DD" file holds data; otherwise
				// it starts over at once to drain the backlog.
				if( !oneSuccess || needToSleep()){
					// The randomized wait is clamped to the range from minSleep to
					// mah.stampPeriod.
					msec = getNextPeriod(sleepPeriod);
					if(msec < minSleep ){
						msec = minSleep;
					}
					else if(msec > mah.stampPeriod){
						msec = mah.stampPeriod; 
					}
				}
				else{
					// More data is waiting, upload again without sleeping
					continue;
				}
				
				
			}
			catch(Exception e){
				e.printStackTrace();
				System.out.println("################################## DDDataUploader 2exception " + e.toString());
				// Continue this thread
				DDDataUploader.parent.logToErrorFile("Warn", "DDDataUploader", "2failed with " + e.toString());
			} 
			// After an exception in the block above, msec is still 0, so this returns at once and
			// the next pass starts.
			sleepFor(msec);					
		}
	}
	
	/**
	 * Interpolates from 0.9 to 1.1 times aSecs, using EgMainAgent.getRandom() as the fraction.
	 * With aSecs 10000 and a random value of 0.5, the result is 9000 + 0.5 * 2000 = 10000.
	 */
	public long getNextPeriod(long aSecs){
		double highest = aSecs * onePlus;
		double lowest = aSecs * oneMinus;
		double xx = lowest + EgMainAgent.getRandom() * ( highest - lowest );
		long msec = (long) xx;
		return msec;
	}
	
	private boolean uploadToMgr() {
		
		// Returns true when there is nothing to send or at least one post succeeded; run treats
		// false as the manager being down.
		int areAllSuccess = 1;
		String folder = dataFolder;
		String[] files = (new File(folder)).list(new DDDataFileFilter());
		
		if(files == null || files.length == 0 ){
			return true;
		}
		ArrayList xx = new ArrayList();
		ArrayList doNotremove = new ArrayList();
		ArrayList sameFile = new ArrayList();	
		ArrayList tmpFlags = new ArrayList();
		int failedUploads = 0;
		// Batch size in lines for this pass: maxBurst normally, or minBurst if the previous post
		// failed.
		int maxBurstSZ = maxBurst;
		if(lastSuccess == false){
			maxBurstSZ = minBurst;
		}
		boolean gotSuccessAtleastOnce = false;
		boolean isAnDDFilePresent = false;
		 ArrayList arr = new ArrayList();
		 for(int t2 = 0; t2 < files.length; t2++){
			 if(files[t2].endsWith("_tmp")) continue;
			 if(files[t2].endsWith("_DD")){
				String ttt = files[t2];
				isAnDDFilePresent = true;
				
				arr.add(ttt);	
			 }
		 }

		// Group the files by test and keep the timestamp of each file,
		// taken from the "#" suffix or else from the last modified time

		ArrayList testnames = new ArrayList();	
		Hashtable htt = new Hashtable();
		String ttt = "";			
		// The test name is the file name cut at "#" or else at "_DD", so "Cpu_DD" and "Cpu#170_DD"
		// both belong to test "Cpu".
		for(int i = 0; i < arr.size(); i++){
			ttt = (String)arr.get(i);
			int idx = ttt.indexOf("#");
			String testname = ttt;
			if(idx >= 0){
				testname = ttt.substring(0,idx);
			}
			int index = testname.indexOf("_DD");
			if(index >= 0 ){
				testname = testname.substring(0,index);
			}
			if(!testnames.contains(testname)){
				testnames.add(testname);
			}	
			Hashtable hh = (Hashtable) htt.get(testname);
			long tt=0;
			File ff = new File(dataFolder+"/"+ttt);
			// A "#" name takes its time from the text after the "#". Text that does not parse as a
			// long gives 0, which sorts before any last-modified time.
			int ind = ttt.indexOf("#");
			if(ind>= 0){
				String ft = ttt.substring(ind+1);
				try{
					tt = Long.parseLong(ft);
				}
				catch(Exception ex){
					tt = 0;
				}
			}else{
				tt = ff.lastModified();
			}
			if(hh==null){
				Hashtable hhNew = new Hashtable();
				hhNew.put(ttt,new Long(tt));
				htt.put(testname,hhNew);
			}else{
				hh.put(ttt,new Long(tt));
			} 
		}

		int totalIBurstSize = 0;

		// Drop the lock objects of rolled over files and of keys that are not data files
		Enumeration lockKeys = EgTest_DD.usedToSyncFileAccess.keys();
		while(lockKeys.hasMoreElements()){
			String lockKey = (String) lockKeys.nextElement();
			if(lockKey.indexOf("_DD") >= 0 && lockKey.indexOf("#") < 0){
				continue;
			}
			EgTest_DD.usedToSyncFileAccess.remove(lockKey);
		}
		// ddcount.ini is brought in line with the files present before any counts are used below.
		updateLineCount(arr);

		for(int oo = 0; oo < testnames.size();oo++){
			String testname = (String) testnames.get(oo);
			Hashtable xx2 = (Hashtable) htt.get(testname);
			// arrTB holds one timestamp per file, and nextHT maps each timestamp to its names, so
			// sorting arrTB orders the files from oldest to newest.
			long arrTB[] = new long[xx2.size()];
			Enumeration enu2 = xx2.keys();
			int k = 0;
			Hashtable nextHT = new Hashtable();
			// Map each timestamp to its file names; files with equal timestamps are joined with "~"
			while(enu2.hasMoreElements()){
				String vv = (String)enu2.nextElement();
				Long tstamp = (Long) xx2.get(vv);
				arrTB[k] = tstamp.longValue();
				if(nextHT.containsKey(tstamp)){
					String vvOld = (String) nextHT.get(tstamp);
					nextHT.put(tstamp,vvOld+"~"+vv);
				}else{
					nextHT.put(tstamp,vv);
				}
				k++;
			}
			if(arrTB.length > 1){
				java.util.Arrays.sort(arrTB);
			}
			ArrayList tt9 = new ArrayList();
			for(int t1 = 0; t1 < arrTB.length; t1++){
				Long tstamp = new Long(arrTB[t1]); 
				String vtt = (String) nextHT.get(tstamp);
				if(vtt!=null){
					StringTokenizer st = new StringTokenizer(vtt,"~");
					while(st.hasMoreTokens()){
						tt9.add(st.nextToken());
					}
				}
			}
			int tt9SZ = tt9.size();
			if(tt9SZ == 0){
				continue;
			}
			// With more than one file, the newest is recounted and trimmed to the test's line
			// ceiling, which may also rename it or delete it when it is empty.
			if(tt9SZ > 1){
				// Recount and trim the newest file of this test
				String xt = (String) tt9.get(tt9SZ - 1);
				String extraFile = "";
				// Lock keys use forward slashes, so a path with backslashes maps to the same key
				// as its forward-slash form.
				String tttt = findAndReplace(dataFolder+xt,"\\","/");
				Object ob = EgTest_DD.usedToSyncFileAccess.get(tttt);
				// Finds or creates the lock for this path. The second lookup inside the map lock
				// keeps two threads from putting different lock objects for the same path.
				if(ob == null){
					synchronized (EgTest_DD.usedToSyncFileAccess) {
						ob = EgTest_DD.usedToSyncFileAccess.get(tttt);
						if (ob == null) {
							ob = new String(tttt);
							EgTest_DD.usedToSyncFileAccess.put(tttt, ob);
						}
					}
				}
				synchronized(ob){
					try{
						if(xt.startsWith(dataFolder)){
							extraFile = xt;
						}
						else{
							extraFile = dataFolder + xt;
						}
						removeLinesFromFile(extraFile,0);
						File tFile = new File(extraFile);
						if(tFile.exists() && tFile.length() == 0){
							removeFile(tFile); // Remove size 0 file
						}

					}catch(Exception ex){}
				}
			}

			// Upload from the oldest file
			String xt = (String) tt9.get(0);				
			String tttt = findAndReplace(dataFolder+xt,"\\","/");
			Object ob5 = null; 
			ob5 = EgTest_DD.usedToSyncFileAccess.get(tttt);
			if(ob5 == null){
				synchronized (EgTest_DD.usedToSyncFileAccess) {
					ob5 = EgTest_DD.usedToSyncFileAccess.get(tttt);
					if (ob5 == null) {
						ob5 = new String(tttt);
						EgTest_DD.usedToSyncFileAccess.put(tttt, ob5);
					}
				}
			}
			String folderPath = dataFolder;
			if(!dataFolder.endsWith("/")){
				folderPath = folderPath + "/";
			}
			String fileName = folderPath + xt;
			File normalFile = new File(fileName);
			int[] actualLinesRead = new int[1];
			ArrayList msgs;
			// The empty-file check and the read happen under the file's lock, so lines are not
			// read while the file is being changed under that lock.
			synchronized(ob5){
				if(normalFile.exists() && normalFile.length() == 0){
					removeFile(normalFile); // Remove size 0 file
				}
				// getLines stops at maxBurstSZ lines, or when the characters already batched plus
				// those just read reach maxBurstSize. actualLinesRead[0] gets that character
				// count, which totalIBurstSize adds up.
				msgs = getLines(fileName,maxBurstSZ,totalIBurstSize,actualLinesRead);
				if(msgs == null || msgs.size() == 0){
					// It is either corrupted or no data
					removeFile(normalFile);
					continue;
				}
			}
			totalIBurstSize = totalIBurstSize + actualLinesRead[0];
			int msgSZ = msgs.size();
			String msg = "";
			int readCount = 0;
			boolean isProbMiss  = false;
			int sizeIBrust = xx.size();
			// Lines are appended until the batch holds maxBurstSZ lines. readCount is how many
			// came from this file, and only that many are later removed from it. Example: with 10
			// lines already batched and maxBurstSZ at 25, a second test's file adds 15 lines and
			// the batch of 25 is posted.
			for(int l = 0; l < msgSZ; l++){
				msg = (String) msgs.get(l);
				xx.add(msg);
				sizeIBrust++;
				readCount++;
				if(sizeIBrust >= maxBurstSZ){
					break;
				}
			}
			// sameFile, doNotremove and tmpFlags are parallel lists: entry k of each describes the
			// same file, and upload relies on that.
			tmpFlags.add(new Boolean(isProbMiss));
			sameFile.add(fileName);
			doNotremove.add(new Integer(readCount));
			boolean flag = false;
			if(totalIBurstSize >= maxBurstSize ){
				flag = true;
			}
			// A post happens in one-test mode, when the batch reaches maxBurst lines, or when its
			// character budget is used up; flag is passed on as isMaxData.
			if(oneTestAtATime == true || sizeIBrust >= maxBurst || flag){			
				boolean didIt = false;
				// After three or more failures with no success, upload is told not to send, so it
				// only recounts and trims the files.
				if(failedUploads >= 3){
					didIt = upload(xx,sameFile,doNotremove,tmpFlags,false,flag);
				}else{
					didIt = upload(xx,sameFile,doNotremove,tmpFlags,true,flag);
				}
				lastSuccess = didIt;
				if(didIt){
					gotSuccessAtleastOnce = true;
					maxBurstSZ = maxBurst;
				}else{
					// A failure shrinks later batches to minBurst, switches to one test per batch
					// and ends the pass. The lists are cleared first, so nothing is posted after
					// the loop.
					areAllSuccess = 0;
					maxBurstSZ = minBurst;
					oneTestAtATime = true;
					if(!gotSuccessAtleastOnce){
						failedUploads++;
					}
				}
				sameFile = new ArrayList();	
				xx = new ArrayList();
				doNotremove = new ArrayList();
				tmpFlags = new ArrayList();
				totalIBurstSize = 0;
				if(!didIt){ // Upload failure
					break;								
				}
			}

		}

		// Upload whatever is present in the cycle
		if(xx.size() > 0){			
			// The same character-budget check as in the loop decides isMaxData for this last
			// batch.
			boolean flag = false;
			if(totalIBurstSize >= maxBurstSize ){
				flag = true;
			}
			boolean didIt = false;
			if(failedUploads >= 3){
				didIt = upload(xx,sameFile,doNotremove,tmpFlags,false,flag);
			}else{
				didIt = upload(xx,sameFile,doNotremove,tmpFlags,true,flag);
			}
			lastSuccess = didIt;
			if(didIt){
				gotSuccessAtleastOnce = true;
			}else{
				areAllSuccess = 0;
			}
			
		}
		
		// One-test mode ends only when no post in this pass failed.
		if(areAllSuccess == 1){
			oneTestAtATime = false;
		}
		if(isAnDDFilePresent == false){
			return true;
		}else{
			return gotSuccessAtleastOnce;
		}
	}

	/**
	 * Sends one batch, then edits each source file. On success, the first doNotRemove.get(k)
	 * non-blank lines of sameFile.get(k) are removed; on failure, each file is only recounted and
	 * trimmed to its ceiling. A null or empty batch counts as success and touches no file.
	 */
	private boolean upload(ArrayList arr,ArrayList sameFile,ArrayList doNotRemove,ArrayList corruptionFlags,boolean canRemoveTmpFile,boolean isMaxData) {
		if(arr == null || arr.size() == 0)	return true; // Nothing to upload.. consider it as success
		boolean succ = false;
		// When canRemoveTmpFile is false, nothing is filtered or sent, so succ stays false and the
		// failure branch runs.
		if(canRemoveTmpFile){
			//Code for filtering data acc to user_tests_upload in eg_autoupgrade.ini
			if(blockUserTests){	
				List toRemove = new ArrayList();
				List listOfRemovedTests = new ArrayList();
				for(int i=0;i<arr.size();i++){
					String row = arr.get(i).toString();
					// The test id is the text before the first "$&$"; rows without the delimiter
					// are never blocked.
					int index = row.indexOf("$&$");
					if(index !=-1){
						String testId = row.substring(0,index);
						if (userTests.contains(testId)) {
							toRemove.add(row);
							listOfRemovedTests.add(testId);
						}
					}
				}
				// removeAll drops every row equal to a blocked one. The file still loses all its
				// read lines on success, so blocked rows are discarded, not kept for later.
				arr.removeAll(toRemove);
				if(listOfRemovedTests.size() > 0){
					System.err.println("INFO : Following tests have been blocked to upload due to User License violation: "+listOfRemovedTests);
				}
	    	}

			if(blockEUCUserTests){
				List toRemove = new ArrayList();
                                List listOfRemovedTests = new ArrayList();
				for(int i=0;i<arr.size();i++){
					String row = arr.get(i).toString();
					int index = row.indexOf("$&$");
					if(index !=-1){
						String testId = row.substring(0,index);
						if(enduserTests.contains(testId)){
							toRemove.add(row);
							listOfRemovedTests.add(testId);
						}
					}
				}
				arr.removeAll(toRemove);
				if(listOfRemovedTests.size() > 0){
					System.err.println("INFO : Following tests have been blocked to upload due to EUC Endpoints License violation: "+listOfRemovedTests);
				}
			}
			if(blockO365Tests){
				List toRemove = new ArrayList();
                                List listOfRemovedTests = new ArrayList();
				for(int i=0;i<arr.size();i++){
					String row = arr.get(i).toString();
					int index = row.indexOf("$&$");
					if(index !=-1){
						String testId = row.substring(0,index);
						if(o365Tests.contains(testId)){
							toRemove.add(row);
							listOfRemovedTests.add(testId);
						}	
					}
				}
				arr.removeAll(toRemove);
				if(listOfRemovedTests.size() > 0){
					System.err.println("INFO : Following tests have been blocked to upload due to O365 Users count License violation: "+listOfRemovedTests);
				}
			}
		
		
			if(sameFile.size() == 1)
			{
				succ = uploadData(arr,isMaxData);
			}
			else
			succ = uploadData(arr,isMaxData);
		}
		
		if(succ == true){ // Upload success, remove the lines from temp file
			int sizeS = sameFile.size();			
			for(int k = 0; k < sizeS; k++){
				String cFile = (String) sameFile.get(k);
				String dir = cFile;
				// Names that already hold a path separator are used as given; only a bare name is
				// prefixed with dataFolder.
				if(cFile.lastIndexOf("/") >= 0){
					dir = cFile;
				}
				else if(cFile.lastIndexOf("\\") >= 0){
					dir = cFile;
				}
				else{
					dir = dataFolder + cFile;
				}
				
				// Backslashes become forward slashes so the key matches the one uploadToMgr used
				// for the same file.
				String syncKey = findAndReplace(dir,"\\","/");
				Object ob = null;
				ob = EgTest_DD.usedToSyncFileAccess.get(syncKey);
				if(ob == null){
					synchronized (EgTest_DD.usedToSyncFileAccess) {
						ob = EgTest_DD.usedToSyncFileAccess.get(syncKey);
						if (ob == null) {
							ob = new String(syncKey);
							EgTest_DD.usedToSyncFileAccess.put(syncKey, ob);
						}
					}
				}
				int removeCount = ((Integer)doNotRemove.get(k)).intValue();
				boolean probCorruptedFile = false;
				if(probCorruptedFile)
				{
					synchronized(ob){
						try{
							removeFile(cFile);
						}
						catch(Exception ex){
						}
						continue;
					}					
				}
				// Removing the sent lines and deleting an emptied file happen under the file's
				// lock, and any exception here is ignored.
				synchronized(ob){
					try{
						removeLinesFromFile(cFile,removeCount);
						File tFile = new File(cFile);
						if(tFile.exists() && tFile.length() == 0){
							removeFile(tFile); // Remove size 0 file
						}
					}
					catch(Exception ex){						
					}
				}
			}
		}else{
			int sizeS = sameFile.size();
			for(int k = 0; k < sizeS; k++){
				String cFile = (String) sameFile.get(k);
				String dir = cFile;
				if(cFile.lastIndexOf("/") >= 0){
					dir = cFile;
				}
				else if(cFile.lastIndexOf("\\") >= 0){
					dir = cFile;
				}
				else{
					dir = dataFolder + cFile;
				}

				String syncKey = findAndReplace(dir,"\\","/");
				Object ob = null;
				ob = EgTest_DD.usedToSyncFileAccess.get(syncKey);
                                if(ob == null){
                                	synchronized (EgTest_DD.usedToSyncFileAccess) {
                                         	ob = EgTest_DD.usedToSyncFileAccess.get(syncKey);
                                        	if (ob == null) {
                                     	          	ob = new String(syncKey);
                     	                        	EgTest_DD.usedToSyncFileAccess.put(syncKey, ob);
     	                                	}
        	                        }
                                }
				// Recounting here can also rename an oversized file to a "#" name.
				synchronized(ob){
					try{ 
						// Upload failed: recount the lines and trim the file to its limit
						removeLinesFromFile(cFile,0);
						File tFile = new File(cFile);
						if(tFile.exists() && tFile.length() == 0){
							removeFile(tFile); // Remove size 0 file
						} 	
					}
					catch(Exception ex){						
					}
				}
				
			}
		}
		return succ;
	}

	/**
	 * Deletes the file if it exists and ignores any failure; the String form wraps the path in a
	 * File and calls this one.
	 */
	public void removeFile(File filetoRemove){
		try{
			if(filetoRemove.exists()){
				filetoRemove.delete();
			}
		}catch(Exception ex){}
	}
	public void removeFile(String filetoRemove){
		try{
			File fl = new File(filetoRemove);
			if(fl.exists()){
				removeFile(fl);				
			}
		}catch(Exception ex){}
	}
	/**
	 * totalSize 0 means recount only: this file's count is stored, and totalLines becomes the sum
	 * for the whole test. Any other value removes that many leading non-blank lines, and
	 * totalLines is what the file keeps, or -1 when the rewrite failed. In both cases the test is
	 * then trimmed to its line ceiling, and an oversized file is renamed.
	 */
	private void removeLinesFromFile(String path,long totalSize){
		long totalLines = 0;
		if(totalSize == 0){
			// We need to override the value
			totalLines = getLineCount(path);
			if(totalLines > 0){
				lineCount.setValue("LINE_COUNT",path,totalLines+"");
			}
			else{
				// 0 lines, delete the key instead of setting 0
				lineCount.deleteValue("LINE_COUNT",path);				
			}
			lineCount.saveFile();
			// The test key is the path cut at "_DD" and then at "#", with the folder kept, as
			// getAllLineCountForTest expects.
			String effName = path;
			int pos = effName.indexOf("_DD");
			if(pos >= 0){
				effName = effName.substring(0,pos);
				int pos1 = effName.indexOf("#");
				if(pos1 >= 0){
					effName = effName.substring(0,pos1);		
				}
			}	
			totalLines = getAllLineCountForTest(effName);
			
		}
		else{
			// real value
			totalLines = performActualRemove(path,totalSize);
			if(totalLines > 0){
				lineCount.setValue("LINE_COUNT",path,totalLines+"");
			}
			else{
				lineCount.deleteValue("LINE_COUNT",path);				
			}
			lineCount.saveFile();
		}		
		if(totalLines <= 0){
			return; // Nothing to remove
		}
		// For the ceiling lookup, the test name is the bare file name cut at "#" or else at "_DD",
		// so "/d/Cpu#170_DD" gives "Cpu".
		String effName = path;
		int pos = path.lastIndexOf("/");
		boolean isDirectFilePath = false;
		if(pos >= 0){
			isDirectFilePath = true;
		}else{
			pos = path.lastIndexOf("\\");
			if(pos >= 0){
				isDirectFilePath = true;
			}
		}
		if(isDirectFilePath){
			effName = path.substring(pos+1);
		}
		int pos1 = effName.indexOf("#");
		if(pos1 >= 0){
			effName = effName.substring(0,pos1);
		}
		else{
			pos1 = effName.indexOf("_DD");
			if(pos1 >= 0){
				effName = effName.substring(0,pos1);
			}
		}
		// Lines beyond the ceiling returned for effName are removed from the front of this file,
		// where the oldest lines are. Example: in a recount, a test with 1200 lines across its
		// files and a ceiling of 1000 loses the first 200 lines of this file.
		long threshold = t.getMaxDDUploadLineCount(effName); 
		if(totalLines > threshold){
			performActualRemove(path,totalLines-threshold);
			totalLines = getLineCount(path);
			if(totalLines > 0){
				lineCount.setValue("LINE_COUNT",path,totalLines+"");
			}
			else{
				lineCount.deleteValue("LINE_COUNT",path);				
			}
			lineCount.saveFile();
			File filetoBeReduced = new File(path);
			if(totalLines == 0) {
				// No lines left, just remove the file
				removeFile(filetoBeReduced);
				return;
			}else
			{
				if(filetoBeReduced.exists() && filetoBeReduced.length() == 0){
					removeFile(filetoBeReduced);
					return;
				}
			}
		}		
		long ll = 0;
		File filetoCheckSize = new File(path);
		if(filetoCheckSize.exists()){
			ll = filetoCheckSize.length();
		}
		else{
			ll = 0;
		}
		// A file still above maxSize bytes gets a "#" name with the current time in milliseconds,
		// so "/d/Cpu_DD" becomes "/d/Cpu#<millis>_DD", and its line count moves to the new key.
		// Files whose names already hold "#" are left alone.
		if(ll > maxSize ){
			// File is too large: roll it over to a timestamped file
			if((path.indexOf("#") < 0)){
				int pos3 = path.indexOf("_DD");
				String fileName = path;
				if(pos3 >=0 ){
					fileName = fileName.substring(0,pos3);
				}
				String newFile = fileName+"#"+System.currentTimeMillis()+"_DD";
				EgInstallInfo.fileRename(path,newFile);		
				String val = lineCount.getValue("LINE_COUNT",path);
				lineCount.deleteValue("LINE_COUNT",path);
				lineCount.setValue("LINE_COUNT",newFile,val);
				lineCount.saveFile();
			}
		}
	}
	/**
	 * Replaces every occurrence of strFindString, scanning left to right without rescanning
	 * replaced text. It returns the source object itself when any argument is null or nothing
	 * matches. Example: "C:\d\Cpu_DD" with "\\" replaced by "/" gives "C:/d/Cpu_DD".
	 */
	public String findAndReplace( String strsourcestring, String strFindString, String strreplacestring ) {
		if (( strsourcestring == null) || ( strFindString== null) || ( strreplacestring== null) )
			return strsourcestring;

		int i = 0;
		String strnewstring = strsourcestring;
		String source = strnewstring;
		i = source.indexOf( strFindString, i );
		if (i < 0)   return strsourcestring;
		int findStringLength = strFindString.length();
		int replaceStringDiff = strreplacestring.length() - findStringLength;
		if( replaceStringDiff < 0 ) replaceStringDiff = 0; 
		// The buffer is sized for the growth of 16 replacements; StringBuilder grows past that
		// when needed.
		int newStringBufferLength = strsourcestring.length() + replaceStringDiff * 16;                 
		StringBuilder sBuffer = new StringBuilder( newStringBufferLength );
		int j = 0;
		while( i >= 0 )  {
			sBuffer.append( strnewstring, j, i );
			sBuffer.append( strreplacestring );
			j = i + findStringLength;
			i = source.indexOf( strFindString, j );
		}
		sBuffer.append( strnewstring, j, strnewstring.length() ); 
		strnewstring = sBuffer.toString();
		return strnewstring;                                            
	}    
	private long performActualRemove(String path,long totalSize){
		// The temp name does not end with "_DD", so DDDataFileFilter never lists it.
		String tmp1 = path+"_tmp";		
		File f1 = new File(tmp1);				
		PrintWriter pw1 = null;
		BufferedReader br1 = null;
		long sizeWritten = 0;
		try{
			pw1 = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f1),"UTF-8"),true);
			int i = 0;
			br1 = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
			String msg = null;
			while((msg = br1.readLine()) != null){
				if(msg.trim().length() == 0) continue;
				if(i >= totalSize){
					// Actual lines we need
					sizeWritten++;
					pw1.println(msg);
				}
				i++;				
			}
			// Both streams are closed before fileCopy, so the temp file is complete and the source
			// file is no longer open while it is rewritten.
			pw1.close();
			br1.close();
			fileCopy(tmp1,path); // Copy back from temp file
			removeFile(tmp1);
		}
		catch(Exception ex){
			ex.printStackTrace();
			if(pw1 != null){
				try{
					pw1.close();
				}catch(Exception ex1){}
			}
			if(br1 != null){
				try{
					br1.close();
				}catch(Exception ex1){}
			}
			removeFile(tmp1);
			return -1;
		}
		
		return sizeWritten;
	}
	/**
	 * Copies line by line, so line endings become the platform separator. PrintWriter hides write
	 * errors, so checkError after close is what reports them. On any failure the target is deleted
	 * and the source renamed onto it; if that rename fails, a RuntimeException is thrown, which
	 * performActualRemove turns into -1.
	 */
	private void fileCopy(String fromFile,String toFile){		
		BufferedReader br = null;
		PrintWriter pw = null;
		try{
			br = new BufferedReader(new InputStreamReader(new FileInputStream(fromFile),"UTF-8"));
			pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(toFile),"UTF-8"));
			String msg = null;
			while((msg= br.readLine()) != null){
				pw.println(msg);
			}
			br.close();
			pw.close();
			if(pw.checkError()){
				throw new IOException("Could not write " + toFile);
			}
		}catch(Exception ex){
			ex.printStackTrace();
			try{
				if(br != null) br.close();
			}catch(Exception ex1){}
			if(pw != null) pw.close();
			File target = new File(toFile);
			target.delete();
			if(!new File(fromFile).renameTo(target)){
				throw new RuntimeException(ex);
			}
		}
	}
	/**
	 * Returns the leading non-blank lines of path, stopping after max lines or once inputBurstSize
	 * plus the characters read reaches maxBurstSize, and sets actualLinesRead[0] to those
	 * characters. Returns null for a missing or unreadable file. Example: with inputBurstSize
	 * 999900 and maxBurstSize 1000000, one line of 150 characters ends the read.
	 */
	private ArrayList getLines(String path,int max,int inputBurstSize,int[] actualLinesRead) {		 
		File newFile = null;
		newFile = new File(path);
		if(newFile.exists() == false ) return null;
			String msg = "";
			BufferedReader br = null;				
			ArrayList sampleVectorS = new ArrayList();
			try{
				br = new BufferedReader(new InputStreamReader(new FileInputStream(newFile), "UTF-8"));
				int j = 0;
				int totalBytes = 0;
				while((msg = br.readLine()) != null){
					if(j > max) break;
					if(msg.trim().length() == 0){
						continue;
					}
					sampleVectorS.add(msg);
					totalBytes = totalBytes + msg.length();
					j++;
					if(j == max) break;
					if((inputBurstSize+totalBytes) >= maxBurstSize){
						break;
					}
				}
				actualLinesRead[0] = totalBytes; 
				br.close();
				br = null;
				return sampleVectorS;
				
			}
			catch(Exception ex){
				actualLinesRead[0] = 0;
				if(br != null){
				try{
					br.close();
				}catch(Exception ex1){}				
				}		
				return null;
			}
		}

	/**
	 * Counts non-blank lines; returns -1 when the file cannot be opened or read, including when it
	 * does not exist.
	 */
	private int getLineCount(String path) {		 
		File newFile = new File(path);
		   BufferedReader br = null; 
	
			String msg = "";
			int j = 0;
			try{
				 br = new BufferedReader(new InputStreamReader(new FileInputStream(newFile), "UTF-8"));				
					while((msg = br.readLine()) != null){
					if(msg.trim().length() == 0) continue;
						j++;
					}
				br.close();
				br = null;
				return j;
			}
			catch(Exception ex){
				if(br != null){
				try{
					br.close();
				}catch(Exception ex1){}				
				}		
				return -1;
			}
		}
	
	/**
	 * Appends one stamped line to logs/oldData.log. When the existing file holds more than
	 * fileMaxSize bytes, as reported by available(), the file is started over instead. FileWriter
	 * uses the platform default charset.
	 */
	public void logOldData(String text){
			try{
			boolean append = true;
			String tmpFile = EgInstallInfo.getInstallDir()+"/agent/logs/oldData.log";
			File logFile = new File(tmpFile);
			if(logFile != null && logFile.exists()){
				FileInputStream fis = new FileInputStream(logFile);
				if(fileMaxSize < fis.available()){
					append = false;
				}
				fis.close();
			}
			PrintWriter pw = new PrintWriter(new FileWriter(tmpFile, append));
			String timeStamp = new Date().toString();
			pw.write("DDD Data :: "+timeStamp+" :"+" "+text);
			pw.write("\n");
			pw.flush();
			pw.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	/**
	 * Returns true when the row may be sent. Rows with 8 or fewer fields are always sent.
	 * Otherwise field 7 is parsed with sdf, and the row is refused when its age in whole days
	 * exceeds lookBackDateVal, after being logged if logData is set.
	 */
	private boolean checkForOldData(ArrayList row){
		if(row == null || row.size() <= 8){
			return true;
		}
		String timeStamp =(String)row.get(7);
		long currentTime = dateInfo.egetUTCDate(true);
		long timetaken = -1;
		try{
			timetaken = sdf.parse(timeStamp).getTime();
		}catch (Exception e) {
			e.printStackTrace();
		}
		// Integer division gives whole days: a row 36 hours old is 1 day old, so it passes with a
		// look-back of 1 but not of 0. When parsing failed, timetaken is still -1, so the age
		// counts from the epoch.
		int days = (int)((currentTime - timetaken)/perDay);
		try{
			if(days <= lookBackDateVal){
				return true;
			}
			else{
				if(logData){  
					logOldData(row+"");
				}
				return false;
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return true;
	}
	/**
	 * Posts one batch and reports whether the manager took it. The rows are converted first, then
	 * the manager and URL are chosen, and an empty converted list returns true without connecting.
	 * With isMaxData, the result is true after the wait, whatever the response.
	 */
	private boolean uploadData(ArrayList msgs,boolean isMaxData){

		HttpURLConnection httpConnection = null;
		
		ObjectOutputStream oos = null;
		GZIPOutputStream gzout = null;
		ObjectOutputStream goos = null;
		ArrayList bJaList = constructObjectsToBeUploaded(msgs);
		
		// Pick the manager to report to
		if(EgInstallInfo.isClusterSupported && managerToReport == null){
			try{
				if(agentClusterHelper == null){
					agentClusterHelper = AgentClusterHelper.getInstance();
					DDDataUploader.parent = agentClusterHelper.getParent();
				}
				managerToReport = agentClusterHelper.getManagerToUpload();
				
				if(managerToReport == null){
					managerToReport = agentClusterHelper.getManagerToUpload(DDDataUploader.parent);
					
				}
				if(managerToReport == null){
					return false;
				}
			}catch(Exception ex){
				System.out.println("Exception in DDdatauploader...uploaddata "+ex);
				ex.printStackTrace();
			}
		}   
		// After a manager change, reset the tries once an hour has passed
		if(EgInstallInfo.isClusterSupported && agentClusterHelper.managerChangeOccured){
			if (agentClusterHelper.numberOfTimesTried >= 3) {
		        	if (System.currentTimeMillis() > agentClusterHelper.timeWhenManagerChangeOccured+ (60 * 60 * 1000)) {
		                  	agentClusterHelper.setTimesTried(0);
		        	}
		    	} 
                }
		// The URL is rebuilt for every post because isMaxData changes the query: "?isMaxData=true"
		// alone, or "?type=da&isMaxData=true" for desktop agents.
		if(EgInstallInfo.isClusterSupported){
			mc_managerIP = managerToReport.getManagerIP();
			mc_managerPort = managerToReport.getManagerPort();
			if(EgMainAgent.isDesktopAgent()){
				if(isMaxData){
					mc_urlString =  managerToReport.getURL() + "com.eg.UploadDiagnosis?type=da&isMaxData=true";
				}else{
					mc_urlString =  managerToReport.getURL() + "com.eg.UploadDiagnosis?type=da";
				}
			}else{
				if(isMaxData){
					mc_urlString =  managerToReport.getURL() + "com.eg.UploadDiagnosis?isMaxData=true";
				}else{
					mc_urlString =  managerToReport.getURL() + "com.eg.UploadDiagnosis";
				}
			}
			mc_useSSL = managerToReport.isSSL();
			mc_useProxy = EgMainAgent.isProxySet;
			mc_isEncryptionRequired = managerToReport.isEncryptionRequired();
			if(mc_useProxy){
				mc_proxyHost = EgMainAgent.proxyHost;
				mc_proxyPort = EgMainAgent.proxyPort;
				mc_proxyUser = EgMainAgent.proxyUsername;
				mc_proxyPassword = EgMainAgent.proxyPassword;
				mc_authentication = EgMainAgent.isAuthenticationRequired;
			}
		}else{
			if(DDDataUploader.parent == null) return false;
			mc_managerIP = EgMainAgent.mgrIp;
			mc_managerPort = EgMainAgent.port;
			if(EgMainAgent.isDesktopAgent()){
				if(isMaxData){
					mc_urlString =  new String(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl + "com.eg.UploadDiagnosis"+"?type=da&isMaxData=true");
				}else{
					mc_urlString =  new String(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl + "com.eg.UploadDiagnosis"+"?type=da");
				}
			}else{
				if(isMaxData){
					mc_urlString =  new String(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl + "com.eg.UploadDiagnosis"+"?isMaxData=true");
				}else{
					mc_urlString =  new String(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + myconfigInfo.egMgrUrl + "com.eg.UploadDiagnosis");
				}
			}
			mc_useSSL = (new Boolean(EgMainAgent.sslFlag)).booleanValue();
			mc_useProxy = EgMainAgent.isProxySet;
			mc_isEncryptionRequired = EgMainAgent.isEncryptionRequired;
			if(mc_useProxy){
				mc_proxyHost = EgMainAgent.proxyHost;
				mc_proxyPort = EgMainAgent.proxyPort;
				mc_proxyUser = EgMainAgent.proxyUsername;
				mc_proxyPassword = EgMainAgent.proxyPassword;
				mc_authentication = EgMainAgent.isAuthenticationRequired;
			}

		}
		
		if( (null == bJaList) || (bJaList.size() == 0)){
			return true;
		}

		try{
			
			oos = null;
			
			httpConnection = getConnection();
			
			if(null == httpConnection){
				return false;
			}
			
			//We got the connection correctly use it to send data.
			oos = null;
			gzout = null;
			ConnectionThread byteUploader;
			// With GZIP, the list itself goes to ConnectionThread with gzip headers, which replace
			// the Content-Type set in getConnection. Without GZIP, the rows are first copied into
			// an Object array.
			if(useGZIP){
					httpConnection.setRequestProperty("Content-Type","application/x-gzip");							
					httpConnection.setRequestProperty("Content-Encoding","gzip");
					byteUploader = new ConnectionThread(httpConnection, true, "ag", true, bJaList,false);
			}else{
				
                Object[] theBuffer1 = new Object[bJaList.size()];
				Object objectComing = null;
				for(int i = 0; i < theBuffer1.length; i++){
					objectComing = bJaList.get(i);
					theBuffer1[i] = objectComing;
				}
				byteUploader = new ConnectionThread(httpConnection, true,"ag", false, theBuffer1,false);
			}
			int responseCode = 0;
			boolean cflag;
	        // checkForTimeout waits for ConnectionThread. Its code is read only if it finished;
	        // otherwise the code stays 0 and counts as a failure.
	        cflag = checkForTimeout(byteUploader,isMaxData);
			if(cflag){
				responseCode = byteUploader.code;
			}
			bJaList = null;
			oos = null;
			gzout = null;
			goos = null;
			byteUploader = null;
			// Batches flagged as reaching the character budget count as sent without a check of
			// the response code.
			if(isMaxData){
				return true;
			}
			if(responseCode != HttpURLConnection.HTTP_OK){
				long currentMs = System.currentTimeMillis();
				if ((currentMs - lastLogTime) > logTimeout) {
					lastLogTime = currentMs;
					DDDataUploader.parent.logToErrorFile("WARN", "DDDataUploader","EgMgrUpload - responseCode is " + responseCode+" and cflag is "+cflag);
				}
				// Any code other than 200 is turned into a ConnectException so it takes the
				// manager-down path below.
				throw (new ConnectException());
			}
		}
		catch(ConnectException e){
				if(EgInstallInfo.isClusterSupported) // Reset manager, since nothing is known. So manager was down, but now it may be up
				{
					managerToReport = agentClusterHelper.getManagerToUpload();
				}
			return false;	// Manager is down
		}		
		catch(SocketException e){
			if(EgInstallInfo.isClusterSupported)// Reset manager, since nothing is known. So manager was down, but now it may be up
			{
				managerToReport = agentClusterHelper.getManagerToUpload();
			}
			return false;	// Manager is down
		}
		catch(Exception e){
		}
		finally{
			try{
				if(null != oos){
					oos.close();
				}
			}
			catch(Exception e6){
				
			}
			try{
				if(null != goos){
					goos.close();
				}
				goos = null;
			}
			catch(Exception e5){
				
			}

			try{
				if(null != gzout){
					gzout.close();
				}
				gzout = null;
			}
			catch(Exception e4){
				
			}
			httpConnection = null;
		}
		return true;
	}

	// Converts the raw lines into lists of fields to be uploaded; a line with fewer than 10 fields becomes a null entry

	public ArrayList constructObjectsToBeUploaded(ArrayList rawLines){
		// Rows refused by checkForOldData are left out entirely, with no null entry. A row of more
		// than 10 fields keeps fields 0 to 8 and joins the rest with "$&$" into a StringBuffer as
		// field 9, so "a$&$...$&$j$&$k" becomes nine strings plus "j$&$k". An exception ends the
		// loop, and the rows built so far are returned.
		ArrayList jaList = new ArrayList();
		try{
			ArrayList fields = null;			
			for(int i = 0; i < rawLines.size(); i++){
				String str = (String)rawLines.get(i);
				// Blank lines are skipped here, so convertRawDataToDDDataFormat never gets an
				// empty string and never returns null to this loop.
				if(str == null || str.trim().length() == 0){
					System.out.println("[DDDataUploader] constructObjectsToBeUploaded line is empty so continue "+str);
					continue;
				} 
				fields = convertRawDataToDDDataFormat(str);                         
				if(blockOldData){
					if(checkForOldData(fields)){
						if(fields.size() == 10){
							jaList.add(fields);
						}
						else if(fields.size() > 10){
							ArrayList tmpArr = new ArrayList();
							int sz = fields.size();
							StringBuffer sbf = new StringBuffer("");
							for(int j = 0; j < sz; j++){
								if(j < 9){
									tmpArr.add(fields.get(j));
								}
								else if(j == 9){
									sbf.append(fields.get(j));
								}
								else if(j > 9){
									sbf.append("$&$");
									sbf.append(fields.get(j));	
								}
							}
							tmpArr.add(sbf);
							jaList.add(tmpArr);
						}
						else{
							jaList.add((ArrayList)null);
						}
					}
				}				
				else{
					if(fields.size() == 10){
						jaList.add(fields);
					}
					else if(fields.size() > 10){
						ArrayList tmpArr = new ArrayList();
						int sz = fields.size();
						StringBuffer sbf = new StringBuffer("");
						for(int j = 0; j < sz; j++){
							if(j < 9){
								tmpArr.add(fields.get(j));
							}
							else if(j == 9){
								sbf.append(fields.get(j));
							}
							else if(j > 9){
								sbf.append("$&$");
								sbf.append(fields.get(j));	
							}
						}
						tmpArr.add(sbf);
						jaList.add(tmpArr);
					}
					else{
						jaList.add((ArrayList)null);
					}
				}
			}
		}
		catch(Exception ex){
			
		}
		return jaList;
	}

	/**
	 * Splits on the literal "$&$" and keeps empty fields, so "A$&$B$&$" gives "A", "B" and "". A
	 * string without the delimiter gives a one-element list; null or empty input gives null.
	 */
	public ArrayList convertRawDataToDDDataFormat(String str){
		String DELIMITER = "$&$";
		if(str == null || str.length() == 0){
			return null;
		}
		ArrayList rel = new ArrayList();
		int indx = 0;					
		int oldindx = 0;
		int recDLIMX = DELIMITER.length();
		indx = str.indexOf(DELIMITER,oldindx);
		while(indx >= 0){
			rel.add(str.substring(oldindx, indx));
			oldindx = indx + recDLIMX;
			indx = str.indexOf(DELIMITER, oldindx);
		}
			rel.add(str.substring(oldindx));
			return rel;
    	}

	/**
	 * Opens, but does not connect, a POST connection to mc_urlString, through the HTTP proxy when
	 * mc_useProxy is set. Returns null for a malformed URL or for any error while setting it up.
	 */
	private HttpURLConnection getConnection(){
		URL url = null;
		HttpURLConnection con = null;
		
		try {
			url = new URL(mc_urlString);
		}
		catch (MalformedURLException muEx) {
			return null;
		}
		
		try{
	
			if(mc_useProxy){			
				int port = 0;
				// A missing or unparseable proxy port becomes 0.
				try{
					if(mc_proxyPort != null){
						port = Integer.parseInt(mc_proxyPort.trim());
	                }
				}
				catch(Exception e){
					port = 0;
				}
				InetSocketAddress proxyAddr = new InetSocketAddress(mc_proxyHost, port);	
				
				con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, proxyAddr));
				proxyAddr = null;
			}
			else{	
				con = (HttpURLConnection) url.openConnection();
			}
			con.setRequestMethod("POST");
	
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type","text/html;charset=UTF-8");
			
		}catch(Exception e6){
			con = null;				
		}
	
		return con;	
	}
	
	/**
	 * Builds a Basic authorization value from the user and password joined by ":" and encoded with
	 * Base64Coder.encodeString.
	 */
	public String encode(String un, String pw) {    
		String en = com.eg.Base64Coder.encodeString(un + ":" + pw);
		String ret = "Basic " + en;
		return ret;
	}
	
	/**
	 * Accepts names ending in "_DD", which leaves out the "_tmp" files made while rewriting.
	 */
	class DDDataFileFilter implements FilenameFilter{
		public boolean accept(File dir,String name){
			if(name.endsWith("_DD")){
			    	return true;
			}else{
				return false;
			}
		}
	}
	
	/**
	 * Waits with isMaxData set to false, so the computed timeout applies instead of the fixed five
	 * minutes.
	 */
	private boolean checkForTimeout(ConnectionThread byteUploader){
		return checkForTimeout(byteUploader,false);
	}
	private boolean checkForTimeout(ConnectionThread byteUploader,boolean isMaxData){
		EgConfigInfo myInfo = new EgConfigInfo("agent");
		// The wait scales with maxBurst: getResponseCodeTimeout * 2 * maxBurst / 15, clamped to
		// between one and five minutes. A 30000 ms setting with maxBurst 25 gives 100000 ms, and
		// batches with isMaxData always get five minutes.
		long timeout = myInfo.getResponseCodeTimeout * 2L * maxBurst/15L ;
		long maxTimeout = EgConfigInfo.msecPerMin * 5 ;
		if(isMaxData){
			timeout = maxTimeout;
		}else{ 
			if(timeout > maxTimeout){
				timeout = maxTimeout;
			}else if(timeout < EgConfigInfo.msecPerMin){
				timeout = EgConfigInfo.msecPerMin;
			}
		}
		// Stop the upload thread if it does not complete its action in the timeout period
		long cumulative = 0;
		// This sleep is inserted before checking whether we are done
		long sleep = 25;
		long theDiff = 0;
		long beforeWait = 0;
		long afterWait = 0;
		
		while(true){							
			beforeWait = System.currentTimeMillis();
			// Each poll sleeps within EgAgentCommon.minimumSleep and maxSleep, starting from 25
			// ms.
			if(sleep < EgAgentCommon.minimumSleep){
				sleep = EgAgentCommon.minimumSleep;
			}
			else if(sleep > EgAgentCommon.maxSleep){
				sleep = EgAgentCommon.maxSleep;  // Fail safe mechanism  
			}
			try{ 
				Thread.currentThread().sleep(sleep); 
			}
			catch(Exception wakeup){}

			// Returns true only when ConnectionThread has set done.
			if(byteUploader.done){
				return true;
			}
			afterWait = System.currentTimeMillis();
			// Elapsed time is summed from the measured sleeps. A negative step, such as after the
			// clock is set back, ends the wait as a timeout.
			theDiff = (afterWait - beforeWait);
			cumulative = cumulative + theDiff;
			if(cumulative >= timeout){
				break;
			}

			if(theDiff < 0){
				// This could occur if the system time is reset
				break;
			}				
			// Sleep for only the remaining time
			if(timeout - cumulative < sleep){
				sleep = timeout - cumulative;
			}
			if(sleep <= 0){
				byteUploader.interrupt();
				try{
					Thread.currentThread().sleep(50);
				}catch(Exception wake){}
				
				byteUploader.stop();
				return false;
			}				
		}		
		// On timeout, the upload thread is interrupted, given 50 ms, then stopped, and false is
		// returned.
		byteUploader.interrupt();
		try{
			Thread.currentThread().sleep(50);
		}catch(Exception wake){}
		
		byteUploader.stop();
		
		return false;
	}
	
}
