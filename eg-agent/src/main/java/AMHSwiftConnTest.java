/*
 * Waits for a JvmHelperThread to finish or for the configured timeout to run out, then reports one
 * "status" measure per entry of the helper's result table. computeMeasures creates the helper and
 * polls it in steps of up to 250 ms. Once the helper is done it reads the status code, status flag
 * and result table. Each result key becomes an info row whose value comes from getStatus, or -5
 * when the value is missing, blank or fails to convert.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

public class AMHSwiftConnTest extends AMHBase {
    
    /**
     * Holds the single measure name; getMeasureList returns it, and computeMeasures uses it as the
     * key into each per-info result map.
     */
    private static final ArrayList measureNameList = new ArrayList();

    static {
        measureNameList.add("status");
    }
	
	public AMHSwiftConnTest(String argList[]) {
        super(argList);
        isNewDynamicInfoTest = true;
	}
	
	public void computeMeasures(Hashtable measureTable) {
        JvmHelperThread jvmHelperThreadObj = new JvmHelperThread(entity, AMHSwiftConnTest.this, urlStr, userName, password, true);
        long sleepTimeInMs = 250;
        long timeElapsedInMs = 0;
        long timeOutInMs = timeout;
        int statusCode = 0;
        // every 5th poll the elapsed time is re-measured from the clock
        int queryTimerCheckpoint = 0;
        long taskStartedAt;
        long taskCompletedAt;
        taskStartedAt = System.currentTimeMillis();
        Hashtable resultTable = null;
        boolean retStatus = false;
        while (true) {
            // Sleeping comes before the first check, so even a helper that finishes at once is
            // read only after one sleep.
            suspendForPeriod(sleepTimeInMs);
            if (jvmHelperThreadObj.isDone()) {
                statusCode = jvmHelperThreadObj.getStatusCode();
                retStatus = jvmHelperThreadObj.isStatus();
                resultTable = jvmHelperThreadObj.getResult();
                break;
            }

            // Between checkpoints, elapsed time is only the sum of requested sleeps, which
            // undercounts whenever a sleep overruns; the periodic clock reading corrects that
            // drift.
            if (++queryTimerCheckpoint >= 5) {
                queryTimerCheckpoint = 0;
                taskCompletedAt = System.currentTimeMillis();
                timeElapsedInMs = taskCompletedAt - taskStartedAt;
            } else {
                timeElapsedInMs = timeElapsedInMs + sleepTimeInMs;
            }
            // On timeout the helper's connection is closed and statusCode keeps its initial 0, so
            // no measures are added for this run.
            if (timeElapsedInMs >= timeOutInMs || sleepTimeInMs <= 0) {
                jvmHelperThreadObj.closeJVMconnectionWhenInterrupt();
                break;
            }

            // The last sleep is shortened to fit the deadline, e.g. timeout 1000 and elapsed 900
            // give a 100 ms final sleep.
            long timeLeftInMs = timeOutInMs - timeElapsedInMs;
            if (timeLeftInMs < sleepTimeInMs) {
                sleepTimeInMs = timeLeftInMs;
            }
        }
        try {
            // Only status code 100 together with a true flag and a non-empty table is treated as a
            // result worth reporting.
            if (statusCode == 100 && retStatus && resultTable != null && resultTable.size() > 0) {
                String info = null;
                Enumeration dataEnum = resultTable.keys();
                while (dataEnum.hasMoreElements()) {
                    info = (String) dataEnum.nextElement();
                    // Each value in the result table is a map from measure name to raw value for
                    // that info key.
                    HashMap h = (HashMap) resultTable.get(info);
                    double status = -5;
                    Object obj = h.get((String) measureNameList.get(0));

                    if (obj != null) {
                        try {
                            String s = obj.toString().trim();
                            s = s.trim();
                            if (s != null && s.length() > 0) {
                                status = getStatus(s);
                            }
                        } catch (Exception e1) {
                            status = -5;
                        }
                    }
                    double statusFinal = status;
                    ArrayList measureList = new ArrayList();
                    measureList.add(new Double(statusFinal));
                    System.out.println(entity + " Info ==>" + info + " MeasureList ==>" + measureList);
                    // The result key is used unchanged as the info name of the row.
                    addNewMeasure(info, measureList);
                }
            }
        } catch (Exception e) {
            // A cast failure here ends the loop, but rows already added by addNewMeasure stay.
            System.out.println(e.toString() + " in " + entity + " JMX mode...");
        }
    }
    @Override
    public ArrayList getMeasureList() {
        return measureNameList;
    }

    public static void main(String args[]) {
        AMHSwiftConnTest jmxApm = new AMHSwiftConnTest(args);
        jmxApm.computeMeasures(new Hashtable());
    }
    
}
