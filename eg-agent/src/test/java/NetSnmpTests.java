/*
 * Runs SNMP jobs against a real snmpd that listens on a UDP port picked once for the class.
 * device() rewrites the override configuration and restarts snmpd, and it returns only after snmpd
 * answers. Each test builds one job and polls it several times with NetScalerTests.poll, so the
 * state the job keeps between polls meets new device values. args() points every job at the picked
 * port, and only() unwraps a result that must hold exactly one row.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.DatagramSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The SNMP jobs against Debian's snmpd on 127.0.0.1. Each test writes an snmpd configuration
 * whose "override" lines set the values of the OIDs the job reads, and starts snmpd with only
 * the override module, so the device answers exactly those OIDs; a new poll with other values
 * restarts snmpd with a new configuration.
 */
public class NetSnmpTests {
	static File dir;
	static int port;
	Process snmpd;

	@BeforeAll
	static void pickPort() throws Exception {
		// The install directory is static state that the jobs read, so it is switched to a
		// temporary one with agent/logs present.
		dir = Files.createTempDirectory("egsnmp").toFile();
		new File(dir, "agent/logs").mkdirs();
		com.eg.EgInstallInfo.installDirProp = dir.getPath();
		// Binding port 0 lets the operating system pick a free UDP port; the socket is closed at
		// once so snmpd can bind that port.
		try (DatagramSocket s = new DatagramSocket(0)) {
			port = s.getLocalPort();
		}
	}

	@AfterAll
	static void resetInstallDir() {
		// Restores the install directory from the egurkhaInstallDir system property for the test
		// classes that run later.
		com.eg.EgInstallInfo.installDirProp = System.getProperty("egurkhaInstallDir");
	}

	@AfterEach
	void stopDevice() throws Exception {
		if (snmpd != null) {
			snmpd.destroy();
			// Waiting for the process to exit frees the port before the next snmpd starts.
			snmpd.waitFor();
		}
	}

	/** Restarts snmpd answering the given "override OID TYPE VALUE" lines. */
	void device(String... overrides) throws Exception {
		// Calling stopDevice first lets a test call device() several times with new values.
		stopDevice();
		File conf = new File(dir, "snmpd.conf");
		// For "A integer 1" and "B integer 2" this writes "override A integer 1\noverride B
		// integer 2\n"; ap() embeds its own "\noverride " separators, so one argument can carry
		// several lines.
		Files.writeString(conf.toPath(), "override " + String.join("\noverride ", overrides) + "\n");
		// -f keeps snmpd in the foreground so destroy() stops it, -C skips the default
		// configuration files, -I loads only the override module, and -c names this file.
		ProcessBuilder pb = new ProcessBuilder("/usr/sbin/snmpd", "-f", "-Lf", new File(dir, "snmpd.log").getPath(), "-C", "-I",
				"override", "-c", conf.getPath(), "udp:127.0.0.1:" + port);
		// An empty MIBS variable keeps snmpd from loading MIB files, since every OID here is
		// numeric.
		pb.environment().put("MIBS", "");
		snmpd = pb.start();
		// The OID of the first override line serves as the readiness probe.
		String first = overrides[0].split(" ")[0];
		for (int i = 0; i < 50; i++) {
			// At most 50 walks are tried; the loop returns as soon as the first element of the
			// walk result is a non-empty array.
			if (((String[]) EgSnmpTest.snmpWalk("127.0.0.1", "" + port, "v2c", "public", 200, first).get(0)).length > 0)
				return;
		}
		// The snmpd log is added to the failure message to show why it did not start.
		fail("snmpd did not answer on port " + port + ": " + Files.readString(new File(dir, "snmpd.log").toPath()));
	}

	String[] args(String rptName, String... more) {
		// -port 161 is only the nominal target port; the requests go to the port given by
		// -snmpPort.
		String[] base = { "-host", "127.0.0.1", "-port", "161", "-rptName", rptName, "-snmpPort", "" + port, "-snmpVersion",
				"v2c", "-snmpCommunity", "public" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	static Object only(Hashtable measures) {
		// The table is put in the assertion message, so a failure shows every row.
		assertEquals(1, measures.size(), "" + measures);
		return measures.elements().nextElement();
	}

	@Test
	void wlcHaRoleChangeIsReportedOnceWhenTheRoleSwitches() throws Exception {
		CisWLCHAStatusTest test = new CisWLCHAStatusTest(args("wlc"));
		String role = ".1.3.6.1.4.1.9.9.198888.0.1.12.0 integer ";
		// Roles 1, 1, 2 and 7 map one to one onto these rows; the third value is 1 only on the
		// poll where the role changes from 1 to 2, and role 7 gives 0 followed by -5 twice.
		double[][] expected = { { 100, 1, 0 }, { 100, 1, 0 }, { 100, 2, 1 }, { 0, -5, -5 } };
		String[] roles = { "1", "1", "2", "7" };
		for (int i = 0; i < roles.length; i++) {
			device(role + roles[i]);
			List got = (List) only(NetScalerTests.poll(test));
			assertEquals(List.of(expected[i][0], expected[i][1], expected[i][2]), got, "role " + roles[i]);
		}
	}

	@Test
	void wlcAccessPointsCountNewAndGoneRadiosBetweenPolls() throws Exception {
		CisWLCAccPtsTest test = new CisWLCAccPtsTest(args("wlc-ap"));
		String col = ".1.3.6.1.4.1.9.9.513.1.1.1.1.";
		// The first poll sees two access points with 10 + 15 = 25 maximum clients and has no
		// earlier list, so the new and gone counts are -5.
		device(ap(col, "1", "00:11:22:33:44:01", 10), ap(col, "2", "00:11:22:33:44:02", 15));
		assertEquals(List.of(2.0, -5.0, -5.0, 25.0), only(NetScalerTests.poll(test)));
		// AP 1 is gone and AP 3 is new, so the second poll expects 2 present, 1 new, 1 gone and 15
		// + 5 = 20 clients.
		device(ap(col, "2", "00:11:22:33:44:02", 15), ap(col, "3", "00:11:22:33:44:03", 5));
		assertEquals(List.of(2.0, 1.0, 1.0, 20.0), only(NetScalerTests.poll(test)));
		// ddHashtable rows are keyed by MAC address.
		ArrayList row = (ArrayList) test.ddHashtable.get("00:11:22:33:44:03");
		assertEquals("full", row.get(4), "radio type 4 maps to the fourth name");
	}

	static String ap(String col, String idx, String mac, int maxClients) {
		// One access point becomes six override lines, for columns 5, 6, 7, 16, 20 and 72 at index
		// idx, with the MAC as an octet string and maxClients in column 72.
		return col + "5." + idx + " octet_str \"" + mac + "\"\noverride " + col + "6." + idx + " timeticks 9384400\noverride "
				+ col + "7." + idx + " timeticks 100\noverride " + col + "16." + idx + " integer 4\noverride " + col + "20." + idx
				+ " integer 4\noverride " + col + "72." + idx + " integer " + maxClients;
	}

	@Test
	void deviceUptimeGainsAndRestarts() throws Exception {
		// TIME_OUT_UPTIME is static, so this 3600 applies to every job in the JVM.
		EgMainAgent.TIME_OUT_UPTIME = 3600;
		DeviceUptimeTest test = new DeviceUptimeTest(args("router1", "-reportmanagertime", "no"));
		String engine = ".1.3.6.1.6.3.10.2.1.3.0 integer ";
		// 7200 s of uptime is 120 minutes, the third value expected from this poll.
		device(engine + "7200");
		// No history yet, and 7200 s is more than the TIME_OUT_UPTIME limit: no outage.
		assertEquals(List.of(0.0, -5.0, 120.0), only(NetScalerTests.poll(test)));
		// The uptime rises from 7200 to 7500, so the poll expects a 300 s gain and 125 minutes.
		device(engine + "7500");
		assertEquals(List.of(0.0, 300.0, 125.0), only(NetScalerTests.poll(test)));
		// 600 is lower than 7500, so the poll counts one outage, takes the whole 600 s as the gain
		// and reports 10 minutes.
		device(engine + "600");
		assertEquals(List.of(1.0, 600.0, 10.0), only(NetScalerTests.poll(test)), "uptime went back: one outage");

		// The MIB-2 uptime is read as days:hours:minutes:seconds.
		DeviceUptimeTest mib2 = new DeviceUptimeTest(args("router2", "-reportmanagertime", "no", "-oid_execution", "mib2"));
		// Timeticks are hundredths of a second, so 9384400 is 93844 s, and the job is expected to
		// report 93844 / 60 ≈ 1564.07 minutes.
		device(".1.3.6.1.2.1.1.3.0 timeticks 9384400");
		List got = (List) only(NetScalerTests.poll(mib2));
		assertEquals(93844.0 / 60, (Double) got.get(2), 0.01);
	}

	@Test
	void ciscoInterfaceBandwidthAndCounterWrap() throws Exception {
		CiscoInterfaceTest test = new CiscoInterfaceTest(args("cisco1"));
		// Each poll serves one of these in-octet values; the third is lower than the second, as
		// after a counter wrap.
		long[] inOctets = { 1000, 1000 + 131072 * 10, 500 };
		double firstBw = -1;
		for (int poll = 0; poll < 3; poll++) {
			device(".1.3.6.1.2.1.2.2.1.8.1 integer 1", ".1.3.6.1.2.1.2.2.1.2.1 octet_str \"Gi0/1\"",
					".1.3.6.1.2.1.2.2.1.3.1 integer 6", ".1.3.6.1.4.1.9.2.2.1.1.22.1 integer 255",
					".1.3.6.1.4.1.9.2.2.1.1.24.1 integer 51", ".1.3.6.1.4.1.9.2.2.1.1.23.1 integer 20000",
					".1.3.6.1.2.1.2.2.1.10.1 counter " + inOctets[poll], ".1.3.6.1.2.1.2.2.1.16.1 counter " + (2000 + poll),
					".1.3.6.1.4.1.9.2.2.1.1.26.1 counter 3", ".1.3.6.1.4.1.9.2.2.1.1.27.1 counter 3",
					".1.3.6.1.4.1.9.2.2.1.1.17.1 counter 0", ".1.3.6.1.4.1.9.2.2.1.1.18.1 counter 0",
					".1.3.6.1.4.1.9.2.2.1.1.12.1 counter 0", ".1.3.6.1.4.1.9.2.2.1.1.16.1 counter 0",
					".1.3.6.1.4.1.9.2.2.1.1.25.1 counter 0", ".1.3.6.1.4.1.9.2.2.1.1.2.1 integer 5",
					".1.3.6.1.4.1.9.2.2.1.1.30.1 counter 0", ".1.3.6.1.4.1.9.2.2.1.1.31.1 counter 0");
			// The pause keeps timeSinceLastTest above one second, so the bandwidth division has a
			// non-zero time.
			if (poll > 0)
				Thread.sleep(1100);
			test.executeTest();
			List got = (List) NetScalerTests.measures(test).get("Gi0/1");
			assertNotNull(got, "" + NetScalerTests.measures(test));
			// The reliability, delay and load overrides give 255/255 = 100 %, 20000 µs = 0.02 s
			// and 51/255 = 20 %.
			assertEquals(100.0, (Double) got.get(1), 1e-9, "reliability 255 of 255");
			assertEquals(0.02, (Double) got.get(2), 1e-9, "delay 20000 us");
			assertEquals(20.0, (Double) got.get(3), 1e-9, "load 51 of 255");
			double inBw = (Double) got.get(4);
			// The first poll has no earlier counter to subtract, so -5 is expected.
			if (poll == 0)
				assertEquals(-5.0, inBw, "no bandwidth without a previous sample");
			if (poll == 1) {
				// 10 * 131072 bytes is 10485760 bits, 10 Mbit after dividing by 1048576, and that
				// is divided by the measured seconds between polls.
				assertEquals(10.0 * 131072 * 8 / 1048576 / test.timeSinceLastTest, inBw, 1e-9);
				firstBw = inBw;
			}
			// Because the counter went back, the job is expected to report the bandwidth of the
			// last good poll again.
			if (poll == 2)
				assertEquals(firstBw, inBw, 1e-9, "a counter that went back repeats the last good bandwidth");
		}
	}
}
