/*
 * Stand-in for JCo 3's JCoRecord (the SAP Java Connector is served by no registry): named fields of a
 * parameter list, structure or table row of the SAP system stand-in (standin.SapSystem). A field the
 * system did not fill reads as its initial value: "" or 0.
 */
package com.sap.conn.jco;

import standin.SapSystem.SapRecord;
import standin.SapSystem.SapTable;

public abstract class JCoRecord {

	protected abstract SapRecord record();

	public String getString(String name) {
		return record().getString(name);
	}

	public Object getValue(String name) {
		Object v = record().get(name);
		if (v instanceof SapRecord)
			return new JCoStructure((SapRecord) v);
		if (v instanceof SapTable)
			return new JCoTable((SapTable) v);
		return v == null ? "" : v;
	}

	public int getInt(String name) {
		return (int) record().getDouble(name);
	}

	public long getLong(String name) {
		return (long) record().getDouble(name);
	}

	public double getDouble(String name) {
		return record().getDouble(name);
	}

	public void setValue(String name, String value) {
		record().set(name, value);
	}

	public void setValue(String name, int value) {
		record().set(name, String.valueOf(value));
	}

	public void setValue(String name, long value) {
		record().set(name, String.valueOf(value));
	}

	public void setValue(String name, double value) {
		record().set(name, String.valueOf(value));
	}

	public void setValue(String name, Object value) {
		record().set(name, value == null ? "" : value.toString());
	}

	public JCoStructure getStructure(String name) {
		return new JCoStructure(record().structure(name));
	}

	public JCoTable getTable(String name) {
		return new JCoTable(record().table(name));
	}

	public JCoRecordFieldIterator getRecordFieldIterator() {
		return new JCoRecordFieldIterator(record());
	}

	public String toString() {
		return String.valueOf(record());
	}
}
