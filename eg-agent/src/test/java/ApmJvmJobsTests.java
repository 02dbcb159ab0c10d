/*
 * Starts two remote JMX endpoints once for the whole class, runs jobs against them, and checks the
 * measures each job puts in its result set. start() serves this JVM's platform MBean server
 * through an RMI registry and connector on one free port. It also writes a values file for twelve
 * component prefixes and one JMS broker, which AmhServer serves from its own MBean server on a
 * second port; stop() shuts both servers down. Each test builds a job from args(), calls
 * computeMeasures with an empty Hashtable, finds a descriptor's values with values() and parses
 * them with num().
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;

import javax.management.MBeanServerFactory;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import standin.AmhServer;

/**
 * The JVM jobs read over remote JMX: JvmThreadTest against this test's own JVM (its platform MBean
 * server served on 127.0.0.1), the AMH tests against the AMH stand-in serving a values file the
 * test writes.
 */
public class ApmJvmJobsTests {

	static JMXConnectorServer jvmServer;
	static int jvmPort;
	static AmhServer amhServer;
	static int amhPort;
	static File amhValues;

	@BeforeAll
	static void start() throws Exception {
		// Set before the registry and connector are created, so the RMI stubs they export carry
		// the loopback address and clients connect back over 127.0.0.1.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		jvmPort = ApmAgentJobsTests.freePort();
		// The connector URL looks up "jmxrmi" in this registry, so the registry has to exist on
		// jvmPort before the connector server starts.
		LocateRegistry.createRegistry(jvmPort);
		jvmServer = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + jvmPort + "/jmxrmi"), null,
				ManagementFactory.getPlatformMBeanServer());
		jvmServer.start();

		amhValues = File.createTempFile("amh", ".values");
		amhValues.deleteOnExit();
		StringBuilder values = new StringBuilder();
		String[] prefixes = { "amh.service.Crypto.", "amh.service.File.", "amh.inputChannel.", "amh.jms.queue.", "amh.service.JMS.",
				"amh.service.ProcessingQueue.", "amh.service.SAG-Cluster.", "amh.service.SnF-InputChannel.", "amh.snfQueue.",
				"amh.service.SnF-Queue.", "amh.service.SealQueue-Bulk.", "amh.swiftConnection." };
		// Each prefix gets two descriptors, "east.node1" (Active) and "west" (Stopped, with an
		// uptime of 12). That gives 12 × 3 = 36 lines, and each AMH status job is expected to
		// report exactly these two.
		for (int i = 0; i < prefixes.length; i++) {
			values.append(prefixes[i]).append("east.node1.status=Active\n");
			values.append(prefixes[i]).append("west.status=Stopped\n");
			values.append(prefixes[i]).append("west.uptime=12\n");
		}
		// broker1 gets values for four of its measures; the fourth measure (index 3) has no value,
		// and the JMS connection test expects -5 there.
		values.append("amh.jms.connection.broker1.total=10\namh.jms.connection.broker1.totalActive=7\n");
		values.append("amh.jms.connection.broker1.totalInactive=3\namh.jms.connection.broker1.sessionsPerConnection=2.5\n");
		Files.write(amhValues.toPath(), values.toString().getBytes(StandardCharsets.UTF_8));
		amhPort = ApmAgentJobsTests.freePort();
		// A fresh MBean server rather than the platform one, so the AMH beans stay apart from the
		// beans the JVM thread test reads.
		amhServer = new AmhServer(amhValues, MBeanServerFactory.newMBeanServer());
		amhServer.start(amhPort);
	}

	@AfterAll
	static void stop() throws Exception {
		jvmServer.stop();
		amhServer.stop();
	}

	/**
	 * Both -port and -Jmx_Remote_Port get the same port, and measures becomes -mCount, the number
	 * of measures a job keeps.
	 */
	static String[] args(int port, String rptName, int measures) {
		return new String[] { "-host", "127.0.0.1", "-port", String.valueOf(port), "-rptName", rptName, "-Jmx_Remote_Port",
				String.valueOf(port), "-serverType", "Java_virtual_machine", "-mCount", String.valueOf(measures) };
	}

	/**
	 * Result keys end in "#+" followed by the descriptor, and the first key that matches wins. An
	 * empty info matches a key ending in "#+", which is the job's descriptor-less row. If nothing
	 * matches, the error lists every key so a failure shows what was produced.
	 */
	static String[] values(EgTest test, String info) {
		for (Object key : test.results.keySet()) {
			if (((String) key).endsWith("#+" + info)) {
				return ((EgResultSet) test.results.get(key)).values;
			}
		}
		throw new AssertionError("no measures for " + info + " in " + test.results.keySet());
	}

	static double num(String[] measures, int index) {
		return Double.parseDouble(measures[index]);
	}

	@Test
	void jvmThreadTestCountsTheThreadsOfTheJvm() throws Exception {
		JvmThreadTest test = new JvmThreadTest(args(jvmPort, "jvm1", 20));
		test.computeMeasures(new Hashtable());
		String[] measures = values(test, "");
		double total = num(measures, 0);
		double states = 0;
		for (int i = 1; i <= 4; i++) {
			states += num(measures, i);
		}
		// each thread is running, blocked, waiting or timed waiting (the JMX server's own threads wait)
		assertEquals(total, states, 0.0);
		assertTrue(num(measures, 3) + num(measures, 4) >= 1, "waiting " + measures[3] + " " + measures[4]);
		assertTrue(num(measures, 8) >= total, "peak " + measures[8] + " < " + total);
		assertEquals(0, num(measures, 11), 0.0, "deadlocked threads");
	}

	@ParameterizedTest
	@CsvSource({ "AMHCrySvcTest", "AMHFileSvcTest", "AMHInpChnsTest", "AMHJMSQTest", "AMHJMSSvcTest", "AMHPQSvcTest",
			"AMHSAGCltSvcTest", "AMHSNFInpChnTest", "AMHSNFQMsgTest", "AMHSNFQSvcTest", "AMHSealBlkTest", "AMHSwiftConnTest" })
	void amhStatusTestsReportTheStatusCodeOfEachComponent(String testClass) throws Exception {
		// The class is loaded by name and built through its String[] constructor. The cast to
		// Object makes newInstance take the array as the single argument instead of spreading it
		// as varargs.
		EgTest test = (EgTest) Class.forName(testClass).getConstructor(String[].class).newInstance((Object) args(amhPort, "amh1", 1));
		test.getClass().getMethod("computeMeasures", Hashtable.class).invoke(test, new Hashtable());
		assertEquals(2, test.results.size(), testClass + " " + test.results.keySet());
		// The expected codes show the mapping: status Active is reported as 6, and Stopped (the
		// "west" descriptor) as 43.
		assertEquals(6, num(values(test, "east.node1"), 0), 0.0, "active");
		assertEquals(43, num(values(test, "west"), 0), 0.0, "stopped");
	}

	@Test
	void amhJmsConnectionTestReportsTheConnectionCounts() throws Exception {
		AMHJMSConnTest test = new AMHJMSConnTest(args(amhPort, "amh1", 5));
		test.computeMeasures(new Hashtable());
		String[] measures = values(test, "broker1");
		assertEquals(10, num(measures, 0), 0.0);
		assertEquals(7, num(measures, 1), 0.0);
		assertEquals(3, num(measures, 2), 0.0);
		assertEquals(-5, num(measures, 3), 0.0, "not served: unknown");
		assertEquals(2.5, num(measures, 4), 0.0);
	}
}
