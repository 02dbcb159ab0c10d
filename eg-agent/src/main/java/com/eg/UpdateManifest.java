package com.eg;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * After an upgrade added jars, writes lib/manifest.txt of the install directory: the Class-Path
 * the agent's jar is to carry, listing every jar and zip under the agent's (or manager's) lib
 * directory relative to lib.
 */
public class UpdateManifest
{
	public UpdateManifest(String whoami)
	{
		String installDir = EgInstallInfo.getInstallDir();
		StringBuffer classPath = new StringBuffer();
		// Paths are relative to lib. For whoami "agent", a jar at agent/lib/x/a.jar is listed as
		// "../agent/lib/x/a.jar".
		addJars(new File(installDir + "/" + whoami + "/lib"), "../" + whoami + "/lib/", classPath);
		OutputStreamWriter fw = null;
		try
		{
			// This overwrites any existing manifest.txt. Each entry line begins with two spaces,
			// which continues the Class-Path value. A write failure is only printed.
			fw = new OutputStreamWriter(new FileOutputStream(installDir + "/lib/manifest.txt"), "UTF-8");
			fw.write("Class-Path:" + classPath.toString() + "\r\n");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (fw != null)
					fw.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	private void addJars(File dir, String relPath, StringBuffer classPath)
	{
		File[] files = dir.listFiles();
		// listFiles gives null for a missing or unreadable directory, which adds nothing.
		if (files == null)
			return;
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			if (files[i].isDirectory())
				addJars(files[i], relPath + name + "/", classPath);
			else if (name.toLowerCase().endsWith(".jar") || name.toLowerCase().endsWith(".zip"))
				classPath.append("  ").append(relPath).append(name).append("\r\n");
		}
	}
}
