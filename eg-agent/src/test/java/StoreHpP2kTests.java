import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.FileAnswerServer;

/**
 * HpP2kHelper, the base of the HP P2000 array tests, against the XML API stand-in
 * (standin.FileAnswerServer on 127.0.0.1) answering from files written here: login by the hash
 * of the credentials, statistics and status answers read by the HpP2k* handlers.
 */
public class StoreHpP2kTests {
	static FileAnswerServer server;
	static File answers;

	/**
	 * Each answer wraps the given objects in a RESPONSE element and appends a status object with
	 * response-type Success and return-code 0, so every statistics and status file reads as a
	 * successful command.
	 */
	static void answer(String path, String objects) throws Exception {
		File f = new File(answers, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><RESPONSE VERSION=\"L100\">" + objects
				+ "<OBJECT basetype=\"status\" name=\"status\" oid=\"99\"><PROPERTY name=\"response-type\">Success</PROPERTY>"
				+ "<PROPERTY name=\"return-code\">0</PROPERTY></OBJECT></RESPONSE>").getBytes("UTF-8"));
	}

	/** An OBJECT of the given basetype whose properties are given as name=value pairs. */
	static String object(String baseType, String... properties) {
		// The name attribute repeats the basetype, and each property is split at its first '=', so
		// "health-reason=" yields an empty property value.
		StringBuffer xml = new StringBuffer("<OBJECT basetype=\"" + baseType + "\" name=\"" + baseType + "\">");
		for (String p : properties)
			xml.append("<PROPERTY name=\"" + p.substring(0, p.indexOf('=')) + "\" type=\"string\">" + p.substring(p.indexOf('=') + 1)
					+ "</PROPERTY>");
		return xml.append("</OBJECT>").toString();
	}

	/**
	 * Two lowercase hex digits per digest byte give the 32-character name of the login answer
	 * file.
	 */
	static String md5(String s) throws Exception {
		StringBuffer hex = new StringBuffer();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
			hex.append(String.format("%02x", b));
		return hex.toString();
	}

	@BeforeAll
	static void start() throws Exception {
		answers = Files.createTempDirectory("p2k").toFile();
		Files.createDirectories(new File(answers, "api/login").toPath());
		// The login file is named after md5("manage_!manage"), the user and password of helper(),
		// joined by "_"; its response property holds the session key the helper is expected to
		// carry into later requests.
		Files.write(new File(answers, "api/login/" + md5("manage_!manage")).toPath(),
				("<RESPONSE>" + object("status", "response-type=Success", "response=7a3c55e1b2d4", "return-code=1") + "</RESPONSE>")
						.getBytes("UTF-8"));
		// controller_B has no data-read property, so its dataRead reaches validMeasure as missing
		// and yields -5 in the first test.
		answer("api/show/controller-statistics",
				object("controller-statistics", "durable-id=controller_A", "cpu-load=7", "bytes-per-second-numeric=5120", "iops=42",
						"number-of-reads=1000", "number-of-writes=300", "data-read-numeric=2097152", "data-written-numeric=1048576")
						+ object("controller-statistics", "durable-id=controller_B", "cpu-load=3", "iops=11"));
		// The controllers object nests network, host port and expander port objects inside itself,
		// and its durable id is lower-case controller_a, unlike controller_A in the statistics.
		answer("api/show/controllers", "<OBJECT basetype=\"controllers\" name=\"controllers\">"
				+ "<PROPERTY name=\"durable-id\">controller_a</PROPERTY><PROPERTY name=\"status\">Operational</PROPERTY>"
				+ "<PROPERTY name=\"failed-over\">No</PROPERTY><PROPERTY name=\"health\">OK</PROPERTY>"
				+ object("network-parameters", "durable-id=mgmtport_a", "health=Degraded", "health-reason=Link down")
				+ object("port", "durable-id=hostport_A1", "status=Up", "health=OK")
				+ object("expander-ports", "durable-id=dsport_A", "status-numeric=0", "health-numeric=2", "health-reason=Cable fault")
				+ "</OBJECT>");
		// Only api/show/drives is written, so disk status must come from the drives answer, while
		// disk statistics stay unanswered.
		answer("api/show/drives", object("drives", "durable-id=disk_01.01", "status-numeric=1", "led-status-numeric=4",
				"health-numeric=0", "health-reason="));
		answer("api/show/sensor-status", object("sensors", "sensor-name=CPU Temperature-Ctlr A", "status=OK")
				+ object("sensors", "sensor-name=Capacitor Pack Voltage-Ctlr A", "status=Warning"));
		// Port 0 lets the system pick a free port, read back with getPort; the server starts only
		// after every answer file exists.
		server = FileAnswerServer.start(0, answers, false);
	}

	@AfterAll
	static void stop() {
		server.stop();
	}

	/**
	 * Both -port and -serviceport point at the one server, which answers login, statistics and
	 * status alike.
	 */
	static HpP2kHelper helper(String rptName, String password) {
		return new HpP2kHelper(new String[] { "-host", "127.0.0.1", "-port", "" + server.getPort(), "-rptName", rptName,
				"-user", "manage", "-password", password, "-serviceport", "" + server.getPort(), "-timeout", "30" });
	}

	@Test
	void statisticsAndStatusAreReadFromTheArraysAnswers() {
		HpP2kHelper helper = helper("p2k_a", "!manage");
		helper.setData();
		Hashtable controllers = helper.getData("CONTROLLER");
		HpP2kController a = (HpP2kController) controllers.get("controller_A");
		assertEquals("7", a.cpuLoad);
		// The expectation is that 2097152 bytes of data read come out as 2.0 after division by
		// BYTES_TO_MB.
		assertEquals(2.0, helper.divide(helper.validMeasure(a.dataRead), HpP2kHelper.BYTES_TO_MB), 1e-9);
		assertEquals(-5, helper.validMeasure(((HpP2kController) controllers.get("controller_B")).dataRead));
		// No answer file exists for disk statistics, so the DISK table is expected to be null
		// rather than empty.
		assertNull(helper.getData("DISK"), "no disk statistics were answered");

		helper.setStatusData();
		HpP2kCtrlrStatus ctrl = (HpP2kCtrlrStatus) helper.getStatusData("CONTROLLER_STATUS").get("controller_a");
		assertEquals("Operational", ctrl.status);
		assertEquals("OK", ctrl.health);
		assertEquals("Link down", ((HpP2kNetworkStatus) helper.getStatusData("CONTROLLER_NETWORK_STATUS").get("mgmtport_a")).healthReason);
		assertEquals("Up", ((HpP2kCtrlPortStatus) helper.getStatusData("CONTROLLER_PORT_STATUS").get("hostport_A1")).status);
		HpP2kCtrlrExpanderPortStatus expander = (HpP2kCtrlrExpanderPortStatus) helper.getStatusData("CONTROLLER_EXP_PORT_STATUS")
				.get("dsport_A");
		// The expander port health is taken from health-numeric, so it stays the string "2".
		assertEquals("2", expander.health);
		// api/show/disks is not answered: the disks come from api/show/drives
		HpP2kDiskStatus disk = (HpP2kDiskStatus) helper.getStatusData("DISK_STATUS").get("disk_01.01");
		assertEquals("4", disk.ledStatus);
		// The sensor status table maps each sensor name straight to its status string rather than
		// to a status object.
		assertEquals("Warning", helper.getStatusData("SENSOR_STATUS").get("Capacitor Pack Voltage-Ctlr A"));
	}

	@Test
	void wrongCredentialsGiveNoSessionAndNoData() {
		// No login file exists for the hash of manage with "wrong", so no session is made and
		// setData is expected to leave the controller table null.
		HpP2kHelper helper = helper("p2k_b", "wrong");
		helper.setData();
		assertNull(helper.getData("CONTROLLER"));
		// isSessionAuthValid is expected to return false for the real session key and true for
		// failure texts, regardless of their letter case or doubled spaces.
		assertFalse(helper.isSessionAuthValid("7a3c55e1b2d4"));
		assertTrue(helper.isSessionAuthValid("Authentication Unsuccessful"));
		assertTrue(helper.isSessionAuthValid("Error: Authentication  unsuccessful for user"));
	}

	@Test
	void anUnreachableControllerFailsOverToTheAdditionalOne() {
		// nothing listens on 127.0.0.2, the stand-in answers on 127.0.0.1
		HpP2kHelper helper = new HpP2kHelper(new String[] { "-host", "127.0.0.2", "-port", "" + server.getPort(), "-rptName", "p2k_d",
				"-user", "manage", "-password", "!manage", "-serviceport", "" + server.getPort(), "-timeout", "30",
				"-additional_controller_IP", "127.0.0.1" });
		helper.setData();
		Hashtable controllers = helper.getData("CONTROLLER");
		assertNotNull(controllers, "statistics come from the additional controller");
		assertEquals("7", ((HpP2kController) controllers.get("controller_A")).cpuLoad);
	}

	@Test
	void countersAndRatiosOfTheHelper() {
		HpP2kHelper helper = helper("p2k_c", "!manage");
		// diffMeasures gives the later counter minus the earlier one (1250 - 1000 = 250), and -5
		// when either is null; divide gives -5 for a zero divisor or a negative dividend.
		assertEquals(250, helper.diffMeasures("1000", "1250"));
		assertEquals(-5, helper.diffMeasures(null, "1250"));
		assertEquals(-5, helper.divide(10, 0));
		assertEquals(-5, helper.divide(-1, 4));
	}
}
