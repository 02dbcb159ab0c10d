import java.util.Hashtable;

/**
 * Reads api/show/disks or api/show/drives into one HpP2kDiskStatus per disk, keyed by its
 * durable-id.
 */
class HpP2kDiskStatusHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String id = (String) properties.get("durable-id");
		if (id == null || id.length() == 0) {
			return;
		}
		HpP2kDiskStatus disk = new HpP2kDiskStatus();
		// Numeric codes, not the text forms of these properties.
		disk.status = (String) properties.get("status-numeric");
		disk.ledStatus = (String) properties.get("led-status-numeric");
		disk.health = (String) properties.get("health-numeric");
		disk.healthReason = (String) properties.get("health-reason");
		measureData.put(id, disk);
	}
}
