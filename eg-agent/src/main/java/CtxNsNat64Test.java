/*
 * Reports how much each of four Long counters, stored under reportingName in nat64Hash, changed
 * since the previous call. It follows the same steps as the other tests: collectMetrics, then a
 * lookup, delta and -5 rules, saving the raw values as the baseline, and addNewMeasure. No unit
 * conversion is applied.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
	Test for collecting metrics for NAT64
*/
public class CtxNsNat64Test extends CtxNsTestBase {

	/**
	 * Holds the four raw values from the last successful call as Doubles. It is emptied when input
	 * is missing or short, so the following call reports -5 throughout.
	 */
	private ArrayList prevValueList = new ArrayList ();

	public CtxNsNat64Test(String serverInfo[]) {
		super(serverInfo);
        setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	// NAT64
	//-----------------------------------------------------------------------------------------------
	public void computeMeasures (Hashtable measureTable) {
		// NAT64
		//-----------------------------------------------------------------------------------------------
		try {

			collectMetrics();
			ArrayList nat64List =  null;
			ArrayList measureList = null;

			if ((nat64Hash != null) && nat64Hash.containsKey(reportingName) ) {
				nat64List  = (ArrayList) nat64Hash.get(reportingName);

			}

			// Four entries are required because indices 0 to 3 are read, and extra entries are
			// ignored.
			if (nat64List == null || nat64List.size() < 4) {
			  System.out.println("[" + entity + "] nat64List is NULL or length is Zero. So return!");
			  prevValueList = new ArrayList ();
			  return; 
			}

			// A non-Long entry throws here. The catch below logs it and leaves the old baseline
			// untouched.
			Long stat0 = (Long)nat64List.get(0);
			Long stat1 = (Long)nat64List.get(1);
			Long stat2 = (Long)nat64List.get(2);
			Long stat3 = (Long)nat64List.get(3);


			double curS0 = stat0 != null ? stat0.doubleValue() : -5;
			double curS1 = stat1 != null ? stat1.doubleValue() : -5;	
			double curS2 = stat2 != null ? stat2.doubleValue() : -5;	
			double curS3 = stat3 != null ? stat3.doubleValue() : -5;	

			

			double preS0 = -5;
			double preS1 = -5;	
			double preS2 = -5;	
			double preS3 = -5;	
			
			if ((prevValueList != null) && (prevValueList.size() >= 4) ) {
				 preS0 = ((Double) prevValueList.get(0)).doubleValue();
				 preS1 = ((Double) prevValueList.get(1)).doubleValue();
				 preS2 = ((Double) prevValueList.get(2)).doubleValue();
				 preS3 = ((Double) prevValueList.get(3)).doubleValue();

			}//if
	
			double rS0 = -5;
			double rS1 = -5;	
			double rS2 = -5;	
			double rS3 = -5;	

			// Same rule for all four: -5 unless a prior run and nonnegative previous and current
			// values exist. For example, prev 40 and cur 55 give 15.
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

			//Time to save the current values for next time usage
			prevValueList = new ArrayList();
			// The order must match the preS reads above, since the next call subtracts these
			// values by position.
			prevValueList.add(new Double(curS0));
			prevValueList.add(new Double(curS1));
			prevValueList.add(new Double(curS2));
			prevValueList.add(new Double(curS3));

			
			measureList = new ArrayList();
			measureList.add(new Double(rS0));
			measureList.add(new Double(rS1));
			measureList.add(new Double(rS2));
			measureList.add(new Double(rS3));

			// The four deltas, or -5 markers, are passed on in counter index order.
			addNewMeasure(measureList);
		} catch (Exception e) {
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
			String errorStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorStr);
            e.printStackTrace();
        }
		//---End NAT64
		//-----------------------------------------------------------------------------------------------
	}

}
