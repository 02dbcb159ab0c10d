/*
 * Turns the cumulative counters found in appFwHash into per-run differences. Each computeMeasures
 * call runs the inherited collectMetrics, then reads a list of at least 33 Longs stored under
 * reportingName. It subtracts the values that the previous call saved in prevValueList. The raw
 * current values then become the baseline for the next call, two start times are rescaled, and a
 * 33-entry list of Doubles goes to addNewMeasure. The value -5.0 marks anything missing or not
 * differenceable, so results depend on the state left by the previous call.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps one baseline list per instance, so each instance tracks one reportingName across its
 * successive computeMeasures calls.
 */
public class CtxNsAppFwTest extends CtxNsTestBase {
    // Variable to store the previous metrics captured from the test
    private ArrayList prevValueList;

    /**
     * Constructor of CtxNsAppFwTest class
     *
     * @param testCmdLine
     */
    public CtxNsAppFwTest(String[] testCmdLine) {
        super(testCmdLine);

        // An empty baseline makes the first computeMeasures call fail the size check on the
        // previous values. Every differenced measure on that run is therefore -5.0.
        prevValueList = new ArrayList();
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * Computes the measures of the application framework from the current and the previous run values.
     */
    public void computeMeasures(Hashtable measureTable) {
        // Every step below runs inside this try. A failure before the baseline is rebuilt, such as
        // a ClassCastException on a non-Long entry, leaves prevValueList as it was and adds no
        // measure.
        try {

            // Collect the metrics
            collectMetrics();

            // Initialize the current list with null
            ArrayList curValueList = null;
            // Check if the AppFw Hash is not null and contains the reporting name
            if ((appFwHash != null) && (appFwHash.containsKey(reportingName))) {
                // Initialize curValueList with the values associated with the reporting name
                curValueList = (ArrayList) appFwHash.get(reportingName);
            }

            // Check if the current list is null or the contents of the list are less than 33
            if ((curValueList == null) || (curValueList.size() < 33)) {
                // Clearing the baseline when data is missing or too short means the next good run
                // reports -5.0 instead of a difference against values from before the gap. The
                // early return adds no measure for this run.
                prevValueList = new ArrayList();
                return;
            }

            // The below list stores the metrics retrieved from curValueList
            Long currentNumRunningLong = (Long) curValueList.get(0);
            // Positions 0 to 32 have fixed meanings that the rest of the method relies on. Each
            // entry is cast to Long, and a null entry is allowed and handled below.
            Long currentNumSuccessLong = (Long) curValueList.get(1);
            Long currentNumDestroyedLong = (Long) curValueList.get(2);
            Long currentNumFailedToStartLong = (Long) curValueList.get(3);
            Long currentNumFailedToStopLong = (Long) curValueList.get(4);
            Long currentNumFailedDuringEntryLong = (Long) curValueList.get(5);
            // Positions 6 and 7 are the only values reported as current values rather than
            // differences. They are left out of the saved baseline.
            Long currentMinStartTimeLong = (Long) curValueList.get(6);
            Long currentMaxStartTimeLong = (Long) curValueList.get(7);
            Long currentNumStartRequestsLong = (Long) curValueList.get(8);
            Long currentNumStopRequestsLong = (Long) curValueList.get(9);
            Long currentNumUninstallRequestsLong = (Long) curValueList.get(10);
            Long currentNumUpdateRequestsLong = (Long) curValueList.get(11);
            // Positions 12 to 17 repeat the start time and request counters under the Ent prefix,
            // and positions 18 to 24 do the same under the Bundle prefix.
            Long currentEntMinStartTimeLong = (Long) curValueList.get(12);
            Long currentEntMaxStartTimeLong = (Long) curValueList.get(13);
            Long currentEntNumStartRequestsLong = (Long) curValueList.get(14);
            Long currentEntNumStopRequestsLong = (Long) curValueList.get(15);
            Long currentEntNumUninstallRequestsLong = (Long) curValueList.get(16);
            Long currentEntNumUpdateRequestsLong = (Long) curValueList.get(17);
            Long currentBundleMinStartTimeLong = (Long) curValueList.get(18);
            Long currentBundleMaxStartTimeLong = (Long) curValueList.get(19);
            Long currentBundleNumStartRequestsLong = (Long) curValueList.get(20);
            Long currentBundleNumStopRequestsLong = (Long) curValueList.get(21);
            Long currentBundleNumUninstallRequestsLong = (Long) curValueList.get(22);
            Long currentBundleNumUpdateRequestsLong = (Long) curValueList.get(23);
            Long currentBundleNumEvaluationLong = (Long) curValueList.get(24);
            Long currentCPResolutionNumSuccessLong = (Long) curValueList.get(25);
            Long currentCPResolutionNumFailureLong = (Long) curValueList.get(26);

            // The two CP resolution times at positions 27 and 28 are differenced like the
            // counters, not reported raw as positions 6 and 7 are.
            Long currentCPResolutionMinTimeTakenLong = (Long) curValueList.get(27);
            Long currentCPResolutionMaxTimeTakenLong = (Long) curValueList.get(28);

            Long currentCPResolutionNumTotalAttemptsLong = (Long) curValueList.get(29);
            Long currentCPResolutionNumUnsuccessfulLong = (Long) curValueList.get(30);
            Long currentCPResolutionTotalTimeLong = (Long) curValueList.get(31);
            Long currentNumCPAvailableLong = (Long) curValueList.get(32);

            // -5.0 is the sentinel for "no value". It stays in place whenever the matching Long is
            // null, and every later check detects it by testing for a value below zero.
            double currentNumRunning = -5.0d;
            double currentNumSuccess = -5.0d;
            double currentNumDestroyed = -5.0d;
            double currentNumFailedToStart = -5.0d;
            double currentNumFailedToStop = -5.0d;
            double currentNumFailedDuringEntry = -5.0d;
            double currentMinStartTime = -5.0d;
            double currentMaxStartTime = -5.0d;
            double currentNumStartRequests = -5.0d;
            double currentNumStopRequests = -5.0d;

            double currentNumUninstallRequests = -5.0d;
            double currentNumUpdateRequests = -5.0d;
            double currentEntMinStartTime = -5.0d;
            double currentEntMaxStartTime = -5.0d;
            double currentEntNumStartRequests = -5.0d;
            double currentEntNumStopRequests = -5.0d;
            double currentEntNumUninstallRequests = -5.0d;
            double currentEntNumUpdateRequests = -5.0d;
            double currentBundleMinStartTime = -5.0d;
            double currentBundleMaxStartTime = -5.0d;

            double currentBundleNumStartRequests = -5.0d;
            double currentBundleNumStopRequests = -5.0d;
            double currentBundleNumUninstallRequests = -5.0d;
            double currentBundleNumUpdateRequests = -5.0d;
            double currentBundleNumEvaluation = -5.0d;
            double currentCPResolutionNumSuccess = -5.0d;
            double currentCPResolutionNumFailure = -5.0d;
            double currentCPResolutionMinTimeTaken = -5.0d;
            double currentCPResolutionMaxTimeTaken = -5.0d;

            double currentCPResolutionNumTotalAttempts = -5.0d;
            double currentCPResolutionNumUnsuccessful = -5.0d;
            double currentCPResolutionTotalTime = -5.0d;
            double currentNumCPAvailable = -5.0d;

            // Each guard converts one Long to double only when present. For example, a null at
            // position 0 leaves currentNumRunning at -5.0, so diffNumRunning is -5.0 and the saved
            // baseline also holds -5.0 for it.
            if (currentNumRunningLong != null) {
                currentNumRunning = currentNumRunningLong.doubleValue();
            }
            if (currentNumSuccessLong != null) {
                currentNumSuccess = currentNumSuccessLong.doubleValue();
            }
            if (currentNumDestroyedLong != null) {
                currentNumDestroyed = currentNumDestroyedLong.doubleValue();
            }
            if (currentNumFailedToStartLong != null) {
                currentNumFailedToStart = currentNumFailedToStartLong.doubleValue();
            }
            if (currentNumFailedToStopLong != null) {
                currentNumFailedToStop = currentNumFailedToStopLong.doubleValue();
            }
            if (currentNumFailedDuringEntryLong != null) {
                currentNumFailedDuringEntry = currentNumFailedDuringEntryLong.doubleValue();
            }
            // The start times go through the same conversion but are not differenced and not
            // saved. They are used only by the scaling step and the measure list.
            if (currentMinStartTimeLong != null) {
                currentMinStartTime = currentMinStartTimeLong.doubleValue();
            }
            if (currentMaxStartTimeLong != null) {
                currentMaxStartTime = currentMaxStartTimeLong.doubleValue();
            }
            if (currentNumStartRequestsLong != null) {
                currentNumStartRequests = currentNumStartRequestsLong.doubleValue();
            }
            if (currentNumStopRequestsLong != null) {
                currentNumStopRequests = currentNumStopRequestsLong.doubleValue();
            }
            if (currentNumUninstallRequestsLong != null) {
                currentNumUninstallRequests = currentNumUninstallRequestsLong.doubleValue();
            }
            if (currentNumUpdateRequestsLong != null) {
                currentNumUpdateRequests = currentNumUpdateRequestsLong.doubleValue();
            }
            if (currentEntMinStartTimeLong != null) {
                currentEntMinStartTime = currentEntMinStartTimeLong.doubleValue();
            }
            if (currentEntMaxStartTimeLong != null) {
                currentEntMaxStartTime = currentEntMaxStartTimeLong.doubleValue();
            }
            if (currentEntNumStartRequestsLong != null) {
                currentEntNumStartRequests = currentEntNumStartRequestsLong.doubleValue();
            }
            if (currentEntNumStopRequestsLong != null) {
                currentEntNumStopRequests = currentEntNumStopRequestsLong.doubleValue();
            }
            if (currentEntNumUninstallRequestsLong != null) {
                currentEntNumUninstallRequests = currentEntNumUninstallRequestsLong.doubleValue();
            }
            if (currentEntNumUpdateRequestsLong != null) {
                currentEntNumUpdateRequests = currentEntNumUpdateRequestsLong.doubleValue();
            }
            if (currentBundleMinStartTimeLong != null) {
                currentBundleMinStartTime = currentBundleMinStartTimeLong.doubleValue();
            }
            if (currentBundleMaxStartTimeLong != null) {
                currentBundleMaxStartTime = currentBundleMaxStartTimeLong.doubleValue();
            }
            if (currentBundleNumStartRequestsLong != null) {
                currentBundleNumStartRequests = currentBundleNumStartRequestsLong.doubleValue();
            }
            if (currentBundleNumStopRequestsLong != null) {
                currentBundleNumStopRequests = currentBundleNumStopRequestsLong.doubleValue();
            }
            if (currentBundleNumUninstallRequestsLong != null) {
                currentBundleNumUninstallRequests = currentBundleNumUninstallRequestsLong.doubleValue();
            }
            if (currentBundleNumUpdateRequestsLong != null) {
                currentBundleNumUpdateRequests = currentBundleNumUpdateRequestsLong.doubleValue();
            }
            if (currentBundleNumEvaluationLong != null) {
                currentBundleNumEvaluation = currentBundleNumEvaluationLong.doubleValue();
            }
            if (currentCPResolutionNumSuccessLong != null) {
                currentCPResolutionNumSuccess = currentCPResolutionNumSuccessLong.doubleValue();
            }
            if (currentCPResolutionNumFailureLong != null) {
                currentCPResolutionNumFailure = currentCPResolutionNumFailureLong.doubleValue();
            }
            if (currentCPResolutionMinTimeTakenLong != null) {
                currentCPResolutionMinTimeTaken = currentCPResolutionMinTimeTakenLong.doubleValue();
            }
            if (currentCPResolutionMaxTimeTakenLong != null) {
                currentCPResolutionMaxTimeTaken = currentCPResolutionMaxTimeTakenLong.doubleValue();
            }
            if (currentCPResolutionNumTotalAttemptsLong != null) {
                currentCPResolutionNumTotalAttempts = currentCPResolutionNumTotalAttemptsLong.doubleValue();
            }
            if (currentCPResolutionNumUnsuccessfulLong != null) {
                currentCPResolutionNumUnsuccessful = currentCPResolutionNumUnsuccessfulLong.doubleValue();
            }
            if (currentCPResolutionTotalTimeLong != null) {
                currentCPResolutionTotalTime = currentCPResolutionTotalTimeLong.doubleValue();
            }
            if (currentNumCPAvailableLong != null) {
                currentNumCPAvailable = currentNumCPAvailableLong.doubleValue();
            }

            // The below list stores the metrics retrieved from prevValueList
            double prevNumRunning = -5.0d;
            // The baseline holds 31 values, not 33, because the two start times at current
            // positions 6 and 7 are not saved. From the stop request counter onward, a baseline
            // index is the current index minus 2; for example, NumStopRequests is current index 9
            // but baseline index 7.
            double prevNumSuccess = -5.0d;
            double prevNumDestroyed = -5.0d;
            double prevNumFailedToStart = -5.0d;
            double prevNumFailedToStop = -5.0d;
            double prevNumFailedDuringEntry = -5.0d;
            double prevNumStartRequests = -5.0d;
            double prevNumStopRequests = -5.0d;

            double prevNumUninstallRequests = -5.0d;
            double prevNumUpdateRequests = -5.0d;
            double prevEntMinStartTime = -5.0d;
            double prevEntMaxStartTime = -5.0d;
            double prevEntNumStartRequests = -5.0d;
            double prevEntNumStopRequests = -5.0d;
            double prevEntNumUninstallRequests = -5.0d;
            double prevEntNumUpdateRequests = -5.0d;
            double prevBundleMinStartTime = -5.0d;
            double prevBundleMaxStartTime = -5.0d;

            double prevBundleNumStartRequests = -5.0d;
            double prevBundleNumStopRequests = -5.0d;
            double prevBundleNumUninstallRequests = -5.0d;
            double prevBundleNumUpdateRequests = -5.0d;
            double prevBundleNumEvaluation = -5.0d;
            double prevCPResolutionNumSuccess = -5.0d;
            double prevCPResolutionNumFailure = -5.0d;
            double prevCPResolutionMinTime = -5.0d;
            double prevCPResolutionMaxTime = -5.0d;

            double prevCPResolutionNumTotalAttempts = -5.0d;
            double prevCPResolutionNumUnsuccessful = -5.0d;
            double prevCPResolutionTotalTime = -5.0d;
            double prevNumCPAvailable = -5.0d;

            // The size check is the only guard before the Double casts. After construction or a
            // reset the list is empty, so every prev value stays -5.0 and every difference on that
            // run becomes -5.0.
            if ((prevValueList != null) && (prevValueList.size() >= 31)) {
                // These casts to Double hold because the baseline is only ever filled by this
                // method with Double objects.
                prevNumRunning = ((Double) prevValueList.get(0)).doubleValue();
                prevNumSuccess = ((Double) prevValueList.get(1)).doubleValue();
                prevNumDestroyed = ((Double) prevValueList.get(2)).doubleValue();
                prevNumFailedToStart = ((Double) prevValueList.get(3)).doubleValue();
                prevNumFailedToStop = ((Double) prevValueList.get(4)).doubleValue();
                prevNumFailedDuringEntry = ((Double) prevValueList.get(5)).doubleValue();
                prevNumStartRequests = ((Double) prevValueList.get(6)).doubleValue();
                prevNumStopRequests = ((Double) prevValueList.get(7)).doubleValue();
                prevNumUninstallRequests = ((Double) prevValueList.get(8)).doubleValue();
                prevNumUpdateRequests = ((Double) prevValueList.get(9)).doubleValue();
                prevEntMinStartTime = ((Double) prevValueList.get(10)).doubleValue();

                // Indices 10 to 17 hold the Ent values and the first Bundle values, shifted down
                // by 2 from their positions in curValueList.
                prevEntMaxStartTime = ((Double) prevValueList.get(11)).doubleValue();
                prevEntNumStartRequests = ((Double) prevValueList.get(12)).doubleValue();
                prevEntNumStopRequests = ((Double) prevValueList.get(13)).doubleValue();
                prevEntNumUninstallRequests = ((Double) prevValueList.get(14)).doubleValue();
                prevEntNumUpdateRequests = ((Double) prevValueList.get(15)).doubleValue();
                prevBundleMinStartTime = ((Double) prevValueList.get(16)).doubleValue();

                prevBundleMaxStartTime = ((Double) prevValueList.get(17)).doubleValue();
                prevBundleNumStartRequests = ((Double) prevValueList.get(18)).doubleValue();

                prevBundleNumStopRequests = ((Double) prevValueList.get(19)).doubleValue();
                prevBundleNumUninstallRequests = ((Double) prevValueList.get(20)).doubleValue();

                prevBundleNumUpdateRequests = ((Double) prevValueList.get(21)).doubleValue();
                prevBundleNumEvaluation = ((Double) prevValueList.get(22)).doubleValue();
                prevCPResolutionNumSuccess = ((Double) prevValueList.get(23)).doubleValue();
                prevCPResolutionNumFailure = ((Double) prevValueList.get(24)).doubleValue();

                // Indices 25 to 30 must match the order in which the last six values are added to
                // the new baseline further down.
                prevCPResolutionMinTime = ((Double) prevValueList.get(25)).doubleValue();
                prevCPResolutionMaxTime = ((Double) prevValueList.get(26)).doubleValue();
                prevCPResolutionNumTotalAttempts = ((Double) prevValueList.get(27)).doubleValue();
                prevCPResolutionNumUnsuccessful = ((Double) prevValueList.get(28)).doubleValue();
                prevCPResolutionTotalTime = ((Double) prevValueList.get(29)).doubleValue();
                prevNumCPAvailable = ((Double) prevValueList.get(30)).doubleValue();
            }

            // Each difference defaults to -5.0. It is replaced only when the inherited
            // timeSinceLastTest and both the previous and current values are non-negative.
            double diffNumRunning = -5.0d;
            double diffNumSuccess = -5.0d;
            double diffNumDestroyed = -5.0d;
            double diffNumFailedToStart = -5.0d;
            double diffNumFailedToStop = -5.0d;
            double diffNumFailedDuringEntry = -5.0d;
            double diffNumStartRequests = -5.0d;
            double diffNumStopRequests = -5.0d;
            double diffNumUninstallRequests = -5.0d;

            double diffNumUpdateRequests = -5.0d;
            double diffEntMinStartTime = -5.0d;
            double diffEntMaxStartTime = -5.0d;
            double diffEntNumStartRequests = -5.0d;
            double diffEntNumStopRequests = -5.0d;
            double diffEntNumUninstallRequests = -5.0d;
            double diffEntNumUpdateRequests = -5.0d;

            double diffBundleMinStartTime = -5.0d;
            double diffBundleMaxStartTime = -5.0d;
            double diffBundleNumStartRequests = -5.0d;

            double diffBundleNumStopRequests = -5.0d;
            double diffBundleNumUninstallRequests = -5.0d;
            double diffBundleNumUpdateRequests = -5.0d;
            double diffBundleNumEvaluation = -5.0d;
            double diffCPResolutionNumSuccess = -5.0d;
            double diffCPResolutionNumFailure = -5.0d;

            double diffCPResolutionMinTime = -5.0d;
            double diffCPResolutionMaxTime = -5.0d;
            double diffCPResolutionNumTotalAttempts = -5.0d;
            double diffCPResolutionNumUnsuccessful = -5.0d;
            double diffCPResolutionTotalTime = -5.0d;
            double diffNumCPAvailable = -5.0d;

            if ((timeSinceLastTest < 0.0d) || (prevNumRunning < 0.0d) || (currentNumRunning < 0.0d)) {
                // No usable previous value, so no difference can be computed
                diffNumRunning = -5.0d;
            } else {
                // Subtraction of current-previous to get the value of difference
                diffNumRunning = currentNumRunning - prevNumRunning;
            }
            // The same rule applies to every counter. With a previous value of 40 and a current
            // value of 45, diffNumSuccess is 5. With a previous value of -5.0, because there was
            // no baseline or a null, it stays -5.0. The sign of the result is not checked, so a
            // drop from 45 to 40 yields -5.0 by arithmetic, not by the sentinel rule.
            if ((timeSinceLastTest < 0.0d) || (prevNumSuccess < 0.0d) || (currentNumSuccess < 0.0d)) {
                diffNumSuccess = -5.0d;
            } else {
                diffNumSuccess = currentNumSuccess - prevNumSuccess;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumDestroyed < 0.0d) || (currentNumDestroyed < 0.0d)) {
                diffNumDestroyed = -5.0d;
            } else {
                diffNumDestroyed = currentNumDestroyed - prevNumDestroyed;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumFailedToStart < 0.0d) || (currentNumFailedToStart < 0.0d)) {
                diffNumFailedToStart = -5.0d;
            } else {
                diffNumFailedToStart = currentNumFailedToStart - prevNumFailedToStart;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumFailedToStop < 0.0d) || (currentNumFailedToStop < 0.0d)) {
                diffNumFailedToStop = -5.0d;
            } else {
                diffNumFailedToStop = currentNumFailedToStop - prevNumFailedToStop;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumFailedDuringEntry < 0.0d) || (currentNumFailedDuringEntry < 0.0d)) {
                diffNumFailedDuringEntry = -5.0d;
            } else {
                diffNumFailedDuringEntry = currentNumFailedDuringEntry - prevNumFailedDuringEntry;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumStartRequests < 0.0d) || (currentNumStartRequests < 0.0d)) {
                diffNumStartRequests = -5.0d;
            } else {
                diffNumStartRequests = currentNumStartRequests - prevNumStartRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumStopRequests < 0.0d) || (currentNumStopRequests < 0.0d)) {
                diffNumStopRequests = -5.0d;
            } else {
                diffNumStopRequests = currentNumStopRequests - prevNumStopRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumUninstallRequests < 0.0d) || (currentNumUninstallRequests < 0.0d)) {
                diffNumUninstallRequests = -5.0d;
            } else {
                diffNumUninstallRequests = currentNumUninstallRequests - prevNumUninstallRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevNumUpdateRequests < 0.0d) || (currentNumUpdateRequests < 0.0d)) {
                diffNumUpdateRequests = -5.0d;
            } else {
                diffNumUpdateRequests = currentNumUpdateRequests - prevNumUpdateRequests;
            }
            // The Ent and Bundle minimum and maximum start times are differenced like counters.
            // They change between runs only when the reported extreme value itself changes.
            if ((timeSinceLastTest < 0.0d) || (prevEntMinStartTime < 0.0d) || (currentEntMinStartTime < 0.0d)) {
                diffEntMinStartTime = -5.0d;
            } else {
                diffEntMinStartTime = currentEntMinStartTime - prevEntMinStartTime;
            }
            if ((timeSinceLastTest < 0.0d) || (prevEntMaxStartTime < 0.0d) || (currentEntMaxStartTime < 0.0d)) {
                diffEntMaxStartTime = -5.0d;
            } else {
                diffEntMaxStartTime = currentEntMaxStartTime - prevEntMaxStartTime;
            }
            if ((timeSinceLastTest < 0.0d) || (prevEntNumStartRequests < 0.0d) || (currentEntNumStartRequests < 0.0d)) {
                diffEntNumStartRequests = -5.0d;
            } else {
                diffEntNumStartRequests = currentEntNumStartRequests - prevEntNumStartRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevEntNumStopRequests < 0.0d) || (currentEntNumStopRequests < 0.0d)) {
                diffEntNumStopRequests = -5.0d;
            } else {
                diffEntNumStopRequests = currentEntNumStopRequests - prevEntNumStopRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevEntNumUninstallRequests < 0.0d) || (currentEntNumUninstallRequests < 0.0d)) {
                diffEntNumUninstallRequests = -5.0d;
            } else {
                diffEntNumUninstallRequests = currentEntNumUninstallRequests - prevEntNumUninstallRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevEntNumUpdateRequests < 0.0d) || (currentEntNumUpdateRequests < 0.0d)) {
                diffEntNumUpdateRequests = -5.0d;
            } else {
                diffEntNumUpdateRequests = currentEntNumUpdateRequests - prevEntNumUpdateRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevBundleMinStartTime < 0.0d) || (currentBundleMinStartTime < 0.0d)) {
                diffBundleMinStartTime = -5.0d;
            } else {
                diffBundleMinStartTime = currentBundleMinStartTime - prevBundleMinStartTime;
            }
            if ((timeSinceLastTest < 0.0d) || (prevBundleMaxStartTime < 0.0d) || (currentBundleMaxStartTime < 0.0d)) {
                diffBundleMaxStartTime = -5.0d;
            } else {
                diffBundleMaxStartTime = currentBundleMaxStartTime - prevBundleMaxStartTime;
            }
            if ((timeSinceLastTest < 0.0d) || (prevBundleNumStartRequests < 0.0d) || (currentBundleNumStartRequests < 0.0d)) {
                diffBundleNumStartRequests = -5.0d;
            } else {
                diffBundleNumStartRequests = currentBundleNumStartRequests - prevBundleNumStartRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevBundleNumStopRequests < 0.0d) || (currentBundleNumStopRequests < 0.0d)) {
                diffBundleNumStopRequests = -5.0d;
            } else {
                diffBundleNumStopRequests = currentBundleNumStopRequests - prevBundleNumStopRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevBundleNumUninstallRequests < 0.0d) || (currentBundleNumUninstallRequests < 0.0d)) {
                diffBundleNumUninstallRequests = -5.0d;
            } else {
                diffBundleNumUninstallRequests = currentBundleNumUninstallRequests - prevBundleNumUninstallRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevBundleNumUpdateRequests < 0.0d) || (currentBundleNumUpdateRequests < 0.0d)) {
                diffBundleNumUpdateRequests = -5.0d;
            } else {
                diffBundleNumUpdateRequests = currentBundleNumUpdateRequests - prevBundleNumUpdateRequests;
            }
            if ((timeSinceLastTest < 0.0d) || (prevBundleNumEvaluation < 0.0d) || (currentBundleNumEvaluation < 0.0d)) {
                diffBundleNumEvaluation = -5.0d;
            } else {
                diffBundleNumEvaluation = currentBundleNumEvaluation - prevBundleNumEvaluation;
            }
            if ((timeSinceLastTest < 0.0d) || (prevCPResolutionNumSuccess < 0.0d) || (currentCPResolutionNumSuccess < 0.0d)) {
                diffCPResolutionNumSuccess = -5.0d;
            } else {
                diffCPResolutionNumSuccess = currentCPResolutionNumSuccess - prevCPResolutionNumSuccess;
            }
            if ((timeSinceLastTest < 0.0d) || (prevCPResolutionNumFailure < 0.0d) || (currentCPResolutionNumFailure < 0.0d)) {
                diffCPResolutionNumFailure = -5.0d;
            } else {
                diffCPResolutionNumFailure = currentCPResolutionNumFailure - prevCPResolutionNumFailure;
            }
            // The current variables carry the TimeTaken suffix but the previous ones do not. They
            // still pair index 27 with baseline index 25 and index 28 with baseline index 26.
            if ((timeSinceLastTest < 0.0d) || (prevCPResolutionMinTime < 0.0d) || (currentCPResolutionMinTimeTaken < 0.0d)) {
                diffCPResolutionMinTime = -5.0d;
            } else {
                diffCPResolutionMinTime = currentCPResolutionMinTimeTaken - prevCPResolutionMinTime;
            }
            if ((timeSinceLastTest < 0.0d) || (prevCPResolutionMaxTime < 0.0d) || (currentCPResolutionMaxTimeTaken < 0.0d)) {
                diffCPResolutionMaxTime = -5.0d;
            } else {
                diffCPResolutionMaxTime = currentCPResolutionMaxTimeTaken - prevCPResolutionMaxTime;
            }
            if ((timeSinceLastTest < 0.0d) || (prevCPResolutionNumTotalAttempts < 0.0d) || (currentCPResolutionNumTotalAttempts < 0.0d)) {
                diffCPResolutionNumTotalAttempts = -5.0d;
            } else {
                diffCPResolutionNumTotalAttempts = currentCPResolutionNumTotalAttempts - prevCPResolutionNumTotalAttempts;
            }
            if ((timeSinceLastTest < 0.0d) || (prevCPResolutionNumUnsuccessful < 0.0d) || (currentCPResolutionNumUnsuccessful < 0.0d)) {
                diffCPResolutionNumUnsuccessful = -5.0d;
            } else {
                diffCPResolutionNumUnsuccessful = currentCPResolutionNumUnsuccessful - prevCPResolutionNumUnsuccessful;
            }
            if ((timeSinceLastTest < 0.0d) || (prevCPResolutionTotalTime < 0.0d) || (currentCPResolutionTotalTime < 0.0d)) {
                diffCPResolutionTotalTime = -5.0d;
            } else {
                diffCPResolutionTotalTime = currentCPResolutionTotalTime - prevCPResolutionTotalTime;
            }
            // This is the last of the 31 differenced values. Together with the two raw start times
            // it makes up the 33 measures.
            if ((timeSinceLastTest < 0.0d) || (prevNumCPAvailable < 0.0d) || (currentNumCPAvailable < 0.0d)) {
                diffNumCPAvailable = -5.0d;
            } else {
                diffNumCPAvailable = currentNumCPAvailable - prevNumCPAvailable;
            }

            // Get the current run values to be used during the next test run
            prevValueList = new ArrayList();
            // The baseline is rebuilt before any scaling, so it keeps raw values, including -5.0
            // sentinels. The next call's subtraction therefore works on unscaled numbers.
            prevValueList.add(new Double(currentNumRunning));
            prevValueList.add(new Double(currentNumSuccess));
            prevValueList.add(new Double(currentNumDestroyed));
            prevValueList.add(new Double(currentNumFailedToStart));
            prevValueList.add(new Double(currentNumFailedToStop));
            prevValueList.add(new Double(currentNumFailedDuringEntry));
            prevValueList.add(new Double(currentNumStartRequests));
            prevValueList.add(new Double(currentNumStopRequests));

            // The add order here defines the baseline indices read at the top of the method.
            // Inserting or moving an entry requires the matching index change in both places and
            // in the size check of 31.
            prevValueList.add(new Double(currentNumUninstallRequests));
            prevValueList.add(new Double(currentNumUpdateRequests));
            prevValueList.add(new Double(currentEntMinStartTime));
            prevValueList.add(new Double(currentEntMaxStartTime));
            prevValueList.add(new Double(currentEntNumStartRequests));
            prevValueList.add(new Double(currentEntNumStopRequests));
            prevValueList.add(new Double(currentEntNumUninstallRequests));
            prevValueList.add(new Double(currentEntNumUpdateRequests));
            prevValueList.add(new Double(currentBundleMinStartTime));
            prevValueList.add(new Double(currentBundleMaxStartTime));

            // These final 13 entries fill baseline indices 18 to 30.
            prevValueList.add(new Double(currentBundleNumStartRequests));
            prevValueList.add(new Double(currentBundleNumStopRequests));
            prevValueList.add(new Double(currentBundleNumUninstallRequests));
            prevValueList.add(new Double(currentBundleNumUpdateRequests));
            prevValueList.add(new Double(currentBundleNumEvaluation));
            prevValueList.add(new Double(currentCPResolutionNumSuccess));
            prevValueList.add(new Double(currentCPResolutionNumFailure));
            prevValueList.add(new Double(currentCPResolutionMinTimeTaken));
            prevValueList.add(new Double(currentCPResolutionMaxTimeTaken));
            prevValueList.add(new Double(currentCPResolutionNumTotalAttempts));
            prevValueList.add(new Double(currentCPResolutionNumUnsuccessful));
            prevValueList.add(new Double(currentCPResolutionTotalTime));
            prevValueList.add(new Double(currentNumCPAvailable));

            // Conversion from bytes to MB
            if (diffNumRunning > 0.0d) {
                // Only positive differences are divided. For example, 2097152 becomes 2.0, while 0
                // and the -5.0 sentinel pass through unchanged.
                diffNumRunning = diffNumRunning / (1024.0d * 1024.0d);
            }
            if (diffNumSuccess > 0.0d) {
                // diffNumSuccess gets the same scaling, and all other differences are reported
                // unscaled.
                diffNumSuccess = diffNumSuccess / (1024.0d * 1024.0d);
            }

            // The start times are reported as current values, scaled down by 1000
            if (currentMinStartTime > 0.0d) {
                // The scaling happens after the baseline was saved, so the stored values are
                // unaffected. For example, 2500 becomes 2.5. A -5.0 sentinel or 0 is left as is
                // because of the greater-than-zero test.
                currentMinStartTime = currentMinStartTime / (1000.0d);
            }
            if (currentMaxStartTime > 0.0d) {
                currentMaxStartTime = currentMaxStartTime / (1000.0d);
            }

            ArrayList measureList = new ArrayList();
            // The measure list has 33 entries in the same order as curValueList. Entries 6 and 7
            // hold the scaled current start times, and every other entry holds a difference.
            measureList.add(new Double(diffNumRunning));
            measureList.add(new Double(diffNumSuccess));
            measureList.add(new Double(diffNumDestroyed));
            measureList.add(new Double(diffNumFailedToStart));
            measureList.add(new Double(diffNumFailedToStop));
            measureList.add(new Double(diffNumFailedDuringEntry));
            measureList.add(new Double(currentMinStartTime));
            measureList.add(new Double(currentMaxStartTime));
            measureList.add(new Double(diffNumStartRequests));
            measureList.add(new Double(diffNumStopRequests));
            measureList.add(new Double(diffNumUninstallRequests));
            measureList.add(new Double(diffNumUpdateRequests));
            measureList.add(new Double(diffEntMinStartTime));
            measureList.add(new Double(diffEntMaxStartTime));
            measureList.add(new Double(diffEntNumStartRequests));
            measureList.add(new Double(diffEntNumStopRequests));
            measureList.add(new Double(diffEntNumUninstallRequests));
            measureList.add(new Double(diffEntNumUpdateRequests));
            measureList.add(new Double(diffBundleMinStartTime));
            measureList.add(new Double(diffBundleMaxStartTime));
            measureList.add(new Double(diffBundleNumStartRequests));
            measureList.add(new Double(diffBundleNumStopRequests));
            measureList.add(new Double(diffBundleNumUninstallRequests));
            measureList.add(new Double(diffBundleNumUpdateRequests));
            measureList.add(new Double(diffBundleNumEvaluation));
            measureList.add(new Double(diffCPResolutionNumSuccess));
            measureList.add(new Double(diffCPResolutionNumFailure));
            measureList.add(new Double(diffCPResolutionMinTime));
            measureList.add(new Double(diffCPResolutionMaxTime));
            measureList.add(new Double(diffCPResolutionNumTotalAttempts));
            measureList.add(new Double(diffCPResolutionNumUnsuccessful));
            measureList.add(new Double(diffCPResolutionTotalTime));
            measureList.add(new Double(diffNumCPAvailable));


            // This is reached only when every earlier step succeeded, and it passes the whole
            // 33-entry list to the inherited addNewMeasure.
            addNewMeasure(measureList);
        } catch (Exception ex) {
            // Exceptions are written to standard output and to the inherited error log, with the
            // full stack trace as text, and then printed. The method returns normally, so callers
            // never see the failure.
            System.out.println("[CtxNsAppFwTest] Exception occured while calling the computeMeasures method " + ex);
            logToErrorFile("ERROR", "CtxNsAppFwTest",
                EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    } // End of the computeMeasures method
}
