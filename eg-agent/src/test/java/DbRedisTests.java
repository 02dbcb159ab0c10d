/*
 * Tests RedisBase against a live Redis server whose host and port come from the eg.redis.host and
 * eg.redis.port system properties. Setup uses an admin connection to create the ACL user egredis
 * and four fresh keys: two streams, a plain string and an expiring string. It also writes an
 * eg_measures.ini under a temporary install directory and points the static RedisBase.installDir
 * at it. Each test builds its own RedisBase through redis() and checks the job's results against
 * values the admin connection reads from the server at that moment.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Hashtable;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.StreamEntryID;
import redis.clients.jedis.exceptions.JedisDataException;

/**
 * RedisBase against the Redis server on 127.0.0.1:6379, through a test of its own (the Redis
 * tests that extend it are not in the sources). The test adds an ACL user and the keys it reads.
 */
public class DbRedisTests {
	/**
	 * Defaults to the local server unless the property is set, so one build can be pointed at
	 * another server.
	 */
	static final String HOST = System.getProperty("eg.redis.host", "127.0.0.1");
	static final int PORT = Integer.getInteger("eg.redis.port", 6379);
	static File installDir;

	@BeforeAll
	static void makeData() throws Exception {
		try (Jedis admin = new Jedis(HOST, PORT)) {
			// "reset" drops any earlier rules of the user, and the rest turns it on with password
			// egpass, every key and every command, so a wrong password is the only way a login can
			// fail.
			admin.aclSetUser("egredis", "reset", "on", ">egpass", "~*", "+@all");
			// The keys are deleted first so each stream ends up with exactly one entry, even after
			// a run that did not clean up.
			admin.del("eg:orders", "eg:payments", "eg:plain", "eg:session");
			admin.xadd("eg:orders", StreamEntryID.NEW_ENTRY, java.util.Collections.singletonMap("id", "1"));
			admin.xadd("eg:payments", StreamEntryID.NEW_ENTRY, java.util.Collections.singletonMap("id", "2"));
			admin.set("eg:plain", "x");
			// The 600 s TTL makes at least one key of db0 expiring, which the expires >= 1
			// assertion relies on.
			admin.setex("eg:session", 600, "y");
		}
		installDir = java.nio.file.Files.createTempDirectory("egredis").toFile();
		File ini = new File(installDir, "agent/config/eg_measures.ini");
		ini.getParentFile().mkdirs();
		FileWriter w = new FileWriter(ini);
		// Each NAME section maps a measure to one or more comma-separated INFO field names, and
		// the INDEX section gives its slot: Keys and Port go to 0, Expiring_keys and Uptime to 1.
		w.write("[REDIS_KEYSPACE_NAME]\nKeys=keys\nExpiring_keys=expires\n[REDIS_KEYSPACE_INDEX]\nKeys=0\nExpiring_keys=1\n"
				+ "[REDIS_SERVER_NAME]\nPort=tcp_port\nUptime=uptime_in_seconds,uptime_in_secs\n[REDIS_SERVER_INDEX]\nPort=0\nUptime=1\n");
		w.close();
		// The field is static, so every RedisBase made in this JVM reads this ini file.
		RedisBase.installDir = installDir.getPath();
	}

	@AfterAll
	static void dropData() {
		try (Jedis admin = new Jedis(HOST, PORT)) {
			admin.del("eg:orders", "eg:payments", "eg:plain", "eg:session");
			admin.aclDelUser("egredis");
		}
	}

	static RedisBase redis(String password) {
		// -mCount 2 matches the two slots given in each INDEX section.
		String[] args = { "-host", HOST, "-port", "" + PORT, "-rptName", "egredis", "-mCount", "2", "-username", "egredis",
				"-Redis_password", password, "-expected_redis_role", "none", "-ssl", "false" };
		// The empty anonymous body builds the instance through a subclass that adds nothing.
		return new RedisBase(args) {
		};
	}

	@Test
	void keyspaceAndServerMeasuresMappedByTheIniFile() {
		RedisBase test = redis("egpass");
		Hashtable keyspace = test.parseMetrics(test.getMetrics("Keyspace"), true);
		test.getRedisMeasureInfoBased(keyspace, "REDIS_KEYSPACE_NAME", "REDIS_KEYSPACE_INDEX", test.getIndexTable("REDIS_KEYSPACE_INDEX"),
				test.getNameTable("REDIS_KEYSPACE_NAME"), test.getNameList("REDIS_KEYSPACE_NAME"), test.getModifiedTime());
		long keys, expires;
		try (Jedis admin = new Jedis(HOST, PORT)) {
			// dbSize counts every key in db0, including keys other clients left there, so the
			// expected count is read live rather than fixed at 4.
			keys = admin.dbSize();
			String info = admin.info("keyspace");
			// The regular expression keeps only the expires number of the db0 line; for
			// "db0:keys=6,expires=1,avg_ttl=0" it yields 1.
			expires = Long.parseLong(info.replaceAll("(?s).*db0:keys=\\d+,expires=(\\d+).*", "$1"));
		}
		assertArrayEquals(new double[] { keys, expires }, DbMySqlTests.measures(test, "db0"));
		assertTrue(expires >= 1, "eg:session expires");

		Hashtable server = test.parseMetrics(test.getMetrics("Server"), false);
		test.getRedisMeasureNonInfoBased(server, "REDIS_SERVER_NAME", "REDIS_SERVER_INDEX", test.getIndexTable("REDIS_SERVER_INDEX"),
				test.getNameTable("REDIS_SERVER_NAME"), test.getNameList("REDIS_SERVER_NAME"), test.getModifiedTime());
		// Server measures carry no info name, so the row is looked up with null.
		double[] m = DbMySqlTests.measures(test, null);
		assertEquals(PORT, m[0]);
		assertTrue(m[1] >= 0, "uptime in seconds");
		// This is the first poll, so there is no earlier uptime that a restart could fall below.
		assertFalse(test.isRedisRestarted(), "no earlier uptime to compare with");
	}

	@Test
	void onlyStreamKeysAreListed() {
		List keys = redis("egpass").getKeys("eg:*", 2);
		// The server returns keys in no fixed order, so they are sorted before the comparison; the
		// string keys eg:plain and eg:session must not appear.
		java.util.Collections.sort(keys);
		assertEquals(java.util.Arrays.asList("eg:orders", "eg:payments"), keys);
	}

	@Test
	void loginAnswers() throws Exception {
		RedisBase good = redis("egpass");
		good.getConnection().close();
		// The expected text is compared character for character, spelling included.
		assertEquals("connection ok with authenication", good.hshValidatorList.get("Connection"));

		RedisBase bad = redis("wrong");
		assertThrows(JedisDataException.class, () -> bad.getConnection());
		// A failed login leaves a message that begins with "dataError:" under the Connection key
		// of hshValidatorList.
		assertTrue(((String) bad.hshValidatorList.get("Connection")).startsWith("dataError:"));
		assertNull(bad.getMetrics("Server"), "no INFO without a login");
	}

	@Test
	void memoryUnitsConverted() {
		RedisBase test = redis("egpass");
		// 2048 KB is 2048 / 1024 = 2 MB, and 1 GB is 1 * 1024 = 1024 MB; an unknown unit such as
		// XB gives null.
		assertEquals(2.0, Double.parseDouble(test.convertMemoryValues("2048", "KB", "MB")));
		assertEquals(1024.0, Double.parseDouble(test.convertMemoryValues("1", "GB", "MB")));
		assertNull(test.convertMemoryValues("1", "XB", "MB"));
	}
}
