package com.eg.jtm;

import com.eg.apm.APMLanguage;

import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;

/**
 * Finds the database server of a connection string (a JDBC URL, or a Node.js one like
 * "mysql://host:3306/db").
 */
public final class DataBaseUtils {

	/** jdbc:oracle:thin:@host:port:SID, jdbc:oracle:thin:@//host:port/service */
	private static final Pattern ORACLE = Pattern.compile("^jdbc:oracle:[^@]*@(?://)?([^:/]+)(?::(\\d+))?[:/]?([^?]*).*", Pattern.CASE_INSENSITIVE);
	/** jdbc:sqlserver://host\instance:port;databaseName=db */
	private static final Pattern SQLSERVER = Pattern.compile("^jdbc:(?:sqlserver|jtds:sqlserver)://([^:;/]+)(?::(\\d+))?(?:/([^;]*))?(?:.*?databaseName=([^;]*))?.*", Pattern.CASE_INSENSITIVE);
	/** [jdbc:]type://[user@]host[:port][/db] */
	private static final Pattern GENERIC = Pattern.compile("^(?:jdbc:)?([a-z0-9]+(?::[a-z0-9]+)*)://(?:[^@/]*@)?(\\[[^\\]]+\\]|[^:/;?,]+)(?::(\\d+))?(?:/([^?;]*))?.*", Pattern.CASE_INSENSITIVE);

	private DataBaseUtils() {
	}

	/**
	 * @return "SERVERNAME", "PORTNUMBER" ("-" when not in the string), "DATABASE" ("-" when not in
	 *         the string) and "DBTYPE". A string that cannot be read gives itself as SERVERNAME.
	 */
	public static Hashtable getDBInfo(String connectionString, String user, String password, Logger logger, APMLanguage language) {
		Hashtable result = new Hashtable();
		// Defaults are stored before any matching, so an unrecognised string comes back as
		// SERVERNAME with "-" in the other keys, and null gives "-" in all four.
		result.put("SERVERNAME", connectionString == null ? "-" : connectionString);
		result.put("PORTNUMBER", "-");
		result.put("DATABASE", "-");
		result.put("DBTYPE", "-");
		if (connectionString == null) {
			return result;
		}
		String url = connectionString.trim();
		Matcher matcher;
		if ((matcher = ORACLE.matcher(url)).matches()) {
			put(result, "oracle", matcher.group(1), matcher.group(2), matcher.group(3));
		} else if ((matcher = SQLSERVER.matcher(url)).matches()) {
			// When both are present, the databaseName property wins over a "/db" path.
			put(result, "sqlserver", matcher.group(1), matcher.group(2), matcher.group(4) != null ? matcher.group(4) : matcher.group(3));
		} else if ((matcher = GENERIC.matcher(url)).matches()) {
			put(result, matcher.group(1).toLowerCase(), matcher.group(2), matcher.group(3), matcher.group(4));
		} else if (logger != null) {
			logger.debug("[DataBaseUtils] {} connection string not recognised : {}", language, url);
		}
		return result;
	}

	/**
	 * Type and server are always overwritten. Port and database are replaced only when non-empty,
	 * so otherwise their "-" placeholders stay.
	 */
	private static void put(Hashtable result, String type, String host, String port, String database) {
		result.put("DBTYPE", type);
		result.put("SERVERNAME", host);
		if (port != null && port.length() > 0) {
			result.put("PORTNUMBER", port);
		}
		if (database != null && database.length() > 0) {
			result.put("DATABASE", database);
		}
	}
}
