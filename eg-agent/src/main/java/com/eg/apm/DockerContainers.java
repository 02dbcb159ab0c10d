/*
 * Supplies the docker inspect commands that Container runs for a container's IP address and
 * running state.
 */
package com.eg.apm;

/**
 * Containers run by the Docker daemon of this host.
 */
public final class DockerContainers extends Container {

	private static DockerContainers instance = null;

	private DockerContainers(ContainerCategory category) {
		super(category);
	}

	/**
	 * Only the first call's category is used; later calls return that same instance.
	 */
	public static synchronized DockerContainers getDockerContainerInstance(ContainerCategory category) {
		if (instance == null) {
			instance = new DockerContainers(category);
		}
		return instance;
	}

	protected String getContainerIpCommand(String containerId) {
		// Prints one IP per network, space separated; getContainerIp keeps the first address-like
		// token.
		return "docker inspect -f '{{range .NetworkSettings.Networks}}{{.IPAddress}} {{end}}' " + containerId;
	}

	protected String getContainerStateCommand(String containerId) {
		return "docker inspect -f '{{.State.Running}}' " + containerId;
	}
}
