import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * SAP Web AS Java garbage collections and TREX web server jobs, and the SAP validators' answers:
 * the instance's SAPControl web service is an HTTP server on 127.0.0.1 in the test (user os / pass
 * ospw) answering with the SOAP body the test sets; the ABAP system is the SAP system stand-in.
 * Host reachability uses fping (installed as the agent's bin/fping).
 */
public class SapWasTests {
	/**
	 * Shared by every test: soapBody is what the server answers, and lastOperation is the
	 * SOAPAction header of the latest request, or null when the header is absent.
	 */
	static HttpServer server;
	static String soapBody = "";
	static String lastOperation = "";
	static int port;
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		// The install directory becomes dir/egurkha, so the agent finds fping at bin/fping under
		// it through the symbolic link made below.
		dir = Files.createTempDirectory("sap-was").toFile();
		File bin = new File(dir, "egurkha/bin");
		bin.mkdirs();
		Files.createSymbolicLink(new File(bin, "fping").toPath(), new File("/usr/bin/fping").toPath());
		com.eg.EgInstallInfo.setInstallDir(bin.getParentFile().getAbsolutePath());
		// Port 0 takes a free ephemeral port; the chosen one is read back into port after start.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			lastOperation = ex.getRequestHeaders().getFirst("SOAPAction");
			// Any other Authorization header gets a SOAP fault with Invalid Credentials and status
			// 500; the wrong-password validator test relies on that.
			boolean ok = ("Basic " + Base64.getEncoder().encodeToString("os:ospw".getBytes())).equals(auth);
			String body = ok ? soapBody
					: "<SOAP-ENV:Envelope><SOAP-ENV:Body><SOAP-ENV:Fault><faultcode>SOAP-ENV:Server</faultcode>"
							+ "<faultstring>Invalid Credentials</faultstring></SOAP-ENV:Fault></SOAP-ENV:Body></SOAP-ENV:Envelope>";
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			// The content length is the byte count of the UTF-8 body, not its character count.
			ex.sendResponseHeaders(ok ? 200 : 500, b.length);
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		});
		server.start();
		port = server.getAddress().getPort();
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	/**
	 * Builds one GC history item whose child elements follow the names in e, pairing e[i] with
	 * v[i]; objBytesAfter comes before objBytesFreed, the reverse of the parameter order.
	 */
	static String gcItem(String process, String type, Date start, int durationMs, long objFreed, long objAfter) {
		// The start time is formatted as yyyy MM dd HH:mm:ss, with blanks and no dashes in the
		// date; the other memory fields are fixed.
		String[] v = { process, type, "Allocation failure", new SimpleDateFormat("yyyy MM dd HH:mm:ss").format(start), "" + durationMs, "60",
				"" + objAfter, "" + objFreed, "2000000", "1000000", "512000000", "2" };
		String[] e = { "processname", "type", "reason", "startTime", "duration", "cpuTime", "objBytesAfter", "objBytesFreed",
				"clsBytesAfter", "clsBytesFreed", "heapSize", "unloadedClasses" };
		StringBuffer b = new StringBuffer("<item>");
		for (int i = 0; i < e.length; i++)
			b.append('<').append(e[i]).append('>').append(v[i]).append("</").append(e[i]).append('>');
		return b.append("</item>").toString();
	}

	/**
	 * Collections of the last 5 minutes by server process and type: count, rate per minute,
	 * averages; older ones and those of non-server processes are left out; Summary adds them up.
	 */
	@Test
	void garbageCollections() throws Exception {
		// Times are relative to the wall clock, so the 30 s, 60 s and 120 s items fall inside the
		// recent window and the one from an hour ago falls outside it.
		long now = System.currentTimeMillis();
		soapBody = "<SOAP-ENV:Envelope><SOAP-ENV:Body><J2EEGetVMGCHistoryResponse><gc>"
				+ gcItem("server0", "full", new Date(now - 60000), 100, 5000000, 10000000)
				+ gcItem("server0", "full", new Date(now - 120000), 300, 3000000, 30000000)
				+ gcItem("server0", "small", new Date(now - 30000), 10, 1000000, 20000000)
				+ gcItem("server0", "full", new Date(now - 3600000), 900, 9000000, 90000000)
				+ gcItem("ICM", "full", new Date(now - 60000), 900, 9000000, 90000000) + "</gc></J2EEGetVMGCHistoryResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		// Both -port and -wsdl_port point at the test server.
		SapWasGCTest gc = new SapWasGCTest(new String[] { "-host", "127.0.0.1", "-port", "" + port, "-rptName", "was1", "-mCount", "10",
				"-wsdl_port", "" + port, "-os_username", "os", "-os_password", "ospw" });
		gc.computeMeasures(new Hashtable());
		// The SOAPAction header carries the operation name in double quotes.
		assertEquals("\"J2EEGetVMGCHistory\"", lastOperation);
		double[] full = DbMySqlTests.measures(gc, "server0\\Full GC");
		// NUM_GC, GC_RATE, DURN, CPU, OBJ_MEM_FREED, OBJ_MEM (MB)
		assertEquals(2, full[0]);
		// Two full collections in five minutes give 0.4 per minute; the duration average is (100 +
		// 300) / 2 = 200 ms.
		assertEquals(0.4, full[1]);
		assertEquals(200, full[2]);
		// Freed bytes average (5,000,000 + 3,000,000) / 2 and bytes after average (10,000,000 +
		// 30,000,000) / 2, reported as 4 and 20.
		assertEquals(4, full[4]);
		assertEquals(20, full[5]);
		assertEquals(1, DbMySqlTests.measures(gc, "server0\\Small GC")[0]);
		// Summary adds the two full collections and one small collection of server0, giving 3; the
		// ICM items make no instance at all.
		assertEquals(3, DbMySqlTests.measures(gc, "Summary")[0]);
		assertNull(DbMySqlTests.measures(gc, "ICM\\Full GC"));
	}

	/** A collection with a field left out is skipped alone; the ones after it are counted. */
	@Test
	void garbageCollectionWithAFieldLeftOut() throws Exception {
		long now = System.currentTimeMillis();
		// Blanking the reason field of the first item leaves only the second to be counted.
		soapBody = "<SOAP-ENV:Envelope><SOAP-ENV:Body><J2EEGetVMGCHistoryResponse><gc>"
				+ gcItem("server0", "full", new Date(now - 60000), 100, 5000000, 10000000).replace("Allocation failure", "")
				+ gcItem("server0", "full", new Date(now - 120000), 300, 3000000, 30000000) + "</gc></J2EEGetVMGCHistoryResponse></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		SapWasGCTest gc = new SapWasGCTest(new String[] { "-host", "127.0.0.1", "-port", "" + port, "-rptName", "was2", "-mCount", "10",
				"-wsdl_port", "" + port, "-os_username", "os", "-os_password", "ospw" });
		gc.computeMeasures(new Hashtable());
		assertEquals(1, DbMySqlTests.measures(gc, "server0\\Full GC")[0]);
	}

	/** HTTP status of the TREX web server as the TREX checkWebSite script reports it. */
	@Test
	void trexWebServer() throws Exception {
		FileWriter w = new FileWriter(new File(dir, "checkWebSite.py"));
		w.write("import sys, urllib.request, urllib.error\n"
				+ "url = 'http://%s:%s/TREXHttpServer/TrexIsapiExt.dll' % (sys.argv[1], sys.argv[2])\n"
				+ "print('the url for testing : ' + url)\n"
				+ "try:\n    r = urllib.request.urlopen(url)\n    code, reason = r.status, r.reason\n"
				+ "except urllib.error.HTTPError as e:\n    code, reason = e.code, e.reason\n"
				+ "print('Response-Status: %d' % code)\nprint('Response-Reason: (%s)' % reason)\n");
		w.close();
		HttpServer trex = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		trex.createContext("/TREXHttpServer", ex -> {
			// A length of -1 sends the 503 with no body, and urllib raises it as an HTTPError
			// whose code and reason the script prints.
			ex.sendResponseHeaders(503, -1);
			ex.close();
		});
		trex.start();
		try {
			TrexWebTest t = new TrexWebTest(new String[] { "-host", "127.0.0.1", "-port", "" + trex.getAddress().getPort(), "-rptName",
					"trex1", "-mCount", "1", "-trex_dir", dir.getAbsolutePath(), "-python", "python3" });
			t.computeMeasures(new Hashtable());
			assertEquals(503, DbMySqlTests.measures(t, null)[0]);
			// The parentheses come from the script's print format.
			assertEquals("(Service Unavailable)", t.httpReasonStr);
		} finally {
			trex.stop(0);
		}
	}

	/** Web AS Java validation over the SAPControl web service: all OK, then a wrong OS password. */
	@Test
	void webAsValidators() throws Exception {
		soapBody = "<SOAP-ENV:Envelope><SOAP-ENV:Body><J2EEGetApplicationAliasListResponse/></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		// Validator arguments use the name:value form, and the password goes in encrypted with
		// EgCrypt; a[4] is the password slot that the test later overwrites.
		String[] a = { "-host:127.0.0.1", "-port:50000", "-wsdl_port:" + port, "-os_username:os", "-os_password:" + com.eg.EgCrypt.encrypt("ospw"),
				"-SID:none" };
		ArrayList ok = new SapWasValidator(a, Boolean.FALSE).getValidationMsgs();
		assertTrue(ok.contains("WSDL Port$#$OK") && ok.contains("OS Username/Password$#$OK") && ok.contains("SAP WAS Connectivity$#$OK"), "" + ok);
		assertTrue(new SapWasSystemValidator(a, Boolean.FALSE).getValidationMsgs().contains("SAP WAS Connectivity$#$OK"));
		a[4] = "-os_password:" + com.eg.EgCrypt.encrypt("wrong");
		ArrayList bad = new SapWasValidator(a, Boolean.FALSE).getValidationMsgs();
		// The wrong password draws the server's 500 fault, which the validator reports as a denied
		// logon.
		assertTrue(bad.contains("OS Username/Password$#$Invalid Username/Password; logon denied"), "" + bad);
	}

	/** With ssl the validators send the OS login only over https: the plain SAPControl gets no request. */
	@Test
	void validatorsWithSslSendNothingOverPlainHttp() throws Exception {
		soapBody = "<SOAP-ENV:Envelope><SOAP-ENV:Body><J2EEGetApplicationAliasListResponse/></SOAP-ENV:Body></SOAP-ENV:Envelope>";
		String[] a = { "-host:127.0.0.1", "-port:50000", "-wsdl_port:" + port, "-os_username:os", "-os_password:" + com.eg.EgCrypt.encrypt("ospw"),
				"-SID:none", "-ssl:true" };
		// Clearing lastOperation means any request reaching the plain HTTP server would leave its
		// SOAPAction here.
		lastOperation = "";
		assertFalse(new SapWasValidator(a, Boolean.FALSE).getValidationMsgs().contains("SAP WAS Connectivity$#$OK"));
		new SapWasSystemValidator(a, Boolean.FALSE);
		// Slot 5 held -SID:none; the ABAP instance validator instead gets an empty -instancename.
		a[5] = "-instancename:";
		new SapAbapInstanceValidator(a, Boolean.FALSE);
		assertEquals("", lastOperation);
	}

	/**
	 * A standard MBean interface for the per-node service runtime beans registered in the JMX
	 * test; each bean returns a map holding HEADER_NAME msp.
	 */
	public interface NodeMBean {
		java.util.Map getServiceInfo();
	}

	/**
	 * Web AS Java over JMX (the JMX connector of this JVM): a refused login is named on the Username/Password line,
	 * and the configured server IDs are looked for on every cluster node of the instance.
	 */
	@Test
	void webAsJmxRefusedLoginAndServerIdsOfEveryNode() throws Exception {
		// A free port is found by opening and closing a server socket; the RMI registry then binds
		// that port.
		int p;
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			p = s.getLocalPort();
		}
		java.rmi.registry.Registry registry = java.rmi.registry.LocateRegistry.createRegistry(p);
		Hashtable env = new Hashtable();
		// The authenticator accepts only the exact credential array admin/adminpw and throws
		// SecurityException otherwise.
		env.put(JMXConnectorServer.AUTHENTICATOR, (JMXAuthenticator) c -> {
			if (!Arrays.equals((String[]) c, new String[] { "admin", "adminpw" }))
				throw new SecurityException("Invalid credentials");
			return new javax.security.auth.Subject();
		});
		javax.management.MBeanServer mbs = java.lang.management.ManagementFactory.getPlatformMBeanServer();
		JMXConnectorServer jmx = JMXConnectorServerFactory.newJMXConnectorServer(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + p + "/jmxrmi"),
				env, mbs);
		jmx.start();
		List<javax.management.ObjectName> nodes = new ArrayList<>();
		try {
			String[] a = { "-host:127.0.0.1", "-connectorport:" + p, "-username:admin", "-password:" + com.eg.EgCrypt.encrypt("wrong"), "-SID:J2E" };
			ArrayList msgs = new SapWasValidator(a, Boolean.FALSE).getValidationMsgs();
			assertTrue(msgs.contains("Username/Password$#$Cannot authenticate the user"), "" + msgs);

			for (String node : new String[] { "12", "13" }) {
				// One bean is registered for each cluster node, 12 and 13, of cluster J2E;
				// -ServerIDs 12$13 below names both.
				nodes.add(new javax.management.ObjectName("com.sap.default:name=msp,j2eeType=SAP_J2EEServiceRuntimePerNode,SAP_J2EEClusterNode=" + node + ",SAP_J2EECluster=J2E"));
				mbs.registerMBean(new javax.management.StandardMBean((NodeMBean) () -> new Hashtable(java.util.Map.of("HEADER_NAME", "msp")), NodeMBean.class), nodes.get(nodes.size() - 1));
			}
			a = new String[] { "-host:127.0.0.1", "-connectorport:" + p, "-username:admin", "-password:" + com.eg.EgCrypt.encrypt("adminpw"), "-SID:J2E", "-ServerIDs:12$13" };
			msgs = new SapWasValidator(a, Boolean.FALSE).getValidationMsgs();
			assertTrue(msgs.contains("Server IDS$#$OK"), "" + msgs);
		} finally {
			// Unregistering the beans, stopping the connector and unexporting the registry return
			// the platform MBean server and the port to their earlier state.
			for (javax.management.ObjectName n : nodes)
				mbs.unregisterMBean(n);
			jmx.stop();
			java.rmi.server.UnicastRemoteObject.unexportObject(registry, true);
		}
	}

	/** Web AS Java over JMX on a closed connector port: the Host IP/Name or Connector Port line names the failure. */
	@Test
	void webAsJmxClosedPort() throws Exception {
		int p;
		// The socket closes at the end of the try, so nothing listens on p when the validator
		// connects.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			p = s.getLocalPort();
		}
		String[] a = { "-host:127.0.0.1", "-connectorport:" + p, "-username:admin", "-password:" + com.eg.EgCrypt.encrypt("adminpw"), "-SID:J2E" };
		ArrayList msgs = new SapWasValidator(a, Boolean.FALSE).getValidationMsgs();
		assertTrue(msgs.contains("Host IP/Name or Connector Port$#$Cannot open connection to 127.0.0.1:" + p), "" + msgs);
	}

	static ArrayList abapValidation(String jco, String client, String password, String sysno, String... functions) throws Exception {
		// Every call rewrites the same data file with logon client 100, user EGUSER, password
		// secret and sysnr 00, then appends the extra function sections.
		File data = new File(dir, "system.txt");
		FileWriter w = new FileWriter(data);
		w.write("logon.client = 100\nlogon.user = EGUSER\nlogon.passwd = secret\nlogon.sysnr = 00\n"
				+ "[TH_SERVER_LIST]\nLIST += NAME=localhost_PRD_00 | HOST=127.0.0.1 | SERV=sapdp00\n" + String.join("", functions));
		w.close();
		System.setProperty("sap.standin.data", data.getAbsolutePath());
		// The report name joins the JCo version, client, password and sysno, so each combination
		// gets its own name.
		String[] a = { "-host:127.0.0.1", "-port:3300", "-rptName:sapv" + jco + client + password + sysno, "-sapuser:EGUSER",
				"-password:" + com.eg.EgCrypt.encrypt(password), "-sysno:" + sysno, "-clientname:" + client, "-instancename:localhost_PRD_00",
				"-Jco_version:" + jco, "-Connection_type:true", "-sid:" };
		return new SapAbapInstanceValidator(a, Boolean.FALSE).getValidationMsgs();
	}

	/** ABAP instance validation: logon over JCo 3 and JCo 2, the failing step named (wrong password, client, sysno). */
	@Test
	void abapValidator() throws Exception {
		List ok = abapValidation("3.x", "100", "secret", "00");
		assertEquals("SAP ABAP Instance Connectivity$#$OK", ok.get(ok.size() - 1));
		assertTrue(ok.contains("Instance name$#$OK"), "" + ok);
		assertTrue(abapValidation("3.x", "100", "wrong", "00").contains("SAP UserName/Password$#$Failed"));
		assertTrue(abapValidation("3.x", "100", "secret", "05").contains("Sysno/SAP System up$#$Failed"));
		assertTrue(abapValidation("2.x", "100", "secret", "00").contains("SAP UserName/Password$#$OK"));
		assertTrue(abapValidation("2.x", "100", "wrong", "00").contains("SAP UserName/Password$#$Failed"));
		assertTrue(abapValidation("2.x", "200", "secret", "00").contains("Client Name$#$Failed"));
		List down = abapValidation("2.x", "100", "secret", "05");
		assertTrue(down.contains("Sysno/SAP System up$#$Failed"), "" + down);
		// Over JCo 2 the last message carries the partner address, with port 3305 for sysno 05.
		assertEquals("SAP ABAP Instance Connectivity$#$partner '/H/127.0.0.1:3305' not reached", down.get(down.size() - 1));
	}

	/** ABAP instance validation over JCo 3: a logon whose test call fails otherwise is not OK. */
	@Test
	void abapValidatorCallFailure() throws Exception {
		// STFC_CONNECTION is made to raise SYSTEM_FAILURE while the logon itself succeeds.
		List failed = abapValidation("3.x", "100", "secret", "00", "[STFC_CONNECTION]\nRAISE = SYSTEM_FAILURE\n");
		assertNotEquals("SAP ABAP Instance Connectivity$#$OK", failed.get(failed.size() - 1), "" + failed);
	}
}
