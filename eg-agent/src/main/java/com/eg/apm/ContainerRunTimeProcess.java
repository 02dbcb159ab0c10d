package com.eg.apm;

import java.util.ArrayList;

/**
 * A Java process found running inside a container on this host (it is left to the agent of the
 * container), with the ID of its container.
 */
public class ContainerRunTimeProcess implements Process {

	private final JavaProcess javaProcess;
	private final String containerId;
	private final ArrayList statusList = new ArrayList();

	public ContainerRunTimeProcess(JavaProcess javaProcess, String containerId) {
		this.javaProcess = javaProcess;
		this.containerId = containerId;
	}

	public String getPid() {
		return javaProcess.getPid();
	}

	/**
	 * A message goes into the same list as the tags. It counts as block-listed only if it equals
	 * TAG.BLOCK_LISTED.
	 */
	public void setMsg(String message) {
		setStatus(message);
	}

	public void setStatus(Object status) {
		// Duplicates are compared with equals and ignored, so each status appears at most once in
		// the list.
		if (!statusList.contains(status)) {
			statusList.add(status);
		}
	}

	public boolean isBlockListed() {
		return statusList.contains(TAG.BLOCK_LISTED);
	}

	/**
	 * All there is to find here: the container it runs in, and that it is left to that container.
	 */
	public boolean isFullyDiscovered() {
		// An empty id counts the same as a null one.
		return containerId != null && containerId.length() > 0 && isBlockListed();
	}

	@Override
	public String toString() {
		return "ContainerRunTimeProcess={containerId=" + containerId + ", status=" + statusList + ", " + javaProcess + "}";
	}
}
