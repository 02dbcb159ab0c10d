/*
 * For each key in the map that rnatIpHash holds under reportingName, reports six values: the first
 * counter as read and the other five as changes since the previous call. The per-key baseline
 * stores only the five raw values that feed deltas. These baselines are kept in prevValueHash and
 * replaced as a whole after all keys are processed. Positive deltas in the third and fourth output
 * slots are divided by 1048576.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsRnatIpTest extends CtxNsTestBase {

    /**
     * Each key maps to a five-entry Double list holding raw entries 1 to 5 of the metric row,
     * never entry 0.
     */
    private Hashtable prevValueHash = new Hashtable();

    public CtxNsRnatIpTest(String[] arg){
        super(arg);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
    public void computeMeasures(Hashtable measureTable) 
    {
        try
        {
            collectMetrics();
            ArrayList metricList;
            Hashtable rnatHash = null; 

            if ((rnatIpHash != null) && (rnatIpHash.containsKey(reportingName))) {
                rnatHash = (Hashtable)rnatIpHash.get(reportingName);
            }

            // A missing or empty map drops all baselines and reports nothing for this call.
            if (rnatHash == null || rnatHash.size() == 0) {
                prevValueHash = new Hashtable();
                return;
            }

            Hashtable currentHash = new Hashtable(); 
            Enumeration tmpKeys = rnatHash.keys(); 

            while (tmpKeys.hasMoreElements()) {
                String key = (String) tmpKeys.nextElement();

                metricList = (ArrayList)rnatHash.get(key);   
                // Rows with fewer than six entries are skipped and left out of the next baseline.
                if (metricList == null || metricList.size() < 6) {
                    continue;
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
            
                if ((prevValueHash != null) && (prevValueHash.containsKey(key)) ) {
                    ArrayList prevValueList = (ArrayList)prevValueHash.get(key);   
                    // The size must be exactly 5. Any other length leaves every prevtemp at -5.
                    if ((prevValueList != null) && (prevValueList.size() == 5)) {
                        prevtemp1 = ((Double)prevValueList.get(0)).doubleValue();
                        prevtemp2 = ((Double)prevValueList.get(1)).doubleValue();
                        prevtemp3 = ((Double)prevValueList.get(2)).doubleValue();
                        prevtemp4 = ((Double)prevValueList.get(3)).doubleValue();
                        prevtemp5 = ((Double)prevValueList.get(4)).doubleValue();
                    }
                }

                // the first value is reported as is, the others as deltas
                tmpDouble1 = temp1;
                // tmpDouble1 has no guard, so a null first counter is reported as -5. The baseline
                // is offset by one from the row: prevtempN holds the last call's temp(N+1). For
                // example, prevtemp1 = 40 and temp2 = 65 give tmpDouble2 = 25.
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

                // Stored from the raw temp values before the scaling below, so baselines stay in
                // the counters' own units.
                ArrayList currentList = new ArrayList();
                currentList.add(new Double(temp2));
                currentList.add(new Double(temp3));
                currentList.add(new Double(temp4));
                currentList.add(new Double(temp5));
                currentList.add(new Double(temp6));
                currentHash.put(key,currentList);

                // byte deltas are reported in MB
                if(tmpDouble3 > 0) {
                    // For example, a delta of 1048576 becomes 1.0. Zero, negative and -5 values
                    // are left as they are.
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

                // One keyed row is sent per key, in the Hashtable's enumeration order.
                addNewMeasure(key,tmpList);
            }

            prevValueHash = currentHash; 
        }
        catch(Exception ex)
        {
            // Logs under the fixed tag "CtxNsRnatIpTest" rather than entity. The old baselines
            // stay in place and the method returns normally.
            System.out.println("[CtxNsRnatIpTest] Exception occured while calling the computeMeasures method " + ex);
            String ex1= EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", "CtxNsRnatIpTest", ex1);
            ex.printStackTrace();
        }
    } 

}
