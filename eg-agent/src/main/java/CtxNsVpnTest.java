/*
 * Computes differences between successive readings of one fixed set of 32 counters. After
 * collectMetrics runs, computeMeasures takes the list stored under reportingName in vpnHash and
 * converts its first 32 Long entries to doubles. It subtracts the 32 values kept from the previous
 * call in prevValueList and hands the 32 differences to addNewMeasure as a single list.
 * prevValueList is the only state carried between calls, so each result depends on the call before
 * it on the same instance. -5 marks a reading or difference that is unavailable, and a missing or
 * short list clears the stored history.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsVpnTest extends CtxNsTestBase {
    /**
     * Holds either nothing or exactly 32 Doubles, the readings of the previous call in vpnList
     * order; it starts empty, so the first call reports -5 for every counter.
     */
    private ArrayList prevValueList = new ArrayList();

    /**
     * Passes the inherited measureCount to setMeasureCount and sets the inherited
     * isNewDynamicInfoTest flag; this class reads neither again.
     */
    public CtxNsVpnTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        this.isNewDynamicInfoTest = true;
    }

    /**
     * tries to extract all needed information from the VpnHash and calculates
     * for each of the values in the vpnList (32 per vpn) a
     * differential
     */
    public void computeMeasures(Hashtable measureTable) //compute diffs between eg. last and current value
    {
        // Everything below runs inside this block, including the casts, so a wrong element type
        // ends the call in the catch block rather than reaching the caller.
        try {
            // Runs before vpnHash is read; if it throws, nothing below runs and prevValueList
            // keeps its previous contents.
            collectMetrics();
            // Stays null when vpnHash is null or has no entry for reportingName, which the size
            // check below treats the same as a short list.
            ArrayList vpnList = null;

            // if there are no entries in either vpnHash or in the vpnList of
            // this specific vpn, reset prevValueList
            if ((vpnHash != null) && (vpnHash.containsKey(reportingName))) {
                // The entry must be an ArrayList; any other type throws ClassCastException, which
                // the catch block handles.
                vpnList = (ArrayList) vpnHash.get(reportingName);
            }
            // With no list or fewer than 32 entries, the history is cleared and no measure is
            // added for this call. Example: a list of 31 values resets prevValueList, so the next
            // full list yields all -5. Entries beyond the 32nd are never read.
            if ((vpnList == null) || (vpnList.size() < 32)) {
                prevValueList = new ArrayList();
                return;
            }

            // Each of the 32 entries must be a Long or null; entry index i feeds curVal(i+1), so
            // index 0 is curVal and index 31 is curVal32.
            Long tmpLong = (Long) vpnList.get(0);
            Long tmpLong2 = (Long) vpnList.get(1);
            Long tmpLong3 = (Long) vpnList.get(2);
            Long tmpLong4 = (Long) vpnList.get(3);
            Long tmpLong5 = (Long) vpnList.get(4);
            Long tmpLong6 = (Long) vpnList.get(5);
            Long tmpLong7 = (Long) vpnList.get(6);
            Long tmpLong8 = (Long) vpnList.get(7);
            Long tmpLong9 = (Long) vpnList.get(8);
            Long tmpLong10 = (Long) vpnList.get(9);
            Long tmpLong11 = (Long) vpnList.get(10);
            Long tmpLong12 = (Long) vpnList.get(11);
            Long tmpLong13 = (Long) vpnList.get(12);
            Long tmpLong14 = (Long) vpnList.get(13);
            Long tmpLong15 = (Long) vpnList.get(14);
            Long tmpLong16 = (Long) vpnList.get(15);
            Long tmpLong17 = (Long) vpnList.get(16);
            Long tmpLong18 = (Long) vpnList.get(17);
            Long tmpLong19 = (Long) vpnList.get(18);
            Long tmpLong20 = (Long) vpnList.get(19);
            Long tmpLong21 = (Long) vpnList.get(20);
            Long tmpLong22 = (Long) vpnList.get(21);
            Long tmpLong23 = (Long) vpnList.get(22);
            Long tmpLong24 = (Long) vpnList.get(23);
            Long tmpLong25 = (Long) vpnList.get(24);
            Long tmpLong26 = (Long) vpnList.get(25);
            Long tmpLong27 = (Long) vpnList.get(26);
            Long tmpLong28 = (Long) vpnList.get(27);
            Long tmpLong29 = (Long) vpnList.get(28);
            Long tmpLong30 = (Long) vpnList.get(29);
            Long tmpLong31 = (Long) vpnList.get(30);
            Long tmpLong32 = (Long) vpnList.get(31);
            // A null entry becomes the -5 sentinel. Long to double is exact up to 2^53 in
            // magnitude; larger counter values lose their lowest digits.
            double curVal = (tmpLong != null) ? tmpLong.doubleValue() : -5;
            double curVal2 = (tmpLong2 != null) ? tmpLong2.doubleValue() : -5;
            double curVal3 = (tmpLong3 != null) ? tmpLong3.doubleValue() : -5;
            double curVal4 = (tmpLong4 != null) ? tmpLong4.doubleValue() : -5;
            double curVal5 = (tmpLong5 != null) ? tmpLong5.doubleValue() : -5;
            double curVal6 = (tmpLong6 != null) ? tmpLong6.doubleValue() : -5;
            double curVal7 = (tmpLong7 != null) ? tmpLong7.doubleValue() : -5;
            double curVal8 = (tmpLong8 != null) ? tmpLong8.doubleValue() : -5;
            double curVal9 = (tmpLong9 != null) ? tmpLong9.doubleValue() : -5;
            double curVal10 = (tmpLong10 != null) ? tmpLong10.doubleValue() : -5;
            double curVal11 = (tmpLong11 != null) ? tmpLong11.doubleValue() : -5;
            double curVal12 = (tmpLong12 != null) ? tmpLong12.doubleValue() : -5;
            double curVal13 = (tmpLong13 != null) ? tmpLong13.doubleValue() : -5;
            double curVal14 = (tmpLong14 != null) ? tmpLong14.doubleValue() : -5;
            double curVal15 = (tmpLong15 != null) ? tmpLong15.doubleValue() : -5;
            double curVal16 = (tmpLong16 != null) ? tmpLong16.doubleValue() : -5;
            // Same conversion as above; curVal17 comes from vpnList index 16, and every current
            // value keeps the list's order.
            double curVal17 = (tmpLong17 != null) ? tmpLong17.doubleValue() : -5;
            double curVal18 = (tmpLong18 != null) ? tmpLong18.doubleValue() : -5;
            double curVal19 = (tmpLong19 != null) ? tmpLong19.doubleValue() : -5;
            double curVal20 = (tmpLong20 != null) ? tmpLong20.doubleValue() : -5;
            double curVal21 = (tmpLong21 != null) ? tmpLong21.doubleValue() : -5;
            double curVal22 = (tmpLong22 != null) ? tmpLong22.doubleValue() : -5;
            double curVal23 = (tmpLong23 != null) ? tmpLong23.doubleValue() : -5;
            double curVal24 = (tmpLong24 != null) ? tmpLong24.doubleValue() : -5;
            double curVal25 = (tmpLong25 != null) ? tmpLong25.doubleValue() : -5;
            double curVal26 = (tmpLong26 != null) ? tmpLong26.doubleValue() : -5;
            double curVal27 = (tmpLong27 != null) ? tmpLong27.doubleValue() : -5;
            double curVal28 = (tmpLong28 != null) ? tmpLong28.doubleValue() : -5;
            double curVal29 = (tmpLong29 != null) ? tmpLong29.doubleValue() : -5;
            double curVal30 = (tmpLong30 != null) ? tmpLong30.doubleValue() : -5;
            double curVal31 = (tmpLong31 != null) ? tmpLong31.doubleValue() : -5;
            double curVal32 = (tmpLong32 != null) ? tmpLong32.doubleValue() : -5;

            // Each previous value defaults to -5, so any counter without stored history (first
            // call or after a reset) gets a difference of -5.
            double prevVal = -5;
            double prevVal2 = -5;
            double prevVal3 = -5;
            double prevVal4 = -5;
            double prevVal5 = -5;
            double prevVal6 = -5;
            double prevVal7 = -5;
            double prevVal8 = -5;
            double prevVal9 = -5;
            double prevVal10 = -5;
            double prevVal11 = -5;
            double prevVal12 = -5;
            double prevVal13 = -5;
            double prevVal14 = -5;
            double prevVal15 = -5;
            double prevVal16 = -5;
            double prevVal17 = -5;
            double prevVal18 = -5;
            double prevVal19 = -5;
            double prevVal20 = -5;
            double prevVal21 = -5;
            double prevVal22 = -5;
            double prevVal23 = -5;
            double prevVal24 = -5;
            double prevVal25 = -5;
            double prevVal26 = -5;
            double prevVal27 = -5;
            double prevVal28 = -5;
            double prevVal29 = -5;
            double prevVal30 = -5;
            double prevVal31 = -5;
            double prevVal32 = -5;


            // prevValueList here is always empty or exactly 32 entries long, so this reads either
            // all 32 stored values or none; the stored elements are always Double, as written
            // further down.
            if ((prevValueList != null) && (prevValueList.size() >= 32)) {
                // prevValueList index i feeds prevVal(i+1), matching the index used for the
                // current values, so each pair refers to the same counter.
                prevVal = ((Double) prevValueList.get(0)).doubleValue();
                prevVal2 = ((Double) prevValueList.get(1)).doubleValue();
                prevVal3 = ((Double) prevValueList.get(2)).doubleValue();
                prevVal4 = ((Double) prevValueList.get(3)).doubleValue();
                prevVal5 = ((Double) prevValueList.get(4)).doubleValue();
                prevVal6 = ((Double) prevValueList.get(5)).doubleValue();
                prevVal7 = ((Double) prevValueList.get(6)).doubleValue();
                prevVal8 = ((Double) prevValueList.get(7)).doubleValue();
                prevVal9 = ((Double) prevValueList.get(8)).doubleValue();
                prevVal10 = ((Double) prevValueList.get(9)).doubleValue();
                prevVal11 = ((Double) prevValueList.get(10)).doubleValue();
                prevVal12 = ((Double) prevValueList.get(11)).doubleValue();
                prevVal13 = ((Double) prevValueList.get(12)).doubleValue();
                prevVal14 = ((Double) prevValueList.get(13)).doubleValue();
                prevVal15 = ((Double) prevValueList.get(14)).doubleValue();
                prevVal16 = ((Double) prevValueList.get(15)).doubleValue();
                prevVal17 = ((Double) prevValueList.get(16)).doubleValue();
                prevVal18 = ((Double) prevValueList.get(17)).doubleValue();
                prevVal19 = ((Double) prevValueList.get(18)).doubleValue();
                prevVal20 = ((Double) prevValueList.get(19)).doubleValue();
                prevVal21 = ((Double) prevValueList.get(20)).doubleValue();
                prevVal22 = ((Double) prevValueList.get(21)).doubleValue();
                prevVal23 = ((Double) prevValueList.get(22)).doubleValue();
                prevVal24 = ((Double) prevValueList.get(23)).doubleValue();
                prevVal25 = ((Double) prevValueList.get(24)).doubleValue();
                prevVal26 = ((Double) prevValueList.get(25)).doubleValue();
                prevVal27 = ((Double) prevValueList.get(26)).doubleValue();
                prevVal28 = ((Double) prevValueList.get(27)).doubleValue();
                prevVal29 = ((Double) prevValueList.get(28)).doubleValue();
                prevVal30 = ((Double) prevValueList.get(29)).doubleValue();
                prevVal31 = ((Double) prevValueList.get(30)).doubleValue();
                prevVal32 = ((Double) prevValueList.get(31)).doubleValue();
            }

            // All necessary values now in curVals and prevVals
            // Calculate diffvals for each of the values now.
            double diffVal = -5;
            double diffVal2 = -5;
            double diffVal3 = -5;
            double diffVal4 = -5;
            double diffVal5 = -5;
            double diffVal6 = -5;
            double diffVal7 = -5;
            double diffVal8 = -5;
            double diffVal9 = -5;
            double diffVal10 = -5;
            double diffVal11 = -5;
            double diffVal12 = -5;
            double diffVal13 = -5;
            double diffVal14 = -5;
            double diffVal15 = -5;
            double diffVal16 = -5;
            double diffVal17 = -5;
            double diffVal18 = -5;
            double diffVal19 = -5;
            double diffVal20 = -5;
            double diffVal21 = -5;
            double diffVal22 = -5;
            double diffVal23 = -5;
            double diffVal24 = -5;
            double diffVal25 = -5;
            double diffVal26 = -5;
            double diffVal27 = -5;
            double diffVal28 = -5;
            double diffVal29 = -5;
            double diffVal30 = -5;
            double diffVal31 = -5;
            double diffVal32 = -5;


            //compute diffval
            if ((timeSinceLastTest < 0) || (prevVal < 0) || (curVal < 0)) {
                diffVal = -5;
            }
            else {
                // No scaling is applied to any of the 32 differences, so each stays in the units
                // of its raw counter; a drop in a counter gives a negative result other than -5.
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
            //compute diffval7
            if ((timeSinceLastTest < 0) || (prevVal7 < 0) || (curVal7 < 0)) {
                diffVal7 = -5;
            }
            else {
                diffVal7 = curVal7 - prevVal7;
            }
            //compute diffval8
            if ((timeSinceLastTest < 0) || (prevVal8 < 0) || (curVal8 < 0)) {
                diffVal8 = -5;
            }
            else {
                diffVal8 = curVal8 - prevVal8;
            }
            //compute diffval9
            if ((timeSinceLastTest < 0) || (prevVal9 < 0) || (curVal9 < 0)) {
                diffVal9 = -5;
            }
            else {
                diffVal9 = curVal9 - prevVal9;
            }
            //compute diffval10
            if ((timeSinceLastTest < 0) || (prevVal10 < 0) || (curVal10 < 0)) {
                diffVal10 = -5;
            }
            else {
                diffVal10 = curVal10 - prevVal10;
            }
            //compute diffval11
            if ((timeSinceLastTest < 0) || (prevVal11 < 0) || (curVal11 < 0)) {
                diffVal11 = -5;
            }
            else {
                diffVal11 = curVal11 - prevVal11;
            }
            //compute diffval12
            if ((timeSinceLastTest < 0) || (prevVal12 < 0) || (curVal12 < 0)) {
                diffVal12 = -5;
            }
            else {
                diffVal12 = curVal12 - prevVal12;
            }
            //compute diffval13
            if ((timeSinceLastTest < 0) || (prevVal13 < 0) || (curVal13 < 0)) {
                diffVal13 = -5;
            }
            else {
                diffVal13 = curVal13 - prevVal13;
            }
            //compute diffval14
            if ((timeSinceLastTest < 0) || (prevVal14 < 0) || (curVal14 < 0)) {
                diffVal14 = -5;
            }
            else {
                diffVal14 = curVal14 - prevVal14;
            }
            //compute diffval15
            if ((timeSinceLastTest < 0) || (prevVal15 < 0) || (curVal15 < 0)) {
                diffVal15 = -5;
            }
            else {
                diffVal15 = curVal15 - prevVal15;
            }
            //compute diffval16
            if ((timeSinceLastTest < 0) || (prevVal16 < 0) || (curVal16 < 0)) {
                diffVal16 = -5;
            }
            else {
                diffVal16 = curVal16 - prevVal16;
            }
            //compute diffval17
            if ((timeSinceLastTest < 0) || (prevVal17 < 0) || (curVal17 < 0)) {
                diffVal17 = -5;
            }
            else {
                diffVal17 = curVal17 - prevVal17;
            }
            //compute diffval18
            if ((timeSinceLastTest < 0) || (prevVal18 < 0) || (curVal18 < 0)) {
                diffVal18 = -5;
            }
            else {
                diffVal18 = curVal18 - prevVal18;
            }
            //compute diffval19
            if ((timeSinceLastTest < 0) || (prevVal19 < 0) || (curVal19 < 0)) {
                diffVal19 = -5;
            }
            else {
                diffVal19 = curVal19 - prevVal19;
            }
            //compute diffval20
            if ((timeSinceLastTest < 0) || (prevVal20 < 0) || (curVal20 < 0)) {
                diffVal20 = -5;
            }
            else {
                diffVal20 = curVal20 - prevVal20;
            }
            //compute diffval21
            if ((timeSinceLastTest < 0) || (prevVal21 < 0) || (curVal21 < 0)) {
                diffVal21 = -5;
            }
            else {
                diffVal21 = curVal21 - prevVal21;
            }
            //compute diffval22
            if ((timeSinceLastTest < 0) || (prevVal22 < 0) || (curVal22 < 0)) {
                diffVal22 = -5;
            }
            else {
                diffVal22 = curVal22 - prevVal22;
            }
            //compute diffval23
            if ((timeSinceLastTest < 0) || (prevVal23 < 0) || (curVal23 < 0)) {
                diffVal23 = -5;
            }
            else {
                diffVal23 = curVal23 - prevVal23;
            }
            //compute diffval24
            if ((timeSinceLastTest < 0) || (prevVal24 < 0) || (curVal24 < 0)) {
                diffVal24 = -5;
            }
            else {
                diffVal24 = curVal24 - prevVal24;
            }
            //compute diffval25
            if ((timeSinceLastTest < 0) || (prevVal25 < 0) || (curVal25 < 0)) {
                diffVal25 = -5;
            }
            else {
                diffVal25 = curVal25 - prevVal25;
            }
            //compute diffval26
            if ((timeSinceLastTest < 0) || (prevVal26 < 0) || (curVal26 < 0)) {
                diffVal26 = -5;
            }
            else {
                diffVal26 = curVal26 - prevVal26;
            }
            //compute diffval27
            if ((timeSinceLastTest < 0) || (prevVal27 < 0) || (curVal27 < 0)) {
                diffVal27 = -5;
            }
            else {
                diffVal27 = curVal27 - prevVal27;
            }
            //compute diffval28
            if ((timeSinceLastTest < 0) || (prevVal28 < 0) || (curVal28 < 0)) {
                diffVal28 = -5;
            }
            else {
                diffVal28 = curVal28 - prevVal28;
            }
            //compute diffval29
            if ((timeSinceLastTest < 0) || (prevVal29 < 0) || (curVal29 < 0)) {
                diffVal29 = -5;
            }
            else {
                diffVal29 = curVal29 - prevVal29;
            }
            //compute diffval30
            if ((timeSinceLastTest < 0) || (prevVal30 < 0) || (curVal30 < 0)) {
                diffVal30 = -5;
            }
            else {
                diffVal30 = curVal30 - prevVal30;
            }
            //compute diffval31
            if ((timeSinceLastTest < 0) || (prevVal31 < 0) || (curVal31 < 0)) {
                diffVal31 = -5;
            }
            else {
                diffVal31 = curVal31 - prevVal31;
            }
            //compute diffval32
            if ((timeSinceLastTest < 0) || (prevVal32 < 0) || (curVal32 < 0)) {
                // The last counter, vpnList index 31, completes the set; after this point every
                // one of the 32 differences holds either a real difference or -5.
                diffVal32 = -5;
            }
            else {
                diffVal32 = curVal32 - prevVal32;
            }


            // Diffvals calculated, store the current values in prevValueList
            // for the next run.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(curVal));
            prevValueList.add(new Double(curVal2));
            prevValueList.add(new Double(curVal3));
            prevValueList.add(new Double(curVal4));
            prevValueList.add(new Double(curVal5));
            prevValueList.add(new Double(curVal6));
            prevValueList.add(new Double(curVal7));
            prevValueList.add(new Double(curVal8));
            prevValueList.add(new Double(curVal9));
            prevValueList.add(new Double(curVal10));
            prevValueList.add(new Double(curVal11));
            prevValueList.add(new Double(curVal12));
            prevValueList.add(new Double(curVal13));
            prevValueList.add(new Double(curVal14));
            prevValueList.add(new Double(curVal15));
            prevValueList.add(new Double(curVal16));
            prevValueList.add(new Double(curVal17));
            prevValueList.add(new Double(curVal18));
            prevValueList.add(new Double(curVal19));
            prevValueList.add(new Double(curVal20));
            prevValueList.add(new Double(curVal21));
            prevValueList.add(new Double(curVal22));
            prevValueList.add(new Double(curVal23));
            prevValueList.add(new Double(curVal24));
            prevValueList.add(new Double(curVal25));
            prevValueList.add(new Double(curVal26));
            prevValueList.add(new Double(curVal27));
            prevValueList.add(new Double(curVal28));
            prevValueList.add(new Double(curVal29));
            prevValueList.add(new Double(curVal30));
            prevValueList.add(new Double(curVal31));
            prevValueList.add(new Double(curVal32));

            // diffval are calculated. now store in measurements table/hashtable
            ArrayList al = new ArrayList();
            al.add(new Double(diffVal));
            al.add(new Double(diffVal2));
            al.add(new Double(diffVal3));
            al.add(new Double(diffVal4));
            al.add(new Double(diffVal5));
            al.add(new Double(diffVal6));
            al.add(new Double(diffVal7));
            al.add(new Double(diffVal8));
            al.add(new Double(diffVal9));
            al.add(new Double(diffVal10));
            al.add(new Double(diffVal11));
            al.add(new Double(diffVal12));
            al.add(new Double(diffVal13));
            al.add(new Double(diffVal14));
            al.add(new Double(diffVal15));
            al.add(new Double(diffVal16));
            al.add(new Double(diffVal17));
            al.add(new Double(diffVal18));
            al.add(new Double(diffVal19));
            al.add(new Double(diffVal20));
            al.add(new Double(diffVal21));
            al.add(new Double(diffVal22));
            al.add(new Double(diffVal23));
            al.add(new Double(diffVal24));
            al.add(new Double(diffVal25));
            al.add(new Double(diffVal26));
            al.add(new Double(diffVal27));
            al.add(new Double(diffVal28));
            al.add(new Double(diffVal29));
            al.add(new Double(diffVal30));
            al.add(new Double(diffVal31));
            al.add(new Double(diffVal32));
            // Called without a key, unlike the per-VLAN call that passes an ID; exactly one list
            // of 32 values is added for each call that gets this far.
            addNewMeasure(al);

        }
        catch (Exception e) {
            System.out.println("[CtxNsVpnTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsVpnTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
