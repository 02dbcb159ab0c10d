/*
 * Stand-in for JCo 3's JCoField (the SAP Java Connector is served by no registry).
 */
package com.sap.conn.jco;

public class JCoField {

	private final String name;
	private final Object value;

	JCoField(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}

	public String getString() {
		return String.valueOf(value);
	}
}
