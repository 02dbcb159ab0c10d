package com.eg.apm;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Latest process metrics of a Node.js component: of its master (or standalone) process and of each
 * worker by worker ID, the metrics sent with an error, and the garbage collections by process
 * ("master" or the worker ID).
 */
public class NodeInfraCluster {

	private int workerCount;
	private NodeInfra master;
	private final HashMap<String, NodeInfra> workers = new HashMap<String, NodeInfra>();
	/**
	 * getErrorList returns this list itself, so callers add to it directly.
	 */
	private final ArrayList<NodeInfra> errorList = new ArrayList<NodeInfra>();
	private HashMap<String, ArrayList<NodeGC[]>> nodeGcMap;

	public void setWorkerCount(int workerCount) {
		this.workerCount = workerCount;
	}

	public void setMaster(NodeInfra master) {
		this.master = master;
	}

	public void setWorker(String workerId, NodeInfra infra) {
		workers.put(workerId, infra);
	}

	public ArrayList<NodeInfra> getErrorList() {
		return errorList;
	}

	/**
	 * @return null until the first garbage collections are added.
	 */
	public HashMap<String, ArrayList<NodeGC[]>> getNodeGcMap() {
		return nodeGcMap;
	}

	/**
	 * processId is "master" or a worker ID; a later list for the same process replaces the earlier
	 * one.
	 */
	public void setNodeGcMap(String processId, ArrayList<NodeGC[]> gcList) {
		// Created on first use, so components that never report collections leave the map null.
		if (nodeGcMap == null) {
			nodeGcMap = new HashMap<String, ArrayList<NodeGC[]>>();
		}
		nodeGcMap.put(processId, gcList);
	}

	@Override
	public String toString() {
		return "NodeInfraCluster[workerCount=" + workerCount + ", master=" + master + ", workers=" + workers + ", errors=" + errorList.size() + ", gc=" + (nodeGcMap == null ? null : nodeGcMap.keySet()) + "]";
	}
}
