/*
 * Checks ConnectionManager and several Oracle jobs against databases chosen by SID, each seeded
 * beforehand with sql(). ConnectionManager caches results under a "prefix:SID" key, so two SIDs or
 * two prefixes do not share results. run() plays one measure period of a job with a fixed elapsed
 * time, and measures() reads that period's values by info name. The validator test also needs
 * fping and changes the global install directory for its duration.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the Oracle jobs share, against the Oracle stand-in: ConnectionManager's connection
 * fallbacks and its version, Data Guard availability and Data Guard status caches, the delta and
 * ratio rules and the error paths of a failed connection or query. Each test has its own SID.
 */
public class OraRulesTests {

	@BeforeAll
	static void driver() throws Exception {
		// Loading the driver class makes it known to DriverManager before the first connection.
		Class.forName("oracle.jdbc.driver.OracleDriver");
	}

	static void sql(String sid, String... statements) throws Exception {
		// Try-with-resources closes the statement and then the connection even when a statement
		// fails.
		try (Connection c = OraJobsTests.load("1521", sid);
				Statement st = c.createStatement()) {
			for (String s : statements)
				st.execute(s);
		}
	}

	static String[] args(String sid, String... extra) {
		return OraJobsTests.args(sid, Arrays.asList(extra));
	}

	static List<String> measures(EgTest test, String info) {
		return OraJobsTests.measures(test).get(info);
	}

	static void run(GenericTest test, double seconds) {
		// initTest comes first; timeSinceLastTest is set after it so rates use the given seconds
		// rather than the measured time, and results are cleared so only this period's rows
		// remain.
		test.initTest();
		test.timeSinceLastTest = seconds;
		test.results.clear();
		test.computeMeasures(new Hashtable());
	}

	@Test
	void connectionBySidOrServiceAndAWrongPassword() throws Exception {
		sql("RULESCONN", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.3.0.0.0')");
		// The SID, the service name and the cluster connection with service flag true are each
		// expected to reach the same database and read back its version.
		for (Connection c : new Connection[] {
				ConnectionManager.getConnection("OraRules", "127.0.0.1", "1521", "RULESCONN", OraJobsTests.USER, OraJobsTests.PASSWORD, false),
				ConnectionManager.getOraServiceConn("OraRules", "127.0.0.1", "1521", "RULESCONN", OraJobsTests.USER, OraJobsTests.PASSWORD, false),
				ConnectionManager.getOraClstrConn("OraRules", "127.0.0.1", "1521", "RULESCONN", true, "RULESCONN", OraJobsTests.USER, OraJobsTests.PASSWORD, false) }) {
			ResultSet rs = c.createStatement().executeQuery("select version from v$instance");
			assertTrue(rs.next());
			assertEquals("19.3.0.0.0", rs.getString(1));
			c.close();
		}
		// With a wrong password the service connection is expected to be null and the version
		// check an empty list.
		assertNull(ConnectionManager.getOraServiceConn("OraRules", "127.0.0.1", "1521", "RULESCONN", OraJobsTests.USER, "wrong", false));
		assertEquals(new ArrayList(), ConnectionManager.checkOracleVersion("OraRules", "127.0.0.1", "1521", "RULESCONN", OraJobsTests.USER, "wrong", false));
	}

	@Test
	void versionAndContainerFlagsAreReadOnceAKey() throws Exception {
		sql("RULESVER", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')", "INSERT INTO V$DATABASE(CDB) VALUES('YES')",
				"INSERT INTO V$CONTAINERS(CON_ID, NAME) VALUES(1, 'CDB$ROOT')",
				"INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', 'dg_config=(a,b)')");
		assertTrue(ConnectionManager.checkDataguardAvailability("OraRules", "127.0.0.1", "1521", "RULESVER", OraJobsTests.USER, OraJobsTests.PASSWORD, false, "RV"));
		// Under key "RV:RULESVER" the detail holds the major version and two flags, both "true"
		// for this container database with dg_config set.
		assertEquals(Arrays.asList(19, "true", "true"), ConnectionManager.getOracleVersionDetail("RV:RULESVER"));
		// The version and parameter change, yet the calls below with prefix RV still expect the
		// first answers, because the detail is read once for each key.
		sql("RULESVER", "UPDATE V$INSTANCE SET VERSION = '11.2.0.4.0'", "UPDATE V$PARAMETER SET VALUE = NULL");
		assertTrue(ConnectionManager.checkDataguardAvailability("OraRules", "127.0.0.1", "1521", "RULESVER", OraJobsTests.USER, OraJobsTests.PASSWORD, false, "RV"));
		assertEquals(Arrays.asList(19, "true", "true"), ConnectionManager.getOracleVersionDetail("RV:RULESVER"));
		// Another prefix has no cached entry, so null is expected.
		assertNull(ConnectionManager.getOracleVersionDetail("OTHER:RULESVER"));
		// checkOracleVersion queries again and sees 11 and no container or Data Guard.
		assertEquals(Arrays.asList(11, "false", "false"),
				ConnectionManager.checkOracleVersion("OraRules", "127.0.0.1", "1521", "RULESVER", OraJobsTests.USER, OraJobsTests.PASSWORD, false));
	}

	@Test
	void dataGuardIsFoundOverTheServiceConnectionWithTheEncryptedPassword() throws Exception {
		// a version 19 CDB without cdb$root among its containers is reached by service name
		sql("RULESPDB", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')", "INSERT INTO V$DATABASE(CDB) VALUES('YES')",
				"INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', 'dg_config=(a,b)')");
		// This overload takes the service flag and name together with the password encrypted by
		// EgCrypt.
		assertTrue(ConnectionManager.checkDataguardAvailability("OraRules", "127.0.0.1", "1521", "RULESPDB", true, "RULESPDB", OraJobsTests.USER,
				com.eg.EgCrypt.encrypt(OraJobsTests.PASSWORD), false, "RP"));
	}

	@Test
	void dataGuardStatusIsKeptForNinetyPercentOfTheMeasurePeriod() throws Exception {
		sql("RULESDG", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')",
				"INSERT INTO V$DATABASE(CDB, GUARD_STATUS, DB_UNIQUE_NAME, DATABASE_ROLE, OPEN_MODE) VALUES('NO', 'NONE', 'orcl', 'PRIMARY', 'READ WRITE')",
				"INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', 'dg_config=(orcl,orclsb)')");
		assertTrue(ConnectionManager.checkDataguardAvailability("OraRules", "127.0.0.1", "1521", "RULESDG", OraJobsTests.USER, OraJobsTests.PASSWORD, false, "RD"));
		Hashtable status = ConnectionManager.getDataGuardStatus("OraRules", "127.0.0.1", "1521", "RULESDG", OraJobsTests.USER, OraJobsTests.PASSWORD, false, "RD");
		// The status list holds guard status, unique name, role and open mode, in that order.
		assertEquals(Arrays.asList("NONE", "orcl", "PRIMARY", "READ WRITE"), status.get("RD:RULESDG"));
		sql("RULESDG", "UPDATE V$DATABASE SET DATABASE_ROLE = 'PHYSICAL STANDBY', OPEN_MODE = 'MOUNTED'");
		// A second call soon after the first still returns the cached PRIMARY, even though the
		// role has changed to standby.
		status = ConnectionManager.getDataGuardStatus("OraRules", "127.0.0.1", "1521", "RULESDG", OraJobsTests.USER, OraJobsTests.PASSWORD, false, "RD");
		assertEquals("PRIMARY", ((List) status.get("RD:RULESDG")).get(2));
	}

	@Test
	void countersGiveARateOnlyAgainstAGoodBaseline() throws Exception {
		sql("RULESDELTA", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')", "INSERT INTO V$DATABASE(CDB) VALUES('NO')",
				"INSERT INTO V$SYSSTAT(NAME, VALUE) VALUES('logons cumulative', 1000)");
		OraCumLogonTest test = new OraCumLogonTest(args("RULESDELTA"));
		// The first period has no earlier value, so -5 is expected.
		run(test, 60);
		assertEquals(Arrays.asList("-5"), measures(test, "-"), "no baseline yet");
		sql("RULESDELTA", "UPDATE V$SYSSTAT SET VALUE = 1600");
		// 1600 - 1000 = 600 logons in 60 s gives 10 per second.
		run(test, 60);
		assertEquals(Arrays.asList("10"), measures(test, "-"));
		sql("RULESDELTA", "UPDATE V$SYSSTAT SET VALUE = 50");
		// 50 is below 1600, so the counter is taken as reset and -5 is reported instead of a
		// negative rate.
		run(test, 60);
		assertEquals(Arrays.asList("-5"), measures(test, "-"), "counter reset by a restart");
		sql("RULESDELTA", "UPDATE V$SYSSTAT SET VALUE = 50");
		// 50 - 50 = 0 logons gives a rate of 0, not -5.
		run(test, 60);
		assertEquals(Arrays.asList("0"), measures(test, "-"), "no logons");
	}

	@Test
	void ratiosOfNoActivityAreZeroNotADivisionByZero() throws Exception {
		// The counters stay the same across both rollback periods, so every delta is zero.
		sql("RULESRATIO", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')", "INSERT INTO V$DATABASE(CDB) VALUES('NO')",
				"INSERT INTO V$WAITSTAT(CLASS, COUNT) VALUES('undo header', 100)", "INSERT INTO V$SYSSTAT(NAME, VALUE) VALUES('db block gets', 4000)",
				"INSERT INTO V$SYSSTAT(NAME, VALUE) VALUES('opened cursors current', 40)", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('open_cursors', '0')");
		OraRollbackTest rollback = new OraRollbackTest(args("RULESRATIO"));
		run(rollback, 300);
		// The second run has a baseline with zero change, and the two values are expected to be 0
		// rather than a failed division.
		run(rollback, 300);
		assertEquals(Arrays.asList("0", "0"), measures(rollback, "-"));
		// With open_cursors set to '0' the cursor job is expected to give -1 for both measures.
		OraCursorTest cursor = new OraCursorTest(args("RULESRATIO", "-mCount", "2"));
		run(cursor, 300);
		assertEquals(Arrays.asList("-1", "-1"), measures(cursor, "-"), "no open cursor rows: the marker, no utilization");
	}

	@Test
	void aFailedQueryReportsNothingOrThePassiveDefaults() throws Exception {
		// Dropping V$SYSMETRIC makes the response query fail.
		sql("RULESFAIL", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')", "INSERT INTO V$DATABASE(CDB) VALUES('NO')", "DROP TABLE V$SYSMETRIC");
		OraServRespTest active = new OraServRespTest(args("RULESFAIL"));
		run(active, 300);
		// In active mode the failure leaves no rows, while with -isPassive true the job reports -5
		// for each measure.
		assertTrue(active.results.isEmpty());
		OraServRespTest passive = new OraServRespTest(args("RULESFAIL", "-isPassive", "true"));
		run(passive, 300);
		assertEquals(Arrays.asList("-5", "-5"), measures(passive, "-"));
		OraResourceUseTest noConnection = new OraResourceUseTest(args("RULESFAIL", "-password", "wrong", "-mCount", "5"));
		// A wrong password leaves no rows either.
		run(noConnection, 300);
		assertTrue(noConnection.results.isEmpty());
		OraTsParamsTest egTest = new OraTsParamsTest(args("RULESFAIL"));
		// The table is dropped after the job is built, so the failure happens inside executeTest,
		// which then returns false and sets errorMsg.
		sql("RULESFAIL", "DROP TABLE DBA_TABLESPACES");
		assertFalse(egTest.executeTest());
		assertEquals("Exception while executing OraTSParamsTest for target: 127.0.0.1", egTest.errorMsg);
	}

	@Test
	void theValidatorReportsAWrongPasswordAndAClosedPort() throws Exception {
		// the host check pings with the agent's bin/fping: point the install directory at the system one
		File fping = new File("/usr/bin/fping");
		// Without fping the test is skipped, not failed.
		Assumptions.assumeTrue(fping.exists(), "fping is installed");
		String installDir = com.eg.EgInstallInfo.getInstallDir();
		File dir = Files.createTempDirectory("eginstall").toFile();
		new File(dir, "bin").mkdirs();
		// The symbolic link makes bin/fping under the temporary install directory run the system
		// fping.
		Files.createSymbolicLink(new File(dir, "bin/fping").toPath(), fping.toPath());
		com.eg.EgInstallInfo.setInstallDir(dir.getPath());
		// listener keeps one local port open for the port check, and closed yields a port number
		// with nothing listening once it is closed.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")); ServerSocket closed = new ServerSocket(0)) {
			String port = String.valueOf(listener.getLocalPort()), closedPort = String.valueOf(closed.getLocalPort());
			closed.close();
			OraJobsTests.load(port, "RULESVAL").close();
			// Each message is "check$#$result"; index 0 is connectivity and index 2 is the port.
			assertEquals("Oracle Connectivity$#$OK", validate(port, OraJobsTests.PASSWORD).get(0));
			List wrong = validate(port, "wrong");
			assertEquals("Oracle Connectivity$#$Invalid username/password; logon denied", wrong.get(0));
			assertEquals("Port$#$OK", wrong.get(2));
			assertEquals("Port$#$Port is down or listener is down", validate(closedPort, OraJobsTests.PASSWORD).get(2));
		} finally {
			// The earlier install directory is restored even when an assertion fails.
			com.eg.EgInstallInfo.setInstallDir(installDir);
		}
	}

	static List validate(String port, String password) {
		// The validator takes "-name:value" single tokens, unlike the jobs' name and value pairs,
		// and its password is encrypted.
		String[] a = { "-host:127.0.0.1", "-port:" + port, "-info:RULESVAL", "-rptname:RULESVAL", "-user:" + OraJobsTests.USER,
				"-password:" + com.eg.EgCrypt.encrypt(password) };
		return new OracleValidator(a, Boolean.TRUE).getValidationMsgs();
	}
}
