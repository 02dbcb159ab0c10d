/*
 * Turns sixteen cumulative IPv6 counters for one reporting name into per-interval differences.
 * computeMeasures runs collectMetrics, then reads failedHash and ipv6Hash keyed by reportingName.
 * It subtracts the raw values saved in prevValueList on the previous successful call and hands the
 * sixteen differences to addNewMeasure. A failed or short sample clears prevValueList, so the next
 * good sample has no baseline and reports -5 in every slot. Here -5 marks a value that is
 * unavailable.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Keeps the previous sample between calls, so one instance has to see successive calls for the
 * differences to mean anything.
 */
public class CtxNsIpv6Test extends CtxNsTestBase {

    /**
     * Raw Double values from the last successful call: indices 0-7 are the eight inputs and 8-15
     * are the eight outputs. Any list shorter than 16, including this empty start value, counts as
     * having no baseline.
     */
    private ArrayList prevValueList = new ArrayList();

    public CtxNsIpv6Test(String[] args) {
        // The command-line arguments go straight to the superclass before the measure count and
        // flag are set.
        super(args);
        this.setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
	
	public void computeMeasures(Hashtable measureTable) {
        try {
            // Called first; failedHash and ipv6Hash are read only after it returns.
            collectMetrics();
            //Check for Any Failed Hit
            Boolean failed = (Boolean) failedHash.get(reportingName);
            // A missing entry counts as not failed, so only an explicit TRUE takes this path.
            if( failed != null && failed ) {
                //Reset prev values as This is a Failure
                prevValueList = new ArrayList();
                return;
            }
            ArrayList ipv6List = null;
            if( ipv6Hash != null && ipv6Hash.containsKey(reportingName) ) {
                ipv6List = (ArrayList) ipv6Hash.get(reportingName);
            }
            // Fewer than 16 entries is handled like a failure. Entries past index 15 are ignored.
            // A non-Long entry throws ClassCastException below and is logged by the catch block.
            if( ipv6List == null || ipv6List.size() < 16 ) {
                System.out.println("[" + entity + "] ipv6List is NULL or length is Zero. So return!" );
                //Reset prev values as This is a Failure
                prevValueList = new ArrayList();
                return;
            }
            // Positional layout: indices 0-7 are inputs 1-8 and indices 8-15 are outputs 1-8. This
            // order is kept in prevValueList and in the list sent to addNewMeasure.
            Long  ipv6In1    = (Long) ipv6List.get(0);
            Long  ipv6In2    = (Long) ipv6List.get(1);
            Long  ipv6In3    = (Long) ipv6List.get(2);
            Long  ipv6In4    = (Long) ipv6List.get(3);
            Long  ipv6In5    = (Long) ipv6List.get(4);
            Long  ipv6In6    = (Long) ipv6List.get(5);
            Long  ipv6In7    = (Long) ipv6List.get(6);
            Long  ipv6In8    = (Long) ipv6List.get(7);
            Long  ipv6Out1   = (Long) ipv6List.get(8);
            Long  ipv6Out2   = (Long) ipv6List.get(9);
            Long  ipv6Out3   = (Long) ipv6List.get(10);
            Long  ipv6Out4   = (Long) ipv6List.get(11);
            Long  ipv6Out5   = (Long) ipv6List.get(12);
            Long  ipv6Out6   = (Long) ipv6List.get(13);
            Long  ipv6Out7   = (Long) ipv6List.get(14);
            Long  ipv6Out8   = (Long) ipv6List.get(15);
			
            // A null counter becomes -5, which the negative checks below treat as missing.
            double ctxInput1  = (ipv6In1  != null) ? (double) ipv6In1  : -5D;
            double ctxInput2  = (ipv6In2  != null) ? (double) ipv6In2  : -5D;
            double ctxInput3  = (ipv6In3  != null) ? (double) ipv6In3  : -5D;
            double ctxInput4  = (ipv6In4  != null) ? (double) ipv6In4  : -5D;
            double ctxInput5  = (ipv6In5  != null) ? (double) ipv6In5  : -5D;
            double ctxInput6  = (ipv6In6  != null) ? (double) ipv6In6  : -5D;
            double ctxInput7  = (ipv6In7  != null) ? (double) ipv6In7  : -5D;
            double ctxInput8  = (ipv6In8  != null) ? (double) ipv6In8  : -5D;
            double ctxOutput1 = (ipv6Out1 != null) ? (double) ipv6Out1 : -5D;
            double ctxOutput2 = (ipv6Out2 != null) ? (double) ipv6Out2 : -5D;
            double ctxOutput3 = (ipv6Out3 != null) ? (double) ipv6Out3 : -5D;
            double ctxOutput4 = (ipv6Out4 != null) ? (double) ipv6Out4 : -5D;
            double ctxOutput5 = (ipv6Out5 != null) ? (double) ipv6Out5 : -5D;
            double ctxOutput6 = (ipv6Out6 != null) ? (double) ipv6Out6 : -5D;
            double ctxOutput7 = (ipv6Out7 != null) ? (double) ipv6Out7 : -5D;
            double ctxOutput8 = (ipv6Out8 != null) ? (double) ipv6Out8 : -5D;
			
			
            // The -5 defaults hold when there is no usable baseline, so every difference on the
            // first sample after a start or reset stays -5.
            double prevCtxInput1  = -5D;
            double prevCtxInput2  = -5D;
            double prevCtxInput3  = -5D;
            double prevCtxInput4  = -5D;
            double prevCtxInput5  = -5D;
            double prevCtxInput6  = -5D;
            double prevCtxInput7  = -5D;
            double prevCtxInput8  = -5D;
            double prevCtxOutput1 = -5D;
            double prevCtxOutput2 = -5D;
            double prevCtxOutput3 = -5D;
            double prevCtxOutput4 = -5D;
            double prevCtxOutput5 = -5D;
            double prevCtxOutput6 = -5D;
            double prevCtxOutput7 = -5D;
            double prevCtxOutput8 = -5D;
			
			
            // Entries were stored as Double, so the Object-to-double casts unbox them. A baseline
            // shorter than 16 is ignored entirely rather than used in part.
            if( prevValueList != null && prevValueList.size() >= 16 ) {
                prevCtxInput1  = (double) prevValueList.get(0);
                prevCtxInput2  = (double) prevValueList.get(1);
                prevCtxInput3  = (double) prevValueList.get(2);
                prevCtxInput4  = (double) prevValueList.get(3);
                prevCtxInput5  = (double) prevValueList.get(4);
                prevCtxInput6  = (double) prevValueList.get(5);
                prevCtxInput7  = (double) prevValueList.get(6);
                prevCtxInput8  = (double) prevValueList.get(7);
                prevCtxOutput1 = (double) prevValueList.get(8);
                prevCtxOutput2 = (double) prevValueList.get(9);
                prevCtxOutput3 = (double) prevValueList.get(10);
                prevCtxOutput4 = (double) prevValueList.get(11);
                prevCtxOutput5 = (double) prevValueList.get(12);
                prevCtxOutput6 = (double) prevValueList.get(13);
                prevCtxOutput7 = (double) prevValueList.get(14);
                prevCtxOutput8 = (double) prevValueList.get(15);
            }
			
            //Actual Values. Mark all Values as -5.
            double ctxInput1Diff  = -5D;
            double ctxInput2Diff  = -5D;
            double ctxInput3Diff  = -5D;
            double ctxInput4Diff  = -5D;
            double ctxInput5Diff  = -5D;
            double ctxInput6Diff  = -5D;
            double ctxInput7Diff  = -5D;
            double ctxInput8Diff  = -5D;

            double ctxOutput1Diff = -5D;
            double ctxOutput2Diff = -5D;
            double ctxOutput3Diff = -5D;
            double ctxOutput4Diff = -5D;
            double ctxOutput5Diff = -5D;
            double ctxOutput6Diff = -5D;
            double ctxOutput7Diff = -5D;
            double ctxOutput8Diff = -5D;

            // A difference is taken only when timeSinceLastTest, the previous value and the
            // current value are all non-negative. For example, previous 1000 and current 1500 give
            // 500, while a previous value of -5 leaves -5.
            if( !(timeSinceLastTest < 0 || prevCtxInput1 < 0 || ctxInput1 < 0) ) {
                ctxInput1Diff  = ctxInput1  - prevCtxInput1;
            }
            if( !(timeSinceLastTest < 0 || prevCtxInput2 < 0 || ctxInput2 < 0) ) {
                ctxInput2Diff  = ctxInput2  - prevCtxInput2;
            }
            if( !(timeSinceLastTest < 0 || prevCtxInput3 < 0 || ctxInput3 < 0) ) {
                ctxInput3Diff  = ctxInput3  - prevCtxInput3;
            }
            if( !(timeSinceLastTest < 0 || prevCtxInput4 < 0 || ctxInput4 < 0) ) {
                ctxInput4Diff  = ctxInput4  - prevCtxInput4;
            }
            if( !(timeSinceLastTest < 0 || prevCtxInput5 < 0 || ctxInput5 < 0) ) {
                ctxInput5Diff  = ctxInput5  - prevCtxInput5;
            }
            if( !(timeSinceLastTest < 0 || prevCtxInput6 < 0 || ctxInput6 < 0) ) {
                ctxInput6Diff  = ctxInput6  - prevCtxInput6;
            }
            if( !(timeSinceLastTest < 0 || prevCtxInput7 < 0 || ctxInput7 < 0) ) {
                ctxInput7Diff  = ctxInput7  - prevCtxInput7;
            }
            if( !(timeSinceLastTest < 0 || prevCtxInput8 < 0 || ctxInput8 < 0) ) {
                ctxInput8Diff  = ctxInput8  - prevCtxInput8;
            }

            // The outputs follow the same rule as the inputs. Each slot is judged on its own, so
            // one null counter does not affect the other fifteen.
            if( !(timeSinceLastTest < 0 || prevCtxOutput1 < 0 || ctxOutput1 < 0) ) {
                ctxOutput1Diff = ctxOutput1 - prevCtxOutput1;
            }
            if( !(timeSinceLastTest < 0 || prevCtxOutput2 < 0 || ctxOutput2 < 0) ) {
                ctxOutput2Diff = ctxOutput2 - prevCtxOutput2;
            }
            if( !(timeSinceLastTest < 0 || prevCtxOutput3 < 0 || ctxOutput3 < 0) ) {
                ctxOutput3Diff = ctxOutput3 - prevCtxOutput3;
            }
            if( !(timeSinceLastTest < 0 || prevCtxOutput4 < 0 || ctxOutput4 < 0) ) {
                ctxOutput4Diff = ctxOutput4 - prevCtxOutput4;
            }
            if( !(timeSinceLastTest < 0 || prevCtxOutput5 < 0 || ctxOutput5 < 0) ) {
                ctxOutput5Diff = ctxOutput5 - prevCtxOutput5;
            }
            if( !(timeSinceLastTest < 0 || prevCtxOutput6 < 0 || ctxOutput6 < 0) ) {
                ctxOutput6Diff = ctxOutput6 - prevCtxOutput6;
            }
            if( !(timeSinceLastTest < 0 || prevCtxOutput7 < 0 || ctxOutput7 < 0) ) {
                ctxOutput7Diff = ctxOutput7 - prevCtxOutput7;
            }
            if( !(timeSinceLastTest < 0 || prevCtxOutput8 < 0 || ctxOutput8 < 0) ) {
                ctxOutput8Diff = ctxOutput8 - prevCtxOutput8;
            }
			
            //Converting value to MBytes
            if( ctxInput2Diff > 0 ) {
                ctxInput2Diff /= _1024power2;
            }
            if( ctxInput4Diff > 0 ) {
                ctxInput4Diff /= _1024power2;
            }
			
            // The new baseline is built only after every difference has been computed, so the
            // subtraction above always uses the previous sample. It saves raw values, not
            // differences, and -5 for null counters, so that slot reports -5 again on the next
            // call.
            prevValueList  = new ArrayList();
            prevValueList.add(new Double(ctxInput1));
            prevValueList.add(new Double(ctxInput2));
            prevValueList.add(new Double(ctxInput3));
            prevValueList.add(new Double(ctxInput4));
            prevValueList.add(new Double(ctxInput5));
            prevValueList.add(new Double(ctxInput6));
            prevValueList.add(new Double(ctxInput7));
            prevValueList.add(new Double(ctxInput8));
            prevValueList.add(new Double(ctxOutput1));
            prevValueList.add(new Double(ctxOutput2));
            prevValueList.add(new Double(ctxOutput3));
            prevValueList.add(new Double(ctxOutput4));
            prevValueList.add(new Double(ctxOutput5));
            prevValueList.add(new Double(ctxOutput6));
            prevValueList.add(new Double(ctxOutput7));
            prevValueList.add(new Double(ctxOutput8));
			
            //Send the differences
            ArrayList alist = new ArrayList();
            alist.add(new Double(ctxInput1Diff));
            alist.add(new Double(ctxInput2Diff));
            alist.add(new Double(ctxInput3Diff));
            alist.add(new Double(ctxInput4Diff));
            alist.add(new Double(ctxInput5Diff));
            alist.add(new Double(ctxInput6Diff));
            alist.add(new Double(ctxInput7Diff));
            alist.add(new Double(ctxInput8Diff));
            alist.add(new Double(ctxOutput1Diff));
            alist.add(new Double(ctxOutput2Diff));
            alist.add(new Double(ctxOutput3Diff));
            alist.add(new Double(ctxOutput4Diff));
            alist.add(new Double(ctxOutput5Diff));
            alist.add(new Double(ctxOutput6Diff));
            alist.add(new Double(ctxOutput7Diff));
            alist.add(new Double(ctxOutput8Diff));
            // The sixteen differences go out only when the sample passed the failure and length
            // checks.
            addNewMeasure(alist);
        } catch (Exception e) {
            // If an exception is thrown before the new baseline is assigned, prevValueList keeps
            // the earlier sample. The error goes to standard output, to the error file with its
            // stack trace, and to standard error, and it is not rethrown.
            System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
            String errorString = EgInstallInfo.getStackTraceAsString(e);
            logToErrorFile("ERROR", entity, errorString);
            e.printStackTrace();
        }
    }
}
