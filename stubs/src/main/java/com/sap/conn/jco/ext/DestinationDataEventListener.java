/*
 * Stand-in for JCo 3's DestinationDataEventListener (the SAP Java Connector is served by no registry):
 * a provider reports here that the properties of a destination name changed or were deleted.
 */
package com.sap.conn.jco.ext;

public interface DestinationDataEventListener {

	void updated(String destinationName);

	void deleted(String destinationName);
}
