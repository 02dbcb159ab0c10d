import com.eg.EgInstallInfo;
import com.eg.EgSetupInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Upgrades the agent from its manager. The manager's UpgradeServlet is told the agent's version
 * and operating system; it answers 200 with the upgrade package (a zip) or with no content when
 * there is no upgrade. The package holds the files to install, by their path under the install
 * directory, and at its top the class of the package's UpgradeHelper, which is loaded from the
 * install directory and called around the installation of each file.
 */
public class EgAgentAutoUpgrade
{
	private String installDir;

	public EgAgentAutoUpgrade()
	{
		installDir = EgInstallInfo.getInstallDir();
		if (!installDir.endsWith(File.separator))
			installDir += File.separator;
	}

	public void downloadPackage()
	{
		Hashtable mgr = new EgSetupInfo().getMgrInfo();
		if (mgr.get("manager") == null)
		{
			System.out.println("EgAgentAutoUpgrade: no manager configured in eg_setup.ini");
			return;
		}
		String prefix = mgr.get("ssl") == null || ((String) mgr.get("ssl")).matches("(?i)(n|no|false)?") ? "http:" : "https:";
		HttpURLConnection con = null;
		try
		{
			URL url = new URL(prefix + "//" + mgr.get("manager") + ":" + mgr.get("port") + "/final/servlet/com.eg.UpgradeServlet");
			con = (HttpURLConnection) url.openConnection();
			con.setConnectTimeout(15000);
			con.setReadTimeout(120000);
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setRequestProperty("Content-Type", "text/html;charset=UTF-8");
			PrintWriter out = new PrintWriter(new OutputStreamWriter(con.getOutputStream(), "UTF-8"));
			out.println("Version=" + EgInstallInfo.getAgentVersion());
			out.println("OS=" + System.getProperty("os.name"));
			out.println("Host=" + EgInstallInfo.getHostName());
			out.close();
			int code = con.getResponseCode();
			if (code != 200)
			{
				System.out.println("EgAgentAutoUpgrade: no upgrade package for version " + EgInstallInfo.getAgentVersion() + " (response " + code + ")");
				return;
			}
			install(con.getInputStream());
		}
		catch (Exception e)
		{
			System.out.println("EgAgentAutoUpgrade: upgrade failed " + e);
		}
		finally
		{
			if (con != null)
				con.disconnect();
		}
	}

	/**
	 * Unpacks the package to a staging directory, then installs its files through its helper.
	 */
	public void install(InputStream packageStream) throws Exception
	{
		File staging = new File(installDir + "agent" + File.separator + "tmp" + File.separator + "upgrade");
		staging.mkdirs();
		ArrayList files = new ArrayList();
		String helperClass = null;
		ZipInputStream zin = new ZipInputStream(packageStream);
		ZipEntry entry;
		while ((entry = zin.getNextEntry()) != null)
		{
			if (entry.isDirectory())
				continue;
			String name = entry.getName();
			if (name.indexOf("..") >= 0)
				continue;
			if (name.indexOf('/') < 0 && name.endsWith(".class"))
			{
				helperClass = name.substring(0, name.length() - ".class".length());
				copy(zin, new File(installDir + name));
			}
			else
			{
				copy(zin, new File(staging, name));
				files.add(name);
			}
		}
		zin.close();

		UpgradeHelper helper = null;
		if (helperClass != null)
		{
			URLClassLoader loader = new URLClassLoader(new URL[] {new File(installDir).toURI().toURL()}, getClass().getClassLoader());
			helper = (UpgradeHelper) loader.loadClass(helperClass).getConstructor(new Class[] {String.class}).newInstance(new Object[] {installDir});
		}

		if (helper != null)
			helper.preInstallProcessing();
		for (int i = 0; i < files.size(); i++)
		{
			String file = (String) files.get(i);
			if (helper != null)
				helper.filePreProcessing(file);
			File target = new File(installDir + file);
			target.getParentFile().mkdirs();
			File staged = new File(staging, file);
			if (!staged.renameTo(target))
				EgInstallInfo.fileCopy(staged.getPath(), target.getPath(), false);
			if (helper != null)
				helper.filePostProcessing(file);
		}
		if (helper != null)
			helper.postInstallProcessing();
		System.out.println("EgAgentAutoUpgrade: installed " + files.size() + " files");
	}

	private void copy(InputStream in, File target) throws Exception
	{
		target.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(target);
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1)
			out.write(buf, 0, n);
		out.close();
	}
}
