/*
 * Stand-in for the SAP J2EE engine's JmxConnectionFactory (served by no registry; the engine's P4
 * protocol cannot be had here). It hands on to the JDK's javax.management.remote: the
 * java.naming.provider.url "host:port" names the RMI registry of a JVM's JMX connector
 * (service:jmx:rmi:///jndi/rmi://host:port/jmxrmi), and java.naming.security.principal and
 * java.naming.security.credentials are the JMX credentials. The connection returned is also a
 * JmxConnectionClosable. A refused login comes out as an IOException caused by a BaseLoginException
 * ("Cannot authenticate the user"), a failed connect as an IOException caused by a P4IOException
 * ("Cannot open connection").
 */
package com.sap.jmx.remote;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Properties;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.sap.engine.services.rmi_p4.P4IOException;
import com.sap.engine.services.security.exceptions.BaseLoginException;

public class JmxConnectionFactory {

	public static MBeanServerConnection getMBeanServerConnection(String serviceUrl, Properties props) throws Exception {
		String provider = props.getProperty("java.naming.provider.url", "");
		if (provider.indexOf("://") > -1)
			provider = provider.substring(provider.indexOf("://") + 3);
		HashMap env = new HashMap();
		String user = props.getProperty("java.naming.security.principal");
		if (user != null)
			env.put(JMXConnector.CREDENTIALS, new String[] { user, props.getProperty("java.naming.security.credentials", "") });
		final JMXConnector connector;
		try {
			connector = JMXConnectorFactory.connect(new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + provider + "/jmxrmi"), env);
		} catch (SecurityException e) {
			throw new java.io.IOException("Login to " + provider + " refused", new BaseLoginException("Cannot authenticate the user", e));
		} catch (java.io.IOException e) {
			throw new java.io.IOException("Connection to " + provider + " failed", new P4IOException("Cannot open connection to " + provider, e));
		}
		final MBeanServerConnection conn = connector.getMBeanServerConnection();
		return (MBeanServerConnection) Proxy.newProxyInstance(JmxConnectionFactory.class.getClassLoader(),
				new Class[] { MBeanServerConnection.class, JmxConnectionClosable.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						if (m.getDeclaringClass() == JmxConnectionClosable.class) {
							try {
								connector.close();
							} catch (java.io.IOException e) {
							}
							return null;
						}
						if (m.getDeclaringClass() == Object.class)
							return m.invoke(this, args);
						try {
							return m.invoke(conn, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}
				});
	}
}
