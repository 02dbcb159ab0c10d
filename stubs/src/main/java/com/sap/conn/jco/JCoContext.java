/*
 * Stand-in for JCo 3's JCoContext (the SAP Java Connector is served by no registry): marks the calls
 * made on a destination between begin and end as one stateful session.
 */
package com.sap.conn.jco;

import java.util.Hashtable;

public class JCoContext {

	private static final Hashtable depth = new Hashtable();

	/**
	 * Only counts nesting; JCo keeps one session open.
	 */
	public static synchronized void begin(JCoDestination destination) {
		Integer d = (Integer) depth.get(destination.getDestinationName());
		depth.put(destination.getDestinationName(), Integer.valueOf(d == null ? 1 : d.intValue() + 1));
	}

	public static synchronized void end(JCoDestination destination) throws JCoException {
		Integer d = (Integer) depth.get(destination.getDestinationName());
		if (d == null || d.intValue() <= 1)
			depth.remove(destination.getDestinationName());
		else
			depth.put(destination.getDestinationName(), Integer.valueOf(d.intValue() - 1));
	}
}
