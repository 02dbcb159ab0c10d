package com.eg.apm;

import java.util.Timer;

/**
 * Starts the SnapShotTaker of a component (on a daemon timer, every measure period of the
 * component) when it is not running yet.
 */
public final class SnapShotTakerWatcher {

	private SnapShotTakerWatcher() {
	}

	/**
	 * @param schedule    true, to start the snapshot taker when it is not running.
	 * @param componentId the component's GUID.
	 * @return true, when the snapshot taker of the component was not running (whether or not it
	 *         was started now).
	 */
	public static boolean isWatcherNull(boolean schedule, String componentId) {
		APMComponent component = APMComponentIDRepository.getRepository().getAPMComponent(componentId);
		if (component == null) {
			// An unknown component counts as not running, and nothing is started for it.
			return true;
		}
		// Locking the component makes the check and the start a single step, so two callers cannot
		// start two timers for it.
		synchronized (component) {
			if (component.getSnapShotTaker() != null) {
				return false;
			}
			if (schedule && component.getPropsManager() != null) {
				long period = component.getPropsManager().getEgMeasPeriod();
				// A daemon timer does not keep the JVM running.
				Timer timer = new Timer("SnapShotTaker-" + componentId, true);
				SnapShotTaker snapShotTaker = new SnapShotTaker(component);
				// The first snapshot comes one period after the start. A period of zero or less
				// makes Timer.schedule throw IllegalArgumentException.
				timer.schedule(snapShotTaker, period, period);
				component.setSnapShotTakerTimer(timer);
				component.setSnapShotTaker(snapShotTaker);
				JavaBTMOffloadLogger.btmOffLoadLogger.debug("[SnapShotTakerWatcher] Snapshot taker started for {} every {} ms", componentId, period);
			}
			return true;
		}
	}
}
