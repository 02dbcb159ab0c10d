/*
 * Stand-in for JCo 3's JCoFunction (the SAP Java Connector is served by no registry): import parameters
 * set by the caller, and the exporting and table parameters the SAP system stand-in
 * (standin.SapSystem) fills when the function is executed. Table parameters the caller fills
 * (OPTIONS, FIELDS, ...) are read by the system from the same list.
 */
package com.sap.conn.jco;

import standin.SapSystem.SapRecord;

public class JCoFunction {

	private final String name;
	final SapRecord imports = new SapRecord("IMPORTING");
	final SapRecord outputs = new SapRecord("EXPORTING");

	JCoFunction(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public JCoParameterList getImportParameterList() {
		return new JCoParameterList(imports);
	}

	public JCoParameterList getExportParameterList() {
		return new JCoParameterList(outputs);
	}

	/**
	 * Shares the exporting record; JCo keeps tables apart.
	 */
	public JCoParameterList getTableParameterList() {
		return new JCoParameterList(outputs);
	}

	public void execute(JCoDestination destination) throws JCoException {
		destination.execute(this);
	}

	public String toString() {
		return "JCoFunction " + name;
	}
}
