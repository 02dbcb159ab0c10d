package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.BinData;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import io.netty.channel.Channel;

/**
 * Stand-in for a MongoDB server, for the MongoDB tests: the in-memory server of
 * de.bwaldvogel:mongo-java-server on 127.0.0.1, with one user who logs in by
 * SCRAM-SHA-1 or SCRAM-SHA-256 (the in-memory server has no authentication of its own).
 * Connections that have not logged in may only run the handshake commands. serverStatus also
 * names the storage engine (in memory) and this process's memory (mem, extra_info: from /proc/self and
 * the JVM heap), and collStats the total size of the collection's indexes.
 *
 * Usage: java standin.MongoStandIn [port] [user] [password]   (defaults 27017 eguser egpass)
 */
public class MongoStandIn {

	private static final int ITERATIONS = 4096;

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		String user = args.length > 1 ? args[1] : "eguser";
		String password = args.length > 2 ? args[2] : "egpass";
		MongoServer server = new MongoServer(new ScramBackend(user, password));
		server.bind("127.0.0.1", port);
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port + " (user " + user + ")");
		Runtime.getRuntime().addShutdownHook(new Thread(server::shutdownNow));
		Thread.currentThread().join();
	}

	static class ScramBackend extends MemoryBackend {
		private final String user;
		private final String password;
		private final Set<Channel> loggedIn = ConcurrentHashMap.newKeySet();
		private final Map<Channel, Conversation> conversations = new ConcurrentHashMap<>();
		private final SecureRandom random = new SecureRandom();

		ScramBackend(String user, String password) {
			this.user = user;
			this.password = password;
		}

		@Override
		public Document handleCommand(Channel channel, String databaseName, String command, Document query) {
			String name = command.toLowerCase();
			if (name.equals("saslstart")) {
				return saslStart(channel, query);
			}
			if (name.equals("saslcontinue")) {
				return saslContinue(channel, query);
			}
			if (!loggedIn.contains(channel) && !isHandshake(name)) {
				throw new MongoServerError(13, "Unauthorized", "command " + command + " requires authentication");
			}
			Document reply = super.handleCommand(channel, databaseName, command, query);
			if (name.equals("serverstatus")) {
				// the documents are kept in memory only
				reply.put("storageEngine", new Document("name", "inMemory").append("persistent", false));
				putMemory(reply);
			} else if (name.equals("collstats") && reply.get("indexSize") instanceof Map) {
				long total = 0;
				for (Object size : ((Map) reply.get("indexSize")).values()) {
					total += ((Number) size).longValue();
				}
				reply.put("totalIndexSize", total);
			}
			return reply;
		}

		/** mem in MB, as MongoDB gives it, and extra_info's heap in bytes and major page faults. */
		private static void putMemory(Document reply) {
			try {
				long rssKb = 0, vszKb = 0;
				for (String line : Files.readAllLines(Paths.get("/proc/self/status"))) {
					if (line.startsWith("VmRSS:")) {
						rssKb = Long.parseLong(line.replaceAll("\\D", ""));
					} else if (line.startsWith("VmSize:")) {
						vszKb = Long.parseLong(line.replaceAll("\\D", ""));
					}
				}
				String stat = new String(Files.readAllBytes(Paths.get("/proc/self/stat")), StandardCharsets.US_ASCII);
				String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" ");
				Runtime jvm = Runtime.getRuntime();
				reply.put("mem", new Document("bits", Integer.parseInt(System.getProperty("sun.arch.data.model", "64")))
						.append("resident", (int) (rssKb / 1024)).append("virtual", (int) (vszKb / 1024)).append("supported", true));
				reply.put("extra_info", new Document("note", "fields vary by platform")
						.append("heap_usage_bytes", jvm.totalMemory() - jvm.freeMemory()).append("page_faults", Long.parseLong(fields[9])));
			} catch (Exception e) {
				// no /proc here: the sections are left out, as on a platform that lacks them
			}
		}

		@Override
		public void handleClose(Channel channel) {
			loggedIn.remove(channel);
			conversations.remove(channel);
			super.handleClose(channel);
		}

		private boolean isHandshake(String name) {
			return name.equals("hello") || name.equals("ismaster") || name.equals("buildinfo") || name.equals("ping")
					|| name.equals("endsessions");
		}

		private Document saslStart(Channel channel, Document query) {
			String mechanism = String.valueOf(query.get("mechanism"));
			String algorithm;
			if (mechanism.equals("SCRAM-SHA-1")) {
				algorithm = "SHA-1";
			} else if (mechanism.equals("SCRAM-SHA-256")) {
				algorithm = "SHA-256";
			} else {
				throw new MongoServerError(2, "BadValue", "Unsupported mechanism " + mechanism);
			}
			String clientFirst = payload(query);
			String bare = clientFirst.substring(clientFirst.indexOf(",,") + 2);
			Conversation c = new Conversation();
			c.algorithm = algorithm;
			c.clientFirstBare = bare;
			c.userName = attribute(bare, 'n');
			String nonce = attribute(bare, 'r') + randomBase64(18);
			c.salt = new byte[16];
			random.nextBytes(c.salt);
			c.serverFirst = "r=" + nonce + ",s=" + Base64.getEncoder().encodeToString(c.salt) + ",i=" + ITERATIONS;
			c.nonce = nonce;
			conversations.put(channel, c);
			return reply(false, c.serverFirst);
		}

		private Document saslContinue(Channel channel, Document query) {
			Conversation c = conversations.get(channel);
			if (c == null) {
				throw new MongoServerError(17, "ProtocolError", "No SASL session state found");
			}
			if (c.serverFinal != null) {
				conversations.remove(channel);
				loggedIn.add(channel);
				return reply(true, "");
			}
			try {
				String clientFinal = payload(query);
				String withoutProof = clientFinal.substring(0, clientFinal.lastIndexOf(",p="));
				byte[] proof = Base64.getDecoder().decode(attribute(clientFinal, 'p'));
				String authMessage = c.clientFirstBare + "," + c.serverFirst + "," + withoutProof;
				byte[] salted = saltedPassword(c);
				byte[] clientKey = hmac(c.algorithm, salted, "Client Key");
				byte[] storedKey = MessageDigest.getInstance(c.algorithm).digest(clientKey);
				byte[] signature = hmac(c.algorithm, storedKey, authMessage);
				byte[] expected = new byte[clientKey.length];
				for (int i = 0; i < expected.length; i++) {
					expected[i] = (byte) (clientKey[i] ^ signature[i]);
				}
				if (!user.equals(c.userName) || !attribute(clientFinal, 'r').equals(c.nonce)
						|| !MessageDigest.isEqual(expected, proof)) {
					conversations.remove(channel);
					throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
				}
				byte[] serverKey = hmac(c.algorithm, salted, "Server Key");
				c.serverFinal = "v=" + Base64.getEncoder().encodeToString(hmac(c.algorithm, serverKey, authMessage));
				return reply(false, c.serverFinal);
			} catch (MongoServerError e) {
				throw e;
			} catch (Exception e) {
				conversations.remove(channel);
				throw new MongoServerError(18, "AuthenticationFailed", "Authentication failed.");
			}
		}

		private byte[] saltedPassword(Conversation c) throws Exception {
			String secret = password;
			String prf = "PBKDF2WithHmacSHA256";
			if (c.algorithm.equals("SHA-1")) {
				// SCRAM-SHA-1 in MongoDB salts the hex MD5 of "user:mongo:password"
				byte[] md5 = MessageDigest.getInstance("MD5")
						.digest((c.userName + ":mongo:" + password).getBytes(StandardCharsets.UTF_8));
				StringBuilder hex = new StringBuilder();
				for (byte b : md5) {
					hex.append(String.format("%02x", b));
				}
				secret = hex.toString();
				prf = "PBKDF2WithHmacSHA1";
			}
			int bits = c.algorithm.equals("SHA-1") ? 160 : 256;
			PBEKeySpec spec = new PBEKeySpec(secret.toCharArray(), c.salt, ITERATIONS, bits);
			return SecretKeyFactory.getInstance(prf).generateSecret(spec).getEncoded();
		}

		private static byte[] hmac(String algorithm, byte[] key, String text) throws Exception {
			String name = algorithm.equals("SHA-1") ? "HmacSHA1" : "HmacSHA256";
			Mac mac = Mac.getInstance(name);
			mac.init(new SecretKeySpec(key, name));
			return mac.doFinal(text.getBytes(StandardCharsets.UTF_8));
		}

		private String randomBase64(int bytes) {
			byte[] b = new byte[bytes];
			random.nextBytes(b);
			return Base64.getEncoder().encodeToString(b);
		}

		private static String payload(Document query) {
			Object p = query.get("payload");
			byte[] data = p instanceof BinData ? ((BinData) p).getData() : (byte[]) p;
			return new String(data, StandardCharsets.UTF_8);
		}

		private static String attribute(String message, char name) {
			for (String part : message.split(",")) {
				if (part.length() > 1 && part.charAt(0) == name && part.charAt(1) == '=') {
					return part.substring(2);
				}
			}
			return "";
		}

		private static Document reply(boolean done, String payload) {
			Document d = new Document();
			d.put("conversationId", 1);
			d.put("done", done);
			d.put("payload", new BinData(payload.getBytes(StandardCharsets.UTF_8)));
			d.put("ok", 1.0);
			return d;
		}
	}

	static class Conversation {
		String algorithm;
		String userName;
		String clientFirstBare;
		String serverFirst;
		String serverFinal;
		String nonce;
		byte[] salt;
	}
}
