/*
 * Turns the five cumulative bridge counters stored in bridgeHash under reportingName into
 * differences since the previous run. It reports them as one measure row through addNewMeasure.
 * prevValueList carries the last raw list between calls, so each delta needs two consecutive
 * usable runs. The first run, or the run after an absent or short entry, reports -5 in all five
 * positions. Errors are printed and logged rather than thrown.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsBridgeTest extends CtxNsTestBase {

    /**
     * Previous run's raw counters, held as the same list object bridgeHash supplied. While it is
     * empty there is no baseline.
     */
    private ArrayList prevValueList = new ArrayList();

    public CtxNsBridgeTest(String[] paramList) {
        super(paramList);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable measureTable) {
        try {

            collectMetrics();
            ArrayList bridgeValues = null;
            if ((bridgeHash != null) && (bridgeHash.containsKey(reportingName))) {
                bridgeValues = (ArrayList) bridgeHash.get(reportingName);
            }

            // A missing or short entry also discards the baseline. The next full entry then
            // restarts at -5 instead of differencing against counters from before the gap.
            if ((bridgeValues == null) || (bridgeValues.size() < 5)) {
                prevValueList = new ArrayList();
                return;
            }


            double numIPPackets = -5;
            double numSpanningTree = -5;
            double numUnknownPackets = -5;

            double prevIPPkts = -5;
            double prevSpanTree = -5;
            double prevUnknown = -5;

            double estMacTimeOut = -5;
            double estInfReuseCnt = -5;

            double prevMacTimeout = -5;
            double prevInfReuseCnt = -5;

            // Positions 0 to 4 must hold Double objects. Any other type throws ClassCastException,
            // which the catch logs, and the baseline stays unreplaced.
            numIPPackets = ((Double) bridgeValues.get(0)).doubleValue();
            numSpanningTree = ((Double) bridgeValues.get(1)).doubleValue();
            numUnknownPackets = ((Double) bridgeValues.get(2)).doubleValue();
            estMacTimeOut = ((Double) bridgeValues.get(3)).doubleValue();
            estInfReuseCnt = ((Double) bridgeValues.get(4)).doubleValue();

            // The baseline is read only when it holds exactly five values. An entry with more than
            // five elements passes the check above and is stored whole, so the following run
            // reports -5.
            if ((prevValueList != null) && (prevValueList.size() == 5)) {
                prevIPPkts = ((Double) prevValueList.get(0)).doubleValue();
                prevSpanTree = ((Double) prevValueList.get(1)).doubleValue();
                prevUnknown = ((Double) prevValueList.get(2)).doubleValue();
                prevMacTimeout = ((Double) prevValueList.get(3)).doubleValue();
                prevInfReuseCnt = ((Double) prevValueList.get(4)).doubleValue();
            }

            double deltaIP = -5;
            double deltaSpan = -5;
            double deltaUnknown = -5;
            double deltaMac = -5;
            double deltaInfRate = -5;


            // Each delta needs a non-negative timeSinceLastTest and a non-negative baseline; the
            // current value is not checked. Example: a previous count of 100 and a current count
            // of 130 give 30.
            deltaIP = ((timeSinceLastTest < 0) || (prevIPPkts < 0)) ? -5 : (numIPPackets - prevIPPkts);
            deltaSpan = ((timeSinceLastTest < 0) || (prevSpanTree < 0)) ? -5 : (numSpanningTree - prevSpanTree);
            deltaUnknown = ((timeSinceLastTest < 0) || (prevUnknown < 0)) ? -5 : (numUnknownPackets - prevUnknown);

            deltaMac = ((timeSinceLastTest < 0) || (prevMacTimeout < 0)) ? -5 : (estMacTimeOut - prevMacTimeout);
            deltaInfRate = ((timeSinceLastTest < 0) || (prevInfReuseCnt < 0)) ? -5 : (estInfReuseCnt - prevInfReuseCnt);

            // Stored before reporting so that this run's raw values become the next baseline.
            prevValueList = bridgeValues;

            ArrayList measureList = new ArrayList();
            measureList.add(new Double(deltaIP));
            measureList.add(new Double(deltaSpan));
            measureList.add(new Double(deltaUnknown));
            measureList.add(new Double(deltaMac));
            measureList.add(new Double(deltaInfRate));

            addNewMeasure(measureList);

        }
        catch (Exception exception) {
            System.out.println("[CtxNsBridgeTest] Exception occured while calling the computeMeasures method " + exception);
            logToErrorFile("ERROR", "CtxNsBridgeTest", EgInstallInfo.getStackTraceAsString(exception));
            exception.printStackTrace();
        }
    }

}
