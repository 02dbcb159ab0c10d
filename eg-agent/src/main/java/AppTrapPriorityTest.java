/*
 * Turns trap priority data into four-value measures per info and splits drill-down lists into
 * per-priority tables. Each computeMeasures run first calls storeOutputFromFile, then resets the
 * four drill-down tables. Every info in priorityHash is reported with its first four values and
 * remembered in prevInfoHash. When continuous display is on, every remembered info first gets a
 * row of zeros, so infos missing from this run still appear. Finally each ddHash entry is split by
 * position into critical, major, minor and, optionally, info tables.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class AppTrapPriorityTest extends EgSnmpTrapPriorityBase {
    /**
     * Remembers each info ever reported from priorityHash; only key presence matters, and this
     * class never removes entries.
     */
    private Hashtable prevInfoHash = new Hashtable();
    private boolean isFirstTime = true;
    /**
     * These four tables are keyed by the ddHash key and are rebuilt at the start of each
     * computeMeasures run.
     */
    public Hashtable criticalDDHash = new Hashtable();
    public Hashtable majorDDHash = new Hashtable();
    public Hashtable minorDDHash = new Hashtable();
    public Hashtable infoDDHash = new Hashtable();

    /**
     * The constructor always overwrites this initial value.
     */
    private boolean isDiscContinuousDisply = true;

    public AppTrapPriorityTest(String args[]) {
        super(args);
        // Four measures per row, matching the four values copied from each priorityHash list.
        setMeasureCount(4);
        isNewDynamicInfoTest = true;
        // Only "yes" or "true", in any case, turns continuous display on; a missing or other value
        // turns it off.
        String continDiscDisply = this.getValueForParam("continuous_info_display");
        if (continDiscDisply != null) {
            if (continDiscDisply.equalsIgnoreCase("yes") || continDiscDisply.equalsIgnoreCase("true")) {
                isDiscContinuousDisply = true;
            } else {
                isDiscContinuousDisply = false;
            }
        } else {
            isDiscContinuousDisply = false;
        }

    }

    /**
     * Replaces the drill-down tables with empty ones, so any list references they held are dropped
     * from this test.
     */
    public void freeTest() {
        criticalDDHash = new Hashtable();
        majorDDHash = new Hashtable();
        minorDDHash = new Hashtable();
        infoDDHash = new Hashtable();
    }

    public void computeMeasures(Hashtable measureTable) {
        try {
            // This call runs before priorityHash and ddHash are read below.
            storeOutputFromFile();
            // Fresh tables stop keys from an earlier run lingering when this run has no drill-down
            // data for them.
            criticalDDHash = new Hashtable();
            majorDDHash = new Hashtable();
            minorDDHash = new Hashtable();
            infoDDHash = new Hashtable();
            System.out.println(entity + " prevInfoHash ==>" + prevInfoHash);
            // With nothing current and nothing remembered, the run only logs and returns, leaving
            // the drill-down tables empty.
            if (priorityHash == null || priorityHash.size() == 0) {
                if (prevInfoHash == null || prevInfoHash.size() == 0) {
                    logToErrorFile("Info", "Priority alerts are not configured for", targetHost);
                    return;
                } else {
                    System.out.println(entity + " priority hash empty and previous hash not empty -- isDiscContinuousDisply ==> " + isDiscContinuousDisply);
                    // When continuous display is off, the return also skips the drill-down split,
                    // so the four tables stay empty for this run.
                    if (isDiscContinuousDisply) {
                        Enumeration enumKeys = prevInfoHash.keys();
                        while (enumKeys.hasMoreElements()) {
                            String info = (String) enumKeys.nextElement();
                            ArrayList measureList2 = new ArrayList();
                            for (int k = 0; k < 4; k++) {
                                measureList2.add(new Double(0.0));
                            }
                            addNewMeasure(info, measureList2);
                        }
                    } else {
                        return;
                    }
                }
            } else {
                System.out.println(entity + " priority hash not empty and previous hash ==>" + prevInfoHash + " -- isDiscContinuousDisply ==> " + isDiscContinuousDisply);
                // Zero rows for remembered infos are added before the current rows, so an info
                // present in both gets zeros first and its real values after.
                if (isDiscContinuousDisply) {
                    if (prevInfoHash != null) {
                        Enumeration disconkeys = prevInfoHash.keys();
                        while (disconkeys.hasMoreElements()) {
                            String disconInfo = (String) disconkeys.nextElement();
                            ArrayList disconMeasureList = new ArrayList();
                            for (int k = 0; k < 4; k++) {
                                disconMeasureList.add(new Double(0.0));
                            }
                            addNewMeasure(disconInfo, disconMeasureList);
                        }

                    }
                }
                Enumeration keys = priorityHash.keys();
                while (keys.hasMoreElements()) {
                    String info = (String) keys.nextElement();

                    // Each priorityHash value must hold at least four entries; a shorter list
                    // throws, and the catch below skips the remaining infos and the drill-down
                    // split.
                    ArrayList measureList = (ArrayList) priorityHash.get(info);
                    ArrayList measureList2 = new ArrayList();
                    measureList2.add(measureList.get(0));
                    measureList2.add(measureList.get(1));
                    measureList2.add(measureList.get(2));
                    measureList2.add(measureList.get(3));
                    System.out.println("[" + entity + "] " + "Info ==>" + info + " MeasureList2 ==>" + measureList2);
                    addNewMeasure(info, measureList2);
                    // The guard keeps the first stored marker; later runs only add infos not seen
                    // before.
                    if (!prevInfoHash.containsKey(info)) {
                        prevInfoHash.put(info, new Boolean(true));
                    }
                }
            }
            // The loop below iterates a snapshot, not the live ddHash.
            Hashtable tmpDdHash = (Hashtable) ddHash.clone();

            if (tmpDdHash != null && tmpDdHash.size() > 0) {
                Enumeration ddKeys = tmpDdHash.keys();
                while (ddKeys.hasMoreElements()) {
                    String key = (String) ddKeys.nextElement();
                    ArrayList priorityLists = (ArrayList) tmpDdHash.get(key);

                    // Each list holds per-priority lists by position: 0 critical, 1 major, 2
                    // minor, 3 info; at least three entries are required, four when
                    // ddForInformTrap is set.
                    if (priorityLists != null && priorityLists.size() > 0) {
                        ArrayList criticalList = (ArrayList) priorityLists.get(0);
                        if (criticalList != null && criticalList.size() > 0) {
                            criticalDDHash.put(key, criticalList);
                        }
                        ArrayList majorList = (ArrayList) priorityLists.get(1);
                        if (majorList != null && majorList.size() > 0) {
                            majorDDHash.put(key, majorList);
                        }
                        ArrayList minorList = (ArrayList) priorityLists.get(2);
                        if (minorList != null && minorList.size() > 0) {
                            minorDDHash.put(key, minorList);
                        }
                        // Without ddForInformTrap, index 3 is never read and infoDDHash stays
                        // empty.
                        if (ddForInformTrap) {
                            ArrayList infoList = (ArrayList) priorityLists.get(3);
                            if (infoList != null && infoList.size() > 0) {
                                infoDDHash.put(key, infoList);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure part-way leaves rows and drill-down tables filled only up to that point.
            e.printStackTrace();
        }
    }

    /**
     * Runs one measurement pass with an empty measure table.
     */
    public static void main(String argList[]) {
        AppTrapPriorityTest snmpApm = new AppTrapPriorityTest(argList);
        snmpApm.computeMeasures(new Hashtable());
    }
}
