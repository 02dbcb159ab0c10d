import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Real user monitoring of a web application, one row per group of URLs (the path segments Url_level_string names): page views, slow and error
 * views, average timings, user sessions and the apdex of the measure period, from the RUM
 * collector that eg_tests.ini names for the application. The application test fetches the data of
 * the period; this test waits for it and reports from the same data.
 */
public class RUMGrpTest extends EgRUMBase {

	// page views .. apdex (23), one more after the apdex, ssl handshake, app cache, redirection, browser wait and
	// initial request times (5), unload .. first contentful paint (6)
	static final int MEASURE_COUNT = 35;

	public RUMGrpTest(String[] args) {
		super(args);
		setMeasureCountUpTo(MEASURE_COUNT);
	}

	public void computeMeasures(Hashtable measureTable) {
		// Rows come from getTopGroups, which keeps only the first element of each group's list,
		// not from the full group statistics.
		computeRows(this::getGroupStatisticsMap, this::getTopGroups, MEASURE_COUNT);
	}

	/**
	 * The groups among the most visited, the slowest or the most failing ones, by group URL.
	 */
	private Hashtable getTopGroups() {
		Hashtable topGroups = new Hashtable();
		Hashtable groups = getGroupStatistics();
		if (groups != null) {
			Enumeration keys = groups.keys();
			while (keys.hasMoreElements()) {
				String groupUrl = (String) keys.nextElement();
				// Each group value must be a non-empty ArrayList whose first element is non-null,
				// because Hashtable rejects null values. A missing group table gives an empty
				// result.
				topGroups.put(groupUrl, ((ArrayList) groups.get(groupUrl)).get(0));
			}
		}
		return topGroups;
	}
}
