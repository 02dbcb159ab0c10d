/*
 * Turns each closed object of an expanders answer into an HpP2kExpanderStatus in measureData,
 * keyed by durable-id and holding the numeric status codes; objects lacking the id are skipped and
 * a repeated id overwrites.
 */
import java.util.Hashtable;

/**
 * Reads api/show/expanders into one HpP2kExpanderStatus per expander element, keyed by its
 * durable-id.
 */
class HpP2kExpanderHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String id = (String) properties.get("durable-id");
		if (id == null || id.length() == 0) {
			return;
		}
		HpP2kExpanderStatus expander = new HpP2kExpanderStatus();
		expander.status = (String) properties.get("status-numeric");
		expander.elemStatus = (String) properties.get("elem-status-numeric");
		expander.elemReasonNumeric = (String) properties.get("elem-reason-numeric");
		measureData.put(id, expander);
	}
}
