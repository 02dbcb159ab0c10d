package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the transaction monitoring configuration written for the profilers.
 */
public final class JavaBTMLogger {

	/**
	 * The logger is looked up by this exact name, which the logging configuration must use.
	 */
	public static final Logger btmLogger = LoggerFactory.getLogger("JavaBTMLogger");

	private JavaBTMLogger() {
	}
}
