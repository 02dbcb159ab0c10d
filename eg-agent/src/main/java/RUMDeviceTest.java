import java.util.Hashtable;

/**
 * Real user monitoring of a web application, one row per device (Desktop, Mobile or Tablet): page views, slow and error
 * views, average timings, user sessions and the apdex of the measure period, from the RUM
 * collector that eg_tests.ini names for the application. The application test fetches the data of
 * the period; this test waits for it and reports from the same data.
 */
public class RUMDeviceTest extends EgRUMBase {

	// page views .. apdex (23), ssl handshake, app cache, redirection, browser wait and
	// initial request times (5), unload .. first contentful paint (6),
	// unique client addresses
	static final int MEASURE_COUNT = 35;

	public RUMDeviceTest(String[] args) {
		super(args);
		// The same MEASURE_COUNT is passed to computeRows below, so the declared measure count and
		// the row width stay equal whenever the constant changes.
		setMeasureCountUpTo(MEASURE_COUNT);
	}

	public void computeMeasures(Hashtable measureTable) {
		computeRows(this::getDeviceStatisticsMap, this::getDeviceStatistics, MEASURE_COUNT);
	}
}
