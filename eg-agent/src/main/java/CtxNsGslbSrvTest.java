/*
 * Reports per-service metrics for the entry of gslbServiceHash keyed by reportingName, after
 * collectMetrics() refreshes the shared tables. Each service's record list becomes thirteen
 * doubles: a numeric state code, raw counters, and deltas for requests, responses, transmitted
 * bytes and packets. The deltas are computed against the snapshot that the prior call left in
 * prevValueHash. ddHash is rebuilt on each pass with the IP, port and site name of every reported
 * service, and freeTest() empties it. Throughout, -5.0 marks a value that is missing or cannot yet
 * be computed.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGslbSrvTest extends CtxNsTestBase {
	/**
	 * Maps each reported service name to a three-item list of IP (String), port (Integer) and site
	 * name; it is replaced with a new map on each pass that finds data.
	 */
	public Hashtable ddHash = new Hashtable();

	/**
	 * Service name to the five raw values from the last pass (requests, responses, response rate,
	 * tx bytes, tx packets); a service absent here gets -5.0 deltas.
	 */
	private Hashtable prevValueHash = new Hashtable();

	/**
	 * When set, services whose state code is above zero (DOWN, out of service and the transition
	 * states) are left out of the report.
	 */
	private boolean isShowOnlyUpServer = false;

	public CtxNsGslbSrvTest(String[] testArgs) {
		super(testArgs);
		this.setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		// Only "True" or "Yes" (any case, trimmed) turn the filter on; any other value, or no
		// value, leaves it off.
		String temp = getValueForParam("Show_up_server_only");
		if (temp != null) {
			if (temp.trim().equalsIgnoreCase("True")
					|| temp.trim().equalsIgnoreCase("Yes")) {
				isShowOnlyUpServer = true;
			} else {
				isShowOnlyUpServer = false;
			}

		}
	}

	public void freeTest() {
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable measureTable) {
		try {
			collectMetrics();
			Hashtable gslbService = null;
			if (gslbServiceHash != null) {
				if (gslbServiceHash.containsKey(reportingName)) {
					gslbService = (Hashtable) gslbServiceHash.get(reportingName);
				}
			}
			// No data for this reporting name resets the snapshot, so the next pass that finds
			// data starts with -5.0 deltas rather than differences taken across the gap.
			if (gslbService == null || gslbService.size() == 0) {
				prevValueHash = new Hashtable();
				return;
			}
			// Both maps are built new, so services that vanished from the data drop out of the
			// detail table and the snapshot.
			ddHash = new Hashtable();
			Hashtable newPrevValues = new Hashtable();
			Enumeration serviceNameEnum = gslbService.keys();
			while (serviceNameEnum.hasMoreElements()) {
				String serviceName = (String) serviceNameEnum.nextElement();
				ArrayList serviceRecords = (ArrayList) gslbService
						.get(serviceName);
				double stateVal = -5.0;
				// Records shorter than fourteen items are skipped entirely, with no measure,
				// detail entry or snapshot, so their next appearance reports -5.0 deltas.
				if (serviceRecords != null && serviceRecords.size() >= 14) {
					String state = (String) serviceRecords.get(0);
					Long numDownTrans = (Long) serviceRecords.get(1);
					Long rxBytes = (Long) serviceRecords.get(2);
					Long rxPkts = (Long) serviceRecords.get(3);
					Long rxMbps = (Long) serviceRecords.get(4);
					Long requestsRate = (Long) serviceRecords.get(5);
					Long requests = (Long) serviceRecords.get(6);
					Long responses = (Long) serviceRecords.get(7);
					Long responsesRate = (Long) serviceRecords.get(8);
					Long txBytes = (Long) serviceRecords.get(9);
					Long txPkts = (Long) serviceRecords.get(10);
					String ip = (String) serviceRecords.get(11);
					Integer port = (Integer) serviceRecords.get(12);
					String siteName = (String) serviceRecords.get(13);
					// State text maps to a code: UP 0, DOWN 1 (5 when entity is
					// "CtxNsNGslbSrvTest"), out of service 2, transition out of service 3, down
					// while going out of service 4, UNKNOWN -1; any other text keeps -5.0.
					if (state != null) {
						if (state.equalsIgnoreCase("UP"))
							stateVal = 0.0;
						else if (state.equalsIgnoreCase("DOWN")) {
							stateVal = 1.0;
							if (entity.equalsIgnoreCase("CtxNsNGslbSrvTest"))
								stateVal = 5.0;
						} else if (state.equalsIgnoreCase("OFS")
								|| state.equalsIgnoreCase("Out of Service"))
							stateVal = 2.0;
						else if (state.equalsIgnoreCase("TROFS")
								|| state.equalsIgnoreCase("Transition Out of Service"))
							stateVal = 3.0;
						else if (state.equalsIgnoreCase("TROFS_DOWN")
								|| state.equalsIgnoreCase("Down When going Out of Service"))
							stateVal = 4.0;
						else if (state.equalsIgnoreCase("UNKNOWN"))
							stateVal = -1.0;
						// Only codes above zero are filtered, so UNKNOWN (-1) and unrecognised
						// states (-5) are still reported, and a null state bypasses the filter. A
						// skipped service also gets no snapshot entry.
						if (isShowOnlyUpServer && stateVal > 0.0) {
							System.out
									.println("[CtxNsGslbSrvTest] This server is not UP serviceName "
											+ serviceName);
							continue;
						}
					}

					// Each counter is converted to double, keeping -5.0 when the record holds
					// null.
					double numDownTransVal = -5.0;
					if (numDownTrans != null)
						numDownTransVal = numDownTrans.doubleValue();
					double rxBytesVal = -5.0;
					if (rxBytes != null)
						rxBytesVal = rxBytes.doubleValue();
					double rxPktsVal = -5.0;
					if (rxPkts != null)
						rxPktsVal = rxPkts.doubleValue();
					double rxMbpsVal = -5.0;
					if (rxMbps != null)
						rxMbpsVal = rxMbps.doubleValue();
					double requestsRateVal = -5.0;
					if (requestsRate != null)
						requestsRateVal = requestsRate.doubleValue();
					double requestsVal = -5.0;
					if (requests != null)
						requestsVal = requests.doubleValue();
					double responsesVal = -5.0;
					if (responses != null)
						responsesVal = responses.doubleValue();
					double responsesRateVal = -5.0;
					if (responsesRate != null)
						responsesRateVal = responsesRate.doubleValue();
					double txBytesVal = -5.0;
					if (txBytes != null)
						txBytesVal = txBytes.doubleValue();
					double txPktsVal = -5.0;
					if (txPkts != null)
						txPktsVal = txPkts.doubleValue();

					double requestsVal_prev = -5.0;
					double responsesVal_prev = -5.0;
					double responsesRateVal_prev = -5.0;
					double txBytesVal_prev = -5.0;
					double txPktsVal_prev = -5.0;
					double requestsValDelta = -5.0;
					double responsesValDelta = -5.0;
					double responsesRateValDelta = -5.0;
					double txBytesValDelta = -5.0;
					double txPktsValDelta = -5.0;
					// getting the previous values
					if (prevValueHash != null) {
						if (prevValueHash.containsKey(serviceName)) {
							ArrayList prevList = (ArrayList) prevValueHash
									.get(serviceName);
							// A snapshot of any other length is ignored, and all previous values
							// stay -5.0.
							if (prevList != null && prevList.size() == 5) {
								requestsVal_prev = ((Double) prevList.get(0))
										.doubleValue();
								responsesVal_prev = ((Double) prevList.get(1))
										.doubleValue();
								responsesRateVal_prev = ((Double) prevList.get(2))
										.doubleValue();
								txBytesVal_prev = ((Double) prevList.get(3))
										.doubleValue();
								txPktsVal_prev = ((Double) prevList.get(4))
										.doubleValue();
							}
						}
					}
					// A delta is taken only when the interval and both samples are non-negative;
					// e.g. previous requests 1200 and current 1500 give 300, while a missing
					// previous sample gives -5.0.
					if (timeSinceLastTest < 0.0 || requestsVal_prev < 0.0 || requestsVal < 0.0) {
						requestsValDelta = -5.0;
					} else {
						requestsValDelta = requestsVal - requestsVal_prev;
					}
					if (timeSinceLastTest < 0.0 || responsesVal_prev < 0.0 || responsesVal < 0.0) {
						responsesValDelta = -5.0;
					} else {
						responsesValDelta = responsesVal - responsesVal_prev;
					}
					// The response rate is not differenced: once a previous sample exists, the
					// current value is reported as is.
					if (timeSinceLastTest < 0.0 || responsesRateVal_prev < 0.0) {
						responsesRateValDelta = -5.0;
					} else {
						responsesRateValDelta = responsesRateVal;
					}
					if (timeSinceLastTest < 0.0 || txBytesVal_prev < 0.0 || txBytesVal < 0.0) {
						txBytesValDelta = -5.0;
					} else {
						txBytesValDelta = txBytesVal - txBytesVal_prev;
					}
					if (timeSinceLastTest < 0.0 || txPktsVal_prev < 0.0 || txPktsVal < 0.0) {
						txPktsValDelta = -5.0;
					} else {
						txPktsValDelta = txPktsVal - txPktsVal_prev;
					}
					// The snapshot stores raw values, -5.0 placeholders included, so a value
					// missing on this pass blocks the delta on the next.
					ArrayList prevList = new ArrayList();
					prevList.add(new Double(requestsVal));
					prevList.add(new Double(responsesVal));
					prevList.add(new Double(responsesRateVal));
					prevList.add(new Double(txBytesVal));
					prevList.add(new Double(txPktsVal));
					newPrevValues.put(serviceName, prevList);

					ArrayList ddOrgList = new ArrayList();
					ddOrgList.add(ip);
					ddOrgList.add(port);

					ddOrgList.add(siteName);

					ddHash.put(serviceName, ddOrgList);

					// Measure order is state, down transitions, rx bytes, rx packets, rx Mbps,
					// request rate, request delta, response delta, response rate, tx bytes delta,
					// two fixed -5.0 slots, then tx packets delta.
					ArrayList measureList1 = new ArrayList();
					measureList1.add(new Double(stateVal));
					measureList1.add(new Double(numDownTransVal));
					measureList1.add(new Double(rxBytesVal));
					measureList1.add(new Double(rxPktsVal));
					measureList1.add(new Double(rxMbpsVal));
					measureList1.add(new Double(requestsRateVal));
					measureList1.add(new Double(requestsValDelta));
					measureList1.add(new Double(responsesValDelta));
					measureList1.add(new Double(responsesRateValDelta));
					measureList1.add(new Double(txBytesValDelta));
					measureList1.add(new Double(-5.0));
					measureList1.add(new Double(-5.0));
					measureList1.add(new Double(txPktsValDelta));
					this.addNewMeasure(serviceName, measureList1);
				}
			}
			// Swapped in only after the whole loop finishes; if an exception escapes earlier, the
			// old snapshot stays for the next pass.
			prevValueHash = newPrevValues;
		} catch (Exception mex) {
			System.out.println("[CtxNsGslbSrvTest] "
					+ "Exception occured while calling the computeMeasures method "
					+ mex);
			logToErrorFile("ERROR", "CtxNsGslbSrvTest",
					EgInstallInfo.getStackTraceAsString(mex));
			mex.printStackTrace();
		}
	}
}
