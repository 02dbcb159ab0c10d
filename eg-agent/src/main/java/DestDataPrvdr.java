/*
 * Keeps one provider instance and a static table of JCo destination properties keyed by name. The
 * two public setters build either an application-server or a logon-group property set, add the
 * shared fields in setCommon, and store the set through update. The first update registers the
 * provider, and any later update whose properties differ for an existing name tells the JCo
 * listener.
 */
import com.sap.conn.jco.ext.DestinationDataEventListener;
import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

import java.util.Hashtable;
import java.util.Properties;

/**
 * Holds the logon properties of the JCo 3 destinations the tests create, by destination name.
 * It is registered with JCo the first time a destination is set.
 */
public class DestDataPrvdr implements DestinationDataProvider {

	private static final DestDataPrvdr instance = new DestDataPrvdr();
	/**
	 * Shared by all callers across threads; replacing an entry in update is the only way a
	 * destination changes here.
	 */
	private static final Hashtable destinations = new Hashtable();
	/**
	 * Set by JCo once the provider is registered; until then a changed destination notifies
	 * nobody.
	 */
	private DestinationDataEventListener listener = null;

	public Properties getDestinationProperties(String destinationName) {
		Properties props = (Properties) destinations.get(destinationName);
		// A copy is returned so JCo cannot alter the stored entry; a name never set yields null.
		return props == null ? null : (Properties) props.clone();
	}

	public boolean supportsEvents() {
		return true;
	}

	public void setDestinationDataEventListener(DestinationDataEventListener listener) {
		this.listener = listener;
	}

	private static synchronized void register() {
		if (!Environment.isDestinationDataProviderRegistered())
			Environment.registerDestinationDataProvider(instance);
	}

	/**
	 * Sets a destination that logs on to one application server; the listener is told when
	 * the properties of an existing destination change.
	 */
	public static void checkAndUpdateDestination(String destName, String user, String pass, String sysnr, String client,
			String ashost, String saprouter, String peakLimit, String expirationTime, String expirationCheckPeriod,
			String poolCapacity, String maxGetTime) {
		// Properties.setProperty throws NullPointerException on a null value, so every argument
		// except saprouter must be non-null.
		Properties props = new Properties();
		props.setProperty(JCO_ASHOST, ashost);
		props.setProperty(JCO_SYSNR, sysnr);
		setCommon(props, user, pass, client, saprouter, peakLimit, expirationTime, expirationCheckPeriod, poolCapacity, maxGetTime);
		update(destName, props);
	}

	/**
	 * Sets a destination that logs on through the message server to a logon group.
	 */
	public static void checkAndUpdateDestinationLogonGroup(String destName, String user, String pass, String client,
			String mshost, String r3name, String group, String saprouter, String peakLimit, String expirationTime,
			String expirationCheckPeriod, String poolCapacity, String maxGetTime) {
		Properties props = new Properties();
		props.setProperty(JCO_MSHOST, mshost);
		props.setProperty(JCO_R3NAME, r3name);
		props.setProperty(JCO_GROUP, group);
		setCommon(props, user, pass, client, saprouter, peakLimit, expirationTime, expirationCheckPeriod, poolCapacity, maxGetTime);
		update(destName, props);
	}

	private static void setCommon(Properties props, String user, String pass, String client, String saprouter, String peakLimit,
			String expirationTime, String expirationCheckPeriod, String poolCapacity, String maxGetTime) {
		props.setProperty(JCO_CLIENT, client);
		props.setProperty(JCO_USER, user);
		props.setProperty(JCO_PASSWD, pass);
		props.setProperty(JCO_LANG, "en");
		// An empty or null saprouter leaves the property out rather than setting it.
		if (saprouter != null && saprouter.length() > 0)
			props.setProperty(JCO_SAPROUTER, saprouter);
		props.setProperty(JCO_PEAK_LIMIT, peakLimit);
		props.setProperty(JCO_POOL_CAPACITY, poolCapacity);
		props.setProperty(JCO_EXPIRATION_TIME, expirationTime);
		props.setProperty(JCO_EXPIRATION_PERIOD, expirationCheckPeriod);
		props.setProperty(JCO_MAX_GET_TIME, maxGetTime);
	}

	private static void update(String destName, Properties props) {
		register();
		Properties old;
		synchronized (destinations) {
			old = (Properties) destinations.put(destName, props);
		}
		// Properties.equals compares all entries, so a first set or an identical repeat sends no
		// event, while a changed password on an existing name calls updated(destName).
		if (old != null && !old.equals(props) && instance.listener != null)
			instance.listener.updated(destName);
	}
}
