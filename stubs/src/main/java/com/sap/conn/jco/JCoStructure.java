/*
 * Stand-in for JCo 3's JCoStructure (the SAP Java Connector is served by no registry).
 */
package com.sap.conn.jco;

import standin.SapSystem.SapRecord;

public class JCoStructure extends JCoRecord {

	private final SapRecord rec;

	JCoStructure(SapRecord rec) {
		this.rec = rec;
	}

	protected SapRecord record() {
		return rec;
	}
}
