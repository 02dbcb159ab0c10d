package com.eg;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <code>EgAggregateInfo</code> reads eg_aggregate.ini, the manager's settings of the
 * aggregate components: the component types that are aggregates (section
 * AGGREGATE_TYPES) and the number of periods an aggregate test looks back (TIME_LAG).
 *
 * SETTINGS also holds MEASURE_FACTOR (periods, before TIME_LAG is read) and
 * TARGET_VIOLATION_BY_DESCRIPTORS_TYPE (ALL or LEAST). The other sections, keyed by the
 * aggregate test or the aggregate component ("name:port"):
 * TESTS (aggregate test=test whose measures it aggregates, the name of their table),
 * MEASUREMENTS (aggregate test=comma separated "COLUMN:function:unit#factor" entries),
 * ZERO_MEASURES (test=bound,value: a reading above the bound counts as the value),
 * SITE_ORIENTED_TESTS (aggregate test=true), AGGREGATE_COMPONENTS (name:port=component type),
 * COMPONENTS (type:name:port=comma separated "type:host:port" of its components),
 * COMPONENT_INFOS (aggregate test:name:port=comma separated "host:port:site:info" keys left
 * out), SPECIAL_FUNCTION (aggregate test:COLUMN=numerator,denominator, each
 * "COLUMN:function:unit#factor"), MEASURE_NAMES (aggregate test:COLUMN=test:measure) and
 * COMPARISON (aggregate test:measure=the rule of condition and multi_condition).
 */
public class EgAggregateInfo {

	protected IniFile ini;

	public EgAggregateInfo() {
		this("agent");
	}

	public EgAggregateInfo(String who) {
		ini = new IniFile(new EgConfigInfo(who).getAggregateFile(who));
	}

	public Vector getAggregateTypes() {
		return ini.getVariables("AGGREGATE_TYPES", true);
	}

	public long getTimeLag() {
		try {
			// A missing key (trim on null) or a non-numeric value falls back to 1 period.
			return Long.parseLong(ini.getValue("SETTINGS", "TIME_LAG").trim());
		} catch (Exception e) {
			return 1;
		}
	}

	public long getMeasureFactor() {
		try {
			// Same fallback to 1 as TIME_LAG.
			return Long.parseLong(ini.getValue("SETTINGS", "MEASURE_FACTOR").trim());
		} catch (Exception e) {
			return 1;
		}
	}

	public String getTargetViolationByDescriptorsType() {
		String v = ini.getValue("SETTINGS", "TARGET_VIOLATION_BY_DESCRIPTORS_TYPE");
		// Only a missing or empty value becomes "ALL". Any other value is returned untrimmed and
		// unchecked.
		return (v == null || v.length() == 0) ? "ALL" : v;
	}

	public String getValue(String section, String key) {
		return ini.getValue(section, key);
	}

	/**
	 * Tokens are trimmed, and blank ones are dropped, so " a, ,b " gives [a, b]. A null input
	 * gives an empty list.
	 */
	private static ArrayList split(String v, String separator) {
		ArrayList list = new ArrayList();
		if (v != null) {
			StringTokenizer st = new StringTokenizer(v, separator);
			while (st.hasMoreTokens()) {
				String t = st.nextToken().trim();
				if (t.length() > 0) {
					list.add(t);
				}
			}
		}
		return list;
	}

	public String getTestName(String entity) {
		return ini.getValue("TESTS", entity);
	}

	/** The "COLUMN:function:unit#factor" entries of the test; null when it has none */
	public Vector getMeasurementsName(String entity) {
		String v = ini.getValue("MEASUREMENTS", entity);
		return (v == null) ? null : new Vector(split(v, ","));
	}

	/** Test name -> {bound, value} as Doubles; empty when the test has no such rule */
	public Hashtable getZeroMeasures(String entity) {
		Hashtable h = new Hashtable();
		String test = getTestName(entity);
		// The rule is looked up under the test being aggregated (its TESTS value), not under the
		// aggregate test.
		ArrayList v = split(test == null ? null : ini.getValue("ZERO_MEASURES", test), ",");
		// Only exactly two fields make a rule; any other count gives an empty table. A non-numeric
		// field throws NumberFormatException, which is not caught here.
		if (v.size() == 2) {
			Vector bounds = new Vector();
			bounds.add(Double.valueOf((String) v.get(0)));
			bounds.add(Double.valueOf((String) v.get(1)));
			h.put(test, bounds);
		}
		return h;
	}

	public boolean isSiteOrientedTest(String entity) {
		return "true".equalsIgnoreCase(ini.getValue("SITE_ORIENTED_TESTS", entity));
	}

	public String getWrapperType(String component) {
		return ini.getValue("AGGREGATE_COMPONENTS", component);
	}

	/**
	 * The components of an aggregate component given as "type:name:port": "type:host:port"
	 * each, or "host:port" when withType is false.
	 */
	public List getAssociatedComponents(String component, boolean withType) {
		ArrayList list = split(ini.getValue("COMPONENTS", component), ",");
		if (!withType) {
			for (int i = 0; i < list.size(); i++) {
				String c = (String) list.get(i);
				// The type before the first colon is cut: "Apache:web1:80" gives "web1:80". An
				// entry without a colon is kept whole, since indexOf gives -1.
				list.set(i, c.substring(c.indexOf(":") + 1));
			}
		}
		return list;
	}

	/** "host:port" of each component of the aggregate component "name:port" */
	public List getManagedComponents(String component) {
		// With no AGGREGATE_COMPONENTS entry, the key becomes "null:name:port", which finds
		// nothing and so gives an empty list.
		return getAssociatedComponents(getWrapperType(component) + ":" + component, false);
	}

	public List getComponentsInfo(String entity, String component) {
		return split(ini.getValue("COMPONENT_INFOS", entity + ":" + component), ",");
	}

	/** The functions of a column, from column -> functions joined with '#' */
	public List getFunctionsForMeasurement(String column, Hashtable functions) {
		// A column missing from the table gives an empty list.
		return split((String) functions.get(column), "#");
	}

	/** COLUMN -> "test:measure" of the aggregate test */
	public Hashtable getTestMeasureNames(String entity) {
		Hashtable h = new Hashtable();
		String[] keys = ini.getVariables("MEASURE_NAMES");
		for (int i = 0; i < keys.length; i++) {
			// The colon in the prefix keeps entity "T1" from matching keys of "T10". "T1:PCT" is
			// stored under "PCT".
			if (keys[i].startsWith(entity + ":")) {
				h.put(keys[i].substring(entity.length() + 1), ini.getValue("MEASURE_NAMES", keys[i]));
			}
		}
		return h;
	}

	public String getDetailsForComparison(String entity, String measure) {
		return ini.getValue("COMPARISON", entity + ":" + measure);
	}
}
