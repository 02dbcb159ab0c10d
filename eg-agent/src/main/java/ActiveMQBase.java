import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Base of the ActiveMQ broker tests, read over the broker's JMX connection: the attributes of the
 * broker, queue and topic MBeans, by MBean.
 */
public abstract class ActiveMQBase extends JVMInstrumentation {

	public static final String[] queueOrTopicAttributeNames = { "QueueSize", "EnqueueCount", "DequeueCount", "ConsumerCount",
			"ProducerCount", "ExpiredCount", "InFlightCount", "AverageEnqueueTime", "MemoryPercentUsage" };

	public static final String[] BrokerAttributeNames = { "TotalEnqueueCount", "TotalDequeueCount", "TotalConsumerCount",
			"TotalProducerCount", "TotalMessageCount", "MemoryPercentUsage", "StorePercentUsage", "TempPercentUsage",
			"CurrentConnectionsCount" };

	public ActiveMQBase(String[] args) {
		super(args);
	}

	/**
	 * @return for each MBean matching the pattern (by its "destinationName", "connectorName" or
	 *         "brokerName" key), the values of the given attributes, in their order ("-" for the
	 *         ones it does not have).
	 */
	public Hashtable serverMetricCollection(String mbeanPattern, String[] attributeNames) {
		Hashtable result = new Hashtable();
		// One failing MBean ends the whole query; the MBeans read before it stay in the result.
		try {
			Set names = beanServerConn.queryNames(new ObjectName(mbeanPattern), null);
			for (Iterator it = names.iterator(); it.hasNext();) {
				ObjectName name = (ObjectName) it.next();
				// MBeans with the same descriptor replace one another; only the last one read is
				// kept.
				result.put(getDescriptor(name), readAttributes(name, attributeNames));
			}
		} catch (Exception e) {
			logToErrorFile("Exception", entity + " Exception occured in serverMetricCollection() for " + targetHost, e.toString());
		}
		return result;
	}

	/**
	 * @return for each given kind (health, broker, connector ...), by MBean, all the attributes of
	 *         the MBeans matching the pattern of the same index, as "name=value" texts.
	 */
	public Hashtable getActiveMQStatus(String[] mbeanPatterns, String[] kinds) {
		Hashtable result = new Hashtable();
		for (int i = 0; i < mbeanPatterns.length && i < kinds.length; i++) {
			Hashtable kindTable = new Hashtable();
			// The try is per kind, so a failure leaves that kind partly filled and the other kinds
			// are still read.
			try {
				Set names = beanServerConn.queryNames(new ObjectName(mbeanPatterns[i]), null);
				for (Iterator it = names.iterator(); it.hasNext();) {
					ObjectName name = (ObjectName) it.next();
					javax.management.MBeanAttributeInfo[] infos = beanServerConn.getMBeanInfo(name).getAttributes();
					String[] attributeNames = new String[infos.length];
					for (int a = 0; a < infos.length; a++) {
						attributeNames[a] = infos[a].getName();
					}
					ArrayList values = readAttributes(name, attributeNames);
					ArrayList pairs = new ArrayList();
					for (int a = 0; a < attributeNames.length; a++) {
						pairs.add(attributeNames[a] + "=" + values.get(a));
					}
					kindTable.put(getDescriptor(name), pairs);
				}
			} catch (Exception e) {
				logToErrorFile("Exception", entity + " Exception occured in getActiveMQStatus() for " + targetHost, e.toString());
			}
			// Every kind gets an entry, empty when nothing matched or the query failed.
			result.put(kinds[i], kindTable);
		}
		return result;
	}

	private ArrayList readAttributes(ObjectName name, String[] attributeNames) throws Exception {
		// getAttributes returns only the attributes it could read, so the values are matched back
		// by name rather than by position.
		AttributeList attributes = beanServerConn.getAttributes(name, attributeNames);
		Hashtable byName = new Hashtable();
		for (Iterator it = attributes.iterator(); it.hasNext();) {
			Attribute attribute = (Attribute) it.next();
			// A null attribute value becomes the text "null", not "-".
			byName.put(attribute.getName(), String.valueOf(attribute.getValue()));
		}
		ArrayList values = new ArrayList();
		// Yields exactly one value per requested name, in request order; getActiveMQStatus relies
		// on this to pair names with values by index.
		for (int i = 0; i < attributeNames.length; i++) {
			Object value = byName.get(attributeNames[i]);
			values.add(value == null ? "-" : value);
		}
		return values;
	}

	private static String getDescriptor(ObjectName name) {
		String[] keys = { "destinationName", "connectorName", "brokerName" };
		// Order matters: a destination MBean also carries brokerName, so destinationName must be
		// tried first.
		for (int i = 0; i < keys.length; i++) {
			if (name.getKeyProperty(keys[i]) != null) {
				return name.getKeyProperty(keys[i]);
			}
		}
		// MBeans with none of the keys are listed under their full canonical name.
		return name.getCanonicalName();
	}
}
