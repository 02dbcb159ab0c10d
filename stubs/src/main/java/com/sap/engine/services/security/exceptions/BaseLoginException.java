/*
 * Stand-in for the SAP J2EE engine's BaseLoginException (served by no registry): the cause the JMX
 * connection stand-in (com.sap.jmx.remote.JmxConnectionFactory) gives when a login is refused. It
 * carries the stack trace of the refusal it stands for.
 */
package com.sap.engine.services.security.exceptions;

public class BaseLoginException extends Exception {

	public BaseLoginException(String message, Throwable refusal) {
		super(message, refusal);
		setStackTrace(refusal.getStackTrace());
	}
}
