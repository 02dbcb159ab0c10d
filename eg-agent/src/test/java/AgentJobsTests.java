import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.registry.LocateRegistry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.apm.DataTransmitter;
import com.sun.net.httpserver.HttpServer;

import standin.ManagerStandIn;
import sun.reflect.ReflectionFactory;

/**
 * The jobs of the agent's own monitoring: EgManagementTest reads an MBean of a JMX server this test
 * runs, EgHelperProcessTest counts the agent's and manager's monitor processes this test starts;
 * EgMgrUpload uploads the agent's data to the manager stand-in.
 */
public class AgentJobsTests {

	/**
	 * Temporary install directory shared by every test; write resolves its paths against it.
	 */
	static File home;
	static String installDir;

	@BeforeAll
	static void install() throws Exception {
		installDir = EgInstallInfo.getInstallDir();
		home = Files.createTempDirectory("egjobs").toFile();
		new File(home, "agent/logs").mkdirs();
		new File(home, "manager/logs").mkdirs();
		// From here on EgInstallInfo.getInstallDir answers the temp home, so the code under test
		// reads and writes there.
		EgInstallInfo.setInstallDir(home.getPath());
	}

	@AfterAll
	static void restore() {
		EgInstallInfo.setInstallDir(installDir);
	}

	/**
	 * Management interface of the test MBean: StandardMBean turns its getters into the read-only
	 * attributes Active, Idle and Name.
	 */
	public interface Pool {
		int getActive();

		int getIdle();

		String getName();
	}

	@Test
	void managementTestReportsTheMBeanAttributesConfiguredForIt() throws Exception {
		int port;
		// Binding port 0 lets the OS pick a free port; the socket is closed at once so the RMI
		// registry can take it.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// RMI stubs then carry the loopback address, so the client reaches the registry and
		// connector through 127.0.0.1.
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		LocateRegistry.createRegistry(port);
		MBeanServer mbs = MBeanServerFactory.newMBeanServer();
		mbs.registerMBean(new StandardMBean(new Pool() {
			public int getActive() { return 7; }
			public int getIdle() { return 3; }
			public String getName() { return "db"; }
		}, Pool.class), new ObjectName("eGTest:type=Pool,name=db"));
		JMXConnectorServer server = JMXConnectorServerFactory.newJMXConnectorServer(
				new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi"), null, mbs);
		server.start();
		try {
			// the ini writes '=' of the MBean's name as '#'; Idle is listed before Active
			write("agent/config/eg_management.ini", "[TEST_MBEAN]\nEgManagementTest=eGTest:type#Pool\n"
					+ "[MBEAN_MEASURE]\neGTest:type#Pool=Idle:number,Active:number\n");
			EgManagementTest test = new EgManagementTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-rptName", "mgr",
					"-Jmx_Remote_Port", "" + port, "-Jndi_Name", "none", "-mCount", "2" });
			test.computeMeasures(new Hashtable());

			// One result set holds both measures in the ini's order, so values[0] is Idle's 3 and
			// values[1] is Active's 7.
			assertEquals(1, test.results.size());
			EgResultSet rs = (EgResultSet) test.results.values().iterator().next();
			assertEquals(3.0, Double.parseDouble(rs.values[0]));
			assertEquals(7.0, Double.parseDouble(rs.values[1]));
		} finally {
			server.stop();
		}
	}

	@Test
	void helperProcessTestCountsMonitorsAndTellsARestart() throws Exception {
		File checkmgr = new File(home, "manager/logs/checkmgr_1");
		write("manager/logs/checkmgr_1", "up\n");
		// Dated ten minutes back, so the manager's minutes since its last check should land in
		// [10, 11).
		checkmgr.setLastModified(System.currentTimeMillis() - 10 * 60 * 1000L);
		Process agentMon = monitor("eGAgentmon");
		Process mgrMon = monitor("eGmon");
		try {
			EgHelperProcessTest test = new EgHelperProcessTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-rptName", "egmgr", "-mCount", "3" });
			test.computeMeasures(new Hashtable());
			double[] agent = measures(test, "egagentmon");
			double[] mgr = measures(test, "egmon");
			assertEquals(1.0, agent[0]);
			assertEquals(-5.0, agent[1]);
			assertEquals(0.0, agent[2]);
			assertEquals(1.0, mgr[0]);
			assertTrue(mgr[1] >= 10.0 && mgr[1] < 11.0, "minutes since the manager's last check " + mgr[1]);

			// the manager's monitor restarted: a new process id
			stop(mgrMon);
			// Same name with a new process id; a fresh test object still notices the change, so
			// the ids seen before must outlive the test instance.
			mgrMon = monitor("eGmon");
			test = new EgHelperProcessTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-rptName", "egmgr", "-mCount", "3" });
			test.computeMeasures(new Hashtable());
			// Measure 2 becomes 1 only for the monitor whose process changed; the agent's monitor
			// stays at 0.
			assertEquals(1.0, measures(test, "egmon")[2]);
			assertEquals(0.0, measures(test, "egagentmon")[2]);
		} finally {
			stop(agentMon);
			stop(mgrMon);
		}
	}

	@Test
	void uploadToTheManagerIsTakenAsDoneAndItsDataRemoved() throws Exception {
		File mgrDir = Files.createTempDirectory("egmgr").toFile();
		HttpServer manager = ManagerStandIn.start(0, mgrDir);
		// Static settings the test overrides, saved so finally can put them back.
		String dataDir = EgConfigInfo.egAgentDataDir, mgrIp = EgMainAgent.mgrIp, mgrPort = EgMainAgent.port;
		File data = new File(home, "agent/data/EgDummyTest");
		EgMgrUpload upload = null;
		try {
			EgConfigInfo.egAgentDataDir = data.getParent() + "/";
			EgMainAgent.mgrIp = "127.0.0.1";
			EgMainAgent.port = "" + manager.getAddress().getPort();
			write("agent/data/EgDummyTest", "EgDummyTest=agenthost\tNULL\tNULL\t+\t1.0\n");
			EgMainAgent agent = agentWithoutItsStart();
			agent.configInfo = new EgConfigInfo("agent");
			agent.hostName = "agenthost";
			// the first upload comes EgMainAgent.getRandom() * 30 s after the start: 3 s early in a tenth of a second
			while (System.currentTimeMillis() % 100 > 2) {
				Thread.onSpinWait();
			}
			upload = new EgMgrUpload(agent);
			// Polls every 100 ms for at most 400 rounds, about 40 s, leaving as soon as the data
			// file is gone.
			for (int i = 0; i < 400 && data.exists(); i++) {
				Thread.sleep(100);
			}

			assertFalse(data.exists(), "the uploaded line is removed");
			String posted = new String(Files.readAllBytes(new File(mgrDir, "posted/com.eg.upload.log").toPath()), StandardCharsets.UTF_8);
			assertTrue(posted.contains("EgDummyTest=agenthost\tNULL\tNULL\t+\t1.0"), posted);
		} finally {
			if (upload != null) {
				upload.stop();
			}
			manager.stop(0);
			// Restores the statics even when an assertion fails, so later tests see the original
			// manager and data directory.
			EgConfigInfo.egAgentDataDir = dataDir;
			EgMainAgent.mgrIp = mgrIp;
			EgMainAgent.port = mgrPort;
		}
	}

	@Test
	void objectAnswersAreReadOnlyOfTheClassesTheManagerSends() throws Exception {
		Hashtable table = new Hashtable();
		table.put("measureList", new ArrayList(List.of("cpu")));
		// Seven objects; the Date at index 5 is of a class the filter refuses, so only the first
		// five are read and "after" is never reached.
		List sent = Arrays.asList(Long.valueOf(1), TimeZone.getTimeZone("Asia/Kolkata"), "enterprise", Boolean.FALSE, table, new Date(0), "after");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				for (Object o : sent) {
					out.writeObject(o);
				}
			}
			ex.sendResponseHeaders(200, bytes.size());
			ex.getResponseBody().write(bytes.toByteArray());
			ex.close();
		});
		server.createContext("/date", ex -> {
			// Length 0 makes HttpServer send a chunked body of any length.
			ex.sendResponseHeaders(200, 0);
			new ObjectOutputStream(ex.getResponseBody()).writeObject(new Date(0));
			ex.close();
		});
		server.start();
		try {
			ConnectionThread t = new ConnectionThread((HttpURLConnection) new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/").openConnection(), true, true);
			// Waits at most 20 s for the connection thread to finish.
			t.join(20000);
			assertEquals(200, t.code);
			assertEquals(sent.subList(0, 5), t.data, "the reading stops at an object of a class the manager does not send");

			// DataTransmitter reads the manager host and port from this file in the temp home.
			write("agent/config/eg_setup.ini", "[m]\nmanager=127.0.0.1\nport=" + server.getAddress().getPort() + "\nssl=false\n");
			HashMap answer = DataTransmitter.getInstance().transmitDataToManager("/date", new HashMap());
			assertEquals(200, answer.get("responseCode"));
			// Trace: code 200 is stored before the body is read; the filter rejects the Date,
			// readObject throws, the exception is caught and results is never put.
			assertNull(answer.get("results"), "the APM settings' answer is read through the same filter");
		} finally {
			new File(home, "agent/config/eg_setup.ini").delete();
			server.stop(0);
		}
	}

	@Test
	void correctiveScriptGetsTheDescriptorAsOneArgumentAsItIs() throws Exception {
		File args = new File(home, "corrective.args");
		// The script writes each argument it received on its own line to corrective.args.
		write("corrective.sh", "#!/bin/sh\nprintf '%s\\n' \"$@\" > " + args + "\n");
		new File(home, "corrective.sh").setExecutable(true);
		EgHelperProcessTest test = new EgHelperProcessTest(new String[] { "-host", "127.0.0.1", "-port", "NULL", "-rptName", "egmgr", "-mCount", "3" });
		test.corrScriptList.add(home + "/corrective.sh");
		EgResultSet rs = new EgResultSet("egmgr#MSSQL$SQLEXPRESS", 1);
		rs.thresholds[0] = new Threshold("-1", "-1", 1, 1, true);
		rs.thresholds[0].state = EgConfigInfo.AG_HIGH_PRIORITY;
		// An empty state table makes the bad state a change, and an empty index map leaves the
		// index itself as the descriptor.
		new EgCorrectiveAction(test).performCorrectiveAction(rs, "EgHelperProcessTest", new Hashtable(), "#", null, new Hashtable());

		// The $ comes through unchanged because the script runs without a shell; the descriptor is
		// cut at the first "#".
		assertEquals(List.of("EgHelperProcessTest", "MSSQL$SQLEXPRESS", "0", "HIGH"), Files.readAllLines(args.toPath()));
	}

	@Test
	void detailedDataLinesOfATestLeaveOutATestWhoseNameStartsWithItsName() throws Exception {
		EgMainAgent agent = agentWithoutItsStart();
		agent.configInfo = new EgConfigInfo("agent");
		DDDataUploader dd = new DDDataUploader(agent, null);
		String data = home + "/agent/data/";
		dd.lineCount.setValue("LINE_COUNT", data + "CpuTest_DD", "3");
		dd.lineCount.setValue("LINE_COUNT", data + "CpuTest#1700000000000_DD", "2");
		dd.lineCount.setValue("LINE_COUNT", data + "CpuTestDetail_DD", "7");

		// 3 from CpuTest_DD plus 2 from its rolled-over file gives 5; CpuTestDetail_DD's 7 is left
		// out.
		assertEquals(5, dd.getAllLineCountForTest(data + "CpuTest"), "the live file and its rolled-over file");
	}

	/**
	 * An agent object made without EgMainAgent's constructor, which asks the manager for the
	 * licence and stops when it is refused: for the parts the agent starts once it is granted.
	 */
	static EgMainAgent agentWithoutItsStart() throws Exception {
		// Only EgAgentCommon's no-argument constructor runs, so fields EgMainAgent sets itself
		// stay at their defaults and callers fill in those they need, such as configInfo and
		// hostName.
		return (EgMainAgent) ReflectionFactory.getReflectionFactory()
				.newConstructorForSerialization(EgMainAgent.class, EgAgentCommon.class.getConstructor()).newInstance();
	}

	/** A process whose command line is that of a monitor started from the agent's install folder. */
	private static Process monitor(String name) throws Exception {
		// The path and "start" become $0 and $1 of the shell, so they show on its command line;
		// the trailing true keeps sh from replacing itself with sleep.
		return new ProcessBuilder("sh", "-c", "sleep 120; true", "/opt/egurkha/bin/" + name, "start").start();
	}

	private static void stop(Process p) throws Exception {
		// sleep is a child of sh, so the descendants are killed first or they would outlive it.
		p.descendants().forEach(ProcessHandle::destroyForcibly);
		p.destroyForcibly().waitFor();
	}

	private static double[] measures(EgTest test, String info) {
		for (Iterator it = test.results.values().iterator(); it.hasNext();) {
			EgResultSet rs = (EgResultSet) it.next();
			// Result-set indexes end in + and the descriptor, here a monitor name in lower case.
			if (rs.index.endsWith("+" + info)) {
				double[] d = new double[rs.values.length];
				for (int i = 0; i < d.length; i++) {
					d[i] = Double.parseDouble(rs.values[i]);
				}
				return d;
			}
		}
		// Always fails, naming the indexes present.
		assertNotNull(null, "no measures for " + info + " in " + test.results.keySet());
		return null;
	}

	static void write(String path, String s) throws Exception {
		File f = new File(home, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}
}
