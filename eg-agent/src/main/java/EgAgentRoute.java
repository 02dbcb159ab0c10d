import com.eg.EgConfigInfo;
import com.egurkha.util.EgUtilities;

import java.util.ArrayList;

/**
 * For network correlation, traces the route from this system to the manager and reports the hops
 * to the manager (com.eg.EgAgentRouteServlet), so that a network problem on the way can be tied to
 * the agents behind it. The trace runs in its own thread; the next one is due a day later.
 */
public class EgAgentRoute extends Thread
{
	private EgMainAgent parent;

	public EgAgentRoute(EgMainAgent parent)
	{
		this.parent = parent;
		// Booked before the trace runs, so a trace that yields no output is retried only a day
		// later.
		parent.nextRouteTime = System.currentTimeMillis() + EgConfigInfo.msecPerDay;
		setDaemon(true);
		start();
	}

	public void run()
	{
		String os = System.getProperty("os.name").toLowerCase();
		String cmd = (os.indexOf("win") >= 0) ? "tracert -d " + EgMainAgent.mgrIp : "traceroute -n " + EgMainAgent.mgrIp;
		ArrayList result = EgUtilities.createInstance().getExecOutputLines(cmd);
		if (result == null || result.size() == 0)
			return;
		ArrayList lines = new ArrayList();
		lines.add("Ip=" + EgMainAgent.ipStr);
		// Only the first element of the exec result is sent, after the agent's own address, and it
		// must itself be an ArrayList of lines.
		lines.addAll((ArrayList) result.get(0));
		// Only a null reply shortens the wait to an hour; a trace with no output keeps the day set
		// in the constructor.
		if (MainAgentHelper.postToManager("com.eg.EgAgentRouteServlet", lines) == null)
			parent.nextRouteTime = System.currentTimeMillis() + EgConfigInfo.msecPerHour;
	}
}
