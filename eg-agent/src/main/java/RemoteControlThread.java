import com.eg.EgConfigInfo;

import java.util.ArrayList;

/**
 * Keeps the agent in control mode, the mode the manager asks for when a user works with this
 * agent from the manager: every rcHeartbeatFreq seconds the agent tells the manager
 * (com.eg.EgRemoteControlServlet) it is still there. When the manager answers "stop", or stops
 * answering, control mode ends.
 */
public class RemoteControlThread extends Thread
{
	private EgMainAgent parent;
	private String mgrUrl;

	public RemoteControlThread(EgMainAgent parent, String mgrUrl)
	{
		this.parent = parent;
		this.mgrUrl = mgrUrl;
		// As a daemon it never keeps the JVM from exiting. The constructor starts the thread.
		setDaemon(true);
		start();
	}

	public void run()
	{
		try
		{
			while (true)
			{
				ArrayList lines = new ArrayList();
				lines.add("Ip=" + EgMainAgent.ipStr);
				lines.add(parent.idDigestStr);
				ArrayList reply = MainAgentHelper.postToUrl(mgrUrl + "com.eg.EgRemoteControlServlet", lines);
				// A null reply ends control mode. An empty reply keeps it going.
				if (reply == null || (reply.size() > 0 && "stop".equalsIgnoreCase(((String) reply.get(0)).trim())))
					break;
				try
				{
					// An interrupt only cuts this wait short, and the loop goes on.
					Thread.sleep(EgMainAgent.rcHeartbeatFreq * EgConfigInfo.msecPerSec);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
		finally
		{
			// Every exit, exceptions included, clears controlMode under the parent's lock.
			synchronized (parent.controlSync)
			{
				parent.controlMode = false;
			}
		}
	}
}
