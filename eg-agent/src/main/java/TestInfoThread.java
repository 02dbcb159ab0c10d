import com.eg.EgConfigInfo;

/**
 * Keeps the agent's test info file current: downloads it from the manager once an hour, or at
 * once when another thread sets startWork and interrupts it.
 */
public class TestInfoThread extends Thread
{
	/**
	 * A distinct String object, so this lock is not shared with an interned literal of the same
	 * text.
	 */
	public static String syncFlag = new String("testInfoSync");

	public boolean startWork = false;
	public long lastInterruptTime = 0;

	private EgMainAgent parent;

	public TestInfoThread(EgMainAgent parent)
	{
		this.parent = parent;
		setName("TestInfoThread");
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			if (parent.getHttpFileFromMgr(parent.configInfo.getTestInfoFile(parent.remote), parent.configInfo.getTestInfoFile(parent.local)))
				parent.testInfoFileUpdateTime = parent.lastMgrFileDownloadTime;
			synchronized (syncFlag)
			{
				startWork = false;
			}
			long until = System.currentTimeMillis() + EgConfigInfo.msecPerHour;
			// startWork is polled every second, so a request ends the hourly wait within about a
			// second.
			while (!startWork && System.currentTimeMillis() < until)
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
