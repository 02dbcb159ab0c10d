/*
 * Runs the periodic test loop for one agent entity. startTester first checks the manager's
 * servlet, then builds one test per argument string. generateTest parses each argument with
 * getParameterList and creates the test object by reflection. startTester then starts the thread
 * whose run loop executes due tests, either inline or on EgThread workers capped by a thread
 * limit. The loop stops workers that exceed their time budget, turns reported results into
 * tab-separated lines and sends them to the manager. loadInfosHt and measureTimeHt persist across
 * cycles so aggregate members that do not report in a cycle get default lines. startTester must be
 * called first, since it fills tests and calls start.
 */
import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

public class GenericTester extends EgTester {
	
	/**
	 * Main agent that supplies thread limits, timeouts and the download helper; generateTest holds
	 * its monitor while downloading.
	 */
	public EgMainAgent parent = null;
	
	/**
	 * Wall-clock millis of the last checkForValidity call; run repeats the check once
	 * configInfo.msecPerDay has passed since this value.
	 */
	private long lastCheckTime = 0;
	/**
	 * Name passed to EgTesterInfo when generateTest looks up the smart test class.
	 */
	private static String whoami = "agent";

	/**
	 * Set by each generateTest call; when non-empty it is the class loaded instead of entity, and
	 * tests built from it get this tester's entity.
	 */
	private String smartTest = null;

    /**
     * Per aggregate key, every member info seen in any cycle; kept across cycles so members absent
     * from a cycle can be detected.
     */
    private Hashtable loadInfosHt = new Hashtable();
    /**
     * Per aggregate key, the latest testDateAndTime, reused as the timestamp of default lines for
     * missing members.
     */
    private Hashtable measureTimeHt = new Hashtable();
		
	/**
	 * The entity name is passed to the superclass twice; dateSt is not used here.
	 */
	public GenericTester(ThreadGroup theGroup, String ent, EgMainAgent par, String Ip, String PortNo, Long dateSt)	{
		super(theGroup, ent, ent, par);
		this.entity = ent;
		this.mgrIp = Ip;
		this.mgrPortNo = PortNo;
		parent = par;
	}


	/**
	 * Scales nextDouble, which lies in [0,1), to [min,max); e.g. min 0.1, max 1.0 and draw 0.5
	 * give 0.55.
	 */
	public static double getRandom(double min, double max, Random r) {
		return  ((max - min)*r.nextDouble()) + min;
	}

	
	
	/**
	 * Builds a reordered copy by repeatedly removing a randomly chosen element from a working
	 * list. Returns the input itself for null or a single element, or when anything throws.
	 */
	private static String [] shuffle(String helper[]) {
		
		try {
		if (helper == null || helper.length == 1) return helper;

		ArrayList arr = new ArrayList();
		for (int i = 0; i < helper.length; i++)
			arr.add(helper[i]);
		
		ArrayList arr1 = new ArrayList();
		int pos;

		for (int i = 0; i < helper.length; i++) {			
				pos = arr.size();
				// The factor lies in [0.1,1.0), and the product is truncated to an index; e.g. 4
				// remaining and factor 0.55 give index 2.
				pos = (int)(GenericTester.getRandom(0.1, 1.0, new Random()) * pos);

				// Keeps pos within the list should the product reach the size.
				if (pos >= arr.size()) pos = pos - 1;

				arr1.add ((String) arr.get(pos));
				arr.remove(pos);
		}

		String [] ret = new String [arr1.size()];
		for (int i = 0; i < ret.length; i++)
		    ret[i] = (String) arr1.get(i);

		return ret;

		} catch (Exception e)  { return helper; }
	}

    /**
     * Returns without starting the thread if the manager check fails. mp becomes measurePeriod.
     * Null tests from a failed generateTest stay in the array; run skips them.
     */
    public void startTester(String[] arguments, Integer mp)	{
		
		if (!checkForValidity())
			return;

		lastCheckTime = System.currentTimeMillis();

		this.measurePeriod = mp.intValue();
		tests = new EgTest[arguments.length];

		boolean isConfigTest = EgInstallInfo.isConfigTest(entity);

		for(int i=0; i<arguments.length; i++) {
			tests[i] = generateTest(arguments[i]);
			if (tests[i] == null)
				continue;
			// smartTest holds whatever the generateTest call just made left there.
			if (smartTest != null && smartTest.length() != 0)
				tests[i].entity = entity;

			tests[i].isConfigTest = isConfigTest;
		}

		// Launches run on this tester's thread.
		start();
	}

	/**
	 * Builds the servlet URL from the install prefix and the manager's address, and opens it
	 * directly or through an HTTP proxy. It waits for the reply on a ConnectionThread via
	 * checkForTimeout. Returns false only when the URL is malformed or opening and connecting
	 * throw; a timeout or any response code yields true.
	 */
	private boolean checkForValidity() {

		String fullName = EgInstallInfo.urlPrefix + "//" + EgMainAgent.mgrIp + ":" + EgMainAgent.port + "/final/servlet/com.eg.EgUDServlet";
        
		URL url = null;

		try {
            url = new URL(fullName);
        } catch(MalformedURLException e) {
			logToErrorFile("ERROR", entity, "unable to connect to url"+fullName);
			return false;
        }
            
        HttpURLConnection conn = null;
		ConnectionThread cThread;
        ArrayList reply;
		int responseCode = 0;

        try {
			if (EgMainAgent.isProxySet) {
				int psport = 0;
				
				try {
					// A missing or unparsable proxy port leaves psport at 0.
					if (EgMainAgent.proxyPort != null)
					    psport = Integer.parseInt(EgMainAgent.proxyPort.trim());
				} catch (Exception e) {}
                InetSocketAddress addr = new InetSocketAddress(EgMainAgent.proxyHost, psport);
                java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, addr);
			    conn = (HttpURLConnection)url.openConnection(proxy); 
			}
			else
				conn = (HttpURLConnection) url.openConnection();
			
			conn.setRequestMethod("GET");
            conn.setDoOutput(true);
            conn.setDoInput(true);
			conn.setRequestProperty( "Content-Type", "text/html" );
			conn.connect();
			// The ConnectionThread's done, data and code fields are read once checkForTimeout
			// reports it finished.
			cThread = new ConnectionThread(conn, false, true);
			
			responseCode = 0;
			reply = null;
			boolean result = false;

            result = checkForTimeout(cThread);

			if (result) {
				reply = cThread.data;
				responseCode = cThread.code;
			}
			
			cThread = null;
			
			if (!result) {
                conn = null;
				return true;
            }
			
			if (responseCode != HttpURLConnection.HTTP_FORBIDDEN) {
                conn = null;
				return true;
			}
            else
			{
                conn = null;
				return true;
			}            
        }
		catch(Exception e) {
			e.printStackTrace();
			return false;
		}
	}
			
				
	
	@Override
	public EgTest generateTest(String argument)	{
		
		// The list alternates keys and values, e.g. -host, h1, -port, 80.
		ArrayList v = getParameterList(argument);
		String[] args = new String[v.size()];
		boolean b = false;

		
		// Strips a leading quote from the token that opens a quoted run and a trailing quote from
		// the token that closes it. A single token such as "x" loses both quotes.
		for (int i = 0; i < args.length; i++) {
			String temp1 = (String)v.get(i);
			if (b == false && temp1.startsWith("\"")) {
				temp1 = temp1.substring(1);
				b = true;
			}
			if (b == true && temp1.endsWith("\"")) {
				temp1 = temp1.substring(0, temp1.length() - 1);
				b = false;
			}
			args[i] = temp1;
		}

		try {
			EgTesterInfo info = new EgTesterInfo(this.whoami);
			this.smartTest = info.getSmartTest(this.entity);
			info = null;

			Class localClass = null;

			if ((this.smartTest == null) || (this.smartTest.length() == 0))
			{
				localClass = Class.forName(this.entity);
			}
			else localClass = Class.forName(this.smartTest);

			// The JVM name passed to Class.forName is that of String[], so this looks up the
			// constructor taking the parsed argument array.
			return (EgTest)localClass.getConstructor(new Class[] { Class.forName("[Ljava.lang.String;") })
					.newInstance(new Object[] { args });
		} catch (Exception e) {
			// Any failure is logged, and the parent is asked to download testsToRun; null is then
			// returned.
			logToErrorFile("ERROR", this.entity, e.toString());

			synchronized (this.parent) {
				this.parent.downloadTest.download(this.parent.testsToRun);
			}
		}

		return null;
	}
  
	/**
	 * Endless loop, one measurement cycle per pass: a daily revalidation, a test refresh via
	 * updateTester, dispatch, stopping of overdue workers, report building, sending, then sleep.
	 * It returns only when revalidation fails or updateTester yields null. An exception in a cycle
	 * is logged after a 5 s pause, and the loop goes on.
	 */
	public void run() {
		
		long sleepInterval = -1;
		initializeEgTester();
		Vector currentlyRunningThreads = new Vector(); 
		Iterator iter = null;
		EgThread nextRunnableThread = null;
		
		int maxTestThreads = 0;

		while (true) {
		   try {
			
			maxTestThreads = 0;
			// Re-read each cycle; once an agentless test is seen, the remote limit replaces it for
			// the rest of the cycle.
			maxTestThreads = parent.maxTestThreads;

			// re-validate with the manager once a day
			long curTime = System.currentTimeMillis();
			if ((curTime - lastCheckTime) >= configInfo.msecPerDay) {
				if (!checkForValidity()) {
					return;
				}
				lastCheckTime = curTime;
			}

			ArrayList results = new ArrayList(); 
			
			tests = this.updateTester(tests);
			if (tests == null)
				return;

			boolean fixedTestPeriod = false;
			boolean reportingInGroup = false;

			long startLoop = System.currentTimeMillis();

			// Skips tests that are invalid, not due, already running, ending or still waiting to
			// report.
			for (int i = 0; i < tests.length; i++) {
				// Do not run invalid tests
                if (tests[i] == null || !tests[i].isValid || !tests[i].executeNow || tests[i].isRunning || tests[i].toEnd
                    || tests[i].isReporting)
                    continue;

				if (tests[i].fixedTestPeriod) {
					fixedTestPeriod = true;
				}
				// Agentless tests take the parent's remote thread limit, disc count and, unless
				// they have their own default timeout, the remote timeout. They also set
				// reportingInGroup, which stays true for the rest of this cycle.
				if (tests[i].meAgentless)
				{
					reportingInGroup = true;
					tests[i].maxThreads = parent.maxRemoteTestThreads;
					maxTestThreads = parent.maxRemoteTestThreads;
					if (tests[i].defaultTimeout <= 0L)
					    tests[i].timeout = parent.remoteTimeout;
					tests[i].maxDiscCount = parent.maxDiscCount;
				}
				else	{
					tests[i].maxThreads = maxTestThreads;
					if (tests[i].defaultTimeout <= 0L) tests[i].timeout = parent.activityTimeout;
				}

				// Runs inline on this thread when there is one test, a limit of one or less, or
				// when neither an agentless test has been seen this cycle nor the agent is
				// external.
				if (tests.length <= 1 || maxTestThreads <= 1 || (!reportingInGroup && !EgMainAgent.isExternalAgent))	{
					
					boolean result = false;
					
					try {
						tests[i].toEnd = false;
						tests[i].isRunning = true;
						result = tests[i].executeTest();
						tests[i].toEnd = false;
						tests[i].isRunning = false;
					}
					catch (Exception e)	{
						e.printStackTrace();
						tests[i].isRunning = false;
						result = false;
					}

					// A failed inline run is logged only when the test set an errorMsg.
					if(!result && tests[i].errorMsg != null)
						logToErrorFile("ERROR", entity, tests[i].errorMsg);

					continue;
				} else {
					
					int counter = 0;

					// wait for a free thread slot, ending threads that ran too long
					while (currentlyRunningThreads.size() >= maxTestThreads) {
						if (currentlyRunningThreads.size() > 0)
						for (counter = 0; counter < currentlyRunningThreads.size(); counter++) {
							long threadMinutes = 0;
							long curPeriod = 0;
							long timeOutPeriod = 0;
							long tempTime = System.currentTimeMillis();
							nextRunnableThread = null;
							
							try {
								nextRunnableThread = (EgThread) currentlyRunningThreads.get(counter);
							} catch (Exception e1) {
								continue;
							}

							if (nextRunnableThread == null) {
								currentlyRunningThreads.remove(counter);
								counter--;
							} 
							else {
								// Budget is the larger of 80% of measurePeriod and twice the
								// timeout; e.g. measurePeriod 300000 and timeout 60000 give
								// max(240000, 120000) = 240000 ms.
								threadMinutes = tempTime - nextRunnableThread.startTime;
								curPeriod = (long)(nextRunnableThread.test.measurePeriod * 0.8D);
								timeOutPeriod = nextRunnableThread.test.timeout * 2;
								if (curPeriod < timeOutPeriod) {
									curPeriod = timeOutPeriod;
								}
								if (threadMinutes >= curPeriod) {
									try {
										System.err.println("Test for " + entity
												+ " timed out - current " + tempTime
												+ " startTime " + startTime
												+ "newmax timeout " + curPeriod
												+ " timeout " + nextRunnableThread.test.timeout * 2);
										nextRunnableThread.interrupt();
									} catch (Exception e) {}
									nextRunnableThread.test.isRunning = false;
									nextRunnableThread.test.toEnd = false;
									// Marking isReporting lets the report step below send whatever
									// the stopped test has.
									nextRunnableThread.test.isReporting = true;
									nextRunnableThread.test.killProcess();
									// The next run is delayed by the larger of 1.2 × measurePeriod
									// and the time since realStartTime, or 5 minutes if that is
									// not positive; e.g. measurePeriod 300000 gives at least
									// 360000 ms.
									long interv = (long)(nextRunnableThread.test.measurePeriod * 1.2d);
									long temp_timeout = dateInfo.egetUTCDate(false) - nextRunnableThread.test.realStartTime;
									if (interv < temp_timeout) interv = temp_timeout;
									if (interv <= 0) interv = configInfo.msecPerMin * 5;
									nextRunnableThread.test.nextExecutionTime = dateInfo.egetUTCDate(false) + interv;
									try {
										synchronized (this) {
											// Decrementing counter after removal keeps the next
											// element from being skipped.
											currentlyRunningThreads.remove(counter);
											counter--;
										}
									} catch (Exception e) {}
								}
							}
						}

						if (currentlyRunningThreads.size() > 0) {
							if (currentlyRunningThreads.size() >= maxTestThreads) {
								// Waits 100 ms before checking again while the list is still full.
								suspendTesterForPeriod(100L);
							}
						}
						
					}

					// The worker receives the shared list of running threads.
					nextRunnableThread = new EgThread(this, tests[i], currentlyRunningThreads);
					try {
						// The next execution time is set at dispatch, so the test is not due again
						// before it is reported.
						tests[i].setNextExecutionTime(true);
					} catch (Exception e)	{
						e.printStackTrace();
					}

					synchronized (this) {
						currentlyRunningThreads.add(nextRunnableThread);
					}

					// Pause between launches: 300 ms after an agentless test, 100 ms otherwise.
					if (tests[i].meAgentless)	{
						suspendTesterForPeriod(300L);
					} else	{
                        suspendTesterForPeriod(100L);
                    }
				}
			}

			// check multi threaded tests
			if (currentlyRunningThreads.size() > 0) {
				int counter = 0;
				for (counter = 0; counter < currentlyRunningThreads.size(); counter++) {
					long tSpan = 0;
					long curPeriod = 0;
					long timeOutPeriod = 0;
					long tempTime = System.currentTimeMillis();
					nextRunnableThread = null;
					
					try {
						nextRunnableThread = (EgThread) currentlyRunningThreads.get(counter);
					} catch (Exception e1) {
						continue;
					}

					if (nextRunnableThread == null) {
						currentlyRunningThreads.remove(counter);
						counter--;
					} else {
						tempTime = System.currentTimeMillis();
						timeOutPeriod = nextRunnableThread.test.timeout * 2;
						if(timeOutPeriod == 0) {
							if (nextRunnableThread.test.meAgentless)
								timeOutPeriod = parent.remoteTimeout * 2;
							else
								timeOutPeriod = parent.activityTimeout * 2;
						}
						tSpan = tempTime - nextRunnableThread.startTime;
						curPeriod = (long)(nextRunnableThread.test.measurePeriod * 0.8d);
						if (curPeriod < timeOutPeriod) {
							curPeriod = timeOutPeriod;
						}
						if (tSpan >= curPeriod) {
							System.err.println("Test for " + entity
									+ " timed out - current " + tempTime
									+ " startTime " + startTime
									+ "maxtimeout " + curPeriod
									+ " timeout " + nextRunnableThread.test.timeout * 2);
							try {
								nextRunnableThread.interrupt();
							} catch (Exception e) {}
							nextRunnableThread.test.isRunning = false;
							nextRunnableThread.test.toEnd = false;
							nextRunnableThread.test.isReporting = true;

							nextRunnableThread.test.killProcess();
							long interv = (long)(nextRunnableThread.test.measurePeriod * 1.2d);

							long temp = dateInfo.egetUTCDate(false) - nextRunnableThread.test.realStartTime;
							if (interv < temp) interv = temp;
							if (interv <= 0) interv = configInfo.msecPerMin * 5;
							nextRunnableThread.test.nextExecutionTime = dateInfo.egetUTCDate(false) + interv;
							synchronized (this) {
								currentlyRunningThreads.remove(counter);
								counter--;
							}
						}
					}
				}
			}

			// Earliest positive nextExecutionTime among idle, valid tests with results; it decides
			// how long the cycle sleeps.
			long utilTime = -1;
			boolean isAggrTest = false;
			Hashtable ht = new Hashtable();

			for (int i = 0; i < tests.length; i++) {

				if( tests[i] == null || tests[i].results == null || !tests[i].isValid || tests[i].isRunning)	
					continue;

				if (utilTime <= 0) {
					if (tests[i].nextExecutionTime > 0)
						utilTime = tests[i].nextExecutionTime;
				} else if (tests[i].nextExecutionTime > 0
						&& utilTime > tests[i].nextExecutionTime) {
					utilTime = tests[i].nextExecutionTime;
				}

				if(tests[i].isReporting)	{
					try	{
						// A test without a measurement host is logged and skipped; it stays marked
						// as reporting.
						if(tests[i].measurementHost == null)
						{
							logToErrorFile("ERROR", entity, "Measurement Host is Null!");
							continue;
						}
					
						ArrayList configLines = new ArrayList();

						boolean isConfigTest = tests[i].isConfigTest;
						Enumeration keys = tests[i].results.keys();

						// Each line is reportingName, portNo, site, info, measurementHost and
						// testDateAndTime, then a value and state pair per measure, all
						// tab-separated.
						String topLine = tests[i].reportingName + "\t" + tests[i].portNo + "\t";
						String line2 = "\t" + tests[i].measurementHost + "\t" + tests[i].testDateAndTime;

						String myStr = "+" + EgTest.resetInfo;

						// keys ending with the reset marker are reported first
						ArrayList keyArray = new ArrayList();	
						ArrayList keyArrReset = new ArrayList();	
						while (keys.hasMoreElements()) {
							String theStr = (String)keys.nextElement();
							if (theStr.endsWith(myStr)) {
								keyArrReset.add(theStr);
                            }
                            else {
                                keyArray.add(theStr);
                            }
						}
						if (keyArrReset.size() > 0 ) {
							for (int k = 0; k< keyArray.size(); k++) {
								keyArrReset.add ((String) keyArray.get(k));
							}
							keyArray = keyArrReset;
						}
					
						int sizekeys = keyArray.size();
					
						for (int o = 0; o < sizekeys; o++) {
							String key = (String) keyArray.get(o);
							EgResultSet eResSet = (EgResultSet) tests[i].results.get(key);

							// A null from getSiteAndInfo skips this result set entirely.
							String[] siteAndInfo = getSiteAndInfo(eResSet.index);
							if (siteAndInfo != null) {
								try {
									if (tests[i].isAggregateTest) {
										isAggrTest = true;
										// The last field is the number of values; the default-line
										// step parses it back as the count of value and state
										// pairs.
										String key0 = tests[i].entity + "\t"
												+ tests[i].reportingName + "\t" + tests[i].portNo + "\t"
												+ siteAndInfo[0] + "\t"
												+ tests[i].measurementHost + "\t"
												+ eResSet.values.length;
										// Each cycle's reported members are recorded both in the
										// persistent loadInfosHt and in the per-cycle ht, without
										// duplicates.
										measureTimeHt.put(key0, tests[i].testDateAndTime);
										if (loadInfosHt.containsKey(key0)) {
											ArrayList infos = (ArrayList) loadInfosHt.get(key0);
											if (infos != null)	{
												if (!infos.contains(siteAndInfo[1])) {
													infos.add(siteAndInfo[1]);
												}
											}
										}
                                        else
											{ArrayList  infos = new ArrayList ();
											infos.add(siteAndInfo[1]);
											loadInfosHt.put(key0, infos); }
										if (ht.containsKey(key0)) {
											ArrayList infos = (ArrayList) ht.get(key0);
											if (infos != null) {
												if (!infos.contains(siteAndInfo[1])) {
													infos.add(siteAndInfo[1]);
												}
											}
										}
                                        else
											{ArrayList temp_A;
											temp_A = new ArrayList ();
											temp_A.add(siteAndInfo[1]);
											ht.put(key0, temp_A); }
									}
								} catch (Exception e) {
									System.out.println("error block 1");
									e.printStackTrace();
								}
								
								String sTopLine = topLine + siteAndInfo[0] + "\t" + siteAndInfo[1] + line2;

								boolean isNull = true;
								boolean isSiteInfo = false;

								// For normal tests a null value becomes "-5" and a null threshold
								// gets a default, so any value keeps the line. For config tests a
								// null value becomes "-", and the line is kept only if some value
								// differs from "-".
								for(int j=0; j<eResSet.values.length; j++)	
								{
									if (!isConfigTest) {
										if (eResSet.values[j] == null)
											eResSet.values[j] = "-5";
										if (eResSet.thresholds[j] == null)
											eResSet.thresholds[j] = new Threshold(
													"-1", "-1", 1, 1, false);
										sTopLine += "\t" + eResSet.values[j]
												+ "\t" + eResSet.thresholds[j].state;
										isNull = false;
									}
                                    else {
										if (eResSet.values[j] == null)
											eResSet.values[j] = "-";
										sTopLine += "\t" + eResSet.values[j];
										if (!eResSet.values[j].equals("-")) {
											isNull = false;
										}
									}

                                // isSiteInfo is never set true here, so each value is cleared to
                                // an empty string once appended.
                                if (!isSiteInfo) eResSet.values [ j ] =  "";
								}

								if (!isNull) {
									// config lines marked ##R## go after the other lines of this test
									if (isConfigTest && (sTopLine.indexOf ("##R##") != -1)) {
										configLines.add(sTopLine); 

									} else {
										results.add(sTopLine);
									}
								}
							}
						}
						if (isConfigTest && !configLines.isEmpty())
							results.addAll(configLines);
					}

				catch (Exception e)	{
					e.printStackTrace();
				}

				// Clears the reporting flag even when building its lines failed.
				tests[i].isReporting = false;
			} 
		}

		// Emits default lines for aggregate members known from earlier cycles but absent from this
		// one.
		if (isAggrTest) {
			try {
				Hashtable temp_ht = new Hashtable();
				// Starts with every known key; keys that did not report at all this cycle keep
				// their full member list.
				temp_ht.putAll(loadInfosHt);
				Set temp_s = ht.keySet();
				iter = temp_s.iterator();
				
				// keep only the members that did not report in this cycle
				while (iter.hasNext()) {
					String key = (String) iter.next();
					ArrayList temp_v = (ArrayList) temp_ht.get(key);
					ArrayList temp_a = (ArrayList) ht.get(key);
					
					if (temp_v == null || temp_a == null) {
						continue;
                    }
					
					// A key whose known members all reported is dropped; otherwise its list is cut
					// down to the missing members.
					if (temp_a.containsAll(temp_v)) {
						temp_ht.remove(key);
						continue;
					}
					temp_v.removeAll(temp_a);
				}
				
				iter = temp_ht.keySet().iterator();

				// report default values for the missing members
				while (iter.hasNext()) {
						String key = (String) iter.next();
						ArrayList temp_v = (ArrayList) temp_ht.get(key);
					if (temp_v == null) {
						continue;
					}
					for (int i = 0; i < temp_v.size(); i++) {
						String siteStr = key;
						String memberStr = (String) temp_v.get(i);
						// A member recorded as "+" gets no default line.
						if (memberStr == null	|| !(memberStr.equals("+"))) {
							// e.g. key "e\tr\t80\tsite\thost\t3" gives len 3 and the line
							// "r\t80\tsite\tmember\thost\ttime" followed by three "\t-5.0\t" plus
							// AG_GOOD_STATE pairs.
							int len = Integer.parseInt(siteStr.substring(siteStr.lastIndexOf("\t") + 1));
							siteStr = siteStr.substring(0, siteStr.lastIndexOf("\t"));
							StringTokenizer eGtoken = new StringTokenizer(siteStr, "\t");
							String aggrResultStr = "";
							
							eGtoken.nextToken(); // entity
							aggrResultStr = eGtoken.nextToken(); // reportingName
							aggrResultStr += "\t" + eGtoken.nextToken(); // portNo
							aggrResultStr += "\t" + eGtoken.nextToken(); // site
							aggrResultStr += "\t" + memberStr;
							aggrResultStr += "\t" + eGtoken.nextToken(); // measurementHost
							String tempTime = (String) measureTimeHt.get(key);
							
							aggrResultStr += "\t" + tempTime;
							for (int head = 0; head < len; head++) {
								aggrResultStr += "\t-5.0\t"	+ EgConfigInfo.AG_GOOD_STATE;
							}
							results.add(aggrResultStr);
						}
					}
					// Forgets the key in both persistent tables once its defaults are sent, so the
					// next cycle starts it afresh.
					loadInfosHt.remove(key);
					measureTimeHt.remove(key);
				}
				temp_ht.clear();
				temp_ht = null;
				ht.clear();
				ht = null;

			} catch (Exception e) {
				System.out.println("error block 2");
				e.printStackTrace();
			}
		}

		String [] resultLines = new String [results.size()];
		for (int wl=0; wl<resultLines.length; wl++)
			resultLines[wl] = (String) results.get(wl);

		// Sends this cycle's lines, which may be none, to the manager address given at
		// construction.
		outputResults(resultLines, mgrIp, mgrPortNo);
		
		long time_ms;
		// With no scheduled test, the base is measurePeriod, or getNextPeriod of it unless a
		// fixed-period test ran. For an external agent or grouped reporting, the time spent in
		// this cycle is subtracted; e.g. a 300000 ms period and a 20000 ms cycle give 280000.
		if (utilTime < 0) {
			long nowTime = System.currentTimeMillis();
			long tempTime = measurePeriod;
			if(!fixedTestPeriod)
				tempTime = getNextPeriod(measurePeriod);
			
			if (EgMainAgent.isExternalAgent  || reportingInGroup) {
				// subtract the time already spent in this cycle
				time_ms = tempTime + startLoop - nowTime;
			} else
				time_ms = tempTime;
		} else {
			// Time until the earliest scheduled test, capped at one hour.
			time_ms = utilTime - dateInfo.egetUTCDate(false);
			
			// sleep at most one hour
			if (time_ms > configInfo.msecPerHour) time_ms = configInfo.msecPerHour;
		}
		if (time_ms < 0)	{
			time_ms = 0;
        }
		
		results = new ArrayList(); 

		// With workers still running, sleeps at most 2 s so overdue ones are caught soon.
		if(currentlyRunningThreads.size() > 0 && time_ms > 2000) time_ms = 2000;
				
		// A zero wait still sleeps 1 s.
		if (time_ms > 0) {
			suspendTesterForPeriod(time_ms);
		} else {
			suspendTesterForPeriod(1000L);
		}
        
		} catch (Exception exception) {
			exception.printStackTrace();
            
			// pause before resuming the loop
			try { Thread.sleep (5000); } catch (Exception e) { }
			logToErrorFile("ERROR", entity, "Tester had an exception - " + com.eg.EgInstallInfo.getStackTraceAsString(exception));
		}
	}//while
	}// run


	/**
	 * Builds tests from argsStore for indexes newTestIndex onward, leaving earlier entries as they
	 * are, then refreshes thresholds for the whole array. Returns at once for a null or empty
	 * array or when no new index remains.
	 */
	@Override
	public void initNewTests(EgTest[] TESTS)	{
		
		if (TESTS == null || TESTS.length == 0)
		    return;

		if (newTestIndex == TESTS.length)
		    return;

        for (int i=newTestIndex; i<TESTS.length; i++) {
            TESTS[i] = generateTest (argsStore[i]);
			if (smartTest != null && smartTest.length () != 0)
			    TESTS[i].entity = this.entity;
		}
		updateThresholds(TESTS);
	}



	/**
	 * Polls every 250 ms until the thread is done (true) or getResponseCodeTimeout ms have passed
	 * or the clock went backwards (false, with the thread interrupted and stopped). The last sleep
	 * is cut to the time left; e.g. timeout 1000 gives four 250 ms sleeps, then false.
	 */
	private boolean checkForTimeout(ConnectionThread cThread) {
		long timeout = configInfo.getResponseCodeTimeout;
		long waitPeriod = 0;
		long sleepPeriod = 250;
		
		while (true) {
			long startTime = System.currentTimeMillis();
			suspendTesterForPeriod(sleepPeriod);
			if (cThread.done)
				return true;
			long endTime = System.currentTimeMillis();
			long diff = endTime - startTime;
			
			waitPeriod += diff;
			
			if ((waitPeriod >= timeout) || diff < 0) {
				cThread.interrupt();
				Thread.yield();
				cThread.stop();
				return false;
			}
			
			sleepPeriod = (timeout - waitPeriod) < sleepPeriod ? (timeout - waitPeriod) : sleepPeriod; 
			if (sleepPeriod <= 0) {
				cThread.interrupt();
				Thread.yield();
				cThread.stop();
				return false;
			}
		}
	}
	
	
	/**
	 * Splits option text into alternating keys and values, discarding anything before the first
	 * "-". For example, "cmd -host h1 -port 80" gives -host, h1, -port, 80. Each " -" starts a new
	 * option unless it falls inside quotes.
	 */
	private ArrayList getParameterList(String argument){
		int firstDash = argument.indexOf("-");
		String strDash = " -";
		ArrayList params = new ArrayList();
		String prevItem = "";
		
		argument = argument.substring(firstDash);
		int nextDash = argument.indexOf(strDash);
		while (nextDash != -1) {
			String res = argument.substring(0, nextDash);
			// A key with no value gets an empty value when it is the last option; otherwise the
			// following segment is joined onto it as its value.
			if (res.trim().indexOf(" ") == -1) {
				String res1 = argument.substring(res.length() + 1);
				if (res1.indexOf(strDash) == -1) {
					res += " ";
				} else {
					String helper = res1.substring(0, res1.indexOf(strDash));
					res += " " + helper;
					nextDash = res.length();
				}
			}
			// A segment with one unmatched quote is extended to the closing quote, so the quoted
			// value keeps any " -" inside it.
			if (res.indexOf("\"") != -1 && res.indexOf("\"") == res.lastIndexOf("\"")) {
				String res1 = argument.substring(nextDash);
				String helper = res1.substring(0, res1.indexOf("\"") + 1);
				res += helper;
				String key = res.substring(0, res.indexOf(" "));
				String value = res.substring(res.indexOf(" ") + 1);
				params.add(key.trim());
				params.add(value.trim());
				argument = res1.substring(res1.indexOf("\"") + 1).trim();
				if (argument.length() == 0)
					nextDash = -1;
				else
					nextDash = argument.indexOf(strDash);
				continue;
			}

			// A segment starting with "- " is appended to the previous key's value, and that value
			// is moved to the end of the list.
			if (res.startsWith("- ")) {
				int idx = params.indexOf(prevItem);
				String tester = (String)params.get(idx + 1);
				tester = tester + " " + res;
				params.remove(idx + 1);
				params.add(tester);
				argument = argument.substring(res.length() + 1);
			} else {
				String key = res.substring(0, res.indexOf(" "));
				String value = res.substring(res.indexOf(" ") + 1);
				params.add(key.trim());
				params.add(value.trim());
				prevItem = key.trim();
				argument = argument.substring(nextDash + 1);
			}
			nextDash = argument.indexOf(strDash);
		}

		// Handles the text after the last " -", by the same rules as inside the loop.
		if (argument.length() > 0)
			if (argument.startsWith("- ")) {
				int idx = params.indexOf(prevItem);
				String tester = (String)params.get(idx + 1);
				tester = tester + " " + argument;
				params.remove(idx + 1);
				params.add(tester);
			} else {
				if (argument.indexOf(" ") == -1)
					argument += " ";
				String key = argument.substring(0, argument.indexOf(" "));
				String value = argument.substring(argument.indexOf(" ") + 1);
				params.add(key.trim());
				params.add(value.trim());
			}
		return params;
	}
	
	
	/**
	 * Replaces every occurrence of from with to, left to right without rescanning inserted text;
	 * e.g. "a-b-c" with "-" to "+" gives "a+b+c". Returns the input unchanged for empty or null
	 * from, null to or no match, and null for null input.
	 */
	private String replace(String helper, String from, String to) {
		if (helper == null) {
			return null;
        }
		else if ((from == null) || (from.length() == 0)) {
			return helper;
        }
		else if (to == null) {
			return helper;
        }
		
		String str = helper;
		int start = 0;
		int i = str.indexOf(from, start);
		if (i < 0) {
			return helper;
        }
		int fl = from.length();
		int tl = to.length();
		int tempCnt = tl - fl;
		if (tempCnt < 0)
			tempCnt = 0;
		// Capacity leaves room for 16 replacements that lengthen the text.
		int l = helper.length() + (tempCnt * 16);

        StringBuilder buf = new StringBuilder(l);

        while (i >= 0) {
            buf.append(helper, start, i).append(to);
            start = i + fl;
            i = str.indexOf(from, start);
        }
        
        buf.append(helper, start, helper.length());
        return buf.toString();
	}


	
}
