/*
 * Collects per-thread counters from each MongoDB instance and reports five measures per instance,
 * covering run time, delay and yield figures. computeMeasures asks the base class for fresh data
 * and walks the "serverStatus" table, which maps each server to its instances and each instance to
 * its metrics. On the first pass it reads the server version and stops reporting below 4.0. Each
 * instance's last five values are stored under "server/instance" between calls, so every later
 * call reports the change since then. The first sample for an instance reports -5 for every
 * measure.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**********************************************************************
*
*	This class is responsible for collecting data about the status
*	of physical threads running on each of the Mongo Database servers.
* Mongo Database version must be 4.0 and above
*
**********************************************************************/

public class MongoCluThrdTest  extends MongoCluBase{

    /**
     * Stays true until one whole pass ends at the bottom of computeMeasures, so each early return
     * repeats the version check on the next call.
     */
    private boolean isFirstTime = true;
    private String engineType = "";
    /**
     * Starts at 1 so that a blank version string, which skips parsing, still fails the 4.0 check.
     */
    private double versionNumber = 1;
    /**
     * Throttles the version warning: it logs at counts 0 and 4, then resets, so the message
     * appears on calls 1, 5, 9 and so on.
     */
    private int msgLogCounter = 0;

    /**
     * Points at the previous five-value list of the instance being handled; it is reloaded or
     * cleared for each instance.
     */
    private java.util.ArrayList prevMetricsList = new java.util.ArrayList();
    /**
     * Maps a server/instance descriptor to its own table of previous values. That table holds the last
     * five-value list under the key "prevMetricsList".
     */
    private Hashtable prevValueHT_WRAP = new Hashtable();
    private Hashtable prevValueHT=  new Hashtable();

	/**********************************************************************
	*	-- s t a t i c   m e t h o d --
	**********************************************************************/

	public static void main( String[] args )
	{
		MongoCluThrdTest test = new MongoCluThrdTest( args );
		// Runs a single collection pass as a stand-alone program.
		test.computeMeasures( new Hashtable() );

	}//end main method


	/**********************************************************************
	*	c o n s t r u c t o r
	**********************************************************************/

	public MongoCluThrdTest( String[] args )
	{
		super( args );
		// Five measures, matching the five values built into each measure list below; the -5 fill
		// loop uses this count.
		setMeasureCount( 5 );
		isNewDynamicInfoTest = true;

	}//end constructor


	public void computeMeasures( Hashtable measureTable )
	{
		final String methodName = methodNameTemplate( "computeMeasures" );

		try
		{
			// Must run before getData so that getData returns the freshly collected tables.
			collectMetrics();

			Hashtable metricHash = getData();

			printOut(methodName + "After call getData() method ::: metricHash.size : " + metricHash.size() + " metricHash : " + metricHash);
			Hashtable serverStatusHT = (Hashtable) metricHash.get( "serverStatus" );

			if (serverStatusHT == null || serverStatusHT.size() == 0)
				return ;

			for (Object server : serverStatusHT.keySet()) {

				String serverName = server.toString();
				Hashtable instanceMetricsHT = (Hashtable) serverStatusHT.get(serverName);
				for (Object dbInstance : instanceMetricsHT.keySet()) {

					String dbInstanceName = dbInstance.toString();
					Hashtable dbInstanceMetricsHT = (Hashtable) instanceMetricsHT.get(dbInstanceName);

					// The key includes the server name, so two servers that report the same
					// instance name keep separate histories.
					if (!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(serverName + "/" + dbInstanceName)) {

						prevValueHT = (Hashtable) prevValueHT_WRAP.get(serverName + "/" + dbInstanceName);
						prevMetricsList = (java.util.ArrayList) prevValueHT.get("prevMetricsList");
					}
					else {
						// new instance: keep its previous values apart from the other instances
						prevValueHT = new Hashtable();
						// A null list sends this instance into the -5 branch below.
						prevMetricsList = null;
					}

					// Runs for every instance visited during the first pass, so versionNumber ends
					// up holding the last instance's version.
					if(isFirstTime) {

						if ((!dbInstanceMetricsHT.containsKey("version")) || (!dbInstanceMetricsHT.containsKey("storageEngine"))) {

							isFirstTime = true;
							logToErrorFile("INFO :", entity + " Not able to find StorageEngine ", "targetHost:" + targetHost + " reportingName :" + reportingName);
							return;
						}
						String mongoVersion = (String)dbInstanceMetricsHT.get("version");
						engineType = (String)dbInstanceMetricsHT.get("storageEngine");

						if (mongoVersion != null && mongoVersion.length()>0) {

							// Drops the last dotted part, so "4.4.6" becomes "4.4" and parses as
							// 4.4. A version with no dot makes substring throw, and the outer
							// catch leaves isFirstTime true.
							mongoVersion = mongoVersion.substring(0,mongoVersion.lastIndexOf("."));
							try {

								versionNumber =  Double.parseDouble(mongoVersion);
							}
							catch (Exception e) {

								isFirstTime = true;
								return;
							}

						}
					}

					// The return ends the whole pass, not just this instance, and isFirstTime
					// keeps its current value.
					if (versionNumber < 4) {

						if (msgLogCounter > 3 || msgLogCounter == 0) {

							logToErrorFile("INFO :", entity + " support from Mongo Database version 4.0 onwards ","targetHost:" + targetHost + " reportingName :" + reportingName);
							msgLogCounter = 0;
						}
						msgLogCounter++;
						return;
					}

					double currentTotalRuntimeVal, currentTotalTimeInUsecVal, currentTotalDelayVal ,  currentTotalYieldCountval , currentTotalTimeInSecVal;
					currentTotalRuntimeVal= currentTotalTimeInUsecVal= currentTotalDelayVal=  currentTotalYieldCountval =  currentTotalTimeInSecVal = 0;
					// Reads index 0 as run time, 1 as time in microseconds and 2 as delay; the
					// yield list gives count at 0 and time at 1. If a list is missing or empty,
					// its values stay 0.
					java.util.ArrayList currentTotalRuntimeList = (java.util.ArrayList) dbInstanceMetricsHT.get("thread-state");
					java.util.ArrayList currentTotalWaitingList = (java.util.ArrayList) dbInstanceMetricsHT.get("thread-yield");

					if ( (currentTotalRuntimeList != null) && (currentTotalRuntimeList.size()>0) ) {

						// getDoubleValue turns an unparseable entry, including the text "null",
						// into -5.
						currentTotalRuntimeVal = getDoubleValue(String.valueOf(currentTotalRuntimeList.get(0)));
						currentTotalTimeInUsecVal = getDoubleValue(String.valueOf(currentTotalRuntimeList.get(1)));
						currentTotalDelayVal = getDoubleValue(String.valueOf(currentTotalRuntimeList.get(2)));

					}

					if ( (currentTotalWaitingList != null) && (currentTotalWaitingList.size()>0) ) {

						currentTotalYieldCountval = getDoubleValue(String.valueOf(currentTotalWaitingList.get(0)));
						currentTotalTimeInSecVal = getDoubleValue(String.valueOf(currentTotalWaitingList.get(1)));

					}

					double yieldCountRate = 0.0;
					double totalTimeInSec = 0.0;

					/* scale the yield values down by 10^6 */
					yieldCountRate = (currentTotalYieldCountval / 1000000);
					// Example: 2500000 becomes 2.5.
					totalTimeInSec = (currentTotalTimeInSecVal / 1000000);

					// Kept in the same order as the indices read from prevMetricsList, so each
					// diff pairs like with like.
					ArrayList currentMetricsList = new ArrayList();

					currentMetricsList.add(new Double(currentTotalRuntimeVal));
					currentMetricsList.add(new Double(currentTotalTimeInUsecVal));
					currentMetricsList.add(new Double(currentTotalDelayVal));
					currentMetricsList.add(new Double(yieldCountRate));
					currentMetricsList.add(new Double(totalTimeInSec));

					if(currentMetricsList!=null && currentMetricsList.size()>0) {

						if(prevMetricsList!=null && prevMetricsList.size()>0) {    //doing diff with prev values to calculate thread-state
							double diffVal1 , diffVal2 , diffVal3 , diffVal4 , diffVal5 ;
							double prevVal1 = getDoubleVal((Double)prevMetricsList.get(0));
							double prevVal2 = getDoubleVal((Double)prevMetricsList.get(1));
							double prevVal3 = getDoubleVal((Double)prevMetricsList.get(2));
							double prevVal4 = getDoubleVal((Double)prevMetricsList.get(3));
							double prevVal5 = getDoubleVal((Double)prevMetricsList.get(4));

							// getDiff yields -5 when the previous value is negative or the counter
							// went down; with prev 100 and current 150 it gives 50, and with
							// current 90 it gives -5.
							diffVal1 = getDiff(currentTotalRuntimeVal, prevVal1);
							diffVal2 = getDiff(currentTotalTimeInUsecVal, prevVal2);
							diffVal3 = getDiff(currentTotalDelayVal, prevVal3);
							diffVal4 = getDiff(yieldCountRate, prevVal4);
							diffVal5 = getDiff(totalTimeInSec, prevVal5);

							ArrayList measureList = new ArrayList();

							measureList.add(new Double(diffVal1));
							measureList.add(new Double(diffVal2));
							measureList.add(new Double(diffVal3));
							measureList.add(new Double(diffVal4));
							measureList.add(new Double(diffVal5));

							printOut(methodName + "DESCRIPTOR : "+serverName+"/" + dbInstanceName + " , measureList :: "+ measureList + " , prevMetricsList : " +  prevMetricsList) ;
							addNewMeasure(serverName+"/" + dbInstanceName, measureList);
						}
						else { //if earlier data is not available , then setting default -5 values

							// First sample for this descriptor: one -5 per measure, because there
							// is no earlier value to subtract.
							ArrayList measureList = new ArrayList();
							for(int i=0; i< measureCount; i++)
								measureList.add(new Double(-5));

							printOut(methodName + "DESCRIPTOR : "+serverName+"/" + dbInstanceName + " , measureList :: "+ measureList + " , prevMetricsList : " +  prevMetricsList) ;
							addNewMeasure(serverName+"/" + dbInstanceName, measureList);
						}

						// Saved after reporting, so the next call diffs against this sample; the
						// raw current values are saved, not the diffs.
						prevMetricsList = currentMetricsList;
						prevValueHT.put("prevMetricsList", prevMetricsList);
						prevValueHT_WRAP.put(serverName + "/" + dbInstanceName, prevValueHT);
					}
				}
			}

			// Reached only after every instance passes, so the version is not checked again.
			isFirstTime = false;
		}
		catch (Exception e)
		{
			// Any exception ends the pass without reporting the remaining instances and without
			// clearing isFirstTime.
			printOutStackTrace(methodName + " MongoCluThrdTest Exception while getting Thread Statistics measures. " , e );
		}
	}

	public double getDoubleVal(Double counterVal) {

		// A null Double yields 0.
		double value = 0.0;
		if(counterVal!=null)
			value = counterVal;

		return value;
	}

	private double getDoubleValue(String strVal) {

		String methodName = methodNameTemplate( "getDoubleValue" );
		// Stays -5 when parsing fails, which is the same marker used for unavailable measures.
		double value = -5;
		try{
			value =  Double.parseDouble(strVal);
		}
		catch (Exception e) {
			printOutStackTrace(methodName + " MongoCluThrdTest Exception while get double value. " , e );
		}
		return value;
	}

	public double getDiff(double currVal, double prevVal) {

		// prevVal below 0, for example a -5 from a failed parse, gives -5. Otherwise the result is
		// currVal minus prevVal, or -5 if the counter dropped; equal values give 0.
		double valueDiff = -5; //setting default -5
		if(prevVal >= 0) {

			if(currVal >= prevVal) {

				valueDiff = (currVal - prevVal);
			}
			else {
				valueDiff = -5;
			}
		}

		return valueDiff;
	}
}
