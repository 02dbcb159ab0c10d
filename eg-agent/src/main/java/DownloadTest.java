import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.downloadJarFile;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches from the manager the classes of tests this agent has to run but does not have (user
 * defined tests). The manager answers with a jar of those classes, saved in the agent's lib
 * directory where EgJarFileLoader finds it.
 */
public class DownloadTest
{
	private EgMainAgent parent;
	private ArrayList downloaded = new ArrayList();

	public DownloadTest(EgMainAgent parent)
	{
		this.parent = parent;
	}

	/**
	 * Forgets which tests were fetched, so the next download asks for all missing ones again.
	 */
	public void reset()
	{
		downloaded.clear();
	}

	/**
	 * True when every test can be loaded, after fetching the missing ones if needed.
	 */
	public boolean download(String[] tests)
	{
		if (tests == null)
			return true;
		ArrayList missing = new ArrayList();
		for (int i = 0; i < tests.length; i++)
		{
			String test = tests[i];
			// An entry may be "class:rest", and only the part before the first colon is the class
			// name. A colon at position 0 leaves the entry whole.
			int idx = test.indexOf(":");
			if (idx > 0)
				test = test.substring(0, idx);
			// Duplicates and tests already fetched since the last reset are not asked for again,
			// even if they still fail to load.
			if (missing.contains(test) || downloaded.contains(test))
				continue;
			try
			{
				// Throwable is caught so that linkage errors also mark the test as missing.
				Class.forName(test);
			}
			catch (Throwable t)
			{
				missing.add(test);
			}
		}
		if (missing.size() == 0)
			return true;

		try
		{
			URL url = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + "/final/servlet/com.eg.EgUDServlet");
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			ArrayList request = new ArrayList();
			request.add("agent");
			// The request is the word "agent" followed by the list of missing class names.
			request.add(missing);
			String libDir = EgInstallInfo.getInstallDir() + "/agent/lib";
			downloadJarFile run = new downloadJarFile(con, true, request, libDir, libDir + "/eg_udtests.jar");
			long end = System.currentTimeMillis() + EgConfigInfo.getResponseCodeTimeout;
			while (!run.done && System.currentTimeMillis() < end)
				Thread.sleep(100);
			// Only a finished reply with code 200 that produced the jar counts. Anything else
			// leaves downloaded unchanged, so the next call asks for the same tests again.
			if (run.done && run.code == 200 && run.isJarGenerated)
			{
				downloaded.addAll(missing);
				return true;
			}
			run.interrupt();
		}
		catch (Exception e)
		{
			parent.logToErrorFile("WARN", "DownloadTest", "Failed to download tests " + missing + " " + e);
		}
		return false;
	}
}
