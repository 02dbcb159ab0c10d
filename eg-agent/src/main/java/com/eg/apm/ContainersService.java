package com.eg.apm;

/**
 * Whether this host runs containers (through Docker, CRI-O or Podman).
 */
final class ContainersService {

	private static final ContainersService instance = new ContainersService();

	private ContainersService() {
	}

	static ContainersService getInstance() {
		return instance;
	}

	boolean isContainerZ() {
		Container container = ContainerInstanceFactory.getInstance().getContainerInstance();
		// False when no container instance is available, so callers need no null check.
		return container != null && container.isContainerZ();
	}
}
