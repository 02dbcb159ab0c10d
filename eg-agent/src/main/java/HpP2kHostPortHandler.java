/*
 * Turns each object of a host-port-statistics answer, as HpP2kXmlHandler closes it, into an
 * HpP2kHostPort stored in measureData under its durable-id; data read and written come from the
 * byte-count -numeric properties. Objects lacking the id are skipped, and a repeated id overwrites
 * the earlier port.
 */
import java.util.Hashtable;

/**
 * Reads api/show/host-port-statistics into one HpP2kHostPort per port, keyed by its durable-id.
 */
class HpP2kHostPortHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String id = (String) properties.get("durable-id");
		if (id == null || id.length() == 0) {
			return;
		}
		HpP2kHostPort port = new HpP2kHostPort();
		port.bytesPerSecNumeric = (String) properties.get("bytes-per-second-numeric");
		port.iops = (String) properties.get("iops");
		port.numReads = (String) properties.get("number-of-reads");
		port.numWrites = (String) properties.get("number-of-writes");
		port.queueDepth = (String) properties.get("queue-depth");
		port.dataRead = (String) properties.get("data-read-numeric");
		port.dataWrites = (String) properties.get("data-written-numeric");
		measureData.put(id, port);
	}
}
