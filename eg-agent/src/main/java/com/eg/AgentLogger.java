package com.eg;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <code>AgentLogger</code> holds the agent's loggers: the tests' log, the discovery log and
 * the event log.
 */
public class AgentLogger {
	/**
	 * These names select the logger configuration, so renaming one changes which settings apply to
	 * it.
	 */
	public static final Logger testLogger = LoggerFactory.getLogger("eg.agent.test");
	public static final Logger discoveryLogger = LoggerFactory.getLogger("eg.agent.discovery");
	public static final Logger eventLogger = LoggerFactory.getLogger("eg.agent.event");
}
