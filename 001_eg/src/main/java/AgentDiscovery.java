import com.eg.EgConfigInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Discovers the applications of this system by the TCP ports it listens on and reports them to the
 * manager (com.eg.EgAgentDiscoveryServlet), which turns them into components to monitor. It runs
 * at start, once a day, and whenever a test sets isToRunDiscovery.
 */
public class AgentDiscovery extends Thread
{
	public static boolean isToRunDiscovery = false;

	private EgMainAgent parent;

	public AgentDiscovery(EgMainAgent parent)
	{
		this.parent = parent;
		setName("AgentDiscovery");
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			isToRunDiscovery = false;
			ArrayList lines = new ArrayList();
			lines.add("Ip=" + EgMainAgent.ipStr);
			ArrayList ports = getListeningPorts();
			for (int i = 0; i < ports.size(); i++)
				lines.add("Port=" + ports.get(i));
			MainAgentHelper.postToManager("com.eg.EgAgentDiscoveryServlet", lines);

			long until = System.currentTimeMillis() + EgConfigInfo.msecPerDay;
			while (!isToRunDiscovery && System.currentTimeMillis() < until)
			{
				try
				{
					Thread.sleep(EgConfigInfo.msecPerMin);
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	}

	/**
	 * The TCP ports in the LISTEN state, from the kernel's socket tables.
	 */
	public static ArrayList getListeningPorts()
	{
		ArrayList ports = new ArrayList();
		String[] tables = {"/proc/net/tcp", "/proc/net/tcp6"};
		for (int t = 0; t < tables.length; t++)
		{
			if (!new File(tables[t]).exists())
				continue;
			BufferedReader br = null;
			try
			{
				br = new BufferedReader(new FileReader(tables[t]));
				String line = br.readLine();
				while ((line = br.readLine()) != null)
				{
					StringTokenizer st = new StringTokenizer(line);
					if (st.countTokens() < 4)
						continue;
					st.nextToken();
					String local = st.nextToken();
					st.nextToken();
					String state = st.nextToken();
					if (!state.equals("0A"))
						continue;
					String port = String.valueOf(Integer.parseInt(local.substring(local.lastIndexOf(':') + 1), 16));
					if (!ports.contains(port))
						ports.add(port);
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
		}
		return ports;
	}
}
