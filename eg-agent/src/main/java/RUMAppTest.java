/*
 * Fetches one measure period of real user data for the application and builds its single row of 38
 * measures. The row comes from the application statistics map when computeValues reports a new
 * collector, otherwise from the RUMSummaryData that getApplicatonStatistics holds for
 * reportingName. Nothing is reported once the daily page view limit is exceeded, but the run time
 * is always stamped in siteRumTimeMap.
 */
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Real user monitoring of a web application: page views, slow and error views, average timings,
 * user sessions, apdex and views by device of the measure period, from the RUM collector that
 * eg_tests.ini names for the application. This test fetches the data of the period from the
 * collector; the browser, device, location, group and page type tests report from the same data
 * once it has run.
 */
public class RUMAppTest extends EgRUMBase {

	// page views .. apdex (23), desktop, mobile and tablet views (3), ssl handshake, app cache,
	// redirection, browser wait and initial request times (5), unique client addresses, unload ..
	// first contentful paint (6)
	static final int MEASURE_COUNT = 38;

	public RUMAppTest(String[] args) {
		super(args);
		setMeasureCountUpTo(MEASURE_COUNT);
	}

	public void computeMeasures(Hashtable measureTable) {
		boolean newCollector = computeValues();
		if (isPerDayLimitExceeded()) {
			logger.debug("[" + reportingName + "][" + entity + "] Daily limit of page views has been exceeded, no measures are reported");
		} else {
			// A fresh map each run, so detail flags from the last period never carry over.
			measureDDAvailabilityMap = new Hashtable();
			if (newCollector) {
				updateRumAppDataFromNewCollector(getApplicationStatisticsMap(), measureDDAvailabilityMap, MEASURE_COUNT);
			} else {
				Hashtable applications = getApplicatonStatistics();
				RUMSummaryData rum = (RUMSummaryData) applications.get(reportingName);
				if (rum == null) {
					// With no data for the application, an empty summary still yields a full row
					// of zeros.
					rum = new RUMSummaryData();
				}
				summaryTable = applications;
				ArrayList measures = getOldCollectorRow(rum);
				addNewMeasure(serviceName, removeExtraMeasure(measureCount, measures));
			}
		}
		// Set after either branch and even when the limit is exceeded, under both the bare and the
		// entity-qualified name.
		siteRumTimeMap.put(reportingName, new Long(System.currentTimeMillis()));
		siteRumTimeMap.put(entity + ":" + reportingName, new Long(System.currentTimeMillis()));
	}

	private double average(double total, double count) {
		return getDoubleValue(formatter.format(total / count), 0).doubleValue();
	}

	/**
	 * Rounds to a whole number, so an average of 12.6 ms is reported as 13.
	 */
	private Double measure(double value) {
		return new Double(Math.round(value));
	}

	private ArrayList getOldCollectorRow(RUMSummaryData rum) {
		ArrayList measures = new ArrayList();
		double pageViews = rum.getPageViews();
		// Stays -5.0 when there are no page views.
		double apdex = -5.0;
		measures.add(new Double(pageViews));
		measures.add(new Double(rum.getSlowPageViews()));
		measures.add(new Double(rum.getErrorPageViews()));
		if (pageViews > 0) {
			// Normal views count fully and tolerating views count half: 80 normal, 10 tolerating
			// and 100 views give (80 + 5) / 100 = 0.85.
			apdex = getDoubleValue(formatter.format((rum.getNormalPageViews() + rum.getToleratingPageViews() / 2.0) / pageViews), apdex).doubleValue();
			long[] times = { rum.getPageLoadTime(), rum.getFrontEndTime(), rum.getPageRenderTime(), rum.getDocumentReadyTime(), rum.getDocumentDownloadTime(),
					rum.getDocumentProcessingTime(), rum.getFirstbyteTime(), rum.getResponseAvailableTime(), rum.getServerConnectionTime(), rum.getDnsLookupTime(),
					rum.getTcpConnectTime() };
			for (int i = 0; i < times.length; i++) {
				measures.add(measure(average(times[i], pageViews)));
			}
			// Views per minute, with measurePeriod taken in milliseconds: 300 views over 300000 ms
			// give 300 / 5 = 60.
			measures.add(measure(getDoubleValue(formatter.format(pageViews / (measurePeriod / (60 * 1000.0))), 0).doubleValue()));
			measures.add(measure(average(rum.getNormalPageViews() * 100.0, pageViews)));
			measures.add(measure(average(rum.getSlowPageViews() * 100.0, pageViews)));
			measures.add(measure(average(rum.getErrorPageViews() * 100.0, pageViews)));
		} else {
			// Fifteen zeros stand in for the 11 timings, the rate and the 3 percentages, so later
			// measures keep their positions.
			for (int i = 0; i < 15; i++) {
				measures.add(zeroDouble);
			}
		}
		measures.add(new Double(rum.getUserSession()));
		measures.add(new Double(rum.getSatisfiedPageViews()));
		measures.add(new Double(rum.getToleratingPageViews()));
		measures.add(new Double(rum.getFrustratedPageViews()));
		measures.add(new Double(apdex));
		// Each flag marks a category with views this period; the All flag also needs a nonzero
		// healthyTopNDD_Limit.
		if (healthyTopNDD_Limit != 0 && pageViews > 0)
			measureDDAvailabilityMap.put("All:" + serviceName, new Boolean(true));
		if (rum.getSlowPageViews() > 0)
			measureDDAvailabilityMap.put("Slow:" + serviceName, new Boolean(true));
		if (rum.getErrorPageViews() > 0)
			measureDDAvailabilityMap.put("Error:" + serviceName, new Boolean(true));
		if (rum.getSatisfiedPageViews() > 0)
			measureDDAvailabilityMap.put("Satisfied:" + serviceName, new Boolean(true));
		if (rum.getToleratingPageViews() > 0)
			measureDDAvailabilityMap.put("Tolerating:" + serviceName, new Boolean(true));
		if (rum.getFrustratedPageViews() > 0)
			measureDDAvailabilityMap.put("Frustrated:" + serviceName, new Boolean(true));
		Hashtable devices = getDeviceStatistics();
		String[] deviceNames = { "Desktop", "Mobile", "Tablet" };
		for (int i = 0; i < deviceNames.length; i++) {
			RUMSummaryData device = devices == null ? null : (RUMSummaryData) devices.get(deviceNames[i]);
			measures.add(new Double(device == null ? 0 : device.getPageViews()));
			if (device != null && device.getPageViews() > 0) {
				measureDDAvailabilityMap.put(deviceNames[i] + ":" + serviceName, new Boolean(true));
			}
		}
		// Averaged over SSL requests rather than page views, and zero when there were none, which
		// avoids dividing by zero.
		measures.add(rum.getSslRequestCount() > 0 ? measure(average(rum.getSslHandshakeTime(), rum.getSslRequestCount())) : zeroDouble);
		if (pageViews > 0) {
			measures.add(measure(average(rum.getAppCacheTime(), pageViews)));
			measures.add(measure(average(rum.getRedirectionTime(), pageViews)));
			measures.add(measure(average(rum.getBrowserWaitTime(), pageViews)));
			// The initial request time is the sum of the three averages above it.
			measures.add(measure(average(rum.getAppCacheTime() + rum.getRedirectionTime() + rum.getBrowserWaitTime(), pageViews)));
		} else {
			for (int i = 0; i < 4; i++) {
				measures.add(zeroDouble);
			}
		}
		measures.add(new Double(rum.getUniqueIPCount()));
		// Six zeros fill the paint timings only when the output has room for all 38 fields: 23 + 3
		// + 5 + 1 + 6.
		if (numOutputFields >= MEASURE_COUNT) {
			for (int i = 0; i < 6; i++) {
				measures.add(zeroDouble);
			}
		}
		return measures;
	}
}
