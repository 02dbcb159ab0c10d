/*
 * Reports how much four IPsec counters for one reporting name grew since the previous poll.
 * computeMeasures calls collectMetrics, reads four Long totals from ipSecHash and turns nulls into
 * -5. It subtracts the totals saved in prevValueList, passes the four deltas to addNewMeasure and
 * keeps the new totals for the next call.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsIpSecTest extends CtxNsTestBase{
        
    /**
     * Holds the previous poll's four totals as Doubles in list order. It is empty at start and
     * after a poll without data, which makes every delta -5.
     */
    private ArrayList prevValueList = new ArrayList();

    public CtxNsIpSecTest(String[] arguments) {
        super(arguments);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    public void computeMeasures(Hashtable measureTable) {
        try{
            collectMetrics();
            ArrayList ipSecList = null;
            if((ipSecHash !=null) && (ipSecHash.containsKey(reportingName))){
                ipSecList = (ArrayList)ipSecHash.get(reportingName);        
            }
            // A missing or short list also clears prevValueList, so the first poll after a gap
            // reports -5 instead of a delta spanning the gap.
            if((ipSecList==null) || (ipSecList.size()<4)){
                System.out.println("[" + entity + "] ipSecList is NULL or length is Zero. So return!");
                prevValueList = new ArrayList();
                return;
            }
            Long decryptedTLong = (Long)ipSecList.get(0);
            Long encryptedTLong = (Long)ipSecList.get(1);
            Long decryptedBytesLong = (Long)ipSecList.get(2);
            Long encryptedBytesLong =(Long)ipSecList.get(3);
            
            double decryptedT = -5.0;
            if (decryptedTLong != null){
                decryptedT = decryptedTLong.doubleValue();
            }
            double encryptedT = -5.0;
            if (encryptedTLong != null){
                encryptedT = encryptedTLong.doubleValue();
            }
            double decryptedBytes = -5.0;
            if (decryptedBytesLong != null){
                decryptedBytes = decryptedBytesLong.doubleValue();
            }
            double encryptedBytes = -5.0;
            if (encryptedBytesLong != null){
                encryptedBytes = encryptedBytesLong.doubleValue();
            }

        
            double prevValue1 = -5.0;
            double prevValue2 = -5.0;
            double prevValue3 = -5.0;
            double prevValue4 = -5.0;
            // With fewer than four saved values, all previous values stay at -5.
            if ((prevValueList != null)&& (prevValueList.size()>=4)){
                prevValue1 = ((Double)prevValueList.get(0)).doubleValue();
                prevValue2 = ((Double)prevValueList.get(1)).doubleValue();
                prevValue3 = ((Double)prevValueList.get(2)).doubleValue();
                prevValue4 = ((Double)prevValueList.get(3)).doubleValue();
            }
            
            double tempDelta1 = -5;
            double tempDelta2 = -5;
            double tempDelta3 = -5;
            double tempDelta4 = -5;

                  // -5 when timeSinceLastTest, the previous total or the current total is
                  // negative, otherwise current minus previous: 5000 then 5600 gives 600.
                  tempDelta1 = (timeSinceLastTest <0 || prevValue1 <0 || decryptedT <0) ? -5 : (decryptedT - prevValue1);
                  tempDelta2 = (timeSinceLastTest <0 || prevValue2 <0 || encryptedT <0) ? -5 : (encryptedT - prevValue2);
            tempDelta3 = (timeSinceLastTest <0 || prevValue3 <0 || decryptedBytes <0) ? -5 : (decryptedBytes - prevValue3);
            tempDelta4 = (timeSinceLastTest <0 || prevValue4 <0 || encryptedBytes <0) ? -5 : (encryptedBytes - prevValue4);
            // Only the first two deltas are divided by 1024*1024, and only when positive (2097152
            // becomes 2.0); the third and fourth deltas are reported unscaled.
            if(tempDelta1 > 0){
                tempDelta1 = tempDelta1/(1024.0*1024.0);
            }
              if(tempDelta2 > 0){
                tempDelta2 = tempDelta2/(1024.0*1024.0);
            }
            // A fresh list replaces the old one, so the saved values always come from a single
            // poll.
            prevValueList = new ArrayList();
            prevValueList.add(new Double(decryptedT));
            prevValueList.add(new Double(encryptedT));
            prevValueList.add(new Double(decryptedBytes));
            prevValueList.add(new Double(encryptedBytes));
            
            ArrayList measures = new ArrayList();
            measures.add(new Double(tempDelta1));
            measures.add(new Double(tempDelta2));
            measures.add(new Double(tempDelta3));
            measures.add(new Double(tempDelta4));
            addNewMeasure(measures);
        }
        catch(Exception e)
            {
                // prevValueList is not touched here, so it keeps whatever it held when the
                // exception was thrown.
                System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method "  + e);
                String stackTraceStr = EgInstallInfo.getStackTraceAsString(e) ;
                logToErrorFile("ERROR", entity, stackTraceStr);
                e.printStackTrace();
            }
    }

}
