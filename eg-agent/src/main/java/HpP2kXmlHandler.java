import java.util.Hashtable;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the SAX handlers reading the storage array's XML answers. An answer is a RESPONSE
 * holding OBJECT elements (attribute basetype), each with PROPERTY elements whose name attribute
 * names the value held as text. Objects may be nested; each one is handed to objectRead, with its
 * own properties only, when it closes. The table built by a handler is renewed for every answer.
 */
abstract class HpP2kXmlHandler extends DefaultHandler {

	/**
	 * Replaced, not cleared, in startDocument, so a table already handed out by getMeasureData is
	 * left as it was by the next parse.
	 */
	protected Hashtable measureData = new Hashtable();

	/**
	 * Parallel stacks whose top entries belong to the innermost open OBJECT, so nested objects
	 * keep their properties apart.
	 */
	private Stack openObjects = new Stack();
	private Stack openBaseTypes = new Stack();
	private String propertyName = null;
	private StringBuffer propertyText = new StringBuffer();

	public void startDocument()
		throws SAXException {
		measureData = new Hashtable();
		openObjects.clear();
		openBaseTypes.clear();
		propertyName = null;
	}

	public void startElement(String uri, String localName, String qName, Attributes attributes)
		throws SAXException {

		if (qName.equalsIgnoreCase("OBJECT")) {
			String baseType = attributes.getValue("basetype");
			openObjects.push(new Hashtable());
			// A missing basetype is pushed as empty text, so objectRead never receives a null
			// baseType.
			openBaseTypes.push(baseType == null ? "" : baseType);
		} else if (qName.equalsIgnoreCase("PROPERTY")) {
			propertyName = attributes.getValue("name");
			// Text is gathered across characters calls, since SAX may split one value into several
			// calls.
			propertyText.setLength(0);
		}
	}

	public void characters(char[] ch, int start, int length)
		throws SAXException {
		// Text outside a PROPERTY, such as whitespace between elements, is ignored.
		if (propertyName != null) {
			propertyText.append(ch, start, length);
		}
	}

	public void endElement(String uri, String localName, String qName)
		throws SAXException {

		if (qName.equalsIgnoreCase("PROPERTY")) {
			// A PROPERTY with no name attribute, or outside any OBJECT, is dropped.
			if (propertyName != null && !openObjects.isEmpty()) {
				((Hashtable) openObjects.peek()).put(propertyName, propertyText.toString().trim());
			}
			propertyName = null;
		} else if (qName.equalsIgnoreCase("OBJECT") && !openObjects.isEmpty()) {
			Hashtable properties = (Hashtable) openObjects.pop();
			String baseType = (String) openBaseTypes.pop();
			// Called after the pop, so inner objects are reported before the object that holds
			// them.
			objectRead(baseType, properties);
		}
	}

	/**
	 * Called for every object of the answer, the status object closing each answer included.
	 */
	protected abstract void objectRead(String baseType, Hashtable properties);

	public Hashtable getMeasureData() {
		return measureData;
	}
}
