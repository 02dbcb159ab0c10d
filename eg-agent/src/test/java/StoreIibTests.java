/*
 * Tests the integration-node jobs: node status read from a scripted node-list command, and flow
 * statistics and events delivered over MQTT. setUp() makes a temporary install directory with a
 * folder that links the profile and list commands next to the list output they print.
 * mosquittoPub() publishes retained messages, which a job receives as soon as it subscribes, and
 * records their topics; tearDown() clears them again. measuresWhilePublishing() instead keeps
 * publishing non-retained messages on a side thread's behalf until the job ends. measures() turns
 * a job's results into lists of doubles keyed by the descriptor info.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.SAXParserFactory;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgInstallInfo;

/**
 * IBM Integration Bus jobs. The node status comes from the mqsiprofile / mqsilist stand-ins
 * (stubs/bin), linked into a directory of the run next to the mqsilist answer written here; the
 * statistics and events are messages published with mosquitto_pub to the mosquitto broker on
 * 127.0.0.1 (port 1883, or -Deg.mqtt.port): retained ones, which a job gets when it subscribes, or
 * ones published while the job stays subscribed (for its timeout, 2 s here).
 */
public class StoreIibTests {
	/**
	 * Broker port shared by the jobs (-mqtt_port) and by every mosquitto_pub and mosquitto_sub
	 * call.
	 */
	static final String MQTT_PORT = System.getProperty("eg.mqtt.port", "1883");
	static String installDir;
	static File mqsiDir;
	/**
	 * Topics that received a retained message; duplicates are possible when a topic is published
	 * more than once.
	 */
	static ArrayList published = new ArrayList();

	@BeforeAll
	static void setUp() throws Exception {
		File home = Files.createTempDirectory("egiib").toFile();
		new File(home, "bin").mkdirs();
		installDir = EgInstallInfo.getInstallDir();
		EgInstallInfo.setInstallDir(home.getPath());
		mqsiDir = new File(home, "mqsi");
		mqsiDir.mkdirs();
		// The link targets resolve against the working directory, so the tests must run from a
		// folder beside stubs.
		for (String command : new String[] { "mqsiprofile", "mqsilist" })
			Files.createSymbolicLink(new File(mqsiDir, command).toPath(), new File("../stubs/bin/" + command).getAbsoluteFile().toPath());
		// Three nodes: NODE1 is running with a tcp URI, NODE2 is stopped, and NODE3 is running
		// with an http URI and no queue manager. nodeStatusFromTheNodesCommand checks the measures
		// each line yields.
		Files.write(new File(mqsiDir, "mqsilist.txt").toPath(), ("BIP1284I: Integration node 'NODE1' with default queue manager 'QM1'"
				+ " and administration URI 'tcp://127.0.0.1:4414' is running.\n"
				+ "BIP1285I: Integration node 'NODE2' on queue manager 'QM2' is stopped.\n"
				+ "BIP1325I: Integration node 'NODE3' with administration URI 'http://127.0.0.1:4416' is running.\n"
				+ "BIP8071I: Successful command completion.\n").getBytes("UTF-8"));
	}

	@AfterAll
	static void tearDown() throws Exception {
		// Publishing a null retained message removes the stored retained message of the topic, so
		// later runs against the same broker start without it.
		for (Object topic : published)
			mosquittoPub((String) topic, null);
		EgInstallInfo.setInstallDir(installDir);
	}

	/** Publishes a retained message (none: clears the retained message of the topic). */
	static void mosquittoPub(String topic, String message) throws Exception {
		// -r marks the message retained, -q 1 asks for at-least-once delivery, and -n sends an
		// empty message for the clearing case.
		ProcessBuilder pb = message == null ? new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", MQTT_PORT, "-r", "-n", "-t", topic)
				: new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", MQTT_PORT, "-r", "-q", "1", "-t", topic, "-m", message);
		Process p = pb.inheritIO().start();
		// A nonzero exit, for example when no broker listens on the port, fails the test at once
		// instead of letting the job time out empty.
		assertEquals(0, p.waitFor(), "mosquitto_pub reaches the broker on 127.0.0.1:" + MQTT_PORT);
		// Only real messages are recorded, so the clearing calls made by tearDown() do not add
		// topics while it loops over the list.
		if (message != null)
			published.add(topic);
	}

	static GenericTest job(String name, String node, int mCount) throws Exception {
		// A timeout of 2 sets how long a job stays subscribed, which bounds each job run and the
		// publishing loop of measuresWhilePublishing.
		String[] args = { "-host", "127.0.0.1", "-port", "4414", "-rptName", "iib_" + node, "-mCount", "" + mCount, "-node_name", node,
				"-mqsiprofile_location", mqsiDir.getPath(), "-timeout", "2", "-mqtt_port", MQTT_PORT, "-user", "none", "-password", "none" };
		GenericTest test = (GenericTest) Class.forName(name).getConstructor(String[].class).newInstance((Object) args);
		test.computeMeasures(new Hashtable());
		return test;
	}

	/** The measures of each descriptor info of the test. */
	static Hashtable measures(EgTest test) {
		Hashtable all = new Hashtable();
		for (Enumeration e = test.results.keys(); e.hasMoreElements();) {
			String index = (String) e.nextElement();
			ArrayList values = new ArrayList();
			for (String v : ((EgResultSet) test.results.get(index)).values)
				values.add(Double.valueOf(v));
			// Keeps what follows the first separator in the index. For example, an index ending in
			// the separator and then NODE1/EG1/FlowA becomes NODE1/EG1/FlowA; an index ending
			// right at the separator becomes "".
			all.put(index.substring(index.indexOf(EgTest.infoFieldSeparator) + EgTest.infoFieldSeparator.length()), values);
		}
		return all;
	}

	@Test
	void nodeStatusFromTheNodesCommand() throws Exception {
		Hashtable m = measures(job("IIBIntNodeStTest", "none", 2));
		assertEquals(Arrays.asList(100.0, 100.0), m.get("NODE1"));
		assertEquals(Arrays.asList(0.0, 0.0), m.get("NODE2"));
		// NODE3's second measure is -5 while NODE1's is 100, and the size check proves no other
		// node line, such as the completion line, became a descriptor.
		assertEquals(Arrays.asList(100.0, -5.0), m.get("NODE3"));
		assertEquals(3, m.size());
	}

	@Test
	void maximumElapsedTimeOfEachFlowWhileTheNodeRuns() throws Exception {
		String stats = "{\"WMQIStatisticsAccounting\":{\"RecordType\":\"Archive\",\"MessageFlow\":{\"BrokerLabel\":\"NODE1\","
				+ "\"ExecutionGroupName\":\"EG1\",\"MessageFlowName\":\"FlowA\",\"MaximumElapsedTime\":5321}}}";
		// Retained, so the job gets it as soon as it subscribes, even though it was published
		// before the job started.
		mosquittoPub("IBM/IntegrationBus/NODE1/Statistics/JSON/Archive/EG1/FlowA", stats);
		assertEquals(Arrays.asList(5321.0), measures(job("IIBMsgElpMaxTest", "NODE1", 1)).get("NODE1/EG1/FlowA"));
		// a stopped node is not asked for its statistics
		assertTrue(measures(job("IIBMsgElpMaxTest", "NODE2", 1)).isEmpty());
	}

	@Test
	void terminalInvocationsAreSummedPerNodeOfTheFlow() throws Exception {
		String stats = "{\"WMQIStatisticsAccounting\":{\"RecordType\":\"Archive\",\"MessageFlow\":{\"BrokerLabel\":\"NODE3\","
				+ "\"ExecutionGroupName\":\"EG2\"},\"Nodes\":[{\"Label\":\"Compute1\",\"TerminalStatistics\":["
				+ "{\"Label\":\"catch\",\"CountOfInvocations\":3},{\"Label\":\"catch\",\"CountOfInvocations\":4},"
				+ "{\"Label\":\"failure\",\"CountOfInvocations\":1},{\"Label\":\"out\",\"CountOfInvocations\":9}]}]}}";
		mosquittoPub("IBM/IntegrationBus/NODE3/Statistics/JSON/Archive/EG2/FlowB", stats);
		// The two catch terminals sum to 3 + 4 = 7 and failure gives 1. The out terminal is not
		// among the measures, and the middle measure, which no terminal in the message counts,
		// stays -5.
		assertEquals(Arrays.asList(7.0, -5.0, 1.0), measures(job("IIBTermStatTest", "NODE3", 3)).get("NODE3/EG2/Compute1"));
	}

	@Test
	void subscriptionAndExpiryEventsAreCounted() throws Exception {
		// clears (empty retained messages) events an earlier run left on the topics the job reads
		new ProcessBuilder("mosquitto_sub", "-h", "127.0.0.1", "-p", MQTT_PORT, "-t", "IBM/IntegrationBus/+/Subscription/#", "-t",
				"IBM/IntegrationBus/+/Expiry/#", "--retained-only", "--remove-retained", "-W", "1").inheritIO().start().waitFor();
		mosquittoPub("IBM/IntegrationBus/NODE1/Subscription", "<Broker label=\"NODE1\"/>");
		// One retained subscription event and no expiry event give 1 and 0, reported under the
		// empty info.
		assertEquals(Arrays.asList(1.0, 0.0), measures(job("IIBSubExpEvtTest", "NODE1", 2)).get(""));
	}

	/** A broker that needs TLS: the ssl flag and the certificate files are taken from the parameters (a .jks CA file is a key store). */
	@Test
	void tlsParametersAreRead() throws Exception {
		// Only the constructors run here, so no broker or node command is needed.
		for (String name : new String[] { "IIBTermStatTest", "IIBMsgElpMaxTest", "IIBSubExpEvtTest" }) {
			Object test = Class.forName(name).getConstructor(String[].class).newInstance((Object) new String[] { "-host", "127.0.0.1",
					"-port", "4414", "-rptName", "iib_tls", "-mqsiprofile_location", mqsiDir.getPath(), "-ssl", "true", "-ca_cert_file", "ca.jks", "-client_key_password", "changeit" });
			// Reads the fields by reflection; a .jks CA file name must set usingJKS as well as the
			// ssl flag.
			assertTrue(Class.forName(name).getDeclaredField("isSSL").getBoolean(test), name);
			assertTrue(Class.forName(name).getDeclaredField("usingJKS").getBoolean(test), name);
		}
	}

	/** Runs the job while a node publishes (not retained) the message on the topic, every 200 ms until the job ends. */
	static Hashtable measuresWhilePublishing(String name, String node, int mCount, String topic, String message) throws Exception {
		// One-element array so the lambda, which may only capture effectively final locals, can
		// hand the job back.
		GenericTest[] test = new GenericTest[1];
		Thread run = new Thread(() -> assertDoesNotThrow(() -> test[0] = job(name, node, mCount)));
		run.start();
		// join(200) waits up to 200 ms at a time; while the job thread is alive, another message
		// is published. The messages are not retained, so only a subscribed job sees them and
		// nothing needs clearing in tearDown().
		for (run.join(200); run.isAlive(); run.join(200))
			new ProcessBuilder("mosquitto_pub", "-h", "127.0.0.1", "-p", MQTT_PORT, "-q", "1", "-t", topic, "-m", message).inheritIO().start().waitFor();
		// Reads the job the thread stored; by now the loop has seen the thread end.
		return measures(test[0]);
	}

	@Test
	void statisticsAndEventsPublishedWhileTheJobsAreSubscribedAreReported() throws Exception {
		assertEquals(Arrays.asList(77.0), measuresWhilePublishing("IIBMsgElpMaxTest", "NODE1", 1, "IBM/IntegrationBus/NODE1/Statistics/JSON/Archive/EG1/FlowC",
				"{\"WMQIStatisticsAccounting\":{\"RecordType\":\"Archive\",\"MessageFlow\":{\"BrokerLabel\":\"NODE1\","
						+ "\"ExecutionGroupName\":\"EG1\",\"MessageFlowName\":\"FlowC\",\"MaximumElapsedTime\":77}}}").get("NODE1/EG1/FlowC"));
		// Only a catch terminal with count 2 is sent, so the other two measures stay -5.
		assertEquals(Arrays.asList(2.0, -5.0, -5.0), measuresWhilePublishing("IIBTermStatTest", "NODE3", 3, "IBM/IntegrationBus/NODE3/Statistics/JSON/Archive/EG3/FlowD",
				"{\"WMQIStatisticsAccounting\":{\"RecordType\":\"Archive\",\"MessageFlow\":{\"BrokerLabel\":\"NODE3\",\"ExecutionGroupName\":\"EG3\"},"
						+ "\"Nodes\":[{\"Label\":\"Compute2\",\"TerminalStatistics\":[{\"Label\":\"catch\",\"CountOfInvocations\":2}]}]}}").get("NODE3/EG3/Compute2"));
		// Index 1 is the expiry count, which the Expiry topic raises to 1.
		assertEquals(1.0, ((ArrayList) measuresWhilePublishing("IIBSubExpEvtTest", "NODE1", 2, "IBM/IntegrationBus/NODE1/Expiry", "<Broker label=\"NODE1\"/>").get("")).get(1));
	}

	@Test
	void statisticsAndEventDocumentsAreParsed() throws Exception {
		IIBStatisticsAccountingParserHandler stats = new IIBStatisticsAccountingParserHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<WMQIStatisticsAccounting RecordType=\"Archive\">"
				+ "<MessageFlow ExecutionGroupName=\"EG1\" MessageFlowName=\"F1\" StartDate=\"2024-03-05\" StartTime=\"10:00:00.120\""
				+ " EndDate=\"2024-03-05\" EndTime=\"10:05:00.900\" TotalElapsedTime=\"10\" MaximumElapsedTime=\"4\" TotalCPUTime=\"3\""
				+ " MaximumCPUTime=\"1\" TotalInputMessages=\"20\" TotalSizeOfInputMessages=\"2048\" TimesMaximumNumberOfThreadsReached=\"0\""
				+ " TotalNumberOfMQErrors=\"0\" TotalNumberOfMessagesWithErrors=\"2\" TotalNumberOfErrorsProcessingMessages=\"1\""
				+ " TotalNumberOfCommits=\"18\" TotalNumberOfBackouts=\"2\"/><Nodes><NodeStatistics Label=\"Compute\" TotalElapsedTime=\"6\""
				+ " MaximumElapsedTime=\"2\" TotalCPUTime=\"1\" MaximumCPUTime=\"1\" CountOfInvocations=\"20\"/></Nodes>"
				+ "</WMQIStatisticsAccounting>").getBytes("UTF-8")), stats);
		Hashtable all = stats.getAllDataHashtable();
		// Index 1 of the flow list holds MaximumElapsedTime, 4 in the document above.
		assertEquals(Double.valueOf(4), ((ArrayList) ((Hashtable) all.get("MSG")).get("EG1/F1")).get(1));
		// The start and end times are five minutes and 0.78 s apart, and the expected 300 rather
		// than 300.78 fixes the interval at whole seconds.
		assertEquals(Arrays.asList(Double.valueOf(300)), ((Hashtable) all.get("INTERVAL")).get("EG1/F1"));
		// Node lists are keyed by the flow key, a colon, and the node label; index 4 holds
		// CountOfInvocations, 20 here.
		assertEquals(Double.valueOf(20), ((ArrayList) ((Hashtable) all.get("NODE")).get("EG1/F1:Compute")).get(4));

		IIBSubExpEvtParserHandler events = new IIBSubExpEvtParserHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(("<Event><Broker label=\"NODE1\">"
				+ "<StatusChange old=\"running\" new=\"stopped\"/></Broker></Event>").getBytes("UTF-8")), events);
		// The broker label maps to the new attribute of its StatusChange, not to the old one.
		assertEquals("stopped", ((Hashtable) events.getAllDataHashtable().get("Broker")).get("NODE1"));
	}
}
