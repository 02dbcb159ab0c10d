import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgCrypt;

import standin.FileAnswerServer;

/**
 * The Mule ESB cloud and SAP Cloud Foundry validators against the account service stand-ins
 * (standin.FileAnswerServer, https on 127.0.0.1): one answering the logins, one refusing them.
 */
public class StoreCloudValidatorTests {
	static FileAnswerServer accepting, refusing;

	static void answer(File dir, String path, String body) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes("UTF-8"));
	}

	@BeforeAll
	static void start() throws Exception {
		File good = Files.createTempDirectory("cloudok").toFile();
		accepting = FileAnswerServer.start(0, good, true);
		answer(good, "accounts/login", "{\"access_token\":\"5d2f0c9a\",\"token_type\":\"bearer\"}");
		answer(good, "accounts/api/me", "{\"user\":{\"username\":\"ops\",\"memberOfOrganizations\":["
				+ "{\"id\":\"1b7e-42\",\"name\":\"Acme\"},{\"id\":\"9c01-77\",\"name\":\"Acme Labs\"}]}}");
		answer(good, "v2/info", "{\"authorization_endpoint\":\"https://127.0.0.1:" + accepting.getPort() + "/uaa\"}");
		answer(good, "uaa/oauth/token", "{\"access_token\":\"e3a1\",\"token_type\":\"bearer\"}");
		answer(good, "v2/organizations", "{\"total_results\":1,\"resources\":[{\"metadata\":{\"guid\":\"70f6-11\"},\"entity\":{\"name\":\"Acme\"}}]}");

		File bad = Files.createTempDirectory("cloudno").toFile();
		refusing = FileAnswerServer.start(0, bad, true);
		answer(bad, "accounts/login", "{\"message\":\"Bad credentials\"}");
		answer(bad, "accounts/login.headers", "Status: 401");
		answer(bad, "v2/info", "{\"authorization_endpoint\":\"https://127.0.0.1:" + refusing.getPort() + "/uaa\"}");
		answer(bad, "uaa/oauth/token", "{\"error\":\"unauthorized\"}");
		answer(bad, "uaa/oauth/token.headers", "Status: 401");
	}

	@AfterAll
	static void stop() {
		accepting.stop();
		refusing.stop();
	}

	static String[] args(FileAnswerServer server, String organization) {
		return new String[] { "-host:127.0.0.1", "-port:" + server.getPort(), "-user:ops", "-password:" + EgCrypt.encrypt("Ops#2024"),
				"-organization_name:" + organization };
	}

	@Test
	void muleValidatorAnswers() {
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$OK", "Connectivity$#$OK"),
				new MuleEsbCloudValidator(args(accepting, "acme"), false).getValidationMsgs());
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$Failed",
				"Connectivity$#$no such organization mapped for given credentials"),
				new MuleEsbCloudValidator(args(accepting, "Other Corp"), false).getValidationMsgs());
		assertEquals(Arrays.asList("User/Password$#$Failed", "Organization Name$#$NA", "Connectivity$#$401 Unauthorized"),
				new MuleEsbCloudValidator(args(refusing, "Acme"), false).getValidationMsgs());
	}

	@Test
	void cloudFoundryValidatorAnswers() {
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$OK", "Connectivity$#$OK"),
				new ScpCfValidator(args(accepting, "Acme"), false).getValidationMsgs());
		assertEquals(Arrays.asList("User/Password$#$Failed", "Organization Name$#$NA", "Connectivity$#$401 Unauthorized"),
				new ScpCfValidator(args(refusing, "Acme"), false).getValidationMsgs());
	}
}
