package com.eg.apm;

import java.util.ArrayList;

/**
 * The discovery modes to use, from a comma separated list of names (like the
 * "Java_Process_Discovery_Modes" setting of eg_apm.ini); unknown names are ignored.
 */
public class DiscoveryModes {

	private final ArrayList<DiscoveryMode> modes = new ArrayList<DiscoveryMode>();

	public DiscoveryModes(String modeNames) {
		if (modeNames != null) {
			String[] names = modeNames.split(",");
			for (int i = 0; i < names.length; i++) {
				try {
					// Names are trimmed and upper-cased, so " jph" selects JPH.
					DiscoveryMode mode = DiscoveryMode.valueOf(names[i].trim().toUpperCase());
					// A repeated name is kept once, in first-seen order.
					if (!modes.contains(mode)) {
						modes.add(mode);
					}
				} catch (IllegalArgumentException e) {
					APMDiscoveryLogger.discoveryLogger.warn("[DiscoveryModes] Unknown discovery mode {}", names[i]);
				}
			}
		}
	}

	public ArrayList<DiscoveryMode> getAllModes() {
		// The list itself is returned; changes made by the caller show here.
		return modes;
	}

	@Override
	public String toString() {
		return modes.toString();
	}
}
