/*
 * Runs the checkWebSite.py script through the base class, reads the HTTP status code from its
 * output lines and reports it as a single measure, keeping the HTTP reason text aside in
 * httpReasonStr. computeMeasures sends the measure, while main runs the same path with sending
 * switched off, so a run can be checked from the printed output alone. initData must run before
 * parsing, because it recreates the one-slot list the parser writes into.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class TrexWebTest extends TrexBase {

	String scriptStr = "checkWebSite.py";
	
	/*************************/
	/* Variables for Measures*/
	/*************************/
	public static final ArrayList dummyMeasList = new ArrayList();
	static {
		// One placeholder value, matching the single slot of measList, so a failed run still
		// reports a measure of the same shape.
		dummyMeasList.add(NaDbl);
	}
	
	/**
	 * Lines in the form the script writes; the parser below looks for the Response-Status and
	 * Response-Reason markers seen here.
	 */
	static ArrayList refMeasList;
	static {
		refMeasList = new ArrayList();
		refMeasList.add("[4768, 0.000] >> starting checkWebSite (at Thu Jan 21 15:10:59 2016)");
		refMeasList.add("[4768, 0.000] args: ()");
		refMeasList.add("[4768, 0.001] keys: {}");
		refMeasList.add("[4768, 0.039] the url for testing : http://<host>:<port>/TREXHttpServer/TrexIsapiExt.dll");
		refMeasList.add("[4768, 0.055] Response-Status: 200");
		refMeasList.add("[4768, 0.055] Response-Reason: (OK)");
		refMeasList.add("[4768, 0.055] <?xml version=\"1.0\" encoding=\"utf-8\" ?><AdminResponse><ShowServers><ServerList><Server><ServerType>0</ServerType><isActive>YES</isActive><Location><Host>trexhost.example</Host><Port>30103</Port></Location><SGroup></SGroup><PIDList><PID>1264</PID></PIDList></Server></ServerList><Return><ReturnCode>0</ReturnCode><ErrorText>No error</ErrorText></Return></ShowServers></AdminResponse>");
		refMeasList.add("[4768, 0.055] ------------------------------------------------ ");
		refMeasList.add("[4768, 0.055] HTTP Connection is OK");
		refMeasList.add("[4768, 0.055] status : 200");
		refMeasList.add("[4768, 0.055] 0");
		refMeasList.add("[4768, 0.055] << ending checkWebSite, rc = 0 (RC_TEST_OK), after 0.054 secs");
	}

	ArrayList measList = null;
	public String httpReasonStr = null;
	
	public TrexWebTest (String[] args) {
		super(args);
		setMeasureCount(measureCount);
		printOut("Script is " +scriptStr );
	}
	
	/**
	 * <pre>
	 * Function resets the measure list and the HTTP reason before every run,
	 * so that every run gets new measures through computeMeasures().
	 * </pre>
	 */
	public void initData() {
		// Slot 0 is pre-filled so the later set(0, ...) has an index to write to; on an empty list
		// that call would throw IndexOutOfBoundsException.
		measList = new ArrayList();
		measList.add(NaDbl);
		httpReasonStr = null;
	}	

	/*******************************************************************/
	/* Runs the script and parses the HTTP status and reason.
	 * The measures are only sent when sendMeasures is set.
	 */ 
	public void debugComputeMeasures(Hashtable measureTable, boolean sendMeasures){
		
		printOut("Coming to compute measures ");
		initData();
		ArrayList outputList = null;
		outputList = execScript(scriptStr);

		if (outputList == null) {
			printOut("No output received. Sending dummy measures");
			if (sendMeasures) {
				addNewMeasure(dummyMeasList);
			}
			return;
		}

		ArrayList output = (ArrayList) outputList.get(0);		// lines written by the test script
		
		if (errorInOutput(output, scriptStr)) {
			printOut("Error output received. Sending dummy measures");
			if (sendMeasures) {
				addNewMeasure(dummyMeasList);
			}
			return;
		}

		String line;
		String valueStr;
		Double _status=null;
		int index;


		for (int i = 0; i < output.size(); i++) {
			line = (String) output.get(i);
			valueStr = null;
			index = line.indexOf("Response-Status");
			if (index > -1)
			{
				// Skips the marker and the colon after it, so "[4768, 0.055] Response-Status: 200"
				// yields "200", parsed as 200.0. If parsing fails, slot 0 still takes _status,
				// which is null unless an earlier line gave a status.
				valueStr = line.substring(index + "Response-Status".length() + 1).trim();
				try {
					_status = new Double(valueStr);
				} catch (Exception e) {
					printOut("Error parsing httpCode " + valueStr + " : "+ e.toString());
					logToErrorFile("ERROR", entity, "Error parsing httpCode " + valueStr + " : "+ e.toString());
				}
				measList.set(0, _status);
			}
			
			index = line.indexOf("Response-Reason");
			if (index > -1)
			{
				valueStr = line.substring(index + "Response-Reason".length() + 1).trim();
				httpReasonStr = valueStr;				
				// Stops at the first reason line, so any status line after it is not read.
				break;				
			}
		}
		
		// no reason is reported for the success case
		if ( _status != null && _status.doubleValue() == 200 ){
			httpReasonStr = null;
		}
		
		printOut("Adding measure " + measList);
		printOut("DD Str = " + httpReasonStr);

		if (sendMeasures){
			addNewMeasure(measList);
		}
	
	}
	/**
	 * Normal entry point; always sends either the parsed measure or the dummy measure.
	 */
	public void computeMeasures(Hashtable measureTable) {
		debugComputeMeasures(measureTable, true);
	}
	
	/**
	 * Runs one parse without sending anything, only printing the measure and the reason.
	 */
	public static void main(String[] args){
		TrexWebTest measObj = new TrexWebTest (args);
		measObj.debugComputeMeasures(null, false);
	}
}
