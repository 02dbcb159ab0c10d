package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger for: Node.js transaction data parsing.
 */
public final class NodeBTMLogger {

	public static final Logger nodeLogger = LoggerFactory.getLogger("NodeBTMLogger");

	private NodeBTMLogger() {
	}
}
