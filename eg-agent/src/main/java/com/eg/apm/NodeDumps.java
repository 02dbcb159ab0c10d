package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Dump details sent by the Node.js profiler of one process (the master or a worker of a cluster, or a standalone process).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeDumps {

	private String mode;
	private String workerId;
	/**
	 * Defaults to false when the JSON leaves it out.
	 */
	private boolean master;
	/**
	 * As reported by the process; nothing here checks it.
	 */
	private int workerCount;

	/**
	 * Jackson needs this no-argument constructor to build instances.
	 */
	public NodeDumps() {
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getWorkerId() {
		return workerId;
	}

	public void setWorkerId(String workerId) {
		this.workerId = workerId;
	}

	public boolean isMaster() {
		return master;
	}

	public void setMaster(boolean master) {
		this.master = master;
	}

	public int getWorkerCount() {
		return workerCount;
	}

	public void setWorkerCount(int workerCount) {
		this.workerCount = workerCount;
	}

	@Override
	public String toString() {
		return "NodeDumps[" + "mode=" + mode + ", " + "workerId=" + workerId + ", " + "master=" + master + ", " + "workerCount=" + workerCount + "]";
	}
}
