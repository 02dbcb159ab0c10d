import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Base of the JCo 2 tests that read SAP tables through RFC_READ_TABLE, and the system values
 * (SID, profile parameters, time zone) they need.
 */
public class AsAbapTblJco2Base extends AsAbapJco2Base {

	/** Separator of the field values in each DATA row of RFC_READ_TABLE. */
	protected static final String tblDelimiter = "~";
	/** Longest line of the OPTIONS table. */
	private static final int optionLineLen = 72;

	public AsAbapTblJco2Base(String[] args) {
		super(args);
	}

	/**
	 * Reads the fields (comma separated) of the rows of a table that meet the where clauses,
	 * which are joined in order. Returns one ArrayList of trimmed values per row, in the order of
	 * the fields; none when the table could not be read.
	 */
	protected ArrayList getTblData(String tableName, String fldCSV, ArrayList whereClauses) {
		// Every failure path returns an empty list, never null, so callers can test isEmpty().
		JCO.Client client = null;
		try {
			client = getConnection();
		} catch (Exception e) {
			printOut("ERROR : Exception while getting connection from pool " + thisServer + " : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting connection from pool " + thisServer + " : " + e.toString());
			return new ArrayList();
		}
		if (client == null)
			return new ArrayList();
		JCO.Function function = createFunction("RFC_READ_TABLE");
		if (function == null) {
			// The client is released on every exit once it has been obtained, this one included.
			releaseClient(client);
			return new ArrayList();
		}
		ArrayList fields = new ArrayList();
		// StringTokenizer skips empty tokens, so "A,,B" gives two fields. This count fixes how
		// many values each row is split into.
		StringTokenizer st = new StringTokenizer(fldCSV, ",");
		while (st.hasMoreTokens())
			fields.add(st.nextToken().trim());

		// JCo 2 takes the value first and the parameter name second.
		function.getImportParameterList().setValue(tableName, "QUERY_TABLE");
		// splitRow cuts the DATA rows on this same string.
		function.getImportParameterList().setValue(tblDelimiter, "DELIMITER");
		JCO.Table fieldsTbl = function.getTableParameterList().getTable("FIELDS");
		// FIELDS rows follow the order in fldCSV, which is the order of the values in each
		// returned row.
		for (int i = 0; i < fields.size(); i++) {
			fieldsTbl.appendRow();
			fieldsTbl.setValue((String) fields.get(i), "FIELDNAME");
		}
		JCO.Table optionsTbl = function.getTableParameterList().getTable("OPTIONS");
		ArrayList lines = getOptionLines(whereClauses);
		for (int i = 0; i < lines.size(); i++) {
			optionsTbl.appendRow();
			optionsTbl.setValue((String) lines.get(i), "TEXT");
		}
		try {
			executeFunction(function, client, false);
		} catch (Exception e) {
			printOut("ERROR : Exception while reading table " + tableName + " : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while reading table " + tableName + " : " + e.toString());
			releaseClient(client);
			return new ArrayList();
		}
		releaseClient(client);
		return splitRows(function.getTableParameterList().getTable("DATA"), fields.size());
	}

	/**
	 * The where clauses as lines of at most 72 characters, a long clause being cut at a blank.
	 */
	static ArrayList getOptionLines(ArrayList whereClauses) {
		ArrayList lines = new ArrayList();
		// A null list sends no OPTIONS lines, so no where clause is applied.
		if (whereClauses == null)
			return lines;
		for (int i = 0; i < whereClauses.size(); i++) {
			String clause = String.valueOf(whereClauses.get(i));
			while (clause.length() > optionLineLen) {
				// The blank found starts the next line. For example, a 100-character clause whose
				// last blank at or before index 72 is at 60 gives a 60-character line, then a
				// 40-character line that begins with that blank.
				int cut = clause.lastIndexOf(' ', optionLineLen);
				// With no blank, or a blank only at index 0, the clause is cut at 72. A cut of 0
				// would never shorten the clause, and the loop would not end.
				if (cut <= 0)
					cut = optionLineLen;
				lines.add(clause.substring(0, cut));
				clause = clause.substring(cut);
			}
			// Each clause starts on its own line. Nothing is inserted between clauses.
			lines.add(clause);
		}
		return lines;
	}

	private ArrayList splitRows(JCO.Table data, int numFields) {
		ArrayList rows = new ArrayList();
		for (int i = 0; i < data.getNumRows(); i++) {
			data.setRow(i);
			rows.add(splitRow(data.getString("WA"), numFields));
		}
		return rows;
	}

	/**
	 * Always returns exactly numFields values. The last field takes the rest of the line,
	 * delimiters included. Fields past the end are "", so "A~B" with 3 fields gives [A, B, ""].
	 */
	static ArrayList splitRow(String wa, int numFields) {
		ArrayList row = new ArrayList();
		int from = 0;
		for (int f = 0; f < numFields; f++) {
			int to = wa.indexOf(tblDelimiter, from);
			if (to < 0 || f == numFields - 1)
				to = wa.length();
			// Once the delimiters run out, from passes the end and each remaining field becomes
			// "".
			row.add(from <= wa.length() ? wa.substring(Math.min(from, wa.length()), to).trim() : "");
			from = to + tblDelimiter.length();
		}
		return row;
	}

	protected void printData(ArrayList fieldNames, ArrayList rows) {
		printOut("Fields : " + fieldNames);
		// A null list prints "No rows". An empty list prints only the field names.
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
		JCO.Client client = getConnection();
		if (client == null)
			return "";
		JCO.Function function = createFunction("RFC_SYSTEM_INFO");
		if (function == null) {
			releaseClient(client);
			return "";
		}
		try {
			executeFunction(function, client, false);
		} catch (Exception e) {
			printOut("ERROR : Exception while getting the system ID : " + e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting the system ID : " + e.toString());
			releaseClient(client);
			return "";
		}
		releaseClient(client);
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
		JCO.Client client = getConnection();
		if (client == null)
			return values;
		StringTokenizer st = new StringTokenizer(paramCSV, ",");
		while (st.hasMoreTokens()) {
			String name = st.nextToken().trim();
			JCO.Function function = createFunction("SPFL_PARAMETER_GET_VALUE");
			// Without a function the remaining parameters are skipped, but the client is still
			// released below.
			if (function == null)
				break;
			function.getImportParameterList().setValue(name, "PARAMETER_NAME");
			try {
				executeFunction(function, client, false);
			} catch (Exception e) {
				printOut("ERROR : Exception while reading profile parameter " + name + " : " + e.toString());
				logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while reading profile parameter " + name + " : " + e.toString());
				// A failed parameter keeps the same client for the next one.
				continue;
			}
			// A name given twice keeps the value from its last read.
			values.put(name, function.getExportParameterList().getString("VALUE").trim());
		}
		releaseClient(client);
		printOut("Profile parameters : " + values);
		return values;
	}

	/**
	 * The system's time zone (TTZCU-TZONESYS), or null when it could not be read.
	 */
	protected String getDefaultTimeZone() {
		ArrayList rows = getTblData("TTZCU", "TZONESYS", null);
		// A table that cannot be read gives an empty list, and so null here.
		if (rows == null || rows.isEmpty())
			return null;
		// Only the first row is used. TZONESYS is its only field.
		String zone = (String) ((ArrayList) rows.get(0)).get(0);
		printOut("INFO : System time zone is " + zone);
		return zone;
	}
}
