import com.eg.apm.EgLogbackManager;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Looks up the locations of a list of addresses in GeoLocationInfo on a thread of its own, and
 * waits a minute at most for it.
 */
public class GeoLocationInfoMgrThread extends Thread {

	private static final long TIMEOUT = 60000;
	private final ArrayList ipAddresses;
	/**
	 * Stays empty until run finishes and is replaced in one step.
	 */
	private Hashtable geoDetails = new Hashtable();

	public GeoLocationInfoMgrThread(ArrayList ipAddresses) {
		this.ipAddresses = ipAddresses;
		setName("GeoLocationInfoMgrThread");
		// A daemon, so a lookup that is still running after the timeout does not keep the JVM
		// alive.
		setDaemon(true);
	}

	public void run() {
		Hashtable details = new Hashtable();
		GeoLocationInfo geoLocationInfo = GeoLocationInfo.getInstance();
		for (int i = 0; i < ipAddresses.size(); i++) {
			String ip = (String) ipAddresses.get(i);
			ArrayList location = geoLocationInfo.getGeoLocationDetails(ip);
			if (ip != null && location != null) {
				details.put(ip, location);
			}
		}
		synchronized (this) {
			// Published whole, so a caller that timed out sees either an empty table or a complete
			// one.
			geoDetails = details;
		}
	}

	/**
	 * Locations by address; an address that was not found, or not looked up in time, is left out.
	 */
	public Hashtable getGeoDetails() {
		// A thread can be started only once, so each instance serves one call.
		start();
		try {
			join(TIMEOUT);
		} catch (InterruptedException e) {
			EgLogbackManager.getInstance().getLogger("TEST_LOGGER").error("Geo location lookup interrupted : " + e.getMessage());
		}
		synchronized (this) {
			return geoDetails;
		}
	}
}
