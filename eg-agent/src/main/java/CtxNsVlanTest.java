/*
 * Turns per-VLAN counter readings into per-interval differences. After collectMetrics runs,
 * computeMeasures takes the table stored under reportingName in vlanHash and reads six Long
 * counters for each VLAN ID. It subtracts the six values remembered for that ID from the previous
 * call and passes the six differences to addNewMeasure, keyed by the ID as text. The current
 * readings are then kept in prevValueHash, so each result depends on the call before it on the
 * same instance; -5 marks any reading or difference that could not be obtained.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsVlanTest extends CtxNsTestBase {
    /**
     * Holds the raw six-value list of each VLAN handled in the latest call, keyed by the ID as
     * text; it is public and replaced by a new Hashtable rather than cleared, so anyone holding
     * the old reference keeps the old contents.
     */
    public Hashtable ddHash = new Hashtable();
    /**
     * Maps the ID as text to a list of exactly six Doubles from the previous call; it is empty at
     * start and after a call that found no data, which makes every difference -5 on the next call.
     */
    private Hashtable prevValueHash = new Hashtable();

    /**
     * Passes the inherited measureCount to setMeasureCount and sets the inherited
     * isNewDynamicInfoTest flag; neither value is used elsewhere in this class.
     */
    public CtxNsVlanTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        this.isNewDynamicInfoTest = true;
    }

    /**
     * Drops only the raw-value table; prevValueHash is kept, so differences still continue from
     * the last readings after this call.
     */
    public void freeTest() {
        ddHash = new Hashtable();
    }

    /**
     * calculates for each globalVlanID in his vlanHash 6 differentials, and
     * stores them together with the keyname
     */
    public void computeMeasures(Hashtable measureTable) //compute diffs between eg. last and current value
    {
        try {
            // Runs before vlanHash is read, and any exception it throws skips the whole
            // computation and goes to the catch block with prevValueHash unchanged.
            collectMetrics();
            //clear hash to avoid lingering old values if the vlans are not available on one echo
            ddHash = new Hashtable();
            Hashtable dataHash;
            if ((vlanHash != null) && (vlanHash.containsKey(reportingName))) {
                dataHash = (Hashtable) vlanHash.get(reportingName);
            }
            else
            {
                dataHash = null;
            }
            // No data for this name clears the history, so when VLANs reappear their first
            // differences are -5 instead of spanning the gap.
            if ((dataHash == null) || (dataHash.size() == 0)) {
                this.prevValueHash = new Hashtable();
                return;
            }

            // Filled during the loop and swapped in only after it ends, so IDs skipped or missing
            // this call drop out of the history.
            Hashtable curValueHash = new Hashtable();

            // loop over all elements in vlanHash
            // for each of them calculate and store differentials
            // see if last was stored, if so, get it and compute the differences,
            // else just store current
            Enumeration en = dataHash.keys();
            while (en.hasMoreElements()) {
                Long globalVlanID = (Long) en.nextElement();
                ArrayList vlanValues = (ArrayList) dataHash.get(globalVlanID);
                Long tmpLong = null;
                // Lists shorter than six entries are skipped entirely: no measure, no raw entry
                // and no history for that ID; entries past the sixth are ignored.
                if ((vlanValues != null) && (vlanValues.size() >= 6)) {
                    double curVal = -5;
                    double curVal2 = -5;
                    double curVal3 = -5;
                    double curVal4 = -5;
                    double curVal5 = -5;
                    double curVal6 = -5;
                    double prevVal = -5;
                    double prevVal2 = -5;
                    double prevVal3 = -5;
                    double prevVal4 = -5;
                    double prevVal5 = -5;
                    double prevVal6 = -5;
                    double diffVal = -5;
                    double diffVal2 = -5;
                    double diffVal3 = -5;
                    double diffVal4 = -5;
                    double diffVal5 = -5;
                    double diffVal6 = -5;

                    // The Long key becomes a String key, which is the form used in prevValueHash,
                    // ddHash and addNewMeasure.
                    String globalVlanID2 = globalVlanID.longValue() + "";
                    tmpLong = (Long) vlanValues.get(0);
                    Long tmpLong2 = (Long) vlanValues.get(1);
                    Long tmpLong3 = (Long) vlanValues.get(2);
                    Long tmpLong4 = (Long) vlanValues.get(3);
                    Long tmpLong5 = (Long) vlanValues.get(4);
                    Long tmpLong6 = (Long) vlanValues.get(5);
                    curVal = (tmpLong != null) ? tmpLong.doubleValue() : -5;
                    curVal2 = (tmpLong2 != null) ? tmpLong2.doubleValue() : -5;
                    curVal3 = (tmpLong3 != null) ? tmpLong3.doubleValue() : -5;
                    curVal4 = (tmpLong4 != null) ? tmpLong4.doubleValue() : -5;
                    curVal5 = (tmpLong5 != null) ? tmpLong5.doubleValue() : -5;
                    curVal6 = (tmpLong6 != null) ? tmpLong6.doubleValue() : -5;

                    if ((prevValueHash != null) && (prevValueHash.containsKey(globalVlanID2))) {
                        ArrayList tmpList = (ArrayList) prevValueHash.get(globalVlanID2);
                        // curValueHash always stores six values, so a stored list fails this check
                        // only if something else wrote it.
                        if ((tmpList != null) && (tmpList.size() == 6)) {
                            prevVal = ((Double) tmpList.get(0)).doubleValue();
                            prevVal2 = ((Double) tmpList.get(1)).doubleValue();
                            prevVal3 = ((Double) tmpList.get(2)).doubleValue();
                            prevVal4 = ((Double) tmpList.get(3)).doubleValue();
                            prevVal5 = ((Double) tmpList.get(4)).doubleValue();
                            prevVal6 = ((Double) tmpList.get(5)).doubleValue();
                        }
                    }

                    //compute diffval
                    if ((timeSinceLastTest < 0) || (prevVal < 0) || (curVal < 0)) {
                        diffVal = -5;
                    }
                    else {
                        diffVal = curVal - prevVal;
                    }
                    //compute diffval2
                    if ((timeSinceLastTest < 0) || (prevVal2 < 0) || (curVal2 < 0)) {
                        diffVal2 = -5;
                    }
                    else {
                        diffVal2 = curVal2 - prevVal2;
                    }
                    //compute diffval3
                    if ((timeSinceLastTest < 0) || (prevVal3 < 0) || (curVal3 < 0)) {
                        diffVal3 = -5;
                    }
                    else {
                        diffVal3 = curVal3 - prevVal3;
                    }
                    //compute diffval4
                    if ((timeSinceLastTest < 0) || (prevVal4 < 0) || (curVal4 < 0)) {
                        diffVal4 = -5;
                    }
                    else {
                        diffVal4 = curVal4 - prevVal4;
                    }
                    //compute diffval5
                    if ((timeSinceLastTest < 0) || (prevVal5 < 0) || (curVal5 < 0)) {
                        diffVal5 = -5;
                    }
                    else {
                        diffVal5 = curVal5 - prevVal5;
                    }
                    //compute diffval6
                    if ((timeSinceLastTest < 0) || (prevVal6 < 0) || (curVal6 < 0)) {
                        diffVal6 = -5;
                    }
                    else {
                        diffVal6 = curVal6 - prevVal6;
                    }

                    // Current values are stored with any -5 sentinels, so a counter missing now
                    // also yields -5 on the next call.
                    ArrayList al = new ArrayList();
                    al.add(new Double(curVal));
                    al.add(new Double(curVal2));
                    al.add(new Double(curVal3));
                    al.add(new Double(curVal4));
                    al.add(new Double(curVal5));
                    al.add(new Double(curVal6));
                    curValueHash.put(globalVlanID2, al);

                    // normalize from bytes to MB
                    if (diffVal > 0) {
                        diffVal /= 1.048576E06;
                    }
                    if (diffVal2 > 0) {
                        diffVal2 /= 1.048576E06;
                    }

                    // possibly log for later displaying of raw values
                    ddHash.put(globalVlanID2, vlanValues);

                    // store the diffvals together with additional information
                    // in measurements table/hashtable
                    ArrayList al2 = new ArrayList();
                    al2.add(new Double(diffVal));
                    al2.add(new Double(diffVal2));
                    al2.add(new Double(diffVal3));
                    al2.add(new Double(diffVal4));
                    al2.add(new Double(diffVal5));
                    al2.add(new Double(diffVal6));
                    // Each VLAN produces one measure row keyed by its ID text, with the six
                    // differences in the same order as vlanValues.
                    addNewMeasure(globalVlanID2, al2);
                }
            }
            prevValueHash = curValueHash;
        }
        catch (Exception e) {
            System.out.println("[CtxNsVlanTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsVlanTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }

}
