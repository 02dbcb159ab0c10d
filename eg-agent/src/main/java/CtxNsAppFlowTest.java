/*
 * Turns the eight AppFlow counters collected for this reporting name into per-interval deltas.
 * Each run calls collectMetrics and reads the counter list for reportingName from appFlowHash. It
 * then subtracts the values kept from the previous run in prevValueList and scales three of the
 * deltas. The eight results are passed to addNewMeasure in counter order. The value -5 marks a
 * delta that cannot be computed. Unlike the AAA test, no failure flag is checked here; only
 * missing or short data resets the baseline.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/** Reports the AppFlow counters of a NetScaler as per-interval deltas.
**/

public class CtxNsAppFlowTest extends CtxNsTestBase {

    /**
     * Raw counter values from the previous run, in counter order. An empty list makes every delta
     * -5 on the next run.
     */
    private ArrayList prevValueList = new ArrayList();

    public CtxNsAppFlowTest(String[] args) {
        super(args);
        super.setMeasureCount(measureCount);
        super.isNewDynamicInfoTest = true;
    }

    /**
     * measureTable is not read; results are handed to addNewMeasure.
     */
    public void computeMeasures(Hashtable measureTable) {

        try {
            collectMetrics();

            ArrayList measureList = null;
            if (((appFlowHash != null) && appFlowHash.containsKey(reportingName)) ) {
                measureList = (ArrayList)appFlowHash.get(reportingName);

            }

            // Missing or short data drops the baseline, so the first run after it reports -5
            // deltas instead of a delta spanning the gap.
            if ( measureList == null || measureList.size() < 8 ) {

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


            // A null counter becomes -5 and makes its delta -5 both now and on the next run, since
            // that -5 is saved as the baseline.
            double value1 = measureObj1 != null ? measureObj1.doubleValue() : -5;
            double value2 = measureObj2 != null ? measureObj2.doubleValue() : -5;
            double value3 = measureObj3 != null ? measureObj3.doubleValue() : -5;
            double value4 = measureObj4 != null ? measureObj4.doubleValue() : -5;
            double value5 = measureObj5 != null ? measureObj5.doubleValue() : -5;
            double value6 = measureObj6 != null ? measureObj6.doubleValue() : -5;
            double value7 = measureObj7 != null ? measureObj7.doubleValue() : -5;
            double value8 = measureObj8 != null ? measureObj8.doubleValue() : -5;

            double lastValue1 = -5;
            double lastValue2 = -5;
            double lastValue3 = -5;
            double lastValue4 = -5;
            double lastValue5 = -5;
            double lastValue6 = -5;
            double lastValue7 = -5;
            double lastValue8 = -5;

            // The baseline is used only when all eight saved values are present; otherwise every
            // lastValue stays -5.
            if ( prevValueList != null && prevValueList.size() >= 8 ) {
                lastValue1 = ((Double)prevValueList.get(0)).doubleValue();
                lastValue2 = ((Double)prevValueList.get(1)).doubleValue();
                lastValue3 = ((Double)prevValueList.get(2)).doubleValue();
                lastValue4 = ((Double)prevValueList.get(3)).doubleValue();
                lastValue5 = ((Double)prevValueList.get(4)).doubleValue();
                lastValue6 = ((Double)prevValueList.get(5)).doubleValue();
                lastValue7 = ((Double)prevValueList.get(6)).doubleValue();
                lastValue8 = ((Double)prevValueList.get(7)).doubleValue();
            }

            double diffValue1 = -5;
            double diffValue2 = -5;
            double diffValue3 = -5;
            double diffValue4 = -5;
            double diffValue5 = -5;
            double diffValue6 = -5;
            double diffValue7 = -5;
            double diffValue8 = -5;

            //Without a valid previous value or time difference the delta is reported as -5.
            if ( (timeSinceLastTest < 0) || (lastValue1 < 0) || (value1 < 0) ) {
                diffValue1 = -5;
            } else {
                // Example: 5000 now and 4200 before gives 800. A counter that went down gives a
                // negative delta that is passed on unchanged.
                diffValue1 = value1 - lastValue1;
            }

            if ( (timeSinceLastTest < 0) || (lastValue2 < 0) || (value2 < 0) ) {
                diffValue2 = -5;
            } else {
                diffValue2 = value2 - lastValue2;
            }

            if ( (timeSinceLastTest < 0) || (lastValue3 < 0) || (value3 < 0) ) {
                diffValue3 = -5;
            } else {
                diffValue3 = value3 - lastValue3;
            }

            if ( (timeSinceLastTest < 0) || (lastValue4 < 0) || (value4 < 0) ) {
                diffValue4 = -5;
            } else {
                diffValue4 = value4 - lastValue4;
            }

            if ( (timeSinceLastTest < 0) || (lastValue5 < 0) || (value5 < 0) ) {
                diffValue5 = -5;
            } else {
                diffValue5 = value5 - lastValue5;
            }

            if ( (timeSinceLastTest < 0) || (lastValue6 < 0) || (value6 < 0) ) {
                diffValue6 = -5;
            } else {
                diffValue6 = value6 - lastValue6;
            }

            if ( (timeSinceLastTest < 0) || (lastValue7 < 0) || (value7 < 0) ) {
                diffValue7 = -5;
            } else {
                diffValue7 = value7 - lastValue7;
            }

            if ( (timeSinceLastTest < 0) || (lastValue8 < 0) || (value8 < 0) ) {
                diffValue8 = -5;
            } else {
                diffValue8 = value8 - lastValue8;
            }

            //Formats the Throughput to proper units (MB).
            if ( diffValue3 > 0 ) {
                // Example: a delta of 3145728 becomes 3145728 / 1048576 = 3.0. Zero, negative
                // deltas and the -5 marker are left unscaled, so -5 keeps its meaning.
                diffValue3 = diffValue3 / (1024 * 1024);
            }
            if ( diffValue4 > 0 ) {
                diffValue4 = diffValue4 / (1024 * 1024);
            }
            if ( diffValue5 > 0 ) {
                diffValue5 = diffValue5 / (1024 * 1024);
            }

            //We need to save the last measured values to show the deltas appropriately @ next time
            prevValueList = new ArrayList();
            // The raw values are stored, not the scaled deltas, so the next run's subtraction
            // works in counter units.
            prevValueList.add( new Double(value1) );
            prevValueList.add( new Double(value2) );
            prevValueList.add( new Double(value3) );
            prevValueList.add( new Double(value4) );
            prevValueList.add( new Double(value5) );
            prevValueList.add( new Double(value6) );
            prevValueList.add( new Double(value7) );
            prevValueList.add( new Double(value8) );

            ArrayList newSet = new ArrayList();

            // Positions follow counter order; entries three to five are in MB when positive, per
            // the scaling above.
            newSet.add( new Double(diffValue1) );
            newSet.add( new Double(diffValue2) );
            newSet.add( new Double(diffValue3) );
            newSet.add( new Double(diffValue4) );
            newSet.add( new Double(diffValue5) );
            newSet.add( new Double(diffValue6) );
            newSet.add( new Double(diffValue7) );
            newSet.add( new Double(diffValue8) );

            //Report the newly computed measures
            addNewMeasure(newSet);

        } catch (Exception e) {
            // Exceptions are printed, written to the error file with their stack trace and not
            // rethrown.
            System.out.println("[CtxNsAppFlowTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsAppFlowTest",EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
