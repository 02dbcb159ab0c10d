package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the parsing of Node.js transaction data.
 */
public final class NodeBTMLogger {

	/**
	 * Looked up by name, so logging configuration refers to it as NodeBTMLogger.
	 */
	public static final Logger nodeLogger = LoggerFactory.getLogger("NodeBTMLogger");

	private NodeBTMLogger() {
	}
}
