/*
 * Stand-in for JCo 3's JCoRepository (the SAP Java Connector is served by no registry): every function
 * name is known to the SAP system stand-in; those it has no results for return empty results.
 */
package com.sap.conn.jco;

public class JCoRepository {

	private final JCoDestination destination;

	JCoRepository(JCoDestination destination) {
		this.destination = destination;
	}

	public String getName() {
		return destination.getDestinationName();
	}

	public JCoFunction getFunction(String functionName) throws JCoException {
		if (functionName == null || functionName.trim().length() == 0)
			return null;
		return new JCoFunction(functionName.trim().toUpperCase());
	}
}
