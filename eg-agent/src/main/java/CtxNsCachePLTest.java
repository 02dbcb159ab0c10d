/*
 * Reports, for each cache policy label listed under reportingName in cachePolicyLabelHash, how
 * much its single counter grew since the previous run, through addNewMeasure keyed by label name.
 * prevValueHash maps each label to a one-element list holding last run's value. It is rebuilt from
 * scratch each run, so a label that disappears loses its baseline and restarts at -5 when it
 * returns. An absent or empty table clears every baseline.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsCachePLTest extends CtxNsTestBase
{
	/**
	 * Maps a label name to a one-element list holding last run's counter as a Double. It is
	 * replaced wholesale at the end of each run that completes.
	 */
	private Hashtable prevValueHash=new Hashtable();

   public CtxNsCachePLTest(String[] paramList)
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
         if((cachePolicyLabelHash!=null) && (cachePolicyLabelHash.containsKey(reportingName)))
         {
            policyTable=(Hashtable)cachePolicyLabelHash.get(reportingName);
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
         double deltaHits=-5;

         double currDynValue=0;
         double prevDynValue=-5;

         Enumeration keys=policyTable.keys();
         while(keys.hasMoreElements())
         {
            policyName=(String)keys.nextElement();
            dataList=(ArrayList)policyTable.get(policyName);
            // Labels without data are skipped and not copied into tempHash, so their baseline is
            // dropped.
            if((dataList ==null) || (dataList.size()<1)) continue;

            currDynValue=-5;
            prevDynValue=-5;
            if(dataList.get(0) !=null)
            {
               // A null entry keeps -5, which is saved as the new baseline, so the next run also
               // reports -5 for this label.
               currDynValue=((Long)dataList.get(0)).doubleValue();
            }

            if((prevValueHash!=null) && (prevValueHash.containsKey(policyName)))
            {
               dataList=(ArrayList)prevValueHash.get(policyName);
               if((dataList !=null) && (dataList.size()>=1))
               {
                  prevDynValue=((Double)dataList.get(0)).doubleValue();
               }
            }

            deltaHits=-5;
            // Example: 200 last run and 260 now give 60. A negative baseline or a negative current
            // value gives -5.
            if((timeSinceLastTest<0) || (prevDynValue<0) || (currDynValue<0))
            {
               deltaHits=-5;
            }
            else
            {
               deltaHits=currDynValue-prevDynValue;
            }
            dataList=new ArrayList();
            dataList.add(new Double(currDynValue));
            tempHash.put(policyName, dataList);

            measureList=new ArrayList();

            measureList.add(new Double(deltaHits));

            addNewMeasure(policyName, measureList);
         }

         // Swapped in only after every label is processed. An exception midway keeps the old
         // baselines for all labels.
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
