/*
 * Splits one api/show/controllers answer into four tables by object basetype: controllers go to
 * measureData, and host ports, management network ports and expander ports each go to a table of
 * their own. HpP2kXmlHandler hands each object over as it closes, with only its own properties, so
 * a nested port arrives before the controller that holds it and lands in a separate table. Objects
 * of any other basetype, and objects without a durable-id, are dropped. The tables are read
 * through the getters after parsing.
 */
import java.util.Hashtable;

/**
 * Reads api/show/controllers. Controller objects go to the main table; the host ports, management
 * network ports and expander ports listed with them go to tables of their own. Every object is
 * keyed by its durable-id.
 */
class HpP2kCtrlrStatusHandler extends HpP2kXmlHandler {

	/**
	 * Renewed together with measureData at each startDocument, so a reused handler doesn't keep
	 * the ports of a previous answer.
	 */
	Hashtable portMeasureData = new Hashtable();
	Hashtable networkMeasureData = new Hashtable();
	Hashtable expanderPortMeasureData = new Hashtable();

	public void startDocument()
		throws org.xml.sax.SAXException {
		super.startDocument();
		portMeasureData = new Hashtable();
		networkMeasureData = new Hashtable();
		expanderPortMeasureData = new Hashtable();
	}

	protected void objectRead(String baseType, Hashtable properties) {
		String id = (String) properties.get("durable-id");
		if (id == null || id.length() == 0) {
			return;
		}
		// Basetypes are matched ignoring case; the base handler turns a missing basetype into an
		// empty string, which matches no branch.
		if (baseType.equalsIgnoreCase("controllers")) {
			HpP2kCtrlrStatus controller = new HpP2kCtrlrStatus();
			controller.status = (String) properties.get("status");
			controller.failedOver = (String) properties.get("failed-over");
			controller.failOverReason = (String) properties.get("fail-over-reason");
			controller.health = (String) properties.get("health");
			controller.healthReason = (String) properties.get("health-reason");
			measureData.put(id, controller);
		} else if (baseType.equalsIgnoreCase("port")) {
			HpP2kCtrlPortStatus port = new HpP2kCtrlPortStatus();
			port.status = (String) properties.get("status");
			port.health = (String) properties.get("health");
			port.healthReason = (String) properties.get("health-reason");
			portMeasureData.put(id, port);
		} else if (baseType.equalsIgnoreCase("network-parameters")) {
			HpP2kNetworkStatus network = new HpP2kNetworkStatus();
			network.health = (String) properties.get("health");
			network.healthReason = (String) properties.get("health-reason");
			networkMeasureData.put(id, network);
		} else if (baseType.equalsIgnoreCase("expander-ports")) {
			HpP2kCtrlrExpanderPortStatus expanderPort = new HpP2kCtrlrExpanderPortStatus();
			// Expander ports keep the numeric status and health codes, while host ports keep the
			// status and health properties as given.
			expanderPort.status = (String) properties.get("status-numeric");
			expanderPort.health = (String) properties.get("health-numeric");
			expanderPort.healthReason = (String) properties.get("health-reason");
			expanderPortMeasureData.put(id, expanderPort);
		}
	}

	public Hashtable getPortMeasureData() {
		return portMeasureData;
	}

	public Hashtable getNetworkMeasureData() {
		return networkMeasureData;
	}

	public Hashtable getExpanderPortkMeasureData() {
		return expanderPortMeasureData;
	}
}
