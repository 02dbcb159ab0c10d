package com.eg.jtm;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Transaction monitoring properties of one component: the defaults, the ones of the agent's
 * btm.props file (in the BTM configuration directory), and the values the tests of the component
 * were configured with (by test name).
 */
public class PropsManager {

	/** Measure period of the tests, in milliseconds. */
	public static final String EG_MEAS_PERIOD = "EG_MEAS_PERIOD";

	/** SQL calls taking at least this long (ms) are counted as slow SQL. */
	public static final String SQL_EXEC_CUTOFF = "SQL_EXEC_CUTOFF";

	private final Properties btmProps = new Properties();

	public PropsManager() {
	}

	/**
	 * Resets to the defaults only. Values from btm.props or from tests are gone until they are
	 * applied again.
	 */
	public synchronized void initProps() {
		btmProps.clear();
		// 300000 ms is 5 minutes.
		btmProps.setProperty(EG_MEAS_PERIOD, "300000");
		btmProps.setProperty(SQL_EXEC_CUTOFF, "0");
	}

	/**
	 * File values replace defaults and test values under the same keys. Without the file, nothing
	 * changes.
	 */
	public synchronized void applyBTMProps() {
		File file = new File(BTMConstants.BTM_CONFIG_DIR_PATH + "btm.props");
		if (!file.isFile()) {
			return;
		}
		Properties fileProps = new Properties();
		try {
			InputStream in = new FileInputStream(file);
			try {
				fileProps.load(in);
			} finally {
				in.close();
			}
			// Copied only after the whole file has loaded, so a read error leaves the earlier
			// properties as they were.
			btmProps.putAll(fileProps);
		} catch (Exception e) {
			// keeps the properties set so far
		}
	}

	/**
	 * Stores the values of the given test's parameters (as configured, in the test's own order, the
	 * component's node ID last) under the test's name. The measure period of the test, when it is
	 * among them, becomes the component's.
	 */
	public synchronized void handlePropChangesFromTest(ArrayList propsValuesByOrder, String entity) {
		// A null list or entity leaves the properties unchanged.
		if (propsValuesByOrder == null || entity == null) {
			return;
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < propsValuesByOrder.size(); i++) {
			if (i > 0) {
				builder.append(",");
			}
			builder.append(propsValuesByOrder.get(i));
		}
		// For example, the values ["300", "x", "node1"] are stored as "300,x,node1". Commas inside
		// a value are not escaped.
		btmProps.setProperty(entity, builder.toString());
	}

	/**
	 * Returns a new map, so callers can change it without touching btmProps.
	 */
	public synchronized Map getBTMprops() {
		HashMap result = new HashMap();
		for (Iterator it = btmProps.keySet().iterator(); it.hasNext();) {
			Object key = it.next();
			result.put(key, btmProps.get(key));
		}
		return result;
	}

	public long getEgMeasPeriod() {
		return getLong(EG_MEAS_PERIOD, 300000L);
	}

	public long getSQLExecCutOff() {
		return getLong(SQL_EXEC_CUTOFF, 0L);
	}

	/**
	 * Synchronized because the other methods change btmProps. A missing or non-numeric value
	 * returns defaultValue.
	 */
	private synchronized long getLong(String name, long defaultValue) {
		try {
			return Long.parseLong(btmProps.getProperty(name, "").trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	@Override
	public synchronized String toString() {
		return "PropsManager" + btmProps;
	}
}
