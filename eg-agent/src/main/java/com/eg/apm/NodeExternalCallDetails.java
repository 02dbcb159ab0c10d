/*
 * Holds the outgoing calls of one transaction, grouped into five arrays by kind. Jackson fills it
 * through the no-argument constructor and setters.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The calls a transaction made to other servers, by kind.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeExternalCallDetails {

	/**
	 * An array stays null when its kind is missing from the JSON, so readers must check for null
	 * before looping. An empty JSON array gives a zero-length array instead.
	 */
	private NodeHttp[] http;
	private NodeSql[] sql;
	private NodeNoSql[] nosql;
	private NodeCache[] cache;
	private NodeJms[] jms;

	public NodeExternalCallDetails() {
	}

	public NodeHttp[] getHttp() {
		return http;
	}

	public void setHttp(NodeHttp[] http) {
		this.http = http;
	}

	public NodeSql[] getSql() {
		return sql;
	}

	public void setSql(NodeSql[] sql) {
		this.sql = sql;
	}

	public NodeNoSql[] getNosql() {
		return nosql;
	}

	public void setNosql(NodeNoSql[] nosql) {
		this.nosql = nosql;
	}

	public NodeCache[] getCache() {
		return cache;
	}

	public void setCache(NodeCache[] cache) {
		this.cache = cache;
	}

	public NodeJms[] getJms() {
		return jms;
	}

	public void setJms(NodeJms[] jms) {
		this.jms = jms;
	}

	@Override
	public String toString() {
		// Arrays.toString prints "null" for a missing kind, so logging does not throw.
		return "NodeExternalCallDetails[" + "http=" + java.util.Arrays.toString(http) + ", " + "sql=" + java.util.Arrays.toString(sql) + ", " + "nosql=" + java.util.Arrays.toString(nosql) + ", " + "cache=" + java.util.Arrays.toString(cache) + ", " + "jms=" + java.util.Arrays.toString(jms) + "]";
	}
}
