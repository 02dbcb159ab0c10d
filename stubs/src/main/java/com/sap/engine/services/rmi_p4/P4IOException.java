/*
 * Stand-in for the SAP J2EE engine's P4IOException (served by no registry): the cause the JMX
 * connection stand-in (com.sap.jmx.remote.JmxConnectionFactory) gives when it cannot connect. It
 * carries the stack trace of the failure it stands for.
 */
package com.sap.engine.services.rmi_p4;

public class P4IOException extends java.io.IOException {

	public P4IOException(String message, Throwable failure) {
		super(message, failure);
		setStackTrace(failure.getStackTrace());
	}
}
