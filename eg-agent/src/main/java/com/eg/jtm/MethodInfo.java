package com.eg.jtm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

/**
 * One call traced by a profiler: a business transaction (the root, with its request URL and
 * properties) or one of the calls made while serving it (SQL, HTTP, exception, ...). The children
 * of a call are kept by ID; the root's "CHILD_MAP" property maps the IDs to the calls.
 */
public class MethodInfo implements Serializable {

	/**
	 * Changing serialVersionUID or the field types stops objects serialized by this class from
	 * being read back.
	 */
	private static final long serialVersionUID = 1L;

	private long id;
	private String type;
	private String className;
	private String methodName;
	private String desc;
	private String rawURL;
	private String guidString;
	private long executionTime;
	private Properties properties = new Properties();
	/**
	 * Children are held only by ID, so the call objects must be looked up in the map given to
	 * addToChildInfo.
	 */
	private ArrayList<Long> childMinfos = new ArrayList<Long>();

	public MethodInfo() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getClassName() {
		return className;
	}

	public String getMethodName() {
		return methodName;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * @return "&lt;request URL&gt; @ &lt;request time&gt;" for a transaction (its "requestID"
	 *         property when it was not set).
	 */
	public String getRawURL() {
		// A set rawURL always wins. With properties set to null, the field is returned even when
		// it is null. A requestID value that is not a String throws ClassCastException.
		if (rawURL == null && properties != null) {
			return (String) properties.get("requestID");
		}
		return rawURL;
	}

	public void setRawURL(String rawURL) {
		this.rawURL = rawURL;
	}

	/**
	 * @return "&lt;transaction GUID&gt;#~#&lt;node order&gt;" for a transaction (its "GUID"
	 *         property when it was not set).
	 */
	public String getGuidString() {
		if (guidString == null && properties != null) {
			return (String) properties.get("GUID");
		}
		return guidString;
	}

	public void setGuidString(String guidString) {
		this.guidString = guidString;
	}

	public long getExecutionTime() {
		return executionTime;
	}

	public void setExecutionTime(Long executionTime) {
		// A null execution time is stored as 0.
		this.executionTime = executionTime == null ? 0 : executionTime.longValue();
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Null is accepted here, and the getters then return only the fields.
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}

	public List<Long> getChildMinfos() {
		return childMinfos;
	}

	/**
	 * Adds the given call as a child of this one, and to the given ID / call map.
	 */
	public void addToChildInfo(HashMap<Long, MethodInfo> childMap, MethodInfo child) {
		Long childId = Long.valueOf(child.getId());
		if (childMap != null) {
			// The map entry is replaced even when the ID is already a child. The child list keeps
			// each ID once, in the order first added.
			childMap.put(childId, child);
		}
		if (!childMinfos.contains(childId)) {
			childMinfos.add(childId);
		}
	}

	@Override
	public String toString() {
		return "MethodInfo[id=" + id + ", type=" + type + ", rawURL=" + rawURL + ", executionTime=" + executionTime + ", children=" + childMinfos + "]";
	}
}
