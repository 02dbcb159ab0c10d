import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Base of the Mule ESB cloud tests. Logs in to the account service of the Anypoint platform
 * (-host, -port, https unless -ssl is no) with -user and -password, and looks up the id of the
 * organization named by -organization_name among the organizations of that user. The access
 * token and the organization id are kept per server in hshtableAccessTokenList, under
 * strThisServer + "TOKEN" and strThisServer + "ORGID"; the outcome of the requests ("OK", the
 * HTTP status and message, or the error) is kept under "ResponseMsg" in
 * hshtableValidationErrorList.
 */
public class MuleBase extends GenericTest {

	/**
	 * Static, so every instance shares one table; the strThisServer prefix keeps entries of
	 * different hosts, ports and users apart.
	 */
	public static Hashtable hshtableAccessTokenList = new Hashtable();

	public Hashtable hshtableValidationErrorList = new Hashtable();

	public String strThisServer = "";

	protected String user = "";

	protected String password = "";

	protected String organizationName = "";

	protected boolean isSSL = true;

	protected static final int CONNECT_TIMEOUT = 30000;

	public MuleBase(String[] args) {
		super(args);
		user = getValueForParam("user");
		password = getValueForParam("password");
		organizationName = getValueForParam("organization_name");
		String ssl = getValueForParam("ssl");
		if (ssl != null && (ssl.equalsIgnoreCase("no") || ssl.equalsIgnoreCase("false"))) {
			isSSL = false;
		}
		// The key prefix combines host, port and user, for example "myhost:443:ops", which gives
		// the keys "myhost:443:opsTOKEN" and "myhost:443:opsORGID".
		strThisServer = targetHost + ":" + portNo + ":" + user;
	}

	/**
	 * Logs in and stores the access token and the id of the configured organization.
	 */
	public void getAccessToken() {
		String responseMsg = null;
		try {
			JSONObject login = new JSONObject();
			login.put("username", user);
			login.put("password", password);

			HttpURLConnection conn = openConnection("/accounts/login");
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write(login.toJSONString().getBytes("UTF-8"));
			out.close();
			// The return still runs finally, so the status line and message end up under
			// ResponseMsg.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				responseMsg = conn.getResponseCode() + " " + conn.getResponseMessage();
				return;
			}
			// The body must be a JSON object; any other shape makes the cast throw, and the catch
			// stores that exception's text.
			JSONObject tokenAnswer = (JSONObject) new JSONParser().parse(readBody(conn));
			String accessToken = (String) tokenAnswer.get("access_token");

			// This second request uses the default GET method and sends the token from the login.
			conn = openConnection("/accounts/api/me");
			conn.setRequestProperty("Authorization", "Bearer " + accessToken);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				responseMsg = conn.getResponseCode() + " " + conn.getResponseMessage();
				return;
			}
			JSONObject me = (JSONObject) new JSONParser().parse(readBody(conn));
			JSONObject userObject = (JSONObject) me.get("user");
			JSONArray organizations = userObject == null ? null : (JSONArray) userObject.get("memberOfOrganizations");
			String orgId = null;
			for (int i = 0; organizations != null && i < organizations.size(); i++) {
				JSONObject organization = (JSONObject) organizations.get(i);
				// The name match ignores case, and the first matching organization wins.
				if (organizationName != null && organizationName.equalsIgnoreCase("" + organization.get("name"))) {
					orgId = (String) organization.get("id");
					break;
				}
			}
			synchronized (strThisServer) {
				hshtableAccessTokenList.put(strThisServer + "TOKEN", accessToken);
				// When no organization matches, any ORGID left from an earlier login is removed,
				// so the validator sees no stale id.
				if (orgId != null) {
					hshtableAccessTokenList.put(strThisServer + "ORGID", orgId);
				} else {
					hshtableAccessTokenList.remove(strThisServer + "ORGID");
				}
			}
			responseMsg = "OK";
		} catch (Exception e) {
			responseMsg = e.toString();
		} finally {
			// Runs on every path out of the try, so ResponseMsg is always set and is never null.
			hshtableValidationErrorList.put("ResponseMsg", responseMsg == null ? "" : responseMsg);
		}
	}

	protected HttpURLConnection openConnection(String path) throws Exception {
		URL url = new URL((isSSL ? "https://" : "http://") + targetHost + ":" + portNo + path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// Passing nulls to init selects the platform's default key managers, trust managers
			// and random source.
			sslContext.init(null, null, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(sslContext.getSocketFactory());
		}
		// The 30000 ms limit applies to the connect and to each read separately.
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(CONNECT_TIMEOUT);
		conn.setRequestProperty("Accept", "application/json");
		return conn;
	}

	protected String readBody(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getInputStream();
		// The "\A" delimiter makes the whole stream one token; an empty body makes hasNext false
		// and returns "".
		Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
		String body = scanner.hasNext() ? scanner.next() : "";
		in.close();
		return body;
	}
}
