import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Asks the manager for the data an aggregate test works on (com.eg.EgAggregateServlet): the
 * request Vector is sent as an object and the manager answers with one Hashtable, for example
 * test name to whether its data is kept per site, or "measureList"/"resultSet" rows of a query.
 */
public class EgAggregateHelper
{
	/**
	 * The manager's answer; null when the manager could not be reached or answered nothing.
	 */
	public Hashtable getAggregateData(Vector request)
	{
		try
		{
			URL url = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + EgConfigInfo.egMgrUrl + "com.eg.EgAggregateServlet");
			// No proxy is applied here, unlike the EgAgentTimer requests, so this call always
			// connects directly.
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			ArrayList input = new ArrayList();
			input.add(request);
			ConnectionThread t = new ConnectionThread(con, true, input);
			long end = System.currentTimeMillis() + EgConfigInfo.getResponseCodeTimeout;
			// Polls every 50 ms with no minimum wait. The limit is the configured response timeout
			// as it stands.
			while (!t.done && System.currentTimeMillis() < end)
				Thread.sleep(50);
			if (!t.done || t.code != 200 || t.data == null || t.data.size() == 0)
			{
				// The thread is only interrupted here; it is not stopped as in EgAgentTimer.
				t.interrupt();
				return null;
			}
			return (Hashtable) t.data.get(0);
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
