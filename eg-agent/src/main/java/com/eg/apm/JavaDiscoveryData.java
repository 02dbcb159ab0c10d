/*
 * Wraps the map passed to the constructor without copying it, so add writes into the caller's map
 * and getDiscoveryComponents returns that same map; a second add with the same port replaces the
 * earlier component.
 */
package com.eg.apm;

import java.util.HashMap;

/**
 * The components one discovery run found, by port.
 */
public class JavaDiscoveryData {

	private final HashMap discoveryComponents;

	public JavaDiscoveryData(HashMap discoveryComponents) {
		this.discoveryComponents = discoveryComponents;
	}

	public void add(String port, DiscoveryComponent discoveryComponent) {
		discoveryComponents.put(port, discoveryComponent);
	}

	public HashMap getDiscoveryComponents() {
		return discoveryComponents;
	}

	public DiscoveryComponent getDiscoveryComponent(String port) {
		// Gives null when no component was added for the port.
		return (DiscoveryComponent) discoveryComponents.get(port);
	}

	@Override
	public String toString() {
		return "JavaDiscoveryData" + discoveryComponents;
	}
}
