/**
 * Performance figures of one host port, as read from api/show/host-port-statistics.
 */
class HpP2kHostPort {
	/**
	 * Every field is the property's trimmed text, or null when the answer lacks it.
	 */
	String bytesPerSecNumeric = null;
	String iops = null;
	String numReads = null;
	String numWrites = null;
	String queueDepth = null;
	String dataRead = null;
	String dataWrites = null;
}
