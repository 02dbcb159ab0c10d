import com.eg.EgInstallInfo;
import java.util.Hashtable;

/**
 * This class is helper class for Asynchronous Thread for JVMInstrumentation class
 * methods.
 */
public class JvmHelperThread
	extends Thread {

	/** Name of the EG-entity being processed. */
	private String entity;

	/** Hashtable that has the speciafied JVMInstrumentation class method result. */
	private Hashtable result;

	/** True only if the speciafied JVMInstrumentation class method has been invoked. */
	private boolean done = false;

	/** True if would indicate that the specified JVMInstrumentation class method is invoked without any exception. */
	private boolean status = false;

	/** Status code shows the status of pulled data. */
	private int statusCode = 0;

	/** String of JVM connection URL. */
	private String urlStr;

	/** String specifying the user name of the JVM remote host. */
	private String userName;

	/** String specifying the user password of the JVM remote host. */
	private String password;

	private String serverType = "";

	/** Object of JVMInstrumentation. */
	private Object testObject;

	/** Percentage of used memory after GC. */
	private double leakPercentageLimit;

	/* Defined to measure JMX connection latency and hung detection. */
	private long startTime = -1l;

	/** Process id. */
	private String jvmPID = null;

	/** true is the connectd JVM is IBM JVM. */
	private boolean isIBM = false;

	/** true if execution is in AMH mode. */
	private boolean isAMH = false;

	/**
	 * Constructor with initialization.
	 * 
	 * @param entity
	 *            String Name of the EG-entity being processed.
	 * @param testObject
	 *            Object of JVMInstrumentation.
	 * @param urlStr
	 *            String of JVM connection URL.
	 * @param userName
	 *            String specifying the user name of the JVM remote host.
	 * @param password
	 *            String specifying the user password of the JVM remote host.
	 */
	public JvmHelperThread(String entity, Object testObject, String urlStr, String userName, String password) {

		this.entity = entity;
		this.testObject = testObject;
		this.urlStr = urlStr;
		this.userName = userName;
		this.password = password;
		this.setName("JvmHelperThread-" + entity);
		this.setDaemon(true);
		// The thread starts inside the constructor, so every field must be set before this call.
		this.start();
	}

	/**
	 * Constructor with initialization.
	 * 
	 * @param entity
	 *            String Name of the EG-entity being processed.
	 * @param testObject
	 *            Object of JVMInstrumentation.
	 * @param urlStr
	 *            String of JVM connection URL.
	 * @param userName
	 *            String specifying the user name of the JVM remote host.
	 * @param password
	 *            String specifying the user password of the JVM remote host.
	 * @param leakPercentageLimit
	 *            Percentage of used memory after GC.
	 */
	public JvmHelperThread(String entity, Object testObject, String urlStr, String userName, String password,
		double leakPercentageLimit) {

		this.entity = entity;
		this.testObject = testObject;
		this.urlStr = urlStr;
		this.userName = userName;
		this.password = password;
		this.leakPercentageLimit = leakPercentageLimit;
		this.setDaemon(true);
		this.setName("JvmHelperThread-" + entity);
		this.start();
	}

	/**
	 * Constructor with initialization.
	 * 
	 * @param entity
	 *            String Name of the EG-entity being processed.
	 * @param testObject
	 *            Object of JVMInstrumentation.
	 * @param urlStr
	 *            String of JVM connection URL.
	 * @param userName
	 *            String specifying the user name of the JVM remote host.
	 * @param password
	 *            String specifying the user password of the JVM remote host.
	 * @param isAMH
	 *            true if execution is in AMH mode.
	 */
	public JvmHelperThread(String entity, Object testObject, String urlStr, String userName, String password, boolean isAMH) {

		this.entity = entity;
		this.testObject = testObject;
		this.urlStr = urlStr;
		this.userName = userName;
		this.password = password;
		this.isAMH = isAMH;
		this.setDaemon(true);
		this.setName("JvmHelperThread-" + entity);
		this.start();
	}

	/**
	 * Constructor with initialization.
	 * 
	 * @param entity
	 *            String Name of the EG-entity being processed.
	 * @param testObject
	 *            Object of JVMInstrumentation.
	 * @param urlStr
	 *            String of JVM connection URL.
	 * @param userName
	 *            String specifying the user name of the JVM remote host.
	 * @param password
	 *            String specifying the user password of the JVM remote host.
	 * @param serverType
	 *            type of the monitored server.
	 */
	public JvmHelperThread(String entity, Object testObject, String urlStr, String userName, String password, String serverType) {

		this.entity = entity;
		this.testObject = testObject;
		this.urlStr = urlStr;
		this.userName = userName;
		this.password = password;
		this.serverType = serverType;
		// Assigns the field to itself, so leakPercentageLimit stays 0.0 here.
		this.leakPercentageLimit = leakPercentageLimit;
		this.setDaemon(true);
		this.setName("JvmHelperThread-" + entity);
		this.start();
	}

	/**
	 * Returns Hashtable that has the speciafied JVMInstrumentation class method result.
	 * 
	 * @return Hashtable Hashtable that has the speciafied JVMInstrumentation class method
	 *         result.
	 */
	public Hashtable getResult() {
		return result;
	}

	/**
	 * Returns true only if the speciafied JVMInstrumentation class method has been
	 * invoked.
	 * 
	 * @return boolean true only if the speciafied JVMInstrumentation class method has
	 *         been invoked.
	 * @see #done
	 */
	public boolean isDone() {
		return done;
	}

	/**
	 * Returns status.
	 * 
	 * @return boolean true if status is ok else returns false.
	 * @see #status
	 */
	public boolean isStatus() {
		return status;
	}

	/**
	 * Returns status code.
	 * 
	 * @return int the status code.
	 * @see #status
	 */
	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Starts Asynchronous Thread processing to create connection to JVM and invoke the
	 * JVMInstrumentation class methods.
	 */
	public void run() {

		// A null entity returns at once without setting done, so a poller waiting on isDone never
		// sees true.
		if (entity == null) { // Return if entity is null
			return;
		}

		// Starts empty so an entity name that matches no branch still yields an empty table rather
		// than null.
		result = new Hashtable();

		AMHBase amhObj = null;
		// The cast happens before the try block, so a testObject that is not JVMInstrumentation
		// throws from run without setting done.
		JVMInstrumentation jvmObj = (JVMInstrumentation) testObject;

		try {

			if (isAMH) {

				// AMH mode needs testObject to be both AMHBase and JVMInstrumentation; a failed
				// cast lands in the catch with code -100.
				amhObj = (AMHBase) testObject;

				boolean connectStatus = jvmObj.connectToJVM(urlStr, userName, password);

				if (connectStatus) {

					if (entity.equals("AMHJMSConnTest")) {
						result = amhObj.pullJmsConnectionDetails();
					}
					else if (entity.equals("AMHCrySvcTest")) {
						result = amhObj.pullCryptoServiceDetails();
					}
					else if (entity.equals("AMHFileSvcTest")) {
						result = amhObj.pullFileServiceDetails();
					}
					else if (entity.equals("AMHInpChnsTest")) {
						result = amhObj.pullInputChannelDetails();
					}
					else if (entity.equals("AMHJMSQTest")) {
						result = amhObj.pullJMSQueueDetails();
					}
					else if (entity.equals("AMHJMSSvcTest")) {
						result = amhObj.pullJMSServiceDetails();
					}
					else if (entity.equals("AMHPQSvcTest")) {
						result = amhObj.pullProcessQueueDetails();
					}
					else if (entity.equals("AMHSAGCltSvcTest")) {
						result = amhObj.pullSAGClusterDetails();
					}
					else if (entity.equals("AMHSealBlkTest")) {
						result = amhObj.pullSealQueueDetails();
					}
					else if (entity.equals("AMHSNFInpChnTest")) {
						result = amhObj.pullSNFInputChannelDetails();
					}
					else if (entity.equals("AMHSNFQMsgTest")) {
						result = amhObj.pullSNFQueueMsgDetails();
					}
					else if (entity.equals("AMHSNFQSvcTest")) {
						result = amhObj.pullSNFQueueSrvDetails();
					}
					else if (entity.equals("AMHSwiftConnTest")) {
						result = amhObj.pullSwiftConnDetails();
					}

					done = true;
					status = true;
					statusCode = 100;
				}
				else { // connection failed, status code 50

					done = true;
					status = false;
					statusCode = 50;
				}

				jvmObj.closeJVMConn();
				// The connection is closed before this return, and the finally block closes it
				// again.
				return;

			}

			if (entity.equals("JmxConnectorTest")) {
				// Timed only for this entity, so BEGIN and END bracket the connect call and the
				// PID lookup.
				startTime = System.currentTimeMillis();
			}

			boolean connectStatus = jvmObj.connectToJVM(urlStr, userName, password);

			if (connectStatus) {

				if (entity.equals("JvmUptimeTest")) {
					result = jvmObj.pullUptimeStatistics("jmx", 0);
				}
				else if (entity.equals("JvmClassInfoTest")) {
					result = jvmObj.pullClassLoadingStatistics();
				}
				else if (entity.equals("JvmCpuTest")) {
					result = jvmObj.pullResourcesStatistics();
				}
				else if (entity.equals("JvmThreadTest")) {
					result = jvmObj.pullThreadStatistics();
				}
				else if (entity.equals("JvmGCDetailsTest")) {
					result = jvmObj.pullGCStatistics();
				}
				else if (entity.equals("JvmSummaryTest")) {
					result = jvmObj.pullJvmSummaryDetails();
				}
				else if (entity.equals("JvmMemoryDetailsTest")) {
					result = jvmObj.pullMemoryStatistics();
					jvmPID = jvmObj.getPID();
					isIBM = jvmObj.isIBMJvmRunning();
				}
				else if (entity.equals("JvmMemPoolGCTest")) {
					result = jvmObj.pullFullGCStatistics();
				}

				// JMX Connectivity //
				else if (entity.equals("JmxConnectorTest")) {

					long endTime = System.currentTimeMillis();

					// get JVM PID //
					String jvmPID = jvmObj.getPID();

					if (jvmPID != null) {
						result.put("PID", jvmPID);
						result.put("BEGIN", new Long(startTime));
						result.put("END", new Long(endTime));
					}
					else {

						// Without a PID, these two server types still report timing with PID "0";
						// others return an empty table.
						if (serverType.equalsIgnoreCase("SAP_BOBI")
								|| serverType.equalsIgnoreCase("SAP_BODS")) {

							result.put("PID", "0");
							result.put("BEGIN", new Long(startTime));
							result.put("END", new Long(endTime));
						}
					}
				}
				else if (entity.equals("JiraEntityTest")) {

					result = jvmObj.getJiraJMXEntityMetrics("com.atlassian.jira:type=entity.*");

				}
				// Jvm FileDescriptor
				else if (entity.equals("JvmFileDescriptorTest")) {

					result = jvmObj.pullFileDescriptorStatistics();
				}
				// Jvm Full GC notification Test
				else if (entity.equals("JVMGCTest")) {

					result = jvmObj.pullFullGCNotification();
				}
				// Confluence Container Metrics(Index) Test
				else if (entity.equals("ConfluIndexTest")) {
					result = jvmObj.confluenceContainerMetrics("Confluence:name=IndexingStatistics");
				}
				// Confluence Container Metrics(MailTaskQueue) Test
				else if (entity.equals("ConfluMTTest")) {
					result = jvmObj.confluenceContainerMetrics("Confluence:name=MailTaskQueue");
				}
				// Confluence Container Metrics(ScheduledJobsStatistics) Test
				else if (entity.equals("ConfluSJobsTest")) {
					result = jvmObj.confluenceContainerMetrics("Confluence:name=SchedulingStatistics");
				}
				// Confluence Container Metrics(MailServerStatistics) Test
				else if (entity.equals("ConfluMSTest")) {
					result = jvmObj.confluenceMailServerMetrics();
				}
				// Confluence Container Metrics(Request Statistics) Test && Datablase latency
				else if (entity.equals("ConfluRStatsTest")) {
					String mbeanObjName = "Confluence:name=RequestMetrics";
					String val = jvmObj.confluenceDatabaseLatency("Confluence:name=SystemInformation");
					result = jvmObj.confluenceContainerMetrics(mbeanObjName);
					// Hashtable.put throws on a null value, which ends this run with code -100.
					result.put("DatabaseExampleLatency", val);
				}
				// Confluence Container Metrics(JvmInfo) cf
				else if (entity.equals("JvmConfigInfo_cf")) {
					result = jvmObj.pullJvmInfoStatistics();
				}
				// Confluence Container Metrics(MemoryPoolDetails) cf
				else if (entity.equals("JvmMemoryPools_cf")) {
					// Always passes false.
					boolean cf = false;
					result = jvmObj.pullMemoryPoolStatistics(cf);
				}
				// Confluence Container Metrics(SystemInformation) cf
				else if (entity.equals("ConfluSystemInfo_cf")
						|| entity.equals("ConfluPluginsInfo_cf")) {

					result = jvmObj.confluenceContainerMetrics("Confluence:name=SystemInformation");
				}
				else if (entity.equals("JvmMemoryLeakTest")) {
					// testObject must also be a JvmMemoryLeakTest here, or the cast fails with
					// code -100.
					JvmMemoryLeakTest jvmLeakObj = (JvmMemoryLeakTest) testObject;
					long timeIn = System.currentTimeMillis();

					String fileSeparator = "/";
					// OS names starting with lowercase "win" pick a backslash; other values use
					// "/".
					if (jvmObj.targetJVMOsName.startsWith("win")) {
						fileSeparator = "\\";
					}

					// heap dump file under <install dir>/agent/logs
					String heapDumpFileName = EgInstallInfo.getInstallDir() + fileSeparator + "agent" + fileSeparator + "logs"
							+ fileSeparator + jvmObj.targetHost + "_" + jvmObj.portNo + "_" + timeIn + ".hprof";

					result = jvmLeakObj.topObjectsByRetainedSize(heapDumpFileName, true, 20, leakPercentageLimit);
				}
				else {// Activemq
					// Any entity not matched above reaches this cast, so a non-ActiveMQBase object
					// raises ClassCastException and code -100, even when the name does not start
					// with "ActiveMQ".
					ActiveMQBase amqObj = (ActiveMQBase) testObject;

					if (entity.startsWith("ActiveMQ")) {

						if (entity.equals("ActiveMQQueueTest")) {
							result = amqObj.serverMetricCollection("org.apache.activemq:type=Broker,destinationType=Queue,destinationName=*,*",
									ActiveMQBase.queueOrTopicAttributeNames);
						}
						else if (entity.equals("ActiveMQTopicTest")) {
							result = amqObj.serverMetricCollection("org.apache.activemq:type=Broker,destinationType=Topic,destinationName=*,*",
									ActiveMQBase.queueOrTopicAttributeNames);
						}
						else if (entity.equals("ActiveMQStatusTest")) {
							result = amqObj.getActiveMQStatus(new String[] { "org.apache.activemq:type=Broker,service=Health,*",
									"org.apache.activemq:type=Broker,brokerName=*",
									"org.apache.activemq:type=Broker,brokerName=*,connector=clientConnectors,connectorName=*,*" },
									new String[] { "health", "broker", "connector" });
						}
						else if (entity.equals("ActiveMQBrokerTest")) {
							result = amqObj.serverMetricCollection("org.apache.activemq:type=Broker,brokerName=*",
									ActiveMQBase.BrokerAttributeNames);
						}
					}
				}

				// Success is reported even when no branch matched the entity.
				done = true;
				status = true;
				statusCode = 100;

			}
			else { // connection failed, status code 50

				done = true;
				status = false;
				statusCode = 50;
			}

		}
		catch (Exception e) { // status code -100
			done = true;
			status = false;
			statusCode = -100;
			System.out.println(e.toString() + " in " + entity + " JMX mode...");
		}

		finally {

			// For JVMGCTest the connection stays open unless the instrumentation says it may
			// close, so notifications keep arriving.
			if (entity.equals("JVMGCTest")) {

				if (jvmObj.isGCNotificationJMXConnectionClose()) {
					jvmObj.closeJVMConn();
				}
			}
			else {
				jvmObj.closeJVMConn();
			}
		}
	}

	/**
	 * To close JMX connection when execution interrupted
	 */
	public void closeJVMconnectionWhenInterrupt() {

		// Called from another thread; a null entity makes entity.equals throw, which the catch
		// absorbs.
		if (testObject != null) {

			try {

				JVMInstrumentation jvmObj = (JVMInstrumentation) testObject;

				if (entity.equals("JVMGCTest")) {

					if (jvmObj.isGCNotificationJMXConnectionClose()) {
						jvmObj.closeJVMConn();
					}
				}
				else {
					jvmObj.closeJVMConn();
				}
			}
			catch (Exception e) {
				// ignored, e.g. ClassCastException
			}
		}
	}


	/**
	 * Method to return isIBM.
	 * 
	 * @return isIBM
	 * @see #isIBM
	 */
	public boolean isIBMJVM() {
		return isIBM;
	}
	
	/**
	 * Method to return jvmPID
	 * 
	 *@return jvmPID
	 * @see #jvmPID
	 */
	public String getPID() {
		return jvmPID;
	}
	
}
