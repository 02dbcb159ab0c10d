/*
 * Collects SAP CCMS monitor values through JCo BAPI calls and shares them among all test objects
 * that point at the same SAP server. setData runs under a per-server lock and, when perfCutoff has
 * passed since the last poll, logs on to the XMI interface and reads each monitor named in
 * perfAttrList, either from its tree or from cached node TIDs. The results go into static
 * per-server tables as "instance#object|short name|value" and "instance#message" strings. The
 * getters read those tables under syncString2 and filter them by instance name or by SID.
 */
import com.eg.EgCrypt;
import com.eg.EgAgentInfo;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Each object stands for one test against one server (thisServer) and instance (strInstName). The
 * static tables below are shared by all objects and keyed by server, so within one cutoff window a
 * single object polls each server and the rest reuse what it stored.
 */
public class EgSapGenericJco3Test extends AsAbapTblJco3Base {
	private boolean isBapiLoggedIn = false;
	/**
	 * When true, rows of every instance are kept; when false, tree and cache rows are kept only
	 * when their instance name equals strInstName, ignoring case.
	 */
	private boolean isAbapSystemComp = false;
	/**
	 * Compared with the instance name parsed from the tenth character of MSEGNAME. It is read
	 * again at the start of each setData, and a null or UNKNOWN value skips SAP polling.
	 */
	String strInstName = "";
	/**
	 * Parses the MTE value date and time joined by one space. A string that doesn't fit this
	 * pattern makes parse throw, which skips the stale-value check for that value; as an instance
	 * field, each test object has its own formatter.
	 */
	public final SimpleDateFormat MTETimeStampSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Maps server to a Long holding System.currentTimeMillis() at the start of the last poll,
	 * stamped again at its end. It is compared against perfCutoff so that other tests of the
	 * server skip polling inside the window.
	 */
	private static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Maps server to a Hashtable of monitor name to an ArrayList of "instance#object|short
	 * name|value" strings. Each monitor's list is replaced by the populate methods and read by
	 * getData, getSystemWideData, getMonData4AllInst and getSystemData.
	 */
	protected static Hashtable ht_ht_monValues = new Hashtable();
	/**
	 * Maps server to a Hashtable of monitor name to an ArrayList of "instance#message" strings
	 * from status nodes. It is read by getStatus, getValue and getSystemWideStatusMessage.
	 */
	protected static Hashtable ht_ht_StatusValues = new Hashtable();
	/**
	 * Maps server to its version string, returned by getSapVersion. It is stored on logon failure
	 * and, when non-empty, after each monitor's values are stored.
	 */
	protected static Hashtable ht_sapVersion = new Hashtable();
	/**
	 * Maps server to the Boolean result of its last XMI logon. setData turns it into
	 * isDynamicInfoTest, including for tests that did not poll themselves.
	 */
	protected static Hashtable ht_testStatus = new Hashtable();
	/**
	 * Maps server to a Hashtable of "short name|object|MC name|class" to the Date of the last
	 * accepted value. getPerfValueForTID uses it to spot values whose timestamp jumped too far.
	 */
	protected static Hashtable ht_ht_mteTimeStamps = new Hashtable();

	protected static Hashtable errCodeTbl;
	/**
	 * Maps server to the String used as that server's lock in setData, so polls for different
	 * servers don't block each other.
	 */
	private static Hashtable syncHash = new Hashtable();
	/**
	 * Guards creation of per-server locks and the update of the test-running set in setData.
	 * Because of new String, this is an object distinct from the interned "SAP" literal, so no
	 * other holder of that literal shares the monitor.
	 */
	private static final String syncString = new String("SAP");
	/**
	 * Guards every read and write of the shared value, time, status, version and TID tables,
	 * across all servers.
	 */
	private static final String syncString2 = new String("SAP2");
	private static final String syncString3 = new String("SAP3");

	/**
	 * Monitor names inside MON_SET_NAME, read on each poll in this order.
	 * populateMonValuesFromTree collects performance rows only for monitors in this list.
	 */
	private static final ArrayList perfAttrList = new ArrayList();
	/**
	 * Test names that may consume CCMS data. setData keeps, per server, the subset whose
	 * associated components include this test's reporting name and port, and the row filters
	 * collect only rows wanted by a test in that subset.
	 */
	private static final ArrayList arrCCMSList = new ArrayList();
	private String sapVersion = "";

	/**
	 * Monitor set passed to every list and tree call; each monitor name is looked up inside it.
	 */
	private static final String MON_SET_NAME = "SAP CCMS Monitor Templates";

	private static String myDatePattern = "dd/MM/yy hh:mm:ss a";

	private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);
	
	private Properties connProps;
	String SID = null;
	/**
	 * Maps server to a Hashtable of "monitor##instance#object|short name" to the ten TID and name
	 * fields of that node. This lets later polls fetch values without reading the monitor tree.
	 */
	protected static Hashtable ht_ht_TidCache = new Hashtable();
	/**
	 * Maps server to a Hashtable keyed by the seven TID fields joined by "|", holding that node's
	 * performance properties, so DECIMALS can be read without another BAPI call.
	 */
	protected static Hashtable ht_ht_TidCacProp = new Hashtable();
	/**
	 * Keyed by server and instance name concatenated, unlike the other caches, which use the
	 * server alone. The value is "true" once setData has published TID caches, and it decides
	 * between cached and tree reads.
	 */
	protected static Hashtable ht_TidFlag=new Hashtable();
	/**
	 * Maps server to a Hashtable whose keys are the arrCCMSList names that have an associated
	 * test. The row filters in both populate methods check these keys.
	 */
	protected static Hashtable ht_ht_TestRunningFlag=new Hashtable();

	/**
	 * Per-poll collections, filled while monitors are read and merged into the static per-server
	 * tables at the end of setData. populateMonValuesFromCachedData and
	 * getPerfPropsForTIDCacheData can repoint them at the shared per-server maps themselves.
	 */
	Hashtable ht_TidCache = new Hashtable();
	Hashtable ht_TidCacProp = new Hashtable();
	
	/**
	 * Supplies, for each test name in arrCCMSList, the list of components associated with it.
	 */
	EgAgentInfo egAgent=new EgAgentInfo("agent");
	/**
	 * Minimum gap between two SAP polls for one server, set in the constructor and compared
	 * against a millisecond difference.
	 */
	private long perfCutoff = 0L;
	
	static {
		// Each name is matched, ignoring case, against the monitor branches in both populate
		// methods and must name a monitor inside MON_SET_NAME.
		perfAttrList.add("Background Processing");
		perfAttrList.add("Buffers");
		perfAttrList.add("Communications");
		perfAttrList.add("Database");
		perfAttrList.add("Enqueue");
		perfAttrList.add("Entire System");
		perfAttrList.add("Spool System");
		perfAttrList.add("System Configuration");
		
		// These names are also the keys the row filters look for in the per-server test-running
		// table. Adding a test here only has an effect once a filter branch checks its name.
		arrCCMSList.add("AsAbapDbConsTest");
		arrCCMSList.add("R3UsersTest");
		arrCCMSList.add("AsAbapIDocWtTest");
		arrCCMSList.add("AsAbapMemTest");
		arrCCMSList.add("AsSysDBBkUpTest");
		arrCCMSList.add("AsSysDiaActTest");
		arrCCMSList.add("AsSysSpoTest");
		arrCCMSList.add("AsSysUpdPerfTest");
		arrCCMSList.add("BkgroundProcessTest");
		arrCCMSList.add("BkgroundServiceTest");
		arrCCMSList.add("DatabaseBufferTest");
		arrCCMSList.add("DialogActivityTest");
		arrCCMSList.add("DialogResponseTest");
		arrCCMSList.add("EnqueueTest");
		arrCCMSList.add("GatewayTest");
		arrCCMSList.add("MemMgmtTest");
		arrCCMSList.add("R3BufferTest");
		arrCCMSList.add("R3DumpsTest");
		arrCCMSList.add("R3StatusMsgsTest");
		arrCCMSList.add("RfcCallsTest");
		arrCCMSList.add("RollPageTest");
		arrCCMSList.add("SpoolProcessTest");
		arrCCMSList.add("SpoolServiceTest");
		arrCCMSList.add("TableSpaceTest");
		arrCCMSList.add("UpdatePerfTest");
		arrCCMSList.add("AsSysDBSpaTest");
	} //static 

	/**
	 * The base constructor parses args. This constructor then fixes the test period, sets the
	 * instance name, picks the SID and derives the poll cutoff.
	 */
	public EgSapGenericJco3Test(String[] args) {
		super(args);
		fixedTestPeriod = true;
		printOut("INFO : SAP connection identifying string, thisServer = " + thisServer);
		printOut("INFO : Log name of eG user in SAP, eGSapXMIUser = " + eGSapXMIUser);
		strInstName = getInstanceName();
		// An explicit sapsid is used unless it is null, empty, "none" or "default" (in any case);
		// otherwise getSID supplies it. SID then narrows the system-wide readers to instance names
		// containing "_SID_".
		if(sapsid!=null && !sapsid.equalsIgnoreCase("") && !sapsid.equalsIgnoreCase("none") && !sapsid.equalsIgnoreCase("default") && sapsid.length()!=0) {
			SID = sapsid;
		}
		else {
			SID = getSID();
		}
			
		// The cast truncates: a measurePeriod of 300000 gives 270000, and one of 7 gives 6 (from
		// 6.3).
		perfCutoff = (long)(0.9 * measurePeriod);
	}

	/**
	 * Logs this session onto the XAL interface via BAPI_XMI_LOGON with four fixed identifying
	 * strings. It returns false when the destination or the function can't be found or the call
	 * throws, and setData treats false as a failed poll.
	 */
	boolean logonToXMI() {
		if (getDestination(destName) == null)
			return false;

		JCoFunction fc = null;
		fc = getFunction("BAPI_XMI_LOGON");

		if (fc == null) {
			return false;
		}

		try {
			fc.getImportParameterList().setValue("EXTCOMPANY", "eGInnovations");
			fc.getImportParameterList().setValue("EXTPRODUCT", "eG");
			fc.getImportParameterList().setValue("INTERFACE", "XAL");
			fc.getImportParameterList().setValue("VERSION", "1.0");

			executeFunction(fc, true);

			printOut("INFO : Logged onto XAL interface");
			return true;
		}
		catch (Exception e) {
			printOut("Exception while trying to logon to XMI interface : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while trying to logon to XMI interface : " + e.toString());
			printOut(com.eg.EgInstallInfo.getStackTraceAsString(e));
			return false;
		}
	}

	/**
	 * Marks this test as covering the whole system and then polls. The flag becomes true whatever
	 * the argument, and with it set the populate methods keep rows of every instance.
	 */
	protected void setDataForSystem(boolean isAbapSystem)
	{
		isAbapSystemComp = true;
		setData();
	}

/**
 * Polls SAP for this server when due and publishes the results in the static tables. Tests sharing
 * a server serialise on one lock, and the ones that follow inside perfCutoff only read what the
 * first one stored. A poll runs begin context, logon, test-set update, one read per monitor, TID
 * cache merge, logoff and end context, in that order.
 */
protected void setData() {
      // Read again on each poll so that a newly found instance name takes effect. The value also
      // forms part of the TID flag key.
      strInstName=getInstanceName();
      printOut("setData method instanceName after: " + strInstName);
		long setDataStart = System.currentTimeMillis();
		int i = 0;
		Hashtable testRunningFlag=null;
		Hashtable hshTableTid=null;

		// one lock object per SAP server
		String lock=(String)syncHash.get(thisServer);
		if(lock==null)
			{
		synchronized(syncString)
			{
			 lock=(String)syncHash.get(thisServer);
			 if(lock==null)
				{
				 // new String creates a fresh object, so the lock is never the same instance as
				 // thisServer itself.
				 syncHash.put(thisServer,new String(thisServer));
				 lock=(String)syncHash.get(thisServer);
				}	
			}
		}
		printOut("syncHash " + syncHash);
		// Held for the whole poll, so a second test for the same server waits here and then finds
		// the poll time fresh.
		synchronized(lock)
			{
		// Reset at the start, so every early return leaves the test not dynamic; only the final
		// status check sets it to true.
		isDynamicInfoTest=false;
		long thisTime = System.currentTimeMillis();
		Long htLPT = null;
		try { htLPT = (Long) ht_lastTime.get(thisServer); }
		catch(Exception e) { e.printStackTrace(); }
		long lastPollTime = 0;
		if(htLPT != null) {
			lastPollTime = htLPT.longValue();
		}
		// With no earlier poll, lastPollTime is 0 and the gap equals the current time, so the
		// first call for a server passes the cutoff check.
		long diff = thisTime - lastPollTime;

		if(isDebugOn) printOut(entity + " diff " + diff + " perfCutoff " + perfCutoff);

		boolean getDataFromSAP = false;
		if(diff >= perfCutoff) { //if last time more than 90% of measure period, get data
			getDataFromSAP = true;
			synchronized(syncString2)
			{
			// The stamp is taken before the instance-name check. A test whose instance is UNKNOWN
			// therefore still counts as this server's poll for the cutoff window.
			try { ht_lastTime.put(thisServer, new Long(thisTime)); }
			catch(Exception e) { e.printStackTrace(); printOut("ERROR : ht_lasttime put exception " + e.toString());  return;}
			}

		}
		printOut("getDataFromSAP = " + getDataFromSAP);
              // An instance name that is null or UNKNOWN (in any case) skips the SAP calls; the
              // final status check still runs on earlier results.
              if( (strInstName == null) || strInstName.equalsIgnoreCase("UNKNOWN") ){
                    printOut("instanceName:" + strInstName+", so skip all ccms test");
				    getDataFromSAP = false;
				printOut("getDataFromSAPNew = " + getDataFromSAP);
              }

		if(getDataFromSAP)
			{
			long sta =  System.currentTimeMillis();
			Hashtable sysCompMonData = new Hashtable();
			Hashtable sysCompMonStatusData = new Hashtable();
			boolean contextOpen = false;
			
			try {
				
				isBapiLoggedIn = false;
				long fctStart = System.currentTimeMillis();
				// Both the begin and the end context runs receive this sessID. contextOpen tells
				// the catch block whether logoff and end context are still owed.
				setSessID();
				runThread(new ContextManager(sessID, destName, 1), "Begin Context");
				contextOpen = true;

				// On logon failure, the server's TID caches are dropped, empty value tables are
				// published and the status is stored as false. The method then returns without
				// reaching the final status check, so isDynamicInfoTest stays false.
				if (logonToXMI() == false) {
					synchronized(syncString2)
						{
						try
							{
							// The TID flag key is server plus instance, while the caches are keyed
							// by server alone. This clears the flag only for this test's instance
							// but the caches for every instance.
							if(ht_TidFlag!=null && ht_TidFlag.size()>0 && (ht_TidFlag.get(thisServer+strInstName)!=null))
								{
								printOut("ht_TidFlag remove" + thisServer);
								ht_TidFlag.remove(thisServer+strInstName);
								}
								if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0 && (ht_ht_TidCache.get(thisServer)!=null))
								{
								printOut("ht_ht_TidCache remove" + thisServer);
								ht_ht_TidCache.remove(thisServer);
								}
								if(ht_ht_TidCacProp!=null && ht_ht_TidCacProp.size()>0 && (ht_ht_TidCacProp.get(thisServer)!=null))
								{
								printOut("ht_ht_TidCacProp remove" + thisServer);
								ht_ht_TidCacProp.remove(thisServer);
								}
								if(ht_ht_TestRunningFlag!=null && ht_ht_TestRunningFlag.size()>0 && (ht_ht_TestRunningFlag.get(thisServer)!=null))
								{
								printOut("ht_ht_TestRunningFlag remove" + thisServer);
								ht_ht_TestRunningFlag.remove(thisServer);
								}
							// Fresh per-poll maps are made so that nothing half-collected is
							// merged later.
							ht_TidCache= new Hashtable();
							ht_TidCacProp = new Hashtable();

						// Empty tables make getData and the similar readers see size zero and
						// return null for this server.
						ht_ht_monValues.put(thisServer, sysCompMonData);
						ht_ht_StatusValues.put(thisServer, sysCompMonStatusData);
						ht_sapVersion.put(thisServer, new String(sapVersion));
						// Stamped again so that the failed poll also counts for the cutoff window.
						ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
						printOut("ht_ht_monValues remove" + thisServer);
						printOut("ht_ht_StatusValues remove" + thisServer);
						}catch(Exception e)
						{
						printOut("Exception while setting data values (after logon error) : " + e.toString());
						logToErrorFile("ERROR", entity, "Exception while setting data values (after logon error) : " + e.toString());
						}	
						}
						{
						// Runs whenever logon failed, after the cache cleanup, even if that
						// cleanup threw.
						ht_testStatus.put(thisServer, new Boolean(false));
						runThread(new ContextManager(sessID, destName, 2), "End Context");
						endSession();
						return;
						}
					}
				else {
					// Stored before the monitor reads, so an exception later in the poll still
					// leaves the server marked as logged on.
					ht_testStatus.put(thisServer, new Boolean(true));
				}

				if(isDebugOn) {
					printOut("Tracing - - after export param list "+(System.currentTimeMillis()-sta)+" ms.");
					printOut("Repository creation and BAPI_XMI_LOGON took "+(System.currentTimeMillis()-fctStart)+"ms.");
				}
				long agstart =  System.currentTimeMillis();
				
				// Under syncString, the server's test-running table is created once and then
				// updated in place from the association lists, so every test object of the server
				// sees the same set.
				synchronized(syncString)
				{
					if(testRunningFlag==null)
					{
					testRunningFlag=new Hashtable();
					}
					if(ht_ht_TestRunningFlag.get(thisServer)==null)
					{
					ht_ht_TestRunningFlag.put(thisServer, testRunningFlag);
					}
					else
					{
					testRunningFlag=(Hashtable)ht_ht_TestRunningFlag.get(thisServer);
					}				
				
				boolean checkBlnUpd=egAgent.checkForUpdate();
				printOut("checkBlnUpd "+checkBlnUpd);		
				boolean tidRefreshFlagForAddMoreTest=false;				
				// For each known test, checks whether it is associated with this test's reporting
				// name and port, then adds, keeps or removes it in the running set.
				for(int pp=0;pp<arrCCMSList.size();pp++)
					{
					String componentName=(String)arrCCMSList.get(pp);
					ArrayList arrCompAssociated=egAgent.getComponentsAssociatedForTest(componentName);
					// Example: a reportingName of srv1 and a portNo of 3200 give "srv1:3200",
					// which must appear in the test's associated component list.
					String strReportingName = reportingName +":"+portNo;
					if((arrCompAssociated!=null) && (arrCompAssociated.size()>0) && (arrCompAssociated.contains(strReportingName)))
					{
							// There are three cases. A test not yet running, with no TID flag for
							// this server and instance, is simply added. A test not yet running
							// while the flag entry exists is added and a cache refresh is
							// requested, since the cached TIDs were gathered without this test's
							// rows. A test already running is put back unchanged.
							if((testRunningFlag.get(componentName)==null) && (ht_TidFlag.get(thisServer+strInstName)==null || !(ht_TidFlag.get(thisServer+strInstName).equals("true"))))
							{
							//tid is not created, add the test to list						
							testRunningFlag.put(componentName,"true");		
							}
							else if((testRunningFlag.get(componentName)==null) && ((ht_TidFlag.get(thisServer+strInstName)!=null) || ht_TidFlag.get(thisServer+strInstName).equals("true")))
							{
							printOut("tidRefreshFlagForAddMoreTest : "+tidRefreshFlagForAddMoreTest);
							tidRefreshFlagForAddMoreTest=true;
							printOut("ht_TidFlag tidRefreshFlagForAddMoreTest:"+ht_TidFlag);
							//tid is created, but new test added, add the test to list to create the tid again
							testRunningFlag.put(componentName,"true");
							}
							else
							{
							//tid is created, no new test added, but the test should present for which TID is created
							testRunningFlag.remove(componentName);
							testRunningFlag.put(componentName,"true");
							
							}
					}
					else
					{
					      if(testRunningFlag.get(componentName)!=null)
					      {
							  //test is no longer associated with this component, drop it
                                                          printOut("ht_testRunning remove" + ht_TidFlag);
							  testRunningFlag.remove(componentName);
					      
					      }
					}
					}
		// Puts back the same table object that is already mapped for the server.
		if(testRunningFlag!=null && (testRunningFlag.size() > 0))
		{
				     ht_ht_TestRunningFlag.put(thisServer, testRunningFlag);
                                                          printOut("ht_testRunning: " + testRunningFlag);

		}
		// Dropping the flag and both caches makes every monitor in the loop below read its tree,
		// so the new test's nodes enter the rebuilt cache.
		if(tidRefreshFlagForAddMoreTest)
		{
		printOut("tidRefreshFlagForAddMoreTest: " + tidRefreshFlagForAddMoreTest);
		
		printOut("tidRefreshFlagForAddMoreTest ht_TidFlag,ht_ht_TidCache,ht_ht_TidCacProp is empty ");
                                if(ht_TidFlag!=null && ht_TidFlag.size()>0 && (ht_TidFlag.get(thisServer+strInstName)!=null))
		            	ht_TidFlag.remove(thisServer+strInstName);
				    if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0 && (ht_ht_TidCache.get(thisServer)!=null))
		            ht_ht_TidCache.remove(thisServer);
                                if(ht_ht_TidCacProp!=null && ht_ht_TidCacProp.size()>0 && (ht_ht_TidCacProp.get(thisServer)!=null))
		            ht_ht_TidCacProp.remove(thisServer);
				    
				    ht_TidCache= new Hashtable();
				    ht_TidCacProp = new Hashtable();
		}
printOut("ht_testRunning:"+testRunningFlag);
		}
				
				long agend = System.currentTimeMillis();
				printOut("Agent ini reader time taken for " + (agend-agstart) + " ms.");
				printOut("Tracing - - after getMonitors CCMS Monitor set "+(System.currentTimeMillis()-sta)+" ms.");


				// Monitors are read one by one in perfAttrList order, and each replaces only its
				// own list in the shared value tables.
				int count = perfAttrList.size();
				printOut("count:"+count);
				String monitorName = "";

				for(i = 0; i < count; i++) {
				     monitorName = perfAttrList.get(i).toString();

					if(monitorName != null && monitorName.length() > 0) {

						if(isDebugOn) {
							printOut("Trying to get data from monitor  tree root : " + monitorName);
							printOut("ht_TidFlag : " + ht_TidFlag);
						}
					// A "true" flag for this server and instance means an earlier poll published
					// TIDs, so values are fetched node by node from the cache instead of reading
					// the whole tree.
					if(ht_TidFlag.get(thisServer+strInstName) != null && ht_TidFlag.get(thisServer+strInstName).equals("true"))
						{
						populateMonValuesFromCachedData(monitorName,false);
						}
					else
						{
						populateMonValuesFromTree(monitorName,false);
						}
					}

					}
				// Merges this poll's TIDs into the shared cache. A non-empty per-poll map replaces
				// the stored one and an empty one keeps it; when nothing is stored, the per-poll
				// map is stored even if empty.
				synchronized(syncString2)
					{
					printOut("ht_TidCache sync block thisServer:"+thisServer+",put:"+ht_TidCache);
                                   if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0 && (ht_ht_TidCache.get(thisServer)!=null))
					   {
					   printOut("ht_TidCache  thisServer:"+thisServer+",removeandput:"+ht_TidCache);
					   Hashtable hshTblTidCache=null;
				           hshTblTidCache = (Hashtable)ht_ht_TidCache.get(thisServer);
					   ht_ht_TidCache.remove(thisServer);
					   if(ht_TidCache!=null && ht_TidCache.size()>0)
					   ht_ht_TidCache.put(thisServer, ht_TidCache);
					   else
					   ht_ht_TidCache.put(thisServer, hshTblTidCache);
					   }
					  else
					  {
					printOut("ht_TidCache  thisServer:"+thisServer+",put:"+ht_TidCache);
					ht_ht_TidCache.put(thisServer, ht_TidCache);
					  }
					  // The property cache follows the same rule. Properties gathered in
					  // getPerfPropsForTID land in whichever map ht_TidCacProp points to at that
					  // moment.
					  if(ht_ht_TidCacProp!=null && ht_ht_TidCacProp.size()>0 && (ht_ht_TidCacProp.get(thisServer)!=null))
					  {
					  printOut("ht_TidCacProp  thisServer:"+thisServer+",removeandput:"+ht_TidCacProp);
					  Hashtable hshTblTidCacProp=null;
					  hshTblTidCacProp = (Hashtable)ht_ht_TidCacProp.get(thisServer);
					  ht_ht_TidCacProp.remove(thisServer);
					if(ht_TidCacProp!=null && ht_TidCacProp.size()>0)
					ht_ht_TidCacProp.put(thisServer, ht_TidCacProp);
					else
					ht_ht_TidCacProp.put(thisServer, hshTblTidCacProp);
					    }
					else
					{
					printOut("ht_TidCacProp  thisServer:"+thisServer+",put:"+ht_TidCacProp);
					ht_ht_TidCacProp.put(thisServer, ht_TidCacProp);
					}
					printOut("ht_TidCache " + ht_ht_TidCache);
					printOut("ht_TidCacProp " + ht_ht_TidCacProp);
					// New per-poll maps are made here so that the next poll doesn't keep adding to
					// the objects now stored as shared caches.
					ht_TidCache= new Hashtable();
					ht_TidCacProp = new Hashtable();
					hshTableTid=new Hashtable();
					if((ht_ht_TidCache!=null) && (ht_ht_TidCache.get(thisServer)!=null))
					{
					hshTableTid = (Hashtable)ht_ht_TidCache.get(thisServer);
					printOut("hshTableTid : " +hshTableTid);
					}
					// The flag is set even when the stored TID map is empty;
					// populateMonValuesFromCachedData then falls back to the tree for that case.
					if(ht_TidFlag.get(thisServer+strInstName)==null ||!(ht_TidFlag.get(thisServer+strInstName).equals("true")))
					{
					logToErrorFile("INFO",entity,"ht_TidFlag is set"+thisServer);
					ht_TidFlag.put(thisServer+strInstName,"true");
					
					printOut("ht_TidFlag set as true for "+thisServer+strInstName);
			
					}
					}

			// logoff
					boolean status = logoffFromXMI();
					printOut("Logging off from XMI status : " + status);

				// The context ends after logoff, and contextOpen is cleared so that the catch
				// block won't end it a second time.
				runThread(new ContextManager(sessID, destName, 2), "End Context");
				endSession();
				contextOpen = false;

				if(isDebugOn) printOut("Tracing - - after CCMS Monitor set "+(System.currentTimeMillis()-sta));
				if(isDebugOn) {
				printOut("Tracing - - after release "+(System.currentTimeMillis()-sta));
				printOut("Tracing printing mon values for instance ..." + thisServer + " " + strInstName);
				}
				// Prints each stored monitor list for this server, whatever the debug setting.
				Hashtable temp = (Hashtable) ht_ht_monValues.get(thisServer);
				String key = "";
				if(temp != null) {
					Enumeration keysEnu = temp.keys();
					while(keysEnu.hasMoreElements())
					{
						key = (String)keysEnu.nextElement();
						printOut("Monitor Values. key ( " + key + " ) Value = " + (ArrayList)temp.get(key));
					}
				}

				temp = (Hashtable) ht_ht_StatusValues.get(thisServer);
				if(temp != null) {
					Enumeration keysEnu = temp.keys();
					while(keysEnu.hasMoreElements())
					{
						key = (String)keysEnu.nextElement();
						printOut("Status Values. key ( " + key + " ) Value =  " + (ArrayList)temp.get(key));
					}
				}

			}
			catch (Exception e) {
				// If the poll fails, logoff and end context still run when a context was begun;
				// failures during that cleanup are only printed.
				e.printStackTrace();
				if(contextOpen) {
					try {
						logoffFromXMI();
						runThread(new ContextManager(sessID, destName, 2), "End Context");
						endSession();
					}
					catch(Exception ce) { ce.printStackTrace(); }
				}
			}
			synchronized(syncString2)
				{
					// Stamping the end time makes the next poll wait perfCutoff from the end of
					// this collection rather than from its start.
					try { ht_lastTime.put(thisServer, new Long(System.currentTimeMillis())); }
					catch(Exception e) { e.printStackTrace(); return; }
				}
			} //if(getDataFromSAP)

			// Tests that skipped polling take the result of the server's latest logon, so
			// isDynamicInfoTest becomes true only after a successful one.
			Boolean bTemp = (Boolean) ht_testStatus.get(thisServer);
			if (bTemp != null) {
				if ((bTemp.booleanValue()) == true) {
					isDynamicInfoTest = true;
				}
			}
		}   //synchronized...
		if(isDebugOn)
			if(isAbapSystemComp)printOut("setData took with Abap System " + (System.currentTimeMillis() - setDataStart) + "ms.");
			else printOut("setData took with Abap Instances " + (System.currentTimeMillis() - setDataStart) + "ms.");
	}

	/**
	 * Lists the monitors in MON_SET_NAME for the XMI user via BAPI_SYSTEM_MON_GETLIST. It returns
	 * the MONITOR_NAMES table positioned at row 0, or null when the function lookup, the structure
	 * or the call fails.
	 */
	private JCoTable getMonitors() {
		long sta = System.currentTimeMillis();
		JCoFunction fc = null;
		JCoTable table = null;
		JCoStructure structure = null;

		String errMsg = "BAPI_SYSTEM_MON_GETLIST not found in SAP.";

		try {
			fc = getFunction("BAPI_SYSTEM_MON_GETLIST");
		}catch (Exception ex) {
			printOut(errMsg);
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MON_GETLIST not found in SAP " + ex.toString());
			ex.printStackTrace();
			return null;
		}

		fc.getImportParameterList().setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
		structure = fc.getImportParameterList().getStructure("MONI_SET_NAME");
		if (structure == null) {
			printOut("ERROR : MONI_SET_NAME structure null");
			return null;
		}
		structure.setValue("NAME", MON_SET_NAME);
		try {
			executeFunction(fc, true);

			table = fc.getTableParameterList().getTable("MONITOR_NAMES");
			if (table == null) {
				printOut("Could not obtain monitor_names table");
				return null;
			}

			table.setRow(0);
			if (isDebugOn) {
				printOut("getMonitorsForSet [MON_GETLIST] for set '" + MON_SET_NAME + "' took " +
					(System.currentTimeMillis() - sta) + "ms.");
			}
			printOut("got monitor list table");

		}
		catch (Exception e) {
			printOut("Error getting monitors : " + e.toString());
			logToErrorFile("ERROR", entity, "Error getting monitors : " + e.toString());
			e.printStackTrace();
			return null;
		}

		return table;
	}

	/**
	 * Reads the tree rows once and keeps those whose instance matches, unless the test is
	 * system-wide. It classifies each kept row by the running tests, fetches its value with one
	 * BAPI call, and replaces this monitor's lists in the shared tables.
	 */
	private void populateMonValuesFromTree(String monitorName,boolean isReq) {
		/** Fills the monitor and status values of the given monitor with values
		fetched from BAPI_SYSTEM_MON_GETTREE and caches the TID fields of the
		collected nodes.
		**/

		long fctStart = System.currentTimeMillis();

		JCoFunction fc = null;

		try {
			fc = getFunction("BAPI_SYSTEM_MON_GETTREE");
		}
		catch (Exception ex) {
			printOut("Error while executing BAPI_SYSTEM_MON_GETTREE : " + ex.toString());
			logToErrorFile("ERROR", entity, "Error while executing BAPI_SYSTEM_MON_GETTREE : " + ex.toString());
			ex.printStackTrace();
			return;
		}

		if (fc == null) {
			printOut("Error : Could not create function BAPI_SYSTEM_MON_GETTREE");
			return;
		}

		// Holds the values for this monitor only; they replace, rather than extend, the stored
		// lists for it.
		ArrayList tempList = new ArrayList();
		ArrayList statusTempList = new ArrayList();

		String mtMcName = "";
		boolean flag=false;
		JCoTable table = null;		
		int nRows=0;
		try {

			fc.getImportParameterList().setValue("EXTERNAL_USER_NAME",eGSapXMIUser);
			JCoStructure monNameStruct = fc.getImportParameterList().getStructure("MONITOR_NAME");
			monNameStruct.setValue("MONI_NAME", monitorName);
			monNameStruct.setValue("MS_NAME", MON_SET_NAME);

			executeFunction(fc, true);

			table = fc.getTableParameterList().getTable("TREE_NODES");
			printOut("populateMonValuesFromTree Called, Time taken to get monitor tree [MON_GETTREE] for monitor "
				+ monitorName + " is " + (System.currentTimeMillis() - fctStart) + "ms.");
			
			// True for every name from perfAttrList, so performance rows are collected for each
			// monitor that setData passes in. Status rows are not gated by it.
			flag = perfAttrList.contains(monitorName);

			nRows = table.getNumRows();

		}
		catch (Exception e) {
			printOut("Exception while trying to get monitor tree: " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
			e.printStackTrace();
			// When the call fails, nRows 0 skips the row loop, so empty lists are still stored for
			// the monitor and replace its older values.
			nRows = 0;
		}
			// A server with no running-test table gets an empty one; under it no row passes the
			// filters, and only empty lists are stored.
			Hashtable hshTestRun=new Hashtable();
                	if(ht_ht_TestRunningFlag.get(thisServer)==null)
                                ht_ht_TestRunningFlag.put(thisServer , hshTestRun);
                                Hashtable hshTestRunTmp = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);

			String searchInstanceName;
			for (int i = 0; i < nRows; i++) {
				/* The instance name starts at the tenth character of MSEGNAME;
				rows with shorter names are skipped. */
				int nInstanceName = 10;

				String strToSearch;

				// Every skip path calls nextRow before continue, because the loop counts rows with
				// i but reads whichever row the table is positioned at.
				strToSearch = table.getString("MSEGNAME");
				if (strToSearch != null) {
					strToSearch = strToSearch.trim();
					if (strToSearch != null && strToSearch.length() >= nInstanceName) {
						// Example: the trimmed MSEGNAME "ABCDEFGHIinst01" (length 15) yields
						// "inst01".
						searchInstanceName = strToSearch.substring(nInstanceName - 1);
					}
					else {
						table.nextRow();
						continue;
					}
				}
				else {
					table.nextRow();
					continue;
				}

				//If this is not ABAP system (ABAP Instances by default) filter by instance name
				if(!isAbapSystemComp){
					// Case-insensitive match against strInstName, so a test for one instance
					// ignores rows of the other instances.
					if(!searchInstanceName.equalsIgnoreCase(strInstName)) {
						table.nextRow();
						continue;
					}
				}
				String objectName = table.getString("OBJECTNAME");
				String mtClass = table.getString("MTCLASS");
				String mtNameShrt = table.getString("MTNAMESHRT");

				mtMcName=table.getString("MTMCNAME");
				Hashtable ht_ht_TidCacProp_Temp = new Hashtable();
				// Copies the ten TID and name fields of the row under their reported names,
				// leaving out null values. This map becomes the cache entry for the node.
				JCoRecordFieldIterator tblFieldItr = table.getRecordFieldIterator();
				while(tblFieldItr.hasNextField()){
						JCoField meta = tblFieldItr.nextField();
						String fieldName = meta.getName();
						if(fieldName.equalsIgnoreCase("MTSYSID") || fieldName.equalsIgnoreCase("MTMCNAME") || fieldName.equalsIgnoreCase("MTNUMRANGE") || fieldName.equalsIgnoreCase("MTUID") || fieldName.equalsIgnoreCase("MTCLASS") || fieldName.equalsIgnoreCase("MTINDEX") || fieldName.equalsIgnoreCase("EXTINDEX") || fieldName.equalsIgnoreCase("MTNAMESHRT") || fieldName.equalsIgnoreCase("OBJECTNAME") || fieldName.equalsIgnoreCase("MSEGNAME")){
						if(meta.getValue() == null)
						{
						continue;
						}
							else
						{
						ht_ht_TidCacProp_Temp.put(fieldName,table.getString(fieldName));
						}
					  }
					}

				/* Flag required to differentiate performance/status messages*/
				boolean isPerfRow = false;
				// A status row needs either R3StatusMsgsTest running, on a monitor other than
				// Entire System or Operating System, with a short name not ending in "Ok", or
				// R3DumpsTest running on Entire System with "Shortdumps" in the short name.
				// Collection is also gated by MTCLASS ("100" or "102"), so a row is taken as at
				// most one kind.
				boolean isStatusRow = false;

				// Each monitor branch marks a performance row only when a test that uses it is
				// running and the object and short names match. For example, under Entire System,
				// object "Dialog" with short name "ResponseTime" qualifies while
				// DialogResponseTest runs.
				if(monitorName.equalsIgnoreCase("Database"))
				{   if(hshTestRunTmp.containsKey("AsAbapDbConsTest") && (objectName.equalsIgnoreCase("Objects missing in the database") || objectName.equalsIgnoreCase("Inconsistent objects") || objectName.equalsIgnoreCase("Other checks")) && (mtNameShrt.equalsIgnoreCase("Primary indexes") || mtNameShrt.equalsIgnoreCase("Secondary indexes") || mtNameShrt.equalsIgnoreCase("Tables") || mtNameShrt.equalsIgnoreCase("Views")))
					isPerfRow = true;
					else if(hshTestRunTmp.containsKey("AsSysDBBkUpTest") && objectName.equalsIgnoreCase("Last Backup") && mtNameShrt.equalsIgnoreCase("Last successful Complete Data Backup") ||  mtNameShrt.equalsIgnoreCase("Days since last backup of R/3 db") ||  mtNameShrt.equalsIgnoreCase("Last succ. complete database backup"))
					isPerfRow = true;
					else if(hshTestRunTmp.containsKey("DatabaseBufferTest") && objectName.equalsIgnoreCase("Buffers") && (mtNameShrt.equalsIgnoreCase("Buffer cache") || mtNameShrt.equalsIgnoreCase("Library cache") || mtNameShrt.equalsIgnoreCase("Redo log buffer")))
					isPerfRow = true;
					else if(hshTestRunTmp.containsKey("AsSysDBSpaTest") && (objectName.indexOf("SYSTEM") < 0 || objectName.indexOf("PSAP") < 0) && (mtNameShrt.indexOf("Free space") > -1 || mtNameShrt.indexOf("Used Log Space") > -1 || mtNameShrt.indexOf("Used space") > -1 || mtNameShrt.indexOf("Free Data Space") > -1 || mtNameShrt.indexOf("Used Data Space") > -1 || mtNameShrt.indexOf("Free Log Space") > -1) )
					isPerfRow = true;
					else if(hshTestRunTmp.containsKey("TableSpaceTest") && (objectName.indexOf("SYSTEM") > -1 || objectName.indexOf("PSAP") > -1 )  )
					isPerfRow = true;


				}
				else if(monitorName.equalsIgnoreCase("Communications"))
				{
					// Covers IDoc wait counts, gateway reader figures and ARFC call counts, each
					// collected only while its own test runs.
					if(hshTestRunTmp.containsKey("AsAbapIDocWtTest") && objectName.indexOf("1 hour waited") > -1 && (mtNameShrt.equalsIgnoreCase("open changepointers") || mtNameShrt.equalsIgnoreCase("Outbound: IDoc ready for dispatch") || mtNameShrt.equalsIgnoreCase("Outbound: IDoc in external system") ||  mtNameShrt.equalsIgnoreCase("Outbound: Error in IDoc interface") ||  mtNameShrt.equalsIgnoreCase("Outbound: Error in external system") || mtNameShrt.equalsIgnoreCase("Inbound: IDoc generated") ||  mtNameShrt.equalsIgnoreCase("Inbound: Error in IDoc interface") ||  mtNameShrt.equalsIgnoreCase("Inbound: Error in application"))  )
					isPerfRow = true;
					else if(hshTestRunTmp.containsKey("GatewayTest") && objectName.equalsIgnoreCase("Gateway_Reader") && (mtNameShrt.equalsIgnoreCase("Gateway_Clients") || mtNameShrt.equalsIgnoreCase("Gateway_Connections") || mtNameShrt.equalsIgnoreCase("Gateway_RemGateways") ||  mtNameShrt.equalsIgnoreCase("Gateway_CommAdmEnty") ||  mtNameShrt.equalsIgnoreCase("Gateway_Workprocess") || mtNameShrt.equalsIgnoreCase("Gateway_OverflowUsage"))  )
					isPerfRow = true;
					else if(hshTestRunTmp.containsKey("RfcCallsTest") && objectName.indexOf("ARFC") > -1 && (mtNameShrt.equalsIgnoreCase("Calls w/Communication Errors - CPICERR") || mtNameShrt.equalsIgnoreCase("Calls w/Execution Errors - SYSFAIL") ||  mtNameShrt.equalsIgnoreCase("Calls w/o RFC Server Resources - SYSLOAD") ||  mtNameShrt.equalsIgnoreCase("Total Calls") )  )
					isPerfRow = true;


				}
				else if(monitorName.equalsIgnoreCase("Entire System"))
				{  if( (hshTestRunTmp.containsKey("AsAbapMemTest") || hshTestRunTmp.containsKey("MemMgmtTest") ) && (objectName.indexOf("R3MemMgmtResources") > -1 ) && (mtNameShrt.equalsIgnoreCase("EsTotal") || mtNameShrt.equalsIgnoreCase("EsAct") || mtNameShrt.equalsIgnoreCase("EsAttached") || mtNameShrt.equalsIgnoreCase("HeapTotal") || mtNameShrt.equalsIgnoreCase("HeapAct") || mtNameShrt.equalsIgnoreCase("EmSlotsTotal") || mtNameShrt.equalsIgnoreCase("EmSlotsAct") || mtNameShrt.equalsIgnoreCase("PrivWpNo") || mtNameShrt.equalsIgnoreCase("WpDiaRestart") || mtNameShrt.equalsIgnoreCase("WpNonDiaRestart") || mtNameShrt.equalsIgnoreCase("EsPeak") || mtNameShrt.equalsIgnoreCase("EsRecentPeak") || mtNameShrt.equalsIgnoreCase("HeapPeak") || mtNameShrt.equalsIgnoreCase("EmSlotRecentPeak") || mtNameShrt.equalsIgnoreCase("HeapRecentPeak") ||  mtNameShrt.equalsIgnoreCase("EmSlotsPeak")  )  )
					isPerfRow = true;
					else if( (hshTestRunTmp.containsKey("AsSysDiaActTest") || hshTestRunTmp.containsKey("DialogActivityTest") || hshTestRunTmp.containsKey("DialogResponseTest") ) && (objectName.equalsIgnoreCase("Dialog")) && (mtNameShrt.equalsIgnoreCase("ResponseTime") || mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpDIA") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("LongRunners") || mtNameShrt.equalsIgnoreCase("DialogSteps") || mtNameShrt.equalsIgnoreCase("UsersLoggedIn") || mtNameShrt.equalsIgnoreCase("FrontendResponseTime") || mtNameShrt.equalsIgnoreCase("FrontEndNetTime") || mtNameShrt.equalsIgnoreCase("QueueTime") || mtNameShrt.equalsIgnoreCase("DBRequestTime") || mtNameShrt.equalsIgnoreCase("GuiCallbackTime") || mtNameShrt.equalsIgnoreCase("Load+GenTime") || mtNameShrt.equalsIgnoreCase("ResponseTime(StandardTran.)")  )  )
					isPerfRow = true;
					else if( (hshTestRunTmp.containsKey("AsSysUpdPerfTest") || hshTestRunTmp.containsKey("UpdatePerfTest") ) && (objectName.equalsIgnoreCase("PerformanceU1") || objectName.indexOf("Performance") > 0 || objectName.equalsIgnoreCase("PerformanceU2") ) && (mtNameShrt.equalsIgnoreCase("NumberOfWpUD1") || mtNameShrt.equalsIgnoreCase("NumberOfWpUD2") || mtNameShrt.equalsIgnoreCase("ResponseTime") || mtNameShrt.equalsIgnoreCase("QueueTime") || mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD1") ||  mtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD2")  )  )
					isPerfRow = true;
					else if( hshTestRunTmp.containsKey("RollPageTest") && (objectName.indexOf("R3RollPaging") > -1 || objectName.indexOf("R3Paging") > -1) && (mtNameShrt.equalsIgnoreCase("R3PagingUsed") ||  mtNameShrt.equalsIgnoreCase("R3RollUsed")  )  )
					isPerfRow = true;


				}
				else if(monitorName.equalsIgnoreCase("Spool System"))
				{
					// The spool filters match object names by substring and short names whole,
					// ignoring case.
					if( hshTestRunTmp.containsKey("AsSysSpoTest") && (objectName.indexOf("Frontend") > -1 || objectName.indexOf("SpoolNumbers") > -1) && (mtNameShrt.equalsIgnoreCase("WaitTime") || mtNameShrt.equalsIgnoreCase("UsedNumbers"))  )
					isPerfRow = true;
					else if( hshTestRunTmp.containsKey("SpoolProcessTest") && (objectName.indexOf("ProcessingGroup") > -1) && (mtNameShrt.equalsIgnoreCase("GroupWPs") || mtNameShrt.equalsIgnoreCase("GroupJobs") || mtNameShrt.equalsIgnoreCase("GroupPages") )  )
					isPerfRow = true;
					else if( hshTestRunTmp.containsKey("SpoolServiceTest") && (objectName.indexOf("SpoolService") > -1) && (mtNameShrt.equalsIgnoreCase("Utilisation") || mtNameShrt.equalsIgnoreCase("NumberOfWpSPO") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("ServiceQueue") || mtNameShrt.equalsIgnoreCase("ServiceQueuePriv") || mtNameShrt.equalsIgnoreCase("ServiceQueuePages") || mtNameShrt.equalsIgnoreCase("DeviceCacheUsed") ||  mtNameShrt.equalsIgnoreCase("DeviceCacheFixed")  || mtNameShrt.equalsIgnoreCase("HostspoolListUsed") )  )
					isPerfRow = true;
				}
				else if(monitorName.equalsIgnoreCase("Background Processing"))
				{
					// Both background filters match object names by substring. An object
					// containing "BackgroundService" also contains "Background", so it can pass
					// the second filter when BkgroundProcessTest runs and the short name fits.
					if( hshTestRunTmp.containsKey("BkgroundServiceTest") && (objectName.indexOf("BackgroundService") > -1) && (mtNameShrt.equalsIgnoreCase("SystemWideQueueLength") || mtNameShrt.equalsIgnoreCase("SystemWideClassABPWP") || mtNameShrt.equalsIgnoreCase("SystemWideFreeBPWP") || mtNameShrt.equalsIgnoreCase("SystemWideTotalBPWP") )  )
					isPerfRow = true;
					else if( hshTestRunTmp.containsKey("BkgroundProcessTest") && (objectName.indexOf("Background") > -1) && (mtNameShrt.equalsIgnoreCase("Utilisation") ||  mtNameShrt.equalsIgnoreCase("NumberOfWpBTC") ||  mtNameShrt.equalsIgnoreCase("ServerSpecificQueueLength") )   )
					isPerfRow = true;
				}
				else if(monitorName.equalsIgnoreCase("Enqueue"))
				{
					// Matches both client and server enqueue objects; short names are compared
					// whole, ignoring case.
					if( hshTestRunTmp.containsKey("EnqueueTest") &&  (objectName.indexOf("EnqueueClient") > -1 || objectName.indexOf("Enqueue Server") > -1 ) && (mtNameShrt.equalsIgnoreCase("EnqueueFreq") || mtNameShrt.equalsIgnoreCase("QueueLength") || mtNameShrt.equalsIgnoreCase("Owner Names Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Granule Arguments Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Granule Entries Actual Utilisation") || mtNameShrt.equalsIgnoreCase("Enqueue Request Errors") || mtNameShrt.equalsIgnoreCase("Dequeue Request Errors")  )  )
					isPerfRow = true;

				}
				else if(monitorName.equalsIgnoreCase("Buffers"))
				{
					// Any object qualifies here; only R3BufferTest and the short name decide.
					if( hshTestRunTmp.containsKey("R3BufferTest") && (mtNameShrt.equalsIgnoreCase("DirectoryUsed") ||  mtNameShrt.equalsIgnoreCase("SpaceUsed") || mtNameShrt.equalsIgnoreCase("HitRatio") || mtNameShrt.equalsIgnoreCase("Swap")  )  )
					isPerfRow = true;

				}
				else if(monitorName.equalsIgnoreCase("System Configuration"))
				{
					// Both the object name and the short name must contain "Concurrent Users".
					if( hshTestRunTmp.containsKey("R3UsersTest") && (objectName.indexOf("Concurrent Users") > -1) && (mtNameShrt.indexOf("Concurrent Users") > -1  )  )
					isPerfRow = true;

					
				}

					/* Status messages */

				if( hshTestRunTmp.containsKey("R3StatusMsgsTest") && (!monitorName.equalsIgnoreCase("Entire System")) && (!monitorName.equalsIgnoreCase("Operating System")) && (!mtNameShrt.endsWith("Ok"))  )
				isStatusRow = true;
				else if( hshTestRunTmp.containsKey("R3DumpsTest") && (monitorName.equalsIgnoreCase("Entire System")) && (mtNameShrt.indexOf("Shortdumps") > -1)  )
				isStatusRow = true;


				/*   C o l l e c t   P e r f o r m a n c e   D a t a  */

				if ( isPerformanceAttribute(mtClass) && isPerfRow )
					{
					// flag is false for a monitor outside perfAttrList, or after a failed tree
					// call, when no rows are read anyway; performance rows are then neither cached
					// nor fetched.
					if(flag==true)
						{					   
						// Together with the remove-and-put below, this always leaves the key
						// mapped to this row's field map, replacing any older entry. Example key:
						// "Entire System##inst01#Dialog|ResponseTime".
						if(ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT")) == null)
							{
							ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
							}
							
								if(ht_TidCache!=null && ht_TidCache.size()>0 && (ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"))!=null) )
								{
							ht_TidCache.remove(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"));
							ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
								}
					// Makes one GETPERFCURVAL call per kept row. An empty string comes back when
					// the value is missing, stale or the call fails, and it is still added.
					String value1 = getPerfValueForTID(table.getString("MTSYSID"),mtMcName,table.getString("MTNUMRANGE"),table.getString("MTUID"),table.getString("MTCLASS"),table.getString("MTINDEX"),table.getString("EXTINDEX"),mtNameShrt,monitorName,objectName);
					// Stored as "instance#object|short name|value", for example
					// "inst01#Dialog|ResponseTime|512". getData strips the instance, and
					// getMonData4AllInst splits the rest at the last "|".
					tempList.add(searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT") + "|" + value1);
						}

				}else if (isStatusMessageAttribute(mtClass) && isStatusRow)
				{

					/*  C o l l e c t   S t a t u s   M e s s a g e s  */
					if(ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT")) == null)
					{
					// Cached under the same key layout as performance rows, so the cache path can
					// rebuild both kinds.
					ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
				}
					
								if(ht_TidCache!=null && ht_TidCache.size()>0 && (ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"))!=null) )
								{
							ht_TidCache.remove(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"));
							ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + table.getString("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
						}
					// The value is the message text, with "Ok" appended when the status value is 0
					// or 1; it is stored with only the instance prefix.
					String value = getStatusMessageValue(table.getString("MTSYSID"),mtMcName,table.getString("MTNUMRANGE"),table.getString("MTUID"),table.getString("MTCLASS"),table.getString("MTINDEX"),table.getString("EXTINDEX"),mtNameShrt,monitorName);
					statusTempList.add(searchInstanceName+"#" + value);

				}


				// Reached by every row that was not skipped earlier, so the table moves on exactly
				// once per iteration.
				table.nextRow();

			}
		// The server's stored tables are read outside syncString2, and an existing per-server map
		// is modified in place; the put below then happens under the lock.
		Hashtable monValuesTemp= null,statusValuesTemp=null;
			try
			{
			monValuesTemp = (Hashtable) ht_ht_monValues.get(thisServer);
			statusValuesTemp = (Hashtable) ht_ht_StatusValues.get(thisServer);
			}
			catch(Exception ee)
			{
				printOut("Exception while setting data values. Resetting to null and initialized shortly : " + ee.toString());
			}
			if(monValuesTemp==null) monValuesTemp = new Hashtable();
			if(statusValuesTemp==null) statusValuesTemp = new Hashtable();
			
			// The HashSet drops duplicate strings but loses row order, so readers must not rely on
			// the order of a list.
			HashSet duplicateRemoverTbl_ = new HashSet(tempList);
			tempList.clear();
			tempList.addAll(duplicateRemoverTbl_);
			monValuesTemp.put(monitorName, tempList);
			
			HashSet duplicateRemoverTbl = new HashSet(statusTempList);
			statusTempList.clear();
			statusTempList.addAll(duplicateRemoverTbl);
			statusValuesTemp.put(monitorName, statusTempList);

			synchronized(syncString2) 
			{
				try {
					
					// Storing under syncString2 publishes newly created tables when the server had
					// none.
					ht_ht_monValues.put(thisServer, monValuesTemp);
					ht_ht_StatusValues.put(thisServer, statusValuesTemp);
					if(sapVersion!=null && sapVersion.length()>0) ht_sapVersion.put(thisServer, sapVersion);
				}catch (Exception e) {
					printOut("Exception while storing measures for " + thisServer + " : "+e.toString());
					logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, e.toString());
				}
			}
	}
	
	/**
	 * Walks the cached nodes whose key starts with "monitor##" and applies the same instance and
	 * test filters as the tree read. It fetches each kept node's value; setData calls it only when
	 * the TID flag is "true".
	 */
	private void populateMonValuesFromCachedData(String monitorName,boolean isReq) {
		/** Fills the monitor and status values of the given monitor using the TIDs
		cached for this server; the tree is read again when the cache is empty.
		**/

		ArrayList tempList = new ArrayList();
		ArrayList statusTempList = new ArrayList();

		boolean flag=false;
		try {

				// True for every monitor that setData passes in, so cached performance rows are
				// fetched.
				flag = perfAttrList.contains(monitorName);
				Hashtable hshTestRun=new Hashtable();
				if(ht_ht_TestRunningFlag.get(thisServer)==null)
					ht_ht_TestRunningFlag.put(thisServer , hshTestRun);
				Hashtable hshTestRunTmp = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);
			// After this assignment, ht_TidCache is the shared per-server map itself, so the puts
			// below change the cached map directly. When no map is cached, the tree is read into
			// this poll's own map, which keeps the TIDs of the monitors read before it.
			if(ht_ht_TidCache.get(thisServer) == null) { populateMonValuesFromTree(monitorName,false); return; }
			ht_TidCache= (Hashtable)ht_ht_TidCache.get(thisServer);
				// An empty cached map triggers a tree read, which adds its entries into this same
				// shared map. The loop below then reads them back, and its lists replace the ones
				// the tree read stored.
				if(ht_TidCache == null || ht_TidCache.size()==0)
                {
				  populateMonValuesFromTree(monitorName,false);
				  printOut("ht_TidCache is empty ");
				   logToErrorFile("INFO",entity,"ht_TidCache is empty");
				}
			Hashtable ht_TidCache_Temp = new Hashtable();
			// The "monitor##" prefix keeps only this monitor's nodes; for example,
			// "Buffers##inst01#..." matches for Buffers but not for Database.
			for(Enumeration e = ht_TidCache.keys(); e.hasMoreElements() ;)
			{
				 String key  = (String) e.nextElement();
				  if(key.startsWith(monitorName+"##"))
				  {
				 ht_TidCache_Temp = (Hashtable)ht_TidCache.get(key);
				 String searchInstanceName,mtMcName,smtNameShrt,objectName,mtClass;
				String strToSearch = (String)ht_TidCache_Temp.get("MSEGNAME");
				smtNameShrt = (String)ht_TidCache_Temp.get("MTNAMESHRT");
				if(smtNameShrt.equalsIgnoreCase("Enqueue Request Errors"))
					printOut("mtNameShrt="+smtNameShrt);
				int  nInstanceName = 10;
				boolean isPerfRow = false;
				boolean isStatusRow = false;
				// An entry without MSEGNAME is passed over with no processing.
				if(strToSearch!=null)
				{
				strToSearch = strToSearch.trim();
				if (strToSearch != null && strToSearch.length() >= nInstanceName) {
                                        searchInstanceName = strToSearch.substring(nInstanceName -1);
                                } else {

					// Names shorter than ten characters have no instance part and are skipped, as
					// in the tree read.
					continue;
                                }
				mtMcName = (String)ht_TidCache_Temp.get("MTMCNAME");
				objectName = (String)ht_TidCache_Temp.get("OBJECTNAME");
				mtClass = (String)ht_TidCache_Temp.get("MTCLASS");
				if(!isAbapSystemComp)
				{
					
				if(!searchInstanceName.equalsIgnoreCase(strInstName)) {
						continue;
				}
				}
				// A fresh copy of the ten fields is built for re-caching, so the stored entry
				// becomes a new map holding the same values.
				Hashtable ht_ht_TidCacProp_Temp = new Hashtable();
			        ht_ht_TidCacProp_Temp.put("MTSYSID",(String)ht_TidCache_Temp.get("MTSYSID"));
			        ht_ht_TidCacProp_Temp.put("MTMCNAME",mtMcName);
			        ht_ht_TidCacProp_Temp.put("MTNUMRANGE",(String)ht_TidCache_Temp.get("MTNUMRANGE"));
			        ht_ht_TidCacProp_Temp.put("MTUID",(String)ht_TidCache_Temp.get("MTUID"));
				ht_ht_TidCacProp_Temp.put("MTCLASS",(String)ht_TidCache_Temp.get("MTCLASS"));
			        ht_ht_TidCacProp_Temp.put("MTINDEX",(String)ht_TidCache_Temp.get("MTINDEX"));
			        ht_ht_TidCacProp_Temp.put("EXTINDEX",(String)ht_TidCache_Temp.get("EXTINDEX"));
			        ht_ht_TidCacProp_Temp.put("MTNAMESHRT",(String)ht_TidCache_Temp.get("MTNAMESHRT"));
			        ht_ht_TidCacProp_Temp.put("OBJECTNAME",(String)ht_TidCache_Temp.get("OBJECTNAME"));
			        ht_ht_TidCacProp_Temp.put("MSEGNAME",(String)ht_TidCache_Temp.get("MSEGNAME"));
		
				/* Flag required to differentiate performance/status messages*/
				if(monitorName.equalsIgnoreCase("Database"))
                            {   if(hshTestRunTmp.containsKey("AsAbapDbConsTest") && (objectName.equalsIgnoreCase("Objects missing in the database") || objectName.equalsIgnoreCase("Inconsistent objects") || objectName.equalsIgnoreCase("Other checks")) && (smtNameShrt.equalsIgnoreCase("Primary indexes") || smtNameShrt.equalsIgnoreCase("Secondary indexes") || smtNameShrt.equalsIgnoreCase("Tables") || smtNameShrt.equalsIgnoreCase("Views")))
                                        isPerfRow = true;
                                        else if(hshTestRunTmp.containsKey("AsSysDBBkUpTest") && objectName.equalsIgnoreCase("Last Backup") && smtNameShrt.equalsIgnoreCase("Last successful Complete Data Backup") ||  smtNameShrt.equalsIgnoreCase("Days since last backup of R/3 db") ||  smtNameShrt.equalsIgnoreCase("Last succ. complete database backup"))
                                        isPerfRow = true;
                                        else if(hshTestRunTmp.containsKey("DatabaseBufferTest") && objectName.equalsIgnoreCase("Buffers") && (smtNameShrt.equalsIgnoreCase("Buffer cache") || smtNameShrt.equalsIgnoreCase("Library cache") || smtNameShrt.equalsIgnoreCase("Redo log buffer")))
                                        isPerfRow = true;
                                        else if(hshTestRunTmp.containsKey("AsSysDBSpaTest") && (objectName.indexOf("SYSTEM") < 0 || objectName.indexOf("PSAP") < 0) && (smtNameShrt.indexOf("Free space") > -1 || smtNameShrt.indexOf("Used Log Space") > -1 || smtNameShrt.indexOf("Used space") > -1 || smtNameShrt.indexOf("Free Data Space") > -1 || smtNameShrt.indexOf("Used Data Space") > -1 || smtNameShrt.indexOf("Free Log Space") > -1) )
                                        isPerfRow = true;
                                        else if(hshTestRunTmp.containsKey("TableSpaceTest") && (objectName.indexOf("SYSTEM") > -1 || objectName.indexOf("PSAP") > -1 )  )
                                        isPerfRow = true;
				
                        	    }
				else if(monitorName.equalsIgnoreCase("Communications"))
                     {
	                        if(hshTestRunTmp.containsKey("AsAbapIDocWtTest") && objectName.indexOf("1 hour waited") > -1 && (smtNameShrt.equalsIgnoreCase("open changepointers") || smtNameShrt.equalsIgnoreCase("Outbound: IDoc ready for dispatch") || smtNameShrt.equalsIgnoreCase("Outbound: IDoc in external system") ||  smtNameShrt.equalsIgnoreCase("Outbound: Error in IDoc interface") ||  smtNameShrt.equalsIgnoreCase("Outbound: Error in external system") || smtNameShrt.equalsIgnoreCase("Inbound: IDoc generated") ||  smtNameShrt.equalsIgnoreCase("Inbound: Error in IDoc interface") ||  smtNameShrt.equalsIgnoreCase("Inbound: Error in application"))  )
        	                isPerfRow = true;
                	        else if(hshTestRunTmp.containsKey("GatewayTest") && objectName.equalsIgnoreCase("Gateway_Reader") && (smtNameShrt.equalsIgnoreCase("Gateway_Clients") || smtNameShrt.equalsIgnoreCase("Gateway_Connections") || smtNameShrt.equalsIgnoreCase("Gateway_RemGateways") ||  smtNameShrt.equalsIgnoreCase("Gateway_CommAdmEnty") ||  smtNameShrt.equalsIgnoreCase("Gateway_Workprocess") || smtNameShrt.equalsIgnoreCase("Gateway_OverflowUsage"))  )
                        	        isPerfRow = true;
	                        else if(hshTestRunTmp.containsKey("RfcCallsTest") && objectName.indexOf("ARFC") > -1 && (smtNameShrt.equalsIgnoreCase("Calls w/Communication Errors - CPICERR") || smtNameShrt.equalsIgnoreCase("Calls w/Execution Errors - SYSFAIL") ||  smtNameShrt.equalsIgnoreCase("Calls w/o RFC Server Resources - SYSLOAD") ||  smtNameShrt.equalsIgnoreCase("Total Calls") )  )
        	                        isPerfRow = true;
					

      	                }
				else if(monitorName.equalsIgnoreCase("Entire System"))
	                    {  if( (hshTestRunTmp.containsKey("AsAbapMemTest") || hshTestRunTmp.containsKey("MemMgmtTest") ) && (objectName.indexOf("R3MemMgmtResources") > -1 ) && (smtNameShrt.equalsIgnoreCase("EsTotal") || smtNameShrt.equalsIgnoreCase("EsAct") || smtNameShrt.equalsIgnoreCase("EsAttached") || smtNameShrt.equalsIgnoreCase("HeapTotal") || smtNameShrt.equalsIgnoreCase("HeapAct") || smtNameShrt.equalsIgnoreCase("EmSlotsTotal") || smtNameShrt.equalsIgnoreCase("EmSlotsAct") || smtNameShrt.equalsIgnoreCase("PrivWpNo") || smtNameShrt.equalsIgnoreCase("WpDiaRestart") || smtNameShrt.equalsIgnoreCase("WpNonDiaRestart") || smtNameShrt.equalsIgnoreCase("EsPeak") || smtNameShrt.equalsIgnoreCase("EsRecentPeak") || smtNameShrt.equalsIgnoreCase("HeapPeak") || smtNameShrt.equalsIgnoreCase("EmSlotRecentPeak") || smtNameShrt.equalsIgnoreCase("HeapRecentPeak") ||  smtNameShrt.equalsIgnoreCase("EmSlotsPeak")  )  )
        	                                isPerfRow = true;
                	            else if( (hshTestRunTmp.containsKey("AsSysDiaActTest") || hshTestRunTmp.containsKey("DialogActivityTest") || hshTestRunTmp.containsKey("DialogResponseTest") ) && (objectName.equalsIgnoreCase("Dialog")) && (smtNameShrt.equalsIgnoreCase("ResponseTime") || smtNameShrt.equalsIgnoreCase("Utilisation") || smtNameShrt.equalsIgnoreCase("NumberOfWpDIA") || smtNameShrt.equalsIgnoreCase("QueueLength") || smtNameShrt.equalsIgnoreCase("LongRunners") || smtNameShrt.equalsIgnoreCase("DialogSteps") || smtNameShrt.equalsIgnoreCase("UsersLoggedIn") || smtNameShrt.equalsIgnoreCase("FrontendResponseTime") || smtNameShrt.equalsIgnoreCase("FrontEndNetTime") || smtNameShrt.equalsIgnoreCase("QueueTime") || smtNameShrt.equalsIgnoreCase("DBRequestTime") || smtNameShrt.equalsIgnoreCase("GuiCallbackTime") || smtNameShrt.equalsIgnoreCase("Load+GenTime") || smtNameShrt.equalsIgnoreCase("ResponseTime(StandardTran.)")  )  )
                        	                isPerfRow = true;
	                            else if( (hshTestRunTmp.containsKey("AsSysUpdPerfTest") || hshTestRunTmp.containsKey("UpdatePerfTest") ) && (objectName.equalsIgnoreCase("PerformanceU1") || objectName.indexOf("Performance") > 0 || objectName.equalsIgnoreCase("PerformanceU2") ) && (smtNameShrt.equalsIgnoreCase("NumberOfWpUD1") || smtNameShrt.equalsIgnoreCase("NumberOfWpUD2") || smtNameShrt.equalsIgnoreCase("ResponseTime") || smtNameShrt.equalsIgnoreCase("QueueTime") || smtNameShrt.equalsIgnoreCase("Utilisation") || smtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD1") ||  smtNameShrt.equalsIgnoreCase("ErrorFreqInWpUD2")  )  )
        	                                isPerfRow = true;
	                            else if( hshTestRunTmp.containsKey("RollPageTest") && (objectName.indexOf("R3RollPaging") > -1 || objectName.indexOf("R3Paging") > -1) && (smtNameShrt.equalsIgnoreCase("R3PagingUsed") ||  smtNameShrt.equalsIgnoreCase("R3RollUsed")  )  )
        	                                isPerfRow = true;


                        	    }
				else if(monitorName.equalsIgnoreCase("Spool System"))
                            {
                    	            if( hshTestRunTmp.containsKey("AsSysSpoTest") && (objectName.indexOf("Frontend") > -1 || objectName.indexOf("SpoolNumbers") > -1) && (smtNameShrt.equalsIgnoreCase("WaitTime") || smtNameShrt.equalsIgnoreCase("UsedNumbers"))  )
                        	                isPerfRow = true;
                                	    else if( hshTestRunTmp.containsKey("SpoolProcessTest") && (objectName.indexOf("ProcessingGroup") > -1) && (smtNameShrt.equalsIgnoreCase("GroupWPs") || smtNameShrt.equalsIgnoreCase("GroupJobs") || smtNameShrt.equalsIgnoreCase("GroupPages") )  )
                                        	isPerfRow = true;
	                                    else if( hshTestRunTmp.containsKey("SpoolServiceTest") && (objectName.indexOf("SpoolService") > -1) && (smtNameShrt.equalsIgnoreCase("Utilisation") || smtNameShrt.equalsIgnoreCase("NumberOfWpSPO") || smtNameShrt.equalsIgnoreCase("QueueLength") || smtNameShrt.equalsIgnoreCase("ServiceQueue") || smtNameShrt.equalsIgnoreCase("ServiceQueuePriv") || smtNameShrt.equalsIgnoreCase("ServiceQueuePages") || smtNameShrt.equalsIgnoreCase("DeviceCacheUsed") ||  smtNameShrt.equalsIgnoreCase("DeviceCacheFixed")  || smtNameShrt.equalsIgnoreCase("HostspoolListUsed") )  )
        	                                        isPerfRow = true;
                        	    }
				else if(monitorName.equalsIgnoreCase("Background Processing"))
                            {
                    	            if( hshTestRunTmp.containsKey("BkgroundServiceTest") && (objectName.indexOf("BackgroundService") > -1) && (smtNameShrt.equalsIgnoreCase("SystemWideQueueLength") || smtNameShrt.equalsIgnoreCase("SystemWideClassABPWP") || smtNameShrt.equalsIgnoreCase("SystemWideFreeBPWP") || smtNameShrt.equalsIgnoreCase("SystemWideTotalBPWP") )  )
                        	                isPerfRow = true;
                                	    else if( hshTestRunTmp.containsKey("BkgroundProcessTest") && (objectName.indexOf("Background") > -1) && (smtNameShrt.equalsIgnoreCase("Utilisation") ||  smtNameShrt.equalsIgnoreCase("NumberOfWpBTC") ||  smtNameShrt.equalsIgnoreCase("ServerSpecificQueueLength") )   )
                                        	isPerfRow = true;
	                            }
				else if(monitorName.equalsIgnoreCase("Enqueue"))
                            {
                    	            if( hshTestRunTmp.containsKey("EnqueueTest") &&  (objectName.indexOf("EnqueueClient") > -1 || objectName.indexOf("Enqueue Server") > -1 ) && (smtNameShrt.equalsIgnoreCase("EnqueueFreq") || smtNameShrt.equalsIgnoreCase("QueueLength") || smtNameShrt.equalsIgnoreCase("Owner Names Actual Utilisation") || smtNameShrt.equalsIgnoreCase("Granule Arguments Actual Utilisation") || smtNameShrt.equalsIgnoreCase("Granule Entries Actual Utilisation") || smtNameShrt.equalsIgnoreCase("Enqueue Request Errors") || smtNameShrt.equalsIgnoreCase("Dequeue Request Errors")  )  )
                        	                isPerfRow = true;
	
                        	    }
				else if(monitorName.equalsIgnoreCase("Buffers"))
                            {
                    	            if( hshTestRunTmp.containsKey("R3BufferTest") && (smtNameShrt.equalsIgnoreCase("DirectoryUsed") ||  smtNameShrt.equalsIgnoreCase("SpaceUsed") || smtNameShrt.equalsIgnoreCase("HitRatio") || smtNameShrt.equalsIgnoreCase("Swap")  )  )
                        	                isPerfRow = true;

                        	    }
				else if(monitorName.equalsIgnoreCase("System Configuration"))
                            {
                    	            if( hshTestRunTmp.containsKey("R3UsersTest") && (objectName.indexOf("Concurrent Users") > -1) && (smtNameShrt.indexOf("Concurrent Users") > -1  )  )
                        	                isPerfRow = true;


                        	    }

				     if( hshTestRunTmp.containsKey("R3StatusMsgsTest") && (!monitorName.equalsIgnoreCase("Entire System")) && (!monitorName.equalsIgnoreCase("Operating System")) && (!smtNameShrt.endsWith("Ok"))  )
                    		    isStatusRow = true;
	                    else if( hshTestRunTmp.containsKey("R3DumpsTest") && (monitorName.equalsIgnoreCase("Entire System")) && (smtNameShrt.indexOf("Shortdumps") > -1)  )
        	                    isStatusRow = true;
				// The filters above and the collection here mirror the tree read. Keep both copies
				// in step, or cached polls will report different rows from tree polls.
				if ( isPerformanceAttribute(mtClass) && isPerfRow )
				{
					if(flag==true)
						{
						// Puts the copied field map back under the key it was found under, because
						// the key is rebuilt from the same monitor, instance, object and short
						// name.
						if(ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT")) == null)
						{
						ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
						}
								if(ht_TidCache!=null && ht_TidCache.size()>0 && (ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT")) != null) )
								{
								ht_TidCache.remove(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT"));
								ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
								}
								// The fetch uses the cached TID fields, so no tree call is needed.
								// Because the TID flag is true, DECIMALS comes from the cached
								// properties.
								String value1 = getPerfValueForTID((String)ht_TidCache_Temp.get("MTSYSID"),mtMcName,(String)ht_TidCache_Temp.get("MTNUMRANGE"),(String)ht_TidCache_Temp.get("MTUID"),(String)ht_TidCache_Temp.get("MTCLASS"),(String)ht_TidCache_Temp.get("MTINDEX"),(String)ht_TidCache_Temp.get("EXTINDEX"),smtNameShrt,monitorName,objectName);
								tempList.add(searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT") + "|" + value1);
						
				         }
				}else if (isStatusMessageAttribute(mtClass) && isStatusRow)
								{
								if(ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT")) == null)
								{
        	                                                ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
                	                                }

							if(ht_TidCache!=null && ht_TidCache.size()>0 && ht_TidCache.get(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT"))!=null)
							{
							ht_TidCache.remove(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT"));
                                                	ht_TidCache.put(monitorName+"##"+searchInstanceName+"#" + objectName + "|" + (String)ht_TidCache_Temp.get("MTNAMESHRT"), ht_ht_TidCacProp_Temp);
							}
                	                           String value = getStatusMessageValue((String)ht_TidCache_Temp.get("MTSYSID"),mtMcName,(String)ht_TidCache_Temp.get("MTNUMRANGE"),(String)ht_TidCache_Temp.get("MTUID"),(String)ht_TidCache_Temp.get("MTCLASS"),(String)ht_TidCache_Temp.get("MTINDEX"),(String)ht_TidCache_Temp.get("EXTINDEX"),smtNameShrt,monitorName);
							statusTempList.add(searchInstanceName+"#" + value);
                                        	   }

			}
			}
			}

        } catch (Exception e) {
			// A failure during the walk keeps the values gathered so far, and they are still
			// stored below.
			printOut("Exception while trying to get monitor tree: " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
			e.printStackTrace();
		}

		Hashtable monValuesTemp= null,statusValuesTemp=null;
			try
			{
			monValuesTemp = (Hashtable) ht_ht_monValues.get(thisServer);
			statusValuesTemp = (Hashtable) ht_ht_StatusValues.get(thisServer);
			}
			catch(Exception ee)
			{
				printOut("Exception while setting data values. Resetting to null and initialized shortly : " + ee.toString());

			}
			if(monValuesTemp==null) monValuesTemp = new Hashtable();
			if(statusValuesTemp==null) statusValuesTemp = new Hashtable();
			
			// Duplicates are dropped as in the tree read, and order is lost again.
			HashSet duplicateRemoverTbl_ = new HashSet(tempList);
			tempList.clear();
			tempList.addAll(duplicateRemoverTbl_);
			monValuesTemp.put(monitorName, tempList);
			
			HashSet duplicateRemoverTbl = new HashSet(statusTempList);
			statusTempList.clear();
			statusTempList.addAll(duplicateRemoverTbl);
			statusValuesTemp.put(monitorName, statusTempList);
			
			synchronized(syncString2) 
			{
				try {
					
					ht_ht_monValues.put(thisServer, monValuesTemp);
					ht_ht_StatusValues.put(thisServer, statusValuesTemp);
					if(sapVersion!=null && sapVersion.length()>0) ht_sapVersion.put(thisServer, sapVersion);
				}catch (Exception e) {
					printOut("Exception while storing measures for " + thisServer + " : "+e.toString());
					logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, e.toString());
				}
			}
	}

   /**
    * Returns this instance's entries for the named monitor. It returns null when the server has no
    * stored values, they are empty, or the monitor is absent; otherwise it returns a new list of
    * the entries whose instance prefix equals strInstName (ignoring case), with the prefix
    * removed.
    */
   protected ArrayList getData(String identifierLine) {
		Hashtable tempData = null;
		ArrayList monTemp = new ArrayList();
		ArrayList tempList = new ArrayList();

		String value="";
		synchronized(syncString2) 
		{
		try 
		{
			if(ht_ht_monValues == null) return null;
			tempData = (Hashtable) ht_ht_monValues.get(thisServer);

			if(tempData == null || tempData.size()==0) 
			{
				printOut("No data for " + entity);
				tempData = null;
				return null;
			}
			
			monTemp = (ArrayList) tempData.get(identifierLine);
			if(monTemp == null) return null;
			// A shallow copy lets the filtering run after the lock is released; the elements are
			// immutable Strings.
			monTemp = (ArrayList) monTemp.clone();
		}
		 catch(Exception er)
                {
                               
                    // If anything throws before monTemp is reassigned, its empty initial list
                    // makes the result an empty list.
                    printOut("Exception in getData : "+er.toString());
        
		}
		}

			int nCntr = monTemp.size();
			for(int i = 0; i < nCntr; i++) {
				value = (String) monTemp.get(i);
				int pos = value.indexOf("#");
				// Example: with strInstName "INST01", "inst01#Dialog|ResponseTime|512" yields
				// "Dialog|ResponseTime|512"; an entry without "#" is kept whole.
				if(pos < 0) tempList.add(value);
				else {
					String name = value.substring(0, pos);
					if(strInstName.equalsIgnoreCase(name))  {
						tempList.add(value.substring(pos+1));
					}
				}
			}
		
			if(isDebugOn) printOut(entity + " Instance is " + strInstName + " Got data for monitor " + identifierLine + " : " + tempList);
			tempData = null; monTemp = null;
			return tempList;
		}

  /**
   * Works like getData but filters by SID instead of by instance. An entry is kept when SID is
   * null or empty, or when its instance prefix contains "_SID_"; each kept entry is printed.
   */
  protected ArrayList getSystemWideData(String identifierLine) {
		Hashtable tempData = null;
		ArrayList monTemp = new ArrayList();
		ArrayList tempList = new ArrayList();

		String value="";
		synchronized(syncString2) 
		{ try 
		{
			if(ht_ht_monValues == null) return null;
			tempData = (Hashtable) ht_ht_monValues.get(thisServer);
		
			if(tempData == null || tempData.size()==0) 
			{
				printOut("No data for " + entity);
				tempData = null;
				return null;
			}
			monTemp = (ArrayList) tempData.get(identifierLine);
			if(monTemp == null) {
				printOut("No data for : "+identifierLine);
				return null;
			}
			monTemp = (ArrayList) monTemp.clone();
		}
		catch(Exception er)
                {
                               
                     printOut("Exception in getData : "+er.toString());
			
		}
		}

			int nCntr = monTemp.size();
			for(int i = 0; i < nCntr; i++) {
				value = (String) monTemp.get(i);
				int pos = value.indexOf("#");
				if(pos >= 0) {
					String name = value.substring(0, pos);
					// Example: SID "PRD" keeps "host_PRD_00#..." and drops "host_QAS_00#...". The
					// underscores stop a match on a longer identifier that merely contains the
					// same letters.
					if(SID == null || SID.equals("") || (name.indexOf("_" + SID + "_") != -1) )
					{ 
                                          value = value.substring(pos+1);
                                          printOut(entity + " Instance is " + name + " systemwide : Got rest '" + value + "' for monitor " + identifierLine);
					  tempList.add(value);
					}
				} else tempList.add(value);
			}
			if(isDebugOn) printOut(entity + " Instance is " + strInstName + " Got systemwide data for monitor " + identifierLine + " : " + tempList);
			tempData = null; monTemp = null;
			return tempList;
		}

/**
 * Builds a table of instance name to (measure name to Double) for the monitor across all instances
 * that match SID. The measure name is everything between the first "#" and the last "|",
 * optionally cut after its own first "|".
 */
protected Hashtable getMonData4AllInst(String identifierLine, boolean iTakeoutInstn) {
		Hashtable tempData = null;
		ArrayList monTemp = null;
		Hashtable instanceHashtable = null;
		Hashtable instanceMonitorData = new Hashtable();

		String value="";
		synchronized(syncString2)
		{
		try
                {
			if(ht_ht_monValues == null) return null;
			tempData = (Hashtable) ht_ht_monValues.get(thisServer);
		
			if(tempData == null || tempData.size()==0)
                    {
                                printOut("No data for " + entity);
                                tempData = null;
				return null;
			}
			monTemp = (ArrayList) tempData.get(identifierLine);
			if(monTemp == null) {
                            printOut("No data for : "+identifierLine);
                            return null;
                    }
			monTemp = (ArrayList) monTemp.clone();
}
                catch(Exception er)
                {
                            printOut("Exception in getData : "+er.toString());
                            logToErrorFile("ERROR",reportingName + ":" + entity, "Exception in getSystemWideDataByInst : "+er.toString());
				}
		}
			int nCntr = monTemp.size();
                        String instanceName="";

			for(int i = 0; i < nCntr; i++)
			{ 
			value = (String) monTemp.get(i);
			int pos = value.indexOf("#");
				if(pos!=-1)
				{
					String name = value.substring(0, pos);
					instanceName = name;
					if(SID == null || SID.equals("") || (name.indexOf("_" + SID + "_") != -1) )
					{
	                                        // Example: "inst01#Dialog|ResponseTime|512" gives the
	                                        // name "Dialog|ResponseTime" and the value 512.0; with
	                                        // iTakeoutInstn true, the name becomes "ResponseTime".
	                                        int lastIndexOf =  value.lastIndexOf("|");
						if(lastIndexOf!=-1)
						{
                        	                        String objectName =  value.substring(pos + 1, lastIndexOf);
						   	if(iTakeoutInstn)
							{
							int inPi = objectName.indexOf("|");
							if(inPi!=-1)
								objectName = objectName.substring((inPi+1));
							}
                                                	String currVal = value.substring(lastIndexOf + 1);
							Double val1=null;
							try
							{    val1 = new Double(currVal);
							}
							catch(NumberFormatException nfe)
							{
							// A value that isn't a number, including the empty string from a
							// failed or stale fetch, is stored as NaDbl.
							val1=NaDbl;
							}
							instanceHashtable = (Hashtable)instanceMonitorData.get(instanceName);
							if(instanceHashtable == null)
							{
							  instanceHashtable = new Hashtable();
							  instanceMonitorData.put(instanceName,instanceHashtable);
							}

                                       		 // A later entry with the same instance and name
                                       		 // overwrites the earlier one.
                                       		 instanceHashtable.put(objectName , val1 );

        						}

						}
				}

			}
			if(isDebugOn) printOut(entity + " Instance is " + strInstName + " getMonData4AllInst for monitor " + identifierLine + " : " + instanceMonitorData);
			tempData = null; monTemp = null;

			return instanceMonitorData;
	}

	/**
	 * Status counterpart of getSystemWideData: returns the SID-filtered messages of the monitor
	 * without instance prefixes, or null when nothing is stored.
	 */
	protected ArrayList getSystemWideStatusMessage(String identifierLine) {
		Hashtable tempData = null;
		ArrayList monTemp = new ArrayList();
		ArrayList tempList = new ArrayList();

		String value="";
		synchronized(syncString2) 
		{ try 
		{
			if(ht_ht_StatusValues == null) return null;
			tempData = (Hashtable) ht_ht_StatusValues.get(thisServer);
		
			if(tempData == null || tempData.size()==0) 
			{
				printOut("No data for " + entity);
				tempData = null;
				return null;
			}
			monTemp = (ArrayList) tempData.get(identifierLine);
			if(monTemp == null) return null;
			monTemp = (ArrayList) monTemp.clone();
		}
		catch(Exception er)
                {
                               
                     printOut("Exception in getData : "+er.toString());
			
		}
		}
			int nCntr = monTemp.size();
			for(int i = 0; i < nCntr; i++) {
				value = (String) monTemp.get(i);
				int pos = value.indexOf("#");
				if(pos < 0) {
					tempList.add(value);
				} else {
					String name = value.substring(0, pos);
					if(SID == null || SID.equals("") || (name.indexOf("_" + SID + "_") != -1) )
						tempList.add(value.substring(pos+1));
				}
			}
			if(isDebugOn) printOut(entity + " Instance is " + strInstName + " Got data for monitor " + identifierLine + " : " + tempList);
			tempData = null; monTemp = null;
			printOut("Got system specific values : "+tempList);
			return tempList;
	}

	/**
	 * Returns a new table holding, for each monitor, a new list of this instance's entries without
	 * the prefix; entries without "#" are kept whole. Keys must be Strings and values ArrayLists,
	 * or the casts throw.
	 */
	public Hashtable cloneHashtable(Hashtable ht) {
		Hashtable tempHt = new Hashtable();
		ArrayList tempArList, tempList;

		String sourceString, key;
		for(Enumeration enumr = ht.keys(); enumr.hasMoreElements();) {
			key = (String) enumr.nextElement();
			tempArList = (ArrayList) ht.get(key);
			tempList = new ArrayList();
			int nCntr = tempArList.size();
			for(int i = 0; i < nCntr; i++) {
				sourceString = (String) tempArList.get(i);
				int pos = sourceString.indexOf("#");
				if(pos < 0) tempList.add(sourceString);
				else {
					String name = sourceString.substring(0, pos);
					if(strInstName.equalsIgnoreCase(name))
						tempList.add(sourceString.substring(pos+1));
				}
			}
			tempHt.put(key, tempList);
			tempList = null;
		}
		return tempHt;
	}

	/**
	 * Returns the status table filtered to this instance. It gives an empty Hashtable when nothing
	 * is stored for the server, and null only when the static table itself is null.
	 */
	protected Hashtable getStatus() {
		synchronized(syncString2) 
		{
		if(ht_ht_StatusValues == null) return null;
		if(ht_ht_StatusValues.size()==0) 
		{
		 return new Hashtable(); 
		}
		if(ht_ht_StatusValues.get(thisServer) == null) return new Hashtable();

		return cloneHashtable((Hashtable) ht_ht_StatusValues.get(thisServer));
		}
		}

	/**
	 * Status-table counterpart of getData: returns this instance's messages for the monitor, or
	 * null when the server has no status values or the monitor is missing.
	 */
	public ArrayList getValue(String identifierLine) {
		Hashtable tempData = null;
		ArrayList monTemp = new ArrayList();
		ArrayList tempList = new ArrayList();

		String value="";
			synchronized(syncString2) 
		{
		try
                {
			if(ht_ht_StatusValues == null) return null;
			tempData = (Hashtable) ht_ht_StatusValues.get(thisServer);
				if(tempData== null || tempData.size()==0) 
			{
				printOut("No value");
				tempData = null;
				return null;
			}
try                     
{

			monTemp = (ArrayList) tempData.get(identifierLine);
		
			if(monTemp == null) return null;
			monTemp = (ArrayList) monTemp.clone();

		}
		catch(Exception e4)
                {
                                printOut("Exception in getValue(): "+e4.toString());


                }
                }
                 catch(Exception e)
                {
                                printOut("Exception in getValue() : "+e.toString());


                }
                }
			int nCntr = monTemp.size();
			for(int i = 0; i < nCntr; i++) {
				value = (String) monTemp.get(i);
				int pos = value.indexOf("#");
				if(pos < 0) tempList.add(value);
				else {
					String name = value.substring(0, pos);
					if(strInstName.equalsIgnoreCase(name))
						tempList.add(value.substring(pos+1));
				}
			}
			tempData = null;
			return tempList;
	}


	/**
	 * Returns the stored version string for this server, or null when none has been stored yet.
	 */
	protected String getSapVersion() {		
		synchronized(syncString2) 
			{
			 printOut("htsapversion: '" + ht_sapVersion + "'");	
			if(ht_sapVersion != null )
			{
				   return ((String)ht_sapVersion.get(thisServer));		  	
			}
				
				return null;

			}
		
	}

	/**
	 * Inserts a decimal point DECIMALS places from the right of a digit string, padding with
	 * leading zeros. Null in either argument gives null, and a non-numeric decimals string throws
	 * NumberFormatException.
	 */
	private String formatValue(String value, String decimals) {
		String tempString = value;
		if(value == null || decimals == null) return null;
		else {
			int iDecimals = Integer.parseInt(decimals);
			if(iDecimals > 0) {
				int valueLen = tempString.length();
				// Example: "5" with 3 decimals pads to "005", and decPos 0 then gives "0.005";
				// "12345" with 2 gives "123.45"; zero or negative decimals return the value
				// unchanged.
				if(iDecimals > valueLen) {
					for(int i = 0; i < iDecimals - valueLen; i++) {
						tempString = "0"+tempString;
					}
				}
				int decPos = tempString.length()-iDecimals;
				if(decPos == 0) tempString = "0."+tempString;
				else tempString = tempString.substring(0,decPos)+"."+tempString.substring(decPos);
			}
			return tempString;
		}
	}

	/**
	 * Fetches one node's current value through BAPI_SYSTEM_MTE_GETPERFCURVAL and formats it with
	 * the node's DECIMALS. It returns "" when the function is missing, the call throws, the value
	 * has no date or time, or the value is judged stale.
	 */
	private String getPerfValueForTID(String MTSYSID,String MTMCNAME,String MTNUMRANGE,String MTUID,String MTCLASS,String MTINDEX,String EXTINDEX,String mtNameShrt,String monitorName,String objectName) {

		String retValue = "";
		long inicall = System.currentTimeMillis();
		JCoFunction perfValFC = getFunction("BAPI_SYSTEM_MTE_GETPERFCURVAL");
		if (perfValFC == null) {
			printOut("BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP.");
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MTE_GETPERFCURVAL not found in SAP");
			return retValue;
		}
		perfValFC.getImportParameterList().setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
		
		JCoStructure TID_Str  = perfValFC.getImportParameterList().getStructure("TID");
		TID_Str.setValue("MTSYSID",MTSYSID);
		TID_Str.setValue("MTMCNAME",MTMCNAME);
		TID_Str.setValue("MTNUMRANGE",MTNUMRANGE);
		TID_Str.setValue("MTUID",MTUID);
		TID_Str.setValue("MTCLASS",MTCLASS);
		TID_Str.setValue("MTINDEX",MTINDEX);
		TID_Str.setValue("EXTINDEX",EXTINDEX);
		
		try {
			executeFunction(perfValFC, true);
				
		}
		catch (Exception e) {
			printOut("Exception while executing getPerfValueForTID : " + e.toString());
						return retValue;
		}
		
		try {
			JCoStructure dataStr  = perfValFC.getExportParameterList().getStructure("CURRENT_VALUE");
			retValue = dataStr.getString("ALRELEVVAL");
			
			String currDateStr = dataStr.getString("ALRELVALDT").trim();
			String currTimeStr = dataStr.getString("ALRELVALTI").trim();
			// A value without its date or time is discarded as "", even though ALRELEVVAL was
			// read.
			if(currDateStr.length() == 0 || currTimeStr.length() == 0) { 
				printOut("structure of ALRELVALDT,ALRELVALTI return null : "+currDateStr+" "+currTimeStr);
				return "";
			}
			String currDateTime = currDateStr+" "+currTimeStr;
			// The descriptor keys the per-server timestamp table, so nodes that share short name,
			// object, MC name and class also share one timestamp.
			String descr = mtNameShrt+"|"+objectName+"|"+MTMCNAME+"|"+MTCLASS;
			Date currDate = null;
			// A parse failure leaves currDate null, which skips the stale check and leaves the
			// stored timestamp as it was.
			try { currDate = MTETimeStampSDF.parse(currDateTime); }
			catch(Exception e) { printOut("Exception while parsing MTE timestamp "+currDateTime+" : "+e.toString()); }
			if(currDate != null) {
				Hashtable htMTETimeStamps = (Hashtable) ht_ht_mteTimeStamps.get(thisServer);
				if(htMTETimeStamps == null) { htMTETimeStamps = new Hashtable(); ht_ht_mteTimeStamps.put(thisServer, htMTETimeStamps); }
			
				Date prevDate = (Date) htMTETimeStamps.get(descr);
				if(prevDate != null) {
					long prevDateInMillis = prevDate.getTime();
					long currDateInMillis = currDate.getTime();
					long timeDiff = currDateInMillis - prevDateInMillis;
					// Only a later timestamp is checked; an equal or older one passes.
					if(timeDiff > 0) {
						// timeDiff is in milliseconds and is divided by 1000 before the
						// comparison. Example: with timeSinceLastTest 300 and timestamps 20
						// minutes apart, 1200 > 900, so the value is stale. Returning here skips
						// the put, so the older timestamp stays stored for the next comparison.
						if((timeDiff/1000) > (3*timeSinceLastTest)) {	// has it been more than 3 times the last measurement time
							printOut("Stale measure found "+descr+". prevDate "+prevDate.toString()+", currDate "+currDate.toString());
							return "";
						}
					}
				}

				htMTETimeStamps.put(descr, currDate);
			}

			String[] props = new String[10];
			// With the TID flag set, the properties come from the shared property cache, with a
			// BAPI call only for nodes missing from a non-empty cache; otherwise every value costs
			// a second BAPI call.
			if(ht_TidFlag.get(thisServer+strInstName)!=null && ht_TidFlag.get(thisServer+strInstName).equals("true"))
			     props = getPerfPropsForTIDCacheData(MTSYSID,MTMCNAME,MTNUMRANGE,MTUID,MTCLASS,MTINDEX,EXTINDEX,mtNameShrt);
			else
			     props = getPerfPropsForTID(MTSYSID,MTMCNAME,MTNUMRANGE,MTUID,MTCLASS,MTINDEX,EXTINDEX,mtNameShrt);
			// Only DECIMALS (index 9) is used. When props is null, the raw ALRELEVVAL string is
			// returned unformatted.
			if(props != null) retValue = formatValue(retValue,props[9]);
			}
			catch (Exception e) {
			// On an error here, including a bad DECIMALS string, retValue keeps whatever was read
			// so far.
			printOut("BAPI_SYSTEM_MTE_GETPERFCURVAL : " + e.toString());
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MTE_GETPERFCURVAL : " + e.toString());
			e.printStackTrace();
		}

		if(isDebugOn) printOut("getPerfValueForTID for monitor name "+monitorName+" and mtNameshrt "+mtNameShrt+"  returning "+retValue+" and took "+(System.currentTimeMillis() - inicall)+" ms.");
		return retValue;
	}
	
	/**
	 * Reads a node's performance properties through BAPI_SYSTEM_MTE_GETPERFPROP into a ten-slot
	 * array in fixed order, with DECIMALS last at index 9. It also caches them as a map in
	 * ht_TidCacProp and returns null on any failure.
	 */
	private String[] getPerfPropsForTID(String MTSYSID,String MTMCNAME,String MTNUMRANGE,String MTUID,String MTCLASS,String MTINDEX,String EXTINDEX,String mtNameShrt) {
		String [] retValue = new String[10];
		JCoFunction perfValFC = getFunction("BAPI_SYSTEM_MTE_GETPERFPROP");
		if (perfValFC == null) {
			printOut("BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP.");
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MTE_GETPERFPROP not found in SAP");
			return null;
		}
		perfValFC.getImportParameterList().setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
		
		JCoStructure TID_Str  = perfValFC.getImportParameterList().getStructure("TID");
		TID_Str.setValue("MTSYSID",MTSYSID);
		TID_Str.setValue("MTMCNAME",MTMCNAME);
		TID_Str.setValue("MTNUMRANGE",MTNUMRANGE);
		TID_Str.setValue("MTUID",MTUID);
		TID_Str.setValue("MTCLASS",MTCLASS);
		TID_Str.setValue("MTINDEX",MTINDEX);
		TID_Str.setValue("EXTINDEX",EXTINDEX);
		
		try {
			executeFunction(perfValFC, true);						
		}
		catch (Exception e) {
			printOut("Exception while executing getPerfPropsForTID " + e.toString());
						return null;
		}
		
		try {
			JCoStructure dataStr  = perfValFC.getExportParameterList().getStructure("PROPERTIES");
			retValue[0] = dataStr.getString("RELVALTYPE");
			retValue[1] = dataStr.getString("THRESHDIR");
			retValue[2] = dataStr.getString("TRESHG2Y");
			retValue[3] = dataStr.getString("TRESHY2R");
			retValue[4] = dataStr.getString("TRESHY2G");
			retValue[5] = dataStr.getString("TRESHR2Y");
			retValue[6] = dataStr.getString("MSGCLASS");
			retValue[7] = dataStr.getString("MSGID");
			retValue[8] = dataStr.getString("VALUNIT");
			retValue[9] = dataStr.getString("DECIMALS");
			Hashtable retValue_Temp = new Hashtable();
			retValue_Temp.put("RELVALTYPE",retValue[0]);
			retValue_Temp.put("THRESHDIR",retValue[1]);
			retValue_Temp.put("TRESHG2Y",retValue[2]);
			retValue_Temp.put("TRESHY2R",retValue[3]);
			retValue_Temp.put("TRESHY2G",retValue[4]);
			retValue_Temp.put("TRESHR2Y",retValue[5]);
			retValue_Temp.put("MSGCLASS",retValue[6]);
			retValue_Temp.put("MSGID",retValue[7]);
			retValue_Temp.put("VALUNIT",retValue[8]);
			retValue_Temp.put("DECIMALS",retValue[9]);
				
			// The key is the seven TID fields joined by "|". This put and the remove-and-put below
			// together leave the key mapped to this call's properties.
			if(ht_TidCacProp.get(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX) == null)
			{			
			ht_TidCacProp.put(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX, retValue_Temp);
			}
			
				if(ht_TidCacProp!=null && (ht_TidCacProp.get(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX)) != null )
			{
			
			ht_TidCacProp.remove(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX);
			
			ht_TidCacProp.put(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX, retValue_Temp);
			}
			
			
			}
			catch (Exception e) {
			printOut("BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
			e.printStackTrace();
			return null;
		}
		
		return retValue;
	}

/**
 * Returns a node's cached properties from the server's shared property map, or fetches them from
 * SAP when the map has entries but not this key. It reassigns ht_TidCacProp to the shared map, so
 * the fetch's put and any later puts go into the stored cache.
 */
private String[] getPerfPropsForTIDCacheData(String MTSYSID,String MTMCNAME,String MTNUMRANGE,String MTUID,String MTCLASS,String MTINDEX,String EXTINDEX,String mtNameShrt) {
		String [] retValue = new String[10];
		try {
		  ht_TidCacProp = (Hashtable)ht_ht_TidCacProp.get(thisServer);
		 
		 // The lookup key matches the one written in getPerfPropsForTID.
		 if(ht_TidCacProp.containsKey(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX))
		 {
		  Hashtable retValue_Temp = new Hashtable();
		  retValue_Temp = (Hashtable)ht_TidCacProp.get(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX);

		  retValue[0] = (String)retValue_Temp.get("RELVALTYPE");
                  retValue[1] = (String)retValue_Temp.get("THRESHDIR");
                  retValue[2] = (String)retValue_Temp.get("TRESHG2Y");
                  retValue[3] = (String)retValue_Temp.get("TRESHY2R");
                  retValue[4] = (String)retValue_Temp.get("TRESHY2G");
                  retValue[5] = (String)retValue_Temp.get("TRESHR2Y");
                  retValue[6] = (String)retValue_Temp.get("MSGCLASS");
                  retValue[7] = (String)retValue_Temp.get("MSGID");
                  retValue[8] = (String)retValue_Temp.get("VALUNIT");
                  retValue[9] = (String)retValue_Temp.get("DECIMALS");
			Hashtable retValue_Temp_1 = new Hashtable();
			retValue_Temp_1.put("RELVALTYPE",retValue[0]);
			retValue_Temp_1.put("THRESHDIR",retValue[1]);
			retValue_Temp_1.put("TRESHG2Y",retValue[2]);
			retValue_Temp_1.put("TRESHY2R",retValue[3]);
			retValue_Temp_1.put("TRESHY2G",retValue[4]);
			retValue_Temp_1.put("TRESHR2Y",retValue[5]);
			retValue_Temp_1.put("MSGCLASS",retValue[6]);
			retValue_Temp_1.put("MSGID",retValue[7]);
			retValue_Temp_1.put("VALUNIT",retValue[8]);
			retValue_Temp_1.put("DECIMALS",retValue[9]);
			if(ht_TidCacProp.get(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX) == null)
			{
			ht_TidCacProp.put(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX, retValue_Temp_1);
			}
			if(ht_TidCacProp!=null && (ht_TidCacProp.get(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX)) != null )
			{
			
		  	ht_TidCacProp.remove(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX);
		  	
		  	ht_TidCacProp.put(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX, retValue_Temp_1);
			}
          	 }
                  else if( (ht_TidCacProp!=null) && (ht_TidCacProp.size()>0) && (!ht_TidCacProp.containsKey(MTSYSID+"|"+MTMCNAME+"|"+MTNUMRANGE+"|"+MTUID+"|"+MTCLASS+"|"+MTINDEX+"|"+EXTINDEX)) )
		  {
		  // properties not cached yet, fetch them from SAP
		  String[] retValue_temp = new String[10];
                  retValue_temp = getPerfPropsForTID(MTSYSID,MTMCNAME,MTNUMRANGE,MTUID,MTCLASS,MTINDEX,EXTINDEX,mtNameShrt);
		  retValue=retValue_temp;
		  }

			// With an empty cached map, every slot stays null, and formatValue then turns the
			// caller's value into null. A missing map throws inside the try, so null is returned
			// and the caller keeps the raw value.
			return retValue;
			}
			catch (Exception e) {
			printOut("BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MTE_GETPERFPROP : " + e.toString());
			e.printStackTrace();
			return null;
		  }
	}
	/**
	 * Reads one status node through BAPI_SYSTEM_MTE_GETSMVALUE, returning "" when the function, a
	 * structure or the call fails.
	 */
	private String getStatusMessageValue(String MTSYSID,String MTMCNAME,String MTNUMRANGE,String MTUID,String MTCLASS,String MTINDEX,String EXTINDEX,String mtNameShrt,String monitorName) {
		long inicall = System.currentTimeMillis();
		String retValue = "";
		String statusVal = "";
		JCoFunction statFC = getFunction("BAPI_SYSTEM_MTE_GETSMVALUE");
		if (statFC == null) return retValue;
		statFC.getImportParameterList().setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
		
		JCoStructure TID_Str  = statFC.getImportParameterList().getStructure("TID");
		if (TID_Str == null) return retValue;
		TID_Str.setValue("MTSYSID",MTSYSID);
		TID_Str.setValue("MTMCNAME",MTMCNAME);
		TID_Str.setValue("MTNUMRANGE",MTNUMRANGE);
		TID_Str.setValue("MTUID",MTUID);
		TID_Str.setValue("MTCLASS",MTCLASS);
		TID_Str.setValue("MTINDEX",MTINDEX);
		TID_Str.setValue("EXTINDEX",EXTINDEX);
		
		try {
			executeFunction(statFC, true);
				
		}
		catch (Exception e) {
			printOut("Exception while executing executeFunction : " + e.toString());
						return retValue;
		}
		
		String mesg ="";
		try {
			JCoStructure dataStr  = statFC.getExportParameterList().getStructure("VALUE");
			if (dataStr == null) return retValue;
			statusVal = dataStr.getString("SMSGVALUE");
			mesg = dataStr.getString("MSG");
			}
			catch (Exception e) {
			printOut("BAPI_SYSTEM_MTE_GETSMVALUE : " + e.toString());
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MTE_GETSMVALUE : " + e.toString());
			e.printStackTrace();
			return retValue;
		}
		
		// Example: MSG "Spool error" with SMSGVALUE "1" returns "Spool errorOk", and an empty MSG
		// with "0" returns "Ok"; any other status value returns the message alone.
		if (mesg != null && mesg.length() != 0)
			retValue = mesg;
		if (statusVal != null && (statusVal.equals("1") || statusVal.equals("0")))
			retValue += "Ok";
		
		
		if(isDebugOn) printOut("getStatusMessageValue [MTE_GETSMVALUE] for monitor name "+monitorName+" and mtNameShrt "+mtNameShrt+" returning "+retValue+" and took "+(System.currentTimeMillis() - inicall)+"ms.");
		return retValue;
	}
	
	 /**
	  * Returns the TEXT field of a node's PROPERTIES from BAPI_SYSTEM_MTE_GETTXTPROP, or "" on any
	  * failure.
	  */
	 private String getTxtPropMessageValue(String MTSYSID,String MTMCNAME,String MTNUMRANGE,String MTUID,String MTCLASS,String MTINDEX,String EXTINDEX,String mtNameShrt,String monitorName) {
		long inicall = System.currentTimeMillis();
		String retValue = "";
		printOut("Starting getTxtPropMessageValue [BAPITXTPRP] for monitor name "+monitorName+" and mtNameShrt "+mtNameShrt);
		
		JCoFunction statFC = getFunction("BAPI_SYSTEM_MTE_GETTXTPROP");
		if (statFC == null) return retValue;
		statFC.getImportParameterList().setValue("EXTERNAL_USER_NAME", eGSapXMIUser);
		
		JCoStructure TID_Str  = statFC.getImportParameterList().getStructure("TID");
		if (TID_Str == null) return retValue;
		TID_Str.setValue("MTSYSID",MTSYSID);
		TID_Str.setValue("MTMCNAME",MTMCNAME);
		TID_Str.setValue("MTNUMRANGE",MTNUMRANGE);
		TID_Str.setValue("MTUID",MTUID);
		TID_Str.setValue("MTCLASS",MTCLASS);
		TID_Str.setValue("MTINDEX",MTINDEX);
		TID_Str.setValue("EXTINDEX",EXTINDEX);
		
		try {
			executeFunction(statFC, true);
				
		}
		catch (Exception e) {
			printOut("Exception while executing executeFunction : " + e.toString());
						return retValue;
		}
		
		
		try {
			JCoStructure dataStr  = statFC.getExportParameterList().getStructure("PROPERTIES");
			if (dataStr == null) return retValue;
			retValue  = dataStr.getString("TEXT");
			}
			catch (Exception e) {
			printOut("BAPI_SYSTEM_MTE_GETTXTPROP : " + e.toString());
			logToErrorFile("ERROR",entity,"BAPI_SYSTEM_MTE_GETTXTPROP : " + e.toString());
			e.printStackTrace();
			return "";
		}
		
		
		if(isDebugOn) printOut("getTxtPropMessageValue [BAPITXTPRP] for monitor name "+monitorName+" and mtNameShrt "+mtNameShrt+" returning "+retValue+" and took "+(System.currentTimeMillis() - inicall)+"ms.");
		return retValue;
	}
	
	/**
	 * Exact string match on the MTCLASS value, so a padded, null or empty class counts as no
	 * match.
	 */
	private boolean isPerformanceAttribute(String strMTClass) {
		if (strMTClass == null || strMTClass.length() == 0) return false;
		return strMTClass.equals("100");
	}
	
	/**
	 * Same exact-match rule as the other class checks, for "101".
	 */
	private boolean isMessageLogAttribute(String strMTClass) {
		if (strMTClass == null || strMTClass.length() == 0) return false;
		return strMTClass.equals("101");
	}
	
	/**
	 * Same exact-match rule, for "102"; the populate methods use it to pick status rows.
	 */
	private boolean isStatusMessageAttribute(String strMTClass) {
		if (strMTClass == null || strMTClass.length() == 0) return false;
		return strMTClass.equals("102");
	}
	
	/**
	 * Accepts either "110" or "111", matched exactly.
	 */
	private boolean isTextAttribute(String strMTClass) {
		if (strMTClass == null || strMTClass.length() == 0) return false;
		return (strMTClass.equals("110") || strMTClass.equals("111"));
	}

	/**
	 * Command-line run: the value after -password is decrypted in place before the base
	 * constructor parses args. One poll then runs, and the Entire System values per instance are
	 * printed.
	 */
	public static void main(String[] args) {
		for(int i=0; i<args.length; i++) {
			if(args[i].equalsIgnoreCase("-password")) {
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		EgSapGenericJco3Test gt = new EgSapGenericJco3Test(args);
		gt.setData();

		Hashtable ht = gt.getMonData4AllInst("Entire System", true);
		gt.printOut("getMonData4AllInst(Entire System) = " + ht);
	}
	/**
	 * Returns a table of instance name to its list of values for the monitor, limited by SID as in
	 * getSystemWideData. Entries without "#" go only into tempList, which feeds the debug print
	 * and not the returned table.
	 */
	protected Hashtable getSystemData(String monName) {
		Hashtable tempData = null;
		ArrayList monTemp = new ArrayList();
		ArrayList tempList = new ArrayList();


		String value="";
		synchronized(syncString2)
		{
		try 
		{
			if(ht_ht_monValues == null) return null;
			tempData = (Hashtable) ht_ht_monValues.get(thisServer);

			if(tempData == null || tempData.size()==0)
			{
				printOut("No System data for " + entity);
				tempData = null;
				return null;
			}
			monTemp = (ArrayList) tempData.get(monName);
			if(monTemp == null) return null;
			monTemp = (ArrayList) monTemp.clone();
		}
		 catch(Exception er)
                {
                              
                    printOut("Exception in getSystemData : "+er.toString());
			logToErrorFile("ERROR",reportingName + ":" + entity, "Exception in getData : "+er.toString());
		}
		}
			int nCntr = monTemp.size();
			Hashtable oInstTbl = new Hashtable();

			for(int i = 0; i < nCntr; i++) {
				value = (String) monTemp.get(i);
				int pos = value.indexOf("#");
				if(pos < 0) tempList.add(value);
				else {
					String name = value.substring(0, pos);
					if(SID == null || SID.equals("") || (name.indexOf("_" + SID + "_") != -1) )
					{
					value = value.substring(pos+1);
					tempList.add(value);
					addValue(oInstTbl,name,value);
					}
				}
			}
			if(isDebugOn) printOut(entity + " Instance is " + strInstName + " Got data for monitor " + monName + " : " + tempList);
			tempData = null; monTemp = null;
			return oInstTbl;
		}

		/**
		 * Appends a value to the instance's list, creating the list when the key is missing or
		 * mapped to null, then puts the list back.
		 */
		public void addValue(Hashtable instTbl,String instanceName, String value)
		{
			ArrayList oValueList = null;
			if (instTbl.containsKey(instanceName)) {
				oValueList = (ArrayList) instTbl.get(instanceName);
                                if(oValueList == null)
			 	oValueList =  new ArrayList();
				oValueList.add(value);
			}else
			{
				 oValueList =  new ArrayList();
				 oValueList.add(value);
			}
			instTbl.put(instanceName,oValueList);
		}

}
