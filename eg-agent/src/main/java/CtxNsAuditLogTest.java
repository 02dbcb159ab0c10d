/*
 * Turns the eleven counters stored in auditLogHash under reportingName into per-run differences,
 * using the values saved by the previous computeMeasures call as the baseline. The inherited
 * collectMetrics runs first, and a missing or short list clears the baseline and reports nothing.
 * An extra measure is derived from two of the differences, the raw current values are saved for
 * the next call, and a 12-entry list of Doubles goes to addNewMeasure. As elsewhere, -5.0 marks a
 * value that is missing or cannot be differenced.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds one baseline per instance, so the order of computeMeasures calls decides which values each
 * difference is computed against.
 */
public class CtxNsAuditLogTest extends CtxNsTestBase {
    // Variable to store the previous metrics captured from the test
    private ArrayList prevValueList;

    /**
     * Constructor of CtxNsAuditLogTest class
     *
     * @param testCmdLine
     */
    public CtxNsAuditLogTest(String[] testCmdLine) {
        super(testCmdLine);
        // Starting with an empty baseline means the first call's size check on the previous values
        // fails, and every difference on that run is -5.0.
        prevValueList = new ArrayList();
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * Computes the audit log measures from the current and the previous run values.
     */
    public void computeMeasures(Hashtable measureTable) {
        // A ClassCastException from an unexpected entry type, or any other failure, is caught at
        // the end of the method. A failure before the baseline is rebuilt leaves the old baseline
        // in place.
        try {
            collectMetrics();

            // Initialize the current list with null
            ArrayList curValueList = null;
            // Check if the audit log hash is not null and contains the reporting name
            if ((auditLogHash != null) && (auditLogHash.containsKey(reportingName))) {
                // Initialize curValueList with the values associated with the reporting name
                curValueList = (ArrayList) auditLogHash.get(reportingName);
            }

            // Check if the current list is null or the contents of the list are less than 11
            if ((curValueList == null) || (curValueList.size() < 11)) {
                // Resetting here keeps the next good run from differencing against values read
                // before the gap. The method returns without adding a measure.
                prevValueList = new ArrayList();
                return;
            }

            // The below list stores the metrics retrieved from curValueList
            Long currentSuccCharactLog = (Long) curValueList.get(0);
            Long currentSuccCharactHistLog = (Long) curValueList.get(1);
            Long currentFailCharactLog = (Long) curValueList.get(2);
            Long currentLastCharactLog = (Long) curValueList.get(3);
            Long currentSuccSessionAttrLog = (Long) curValueList.get(4);
            Long currentSuccSessionAttrHistLog = (Long) curValueList.get(5);
            Long currentFailSessionAttrLog = (Long) curValueList.get(6);
            Long currentLastSessionAttrLog = (Long) curValueList.get(7);
            Long currentSuccCrossCxtHistLog = (Long) curValueList.get(8);
            Long currentFailCrossCxtHistLog = (Long) curValueList.get(9);
            Long currentLastCrossCxtHistLog = (Long) curValueList.get(10);

            // Each current value starts as the -5.0 sentinel and keeps it when the matching Long
            // is null.
            double currSuccCharactLog = -5.0d;
            double currSuccCharactHistLog = -5.0d;
            double currFailCharactLog = -5.0d;
            double currLastCharactLog = -5.0d;
            double currSuccSessionAttrLog = -5.0d;
            double currSuccSessionAttrHistLog = -5.0d;
            double currFailSessionAttrLog = -5.0d;
            double currLastSessionAttrLog = -5.0d;
            double currSuccCrossCxtHistLog = -5.0d;
            double currFailCrossCxtHistLog = -5.0d;
            double currLastCrossCxtHistLog = -5.0d;


            // For example, a null at index 2 leaves currFailCharactLog at -5.0, which makes
            // diffFailCharactLog -5.0 on this run and on the next run as well, because the
            // sentinel is saved in the baseline.
            if (currentSuccCharactLog != null) {
                currSuccCharactLog = currentSuccCharactLog.doubleValue();
            }
            if (currentSuccCharactHistLog != null) {
                currSuccCharactHistLog = currentSuccCharactHistLog.doubleValue();
            }
            if (currentFailCharactLog != null) {
                currFailCharactLog = currentFailCharactLog.doubleValue();
            }
            if (currentLastCharactLog != null) {
                currLastCharactLog = currentLastCharactLog.doubleValue();
            }
            if (currentSuccSessionAttrLog != null) {
                currSuccSessionAttrLog = currentSuccSessionAttrLog.doubleValue();
            }
            if (currentSuccSessionAttrHistLog != null) {
                currSuccSessionAttrHistLog = currentSuccSessionAttrHistLog.doubleValue();
            }
            if (currentFailSessionAttrLog != null) {
                currFailSessionAttrLog = currentFailSessionAttrLog.doubleValue();
            }
            if (currentLastSessionAttrLog != null) {
                currLastSessionAttrLog = currentLastSessionAttrLog.doubleValue();
            }
            if (currentSuccCrossCxtHistLog != null) {
                currSuccCrossCxtHistLog = currentSuccCrossCxtHistLog.doubleValue();
            }
            if (currentFailCrossCxtHistLog != null) {
                currFailCrossCxtHistLog = currentFailCrossCxtHistLog.doubleValue();
            }
            if (currentLastCrossCxtHistLog != null) {
                currLastCrossCxtHistLog = currentLastCrossCxtHistLog.doubleValue();
            }

            // The below list stores the metrics retrieved from prevValueList
            double previousSuccCharactLog = -5.0d;
            double previousSuccCharactHistLog = -5.0d;
            double previousFailCharactLog = -5.0d;
            double previousLastCharactLog = -5.0d;
            double previousSuccSessionAttrLog = -5.0d;
            double previousSuccSessionAttrHistLog = -5.0d;
            double previousFailSessionAttrLog = -5.0d;
            double previousLastSessionAttrLog = -5.0d;
            double previousSuccCrossCxtHistLog = -5.0d;
            double previousFailCrossCxtHistLog = -5.0d;
            double previousLastCrossCxtHistLog = -5.0d;


            // The baseline indices match curValueList one to one. The size check of 11 guards
            // every cast, so an empty baseline yields -5.0 for every previous value.
            if ((prevValueList != null) && (prevValueList.size() >= 11)) {
                previousSuccCharactLog = ((Double) prevValueList.get(0)).doubleValue();
                previousSuccCharactHistLog = ((Double) prevValueList.get(1)).doubleValue();
                previousFailCharactLog = ((Double) prevValueList.get(2)).doubleValue();
                previousLastCharactLog = ((Double) prevValueList.get(3)).doubleValue();
                previousSuccSessionAttrLog = ((Double) prevValueList.get(4)).doubleValue();
                previousSuccSessionAttrHistLog = ((Double) prevValueList.get(5)).doubleValue();
                previousFailSessionAttrLog = ((Double) prevValueList.get(6)).doubleValue();
                previousLastSessionAttrLog = ((Double) prevValueList.get(7)).doubleValue();
                previousSuccCrossCxtHistLog = ((Double) prevValueList.get(8)).doubleValue();
                previousFailCrossCxtHistLog = ((Double) prevValueList.get(9)).doubleValue();
                previousLastCrossCxtHistLog = ((Double) prevValueList.get(10)).doubleValue();
            }

            // Each difference stays -5.0 unless timeSinceLastTest, the previous value and the
            // current value are all non-negative.
            double diffSuccCharactLog = -5.0d;
            double diffSuccCharactHistLog = -5.0d;
            double diffFailCharactLog = -5.0d;
            double diffLastCharactLog = -5.0d;
            double diffSuccSessionAttrLog = -5.0d;
            double diffSuccSessionAttrHistLog = -5.0d;
            double diffFailSessionAttrLog = -5.0d;
            double diffLastSessionAttrLog = -5.0d;
            double diffSuccCrossCxtHistLog = -5.0d;
            double diffFailCrossCxtHistLog = -5.0d;
            double diffLastCrossCxtHistLog = -5.0d;


            if ((timeSinceLastTest < 0.0d) || (previousSuccCharactLog < 0.0d) || (currSuccCharactLog < 0.0d)) {
                // No usable previous value, so no difference can be computed
                diffSuccCharactLog = -5.0d;
            } else {
                // Subtraction of current-previous to get the value of difference
                diffSuccCharactLog = currSuccCharactLog - previousSuccCharactLog;
            }
            // For example, a previous value of 120 and a current value of 150 give a
            // diffSuccCharactHistLog of 30. Either side being -5.0 gives -5.0.
            if ((timeSinceLastTest < 0.0d) || (previousSuccCharactHistLog < 0.0d) || (currSuccCharactHistLog < 0.0d)) {
                diffSuccCharactHistLog = -5.0d;
            } else {
                diffSuccCharactHistLog = currSuccCharactHistLog - previousSuccCharactHistLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousFailCharactLog < 0.0d) || (currFailCharactLog < 0.0d)) {
                diffFailCharactLog = -5.0d;
            } else {
                diffFailCharactLog = currFailCharactLog - previousFailCharactLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousLastCharactLog < 0.0d) || (currLastCharactLog < 0.0d)) {
                diffLastCharactLog = -5.0d;
            } else {
                diffLastCharactLog = currLastCharactLog - previousLastCharactLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousSuccSessionAttrLog < 0.0d) || (currSuccSessionAttrLog < 0.0d)) {
                diffSuccSessionAttrLog = -5.0d;
            } else {
                diffSuccSessionAttrLog = currSuccSessionAttrLog - previousSuccSessionAttrLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousSuccSessionAttrHistLog < 0.0d) || (currSuccSessionAttrHistLog < 0.0d)) {
                diffSuccSessionAttrHistLog = -5.0d;
            } else {
                diffSuccSessionAttrHistLog = currSuccSessionAttrHistLog - previousSuccSessionAttrHistLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousFailSessionAttrLog < 0.0d) || (currFailSessionAttrLog < 0.0d)) {
                diffFailSessionAttrLog = -5.0d;
            } else {
                diffFailSessionAttrLog = currFailSessionAttrLog - previousFailSessionAttrLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousLastSessionAttrLog < 0.0d) || (currLastSessionAttrLog < 0.0d)) {
                diffLastSessionAttrLog = -5.0d;
            } else {
                diffLastSessionAttrLog = currLastSessionAttrLog - previousLastSessionAttrLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousSuccCrossCxtHistLog < 0.0d) || (currSuccCrossCxtHistLog < 0.0d)) {
                diffSuccCrossCxtHistLog = -5.0d;
            } else {
                diffSuccCrossCxtHistLog = currSuccCrossCxtHistLog - previousSuccCrossCxtHistLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousFailCrossCxtHistLog < 0.0d) || (currFailCrossCxtHistLog < 0.0d)) {
                diffFailCrossCxtHistLog = -5.0d;
            } else {
                diffFailCrossCxtHistLog = currFailCrossCxtHistLog - previousFailCrossCxtHistLog;
            }
            if ((timeSinceLastTest < 0.0d) || (previousLastCrossCxtHistLog < 0.0d) || (currLastCrossCxtHistLog < 0.0d)) {
                diffLastCrossCxtHistLog = -5.0d;
            } else {
                diffLastCrossCxtHistLog = currLastCrossCxtHistLog - previousLastCrossCxtHistLog;
            }


            // Derived from two differences rather than from stored values. With
            // diffSuccCharactHistLog at 30 and diffSuccCharactLog at 12, the result is 18. If
            // either difference is negative, including the -5.0 sentinel, the result stays -5.0,
            // while a zero difference still counts.
            double successTotalDifference = -5.0d;
            if ((diffSuccCharactHistLog >= 0) && (diffSuccCharactLog >= 0) ) {
                successTotalDifference = diffSuccCharactHistLog - diffSuccCharactLog;
            }

            // Get the current run values to be used during the next test run
            prevValueList = new ArrayList();
            // The baseline is saved in curValueList order, matching the indices read at the top of
            // the method. Adding a counter requires updating this list, the reads and both size
            // checks together.
            prevValueList.add(new Double(currSuccCharactLog));
            prevValueList.add(new Double(currSuccCharactHistLog));
            prevValueList.add(new Double(currFailCharactLog));
            prevValueList.add(new Double(currLastCharactLog));
            prevValueList.add(new Double(currSuccSessionAttrLog));
            prevValueList.add(new Double(currSuccSessionAttrHistLog));
            prevValueList.add(new Double(currFailSessionAttrLog));
            prevValueList.add(new Double(currLastSessionAttrLog));
            prevValueList.add(new Double(currSuccCrossCxtHistLog));
            prevValueList.add(new Double(currFailCrossCxtHistLog));
            prevValueList.add(new Double(currLastCrossCxtHistLog));


            // The measure list has 12 entries: the eleven differences in curValueList order, with
            // successTotalDifference inserted as the second entry.
            ArrayList measureList = new ArrayList();
            measureList.add(new Double(diffSuccCharactLog));
            measureList.add(new Double(successTotalDifference));
            measureList.add(new Double(diffSuccCharactHistLog));
            measureList.add(new Double(diffFailCharactLog));
            measureList.add(new Double(diffLastCharactLog));
            measureList.add(new Double(diffSuccSessionAttrLog));
            measureList.add(new Double(diffSuccSessionAttrHistLog));
            measureList.add(new Double(diffFailSessionAttrLog));
            measureList.add(new Double(diffLastSessionAttrLog));
            measureList.add(new Double(diffSuccCrossCxtHistLog));
            measureList.add(new Double(diffFailCrossCxtHistLog));
            measureList.add(new Double(diffLastCrossCxtHistLog));

            // This is reached only after every step succeeds, and it hands the 12-entry list to
            // the inherited addNewMeasure.
            addNewMeasure(measureList);
        } catch (Exception ex) {
            // The failure is reported to standard output and to the inherited error log as a stack
            // trace string, then printed. No exception leaves the method.
            System.out.println("[CtxNsAuditLogTest] Exception occured while calling the computeMeasures method " + ex);
            logToErrorFile("ERROR", "CtxNsAuditLogTest",
                EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    } // End of the computeMeasures method

}
