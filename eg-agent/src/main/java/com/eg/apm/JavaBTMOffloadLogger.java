package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the transaction data received from the Java and Node.js profilers.
 */
public final class JavaBTMOffloadLogger {

	/**
	 * The logger is looked up by this exact name, which the logging configuration must use.
	 */
	public static final Logger btmOffLoadLogger = LoggerFactory.getLogger("JavaBTMOffloadLogger");

	private JavaBTMOffloadLogger() {
	}
}
