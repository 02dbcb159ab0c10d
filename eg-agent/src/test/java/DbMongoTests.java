/*
 * Runs the MongoDB jobs against a MongoDB server whose host and port come from system properties,
 * and compares their measures with values the driver reads directly. makeData recreates the egshop
 * database with 50 orders and one cart before any test, and dropData removes it and closes the
 * shared client. Each test builds a job from args, calls computeMeasures with an empty Hashtable
 * and reads the values back through DbMySqlTests.measures, using the descriptor of the node or of
 * node/egshop. The growth test inserts orders 50 to 149 and deletes them again, so later tests see
 * the starting data.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Hashtable;

import org.bson.BsonDocument;
import org.bson.BsonInt64;
import org.bson.Document;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;

/**
 * MongoDB jobs against the MongoDB stand-in (standin.MongoStandIn) on 127.0.0.1:27017, user
 * eguser / egpass, with the egshop database the test fills.
 */
public class DbMongoTests {
	static final String HOST = System.getProperty("eg.mongo.host", "127.0.0.1");
	static final String PORT = System.getProperty("eg.mongo.port", "27017");
	/**
	 * Descriptor prefix under which the tests look up the node's measures; database rows add
	 * "/egshop".
	 */
	static final String NODE = "SI/" + HOST + ":" + PORT;
	/**
	 * The int product 2^30 still fits in an int before it is widened, so GB is exactly 1073741824
	 * bytes.
	 */
	static final double GB = 1024 * 1024 * 1024;
	static MongoClient client;

	@BeforeAll
	static void makeData() {
		client = MongoClients.create("mongodb://eguser:egpass@" + HOST + ":" + PORT + "/?authSource=admin");
		MongoDatabase shop = client.getDatabase("egshop");
		// Dropping first keeps data left by an earlier run out of the counts and sizes.
		shop.drop();
		for (int i = 0; i < 50; i++)
			shop.getCollection("orders").insertOne(new Document("n", i).append("item", "pencil case number " + i));
		shop.getCollection("carts").insertOne(new Document("n", 1));
	}

	@AfterAll
	static void dropData() {
		client.getDatabase("egshop").drop();
		client.close();
	}

	/**
	 * -Collection_size_in_GB is the size threshold that largestCollectionsRankedBySize varies;
	 * index 9 of the array holds the username value.
	 */
	static String[] args(String test, int mCount, String collectionSizeGB) {
		return new String[] { "-host", HOST, "-port", PORT, "-rptName", "egmongo-" + test, "-mCount", "" + mCount, "-username",
				"eguser", "-password", "egpass", "-Database_name", "admin", "-ssl", "false", "-Collection_size_in_GB",
				collectionSizeGB };
	}

	static Document dbStats() {
		return client.getDatabase("egshop").runCommand(new BsonDocument("dbStats", new BsonInt64(1)));
	}

	@Test
	void aSingleInstanceIsNoCluster() {
		MongoCluAvaTest test = new MongoCluAvaTest(args("ava", 8, "10"));
		test.computeMeasures(new Hashtable());
		// A null info selects the job's own row, and all eight values are zero for a single
		// server.
		assertArrayEquals(new double[8], DbMySqlTests.measures(test, null));
		assertEquals(1, ((ArrayList) test.commonMetricHash_DD.get("shardsCount")).size());
	}

	/** A database without authentication: with no username the job is still set up, and connects without credentials. */
	@Test
	void noUsernameForADatabaseWithoutAuthentication() {
		String[] a = args("noauth", 8, "10");
		// Empties only the value after -username and leaves the other arguments as they are.
		a[9] = "";
		MongoCluAvaTest test = new MongoCluAvaTest(a);
		assertEquals(HOST, test.externalIP);
		// Without a username the URI carries no credentials before the host.
		assertEquals("mongodb://" + HOST + ":" + PORT + "/?authSource=admin", test.genURIString("admin", HOST, PORT));
	}

	@Test
	void memoryOfTheServerProcess() {
		MongoCluMemTest test = new MongoCluMemTest(args("mem", 8, "10"));
		test.computeMeasures(new Hashtable());
		double[] m = DbMySqlTests.measures(test, NODE);
		Document mem = (Document) client.getDatabase("admin").runCommand(new Document("serverStatus", 1)).get("mem");
		// serverStatus reports mem in MB, so dividing by 1024 gives GB. For example, virtual 2048
		// and resident 512 give total 2.0, used 0.5, free 1.5 and 25 percent used.
		assertEquals(mem.getInteger("virtual") / 1024.0, m[0], 0.1, "total: virtual size, MB in GB");
		assertEquals(mem.getInteger("resident") / 1024.0, m[2], 0.1, "used: resident size");
		assertEquals(m[0] - m[2], m[1], 1e-9);
		assertEquals(m[2] / m[0] * 100, m[3], 1e-9);
		assertTrue(m[5] > 0 && m[5] < 1, "heap in GB");
	}

	@Test
	void spaceOfADatabaseAndItsGrowth() {
		MongoCluSpcTest test = new MongoCluSpcTest(args("spc", 17, "10"));
		test.computeMeasures(new Hashtable());
		Document before = dbStats();
		double[] m = DbMySqlTests.measures(test, NODE + "/egshop");
		assertEquals(before.getInteger("indexes").doubleValue(), m[10], "indexes");
		// dataSize in bytes divided by GB must match m[11], and indexSize must match m[3].
		assertEquals(((Number) before.get("dataSize")).doubleValue() / GB, m[11], 1e-15);
		assertEquals(((Number) before.get("indexSize")).doubleValue() / GB, m[3], 1e-15);
		// The first run has no earlier sample, so growth is 0.
		assertEquals(0, m[12], "no growth on the first run");

		for (int i = 50; i < 150; i++)
			client.getDatabase("egshop").getCollection("orders").insertOne(new Document("n", i).append("item", "pencil case number " + i));
		Document after = dbStats();
		test.computeMeasures(new Hashtable());
		m = DbMySqlTests.measures(test, NODE + "/egshop");
		// Growth is the change in dataSize plus indexSize between the two dbStats calls, converted
		// to GB.
		double grown = ((Number) after.get("dataSize")).doubleValue() + ((Number) after.get("indexSize")).doubleValue()
				- ((Number) before.get("dataSize")).doubleValue() - ((Number) before.get("indexSize")).doubleValue();
		assertEquals(grown / GB, m[12], 1e-12);
		// Removes the added orders so egshop holds 50 orders again.
		client.getDatabase("egshop").getCollection("orders").deleteMany(new Document("n", new Document("$gte", 50)));
	}

	@Test
	void largestCollectionsRankedBySize() {
		// Size in bytes of the orders collection, the larger of the two.
		double orders = client.getDatabase("egshop").runCommand(new Document("collStats", "orders")).get("size", Number.class).doubleValue();
		MongoCluLgCollTest test = new MongoCluLgCollTest(args("lgcoll", 2, "0"));
		test.computeMeasures(new Hashtable());
		// With a threshold of "0" both collections pass: count 2, and the second value is the size
		// of the largest collection in GB.
		assertArrayEquals(new double[] { 2, orders / GB }, DbMySqlTests.measures(test, NODE + "/egshop"), 1e-15);
		ArrayList rows = (ArrayList) test.ddHash.get(NODE + "/egshop");
		assertTrue(((String) rows.get(0)).startsWith("egshop.orders"), "largest first");
		assertTrue(((String) rows.get(1)).startsWith("egshop.carts"));

		// only collections of at least 1000 bytes (in GB) pass
		MongoCluLgCollTest bigOnly = new MongoCluLgCollTest(args("lgcoll-big", 2, "" + (1000 / GB)));
		bigOnly.computeMeasures(new Hashtable());
		assertEquals(1, DbMySqlTests.measures(bigOnly, NODE + "/egshop")[0]);
		assertEquals(1, ((ArrayList) bigOnly.ddHash.get(NODE + "/egshop")).size());
	}
}
