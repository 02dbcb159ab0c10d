/*
 * Counts SAP users who hold more than one session across all application server instances, and
 * produces three measures plus two detail lists. The constructor runs TH_SERVER_LIST through the
 * inherited destination and registers one destination per instance in destTable. computeMeasures
 * clears earlier results with freeTest, then getMultiLgnInfo calls TH_USER_LIST through each
 * registered destination. Sessions are grouped by user name and client in one map shared by all
 * instances, and only groups of two or more sessions contribute. Results go to jCo3MeasureList,
 * multipleLogonsDDList and multipleSessionsDDList; when no instance is found, addDummyMeasures
 * fills -5 values instead.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapMultipleUsrLgnJco3Test extends AsAbapJco3Base
{
	private static DecimalFormat dformat = new DecimalFormat("#");
	/**
	 * Minutes passed to isClassifiedActive when deciding whether a session counts as active; falls
	 * back to 10 when the cutoffMins parameter is not a number.
	 */
	private long cutoffMins = 0;
	
	/**
	 * Three Doubles in fixed order: users with multiple logons, their total sessions, and how many
	 * of those sessions are active.
	 */
	protected ArrayList jCo3MeasureList = new ArrayList(); 
	
	/**
	 * One summary line per user and client holding more than one session.
	 */
	protected ArrayList multipleLogonsDDList = new ArrayList();	
	/**
	 * One detail line per session of those users.
	 */
	protected ArrayList multipleSessionsDDList = new ArrayList();	
	protected Hashtable multipleSessionsDDhash = new Hashtable();	
	private ArrayList tempList = new ArrayList();

	/**
	 * Static, so it is shared by every instance of this class and loaded once from EgTesterInfo;
	 * sync0 is the lock that guards the first load.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	/**
	 * Entries have the form "NN_host", where NN is the two-character instance number.
	 */
	private ArrayList instanceHostLost = new ArrayList();
	/**
	 * Maps each "NN_host" entry to the destination registered for it; an instance whose
	 * registration failed has no entry.
	 */
	private Hashtable destTable = new Hashtable();
	String destName1 = null;
	/**
	 * Passed as the concurrency and idle-connection limits for every per-instance destination.
	 */
	private static final String max_concurrent1 = "2"; 
	private static final String max_idle_conns1 = "1";

	public AsAbapMultipleUsrLgnJco3Test(String args[])
	{
		super(args);
	
		String valueForParam = getValueForParam("cutoffMins");
		try 
		{
			cutoffMins = Long.parseLong(valueForParam);
			printOut("cutoffmins is "+cutoffMins);		
		}
		catch(Exception e) 
		{
			printOut("ERROR : cutoffMins value " + valueForParam + " could not be parsed : " + e.toString() +". Set to 10");
			cutoffMins = 10;
		}
					
		// Double-checked load: the outer test avoids the lock once the separator is set, and the
		// inner test stops a thread that waited on the lock from loading it again.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				if(fieldSep.length() == 0)
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
			}
		}
		// Instance discovery goes through the inherited destName, not through a per-instance
		// destination.
		instanceHostLost = getInstancesList();
		if(instanceHostLost == null || instanceHostLost.size() == 0)
		{
			printOut("ERROR : "+entity+" Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
			logToErrorFile("ERROR : ", entity, " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
			// Returning here leaves destTable empty, and the measure list holds the -5
			// placeholders.
			addDummyMeasures();
			return;
		}
		else
		{
			for(int i=0;i<instanceHostLost.size();i++)
			{
				String inst_host1 = instanceHostLost.get(i).toString();
				// Splits at the first underscore, so "00_appsrv1" gives instance "00" and server
				// "appsrv1".
				String instanceNo1 = inst_host1.substring(0,inst_host1.indexOf("_"));
				String applicationServer1 = inst_host1.substring(inst_host1.indexOf("_")+1, inst_host1.length());
				printOut("DEBUG : "+entity+" Creating destination for Host "+applicationServer1+"with instance no "+instanceNo1);
				// The millisecond suffix makes the name unique for each construction, even when
				// the same instance is registered again.
				destName1 = reportingName+":"+portNo+"_"+inst_host1+"_"+(System.currentTimeMillis());
				try
				{        
					// The group-server variant passes the system ID and logon group and no
					// instance number.
					if (connectionType.equalsIgnoreCase("group server")) 
						DestDataPrvdr.checkAndUpdateDestinationLogonGroup(destName1, user, pass, 
								clt, applicationServer1, sapsid, logongroup, saprouter, max_concurrent1, 
								idle_close_time, idle_chk_period, max_idle_conns1, max_conn_wait);
					else
					{
						DestDataPrvdr.checkAndUpdateDestination(destName1, user, pass, 
								instanceNo1, clt, applicationServer1, saprouter, max_concurrent1, 
								idle_close_time, idle_chk_period, max_idle_conns1,max_conn_wait);
					}
				}
				catch(Exception e)
				{
					printOut("ERROR : "+entity+" Exception in checkandupdateDestination = "+e.toString());
					logToErrorFile("ERROR : ", entity, " Exception in checkandupdateDestination = "+e.toString());
					// Skipping the put leaves this instance without a destination, so
					// getMultiLgnInfo logs it and moves on.
					continue;
				}   
				destTable.put(instanceHostLost.get(i),destName1);       
			}
		}    
		printOut("DEBUG : Destinations hashtable in AsAbapMultUsrLgnTest >> ===>"+destTable);
	}
	
	/**
	 * Runs TH_USER_LIST on every instance and merges type 4 rows into a map keyed by user and
	 * client. Active sessions go to the front of each list. Users with more than one session then
	 * yield detail lines, a summary line and the three counters. An error getting a destination,
	 * the function, the execution or the timestamp returns at once and abandons all remaining
	 * instances, so the lists keep the empty state left by freeTest.
	 */
	private void getMultiLgnInfo()
	{
		String destName = null, instanceNo = null;	
		JCoFunction function = null;
		JCoDestination destination = null;
		JCoTable table = null;
		boolean isClassifiedActive = false;
		String dispStatus = null, statusFrmDD = null;
		ArrayList multipleSessionsforUser = null;
		// sessions of all instances, keyed by user name and client
		Hashtable multipleSessionDetails = new Hashtable();
		double active_sessions = 0.0, multiple_logons = 0.0, multiple_sessions = 0.0;
		
		// Rebuilds the instance list and destinations only when both are missing, repeating the
		// constructor's steps.
		if(instanceHostLost == null && destTable != null && destTable.size() == 0)
		{
			instanceHostLost = getInstancesList();
			if(instanceHostLost == null || instanceHostLost.size() == 0)
			{
				printOut("ERROR : "+entity+" Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
				logToErrorFile("ERROR : ", entity, " Cannot able to get any Instances from the sap system. Please check TH_SERVER_LIST");
				addDummyMeasures();
				return;
			}
			else
			{
				for(int i=0;i<instanceHostLost.size();i++)
				{
					String inst_host1 = instanceHostLost.get(i).toString();
					String instanceNo1 = inst_host1.substring(0,inst_host1.indexOf("_"));
					String applicationServer1 = inst_host1.substring(inst_host1.indexOf("_")+1, inst_host1.length());
					printOut("DEBUG : "+entity+" Creating destination for Host "+applicationServer1+"with instance no "+instanceNo1);
					String destName1 = reportingName+":"+portNo+"_"+inst_host1+"_"+(System.currentTimeMillis());
					try
					{        
						if (connectionType.equalsIgnoreCase("group server")) 
							DestDataPrvdr.checkAndUpdateDestinationLogonGroup(destName1, user, pass, 
									clt, applicationServer1, sapsid, logongroup, saprouter, max_concurrent1, 
									idle_close_time, idle_chk_period, max_idle_conns1, max_conn_wait);
						else
						{
							DestDataPrvdr.checkAndUpdateDestination(destName1, user, pass, 
									instanceNo1, clt, applicationServer1, saprouter, max_concurrent1, 
									idle_close_time, idle_chk_period,max_idle_conns1,max_conn_wait);
						}
					}
					catch(Exception e)
					{
						printOut("ERROR : "+entity+" Exception in checkandupdateDestination = "+e.toString());
						logToErrorFile("ERROR : ", entity, " Exception in checkandupdateDestination = "+e.toString());
						continue;
					}   
					destTable.put(instanceHostLost.get(i),destName1);
				}
			}
		}
		for(int i=0;i<instanceHostLost.size();i++)
		{
			String inst_host = instanceHostLost.get(i).toString();
			String instNo = inst_host.substring(0,inst_host.indexOf("_"));
			
			instanceNo=instNo;
			destName=(String)destTable.get(inst_host);
			printOut("destname = "+destName);
			if(destName == null)
			{
				printOut("ERROR : "+entity+" No destination registered for "+inst_host);
				logToErrorFile("ERROR : ", entity, " No destination registered for "+inst_host);
				continue;
			}
		
			if(instanceNo == null || instanceNo.trim().length() == 0)
			{
				printOut("ERROR : "+entity+"Instance no is null or empty");
				logToErrorFile("ERROR : ", entity, "Instance no is null or empty");
				continue;
			}
			
			try
			{
				destination = JCoDestinationManager.getDestination(destName);		
			}
			catch(Exception e)
			{
				printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
				// Returning rather than continuing drops any rows already collected, because the
				// measures below are never set.
				return;
			}
				
			try
			{
				function = destination.getRepository().getFunction("TH_USER_LIST");
			}
			catch(Exception e)
			{
				printOut("ERROR : Exception while getting TH_USER_LIST function for destination name " + destName + " : " + e.toString());
				return;
			}
			
			if(function == null)
			{
				return;
			}
			
			try
			{
				// setSessID opens the session before execution, and every path after it calls
				// endSession.
				setSessID();
				executeFunction(function,false,destName);
			}
			catch(Exception e)
			{
				printOut("Error : Exception while executing TH_USER_LIST : "+e.toString());
				endSession();
				logToErrorFile("ERROR", entity, "Exception while executing TH_USER_LIST : "+e.toString());
				return;
			}
			// The system timestamp is read before endSession and is required to classify activity;
			// without it the whole run stops.
			ArrayList systemTimestamp = getSystemTimestamp();
			if(systemTimestamp == null)
			{
				printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
				endSession();
				return;
			}
			endSession();
		
			table = null;
			try
			{
				// If USRLIST cannot be read, the LIST table is tried instead.
				table = function.getTableParameterList().getTable("USRLIST");
			}
			catch(Exception e)
			{
				printOut("Exception while trying to get USRLIST table. : "+e.toString()+". Trying LIST table instead");
				table = function.getTableParameterList().getTable("LIST");
			}
			String bname, mandt, zeit, tcode, dbsource, uprofile;
			String statuslongtext = null, dsource = null, clientid = null, instanceid = null; 
		
			for(int jj = 0;jj < table.getNumRows(); jj++)
			{
					
				ArrayList usrList = new ArrayList();
				table.setRow(jj);
				String type1 = table.getString("TYPE").trim();
		
				// Only rows with TYPE "4" are counted; all other rows are ignored.
				if(type1.equals("4")) 
				{
					zeit  	   = table.getString("ZEIT").trim();
					String newTime = null;
					// A six-character ZEIT such as "093015" becomes "09:30:15"; any other length
					// is passed through unchanged.
					if(zeit.trim().length() == 6)
					 newTime = zeit.substring(0,2)+":"+zeit.substring(2,4)+":"+zeit.substring(4,6);
					else
					{
						printOut("DEBUG : ZEIT time is lessthan 6 chars. So passing same string to DD");
						newTime = zeit;
					}
		
					mandt = table.getString("MANDT").trim();
					bname = table.getString("BNAME").trim();
					// Keying by user and client counts the same name in two clients separately,
					// while sessions of one user on different instances merge.
					String bnameJoinMandt = bname+"_"+mandt;
		
					// usrList has a fixed positional layout: 0 TID, 1 user, 2 client, 3 time, 4
					// TERM, 5 HOSTADDR, 6 active flag, 7 instance, 8 TCODE, 9 MASTER, 10 TRACE, 11
					// EXTMODI, 12 INTMODI, 13 status, 14 PROTOCOL, 15 GUIVERSION. The output lines
					// read it by index, so reordering breaks them.
					usrList.add(table.getString("TID").trim());
					usrList.add(bname);
					usrList.add(mandt);
					usrList.add(newTime);
					usrList.add(table.getString("TERM").trim());
					usrList.add(table.getString("HOSTADDR").trim());
					// Uses the raw ZEIT value, not the formatted time.
					isClassifiedActive = isClassifiedActive(systemTimestamp, zeit,cutoffMins);
					usrList.add(new Boolean(isClassifiedActive));
				 
					usrList.add(instanceNo);
					
					tcode = table.getString("TCODE").trim();
					// Blank fields become "-" so each separated line keeps the same number of
					// fields.
					if(tcode == null || tcode.trim().length() == 0) 
		   			tcode = "-";
					usrList.add(tcode);
					
					uprofile   = table.getString("MASTER").trim();
					if(uprofile == null || uprofile.trim().length() == 0) 
		   			uprofile = "-";
					usrList.add(uprofile);
		
					dbsource = table.getString("TRACE").trim();
					if(dbsource == null || dbsource.trim().length() == 0) 
		   			dbsource = "-";
					usrList.add(dbsource);
		
					clientid = table.getString("EXTMODI").trim();
					if(clientid == null || clientid.trim().length() == 0) 
			   			clientid = "-";
					usrList.add(clientid);
					
					instanceid = table.getString("INTMODI").trim();
					if(instanceid == null || instanceid.trim().length() == 0) 
			   			instanceid = "-";
					usrList.add(instanceid);
					
					statusFrmDD = table.getString("STAT").trim();
					if(statusFrmDD == null || statusFrmDD.trim().length() == 0) 
		   			statusFrmDD = "-";
					// A non-blank STAT is translated by getStatMapping; "-" is kept as is.
					dispStatus = statusFrmDD;
					if (!dispStatus.equals("-")){
						 dispStatus = getStatMapping(dispStatus);
					}
					usrList.add(dispStatus);
					
					dsource = table.getString("PROTOCOL").trim();
					if(dsource == null || dsource.trim().length() == 0) 
		   			dsource = "-";
					usrList.add(dsource);
			
					statuslongtext = table.getString("GUIVERSION").trim();
					if(statuslongtext == null || statuslongtext.trim().length() == 0) 
			   			statuslongtext = "-";
					usrList.add(statuslongtext);
					
					multipleSessionsforUser = (ArrayList)multipleSessionDetails.get(bnameJoinMandt);
					
					if(multipleSessionsforUser == null)
					{
						multipleSessionsforUser = new ArrayList();
						multipleSessionDetails.put(bnameJoinMandt,multipleSessionsforUser);
					}
		
					// active sessions are kept at the front of the user's list
					if(isClassifiedActive)
						multipleSessionsforUser.add(0,usrList);
					else
						multipleSessionsforUser.add(usrList);	
				}//end of type4 if statement
			}//end of table for loop
		}
		
		ArrayList oneLine1;
		ArrayList multipleSessionDetailsForDD1 = new ArrayList();
		ArrayList multipleSessionDetailsForDD2 = new ArrayList();
		Enumeration keys = multipleSessionDetails.keys();
		 
		while(keys.hasMoreElements())
		{
			String uniqueUserId = keys.nextElement().toString();
			String userId = uniqueUserId.substring(0,uniqueUserId.indexOf("_"));
			String mandtId = uniqueUserId.substring(uniqueUserId.indexOf("_")+1,uniqueUserId.length());
			 
			multipleSessionsforUser = (ArrayList)multipleSessionDetails.get(uniqueUserId);
			// Users with a single session add nothing to any counter or list. For example, user A
			// in client 100 with three sessions, two of them active, plus user B with one session
			// gives logons 1, sessions 3, active 2.
			if(multipleSessionsforUser.size()>1)
			{
				multiple_logons++;
				int temp_cout = 0;
				for(int ii=0;ii<multipleSessionsforUser.size();ii++)
				{
					multiple_sessions++;
					boolean active = false;						
					ArrayList row = (ArrayList)multipleSessionsforUser.get(ii);
		
					String current_status = "Inactive";
															
					try
					{
						// Reads the flag stored at index 6; anything unreadable there counts as
						// inactive.
						active = ((Boolean)row.get(6)).booleanValue();
					}
					catch(Exception e) // missing or non-boolean activity flag
					{
						active = false;    
					}
		
					if(active)
					{
						temp_cout++;
						current_status = "Active";
					}
					
					oneLine1 = new ArrayList();
					// Field order is TID, user, client, TERM, HOSTADDR, instance, TCODE, time,
					// then indexes 9 to 15, the Active or Inactive status, and two "-" fields.
					oneLine1.add(row.get(0) + fieldSep +row.get(1)+ fieldSep + row.get(2) + fieldSep + row.get(4) + 
					fieldSep + row.get(5) + fieldSep + row.get(7) + fieldSep + row.get(8)+ fieldSep + row.get(3) +
					fieldSep + row.get(9) + fieldSep + row.get(10) + fieldSep + row.get(11) + fieldSep + row.get(12)
					+ fieldSep + row.get(13) + fieldSep +  row.get(14)
					+ fieldSep + row.get(15) + fieldSep + current_status + fieldSep + "-" + fieldSep + "-");
					
					multipleSessionDetailsForDD1.add(oneLine1.get(0));	
				}
				active_sessions += temp_cout;
				ArrayList oneLine2 = new ArrayList();
				
				// Summary line: "-", user, client, a run of "-" placeholders, then the user's
				// session count and active-session count as the last two fields.
				oneLine2.add("-" + fieldSep  + userId + fieldSep + mandtId
						+ fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"
						+ fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"
						+ fieldSep + multipleSessionsforUser.size() + fieldSep + temp_cout );

				multipleSessionDetailsForDD2.add(oneLine2.get(0));
			}
		}
			
		// Fresh lists replace the previous results only after every instance has been processed.
		jCo3MeasureList = new ArrayList();
		jCo3MeasureList.add(new Double(multiple_logons));
		jCo3MeasureList.add(new Double(multiple_sessions));
		jCo3MeasureList.add(new Double(active_sessions));
	
		multipleLogonsDDList = multipleSessionDetailsForDD2;
		multipleSessionsDDList = multipleSessionDetailsForDD1;
		
		printOut("DEBUG : "+entity+"multiple_logons = "+multiple_logons);
		printOut("DEBUG : "+entity+"multiple_sessions = "+multiple_sessions);
		printOut("DEBUG : "+entity+"active_sessions_count = "+active_sessions);		
		printOut("======================END===================");
	}
	
	/**
	 * Fills all three measure slots with -5 so getMeasureHashtable returns a non-empty list even
	 * when no data could be collected; the detail lists are left alone.
	 */
	public void addDummyMeasures()
	{		
		printOut("DEBUG : "+entity+" Adding dummy measures");
		jCo3MeasureList = new ArrayList();
		jCo3MeasureList.add(new Double(-5));
		jCo3MeasureList.add(new Double(-5));
		jCo3MeasureList.add(new Double(-5));
	}
	
	/**
	 * Returns "NN_host" entries for every row of TH_SERVER_LIST. Returns null when the
	 * destination, the function or the execution fails, or when the table has no rows.
	 */
	private ArrayList getInstancesList()
	{
		  JCoFunction function = null;
		  JCoDestination destination = null;
		  try
		  {
			  destination = JCoDestinationManager.getDestination(destName);		
		  }
		  catch(Exception e)
		  {
		   printOut("ERROR : "+entity+"Exception while getting destination with name " + destName + " : " + e.toString());
		   logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
		   return null;
		  }
		  printOut("DEBUG : Got destination " + destName);
		    try
		     {
				function = destination.getRepository().getFunction("TH_SERVER_LIST");
		     }
		     catch(Exception e)
		     {
		    	 printOut("ERROR : "+entity+"Exception while getting TH_SERVER_LIST function for destination name " + destName + " : " + e.toString());
		    	 return null;
		     }
		    if(function == null)
		     return null;
		    long tStartTime = System.currentTimeMillis();
		  
			try
		     {
	    		setSessID();
				executeFunction(function,false);
		     }
		    catch(Exception e)
		    {
		    	printOut("Error : "+entity+"Exception while executing TH_SERVER_LIST : "+e.toString());
		    	logToErrorFile("ERROR : ", entity, "Exception while executing TH_SERVER_LIST : "+e.toString());
		     endSession();
		     return null;
		    }
		    endSession();

		    printOut("DEBUG : "+entity+"TH_SERVER_LIST successfully executed in " + (System.currentTimeMillis() - tStartTime) + " ms.");
		
		    ArrayList data = new ArrayList();

		    // get list of all instances
		    JCoTable table = null;
		       try
		       {
			    // If LIST cannot be read, LIST_IPV6 is used instead.
			    table = function.getTableParameterList().getTable("LIST");
		       }
		       catch(Exception e)
		       {
					printOut("ERROR : "+entity+"Exception while trying to get LIST table. : "+e.toString()+". Trying LIST_IPV6 table instead");
				table = function.getTableParameterList().getTable("LIST_IPV6");
		       }
		    if(table.getNumRows() == 0)
		    {
		     return null;
		    }
		    for(int i = 0; i < table.getNumRows(); i++)
		    {
		     table.setRow(i);
		     String host_name = table.getString("SERV");
		     String app_name = table.getString("HOST");
		     // the instance number is the last two characters of the server name
		     String instance_no = host_name.substring(host_name.length()-2,host_name.length());
		     // For a SERV value ending in "00" and HOST "appsrv1", the entry is "00_appsrv1".
		     String inst_host = (instance_no+"_"+app_name);
		     if(inst_host == null || inst_host.trim().length() == 0)
		     {
		      printOut("ERROR : "+entity+" Instance no is null or empty ");
		      logToErrorFile("ERROR : ", entity, "Instance no is null or empty");
		     }
		     data.add(inst_host);
		    }
		return data;
	 }
	
	
	/**
	 * Splits a line on fieldSep. StringTokenizer treats each separator character as a delimiter
	 * and skips empty tokens. The first token is kept as a string, the next two are parsed as
	 * Doubles, and the rest stay strings. Fewer than three tokens throws NoSuchElementException,
	 * and a non-numeric second or third token throws NumberFormatException.
	 */
	private ArrayList ddLineToArrayList(String line)
	{
		ArrayList a = new ArrayList();
		StringTokenizer st = new StringTokenizer(line, fieldSep);
		
		a.add(st.nextToken());
		double cfp = Double.parseDouble(st.nextToken());
		a.add(new Double(cfp));
		double wp = Double.parseDouble(st.nextToken());
		a.add(new Double(wp));		
		while (st.hasMoreTokens())
		{
			a.add(st.nextToken());
		}
		return a;
	}
	
	/**
	 * A STAT of "2" maps to "connected"; every other value maps to "pooled".
	 */
	public String getStatMapping(String connectedPooled)
	{
		if(connectedPooled.equals("2"))
			return "connected";
		else
			return "pooled";
	}

	/**
	 * The hashtable argument is ignored. Results are cleared first, so a failed run leaves empty
	 * lists rather than stale ones.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		freeTest();
		getMultiLgnInfo();	
	}

	public void freeTest()
	{
		jCo3MeasureList = new ArrayList();
		multipleLogonsDDList = new ArrayList();
		multipleSessionsDDList = new ArrayList();	
	}

	
	/**
	 * Returns null instead of an empty list, so callers can tell that no measures were produced.
	 */
	public ArrayList getMeasureHashtable()
	{
		if(jCo3MeasureList != null && jCo3MeasureList.size() > 0)
			return jCo3MeasureList;
		else
			return null;
	}
	
	/**
	 * Replaces the argument that follows "-password" with its EgCrypt.decrypt result before the
	 * test is built, and runs one collection.
	 */
	public static void main(String a[])
	{
		for(int i=0; i<a.length; i++)
				if(a[i].equalsIgnoreCase("-password"))
				{
						a[i+1] = EgCrypt.decrypt(a[i+1]);
						break;
				}
		
		AsAbapMultipleUsrLgnJco3Test testObj = new AsAbapMultipleUsrLgnJco3Test(a);
		testObj.computeMeasures(null);
	}
	
}
