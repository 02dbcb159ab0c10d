import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Tells the managers which infos of a test's targets are to be shown disabled (or filtered) in
 * its own thread, so the tester does not wait for them. For each entry i it posts to manager
 * mgrIps[i]:mgrPorts[i] (com.eg.EgDisableServlet) the agent's id, "DisableInfo", the target and a
 * "info=flag" line per info.
 */
public class DisableInfoThread extends Thread
{
	private Vector mgrIps, mgrPorts, agentTargets, infos, disableFlags;
	private String entity;
	private EgMainAgent parent;
	private EgTester tester;

	/**
	 * Entry i of mgrIps, mgrPorts, agentTargets, infos and disableFlags belongs to one report, so
	 * every vector needs at least mgrIps.size() entries and infos.get(i) must be an ArrayList. The
	 * thread starts itself, and setDaemon must come before start.
	 */
	public DisableInfoThread(Vector mgrIps, Vector mgrPorts, Vector agentTargets, Vector infos, Vector disableFlags, String entity, EgMainAgent parent, EgTester tester)
	{
		this.mgrIps = mgrIps;
		this.mgrPorts = mgrPorts;
		this.agentTargets = agentTargets;
		this.infos = infos;
		this.disableFlags = disableFlags;
		this.entity = entity;
		this.parent = parent;
		this.tester = tester;
		setDaemon(true);
		start();
	}

	public void run()
	{
		for (int i = 0; i < mgrIps.size(); i++)
		{
			try
			{
				URL url = new URL(EgInstallInfo.urlPrefix + "//" + mgrIps.get(i) + ":" + mgrPorts.get(i) + EgConfigInfo.egMgrUrl + "com.eg.EgDisableServlet");
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("POST");
				con.setDoOutput(true);
				con.setDoInput(true);
				con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
				ArrayList lines = new ArrayList();
				lines.add("Ip=" + EgMainAgent.ipStr);
				lines.add(parent.idDigestStr);
				lines.add("DisableInfo");
				lines.add(entity + ":" + agentTargets.get(i));
				ArrayList infoList = (ArrayList) infos.get(i);
				for (int j = 0; j < infoList.size(); j++)
					lines.add(infoList.get(j) + "=" + disableFlags.get(i));
				ConnectionThread t = new ConnectionThread(con, false, lines);
				// The wait for each manager is capped at getResponseCodeTimeout milliseconds,
				// checked every 100 ms, so a silent manager delays the next one by at most that
				// long.
				long end = System.currentTimeMillis() + EgConfigInfo.getResponseCodeTimeout;
				while (!t.done && System.currentTimeMillis() < end)
					Thread.sleep(100);
				if (!t.done || t.code != 200)
					tester.logToErrorFile("Warn", entity, "Disable info not reported to " + mgrIps.get(i) + " code " + t.code);
			}
			catch (Exception e)
			{
				// A failure for one manager is logged and the loop goes on with the next.
				tester.logToErrorFile("Warn", entity, "Disable info not reported to " + mgrIps.get(i) + " " + e);
			}
		}
	}
}
