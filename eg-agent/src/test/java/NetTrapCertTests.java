/*
 * Tests the trap priority jobs on a trap log file and SSLCertTest on a local TLS server. Setup
 * switches the install directory and EgConfigInfo.SNMPTRAPLOGPATH to temporary ones and writes
 * eg_trappriority.ini; restore() puts both back. trap() appends one line per trap, and each poll
 * of a job counts only the lines added since its previous poll. The certificate test signs a
 * certificate for a new key pair with itself and serves it from a daemon accept loop on a free
 * port.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The trap priority jobs reading a trap log in the format snmptrapd writes, and SSLCertTest
 * against a TLS server on 127.0.0.1 whose certificate the test makes.
 */
public class NetTrapCertTests {
	static File dir, trapLog;
	static String savedTrapLog;

	@BeforeAll
	static void installDir() throws Exception {
		dir = Files.createTempDirectory("egtrap").toFile();
		new File(dir, "agent/config").mkdirs();
		com.eg.EgInstallInfo.installDirProp = dir.getPath();
		trapLog = new File(dir, "snmptrapd.log");
		// The old log path is saved because the field is static and later test classes need it
		// back.
		savedTrapLog = com.eg.EgConfigInfo.SNMPTRAPLOGPATH;
		com.eg.EgConfigInfo.SNMPTRAPLOGPATH = trapLog.getPath();
		// Each section is named after a job class and maps an OID, or a prefix ending in "*", to
		// "info:priority"; both vendor prefixes match .1.3.6.1.4.1.9.9.41, and the test expects
		// the line listed first to win.
		Files.writeString(new File(dir, "agent/config/eg_trappriority.ini").toPath(), "[NetTrapPriorityTest]\n"
				+ ".1.3.6.1.6.3.1.1.5.3=LinkStatus:Major\n.1.3.6.1.6.3.1.1.5.4=LinkStatus:Information\n"
				+ ".1.3.6.1.4.1.9.*=Cisco:Critical\n.1.3.6.1.4.1.9.9.41.*=Syslog:Minor\n"
				+ "[AppTrapPriorityTest]\n.1.3.6.1.4.1.99.1=Orders:Minor\n");
	}

	@AfterAll
	static void restore() {
		com.eg.EgConfigInfo.SNMPTRAPLOGPATH = savedTrapLog;
		com.eg.EgInstallInfo.installDirProp = System.getProperty("egurkhaInstallDir");
	}

	static void trap(String source, String enterprise, String bindings) throws Exception {
		// The file is opened for appending, so lines accumulate across tests, and each job starts
		// counting from wherever the file ends at its first poll.
		try (FileWriter w = new FileWriter(trapLog, true)) {
			// The fields are separated by "|": the receive time, the source and destination
			// addresses, the enterprise OID and the bindings.
			w.write("2026-12-12 12:43:56|UDP: [" + source + "]:49205->[127.0.0.1]:162|" + enterprise + "|" + bindings + "\n");
		}
	}

	static String v2(String trapOid) {
		// The bindings are separated by tabs, and the trapOid argument becomes the value of the
		// second one.
		return ".1.3.6.1.2.1.1.3.0 = Timeticks: (107494) 0:17:54.94\t.1.3.6.1.6.3.1.1.4.1.0 = OID: " + trapOid
				+ "\t.1.3.6.1.2.1.2.2.1.1.2 = INTEGER: 2";
	}

	@Test
	void trapsAreCountedPerInfoAndPriorityFromTheTargetOnly() throws Exception {
		// The four values of each row follow the priority order Critical, Major, Minor,
		// Information, as the expected lists below show.
		String[] args = { "-host", "127.0.0.1", "-port", "162", "-rptName", "sw1", "-mCount", "4", "-continuous_info_display", "yes" };
		NetTrapPriorityTest test = new NetTrapPriorityTest(args);
		// This trap is already in the log at the first poll, so the poll expects zero for it.
		trap("127.0.0.1", "..0", v2(".1.3.6.1.6.3.1.1.5.3"));
		// Traps logged before the first poll are not counted.
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0), NetScalerTests.poll(test).get("LinkStatus"));

		trap("127.0.0.1", "..0", v2(".1.3.6.1.6.3.1.1.5.3"));
		trap("127.0.0.1", "..0", v2(".1.3.6.1.6.3.1.1.5.3"));
		trap("127.0.0.1", "..0", v2(".1.3.6.1.6.3.1.1.5.4"));
		// A trap from another source address is not counted for this target.
		trap("10.9.9.9", "..0", v2(".1.3.6.1.6.3.1.1.5.3"));
		// An enterprise equal to the prefix without ".*" is still expected to count under that
		// prefix as Critical.
		trap("127.0.0.1", ".1.3.6.1.4.1.9", ".1.3.6.1.2.1.1.5.0 = STRING: \"fan failed\"");
		trap("127.0.0.1", ".1.3.6.1.4.1.9.9.41", ".1.3.6.1.2.1.1.5.0 = STRING: \"first match wins\"");
		Hashtable got = NetScalerTests.poll(test);
		assertEquals(List.of(0.0, 2.0, 0.0, 1.0), got.get("LinkStatus"), "two link downs (Major), one link up, another host ignored");
		assertEquals(List.of(2.0, 0.0, 0.0, 0.0), got.get("Cisco"), "both Cisco enterprise traps are Critical");
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0), got.get("Syslog"));
		// majorDDHash keeps one detail entry per Major trap, two here.
		assertEquals(2, ((ArrayList) test.majorDDHash.get("LinkStatus")).size());
		assertNull(test.infoDDHash.get("LinkStatus"), "information traps are kept only with dd_for_information");

		// A third poll with no new log lines expects all zeros.
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0), NetScalerTests.poll(test).get("LinkStatus"), "nothing new");
	}

	@Test
	void applicationTrapsUseTheirOwnSection() throws Exception {
		// -dd_for_information yes makes the job keep detail for information traps too.
		String[] args = { "-host", "127.0.0.1", "-port", "162", "-rptName", "app1", "-mCount", "4", "-dd_for_information", "yes" };
		AppTrapPriorityTest test = new AppTrapPriorityTest(args);
		assertEquals(List.of(0.0, 0.0, 0.0, 0.0), NetScalerTests.poll(test).get("Orders"));
		trap("127.0.0.1", "..0", v2(".1.3.6.1.4.1.99.1"));
		trap("127.0.0.1", "..0", v2(".1.3.6.1.6.3.1.1.5.3"));
		Hashtable got = NetScalerTests.poll(test);
		// The link-down trap matches nothing in the AppTrapPriorityTest section, so it makes no
		// row of its own.
		assertEquals(1, got.size(), "only the AppTrapPriorityTest section: " + got);
		assertEquals(List.of(0.0, 0.0, 1.0, 0.0), got.get("Orders"));
		assertEquals(1, ((ArrayList) test.minorDDHash.get("Orders")).size());
	}

	@Test
	void certificateDaysLeftComeFromTheServersCertificate() throws Exception {
		// The certificate is valid from one day ago to 10 days and one hour ahead, so about 10 +
		// 1/24 ≈ 10.04 days remain.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		long now = System.currentTimeMillis();
		X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
				new X500Name("CN=shop.example.test, O=eG"), BigInteger.ONE, new Date(now - 86400000L),
				new Date(now + 10 * 86400000L + 3600000L), new X500Name("CN=shop.example.test, O=eG"), keys.getPublic())
				.build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
		KeyStore ks = KeyStore.getInstance("PKCS12");
		// Loading with nulls gives an empty keystore that the key entry is added to.
		ks.load(null, null);
		ks.setKeyEntry("tls", keys.getPrivate(), "pw".toCharArray(), new X509Certificate[] { cert });
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "pw".toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Passing null trust managers leaves the defaults, which is enough because only the server
		// side authenticates.
		ctx.init(kmf.getKeyManagers(), null, null);
		SSLServerSocket server = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 5,
				java.net.InetAddress.getByName("127.0.0.1"));
		// Each accepted socket gets a handshake and is closed; errors are ignored so that one bad
		// client does not end the loop, which stops when the server socket is closed.
		Thread accept = new Thread(() -> {
			while (!server.isClosed()) {
				try (SSLSocket s = (SSLSocket) server.accept()) {
					s.startHandshake();
				} catch (Exception e) {
				}
			}
		});
		// As a daemon thread it cannot keep the JVM running.
		accept.setDaemon(true);
		accept.start();
		try {
			// checkSSLCert runs in its own JVM; the class path is passed as a system property.
			String classes = new File(checkSSLCert.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			String[] args = { "-host", "127.0.0.1", "-port", "443", "-rptName", "web1", "-timeout", "20",
					"-targets", "127.0.0.1:" + server.getLocalPort(), "-systempropskey", "java.class.path", "-systempropsvalue", classes };
			SSLCertTest test = new SSLCertTest(args);
			// The row is named by the certificate's common name.
			List days = (List) NetScalerTests.poll(test).get("shop.example.test");
			assertNotNull(days, "measures " + NetScalerTests.measures(test));
			assertEquals(10.04, (Double) days.get(0), 0.01, "10 days and an hour left");

			// The same arguments with -report_decimal no are expected to truncate 10.04 to 10.
			String[] whole = java.util.Arrays.copyOf(args, args.length + 2);
			whole[whole.length - 2] = "-report_decimal";
			whole[whole.length - 1] = "no";
			assertEquals(List.of(10.0), NetScalerTests.poll(new SSLCertTest(whole)).get("shop.example.test"), "whole days are truncated");
		} finally {
			// Closing the server in finally ends the accept loop even when an assertion fails.
			server.close();
		}
	}
}
