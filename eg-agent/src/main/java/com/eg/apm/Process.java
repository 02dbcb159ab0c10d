package com.eg.apm;

/**
 * A process found by the application discovery.
 */
public interface Process {

	String getPid();

	boolean isBlockListed();

	boolean isFullyDiscovered();
}
