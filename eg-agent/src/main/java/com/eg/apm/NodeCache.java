/*
 * Holds one cache command of a transaction, filled by Jackson from the profiler's JSON; unknown
 * properties are ignored, so fields added to the JSON do not break parsing.
 */
package com.eg.apm;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A cache (Redis) command run by a transaction.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NodeCache {

	private String host;
	private String port;
	private String command;
	/**
	 * An int that reads 0 when the JSON omits it.
	 */
	private int resTime;
	/**
	 * Null when the JSON carries no error object.
	 */
	private NodeBTMErrors error;

	public NodeCache() {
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

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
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
		return "NodeCache[" + "host=" + host + ", " + "port=" + port + ", " + "command=" + command + ", " + "resTime=" + resTime + ", " + "error=" + error + "]";
	}
}
