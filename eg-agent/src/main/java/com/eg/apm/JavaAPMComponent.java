package com.eg.apm;

import java.util.HashMap;
import java.util.Hashtable;

/**
 * A monitored component that is a Java application (JVM), whose profiler sends its transactions to the agent.
 */
public class JavaAPMComponent extends APMComponent {

	/** Configuration common to the workers of this component (from its &lt;GUID&gt;.props file), until a worker takes it. */
	private HashMap commonGUIDConfiguration = null;

	/** Last modified time of the &lt;GUID&gt;.props file already read. */
	private long lastUpdatedTimeOfCommonFile = -1;

	private String cpuTimeNotSupported = null;
	private String blockedWaitTimeNotSupported = null;
	private Hashtable customPointDetails = null;

	public JavaAPMComponent(String id) {
		super(id);
		// Both constructors call init after the superclass constructor.
		init();
	}

	public JavaAPMComponent(String id, String nick, String host, String port, String type) {
		super(id, nick, host, port, type);
		init();
	}

	/**
	 * Only the business transaction and key business transaction test entities are removed. With
	 * no APM language set, both names are null and nothing is removed.
	 */
	public void removeAllEntities() {
		String[] tests = { getAPMLanguage() == null ? null : getAPMLanguage().getBusinessTransTestName(),
				getAPMLanguage() == null ? null : getAPMLanguage().getKeyBusinessTransTestName() };
		for (int i = 0; i < tests.length; i++) {
			if (tests[i] != null) {
				removeEntity(tests[i]);
			}
		}
	}

	/**
	 * The guid argument is not used; whatever configuration is held is dropped.
	 */
	public synchronized void clearCommonGUIDConfiguration(Long guid) {
		commonGUIDConfiguration = null;
	}

	/**
	 * @return the common configuration once; it is cleared after it is handed out.
	 */
	public synchronized HashMap getCommonGUIDConfiguration() {
		// Reading and clearing happen under the same lock as the setter, so a configuration set
		// concurrently is either handed out whole or kept for the next call.
		HashMap result = commonGUIDConfiguration;
		commonGUIDConfiguration = null;
		return result;
	}

	public synchronized void setCommonGUIDConfiguration(HashMap commonGUIDConfiguration) {
		this.commonGUIDConfiguration = commonGUIDConfiguration;
	}

	public long getLastUpdatedTimeOfCommonFile() {
		return lastUpdatedTimeOfCommonFile;
	}

	public void setLastUpdatedTimeOfCommonFile(long lastUpdatedTimeOfCommonFile) {
		this.lastUpdatedTimeOfCommonFile = lastUpdatedTimeOfCommonFile;
	}

	public String getCPUTimeNotSupported() {
		return cpuTimeNotSupported;
	}

	public void setCPUTimeNotSupported(String cpuTimeNotSupported) {
		this.cpuTimeNotSupported = cpuTimeNotSupported;
	}

	public String getBlockedWaitTimeNotSupported() {
		return blockedWaitTimeNotSupported;
	}

	public void setBlockedWaitTimeNotSupported(String blockedWaitTimeNotSupported) {
		this.blockedWaitTimeNotSupported = blockedWaitTimeNotSupported;
	}

	public Hashtable getCustomPointDetails() {
		return customPointDetails;
	}

	public void setCustomPointDetails(Hashtable customPointDetails) {
		this.customPointDetails = customPointDetails;
	}
}
