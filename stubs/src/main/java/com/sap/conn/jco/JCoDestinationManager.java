/*
 * Stand-in for JCo 3's JCoDestinationManager (the SAP Java Connector is served by no registry): a
 * destination is made from the properties the registered DestinationDataProvider gives for its name
 * at the time it is asked for.
 */
package com.sap.conn.jco;

import java.util.Properties;

import com.sap.conn.jco.ext.DestinationDataProvider;
import com.sap.conn.jco.ext.Environment;

public class JCoDestinationManager {

	public static JCoDestination getDestination(String name) throws JCoException {
		if (name == null)
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_RESOURCE", "Destination name is null");
		DestinationDataProvider provider = Environment.getDestinationDataProvider();
		// Without a provider this throws; JCo reads .jcoDestination files.
		Properties props = provider == null ? null : provider.getDestinationProperties(name);
		if (props == null)
			throw new JCoException(JCoException.JCO_ERROR_CONFIGURATION, "JCO_ERROR_RESOURCE", "Destination " + name + " does not exist");
		return new JCoDestination(name, props);
	}
}
