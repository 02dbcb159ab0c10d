/*
 * Jackson-bound record of one NoSQL query. Host, port, dbName and entityName say where it ran, and
 * queryType and query say what it did. Unknown properties are ignored.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A NoSQL (MongoDB) query made by a transaction; id is the call trace span it belongs to.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeNoSql {

	private String id;
	private String host;
	/**
	 * Kept as a String, so Jackson turns a numeric JSON port into text, and no range check happens
	 * here.
	 */
	private String port;
	private String dbName;
	private String entityName;
	private String queryType;
	/**
	 * The query text as sent. toString prints it in full, so log lines can get long.
	 */
	private String query;
	/**
	 * An int that is 0 when absent. Jackson rejects values beyond the int range.
	 */
	private int resTime;
	/**
	 * Null when the JSON has no error object for the query.
	 */
	private NodeBTMErrors error;

	public NodeNoSql() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getEntityName() {
		return entityName;
	}

	public void setEntityName(String entityName) {
		this.entityName = entityName;
	}

	public String getQueryType() {
		return queryType;
	}

	public void setQueryType(String queryType) {
		this.queryType = queryType;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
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
		return "NodeNoSql[" + "id=" + id + ", " + "host=" + host + ", " + "port=" + port + ", " + "dbName=" + dbName + ", " + "entityName=" + entityName + ", " + "queryType=" + queryType + ", " + "query=" + query + ", " + "resTime=" + resTime + ", " + "error=" + error + "]";
	}
}
