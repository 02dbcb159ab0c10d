package com.eg.apm;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of what is known about the containers of this host: the IP address of each
 * container id, and the specification details read from Kubernetes, per container id and
 * "namespace|podName".
 */
public final class ContainerDataRepo {

	/**
	 * Maps a container id to an IP address. The map is raw, so the type of any key or value put
	 * into it is not checked.
	 */
	private static final ConcurrentHashMap containerIdIpMapping = new ConcurrentHashMap();

	private static final ConcurrentHashMap containerSpecInfo = new ConcurrentHashMap();

	private ContainerDataRepo() {
	}

	/**
	 * Returns the live map, not a copy. Changes made through it are seen by every caller.
	 */
	public static ConcurrentHashMap getContainerIdIpMapping() {
		return containerIdIpMapping;
	}

	public static ConcurrentHashMap getContainerSpecInfo() {
		return containerSpecInfo;
	}

	/**
	 * @return the "namespace|podName" to details map stored for the given container id, else null.
	 */
	public static HashMap getContainerSpecInfo(String containerId) {
		if (containerId == null) {
			return null;
		}
		return (HashMap) containerSpecInfo.get(containerId);
	}

	/**
	 * Synchronized together with cleanUpContainerSpecInfo, so a container's map can't be dropped
	 * between being looked up and being filled here.
	 */
	public static synchronized void updateContainerSpecInfo(String containerId, HashMap specInfo) {
		if (containerId == null || specInfo == null) {
			return;
		}
		HashMap repo = (HashMap) containerSpecInfo.get(containerId);
		if (repo == null) {
			repo = new HashMap();
			containerSpecInfo.put(containerId, repo);
		}
		// Merges into the existing map. A key already present is replaced, and other keys are
		// kept.
		repo.putAll(specInfo);
	}

	/**
	 * Drops the stored details of the given container id when there are none left for it.
	 */
	public static synchronized void cleanUpContainerSpecInfo(String containerId) {
		if (containerId == null) {
			return;
		}
		HashMap repo = (HashMap) containerSpecInfo.get(containerId);
		if (repo != null && repo.isEmpty()) {
			containerSpecInfo.remove(containerId);
		}
	}
}
