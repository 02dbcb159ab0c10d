/*
 * Checks the settings and rules that the agent's start and its testers rely on, each against files
 * written for the test. Tests that change the install directory, static flags or the clock offset
 * restore them in finally. Those that write the threshold file into the config directory delete it
 * and build a fresh EgThresholdInfo, so later tests do not read their entries.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

import com.eg.EgAgentInfo;
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgMaintenanceInfo;
import com.eg.EgSetupInfo;
import com.eg.EgThresholdInfo;
import com.eg.IniFile;

/**
 * The rules the agent's start and its testers rest on: the settings files (how the agent reaches
 * its manager, which tests it runs for which targets), threshold states over a window,
 * maintenance periods and the manager's clock.
 */
public class AgentRulesTests {

	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void setupGivesTheManagerAndTheDecryptedProxyPasswordOnlyWhenComplete() throws Exception {
		String installDir = EgInstallInfo.getInstallDir();
		File home = Files.createTempDirectory("egsetup").toFile();
		// Every EgSetupInfo below reads agent/config/eg_setup.ini under this temp home.
		EgInstallInfo.setInstallDir(home.getPath());
		try {
			File setup = new File(home, "agent/config/eg_setup.ini");
			assertTrue(new EgSetupInfo().getMgrInfo().isEmpty(), "no file: the agent writes it from its arguments");

			// A section named host:port, with the proxy password stored in EgCrypt's encrypted
			// form.
			write(setup, "[127.0.0.1:8099]\nmanager=127.0.0.1\nport=8099\nssl=false\nproxyHost=127.0.0.1\nproxyPort=3128\n"
					+ "proxyUsername=eg\nproxyPassword=" + EgCrypt.encrypt("s3cret", true) + "\nhighSecurity=\n");
			Hashtable mgr = new EgSetupInfo().getMgrInfo();
			assertEquals("127.0.0.1", mgr.get("manager"));
			assertEquals("8099", mgr.get("port"));
			assertEquals("s3cret", mgr.get("proxyPassword"));
			// An empty value leaves the key out of the table.
			assertNull(mgr.get("highSecurity"));

			write(setup, "[127.0.0.1:8099]\nmanager=127.0.0.1\nssl=true\n");
			assertTrue(new EgSetupInfo().getMgrInfo().isEmpty(), "a section without a port is not used");
		} finally {
			EgInstallInfo.setInstallDir(installDir);
		}
	}

	@Test
	void agentsFileGivesTestsComponentsAndOffloadLines() throws Exception {
		File agents = File.createTempFile("eg_agents", ".ini");
		// Sections are targets; each key joins a test, host and port with colons, and each value
		// starts with -manual or -auto followed by the test's arguments.
		write(agents, "[db1]\nOraSgaTest:NULL:db1:1521=-manual, -host 10.0.0.5 -port 1521 -rptName db1, 300\n"
				+ "MySqlTest:NULL:db1:3306=-manual, -host 10.0.0.5 -port 3306 -rptName db1, 60\n"
				+ "[EgDummyHost]\nEgDummyTest::EgDummyHost=-auto, -host EgDummyHost -rptName EgDummyHost, 300\n");
		EgAgentInfo info = new EgAgentInfo("agent", agents.getPath());

		assertArrayEquals(new String[] { "OraSgaTest", "MySqlTest" }, info.getAllTestsFor(new String[] { "db1" }));
		// Hosts come in file order as host:port; the EgDummyTest key leaves its port out, which
		// shows as NULL.
		assertEquals(Arrays.asList("db1:1521", "db1:3306", "EgDummyHost:NULL"), Arrays.asList(info.getUniqueHosts(true)));
		assertEquals(Arrays.asList("db1:3306"), info.getComponentsAssociatedForTest("MySqlTest"));

		String[] lines = info.getTestsForTarget("db1", "offload");
		// Each offload line names its test with the port appended, e.g. MySqlTest and 3306 give
		// MySqlTest_3306.
		assertArrayEquals(new String[] { "OraSgaTest_1521", "MySqlTest_3306" }, info.getTests(lines, "offload"));
		assertNull(info.getTestsForTarget("web1", "offload"));
		// The host matches ignoring case, so DB1 finds db1; OraSgaTest is listed only on port
		// 1521, so 1522 finds nothing.
		assertEquals("db1", info.getSubjectForThisCompoent("DB1", "3306", new String[] { "MySqlTest" }));
		assertNull(info.getSubjectForThisCompoent("db1", "1522", new String[] { "OraSgaTest" }));
		agents.delete();
	}

	@Test
	void thresholdStateNeedsTheViolationsOfItsWindow() {
		// upper bounds for high/medium/low, no lower bounds; 2 violations in a window of 3
		Threshold t = new Threshold("90/80/70", "-1", 3, 2, true);
		t.computeThreshold(95);
		assertEquals(EgConfigInfo.AG_GOOD_STATE, t.state, "one violation is not enough");
		t.computeThreshold(85);
		assertEquals(EgConfigInfo.AG_MEDIUM_PRIORITY, t.state, "high and medium count as medium");
		t.computeThreshold(96);
		assertEquals(EgConfigInfo.AG_HIGH_PRIORITY, t.state);
		// The window is now 85, 96, 10: two violations, the milder being medium; the next 10
		// leaves 96, 10, 10 with one violation and turns good.
		t.computeThreshold(10);
		assertEquals(EgConfigInfo.AG_MEDIUM_PRIORITY, t.state, "the oldest value left the window");
		t.computeThreshold(10);
		assertEquals(EgConfigInfo.AG_GOOD_STATE, t.state);

		// lower bounds: below 10 is high, below 20 medium, below 30 low
		Threshold low = new Threshold("-1", "10/20/30", 1, 1, true);
		// 25 is below only the low bound 30.
		low.computeThreshold(25);
		assertEquals(EgConfigInfo.AG_LOW_PRIORITY, low.state);
		low.computeThreshold(15);
		assertEquals(EgConfigInfo.AG_MEDIUM_PRIORITY, low.state, "the worst bound crossed counts");
		low.computeThreshold(-1);
		assertEquals(EgConfigInfo.AG_UNKNOWN_STATE, low.state, "-1 is a missing value");

		Threshold none = new Threshold("-1", "-1", 5, 1, true);
		// With no bound on either side, even 1e9 is good.
		none.computeThreshold(1e9);
		assertEquals(EgConfigInfo.AG_GOOD_STATE, none.state);
		// With false as the last argument, the new threshold starts in the NONE state.
		assertEquals(EgConfigInfo.AG_NONE_STATE, new Threshold("90", "-1", 3, 1, false).state);

		// intersecting thresholds with no upper bound set: the lower bounds still count
		EgMainAgent.intersectingThresholds = true;
		try {
			// -/-/- sets no upper bound at any level; 5 is below the high lower bound 10.
			Threshold lowOnly = new Threshold("-/-/-", "10/20/30", 1, 1, true);
			lowOnly.computeThreshold(5);
			assertEquals(EgConfigInfo.AG_HIGH_PRIORITY, lowOnly.state);
		} finally {
			// Reset because the flag is static and would change later thresholds.
			EgMainAgent.intersectingThresholds = false;
		}
	}

	@Test
	void multiLevelThresholdsKeepTheEntriesAlreadyInThatForm() throws Exception {
		File f = new File(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egThresholdConfigFile);
		// Old-form entries: a bare upper and lower value and a priority name; load is already
		// multi-level.
		write(f, "[USER_THRESHOLDS]\nCpuTest:db1=cpu:absolute:90:80:x:High,mem:relative:70:-1:x:Medium,load:absolute:9/8/7:1/2/3:x:HML\n");
		try {
			new EgThresholdInfo("agent", true).addMultiThresholdsSupport();
			new EgThresholdInfo("agent", true).addMultiThresholdsSupport();
			// Trace: cpu at High puts 90 and 80 in the high slot, mem at Medium puts 70 in the
			// medium slot and keeps -1, and every priority becomes HML.
			assertEquals("cpu:absolute:90/-/-:80/-/-:x:HML,mem:relative:-/70/-:-1:x:HML,load:absolute:9/8/7:1/2/3:x:HML",
					new IniFile(f.getPath()).getValue("USER_THRESHOLDS", "CpuTest:db1"), "a second run changes nothing");
			write(f, "[USER_THRESHOLDS]\nCpuTest:db1=cpu:absolute:95/-/-:-1:x:HML\n");
			// Read through an instance built without true, after the file changed.
			assertEquals("cpu:absolute:95/-/-:-1:x:HML", new EgThresholdInfo("agent").getUserThresholdValue("CpuTest:db1"), "a later change is read");
		} finally {
			f.delete();
			new EgThresholdInfo("agent", true);
		}
	}

	@Test
	void aManagerStartedWithTheSaveFlagChecksItsFilesForUpdates() throws Exception {
		File services = new File(EgConfigInfo.egMgrConfigDir + "eg_services.ini");
		File f = new File(EgConfigInfo.egMgrConfigDir + EgConfigInfo.egThresholdConfigFile);
		// StoreAbsThresholdInDB in the manager's services file is the flag checkForUpdate is
		// expected to pick up.
		write(services, "[MISC_ARGS]\nStoreAbsThresholdInDB=true\n");
		write(f, "[DEFAULT_THRESHOLDS]\nCpuTest=cpu:absolute:90/-/-:-1:x:HML\n");
		try {
			new EgThresholdInfo("manager", true).checkForUpdate();
			assertFalse(new EgThresholdInfo("manager").isThreshReadFromIni("CpuTest", "db1", "NULL", "", ""), "stored in the database");
		} finally {
			services.delete();
			f.delete();
			// A static the test turned on, cleared for later tests.
			EgThresholdInfo.storeAbsThreshInDb = false;
			new EgThresholdInfo("agent", true);
		}
	}

	@Test
	void thresholdsWithSqcAtTheStartAreNotReadFromTheIni() throws Exception {
		File f = new File(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egThresholdConfigFile);
		write(f, "[DEFAULT_THRESHOLDS]\nCpuTest=cpu:absolute:90/-/-:-1:x:HML\n"
				+ "[DESCRIPTOR_THRESHOLDS]\nCpuTest:db1:NULL#c0=cpu:absolute:sqc/-/-:-1:x:HML\n");
		try {
			assertFalse(new EgThresholdInfo("agent", true).isThreshReadFromIni("CpuTest", "db1", "NULL", "", "c0"));
		} finally {
			f.delete();
			new EgThresholdInfo("agent", true);
		}
	}

	@Test
	void priorityOfADescriptorComesFromTheWildcardOfItsDescriptorName() throws Exception {
		File f = new File(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egThresholdConfigFile);
		// dn#ord* covers descriptor orders through its wildcard; the entry's last field, High, is
		// the priority.
		write(f, "[DESCRIPTOR_THRESHOLDS]\nCpuTest:db1:NULL:dn#ord*=cpu:absolute:90/-/-:-1:x:High\n");
		try {
			assertEquals("High", new EgThresholdInfo("agent", true).getPriorityEvent("CpuTest", "cpu", "db1", "NULL", "dn", "orders"));
		} finally {
			f.delete();
			new EgThresholdInfo("agent", true);
		}
	}

	@Test
	void alarmPoliciesChangedAfterTheyWereListedAreReadAgain() throws Exception {
		File f = new File(EgConfigInfo.egAgentConfigDir + EgConfigInfo.egThresholdConfigFile);
		write(f, "[ALARM_POLICY]\nCpuTest=2/3\n");
		try {
			EgThresholdInfo t = new EgThresholdInfo("agent", true);
			assertArrayEquals(new String[] { "CpuTest" }, t.getAllAlarmPolicies());
			write(f, "[ALARM_POLICY]\nCpuTest=4/10\n");
			// The value is read again from the changed file, though the instance listed the
			// policies before.
			assertEquals("4/10", t.getAlarmPolicy("CpuTest"));
		} finally {
			f.delete();
			new EgThresholdInfo("agent", true);
		}
	}

	@Test
	void maintenancePeriodsOfServersAndTheDefaultGroup() throws Exception {
		// Policies are time windows with a day rule after #; groups list policies; default covers
		// servers not listed under a group.
		write(new File(EgConfigInfo.egAgentConfigDir + "eg_maintenance.ini"), "[POLICIES]\nnightly=22:00-02:00#*\n"
				+ "monthEnd=10:00-11:00#LDM\nsecondMonday=09:00-10:00#Mon$_2\n"
				+ "[GROUPS]\ndefault=nightly\nfinance=monthEnd,secondMonday\n[SERVERS]\n#dbserver=finance\n");
		EgMaintenanceInfo m = new EgMaintenanceInfo("agent");

		// 2026 is not a leap year, so 28 February is the month's last day and 10:30 is inside
		// 10:00-11:00.
		assertTrue(m.isItMaintenanceTime("dbserver", "28/02/2026 10:30"), "last day of February");
		assertFalse(m.isItMaintenanceTime("dbserver", "27/02/2026 10:30"));
		// 1 March 2026 is a Sunday, so Mondays fall on 2 and 9 March.
		assertTrue(m.isItMaintenanceTime("dbserver", "09/03/2026 09:15"), "second Monday of March 2026");
		assertFalse(m.isItMaintenanceTime("dbserver", "02/03/2026 09:15"), "first Monday");
		// 23:30 is in the nightly window, but dbserver gets only finance's policies.
		assertFalse(m.isItMaintenanceTime("dbserver", "05/03/2026 23:30"), "a listed server leaves the default group");

		assertTrue(m.isItMaintenanceTime("webserver", "05/03/2026 23:30"));
		// 01:15 on the 6th falls in the 22:00-02:00 window begun the evening before.
		assertTrue(m.isItMaintenanceTime("webserver", "06/03/2026 01:15"), "the night window goes past midnight");
		assertFalse(m.isItMaintenanceTime("webserver", "05/03/2026 12:00"));
	}

	@Test
	void datesFollowTheManagersClockAndZone() {
		EgDateInfo d = new EgDateInfo();
		// The manager's clock runs one hour ahead of the agent's.
		long managerNow = System.currentTimeMillis() + 3600 * 1000L;
		try {
			assertTrue(d.syncAgentToManager(managerNow, TimeZone.getTimeZone("Asia/Kolkata")));
			LocalDateTime shown = LocalDateTime.parse(d.egetDate(false), DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
			LocalDateTime expected = LocalDateTime.ofInstant(Instant.ofEpochMilli(managerNow), ZoneId.of("Asia/Kolkata"));
			assertTrue(Math.abs(Duration.between(expected, shown).getSeconds()) <= 5, shown + " vs " + expected);
			assertTrue(Math.abs(EgDateInfo.getTimeDiff() - 3600 * 1000L) < 5000);

			// the day starts at the manager's midnight: 20:00 UTC is already the next day in Kolkata
			d.syncAgentToManager(Instant.parse("2026-03-05T20:00:00Z").toEpochMilli(), TimeZone.getTimeZone("Asia/Kolkata"));
			// 20:00 UTC is 01:30 on 6 March in Kolkata at UTC+5:30, whose midnight is 18:30 UTC on
			// 5 March; dividing and multiplying by 1000 drops milliseconds.
			assertEquals(Instant.parse("2026-03-05T18:30:00Z").toEpochMilli(), d.trimTimeToDay(true) / 1000 * 1000);
		} finally {
			// Static clock state goes back to the agent's own clock and zone for later tests.
			EgDateInfo.setTimeDiff(0);
			EgDateInfo.setTimeZone(TimeZone.getDefault());
			EgDateInfo.setManagerZoneId(ZoneId.systemDefault());
		}
	}
}
