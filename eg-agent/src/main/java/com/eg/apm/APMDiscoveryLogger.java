package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the discovery of Java and Node.js application processes.
 */
public final class APMDiscoveryLogger {

	/**
	 * A named logger, so its output can be routed separately by that name in the logging
	 * configuration.
	 */
	public static final Logger discoveryLogger = LoggerFactory.getLogger("APMDiscoveryLogger");

	private APMDiscoveryLogger() {
	}
}
