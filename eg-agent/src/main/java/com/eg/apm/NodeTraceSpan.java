/*
 * Jackson-bound span of a call trace, which external calls refer to through their id. Unknown
 * properties are skipped.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * One span of a transaction's call trace (the first is the transaction itself); start time and duration in milliseconds.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeTraceSpan {

	/**
	 * Null when absent, and then no call can be matched to this span.
	 */
	private String id;
	private String name;
	private String type;
	/**
	 * Together with duration this gives the span's end: for example, a start of 1000 with a
	 * duration of 250 ends at 1250.
	 */
	private long startTime;
	/**
	 * 0 when the JSON omits it.
	 */
	private long duration;

	public NodeTraceSpan() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public String toString() {
		return "NodeTraceSpan[" + "id=" + id + ", " + "name=" + name + ", " + "type=" + type + ", " + "startTime=" + startTime + ", " + "duration=" + duration + "]";
	}
}
