/*
 * Turns the per-counter rewrite policy figures kept under this test's reporting name into new
 * measures after calling collectMetrics. Each pass pairs a counter's hit count with the hit count
 * stored on the previous call to get a delta. The hit rate is passed through unchanged. The
 * current values are then saved in prevValueHash for the next call. A value of -5 marks any figure
 * that is unavailable.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsRwPolicyTest  extends CtxNsTestBase 
{
	
	/**
	 * Maps each counter name to [hits, hitsRate] as Doubles from the previous call.
	 */
	private Hashtable prevValueHash=new Hashtable();

    public
    CtxNsRwPolicyTest(String s[])
    {
          super(s);
          setMeasureCount(measureCount);
          isNewDynamicInfoTest =true;
          
    }
    
    public void computeMeasures(Hashtable measureTable) {

		try {
			collectMetrics();
			Hashtable policyHash = null;
			if(rewritePolicyHash != null && rewritePolicyHash.containsKey(reportingName))
				policyHash = (Hashtable)rewritePolicyHash.get(reportingName);
			// Clearing the history here means the next data that arrives reports -5 deltas instead
			// of differencing against stale values.
			if( (policyHash == null) || (policyHash.size() == 0)) {
				System.out.println("[" + entity + "] policyHash is NULL or length is Zero. So return!");
				prevValueHash = new Hashtable();
				return;
			}
			
			Hashtable newPrevValueHash = new Hashtable();
			
       		for (Enumeration policyEnum = policyHash.keys(); policyEnum.hasMoreElements();) {
				String rewritePolicyUtilizationCounter = (String) policyEnum.nextElement();
				ArrayList finalResultList = (ArrayList)policyHash.get(rewritePolicyUtilizationCounter);
				// Counters with fewer than two values are skipped, so they also drop out of the
				// saved history.
				if(finalResultList == null || finalResultList.size() < 2)
					continue;
				Long longHit = (Long)finalResultList.get(0);
				Long longHitRate = (Long)finalResultList.get(1);
				double hits = -5;
				double hitsRate = -5;
				if(longHit != null)
					hits = longHit.doubleValue();
				if(longHitRate != null)
					hitsRate = longHitRate.doubleValue();

				double prevValue1=-5;
				double prevValue2=-5;
				if(prevValueHash != null && prevValueHash.containsKey(rewritePolicyUtilizationCounter)) {
					ArrayList prevvalueList = (ArrayList)prevValueHash.get(rewritePolicyUtilizationCounter);	
					if(prevvalueList != null && prevvalueList.size()>=2){
						prevValue1=((Double)prevvalueList.get(0)).doubleValue();
						prevValue2=((Double)prevvalueList.get(1)).doubleValue();
					}
				}
				double rt1=-5;
				double rt2=-5;
				// The delta needs a previous sample and a current sample, for example hits 120
				// minus prevValue1 100 gives rt1 20.
				if(timeSinceLastTest<0 || prevValue1<0 || hits<0)
				{
					rt1=-5;
				}
				else
				{
					rt1=hits-prevValue1;
				}
				// hitsRate is reported once a previous sample exists, and it may itself be -5 when
				// it is null.
				if(timeSinceLastTest<0 || prevValue2<0)
				{
					rt2=-5;
				}
				else
				{
					rt2=hitsRate;
				}
				ArrayList newfinalResultList = new ArrayList();
				newfinalResultList.add(new Double(hits));
				newfinalResultList.add(new Double(hitsRate));
				newPrevValueHash.put(rewritePolicyUtilizationCounter,newfinalResultList);
				
				ArrayList rtList = new ArrayList();
				rtList.add(new Double(rt1));
				rtList.add(new Double(rt2));
				addNewMeasure(rewritePolicyUtilizationCounter,rtList);
			}
       		// The history is swapped only after the loop, so an exception keeps the old baselines.
       		prevValueHash=newPrevValueHash;	
       
		} catch (Exception ex) {
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method "+ ex);
			String error = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("ERROR", entity, error);
			ex.printStackTrace();
		}
	}
    
}
