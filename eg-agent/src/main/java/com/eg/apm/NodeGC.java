/*
 * Jackson-bound record of one collection. JSON properties beyond type and duration are ignored
 * rather than failing the parse.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One garbage collection of a Node.js process.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeGC {

	private String type;
	/**
	 * Stays 0 when the JSON omits it.
	 */
	private long duration;

	public NodeGC() {
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "NodeGC[" + "type=" + type + ", " + "duration=" + duration + "]";
	}
}
