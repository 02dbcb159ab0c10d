package com.eg.jvmmonitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Properties;

/**
 * JVM metrics a profiler measured inside its JVM for one JVM test (by test name), sent to the
 * agent with the JVM's GUID in its properties ("JvmGUID").
 */
public class JVMMetricData implements Serializable {

	private static final long serialVersionUID = 1L;

	private Properties properties = new Properties();
	private String testName;
	private ArrayList data = new ArrayList();

	public JVMMetricData() {
	}

	/**
	 * The live Properties, so a caller's changes become part of this data.
	 */
	public Properties getProperties() {
		return properties;
	}

	public String getTestName() {
		return testName;
	}

	/**
	 * @return the rows of the test: one list of values per descriptor (the descriptor first).
	 */
	public ArrayList getData() {
		return data;
	}

	@Override
	public String toString() {
		// A null data list shows as 0 rows.
		return "JVMMetricData[" + properties + ", testName=" + testName + ", rows=" + (data == null ? 0 : data.size()) + "]";
	}
}
