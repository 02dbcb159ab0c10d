import java.util.Hashtable;

/**
 * Reads the answer to api/login: the status object's "response" property holds the session key,
 * or the text "Authentication Unsuccessful" when the credentials are refused.
 */
class HpP2kSessHandler extends HpP2kXmlHandler {

	private String sessionID = null;

	public void startDocument()
		throws org.xml.sax.SAXException {
		super.startDocument();
		// Cleared after super.startDocument so a key from an earlier answer never survives a new
		// one.
		sessionID = null;
	}

	protected void objectRead(String baseType, Hashtable properties) {
		String response = (String) properties.get("response");
		// Only objects that carry a response overwrite the key, so the last such object of the
		// answer wins.
		if (response != null) {
			sessionID = response;
		}
	}

	public String getSessionID() {
		return sessionID;
	}
}
