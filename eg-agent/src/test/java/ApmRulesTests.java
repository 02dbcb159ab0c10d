/*
 * Checks the rules the APM jobs depend on by calling their helpers directly and comparing exact
 * outputs: URL, cookie, header, SQL and IP masking; Java process and server-type matching; Node.js
 * profiler parsing; and container lookups. Before any test runs, the static install directory is
 * pointed at a temp home holding the APM settings from ApmAgentJobsTests, and it is restored
 * afterwards. Several tests leave data in process-wide repositories (component IDs, Node infra,
 * container specs), and later code in the same JVM can still see that data.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgInstallInfo;

import com.eg.apm.APMComponentIDRepository;
import com.eg.apm.APMLanguage;
import com.eg.apm.ContainerDataRepo;
import com.eg.apm.ContainerUtils;
import com.eg.apm.JavaProcess;
import com.eg.apm.NodeBTMDataParser;
import com.eg.apm.NodeDataRepository;
import com.eg.apm.ProcessPatternMatcher;
import com.eg.apm.ServerTypePatternMatcher;
import com.eg.apm.util.IPAddressMaskHelper;
import com.eg.apm.util.QueryMaskHelper;
import com.eg.apm.util.UrlParamMaskHelper;
import com.eg.jtm.DataBaseUtils;
import com.eg.jtm.MethodInfo;

/**
 * The rules the transaction monitoring jobs rest on: masking of URLs, headers, cookies, SQL and IP
 * addresses, matching of Java processes to patterns and server types, parsing of what the Node.js
 * profiler sends, and the container details read for a component.
 */
public class ApmRulesTests {

	static File home;
	static String installDir;

	@BeforeAll
	static void install() throws Exception {
		// The install directory is static and process-wide, so the current value is saved here to
		// be put back in restore(). Until then, every class in the JVM resolves paths against the
		// temp home.
		installDir = EgInstallInfo.getInstallDir();
		home = Files.createTempDirectory("egapmrules").toFile();
		new File(home, "agent/config").mkdirs();
		// The settings file goes under agent/config of the temp home, so code that resolves
		// eg_apm.ini from the install directory reads this copy.
		Files.write(new File(home, "agent/config/eg_apm.ini").toPath(), ApmAgentJobsTests.APM_INI.getBytes(StandardCharsets.UTF_8));
		EgInstallInfo.setInstallDir(home.getPath());
	}

	@AfterAll
	static void restore() {
		EgInstallInfo.setInstallDir(installDir);
	}

	@Test
	void urlParametersHeadersAndCookiesAreMasked() {
		// Parameter names stay and their values become "?", both after "?" and for path parameters
		// after ";". A path with no parameters comes back unchanged.
		assertEquals("/shop/cart?id=?&user=?", UrlParamMaskHelper.maskURLParams("/shop/cart?id=42&user=bob"));
		assertEquals("/shop;jsessionid=?", UrlParamMaskHelper.maskURLParams("/shop;jsessionid=AB12"));
		assertEquals("/plain/path", UrlParamMaskHelper.maskURLParams("/plain/path"));
		// Numeric segments and the file's base name become "*", the extension is kept, and the
		// leading slash is dropped.
		assertEquals("orders/*/items/*.png", UrlParamMaskHelper.normalizeURI("/orders/17/items/photo3.png"));
		// Each name=value cookie becomes name=* followed by ";". "flag", which has no "=", is left
		// out.
		assertEquals("sid=*; theme=*;", UrlParamMaskHelper.maskCookiesValues("sid=abc; theme=dark; flag"));
		// Headers named in this list keep their values; the value of any other header becomes "*".
		ArrayList<String> unmasked = new ArrayList<String>(Arrays.asList("accept"));
		assertEquals("text/html", UrlParamMaskHelper.maskHeaderValues("accept", "text/html", unmasked));
		assertEquals("*", UrlParamMaskHelper.maskHeaderValues("authorization", "Bearer x", unmasked));
	}

	@Test
	void sqlLiteralsAreMaskedAndTheStatementKindAndTableRead() {
		// The result is [kind, table, masked statement]. Integers, negative decimals and quoted
		// strings with doubled quotes all become "?", and the alias "o" does not replace the table
		// name.
		assertEquals(Arrays.asList("SELECT", "orders", "SELECT * FROM orders o WHERE o.id = ? AND o.name = ? AND col2 > ?"),
				QueryMaskHelper.maskAndParseSQL("SELECT * FROM orders o WHERE o.id = 42 AND o.name = 'O''Brien' AND col2 > -1.5"));
		// Double-quoted identifiers are kept as they are, and a lower-case keyword is reported as
		// the upper-case kind.
		assertEquals(Arrays.asList("INSERT", "audit_log", "insert into audit_log (\"user\", n) values (?, ?)"),
				QueryMaskHelper.maskAndParseSQL("insert into audit_log (\"user\", n) values ('x', 7)"));
		assertEquals(Arrays.asList("UPDATE", "t1", "UPDATE t1 SET v = ?"), QueryMaskHelper.maskAndParseSQL("UPDATE t1 SET v = 3"));
		// A statement that names no table gives "-" in the table slot.
		assertEquals("-", QueryMaskHelper.maskAndParseSQL("COMMIT").get(1));
		assertEquals("orders", DataBaseUtils.getDBInfo("jdbc:sqlserver://db1:1433;databaseName=orders", null, null, null, APMLanguage.JAVA).get("DATABASE"));
	}

	@Test
	void ipAddressesKeepTheirNetworkPart() {
		// Worked cases: with the first flag set, each digit of the last IPv4 octet becomes the
		// mask (25 → xx). With the second flag set, that octet becomes a single "*". For IPv6, the
		// last four groups are masked character by character (8a2e → xxxx). With both flags false,
		// the address is unchanged.
		assertEquals("192.168.1.xx", IPAddressMaskHelper.maskIPAddress("192.168.1.25", true, false, "x"));
		assertEquals("8.8.8.*", IPAddressMaskHelper.maskIPAddress("8.8.8.8", false, true, "*"));
		assertEquals("2001:db8:85a3:0:x:xxxx:xxx:xxxx", IPAddressMaskHelper.maskIPAddress("2001:db8:85a3:0:0:8a2e:370:7334", false, true, "x"));
		assertEquals("10.0.0.1", IPAddressMaskHelper.maskIPAddress("10.0.0.1", false, false, "x"));
	}

	static JavaProcess process(String executable, String commandLine, String version) {
		// The process line uses "^|^" between its fields: root, pid 4242, the executable, the
		// command line and the current time in milliseconds. The system properties set next supply
		// the JVM home and name checked at the end of the matching test.
		JavaProcess process = new JavaProcess("root^|^4242^|^" + executable + "^|^" + commandLine + "^|^" + System.currentTimeMillis());
		process.setSystemProperties(new ArrayList(Arrays.asList("java.home=/opt/jdk", "java.vm.name=OpenJDK 64-Bit Server VM")));
		if (version != null) {
			process.setStatus(version);
		}
		return process;
	}

	@Test
	void processesAreMatchedToTheirPatternsAndServerTypes() {
		ProcessPatternMatcher patterns = new ProcessPatternMatcher();
		// Configurations are loaded before any match is asked for.
		patterns.getConfigurations();
		assertTrue(patterns.isMatched("/usr/lib/jvm/java-17/bin/java"));
		assertFalse(patterns.isMatched("/usr/bin/python3"));
		assertTrue(patterns.isJavaVersionMatched("[openjdk version \"17.0.2\", OpenJDK Runtime Environment]", process("/bin/java", "x", null)));

		JavaProcess agent = process("/opt/egurkha/jre/bin/java", "java -cp eg_agent.jar EgMainAgent -manager m", null);
		// The command line matches the exclude pattern .*EgMainAgent.*, and the reason for
		// ignoring the process is kept in its toString().
		assertTrue(patterns.isIgnoredJvm(agent));
		assertTrue(agent.toString().contains("CMDLINE_EXCLUDE_PATTERN_FOUND - .*EgMainAgent.*"), agent.toString());
		JavaProcess tomcat = process("/opt/jdk/bin/java", "java -Dcatalina.base=/srv/tc org.apache.catalina.startup.Bootstrap start", null);
		assertFalse(patterns.isIgnoredJvm(tomcat));

		ServerTypePatternMatcher types = new ServerTypePatternMatcher();
		assertEquals("Tomcat_server", types.getComponentType(tomcat.getCommand(), tomcat));
		assertEquals("WildFly", types.getComponentType("java -jar jboss-modules.jar org.jboss.modules.Main -mp modules", tomcat));
		// A command line with no known server marker gives "none".
		assertEquals("none", types.getComponentType("java -jar app.jar", tomcat));
		assertEquals("/opt/jdk", tomcat.getJvmHome());
		assertEquals("OpenJDK 64-Bit Server VM", tomcat.getJvmName());
	}

	@Test
	void nodeProfilerDataBecomesTransactionsWithTheirCalls() throws Exception {
		// Registering GUID-NP first lets the messages carrying that componentId resolve to a
		// component. The registration stays in the singleton repository after this test.
		APMComponentIDRepository.getRepository().registerComponent("GUID-NP", "NodeTransTest", "api", "127.0.0.1", "3000", "NodeJS",
				APMLanguage.NODEJS);
		// There are three messages: a full transaction with a root span and one SQL span whose
		// error is recorded, a 404 summary, and an infra report. Only the first two become
		// transactions.
		JSONArray messages = (JSONArray) new JSONParser().parse("["
				+ "{\"componentId\":\"GUID-NP\",\"btm\":{\"uri\":\"/orders\",\"name\":\"/orders\",\"resTime\":70000,"
				+ "\"slowUrlThreshold\":\"4000\",\"stallUrlThreshold\":\"60000\",\"statusCode\":500,\"eg_guid\":\"g7\",\"nodeOrder\":\"1\","
				+ "\"reqTime\":\"01/02/2025 10:00:00\",\"callTrace\":[{\"id\":\"root\",\"name\":\"GET /orders\",\"type\":\"http\",\"startTime\":1000,"
				+ "\"duration\":70000},{\"id\":\"s1\",\"name\":\"query\",\"type\":\"db\",\"startTime\":1010,\"duration\":120}],"
				+ "\"externalCallDetails\":{\"sql\":[{\"id\":\"s1\",\"query\":\"select * from orders\",\"serverType\":\"mysql\","
				+ "\"host\":\"127.0.0.1\",\"port\":\"3306\",\"dbName\":\"shop\",\"resTime\":120,\"error\":{\"stack\":\"Error: lock\\n at db\","
				+ "\"errorTime\":5}}]}}},"
				+ "{\"componentId\":\"GUID-NP\",\"btm\":{\"is404Request\":true,\"requestDetails\":{\"requestCount\":3,\"requestRedirectCount\":1}}},"
				+ "{\"componentId\":\"GUID-NP\",\"infra\":{\"mode\":\"STANDALONE\",\"master\":true,\"workerCount\":0}}]");
		ArrayList transactions = new NodeBTMDataParser().computeNodeJsData(messages);
		assertEquals(2, transactions.size());

		MethodInfo orders = (MethodInfo) transactions.get(0);
		Properties props = orders.getProperties();
		assertEquals("/orders", props.get("PS"));
		assertEquals(70000, orders.getExecutionTime());
		// A response time of 70000 is over the stall threshold of 60000. It is also over the slow
		// threshold of 4000, yet it is expected to be stalled and not slow.
		assertEquals(Boolean.TRUE, props.get("isStalled"));
		assertEquals(Boolean.FALSE, props.get("isSlowURL"));
		assertEquals(Boolean.TRUE, props.get("isErrorURL"), "status 500");
		assertEquals(500, props.get("STATUS"));
		// The GUID string joins eg_guid and nodeOrder with "#~#".
		assertEquals("g7#~#1", orders.getGuidString());
		assertEquals("/orders @ 01/02/2025 10:00:00", orders.getRawURL());
		// Spans are separated by "%*%", and their fields by "#=#". Start times are offsets from
		// the root (1000 → 0, 1010 → 10). The root's third field is its self time, 70000 − 120 =
		// 69880.
		assertEquals("0#=#70000#=#69880#=#GET /orders#=#http~$~0%*%0.0#=#N/A#=#120#=#query#=#db~$~10%*%", props.get("callTrace"));
		HashMap children = (HashMap) props.get("CHILD_MAP");
		// Children are keyed by Long values counted from 1: the SQL call is 1 and its recorded
		// error is 2.
		MethodInfo sql = (MethodInfo) children.get(Long.valueOf(1));
		assertEquals("SQL", sql.getType());
		assertEquals("mysql://127.0.0.1:3306/shop", sql.getProperties().get("jdbcUrl"));
		// Newlines in the error stack are replaced by "?^?".
		assertEquals("Error: lock?^? at db", sql.getProperties().get("sqlError"));
		assertEquals("EXCEPTION", ((MethodInfo) children.get(Long.valueOf(2))).getType());
		// Both the SQL call and its error count, each with 120, which gives a count of 2 and a
		// time of 240.
		assertTrue(Arrays.equals(new double[] { 2, 240 }, (double[]) props.get("SlowSQLTime")), "the SQL call and its error");

		Properties missing = ((MethodInfo) transactions.get(1)).getProperties();
		assertEquals(Boolean.TRUE, missing.get("is404Request"));
		// requestCount and requestRedirectCount from the 404 message become [3, 1].
		assertTrue(Arrays.equals(new double[] { 3, 1 }, (double[]) missing.get("Request404Details")));
		// The infra message becomes no transaction; it is stored in the Node repository under the
		// component id.
		assertTrue(NodeDataRepository.getRepository().getInfraById("GUID-NP").toString().contains("master=NodeInfra[mode=STANDALONE"));
	}

	@Test
	void containerDetailsComeFromTheCacheAndTheNamesFromTheContainer() {
		// A 64-character ID is cut to its first 12 characters, and a shorter one is kept whole.
		assertEquals("0123456789ab", ContainerUtils.trimTo12Char("0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef"));
		assertEquals("short", ContainerUtils.trimTo12Char("short"));

		Hashtable envData = new Hashtable();
		// Environment entries are "NAME=value" strings, and looking up a name that is not present
		// gives null.
		envData.put("ContainerEnv", new ArrayList(Arrays.asList("PATH=/bin", "EG_GROUP_NAME=checkout")));
		assertEquals("checkout", ContainerUtils.getContainerEnv(envData, "EG_GROUP_NAME"));
		assertEquals(null, ContainerUtils.getContainerEnv(envData, "EG_SERVICE_NAME"));

		HashMap cached = new HashMap();
		HashMap podDetails = new HashMap();
		podDetails.put("deploymentName", "web");
		// Cached pod details are keyed by "namespace|pod".
		cached.put("ns1|pod1", podDetails);
		ContainerDataRepo.updateContainerSpecInfo("cid-1", cached);
		Hashtable container = new Hashtable();
		container.put("nameSpace", "ns1");
		container.put("podName", "pod1");
		ConcurrentHashMap dataMap = new ConcurrentHashMap();
		dataMap.put("c1", container);
		// With no client passed, the deployment name can only come from the cache entry for
		// ns1|pod1 stored under cid-1. It is written into the container's own Hashtable, found by
		// the keys named in the two field arguments.
		ContainerUtils.getSpecInfo(null, dataMap, "nameSpace", "podName", "cid-1");
		assertEquals("web", container.get("deploymentName"), "read from the cache, not the API server");

		Hashtable dd = new Hashtable();
		dd.put("eG-ServiceName", "dd-service");
		dd.put("eG-GroupName", "dd-group");
		HashMap appTier = new HashMap();
		appTier.put("cid-1", "cart:MyTier");
		// The tier map entry for cid-1 has the form "service:tier". Its service part, cart,
		// replaces dd-service. Per the assertion, the MyTier part counts as a placeholder, so the
		// group keeps dd-group.
		String json = ContainerUtils.getEgPayloadDataAsJsonString(dd, "test", null, appTier, "cid-1");
		assertTrue(json.contains("\"eG-ServiceName\":\"cart\""), json);
		assertTrue(json.contains("\"eG-GroupName\":\"dd-group\""), "a placeholder tier is not used: " + json);
		assertNotNull(ContainerDataRepo.getContainerSpecInfo("cid-1"));
	}
}
