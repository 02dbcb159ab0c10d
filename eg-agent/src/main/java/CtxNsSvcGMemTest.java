/*
 * Turns per-member load-balancer data for the reporting node into one measure list per service
 * group member and one summary list per service group. computeMeasures calls collectMetrics, then
 * reads this node's member rows from the inherited serviceGroupMemberHash and its group rows from
 * serviceGroupHash, converting each member field to a double with -5 marking a missing value. Four
 * cumulative counters become per-run deltas against prevValueHash, which carries raw values from
 * one run to the next, so results depend on calls being made in sequence on the same instance.
 * Member values are folded into per-group totals as members are read, and groups left without a
 * summary are then reported with zeros by reportPendingServiceGroups.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
     This test measures the service group members and reports a summary
     for each service group. The parameters "Show_up_server_only" and
     "Show_primary_node_only" control whether all members are reported or
     only the members in the UP state, and whether only the primary node
     reports at all.
*/

public class CtxNsSvcGMemTest extends CtxNsLBTestBase{

    /**
     * Maps each member name (with '?' turned into ':') to its service group fields from row
     * indexes 12 to 19; rebuilt from empty on every run that reaches the member loop, and emptied
     * by freeTest and when no member data is found.
     */
    public Hashtable ddHash = new Hashtable();
  
    /**
     * Raw last, traffic, memory and cpu values from the previous run, keyed by member name; each
     * entry is a four-element list of Doubles, and the whole table is replaced after each member
     * loop completes.
     */
    private Hashtable prevValueHash = new Hashtable();
    private boolean isShowOnlyUpServer = false;
    private boolean isShowPrimaryNodeOnly = false;
    public boolean is621Mgr =  false;

    public CtxNsSvcGMemTest(String[] testSpecificArgs){
	super(testSpecificArgs);
	setMeasureCount(measureCount);
	isNewDynamicInfoTest = true;
	// Each flag is set only when its parameter is present; "True" or "Yes" in any case turns it
	// on, and any other text turns it off.
	String temp1 = getValueForParam("Show_up_server_only");
	if(temp1 != null){
	    if(temp1.trim().equalsIgnoreCase("True") || 
	       temp1.trim().equalsIgnoreCase("Yes"))
		isShowOnlyUpServer = true;
	    else
		isShowOnlyUpServer = false;
	}
	temp1 = getValueForParam("Show_primary_node_only");
	if(temp1 != null){
	    if(temp1.trim().equalsIgnoreCase("True") || 
	       temp1.trim().equalsIgnoreCase("Yes"))
		isShowPrimaryNodeOnly = true;
	    else
		isShowPrimaryNodeOnly = false;
	}
    }

    /**
       Releases the data held by this test.
    */
    public void freeTest(){
	ddHash = new Hashtable();
    }


    /**
       Collects the metrics and reports one measure list per service
       group member and one summary measure list per service group.
    */
    public void computeMeasures(Hashtable measureTable){
	try{
	    collectMetrics();
	    // Skip reporting for secondary nodes if only the
	    // primary should be monitored
	    if(isShowPrimaryNodeOnly && haHash != null
	       && haHash.containsKey(reportingName)){
		ArrayList temp1 = (ArrayList)haHash.get(reportingName);
		// The role list must hold more than one element before its first element is read; when
		// that role is not PRIMARY the run returns before prevValueHash is touched, so the next
		// reported deltas span both intervals.
		if(temp1 != null && temp1.size() > 1){
		    String temp2 = (String)temp1.get(0);
		    if(temp2 != null && !temp2.equalsIgnoreCase("PRIMARY"))
			return;
		}
	    }

	    Enumeration keys;
	    Hashtable currentStateHash = null;
	    // Both tables are keyed by reportingName; the member table's value maps member names to
	    // rows of at least 20 fields, and the group table's value maps group names to rows whose
	    // indexes 0 and 2 feed the group state and effective state.
	    if(serviceGroupMemberHash != null && 
	       serviceGroupMemberHash.containsKey(reportingName))
		currentStateHash = (Hashtable)serviceGroupMemberHash.get
		    (reportingName);

	    Hashtable allServiceGroupHash = null;
	    if(serviceGroupHash != null && serviceGroupHash.containsKey
	       (reportingName))
		allServiceGroupHash = (Hashtable)serviceGroupHash.get
		    (reportingName);

	    // With no member rows, every known group is still reported as an empty summary, and
	    // prevValueHash is cleared so the next run reports -5 deltas rather than a difference
	    // spanning the gap.
	    if(currentStateHash == null || currentStateHash.size() == 0){
		if(allServiceGroupHash != null && allServiceGroupHash.size() >0)
		    reportPendingServiceGroups(allServiceGroupHash,null);
		prevValueHash = new Hashtable();
		ddHash = new Hashtable();
		return;
	    }

	    ddHash = new Hashtable();
	    Hashtable newPrevValueHash = new Hashtable();
	    Hashtable serviceGroupNameHash = new Hashtable();
	    keys = currentStateHash.keys();
	    while(keys.hasMoreElements()){
		String svrName = (String)keys.nextElement();
		ArrayList currentStateArr = (ArrayList)currentStateHash.get(
		    svrName);
		// Rows shorter than 20 fields are skipped entirely: no measure, no summary contribution
		// and no stored previous value, so that member's next deltas are -5.
		if(currentStateArr == null || currentStateArr.size() < 20)
		    continue;
		// Keys hold ':' as '?'; restoring it matters because the group name is later cut at the
		// first ':' and prevValueHash is stored and looked up under the restored name.
		svrName = svrName.replace('?',':');
		
		String status = (String)currentStateArr.get(0);
		Long lbCount = (Long)currentStateArr.get(1);
		Long weight = (Long)currentStateArr.get(2);
		Long perf = (Long)currentStateArr.get(3);
		Long mLb = (Long)currentStateArr.get(4);
		Long mTran = (Long)currentStateArr.get(5);
		Long transferred = (Long)currentStateArr.get(6);
		Long received = (Long)currentStateArr.get(7);
		Long lastUsed = (Long)currentStateArr.get(8);
		Long trafficUsed = (Long)currentStateArr.get(9);
		Long memUsed = (Long)currentStateArr.get(10);
		Long cpuUsed = (Long)currentStateArr.get(11);
		String sgName = (String)currentStateArr.get(12);
		String sgDdId = (String)currentStateArr.get(13);
		Integer sgMemberCount = (Integer)currentStateArr.get(14);
		String sgUpCountPdId = (String)currentStateArr.get(15);
		Integer sgMemberUpCount = (Integer)currentStateArr.get(16);
		Long sgState = (Long)currentStateArr.get(17);
		String sgEffecState = (String)currentStateArr.get(18);
		Long haState = (Long)currentStateArr.get(19);
		
		ArrayList temp2 = new ArrayList();
		temp2.add(sgName);
		temp2.add(sgDdId);
		temp2.add(sgMemberCount);
		temp2.add(sgUpCountPdId);
		temp2.add(sgMemberUpCount);
		temp2.add(sgState);
		temp2.add(sgEffecState);
		temp2.add(haState);

		ddHash.put(svrName,temp2);

		// -5 marks a value that is missing or unknown; every later step treats a negative value as
		// unknown.
		double stateValue = -5;
		double lbCountValue = -5;
		double weightValue = -5;
		double perfValue = -5;
		double mLbValue = -5;
		double mTranValue = -5;
		double transValue = -5;
		double recValue = -5;
		double lastValue = -5;
		double trafficValue = -5;
		double cpuValue = -5;
		double memValue = -5;

		if(lbCount != null)
		    lbCountValue = lbCount.doubleValue();
		if(weight != null)
		    weightValue = weight.doubleValue();
		if(perf != null)
		    perfValue = perf.doubleValue();
		if(mLb != null)
		    mLbValue = mLb.doubleValue();
		if(mTran != null)
		    mTranValue = mTran.doubleValue();
		if(transferred != null)
		    transValue = transferred.doubleValue();
		if(received != null)
		    recValue = received.doubleValue();
		if(lastUsed != null)
		    lastValue = lastUsed.doubleValue();
		if(trafficUsed != null)
		    trafficValue = trafficUsed.doubleValue();
		if(cpuUsed != null)
		    cpuValue = cpuUsed.doubleValue();
		if(memUsed != null)
		    memValue = memUsed.doubleValue();

		// get the values from previous run collection
		double prevLastValue = -5;
		double prevTrafficValue = -5;
		double prevMemValue = -5;
		double prevCpuValue = -5;
		if(prevValueHash != null && prevValueHash.containsKey(svrName)){
		    ArrayList prevArr = (ArrayList)prevValueHash.get(svrName);
		    // Only a complete four-value entry is used; otherwise all four previous values stay -5
		    // and all four deltas come out as -5.
		    if(prevArr != null && prevArr.size() == 4){
			prevLastValue = ((Double)prevArr.get(0)).
			    doubleValue();
			prevTrafficValue = ((Double)prevArr.get(1)).
			    doubleValue();
			prevMemValue = ((Double)prevArr.get(2)).
			    doubleValue();
			prevCpuValue = ((Double)prevArr.get(3)).
			    doubleValue();
		    }
		}

		
		// Status text maps to UP 0, DOWN 1, out of service 2, transition out of service 3, down
		// while going out of service 4 and UNKNOWN -1; any other text leaves -5.
		if(status != null){
		    if(status.equalsIgnoreCase("UP"))
			stateValue = 0;
		    else if(status.equalsIgnoreCase("DOWN"))
			stateValue = 1;
		    else if(status.equalsIgnoreCase("OFS") ||
			    status.equalsIgnoreCase("Out of Service"))
			stateValue = 2;
		    else if(status.equalsIgnoreCase("TROFS") ||
			    status.equalsIgnoreCase
			    ("Transition Out of Service"))
			stateValue = 3;
		    else if(status.equalsIgnoreCase("TROFS_DOWN") ||
			    status.equalsIgnoreCase
			    ("Down When going Out of Service"))
			stateValue = 4;
		    else if(status.equalsIgnoreCase("UNKNOWN"))
			stateValue = -1;
		}
		double trafficCountValue = -5;
		double activeTranValue = -5;
		double totalTrafficValue = -5;
		double directHitCountValue = -5;
		
		double lastDelta = -5;
		double trafficDelta = -5;
		double memDelta = -5;
		double cpuDelta = -5;
		// A delta needs a non-negative timeSinceLastTest and a known previous value; for example a
		// previous value of 1000 and a current value of 1500 give 500. A counter that went down
		// gives a negative delta, which later steps treat as unknown.
		if(timeSinceLastTest < 0 || prevLastValue < 0)
		    lastDelta = -5;
		else
		    lastDelta = lastValue - prevLastValue;
		if(timeSinceLastTest < 0 || prevTrafficValue < 0)
		    trafficDelta = -5;
		else
		    trafficDelta = trafficValue - prevTrafficValue;
		if(timeSinceLastTest < 0 || prevMemValue < 0)
		    memDelta = -5;
		else
		    memDelta = memValue - prevMemValue;
		if(timeSinceLastTest < 0 || prevCpuValue < 0)
		    cpuDelta = -5;
		else
		    cpuDelta = cpuValue - prevCpuValue;
		
		// Publish the new collected values into the hashtable.
		ArrayList tempArrayList = new ArrayList ();
		// Raw values are stored, before the MB scaling below, so the next run subtracts like from
		// like.
		tempArrayList.add(new Double(lastValue));
		tempArrayList.add(new Double(trafficValue));
		tempArrayList.add(new Double(memValue));
		tempArrayList.add(new Double(cpuValue));
		
		newPrevValueHash.put(svrName, tempArrayList);
		
		// the first two deltas are reported in MB
		if(lastDelta > 0)
		    lastDelta = lastDelta/(1024*1024);
		// For example 3145728 becomes 3.0; the > 0 test leaves -5 markers untouched, and the
		// memory and cpu deltas are not scaled.
		if(trafficDelta > 0)
		    trafficDelta = trafficDelta/(1024*1024);
		
		//Update the measures here
		ArrayList measureList = new ArrayList();
		// Member list order is state, load-balance count, weight, perf, mLb, mTran, transferred,
		// received, then the four deltas; the summary lists keep this order for their first twelve
		// positions.
		measureList.add(new Double(stateValue));
		measureList.add(new Double(lbCountValue));
		measureList.add(new Double(weightValue));
		measureList.add(new Double(perfValue));
		measureList.add(new Double(mLbValue));
		measureList.add(new Double(mTranValue));
		measureList.add(new Double(transValue));
		measureList.add(new Double(recValue));
		measureList.add(new Double(lastDelta));
		measureList.add(new Double(trafficDelta));
		measureList.add(new Double(memDelta));
		measureList.add(new Double(cpuDelta));
		// When more than 12 measures are configured, five more values are appended, each -5 in
		// this code, to fill the extra positions.
		if(measureCount > 12){
		    measureList.add(new Double(trafficCountValue));
		    measureList.add(new Double(activeTranValue));
		    measureList.add(new Double(totalTrafficValue));
		    measureList.add(new Double(directHitCountValue));
		    measureList.add(new Double(-5));
		}
		// the service group is the part of the member name before ':'
		String groupName = svrName;
		// Because indexOf must be above 0, a name without ':' or starting with ':' is used whole;
		// for example "sg1:srv1" gives group "sg1".
		if(groupName.indexOf(":") > 0)
		    groupName = groupName.substring(0,groupName.indexOf(":")).trim();

		ArrayList sgVal = (ArrayList)serviceGroupNameHash.get(
		    groupName);
		// The first member of a group creates its 16-value running summary and later members add
		// to it. Summaries are built before the UP-only filter below, so members hidden from the
		// member report still count in the group totals.
		if(sgVal == null || sgVal.size() < 16){
		    ArrayList serverInfoVal = (ArrayList)
			allServiceGroupHash.get(groupName);
		    // A group missing from the group table gets no summary, and this continue also skips
		    // reporting this member's own measures.
		    if(serverInfoVal == null || serverInfoVal.size() < 3)
			continue;
		    String effecValue = (String)serverInfoVal.get(0);
		    String state1 = (String)serverInfoVal.get(2);
		    double groupState = getServiceGroupState(effecValue);
		    double effecState = getServiceEffecState(state1);

		    double memberCount = 1;
		    double upCount = 0;
		    if(stateValue == 0)
			upCount = 1;
		    ArrayList newSgVal = new ArrayList();
		    // Positions 0 and 3 (state and perf) are not summed and stay -5 in the summary; 12 and
		    // 13 hold group state and effective state, 14 and 15 the member and UP counts.
		    newSgVal.add(new Double(-5));
		    newSgVal.add(new Double(lbCountValue));
		    newSgVal.add(new Double(weightValue));
		    newSgVal.add(new Double(-5));
		    newSgVal.add(new Double(mLbValue));
		    newSgVal.add(new Double(mTranValue));
		    newSgVal.add(new Double(transValue));
		    newSgVal.add(new Double(recValue));
		    newSgVal.add(new Double(lastDelta));
		    newSgVal.add(new Double(trafficDelta));
		    newSgVal.add(new Double(memDelta));
		    newSgVal.add(new Double(cpuDelta));
		    newSgVal.add(new Double(groupState));
		    newSgVal.add(new Double(effecState));
		    newSgVal.add(new Double(memberCount));
		    newSgVal.add(new Double(upCount));
		    serviceGroupNameHash.put(groupName,newSgVal);
		}
		else{
		    // For example a group holding 2 members with 1 UP, joined by an UP member, becomes 3
		    // members with 2 UP.
		    double memberCount = 1 + ((Double)sgVal.get(14)).doubleValue();
		    double upCount = ((Double)sgVal.get(15)).doubleValue();
		    if(stateValue == 0)
			upCount = 1 + upCount;
		    
		    double sgLastDelta = lastDelta;
		    double sgTrafficDelta = trafficDelta;
		    double sgMemDelta = memDelta;
		    double sgCpuDelta = cpuDelta;
		    // A negative delta means unknown, so it is left out of the running total, which stays
		    // -5 only while no member's delta is known. For example, totals 2.0 then -5 give 2.0,
		    // and a later 1.5 gives 3.5.
		    sgLastDelta = addKnown(sgLastDelta, ((Double)sgVal.get(8)).doubleValue());
		    sgTrafficDelta = addKnown(sgTrafficDelta, ((Double)sgVal.get(9)).doubleValue());
		    sgMemDelta = addKnown(sgMemDelta, ((Double)sgVal.get(10)).doubleValue());
		    sgCpuDelta = addKnown(sgCpuDelta, ((Double)sgVal.get(11)).doubleValue());
		    // These sums leave out members whose value was missing (-5).
		    double sgLbCount = addKnown(lbCountValue, ((Double)sgVal.get(1)).doubleValue());
		    double sgWeight = addKnown(weightValue, ((Double)sgVal.get(2)).doubleValue());
		    double sgMLb = addKnown(mLbValue, ((Double)sgVal.get(4)).doubleValue());
		    double sgTotalTran = addKnown(mTranValue, ((Double)sgVal.get(5)).doubleValue());
		    double sgTran = addKnown(transValue, ((Double)sgVal.get(6)).doubleValue());
		    double sgReceived = addKnown(recValue, ((Double)sgVal.get(7)).doubleValue());
		    sgVal.set(1,new Double(sgLbCount));
		    sgVal.set(2,new Double(sgWeight));
		    sgVal.set(4,new Double(sgMLb));
		    sgVal.set(5,new Double(sgTotalTran));
		    sgVal.set(6,new Double(sgTran));
		    sgVal.set(7,new Double(sgReceived));
		    sgVal.set(8,new Double(sgLastDelta));
		    sgVal.set(9,new Double(sgTrafficDelta));
		    sgVal.set(10,new Double(sgMemDelta));
		    sgVal.set(11,new Double(sgCpuDelta));
		    sgVal.set(14,new Double(memberCount));
		    sgVal.set(15,new Double(upCount));
		    serviceGroupNameHash.put(groupName,sgVal);
		}

		// Only states above 0 are hidden, so UP (0), UNKNOWN (-1) and unmatched status (-5)
		// members are still reported when the flag is on.
		if(isShowOnlyUpServer && stateValue >0){
		    System.out.println("[CtxNsSvcGMemTest] This server is not " +
				   "UP state " + svrName);
		    continue;
		}
		else
		    addNewMeasure(svrName,measureList);
	    }
	    
	    // In the next run, the previous values will be this run's values.
	    prevValueHash = newPrevValueHash;

	    keys = serviceGroupNameHash.keys();
	    while(keys.hasMoreElements()){
		String sgName = (String)keys.nextElement();
		ArrayList sgVal = (ArrayList)serviceGroupNameHash.get(
		    sgName);
		// Each summary becomes a 12-value list, or 17 values when more than 12 measures are
		// configured, reported under the group name plus ":Summary".
		if(sgVal == null || sgVal.size() < 16)
		    continue;
		ArrayList newSgVal = new ArrayList();
		newSgVal.add((Double)sgVal.get(0));
		newSgVal.add((Double)sgVal.get(1));
		newSgVal.add((Double)sgVal.get(2));
		newSgVal.add((Double)sgVal.get(3));
		newSgVal.add((Double)sgVal.get(4));
		newSgVal.add((Double)sgVal.get(5));
		newSgVal.add((Double)sgVal.get(6));
		newSgVal.add((Double)sgVal.get(7));
		newSgVal.add((Double)sgVal.get(8));
		newSgVal.add((Double)sgVal.get(9));
		newSgVal.add((Double)sgVal.get(10));
		newSgVal.add((Double)sgVal.get(11));
		if(measureCount > 12){
		    newSgVal.add((Double)sgVal.get(12));
		    newSgVal.add((Double)sgVal.get(13));
		    double totMem = ((Double)sgVal.get(14)).doubleValue();
		    double upMem = ((Double)sgVal.get(15)).doubleValue();
		    // Counts are floored at 0 and the UP percentage is capped at 100; for example 3 UP of
		    // 4 members gives 75, while a group with no counted members gets -5.
		    if(totMem < 0)
			totMem = 0;
		    if(upMem < 0)
			upMem = 0;
		    double upPercent = -5;
		
		    if(totMem > 0){
			upPercent = (upMem/totMem)*100;
			if(upPercent > 100)
			    upPercent = 100;
		    }
		    newSgVal.add(new Double(totMem));
		    newSgVal.add(new Double(upMem));
		    newSgVal.add(new Double(upPercent));
		}
		addNewMeasure(sgName+":Summary",
			      newSgVal);
	    }
	    // Runs after the summary loop so it can skip every group that already got a summary,
	    // reporting only groups that had no usable member rows.
	    reportPendingServiceGroups(allServiceGroupHash,
				       serviceGroupNameHash);
	} catch(Exception e){ 
	    // An exception ends the run with only a log; if it comes before the member loop finishes,
	    // prevValueHash keeps the earlier run's values.
	    System.out.println("[CtxNsSvcGMemTest] Exception occured while calling " +
		"the computeMeasures method " + e);
	    logToErrorFile("ERROR","CtxNsSvcGMemTest",
	       EgInstallInfo.getStackTraceAsString(e));
	    e.printStackTrace(); }
    }

    /**
     * Each group in allServiceGroupHash with no entry in serviceGroupNameHash, or every group when
     * that table is null, is reported as its name plus ":Summary" with state and perf -5 and the
     * other first twelve values 0; rows under 3 fields are skipped.
     */
    private void reportPendingServiceGroups(Hashtable allServiceGroupHash,
					    Hashtable serviceGroupNameHash){
	Enumeration groupNames = allServiceGroupHash.keys();
	while(groupNames.hasMoreElements()){
	    String serverName1 = (String)groupNames.nextElement();
	    if(serviceGroupNameHash != null && serviceGroupNameHash.containsKey(
		   serverName1))
		continue;

	    ArrayList serverInfoVal = (ArrayList)allServiceGroupHash.get(
		serverName1);
	    if(serverInfoVal == null || serverInfoVal.size() < 3)
		continue;
	    ArrayList newSgVal = new ArrayList();

	    newSgVal.add(new Double(-5));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(-5));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));
	    newSgVal.add(new Double(0));

	    // With more than 12 measures the list also gets group state, effective state, zero member
	    // and UP counts, and -5 for the UP percentage, since there are no members to divide by.
	    if(measureCount > 12){
		String effecValue = (String)serverInfoVal.get(0);
		String state = (String)serverInfoVal.get(2);
		double groupState = getServiceGroupState(effecValue);
		double effecState = getServiceEffecState(state);
		newSgVal.add(new Double(groupState));
		newSgVal.add(new Double(effecState));
		newSgVal.add(new Double(0));
		newSgVal.add(new Double(0));
		newSgVal.add(new Double(-5));
	    }
	    addNewMeasure(serverName1+":Summary",
			  newSgVal);
	}
    }

    /**
     * Adds a member's value to a group's running total, leaving out either one when it is negative
     * (unknown); -5 when neither is known.
     */
    private static double addKnown(double value, double total){
	// A measured 0 counts as known, so adding 0 to an unknown total gives 0 rather than -5.
	return (value < 0) ? total : ((total < 0) ? value : value + total);
    }

    /**
     * ENABLED gives 1, DISABLED 0, and null, blank or other text -5; matching ignores case, but
     * surrounding spaces prevent a match because only the length test trims.
     */
    private double getServiceGroupState(String value){
	double retValue = -5;
	if(value != null && value.trim().length() >0){
	    if(value.equalsIgnoreCase("ENABLED"))
		retValue = 1;
	    else if(value.equalsIgnoreCase("DISABLED"))
		retValue = 0;
	}
	return retValue;
    }

    /**
     * Effective state scale is UP 100, PARTIAL-UP 75, OUT OF SERVICE 50, PARTIAL-DOWN 25, DOWN 10,
     * anything else -5; as above, surrounding spaces prevent a match.
     */
    private double getServiceEffecState(String value){
	double retValue = -5;
	if(value != null && value.trim().length() >0){
	    if(value.equalsIgnoreCase("UP"))
		retValue = 100;
	    else if(value.equalsIgnoreCase("PARTIAL-UP"))
		retValue = 75;
	    else if(value.equalsIgnoreCase("OUT OF SERVICE"))
		retValue = 50;
	    else if(value.equalsIgnoreCase("PARTIAL-DOWN"))
		retValue = 25;
	    else if(value.equalsIgnoreCase("DOWN"))
		retValue = 10;
	}
	return retValue;
    }
}
