/*
 * Jackson-bound record of one outgoing HTTP call, read through the no-argument constructor and
 * setters. Unknown JSON properties are skipped, so extra profiler fields do not break parsing.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An outgoing HTTP call of a transaction; id is the call trace span it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeHttp {

	private String id;
	private String uri;
	private String method;
	private String nodeOrder;
	/**
	 * Defaults to 0 when the JSON has no status code, so a 0 cannot be told apart from a missing
	 * value.
	 */
	private int statusCode;
	/**
	 * A long, and 0 when absent.
	 */
	private long resTime;
	/**
	 * Null when the JSON carries no error object for this call.
	 */
	private NodeBTMErrors error;

	public NodeHttp() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getNodeOrder() {
		return nodeOrder;
	}

	public void setNodeOrder(String nodeOrder) {
		this.nodeOrder = nodeOrder;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public long getResTime() {
		return resTime;
	}

	public void setResTime(long resTime) {
		this.resTime = resTime;
	}

	public NodeBTMErrors getError() {
		return error;
	}

	public void setError(NodeBTMErrors error) {
		this.error = error;
	}

	@Override
	public String toString() {
		return "NodeHttp[" + "id=" + id + ", " + "uri=" + uri + ", " + "method=" + method + ", " + "nodeOrder=" + nodeOrder + ", " + "statusCode=" + statusCode + ", " + "resTime=" + resTime + ", " + "error=" + error + "]";
	}
}
