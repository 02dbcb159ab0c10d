/*
 * Runs agent programs against a local HTTP manager, inside a temporary install directory copied
 * from src/main/dist. startManager runs before any test: it starts the manager on a free port with
 * its own temporary directory, copies the distribution and rewrites eg_setup.ini to point at that
 * port. run starts each main class as a separate JVM with the test class path and the install
 * directory as a system property. The tests then check exit status, logs and the files the manager
 * wrote under its directory. The upgrade test instead calls EgAgentAutoUpgrade in this JVM,
 * pointing EgInstallInfo at the copy and restoring the old install directory afterwards.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgInstallInfo;
import com.sun.net.httpserver.HttpServer;

import standin.ManagerStandIn;

/**
 * The agent's start against the manager stand-in, from the settings shipped in src/main/dist: the
 * agent asks for its licence, is refused and stops; the recovery program runs; an upgrade package
 * offered by the manager is installed.
 */
public class AgentStartTests {

	/**
	 * Temporary install directory; it is also the working directory of every process started by
	 * run.
	 */
	static File home;
	static File mgrDir;
	static HttpServer manager;

	@BeforeAll
	static void startManager() throws Exception {
		mgrDir = Files.createTempDirectory("egmgr").toFile();
		// Port 0 lets the system choose a free port; the tests read the real one back from
		// manager.getAddress().
		manager = ManagerStandIn.start(0, mgrDir);
		home = Files.createTempDirectory("egagent").toFile();
		Path dist = new File("src/main/dist").toPath();
		try (Stream<Path> files = Files.walk(dist)) {
			// Files.walk visits a directory before its contents, so each directory exists before
			// files are copied into it.
			for (Path p : (Iterable<Path>) files::iterator) {
				Path target = home.toPath().resolve(dist.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else {
					Files.copy(p, target);
				}
			}
		}
		int port = manager.getAddress().getPort();
		// Replaces the shipped eg_setup.ini with a section for this manager's host and port, with
		// SSL off so the agent talks plain HTTP to it.
		write(new File(home, "agent/config/eg_setup.ini"), "[127.0.0.1:" + port + "]\nmanager=127.0.0.1\nport=" + port + "\nssl=false\nhighSecurity=false\n");
	}

	@AfterAll
	static void stopManager() {
		manager.stop(0);
	}

	private static Process run(String mainClass, String... args) throws Exception {
		// Five fixed slots (java executable, install-dir property, -cp, class path, main class),
		// then the caller's arguments from index 5 on.
		String[] cmd = new String[5 + args.length];
		cmd[0] = System.getProperty("java.home") + "/bin/java";
		cmd[1] = "-DegurkhaInstallDir=" + home.getPath();
		cmd[2] = "-cp";
		cmd[3] = System.getProperty("java.class.path");
		cmd[4] = mainClass;
		System.arraycopy(args, 0, cmd, 5, args.length);
		// Standard error is merged into standard output and both go to <mainClass>.out in the
		// install directory, where a failed run can be read afterwards.
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, mainClass + ".out"));
		Process p = pb.start();
		// A program still running after 90 seconds fails the test with this message.
		assertTrue(p.waitFor(90, TimeUnit.SECONDS), mainClass + " did not end");
		return p;
	}

	@Test
	void agentIsRefusedItsLicenceAndStops() throws Exception {
		int port = manager.getAddress().getPort();
		Process p = run("EgMainAgent", "-manager", "127.0.0.1", "-port", "" + port, "-dir", home.getPath());

		// 255 is the exit status expected when the licence is refused.
		assertEquals(255, p.exitValue());
		String errors = read(new File(home, "agent/logs/error_log"));
		assertTrue(errors.contains("ERROR EgMainAgent: Incompatible product version! Please check your Product License..."), errors);
		// the agent synchronised its clock, then asked for its licence with its ids
		assertTrue(new File(mgrDir, "posted/com.eg.EgTimeServlet.log").exists());
		String licence = read(new File(mgrDir, "posted/com.eg.EgLicenseServlet.log"));
		// The licence request must mark itself as the first one and carry a UID parameter.
		assertTrue(licence.contains("?isFirstTime=true") && licence.contains("UID="), licence);
	}

	@Test
	void checkAgentRestartsAnAgentThatIsNotRunning() throws Exception {
		// No agent runs during this test, so EgCheckAgent is expected to find it stopped and
		// restart it.
		Process p = run("EgCheckAgent");

		assertEquals(0, p.exitValue());
		// The restart counter in eg_counter.ini records exactly one restart.
		assertTrue(read(new File(home, "agent/config/eg_counter.ini")).contains("AgentRestartCtr=1"));
		assertTrue(read(new File(home, "agent/logs/error_log")).contains("EgCheckAgent: Agent was not running. So going to restart the agent."));
	}

	@Test
	void upgradePackageOfAnotherVersionIsInstalled() throws Exception {
		// The manager offers package.zip from this directory, alongside a version file that the
		// test rewrites between calls.
		File upgrade = new File(mgrDir, "upgrade");
		upgrade.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(upgrade, "package.zip")))) {
			zip.putNextEntry(new ZipEntry("agent/config/eg_upgraded.ini"));
			zip.write("[UPGRADE]\nVersion=7.3.0\n".getBytes(StandardCharsets.UTF_8));
			zip.closeEntry();
		}
		String installDir = EgInstallInfo.getInstallDir();
		// downloadPackage resolves its files through EgInstallInfo, which is shared static state,
		// so the old value is put back in the finally block.
		EgInstallInfo.setInstallDir(home.getPath());
		try {
			File installed = new File(home, "agent/config/eg_upgraded.ini");
			// The offered version equals the agent's own, so the package must be skipped.
			write(new File(upgrade, "version"), EgInstallInfo.getAgentVersion());
			new EgAgentAutoUpgrade().downloadPackage();
			assertFalse(installed.exists(), "the package of the agent's own version is not installed");

			write(new File(upgrade, "version"), "7.3.0");
			File setup = new File(home, "agent/config/eg_setup.ini");
			String plain = read(setup);
			// A bare socket replaces the manager in eg_setup.ini. The download runs on its own
			// thread because nothing ever answers it, and the first byte it sends shows whether it
			// opened with a TLS handshake record. The 20-second timeout makes accept fail instead
			// of hanging.
			try (ServerSocket s = new ServerSocket(0)) {
				s.setSoTimeout(20000);
				write(setup, "[m]\nmanager=127.0.0.1\nport=" + s.getLocalPort() + "\nssl=yes\n");
				new Thread(() -> new EgAgentAutoUpgrade().downloadPackage()).start();
				try (Socket c = s.accept()) {
					assertEquals(0x16, c.getInputStream().read(), "with ssl=yes the package is asked for over TLS");
				}
			} finally {
				// Restores the plain setup so the final download reaches the real manager.
				write(setup, plain);
			}
			// The version is now 7.3.0, which differs from the agent's, so the package is unpacked
			// into the install directory.
			new EgAgentAutoUpgrade().downloadPackage();
			assertEquals("[UPGRADE]\nVersion=7.3.0\n", read(installed));
		} finally {
			EgInstallInfo.setInstallDir(installDir);
		}
	}

	/**
	 * Creates missing parent directories and replaces any existing content.
	 */
	static void write(File f, String s) throws Exception {
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
