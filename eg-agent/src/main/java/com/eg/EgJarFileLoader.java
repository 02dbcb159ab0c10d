package com.eg;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

/**
 * Class loader over the jars the agent has been given (the lib directory of the agent or the
 * manager, e.g. <install>/agent/lib): tests and helpers delivered as jars are loaded from there,
 * the agent's own classes first.
 */
public class EgJarFileLoader extends URLClassLoader
{
	public EgJarFileLoader(String whoami)
	{
		// The parent is the loader of this class, and URLClassLoader asks its parent first, so
		// classes already on the agent's own path win over copies inside the jars.
		super(jarsOf(EgInstallInfo.getInstallDir() + "/" + whoami + "/lib"), EgJarFileLoader.class.getClassLoader());
	}

	private static URL[] jarsOf(String dir)
	{
		File[] files = new File(dir).listFiles();
		// listFiles gives null when the directory is missing or cannot be listed; the loader then
		// starts with no jars.
		if (files == null)
			return new URL[0];
		java.util.ArrayList urls = new java.util.ArrayList();
		for (int i = 0; i < files.length; i++)
		{
			String name = files[i].getName();
			if (name.endsWith(".jar") || name.endsWith(".zip"))
			{
				try
				{
					// A file whose URL cannot be built is skipped rather than failing the whole
					// loader.
					urls.add(files[i].toURI().toURL());
				}
				catch (Exception e)
				{
				}
			}
		}
		return (URL[]) urls.toArray(new URL[urls.size()]);
	}
}
