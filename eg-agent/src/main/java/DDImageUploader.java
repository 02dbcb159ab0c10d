/*
 * Runs as a daemon thread. Each pass lists dirName under the agent data directory, passes every
 * regular file to upload, then sleeps msecPerMin milliseconds. A file that upload rejects stays in
 * place for the next pass. Subclasses change dirName and type in their constructor, before the
 * thread is started.
 */
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads the images tests save for detailed diagnosis (files in the ddimages directory under the
 * agent's data directory) to the manager's UploadDiagnosis servlet, one file a request, deleting
 * each file the manager accepted.
 */
public class DDImageUploader extends Thread
{
	protected EgMainAgent parent;
	protected MainAgentHelper mah;
	protected String dirName = "ddimages";
	protected String type = "image";

	public DDImageUploader(EgMainAgent parent, MainAgentHelper mah)
	{
		this.parent = parent;
		this.mah = mah;
		setDaemon(true);
	}

	public void run()
	{
		while (true)
		{
			// listFiles gives null when the directory is absent or unreadable, so that pass
			// uploads nothing.
			File[] files = new File(parent.configInfo.egAgentDataDir, dirName).listFiles();
			if (files != null)
				for (int i = 0; i < files.length; i++)
					if (files[i].isFile() && upload(files[i]))
						files[i].delete();
			try
			{
				Thread.sleep(EgConfigInfo.msecPerMin);
			}
			catch (InterruptedException e)
			{
			}
		}
	}

	private boolean upload(File file)
	{
		HttpURLConnection con = null;
		FileInputStream in = null;
		try
		{
			// The file name is URL-encoded for the query, so "a b.png" is sent as file=a+b.png.
			URL url = new URL(EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port
					+ "/final/servlet/com.eg.UploadDiagnosis?type=" + type + "&file=" + URLEncoder.encode(file.getName(), "UTF-8"));
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setConnectTimeout(15000);
			con.setReadTimeout(30000);
			OutputStream out = con.getOutputStream();
			in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				out.write(buf, 0, n);
			// Closing the body before getResponseCode ends the request; only status 200 counts as
			// accepted, and any other status or exception returns false.
			out.close();
			return con.getResponseCode() == 200;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			// The input stream is closed here, before run tries to delete the file.
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
			}
			if (con != null)
				con.disconnect();
		}
	}
}
