package com.eg.apm;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Application and tier names of the monitored components, by node ID ("APP:TIER"; "none:none"
 * until the tests of the component set them).
 */
public final class APMWorkerHelper {

	/**
	 * Created eagerly during class initialisation, so every caller shares this one table without
	 * locking.
	 */
	private static final APMWorkerHelper instance = new APMWorkerHelper();

	private final ConcurrentHashMap<String, String> appTierNameTable = new ConcurrentHashMap<String, String>();

	private APMWorkerHelper() {
	}

	public static APMWorkerHelper getInstance() {
		return instance;
	}

	/**
	 * Adds an empty (none:none) entry for the given node, unless it has one.
	 */
	public void addNewComponentForAppTierName(String nodeID, String componentType) {
		if (nodeID != null) {
			// putIfAbsent means a repeated add never overwrites names already stored by
			// setAppTierNames.
			appTierNameTable.putIfAbsent(nodeID, "none:none");
		}
	}

	public void setAppTierNames(String nodeID, String applicationName, String tierName) {
		if (nodeID != null) {
			// A null part becomes "none", so ("app", null) is stored as "app:none".
			appTierNameTable.put(nodeID, (applicationName == null ? "none" : applicationName) + ":" + (tierName == null ? "none" : tierName));
		}
	}

	/**
	 * Returns the live table, so changes made through it are seen by every other user.
	 */
	public ConcurrentHashMap<String, String> getAppTierNameTable() {
		return appTierNameTable;
	}

	/**
	 * Drops the names of the given component (they are set again by its tests).
	 */
	public void clearRepository(APMComponent component) {
		if (component != null && component.getNickName() != null) {
			// Both the port-qualified key and the plain nickname key are removed.
			appTierNameTable.remove(component.getNickWithPort());
			appTierNameTable.remove(component.getNickName());
		}
	}
}
