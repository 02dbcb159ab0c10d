/*
 * Reads a six-value counter row under reportingName from rnatHash and reports one unkeyed row: the
 * first counter as read and the other five as changes since the previous call. prevValueList
 * carries the five raw values that feed those deltas from one call to the next. Positive deltas in
 * the third and fourth slots are divided by 1048576.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsRnatTest extends CtxNsTestBase {

    /**
     * Holds raw entries 1 to 5 of the previous row, so index i here pairs with row entry i+1. An
     * empty list yields -5 deltas.
     */
    private ArrayList prevValueList = new ArrayList();

    public CtxNsRnatTest(String[] arg){
        super(arg);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable measureTable) 
    {
        try
        {
            collectMetrics();
            ArrayList metricList = null;
            if ( (rnatHash != null) && (rnatHash.containsKey(reportingName))) {
                metricList = (ArrayList)rnatHash.get(reportingName);
            }
            // A missing or short row clears the baseline, so the next good row reports -5 deltas.
            if (metricList == null || metricList.size() < 6) {
                prevValueList = new ArrayList();
                return;
            }
            Long longVal1 = (Long)metricList.get(0);
            Long longVal2 = (Long)metricList.get(1);
            Long longVal3 = (Long)metricList.get(2);
            Long longVal4 = (Long)metricList.get(3);
            Long longVal5 = (Long)metricList.get(4);
            Long longVal6 = (Long)metricList.get(5);     
            double temp1 = ((longVal1 != null) ?  longVal1.doubleValue() : -5) ; 
            double temp2 = ((longVal2 != null) ?  longVal2.doubleValue() : -5) ; 
            double temp3 = ((longVal3 != null) ?  longVal3.doubleValue() : -5) ; 
            double temp4 = ((longVal4 != null) ?  longVal4.doubleValue() : -5) ; 
            double temp5 = ((longVal5 != null) ?  longVal5.doubleValue() : -5) ; 
            double temp6 = ((longVal6 != null) ?  longVal6.doubleValue() : -5) ; 
            double prevtemp1 = -5; 
            double prevtemp2 = -5; 
            double prevtemp3 = -5; 
            double prevtemp4 = -5; 
            double prevtemp5 = -5; 
            double tmpDouble1 = -5; 
            double tmpDouble2 = -5; 
            double tmpDouble3 = -5; 
            double tmpDouble4 = -5; 
            double tmpDouble5 = -5; 
            double tmpDouble6 = -5; 

            if (prevValueList != null) {
                // The size must be exactly 5. Any other length keeps every prevtemp at -5.
                if (prevValueList.size() == 5) {
                    prevtemp1 = ((Double)prevValueList.get(0)).doubleValue();
                    prevtemp2 = ((Double)prevValueList.get(1)).doubleValue();
                    prevtemp3 = ((Double)prevValueList.get(2)).doubleValue();
                    prevtemp4 = ((Double)prevValueList.get(3)).doubleValue();
                    prevtemp5 = ((Double)prevValueList.get(4)).doubleValue();
                }
            }
            // the first value is reported as is, the others as deltas
            tmpDouble1 = temp1;
            // tmpDouble1 is not guarded, so a null first counter is reported as -5. For example,
            // prevtemp1 = 10 and temp2 = 18 give 8, while prevtemp1 = -5 gives -5.
            if ((timeSinceLastTest < 0) || (prevtemp1 < 0) || (temp2 < 0) )  {
                tmpDouble2 = -5;
            }else{
                tmpDouble2 = temp2 - prevtemp1;
            } 
           
            if ((timeSinceLastTest < 0) || (prevtemp2 < 0) || (temp3 < 0) )  {
                tmpDouble3 = -5;
            }else{
                tmpDouble3 = temp3 - prevtemp2; 
            } 
           
            if ((timeSinceLastTest < 0) || (prevtemp3 < 0) || (temp4 < 0) ) {
                tmpDouble4 = -5;
            }
            else {
                tmpDouble4 = temp4 - prevtemp3; 
            } 
            
            if ((timeSinceLastTest < 0) || (prevtemp4 < 0) || (temp5 < 0) ) {
                tmpDouble5 = -5;
            }
            else {
                tmpDouble5 = temp5 - prevtemp4; 
            } 
            
            if ((timeSinceLastTest < 0) || (prevtemp5 < 0) || (temp6 < 0) ) {
                tmpDouble6 = -5;
            }
            else {
                tmpDouble6 = temp6 - prevtemp5;
            } 

            // Updated from raw values before both the scaling and addNewMeasure, so a later
            // exception does not undo it.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(temp2));
            prevValueList.add(new Double(temp3));
            prevValueList.add(new Double(temp4));
            prevValueList.add(new Double(temp5));
            prevValueList.add(new Double(temp6));

            // byte deltas are reported in MB
            if(tmpDouble3 > 0) {
                // For example, 2097152 becomes 2.0. Values at or below zero are unchanged.
                tmpDouble3 = tmpDouble3/1048576.0;
            }

            if(tmpDouble4 > 0) {
                tmpDouble4 = tmpDouble4/1048576.0;
            }

            ArrayList tmpList = new ArrayList();            
            tmpList.add(new Double(tmpDouble1));
            tmpList.add(new Double(tmpDouble2));
            tmpList.add(new Double(tmpDouble3));
            tmpList.add(new Double(tmpDouble4));
            tmpList.add(new Double(tmpDouble5));
            tmpList.add(new Double(tmpDouble6));

            addNewMeasure(tmpList);
        }
        catch(Exception ex)
        {
            // Logs under the fixed tag "CtxNsRnatTest" and returns normally.
            System.out.println("[CtxNsRnatTest] Exception occured while calling the computeMeasures method " + ex);
            String ex1= EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", "CtxNsRnatTest", ex1);
            ex.printStackTrace();
        }
    } 

}
