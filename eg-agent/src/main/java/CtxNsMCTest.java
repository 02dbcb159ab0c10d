/*
 * Each call to computeMeasures refreshes the inherited metric state with collectMetrics, takes the
 * list stored under reportingName in mediaClassificationHash, and reports how much each of its
 * first 26 Long counters changed since the previous call. The value -5 marks a result that cannot
 * be computed: a null counter, no saved baseline, or a negative timeSinceLastTest. Positive deltas
 * at indices 12 to 20 are then divided by 1024 * 1024. The raw current values are kept in
 * prevValueList as the baseline for the next call, so results only mean something when calls run
 * one after another on the same instance. Any exception is caught and logged, so no failure
 * reaches the caller.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
	Test for collecting metrics for MediaClassification
*/
public class CtxNsMCTest extends CtxNsTestBase {

	/**
	 * Baseline from the last successful call: the 26 raw counter values as Doubles, in index
	 * order. It is empty until the first such call, replaced with a new list on each call rather
	 * than edited, and emptied whenever the input list is missing or short.
	 */
	private ArrayList prevValueList = new ArrayList ();

	/**
	 * The arguments go unchanged to the base constructor; measureCount is an inherited field
	 * passed back through setMeasureCount, and the dynamic-info flag is set only after super has
	 * run.
	 */
	public CtxNsMCTest(String args[]) {
		super(args);
        setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}



	// Media Classification
	//-----------------------------------------------------------------------------------------------
	public void computeMeasures (Hashtable measureTable) {
		// Media Classification
		//-----------------------------------------------------------------------------------------------
		try {

			// Runs before the lookup below, which reads the inherited mediaClassificationHash by
			// reportingName.
			collectMetrics();
			ArrayList mediaList =  null;
			ArrayList measureList = null;

			// A null map and an absent key both leave mediaList null, which the next check treats
			// as no data.
			if ((mediaClassificationHash != null) && mediaClassificationHash.containsKey(reportingName) ) {
				mediaList  = (ArrayList) mediaClassificationHash.get(reportingName);
			}

			// At least 26 entries are needed because indices 0 to 25 are read, and any extra
			// entries are ignored. Clearing the baseline here means the next call that does have
			// data reports -5 for every counter instead of a delta across the gap.
			if (mediaList == null || mediaList.size() < 26) {
			  System.out.println("[" + entity + "] mediaList is NULL or length is Zero. So return!");
			  prevValueList = new ArrayList ();
			  return; 
			}

			// Each entry is cast to Long. An entry of any other type throws ClassCastException,
			// which the catch below handles, and prevValueList then keeps its older contents.
			Long stat0 = (Long)mediaList.get(0);
			Long stat1 = (Long)mediaList.get(1);
			Long stat2 = (Long)mediaList.get(2);
			Long stat3 = (Long)mediaList.get(3);
			Long stat4 = (Long)mediaList.get(4);
			Long stat5 = (Long)mediaList.get(5);
			Long stat6 = (Long)mediaList.get(6);
			Long stat7 = (Long)mediaList.get(7);
			Long stat8 = (Long)mediaList.get(8);
			Long stat9 = (Long)mediaList.get(9);
			Long stat10 = (Long)mediaList.get(10);
			Long stat11 = (Long)mediaList.get(11);
			Long stat12 = (Long)mediaList.get(12);
			Long stat13 = (Long)mediaList.get(13);
			Long stat14 = (Long)mediaList.get(14);
			Long stat15 = (Long)mediaList.get(15);
			Long stat16 = (Long)mediaList.get(16);
			Long stat17 = (Long)mediaList.get(17);
			Long stat18 = (Long)mediaList.get(18);
			Long stat19 = (Long)mediaList.get(19);
			Long stat20 = (Long)mediaList.get(20);
			Long stat21 = (Long)mediaList.get(21);
			Long stat22 = (Long)mediaList.get(22);
			Long stat23 = (Long)mediaList.get(23);
			Long stat24 = (Long)mediaList.get(24);
			Long stat25 = (Long)mediaList.get(25);

			// A null counter becomes -5. Because -5 is negative, that index's result is forced to
			// -5 on this call, and the -5 saved as the baseline forces it again on the next call.
			double curS0 = stat0 != null ? stat0.doubleValue() : -5;
			double curS1 = stat1 != null ? stat1.doubleValue() : -5;	
			double curS2 = stat2 != null ? stat2.doubleValue() : -5;	
			double curS3 = stat3 != null ? stat3.doubleValue() : -5;	
			double curS4 = stat4 != null ? stat4.doubleValue() : -5;	
			double curS5 = stat5 != null ? stat5.doubleValue() : -5;	
			double curS6 = stat6 != null ? stat6.doubleValue() : -5;	
			double curS7 = stat7 != null ? stat7.doubleValue() : -5;	
			double curS8 = stat8 != null ? stat8.doubleValue() : -5;	
			double curS9 = stat9 != null ? stat9.doubleValue() : -5;	
			double curS10 = stat10 != null ? stat10.doubleValue() : -5;	
			double curS11 = stat11 != null ? stat11.doubleValue() : -5;	
			double curS12 = stat12 != null ? stat12.doubleValue() : -5;	
			double curS13 = stat13 != null ? stat13.doubleValue() : -5;	
			double curS14 = stat14 != null ? stat14.doubleValue() : -5;	
			double curS15 = stat15 != null ? stat15.doubleValue() : -5;	
			double curS16 = stat16 != null ? stat16.doubleValue() : -5;	
			double curS17 = stat17 != null ? stat17.doubleValue() : -5;	
			double curS18 = stat18 != null ? stat18.doubleValue() : -5;	
			double curS19 = stat19 != null ? stat19.doubleValue() : -5;	
			double curS20 = stat20 != null ? stat20.doubleValue() : -5;	
			double curS21 = stat21 != null ? stat21.doubleValue() : -5;	
			double curS22 = stat22 != null ? stat22.doubleValue() : -5;	
			double curS23 = stat23 != null ? stat23.doubleValue() : -5;	
			double curS24 = stat24 != null ? stat24.doubleValue() : -5;	
			double curS25 = stat25 != null ? stat25.doubleValue() : -5;	

			// -5 means no baseline; these values stay in place on the first call and after a
			// reset.
			double preS0 = -5;
			double preS1 = -5;	
			double preS2 = -5;	
			double preS3 = -5;	
			double preS4 = -5;	
			double preS5 = -5;	
			double preS6 = -5;	
			double preS7 = -5;	
			double preS8 = -5;	
			double preS9 = -5;	
			double preS10 = -5;	
			double preS11 = -5;	
			double preS12 = -5;	
			double preS13 = -5;	
			double preS14 = -5;	
			double preS15 = -5;	
			double preS16 = -5;	
			double preS17 = -5;	
			double preS18 = -5;	
			double preS19 = -5;	
			double preS20 = -5;	
			double preS21 = -5;	
			double preS22 = -5;	
			double preS23 = -5;	
			double preS24 = -5;	
			double preS25 = -5;	
			
			// Only a full 26-entry baseline is used. Its entries were all written as Double by
			// this method, so the casts match.
			if ((prevValueList != null) && (prevValueList.size() >= 26) ) {
				 preS0 = ((Double) prevValueList.get(0)).doubleValue();
				 preS1 = ((Double) prevValueList.get(1)).doubleValue();
				 preS2 = ((Double) prevValueList.get(2)).doubleValue();
				 preS3 = ((Double) prevValueList.get(3)).doubleValue();
				 preS4 = ((Double) prevValueList.get(4)).doubleValue();
				 preS5 = ((Double) prevValueList.get(5)).doubleValue();
				 preS6 = ((Double) prevValueList.get(6)).doubleValue();
				preS7 = ((Double) prevValueList.get(7)).doubleValue();
				preS8 = ((Double) prevValueList.get(8)).doubleValue();

				preS9  = ((Double) prevValueList.get(9)).doubleValue();
				preS10 = ((Double) prevValueList.get(10)).doubleValue();
				preS11 = ((Double) prevValueList.get(11)).doubleValue();
				preS12 = ((Double) prevValueList.get(12)).doubleValue();
				preS13 = ((Double) prevValueList.get(13)).doubleValue();
				preS14 = ((Double) prevValueList.get(14)).doubleValue();
				preS15 = ((Double) prevValueList.get(15)).doubleValue();
				preS16 = ((Double) prevValueList.get(16)).doubleValue();
				preS17 = ((Double) prevValueList.get(17)).doubleValue();
				preS18 = ((Double) prevValueList.get(18)).doubleValue();
				preS19 = ((Double) prevValueList.get(19)).doubleValue();
				preS20 = ((Double) prevValueList.get(20)).doubleValue();
				preS21 = ((Double) prevValueList.get(21)).doubleValue();
				preS22 = ((Double) prevValueList.get(22)).doubleValue();
				preS23 = ((Double) prevValueList.get(23)).doubleValue();
				preS24 = ((Double) prevValueList.get(24)).doubleValue();
				preS25 = ((Double) prevValueList.get(25)).doubleValue();	
			}//if
	
			double rS0 = -5;
			double rS1 = -5;	
			double rS2 = -5;	
			double rS3 = -5;	
			double rS4 = -5;	
			double rS5 = -5;	
			double rS6 = -5;	
			double rS7 = -5;	
			double rS8 = -5;	
			double rS9 = -5;	
			double rS10 = -5;	
			double rS11 = -5;	
			double rS12 = -5;	
			double rS13 = -5;	
			double rS14 = -5;	
			double rS15 = -5;	
			double rS16 = -5;	
			double rS17 = -5;	
			double rS18 = -5;	
			double rS19 = -5;	
			double rS20 = -5;	
			double rS21 = -5;	
			double rS22 = -5;	
			double rS23 = -5;	
			double rS24 = -5;	
			double rS25 = -5;	

			// Every counter follows the same rule. With timeSinceLastTest at 0 or more, preS0 100
			// and curS0 130, rS0 is 30. If any of the three is negative the result is -5. A
			// counter that went down, such as 130 to 90, gives -40, which is reported as is.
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

			if ((timeSinceLastTest < 0) || (preS5 < 0) || (curS5 < 0))
			 	rS5 = -5;
			else
				rS5 = curS5 - preS5;	

			if ((timeSinceLastTest < 0) || (preS6 < 0) || (curS6 < 0))
			 	rS6 = -5;
			else
				rS6 = curS6 - preS6;	

			if ((timeSinceLastTest < 0) || (preS7 < 0) || (curS7 < 0))
			 	rS7 = -5;
			else
				rS7 = curS7 - preS7;	

			if ((timeSinceLastTest < 0) || (preS8 < 0) || (curS8 < 0))
			 	rS8 = -5;
			else
				rS8 = curS8 - preS8;	

			if ((timeSinceLastTest < 0) || (preS9 < 0) || (curS9 < 0))
			 	rS9 = -5;
			else
				rS9 = curS9 - preS9;	

			if ((timeSinceLastTest < 0) || (preS10 < 0) || (curS10 < 0))
			 	rS10 = -5;
			else
				rS10 = curS10 - preS10;	

			if ((timeSinceLastTest < 0) || (preS11 < 0) || (curS11 < 0))
			 	rS11 = -5;
			else
				rS11 = curS11 - preS11;	

			if ((timeSinceLastTest < 0) || (preS12 < 0) || (curS12 < 0))
			 	rS12 = -5;
			else
				rS12 = curS12 - preS12;	

			if ((timeSinceLastTest < 0) || (preS13 < 0) || (curS13 < 0))
			 	rS13 = -5;
			else
				rS13 = curS13 - preS13;	

			if ((timeSinceLastTest < 0) || (preS14 < 0) || (curS14 < 0))
			 	rS14 = -5;
			else
				rS14 = curS14 - preS14;	

			if ((timeSinceLastTest < 0) || (preS15 < 0) || (curS15 < 0))
			 	rS15 = -5;
			else
				rS15 = curS15 - preS15;	

			if ((timeSinceLastTest < 0) || (preS16 < 0) || (curS16 < 0))
			 	rS16 = -5;
			else
				rS16 = curS16 - preS16;	

			if ((timeSinceLastTest < 0) || (preS17 < 0) || (curS17 < 0))
			 	rS17 = -5;
			else
				rS17 = curS17 - preS17;	

			if ((timeSinceLastTest < 0) || (preS18 < 0) || (curS18 < 0))
			 	rS18 = -5;
			else
				rS18 = curS18 - preS18;	

			if ((timeSinceLastTest < 0) || (preS19 < 0) || (curS19 < 0))
			 	rS19 = -5;
			else
				rS19 = curS19 - preS19;	

			if ((timeSinceLastTest < 0) || (preS20 < 0) || (curS20 < 0))
			 	rS20 = -5;
			else
				rS20 = curS20 - preS20;	

			if ((timeSinceLastTest < 0) || (preS21 < 0) || (curS21 < 0))
			 	rS21 = -5;
			else
				rS21 = curS21 - preS21;	

			if ((timeSinceLastTest < 0) || (preS22 < 0) || (curS22 < 0))
			 	rS22 = -5;
			else
				rS22 = curS22 - preS22;	

			if ((timeSinceLastTest < 0) || (preS23 < 0) || (curS23 < 0))
			 	rS23 = -5;
			else
				rS23 = curS23 - preS23;	

			if ((timeSinceLastTest < 0) || (preS24 < 0) || (curS24 < 0))
			 	rS24 = -5;
			else
				rS24 = curS24 - preS24;	

			if ((timeSinceLastTest < 0) || (preS25 < 0) || (curS25 < 0))
			 	rS25 = -5;
			else
				rS25 = curS25 - preS25;	


			// Convert the bytes stats to Mega Bytes
			if (rS12 > 0) {
				// Divides by 1048576, so 5242880 gives 5.0. Only indices 12 to 20 are scaled, and
				// only when the delta is positive, so -5 markers, zero and negative deltas pass
				// through unscaled.
				rS12 = rS12 / (1024.0 * 1024.0);
			}
			if (rS13 > 0) {
				rS13 = rS13 / (1024.0 * 1024.0);
			}
			if (rS14 > 0) {
				rS14 = rS14 / (1024.0 * 1024.0);
			}
			if (rS15 > 0) {
				rS15 = rS15 / (1024.0 * 1024.0);
			}
			if (rS16 > 0) {
				rS16 = rS16 / (1024.0 * 1024.0);
			}
			if (rS17 > 0) {
				rS17 = rS17 / (1024.0 * 1024.0);
			}
			if (rS18 > 0) {
				rS18 = rS18 / (1024.0 * 1024.0);
			}
			if (rS19 > 0) {
				rS19 = rS19 / (1024.0 * 1024.0);
			}
			if (rS20 > 0) {
				rS20 = rS20 / (1024.0 * 1024.0);
			}


			//Time to save the current values for next time usage
			prevValueList = new ArrayList();
			// The raw current values are stored here, not the deltas, and -5 is kept for null
			// counters. The order must match the index reads into preS above, or the next call
			// would subtract the wrong counters.
			prevValueList.add(new Double(curS0));
			prevValueList.add(new Double(curS1));
			prevValueList.add(new Double(curS2));
			prevValueList.add(new Double(curS3));
			prevValueList.add(new Double(curS4));
			prevValueList.add(new Double(curS5));
			prevValueList.add(new Double(curS6));
			prevValueList.add(new Double(curS7));
			prevValueList.add(new Double(curS8));
			prevValueList.add(new Double(curS9));
			prevValueList.add(new Double(curS10));
			prevValueList.add(new Double(curS11));
			prevValueList.add(new Double(curS12));
			prevValueList.add(new Double(curS13));
			prevValueList.add(new Double(curS14));
			prevValueList.add(new Double(curS15));
			prevValueList.add(new Double(curS16));
			prevValueList.add(new Double(curS17));
			prevValueList.add(new Double(curS18));
			prevValueList.add(new Double(curS19));
			prevValueList.add(new Double(curS20));
			prevValueList.add(new Double(curS21));
			prevValueList.add(new Double(curS22));
			prevValueList.add(new Double(curS23));
			prevValueList.add(new Double(curS24));
			prevValueList.add(new Double(curS25));	

			
			// The 26 results keep the input's index order, and those positions are what
			// addNewMeasure receives.
			measureList = new ArrayList();
			measureList.add(new Double(rS0));
			measureList.add(new Double(rS1));
			measureList.add(new Double(rS2));
			measureList.add(new Double(rS3));
			measureList.add(new Double(rS4));
			measureList.add(new Double(rS5));
			measureList.add(new Double(rS6));
			measureList.add(new Double(rS7));
			measureList.add(new Double(rS8));
			measureList.add(new Double(rS9));
			measureList.add(new Double(rS10));
			measureList.add(new Double(rS11));
			measureList.add(new Double(rS12));
			measureList.add(new Double(rS13));
			measureList.add(new Double(rS14));
			measureList.add(new Double(rS15));
			measureList.add(new Double(rS16));
			measureList.add(new Double(rS17));
			measureList.add(new Double(rS18));
			measureList.add(new Double(rS19));
			measureList.add(new Double(rS20));
			measureList.add(new Double(rS21));
			measureList.add(new Double(rS22));
			measureList.add(new Double(rS23));
			measureList.add(new Double(rS24));
			measureList.add(new Double(rS25));

			// Reached only on the success path, after the baseline has already been replaced.
			addNewMeasure(measureList);
		} catch (Exception e) {
			// A failure before prevValueList is rebuilt leaves the older baseline in place, so the
			// next call's deltas cover more than one interval. A failure inside addNewMeasure
			// comes after the baseline was updated.
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
			// The full stack trace goes to the error file under the entity name, and is also
			// printed to standard error.
			String errorStr = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, errorStr);
            e.printStackTrace();
        }
		//---End Media Classification
		//-----------------------------------------------------------------------------------------------
	}
}
