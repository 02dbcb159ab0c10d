package com.eg.apm;

/**
 * How the processes are listed: EXEC runs the ProcessInfo program of the agent's installation
 * (as a separate JVM, with the rights to see all processes); IN_PROCESS uses the Java process API
 * of the agent's own JVM.
 */
public enum DiscoveryProtocol {
	/**
	 * Chosen by EgDiscoveryHelper.getDiscoveryProtocol from the files of the installation.
	 */
	EXEC,
	IN_PROCESS
}
