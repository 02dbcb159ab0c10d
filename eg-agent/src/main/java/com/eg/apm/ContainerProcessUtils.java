package com.eg.apm;

/**
 * Tells whether a process runs inside a container (its cgroup names a container ID).
 */
final class ContainerProcessUtils {

	private ContainerProcessUtils() {
	}

	/**
	 * @return the process as a ContainerRunTimeProcess when it runs inside a container, else null.
	 */
	static ContainerRunTimeProcess getContainerRtProcess(JavaProcess javaProcess) {
		// A null id means the cgroup file was unreadable or held no 64-hex id, so the process is
		// not treated as running in a container.
		String containerId = ContainerUtils.getDockerContainerId(javaProcess.getPid());
		if (containerId == null) {
			return null;
		}
		return new ContainerRunTimeProcess(javaProcess, containerId);
	}
}
