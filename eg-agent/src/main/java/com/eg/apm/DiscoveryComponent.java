package com.eg.apm;

import com.eg.IniHelper;

/**
 * A component found by the Java process discovery: the server type running at a port of this
 * host, in the process with the given ID.
 */
public class DiscoveryComponent {

	/** Section of eg_apm_app_discovery.ini the components found through the Java process API go to. */
	static final String PROCESS_HANDLE_DISCOVERY_SECTION = "JAVA_PROCESS_HANDLE_DISCOVERY";

	private final String agentIpAddress;
	private final String port;
	private final String serverType;
	private final String pid;
	private final JavaProcess javaProcess;

	public DiscoveryComponent(String agentIpAddress, String port, String serverType, String pid, JavaProcess javaProcess) {
		this.agentIpAddress = agentIpAddress;
		this.port = port;
		this.serverType = serverType;
		this.pid = pid;
		this.javaProcess = javaProcess;
	}

	/**
	 * @return the entry "&lt;agent IP&gt;:&lt;port&gt;:&lt;server type&gt;=&lt;pid&gt;" of the
	 *         process discovery section, which the process based discovery reads back.
	 */
	public IniHelper getProcessHandleDiscoveryIniEntries() {
		// For example, agent IP "a", port "8080", type "Tomcat" and pid "1234" give key
		// "a:8080:Tomcat" with value "1234"; the pid is not part of the key.
		return APMUtils.getIniHelper(PROCESS_HANDLE_DISCOVERY_SECTION, agentIpAddress + ":" + port + ":" + serverType, pid);
	}

	@Override
	public String toString() {
		// javaProcess is only used here, through its own toString.
		return "DiscoveryComponent={" + agentIpAddress + ":" + port + ":" + serverType + ", pid=" + pid + ", " + javaProcess + "}";
	}
}
