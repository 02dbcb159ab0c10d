import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Computes per-interval deltas of 23 cumulative counters for the entity named by reportingName and
 * publishes them as one measure row.
 */
public class CtxNsFEOTest extends CtxNsTestBase {

    //Store the previous values of the counters, used to compute deltas
    private ArrayList prevValueList = new ArrayList();

    public CtxNsFEOTest(String[] testArgs) {
        super(testArgs);
        setMeasureCount(measureCount);
        this.isNewDynamicInfoTest = true;
    }

    /**
     * The nsmHash argument is not read; the counters come from feoHash, which collectMetrics
     * fills. Any exception is logged and swallowed, so a failed run publishes nothing and leaves
     * prevValueList as it was.
     */
    public void computeMeasures(Hashtable measureTable) {
        try {
            collectMetrics();
            ArrayList fList = null;
            // The count of 23 is a fixed contract: the counter list, prevValueList, and the
            // published measure list all use the same positions 0 to 22, and adding a counter
            // means changing all of them together.
            if((feoHash != null) && (feoHash.containsKey(reportingName))) {
                fList = (ArrayList) feoHash.get(reportingName);
            }
            // A short list is treated like a missing one, and the previous readings are dropped,
            // so the first good run after this reports -5 for every delta.
            if((fList == null) || (fList.size() < 23)) {
                System.out.println("["+entity+"] feoList is NULL or length is Zero. So return!");
                prevValueList = new ArrayList();                  
                return;
            }

            // A non-Long element here throws ClassCastException, which the catch below absorbs, so
            // the whole run is skipped.
            Long httpRequestsL = (Long)fList.get(0);
            Long httpToServerL = (Long)fList.get(1);
            Long htmlResponsesL = (Long)fList.get(2);
            Long notModifiedResponsesL = (Long)fList.get(3);
            Long httpResponseThroughputL = (Long)fList.get(4);
            Long httpRequestThroughputL = (Long)fList.get(5);
            Long csThroughputSavedL = (Long)fList.get(6);
            Long soCompThroughputSavedL = (Long)fList.get(7);
            Long ccThroughputSavedL = (Long)fList.get(8);
            Long scThroughputSavedL = (Long)fList.get(9);
            Long originalThroughputL = (Long)fList.get(10);
            Long clientThroughputL = (Long)fList.get(11);
            Long serverThroughputL = (Long)fList.get(12);
            Long reuseRequestsL = (Long)fList.get(13);
            Long flightRecorderCapturedL = (Long)fList.get(14);
            Long flightRecorderUsedL = (Long)fList.get(15);
            Long htmlResponsesCacheableL = (Long)fList.get(16);
            Long htmlResponsesCachedL = (Long)fList.get(17);
            Long dhttpResponsesL = (Long)fList.get(18);
            Long ocThroughputSavedL = (Long)fList.get(19);
            Long totalThroughputReqL = (Long)fList.get(20);
            Long prebatchRequestsL = (Long)fList.get(21);
            Long batchRequestsL = (Long)fList.get(22);

            // -5 is the sentinel for "no value"; a null counter stays -5 and is also stored as the
            // previous reading, which makes the next delta for that counter -5 too, because the
            // prev check below treats any negative as missing.
            double dhttpRequestsV = -5;
            double dhttpToServerV = -5;
            double htmlResponsesV = -5;
            double notModifiedResponsesV = -5;
            double htmlResponsesCacheableV = -5;
            double htmlResponsesCachedV = -5;
            double dhttpResponseThroughputV = -5;
            double dhttpRequestThroughputV = -5;
            double csThroughputSavedV = -5;
            double soCompThroughputSavedV = -5;
            double ccThroughputSavedV = -5;
            double scThroughputSavedV = -5;
            double dhttpResponsesV = -5;
            double originalThroughputV = -5;
            double totalThroughputReqV = -5;
            double clientThroughputV = -5;
            double serverThroughputV = -5;
            double reuseRequestsV = -5;
            double flightRecorderUsedV = -5;
            double flightRecorderCapturedV = -5;
            double ocThroughputSavedV = -5;
            double prebatchRequestsV = -5;
            double batchRequestsV = -5;

            if (httpRequestsL != null) {
                dhttpRequestsV = httpRequestsL.doubleValue();
            }

            if (httpToServerL != null) {
                dhttpToServerV = httpToServerL.doubleValue();
            }

            if (htmlResponsesL != null) {
                htmlResponsesV = htmlResponsesL.doubleValue();
            }

            if (notModifiedResponsesL != null) {
                notModifiedResponsesV = notModifiedResponsesL.doubleValue();
            }

            if (httpResponseThroughputL != null) {
                dhttpResponseThroughputV = httpResponseThroughputL.doubleValue();
            }

            if (httpRequestThroughputL != null) {
                dhttpRequestThroughputV = httpRequestThroughputL.doubleValue();
            }

            if (csThroughputSavedL != null) {
                csThroughputSavedV = csThroughputSavedL.doubleValue();
            }

            if (soCompThroughputSavedL != null) {
                soCompThroughputSavedV = soCompThroughputSavedL.doubleValue();
            }

            if (ccThroughputSavedL != null) {
                ccThroughputSavedV = ccThroughputSavedL.doubleValue();
            }

            if (scThroughputSavedL != null) {
                scThroughputSavedV = scThroughputSavedL.doubleValue();
            }

            if (originalThroughputL != null) {
                originalThroughputV = originalThroughputL.doubleValue();
            }

            if (clientThroughputL != null) {
                clientThroughputV = clientThroughputL.doubleValue();
            }

            if (serverThroughputL != null) {
                serverThroughputV = serverThroughputL.doubleValue();
            }

            if (reuseRequestsL != null) {
                reuseRequestsV = reuseRequestsL.doubleValue();
            }

            if (flightRecorderCapturedL != null) {
                flightRecorderCapturedV = flightRecorderCapturedL.doubleValue();
            }
            
            if (flightRecorderUsedL != null) {
                flightRecorderUsedV = flightRecorderUsedL.doubleValue();
            }

            if (htmlResponsesCacheableL != null) {
                htmlResponsesCacheableV = htmlResponsesCacheableL.doubleValue();
            }

            if (htmlResponsesCachedL != null) {
                htmlResponsesCachedV = htmlResponsesCachedL.doubleValue();
            }

            if (dhttpResponsesL != null) {
                dhttpResponsesV = dhttpResponsesL.doubleValue();
            }
            
            if(ocThroughputSavedL != null) {
                ocThroughputSavedV = ocThroughputSavedL.doubleValue();
            }

            if(totalThroughputReqL != null) {
                totalThroughputReqV = totalThroughputReqL.doubleValue();
            }

            if(prebatchRequestsL != null) {
                prebatchRequestsV = prebatchRequestsL.doubleValue();
            }

            if(batchRequestsL != null) {
                batchRequestsV = batchRequestsL.doubleValue();
            }


            double prevValueDhttpRequests = -5;
            double prevValueDhttpToServer = -5;
            double prevValueHtmlResponses = -5;
            double prevValueNotModifiedResponses = -5;
            double prevValueDhttpResponseThroughput = -5;
            double prevValueDhttpRequestThroughput = -5;
            double prevValueCsThroughputSaved = -5;
            double prevValueSoCompThroughputSaved = -5;
            double prevValueCcThroughputSaved = -5;
            double prevValueScThroughputSaved = -5;
            double prevValueOriginalThroughput = -5;
            double prevValueClientThroughput = -5;
            double prevValueServerThroughput = -5;
            double prevValueReuseRequests = -5;
            double prevValueFlightRecorderCaptured = -5;
            double prevValueFlightRecorderUsed = -5;
            double prevValueHtmlResponsesCacheable = -5;
            double prevValueHtmlResponsesCached = -5;
            double prevValueDhttpResponses = -5;
            double prevValueOcThroughputSaved = -5;
            double prevValueTotalThroughputReq = -5;
            double prevValuePrebatchRequests = -5;
            double prevValueBatchRequests = -5;

            // Only a full 23-entry history is used; otherwise every previous value stays -5 and
            // every delta comes out -5.
            if ((prevValueList != null) && (prevValueList.size() >= 23)) {
                prevValueDhttpRequests = ((Double)prevValueList.get(0)).doubleValue();
                prevValueDhttpToServer = ((Double)prevValueList.get(1)).doubleValue();
                prevValueHtmlResponses = ((Double)prevValueList.get(2)).doubleValue();
                prevValueNotModifiedResponses = ((Double)prevValueList.get(3)).doubleValue();
                prevValueDhttpResponseThroughput = (Double)prevValueList.get(4);
                prevValueDhttpRequestThroughput = (Double)prevValueList.get(5);
                prevValueCsThroughputSaved = (Double)prevValueList.get(6);
                prevValueSoCompThroughputSaved = (Double)prevValueList.get(7);
                prevValueCcThroughputSaved = (Double)prevValueList.get(8);
                prevValueScThroughputSaved = (Double)prevValueList.get(9);
                prevValueOriginalThroughput = (Double)prevValueList.get(10);
                prevValueClientThroughput = (Double)prevValueList.get(11);
                prevValueServerThroughput = (Double)prevValueList.get(12);
                prevValueReuseRequests = (Double)prevValueList.get(13);
                prevValueFlightRecorderCaptured = (Double)prevValueList.get(14);
                prevValueFlightRecorderUsed = (Double)prevValueList.get(15);
                prevValueHtmlResponsesCacheable = (Double)prevValueList.get(16);
                prevValueHtmlResponsesCached = (Double)prevValueList.get(17);
                prevValueDhttpResponses = (Double)prevValueList.get(18);
                prevValueOcThroughputSaved = (Double)prevValueList.get(19);
                prevValueTotalThroughputReq = (Double)prevValueList.get(20);
                prevValuePrebatchRequests = (Double)prevValueList.get(21);
                prevValueBatchRequests = (Double)prevValueList.get(22);
            }

            double deltaDhttpRequestsV = -5;
            double deltaDhttpToServerV = -5;
            double deltaHtmlResponsesV = -5;
            double deltaNotModifiedResponsesV = -5;
            double deltaDhttpResponseThroughputV = -5;
            double deltaDhttpRequestThroughputV = -5;
            double deltaCsThroughputSavedV = -5;
            double deltaSoCompThroughputSavedV = -5;
            double deltaCcThroughputSavedV = -5;
            double deltaScThroughputSavedV = -5;
            double deltaOriginalThroughputV = -5;
            double deltaClientThroughputV = -5;
            double deltaServerThroughputV = -5;
            double deltaReuseRequestsV = -5;
            double deltaFlightRecorderUsedV = -5;
            double deltaFlightRecorderCapturedV = -5;
            double deltaHtmlResponsesCacheableV = -5;
            double deltaHtmlResponsesCachedV = -5;
            double deltaDhttpResponsesV = -5;
            double deltaOcThroughputSavedV = -5;
            double deltaTotalThroughputReqV = -5;
            double deltaPrebatchRequestsV = -5;
            double deltaBatchRequestsV = -5;

            // A delta is published only when a previous test ran and the previous and current
            // readings are non-negative. A counter reset gives a negative delta.
            if ((timeSinceLastTest < 0) || (prevValueDhttpRequests < 0) || (dhttpRequestsV < 0)) {
                deltaDhttpRequestsV = -5;
            } else {
                deltaDhttpRequestsV = dhttpRequestsV - prevValueDhttpRequests;
            }

            if ((timeSinceLastTest < 0) || (prevValueDhttpToServer < 0) || (dhttpToServerV < 0)) {
                deltaDhttpToServerV = -5;
            } else {
                deltaDhttpToServerV = dhttpToServerV - prevValueDhttpToServer;
            }

            if ((timeSinceLastTest < 0) || (prevValueHtmlResponses < 0) || (htmlResponsesV < 0)) {
                deltaHtmlResponsesV = -5;
            } else {
                deltaHtmlResponsesV = htmlResponsesV - prevValueHtmlResponses;
            }

            if ((timeSinceLastTest < 0) || (prevValueNotModifiedResponses < 0) || (notModifiedResponsesV < 0)) {
                deltaNotModifiedResponsesV = -5;
            } else {
                deltaNotModifiedResponsesV = notModifiedResponsesV - prevValueNotModifiedResponses;
            }

            if ((timeSinceLastTest < 0) || (prevValueDhttpResponseThroughput < 0) || (dhttpResponseThroughputV < 0)) {
                deltaDhttpResponseThroughputV = -5;
            } else {
                deltaDhttpResponseThroughputV = dhttpResponseThroughputV - prevValueDhttpResponseThroughput;
            }

            if ((timeSinceLastTest < 0) || (prevValueDhttpRequestThroughput < 0) || (dhttpRequestThroughputV < 0)) {
                deltaDhttpRequestThroughputV = -5;
            } else {
                deltaDhttpRequestThroughputV = dhttpRequestThroughputV - prevValueDhttpRequestThroughput;
            }

            if ((timeSinceLastTest < 0) || (prevValueCsThroughputSaved < 0) || (csThroughputSavedV < 0)) {
                deltaCsThroughputSavedV = -5;
            } else {
                deltaCsThroughputSavedV = csThroughputSavedV - prevValueCsThroughputSaved;
            }

            if ((timeSinceLastTest < 0) || (prevValueSoCompThroughputSaved < 0) || (soCompThroughputSavedV < 0)) {
                deltaSoCompThroughputSavedV = -5;
            } else {
                deltaSoCompThroughputSavedV = soCompThroughputSavedV - prevValueSoCompThroughputSaved;
            }

            if ((timeSinceLastTest < 0) || (prevValueCcThroughputSaved < 0) || (ccThroughputSavedV < 0)) {
                deltaCcThroughputSavedV = -5;
            } else {
                deltaCcThroughputSavedV = ccThroughputSavedV - prevValueCcThroughputSaved;
            }

            if ((timeSinceLastTest < 0) || (prevValueScThroughputSaved < 0) || (scThroughputSavedV < 0)) {
                deltaScThroughputSavedV = -5;
            } else {
                deltaScThroughputSavedV = scThroughputSavedV - prevValueScThroughputSaved;
            }

            if ((timeSinceLastTest < 0) || (prevValueOriginalThroughput < 0) || (originalThroughputV < 0)) {
                deltaOriginalThroughputV = -5;
            } else {
                deltaOriginalThroughputV = originalThroughputV - prevValueOriginalThroughput;
            }

            if ((timeSinceLastTest < 0) || (prevValueClientThroughput < 0) || (clientThroughputV < 0)) {
                deltaClientThroughputV = -5;
            } else {
                deltaClientThroughputV = clientThroughputV - prevValueClientThroughput;
            }

            if ((timeSinceLastTest < 0) || (prevValueServerThroughput < 0) || (serverThroughputV < 0)) {
                deltaServerThroughputV = -5;
            } else {
                deltaServerThroughputV = serverThroughputV - prevValueServerThroughput;
            }

            if ((timeSinceLastTest < 0) || (prevValueReuseRequests < 0) || (reuseRequestsV < 0)) {
                deltaReuseRequestsV = -5;
            } else {
                deltaReuseRequestsV = reuseRequestsV - prevValueReuseRequests;
            }

            if ((timeSinceLastTest < 0) || (prevValueFlightRecorderCaptured < 0) || (flightRecorderCapturedV < 0)) {
                deltaFlightRecorderCapturedV = -5;
            } else {
                deltaFlightRecorderCapturedV = flightRecorderCapturedV - prevValueFlightRecorderCaptured;
            }

            if ((timeSinceLastTest < 0) || (prevValueFlightRecorderUsed < 0) || (flightRecorderUsedV < 0)) {
                deltaFlightRecorderUsedV = -5;
            } else {
                deltaFlightRecorderUsedV = flightRecorderUsedV - prevValueFlightRecorderUsed;
            }
            
            
            if ((timeSinceLastTest < 0) || (prevValueHtmlResponsesCacheable < 0) || (htmlResponsesCacheableV < 0)) {
                deltaHtmlResponsesCacheableV = -5;
            } else {
                deltaHtmlResponsesCacheableV = htmlResponsesCacheableV - prevValueHtmlResponsesCacheable;
            }

            if ((timeSinceLastTest < 0) || (prevValueHtmlResponsesCached < 0) || (htmlResponsesCachedV < 0)) {
                deltaHtmlResponsesCachedV = -5;
            } else {
                deltaHtmlResponsesCachedV = htmlResponsesCachedV - prevValueHtmlResponsesCached;
            }

            if ((timeSinceLastTest < 0) || (prevValueDhttpResponses < 0) || (dhttpResponsesV < 0)) {
                deltaDhttpResponsesV = -5;
            } else {
                deltaDhttpResponsesV = dhttpResponsesV - prevValueDhttpResponses;
            }

            if((timeSinceLastTest < 0) || (prevValueOcThroughputSaved < 0) || (ocThroughputSavedV < 0)) {
                deltaOcThroughputSavedV = -5;
            } else {
                deltaOcThroughputSavedV = ocThroughputSavedV - prevValueOcThroughputSaved;
            }

            if((timeSinceLastTest < 0) || (prevValueTotalThroughputReq < 0) || (totalThroughputReqV < 0)) {
                deltaTotalThroughputReqV = -5;
            } else {
                deltaTotalThroughputReqV = totalThroughputReqV - prevValueTotalThroughputReq;
            }

            if((timeSinceLastTest < 0) || (prevValuePrebatchRequests < 0) || (prebatchRequestsV < 0)) {
                deltaPrebatchRequestsV = -5;
            } else {
                deltaPrebatchRequestsV = prebatchRequestsV - prevValuePrebatchRequests;
            }

            if((timeSinceLastTest < 0) || (prevValueBatchRequests < 0) || (batchRequestsV < 0)) {
                deltaBatchRequestsV = -5;
            } else {
                deltaBatchRequestsV = batchRequestsV - prevValueBatchRequests;
            }


            // Raw readings, not deltas, are stored for the next run, in the same order as the
            // measure list below.
            prevValueList = new ArrayList();
            prevValueList.add (new Double(dhttpRequestsV));
            prevValueList.add (new Double(dhttpToServerV));
            prevValueList.add (new Double(htmlResponsesV));
            prevValueList.add (new Double(notModifiedResponsesV));
            prevValueList.add (new Double(dhttpResponseThroughputV));
            prevValueList.add (new Double(dhttpRequestThroughputV));
            prevValueList.add (new Double(csThroughputSavedV));
            prevValueList.add (new Double(soCompThroughputSavedV));
            prevValueList.add (new Double(ccThroughputSavedV));
            prevValueList.add (new Double(scThroughputSavedV));
            prevValueList.add (new Double(originalThroughputV));
            prevValueList.add (new Double(clientThroughputV));
            prevValueList.add (new Double(serverThroughputV));
            prevValueList.add (new Double(reuseRequestsV));
            prevValueList.add (new Double(flightRecorderCapturedV));
            prevValueList.add (new Double(flightRecorderUsedV));
            prevValueList.add (new Double(htmlResponsesCacheableV));
            prevValueList.add (new Double(htmlResponsesCachedV));
            prevValueList.add (new Double(dhttpResponsesV));
            prevValueList.add (new Double(ocThroughputSavedV));
            prevValueList.add (new Double(totalThroughputReqV));
            prevValueList.add (new Double(prebatchRequestsV));
            prevValueList.add (new Double(batchRequestsV));

            // The position of each delta in this list is its measure slot, so the order must match
            // the counter order above.
            ArrayList clientMeasureList = new ArrayList();
            clientMeasureList.add (new Double(deltaDhttpRequestsV));
            clientMeasureList.add (new Double(deltaDhttpToServerV));
            clientMeasureList.add (new Double(deltaHtmlResponsesV));
            clientMeasureList.add (new Double(deltaNotModifiedResponsesV));
            clientMeasureList.add (new Double(deltaDhttpResponseThroughputV));
            clientMeasureList.add (new Double(deltaDhttpRequestThroughputV));
            clientMeasureList.add (new Double(deltaCsThroughputSavedV));
            clientMeasureList.add (new Double(deltaSoCompThroughputSavedV));
            clientMeasureList.add (new Double(deltaCcThroughputSavedV));
            clientMeasureList.add (new Double(deltaScThroughputSavedV));
            clientMeasureList.add (new Double(deltaOriginalThroughputV));
            clientMeasureList.add (new Double(deltaClientThroughputV));
            clientMeasureList.add (new Double(deltaServerThroughputV));
            clientMeasureList.add (new Double(deltaReuseRequestsV));
            clientMeasureList.add (new Double(deltaFlightRecorderCapturedV));
            clientMeasureList.add (new Double(deltaFlightRecorderUsedV));
            clientMeasureList.add (new Double(deltaHtmlResponsesCacheableV));
            clientMeasureList.add (new Double(deltaHtmlResponsesCachedV));
            clientMeasureList.add (new Double(deltaDhttpResponsesV));
            clientMeasureList.add (new Double(deltaOcThroughputSavedV));
            clientMeasureList.add (new Double(deltaTotalThroughputReqV));
            clientMeasureList.add (new Double(deltaPrebatchRequestsV));
            clientMeasureList.add (new Double(deltaBatchRequestsV));

            addNewMeasure(clientMeasureList);
        } catch (Exception ex) {
            System.out.println("["+entity+"] Exception occured while calling the computeMeasures method "+ex);
            String stackTrace = EgInstallInfo.getStackTraceAsString(ex);
            logToErrorFile("ERROR", entity, stackTrace);
            ex.printStackTrace();
        }
    }
}
