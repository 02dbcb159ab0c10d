package com.eg.apm;

import java.util.Hashtable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hands out the named loggers of the agent. One instance serves the whole process and each name
 * gets the same Logger on every call.
 */
public class EgLogbackManager {
	private static final EgLogbackManager instance = new EgLogbackManager();
	private final Hashtable<String, Logger> loggers = new Hashtable<String, Logger>();

	private EgLogbackManager() {
	}

	public static EgLogbackManager getInstance() {
		return instance;
	}

	/**
	 * synchronized makes the lookup and put one step, so two threads asking for a new name share
	 * one cached Logger.
	 */
	public synchronized Logger getLogger(String name) {
		Logger logger = loggers.get(name);
		if (logger == null) {
			logger = LoggerFactory.getLogger(name);
			loggers.put(name, logger);
		}
		return logger;
	}
}
