/*
 * Resolves client IP addresses to location lists through one process-wide instance and a lazily
 * opened MaxMind database reader. Callers set the address list with setIPAddresses;
 * getGeoLocationDetails() then takes a snapshot of it and looks up each address. The
 * single-address form reads country, first subdivision, city and coordinates from the decoded
 * record and fills in defaults for missing parts. getReader reopens the database whenever the
 * file's modification time changes, so a replaced file is picked up without a restart. Lookup
 * failures are logged and give null.
 */
import com.eg.apm.EgLogbackManager;
import com.eg.EgInstallInfo;
import com.maxmind.db.Reader;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Looks up the location of client addresses in the city database in MaxMind DB format at
 * agent/config/GeoLite2-City.mmdb. Without that file every lookup gives null. A location is a list
 * of country, country code, region, city, latitude and longitude.
 */
public class GeoLocationInfo {

	/**
	 * Built on the first getInstance call, which is synchronized on the class so that concurrent
	 * first calls still create only one instance.
	 */
	private static GeoLocationInfo instance = null;
	private Reader reader = null;
	/**
	 * Modification time of the database file when reader was opened; any other value makes
	 * getReader reopen the file.
	 */
	private long readerFileTime = 0;
	private ArrayList ipAddresses = new ArrayList();

	private GeoLocationInfo() {
	}

	public static synchronized GeoLocationInfo getInstance() {
		if (instance == null) {
			instance = new GeoLocationInfo();
		}
		return instance;
	}

	public synchronized void setIPAddresses(ArrayList ipAddresses) {
		// Copies the list, so later changes by the caller don't reach the lookups; null becomes an
		// empty list.
		this.ipAddresses = ipAddresses == null ? new ArrayList() : new ArrayList(ipAddresses);
	}

	/**
	 * Locations of the addresses last set, by address; addresses not found are left out.
	 */
	public Hashtable getGeoLocationDetails() {
		ArrayList ips;
		synchronized (this) {
			// The snapshot is taken under the lock, so the slower lookups run without holding it
			// and a concurrent setIPAddresses can't change the list mid-loop.
			ips = new ArrayList(ipAddresses);
		}
		Hashtable geoTable = new Hashtable();
		for (int i = 0; i < ips.size(); i++) {
			String ip = (String) ips.get(i);
			ArrayList details = getGeoLocationDetails(ip);
			if (ip != null && details != null) {
				geoTable.put(ip, details);
			}
		}
		return geoTable;
	}

	public ArrayList getGeoLocationDetails(String ip) {
		// An empty address or "-" gives null without touching the database.
		if (ip == null || ip.length() == 0 || ip.equals("-")) {
			return null;
		}
		try {
			Reader dbReader = getReader();
			if (dbReader == null) {
				return null;
			}
			Map record = dbReader.get(InetAddress.getByName(ip), Map.class);
			if (record == null) {
				return null;
			}
			ArrayList details = new ArrayList();
			Map country = (Map) record.get("country");
			details.add(name(country, "Unknown"));
			// A record with no country, for example, starts with "Unknown", "NIL".
			details.add(country != null && country.get("iso_code") != null ? String.valueOf(country.get("iso_code")) : "NIL");
			List subdivisions = (List) record.get("subdivisions");
			details.add(name(subdivisions != null && subdivisions.size() > 0 ? (Map) subdivisions.get(0) : null, "-"));
			details.add(name((Map) record.get("city"), "-"));
			Map location = (Map) record.get("location");
			// Missing coordinates default to "0.00", so a returned list always holds six entries.
			details.add(location != null && location.get("latitude") != null ? String.valueOf(location.get("latitude")) : "0.00");
			details.add(location != null && location.get("longitude") != null ? String.valueOf(location.get("longitude")) : "0.00");
			return details;
		} catch (Exception e) {
			EgLogbackManager.getInstance().getLogger("TEST_LOGGER").error("Geo location lookup failed for " + ip + " : " + e.getMessage());
		}
		return null;
	}

	private String name(Map entry, String defaultName) {
		// Uses the English entry of the names map; a missing entry, names map or English name
		// gives the default.
		if (entry != null && entry.get("names") instanceof Map) {
			Object name = ((Map) entry.get("names")).get("en");
			if (name != null) {
				return String.valueOf(name);
			}
		}
		return defaultName;
	}

	private synchronized Reader getReader() throws Exception {
		File dbFile = new File(EgInstallInfo.getInstallDir() + "/agent/config/GeoLite2-City.mmdb");
		if (!dbFile.exists()) {
			return null;
		}
		// Reopens when the file changed since the last open, closing the old reader first.
		if (reader == null || readerFileTime != dbFile.lastModified()) {
			if (reader != null) {
				reader.close();
			}
			reader = new Reader(dbFile);
			readerFileTime = dbFile.lastModified();
		}
		return reader;
	}
}
