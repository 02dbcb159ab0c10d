/*
 * Jackson-bound record of one message operation. Unknown properties are ignored, and absent
 * strings stay null.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A message sent or received by a transaction through a JMS-like provider.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeJms {

	/**
	 * Unlike NodeHttp, NodeSql and NodeNoSql, this class has no id field, so a message is not tied
	 * to a trace span here.
	 */
	private String pointcut;
	private String provider;
	private String queue;
	private String type;
	private String nodeOrder;
	/**
	 * Bound as an int, unlike the long response times of NodeHttp and NodeSql. It is 0 when
	 * absent, and Jackson rejects JSON numbers outside the int range.
	 */
	private int resTime;
	/**
	 * Null when the JSON carries no error object for this message.
	 */
	private NodeBTMErrors error;

	public NodeJms() {
	}

	public String getPointcut() {
		return pointcut;
	}

	public void setPointcut(String pointcut) {
		this.pointcut = pointcut;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getQueue() {
		return queue;
	}

	public void setQueue(String queue) {
		this.queue = queue;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNodeOrder() {
		return nodeOrder;
	}

	public void setNodeOrder(String nodeOrder) {
		this.nodeOrder = nodeOrder;
	}

	public int getResTime() {
		return resTime;
	}

	public void setResTime(int resTime) {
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
		return "NodeJms[" + "pointcut=" + pointcut + ", " + "provider=" + provider + ", " + "queue=" + queue + ", " + "type=" + type + ", " + "nodeOrder=" + nodeOrder + ", " + "resTime=" + resTime + ", " + "error=" + error + "]";
	}
}
