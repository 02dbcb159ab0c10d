package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * SQL calls of a transaction summed per database, beyond the ones sent one by one: nodeOrder tells which list (FASTSQL, SlowExceedSql, ErrorExceedSql), query the number of calls and resTime their total time.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class ExceedSqlDetails {

	/**
	 * The class annotation makes extra JSON fields be ignored rather than fail deserialization.
	 */
	private String nodeOrder;
	private String serverType;
	private String host;
	private String port;
	private String dbName;
	/**
	 * query is a call count and resTime their summed time; the mean per call is resTime / query,
	 * for example 500 / 4 = 125.
	 */
	private int query;
	private long resTime;

	/**
	 * Jackson needs this no-argument constructor to build the object before it calls the setters.
	 */
	public ExceedSqlDetails() {
	}

	public String getNodeOrder() {
		return nodeOrder;
	}

	public void setNodeOrder(String nodeOrder) {
		this.nodeOrder = nodeOrder;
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

	public int getQuery() {
		return query;
	}

	public void setQuery(int query) {
		this.query = query;
	}

	public long getResTime() {
		return resTime;
	}

	public void setResTime(long resTime) {
		this.resTime = resTime;
	}

	@Override
	public String toString() {
		return "ExceedSqlDetails[" + "nodeOrder=" + nodeOrder + ", " + "serverType=" + serverType + ", " + "host=" + host + ", " + "port=" + port + ", " + "dbName=" + dbName + ", " + "query=" + query + ", " + "resTime=" + resTime + "]";
	}
}
