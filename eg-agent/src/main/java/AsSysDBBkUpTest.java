import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsSysDBBkUpTest extends EgSapGenericTest { 
	private ArrayList measureNamesList = null;

	/**
	 * Constructor.
	 *
	 * @param args
	 */
	public AsSysDBBkUpTest(String[] args) {
		super(args);
		// The names are matched exactly, case included, against the second field of each database
		// row.
		measureNamesList = new ArrayList();
		measureNamesList.add("Last successful Complete Data Backup");
		measureNamesList.add("Days since last backup of R/3 db");
		measureNamesList.add("Last succ. complete database backup");
	}

	/**
	 * This method is responsible for computing measures.
	 * @param measureTable
	 */
	public void computeMeasures(Hashtable measureTable) {
		debugComputeMeasures(measureTable, true);
	}

	/**
	 * This method reports the value of the first measure, out of the known measure names,
	 * found in the database data; -5 is reported when none is found or an error occurs.
	 * @param measureTable
	 * @param trueLogic whether the value is actually added as a measure
	 */
	public void debugComputeMeasures(Hashtable measureTable, boolean trueLogic) {
		try {
			setDataForSystem(true);
			ArrayList foundMeasures = new ArrayList();
			Hashtable dbHshTbl = getOutput("Database");
			printOut("Got Db data : " + dbHshTbl);
			// The order of measureNamesList sets priority: only the first name present in the data
			// is reported.
			for(int i = 0; i < measureNamesList.size(); i++) {
				String measureName = (String)measureNamesList.get(i);
				if(dbHshTbl != null && dbHshTbl.containsKey(measureName))
					foundMeasures.add(measureName);
			}
			ArrayList foundValues = new ArrayList();
			printOut("Found measure : " + foundMeasures);
			if(foundMeasures == null || foundMeasures.size() <= 0 || foundMeasures.get(0) == null) {
				foundValues.add(new Double(-5));
				printOut("Measure value empty, so send dummy values: " + foundValues);
			} else {
				double v = 0d;
				String mn = (String)foundMeasures.get(0);
				if(dbHshTbl != null)
					v = getValue(mn, dbHshTbl).doubleValue();
				foundValues.add(new Double(v));
				printOut("Measure name : " + mn + " and its value : " + foundValues);
			} 
			// With trueLogic false, as in main, values are only printed and never added as a
			// measure.
			if(trueLogic)
				addNewMeasure(foundValues);
		} catch(Exception e) {
			// Any exception reports -5, matching the value used when no measure is found.
			ArrayList foundValues = new ArrayList();
			foundValues.add(new Double(-5));
			printOut("Exception: " + e.getMessage() + ", so send dummy values: " + foundValues);
			if(trueLogic)
				addNewMeasure(foundValues);
		}
	}

	/**
	 * This is a sample main method which tests the computemeasures method's working
	 * with by initializing the Test class and call the debugComputeMeasures method.
	 * @param args
	 */
	public static void main(String[] args) {
		AsSysDBBkUpTest a = new AsSysDBBkUpTest(args);
    
		for(int i = 0; i < 1; i++) {
			Hashtable h = new Hashtable();
			a.debugComputeMeasures(h, false);
		}
	}


	private Hashtable getOutput(String subsystem) {
		ArrayList al = getSystemWideData(subsystem);
		printOut("Got data from base : " + al);
		Hashtable ht = new Hashtable();
		if(al != null) {
			for(int i = 0; i < al.size(); i++) {
				String s = (String)al.get(i);
				if(s != null) {
					// Each row must split on "|" into exactly three tokens (id, name, value); rows
					// with any other token count are skipped.
					StringTokenizer st = new StringTokenizer(s, "|");
					if(st.countTokens() == 3) {
						String id = st.nextToken();
						if(id != null) {
							String var = st.nextToken();
							String value = st.nextToken();
							if(var != null) {
								boolean flag = false;
								if(ht.containsKey(var))
									flag = true;
								// Only the first row for a given name is kept; later duplicates
								// are ignored.
								if(flag == false) {
									Double num;
									try {
										num = new Double(Double.parseDouble(value));
									} catch(NumberFormatException e) { 
										// A value that does not parse as a number is stored as -5,
										// so it reads the same as the "not found" value.
										num = new Double(-5);
									}
									ht.put(var, num);
								}
							}
						}
					}
				}
			}
		} else {
			printOut("ArrayList is null");
			// A null source gives a null table, which the caller treats as no measure found, so -5
			// is reported.
			return null;
		}
		return ht;
	}

	private Double getValue(String piece, Hashtable getTimeDataHshTbl) {
		Double valueObject = (Double)getTimeDataHshTbl.get(piece);
		if (valueObject == null) return new Double(-5);
		return valueObject;
	}
}
