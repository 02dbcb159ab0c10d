package com.eg.jtm;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps the transactions a component's profiler sent during the current measure period, by
 * transaction pattern ("PS" property, else the path of the URL), for the business transaction test
 * and, for the transactions marked "keyTransaction", the key business transaction test. A
 * transaction is an error ("isErrorURL"), stalled ("isStalled") or slow ("isSlowURL"), in that
 * order, else healthy; without these flags its time is compared with "StalledLimit" and
 * "SlowLimit". At each snapshot the collected
 * data becomes the transmit copy the tests read with getMeasures, and collection starts again.
 * <p>
 * For each pattern, "patternData" holds 12 pairs of (count, response time sum): all, slow, error,
 * stalled and healthy transactions, the same four for the transactions that entered the
 * application there (entry points), then CPU, waited and blocked time. "SlowURLLists",
 * "ErrorURLLists", "StalledURLLists" and "AllURLLists" (healthy ones) keep a few of the
 * transactions themselves (threads in the "...ThreadLists"). "SUMMARY_PATTERN" adds up all
 * patterns.
 */
public class UPDManager {

	/**
	 * Each pair takes two slots: the count at pair * 2 and the time sum at pair * 2 + 1, so 24
	 * values per pattern.
	 */
	private static final int PAIRS = 12;
	private static final int MAX_SAMPLES = 10;

	private final PropsManager propsManager;

	/**
	 * The auto tables serve the business transaction test; the manual tables serve the key
	 * business transaction test.
	 */
	private Hashtable autoData = new Hashtable();
	private Hashtable manualData = new Hashtable();
	private Hashtable autoTransmitCopy = new Hashtable();
	private Hashtable manualTransmitCopy = new Hashtable();

	public UPDManager(PropsManager propsManager) {
		this.propsManager = propsManager;
	}

	/**
	 * Adds a transaction (the root MethodInfo of a trace). Summaries of requests for missing pages
	 * ("is404Request") are not transactions and are left out.
	 */
	public synchronized void addTransaction(MethodInfo rootInfo) {
		Properties props = rootInfo.getProperties();
		// Only a Boolean TRUE counts; a string "true" does not.
		if (props != null && Boolean.TRUE.equals(props.get("is404Request"))) {
			return;
		}
		String pattern = props == null ? null : (String) props.get("PS");
		// An empty "PS" falls back to the URL path, the same as a missing one.
		if (pattern == null || pattern.length() == 0) {
			pattern = getURLPath(rootInfo.getRawURL());
		}
		boolean key = props != null && Boolean.TRUE.equals(props.get("keyTransaction"));
		addTo(key ? manualData : autoData, pattern, rootInfo);
	}

	/**
	 * Cuts at " @ " first, then at '?'. For example, "/shop/cart?id=3 @ x" gives "/shop/cart", and
	 * null gives "-".
	 */
	static String getURLPath(String rawURL) {
		if (rawURL == null) {
			return "-";
		}
		String url = rawURL;
		int index = url.indexOf(" @ ");
		if (index > -1) {
			url = url.substring(0, index);
		}
		index = url.indexOf('?');
		if (index > -1) {
			url = url.substring(0, index);
		}
		return url.trim();
	}

	private void addTo(Hashtable data, String pattern, MethodInfo rootInfo) {
		Hashtable levelTable = getLevelTable(data, pattern);
		// The summary keeps its counters under "SUMMARY_PATTERN" rather than "patternData", so
		// removeDeadPatterns never drops it.
		Hashtable summaryTable = (Hashtable) data.get("SUMMARY_PATTERN");
		if (summaryTable == null) {
			summaryTable = new Hashtable();
			summaryTable.put("SUMMARY_PATTERN", newCounters());
			data.put("SUMMARY_PATTERN", summaryTable);
		}
		Properties props = rootInfo.getProperties();
		double time = rootInfo.getExecutionTime();
		boolean error = props != null && Boolean.TRUE.equals(props.get("isErrorURL"));
		boolean stalled;
		boolean slow;
		// When either flag is a Boolean, both flags decide and the limits are not used. A missing
		// flag counts as false.
		if (props != null && (props.get("isStalled") instanceof Boolean || props.get("isSlowURL") instanceof Boolean)) {
			stalled = Boolean.TRUE.equals(props.get("isStalled"));
			slow = Boolean.TRUE.equals(props.get("isSlowURL"));
		} else {
			// Without a limit, Double.MAX_VALUE makes a transaction never stalled or slow.
			stalled = time >= getDouble(props, "StalledLimit", Double.MAX_VALUE);
			slow = time >= getDouble(props, "SlowLimit", Double.MAX_VALUE);
		}
		// kinds: 1 slow, 2 error, 3 stalled, 4 healthy
		int kind = error ? 2 : stalled ? 3 : slow ? 1 : 4;
		String guidString = rootInfo.getGuidString();
		// For example, "a#~#1" and "a" are entry points, and "a#~#2" is not.
		boolean entryPoint = guidString == null || guidString.endsWith("#~#1") || guidString.indexOf("#~#") < 0;
		boolean thread = "THREAD".equals(rootInfo.getType());

		// The pattern and the summary get exactly the same additions.
		ArrayList[] counters = { (ArrayList) levelTable.get("patternData"), (ArrayList) summaryTable.get("SUMMARY_PATTERN") };
		for (int i = 0; i < counters.length; i++) {
			add(counters[i], 0, time);
			add(counters[i], kind, time);
			if (entryPoint) {
				add(counters[i], 5, time);
				// Pairs 6 to 8 are the slow, error and stalled entry points. Healthy entry points
				// are counted only in pair 5.
				if (kind != 4) {
					add(counters[i], 5 + kind, time);
				}
			}
			// These three pairs count every transaction, adding 0 when the property is missing.
			add(counters[i], 9, getDouble(props, "cpuTime", 0));
			add(counters[i], 10, getDouble(props, "waitedTime", 0));
			add(counters[i], 11, getDouble(props, "blockedTime", 0));
		}

		// Index 0 is never used, because kind runs from 1 to 4.
		String[] listNames = { null, "SlowURL", "ErrorURL", "StalledURL", thread ? "HealthyURL" : "AllURL" };
		String listName = listNames[kind] + (thread ? "ThreadLists" : "Lists");
		ArrayList samples = (ArrayList) levelTable.get(listName);
		if (samples == null) {
			samples = new ArrayList();
			levelTable.put(listName, samples);
		}
		// Only the first 10 transactions of each list are kept per period. Later ones are still
		// counted.
		if (samples.size() < MAX_SAMPLES) {
			samples.add(rootInfo);
		}
	}

	private static Hashtable getLevelTable(Hashtable data, String pattern) {
		Hashtable levelTable = (Hashtable) data.get(pattern);
		if (levelTable == null) {
			levelTable = new Hashtable();
			levelTable.put("patternData", newCounters());
			data.put(pattern, levelTable);
		}
		return levelTable;
	}

	private static ArrayList newCounters() {
		ArrayList counters = new ArrayList(PAIRS * 2);
		for (int i = 0; i < PAIRS * 2; i++) {
			counters.add(Double.valueOf(0));
		}
		return counters;
	}

	private static void add(ArrayList counters, int pair, double value) {
		counters.set(pair * 2, Double.valueOf(((Double) counters.get(pair * 2)).doubleValue() + 1));
		counters.set(pair * 2 + 1, Double.valueOf(((Double) counters.get(pair * 2 + 1)).doubleValue() + value));
	}

	/**
	 * Accepts a Number or a numeric string. Anything else, or null props, gives defaultValue.
	 */
	private static double getDouble(Map props, String name, double defaultValue) {
		Object value = props == null ? null : props.get(name);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value != null) {
			try {
				return Double.parseDouble(value.toString());
			} catch (NumberFormatException e) {
				// default
			}
		}
		return defaultValue;
	}

	/**
	 * Takes the business transactions collected so far as the transmit copy, and starts a new
	 * collection. Patterns seen before keep an entry with zero counts.
	 */
	public synchronized void updateTransmitCopy4Auto() {
		// The collected table itself becomes the transmit copy. It is no longer written because
		// autoData is replaced next.
		autoTransmitCopy = autoData;
		autoData = emptyCopy(autoTransmitCopy);
	}

	public synchronized void updateTransmitCopy4Manual() {
		manualTransmitCopy = manualData;
		manualData = emptyCopy(manualTransmitCopy);
	}

	private static Hashtable emptyCopy(Hashtable data) {
		Hashtable copy = new Hashtable();
		for (Iterator it = data.keySet().iterator(); it.hasNext();) {
			String pattern = (String) it.next();
			Hashtable levelTable = new Hashtable();
			// The sample lists are not carried over, only zeroed counters.
			levelTable.put(pattern.equals("SUMMARY_PATTERN") ? "SUMMARY_PATTERN" : "patternData", newCounters());
			copy.put(pattern, levelTable);
		}
		return copy;
	}

	/**
	 * Drops the patterns that had no transaction in the last measure period.
	 */
	public synchronized void cleanupDeadPatterns() {
		removeDeadPatterns(autoTransmitCopy, autoData);
		removeDeadPatterns(manualTransmitCopy, manualData);
	}

	/**
	 * A pattern leaves the current collection only when it had no transaction last period and has
	 * none yet in this one.
	 */
	private static void removeDeadPatterns(Hashtable transmitCopy, Hashtable data) {
		for (Iterator it = transmitCopy.keySet().iterator(); it.hasNext();) {
			String pattern = (String) it.next();
			Hashtable levelTable = (Hashtable) transmitCopy.get(pattern);
			ArrayList counters = (ArrayList) levelTable.get("patternData");
			if (counters != null && ((Double) counters.get(0)).doubleValue() == 0) {
				Hashtable current = (Hashtable) data.get(pattern);
				ArrayList currentCounters = current == null ? null : (ArrayList) current.get("patternData");
				if (currentCounters == null || ((Double) currentCounters.get(0)).doubleValue() == 0) {
					data.remove(pattern);
				}
			}
		}
	}

	/**
	 * @param collected true, for the data collected so far in this period; false, for the transmit
	 *                  copy of the last period.
	 * @param entity    the test asking: a name starting with "K" (KBusinessTransTest,
	 *                  KNodeTransTest) gets the key transaction patterns.
	 */
	public synchronized Hashtable getMeasures(boolean collected, String entity) {
		// The "K" is case-sensitive. A null entity gets the business transaction patterns.
		boolean manual = entity != null && entity.startsWith("K");
		if (collected) {
			return snapshot(manual ? manualData : autoData);
		}
		// This is the stored table, not a copy. It stays unchanged until the next
		// updateTransmitCopy call replaces it.
		return manual ? manualTransmitCopy : autoTransmitCopy;
	}

	/**
	 * Copies each list, but not the MethodInfo objects in the sample lists.
	 */
	private static Hashtable snapshot(Hashtable data) {
		Hashtable copy = new Hashtable();
		for (Iterator it = data.entrySet().iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			Hashtable levelCopy = new Hashtable();
			for (Iterator lists = ((Hashtable) entry.getValue()).entrySet().iterator(); lists.hasNext();) {
				Map.Entry list = (Map.Entry) lists.next();
				levelCopy.put(list.getKey(), new ArrayList((ArrayList) list.getValue()));
			}
			copy.put(entry.getKey(), levelCopy);
		}
		return copy;
	}

	public synchronized void clearStoredDataForBusinessTransTest() {
		autoData = new Hashtable();
		autoTransmitCopy = new Hashtable();
	}

	public synchronized void clearStoredDataForKbusinessTransTest() {
		manualData = new Hashtable();
		manualTransmitCopy = new Hashtable();
	}

	@Override
	public synchronized String toString() {
		return "UPDManager[autoPatterns=" + autoData.keySet() + ", keyPatterns=" + manualData.keySet() + "]";
	}
}
