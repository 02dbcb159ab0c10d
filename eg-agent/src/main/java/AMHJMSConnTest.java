/*
 * Builds a JvmHelperThread from the inherited entity, URL and credentials, waits on it until it
 * reports done or the inherited timeout passes, and then turns its result table into one
 * five-value measure list per name through addNewMeasure. The result table maps each name to a map
 * keyed by the entries of measureNameList, so that list fixes both which keys are read and the
 * order of values in every reported list. No measure is added unless the helper ends with status
 * code 100 and a true status flag.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

/**********************************************************************
*
* Purpose: Test a JMS Connection
*
**********************************************************************/
public class AMHJMSConnTest extends AMHBase {

	/**
	 * Shared by all instances and handed out as is by getMeasureList; entry i here must match case
	 * i of the switch in computeMeasures and position i of each reported list.
	 */
	private static final ArrayList measureNameList = new ArrayList();

	static {
		measureNameList.add("total");
		measureNameList.add("totalActive");
		measureNameList.add("totalInactive");
		measureNameList.add("totalTimedOut");
		measureNameList.add("sessionsPerConnection");
	}

	public AMHJMSConnTest(String args[]) {
		super(args);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable measureTable) {


		JvmHelperThread jvmHelperThread = new JvmHelperThread(
									 entity, this, urlStr, userName, password, true);

		long millisInc = 250;
		long accMillis = 0L;
		Hashtable rt = null;
		int tryCounter = 0;
		long startTime = System.currentTimeMillis();
		int statusCode = 0;
		boolean testStatus = false;

		// poll the helper thread until it finishes or the timeout elapses
		while (true) {
			// The pause comes before the first isDone check, so one suspendForPeriod call of 250
			// ms happens even when the helper has already finished.
			suspendForPeriod (millisInc);
			if (jvmHelperThread.isDone ()) {
				statusCode = jvmHelperThread.getStatusCode ();
				testStatus = jvmHelperThread.isStatus ();
				rt = jvmHelperThread.getResult ();
				break;
			}
			// Every fifth pass replaces the summed sleep lengths with the real elapsed time from
			// the clock, since the sum can drift from it; the other passes just add the sleep
			// length.
			if (++tryCounter >= 5) {
				tryCounter = 0;
				accMillis = System.currentTimeMillis () - startTime;
			} else {
				accMillis += millisInc;
			}
			// On timeout the helper's connection is closed and statusCode stays 0, so nothing is
			// reported. Example with timeout 900: passes end at 250, 500 and 750, the sleep then
			// shrinks to 150, and the fourth pass reaches 900 and stops.
			if (accMillis >= timeout || millisInc <= 0L) {

				jvmHelperThread.closeJVMconnectionWhenInterrupt();
				break;
			}
			long remaining = timeout - accMillis;
			if (remaining < millisInc) {
				millisInc = remaining;
			}

		}
		if (statusCode == 100 && testStatus) {
			System.out.println("Result Table : " + rt);
			try {
				if (rt != null && rt.size() > 0) {
					Iterator iter = rt.keySet ().iterator();
					while (iter.hasNext()) {
						String name = (String) iter.next();
						Map mp = (HashMap) rt.get (name);

						// A measure stays -5.0 when its key is missing or its text is not a
						// number; for example " 12 " becomes 12.0 after trimming, while "n/a"
						// stays -5.0.
						double total = -5.0;
						double totalActive = -5.0;
						double totalInactive = -5.0;
						double totalTimedOut = -5.0;
						double sessionsPerConnection = -5.0;

						for (int i = 0; i < measureNameList.size (); i++) {
							Object obj = mp.get ((String) measureNameList.get (i));
							double value = -5.0;
							try {
								if (obj != null) {
									value = Double.parseDouble (obj.toString().trim());
								}
							} catch (Exception ex) {
								value = -5.0;
							}
							switch (i) {
								case 0:
									total = value;
									break;
								case 1:
									totalActive = value;
									break;
								case 2:
									totalInactive = value;
									break;
								case 3:
									totalTimedOut = value;
									break;
								case 4:
									sessionsPerConnection = value;
									break;
							}

						}

						ArrayList list = new ArrayList();
						list.add (new Double(total));
						list.add (new Double(totalActive));
						list.add (new Double(totalInactive));
						list.add (new Double(totalTimedOut));
						list.add (new Double(sessionsPerConnection));
						addNewMeasure(name, list);
					}
				}

			} catch (Exception e) {
				// A name whose entry is null or not a HashMap throws out of the loop into this
				// catch, so names after it get no measures in this run.
				System.out.println(e.toString() + " in " + entity + " JMX mode...");
			}
		}
	}


	@Override
	public ArrayList getMeasureList() {
		return measureNameList;
	}

	/**
	 * Runs one measurement from the command line, passing the arguments to the inherited
	 * constructor.
	 */
	public static void main (String[] args) {

		AMHJMSConnTest amhJMSConnTest = new AMHJMSConnTest (args);
		amhJMSConnTest.computeMeasures (new Hashtable());

	}
}
