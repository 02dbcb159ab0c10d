/*
 * Reports one measure list per service group for the reporting node, read from the inherited
 * serviceGroupHash after collectMetrics runs. Each group row supplies an admin status, an
 * identifier recorded in ddHash and an effective state, which are mapped to numbers with -5 for
 * missing or unrecognised text. No values are carried between runs apart from ddHash, which is
 * rebuilt each time.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsSvcGroupTest extends CtxNsLBTestBase{

    /**
     * Group name to the identifier at row index 1; groups whose identifier is null are left out.
     */
    public Hashtable ddHash = new Hashtable();
  
    private boolean isShowPrimaryNodeOnly = false;
  

    public CtxNsSvcGroupTest(String[] testSpecificArgs){
	super(testSpecificArgs);
	setMeasureCount(measureCount);
	isNewDynamicInfoTest = true;
	// Set only when the parameter is present; "True" or "Yes" in any case enables it, other text
	// disables it.
	String temp1 = getValueForParam("Show_primary_node_only");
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
       Collects the metrics and reports the state and the effective
       state of each service group.
    */
    public void computeMeasures(Hashtable measureTable){
	try{
	    collectMetrics();
	    // Skip reporting for secondary nodes if only the
	    // primary should be monitored
	    if(isShowPrimaryNodeOnly && haHash != null
	       && haHash.containsKey(reportingName)){
		ArrayList temp1 = (ArrayList)haHash.get(reportingName);
		// A node whose role list has at least two elements and whose first element is not PRIMARY
		// reports nothing this run.
		if(temp1 != null && temp1.size() > 1){
		    String temp2 = (String)temp1.get(0);
		    if(temp2 != null && !temp2.equalsIgnoreCase("PRIMARY"))
			return;
		}
	    }

	    Enumeration keys;
	    Hashtable currentStateHash = null;
	    if(serviceGroupHash != null && serviceGroupHash.containsKey
	       (reportingName))
		currentStateHash = (Hashtable)serviceGroupHash.get
		    (reportingName);

	    // No group rows means nothing is reported and ddHash is emptied.
	    if(currentStateHash == null || currentStateHash.size() == 0){
		ddHash = new Hashtable();
		return;
	    }

	    ddHash = new Hashtable();

	    keys = currentStateHash.keys();
	    while(keys.hasMoreElements()){
		String svrGroupName = (String)keys.nextElement();
		ArrayList currentStateArr = (ArrayList)currentStateHash.get(
		    svrGroupName);
		// Rows need status, identifier and effective state; shorter rows produce no measure and no
		// ddHash entry.
		if(currentStateArr == null || currentStateArr.size() < 3)
		    continue;
		

		String status = (String)currentStateArr.get(0);
		String ddId = (String)currentStateArr.get(1);
		if(ddId != null){
		    ddHash.put(svrGroupName,ddId);
		}
		String effecState = (String)currentStateArr.get(2);

		double stateValue = -5;
		double effecValue = -5;

		// Here ENABLED maps to 0 and DISABLED to 1; null or other text stays -5.
		if(status != null){
		    if(status.equalsIgnoreCase("ENABLED"))
			stateValue = 0;
		    else if(status.equalsIgnoreCase("DISABLED"))
			stateValue = 1;
		}
		
		// Effective state uses the scale UP 100, PARTIAL-UP 75, OUT OF SERVICE 50, PARTIAL-DOWN
		// 25, DOWN 10; other text gives -5.
		if(effecState != null){
		    if(effecState.equalsIgnoreCase("UP"))
			effecValue = 100;
		    else if(effecState.equalsIgnoreCase("PARTIAL-UP"))
			effecValue = 75;
		    else if(effecState.equalsIgnoreCase("OUT OF SERVICE"))
			effecValue = 50;
		    else if(effecState.equalsIgnoreCase("PARTIAL-DOWN"))
			effecValue = 25;
		    else if(effecState.equalsIgnoreCase("DOWN"))
			effecValue = 10;
		}

		ArrayList measureList = new ArrayList();
		measureList.add(new Double(stateValue));
		// The effective state is sent only when more than one measure is configured, so a
		// single-measure setup gets just the state.
		if(measureCount > 1){
		    measureList.add(new Double(effecValue));
		}

		addNewMeasure(svrGroupName,measureList);
	    }
	} catch(Exception e){ 
	    // An exception stops the remaining groups for this run and is only logged.
	    System.out.println("[CtxNsSvcGroupTest] Exception occured while calling the computeMeasures method " + e);  
	    logToErrorFile("ERROR","CtxNsSvcGroupTest",
	       EgInstallInfo.getStackTraceAsString(e));
	    e.printStackTrace(); }
    }
}
