package com.eg.apm;

import java.util.HashMap;

/**
 * Latest dump details of a Node.js component: of its master (or standalone) process and of each
 * worker by worker ID.
 */
public class NodeDumpCluster {

	/**
	 * Stored as given, not derived from the workers map.
	 */
	private int workerCount;
	private NodeDumps master;
	/**
	 * A later dump for the same worker ID replaces the earlier one.
	 */
	private final HashMap<String, NodeDumps> workers = new HashMap<String, NodeDumps>();

	public void setWorkerCount(int workerCount) {
		this.workerCount = workerCount;
	}

	public void setMaster(NodeDumps master) {
		this.master = master;
	}

	public void setWorkers(String workerId, NodeDumps dumps) {
		workers.put(workerId, dumps);
	}

	@Override
	public String toString() {
		return "NodeDumpCluster[workerCount=" + workerCount + ", master=" + master + ", workers=" + workers + "]";
	}
}
