/*
 * Runs the MySQL jobs against a MariaDB server over JDBC, with host, port and login taken from
 * system properties, and checks their measures against values read with plain SQL. makeData fills
 * egtest.big with 400000 rows from the server's seq_1_to_400000 sequence table before any test,
 * and dropData drops egtest at the end. Each test builds a job from args, calls computeMeasures
 * and reads the values through measures. A second computeMeasures on the same job, after
 * timeSinceLastTest is set, covers rates and reads since the previous run. Users, global settings
 * and mysql tables that a test changes are dropped or switched back in finally blocks;
 * DbMongoTests uses the measures helper too.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MySQL jobs against the MariaDB server on 127.0.0.1 (user eguser / egpass, see README),
 * with the data each test makes in the egtest database.
 */
public class DbMySqlTests {
	static final String HOST = System.getProperty("eg.mysql.host", "127.0.0.1");
	static final String PORT = System.getProperty("eg.mysql.port", "3306");
	static final String USER = System.getProperty("eg.mysql.user", "eguser");
	static final String PASS = System.getProperty("eg.mysql.password", "egpass");

	static Connection conn() throws SQLException {
		// No default database in the URL; SSL is off and public key retrieval is allowed so
		// password login works without TLS.
		return DriverManager.getConnection("jdbc:mysql://" + HOST + ":" + PORT + "/?useSSL=false&allowPublicKeyRetrieval=true", USER, PASS);
	}

	/**
	 * Runs every statement in order on one connection; the first failure throws and skips the
	 * rest.
	 */
	static void sql(String... statements) throws SQLException {
		try (Connection c = conn(); Statement st = c.createStatement()) {
			for (String s : statements)
				st.execute(s);
		}
	}

	/**
	 * Returns the first column of the first row, or null when the query returns no rows.
	 */
	static String single(String query) throws SQLException {
		try (Connection c = conn(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** Test arguments; a parameter in extra comes first, so it wins over the default one. */
	static String[] args(int mCount, String... extra) {
		String[] base = { "-host", HOST, "-port", PORT, "-rptName", "egmysql", "-mCount", "" + mCount, "-userName", USER,
				"-password", PASS, "-db", "egtest" };
		// For example, args(7, "-password", "wrong") puts "-password wrong" ahead of the default
		// password pair.
		String[] all = new String[base.length + extra.length];
		System.arraycopy(extra, 0, all, 0, extra.length);
		System.arraycopy(base, 0, all, extra.length, base.length);
		return all;
	}

	/** Values of the descriptor whose info is given (null: the test's own row), or null. */
	static double[] measures(EgTest test, String info) {
		// Result keys end with the separator plus the info's valid index. With a null info the
		// suffix is the separator alone. The first matching key in Hashtable order is returned,
		// and null values become NaN.
		String suffix = EgTest.infoFieldSeparator + (info == null ? "" : EgTest.getValidIndex(info));
		for (Enumeration e = test.results.keys(); e.hasMoreElements();) {
			String index = (String) e.nextElement();
			if (index.endsWith(suffix)) {
				String[] values = ((EgResultSet) test.results.get(index)).values;
				double[] d = new double[values.length];
				for (int i = 0; i < values.length; i++)
					d[i] = values[i] == null ? Double.NaN : Double.parseDouble(values[i]);
				return d;
			}
		}
		return null;
	}

	@BeforeAll
	static void makeData() throws Exception {
		// ANALYZE TABLE refreshes the statistics, so information_schema sizes and row counts
		// reflect the 400000 rows.
		sql("CREATE DATABASE IF NOT EXISTS egtest", "DROP TABLE IF EXISTS egtest.big",
				"CREATE TABLE egtest.big (id INT PRIMARY KEY, pad CHAR(20)) ENGINE=InnoDB",
				"INSERT INTO egtest.big SELECT seq, REPEAT('x', 20) FROM egtest.seq_1_to_400000", "ANALYZE TABLE egtest.big");
	}

	@AfterAll
	static void dropData() throws Exception {
		sql("DROP DATABASE IF EXISTS egtest");
	}

	@Test
	void availabilityOfAGoodAndABadLogin() {
		MySqlTest good = new MySqlTest(args(7));
		good.computeMeasures(new Hashtable());
		double[] m = measures(good, null);
		// A good login gives 100 for m[0], m[4] and m[5], and m[6] counts the rows of SHOW STATUS.
		assertEquals(100, m[0]);
		assertEquals(100, m[4]);
		assertEquals(100, m[5]);
		assertTrue(m[6] > 100, "rows of show status");

		MySqlTest bad = new MySqlTest(args(7, "-password", "wrong"));
		bad.computeMeasures(new Hashtable());
		m = measures(bad, null);
		// The wrong password drops these to 0 and leaves at least one entry in errorList.
		assertEquals(0, m[0]);
		assertEquals(0, m[4]);
		assertFalse(bad.errorList.isEmpty());
	}

	@Test
	void databaseSizeAndItsGrowthRate() throws Exception {
		// Total data and index size of egtest's tables in MB, the same figure the job reports.
		String sizeQuery = "SELECT sum(data_length + index_length) / 1024 / 1024 FROM information_schema.TABLES WHERE table_schema = 'egtest'";
		MySqlDbUsaTest test = new MySqlDbUsaTest(args(2));
		test.computeMeasures(new Hashtable());
		double[] m = measures(test, "egtest");
		assertEquals(Double.parseDouble(single(sizeQuery)), m[0], 0.001);
		// -5 marks a value with no earlier sample to compare against.
		assertEquals(-5, m[1], "no rate on the first run");

		double before = m[0];
		sql("CREATE TABLE egtest.grow ENGINE=InnoDB SELECT * FROM egtest.big", "ANALYZE TABLE egtest.grow");
		double after = Double.parseDouble(single(sizeQuery));
		// With 10 seconds since the last run, the rate is the growth in MB divided by 10; for
		// example, 20 MB added gives 2.
		test.timeSinceLastTest = 10;
		test.computeMeasures(new Hashtable());
		m = measures(test, "egtest");
		assertEquals(after, m[0], 0.001);
		assertEquals((after - before) / 10, m[1], 0.001);
		sql("DROP TABLE egtest.grow");
	}

	@Test
	void databaseOfViewsOnlyLeavesTheOthersMeasured() throws Exception {
		// egviews holds only a view, so information_schema lists no tables for it.
		sql("CREATE DATABASE IF NOT EXISTS egviews", "CREATE OR REPLACE VIEW egviews.v AS SELECT 1 AS one");
		try {
			MySqlDbUsaTest test = new MySqlDbUsaTest(args(2));
			test.computeMeasures(new Hashtable());
			assertNotNull(measures(test, "egtest"), "a database of tables is measured");
			// The job makes no row for egviews, so measures finds nothing and returns null.
			assertNull(measures(test, "egviews"), "a database without tables has no size");
		} finally {
			sql("DROP DATABASE IF EXISTS egviews");
		}
	}

	@Test
	void processesOfAUserCountedAsInactive() throws Exception {
		sql("CREATE USER IF NOT EXISTS 'egproc'@'%' IDENTIFIED BY 'egproc'");
		String url = "jdbc:mysql://" + HOST + ":" + PORT + "/?useSSL=false&allowPublicKeyRetrieval=true";
		// Two idle connections of egproc. With a 3600-second idle time they are counted as {2, 0,
		// 0, 2}.
		try (Connection a = DriverManager.getConnection(url, "egproc", "egproc");
				Connection b = DriverManager.getConnection(url, "egproc", "egproc")) {
			MySqlUsrProcessTest test = new MySqlUsrProcessTest(args(4, "-idletime", "3600"));
			test.computeMeasures(new Hashtable());
			assertArrayEquals(new double[] { 2, 0, 0, 2 }, measures(test, "egproc"));
		} finally {
			sql("DROP USER 'egproc'@'%'");
		}
	}

	@Test
	void longRunningQueriesCountedPastTheElapsedTime() throws Exception {
		// The first 8-second query starts 2.2 s before the 6-second one. At the check, about 3.4 s
		// in, the first has run about 3.4 s and the second about 1.2 s, so a 2 s threshold counts
		// one query and a 1 s threshold counts both.
		Connection first = conn(), second = conn();
		Thread t1 = query(first, "SELECT SLEEP(8) FROM egtest.big LIMIT 1");
		Thread.sleep(2200);
		Thread t2 = query(second, "SELECT SLEEP(6) FROM egtest.big LIMIT 1");
		Thread.sleep(1200);
		try {
			MySqlLongRunQryTest test = new MySqlLongRunQryTest(args(1, "-elapsedtime(secs)", "2"));
			test.computeMeasures(new Hashtable());
			assertEquals(1, measures(test, null)[0], "only the query running for 2 s or more");
			test = new MySqlLongRunQryTest(args(1, "-elapsedtime(secs)", "1"));
			test.computeMeasures(new Hashtable());
			assertEquals(2, measures(test, null)[0]);
		} finally {
			// Closing the connections ends the sleeping queries, and the joins wait for their
			// threads before the next test.
			first.close();
			second.close();
			t1.join();
			t2.join();
		}
	}

	/**
	 * Runs the query on its own thread so the test can measure it while it runs. The SQLException
	 * raised when the test closes the connection is expected and ignored.
	 */
	static Thread query(final Connection c, final String query) {
		Thread t = new Thread() {
			public void run() {
				try (Statement st = c.createStatement()) {
					st.execute("USE egtest");
					st.executeQuery(query);
				} catch (SQLException e) {
				}
			}
		};
		t.start();
		return t;
	}

	@Test
	void largestTablesBySizeAndRowsWithTheTopRowsListed() throws Exception {
		// half holds 200000 rows and big 400000, and both exceed the 160000-row and 5 MB
		// thresholds, so both counts are 2. half is dropped right after the run, before the
		// assertions.
		sql("CREATE TABLE egtest.half ENGINE=InnoDB SELECT * FROM egtest.big WHERE id <= 200000", "ANALYZE TABLE egtest.half");
		MySQLTopTabTest test = new MySQLTopTabTest(args(2, "-table_rows", "160000", "-table_size(MB)", "5", "-dd_row_count", "1"));
		test.computeMeasures(new Hashtable());
		sql("DROP TABLE egtest.half");
		assertArrayEquals(new double[] { 2, 2 }, measures(test, null));
		assertEquals(1, test.tablesByRecordDDList.size(), "only the top row is kept");
		assertTrue(((String) test.tablesByRecordDDList.get(0)).startsWith("egtest.big"));
	}

	@Test
	void errorLogMessagesReadSinceTheLastRun() throws Exception {
		// The job reads on from where the previous run stopped, so the test only appends to this
		// file between runs.
		File log = File.createTempFile("egmysql", ".err");
		log.deleteOnExit();
		write(log, "2024-05-01T10:00:00.000000Z 0 [System] [MY-010116] mysqld starting\n");
		MySQLErrLogTest test = new MySQLErrLogTest(args(4, "-filepath", log.getPath()));
		test.computeMeasures(new Hashtable());
		// The first run finds only a System line, so it counts no errors.
		assertEquals(0, measures(test, null)[0]);

		write(log, "2024-05-01T10:01:00.000000Z 0 [ERROR] [MY-012592] InnoDB: first\n"
				+ "2024-05-01T10:01:01.000000Z 0 [Warning] [MY-010068] a warning\n"
				+ "2024-05-01T10:01:02.000000Z 0 [ERROR] [MY-012592] InnoDB: second\n  continued\n");
		test.timeSinceLastTest = 10;
		test.computeMeasures(new Hashtable());
		double[] m = measures(test, null);
		// Two ERROR entries and one Warning; m[2] is the file size in MB. The indented
		// continuation line is joined to its message with a space.
		assertEquals(2, m[0]);
		assertEquals(1, m[1]);
		assertEquals(log.length() / 1048576.0, m[2], 1e-9);
		assertTrue(((String) test.mysqlErrMsgList.get(1)).endsWith("InnoDB: second   continued"));

		File utf16 = File.createTempFile("egmysql16", ".err");
		utf16.deleteOnExit();
		// Java's UTF-16 encoder writes big-endian after a byte-order mark. The later UTF-16BE
		// write appends without a second mark, so the whole file stays in one encoding.
		write(utf16, "2024-05-01T10:00:00.000000Z 0 [System] [MY-010116] mysqld starting\n", "UTF-16");
		MySQLErrLogTest wide = new MySQLErrLogTest(args(4, "-filepath", utf16.getPath(), "-isUTF16", "yes"));
		wide.computeMeasures(new Hashtable());
		write(utf16, "2024-05-01T10:01:00.000000Z 0 [Warning] [MY-010068] a warning\n", "UTF-16BE");
		wide.timeSinceLastTest = 10;
		wide.computeMeasures(new Hashtable());
		assertEquals(1, measures(wide, null)[1], "a warning read from a UTF-16 log");
	}

	static void write(File f, String text) throws Exception {
		write(f, text, "UTF-8");
	}

	static void write(File f, String text, String charset) throws Exception {
		// Opened in append mode, so each call adds to the end of the file.
		java.io.Writer w = new java.io.OutputStreamWriter(new java.io.FileOutputStream(f, true), charset);
		w.write(text);
		w.close();
	}

	@Test
	void generalAndSlowQueryLogs() throws Exception {
		// The log files go into the server's data directory, whose path the server reports with a
		// trailing separator.
		String dir = single("SELECT @@datadir");
		String general = dir + "eg_general.log", slow = dir + "eg_slow.log";
		// long_query_time 30 keeps this test's own queries out of the slow log, so only the
		// entries written below are counted.
		sql("SET GLOBAL general_log_file = '" + general + "'", "SET GLOBAL general_log = ON",
				"SET GLOBAL slow_query_log_file = '" + slow + "'", "SET GLOBAL long_query_time = 30",
				"SET GLOBAL slow_query_log = ON");
		try {
			MySQLGenLogTest gen = new MySQLGenLogTest(args(3));
			gen.computeMeasures(new Hashtable());
			double[] m = measures(gen, null);
			// m[0] is 1 while the general log is on; m[1] is its size in MB.
			assertEquals(1, m[0]);
			assertEquals(new File(general).length() / 1048576.0, m[1], 0.01);

			MySQLSlowLgTest slowTest = new MySQLSlowLgTest(args(4));
			slowTest.computeMeasures(new Hashtable());
			// m[3], the number of slow queries, is 0 before any entry is written.
			assertEquals(0, measures(slowTest, null)[3]);
			// entries in the MySQL 5.7/8.0 slow log format that the job parses (MariaDB writes another)
			write(new File(slow), "# Time: 2024-05-01T10:00:00.123456Z\n# User@Host: app[app] @ web1 [10.0.0.5]  Id:    12\n"
					+ "# Query_time: 3.500000  Lock_time: 0.000100 Rows_sent: 1  Rows_examined: 90000\n"
					+ "SET timestamp=1714557600;\nSELECT count(*)\nFROM orders;\n"
					+ "# Time: 2024-05-01T10:05:00.000000Z\n# User@Host: app[app] @ web1 [10.0.0.5]  Id:    13\n"
					+ "# Query_time: 1.000000  Lock_time: 0.000000 Rows_sent: 0  Rows_examined: 5\nSET timestamp=1714557900;\nDELETE FROM carts;\n");
			slowTest.timeSinceLastTest = 10;
			slowTest.computeMeasures(new Hashtable());
			m = measures(slowTest, null);
			assertEquals(1, m[0]);
			assertEquals(2, m[3], "two slow queries");
			// The query spread over two lines is joined with a space.
			assertTrue(((String) slowTest.slowQueryDDList.get(0)).endsWith("SELECT count(*) FROM orders;"));
			java.util.TimeZone zone = java.util.TimeZone.getDefault();
			// getDateFormat converts the UTC stamp to the default zone: 10:00:00Z at GMT+05:30 is
			// 15:30:00. The zone is restored before the assertions run.
			java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("GMT+05:30"));
			String local = slowTest.getDateFormat("2024-05-01T10:00:00.123456Z");
			String errLocal = new MySQLErrLogTest(args(4)).getDateFormat("2024-05-01T10:00:00.123456Z");
			java.util.TimeZone.setDefault(zone);
			assertEquals("05/01/2024 15:30:00", local);
			assertEquals("05/01/2024 15:30:00", errLocal);
		} finally {
			sql("SET GLOBAL general_log = OFF", "SET GLOBAL slow_query_log = OFF", "SET GLOBAL long_query_time = 10");
			new File(general).delete();
			new File(slow).delete();
		}
		MySQLGenLogTest off = new MySQLGenLogTest(args(3));
		off.computeMeasures(new Hashtable());
		// With both logs off, the general-log job reports 0 and -5 for both of its other values.
		assertArrayEquals(new double[] { 0, -5, -5 }, measures(off, null));
	}

	@Test
	void logsSwitchedOffBetweenRunsOfOneTest() throws Exception {
		String dir = single("SELECT @@datadir");
		String general = dir + "eg_general2.log", slow = dir + "eg_slow2.log";
		// Both jobs are built and run once while the logs are on, then run again after they are
		// switched off, to cover a change between two runs of one job.
		MySQLGenLogTest gen = new MySQLGenLogTest(args(3));
		MySQLSlowLgTest slowTest = new MySQLSlowLgTest(args(4));
		sql("SET GLOBAL general_log_file = '" + general + "'", "SET GLOBAL general_log = ON",
				"SET GLOBAL slow_query_log_file = '" + slow + "'", "SET GLOBAL slow_query_log = ON");
		try {
			gen.computeMeasures(new Hashtable());
			assertEquals(1, measures(gen, null)[0]);
			slowTest.computeMeasures(new Hashtable());
			assertEquals(1, measures(slowTest, null)[0]);
		} finally {
			sql("SET GLOBAL general_log = OFF", "SET GLOBAL slow_query_log = OFF");
		}
		gen.timeSinceLastTest = 10;
		gen.computeMeasures(new Hashtable());
		assertArrayEquals(new double[] { 0, -5, -5 }, measures(gen, null));
		slowTest.timeSinceLastTest = 10;
		slowTest.computeMeasures(new Hashtable());
		assertEquals(0, measures(slowTest, null)[0]);
		new File(general).delete();
		new File(slow).delete();
	}

	@Test
	void deadlockDetectionFlag() throws Exception {
		// MariaDB's LATEST DETECTED DEADLOCK section lacks the "(n)" the job reads the sessions by, so
		// only the detection flag is checked here
		MySQLDeadLckTest test = new MySQLDeadLckTest(args(2));
		test.computeMeasures(new Hashtable());
		// innodb_deadlock_detect is mapped to 1 for ON and 0 for OFF; the second value, 0, means
		// no deadlock was found.
		double flag = "ON".equals(single("SELECT IF(@@innodb_deadlock_detect, 'ON', 'OFF')")) ? 1 : 0;
		assertArrayEquals(new double[] { flag, 0 }, measures(test, null));
	}

	@Test
	void backupsFinishedSinceTheLastRun() throws Exception {
		// Backup 1 ended an hour before the first run, so that run has nothing new to report.
		sql("CREATE TABLE IF NOT EXISTS mysql.backup_history (backup_id BIGINT, start_time DATETIME, end_time DATETIME, "
				+ "binlog_file VARCHAR(255), backup_type VARCHAR(20), lock_time DOUBLE, exit_state VARCHAR(20), last_error VARCHAR(255))",
				"CREATE TABLE IF NOT EXISTS mysql.backup_progress (backup_id BIGINT, tool_name VARCHAR(255), error_code INT, "
				+ "error_message VARCHAR(255), `current_time` DATETIME, current_state VARCHAR(200))",
				"INSERT INTO mysql.backup_history VALUES (1, NOW() - INTERVAL 2 HOUR, NOW() - INTERVAL 1 HOUR, 'bin.1', 'FULL', 1, 'SUCCESS', '')",
				"INSERT INTO mysql.backup_progress VALUES (1, 'mysqlbackup', 0, '', NOW() - INTERVAL 1 HOUR, 'mysqlbackup returns success.')");
		try {
			MySQLBackupStTest test = new MySQLBackupStTest(args(4, "-maximum_duration(minutes)", "30"));
			test.computeMeasures(new Hashtable());
			// The first run only sets the starting point, and every value is -5.
			assertArrayEquals(new double[] { -5, -5, -5, -5 }, measures(test, null));
			// Backups 2 and 3 end after the first run. Backup 2 succeeds after 60 minutes, past
			// the 30-minute maximum, and backup 3 fails, giving {1, 1, 0, 60}.
			sql("INSERT INTO mysql.backup_history VALUES (2, NOW() + INTERVAL 1 MINUTE, NOW() + INTERVAL 61 MINUTE, 'bin.2', 'FULL', 1, 'SUCCESS', ''),"
					+ " (3, NOW() + INTERVAL 2 MINUTE, NOW() + INTERVAL 3 MINUTE, 'bin.3', 'INCREMENTAL', 1, 'FAILURE', 'disk full')",
					"INSERT INTO mysql.backup_progress VALUES (2, 'mysqlbackup', 0, '', NOW() + INTERVAL 61 MINUTE, 'mysqlbackup returns success.'),"
					+ " (3, 'mysqlbackup', 1, 'disk full', NOW() + INTERVAL 3 MINUTE, 'mysqlbackup returns failure.')");
			test.computeMeasures(new Hashtable());
			assertArrayEquals(new double[] { 1, 1, 0, 60 }, measures(test, null), "success, failure, running, longest minutes");
		} finally {
			sql("DROP TABLE mysql.backup_history", "DROP TABLE mysql.backup_progress");
		}
	}

	@Test
	void statusCountersSlicedForAKeyTest() throws Exception {
		// The key test name selects the status counters returned. For sortTest they are the four
		// Sort_ counters in the order of names, and an unknown name returns null.
		ArrayList sort = EGMySqlStatTest.getMySqlStatusMeasures(HOST, PORT, "egtest", USER, PASS, "sortTest", 0, false, false,
				"", "", "", "", true);
		String[] names = { "Sort_range", "Sort_rows", "Sort_scan", "Sort_merge_passes" };
		for (int i = 0; i < names.length; i++)
			assertEquals(Double.parseDouble(single("SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME = '"
					+ names[i].toUpperCase() + "'")), ((Double) sort.get(i)).doubleValue(), names[i]);
		// collectMaxConnDet returns the server's max_connections.
		assertEquals(Double.parseDouble(single("SELECT @@max_connections")), EGMySqlStatTest.collectMaxConnDet(HOST, PORT));
		assertNull(EGMySqlStatTest.getMySqlStatusMeasures(HOST, PORT, "egtest", USER, PASS, "noSuchTest", 0, false, false, "", "",
				"", "", true));
	}

	@Test
	void statusCountersNamedInLowerCaseForAKeyTest() throws Exception {
		// SHOW COLUMNS raises the server's Com_show_fields counter, so it is above zero when
		// compared with entry 11 of the MySQLKeyBufTest list.
		sql("SHOW COLUMNS FROM egtest.big");
		ArrayList keyBuf = EGMySqlStatTest.getMySqlStatusMeasures(HOST, PORT, "egtest", USER, PASS, "MySQLKeyBufTest", 0, false, false,
				"", "", "", "", true);
		double shown = Double.parseDouble(single("SELECT VARIABLE_VALUE FROM information_schema.GLOBAL_STATUS WHERE VARIABLE_NAME = 'COM_SHOW_FIELDS'"));
		assertTrue(shown > 0);
		assertEquals(shown, ((Double) keyBuf.get(11)).doubleValue(), "com_show_fields");
	}

	@Test
	void tableWaitOfARunningStatement() throws Exception {
		// the events_waits_current consumer is on from .ci/services.sh
		Connection c = conn();
		// A 4-second query is measured 1.5 s in, while it is still running, and shows one table
		// I/O wait whose detail row mentions egtest.
		Thread t = query(c, "SELECT SLEEP(4) FROM egtest.big LIMIT 1");
		Thread.sleep(1500);
		try {
			MySQLSesWaitEvtTest test = new MySQLSesWaitEvtTest(args(3, "-show_explain_plan", "false", "-dd_row_count", "5"));
			test.computeMeasures(new Hashtable());
			assertEquals(1, measures(test, "wait/io/table/sql/handler")[0]);
			List rows = (List) test.maxWaitingSessionHash.get("wait/io/table/sql/handler");
			assertTrue(((String) rows.get(0)).contains("egtest"));
		} finally {
			c.close();
			t.join();
		}
	}

	@Test
	void validatorAnswersForGoodAndBadLogins() throws Exception {
		// Each message is "check$#$result": entry 0 is connectivity and entry 2 is the port check.
		List good = validate(PASS, PORT);
		assertEquals("MySQL Server Connectivity$#$OK", good.get(0));

		// the host check pings with the agent's bin/fping: point the install directory at the system one
		File fping = new File("/usr/bin/fping");
		// The test is skipped when fping is absent. Otherwise a temporary install directory gets
		// bin/fping as a link to it, and EgInstallInfo is pointed there until the finally block.
		org.junit.jupiter.api.Assumptions.assumeTrue(fping.exists(), "fping is installed");
		String installDir = com.eg.EgInstallInfo.getInstallDir();
		File dir = java.nio.file.Files.createTempDirectory("eginstall").toFile();
		new File(dir, "bin").mkdirs();
		java.nio.file.Files.createSymbolicLink(new File(dir, "bin/fping").toPath(), fping.toPath());
		com.eg.EgInstallInfo.setInstallDir(dir.getPath());
		try {
			List bad = validate("wrong", PORT);
			assertEquals("MySQL Server Connectivity$#$Invalid username/password; logon denied Or User Permission denied on database",
					bad.get(0));
			assertEquals("Port$#$OK", bad.get(2));
			// Nothing is expected to listen on port 3399, so the port check reports the wrong
			// setting.
			List closed = validate(PASS, "3399");
			assertEquals("Port$#$Port settings is incorrect", closed.get(2));
		} finally {
			com.eg.EgInstallInfo.setInstallDir(installDir);
		}
	}

	@Test
	void validatorFindsThePrivilegesOfAnAccountGrantedFromAHostPattern() throws Exception {
		// egpriv is granted from the '%' host pattern, with SELECT and PROCESS globally and SELECT
		// on egtest, but no RELOAD.
		sql("CREATE USER IF NOT EXISTS 'egpriv'@'%' IDENTIFIED BY '" + PASS + "'", "GRANT SELECT, PROCESS ON *.* TO 'egpriv'@'%' WITH GRANT OPTION",
				"GRANT SELECT ON egtest.* TO 'egpriv'@'%'");
		try {
			// The validator takes "-name:value" arguments and a password encrypted with
			// EgCrypt.encrypt, unlike the jobs.
			String[] a = { "-host:" + HOST, "-port:" + PORT, "-db:egtest", "-rptname:egmysql", "-userName:egpriv", "-password:" + com.eg.EgCrypt.encrypt(PASS) };
			MySqlValidator v = new MySqlValidator(a, Boolean.TRUE);
			assertEquals("YES", v.checkDBPrivilleges());
			assertEquals("NO", v.checkMySqlUserPrivilleges());
			assertEquals("User lacks in  Reload Privilege Privileges", v.validationErrorMap.get("MySql_User_privileges"));
		} finally {
			sql("DROP USER 'egpriv'@'%'");
		}
	}

	/**
	 * Validates the configured user against the mysql database with the given password and port,
	 * and returns the validator's messages.
	 */
	static List validate(String password, String port) {
		String[] a = { "-host:" + HOST, "-port:" + port, "-db:mysql", "-rptname:egmysql", "-userName:" + USER,
				"-password:" + com.eg.EgCrypt.encrypt(password) };
		return new MySqlValidator(a, Boolean.TRUE).getValidationMsgs();
	}
}
