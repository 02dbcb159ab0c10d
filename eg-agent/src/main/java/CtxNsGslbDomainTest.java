/*
 * Reports one change-per-run measure for each domain key under this component's reportingName in
 * the inherited gslbDomainHash, read after collectMetrics runs. computeMeasures subtracts each
 * key's value from the previous run from its current value, sends the result to addNewMeasure, and
 * then stores the current values in prevValueHash for the next run.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGslbDomainTest extends CtxNsTestBase {
    
    /**
     * Maps each domain key to its Double value from the last run. It is replaced as a whole at the
     * end of a run that finishes, and emptied when no data arrives.
     */
    private Hashtable prevValueHash = new Hashtable();

    public CtxNsGslbDomainTest(String[] testArgs) {
        super(testArgs);
        setMeasureCount(measureCount);
        this.isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable measureTable) {
        try {
            collectMetrics();
            Hashtable gdHash = null;
            if((gslbDomainHash != null) && (gslbDomainHash.containsKey(reportingName)))
                gdHash = (Hashtable)gslbDomainHash.get(reportingName);
            if((gdHash == null) || (gdHash.size() == 0)) {
                // Dropping the old values means a domain that comes back later reports -5 first,
                // not a delta across the gap.
                prevValueHash = new Hashtable();
                return;
            }
            
            Hashtable dHash = new Hashtable();
            Enumeration keyEnum = gdHash.keys();
            while(keyEnum.hasMoreElements()) {
                String currKey = (String)keyEnum.nextElement();
                Long dcountL = (Long)gdHash.get(currKey);
                // -5 marks a value that is not available; a null counter keeps it.
                double dcountV = -5;
                if(dcountL != null)
                        dcountV = dcountL.doubleValue();

                double prevValue = -5;
                if((prevValueHash != null) && (prevValueHash.containsKey(currKey))) {
                    Double temp = (Double)prevValueHash.get(currKey);
                    if(temp != null)
                        prevValue = temp.doubleValue();
                }

                double deltaValue = -5;
                // A negative timeSinceLastTest or a missing previous value gives -5; for example,
                // a previous 120 and a current 150 give 30, and a counter that drops gives a
                // negative delta.
                if((timeSinceLastTest < 0) || (prevValue < 0)) {
                    deltaValue = -5;
                } else {
                    deltaValue = dcountV - prevValue;
                }
                
                // Only keys seen in this run are carried forward, so a domain that vanishes loses
                // its previous value.
                dHash.put(currKey, new Double(dcountV));
                ArrayList dList = new ArrayList();
                dList.add(new Double(deltaValue));
                addNewMeasure(currKey, dList);
            }
            
            prevValueHash = dHash;
        } catch(Exception ex) {
            System.out.println("[CtxNsGslbDomainTest] Exception occured while calling the computeMeasures method "+ex);
            logToErrorFile("ERROR", "CtxNsGslbDomainTest", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }

}
