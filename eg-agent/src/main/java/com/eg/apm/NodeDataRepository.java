/*
 * Holds one instance, created eagerly, with two concurrent maps keyed by component ID; each setter
 * replaces the entry already there, so only the latest cluster object per component is kept.
 * Single calls need no extra locking across threads, though a check such as isInfraIdExists
 * followed by getInfraById can see a change made in between.
 */
package com.eg.apm;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the latest process metrics and dump details of the Node.js components, by
 * component ID.
 */
public final class NodeDataRepository {

	private static final NodeDataRepository repository = new NodeDataRepository();

	private final ConcurrentHashMap<String, NodeInfraCluster> infraById = new ConcurrentHashMap<String, NodeInfraCluster>();
	private final ConcurrentHashMap<String, NodeDumpCluster> dumpById = new ConcurrentHashMap<String, NodeDumpCluster>();

	private NodeDataRepository() {
	}

	public static NodeDataRepository getRepository() {
		return repository;
	}

	public boolean isInfraIdExists(String componentId) {
		return componentId != null && infraById.containsKey(componentId);
	}

	public NodeInfraCluster getInfraById(String componentId) {
		return componentId == null ? null : infraById.get(componentId);
	}

	/**
	 * A null ID or value makes ConcurrentHashMap.put throw NullPointerException, unlike the
	 * getters, which answer null for a null ID.
	 */
	public void setInfraById(String componentId, NodeInfraCluster infra) {
		infraById.put(componentId, infra);
	}

	public boolean isDumpIdExists(String componentId) {
		return componentId != null && dumpById.containsKey(componentId);
	}

	public NodeDumpCluster getDumpById(String componentId) {
		return componentId == null ? null : dumpById.get(componentId);
	}

	public void setDumpById(String componentId, NodeDumpCluster dumps) {
		dumpById.put(componentId, dumps);
	}
}
