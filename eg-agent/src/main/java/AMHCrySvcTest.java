/*
 * Reports a numeric status code for each entry collected by a JvmHelperThread, using the single
 * measure name "status". computeMeasures starts the helper with the inherited connection settings
 * and polls it every 250 ms until it is done or the inherited timeout passes. Only when the helper
 * finished with status code 100 and a true status flag does it convert each entry's status text
 * with getStatus and pass the code to addNewMeasure under that entry's key. getMeasureList exposes
 * the list that AMHBase's parsers use to filter MBean names.
 */
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

public class AMHCrySvcTest extends AMHBase
{
	private static final ArrayList measureNameList = new ArrayList();

	static
	{
		measureNameList.add("status");
	}


	public AMHCrySvcTest(String inputArray[])
	{
		super(inputArray);

		isNewDynamicInfoTest = true;
	}


	public void computeMeasures(Hashtable measureTable)
	{
		Hashtable resultTab = null;
		HashMap tempMap 		= 	null;
		Set jmxDetailsSet 		= 	null;

		boolean statusOK 		= 	false;
		long pollInterval 		= 	250;
		long startTime 			= 	0;
		long currentTime 		= 	0;
		long elapseTime 		= 	0;
		long maxWaitPeriod 		= 	timeout;
		long timeLeft 			= 	maxWaitPeriod;
		int interationNo 		= 	0;
		int maxInterationNo 	= 	5;
		int statusCode 			= 	0;

		JvmHelperThread caller 	= 	new JvmHelperThread(entity, this, urlStr, userName, password, true);

		startTime = System.currentTimeMillis();

		// Poll the helper thread until it finishes or the timeout elapses
		while(true)
		{
			// Elapsed time is estimated by adding pollInterval and is resynced from the clock on
			// every fifth poll. With a 1000 ms timeout, the estimates 250, 500, 750 and 1000 reach
			// the limit on the fourth poll. The last interval shrinks to the time left so the wait
			// does not overshoot.
			suspendForPeriod(pollInterval);
			if (caller.isDone()) 
			{
				statusCode 	= 	caller.getStatusCode();
				statusOK 	= 	caller.isStatus();
				resultTab 	= 	caller.getResult();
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
			if (statusCode == 100 && statusOK && resultTab != null && resultTab.size() > 0)
			{
				jmxDetailsSet = resultTab.keySet();
				// Iterate through each JMX details one by one
				for (Iterator mbeanIter = jmxDetailsSet.iterator(); mbeanIter.hasNext();)
				{
					String mbeanKey = (String) mbeanIter.next();
					tempMap = (HashMap) resultTab.get(mbeanKey);
					// -5 marks a missing or blank status; known text maps through getStatus (for
					// example "started" gives 3) and unknown text gives 5.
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
		}

	}


	public static void main(String args[])
	{
		Hashtable tab = new Hashtable();
		AMHCrySvcTest obj = new AMHCrySvcTest(args);
		obj.computeMeasures(tab);
	}



	public ArrayList getMeasureList()
	{
		return measureNameList;
	}

}
