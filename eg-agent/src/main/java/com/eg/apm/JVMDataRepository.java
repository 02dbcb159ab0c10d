package com.eg.apm;

import com.eg.jvmmonitor.JVMMetricData;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide store of the latest JVM metrics the profilers sent, by JVM GUID and test name,
 * until the JVM tests take them.
 */
public final class JVMDataRepository {

	/**
	 * The single instance is created when the class loads, so every caller shares one store.
	 */
	private static final JVMDataRepository repository = new JVMDataRepository();

	private final ConcurrentHashMap<String, Hashtable> dataByGUID = new ConcurrentHashMap<String, Hashtable>();

	private JVMDataRepository() {
	}

	public static JVMDataRepository getDataRepository() {
		return repository;
	}

	public void addData(JVMMetricData metricData) {
		String guid = (String) metricData.getProperties().get("JvmGUID");
		if (guid == null || metricData.getTestName() == null || metricData.getData() == null) {
			return;
		}
		// putIfAbsent and a second get mean that two threads adding the first data for a GUID both
		// end up with the one table that was stored.
		Hashtable dataTable = dataByGUID.get(guid);
		if (dataTable == null) {
			dataByGUID.putIfAbsent(guid, new Hashtable());
			dataTable = dataByGUID.get(guid);
		}
		// A later add for the same test replaces the rows sent earlier.
		dataTable.put(metricData.getTestName(), metricData.getData());
	}

	/**
	 * @return the metrics of the JVM by test name, else null.
	 */
	public Hashtable getDataTable(String guid) {
		return guid == null ? null : dataByGUID.get(guid);
	}

	/**
	 * @return the rows last sent for the given JVM and test, taken out of the store, else null.
	 */
	public ArrayList getData(String guid, String testName) {
		Hashtable dataTable = getDataTable(guid);
		if (dataTable == null || testName == null) {
			return null;
		}
		// The rows are removed as they are read, so a second call before the next addData returns
		// null.
		return (ArrayList) dataTable.remove(testName);
	}

	public void clearData(String guid) {
		if (guid != null) {
			dataByGUID.remove(guid);
		}
	}
}
