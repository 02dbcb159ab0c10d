import com.eg.EgConfigInfo;

import java.util.ArrayList;

/**
 * Finds what this system depends on from its established TCP connections (remote address and
 * port) and reports the dependencies to the manager (com.eg.EgNetStatDependencyServlet) once an
 * hour, for the manager's topology. Where the socket tables cannot be read
 * EgMainAgent.isNetStatExistsOnLinux is cleared and the thread stops.
 */
public class EgNetStatDependencyThread extends Thread
{
	private EgMainAgent parent;

	public EgNetStatDependencyThread(EgMainAgent parent)
	{
		this.parent = parent;
		setName("EgNetStatDependencyThread");
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			ArrayList deps = getEstablishedRemotes();
			if (deps == null)
			{
				EgMainAgent.isNetStatExistsOnLinux = false;
				return;
			}
			ArrayList lines = new ArrayList();
			lines.add("Ip=" + EgMainAgent.ipStr);
			for (int i = 0; i < deps.size(); i++)
				lines.add("Dependency=" + deps.get(i));
			MainAgentHelper.postToManager("com.eg.EgNetStatDependencyServlet", lines);
			try
			{
				// An interrupt only cuts this sleep short, and the loop then reports again.
				Thread.sleep(EgConfigInfo.msecPerHour);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	/**
	 * "ip:port" of each remote end of an established IPv4 connection; null when the table is
	 * missing.
	 */
	private ArrayList getEstablishedRemotes()
	{
		ArrayList rows = AgentDiscovery.socketTableRows("/proc/net/tcp");
		if (rows == null)
			return null;
		ArrayList remotes = new ArrayList();
		try
		{
			for (int r = 0; r < rows.size(); r++)
			{
				String[] row = (String[]) rows.get(r);
				// In /proc/net/tcp the fourth column is the state, and "01" is an established
				// connection. Shorter rows are skipped.
				if (row.length < 4 || !row[3].equals("01"))
					continue;
				String remote = row[2];
				int idx = remote.indexOf(':');
				long addr = Long.parseLong(remote.substring(0, idx), 16);
				String ip = (addr & 0xff) + "." + ((addr >> 8) & 0xff) + "." + ((addr >> 16) & 0xff) + "." + ((addr >> 24) & 0xff);
				String dep = ip + ":" + Integer.parseInt(remote.substring(idx + 1), 16);
				if (!remotes.contains(dep))
					remotes.add(dep);
			}
		}
		catch (Exception e)
		{
		}
		// A row that fails to parse stops the scan, and the connections found before it are still
		// returned.
		return remotes;
	}
}
