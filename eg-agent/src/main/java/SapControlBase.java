import com.eg.EgCrypt;
import com.eg.EgTesterInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;

/**
 * Base of the tests that call the SAP start service web service (SAPControl) of an instance:
 * builds the SOAP request of an operation, posts it with the OS user's credentials and reads
 * the items of the response.
 */
public class SapControlBase extends GenericTest {

	/**
	 * Marker for a value that is not available. The dummy measure lists use it for every stat
	 * except the count.
	 */
	protected static final Double NaDbl = new Double(-5.0);
	/** Separator of the element values in each line parseXML returns. */
	protected static final String delimiter = "|";
	/**
	 * Shared by all instances and filled once, by the first constructor that finds it empty.
	 */
	protected static String fieldSep = "";
	private static final String sync0 = new String("SAPCONTROL");

	protected String wsdlUrl = "";
	protected String os_user = "";
	protected String os_pass = "";
	protected String errMsg = "";
	protected int numberOfProcessors = Runtime.getRuntime().availableProcessors();

	public SapControlBase(String[] args) {
		super(args);
		// The port is taken from wsdl_port, then central_wsdl_port, then portNo. A blank value or
		// "none" counts as unset.
		String port = getValueForParam("wsdl_port");
		if (port == null || port.trim().length() == 0 || port.equalsIgnoreCase("none"))
			port = getValueForParam("central_wsdl_port");
		if (port == null || port.trim().length() == 0 || port.equalsIgnoreCase("none"))
			port = portNo;
		String ssl = getValueForParam("ssl");
		wsdlUrl = ((ssl != null && ssl.equalsIgnoreCase("true")) ? "https://" : "http://") + targetHost + ":" + port + "/?wsdl";
		os_user = getValueForParam("os_username");
		os_pass = getValueForParam("os_password");
		if (os_user == null)
			os_user = "";
		if (os_pass == null)
			os_pass = "";
		if (fieldSep.length() == 0) {
			// sync0 is built with new String and is not the interned literal, so no other code
			// that locks on "SAPCONTROL" shares this lock. The second check keeps the separator
			// from being fetched twice when instances are built at the same time.
			synchronized (sync0) {
				if (fieldSep.length() == 0)
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
			}
		}
	}

	protected void decryptPassword() {
		os_pass = EgCrypt.decrypt(os_pass);
		// Everything from the first "~EG~" on is cut, not only a trailing one.
		if (os_pass != null && os_pass.endsWith("~EG~"))
			os_pass = os_pass.substring(0, os_pass.indexOf("~EG~"));
	}

	/**
	 * The SOAP envelope of an operation without parameters.
	 */
	public String getSoapRequest(String operation) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:SAPControl\">"
				+ "<SOAP-ENV:Body><urn:" + operation + "></urn:" + operation + "></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	/**
	 * Posts the request to the service; returns the response body (a SOAP fault included), or
	 * "ERROR in Invoke Operation > " and the reason when the service could not be reached.
	 */
	public static String invokeOperation(String soapRequest, String operation, String url, String user, String password) {
		HttpURLConnection conn = null;
		try {
			String endpoint = url;
			if (endpoint.endsWith("?wsdl"))
				endpoint = endpoint.substring(0, endpoint.length() - 5);
			conn = (HttpURLConnection) new URL(endpoint).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			conn.setRequestProperty("SOAPAction", "\"" + operation + "\"");
			// Basic authentication is sent only for a non-empty user, and a null password is sent
			// as empty.
			if (user != null && user.length() > 0) {
				String auth = user + ":" + (password == null ? "" : password);
				conn.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
			}
			OutputStream out = conn.getOutputStream();
			out.write(soapRequest.getBytes(StandardCharsets.UTF_8));
			out.close();
			int code = conn.getResponseCode();
			// SOAP 1.1 services answer a fault with HTTP 500. Codes of 400 and up are therefore
			// read from the error stream, and the fault body goes back to the caller like a normal
			// response.
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null)
				return "ERROR in Invoke Operation > HTTP " + code + " " + conn.getResponseMessage();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return "ERROR in Invoke Operation > " + e.toString();
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * One line per item of the response: the text of the named elements of the item, in order,
	 * joined by the delimiter.
	 */
	public ArrayList parseXML(ArrayList elemList, String xml, String delim) {
		ArrayList lines = new ArrayList();
		int pos = 0;
		while (true) {
			int start = xml.indexOf("<item>", pos);
			if (start < 0)
				break;
			int end = xml.indexOf("</item>", start);
			if (end < 0)
				break;
			// 6 here and 7 below are the lengths of "<item>" and "</item>". An item runs to the
			// first "</item>" after it, so nested items are not kept apart.
			String item = xml.substring(start + 6, end);
			StringBuffer line = new StringBuffer();
			for (int i = 0; i < elemList.size(); i++) {
				if (i > 0)
					line.append(delim);
				line.append(getElementText(item, (String) elemList.get(i)));
			}
			lines.add(line.toString());
			pos = end + 7;
		}
		return lines;
	}

	private static String getElementText(String xml, String elem) {
		// Only a bare tag matches. A tag with attributes or a namespace prefix gives an empty
		// value, the same as a missing element.
		int start = xml.indexOf("<" + elem + ">");
		if (start < 0)
			return "";
		int end = xml.indexOf("</" + elem + ">", start);
		if (end < 0)
			return "";
		return unescape(xml.substring(start + elem.length() + 2, end));
	}

	private static String unescape(String s) {
		// "&amp;" is replaced last so that "&amp;lt;" becomes the literal text "&lt;" and not "<".
		// Numeric character references are left as they are.
		return s.replaceAll("&lt;", "<").replaceAll("&gt;", ">").replaceAll("&quot;", "\"").replaceAll("&apos;", "'").replaceAll("&amp;", "&");
	}

	/**
	 * The faultstring of a SOAP fault.
	 */
	public String getFaultMessage(String xml) {
		String fault = getElementText(xml, "faultstring");
		// When there is no faultstring element, the whole response is returned as the message.
		return fault.length() > 0 ? fault : xml;
	}

	public void printOut(String str) {
		System.out.println(" >> " + reportingName + " : " + entity + " : " + str);
	}

	/**
	 * Rounds to two decimal places.
	 */
	protected double roundDouble(double value) {
		// For example, 1.234 becomes 123.4, rounds to 123 and gives 1.23.
		return Math.round(value * 100.0) / 100.0;
	}
}
