/*
 * Runs the RUM application and browser jobs against the collector that RumJobsTests starts, and
 * checks what they report. The tests cover totals read from a stats file in the newer format, the
 * per-day cap of a trial, and masking of client addresses in detail rows. Each test starts the
 * collector first and feeds it data, either a stats file in RumJobsTests.data or beacons. It then
 * builds a job from RumJobsTests.args, runs it, and reads measures by index.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.jupiter.api.Test;

import com.eg.RUMBeacon;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The totals of a newer collector, the daily limit of page views of a trial, and the masking of
 * client addresses in the detail rows.
 */
public class RumRulesTests {

	@Test
	void appJobReportsTheTotalsOfANewerCollector() throws Exception {
		RumJobsTests.startCollector();
		// One totals object serves both the application entry and the Chrome browser entry, so
		// both jobs read the same numbers.
		String totals = "{\"pageViews\":4,\"slowPageViews\":1,\"errorPageViews\":1,\"normalPageViews\":2,\"satisfiedPageViews\":2,"
				+ "\"toleratingPageViews\":1,\"frustratedPageViews\":1,\"pageLoadTime\":6000,\"firstbyteTime\":400,\"userSession\":\"3\",\"uniqueIPCount\":\"2\"}";
		// The file name is the component name followed by .stats.json; its single slow row carries
		// rgd g1 and an rt value that is itself escaped JSON.
		Files.write(new File(RumJobsTests.data, "shopnew.stats.json").toPath(), ("{\"application\":{\"shopnew\":" + totals + "},"
				+ "\"device\":{\"Desktop\":{\"pageViews\":3},\"Mobile\":{\"pageViews\":1}},\"browser\":{\"Chrome\":" + totals + "},"
				+ "\"slow\":[{\"rgd\":\"g1\",\"url\":\"http://localhost/a\",\"pageLoadTime\":3000,\"rt\":\"{\\\"rsrc\\\":[]}\"}],"
				+ "\"error\":[],\"healthy\":[],\"jsErrors\":[]}").getBytes(StandardCharsets.UTF_8));
		RUMAppTest app = new RUMAppTest(RumJobsTests.args("shopnew"));
		RumJobsTests.run(app);
		assertTrue(app.isDataFromNewCollector());
		// The expected 1500 and 100 at indexes 3 and 9 equal pageLoadTime 6000 and firstbyteTime
		// 400, each divided by the 4 page views; 3 and 2 at indexes 23 and 31 match the
		// userSession and uniqueIPCount strings.
		assertEquals(4, RumJobsTests.measure(app, "shopnew", 0));
		assertEquals(1500, RumJobsTests.measure(app, "shopnew", 3));
		assertEquals(100, RumJobsTests.measure(app, "shopnew", 9));
		assertEquals(0.62, RumJobsTests.measure(app, "shopnew", 22));
		assertEquals(3, RumJobsTests.measure(app, "shopnew", 23));
		assertEquals(0, RumJobsTests.measure(app, "shopnew", 25));
		assertEquals(2, RumJobsTests.measure(app, "shopnew", 31));
		// The one slow row makes detail data available under Slow:shopnew, looked up below by its
		// rgd g1 with the rt JSON unescaped.
		assertTrue(app.isDDAvailable("Slow:shopnew"));
		assertEquals("{\"rsrc\":[]}", app.newDDResourceData("shopnew").get("g1"));
		assertEquals(1, app.newDDData("shopnew").size());

		RUMBrowserTest browser = new RUMBrowserTest(RumJobsTests.args("shopnew"));
		RumJobsTests.run(browser);
		// Index 2 of Chrome expects 1, taken from the same totals given under browser.
		assertEquals(1, RumJobsTests.measure(browser, "Chrome", 2));
	}

	@Test
	void aTrialStopsReportingOnceTheDailyLimitIsReached() throws Exception {
		RumJobsTests.startCollector();
		// A one-second measure period lets the sleep below reach a new period; Requests_Per_Day 3
		// caps the trial.
		String[] args = RumJobsTests.args("trial", "-egMeasPeriod", "1", "-Is_Trail", "true", "-Requests_Per_Day", "3", "-Show_Exat_limit", "true");
		for (int i = 1; i <= 5; i++) {
			// Five beacons, each with its own session and address, all arrive before the first
			// run.
			RumJobsTests.beacons("trial", RumJobsTests.beacon("t" + i, "Page", "http://localhost/p" + i, 100, "-", "s" + i, "203.0.113." + i,
					"Chrome 120", "Desktop", "India", "-", "-"));
		}
		RUMAppTest first = new RUMAppTest(args);
		RumJobsTests.run(first);
		// five came in, three were left of the day
		assertEquals(3, RumJobsTests.measure(first, "trial", 0));
		assertFalse(first.isPerDayLimitExceeded());

		// Sleeping past the one-second period makes the sixth beacon new data for the second job,
		// after the day's three are used up.
		Thread.sleep(1100);
		RumJobsTests.beacons("trial", RumJobsTests.beacon("t6", "Page", "http://localhost/p6", 100, "-", "s6", "203.0.113.6", "Chrome 120", "Desktop",
				"India", "-", "-"));
		RUMAppTest second = new RUMAppTest(args);
		RumJobsTests.run(second);
		assertTrue(second.isPerDayLimitExceeded());
		// Once the limit is exceeded nothing at all is reported; the message lists any keys that
		// were.
		assertTrue(second.results.isEmpty(), "reported " + second.results.keySet());
	}

	@Test
	void detailRowsMaskOnlyTheAddressKindsAskedFor() throws Exception {
		RumJobsTests.startCollector();
		// Only public addresses are to be masked, with * as the mask character.
		RUMAppTest app = new RUMAppTest(RumJobsTests.args("masked", "-Mask_Public_IP", "true", "-IPMaskChar", "*"));
		ObjectMapper mapper = new ObjectMapper();
		RUMBeacon publicClient = app.convertToRumBeacon(mapper.readTree("{\"ip\":\"203.0.113.7\",\"gatewayIp\":\"10.0.0.5\",\"status\":\"-\","
				+ "\"normalPageViews\":1,\"url\":\"http://localhost/a\",\"timeStr\":\"2024-05-01 10:00:00\",\"bdt\":\"Chrome 120\",\"sid\":\"s1\",\"nwDownlink\":\"0\",\"nwRTT\":\"0\"}"));
		// The row is joined with |, so each address field sits between separators; the public
		// client keeps its first three octets and has the last one replaced.
		String row = app.getRumData(publicClient, "a", "masked", "|", RUMAppTest.MEASURE_COUNT).toString();
		assertTrue(row.contains("|203.0.113.*|"), row);
		assertFalse(row.contains("203.0.113.7"), row);
		assertTrue(row.contains("|10.0.0.5|"), row);

		RUMBeacon local = app.convertToRumBeacon(mapper.readTree("{\"ip\":\"127.0.0.1\",\"gatewayIp\":\"127.0.0.1\",\"status\":\"-\","
				+ "\"normalPageViews\":1,\"url\":\"http://localhost/a\",\"timeStr\":\"2024-05-01 10:00:00\",\"bdt\":\"Chrome 120\",\"sid\":\"s1\",\"nwDownlink\":\"0\",\"nwRTT\":\"0\"}"));
		// The loopback address is not public either and comes through unchanged.
		assertTrue(app.getRumData(local, "a", "masked", "|", RUMAppTest.MEASURE_COUNT).toString().contains("|127.0.0.1|"));
	}
}
