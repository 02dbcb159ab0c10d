/*
 * Collects the maximum elapsed time of message flows by subscribing to an MQTT broker's statistics
 * archive topics for a fixed wait, keeping the latest payload per topic, then parsing each payload
 * into a per-flow measure. The constructor reads broker credentials, port and TLS file settings
 * from the parameters. computeMeasures checks the inherited node status first and calls
 * debugComputeMeasures only when the node looks running. debugComputeMeasures connects over TLS
 * (PEM files or one JKS store) or plain TCP and registers this object as the callback, so
 * messageArrived fills resultData while the thread sleeps. It then passes each stored payload to
 * parseJSONData and, unless only displaying, to addNewMeasure; a failed first connection is
 * retried once against localhost.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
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
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Uses inherited members such as getValueForParam, getDataNodeStatus, addNewMeasure and
 * cmd_time_out, and implements MqttCallback so the broker client can hand arrived messages
 * straight to this instance.
 */
public class IIBMsgElpMaxTest extends IIBIntNodeStTest implements MqttCallback {

	/**
	 * Read once from the cleanSession system property, defaulting to false; the value appears only
	 * in the subscription log line.
	 */
	public final static boolean cleanSession = Boolean.parseBoolean(System
			.getProperty("cleanSession", "false"));
	/**
	 * Read once from the QoS system property, defaulting to 1, and used for every subscribe call;
	 * a non-numeric value makes Integer.parseInt throw while the class initializes.
	 */
	public final static int QoS = Integer.parseInt(System
			.getProperty("QoS", "1")); // Quality of Service

	private static final String JSON_OBJECT_PARSING_EXCEPTION_MESSAGE = "JSONException while parsing JSONObjects :";

	/**
	 * NULL and NONE are the text sentinels, compared case-insensitively, that mark a parameter or
	 * JSON value as absent; MAXIMUM_ELAPSED_TIME is the JSON field read for each flow.
	 */
	protected static final String NULL = "null", NONE = "none",
			MAXIMUM_ELAPSED_TIME = "MaximumElapsedTime";
	/**
	 * In MQTT topic filters "+" matches exactly one level and "#" matches all remaining levels, so
	 * one entry covers every node's JSON archive statistics; debugComputeMeasures subscribes to
	 * each entry in turn.
	 */
	static final String MQTT_TOPICS[] = { "IBM/IntegrationBus/+/Statistics/JSON/Archive/#" };

	protected String logMessage = null;
	/**
	 * Pattern for the timestamp that printOut puts on every console line; one static formatter is
	 * shared by all instances.
	 */
	private static final String EG_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss a";
	private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(
			EG_TIME_FORMAT);
	protected static final String HYPHEN = "-";
	/**
	 * DEFAULT_MINUS_FIVE is what convertToDouble returns for text that is not a number; the size
	 * factors are powers of 1024, e.g. BYTES_TO_GB = 1024 * 1024 * 1024 = 1073741824.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5.0d,
			DEFAULT_MINUS_ONE = -1.0d, BYTES_TO_KB = 1024d,
			BYTES_TO_MB = BYTES_TO_KB * BYTES_TO_KB, BYTES_TO_GB = BYTES_TO_MB
					* BYTES_TO_KB, KB_TO_MB = 1024d, MB_TO_GB = 1024d;

	/**
	 * After the constructor, each holds NONE when its parameter was absent; the first connection
	 * attempt sends credentials only when neither is NONE.
	 */
	protected String user = "", password = "";

	/**
	 * Raw ssl parameter; isSSL becomes true only for the text "true", ignoring case, so any other
	 * value selects plain TCP.
	 */
	protected String ssl = "";
	
	/**
	 * MQTT using SSL or not
	 */
	boolean isSSL = false;
	
	/**
	 * Used JKS or PEM files for ceritifcates
	 */
	boolean usingJKS = false;
	ArrayList prevMeasureList = new ArrayList();

	

	/**
	 * Replaced by a new client for each connection attempt and set to null once both attempts are
	 * over.
	 */
	MqttClient client;

	/**
	 * Maps each topic to the latest payload text; messageArrived writes it from the client's
	 * callback thread while debugComputeMeasures sleeps, and a new table is created at the start
	 * of each run so earlier messages do not carry over.
	 */
	Hashtable resultData = new Hashtable();

	/**
	 * Port text as given, concatenated unchecked into the broker URI.
	 */
	protected String mqttPort = "";

	/**
	 * Either a PEM CA certificate or, when it ends in ".jks", a key store used for both client
	 * keys and trust; the client certificate and key files are read only on the PEM path.
	 */
	private String caCertFile = "";

	private String clientCertFile = "";

	private String clientKeyFile = "";

	private String clientKeyPassword = "";

	/**
	 * Starts as targetHost and is switched to "localhost" after a failed first attempt; the field
	 * is never reset, so later runs on the same instance connect to localhost first.
	 */
	private String mqttHostIP = "";
	boolean hostIPNotConnected = false;

	/**
	 * Constructor. Upon construction it will read and validate the
	 * properties provided
	 * 
	 * @param params
	 *            Additional parameters to pass in from the command line
	 */
	public IIBMsgElpMaxTest(String[] params) {

		// Inherited fields such as targetHost are read only after the superclass constructor has
		// run.
		super(params);

		isNewDynamicInfoTest = true;

		String methodName = methodNameTemplate("Constructor");

		// default to the target host
		mqttHostIP = this.targetHost;

		// A null, blank, "null" or "none" user is stored as NONE and a warning is written to the
		// log file.
		user = this.getValueForParam("user");

		if (user == null || user.trim().length() == 0
				|| user.equalsIgnoreCase(NULL) || user.equalsIgnoreCase(NONE)) {
			logMessage = methodName + " MQTT broker User is null or empty : "
					+ user;
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
			user = NONE;
		} else {
			logMessage = methodName + " MQTT broker User is :" + user;
			printOut(logMessage);
		}

		// Same absent-value rules as the user; a real password is never printed, only asterisks.
		password = this.getValueForParam("password");

		if (password == null || password.trim().length() == 0
				|| password.equalsIgnoreCase(NULL)
				|| password.equalsIgnoreCase(NONE)) {
			logMessage = methodName
					+ " MQTT broker password is null or empty ";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
			password = NONE;
		} else {
			logMessage = methodName + " MQTT broker password is "
					+ "******** ";
			printOut(logMessage);

		}

		mqttPort = getValueForParam("mqtt_port");

		if (mqttPort == null || mqttPort.trim().length() == 0
				|| mqttPort.equalsIgnoreCase(NULL)
				|| mqttPort.equalsIgnoreCase(NONE)) {

			logMessage = methodName + " MQTT broker port is null or empty ";
			printOut(logMessage);
			putWarningMessageToLogfile(logMessage);
			logMessage = "";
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
		// A null client key password becomes the empty string, which getSocketFactory and
		// getSocketFactoryForJKS turn into an empty char array.
		clientKeyPassword = isStringNull(getValueForParam("client_key_password")) ? "" : getValueForParam("client_key_password");
		// a CA file that is a .jks key store serves as both the key and the trust store
		usingJKS = caCertFile != null && caCertFile.toLowerCase().endsWith(".jks");

	}

	/**
	 * Main for running the script independently.
	 * 
	 * @param args
	 *            Additional parameters to pass in from the command line
	 */
	public static void main(String args[]) {

		// Finds the first "-password" argument, decrypts the value after it through
		// EgCrypt.decrypt and writes the plain text back into args, so the constructor's
		// getValueForParam reads the usable password.
		String password = null;

        for(int paramIndex = 0; paramIndex < args.length; paramIndex++) {
            if(args[paramIndex].equalsIgnoreCase("-password")) {
                password = args[paramIndex+1];
                password = EgCrypt.decrypt(password);

                // Cut off everything from the marker onwards in the decrypted password
                if(password.indexOf("~EG~") != -1) {
                        password = password.substring(0, password.indexOf("~EG~"));
                }
                args[paramIndex+1] = password;
                
                break;
            }
        }
		
		// Runs with displayOnly true and a null table, so measures are only printed; the
		// node-status check in computeMeasures is skipped.
		IIBMsgElpMaxTest script = new IIBMsgElpMaxTest(args);
		script.debugComputeMeasures(null, true);

	}

	/**
	 * Main method to calculate the measures; they are only collected while
	 * the node is running
	 * 
	 * @param measureTable
	 *            Hashtable to add the measures to
	 */
	public void computeMeasures(Hashtable measureTable) {

		String methodName = "computeMeasures";

		// Assumed running by default: only a matching node whose status value is below 100 turns
		// it off, so a missing node name or status table still leads to collection.
		boolean isNodeRunning = true;

		if (!isStringNull(nodeName)) {
			nodeName = nodeName.trim();
			logMessage = methodName + "Node Name : " + nodeName;
			printOut(logMessage);
			logMessage = "";
			ArrayList measureArrayList = new ArrayList();

			Hashtable infoHT = new Hashtable();
			try {

				// A failure here is logged and ignored; the status table is still read below and
				// may then be null or stale.
				setDataNodeStatus();
			} catch (Exception es) {
				printOutStackTrace(
						methodName + "Error while  process setDataNodeStatus method ",
						es);

			}
			Hashtable nodeStatusMeasureHT = this
					.getDataNodeStatus("NODE_STATUS");

			if (!isHashtableNull(nodeStatusMeasureHT)) {
				Enumeration measuresEn = nodeStatusMeasureHT.keys();

				if (measuresEn != null && measuresEn.hasMoreElements()) {

					String keyStr = null;

					while (measuresEn != null && measuresEn.hasMoreElements()) {
						keyStr = (String) measuresEn.nextElement();
						// Node names match case-insensitively, and the first match ends the
						// search.
						if (keyStr.equalsIgnoreCase(nodeName)) {
							measureArrayList = (ArrayList) nodeStatusMeasureHT
									.get(keyStr);
							printOut(methodName + " info :" + keyStr
									+ " : MeasureArrayList :"
									+ measureArrayList);
							if (!isArrayListNull(measureArrayList)) {
								// The first list element is the node's status as a Double; e.g.
								// 100 keeps collection on, while 0 or 50 stop it.
								if (((Double) measureArrayList.get(0)) < 100) {
									isNodeRunning = false;
								}
								logMessage = methodName + "Inside flag processing , Node Name : "
										+ nodeName
										+ " , isNodeRunning flag   :"
										+ isNodeRunning;

							}

							break;

						}

					}

				}

			} else {

				printOut(methodName
						+ " Measures for the integrationNodeMeasureHT is null or not available, "
						+ ",So assuming isNodeRunning flag   :" + isNodeRunning);

			}

		} else {
			logMessage = methodName + "Node Name is null : " + nodeName
					+ " ,So assuming isNodeRunning flag   :" + isNodeRunning;
			printOut(logMessage);
			logMessage = "";

		}

		logMessage = methodName + "Node Name : " + nodeName
				+ " , isNodeRunning flag   :" + isNodeRunning;
		printOut(logMessage);

		// measureTable is passed on, but debugComputeMeasures never writes to it; measures reach
		// the superclass through addNewMeasure.
		if (isNodeRunning) {

			debugComputeMeasures(measureTable, false);

		} else {
			logMessage = methodName + "Node Name : " + nodeName
					+ " , and node is not running ,"
					+ "so ,test returned ";
			printOut(logMessage);

		}

	}

	/**
	 * Debugging method of calling this script to display the measures
	 * calculated without adding to the measure hashtable
	 * 
	 * @param measureTable
	 *            Hashtable to add the measures to
	 * @param displayOnly
	 *            Whether to display the measures only (TRUE) or add to the
	 *            measurehashtable (FALSE)
	 */
	public void debugComputeMeasures(Hashtable measureTable, boolean displayOnly) {

		String methodName = methodNameTemplate("debugComputeMeasures");

		// A fresh table per run means only messages received during this run's wait are parsed.
		resultData = new Hashtable<>();

		Hashtable measures = new Hashtable();
		Hashtable attributes = new Hashtable();
		Hashtable nodeMeasures = new Hashtable();

		try {

			printOut(methodName + "mqttHostIP  1:" + mqttHostIP);

			try {

				MqttConnectOptions options = new MqttConnectOptions();

				options.setCleanSession(true); // Set whether the client and
												// server should remember state
												// across restarts and reconnects

				if (user != null
						&& !user.equalsIgnoreCase(NONE)
						&& password != null
						& !password.equalsIgnoreCase(NONE)) {

					options.setUserName(user); // If username and/or password is
												// set then these are passed to
												// the broker
					options.setPassword(password.toCharArray());
				}

				if (isSSL) {
					client = new MqttClient("ssl://" + mqttHostIP + ":"
							+ mqttPort, "statsagent");

					// The JKS path uses caCertFile as the only store, with clientKeyPassword as
					// its password; the PEM path needs all three files.
					if (usingJKS) {
						options.setSocketFactory(getSocketFactoryForJKS(
								caCertFile, clientKeyPassword));

					} else {
						options.setSocketFactory(getSocketFactory(caCertFile,
								clientCertFile, clientKeyFile,
								clientKeyPassword));

					}

				} else {
					client = new MqttClient("tcp://" + mqttHostIP + ":"
							+ mqttPort, "statsagent");
				}
				// Any exception up to and including the last unsubscribe, TLS setup errors
				// included, skips to the retry against localhost.
				client.connect(options); // connect to the server

				for (int topicindex = 0; topicindex < MQTT_TOPICS.length; topicindex++) {
					printOut(methodName + "Topic : " + MQTT_TOPICS[topicindex]
							+ " using QoS " + QoS + ". Clean session is "
							+ cleanSession);
					// The callback is set before subscribing so messages delivered right after the
					// subscribe, such as retained ones, reach messageArrived.
					client.setCallback(this);
					// Each topic blocks this thread for cmd_time_out seconds, e.g. 30 gives a
					// 30000 ms wait, during which messageArrived collects payloads.
					client.subscribe(MQTT_TOPICS[topicindex], QoS); // Subscribe
																	// to the
																	// requested
																	// topic
																	// using the
																	// requested
																	// quality
																	// of
																	// service
					Thread.sleep(cmd_time_out * 1000L); // keep the subscription open for the timeout period
					// Messages arriving after the unsubscribe are no longer delivered, so each
					// topic only yields what came in during its wait.
					client.unsubscribe(MQTT_TOPICS[topicindex]); // unsubscribe
																	// from the
																	// requested
																	// topic
				}
				client.disconnect();

			} catch (Exception ioe) {
				// The retry repeats the same connect, subscribe, wait and unsubscribe steps
				// against localhost, using the same port and TLS settings.
				mqttHostIP = "localhost";

				printOutStackTrace(
						methodName
								+ "Error in IOException in client connection and assiging as localhost",
						ioe);

				printOut(methodName + "mqttHostIP  2:" + mqttHostIP);

				try {

					MqttConnectOptions options = new MqttConnectOptions();

					options.setCleanSession(true); // Set whether the client
													// and server should
													// remember state across
													// restarts and reconnects

					options.setUserName(user); // If username and/or password is
												// set then these are passed to
												// the broker
					options.setPassword(password.toCharArray());

					if (isSSL) {
						client = new MqttClient("ssl://" + mqttHostIP + ":"
								+ mqttPort, "statsagent");

						if (usingJKS) {
							options.setSocketFactory(getSocketFactoryForJKS(
									caCertFile, clientKeyPassword));

						} else {
							options.setSocketFactory(getSocketFactory(
									caCertFile, clientCertFile, clientKeyFile,
									clientKeyPassword));

						}

					} else {
						client = new MqttClient("tcp://" + mqttHostIP + ":"
								+ mqttPort, "statsagent");
					}
					client.connect(options); // connect to the server

					for (int topicindex = 0; topicindex < MQTT_TOPICS.length; topicindex++) {
						printOut(methodName + "Topic : "
								+ MQTT_TOPICS[topicindex] + " using QoS " + QoS
								+ ". Clean session is " + cleanSession);
						client.setCallback(this);
						client.subscribe(MQTT_TOPICS[topicindex], QoS); // Subscribe
																		// to
																		// the
																		// requested
																		// topic
																		// using
																		// the
																		// requested
																		// quality
																		// of
																		// service
						Thread.sleep(cmd_time_out * 1000L); // keep the subscription open for the timeout period
						client.unsubscribe(MQTT_TOPICS[topicindex]); // unsubscribe
																		// from
																		// the
																		// requested
																		// topic
					}
					client.disconnect();

				} catch (IOException ioeSecond) {
					printOutStackTrace(
							methodName
									+ "Error in IOException in client connection could not connect the mqtt server ",
							ioeSecond);
					mqttHostIP = "localhost";
				} catch (Exception ioeSecond) {

					printOutStackTrace(
							methodName
									+ "Error in Exception in client connection ,could not connect the mqtt server ",
							ioeSecond);
					mqttHostIP = "localhost";

				}

			}
			client = null;

			printOut(methodName + "Reuslt  " + resultData);

			printOut(methodName + "mqttHostIP  3:" + mqttHostIP);
			// Parsing runs even after failed connections, so any payload that arrived before a
			// failure is still processed.
			if (resultData != null && !resultData.isEmpty()
					&& resultData.size() != 0) {

				Enumeration infoEn = resultData.keys();
				if (infoEn != null && infoEn.hasMoreElements()) {

					String keyStr = null;
					Hashtable dataHT = new Hashtable();
					String message = "";

					while (infoEn != null && infoEn.hasMoreElements()) {
						keyStr = (String) infoEn.nextElement();
						if (keyStr != null && keyStr.trim().length() > 0) {
							// The payload text that messageArrived stored for this topic.
							message = "" + resultData.get(keyStr);
							printOut(methodName + "Topic name " + keyStr
									+ "  , Message :" + message);
							// Each returned entry maps a "broker/group/flow" key to a one-element
							// list holding the maximum elapsed time.
							dataHT = parseJSONData(message);

							if (dataHT != null && !dataHT.isEmpty()
									&& dataHT.size() > 0) {
								Enumeration dataHTEn = dataHT.keys();

								if (dataHTEn != null
										&& dataHTEn.hasMoreElements()) {
									String infoKey = null;
									ArrayList valuesAL = null;
									while (dataHTEn != null
											&& dataHTEn.hasMoreElements()) {

										infoKey = (String) dataHTEn
												.nextElement();
										valuesAL = (ArrayList) dataHT
												.get(infoKey);
										printOut(methodName + "Info  "
												+ infoKey + "  , MeasureArrayList :"
												+ valuesAL);
										// With displayOnly false, each flow is reported through
										// addNewMeasure, e.g. key "NODE1/default/OrderFlow" with
										// list [250.0].
										if (!displayOnly) {
											this.addNewMeasure(infoKey,
													valuesAL);
										}
									}

								}
							}
						}

					}
				}
			} else {
				printOut(methodName + "Result data is null or empty ");
			}

		} catch (Exception msge) {

			// Catches failures from parsing and reporting, so one bad run is logged instead of
			// being thrown to the caller.
			printOutStackTrace("Error ", msge);
		} finally {
			try {
				if (client != null) {
					client.disconnect();
				}
			} catch (Exception me) {
			}

		}

	}

	/**
	 * Returns an empty table for empty input, a JSON syntax error or a RecordType other than
	 * "Archive". If the top-level object lacks WMQIStatisticsAccounting, the record type reads as
	 * "-" and nothing is stored. If MessageFlow is missing, every label reads "-" and the elapsed
	 * time 0, giving the entry "-/-/-" -> [0.0].
	 */
	Hashtable parseJSONData(String meansureString) {
		String methodName = methodNameTemplate("parseJSONData");
		Hashtable dataStore = new Hashtable();

		if (meansureString != null && meansureString.length() > 0) {

			JSONParser parser = new JSONParser();
			JSONObject jsonObject = null;
			try {

				jsonObject = (JSONObject) parser.parse(meansureString);
				printOut(methodName + "jsonObject   :" + jsonObject);
				JSONObject wmqiStatisticsArchive = (JSONObject) jsonObject
						.get("WMQIStatisticsAccounting");
				printOut(methodName + "WMQIStatisticsAccounting   :"
						+ wmqiStatisticsArchive);

				String recordTypeStr = getValueFromJSONObject(
						wmqiStatisticsArchive, "RecordType");
				printOut(methodName + "RecordType   :" + recordTypeStr);

				if (recordTypeStr.equalsIgnoreCase("Archive")) {

					JSONObject dataObject = (JSONObject) wmqiStatisticsArchive
							.get("MessageFlow");

					String brokerLabel = getValueFromJSONObject(dataObject,
							"BrokerLabel");
					String executionGroupName = getValueFromJSONObject(
							dataObject, "ExecutionGroupName");
					String msgFlowName = getValueFromJSONObject(dataObject,
							"MessageFlowName");

					printOut(methodName + "brokerLabel   :" + brokerLabel);
					printOut(methodName + "executionGroupName   :"
							+ executionGroupName);
					printOut(methodName + "msgFlowName   :" + msgFlowName);

					// A present MessageFlow without this field yields -5.0, because the absent
					// value becomes the text "null", which convertToDouble cannot parse.
					double maximumElapsedTime = getDoubleValueFromJSONObject(
							dataObject, MAXIMUM_ELAPSED_TIME);

					// E.g. labels "NODE1", "default" and "OrderFlow" give the key
					// "NODE1/default/OrderFlow".
					String keyInfo = brokerLabel + "/" + executionGroupName
							+ "/" + msgFlowName;

					ArrayList valuesArrayList = new ArrayList();

					valuesArrayList.add(new Double(maximumElapsedTime));

					dataStore.put(keyInfo, valuesArrayList);

				} else {
					printOut(methodName + "RecordType   :" + recordTypeStr
							+ ",so data parsing not processed "
							+ ",returning with null data");

				}

			} catch (ParseException e) {
				e.printStackTrace();
			}

		}

		printOut(methodName + "Final dataHashtable   to return :" + dataStore);

		return dataStore;
	}

	/**
	 * Returns 0 for a null object. Otherwise the value's text goes through convertToDouble, so a
	 * missing key or non-numeric text gives -5.0 and numeric text such as "250" gives 250.0.
	 */
	protected double getDoubleValueFromJSONObject(JSONObject jsonData,
			String key) {

		double value = 0;
		String methodName = "[getDoubleValueFromJSONObject] :";
		try {
			if (jsonData == null) {

				printOut(methodName
						+ "jsonObject is  null or empty for the parameter :"
						+ key);

				return value;
			}

			// Concatenating with "" turns an absent key into the text "null" rather than a null
			// reference.
			String valueStr = "" + jsonData.get(key);

			value = convertToDouble(valueStr);

		} catch (Exception e) {
			logMessage = methodName + JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;
			printOutStackTrace(logMessage, e);
			e.printStackTrace();

		}

		return value;
	}

	/**
	 * Returns "-" for a null object or for a value that is missing, blank, "null" or "none";
	 * otherwise returns the value's trimmed text, so numbers come back in text form.
	 */
	protected String getValueFromJSONObject(JSONObject jsonData, String key) {

		String value = "-";
		String methodName = "[getValueFromJSONObject] :";
		try {
			if (jsonData == null) {

				printOut(methodName
						+ "jsonObject is  null or empty for the parameter :"
						+ key);

				return value;
			}

			// Because of the concatenation, valueStr is never null; an absent key is caught by the
			// "null" text comparison.
			String valueStr = "" + jsonData.get(key);

			if (valueStr != null && valueStr.trim().length() != 0
					&& !valueStr.equalsIgnoreCase(NULL)
					&& !valueStr.equalsIgnoreCase(NONE)) {

				value = valueStr.trim();
			}

		} catch (Exception e) {
			logMessage = methodName + JSON_OBJECT_PARSING_EXCEPTION_MESSAGE;
			printOutStackTrace(logMessage, e);
			e.printStackTrace();

		}

		return value;
	}

	protected String validateString(String inputStr) {
		return validateString(inputStr, "-");

	}

	/**
	 * Applies the same absent-value rules as getValueFromJSONObject: null, blank, "null" or "none"
	 * give valueForNull, anything else is returned trimmed.
	 */
	protected String validateString(String inputStr, String valueForNull) {
		String valueToReurn = valueForNull;
		if (inputStr != null && inputStr.trim().length() != 0
				&& !inputStr.equalsIgnoreCase(NULL)
				&& !inputStr.equalsIgnoreCase(NONE)) {

			try {
				valueToReurn = inputStr.trim();

			} catch (Exception e) {
				valueToReurn = valueForNull;

			}

		}

		return valueToReurn;

	}

	/****************************************************************/
	/*
	 * Methods to implement the MqttCallback interface
	 */
	/****************************************************************/

	/**
	 * @see MqttCallback#connectionLost(Throwable)
	 */
	public void connectionLost(Throwable cause) {
		// The cause is cast to MqttException; when it is another type or null, the catch logs that
		// error instead of the cause.
		String methodName = methodNameTemplate("connectionLost");

		try {

			printOut(methodName + "Connection lost \" with cause \""
					+ cause.getMessage() + "\" Reason code "
					+ ((MqttException) cause).getReasonCode() + "\" Cause \""
					+ ((MqttException) cause).getCause() + "\"");

		} catch (Exception me) {
			printOutStackTrace(methodName + "Error connectionLost", me);
		}

	}

	/**
	 * @see MqttCallback#messageArrived(String, MqttMessage)
	 */
	public void messageArrived(String arrivedTopic, MqttMessage message) {
		String methodName = methodNameTemplate("messageArrived");

		try {
			printOut(methodName + "Message: " + message.toString() + " topic : "
					+ arrivedTopic);
			// Keyed by the full topic, so a later message on the same topic replaces an earlier
			// one within the wait.
			resultData.put(arrivedTopic, message.toString());
		} catch (Exception ece) {
			printOutStackTrace(methodName + "Error ", ece);
		}

	}

	/**
	 * @see MqttCallback#deliveryComplete(IMqttDeliveryToken)
	 */
	public void deliveryComplete(IMqttDeliveryToken token) {
		// No publish call appears in this class, so this only logs the token's hash code if the
		// client reports one.
		String methodName = methodNameTemplate("deliveryComplete");

		try {

			printOut(methodName + "Delivery token \"" + token.hashCode()
					+ "\" received by instance ");
		} catch (Exception dce) {
			printOutStackTrace(methodName + "Error ", dce);
		}

	}

	/**
	 * Returns 0 for null or blank input and DEFAULT_MINUS_FIVE for text that is not a number; e.g.
	 * " 12.5 " gives 12.5 and "abc" gives -5.0.
	 */
	protected double convertToDouble(String number) {
		String methodName = methodNameTemplate("convertToDouble");

		double doubleValue = 0;

		if (number != null && number.trim().length() > 0) {

			number = number.trim();

			try {
				doubleValue = Double.parseDouble(number);

			} catch (Exception e) {
				doubleValue = DEFAULT_MINUS_FIVE;
			}

		}
		return doubleValue;

	}

	/**
	 * Rounds half away from zero by building the digits as text. With precision <= 0, 2.5 becomes
	 * 3 and -2.5 becomes -3. With precision 2, 3.14159 becomes 3.14659, the whole part "3" is
	 * kept, and the fraction gives (int)(1.14659 * 100) = 114, whose trimmed "14" yields "3.14".
	 * Errors are logged and return 0.0.
	 */
	protected double roundDouble(double dValue, int precision) {
		String methodName = methodNameTemplate("roundDouble");

		double roundedValue = 0.0;

		try {
			String str = "";

			if (precision <= 0) {
				str = ("" + (int) (dValue + ((dValue > 0) ? 0.5 : -0.5)));
			} else {

				String strM = "";
				// The sign is kept in strM and the magnitude rounded, so -3.14159 with precision 2
				// gives "-3.14".
				if (dValue < 0) {
					strM = (strM + "-");
					dValue = -dValue;
				}
				// Adding half a unit of the last kept digit, 0.005 for precision 2, makes the
				// later truncation round half up.
				double dEPS = 0.5 * Math.pow(10, -precision);

				dValue += dEPS;
				String strL = "";
				if (dValue > 1) {
					int iD = (int) dValue;
					strL = (strM + iD);
					dValue -= iD;
				} else {
					strL = (strM + "0");
				}

				if (dValue > 0) {
					// something after decimal point; the leading 1 keeps
					// leading zeros of the fraction and is cut off again
					String strR = ("" + (int) ((dValue + 1.0) * Math.pow(10,
							precision)));
					strL = (strL + "." + strR.substring(1));
				}

				// The formatted text replaces strL unless formatValue returns null or blank.
				str = EgDbInfo.formatValue(strL);
				if ((str == null) || ((str.trim()).length() == 0)) {
					str = strL;
				}

			}

			// A NaN result becomes 0.0, the same value returned when an exception is caught.
			Double d = new Double(str);
			if (d.isNaN()) {
				roundedValue = 0.0;
			} else {
				roundedValue = d.doubleValue();
			}

		} catch (Exception exc) {
			printOut(methodName + "Error in  roundDouble method :"
					+ exc.toString());
			putErrorMessageToLogfile("Error in  roundDouble method :"
					+ exc.toString());
		}

		return roundedValue;

	}

	/**
	 * E.g. "parseJSONData" becomes "[parseJSONData] :", the prefix used in the log lines.
	 */
	protected String methodNameTemplate(String sourceString) {
		return "[" + sourceString + "] :";
	}

	/**
	 * Simple method - like logError() - for responding to informational
	 * messages.
	 * 
	 * @param infoMessage
	 *            The message to display
	 */
	public void printOut(String infoMessage) {

		printOut(infoMessage, true);

	}

	/**
	 * Simple method - like logError() - for responding to informational
	 * messages.
	 * 
	 * @param infoMessage
	 *            The message to display
	 * @param valWithTime
	 *            Whether to print the message at all
	 */
	public void printOut(String infoMessage, boolean valWithTime) {
		// When valWithTime is false nothing is printed; otherwise the line reads " >> [
		// reportingName ] : [ entity ] : [ timestamp ] : >> message".
		if (valWithTime) {
			System.out.println(" >> [ " + reportingName + " ] : [ " + entity
					+ " ] : [ " + MY_SDF.format(new Date()) + " ] : >> "
					+ infoMessage);
		}
	}

	/**
	 * The error, info and warning helpers differ only in the level label passed to logToErrorFile,
	 * each with "reportingName : entity" as the source.
	 */
	public void putErrorMessageToLogfile(String logMessage) {
		this.logToErrorFile("ERROR :",
				reportingName + " : " + entity, logMessage);
	}

	public void putInfoMessageToLogfile(String logMessage) {
		this.logToErrorFile("INFO :", reportingName
				+ " : " + entity, logMessage);
	}

	public void putWarningMessageToLogfile(String logMessage) {
		this.logToErrorFile("WARNING :",
				reportingName + " : " + entity, logMessage);
	}

	/**
	 * Writes the stack trace to both the console and the error log. If rendering the trace fails,
	 * e.g. for a null exception, String.valueOf is used instead, so a null exception is logged as
	 * "null".
	 */
	public void printOutStackTrace(String exceptionMessage, Exception exception) {

		String methodName = "[StackTrace] :" + exceptionMessage + " :";
		String stackTrace = null;

		try {
			StringWriter writer = new StringWriter();

			PrintWriter printWriter = new PrintWriter(writer);

			exception.printStackTrace(printWriter);

			stackTrace = writer.toString();

			printWriter.close();

		} catch (Exception exceptionInPrintOutStackTrace) {

			stackTrace = String.valueOf(exception);
		}

		printOut(methodName + stackTrace);
		putErrorMessageToLogfile(methodName + stackTrace);
	}

	/**
	 * Returns an SSLSocketFactory
	 */
	protected SSLSocketFactory getSocketFactory(final String caCertFile,
			final String clientCertFile, final String clientKeyFile,
			final String password) throws Exception {

		String methodName = methodNameTemplate("getSocketFactory");

		try {
			Security.addProvider(new BouncyCastleProvider());

			PEMParser reader = new PEMParser(new InputStreamReader(
					new ByteArrayInputStream(readBytesFromFile(caCertFile))));
			X509CertificateHolder caCertificateHolder = (X509CertificateHolder) reader
					.readObject();
			X509Certificate caCert = new JcaX509CertificateConverter()
					.getCertificate(caCertificateHolder);
			reader.close();

			reader = new PEMParser(new InputStreamReader(
					new ByteArrayInputStream(readBytesFromFile(clientCertFile))));
			X509CertificateHolder clientCertificateHolder = (X509CertificateHolder) reader
					.readObject();
			X509Certificate clientCert = new JcaX509CertificateConverter()
					.getCertificate(clientCertificateHolder);
			reader.close();

			reader = new PEMParser(new InputStreamReader(
					new ByteArrayInputStream(readBytesFromFile(clientKeyFile))));
			Object object = reader.readObject();

			// The same password both decrypts the PEM key and protects the in-memory key entry,
			// and kmf.init must use that same password to read the entry back.
			char[] passwordInCharArray = password.toCharArray();

			PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder()
					.build(passwordInCharArray);
			JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
			KeyPair key;
			if (object instanceof PEMEncryptedKeyPair) {
				printOut(methodName
						+ "Encrypted key - we will use provided password");
				key = converter
						.getKeyPair(((PEMEncryptedKeyPair) object)
								.decryptKeyPair(decProv));
			} else {
				printOut(methodName + "Unencrypted key - no password needed");
				key = converter.getKeyPair((PEMKeyPair) object);
			}
			reader.close();

			KeyStore caKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// Loading with null initializes an empty in-memory store, which must happen before
			// entries can be added.
			caKeyStore.load(null, null);
			caKeyStore.setCertificateEntry("ca-certificate", caCert);
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(caKeyStore);

			KeyStore clientKeyStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			clientKeyStore.load(null, null);
			clientKeyStore.setCertificateEntry("certificate", clientCert);
			clientKeyStore.setKeyEntry("private-key", key.getPrivate(),
					password.toCharArray(), new Certificate[] { clientCert });
			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(clientKeyStore, password.toCharArray());

			SSLContext context = SSLContext.getInstance("TLS");
			// A null SecureRandom makes the context use the platform default source.
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			return context.getSocketFactory();
		} catch (Exception e) {

			throw new IIBMQTTException(IIBMsgElpMaxTest.this, methodName, e);
		}
	}

	/**
	 * Returns an SSLSocketFactory from JKS
	 */

	protected SSLSocketFactory getSocketFactoryForJKS(final String jksFilePath,
			final String jksPassword) throws Exception {

		String methodName = methodNameTemplate("getSocketFactoryForJKS");
		try {

			char[] password = jksPassword.toCharArray();

			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(new FileInputStream(jksFilePath), password);
			KeyManagerFactory kmf = KeyManagerFactory
					.getInstance("SunX509");
			kmf.init(ks, password);

			KeyStore ksTrust = KeyStore.getInstance("JKS");
			ksTrust.load(new FileInputStream(jksFilePath), password);
			TrustManagerFactory tmf = TrustManagerFactory
					.getInstance("SunX509");
			tmf.init(ksTrust);
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			return sc.getSocketFactory();
		} catch (Exception e) {

			throw new IIBMQTTException(IIBMsgElpMaxTest.this, methodName, e);
		}
	}

	/**
	 * Sizes the buffer from File.length, which is 0 for a missing file; the FileNotFoundException
	 * is then printed and an empty array returned. A null path throws NullPointerException out of
	 * this method, which getSocketFactory wraps.
	 */
	private static byte[] readBytesFromFile(String filePath) {

		File file = null;
		FileInputStream fileInputStream = null;
		byte[] bytesArray = null;

		try {
			file = new File(filePath);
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
	 * Each constructor logs through the owning script's printOutStackTrace as soon as it runs; the
	 * constructors without a Throwable pass null, so the logged trace reads "null". The superclass
	 * is built without a message, so getMessage returns null.
	 */
	@SuppressWarnings("serial")
	public static class IIBMQTTException extends Exception {
		private final IIBMsgElpMaxTest script;

		public IIBMQTTException(IIBMsgElpMaxTest script, String msg) {
			this.script = script;
			this.script.printOutStackTrace(msg + " MQTT Exception occured",
					null);
		}

		public IIBMQTTException(IIBMsgElpMaxTest script, String msg, Throwable e) {
			this.script = script;
			this.script.printOutStackTrace(msg + " MQTT Exception occured",
					(Exception) e);
		}

		public IIBMQTTException(IIBMsgElpMaxTest script, String msg, String msg2) {
			this.script = script;
			this.script.printOutStackTrace(msg + " " + msg2, null);
		}
	}

}
