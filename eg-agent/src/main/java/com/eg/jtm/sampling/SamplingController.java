package com.eg.jtm.sampling;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the stack samples of the latest sampled transactions (by transaction GUID and node
 * order), while sampling is enabled (eg_apm.ini, SamplingEnabled).
 */
public final class SamplingController {

	private static final int MAX_TRANSACTIONS = 100;

	private static final SamplingController instance = new SamplingController();

	private boolean enabled = false;

	/**
	 * Insertion order: putting an existing key again keeps its old place. Once 101 keys are
	 * present, the first-inserted one is removed.
	 */
	private final LinkedHashMap<String, ArrayList<Sample>> samples = new LinkedHashMap<String, ArrayList<Sample>>() {
		private static final long serialVersionUID = 1L;

		protected boolean removeEldestEntry(Map.Entry<String, ArrayList<Sample>> eldest) {
			return size() > MAX_TRANSACTIONS;
		}
	};

	private SamplingController() {
	}

	public static SamplingController getInstance() {
		return instance;
	}

	/**
	 * Switches sampling on or off; switching it off drops the samples kept.
	 */
	public synchronized void reinit(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			samples.clear();
		}
	}

	/**
	 * @param baseMethod the method the samples were taken under; frames outside it are dropped.
	 */
	public synchronized void addSamplingData(ArrayList<Sample> sampleList, String baseMethod, String guid, String nodeOrder) {
		// While sampling is off, samples are dropped.
		if (!enabled || sampleList == null) {
			return;
		}
		ArrayList<Sample> kept = new ArrayList<Sample>();
		for (Iterator<Sample> it = sampleList.iterator(); it.hasNext();) {
			Sample sample = it.next();
			// A frame matches when it starts with baseMethod. Samples with no stack, or sent
			// without a baseMethod, are all kept.
			if (baseMethod == null || sample.getStack() == null || containsFrame(sample.getStack(), baseMethod)) {
				kept.add(sample);
			}
		}
		// Replaces earlier samples under the same GUID and node order. An empty list is stored
		// too.
		samples.put(guid + "#~#" + nodeOrder, kept);
	}

	private static boolean containsFrame(String[] stack, String method) {
		for (int i = 0; i < stack.length; i++) {
			if (stack[i] != null && stack[i].startsWith(method)) {
				return true;
			}
		}
		return false;
	}
}
