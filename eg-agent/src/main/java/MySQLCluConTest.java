/*
 * Collects MySQL connection metrics from the target host and from each node in additionalNodeList,
 * and reports a row per host plus a "Summary" row through addNewMeasure. debugComputeMeasures
 * resets the per-run tables, then getMetrics queries SHOW STATUS and max_connections on each host.
 * Results go into metricsHash and maxConnHash, both keyed by host. Those raw values are compared
 * with prevMetricHash from the previous run to derive per-interval deltas. When there is no
 * previous data, the delta-based slots are reported as -5. computeMeasures is the entry point, and
 * freeTest clears the per-run tables.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MySQLCluConTest extends EgMySQLCluExtBase {

	private int ddCount = 5;

	private String ddLine = "";

	/**
	 * Holds the previous run's host → raw status list table. Each run creates a fresh metricsHash
	 * before querying, so the table kept here is not changed by the next run.
	 */
	public Hashtable prevMetricHash = new Hashtable();

	/**
	 * Maps each host key to its max_connections value as a string. It is refilled on every run.
	 */
	private Hashtable maxConnHash = new Hashtable();

	private Hashtable metricsHash = new Hashtable();

	public MySQLCluConTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		String _ddCount = getValueForParam("ddCount");
		// The value "none", a missing value, or one that does not parse as an integer all leave
		// ddCount at 5.
		if (_ddCount != null && !_ddCount.equalsIgnoreCase("none")) {
			try {
				ddCount = Integer.parseInt(_ddCount);
			} catch (NumberFormatException e) {
				ddCount = 5;
				e.printStackTrace();
			}
		}

		printOut(" measureCount :" + measureCount + " mysqlURL :" + mySqlUrl + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		printOut(" additionalNodeList :" + additionalNodeList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
	}

	public void debugComputeMeasures(Hashtable measureTable, boolean isDebug) {
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		String selectQuery = "show status";

		printOut(" selectQuery :" + selectQuery + " targetHost :" + targetHost + " portNo :" + portNo);
		Hashtable consolMetricsHash = new Hashtable();
		ArrayList metricsList = null;

		// Fresh tables each run keep the prevMetricHash object from the last run untouched and
		// drop hosts that did not answer this time.
		maxConnHash = new Hashtable();
		metricsHash = new Hashtable();
		try {
			try {
				con = DriverManager.getConnection(mySqlUrl, props);
			} catch (Exception e2) {
				e2.printStackTrace();
				printOutStackTrace(" Connection is null for targetHost :" + targetHost + " PortNo: " + portNo, e2);
				closeConn(con);

				// On a failed connection the target gets a fixed row of -5, then 0, then -5 for
				// every remaining slot up to measureCount. With measureCount 7 that is [-5, 0, -5,
				// -5, -5, -5, -5].
				ArrayList metricsDefaultVal = new ArrayList();
				metricsDefaultVal.add(new Double(-5.0));
				metricsDefaultVal.add(new Double(0));
				for (int i = 2; i < measureCount; i++) {
					metricsDefaultVal.add(new Double(-5));
				}

				printOut(" Connection is null for the targetHost :" + targetHost + " PortNo: " + portNo);

				addNewMeasure(targetHost, metricsDefaultVal);

			}
			if (con != null) {
				// getMetrics returns the shared metricsHash, so each call adds to the same table,
				// and after the node loop it holds every host that answered.
				consolMetricsHash = getMetrics(con, selectQuery, targetHost);
				closeConn(con);
			}

			if (additionalNodeList != null && additionalNodeList.size() > 0) {

				for (int m = 0; m < additionalNodeList.size(); m++) {
					String tempHost = (String) additionalNodeList.get(m);
					printOut(" Node iteartion from Additional node config parameter :" + tempHost);
					String retHost = "";
					// retHost is the part before the colon and becomes the row key. With no colon,
					// ":3306" is appended for the URL. Examples: "db2:3307" gives key "db2" and
					// URL host "db2:3307"; "db3" gives key "db3" and URL host "db3:3306". A blank
					// entry leaves retHost as "".
					if (tempHost != null && tempHost.trim().length() > 0) {
						tempHost = tempHost.trim();
						if (tempHost != null && tempHost.indexOf(":") > -1) {
							retHost = tempHost.substring(0, tempHost.indexOf(":"));

						} else {
							retHost = tempHost;
							// no port given, fall back to the default MySQL port
							tempHost += ":3306";

						}
					}

					String mySqlUrl1 = "";

					if (isSSL) {
						if (isVerifyCA) {
							mySqlUrl1 = "jdbc:mysql://" + tempHost + "/" + db + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
						} else {
							mySqlUrl1 = "jdbc:mysql://" + tempHost + "/" + db + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
						}
					} else {
						mySqlUrl1 = "jdbc:mysql://" + tempHost + "/" + db + "?useSSL=false&serverTimezone=UTC";
					}

					if (isAllowPublicKey) {
						mySqlUrl1 += "&allowPublicKeyRetrieval=true";
					} else {
						mySqlUrl1 += "&allowPublicKeyRetrieval=false";
					}

					con = null;
					stmt = null;
					rs = null;

					try {
						con = DriverManager.getConnection(mySqlUrl1, props);
					} catch (Exception e) {
						e.printStackTrace();
						closeConn(con);

						ArrayList metricsDefaultVal = new ArrayList();
						metricsDefaultVal.add(new Double(-5.0));
						metricsDefaultVal.add(new Double(0));
						for (int i = 2; i < measureCount; i++) {
							metricsDefaultVal.add(new Double(-5));
						}
						printOut(" Exception while establishing connection.. so adding default values for host :" + tempHost);

						// A node that cannot be reached gets the same default row under retHost,
						// and continue skips querying it.
						addNewMeasure(retHost, metricsDefaultVal);
						continue;
					}
					if (con != null) {
						consolMetricsHash = getMetrics(con, selectQuery, retHost);
						closeConn(con);
					}
				}
			}

			printOut(" consolMetricsHash :" + consolMetricsHash);
			printOut(" prevMetricHash :" + prevMetricHash);
			if (consolMetricsHash != null && consolMetricsHash.size() > 0) {
				Enumeration senderNamesInTable1 = consolMetricsHash.keys();
				double totConns = 0;
				double totAbortedClients = 0;
				double totAbortedConnects = 0;
				double totMaxUsedConn = 0;
				double totConnUsage = 0;
				double hostCount = 0;

				while (senderNamesInTable1.hasMoreElements()) {
					String key = (String) senderNamesInTable1.nextElement();
					metricsList = (ArrayList) consolMetricsHash.get(key);
					double threadsConnected = 0;
					double maxUsedConn = 0;
					if (metricsList != null && metricsList.size() > 0) {
						// Slot 1 (Threads_connected) and slot 4 (Max_used_connections) are summed
						// for every host, whether or not previous data exists.
						threadsConnected = stringToDouble((String) metricsList.get(1));
						maxUsedConn = stringToDouble((String) metricsList.get(4));

						totConns += threadsConnected;
						totMaxUsedConn += maxUsedConn;

					}

					if (prevMetricHash != null && prevMetricHash.size() > 0) {
						ArrayList prevMetricsList = (ArrayList) prevMetricHash.get(key);
						// A host with no previous list, or whose list size changed, gets no row
						// and does not count toward hostCount.
						if (metricsList != null && prevMetricsList != null && metricsList.size() == prevMetricsList.size()) {
							double diffConns = getDiff(stringToDouble((String) metricsList.get(0)), stringToDouble((String) prevMetricsList.get(0)));
							double diffAbortedClients = getDiff(stringToDouble((String) metricsList.get(2)), stringToDouble((String) prevMetricsList.get(2)));
							double diffAbortedConnects = getDiff(stringToDouble((String) metricsList.get(3)), stringToDouble((String) prevMetricsList.get(3)));
							// Usage is threads over max_connections × 100; for example 40 of 200
							// gives 20. A max of zero or less keeps it at -5.
							double maxConnVal = Double.parseDouble((String) maxConnHash.get(key));
							double connectionUsage = -5;
							if (maxConnVal > 0) {
								connectionUsage = (threadsConnected / maxConnVal) * 100;
							}

							ArrayList measureList = new ArrayList();
							double connRate;
							// The rate is the Connections delta divided by timeSinceLastTest; for
							// example 300 new connections over 300 gives 1.0. A zero or negative
							// delta gives 0.
							if (diffConns > 0) {
								connRate = diffConns / timeSinceLastTest;
							} else {
								connRate = 0;
							}

							// Row slots: connection rate, threads connected, aborted clients,
							// aborted connects, max used, max connections, usage percent.
							measureList.add(new Double(connRate));
							measureList.add(new Double(threadsConnected));
							measureList.add(new Double(diffAbortedClients));
							measureList.add(new Double(diffAbortedConnects));
							measureList.add(new Double(maxUsedConn));
							measureList.add(new Double(maxConnVal));
							measureList.add(new Double(connectionUsage));
							printOut(" key :" + key + " measureList :" + measureList);

							addNewMeasure(key, measureList);

							totAbortedClients += diffAbortedClients;
							totAbortedConnects += diffAbortedConnects;
							totConnUsage += connectionUsage;
							hostCount++;
						}
					} else {
						// This branch runs only when there is no previous data, so every host
						// lands here. The rate and aborted slots become -5, and the summary's
						// aborted totals are set to -5 rather than summed.
						double maxConnVal = Double.parseDouble((String) maxConnHash.get(key));
						printOut(" maxConnections :" + maxConnVal);
						double connectionUsage = -5;
						if (maxConnVal > 0) {
							connectionUsage = (threadsConnected / maxConnVal) * 100;
							printOut(" connUsage :" + connectionUsage);
						}

						ArrayList measureList = new ArrayList();
						measureList.add(new Double(-5));
						measureList.add(new Double(threadsConnected));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(maxUsedConn));
						measureList.add(new Double(maxConnVal));
						measureList.add(new Double(connectionUsage));
						printOut(" key :" + key + " measureList :" + measureList);

						addNewMeasure(key, measureList);

						totAbortedClients = -5;
						totAbortedConnects = -5;
						totConnUsage += connectionUsage;
						hostCount++;

					}

				}
				double totConnUsagePer = 0;
				printOut(" totalConnusage :" + totConnUsage + " infoCount :" + hostCount);
				// Average usage over the hosts that produced rows; hosts at 20 and 40 give 30. A
				// host whose usage stayed -5 is averaged in at that value.
				totConnUsagePer = hostCount > 0 ? totConnUsage / hostCount : 0;
				ArrayList measureList = new ArrayList();
				// The summary puts -5 in the rate and max-connections slots and the totals in the
				// others.
				measureList.add(new Double(-5));
				measureList.add(new Double(totConns));
				measureList.add(new Double(totAbortedClients));
				measureList.add(new Double(totAbortedConnects));
				measureList.add(new Double(totMaxUsedConn));
				measureList.add(new Double(-5));
				measureList.add(new Double(totConnUsagePer));
				printOut(" Summary : summaryList :" + measureList);
				addNewMeasure("Summary", measureList);

			}

			// The table is stored even when empty, so after a run where no host answered, the next
			// run is treated as having no previous data.
			prevMetricHash = consolMetricsHash;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeRs(rs);
			closeStmt(stmt);
			closeConn(con);
		}
	}

	/**
	 * The result of selectQuery only decides whether to continue. The status values come from a
	 * second SHOW STATUS on the same statement.
	 */
	public Hashtable getMetrics(Connection con, String selectQuery, String targetHost) {

		Statement stmt = null;
		ResultSet rs = null;
		try {
			try {
				stmt = con.createStatement();
			} catch (Exception e3) {
				e3.printStackTrace();
				printOutStackTrace("Error: Failed to Create Statement host :" + targetHost, e3);
				closeConn(con);
			}
			printOut(" selectQuery :" + selectQuery + " host: " + targetHost + " PortNo:" + portNo);
			try {
				rs = stmt.executeQuery(selectQuery);

			} catch (Exception e) {
				logToErrorFile(entity, " Exception while executing query for host: " + targetHost + " portNo :" + portNo, e.toString());

				e.printStackTrace();
			}

			if (rs != null) {
				// slots: Connections, Threads_connected, Aborted_clients, Aborted_connects, Max_used_connections
				ArrayList metricsList = new ArrayList();
				metricsList.add(new Double(-5.0));
				metricsList.add(new Double(-5.0));
				metricsList.add(new Double(-5.0));
				metricsList.add(new Double(-5.0));
				metricsList.add(new Double(-5.0));

				ResultSet statusRs = stmt.executeQuery("show status");
				// Names are matched case-insensitively, and each match replaces its -5.0
				// placeholder with the string value. A status name that never appears keeps its
				// placeholder.
				while (statusRs.next()) {
					String name = statusRs.getString(1);
					String value = statusRs.getString(2);
					if (name != null && name.trim().length() > 0) {
						if (name.equalsIgnoreCase("Connections")) {
							metricsList.set(0, value);
							continue;
						}
						if (name.equalsIgnoreCase("Threads_connected")) {
							metricsList.set(1, value);
							continue;
						}
						if (name.equalsIgnoreCase("Aborted_clients")) {
							metricsList.set(2, value);
							continue;
						}
						if (name.equalsIgnoreCase("Aborted_connects")) {
							metricsList.set(3, value);
							continue;
						}
						if (name.equalsIgnoreCase("Max_used_connections")) {
							metricsList.set(4, value);
						}
					}
				}
				closeRs(statusRs);

				ResultSet maxConnRs = stmt.executeQuery("show variables like 'max_connections'");
				while (maxConnRs.next()) {
					// Only the last row returned is kept for each host.
					maxConnHash.put(targetHost, maxConnRs.getString(2));
				}
				closeRs(maxConnRs);
				closeStmt(stmt);

				// The list is stored under the given host and the whole shared table is returned,
				// so the caller sees every host collected so far in this run.
				metricsHash.put(targetHost, metricsList);
				printOut(" host :" + targetHost + " metricsList :" + metricsList + " targetHost :" + this.targetHost + " portNo: " + portNo);
			}
		} catch (Exception e) {

			e.printStackTrace();

		}
		return metricsHash;
	}

	public void freeTest() {
		maxConnHash = new Hashtable();
		metricsHash = new Hashtable();
	}

	/**
	 * The pattern is chosen by whether the string contains "/" or "-", and the parsed milliseconds
	 * are divided by 1000. A null string, a string with neither character, or a parse failure
	 * returns 0.
	 */
	public long dateToSeconds(String dateStr) {

		long seconds = 0;
		try {
			SimpleDateFormat sdf = null;

			if (dateStr != null && dateStr.indexOf("/") > -1) {
				sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
				seconds = sdf.parse(dateStr).getTime();

			} else if (dateStr != null && dateStr.indexOf("-") > -1) {
				sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				seconds = sdf.parse(dateStr).getTime();
			}
			seconds = seconds / (1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return seconds;
	}

	/**
	 * A null, blank or unparsable value gives -5; "12" gives 12.0.
	 */
	public double stringToDouble(String val) {
		double value = -5;

		try {
			if (val != null && val.trim().length() > 0) {
				value = Double.parseDouble(val);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return value;
	}

	/**
	 * A null or blank value becomes "-"; anything else is trimmed.
	 */
	public String getDDValue(String val) {
		String value = "";
		if (val == null || val.trim().length() == 0) {
			value = "-";

		} else {
			value = val.trim();
		}

		return value;
	}

	public void computeMeasures(Hashtable measureTable) {
		// Passes isDebug as false; the shown body of debugComputeMeasures never reads that flag.
		debugComputeMeasures(measureTable, false);
	}

	public static void main(String[] args) {
		// Runs a single collection with an empty measure table.
		new MySQLCluConTest(args).debugComputeMeasures(new Hashtable(), true);
	}

}
