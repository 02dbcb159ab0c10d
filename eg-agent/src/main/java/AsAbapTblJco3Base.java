import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Base of the JCo 3 tests that read SAP tables through RFC_READ_TABLE, and the system values
 * (SID, profile parameters, time zone) they need.
 */
public class AsAbapTblJco3Base extends AsAbapJco3Base {

	public AsAbapTblJco3Base(String[] args) {
		super(args);
	}

	/**
	 * Reads the fields (comma separated) of the rows of a table that meet the where clauses,
	 * which are joined in order. Returns one ArrayList of trimmed values per row, in the order of
	 * the fields; none when the table could not be read.
	 */
	protected ArrayList getTblData(String tableName, String fldCSV, ArrayList whereClauses) {
		// No client is handled here. Every failure path returns an empty list, never null.
		JCoFunction function = getFunction("RFC_READ_TABLE");
		if (function == null)
			return new ArrayList();
		ArrayList fields = new ArrayList();
		// Empty tokens are skipped. The count sets how many values each row is split into.
		StringTokenizer st = new StringTokenizer(fldCSV, ",");
		while (st.hasMoreTokens())
			fields.add(st.nextToken().trim());

		// JCo 3 takes the parameter name first, the reverse of JCo 2.
		function.getImportParameterList().setValue("QUERY_TABLE", tableName);
		// The delimiter and the row and where-clause helpers are shared with the JCo 2 base, so
		// both versions split data the same way.
		function.getImportParameterList().setValue("DELIMITER", AsAbapTblJco2Base.tblDelimiter);
		JCoTable fieldsTbl = function.getTableParameterList().getTable("FIELDS");
		for (int i = 0; i < fields.size(); i++) {
			fieldsTbl.appendRow();
			fieldsTbl.setValue("FIELDNAME", (String) fields.get(i));
		}
		JCoTable optionsTbl = function.getTableParameterList().getTable("OPTIONS");
		// Where clauses become lines of at most 72 characters, each clause on its own line.
		ArrayList lines = AsAbapTblJco2Base.getOptionLines(whereClauses);
		for (int i = 0; i < lines.size(); i++) {
			optionsTbl.appendRow();
			optionsTbl.setValue("TEXT", (String) lines.get(i));
		}
		try {
			executeFunction(function, false);
		} catch (Exception e) {
			printOut("ERROR : Exception while reading table " + tableName + " : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while reading table " + tableName + " : " + e.toString());
			return new ArrayList();
		}
		JCoTable data = function.getTableParameterList().getTable("DATA");
		ArrayList rows = new ArrayList();
		for (int i = 0; i < data.getNumRows(); i++) {
			data.setRow(i);
			// Each row gives exactly fields.size() trimmed values, with "" for any that are
			// missing.
			rows.add(AsAbapTblJco2Base.splitRow(data.getString("WA"), fields.size()));
		}
		return rows;
	}

	protected void printData(ArrayList fieldNames, ArrayList rows) {
		printOut("Fields : " + fieldNames);
		// Null prints "No rows". An empty list prints only the field names.
		if (rows == null) {
			printOut("No rows");
			return;
		}
		for (int i = 0; i < rows.size(); i++)
			printOut("Row " + i + " : " + rows.get(i));
	}

	/**
	 * The system ID, from RFC_SYSTEM_INFO; "" when it could not be read.
	 */
	protected String getSID() {
		JCoFunction function = getFunction("RFC_SYSTEM_INFO");
		if (function == null)
			return "";
		try {
			executeFunction(function, false);
		} catch (Exception e) {
			printOut("ERROR : Exception while getting the system ID : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting the system ID : " + e.toString());
			return "";
		}
		// The blanks around RFCSYSID are trimmed.
		String sid = function.getExportParameterList().getStructure("RFCSI_EXPORT").getString("RFCSYSID").trim();
		printOut("INFO : SID is " + sid);
		return sid;
	}

	/**
	 * The values of the profile parameters named (comma separated), read one by one with
	 * SPFL_PARAMETER_GET_VALUE; a parameter that could not be read is left out.
	 */
	protected Hashtable getParamValues(String paramCSV) {
		Hashtable values = new Hashtable();
		StringTokenizer st = new StringTokenizer(paramCSV, ",");
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			JCoFunction function = getFunction("SPFL_PARAMETER_GET_VALUE");
			// Without a function the remaining parameters are skipped.
			if (function == null)
				break;
			function.getImportParameterList().setValue("PARAMETER_NAME", name);
			try {
				executeFunction(function, false);
			} catch (Exception e) {
				printOut("ERROR : Exception while reading profile parameter " + name + " : " + e.toString());
				logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while reading profile parameter " + name + " : " + e.toString());
				// A failed read leaves that name out of the result.
				continue;
			}
			values.put(name, function.getExportParameterList().getString("VALUE").trim());
		}
		printOut("Profile parameters : " + values);
		return values;
	}

	/**
	 * The system's time zone (TTZCU-TZONESYS), or null when it could not be read.
	 */
	protected String getDefaultTimeZone() {
		ArrayList rows = getTblData("TTZCU", "TZONESYS", null);
		// A table that cannot be read gives an empty list, and so null here. Only the first row's
		// value is used.
		if (rows == null || rows.isEmpty())
			return null;
		String zone = (String) ((ArrayList) rows.get(0)).get(0);
		printOut("INFO : System time zone is " + zone);
		return zone;
	}
}
