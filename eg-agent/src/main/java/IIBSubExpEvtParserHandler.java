import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects one status string per broker label, stored under "Broker" in allHastable when each
 * Broker element closes.
 */
class IIBSubExpEvtParserHandler extends DefaultHandler {

	Hashtable brokerHashtable = new Hashtable();
	String brokerName = null;
	String status = null;
	Hashtable allHastable = new Hashtable();

	// ===========================================================
	// SAX DocumentHandler methods
	// ===========================================================
	public void startDocument()
		throws SAXException {
		brokerHashtable = new Hashtable(); // reset Broker hashtable once per document
	}

	public void endDocument()
		throws SAXException {
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {

		System.out.println("QName :" + qName);

		if (qName.equalsIgnoreCase("Broker")) { // reset per-broker fields
			// Each Broker element adds its entry to the same table, so all brokers are kept.
			brokerName = ""; // reset broker name
			status = ""; // reset status
		}

		if (qName.equalsIgnoreCase("Broker")) {

			status = ""; // reset status for each broker

			System.out.println("Start Element qName   :" + qName);

			brokerName = attributes.getValue("label");
			System.out.println("brokerName   :" + brokerName);

		}

		if (qName.equalsIgnoreCase("StatusChange")) {

			status = ""; // reset status for each broker

			System.out.println("Start Element qName   :" + qName);

			// When several StatusChange elements occur within a broker, the last "new" value is
			// kept.
			status = attributes.getValue("new");

			System.out.println("brokerName   :" + brokerName + ", Status  :" + status);
		}

	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException {

		if (qName.equalsIgnoreCase("Broker")) {
			// A Broker without StatusChange stores an empty string as its status; a null label or
			// status makes Hashtable.put throw.
			brokerHashtable.put(brokerName, status);
			System.out.println("End Element brokerHashtable  :" + brokerHashtable);

			if (qName.equalsIgnoreCase("Broker")) {
				allHastable.put("Broker", brokerHashtable);
			}
		}

	}

	public Hashtable getAllDataHashtable() {
		System.out.println("allHastable   :" + allHastable);
		return allHastable;
	}

}
