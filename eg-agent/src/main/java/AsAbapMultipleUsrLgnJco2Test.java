/*
 * Uses SAP JCo 2 to find users who are logged on more than once across every application server
 * instance of one ABAP system. The constructor reads the client, user, password and cutoff
 * parameters, and runs TH_SERVER_LIST once to list the instances as "<instance number>_<host>"
 * strings. It then builds one client pool and one repository per instance, and poolsTable maps
 * each instance string to its pool name. computeMeasures runs TH_USER_LIST on each instance and
 * groups the session rows by user and client. Users with more than one session become three counts
 * and two lists of separator-joined detail rows, and getMeasureHashtable returns the counts.
 */
import com.eg.EgTesterInfo;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;
import com.sap.mw.jco.JCO.Client;
import com.sap.mw.jco.JCO.Function;
import com.sap.mw.jco.JCO.PoolManager;
import com.sap.mw.jco.JCO.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class AsAbapMultipleUsrLgnJco2Test extends AsAbapJco2Base {

	/**
	 * Holds three Doubles, in this order: users with more than one session, the total sessions of
	 * those users, and how many of those sessions are active.
	 */
	protected ArrayList jCo2MeasureList = new ArrayList();
	/**
	 * One separator-joined summary row per user with more than one session.
	 */
	protected ArrayList multipleLogonsDDList = new ArrayList();
	/**
	 * One separator-joined detail row for each session of those users.
	 */
	protected ArrayList multipleSessionsDDList = new ArrayList();
	protected Hashtable multipleSessionsDDhash = new Hashtable();

	/**
	 * Each entry is "<two-character instance number>_<host address>", built by getInstancesList.
	 * The same index selects the matching entry in repository.
	 */
	private ArrayList instanceHostLost = new ArrayList();
	private String myPool = null;
	/**
	 * Passed both as the initial size to addClientPool and to setMaxConnections, so each instance
	 * pool holds at most this many connections.
	 */
	private static final int MAX_CONNECTIONS = 2;
	private java.util.Properties poolProperties = new java.util.Properties();
	/**
	 * Maps an instance string from instanceHostLost to the name of the pool that createPool made
	 * for it.
	 */
	private Hashtable poolsTable = new Hashtable();
	/**
	 * Counts the pooled connections currently handed out, keyed by the entity name. It goes up in
	 * getPooledConnection and down in releaseClient.
	 */
	private Hashtable connTracker = new Hashtable();
	/**
	 * Sized to the instance count before createPool runs. Slot i holds the repository for the pool
	 * of instanceHostLost entry i.
	 */
	private IRepository repository[];

	/**
	 * Passed to isClassifiedActive to decide whether a session's last ZEIT time still counts as
	 * active.
	 */
	private long cutoffMins = 0;

	/**
	 * Lock object for the one-time setup of fieldSep, the separator shared by every detail row.
	 */
	private String sync0 = new String ("x");
	private String sync1 = new String ("CON_POOL");

	private String client = null;
	private String sapuser = null;
	private String password = null;

	public AsAbapMultipleUsrLgnJco2Test(String args[]){
		super(args);
		//Overriding default client to use client property
		client = getValueForParam("clientname");			
		sapuser = getValueForParam("sapuser");
		password = getValueForParam("password");
		String cutoffStr = getValueForParam("cutoffMins");
		try{
			// If the value is missing or not a number, it falls back to 10 minutes.
			cutoffMins = Long.parseLong(cutoffStr);
			printOut("cutoffmins is " + cutoffMins);
		}catch(Exception e){
			printOut("ERROR : cutoffMins value " + cutoffStr + " could not be parsed : " + e.toString() + ". Set to 10");
			cutoffMins = 10;
		}

		// The length is checked again inside the lock, so only the first thread that finds it
		// empty reads the separator from the agent info.
		if(fieldSep.length() == 0){
			//No field separator yet - take it from the agent info.
			// Ensure process safety
			synchronized(sync0){
				if(fieldSep.length() == 0){
					EgTesterInfo dmTest = new EgTesterInfo("agent"); //just need the agent info.
					fieldSep  = dmTest.getDDSeparator1();
				}
			}
		}
		//create system conn pool
		instanceHostLost = getInstancesList();
		// On failure no pools are built and the counts are set to -5. instanceHostLost is then
		// null, which makes getMultiLgnInfo retry the lookup on its next call.
		if(instanceHostLost == null || instanceHostLost.size() == 0){
			printOut("ERROR : " + entity + " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
			logToErrorFile("ERROR : ", entity, " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
			addDummyMeasures();
			return;
		}
		// Must happen before createPool, which fills repository slots by instance index.
		repository = new IRepository[instanceHostLost.size()];
		printOut("DEBUG : Total Instances in the SAP System are = " + instanceHostLost); 
		printOut("DEBUG : In synchronization block. Creating connection pool");
		createPool();
	}


	//==============================================
	//Override this method in child classes
	public void freeTest(){
		// Clears the previous run's results. If a run returns early, getMeasureHashtable then
		// gives null, or the -5 values if addDummyMeasures ran.
		jCo2MeasureList = new ArrayList();
		multipleLogonsDDList = new ArrayList();
		multipleSessionsDDList = new ArrayList();
	}

	//==============================================
	/**
	 *
	 * Helper function to do actual work.It executes TH_USER_LIST on the system and consolidates the result with other insatnces.
	 * 1. Consolidation is done by creating ArrayList and storing all the instance results to it
	 *  2. Results:
	 *   a. A user's details from all the instances will be consolidated and stored into one object.
	 *   b. User's active sessions will be identified and stored in separate object.
	 */
	public void computeMeasures(Hashtable measureTable){
		//Consolidate data from all instances
		freeTest();
		getMultiLgnInfo();				
	}
	/**
	 * Queries each instance in turn and gathers its sessions into a table keyed by user and
	 * client. It then keeps only the keys with more than one session and builds the counts and
	 * both row lists from them. Any break leaves the instance loop, but the analysis below still
	 * runs on the instances handled so far.
	 */
	public void getMultiLgnInfo() {		
		
		String sapusrname = null;
		String sapuserkey = null;		
		ArrayList list =  new ArrayList();
		ArrayList list1 = new ArrayList();
		Hashtable hast = new Hashtable();
		double multipleLogonsCnt = 0;
		double multipleSessionsCnt = 0;
		double activeCnt = 0;
		
		// Null only when the constructor's lookup failed. The lookup and the pool setup are tried
		// again here before any instance is queried.
		if(instanceHostLost == null){
			instanceHostLost = getInstancesList();
			if(instanceHostLost == null || instanceHostLost.size() == 0){
				printOut("ERROR : " + entity + " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
				logToErrorFile("ERROR : ", entity, " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
				addDummyMeasures();
				return;
			}
			repository = new IRepository[instanceHostLost.size()];
			createPool();
		}		 
		//Execute TH_USER_LIST for each instance on a seperate connection pool
		for(int i=0; i<instanceHostLost.size(); i++){
			String InstForex = instanceHostLost.get(i).toString();
			String instForConn = InstForex.substring(0,InstForex.indexOf("_"));
			String hostForConn = InstForex.substring((InstForex.indexOf("_")+1),InstForex.length());
			String inst = instForConn;
			String myPoolForEx = poolsTable.get(InstForex).toString();
			Client c = null;						
			//=======================execute TH_USER_LIST
			try{
				c = getPooledConnection(myPoolForEx);
			}catch(Exception e){
				printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + e.toString());
				logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting connection from pool " + thisServer + " : " + e.toString());
				releaseClient(c, myPoolForEx);
				break;
			}
			//create the function
			printOut("DEBUG : " + entity + " Creating function with repository = " + repository[i].getName());
			// repository[i] belongs to the pool of instance i, because createPool fills both in
			// the same loop order.
			Function fFull = createFunction("TH_USER_LIST",repository[i]);
			if(fFull == null) {
				printOut("ERROR : " + entity + " cannot create function TH_USER_LIST using " + myPoolForEx);
				logToErrorFile("ERROR : ", entity,   " cannot create function TH_USER_LIST using " + myPoolForEx);
				releaseClient(c, myPoolForEx);
				break;
			}
			//execute function
			try{
				executeFunction(fFull, c, false);
			}catch(Exception jcoExp){
				printOut("Error : Exception while executing TH_USER_LIST : " + jcoExp.toString());
				logToErrorFile("ERROR", entity, "Exception while executing TH_USER_LIST : " + jcoExp.toString());
				releaseClient(c, myPoolForEx);
				break;
			}	
			//Sap time stamp of the system <date> <time>
			ArrayList stampInfo = getSystemTimestamp();
			if(stampInfo == null){
				printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
				logToErrorFile("ERROR : ", entity, "Unable to get system time stamp. Will not be able to determine active users");
				releaseClient(c, myPoolForEx);
				break;
			}

			//Check for the USRLIST table, fall back to the LIST table
			Table usrTbl = null;
			try{
				// Reads the USRLIST table first and falls back to LIST when the function does not
				// expose it.
				usrTbl = fFull.getTableParameterList().getTable("USRLIST");
			}catch(Exception e){
				printOut("Exception while trying to get USRLIST table. : " + e.toString() + ". Trying LIST table instead");
				usrTbl = fFull.getTableParameterList().getTable("LIST");
				//release pool here hence forth
				releaseClient(c, myPoolForEx);
			}
			
			String host =  null;
			String tid = null;
			
			String termName = null;	
			String zeit = null;
			boolean isActive = false;			
			String clientName = null;
			String tcode = null;
			String master =  null;
			String trace =  null;
			String extmodi =  null;
			String intmodi =  null;
			String stat =  null;
			String protocol =  null;
			String guiVersion =  null;			

			String timeStr = "";
			
			for(int j=0; j<usrTbl.getNumRows(); j++){
				// A new list for every row, so each stored session record is a separate object.
				list1 = new ArrayList();
				usrTbl.setRow(j);
				String t = usrTbl.getString("TYPE");
				t = t.trim();
				
				// Only rows whose trimmed TYPE is "4" are recorded; the others are skipped.
				if(t.equals("4"))
				{
					tid =  usrTbl.getString("TID");
					tid =  tid.trim();
					zeit = usrTbl.getString("ZEIT");				
					zeit = zeit.trim();
					clientName =  usrTbl.getString("MANDT");;
					clientName = clientName.trim();
					sapusrname = usrTbl.getString("BNAME");
					sapusrname = sapusrname.trim();
					// Key such as "JDOE_100". The analysis below splits it again at the first
					// underscore into user and client.
					sapuserkey = sapusrname + "_" + clientName;
					
					// A six-digit time such as "093015" becomes "09:30:15". Any other length is
					// passed on unchanged.
					if (zeit.trim().length() == 6) {
						timeStr = zeit.substring(0, 2) + ":" + zeit.substring(2, 4) + ":" + zeit.substring(4, 6);
					} else {
						printOut("DEBUG : ZEIT time is lessthan 6 chars. So passing same string to DD");
						//return time as it came from SAP
						timeStr = zeit;
					}
					
					termName =  usrTbl.getString("TERM");
					termName = termName.trim();	
					
					host = usrTbl.getString("HOSTADDR");
					host = host.trim();	
					
					// Uses the raw ZEIT string, not the formatted timeStr.
					isActive = isClassifiedActive(stampInfo, zeit, cutoffMins);
					
					tcode = usrTbl.getString("TCODE");
					tcode = tcode.trim();	
					// Blank fields become "-", so every column of a detail row has a value. The
					// same rule applies to the fields below.
					if(tcode == null || tcode.trim().length() == 0) tcode = "-";

					master =  usrTbl.getString("MASTER");
					master = master.trim();	
					if(master == null || master.trim().length() == 0) master = "-";

					trace = usrTbl.getString("TRACE");
					trace = trace.trim();	
					if(trace == null || trace.trim().length() == 0) trace = "-";

					extmodi =  usrTbl.getString("EXTMODI");
					extmodi = extmodi.trim();	
					if(extmodi == null || extmodi.trim().length() == 0) extmodi = "-";

					intmodi =  usrTbl.getString("INTMODI");
					intmodi = intmodi.trim();	
					if(intmodi == null || intmodi.trim().length() == 0) intmodi = "-";

					stat =  usrTbl.getString("STAT");;
					stat = stat.trim();	
					if(stat == null || stat.trim().length() == 0) stat = "-";
					//stat is mapped to values - getStatMapping
					if(! stat.equals("-")){
						stat = getStatMapping(stat);
					}
					
					protocol =  usrTbl.getString("PROTOCOL");;
					protocol = protocol.trim();	
					if(protocol == null || protocol.trim().length() == 0) protocol = "-";

					guiVersion = usrTbl.getString("GUIVERSION");
					guiVersion = guiVersion.trim();	
					if(guiVersion == null || guiVersion.trim().length() == 0) guiVersion = "-";
					
					// Fixed positions: 0 TID, 1 user, 2 client, 3 time, 4 terminal, 5 host, 6
					// active flag, 7 instance, 8 TCODE, 9 MASTER, 10 TRACE, 11 EXTMODI, 12
					// INTMODI, 13 STAT, 14 PROTOCOL, 15 GUIVERSION. The analysis below reads the
					// fields by these indexes.
					list1.add(tid);
					list1.add(sapusrname);
					list1.add(clientName);
					list1.add(timeStr);
					list1.add(termName);
					list1.add(host);
					list1.add(new Boolean(isActive)); //sequence is important!
					list1.add(inst);
					list1.add(tcode);
					list1.add(master);
					list1.add(trace);
					list1.add(extmodi);
					list1.add(intmodi);
					list1.add(stat);
					list1.add(protocol);
					list1.add(guiVersion);

					// Sessions of the same user and client from all instances collect in one list.
					ArrayList instances = (ArrayList)hast.get(sapuserkey);
					if(instances == null){
						instances = new ArrayList();
						hast.put(sapuserkey,instances);
					}
					//make sure active sessions are at the top of the list
					if(isActive){
						instances.add(0, list1);
					}else{
						instances.add(list1);
					}
				}
			}
			//==============================================
			
			printOut("DEBUG : " + entity + " Consolidating all Instances data is completed");	
			printOut("DEBUG : " + entity + " Releasing the Client from Pool = " + myPoolForEx);
			releaseClient(c, myPoolForEx);
			printOut("DEBUG : " + entity + " Client successfully released from Pool = " + myPoolForEx);
		}
		//analyze whats in the hashtable
		ArrayList lgnsDD = new ArrayList();
		ArrayList sessionsDD = new ArrayList();
		
		String StringToPass = null;
		Enumeration _enum = hast.keys();
		while(_enum.hasMoreElements()) {
			ArrayList lst = new ArrayList();
			String keyValue = _enum.nextElement().toString();
			String name = keyValue.substring(0, keyValue.indexOf("_"));
			String clnt = keyValue.substring((keyValue.indexOf("_") + 1), keyValue.length());
			
			lst = (ArrayList)hast.get(keyValue);
			// A user with one session is ignored. For example, a user with three sessions, two of
			// them active, adds 1 to multipleLogonsCnt, 3 to multipleSessionsCnt and 2 to
			// activeCnt.
			if(lst.size() > 1){
				multipleLogonsCnt++;
				int v = 0;
				for(int k = 0; k < lst.size(); k++){
					multipleSessionsCnt++;
					ArrayList lst2 = new ArrayList();
					lst2 = (ArrayList)lst.get(k);				
					
					boolean isActiveKey = false;
					try{
						// Unboxes the flag at index 6. If that fails, the session counts as
						// inactive.
						isActiveKey = (Boolean)lst2.get(6);
					}catch(Exception ex){
						//do nothing
					}
					String stat;
					if(isActiveKey){
						v++; //active
						stat = "Active";
					}else{
						stat = "Inactive";
					}
					
					// Output order: TID, user, client, terminal, host, instance, TCODE, time,
					// MASTER, TRACE, EXTMODI, INTMODI, STAT, PROTOCOL, GUIVERSION,
					// Active/Inactive, then two "-" columns.
					StringToPass = lst2.get(0) +  fieldSep + lst2.get(1) + fieldSep + lst2.get(2) + fieldSep + lst2.get(4) +  fieldSep + lst2.get(5) + 
								   fieldSep + lst2.get(7) + fieldSep + lst2.get(8) +  fieldSep + lst2.get(3) + fieldSep + lst2.get(9) + 
								   fieldSep + lst2.get(10) +  fieldSep + lst2.get(11) + fieldSep + lst2.get(12) + 
								   fieldSep + lst2.get(13) +  fieldSep + lst2.get(14) + fieldSep + lst2.get(15) + fieldSep + stat + fieldSep + "-" + fieldSep + "-";
					
					sessionsDD.add(StringToPass);
				}
				activeCnt = activeCnt + v;				
				// The summary row leaves the per-session columns as "-". Its last two columns hold
				// the user's session count and active count.
				StringToPass = "-" + fieldSep + name + fieldSep + clnt + fieldSep + "-"  + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"  + 
							   fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"+ fieldSep + lst.size()  + fieldSep + v;
				lgnsDD.add(StringToPass);
			}			
		}
		
		// The order of these three values is the measure order that callers read.
		jCo2MeasureList = new ArrayList();
		jCo2MeasureList.add(new Double(multipleLogonsCnt));
		jCo2MeasureList.add(new Double(multipleSessionsCnt));
		jCo2MeasureList.add(new Double(activeCnt));
		
		multipleLogonsDDList = lgnsDD;
		multipleSessionsDDList = sessionsDD;
				
		printOut("DEBUG : multiple_logons = " + multipleLogonsCnt);
		printOut("DEBUG : multiple_sessions = " + multipleSessionsCnt);
		printOut("DEBUG : active_sessions_count = " + activeCnt);
		printOut("DEBUG : multipleLogonsDDList = " + multipleLogonsDDList);
		printOut("DEBUG : multipleSessionsDDList = " + multipleSessionsDDList);
		printOut("======================END===================");
	}	

	

	//==============================================

	protected void releaseClient(Client conn, String myPool){				
		if(conn != null){
			try{
				JCO.releaseClient(conn);
				printOut("Released the client connection. Timestamp = " + System.currentTimeMillis());
			}catch (Exception  sqlE){
				printOut("Exception while disconnecting client " + sqlE.toString());
				logToErrorFile("ERROR", entity, "Error disconnecting client : " + sqlE.toString());
			}			

			//Ensure process safety
			synchronized (myPool) {
				Integer numConns = null;
				numConns = (Integer)connTracker.get(entity);
				if(numConns == null) {
					printOut("Error :  Should not occur. While releasing conn, # conn null for entity " + entity);
				}else{
					// Decrements only when a count exists for the entity.
					numConns = new Integer(numConns - 1);
				}
				connTracker.put(entity,numConns);
				printOut("DEBUG : RELEASE : debug conn tracker is " + connTracker.toString());
			}
		}
	}

	/**
	 * Takes a client from the named pool and returns null when none comes back or it is not alive
	 * or valid. Only a client that is returned raises the entity's connection count.
	 */
	public Client getPooledConnection(String myPool){			
		Client aClient = null;
		aClient = JCO.getClient(myPool);
		
		if(aClient == null){
			printOut("Error : Could not get client");
			logToErrorFile("ERROR", entity, "Could not get client");
			return null;
		}else{
			if(! aClient.isAlive() || !aClient.isValid()){
				printOut("ERROR : Connection obtained from pool has issues. isAlive? " + aClient.isAlive() + " isValid? " + aClient.isValid());
				logToErrorFile("ERROR", entity, "Connection obtained from pool has issues. isAlive? " + aClient.isAlive() + " isValid? " + aClient.isValid());
				return null;
			}
			//Use the entity name to track number of conns per entity
			//ProcessSafe
			synchronized (myPool) {
				Integer numConns = null;
				numConns = (Integer)connTracker.get(entity);
				if(numConns == null) {
					numConns = new Integer(1);
				}else{
					numConns = new Integer(numConns + 1);
				}
				connTracker.put(entity,numConns);
				printOut("DEBUG : OBTAIN : debug conn tracker is " + connTracker.toString());
			}
			// Logs the pool's usage figures if the pool manager still knows the pool.
			JCO.Pool jPool = JCO.getClientPoolManager().getPool(myPool);
			if(jPool != null){
				printOut("Pool stats : Num Used : " + jPool.getNumUsed() + ", Num waiting threads : " + jPool.getNumWaitingThreads() + ", Max used : " + jPool.getMaxUsed());
			}			
			return aClient;
		}
	}
	//==============================================
	public void createPool(){
		PoolManager pMgr = null;
		int maxPoolSize = 10;
		for(int i=0; i<instanceHostLost.size(); i++){
			poolProperties = new java.util.Properties();
			poolProperties.setProperty("jco.client.client", client);
			poolProperties.setProperty("jco.client.user", sapuser);
			poolProperties.setProperty("jco.client.passwd", password);		
			poolProperties.setProperty("jco.client.lang", "en");

			String InstForConn = instanceHostLost.get(i).toString();
			String instanceNumber = InstForConn.substring(0,InstForConn.indexOf("_"));
			String host = InstForConn.substring((InstForConn.indexOf("_")+1),InstForConn.length());
			printOut("DEBUG : " + entity + " System details >>> Host " + host + ", instance no " + instanceNumber);
			poolProperties.setProperty("jco.client.sysnr", instanceNumber);
			poolProperties.setProperty("jco.client.ashost", host);
			// The name joins hostName, portNo, the instance string and the current time, so each
			// call produces new names and getPool below normally finds nothing.
			myPool = hostName+":"+portNo+"_"+InstForConn+"_"+System.currentTimeMillis();
			printOut("INFO : Getting pool details for " + myPool);
			try{
				pMgr = JCO.getClientPoolManager();
			}catch(Exception sqlE){
				printOut("Exception while getting pool manager : " + sqlE.toString());
				logToErrorFile("ERROR", reportingName + " : " + entity, "Exception while getting pool manager : " + sqlE.toString());
				sqlE.printStackTrace();
			}
			// If no Connection Pool with name myPool is found, then create one
			if (pMgr.getPool(myPool) == null) {
				printOut("DEBUG : No conn pool found for " + myPool + ", so creating pool");

				// The pool starts with MAX_CONNECTIONS, and the settings below set its timeouts,
				// waiting limit and maximum pool size.
				JCO.addClientPool(myPool, AsAbapMultipleUsrLgnJco2Test.MAX_CONNECTIONS, poolProperties);
				JCO.Pool pool = JCO.getClientPoolManager().getPool(myPool);
				//Timeout for connection. 0 - no timeout
				pool.setConnectionTimeout(5000);
				//Max connections connects multiple entities
				pool.setMaxConnections(AsAbapMultipleUsrLgnJco2Test.MAX_CONNECTIONS);
				//maximum wait time, if all connections are busy. 0 -wait indefinitely.
				pool.setMaxWaitTime(500);
				//Period after which roguw threads are removed
				pool.setTimeoutCheckPeriod(5000);
				maxPoolSize = 10;
				pool.setMaxPoolSize(maxPoolSize);

				//Entity identifier
				repository[i] = JCO.createRepository(myPool, myPool);
				printOut("DEBUG : Connection pool is created");		
			}else{
				printOut("DEBUG : conn pool found for " + myPool);
			}
			//map the instance to its pool name
			poolsTable.put(instanceHostLost.get(i), myPool);
		}
		// Lists every pool name the manager holds, including pools made by earlier calls.
		printOut("DEBUG : Total no of connection pools  created are = " + Arrays.asList(pMgr.getPoolNames()));
	}
	/**
	 * Runs TH_SERVER_LIST on a plain connection and returns one "<instance>_<host>" string per
	 * row. It returns null when the connection, function creation or execution fails, or when the
	 * table is empty.
	 */
	private ArrayList getInstancesList(){
		Client aClient = null;

		try{
			aClient = getConnection();
		}catch(Exception e){
			printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting connection from pool " + thisServer + " : " + e.toString());
			releaseClient(aClient);
			return null;
		}

		Function fullUsrFunc = null;

		fullUsrFunc = createFunction("TH_SERVER_LIST");
		if(fullUsrFunc == null) {
			releaseClient(aClient);
			return null;
		}

		long st = System.currentTimeMillis();
		try{
			executeFunction(fullUsrFunc, aClient, false);
		}catch(Exception jcoExp){
			printOut("Error : " + entity + "Exception while executing TH_SERVER_LIST : " + jcoExp.toString());
			logToErrorFile("ERROR : ", entity,   "Exception while executing TH_SERVER_LIST : " + jcoExp.toString());
			releaseClient(aClient);
			return null;
		}

		long et = System.currentTimeMillis();
		printOut("DEBUG : " + entity + "TH_SERVER_LIST successfully executed in " + (et-st) + " ms.");
		ArrayList instances = new ArrayList();
		Table tempTable = null;
		// LIST_IPV6 supplies the address in HOSTADDR_V4_STR. The LIST fallback supplies it in
		// HOST, so the column name switches with the table.
		String hostCol = "HOSTADDR_V4_STR";
		try{
			tempTable = fullUsrFunc.getTableParameterList().getTable("LIST_IPV6");
		}catch(Exception e){
			printOut("ERROR : " + entity + "Exception while trying to get LIST_IPV6 table. : " + e.toString() + ". Trying LIST table instead");
			tempTable = fullUsrFunc.getTableParameterList().getTable("LIST");
			hostCol = "HOST";
		}
		// The rows are read from the function's own table parameter, so the client can be returned
		// before the loop.
		releaseClient(aClient);

		if(tempTable.getNumRows() == 0){
			printOut("ERROR : " + entity + " Instance table is null or empty ");
			logToErrorFile("ERROR : ", entity,   "Instance table is null or empty");
			return null;
		}
		for(int x=0; x<tempTable.getNumRows(); x++){
			tempTable.setRow(x);
			String serv = tempTable.getString("SERV");
			String hostaddr = tempTable.getString(hostCol);				
			// The last two characters of SERV are taken as the instance number, for example
			// "abc_01" gives "01".
			String inst = serv.substring((serv.length()-2),serv.length());
			String instHost = inst+"_"+hostaddr;
			if(instHost == null || instHost.trim().length() == 0){
				printOut("ERROR : " + entity + " Instance no is null or empty ");
				logToErrorFile("ERROR : ", entity,   "Instance no is null or empty");				
			}
			// Added even when empty, after the error is logged.
			instances.add(instHost);
		}
		return instances;
	}

	
	
	//==============================================
	public void addDummyMeasures(){
		jCo2MeasureList = new ArrayList();
		jCo2MeasureList.add(new Double(-5));
		jCo2MeasureList.add(new Double(-5));
		jCo2MeasureList.add(new Double(-5));
	}


	//==============================================
	public ArrayList getMeasureHashtable(){
		// Returns null when the list is empty, for example after freeTest when no later step
		// refilled it.
		if(jCo2MeasureList != null && jCo2MeasureList.size() > 0){
			return jCo2MeasureList;
		}else return null;
	}
	
	public String getStatMapping(String st) {
		String stat = "";
		if(st.equals("2")) {
			stat = "connected";
		}
		else {
           stat = "pooled";
		}
		return stat;
	}


	//==============================================
	public static void main(String args[]){
		AsAbapMultipleUsrLgnJco2Test testModule = new AsAbapMultipleUsrLgnJco2Test(args);		
		testModule.computeMeasures(new Hashtable());		
	}

}
