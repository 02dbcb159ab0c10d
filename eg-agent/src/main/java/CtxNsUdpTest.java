/*
 * Turns one entry's eight positional UDP values into eight measures per call. It reports the
 * values at indexes 0, 6 and 7 as read. For the five idle values in between, it reports the change
 * since the previous call, keeping their raw readings in prevValueList. collectMetrics must fill
 * failedHash and udpHash, which are keyed by reportingName, before anything is read.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsUdpTest extends CtxNsTestBase {

    /**
     * Either empty or holding exactly five raw idle readings in index order 1 to 5 of the UDP
     * list. Empty means every idle delta of the next call is -5.
     */
    private ArrayList prevValueList = new ArrayList();
    /**
     * Bytes per megabyte, 1024 x 1024, used to scale two of the idle deltas.
     */
    private static double byteToMB = 1048576.0;

    @Override
    public void computeMeasures(java.util.Hashtable measureTable) {

        try {
            collectMetrics();
            // Here the failed check runs before the UDP lookup. A failed entry only clears the
            // baseline, because this class has no first-time flag.
            Boolean failedFlag = (Boolean)failedHash.get(reportingName);
            if (failedFlag != null && failedFlag) {
              prevValueList = new ArrayList(); 
              return;  
            }
            ArrayList<Long> udpList = null;
            
            if (udpHash != null && udpHash.containsKey(reportingName)) {
              udpList = (ArrayList<Long>) udpHash.get(reportingName); 
            }
            
            // Indexes 0 to 7 are read below, so fewer than eight values would throw. A missing or
            // short list clears the baseline and reports nothing.
            if (udpList == null || udpList.size() < 8) { 
              prevValueList = new ArrayList();
              return;
            }
            Long udpConfTbl = (Long)udpList.get(0); 
            Long udpIdle5Tbl = (Long)udpList.get(1);
            Long udpIdle10Tbl = (Long)udpList.get(2); 
            Long udpIdle15Tbl = (Long)udpList.get(3);
            Long udpIdle20Tbl = (Long)udpList.get(4); 
            Long udpIdle25Tbl = (Long)udpList.get(5);
            Long udpVportTableMemSize= (Long)udpList.get(6); 
            Long udpNsPartitionIdle25PlusTbl = (Long)udpList.get(7);
            
            // Null entries become -5.0, which the delta checks below treat as not available.
            double udpConf = udpConfTbl != null ? udpConfTbl.doubleValue() : -5.0;
            double udpIdle5 = udpIdle5Tbl != null ? udpIdle5Tbl.doubleValue() : -5.0;
            double udpIdle10 = udpIdle10Tbl != null ? udpIdle10Tbl.doubleValue() : -5.0;
            double udpIdle15 = udpIdle15Tbl != null ? udpIdle15Tbl.doubleValue() : -5.0;
            double udpIdle20 = udpIdle20Tbl != null ? udpIdle20Tbl.doubleValue() : -5.0;
            double udpIdle25 = udpIdle25Tbl != null ? udpIdle25Tbl.doubleValue() : -5.0;
            double udpMemSize = udpVportTableMemSize != null ? udpVportTableMemSize.doubleValue() : -5.0;
            double udpIdle25Plus = udpNsPartitionIdle25PlusTbl != null ? udpNsPartitionIdle25PlusTbl.doubleValue() : -5.0;           
 
            double udpIdle5Prev = -5;
            double udpIdle10Prev = -5;
            double udpIdle15Prev = -5;
            double udpIdle20Prev = -5;
            double udpIdle25Prev = -5;
            // Requires exactly five stored values. The list is only ever empty or filled with five
            // at the store below, so this is all or nothing.
            if (prevValueList != null && prevValueList.size() == 5) {
              udpIdle5Prev = (Double)prevValueList.get(0);
              udpIdle10Prev = (Double)prevValueList.get(1);
              udpIdle15Prev = (Double)prevValueList.get(2);
              udpIdle20Prev = (Double)prevValueList.get(3);
              udpIdle25Prev = (Double)prevValueList.get(4);
            } 
 
            double udpIdle5Delta = -5.0;
            double udpIdle10Delta = -5.0;
            double udpIdle15Delta = -5.0;
            double udpIdle20Delta = -5.0;
            double udpIdle25Delta = -5.0;
                                              
            // A delta is -5 if timeSinceLastTest, the baseline or the current value is negative.
            // Otherwise it is the plain difference, so 40 now against 25 before gives 15.
            udpIdle5Delta = (timeSinceLastTest < 0) || udpIdle5Prev < 0 || udpIdle5 < 0 ? -5.0 : udpIdle5 - udpIdle5Prev;
            udpIdle10Delta = (timeSinceLastTest < 0) || udpIdle10Prev < 0 || udpIdle10 < 0 ? -5.0 : udpIdle10 - udpIdle10Prev;
            udpIdle15Delta = (timeSinceLastTest < 0) || udpIdle15Prev < 0 || udpIdle15 < 0 ? -5.0 : udpIdle15 - udpIdle15Prev;
            udpIdle20Delta = (timeSinceLastTest < 0) || udpIdle20Prev < 0 || udpIdle20 < 0 ? -5.0 : udpIdle20 - udpIdle20Prev;
            udpIdle25Delta = (timeSinceLastTest < 0) || udpIdle25Prev < 0 || udpIdle25 < 0 ? -5.0 : udpIdle25 - udpIdle25Prev;
  
             
            // Only the first two idle deltas are divided, and only when positive: 1048576 becomes
            // 1.0, while 0, -5 and negative differences stay as they are.
            if (udpIdle5Delta > 0) {
              udpIdle5Delta =  udpIdle5Delta / byteToMB;
            }
            if (udpIdle10Delta > 0) {
              udpIdle10Delta =  udpIdle10Delta / byteToMB;
            }
             
            
            // The baseline stores raw current readings, so the next call's subtraction is
            // unaffected by the scaling above.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(udpIdle5));
            prevValueList.add(new Double(udpIdle10));
            prevValueList.add(new Double(udpIdle15));
            prevValueList.add(new Double(udpIdle20));
            prevValueList.add(new Double(udpIdle25));
             
            
            // Eight slots in a fixed order: configuration value, five idle deltas, memory size and
            // the last value as read. Reordering changes which value goes where in the list given
            // to addNewMeasure.
            ArrayList measureList = new ArrayList();
            measureList.add(new Double(udpConf));            
            measureList.add(new Double(udpIdle5Delta));
            measureList.add(new Double(udpIdle10Delta));
            measureList.add(new Double(udpIdle15Delta));
            measureList.add(new Double(udpIdle20Delta));
            measureList.add(new Double(udpIdle25Delta));
            measureList.add(new Double(udpMemSize));                                                
            measureList.add(new Double(udpIdle25Plus));  
            addNewMeasure(measureList);

        } catch (Exception e) {
            // Any exception ends the call without reporting. It is printed, logged through
            // logToErrorFile with its stack trace, and printed again.
            System.out.println("[CtxNsUdpTest] Exception occured while calling the computeMeasures method " + e);
            logToErrorFile("ERROR", "CtxNsUdpTest",
                    EgInstallInfo.getStackTraceAsString(e));
            e.printStackTrace(); 
        }

    }

    /**
     * Passes the arguments to CtxNsTestBase and sets the inherited measureCount and
     * isNewDynamicInfoTest fields.
     */
    public CtxNsUdpTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }
}
