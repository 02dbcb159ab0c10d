package standin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the RUM collector servlets of the manager (rumcollector/servlet/com.eg.RumMeasureData
 * and com.eg.GeoXmlDownload). It answers the agent's RUM tests from plain files in a data
 * directory, which are the input of a run; SERVICE is the "service" the agent asks for (the
 * reportingName of the RUM tests, or its RUM_ServiceName_Mapping in eg_tests.ini):
 *
 * DIR/SERVICE.beacons - page views and JavaScript errors as the browsers sent them, one JSON object
 * a line: "key" (the guid of the beacon) and the fields of the record by name (pageType, url,
 * sessionId, ip, os, device, browserDetails, country, region, city, latitude, longitude, timeStr,
 * PageLoadTime, ... as the agent reads them; an error has eventType, errMessage, ...). Each line is
 * handed to the agent once, at most "pageSize" lines an answer (the "pageSize" file in DIR, 500
 * when absent), with "true" while more lines wait. Lines appended later go with a later request.
 *
 * DIR/SERVICE.stats.json - the totals of a newer collector, handed once each time the file
 * changes: {"application": {NAME: totals}, "browser": {...}, "device", "country", "location",
 * "region", "group", "pageType": {...}, "slow": [beacons], "error": [beacons], "healthy":
 * [beacons], "jsErrors": [beacons]}. It takes the place of the .beacons file while it is new.
 *
 * A GeoXml file the agent posts is kept as DIR/SERVICE.geo.xml. Every request is logged to
 * DIR/requests.log as "servlet parameters".
 *
 * Register with an HttpServer: server.createContext("/rumcollector/servlet/", new
 * RumCollector.Handler(dir)). Alone: java standin.RumCollector PORT DIR (listens on 127.0.0.1).
 */
public class RumCollector {

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("RUM collector stand-in on 127.0.0.1:" + server.getAddress().getPort() + " answering from " + args[1]);
	}

	public static HttpServer start(int port, File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
		server.createContext("/rumcollector/servlet/", new Handler(dir));
		server.start();
		return server;
	}

	public static class Handler implements HttpHandler {

		private static final ObjectMapper mapper = new ObjectMapper();
		private static final String[] STAT_TABLES = { "application", "browser", "device", "country", "location", "region", "group", "pageType" };
		private final File dir;
		// lines of each .beacons file handed out so far, and the time of each stats file handed out
		private final Map<String, Integer> delivered = new HashMap<String, Integer>();
		private final Map<String, Long> statsDelivered = new HashMap<String, Long>();

		public Handler(File dir) {
			this.dir = dir;
		}

		public void handle(HttpExchange exchange) throws IOException {
			try {
				String path = exchange.getRequestURI().getPath();
				byte[] body = readAll(exchange.getRequestBody());
				if (path.endsWith("com.eg.GeoXmlDownload")) {
					Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
					log("GeoXmlDownload", exchange.getRequestURI().getRawQuery());
					String service = params.get("serviceNameAsGuid");
					if (service != null) {
						// the agent writes an object stream header before the file
						int start = body.length >= 4 && (body[0] & 0xff) == 0xac && (body[1] & 0xff) == 0xed ? 4 : 0;
						Files.write(new File(dir, safe(service) + ".geo.xml").toPath(), java.util.Arrays.copyOfRange(body, start, body.length));
					}
					exchange.sendResponseHeaders(200, -1);
				} else if (path.endsWith("com.eg.RumMeasureData")) {
					String form = new String(body, StandardCharsets.UTF_8);
					log("RumMeasureData", form);
					String service = parse(form).get("service");
					ArrayList answer = service == null ? null : answer(safe(service));
					if (answer == null) {
						exchange.sendResponseHeaders(400, -1);
						return;
					}
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					ObjectOutputStream out = new ObjectOutputStream(bytes);
					out.writeObject(answer);
					out.close();
					exchange.sendResponseHeaders(200, bytes.size());
					OutputStream os = exchange.getResponseBody();
					os.write(bytes.toByteArray());
					os.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				exchange.sendResponseHeaders(500, -1);
			} finally {
				exchange.close();
			}
		}

		private synchronized ArrayList answer(String service) throws IOException {
			File stats = new File(dir, service + ".stats.json");
			if (stats.exists()) {
				Long sent = statsDelivered.get(service);
				if (sent == null || sent.longValue() != stats.lastModified()) {
					statsDelivered.put(service, Long.valueOf(stats.lastModified()));
					return statsAnswer(service, mapper.readTree(stats));
				}
			}
			ArrayList answer = new ArrayList();
			Hashtable beacons = new Hashtable();
			String more = "false";
			File file = new File(dir, service + ".beacons");
			if (file.exists()) {
				int pageSize = 500;
				File pageSizeFile = new File(dir, "pageSize");
				if (pageSizeFile.exists()) {
					pageSize = Integer.parseInt(new String(Files.readAllBytes(pageSizeFile.toPath()), StandardCharsets.UTF_8).trim());
				}
				Integer done = delivered.get(service);
				int skip = done == null ? 0 : done.intValue();
				int lineNo = 0;
				BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
				try {
					String line;
					while ((line = reader.readLine()) != null) {
						if (line.trim().length() == 0) {
							continue;
						}
						lineNo++;
						if (lineNo <= skip) {
							continue;
						}
						if (beacons.size() >= pageSize) {
							more = "true";
							break;
						}
						JsonNode beacon = mapper.readTree(line);
						Hashtable record = new Hashtable();
						Iterator<Map.Entry<String, JsonNode>> fields = beacon.fields();
						while (fields.hasNext()) {
							Map.Entry<String, JsonNode> field = fields.next();
							if (!field.getKey().equals("key") && !field.getValue().isNull()) {
								record.put(field.getKey(), field.getValue().isValueNode() ? field.getValue().asText() : field.getValue().toString());
							}
						}
						beacons.put(beacon.path("key").asText("beacon" + lineNo), record);
						delivered.put(service, Integer.valueOf(lineNo));
					}
				} finally {
					reader.close();
				}
			}
			answer.add(beacons);
			answer.add(more);
			return answer;
		}

		private ArrayList statsAnswer(String service, JsonNode stats) {
			ArrayList tables = new ArrayList();
			for (int i = 0; i < STAT_TABLES.length; i++) {
				HashMap<String, JsonNode> table = new HashMap<String, JsonNode>();
				Iterator<Map.Entry<String, JsonNode>> entries = stats.path(STAT_TABLES[i]).fields();
				while (entries.hasNext()) {
					Map.Entry<String, JsonNode> entry = entries.next();
					table.put(entry.getKey(), entry.getValue());
				}
				tables.add(table);
			}
			Hashtable services = new Hashtable();
			services.put(service, tables);
			ArrayList dd = new ArrayList();
			dd.add(list(stats.path("error")));
			dd.add(list(stats.path("slow")));
			dd.add(list(stats.path("healthy")));
			ArrayList jsErrors = new ArrayList();
			jsErrors.add(list(stats.path("jsErrors")));
			ArrayList answer = new ArrayList();
			answer.add(services);
			answer.add(dd);
			answer.add(jsErrors);
			return answer;
		}

		private ArrayList list(JsonNode array) {
			ArrayList list = new ArrayList();
			for (int i = 0; i < array.size(); i++) {
				list.add(array.get(i));
			}
			return list;
		}

		private void log(String servlet, String params) {
			try {
				Files.write(new File(dir, "requests.log").toPath(), (servlet + " " + params + "\n").getBytes(StandardCharsets.UTF_8),
						java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
			} catch (IOException e) {
			}
		}

		private static String safe(String name) {
			return name.replaceAll("[^A-Za-z0-9._-]", "_");
		}

		private static Map<String, String> parse(String form) throws IOException {
			Map<String, String> params = new HashMap<String, String>();
			if (form == null) {
				return params;
			}
			String[] pairs = form.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pairs[i].substring(0, eq), "UTF-8"), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
			return params;
		}

		private static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}
	}
}
