import com.eg.EgConfigInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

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
		File table = new File("/proc/net/tcp");
		if (!table.exists())
			return null;
		ArrayList remotes = new ArrayList();
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(table));
			String line = br.readLine();
			while ((line = br.readLine()) != null)
			{
				StringTokenizer st = new StringTokenizer(line);
				if (st.countTokens() < 4)
					continue;
				st.nextToken();
				st.nextToken();
				String remote = st.nextToken();
				String state = st.nextToken();
				if (!state.equals("01"))
					continue;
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
		finally
		{
			try
			{
				if (br != null)
					br.close();
			}
			catch (Exception e)
			{
			}
		}
		return remotes;
	}
}
