/*
 * Jackson-bound process metrics. Mode, workerId, master and workerCount tell which process sent
 * them, and gc carries its garbage collections.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Process metrics sent by the Node.js profiler of one process (the master or a worker of a cluster, or a standalone process).
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeInfra {

	private String mode;
	private String workerId;
	private boolean master;
	private int workerCount;
	/**
	 * Null when the JSON has no gc array. toString handles that through Arrays.toString.
	 */
	private NodeGC[] gc;
	/**
	 * Typed as Object so that any JSON value binds without a parse failure. With Jackson defaults,
	 * an object becomes a Map and an array becomes a List.
	 */
	private Object error;

	public NodeInfra() {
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

	public NodeGC[] getGc() {
		return gc;
	}

	public void setGc(NodeGC[] gc) {
		this.gc = gc;
	}

	public Object getError() {
		return error;
	}

	public void setError(Object error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "NodeInfra[" + "mode=" + mode + ", " + "workerId=" + workerId + ", " + "master=" + master + ", " + "workerCount=" + workerCount + ", " + "gc=" + java.util.Arrays.toString(gc) + ", " + "error=" + error + "]";
	}
}
