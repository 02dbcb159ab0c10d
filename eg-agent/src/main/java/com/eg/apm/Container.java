package com.eg.apm;

import java.util.ArrayList;

/**
 * A container runtime of this host (Docker, CRI-O or Podman), asked about the containers it runs.
 * Each runtime gives the command that prints a container's IP address and the one that prints
 * whether it is running.
 */
public abstract class Container {

	private static final String loggerDispStr = "[Container]";

	private final ContainerCategory category;

	protected Container(ContainerCategory category) {
		this.category = category;
	}

	public boolean isDockerContainer() {
		return category.isDocker();
	}

	public boolean isCrioContainer() {
		return category.isCrio();
	}

	public boolean isPodmanContainer() {
		return category.isPodman();
	}

	/**
	 * @return true, when this host runs one of the container runtimes.
	 */
	public boolean isContainerZ() {
		return category.isDocker() || category.isCrio() || category.isPodman();
	}

	/**
	 * Command printing the IP address(es) of the given container.
	 */
	protected abstract String getContainerIpCommand(String containerId);

	/**
	 * Command printing "true" for a running container and "false" for a stopped one.
	 */
	protected abstract String getContainerStateCommand(String containerId);

	/**
	 * @return IP address of the given container, taken from the id/ip mapping when known.
	 */
	public String getContainerIp(String containerId) {
		return getContainerIp(containerId, false);
	}

	/**
	 * @param forceUpdate true, to ask the runtime again even when the IP is already known.
	 * @return IP address of the given container, or null when the runtime knows no such container.
	 */
	public String getContainerIp(String containerId, boolean forceUpdate) {
		// A blank ID returns null without running a command or touching the mapping.
		if (containerId == null || containerId.trim().length() == 0) {
			return null;
		}
		containerId = containerId.trim();
		// Without forceUpdate a stored IP is returned as is; the runtime is asked only when none
		// is stored.
		if (!forceUpdate) {
			String ip = (String) ContainerDataRepo.getContainerIdIpMapping().get(containerId);
			if (ip != null) {
				return ip;
			}
		}
		String ip = null;
		ArrayList output = APMUtils.executeCmd(getContainerIpCommand(containerId), false);
		if (output != null) {
			// The first address-like token wins, across lines and within a line.
			for (int i = 0; i < output.size() && ip == null; i++) {
				String line = ((String) output.get(i)).trim();
				String[] addresses = line.split("[\\s,]+");
				for (int j = 0; j < addresses.length; j++) {
					if (addresses[j].matches("\\d{1,3}(\\.\\d{1,3}){3}") || addresses[j].indexOf(':') > 0 && addresses[j].matches("[0-9a-fA-F:]+")) {
						ip = addresses[j];
						break;
					}
				}
			}
		}
		// A failed lookup removes any stored IP, so a stale mapping is not returned later.
		if (ip != null) {
			ContainerDataRepo.getContainerIdIpMapping().put(containerId, ip);
		} else {
			ContainerDataRepo.getContainerIdIpMapping().remove(containerId);
		}
		APMDiscoveryLogger.discoveryLogger.debug("{} container {} ip : {}", loggerDispStr, containerId, ip);
		return ip;
	}

	/**
	 * @return true, when the runtime knows the container and reports it as not running.
	 */
	public boolean isContainerNotinRuningState(String containerId) {
		if (containerId == null || containerId.trim().length() == 0) {
			return false;
		}
		// No output or no matching line gives false, so an unknown container is not reported as
		// stopped.
		ArrayList output = APMUtils.executeCmd(getContainerStateCommand(containerId.trim()), false);
		if (output != null) {
			for (int i = 0; i < output.size(); i++) {
				String line = ((String) output.get(i)).trim();
				if (line.equalsIgnoreCase("false") || line.equalsIgnoreCase("exited") || line.equalsIgnoreCase("CONTAINER_EXITED")) {
					return true;
				}
			}
		}
		return false;
	}
}
