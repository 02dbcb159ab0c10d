package com.eg.apm;

import java.util.TimerTask;

/**
 * Run once a measure period for a component: the transactions collected during the period become
 * the snapshot its tests report (see UPDManager).
 */
class SnapShotTaker extends TimerTask {

	private final APMComponent component;

	SnapShotTaker(APMComponent component) {
		this.component = component;
	}

	public void run() {
		try {
			// No snapshot is taken in a period while the component has no UPDManager.
			if (component.getUPDManager() != null) {
				component.updateSnapShot();
			}
		} catch (Exception e) {
			JavaBTMOffloadLogger.btmOffLoadLogger.warn("[SnapShotTaker] Unable to take the snapshot of {} : {}", component.getID(), e);
		}
	}
}
