import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;

/**
 * Periodic housekeeping the agent's upload threads do between their uploads, and the plain text
 * request to a manager servlet that the agent's smaller threads share.
 */
public class MainAgentHelper
{
	public long stampPeriod = 5 * EgConfigInfo.msecPerMin;

	/**
	 * Switches the agent's output log on or off as agent/config/eg_output.ini asks.
	 */
	public static void checkForDebugOnOff()
	{
		EgMainAgent.checkForDebugOnOff();
	}

	/**
	 * Runs once per housekeeping pass. The only step here is the debug on/off check.
	 */
	public void doWork()
	{
		checkForDebugOnOff();
	}

	/**
	 * Posts the lines to the servlet (its name after /final/servlet/, with any query) of the
	 * manager the agent reports to, through the agent's proxy if one is set. Returns the lines of
	 * the reply, or null when the manager did not answer 200 within the response timeout.
	 */
	public static ArrayList postToManager(String servlet, ArrayList lines)
	{
		return postToUrl(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + EgConfigInfo.egMgrUrl + servlet, lines);
	}

	/**
	 * Posts the lines to a full URL, going through the agent's proxy when one is set. Any
	 * exception, including a malformed URL or a failed connection, gives null, the same as a
	 * timeout.
	 */
	public static ArrayList postToUrl(String urlStr, ArrayList lines)
	{
		try
		{
			URL url = new URL(urlStr);
			HttpURLConnection con;
			if (EgMainAgent.isProxySet)
			{
				int proxyPort = 0;
				try
				{
					// A blank or non-numeric proxy port is swallowed and leaves port 0 in the
					// proxy address.
					proxyPort = Integer.parseInt(EgMainAgent.proxyPort.trim());
				}
				catch (Exception e)
				{
				}
				con = (HttpURLConnection) url.openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(EgMainAgent.proxyHost, proxyPort)));
			}
			else
			{
				con = (HttpURLConnection) url.openConnection();
			}
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
			ConnectionThread t = new ConnectionThread(con, false, lines);
			// Polls every 100 ms until the connection thread reports done or the response timeout
			// passes. The wait can overrun the timeout by up to one 100 ms sleep.
			long end = System.currentTimeMillis() + EgConfigInfo.getResponseCodeTimeout;
			while (!t.done && System.currentTimeMillis() < end)
				Thread.sleep(100);
			if (!t.done || t.code != 200)
			{
				// The thread is interrupted on a timeout and also on a finished request with a
				// code other than 200. Callers cannot tell these two cases apart, because both
				// return null.
				t.interrupt();
				return null;
			}
			return t.data;
		}
		catch (Exception e)
		{
			return null;
		}
	}
}
