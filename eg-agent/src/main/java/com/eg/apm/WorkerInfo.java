package com.eg.apm;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Which process of a Node.js component sent a message: a standalone process, or a worker of a
 * cluster (mode "CLUSTER", with its worker ID and the number of workers). The details are read from
 * the message objects themselves or from their "infra" / "nodeDump" part.
 */
class WorkerInfo {

	private String mode = null;
	private Long workerId = null;
	private Long workerCount = null;

	WorkerInfo() {
	}

	/**
	 * Objects are read in order: each object itself, then its "infra", then its "nodeDump". A
	 * later value replaces an earlier one, while an absent or unreadable value leaves the earlier
	 * one in place.
	 */
	void getNodeDetails(JSONArray jsonArray) {
		for (int i = 0; i < jsonArray.size(); i++) {
			Object element = jsonArray.get(i);
			// Elements that are not JSON objects are skipped.
			if (!(element instanceof JSONObject)) {
				continue;
			}
			JSONObject object = (JSONObject) element;
			read(object);
			if (object.get("infra") instanceof JSONObject) {
				read((JSONObject) object.get("infra"));
			}
			if (object.get("nodeDump") instanceof JSONObject) {
				read((JSONObject) object.get("nodeDump"));
			}
		}
	}

	private void read(JSONObject object) {
		if (object.get("mode") != null) {
			// Any non-null mode is kept as text. isClusterMode compares it without regard to case.
			mode = String.valueOf(object.get("mode"));
		}
		Long id = toLong(object.get("workerId"));
		if (id != null) {
			workerId = id;
		}
		Long count = toLong(object.get("workerCount"));
		if (count != null) {
			workerCount = count;
		}
	}

	/**
	 * Numbers are truncated to long (2.7 -> 2). Text must be a whole number: " 3 " gives 3, while
	 * "3.0" or "abc" gives null and keeps the earlier value.
	 */
	private static Long toLong(Object value) {
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		if (value != null) {
			try {
				return Long.valueOf(value.toString().trim());
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return null;
	}

	boolean isClusterMode() {
		return "CLUSTER".equalsIgnoreCase(mode);
	}

	/**
	 * @return true, for a cluster worker that did not tell its worker ID.
	 */
	boolean isNullWorkerId() {
		return isClusterMode() && workerId == null;
	}

	Long getWorkerId() {
		return workerId;
	}

	Long getWorkerCount() {
		return workerCount;
	}

	@Override
	public String toString() {
		return "WorkerInfo[mode=" + mode + ", workerId=" + workerId + ", workerCount=" + workerCount + "]";
	}
}
