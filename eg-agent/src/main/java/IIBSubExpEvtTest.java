/*
 * Checks whether an MQTT broker sends messages on subscription and expiry event topics and reports
 * one measure row of two values, each 1.0 if a matching topic was seen and 0.0 if not. The
 * constructor reads the broker user, password, port and TLS settings from test parameters.
 * computeMeasures first checks the inherited node-status data to see whether the node is running,
 * and only then calls debugComputeMeasures. That method connects with the Paho client and
 * subscribes to each topic filter in turn for a fixed wait, while the messageArrived callback
 * fills the shared resultData table, which it reads after disconnecting. TLS sockets come either
 * from PEM files parsed with Bouncy Castle or from a single JKS store, and failures there are
 * logged through a nested exception type.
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

/**
 * @preserve egAgentBuild
 */
//IIB Subscription and Expiry Event Counts Data Template
public class IIBSubExpEvtTest extends IIBIntNodeStTest implements MqttCallback {

	IIBSubExpEvtParserHandler handler = new IIBSubExpEvtParserHandler();
	/**
	 * Read once at class load from a system property; Boolean.parseBoolean gives true only for
	 * "true" in any case, so an unset or other value gives false.
	 */
	public static final boolean cleanSession = Boolean.parseBoolean(System.getProperty("cleanSession", "false"));
	/**
	 * QoS used for both subscriptions, default 1; a non-numeric property value throws
	 * NumberFormatException while the class is being initialized.
	 */
	public static final int QoS = Integer.parseInt(System.getProperty("QoS", "1"));
	/**
	 * The + matches any single topic level in that position and # matches that level and any below
	 * it, so each filter covers one whole subtree.
	 */
	static final String[] MQTT_TOPICS = {"IBM/IntegrationBus/+/Subscription/#","IBM/IntegrationBus/+/Expiry/#"};

	protected String logMessage = null;

	private static final String EG_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss a";
	/**
	 * One static formatter, shared by every printOut call for its timestamps.
	 */
	private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	protected static final String HYPHEN = "-";
	/**
	 * Returned by convertToDouble for text that is present but is not a number.
	 */
	protected static final double DEFAULT_MINUS_FIVE = -5.0;
	protected static final double DEFAULT_MINUS_ONE = -1.0;

	/**
	 * Unit divisors; each step is a factor of 1024, e.g. 1048576 bytes = 1024 KB = 1 MB.
	 */
	protected static final double BYTES_TO_KB = 1024.0;
	protected static final double BYTES_TO_MB = 1048576.0;
	protected static final double BYTES_TO_GB = 1073741824.0;
	protected static final double KB_TO_MB = 1024.0;
	protected static final double MB_TO_GB = 1024.0;

	//----------------------------------------------------------------------
	protected String user = "";
	protected String password = ""; 
	protected String ssl = ""; 

	boolean isSSL = false;
	/**
	 * When true, the CA file alone supplies both key and trust material, and the PEM client cert
	 * and key files are not read.
	 */
	boolean usingJKS = false;

	ArrayList prevMeasureList = new ArrayList();
	MqttClient client;
	/**
	 * Maps each topic to the text of its last payload. messageArrived writes it on the client's
	 * callback thread and debugComputeMeasures reads it after disconnecting; Hashtable's
	 * synchronized methods let both threads use it.
	 */
	Hashtable resultData = new Hashtable();


	protected String mqttPort = ""; 

	private String caCertFile = "";
	private String clientCertFile = "";
	private String clientKeyFile = "";
	/**
	 * Protects the client key and also serves as the key-store password; it is an empty string
	 * when not set, never null.
	 */
	private String clientKeyPassword = "";


	/**
	 * Starts as the target host. debugComputeMeasures switches it to localhost when the first
	 * connection attempt fails, and it is not reset, so later runs on the same object also use
	 * localhost.
	 */
	private String mqttHostIP = "";


	boolean hostIPNotConnected = false;

	/**
	 * User, password and port each treat null, blank, "null" and "none" the same way: user and
	 * password become "none", which debugComputeMeasures reads as no credentials, and the port
	 * falls back to the default. The TLS file values are stored as read; only the key password
	 * gets an empty-string default.
	 */
	public IIBSubExpEvtTest(String[] args) {
		super(args);
		needAgentlessDD=true;//set true for agentless otherwise  set as false
		isNewDynamicInfoTest = true;
		String methodName = methodNameTemplate( "Constructor");
		mqttHostIP = this.targetHost;
		user = getValueForParam( "user");
		if(user == null || user.trim().length() == 0 || user.equalsIgnoreCase("null") || user.equalsIgnoreCase("none")){
			logMessage = new StringBuffer().append(methodName).append(" MQTT broker User is null or empty : ").append(user).toString();
			this.printOut( logMessage);
			this.putWarningMessageToLogfile( logMessage);
			logMessage ="";
			user = "none";

		}
		else{
			logMessage = new StringBuffer().append(methodName).append(" MQTT broker User is :").append(user).toString();
			this.printOut( logMessage);
		}

		password = getValueForParam( "password");
		if(password == null || password.trim().length() == 0 || password.equalsIgnoreCase("null") || password.equalsIgnoreCase("none")){
			logMessage = new StringBuffer().append(methodName).append(" MQTT broker password is null or empty ").toString();
			this.printOut( logMessage);
			this.putWarningMessageToLogfile( logMessage);
			logMessage ="";
			password = "none";

		}
		else{
			logMessage = new StringBuffer().append(methodName).append(" MQTT broker password is ").append("******** ").toString();
			this.printOut( logMessage);
		}

		mqttPort = getValueForParam( "mqtt_port");
		if(mqttPort == null || mqttPort.trim().length() == 0 || mqttPort.equalsIgnoreCase("null") || mqttPort.equalsIgnoreCase("none")){
			logMessage = new StringBuffer().append(methodName).append(" MQTT broker port is null or empty ").toString();
			this.printOut( logMessage);
			this.putWarningMessageToLogfile( logMessage);
			logMessage ="";
			// An empty or "none" port falls back to the standard MQTT port.
			mqttPort = "1883";

		}
		else{
			logMessage = new StringBuffer().append(methodName).append(" MQTT broker port  is :").append(mqttPort).toString();
			this.printOut( logMessage);
		}
		ssl = getValueForParam("ssl");
		isSSL = "true".equalsIgnoreCase(ssl);
		caCertFile = getValueForParam("ca_cert_file");
		clientCertFile = getValueForParam("client_cert_file");
		clientKeyFile = getValueForParam("client_key_file");
		clientKeyPassword = isStringNull(getValueForParam("client_key_password")) ? "" : getValueForParam("client_key_password");
		// a CA file that is a .jks key store serves as both the key and the trust store
		usingJKS = caCertFile != null && caCertFile.toLowerCase().endsWith(".jks");
		//------------------------------------------------------------------
	}

	public static void main(String args[]) {
		String decryptedPassword = "";

		  // Finds the first -password flag and replaces the next argument with its decrypted form,
		  // cut at the first ~EG~ marker; the loop then stops, and all other arguments pass
		  // through unchanged.
		  for (int i = 0; i < args.length; ++i) {
              if (args[i].equalsIgnoreCase("-password")) {
                      String encryptedPassword = args[i+1];
                      decryptedPassword = EgCrypt.decrypt(encryptedPassword);
                      if (decryptedPassword.indexOf("~EG~") != -1) {
                              decryptedPassword = decryptedPassword.substring(0, decryptedPassword.indexOf("~EG~"));
                      }
                      args[i+1] = decryptedPassword;
                      break;
              }
		
		  }
		  IIBSubExpEvtTest dcat2011 = new IIBSubExpEvtTest(args);
		  // Debug mode: there is no measure table, and measures are only printed, never added.
		  dcat2011.debugComputeMeasures(null, true);
	}

	//------------------------------------------------------------------

	public void computeMeasures(Hashtable measureTable) {
		// The node counts as running unless its status row says otherwise. A blank nodeName, a
		// failed or empty status lookup, or a node missing from the table all leave isRunning
		// true, and the broker is still sampled.
		String methodName = "computeMeasures";
		boolean isRunning = true;
		if(!isStringNull(nodeName)){
			nodeName = nodeName.trim();
			logMessage = new StringBuffer().append(methodName).append("Node Name : ").append(nodeName).toString();
			this.printOut(logMessage);
			logMessage ="";
			ArrayList measureArrayList = new ArrayList();
			Hashtable integrationNodeMeasureHT = new Hashtable();
			try{
				// Fills the inherited status data that getDataNodeStatus reads next; a failure
				// here is only logged, and the lookup runs anyway.
				setDataNodeStatus ();
			}
			catch(Exception ee){
				printOutStackTrace( new StringBuffer().append(methodName).append("Error while  process setDataNodeStatus method ").toString(), ee);
			}
			integrationNodeMeasureHT = getDataNodeStatus("NODE_STATUS");
			if(isHashtableNull(integrationNodeMeasureHT)){
				this.printOut( new StringBuffer().append(methodName).append(" Measures for the integrationNodeMeasureHT is null or not available, ").append(",So assuming isNodeRunning flag   :").append(isRunning).toString());

			}
			else{
				Enumeration enumAttVal = integrationNodeMeasureHT.keys();
				if(enumAttVal != null && enumAttVal.hasMoreElements()){
					while(enumAttVal != null && enumAttVal.hasMoreElements()){
						String categoryName = (String) enumAttVal.nextElement();
						// Keys are matched to nodeName ignoring case, and the first match ends the
						// loop.
						if(categoryName.equalsIgnoreCase(nodeName)){
							measureArrayList = (java.util.ArrayList)integrationNodeMeasureHT.get(categoryName);
							this.printOut(new StringBuffer().append(methodName).append(" info :").append(categoryName).append(" : MeasureArrayList :").append(measureArrayList).toString());
							if(!isArrayListNull(measureArrayList)){
								Double nodeVal = (Double)measureArrayList.get(0);
								// The first value of the matched row decides: anything below 100,
								// e.g. 0.0, marks the node as not running, so sampling is skipped
								// and no measure is added for this run.
								if(nodeVal < 100){
									isRunning = false;
								}
								logMessage = new StringBuffer().append(methodName).append("Inside flag processing , Node Name : ").append(nodeName).append(" , isNodeRunning flag   :").append(isRunning).toString();
							}// array list not null
							break;
						}// node name found
					}
				}
			}//main HT not null 
		}
		else{
			logMessage = new StringBuffer().append(methodName).append("Node Name is null : ").append(nodeName).append(" ,So assuming isNodeRunning flag   :").append(isRunning).toString();
			this.printOut(logMessage);
			logMessage ="";
		} 

		logMessage = new StringBuffer().append(methodName).append("Node Name : ").append(nodeName).append(" , isNodeRunning flag   :").append(isRunning).toString();
		this.printOut(logMessage);
		if(isRunning){
			debugComputeMeasures(measureTable,false);
		}
		else{
			logMessage = new StringBuffer().append(methodName).append("Node Name : ").append(nodeName).append(" , and node is not running ,so ,test returned ").toString();
			this.printOut(logMessage);

		}

	}// computeMeasures method

	//------------------------------------------------------------------

	public void debugComputeMeasures(Hashtable measureTable,boolean isDebug) {
		String methodName = methodNameTemplate( "debugComputeMeasures");
		// A fresh table for each run, so topics seen in an earlier run cannot set this run's
		// flags.
		resultData = new Hashtable();
		try{

			this.printOut(new StringBuffer().append(methodName).append("mqttHostIP  1:").append(mqttHostIP).toString());

			try{

				MqttConnectOptions connOpts = new MqttConnectOptions();
				connOpts.setCleanSession(true);
				// Credentials are sent only when neither user nor password is the "none"
				// placeholder.
				if(user != null && !user.equalsIgnoreCase("none") && (password != null & !password.equalsIgnoreCase("none"))){
					connOpts.setUserName(user);
					connOpts.setPassword(password.toCharArray());
				}

				if (isSSL){
					// The client id is fixed, and differs from IIBTermStatTest's, so only two runs
					// of this job against one broker at the same time share an id and the broker
					// may drop one of them.
					client = new MqttClient("ssl://" +  mqttHostIP + ":" + mqttPort, "egurkhaSubExpEvt");
					if (usingJKS) {
						connOpts.setSocketFactory(getSocketFactoryForJKS(caCertFile, clientKeyPassword));
					}
					else {
						connOpts.setSocketFactory(getSocketFactory(caCertFile, clientCertFile, clientKeyFile, clientKeyPassword));
					}
				}
				else {
					client = new MqttClient("tcp://" + mqttHostIP + ":" + mqttPort, "egurkhaSubExpEvt");
				}
				client.connect(connOpts);          
				// Each filter stays subscribed for the timeout (cmd_time_out seconds), so results
				// hold the messages the broker sends in that window, retained ones included; the
				// callback fills resultData from the client's own thread.
				for (int topicFilter = 0; topicFilter < MQTT_TOPICS.length; ++topicFilter) { 
					printOut(new StringBuffer().append(methodName).append("Topic : ").append( MQTT_TOPICS[topicFilter]).append(" using QoS ").append(QoS).append(". Clean session is ").append(cleanSession).toString());
					client.setCallback(this);
					client.subscribe(MQTT_TOPICS[topicFilter], QoS);
					// The wait applies per filter, so one run blocks for about twice cmd_time_out;
					// messages on a filter that is not currently subscribed are not captured.
					Thread.sleep(cmd_time_out * 1000L);
					client.unsubscribe(MQTT_TOPICS[topicFilter]);
				}
				client.disconnect();


			}
			catch (Exception ex) {
				// Any failure in the first attempt, whether building the TLS factory, connecting,
				// subscribing or waiting, leads to one retry against localhost with the same port
				// and TLS settings.
				mqttHostIP = "localhost";
				this.printOutStackTrace(new StringBuffer().append(methodName).append("Error in IOException in client connection and assiging as localhost").toString(),  ex);
				this.printOut(new StringBuffer().append(methodName).append("mqttHostIP  2:").append(mqttHostIP).toString());
				try {
					// retry against localhost

					MqttConnectOptions connOpts = new MqttConnectOptions();
					connOpts.setCleanSession(true);
					// Unlike the first attempt, the retry always sets user and password, so the
					// "none" placeholders are sent when no credentials were given.
					connOpts.setUserName(user);
					connOpts.setPassword(password.toCharArray());
					if (isSSL){
						client = new MqttClient("ssl://" +  mqttHostIP + ":" + mqttPort, "egurkhaSubExpEvt");
						if (usingJKS) {
							connOpts.setSocketFactory(getSocketFactoryForJKS(caCertFile, clientKeyPassword));
						}
						else {
							connOpts.setSocketFactory(getSocketFactory(caCertFile, clientCertFile, clientKeyFile, clientKeyPassword));
						}
					}
					else {
						client = new MqttClient("tcp://" + mqttHostIP + ":" + mqttPort, "egurkhaSubExpEvt");
					}
					client.connect(connOpts);          
					for (int topicFilter = 0; topicFilter < MQTT_TOPICS.length; ++topicFilter) { 
						printOut(new StringBuffer().append(methodName).append("Topic : ").append(MQTT_TOPICS[topicFilter]).append(" using QoS ").append(QoS).append(". Clean session is ").append(cleanSession).toString());
						client.setCallback(this);
						client.subscribe(MQTT_TOPICS[topicFilter], QoS);
						Thread.sleep(cmd_time_out * 1000L);
						client.unsubscribe(MQTT_TOPICS[topicFilter]);
					}


					client.disconnect();
				}
				catch (IOException ioe) {
					// A failed retry is only logged; resultData keeps whatever arrived before the
					// failure, and the measures below are still reported.
					this.printOutStackTrace(new StringBuffer().append(methodName).append("Error in IOException in client connection could not connect the mqtt server ").toString(), ioe);
					mqttHostIP = "localhost";

				} 
				catch (Exception ex1) {
					this.printOutStackTrace(new StringBuffer().append(methodName).append("Error in Exception in client connection ,could not connect the mqtt server ").toString(), ex1);
					mqttHostIP = "localhost";
				}

			}    
			// Cleared after the normal path so that the finally block does not disconnect a second
			// time.
			client = null;
			this.printOut(new StringBuffer().append(methodName).append("Reuslt  ").append(resultData).toString());
			this.printOut(new StringBuffer().append(methodName).append("mqttHostIP  3:").append(mqttHostIP).toString());
			// If no message arrived on either filter, the row is [0.0, 0.0].
			if(resultData == null || resultData.isEmpty() || resultData.size() == 0)
			{
				this.printOut(new StringBuffer().append(methodName).append("Result data is null or empty ").toString());
				Double subscriptionCount =  new Double(0.0);
				Double expiryCount = new Double(0.0);
				
				ArrayList measureArrayList = new ArrayList();
				measureArrayList.add(subscriptionCount);
				measureArrayList.add(expiryCount);
				if(!isDebug){
					addNewMeasure(measureArrayList);
				}
				this.printOut(new StringBuffer().append(methodName).append(" Measure ArrayList with defaults :").append(measureArrayList).toString());
			}
			else{
				Double subscriptionCount =  new Double(0.0);
				Double expiryCount = new Double(0.0);
				
				// Each key is a distinct topic, so the values are flags, not counts: several
				// messages on one topic still give 1.0. Only a topic whose last level is
				// Subscription or Expiry sets a flag; e.g. .../N1/Subscription gives [1.0, 0.0],
				// while .../N1/Subscription/x leaves both values at 0.0.
				Enumeration resultDataHTEnumeration = resultData.keys();
				if(resultDataHTEnumeration != null && resultDataHTEnumeration.hasMoreElements()){
					while(resultDataHTEnumeration != null && resultDataHTEnumeration.hasMoreElements()){
						String topicNameStr = (String) resultDataHTEnumeration.nextElement();
						if(topicNameStr == null || topicNameStr.trim().length() <= 0){
							continue;
						} 
						else{
							this.printOut(new StringBuffer().append(methodName).append("Topic name :  ").append(topicNameStr).toString());
							if(topicNameStr.endsWith("/Subscription"))
								subscriptionCount =  new Double(1.0);
							if(topicNameStr.endsWith("/Expiry"))
								expiryCount = new Double(1.0);
						}
					}// end of while loop
				} 
			
			// The order is fixed: subscription flag first, expiry flag second.
			ArrayList measureArrayList = new ArrayList();
			measureArrayList.add(subscriptionCount);
			measureArrayList.add(expiryCount);
			if(!isDebug){
				addNewMeasure(measureArrayList);
			}
			this.printOut(new StringBuffer().append(methodName).append(" Measure ArrayList :").append(measureArrayList).toString());
			
			}
		}
		catch(Exception ex){
			this.printOutStackTrace( "Error ", ex);

		}
		finally{

			try{
				// Only reached with a client when an exception skipped the reset above; any error
				// while disconnecting is ignored.
				if(client != null){
					client.disconnect();
				}
			}
			catch(Exception x){
			}

		}
	}// end of debugComputeMeasures method


	//------------------------------------------------------------------
	public void connectionLost(Throwable cause) {

		// Logs the cause's message, reason code and inner cause. If the cause is not an
		// MqttException, the cast fails and the catch logs that error instead.
		String methodName = methodNameTemplate( "connectionLost");
		try{
			//We got disconnected from the server
			this.printOut( new StringBuffer().append(methodName).append("Connection lost \" with cause \"")   .append(cause.getMessage()).append("\" Reason code ").append(((MqttException) cause).getReasonCode()).append("\" Cause \"").append(((MqttException) cause).getCause()).append("\"").toString());

		}
		catch(Exception mex){
			printOutStackTrace(new StringBuffer().append(methodName).append("Error connectionLost").toString(),mex);
		}
	}

	//Use this method to respond to messages from the queue.
	public void messageArrived(String topic, MqttMessage message){
		// Runs on the Paho client thread while debugComputeMeasures sleeps. A later message on the
		// same topic replaces the earlier payload, and any exception is logged here rather than
		// passed back to the client.
		String methodName = methodNameTemplate( "messageArrived");	
		try{
			//We got a new message
			this.printOut( new StringBuffer().append(methodName).append("Message: ").append(message.toString()).append(" topic : ").append(topic).toString());
			resultData.put(topic, message.toString())	;
		}
		catch(Exception mex){
			printOutStackTrace(new StringBuffer().append(methodName).append("Error ").toString(),mex);
		}
	}

	//Not used here!
	public void deliveryComplete(IMqttDeliveryToken token) {
		String methodName = methodNameTemplate( "deliveryComplete");
		try{
			// Only logs the token's hash code; this class subscribes and never publishes.
			this.printOut( new StringBuffer().append(methodName).append("Delivery token \"").append(token.hashCode()).append("\" received by instance ").toString());
		}
		catch(Exception mex){
			printOutStackTrace(new StringBuffer().append(methodName).append("Error ").toString(),mex);
		}
	}

	//------------------------------------------------------------------
	protected double convertToDouble(String eSt){
		String methodName = methodNameTemplate("convertToDouble");
		// Null or blank text gives 0.0, numeric text gives its value after trimming, and anything
		// else gives DEFAULT_MINUS_FIVE; e.g. " 12.5 " gives 12.5 and "abc" gives -5.0.
		double eDb = 0.0;

		if(eSt != null && eSt.trim().length()>0){
			eSt = eSt.trim();
			try{
				eDb = Double.parseDouble(eSt);
			}
			catch(Exception x){
				eDb = DEFAULT_MINUS_FIVE;

			}

		} 
		return eDb;
	}//convertToDouble


	protected double roundDouble(double d, int round) {
		// Builds the rounded number as text and parses it back. With d 2.346 and round 2, rest is
		// 2.351, the whole part 2 is split off, (1.351 * 100) truncates to 135, and dropping the
		// leading 1 gives 2.35. A negative d is rounded by its absolute value and the sign is put
		// back. A parse failure is logged and 0.0 is returned.
		String methodName = methodNameTemplate( "roundDouble");
		double converted=0.0;
		String convertedStr = "";
		try{
			if (round <= 0) {
				// round half away from zero to a whole number
				convertedStr = new StringBuffer().append("").append((int)(d + (d > 0 ? 0.5 : -0.5))).toString();
			}
			else {
				String sign = "";
				if (d < 0) {
					//insert '-'
					sign = new StringBuffer().append(sign).append("-").toString();
					d = -d;
				}

				//add half of the last kept digit for rounding
				double rest = d + 0.5 * Math.pow(10, -round);
				String sOut;
				if (rest >= 1) {
					int intPart = (int)rest;
					sOut = new StringBuffer().append(sign).append(intPart).toString();
					rest -= (double)intPart;
				}
				else {
					sOut = new StringBuffer().append(sign).append("0").toString();
				}

				if (rest > 0) {
					//the leading 1 keeps the zeros right after the decimal point
					String decimals = new StringBuffer().append("").append((int)((rest + 1) * Math.pow(10, round))).toString();
					sOut = new StringBuffer().append(sOut).append(".").append(decimals.substring(1)).toString();
				}

				String formatted = EgDbInfo.formatValue(sOut);
				// If formatValue returns null or blank text, the unformatted digits are used.
				if(formatted == null || formatted.trim().length() == 0){
					convertedStr = sOut;
				}
				else{
					convertedStr = formatted;
				}
			}

			Double value = new Double(convertedStr);
			// A NaN result is reported as 0.0.
			if(value.isNaN()){
				converted = 0.0;
			}
			else{
				converted = value;
			}

		}
		catch(Exception ne){
			printOut(new StringBuffer().append(methodName).append("Error in  roundDouble method :").append(ne.toString()).toString());
			putErrorMessageToLogfile(new StringBuffer().append("Error in  roundDouble method :").append(ne.toString()).toString());

		}
		return converted;
	}

	//------------------------------------------------------------------

	protected String methodNameTemplate(String methodName){
		// E.g. "roundDouble" becomes "[roundDouble] :", the prefix used in log lines.
		return new StringBuffer().append("[").append(methodName).append("] :").toString();
	}

	//-------------------------------------------------------------------------
	/**
	 * Prints the message . 
	 * @param message String message to be printed.
	 */
	public void printOut(String message){
		printOut(message, true);
	}

	/**
	 * Prints the test result . 
	 * @param message String result information to be printed.
         * @param reportToEG boolean whether the message is printed.
	 */
	public void printOut(String message, boolean reportToEG){
		if(reportToEG){
			// Each line carries reportingName, entity and a timestamp; with reportToEG false,
			// nothing is printed.
			System.out.println(" >> [ "+ reportingName +" ] : [ "+ entity +" ] : [ " + MY_SDF.format(new Date()) + " ] : >> " + message);
		}
	}

	public void putErrorMessageToLogfile(String message){
		// Each of the three log methods passes a severity label and the source "reportingName :
		// entity" to logToErrorFile.
		logToErrorFile("ERROR :", reportingName + " : " + entity  , message);
	}

	public void putInfoMessageToLogfile(String message){
		logToErrorFile("INFO :", reportingName + " : " + entity  , message);
	}

	public void putWarningMessageToLogfile(String message){
		logToErrorFile("WARNING :", reportingName + " : " + entity  , message);
	}
	public void printOutStackTrace(String message, java.lang.Exception e){
		String methodName = "[StackTrace] :" + message + " :";
		String trace = null;
		try{
			// The trace is written into a string; if that fails, only the exception's toString is
			// used. The same text goes to standard output and to the error log.
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			trace = sw.toString(); // stack trace as a string
			pw.close();
		}
		catch(Exception dex){
			trace = e.toString();
		}
		printOut(methodName + trace );
		putErrorMessageToLogfile(methodName + trace);
	}

	//-------------------------------------------------------------------------

	protected SSLSocketFactory getSocketFactory (final String caCrtFile, final String crtFile, final String keyFile, final String password) throws Exception {
		String methodName = methodNameTemplate( "getSocketFactory");

		try{
			// Security.addProvider does nothing if the provider is already installed, so repeated
			// calls do not add duplicates.
			Security.addProvider(new BouncyCastleProvider());
			//
			// Add the CA certificate
			//
			PEMParser reader = new PEMParser(new InputStreamReader(new ByteArrayInputStream(readBytesFromFile(caCrtFile))));
			// Each PEM file must start with the object type in the cast; a different first object
			// fails the cast and ends in the wrapped exception.
			X509CertificateHolder holder = (X509CertificateHolder)reader.readObject();
			X509Certificate caCert = new JcaX509CertificateConverter().getCertificate(holder);
			reader.close();

			//
			// Add the client certificate
			//
			reader = new PEMParser(new InputStreamReader(new ByteArrayInputStream(readBytesFromFile(crtFile))));
			holder = (X509CertificateHolder)reader.readObject();
			X509Certificate clientCert = new JcaX509CertificateConverter().getCertificate(holder);
			reader.close();

			//
			// Get the client key
			//
			reader = new PEMParser(new InputStreamReader(new ByteArrayInputStream(readBytesFromFile(keyFile))));                

			Object keyPairObject = reader.readObject();
			PEMDecryptorProvider decProv = new JcePEMDecryptorProviderBuilder().build(password.toCharArray());
			KeyPair key;

			// Encrypted keys are decrypted with the password; any other object must be an
			// unencrypted key pair, or the cast fails.
			if(keyPairObject instanceof PEMEncryptedKeyPair) {
				printOut( new StringBuffer().append(methodName).append("Encrypted key - we will use provided password").toString());
				key = new JcaPEMKeyConverter().getKeyPair(((PEMEncryptedKeyPair) keyPairObject).decryptKeyPair(decProv));
			} 
			else {
				printOut(new StringBuffer().append( methodName).append("Unencrypted key - no password needed").toString());
				key = new JcaPEMKeyConverter().getKeyPair((PEMKeyPair) keyPairObject);
			}
			reader.close();

			// CA certificate is used to authenticate server
			KeyStore caKs = KeyStore.getInstance(KeyStore.getDefaultType());
			caKs.load(null, null);
			caKs.setCertificateEntry("ca-certificate", caCert);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(caKs);

			// client key and certificate are sent to the server
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			ks.load(null, null);
			ks.setCertificateEntry("certificate", clientCert);
			// The same password protects the key entry and unlocks it in kmf.init, so an empty
			// password works for both.
			ks.setKeyEntry("private-key", key.getPrivate(), password.toCharArray(), new Certificate[]{clientCert});
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, password.toCharArray());

			// finally, create SSL socket factory
			SSLContext context = SSLContext.getInstance("TLS");
			// A null SecureRandom makes the context use its default source.
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			return context.getSocketFactory();
		}
		catch (Exception ex) {
			// The wrapper's constructor logs the cause at once; callers only ever see the wrapper.
			throw new IIBSubExpEvtMQTTException(this, methodName, ex);
		}
	}

	protected SSLSocketFactory getSocketFactoryForJKS(final String trustStore, final String password) throws Exception {
		String methodName = methodNameTemplate( "getSocketFactoryForJKS");

		try{
			// password is not null here, because the constructor defaults clientKeyPassword to an
			// empty string.
			char[] passphrase = password.toCharArray();

			// Using Java KeyStore (JKS) to create a KeyManager
			KeyStore ks = KeyStore.getInstance("JKS");
			FileInputStream fisKeyStore = new FileInputStream(trustStore);
			ks.load(fisKeyStore, passphrase);
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
			kmf.init(ks, passphrase);

			// Using Java Trust Store (JKS) to create a TrustManager
			ks = KeyStore.getInstance("JKS");
			fisKeyStore = new FileInputStream(trustStore);
			ks.load(fisKeyStore, passphrase);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
			tmf.init(ks);

			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

			return context.getSocketFactory();
		}
		catch (Exception ex) {
			throw new IIBSubExpEvtMQTTException(this, methodName, ex);
		}
	}

	/**
	 * Sizes the buffer from File.length(), which is 0 for a missing file, so a missing file
	 * returns an empty array after the IOException is printed.
	 */
	private static byte[] readBytesFromFile(String fileName) {
		FileInputStream fis = null;
		byte[] bytesArray = null;

		try {

			File file = new File(fileName);
			bytesArray = new byte[(int) file.length()];

			//read file into bytes[]
			fis = new FileInputStream(file);
			fis.read(bytesArray);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bytesArray;
	}

	/**
	 * Logs at construction through the owning test. Nothing is passed to Exception itself, so
	 * getMessage and getCause stay null, and the log entry is the only record of the detail.
	 */
	public static class IIBSubExpEvtMQTTException extends Exception {
		private final IIBSubExpEvtTest owner;

		public IIBSubExpEvtMQTTException(final IIBSubExpEvtTest owner, final String methodName) {
			this.owner = owner;
			owner.printOutStackTrace( methodName + " MQTT Exception occured", null);
		}

		public IIBSubExpEvtMQTTException(final IIBSubExpEvtTest owner, final String methodName, final String detailMessage) {
			this.owner = owner;
			owner.printOutStackTrace( methodName + " " + detailMessage, null);
		}

		public IIBSubExpEvtMQTTException(final IIBSubExpEvtTest owner, final String methodName, final Throwable cause) {
			this.owner = owner;
			// The cause is cast to Exception before logging; both socket-factory methods pass only
			// caught Exceptions.
			owner.printOutStackTrace(  methodName + " MQTT Exception occured", (java.lang.Exception)cause);
		}

	}



}// end of class
