package com.eg.apm;

import java.util.Date;
import java.util.Timer;

/**
 * Schedules the APM component watcher on a daemon timer every 30 seconds.
 * 
 * 
 */
public final class ComponentWatcherTracker {

	/*
	 * Watcher properties to run the component watcher every 30 seconds
	 */
	static final long trackingPeriod = 30000; 
	final static Timer componentWatcher = new Timer("APMComponentWatcher",
			true);
	private static ComponentWatcher watcher = null;

	protected static String loggerDispStr = "[ComponentWatcherTracker]";

	private ComponentWatcherTracker() {
		super();
	}

	private final static void scheduleTracking() {

		watcher = new ComponentWatcher();
		// The first run comes after a full period, not at once. The timer thread is a daemon, so
		// it doesn't keep the JVM alive.
		componentWatcher.schedule(watcher, trackingPeriod, trackingPeriod);
		JavaBTMOffloadLogger.btmOffLoadLogger.debug(
				"{} BTM Component Watcher Tracking started..{} ", loggerDispStr,
				new Date());

	}

	public static boolean isWatcherNull(boolean scheduleQJob) {

		// Returns true only when another thread starts the watcher first. Returns false both when
		// it already exists and when this call starts it.
		if (watcher == null) {
			if (scheduleQJob) {
				synchronized (ComponentWatcherTracker.class) {
					if (watcher != null) {
						return true;
					}
					/* Start the the watcher */
					scheduleTracking();
				}

			} else {
				return true;
			}

		} else {
			return false;
		}

		return false;
	}

}
