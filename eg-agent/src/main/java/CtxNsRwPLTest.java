/*
 * For each key in the map that rewritePolicyLabelHash holds under reportingName, reports how far a
 * single counter moved since the previous call. The last raw value per key is kept in
 * prevValueHash, which is replaced only after the loop.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsRwPLTest extends CtxNsTestBase {

    /**
     * Maps each key to a one-entry Double list holding the last raw value.
     */
    private Hashtable prevValueHash = new Hashtable();

    public CtxNsRwPLTest(String[] arg){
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
            Hashtable policyLabelHash = null; 

            if ((rewritePolicyLabelHash != null) && (rewritePolicyLabelHash.containsKey(reportingName))) {
                policyLabelHash  = (Hashtable)rewritePolicyLabelHash.get(reportingName);
            }

            // A missing or empty map clears every baseline, so each key restarts with -5 on the
            // next call.
            if (policyLabelHash  == null || policyLabelHash.size() == 0) {
                System.out.println("[" + entity + "] policyLabelHash is NULL or length is Zero. So return!");
                prevValueHash = new Hashtable();
                return;
            }

            Hashtable currentHash = new Hashtable(); 
            Enumeration tmpKeys = policyLabelHash.keys(); 

            while (tmpKeys.hasMoreElements()) {
                String key = (String) tmpKeys.nextElement();

                metricList = (ArrayList)policyLabelHash.get(key);   
                if (metricList == null || metricList.size() < 1) {
                    continue;
                }
                Long longVal1 = (Long)metricList.get(0);
                double temp1 = ((longVal1 != null) ?  longVal1.doubleValue() : -5) ; 

                double prevtemp1 = -5; 
                double tmpDouble1 = -5; 
            
                if ((prevValueHash != null) && (prevValueHash.containsKey(key)) ) {
                    ArrayList prevValueList = (ArrayList)prevValueHash.get(key);   
                    if ((prevValueList != null) && (prevValueList.size() >= 1)) {
                        prevtemp1 = ((Double)prevValueList.get(0)).doubleValue();
                    }
                }

                // For example, prevtemp1 = 120 and temp1 = 150 give 30. A key seen for the first
                // time gives -5.
                if ((timeSinceLastTest < 0) || (prevtemp1 < 0) || (temp1 < 0) )  {
                    tmpDouble1 = -5;
                }else{
                    tmpDouble1 = temp1 - prevtemp1;
                } 
           
                ArrayList currentList = new ArrayList();
                currentList.add(new Double(temp1));
                // Only keys present in this call are kept, along with their raw value, including
                // -5 for null.
                currentHash.put(key,currentList);

                ArrayList tmpList = new ArrayList();            
                tmpList.add(new Double(tmpDouble1));

                addNewMeasure(key,tmpList);
            }

            // Swapped in after the loop, so an exception midway leaves the previous baselines
            // untouched.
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
