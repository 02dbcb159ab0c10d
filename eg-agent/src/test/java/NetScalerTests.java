/*
 * Runs each NetScaler job class against a NetScalerStandIn that serves JSON files from a temporary
 * directory, then checks the measures each job reports. A test writes a resource as
 * stat/<resource>.json or config/..., builds the job with args, and calls poll, which runs
 * initTest and computeMeasures and turns the job's results into a map from descriptor info to
 * Double values. The static standIn, data directory and port are set once in startStandIn and
 * shared by every test, so a file written by one test stays for later tests until it is
 * overwritten. A delta needs a second poll after a sleep of over a second, and object builds each
 * poll's JSON from the getters of a NITRO statistics class.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.Arguments;
import org.junit.jupiter.params.provider.MethodSource;

import standin.NetScalerStandIn;

/**
 * The NetScaler jobs against the NITRO stand-in (standin.NetScalerStandIn) on 127.0.0.1. Each
 * job's resource is written as JSON with every counter of the NITRO statistics class at 1000000;
 * between the two polls one counter grows by 3 MB, and the second poll must report that growth
 * (as bytes, MB, or per second) where the first poll had no baseline.
 */
public class NetScalerTests {
	/**
	 * START is the value of every Long counter on the first poll. GROWTH is 3 MB in bytes (3 *
	 * 1048576 = 3145728) and is added to one counter on the second poll, so that counter reads
	 * 4145728.
	 */
	static final double START = 1000000, GROWTH = 3 * 1048576;
	static NetScalerStandIn standIn;
	static File data;
	static int port;

	@BeforeAll
	static void startStandIn() throws Exception {
		// NetScalerStandIn serves the files under this directory; stat holds statistics resources
		// and config holds configuration resources, matching the paths the tests write to.
		data = Files.createTempDirectory("egnitro").toFile();
		new File(data, "stat").mkdirs();
		new File(data, "config").mkdirs();
		// These credentials match the -NetScaler_username and -NetScaler_password values that args
		// passes. The result of start(0) becomes the port part of the -host value.
		standIn = new NetScalerStandIn(data, "nsroot", "nspass");
		port = standIn.start(0);
	}

	@AfterAll
	static void stopStandIn() {
		standIn.stop();
	}

	/**
	 * The base arguments sit at fixed indexes: -host at 0 and its value at 1, the report name at
	 * 5, -mCount 60 at 6 and 7, the username at 9, and the password nspass at 11. The tests
	 * overwrite index 11 to force a failed login, and extra arguments are appended after the base.
	 */
	static String[] args(String rptName, String... more) {
		String[] base = { "-host", "127.0.0.1:" + port, "-port", "80", "-rptName", rptName, "-mCount", "60",
				"-NetScaler_username", "nsroot", "-NetScaler_password", "nspass" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}

	/**
	 * Creates parent directories so that nested paths such as
	 * config/servicegroup_servicegroupmember_binding/sg1.json work. An existing file is replaced.
	 */
	static void write(String path, String json) throws Exception {
		File f = new File(data, path);
		f.getParentFile().mkdirs();
		Files.writeString(f.toPath(), json);
	}

	/**
	 * One object of a NITRO class with every Long counter at value, except grown (value +
	 * GROWTH), Doubles at 1.5 and Integers at 80; "k=v" overrides set other fields.
	 */
	static String object(String nitroClass, double value, String grown, String... overrides) throws Exception {
		StringBuilder b = new StringBuilder("{");
		// getMethods includes inherited public methods, but only no-argument get_ methods count;
		// the field name is what follows the prefix, so get_totalrequests gives totalrequests.
		for (Method m : Class.forName("com.citrix.netscaler.nitro.resource." + nitroClass).getMethods()) {
			String name = m.getName();
			if (!name.startsWith("get_") || m.getParameterCount() > 0)
				continue;
			String field = name.substring(4), v = null;
			// The cast to long keeps the number integral in the JSON, because String.valueOf of a
			// double would print 1000000.0.
			if (m.getReturnType() == Long.class)
				v = String.valueOf((long) (field.equals(grown) ? value + GROWTH : value));
			else if (m.getReturnType() == Double.class)
				v = "1.5";
			else if (m.getReturnType() == Integer.class)
				v = "80";
			// An override replaces the value chosen by type and is always quoted, so state=UP
			// becomes "state":"UP". It can also supply a field whose type has no default.
			for (String o : overrides)
				if (o.startsWith(field + "="))
					v = "\"" + o.substring(field.length() + 1) + "\"";
			// Fields of any other type without an override are left out. The comma goes before
			// every field but the first, since b holds only "{" until a field is appended.
			if (v != null)
				b.append(b.length() > 1 ? "," : "").append('"').append(field).append("\":").append(v);
		}
		return b.append("}").toString();
	}

	/**
	 * Each call is one collection cycle, and the job's results are read right after it.
	 */
	static Hashtable poll(GenericTest test) {
		test.initTest();
		test.computeMeasures(new Hashtable());
		return measures(test);
	}

	/** info (the part after "+" in the descriptor) to the values of its measures. */
	static Hashtable measures(EgTest test) {
		Hashtable all = new Hashtable();
		// A result whose flag is false is skipped. Values stop at the first null, so a job that
		// fills fewer slots gives a shorter list.
		for (Enumeration e = test.results.keys(); e.hasMoreElements();) {
			String index = (String) e.nextElement();
			EgResultSet rs = (EgResultSet) test.results.get(index);
			if (!rs.flag)
				continue;
			ArrayList values = new ArrayList();
			for (int i = 0; i < rs.values.length && rs.values[i] != null; i++)
				values.add(Double.valueOf(rs.values[i]));
			// When there is no separator, indexOf returns -1 and the whole index is kept. The +1
			// skips a one-character separator.
			all.put(index.substring(index.indexOf(EgTest.infoFieldSeparator) + 1), values);
		}
		return all;
	}

	/**
	 * Checks whether any value equals GROWTH within 1e-6 in one of five forms: bytes, MB, bytes
	 * per second, MB per second, or megabits per second (times 8). With seconds at 1, the set is
	 * 3145728, 3, 3145728, 3 and 24.
	 */
	static boolean reportsGrowth(ArrayList values, double seconds) {
		double[] expected = { GROWTH, GROWTH / 1048576, GROWTH / seconds, GROWTH / 1048576 / seconds, GROWTH * 8 / 1048576 / seconds };
		for (Object v : values)
			for (double e : expected)
				if (Math.abs((Double) v - e) < 1e-6)
					return true;
		return false;
	}

	/** job, NITRO class, key field (null for a resource of the whole appliance), key, counter that grows, field overrides */
	static Stream<Arguments> jobs() {
		// A row with a null key field describes one object for the whole appliance; any other row
		// describes an array holding one keyed object. The overrides string is split on ';' into
		// k=v pairs, as in curintfstate=UP;curlinkstate=UP.
		return Stream.of(
				Arguments.of("CtxNsAAATest", "stat.aaa.aaa_stats", null, null, "aaaauthsuccess", ""),
				Arguments.of("CtxNsAppFlowTest", "stat.appflow.appflow_stats", null, null, "appflowtotalflows", ""),
				Arguments.of("CtxNsAppFwTest", "stat.appfw.appfw_stats", null, null, "appfirewallreqbytes", ""),
				Arguments.of("CtxNsAppFwPfTest", "stat.appfw.appfwprofile_stats", "name", "prof1", "appfirewallrequestsperprofile", ""),
				Arguments.of("CtxNsAuditLogTest", "stat.audit.audit_stats", null, null, "auditsyslogmsggen", ""),
				Arguments.of("CtxNsAuthPLTest", "stat.authorization.authorizationpolicylabel_stats", "labelname", "lab1", "pipolicylabelhits", ""),
				Arguments.of("CtxNsBridgeTest", "stat.network.bridge_stats", null, null, "totbdgpkts", ""),
				Arguments.of("CtxNsCachePLTest", "stat.cache.cachepolicylabel_stats", "labelname", "lab1", "pipolicylabelhits", ""),
				Arguments.of("CtxNsCachePTest", "stat.cache.cachepolicy_stats", "policyname", "pol1", "pipolicyhits", ""),
				Arguments.of("CtxNsCmpPolicyTest", "stat.cmp.cmppolicy_stats", "name", "pol1", "pipolicyhits", ""),
				Arguments.of("CtxNsCmpTest", "stat.cmp.cmp_stats", null, null, "comptotalrequests", ""),
				Arguments.of("CtxNsDnsRecordsTest", "stat.dns.dnsrecords_stats", "dnsrecordtype", "A", "dnstotrequests", ""),
				Arguments.of("CtxNsDnsTest", "stat.dns.dns_stats", null, null, "dnstotqueries", ""),
				Arguments.of("CtxNsGslbDomainTest", "stat.gslb.gslbdomain_stats", "name", "www.example.test", "dnstotalqueries", ""),
				Arguments.of("CtxNsGslbSiteTest", "stat.gslb.gslbsite_stats", "sitename", "site1", "sitetotalrequestbytes", "sitetype=REMOTE"),
				Arguments.of("CtxNsGslbSrvTest", "stat.gslb.gslbservice_stats", "servicename", "svc1", "totalrequests", "state=UP"),
				Arguments.of("CtxNsGslbVsTest", "stat.gslb.gslbvserver_stats", "name", "gvs1", "totalrequests", "state=UP"),
				Arguments.of("CtxNsHttpDosTest", "stat.dos.dos_stats", null, null, "dostotvalidcookies", ""),
				Arguments.of("CtxNsHttpTest", "stat.protocol.protocolhttp_stats", null, null, "httptotrequests", ""),
				Arguments.of("CtxNsIcmpTest", "stat.protocol.protocolicmp_stats", null, null, "icmptotrxecho", ""),
				Arguments.of("CtxNsIcmpv6Test", "stat.protocol.protocolicmpv6_stats", null, null, "icmpv6totrxpkts", ""),
				Arguments.of("CtxNsIfaceTest", "stat.network.Interface_stats", "id", "1/1", "totrxbytes", "curintfstate=UP;curlinkstate=UP"),
				Arguments.of("CtxNsIntCacheTest", "stat.cache.cache_stats", null, null, "cachetothits", ""),
				Arguments.of("CtxNsIpSecTest", "stat.ipsec.ipseccounters_stats", null, null, "ipsectotrxbytes", ""),
				Arguments.of("CtxNsIpTest", "stat.protocol.protocolip_stats", null, null, "iptotrxbytes", ""),
				Arguments.of("CtxNsIpv6Test", "stat.protocol.protocolipv6_stats", null, null, "ipv6totrxpkts", ""),
				Arguments.of("CtxNsNat64Test", "stat.network.nat64_stats", null, null, "nat64totsessions", ""),
				Arguments.of("CtxNsPQTest", "stat.pq.pq_stats", null, null, "pqtotalpolicymatches", ""),
				Arguments.of("CtxNsQosTest", "stat.qos.qos_stats", null, null, "qospacketsclassified", ""),
				Arguments.of("CtxNsResPolicyTest", "stat.responder.responderpolicy_stats", "name", "pol1", "pipolicyhits", ""),
				Arguments.of("CtxNsRnatIpTest", "stat.network.rnatip_stats", "Rnatip", "10.0.0.9", "iprnattottxbytes", ""),
				Arguments.of("CtxNsRnatTest", "stat.network.rnat_stats", null, null, "rnattottxbytes", ""),
				Arguments.of("CtxNsRwPLTest", "stat.rewrite.rewritepolicylabel_stats", "labelname", "lab1", "pipolicylabelhits", ""),
				Arguments.of("CtxNsRwPolicyTest", "stat.rewrite.rewritepolicy_stats", "name", "pol1", "pipolicyhits", ""),
				Arguments.of("CtxNsSnmpTest", "stat.snmp.snmp_stats", null, null, "snmptotrxpkts", ""),
				Arguments.of("CtxNsSslTest", "stat.ssl.ssl_stats", null, null, "ssltotsslv2transactions", ""),
				Arguments.of("CtxNsSureConnTest", "stat.sc.sc_stats", null, null, "sctotcondtriggered", ""),
				Arguments.of("CtxNsTcpRetTest", "stat.protocol.protocoltcp_stats", null, null, "tcperrretransmit", ""),
				Arguments.of("CtxNsTcpStatsTest", "stat.protocol.protocoltcp_stats", null, null, "tcptotzombiecltconnflushed", ""),
				Arguments.of("CtxNsUdpTest", "stat.protocol.protocoludp_stats", null, null, "udptottxpkts", ""),
				Arguments.of("CtxNsVPathTest", "stat.network.vpath_stats", null, null, "totl2datarx", ""),
				Arguments.of("CtxNsVlanTest", "stat.network.vlan_stats", "id", "10", "vlantotrxpkts", ""),
				Arguments.of("CtxNsVpnTest", "stat.vpn.vpn_stats", null, null, "totalcsconnsucc", ""),
				Arguments.of("CtxNsVsAuthTest", "stat.authentication.authenticationvserver_stats", "name", "auth1", "totalrequests", "state=UP"),
				Arguments.of("CtxNSCSVServerTest", "stat.cs.csvserver_stats", "name", "cs1", "establishedconn", "state=UP"),
				Arguments.of("CtxNsLBTest", "stat.lb.lbvserver_stats", "name", "lb1", "totalrequests", "state=UP"),
				Arguments.of("CtxNsServiceTest", "stat.basic.service_stats", "name", "svc1", "totalresponsebytes", "state=UP"),
				Arguments.of("CtxNsVpnVsTest", "stat.vpn.vpnvserver_stats", "name", "vpn1", "totalrequests", "state=UP"));
	}

	@ParameterizedTest(name = "{0}")
	@MethodSource("jobs")
	void jobReportsTheGrowthOfItsCounterOnTheSecondPoll(String job, String nitroClass, String keyField, String key, String grown,
			String overrides) throws Exception {
		// Takes the resource file name from the class: stat.network.Interface_stats gives
		// Interface, which is written to stat/Interface.json.
		String resource = nitroClass.substring(nitroClass.lastIndexOf('.') + 1).replace("_stats", "");
		String[] over = overrides.length() == 0 ? new String[0] : overrides.split(";");
		// A key made only of digits is written as a JSON number ("id":10); any other key is
		// written as a string ("id":"1/1"). The trailing comma lets the key be spliced in front of
		// the object's fields.
		String keyJson = keyField == null ? "" : "\"" + keyField + "\":" + (key.matches("\\d+") ? key : "\"" + key + "\"") + ",";
		// An HA state of PRIMARY and UP is written before each job is built, because other tests
		// overwrite hanode.json.
		write("stat/hanode.json", "{\"hacurmasterstate\":\"PRIMARY\",\"hacurstate\":\"UP\",\"hacurstatus\":\"YES\"}");
		// The job class is found by its simple name and built with its String[] constructor. The
		// cast to Object passes the array as one argument rather than as varargs.
		GenericTest test = (GenericTest) Class.forName(job).getConstructor(String[].class).newInstance((Object) args("ns-" + job));

		for (int polled = 0; polled < 2; polled++) {
			// On the first poll no field is named "", so nothing grows and the poll only sets the
			// baseline. On the second poll only the row's counter grows.
			String json = object(nitroClass, START, polled == 0 ? "" : grown, over);
			// Drops the leading "{" of the output of object and puts the key field first.
			json = "{" + keyJson + json.substring(1);
			write("stat/" + resource + ".json", keyField == null ? json : "[" + json + "]");
			// The 1.1-second sleep makes the interval since the last poll at least about a second,
			// so each per-second measure has a real interval to divide by.
			if (polled == 1)
				Thread.sleep(1100);
			Hashtable got = poll(test);
			String info = keyField == null ? "" : key;
			// An appliance-wide job reports under "" and a keyed job under its key. A job that
			// reports a single descriptor under some other name is accepted too.
			ArrayList values = (ArrayList) got.get(info);
			if (values == null && got.size() == 1)
				values = (ArrayList) got.elements().nextElement();
			assertNotNull(values, job + " poll " + (polled + 1) + " reported " + got);
			// On the first poll, seconds is 1 only to build the expected set, and no value may
			// match any of its five forms. The second poll uses the job's own timeSinceLastTest,
			// so each rate must match GROWTH over that interval.
			if (polled == 0)
				assertFalse(reportsGrowth(values, 1), job + " has no baseline on the first poll: " + values);
			else
				assertTrue(reportsGrowth(values, test.timeSinceLastTest), job + " second poll " + values);
		}
	}

	@Test
	void aCounterMissingOnTheSecondPollHasNoDelta() throws Exception {
		// job, NITRO class, key field, key, counter at 3 and then missing, its measure (no delta: -5, not -5 - 3)
		Object[][] jobs = { { "CtxNsAuditLogTest", "stat.audit.audit_stats", null, null, "auditsyslogmsggen", 0 },
				{ "CtxNsCmpPolicyTest", "stat.cmp.cmppolicy_stats", "name", "pol1", "pipolicyhits", 0 },
				{ "CtxNsIpTest", "stat.protocol.protocolip_stats", null, null, "iptotrxpkts", 2 } };
		for (Object[] j : jobs) {
			String nitroClass = (String) j[1], keyField = (String) j[2], key = (String) j[3];
			String resource = nitroClass.substring(nitroClass.lastIndexOf('.') + 1).replace("_stats", "");
			GenericTest test = (GenericTest) Class.forName((String) j[0]).getConstructor(String[].class)
					.newInstance((Object) args("ns-missing-" + j[0]));
			for (int polled = 0; polled < 2; polled++) {
				// replaceAll sets the counter to 3 on the first poll and to JSON null on the
				// second; \d+ matches the integer that object wrote.
				String json = object(nitroClass, START, "").replaceAll("\"" + j[4] + "\":\\d+", "\"" + j[4] + "\":" + (polled == 0 ? "3" : "null"));
				// Here the key is always quoted, since every key in this table is text.
				if (keyField != null)
					json = "[{\"" + keyField + "\":\"" + key + "\"," + json.substring(1) + "]";
				write("stat/" + resource + ".json", json);
				if (polled == 1)
					Thread.sleep(1100);
				ArrayList values = (ArrayList) poll(test).get(keyField == null ? "" : key);
				assertNotNull(values, j[0] + " poll " + (polled + 1));
				if (polled == 1)
					assertEquals(-5.0, (Double) values.get((Integer) j[5]), j[0] + " " + values);
			}
		}
	}

	@Test
	void countDeltasAreReportedAsCountsNotMegabytes() throws Exception {
		// job, NITRO class (null: the REST fields of stat/feo), key field, key, count that grows, override, its measure
		Object[][] jobs = { { "CtxNsGslbSiteTest", "stat.gslb.gslbsite_stats", "sitename", "site1", "sitetotalresponses", "sitetype=REMOTE", 3 },
				{ "CtxNsIcmpTest", "stat.protocol.protocolicmp_stats", null, null, "icmptotrxecho", "", 1 },
				{ "CtxNsVsAuthTest", "stat.authentication.authenticationvserver_stats", "name", "auth1", "totalrequests", "state=UP", 1 },
				{ "CtxNsGslbSrvTest", "stat.gslb.gslbservice_stats", "servicename", "svc1", "totalresponses", "state=UP", 7 },
				{ "CtxNsGslbVsTest", "stat.gslb.gslbvserver_stats", "name", "gvs1", "totalrequests", "state=UP", 6 },
				{ "CtxNsFEOTest", null, null, null, "reuserequests", "", 13 } };
		// The FEO job reads these REST field names from stat/feo.json instead of a NITRO class.
		// Replacing each comma turns the list into
		// {"httprequests":1000000,...,"batchrequests":1000000}.
		String feo = "httprequests,httptoserver,htmlresponses,notmodifiedresponses,httpresponsethroughput,httprequestthroughput,"
				+ "csthroughputsaved,socompthroughputsaved,ccthroughputsaved,scthroughputsaved,originalthroughput,clientthroughput,"
				+ "serverthroughput,reuserequests,flightrecordercaptured,flightrecorderused,htmlresponsescacheable,"
				+ "htmlresponsescached,dhttpresponses,octhroughputsaved,totalthroughputreq,prebatchrequests,batchrequests";
		// Mismatches are collected so that one failing job does not hide the others; the final
		// assertEquals lists them all.
		String wrong = "";
		write("stat/hanode.json", "{\"hacurmasterstate\":\"PRIMARY\",\"hacurstate\":\"UP\",\"hacurstatus\":\"YES\"}");
		for (Object[] j : jobs) {
			String nitroClass = (String) j[1], keyField = (String) j[2], key = (String) j[3];
			String resource = nitroClass == null ? "feo" : nitroClass.substring(nitroClass.lastIndexOf('.') + 1).replace("_stats", "");
			GenericTest test = (GenericTest) Class.forName((String) j[0]).getConstructor(String[].class)
					.newInstance((Object) args("ns-count-" + j[0]));
			for (int polled = 0; polled < 2; polled++) {
				// For FEO the chosen field is 1000000 on the first poll and 4145728 on the second;
				// for the others, object grows the field on the second poll.
				String json = nitroClass != null ? object(nitroClass, START, polled == 0 ? "" : (String) j[4], (String) j[5])
						: ("{\"" + feo.replace(",", "\":1000000,\"") + "\":1000000}").replace("\"" + j[4] + "\":1000000",
								"\"" + j[4] + "\":" + (long) (START + polled * GROWTH));
				write("stat/" + resource + ".json", keyField == null ? json : "[{\"" + keyField + "\":\"" + key + "\"," + json.substring(1) + "]");
				if (polled == 1)
					Thread.sleep(1100);
				ArrayList values = (ArrayList) poll(test).get(keyField == null ? "" : key);
				assertNotNull(values, j[0] + " poll " + (polled + 1));
				// The measure must be exactly 3145728.0, the count delta, not 3 as megabytes.
				// equals compares boxed Doubles, so 3145728.0 matches and 3.0 does not.
				if (polled == 1 && !values.get((Integer) j[6]).equals(GROWTH))
					wrong += j[0] + " " + values + "\n";
			}
		}
		assertEquals("", wrong, "the grown count of each job, " + GROWTH);
	}

	@Test
	void rewritePolicyReportsTheHitRateAsGiven() throws Exception {
		GenericTest test = new CtxNsRwPolicyTest(args("ns-rwrate"));
		// rate is 40 and then 70, with hits of 1040 and then 1070. The first poll has no baseline
		// and gives -5 and -5; the second gives the 30 new hits and the rate of 70 as written.
		for (int rate = 40; rate <= 70; rate += 30) {
			write("stat/rewritepolicy.json", "[{\"name\":\"pol1\",\"pipolicyhits\":" + (1000 + rate) + ",\"pipolicyhitsrate\":" + rate + "}]");
			if (rate > 40)
				Thread.sleep(1100);
			ArrayList values = (ArrayList) poll(test).get("pol1");
			assertEquals(rate == 40 ? java.util.List.of(-5.0, -5.0) : java.util.List.of(30.0, 70.0), values);
		}
	}

	@Test
	void failedCollectionDropsTheBaselineSoTheNextPollsStartOver() throws Exception {
		write("stat/aaa.json", object("stat.aaa.aaa_stats", START, ""));
		CtxNsAAATest test = new CtxNsAAATest(args("ns-fail"));
		// A 60-second measure period keeps the next polls inside it, so they read the shared
		// failure instead of collecting.
		test.measurePeriod = 60000;
		assertEquals(-5.0, (Double) ((ArrayList) poll(test).get("")).get(0));
		// Another test of the same NetScaler with a wrong password collects for both and fails;
		// within the measure period the first test reads that failure instead of collecting.
		String[] bad = args("ns-fail");
		// Index 11 is the -NetScaler_password value, so this test logs in with a wrong password
		// under the same report name.
		bad[11] = "wrong";
		CtxNsAAATest failing = new CtxNsAAATest(bad);
		assertTrue(poll(failing).isEmpty(), "no measures after a failed login");
		// failedHash is keyed by the report name, which both tests share as ns-fail.
		assertEquals(Boolean.TRUE, CtxNsTestBase.failedHash.get("ns-fail"));
		write("stat/aaa.json", object("stat.aaa.aaa_stats", START, "aaaauthsuccess"));
		assertTrue(poll(test).isEmpty(), "the failed poll reports nothing");
		// A zero period makes the next poll collect again. Its first measure is -5 even though
		// aaaauthsuccess grew, because the failure dropped the baseline.
		test.measurePeriod = 0;
		assertEquals(-5.0, (Double) ((ArrayList) poll(test).get("")).get(0), "no delta across the failure");
		// aaaauthsuccess is grown on both of these polls, and START + 10 adds 10 to every Long, so
		// the first measure changes by exactly 10.
		write("stat/aaa.json", object("stat.aaa.aaa_stats", START + 10, "aaaauthsuccess"));
		Thread.sleep(1100);
		assertEquals(10.0, (Double) ((ArrayList) poll(test).get("")).get(0));
	}

	@Test
	void aaaSuccessRatioIsAHundredWhenNothingFailed() throws Exception {
		CtxNsAAATest test = new CtxNsAAATest(args("ns-ratio"));
		write("stat/aaa.json", object("stat.aaa.aaa_stats", START, ""));
		// This poll only sets the baseline.
		poll(test);
		write("stat/aaa.json", object("stat.aaa.aaa_stats", START, "aaaauthsuccess"));
		Thread.sleep(1100);
		ArrayList values = (ArrayList) poll(test).get("");
		// successes grew and failures did not: the success ratio is 100
		assertEquals(java.util.List.of(GROWTH, 0.0, 100.0), values.subList(0, 3));
	}

	@Test
	void serviceGroupStatesAndSslCertificateExpiry() throws Exception {
		write("config/servicegroup.json", "[{\"servicegroupname\":\"sg1\",\"servicetype\":\"HTTP\",\"state\":\"ENABLED\"}]");
		write("stat/servicegroup.json", "[{\"servicegroupname\":\"sg1\",\"state\":\"UP\"}]");
		// sg1 is ENABLED in config and UP in stat, and its measures are 0 and 100.
		Hashtable groups = poll(new CtxNsSvcGroupTest(args("ns-sg")));
		assertEquals(java.util.List.of(0.0, 100.0), groups.get("sg1"));

		write("config/servicegroup_servicegroupmember_binding/sg1.json",
				"[{\"servicegroupname\":\"sg1\",\"ip\":\"10.0.0.5\",\"port\":80,\"servername\":\"web5\",\"weight\":7}]");
		write("stat/servicegroupmember.json", "[{\"servicegroupname\":\"sg1\",\"ip\":\"10.0.0.5\",\"port\":80,\"state\":\"UP\","
				+ "\"totalrequests\":11,\"totalresponses\":12,\"totalrequestbytes\":13,\"totalresponsebytes\":14,\"curclntconnections\":15,"
				+ "\"cursrvrconnections\":16,\"svrestablishedconn\":17,\"curreusepool\":18,\"maxclients\":19,\"avgsvrttfb\":20,\"surgecount\":21,"
				+ "\"requestsrate\":22,\"responsesrate\":23,\"requestbytesrate\":24,\"responsebytesrate\":25}]");
		// The members job uses the same report name ns-sg, and its descriptor is group:ip:port.
		CtxNsSvcGMemTest members = new CtxNsSvcGMemTest(args("ns-sg"));
		ArrayList member = (ArrayList) poll(members).get("sg1:10.0.0.5:80");
		assertNotNull(member, "" + measures(members));
		// weight from the member binding; responses, request and response bytes; NITRO has no perf, mLb, traffic,
		// memory or CPU field (-5)
		assertEquals(java.util.List.of(0.0, 11.0, 7.0, -5.0, -5.0, 12.0, 13.0, 14.0, -5.0, -5.0, -5.0, -5.0), member.subList(0, 12));
		// nor a lastUsed one: its change stays -5 when the connection reuse pool grows
		write("stat/servicegroupmember.json", Files.readString(new File(data, "stat/servicegroupmember.json").toPath())
				.replace("\"curreusepool\":18", "\"curreusepool\":" + (long) (18 + GROWTH)));
		assertEquals(-5.0, ((ArrayList) poll(members).get("sg1:10.0.0.5:80")).get(8));

		// There are two certificates: a server certificate 42 days from expiry with monitoring
		// enabled, and an expired root certificate with monitoring disabled. Descriptors have the
		// form type:certkey.
		write("config/sslcertkey.json", "[{\"certkey\":\"web\",\"certificatetype\":[\"SRVR_CERT\"],\"daystoexpiration\":42,"
				+ "\"status\":\"Valid\",\"expirymonitor\":\"ENABLED\"},{\"certkey\":\"old\",\"certificatetype\":[\"ROOT_CERT\"],"
				+ "\"daystoexpiration\":0,\"status\":\"Expired\",\"expirymonitor\":\"DISABLED\"}]");
		Hashtable certs = poll(new CtxNsSslCertTest(args("ns-cert")));
		assertEquals(java.util.List.of(42.0, 1.0, 1.0), certs.get("Server_Certificates:web"), "" + certs);
		// A certificate at 0 days has no days left to report.
		assertEquals(java.util.List.of(-5.0, 0.0, 0.0), certs.get("Root_Certificates:old"), "" + certs);
	}

	@Test
	void serviceGroupSummaryLeavesOutUnknownMemberValues() throws Exception {
		write("config/servicegroup.json", "[{\"servicegroupname\":\"sg2\",\"servicetype\":\"HTTP\",\"state\":\"ENABLED\"}]");
		write("stat/servicegroup.json", "[{\"servicegroupname\":\"sg2\",\"state\":\"UP\"}]");
		String binding = "", stats = "";
		for (int ip = 5; ip <= 6; ip++) {
			binding += ",{\"servicegroupname\":\"sg2\",\"ip\":\"10.0.0." + ip + "\",\"port\":80,\"servername\":\"web" + ip + "\",\"weight\":7}";
			stats += ",{\"servicegroupname\":\"sg2\",\"ip\":\"10.0.0." + ip + "\",\"port\":80,\"state\":\"UP\",\"totalrequests\":" + ip + "}";
		}
		write("config/servicegroup_servicegroupmember_binding/sg2.json", "[" + binding.substring(1) + "]");
		write("stat/servicegroupmember.json", "[" + stats.substring(1) + "]");
		CtxNsSvcGMemTest members = new CtxNsSvcGMemTest(args("ns-sg2"));
		ArrayList summary = (ArrayList) poll(members).get("sg2:Summary");
		assertNotNull(summary, "" + measures(members));
		// requests and weights add up; NITRO has no perf or mLb field (-5 for each member and for the group)
		assertEquals(java.util.List.of(11.0, 14.0, -5.0, -5.0), summary.subList(1, 5));
	}

	@Test
	void theSslSettingLeavesTheAgentsOtherHttpsConnectionsTheirChecks() throws Exception {
		// The defaults are captured before the job is built with -ssl yes, and after it is built
		// they must be the very same objects.
		javax.net.ssl.SSLSocketFactory factory = javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory();
		javax.net.ssl.HostnameVerifier verifier = javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier();
		new CtxNsSslCertTest(args("ns-ssl", "-ssl", "yes"));
		assertSame(factory, javax.net.ssl.HttpsURLConnection.getDefaultSSLSocketFactory());
		assertSame(verifier, javax.net.ssl.HttpsURLConnection.getDefaultHostnameVerifier());
	}

	@Test
	void haMeasuresComeFromTheirOwnFields() throws Exception {
		write("stat/hanode.json", "{\"hacurmasterstate\":\"CLAIMING\",\"hacurstate\":\"DISABLED\",\"hacurstatus\":\"YES\",\"hatotpktrx\":11,"
				+ "\"hatotpkttx\":12,\"haerrproptimeout\":13,\"haerrsyncfailure\":14}");
		// config/hanode.json supplies the fail-safe and sync settings for node 0.
		write("config/hanode.json", "[{\"id\":0,\"failsafe\":\"ON\",\"hasync\":\"ENABLED\"}]");
		// NITRO has no transition counters (raw with Report_total) or synchronized flag: -5; fail-safe ON is 1
		CtxNsHATest ha = new CtxNsHATest(args("ns-ha", "-Report_total", "yes"));
		assertEquals(java.util.List.of(0.0, 2.0, 3.0, -5.0, -5.0, 1.0, -5.0, -5.0), poll(ha).get(""));
	}

	@Test
	void lldpCountersComeFromTheRestAnswer() throws Exception {
		CtxNsLLDPTest lldp = new CtxNsLLDPTest(args("ns-lldp"));
		for (int polled = 0; polled < 2; polled++) {
			// The sent count goes from 100 to 150 and the received count grows by GROWTH.
			// totlldpbcnerrs is written as a JSON string, 7 and then 8, and still gives a delta of
			// 1, while the unchanged counters give 0.
			write("stat/lldp.json", "[{\"ifnum\":\"1/1\",\"totlldpcfgsent\":" + (100 + polled * 50) + ",\"totlldpcfgrcvd\":"
					+ (long) (START + polled * GROWTH) + ",\"totlldpcfgerr\":3,\"totlldpcfgunknown\":4,\"totlldpbcnsent\":5,"
					+ "\"totlldpbcnrecvd\":6,\"totlldpbcnerrs\":\"" + (7 + polled) + "\"}]");
			if (polled == 1)
				Thread.sleep(1100);
			assertEquals(polled == 0 ? java.util.List.of(-5.0, -5.0, -5.0, -5.0, -5.0, -5.0, -5.0)
					: java.util.List.of(50.0, GROWTH, 0.0, 0.0, 0.0, 0.0, 1.0), poll(lldp).get("1/1"));
		}
	}

	@Test
	void integratedCacheReportsParameterizedHitsInTheirOwnSlot() throws Exception {
		CtxNsIntCacheTest cache = new CtxNsIntCacheTest(args("ns-cache"));
		write("stat/cache.json", object("stat.cache.cache_stats", START, ""));
		poll(cache);
		// Only the two parameterized counters change, by 10 and by 4, so 4 of 10 gives the 40
		// share.
		write("stat/cache.json", object("stat.cache.cache_stats", START, "")
				.replace("\"cachetotparameterizedhits\":1000000", "\"cachetotparameterizedhits\":1000010")
				.replace("\"cachetotparameterized304hits\":1000000", "\"cachetotparameterized304hits\":1000004"));
		Thread.sleep(1100);
		// parameterized 304 hits, parameterized hits, and the 304 share of them
		assertEquals(java.util.List.of(4.0, 10.0, 40.0), ((ArrayList) poll(cache).get("")).subList(27, 30));
	}

	@Test
	void clientSslSharesAreOfTheClientConnections() throws Exception {
		// server connections 1000000 current and opened; client connections 4000000 current, 2000000 opened
		write("stat/protocoltcp.json", object("stat.protocol.protocoltcp_stats", START, "")
				.replace("\"tcpcurclientconn\":1000000", "\"tcpcurclientconn\":4000000")
				.replace("\"tcptotclientconnopened\":1000000", "\"tcptotclientconnopened\":2000000"));
		// Measures 10 to 13 are shares of counters at 1000000: over 1000000 server connections
		// they give 100 and 100, and over 4000000 and 2000000 client connections they give 25 and
		// 50.
		ArrayList tcp = (ArrayList) poll(new CtxNsTcpStatsTest(args("ns-tcpssl"))).get("");
		assertEquals(java.util.List.of(100.0, 100.0, 25.0, 50.0), tcp.subList(10, 14));
	}

	@Test
	void connectionAndSystemLogJobs() throws Exception {
		CtxNsConnectTest connect = new CtxNsConnectTest(args("ns-conn"));
		ArrayList up = (ArrayList) poll(connect).get("");
		// Measure 0 is 100 after a successful login. Measure 1, the login time, is only checked to
		// be non-negative.
		assertEquals(100.0, (Double) up.get(0));
		assertTrue((Double) up.get(1) >= 0, "login time " + up);
		String[] bad = args("ns-conn");
		// With a wrong password at index 11, the login fails and the job reports 0 and -5.
		bad[11] = "wrong";
		assertEquals(java.util.List.of(0.0, -5.0), poll(new CtxNsConnectTest(bad)).get(""));

		CtxNsSystemLogTest log = new CtxNsSystemLogTest(args("ns-log"));
		// The first poll of this job takes the baseline. The second poll counts only the message
		// added since then and keeps its text in ddList.
		write("config/auditmessages.json", "[{\"value\":\"boot\"},{\"value\":\"login nsroot\"}]");
		assertEquals(java.util.List.of(-5.0), poll(log).get(""), "the first poll only takes the baseline");
		write("config/auditmessages.json", "[{\"value\":\"boot\"},{\"value\":\"login nsroot\"},{\"value\":\"link 1/1 DOWN\"}]");
		assertEquals(java.util.List.of(1.0), poll(log).get(""));
		assertEquals(java.util.List.of("link 1/1 DOWN"), log.ddList);
	}
}
