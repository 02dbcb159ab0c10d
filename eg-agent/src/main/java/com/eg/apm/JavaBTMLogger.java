package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger for: Transaction monitoring configuration written for the profilers.
 */
public final class JavaBTMLogger {

	public static final Logger btmLogger = LoggerFactory.getLogger("JavaBTMLogger");

	private JavaBTMLogger() {
	}
}
