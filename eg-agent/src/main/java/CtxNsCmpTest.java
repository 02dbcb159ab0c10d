/*
 * Turns the cumulative compression counters found in compressionHash under reportingName, read
 * after collectMetrics runs, into per-interval measures and passes them to addNewMeasure. Each
 * call reads a 29-slot list and maps null slots to the -5.0 sentinel. It subtracts the counter
 * values saved in the prev fields by the previous call. Ratio and savings slots are reported as
 * read, after getParseDoubleValue and a cap at 100. Byte deltas are first turned into
 * megabit-per-second rates and then scaled down by 1048576. The prev fields are the only state
 * carried between calls, so each delta spans the time since the last successful call.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsCmpTest extends CtxNsTestBase {
    /**
     * Raw counter values from the previous successful read, one per cumulative input slot; -5.0
     * means there is no usable earlier value, so the first call reports -5.0 for every delta.
     */
    private double prevCompTotalRequests = -5.0;
    private double prevCompTotalRxbytes = -5.0;
    private double prevCompTotalTxbytes = -5.0;
    private double prevCompTotalRxpackets = -5.0;
    private double prevCompTotalTxpackets = -5.0;

    private double prevCompTcpTotalRxbytes = -5.0;
    private double prevCompTcpTotalTxbytes = -5.0;
    private double prevCompTcpTotalRxpacket = -5.0;
    private double prevCompTcpTotalTxpackets = -5.0;

    private double prevCompTcpTotalQuantum = -5.0;
    private double prevCompTcpTotalPush = -5.0;
    private double prevCompTcpTotalEoi = -5.0;
    private double prevCompTcpTotalTimer = -5.0;

    private double prevDeCompTcpRxbytes = -5.0;
    private double prevDeCompTcpTxbytes = -5.0;
    private double prevDeCompTcpRxpackets = -5.0;
    private double prevDeCompTcpTxpackets = -5.0;
    private double prevDeCompTcpErrdata = -5.0;
    private double prevDeCompTcpErrLessdata = -5.0;
    private double prevDeCompTcpErrMoredata = -5.0;
    private double prevDeCompTcpErrMemory = -5.0;
    private double prevDeCompTcpErrUnknown = -5.0;

    /**
     * Registers the inherited measureCount as the number of measures; computeMeasures appends the
     * nine rate values only when that count exceeds 29.
     */
    public CtxNsCmpTest(String arg[]) {
        super(arg);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * measureTable is not used; all input comes from compressionHash. Any exception, including a
     * ClassCastException from a slot holding the wrong boxed type, is caught at the end, and no
     * measure is added for that call.
     */
    public void computeMeasures(Hashtable measureTable) {
        try {
            collectMetrics();
            ArrayList list = null;
            if (compressionHash != null && compressionHash.containsKey(reportingName))
                list = (ArrayList)compressionHash.get(reportingName);
            // With no entry for reportingName, or fewer than 29 values, nothing is reported and
            // the prev fields are left untouched, so the next successful call diffs against the
            // last good read.
            if (list == null || list.size() < 29)
                return;

            // Fixed layout: slots 5-7, 12-13 and 22-23 are Double ratios or savings, and every
            // other slot up to 28 is a Long cumulative counter; any other boxed type in a slot
            // throws ClassCastException.
            Long lCompTotalRequests = (Long) list.get(0);
            Long lCompTotalRxbytes = (Long) list.get(1);
            Long lCompTotalTxbytes = (Long) list.get(2);
            Long lCompTotalRxpackets = (Long) list.get(3);
            Long lCompTotalTxpackets = (Long) list.get(4);
            Double dCompRatioTotalRequests = (Double) list.get(5);
            Double dCompRatioTotalResponses = (Double) list.get(6);
            Double dCompRatioTotalTxbytes = (Double) list.get(7);

            Long lCompTcpTotalRxbytes = (Long) list.get(8);
            Long lCompTcpTotalTxbytes = (Long) list.get(9);
            Long lCompTcpTotalRxpacket = (Long) list.get(10);
            Long lCompTcpTotalTxpackets = (Long) list.get(11);
            Double dCompRatioTcpTotalTxbytes = (Double) list.get(12);
            Double dCompRatioTcpTotalRxbytes = (Double) list.get(13);

            Long lCompTcpTotalQuantum = (Long) list.get(14);
            Long lCompTcpTotalPush = (Long) list.get(15);
            Long lCompTcpTotalEoi = (Long) list.get(16);
            Long lCompTcpTotalTimer = (Long) list.get(17);

            Long lDeCompTcpRxbytes = (Long) list.get(18);
            Long lDeCompTcpTxbytes = (Long) list.get(19);
            Long lDeCompTcpRxpackets = (Long) list.get(20);
            Long lDeCompTcpTxpackets = (Long) list.get(21);
            Double dTcpCompBandwidthSavingsDowngoing = (Double) list.get(22);
            Double dTcpCompBandwidthSavingsUpgoing = (Double) list.get(23);

            Long lDeCompTcpErrdata = (Long) list.get(24);
            Long lDeCompTcpErrLessdata = (Long) list.get(25);
            Long lDeCompTcpErrMoredata = (Long) list.get(26);
            Long lDeCompTcpErrMemory = (Long) list.get(27);
            Long lDeCompTcpErrUnknown = (Long) list.get(28);

            // A null slot becomes -5.0, the missing-data sentinel used throughout, so it fails the
            // < 0.0 checks in the delta step.
            double compTotalRequests = (lCompTotalRequests != null) ? lCompTotalRequests.doubleValue() : -5.0;
            double compTotalRxbytes = (lCompTotalRxbytes != null) ? lCompTotalRxbytes.doubleValue() : -5.0;
            double compTotalTxbytes = (lCompTotalTxbytes != null) ? lCompTotalTxbytes.doubleValue() : -5.0;
            double compTotalRxpackets = (lCompTotalRxpackets != null) ? lCompTotalRxpackets.doubleValue() : -5.0;
            double compTotalTxpackets = (lCompTotalTxpackets != null) ? lCompTotalTxpackets.doubleValue() : -5.0;
            double compRatioTotalRequests = (dCompRatioTotalRequests != null) ? dCompRatioTotalRequests.doubleValue() : -5.0;
            double compRatioTotalResponses = (dCompRatioTotalResponses != null) ? dCompRatioTotalResponses.doubleValue() : -5.0;
            double compRatioTotalTxbytes = (dCompRatioTotalTxbytes != null) ? dCompRatioTotalTxbytes.doubleValue() : -5.0;
            double compTcpTotalRxbytes = (lCompTcpTotalRxbytes != null) ? lCompTcpTotalRxbytes.doubleValue() : -5.0;
            double compTcpTotalTxbytes = (lCompTcpTotalTxbytes != null) ? lCompTcpTotalTxbytes.doubleValue() : -5.0;
            double compTcpTotalRxpacket = (lCompTcpTotalRxpacket != null) ? lCompTcpTotalRxpacket.doubleValue() : -5.0;
            double compTcpTotalTxpackets = (lCompTcpTotalTxpackets != null) ? lCompTcpTotalTxpackets.doubleValue() : -5.0;
            double compRatioTcpTotalTxbytes = (dCompRatioTcpTotalTxbytes != null) ? dCompRatioTcpTotalTxbytes.doubleValue() : -5.0;
            double compRatioTcpTotalRxbytes = (dCompRatioTcpTotalRxbytes != null) ? dCompRatioTcpTotalRxbytes.doubleValue() : -5.0;
            double compTcpTotalQuantum = (lCompTcpTotalQuantum != null) ? lCompTcpTotalQuantum.doubleValue() : -5.0;

            double compTcpTotalPush = (lCompTcpTotalPush != null) ? lCompTcpTotalPush.doubleValue() : -5.0;
            double compTcpTotalEoi = (lCompTcpTotalEoi != null) ? lCompTcpTotalEoi.doubleValue() : -5.0;
            double compTcpTotalTimer = (lCompTcpTotalTimer != null) ? lCompTcpTotalTimer.doubleValue() : -5.0;
            double deCompTcpRxbytes = (lDeCompTcpRxbytes != null) ? lDeCompTcpRxbytes.doubleValue() : -5.0;
            double deCompTcpTxbytes = (lDeCompTcpTxbytes != null) ? lDeCompTcpTxbytes.doubleValue() : -5.0;

            double deCompTcpRxpackets = (lDeCompTcpRxpackets != null) ? lDeCompTcpRxpackets.doubleValue() : -5.0;
            double deCompTcpTxpackets = (lDeCompTcpTxpackets != null) ? lDeCompTcpTxpackets.doubleValue() : -5.0;
            double tcpCompBandwidthSavingsDowngoing = (dTcpCompBandwidthSavingsDowngoing != null) ? dTcpCompBandwidthSavingsDowngoing.doubleValue() : -5.0;
            double tcpCompBandwidthSavingsUpgoing = (dTcpCompBandwidthSavingsUpgoing != null) ? dTcpCompBandwidthSavingsUpgoing.doubleValue() : -5.0;
            double deCompTcpErrdata = (lDeCompTcpErrdata != null) ? lDeCompTcpErrdata.doubleValue() : -5.0;

            double deCompTcpErrLessdata = (lDeCompTcpErrLessdata != null) ? lDeCompTcpErrLessdata.doubleValue() : -5.0;
            double deCompTcpErrMoredata = (lDeCompTcpErrMoredata != null) ? lDeCompTcpErrMoredata.doubleValue() : -5.0;
            double deCompTcpErrMemory = (lDeCompTcpErrMemory != null) ? lDeCompTcpErrMemory.doubleValue() : -5.0;
            double deCompTcpErrUnknown = (lDeCompTcpErrUnknown != null) ? lDeCompTcpErrUnknown.doubleValue() : -5.0;

            // Delta is the current value minus the previous one, or -5.0 when timeSinceLastTest is
            // negative, there is no earlier value, or the current value is missing. For example,
            // previous 1200 and current 1450 give 250. A counter that goes down gives a negative
            // delta, which skips the rate and megabyte steps below.
            double measCompTotalRequests = (timeSinceLastTest < 0.0 || prevCompTotalRequests < 0.0 || compTotalRequests < 0.0) ? -5.0 : (compTotalRequests - prevCompTotalRequests);
            double measCompTotalRxbytes = (timeSinceLastTest < 0.0 || prevCompTotalRxbytes < 0.0 || compTotalRxbytes < 0.0) ? -5.0 : (compTotalRxbytes - prevCompTotalRxbytes);
            double measCompTotalTxbytes = (timeSinceLastTest < 0.0 || prevCompTotalTxbytes < 0.0 || compTotalTxbytes < 0.0) ? -5.0 : (compTotalTxbytes - prevCompTotalTxbytes);
            double measCompTotalRxpackets = (timeSinceLastTest < 0.0 || prevCompTotalRxpackets < 0.0 || compTotalRxpackets < 0.0) ? -5.0 : (compTotalRxpackets - prevCompTotalRxpackets);
            double measCompTotalTxpackets = (timeSinceLastTest < 0.0 || prevCompTotalTxpackets < 0.0 || compTotalTxpackets < 0.0) ? -5.0 : (compTotalTxpackets - prevCompTotalTxpackets);

            double measCompTcpTotalRxbytes = (timeSinceLastTest < 0.0 || prevCompTcpTotalRxbytes < 0.0 || compTcpTotalRxbytes < 0.0) ? -5.0 : (compTcpTotalRxbytes - prevCompTcpTotalRxbytes);
            double measCompTcpTotalTxbytes = (timeSinceLastTest < 0.0 || prevCompTcpTotalTxbytes < 0.0 || compTcpTotalTxbytes < 0.0) ? -5.0 : (compTcpTotalTxbytes - prevCompTcpTotalTxbytes);
            double measCompTcpTotalRxpacket = (timeSinceLastTest < 0.0 || prevCompTcpTotalRxpacket < 0.0 || compTcpTotalRxpacket < 0.0) ? -5.0 : (compTcpTotalRxpacket - prevCompTcpTotalRxpacket);
            double measCompTcpTotalTxpackets = (timeSinceLastTest < 0.0 || prevCompTcpTotalTxpackets < 0.0 || compTcpTotalTxpackets < 0.0) ? -5.0 : (compTcpTotalTxpackets - prevCompTcpTotalTxpackets);

            double measCompTcpTotalQuantum = (timeSinceLastTest < 0.0 || prevCompTcpTotalQuantum < 0.0 || compTcpTotalQuantum < 0.0) ? -5.0 : (compTcpTotalQuantum - prevCompTcpTotalQuantum);
            double measCompTcpTotalPush = (timeSinceLastTest < 0.0 || prevCompTcpTotalPush < 0.0 || compTcpTotalPush < 0.0) ? -5.0 : (compTcpTotalPush - prevCompTcpTotalPush);
            double measCompTcpTotalEoi = (timeSinceLastTest < 0.0 || prevCompTcpTotalEoi < 0.0 || compTcpTotalEoi < 0.0) ? -5.0 : (compTcpTotalEoi - prevCompTcpTotalEoi);
            double measCompTcpTotalTimer = (timeSinceLastTest < 0.0 || prevCompTcpTotalTimer < 0.0 || compTcpTotalTimer < 0.0) ? -5.0 : (compTcpTotalTimer - prevCompTcpTotalTimer);

            double measDeCompTcpRxbytes = (timeSinceLastTest < 0.0 || prevDeCompTcpRxbytes < 0.0 || deCompTcpRxbytes < 0.0) ? -5.0 : (deCompTcpRxbytes - prevDeCompTcpRxbytes);
            double measDeCompTcpTxbytes = (timeSinceLastTest < 0.0 || prevDeCompTcpTxbytes < 0.0 || deCompTcpTxbytes < 0.0) ? -5.0 : (deCompTcpTxbytes - prevDeCompTcpTxbytes);
            double measDeCompTcpRxpackets = (timeSinceLastTest < 0.0 || prevDeCompTcpRxpackets < 0.0 || deCompTcpRxpackets < 0.0) ? -5.0 : (deCompTcpRxpackets - prevDeCompTcpRxpackets);
            double measDeCompTcpTxpackets = (timeSinceLastTest < 0.0 || prevDeCompTcpTxpackets < 0.0 || deCompTcpTxpackets < 0.0) ? -5.0 : (deCompTcpTxpackets - prevDeCompTcpTxpackets);
            double measDeCompTcpErrdata = (timeSinceLastTest < 0.0 || prevDeCompTcpErrdata < 0.0 || deCompTcpErrdata < 0.0) ? -5.0 : (deCompTcpErrdata - prevDeCompTcpErrdata);
            double measDeCompTcpErrLessdata = (timeSinceLastTest < 0.0 || prevDeCompTcpErrLessdata < 0.0 || deCompTcpErrLessdata < 0.0) ? -5.0 : (deCompTcpErrLessdata - prevDeCompTcpErrLessdata);
            double measDeCompTcpErrMoredata = (timeSinceLastTest < 0.0 || prevDeCompTcpErrMoredata < 0.0 || deCompTcpErrMoredata < 0.0) ? -5.0 : (deCompTcpErrMoredata - prevDeCompTcpErrMoredata);
            double measDeCompTcpErrMemory = (timeSinceLastTest < 0.0 || prevDeCompTcpErrMemory < 0.0 || deCompTcpErrMemory < 0.0) ? -5.0 : (deCompTcpErrMemory - prevDeCompTcpErrMemory);
            double measDeCompTcpErrUnknown = (timeSinceLastTest < 0.0 || prevDeCompTcpErrUnknown < 0.0 || deCompTcpErrUnknown < 0.0) ? -5.0 : (deCompTcpErrUnknown - prevDeCompTcpErrUnknown);

            // Current raw values are saved even when they are -5.0, so a value missing now also
            // makes the next call's delta -5.0. Saving happens before any scaling, so the history
            // stays in raw units.
            prevCompTotalRequests = compTotalRequests;
            prevCompTotalRxbytes = compTotalRxbytes;
            prevCompTotalTxbytes = compTotalTxbytes;
            prevCompTotalRxpackets = compTotalRxpackets;
            prevCompTotalTxpackets = compTotalTxpackets;

            prevCompTcpTotalRxbytes = compTcpTotalRxbytes;
            prevCompTcpTotalTxbytes = compTcpTotalTxbytes;
            prevCompTcpTotalRxpacket = compTcpTotalRxpacket;
            prevCompTcpTotalTxpackets = compTcpTotalTxpackets;

            prevCompTcpTotalQuantum = compTcpTotalQuantum;
            prevCompTcpTotalPush = compTcpTotalPush;
            prevCompTcpTotalEoi = compTcpTotalEoi;
            prevCompTcpTotalTimer = compTcpTotalTimer;

            prevDeCompTcpRxbytes = deCompTcpRxbytes;
            prevDeCompTcpTxbytes = deCompTcpTxbytes;
            prevDeCompTcpRxpackets = deCompTcpRxpackets;
            prevDeCompTcpTxpackets = deCompTcpTxpackets;

            prevDeCompTcpErrdata = deCompTcpErrdata;
            prevDeCompTcpErrLessdata = deCompTcpErrLessdata;
            prevDeCompTcpErrMoredata = deCompTcpErrMoredata;
            prevDeCompTcpErrMemory = deCompTcpErrMemory;
            prevDeCompTcpErrUnknown = deCompTcpErrUnknown;

            // Byte deltas are converted to megabits per second
            double wan2TotalTB = 0.0;
            // Each rate starts at 0.0 and keeps that value when the delta is zero or negative,
            // including -5.0. Example: a delta of 13107200 bytes over 100 seconds is 104857600
            // bits, which divided by 1048576 is 100, and divided by 100 gives 1.0.
            double compRxTB = 0.0;
            double compTxTB = 0.0;
            if (measCompTotalRxbytes >= 0) {
                compRxTB = measCompTotalRxbytes * 8;
                if (compRxTB > 0) {
                    // timeSinceLastTest is at least 0 here, because a negative one would have made
                    // the delta -5.0; if it is 0 the division gives Infinity, which checkValue
                    // turns into -5.0.
                    compRxTB = (compRxTB / 1048576.0) / timeSinceLastTest;
                    compRxTB = checkValue(compRxTB);
                }
            }
            if (measCompTotalTxbytes >= 0) {
                compTxTB = measCompTotalTxbytes * 8;
                if (compTxTB > 0) {
                    compTxTB = (compTxTB / 1048576.0) / timeSinceLastTest;
                    compTxTB = checkValue(compTxTB);
                }
            }
            // Plain sum of the two directional rates; a -5.0 returned by checkValue is included as
            // it stands.
            double compTotalTB = compRxTB + compTxTB;

            double wan2DownTB = 0.0;
            double compDownTB = 0.0;
            double wan1DownTB = 0.0;
            // Same conversion for the TCP compression byte counters from slots 8 and 9, summed
            // into totalDownTB.
            if (measCompTcpTotalRxbytes >= 0) {
                compDownTB = measCompTcpTotalRxbytes * 8;
                if (compDownTB > 0) {
                    compDownTB = (compDownTB / 1048576.0) / timeSinceLastTest;
                    compDownTB = checkValue(compDownTB);
                }
            }
            if (measCompTcpTotalTxbytes >= 0) {
                wan1DownTB = measCompTcpTotalTxbytes * 8;
                if (wan1DownTB > 0) {
                    wan1DownTB = (wan1DownTB / 1048576.0) / timeSinceLastTest;
                    wan1DownTB = checkValue(wan1DownTB);
                }
            }
            double totalDownTB = compDownTB + wan1DownTB;

            double wan2UpTB = 0.0;
            double compUpTB = 0.0;
            double wan1UpTB = 0.0;
            // Same conversion for the TCP decompression byte counters from slots 18 and 19, summed
            // into totalUpTB.
            if (measDeCompTcpRxbytes >= 0) {
                compUpTB = measDeCompTcpRxbytes * 8;
                if (compUpTB > 0) {
                    compUpTB = (compUpTB / 1048576.0) / timeSinceLastTest;
                    compUpTB = checkValue(compUpTB);
                }
            }
            if (measDeCompTcpTxbytes >= 0) {
                wan1UpTB = measDeCompTcpTxbytes * 8;
                if (wan1UpTB > 0) {
                    wan1UpTB = (wan1UpTB / 1048576.0) / timeSinceLastTest;
                    wan1UpTB = checkValue(wan1UpTB);
                }
            }
            double totalUpTB = compUpTB + wan1UpTB;

            // Must come after the rate step, which needs the raw byte deltas. Only positive deltas
            // are divided, so 0 and negative values, including -5.0, pass through unchanged.
            // Example: 5242880 bytes becomes 5.0.
            if (measCompTotalRxbytes > 0) {
                measCompTotalRxbytes = measCompTotalRxbytes / 1048576.0;
            }
            if (measCompTotalTxbytes > 0) {
                measCompTotalTxbytes = measCompTotalTxbytes / 1048576.0;
            }
            if (measCompTcpTotalRxbytes > 0) {
                measCompTcpTotalRxbytes = measCompTcpTotalRxbytes / 1048576.0;
            }
            if (measCompTcpTotalTxbytes > 0) {
                measCompTcpTotalTxbytes = measCompTcpTotalTxbytes / 1048576.0;
            }
            if (measDeCompTcpRxbytes > 0) {
                measDeCompTcpRxbytes = measDeCompTcpRxbytes / 1048576.0;
            }
            if (measDeCompTcpTxbytes > 0) {
                measDeCompTcpTxbytes = measDeCompTcpTxbytes / 1048576.0;
            }

            // Ratio and savings slots are not differenced; each goes through getParseDoubleValue
            // with argument 2. Any result of 100 or more is then reported as exactly 100; the cap
            // only lowers values, so smaller results are kept as they are.
            compRatioTotalRequests = getParseDoubleValue(compRatioTotalRequests,2);
			if(compRatioTotalRequests >= 100)
			 compRatioTotalRequests =100;
			compRatioTotalResponses = getParseDoubleValue(compRatioTotalResponses ,2);
			if(compRatioTotalResponses >= 100)
			 compRatioTotalResponses =100;
			compRatioTotalTxbytes = getParseDoubleValue(compRatioTotalTxbytes,2);
			if(compRatioTotalTxbytes >= 100)
			 compRatioTotalTxbytes =100;
			compRatioTcpTotalTxbytes = getParseDoubleValue(compRatioTcpTotalTxbytes,2);
			if(compRatioTcpTotalTxbytes >= 100)
			 compRatioTcpTotalTxbytes =100;
			compRatioTcpTotalRxbytes = getParseDoubleValue(compRatioTcpTotalRxbytes,2);
			if(compRatioTcpTotalRxbytes >= 100)
			 compRatioTcpTotalRxbytes =100;
			tcpCompBandwidthSavingsDowngoing = getParseDoubleValue(tcpCompBandwidthSavingsDowngoing ,2);
			if(tcpCompBandwidthSavingsDowngoing >= 100)
			 tcpCompBandwidthSavingsDowngoing =100;
			tcpCompBandwidthSavingsUpgoing = getParseDoubleValue(tcpCompBandwidthSavingsUpgoing ,2);
			if(tcpCompBandwidthSavingsUpgoing >= 100)
			 tcpCompBandwidthSavingsUpgoing = 100;

            // Output order mirrors the input layout: the 29 values keep their slot positions.
            // Counters are replaced by their deltas, with byte counters in scaled units, and
            // ratios by the capped values.
            ArrayList arrList = new ArrayList();
            arrList.add(new Double(measCompTotalRequests));
            arrList.add(new Double(measCompTotalRxbytes));
            arrList.add(new Double(measCompTotalTxbytes));
            arrList.add(new Double(measCompTotalRxpackets));
            arrList.add(new Double(measCompTotalTxpackets));

            arrList.add(new Double(compRatioTotalRequests));
            arrList.add(new Double(compRatioTotalResponses));
            arrList.add(new Double(compRatioTotalTxbytes));

            arrList.add(new Double(measCompTcpTotalRxbytes));
            arrList.add(new Double(measCompTcpTotalTxbytes));
            arrList.add(new Double(measCompTcpTotalRxpacket));
            arrList.add(new Double(measCompTcpTotalTxpackets));

            arrList.add(new Double(compRatioTcpTotalTxbytes));
            arrList.add(new Double(compRatioTcpTotalRxbytes));

            arrList.add(new Double(measCompTcpTotalQuantum));
            arrList.add(new Double(measCompTcpTotalPush));
            arrList.add(new Double(measCompTcpTotalEoi));
            arrList.add(new Double(measCompTcpTotalTimer));
            arrList.add(new Double(measDeCompTcpRxbytes));
            arrList.add(new Double(measDeCompTcpTxbytes));
            arrList.add(new Double(measDeCompTcpRxpackets));
            arrList.add(new Double(measDeCompTcpTxpackets));

            arrList.add(new Double(tcpCompBandwidthSavingsDowngoing));
            arrList.add(new Double(tcpCompBandwidthSavingsUpgoing));

            arrList.add(new Double(measDeCompTcpErrdata));
            arrList.add(new Double(measDeCompTcpErrLessdata));
            arrList.add(new Double(measDeCompTcpErrMoredata));
            arrList.add(new Double(measDeCompTcpErrMemory));
            arrList.add(new Double(measDeCompTcpErrUnknown));
            // The nine rates are appended only when more than 29 measures were configured. Each of
            // the three groups gives its first rate, its second rate, then their sum.
            if (measureCount > 29) {
                arrList.add(new Double(compRxTB));
                arrList.add(new Double(compTxTB));
                arrList.add(new Double(compTotalTB));
                arrList.add(new Double(compDownTB));
                arrList.add(new Double(wan1DownTB));
                arrList.add(new Double(totalDownTB));
                arrList.add(new Double(compUpTB));
                arrList.add(new Double(wan1UpTB));
                arrList.add(new Double(totalUpTB));
            }
            addNewMeasure(arrList);
        } catch (Exception e) {
            // Failures go to stdout, to the error log with the full stack trace, and to stderr.
            // The prev fields may already hold this call's values if the failure happens after
            // they were saved.
            System.out.println("[CtxNsCmpTest] Exception occured while calling the computeMeasures method " + e);
            String err = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", "CtxNsCmpTest", err);
            e.printStackTrace();
        }
    }

    // Values above 999999999999999 are treated as invalid
    private double checkValue(double value) {
        // The bound is inclusive. Infinity and larger values become -5.0, and NaN also fails the
        // comparison and becomes -5.0.
        return (value <= 999999999999999.0) ? value : -5.0;
    }
}
