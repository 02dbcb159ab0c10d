/*
 * Jackson-bound record of one SQL query: the statement text, the server it went to (serverType,
 * host, port, dbName), its response time and any error. Unknown properties are skipped.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A SQL query made by a transaction; id is the call trace span it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeSql {

	private String id;
	private String query;
	private String serverType;
	private String host;
	/**
	 * A String, as in NodeNoSql, so Jackson turns a JSON number into text.
	 */
	private String port;
	private String dbName;
	/**
	 * A long here, so large values bind. It is 0 when absent.
	 */
	private long resTime;
	/**
	 * Null when the JSON has no error object for the query.
	 */
	private NodeBTMErrors error;

	public NodeSql() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public String getServerType() {
		return serverType;
	}

	public void setServerType(String serverType) {
		this.serverType = serverType;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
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
		// Prints the whole query text, which can make log lines long.
		return "NodeSql[" + "id=" + id + ", " + "query=" + query + ", " + "serverType=" + serverType + ", " + "host=" + host + ", " + "port=" + port + ", " + "dbName=" + dbName + ", " + "resTime=" + resTime + ", " + "error=" + error + "]";
	}
}
