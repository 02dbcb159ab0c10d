/*
 * Turns the twelve AAA counters collected for this reporting name into per-interval measures. Each
 * run calls collectMetrics and reads the counter list and the failure flag for reportingName from
 * the shared hashes. It then compares the current values with those kept from the previous run in
 * prevValueList. Deltas, three ratios built from pairs of deltas and, when more than eleven
 * measures are configured, three raw values plus a ninth delta are packed in a fixed order and
 * handed to addNewMeasure. The value -5 marks a measure that cannot be computed.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/** Reports the AAA counters of a NetScaler as per-interval deltas and cache hit ratios.
**/

public class CtxNsAAATest extends CtxNsTestBase {

    /**
     * Counter values saved from the previous run, in the order value1 to value8 then value12. An
     * empty list means there is no baseline, so every delta on the next run comes out as -5.
     */
    private ArrayList prevValueList = new ArrayList();
    /**
     * True until a run reaches the ratio step, and set true again after a reported failure. It
     * decides whether the hit ratios start from -5 or from 0.
     */
    private boolean isFirstTime = true;

    /**
     * Passes the arguments to the base class and registers measureCount, which also decides below
     * whether the extra measures are reported.
     */
    public CtxNsAAATest(String[] args) {
        super(args);
        super.setMeasureCount(measureCount);
        super.isNewDynamicInfoTest = true;
    }

    /**
     * Runs one collection cycle. measureTable is not read here; results go out through
     * addNewMeasure.
     */
    public void computeMeasures(Hashtable measureTable) {

        try {
            collectMetrics();

            ArrayList measureList = null;
            // A missing hash or a missing key leaves measureList null, which the size check below
            // treats as no data.
            if (((aaaHash != null) && aaaHash.containsKey(reportingName)) ) {
                measureList = (ArrayList)aaaHash.get(reportingName);

            }

            Boolean failedFlag = (Boolean)failedHash.get(reportingName);

            // After a failure both the baseline and the first-run flag are reset, so the next good
            // run reports -5 deltas and -5 ratios instead of a delta across the outage.
            if ( failedFlag != null && failedFlag.booleanValue() == true ) {
                prevValueList = new ArrayList();
                isFirstTime = true;

                return;
            }

            // Fewer than twelve counters also drops the baseline, but isFirstTime is kept, so
            // ratios on the next run start from 0 rather than -5.
            if ( measureList == null || measureList.size() < 12 ) {

                prevValueList = new ArrayList();

                return;
            }

            Long measureObj1 = (Long)measureList.get(0);
            Long measureObj2 = (Long)measureList.get(1);
            Long measureObj3 = (Long)measureList.get(2);
            Long measureObj4 = (Long)measureList.get(3);
            Long measureObj5 = (Long)measureList.get(4);
            Long measureObj6 = (Long)measureList.get(5);
            Long measureObj7 = (Long)measureList.get(6);
            Long measureObj8 = (Long)measureList.get(7);
            Long measureObj9 = (Long)measureList.get(8);
            Long measureObj10 = (Long)measureList.get(9);
            Long measureObj11 = (Long)measureList.get(10);
            Long measureObj12 = (Long)measureList.get(11);

            // A null counter becomes -5, which the delta checks below treat as invalid.
            double value1 = measureObj1 != null ? measureObj1.doubleValue() : -5;
            double value2 = measureObj2 != null ? measureObj2.doubleValue() : -5;
            double value3 = measureObj3 != null ? measureObj3.doubleValue() : -5;
            double value4 = measureObj4 != null ? measureObj4.doubleValue() : -5;
            double value5 = measureObj5 != null ? measureObj5.doubleValue() : -5;
            double value6 = measureObj6 != null ? measureObj6.doubleValue() : -5;
            double value7 = measureObj7 != null ? measureObj7.doubleValue() : -5;
            double value8 = measureObj8 != null ? measureObj8.doubleValue() : -5;
            double value9 = measureObj9 != null ? measureObj9.doubleValue() : -5;
            double value10 = measureObj10 != null ? measureObj10.doubleValue() : -5;
            double value11 = measureObj11 != null ? measureObj11.doubleValue() : -5;
            double value12 = measureObj12 != null ? measureObj12.doubleValue() : -5;

            double lastValue1 = -5;
            double lastValue2 = -5;
            double lastValue3 = -5;
            double lastValue4 = -5;
            double lastValue5 = -5;
            double lastValue6 = -5;
            double lastValue7 = -5;
            double lastValue8 = -5;
            double lastValue9 = -5;

            // The baseline is read only when all nine saved values are present; otherwise every
            // lastValue stays -5.
            if ( prevValueList != null && prevValueList.size() >= 9 ) {
                lastValue1 = ((Double)prevValueList.get(0)).doubleValue();
                lastValue2 = ((Double)prevValueList.get(1)).doubleValue();
                lastValue3 = ((Double)prevValueList.get(2)).doubleValue();
                lastValue4 = ((Double)prevValueList.get(3)).doubleValue();
                lastValue5 = ((Double)prevValueList.get(4)).doubleValue();
                lastValue6 = ((Double)prevValueList.get(5)).doubleValue();
                lastValue7 = ((Double)prevValueList.get(6)).doubleValue();
                lastValue8 = ((Double)prevValueList.get(7)).doubleValue();
                lastValue9 = ((Double)prevValueList.get(8)).doubleValue();
            }

            double diffValue1 = -5;
            double diffValue2 = -5;
            double diffValue3 = -5;
            double diffValue4 = -5;
            double diffValue5 = -5;
            double diffValue6 = -5;
            double diffValue7 = -5;
            double diffValue8 = -5;
            double diffValue9 = -5;

            //Without a valid previous value or time difference the delta is reported as -5.
            if ( (timeSinceLastTest < 0) || (lastValue1 < 0) || (value1 < 0) ) {
                diffValue1 = -5;
            } else {
                // Example: a counter at 130 now and 100 last run gives a delta of 30. A counter
                // that fell gives a negative delta, which is reported as is.
                diffValue1 = (value1 - lastValue1);
            }

            if ( (timeSinceLastTest < 0) || (lastValue2 < 0) || (value2 < 0) ) {
                diffValue2 = -5;
            } else {
                diffValue2 = (value2 - lastValue2);
            }

            if ( (timeSinceLastTest < 0) || (lastValue3 < 0) || (value3 < 0) ) {
                diffValue3 = -5;
            } else {
                diffValue3 = (value3 - lastValue3);
            }

            if ( (timeSinceLastTest < 0) || (lastValue4 < 0) || (value4 < 0) ) {
                diffValue4 = -5;
            } else {
                diffValue4 = (value4 - lastValue4);
            }

            if ( (timeSinceLastTest < 0) || (lastValue5 < 0) || (value5 < 0) ) {
                diffValue5 = -5;
            } else {
                diffValue5 = (value5 - lastValue5);
            }

            if ( (timeSinceLastTest < 0) || (lastValue6 < 0) || (value6 < 0) ) {
                diffValue6 = -5;
            } else {
                diffValue6 = (value6 - lastValue6);
            }

            if ( (timeSinceLastTest < 0) || (lastValue7 < 0) || (value7 < 0) ) {
                diffValue7 = -5;
            } else {
                diffValue7 = (value7 - lastValue7);
            }

            if ( (timeSinceLastTest < 0) || (lastValue8 < 0) || (value8 < 0) ) {
                diffValue8 = -5;
            } else {
                diffValue8 = (value8 - lastValue8);
            }

            // The ninth delta pairs the twelfth counter with the ninth saved slot, because that
            // slot holds value12 from the previous run.
            if ( (timeSinceLastTest < 0) || (lastValue9 < 0) || (value12 < 0) ) {
                diffValue9 = -5;
            } else {
                diffValue9 = (value12 - lastValue9);
            }

            //We calculate Cache Hit ratio for 3 AAA counters
            double cacheHitRatio1 = 0;
            double cacheHitRatio2 = 0;
            double cacheHitRatio3 = 0;

            // Ratios start at -5 only on the first pass and at 0 afterwards. Either start value
            // stays unless the hits delta is positive and the misses delta is not negative.
            if ( isFirstTime ) {
                //On the first run (or after a failure) the Cache Hit Ratios default to -5.
                cacheHitRatio1 = -5;
                cacheHitRatio2 = -5;
                cacheHitRatio3 = -5;

                isFirstTime = false;
            }

            // Example: deltas of 30 and 10 give 30 / 40 * 100 = 75. A first delta of 0 or -5, or a
            // second delta of -5, leaves the start value in place.
            if ( (diffValue1 > 0) && (diffValue2 >= 0) ) {
                cacheHitRatio1 =  (diffValue1 / (diffValue1 + diffValue2)) * 100 ;
            }
            if ( (diffValue3 > 0) && (diffValue4 >= 0) ) {
                cacheHitRatio2 =  (diffValue3 / (diffValue3 + diffValue4))  * 100;
            }
            if ( (diffValue5 > 0) && (diffValue6 >= 0) ) {
                cacheHitRatio3 =  (diffValue5 / (diffValue5 + diffValue6))  * 100;
            }

            cacheHitRatio1 = getParseDoubleValue(cacheHitRatio1, 2);
            cacheHitRatio2 = getParseDoubleValue(cacheHitRatio2, 2);
            cacheHitRatio3 = getParseDoubleValue(cacheHitRatio3, 2);

            //We need to save the last measured values to show the deltas appropriately @ next time
            prevValueList = new ArrayList();
            // Raw values, not deltas, are stored so the next run can subtract from them. value9 to
            // value11 are not saved because they are reported without a delta.
            prevValueList.add( new Double(value1) );
            prevValueList.add( new Double(value2) );
            prevValueList.add( new Double(value3) );
            prevValueList.add( new Double(value4) );
            prevValueList.add( new Double(value5) );
            prevValueList.add( new Double(value6) );
            prevValueList.add( new Double(value7) );
            prevValueList.add( new Double(value8) );
            prevValueList.add( new Double(value12) );

            // The add order fixes each measure's position: for each of the three pairs, the two
            // deltas and then their ratio, followed by the seventh and eighth deltas.
            ArrayList newSet = new ArrayList();

            newSet.add( new Double(diffValue1) );
            newSet.add( new Double(diffValue2) );
            newSet.add( new Double(cacheHitRatio1) );

            newSet.add( new Double(diffValue3) );
            newSet.add( new Double(diffValue4) );
            newSet.add( new Double(cacheHitRatio2) );

            newSet.add( new Double(diffValue5) );
            newSet.add( new Double(diffValue6) );
            newSet.add( new Double(cacheHitRatio3) );

            newSet.add( new Double(diffValue7) );
            newSet.add( new Double(diffValue8) );

            //Additional measures, only when more than 11 are configured
            if ( measureCount > 11 ) {

                // Counters nine to eleven are reported as their current values, or -5 when null,
                // with no delta; the delta of counter twelve comes last.
                double value9AsDouble = value9;
                double value10AsDouble = value10;
                double value11AsDouble = value11;

                newSet.add( new Double(value9AsDouble) );
                newSet.add( new Double(value10AsDouble) );
                newSet.add( new Double(value11AsDouble) );
                newSet.add( new Double(diffValue9) );
            }

            //Report the newly computed measures
            addNewMeasure(newSet);

        } catch (Exception e) {
            // Any exception ends the run. It is printed, written to the error file with its stack
            // trace and not rethrown.
            System.out.println("[CtxNsAAATest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsAAATest",EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
