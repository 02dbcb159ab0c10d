/*
 * Drives Oracle job classes against a local JDBC server reached through the Oracle thin driver.
 * The cases come either from script files under the /oracle resources or from tests written here.
 * The parameterized job test reads one script: it runs its SQL in a database named after the job,
 * makes scratch files, and runs the job's cycle on each run line, then compares the measures with
 * the script's expect lines. The other tests load rows and run jobs through OraRulesTests helpers,
 * then check the measures map built here or the values OraRulesTests.measures returns. Each case
 * uses its own SID.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * One run a job (Ora*Test) against the Oracle stand-in. oracle/&lt;job&gt;.sql holds the job's
 * input: "-- args:" lines add to the tester's arguments ("-- arg: name value" for a value with
 * spaces), the SQL statements are the rows loaded
 * into the job's own database (SID = job name), "-- run [seconds]" builds the job with its String[]
 * constructor (first time) and, as the tester does, initTest, computeMeasures and freeTest
 * (executeTest for the EgTest jobs) with timeSinceLastTest set to the seconds given (default 300) and the
 * results of the run before cleared, and
 * "-- expect: info = v1 v2 ..." gives the measures of a descriptor after the last run ("-" for
 * the test's own row, "*" for any value). "-- file: path bytes" makes a file of that size,
 * "-- text: path line" adds a line to a file, "-- sleep ms" waits; ${dir} in any line stands for a scratch directory of
 * the job, emptied first.
 */
public class OraJobsTests {
	/**
	 * These credentials go both to load and to args; args sends the password through
	 * EgCrypt.encrypt.
	 */
	static final String USER = "orauser", PASSWORD = "orapw";
	/**
	 * Scratch directories sit under the temp directory in ora_standin_files. The path is
	 * lowercased, and each job's folder is its SID in lowercase.
	 */
	static final String DIR = new File(System.getProperty("java.io.tmpdir"), "ora_standin_files").getPath().toLowerCase();

	/**
	 * Loading the driver class registers it with DriverManager before any connection is made. The
	 * sorted file names of the /oracle resource folder become the parameters, one job each.
	 */
	static List<String> jobs() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		String[] names = new File(OraJobsTests.class.getResource("/oracle").getFile()).list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/** A connection that loads rows, creating the job's database as it is not yet there. */
	static Connection load(String port, String sid) throws Exception {
		Properties p = new Properties();
		p.setProperty("user", USER);
		p.setProperty("password", PASSWORD);
		p.setProperty("oracle.standin.create", "true");
		return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:" + port + ":" + sid, p);
	}

	static String[] args(String sid, List<String> extra) {
		// The SID fills every name a job might take it from (-rptName, -info, -orasid,
		// -oracle_sid, -sid, -servicename).
		List<String> a = new ArrayList<String>(Arrays.asList("-host", "127.0.0.1", "-port", "1521", "-rptName", sid, "-user", USER,
				"-username", USER, "-password", com.eg.EgCrypt.encrypt(PASSWORD), "-info", sid, "-orasid", sid, "-oracle_sid", sid, "-sid", sid, "-servicename", sid));
		a.addAll(2, extra);
		return a.toArray(new String[0]);
	}

	/** Descriptor info (after the info separator, "-" for none) to its values. */
	static TreeMap<String, List<String>> measures(EgTest test) {
		// Every result is kept whatever its flag, with its values array as it is, nulls included.
		// A TreeMap sorts the infos, so toString gives a fixed order such as {DB01=[1],
		// Summary=[1]}. The separator's full length is skipped, and an empty info becomes "-".
		TreeMap<String, List<String>> m = new TreeMap<String, List<String>>();
		for (Enumeration e = test.results.keys(); e.hasMoreElements();) {
			String index = (String) e.nextElement();
			String info = index.substring(index.indexOf(EgTest.infoFieldSeparator) + EgTest.infoFieldSeparator.length());
			m.put(info.length() == 0 ? "-" : info, Arrays.asList(((EgResultSet) test.results.get(index)).values));
		}
		return m;
	}

	/**
	 * Children are deleted before the directory itself, since File.delete fails on a directory
	 * that is not empty. A missing path does nothing, because listFiles then returns null.
	 */
	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	@ParameterizedTest
	@MethodSource("jobs")
	void job(String file) throws Exception {
		// The file name minus its four-character .sql suffix is the job's class name, and its
		// upper case is the SID; OraSessionTest.sql gives class OraSessionTest and SID
		// ORASESSIONTEST.
		String job = file.substring(0, file.length() - 4), sid = job.toUpperCase();
		List<String> extra = new ArrayList<String>();
		TreeMap<String, List<String>> expected = new TreeMap<String, List<String>>();
		EgTest test = null;
		StringBuilder sql = new StringBuilder();
		File dir = new File(DIR, sid.toLowerCase());
		// The scratch directory is emptied first, so files left by an earlier run cannot change
		// the sizes or counts a job sees.
		delete(dir);
		try (Connection c = load("1521", sid);
				Statement st = c.createStatement()) {
			// Lines are handled in order, so each run sees only the SQL, files and arguments that
			// came before it.
			for (String line : Files.readAllLines(new File(OraJobsTests.class.getResource("/oracle/" + file).getFile()).toPath())) {
				// ${dir} is replaced before any directive is matched, so it works in SQL as well
				// as in file and text paths.
				line = line.replace("${dir}", dir.getPath());
				if (line.startsWith("-- file:")) {
					String[] f = line.substring(8).trim().split("\\s+");
					new File(f[0]).getParentFile().mkdirs();
					// Writes a file of the given byte count, all zeros.
					Files.write(new File(f[0]).toPath(), new byte[Integer.parseInt(f[1])]);
				} else if (line.startsWith("-- text:")) {
					String[] f = line.substring(8).trim().split("\\s+", 2);
					new File(f[0]).getParentFile().mkdirs();
					// Appends to the file, creating it if absent, so repeated text lines build it
					// up.
					Files.write(new File(f[0]).toPath(), (f[1] + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				} else if (line.startsWith("-- sleep"))
					Thread.sleep(Long.parseLong(line.substring(8).trim()));
				else if (line.startsWith("-- args:"))
					extra.addAll(Arrays.asList(line.substring(8).trim().split("\\s+")));
				else if (line.startsWith("-- arg:"))
					extra.addAll(Arrays.asList(line.substring(7).trim().split("\\s+", 2)));
				else if (line.startsWith("-- expect:"))
					expected.put(line.substring(10, line.indexOf('=')).trim(), Arrays.asList(line.substring(line.indexOf('=') + 1).trim().split("\\s+")));
				else if (line.startsWith("-- run")) {
					// The job is built only on the first run, so args lines after that run do not
					// reach the job.
					if (test == null)
						test = (EgTest) Class.forName(job).getConstructor(String[].class).newInstance((Object) args(sid, extra));
					if (test instanceof GenericTest) {
						test.initTest();
						// "-- run" alone gives 300 seconds; "-- run 60" parses the text after its
						// six characters. The interval is set after initTest, and the results are
						// cleared before computeMeasures so that only this run's descriptors
						// remain.
						test.timeSinceLastTest = line.trim().length() > 6 ? Double.parseDouble(line.substring(6).trim()) : 300;
						test.results.clear();
						((GenericTest) test).computeMeasures(new Hashtable());
						test.freeTest();
					} else
						test.executeTest();
				} else if (!line.startsWith("--")) {
					sql.append(line).append('\n');
					if (line.trim().endsWith(";")) {
						st.execute(sql.toString().trim().replaceAll(";$", ""));
						sql.setLength(0);
					}
				}
			}
		}
		TreeMap<String, List<String>> actual = measures(test);
		// A script with no expect lines fails instead of passing with nothing checked. The key
		// sets must match exactly, so an extra or a missing descriptor also fails.
		assertFalse(expected.isEmpty(), job + " " + actual);
		assertEquals(expected.keySet(), actual.keySet(), job + " " + actual);
		// Only the listed positions are checked, within 0.001; values past the end of the expected
		// list are not compared.
		for (String info : expected.keySet())
			for (int i = 0; i < expected.get(info).size(); i++)
				if (!expected.get(info).get(i).equals("*"))
					assertEquals(Double.parseDouble(expected.get(info).get(i)), Double.parseDouble(actual.get(info).get(i)), 0.001, job + " " + info + " #" + i);
	}

	@Test
	void alertLogSizeIsFoundInADumpDirectoryWithUpperCaseLetters() throws Exception {
		OraRulesTests.driver();
		// The dump folder name has mixed case and holds a 1 MB alert log, and the job must report
		// 1 for it.
		File dump = new File(DIR, "alertupper/BDump");
		delete(dump.getParentFile());
		dump.mkdirs();
		Files.write(new File(dump, "alert_ALERTUPPER.log").toPath(), new byte[1048576]);
		OraRulesTests.sql("ALERTUPPER", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('background_dump_dest', '" + dump + "')");
		OraAlertLgSizeTest test = new OraAlertLgSizeTest(OraRulesTests.args("ALERTUPPER"));
		OraRulesTests.run(test, 300);
		assertEquals("{-=[1]}", measures(test).toString());
	}

	@Test
	void globalCacheBlocksOfTheInstancesSeenBeforeAreUnavailableWhenAValueCannotBeRead() throws Exception {
		OraRulesTests.driver();
		// Each metric runs under its own SID: first with a value of 4, then twice after the value
		// is set to NULL, and each of the last two runs must report -1 for DB01.
		for (String metric : new String[] { "Lost", "Corrupted" }) {
			String sid = "GCB" + metric.toUpperCase();
			OraRulesTests.sql(sid, "INSERT INTO GV$SYSMETRIC(INST_ID, METRIC_NAME, VALUE) VALUES(1, 'Global Cache Blocks " + metric + "', 4)");
			String[] args = OraRulesTests.args(sid, "-mCount", "1");
			GenericTest test = metric.equals("Lost") ? new OraGblCBLostTest(args) : new OraGblCBCrptTest(args);
			OraRulesTests.run(test, 300);
			OraRulesTests.sql(sid, "UPDATE GV$SYSMETRIC SET VALUE = NULL");
			OraRulesTests.run(test, 300);
			assertEquals("{DB01=[-1]}", measures(test).toString(), metric);
			OraRulesTests.run(test, 300);
			assertEquals("{DB01=[-1]}", measures(test).toString(), metric);
		}
	}

	@Test
	void racActiveSessionsAreReportedWhenTheStatusLookupHasNoEntryForThisTarget() throws Exception {
		OraRulesTests.driver();
		String session = "INSERT INTO GV$SESSION(INST_ID, SID, PADDR, TYPE, MACHINE, PROCESS, MODULE, SQL_ID, STATE, SECONDS_IN_WAIT, EVENT) VALUES(1, 10, 'P1', 'USER', 'app1', '3301', 'sqlplus@app1', 'a1b2c3', 'WAITING', 3, 'db file sequential read')";
		for (String sid : new String[] { "RACDGSEEN", "RACDGNONE" })
			OraRulesTests.sql(sid, "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL)",
					"INSERT INTO GV$PROCESS(INST_ID, ADDR, SPID) VALUES(1, 'P1', '4101')", session,
					"INSERT INTO GV$DATABASE(INST_ID, GUARD_STATUS, DB_UNIQUE_NAME, DATABASE_ROLE, OPEN_MODE) VALUES(1, 'NONE', 'orcl', 'PRIMARY', 'READ WRITE')");
		// RACDGSEEN runs first with a GV$DATABASE row. RACDGNONE then loses that table before its
		// only run, and DB01 and Summary must still report 1.
		OraRulesTests.run(new OraRacActSesTest(OraRulesTests.args("RACDGSEEN", "-mCount", "1")), 300);
		OraRulesTests.sql("RACDGNONE", "DROP TABLE GV$DATABASE");
		OraRacActSesTest test = new OraRacActSesTest(OraRulesTests.args("RACDGNONE", "-mCount", "1"));
		OraRulesTests.run(test, 300);
		assertEquals("{DB01=[1], Summary=[1]}", measures(test).toString());
	}

	@Test
	void racAlertExcludesLinesAndCountsEachCodeOfALineOnce() throws Exception {
		OraRulesTests.driver();
		OraRulesTests.sql("RACALERTCODES", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL)");
		OraRacAlertTest test = new OraRacAlertTest(OraRulesTests.args("RACALERTCODES", "-searchPattern", "ora:*ORA-*,tns:TNS-*",
				"-excludePattern", "kdsgrp1", "-mCount", "1"));
		// The first run, at 60 seconds, comes before any alert rows, and the two rows added next
		// are 1 and 2 seconds old. The kdsgrp1 line is excluded, and the other line holds
		// ORA-12170 and TNS-12535, each counted once, so Summary is 2.
		OraRulesTests.run(test, 60);
		OraRulesTests.sql("RACALERTCODES",
				"INSERT INTO V$DIAG_ALERT_EXT(ORIGINATING_TIMESTAMP, MESSAGE_TEXT) VALUES(SYSTIMESTAMP - 1/86400, 'ORA-12170: TNS-12535: operation timed out')",
				"INSERT INTO V$DIAG_ALERT_EXT(ORIGINATING_TIMESTAMP, MESSAGE_TEXT) VALUES(SYSTIMESTAMP - 2/86400, 'ORA-00600: internal error code, arguments: [kdsgrp1]')");
		OraRulesTests.run(test, 60);
		assertEquals("{ORA-12170=[1], Summary=[2], TNS-12535=[1]}", measures(test).toString());
	}

	@Test
	void racArchiveAreaCountsSmallFilesAndTwelveHourListingsButNotTheTotals() throws Exception {
		// The private parser of a Windows directory listing is called by reflection. The three
		// file sizes, 1,000 + 512 + 2048, give 3560; adding the File(s) and Dir(s) summary lines
		// as well would give 3560 + 3560 + 10000.
		java.lang.reflect.Method sum = OraRacArchAreaTest.class.getDeclaredMethod("getLgFileSizefrWindows", ArrayList.class);
		sum.setAccessible(true);
		ArrayList<String> dir = new ArrayList<String>(Arrays.asList("01/15/2024  10:30         1,000 a.arc", "01/15/2024  10:30 PM   512 b.arc",
				"01/15/2024  10:30    2048 c.arc", "   3 File(s)   3,560 bytes", "   1 Dir(s)  10,000 bytes free"));
		assertEquals(3560L, sum.invoke(new OraRacArchAreaTest(OraRulesTests.args("RACARCHDIR")), dir));
	}

	@Test
	void racAsmDiskGroupThatIsFullIsAllUsed() throws Exception {
		OraRulesTests.driver();
		// A disk group of 1000 MB with 0 free must show 100 in its fourth measure after two runs
		// at 60 seconds.
		OraRulesTests.sql("RACASMFULL", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL)",
				"INSERT INTO V$ASM_DISKGROUP(GROUP_NUMBER, NAME, TOTAL_MB, FREE_MB) VALUES(1, 'DATA', 1000, 0)");
		OraRacAsmDskSceTest test = new OraRacAsmDskSceTest(OraRulesTests.args("RACASMFULL", "-use_Asm_Instance", "false", "-oracle_home", "none"));
		OraRulesTests.run(test, 60);
		OraRulesTests.run(test, 60);
		assertEquals(Arrays.asList("1000", "0", "0", "100", "0"), OraRulesTests.measures(test, "DATA"));
	}

	@Test
	void racRedoLogInstancesHaveNoDeltasOnTheFirstPoll() throws Exception {
		OraRulesTests.driver();
		String stat = "INSERT INTO GV$SYSSTAT(INST_ID, NAME, VALUE) VALUES(";
		// Two instances have redo entries. A single run gives -5 for every instance measure and a
		// Summary of 0, 0, 0, -5, 0.
		OraRulesTests.sql("RACREDOFIRST", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL)",
				stat + "1, 'redo entries', 1000)", stat + "2, 'redo entries', 800)");
		OraRacRedoLogTest test = new OraRacRedoLogTest(OraRulesTests.args("RACREDOFIRST", "-mCount", "5"));
		OraRulesTests.run(test, 300);
		assertEquals("{DB01=[-5, -5, -5, -5, -5], DB02=[-5, -5, -5, -5, -5], Summary=[0, 0, 0, -5, 0]}", measures(test).toString());
	}

	@Test
	void racResourceUsageOfTheInstancesSeenBeforeIsUnavailableWhenTheQueryFails() throws Exception {
		OraRulesTests.driver();
		OraRulesTests.sql("RACRESFAIL", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL)",
				"INSERT INTO GV$RESOURCE_LIMIT(INST_ID, RESOURCE_NAME, INITIAL_ALLOCATION, CURRENT_UTILIZATION, MAX_UTILIZATION, LIMIT_VALUE) VALUES(1, 'sessions', '200', 50, 80, '200')");
		OraRacResUsgeTest test = new OraRacResUsgeTest(OraRulesTests.args("RACRESFAIL", "-mCount", "5"));
		OraRulesTests.run(test, 300);
		// Dropping the table makes the second run's query fail, and the instance seen on the first
		// run reports -1 for all five measures.
		OraRulesTests.sql("RACRESFAIL", "DROP TABLE GV$RESOURCE_LIMIT");
		OraRulesTests.run(test, 300);
		assertEquals("{DB01/sessions=[-1, -1, -1, -1, -1]}", measures(test).toString());
	}

	@Test
	void racSessionsOfTwoInstancesAndSummaryOfGroupedRows() throws Exception {
		OraRulesTests.driver();
		// There are three sessions: SCOTT active and inactive on instance 1, and HR active on
		// instance 2. With 8 measures HR gets its own row, and with 3 measures SCOTT reports 2, 1,
		// 1 and Summary reports 3, 2, 1.
		OraRulesTests.sql("RACCONNSIDS", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL)",
				"INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')",
				"INSERT INTO GV$SESSION(INST_ID, SID, SERIAL#, USERNAME, STATUS, TYPE, MACHINE, PROGRAM) VALUES(1, 10, 1, 'SCOTT', 'ACTIVE', 'USER', 'app1', 'sqlplus')",
				"INSERT INTO GV$SESSION(INST_ID, SID, SERIAL#, USERNAME, STATUS, TYPE, MACHINE, PROGRAM) VALUES(1, 11, 1, 'SCOTT', 'INACTIVE', 'USER', 'app1', 'sqlplus')",
				"INSERT INTO GV$SESSION(INST_ID, SID, SERIAL#, USERNAME, STATUS, TYPE, MACHINE, PROGRAM) VALUES(2, 10, 3, 'HR', 'ACTIVE', 'USER', 'app2', 'java')");
		OraRacConnTest detail = new OraRacConnTest(OraRulesTests.args("RACCONNSIDS", "-mCount", "8", "-exclude_user", "none"));
		OraRulesTests.run(detail, 300);
		assertEquals(Arrays.asList("1", "1", "0", "0", "0", "0", "0", "0"), OraRulesTests.measures(detail, "HR"));
		assertEquals("3", OraRulesTests.measures(detail, "Summary").get(0));
		OraRacConnTest summary = new OraRacConnTest(OraRulesTests.args("RACCONNSIDS", "-mCount", "3", "-exclude_user", "none"));
		OraRulesTests.run(summary, 300);
		assertEquals(Arrays.asList("2", "1", "1"), OraRulesTests.measures(summary, "SCOTT"));
		assertEquals(Arrays.asList("3", "2", "1"), OraRulesTests.measures(summary, "Summary"));
	}

	@Test
	void racUptimeReportsARestartSinceTheRunBefore() throws Exception {
		OraRulesTests.driver();
		// Creates agent/logs under the install directory before the job runs.
		new File(com.eg.EgInstallInfo.getInstallDir(), "agent/logs").mkdirs();
		OraRulesTests.sql("RACRESTART", "INSERT INTO V$PARAMETER(NAME, VALUE) VALUES('log_archive_config', NULL)",
				"INSERT INTO GV$INSTANCE(INST_ID, INSTANCE_NAME, STATUS, STARTUP_TIME) VALUES(1, 'orcl1', 'OPEN', SYSDATE - 1)",
				"INSERT INTO GV$DATABASE(INST_ID, GUARD_STATUS, DB_UNIQUE_NAME, DATABASE_ROLE, OPEN_MODE) VALUES(1, 'NONE', 'orcl', 'PRIMARY', 'READ WRITE')");
		OraRacUptimeTest test = new OraRacUptimeTest(OraRulesTests.args("RACRESTART", "-mCount", "8", "-reportmanagertime", "false"));
		OraRulesTests.run(test, 300);
		// Moving STARTUP_TIME from a day ago to an hour ago between the two runs must make DB01's
		// first measure 1.
		OraRulesTests.sql("RACRESTART", "UPDATE GV$INSTANCE SET STARTUP_TIME = SYSDATE - INTERVAL '1' HOUR");
		OraRulesTests.run(test, 300);
		assertEquals("1", OraRulesTests.measures(test, "DB01").get(0));
	}

	@Test
	void sessionsWithoutSqlOrOnTheSameSqlAreEachCounted() throws Exception {
		OraRulesTests.driver();
		String row = "INSERT INTO V$SESSION(SID, SERIAL#, USERNAME, STATUS, TYPE, SQL_ID, SQL_CHILD_NUMBER, PREV_EXEC_START) VALUES(";
		// There are five USER sessions: two ACTIVE on the same SQL a1 and three INACTIVE with no
		// SQL. The expected measures are 5 in all, 2 second and 3 fourth.
		OraRulesTests.sql("SESSIONS11G", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')", "INSERT INTO V$DATABASE(CDB) VALUES('NO')",
				row + "10, 1, 'SCOTT', 'ACTIVE', 'USER', 'a1', 0, SYSDATE)", row + "11, 1, 'SCOTT', 'ACTIVE', 'USER', 'a1', 0, SYSDATE)",
				row + "12, 1, 'HR', 'INACTIVE', 'USER', NULL, NULL, SYSDATE)", row + "13, 1, 'HR', 'INACTIVE', 'USER', NULL, NULL, SYSDATE)",
				row + "14, 1, 'HR', 'INACTIVE', 'USER', NULL, NULL, SYSDATE)");
		OraSessionTest test = new OraSessionTest(OraRulesTests.args("SESSIONS11G", "-mCount", "8", "-egMeasPeriod", "300"));
		OraRulesTests.run(test, 300);
		assertEquals(Arrays.asList("5", "2", "0", "3", "0", "0", "0", "0"), OraRulesTests.measures(test, "-"));
	}

	@Test
	void workloadIsReportedWhenNoStatementHadDiskReads() throws Exception {
		OraRulesTests.driver();
		// One statement has 0 disk reads over 10 executions. The expected values equal 20000 / 10
		// = 2000 buffer gets, and 3000000 / 10 and 5000000 / 10 microseconds, that is 0.3 s and
		// 0.5 s.
		OraRulesTests.sql("WORKLOADNODISK", "INSERT INTO V$INSTANCE(VERSION) VALUES('19.0.0.0.0')", "INSERT INTO V$DATABASE(CDB) VALUES('NO')",
				"INSERT INTO V$SESSION(SID, SERIAL#, USERNAME, MACHINE, PROGRAM, SQL_ID, SQL_CHILD_NUMBER) VALUES(10, 1, 'SCOTT', 'app1', 'sqlplus', 'a1', 0)",
				"INSERT INTO V$SQLAREA(SQL_ID, SQL_TEXT, DISK_READS, EXECUTIONS, BUFFER_GETS, CPU_TIME, ELAPSED_TIME, LAST_ACTIVE_TIME) VALUES('a1', 'select * from emp', 0, 10, 20000, 3000000, 5000000, SYSDATE + 1)");
		OraWorkloadTest test = new OraWorkloadTest(OraRulesTests.args("WORKLOADNODISK", "-ddCount", "10"));
		OraRulesTests.run(test, 300);
		OraRulesTests.run(test, 300);
		assertEquals(Arrays.asList("0", "2000", "0.3", "0.5"), OraRulesTests.measures(test, "-"));
	}
}
