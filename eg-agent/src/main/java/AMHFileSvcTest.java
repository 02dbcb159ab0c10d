/*
 * Reports a status code for each entry produced by a JvmHelperThread, with "status" as the only
 * measure name. computeMeasures creates the helper from the inherited URL, credentials and entity,
 * then waits for it in 250 ms steps bounded by the inherited timeout. On timeout the helper's
 * connection is closed and nothing is reported. When the helper is done with code 100, a true
 * status flag and a non-empty result, each key's status text becomes a numeric code through
 * getStatus and is handed to addNewMeasure.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class AMHFileSvcTest extends AMHBase
{

	private static final ArrayList measureNameList = new ArrayList();

	static
	{
		measureNameList.add("status");
	}


	public AMHFileSvcTest(String inputArray[])
	{
		super(inputArray);

		isNewDynamicInfoTest = true;
	}


	public void computeMeasures(Hashtable measureTable)
	{
		JvmHelperThread caller 	= 	new JvmHelperThread(entity, this, urlStr, userName, password, true);
		Hashtable altMeasures = null;
		HashMap tempMap 		= 	null;

		boolean statusOK 		= 	false;
		long startTime 			= 	0;
		long currentTime 		= 	0;
		long elapseTime 		= 	0;
		long maxWaitPeriod 		= 	timeout;
		long timeLeft 			= 	maxWaitPeriod;
		long pollInterval 		= 	250;
		int interationNo 		= 	0;
		int maxInterationNo 	= 	5;
		int statusCode 			= 	0;


		startTime = System.currentTimeMillis();

		// Poll the helper thread until it finishes or the timeout elapses
		while(true)
		{
			// Elapsed time advances by pollInterval on each poll and is taken from the clock on
			// every fifth poll. For a 600 ms timeout, the estimates are 250 and then 500, the next
			// interval is cut to the remaining 100, and the third poll reaches 600 and stops.
			suspendForPeriod(pollInterval);
			if (caller.isDone()) 
			{
				statusCode 	= 	caller.getStatusCode();
				statusOK 	= 	caller.isStatus();
				altMeasures = 	caller.getResult();
				break;
			} 
			else 
			{
				interationNo++;
				if (interationNo >= maxInterationNo) 
				{
					interationNo = 0;
					currentTime = System.currentTimeMillis();
					elapseTime = currentTime - startTime;
				} 
				else 
				{
					elapseTime = elapseTime + pollInterval;
				}

				if ((elapseTime >= maxWaitPeriod) || (pollInterval <= 0)) 
				{
					caller.closeJVMconnectionWhenInterrupt();
					break;
				}
				else
				{
					timeLeft = maxWaitPeriod - elapseTime;
					if (timeLeft < pollInterval) 
					{
						pollInterval = timeLeft;
					}
				}
			}
		}


		try
		{
			if (statusCode == 100 && statusOK && altMeasures != null && altMeasures.size() > 0)
			{
				Set jmxDetailsSet = altMeasures.keySet();
				// Iterate through each JMX details one by one
				for (Iterator mbeanIter = jmxDetailsSet.iterator(); mbeanIter.hasNext()
						;)
				{
					String mbeanKey = (String) mbeanIter.next();
					tempMap = (HashMap) altMeasures.get(mbeanKey);
					double code = -5;
					String key = (String)measureNameList.get(0);
					Object obj = tempMap.get(key);
					if (obj != null)
					{
						try
						{
							String status = obj.toString().trim();
							if (status != null && status.length() > 0)
							{
								code = getStatus(status);
							}
						}
						catch (Exception e)
						{
							code = -5;
						}
					}
					double finalStatus = code;
					ArrayList newMeasureList = new ArrayList();
					newMeasureList.add(new Double(finalStatus));
					addNewMeasure(mbeanKey, newMeasureList);
				}
			}
		}
		catch(Exception e)
		{
			// Any unexpected exception, such as an entry value that is not a HashMap, ends
			// reporting for all keys not yet handled.
			System.out.println(e.toString() + " in " + entity + " JMX mode...");
		}

	}


	public static void main(String args[])
	{
		Hashtable tab = new Hashtable();
		AMHFileSvcTest obj = new AMHFileSvcTest(args);
		obj.computeMeasures(tab);
	}



	public ArrayList getMeasureList()
	{
		return measureNameList;
	}


}
