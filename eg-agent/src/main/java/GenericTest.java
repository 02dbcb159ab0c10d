import java.util.Hashtable;
import java.util.List;

/**
 * <code>GenericTest</code> is the base of the tests that compute their measures in
 * computeMeasures. It reads the "-name value" pairs of the test's arguments and puts each
 * row of measures that the test adds into the result set of its descriptor.
 */
public class GenericTest extends EgTest {

	/** Number of measures the test reports, as given by -mCount. */
	public int measureCount;

	public GenericTest(String[] args) {
		super(args);
		measureCount = numOutputFields;
		// When no reporting name is given, the test reports under its target host.
		if (reportingName == null) {
			reportingName = targetHost;
		}
	}

	/**
	 * Returns the value that follows "-param" in the test's arguments, or null when the
	 * parameter is not given.
	 */
	public String getValueForParam(String param) {
		if (arguments == null || param == null) {
			return null;
		}
		String flag = param.startsWith("-") ? param : "-" + param;
		// The loop stops one before the end, so a flag given as the last argument with no value
		// after it yields null.
		for (int i = 0; i < arguments.length - 1; i++) {
			if (flag.equalsIgnoreCase(arguments[i])) {
				return arguments[i + 1];
			}
		}
		return null;
	}

	public void setMeasureCount(int count) {
		measureCount = count;
		// Keeps measureCount and numOutputFields equal, because addNewMeasure limits each row by
		// numOutputFields.
		numOutputFields = count;
	}

	public void setSid(String sid) {
		this.sid = (sid == null) ? "" : sid;
	}

	public void setErrorMessage(String errorMessage) {
		errorMsg = errorMessage;
	}

	/** Overridden by each test: measures the target and adds the rows of measures. */
	public void computeMeasures(Hashtable measureTable) {
	}

	public boolean executeTest() {
		initTest();
		computeMeasures(new Hashtable());
		updateAllResultSets();
		return true;
	}

	/** Adds a row of measures for the test's own descriptor (no info). */
	public void addNewMeasure(List measures) {
		addNewMeasure(null, measures);
	}

	/** Adds a row of measures for the descriptor info; with -egPrint true the row is also printed. */
	public void addNewMeasure(String info, List measures) {
		if (measures == null) {
			return;
		}
		String index = siteName + siteAndInfoSeparator + (sid == null ? "" : sid)
				+ infoFieldSeparator + (info == null ? "" : info);
		if (egPrint) {
			System.out.println(entity + " " + index + " " + measures);
		}
		// Values beyond numOutputFields are dropped, and a short list leaves the later columns of
		// the row unset.
		int count = Math.min(measures.size(), numOutputFields);
		for (int i = 0; i < count; i++) {
			Object value = measures.get(i);
			if (value instanceof Number) {
				addValueToResultSet(index, i, ((Number) value).doubleValue());
			} else {
				// A null value is stored as "-5", the same placeholder the tester reports for
				// missing values.
				addValueToResultSet(index, i, value == null ? "-5" : value.toString());
			}
		}
	}

	public void addMeasures(List measures) {
		addNewMeasure(null, measures);
	}

	public void addMeasures(String info, List measures) {
		addNewMeasure(info, measures);
	}
}
