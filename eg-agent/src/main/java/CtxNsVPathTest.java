/*
 * Reports, for one entry's nine positional vPath counters, the change in each since the previous
 * call. collectMetrics fills vPathHash, and the counter list is taken from it by reportingName.
 * The nine current readings are then subtracted from the nine kept in prevValueList, and the
 * readings replace that baseline for the next call. Unlike its sibling tests, this one has no
 * failed-flag check. So only a missing or short list stops a cycle, and it also discards the
 * baseline.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Reuses collectMetrics, vPathHash, reportingName, timeSinceLastTest, entity and addNewMeasure
 * from CtxNsTestBase.
 */
public class CtxNsVPathTest extends CtxNsTestBase {

    /**
     * Either empty or holding exactly nine raw readings in the same index order as the vPath list.
     */
    private ArrayList prevValueList = new ArrayList();

    @Override
    public void computeMeasures(java.util.Hashtable measureTable) {
        try {
            // Must run first so vPathHash reflects the current cycle before the lookup by
            // reportingName.
            collectMetrics();
            ArrayList<Long> vPathList = null;
            
            // A null hash or an absent key leaves the list null, which the size test below
            // handles.
            if (vPathHash != null && vPathHash.containsKey(reportingName)) {
              vPathList = (ArrayList<Long>) vPathHash.get(reportingName); 
            }
            
            // Indexes 0 to 8 are read below, so fewer than nine values would throw. Clearing the
            // baseline here makes the next good call report -5 for every delta.
            if (vPathList == null || vPathList.size() < 9) {
              prevValueList = new ArrayList();
              return;
            }
            // Each counter's meaning is fixed by its index only. A non-Long element throws
            // ClassCastException into the catch below.
            Long vPathSvrestestablishedTbl = (Long)vPathList.get(0);
            Long vPathNsspmsesstotmatchedTbl = (Long)vPathList.get(1); 
            Long vPathNssprocesseduTbl = (Long)vPathList.get(2);
            Long vPathNssprocessedpTbl = (Long)vPathList.get(3); 
            Long vPathNssprocessedtTbl = (Long)vPathList.get(4);
            Long vPathNssptotbytesTbl = (Long)vPathList.get(5); 
            Long vPathNssptotpktsTbl = (Long)vPathList.get(6);
            Long vPathNssplearnfailTbl = (Long)vPathList.get(7); 
            Long vPathApbindtreereusedrstTbl = (Long)vPathList.get(8);
            
            // A null reading becomes -5.0 so the negative tests in the delta step can recognise
            // it.
            double vPathSvrestestablished = vPathSvrestestablishedTbl != null ? vPathSvrestestablishedTbl.doubleValue() : -5.0;
            double vPathNsspmsesstotmatched = vPathNsspmsesstotmatchedTbl != null ? vPathNsspmsesstotmatchedTbl.doubleValue() : -5.0;
            double vPathNssprocesseu = vPathNssprocesseduTbl != null ? vPathNssprocesseduTbl.doubleValue() : -5.0;
            double vPathNssprocessedp = vPathNssprocessedpTbl != null ? vPathNssprocessedpTbl.doubleValue() : -5.0;
            double vPathNssprocessedt = vPathNssprocessedtTbl != null ? vPathNssprocessedtTbl.doubleValue() : -5.0;
            double vPathNssptotbytes = vPathNssptotbytesTbl != null ? vPathNssptotbytesTbl.doubleValue() : -5.0;
            double vPathNssptotpkts = vPathNssptotpktsTbl != null ? vPathNssptotpktsTbl.doubleValue() : -5.0;
            double vPathNssplearnfail = vPathNssplearnfailTbl != null ? vPathNssplearnfailTbl.doubleValue() : -5.0;
            double vPathApbind = vPathApbindtreereusedrstTbl != null ? vPathApbindtreereusedrstTbl.doubleValue() : -5.0;
  
            // These stay at -5 when no baseline exists, which makes the matching deltas -5.
            double vPathSvrestestablishedPrev = -5;
            double vPathNsspmsesstotmatchedPrev = -5;
            double vPathNssprocessedupPrev = -5;
            double vPathNssprocessedpPrev = -5;
            double vPathNssprocessedtPrev = -5;
            double vPathNssptotbytesPrev = -5;
            double vPathNssptotpktsPrev = -5;
            double vPathNssplearnfailPrev = -5;
            double vPathApbindPrev = -5;
             
            // Restores the whole baseline, in append order, whenever the stored list is filled.
            if (prevValueList != null && prevValueList.size() >= 9 ) {
              vPathSvrestestablishedPrev = (Double)prevValueList.get(0);
              vPathNsspmsesstotmatchedPrev = (Double)prevValueList.get(1);
              vPathNssprocessedupPrev = (Double)prevValueList.get(2);
              vPathNssprocessedpPrev = (Double)prevValueList.get(3);
              vPathNssprocessedtPrev = (Double)prevValueList.get(4);
              vPathNssptotbytesPrev = (Double)prevValueList.get(5);
              vPathNssptotpktsPrev = (Double)prevValueList.get(6);
              vPathNssplearnfailPrev = (Double)prevValueList.get(7);
              vPathApbindPrev = (Double)prevValueList.get(8);
            }
          
 
            // These defaults are all replaced in the next block.
            double vPathSvrestestablishedDelta = -5;
            double vPathNsspmsesstotmatchedDelta = -5;
            double vPathNssprocessedupDelta = -5;
            double vPathNssprocessedpDelta = -5;
            double vPathNssprocessedtDelta = -5;
            double vPathNssptotbytesDelta = -5;
            double vPathNssptotpktsDelta = -5;
            double vPathNssplearnfailDelta = -5;
            double vPathApbindDelta = -5; 
                                              
            // A delta becomes -5 when timeSinceLastTest or the baseline is negative, and for the
            // first eight also when the current reading is negative. Otherwise it is the plain
            // difference, for example 220 established now against 200 before gives 20, and a
            // counter that fell gives a negative value as is.
            vPathSvrestestablishedDelta = (timeSinceLastTest < 0) || vPathSvrestestablishedPrev < 0 || vPathSvrestestablished < 0 ? -5.0 : vPathSvrestestablished - vPathSvrestestablishedPrev;
            vPathNsspmsesstotmatchedDelta = (timeSinceLastTest < 0) || vPathNsspmsesstotmatchedPrev < 0 || vPathNsspmsesstotmatched < 0 ? -5.0 : vPathNsspmsesstotmatched - vPathNsspmsesstotmatchedPrev;
            vPathNssprocessedupDelta = (timeSinceLastTest < 0) || vPathNssprocessedupPrev < 0 || vPathNssprocesseu < 0 ? -5.0 : vPathNssprocesseu - vPathNssprocessedupPrev;
            vPathNssprocessedpDelta = (timeSinceLastTest < 0) || vPathNssprocessedpPrev < 0 || vPathNssprocessedp < 0 ? -5.0 : vPathNssprocessedp - vPathNssprocessedpPrev;
            vPathNssprocessedtDelta = (timeSinceLastTest < 0) || vPathNssprocessedtPrev < 0 || vPathNssprocessedt < 0 ? -5.0 : vPathNssprocessedt - vPathNssprocessedtPrev;
            vPathNssptotbytesDelta = (timeSinceLastTest < 0) || vPathNssptotbytesPrev < 0 || vPathNssptotbytes < 0 ? -5.0 : vPathNssptotbytes - vPathNssptotbytesPrev;
            vPathNssptotpktsDelta = (timeSinceLastTest < 0) || vPathNssptotpktsPrev < 0 || vPathNssptotpkts < 0 ? -5.0 : vPathNssptotpkts - vPathNssptotpktsPrev;
            vPathNssplearnfailDelta = (timeSinceLastTest < 0) || vPathNssplearnfailPrev < 0 || vPathNssplearnfail < 0 ? -5.0 : vPathNssplearnfail - vPathNssplearnfailPrev;
            vPathApbindDelta = (timeSinceLastTest < 0) || vPathApbindPrev < 0 ? -5.0 : vPathApbind - vPathApbindPrev;  
            
             
            // The baseline stores the raw current readings, including -5 for null ones, in the
            // same nine positions read back by the restore step.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(vPathSvrestestablished));
            prevValueList.add(new Double(vPathNsspmsesstotmatched));
            prevValueList.add(new Double(vPathNssprocesseu));
            prevValueList.add(new Double(vPathNssprocessedp));
            prevValueList.add(new Double(vPathNssprocessedt));
            prevValueList.add(new Double(vPathNssptotbytes));                                              
            prevValueList.add(new Double(vPathNssptotpkts));
            prevValueList.add(new Double(vPathNssplearnfail)); 
            prevValueList.add(new Double(vPathApbind)); 
             
            
            // Nine deltas in list order. The position of each entry is what ties it to a measure
            // in the list given to addNewMeasure.
            ArrayList measureList = new ArrayList();
            measureList.add(new Double(vPathSvrestestablishedDelta));            
            measureList.add(new Double(vPathNsspmsesstotmatchedDelta));
            measureList.add(new Double(vPathNssprocessedupDelta));
            measureList.add(new Double(vPathNssprocessedpDelta));
            measureList.add(new Double(vPathNssprocessedtDelta));
            measureList.add(new Double(vPathNssptotbytesDelta));
            measureList.add(new Double(vPathNssptotpktsDelta));                                                
            measureList.add(new Double(vPathNssplearnfailDelta));  
            measureList.add(new Double(vPathApbindDelta));  
            addNewMeasure(measureList);

        } catch (Exception e) {
            // Any exception ends the call without reporting. The inherited entity value labels
            // both the printed message and the logToErrorFile entry, and the stack trace is
            // printed as well.
            System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
            String stackTrace = EgInstallInfo.getStackTraceAsString(e); 
            logToErrorFile("ERROR",entity , stackTrace);
            e.printStackTrace(); 
        }

    }

    /**
     * Passes the arguments to CtxNsTestBase and sets the inherited measureCount and
     * isNewDynamicInfoTest fields.
     */
    public CtxNsVPathTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
}
