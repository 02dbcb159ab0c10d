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
		answer(good, "credentials", "ops:Ops#2024\ncf:\n");
		answer(good, "accounts/login", "{\"access_token\":\"5d2f0c9a\",\"token_type\":\"bearer\"}");
		answer(good, "accounts/api/me", "{\"user\":{\"username\":\"ops\",\"memberOfOrganizations\":["
				+ "{\"id\":\"1b7e-42\",\"name\":\"Acme\"},{\"id\":\"9c01-77\",\"name\":\"Acme Labs\"}]}}");
		answer(good, "v2/info", "{\"authorization_endpoint\":\"https://127.0.0.1:" + accepting.getPort() + "/uaa\"}");
		answer(good, "uaa/oauth/token", "{\"access_token\":\"e3a1\",\"token_type\":\"bearer\"}");
		answer(good, "v2/organizations", "{\"total_results\":1,\"resources\":[{\"metadata\":{\"guid\":\"70f6-11\"},\"entity\":{\"name\":\"Acme\"}}]}");
	}

	@AfterAll
	static void stop() {
		accepting.stop();
	}

	static String[] args(String password, String organization) {
		return new String[] { "-host:127.0.0.1", "-port:" + accepting.getPort(), "-user:ops", "-password:" + EgCrypt.encrypt(password),
				"-organization_name:" + organization };
	}

	@Test
	void muleValidatorAnswers() {
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$OK", "Connectivity$#$OK"),
				new MuleEsbCloudValidator(args("Ops#2024", "acme"), false).getValidationMsgs());
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$Failed",
				"Connectivity$#$no such organization mapped for given credentials"),
				new MuleEsbCloudValidator(args("Ops#2024", "Other Corp"), false).getValidationMsgs());
		assertEquals(Arrays.asList("User/Password$#$Failed", "Organization Name$#$NA", "Connectivity$#$401 Unauthorized"),
				new MuleEsbCloudValidator(args("wrong", "Acme"), false).getValidationMsgs());
	}

	@Test
	void cloudFoundryValidatorAnswers() {
		assertEquals(Arrays.asList("User/Password$#$OK", "Organization Name$#$OK", "Connectivity$#$OK"),
				new ScpCfValidator(args("Ops#2024", "Acme"), false).getValidationMsgs());
		assertEquals(Arrays.asList("User/Password$#$Failed", "Organization Name$#$NA", "Connectivity$#$401 Unauthorized"),
				new ScpCfValidator(args("wrong", "Acme"), false).getValidationMsgs());
	}
}
