/*
 * Reports MongoDB transaction rates per server and instance, requiring version 3.2 or later.
 * computeMeasures collects fresh data, walks the "serverStatus" table from servers to instances,
 * and reads each instance's "transaction" list. It diffs three counters against a copy of the list
 * stored from the previous call, keyed by "server/instance". getDiff divides each increase by
 * timeSinceLastTest, so the reported figures are rates. The first sample for an instance reports
 * -5 for the four diff-based measures, while the time measure is always computed from the current
 * value.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**********************************************************************
*
*	This class is responsible for collecting data about the status
*	of physical transaction running on each of the Mongo Database servers.
* Mongo Database version must be 3.2 and above
*
**********************************************************************/

public class MongoCluTransTest  extends MongoCluBase{

    private boolean isFirstTime = true;
    private String engineType = "";
    private double versionNumber = 1;
    /**
     * Throttles the version warning to calls 1, 5, 9 and so on, using the same 0-or-above-3 test
     * and reset.
     */
    private int msgLogCounter = 0;

    /**
     * Holds the previous raw list of the instance being handled; only entries 0, 4 and 5 are read
     * from it.
     */
    private java.util.ArrayList prevtransList = new java.util.ArrayList();
    private Hashtable prevValueHT_WRAP = new Hashtable();
    private Hashtable prevValueHT=  new Hashtable();

	/**********************************************************************
	*	-- s t a t i c   m e t h o d --
	**********************************************************************/

	public static void main( String[] args ) 
	{
		MongoCluTransTest test = new MongoCluTransTest( args );
		test.computeMeasures( new Hashtable() );

	}//end main method


	/**********************************************************************
	*	c o n s t r u c t o r
	**********************************************************************/

	public MongoCluTransTest( String[] args )
	{
		super( args );
		// Five measures, matching the measure list built below.
		setMeasureCount( 5 );
		isNewDynamicInfoTest = true;

	}//end constructor


	public void computeMeasures( Hashtable measureTable )
	{
		final String methodName = methodNameTemplate( "computeMeasures" );

		try
		{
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

					// History is keyed by server and instance name and holds a copy of the raw
					// six-entry list.
					if (!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(serverName + "/" + dbInstanceName)) {

						prevValueHT = (Hashtable) prevValueHT_WRAP.get(serverName + "/" + dbInstanceName);
						prevtransList = (java.util.ArrayList) prevValueHT.get("prevtransList");
					}
					else {
						// new instance: keep its previous values apart from the other instances
						prevValueHT = new Hashtable();
						// A null list sends this instance into the -5 branch.
						prevtransList = null;
					}

					if(isFirstTime) {

						if ((!dbInstanceMetricsHT.containsKey("version")) || (!dbInstanceMetricsHT.containsKey("storageEngine"))) {

							isFirstTime = true;
							logToErrorFile("INFO :", entity + " Not able to find StorageEngine ", "targetHost:" + targetHost + " reportingName :" + reportingName);
							return;
						}
						String mongoVersion = (String)dbInstanceMetricsHT.get("version");
						engineType = (String)dbInstanceMetricsHT.get("storageEngine");

						if (mongoVersion != null && mongoVersion.length()>0) {

							// "4.0.2" becomes "4.0" and parses as 4.0; a version with no dot
							// throws, and the outer catch handles it.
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

					// Below 3.2 the pass ends for all instances, with logging limited by
					// msgLogCounter.
					if (versionNumber < 3.2) {

						if (msgLogCounter > 3 || msgLogCounter == 0) {

							logToErrorFile("INFO :", entity + " support from Mongo Database version 3.2 onwards ","targetHost:" + targetHost + " reportingName :" + reportingName);
							msgLogCounter = 0;
						}
						msgLogCounter++;
						return;
					}

					double transCommit, transInactive, transActive, transTotalTime;

					transCommit = transInactive = transActive = transTotalTime = 0;
					java.util.ArrayList transList = (java.util.ArrayList) dbInstanceMetricsHT.get("transaction");

					// Six or more entries are needed; entries past index 5 are ignored, and
					// shorter lists are skipped with no measure.
					if ( (transList != null) && (transList.size() >= 6) ) {

						transCommit = getDoubleValue(String.valueOf(transList.get(0)));  //total transactions since system started
						getDoubleValue(String.valueOf(transList.get(1)));  //not used
						getDoubleValue(String.valueOf(transList.get(2)));	//not used
						// Index 3 is later divided by 1000 to give xactTimeSec.
						transTotalTime = getDoubleValue(String.valueOf(transList.get(3)));
						transInactive = getDoubleValue(String.valueOf(transList.get(4)));
						transActive = getDoubleValue(String.valueOf(transList.get(5)));

						double commitXacts = 0.0;
						double activeXacts = 0.0;
						double rollbackXacts = 0.0;
						double deadlockXactRate = 0.0;
						double xactTimeSec = 0.0;

						if(prevtransList!=null && prevtransList.size()>0) {

							double commitTempVal, rollTempVal, deadlocktempVal;
							commitTempVal = rollTempVal = deadlocktempVal = 0.0;

							double prevCommit = getDoubleValue(String.valueOf(prevtransList.get(0)));
							double prevInactive = getDoubleValue(String.valueOf(prevtransList.get(4)));
							double prevActive = getDoubleValue(String.valueOf(prevtransList.get(5)));

							// Each diff is a rate: with prev 1000, current 1300 and
							// timeSinceLastTest 300, the result is 1.0.
							commitTempVal = getDiff(transCommit, prevCommit);
							rollTempVal = getDiff(transInactive, prevInactive);
							deadlocktempVal = getDiff(transActive, prevActive);

							commitXacts = commitTempVal;
							rollbackXacts = rollTempVal;
							activeXacts = deadlocktempVal;

							// Active rate as a percentage of commit rate. Example: commit 2.0 and
							// active 0.5 give 25. The result stays 0 when the commit rate is 0 or
							// a diff is -5.
							if(commitTempVal > 0 && deadlocktempVal >= 0) {

								deadlockXactRate = (deadlocktempVal / commitTempVal) * 100;
							}
						}
						else
						{
							// With no earlier sample, the four diff-based measures are marked -5.
							commitXacts = -5.0;
							rollbackXacts = -5.0;
							activeXacts = -5.0;
							deadlockXactRate = -5.0;
						}

						// Example: 4500 becomes 4.5; this is reported even on the first sample.
						xactTimeSec = (transTotalTime / 1000.0);

						// Stores a shallow copy of the raw list before the measures are built, so
						// the next call diffs against this sample.
						prevtransList = (java.util.ArrayList) transList.clone();
						prevValueHT.put("prevtransList", prevtransList);
						prevValueHT_WRAP.put(serverName + "/" + dbInstanceName, prevValueHT);


						ArrayList measureList = new ArrayList();

						// Order is commit rate, rate from index 4, rate from index 5, their
						// percentage, then the time value.
						measureList.add(new Double(commitXacts));
						measureList.add(new Double(rollbackXacts));
						measureList.add(new Double(activeXacts));
						measureList.add(new Double(deadlockXactRate));
						measureList.add(new Double(xactTimeSec));

						printOut(methodName + "DESCRIPTOR : "+serverName+"/" + dbInstanceName + " , measureList :: "+ measureList);
						addNewMeasure(serverName+"/" + dbInstanceName, measureList);
					}
				}
			}

			// Set only after every instance passes the version gate.
			isFirstTime = false;
		}
		catch (Exception e)
		{
			printOutStackTrace(methodName + " MongoCluTransTest Exception while getting transaction measures. " , e );
		}
	}

	/*
	Converting string type to double type
	 */
	private double getDoubleValue(String strVal) {

		String methodName = methodNameTemplate( "getDoubleValue" );
		// Stays -5 when the text does not parse, for example the "null" text that String.valueOf
		// gives for a null entry.
		double value = -5;
		try{
			value =  Double.parseDouble(strVal);
		}
		catch (Exception e) {
			printOutStackTrace(methodName + " MongoCluTransTest Exception while get double value. " , e );
		}
		return value;
	}

	/*
	This method return difference of two values
	 */
	public double getDiff(double currVal, double prevVal) {

		final String methodName = methodNameTemplate( "getDiff" );

		// Unlike the other getDiff methods, a negative prevVal gives 0 here. A drop gives -5,
		// equal values give 0, and a rise is divided by timeSinceLastTest.
		double valueDiff = 0; //setting default 0
		if(prevVal >= 0) {

			if (currVal >= prevVal) {

				valueDiff = (currVal - prevVal);
				if (valueDiff > 0) {

					valueDiff = valueDiff / timeSinceLastTest;
				}
			} 
			else if(prevVal >= 0 && currVal < prevVal){
				valueDiff = -5;
			}
		}

		return valueDiff;
	}
}
