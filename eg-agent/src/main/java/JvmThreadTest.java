/*
 * Gathers thread measures for one monitored JVM in one of three ways, chosen by mode_type: a
 * helper thread's JMX result table, a jar-mode data table, or an SNMP walk of a thread table. Jar
 * and SNMP modes read the state string saved by the previous run through getPreviousValue and turn
 * running totals into per-interval deltas. They then write a new state string with
 * setCurrentValue, so each call to computeMeasures depends on the one before it. Each thread
 * becomes one "~"-separated row, filed into state and CPU-bucket lists held in inherited fields,
 * which the public get...Threads methods later sort through sortPercentageCPUTime. Measures start
 * at -5 and are added in a fixed positional order, cut off by numOutputFields.
 */
import com.eg.AgentLogger;
import com.egurkha.util.EgSorter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeType;

/**
 * Extends JVMInstrumentation, whose fields (mode_type, entity, timeout, isLpar, lhs/rhs, the
 * threads_*_info lists) and helpers (getPreviousValue, setCurrentValue, runSnmpCmdForOid, getRHS,
 * formatValue) are used here without being declared in this class.
 */
public class JvmThreadTest extends JVMInstrumentation {

	/**
	 * SNMP OIDs passed to runSnmpCmdForOid. threadOID returns the whole thread table in one query,
	 * and its length is also used to cut the OID prefix off deadlock values in SNMP mode, so
	 * changing this string changes that substring offset too.
	 */
	private static String threadOID       = ".1.3.6.1.4.1.42.2.145.3.163.1.1.3";
	private static String upTimeOID		  = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.11";
	private static String noProcessorOID = ".1.3.6.1.4.1.42.2.145.3.163.1.1.6.4";
	private static String nameOID		  = ".1.3.6.1.4.1.42.2.145.3.163.1.1.4.1";
	/**
	 * Prefix for warning logs, filled in by the constructor as "[entity] - [reportingName:portNo]
	 * ".
	 */
	private String loggerDispStr = null;

	/**
	 * Calls super(argv) first, so the prefix below is built from entity, reportingName and portNo
	 * as they stand after the superclass constructor returns.
	 */
	public JvmThreadTest(String argv[]) {
		super(argv);
		needAgentlessDD = true;
		loggerDispStr = "[" + entity +"] - [" + reportingName + ":" + portNo + "] ";
	}

	/**
	 * Method to compute the required measures.
	 */
	public void computeMeasures(Hashtable measureTable) {
		getJvmGuid();
		ArrayList measures = new ArrayList();

		// Maps a thread id string to that thread's finished row, so that lock-owner ids gathered
		// in blockingThreadsId can later be turned into rows. Only jar mode fills it.
		HashMap temp_blocking = new HashMap();

		//default values
		Double TotalNumberOfThreads        = new Double(-5);
		Double NumberOfThreadsRunning      = new Double(-5);
		Double NumberOfThreadsBlocked      = new Double(-5);
		Double NumberOfThreadsWaiting      = new Double(-5);
		Double NumberOfThreadsTimedWaiting = new Double(-5);
		Double NumberOfLowCpuUtil          = new Double(-5);
		Double NumberOfMiddleCpuUtil       = new Double(-5);
		Double NumberOfHighCpuUtil         = new Double(-5);
		Double NumberOfPeakThreadCount     = new Double(-5);
		Double TotalStartedThreadCount     = new Double(-5);
		Double TotalDaemonThreadCount      = new Double(-5);
		Double DeadLockThreadCount         = new Double(-5);
		Double LowCpuThreadPercentage      = new Double(-5);
		Double MediumCpuThreadPercentage   = new Double(-5);
		Double HighCpuThreadPercentage     = new Double(-5);
		Double WebThreadCpuPercentage      = new Double(-5);
		Double RMIThreadCpuPercentage      = new Double(-5);
		Double OtherThreadCpuPercentage    = new Double(-5);
		Double GCThreadCpuPercentage       = new Double(-5);
		Double NumberOfThreadsBlocking     = new Double(-5);

		// The three success flags are cleared on every call, and only the branch that finishes
		// sets its own flag. The check at the end of the method uses them to choose between
		// unknown measures and real ones. Any measure the active branch leaves alone keeps the -5
		// default set above.
		isJmxSuccess = false;
		isSnmpSuccess = false;
		isJarSuccess = false;

		// JMX mode hands the whole collection to a JvmHelperThread and only waits for its result
		// table; no previous-run state is used in this branch.
		if (mode_type.equalsIgnoreCase("Jmx")) {

			Hashtable threadInfo=null;
			JvmHelperThread helperThread = new JvmHelperThread(entity,this,urlStr,userName,password);
			long totalSleepTime = 0;
			long tt = timeout;
			long sleepTime = 250; //default sleep time...
			int ccount = 0;
			int statusCode = 0;
			long sstime = System.currentTimeMillis();
			boolean statusFlag = false;
			// Polls the helper every sleepTime ms (250 at first). Elapsed time is estimated by
			// adding sleepTime on each pass and re-read from the wall clock on every fifth pass,
			// which corrects drift from late wake-ups. With timeout 1000 the estimate reaches 250,
			// 500, 750, 1000 and the loop gives up after the fourth sleep.
			while(true) {
				suspendForPeriod(sleepTime);
				//now check if done...
				if (helperThread.isDone()) {
					statusCode = helperThread.getStatusCode();
					statusFlag = helperThread.isStatus();
					threadInfo =  helperThread.getResult();
					break;
				}

				ccount++;
				if (ccount >= 5) {
					ccount=0;
					//now check if timed out...
					totalSleepTime = System.currentTimeMillis() - sstime;
				} else {
					totalSleepTime += sleepTime;
				}
				// On timeout the helper's connection is closed and statusCode stays 0, so the
				// status check below ends the call through makeFalse.
				if ((totalSleepTime >= tt)|| (sleepTime <= 0)) {
					//close connection here
					helperThread.closeJVMconnectionWhenInterrupt();
					break;
				}

				//now adjust sleepTime
				long remain = tt - totalSleepTime;
				if (remain < sleepTime) sleepTime = remain;
			}

			// A status code of 100 with a true status flag is required. Otherwise the method
			// returns here, before the final block, so no measures and no unknown markers are
			// added on this path.
			if (statusCode != 100 || statusFlag == false) {
				makeFalse();
				return;
			}

			try {
				// Values are copied from the helper's table by fixed key names. A key that is
				// absent makes Hashtable.get return null, which then replaces the -5 default.
				if (threadInfo != null && threadInfo.size() > 0) {
					TotalNumberOfThreads        = (Double)threadInfo.get("TotalNumberOfThreads");
					NumberOfThreadsRunning      = (Double)threadInfo.get("NumberOfThreadsRunning");
					NumberOfThreadsBlocked      = (Double)threadInfo.get("NumberOfThreadsBlocked");
					NumberOfThreadsWaiting      = (Double)threadInfo.get("NumberOfThreadsWaiting");
					NumberOfThreadsTimedWaiting = (Double)threadInfo.get("NumberOfThreadsTimedWaiting");
					NumberOfLowCpuUtil          = (Double)threadInfo.get("NumberOfLowCpuUtil");
					NumberOfMiddleCpuUtil       = (Double)threadInfo.get("NumberOfMiddleCpuUtil");
					NumberOfHighCpuUtil         = (Double)threadInfo.get("NumberOfHighCpuUtil");
					NumberOfPeakThreadCount     = (Double)threadInfo.get("NumberOfPeakThreadCount");
					TotalStartedThreadCount     = (Double)threadInfo.get("TotalStartedThreadCount");
					TotalDaemonThreadCount      = (Double)threadInfo.get("TotalDaemonThreadCount");
					DeadLockThreadCount         = (Double)threadInfo.get("DeadLockThreadCount");
					LowCpuThreadPercentage      = (Double)threadInfo.get("LowCpuThreadPercentage");
					MediumCpuThreadPercentage   = (Double)threadInfo.get("MediumCpuThreadPercentage");
					HighCpuThreadPercentage     = (Double)threadInfo.get("HighCpuThreadPercentage");
					WebThreadCpuPercentage      = (Double)threadInfo.get("WebThreadCpuPercentage");
					RMIThreadCpuPercentage      = (Double)threadInfo.get("RMIThreadCpuPercentage");
					OtherThreadCpuPercentage    = (Double)threadInfo.get("OtherThreadCpuPercentage");
					GCThreadCpuPercentage       = (Double)threadInfo.get("GCThreadCpuPercentage");
					// BlockingThreads is optional in the helper's table; when it is absent, that
					// measure keeps -5.
					if( threadInfo.containsKey("BlockingThreads"))
					NumberOfThreadsBlocking     = (Double)threadInfo.get("BlockingThreads");
					
				// Success is recorded only when the table had at least one entry; an empty table
				// falls through to the unknown-measure path at the end.
				isJmxSuccess = true;

				}
			} catch (Exception e) {
				// A failed cast is only printed. isJmxSuccess stays false, so the end of the
				// method reports unknown measures.
				System.out.println(e.toString() + " in " + entity + " JMX mode...");
			}
		}

		else if (mode_type.equalsIgnoreCase("Jar")) {

			// Jar mode takes its table as the first element of getJarModeData's list. An empty or
			// null list returns at once, with no measures and no unknown markers.
			Hashtable threadInfo=null;
			Hashtable threadNew = new Hashtable();
			try {
				ArrayList resultInfo = getJarModeData();
				if (resultInfo == null || resultInfo.size() <= 0)  {
					//No data received from the jar
					return;
				}
				threadInfo = (Hashtable)resultInfo.get(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If fetching the data threw, threadInfo is still null. It is replaced by an empty
			// table, so every lookup below returns null and each counter keeps its 0 default.
			if (threadInfo == null) {
				threadInfo = new Hashtable();
			}


			boolean securityException = false;

			// securityException marks a table that holds only the aggregate counts. In that case
			// the per-thread work further down is skipped.
			Object securityExceptionObj = (Object)threadInfo.get("securityException");
			if (securityExceptionObj != null) {
				securityException = ((Boolean)securityExceptionObj).booleanValue();
			}

			// Each aggregate counter defaults to 0 when its key is missing. The casts expect
			// Integer for thread counts and Long for the started count.
			int totalNum = 0;
			Object totalThreadCountObj = (Object)threadInfo.get("totalThreadCount");
			if (totalThreadCountObj != null) {
				totalNum = ((Integer)totalThreadCountObj).intValue();
			}

			int numPeakCount = 0;
			Object peakThreadCountObj = (Object)threadInfo.get("peakThreadCount");
			if (peakThreadCountObj != null) {
				numPeakCount = ((Integer)peakThreadCountObj).intValue();
			}

			long totalStarted = 0;
			Object totalStartedThreadCountObj = (Object)threadInfo.get("totalStartedThreadCount");
			if (totalStartedThreadCountObj != null) {
				totalStarted = ((Long)totalStartedThreadCountObj).longValue();
			}

			int totalDaemon = 0;
			Object daemonThreadCountObj = (Object)threadInfo.get("daemonThreadCount");
			if (daemonThreadCountObj != null) {
				totalDaemon = ((Integer)daemonThreadCountObj).intValue();
			}
			
			long lastuptime = 0;
			long startedThreadDiff = 0;
			long previousTotalStarted = 0;

			long uptimeDiff = 0; //Uptime elapsed since the previous run

			StringBuilder sb =  new StringBuilder();
			boolean first = true;

			//Read the previous uptime and started thread count
			String s = getPreviousValue();
			// The saved state has the form
			// "uptime|totalStarted#id|cpu:blocked:waited:user~id|...$$processCpu", and this block
			// reads the part before '#'. For example, "5000|40#12|..." gives lastuptime 5000 and
			// previousTotalStarted 40. A string with no '#', such as the one saved by the
			// securityException path, leaves both values at 0.
			if(s != null && s.length() > 0) {
				try {
					if(s.indexOf("#") > -1) {
						String str = s.substring(0,s.indexOf("#")).trim();
						if(str != null && str.indexOf("|") > -1) {
							lastuptime = Long.parseLong(str.substring(0,str.indexOf("|")));
							previousTotalStarted = Long.parseLong(str.substring(str.indexOf("|")+1));
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}

			long uptime = 0;
				Object uptime4ThreadObj = (Object)threadInfo.get("uptime4Thread");
				if (uptime4ThreadObj != null) {
					uptime = ((Long)uptime4ThreadObj).longValue();
				}

			// A negative uptime clears lastuptime. If uptime is lower than the saved value, the
			// JVM's whole current uptime is taken as the interval: last 9000 and now 3000 gives
			// uptimeDiff 3000, while last 5000 and now 8000 also gives 3000.
			if(uptime < 0) {
				lastuptime = 0;
			}

			if(uptime < lastuptime) {
				uptimeDiff = uptime;
			} else {
				uptimeDiff = uptime - lastuptime;
			}

			//Append uptime vlaue into the buffer
			sb.append(uptime);

			// The started-thread measure is a per-interval delta. With no saved value (0) the full
			// total is reported. Otherwise the difference is used, e.g. 40 then 55 gives 15, and a
			// total that dropped (40 then 10) reports 10 instead of a negative number.
			if(previousTotalStarted == 0) {
				startedThreadDiff = totalStarted;
			} else {
				startedThreadDiff = totalStarted - previousTotalStarted;

				if(startedThreadDiff < 0) {
					startedThreadDiff = totalStarted;
				}
			}

			//Append totalStarted value into the buffer
			sb.append("|" + totalStarted);

			//SecurityException exception has happened..
			if (securityException) {
				// With only aggregate data available, total, peak, started delta and daemon counts
				// are reported and every per-thread measure stays -5. The saved state here has no
				// '#' part, so no per-thread history carries forward.
				TotalNumberOfThreads        = new Double(totalNum);
				NumberOfThreadsRunning      = new Double(-5);
				NumberOfThreadsBlocked      = new Double(-5);
				NumberOfThreadsWaiting      = new Double(-5);
				NumberOfThreadsTimedWaiting = new Double(-5);
				NumberOfLowCpuUtil          = new Double(-5);
				NumberOfMiddleCpuUtil       = new Double(-5);
				NumberOfHighCpuUtil         = new Double(-5);
				NumberOfPeakThreadCount     = new Double(numPeakCount);
				TotalStartedThreadCount     = new Double(startedThreadDiff);
				TotalDaemonThreadCount      = new Double(totalDaemon);
				DeadLockThreadCount         = new Double(-5);
				LowCpuThreadPercentage      = new Double(-5);
				MediumCpuThreadPercentage   = new Double(-5);
				HighCpuThreadPercentage     = new Double(-5);
				WebThreadCpuPercentage      = new Double(-5);
				RMIThreadCpuPercentage      = new Double(-5);
				OtherThreadCpuPercentage    = new Double(-5);
				GCThreadCpuPercentage       = new Double(-5);

				isJarSuccess = true;
				setCurrentValue(sb.toString());
			} else {
				try {
					double lparPercentCpu = 0;
					// On AIX the pid is the part of threadpidName before '@', so "1234@host" gives
					// "1234". A negative LPAR CPU value sets isLpar to false, which switches
					// per-thread CPU to the time-based calculation. Nothing in this class sets
					// isLpar back to true.
					if (targetJVMOsName.equalsIgnoreCase("aix")) {
						String pid = threadInfo.get("threadpidName").toString();
						pid = pid.substring(0,pid.indexOf("@"));

						Double thisValue = getPercentCpuFromLPAR(pid);
						if (thisValue != null) {
							lparPercentCpu = thisValue.doubleValue();
							if (lparPercentCpu < 0) {
								isLpar = false;
							}
						}
					}

					// The low CPU threshold is read again on every run; the medium and high
					// thresholds come straight from inherited fields.
					threads_Cpu_Util_Low = getLowCpuMin();

					Hashtable allCPUtimeTable = null;
					boolean threadUserTimeExists = false;

					// getCpuAndUserTime brings allCPUtimeTable to id-keyed entries.
					// threadUserTimeExists then tells every later lookup whether a value is
					// long[]{cpu,user} or a single Long.
					if (threadInfo.containsKey("allCPUtimeTable")) {
						allCPUtimeTable = (Hashtable)threadInfo.get("allCPUtimeTable");
						if (allCPUtimeTable != null && allCPUtimeTable.size()>0) {
							allCPUtimeTable = getCpuAndUserTime(allCPUtimeTable);
							threadUserTimeExists = isThreadUserTimeExists(allCPUtimeTable);
						}
					}
					
					// Chooses the stack-frame layout: Java 9 and later frames carry class-loader
					// and module items that older frames lack.
					boolean isOrcaleJavaAbove9 = false;
					if(threadInfo.containsKey("isOracleJavaAbove9")) {
						isOrcaleJavaAbove9 =  (Boolean) threadInfo.get("isOracleJavaAbove9");
					}

					boolean isCpuTimeEnabled = false;
					boolean isContentionMonitoringEnabled = false;	
					boolean dumpLimitCrossed = false;

					Object isCpuTimeEnabledObj = (Object)threadInfo.get("isCpuTimeEnabled");
					if (isCpuTimeEnabledObj != null) {
						isCpuTimeEnabled = ((Boolean)isCpuTimeEnabledObj).booleanValue();
					}

					Object isContentionMonitoringEnabledObj = (Object)threadInfo.get("isContentionMonitoringEnabled");
					if (isContentionMonitoringEnabledObj != null) {
						isContentionMonitoringEnabled = ((Boolean)isContentionMonitoringEnabledObj).booleanValue();
					}

					Object dumpLimitCrossedObj = (Object)threadInfo.get("dumpLimitCrossed");
					if (dumpLimitCrossedObj != null) {
						dumpLimitCrossed = ((Boolean)dumpLimitCrossedObj).booleanValue();
					}								

					// The deadlock ids are sorted here because each thread is later tested against
					// them with Arrays.binarySearch, which needs a sorted array.
					long[] deadLockThreadIds = null;
					Object DeadLockThreadIdsObj = (Object)threadInfo.get("DeadLockThreadIds");
					int deadLockThreads = 0;

					if (DeadLockThreadIdsObj != null) {
						deadLockThreadIds = (long[])threadInfo.get("DeadLockThreadIds");
						try {
							if (deadLockThreadIds != null && deadLockThreadIds.length > 0) {
								deadLockThreads = deadLockThreadIds.length;
								Arrays.sort(deadLockThreadIds);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// ThreadValues holds two tables keyed by thread id: threadData, holding
					// CompositeData thread snapshots, and threadCputime, holding Long CPU times
					// used when allCPUtimeTable is absent.
					Hashtable threadList = (Hashtable)threadInfo.get("ThreadValues");
					Hashtable threadCpuData = null;
					Hashtable cpuTimeHash = null;

					if (threadList != null && threadList.size() > 0) {
						threadCpuData = (Hashtable)threadList.get("threadData");
						cpuTimeHash =   (Hashtable)threadList.get("threadCputime");
					}

					ArrayList dummyArrList = new ArrayList();

					int numLive = 0;
					int numBlocked = 0;
					int numWaiting = 0;
					int numTimedWaiting = 0;
					int numLow = 0;
					int numMiddle = 0;
					int numHigh = 0;
					int blockingThreads = 0;
					double mediumCpuThreadPercentage = 0;
                				double lowCpuThreadPercentage = 0;
                				double highCpuThreadPercentage = 0;
                				double webThreadCpuPercentage = 0;
                				double rmiThreadCpuPercentage = 0;
                				double totThreadCpuPercentage = 0;
                				double otherThreadCpuPercentage = 0;
			        			double internalJvmThreadCpuPercentage = 0;
					long previousJVMProcessTime = 0; // previous CPU time of the JVM process

					// The row lists are recreated on every run so rows never build up across
					// calls. The public getters read these inherited fields, so they show the most
					// recent run.
					threads_runnable_info = new ArrayList();
					threads_waiting_info = new ArrayList();
					threads_blocked_info = new ArrayList();
					threads_timed_waiting_info = new ArrayList();
					threads_cpu_utils_high_info = new ArrayList();
					threads_cpu_utils_medium_info = new ArrayList();
					threads_cpu_utils_low_info = new ArrayList();
					deadlock_threads_info = new ArrayList();
					threads_blocking_info = new ArrayList();
					blockingThreadsId     = new HashSet();

					Hashtable prevValueTable = new Hashtable();

					// Per-thread history, the part after '#', is parsed only when CPU time or
					// contention monitoring is on, since nothing else reads it.
					if((isCpuTimeEnabled||isContentionMonitoringEnabled) && s != null && s.length() > 0) {

						try {
							if(s.indexOf("#") > -1) {
								String str = s.substring(s.indexOf("#") + 1);

								if(str != null && str.length() > 0) {
									//previous CPU time of the JVM process follows "$$"
									int jvmCpuIndex = str.indexOf("$$");
									// The JVM process CPU time follows "$$" and is split off
									// before tokenizing. For example,
									// "12|500:0:0:40~13|900:10:20:60$$7000" gives
									// previousJVMProcessTime 7000 and history entries 12 to
									// "500:0:0:40" and 13 to "900:10:20:60".
									if(jvmCpuIndex > 0) {
										String previousJvmProcessTimeString;
										previousJvmProcessTimeString = str.substring(jvmCpuIndex+2);
										str = str.substring(0,jvmCpuIndex);

										try{
											if(previousJvmProcessTimeString != null && previousJvmProcessTimeString.length() > 0) {
												previousJVMProcessTime = Long.parseLong(previousJvmProcessTimeString.trim());
											}
										} catch(Exception e) { System.out.println("Exception occured while fetching previousJVMProcessTime due to the value - " + previousJvmProcessTimeString);}
									}

									// Each "~" token is "id|values". The id is trimmed so it
									// matches the String.valueOf(threadId) keys used in both
									// passes below.
									StringTokenizer stc = new StringTokenizer(str, "~" );
									while (stc.hasMoreTokens() ) {
										String thisToken = stc.nextToken();

										String infoName = thisToken.substring(0,thisToken.indexOf("|"));
										String infoValues = thisToken.substring(thisToken.indexOf("|")+1);
										prevValueTable.put(infoName.trim(), infoValues);
									}
								}
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}

					long allThreadCpuTime = 0;
					Hashtable instantCPUdata = new Hashtable();
					
					// When an LPAR percentage is in use, this first pass adds up every thread's
					// positive CPU delta since the last run. getThreadCpuPercent then receives
					// that sum as allThreadCpuTime, the base for sharing the LPAR figure among
					// threads.
					if (isLpar && isCpuTimeEnabled) {
						Set keySet = threadCpuData.keySet();
						Iterator keyItr = keySet.iterator();

						while (keyItr.hasNext()) {
                    					Object idObj = null;
							try {
								idObj = keyItr.next();
							} catch(Exception e) { System.out.println(" CAST EXCEPTION :"+idObj); e.printStackTrace();}

							String id = idObj.toString();
							long threadId = Long.parseLong(id);
							long threadCpuTime = 0;

							// The CPU time source follows the same order as the main pass below:
							// allCPUtimeTable as long[] (element 0) or as Long, and cpuTimeHash
							// only when that table is empty.
							if (allCPUtimeTable != null && allCPUtimeTable.size()>0) {
								if (threadUserTimeExists) {
									long[] cputimeObj = (long[])allCPUtimeTable.get(idObj);
									if (cputimeObj != null) 
										threadCpuTime = cputimeObj[0];
								}
								else {
									Long cputimeObj = (Long)allCPUtimeTable.get(idObj);
									if (cputimeObj != null) 
										threadCpuTime = cputimeObj.longValue();
								}
							} 
							else {
								threadCpuTime = ((Long)cpuTimeHash.get(idObj)).longValue();
							}

							long prevThreadCpuTime = 0;
							long threadCpuDiff = 0;

							// The saved values need at least three ':' tokens, and the first of
							// them is the thread's CPU time.
							if(prevValueTable != null && prevValueTable.size() > 0) {
								try {
									if(prevValueTable.containsKey(String.valueOf(threadId).trim())) {
										String st = (String)prevValueTable.get(String.valueOf(threadId));
										StringTokenizer sTok = new StringTokenizer(st,":");
										if(sTok != null && sTok.countTokens()>= 3 && isCpuTimeEnabled) {
											prevThreadCpuTime = Long.parseLong(sTok.nextToken());
										}
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}

							// A CPU time lower than the saved one (for example a reused id) adds
							// nothing to the sum, so the total covers only threads whose time
							// grew.
							if(threadCpuTime > prevThreadCpuTime) {
								threadCpuDiff = threadCpuTime - prevThreadCpuTime;
								allThreadCpuTime = allThreadCpuTime + threadCpuDiff;
							}

						}
					}

					// The processor count defaults to 0 when availableProcessor is missing, and is
					// then passed to getThreadCpuPercent as it stands.
					int noOfProcessor = 0;
					Object noOfProcessorTemp = (Object)threadInfo.get("availableProcessor");
					if (noOfProcessorTemp != null) {
						noOfProcessor = ((Integer)threadInfo.get("availableProcessor")).intValue();
					}

					if (threadCpuData != null && threadCpuData.size() > 0) {
						Set keySet = threadCpuData.keySet();
						Iterator keySetIterator = keySet.iterator();

						// Main pass, once per thread in threadData. Any exception inside is
						// printed and affects only that thread, whose row is simply not produced.
						while (keySetIterator.hasNext()) {
							Hashtable threadHashTable = new Hashtable();

							try {
								Long idObj = (Long)keySetIterator.next();
								String keyString = idObj.toString();
								long threadId = idObj.longValue();

								// A thread whose snapshot is null, or whose items are all null, is
								// skipped. Such a thread appears in no list and in no count.
								CompositeData threadDataset = (CompositeData)(threadCpuData.get(idObj));
								if (threadDataset == null) {
									continue;
								}

								// The composite snapshot is copied into a plain table, keeping
								// only non-null items, so every later field read can use
								// containsKey.
								CompositeType compositeType = threadDataset.getCompositeType();
								Set keys = compositeType.keySet();
								Iterator itr = keys.iterator();

								while (itr.hasNext()) {
									String key = (String)itr.next();
									Object obj = (Object)threadDataset.get(key);
									if (obj != null) {
										threadHashTable.put(key,obj);
									}
								}

								if (threadHashTable == null || threadHashTable.size() <= 0) {
									continue;
								}

								String threadName = null;
								String threadState = null;
								long blockedCount = 0;
								long waitedCount = 0;
								if (threadHashTable.containsKey("threadName")) {
									threadName = (String)threadHashTable.get("threadName");
								}
								if (threadHashTable.containsKey("threadState")) {
									threadState =  (String)threadHashTable.get("threadState");
								}
								if (threadHashTable.containsKey("blockedCount")) {
									blockedCount = ((Long)threadHashTable.get("blockedCount")).longValue();
								}
								if (threadHashTable.containsKey("waitedCount")) {
									waitedCount = ((Long)threadHashTable.get("waitedCount")).longValue();
								}

								long blockedTime = 0;
								long waitedTime = 0;
								long threadCpuTime = 0;
								long threadUserTime = 0;
								long prevThreadCpuTime = 0;
								long prevBlockedTime = 0;
								long prevWaitedTime = 0;
								long prevThreadUserTime = 0;

								long threadCpuDiff = 0;
								long blockedDiff = 0;
								long waitedDiff = 0;
								long threadUserDiff = 0;

								double cpupercent = 0;
								double blockedPercent = 0;
								double waitedPercent = 0;

								String blocktime="Not available";
								String waittime="Not available";
								String cpuTime="Not available";
								String userTime = "Not available";

								// Saved values are read in the order they are written: cpu,
								// blocked, waited and, when present, user. A disabled feature's
								// token is still consumed so the positions stay aligned. A "None"
								// saved while a feature was off fails to parse; the exception is
								// printed and the remaining previous values stay 0.
								if((isCpuTimeEnabled || isContentionMonitoringEnabled) && prevValueTable != null && prevValueTable.size() > 0) {
									try {
										if(prevValueTable.containsKey(keyString)) {
											String st = (String)prevValueTable.get(keyString);
											StringTokenizer sTok = new StringTokenizer(st,":");
											if(sTok != null) {
												int noOfTokens = sTok.countTokens();
												if(noOfTokens >= 3) {
													if(isCpuTimeEnabled) prevThreadCpuTime = Long.parseLong(sTok.nextToken());
													else sTok.nextToken();
													if(isContentionMonitoringEnabled) {
														prevBlockedTime = Long.parseLong(sTok.nextToken());
														prevWaitedTime =  Long.parseLong(sTok.nextToken());
													} else {
														sTok.nextToken();
														sTok.nextToken();
													}
													if(noOfTokens > 3 && isCpuTimeEnabled) {
														prevThreadUserTime =  Long.parseLong(sTok.nextToken());
													}
												}
											}
										}
									} catch(Exception ex) {
										ex.printStackTrace();
									}
								}

								// When CPU time is off, cpuTime and userTime stay "Not available"
								// and cpupercent stays 0. In long[] entries a -1 element keeps
								// that time at 0.
								if(isCpuTimeEnabled) { // Added condition if CPU time is not enabled then for all threads CPU Time will be "None"
									if (allCPUtimeTable != null && allCPUtimeTable.size()>0) {
										if (threadUserTimeExists) {
											long[] timeObj = (long[])allCPUtimeTable.get(idObj);
											if (timeObj != null) {
												if (timeObj[0]>-1)
												threadCpuTime = timeObj[0];
												if (timeObj[1]>-1)
												threadUserTime = timeObj[1];
											}
										}
										else {
											Long cputimeObj = (Long)allCPUtimeTable.get(idObj);
											if (cputimeObj != null) 
												threadCpuTime = cputimeObj.longValue(); 
											threadUserTime = 0;
										}
									} 
									else {
										if(cpuTimeHash != null) {
											Long threadCpuTimeTmp = (Long)cpuTimeHash.get(idObj);
											if(threadCpuTimeTmp != null)
												threadCpuTime = threadCpuTimeTmp.longValue();
										}
										threadUserTime = 0;
									}

									// getThreadCpuPercent returns the percentage in element 0 and
									// the CPU delta in element 1. Display time uses long division
									// by 1000000 and then /1000.0, so 2,500,000,000 becomes 2500
									// and then 2.5, and the remainder below 1000000 is dropped.
									double[] cpuResult = getThreadCpuPercent(threadCpuTime, prevThreadCpuTime,isLpar, allThreadCpuTime, uptimeDiff, noOfProcessor, lparPercentCpu);
									cpupercent = cpuResult[0];
									threadCpuDiff = (long) cpuResult[1];
									cpuTime = formatValue(threadCpuDiff/1000000L/1000.0);

									double userResult = getThreadUserDiff(threadUserTime, prevThreadUserTime);
									threadUserDiff = (long) userResult;
									userTime = formatValue(threadUserDiff/1000000L/1000.0);

									// The state string gets "#id|cpu" for the first thread and
									// "~id|cpu" after that, followed below by
									// ":blocked:waited:user". This layout must match the parsing
									// above, or the next run reads the wrong history.
									if(first) sb.append("#" + threadId + "|" + threadCpuTime);
									else sb.append("~" + threadId + "|" + threadCpuTime);

								} else {
									if(first) sb.append("#" + threadId + "|" + "None");
									else sb.append("~" + threadId + "|" + "None");
								}

								// Blocked and waited times are deltas; a value lower than the
								// saved one is taken whole. The saved raw value, not the delta,
								// goes into the state string.
								if(isContentionMonitoringEnabled) {
									if(threadHashTable.containsKey("blockedTime"))
										blockedTime = ((Long)threadHashTable.get("blockedTime")).longValue();

									if(blockedTime < prevBlockedTime) {
										blockedDiff = blockedTime;
									} else {
										blockedDiff = blockedTime - prevBlockedTime;
									}

									// Both parts of the percentage use long division by 1000
									// before the ratio, and the result is capped at 100. A
									// blockedDiff of 1500 over an uptimeDiff of 60000 gives
									// 1/60*100, about 1.67.
									blockedPercent = (((double)(blockedDiff/1000))/(uptimeDiff/1000))*100;
									if(blockedPercent > 100)
									blockedPercent = 100;

									blocktime = formatValue(blockedDiff/1000.0);
									sb.append(":" + blockedTime);

									if(threadHashTable.containsKey("waitedTime"))
										waitedTime = ((Long)threadHashTable.get("waitedTime")).longValue();

									if(waitedTime < prevWaitedTime) {
										waitedDiff = waitedTime;
									} else {
										waitedDiff = waitedTime - prevWaitedTime;
									}

									waitedPercent = (((double)(waitedDiff/1000))/(uptimeDiff/1000))*100;
									if(waitedPercent > 100)
									waitedPercent = 100;

									waittime = formatValue(waitedDiff/1000.0);
									sb.append(":" + waitedTime);
								} else {
									sb.append(":" + "None");
									sb.append(":" + "None");
								}
								if(isCpuTimeEnabled) { //JVM thread user time
									sb.append(":" + threadUserTime);
								}
								else {	
									sb.append(":" + "None"); //If Cpu time is not enabled
								}
								// Cleared after the first thread's history is written, so every
								// later thread is joined with "~".
								first = false;

								//Added to provide blocking and owner thread info
								String lockName=null;
								String lockOwnerName=null;
								String lockOwnerId = null;

								//////////////////////////////////StackTrace//////////////////////////////////////////////////////////////
								String stacktrace = "";
								// The stack trace is joined into a single cell, with each frame
								// followed by ";  ". CompositeData.values() returns items in
								// ascending order of their names, which is what the fixed indices
								// below rely on.
								if (threadHashTable.containsKey("stackTrace")) { 
									StringBuffer strackTraceBuffer = new StringBuffer();
									CompositeData[] cd = (CompositeData[])threadHashTable.get("stackTrace");
									//check for java 9
									if(isOrcaleJavaAbove9) {
									for (int y = 0; y < cd.length; y++) {
										
											CompositeType cd_type = cd[y].getCompositeType();
											Collection col_val = cd[y].values();

											if (col_val != null) {
												dummyArrList = new ArrayList(col_val);
												//Values in key order:
												//"classLoaderName", "className", "fileName", "lineNumber", "methodName", "moduleName", "moduleVersion", "nativeMethod"
												String classLoaderName= (String) dummyArrList.get(0); 
												String className = (String) dummyArrList.get(1);
												String fileName = (String) dummyArrList.get(2);		
												Integer lineNumber = (Integer) dummyArrList.get(3);
												String methodName = (String) dummyArrList.get(4);
												String moduleName = (String) dummyArrList.get(5);
												String moduleVersion = (String) dummyArrList.get(6);
												Boolean nativeMethod = (Boolean) dummyArrList.get(7);
												StringBuffer dummyBuffer = new StringBuffer();
												
												boolean classloader = false;
												if( classLoaderName != null ) {
													dummyBuffer.append(classLoaderName).append("/");
													classloader = true;
												}
												
												if(moduleName != null && moduleName.length() > 0 ) {
													dummyBuffer.append(moduleName);
												    if(moduleVersion != null ) {
													  dummyBuffer.append("@").append(moduleVersion);
												    }
													dummyBuffer.append("/");
												} 								
																				
												else if (classloader) {
													dummyBuffer.append("/");
												}												
												
												dummyBuffer.append(className).append(".").append(methodName);
												boolean isNativeMethod =  nativeMethod;
												int lineNo= lineNumber;
								        						// A negative line on a native frame prints "(Native
								        						// Method)". A missing file name forces the line to
								        						// -2, so that frame prints "(Unknown Source)"
								        						// instead of showing a line number.
								        						if(lineNo<0 && isNativeMethod ){
													dummyBuffer.append("(Native Method)");
												}
								        						else{
													if(fileName == null) {lineNo = -2;} //Treat a missing file name as unknown source.
													if(lineNo<0){
											       			dummyBuffer.append("(Unknown Source)");
													} 
													
													else {
														dummyBuffer.append("(").append(fileName).append(":").append(lineNumber).append(")");
												}	}
												
												strackTraceBuffer.append(dummyBuffer).append(";").append("  ");
											}
										
									    }
									}
									
									else {   // JDK8 - which does not have Module Name and Version
									
									// Older frames have five items, whose name order puts
									// className, fileName, lineNumber, methodName and nativeMethod
									// at indices 0 to 4. Frame "a.B", "run", "B.java", 10 prints
									// "a.B.run(B.java:10)".
									for (int y = 0; y < cd.length; y++) {
										
										CompositeType cd_type = cd[y].getCompositeType();
										
										Collection col_val = cd[y].values();

										if (col_val != null) {
											dummyArrList = new ArrayList(col_val);
											StringBuffer dummyBuffer = new StringBuffer();
											dummyBuffer.append( (String) dummyArrList.get(0) );
											dummyBuffer.append("." + ((String)dummyArrList.get(3)));
											int element2=0;
											try{
											// A line number that cannot be read as Integer leaves
											// element2 at 0, so that frame prints "(file:0)".
											element2=( (Integer)dummyArrList.get(2)).intValue();
											}catch(Exception e){}
											boolean element4=((Boolean)dummyArrList.get(4)).booleanValue();	
											if(element2<0 && element4  ){
												dummyBuffer.append("(Native Method)");
											}
											else if(element2<0){
												dummyBuffer.append("(Unknown Source)");
											}
											else{												
											dummyBuffer.append("(" + (String)dummyArrList.get(1) + ":" + element2 + ")");
											}
											
											strackTraceBuffer.append(dummyBuffer).append(";").append("  ");
										}									
									  }									
									}
									stacktrace = strackTraceBuffer.toString();
								}
								
								////////////////////////////////StackTrace//////////////////////////////////////////////////////////////

								if (threadHashTable.containsKey("lockName")) {
									lockName = (String)threadHashTable.get("lockName");
								}
								if (threadHashTable.containsKey("lockOwnerName")) {
									lockOwnerName = (String)threadHashTable.get("lockOwnerName");
								}
								if (threadHashTable.containsKey("lockOwnerId")) {
                            								Long lock_Owner_id = (Long)threadHashTable.get("lockOwnerId");
                            								lockOwnerId = lock_Owner_id.toString();                                                        
								}      

								boolean isJvmInternalThread = false;
								// A trace of three characters or fewer, in practice an empty one,
								// is shown as "-" and marks the thread as JVM-internal. Its CPU
								// then goes to the internal share and not to the web or RMI share.
								if(stacktrace.trim().length() <= 3) {
									stacktrace = "-";
									isJvmInternalThread = true;
								}

								// The state cell grows to the form "BLOCKED on <lock> owned by:
								// <owner>(<id>)". The owner id also goes into the
								// blockingThreadsId set, so an owner holding several locks is
								// counted once.
								StringBuffer threadStateBuffer = new StringBuffer(threadState.toString());

								if( lockName != null && lockName.length() > 0){
									threadStateBuffer.append ( " on " + lockName.toString () );
								}
								if(lockOwnerName != null && lockOwnerName.length() > 0){
									threadStateBuffer.append ( " owned by: " + lockOwnerName.toString () );

									if( lockOwnerId != null && lockOwnerId.length() > 0) { //Check for OwnerId
									   threadStateBuffer.append("(" + lockOwnerId.toString() + ")");
									  blockingThreadsId.add(lockOwnerId);
									}

								}

								// Names longer than 512 characters are cut to 507 characters plus
								// "...", 510 in all.
								if (threadName.length() >512) threadName = threadName.substring(0,507) + "...";

								StringBuffer threadInfoBuffer = new StringBuffer();
								
								//percentage validation check to avoid NumberFormatException
								String formatedPercentage = formatValue(cpupercent);
								// The formatted percentage is re-parsed because
								// sortPercentageCPUTime sorts this cell as Double. A value that is
								// not a number is logged and replaced by "0.0"; "Not Available"
								// passes through unchanged.
								try {
									if(formatedPercentage != null && !formatedPercentage.equals("Not Available") ) {
										Double.parseDouble(formatedPercentage);
									}
		                                                } catch (NumberFormatException e) {
									AgentLogger.testLogger.warn("{} cpupercent is not a number - {} , after convert {} for {} - {} ",loggerDispStr,cpupercent,formatedPercentage,threadName,threadId, e);
									formatedPercentage = "0.0";
								}

								//Sorting fails if waitedCount is having "None"
								long tempWait = 0;
								try{
								    tempWait = Long.parseLong(waitedCount+"");
								} catch (NumberFormatException e) {
									AgentLogger.testLogger.warn("{} waitedCount is not a number - {} , after convert {} for {} - {} ",loggerDispStr,waitedCount,tempWait,threadName,threadId, e);
									tempWait =0;
								}

								// Row cells in order: name, id, state, CPU time, CPU %, blocked
								// count, blocked time, blocked %, waited count, waited time,
								// waited %, stack. That is 12 cells, which sortPercentageCPUTime
								// counts exactly. A "~" inside a cell would change that count.
								threadInfoBuffer.append(threadName).append("~").append(threadId).append("~").append(threadStateBuffer).append("~")
										.append(cpuTime).append("~").append(formatedPercentage).append("~").append(blockedCount).append("~")
										.append(blocktime).append("~").append(formatValue(blockedPercent)).append("~").append(tempWait).append("~")
										.append(waittime).append("~").append(formatValue(waitedPercent)).append("~").append(stacktrace);
								// The optional 13th cell is the user time. sortPercentageCPUTime
								// decides between 12 and 13 columns through
								// isShowThreadUserTime(), so both must agree or every row is
								// dropped when sorting.
								if(showThreadUserTime)
									threadInfoBuffer.append("~").append(userTime);

								String threadInfos = threadInfoBuffer.toString();

								threadStateBuffer=null;
								//supply data for the blocking thread category
								temp_blocking.put(String.valueOf(threadId),threadInfos);

								// States other than these four (NEW, TERMINATED, or an empty
								// state) go into no list. They are also left out of the total
								// computed later from the four counts.
								if(threadState.toString().compareToIgnoreCase("RUNNABLE") == 0) {
									numLive++;
									threads_runnable_info.add(threadInfos);
								} else if(threadState.toString().compareToIgnoreCase("BLOCKED") == 0) {
									numBlocked++;
									threads_blocked_info.add(threadInfos);
								} else if(threadState.toString().compareToIgnoreCase("WAITING") == 0) {
									numWaiting++;
									threads_waiting_info.add(threadInfos);
								} else if(threadState.toString().compareToIgnoreCase("TIMED_WAITING") == 0) {
									numTimedWaiting++;
									threads_timed_waiting_info.add(threadInfos);
								}

								// The row is added to the deadlock list when the snapshot's own
								// threadId item is found among the sorted deadlock ids.
								if(deadLockThreadIds != null && deadLockThreadIds.length > 0) {
									long threadIdValue = ((Long)threadHashTable.get("threadId")).longValue();

									if(Arrays.binarySearch(deadLockThreadIds, threadIdValue)  >= 0) {
										deadlock_threads_info.add(threadInfos);
									}
								}

								// Only positive CPU goes into the category sums. getThreadCategory
								// result 1 adds to web, 2 adds to RMI, and any other value adds
								// only to the overall total, which later becomes the "other"
								// share.
								if(cpupercent > 0.0) {
									if(isJvmInternalThread) {
										internalJvmThreadCpuPercentage += cpupercent;
									} else {
										int category = getThreadCategory(threadName);
										if(category == 1) {
											webThreadCpuPercentage += cpupercent;
										} else if(category == 2) {
											rmiThreadCpuPercentage += cpupercent;
										}
									}
									totThreadCpuPercentage += cpupercent;
								}

								//bucket threads by CPU utilization
								if(cpupercent >= threads_Cpu_Util_Low && cpupercent < threads_Cpu_Util_Medium) {
									// The buckets are [low, medium), [medium, high) and high or
									// more; a thread below the low threshold is counted nowhere.
									// With thresholds 1, 30 and 70, a thread at 0.5% is skipped,
									// 10% is low, 50% is medium and 80% is high.
									numLow++;
									lowCpuThreadPercentage += cpupercent;
									threads_cpu_utils_low_info.add(threadInfos);
								} else if(cpupercent >= threads_Cpu_Util_Medium && cpupercent < threads_Cpu_Util_High) {
									numMiddle++;
									mediumCpuThreadPercentage += cpupercent;
									threads_cpu_utils_medium_info.add(threadInfos);
								} else if(cpupercent >= threads_Cpu_Util_High){
									numHigh++;
									highCpuThreadPercentage += cpupercent;
									threads_cpu_utils_high_info.add(threadInfos);
								}

							} catch(Exception ee) {
								ee.printStackTrace();
							}
						}
					}

					// The other share is the total minus web, RMI and JVM-internal, floored at 0.
					// Total 40, web 10, RMI 5 and internal 3 give 22.
					if(totThreadCpuPercentage >= 0.0) {
						otherThreadCpuPercentage = totThreadCpuPercentage - (webThreadCpuPercentage + rmiThreadCpuPercentage + internalJvmThreadCpuPercentage);
						if(otherThreadCpuPercentage < 0.0) {
							otherThreadCpuPercentage = 0.0;
						}
					}

					//JVM process CPU percentage
					double jvmCpuPercentage = 0;
					// processtime and isIBMJvm must be present. A missing one makes the
					// cast-and-unbox throw, caught below, and then isJarSuccess stays false and no
					// state is saved.
					long processCpuTime = ((Long)threadInfo.get("processtime")).longValue();
                    boolean isIBMJvm = ((Boolean)threadInfo.get("isIBMJvm")).booleanValue();

					// The JVM's CPU percentage comes straight from the LPAR only for an IBM JVM on
					// AIX with isLpar still true. Otherwise it is the process CPU delta against
					// the previous "$$" value, put through the same percentage helper with no
					// thread sum.
					if (targetJVMOsName.equalsIgnoreCase("aix") && isIBMJvm && isLpar ) {
						if(lparPercentCpu >= 0) {
							jvmCpuPercentage = lparPercentCpu;
						}
					} else {
						double[] jvmCpuPercResult = getThreadCpuPercent(processCpuTime, previousJVMProcessTime, isLpar, 0, uptimeDiff, noOfProcessor, 0);
						jvmCpuPercentage = jvmCpuPercResult[0];
					}

					// The process CPU time is appended after all threads so the next run finds it
					// after "$$".
					sb.append("$$" + processCpuTime);

					// The GC share is the JVM percentage minus web, RMI and other, floored at 0:
					// 50 - (10 + 5 + 22) = 13. JVM-internal CPU is not subtracted here, so it ends
					// up in this remainder.
					double gcThreadCpuPercentage = 0.0;
					if(jvmCpuPercentage >= 0.0) {
						gcThreadCpuPercentage = jvmCpuPercentage - (webThreadCpuPercentage + rmiThreadCpuPercentage + otherThreadCpuPercentage);
						if(gcThreadCpuPercentage < 0.0) {
							gcThreadCpuPercentage = 0.0;
						}
					}

					//blocking threads info

					if(blockingThreadsId.size()>0){
								
						// The blocking count is the number of distinct owner ids. Ids whose thread
						// has no row in temp_blocking still count, but they add no row.
						blockingThreads = blockingThreadsId.size();	
						Iterator blockingItr = blockingThreadsId.iterator();

						while(blockingItr.hasNext()){

							String blockingId = (String)blockingItr.next();
							// Ids owned by a lock but not seen among the dumped threads add no
							// row.
							String blockingInfo = (String)temp_blocking.get(blockingId);
							if(blockingInfo != null)
								threads_blocking_info.add(blockingInfo);
							
						} 
					} 
					
					// Normally the total is the sum of the four state counts. When the dump limit
					// was crossed, the table's totalThreadCount is kept, the per-state and bucket
					// counts become -5, and the row lists become null.
					if(dumpLimitCrossed==false) {	
						totalNum = (numLive + numBlocked + numWaiting + numTimedWaiting);
					} else {
					    //When the dump limit is crossed, we will replace all the thread info with '-5'.
						numLive = -5;
						numBlocked = -5;
						numWaiting = -5;
						numTimedWaiting = -5;
						numLow = -5;
						numMiddle = -5;
						numHigh = -5;					
							
						threads_runnable_info = null;			
						threads_blocked_info = null;
						threads_waiting_info = null;
						threads_timed_waiting_info = null;
						threads_cpu_utils_low_info = null;
						threads_cpu_utils_medium_info = null;
						threads_cpu_utils_high_info = null;	
						threads_blocking_info =null;				
					}	
					
					TotalNumberOfThreads = new Double(totalNum);
					NumberOfThreadsRunning = new Double(numLive);
					NumberOfThreadsBlocked = new Double(numBlocked);
					NumberOfThreadsWaiting = new Double(numWaiting);
					NumberOfThreadsTimedWaiting = new Double(numTimedWaiting);
					NumberOfLowCpuUtil = new Double(numLow);
					NumberOfMiddleCpuUtil = new Double(numMiddle);
					NumberOfHighCpuUtil = new Double(numHigh);

					NumberOfPeakThreadCount = new Double(numPeakCount);
					TotalStartedThreadCount = new Double(startedThreadDiff);
					TotalDaemonThreadCount = new Double(totalDaemon);
					DeadLockThreadCount = new Double(deadLockThreads);
					NumberOfThreadsBlocking  = new Double(blockingThreads);	
					// The summed percentages pass through getPercentage, which receives the
					// measure name along with the value, before being stored.
					lowCpuThreadPercentage = getPercentage(lowCpuThreadPercentage,"LowCpuThreadPercentage");
					mediumCpuThreadPercentage = getPercentage(mediumCpuThreadPercentage,"MediumCpuThreadPercentage");
					highCpuThreadPercentage = getPercentage(highCpuThreadPercentage,"HighCpuThreadPercentage");
					webThreadCpuPercentage = getPercentage(webThreadCpuPercentage,"webThreadCpuPercentage");
					rmiThreadCpuPercentage = getPercentage(rmiThreadCpuPercentage,"rmiThreadCpuPercentage");
					otherThreadCpuPercentage = getPercentage(otherThreadCpuPercentage,"otherThreadCpuPercentage");
					gcThreadCpuPercentage = getPercentage(gcThreadCpuPercentage,"gcThreadCpuPercentage");

					LowCpuThreadPercentage = new Double(lowCpuThreadPercentage);
					MediumCpuThreadPercentage = new Double(mediumCpuThreadPercentage);
					HighCpuThreadPercentage = new Double(highCpuThreadPercentage);
					WebThreadCpuPercentage = new Double(webThreadCpuPercentage);
					RMIThreadCpuPercentage = new Double(rmiThreadCpuPercentage);
					OtherThreadCpuPercentage = new Double(otherThreadCpuPercentage);
					GCThreadCpuPercentage = new Double(gcThreadCpuPercentage);

					// Success and the new state string are both set only after every measure is
					// filled, so a failure anywhere above keeps the previous run's state for the
					// next call.
					isJarSuccess = true;
					setCurrentValue(sb.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (mode_type.equalsIgnoreCase("Snmp")) {
			try {
				// SNMP mode fills the inherited lhs/rhs arrays from one walk of the thread table.
				// Each row is routed by the prefix of its lhs: "1.0" to "6.0" are scalars read
				// through getRHS(0) to getRHS(5), and "10.1.x" are per-thread columns.
				if (runSnmpCmdForOid(threadOID) ) {
					boolean isCpuTimeEnabled = false;
					boolean isContentionMonitoringEnabled = false;

					int flagCpu = 0;
					int flagConMon = 0;
					int totalNum = 0;
					int numLive = 0;
					int numBlocked = 0;
					int numWaiting = 0;
					int numTimedWaiting = 0;
					int numLow = 0;
					int numMiddle = 0;
					int numHigh = 0;
					long uptimeDiff = 0; //Uptime elapsed since the previous run
					long totalStarted = 0;

					String cpuTime = "Not Available";
					String blocktime = "Not Available";
					String waittime = "Not Available";

					ArrayList threadIds  = new ArrayList();
					ArrayList threadState = new ArrayList();
					ArrayList threadBlockedCount = new ArrayList();
					ArrayList blockedCountTime = new ArrayList();
					ArrayList threadWaitedCount = new ArrayList();
					ArrayList waitedCountTime = new ArrayList();
					ArrayList threadCpuTime = new ArrayList();
					ArrayList threadName = new ArrayList();
					ArrayList deadLocks = new ArrayList();

					ArrayList allThreadNames = new ArrayList();
					ArrayList lockNames = new ArrayList();
					threads_runnable_info = new ArrayList();
					threads_waiting_info = new ArrayList();
					threads_blocked_info = new ArrayList();
					threads_timed_waiting_info = new ArrayList();
					threads_cpu_utils_high_info = new ArrayList();
					threads_cpu_utils_medium_info = new ArrayList();
					threads_cpu_utils_low_info = new ArrayList();
					deadlock_threads_info = new ArrayList();

			        		//For Getting the Previous Value 
					Hashtable prevValueTable = new Hashtable();
					blockingThreadsId           = new HashSet();
				        NumberOfThreadsBlocking     = new Double(-5);
					for (int i = 0; i < lhs.length; i++) {
						if (lhs[i].startsWith("1.0")) {
							TotalNumberOfThreads = new Double(getRHS(0));
                    

						} else if (lhs[i].startsWith("2.0")) {
							TotalDaemonThreadCount = new Double(getRHS(1));

						} else if (lhs[i].startsWith("3.0")) {
							NumberOfPeakThreadCount = new Double(getRHS(2));

						} else if (lhs[i].startsWith("4.0")) {
							totalStarted = Long.parseLong(getRHS(3));

						} else if (lhs[i].startsWith("5.0")) {
							// A flag value of 3 turns the feature on and 1 turns it off; any other
							// value leaves it off.
							flagCpu = Integer.parseInt(getRHS(4));
							if(flagCpu==1){
								isCpuTimeEnabled=false;

							}else if(flagCpu==3){
								isCpuTimeEnabled=true;
							}
						} else if (lhs[i].startsWith("6.0")) {
							flagConMon = Integer.parseInt(getRHS(5));

							if(flagConMon==1){
								isContentionMonitoringEnabled=false;

							}else if(flagConMon==3){
								isContentionMonitoringEnabled = true;
							}

						}

						else if (lhs[i].startsWith("10.1.2")) { //thread id
							threadIds.add(rhs[i]);
						} else if (lhs[i].startsWith("10.1.3")) { //thread states
							// Encoded state strings are mapped to state names by exact match. An
							// unmatched value gives an empty state, so that thread is counted in
							// no state list.
							String s = (String)rhs[i];
							String thisState = new String();
							if (s.equals("0x01 0x00")) {
								thisState = "TIMED_WAITING";
							} else if (s.equals("0x02 0x00")) {
								thisState = "WAITING";
							} else if (s.equals("0x90 0x00") || s.equals("0x10 0x00")) {
								thisState = "RUNNABLE";
							} else if (s.equals("0x08 0x00") ) {
								thisState = "BLOCKED";
							}
							threadState.add(thisState);
						} else if (lhs[i].startsWith("10.1.4")) {
							threadBlockedCount.add(rhs[i]);
						} else if (lhs[i].startsWith("10.1.5")) {
							blockedCountTime.add(new Double(getRHS(i)));
						} else if (lhs[i].startsWith("10.1.6")) {
							threadWaitedCount.add(rhs[i]);
						} else if (lhs[i].startsWith("10.1.7")) {        //get the waited count time
							waitedCountTime.add(new Double(getRHS(i)));
						} else if (lhs[i].startsWith("10.1.8")) { //get the cputime of the thread
							threadCpuTime.add(new Double(getRHS(i)));
						} else if (lhs[i].startsWith("10.1.9")) {
							threadName.add(rhs[i]);
							// Kept as "<lhs suffix after 6 characters>=<name>" so deadlock values
							// can be matched to thread names by prefix below.
							allThreadNames.add(lhs[i].substring(6) + "=" + rhs[i]);
						} else if (lhs[i].startsWith("10.1.10")) {
							// An empty lock name is stored as "-", which the row builder below
							// treats as having no lock.
							if (rhs[i].length() == 0 ) {
								lockNames.add("-");
							} else 
								lockNames.add(rhs[i]);
						} else if (lhs[i].startsWith("10.1.11")) {
							deadLocks.add(rhs[i]);
						}
					}

					ArrayList deadLockThreadNames = new ArrayList();

					if (deadLocks != null && deadLocks.size() > 0) {
						for (int z=0; z<deadLocks.size(); z++) {
							String thisStr = (String)deadLocks.get(z);
							// ".0.0" means no entry and is stored as "-". Any other value has
							// threadOID plus 7 characters stripped, and the first thread-name
							// entry starting with the rest supplies the name. This list is read by
							// index below as thread i's lock owner.
							if (!thisStr.equals(".0.0")) {
								thisStr = thisStr.substring((threadOID.length()+7));
								for (int k=0; k<allThreadNames.size(); k++) {
									String tmpStr = (String)allThreadNames.get(k);
									if (tmpStr.startsWith(thisStr)) {
										tmpStr = tmpStr.substring(tmpStr.indexOf("=")+1);
										deadLockThreadNames.add(tmpStr);
										break;
									}
								}
							}
							else {
								deadLockThreadNames.add("-");
							}
						}
						allThreadNames = null;
					}

					StringBuffer sb = new StringBuffer();
					boolean first = true;

					long lastuptime = 0;
					long startedThreadDiff = 0;
					long previousTotalStarted = 0;

			        //Read the previous uptime and started thread count
					String s = getPreviousValue();

					if(s != null && s.length() > 0) {
						try {
							if(s.indexOf("#") > -1) {
								String str = s.substring(0,s.indexOf("#")).trim();
								if(str != null && str.indexOf("|") > -1) {
									lastuptime = Long.parseLong(str.substring(0,str.indexOf("|")));
									previousTotalStarted = Long.parseLong(str.substring(str.indexOf("|")+1));
								}
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}

					// A failed uptime query returns -1, which clears lastuptime the same way as in
					// jar mode.
					long uptime = getJVMRunTime();
					if(uptime < 0) {
						lastuptime = 0;
					}

					if(uptime < lastuptime) {
						uptimeDiff = uptime;
					} else {
						uptimeDiff = uptime - lastuptime;
					}
					sb.append(uptime);

					if(previousTotalStarted == 0) {
						startedThreadDiff = totalStarted;
					} else {
						startedThreadDiff = totalStarted - previousTotalStarted;
						if(startedThreadDiff < 0) { // in case of JVM or PC restart
							startedThreadDiff = totalStarted;
						}
					}

					TotalStartedThreadCount = new Double(startedThreadDiff);

					//Append totalStarted value into the buffer
					sb.append("|" + totalStarted);

					// Rows are processed up to the smaller of the id and name column sizes, and
					// the total is replaced by that size when they differ.
					int size = 0;
					if (threadName.size() >= threadIds.size() ) {
						size = threadIds.size();
					} else {
						size = threadName.size();
					}
					if(TotalNumberOfThreads.intValue() != size) {
						TotalNumberOfThreads = new Double(size);
					}

					double lparPercentCpu = 0;

					// Unlike jar mode, the ids here are not trimmed and there is no "$$" part to
					// split off.
					if((isCpuTimeEnabled||isContentionMonitoringEnabled) && s != null && s.length() > 0) {
						try {
							if(s.indexOf("#") > -1) {
								String str = s.substring(s.indexOf("#") + 1);

								if(str != null && str.length() > 0) {
									StringTokenizer stc = new StringTokenizer(str, "~" );
									while (stc.hasMoreTokens()) {
										String thisToken = stc.nextToken();
										String infoName = thisToken.substring(0,thisToken.indexOf("|"));
										String infoValues = thisToken.substring(thisToken.indexOf("|")+1);

										prevValueTable.put(infoName, infoValues);
									}
								}
							}
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}

			        //Get the percent CPU from LPAR only in case OS is AIX
					if(targetJVMOsName.equalsIgnoreCase("aix")) {
						// The pid is the part of the name value before '@'. A failed query gives
						// null, and then no LPAR value is read.
						String pid = getProceesID();
						if (pid != null) {
							Double thisValue = getPercentCpuFromLPAR(pid);
							if (thisValue != null) {
								lparPercentCpu = thisValue.doubleValue();
								if (lparPercentCpu < 0) {
				  					isLpar = false;
				  				}
							}
						}
					}

					long allThreadCpuTime = 0;
					// Same pre-pass as in jar mode: adds the positive CPU deltas of all rows into
					// allThreadCpuTime, the base for the LPAR share.
					if (isLpar && isCpuTimeEnabled) {
						for (int i=0; i<size; i++) {
							String tId = (String)threadIds.get(i);
							long cputime = ((Double)threadCpuTime.get(i)).longValue();

							long prevThreadCpuTime = 0;
							long threadCpuDiff = 0;

							if(prevValueTable != null && prevValueTable.size() > 0) {
								try {
									if(prevValueTable.containsKey(tId)) {
										String st = (String)prevValueTable.get(tId);
										StringTokenizer sTok = new StringTokenizer(st,":");

										// SNMP history entries must have exactly three tokens,
										// cpu, blocked and waited, which is what this mode writes.
										if(sTok != null && sTok.countTokens() == 3) {
											try {
												prevThreadCpuTime = Long.parseLong(sTok.nextToken());
											} catch(NumberFormatException e) {
												prevThreadCpuTime = 0;
											}
										}
									}
								} catch(Exception ex) {
									ex.printStackTrace();
								}
							}

							if(cputime > prevThreadCpuTime) {
								threadCpuDiff = cputime - prevThreadCpuTime;
								allThreadCpuTime = allThreadCpuTime + threadCpuDiff;
							}
						}
					}

					threads_Cpu_Util_Low = getLowCpuMin();

					for (int i=0; i<size; i++) {
						long blockedTime = 0;
						long waitedTime = 0;
						long prevThreadCpuTime = 0;
						long prevBlockedTime = 0;
						long prevWaitedTime = 0;
						long threadCpuDiff = 0;
						long blockedDiff = 0;
						long waitedDiff = 0;

						double cpupercent = 0;
						double blockedPercent = 0;
						double waitedPercent = 0;

						int noOfProcessor = 0;

						String tName = (String)threadName.get(i);
						String tId = (String)threadIds.get(i);
						String tState = (String)threadState.get(i);

						//adding blocking and owner thread info
						String lName = (String)lockNames.get(i);

						// The lock-owner name is taken by position i from the deadlock name list
						// built above.
						StringBuffer threadStateBuffer = new StringBuffer(tState.toString());

						if( !lName.equals("-") ){
							threadStateBuffer.append ( " on " + lName.toString () );
						}

						String lockOwnerName = (String)deadLockThreadNames.get(i);
						if(!lockOwnerName.equals("-")){
							threadStateBuffer.append(" owned by: " + lockOwnerName.toString() );
						}

						long cputime = ((Double)threadCpuTime.get(i)).longValue();
						String blockedCount = (String)threadBlockedCount.get(i);
						String waitedCount = (String)threadWaitedCount.get(i);

						if(prevValueTable != null && prevValueTable.size() > 0) {
							try {
								if(prevValueTable.containsKey(tId)) {
									String st = (String)prevValueTable.get(tId);
									StringTokenizer sTok = new StringTokenizer(st,":");
									// A token that does not parse resets only that one previous
									// value to 0, so the other values keep their history.
									if(sTok != null && sTok.countTokens() == 3) {
										if(isCpuTimeEnabled) {
											try {
												prevThreadCpuTime = Long.parseLong(sTok.nextToken());
											} catch(NumberFormatException e) {
												prevThreadCpuTime = 0;
											}
										} else {
											sTok.nextToken();
										}
										if(isContentionMonitoringEnabled) {

										try {
											prevBlockedTime = Long.parseLong(sTok.nextToken());
										} catch(NumberFormatException e) {
											prevBlockedTime = 0;
										}
										try {
											prevWaitedTime = Long.parseLong(sTok.nextToken());
										} catch(NumberFormatException e) {
											prevWaitedTime = 0;
										}
										}
									}
								}
							} catch(Exception ex) {
								ex.printStackTrace();
							}
						}

						// With an LPAR, the thread's share is lparPercentCpu * delta /
						// allThreadCpuTime: 20% with a delta of 30 out of 100 gives 6%. A CPU time
						// lower than the saved one gives 0% under the LPAR.
						if(isCpuTimeEnabled){
							if(cputime < prevThreadCpuTime) {
								threadCpuDiff = cputime;
								if(isLpar) cpupercent = 0.0;
							} else {
								threadCpuDiff = cputime - prevThreadCpuTime;
								if(isLpar) cpupercent= lparPercentCpu * ((double)threadCpuDiff / allThreadCpuTime);
							}

							if(!isLpar) {
								// Without an LPAR the percentage is delta / uptimeDiff / 10000,
								// which is a percentage when CPU time is in nanoseconds and uptime
								// in milliseconds: 3,000,000,000 over 60000 gives 5, and 2.5 with
								// two processors. The processor count is queried through SNMP once
								// per thread; a result of 0 or 1 skips the division.
								cpupercent = ((((double)threadCpuDiff/uptimeDiff))/10000);
							  	noOfProcessor = getLocalProcessors();
							  	if(noOfProcessor > 1) {
									cpupercent = cpupercent/noOfProcessor;
						  		}
						  	}

							if(cpupercent > 100) cpupercent = 100;

							cpuTime = String.valueOf(threadCpuDiff/1000000L/1000.0);

							if(first) sb.append("#" + tId + "|" + cputime);
							else sb.append("~" + tId + "|" + cputime);
						} else {
						    if(first) sb.append("#" + tId + "|" + "None");
							else sb.append("~" + tId + "|" + "None");
						}

						if(isContentionMonitoringEnabled){
							blockedTime =  ((Double)blockedCountTime.get(i)).longValue();
							if(blockedTime < prevBlockedTime) {
								blockedDiff = blockedTime;
							} else {
								blockedDiff = blockedTime - prevBlockedTime;
							}

							// The blocked percentage truncates both parts to whole thousands: a
							// delta of 1500 over 60000 gives 1/60*100, about 1.67.
							blockedPercent = (((double)(blockedDiff / 1000))/(uptimeDiff / 1000)) * 100;
							if(blockedPercent > 100) blockedPercent = 100;

							blocktime = String.valueOf(blockedDiff/1000.0);
							sb.append(":" + blockedTime);

							waitedTime =  ((Double)waitedCountTime.get(i)).longValue();
							if(waitedTime < prevWaitedTime) {
								waitedDiff = waitedTime;
							} else {
								waitedDiff= waitedTime - prevWaitedTime;
							}

							// The waited percentage keeps the fraction of the delta: 1500 over
							// 60000 gives 1.5/60*100 = 2.5.
							waitedPercent = ( (waitedDiff / 1000.0 ) /( uptimeDiff/1000)) * 100;
							if(waitedPercent > 100) waitedPercent = 100;

							waittime = String.valueOf(waitedDiff/1000.0);
							sb.append(":" + waitedTime);

						} else {
							sb.append(":" + "None");
							sb.append(":" + "None");
						}

						first = false;

						// SNMP data carries no stack, so every SNMP row gets "Not Available" in
						// the stack cell.
						String stacktrace = "Not Available";

						if(tName.length() > 512) tName = tName.substring(0,507) + "...";

						StringBuffer threadInfoBuffer = new StringBuffer();
						threadInfoBuffer.append(tName).append("~").append(tId).append("~").append(threadStateBuffer.toString()).append("~")
								.append(cpuTime).append("~").append(formatValue(cpupercent)).append("~").append(blockedCount).append("~")
								.append(blocktime).append("~").append(formatValue(blockedPercent)).append("~").append(waitedCount).append("~")
								.append(waittime).append("~").append(formatValue(waitedPercent)).append("~").append(stacktrace);
						if(showThreadUserTime)
							threadInfoBuffer.append("~").append("0"); //user time is not available in SNMP mode, so zero is used

						String threadInfos = threadInfoBuffer.toString();

						if(tState.toString().compareToIgnoreCase("RUNNABLE") == 0) {
							numLive++;
							threads_runnable_info.add(threadInfos);
						} else if(tState.toString().compareToIgnoreCase("BLOCKED") == 0) {
							numBlocked++;
							threads_blocked_info.add(threadInfos);
						} else if(tState.toString().compareToIgnoreCase("WAITING") == 0) {
							numWaiting++;
							threads_waiting_info.add(threadInfos);
						} else if(tState.toString().compareToIgnoreCase("TIMED_WAITING") == 0) {
							numTimedWaiting++;
							threads_timed_waiting_info.add(threadInfos);
						}

						// The low count takes every thread from 0 up to the medium threshold, but
						// only threads at or above the low threshold get a row in the low list.
						if(cpupercent >= 0 && cpupercent < threads_Cpu_Util_Medium) {
							numLow++;
							if(cpupercent >= threads_Cpu_Util_Low)
							threads_cpu_utils_low_info.add(threadInfos);
						} else if(cpupercent >= threads_Cpu_Util_Medium && cpupercent < threads_Cpu_Util_High) {
							numMiddle++;
							threads_cpu_utils_medium_info.add(threadInfos);
						} else if(cpupercent >= threads_Cpu_Util_High) {
							numHigh++;
							threads_cpu_utils_high_info.add(threadInfos);
						}
					}

					// The new state string is saved before the per-state measures are filled. A
					// later exception here still leaves isSnmpSuccess false.
					setCurrentValue(sb.toString());

					NumberOfThreadsRunning = new Double(numLive);
					NumberOfThreadsBlocked = new Double(numBlocked);
					NumberOfThreadsWaiting = new Double(numWaiting);
					NumberOfThreadsTimedWaiting = new Double(numTimedWaiting);
					NumberOfLowCpuUtil = new Double(numLow);
					NumberOfMiddleCpuUtil = new Double(numMiddle);
					NumberOfHighCpuUtil = new Double(numHigh);
					LowCpuThreadPercentage      = new Double(-5);
					MediumCpuThreadPercentage   = new Double(-5);
					HighCpuThreadPercentage     = new Double(-5);
					WebThreadCpuPercentage      = new Double(-5);
					RMIThreadCpuPercentage      = new Double(-5);
					OtherThreadCpuPercentage    = new Double(-5);
					GCThreadCpuPercentage       = new Double(-5);

					isSnmpSuccess = true;

				}
			} catch (Exception e) {
				System.out.println(e.toString() + " in " + entity + " SNMP mode...");
			}
		}

		// With no branch succeeding, the measure is marked unknown for numOutputFields outputs.
		if (isJmxSuccess==false && isSnmpSuccess==false && isJarSuccess==false) {
			makeFalse();
			setUnknownMeasure(numOutputFields);
		} else {
			// Measures are positional: 12 base values, the seven CPU percentage measures only when
			// more than 12 outputs are configured, and the blocking count only when more than 19.
			measures.add(TotalNumberOfThreads);
			measures.add(NumberOfThreadsRunning);
			measures.add(NumberOfThreadsBlocked);
			measures.add(NumberOfThreadsWaiting);
			measures.add(NumberOfThreadsTimedWaiting);
			measures.add(NumberOfLowCpuUtil);
			measures.add(NumberOfMiddleCpuUtil);
			measures.add(NumberOfHighCpuUtil);

			measures.add(NumberOfPeakThreadCount);
			measures.add(TotalStartedThreadCount);
			measures.add(TotalDaemonThreadCount);
			measures.add(DeadLockThreadCount);
			if(numOutputFields > 12) {
				measures.add(LowCpuThreadPercentage);
				measures.add(MediumCpuThreadPercentage);
				measures.add(HighCpuThreadPercentage);
				measures.add(WebThreadCpuPercentage);
				measures.add(RMIThreadCpuPercentage);
				measures.add(OtherThreadCpuPercentage);
				measures.add(GCThreadCpuPercentage);
				if(numOutputFields > 19){
					measures.add(NumberOfThreadsBlocking);
				}	

			}

			addNewMeasure(measures);
		}

		return;
	}

	/**
	 * Returns -1 when the SNMP query fails, otherwise the first value parsed as a long.
	 */
	private long getJVMRunTime() {
		long uptime = 0;

		if (runSnmpCmdForOid(upTimeOID)) {
			uptime = Long.parseLong(getRHS(0));
		}
		else {
			return -1;
		}
		return uptime;
	}

	/**
	 * Returns the part of the first value before '@', or null when the query fails.
	 */
	private String getProceesID() {

		String name = null;

		if (runSnmpCmdForOid(nameOID)) {
			name = rhs[0];
			name = name.substring(0,name.indexOf("@"));
		}
		else {
			return null;
		}
		return name;
	}

	/**
	 * Returns 0 when the query fails, which callers treat the same as a single processor.
	 */
	private int getLocalProcessors(){

		int noOfProcessors = 0;

		if (runSnmpCmdForOid(noProcessorOID)) {
			noOfProcessors = Integer.parseInt(getRHS(0));
		}

		return noOfProcessors;
	}

	/**
	 * Sorts rows by CPU percentage, highest first. Each row is split on "~" into a flat cell list;
	 * rows whose cell count is not exactly totalCols are dropped, and StringTokenizer skips empty
	 * cells, so a row with an empty cell is dropped too. The sorted cells are rebuilt into rows,
	 * each cell followed by "~". When flag is set, the rows are cut to no_Of_Top_Threads and
	 * blocking-owner rows ranked below the cut are added back.
	 */
	private ArrayList sortPercentageCPUTime(ArrayList arrList, boolean flag) {

		ArrayList result = new ArrayList();
		if (arrList == null || arrList.size() == 0) {
			return result;
		}

		ArrayList sortList = new ArrayList();

		//To add thread info and its offset ...
		Hashtable threadIdTable = new Hashtable();

		// The column count must match the rows built in computeMeasures, where the user-time cell
		// is added under showThreadUserTime.
		int totalCols = 12;
		// if show thread user time is true then 13 colums are there
		// else 12 columns
        	if(isShowThreadUserTime()){
			totalCols = 13;
        	}

		for (int k=0; k<arrList.size(); k++) {
			String tmpLine = (String)arrList.get(k);
			StringTokenizer st = new StringTokenizer(tmpLine, "~");
			int countTokens = st.countTokens();
			if (countTokens == totalCols) {
				String threadName = st.nextToken();
				String threadId = st.nextToken();

				// The original row text is kept by thread id so that blocking-owner rows can be
				// re-added below in their unsorted form.
				threadIdTable.put(threadId, tmpLine);

				result.add(threadName);
				result.add(threadId);
				while(st.hasMoreTokens()) {
					result.add(st.nextToken());
				}
			}
		}

		EgSorter egSort = new EgSorter(result,totalCols);

		sortList = new ArrayList();
		// Index 4 of the flat list is the first row's CPU percentage cell. When it reads "Not
		// Available", column 9 is the sort key instead of 5.
		String checkCol = (String)result.get(4);
		int sortCol = 5;

		if (checkCol.equals("Not Available")) {
			sortCol = 9;
		}
		sortList = (ArrayList)egSort.sort(sortCol,"Double","desc");
		result.clear();

		// Every totalCols sorted cells form one row. The row is closed when the next row's first
		// cell arrives, or at the last cell.
		StringBuffer sb = new StringBuffer();
		ArrayList idList = new ArrayList();
		for (int k=0; k<sortList.size(); k++) {
			String ele = (String)sortList.get(k);
			if(k % totalCols == 0 && k != 0) {
				result.add(sb.toString());
				sb = new StringBuffer();
				sb.append(ele + "~");
			} else {
				sb.append(ele + "~");
				if(k == sortList.size() - 1) {
					result.add(sb.toString());
				}

				// Cell 1 of each row is the thread id, so idList follows the sorted row order and
				// an id's index is its rank.
				if(flag && k % totalCols == 1) {
					idList.add(ele);
				}
			}
		}

		// For example, with a limit of 2, sorted ids 5, 7, 9, 3 and blocking owner 3: id 3 has
		// rank 3, which is at or beyond 2, so the result holds the rows of 5 and 7 followed by the
		// stored row of 3.
		if (flag && no_Of_Top_Threads != -1 && result.size() > no_Of_Top_Threads) {
			List topList = result.subList(0,no_Of_Top_Threads);
			Iterator itr = blockingThreadsId.iterator();
			ArrayList storePosition = new ArrayList();

			while(itr.hasNext()){
				String blockingId = (String)itr.next();

				if(idList.contains(blockingId)) {
					int position = idList.indexOf(blockingId);
					if(position >= no_Of_Top_Threads) {
						storePosition.add(new Integer(position));
					}
				}
			}

			// Ranks past the limit are sorted ascending, so re-added owner rows keep their CPU
			// order. Adding through the subList view inserts them into the backing list right
			// after the first no_Of_Top_Threads rows.
			if(storePosition != null && storePosition.size() > 0) {
				egSort = new EgSorter(storePosition,1);
				ArrayList sortedPosList = (ArrayList)egSort.sort(1,"Integer","asc");
				int pos;
				String posID,posValue;
				for(int k = 0; k < sortedPosList.size(); k++) {
					pos = ((Integer)sortedPosList.get(k)).intValue();
					posID = (String)idList.get(pos);
					posValue = (String)threadIdTable.get(posID);
					if(posValue != null) {
						topList.add(posValue);
					}
				}
			}
			// The view is copied into a new list, which drops the rows past the limit that were
			// not re-added.
			result = new ArrayList(topList);
		}

		return result;
	}

	/**
	 * Running, waiting and timed-waiting lists pass true and get the top-N cut with blocking
	 * owners added back. The other getters pass false and return every valid row, sorted.
	 */
	public ArrayList getRunningThreads() {
		return sortPercentageCPUTime(threads_runnable_info, true);
	}

	public ArrayList getWaitingThreads() {
		return sortPercentageCPUTime(threads_waiting_info, true);
	}

	public ArrayList getBlockedThreads() {
		return sortPercentageCPUTime(threads_blocked_info, false);
	}

	public ArrayList getTimedWaitingThreads() {
		return sortPercentageCPUTime(threads_timed_waiting_info, true);
	}

	public ArrayList getLowCpuTimeThreads() {

		return sortPercentageCPUTime(threads_cpu_utils_low_info, false);
	}

	public ArrayList getMediumCpuTimeThreads() {
		return sortPercentageCPUTime(threads_cpu_utils_medium_info, false);
	}

	public ArrayList getHighCpuTimeThreads() {
		return sortPercentageCPUTime(threads_cpu_utils_high_info, false);
	}

	public ArrayList getDeadLockedThreads() {
		return sortPercentageCPUTime(deadlock_threads_info, false);
	}

	public ArrayList getBlockingThreads() {
	
		return sortPercentageCPUTime(threads_blocking_info, false);
	}

	/**
	 * Expands a table whose single key is the long[] of thread ids and whose value is
	 * long[][]{cpuTimes, userTimes} into a table mapping each id to long[]{cpu, user}. Only the
	 * first key is checked. Any other table is returned unchanged, and a failure part-way also
	 * returns the input unchanged.
	 */
	private Hashtable getCpuAndUserTime(Hashtable allCPUtimeTable) {

		Object keyObject = null;
		boolean constructTime = false;

		Set keys = allCPUtimeTable.keySet();
		Iterator itr = keys.iterator();
		if (itr.hasNext()) {
			keyObject = itr.next();
			if (keyObject instanceof long[]) {
					constructTime = true;
			}
		}
		if (constructTime) {
			Hashtable timeTable = new Hashtable();
			try {
				long[][] timeArray = (long[][])allCPUtimeTable.get(keyObject);
				if (timeArray != null) {
					long[] ids = (long[])keyObject;
					long[] allCputime = timeArray[0];
					long[] allUsertime = timeArray[1];

					// A negative time becomes 0, and a missing array or an index past its end
					// leaves -1. Ids {11,12} with cpu {100,-1} and user {40,20} give 11 to
					// {100,40} and 12 to {0,20}.
					for (int i=0; i<ids.length; i++) {
						Long threadIdObj = new Long(ids[i]);
						long cputime = -1;
						long usertime = -1;
						try {
							if (allCputime != null) {
								if (allCputime[i] >= 0) cputime = allCputime[i];
								else cputime = 0;
							}
						} catch (Exception e) {}
						try {
							if (allUsertime != null) {
								if (allUsertime[i] >= 0) usertime = allUsertime[i];
								else usertime = 0;
							}
						} catch (Exception e) {}
						long[] resultArray = new long[]{cputime, usertime};
						timeTable.put(threadIdObj, resultArray);
					}
					allCPUtimeTable = timeTable;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return allCPUtimeTable;
	}

	/**
	 * Looks only at the value of the first key. A long[] means the table holds {cpu, user} pairs,
	 * as produced by getCpuAndUserTime; an empty table gives false.
	 */
	private boolean isThreadUserTimeExists(Hashtable allCPUtimeTable) {

		boolean exists = false;

		Set keys = allCPUtimeTable.keySet();
		Iterator itr = keys.iterator();
		if (itr.hasNext()) {
			Object valueObj = allCPUtimeTable.get(itr.next());
			if (valueObj != null && valueObj instanceof long[]) {
					exists = true;
			}
		}
		return exists;
	}
}
