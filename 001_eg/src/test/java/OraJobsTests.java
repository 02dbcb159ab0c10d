import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

/**
 * One run a job (Ora*Test) against the Oracle stand-in. B-oracle/&lt;job&gt;.sql holds the job's
 * input: "-- args:" lines add to the tester's arguments ("-- arg: name value" for a value with
 * spaces), the SQL statements are the rows loaded
 * into the job's own database (SID = job name), "-- run [seconds]" builds the job with its String[]
 * constructor (first time) and, as the tester does, initTest, computeMeasures and freeTest
 * (executeTest for the EgTest jobs) with timeSinceLastTest set to the seconds given (default 300) and the
 * results of the run before cleared, and
 * "-- expect: info = v1 v2 ..." gives the measures of a descriptor after the last run ("-" for
 * the test's own row, "*" for any value). "-- file: path bytes" makes a file of that size,
 * "-- text: path line" adds a line to a file, "-- sleep ms" waits; ${dir} in any line stands for a scratch directory of
 * the job, emptied first.
 */
public class OraJobsTests {
	static final String USER = "orauser", PASSWORD = "orapw";
	static final String DIR = new File(System.getProperty("java.io.tmpdir"), "ora_standin_files").getPath().toLowerCase();

	static List<String> jobs() throws Exception {
		Class.forName("oracle.jdbc.driver.OracleDriver");
		String[] names = new File(OraJobsTests.class.getResource("/B-oracle").getFile()).list();
		Arrays.sort(names);
		return Arrays.asList(names);
	}

	/** A connection that loads rows, creating the job's database as it is not yet there. */
	static Connection load(String port, String sid) throws Exception {
		Properties p = new Properties();
		p.setProperty("user", USER);
		p.setProperty("password", PASSWORD);
		p.setProperty("oracle.standin.create", "true");
		return DriverManager.getConnection("jdbc:oracle:thin:@127.0.0.1:" + port + ":" + sid, p);
	}

	static String[] args(String sid, List<String> extra) {
		List<String> a = new ArrayList<String>(Arrays.asList("-host", "127.0.0.1", "-port", "1521", "-rptName", sid, "-user", USER,
				"-username", USER, "-password", com.eg.EgCrypt.encrypt(PASSWORD), "-info", sid, "-orasid", sid, "-oracle_sid", sid, "-sid", sid, "-servicename", sid));
		a.addAll(2, extra);
		return a.toArray(new String[0]);
	}

	/** Descriptor info (after the info separator, "-" for none) to its values. */
	static TreeMap<String, List<String>> measures(EgTest test) {
		TreeMap<String, List<String>> m = new TreeMap<String, List<String>>();
		for (Enumeration e = test.results.keys(); e.hasMoreElements();) {
			String index = (String) e.nextElement();
			String info = index.substring(index.indexOf(EgTest.infoFieldSeparator) + EgTest.infoFieldSeparator.length());
			m.put(info.length() == 0 ? "-" : info, Arrays.asList(((EgResultSet) test.results.get(index)).values));
		}
		return m;
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}

	@ParameterizedTest
	@MethodSource("jobs")
	void job(String file) throws Exception {
		String job = file.substring(0, file.length() - 4), sid = job.toUpperCase();
		List<String> extra = new ArrayList<String>();
		TreeMap<String, List<String>> expected = new TreeMap<String, List<String>>();
		EgTest test = null;
		StringBuilder sql = new StringBuilder();
		File dir = new File(DIR, sid.toLowerCase());
		delete(dir);
		try (Connection c = load("1521", sid);
				Statement st = c.createStatement()) {
			for (String line : Files.readAllLines(new File(OraJobsTests.class.getResource("/B-oracle/" + file).getFile()).toPath())) {
				line = line.replace("${dir}", dir.getPath());
				if (line.startsWith("-- file:")) {
					String[] f = line.substring(8).trim().split("\\s+");
					new File(f[0]).getParentFile().mkdirs();
					Files.write(new File(f[0]).toPath(), new byte[Integer.parseInt(f[1])]);
				} else if (line.startsWith("-- text:")) {
					String[] f = line.substring(8).trim().split("\\s+", 2);
					new File(f[0]).getParentFile().mkdirs();
					Files.write(new File(f[0]).toPath(), (f[1] + "\n").getBytes(), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				} else if (line.startsWith("-- sleep"))
					Thread.sleep(Long.parseLong(line.substring(8).trim()));
				else if (line.startsWith("-- args:"))
					extra.addAll(Arrays.asList(line.substring(8).trim().split("\\s+")));
				else if (line.startsWith("-- arg:"))
					extra.addAll(Arrays.asList(line.substring(7).trim().split("\\s+", 2)));
				else if (line.startsWith("-- expect:"))
					expected.put(line.substring(10, line.indexOf('=')).trim(), Arrays.asList(line.substring(line.indexOf('=') + 1).trim().split("\\s+")));
				else if (line.startsWith("-- run")) {
					if (test == null)
						test = (EgTest) Class.forName(job).getConstructor(String[].class).newInstance((Object) args(sid, extra));
					if (test instanceof GenericTest) {
						test.initTest();
						test.timeSinceLastTest = line.trim().length() > 6 ? Double.parseDouble(line.substring(6).trim()) : 300;
						test.results.clear();
						((GenericTest) test).computeMeasures(new Hashtable());
						test.freeTest();
					} else
						test.executeTest();
				} else if (!line.startsWith("--")) {
					sql.append(line).append('\n');
					if (line.trim().endsWith(";")) {
						st.execute(sql.toString().trim().replaceAll(";$", ""));
						sql.setLength(0);
					}
				}
			}
		}
		TreeMap<String, List<String>> actual = measures(test);
		assertFalse(expected.isEmpty(), job + " " + actual);
		assertEquals(expected.keySet(), actual.keySet(), job + " " + actual);
		for (String info : expected.keySet())
			for (int i = 0; i < expected.get(info).size(); i++)
				if (!expected.get(info).get(i).equals("*"))
					assertEquals(Double.parseDouble(expected.get(info).get(i)), Double.parseDouble(actual.get(info).get(i)), 0.001, job + " " + info + " #" + i);
	}
}
