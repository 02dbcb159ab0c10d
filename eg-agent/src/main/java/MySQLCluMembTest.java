/*
 * Turns one poll of MySQL cluster member rows into per-host measures, a cluster-wide "Summary"
 * measure, and text rows for the primary, secondary and role-switch detail tables. Each
 * computeMeasures call clears the three public outputs, asks the base class to collect metrics,
 * reads the "MemberStatus" rows from getData, then scores and counts each member. It then reports
 * every configured node, using -5 for slots that carry no value and a status of 0 for a configured
 * node that sent no row. Two pieces of state last between calls: the previous run's member table,
 * used to spot role switches, and the host:port list from the first run with rows, used to count
 * members that have since dropped out. MySQLCluMembTest_DD reads the public lists after a run, so
 * they hold only the latest poll's rows.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MySQLCluMembTest extends EgMySQLCluExtBase
{
	/**
	 * Member table from the last run that had member rows, keyed by host; each value is member id,
	 * host, port, state, role, and the role at index 4 is compared against the current run to
	 * detect switches.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * Holds switch rows under the key "Summary" only; it is replaced at the start of every run and
	 * read by the detail class through this public field.
	 */
	public Hashtable switchInfoHash = new Hashtable(); 
	/**
	 * Each entry is member id, host, port, "read-write" and two "-" fields joined with fieldSep;
	 * the secondary list below uses "read-only" instead.
	 */
	public ArrayList primaryStatusList = new ArrayList();
	public ArrayList secondaryStatusList = new ArrayList();
	 
	/**
	 * Filled only on the first run that reaches the member loop and never changed afterwards, so
	 * any of these host:port entries absent from a later poll counts as offline.
	 */
	private ArrayList clusterMemberList = new ArrayList();
	private boolean firstTime = true;
	
	public MySQLCluMembTest(String[] args){
		
		super(args);
		needAgentlessDD = true;
		
		printOut(" additionalNodeList :" + additionalNodeList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
		printOut(" measureCount :" + measureCount + " mysqlURL :" + mySqlUrl + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
	}

	/**
	 * Outputs are reset before collecting, so a run that returns early leaves the detail tables
	 * empty rather than holding the previous poll's rows.
	 */
	public void debugComputeMeasures(Hashtable measureTable, boolean debug) { 
		switchInfoHash = new Hashtable();
		primaryStatusList = new ArrayList();
		secondaryStatusList = new ArrayList();
		collectMetrics(); 
		// Data is keyed by reportingName, port and db joined with ":".
		Hashtable memberListHash = getData(reportingName + ":" + portNo +":"+ db);
		printOut(" memberListHash :" + memberListHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
		// With no data, "Summary" gets measureCount values of -5, or measureCount-2 when measureCount > 13,
		// which then also gets -5 and then 0, so it has measureCount values (16 gives 14 + 2).
		if (memberListHash == null || memberListHash.size() == 0) {
			ArrayList li = new ArrayList();
			for(int i = 0; i < (measureCount > 13 ? measureCount-2 : measureCount); i++){
				li.add(new Double(-5));
			} 
			if (measureCount > 13) {
				li.add(new Double(-5));
				li.add(new Double(0));
			}
    		printOut("Summary summaryList :"+li + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			addNewMeasure("Summary", li);
			return;
		}
		
		ArrayList measureList = null;
		double status = 0.00;
		double noOfOnlineNodes = 0.00;
		double noOfRecoveringNodes = 0.00;
		double noOfUnreachableNodes = 0.00;
		double noOfErrorNodes = 0.00;
		double noOfOfflineNodes = 0.00;
		double noOfPrimaryNodes = 0.00;
		double noOfSecondaryNodes = 0.00;
		double total_noOfPrimaryNodes = 0.00;
		double total_noOfSecondaryNodes = 0.00;
		double status_n = 0.00;
		double hostWeightage = 0.00;
		double configuredNodeCount = 0.00;
		
		printOut(" additionalNodeList (InsideCompute):" + additionalNodeList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
		ArrayList completeList = new ArrayList();
		// completeList is the same list object as additionalNodeList, so the target added below
		// stays in it on later runs; the contains check keeps it from being added twice.
		completeList = additionalNodeList;
		
		if(!completeList.contains(targetHost+":"+portNo)){
			completeList.add(targetHost+":"+portNo);
		}
		printOut(" completeList :" + completeList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
		// Counted after the target is added, e.g. two additional nodes plus a target not already
		// listed gives 3.
		configuredNodeCount = completeList.size(); 
		 		 
		Hashtable memberStatusHash = new Hashtable();
		 		 
		ArrayList summaryList = null;
		// Without a "MemberStatus" entry or with an empty row list, nothing is reported for this
		// run and prevHash keeps the older table.
		if (memberListHash != null && memberListHash.size() > 0 && memberListHash.containsKey("MemberStatus")){
			ArrayList attrList = (ArrayList) memberListHash.get("MemberStatus");
			printOut(" membersList :" + attrList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
			if (attrList != null && attrList.size() > 0) {
				ArrayList individualMemberList = new ArrayList();
				
				String member_id = "";
				String host = "";
				String port = "";
				String state = "";
				String role = "";
				

				double isPrimary = 0;
				String domainName = "";
				
				String hostStr = "";
				ArrayList currentMembersList = new ArrayList();
				
				for(int i = 0;  i < attrList.size(); i++){
					 
					individualMemberList = (ArrayList) attrList.get(i);
					printOut(" individualMemberList :" + individualMemberList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
 
					// Row layout: index 1 to 5 are member id, host, port, state and role, each
					// cast to String; index 0 is not read.
					member_id = (String)individualMemberList.get(1);
					host = (String)individualMemberList.get(2);
					port = (String)individualMemberList.get(3);
					state = (String)individualMemberList.get(4);
					role = (String)individualMemberList.get(5);
					ArrayList lineValue = new ArrayList(); 
					lineValue.add(member_id);
					lineValue.add(host);
					lineValue.add(port);
					lineValue.add(state);
					lineValue.add(role);
					
					// Keyed by host alone, so two members on one host keep only the later row,
					// while currentMembersList keeps both host:port entries.
					memberStatusHash.put(host, lineValue );					
					currentMembersList.add(host+":"+port);
					if(firstTime){
						clusterMemberList.add(host+":"+port);
					}
				}
				printOut(" clusterMemberList :" + clusterMemberList + " firstTime :" + firstTime + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
				printOut(" currentMembersList :" + currentMembersList + " firstTime :" + firstTime + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
				printOut(" memberStatusHash :" + memberStatusHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
				printOut(" prevHash :" + prevHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
				firstTime = false;
				Hashtable hostWiseResultHash = new Hashtable();
				if(memberStatusHash != null && memberStatusHash.size() > 0 ){
					Enumeration en = memberStatusHash.keys();
					 
					double primaryVal = 0; 
				 
				 	// switch_flag is reset for each member, so only a member whose role changed
				 	// reports 1.
				 	double switch_flag = 0;
				 	int flag = 0;

					double maxScr = 5;
					summaryList = new ArrayList();
					double hostStatus = 0.00;
					int flag_n = 0;
					
					// Hashtable gives its keys in no fixed order, so per-host and switch rows come
					// out unordered; the counts and status below do not depend on that order.
					while (en.hasMoreElements()){
						hostStr = (String) en.nextElement();
						primaryVal = 0;
						switch_flag = 0;
					 
						individualMemberList = (ArrayList)memberStatusHash.get(hostStr);						
						if(individualMemberList != null && individualMemberList.size() > 0) {
							 
							member_id = (String)individualMemberList.get(0);
							host = (String)individualMemberList.get(1);
							port = (String)individualMemberList.get(2);
							state = (String)individualMemberList.get(3);
							role = (String)individualMemberList.get(4);
							
							// Any role other than PRIMARY, including an unknown one, adds to
							// total_noOfSecondaryNodes, whereas noOfSecondaryNodes further down
							// counts only "secondary".
							isPrimary = 0;
							if(role.equalsIgnoreCase("PRIMARY")){
								isPrimary = 1; 
								total_noOfPrimaryNodes++;
							} else {
								total_noOfSecondaryNodes++;
							}
							
							// score the member state: ONLINE highest, UNREACHABLE lowest
							status_n = 0.00; 
							// With maxScr 5 the scores are 5, 4, 3, 2 and 1; a state not named
							// here keeps 0.
							if(state.equalsIgnoreCase("ONLINE")){
								status_n = maxScr; 
							} else if(state.equalsIgnoreCase("RECOVERING")){
								status_n = (maxScr-1);
							} else if(state.equalsIgnoreCase("OFFLINE")){
								status_n = (maxScr-2);
							} else if(state.equalsIgnoreCase("ERROR")){
								status_n = (maxScr-3);
							} else if(state.equalsIgnoreCase("UNREACHABLE")){
								status_n = (maxScr-4);
							} 
							 
						
							if(state.equalsIgnoreCase("ONLINE")){
								noOfOnlineNodes++;
							} else if(state.equalsIgnoreCase("RECOVERING")){
								noOfRecoveringNodes++;
							} else if(state.equalsIgnoreCase("OFFLINE")){
								noOfOfflineNodes++;
							} else if(state.equalsIgnoreCase("ERROR")){
								noOfErrorNodes++;
							} else if(state.equalsIgnoreCase("UNREACHABLE")){
								noOfUnreachableNodes++;
							}
														 
						
							if(role.equalsIgnoreCase("primary")){
								// Primary and secondary rows carry six fieldSep-separated fields,
								// the last two always "-".
								String str = getValue(member_id)+fieldSep+getValue(host)+fieldSep+getValue(port)+fieldSep+getValue("read-write")+fieldSep+"-"+fieldSep+"-";
								primaryStatusList.add(str);
								noOfPrimaryNodes++; 
							} else if (role.equalsIgnoreCase("secondary")){
								String str = getValue(member_id)+fieldSep+getValue(host)+fieldSep+getValue(port)+fieldSep+getValue("read-only")+fieldSep+"-"+fieldSep+"-";
								secondaryStatusList.add(str);
								noOfSecondaryNodes++;
							}
											
						 
							// On the first run prevHash is empty, so no switch is reported; after
							// that, only hosts present in both polls are compared.
							if(prevHash != null && prevHash.size() > 0){
							 
								if(prevHash.containsKey(hostStr)){
									ArrayList disp = (ArrayList)prevHash.get(hostStr);
									String oldMaster = (String)disp.get(4);
									String currentMaster = role ;
															 
									if (!currentMaster.equalsIgnoreCase(oldMaster)) {
									 
										String failedNode = "-";
										 
										switch_flag = 1.00;
										// Switch row fields: "-", host, "-", "-", old role, new
										// role; summaryList is one list shared by all members, so
										// the put just keeps "Summary" pointing at it.
										String str = getValue(failedNode)+fieldSep+getValue(host)+fieldSep+getValue("-")+fieldSep+getValue("-")+fieldSep+getValue(oldMaster)+fieldSep+getValue(currentMaster);
										
										summaryList.add(str);
										switchInfoHash.put("Summary", summaryList);
									}
								}
							}
							 
							if (isPrimary == 1) {
								primaryVal = 1;
							}
									
							// The per-host list has 2 values when measureCount is 2 or less, 13
							// for 3 to 13, and 15 above 13; the switch flag sits in slot 3 and
							// primaryVal in slot 6.
							ArrayList measureList_disp = new ArrayList();
							
							measureList_disp.add(new Double(status_n));
							measureList_disp.add(new Double(isPrimary));

							if (measureCount > 2) {

								measureList_disp.add(new Double(switch_flag));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(primaryVal));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(-5.0));
								measureList_disp.add(new Double(-5.0));

								if (measureCount > 13) {
									measureList_disp.add(new Double(-5.0));
									measureList_disp.add(new Double(-5.0));

								}
							}
 
							printOut(" host :" + host + " measureList :" + measureList_disp + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
							hostWiseResultHash.put(host, measureList_disp);
							
							// Any ONLINE member sets status to 2 for good, since OFFLINE only sets
							// 1 while no ONLINE has been seen, so the result is 2 if any member is
							// ONLINE, else 1 if any is OFFLINE, else 0.
							if (state.equalsIgnoreCase("online")) {
								status = 2;
								flag_n = 1;
							} else if (state.equalsIgnoreCase("offline")) {
								if (flag_n == 0)
									status = 1;
							}
						}
					}
					printOut(" resultHash :" + hostWiseResultHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
					printOut(" completeList :" + completeList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
					// Each reported host is mapped to the first completeList entry that contains
					// the host as a substring, e.g. host "db1" matches "db1:3306" and is reported
					// as "db1".
					Enumeration en1 = hostWiseResultHash.keys();
					ArrayList currentHostsList = new ArrayList();
					while(en1.hasMoreElements()){
						flag = 0;
						hostStr = (String) en1.nextElement();
						String domainName_n = "";
						for(int i = 0; i < completeList.size(); i++){
							 
							domainName_n = (String)completeList.get(i);
							 
							if(domainName_n.indexOf(hostStr) > -1){
								currentHostsList.add(domainName_n);
								if(domainName_n.indexOf(":") > -1){
									domainName_n = domainName_n.substring(0, domainName_n.indexOf(":"));
								}
								flag = 1;
								break;
							}
						}
						 					 
						// A host with no matching configured entry is not reported.
						if(flag != 0) {
							ArrayList measureList_n = (ArrayList) hostWiseResultHash.get(hostStr); 
							printOut(" domainName :" + domainName_n + " measureList :" +  measureList_n + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
							addNewMeasure(domainName_n, measureList_n);
						}
					}
					printOut(" matchedDomainList :" + currentHostsList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
					// Each configured entry with no matching host adds one unreachable node and is
					// reported by the name before ":".
					if(currentHostsList.size() < completeList.size()){
						for(int i = 0; i < completeList.size(); i++){
							domainName = (String)completeList.get(i);
							if(currentHostsList.indexOf(domainName) < 0){
								noOfUnreachableNodes++;
								ArrayList newDisp = new ArrayList();
								if (domainName.indexOf(":") > -1)
									domainName = domainName.substring(0, domainName.indexOf(":"));
								hostStatus = 0;
								newDisp.add(new Double(hostStatus));
								// The loop gives measureCount values, e.g. 16 gives 0 followed by
								// fifteen -5 values.
								for (int j = 1; j < measureCount; j++) {
									newDisp.add(new Double(-5));
								}
								printOut(" missingHost :" + domainName + " measureList :" + newDisp + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
								addNewMeasure(domainName, newDisp);
							}
						}
					}
					printOut(" hostList :" + currentMembersList + " targetHost :" + targetHost + " portNo :" + portNo); 
					printOut(" noOfUnreachableNodes :" + noOfUnreachableNodes + " targetHost :" + targetHost + " portNo :" + portNo); 
					// Working on a clone leaves clusterMemberList intact for later runs.
					ArrayList tempList1 = (ArrayList) clusterMemberList.clone();
					printOut(" tempList :" + tempList1 + " targetHost :" + targetHost + " portNo :" + portNo); 
					// Example: the first run saw A:3306, B:3306 and C:3306 and this poll has A and
					// B, so one entry is left, noOfOfflineNodes becomes 1 and status 1; if
					// removeAll changes nothing, this block is skipped.
					if(tempList1.removeAll(currentMembersList)){
						printOut(" noOfOfflineNodes :" + tempList1 + " targetHost :" + targetHost + " portNo :" + portNo); 
						if (tempList1.size() > 0) {
							noOfOfflineNodes = tempList1.size();
							status = 1; 
						}
					}

					 
					// Summary layout: -5, -5, then for measureCount above 2: -5, primary,
					// secondary, -5, total primary, total secondary, online, recovering, offline,
					// error and unreachable counts, giving 13 values, plus two more above 13.
					ArrayList summeryList = new ArrayList();
					
					summeryList.add(new Double(-5));
					summeryList.add(new Double(-5));
					
					if (measureCount > 2) { 
						summeryList.add(new Double(-5));
						summeryList.add(new Double(noOfPrimaryNodes)); 
						summeryList.add(new Double(noOfSecondaryNodes));  
						summeryList.add(new Double(-5));
						summeryList.add(new Double(total_noOfPrimaryNodes)); 
						summeryList.add(new Double(total_noOfSecondaryNodes)); 
						summeryList.add(new Double(noOfOnlineNodes));
						summeryList.add(new Double(noOfRecoveringNodes));
						summeryList.add(new Double(noOfOfflineNodes));
						summeryList.add(new Double(noOfErrorNodes));
						summeryList.add(new Double(noOfUnreachableNodes));
						
						
						System.out.println(entity + " totalNumberOfNodes :" + configuredNodeCount);
						 
						if (measureCount > 13) {
							summeryList.add(new Double(configuredNodeCount));
							 
							// This compares distinct reporting hosts with configured entries and
							// replaces the status worked out above.
							if (memberStatusHash.size() < completeList.size()) {
								hostWeightage = 1;
								status = hostWeightage;
							}
							// Runs last, so having no primary gives 0 even when hosts are missing.
							if (total_noOfPrimaryNodes < 1) {
								hostWeightage = 0;
								status = hostWeightage;
							}
						
							summeryList.add(new Double(status));
						}
					}
					
					printOut("Summary summaryList :" + summeryList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
					addNewMeasure("Summary", summeryList);
					 
					printOut(" primaryStatusList :" + primaryStatusList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
					printOut(" secondaryStatusList :" + secondaryStatusList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
					printOut(" switchInfoHash :" + switchInfoHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
					
				} else {
					// Reachable only with an empty member table; the values are added without a
					// measure name.
					measureList = new ArrayList();
					for(int i = 0; i < measureCount; i++){
						measureList.add(new Double(-5));
					}  	
					addNewMeasure(measureList);
					printOut(" measureList :" + measureList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo  );
				}			
				// Saved for role comparison on the next run that has member rows.
				prevHash = memberStatusHash;
			}
		}	
	}
	/**
	 * Clears the same three outputs that debugComputeMeasures resets at its start.
	 */
	public void freetest(){
		switchInfoHash = new Hashtable(); 
		primaryStatusList = new ArrayList();
		secondaryStatusList = new ArrayList();
	}
	
	public void computeMeasures(Hashtable measureTable) {
		debugComputeMeasures(measureTable, false);
	}

	/**
	 * Polls forever, one computeMeasures every 3 seconds; the inner loop runs once per pass and
	 * sleep interruptions are ignored.
	 */
	public static void main(String args[]) {
    	MySQLCluMembTest test = new MySQLCluMembTest(args);
		
		while (true){
			int i = 0;
			while (i < 1) {
				i++;

				try {
					Thread.sleep(3000);
				} catch (Exception e) {
				}
				
				test.computeMeasures(new Hashtable());
			}
		}
	}
	
}
