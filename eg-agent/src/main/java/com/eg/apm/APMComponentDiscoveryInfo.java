/*
 * Holds four independent yes/no flags for one component's discovery progress. Each flag starts
 * false, and each setter stores the given value, so a flag can be cleared as well as set.
 */
package com.eg.apm;

/**
 * Discovery state of a component: newly discovered, discovered and managed, its discovered details
 * stored, and finalized.
 */
class APMComponentDiscoveryInfo {

	/**
	 * Setting one flag never changes the others, so callers must keep the flags consistent with
	 * each other.
	 */
	private boolean newlyDiscoverd = false;
	private boolean discoverdAndManaged = false;
	private boolean discoveredDetailsStored = false;
	private boolean discoveredDetailsFinalized = false;

	void setNewlyDiscoverd(boolean value) {
		newlyDiscoverd = value;
	}

	boolean isNewlyDiscoverd() {
		return newlyDiscoverd;
	}

	void setAsDiscoverdManagedComponent(boolean value) {
		discoverdAndManaged = value;
	}

	boolean isDiscoverdAndManagedComponent() {
		return discoverdAndManaged;
	}

	void setDiscoveredDetailsStored(boolean value) {
		discoveredDetailsStored = value;
	}

	boolean isDiscoveredDetailsStored() {
		return discoveredDetailsStored;
	}

	void setDiscoveredDetailsFinalized(boolean value) {
		discoveredDetailsFinalized = value;
	}

	boolean isDiscoveredDetailsFinalaized() {
		return discoveredDetailsFinalized;
	}
}
