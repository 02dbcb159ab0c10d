import java.util.Hashtable;

/**
 * Reads api/show/controller-statistics into one HpP2kController per controller, keyed by its
 * durable-id. Data read and written are taken from the byte counts (the -numeric properties).
 */
class HpP2kControllerHandler extends HpP2kXmlHandler {

	/**
	 * Objects without a durable-id are skipped. A repeated id replaces the earlier controller.
	 * Missing properties leave fields null.
	 */
	protected void objectRead(String baseType, Hashtable properties) {
		String id = (String) properties.get("durable-id");
		if (id == null || id.length() == 0) {
			return;
		}
		HpP2kController controller = new HpP2kController();
		controller.cpuLoad = (String) properties.get("cpu-load");
		controller.bytesPerSecNumeric = (String) properties.get("bytes-per-second-numeric");
		controller.iops = (String) properties.get("iops");
		controller.numReads = (String) properties.get("number-of-reads");
		controller.readCacheHits = (String) properties.get("read-cache-hits");
		controller.readCacheMisses = (String) properties.get("read-cache-misses");
		controller.numWrites = (String) properties.get("number-of-writes");
		controller.writeCacheHits = (String) properties.get("write-cache-hits");
		// The -numeric properties give raw byte counts.
		controller.dataRead = (String) properties.get("data-read-numeric");
		controller.dataWrites = (String) properties.get("data-written-numeric");
		measureData.put(id, controller);
	}
}
