/*
 * Tests two cloud account validators against a file-answer HTTPS server on 127.0.0.1. The server
 * answers each request path with the file of that path in a temporary directory and refuses logins
 * missing from its credentials file. start writes those answers, then trusts the server's
 * certificate through a temporary PKCS12 truststore named in JVM system properties, so the
 * validators' HTTPS calls can reach it. trustStandIn needs the server running, because it learns
 * the certificate by a handshake on the server's port. Each test builds a validator from args and
 * compares its three messages (login, organization, connectivity) for right and wrong passwords
 * and organization names.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgCrypt;

import standin.FileAnswerServer;

/**
 * The Mule ESB cloud and SAP Cloud Foundry validators against the account service stand-ins
 * (standin.FileAnswerServer, https on 127.0.0.1), which refuses a login not in its credentials file.
 */
public class StoreCloudValidatorTests {
	static FileAnswerServer accepting;

	static void answer(File dir, String path, String body) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes("UTF-8"));
	}

	@BeforeAll
	static void start() throws Exception {
		File good = Files.createTempDirectory("cloudok").toFile();
		accepting = FileAnswerServer.start(0, good, true);
		// The credentials file lists the accepted logins one per line as user:password, so the
		// validators' user ops is accepted only with the password used in the passing cases below.
		answer(good, "credentials", "ops:Ops#2024\ncf:\n");
		answer(good, "accounts/login", "{\"access_token\":\"5d2f0c9a\",\"token_type\":\"bearer\"}");
		answer(good, "accounts/api/me", "{\"user\":{\"username\":\"ops\",\"memberOfOrganizations\":["
				+ "{\"id\":\"1b7e-42\",\"name\":\"Acme\"},{\"id\":\"9c01-77\",\"name\":\"Acme Labs\"}]}}");
		// This answer points the authorization endpoint back at the same server under /uaa, so the
		// token request lands on the uaa/oauth/token file below; it needs the port, so it is
		// written only after the server has started.
		answer(good, "v2/info", "{\"authorization_endpoint\":\"https://127.0.0.1:" + accepting.getPort() + "/uaa\"}");
		answer(good, "uaa/oauth/token", "{\"access_token\":\"e3a1\",\"token_type\":\"bearer\"}");
		answer(good, "v2/organizations", "{\"total_results\":1,\"resources\":[{\"metadata\":{\"guid\":\"70f6-11\"},\"entity\":{\"name\":\"Acme\"}}]}");
		trustStandIn();
	}

	/** Trusts the stand-in's self-signed certificate, as an operator imports a private CA. */
	static void trustStandIn() throws Exception {
		// The one-element array lets the anonymous trust manager hand the server certificate out,
		// since a local captured by an inner class must be effectively final.
		X509Certificate[] seen = new X509Certificate[1];
		X509TrustManager capture = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			// Accepts any chain and keeps its leaf; this manager serves only the single handshake
			// below, whose sole purpose is learning the certificate.
			public void checkServerTrusted(X509Certificate[] chain, String authType) {
				seen[0] = chain[0];
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, new TrustManager[] { capture }, null);
		// The handshake is what calls checkServerTrusted; without it seen[0] would stay null and
		// setCertificateEntry would fail.
		try (SSLSocket socket = (SSLSocket) context.getSocketFactory().createSocket("127.0.0.1", accepting.getPort())) {
			socket.startHandshake();
		}
		KeyStore trust = KeyStore.getInstance("PKCS12");
		// load(null, null) initialises an empty keystore, which KeyStore requires before any entry
		// can be set.
		trust.load(null, null);
		trust.setCertificateEntry("standin", seen[0]);
		File file = File.createTempFile("standin", ".p12");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			trust.store(out, "standin".toCharArray());
		}
		// The default SSL context reads these properties when it is first created, so they must be
		// set before anything in the JVM opens an HTTPS connection with default settings.
		System.setProperty("javax.net.ssl.trustStore", file.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	@AfterAll
	static void stop() {
		accepting.stop();
		System.clearProperty("javax.net.ssl.trustStore");
		System.clearProperty("javax.net.ssl.trustStorePassword");
		System.clearProperty("javax.net.ssl.trustStoreType");
	}

	/**
	 * The password is passed through EgCrypt.encrypt rather than as plain text, and host and port
	 * point the validator at the server started above.
	 */
	static String[] args(String password, String organization) {
		return new String[] { "-host:127.0.0.1", "-port:" + accepting.getPort(), "-user:ops", "-password:" + EgCrypt.encrypt(password),
				"-organization_name:" + organization };
	}

	@Test
	void muleValidatorAnswers() {
		// The organization is given in lower case here, yet the expected answer is OK against the
		// "Acme" entry of the accounts answer.
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$OK", "Connectivity$#$OK"),
				new MuleEsbCloudValidator(args("Ops#2024", "acme"), false).getValidationMsgs());
		// the organization id kept from that login does not make a refused login pass
		assertEquals(Arrays.asList("User/Password$#$Failed", "Organization Name$#$NA", "Connectivity$#$401 Unauthorized"),
				new MuleEsbCloudValidator(args("wrong", "acme"), false).getValidationMsgs());
		// A good login with an organization absent from the account's memberships gives OK for the
		// login, Failed for the organization and this connectivity text.
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$Failed",
				"Connectivity$#$no such organization mapped for given credentials"),
				new MuleEsbCloudValidator(args("Ops#2024", "Other Corp"), false).getValidationMsgs());
		// Same refusal as above with the exact organization case, so the outcome depends on the
		// login alone.
		assertEquals(Arrays.asList("User/Password$#$Failed", "Organization Name$#$NA", "Connectivity$#$401 Unauthorized"),
				new MuleEsbCloudValidator(args("wrong", "Acme"), false).getValidationMsgs());
	}

	@Test
	void cloudFoundryValidatorAnswers() {
		// The second validator gets the same args and must give the same three messages for a good
		// login and for a refused one.
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$OK", "Connectivity$#$OK"),
				new ScpCfValidator(args("Ops#2024", "Acme"), false).getValidationMsgs());
		assertEquals(Arrays.asList("User/Password$#$Failed", "Organization Name$#$NA", "Connectivity$#$401 Unauthorized"),
				new ScpCfValidator(args("wrong", "Acme"), false).getValidationMsgs());
	}
}
