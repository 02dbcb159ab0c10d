/*
 * Converts cumulative per-key counters from an inherited profile table into values for one
 * reporting cycle. Each call to computeMeasures first runs collectMetrics, then looks up the map
 * stored under reportingName. For every key whose list holds at least 33 Long values, it subtracts
 * the raw values saved on the previous call. That baseline lives in prevValueHash, which is
 * rebuilt on each call, so results depend on calls arriving in sequence. The first call, a call
 * after an empty profile, and a key's first appearance all give -5 for every difference. Positions
 * 6 and 7 are never differenced but are passed on scaled by 1/1000.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsAppFwPfTest extends CtxNsTestBase {

    /**
     * Maps each profile key to the 31 raw values saved on the last call that finished without an
     * exception. Indexes 0 to 5 hold positions 0 to 5, and indexes 6 to 30 hold positions 8 to 32.
     * It is replaced as a whole at the end of computeMeasures, never edited in place.
     */
    private Hashtable prevValueHash = new Hashtable();

    public CtxNsAppFwPfTest(String[] args) {
        super(args);
        // measureCount is inherited from CtxNsTestBase and is not assigned anywhere in this class;
        // it is handed to setMeasureCount as it stands.
        setMeasureCount(measureCount);
        // isNewDynamicInfoTest is likewise an inherited flag; this class only sets it to true here
        // and does not read it.
        isNewDynamicInfoTest = true;
    }

    /**
     * Turns the cumulative counters in each profile entry into per-interval deltas and adds one
     * 33-value measure per key. -5 marks a value that could not be computed. The measureTable
     * argument is not read here.
     */
    public void computeMeasures(Hashtable measureTable){
        try{

            // collectMetrics runs before appFwProfileHash is read, so the lookup below sees
            // whatever that call leaves in the inherited table.
            collectMetrics();
            Hashtable _profileHash = null;
            // The table is nested: the outer map is keyed by reportingName, and each value is a
            // Hashtable from a String key to an ArrayList of counters. If there is no outer entry,
            // _profileHash stays null.
            if(appFwProfileHash != null && appFwProfileHash.containsKey(reportingName)) {
                _profileHash = (Hashtable)appFwProfileHash.get(reportingName);
            }

            // With nothing to report, the baseline is discarded. When data returns, every delta on
            // that next call is -5 rather than a difference taken across the gap.
            if(_profileHash == null || _profileHash.size() == 0) {
                 prevValueHash = new Hashtable();
                 return;
            }

            // Baselines for this call go into a separate table. Keys that no longer appear in the
            // profile are therefore dropped when this table replaces prevValueHash at the end.
            Hashtable tmpPrevValueHash = new Hashtable();
            // Hashtable enumeration order is not defined, so measures are added in no fixed key
            // order from one call to the next.
            Enumeration profileHashKeys = _profileHash.keys();
            while(profileHashKeys.hasMoreElements()) {
                String key = (String)profileHashKeys.nextElement();
                ArrayList _lst = (ArrayList)_profileHash.get(key);
                // Lists shorter than 33 are skipped and get no baseline entry, so such a key
                // starts over with -5 deltas once a full list appears. Elements past index 32 are
                // ignored.
                if(_lst == null || _lst.size() < 33) {
                    continue;
                }

                Long _long0 = null;
                Long _long1 = null;
                Long _long2 = null;
                Long _long3 = null;
                Long _long4 = null;
                Long _long5 = null;
                Long _long6 = null;
                Long _long7 = null;
                Long _long8 = null;
                Long _long9 = null;
                Long _long10 = null;
                Long _long11 = null;
                Long _long12 = null;
                Long _long13 = null;
                Long _long14 = null;
                Long _long15 = null;
                Long _long16 = null;
                Long _long17 = null;
                Long _long18 = null;
                Long _long19 = null;
                Long _long20 = null;
                Long _long21 = null;
                Long _long22 = null;
                Long _long23 = null;
                Long _long24 = null;
                Long _long25 = null;
                Long _long26 = null;
                Long _long27 = null;
                Long _long28 = null;
                Long _long29 = null;
                Long _long30 = null;
                Long _long31 = null;
                Long _long32 = null;

                // Each element is cast to Long. An element of another type throws
                // ClassCastException, which ends the whole call in the catch below and leaves
                // prevValueHash as it was.
                _long0 = (Long)_lst.get(0);
                _long1 = (Long)_lst.get(1);
                _long2 = (Long)_lst.get(2);
                _long3 = (Long)_lst.get(3);
                _long4 = (Long)_lst.get(4);
                _long5 = (Long)_lst.get(5);
                _long6 = (Long)_lst.get(6);
                _long7 = (Long)_lst.get(7);
                _long8 = (Long)_lst.get(8);
                _long9 = (Long)_lst.get(9);
                _long10 = (Long)_lst.get(10);
                _long11 = (Long)_lst.get(11);
                _long12 = (Long)_lst.get(12);
                _long13 = (Long)_lst.get(13);
                _long14 = (Long)_lst.get(14);
                _long15 = (Long)_lst.get(15);
                _long16 = (Long)_lst.get(16);
                _long17 = (Long)_lst.get(17);
                _long18 = (Long)_lst.get(18);
                _long19 = (Long)_lst.get(19);
                _long20 = (Long)_lst.get(20);
                _long21 = (Long)_lst.get(21);
                _long22 = (Long)_lst.get(22);
                _long23 = (Long)_lst.get(23);
                _long24 = (Long)_lst.get(24);
                _long25 = (Long)_lst.get(25);
                _long26 = (Long)_lst.get(26);
                _long27 = (Long)_lst.get(27);
                _long28 = (Long)_lst.get(28);
                _long29 = (Long)_lst.get(29);
                _long30 = (Long)_lst.get(30);
                _long31 = (Long)_lst.get(31);
                _long32 = (Long)_lst.get(32);

                // -5 is the default so that a null element flows through as a negative value,
                // which the delta checks below then treat as unknown.
                double l0 = -5;
                double l1 = -5;
                double l2 = -5;
                double l3 = -5;
                double l4 = -5;
                double l5 = -5;
                double l6 = -5;
                double l7 = -5;
                double l8 = -5;
                double l9 = -5;
                double l10 = -5;
                double l11 = -5;
                double l12 = -5;
                double l13 = -5;
                double l14 = -5;
                double l15 = -5;
                double l16 = -5;
                double l17 = -5;
                double l18 = -5;
                double l19 = -5;
                double l20 = -5;
                double l21 = -5;
                double l22 = -5;
                double l23 = -5;
                double l24 = -5;
                double l25 = -5;
                double l26 = -5;
                double l27 = -5;
                double l28 = -5;
                double l29 = -5;
                double l30 = -5;
                double l31 = -5;
                double l32 = -5;

                // A null element keeps -5. A stored 0 becomes 0.0 and still counts as a valid
                // value, since the checks only reject values below zero.
                if(_long0 != null)
                    l0 = _long0.doubleValue();
                if(_long1 != null)
                    l1 = _long1.doubleValue();
                if(_long2 != null)
                    l2 = _long2.doubleValue();
                if(_long3 != null)
                    l3 = _long3.doubleValue();
                if(_long4 != null)
                    l4 = _long4.doubleValue();
                if(_long5 != null)
                    l5 = _long5.doubleValue();
                if(_long6 != null)
                    l6 = _long6.doubleValue();
                if(_long7 != null)
                    l7 = _long7.doubleValue();
                if(_long8 != null)
                    l8 = _long8.doubleValue();
                if(_long9 != null)
                    l9 = _long9.doubleValue();
                if(_long10 != null)
                    l10 = _long10.doubleValue();
                if(_long11 != null)
                    l11 = _long11.doubleValue();
                if(_long12 != null)
                    l12 = _long12.doubleValue();
                if(_long13 != null)
                    l13 = _long13.doubleValue();
                if(_long14 != null)
                    l14 = _long14.doubleValue();
                if(_long15 != null)
                    l15 = _long15.doubleValue();
                if(_long16 != null)
                    l16 = _long16.doubleValue();
                if(_long17 != null)
                    l17 = _long17.doubleValue();
                if(_long18 != null)
                    l18 = _long18.doubleValue();
                if(_long19 != null)
                    l19 = _long19.doubleValue();
                if(_long20 != null)
                    l20 = _long20.doubleValue();
                if(_long21 != null)
                    l21 = _long21.doubleValue();
                if(_long22 != null)
                    l22 = _long22.doubleValue();
                if(_long23 != null)
                    l23 = _long23.doubleValue();
                if(_long24 != null)
                    l24 = _long24.doubleValue();
                if(_long25 != null)
                    l25 = _long25.doubleValue();
                if(_long26 != null)
                    l26 = _long26.doubleValue();
                if(_long27 != null)
                    l27 = _long27.doubleValue();
                if(_long28 != null)
                    l28 = _long28.doubleValue();
                if(_long29 != null)
                    l29 = _long29.doubleValue();
                if(_long30 != null)
                    l30 = _long30.doubleValue();
                if(_long31 != null)
                    l31 = _long31.doubleValue();
                if(_long32 != null)
                    l32 = _long32.doubleValue();

                // Only 31 baselines exist because positions 6 and 7 are not stored. For N of 6 or
                // more, prevValueN pairs with current position N+2.
                double prevValue0 = -5;
                double prevValue1 = -5;
                double prevValue2 = -5;
                double prevValue3 = -5;
                double prevValue4 = -5;
                double prevValue5 = -5;
                double prevValue6 = -5;
                double prevValue7 = -5;
                double prevValue8 = -5;
                double prevValue9 = -5;
                double prevValue10 = -5;
                double prevValue11 = -5;
                double prevValue12 = -5;
                double prevValue13 = -5;
                double prevValue14 = -5;
                double prevValue15 = -5;
                double prevValue16 = -5;
                double prevValue17 = -5;
                double prevValue18 = -5;
                double prevValue19 = -5;
                double prevValue20 = -5;
                double prevValue21 = -5;
                double prevValue22 = -5;
                double prevValue23 = -5;
                double prevValue24 = -5;
                double prevValue25 = -5;
                double prevValue26 = -5;
                double prevValue27 = -5;
                double prevValue28 = -5;
                double prevValue29 = -5;
                double prevValue30 = -5;

                // If this key has no entry, every baseline stays -5 and all deltas on this call
                // become -5, while the current values are still stored for next time.
                if(prevValueHash != null && prevValueHash.containsKey(key)) {
                    ArrayList _lst1 = (ArrayList)prevValueHash.get(key);
                    // The check for at least 31 matches the size of prevValueList built below.
                    // Each element is unboxed as a Double, because that is how prevValueList
                    // stores them.
                    if(_lst1 != null && _lst1.size() >= 31){
                        prevValue0 = ((Double)_lst1.get(0)).doubleValue();
                        prevValue1 = ((Double)_lst1.get(1)).doubleValue();
                        prevValue2 = ((Double)_lst1.get(2)).doubleValue();
                        prevValue3 = ((Double)_lst1.get(3)).doubleValue();
                        prevValue4 = ((Double)_lst1.get(4)).doubleValue();
                        prevValue5 = ((Double)_lst1.get(5)).doubleValue();
                        prevValue6 = ((Double)_lst1.get(6)).doubleValue();
                        prevValue7 = ((Double)_lst1.get(7)).doubleValue();
                        prevValue8 = ((Double)_lst1.get(8)).doubleValue();
                        prevValue9 = ((Double)_lst1.get(9)).doubleValue();
                        prevValue10 = ((Double)_lst1.get(10)).doubleValue();
                        prevValue11 = ((Double)_lst1.get(11)).doubleValue();
                        prevValue12 = ((Double)_lst1.get(12)).doubleValue();
                        prevValue13 = ((Double)_lst1.get(13)).doubleValue();
                        prevValue14 = ((Double)_lst1.get(14)).doubleValue();
                        prevValue15 = ((Double)_lst1.get(15)).doubleValue();
                        prevValue16 = ((Double)_lst1.get(16)).doubleValue();
                        prevValue17 = ((Double)_lst1.get(17)).doubleValue();
                        prevValue18 = ((Double)_lst1.get(18)).doubleValue();
                        prevValue19 = ((Double)_lst1.get(19)).doubleValue();
                        prevValue20 = ((Double)_lst1.get(20)).doubleValue();
                        prevValue21 = ((Double)_lst1.get(21)).doubleValue();
                        prevValue22 = ((Double)_lst1.get(22)).doubleValue();
                        prevValue23 = ((Double)_lst1.get(23)).doubleValue();
                        prevValue24 = ((Double)_lst1.get(24)).doubleValue();
                        prevValue25 = ((Double)_lst1.get(25)).doubleValue();
                        prevValue26 = ((Double)_lst1.get(26)).doubleValue();
                        prevValue27 = ((Double)_lst1.get(27)).doubleValue();
                        prevValue28 = ((Double)_lst1.get(28)).doubleValue();
                        prevValue29 = ((Double)_lst1.get(29)).doubleValue();
                        prevValue30 = ((Double)_lst1.get(30)).doubleValue();
                    }
                }

                // df6 and df7 are not declared because positions 6 and 7 are reported directly
                // from l6 and l7.
                double df0 = -5, df1 = -5, df2 = -5, df3 = -5, df4 = -5, df5 = -5, df8 = -5, df9 = -5;
                double df10 = -5, df11 = -5, df12 = -5, df13 = -5, df14 = -5, df15 = -5, df16 = -5, df17 = -5;
                double df18 = -5, df19 = -5, df20 = -5, df21 = -5, df22 = -5, df23 = -5, df24 = -5, df25 = -5;
                double df26 = -5, df27 = -5, df28 = -5, df29 = -5, df30 = -5, df31 = -5, df32 = -5;

                // A delta is computed only when timeSinceLastTest, the baseline and the current
                // value are non-negative; otherwise it is -5. For example, a baseline of 100 and a
                // current value of 160 give 60.
                df0 = (timeSinceLastTest < 0 || prevValue0 < 0 || l0 < 0 ? -5 : (l0 - prevValue0));
                df1 = (timeSinceLastTest < 0 || prevValue1 < 0 || l1 < 0 ? -5 : (l1 - prevValue1));
                df2 = (timeSinceLastTest < 0 || prevValue2 < 0 || l2 < 0 ? -5 : (l2 - prevValue2));
                df3 = (timeSinceLastTest < 0 || prevValue3 < 0 || l3 < 0 ? -5 : (l3 - prevValue3));
                df4 = (timeSinceLastTest < 0 || prevValue4 < 0 || l4 < 0 ? -5 : (l4 - prevValue4));
                df5 = (timeSinceLastTest < 0 || prevValue5 < 0 || l5 < 0 ? -5 : (l5 - prevValue5));

                // From here on, the current index runs two ahead of the baseline index: position 8
                // is compared with prevValue6, and position 32 with prevValue30. For example, l8
                // of 50 with prevValue6 of 20 gives df8 of 30.
                df8 = (timeSinceLastTest < 0 || prevValue6 < 0 || l8 < 0 ? -5 : (l8 - prevValue6));
                df9 = (timeSinceLastTest < 0 || prevValue7 < 0 || l9 < 0 ? -5 : (l9 - prevValue7));
                df10 = (timeSinceLastTest < 0 || prevValue8 < 0 || l10 < 0 ? -5 : (l10 - prevValue8));
                df11 = (timeSinceLastTest < 0 || prevValue9 < 0 || l11 < 0 ? -5 : (l11 - prevValue9));

                df12 = (timeSinceLastTest < 0 || prevValue10 < 0 || l12 < 0 ? -5 : (l12 - prevValue10));
                df13 = (timeSinceLastTest < 0 || prevValue11 < 0 || l13 < 0 ? -5 : (l13 - prevValue11));
                df14 = (timeSinceLastTest < 0 || prevValue12 < 0 || l14 < 0 ? -5 : (l14 - prevValue12));
                df15 = (timeSinceLastTest < 0 || prevValue13 < 0 || l15 < 0 ? -5 : (l15 - prevValue13));
                df16 = (timeSinceLastTest < 0 || prevValue14 < 0 || l16 < 0 ? -5 : (l16 - prevValue14));
                df17 = (timeSinceLastTest < 0 || prevValue15 < 0 || l17 < 0 ? -5 : (l17 - prevValue15));
                df18 = (timeSinceLastTest < 0 || prevValue16 < 0 || l18 < 0 ? -5 : (l18 - prevValue16));
                df19 = (timeSinceLastTest < 0 || prevValue17 < 0 || l19 < 0 ? -5 : (l19 - prevValue17));
                df20 = (timeSinceLastTest < 0 || prevValue18 < 0 || l20 < 0 ? -5 : (l20 - prevValue18));
                df21 = (timeSinceLastTest < 0 || prevValue19 < 0 || l21 < 0 ? -5 : (l21 - prevValue19));
                df22 = (timeSinceLastTest < 0 || prevValue20 < 0 || l22 < 0 ? -5 : (l22 - prevValue20));
                df23 = (timeSinceLastTest < 0 || prevValue21 < 0 || l23 < 0 ? -5 : (l23 - prevValue21));
                df24 = (timeSinceLastTest < 0 || prevValue22 < 0 || l24 < 0 ? -5 : (l24 - prevValue22));
                df25 = (timeSinceLastTest < 0 || prevValue23 < 0 || l25 < 0 ? -5 : (l25 - prevValue23));
                df26 = (timeSinceLastTest < 0 || prevValue24 < 0 || l26 < 0 ? -5 : (l26 - prevValue24));
                df27 = (timeSinceLastTest < 0 || prevValue25 < 0 || l27 < 0 ? -5 : (l27 - prevValue25));
                df28 = (timeSinceLastTest < 0 || prevValue26 < 0 || l28 < 0 ? -5 : (l28 - prevValue26));
                df29 = (timeSinceLastTest < 0 || prevValue27 < 0 || l29 < 0 ? -5 : (l29 - prevValue27));
                df30 = (timeSinceLastTest < 0 || prevValue28 < 0 || l30 < 0 ? -5 : (l30 - prevValue28));
                df31 = (timeSinceLastTest < 0 || prevValue29 < 0 || l31 < 0 ? -5 : (l31 - prevValue29));
                // A current value below the baseline passes every check, so the difference is
                // negative and is reported as it is, without the -5 marker.
                df32 = (timeSinceLastTest < 0 || prevValue30 < 0 || l32 < 0 ? -5 : (l32 - prevValue30));

                // values 6 and 7 are reported as-is, so they are not kept for the next delta
                ArrayList prevValueList = new ArrayList();
                // The baseline keeps the raw values, taken before the scaling applied further down
                // to df0, df1, l6 and l7, so the next subtraction compares unscaled numbers. A -5
                // stored here blocks the next delta for that position.
                prevValueList.add(new Double(l0));
                prevValueList.add(new Double(l1));
                prevValueList.add(new Double(l2));
                prevValueList.add(new Double(l3));
                prevValueList.add(new Double(l4));
                prevValueList.add(new Double(l5));
                // Here the list skips from l5 to l8, which is why list index 6 holds position 8
                // and the read-back above shifts by two.
                prevValueList.add(new Double(l8));
                prevValueList.add(new Double(l9));
                prevValueList.add(new Double(l10));
                prevValueList.add(new Double(l11));
                prevValueList.add(new Double(l12));
                prevValueList.add(new Double(l13));
                prevValueList.add(new Double(l14));
                prevValueList.add(new Double(l15));
                prevValueList.add(new Double(l16));
                prevValueList.add(new Double(l17));
                prevValueList.add(new Double(l18));
                prevValueList.add(new Double(l19));
                prevValueList.add(new Double(l20));
                prevValueList.add(new Double(l21));
                prevValueList.add(new Double(l22));
                prevValueList.add(new Double(l23));
                prevValueList.add(new Double(l24));
                prevValueList.add(new Double(l25));
                prevValueList.add(new Double(l26));
                prevValueList.add(new Double(l27));
                prevValueList.add(new Double(l28));
                prevValueList.add(new Double(l29));
                prevValueList.add(new Double(l30));
                prevValueList.add(new Double(l31));
                prevValueList.add(new Double(l32));

                // The entry only takes effect if the loop finishes and tmpPrevValueHash replaces
                // prevValueHash. An exception on a later key discards it along with all the
                // others.
                tmpPrevValueHash.put(key, prevValueList);

                // Only positive deltas are divided by 1048576 (1024 * 1024); 0, negative
                // differences and -5 are left as they are. For example, a delta of 3145728 becomes
                // 3.0.
                if(df0 > 0)
                    df0 = df0 / (1024 * 1024);
                if(df1 > 0)
                    df1 = df1 / (1024 * 1024);

                // Positions 6 and 7 are reported as the current value divided by 1000 when
                // positive, so 2500 becomes 2.5. Zero and -5 pass through unchanged, and a missing
                // value therefore still shows as -5.
                l6 = (l6 > 0 ? (l6 / 1000) : l6);
                l7 = (l7 > 0 ? (l7 / 1000) : l7);

                // The output keeps the input order, 33 values with positions 6 and 7 in their own
                // slots, so each index matches the same index of the profile list.
                ArrayList dynamicList = new ArrayList();
                dynamicList.add(new Double(df0));
                dynamicList.add(new Double(df1));
                dynamicList.add(new Double(df2));
                dynamicList.add(new Double(df3));
                dynamicList.add(new Double(df4));
                dynamicList.add(new Double(df5));
                dynamicList.add(new Double(l6));
                dynamicList.add(new Double(l7));
                dynamicList.add(new Double(df8));
                dynamicList.add(new Double(df9));
                dynamicList.add(new Double(df10));
                dynamicList.add(new Double(df11));
                dynamicList.add(new Double(df12));
                dynamicList.add(new Double(df13));
                dynamicList.add(new Double(df14));
                dynamicList.add(new Double(df15));
                dynamicList.add(new Double(df16));
                dynamicList.add(new Double(df17));
                dynamicList.add(new Double(df18));
                dynamicList.add(new Double(df19));
                dynamicList.add(new Double(df20));
                dynamicList.add(new Double(df21));
                dynamicList.add(new Double(df22));
                dynamicList.add(new Double(df23));
                dynamicList.add(new Double(df24));
                dynamicList.add(new Double(df25));
                dynamicList.add(new Double(df26));
                dynamicList.add(new Double(df27));
                dynamicList.add(new Double(df28));
                dynamicList.add(new Double(df29));
                dynamicList.add(new Double(df30));
                dynamicList.add(new Double(df31));
                dynamicList.add(new Double(df32));

                // Measures are added key by key inside the loop, so an exception on a later key
                // does not undo the measures already added for earlier keys.
                addNewMeasure(key, dynamicList);
            }
            // This line is reached only when every key was handled without an exception. The new
            // table then becomes the baseline for the next call, replacing the old one entirely.
            prevValueHash = tmpPrevValueHash;
        }catch(Exception e){
            // Any exception, such as a failed cast in one list, stops the loop for all remaining
            // keys. It is printed to standard output, its stack trace is written through
            // logToErrorFile using EgInstallInfo.getStackTraceAsString, and the stack trace is
            // printed again.
            System.out.println("[CtxNsAppFwPfTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsAppFwPfTest", EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }
    }
}
