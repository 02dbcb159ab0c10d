/**
 * Performance and cache figures of one volume, as read from api/show/volume-statistics.
 */
class HpP2kVolume {
	/**
	 * Every field is the property's trimmed text, or null when the answer lacks it; nothing is
	 * parsed here.
	 */
	String bytesPerSecNumeric = null;
	String iops = null;
	String numReads = null;
	String numWrites = null;
	String dataRead = null;
	String dataWrites = null;
	String readCacheHits = null;
	String readCacheMisses = null;
	String writeCacheHits = null;
	String writeCacheMisses = null;
	String smallDestages = null;
	String fullStripeWriteDestages = null;
	String writeCachePercent = null;
}
