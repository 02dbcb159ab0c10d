/*
 * Tests the RUM jobs on page views that setup appends for the "shop" service. startCollector()
 * builds a temporary install directory once per JVM, starts RumCollector on a free port over a
 * data directory and writes the ini and geo files that route the sites to it. It then runs
 * RUMAppTest once, and the first test reads that job's results. The other tests build their own
 * jobs with args() over the same data, run them once with run(), and look up single values with
 * measure().
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.Hashtable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.eg.EgInstallInfo;
import com.sun.net.httpserver.HttpServer;

import standin.RumCollector;

/**
 * The RUM jobs against the collector stand-in, on page views this test writes: the application
 * job fetches and sums them, the browser, device, country, region, city, page type and group jobs
 * report from the same measure period.
 */
public class RumJobsTests {

	static File home;
	static File data;
	static HttpServer collector;
	static RUMAppTest app;

	@BeforeAll
	static synchronized void startCollector() throws Exception {
		// The synchronized method and the null check on home keep a second call from starting
		// another collector or rewriting the data; it only points the install directory back at
		// home.
		if (home != null) {
			// other test classes of the run may have pointed the agent elsewhere meanwhile
			EgInstallInfo.setInstallDir(home.getPath());
			return;
		}
		home = Files.createTempDirectory("rumhome").toFile();
		data = new File(home, "collector");
		data.mkdirs();
		new File(home, "agent/logs").mkdirs();
		new File(home, "agent/config/GeoXmlFiles").mkdirs();
		EgInstallInfo.setInstallDir(home.getPath());
		collector = RumCollector.start(0, data);
		// No @AfterAll stops the server, so a shutdown hook stops it when the JVM exits.
		Runtime.getRuntime().addShutdownHook(new Thread(() -> collector.stop(0)));
		String url = "http://127.0.0.1:" + collector.getAddress().getPort();
		StringBuilder ini = new StringBuilder("[Real_user_monitor_URL_Mapping]\n");
		// All four sites map to the one collector named local.
		for (String site : new String[] { "shop", "shopnew", "trial", "masked" }) {
			ini.append(site).append("=local\n");
		}
		ini.append("[PRIVATE_RUM_COLLECTORS]\nlocal=").append(url).append("\n");
		write("agent/config/eg_tests.ini", ini.toString());
		write("agent/config/eg_geodetails.ini", "[COUNTRY_NAME_TO_CODE_MAPPING]\nIndia=IN\nUnited States=US\n");
		write("agent/config/eg_geomapxml.ini", "[NetworkMappingToComponents]\nshop=office\n[XMLs]\noffice=office.xml\n");
		write("agent/config/GeoXmlFiles/office.xml", "<GeoLocations><Location country=\"India\" countryCode=\"IN\" region=\"Karnataka\" city=\"Bangalore\""
				+ " latitude=\"12.97\" longitude=\"77.59\"><IPRange from=\"198.51.100.0\" to=\"198.51.100.255\"/></Location></GeoLocations>");

		// six page views and a JavaScript error of "shop"; the admin page is filtered out, the
		// Ajax call counts only by page type, and the ignored TypeError does not make its page an error
		beacons("shop",
				beacon("p1", "Page", "http://localhost/shop/cart/view.jsp?id=1", 1000, "-", "s1", "203.0.113.7", "Chrome 120", "Desktop", "United States", "California", "Irvine"),
				beacon("p2", "Page", "http://localhost/shop/cart/pay.jsp", 3000, "-", "s1", "203.0.113.7", "Chrome 120", "Desktop", "United States", "California", "Irvine"),
				beacon("p3", "Page", "http://localhost/help.html", 500, "error", "s2", "198.51.100.9", "Firefox 115", "Mobile", "-", "-", "-"),
				beacon("p4", "Ajax", "http://localhost/shop/api/items", 200, "-", "s2", "198.51.100.9", "Firefox 115", "Mobile", "-", "-", "-"),
				beacon("p5", "Page", "http://localhost/admin/users.jsp", 9000, "-", "s3", "203.0.113.8", "Chrome 120", "Desktop", "United States", "Texas", "Austin"),
				beacon("p6", "Page", "http://localhost/shop/list.jsp", 1500, "-", "s3", "203.0.113.8", "Chrome 120", "Tablet", "United States", "Texas", "Austin")
						.replace("\"status\"", "\"error\":\"[TypeError: x is undefined]\",\"status\""),
				"{\"key\":\"e1\",\"eventType\":\"error\",\"timeStr\":\"2024-05-01 10:00:00\",\"rumParentGUID\":\"p3\",\"errMessage\":\"boom\"}");
		// The application job runs once, after the beacons are written, and
		// appJobSumsTheDashboardPageViews reads its results.
		app = new RUMAppTest(args("shop"));
		run(app);
	}

	static void write(String path, String text) throws Exception {
		File file = new File(home, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	static void beacons(String service, String... lines) throws Exception {
		// CREATE and APPEND add to <service>.beacons, one JSON object per line, so later calls
		// keep the earlier views.
		Files.write(new File(data, service + ".beacons").toPath(), (String.join("\n", lines) + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}

	static String beacon(String key, String pageType, String url, int loadTime, String status, String session, String ip, String browser, String device,
			String country, String region, String city) {
		// FrontEndTime is half the load time with integer division, so 1500 gives 750; the other
		// timings are fixed.
		return "{\"key\":\"" + key + "\",\"pageType\":\"" + pageType + "\",\"url\":\"" + url + "\",\"PageLoadTime\":\"" + loadTime
				+ "\",\"FrontEndTime\":\"" + (loadTime / 2) + "\",\"FirstbyteTime\":\"100\",\"DNSLookupTime\":\"10\",\"TCPConnectTime\":\"20\",\"isNav\":\"1\""
				+ ",\"status\":\"" + status + "\",\"sessionId\":\"" + session + "\",\"ip\":\"" + ip + "\",\"browserDetails\":\"" + browser
				+ "\",\"device\":\"" + device + "\",\"os\":\"Linux\",\"country\":\"" + country + "\",\"region\":\"" + region + "\",\"city\":\"" + city
				+ "\",\"latitude\":\"1.5\",\"longitude\":\"2.5\",\"timeStr\":\"2024-05-01 10:00:00\"}";
	}

	static String[] args(String site, String... more) {
		// Views over 2000 ms are slow and views up to 8000 ms are tolerating; TypeError errors are
		// ignored, and URLs under /admin/ or ending in .gif are filtered out.
		String[] base = { "-host", "127.0.0.1", "-port", "80", "-rptName", site, "-egMeasPeriod", "300", "-mCount", "40",
				"-Slow_Transaction_Cutoff", "2000", "-Tolerating_Cutoff", "8000", "-Url_level_string", "1", "-Ignore_Errors", "TypeError:All",
				"-Requests_Per_Day", "1000", "-Show_Exat_limit", "false", "-Is_Trail", "false", "-is_Total_Requests_DD", "false",
				"-Include_JSErrors", "true", "-Filter_Url_Patterns", "*/admin/*,*.gif", "-max_slow_dd_count", "all", "-max_error_dd_count", "all",
				"-max_healthy_dd_count", "all", "-pageTypesToBeincludedindashboard", "none", "-proxyHost", "none" };
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		// a later pair overrides an earlier one of the same name
		for (int i = base.length; i < all.length; i += 2) {
			// For args("shop", "-mCount", "5") the base -mCount value becomes 5 and the pair also
			// stays at the end; only names present in base are overridden, and extras must come in
			// name and value pairs.
			for (int j = 0; j < base.length; j += 2) {
				if (all[j].equals(all[i])) {
					all[j + 1] = all[i + 1];
				}
			}
		}
		return all;
	}

	/** As the agent's tester runs a job: start of the run, then its measures. */
	static void run(GenericTest job) {
		job.initTest();
		job.computeMeasures(new Hashtable());
	}

	static double measure(GenericTest job, String info, int index) {
		EgResultSet row = null;
		for (Object key : job.results.keySet()) {
			// indexMap gives the original key for a result key when it has one; otherwise the key
			// itself is matched.
			String raw = job.indexMap.containsKey(key) ? (String) job.indexMap.get(key) : (String) key;
			// A row matches when its key ends with the separator and the info name, and the last
			// match found wins.
			if (raw.endsWith(job.infoFieldSeparator + info)) {
				row = (EgResultSet) job.results.get(key);
			}
		}
		assertNotNull(row, info + " not in " + job.results.keySet());
		// Values are stored as strings, and index is the measure's position in the row.
		return Double.parseDouble(row.values[index]);
	}

	@Test
	void appJobSumsTheDashboardPageViews() {
		// p1 (1000 ms), p2 (3000 ms, slow, tolerating), p3 (error, frustrated), p6 (1500 ms)
		assertEquals(4, measure(app, "shop", 0));
		// p2 at 3000 ms is the one slow view and p3 the one error.
		assertEquals(1, measure(app, "shop", 1));
		assertEquals(1, measure(app, "shop", 2));
		assertEquals(1500, measure(app, "shop", 3));
		assertEquals(50, measure(app, "shop", 15));
		assertEquals(3, measure(app, "shop", 18));
		assertEquals(2, measure(app, "shop", 19));
		assertEquals(1, measure(app, "shop", 20));
		assertEquals(1, measure(app, "shop", 21));
		// (2 normal + 1 tolerating / 2) / 4, to two places half even
		assertEquals(0.62, measure(app, "shop", 22));
		assertEquals(2, measure(app, "shop", 23));
		assertEquals(1, measure(app, "shop", 24));
		assertEquals(1, measure(app, "shop", 25));
		assertEquals(3, measure(app, "shop", 31));
		assertTrue(app.isDDAvailable("Error:shop"));
		assertEquals(1, app.getDDErrorData("shop").size());
		// The job is expected to write the service's geo file into the collector's data directory.
		assertTrue(new File(data, "shop.geo.xml").exists());
	}

	@Test
	void browserDeviceAndPageTypeJobsReportEachKind() {
		RUMBrowserTest browser = new RUMBrowserTest(args("shop"));
		run(browser);
		// p1, p2 and p6 count for the first browser, while the filtered p5 does not.
		assertEquals(3, measure(browser, "Chrome", 0));
		assertEquals(1, measure(browser, "Firefox", 2));

		RUMDeviceTest device = new RUMDeviceTest(args("shop"));
		run(device);
		// p1 and p2 are the two desktop views, and p6 is the tablet view.
		assertEquals(2, measure(device, "Desktop", 0));
		assertEquals(1, measure(device, "Desktop", 1));
		assertEquals(1, measure(device, "Tablet", 34));

		// every page type counts here, the Ajax call too
		RUMPageTypeTest pageType = new RUMPageTypeTest(args("shop"));
		run(pageType);
		// This job counts the Ajax call p4 separately, with its 200 ms load time in slot 3.
		assertEquals(4, measure(pageType, "Page", 0));
		assertEquals(1, measure(pageType, "Ajax", 0));
		assertEquals(200, measure(pageType, "Ajax", 3));
	}

	@Test
	void locationJobsUseTheGeoFileOfTheService() {
		RUMCountryTest country = new RUMCountryTest(args("shop"));
		run(country);
		// p1, p2 and p6 give the 3 for United States; the India count of 1 comes from p3's address
		// falling in the office.xml range.
		assertEquals(3, measure(country, "United States", 0));
		assertEquals(1, measure(country, "India", 0));

		RUMRegionTest region = new RUMRegionTest(args("shop"));
		run(region);
		// Regions are named "region (country)" and cities "city (region - country)".
		assertEquals(2, measure(region, "California (United States)", 0));
		assertEquals(1, measure(region, "Karnataka (India)", 0));

		RUMCityTest city = new RUMCityTest(args("shop"));
		run(city);
		assertEquals(1, measure(city, "Bangalore (Karnataka - India)", 0));
		assertEquals(1, measure(city, "Austin (Texas - United States)", 0));
	}

	@Test
	void groupJobGroupsByTheConfiguredPathSegments() {
		RUMGrpTest group = new RUMGrpTest(args("shop"));
		run(group);
		// segment 1 of /shop/cart/view.jsp, and a file name alone stays without the closing "/"
		assertEquals(3, measure(group, "/shop/", 0));
		assertEquals(1, measure(group, "/help.html", 0));
		assertEquals(1, measure(group, "/help.html", 2));
		assertEquals(12, measure(group, "/shop/", 23));
	}
}
