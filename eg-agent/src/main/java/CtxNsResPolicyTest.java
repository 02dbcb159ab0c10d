/*
 * For each key in the map that responderPolicyHash holds under reportingName, reports the change
 * in two counters since the previous call as a keyed measure row. Raw values per key are kept in
 * prevValueHash between calls. The whole map is swapped in only after every key has been handled.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsResPolicyTest extends CtxNsTestBase {

    /**
     * Maps each key to a two-entry list of raw Double values from the last completed call. A key
     * absent here yields -5 deltas.
     */
    private Hashtable prevValueHash = new Hashtable();

    public CtxNsResPolicyTest(String[] arg){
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
            Hashtable policyHash = null; 

            if ((responderPolicyHash != null) && (responderPolicyHash.containsKey(reportingName))) {
                policyHash = (Hashtable)responderPolicyHash.get(reportingName);
            }

            // A missing or empty map clears all baselines, so every key restarts with -5 deltas on
            // the next call.
            if (policyHash == null || policyHash.size() == 0) {
                System.out.println("[" + entity + "] PolicyHash is NULL or length is Zero. So return!");
                prevValueHash = new Hashtable();
                return;
            }

            Hashtable currentHash = new Hashtable(); 
            Enumeration tmpKeys = policyHash.keys(); 

            while (tmpKeys.hasMoreElements()) {
                String key = (String) tmpKeys.nextElement();

                metricList = (ArrayList)policyHash.get(key);   
                // A short row is skipped and not copied into currentHash, so that key loses its
                // baseline.
                if (metricList == null || metricList.size() < 2) {
                    continue;
                }
                Long longVal1 = (Long)metricList.get(0);
                Long longVal2 = (Long)metricList.get(1);
                double temp1 = ((longVal1 != null) ?  longVal1.doubleValue() : -5) ; 
                double temp2 = ((longVal2 != null) ?  longVal2.doubleValue() : -5) ; 

                double prevtemp1 = -5; 
                double prevtemp2 = -5; 
                double tmpDouble1 = -5; 
                double tmpDouble2 = -5; 
            
                if ((prevValueHash != null) && (prevValueHash.containsKey(key)) ) {
                    ArrayList prevValueList = (ArrayList)prevValueHash.get(key);   
                    if ((prevValueList != null) && (prevValueList.size() >= 2)) {
                        prevtemp1 = ((Double)prevValueList.get(0)).doubleValue();
                        prevtemp2 = ((Double)prevValueList.get(1)).doubleValue();
                    }
                }

                // A negative baseline or time, or a null current value (-5), yields -5.
                if ((timeSinceLastTest < 0) || (prevtemp1 < 0) || (temp1 < 0) )  {
                    tmpDouble1 = -5;
                }else{
                    tmpDouble1 = temp1 - prevtemp1;
                } 
                if ((timeSinceLastTest < 0) || (prevtemp2 < 0) || (temp2 < 0) )  {
                    tmpDouble2 = -5;
                }else{
                    tmpDouble2 = temp2 - prevtemp2; 
                } 
           
                ArrayList currentList = new ArrayList();
                currentList.add(new Double(temp1));
                currentList.add(new Double(temp2));
                // Only keys seen in this call go into currentHash. A key that disappears and later
                // returns starts over with -5 deltas.
                currentHash.put(key,currentList);

                ArrayList tmpList = new ArrayList();            
                tmpList.add(new Double(tmpDouble1));
                tmpList.add(new Double(tmpDouble2));

                addNewMeasure(key,tmpList);
            }

            // Assigned only after the loop. An exception partway through leaves the old baselines
            // in place, even though addNewMeasure has already been called for earlier keys.
            prevValueHash = currentHash; 
        }
        catch(Exception ex)
        {
            System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + ex);
            String ex1= EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity, ex1);
            ex.printStackTrace();
        }
    }
}
