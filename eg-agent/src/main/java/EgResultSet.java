/**
 * <code>EgResultSet</code> holds the values of one descriptor (index) of a test for a
 * measurement cycle, with a threshold per measure.
 */
public class EgResultSet {

	/** Descriptor: site#sid+info */
	public String index;
	/** Values of the measures, as reported */
	public String[] values;
	/** Threshold of each measure */
	public Threshold[] thresholds;
	/** Set when a value was added in this cycle */
	public boolean flag = false;

	public EgResultSet(String index, int numOutputFields) {
		this.index = index;
		values = new String[numOutputFields];
		thresholds = new Threshold[numOutputFields];
	}

	/** Starts a new cycle: no value added yet. */
	public void initialize() {
		flag = false;
	}

	/**
	 * Slots at index measures.length and beyond get a disabled threshold with bounds "-1" and
	 * window and crossing counts of 1. So does every slot when measures or either bound array is
	 * null. Every slot is non-null afterwards.
	 */
	public void initializeThresholds(String[] measures, String[] upperBound, String[] lowerBound,
			int[] numCrossings, int[] windowSize) {
		for (int i = 0; i < thresholds.length; i++) {
			if (measures != null && i < measures.length && upperBound != null && lowerBound != null) {
				thresholds[i] = new Threshold(upperBound[i], lowerBound[i], windowSize[i], numCrossings[i], true);
			} else {
				thresholds[i] = new Threshold("-1", "-1", 1, 1, false);
			}
		}
	}

	public void addValue(int i, double value) {
		addValue(i, value, false);
	}

	/**
	 * allowNegative is not read, so a negative value is stored and checked like any other.
	 */
	public void addValue(int i, double value, boolean allowNegative) {
		addFinalValue(i, value);
		flag = true;
	}

	public void addValue(int i, long value) {
		addValue(i, (double) value);
	}

	public void addValue(int i, long value, boolean allowNegative) {
		addValue(i, (double) value, allowNegative);
	}

	/**
	 * A string is stored as given, with no formatting and no threshold check, but it still marks
	 * the descriptor as measured.
	 */
	public void addValue(int i, String value) {
		values[i] = value;
		flag = true;
	}

	/** Sets the value without marking the descriptor as measured in this cycle. */
	public void addFinalValue(int i, double value) {
		values[i] = com.eg.EgDbInfo.formatValue(String.valueOf(value));
		if (thresholds[i] != null && thresholds[i].isEnabled) {
			thresholds[i].computeThreshold(value);
		}
	}

	public void addFinalValue(int i, long value) {
		addFinalValue(i, (double) value);
	}
}
