import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Measure test that reports one difference per auth policy label key. The baseline is kept per
 * key, so labels can appear and disappear between runs.
 */
public class CtxNsAuthPLTest extends CtxNsTestBase {
    // Variable to store the previous metrics captured from the test
    private Hashtable prevValueHash;

    /**
     * Constructor of CtxNsAuthPLTest class
     *
     * @param testCmdLine
     */
    public CtxNsAuthPLTest(String[] testCmdLine) {
        super(testCmdLine);

        prevValueHash = new Hashtable();
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * Computes one measure per auth policy label from the current and the previous run values.
     */
    public void computeMeasures(Hashtable measureTable) {
        try {
            collectMetrics();

            // Initialize the current hash with null
            Hashtable curValueHash = null;
            // Check if the auth policy label hash is not null and contains the reporting name
            if ((authPolicyLabelHash != null) && (authPolicyLabelHash.containsKey(reportingName))) {
                // Initialize curValueHash with the values associated with the reporting name
                curValueHash = (Hashtable) authPolicyLabelHash.get(reportingName);
            }

            // Check if the current hash is null or empty
            if ((curValueHash == null) || (curValueHash.size() == 0)) {
                // An empty or missing result clears all per-key baselines.
                prevValueHash = new Hashtable();
                return;
            }

            // Built fresh so that keys absent in this run drop out of the baseline. A label that
            // returns later starts again at -5.0.
            Hashtable nextValueHash = new Hashtable();
            Enumeration metricKeys = curValueHash.keys();
            // Hashtable key order is not defined, so measures are added per key in no fixed order.
            while (metricKeys.hasMoreElements()) {
                String metricKey = (String) metricKeys.nextElement();
                double currValueForMetric = -5.0d;
                Long curVal = (Long) curValueHash.get(metricKey);
                if (curVal != null) {
                    currValueForMetric = curVal.doubleValue();
                }
                double prevValForMetric = -5.0d;
                if (prevValueHash != null && prevValueHash.containsKey(metricKey)) {
                    Double prevValForMetricDouble = (Double) prevValueHash.get(metricKey);
                    if (prevValForMetricDouble != null) {
                        prevValForMetric = prevValForMetricDouble.doubleValue();
                    }
                }
                double diffValForMetric = -5.0d;
                double diffCalcValForMetric;
                // A new key, a null previous or current value or a negative timeSinceLastTest
                // reports -5.0 for that key.
                if ((timeSinceLastTest < 0.0d) || (prevValForMetric < 0.0d) || (currValueForMetric < 0.0d)) {
                    diffCalcValForMetric = -5.0d;
                }
                else {
                    diffCalcValForMetric = currValueForMetric - prevValForMetric;
                }
                // Get the current run values to be used during the next test run
                nextValueHash.put(metricKey, new Double(currValueForMetric));
                ArrayList measureList = new ArrayList();
                measureList.add(new Double(diffCalcValForMetric));
                addNewMeasure(metricKey, measureList);
            }

            // Swapped in only after every key has been processed. An exception part-way through
            // leaves the old baseline in place.
            prevValueHash = nextValueHash;
        } catch (Exception ex) {
            System.out.println("[CtxNsAuthPLTest] Exception occured while calling the computeMeasures method " + ex);
            logToErrorFile("ERROR", "CtxNsAuthPLTest",
                EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    } // End of the computeMeasures method
}
