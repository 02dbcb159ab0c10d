/*
 * Builds a JvmHelperThread from the inherited entity, URL and credentials, waits on it in steps of
 * up to 250 ms until it is done or the inherited timeout passes, and then reports one single-value
 * measure per name in its result table. Each name maps to a map read under the single key
 * "status", whose trimmed text is converted by the inherited getStatus. Nothing is added unless
 * the helper finished with status code 100 and a true status flag.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class AMHJMSQTest extends AMHBase {
	private static final ArrayList measureNameList = new ArrayList();
	static {
		measureNameList.add("status");

	}

	public AMHJMSQTest (String[] args) {
		super (args);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures (Hashtable measureTable) {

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
			suspendForPeriod (millisInc);
			if (jvmHelperThread.isDone ()) {
				statusCode = jvmHelperThread.getStatusCode ();
				testStatus = jvmHelperThread.isStatus ();
				rt = jvmHelperThread.getResult ();
				break;
			}
			// Elapsed time is the sum of the sleep lengths, corrected from the real clock on every
			// fifth pass.
			if (++tryCounter >= 5) {
				tryCounter = 0;
				accMillis = System.currentTimeMillis () - startTime;
			} else {
				accMillis += millisInc;
			}
			// When the timeout is reached, the helper's connection is closed and statusCode is
			// left at 0, which skips all reporting below.
			if (accMillis >= timeout || millisInc <= 0L) {

				jvmHelperThread.closeJVMconnectionWhenInterrupt();
				break;
			}
			long remaining = timeout - accMillis;
			// Shortens the last sleep to what is left, e.g. 150 ms when 850 of a 1000 ms timeout
			// have passed.
			if (remaining < millisInc) {
				millisInc = remaining;
			}

		}


		try  {

			if (statusCode == 100 && testStatus) {

				if (rt != null && rt.size() > 0) {
					Iterator iter = rt.keySet ().iterator();
					while (iter.hasNext()) {
						String name = (String) iter.next();
						// A null or non-HashMap entry throws to the outer catch, which ends the
						// loop for the remaining names.
						Map mp = (HashMap) rt.get (name);

						// -5.0 is reported when the key is absent, its text is blank after
						// trimming, or getStatus throws.
						double value0 = -5.0;
						double value = -5.0;

						Object obj = mp.get ((String) measureNameList.get (0));
						try {
							if (obj != null) {
								 String strObj = obj.toString().trim();
								if (strObj != null && strObj.length () > 0) {
									value = getStatus (strObj.trim());
								}
							}
						} catch (Exception ex) {
							value = -5.0;
						}

						value0 = value;
						ArrayList list = new ArrayList();
						list.add (new Double(value0));
						addNewMeasure(name, list);
					}
				}

			}
		} catch (Exception e) {
			System.out.println (e.toString() + " in " + entity + " JMX mode...");
		}
	}


	@Override
	public ArrayList getMeasureList () {
		return measureNameList;
	}

	public static void main (String[] args) {

		// Command-line entry point that runs a single measurement.
		AMHJMSQTest amhJMSQTest = new AMHJMSQTest (args);
		amhJMSQTest.computeMeasures (new Hashtable());

	}
}
