/*
 * Reports how much each of five Long counters, stored under reportingName in pqHash, changed since
 * the previous call. The saved baseline, the -5 rules and the exception logging are the same as in
 * the other tests. Unlike them, it also prints the finished measure list before handing it to
 * addNewMeasure.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
	Test for collecting metrics for PQ
*/
public class CtxNsPQTest extends CtxNsTestBase 
{

	/**
	 * Holds the five raw values from the last successful call as Doubles. It is reset to empty
	 * when the input is missing or short.
	 */
	private ArrayList prevValueList = new ArrayList ();

	public CtxNsPQTest(String args[]) {
		super(args);
        setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures (Hashtable measureTable) {
		try {

			collectMetrics();
			ArrayList pqList =  null;
			ArrayList measureList = null;

			if ((pqHash != null) && pqHash.containsKey(reportingName) ) {
				pqList  = (ArrayList) pqHash.get(reportingName);

			}

			// Indices 0 to 4 are read, so fewer than five entries count as no data. Emptying the
			// baseline makes the next call with data report -5 for all five counters.
			if (pqList == null || pqList.size() < 5) {
			  System.out.println("[" + entity + "] pqHash is NULL or length is Zero. So return!");
			  prevValueList = new ArrayList ();
			  return; 
			}

			Long stat0 = (Long)pqList.get(0);
			Long stat1 = (Long)pqList.get(1);
			Long stat2 = (Long)pqList.get(2);
			Long stat3 = (Long)pqList.get(3);
			Long stat4 = (Long)pqList.get(4);


			double curS0 = stat0 != null ? stat0.doubleValue() : -5;
			double curS1 = stat1 != null ? stat1.doubleValue() : -5;	
			double curS2 = stat2 != null ? stat2.doubleValue() : -5;	
			double curS3 = stat3 != null ? stat3.doubleValue() : -5;	
			double curS4 = stat4 != null ? stat4.doubleValue() : -5;	

			

			double preS0 = -5;
			double preS1 = -5;	
			double preS2 = -5;	
			double preS3 = -5;	
			double preS4 = -5;	
			
			// A shorter saved list, as after a reset, is ignored and every preS stays -5.
			if ((prevValueList != null) && (prevValueList.size() >= 5) ) {
				 preS0 = ((Double) prevValueList.get(0)).doubleValue();
				 preS1 = ((Double) prevValueList.get(1)).doubleValue();
				 preS2 = ((Double) prevValueList.get(2)).doubleValue();
				 preS3 = ((Double) prevValueList.get(3)).doubleValue();
				 preS4 = ((Double) prevValueList.get(4)).doubleValue();

			}//if
	
			double rS0 = -5;
			double rS1 = -5;	
			double rS2 = -5;	
			double rS3 = -5;	
			double rS4 = -5;	

			// A delta is computed only after a previous run with valid previous and current values.
			// For example, prev 7 and cur 10 give 3. Counter resets give negative values that are
			// reported unchanged.
			if ((timeSinceLastTest < 0) || (preS0 < 0) || (curS0 < 0))
			 	rS0 = -5;
			else
				rS0 = curS0 - preS0;	

			if ((timeSinceLastTest < 0) || (preS1 < 0) || (curS1 < 0))
			 	rS1 = -5;
			else
				rS1 = curS1 - preS1;	

			if ((timeSinceLastTest < 0) || (preS2 < 0) || (curS2 < 0))
			 	rS2 = -5;
			else
				rS2 = curS2 - preS2;	

			if ((timeSinceLastTest < 0) || (preS3 < 0) || (curS3 < 0))
			 	rS3 = -5;
			else
				rS3 = curS3 - preS3;	

			if ((timeSinceLastTest < 0) || (preS4 < 0) || (curS4 < 0))
			 	rS4 = -5;
			else
				rS4 = curS4 - preS4;	

			//Time to save the current values for next time usage
			prevValueList = new ArrayList();
			// These are raw values, with -5 for null counters, so a null counter also yields -5 on
			// the next call.
			prevValueList.add(new Double(curS0));
			prevValueList.add(new Double(curS1));
			prevValueList.add(new Double(curS2));
			prevValueList.add(new Double(curS3));
			prevValueList.add(new Double(curS4));

			
			measureList = new ArrayList();
			measureList.add(new Double(rS0));
			measureList.add(new Double(rS1));
			measureList.add(new Double(rS2));
			measureList.add(new Double(rS3));
			measureList.add(new Double(rS4));

			// Printed on every successful call, including one where all values are -5.
			System.out.println("[" + entity + "] measureList " + measureList);

			// Called after the baseline was replaced, so a failure here does not restore the older
			// values.
			addNewMeasure(measureList);
		} catch (Exception e) {
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
			String errorStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorStr);
            e.printStackTrace();
        }
         
	}

}
