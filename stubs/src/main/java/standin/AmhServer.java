package standin;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;

/**
 * Stand-in for the JMX interface of an AMH (Alliance Message Hub) server, which cannot be had
 * here: a small program that registers, in its platform MBean server reached over remote JMX on
 * 127.0.0.1, one MBean "amh:name=NAME" per line "NAME=VALUE" of a plain text file (the input of a
 * run), with an attribute "Value". A NAME is like "amh.service.Crypto.crypto1.status" or
 * "amh.jms.connection.conn1.status". The file is read again whenever it changes: the values
 * follow it, new names are registered and names left out are unregistered.
 *
 * Usage: java standin.AmhServer PORT VALUES_FILE   (JMX service URL
 * service:jmx:rmi:///jndi/rmi://127.0.0.1:PORT/jmxrmi)
 */
public class AmhServer {

	/** The MBean interface: one read-only attribute "Value". */
	public interface AmhValueMBean {
		String getValue();
	}

	/** The value of one MBean, read from the values file. */
	public static class AmhValue implements AmhValueMBean {
		private final AmhServer server;
		private final String name;

		AmhValue(AmhServer server, String name) {
			this.server = server;
			this.name = name;
		}

		public String getValue() {
			return server.getValue(name);
		}
	}

	private final File valuesFile;
	private final MBeanServer mbeanServer;
	private final HashMap<String, String> values = new HashMap<String, String>();
	private long lastModified = -1;
	private JMXConnectorServer connectorServer;

	public AmhServer(File valuesFile, MBeanServer mbeanServer) {
		this.valuesFile = valuesFile;
		this.mbeanServer = mbeanServer;
	}

	/**
	 * Registers the MBeans of the file, and serves them over remote JMX at the given port of
	 * 127.0.0.1.
	 */
	public synchronized void start(int port) throws Exception {
		reload();
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		LocateRegistry.createRegistry(port);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
		connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(url, null, mbeanServer);
		connectorServer.start();
	}

	public synchronized void stop() throws Exception {
		if (connectorServer != null) {
			connectorServer.stop();
		}
		for (Iterator<String> it = values.keySet().iterator(); it.hasNext();) {
			ObjectName objectName = new ObjectName("amh:name=" + it.next());
			if (mbeanServer.isRegistered(objectName)) {
				mbeanServer.unregisterMBean(objectName);
			}
		}
	}

	synchronized String getValue(String name) {
		try {
			reload();
		} catch (Exception e) {
			System.err.println("[AmhServer] Unable to read " + valuesFile + " : " + e);
		}
		return values.get(name);
	}

	private void reload() throws Exception {
		if (valuesFile.lastModified() == lastModified) {
			return;
		}
		lastModified = valuesFile.lastModified();
		Properties properties = new Properties();
		Reader reader = new InputStreamReader(new FileInputStream(valuesFile), StandardCharsets.UTF_8);
		try {
			properties.load(reader);
		} finally {
			reader.close();
		}
		for (Iterator<String> it = values.keySet().iterator(); it.hasNext();) {
			String name = it.next();
			if (!properties.containsKey(name)) {
				ObjectName objectName = new ObjectName("amh:name=" + name);
				if (mbeanServer.isRegistered(objectName)) {
					mbeanServer.unregisterMBean(objectName);
				}
				it.remove();
			}
		}
		for (Iterator<String> it = properties.stringPropertyNames().iterator(); it.hasNext();) {
			String name = it.next();
			ObjectName objectName = new ObjectName("amh:name=" + name);
			if (!mbeanServer.isRegistered(objectName)) {
				mbeanServer.registerMBean(new AmhValue(this, name), objectName);
			}
			values.put(name, properties.getProperty(name).trim());
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: java standin.AmhServer PORT VALUES_FILE");
			System.exit(1);
		}
		new AmhServer(new File(args[1]), ManagementFactory.getPlatformMBeanServer()).start(Integer.parseInt(args[0]));
		System.out.println("[AmhServer] serving " + args[1] + " at service:jmx:rmi:///jndi/rmi://127.0.0.1:" + args[0] + "/jmxrmi");
		Thread.currentThread().join();
	}
}
