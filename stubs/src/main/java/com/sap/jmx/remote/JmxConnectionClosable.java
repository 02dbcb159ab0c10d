/*
 * Stand-in for the SAP J2EE engine's JMX client interface JmxConnectionClosable (served by no
 * registry): a connection from JmxConnectionFactory that can be closed.
 */
package com.sap.jmx.remote;

public interface JmxConnectionClosable {

	void close();
}
