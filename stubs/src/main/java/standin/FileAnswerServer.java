package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the REST and XML interfaces of storage arrays and cloud services (Dell
 * Compellent REST API, HP P2000 XML API, Mule and Cloud Foundry account services): a small
 * HTTP or HTTPS server on 127.0.0.1 that answers every request from plain files in an answer
 * directory, which is the input of a run.
 *
 * A request for /a/b/c (any method, query ignored) is answered with the file DIR/a/b/c; when
 * that is a directory, with DIR/a/b/c/index. A missing file gives 404. An optional file next to
 * the answer, named like it plus ".headers", holds response header lines "Name: value"; a line
 * "Status: 401" sets the status code instead of 200. With ssl, a self-signed certificate is
 * made at start with the JDK's keytool.
 *
 * A request that carries credentials (HTTP Basic authorization, or a login body with username
 * and password, as JSON or as a form) is refused with 401 "Bad credentials" unless each
 * user:password it carries is a line of the file DIR/credentials, e.g. "admin:secret". Cloud
 * Foundry's token request also carries the client "cf" with an empty secret: list "cf:" too.
 *
 * Usage: java standin.FileAnswerServer PORT ANSWER_DIR [ssl]
 */
public class FileAnswerServer {

	private final HttpServer server;
	private final File answerDir;

	private FileAnswerServer(HttpServer server, File answerDir) {
		this.server = server;
		this.answerDir = answerDir;
	}

	public static FileAnswerServer start(int port, File answerDir, boolean ssl) throws Exception {
		InetSocketAddress address = new InetSocketAddress("127.0.0.1", port);
		HttpServer httpServer;
		if (ssl) {
			HttpsServer httpsServer = HttpsServer.create(address, 50);
			httpsServer.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
			httpServer = httpsServer;
		} else {
			httpServer = HttpServer.create(address, 50);
		}
		FileAnswerServer answerServer = new FileAnswerServer(httpServer, answerDir.getCanonicalFile());
		httpServer.createContext("/", answerServer::answer);
		httpServer.setExecutor(Executors.newCachedThreadPool());
		httpServer.start();
		return answerServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		byte[] request;
		try (InputStream requestBody = exchange.getRequestBody()) {
			request = requestBody.readAllBytes();
		}
		if (!knownLogins().containsAll(logins(exchange, request))) {
			byte[] refused = "Bad credentials\n".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(401, refused.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(refused);
			}
			return;
		}
		String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), StandardCharsets.UTF_8);
		File file = new File(answerDir, path).getCanonicalFile();
		if (file.isDirectory()) {
			file = new File(file, "index");
		}
		if (!file.toPath().startsWith(answerDir.toPath()) || !file.isFile()) {
			byte[] notFound = ("No answer file for " + path + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(404, notFound.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(notFound);
			}
			return;
		}
		int status = 200;
		File headers = new File(file.getPath() + ".headers");
		if (headers.isFile()) {
			List<String> lines = Files.readAllLines(headers.toPath(), StandardCharsets.UTF_8);
			for (String line : lines) {
				int colon = line.indexOf(':');
				if (colon <= 0) {
					continue;
				}
				String name = line.substring(0, colon).trim();
				String value = line.substring(colon + 1).trim();
				if (name.equalsIgnoreCase("Status")) {
					status = Integer.parseInt(value);
				} else {
					exchange.getResponseHeaders().add(name, value);
				}
			}
		}
		byte[] body = Files.readAllBytes(file.toPath());
		if (!exchange.getResponseHeaders().containsKey("Content-Type")) {
			String text = new String(body, StandardCharsets.UTF_8).trim();
			String type = text.startsWith("<") ? "text/xml" : (text.startsWith("{") || text.startsWith("[")) ? "application/json" : "text/plain";
			exchange.getResponseHeaders().add("Content-Type", type);
		}
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The user:password pairs of the request's Basic authorization and login body. */
	private static List<String> logins(HttpExchange exchange, byte[] request) throws IOException {
		List<String> logins = new ArrayList<>();
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		if (authorization != null && authorization.startsWith("Basic ")) {
			logins.add(new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8));
		}
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String body = new String(request, StandardCharsets.UTF_8);
		String user = null;
		String password = null;
		if (type.startsWith("application/json") && body.trim().startsWith("{")) {
			JsonNode login = new ObjectMapper().readTree(body);
			user = login.path("username").textValue();
			password = login.path("password").textValue();
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			for (String field : body.split("&")) {
				String[] pair = field.split("=", 2);
				String value = pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "";
				if (pair[0].equals("username")) {
					user = value;
				} else if (pair[0].equals("password")) {
					password = value;
				}
			}
		}
		if (user != null && password != null) {
			logins.add(user + ":" + password);
		}
		return logins;
	}

	private List<String> knownLogins() throws IOException {
		File credentials = new File(answerDir, "credentials");
		return credentials.isFile() ? Files.readAllLines(credentials.toPath(), StandardCharsets.UTF_8) : new ArrayList<>();
	}

	private static SSLContext selfSignedContext() throws Exception {
		File dir = Files.createTempDirectory("fileanswer").toFile();
		File keyStoreFile = new File(dir, "server.p12");
		char[] password = "standin".toCharArray();
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
				"-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1,dns:localhost",
				"-storetype", "PKCS12", "-keystore", keyStoreFile.getPath(), "-storepass", "standin",
				"-keypass", "standin").redirectErrorStream(true).start();
		process.getInputStream().readAllBytes();
		if (process.waitFor() != 0) {
			throw new IOException("keytool could not make the certificate");
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, password);
		}
		keyStoreFile.delete();
		dir.delete();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keyStore, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java standin.FileAnswerServer PORT ANSWER_DIR [ssl]");
			System.exit(2);
		}
		boolean ssl = args.length > 2 && args[2].equalsIgnoreCase("ssl");
		FileAnswerServer server = start(Integer.parseInt(args[0]), new File(args[1]), ssl);
		System.out.println("Answer server on " + (ssl ? "https" : "http") + "://127.0.0.1:" + server.getPort()
				+ " answering from " + server.answerDir);
		Thread.currentThread().join();
	}
}
