/*
 * Reports per-virtual-server metrics for the entry of gslbVServerHash keyed by reportingName,
 * after collectMetrics() refreshes the shared tables. Servers whose lower-cased name matches an
 * Exclude_servers pattern are dropped first, and then the optional up-only filter applies. Each
 * remaining server's fourteen-item record becomes thirteen doubles, a mix of raw values and deltas
 * computed against the six-value snapshot that the prior call left in prevValueHash. ddHash is
 * rebuilt with each reported server's domain-names string, and freeTest() empties it; -5.0 marks
 * any value that is missing or not yet computable.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsGslbVsTest extends CtxNsTestBase {

	/**
	 * Server name to the domain-names string taken from record slot 13.
	 */
	public Hashtable ddHash = new Hashtable();

	/**
	 * Server name to the six raw values from the last pass: requests, responses, response rate, tx
	 * bytes, backup-state hits and total hits.
	 */
	private Hashtable prevValueHash = new Hashtable();

	/**
	 * Set from Show_up_server_only; when on, servers whose state code is above zero are dropped.
	 */
	private boolean isShowOnlyUpServer = false;

	/**
	 * Lower-cased, trimmed patterns from Exclude_servers, each tested with isPatternMatch against
	 * the lower-cased server name.
	 */
	private ArrayList excludeServersList = new ArrayList();

	public CtxNsGslbVsTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		String temp = getValueForParam("Show_up_server_only");
		if (temp != null) {
			if (temp.trim().equalsIgnoreCase("True")
					|| temp.trim().equalsIgnoreCase("Yes")) {
				isShowOnlyUpServer = true;
			} else {
				isShowOnlyUpServer = false;
			}
		}
		// A missing or blank value, or "none", leaves the list empty; otherwise the value is split
		// on commas, e.g. "SrvA, SrvB" yields "srva" and "srvb", and tokens spelled "none" are
		// skipped.
		temp = getValueForParam("Exclude_servers");
		if (temp != null && temp.length() > 0
				&& (temp.equalsIgnoreCase("none") == false)) {
			excludeServersList = new ArrayList();
			StringTokenizer stk = new StringTokenizer(temp, ",");
			if (stk.countTokens() > 0) {
				while (stk.hasMoreTokens()) {
					String thisName = stk.nextToken();
					if (thisName != null && !thisName.equalsIgnoreCase("none")) {
						thisName = thisName.toLowerCase().trim();
						excludeServersList.add(thisName);
					}
				}
			}
		}
	}

	public void freeTest() {
		ddHash = new Hashtable();
	}

	public void computeMeasures(Hashtable measureTable) {
		try {
			collectMetrics();
			Hashtable gslbVs = null;
			if (gslbVServerHash != null) {
				if (gslbVServerHash.containsKey(reportingName)) {
					gslbVs = (Hashtable) gslbVServerHash.get(reportingName);
				}
			}
			// No data for this reporting name resets the snapshot, so the next pass that finds
			// data starts with -5.0 deltas.
			if (gslbVs == null || gslbVs.size() == 0) {
				prevValueHash = new Hashtable();
				return;
			}
			ddHash = new Hashtable();
			Hashtable newPrevValues = new Hashtable();
			Enumeration serverNameEnum = gslbVs.keys();
			while (serverNameEnum.hasMoreElements()) {
				String serverName = (String) serverNameEnum.nextElement();
				ArrayList serverRecords = (ArrayList) gslbVs.get(serverName);
				double stateVal = -5.0;
				// Records shorter than fourteen items are skipped with no measure, detail entry or
				// snapshot.
				if (serverRecords != null && serverRecords.size() >= 14) {
					boolean isExclude = false;
					//
					// Checking for the excluded list no matter what state
					// if needs a match we have to do it case insensitive
					// see pattern match function.
					//
					if (excludeServersList != null && excludeServersList.size() > 0) {
						String tempServerName = serverName.toLowerCase();
						int totalExclude = excludeServersList.size();
						for (int j = 0; j < totalExclude; j++) {
							String thisEx = (String) excludeServersList.get(j);
							if (thisEx != null && isPatternMatch(tempServerName, thisEx)) {
								isExclude = true;
								break;
							}
						}
					}
					if (isExclude) {
						System.out.println("[CtxNsGslbVsTest] This server is excluded "
								+ serverName);
						continue;
					}
					String state = (String) serverRecords.get(0);
					Long numDownTrans = (Long) serverRecords.get(1);
					Long rxBytes = (Long) serverRecords.get(2);
					Long rxPkts = (Long) serverRecords.get(3);
					Long rxMbps = (Long) serverRecords.get(4);
					Long requestsRate = (Long) serverRecords.get(5);
					Long requests = (Long) serverRecords.get(6);
					Long responses = (Long) serverRecords.get(7);
					Long responsesRate = (Long) serverRecords.get(8);
					Long txBytes = (Long) serverRecords.get(9);
					Long txPkts = (Long) serverRecords.get(10);
					Long backupStateHits = (Long) serverRecords.get(11);
					Long totalHits = (Long) serverRecords.get(12);
					String domainNames = (String) serverRecords.get(13);
					// State text maps to a code: UP 0, DOWN 1 (5 when entity is
					// "CtxNsNGslbVsTest"), out of service 2, transition out of service 3, down
					// while going out of service 4, UNKNOWN -1; any other text keeps -5.0.
					if (state != null) {
						if (state.equalsIgnoreCase("UP"))
							stateVal = 0.0;
						else if (state.equalsIgnoreCase("DOWN")) {
							stateVal = 1.0;
							if (entity.equalsIgnoreCase("CtxNsNGslbVsTest"))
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
						// Only codes above zero are filtered, so UNKNOWN and unrecognised states
						// are still reported and a null state bypasses the filter; a skipped
						// server loses its snapshot entry.
						if (isShowOnlyUpServer && stateVal > 0.0) {
							System.out
									.println("[CtxNsGslbVsTest] This server is not UP state "
											+ serverName);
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

					// Backup-state hits and total hits are read the same way and feed the last two
					// deltas.
					double backupStateHitsVal = -5.0;
					if (backupStateHits != null) {
						backupStateHitsVal = backupStateHits.doubleValue();
					}
					double totalHitsVal = -5.0;
					if (totalHits != null) {
						totalHitsVal = totalHits.doubleValue();
					}

					double requestsVal_prev = -5.0;
					double responsesVal_prev = -5.0;
					double responsesRateVal_prev = -5.0;
					double txBytesVal_prev = -5.0;
					double backupStateHitsVal_prev = -5.0;
					double totalHitsVal_prev = -5.0;
					double requestsValDelta = -5.0;
					double responsesValDelta = -5.0;
					double responsesRateValDelta = -5.0;
					double txBytesValDelta = -5.0;
					double backupStateHitsValDelta = -5.0;
					double totalHitsValDelta = -5.0;
					// getting the previous values
					if (prevValueHash != null) {
						if (prevValueHash.containsKey(serverName)) {
							ArrayList prevList = (ArrayList) prevValueHash
									.get(serverName);
							// Only a six-item snapshot is used; any other length leaves every
							// previous value at -5.0.
							if (prevList != null && prevList.size() == 6) {
								requestsVal_prev = ((Double) prevList.get(0))
										.doubleValue();
								responsesVal_prev = ((Double) prevList.get(1))
										.doubleValue();
								responsesRateVal_prev = ((Double) prevList.get(2))
										.doubleValue();
								txBytesVal_prev = ((Double) prevList.get(3))
										.doubleValue();
								backupStateHitsVal_prev = ((Double) prevList.get(4))
										.doubleValue();
								totalHitsVal_prev = ((Double) prevList.get(5))
										.doubleValue();
							}
						}
					}
					// A delta is taken only when the interval and both samples are non-negative;
					// e.g. total hits of 40 last pass and 55 now give 15, and a first sighting
					// gives -5.0.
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
					if (timeSinceLastTest < 0.0 || backupStateHitsVal_prev < 0.0 || backupStateHitsVal < 0.0) {
						backupStateHitsValDelta = -5.0;
					} else {
						backupStateHitsValDelta = backupStateHitsVal - backupStateHitsVal_prev;
					}
					if (timeSinceLastTest < 0.0 || totalHitsVal_prev < 0.0 || totalHitsVal < 0.0) {
						totalHitsValDelta = -5.0;
					} else {
						totalHitsValDelta = totalHitsVal - totalHitsVal_prev;
					}
					// The snapshot stores raw values, placeholders included; tx packets has no
					// slot because it is reported raw.
					ArrayList prevList = new ArrayList();
					prevList.add(new Double(requestsVal));
					prevList.add(new Double(responsesVal));
					prevList.add(new Double(responsesRateVal));
					prevList.add(new Double(txBytesVal));
					prevList.add(new Double(backupStateHitsVal));
					prevList.add(new Double(totalHitsVal));
					newPrevValues.put(serverName, prevList);
					ddHash.put(serverName, domainNames);
					// Measure order is state, down transitions, rx bytes, rx packets, rx Mbps,
					// request rate, request delta, response delta, response rate, tx bytes delta,
					// raw tx packets, backup-state hits delta, then total hits delta.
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
					measureList1.add(new Double(txPktsVal));
					measureList1.add(new Double(backupStateHitsValDelta));
					measureList1.add(new Double(totalHitsValDelta));
					this.addNewMeasure(serverName, measureList1);
				}
			} // end while
			// Swapped in only after the loop finishes, so an exception part-way through keeps the
			// previous snapshot.
			prevValueHash = newPrevValues;
		} catch (Exception mex) {
			System.out.println("[CtxNsGslbVsTest] "
					+ "Exception occured while calling the computeMeasures method "
					+ mex);
			logToErrorFile("ERROR", "CtxNsGslbVsTest",
					EgInstallInfo.getStackTraceAsString(mex));
			mex.printStackTrace();
		}
	}
}
