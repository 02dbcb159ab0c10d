import com.eg.ConnectionThread;
import com.eg.EgConfigInfo;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.EgSSL;
import com.eg.apm.EgLogbackManager;
import org.slf4j.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public abstract class EgRUMBase extends GenericTest {
	public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");
	/**
	 * new String gives a private lock object instead of a shared interned literal, so unrelated
	 * code locking on an equal literal cannot contend with it.
	 */
	public static final String Sync = new String("EgRUMBase Object Lock");
	public static Hashtable flagTable = new Hashtable();
	private String urlString;
	private String geoXmlUrlString;

	public String serviceName;
	private String propertyFileDirectory;
	private String filterFileName;
	private int NumberOfDays;
	private static HashMap<String,Long> geoXmlFileLastModifedTime = new HashMap<String,Long>();
	private String proxyHost;
	private String proxyPort;
	private String proxyUsername;
	private String proxyPassword;
	private boolean useProxy;
	private boolean useProxyAuthentication;
	private boolean firstTime = false;

	protected static final DecimalFormat formatter = new DecimalFormat(
	"#.##");
	EgDateInfo dateInfo;
	String urlParameters;

	/**
	 * Posts the request parameters to the collector and returns the rows from a 200 reply. On a
	 * non-200 status, a timeout or an exception it returns an empty list. flagTable is set to
	 * "true" for this reportingName on entry and only turns "false" when an exception escapes, so
	 * a non-200 reply still leaves it "true".
	 */
	private ArrayList getDataFromUrlConnection() {

		logger.debug("[" + reportingName + "]" + "[" + entity + "] "
				+ "inside getDataFromUrlConnection : ");

		flagTable.put(reportingName, "true");

		HttpURLConnection connection = null;
		HttpURLConnection geoXMLConnection = null;
		ConnectionThread connThread = null;
		ConnectionThread geoXMLConnThread = null;

		ArrayList data = new ArrayList();
		int i_proxyPort = 0;

		try {

			URL postUrl = new URL(urlString);
			if (useProxy == true) {
				logger.debug("[" + reportingName + "]" + "[" + entity + "] "
						+ "useProxy is enabled ");
				if (useProxyAuthentication == true) {

					logger.debug("[" + reportingName + "]" + "[" + entity + "] "
							+ "Setting proxy authentication properties !!!");

					// Authenticator.setDefault is JVM-wide, so these proxy credentials apply to
					// every connection in the process that asks for authentication, not just this
					// one.
					Authenticator.setDefault(new Authenticator() {

						@Override
						protected PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(proxyUsername,
									proxyPassword.toCharArray());
						}

					});
				}
				// With no port configured, i_proxyPort stays 0 and the proxy address is built with
				// port 0.
				if (proxyPort != null) {
					i_proxyPort = Integer.parseInt(proxyPort.trim());
				}
				SocketAddress addr = new InetSocketAddress(proxyHost, i_proxyPort);
				Proxy proxy = new Proxy(Proxy.Type.HTTP, addr);

				logger.debug("[" + reportingName + "]" + "[" + entity + "] "
						+ "Creating connection to collector with proxy !!!");

				connection = (HttpURLConnection) postUrl.openConnection(proxy);

			}
			else {
				logger.debug("[" + reportingName + "]" + "[" + entity + "] "
						+ "Creating connection to collector without proxy !!!");

				connection = (HttpURLConnection) postUrl.openConnection();
			}

			/*
			 * The GeoXml file is sent to the collector until a request has succeeded,
			 * and again whenever the file has been modified since.
			 */
			String geoXMLFile = geoXmlFileName(serviceName);
			// firstTime is false until a collector post has returned 200, and drops back to false
			// after any non-200. So the GeoXml file is resent on every cycle until the collector
			// accepts a post. A null or empty file name never triggers the upload.
			if ((firstTime == false || checkLastModifiedTime(geoXMLFile, serviceName)) && (geoXMLFile != null && geoXMLFile.length() > 0)) {

				String geoXmlFileLocation = EgInstallInfo.getInstallDir()+ "/agent/config/GeoXmlFiles/" + geoXMLFile;

				File myFile = new File(geoXmlFileLocation);

				URL geoXML = new URL(geoXmlUrlString);

				geoXMLConnection = (HttpURLConnection) geoXML.openConnection();

				geoXMLConnection.setRequestMethod("POST");
				geoXMLConnection.setRequestProperty("Content-Type", "application/xml");

				// The header carries the file size truncated to int. That is only exact for files
				// under 2 GB.
				geoXMLConnection.setRequestProperty("Content-Length", ""+ (int) myFile.length());
				geoXMLConnection.setRequestProperty("Content-Language", "en-US");

				geoXMLConnection.setUseCaches(false);
				geoXMLConnection.setDoInput(true);
				geoXMLConnection.setDoOutput(true);

				geoXMLConnection.setConnectTimeout(5000);
				geoXMLConnection.setReadTimeout(60000);

				DataOutputStream os = null;
				InputStream in = null;

				try {

					// ObjectOutputStream writes its stream header to the connection before any
					// file bytes are copied.
					os = new DataOutputStream( new ObjectOutputStream(geoXMLConnection.getOutputStream()));

					byte[] bytes = new byte[2048];
					int count;
					in = new FileInputStream(geoXmlFileLocation);
					while ((count = in.read(bytes)) > 0)
					{
						os.write(bytes, 0, count);
					}

					os.flush();

				} catch (Exception e) {
					// A failed upload is only logged. The connection is still opened and its
					// status checked below.
					logger.error("Exception occured while sending the geoXML data {}", e);
				} finally {
					if(os != null) os.close();
					if(in != null) in.close();
				}

				geoXMLConnection.connect();

				geoXMLConnThread = new ConnectionThread(geoXMLConnection, true, true);
				int geoXMLCode = 0;

				// The GeoXml status only affects logging. It does not change firstTime or the
				// returned data.
				boolean geoXMLFlag = checkForTimeout(geoXMLConnThread);

				if (geoXMLFlag) {
					geoXMLCode = geoXMLConnThread.code;
					if (geoXMLCode != 200) {

						logger.error("["
								+ reportingName
								+ "]["
								+ entity
								+ "] "
								+ "Error opening connection to collector, status code is : "
								+ geoXMLCode + " URL is : " + geoXmlUrlString);
					}
				}

			}

			// Without a GeoXml file, the collector is told to clear its copy, and the stored
			// modification time for this service is dropped.
			if (geoXMLFile == null || geoXMLFile.length() <= 0) {

				urlParameters += "&clearXmlFile=true";

				geoXmlFileLastModifedTime.remove(serviceName);
			}

			connection.setRequestMethod("POST");

			connection.setRequestProperty(
					"Content-Type",
					"application/x-www-form-urlencoded");

			// Content-Length must count UTF-8 bytes, not characters. The body below writes the
			// same UTF-8 encoding.
			connection.setRequestProperty("Content-Length", ""
					+ Integer.toString(urlParameters.getBytes("UTF-8").length));
			connection.setRequestProperty("Content-Language", "en-US");

			connection.setUseCaches(false);
			connection.setDoInput(true);
			connection.setDoOutput(true);

			connection.setConnectTimeout(5000);
			connection.setReadTimeout(60000);
			DataOutputStream wr = null;

			try {
				wr = new DataOutputStream(connection.getOutputStream());
				wr.write(urlParameters.getBytes("UTF-8"), 0,urlParameters.getBytes("UTF-8").length);
				wr.flush();
			} catch(Exception e) {
				logger.error("Exception occured while writing the URL Parameters {}", e);
			} finally {
				if (wr != null) wr.close();
			}

			logger.debug("[{}] Contacting RUM Collector, URL is {}", reportingName, postUrl);

			connection.connect();
			connThread = new ConnectionThread(connection, true, true);
			int code = 0;

			boolean flag = checkForTimeout(connThread);
			if (flag) {
				code = connThread.code;
				if (code != 200) {

					logger.error("[" + reportingName + "][" + entity + "] "
							+ "Error opening connection to collector, status code is : "
							+ code + " URL is : " + urlString);
					// Clearing firstTime forces the GeoXml file to be resent on the next call.
					firstTime = false;
				}
				else {
					data = connThread.data;
					firstTime = true;
				}
			}
		}

		catch (Exception ee) {
			flagTable.put(reportingName, "false");

			logger.error("[" + reportingName + "][" + entity + "] "
					+ "Exception while connecting to collector : "
					+ ee.getMessage());
			logger.trace("Exception while connecting to collector ...", ee);

		}
		finally {

			connThread = null;
			geoXMLConnThread = null;

		}

		return data;
	}	

	/**
	 * Sets the process-wide default socket factory for HttpsURLConnection. This affects every
	 * later HTTPS connection in the JVM, not just the collector ones.
	 */
	private void enableSsl() {

		EgSSL eg = EgSSL.getInstance();
		eg.enableSSL();
		SSLSocketFactory sf = (SSLSocketFactory) SSLSocketFactory.getDefault();
		SSLSocket sock = null;

		try {
			KeyManager km[] = null;
			TrustManager tma[] = null;
			SSLContext sc = SSLContext.getInstance("SSL");
			sc.init(km, tma, new SecureRandom());
			SSLSocketFactory sf1 = sc.getSocketFactory();
			HttpsURLConnection.setDefaultSSLSocketFactory(sf1);
		} catch (Exception ee) {

			logger.error("[" + reportingName + "]" + "[" + entity + "] "
					+ "Exception in EgRUMBase of enableSsl ... " + ee.getMessage()
					);

			logger.trace("[" + reportingName + "]" + "[" + entity + "] "
					+ "Exception in EgRUMBase of enableSsl ... ", ee);

		}
	}

	/**
	 * Polls ct.done until it is set or the budget runs out. The budget is ten times
	 * EgConfigInfo.getResponseCodeTimeout, compared against wall-clock milliseconds. Returns true
	 * when the thread finished and false after it was interrupted and stopped.
	 */
	private boolean checkForTimeout(ConnectionThread ct) {
		EgConfigInfo egConfig = new EgConfigInfo("agent");
		long timeout = 10L * EgConfigInfo.getResponseCodeTimeout;
		long totalSleepTime = 0;
		long sleepTime = 250;
		long minSleep = 50;

		while (true) {
			long curTime = System.currentTimeMillis();
			// Each poll interval is clamped to the EgAgentCommon minimumSleep and maxSleep bounds
			// before sleeping.
			if (sleepTime < EgAgentCommon.minimumSleep) {
				sleepTime = EgAgentCommon.minimumSleep;
			} else if (sleepTime > EgAgentCommon.maxSleep) {
				sleepTime = EgAgentCommon.maxSleep;
			}
			try {
				Thread.currentThread().sleep(sleepTime);
			} catch (Exception eee) {
			}

			if (ct.done) {
				return true;
			}

			long now = System.currentTimeMillis();
			long actualSleep = now - curTime;
			totalSleepTime = totalSleepTime + actualSleep;
			if (totalSleepTime >= timeout) {
				ct.interrupt();
				try {
					Thread.currentThread().sleep(minSleep);
				} catch (Exception eee) {
				}
				ct.stop();
				return false;
			}
			// A negative elapsed time means the system clock moved backwards. The elapsed total
			// can no longer be trusted, so the wait is abandoned.
			if (actualSleep < 0) {
				ct.interrupt();
				try {
					Thread.currentThread().sleep(minSleep);
				} catch (Exception eee) {

				}

				ct.stop();
				return false;

			}

			// The last interval is shortened to the time left. For example, with a 1000 ms budget,
			// 900 ms used and a 250 ms step, the next sleep is 100 ms.
			long nextSleepTime = sleepTime;
			if ((timeout - totalSleepTime) < nextSleepTime) {
				nextSleepTime = (timeout - totalSleepTime);
			}
			sleepTime = nextSleepTime;
			if (sleepTime <= 0) {
				ct.interrupt();
				try {
					Thread.currentThread().sleep(minSleep);
				} catch (Exception eee) {

				}

				ct.stop();
				return false;

			}

		}
	}

	/**
	 * Sleeps until a fixed deadline. Each wake recomputes the time left from that deadline, so
	 * early or interrupted wakes still add up to the full period. For example, a 60000 ms period
	 * woken after 20000 ms sleeps about 40000 ms more.
	 */
	private void suspendForPeriod(long sleepPeriod) {
		long currentTime;
		long nextMeasureTime = System.currentTimeMillis() + sleepPeriod;
		while (sleepPeriod > 0) {
			try {

				Thread.sleep(sleepPeriod);
			} catch (Exception ee) {

				logger.error("[" + reportingName + "]" + "[" + entity + "] "
						+ "Exception occured while putting thread to sleep in EgRUMBase : "
						+ ee.getMessage());

				logger.trace("[" + reportingName + "]" + "[" + entity + "] "
						+ "Exception occured while putting thread to sleep in EgRUMBase : ", ee);

			}
			currentTime = System.currentTimeMillis();
			sleepPeriod = nextMeasureTime - currentTime;
		}
	}

	/**
	 * Rewrites the whole properties file to change one key. The load and store run under the
	 * static Sync lock so concurrent writers from any instance cannot drop each other's keys. The
	 * file must already exist, otherwise only an error is logged.
	 */
	private void setCurrentCount(String ss,String fileName, String key) {
		Properties RUMProps = new Properties();
		InputStream fis = null;
		try
		{
			synchronized (Sync)
			{
				fis = new FileInputStream(fileName);

				RUMProps.load(new BufferedInputStream(fis));
				RUMProps.setProperty(key, ss);
				try (OutputStream fos = new BufferedOutputStream(new FileOutputStream(fileName))) {
					RUMProps.store(fos, "eG RUM Monitor Information file <P> PLEASE DO NOT DELETE <P>");
				}
			}
		} catch(IOException e) {

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Exception occured while while reading the "
					+ fileName
					+ " file in EgRUMBase : "
					+ e.getMessage());

			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Exception occured while while reading the "
					+ fileName
					+ " file in EgRUMBase : ",e);

		} finally {
			if(fis != null) {

				try {
					fis.close();
				}
				catch(IOException e) {			
					logger.error("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : "
							+ e.getMessage());

					logger.trace("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : ",e);
				}
			}
		}		
	}

	/**
	 * Returns null when the key is absent or when the file cannot be read. Callers must treat both
	 * cases the same way.
	 */
	private String getPreviousCount(String fileName, String key){
		String s = null;
		Properties RUMProps = new Properties();

		InputStream fis = null;
		try {
			synchronized (Sync) {
				fis =  new FileInputStream(fileName);
				RUMProps.load(new BufferedInputStream(fis));
				s = RUMProps.getProperty(key);
			}

		} catch (IOException e) {	

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while reading "
					+ fileName
					+ " files in EgRUMBase : "
					+ e.getMessage());

			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while reading "
					+ fileName
					+ " files in EgRUMBase : ", e);
		} finally { 		 

			if(fis != null)  {
				try {
					fis.close();
				}
				catch(IOException e) {			
					logger.error("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : "
							+ e.getMessage());

					logger.trace("["
							+ reportingName
							+ "]"
							+ "["
							+ entity
							+ "] "
							+ "Error while closing the FileInputStream while reading "
							+ fileName
							+ " files in EgRUMBase : " , e);
				}
			}
		}
		return s;
	}

	/**
	 * Locale.US keeps month and day names fixed regardless of the JVM default locale. Returns null
	 * if formatting fails.
	 */
	private String getCurrentDateAsString(String format) {
		String dateString = null;
		try {
			Date curDate = dateInfo.egetRealDate();
			SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
			dateString = formatter.format(curDate);
		} catch (Exception e) {

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error occured while getting the Date as String in EgRUMBase : "
					+ e.getMessage());

			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error occured while getting the Date as String in EgRUMBase : ",e);

		}

		return dateString;

	}

	/**
	 * Only creates the file when it is missing, so an existing file is never touched. A new
	 * page-visit counter file first triggers removal of older files matching filterFileName in
	 * propertyFileDirectory, based on NumberOfDays.
	 */
	private void createFile(String fileName){
		try{

			File f = new File(fileName);
			if(!f.exists()) {

				if(fileName.indexOf("RUM_PageVisit_Counter_") >-1 ) {

					this.deleteLastNDaysFiles(filterFileName, propertyFileDirectory, NumberOfDays);
				}
				f.createNewFile();

				logger.debug("["	+ reportingName	+ "]"
						+ "["
						+ entity
						+ "] "
						+ "Creating a new Properties file with Name : "
						+ fileName);
			}
		} catch(Exception ex) {

			logger.error("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while creating property file "
					+ fileName
					+ " files in EgRUMBase : "
					+ ex.getMessage());


			logger.trace("["
					+ reportingName
					+ "]"
					+ "["
					+ entity
					+ "] "
					+ "Error while creating property file "
					+ fileName
					+ " files in EgRUMBase : " , ex);

		}
	}

}
