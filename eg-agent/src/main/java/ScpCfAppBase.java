/*
 * Validates Cloud Foundry credentials and an organization name in three HTTP steps: the API's
 * /v2/info gives the login endpoint, a password grant to its /oauth/token gives an access token,
 * and that token queries /v2/organizations by name. openConnection prepares every request, and
 * readBody turns each answer into a string for the JSON parser. A failure is recorded both in the
 * returned table and in validationErrorList.
 */
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Base of the SAP Cloud Platform Cloud Foundry application tests. The Cloud Foundry API is at
 * -host and -port (https unless -ssl is no); its /v2/info answer names the login server, which
 * gives an access token for -user and -password; with it the organization named by
 * -organization_name is looked up.
 */
public class ScpCfAppBase extends GenericTest {

	/**
	 * Gets the ResponseMsg of each failed checkValidation call; a later failure overwrites the
	 * earlier one, and a successful call leaves it as it was.
	 */
	public Hashtable validationErrorList = new Hashtable();

	public String user = "";

	protected String password = "";

	protected String organizationName = "";

	protected boolean isSSL = true;

	protected static final int CONNECT_TIMEOUT = 30000;

	public ScpCfAppBase(String[] args) {
		super(args);
		user = getValueForParam("user");
		password = getValueForParam("password");
		organizationName = getValueForParam("organization_name");
		String ssl = getValueForParam("ssl");
		// Only "no" or "false", in any case, turn https off; a missing or other value keeps it on.
		if (ssl != null && (ssl.equalsIgnoreCase("no") || ssl.equalsIgnoreCase("false"))) {
			isSSL = false;
		}
	}

	/**
	 * Logs in and looks up the organization. The answer holds "ResponseMsg" ("OK", the HTTP status
	 * and message of the refused request, or the error) and, when the organization is found,
	 * "org_Guid".
	 */
	public Hashtable checkValidation() {
		Hashtable respMsgList = new Hashtable();
		String responseMsg = null;
		String apiUrl = (isSSL ? "https://" : "http://") + targetHost + ":" + portNo;
		try {
			HttpURLConnection conn = openConnection(apiUrl + "/v2/info");
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				responseMsg = conn.getResponseCode() + " " + conn.getResponseMessage();
				// The finally block still puts ResponseMsg into this same table before the caller
				// receives it.
				return respMsgList;
			}
			JSONObject info = (JSONObject) new JSONParser().parse(readBody(conn));
			String loginUrl = (String) info.get("authorization_endpoint");

			conn = openConnection(loginUrl + "/oauth/token");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// The token request authenticates as client "cf" with an empty secret, so the header
			// is "Basic Y2Y6".
			conn.setRequestProperty("Authorization", "Basic " + com.eg.Base64Coder.encodeString("cf:"));
			String form = "grant_type=password&username=" + URLEncoder.encode(user, "UTF-8") + "&password="
					+ URLEncoder.encode(password, "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				responseMsg = conn.getResponseCode() + " " + conn.getResponseMessage();
				return respMsgList;
			}
			JSONObject token = (JSONObject) new JSONParser().parse(readBody(conn));
			String accessToken = (String) token.get("access_token");

			// The filter is encoded whole, so organization "my org" is sent as q=name%3Amy+org.
			conn = openConnection(apiUrl + "/v2/organizations?q=" + URLEncoder.encode("name:" + organizationName, "UTF-8"));
			conn.setRequestProperty("Authorization", "bearer " + accessToken);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				responseMsg = conn.getResponseCode() + " " + conn.getResponseMessage();
				return respMsgList;
			}
			JSONObject organizations = (JSONObject) new JSONParser().parse(readBody(conn));
			JSONArray resources = (JSONArray) organizations.get("resources");
			// Names are compared ignoring case and the first match wins; with no match the result
			// is still "OK" but has no org_Guid.
			for (int i = 0; resources != null && i < resources.size(); i++) {
				JSONObject resource = (JSONObject) resources.get(i);
				JSONObject entity = (JSONObject) resource.get("entity");
				JSONObject metadata = (JSONObject) resource.get("metadata");
				if (entity != null && metadata != null && organizationName != null
						&& organizationName.equalsIgnoreCase("" + entity.get("name"))) {
					respMsgList.put("org_Guid", "" + metadata.get("guid"));
					break;
				}
			}
			responseMsg = "OK";
		} catch (Exception e) {
			// Any exception, such as a JSON parse error or a failed connection, becomes
			// ResponseMsg as its toString text.
			responseMsg = e.toString();
		} finally {
			// Runs on every path, so the table carries ResponseMsg, which is empty when no message
			// was set.
			respMsgList.put("ResponseMsg", responseMsg == null ? "" : responseMsg);
			if (!"OK".equals(responseMsg)) {
				validationErrorList.put("ResponseMsg", respMsgList.get("ResponseMsg"));
			}
		}
		return respMsgList;
	}

	protected HttpURLConnection openConnection(String urlString) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlString).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { new MyX509TrustManager() }, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
			((HttpsURLConnection) conn).setHostnameVerifier(new MyHostnameVerifier());
		}
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(CONNECT_TIMEOUT);
		conn.setRequestProperty("Accept", "application/json");
		return conn;
	}

	protected String readBody(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		// The \A delimiter matches only at the start of input, so next() returns the whole body as
		// one token; an empty body gives "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return body;
	}
}
