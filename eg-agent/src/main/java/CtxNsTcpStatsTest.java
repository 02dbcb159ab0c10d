/*
 * Turns one device entry's 35 positional TCP counters into 39 reported measures on each call.
 * collectMetrics fills the inherited tcpStatsHash and failedHash, and the entry is looked up by
 * reportingName. Connection and SSL counts are reported as read, along with SSL percentages
 * derived from them. Twenty other values are reported as differences from the previous call. Those
 * twenty values are carried between calls in prevValueList, and isFirstTime marks the first call
 * that reaches the percentage step.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Relies on CtxNsTestBase for collectMetrics, the per-name hashes, reportingName,
 * timeSinceLastTest, getParseDoubleValue and addNewMeasure; every computation happens inside
 * computeMeasures.
 */
public class CtxNsTcpStatsTest extends CtxNsTestBase {

    // counters from the previous run, used to compute deltas
    private ArrayList prevValueList = new ArrayList();
    /**
     * 1048576 is 1024 x 1024, the number of bytes in a megabyte, and is used as a divisor for byte
     * figures.
     */
    private static double bytesToMB = 1048576.0; 
    /**
     * Stays true until the first call that reaches the SSL percentage step. It is set back to true
     * only when the failed flag is seen, not when the stats list is missing or short.
     */
    private boolean isFirstTime = true;
    

    /**
     * Runs one sampling cycle: read, validate, compute deltas against the stored baseline, replace
     * the baseline, build percentages and hand one positional list to addNewMeasure. It returns
     * early without reporting anything when the entry has failed or has too few values.
     */
    @Override
    public void computeMeasures(java.util.Hashtable measureTable) {

        try {
            // Must come before every lookup below, because the hashes read afterwards are the ones
            // this call fills for reportingName.
            collectMetrics();
            ArrayList<Long> tcpStatsList = null;
            // A missing hash or a missing key leaves tcpStatsList null, and the size check further
            // down treats that as no data.
            if (tcpStatsHash != null && tcpStatsHash.containsKey(reportingName)) {
              tcpStatsList = (ArrayList<Long>) tcpStatsHash.get(reportingName); 
            }
            // The failed check comes before the size check, so a failed entry also resets
            // isFirstTime, while a merely short list does not.
            Boolean failedFlag = (Boolean)failedHash.get(reportingName);
            if (failedFlag != null && failedFlag) {
              // Dropping the baseline makes the first good call after a failure report -5 deltas
              // instead of differences that span the failed interval.
              prevValueList = new ArrayList(); 
              isFirstTime = true;
              return;  
            }
            
            // Indexes 0 to 34 are read below, so a list with fewer than 35 entries would throw on
            // get. Clearing the baseline here keeps stale values from being subtracted later.
            if (tcpStatsList == null || tcpStatsList.size() < 35) {
              prevValueList = new ArrayList();
              return;
            }
              
              
            // The meaning of each value comes only from its index. A non-Long element would throw
            // ClassCastException, which the catch at the bottom handles.
            Long vsCurrentServerConnTbl = (Long)tcpStatsList.get(0);
            Long vsTotalServerConnTbl = (Long)tcpStatsList.get(1); 
            Long vsCurrentClientConnTbl = (Long)tcpStatsList.get(2);
            Long vsTotalClientConnTbl = (Long)tcpStatsList.get(3); 
            Long vsCurrentServerSslTblLong = (Long)tcpStatsList.get(4);
            Long vsCompatServerSslTbl = (Long)tcpStatsList.get(5); 
            Long vsCurrentClientSslTblLong = (Long)tcpStatsList.get(6);
            Long vsCompatClientSslTbl = (Long)tcpStatsList.get(7); 
            Long vsConnFlushTbl = (Long)tcpStatsList.get(8);
            Long vsTotalReqTbl = (Long)tcpStatsList.get(9); 
            Long vsExpiredConn = (Long)tcpStatsList.get(10);
            Long vsConnReaperFinsTbl = (Long)tcpStatsList.get(11); 
            Long vsConnReaperRstsTbl = (Long)tcpStatsList.get(12);
            Long vsConnTotReapedTbl = (Long)tcpStatsList.get(13); 
            Long vsConnTotTimeoutsTbl = (Long)tcpStatsList.get(14);
            Long vsPipelinedTot = (Long)tcpStatsList.get(15); 
            Long vsRespTimeTotTbl = (Long)tcpStatsList.get(16);
            Long vsRespTimeAvg5SecTbl = (Long)tcpStatsList.get(17);
            Long vsRespTimeAvg1MinTbl = (Long)tcpStatsList.get(18);
            Long vsRespTimeAvg5MinTbl = (Long)tcpStatsList.get(19); 
            Long vsRespTimeMaxTbl = (Long)tcpStatsList.get(20);
            Long vsThroughputBytes5SecTbl = (Long)tcpStatsList.get(21);
            Long vsThroughputBytes1MinTbl = (Long)tcpStatsList.get(22);
            Long vsThroughputBytes5MinTbl = (Long)tcpStatsList.get(23);
            Long vsServerThroughputKbps5SecTbl = (Long)tcpStatsList.get(24);
            Long vsServerThroughputKbps1MinTbl = (Long)tcpStatsList.get(25);
            Long vsServerThroughputKbps5MinTbl = (Long)tcpStatsList.get(26);
            Long vsClientThroughputKbps5SecTbl = (Long)tcpStatsList.get(27);
            Long vsClientThroughputKbps1MinTbl = (Long)tcpStatsList.get(28);
            Long vsClientThroughputKbps5MinTbl = (Long)tcpStatsList.get(29);
            Long vsClientBytesRcv55 = (Long)tcpStatsList.get(30);
            Long vsClientBytesXmit55 = (Long)tcpStatsList.get(31);
            Long vsServerBytesRcv55 = (Long)tcpStatsList.get(32);
            Long vsServerBytesXmit55 = (Long)tcpStatsList.get(33);
            Long vsResponseTot55 = (Long)tcpStatsList.get(34);
            
            // A null entry becomes -5.0. Every later negative test treats that value as not
            // available.
            double vsCurrentServerConn = vsCurrentServerConnTbl != null ? vsCurrentServerConnTbl.doubleValue() : -5.0; 
            double vsTotalServerConn = vsTotalServerConnTbl != null ? vsTotalServerConnTbl.doubleValue() : -5.0;
            double vsCurrentClientConn = vsCurrentClientConnTbl != null ? vsCurrentClientConnTbl.doubleValue() : -5.0;  
            double vsTotalClientConn = vsTotalClientConnTbl != null ? vsTotalClientConnTbl.doubleValue() : -5.0;
            double vsCurrentServerSsl = vsCurrentServerSslTblLong != null ? vsCurrentServerSslTblLong.doubleValue() : -5.0; 
            double vsCompatServerSsl = vsCompatServerSslTbl != null ? vsCompatServerSslTbl.doubleValue() : -5.0; 
            double vsCurrentClientSsl = vsCurrentClientSslTblLong != null ? vsCurrentClientSslTblLong.doubleValue() : -5.0; 
            double vsCompatClientSsl = vsCompatClientSslTbl != null ? vsCompatClientSslTbl.doubleValue() : -5.0;
            double vsConnFlush = vsConnFlushTbl != null ? vsConnFlushTbl.doubleValue() : -5.0; 
            double vsTotalReq = vsTotalReqTbl != null ? vsTotalReqTbl.doubleValue() : -5.0; 
            double vsExpiredConnLong = vsExpiredConn != null ? vsExpiredConn.doubleValue() : -5.0; 
            double vsConnReaperFins = vsConnReaperFinsTbl != null ? vsConnReaperFinsTbl.doubleValue() : -5.0; 
            double vsConnReaperRsts = vsConnReaperRstsTbl != null ? vsConnReaperRstsTbl.doubleValue() : -5.0; 
            double vsConnTotReaped = vsConnTotReapedTbl != null ? vsConnTotReapedTbl.doubleValue() : -5.0;
            double vsConnTotTimeouts = vsConnTotTimeoutsTbl != null ? vsConnTotTimeoutsTbl.doubleValue() : -5.0; 
            double vsPipelinedTotLong = vsPipelinedTot != null ? vsPipelinedTot.doubleValue() : -5.0; 
            double vsRespTimeTot = vsRespTimeTotTbl != null ? vsRespTimeTotTbl.doubleValue() : -5.0; 
            double vsRespTimeAvg5Sec = vsRespTimeAvg5SecTbl != null ? vsRespTimeAvg5SecTbl.doubleValue() : -5.0;
            double vsRespTimeAvg1Min = vsRespTimeAvg1MinTbl != null ? vsRespTimeAvg1MinTbl.doubleValue() : -5.0; 
            double vsRespTimeAvg5Min = vsRespTimeAvg5MinTbl != null ? vsRespTimeAvg5MinTbl.doubleValue() : -5.0; 
            double vsRespTimeMax = vsRespTimeMaxTbl != null ? vsRespTimeMaxTbl.doubleValue() : -5.0;
            double vsThroughputBytes5Sec = vsThroughputBytes5SecTbl != null ? vsThroughputBytes5SecTbl.doubleValue() : -5.0;
            double vsThroughputBytes1Min = vsThroughputBytes1MinTbl != null ? vsThroughputBytes1MinTbl.doubleValue() : -5.0;
            double vsThroughputBytes5Min = vsThroughputBytes5MinTbl != null ? vsThroughputBytes5MinTbl.doubleValue() : -5.0; 
            double vsServerThroughputKbps5Sec = vsServerThroughputKbps5SecTbl != null ? vsServerThroughputKbps5SecTbl.doubleValue() : -5.0; 
            double vsServerThroughputKbps1Min = vsServerThroughputKbps1MinTbl != null ? vsServerThroughputKbps1MinTbl.doubleValue() : -5.0; 
            double vsServerThroughputKbps5Min = vsServerThroughputKbps5MinTbl != null ? vsServerThroughputKbps5MinTbl.doubleValue() : -5.0; 
            double vsClientThroughputKbps5Sec = vsClientThroughputKbps5SecTbl != null ? vsClientThroughputKbps5SecTbl.doubleValue() : -5.0;
            double vsClientThroughputKbps1Min = vsClientThroughputKbps1MinTbl != null ? vsClientThroughputKbps1MinTbl.doubleValue() : -5.0; 
            double vsClientThroughputKbps5Min = vsClientThroughputKbps5MinTbl != null ? vsClientThroughputKbps5MinTbl.doubleValue() : -5.0; 
            double vsClientBytesRcv55Long = vsClientBytesRcv55 != null ? vsClientBytesRcv55.doubleValue() : -5.0; 
            double vsClientBytesXmit55Long = vsClientBytesXmit55 != null ? vsClientBytesXmit55.doubleValue() : -5.0;
            double vsServerBytesRcv55Long = vsServerBytesRcv55 != null ? vsServerBytesRcv55.doubleValue() : -5.0; 
            double vsServerBytesXmit55Long = vsServerBytesXmit55 != null ? vsServerBytesXmit55.doubleValue() : -5.0; 
            double vsResponseTot55Long = vsResponseTot55 != null ? vsResponseTot55.doubleValue() : -5.0; 
            
            // These stay at -5 when no baseline was stored, which forces the matching deltas to
            // -5.
            double vsConnTotReapedPrev = -5;
            double vsConnTotTimeoutsPrev = -5;
            double vsPipelinedTotPrev = -5;
            double vsRespTimeTotPrev = -5;
            double vsRespTimeAvg5SecPrev = -5;
            double vsRespTimeAvg1MinPrev = -5;
            double vsRespTimeAvg5MinPrev = -5;
            double vsRespTimeMaxPrev = -5;
            double vsThroughputBytes5SecPrev = -5;
            double vsThroughputBytes1MinPrev = -5;
            double vsThroughputBytes5MinPrev = -5;
            double vsServerThroughputKbps5SecPrev = -5;
            double vsServerThroughputKbps1MinPrev = -5;
            double vsServerThroughputKbps5MinPrev = -5;
            double vsClientThroughputKbps5SecPrev = -5;
            double vsClientThroughputKbps1MinPrev = -5;
            double vsClientThroughputKbps5MinPrev = -5;
            double vsServerBytesRcv55Prev = -5;
            double vsServerBytesXmit55Prev = -5;
            double vsResponseTot55Prev = -5;
            
            // The list is either empty or holds exactly 20 entries, so this restores all of the
            // baseline or none of it. The indexes match the append order used at the next store.
            if (prevValueList != null && prevValueList.size() >= 20) {
              vsConnTotReapedPrev = (Double)prevValueList.get(0);
              vsConnTotTimeoutsPrev = (Double)prevValueList.get(1);
              vsPipelinedTotPrev = (Double)prevValueList.get(2);
              vsRespTimeTotPrev = (Double)prevValueList.get(3);
              vsRespTimeAvg5SecPrev = (Double)prevValueList.get(4);
              vsRespTimeAvg1MinPrev = (Double)prevValueList.get(5);
              vsRespTimeAvg5MinPrev = (Double)prevValueList.get(6);
              vsRespTimeMaxPrev = (Double)prevValueList.get(7);
              vsThroughputBytes5SecPrev = (Double)prevValueList.get(8);
              vsThroughputBytes1MinPrev = (Double)prevValueList.get(9);
              vsThroughputBytes5MinPrev = (Double)prevValueList.get(10);
              vsServerThroughputKbps5SecPrev = (Double)prevValueList.get(11);
              vsServerThroughputKbps1MinPrev = (Double)prevValueList.get(12);
              vsServerThroughputKbps5MinPrev = (Double)prevValueList.get(13);
              vsClientThroughputKbps5SecPrev = (Double)prevValueList.get(14);
              vsClientThroughputKbps1MinPrev = (Double)prevValueList.get(15);
              vsClientThroughputKbps5MinPrev = (Double)prevValueList.get(16);
              vsServerBytesRcv55Prev = (Double)prevValueList.get(17);
              vsServerBytesXmit55Prev = (Double)prevValueList.get(18);
              vsResponseTot55Prev = (Double)prevValueList.get(19);
            }

            
      
            // These defaults are overwritten right below. They only document that -5 is the
            // not-available value.
            double vsConnTotReapedDelta  = -5.0;
            double vsConnTotTimeoutsDelta  = -5.0;
            double vsPipelinedTotDelta  = -5.0;
            double vsRespTimeTotDelta  = -5.0;
            double vsRespTimeAvg5SecDelta  = -5.0;
            double vsRespTimeAvg1MinDelta  = -5.0;
            double vsRespTimeAvg5MinDelta  = -5.0;
            double vsRespTimeMaxDelta  = -5.0;
            double vsThroughputBytes5SecDelta = -5.0; 
            double vsThroughputBytes1MinDelta = -5.0; 
            double vsThroughputBytes5MinDelta = -5.0;
            double vsServerThroughputKbps5SecDelta  = -5.0;
            double vsServerThroughputKbps1MinDelta  = -5.0;
            double vsServerThroughputKbps5MinDelta  = -5.0;
            double vsClientThroughputKbps5SecDelta  = -5.0;
            double vsClientThroughputKbps1MinDelta  = -5.0;
            double vsClientThroughputKbps5MinDelta  = -5.0;
            double vsServerBytesRcv55Delta  = -5.0; 
            double vsServerBytesXmit55Delta  = -5.0; 
            double vsResponseTot55Delta  = -5.0; 
            
            // Each delta is -5 when timeSinceLastTest, the baseline or the current value is negative.
            // Otherwise it is current minus previous, so a counter that dropped gives a negative
            // delta that is passed through as is.
            vsConnTotReapedDelta = (timeSinceLastTest < 0) || vsConnTotReapedPrev < 0 || vsConnTotReaped < 0 ? -5.0
                    : vsConnTotReaped - vsConnTotReapedPrev;
            // timeSinceLastTest only gates the result and is never used as a divisor, so each
            // delta is a plain difference per interval, not a rate. For example, 150 timeouts now
            // against 120 before gives 30.
            vsConnTotTimeoutsDelta = (timeSinceLastTest < 0) || vsConnTotTimeoutsPrev < 0 || vsConnTotTimeouts < 0 ? -5.0
                    : vsConnTotTimeouts - vsConnTotTimeoutsPrev;
            vsPipelinedTotDelta = (timeSinceLastTest < 0) || vsPipelinedTotPrev < 0 || vsPipelinedTotLong < 0 ? -5.0
                    : vsPipelinedTotLong - vsPipelinedTotPrev;
            vsRespTimeTotDelta = (timeSinceLastTest < 0) || vsRespTimeTotPrev < 0 || vsRespTimeTot < 0 ? -5.0
                    : vsRespTimeTot - vsRespTimeTotPrev;
            // The averages and the maximum get the same subtraction, so the measure is how much
            // the value moved since the last call. For example, an average of 40 against 55 gives
            // -15.
            vsRespTimeAvg5SecDelta = (timeSinceLastTest < 0) || vsRespTimeAvg5SecPrev < 0 || vsRespTimeAvg5Sec < 0 ? -5.0
                    : vsRespTimeAvg5Sec - vsRespTimeAvg5SecPrev;
            vsRespTimeAvg1MinDelta = (timeSinceLastTest < 0) || vsRespTimeAvg1MinPrev < 0 || vsRespTimeAvg1Min < 0 ? -5.0
                    : vsRespTimeAvg1Min - vsRespTimeAvg1MinPrev;
            vsRespTimeAvg5MinDelta = (timeSinceLastTest < 0) || vsRespTimeAvg5MinPrev < 0 || vsRespTimeAvg5Min < 0 ? -5.0
                    : vsRespTimeAvg5Min - vsRespTimeAvg5MinPrev;
            vsRespTimeMaxDelta = (timeSinceLastTest < 0) || vsRespTimeMaxPrev < 0 || vsRespTimeMax < 0 ? -5.0
                    : vsRespTimeMax - vsRespTimeMaxPrev;
            vsThroughputBytes5SecDelta = (timeSinceLastTest < 0) || vsThroughputBytes5SecPrev < 0 || vsThroughputBytes5Sec < 0 ? -5.0
                    : vsThroughputBytes5Sec - vsThroughputBytes5SecPrev;
            vsThroughputBytes1MinDelta = (timeSinceLastTest < 0) || vsThroughputBytes1MinPrev < 0 || vsThroughputBytes1Min < 0 ? -5.0
                    : vsThroughputBytes1Min - vsThroughputBytes1MinPrev;
            vsThroughputBytes5MinDelta = (timeSinceLastTest < 0) || vsThroughputBytes5MinPrev < 0 || vsThroughputBytes5Min < 0 ? -5.0
                    : vsThroughputBytes5Min - vsThroughputBytes5MinPrev;
            vsServerThroughputKbps5SecDelta = (timeSinceLastTest < 0) || vsServerThroughputKbps5SecPrev < 0 || vsServerThroughputKbps5Sec < 0 ? -5.0
                    : vsServerThroughputKbps5Sec - vsServerThroughputKbps5SecPrev;
            vsServerThroughputKbps1MinDelta = (timeSinceLastTest < 0) || vsServerThroughputKbps1MinPrev < 0 || vsServerThroughputKbps1Min < 0 ? -5.0
                    : vsServerThroughputKbps1Min - vsServerThroughputKbps1MinPrev;
            vsServerThroughputKbps5MinDelta = (timeSinceLastTest < 0) || vsServerThroughputKbps5MinPrev < 0 || vsServerThroughputKbps5Min < 0 ? -5.0
                    : vsServerThroughputKbps5Min - vsServerThroughputKbps5MinPrev;
            vsClientThroughputKbps5SecDelta = (timeSinceLastTest < 0) || vsClientThroughputKbps5SecPrev < 0 || vsClientThroughputKbps5Sec < 0 ? -5.0
                    : vsClientThroughputKbps5Sec - vsClientThroughputKbps5SecPrev;
            vsClientThroughputKbps1MinDelta = (timeSinceLastTest < 0) || vsClientThroughputKbps1MinPrev < 0 || vsClientThroughputKbps1Min < 0 ? -5.0
                    : vsClientThroughputKbps1Min - vsClientThroughputKbps1MinPrev;
            vsClientThroughputKbps5MinDelta = (timeSinceLastTest < 0) || vsClientThroughputKbps5MinPrev < 0 || vsClientThroughputKbps5Min < 0 ? -5.0
                    : vsClientThroughputKbps5Min - vsClientThroughputKbps5MinPrev;
            vsServerBytesRcv55Delta = (timeSinceLastTest < 0) || vsServerBytesRcv55Prev < 0 || vsServerBytesRcv55Long < 0 ? -5.0
                    : vsServerBytesRcv55Long - vsServerBytesRcv55Prev;
            vsServerBytesXmit55Delta = (timeSinceLastTest < 0) || vsServerBytesXmit55Prev < 0 || vsServerBytesXmit55Long < 0 ? -5.0
                    : vsServerBytesXmit55Long - vsServerBytesXmit55Prev;
            vsResponseTot55Delta = (timeSinceLastTest < 0) || vsResponseTot55Prev < 0 || vsResponseTot55Long < 0 ? -5.0
                    : vsResponseTot55Long - vsResponseTot55Prev;
            
            // Only positive deltas are divided, so a 3145728 byte delta becomes 3.0, while zero,
            // -5 and negative drop deltas keep their original value.
            if (vsThroughputBytes1MinDelta > 0) {
            	vsThroughputBytes1MinDelta = vsThroughputBytes1MinDelta / bytesToMB;
            }
            if (vsThroughputBytes5MinDelta > 0) {
            	vsThroughputBytes5MinDelta = vsThroughputBytes5MinDelta / bytesToMB;
            }
            // This value is reported as read rather than as a delta. When positive, it gets the
            // same megabyte scaling, so 2097152 becomes 2.0.
            if (vsClientBytesXmit55Long > 0) {
            	vsClientBytesXmit55Long = vsClientBytesXmit55Long / bytesToMB;
            }
            
            // The new baseline holds the current raw readings, not the deltas and not the scaled
            // values, so the next call subtracts values of the same kind. Null readings are stored
            // as -5, which makes the next delta for that counter -5.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(vsConnTotReaped));
            prevValueList.add(new Double(vsConnTotTimeouts));
            prevValueList.add(new Double(vsPipelinedTotLong));
            prevValueList.add(new Double(vsRespTimeTot));
            prevValueList.add(new Double(vsRespTimeAvg5Sec));
            prevValueList.add(new Double(vsRespTimeAvg1Min));
            prevValueList.add(new Double(vsRespTimeAvg5Min));
            prevValueList.add(new Double(vsRespTimeMax));
            prevValueList.add(new Double(vsThroughputBytes5Sec));
            prevValueList.add(new Double(vsThroughputBytes1Min));
            prevValueList.add(new Double(vsThroughputBytes5Min));
            prevValueList.add(new Double(vsServerThroughputKbps5Sec));
            prevValueList.add(new Double(vsServerThroughputKbps1Min));
            prevValueList.add(new Double(vsServerThroughputKbps5Min));
            prevValueList.add(new Double(vsClientThroughputKbps5Sec));
            prevValueList.add(new Double(vsClientThroughputKbps1Min));
            prevValueList.add(new Double(vsClientThroughputKbps5Min));
            prevValueList.add(new Double(vsServerBytesRcv55Long));
            prevValueList.add(new Double(vsServerBytesXmit55Long));
            prevValueList.add(new Double(vsResponseTot55Long));
            
            // A ratio left at 0.0 is reported as 0 when its counts are zero or missing on later
            // calls.
            double vsCurrentServerSslPct = 0.0;
            double vsCompatServerSslPct = 0.0;
            double vsCurrentClientSslPct = 0.0;
            double vsCompatClientSslPct = 0.0; 
              

            // On the first call the default is -5 instead of 0. A ratio whose counts are positive
            // is still computed below and overwrites the -5.
            if (isFirstTime) {
            	vsCurrentServerSslPct = -5.0;
                vsCompatServerSslPct = -5.0;
                vsCurrentClientSslPct = -5.0;
                vsCompatClientSslPct = -5.0;
                isFirstTime = false;
            }
            // Both counts must be positive, which excludes zero connections and the -5 missing
            // value. For example, 30 SSL out of 120 connections gives 25.0.
            if (vsCurrentServerConn > 0 && vsCurrentServerSsl > 0) {
              vsCurrentServerSslPct = (vsCurrentServerSsl / vsCurrentServerConn) * 100;
              // An SSL count above the connection count is capped, so 130 out of 120, which would
              // be about 108.3, is reported as 100.
              if (vsCurrentServerSslPct >= 100) {
                vsCurrentServerSslPct = 100;
              }
            } 
             
            // Uses the total rather than the current counts. For example, 45 out of 300 total
            // server connections gives 15.0.
            if ( vsTotalServerConn > 0 && vsCompatServerSsl > 0) {
              vsCompatServerSslPct = (vsCompatServerSsl / vsTotalServerConn) * 100;
              if (vsCompatServerSslPct >= 100) {
                vsCompatServerSslPct = 100;
              }
             } 

            // The client SSL ratio is divided by the client connection count, matching the
            // server-side ratio above.
            if (vsCurrentClientConn > 0 && vsCurrentClientSsl > 0) {
              vsCurrentClientSslPct = (vsCurrentClientSsl / vsCurrentClientConn) * 100;
              if (vsCurrentClientSslPct >= 100) {
                vsCurrentClientSslPct = 100;
              }
            } 
             
            // Same rule on the client totals. For example, 10 out of 40 gives 25.0, and 50 out of
            // 40 is capped at 100.
            if ( vsTotalClientConn > 0 && vsCompatClientSsl > 0) {
              vsCompatClientSslPct = (vsCompatClientSsl / vsTotalClientConn) * 100;
              if (vsCompatClientSslPct >= 100) {
                vsCompatClientSslPct = 100;
              }
            } 
              

            // Each percentage, including the -5 and 0 defaults, passes through the inherited
            // getParseDoubleValue with argument 2 before it is reported.
            vsCurrentServerSslPct = getParseDoubleValue(vsCurrentServerSslPct,2);
            vsCompatServerSslPct = getParseDoubleValue(vsCompatServerSslPct,2);
            vsCurrentClientSslPct = getParseDoubleValue(vsCurrentClientSslPct,2);
            vsCompatClientSslPct = getParseDoubleValue(vsCompatClientSslPct,2);
            
            // The 39 entries are handed over in this exact order, so inserting, removing or moving
            // one shifts the slot of every later value in the list given to addNewMeasure.
            ArrayList measureList = new ArrayList();
            measureList.add(new Double(vsCurrentServerConn));
            measureList.add(new Double(vsTotalServerConn));
            measureList.add(new Double(vsCurrentClientConn));
            measureList.add(new Double(vsTotalClientConn));
            measureList.add(new Double(vsCurrentServerSsl));
            measureList.add(new Double(vsCompatServerSsl));
            measureList.add(new Double(vsCurrentClientSsl));
            measureList.add(new Double(vsCompatClientSsl));
            // Two constant -5 values occupy positions 8 and 9 between the SSL counts and the SSL
            // percentages.
            measureList.add(new Double(-5)); 
            measureList.add(new Double(-5)); 
            measureList.add(new Double(vsCurrentServerSslPct));  
            measureList.add(new Double(vsCompatServerSslPct));            
            measureList.add(new Double(vsCurrentClientSslPct));            
            measureList.add(new Double(vsCompatClientSslPct));             
            // These three are current readings, not deltas, and are reported as -5 when their
            // entry was null.
            measureList.add(new Double(vsExpiredConnLong));
            measureList.add(new Double(vsConnReaperFins));
            measureList.add(new Double(vsConnReaperRsts));
            // From here through the client throughput values, each slot carries the delta computed
            // above in the same order as the baseline list.
            measureList.add(new Double(vsConnTotReapedDelta));
            measureList.add(new Double(vsConnTotTimeoutsDelta));
            measureList.add(new Double(vsPipelinedTotDelta));
            measureList.add(new Double(vsRespTimeTotDelta));
            measureList.add(new Double(vsRespTimeAvg5SecDelta));
            measureList.add(new Double(vsRespTimeAvg1MinDelta));
            measureList.add(new Double(vsRespTimeAvg5MinDelta));
            measureList.add(new Double(vsRespTimeMaxDelta));
            measureList.add(new Double(vsThroughputBytes5SecDelta));
            measureList.add(new Double(vsThroughputBytes1MinDelta));
            measureList.add(new Double(vsThroughputBytes5MinDelta));
            measureList.add(new Double(vsServerThroughputKbps5SecDelta));
            measureList.add(new Double(vsServerThroughputKbps1MinDelta));
            measureList.add(new Double(vsServerThroughputKbps5MinDelta));
            measureList.add(new Double(vsClientThroughputKbps5SecDelta));
            measureList.add(new Double(vsClientThroughputKbps1MinDelta));
            measureList.add(new Double(vsClientThroughputKbps5MinDelta));
            // The two client byte values are current readings, not deltas. Only the transmit one
            // was scaled to megabytes above.
            measureList.add(new Double(vsClientBytesRcv55Long));
            measureList.add(new Double(vsClientBytesXmit55Long));
            measureList.add(new Double(vsServerBytesRcv55Delta));
            measureList.add(new Double(vsServerBytesXmit55Delta));
            measureList.add(new Double(vsResponseTot55Delta));
            // Called once per successful cycle. The early returns above skip it, so nothing is
            // reported for a failed or short entry.
            addNewMeasure(measureList);

        } catch (Exception e) {
            // Any exception, such as a ClassCastException from an unexpected element, ends the
            // call without reporting. The message is printed, the stack trace is written through
            // logToErrorFile and is printed again. prevValueList keeps whatever state it had
            // reached.
            System.out.println("[CtxNsTcpStatsTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsTcpStatsTest",
                    EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace();
        }

    }

    /**
     * Passes the arguments to CtxNsTestBase, then sets the inherited measureCount and
     * isNewDynamicInfoTest fields. No state of this class is touched.
     */
    public CtxNsTcpStatsTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
}
