/*
 * Stand-in for JCo 3's Environment (the SAP Java Connector is served by no registry): holds the one
 * registered DestinationDataProvider.
 */
package com.sap.conn.jco.ext;

public class Environment {

	private static DestinationDataProvider provider;

	public static synchronized void registerDestinationDataProvider(DestinationDataProvider p) {
		if (provider != null)
			throw new IllegalStateException("DestinationDataProvider already registered");
		provider = p;
	}

	public static synchronized boolean isDestinationDataProviderRegistered() {
		return provider != null;
	}

	public static synchronized DestinationDataProvider getDestinationDataProvider() {
		return provider;
	}
}
