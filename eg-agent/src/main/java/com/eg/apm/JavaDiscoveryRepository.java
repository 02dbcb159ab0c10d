package com.eg.apm;

/**
 * The processes one discovery keeps between its runs (the ones found, or the ones block listed).
 */
public class JavaDiscoveryRepository {

	/**
	 * The one list lives as long as the repository, and callers change it in place.
	 */
	private final JavaProcessList discoveredProcessData = new JavaProcessList();

	public JavaProcessList getDiscoveredProcessData() {
		return discoveredProcessData;
	}

	@Override
	public String toString() {
		return "JavaDiscoveryRepository" + discoveredProcessData;
	}
}
