import com.eg.EgInstallInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * Fetches the corrective scripts configured on the manager (com.eg.EgCorrectiveScriptServlet)
 * into agent/scripts, where tests run them (-correctivescript). The manager answers with a
 * "Script=name" line before each script's lines.
 */
public class EgCorrectiveScriptDownloader
{
	public void downloadRecentScripts()
	{
		ArrayList request = new ArrayList();
		request.add("Ip=" + EgMainAgent.ipStr);
		ArrayList reply = MainAgentHelper.postToManager("com.eg.EgCorrectiveScriptServlet", request);
		if (reply == null)
			return;
		File dir = new File(EgInstallInfo.getInstallDir() + "/agent/scripts");
		if (!dir.exists())
			dir.mkdirs();
		PrintWriter pw = null;
		try
		{
			for (int i = 0; i < reply.size(); i++)
			{
				String line = (String) reply.get(i);
				if (line.startsWith("Script="))
				{
					// A new Script= line ends the previous file, and a file of the same name is
					// overwritten.
					if (pw != null)
						pw.close();
					// getName keeps only the last path element, so every script is written
					// directly in agent/scripts.
					String name = new File(line.substring("Script=".length()).trim()).getName();
					pw = new PrintWriter(new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "UTF-8"));
				}
				else if (pw != null)
				{
					// Lines before the first Script= line are dropped.
					pw.println(line);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			if (pw != null)
				pw.close();
		}
	}
}
