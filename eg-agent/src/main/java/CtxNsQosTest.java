/*
 * Turns a 19-value counter row, looked up under reportingName in qosHash, into 19 per-interval
 * differences and reports them as one measure row. The raw values from the last call are kept in
 * prevValueList, so each call compares against the one before it. The first call after a reset
 * yields only -5 placeholders. Null counters and missing baselines come out as -5 instead of being
 * subtracted. Positive differences in slots 7, 8, 9, 17 and 18 are divided by 1048576.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsQosTest extends CtxNsTestBase {

    /**
     * Raw values from the last completed call, stored as Doubles in the same 19-slot order as the
     * metric row. An empty list means there is no baseline yet, so every delta on the next call
     * comes out as -5.
     */
    private ArrayList prevValueList = new ArrayList();

    /**
     * Passes the arguments to the base constructor, then sets the measure count and the
     * isNewDynamicInfoTest flag through inherited members.
     */
    public CtxNsQosTest(String[] arg){
        super(arg);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
    /**
     * Runs once per test cycle. measureTable is not read here; results go out through
     * addNewMeasure. Any exception is caught below and logged, so the caller never sees it. One
     * example is a ClassCastException when a slot holds something other than a Long.
     */
    public void computeMeasures(Hashtable measureTable) 
    {
        try
        {
            // Runs before the qosHash lookup below, so the lookup happens only after collection
            // for this cycle.
            collectMetrics();
            ArrayList metricList = null;
            if ( (qosHash != null) && (qosHash.containsKey(reportingName))) {
                metricList = (ArrayList)qosHash.get(reportingName);
            }
            // A missing or short row clears the baseline. Once data returns, the first call then
            // reports -5 for every delta instead of a difference that spans the gap. A row longer
            // than 19 is accepted, and only its first 19 entries are read.
            if (metricList == null || metricList.size() < 19) {
                prevValueList = new ArrayList();
                return;
            }
            // Positions 0 to 18 are fixed, and each entry is cast straight to Long. A non-Long
            // entry throws, and the call ends in the catch block with the baseline unchanged.
            Long longVal1 = (Long)metricList.get(0);
            Long longVal2 = (Long)metricList.get(1);
            Long longVal3 = (Long)metricList.get(2);
            Long longVal4 = (Long)metricList.get(3);
            Long longVal5 = (Long)metricList.get(4);
            Long longVal6 = (Long)metricList.get(5);     
            Long longVal7 = (Long)metricList.get(6);
            Long longVal8 = (Long)metricList.get(7);
            Long longVal9 = (Long)metricList.get(8);
            Long longVal10 = (Long)metricList.get(9);
            Long longVal11 = (Long)metricList.get(10);
            Long longVal12 = (Long)metricList.get(11);
            Long longVal13 = (Long)metricList.get(12);
            Long longVal14 = (Long)metricList.get(13);
            Long longVal15 = (Long)metricList.get(14);
            Long longVal16 = (Long)metricList.get(15);     
            Long longVal17 = (Long)metricList.get(16);
            Long longVal18 = (Long)metricList.get(17);
            Long longVal19 = (Long)metricList.get(18);

            // A null counter becomes -5. That value is also what gets stored in the baseline, so
            // the same slot yields -5 on the next call as well.
            double temp1 = ((longVal1 != null) ?  longVal1.doubleValue() : -5) ; 
            double temp2 = ((longVal2 != null) ?  longVal2.doubleValue() : -5) ; 
            double temp3 = ((longVal3 != null) ?  longVal3.doubleValue() : -5) ; 
            double temp4 = ((longVal4 != null) ?  longVal4.doubleValue() : -5) ; 
            double temp5 = ((longVal5 != null) ?  longVal5.doubleValue() : -5) ; 
            double temp6 = ((longVal6 != null) ?  longVal6.doubleValue() : -5) ; 
            double temp7 = ((longVal7 != null) ?  longVal7.doubleValue() : -5) ; 
            double temp8 = ((longVal8 != null) ?  longVal8.doubleValue() : -5) ; 
            double temp9 = ((longVal9 != null) ?  longVal9.doubleValue() : -5) ; 
            double temp10 = ((longVal10 != null) ?  longVal10.doubleValue() : -5) ; 
            double temp11 = ((longVal11 != null) ?  longVal11.doubleValue() : -5) ; 
            double temp12 = ((longVal12 != null) ?  longVal12.doubleValue() : -5) ; 
            double temp13 = ((longVal13 != null) ?  longVal13.doubleValue() : -5) ; 
            double temp14 = ((longVal14 != null) ?  longVal14.doubleValue() : -5) ; 
            double temp15 = ((longVal15 != null) ?  longVal15.doubleValue() : -5) ; 
            double temp16 = ((longVal16 != null) ?  longVal16.doubleValue() : -5) ; 
            double temp17 = ((longVal17 != null) ?  longVal17.doubleValue() : -5) ; 
            double temp18 = ((longVal18 != null) ?  longVal18.doubleValue() : -5) ; 
            double temp19 = ((longVal19 != null) ?  longVal19.doubleValue() : -5) ; 

            // The default of -5 marks a missing baseline. These are overwritten only when the
            // stored list holds at least 19 entries.
            double prevtemp1 = -5; 
            double prevtemp2 = -5; 
            double prevtemp3 = -5; 
            double prevtemp4 = -5; 
            double prevtemp5 = -5; 
            double prevtemp6 = -5; 
            double prevtemp7 = -5; 
            double prevtemp8 = -5; 
            double prevtemp9 = -5; 
            double prevtemp10 = -5; 
            double prevtemp11 = -5; 
            double prevtemp12 = -5; 
            double prevtemp13 = -5; 
            double prevtemp14 = -5; 
            double prevtemp15 = -5; 
            double prevtemp16 = -5; 
            double prevtemp17 = -5; 
            double prevtemp18 = -5; 
            double prevtemp19 = -5; 

            // Each delta starts at -5, which is what it keeps if its guard below trips.
            double tmpDouble1 = -5; 
            double tmpDouble2 = -5; 
            double tmpDouble3 = -5; 
            double tmpDouble4 = -5; 
            double tmpDouble5 = -5; 
            double tmpDouble6 = -5; 
            double tmpDouble7 = -5; 
            double tmpDouble8 = -5; 
            double tmpDouble9 = -5; 
            double tmpDouble10 = -5; 
            double tmpDouble11 = -5; 
            double tmpDouble12 = -5; 
            double tmpDouble13 = -5; 
            double tmpDouble14 = -5; 
            double tmpDouble15 = -5; 
            double tmpDouble16 = -5; 
            double tmpDouble17 = -5; 
            double tmpDouble18 = -5; 
            double tmpDouble19 = -5; 

            if (prevValueList != null) {
                // Only a list of 19 or more entries is read. The empty list left by a reset or the
                // first call keeps every prevtemp at -5.
                if (prevValueList.size() >= 19) {
                    prevtemp1 = ((Double)prevValueList.get(0)).doubleValue();
                    prevtemp2 = ((Double)prevValueList.get(1)).doubleValue();
                    prevtemp3 = ((Double)prevValueList.get(2)).doubleValue();
                    prevtemp4 = ((Double)prevValueList.get(3)).doubleValue();
                    prevtemp5 = ((Double)prevValueList.get(4)).doubleValue();
                    prevtemp6 = ((Double)prevValueList.get(5)).doubleValue();
                    prevtemp7 = ((Double)prevValueList.get(6)).doubleValue();
                    prevtemp8 = ((Double)prevValueList.get(7)).doubleValue();
                    prevtemp9 = ((Double)prevValueList.get(8)).doubleValue();
                    prevtemp10 = ((Double)prevValueList.get(9)).doubleValue();
                    prevtemp11 = ((Double)prevValueList.get(10)).doubleValue();
                    prevtemp12 = ((Double)prevValueList.get(11)).doubleValue();
                    prevtemp13 = ((Double)prevValueList.get(12)).doubleValue();
                    prevtemp14 = ((Double)prevValueList.get(13)).doubleValue();
                    prevtemp15 = ((Double)prevValueList.get(14)).doubleValue();
                    prevtemp16 = ((Double)prevValueList.get(15)).doubleValue();
                    prevtemp17 = ((Double)prevValueList.get(16)).doubleValue();
                    prevtemp18 = ((Double)prevValueList.get(17)).doubleValue();
                    prevtemp19 = ((Double)prevValueList.get(18)).doubleValue();
                }
            }

            // The delta is current minus previous and can be negative if a counter resets, for
            // example 100 - 250 = -150. A negative baseline or a null current value (-5) gives -5.
            if ((timeSinceLastTest < 0) || (prevtemp1 < 0) || (temp1 < 0) )  {
                tmpDouble1 = -5;
            }
            else {
                tmpDouble1 = temp1 - prevtemp1;
            } 

            // Every slot uses the same guard as slot 1. For example, prevtemp2 = 3000 and temp2 =
            // 5000 give 2000, while prevtemp2 = -5 gives -5 whatever temp2 is.
            if ((timeSinceLastTest < 0) || (prevtemp2 < 0) || (temp2 < 0) )  {
                tmpDouble2 = -5;
            }
            else {
                tmpDouble2 = temp2 - prevtemp2; 
            } 
           
            if ((timeSinceLastTest < 0) || (prevtemp3 < 0) || (temp3 < 0) )  {
                tmpDouble3 = -5;
            }
            else {
                tmpDouble3 = temp3 - prevtemp3; 
            } 
           
            if ((timeSinceLastTest < 0) || (prevtemp4 < 0) || (temp4 < 0) )  {
                tmpDouble4 = -5;
            }

            else {
                tmpDouble4 = temp4 - prevtemp4; 
            } 
            
            if ((timeSinceLastTest < 0) || (prevtemp5 < 0) || (temp5 < 0) ) {
                tmpDouble5 = -5;
            }
            else {
                tmpDouble5 = temp5 - prevtemp5; 
            } 
            
            if ((timeSinceLastTest < 0) || (prevtemp6 < 0) || (temp6 < 0) ) {
                tmpDouble6 = -5;
            }
            else {
                tmpDouble6 = temp6 - prevtemp6;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp7 < 0) || (temp7 < 0) ) {
                tmpDouble7 = -5;
            }
            else {
                tmpDouble7 = temp7 - prevtemp7;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp8 < 0) || (temp8 < 0) ) {
                tmpDouble8 = -5;
            }
            else {
                tmpDouble8 = temp8 - prevtemp8;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp9 < 0) || (temp9 < 0) ) {
                tmpDouble9 = -5;
            }
            else {
                tmpDouble9 = temp9 - prevtemp9;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp10 < 0) || (temp10 < 0) ) {
                tmpDouble10 = -5;
            }
            else {
                tmpDouble10 = temp10 - prevtemp10;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp11 < 0) || (temp11 < 0) ) {
                tmpDouble11 = -5;
            }
            else {
                tmpDouble11 = temp11 - prevtemp11;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp12 < 0) || (temp12 < 0) ) {
                tmpDouble12 = -5;
            }
            else {
                tmpDouble12 = temp12 - prevtemp12;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp13 < 0) || (temp13 < 0) ) {
                tmpDouble13 = -5;
            }
            else {
                tmpDouble13 = temp13 - prevtemp13;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp14 < 0) || (temp14 < 0) ) {
                tmpDouble14 = -5;
            }
            else {
                tmpDouble14 = temp14 - prevtemp14;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp15 < 0) || (temp15 < 0) ) {
                tmpDouble15 = -5;
            }
            else {
                tmpDouble15 = temp15 - prevtemp15;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp16 < 0) || (temp16 < 0) ) {
                tmpDouble16 = -5;
            }
            else {
                tmpDouble16 = temp16 - prevtemp16;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp17 < 0) || (temp17 < 0) ) {
                tmpDouble17 = -5;
            }
            else {
                tmpDouble17 = temp17 - prevtemp17;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp18 < 0) || (temp18 < 0) ) {
                tmpDouble18 = -5;
            }
            else {
                tmpDouble18 = temp18 - prevtemp18;
            } 

            if ((timeSinceLastTest < 0) || (prevtemp19 < 0) || (temp19 < 0) ) {
                tmpDouble19 = -5;
            }
            else {
                tmpDouble19 = temp19 - prevtemp19;
            } 

            // byte deltas are reported in MB
            if(tmpDouble7 > 0) {
                // Only strictly positive deltas are scaled. For example, 3145728 becomes 3.0,
                // while -5 placeholders, zero and negative differences such as -150 pass through
                // unchanged.
                tmpDouble7 = tmpDouble7/1048576.0;
            }
            if(tmpDouble8 > 0) {
                tmpDouble8 = tmpDouble8/1048576.0;
            }
            if(tmpDouble9 > 0) {
                tmpDouble9 = tmpDouble9/1048576.0;
            }

            // Slots 17 and 18 (indices 16 and 17) are scaled the same way. All other slots stay as
            // plain counts.
            if(tmpDouble17 > 0) {
                tmpDouble17 = tmpDouble17/1048576.0;
            }
           
            if(tmpDouble18 > 0) {
                tmpDouble18 = tmpDouble18/1048576.0;
            }
            // The baseline is replaced with this cycle's raw values, not the deltas. This happens
            // before addNewMeasure, so if reporting throws, the next cycle still measures against
            // these values. A negative timeSinceLastTest does not stop this update.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(temp1));
            prevValueList.add(new Double(temp2));
            prevValueList.add(new Double(temp3));
            prevValueList.add(new Double(temp4));
            prevValueList.add(new Double(temp5));
            prevValueList.add(new Double(temp6));
            prevValueList.add(new Double(temp7));
            prevValueList.add(new Double(temp8));
            prevValueList.add(new Double(temp9));
            prevValueList.add(new Double(temp10));
            prevValueList.add(new Double(temp11));
            prevValueList.add(new Double(temp12));
            prevValueList.add(new Double(temp13));
            prevValueList.add(new Double(temp14));
            prevValueList.add(new Double(temp15));
            prevValueList.add(new Double(temp16));
            prevValueList.add(new Double(temp17));
            prevValueList.add(new Double(temp18));
            prevValueList.add(new Double(temp19));

            // The output row keeps the 19-slot order of the input, so slot n of the report is the
            // difference of counter n.
            ArrayList tmpList = new ArrayList();            
            tmpList.add(new Double(tmpDouble1));
            tmpList.add(new Double(tmpDouble2));
            tmpList.add(new Double(tmpDouble3));
            tmpList.add(new Double(tmpDouble4));
            tmpList.add(new Double(tmpDouble5));
            tmpList.add(new Double(tmpDouble6));
            tmpList.add(new Double(tmpDouble7));
            tmpList.add(new Double(tmpDouble8));
            tmpList.add(new Double(tmpDouble9));
            tmpList.add(new Double(tmpDouble10));
            tmpList.add(new Double(tmpDouble11));
            tmpList.add(new Double(tmpDouble12));
            tmpList.add(new Double(tmpDouble13));
            tmpList.add(new Double(tmpDouble14));
            tmpList.add(new Double(tmpDouble15));
            tmpList.add(new Double(tmpDouble16));
            tmpList.add(new Double(tmpDouble17));
            tmpList.add(new Double(tmpDouble18));
            tmpList.add(new Double(tmpDouble19));

            // One unkeyed row is passed per call.
            addNewMeasure(tmpList);
        }
        catch(Exception ex)
        {
            // Writes the message to standard output, the stack trace to the error file under
            // entity, and the trace to standard error. The method then returns normally.
            System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + ex);
            String ex1= EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity, ex1);
            ex.printStackTrace();
        }
    } 

}
