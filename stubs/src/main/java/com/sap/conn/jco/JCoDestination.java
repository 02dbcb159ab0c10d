/*
 * Stand-in for JCo 3's JCoDestination (the SAP Java Connector is served by no registry): the logon
 * properties a DestinationDataProvider gave for the name. Each call logs on to the SAP system stand-in
 * (standin.SapSystem) with them and runs the function there.
 */
package com.sap.conn.jco;

import java.util.Properties;

import standin.SapSystem;

public class JCoDestination {

	private final String name;
	private final Properties props;

	JCoDestination(String name, Properties props) {
		this.name = name;
		this.props = props;
	}

	public String getDestinationName() {
		return name;
	}

	public Properties getProperties() {
		return props;
	}

	/**
	 * Logs on anew for every call; JCo reuses pooled connections.
	 */
	private SapSystem logon() throws JCoException {
		try {
			SapSystem sys = SapSystem.get(props);
			sys.logon(props);
			return sys;
		} catch (SapSystem.SapError e) {
			throw JCoException.from(e);
		}
	}

	public void ping() throws JCoException {
		logon();
	}

	public JCoRepository getRepository() throws JCoException {
		logon();
		return new JCoRepository(this);
	}

	void execute(JCoFunction function) throws JCoException {
		SapSystem sys = logon();
		try {
			sys.call(function.getName(), props, function.imports, function.outputs);
		} catch (SapSystem.SapError e) {
			throw JCoException.from(e);
		}
	}

	public String toString() {
		return "JCoDestination " + name;
	}
}
