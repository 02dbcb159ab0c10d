package com.eg;

import java.io.File;

/**
 * Prepares the JVM for https connections to the manager: the agent's trust store, when one has
 * been placed in its config directory, becomes the default trust store.
 */
public class EgSSL
{
	private static EgSSL instance = null;

	private EgSSL()
	{
	}

	public static synchronized EgSSL getInstance()
	{
		if (instance == null)
			instance = new EgSSL();
		return instance;
	}

	/**
	 * This method only sets JVM-wide system properties, so it has to run before the first https
	 * connection is opened.
	 */
	public static void enableSSL()
	{
		String trustStore = EgInstallInfo.getInstallDir() + "/agent/config/eg_truststore.jks";
		// When the file is absent the JVM's default trust store stays in effect. The protocol list
		// below is set in both cases.
		if (new File(trustStore).exists())
		{
			System.setProperty("javax.net.ssl.trustStore", trustStore);
		}
		System.setProperty("https.protocols", "TLSv1,TLSv1.1,TLSv1.2,TLSv1.3");
	}
}
