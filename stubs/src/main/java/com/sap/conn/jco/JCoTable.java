/*
 * Stand-in for JCo 3's JCoTable (the SAP Java Connector is served by no registry): the fields read and
 * set are those of the current row.
 */
package com.sap.conn.jco;

import standin.SapSystem.SapRecord;
import standin.SapSystem.SapTable;

public class JCoTable extends JCoRecord {

	private final SapTable table;

	JCoTable(SapTable table) {
		this.table = table;
		if (table.row < 0 && table.size() > 0)
			table.row = 0;
	}

	protected SapRecord record() {
		return table.current();
	}

	public int getNumRows() {
		return table.size();
	}

	public boolean isEmpty() {
		return table.size() == 0;
	}

	public void setRow(int row) {
		table.row = row;
	}

	public boolean nextRow() {
		return table.nextRow();
	}

	public void appendRow() {
		table.appendRow();
	}
}
