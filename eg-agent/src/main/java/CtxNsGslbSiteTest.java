/*
 * Turns per-site GSLB data into twelve measures for each site key: two raw counters, four deltas
 * against the previous run, and six 0/1 codes for status words. After calling collectMetrics,
 * computeMeasures reads this component's entry in gslbSiteHash and the first element of its haHash
 * list, and it stops early when either is absent. Each site list is read by fixed position and
 * must hold at least 15 elements. This run's four counter values become prevValueHash for the next
 * run's deltas, and three text fields per site are kept in the public ddHash.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsGslbSiteTest extends CtxNsTestBase {

    /**
     * Each entry maps a site key to three strings, taken from positions 12, 13 and 14 of the site
     * list. It is rebuilt on every run that gets past the HA check.
     */
    public Hashtable ddHash = new Hashtable();

    private Hashtable prevValueHash = new Hashtable();
    //Previous counter values per site, used to compute deltas

    public CtxNsGslbSiteTest(String[] testArgs) {
      super(testArgs);
      setMeasureCount(measureCount);
      isNewDynamicInfoTest = true;
    }
    
    /**
     * Only ddHash is cleared here; prevValueHash is kept, so deltas still have a previous value on
     * the next run.
     */
    public void freeTest() {
        ddHash = new Hashtable();
    }
    
    public void computeMeasures(Hashtable measureTable) {
        try {
            collectMetrics();
            
            Hashtable siteHash = null;
            if((gslbSiteHash != null) && (gslbSiteHash.containsKey(reportingName)))
                siteHash = (Hashtable)gslbSiteHash.get(reportingName);
            // With no site data the previous values are discarded, so the next run reports -5 for
            // every delta.
            if((siteHash == null) || (siteHash.size() == 0)) {
                prevValueHash = new Hashtable();
                return;
            }

            // Get the HA status
            ArrayList busyStatusList = null;
            // The first element of the list stored under reportingName is read as this node's
            // role. Returning at these checks leaves prevValueHash and ddHash as they were, unlike
            // the missing-site case above.
            if(haHash != null)
                busyStatusList = (ArrayList)haHash.get(reportingName);
            if((busyStatusList == null) || (busyStatusList.size() < 1))
                return;
            
            String busyStatusStr = (String)busyStatusList.get(0); // primary or secondary
            if((busyStatusStr == null) || (busyStatusStr.trim().length() <= 0))
                return;
            busyStatusStr = busyStatusStr.trim();
            

            // A fresh table means sites absent from this run drop out of ddHash.
            ddHash = new Hashtable();

            // Collects this run's four counter values per site. It becomes prevValueHash only
            // after the loop ends without an exception, so a failure partway through keeps the
            // older values.
            Hashtable calcHash = new Hashtable();

            Enumeration keyEnum = siteHash.keys();

            while(keyEnum.hasMoreElements()) {
                String currKey = (String)keyEnum.nextElement();
                ArrayList lst = (ArrayList)siteHash.get(currKey);
                // A list shorter than 15 is skipped entirely: the site gets no measures, and no
                // value is kept for it for the next run.
                if((lst != null) && (lst.size() >= 15)) {
                    Long netUsageDataXmitEndL = (Long)lst.get(0);
                    Long dpsHitL = (Long)lst.get(1);
                    Long netUsageDataXmitMBL = (Long)lst.get(2);
                    Long sourceIpCountL = (Long)lst.get(3);
                    Long numLocalSitesL = (Long)lst.get(4);
                    Long numRemoteSitesL = (Long)lst.get(5);

                    String vipStatusStr = (String)lst.get(6);
                    String clStatusStr = (String)lst.get(7);
                    String readStatusStr = (String)lst.get(8);
                    String readSessionStatusStr = (String)lst.get(9);
                    String readSpilloverStatusStr = (String)lst.get(10);
                    String spilloverActionStr = (String)lst.get(11);
                    String triggerMonitorSiteStr = (String)lst.get(12);

                    String siteMEPStatus = (String)lst.get(13);
                    String siteMEPStatusUp = (String)lst.get(14);

                    // -5 stands for a value that is null or whose text matched none of the
                    // expected words. It is passed unchanged into the reported measures.
                    double netUsageDataXmitEndV = -5;
                    double dpsHitV = -5;
                    double netUsageDataXmitMBV = -5;
                    double sourceIpCountV = -5;
                    double numLocalSitesV = -5;
                    double numRemoteSitesV = -5;

                    double vipStatusV = -5;
                    double clStatusV = -5;
                    double readStatusV = -5;
                    double readSessionStatusV = -5;
                    double readSpilloverStatusV = -5;
                    double spilloverActionV = -5;

                    if(netUsageDataXmitEndL != null)
                        netUsageDataXmitEndV = netUsageDataXmitEndL.doubleValue();

                    if(dpsHitL != null)
                        dpsHitV = dpsHitL.doubleValue();

                    if(netUsageDataXmitMBL != null)
                        netUsageDataXmitMBV = netUsageDataXmitMBL.doubleValue();

                    if(sourceIpCountL != null)
                        sourceIpCountV = sourceIpCountL.doubleValue();

                    if(numLocalSitesL != null)
                        numLocalSitesV = numLocalSitesL.doubleValue();

                    if(numRemoteSitesL != null)
                        numRemoteSitesV = numRemoteSitesL.doubleValue();

                    // Status words are compared ignoring case: UP gives 0, DOWN gives 1, and any
                    // other text stays -5. The text is not trimmed first, so padded words also
                    // stay -5.
                    if(vipStatusStr != null) {
                        if(vipStatusStr.equalsIgnoreCase("UP"))
                            vipStatusV = 0;
                        else if(vipStatusStr.equalsIgnoreCase("DOWN"))
                            vipStatusV = 1;
                    }

                    if(clStatusStr != null) {
                        if(clStatusStr.equalsIgnoreCase("UP"))
                            clStatusV = 0;
                        else if(clStatusStr.equalsIgnoreCase("DOWN"))
                            clStatusV = 1;
                    }

                    // The role compared is the trimmed first HA element, so a node that is not
                    // primary reports -5 for both codes even when the strings say UP.
                    if((!(busyStatusStr.equalsIgnoreCase("PRIMARY"))) || ((triggerMonitorSiteStr != null) && (triggerMonitorSiteStr.trim().equalsIgnoreCase("local")))) { //These statuses are reported only on the primary and not for local sites
                        vipStatusV = -5;
                        clStatusV = -5;
                    }

                    if(readStatusStr != null) {
                        if(readStatusStr.equalsIgnoreCase("UP"))
                            readStatusV = 0;
                        else if(readStatusStr.equalsIgnoreCase("DOWN"))
                            readStatusV = 1;
                    }

                    // ENABLED gives 0 and DISABLED gives 1 for the session, spillover-status and
                    // spillover-action fields.
                    if(readSessionStatusStr != null) {
                        if(readSessionStatusStr.equalsIgnoreCase("ENABLED"))
                            readSessionStatusV = 0;
                        else if(readSessionStatusStr.equalsIgnoreCase("DISABLED"))
                            readSessionStatusV = 1;
                    }

                    if(readSpilloverStatusStr != null) {
                        if(readSpilloverStatusStr.equalsIgnoreCase("ENABLED"))
                            readSpilloverStatusV = 0;
                        else if(readSpilloverStatusStr.equalsIgnoreCase("DISABLED"))
                            readSpilloverStatusV = 1;
                    }

                    if(spilloverActionStr != null) {
                        if(spilloverActionStr.equalsIgnoreCase("ENABLED"))
                            spilloverActionV = 0;
                        else if(spilloverActionStr.equalsIgnoreCase("DISABLED"))
                            spilloverActionV = 1;
                    }

                    double prevValueNetUsageDataXmitMB = -5;
                    double prevValueSourceIpCount = -5;
                    double prevValueNumLocalSites = -5;
                    double prevValueNumRemoteSites = -5;

                    // A previous value is used only when the stored list has exactly four
                    // elements, which is what calcHash stores below.
                    if((prevValueHash != null) && (prevValueHash.containsKey(currKey))) {
                        ArrayList prevLst = (ArrayList)prevValueHash.get(currKey);
                        if((prevLst != null) && (prevLst.size() == 4)) {
                            prevValueNetUsageDataXmitMB = (Double)prevLst.get(0);
                            prevValueSourceIpCount = (Double)prevLst.get(1);
                            prevValueNumLocalSites = (Double)prevLst.get(2);
                            prevValueNumRemoteSites = (Double)prevLst.get(3);
                        }
                    }

                    double deltaNetUsageDataXmitMB = -5;
                    double deltaSourceIpCount = -5;
                    double deltaNumLocalSites = -5;
                    double deltaNumRemoteSites = -5;

                    // Each delta needs a non-negative timeSinceLastTest and non-negative previous
                    // and current values. For example, a previous source IP count of 40 and a
                    // current count of 55 give 15. A current value of -5 keeps the delta at -5,
                    // and a counter that drops gives a negative delta that is reported as it is.
                    if((timeSinceLastTest < 0) || (prevValueNetUsageDataXmitMB < 0) || (netUsageDataXmitMBV < 0)) {
                        deltaNetUsageDataXmitMB = -5;
                    } else {
                        deltaNetUsageDataXmitMB = netUsageDataXmitMBV - prevValueNetUsageDataXmitMB;
                    }

                    if((timeSinceLastTest < 0) || (prevValueSourceIpCount < 0) || (sourceIpCountV < 0)) {
                        deltaSourceIpCount = -5;
                    } else {
                        deltaSourceIpCount = sourceIpCountV - prevValueSourceIpCount;
                    }

                    if((timeSinceLastTest < 0) || (prevValueNumLocalSites < 0) || (numLocalSitesV < 0)) {
                        deltaNumLocalSites = -5;
                    } else {
                        deltaNumLocalSites = numLocalSitesV - prevValueNumLocalSites;
                    }

                    if((timeSinceLastTest < 0) || (prevValueNumRemoteSites < 0) || (numRemoteSitesV < 0)) {
                        deltaNumRemoteSites = -5;
                    } else {
                        deltaNumRemoteSites = numRemoteSitesV - prevValueNumRemoteSites;
                    }

                    // Only the byte counter is divided by 1048576, e.g. 3145728 becomes 3.0; only
                    // positive deltas are scaled, so -5 passes through unchanged. The source IP
                    // count stays a count.
                    if(deltaNetUsageDataXmitMB > 0)
                        deltaNetUsageDataXmitMB = deltaNetUsageDataXmitMB/(1024*1024); // Convert to MB

                    ArrayList ml = new ArrayList();
                    // Raw, unscaled current values are stored, including -5 for missing ones,
                    // which the next run's non-negative check then rejects.
                    ml.add(new Double(netUsageDataXmitMBV)); // Store the current measures
                    ml.add(new Double(sourceIpCountV));
                    ml.add(new Double(numLocalSitesV));
                    ml.add(new Double(numRemoteSitesV));

                    calcHash.put(currKey, ml);

                    ArrayList ml2 = new ArrayList();
                    // ddHash entries keep this order: the monitor-site text, then the two MEP
                    // status strings, each possibly null.
                    ml2.add(triggerMonitorSiteStr);
                    ml2.add(siteMEPStatus);
                    ml2.add(siteMEPStatusUp);

                    ddHash.put(currKey, ml2);

                    ArrayList measureList = new ArrayList();
                    // The order is fixed: two raw counters, four deltas, then six status codes.
                    // netUsageDataXmitEnd and dpsHit are reported as read, not as deltas.
                    measureList.add(new Double(netUsageDataXmitEndV));
                    measureList.add(new Double(dpsHitV));
                    measureList.add(new Double(deltaNetUsageDataXmitMB));
                    measureList.add(new Double(deltaSourceIpCount));
                    measureList.add(new Double(deltaNumLocalSites));
                    measureList.add(new Double(deltaNumRemoteSites));
                    measureList.add(new Double(vipStatusV));
                    measureList.add(new Double(clStatusV));
                    measureList.add(new Double(readStatusV));
                    measureList.add(new Double(readSessionStatusV));
                    measureList.add(new Double(readSpilloverStatusV));
                    measureList.add(new Double(spilloverActionV));
                    addNewMeasure(currKey, measureList);

                }

            }

            prevValueHash = calcHash;

        } catch(Exception ex) {
            // An exception, for example a ClassCastException from an element of an unexpected
            // type, ends the run here and leaves prevValueHash unchanged.
            System.out.println("[CtxNsGslbSiteTest] Exception occured while calling the computeMeasures method "+ex);
            logToErrorFile("ERROR", "CtxNsGslbSiteTest", EgInstallInfo.getStackTraceAsString(ex));
            ex.printStackTrace();
        }
    }
}
