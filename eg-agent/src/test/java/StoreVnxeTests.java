/*
 * Tests the two base classes against a command-line script: each test makes a temporary directory
 * holding a uemcli symlink to ../stubs/bin/uemcli, a sys_time answer and optionally a credentials
 * file. The tests pass that directory as -unisphere_cli_path, then check the measure window from
 * the system time, parsing of metric lines and states, and how detail output is split into
 * objects.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

/**
 * The EMC VNXe bases against the uemcli stand-in (stubs/bin/uemcli), linked into a directory of
 * the run that holds its answer files and given to the tests as their CLI path.
 */
public class StoreVnxeTests {

	static File cliDir(String sysTime, String credentials) throws Exception {
		File dir = Files.createTempDirectory("uemcli").toFile();
		// The relative path resolves against the working directory, so the tests must run where
		// ../stubs exists.
		Files.createSymbolicLink(new File(dir, "uemcli").toPath(), new File("../stubs/bin/uemcli").getAbsoluteFile().toPath());
		// The answer copies the CLI's output layout: two header lines, a blank line, then the
		// numbered object with its Time field.
		Files.write(new File(dir, "sys_time").toPath(), ("Storage system address: 127.0.0.1\nHTTPS connection\n\n1:    Time = "
				+ sysTime + "\n").getBytes("UTF-8"));
		if (credentials != null)
			Files.write(new File(dir, "credentials").toPath(), credentials.getBytes("UTF-8"));
		return dir;
	}

	static String[] args(File cliDir, String password) {
		return new String[] { "-host", "127.0.0.1", "-port", "443", "-rptName", "vnxe", "-username", "admin", "-password", password,
				"-unisphere_cli_path", cliDir.getPath(), "-timeout", "30", "-vnxe_Version", "3200" };
	}

	@Test
	void systemTimeGivesTheWindowOfTheLastMeasurePeriod() throws Exception {
		VNXeBase base = new VNXeBase(args(cliDir("2024-03-05 10:20:30", "admin:Secret1"), "Secret1"));
		// measurePeriod is in milliseconds: 5 × 60 × 1000 = 300000, so the window is expected to
		// start five minutes before the system time (10:20:30 gives 10:15:30).
		base.measurePeriod = 5 * 60 * 1000;
		assertEquals(Arrays.asList("2024-03-05 10:15:30", "2024-03-05 10:20:30"), base.timeConvertion());

		VNXeBase refused = new VNXeBase(args(cliDir("2024-03-05 10:20:30", "admin:Secret1"), "wrong"));
		// With a password missing from the credentials file, no time is read and the window list
		// is empty.
		assertTrue(refused.timeConvertion().isEmpty());
	}

	@Test
	void metricLinesAndStatesOfTheCli() throws Exception {
		VNXeBase base = new VNXeBase(args(cliDir("2024-03-05 10:20:30", null), "x"));
		// The SP name is upper-cased and joined with the port as the key; the trailing '*' is
		// dropped from 12.5, while "n/a" gives -5.0.
		assertEquals(Arrays.asList("SPA/eth2", "SPA", Double.valueOf(12.5)), base.getSPLineKeyValues("2024-03-05 10:20:00 | spa | eth2 | 12.5*"));
		assertEquals(Arrays.asList("SPB", Double.valueOf(-5.0)), base.getSPLineValues("10:20 | spb | n/a"));
		// The same state text maps to 3.0 here but to 4.0 for a port, so the two mappings differ.
		assertEquals(3.0, base.checkState("Degraded/Warning (10)"));
		assertEquals(4.0, base.checkStateForPort("Degraded/Warning (10)"));
		// Rounds to two decimals: 1.2345 becomes 1.23. An empty value after the separator gives
		// -5.0.
		assertEquals(1.23, base.removeExpAndRound(1.2345));
		assertEquals(-5.0, base.getTokensDouble("Size = ", "="));
	}

	@Test
	void detailOutputIsSplitIntoOneListPerObject() throws Exception {
		VNXeConfigBase base = new VNXeConfigBase(args(cliDir("2024-03-05 10:20:30", null), "x"));
		ArrayList lines = new ArrayList(Arrays.asList("1:    ID            = dpe", "      Health state  = OK (5)", "",
				"2:    ID            = dae_1", "      Health state  = Degraded/Warning (10)", "      Model = 25 Drive DAE"));
		// Expected result: objects keyed by their ID value, with fields in the order of the
		// requested names and "-" for a missing one.
		Hashtable objects = base.getCLIData(lines, new String[] { "ID", "HEALTH STATE", "MODEL" }, null);
		assertEquals(Arrays.asList("dpe", "OK (5)", "-"), objects.get("dpe"));
		assertEquals(Arrays.asList("dae_1", "Degraded/Warning (10)", "25 Drive DAE"), objects.get("dae_1"));
		assertEquals("Degraded/Warning", base.checkStateStr("Degraded/Warning (10)"));
	}
}
