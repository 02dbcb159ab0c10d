/*
 * Produces per-content-group measures from contentGroupHash under reportingName, read after
 * collectMetrics runs, with one addNewMeasure call per group key. Each group gives seven Long
 * values. The three rate values are reported as read once the group has an earlier reading. Hits
 * and saved hits are reported as differences from that reading. The two bandwidth values are
 * scaled by 1048576. prevValueHash carries each group's five raw values from one call to the next
 * and is replaced as a whole each call, so groups that vanish are forgotten.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsContGroupTest extends CtxNsTestBase {
    /**
     * Maps a group key to a list of five Double raw values from the previous call; a group missing
     * here gets -5.0 for all five time-based measures.
     */
    private Hashtable prevValueHash = new Hashtable();

    public CtxNsContGroupTest(String arg[]) {
        super(arg);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable measureTable) {
        try {
            collectMetrics();
            Hashtable tmpHash = null;
            if (contentGroupHash != null && contentGroupHash.containsKey(reportingName))
            tmpHash = (Hashtable)contentGroupHash.get(reportingName);
            // With no data at all, the history is reset and nothing is reported, so every group
            // starts again with -5.0 measures on the next call.
            if (tmpHash == null || tmpHash.size() == 0) {
                prevValueHash = new Hashtable();
                return;
            }

            Hashtable cValueHash = new Hashtable();
            Enumeration enumGroup = tmpHash.keys();
            while (enumGroup.hasMoreElements()) {
                String key = (String)enumGroup.nextElement();
                ArrayList list = (ArrayList)tmpHash.get(key);
                // Groups with a missing or short list are skipped and are also left out of the new
                // history.
                if (list == null || list.size() < 7)
                    continue;

                Long lHitsRate = (Long) list.get(0);
                Long lHits = (Long) list.get(1);
                Long lSavedHitsRate = (Long) list.get(2);
                Long lSavedHits = (Long) list.get(3);
                Long lNonSavedHitsRate = (Long) list.get(4);
                Long lBandOut = (Long) list.get(5);
                Long lBandOutSaved = (Long) list.get(6);

                // Null entries become -5.0 and are stored as history below, so the next call's
                // delta for that value is -5.0.
                double hitsRate = (lHitsRate != null) ? lHitsRate.doubleValue() : -5.0;
                double hits = (lHits != null) ? lHits.doubleValue() : -5.0;
                double savedHitsRate = (lSavedHitsRate != null) ? lSavedHitsRate.doubleValue() : -5.0;
                double savedHits = (lSavedHits != null) ? lSavedHits.doubleValue() : -5.0;
                double nonSavedHitsRate = (lNonSavedHitsRate != null) ? lNonSavedHitsRate.doubleValue() : -5.0;
                double bandOut = (lBandOut != null) ? lBandOut.doubleValue() : -5.0;
                double bandOutSaved = (lBandOutSaved != null) ? lBandOutSaved.doubleValue() : -5.0;

                ArrayList prevlist = null;
                double prevHitsRate = -5.0;
                double prevHits = -5.0;
                double prevSavedHitsRate = -5.0;
                double prevSavedHits = -5.0;
                double prevNonSavedHitsRate = -5.0;
                if (prevValueHash != null && prevValueHash.containsKey(key)) {
                    prevlist = (ArrayList)prevValueHash.get(key);
                    // A history list with fewer than five entries counts as no history.
                    if (prevlist != null && prevlist.size() >= 5) {
                        prevHitsRate = ((Double) prevlist.get(0)).doubleValue();
                        prevHits = ((Double) prevlist.get(1)).doubleValue();
                        prevSavedHitsRate = ((Double) prevlist.get(2)).doubleValue();
                        prevSavedHits = ((Double) prevlist.get(3)).doubleValue();
                        prevNonSavedHitsRate = ((Double) prevlist.get(4)).doubleValue();
                    }
                }

                // Rate values are not differenced: the current value is reported once an earlier
                // reading exists, otherwise -5.0. Hits are differenced; for example, previous 900
                // and current 960 give 60.
                double measHitsRate = (timeSinceLastTest < 0.0 || prevHitsRate < 0.0) ? -5.0 : hitsRate;
                double measHits = (timeSinceLastTest < 0.0 || prevHits < 0.0 || hits < 0.0) ? -5.0 : (hits - prevHits);
                double measSavedHitsRate = (timeSinceLastTest < 0.0 || prevSavedHitsRate < 0.0) ? -5.0 : savedHitsRate;
                double measSavedHits = (timeSinceLastTest < 0.0 || prevSavedHits < 0.0 || savedHits < 0.0) ? -5.0 : (savedHits - prevSavedHits);
                double measNonSavedHitsRate = (timeSinceLastTest < 0.0 || prevNonSavedHitsRate < 0.0) ? -5.0 : nonSavedHitsRate;

                // Bandwidth values are reported on every call, including the first. They are
                // divided by 1048576 only when positive, so 0 and -5.0 pass through unchanged;
                // 2097152 becomes 2.0.
                if (bandOut > 0)
                    bandOut = bandOut / 1048576.0;
                if (bandOutSaved > 0)
                    bandOutSaved = bandOutSaved / 1048576.0;

                // Raw, unscaled current values saved as history; the bandwidth values are not kept
                // because they are never differenced.
                ArrayList arrList = new ArrayList();
                arrList.add(new Double(hitsRate));
                arrList.add(new Double(hits));
                arrList.add(new Double(savedHitsRate));
                arrList.add(new Double(savedHits));
                arrList.add(new Double(nonSavedHitsRate));
                cValueHash.put(key, arrList);

                ArrayList cntArrList = new ArrayList();
                cntArrList.add(new Double(measHitsRate));
                cntArrList.add(new Double(measHits));
                cntArrList.add(new Double(measSavedHitsRate));
                cntArrList.add(new Double(measSavedHits));
                cntArrList.add(new Double(measNonSavedHitsRate));
                cntArrList.add(new Double(bandOut));
                cntArrList.add(new Double(bandOutSaved));
                addNewMeasure(key, cntArrList);
            }
            // Swapped in only after every group is processed, so an exception midway leaves the
            // old history in place.
            prevValueHash = cValueHash;
        } catch (Exception e) {
            System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
            String err = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, err);
            e.printStackTrace();
        }
    }
}
