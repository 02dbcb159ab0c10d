package com.eg.apm;

/**
 * A monitored application component, known by its unique ID, and by the nick name, host, port
 * and type it is managed with.
 */
public abstract class Component {

	/** Worker ID used when the component does not run as a cluster of workers. */
	public static final Long DEFAULT_WORKER_ID = Long.valueOf(-1);

	private final String id;
	private String nickName;
	private String host;
	private String port;
	private String type;

	/**
	 * With only the ID given, the other fields start as null, so getNickWithPort then yields
	 * "null:null".
	 */
	public Component(String id) {
		this.id = id;
	}

	public Component(String id, String nickName, String host, String port, String type) {
		this.id = id;
		this.nickName = nickName;
		this.host = host;
		this.port = port;
		this.type = type;
	}

	public String getID() {
		return id;
	}

	public String getNickName() {
		return nickName;
	}

	public String getHost() {
		return host;
	}

	/**
	 * @return the port at which the component listens.
	 */
	public String getHostPort() {
		return port;
	}

	public String getType() {
		return type;
	}

	/**
	 * Example: nick name "web1" and port "8080" give "web1:8080"; a null part prints as "null".
	 */
	public String getNickWithPort() {
		return nickName + ":" + port;
	}

	@Override
	public String toString() {
		return "Component - [id=" + id + ", nickName=" + nickName + ", host=" + host + ", port=" + port + ", type=" + type + "] ";
	}
}
