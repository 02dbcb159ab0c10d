/*
 * Reports, for each cache policy listed under reportingName in cachePolicyHash, how far two
 * counters grew since the previous run. Each policy gets a two-value row through addNewMeasure
 * keyed by policy name. Positions 0 and 1 of each policy's list are read as Long. prevValueHash
 * keeps last run's pair as Doubles and is rebuilt every run, so only policies present now keep a
 * baseline. An absent or empty table clears all baselines.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsCachePTest extends CtxNsTestBase
{
	/**
	 * Maps a policy name to a two-element list of last run's values in source order. Stored lists
	 * with fewer than two values are ignored when read.
	 */
	private Hashtable prevValueHash=new Hashtable();

   public CtxNsCachePTest(String[] paramList)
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
         if((cachePolicyHash!=null) && (cachePolicyHash.containsKey(reportingName)))
         {
            policyTable=(Hashtable)cachePolicyHash.get(reportingName);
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
         double currbiHits=-5;
         double prevBiHits=-5;
         double deltaBiHits=-5;

         double currproHits=-5;
         double prevProHits=-5;
         double deltaProHits=-5;


         Enumeration keys=policyTable.keys();
         while(keys.hasMoreElements())
         {
            policyName=(String)keys.nextElement();
            dataList=(ArrayList)policyTable.get(policyName);
            // Policies with fewer than two values produce no row and leave no baseline for the
            // next run.
            if((dataList ==null) || (dataList.size()<2)) continue;

            currbiHits=-5;
            currproHits=-5;
            prevBiHits=-5;
            prevProHits=-5;
            if(dataList.get(0) !=null)
            {
               // A non-Long value throws ClassCastException. prevValueHash then keeps last run's
               // baselines, because it is only replaced after the loop.
               currbiHits=((Long)dataList.get(0)).doubleValue();
            }
            if(dataList.get(1) !=null)
            {
               currproHits=((Long)dataList.get(1)).doubleValue();
            }

            if((prevValueHash!=null) && (prevValueHash.containsKey(policyName)))
            {
               // dataList is reused here for the stored pair; the current values were already
               // copied out above.
               dataList=(ArrayList)prevValueHash.get(policyName);
               if((dataList !=null) && (dataList.size()>=2))
               {
                  prevBiHits=((Double)dataList.get(0)).doubleValue();
                  prevProHits=((Double)dataList.get(1)).doubleValue();
               }
            }
            deltaBiHits=-5;
            deltaProHits=-5;
            // Each delta is gated on its own baseline and current value. Example: a prev value of 40
            // and a current value of 55 give 15; a prev or current value of -5 gives -5.
            if((timeSinceLastTest<0) || (prevBiHits<0) || (currbiHits<0))
            {
               deltaBiHits=-5;
            }
            else
            {
               deltaBiHits=currbiHits-prevBiHits;
            }
            if((timeSinceLastTest<0) || (prevProHits<0) || (currproHits<0))
            {
               deltaProHits=-5;
            }
            else
            {
               deltaProHits=currproHits-prevProHits;
            }


            // A null current value is stored as -5, so that counter's next delta is -5 as well.
            dataList=new ArrayList();
            dataList.add(new Double(currbiHits));
            dataList.add(new Double(currproHits));
            tempHash.put(policyName, dataList);

            measureList=new ArrayList();
            measureList.add(new Double(deltaBiHits));
            measureList.add(new Double(deltaProHits));
            addNewMeasure(policyName, measureList);

         }
         // Policies seen last run but absent from this one are dropped here.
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
