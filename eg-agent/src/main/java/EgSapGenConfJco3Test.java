/*
 * Reads configuration text values from the SAP CCMS monitoring tree through the XMI BAPIs and
 * keeps them in static tables keyed by server, so every test object for one server shares a single
 * fetch. setData waits out a per-server interval using ht_lastTime and perfCutoff, then opens a
 * JCo context and logs on to XMI. It records which of the three config tests are associated with
 * this component and reads the "Entire System" monitor. That read uses either a fresh tree or the
 * cached TID field sets, and fetches each selected text attribute with BAPI_SYSTEM_MTE_GETTXTPROP.
 * Results are stored in ht_ht_confValues as "instance#object|shortname|text" strings. setData must
 * run before getConfigData, which strips the instance prefix and returns only this instance's
 * entries.
 */
import com.eg.EgCrypt;
import com.eg.EgAgentInfo;
import com.sap.conn.jco.JCoField;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoRecordFieldIterator;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Properties;

public class EgSapGenConfJco3Test extends AsAbapTblJco3Base{
	
	private boolean isBapiLoggedIn = false;
	/**
	 * Smallest gap between two fetches for the same server, set in the constructor to 90% of
	 * measurePeriod; for example, a 300000 ms period gives 270000 ms.
	 */
	private long perfCutoff = 0L;	// milliseconds
	final public SimpleDateFormat MTETimeStampSDF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Server to the start or end time in milliseconds of the last fetch; setData compares it with
	 * perfCutoff to decide whether to fetch again.
	 */
	private static Hashtable ht_lastTime = new Hashtable();
	/**
	 * Server to the time config values were last stored; setData compares it with 90% of the
	 * server's smallest config measure period.
	 */
	private static Hashtable ht_confLastTime = new Hashtable();
	/**
	 * Server to the smallest measure period seen among config tests for that server; it paces how
	 * often config values are refetched.
	 */
	private static Hashtable ht_minConfTestFreq= new Hashtable();
	
	/**
	 * Server to a table of monitor name to the list of "instance#object|shortname|text" strings;
	 * many threads read and write it under syncString2.
	 */
	protected static Hashtable ht_ht_confValues = new Hashtable();
	protected static Hashtable ht_sapVersion = new Hashtable();
	/**
	 * Server to Boolean result of the last XMI logon; at the end of setData it decides whether
	 * isDynamicInfoTest is set.
	 */
	protected static Hashtable ht_testStatus = new Hashtable();
	protected static Hashtable ht_ht_mteTimeStamps= new Hashtable();
	protected static Hashtable errCodeTbl=null;
	
	/**
	 * Holds one lock object per server, so runs for the same server are serialized while different
	 * servers proceed in parallel.
	 */
	private static Hashtable syncHash = new Hashtable();
	/**
	 * new String gives objects distinct from the interned literals, so these locks are not shared
	 * with unrelated code that locks on the same literal; syncString guards syncHash creation and
	 * the association update.
	 */
	private static final String syncString = new String("SAP");
	/**
	 * Guards the shared result tables (last times, config values, TID caches and flags).
	 */
	private static final String syncString2 = new String("SAP2");
	/**
	 * Guards ht_minConfTestFreq.
	 */
	private static final String syncString3 = new String("SAP3");
	/**
	 * Monitor tree roots read on each fetch; the loop in setData visits each entry.
	 */
	private static final ArrayList perfAttrList=new ArrayList();
	/**
	 * Config test names whose association with this component decides which attributes are
	 * selected from the tree.
	 */
	private static final ArrayList arrCCMSList=new ArrayList();
	
	private String sapVersion = "";
	/**
	 * Monitor set passed with each monitor name when requesting the tree.
	 */
	private static final String MON_SET_NAME = "SAP CCMS Monitor Templates";
	private static String myDatePattern = null;
	private static SimpleDateFormat mySDF = null;
	private Properties connProps;
	/**
	 * When true, rows of every instance are taken instead of only those whose segment name ends in
	 * strInstName.
	 */
	private boolean isAbapSystemComp=false;

	String  SID = null;
	
	/**
	 * Instance name compared against the part of each segment name from index 9 on, and used to
	 * filter results in getConfigData.
	 */
	String strInstName="";

	/**
	 * Server to a table of "monitor##instance#object|shortname" keys mapped to the ten TID fields
	 * needed to fetch that attribute again without reading the tree.
	 */
	protected static Hashtable ht_ht_TidCache=new Hashtable();	
	/**
	 * Key thisServer+strInstName mapped to "true" once TIDs were gathered, which makes later runs
	 * take the cached path.
	 */
	protected static Hashtable ht_TidFlag=new Hashtable();
	/**
	 * Server to a table of config test name to "true" for each test currently associated;
	 * attribute selection reads it.
	 */
	protected static Hashtable ht_ht_TestRunningFlag=new Hashtable();
	/**
	 * Working TID cache for one run; setData merges it into ht_ht_TidCache and then resets it.
	 */
	Hashtable ht_TidCache=new Hashtable();
	EgAgentInfo egAgent=new EgAgentInfo("agent");
	
	static{
		perfAttrList.add("Entire System"); //One and only performance attribute allowed
		
		arrCCMSList.add("AsAbapIcmCnfTest_cf");
		arrCCMSList.add("AsAbapSysTest_cf");
		arrCCMSList.add("AsAbapSrvCnfTest_cf");

		myDatePattern = "dd/MM/yy hh:mm:ss a";
		mySDF = new SimpleDateFormat(myDatePattern);
	}
	
	/**
	 * Builds the test from command line arguments, fixes the test period and resolves the instance
	 * name, SID and perfCutoff.
	 */
	public EgSapGenConfJco3Test(String[] args)
    {
            super(args);
            fixedTestPeriod = true;
            printOut("INFO : SAP connection identifying string, thisServer = " + thisServer);
            printOut("INFO : Log name of eG user in SAP, eGSapXMIUser = "+eGSapXMIUser);
			
            strInstName = getInstanceName();
			 // sapsid is used unless it is empty or one of the placeholders "none" or "default";
			 // otherwise the SID is looked up with getSID.
			 if(sapsid != null && !sapsid.equalsIgnoreCase("") && !sapsid.equalsIgnoreCase("none") && !sapsid.equalsIgnoreCase("default") && sapsid.length() != 0)
				  SID = sapsid;
			 else			
            	SID = getSID();
			perfCutoff = (long)(0.9*measurePeriod);
    }
	
	/**
	 * Only when set does setData track the smallest config period and fetch config values; without
	 * it the fetch still runs but stores no config lists.
	 */
	protected boolean isSapCCMSConfigTest = false;
	protected void setIsSapCCMSConfigTest(){
		isSapCCMSConfigTest=true;
	}
	  
	/**
	 * Returns false if there is no destination or no BAPI_XMI_LOGON function; the XMI logon must
	 * succeed before the monitoring BAPIs are called in the same context.
	 */
	boolean logonToXMI(){
		
		//Specific to CCMS Measures
		
		if(getDestination(destName) == null) return false;
		JCoFunction function = getFunction("BAPI_XMI_LOGON");
		if(function == null) return false;

    	try{
	   		function.getImportParameterList().setValue("EXTCOMPANY", "eGInnovations");
			function.getImportParameterList().setValue("EXTPRODUCT", "eG");
			function.getImportParameterList().setValue("INTERFACE", "XAL"); //XAL, SRFC, ...
			function.getImportParameterList().setValue("VERSION", "1.0");
			// Any exception from the call is caught below and reported as a failed logon.
			executeFunction(function , true);
			printOut("INFO : Logged onto XAL interface");
			return true;
		}
    	catch(Exception e){
     		printOut("Exception while trying to logon to XMI interface : " + e.toString());
     		logToErrorFile("ERROR", entity, "Exception while trying to logon to XMI interface : " + e.toString());
     		printOut(com.eg.EgInstallInfo.getStackTraceAsString(e));
     		return false;
     	}
     	
    }
	/**
	 * The apstApp argument is not read; the method marks the component as system-wide so every
	 * instance's rows are kept, then runs the normal fetch.
	 */
	protected void setDataForSystem(boolean apstApp){
		isAbapSystemComp=true;
		setData();
	}
	/**
	 * Once per interval per server, fetches config values into the shared tables; other calls in
	 * that interval only reuse them. All work happens under the per-server lock, and
	 * isDynamicInfoTest ends true only if the last XMI logon for the server succeeded.
	 */
	protected void setData(){
	
		// This function will be called by the AS Framework
    	// setData is the entry point for all agent interface calls
		printOut("setData method EgSapGenConfJco3Test instanceName before: " + strInstName);
		// Re-read every run because the instance name can change after construction.
		strInstName = getInstanceName();
		printOut("setData method EgSapGenConfJco3Test instanceName after: " + strInstName);
    	long ls = System.currentTimeMillis();
    	boolean getDataFromSAPNew = false, getConfDataFromSAP = false;
    	Hashtable ht_confs = null;
    	Hashtable htTestRunning = null; 
    	//Initializing MinTest freq based on measure periods
		if(isSapCCMSConfigTest){
			printOut("config cutoff " + perfCutoff);
			printOut("CONF_DEBUG : Config test with measure period " + measurePeriod);
			// Double-checked read: the unlocked get avoids the lock in the common case, and the
			// locked get stops two threads from both seeding the value.
			Long minConfTestFreqVal = (Long)ht_minConfTestFreq.get(thisServer);
			if(minConfTestFreqVal == null){
				synchronized(syncString3){
					minConfTestFreqVal = (Long)ht_minConfTestFreq.get(thisServer);
					if (minConfTestFreqVal == null){
						printOut("CONF_DEBUG : Setting min conf test freq for first time for "+thisServer);
						// First time, store the measure period as the minimum config test frequency
						minConfTestFreqVal = new Long(0);
						ht_minConfTestFreq.put(thisServer, new Long(measurePeriod));
						printOut("CONF_DEBUG : Initialized minConfTestFreq for "+thisServer+" to "+minConfTestFreqVal.toString());
					}
				}
			}
	        printOut("CONF_DEBUG : comparing measurePeriod "+measurePeriod+" for "+thisServer+ " with minConfTestFreq "+minConfTestFreqVal.toString());
			// On later runs a shorter period replaces the stored one; for example, a stored 600000
			// and a test running at 300000 leave 300000.
			if(measurePeriod < minConfTestFreqVal){
				synchronized(syncString3){
					if(measurePeriod < minConfTestFreqVal){
						printOut("CONF_DEBUG : Updating minConfTestFreq to "+measurePeriod+" for "+thisServer);
						Long val = new Long(measurePeriod);
						ht_minConfTestFreq.put(thisServer, val);
					}
				}
			}
		}
		
		Object oj_session = null;
		// Creates the per-server lock object once, under syncString, so all threads for a server
		// lock on the same instance.
		String sync = (String) syncHash.get(thisServer);
		if(sync == null){
			synchronized(syncString){
				sync = (String) syncHash.get(thisServer);
				if(sync == null){
					syncHash.put(thisServer, new String(thisServer));
					sync = (String) syncHash.get(thisServer);
				}
			}
		}
		printOut("syncHash "+syncHash);
		printOut("Before Syno block ");
		synchronized(sync){
		// Reset first so a run that skips or fails does not keep the earlier flag value.
		isDynamicInfoTest = false;
		
		long tmp = System.currentTimeMillis();
		long testStartTm = tmp;
		Long oj_long = null;
		try{
			oj_long = (Long) ht_lastTime.get(thisServer);
		}catch(Exception e){
				e.printStackTrace();
		}
		long tmptmp = 0;
		if(oj_long != null)
			tmptmp = oj_long.longValue();
		// Elapsed time since the last fetch; with no entry the subtraction uses 0, so the elapsed
		// value is the current time and a fetch always follows.
		tmp -= tmptmp;
	    if(isDebugOn){
	    	printOut(entity+" diff " + tmp + " perfCutoff " + perfCutoff);
	    }
		// Stamping the start time here makes any other test of the same server that enters within
		// perfCutoff skip the fetch and reuse the shared values.
		if(tmp >= perfCutoff){
			getDataFromSAPNew = true;
			tmptmp = testStartTm;
			synchronized(syncString2){
				try{
					ht_lastTime.put(thisServer, new Long(tmptmp));
				}catch(Exception e){
					 e.printStackTrace();
					printOut("ERROR : ht_lasttime put exception "+e.toString());
					return;
		       }
			}
		}
		printOut("getDataFromSAP = "+getDataFromSAPNew);
		// A null or "UNKNOWN" instance name cannot match any segment name, so no fetch is made
		// even when the interval has passed.
		if(strInstName==null || strInstName.equalsIgnoreCase("UNKNOWN")) {
			printOut("instanceName:"+strInstName+", so skip all ccms config test");
			getDataFromSAPNew = false;
			printOut("getDataFromSAPNew = "+getDataFromSAPNew);
		}
		if(getDataFromSAPNew){
			tmp = testStartTm;
			oj_long = null;
			try{
				oj_long = (Long) ht_confLastTime.get(thisServer);
			}catch(Exception e){
					e.printStackTrace();
			}
			tmptmp = 0;
			if(oj_long != null)
				tmptmp = oj_long.longValue();
			// Time since config values were last stored for this server.
			tmp -= tmptmp;
		    if(isDebugOn){
		    	printOut(entity+" diff " + tmp + " perfCutoff " + perfCutoff);
		    }

			// check configMinTestFreq to check which test is more
	        // frequently than conf test execute first
			Long minTestFreq=(Long)ht_minConfTestFreq.get(thisServer);
	    	long minTestFreqVal=0;
	    	if(minTestFreq!=null){
	    		minTestFreqVal = minTestFreq.longValue();
	    	}
			printOut("Before getconf flag diff "+tmp+",minConfTestFreqVal "+0.9*minTestFreqVal+",isSapCCMSConfigTest " +isSapCCMSConfigTest);
			// Config values are refetched only when at least 90% of the smallest config period has
			// passed; for example, with 300000 ms stored, 270000 ms must have elapsed, and with no
			// stored value any elapsed time qualifies.
			if((tmp >= 0.9*minTestFreqVal)  && isSapCCMSConfigTest ){
				getConfDataFromSAP=true;
				printOut("CONF_DEBUG : get Conf Data From SAP = true");
			}
			long ls_setmonvalues = System.currentTimeMillis();
			if(getConfDataFromSAP){
				printOut("CONF_DEBUG: initializing conf HT");
				// This empty table is only used on the logon-failure path, where it replaces the
				// server's config values.
				ht_confs = new Hashtable();
			}
			boolean contextOpen = false;
			try{
				isBapiLoggedIn = false;
				long beforeOpenSessionTm = System.currentTimeMillis();
				// The session id must be set before the context opens; contextOpen tells the catch
				// block whether the context has to be ended.
				setSessID();
				runThread(new ContextManager(sessID, destName, 1), "Begin Context");
				contextOpen = true;
				boolean loggedIn = logonToXMI();
				// On a failed logon, the TID flag, TID cache and test association for the server
				// are cleared so the next run rebuilds them from the tree. The status is marked
				// false, the context is closed and the method returns before any monitor is read.
				if(!loggedIn){
					synchronized(syncString2){
						try{
								if(ht_TidFlag!=null && ht_TidFlag.size()>0){
									 if(ht_TidFlag.get(thisServer+strInstName)!=null){	
										 ht_TidFlag.remove(thisServer+strInstName);	
									 }
								}
								if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0){
									 if(ht_ht_TidCache.get(thisServer)!=null){	
										 ht_ht_TidCache.remove(thisServer);	
									 }
								}
								if(ht_ht_TestRunningFlag!=null && ht_ht_TestRunningFlag.size()>0){
									 if(ht_ht_TestRunningFlag.get(thisServer)!=null){	
										 ht_ht_TestRunningFlag.remove(thisServer);	
									 }
								}
								ht_TidCache=new Hashtable();
								if(getConfDataFromSAP){
									ht_ht_confValues.put(thisServer, ht_confs);
								}
								ht_sapVersion.put(thisServer, new String(sapVersion));
								// Stamping the time here means the next attempt also waits
								// perfCutoff after a failed logon.
								ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
						}
						catch(Exception e){
						printOut("Exception while setting data values (after logon error) : " + e.toString());
						logToErrorFile("ERROR", entity, "Exception while setting data values (after logon error) : " + e.toString());
						}
					}
					ht_testStatus.put(thisServer, new Boolean(false));
					runThread(new ContextManager(sessID, destName, 2), "End Context");
					endSession();
					return;
				}
				ht_testStatus.put(thisServer,  new Boolean(true));
				if(isDebugOn)
					printOut("Tracing - - after export param list " + (System.currentTimeMillis() - ls_setmonvalues) + " ms.");
				if (isDebugOn) printOut("Repository creation and BAPI_XMI_LOGON took "+ (System.currentTimeMillis() - beforeOpenSessionTm) + "ms.");
				
				long s1=System.currentTimeMillis();
				// The association table is shared with the attribute filters, so it is updated
				// under syncString.
				synchronized(syncString) {
				// Only get monitors that are associated with me
				if(htTestRunning==null)
					htTestRunning = new Hashtable(); // test to running flag hashtable
				if(ht_ht_TestRunningFlag.get(thisServer)==null){
					ht_ht_TestRunningFlag.put(thisServer, htTestRunning);
				}
				else{
					 htTestRunning=(Hashtable) ht_ht_TestRunningFlag.get(thisServer);
				} 
				// The result is only logged.
				boolean checkBlnUpd=egAgent.checkForUpdate();
				printOut("checkBlnUpd "+checkBlnUpd);
				boolean tidRefreshFlagForAddMoreTest=false;
				
				//Each CCMS test associated with this server is flagged as running; the others are removed.
				for(int h=0;h<arrCCMSList.size();h++){
					String ccmsTestName=(String)arrCCMSList.get(h);
					ArrayList testAssoList=egAgent.getComponentsAssociatedForTest(ccmsTestName);
					String testName = reportingName + ":" + portNo;
					if (testAssoList != null
							&& testAssoList.size() > 0
							&& testAssoList.contains(testName)) {
						if ((htTestRunning.get(ccmsTestName) == null)
								&& (ht_TidFlag.get(thisServer+strInstName) == null || !ht_TidFlag
								 .get(thisServer+strInstName).equals(
										"true"))) {
							htTestRunning.put(ccmsTestName, "true");
						} else if ((htTestRunning.get(ccmsTestName) == null)
								&& (ht_TidFlag.get(thisServer+strInstName) != null || ht_TidFlag
								 .get(thisServer+strInstName).equals(
										"true"))) {
							tidRefreshFlagForAddMoreTest=true;
							htTestRunning.put(ccmsTestName, "true");
						} else {
							htTestRunning.remove(ccmsTestName);
							htTestRunning.put(ccmsTestName, "true");
						}
					} else {
						if (htTestRunning.get(ccmsTestName) != null)
							htTestRunning.remove(ccmsTestName);
					}
				} 
				if(htTestRunning!=null && htTestRunning.size()>0)
					ht_ht_TestRunningFlag.put(thisServer, htTestRunning);
				// Dropping the TID flag and cache sends this run down the tree path, so attributes
				// of newly added tests are found.
				if(tidRefreshFlagForAddMoreTest){
					printOut("tidRefreshFlagForAddMoreTest: "+tidRefreshFlagForAddMoreTest);
					if(ht_TidFlag!=null && ht_TidFlag.size()>0){
						 if(ht_TidFlag.get(thisServer+strInstName)!=null){	
							 ht_TidFlag.remove(thisServer+strInstName);	
						}
					}
					if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0){
						 if(ht_ht_TidCache.get(thisServer)!=null){	
							 ht_ht_TidCache.remove(thisServer);	
						}
					}
					ht_TidCache=new Hashtable();
				}
				printOut("ht_testRunning:"+htTestRunning);
				}
				
				long s2=System.currentTimeMillis();
				s2-=s1; 
				printOut("Agent ini reader time taken for "+s2+" ms.");
				printOut("Tracing - - after getMonitors CCMS Monitor set " + (System.currentTimeMillis() - ls_setmonvalues) + " ms.");
				int len = perfAttrList.size();
				
				// With the TID flag set, values come from cached TIDs without reading the tree;
				// otherwise the tree is read and TIDs are gathered into ht_TidCache.
				for(int m=0; m<len; m++){
		    		String monitorName1 = perfAttrList.get(m).toString();
		    		if(monitorName1 == null || monitorName1.length() <= 0) continue;
					if(isDebugOn) printOut("Trying to get data from monitor  tree root : " + monitorName1);
		    		if(ht_TidFlag.get(thisServer+strInstName)!=null && ht_TidFlag.get(thisServer+strInstName).equals("true")){
						populateMonValuesFromCachedData(monitorName1, getConfDataFromSAP); 
					}
					else{
						populateMonValuesFromTree(monitorName1, getConfDataFromSAP); 
					}
				}
				// The TID cache gathered in this run is merged into the server's shared cache. The
				// per-instance cache is then reset, and the flag is set once TIDs were gathered so
				// later runs use the cached path.
				synchronized(syncString2){
					// Taken before the merge so the flag below depends only on what this run
					// gathered.
					boolean tidsGathered = ht_TidCache.size()>0;
					if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0 && ht_ht_TidCache.get(thisServer)!=null){
						Hashtable ht_temp_TidCache=(Hashtable)ht_ht_TidCache.get(thisServer);
						ht_temp_TidCache.putAll(ht_TidCache);
						ht_ht_TidCache.remove(thisServer);
						if(ht_ht_TidCache!=null && ht_ht_TidCache.size()>0){
							ht_ht_TidCache.put(thisServer, ht_temp_TidCache);
						}
						else{
							ht_ht_TidCache.put(thisServer, ht_temp_TidCache);
						}
					}
					else{
						ht_ht_TidCache.put(thisServer, ht_TidCache);
					}
					printOut("ht_TidCache "+ht_ht_TidCache);
					ht_TidCache=new Hashtable();
					// A run that gathered no TIDs leaves the flag absent, so the next run reads
					// the tree again.
					if(tidsGathered && (ht_TidFlag.get(thisServer+strInstName) == null || !ht_TidFlag.get(thisServer+strInstName).equals("true"))){		
						ht_TidFlag.put(thisServer+strInstName,"true");	
					}
				}
				// Log off before ending the context; contextOpen is cleared so the catch block
				// does not end the context a second time.
				printOut("Logging off from XMI status : " + logoffFromXMI());
				runThread(new ContextManager(sessID, destName, 2), "End Context");
				endSession();
				contextOpen = false;
				if(isDebugOn)
					printOut("Tracing - - after CCMS Monitor set " + (System.currentTimeMillis() - ls_setmonvalues));
			 
		        if(isDebugOn)
					printOut("Tracing - - after release " + (System.currentTimeMillis() - ls_setmonvalues));
		        
		        if (isDebugOn) printOut("Tracing printing mon values for instance ..."+thisServer+" "+strInstName);
		        if(getConfDataFromSAP){
					Hashtable ht=(Hashtable)ht_ht_confValues.get(thisServer);
    				if(ht!=null){
    					for (Enumeration e = ht.keys(); e.hasMoreElements();) {
    				        String key = (String)e.nextElement();
    				   	    ArrayList monVal = (ArrayList)ht.get(key);
    				  	    printOut("Config Values. key ( " +key+ " ) Value = " +monVal);
    				    }
    				}
		        }
			} catch (Exception e) {
					e.printStackTrace();
					ht_testStatus.put(thisServer, new Boolean(false));
					// Cleanup is attempted only if the context was opened, and its own failures
					// are swallowed so the status update above stands.
					if(contextOpen){
						try{
							printOut("Logging off from XMI status : " + logoffFromXMI());
							runThread(new ContextManager(sessID, destName, 2), "End Context");
							endSession();
						}catch(Exception ex){
							ex.printStackTrace();
						}
					}
			}
			
			// Overwrites the start stamp with the end time, so the perfCutoff interval is counted
			// from the end of this fetch.
			synchronized(syncString2){
				try{
				// update last test time
				ht_lastTime.put(thisServer, new Long(System.currentTimeMillis()));
				}catch(Exception e){
					e.printStackTrace();
					return;
			    }
			}
		}
			// Keep the test running if the last logon to XMI succeeded
			 oj_session = ht_testStatus.get(thisServer);
			if(oj_session!=null && ((Boolean)oj_session))
				isDynamicInfoTest=true; 
		}
		printOut("After Syno block ");
		if(isDebugOn){
			long ls_conf=System.currentTimeMillis(); 
			if(isAbapSystemComp)
				printOut("setData took with Config Abap System " + (ls_conf-ls) + "ms.");
			else
				printOut("setData took with Config Abap instances" + (ls_conf-ls) + "ms.");
		}
	
	}
	
	private JCoTable getMonitors(){
		long ls = System.currentTimeMillis();
		JCoTable table = null;
		JCoFunction function = null;
		try{
			function = getFunction("BAPI_SYSTEM_MON_GETLIST");
		}catch(Exception e){
			printOut("BAPI_SYSTEM_MON_GETLIST not found in SAP.");
			logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MON_GETLIST not found in SAP " + e.toString());
			e.printStackTrace();
			return null;
		}
		function.getImportParameterList().setValue("EXTERNAL_USER_NAME" , eGSapXMIUser);
		JCoStructure jcoStruct = function.getImportParameterList().getStructure("MONI_SET_NAME");
        if(jcoStruct == null) {
        	printOut("ERROR : MONI_SET_NAME structure null");
        	return null;
        }
        jcoStruct.setValue("NAME",MON_SET_NAME);
		
		try{
			executeFunction(function , true);
			table = function.getTableParameterList().getTable("MONITOR_NAMES");
			if(table == null){
				printOut("Could not obtain monitor_names table");
				return null;
			}
			table.setRow(0);
			if(isDebugOn)
				printOut("getMonitorsForSet [MON_GETLIST] for set '" + MON_SET_NAME + "' took " + (System.currentTimeMillis() - ls) + "ms.");
			printOut("got monitor list table");
			return table;
		}catch(Exception e){
			printOut("Error getting monitors : " + e.toString());
			logToErrorFile("ERROR", entity, "Error getting monitors : " + e.toString());
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads the whole monitor tree, keeps rows of this instance (or of all instances for a system
	 * component), and for each selected text attribute stores its TID fields in ht_TidCache. It
	 * then fetches the text value and merges the deduplicated value list into the server's entry
	 * in ht_ht_confValues. Errors in the BAPI call leave the list empty instead of raising.
	 */
	private void populateMonValuesFromTree(String monitorName, boolean getConfDataFromSAP) {
	
		long ls = System.currentTimeMillis();
    	ArrayList at_monVal=null;
    	JCoTable table = null;
    	JCoFunction jcoFunc = null;
		String retKey = "";
		int numRows = 0;
		String functionName = "BAPI_SYSTEM_MON_GETTREE";
		String errMsg = functionName+" not found in SAP.";
		try{
			jcoFunc = getFunction(functionName);
		}catch(Exception e){
			printOut("Error while executing BAPI_SYSTEM_MON_GETTREE : " + e.toString());
			logToErrorFile("ERROR", entity, "Error while executing BAPI_SYSTEM_MON_GETTREE : " + e.toString());
			e.printStackTrace();
			return;
		}
	    if(jcoFunc == null){
	    	printOut("Error : Could not create function " + functionName);
			return;
		}
		
		ArrayList at_temp=new ArrayList();
		if(getConfDataFromSAP) 
			at_monVal = new ArrayList();
    	ArrayList al_mod = new ArrayList();
    	table = null;
    	retKey =  "";
    	String strInstanceNumber="";
		String stringValue = "";
       	int dtType = 0;
       	Hashtable existHT=new Hashtable();
		try{
			jcoFunc.getImportParameterList().setValue("EXTERNAL_USER_NAME" , eGSapXMIUser);
	
			JCoParameterList importParamList = jcoFunc.getImportParameterList();
	        JCoStructure jcoStruct = importParamList.getStructure("MONITOR_NAME");
	        jcoStruct.setValue("MONI_NAME",monitorName);  
	        jcoStruct.setValue("MS_NAME",MON_SET_NAME); 
			executeFunction(jcoFunc, true);
			table = jcoFunc.getTableParameterList().getTable("TREE_NODES");
			printOut("populateMonValuesFromTree Called  ,Time taken to get monitor tree [MON_GETTREE] for monitor "+monitorName+" is "+(System.currentTimeMillis() - ls) + "ms.");
			// On any exception numRows becomes 0, the row loop is skipped, and an empty list is
			// still stored when config values are requested.
			numRows = table.getNumRows();
		}
		catch(Exception e){
			printOut("Exception while trying to get monitor tree: " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
			e.printStackTrace();
			numRows = 0;
		}

		// If no test association exists yet, an empty table is stored, so no attribute passes the
		// filters below.
		if(ht_ht_TestRunningFlag.get(thisServer)==null){
			ht_ht_TestRunningFlag.put(thisServer, existHT);
		}
		else{
			 existHT=(Hashtable) ht_ht_TestRunningFlag.get(thisServer);
		}
		// Every branch must call nextRow, since the table cursor does not move on its own; a
		// skipped call would read the same row again.
		for(int curRow = 0; curRow < numRows; curRow++){

				String mtSegName = table.getString("MSEGNAME");
				
				boolean instTest=false;
				if(mtSegName ==  null){
				 	table.nextRow();
				}else{

					retKey = mtSegName.trim() ; 
					String mtObjName=null;
					//do not process this record if the key length is very less. It does not indicate
					// any instance. Ex: NONE
					if(retKey == null || retKey.length() < 10){
						table.nextRow();
					}else{
						//check to see if we are processing the correct instance
						strInstanceNumber = retKey.substring(9);
						if(!isAbapSystemComp && !strInstanceNumber.equalsIgnoreCase(strInstName)){
							table.nextRow();
						}else{	 
							 mtObjName = table.getString("OBJECTNAME");
							 String mtClass=table.getString("MTCLASS");
							 String mtNameShrt=table.getString("MTNAMESHRT");
							 String mtMcName=table.getString("MTMCNAME");
							Hashtable htTemp=new Hashtable();
							JCoRecordFieldIterator iterator = table.getRecordFieldIterator();
							
							while(iterator.hasNextField()) { //Iterate over all the properties
								JCoField field = iterator.nextField();
								String tempFldName = field.getName();
								// Only these ten fields are kept: seven form the TID passed to
								// BAPI_SYSTEM_MTE_GETTXTPROP and the rest rebuild keys and filters
								// on the cached path.
								boolean isTidField = tempFldName.equalsIgnoreCase("MTSYSID") ||
										tempFldName.equalsIgnoreCase("MTMCNAME") ||
										tempFldName.equalsIgnoreCase("MTNUMRANGE") ||
										tempFldName.equalsIgnoreCase("MTUID") ||
										tempFldName.equalsIgnoreCase("MTCLASS") ||
										tempFldName.equalsIgnoreCase("MTINDEX") ||
										tempFldName.equalsIgnoreCase("EXTINDEX") ||
										tempFldName.equalsIgnoreCase("MTNAMESHRT") ||
										tempFldName.equalsIgnoreCase("OBJECTNAME") ||
										tempFldName.equalsIgnoreCase("MSEGNAME") ;
								if(isTidField){
									Object value = field.getValue();
									if(value != null){
										// Keep only the non null TID fields
										htTemp.put(tempFldName, table.getString(tempFldName)); // Add this to local hashtable
									}
								}

							}
							
							//For Entire System, only the attributes needed by the associated config tests are selected.
							if(monitorName.equalsIgnoreCase("Entire System") ){

								if(existHT.containsKey("AsAbapIcmCnfTest_cf") && mtObjName.equalsIgnoreCase("General") && (mtNameShrt.equalsIgnoreCase("Version") || mtNameShrt.equalsIgnoreCase("MaxNoOfThreads")
										|| mtNameShrt.equalsIgnoreCase("MaxNoOfConnections") || mtNameShrt.equalsIgnoreCase("MaxQueueLen") 
										|| mtNameShrt.equalsIgnoreCase("MPISizeTotal")|| mtNameShrt.equalsIgnoreCase("MPIBufferCount"))){
									instTest=true;	
									}
								if(existHT.containsKey("AsAbapSrvCnfTest_cf") && mtObjName.equalsIgnoreCase("Server Configuration") && (mtNameShrt.equalsIgnoreCase("Server Configuration") || mtNameShrt.equalsIgnoreCase("Host")
										|| mtNameShrt.equalsIgnoreCase("Operating System") || mtNameShrt.equalsIgnoreCase("Machine Type") || mtNameShrt.equalsIgnoreCase("IP Address")
										|| mtNameShrt.equalsIgnoreCase("Start time and date") || mtNameShrt.equalsIgnoreCase("R/3 Kernel Release")
										|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Database Library") || mtNameShrt.equalsIgnoreCase("R/3 Kernel Patch Level")
										|| mtNameShrt.equalsIgnoreCase("Start Profile") || mtNameShrt.equalsIgnoreCase("Instance Profile") || mtNameShrt.equalsIgnoreCase("Home Directory")
										|| mtNameShrt.equalsIgnoreCase("SAP Codepage") || mtNameShrt.equalsIgnoreCase("Total Number of Work Processes")
										|| mtNameShrt.equalsIgnoreCase("Parameter Changes"))){
									instTest=true;	
									}
									if(existHT.containsKey("AsAbapSysTest_cf") && mtObjName.equalsIgnoreCase("SAP License") && (mtNameShrt.equalsIgnoreCase("Installation number")
											|| mtNameShrt.equalsIgnoreCase("License Expiration Date"))){
										instTest=true;	
									}
								
							}
							
										
							
							// Values are fetched only for text attributes (class "110" or "111")
							// that passed the filters, and only when config data is due.
							if(getConfDataFromSAP && isTextAttribute(mtClass) && instTest) {							
								// The key joins monitor, instance, object and short name with
								// "##", "#" and "|"; a present entry is replaced by the TID fields
								// of this row.
								if(ht_TidCache.get(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+table.getString("MTNAMESHRT")) == null){
									ht_TidCache.put(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+table.getString("MTNAMESHRT"), htTemp);
								}
								if(ht_TidCache.get(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+table.getString("MTNAMESHRT")) != null){
									ht_TidCache.remove(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+table.getString("MTNAMESHRT"));
									ht_TidCache.put(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+table.getString("MTNAMESHRT"), htTemp);
								}
								retKey = getTxtPropMessageValue(table.getString("MTSYSID"), mtMcName, table.getString("MTNUMRANGE"), 
											table.getString("MTUID"), table.getString("MTCLASS"), table.getString("MTINDEX"), table.getString("EXTINDEX"),mtNameShrt,monitorName);

								// For instance "X", object "General", short name "Version" and
								// text T, the stored string is "X#General|Version|T".
								String retVal = strInstanceNumber+"#"+mtObjName+"|"+table.getString("MTNAMESHRT")+"|"+retKey ;
								at_temp.add(retVal);

							}
							table.nextRow();
						}
					}//eof valid retkey
				}

		}
    	
		// Lists of other monitors in the server's table are kept; only this monitor's list is
		// replaced.
		Hashtable tmpHashtable;
		try{
			tmpHashtable = (Hashtable)(ht_ht_confValues.get(thisServer)); //This is our original hashtable
		}catch(Exception e){
			printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
			tmpHashtable = null;
		}
		if(tmpHashtable == null){
			printOut("CONF_DEBUG : Initialized config values for "+thisServer);
			tmpHashtable = new Hashtable();
		}
		if(getConfDataFromSAP){
			printOut("CONF_DEBUG : Setting confValues for monitor "+monitorName);
			printOut("CONF_DEBUG : confValues = "+at_temp);
			// Passing through a HashSet drops duplicate strings but does not keep their order.
			HashSet uniqueValues = new HashSet(at_temp);
			at_temp.clear();
			at_temp.addAll(uniqueValues);
			tmpHashtable.put(monitorName, at_temp);
		}
    	// Stamps the config time and publishes the table under syncString2, the lock getConfigData
    	// reads under.
    	synchronized(syncString2){
    		try{
	    		if(getConfDataFromSAP){
	    			ht_confLastTime.put(thisServer, new Long(System.currentTimeMillis()));
	    			if(tmpHashtable!=null){
	    				ht_ht_confValues.put(thisServer, tmpHashtable);}
	    		}
    			if(sapVersion != null && sapVersion.length() > 0)					
							ht_sapVersion.put(thisServer, sapVersion);
    		}
    		catch(Exception e){
    			printOut("Exception while storing measures for " + thisServer + " : " + e.toString());
    			logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, e.toString());
    		}		
	    }
	} 
	
	// Rebuilds the config values of a monitor from the cached TIDs of this server

	private void populateMonValuesFromCachedData(String monitorName, boolean getConfDataFromSAP) {
		
		long ls = System.currentTimeMillis();
    	Object oj = null;
    	ArrayList at_monVal=null;
		String retKey = "";
		
		ArrayList at_temp=new ArrayList();
		if(getConfDataFromSAP) 
			at_monVal = new ArrayList();
    	ArrayList al_mod = new ArrayList();
    	retKey =  "";
		Hashtable existHT=new Hashtable();

		try{
				if(ht_ht_TestRunningFlag.get(thisServer)==null){
					ht_ht_TestRunningFlag.put(thisServer, existHT);
				}
				else{
					 existHT=(Hashtable) ht_ht_TestRunningFlag.get(thisServer);
				}
				ht_TidCache=(Hashtable) ht_ht_TidCache.get(thisServer);
				if(ht_TidCache==null){
					ht_TidCache=new Hashtable();
					// Without a cache for the server, the tree is read instead; ht_TidCache is
					// first given a new table so the tree path fills it.
					populateMonValuesFromTree(monitorName, getConfDataFromSAP);
					return;
				}
				Hashtable htTemp1;
					
			    for (Enumeration e = ht_TidCache.keys(); e.hasMoreElements();) {
			        String key = (String)e.nextElement();
			       if(key.startsWith(monitorName+"##")){
				       htTemp1=(Hashtable)ht_TidCache.get(key);
				       retKey=(String)htTemp1.get("MSEGNAME");
				       boolean instTest=false;
				       String mtNameShort=(String)htTemp1.get("MTNAMESHRT");
				       if(mtNameShort.equalsIgnoreCase("Enqueue Request Errors")){
				    	   printOut("mtNameShrt="+mtNameShort);
				       }
					if(retKey ==  null){
						retKey =  null;						
					}else{
						
						String strInstanceNumber="";
						retKey = retKey.trim() ; 
						String mtObjName=null;
						if(retKey == null || retKey.length() < 10){
							retKey = null;
						}else{
							//check to see if we are processing the correct instance
							
							strInstanceNumber = retKey.substring(9);
							// Same instance rule as the tree path: only a system component keeps
							// rows of other instances.
							if(isAbapSystemComp || strInstanceNumber.equalsIgnoreCase(strInstName)){	 
								 mtObjName = (String) htTemp1.get("OBJECTNAME");
								 String mtClass=(String) htTemp1.get("MTCLASS");
								 String mtNameShrt=(String) htTemp1.get("MTNAMESHRT");
								 String mtMcName=(String) htTemp1.get("MTMCNAME");
								// Copy of the ten cached TID fields that replaces the cache entry
								// for the selected attribute.
								Hashtable htTemp=new Hashtable();
								htTemp.put("MTSYSID", (String) htTemp1.get("MTSYSID"));
								htTemp.put("MTMCNAME", mtMcName);
								htTemp.put("MTNUMRANGE", (String) htTemp1.get("MTNUMRANGE"));
								htTemp.put("MTUID", (String) htTemp1.get("MTUID"));
								htTemp.put("MTCLASS", (String) htTemp1.get("MTCLASS"));
								htTemp.put("MTINDEX", (String) htTemp1.get("MTINDEX"));
								htTemp.put("EXTINDEX", (String) htTemp1.get("EXTINDEX"));
								htTemp.put("MTNAMESHRT", (String) htTemp1.get("MTNAMESHRT"));
								htTemp.put("OBJECTNAME", (String) htTemp1.get("OBJECTNAME"));
								htTemp.put("MSEGNAME", (String) htTemp1.get("MSEGNAME"));

								// Same per-test attribute filters as the tree path, so both paths
								// select the same attributes.
								if(monitorName.equalsIgnoreCase("Entire System") ){	
									if(existHT.containsKey("AsAbapIcmCnfTest_cf") && mtObjName.equalsIgnoreCase("General") && (mtNameShrt.equalsIgnoreCase("Version") || mtNameShrt.equalsIgnoreCase("MaxNoOfThreads")
											|| mtNameShrt.equalsIgnoreCase("MaxNoOfConnections") || mtNameShrt.equalsIgnoreCase("MaxQueueLen") 
											|| mtNameShrt.equalsIgnoreCase("MPISizeTotal")|| mtNameShrt.equalsIgnoreCase("MPIBufferCount"))){
										instTest=true;	
										}
									if(existHT.containsKey("AsAbapSrvCnfTest_cf") && mtObjName.equalsIgnoreCase("Server Configuration") && (mtNameShrt.equalsIgnoreCase("Server Configuration") || mtNameShrt.equalsIgnoreCase("Host")
											|| mtNameShrt.equalsIgnoreCase("Operating System") || mtNameShrt.equalsIgnoreCase("Machine Type") || mtNameShrt.equalsIgnoreCase("IP Address")
											|| mtNameShrt.equalsIgnoreCase("Start time and date") || mtNameShrt.equalsIgnoreCase("R/3 Kernel Release")
											|| mtNameShrt.equalsIgnoreCase("R/3 Kernel Database Library") || mtNameShrt.equalsIgnoreCase("R/3 Kernel Patch Level")
											|| mtNameShrt.equalsIgnoreCase("Start Profile") || mtNameShrt.equalsIgnoreCase("Instance Profile") || mtNameShrt.equalsIgnoreCase("Home Directory")
											|| mtNameShrt.equalsIgnoreCase("SAP Codepage") || mtNameShrt.equalsIgnoreCase("Total Number of Work Processes")
											|| mtNameShrt.equalsIgnoreCase("Parameter Changes"))){
										instTest=true;	
										}
									if(existHT.containsKey("AsAbapSysTest_cf") && mtObjName.equalsIgnoreCase("SAP License") && (mtNameShrt.equalsIgnoreCase("Installation number")
											|| mtNameShrt.equalsIgnoreCase("License Expiration Date"))){
										instTest=true;	
									}
								}

								if(getConfDataFromSAP && isTextAttribute(mtClass) && instTest) {							
									if(ht_TidCache.get(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+(String) htTemp1.get("MTNAMESHRT")) == null){
										ht_TidCache.put(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+(String) htTemp1.get("MTNAMESHRT"), htTemp);
									}
									if(ht_TidCache.get(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+(String) htTemp1.get("MTNAMESHRT")) != null){
										ht_TidCache.remove(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+(String) htTemp1.get("MTNAMESHRT"));
										ht_TidCache.put(monitorName+"##"+strInstanceNumber+"#"+mtObjName+"|"+(String) htTemp1.get("MTNAMESHRT"), htTemp);
									}
									
									retKey = getTxtPropMessageValue((String) htTemp1.get("MTSYSID"), mtMcName, (String) htTemp1.get("MTNUMRANGE"), 
											(String) htTemp1.get("MTUID"), (String) htTemp1.get("MTCLASS"), (String) htTemp1.get("MTINDEX"), 
											(String) htTemp1.get("EXTINDEX"),mtNameShrt,monitorName);
									// Same "instance#object|shortname|text" form as the tree path,
									// so getConfigData handles both alike.
									String retVal = strInstanceNumber+"#"+mtObjName+"|"+(String) htTemp1.get("MTNAMESHRT")+"|"+retKey ;
									at_temp.add(retVal);
	
								}
								
							}
						}
					}
			    }
				}
		}
		catch(Exception e){
			printOut("Exception while trying to get monitor tree: " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while trying to get monitor tree: " + e.toString());
			e.printStackTrace();
			oj=null;
		}

		Hashtable tmpHashtable;
		try{
			tmpHashtable = (Hashtable)(ht_ht_confValues.get(thisServer)); //This is our original hashtable
		}catch(Exception e){
			printOut("Exception while setting data values. Resetting to null and initialized shortly : " + e.toString());
			tmpHashtable = null;
		}
		if(tmpHashtable == null){
			printOut("CONF_DEBUG : Initialized config values for "+thisServer);
			tmpHashtable = new Hashtable();
		}
		if(getConfDataFromSAP){
			printOut("CONF_DEBUG : Setting confValues for monitor "+monitorName);
			printOut("CONF_DEBUG : confValues = "+at_temp);
			HashSet uniqueValues = new HashSet(at_temp);
			at_temp.clear();
			at_temp.addAll(uniqueValues);
			tmpHashtable.put(monitorName, at_temp);
		}
    	synchronized(syncString2){
    		try{
	    		if(getConfDataFromSAP){
	    			ht_confLastTime.put(thisServer, new Long(System.currentTimeMillis()));
	    			if(tmpHashtable!=null){
	    				ht_ht_confValues.put(thisServer, tmpHashtable);}
	    		}
    			if(sapVersion != null && sapVersion.length() > 0)					
							ht_sapVersion.put(thisServer, sapVersion);
    		}
    		catch(Exception e){
    			printOut("Exception while storing measures for " + thisServer + " : " + e.toString());
    			logToErrorFile("ERROR", "Exception while storing measures for " + thisServer, e.toString());
    		}		
	    }
	} 
	/**
	 * Copies a monitor-to-list table, keeping strings without "#" as they are and, for strings
	 * with one, keeping only those whose prefix equals strInstName (ignoring case), with the
	 * prefix removed. For example, "X#General|Version|T" with instance "X" becomes
	 * "General|Version|T" and is dropped for any other instance. Values must be ArrayLists of
	 * Strings or the casts fail.
	 */
	public Hashtable cloneHashtable(Hashtable ht){
		Hashtable clone = new Hashtable();
		String key = "";
		ArrayList tmpA = null;
		int len = 0;
	    for (Enumeration e = ht.keys(); e.hasMoreElements();) {
	        key = (String)e.nextElement();
	        tmpA = (ArrayList)ht.get(key);
	        ArrayList temp1 = new ArrayList();
	        String temp;	
	        len = tmpA.size();
	        for (int k = 0;k < len; k++) {
	        	temp = (String)tmpA.get(k);
	        	int indx = temp.indexOf("#");
	        	if(indx < 0)
	        		temp1.add(temp);
	        	else{	
	        		String instname = temp.substring(0,indx);
	                if (strInstName.equalsIgnoreCase(instname)){
	                	temp1.add(temp.substring(indx+1));
	                }
	        	}
	        }
	        clone.put(key, temp1);
	    }
	    return clone;	
	}

	// Returns the cached config values of the given monitor for this instance
	
	protected ArrayList getConfigData(String monitorName) {
		ArrayList alTemp=null;
		ArrayList clone = new ArrayList();
    	ArrayList actualData = new ArrayList();
		synchronized(syncString2){
			try{
			  if(ht_ht_confValues == null)
					  return null;			
				Hashtable ht=(Hashtable)ht_ht_confValues.get(thisServer);
				if(ht == null || ht.size() == 0){
					printOut("No config data for " +entity);
					return null;
				}
				alTemp=(ArrayList)ht.get(monitorName);
				if(alTemp == null)
					return null;
			    clone = (ArrayList)alTemp.clone();
			}catch(Exception e){
				printOut("Exception in getData : "  + e.toString());
				logToErrorFile("ERROR", reportingName+":"+entity, "Exception in getData : "  + e.toString());
			}
		}
		//At this point, we have a clone, not worried about sync() anymore.
		int len = clone.size();
		for (int i = 0;i < len; i++) {	
        	String temp = (String)clone.get(i);
        	// A string without "#" has no instance prefix and is kept whole; otherwise the prefix
        	// before the first "#" must match strInstName, ignoring case.
        	int indx = temp.indexOf("#");
        	if(indx < 0)
        		actualData.add(temp);
        	else{	
        		String instname = temp.substring(0,indx);
                if (strInstName.equalsIgnoreCase(instname))
                	actualData.add(temp.substring(indx+1));
        	}
        }
		if (isDebugOn){
			printOut(entity+" Instance is "+strInstName+" Got data for monitor " + monitorName + " : " + actualData);
		}		

		return actualData;
	}
	
	
	/**
	 * Returns the version string stored for this server under syncString2, or null if none was
	 * stored.
	 */
	protected String getSapVersion(){
		
		synchronized(syncString2){
			printOut("htsapversion: '"+ht_sapVersion+"'");
			if(ht_sapVersion == null)
				return null;
			else
				return (String)ht_sapVersion.get(thisServer);
		}
			
	}
	
	private String formatValue(String inputStr, String decPlaceStr){
		String outputStr = inputStr;
		
		if ( (inputStr == null) || (decPlaceStr == null) )
			return null;		

		int decPlace = Integer.parseInt(decPlaceStr);		
		if(decPlace > 0){			
			int len = outputStr.length();
			
			if(decPlace > len)
			{
				for (int i = 0; i < (decPlace - len); i++) {
					outputStr = "0" + outputStr;
				}
			}

			int intPartIndx = outputStr.length() - decPlace;

			if(intPartIndx == 0)
				outputStr = "0." + outputStr;
			else
				outputStr = outputStr.substring(0,intPartIndx) + "." + outputStr.substring(intPartIndx);
		}
		return outputStr;
	}

	/**
	 * Fetches the TEXT property of one monitoring attribute by its TID fields. It returns "" when
	 * the function, the TID structure or the PROPERTIES structure is missing or a call fails;
	 * mtNameShrt and monitorName are used only in the debug message.
	 */
	private String getTxtPropMessageValue(String mtSysId, String mtMcName, String mtNumRange, 
									 	String mtUid, String MtClass, String mtIndex, 
										String extIndex,String mtNameShrt,String monitorName){
		
		long ls = System.currentTimeMillis();

		String retVal = "";

		JCoFunction function = getFunction("BAPI_SYSTEM_MTE_GETTXTPROP");
	   	if(function == null) return "";
	   	
	 	function.getImportParameterList().setValue("EXTERNAL_USER_NAME" , eGSapXMIUser);

    	JCoParameterList importParamList = function.getImportParameterList();
        JCoStructure jcoStruct = importParamList.getStructure("TID");
        if(jcoStruct == null) return "";
        
        jcoStruct.setValue("MTSYSID",mtSysId);  
        jcoStruct.setValue("MTMCNAME",mtMcName);
        jcoStruct.setValue("MTNUMRANGE",mtNumRange);
        jcoStruct.setValue("MTUID",mtUid);
        jcoStruct.setValue("MTCLASS",MtClass);
        jcoStruct.setValue("MTINDEX",mtIndex);
        jcoStruct.setValue("EXTINDEX",extIndex);
       	try{
			// An exception from the call ends here with "", so the caller still stores a string,
			// ending in an empty text.
			executeFunction(function, true);
			int errorCode = -1;
			String retMsg = "";
		}catch(Exception e){
			printOut("Exception while executing executeFunction : " + e.toString());
			return "";
		}
       	try{
			JCoParameterList exportParamList = function.getExportParameterList();
			JCoStructure jcoExportStruct = exportParamList.getStructure("PROPERTIES"); 
			if(jcoExportStruct == null) return "";
			retVal = jcoExportStruct.getString("TEXT");
       	}catch(Exception e){
			printOut("BAPI_SYSTEM_MTE_GETTXTPROP : " + e.toString());
       		logToErrorFile("ERROR", entity, "BAPI_SYSTEM_MTE_GETTXTPROP : " + e.toString());
       		e.printStackTrace();
			return "";
       	}
		if (isDebugOn) printOut("getTxtPropMessageValue [BAPITXTPRP] for monitor name "+monitorName+ " and mtNameShrt "+mtNameShrt+ " returning "+retVal+" and took " + (System.currentTimeMillis() - ls) + "ms.");
	
		return retVal;
	}
	
	/**
	 * Only classes "110" and "111" count as text attributes; null or empty yields false.
	 */
	private boolean isTextAttribute(String MtClass){
		if(MtClass == null || MtClass.length() == 0)
			return false;
		else
			return (MtClass.equals("110") || MtClass.equals("111"));
	}
	
	/**
	 * Runs one fetch from the command line and prints what getConfigData returns for "System
	 * Configuration", or "Null".
	 */
	public static void main(String[] args)   {
		// Check for '-password' and decrypt
		for (int i = 0; i < args.length; i++) {
			String cmdl_param = args[i];
			if (cmdl_param.equalsIgnoreCase("-password")) {
				// The argument after "-password" is replaced by its decrypted form before the
				// constructor reads the arguments; only the first such flag is handled.
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		EgSapGenConfJco3Test tstGenCfTst =new EgSapGenConfJco3Test(args);		
		tstGenCfTst.setData();
		tstGenCfTst.printOut("Getting config data for System Configuration : ");
		ArrayList tmpAL = tstGenCfTst.getConfigData("System Configuration");									
		if(tmpAL != null)
			tstGenCfTst.printOut(tmpAL.toString());
		else
			tstGenCfTst.printOut("Null");
	}
	
	/**
	 * Appends propValue to the list stored under propName, creating the list when the key is
	 * absent, and puts the list back so the table always holds it.
	 */
	public void addValue(Hashtable htSAPConfig,String propName, String propValue){
			
		ArrayList alValues = null;

		if(htSAPConfig.containsKey(propName)){
			alValues = (ArrayList) htSAPConfig.get(propName);
			if(alValues == null){
				alValues = new ArrayList();
			}
			alValues.add(propValue);
		}else{
			alValues = new ArrayList();
			alValues.add(propValue);
		}
		htSAPConfig.put(propName, alValues);		
	}
}
