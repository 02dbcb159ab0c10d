/*
 * Stand-in for JCo 3's JCoParameterList (the SAP Java Connector is served by no registry).
 */
package com.sap.conn.jco;

import standin.SapSystem.SapRecord;

public class JCoParameterList extends JCoRecord {

	private final SapRecord rec;

	JCoParameterList(SapRecord rec) {
		this.rec = rec;
	}

	protected SapRecord record() {
		return rec;
	}
}
