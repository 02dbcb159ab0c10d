/*
 * Lazily builds one shared instance (the first call's category wins) and gives podman inspect
 * commands for a container's addresses and running state.
 */
package com.eg.apm;

/**
 * Containers run by Podman on this host.
 */
public final class PodmanContainers extends Container {

	private static PodmanContainers instance = null;

	private PodmanContainers(ContainerCategory category) {
		super(category);
	}

	public static synchronized PodmanContainers getPodmanContainerInstance(ContainerCategory category) {
		if (instance == null) {
			instance = new PodmanContainers(category);
		}
		return instance;
	}

	protected String getContainerIpCommand(String containerId) {
		// The output holds each network's address, then the default one, separated by spaces.
		return "podman inspect -f '{{range .NetworkSettings.Networks}}{{.IPAddress}} {{end}}{{.NetworkSettings.IPAddress}}' " + containerId;
	}

	protected String getContainerStateCommand(String containerId) {
		return "podman inspect -f '{{.State.Running}}' " + containerId;
	}
}
