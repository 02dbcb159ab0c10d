/*
 * Turns each closed object of a volume-statistics answer into an HpP2kVolume in measureData,
 * carrying throughput, byte counts and read and write cache figures. Objects without a volume-name
 * are skipped, and a repeated name keeps only the last object.
 */
import java.util.Hashtable;

/**
 * Reads api/show/volume-statistics into one HpP2kVolume per volume, keyed by its volume-name.
 */
class HpP2kVolumeHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		// Keyed by volume-name rather than durable-id, the same key the volume status handler
		// uses, so entries from the two tables can be matched.
		String name = (String) properties.get("volume-name");
		if (name == null || name.length() == 0) {
			return;
		}
		HpP2kVolume volume = new HpP2kVolume();
		volume.bytesPerSecNumeric = (String) properties.get("bytes-per-second-numeric");
		volume.iops = (String) properties.get("iops");
		volume.numReads = (String) properties.get("number-of-reads");
		volume.numWrites = (String) properties.get("number-of-writes");
		volume.dataRead = (String) properties.get("data-read-numeric");
		volume.dataWrites = (String) properties.get("data-written-numeric");
		volume.readCacheHits = (String) properties.get("read-cache-hits");
		volume.readCacheMisses = (String) properties.get("read-cache-misses");
		volume.writeCacheHits = (String) properties.get("write-cache-hits");
		volume.writeCacheMisses = (String) properties.get("write-cache-misses");
		volume.smallDestages = (String) properties.get("small-destages");
		volume.fullStripeWriteDestages = (String) properties.get("full-stripe-write-destages");
		// Like every value here, the percentage is kept as the text the array sends; absent
		// properties stay null.
		volume.writeCachePercent = (String) properties.get("write-cache-percent");
		measureData.put(name, volume);
	}
}
