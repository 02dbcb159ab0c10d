/*
 * Collects catch, failure and error terminal invocation counts from message-flow statistics that
 * an MQTT broker publishes as JSON, and reports one measure row per broker/group/node key. The
 * constructor reads connection parameters, and computeMeasures first checks the parent's node
 * status and calls debugComputeMeasures only when the node looks running. debugComputeMeasures
 * connects over TCP or TLS, subscribes, sleeps for the timeout and then unsubscribes; meanwhile
 * messageArrived, on the client's callback thread, fills the shared resultData table. Each stored
 * message then goes through parseJSONData, the per-key counts are merged, and addNewMeasure
 * receives them unless running in debug mode.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.eg.EgTesterInfo;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.PEMDecryptorProvider;
import org.bouncycastle.openssl.PEMEncryptedKeyPair;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;
import org.bouncycastle.openssl.jcajce.JcePEMDecryptorProviderBuilder;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.simple.parser.JSONParser;

public class IIBTermStatTest extends IIBIntNodeStTest implements MqttCallback {

	/**
	 * Read from the cleanSession system property with default false; in this class it appears only
	 * in the subscription log line, while each connect sets a clean session on its own options.
	 */
	public static final boolean cleanSession = Boolean
			.parseBoolean(System.getProperty("cleanSession", "false"));

	/**
	 * Parsed once at class load from the QoS system property, default 1; a non-integer value makes
	 * Integer.parseInt throw while the class initialises.
	 */
	public static final int QoS = Integer.parseInt(System.getProperty("QoS", "1"));

	private static final String JSON_OBJECT_PARSING_EXCEPTION_MESSAGE = "JSONException while parsing JSONObjects :";

	/**
	 * Shared by all instances and filled once, lazily, by the first constructor that finds it
	 * empty.
	 */
	protected static String fieldSep = new String("");

	/**
	 * A new String object rather than the literal, so this lock is not the interned "x" that other
	 * code could also synchronise on.
	 */
	protected static String sync0 = new String("x");

	protected static final String NULL = "null";
	protected static final String NONE = "none";

	/**
	 * In MQTT topic filters '+' matches exactly one level and '#' matches all remaining levels, so
	 * resultData keys are the concrete topic names the broker delivers.
	 */
	static final String MQTT_TOPICS[] = new String[] { "IBM/IntegrationBus/+/Statistics/JSON/Archive/#" };

	protected String logMessage = null;

	private static final String EG_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss a";

	/**
	 * Timestamp formatter for every console line written by printOut, shared by all instances.
	 */
	private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	protected static final String HYPHEN = "-";

	/**
	 * Marks a terminal absent from a node, or a number that could not be parsed.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5;

	protected static final double DEFAULT_MINUS_ONE = -1;

	protected static final double BYTES_TO_KB = 1024;

	protected static final double BYTES_TO_MB = (double) 1024 * (double) 1024;

	protected static final double BYTES_TO_GB = (double) 1024 * (double) 1024 * (double) 1024;

	protected static final double KB_TO_MB = 1024;

	protected static final double MB_TO_GB = 1024;

	protected String user = "";
	protected String password = "";
	protected String ssl = "";
	boolean isSSL = false;
	boolean usingJKS = false;

	ArrayList prevMeasureList = new ArrayList();

	/**
	 * Created for each collection run; set to null after a successful disconnect so the finally
	 * block does not disconnect it a second time.
	 */
	MqttClient client;

	/**
	 * Maps topic name to the text of the latest message on it; replaced at the start of each run
	 * and written by messageArrived on the MQTT callback thread.
	 */
	Hashtable resultData = new Hashtable();

	protected String mqttPort = "";

	private String caCertFile = "";

	private String clientCertFile = "";

	private String clientKeyFile = "";

	private String clientKeyPassword = "";

	/**
	 * Reset at the start of every collection and by freeTest.
	 */
	public ArrayList catchInvocationsDDArrayList = new ArrayList();;

	public ArrayList errorInvocationsDDArrayList = new ArrayList();;

	public ArrayList failureInvocationsDDArrayList = new ArrayList();;

	/**
	 * Starts as targetHost and is switched to "localhost" once the first connection attempt fails;
	 * the retry connects to this value.
	 */
	private String mqttHostIP = "";

	boolean hostIPNotConnected = false;

	/**
	 * Reads every connection parameter once; blank values and the words "null" or "none" (any
	 * case) count as absent, user and password then become NONE and the port becomes 1883.
	 */
	public IIBTermStatTest(String[] parameter) {
		super(parameter);

		needAgentlessDD = true;
		isNewDynamicInfoTest = true;

		String methodName = methodNameTemplate("Constructor");

		// Only the localhost retry and the log lines use this copy; the first connection attempt
		// builds its URI from targetHost directly.
		mqttHostIP = targetHost;

		user = getValueForParam("user");

		// A NONE user later keeps credentials off the first connection attempt.
		if (user == null || (user.trim().length() == 0) || user.equalsIgnoreCase(NULL)
				|| user.equalsIgnoreCase(NONE)) {
			logMessage = methodName + " MQTT broker User is null or empty : " + user;
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
			user = NONE;
		} else {
			logMessage = methodName + " MQTT broker User is :" + user;

			printOut(logMessage);
		}

		password = getValueForParam("password");

		if (password == null || (password.trim().length() == 0) || password.equalsIgnoreCase(NULL)
				|| password.equalsIgnoreCase(NONE)) {
			logMessage = methodName + " MQTT broker password is null or empty ";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
			password = NONE;
		} else {
			// The value itself is never written to the log, only a mask.
			logMessage = methodName + " MQTT broker password is ******** ";

			printOut(logMessage);
		}

		mqttPort = getValueForParam("mqtt_port");

		if (mqttPort == null || (mqttPort.trim().length() == 0) || mqttPort.equalsIgnoreCase(NULL)
				|| mqttPort.equalsIgnoreCase(NONE)) {
			logMessage = methodName + " MQTT broker port is null or empty ";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
			// 1883 is the standard MQTT port for unencrypted TCP.
			mqttPort = "1883";
		} else {
			logMessage = methodName + " MQTT broker port  is :" + mqttPort;

			printOut(logMessage);
		}

		ssl = getValueForParam("ssl");
		isSSL = "true".equalsIgnoreCase(ssl);
		caCertFile = getValueForParam("ca_cert_file");
		clientCertFile = getValueForParam("client_cert_file");
		clientKeyFile = getValueForParam("client_key_file");
		// An empty string stands in for an absent key password so the later toCharArray calls have
		// a non-null value to work on.
		clientKeyPassword = isStringNull(getValueForParam("client_key_password")) ? "" : getValueForParam("client_key_password");
		// a CA file that is a .jks key store serves as both the key and the trust store
		usingJKS = caCertFile != null && caCertFile.toLowerCase().endsWith(".jks");

		// Double-checked: the outer test skips locking once the separator is set, and the inner
		// test stops a second thread from reading it again after waiting on the lock.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {

					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}
	}

	/**
	 * Drops the per-run lists so a finished test holds no collected rows.
	 */
	public void freeTest() {

		catchInvocationsDDArrayList = new ArrayList();
		errorInvocationsDDArrayList = new ArrayList();
		failureInvocationsDDArrayList = new ArrayList();

	}

	/**
	 * Standalone entry: the value after "-password" is decrypted with EgCrypt and cut at the first
	 * "~EG~" marker, so a decrypted "abc~EG~xyz" becomes "abc"; "-password" must be followed by a
	 * value, and the run uses debug mode, so measures are printed, not stored.
	 */
	public static void main(String args[]) {

		for (int i = 0; i < args.length; i++) {
			if (args[i].equalsIgnoreCase("-password")) {
				String password = EgCrypt.decrypt(args[i + 1]);

				if (password.indexOf("~EG~") != -1) {
					password = password.substring(0, password.indexOf("~EG~"));
				}

				args[i + 1] = password;

				break;
			}

		}

		IIBTermStatTest lcp = new IIBTermStatTest(args);
		lcp.debugComputeMeasures(null, true);
	}

	@Override
	public void computeMeasures(Hashtable measureTable) {

		String methodName = "computeMeasures";

		boolean tmpIsNodeRunningFlag = true;

		if (!isStringNull(nodeName)) {

			nodeName = nodeName.trim();

			logMessage = methodName + "Node Name : " + nodeName;

			printOut(logMessage);

			logMessage = "";

			ArrayList tmpMeasureArrayList = new ArrayList();

			try {
				// A failure here is only logged; the lookup below then decides with whatever table
				// is available.
				setDataNodeStatus();
			} catch (Exception e) {
				printOutStackTrace(methodName + "Error while  process setDataNodeStatus method ",
						e);
			}

			Hashtable integrationNodeMeasureHT = getDataNodeStatus("NODE_STATUS");

			if (!isHashtableNull(integrationNodeMeasureHT)) {

				Enumeration TNhtKeysEnum = integrationNodeMeasureHT.keys();

				if (TNhtKeysEnum != null && TNhtKeysEnum.hasMoreElements()) {

					String info = "";

					while (TNhtKeysEnum != null && TNhtKeysEnum.hasMoreElements()) {

						info = (String) TNhtKeysEnum.nextElement();

						// Node names match ignoring case, and only the first matching row is
						// examined.
						if (info.equalsIgnoreCase(nodeName)) {

							tmpMeasureArrayList = (ArrayList) integrationNodeMeasureHT.get(info);

							printOut(
									methodName + " info :" + info + " : MeasureArrayList :"
											+ tmpMeasureArrayList);

							if (!isArrayListNull(tmpMeasureArrayList)) {

								// For example a first value of 0.0 clears the flag and skips
								// collection, while 100.0 keeps it set.
								if (((Double) tmpMeasureArrayList.get(0)) < 100) {

									tmpIsNodeRunningFlag = false;
								}

								logMessage = methodName + "Inside flag processing , Node Name : "
										+ nodeName + " , isNodeRunning flag   :"
										+ tmpIsNodeRunningFlag;
							}

							break;
						}
					}
				}
			} else {
				printOut(methodName
						+ " Measures for the integrationNodeMeasureHT is null or not available, ,So assuming isNodeRunning flag   :"
						+ tmpIsNodeRunningFlag);
			}
		} else {
			logMessage = methodName + "Node Name is null : " + nodeName
					+ " ,So assuming isNodeRunning flag   :" + tmpIsNodeRunningFlag;
			printOut(logMessage);
			logMessage = "";
		}

		logMessage = methodName + "Node Name : " + nodeName + " , isNodeRunning flag   :"
				+ tmpIsNodeRunningFlag;

		printOut(logMessage);

		if (tmpIsNodeRunningFlag) {
			debugComputeMeasures(measureTable, false);
		} else {
			logMessage = methodName + "Node Name : " + nodeName
					+ " , and node is not running ,so ,test returned ";
			printOut(logMessage);
		}
	}

	@Override
	public void debugComputeMeasures(Hashtable measureTable, boolean DebugMode) {

		String methodName = methodNameTemplate("debugComputeMeasures");

		// Every run starts from empty tables, so counts from an earlier run never carry over.
		catchInvocationsDDArrayList = new ArrayList();
		errorInvocationsDDArrayList = new ArrayList();
		failureInvocationsDDArrayList = new ArrayList();

		resultData = new Hashtable();

		Hashtable catchCountsHT = new Hashtable();
		Hashtable errorCountsHT = new Hashtable();
		Hashtable failureCountsHT = new Hashtable();

		try {

			printOut(methodName + "mqttHostIP  1:" + mqttHostIP);

			try {

				MqttConnectOptions connOpts = new MqttConnectOptions();

				// A clean session makes the broker drop any stored subscriptions and queued
				// messages for this client id, so only messages published while subscribed are
				// received.
				connOpts.setCleanSession(true);

				// Credentials are sent only when both user and password were configured; otherwise
				// the broker is contacted anonymously.
				if (user != null && !user.equalsIgnoreCase(NONE)
						&& (password != null & !password.equalsIgnoreCase(NONE))) {
					connOpts.setUserName(user);
					connOpts.setPassword(password.toCharArray());
				}

				if (isSSL) {

					// The fixed client id means a second connection with the same id makes an MQTT
					// broker drop the first one.
					client = new MqttClient("ssl://" + targetHost + ":" + mqttPort, "egurkha");

					// A .jks CA file is read as a Java key store; otherwise three PEM files (CA,
					// client certificate, client key) are expected.
					if (usingJKS) {
						connOpts.setSocketFactory(
								getSocketFactoryForJKS(caCertFile, clientKeyPassword));
					} else {

						connOpts.setSocketFactory(getSocketFactory(caCertFile, clientCertFile,
								clientKeyFile, clientKeyPassword));

					}

				} else {

					client = new MqttClient("tcp://" + targetHost + ":" + mqttPort, "egurkha");

				}

				// Connection and TLS setup failures surface here or above and send control to the
				// localhost retry below.
				client.connect(connOpts);

				for (int topic = 0; topic < MQTT_TOPICS.length; ++topic) {

					printOut(methodName + "Topic : " + MQTT_TOPICS[topic] + " using QoS " + QoS
							+ ". Clean session is " + cleanSession);

					// The callback is registered before subscribing so retained messages delivered
					// during the subscribe reach messageArrived.
					client.setCallback(this);
					client.subscribe(MQTT_TOPICS[topic], QoS);
					// The subscription stays open for the timeout (cmd_time_out seconds). Only
					// messages delivered between subscribe and unsubscribe reach resultData, one
					// entry per topic, with the latest message for a topic replacing the earlier one.
					Thread.sleep(cmd_time_out * 1000L);
					client.unsubscribe(MQTT_TOPICS[topic]);

				}
			} catch (Exception e) {

				// Any failure of the first attempt, whether in TLS setup, connect, subscribe or
				// the wait, leads to one retry against localhost with the same port, TLS mode and
				// timeout.
				mqttHostIP = "localhost";

				printOutStackTrace(methodName
						+ "Error in IOException in client connection and assiging as localhost",
						e);

				printOut(methodName + "mqttHostIP  2:" + mqttHostIP);

				try {

					MqttConnectOptions connOpts = new MqttConnectOptions();

					connOpts.setCleanSession(true);

					// Unlike the first attempt, the retry always sets user and password, which
					// hold the literal NONE value when they were not configured.
					connOpts.setUserName(user);
					connOpts.setPassword(password.toCharArray());

					if (isSSL) {

						client = new MqttClient("ssl://" + mqttHostIP + ":" + mqttPort, "egurkha");

						if (usingJKS) {

							connOpts.setSocketFactory(
									getSocketFactoryForJKS(caCertFile, clientKeyPassword));
						} else {

							connOpts.setSocketFactory(getSocketFactory(caCertFile, clientCertFile,
									clientKeyFile, clientKeyPassword));
						}

					} else {

						client = new MqttClient("tcp://" + mqttHostIP + ":" + mqttPort, "egurkha");

					}

					client.connect(connOpts);

					for (int topic = 0; topic < MQTT_TOPICS.length; ++topic) {

						printOut(methodName + "Topic : " + MQTT_TOPICS[topic] + " using QoS "
								+ QoS + ". Clean session is " + cleanSession);

						client.setCallback(this);
						client.subscribe(MQTT_TOPICS[topic], QoS);
						Thread.sleep(cmd_time_out * 1000L);
						client.unsubscribe(MQTT_TOPICS[topic]);

					}

					// Disconnects the retry client right after its subscription window ends.
					client.disconnect();

				} catch (IOException ioe) {

					printOutStackTrace(methodName
							+ "Error in IOException in client connection could not connect the mqtt server ",
							ioe);

					mqttHostIP = "localhost";

				}

				catch (Exception ex) {

					printOutStackTrace(methodName
							+ "Error in Exception in client connection ,could not connect the mqtt server ",
							ex);

					mqttHostIP = "localhost";

				}

			}

			try {
				// Failures here, including a client that was never created, are only logged;
				// whatever resultData already holds is still processed below.
				client.disconnect();

				client = null;

			} catch (Exception ex) {

				printOutStackTrace(methodName + "Error in Exception while disconnect the session ",
						ex);

				mqttHostIP = "localhost";
			}

			printOut(methodName + "Reuslt  " + resultData);
			printOut(methodName + "mqttHostIP  3:" + mqttHostIP);

			// With no messages received, no rows are built and addNewMeasure is never called this
			// cycle.
			if (resultData == null || resultData.isEmpty() || resultData.size() == 0) {

				printOut(methodName + "Result data is null or empty ");

			} else {

				String key = "";
				String messageData = "";

				Enumeration resultDataEnumu = resultData.keys();

				if (resultDataEnumu != null && resultDataEnumu.hasMoreElements()) {

					while (resultDataEnumu != null && resultDataEnumu.hasMoreElements()) {

						key = (String) resultDataEnumu.nextElement();

						if (key != null && key.trim().length() > 0) {

							messageData = "" + resultData.get(key);

							printOut(methodName + "Topic name " + key + "  , Message :"
									+ messageData);

							// Each topic's message is parsed on its own and its per-key counts are
							// merged into the run totals; a key seen under several topics keeps
							// the value from whichever topic Hashtable enumeration visits last.
							Hashtable clientCountHT = parseJSONData(messageData);

							// An empty result adds nothing for this topic.
							if (clientCountHT == null || clientCountHT.isEmpty()
									|| clientCountHT.size() <= 0) {

							} else {

								Hashtable catchHT = (Hashtable) clientCountHT.get("CATCH");
								Hashtable errorHT = (Hashtable) clientCountHT.get("ERROR");
								Hashtable failureHT = (Hashtable) clientCountHT.get("FAILURE");

								if (catchHT == null || catchHT.isEmpty() || catchHT.size() <= 0) {

								} else {
									String invocationName = "";
									Double count;

									Enumeration catchEnumu = catchHT.keys();

									if (catchEnumu != null && catchEnumu.hasMoreElements()) {

										while (catchEnumu != null && catchEnumu.hasMoreElements()) {

											invocationName = (String) catchEnumu.nextElement();

											count = (Double) catchHT.get(invocationName);

											printOut(methodName
													+ "***************** Catch invactions  "
													+ invocationName + "  , count :" + count);

											catchCountsHT.put(invocationName, count);
										}
									}
								}

								if (errorHT == null || errorHT.isEmpty() || errorHT.size() <= 0) {

								} else {
									String invocationName = "";
									Double count;

									Enumeration errorEnumu = errorHT.keys();

									if (errorEnumu != null && errorEnumu.hasMoreElements()) {

										while (errorEnumu != null && errorEnumu.hasMoreElements()) {

											invocationName = (String) errorEnumu.nextElement();

											count = (Double) errorHT.get(invocationName);

											printOut(methodName
													+ "***************** Error invactions  "
													+ invocationName + "  , count :" + count);

											errorCountsHT.put(invocationName, count);

										}
									}

								}

								if (failureHT == null || failureHT.isEmpty() || failureHT.size() <= 0) {

								} else {
									String invocationName = "";
									Double count;

									Enumeration failureEnumu = failureHT.keys();

									if (failureEnumu != null && failureEnumu.hasMoreElements()) {

										while (failureEnumu != null && failureEnumu.hasMoreElements()) {

											invocationName = (String) failureEnumu.nextElement();

											count = (Double) failureHT.get(invocationName);

											printOut(methodName
													+ "***************** Failure invactions  "
													+ invocationName + "  , count :" + count);

											failureCountsHT.put(invocationName, count);

										}
									}
								}

							}
						}

					}
				}
			}

			printOut(methodName + "***************** Catch invactions all  " + catchCountsHT);
			printOut(methodName + "***************** Error invactions  all " + errorCountsHT);
			printOut(methodName + "***************** Failure invactions all  " + failureCountsHT);

			// Rows are built only for keys present in the catch table; parseJSONData puts each key
			// it finishes into all three tables, so the other lookups normally match, and a
			// missing key leaves a null in that slot.
			Double catchCnt = 0.0;
			Double errorCnt = 0.0;
			Double failureCnt = 0.0;

			ArrayList measureArrayList = new ArrayList();

			String invocationName = "";

			Enumeration catchHTKeys = catchCountsHT.keys();

			if (catchHTKeys != null && catchHTKeys.hasMoreElements()) {

				while (catchHTKeys != null && catchHTKeys.hasMoreElements()) {

					invocationName = (String) catchHTKeys.nextElement();

					catchCnt = (Double) catchCountsHT.get(invocationName);
					errorCnt = (Double) errorCountsHT.get(invocationName);
					failureCnt = (Double) failureCountsHT.get(invocationName);

					measureArrayList = new ArrayList();

					// Row order is catch, error, failure, which is the order addNewMeasure
					// receives the values in.
					measureArrayList.add(catchCnt);
					measureArrayList.add(errorCnt);
					measureArrayList.add(failureCnt);

					printOut(methodName + "Info   " + invocationName + ", measureArrayList  "
							+ measureArrayList);

					if (!DebugMode) {
						addNewMeasure(invocationName, measureArrayList);
					}
				}
			}

		} catch (Exception e) {

			printOutStackTrace("Error ", e);

		} finally {

			// Last-resort disconnect for a client still set after an early exception; any error
			// here is ignored.
			try {

				if (client != null) {

					client.disconnect();
				}

			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Expects a WMQIStatisticsAccounting object whose MessageFlow holds BrokerLabel and
	 * ExecutionGroupName and whose Nodes array holds Label plus a TerminalStatistics array of
	 * Label and CountOfInvocations; only RecordType "Archive" is read, and the result always holds
	 * CATCH, ERROR and FAILURE tables, empty for other record types or unparsable text.
	 */
	Hashtable parseJSONData(String jsonString) {

		String methodName = methodNameTemplate("parseJSONData");

		Hashtable dataHT = new Hashtable();

		Hashtable catchCountsHT = new Hashtable();

		Hashtable failureCountsHT = new Hashtable();

		Hashtable errorCountsHT = new Hashtable();

		String keyName = "";

		if (jsonString != null && jsonString.length() > 0) {

			JSONParser parser = new JSONParser();

			String recordType = "";
			String brokerLabel = "";
			String executionGroupName = "";

			try {

				org.json.simple.JSONObject jObj = (org.json.simple.JSONObject) parser
						.parse(jsonString);

				printOut(methodName + "jsonObject   :" + jObj);

				org.json.simple.JSONObject jsonObject = (org.json.simple.JSONObject) jObj
						.get("WMQIStatisticsAccounting");

				printOut(methodName + "WMQIStatisticsAccounting   :" + jsonObject);

				recordType = getValueFromJSONObject(jsonObject, "RecordType");

				printOut(methodName + "RecordType   :" + recordType);

				org.json.simple.JSONObject jsonObjectTmp = (org.json.simple.JSONObject) jsonObject
						.get("MessageFlow");

				brokerLabel = getValueFromJSONObject(jsonObjectTmp, "BrokerLabel");

				executionGroupName = getValueFromJSONObject(jsonObjectTmp, "ExecutionGroupName");

				printOut(methodName + "brokerLabel   :" + brokerLabel);

				printOut(methodName + "executionGroupName   :" + executionGroupName);

				// getValueFromJSONObject never returns null, so this comparison cannot throw.
				if (recordType.equalsIgnoreCase("Archive")) {

					org.json.simple.JSONArray jsonArray = (org.json.simple.JSONArray) jsonObject
							.get("Nodes");

					printOut(methodName + "Nodes array   :" + jsonArray);

					org.json.simple.JSONObject jsonObjectTerminalTypes = null;

					org.json.simple.JSONArray jsonObjectTerminals = null;

					String terminalLable = "";

					// A Nodes entry without a TerminalStatistics array throws on size() below,
					// ending the parse with only the nodes finished so far.
					for (int i = 0; i < jsonArray.size(); i++) {

						jsonObjectTerminalTypes = (org.json.simple.JSONObject) jsonArray.get(i);

						printOut(methodName + "TerminalStatistics array  size :"
								+ jsonObjectTerminalTypes.size());

						printOut(methodName + "TerminalStatistics array   :"
								+ jsonObjectTerminalTypes);

						jsonObjectTerminals = (org.json.simple.JSONArray) jsonObjectTerminalTypes
								.get("TerminalStatistics");

						printOut(methodName + "jsonObjectTerminals array   :"
								+ jsonObjectTerminals);

						terminalLable = getValueFromJSONObject(jsonObjectTerminalTypes, "Label");

						org.json.simple.JSONObject jObjTerminal = null;

						String nlabel = "";
						double CountOfInvocations = 0;

						boolean isCatch = false;
						boolean isFailure = false;
						boolean isError = false;

						// Missing labels become "-", so broker "B1", group "EG1" and node
						// "Compute" give "B1/EG1/Compute", and no broker label gives
						// "-/EG1/Compute".
						keyName = (brokerLabel + "/" + executionGroupName + "/" + terminalLable);

						for (int j = 0; j < jsonObjectTerminals.size(); j++) {

							jObjTerminal = (org.json.simple.JSONObject) jsonObjectTerminals.get(j);

							printOut(methodName + " before collect Label name jObj :"
									+ jObjTerminal);

							nlabel = getValueFromJSONObject(jObjTerminal, "Label");

							printOut(methodName + " Label name  :" + nlabel);

							// Terminal labels match ignoring case; for example terminals [catch 2,
							// out 7] give catch 2.0 while failure and error fall to the default
							// below.
							if (nlabel.equalsIgnoreCase("catch")) {

								printOut(methodName + " in catch :");

								CountOfInvocations = getDoubleValueFromJSONObject(jObjTerminal,
										"CountOfInvocations");

								// Counts for the same key add up, so two catch terminals with 2
								// and 3 invocations give 5.0; a later node with the same key but
								// no catch terminal replaces the sum with the default.
								if (catchCountsHT.containsKey(keyName)) {
									Double existingCount = (Double) catchCountsHT.get(keyName);
									existingCount = existingCount + CountOfInvocations;
									catchCountsHT.put(keyName, existingCount);
								} else {
									catchCountsHT.put(keyName, new Double(CountOfInvocations));
								}

								isCatch = true;

							}

							if (nlabel.equalsIgnoreCase("failure")) {

								printOut(methodName + " in failure :");

								CountOfInvocations = getDoubleValueFromJSONObject(jObjTerminal,
										"CountOfInvocations");

								if (failureCountsHT.containsKey(keyName)) {
									Double existingCount = (Double) failureCountsHT.get(keyName);
									existingCount = existingCount + CountOfInvocations;
									failureCountsHT.put(keyName, existingCount);
								} else {

									failureCountsHT.put(keyName, new Double(CountOfInvocations));
								}

								isFailure = true;

							}

							if (nlabel.equalsIgnoreCase("error")) {

								printOut(methodName + " in error :");

								CountOfInvocations = getDoubleValueFromJSONObject(jObjTerminal,
										"CountOfInvocations");

								if (errorCountsHT.containsKey(keyName)) {
									Double existingCount = (Double) errorCountsHT.get(keyName);
									existingCount = existingCount + CountOfInvocations;
									errorCountsHT.put(keyName, existingCount);
								} else {
									errorCountsHT.put(keyName, new Double(CountOfInvocations));
								}

								isError = true;

							}

						}

						// terminals not present on this node are reported with the default value
						if (!isCatch) {
							catchCountsHT.put(keyName, new Double(DEFAULT_MINUS_FIVE));
						}

						if (!isFailure) {
							failureCountsHT.put(keyName, new Double(DEFAULT_MINUS_FIVE));
						}

						if (!isError) {
							errorCountsHT.put(keyName, new Double(DEFAULT_MINUS_FIVE));
						}

						printOut(methodName + "brokerLabel   :" + brokerLabel);

						printOut(methodName + "executionGroupName   :" + executionGroupName);

						printOut(methodName + "Terminal lable name   :" + terminalLable);

					}

				}

			} catch (Exception e) {

				// The tables keep whatever was added before the exception and are still returned.
				e.printStackTrace();
			}

		}

		dataHT.put("CATCH", catchCountsHT);
		dataHT.put("ERROR", errorCountsHT);
		dataHT.put("FAILURE", failureCountsHT);

		printOut(methodName + "Final dataHashtable   to return :" + dataHT);

		return dataHT;

	}

	/**
	 * Returns 0 when the object is null; otherwise converts the value's text, so a missing key
	 * becomes "null", which fails to parse and yields -5, while {"CountOfInvocations":12} yields
	 * 12.0.
	 */
	protected double getDoubleValueFromJSONObject(org.json.simple.JSONObject jsonObject, String json_key) {

		double result = 0;

		String methodNameLocal = "[getDoubleValueFromJSONObject] :";

		try {

			if (jsonObject == null) {

				printOut(methodNameLocal
						+ "jsonObject is  null or empty for the parameter :" + json_key);

				return result;
			}

			String value = "" + jsonObject.get(json_key);

			result = convertToDouble(value);

		} catch (Exception ex) {

			logMessage = methodNameLocal + JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;

			printOutStackTrace(logMessage, ex);

			ex.printStackTrace();
		}

		return result;
	}

	/**
	 * Never returns null: a null object, a missing key (stringified as "null"), a blank value or
	 * "none" all give "-"; any other value, string or not, is returned as trimmed text, so a
	 * number 5 gives "5".
	 */
	protected String getValueFromJSONObject(org.json.simple.JSONObject jsonObject, String json_key) {

		String result = "-";

		String methodNameLocal = "[getValueFromJSONObject] :";

		String value = "-";

		try {

			if (jsonObject == null) {

				printOut(methodNameLocal
						+ "jsonObject is  null or empty for the parameter :" + json_key);

				return result;
			}
			value = "" + jsonObject.get(json_key);

			if (value == null || (value.trim().length() == 0) || value.equalsIgnoreCase(NULL)
					|| value.equalsIgnoreCase(NONE)) {
				result = HYPHEN;
			} else {
				result = value.trim();
			}

		} catch (Exception ex) {

			result = HYPHEN;

			logMessage = methodNameLocal + JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;

			printOutStackTrace(logMessage, ex);

			ex.printStackTrace();
		}

		return result;
	}

	protected String validateString(String value) {

		return validateString(value, HYPHEN);

	}

	/**
	 * Treats null, blank, "null" and "none" (any case) as absent and returns defaultValue;
	 * otherwise the trimmed value.
	 */
	protected String validateString(String value, String defaultValue) {

		String result = defaultValue;

		if (value == null || (value.trim().length() == 0) || value.equalsIgnoreCase(NULL)
				|| value.equalsIgnoreCase(NONE)) {
			result = defaultValue;
		} else {
			try {
				result = value.trim();
			} catch (Exception ex) {

				result = defaultValue;

			}
		}

		return result;

	}

	@Override
	public void connectionLost(Throwable cause) {

		String methodName = methodNameTemplate("connectionLost");

		try {
			printOut(methodName + "Connection lost \" with cause \"" + cause.getMessage()
					+ "\" Reason code " + ((MqttException) cause).getReasonCode()
					+ "\" Cause \"" + ((MqttException) cause).getCause() + "\"");

		} catch (Exception e) {

			printOutStackTrace(methodName + "Error connectionLost", e);

		}
	}

	/**
	 * Runs on the MQTT client's callback thread; each delivery replaces the previous text stored
	 * for the same topic.
	 */
	public void messageArrived(String topic, MqttMessage message) {

		String methodName = methodNameTemplate("messageArrived");

		try {
			printOut(methodName + "Message: " + message.toString() + " topic : " + topic);

			resultData.put(topic, message.toString());

		} catch (Exception e) {

			printOutStackTrace(methodName + "Error ", e);

		}

	}

	@Override
	public void deliveryComplete(IMqttDeliveryToken token) {

		String methodName = methodNameTemplate("deliveryComplete");

		try {
			printOut(methodName + "Delivery token \"" + token.hashCode()
					+ "\" received by instance ");
		} catch (Exception e) {

			printOutStackTrace(methodName + "Error ", e);

		}

	}

	/**
	 * Blank or null text gives 0 and unparsable text gives -5, so " 3.5 " yields 3.5 and "abc"
	 * yields -5.
	 */
	protected double convertToDouble(String value) {

		String methodNameLocal = methodNameTemplate("convertToDouble");

		double result = 0;

		if (value != null && value.trim().length() > 0) {

			String temp = value.trim();

			Double d;

			try {

				d = new Double(temp);

				result = d.doubleValue();

			} catch (Exception ex) {

				result = DEFAULT_MINUS_FIVE;
			}
		}
		return result;
	}

	/**
	 * Rounds half away from zero to the given number of decimals by building the digits as text;
	 * any failure is logged and 0 is returned, as is a NaN result.
	 */
	protected double roundDouble(double input, int rounding) {

		String methodNameLocal = methodNameTemplate("roundDouble");

		double dScale = 0;

		try {
			String rVal = "";

			if (rounding <= 0) {

				// With no decimals, ±0.5 is added and the value truncated toward zero, so 2.5
				// gives 3 and -2.5 gives -3.
				rVal += ((int) (input + ((input > 0.0) ? 0.5 : -0.5)));

			} else {

				String sign = "";

				if (input < 0) {

					sign += "-";

					input = -input;

				}

				// Trace for 3.14159 with rounding 2: 3.14159 + 0.005 = 3.14659, the whole part 3
				// is split off, and the remainder 0.14659 is handled below.
				double remainder = input + .5 * Math.pow(10, -rounding);

				if (remainder > 1) {

					int wholeNumber = (int) remainder;

					rVal += sign + wholeNumber;

					remainder -= wholeNumber;

				} else {

					rVal += sign + 0;

				}

				if (remainder > 0) {

					// Adding 1.0 keeps leading zeros in the digits: (int)(1.14659 * 100) = 114,
					// and dropping the leading "1" leaves ".14", giving "3.14"; 0.999 gives a
					// remainder of 1.004, so whole part 1 and "1.00".
					String temp = "" + (int) ((remainder + 1.0) * Math.pow(10, rounding));

					rVal += ("." + temp.substring(1));

				}

				// An empty or null result from EgDbInfo.formatValue falls back to the unformatted
				// digits.
				String string_dScale = EgDbInfo.formatValue(rVal);

				if (string_dScale == null || string_dScale.trim().length() == 0) {

					string_dScale = rVal;

				}

				rVal = string_dScale;

			}
			Double temp = new Double(rVal);

			if (temp.isNaN()) {
				dScale = 0.0f;
			} else {
				dScale = temp.doubleValue();

			}

		} catch (Exception roundDoubleException) {
			printOut(methodNameLocal + "Error in  roundDouble method :"
					+ roundDoubleException.toString());
			putErrorMessageToLogfile("Error in  roundDouble method :"
					+ roundDoubleException.toString());
		}

		return dScale;

	}

	protected String methodNameTemplate(String methodName) {

		return ("[" + methodName + "] :");

	}

	public void printOut(String message) {

		printOut(message, true); // Turn Off And On debug Message by using this
									// flag
	}

	/**
	 * With flag false the message is dropped, so callers can silence individual lines.
	 */
	public void printOut(String message, boolean flag) {

		if (flag) {

			System.out.println(" >> [ " + reportingName + " ] : [ " + entity + " ] : [ "
					+ MY_SDF.format(new Date()) + " ] : >> " + message);

		} else {

		}
	}

	/**
	 * Every level goes to logToErrorFile with the reporting name and entity as the source label;
	 * only the level prefix differs among these methods.
	 */
	public void putErrorMessageToLogfile(String message) {

		String method = reportingName + " : " + entity;

		logToErrorFile("ERROR :", method, message);
	}

	public void putInfoMessageToLogfile(String message) {

		String method = reportingName + " : " + entity;

		logToErrorFile("INFO :", method, message);
	}

	public void putWarningMessageToLogfile(String message) {

		String method = reportingName + " : " + entity;

		logToErrorFile("WARNING :", method, message);
	}

	/**
	 * Writes the full stack trace to the console and the error log; a null exception throws inside
	 * the try, so the text "null" is logged instead of a trace.
	 */
	public void printOutStackTrace(String message, Exception ex) {

		String methodName = "[StackTrace] :" + message + " :";

		String stackTraceValue = null;

		try {

			StringWriter sw = new StringWriter();

			PrintWriter pw = new PrintWriter(sw);

			ex.printStackTrace(pw);

			stackTraceValue = sw.toString();

			pw.close();

		} catch (Exception e) {

			stackTraceValue = String.valueOf(ex);

		}

		printOut(methodName + stackTraceValue);

		putErrorMessageToLogfile(methodName + stackTraceValue);

	}

	protected SSLSocketFactory getSocketFactory(final String caCrtFile, final String crtFile,
			final String keyFile, final String password) throws Exception {

		final String methodName = methodNameTemplate("getSocketFactory");

		try {
			// Adding the Bouncy Castle provider again once it is installed leaves the provider
			// list unchanged.
			Security.addProvider(new BouncyCastleProvider());

			// load CA certificate

			PEMParser reader = new PEMParser(
					new InputStreamReader(new ByteArrayInputStream(readBytesFromFile(caCrtFile))));

			// The first PEM object in the file must be a certificate; any other type fails this
			// cast.
			X509CertificateHolder caCertHolder = (X509CertificateHolder) reader
					.readObject();

			X509Certificate caCert = new JcaX509CertificateConverter()
					.getCertificate(caCertHolder);

			reader.close();

			// load client certificate

			reader = new PEMParser(
					new InputStreamReader(new ByteArrayInputStream(readBytesFromFile(crtFile))));

			X509CertificateHolder certHolder = (X509CertificateHolder) reader.readObject();

			X509Certificate cert = new JcaX509CertificateConverter().getCertificate(certHolder);

			reader.close();

			// load client private key

			reader = new PEMParser(
					new InputStreamReader(new ByteArrayInputStream(readBytesFromFile(keyFile))));

			Object keyObject = reader.readObject();

			KeyPair key;

			char[] pwdArray = password.toCharArray();

			PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(pwdArray);

			final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();

			// Only a PEM key pair, encrypted or plain, is accepted; another key format fails the
			// cast in the else branch.
			if (keyObject instanceof PEMEncryptedKeyPair) {

				printOut(methodName
						+ "Encrypted key - we will use provided password");

				key = converter
						.getKeyPair(((PEMEncryptedKeyPair) keyObject).decryptKeyPair(decProv));
			} else {

				printOut(methodName + "Unencrypted key - no password needed");

				key = converter.getKeyPair((PEMKeyPair) keyObject);

			}

			reader.close();

			KeyStore caKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());

			// Loading with null creates an empty in-memory store, which must happen before entries
			// can be set.
			caKeyStore.load(null, null);

			caKeyStore.setCertificateEntry("ca-certificate", caCert);

			final TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());

			trustManagerFactory.init(caKeyStore);

			KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());

			keyStore.load(null, null);

			keyStore.setCertificateEntry("certificate", cert);

			// The chain holds only the client certificate, so the broker must trust its issuer
			// directly.
			keyStore.setKeyEntry("private-key", key.getPrivate(), password.toCharArray(),
					new Certificate[] { cert });

			final KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());

			keyManagerFactory.init(keyStore, password.toCharArray());

			final SSLContext context = SSLContext.getInstance("TLS");

			// A null SecureRandom makes the context use its default source.
			context.init(keyManagerFactory.getKeyManagers(),
					trustManagerFactory.getTrustManagers(), null);

			return context.getSocketFactory();
		} catch (Exception ex) {

			throw new IIBMQTTException(this, methodName, ex);

		}
	}

	protected SSLSocketFactory getSocketFactoryForJKS(String jksPath, String password)
			throws Exception {

		final String methodName = methodNameTemplate("getSocketFactoryForJKS");

		try {

			char[] pwdArray = password.toCharArray();

			final KeyStore keyStore = KeyStore.getInstance("JKS");

			keyStore.load(new FileInputStream(jksPath), pwdArray);

			final KeyManagerFactory keyManagerFactory = KeyManagerFactory
					.getInstance("SunX509");

			keyManagerFactory.init(keyStore, pwdArray);

			final KeyStore trustKeyStore = KeyStore.getInstance("JKS");

			trustKeyStore.load(new FileInputStream(jksPath), pwdArray);

			final TrustManagerFactory trustManagerFactory = TrustManagerFactory
					.getInstance("SunX509");

			trustManagerFactory.init(trustKeyStore);

			final SSLContext context = SSLContext.getInstance("TLS");

			context.init(keyManagerFactory.getKeyManagers(),
					trustManagerFactory.getTrustManagers(), null);

			return context.getSocketFactory();
		} catch (final Exception ex) {

			throw new IIBMQTTException(this, methodName, ex);

		}
	}

	/**
	 * Sizes the array from File.length and fills it with one read; an IOException is only printed,
	 * so a file that cannot be opened yields an array of that size left unfilled, empty when the
	 * file does not exist.
	 */
	private static byte[] readBytesFromFile(String filePath) {
		FileInputStream fileInputStream = null;
		byte[] bytesArray = null;

		try {
			File file = new File(filePath);
			bytesArray = new byte[(int) file.length()];

			// read file into bytes[]
			fileInputStream = new FileInputStream(file);
			fileInputStream.read(bytesArray);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return bytesArray;
	}

	/**
	 * Exception raised when setting up the MQTT connection fails; the
	 * failure is logged through the owning test.
	 */
	public static class IIBMQTTException extends Exception {
		private final IIBTermStatTest m_runner;

		/**
		 * Passing null means the log shows the literal "null" where a trace would appear.
		 */
		public IIBMQTTException(final IIBTermStatTest runner,
				final String prefix) {
			this.m_runner = runner;
			runner.printOutStackTrace(prefix
					+ " MQTT Exception occured", null);
		}

		/**
		 * The Throwable is cast to Exception; the callers in this class pass caught Exception
		 * values.
		 */
		public IIBMQTTException(final IIBTermStatTest runner,
				final String prefix, Throwable ex) {
			this.m_runner = runner;
			runner.printOutStackTrace(prefix
					+ " MQTT Exception occured", (Exception) ex);
		}

		/**
		 * Logs the prefix and text through the runner, again with "null" in place of a stack
		 * trace.
		 */
		public IIBMQTTException(final IIBTermStatTest runner,
				final String prefix, final String text) {
			this.m_runner = runner;
			runner.printOutStackTrace(prefix + " " + text, null);
		}

	}

}
