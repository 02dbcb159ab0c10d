/*
 * Exercises the agent's transaction monitoring jobs: a temporary directory, made the install
 * directory once before all tests, holds the ini files each test writes and the agent reads.
 * Socket tests play the profiler on the loopback address, either against a ClientSocketHandler run
 * on a thread of this JVM or through the BTMOffloadSocketListener, then poll what the component's
 * UPD manager stored. Tests that need a whole agent start StartApm in a second JVM and wait for
 * the files it writes, and discovery starts a third JVM, DiscoveryTarget, for the agent to find.
 * The install directory is shared by all tests, so files one test writes stay for later ones
 * unless overwritten or deleted.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.TreeSet;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgInstallInfo;
import com.eg.apm.APMComponent;
import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMLanguage;
import com.eg.apm.BTMConfigWriter;
import com.eg.apm.BTMOffloadSocketListener;
import com.eg.apm.ClientSocketHandler;
import com.eg.apm.SocketIpSelectorUtil;
import com.eg.apm.Status;
import com.eg.jtm.BTMConstants;
import com.eg.jtm.MethodInfo;
import com.sun.net.httpserver.HttpServer;

import standin.ManagerStandIn;

/**
 * The transaction monitoring jobs of the agent: the listener and socket handler that receive what
 * the Java and Node.js profilers send (the test plays the profiler on 127.0.0.1), the writer of the
 * component configuration files, the exchange of GUIDs and settings with the manager (its
 * stand-in), and the discovery of the Java processes of this host (a JVM the test starts).
 */
public class ApmAgentJobsTests {

	/**
	 * The agent's eg_apm.ini for these tests: the discovery settings, and the settings the
	 * configuration is read with (an installation ships them all).
	 */
	static final String APM_INI = "[EGAPM_DISCOVERY]\nSeparator=|\nJava_Process_Discovery_Modes=JPH\n"
			+ "Java_Process_Discovery_Modes_For_ContainerZ=JPH\n[EXECUTABLE_INCLUDE_LIST]\nInclude=.*java.*\n"
			+ "[EXECUTABLE_EXCLUDE_LIST]\nExclude=.*javaws.*\n[CMD_LINE_INCLUDE_LIST]\nInclude=.*ApmDiscoveryTarget.*\n"
			+ "[CMD_LINE_EXCLUDE_LIST]\nExclude=.*EgMainAgent.*\n[JAVA_VERSION_INCLUDE_LIST]\nInclude=.*(?i)OpenJDK.*\n"
			+ "[JAVA_VERSION_EXCLUDE_LIST]\nExclude=.*OpenJ9.*\n[SYSTEM_PROPERTY_EXCLUDE_LIST]\nExclude=.*nothing.excluded.*\n"
			+ "[APM_DISCOVERY_INI_CLEANUP]\nCLEANUP_TIME_UNIT=MM\nNOTMANAGED_DELETE_THRESHOLD_FOR_CONTAINER_SERVERS=6\n"
			+ "NOTMANAGED_DELETE_THRESHOLD_FOR_NONCONTAINER_SERVERS=24\n[APM_DISCOVERY]\nBTM_Discovery_Data_Transmit_Mode=eg\n"
			+ "Container_BTM_Discovery_Data_Transmit_Mode=apm\n[APM_DISCOVERY_CLEANUP]\nApm_Discovery_Cleanup=false\n";

	/**
	 * The temporary install directory; write() and the child JVMs resolve their paths against it.
	 */
	static File home;
	static String installDir;

	@BeforeAll
	static void install() throws Exception {
		// Saved first so restore() can put back the static install directory other test classes
		// rely on.
		installDir = EgInstallInfo.getInstallDir();
		home = Files.createTempDirectory("egapm").toFile();
		new File(home, "agent/config").mkdirs();
		new File(home, "lib").mkdirs();
		// A relative path, so the tests must run with the module root as the working directory.
		Files.copy(new File("src/main/dist/lib/eg_logback.properties").toPath(), new File(home, "lib/eg_logback.properties").toPath());
		EgInstallInfo.setInstallDir(home.getPath());
	}

	@AfterAll
	static void restore() {
		EgInstallInfo.setInstallDir(installDir);
	}

	static void write(String path, String text) throws Exception {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static byte[] serialize(Object object) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		// Closing flushes the stream's buffered block data; without it the returned bytes could be
		// cut short.
		out.close();
		return bytes.toByteArray();
	}

	/** Sends one message the way the Java profiler does: its size, then the serialized object. */
	static Object send(ObjectOutputStream out, ObjectInputStream in, Object message) throws Exception {
		byte[] data = serialize(message);
		// The length goes out as a 4-byte int before the bytes, and readObject then blocks until
		// the handler answers with an object such as "OK".
		out.writeInt(data.length);
		out.write(data);
		out.flush();
		return in.readObject();
	}

	static Socket connectHandler(APMLanguage language) throws Exception {
		// Port 0 picks a free port and the backlog of 1 queues the client's connect, so it can
		// happen before accept; the server socket is closed once the one connection is handed to
		// the handler thread.
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		Thread handler = new Thread(new ClientSocketHandler(server.accept(), language));
		handler.setDaemon(true);
		handler.start();
		server.close();
		// A handler that never answers fails the test after 20 s instead of hanging it.
		client.setSoTimeout(20000);
		return client;
	}

	static Hashtable waitForPattern(APMComponent component, String entity, String pattern) throws Exception {
		// Up to 100 polls 100 ms apart, about 10 s, for the pattern to appear among the entity's
		// measures.
		for (int i = 0; i < 100; i++) {
			Hashtable measures = component.getUPDManager().getMeasures(true, entity);
			if (measures.get(pattern) != null) {
				return (Hashtable) measures.get(pattern);
			}
			Thread.sleep(100);
		}
		throw new AssertionError(pattern + " not received");
	}

	@Test
	void socketHandlerStoresTheTransactionsAJavaProfilerSends() throws Exception {
		APMComponentIDRepository repository = APMComponentIDRepository.getRepository();
		// Registered first: an unknown GUID is answered "UNMONITORED HOST", as the next test
		// shows.
		repository.registerComponent("GUID-J1", "BusinessTransTest", "shop", "127.0.0.1", "8080", "Tomcat_server", APMLanguage.JAVA);
		APMComponent component = repository.getAPMComponent("GUID-J1");
		Socket socket = connectHandler(APMLanguage.JAVA);
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			// The header is flushed before the ObjectInputStream is made, because that constructor
			// blocks reading the peer's header; both sides would otherwise wait on each other.
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());

			assertEquals("OK", send(out, in, "HeartBeatCheck!;-;!GUID-J1"));
			assertEquals(Status.HEART_BEATING, component.getHeartbeatStatus());

			// With these times, isSlowURL (1000 <= t < 5000) holds for 1500 only and isStalled (t
			// >= 5000) for 9000 only.
			long[] times = { 1500, 200, 9000 };
			for (int i = 0; i < times.length; i++) {
				MethodInfo transaction = new MethodInfo();
				transaction.setType("Web");
				transaction.setExecutionTime(Long.valueOf(times[i]));
				Properties props = transaction.getProperties();
				props.put("JvmGUID", "GUID-J1");
				props.put("NodeID", "shop:8080");
				props.put("PS", "/cart");
				props.put("requestID", "/cart?item=" + i + " @ 01/02/2025 10:00:0" + i);
				props.put("GUID", "t" + i + "#~#1");
				props.put("isSlowURL", Boolean.valueOf(times[i] >= 1000 && times[i] < 5000));
				props.put("isStalled", Boolean.valueOf(times[i] >= 5000));
				assertEquals("OK", send(out, in, transaction));
			}
		} finally {
			socket.close();
		}
		assertEquals(Status.MANAGED_OFFLOAD, component.getStatus());
		Hashtable cart = waitForPattern(component, "BusinessTransTest", "/cart");
		// The counts may still lag; up to 5 s more is waited until the transaction count reaches
		// 3.
		for (int i = 0; i < 50 && ((Double) ((ArrayList) cart.get("patternData")).get(0)).doubleValue() < 3; i++) {
			Thread.sleep(100);
			cart = waitForPattern(component, "BusinessTransTest", "/cart");
		}
		ArrayList counters = (ArrayList) cart.get("patternData");
		// Expected counters: 3 transactions, 1500 + 200 + 9000 = 10700 ms in all, 1 slow taking
		// 1500 ms, 1 stalled, 1 healthy (the 200 ms one) and 3 entry points.
		assertEquals(3.0, counters.get(0), "transactions");
		assertEquals(10700.0, counters.get(1), "time of all");
		assertEquals(1.0, counters.get(2), "slow");
		assertEquals(1500.0, counters.get(3), "time of the slow one");
		assertEquals(1.0, counters.get(6), "stalled");
		assertEquals(1.0, counters.get(8), "healthy");
		assertEquals(3.0, counters.get(10), "entry points");
		assertEquals(1, ((ArrayList) cart.get("SlowURLLists")).size());
	}

	@Test
	void socketHandlerRefusesAComponentThatIsNotManaged() throws Exception {
		Socket socket = connectHandler(APMLanguage.JAVA);
		try {
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			MethodInfo transaction = new MethodInfo();
			// This GUID is never registered.
			transaction.getProperties().put("JvmGUID", "GUID-UNKNOWN");
			assertEquals("UNMONITORED HOST", send(out, in, transaction));
		} finally {
			socket.close();
		}
	}

	@Test
	void socketHandlerParsesWhatANodeProfilerSends() throws Exception {
		APMComponentIDRepository repository = APMComponentIDRepository.getRepository();
		repository.registerComponent("GUID-N1", "NodeTransTest", "api", "127.0.0.1", "3000", "NodeJS", APMLanguage.NODEJS);
		APMComponent component = repository.getAPMComponent("GUID-N1");
		Socket socket = connectHandler(APMLanguage.NODEJS);
		try {
			PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
			// One JSON array per line; a resTime of 4500 lies between the slow threshold 4000 and
			// the stall threshold 60000, so it counts as slow.
			out.println("[{\"componentId\":\"GUID-N1\",\"btm\":{\"uri\":\"/api/items\",\"name\":\"/api/items\",\"resTime\":4500,"
					+ "\"slowUrlThreshold\":\"4000\",\"stallUrlThreshold\":\"60000\",\"statusCode\":200,\"eg_guid\":\"n1\","
					+ "\"nodeOrder\":\"1\",\"reqTime\":\"01/02/2025 10:00:00\"}}]");
			InputStreamReader in = new InputStreamReader(socket.getInputStream());
			char[] answer = new char[2];
			assertEquals(2, in.read(answer));
			assertEquals("OK", new String(answer));
			// Ends the profiler's side of the stream; the handler is then expected to close, so
			// read returns -1.
			socket.shutdownOutput();
			assertEquals(-1, in.read(), "the handler closes a connection the profiler closed");
		} finally {
			socket.close();
		}
		ArrayList counters = (ArrayList) waitForPattern(component, "NodeTransTest", "/api/items").get("patternData");
		assertEquals(1.0, counters.get(0));
		assertEquals(4500.0, counters.get(1));
		assertEquals(1.0, counters.get(2), "slow");
	}

	static int freePort() throws Exception {
		// Closing the socket frees the port for the listener or child JVM to bind.
		try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			return s.getLocalPort();
		}
	}

	/** Where the agent's listener of the Java profilers is to listen, and other lines of its settings. */
	static void offloadPort(int port, String... lines) throws Exception {
		// Overwrites the previous test's settings; the extra lines follow the port line.
		write("agent/config/eg_agentTests.ini", "[BTM_OFFLOAD_SETTINGS]\nOffload_Server_Socket_IP=127.0.0.1\nJava_Server_Socket_Ports=" + port + "\n" + String.join("", lines));
	}

	/** Starts the listener of the Java profilers and waits up to 60 s for it to listen. */
	static void startListener() throws Exception {
		new BTMOffloadSocketListener(APMLanguage.JAVA).start();
		// 600 polls of 100 ms give the 60 s wait.
		for (int i = 0; i < 600 && !SocketIpSelectorUtil.getInstance().isServerSocketIpListening(); i++) {
			Thread.sleep(100);
		}
	}

	@Test
	void listenerHandsAProfilersConnectionToItsHandler() throws Exception {
		write("agent/config/eg_apm.ini", APM_INI);
		int port = freePort();
		offloadPort(port);
		APMComponentIDRepository.getRepository().registerComponent("GUID-L1", "BusinessTransTest", "shop", "127.0.0.1", "8081", "Tomcat_server", APMLanguage.JAVA);
		startListener();
		// The listener is expected to pick the address given as Offload_Server_Socket_IP.
		assertEquals("127.0.0.1", SocketIpSelectorUtil.getInstance().getCurrentListeningIp());
		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.setSoTimeout(20000);
			ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			out.flush();
			ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
			assertEquals("OK", send(out, in, "HeartBeatCheck!;-;!GUID-L1"));
		} finally {
			socket.close();
		}
		assertEquals(Status.HEART_BEATING, APMComponentIDRepository.getRepository().getAPMComponent("GUID-L1").getHeartbeatStatus());
	}

	@Test
	void listenerClosesASilentProfilersConnectionAfterTheSocketTimeout() throws Exception {
		write("agent/config/eg_apm.ini", APM_INI);
		int port = freePort();
		// A 1000 ms socket timeout; 900 ms is the lower bound the test accepts for the close.
		offloadPort(port, "Socket_Timeout=1000\n");
		startListener();
		Socket socket = new Socket("127.0.0.1", port);
		try {
			socket.setSoTimeout(20000);
			// Only the stream header is sent, no message, so the connection stays silent until the
			// agent closes it and readAllBytes returns.
			new ObjectOutputStream(socket.getOutputStream()).flush();
			long start = System.currentTimeMillis();
			socket.getInputStream().readAllBytes();
			assertTrue(System.currentTimeMillis() - start >= 900, "closed before the timeout");
		} finally {
			socket.close();
		}
	}

	@Test
	void selectorAsksTheListenerNotThePort() throws Exception {
		write("agent/config/eg_apm.ini", APM_INI);
		// A socket that is not the agent's listener, on the port the settings name.
		ServerSocket other = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		offloadPort(other.getLocalPort());
		other.setSoTimeout(500);
		assertFalse(SocketIpSelectorUtil.getInstance().isServerSocketIpListening(), "another program's port");
		// accept timing out after 500 ms shows the selector never connected to the port while
		// deciding.
		assertThrows(SocketTimeoutException.class, other::accept, "the selector connected");
		other.close();
		startListener();
		assertTrue(SocketIpSelectorUtil.getInstance().isServerSocketIpListening());
	}

	@Test
	void nodeJsListenerHandsAProfilersLineToTheNodeJsHandler() throws Exception {
		write("agent/config/eg_apm.ini", APM_INI);
		int port = freePort();
		// The Java port is free but unused here; the Node.js listener gets its own port in the
		// child JVM, which has no manager ("0").
		offloadPort(freePort(), "NodeJS_Server_Socket_Ports=" + port + "\n");
		Process agent = startApm("0", "nodejs.out");
		Socket socket = null;
		try {
			// The child JVM needs time to start, so connecting is retried every 100 ms for up to
			// 60 s.
			for (int i = 0; i < 600 && socket == null; i++) {
				try {
					socket = new Socket("127.0.0.1", port);
				} catch (ConnectException e) {
					Thread.sleep(100);
				}
			}
			socket.setSoTimeout(20000);
			new PrintWriter(socket.getOutputStream(), true).println("OFFLOAD - PING");
			// "OFFLOAD - PONG" is 14 characters.
			char[] answer = new char[14];
			assertEquals(14, new InputStreamReader(socket.getInputStream()).read(answer));
			assertEquals("OFFLOAD - PONG", new String(answer));
		} finally {
			if (socket != null) {
				socket.close();
			}
			agent.destroy();
		}
	}

	@Test
	void configWriterWritesTheSettingsOfEachComponentIntoItsPropsFile() throws Exception {
		// The key is server type ^ IP ^ nick ^ port, mapped to the component's GUID.
		write("agent/config/eg_apmGuid.ini", "[APM_GUID_MAPPING_WITH_NICK]\nTomcat_server^127.0.0.1^shop^8080=GUID-C1\n");
		// The SQL template lists defaults 200 and false for the keys sql.cutoff and sql.capture;
		// the assertions show values from eg_apmconfig.ini replace them by position.
		write("agent/config/eg_apm.ini", APM_INI + "[SQL_TEMPLATE]\nSQL_SETTINGS=200~|~false%|%sql.cutoff~|~sql.capture\n"
				+ "[URL_TEMPLATE]\nURL_SETTINGS=10%|%url.segments\n");
		// GUID-C10 has GUID-C1 as a prefix; the assertions expect GUID-C1's 500, not its 900.
		write("agent/config/eg_apmconfig.ini", "[SQL_SETTINGS]\nGUID-C1=SQL_TEMPLATE~%~500~|~true\nGUID-C10=SQL_TEMPLATE~%~900~|~false\n"
				+ "[URL_SETTINGS]\nGUID-C1=URL_TEMPLATE~%~10\n");
		TreeSet guids = new TreeSet();
		guids.add("GUID-C1");
		BTMConfigWriter.getInstance().btmConfigAgentWriter(guids);

		File props = new File(BTMConstants.BTM_CONFIG_DIR_PATH + "GUID-C1.props");
		assertTrue(props.isFile(), props.getPath());
		Properties written = new Properties();
		FileInputStream in = new FileInputStream(props);
		try {
			written.load(in);
		} finally {
			in.close();
		}
		assertEquals("GUID-C1", written.getProperty("COMPONENT_GUID"));
		// Built from the nick and port of the GUID mapping: shop and 8080.
		assertEquals("[shop:8080]", written.getProperty("NODE_ID"));
		assertEquals("500", written.getProperty("sql.cutoff"));
		assertEquals("true", written.getProperty("sql.capture"));
		// 10 equals the URL template's default, so the key is absent.
		assertFalse(written.containsKey("url.segments"), "a setting left at its template default is not written");
	}

	/** A JVM for the discovery to find: a "Tomcat" listening on a port of 127.0.0.1. */
	public static class DiscoveryTarget {
		public static void main(String[] args) throws Exception {
			// Port 0 on the loopback address; the port is printed so the test knows what discovery
			// should report.
			ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
			System.out.println(server.getLocalPort());
			System.out.flush();
			// Stays alive for discovery to find it; the test destroys it first.
			Thread.sleep(120000);
		}
	}

	/**
	 * Starts the agent's transaction monitoring parts in its own JVM (their settings are read once,
	 * from the install directory), as EgMainAgent does once its licence is granted: on an agent
	 * object made without EgMainAgent's constructor, which asks the manager for the licence. Its
	 * arguments: the manager's port.
	 */
	public static class StartApm {
		public static void main(String[] args) throws Exception {
			EgMainAgent.mgrIp = "127.0.0.1";
			// The manager's port from the command line; the tests pass "0" when they run no
			// manager.
			EgMainAgent.port = args[0];
			EgMainAgent.ipStr = "127.0.0.1";
			AgentJobsTests.agentWithoutItsStart().startApm();
			// Keeps this JVM alive while the agent's threads run; the test destroys the process.
			Thread.sleep(180000);
		}
	}

	/** The options go before the class path: the process API reads only the first 4 KB of a command line. */
	static ProcessBuilder java(String mainClass, String... extra) throws Exception {
		ArrayList command = new ArrayList();
		// The child runs the same Java runtime as the test.
		command.add(System.getProperty("java.home") + "/bin/java");
		for (int i = 0; i < extra.length; i++) {
			command.add(extra[i]);
		}
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		// Error output is merged into the standard output, so one redirect captures both.
		return new ProcessBuilder(command).redirectErrorStream(true);
	}

	static Process startApm(String mgrPort, String output) throws Exception {
		// Points the child agent at the temporary install directory.
		ProcessBuilder agent = java("ApmAgentJobsTests$StartApm", "-DegurkhaInstallDir=" + home.getPath());
		// Added after the main class, so it becomes args[0].
		agent.command().add(mgrPort);
		// Output goes to a file under home, so no unread pipe can fill and block the child.
		return agent.redirectOutput(new File(home, output)).start();
	}

	/** Waits up to 90 s for the file to hold the text; returns the file's text. */
	static String waitFor(String path, String text) throws Exception {
		File file = new File(home, path);
		String lines = "";
		// 900 polls of 100 ms give the 90 s; the last text read is returned even without a match,
		// for the caller's assertion to report.
		for (int i = 0; i < 900 && !lines.contains(text); i++) {
			Thread.sleep(100);
			lines = file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
		}
		return lines;
	}

	@Test
	void discoveryFindsTheServerTypeAndPortOfAJavaProcess() throws Exception {
		// Removes a file a previous run left, so the wait cannot match old content.
		new File(home, "agent/config/eg_apm_app_discovery.ini").delete();
		// Turns on process-based discovery with no start-up delay.
		write("agent/config/eg_apm.ini", APM_INI.replace("[EGAPM_DISCOVERY]\n", "[EGAPM_DISCOVERY]\neG_Process_Based_Discovery=true\n"
				+ "Java_Process_Discovery=true\neG_Process_Based_Discovery_StartUp_Delay_Time=0\neG_Process_Based_Discovery_Rediscovery_Time=10\n"));
		offloadPort(freePort());
		// -Dmarker makes the command line match the include pattern .*ApmDiscoveryTarget.*, and
		// -Dcontainer carries the class name the expected server type is found by.
		Process target = java("ApmAgentJobsTests$DiscoveryTarget", "-Dmarker=ApmDiscoveryTarget", "-Dcontainer=org.apache.catalina.startup.Bootstrap").start();
		Process agent = null;
		try {
			// The first line the target prints is its listening port.
			String port = new BufferedReader(new InputStreamReader(target.getInputStream())).readLine();
			agent = startApm("0", "discovery.out");
			// The expected entry is :<port>:Tomcat_server=<pid of the target>.
			String lines = waitFor("agent/config/eg_apm_app_discovery.ini", ":" + port + ":Tomcat_server=" + target.pid());
			assertTrue(lines.startsWith("[JAVA_PROCESS_HANDLE_DISCOVERY]"), lines);
			assertTrue(lines.contains(":" + port + ":Tomcat_server=" + target.pid()), lines);
		} finally {
			if (agent != null) {
				agent.destroy();
			}
			target.destroy();
		}
	}

	@Test
	void dataContributorStoresTheGuidsAndSettingsTheManagerServes() throws Exception {
		File mgrDir = Files.createTempDirectory("egapmmgr").toFile();
		HttpServer manager = ManagerStandIn.start(0, mgrDir);
		Process agent = null;
		try {
			int mgrPort = manager.getAddress().getPort();
			// The setup file names the local manager started above on its port.
			write("agent/config/eg_setup.ini", "[127.0.0.1:" + mgrPort + "]\nmanager=127.0.0.1\nport=" + mgrPort + "\nssl=false\n");
			write("agent/config/eg_apm.ini", APM_INI + "[APM]\nAPM_Monitoring=true\n[SQL_TEMPLATE]\nSQL_SETTINGS=200~|~false%|%sql.cutoff~|~sql.capture\n");
			offloadPort(freePort());
			Files.createDirectories(new File(mgrDir, "apm").toPath());
			Files.write(new File(mgrDir, "apm/eg_apmGuid.ini").toPath(), "[127.0.0.1]\nTomcat_server^127.0.0.1^shop^8082=GUID-D1\n".getBytes(StandardCharsets.UTF_8));
			Files.write(new File(mgrDir, "apm/eg_apmconfig.ini").toPath(), "[SQL_SETTINGS]\nGUID-D1=SQL_TEMPLATE~%~700~|~true\n".getBytes(StandardCharsets.UTF_8));
			agent = startApm("" + mgrPort, "contributor.out");

			// the first pass, 30 s after the start, asks for the GUIDs, then for the settings
			Properties props = new Properties();
			// The props file is loaded once sql.cutoff appears in it, which shows the settings
			// arrived after the GUIDs.
			props.load(new StringReader(waitFor("agent/btm/config/GUID-D1.props", "sql.cutoff")));
			assertEquals("[shop:8082]", props.getProperty("NODE_ID"));
			assertEquals("700", props.getProperty("sql.cutoff"));
		} finally {
			if (agent != null) {
				agent.destroy();
			}
			manager.stop(0);
		}
	}
}
