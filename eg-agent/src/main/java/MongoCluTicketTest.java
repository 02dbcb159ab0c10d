/*
 * Reports MongoDB ticket statistics per server and instance, requiring version 3.2 or later.
 * computeMeasures collects fresh data, walks the "serverStatus" table from servers to instances,
 * and reads the six-entry "concurrentTransactions" list of each instance. Each value is reported
 * as it stands, plus two percentages worked out from pairs of entries, giving eight measures per
 * "server/instance" descriptor. It looks up a history table keyed by instance name alone, but the
 * measures come from the current sample only. The version check runs only until one full pass
 * completes.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**********************************************************************
*
*	This class is responsible for collecting data about the Ticket
*	Statistics of each of the Mongo Database server
* Mongo Database version must be 3.2 and above
*
**********************************************************************/

public class MongoCluTicketTest extends MongoCluBase{

    /**
     * Cleared only after a full pass; each early return keeps it true so the version is read again
     * on the next call.
     */
    private boolean isFirstTime = true;
    private String engineType = "";
    private double versionNumber = 1;

    private java.util.ArrayList prevTicketList = new java.util.ArrayList();
    private Hashtable prevValueHT_WRAP = new Hashtable();
    private Hashtable prevValueHT=  new Hashtable();


	public MongoCluTicketTest( String[] args )
	{
		super( args );
		// Eight measures: the six raw ticket values and two derived percentages.
		setMeasureCount( 8 );
		isNewDynamicInfoTest = true;

	}

	public static void main( String[] args ) 
	{
		MongoCluTicketTest test = new MongoCluTicketTest(args);
		test.computeMeasures( new Hashtable() );

	}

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

					// Keyed by the instance name alone, so instances of the same name on different
					// servers share one entry.
					if (!prevValueHT_WRAP.isEmpty() && prevValueHT_WRAP.containsKey(dbInstanceName)) {

						prevValueHT = (Hashtable) prevValueHT_WRAP.get(dbInstanceName);
						prevTicketList = (java.util.ArrayList) prevValueHT.get("prevTicketList");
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

							// "3.6.8" becomes "3.6" and parses as 3.6; a version with no dot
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

					// Logs on every call while the version is too old, then ends the whole pass.
					if (versionNumber < 3.2) {

						logToErrorFile("INFO :", entity + " support from Mongo Database version 3.2 onwards ","targetHost:" + targetHost + " reportingName :" + reportingName);
						return;
					}

					java.util.ArrayList ticketList = (java.util.ArrayList) dbInstanceMetricsHT.get("concurrentTransactions");

					// Needs exactly six entries; any other size skips the instance without
					// reporting a measure.
					if ( (ticketList != null) && (ticketList.size() == 6) ) {

						double currentCommittedReaders = 0.0;
						double currentCommittedWriters = 0.0;
						double currentUncommittedReaders = 0.0;
						double currentUncommittedWriters = 0.0;
						double currentOutCommittedReaders = 0.0;
						double currentOutCommittedWriters = 0.0;

						double currentTicketTotUtil = 0.0;
						double outTicketPer = 0.0;

						// Unparseable entries become -5 through getDoubleValue.
						currentCommittedReaders = getDoubleValue(String.valueOf(ticketList.get(0)));
						currentCommittedWriters = getDoubleValue(String.valueOf(ticketList.get(1)));
						currentUncommittedReaders = getDoubleValue(String.valueOf(ticketList.get(2)));
						currentUncommittedWriters = getDoubleValue(String.valueOf(ticketList.get(3)));
						currentOutCommittedReaders = getDoubleValue(String.valueOf(ticketList.get(4)));
						currentOutCommittedWriters = getDoubleValue(String.valueOf(ticketList.get(5)));

						if(currentOutCommittedWriters > 0) {

							// Index 3 as a share of index 5. Example: 32 out of 128 gives 25; a
							// zero or negative index 5 leaves 0.
							currentTicketTotUtil = (currentUncommittedWriters / currentOutCommittedWriters) * 100;
						}
						if(currentUncommittedReaders > 0) {

							// Index 0 as a share of index 2, guarded the same way against a zero
							// divisor.
							outTicketPer = (currentCommittedReaders / currentUncommittedReaders) * 100;
						}

						// Reported order is input indices 5, 3, 4, the first percentage, then 2,
						// 0, 1 and the second percentage; keep it in step with the eight measures.
						ArrayList measureList = new ArrayList();

						measureList.add(new Double(currentOutCommittedWriters));
						measureList.add(new Double(currentUncommittedWriters));
						measureList.add(new Double(currentOutCommittedReaders));
						measureList.add(new Double(currentTicketTotUtil));
						measureList.add(new Double(currentUncommittedReaders));
						measureList.add(new Double(currentCommittedReaders));
						measureList.add(new Double(currentCommittedWriters));
						measureList.add(new Double(outTicketPer));

						printOut(methodName + " Descriptor :: "+serverName+"/"+dbInstanceName+"/" + dbName + " , measureList :: "+ measureList);
						addNewMeasure(serverName+"/" + dbInstanceName, measureList);
					}
				}
			}

			// Reached only when no instance returned early.
			isFirstTime = false;
		}
		catch (Exception e)
		{
			printOutStackTrace(methodName + " MongoCluTicketTest Exception while getting ticket measures. " , e );
		}
	}

	/*
	Converting string type to double type
	 */
	private double getDoubleValue(String strVal) {

		String methodName = methodNameTemplate( "getDoubleValue" );
		// Returned unchanged as -5 when the text does not parse.
		double value = -5;
		try{
			value =  Double.parseDouble(strVal);
		}
		catch (Exception e) {
			printOutStackTrace(methodName + " MongoCluTicketTest Exception while get double value. " , e );
		}
		return value;
	}

	private double getDiff(double currVal, double prevVal)
	{
		// Returns currVal minus prevVal when prevVal is at least 0 and the value did not drop. A
		// negative prevVal or a drop gives -5; for example prev 10 and current 7 gives -5.
		double valueDiff = -5; //setting default -5
		if(prevVal >= 0) {

			if(currVal >= prevVal) {

				valueDiff = (currVal - prevVal);
				if(valueDiff < 0)
					valueDiff = -5;
			}
			else {
				valueDiff = -5;
			}
		}

		return valueDiff;
	}

}
