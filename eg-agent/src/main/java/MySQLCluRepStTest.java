/*
 * Collects MySQL replication applier statistics from the target server and from each additional
 * node, and turns them into per-host measures, a cluster-wide "Summary" measure and detail lines.
 * debugComputeMeasures first reads the group member data to learn which hosts are primary. It then
 * connects to each host and hands the connection to getMetrics. getMetrics queries
 * performance_schema worker status for the recent period, adds that host's measures and merges
 * them into the shared summaryList. It also fills replicationDDInfoHash, which
 * debugComputeMeasures then turns into field-separated detail lines, while error rows go to
 * errorHash. Order matters: primaryList must be filled before any getMetrics call, and summaryList
 * must be complete before the detail pass compares rows against its maximum and minimum.
 */
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class MySQLCluRepStTest extends EgMySQLCluExtBase {

	/**
	 * Upper bound used when detail lines are stored per host. It stays 5 when the parameter is
	 * absent, "none" or not a number.
	 */
	private int ddCount = 5;
	private String ddLine = "";

	public MySQLCluRepStTest(String args[]) {

		super(args);

		setMeasureCount(measureCount);
		String ddcount = getValueForParam("ddCount");
		// "none" is matched case-insensitively and leaves the default in place, just like a
		// missing parameter.
		if (ddcount != null && !ddcount.equalsIgnoreCase("none")) {
			try {
				ddCount = Integer.parseInt(ddcount);
			} catch (NumberFormatException nfe) {
				ddCount = 5;
				nfe.printStackTrace();
			}
		}
		printOut(" measureCount :" + measureCount + " mysqlURL :" + this.mySqlUrl + " targetHost :" + targetHost
				+ " reportingName :" + reportingName + " Port :" + portNo);
		printOut(" additionalNodeList :" + additionalNodeList+ " targetHost :" + targetHost+
				" reportingName :" + reportingName + " Port :" + portNo);
		// Turns on the detail-line output that the hashes below feed.
		needAgentlessDD = true;

	}

	/**
	 * Host name mapped to a one-element list holding the host's error line; a later error row on
	 * the same host replaces an earlier one.
	 */
	public Hashtable errorHash = new Hashtable();
	/**
	 * Host name mapped to the list of detail lines built from that host's applier rows.
	 */
	public Hashtable replicationLagHash = new Hashtable();
	/**
	 * Single key "Summary" mapped to the detail line whose stored lag equals the summary maximum.
	 */
	public Hashtable maxReplicationLagHash = new Hashtable();
	/**
	 * Single key "Summary" mapped to the detail line whose stored lag equals the summary minimum.
	 * It is filled only when measureCount is greater than 3.
	 */
	public Hashtable minReplLagHash = new Hashtable();
	/**
	 * Running cluster totals: active workers, max lag, error count, and, when measureCount is
	 * greater than 3, min lag and a -5 filler. getMetrics rebuilds it after each host.
	 */
	public ArrayList summaryList = new ArrayList();
	/**
	 * Hosts reported with status "Primary" in the member data. getMetrics forces their max lag to
	 * -5.
	 */
	private ArrayList primaryList = new ArrayList();

	public void debugComputeMeasures(Hashtable measureTable, boolean debug) {

		// connect to the target host and to every host in additionalNodeList
		// and collect replication stats from each one
		Connection conn = null;
		Statement stmt = null;
		ResultSet rSet = null;

		// Both lists are rebuilt on each run, so the previous period's totals and primaries do not
		// leak into this one.
		summaryList = new ArrayList();
		primaryList = new ArrayList();
		try {
			long startTime = System.currentTimeMillis();

			printOut(" Inside debugComputeMeasures() measurePeriod:" + measurePeriod + " targetHost :" + targetHost
					+ " reportingName :" + reportingName + " Port :" + portNo);
			// Converts the period from milliseconds to whole minutes by integer division. For
			// example, 300000 gives 5 and 90000 gives 1; any period below 60000 gives 0, which
			// makes the window empty.
			long timemin = measurePeriod / 60000;

			Hashtable memberListHash = new Hashtable();
			collectMetrics();
			// The key combines reporting name, port and database. Each row under "MemberStatus" is
			// a list whose index 2 holds the host and index 5 its member status.
			memberListHash = getData(reportingName + ":" + portNo + ":" + db);
			printOut(" memberListHash :" + memberListHash + " targetHost :" + targetHost
					+ " reportingName :" + reportingName + " Port :" + portNo);
			if (memberListHash != null && memberListHash.size() > 0
					&& memberListHash.containsKey("MemberStatus")) {
				ArrayList membersList = (ArrayList) memberListHash.get("MemberStatus");
				printOut(" membersList :" + membersList + " targetHost :" + targetHost+ " reportingName :" + reportingName + " Port :" + portNo);

				if (membersList != null && membersList.size() > 0) {

					for (int j = 0; j < membersList.size(); j++) {
						ArrayList memList = (ArrayList) membersList.get(j);

						String host = (String) memList.get(2);
						String status = (String) memList.get(5);
						if (status != null && status.equalsIgnoreCase("Primary"))
							primaryList.add(host);

					}

				}

			}


			printOut(" primaryList :" + primaryList + " targetHost :" + targetHost
					+ " reportingName :" + reportingName + " Port :" + portNo);

			// The column order here must match the getString indexes 1 to 11 in getMetrics. Only
			// workers that finished applying inside the last timemin minutes are returned, newest
			// first.
			String selectQuery = "select channel_name, "
					
					+ "worker_id,thread_id" + ",service_state,last_error_number" + ",last_error_message" + ",last_error_timestamp"
			
					+ ",last_applied_transaction" + ",last_applied_transaction_original_commit_timestamp"	
					+ ",last_applied_transaction_end_apply_timestamp" + ",last_applied_transaction_last_transient_error_message" + " from "
					+ "performance_schema.replication_applier_status_by_worker" + " where "
							+ "last_applied_transaction_end_apply_timestamp > current_timestamp - INTERVAL '" +timemin
					+ "'"
					+ " MINUTE "  
			+ " order by last_applied_transaction_end_apply_timestamp desc ";

			printOut(" selectQuery :" + selectQuery + " targetHost :" + targetHost
					+ " portNo :" + portNo );
			
			// maxReplicationLagHash is not reset here; freeTest clears it together with the other
			// three.
			replicationLagHash = new Hashtable();
			errorHash = new Hashtable();
			minReplLagHash = new Hashtable();

			Hashtable replicationDDInfoHash = new Hashtable();

			// The target host uses the base class URL and properties, while additional nodes get
			// URLs built below.
			try {
				
				conn = DriverManager.getConnection(mySqlUrl, props);
			}

			catch (Exception e) {
				e.printStackTrace();
				printOutStackTrace(" Connection is null for targetHost :" + targetHost + " PortNo: " + portNo, e);

				closeConn(conn);
				// An unreachable target gets 0 in the first slot and -5 in the rest, sized to
				// measureCount. The summary totals stay untouched.
				ArrayList hostMeasureList = new ArrayList(); // creating arraylist to store values

				hostMeasureList.add(new java.lang.Double(0.0));
				for (int i = 1; i < measureCount; i++)
					hostMeasureList.add(new java.lang.Double(-5.0));
				printOut(" Exception while establishing connection.. for targetHost :" + targetHost);
				addNewMeasure(targetHost, hostMeasureList);
			}
						
			if (conn != null) {

				getMetrics(conn, selectQuery, targetHost, replicationDDInfoHash);
				closeConn(conn);
			}

			if (additionalNodeList != null && additionalNodeList.size() > 0) {

				for (int i = 0; i < additionalNodeList.size(); i++) {

					String hostNameValue = (String) additionalNodeList.get(i);
					printOut(" Node iteartion from Additional node config parameter :" + hostNameValue);

					String host = "";

					// A null or blank entry leaves host as "" and hostNameValue unchanged, and the
					// entry still goes on to the URL and connect steps.
					if (hostNameValue != null && hostNameValue.trim().length() > 0) {
						hostNameValue = hostNameValue.trim();

						// Entries with a port keep it and take the host from before the colon;
						// entries without one use the whole entry as host and get 3306 appended.
						if (hostNameValue != null && hostNameValue.indexOf(":") > -1) {
							host = hostNameValue.substring(0, hostNameValue.indexOf(":"));
						}

						else {
							host = hostNameValue;
							hostNameValue = hostNameValue + ":3306";
						}
						

					}

					String url = "";

					if (isSSL) {
						if (isVerifyCA) {

							url = "jdbc:mysql://" + hostNameValue + "/" + db
									+ "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
						} else {

							url = "jdbc:mysql://" + hostNameValue + "/" + db
									+ "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
						}

					}

					else {

						url = "jdbc:mysql://" + hostNameValue + "/" + db + "?useSSL=false&serverTimezone=UTC";

					}

					
					if(isAllowPublicKey)
						url = url+"&allowPublicKeyRetrieval=true";
					else
						url = url+"&allowPublicKeyRetrieval=false";

					// Cleared so a failed connect leaves conn null instead of still pointing at
					// the previous node's closed connection.
					conn = null;
					stmt = null;
					rSet = null;
					try {
						conn = DriverManager.getConnection(url, props);

						printOut(" Connection established successfully with url :" + url +" targetHost :" + targetHost
						+ " portNo :" + portNo);

					}

					catch (Exception e) {

					
						printOutStackTrace(" Connection is null for host :" + hostNameValue, e);
						e.printStackTrace();

						closeConn(conn);
						// Same placeholder layout as for the target host, but stored under the
						// bare host name without the port.
						ArrayList hostMeasureList = new ArrayList(); // creating arraylist to store values

						hostMeasureList.add(new java.lang.Double(0.0));
						for (int k = 1; k < measureCount; k++)
							hostMeasureList.add(new java.lang.Double(-5.0));
						printOut(" Exception while establishing connection.. for host :" + hostNameValue);
						addNewMeasure(host, hostMeasureList);

						continue;

					}

					if (conn != null) {

						getMetrics(conn, selectQuery, host,replicationDDInfoHash);
										
						closeConn(conn);

					}

				}

			}
			
			
			
			printOut(" Summary summaryList :"+summaryList+" targetHost :" + targetHost + " portNo: " + portNo);
			// Added only after every host has been merged, so the summary reflects the whole
			// cluster.
			addNewMeasure("Summary", summaryList);
			printOut(" replicationDDInfoHash :"+replicationDDInfoHash + " targetHost :" + targetHost + " portNo: " + portNo);
			if (replicationDDInfoHash != null && replicationDDInfoHash.size() > 0) {
				

				// Each key is a host that returned at least one row with both apply timestamps.
				// Each value holds that host's per-row lists in query order.
				for (Enumeration<String> e = replicationDDInfoHash.keys(); e.hasMoreElements();) {

					String hostName = (String) e.nextElement();

					ArrayList replicationList = (ArrayList) replicationDDInfoHash.get(hostName);
					printOut(" outerList :"+replicationList + " targetHost :" + targetHost + " portNo: " + portNo);

					if (replicationList != null && replicationList.size() > 0) {
						
						ArrayList ddMetricsList = new ArrayList();

						for (int i = 0; i < replicationList.size(); i++) {
							ArrayList metricsList = (ArrayList) replicationList.get(i);
							printOut(" innerList :"+metricsList + " targetHost :" + targetHost + " portNo: " + portNo);

							if (metricsList != null && metricsList.size() > 0) {

								
								// Fields are channel, worker, thread, state, transaction, apply
								// start, apply end and the stored lag, followed by four "-"
								// fillers. Index 7 holds the host's running maximum at that row,
								// not the row's own lag.
								String ddline = getDDValue((String) metricsList.get(0)) + fieldSep
										+ getDDValue((String) metricsList.get(1))+ fieldSep
										+ getDDValue((String) metricsList.get(2))+ fieldSep
										+ getDDValue((String) metricsList.get(3))+ fieldSep
										+ getDDValue((String) metricsList.get(4))+ fieldSep
										+ getDDValue((String) metricsList.get(5))+ fieldSep
										+ getDDValue((String) metricsList.get(6))	+ fieldSep
										+ ((Double) metricsList.get(7)).doubleValue() + fieldSep 
										+ "-" + fieldSep + "-" + fieldSep + "-" + fieldSep  + "-";
								
								printOut(" ddline :" + ddline + " targetHost :" + targetHost + " portNo: " + portNo);
								ddMetricsList.add(ddline);
								printOut(" ddMetricsList :" + ddMetricsList + " targetHost :" + targetHost + " portNo: " + portNo);

								// The size check runs after the add, so with ddCount 5 the put is
								// executed for the first four rows of a host.
								if (ddMetricsList.size() < ddCount) {
									replicationLagHash.put(hostName, ddMetricsList);

								}
								
								
								
								double maxreplicationLagValue = ((Double) metricsList.get(7)).doubleValue();
								printOut(" maxreplicationLagValue :" + maxreplicationLagValue + " targetHost :" + targetHost + " portNo: " + portNo);
								// When several rows in any host carry a value equal to the cluster
								// maximum, the last one enumerated is kept under "Summary".
								if(maxreplicationLagValue == ((Double) summaryList.get(1)).doubleValue()) {
									ArrayList maxValueList = new ArrayList();
									maxValueList.add(ddline);
									maxReplicationLagHash.put("Summary", maxValueList);
								}
								
								double minreplicationLagValue = ((Double) metricsList.get(7)).doubleValue();
								printOut(" minreplicationLagValue :" + minreplicationLagValue + " targetHost :" + targetHost + " portNo: " + portNo);
								// Same matching for the minimum; summaryList.get(3) exists only
								// when measureCount > 3, so the match is skipped otherwise.
								if(measureCount > 3 && minreplicationLagValue == ((Double) summaryList.get(3)).doubleValue()) {
									ArrayList minValueList = new ArrayList();
									minValueList.add(ddline);
									minReplLagHash.put("Summary", minValueList);
								}
							
							}

						}

					}

				}

			}

			printOut(" replicationLagHash :"+replicationLagHash + " targetHost :" + targetHost + " portNo: " + portNo);
			printOut(" minReplLagHash :"+minReplLagHash + " targetHost :" + targetHost + " portNo: " + portNo);
			printOut(" maxReplicationLagHash :"+maxReplicationLagHash + " targetHost :" + targetHost + " portNo: " + portNo);

			long endTime = System.currentTimeMillis();
			printOut(
					" total execution time :" + (endTime - startTime) + " ,ms. targetHost :" + targetHost + " portNo: " + portNo);

		} catch (Exception e) {
			e.printStackTrace();

		}

		finally {

			closeRs(rSet);
			closeStmt(stmt);
			closeConn(conn);
		}

	}

	/**
	 * Runs the applier query on one open connection and turns the rows into measures. The caller
	 * closes the connection. Per-host measures go to addNewMeasure under host. The counts and lags
	 * are merged into summaryList, and the row lists are added to replicationDDInfoHash under
	 * host; rows with errors also write errorHash. If the statement cannot be created, stmt stays
	 * null, so executeQuery throws, that is caught, and the host falls into the placeholder
	 * branch.
	 */
	public void getMetrics(Connection conn, String selectQuery, String host,
			Hashtable replicationDDInfoHash) {

		Statement stmt = null;
		ResultSet rSet = null;
		
		try {

			try {
				stmt = conn.createStatement();
			} catch (Exception e) {
				e.printStackTrace();
				printOutStackTrace(" failed to Create Statement host :" + host, e);
				closeConn(conn);
			}

			printOut(" selectQuery :" + selectQuery + " host: " + host + " PortNo:" + portNo);
			String channelName = "";
			String workerID = "";
			String threadID = "";
			String serviceState = "";
			String lastErrorMessage = "";
			String lastErrorTimeStamp = "";
			String lastApplierTransactionID = "";
			String lastAppliedTransactionStartTime = "";
			String lastAppliedTransactionEndTime = "";
			String lastAppliedTransactionTransientErMessage = "";
			String lastErrorNumber = "";
			// Lags are in seconds. Max starts at 0 and only rises, and min stays 0 until the first
			// positive lag.
			double replicationLagValue = 0.0;
			double maxreplicationLagValue = 0.0;
			double errorCountvalue = 0.0;
			double minreplicationLagValue = 0.0;

			long start = 0;
			long end = 0;


			double activeCountValue =0 ;
			double noofDDExecuted = 0.0;

			try {
				rSet = stmt.executeQuery(selectQuery);

			} catch (Exception e) {
				printOutStackTrace(" Exception while executing query for host: host :" + host, e);
				e.printStackTrace();
				closeStmt(stmt);

			}

			// A null result set means the query failed. The else branch then writes placeholder
			// values for this host.
			if (rSet != null) {
				ArrayList replicationList = new ArrayList();

				while (rSet.next()) {
					channelName = rSet.getString(1);
					workerID = rSet.getString(2);
					threadID = rSet.getString(3);
					serviceState = rSet.getString(4);
					lastErrorNumber = rSet.getString(5);
					lastErrorMessage = rSet.getString(6);
					lastErrorTimeStamp = rSet.getString(7);
					lastApplierTransactionID = rSet.getString(8);
					lastAppliedTransactionStartTime = rSet.getString(9);
					lastAppliedTransactionEndTime = rSet.getString(10);
					lastAppliedTransactionTransientErMessage = rSet.getString(11);

					printOut(" channelName :" + channelName + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" workerID :" + workerID + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" threadID :" + threadID + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" serviceState :" + serviceState + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" lastErrorNumber :" + lastErrorNumber + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" lastErrorMessage :" + lastErrorMessage + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" lastErrorTimeStamp :" + lastErrorTimeStamp + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" lastApplierTransactionID :" + lastApplierTransactionID + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" lastAppliedTransactionStartTime :" + lastAppliedTransactionStartTime + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" lastAppliedTransactionEndTime :" + lastAppliedTransactionEndTime + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					printOut(" lastAppliedTransactionTransientErMessage :" + lastAppliedTransactionTransientErMessage + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
					
									
					// A worker counts as active only when its state is "on" and it has a non-blank
					// last transaction. Rows with state "off" are skipped entirely. Other rows
					// fall through uncounted but still feed the lag and error handling.
					if (serviceState != null && lastApplierTransactionID != null
							&& serviceState.equalsIgnoreCase("on") && lastApplierTransactionID.trim().length() > 0)
						activeCountValue = activeCountValue+1;

					
					else if(serviceState != null && lastApplierTransactionID != null && serviceState.equalsIgnoreCase("off"))
						continue;
					
					// Rows missing either apply timestamp add nothing to lag, detail lines or
					// error counts.
					if (lastAppliedTransactionStartTime != null && lastAppliedTransactionStartTime
							.trim().length() != 0
							&& lastAppliedTransactionEndTime != null && lastAppliedTransactionEndTime
									.trim().length() != 0) {


						if (lastAppliedTransactionStartTime != null
								&& lastAppliedTransactionStartTime.trim().length() > 0) {

							// Drops fractional seconds so the value fits the seconds-only pattern
							// in dateToSeconds.
							if (lastAppliedTransactionStartTime.indexOf(".") > -1)
								lastAppliedTransactionStartTime = lastAppliedTransactionStartTime
										.substring(0, lastAppliedTransactionStartTime.indexOf("."));

							start = dateToSeconds(lastAppliedTransactionStartTime);


						}

						if (lastAppliedTransactionEndTime != null && lastAppliedTransactionEndTime.trim().length() > 0) {

							if (lastAppliedTransactionEndTime.indexOf(".") > -1)
								lastAppliedTransactionEndTime = lastAppliedTransactionEndTime.substring(0,
										lastAppliedTransactionEndTime.indexOf("."));

							end = dateToSeconds(lastAppliedTransactionEndTime);

						}
						// For example, start 100 and end 130 give a lag of 30. End before start
						// gives -5, which is then ignored by both the max and the min.
						replicationLagValue = getDifference(start, end);
						if(replicationLagValue >=0 &&  replicationLagValue >= maxreplicationLagValue)
							
							maxreplicationLagValue = replicationLagValue;

						if(replicationLagValue >0){
							// The first positive lag seeds the minimum and later rows only lower
							// it, so the minimum ends up as the smallest positive lag.
							if(minreplicationLagValue <= 0 || minreplicationLagValue > replicationLagValue) {
								minreplicationLagValue = replicationLagValue;
							}
						}
							

						String lastApplierTransactionIDValue = getDDValue(lastApplierTransactionID);
						String channelvalue = getDDValue(channelName);
						String workerIdvalue = getDDValue(workerID);
						String threadIDValue = getDDValue(threadID);
						String serviceStateValue = getDDValue(serviceState);
						ArrayList metricsList = new ArrayList();

						metricsList.add(channelvalue);
						metricsList.add(workerIdvalue);
						metricsList.add(threadIDValue);
						metricsList.add(serviceStateValue);
						metricsList.add(lastApplierTransactionIDValue);
						// Start and end are stored trimmed of fractions but not passed through
						// getDDValue, so they are never "-" here because both were checked
						// non-blank above.
						metricsList.add(lastAppliedTransactionStartTime);
						metricsList.add(lastAppliedTransactionEndTime);
						metricsList.add(new java.lang.Double(maxreplicationLagValue));

						replicationList.add(metricsList);
						printOut(" replicationList :"+replicationList+" host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
						
						// An error number of exactly "0" means no error. Any other value together
						// with a non-blank message counts as one error for this host.
						if(!"0".equals(lastErrorNumber) && lastErrorMessage.trim().length() > 0) {
							errorCountvalue = errorCountvalue+1;
							
							// The three "-" fillers take the apply start, end and lag columns, so
							// error lines share the column positions of the lag detail lines.
							String errorLine = channelvalue + fieldSep +
							workerIdvalue + fieldSep +
							threadIDValue + fieldSep +
							serviceStateValue + fieldSep +
							lastApplierTransactionIDValue + fieldSep 
									+ "-" + fieldSep + "-" + fieldSep  + "-" + fieldSep +
							getDDValue(lastErrorTimeStamp)	+ fieldSep + getDDValue(lastErrorNumber)	+ fieldSep +
							getDDValue(lastErrorMessage)+fieldSep +
							getDDValue(lastAppliedTransactionTransientErMessage);
							
							ArrayList errorList = new ArrayList();
							errorList.add(errorLine);
							errorHash.put(host, errorList);
						
						}
						
					}

				}

				closeRs(rSet);
				closeStmt(stmt);

				ArrayList hostMeasureList = new ArrayList(); // creating arraylist to store values
				
				
				// Per-host layout is active count, -5, error count, and, when measureCount is
				// greater than 3, -5 and max lag. This differs from the summary layout, which puts
				// max lag at index 1.
				hostMeasureList.add(new java.lang.Double(activeCountValue));
				hostMeasureList.add(new java.lang.Double(-5.0));
				hostMeasureList.add(new java.lang.Double(errorCountvalue));		
				if(measureCount > 3) {
					hostMeasureList.add(new java.lang.Double(-5.0));
					// Adding primary check here for host name
					if(primaryList != null && primaryList.size() > 0) {
						for (int i = 0; i < primaryList.size(); i++) {
							// Matching is by substring, so a host whose name contains a primary's
							// name is treated as primary. Its max lag then becomes -5.
							if(host.indexOf((String) primaryList.get(i))>-1) {
						  		maxreplicationLagValue = -5.0;
								break;
							}
							else {
								if(maxreplicationLagValue < 0) {
									maxreplicationLagValue =0;
								}
									
							}
						}
					
					}
					hostMeasureList.add(new java.lang.Double(maxreplicationLagValue));
				}
				printOut(" host :"+ host+" hostMeasureList :"+hostMeasureList + " targetHost :" + targetHost + " portNo: " + portNo);

				addNewMeasure(host, hostMeasureList);

				// A primary host's -5 also resets its min to -5. That way neither value can lower
				// the summary minimum or raise the summary maximum.
				if(maxreplicationLagValue < 0) {
					minreplicationLagValue = 	-5.0;
					maxreplicationLagValue = -5.0;
				}
					
				
				double summaryCount = 0;
			
				double summaryCountOn = 0;
				double summaryCountOff = 0;
				double summaryErrorCount = 0;
				double summaryReplDelay = 0;
				double summaryReplDelayMin = 0;
				
				if (summaryList != null && summaryList.size() > 0) {

					// Reads the totals from hosts processed so far; the indexes follow the summary
					// layout built below.
					summaryCountOn = ((Double) summaryList.get(0)).doubleValue();
					summaryReplDelay = ((Double) summaryList.get(1)).doubleValue();
					summaryErrorCount =((Double) summaryList.get(2)).doubleValue();
			
					if(measureCount > 3) {
						summaryReplDelayMin = ((Double) summaryList.get(3)).doubleValue();
						// Only a positive lag counts, so a -5 from a primary host or a 0 from a
						// host without lag leaves the summary minimum; a non-positive summary
						// minimum takes the first real lag.
						if(minreplicationLagValue > 0 && (summaryReplDelayMin <= 0 || minreplicationLagValue < summaryReplDelayMin)) {
							summaryReplDelayMin = 	minreplicationLagValue;
						}
					}
					

					// A summary max of -5, left by a host that returned no rows, is replaced by
					// the first lag of 0 or more.
					if (maxreplicationLagValue > summaryReplDelay)
						summaryReplDelay = maxreplicationLagValue;

					// For example, a summary of [2, 7, 0, 3, -5] merged with a host having 1
					// active, max 12, 1 error and min 4 becomes [3, 12, 1, 3, -5].
					summaryErrorCount = summaryErrorCount + errorCountvalue;

					summaryCountOn = activeCountValue + summaryCountOn;

					summaryList = new ArrayList();
					summaryList.add(new java.lang.Double(summaryCountOn));
					summaryList.add(new java.lang.Double(summaryReplDelay));
					summaryList.add(new java.lang.Double(summaryErrorCount));
					
					if(measureCount > 3) {
						summaryList.add(new java.lang.Double(summaryReplDelayMin));
						summaryList.add(new java.lang.Double(-5.0));
					}
				

				}

				else {

					// The first host to return rows sets the totals directly from its own values.
					summaryList = new ArrayList();
					summaryList.add(new java.lang.Double(activeCountValue));
					summaryList.add(new java.lang.Double(maxreplicationLagValue));
					summaryList.add(new java.lang.Double(errorCountvalue));
					if(measureCount > 3) {
						summaryList.add(new java.lang.Double(minreplicationLagValue));
						summaryList.add(new java.lang.Double(-5.0));
							

					}
				

				}
				printOut(" summaryList :"+summaryList + " host :" + host + " targetHost :" + targetHost + " portNo: " + portNo);
				// Only hosts with at least one timestamped row get entries for the detail pass in
				// debugComputeMeasures.
				if (replicationList != null && replicationList.size() > 0)
					replicationDDInfoHash.put(host, replicationList);


				printOut(" errorHash :"+errorHash + " host :" + host+ " targetHost :" + targetHost + " portNo: " + portNo);
				printOut(" ddInfoHash :"+replicationDDInfoHash + " host :" + host+ " targetHost :" + targetHost + " portNo: " + portNo);
	

			}

			else {
				// Placeholder layout for a failed query: zero counts, -5 in both filler slots, and
				// 0 as max lag.
				ArrayList hostMeasureList = new ArrayList(); // creating arraylist to store values

				hostMeasureList.add(new java.lang.Double(0.0));
				hostMeasureList.add(new java.lang.Double(-5.0));
				hostMeasureList.add(new java.lang.Double(0.0));
				if(measureCount > 3) {
					hostMeasureList.add(new java.lang.Double(-5.0));
					hostMeasureList.add(new java.lang.Double(0.0));
				}

				addNewMeasure(host, hostMeasureList);
				printOut(" host :" + host + " defaultMeasureList :" + hostMeasureList+ " targetHost :" + targetHost + " portNo: " + portNo);
				// The summary is seeded only when no earlier host filled it, so a failed host
				// never overwrites real totals.
				if (summaryList != null && summaryList.size() == 0) {
					summaryList = new ArrayList();
					summaryList.add(new java.lang.Double(0.0));
					summaryList.add(new java.lang.Double(-5.0));
					summaryList.add(new java.lang.Double(0.0));
					if(measureCount > 3) {
						summaryList.add(new java.lang.Double(-5.0));
						summaryList.add(new java.lang.Double(-5.0));
							

					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			printOutStackTrace(" exception while executing query for host :" + host, e);
		}
	}

	/**
	 * Clears all four detail hashes, including maxReplicationLagHash, which debugComputeMeasures
	 * itself never resets.
	 */
	public void freeTest() {

		replicationLagHash = new Hashtable();
		errorHash = new Hashtable();
		minReplLagHash = new Hashtable();
		maxReplicationLagHash = new Hashtable();

	}

	/**
	 * Accepts "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss" and returns epoch seconds by dividing
	 * the milliseconds by 1000. Input containing neither separator, null input and parse failures
	 * all return 0.
	 */
	public long dateToSeconds(String value) {
		long retVal = 0;

		try {

			if (value != null && value.indexOf("/") > -1)
				retVal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(value).getTime();
			else if (value != null && value.indexOf("-") > -1)
				retVal = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(value).getTime();
			retVal = retVal / 1000;
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		return retVal;

	}
	/**
	 * Returns end minus start in seconds, or -5 when either value is negative or end is earlier
	 * than start.
	 */
	private long getDifference(long start, long end) {
		long retval = -5;
		
		if(start >= 0 && end >= 0 && end >= start) {
			retval = end - start;
			
		}
			
		
		
		return retval;
	}

	/**
	 * Returns a list of the given entries in the same order, with non-blank entries trimmed; null
	 * and blank entries are kept as they are.
	 */
	private ArrayList getHostDetails(ArrayList hosts) {
		ArrayList hostsDetailsList = new ArrayList();
		try {

			for (int i = 0; i < hosts.size(); i++) {
				String hostHoldList = (String) hosts.get(i);
				String inputHost = "";
				
				if(hostHoldList != null && hostHoldList.trim().length() > 0) {

					hostHoldList = hostHoldList.trim();
					
				}
				hostsDetailsList.add(hostHoldList);
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		
		return hostsDetailsList;
	}
	
	/**
	 * Returns the trimmed text, or "-" for null or whitespace-only input, so detail and error
	 * lines never contain empty fields.
	 */
	public String getDDValue(String value) {
		String retval="";
		if(value != null && value.trim().length() != 0)
		retval = value.trim();
		else retval = "-";
		return retval;
	}

	/**
	 * Entry point for a normal run; it performs the same collection as a debug run.
	 */
	public void computeMeasures(Hashtable measureTable) {
		debugComputeMeasures(measureTable, false);
	}

	 /**
	  * Builds the test from command-line parameters and runs one collection with an empty measure
	  * table.
	  */
	 public static void main(String[] args) {		 
		 MySQLCluRepStTest  mysqlReplication = new MySQLCluRepStTest(args); 
		 mysqlReplication.debugComputeMeasures(new Hashtable(),true); 
		 }
	 
}
