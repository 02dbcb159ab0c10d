package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * Stand-in for the manager's servlet com.eg.EgAggregateServlet, which gives aggregate tests the
 * measures the manager keeps of other tests. It is not the manager's database: it answers from
 * plain files in a directory DIR (the manager stand-in's DIR/aggregate), which are the input of a
 * run:
 *
 * DIR/TEST - the measures kept of the test TEST: a first line of column names separated by '|'
 * (trgt_host, port_no, site_name, info, msmt_time, then the measure columns), then a row a line,
 * msmt_time written dd/MM/yyyy HH:mm:ss.
 * DIR/site_separated - the tests whose measures are kept per component (host, port and component
 * part of the info) rather than per host, one a line.
 *
 * The request is one Vector and the answer one Hashtable: [TEST] gives TEST -> Boolean, whether
 * it is site separated; [AGGREGATE_TEST#TEST] gives TEST -> its measure columns joined with ',';
 * [query, placeholders] runs the agent's query "select COLUMNS from TEST where msmt_time between
 * $MSMT_START_TIME$ AND $MSMT_END_TIME$ [and site_name = 'SITE'] [and trgt_host in (
 * $MANAGED_COMPONENTS$ ) or = $MANAGED_COMPONENTS$]" over DIR/TEST, giving "measureList" (the
 * columns after msmt_time) and "resultSet" (a String[] of the columns a row). Other requests get
 * an empty Hashtable.
 */
public class AggregateData implements HttpHandler {

	private static final Pattern SELECT = Pattern.compile("select\\s+(.+?)\\s+from\\s+(\\S+)\\s+where\\s+(.*)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern BETWEEN = Pattern.compile("msmt_time\\s+between\\s+(\\S+)\\s+and\\s+(\\S+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern SITE = Pattern.compile("site_name\\s*=\\s*'((?:[^']|'')*)'", Pattern.CASE_INSENSITIVE);

	private final File dir;

	public AggregateData(File dir) {
		this.dir = dir;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			Vector request = (Vector) new ObjectInputStream(ex.getRequestBody()).readObject();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bos);
			out.writeObject(answer(request));
			out.close();
			ex.sendResponseHeaders(200, bos.size());
			OutputStream os = ex.getResponseBody();
			os.write(bos.toByteArray());
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			byte[] b = e.toString().getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(500, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		}
	}

	public Hashtable answer(Vector request) throws Exception {
		Hashtable answer = new Hashtable();
		if (request.size() == 1 && request.get(0) instanceof String) {
			String name = (String) request.get(0);
			if (name.indexOf('#') >= 0) {
				String test = name.substring(name.indexOf('#') + 1);
				List lines = lines(test);
				List header = lines.isEmpty() ? new ArrayList() : columns((String) lines.get(0));
				answer.put(test, String.join(",", header.subList(Math.min(5, header.size()), header.size())));
			} else {
				answer.put(name, Boolean.valueOf(lines("site_separated").contains(name)));
			}
		} else if (request.size() == 2 && request.get(0) instanceof String && request.get(1) instanceof Hashtable) {
			Matcher m = SELECT.matcher((String) request.get(0));
			if (m.matches()) {
				query(m.group(1), m.group(2), m.group(3), (Hashtable) request.get(1), answer);
			}
		}
		return answer;
	}

	private void query(String select, String test, String where, Hashtable placeholders, Hashtable answer) throws Exception {
		List selected = columns(select.replace(',', '|'));
		List lines = lines(test);
		List header = columns((String) lines.get(0));
		int[] index = new int[selected.size()];
		for (int i = 0; i < index.length; i++) {
			index[i] = indexOf(header, (String) selected.get(i));
		}
		SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		Matcher between = BETWEEN.matcher(where);
		between.find();
		long start = df.parse((String) placeholders.get(between.group(1))).getTime();
		long end = df.parse((String) placeholders.get(between.group(2))).getTime();
		Matcher site = SITE.matcher(where);
		String siteName = site.find() ? site.group(1).replace("''", "'") : null;
		List hosts = (where.indexOf("$MANAGED_COMPONENTS$") >= 0) ? (List) placeholders.get("$MANAGED_COMPONENTS$") : null;
		int time = indexOf(header, "msmt_time");

		LinkedList rows = new LinkedList();
		for (int r = 1; r < lines.size(); r++) {
			if (((String) lines.get(r)).trim().length() == 0) {
				continue;
			}
			String[] row = ((String) lines.get(r)).split("\\|", -1);
			long t = df.parse(row[time]).getTime();
			if (t < start || t > end
					|| (siteName != null && !siteName.equals(row[indexOf(header, "site_name")]))
					|| (hosts != null && !hosts.contains(row[indexOf(header, "trgt_host")]))) {
				continue;
			}
			String[] values = new String[index.length];
			for (int i = 0; i < index.length; i++) {
				values[i] = row[index[i]];
			}
			rows.add(values);
		}
		answer.put("measureList", new ArrayList(selected.subList(Math.min(5, selected.size()), selected.size())));
		answer.put("resultSet", rows);
	}

	private static int indexOf(List header, String column) {
		for (int i = 0; i < header.size(); i++) {
			if (((String) header.get(i)).equalsIgnoreCase(column)) {
				return i;
			}
		}
		throw new IllegalArgumentException("no column " + column);
	}

	private static List columns(String line) {
		List list = new ArrayList();
		String[] c = line.split("\\|");
		for (int i = 0; i < c.length; i++) {
			list.add(c[i].trim());
		}
		return list;
	}

	private List lines(String name) throws IOException {
		File f = new File(dir, new File(name).getName());
		return f.isFile() ? Files.readAllLines(f.toPath(), StandardCharsets.UTF_8) : new ArrayList();
	}
}
