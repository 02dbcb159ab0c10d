/*
 * Tests the storage-array REST jobs against a local HTTPS server that answers from files written
 * into a temporary install directory. start() builds that directory, including an empty
 * lib/eg_agent.jar whose manifest carries this JVM's class path so the jobs' separate worker JVM
 * can load the same classes. start() also writes one answer file per REST path and starts the
 * server. Each test builds a job by reflection through job(), runs computeMeasures once, and
 * checks the measures it stored. stop() restores the install directory that start() replaced.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.eg.EgInstallInfo;

import standin.FileAnswerServer;

/**
 * Dell Compellent jobs against the REST stand-in (standin.FileAnswerServer, https on 127.0.0.1)
 * answering from files each run writes. The jobs run DelCmplRESTBaseRESTExecutor in a JVM of its
 * own, started as /opt/egurkha/jre/bin/java with the agent's jars of the install directory; here
 * lib/eg_agent.jar is a jar whose manifest names this JVM's class path.
 */
public class StoreCompellentTests {
	/**
	 * Started once in start() and shared by every test; job() reads its port, so no job can run
	 * before start().
	 */
	static FileAnswerServer server;
	static File answers;
	/**
	 * Install directory in force before start() replaced it, put back by stop().
	 */
	static String installDir;

	/**
	 * Paths are relative to api/rest under the answers directory that is handed to the server;
	 * mkdirs creates nested folders such as StorageCenter/ScDisk/64702.30 before the write.
	 */
	static void answer(String path, String body) throws Exception {
		File f = new File(answers, "api/rest/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes("UTF-8"));
	}

	/** One IO usage sample; numeric field k of instance n has the value n * 100 + k. */
	static String ioUsage(String id, int n) {
		// The order of this array fixes k, so the expected rows of the parameterized test depend
		// on it. For example, readIops is index 7 and averageKbPerIo is index 15.
		String[] fields = { "cpuPercentUsage", "memoryPercentUsage", "ioPending", "maxIopsAllowed", "maxKbPerSecondAllowed",
				"qosLatency", "xferLatency", "readIops", "readKbPerSecond", "readLatency", "writeIops", "writeKbPerSecond",
				"writeLatency", "totalIops", "totalKbPerSecond", "averageKbPerIo" };
		StringBuffer json = new StringBuffer("[{\"scName\":\"SC1\",\"instanceId\":\"" + id + "\"");
		for (int k = 0; k < fields.length; k++)
			json.append(",\"" + fields[k] + "\":" + (n * 100 + k));
		return json.append("}]").toString();
	}

	@BeforeAll
	static void start() throws Exception {
		File home = Files.createTempDirectory("egcmpl").toFile();
		new File(home, "lib").mkdirs();
		new File(home, "agent/logs").mkdirs();
		StringBuffer classPath = new StringBuffer();
		// The Surefire property is preferred when it is set, with the JVM's own class path as the
		// fallback, so the manifest lists real class folders and jars.
		String jvmClassPath = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
		// Manifest Class-Path entries are space-separated URLs, so each entry becomes an absolute
		// file URI; the trailing space is removed by trim() below.
		for (String p : jvmClassPath.split(File.pathSeparator))
			classPath.append(new File(p).getAbsoluteFile().toURI()).append(' ');
		Manifest manifest = new Manifest();
		manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
		manifest.getMainAttributes().put(Attributes.Name.CLASS_PATH, classPath.toString().trim());
		// The jar holds nothing but the manifest; closing it right away is enough to write the
		// manifest out.
		new JarOutputStream(new FileOutputStream(new File(home, "lib/eg_agent.jar")), manifest).close();
		installDir = EgInstallInfo.getInstallDir();
		EgInstallInfo.setInstallDir(home.getPath());

		answers = new File(home, "answers");
		answer("ApiConnection/Login", "{}");
		answer("ApiConnection/Login.headers", "Set-Cookie: JSESSIONID=cmpl1");
		answer("ApiConnection/Logout", "");
		answer("ApiConnection/Logout.headers", "Status: 204");
		answer("StorageCenter/ScDiskFolder/index", "[{\"scName\":\"SC1\",\"instanceId\":\"64702.3\",\"status\":\"Up\"}]");
		answer("StorageCenter/ScDiskFolder/64702.3/StorageUsage", "{\"scName\":\"SC1\",\"instanceName\":\"Assigned\"}");
		answer("StorageCenter/ScController/index", "[{\"scName\":\"SC1\",\"instanceId\":\"64702.1\",\"status\":\"Up\","
				+ "\"availableMemory\":\"2147483648 Bytes\",\"activeFrontEndPortsPresent\":true},{\"scName\":\"SC1\","
				+ "\"instanceId\":\"64702.2\",\"status\":\"Down\",\"availableMemory\":\"1073741824 Bytes\",\"activeFrontEndPortsPresent\":false}]");
		answer("StorageCenter/ScControllerCacheCard", "[{\"scName\":\"SC1\",\"instanceId\":\"64702.1c\",\"status\":\"Degraded\","
				+ "\"batteryStatus\":\"Expired\",\"batteryCharge\":80}]");
		answer("StorageCenter/ScControllerPort/index", "[{\"scName\":\"SC1\",\"instanceId\":\"64702.5001\",\"status\":\"Up\","
				+ "\"childStatus\":\"Degraded\"},{\"scName\":\"SC1\",\"instanceId\":\"64702.5002\",\"status\":\"Down\",\"childStatus\":\"Up\"}]");
		answer("StorageCenter/ScEnclosureIoPort", "[{\"scName\":\"SC1\",\"instanceId\":\"1.1\",\"status\":\"Up\",\"present\":true,"
				+ "\"childStatus\":\"Down\"}]");
		answer("StorageCenter/ScVolume/index", "[{\"scName\":\"SC1\",\"instanceId\":\"64702.101\",\"status\":\"Up\",\"active\":true,"
				+ "\"liveVolume\":false,\"mapped\":true},{\"scName\":\"SC1\",\"instanceId\":\"64702.102\",\"status\":\"Degraded\","
				+ "\"active\":false,\"liveVolume\":true,\"mapped\":false}]");
		answer("StorageCenter/ScVolumeFolder", "[{\"scName\":\"SC1\",\"instanceId\":\"64702.7\",\"status\":\"Unknown\"}]");
		answer("StorageCenter/ScDisk/index", "[{\"scName\":\"SC1\",\"instanceId\":\"64702.30\"},{\"scName\":\"SC1\",\"instanceId\":\"64702.31\"}]");
		// Each row is a resource kind followed by its two instance ids; the position n (1 or 2)
		// becomes the instance number given to ioUsage.
		String[][] ids = { { "ScController", "64702.1", "64702.2" }, { "ScControllerPort", "64702.5001", "64702.5002" },
				{ "ScDisk", "64702.30", "64702.31" }, { "ScVolume", "64702.101", "64702.102" } };
		for (String[] kind : ids)
			for (int n = 1; n <= 2; n++)
				answer("StorageCenter/" + kind[0] + "/" + kind[n] + "/GetHistoricalIoUsage", ioUsage(kind[n], n));
		Files.write(new File(answers, "credentials").toPath(), "admin:secret\n".getBytes("UTF-8"));
		// Port 0 lets the server take any free port; job() reads the port back through getPort().
		server = FileAnswerServer.start(0, answers, true);
	}

	@AfterAll
	static void stop() {
		if (server != null)
			server.stop();
		// Runs even when start() failed before the server existed, so later test classes see the
		// original install directory.
		EgInstallInfo.setInstallDir(installDir);
	}

	static GenericTest job(String name, int mCount) throws Exception {
		// Skips the test rather than failing it on machines without the agent's JRE, because the
		// worker JVM is started from there.
		Assumptions.assumeTrue(new File("/opt/egurkha/jre/bin/java").canExecute(), "the agent's JRE is at /opt/egurkha/jre");
		// The same server port is passed as both -port and -dell_rest_api_port, so every request
		// of the job reaches the answer files.
		String[] args = { "-host", "127.0.0.1", "-port", "" + server.getPort(), "-rptName", "cmpl_" + name, "-mCount", "" + mCount,
				"-username", "admin", "-password", "secret", "-dell_rest_api_port", "" + server.getPort(), "-timeout_seconds", "60" };
		// The cast to Object makes newInstance pass the whole array as the single String[]
		// argument, instead of spreading it as varargs.
		GenericTest test = (GenericTest) Class.forName(name).getConstructor(String[].class).newInstance((Object) args);
		test.computeMeasures(new Hashtable());
		return test;
	}

	/**
	 * Each row gives a job class, the info of one descriptor, and the expected measures in order.
	 * For the performance jobs these are n*100+k values: DelCmplCtPfTest on 64702.2 (n = 2)
	 * expects 200 and 201 for cpu and memory, then 207 to 215. This shows which sample fields the
	 * job reports. The status rows pair Up with 100, and the 2147483648-byte memory with 2.0.
	 */
	@ParameterizedTest
	@CsvSource({ "DelCmplCtrlrTest, SC1/64702.1, 100 2.0 100", "DelCmplCtrlrTest, SC1/64702.2, 95 1.0 0",
			"DelCmplCacheTest, SC1/64702.1c, 90 85 80", "DelCmplCtrPtTest, SC1/64702.5001, 100 90",
			"DelCmplEncPtTest, SC1/1.1, 100 100 95", "DelCmplVolumTest, SC1/64702.102, 90 0 100 0", "DelCmplVolFoTest, SC1/64702.7, 0",
			"DelCmplCtPfTest, SC1/64702.2, 200 201 207 208 209 210 211 212 213 214 215",
			"DelCmplCPtPfTest, SC1/64702.5001, 107 108 109 110 111 112 113 114 115",
			"DelCmplDkPfTest, SC1/64702.31, 202 207 208 209 210 211 212 213 214 215",
			"DelCmplVolPfTest, SC1/64702.101, 102 103 105 106 107 108 109 110 111 112 113 114 115" })
	void jobReportsMeasuresOfTheArray(String job, String info, String expected) throws Exception {
		String[] want = expected.split(" ");
		// The number of expected values becomes mCount, so a job asked for fewer measures than the
		// row lists cannot pass.
		double[] got = DbMySqlTests.measures(job(job, want.length), info);
		assertNotNull(got, job + " reports " + info);
		for (int i = 0; i < want.length; i++)
			assertEquals(Double.parseDouble(want[i]), got[i], 1e-9, job + " measure " + i);
	}

	@Test
	void passwordIsNotOnTheCommandLineOfTheRestWorker() throws Exception {
		// A copy-on-write list because the watch thread adds to it while this thread later reads
		// it.
		List<String> commandLines = new CopyOnWriteArrayList<>();
		Thread watch = new Thread(() -> {
			while (true) {
				// Polls every 10 ms for descendant processes of this JVM; a process whose command
				// line cannot be read is skipped.
				ProcessHandle.current().descendants().forEach(p -> p.info().commandLine().ifPresent(commandLines::add));
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					// The interrupt in the finally block wakes the sleep and ends the loop; join()
					// then ensures no more adds once the assertions start.
					return;
				}
			}
		});
		watch.start();
		try {
			assertNotNull(DbMySqlTests.measures(job("DelCmplCtrlrTest", 3), "SC1/64702.1"), "the worker logs in with the password");
		} finally {
			watch.interrupt();
			watch.join();
		}
		// Proves a worker process was seen at all; without it, the noneMatch check below would
		// pass on an empty list.
		assertFalse(commandLines.isEmpty());
		assertTrue(commandLines.stream().noneMatch(c -> c.contains("-password")), commandLines.toString());
	}

	@Test
	void valuesOfTheAnswersAreConverted() {
		// Built without a password or port because only the conversion helpers are called.
		DelCmplRESTBase base = new DelCmplRESTBase(new String[] { "-host", "127.0.0.1", "-rptName", "cmpl_rules", "-username", "admin" });
		// 1610612736 bytes divided by 1073741824 gives exactly 1.5.
		assertEquals(1.5, base.getBytesToGBConverter(1610612736));
		// 123456789 / 1073741824 is about 0.11498, so the expected 0.115 fixes rounding to three
		// decimals.
		assertEquals(0.115, base.getBytesToGBConverter(123456789));
		assertEquals(12.5, base.convertToDouble(" 12.5 "));
		// Text that is not a number yields 0 rather than an exception; likewise, text other than a
		// true value yields 0 from the boolean helper.
		assertEquals(0, base.convertToDouble("none"));
		assertEquals(1, base.getDoubleFromBooleanString("TRUE"));
		assertEquals(0, base.getDoubleFromBooleanString("-"));
	}
}
