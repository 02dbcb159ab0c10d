import com.eg.apm.EgLogbackManager;
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The locations that an administrator has given to the client addresses of a service, read from
 * the GeoXml file that eg_geomapxml.ini names for it ([NetworkMappingToComponents] service =
 * network, [XMLs] network = file.xml[,file2.xml], the file under agent/config/GeoXmlFiles):
 *
 * <pre>
 * &lt;GeoLocations&gt;
 *   &lt;Location country="India" countryCode="IN" region="Karnataka" city="Bangalore" latitude="12.97" longitude="77.59"&gt;
 *     &lt;IP&gt;10.1.2.3&lt;/IP&gt;
 *     &lt;IPRange from="10.1.3.0" to="10.1.3.255"/&gt;
 *   &lt;/Location&gt;
 *   &lt;Default country="Unknown" countryCode="NIL" region="-" city="-" latitude="0.00" longitude="0.00"/&gt;
 * &lt;/GeoLocations&gt;
 * </pre>
 *
 * A location is a list of country, country code, region, city, latitude and longitude.
 */
public class GeoLocalXmlFile {

	// parsed files by path, kept while the file is not modified
	private static final Hashtable fileCache = new Hashtable();
	/**
	 * Last-modified time of each cached file; a different time makes the next constructor parse
	 * the file again. Both tables are only touched while holding the fileCache lock.
	 */
	private static final Hashtable fileTimes = new Hashtable();

	/**
	 * Each entry is {from, to, details}, with the bounds as Long. They are searched in file order,
	 * so where entries overlap the first one wins.
	 */
	private ArrayList ranges = new ArrayList();
	/**
	 * Stays null when the file has no Default element or could not be read.
	 */
	private ArrayList defaultLocation = null;

	public GeoLocalXmlFile(String serviceName) {
		String fileName = null;
		IniFile geoXMLDetails = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_geomapxml.ini");
		String network = geoXMLDetails.getValue("NetworkMappingToComponents", serviceName);
		if (network != null) {
			fileName = geoXMLDetails.getValue("XMLs", network.trim());
			// Only the first file listed is used: "a.xml,b.xml" gives "a.xml".
			if (fileName != null && fileName.contains(",")) {
				fileName = fileName.substring(0, fileName.indexOf(","));
			}
		}
		// With no mapping or an empty name, there are no ranges and no default, so getLocation
		// always returns null.
		if (fileName == null || fileName.trim().length() == 0) {
			return;
		}
		File file = new File(EgInstallInfo.getInstallDir() + "/agent/config/GeoXmlFiles/" + fileName.trim());
		if (!file.exists()) {
			return;
		}
		synchronized (fileCache) {
			Long time = (Long) fileTimes.get(file.getPath());
			// The time is stored only after a parse succeeds, so a file that failed to parse is
			// tried again by the next instance.
			if (time == null || time.longValue() != file.lastModified()) {
				try {
					fileCache.put(file.getPath(), parse(file));
					fileTimes.put(file.getPath(), new Long(file.lastModified()));
				} catch (Exception e) {
					EgLogbackManager.getInstance().getLogger("TEST_LOGGER").error("Unable to read the geo location file " + file + " : " + e.getMessage());
					// The return skips the cache, so this instance keeps no ranges even if an
					// older parse of the file is cached.
					return;
				}
			}
			// The cached lists are shared by every instance reading the same file. getLocation
			// returns copies of the details, so callers cannot change the cache.
			Object[] parsed = (Object[]) fileCache.get(file.getPath());
			ranges = (ArrayList) parsed[0];
			defaultLocation = (ArrayList) parsed[1];
		}
	}

	private Object[] parse(File file) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
		ArrayList parsedRanges = new ArrayList();
		// Matches Location elements at any depth, in document order.
		NodeList locations = doc.getElementsByTagName("Location");
		for (int i = 0; i < locations.getLength(); i++) {
			Element location = (Element) locations.item(i);
			ArrayList details = details(location);
			NodeList ips = location.getElementsByTagName("IP");
			for (int j = 0; j < ips.getLength(); j++) {
				// An unreadable address becomes -1 for both bounds, and getLocation never matches
				// that because it only searches addresses of 0 or more.
				long ip = toLong(ips.item(j).getTextContent().trim());
				// A single address is stored as a range from itself to itself. All entries of one
				// Location share the same details list.
				parsedRanges.add(new Object[] { new Long(ip), new Long(ip), details });
			}
			NodeList ipRanges = location.getElementsByTagName("IPRange");
			for (int j = 0; j < ipRanges.getLength(); j++) {
				Element range = (Element) ipRanges.item(j);
				parsedRanges.add(new Object[] { new Long(toLong(range.getAttribute("from").trim())), new Long(toLong(range.getAttribute("to").trim())), details });
			}
		}
		ArrayList parsedDefault = null;
		// Only the first Default element counts.
		NodeList defaults = doc.getElementsByTagName("Default");
		if (defaults.getLength() > 0) {
			parsedDefault = details((Element) defaults.item(0));
		}
		return new Object[] { parsedRanges, parsedDefault };
	}

	/**
	 * The order must match GeoLocationInfo's list. A missing attribute gives an empty string under
	 * DOM.
	 */
	private ArrayList details(Element element) {
		ArrayList details = new ArrayList();
		details.add(element.getAttribute("country"));
		details.add(element.getAttribute("countryCode"));
		details.add(element.getAttribute("region"));
		details.add(element.getAttribute("city"));
		details.add(element.getAttribute("latitude"));
		details.add(element.getAttribute("longitude"));
		return details;
	}

	/**
	 * An IPv4 address as a number; -1 for anything else.
	 */
	private static long toLong(String ip) {
		if (ip == null) {
			return -1;
		}
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4) {
			return -1;
		}
		long value = 0;
		try {
			for (int i = 0; i < 4; i++) {
				int part = Integer.parseInt(parts[i]);
				if (part < 0 || part > 255) {
					return -1;
				}
				value = value * 256 + part;
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return value;
	}

	/**
	 * The location of the first entry holding ip, else the file's default location, else null.
	 */
	public ArrayList getLocation(String ip) {
		long address = toLong(ip);
		// An address that is not IPv4 skips the search and gets the default.
		if (address >= 0) {
			for (int i = 0; i < ranges.size(); i++) {
				Object[] range = (Object[]) ranges.get(i);
				if (address >= ((Long) range[0]).longValue() && address <= ((Long) range[1]).longValue()) {
					return new ArrayList((ArrayList) range[2]);
				}
			}
		}
		if (defaultLocation != null) {
			return new ArrayList(defaultLocation);
		}
		return null;
	}

	/**
	 * True when the location is no entry of the file: null, or the file's default location.
	 */
	public boolean isDefault(ArrayList geoDetails) {
		if (geoDetails == null) {
			return true;
		}
		// This compares list contents, so an entry whose six values equal the default's also
		// counts as default.
		return defaultLocation != null && defaultLocation.equals(geoDetails);
	}
}
