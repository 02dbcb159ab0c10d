package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for an SAP ABAP system, behind the JCo 3 (com.sap.conn.jco) and JCo 2 (com.sap.mw.jco)
 * stand-ins (no SAP system can be had here). The system is a plain text file, the input of a run,
 * named by the system property sap.standin.data (or by the destination/pool property
 * jco.client.datafile). It is read at every logon and call, so a run may change it.
 *
 * <pre>
 * # the logon data the system accepts; a setting left out accepts any value
 * logon.client = 100
 * logon.user   = EGUSER
 * logon.passwd = secret
 * logon.sysnr  = 00,01                        the numbers of the system's instances
 * logon.r3name = PRD
 * logon.group  = SPACE
 *
 * # results of a function: the first section whose import conditions hold is used, e.g.
 * [TH_WPINFO]                                 no conditions
 * [BAPI_SYSTEM_MTE_GETSMVALUE TID.MTUID=12]  on import fields (also of structures)
 * [BAPI_SYSTEM_MON_GETTREE MONITOR_NAME.MONI_NAME=Entire System]   a value may hold blanks
 * [TH_USER_LIST jco.client.ashost=sapapp2]    on the logon properties of the caller
 * SAPDATE = 2024-05-01                        scalar export parameter
 * RETURN.TYPE = S                             field of an export structure
 * WPLIST += WP_NO=0 | WP_TYP=DIA | WP_STATUS=Running      one row of a table
 * ALL_RECORDS_KB[0].STATRECS += MAINREC.TCODE=VA01         row of a table inside a table row
 * RAISE = NOT_FOUND                           the call ends with this ABAP exception
 *
 * # rows of a database table, read by RFC_READ_TABLE (OPTIONS are applied as the WHERE clause)
 * [table TBTCO]
 * JOBNAME=JOB1 | JOBCOUNT=0001 | STATUS=F
 *
 * # types of the fields of a structure or table row (by its name); a field the data leaves out
 * # reads 0 when its type is a number (I, F, P, B, S), else ""
 * [fields MAINREC]
 * RESPTI=F | MEMSUM=I | ACCOUNT=C
 * </pre>
 * A '|' or '\' inside a value is written '\|' or '\\'. Functions without a section return empty
 * results, as a function with nothing to report does. The types the agent reads as numbers are
 * declared in sap-standin/fields.txt (same format), read before every data file.
 */
public class SapSystem {

	public static final String DATA_PROPERTY = "sap.standin.data";

	/** RECORD.FIELD to type, of the data file read last (and of sap-standin/fields.txt). */
	private static Properties fieldTypes = new Properties();

	/** Group of an error: the text the connectors show before the message. */
	public static final String COMMUNICATION = "ERROR_COMMUNICATION";
	public static final String LOGON_FAILURE = "ERROR_LOGON_FAILURE";
	public static final String ABAP_EXCEPTION = "ABAP_EXCEPTION";
	public static final String SYSTEM_FAILURE = "ERROR_SYSTEM_FAILURE";

	public static class SapError extends Exception {
		public final String group;
		public final String key;

		public SapError(String group, String key, String message) {
			super(message);
			this.group = group;
			this.key = key;
		}
	}

	/** A structure, a parameter list or a table row: named fields holding text, structures or tables. */
	public static class SapRecord {
		public final String name;
		private final LinkedHashMap fields = new LinkedHashMap();

		public SapRecord(String name) {
			this.name = name;
		}

		private static String key(String field) {
			return field.trim().toUpperCase();
		}

		public Object get(String field) {
			return fields.get(key(field));
		}

		public String getString(String field) {
			Object value = fields.get(key(field));
			if (value == null)
				return "IFPBS".contains(fieldTypes.getProperty(name.toUpperCase() + "." + key(field), "C")) ? "0" : "";
			return value.toString();
		}

		/** The number in the field; an empty field reads 0, as the connectors read an initial one. */
		public double getDouble(String field) {
			String s = getString(field).trim();
			return s.length() == 0 ? 0.0 : Double.parseDouble(s);
		}

		public void set(String field, Object value) {
			fields.put(key(field), value == null ? "" : (value instanceof String || value instanceof SapRecord || value instanceof SapTable ? value : value.toString()));
		}

		public SapRecord structure(String field) {
			Object value = fields.get(key(field));
			if (!(value instanceof SapRecord)) {
				value = new SapRecord(key(field));
				fields.put(key(field), value);
			}
			return (SapRecord) value;
		}

		public SapTable table(String field) {
			Object value = fields.get(key(field));
			if (!(value instanceof SapTable)) {
				value = new SapTable(key(field));
				fields.put(key(field), value);
			}
			return (SapTable) value;
		}

		public Iterator names() {
			return new ArrayList(fields.keySet()).iterator();
		}

		public SapRecord copy() {
			SapRecord c = new SapRecord(name);
			for (Iterator it = fields.keySet().iterator(); it.hasNext();) {
				String k = (String) it.next();
				Object v = fields.get(k);
				if (v instanceof SapRecord)
					v = ((SapRecord) v).copy();
				else if (v instanceof SapTable)
					v = ((SapTable) v).copy();
				c.fields.put(k, v);
			}
			return c;
		}

		/** Puts the fields of the given record into this one: tables are replaced, structures merged. */
		public void fill(SapRecord from) {
			for (Iterator it = from.fields.keySet().iterator(); it.hasNext();) {
				String k = (String) it.next();
				Object v = from.fields.get(k);
				if (v instanceof SapRecord)
					structure(k).fill((SapRecord) v);
				else if (v instanceof SapTable)
					fields.put(k, ((SapTable) v).copy());
				else
					fields.put(k, v);
			}
		}

		public String toString() {
			return name + fields;
		}
	}

	/** A table: rows of records and the current row. */
	public static class SapTable {
		public final String name;
		public final ArrayList rows = new ArrayList();
		public int row = -1;

		public SapTable(String name) {
			this.name = name;
		}

		public int size() {
			return rows.size();
		}

		public SapRecord current() {
			if (row < 0 || row >= rows.size())
				throw new IndexOutOfBoundsException("Table " + name + " has no row " + row + " (" + rows.size() + " rows)");
			return (SapRecord) rows.get(row);
		}

		/** Moves to the next row; false, staying, at the last. */
		public boolean nextRow() {
			if (row + 1 >= rows.size())
				return false;
			row++;
			return true;
		}

		public SapRecord appendRow() {
			SapRecord r = new SapRecord(name);
			rows.add(r);
			row = rows.size() - 1;
			return r;
		}

		public SapRecord rowAt(int i) {
			while (rows.size() <= i)
				rows.add(new SapRecord(name));
			return (SapRecord) rows.get(i);
		}

		public SapTable copy() {
			SapTable c = new SapTable(name);
			for (int i = 0; i < rows.size(); i++)
				c.rows.add(((SapRecord) rows.get(i)).copy());
			c.row = rows.isEmpty() ? -1 : 0;
			return c;
		}

		public String toString() {
			return name + rows;
		}
	}

	private static class Section {
		String function;
		LinkedHashMap conditions = new LinkedHashMap();
		SapRecord results = new SapRecord("RESULTS");
	}

	private final Properties logon = new Properties();
	private final Properties types = new Properties();
	private final ArrayList sections = new ArrayList();
	private final LinkedHashMap tables = new LinkedHashMap();

	/**
	 * The system described by the data file; the path comes from the connection properties
	 * (jco.client.datafile) or else from the system property.
	 */
	public static SapSystem get(Properties connProps) throws SapError {
		String path = connProps == null ? null : connProps.getProperty("jco.client.datafile");
		if (path == null || path.length() == 0)
			path = System.getProperty(DATA_PROPERTY);
		String host = connProps == null ? "" : connProps.getProperty("jco.client.ashost", connProps.getProperty("jco.client.mshost", ""));
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile())
			throw communicationError("partner '" + host + "' not reached");
		SapSystem sys = new SapSystem();
		try {
			sys.read(new InputStreamReader(SapSystem.class.getResourceAsStream("/sap-standin/fields.txt"), StandardCharsets.UTF_8));
			sys.read(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new SapError(SYSTEM_FAILURE, "DATA_FILE", "Could not read " + path + ": " + e);
		}
		fieldTypes = sys.types;
		return sys;
	}

	static SapError communicationError(String detail) {
		String time = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy").format(new Date());
		return new SapError(COMMUNICATION, "JCO_ERROR_COMMUNICATION", "\nLOCATION    CPIC (TCP/IP) on local host\nERROR       "
				+ detail + "\nTIME        " + time + "\n");
	}

	private void read(InputStreamReader reader) throws Exception {
		BufferedReader in = new BufferedReader(reader);
		try {
			Section section = null;
			SapTable dbTable = null;
			String typesOf = null;
			String line;
			int lineNo = 0;
			while ((line = in.readLine()) != null) {
				lineNo++;
				String t = line.trim();
				if (t.length() == 0 || t.startsWith("#"))
					continue;
				if (t.startsWith("[") && t.endsWith("]")) {
					String[] words = t.substring(1, t.length() - 1).trim().split("\\s+", 2);
					section = null;
					dbTable = null;
					typesOf = null;
					if (words.length == 2 && words[0].equalsIgnoreCase("table")) {
						dbTable = new SapTable(words[1].toUpperCase());
						tables.put(dbTable.name, dbTable);
					} else if (words.length == 2 && words[0].equalsIgnoreCase("fields")) {
						typesOf = words[1].toUpperCase();
					} else {
						section = new Section();
						section.function = words[0].toUpperCase();
						// a condition starts at a blank followed by FIELD=, so a value may hold blanks
						String[] conds = words.length < 2 ? new String[0] : words[1].split("\\s+(?=[^\\s=]+=)");
						for (int i = 0; i < conds.length; i++) {
							int eq = conds[i].indexOf('=');
							if (eq <= 0)
								throw new Exception("line " + lineNo + ": condition must be FIELD=value: " + conds[i]);
							section.conditions.put(conds[i].substring(0, eq), conds[i].substring(eq + 1));
						}
						sections.add(section);
					}
					continue;
				}
				if (dbTable != null) {
					fillRow(dbTable.appendRow(), t);
				} else if (typesOf != null) {
					SapRecord row = new SapRecord(typesOf);
					fillRow(row, t);
					for (Iterator it = row.names(); it.hasNext();) {
						String field = (String) it.next();
						types.setProperty(typesOf + "." + field, row.getString(field).toUpperCase());
					}
				} else if (section != null) {
					int plus = t.indexOf("+=");
					int eq = t.indexOf('=');
					if (plus > 0 && plus < eq) {
						SapTable table = tableAt(section.results, t.substring(0, plus).trim());
						fillRow(table.appendRow(), t.substring(plus + 2).trim());
					} else if (eq > 0) {
						setAt(section.results, t.substring(0, eq).trim(), unescape(t.substring(eq + 1).trim()));
					} else {
						throw new Exception("line " + lineNo + ": expected NAME = value or TABLE += row");
					}
				} else {
					int eq = t.indexOf('=');
					if (eq <= 0)
						throw new Exception("line " + lineNo + ": expected logon.setting = value");
					String name = t.substring(0, eq).trim();
					if (name.startsWith("logon."))
						name = name.substring(6);
					logon.setProperty(name.toLowerCase(), t.substring(eq + 1).trim());
				}
			}
		} finally {
			in.close();
		}
	}

	private static void fillRow(SapRecord row, String text) {
		ArrayList parts = splitRow(text);
		for (int i = 0; i < parts.size(); i++) {
			String part = (String) parts.get(i);
			int eq = part.indexOf('=');
			if (eq <= 0)
				continue;
			setAt(row, part.substring(0, eq).trim(), unescape(part.substring(eq + 1).trim()));
		}
	}

	private static ArrayList splitRow(String text) {
		ArrayList parts = new ArrayList();
		StringBuffer cur = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				cur.append(c).append(text.charAt(++i));
			} else if (c == '|') {
				parts.add(cur.toString());
				cur = new StringBuffer();
			} else {
				cur.append(c);
			}
		}
		parts.add(cur.toString());
		return parts;
	}

	private static String unescape(String s) {
		if (s.indexOf('\\') < 0)
			return s;
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\' && i + 1 < s.length())
				c = s.charAt(++i);
			b.append(c);
		}
		return b.toString();
	}

	private static final Pattern SEGMENT = Pattern.compile("([^\\[\\]]+)(?:\\[(\\d+)\\])?");

	/** The record a dotted path leads to, creating structures and table rows on the way. */
	private static SapRecord recordAt(SapRecord root, String[] segs, int count) {
		SapRecord rec = root;
		for (int i = 0; i < count; i++) {
			Matcher m = SEGMENT.matcher(segs[i].trim());
			if (!m.matches())
				throw new IllegalArgumentException("bad path segment " + segs[i]);
			if (m.group(2) != null) {
				rec = rec.table(m.group(1)).rowAt(Integer.parseInt(m.group(2)));
			} else if (rec.get(m.group(1)) instanceof SapTable) {
				SapTable t = (SapTable) rec.get(m.group(1));
				rec = t.rowAt(Math.max(0, t.size() - 1));
			} else {
				rec = rec.structure(m.group(1));
			}
		}
		return rec;
	}

	private static void setAt(SapRecord root, String path, String value) {
		String[] segs = path.split("\\.");
		recordAt(root, segs, segs.length - 1).set(segs[segs.length - 1], value);
	}

	private static SapTable tableAt(SapRecord root, String path) {
		String[] segs = path.split("\\.");
		return recordAt(root, segs, segs.length - 1).table(segs[segs.length - 1]);
	}

	/** Text of the field a dotted path names, or null when there is none. */
	private static String valueAt(SapRecord root, String path) {
		String[] segs = path.split("\\.");
		SapRecord rec = root;
		for (int i = 0; i < segs.length - 1; i++) {
			Object v = rec.get(segs[i]);
			if (v instanceof SapRecord)
				rec = (SapRecord) v;
			else if (v instanceof SapTable && ((SapTable) v).size() > 0)
				rec = (SapRecord) ((SapTable) v).rows.get(0);
			else
				return null;
		}
		Object v = rec.get(segs[segs.length - 1]);
		return v == null ? null : v.toString();
	}

	/**
	 * Checks a logon with the connection properties of a destination (JCo 3) or pool (JCo 2).
	 */
	public void logon(Properties p) throws SapError {
		String sysnr = logon.getProperty("sysnr");
		String r3name = logon.getProperty("r3name");
		boolean byGroup = p.getProperty("jco.client.mshost") != null && p.getProperty("jco.client.ashost") == null;
		String host = p.getProperty(byGroup ? "jco.client.mshost" : "jco.client.ashost", "");
		if (!byGroup && sysnr != null && !("," + sysnr.replaceAll("\\s", "") + ",").contains("," + p.getProperty("jco.client.sysnr", "").trim() + ","))
			throw communicationError("partner '" + host + ":33" + p.getProperty("jco.client.sysnr", "") + "' not reached");
		if (byGroup && r3name != null && !r3name.equalsIgnoreCase(p.getProperty("jco.client.r3name", "").trim()))
			throw communicationError("service 'sapms" + p.getProperty("jco.client.r3name", "") + "' unknown");
		String group = logon.getProperty("group");
		if (byGroup && group != null && !group.equalsIgnoreCase(p.getProperty("jco.client.group", "").trim()))
			throw communicationError("Logon group '" + p.getProperty("jco.client.group", "") + "' not found");
		String client = logon.getProperty("client");
		if (client != null && !client.equals(p.getProperty("jco.client.client", "").trim()))
			throw new SapError(LOGON_FAILURE, "JCO_ERROR_LOGON_FAILURE", "Client " + p.getProperty("jco.client.client", "") + " is not available in this system");
		String user = logon.getProperty("user");
		String passwd = logon.getProperty("passwd");
		if ((user != null && !user.equalsIgnoreCase(p.getProperty("jco.client.user", "").trim()))
				|| (passwd != null && !passwd.equals(p.getProperty("jco.client.passwd", ""))))
			throw new SapError(LOGON_FAILURE, "JCO_ERROR_LOGON_FAILURE", "Name or password is incorrect (repeat logon)");
	}

	/**
	 * Runs a function: its results go into outputs (exporting, changing and table parameters).
	 */
	public void call(String function, Properties connProps, SapRecord imports, SapRecord outputs) throws SapError {
		String fn = function.toUpperCase();
		if (fn.equals("RFC_READ_TABLE") && !hasSection(fn)) {
			readTable(imports, outputs);
			return;
		}
		for (int i = 0; i < sections.size(); i++) {
			Section s = (Section) sections.get(i);
			if (!s.function.equals(fn) || !matches(s, connProps, imports, outputs))
				continue;
			String raise = s.results.getString("RAISE");
			if (raise.length() > 0)
				throw new SapError(ABAP_EXCEPTION, raise, "Function " + fn + " raised " + raise);
			outputs.fill(s.results);
			return;
		}
	}

	private boolean hasSection(String fn) {
		for (int i = 0; i < sections.size(); i++)
			if (((Section) sections.get(i)).function.equals(fn))
				return true;
		return false;
	}

	private static boolean matches(Section s, Properties connProps, SapRecord imports, SapRecord outputs) {
		for (Iterator it = s.conditions.keySet().iterator(); it.hasNext();) {
			String path = (String) it.next();
			String want = (String) s.conditions.get(path);
			String have = path.startsWith("jco.") ? connProps.getProperty(path) : valueAt(imports, path);
			if (have == null && !path.startsWith("jco."))
				have = valueAt(outputs, path);
			if (have == null || !have.trim().equalsIgnoreCase(want.trim()))
				return false;
		}
		return true;
	}

	private static final Pattern FIELD_NAME = Pattern.compile("(?<![\\w/])[A-Za-z_/][\\w/]*");
	private static final java.util.Set SQL_WORDS = new java.util.HashSet(java.util.Arrays.asList(new String[] { "AND", "OR", "NOT",
			"IN", "LIKE", "BETWEEN", "IS", "NULL", "ESCAPE", "EQ", "NE", "LT", "LE", "GT", "GE" }));

	private static final Pattern ABAP_OPERATOR = Pattern.compile("(?i)(?<![\\w/])(EQ|NE|LT|LE|GT|GE)(?![\\w/])");

	/**
	 * RFC_READ_TABLE: the rows of [table QUERY_TABLE] that meet the OPTIONS, with the FIELDS asked
	 * for (all fields when none are), joined by DELIMITER into DATA-WA.
	 */
	private void readTable(SapRecord imports, SapRecord outputs) throws SapError {
		String tableName = imports.getString("QUERY_TABLE").trim().toUpperCase();
		SapTable rows = (SapTable) tables.get(tableName);
		if (rows == null)
			throw new SapError(ABAP_EXCEPTION, "TABLE_NOT_AVAILABLE", "Table " + tableName + " is not available");
		String delimiter = imports.getString("DELIMITER");
		SapTable fieldsTbl = outputs.table("FIELDS");
		LinkedHashSet wanted = new LinkedHashSet();
		for (int i = 0; i < fieldsTbl.size(); i++)
			wanted.add(((SapRecord) fieldsTbl.rows.get(i)).getString("FIELDNAME").trim().toUpperCase());
		LinkedHashSet columns = new LinkedHashSet();
		for (int i = 0; i < rows.size(); i++)
			for (Iterator it = ((SapRecord) rows.rows.get(i)).names(); it.hasNext();)
				columns.add(it.next());
		// A FIELDS entry that no row holds becomes a column that is initial in every row. The real
		// RFC_READ_TABLE raises FIELD_NOT_VALID for a field the table does not have.
		columns.addAll(wanted);
		if (wanted.isEmpty())
			wanted.addAll(columns);
		StringBuffer where = new StringBuffer();
		SapTable options = outputs.table("OPTIONS");
		for (int i = 0; i < options.size(); i++)
			where.append(' ').append(((SapRecord) options.rows.get(i)).getString("TEXT"));
		// fields named only in the selection are fields of the table too (initial in every row)
		Matcher used = FIELD_NAME.matcher(where.toString().replaceAll("'[^']*'", "''"));
		while (used.find())
			if (!SQL_WORDS.contains(used.group().toUpperCase()))
				columns.add(used.group().toUpperCase());
		ArrayList selected = new ArrayList();
		Connection conn = null;
		try {
			conn = DriverManager.getConnection("jdbc:h2:mem:");
			Statement st = conn.createStatement();
			StringBuffer ddl = new StringBuffer("CREATE TABLE T (EG_ROWNO INT");
			StringBuffer ins = new StringBuffer("INSERT INTO T VALUES (?");
			for (Iterator it = columns.iterator(); it.hasNext();) {
				ddl.append(", \"").append(it.next()).append("\" VARCHAR");
				ins.append(", ?");
			}
			st.execute(ddl.append(")").toString());
			PreparedStatement ps = conn.prepareStatement(ins.append(")").toString());
			for (int i = 0; i < rows.size(); i++) {
				SapRecord r = (SapRecord) rows.rows.get(i);
				ps.setInt(1, i);
				int c = 2;
				for (Iterator it = columns.iterator(); it.hasNext();)
					ps.setString(c++, r.getString((String) it.next()));
				ps.executeUpdate();
			}
			String cond = where.toString().trim();
			String sql = "SELECT EG_ROWNO FROM T" + (cond.length() > 0 ? " WHERE " + toSql(cond) : "") + " ORDER BY EG_ROWNO";
			ResultSet rs = st.executeQuery(sql);
			while (rs.next())
				selected.add(rows.rows.get(rs.getInt(1)));
		} catch (Exception e) {
			throw new SapError(ABAP_EXCEPTION, "OPTION_NOT_VALID", "Selection " + where + " not valid: " + e.getMessage());
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
			}
		}
		int skips = toInt(imports.getString("ROWSKIPS"));
		int count = toInt(imports.getString("ROWCOUNT"));
		SapTable fields = new SapTable("FIELDS");
		int offset = 0;
		ArrayList names = new ArrayList(wanted);
		int[] length = new int[names.size()];
		for (int f = 0; f < names.size(); f++) {
			// LENGTH is the longest value among the selected rows, and at least 1. The real
			// function takes it from the dictionary, so its offsets do not depend on the data. For
			// example, values "F" and "FIN" give LENGTH 3 here, and with DELIMITER "|" the next
			// field's OFFSET is 3 + 1 = 4.
			length[f] = 1;
			for (int i = 0; i < selected.size(); i++)
				length[f] = Math.max(length[f], ((SapRecord) selected.get(i)).getString((String) names.get(f)).length());
			SapRecord fr = fields.appendRow();
			fr.set("FIELDNAME", names.get(f));
			fr.set("OFFSET", String.valueOf(offset));
			fr.set("LENGTH", String.valueOf(length[f]));
			// Every field is reported as type C here, while the real function reports each field's
			// dictionary type.
			fr.set("TYPE", "C");
			offset += length[f] + delimiter.length();
		}
		SapTable data = new SapTable("DATA");
		for (int i = skips; i < selected.size() && (count <= 0 || data.size() < count); i++) {
			SapRecord r = (SapRecord) selected.get(i);
			StringBuffer wa = new StringBuffer();
			for (int f = 0; f < names.size(); f++) {
				String v = r.getString((String) names.get(f));
				if (f > 0)
					wa.append(delimiter);
				wa.append(v);
				if (delimiter.length() == 0)
					for (int p = v.length(); p < length[f]; p++)
						wa.append(' ');
			}
			data.appendRow().set("WA", wa.toString());
		}
		fields.row = fields.size() > 0 ? 0 : -1;
		data.row = data.size() > 0 ? 0 : -1;
		outputs.set("FIELDS", fields);
		outputs.set("DATA", data);
	}

	/** ABAP comparison words (GE, EQ, ...) outside quoted text become SQL operators. */
	private static String toSql(String cond) {
		StringBuffer out = new StringBuffer();
		boolean quoted = false;
		StringBuffer part = new StringBuffer();
		for (int i = 0; i < cond.length(); i++) {
			char c = cond.charAt(i);
			if (c == '\'') {
				if (!quoted) {
					out.append(replaceOperators(part.toString()));
					part = new StringBuffer();
				}
				quoted = !quoted;
				out.append(c);
			} else if (quoted) {
				out.append(c);
			} else {
				part.append(c);
			}
		}
		out.append(replaceOperators(part.toString()));
		return out.toString();
	}

	private static String replaceOperators(String s) {
		Matcher m = ABAP_OPERATOR.matcher(s);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			String op = m.group(1).toUpperCase();
			String sql = op.equals("EQ") ? "=" : op.equals("NE") ? "<>" : op.equals("LT") ? "<" : op.equals("LE") ? "<=" : op.equals("GT") ? ">" : ">=";
			m.appendReplacement(b, sql);
		}
		m.appendTail(b);
		return b.toString();
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
