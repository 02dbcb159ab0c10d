/*
 * Runs the MySQL cluster jobs against a local server through the helpers of DbMySqlTests (sql,
 * args, measures, single, HOST, PORT, USER). The egtest database is created once before the tests
 * and dropped afterwards, together with the cluster metadata database that the last test creates.
 * Unreachable or unsupported measures are expected as -5.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.sql.DriverManager;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * MySQL cluster jobs against the single MariaDB server on 127.0.0.1: the nodes are the server
 * reached under two names plus a closed port on another loopback address. MariaDB has no group
 * replication, so member and replication rows cannot be made (see README).
 */
public class DbMySqlClusterTests {

	@BeforeAll
	static void makeData() throws Exception {
		DbMySqlTests.sql("CREATE DATABASE IF NOT EXISTS egtest");
	}

	@AfterAll
	static void dropData() throws Exception {
		DbMySqlTests.sql("DROP DATABASE IF EXISTS egtest", "DROP DATABASE IF EXISTS mysql_innodb_cluster_metadata");
	}

	@Test
	void availabilityOfEachNodeAndOfTheWhole() {
		MySQLCluNodAvlTest test = new MySQLCluNodAvlTest(DbMySqlTests.args(6, "-display_nodes", "true",
				"-include_available_nodes", "localhost:" + DbMySqlTests.PORT + ",127.0.0.2:3399"));
		test.computeMeasures(new Hashtable());
		double[] target = DbMySqlTests.measures(test, DbMySqlTests.HOST);
		assertEquals(100, target[0]);
		assertEquals(100, target[2]);
		assertEquals(1, target[4], "one row of select @@version");
		assertEquals(100, DbMySqlTests.measures(test, "localhost")[0]);
		// The unreachable node reports availability 0, and all its other measures are -5.
		assertArrayEquals(new double[] { 0, -5, -5, -5, -5, -5 }, DbMySqlTests.measures(test, "127.0.0.2"));
		// Two of the three nodes answer, so the summary is 100 / 3 × 2 ≈ 66.67.
		assertEquals(100.0 / 3 * 2, DbMySqlTests.measures(test, "Summary")[0], 1e-9, "2 of 3 nodes up");
	}

	@Test
	void connectionCountersAndTheirDeltas() throws Exception {
		MySQLCluConTest test = new MySQLCluConTest(DbMySqlTests.args(7, "-ddCount", "5"));
		test.computeMeasures(new Hashtable());
		double maxConn = Double.parseDouble(DbMySqlTests.single("SELECT @@max_connections"));
		double[] m = DbMySqlTests.measures(test, DbMySqlTests.HOST);
		// The first run has no earlier counters, so rates and deltas are -5.
		assertEquals(-5, m[0], "no rate on the first run");
		assertEquals(-5, m[3]);
		assertEquals(maxConn, m[5]);
		// Index 6 is index 1 as a percentage of max_connections.
		assertEquals(m[1] / maxConn * 100, m[6], 1e-9);

		// A login with a wrong password should raise the aborted-connect counter, and the
		// SQLException it throws is the expected outcome.
		try {
			DriverManager.getConnection("jdbc:mysql://" + DbMySqlTests.HOST + ":" + DbMySqlTests.PORT
					+ "/?useSSL=false&allowPublicKeyRetrieval=true", DbMySqlTests.USER, "wrong");
			fail("login with a wrong password");
		} catch (java.sql.SQLException expected) {
		}
		// Sets the interval the second run divides its counter deltas by, so it can give rates.
		test.timeSinceLastTest = 10;
		test.computeMeasures(new Hashtable());
		m = DbMySqlTests.measures(test, DbMySqlTests.HOST);
		assertEquals(1, m[3], "one aborted connect since the last run");
		assertEquals(0, m[2]);
		assertTrue(m[0] > 0, "new connections per second");
	}

	@Test
	void noMembersWhenTheServerIsNotAGroupMember() throws Exception {
		// On a server that is not a group member, indexes 0 to 13 are expected as -5 and index 15
		// as 0.
		MySQLCluMembTest members = new MySQLCluMembTest(DbMySqlTests.args(16));
		members.computeMeasures(new Hashtable());
		double[] m = DbMySqlTests.measures(members, "Summary");
		for (int i = 0; i < 14; i++)
			assertEquals(-5, m[i]);
		assertEquals(0, m[15]);

		// The metadata schema gets an empty clusters table, so the job finds the schema but no
		// cluster and reports Cluster_Status "no" under the key reportingName:PORT:egtest.
		DbMySqlTests.sql("CREATE DATABASE IF NOT EXISTS mysql_innodb_cluster_metadata",
				"CREATE TABLE IF NOT EXISTS mysql_innodb_cluster_metadata.clusters (cluster_id INT, cluster_name VARCHAR(40))");
		EgMySQLCluExtBase base = new EgMySQLCluExtBase(DbMySqlTests.args(1));
		base.collectMetrics();
		assertEquals("no", base.getData(base.reportingName + ":" + DbMySqlTests.PORT + ":egtest").get("Cluster_Status"));
	}
}
