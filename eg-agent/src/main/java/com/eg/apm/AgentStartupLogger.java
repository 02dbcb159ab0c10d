package com.eg.apm;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logger of the agent start-up and the profiler connections.
 */
public final class AgentStartupLogger {

	/**
	 * Looked up by name, so logging configuration refers to it as "AgentStartupLogger".
	 */
	public static final Logger logger = LoggerFactory.getLogger("AgentStartupLogger");

	private AgentStartupLogger() {
	}
}
