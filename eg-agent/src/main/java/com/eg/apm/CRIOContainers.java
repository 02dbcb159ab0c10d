package com.eg.apm;

/**
 * Containers run through the CRI-O / containerd runtime of this host (asked with crictl). The IP
 * address of a container is the one of the pod sandbox it belongs to.
 */
public final class CRIOContainers extends Container {

	private static CRIOContainers instance = null;

	private CRIOContainers(ContainerCategory category) {
		super(category);
	}

	/**
	 * Single instance: the category of the first call is kept, and later arguments are ignored.
	 */
	public static synchronized CRIOContainers getCRIOContainerInstance(ContainerCategory category) {
		if (instance == null) {
			instance = new CRIOContainers(category);
		}
		return instance;
	}

	protected String getContainerIpCommand(String containerId) {
		// The inner crictl call gives the container's sandbox ID, and the outer one reads that
		// pod's IP.
		return "crictl inspectp -o go-template --template '{{.status.network.ip}}' $(crictl inspect -o go-template --template '{{.info.sandboxID}}' " + containerId + ")";
	}

	protected String getContainerStateCommand(String containerId) {
		return "crictl inspect -o go-template --template '{{.status.state}}' " + containerId;
	}
}
