/*
 * Stand-in for JCo 3's JCoRecordFieldIterator (the SAP Java Connector is served by no registry): the
 * fields of a record in the order the SAP system stand-in filled them.
 */
package com.sap.conn.jco;

import java.util.Iterator;

import standin.SapSystem.SapRecord;

public class JCoRecordFieldIterator {

	private final SapRecord rec;
	private final Iterator names;

	JCoRecordFieldIterator(SapRecord rec) {
		this.rec = rec;
		this.names = rec.names();
	}

	public boolean hasNextField() {
		return names.hasNext();
	}

	public JCoField nextField() {
		String name = (String) names.next();
		Object v = rec.get(name);
		return new JCoField(name, v instanceof String ? v : String.valueOf(v));
	}
}
