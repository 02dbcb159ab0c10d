/*
 * Turns 22 cumulative readings fetched for one reporting name into per-call differences and passes
 * them on as a single measure list. computeMeasures calls the inherited collectMetrics, checks a
 * failure flag in failedHash, then reads a 22-entry list of Longs from icmpv6Hash, both keyed by
 * reportingName. Each reading is subtracted from the value saved in prevValueList by the previous
 * call. prevValueList is then overwritten with the current readings, so calls must come in run
 * order. A missing reading, missing history or negative elapsed time gives -5.0 for that measure.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * One instance keeps state across calls, because prevValueList carries the readings of one
 * computeMeasures call into the next; results therefore depend on which instance is called and in
 * what order.
 */
public class CtxNsIcmpv6Test extends CtxNsTestBase {


    /**
     * Holds 22 Doubles in the same index order as the incoming readings. It stays empty until a
     * first successful call completes. It is reset to empty whenever readings fail or are missing,
     * so the following call has no history and reports -5.0 for every difference.
     */
    private ArrayList prevValueList = new ArrayList();

    /**
     * Hands argv to the base class, then sets the measure count from the inherited measureCount
     * field and sets the inherited isNewDynamicInfoTest flag; no counter is read here.
     */
    public CtxNsIcmpv6Test(String[] argv) {
        super(argv);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * Produces one list of 22 differences per call. The steps run in a fixed order: fetch,
     * validate, convert the current readings, load the previous ones, subtract, scale two entries,
     * save the current readings, then report. The save must follow the subtraction, because the
     * subtraction reads the old contents of prevValueList. On an early return or an exception
     * before the last step, nothing reaches addNewMeasure.
     */
    public void computeMeasures(Hashtable measureTable) {
        try {
            // Runs first because failedHash and icmpv6Hash are read right after it for this
            // reportingName.
            collectMetrics();

            // A null flag counts as not failed, and only an explicit TRUE ends the call. Dropping
            // the history here means the next good call cannot subtract against readings taken
            // before the failure.
            Boolean sshFailed = (Boolean) failedHash.get(reportingName);
            if ((sshFailed != null) && (sshFailed.booleanValue())) {
                prevValueList = new ArrayList();
                return;
            }

            ArrayList icmpv6List = null;
            // A null map and an absent key both leave icmpv6List null, which the next check
            // handles the same way as a short list.
            if (icmpv6Hash != null && icmpv6Hash.containsKey(reportingName))
                icmpv6List = ((ArrayList) icmpv6Hash.get(reportingName));

            // A list with fewer than 22 entries is treated as missing, not only an empty one. For
            // example, a list of 21 entries returns here and clears the history. Entries beyond
            // index 21 are never read.
            if ((icmpv6List == null) || (icmpv6List.size() < 22)) {
                System.out.println("[" + entity + "] icmpv6List is NULL or length is Zero. So return!");
                prevValueList = new ArrayList();
                return;
            }

            // Each entry is cast to Long. An entry of another type throws ClassCastException,
            // which the catch block logs, and prevValueList then keeps its old contents because
            // the reset below never runs. The index order used here is reused unchanged for
            // prevValueList and measureValueList, so adding or moving an entry means changing all
            // three lists together.
            Long msgValue = (Long) icmpv6List.get(0);
            Long msgDataValue = (Long) icmpv6List.get(1);
            Long msgNBRSValue = (Long) icmpv6List.get(2);
            Long msgNBRSDataValue = (Long) icmpv6List.get(3);
            Long msgNBRAValue = (Long) icmpv6List.get(4);
            Long msgNBRADataValue = (Long) icmpv6List.get(5);
            Long msgRSValue = (Long) icmpv6List.get(6);
            Long msgRSDataValue = (Long) icmpv6List.get(7);
            Long msgRAValue = (Long) icmpv6List.get(8);
            Long msgRADataValue = (Long) icmpv6List.get(9);
            Long msgEchoValue = (Long) icmpv6List.get(10);
            Long msgEchoDataValue = (Long) icmpv6List.get(11);
            Long msgRedirectValue = (Long) icmpv6List.get(12);
            Long msgRedirectDataValue = (Long) icmpv6List.get(13);
            Long msgTooShortValue = (Long) icmpv6List.get(14);
            Long msgTooShortDataValue = (Long) icmpv6List.get(15);
            Long bundThreshExceedValue = (Long) icmpv6List.get(16);
            Long bundThreshExceedDataValue = (Long) icmpv6List.get(17);
            Long NAMulticastValue = (Long) icmpv6List.get(18);
            Long NAMulticastDataValue = (Long) icmpv6List.get(19);
            Long uNREACHabledestValue = (Long) icmpv6List.get(20);
            Long uNREACHabledestDataValue = (Long) icmpv6List.get(21);


            // -5.0 is the default for a current reading. It stays when the list holds null at that
            // index, so a null entry ends up as -5.0 both in the saved history and in the reported
            // difference.
            double currMsgValue = -5.0;
            double currMsgDataValue = -5.0;
            double currMsgNBRSValue = -5.0;
            double currMsgNBRSDataValue = -5.0;
            double currMsgNBRAValue = -5.0;
            double currMsgNBRADataValue = -5.0;
            double currMsgRSValue = -5.0;
            double currMsgRSDataValue = -5.0;
            double currMsgRAValue = -5.0;
            double currMsgRADataValue = -5.0;
            double currMsgEchoValue = -5.0;
            double currMsgEchoDataValue = -5.0;
            double currMsgRedirectValue = -5.0;
            double currMsgRedirectDataValue = -5.0;
            double currMsgTooShortValue = -5.0;
            double currMsgTooShortDataValue = -5.0;
            double currBundThreshExceedValue = -5.0;
            double currBundThreshExceedDataValue = -5.0;
            double currNAMulticastValue = -5.0;
            double currNAMulticastDataValue = -5.0;
            double currUNREACHabledestValue = -5.0;
            double currUNREACHabledestDataValue = -5.0;


            // Nulls are checked per entry rather than for the whole list, so one null reading
            // affects only its own measure and the others are still computed normally.
            if (msgValue != null)
                currMsgValue = msgValue.doubleValue();
            if (msgDataValue != null)
                currMsgDataValue = msgDataValue.doubleValue();
            if (msgNBRSValue != null)
                currMsgNBRSValue = msgNBRSValue.doubleValue();
            if (msgNBRSDataValue != null)
                currMsgNBRSDataValue = msgNBRSDataValue.doubleValue();
            if (msgNBRAValue != null)
                currMsgNBRAValue = msgNBRAValue.doubleValue();
            if (msgNBRADataValue != null)
                currMsgNBRADataValue = msgNBRADataValue.doubleValue();
            if (msgRSValue != null)
                currMsgRSValue = msgRSValue.doubleValue();
            if (msgRSDataValue != null)
                currMsgRSDataValue = msgRSDataValue.doubleValue();
            if (msgRAValue != null)
                currMsgRAValue = msgRAValue.doubleValue();
            if (msgRADataValue != null)
                currMsgRADataValue = msgRADataValue.doubleValue();
            if (msgEchoValue != null)
                currMsgEchoValue = msgEchoValue.doubleValue();
            if (msgEchoDataValue != null)
                currMsgEchoDataValue = msgEchoDataValue.doubleValue();
            if (msgRedirectValue != null)
                currMsgRedirectValue = msgRedirectValue.doubleValue();
            if (msgRedirectDataValue != null)
                currMsgRedirectDataValue = msgRedirectDataValue.doubleValue();
            if (msgTooShortValue != null)
                currMsgTooShortValue = msgTooShortValue.doubleValue();
            if (msgTooShortDataValue != null)
                currMsgTooShortDataValue = msgTooShortDataValue.doubleValue();
            if (bundThreshExceedValue != null)
                currBundThreshExceedValue = bundThreshExceedValue.doubleValue();
            if (bundThreshExceedDataValue != null)
                currBundThreshExceedDataValue = bundThreshExceedDataValue.doubleValue();
            if (NAMulticastValue != null)
                currNAMulticastValue = NAMulticastValue.doubleValue();
            if (NAMulticastDataValue != null)
                currNAMulticastDataValue = NAMulticastDataValue.doubleValue();
            if (uNREACHabledestValue != null)
                currUNREACHabledestValue = uNREACHabledestValue.doubleValue();
            if (uNREACHabledestDataValue != null)
                currUNREACHabledestDataValue = uNREACHabledestDataValue.doubleValue();


            // Previous readings default to -5.0. On the first call, or after a reset, every
            // previous value is therefore negative, and every difference below falls back to -5.0.
            double prevMsgValue = -5.0;
            double prevMsgDataValue = -5.0;
            double prevMsgNBRSValue = -5.0;
            double prevMsgNBRSDataValue = -5.0;
            double prevMsgNBRAValue = -5.0;
            double prevMsgNBRADataValue = -5.0;
            double prevMsgRSValue = -5.0;
            double prevMsgRSDataValue = -5.0;
            double prevMsgRAValue = -5.0;
            double prevMsgRADataValue = -5.0;
            double prevMsgEchoValue = -5.0;
            double prevMsgEchoDataValue = -5.0;
            double prevMsgRedirectValue = -5.0;
            double prevMsgRedirectDataValue = -5.0;
            double prevMsgTooShortValue = -5.0;
            double prevMsgTooShortDataValue = -5.0;
            double prevBundThreshExceedValue = -5.0;
            double prevBundThreshExceedDataValue = -5.0;
            double prevNAMulticastValue = -5.0;
            double prevNAMulticastDataValue = -5.0;
            double prevUNREACHabledestValue = -5.0;
            double prevUNREACHabledestDataValue = -5.0;


            // History is used only when it holds all 22 values; a shorter list leaves every
            // previous reading at -5.0. Entries are cast to Double, which matches what the save
            // step further down stores.
            if ((prevValueList != null) && (prevValueList.size() >= 22)) {
                prevMsgValue = ((Double) prevValueList.get(0)).doubleValue();
                prevMsgDataValue = ((Double) prevValueList.get(1)).doubleValue();
                prevMsgNBRSValue = ((Double) prevValueList.get(2)).doubleValue();
                prevMsgNBRSDataValue = ((Double) prevValueList.get(3)).doubleValue();
                prevMsgNBRAValue = ((Double) prevValueList.get(4)).doubleValue();
                prevMsgNBRADataValue = ((Double) prevValueList.get(5)).doubleValue();
                prevMsgRSValue = ((Double) prevValueList.get(6)).doubleValue();
                prevMsgRSDataValue = ((Double) prevValueList.get(7)).doubleValue();
                prevMsgRAValue = ((Double) prevValueList.get(8)).doubleValue();
                prevMsgRADataValue = ((Double) prevValueList.get(9)).doubleValue();
                prevMsgEchoValue = ((Double) prevValueList.get(10)).doubleValue();
                prevMsgEchoDataValue = ((Double) prevValueList.get(11)).doubleValue();
                prevMsgRedirectValue = ((Double) prevValueList.get(12)).doubleValue();
                prevMsgRedirectDataValue = ((Double) prevValueList.get(13)).doubleValue();
                prevMsgTooShortValue = ((Double) prevValueList.get(14)).doubleValue();
                prevMsgTooShortDataValue = ((Double) prevValueList.get(15)).doubleValue();
                prevBundThreshExceedValue = ((Double) prevValueList.get(16)).doubleValue();
                prevBundThreshExceedDataValue = ((Double) prevValueList.get(17)).doubleValue();
                prevNAMulticastValue = ((Double) prevValueList.get(18)).doubleValue();
                prevNAMulticastDataValue = ((Double) prevValueList.get(19)).doubleValue();
                prevUNREACHabledestValue = ((Double) prevValueList.get(20)).doubleValue();
                prevUNREACHabledestDataValue = ((Double) prevValueList.get(21)).doubleValue();
            }

            // -5.0 marks a value that could not be computed
            double diff_msgValue = -5.0;
            double diff_msgDataValue = -5.0;
            double diff_msgNBRSValue = -5.0;
            double diff_msgNBRSDataValue = -5.0;
            double diff_msgNBRAValue = -5.0;
            double diff_msgNBRADataValue = -5.0;
            double diff_msgRSValue = -5.0;
            double diff_msgRSDataValue = -5.0;
            double diff_msgRAValue = -5.0;
            double diff_msgRADataValue = -5.0;
            double diff_msgEchoValue = -5.0;
            double diff_msgEchoDataValue = -5.0;
            double diff_msgRedirectValue = -5.0;
            double diff_msgRedirectDataValue = -5.0;
            double diff_msgTooShortValue = -5.0;
            double diff_msgTooShortDataValue = -5.0;
            double diff_BundThreshExceedValue = -5.0;
            double diff_BundThreshExceedDataValue = -5.0;
            double diff_NAMulticastValue = -5.0;
            double diff_NAMulticastDataValue = -5.0;
            double diff_UNREACHabledestValue = -5.0;
            double diff_UNREACHabledestDataValue = -5.0;

            // A difference is computed only when the elapsed time is known (not negative) and the
            // stored and current readings are real (not negative). Example: stored 100, current
            // 130 gives 30.
            if (timeSinceLastTest < 0 || prevMsgValue < 0 || currMsgValue < 0)
                diff_msgValue = -5.0;
            else {
                // Only the sign of timeSinceLastTest is checked, and the difference is not divided
                // by it, so the measure is a change per call and not a rate. A counter that drops
                // between calls gives a negative result: stored 100 and current 40 gives -60.
                diff_msgValue = currMsgValue - prevMsgValue;

            }

            // Each of the 22 pairs applies the same rule on its own, so one invalid reading leaves
            // the other differences unaffected.
            if (timeSinceLastTest < 0 || prevMsgDataValue < 0 || currMsgDataValue < 0)
                diff_msgDataValue = -5.0;
            else {
                diff_msgDataValue = currMsgDataValue - prevMsgDataValue;
            }

            if (timeSinceLastTest < 0 || prevMsgNBRSValue < 0 || currMsgNBRSValue < 0)
                diff_msgNBRSValue = -5.0;
            else {
                diff_msgNBRSValue = currMsgNBRSValue - prevMsgNBRSValue;
            }
            if (timeSinceLastTest < 0 || prevMsgNBRSDataValue < 0 || currMsgNBRSDataValue < 0)
                diff_msgNBRSDataValue = -5.0;
            else {
                diff_msgNBRSDataValue = currMsgNBRSDataValue - prevMsgNBRSDataValue;
            }
            if (timeSinceLastTest < 0 || prevMsgNBRAValue < 0 || currMsgNBRAValue < 0)
                diff_msgNBRAValue = -5.0;
            else {
                diff_msgNBRAValue = currMsgNBRAValue - prevMsgNBRAValue;
            }
            if (timeSinceLastTest < 0 || prevMsgNBRADataValue < 0 || currMsgNBRADataValue < 0)
                diff_msgNBRADataValue = -5.0;
            else {
                diff_msgNBRADataValue = currMsgNBRADataValue - prevMsgNBRADataValue;
            }
            if (timeSinceLastTest < 0 || prevMsgRSValue < 0 || currMsgRSValue < 0)
                diff_msgRSValue = -5.0;
            else {
                diff_msgRSValue = currMsgRSValue - prevMsgRSValue;
            }
            if (timeSinceLastTest < 0 || prevMsgRSDataValue < 0 || currMsgRSDataValue < 0)
                diff_msgRSDataValue = -5.0;
            else {
                diff_msgRSDataValue = currMsgRSDataValue - prevMsgRSDataValue;
            }
            if (timeSinceLastTest < 0 || prevMsgRAValue < 0 || currMsgRAValue < 0)
                diff_msgRAValue = -5.0;
            else {
                diff_msgRAValue = currMsgRAValue - prevMsgRAValue;
            }
            if (timeSinceLastTest < 0 || prevMsgRADataValue < 0 || currMsgRADataValue < 0)
                diff_msgRADataValue = -5.0;
            else {
                diff_msgRADataValue = currMsgRADataValue - prevMsgRADataValue;
            }
            if (timeSinceLastTest < 0 || prevMsgEchoValue < 0 || currMsgEchoValue < 0)
                diff_msgEchoValue = -5.0;
            else {
                diff_msgEchoValue = currMsgEchoValue - prevMsgEchoValue;
            }
            if (timeSinceLastTest < 0 || prevMsgEchoDataValue < 0 || currMsgEchoDataValue < 0)
                diff_msgEchoDataValue = -5.0;
            else {
                diff_msgEchoDataValue = currMsgEchoDataValue - prevMsgEchoDataValue;
            }
            if (timeSinceLastTest < 0 || prevMsgRedirectValue < 0 || currMsgRedirectValue < 0)
                diff_msgRedirectValue = -5.0;
            else {
                diff_msgRedirectValue = currMsgRedirectValue - prevMsgRedirectValue;
            }
            if (timeSinceLastTest < 0 || prevMsgRedirectDataValue < 0 || currMsgRedirectDataValue < 0)
                diff_msgRedirectDataValue = -5.0;
            else {
                diff_msgRedirectDataValue = currMsgRedirectDataValue - prevMsgRedirectDataValue;
            }
            if (timeSinceLastTest < 0 || prevMsgTooShortValue < 0 || currMsgTooShortValue < 0)
                diff_msgTooShortValue = -5.0;
            else {
                diff_msgTooShortValue = currMsgTooShortValue - prevMsgTooShortValue;
            }
            if (timeSinceLastTest < 0 || prevMsgTooShortDataValue < 0 || currMsgTooShortDataValue < 0)
                diff_msgTooShortDataValue = -5.0;
            else {
                diff_msgTooShortDataValue = currMsgTooShortDataValue - prevMsgTooShortDataValue;
            }
            if (timeSinceLastTest < 0 || prevBundThreshExceedValue < 0 || currBundThreshExceedValue < 0)
                diff_BundThreshExceedValue = -5.0;
            else {
                diff_BundThreshExceedValue = currBundThreshExceedValue - prevBundThreshExceedValue;
            }
            if (timeSinceLastTest < 0 || prevBundThreshExceedDataValue < 0 || currBundThreshExceedDataValue < 0)
                diff_BundThreshExceedDataValue = -5.0;
            else {
                diff_BundThreshExceedDataValue = currBundThreshExceedDataValue - prevBundThreshExceedDataValue;
            }
            if (timeSinceLastTest < 0 || prevNAMulticastValue < 0 || currNAMulticastValue < 0)
                diff_NAMulticastValue = -5.0;
            else {
                diff_NAMulticastValue = currNAMulticastValue - prevNAMulticastValue;
            }
            if (timeSinceLastTest < 0 || prevNAMulticastDataValue < 0 || currNAMulticastDataValue < 0)
                diff_NAMulticastDataValue = -5.0;
            else {
                diff_NAMulticastDataValue = currNAMulticastDataValue - prevNAMulticastDataValue;
            }
            if (timeSinceLastTest < 0 || prevUNREACHabledestValue < 0 || currUNREACHabledestValue < 0)
                diff_UNREACHabledestValue = -5.0;
            else {
                diff_UNREACHabledestValue = currUNREACHabledestValue - prevUNREACHabledestValue;
            }
            if (timeSinceLastTest < 0 || prevUNREACHabledestDataValue < 0 || currUNREACHabledestDataValue < 0)
                diff_UNREACHabledestDataValue = -5.0;
            else {
                diff_UNREACHabledestDataValue = currUNREACHabledestDataValue - prevUNREACHabledestDataValue;
            }


            // Only positive differences are divided by 1024*1024; for example, 3145728 becomes
            // 3.0. A zero stays 0, and -5.0 or any other negative result stays unscaled. This
            // applies to index 1 here and index 3 just below.
            if (diff_msgDataValue > 0)
                diff_msgDataValue = diff_msgDataValue / (1024 * 1024.0);
            if (diff_msgNBRSDataValue > 0)
                diff_msgNBRSDataValue = diff_msgNBRSDataValue / (1024 * 1024.0);

            // A new list replaces the old one instead of clearing it. It stores the raw current
            // readings before any scaling, including -5.0 for nulls, so the next call subtracts
            // values of the same kind.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(currMsgValue));
            prevValueList.add(new Double(currMsgDataValue));
            prevValueList.add(new Double(currMsgNBRSValue));
            prevValueList.add(new Double(currMsgNBRSDataValue));
            prevValueList.add(new Double(currMsgNBRAValue));
            prevValueList.add(new Double(currMsgNBRADataValue));
            prevValueList.add(new Double(currMsgRSValue));
            prevValueList.add(new Double(currMsgRSDataValue));
            prevValueList.add(new Double(currMsgRAValue));
            prevValueList.add(new Double(currMsgRADataValue));
            prevValueList.add(new Double(currMsgEchoValue));
            prevValueList.add(new Double(currMsgEchoDataValue));
            prevValueList.add(new Double(currMsgRedirectValue));
            prevValueList.add(new Double(currMsgRedirectDataValue));
            prevValueList.add(new Double(currMsgTooShortValue));
            prevValueList.add(new Double(currMsgTooShortDataValue));
            prevValueList.add(new Double(currBundThreshExceedValue));
            prevValueList.add(new Double(currBundThreshExceedDataValue));
            prevValueList.add(new Double(currNAMulticastValue));
            prevValueList.add(new Double(currNAMulticastDataValue));
            prevValueList.add(new Double(currUNREACHabledestValue));
            prevValueList.add(new Double(currUNREACHabledestDataValue));

            // Differences go out in the same 22-slot order as the readings, one Double each, with
            // -5.0 wherever no difference could be computed.
            ArrayList measureValueList = new ArrayList();
            measureValueList.add(new Double(diff_msgValue));
            measureValueList.add(new Double(diff_msgDataValue));
            measureValueList.add(new Double(diff_msgNBRSValue));
            measureValueList.add(new Double(diff_msgNBRSDataValue));
            measureValueList.add(new Double(diff_msgNBRAValue));
            measureValueList.add(new Double(diff_msgNBRADataValue));
            measureValueList.add(new Double(diff_msgRSValue));
            measureValueList.add(new Double(diff_msgRSDataValue));
            measureValueList.add(new Double(diff_msgRAValue));
            measureValueList.add(new Double(diff_msgRADataValue));
            measureValueList.add(new Double(diff_msgEchoValue));
            measureValueList.add(new Double(diff_msgEchoDataValue));
            measureValueList.add(new Double(diff_msgRedirectValue));
            measureValueList.add(new Double(diff_msgRedirectDataValue));
            measureValueList.add(new Double(diff_msgTooShortValue));
            measureValueList.add(new Double(diff_msgTooShortDataValue));
            measureValueList.add(new Double(diff_BundThreshExceedValue));
            measureValueList.add(new Double(diff_BundThreshExceedDataValue));
            measureValueList.add(new Double(diff_NAMulticastValue));
            measureValueList.add(new Double(diff_NAMulticastDataValue));
            measureValueList.add(new Double(diff_UNREACHabledestValue));
            measureValueList.add(new Double(diff_UNREACHabledestDataValue));


            // Reached only after every step above has succeeded. prevValueList is already updated
            // at this point, so an exception thrown inside addNewMeasure still leaves the new
            // history in place.
            addNewMeasure(measureValueList);

        } catch (Exception e) {
            // Failures are reported in three ways: a line on standard output, the stack trace as
            // text through logToErrorFile at level ERROR, and printStackTrace. The exception is
            // not rethrown, so the caller sees a normal return with no measures added for this
            // call.
            System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
            String s = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, s);
            e.printStackTrace();
        }

    }///-----End of computeMeasures()-----
}
