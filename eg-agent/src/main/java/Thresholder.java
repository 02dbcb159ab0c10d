/*
 * Downloads the thresholds file from the manager on a per-test schedule kept in lastDownload and
 * nextDownload. Each pass of run snapshots the parent's current test names and downloads once if
 * startWork is set or any test is unscheduled or due. It then reschedules every test in the
 * snapshot: thresholdRetryPeriod after a success, five minutes after a failure. Finally it waits
 * in one-second steps until the earliest next download, at most five minutes away, or until
 * startWork is set.
 */
import com.eg.EgConfigInfo;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Keeps the agent's thresholds file current for the tests the agent runs. It downloads the file
 * from the manager when a test's next download time has come or when another thread wakes it
 * (startWork), and remembers per test when its thresholds were last downloaded.
 */
public class Thresholder extends EgAgentCommon
{
	/**
	 * Shared by all instances: each test is added once, after the first download attempt made for
	 * it, whether that attempt succeeded or not.
	 */
	public static Vector triedThresholdTests = new Vector();

	public Vector tests = new Vector();
	public String[] configFile = new String[] {EgConfigInfo.egThresholdConfigFile};
	public long[] configUpdateTime = new long[1];
	public long lastInterruptTime = 0;

	private EgMainAgent parent;
	private Hashtable lastDownload = new Hashtable();
	private Hashtable nextDownload = new Hashtable();

	public Thresholder(EgMainAgent parent)
	{
		super();
		this.parent = parent;
		this.entity = "Thresholder";
		setDaemon(true);
		// The thread starts from the constructor, so run may read parent before the caller
		// continues.
		start();
	}

	public long getLastDownloadOfTest(String test)
	{
		Long t = (Long) lastDownload.get(test);
		return (t == null) ? -1 : t.longValue();
	}

	public long getNextDownloadOfTest(String test)
	{
		Long t = (Long) nextDownload.get(test);
		return (t == null) ? -1 : t.longValue();
	}

	public void setNextDownloadOfTest(String test, long time)
	{
		nextDownload.put(test, new Long(time));
	}

	/**
	 * Makes every test due for a download now.
	 */
	public void resetThresholdTimes()
	{
		long now = System.currentTimeMillis();
		for (int i = 0; i < tests.size(); i++)
			nextDownload.put(tests.get(i), new Long(now));
	}

	public void run()
	{
		while (true)
		{
			Vector current = new Vector(parent.currentTestNames);
			long now = System.currentTimeMillis();
			boolean due = startWork;
			for (int i = 0; i < current.size(); i++)
			{
				long next = getNextDownloadOfTest((String) current.get(i));
				// A test never scheduled, such as one just added, reads -1 and forces a download.
				if (next < 0 || next <= now)
					due = true;
			}
			if (due)
			{
				boolean ok = parent.getHttpFileFromMgr(parent.configInfo.getThresholdsFile(parent.remote), parent.configInfo.getThresholdsFile(parent.local));
				now = System.currentTimeMillis();
				for (int i = 0; i < current.size(); i++)
				{
					String test = (String) current.get(i);
					if (ok)
					{
						lastDownload.put(test, new Long(now));
						nextDownload.put(test, new Long(now + EgConfigInfo.thresholdRetryPeriod));
					}
					else
					{
						nextDownload.put(test, new Long(now + 5L * EgConfigInfo.msecPerMin));
					}
					if (!triedThresholdTests.contains(test))
						triedThresholdTests.add(test);
				}
				if (ok)
					configUpdateTime[0] = parent.lastMgrFileDownloadTime;
			}
			tests = current;
			synchronized (syncFlag)
			{
				startWork = false;
				isInterrupted = false;
			}

			// With now = 0 and one test due at 120000 ms, the wait ends at 120000 rather than
			// 300000; tests still at -1 are skipped by next > 0.
			long sleepUntil = now + 5L * EgConfigInfo.msecPerMin;
			for (int i = 0; i < current.size(); i++)
			{
				long next = getNextDownloadOfTest((String) current.get(i));
				if (next > 0 && next < sleepUntil)
					sleepUntil = next;
			}
			while (!startWork && System.currentTimeMillis() < sleepUntil)
			{
				try
				{
					Thread.sleep(1000);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}
}
