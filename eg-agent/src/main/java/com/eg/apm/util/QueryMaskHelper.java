package com.eg.apm.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a SQL statement for the transaction reports: its kind (SELECT, INSERT, ...), the table it
 * works on, and the statement with its literal values (quoted strings and numbers) replaced by "?".
 */
public final class QueryMaskHelper {

	/**
	 * A doubled quote inside a literal ('it''s') stays part of the same literal.
	 */
	private static final Pattern STRING_LITERAL = Pattern.compile("'(?:[^']|'')*'|\"(?:[^\"]|\"\")*\"");
	private static final Pattern NUMBER_LITERAL = Pattern.compile("(?<![\\w.$@#])[-+]?\\d+(?:\\.\\d+)?(?:[eE][-+]?\\d+)?(?![\\w.])");
	private static final Pattern TABLE_AFTER = Pattern.compile("\\b(?:FROM|INTO|UPDATE|JOIN|TABLE|CALL|EXEC|EXECUTE)\\s+([\\w.$#@\\[\\]`\"]+)", Pattern.CASE_INSENSITIVE);

	private QueryMaskHelper() {
	}

	/**
	 * @return [kind, table ("-" when none is found), masked statement].
	 */
	public static List maskAndParseSQL(String sql) {
		ArrayList result = new ArrayList(3);
		String trimmed = sql.trim();
		// Leading parentheses are skipped, so "(SELECT ..." gives SELECT. A statement that does
		// not start with a word gives "-".
		Matcher firstWord = Pattern.compile("^\\(*\\s*(\\w+)").matcher(trimmed);
		String kind = firstWord.find() ? firstWord.group(1).toUpperCase() : "-";
		String masked = mask(trimmed);
		String table = "-";
		// The table is searched in the masked text, so a FROM or INTO inside a string literal is
		// never taken for a table.
		Matcher tableMatcher = TABLE_AFTER.matcher(masked);
		if (tableMatcher.find()) {
			table = tableMatcher.group(1);
		}
		result.add(kind);
		result.add(table);
		result.add(masked);
		return result;
	}

	/**
	 * Replaces the quoted strings and the numbers (not parts of names) of the statement by "?".
	 */
	static String mask(String sql) {
		StringBuffer buffer = new StringBuffer();
		Matcher strings = STRING_LITERAL.matcher(sql);
		while (strings.find()) {
			String literal = strings.group();
			// a double quoted text is a quoted name in most databases, not a value
			strings.appendReplacement(buffer, literal.startsWith("'") ? "?" : Matcher.quoteReplacement(literal));
		}
		strings.appendTail(buffer);
		return NUMBER_LITERAL.matcher(buffer.toString()).replaceAll("?");
	}
}
