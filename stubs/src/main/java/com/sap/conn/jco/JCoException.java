/*
 * Stand-in for JCo 3's JCoException (the SAP Java Connector is served by no registry): the error of
 * a call to the SAP system stand-in (standin.SapSystem), with the group number and key of the error.
 */
package com.sap.conn.jco;

public class JCoException extends Exception {

	public static final int JCO_ERROR_COMMUNICATION = 102;
	public static final int JCO_ERROR_LOGON_FAILURE = 103;
	public static final int JCO_ERROR_SYSTEM_FAILURE = 104;
	public static final int JCO_ERROR_ABAP_EXCEPTION = 123;
	public static final int JCO_ERROR_CONFIGURATION = 133;

	private final int group;
	private final String key;

	public JCoException(int group, String key, String message) {
		super(message);
		this.group = group;
		this.key = key;
	}

	static JCoException from(standin.SapSystem.SapError e) {
		int group = JCO_ERROR_SYSTEM_FAILURE;
		if (standin.SapSystem.COMMUNICATION.equals(e.group))
			group = JCO_ERROR_COMMUNICATION;
		else if (standin.SapSystem.LOGON_FAILURE.equals(e.group))
			group = JCO_ERROR_LOGON_FAILURE;
		else if (standin.SapSystem.ABAP_EXCEPTION.equals(e.group))
			group = JCO_ERROR_ABAP_EXCEPTION;
		return new JCoException(group, e.key, e.getMessage());
	}

	public int getGroup() {
		return group;
	}

	public String getKey() {
		return key;
	}

	public String toString() {
		return getClass().getName() + ": (" + group + ") " + key + ": " + getMessage();
	}
}
