/*
 * Stand-in for the Oracle thin JDBC driver (no Oracle server can be had here).
 * It takes the jdbc:oracle:thin: URLs the agent builds (@host:port:sid, @host:port/service,
 * @//host:port/service and @(DESCRIPTION=...(HOST=h)(PORT=p)...(SID=s) or (SERVICE_NAME=s)))
 * and opens an H2 database in its Oracle mode named host_port_sid. The first connection to a
 * database creates the dictionary and dynamic views the agent reads as plain tables
 * (oracle-standin/schema.sql); their rows are the input of a run and are loaded by whoever runs it.
 * The H2 database lives in memory for the life of the JVM, or in files under the directory named
 * by the system property oracle.standin.dir when that is set. Only a connection with the property
 * oracle.standin.create=true (connection or system property) creates a database; to any other, a
 * database that does not exist is a closed port. A wrong password is refused as ORA-01017. SQL
 * text passes through toH2 for the Oracle spellings that H2 reads otherwise.
 */
package oracle.jdbc.driver;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.SQLRecoverableException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver {

	public static final String URL_PREFIX = "jdbc:oracle:thin:";
	public static final String SCHEMA = "oracle-standin/schema.sql";
	public static final String CREATE = "oracle.standin.create";

	private static final Pattern DESC_HOST = Pattern.compile("\\(\\s*HOST\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DESC_PORT = Pattern.compile("\\(\\s*PORT\\s*=\\s*([^)\\s]+)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern DESC_SID = Pattern.compile("\\(\\s*(?:SID|SERVICE_NAME)\\s*=\\s*([^)\\s]*)\\s*\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern PLAIN = Pattern.compile("(\\[[^\\]]*\\]|[^:/\\[]+):(\\d+)[:/](.*)");

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final org.h2.Driver h2 = new org.h2.Driver();

	/**
	 * Only thin URLs are taken here, where the Oracle driver also accepts its other jdbc:oracle:
	 * subprotocols such as oci.
	 */
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(URL_PREFIX);
	}

	/**
	 * Returns host_port_sid for an Oracle thin URL, or null when the URL names no host, port and
	 * SID/service.
	 */
	public static String databaseName(String url) {
		String rest = url.substring(URL_PREFIX.length()).trim();
		int at = rest.indexOf('@');
		if (at < 0)
			return null;
		rest = rest.substring(at + 1).trim();
		String host, port, sid;
		if (rest.startsWith("(")) {
			Matcher h = DESC_HOST.matcher(rest), p = DESC_PORT.matcher(rest), s = DESC_SID.matcher(rest);
			if (!h.find() || !p.find() || !s.find())
				return null;
			host = h.group(1);
			port = p.group(1);
			sid = s.group(1);
		} else {
			if (rest.startsWith("//"))
				rest = rest.substring(2);
			Matcher m = PLAIN.matcher(rest);
			if (!m.matches())
				return null;
			host = m.group(1);
			port = m.group(2);
			sid = m.group(3);
		}
		if (sid.trim().length() == 0)
			return null;
		return (host + "_" + port + "_" + sid).replaceAll("[^A-Za-z0-9_]", "_").toUpperCase();
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		String name = databaseName(url);
		if (name == null)
			throw new SQLException("ORA-12505, TNS:listener does not currently know of SID given in connect descriptor: " + url, "66000", 12505);
		String dir = System.getProperty("oracle.standin.dir");
		String h2Url = (dir == null || dir.trim().length() == 0 ? "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1" : "jdbc:h2:" + dir + "/" + name)
				+ ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
		if (!"true".equalsIgnoreCase(info == null ? System.getProperty(CREATE) : info.getProperty(CREATE, System.getProperty(CREATE))))
			h2Url += ";IFEXISTS=TRUE";
		Properties props = new Properties();
		props.setProperty("user", info == null || info.getProperty("user") == null ? "" : info.getProperty("user"));
		props.setProperty("password", info == null || info.getProperty("password") == null ? "" : info.getProperty("password"));
		Connection conn;
		try {
			conn = h2.connect(h2Url, props);
		} catch (SQLException e) {
			if (e.getErrorCode() == 28000) // H2: wrong user name or password
				throw new SQLException("ORA-01017: invalid username/password; logon denied", "72000", 1017, e);
			if (e.getErrorCode() == 90146) // H2: no such database, so nothing listens there
				throw new SQLRecoverableException("IO Error: The Network Adapter could not establish the connection", "08006", 17002, e);
			throw e;
		}
		createViews(conn);
		return (Connection) wrap(conn, Connection.class);
	}

	/**
	 * Oracle spellings that H2 reads otherwise: SELECT UNIQUE, and a number followed by ORDER BY
	 * without a blank (H2 reads "0o" as the start of an octal number), a fraction of days taken
	 * from SYSDATE such as "sysdate - (5/1440)" (H2 divides the two integers to 0), and
	 * {call DBMS_STATS...}, which gives nothing to read: taken as done (an empty statement), the
	 * tables keep their rows.
	 */
	public static String toH2(String sql) {
		return sql.replaceAll("(?i)\\bselect\\s+unique\\b", "SELECT DISTINCT").replaceAll("(?i)\\b(\\d+)(order\\s+by\\b)", "$1 $2")
				.replaceAll("(?i)(\\bsysdate\\s*-\\s*\\(\\s*\\d+)\\s*/", "$1.0/")
				.replaceAll("(?is)\\{\\s*call\\s+DBMS_STATS\\..*\\}", "");
	}

	/**
	 * The H2 connection or statement behind its interface, with the SQL given to prepare*, execute*,
	 * addBatch and nativeSQL passed through toH2 and the statements it creates wrapped alike.
	 */
	private static Object wrap(final Object target, final Class type) {
		return Proxy.newProxyInstance(OracleDriver.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
				if (args != null && args.length > 0 && args[0] instanceof String && m.getName().matches("prepare.*|execute.*|addBatch|nativeSQL"))
					args[0] = toH2((String) args[0]);
				try {
					Object result = m.invoke(target, args);
					return m.getName().equals("createStatement") ? wrap(result, Statement.class) : result;
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		});
	}

	/**
	 * GROUPING(expression), for the schema script's alias: without ROLLUP or CUBE every row is a
	 * row of a group, for which Oracle answers 0.
	 */
	public static int grouping(String expression) {
		return 0;
	}

	/**
	 * Runs the schema script on a database that does not have the views yet.
	 */
	private static synchronized void createViews(Connection conn) throws SQLException {
		Statement st = conn.createStatement();
		try {
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'V$INSTANCE'");
			rs.next();
			if (rs.getInt(1) == 0)
				st.execute("RUNSCRIPT FROM 'classpath:/" + SCHEMA + "'");
		} finally {
			st.close();
		}
	}

	/**
	 * TO_NUMBER(text), for the schema script's alias: Oracle built-in that H2 does not have.
	 */
	public static java.math.BigDecimal toNumber(String text) {
		return text == null || text.trim().length() == 0 ? null : new java.math.BigDecimal(text.trim());
	}

	/**
	 * SUBSTRB(text, position[, length]) and INSTRB(text, search): Oracle's byte-position string
	 * functions, for single-byte text the same as SUBSTR and INSTR.
	 */
	public static String substrb(String text, int position) {
		return text == null ? null : substrb(text, position, text.length());
	}

	public static String substrb(String text, int position, int length) {
		if (text == null || length < 1)
			return null;
		int start = position > 0 ? position - 1 : position < 0 ? text.length() + position : 0;
		if (start < 0 || start >= text.length())
			return null;
		return text.substring(start, Math.min(text.length(), start + length));
	}

	/**
	 * A null text or search gives 0 here, where Oracle's INSTRB gives null.
	 */
	public static int instrb(String text, String search) {
		return text == null || search == null ? 0 : text.indexOf(search) + 1;
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 19;
	}

	public int getMinorVersion() {
		return 0;
	}

	/**
	 * Always false in this stub, where the Oracle driver reports itself compliant.
	 */
	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
