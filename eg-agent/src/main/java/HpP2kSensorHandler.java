import java.util.Hashtable;

/**
 * Reads api/show/sensor-status (or api/show/sensors) into a table of sensor name to the status
 * the array reports for it.
 */
class HpP2kSensorHandler extends HpP2kXmlHandler {

	protected void objectRead(String baseType, Hashtable properties) {
		String name = (String) properties.get("sensor-name");
		String status = (String) properties.get("status");
		// A sensor with no name or no status is dropped; a repeated name keeps the last status.
		if (name == null || name.length() == 0 || status == null) {
			return;
		}
		measureData.put(name, status);
	}
}
