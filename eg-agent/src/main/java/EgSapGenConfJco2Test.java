/*
 * Collects configuration text values from SAP CCMS monitor trees over a JCo connection and keeps
 * them in static per-server tables for callers to read. setData limits runs per server to one per
 * 90% of the measure period. On each run it logs on, refreshes which of three configuration tests
 * are associated with this component, and reads the "Entire System" monitor, either by walking its
 * tree or by replaying TIDs cached from an earlier walk. Each selected text attribute is fetched
 * with its own property call and stored as "instance#object|name|value" under the monitor name;
 * getConfigData later copies that list and narrows it to this instance. The static tables are
 * shared by every instance in the process, so updates are guarded by three class-level lock
 * strings and a per-server lock object.
 */
import com.eg.EgCrypt;
import com.eg.EgAgentInfo;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Generic class to collect and report perf (and config) information from the SAP system using
 * CCMS monitor attributes. The configuration information is optionally reported.
 */

public class EgSapGenConfJco2Test extends AsAbapTblJco2Base
{

	private String XMIAuditLevel = "";
	private int AuditLevel = 0;
	
	// The MTE Timestamp format used.
	public final SimpleDateFormat MTETimeStampSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	// Hash table of last run times
	private static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Per-server time at which a config set was last stored, written by both populate methods;
	 * setData compares the time since then with 90% of ht_minConfTestFreq to decide whether config
	 * is due.
	 */
	private static Hashtable ht_confLastTime = new Hashtable();
	/**
	 * Per-server measure period used as the config interval; config tests sharing a server can
	 * lower it to a smaller period they run with.
	 */
	private static Hashtable ht_minConfTestFreq = new Hashtable();
	/**
	 * Per-server table that maps a monitor name to its list of "instance#object|name|value"
	 * strings; the populate methods fill it and getConfigData reads it under syncString2.
	 */
	protected static Hashtable ht_ht_confValues = new Hashtable();
	
	/**
	 * Per-server SAP version string, returned by getSapVersion.
	 */
	protected static Hashtable ht_sapVersion = new Hashtable();
	// Hash table of the status of the last test run
	protected static Hashtable ht_testStatus = new Hashtable();
	
	// Hash table of hash tables of MTE time stamps
	protected static Hashtable ht_ht_mteTimeStamps = new Hashtable();
	
	protected static Hashtable errCodeTbl;
	private IRepository rep;
	
	// System Components use this flag to show all the values
	private boolean isAbapSystemComp = false;
	
	// The SAP system ID
	String SID = null;
	
	// The name of the instance from which data is to be obtained
	String strInstName = "";
	
	// Synchronization strings.
	private static Hashtable syncHash = new Hashtable();
	/**
	 * Each lock is built with new String, so it is a distinct object and not the interned literal
	 * that other code could also lock on. syncString guards syncHash and the running-test table,
	 * syncString2 the shared result tables and timestamps, and syncString3 ht_minConfTestFreq.
	 */
	private static final String syncString = new String("SAP");
	private static final String syncString2 = new String("SAP2");
	private static final String syncString3 = new String("SAP3");
	
	// The CCMS monitors whose trees are read are added to the perfAttrList

	private final static ArrayList perfAttrList = new ArrayList();
	/**
	 * Names of the three configuration tests; whether each is associated with this component
	 * decides which attribute groups are selected from the tree.
	 */
	private final static ArrayList arrCCMSList = new ArrayList();
	/**
	 * Per-server table that maps each of those tests to "true" while it is associated with this
	 * component; the attribute filters check only its keys.
	 */
	protected static Hashtable ht_ht_TestRunningFlag = new Hashtable();
	/**
	 * Agent metadata source, queried in setData for the components associated with each
	 * configuration test.
	 */
	EgAgentInfo egAgent = new EgAgentInfo("agent");
	private String sapVersion = "";
	/**
	 * perfAttrList holds only the "Entire System" root, so each run reads that one monitor; the
	 * attribute filters also select rows only under that monitor name.
	 */
	static
	{
		perfAttrList.add("Entire System");	
	
		arrCCMSList.add("AsAbapIcmCnfTest_cf");
		arrCCMSList.add("AsAbapSysTest_cf");
		arrCCMSList.add("AsAbapSrvCnfTest_cf");

	}
	
	// Monitoring Set we need to get to, in every code block that gets set information.

	private static final String MON_SET_NAME = "SAP CCMS Monitor Templates";
	
	/**
	 * Set to 90% of measurePeriod in the constructor; a run contacts SAP only when at least this
	 * much time has passed since the server's last run.
	 */
	private long perfCutoff = 0;
	
	protected boolean isSapCCMSConfigTest = false;
	
	/**
	 * Per-server TID cache: each key "monitor##instance#object|name" maps to the ten tree fields
	 * needed to query that attribute again without reading the tree.
	 */
	protected static Hashtable ht_ht_TidCache = new Hashtable();
	/**
	 * Keyed by thisServer plus the instance name; the value "true" means the TID cache has been
	 * published and later runs take the cached path.
	 */
	protected static Hashtable ht_TidFlag = new Hashtable();
	/**
	 * Working cache for the current run, filled by the populate methods and merged into
	 * ht_ht_TidCache at the end of setData.
	 */
	Hashtable ht_TidCache = new Hashtable();
	
	/**
	 * Reads the instance name and derives perfCutoff, e.g. measurePeriod 300000 gives 270000. It
	 * takes the SID from sapsid unless that is null, empty, "none" or "default", in which case
	 * getSID() supplies it.
	 */
	public EgSapGenConfJco2Test(String args[])
	{
		super(args);
		printOut("INFO : SAP connection identifying string, thisServer = "+thisServer);
		printOut("INFO : Log name of eG user in SAP, eGSapXMIUser = "+eGSapXMIUser);
		strInstName = getInstanceName();
		perfCutoff = (long) (0.9 * measurePeriod);
		
		if(sapsid != null		&&
		   !sapsid.equalsIgnoreCase("") &&
		   !sapsid.equalsIgnoreCase("none")	&&
		   !sapsid.equalsIgnoreCase("default")	&&
		   sapsid.length() != 0					)
			SID = sapsid; // We already have the SID
		else
			SID = getSID();
	}

	/**
	 * Marks this test as a config test: setData then tracks the config interval and can pass true
	 * to the populate methods. Without this call no config values are collected.
	 */
	protected void setIsSapCCMSConfigTest()
	{
		isSapCCMSConfigTest = true;
	}

	/**
	 * Marks this test as a system component, so tree rows for every instance are kept instead of
	 * only this instance's, then runs setData; the argument is not read.
	 */
	protected void setDataForSystem(boolean systemComponent)
	{
		isAbapSystemComp = true;
		setData();
	}

	/**
	 * Runs one collection cycle for thisServer under a per-server lock. It skips SAP when the last
	 * run is newer than perfCutoff, otherwise it logs on, refreshes the running-test table and
	 * reads each monitor root from the tree or the TID cache. It then publishes the cache and sets
	 * isDynamicInfoTest from the stored logon status.
	 */
	protected void setData()
	{
		printOut("setData method EgSapGenConfJco2Test instanceName before: " + strInstName);
		// Read again on every run, because a null or UNKNOWN instance name makes the run skip SAP
		// entirely further down.
		strInstName = getInstanceName();
		printOut("setData method EgSapGenConfJco2Test instanceName after: " + strInstName);
		
		long lStartTime = 0;
		lStartTime = System.currentTimeMillis();
			
		int iResultCount = 0;
		
		boolean getDataFromSAP = false;
		boolean getConfDataFromSAP = false;
		
		// Hashtable to hold the values of config attributes of the instance during this measurement period
		Hashtable htConfigValues = null;
		
		// Hashtable of flags for the CCMS tests that are running
		Hashtable ht_testRunning = null; 
		
		JCO.Client theClient = null;
		
		if(isSapCCMSConfigTest)
		{
			printOut("config cutoff "+perfCutoff);
			printOut("CONF_DEBUG : Config test with measure period " + measurePeriod);
			// Double-checked under syncString3 so only one thread seeds the per-server value. The
			// stored seed is this test's measurePeriod, while the local is set to 0, so the
			// smaller-period check below does not fire on that first run.
			Long minConfTestFreq = (Long) ht_minConfTestFreq.get(thisServer);
			if(minConfTestFreq == null)
			{
				synchronized(syncString3)
				{
					minConfTestFreq = (Long) ht_minConfTestFreq.get(thisServer);
					if(minConfTestFreq == null)
					{
						// * * * * * * * * * * * * * * * * * * * * * * * * * 
						printOut("CONF_DEBUG : Setting min conf test freq for first time for " + thisServer);
						minConfTestFreq = new Long(0);
						
						ht_minConfTestFreq.put(thisServer, new Long(measurePeriod));
						
						printOut("CONF_DEBUG : Initialized minConfTestFreq for " + thisServer + " to " + minConfTestFreq.toString());
					}
				}
			}
			printOut("CONF_DEBUG : comparing measurePeriod " + measurePeriod + " for " + thisServer + " with minConfTestFreq " + minConfTestFreq.toString());
			// When a stored value was read, a smaller period replaces it: stored 600000 and this
			// test's 300000 leave 300000, so config becomes due at the shorter interval.
			if(measurePeriod < minConfTestFreq)
			{
				synchronized(syncString3)
				{
					if(measurePeriod < minConfTestFreq)
					{
						// * * * * * * * * * * * * * * * * * * * * * * * * * 
						printOut("CONF_DEBUG : Updating minConfTestFreq to " + measurePeriod + " for " + thisServer);
						Long temp = new Long(measurePeriod);
						ht_minConfTestFreq.put(thisServer, temp);					
					}
				}
			}
		}
		
		/*
		 * This block prevents other threads for the same server from accessing this block until this
		 *  thread has gone through. We use an object for synchronization for this.		
		 */ 		
		Object syncObj = null;
		// Gets or creates the per-server lock object. new String(thisServer) gives each server its
		// own object, so threads for one server run the block below one at a time while other
		// servers proceed.
		syncObj = syncHash.get(thisServer);
		if(syncObj == null)
		{
			synchronized(syncString)
			{
				syncObj = syncHash.get(thisServer);
			 	if(syncObj == null)
			 	{
					 syncHash.put(thisServer, new String(thisServer));
					 syncObj = syncHash.get(thisServer);
			 	}
			}
		}
		printOut("syncHash " + syncHash);
		// * * * * * * * * * * * * * * * * * * * * * * * * * 
		printOut("Before Syno block ");
		// Everything up to the dynamic-info flag runs under the per-server lock; the early returns
		// inside it release the lock.
		synchronized(syncObj)
		{
			// Initialize the dyanamic info Flag
			isDynamicInfoTest = false;
			
			//get the current time from the system
			long currentTime = System.currentTimeMillis();
			
			// Get the time this data was got last
			Long lTime = null;
			try
			{
				lTime = (Long) ht_lastTime.get(thisServer);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			// Use 0 as the last time if there is no data
			long theLTime = 0;
			// A server never seen before gives a last time of 0, so the difference is huge and its
			// first run always contacts SAP.
			if(lTime == null)
			{
				theLTime = 0;
			}
			else
			{
				theLTime = lTime.longValue();
			}
			
			// Calculate the time elapsed since the last time
			long diff = currentTime - theLTime;
			if(isDebugOn)
			{
				printOut(entity + " diff " + diff + " perfCutoff " + perfCutoff);
			}
			
			// With perfCutoff 270000 and a last run 280000 ms ago the fetch goes ahead. The time
			// is recorded at once, so later tests for this server within the window skip SAP and
			// rely on the values already stored.
			if(diff >= perfCutoff)
			{
				// The cutoff time has elapsed. Get data from SAP.
				getDataFromSAP = true;
				// save the time
				long localTime = currentTime;
				
				// * * * * * * * * * * * * * * * * * * * * * * * * * 
				
				synchronized(syncString2)
				{
					try
					{
						ht_lastTime.put(thisServer, new Long(localTime));
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						printOut("ERROR : ht_lasttime put exception " + ex.toString());
						// Returning here leaves isDynamicInfoTest false for this run, because it
						// was reset above and is set only at the end.
						return;
					}
				}
			}
			else
			{
				// The cutoff time has not elapsed. Do not get data from SAP.
				getDataFromSAP = false;
			}
			printOut("getDataFromSAP = " + getDataFromSAP);
			
			// A null or UNKNOWN instance name skips the fetch for this run, even though
			// ht_lastTime was already stamped above.
			if(strInstName == null || strInstName.equalsIgnoreCase("UNKNOWN"))
			{
				printOut("instanceName:" + strInstName + ", so skip all ccms config test");
				getDataFromSAP = false;
				printOut("getDataFromSAPNew = " + getDataFromSAP);
			}
			
			if(getDataFromSAP)
			{
				try
				{
					// Second gate, for config only: the time since the server's last stored config
					// set.
					lTime = (Long) ht_confLastTime.get(thisServer);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// Use 0 as the last time if there is no data
				theLTime = 0;
				if(lTime == null)
				{
					theLTime = 0;
				}
				else
				{
					theLTime = lTime.longValue();
				}
				
				// Calculate the time elapsed since the last time
				diff = currentTime - theLTime;
				
				if(isDebugOn)
				{
					printOut(entity + " diff " + diff + " perfCutoff " + perfCutoff);
				}
				// A missing interval counts as 0, so config is then due on every fetch by a config
				// test.
				Long lMinConfTestFreq = (Long) ht_minConfTestFreq.get(thisServer);
				long minConfTestFreqVal = 0;
				if(lMinConfTestFreq != null)
					minConfTestFreqVal = lMinConfTestFreq.longValue();
				
				
				printOut("Before getconf flag diff " + diff + ",minConfTestFreqVal " + (0.9 * minConfTestFreqVal) + ",isSapCCMSConfigTest " + isSapCCMSConfigTest);
				// Config is due only for config tests and only after 90% of the server's config
				// interval, e.g. an interval of 600000 needs 540000 ms since ht_confLastTime.
				if(diff >= (0.9 * minConfTestFreqVal) && isSapCCMSConfigTest)
				{
					getConfDataFromSAP = true;
					printOut("CONF_DEBUG : get Conf Data From SAP = true");
				}
			
				/*
				 * Get data from SAP
				 */
				long callStartTime = System.currentTimeMillis();
		
				// Start a fresh set of config values when config data is due
				if(getConfDataFromSAP)
				{
					printOut("CONF_DEBUG: initializing conf HT");
					// Fresh empty table, used only to reset the server's config values if the
					// connection or logon fails below.
					htConfigValues = new Hashtable();
				}
				try
				{
					/*
					 * Get a connection to the SAP system.
					 */
					theClient = getConnection();
					// On connection failure the TID flag, the TID caches and the running-test
					// table for the server are dropped, so the next successful run rebuilds them
					// from the tree. Config values are reset to an empty table when config was
					// due, and the status is stored as false.
					if(theClient == null)
					{
						synchronized(syncString2)
						{
							try
							{
								if(ht_TidFlag != null && ht_TidFlag.size() > 0 && ht_TidFlag.get(thisServer + strInstName) != null)
								{
									ht_TidFlag.remove(thisServer + strInstName);
								}
								if(ht_ht_TidCache != null && ht_ht_TidCache.size() > 0 && ht_ht_TidCache.get(thisServer) != null)
								{
									ht_ht_TidCache.remove(thisServer);
								}
								ht_TidCache = new Hashtable();
								if(getConfDataFromSAP)
								{
									printOut("CONF_DEBUG: Resetting conf HT for instance : " + thisServer);
									ht_ht_confValues.put(thisServer, htConfigValues);								
								}
								
								if(ht_ht_TestRunningFlag != null && ht_ht_TestRunningFlag.size() > 0 && ht_ht_TestRunningFlag.get(thisServer) != null)
								{
									ht_ht_TestRunningFlag.remove(thisServer);
								}
								ht_sapVersion.put(thisServer, new String(sapVersion));
								
								// Stamping the time again delays the next attempt by a full
								// perfCutoff.
								ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));				
							}
							catch(Exception e)
							{
								printOut("Exception while setting data values (after connection failure) : " + e.toString());
							}
							releaseClient(theClient);
						}	// End sync(syncString2)
						printOut("server:" + thisServer);
						ht_testStatus.put(thisServer, new Boolean(false));
						return;
					}
					if(isDebugOn)
						printOut("Tracing - - getConnection method took " + (System.currentTimeMillis() - callStartTime ) + " ms");
					
					// Log on to XMI and set the CCMS Context
					if(!logonToXMI(theClient))
					{
						// Same reset as for a failed connection, but here a client exists, so it
						// is logged off and released afterwards.
						synchronized(syncString2)
						{
							try
							{
								if(ht_TidFlag != null && ht_TidFlag.size() > 0 && ht_TidFlag.get(thisServer + strInstName) != null)
								{
									ht_TidFlag.remove(thisServer + strInstName);
								}
								if(ht_ht_TidCache != null && ht_ht_TidCache.size() > 0 && ht_ht_TidCache.get(thisServer) != null)
								{
									ht_ht_TidCache.remove(thisServer);
								}
								if(ht_ht_TestRunningFlag != null && ht_ht_TestRunningFlag.size() > 0 && ht_ht_TestRunningFlag.get(thisServer) != null)
								{
									ht_ht_TestRunningFlag.remove(thisServer);
								}
								ht_TidCache = new Hashtable();
								if(getConfDataFromSAP)
								{
									ht_ht_confValues.put(thisServer, htConfigValues);								
								}
								ht_sapVersion.put(thisServer, new String(sapVersion));
								
								ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
							}
							catch(Exception e)
							{
								printOut("Exception while setting data values (after logon error) : " + e.toString());
								logToErrorFile("ERROR", entity, "Exception while setting data values (after logon error) : " + e.toString());
							}
						}	// End sync(syncString2)
						ht_testStatus.put(thisServer, new Boolean(false));
						logoffAndReleaseClient(theClient);
						return;  // We could not log on. End this test.
					}
					
					/*
					 * At this point the user is logged on to the SAP system.
					 */
					
					ht_testStatus.put(thisServer, new Boolean(true));
					if(isDebugOn)
						printOut("Tracing - - logged on to XMI " + (System.currentTimeMillis() - callStartTime ));
					
					long startTime = System.currentTimeMillis();
					
					// Rebuilds the server's running-test table from the agent's associations: a
					// test stays marked only while this component, as reportingName:portNo, is
					// associated with it.
					synchronized(syncString)
					{
						if(ht_testRunning == null)
							ht_testRunning = new Hashtable();
						// The table is created once per server and then reused, so the changes
						// below are seen directly by the populate methods.
						if(ht_ht_TestRunningFlag.get(thisServer) == null)
						{
							ht_ht_TestRunningFlag.put(thisServer, ht_testRunning);
						}
						else
						{
							ht_testRunning = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);
						}
						
						boolean checkBlnUpd = egAgent.checkForUpdate();
						printOut("checkBlnUpd "+checkBlnUpd);
						//get list of ats from eG UI.
						boolean isTidCache = false;
						for(int i = 0; i < arrCCMSList.size(); i++)
						{
							String arrAt = (String)arrCCMSList.get(i);
							// Components associated with the test, in the form name:port
							ArrayList arrComp = egAgent.getComponentsAssociatedForTest(arrAt);
							String compName = reportingName+":"+portNo;
							if(arrComp != null && arrComp.size() > 0 &&  arrComp.contains(compName))
							{
								// A test not yet marked, while no TID cache is flagged for this
								// instance, is simply marked.
								if(ht_testRunning.get(arrAt) == null && (ht_TidFlag.get(thisServer+strInstName) == null || !ht_TidFlag.get(thisServer + strInstName).equals("true")))
								{
									ht_testRunning.put(arrAt, "true");
								}
								else if(ht_testRunning.get(arrAt) == null && (ht_TidFlag.get(thisServer+strInstName) != null || ht_TidFlag.get(thisServer + strInstName).equals("true")))
								{
									// A test was added after the TIDs were cached, so the cache has to be rebuilt
									isTidCache = true;
									ht_testRunning.put(arrAt, "true");	
								}
								else
								{
									// A test that is already marked is put again with the same
									// value.
									ht_testRunning.remove(arrAt);
									ht_testRunning.put(arrAt, "true");
								}
							}
							else
							{
								// A test that is no longer associated is dropped, so its
								// attributes stop being selected.
								if(ht_testRunning.get(arrAt) != null)
									ht_testRunning.remove(arrAt);
							}
						}
						if(ht_testRunning != null && ht_testRunning.size() > 0)
						{
							ht_ht_TestRunningFlag.put(thisServer, ht_testRunning);
						}
						// Clearing the flag and the shared cache here sends the monitor loop below
						// to populateMonValuesFromTree, so the newly added test's attributes get
						// cached too.
						if(isTidCache)
						{
							printOut("tidRefreshFlagForAddMoreTest: " + isTidCache);
							if(ht_TidFlag != null && ht_TidFlag.size() > 0 && ht_TidFlag.get(thisServer + strInstName) != null)
							{
								ht_TidFlag.remove(thisServer + strInstName);
							}
							if(ht_ht_TidCache != null && ht_ht_TidCache.size() > 0 && ht_ht_TidCache.get(thisServer) != null)
							{
								ht_ht_TidCache.remove(thisServer);
							}									
							ht_TidCache = new Hashtable();
						}
						printOut("ht_testRunning:"+ht_testRunning);
					
					}
					long agentRInEnd = System.currentTimeMillis();
					printOut("Agent ini reader time taken for " + (agentRInEnd - startTime) + " ms.");
					
					printOut("Tracing - - after getMonitors CCMS Monitor set " + (System.currentTimeMillis() - callStartTime ) + " ms.");
				
					// Reads each monitor root; the cached path is taken only once ht_TidFlag holds
					// "true" for this server and instance.
					for(int i = 0; i < perfAttrList.size(); i++)
					{
						String strAttr = perfAttrList.get(i).toString();
						
						if(!(strAttr == null || strAttr.length() <= 0))
						{
							if(isDebugOn)
								printOut("Trying to get data from monitor  tree root : " + strAttr);
							
							// Use the cached TIDs once they have been collected for this instance
							if(ht_TidFlag.get(thisServer+strInstName) != null && ht_TidFlag.get(thisServer+strInstName).equals("true"))
								populateMonValuesFromCachedData(strAttr, theClient, getConfDataFromSAP);
							else
								populateMonValuesFromTree(strAttr, theClient, getConfDataFromSAP); // populates value into test-level Hashtable
						}
					}
					
					// Publishes this run's working cache as the server's TID cache. When a cache
					// exists it is removed first; then, if other servers still have entries, this
					// run's cache replaces it, and otherwise this run's entries are merged into
					// the removed table, which is put back. The flag then marks the cache ready
					// for later runs.
					synchronized(syncString2)
					{
						if(ht_ht_TidCache != null && ht_ht_TidCache.size() > 0 && ht_ht_TidCache.get(thisServer) != null)
						{
							Hashtable tmpTidCacheHT = (Hashtable)ht_ht_TidCache.get(thisServer);
							ht_ht_TidCache.remove(thisServer);
							if(ht_ht_TidCache != null && ht_ht_TidCache.size() > 0)
							{
								ht_ht_TidCache.put(thisServer, ht_TidCache);
							}
							else
							{
								tmpTidCacheHT.putAll(ht_TidCache);
								ht_ht_TidCache.put(thisServer, tmpTidCacheHT);
							}
						}
						else
						{
							ht_ht_TidCache.put(thisServer, ht_TidCache);
						}
						printOut("ht_TidCache "+ht_ht_TidCache);
						// The working cache is replaced after publishing, so the next run on this
						// object starts empty.
						ht_TidCache = new Hashtable();
						
						if(ht_TidFlag.get(thisServer+strInstName) == null || !ht_TidFlag.get(thisServer+strInstName).equals("true"))
							ht_TidFlag.put(thisServer + strInstName, "true");
						
					}

					// The populate methods have already stored the config values, so the
					// connection is released before the debug dump below.
					logoffAndReleaseClient(theClient);		// Log off from SAP and release the connection resources.
					
					// Debug dump of every monitor list stored for the server.
					if(getConfDataFromSAP)
					{
						Hashtable cloneOfHashTable;
						cloneOfHashTable = (Hashtable) ht_ht_confValues.get(thisServer);
						if(cloneOfHashTable != null)
						{
							Enumeration enumeration = cloneOfHashTable.keys();
							while(enumeration.hasMoreElements())
							{
								String str = (String) enumeration.nextElement();
								printOut("Config Values. key ( " + str + " ) Value = " + (ArrayList) cloneOfHashTable.get(str));
							}
						}
					}
				}
				catch(Exception e)
				{
					// Any failure during the fetch is printed and the client is logged off;
					// ht_lastTime is still stamped below.
					e.printStackTrace();
					try
					{
						logoffAndReleaseClient(theClient);		// may throw an exception if logon wasn't done
					}
					catch(Exception e2)
					{
						e2.printStackTrace();
					}
				}	// end of section to get data from SAP
				synchronized(syncString2)
				{
					try
					{
						// Stamping after the fetch measures the next cutoff from the end of this
						// run rather than from its start.
						ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));				
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
						return;
					}
				}
				
			}
		
			// Now check if we have received *any* data and set change our flag accordingly. 
			Boolean bStatus = (Boolean)ht_testStatus.get(thisServer);
		
			// isDynamicInfoTest follows the last stored logon status for the server, so a run that
			// skipped SAP takes the result of the run that fetched.
			if(bStatus != null && bStatus.booleanValue() == true) isDynamicInfoTest = true;
		}	// End of sync(syncObj) block
		
		// * * * * * * * * * * * * * * * * * * * * * * * * * 
		printOut("After Syno block ");
		
		if(isDebugOn)
		{
			if(isAbapSystemComp)
			{
				printOut("setData took with Config Abap System " + (System.currentTimeMillis() - lStartTime) + "ms.");
			}
			else
			{
				printOut("setData took with Config Abap instances" + (System.currentTimeMillis() - lStartTime) + "ms.");
			}
		}
		
	}	// end of method setData()
	
	/*******************************************************************************************
	 * Function to get a list of monitors from SAP
	 * @param:
	 * 			theClient - the connection to the SAP system
	 * Output: List of monitors in SAP from the monitoring set defined by MON_SET_NAME
	 * 
	 *******************************************************************************************/
	private JCO.Table getMonitors(JCO.Client theClient)
	{
		// Used for debugging
		long lStartTime = System.currentTimeMillis();
		
		JCO.Function function = null;
		JCO.Table table = null;
		
		/*
		 * Get a list of CCMS monitors for the CCMS SAP Monitors Set
		 */
		try
		{
			// A failure to create the function, to find the MONI_SET_NAME structure, to execute
			// the call or to read MONITOR_NAMES returns null, so callers must check the result.
			function = createFunction("BAPI_SYSTEM_MON_GETLIST");
		}
		catch(Exception e)
		{
			printOut("BAPI_SYSTEM_MON_GETLIST not found in SAP.");
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MON_GETLIST not found in SAP " + e.toString());
			e.printStackTrace();
			return null;
		}
		
		JCO.ParameterList input = function.getImportParameterList();
		input.setValue(eGSapXMIUser,"EXTERNAL_USER_NAME");
		
		JCO.Structure importStruct;
		importStruct = function.getImportParameterList().getStructure("MONI_SET_NAME");

		if(importStruct == null) return null;
		importStruct.setValue(MON_SET_NAME, "NAME");
		
		try
		{
			executeFunction(function, theClient, true); // Error checking and warning generation are done in here
			table = function.getTableParameterList().getTable("MONITOR_NAMES");
			
			if(table == null)
			{
				printOut("Could not obtain monitor_names table");
				return null;
			}
			// Moves the cursor to the first row so a caller reads monitor names from the start;
			// executeFunction has already done the error checking.
			table.setRow(0);
			if(isDebugOn)
				printOut("getMonitorsForSet [MON_GETLIST] for set '" + MON_SET_NAME + "' took " + (System.currentTimeMillis() - lStartTime) + "ms.");
			printOut("got monitor list table");
			return table;
		}
		catch(Exception e)
		{
			printOut("Error getting monitors : " + e.toString());
			logToErrorFile("ERROR", entity, "Error getting monitors : " + e.toString());
			e.printStackTrace();
			return null;
		}
	} // * End of private JCO.Table getMonitors(JCO.Client theClient)
	
	
	/**************************************************************************************************
	 * This function gets the tree under the named monitor and stores the config values for that
	 * monitor into the shared config Hashtable to be picked up by getConfigData later on
	 * @param:	- monitorName		The name of the monitor to be searched for in the MS SAP CCMS Monitor Templates	
	 * 			- theClient			The client connection to the SAP system (assumed to be logged on)
	 * 			- isSapConfigTest	Whether config values are to be collected
	 * Output: - none, values stored in ht_ht_confValues
	 **************************************************************************************************/
	private void populateMonValuesFromTree(String monitorName, JCO.Client theClient, boolean isSapConfigTest)
	{
		// Used for debugging
		long lStartTime = System.currentTimeMillis();
		
		// The function to be used.
		JCO.Function function;
		
		JCO.Table monitorTable = null;
		ArrayList arr_attrib_values = null;	// Config messages collected for this monitor
		ArrayList tmpList = new ArrayList();
		if(isSapConfigTest)
			arr_attrib_values = new ArrayList();
		ArrayList tmpConfMessageList = new ArrayList();
		JCO.Table tree_table = null;
		String str_teaser = "";
		String parent_mtNum = "";
		String strName = "";
		int countSeventh = 0;
		
		// Seeded into ht_ht_TestRunningFlag when the server has no running-test table, so the
		// filters below see an empty set and select nothing.
		Hashtable empty_ht_testRunning = new Hashtable();
		//First get the tree for this monitor
		function = createFunction("BAPI_SYSTEM_MON_GETTREE");
		// Without the tree function nothing is read or stored, not even the config timestamp.
		if(function == null) return;
		
		int tree_numrows = 0;
		// If the tree call fails, tree_numrows stays 0 and the loop is skipped, but an empty
		// config list is still stored below, replacing the monitor's earlier values.
		try
		{ 
			function.getImportParameterList().setValue(eGSapXMIUser,"EXTERNAL_USER_NAME");
			
			JCO.Structure monitorName1;
			monitorName1 = function.getImportParameterList().getStructure("MONITOR_NAME");
			monitorName1.setValue(monitorName, "MONI_NAME");
			monitorName1.setValue(MON_SET_NAME, "MS_NAME");
				
			executeFunction(function, theClient, true);
			
			
			tree_table = function.getTableParameterList().getTable("TREE_NODES");						
			
			printOut("populateMonValuesFromTree Called  ,Time taken to get monitor tree [MON_GETTREE] for monitor " + monitorName + " is " + (System.currentTimeMillis() - lStartTime) + "ms.");

			tree_numrows = tree_table.getNumRows();
		}
		catch(Exception e)
		{
			printOut("Exception while trying to get monitor tree: " + e.toString());
		  	logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
		  	e.printStackTrace();
		}
		
		if(ht_ht_TestRunningFlag.get(thisServer) == null)
		{
			ht_ht_TestRunningFlag.put(thisServer, empty_ht_testRunning);
		}
		Hashtable ht_testRunning = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);
		
		String instance1 = "";
		String objectname = "";
		String mtClass = "";
		//Need to iterate through the rows to check if we need to get text properties
		String mtNameShrt = "";
		String MTMCNAME = "";
		String MTSYSID = "";
		String MTNUMRANGE = "";
		String MTUID = "";
		String MTINDEX = "";
		String EXTINDEX = "";
		String MSEGNAME = "";
		boolean isTest = false;
		// Walks the table cursor row by row; every path, each skip included, must call nextRow, or
		// the next pass would read the same row again.
		for(int i = 0; i < tree_numrows; i++)
		{					
			MSEGNAME = tree_table.getString("MSEGNAME");
			isTest = false;
			
			if(MSEGNAME == null)
			{
				tree_table.nextRow();
				continue;
			}
			MSEGNAME = MSEGNAME.trim();
			// Segment names shorter than 10 characters are skipped; for longer ones the instance
			// is everything from index 9 on, e.g. a 14-character name yields its last five
			// characters.
			if(MSEGNAME == null || MSEGNAME.length() < 10)
			{
				tree_table.nextRow();
				continue;
			}
			// Get the tentative Instance name
			instance1 = MSEGNAME.substring(9);
			
			if(!isAbapSystemComp && !instance1.equalsIgnoreCase(strInstName))
			{
				// This is an ABAP Instance component. We are not
				// interested in any data for any other instance
				tree_table.nextRow();
				continue;
			}
			
			objectname = tree_table.getString("OBJECTNAME");
			mtClass = tree_table.getString("MTCLASS"); 
			mtNameShrt =  tree_table.getString("MTNAMESHRT");
			MTMCNAME = tree_table.getString("MTMCNAME");
			// Copy of the ten tree fields that identify this node, cached so later runs can call
			// the text-property function without walking the tree.
			Hashtable ht_TidCacheValue = new Hashtable();
			ht_TidCacheValue.put("MTSYSID", tree_table.getString("MTSYSID"));
			ht_TidCacheValue.put("MTMCNAME", MTMCNAME);
			ht_TidCacheValue.put("MTNUMRANGE", tree_table.getString("MTNUMRANGE"));
			ht_TidCacheValue.put("MTUID", tree_table.getString("MTUID"));
			ht_TidCacheValue.put("MTCLASS", tree_table.getString("MTCLASS"));
			ht_TidCacheValue.put("MTINDEX", tree_table.getString("MTINDEX"));
			ht_TidCacheValue.put("EXTINDEX", tree_table.getString("EXTINDEX"));
			ht_TidCacheValue.put("MTNAMESHRT", tree_table.getString("MTNAMESHRT"));
			ht_TidCacheValue.put("OBJECTNAME", tree_table.getString("OBJECTNAME"));
			ht_TidCacheValue.put("MSEGNAME", tree_table.getString("MSEGNAME"));
			// Rows are selected only under the Entire System monitor, by object name and short
			// name, for each configuration test present in the running-test table. The three
			// object names differ, so a row can match at most one group.
			if(monitorName.equalsIgnoreCase("Entire System"))
			{
				if(ht_testRunning.containsKey("AsAbapIcmCnfTest_cf") && 
						objectname.equalsIgnoreCase("General") && 
						(mtNameShrt.equalsIgnoreCase("Version") 
								|| mtNameShrt.equalsIgnoreCase("MaxNoOfThreads") 
								|| mtNameShrt.equalsIgnoreCase("MaxNoOfConnections") 
								|| mtNameShrt.equalsIgnoreCase("MaxQueueLen") 
								|| mtNameShrt.equalsIgnoreCase("MPISizeTotal") 
								|| mtNameShrt.equalsIgnoreCase("MPIBufferCount")))
				{
					isTest =  true;
				}
				if(ht_testRunning.containsKey("AsAbapSrvCnfTest_cf") &&
						objectname.equalsIgnoreCase("Server Configuration") && 
						(mtNameShrt.equalsIgnoreCase("Server Configuration") 
								|| mtNameShrt.equalsIgnoreCase("Host") 
								|| mtNameShrt.equalsIgnoreCase("Operating System") 
								|| mtNameShrt.equalsIgnoreCase("Machine Type") 
								|| mtNameShrt.equalsIgnoreCase("IP Address") 
								|| mtNameShrt.equalsIgnoreCase("Start time and date") 
								|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Release") 
								|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Database Library") 
								|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Patch Level") 
								|| mtNameShrt.equalsIgnoreCase("Start Profile") 
								|| mtNameShrt.equalsIgnoreCase("Instance Profile") 
								|| mtNameShrt.equalsIgnoreCase("Home Directory") 
								|| mtNameShrt.equalsIgnoreCase("SAP Codepage") 
								|| mtNameShrt.equalsIgnoreCase("Total Number of Work Processes") 
								|| mtNameShrt.equalsIgnoreCase("Parameter Changes")))
				{
					isTest = true;
				}
				if(ht_testRunning.containsKey("AsAbapSysTest_cf") &&
						objectname.equalsIgnoreCase("SAP License") && 
						(mtNameShrt.equalsIgnoreCase("Installation number") 
								|| mtNameShrt.equalsIgnoreCase("License Expiration Date")))
				{
					isTest = true;
				}
			}
			// Only selected rows whose class passes isTextAttribute are cached and queried, and
			// only when config is due; each one costs an extra SAP call.
			if(isSapConfigTest && isTextAttribute(mtClass) && isTest)
			{
				// The key "monitor##instance#object|name" ends up mapped to this row's TID fields
				// whether or not it was already present.
				if(ht_TidCache.get(monitorName+"##"+instance1 +"#" + objectname + "|" + tree_table.getString("MTNAMESHRT")) == null)
				{
					ht_TidCache.put(monitorName+"##"+instance1 +"#" + objectname + "|" + tree_table.getString("MTNAMESHRT"), ht_TidCacheValue);
				}
				if(ht_TidCache.get(monitorName+"##"+instance1 +"#" + objectname + "|" + tree_table.getString("MTNAMESHRT")) != null)
					{
					ht_TidCache.remove(monitorName+"##"+instance1 +"#" + objectname + "|" + tree_table.getString("MTNAMESHRT"));
					ht_TidCache.put(monitorName+"##"+instance1 +"#" + objectname + "|" + tree_table.getString("MTNAMESHRT"), ht_TidCacheValue);
				}	
				
				String value = getTxtPropMessageValue(tree_table.getString("MTSYSID"), MTMCNAME, tree_table.getString("MTNUMRANGE"), 
									tree_table.getString("MTUID"), tree_table.getString("MTCLASS"), tree_table.getString("MTINDEX"), 
									tree_table.getString("EXTINDEX"), mtNameShrt, monitorName, theClient);
					
				// Entry format is instance#object|name|value: instance A, object General, name
				// Version and text T give "A#General|Version|T". getConfigData later strips the
				// instance prefix.
				arr_attrib_values.add(instance1 +"#"+ objectname + "|" + tree_table.getString("MTNAMESHRT") + "|" + value);
				
			}
			tree_table.nextRow();
		}
		ArrayList tmpArrList = null; 
		Hashtable htConfigValues;
		try
		{
			// This is the live shared table for the server, so the put below changes it before it
			// is stored again under syncString2.
			htConfigValues = (Hashtable) ht_ht_confValues.get(thisServer);			
		}
		catch(Exception e)
		{
			printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
			htConfigValues = null;
		}
		
		if(htConfigValues == null)
		{
			printOut("CONF_DEBUG : Initialized config values for " + thisServer);
			htConfigValues = new Hashtable();
		}
		
		// Get ready for the setting of the new set of config values
		
		if(isSapConfigTest)
		{
			printOut("CONF_DEBUG : Setting confValues for monitor " + monitorName);
			// Set the configValues in the Hashtable, overwriting the previous ones
			printOut("CONF_DEBUG : confValues = "+arr_attrib_values);
			// Duplicate entries are removed through a HashSet, which also loses the list order.
			HashSet hs = new HashSet(arr_attrib_values);
			arr_attrib_values.clear();
			arr_attrib_values.addAll(hs);
			htConfigValues.put(monitorName, arr_attrib_values);
		}
		
		// * * * * * * * * * * * * * * * * * * * * * * * * * 
		synchronized(syncString2)
		{
		 	try
			{
				// ht_confLastTime is stamped even when the tree call failed, which puts the next
				// config read a full config interval later.
				if(isSapConfigTest)
				{
					ht_confLastTime.put(thisServer, new Long(System.currentTimeMillis()));			
					ht_ht_confValues.put(thisServer, htConfigValues);
				}
				// The version is stored only when it is non-empty, so an earlier value is not
				// overwritten with a blank one.
				if(sapVersion != null && sapVersion.length() > 0)
				{
					ht_sapVersion.put(thisServer, sapVersion);
				}
			}
			catch(Exception ex)
			{
				printOut("Exception while storing measures for " + thisServer + " : " + ex.toString());
				logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, ex.toString());
			}
		}	// End sync(syncString2) block
	} // end of void populateMonValuesFromTree(String monitorName, JCO.Client theClient, boolean isSapConfigTest)
	
	/**
	 * Same selection and storage as populateMonValuesFromTree, but driven by the server's TID
	 * cache instead of a tree call. It visits the cached keys that begin with the monitor name
	 * plus "##" and queries each selected attribute again by its stored TID fields.
	 */
	private void populateMonValuesFromCachedData(String monitorName, JCO.Client theClient, boolean isSapConfigTest)
	{
		// Used for debugging
		long lStartTime = System.currentTimeMillis();
		
		ArrayList arr_attrib_values = null;	// Config messages collected for this monitor
		ArrayList tmpList = new ArrayList();
		if(isSapConfigTest)
			arr_attrib_values = new ArrayList();
		ArrayList tmpConfMessageList = new ArrayList();
		String str_teaser = "";
		String parent_mtNum = "";
		String strName = "";
		int countSeventh = 0;
		
		Hashtable empty_ht_testRunning = new Hashtable();
		
		String instance1 = "";
		String objectname = "";
		String mtClass = "";
		//Need to iterate through the cached entries to check if we need to get text properties
		String mtNameShrt = "";
		String mtname = "";
		String MSEGNAME = "";
		String MTMCNAME = "";
		boolean isTest = false;
		
		try
		{
			int n;
			// Ensures that the running-test lookup below is never null.
			if(ht_ht_TestRunningFlag.get(thisServer) == null)
			{
				ht_ht_TestRunningFlag.put(thisServer, empty_ht_testRunning);
			}
			Hashtable  ht_testRunning1 = (Hashtable)ht_ht_TestRunningFlag.get(thisServer);
			// This reads the shared cache for the server. If none exists, the tree is read
			// instead into this run's cache, which is published as the server's cache.
			if(ht_ht_TidCache.get(thisServer) == null)
			{
				populateMonValuesFromTree(monitorName, theClient, isSapConfigTest);
				return;
			}
			// From here the working cache is the shared table itself, so the puts below change the
			// published cache directly, and setData's merge finds the same object.
			ht_TidCache = ((Hashtable)ht_ht_TidCache.get(thisServer));
			Enumeration enumeration = ht_TidCache.keys();
			while(enumeration.hasMoreElements())
			{
				String key = (String) enumeration.nextElement();
				// Keys have the form "monitor##instance#object|name", so this prefix limits the
				// pass to the current monitor.
				if(key.startsWith(monitorName+"##"))
				{
					Hashtable tmpList1 = (Hashtable) ht_TidCache.get(key);
	
					MSEGNAME = (String) tmpList1.get("MSEGNAME");
					// Only logs when this short name appears; it has no effect on selection.
					if(((String)tmpList1.get("MTNAMESHRT")).equalsIgnoreCase("Enqueue Request Errors"))
					{
						printOut("mtNameShrt=" + (String)tmpList1.get("MTNAMESHRT"));
					}						
					isTest = false; n= 0;
					String mtNameShrt1 = "";
					// A continue here needs no cursor step, unlike the tree walk, because
					// nextElement has already moved the enumeration on.
					if(MSEGNAME == null)
					{
						continue;
					}
					MSEGNAME = MSEGNAME.trim();
					if(MSEGNAME == null || MSEGNAME.length() < 10)
					{
						continue;
					}
					instance1 = MSEGNAME.substring(9);
	
					if(!isAbapSystemComp && !instance1.equalsIgnoreCase(strInstName))
					{
						// This is an ABAP Instance component. We are not
						// interested in any data for any other instance
						continue;
					}
									
					objectname = (String) tmpList1.get("OBJECTNAME");
					mtClass = (String) tmpList1.get("MTCLASS");
					mtNameShrt =  (String) tmpList1.get("MTNAMESHRT");
					MTMCNAME = (String) tmpList1.get("MTMCNAME");
					Hashtable ht_TidCacheValue = new Hashtable();
					ht_TidCacheValue.put("MTSYSID", (String) tmpList1.get("MTSYSID"));
					ht_TidCacheValue.put("MTMCNAME", (String) tmpList1.get("MTMCNAME"));
					ht_TidCacheValue.put("MTNUMRANGE", (String) tmpList1.get("MTNUMRANGE"));
					ht_TidCacheValue.put("MTUID", (String) tmpList1.get("MTUID"));
					ht_TidCacheValue.put("MTCLASS", (String) tmpList1.get("MTCLASS"));
					ht_TidCacheValue.put("MTINDEX", (String) tmpList1.get("MTINDEX"));
					ht_TidCacheValue.put("EXTINDEX", (String) tmpList1.get("EXTINDEX"));
					ht_TidCacheValue.put("MTNAMESHRT", (String) tmpList1.get("MTNAMESHRT"));
					ht_TidCacheValue.put("OBJECTNAME", (String) tmpList1.get("OBJECTNAME"));
					ht_TidCacheValue.put("MSEGNAME", (String) tmpList1.get("MSEGNAME"));
					
					if(monitorName.equalsIgnoreCase("Entire System"))
					{
						if(ht_testRunning1.containsKey("AsAbapIcmCnfTest_cf") && 
								objectname.equalsIgnoreCase("General") && 
								(mtNameShrt.equalsIgnoreCase("Version") 
										|| mtNameShrt.equalsIgnoreCase("MaxNoOfThreads") 
										|| mtNameShrt.equalsIgnoreCase("MaxNoOfConnections") 
										|| mtNameShrt.equalsIgnoreCase("MaxQueueLen") 
										|| mtNameShrt.equalsIgnoreCase("MPISizeTotal") 
										|| mtNameShrt.equalsIgnoreCase("MPIBufferCount")))
						{
							isTest =  true;
						}
						if(ht_testRunning1.containsKey("AsAbapSrvCnfTest_cf") &&
								objectname.equalsIgnoreCase("Server Configuration") && 
								(mtNameShrt.equalsIgnoreCase("Server Configuration") 
										|| mtNameShrt.equalsIgnoreCase("Host") 
										|| mtNameShrt.equalsIgnoreCase("Operating System") 
										|| mtNameShrt.equalsIgnoreCase("Machine Type") 
										|| mtNameShrt.equalsIgnoreCase("IP Address") 
										|| mtNameShrt.equalsIgnoreCase("Start time and date") 
										|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Release") 
										|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Database Library") 
										|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Patch Level") 
										|| mtNameShrt.equalsIgnoreCase("Start Profile") 
										|| mtNameShrt.equalsIgnoreCase("Instance Profile") 
										|| mtNameShrt.equalsIgnoreCase("Home Directory") 
										|| mtNameShrt.equalsIgnoreCase("SAP Codepage") 
										|| mtNameShrt.equalsIgnoreCase("Total Number of Work Processes") 
										|| mtNameShrt.equalsIgnoreCase("Parameter Changes")))
						{
							isTest = true;
						}
						if(ht_testRunning1.containsKey("AsAbapSysTest_cf") &&
								objectname.equalsIgnoreCase("SAP License") && 
								(mtNameShrt.equalsIgnoreCase("Installation number") 
										|| mtNameShrt.equalsIgnoreCase("License Expiration Date")))
						{
							isTest = true;
						}
					}
					// Same gate as in the tree walk; the cached entry is rewritten with a fresh
					// copy of its own fields.
					if(isSapConfigTest && isTextAttribute(mtClass) && isTest)
					{
						if(ht_TidCache.get(monitorName+"##"+instance1 +"#" + objectname + "|" + (String)tmpList1.get("MTNAMESHRT")) == null)
						{
							ht_TidCache.put(monitorName+"##"+instance1 +"#" + objectname + "|" + (String)tmpList1.get("MTNAMESHRT"), ht_TidCacheValue);
						}
						if(ht_TidCache.get(monitorName+"##"+instance1 +"#" + objectname + "|" + (String)tmpList1.get("MTNAMESHRT")) != null)
						{
							ht_TidCache.remove(monitorName+"##"+instance1 +"#" + objectname + "|" + (String)tmpList1.get("MTNAMESHRT"));
							ht_TidCache.put(monitorName+"##"+instance1 +"#" + objectname + "|" + (String)tmpList1.get("MTNAMESHRT"), ht_TidCacheValue);
						}	
						String value = getTxtPropMessageValue((String) tmpList1.get("MTSYSID"), MTMCNAME, (String) tmpList1.get("MTNUMRANGE"),  (String) tmpList1.get("MTUID"), (String) tmpList1.get("MTCLASS"), (String) tmpList1.get("MTINDEX"),  (String) tmpList1.get("EXTINDEX"), mtNameShrt, monitorName, theClient);
							
						arr_attrib_values.add(instance1 +"#"+ objectname + "|" + (String)tmpList1.get("MTNAMESHRT") + "|" + value);
					}
				}
			}
		}
		catch(Exception e)
		{
			// An exception ends the pass early, but the values collected so far are still stored
			// below.
			printOut("Exception while trying to get monitor tree: " + e.toString());
		  	logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
		  	e.printStackTrace();
		}
		
		ArrayList tmpArrList = null; 
		Hashtable htConfigValues;
		try
		{
			htConfigValues = (Hashtable) ht_ht_confValues.get(thisServer);			
		}
		catch(Exception e)
		{
			printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
			htConfigValues = null;
		}
		
		if(htConfigValues == null)
		{
			printOut("CONF_DEBUG : Initialized config values for " + thisServer);
			htConfigValues = new Hashtable();
		}
		
		// Get ready for the setting of the new set of config values
		
		if(isSapConfigTest)
		{
			printOut("CONF_DEBUG : Setting confValues for monitor " + monitorName);
			// Set the configValues in the Hashtable, overwriting the previous ones
			printOut("CONF_DEBUG : confValues = "+arr_attrib_values);
			HashSet hs = new HashSet(arr_attrib_values);
			arr_attrib_values.clear();
			arr_attrib_values.addAll(hs);
			htConfigValues.put(monitorName, arr_attrib_values);
		}
		
		// * * * * * * * * * * * * * * * * * * * * * * * * * 
		synchronized(syncString2)
		{
		 	try
			{
				if(isSapConfigTest)
				{
					ht_confLastTime.put(thisServer, new Long(System.currentTimeMillis()));			
					ht_ht_confValues.put(thisServer, htConfigValues);
				}
				if(sapVersion != null && sapVersion.length() > 0)
				{
					ht_sapVersion.put(thisServer, sapVersion);
				}
			}
			catch(Exception ex)
			{
				printOut("Exception while storing measures for " + thisServer + " : " + ex.toString());
				logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, ex.toString());
			}
		}	// End sync(syncString2) block
	} // end of void populateMonValuesFromCachedData(String monitorName, JCO.Client theClient, boolean isSapConfigTest)
	
	/**
	 * Copies a table of monitor name to list, narrowing each list to this instance. Entries
	 * without "#" are kept whole, entries whose text before the first "#" equals strInstName
	 * ignoring case keep only the part after it, and all others are dropped. With strInstName
	 * "a1", "A1#General|Version|T" becomes "General|Version|T". Keys must be strings and values
	 * lists of strings, or the casts throw.
	 */
	public Hashtable cloneHashtable(Hashtable original) {
	        
		Hashtable clone = new Hashtable();
		int i;
		Enumeration enumeration = original.keys();
			
		while(enumeration.hasMoreElements())
		{			
	            String key = (String) enumeration.nextElement();
	            ArrayList attributes = (ArrayList)original.get(key);
	            ArrayList tempList = new ArrayList();
	            int actualInst = attributes.size();
	            
	            for (i = 0; i < actualInst; i++)
	            {
	            	String inst = (String)attributes.get(i);
	            	int pos = inst.indexOf("#");
	            	if(pos < 0)
	            	{ 
	            		tempList.add(inst); 
	            		continue; 
	            	}
	            	String instance1 = inst.substring(0, pos);
	            	if(strInstName.equalsIgnoreCase(instance1))
	            	{
	            		tempList.add(inst.substring(pos+1));
	            	}
	            }
	            
	            clone.put(key, tempList);
			}
	        
	            return clone;
	            
	}	

	// This is the method from which data is retrieved by the control program.
	
	protected ArrayList getConfigData(String strAttr)
	{
		@SuppressWarnings("unchecked")
		Object oResult = null;
		ArrayList htConfigValues = new ArrayList();
		ArrayList configdatafa = new ArrayList();
		 
		// The list is copied while syncString2 is held, so the populate methods cannot change it
		// during the copy; a shallow copy is enough because the entries are strings.
		synchronized(syncString2)
		{
			try
			{
				// Null is returned when the server has no table, when its table is empty or when
				// it has no entry for strAttr, so callers must tell null apart from an empty list.
				if(ht_ht_confValues == null)
				{
					return null;
				}
				
				Hashtable  htConfigValues1 = (Hashtable) ht_ht_confValues.get(thisServer);
				
				if(htConfigValues1 == null || htConfigValues1.size() == 0)
				{
					printOut("No config data for " + entity);
					return null;  // Just as a warning that there are no returns
				}
				
				// The cloning needs to be done inside this code block
				oResult = htConfigValues1.get(strAttr);
				if(oResult == null)
				{
					return null;
				}
				else
				{
					htConfigValues = (ArrayList) ((ArrayList) oResult).clone();
				}
			}
			catch(Exception e)
			{
				// After an exception the empty starting list is kept, so the method returns an
				// empty list rather than null.
				printOut("Exception in getData : " + e.toString());
				logToErrorFile("ERROR", reportingName + ":" + entity, "Exception in getData : " + e.toString());
			}	
		}
		// Same instance filter as cloneHashtable: rows without "#" pass whole, rows for this
		// instance lose their "instance#" prefix, and rows for other instances are left out.
		int counter = htConfigValues.size();
		for(int i=0;i<counter;i++)
		{
			String row = (String)htConfigValues.get(i);
			int pos = row.indexOf("#");
			if(pos < 0)
			{ 
				configdatafa.add(row); 
				continue; 
			}
			String instance1 = row.substring(0, pos);
			if(strInstName.equalsIgnoreCase(instance1))
			{
				configdatafa.add(row.substring(pos+1));
			}
		}
		if(isDebugOn)
		{
			printOut(entity + " Instance is " + strInstName + " Got data for monitor " + strAttr + " : " + configdatafa);
		}
		
		return configdatafa;
	} // end protected ArrayList getConfigData(String strAttr)
	
	/**
	 * Returns the version last stored for thisServer, read under syncString2, or null when none
	 * has been stored.
	 */
	protected String getSapVersion()
	{
		synchronized(syncString2)
		{
			printOut("htsapversion: '" + ht_sapVersion+"'");
			if(ht_sapVersion == null)
			{
				return null;
			}
			
			return (String) ht_sapVersion.get(thisServer);			
		}
	}

	/**
	 * Inserts a decimal point strDecimal digits from the right, padding with leading zeros when
	 * the value is shorter: "12345" with "2" gives "123.45", and "5" with "3" is padded to "005"
	 * and gives "0.005". A null argument returns null, a count of zero or less returns the value
	 * unchanged, and a non-numeric count makes Integer.parseInt throw NumberFormatException.
	 */
	private String formatValue(String value,String strDecimal)
	{
		String strvalue = value;
		if(value == null || strDecimal == null)
			return null;
		else
		{
			int intDecimal = Integer.parseInt(strDecimal);
			if(intDecimal <= 0)
				return strvalue;
			else if(intDecimal > 0)
			{
				int lengOfStr = strvalue.length();
				if(intDecimal > lengOfStr)
				{
					int diff = intDecimal -lengOfStr;
					for(int i=0;i<diff;i++)
						strvalue = "0"+strvalue;
				}
				
				int decimalPos = strvalue.length()-intDecimal;
				if(decimalPos == 0)
				{
					strvalue = "0."+strvalue;
				}
				else
				{
					String mainVal = strvalue.substring(0, decimalPos);
					String DecimalValue = strvalue.substring(decimalPos);
					strvalue = mainVal+"."+DecimalValue;
				}
				return strvalue;
			}
			
		}
		return null;
		
	}
	/**
	 * Fetches the text of one attribute: it fills the TID structure from the seven identifying
	 * fields, runs BAPI_SYSTEM_MTE_GETTXTPROP and returns the TEXT field of the PROPERTIES export.
	 * A missing function, a missing structure or any failure returns an empty string, which
	 * callers store as the value like any other text; mtNameShrt and monitorName appear only in
	 * log lines.
	 */
	private String getTxtPropMessageValue(String mtSysId, String mtMcName, String mtNumRange, String mtUid, String mtClass, String mtIndex, String extIndex, String mtNameShrt, String monitorName, JCO.Client theClient)
	{
		long callTime = System.currentTimeMillis();
		String message = "";
		printOut("Starting getTxtPropMessageValue [BAPITXTPRP] for monitor name " + monitorName + " and mtNameShrt " + mtNameShrt);
		JCO.Function function = null;
		function = createFunction("BAPI_SYSTEM_MTE_GETTXTPROP");
		if(function == null) return "";
		
		
		function.getImportParameterList().setValue(eGSapXMIUser,"EXTERNAL_USER_NAME");
		
		JCO.Structure TIDStruct;
		TIDStruct = function.getImportParameterList().getStructure("TID");
		if(TIDStruct == null) return "";
		
		TIDStruct.setValue(mtSysId , "MTSYSID");
		TIDStruct.setValue(mtMcName , "MTMCNAME");
		TIDStruct.setValue(mtNumRange , "MTNUMRANGE");
		TIDStruct.setValue(mtUid , "MTUID");
		TIDStruct.setValue(mtClass , "MTCLASS");
		TIDStruct.setValue(mtIndex , "MTINDEX");
		TIDStruct.setValue(extIndex , "EXTINDEX");
		
		try
		{
			executeFunction(function, theClient, true);
		}
		catch(Exception e)
		{
			printOut("Exception while executing executeFunction : " + e.toString());
			return "";
		}
		
		String text = "";
		try
		{
			JCO.ParameterList parameters;

			parameters = function.getExportParameterList();
			JCO.Structure propertiesStrust = parameters.getStructure("PROPERTIES");
			if(propertiesStrust == null)
				return "";
				
			text  = propertiesStrust.getString("TEXT");	
			
		}
		catch(Exception e2)
		{
			printOut("BAPI_SYSTEM_MTE_GETTXTPROP : " + e2.toString());
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETTXTPROP : " + e2.toString());
			e2.printStackTrace();
			return "";
		}
		if(isDebugOn)
			printOut("getTxtPropMessageValue [BAPITXTPRP] for monitor name " + monitorName + " and mtNameShrt " + mtNameShrt + " returning " + text + " and took " + (System.currentTimeMillis() - callTime) + "ms.");
		return text;
	}

	/**
	 * True only for the exact class codes "110" and "111"; null or empty gives false. Only rows
	 * that pass this check are queried for text.
	 */
	private boolean isTextAttribute(String mtClass)
	{
		if(mtClass == null || mtClass.length() == 0) return false;
	
		return mtClass.equals("110") || mtClass.equals("111");
		
	}
	
	
	/**
	 * Command-line driver: the argument after the first -password is replaced by its decrypted
	 * form before the constructor parses the arguments. It then makes one setData run and prints
	 * the list stored under "System Configuration", or "Null" when getConfigData returns null.
	 */
	public static void main(String[] args)
	{
		for(int z = 0; z < args.length; z++)
		{
			if(args[z].equalsIgnoreCase("-password"))
			{
				args[z+1] = EgCrypt.decrypt(args[z+1]);
				break;
			}
		}

		EgSapGenConfJco2Test gc = new EgSapGenConfJco2Test(args);
		gc.setData();
		
		gc.printOut("Getting config data for System Configuration : ");
		@SuppressWarnings("unchecked")
		ArrayList configInstData = gc.getConfigData("System Configuration");
		if(configInstData != null) 
		{
			gc.printOut(configInstData.toString());
		}
		else
			gc.printOut("Null");
	}

	/**
	 * Appends value to the list kept under tableInst, creating a new list when the key is absent;
	 * an existing list is changed in place, and the list is put back under the key either way.
	 */
	public void addValue(Hashtable table, String tableInst, String value) {

		ArrayList tempList = null;
		
		if(table.containsKey(tableInst))
		{
			tempList  = (ArrayList) table.get(tableInst);
			if(tempList == null)
				tempList = new ArrayList();
			tempList.add(value);
		}
		else
		{
			tempList  = new ArrayList();
			tempList.add(value);
		}
		table.put(tableInst,tempList);
	}
	

}	// end class EgSapGenConfJco2Test
