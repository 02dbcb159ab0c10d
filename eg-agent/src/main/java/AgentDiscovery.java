import com.eg.EgConfigInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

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
			// The flag is cleared before the report is built, so a request that arrives while the
			// report is being posted still triggers another run.
			isToRunDiscovery = false;
			ArrayList lines = new ArrayList();
			lines.add("Ip=" + EgMainAgent.ipStr);
			ArrayList ports = getListeningPorts();
			for (int i = 0; i < ports.size(); i++)
				lines.add("Port=" + ports.get(i));
			MainAgentHelper.postToManager("com.eg.EgAgentDiscoveryServlet", lines);

			long until = System.currentTimeMillis() + EgConfigInfo.msecPerDay;
			// The flag is checked only between one-minute sleeps, so a requested run starts up to
			// a minute after the flag is set.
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
			ArrayList rows = socketTableRows(tables[t]);
			try
			{
				// A missing table gives null rows and is skipped. A row that fails to parse ends
				// the scan of that table, but ports already found are kept.
				for (int r = 0; rows != null && r < rows.size(); r++)
				{
					String[] row = (String[]) rows.get(r);
					// In the kernel socket tables, state "0A" is LISTEN.
					if (row.length < 4 || !row[3].equals("0A"))
						continue;
					String local = row[1];
					// The local address is hex "ADDR:PORT". For example, "0100007F:1F90" gives
					// 8080. Ports from tcp and tcp6 are merged without duplicates.
					String port = String.valueOf(Integer.parseInt(local.substring(local.lastIndexOf(':') + 1), 16));
					if (!ports.contains(port))
						ports.add(port);
				}
			}
			catch (Exception e)
			{
			}
		}
		return ports;
	}

	/**
	 * The rows of a kernel socket table (/proc/net/tcp or tcp6) below its heading, each split at
	 * its blanks; null when the table is missing. The rows read before a read error are kept.
	 */
	static ArrayList socketTableRows(String table)
	{
		if (!new File(table).exists())
			return null;
		ArrayList rows = new ArrayList();
		BufferedReader br = null;
		try
		{
			br = new BufferedReader(new FileReader(table));
			// The first line is the heading and is discarded.
			String line = br.readLine();
			while ((line = br.readLine()) != null)
				rows.add(line.trim().split("\\s+"));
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
		return rows;
	}
}
