/**
 * Performance figures of one controller, as read from api/show/controller-statistics. Values are
 * kept as the array reports them; counters are totals since the controller's statistics reset.
 */
class HpP2kController {
	String cpuLoad = null;
	String bytesPerSecNumeric = null;
	String iops = null;
	String numReads = null;
	String readCacheHits = null;
	String readCacheMisses = null;
	String numWrites = null;
	String writeCacheHits = null;
	/**
	 * dataRead and dataWrites hold byte counts.
	 */
	String dataRead = null;
	String dataWrites = null;
}
