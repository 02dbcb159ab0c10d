/*
 * Computes, for each compression policy listed under reportingName in compressionPolicyHash, the
 * growth of the two counters at positions 0 and 1 since the previous run. It reports the pair
 * through addNewMeasure under the policy name. prevValueHash carries last run's raw pair between
 * calls and is replaced by tempHash once every policy is handled. A first sighting, a null current
 * value or a missing baseline reports -5 for that counter. An empty or absent table wipes all
 * baselines.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsCmpPolicyTest extends CtxNsTestBase
{
	/**
	 * Maps a policy name to the pair of last run's counters as Doubles. It starts empty, so the
	 * first run reports -5 for every policy.
	 */
	private Hashtable prevValueHash=new Hashtable();

   public CtxNsCmpPolicyTest(String[] paramList)
   {
      super(paramList);
      setMeasureCount(measureCount);
      isNewDynamicInfoTest=true;
   }

   public void computeMeasures(Hashtable measureTable)
   {
		try
	   {

         collectMetrics();
         Hashtable policyTable=null;
         if((compressionPolicyHash!=null) && (compressionPolicyHash.containsKey(reportingName)))
         {
            policyTable=(Hashtable)compressionPolicyHash.get(reportingName);
         }

         if((policyTable==null) || (policyTable.size()==0))
         {
            prevValueHash=new Hashtable();
            return;
         }


	      ArrayList measureList=null;
	      ArrayList dataList=null;

         Hashtable tempHash=new Hashtable();

	      String policyName=null;

         double currNumBytesIn=-5;
         double currNumBytesOut=-5;

         double prevBytesIn=-5;
         double prevBytesOut=-5;

         double deltaBytesIn=-5;
         double deltaBytesOut=-5;


         Enumeration keys=policyTable.keys();
         while(keys.hasMoreElements())
         {
            policyName=(String)keys.nextElement();
            dataList=(ArrayList)policyTable.get(policyName);
            // Policies with fewer than two values get no row and are left out of the next
            // baseline.
            if((dataList ==null) || (dataList.size()<2)) continue;

            currNumBytesIn=-5;
            currNumBytesOut=-5;
            prevBytesIn=-5;
            prevBytesOut=-5;
            if(dataList.get(0) !=null)
            {
               // Long values are widened to double. A null slot leaves -5, and that -5 is also
               // saved as the baseline below.
               currNumBytesIn=((Long)dataList.get(0)).doubleValue();
            }
            if(dataList.get(1) !=null)
            {
               currNumBytesOut=((Long)dataList.get(1)).doubleValue();
            }

            if((prevValueHash!=null) && (prevValueHash.containsKey(policyName)))
            {
               dataList=(ArrayList)prevValueHash.get(policyName);
               if((dataList !=null) && (dataList.size()>=2))
               {
                  prevBytesIn=((Double)dataList.get(0)).doubleValue();
                  prevBytesOut=((Double)dataList.get(1)).doubleValue();
               }
            }

            deltaBytesIn=-5;
            deltaBytesOut=-5;
            // The two counters are gated independently, so one can report a delta while the other
            // reports -5. Example: 1000 then 1500 bytes in give 500, while a missing previous
            // bytes-out value gives -5.
            if((timeSinceLastTest<0) || (prevBytesIn<0) || (currNumBytesIn<0))
            {
               deltaBytesIn=-5;
            }
            else
            {
               deltaBytesIn=currNumBytesIn-prevBytesIn;
            }
            if((timeSinceLastTest<0) || (prevBytesOut<0) || (currNumBytesOut<0))
            {
               deltaBytesOut=-5;
            }
            else
            {
               deltaBytesOut=currNumBytesOut-prevBytesOut;
            }

            dataList=new ArrayList();
            dataList.add(new Double(currNumBytesIn));
            dataList.add(new Double(currNumBytesOut));

            tempHash.put(policyName, dataList);

            measureList=new ArrayList();
            measureList.add(new Double(deltaBytesIn));
            measureList.add(new Double(deltaBytesOut));
            addNewMeasure(policyName, measureList);

         }
         // Replacing rather than merging drops policies absent this run, so their next appearance
         // starts over at -5.
         prevValueHash=tempHash;
      }
      catch(Exception exception)
      {
         System.out.println("["+entity+"] Exception occured while calling the computeMeasures method "+exception);
	      String stackTrace=EgInstallInfo.getStackTraceAsString(exception);
         logToErrorFile("ERROR",entity, stackTrace);
         exception.printStackTrace();
      }
   }

}
