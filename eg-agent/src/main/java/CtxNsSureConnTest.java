/*
 * Reports the change in ten connection readings between test runs. After collectMetrics, the row
 * for reportingName is taken from scHash and each reading is differenced against the snapshot held
 * in prevValueList. The snapshot is then replaced and the ten differences go to addNewMeasure. A
 * missing reading, a missing previous value or a negative interval makes that difference -5.0, and
 * a row with fewer than ten entries clears the snapshot and publishes nothing.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Follows the same read, difference, store and publish cycle as CtxNsSslTest, but reports every
 * reading as a difference, with no current values, rates or length switch.
 */
public class CtxNsSureConnTest extends CtxNsTestBase  {
   
   /**
    * Holds the ten readings of the last run with data, as Double values at indexes 0 to 9 in the
    * order added near the end of computeMeasures. An empty list means the next run has no previous
    * values.
    */
   private ArrayList prevValueList = new ArrayList(); 
   
   /**
    * Passes the arguments to the base class and hands the inherited measureCount to
    * setMeasureCount.
    */
   public CtxNsSureConnTest(String arg[]) {
      super(arg);
      setMeasureCount(measureCount);      
      isNewDynamicInfoTest = true;      
   }

   /**
    * Reads, differences, stores and publishes in that order; an early return or an exception
    * leaves the run without a published row.
    */
   public void computeMeasures(Hashtable measureTable) {
      Long inConn = null;
      Long pendingConn = null;
      Long totalInConnAccepted = null;
      Long totalInConnConsumed = null;
      Long totalInConnDropped = null;
      Long totalActivation = null;
      Long totalLoadBalReq = null;
      Long totalDeActivation = null;
      Long totalProtTimeOuts = null;
      Long totalProgrammaticDeActivation = null;

      // A -5.0 start marks a reading as absent until its Long is found to be non-null.
      double cur_inConn = -5.0;
      double cur_pendingConn = -5.0;
      double cur_totalInConnAccepted = -5.0;
      double cur_totalInConnConsumed = -5.0;
      double cur_totalInConnDropped = -5.0;
      double cur_totalActivation = -5.0;
      double cur_totalLoadBalReq = -5.0;
      double cur_totalDeActivation = -5.0;
      double cur_totalProtTimeOuts = -5.0;
      double cur_totalProgrammaticDeActivation = -5.0;

      double prev_inConn = -5.0;
      double prev_pendingConn = -5.0;
      double prev_totalInConnAccepted = -5.0;
      double prev_totalInConnConsumed = -5.0;
      double prev_totalInConnDropped = -5.0;
      double prev_totalActivation = -5.0;
      double prev_totalLoadBalReq = -5.0;
      double prev_totalDeActivation = -5.0;
      double prev_totalProtTimeOuts = -5.0;
      double prev_totalProgrammaticDeActivation = -5.0;


      // Each difference stays -5.0 unless the interval and both readings are non-negative.
      double delta_inConn = -5.0;
      double delta_pendingConn = -5.0;
      double delta_totalInConnAccepted = -5.0;
      double delta_totalInConnConsumed = -5.0;
      double delta_totalInConnDropped = -5.0;
      double delta_totalActivation = -5.0;
      double delta_totalLoadBalReq = -5.0;
      double delta_totalDeActivation = -5.0;
      double delta_totalProtTimeOuts = -5.0;
      double delta_totalProgrammaticDeActivation = -5.0;

      
      try {
         
         // scHash is read only after collectMetrics returns, so the lookup sees what that call
         // left behind this cycle.
         collectMetrics();
         ArrayList dynamicInfo = null;
         if(scHash != null && scHash.containsKey(reportingName)) {
            dynamicInfo = (ArrayList)scHash.get(reportingName);
         }
         // Fewer than ten entries is treated as no data, and the cleared snapshot makes every
         // difference -5.0 on the next full run.
         if(dynamicInfo == null || dynamicInfo.size() < 10) {
            prevValueList = new ArrayList();
            return;
         }
         
         // A non-Long entry throws ClassCastException here, before prevValueList is replaced, so
         // the old snapshot stays for the next run.
         inConn = (Long)dynamicInfo.get(0);
         pendingConn = (Long)dynamicInfo.get(1);
         totalInConnAccepted = (Long)dynamicInfo.get(2);
         totalInConnConsumed = (Long)dynamicInfo.get(3);
         totalInConnDropped =  (Long)dynamicInfo.get(4);
         totalActivation =  (Long)dynamicInfo.get(5);
         totalLoadBalReq =  (Long)dynamicInfo.get(6);
         totalDeActivation =  (Long)dynamicInfo.get(7);
         totalProtTimeOuts =  (Long)dynamicInfo.get(8);
         totalProgrammaticDeActivation =  (Long)dynamicInfo.get(9);
        
         
         // Present readings are widened to double; null ones keep -5.0.
         if(inConn != null) {
            cur_inConn  = inConn.doubleValue();
         }
         if(pendingConn != null) {
            cur_pendingConn  = pendingConn.doubleValue();
         }
        if(totalInConnAccepted != null) {
            cur_totalInConnAccepted  = totalInConnAccepted.doubleValue();
         }
        if(totalInConnConsumed != null) {
            cur_totalInConnConsumed  = totalInConnConsumed.doubleValue();
         }
        if(totalInConnDropped != null) {
            cur_totalInConnDropped  = totalInConnDropped.doubleValue();
         }
        if(totalActivation != null) {
            cur_totalActivation  = totalActivation.doubleValue();
         }
        if(totalLoadBalReq != null) {
            cur_totalLoadBalReq  = totalLoadBalReq.doubleValue();
         }
        if(totalDeActivation != null) {
            cur_totalDeActivation  = totalDeActivation.doubleValue();
         }
        if(totalProtTimeOuts != null) {
            cur_totalProtTimeOuts  = totalProtTimeOuts.doubleValue();
         }
        if(totalProgrammaticDeActivation != null) {
            cur_totalProgrammaticDeActivation  = totalProgrammaticDeActivation.doubleValue();
         }
        // Skipped on the first run or after a cleared snapshot, leaving every prev value at -5.0;
        // indexes 0 to 9 must match the add order below.
        if(prevValueList != null && prevValueList.size() >= 10) {
               
                prev_inConn = ((Double)prevValueList.get(0)).doubleValue();
                prev_pendingConn = ((Double)prevValueList.get(1)).doubleValue();
                prev_totalInConnAccepted = ((Double)prevValueList.get(2)).doubleValue();
                prev_totalInConnConsumed = ((Double)prevValueList.get(3)).doubleValue();
                prev_totalInConnDropped = ((Double)prevValueList.get(4)).doubleValue();
                prev_totalActivation = ((Double)prevValueList.get(5)).doubleValue();
                prev_totalLoadBalReq = ((Double)prevValueList.get(6)).doubleValue();
                prev_totalDeActivation = ((Double)prevValueList.get(7)).doubleValue();
                prev_totalProtTimeOuts = ((Double)prevValueList.get(8)).doubleValue();
                prev_totalProgrammaticDeActivation = ((Double)prevValueList.get(9)).doubleValue();
                                    
            }
            
                 // inConn and pendingConn are differenced like the totals, so a drop from 40 to 25
                 // gives -15 rather than the current 25. The interval gates each difference but
                 // does not divide it.
                 if(timeSinceLastTest < 0.0 || (prev_inConn < 0.0) || (cur_inConn < 0.0))
                    delta_inConn = -5.0;
                 else
                    delta_inConn = cur_inConn - prev_inConn;

                 if(timeSinceLastTest < 0.0 || (prev_pendingConn < 0.0) || (cur_pendingConn < 0.0))
                    delta_pendingConn = -5.0;
                 else
                    delta_pendingConn = cur_pendingConn - prev_pendingConn;
    
                 if(timeSinceLastTest < 0.0|| (prev_totalInConnAccepted < 0.0) || (cur_totalInConnAccepted < 0.0))
                    delta_totalInConnAccepted = -5.0;
                 else
                    delta_totalInConnAccepted = cur_totalInConnAccepted - prev_totalInConnAccepted;
                     
                 if(timeSinceLastTest < 0.0|| (prev_totalInConnConsumed < 0.0) || (cur_totalInConnConsumed < 0.0))
                     delta_totalInConnConsumed = -5.0;
                 else
                     delta_totalInConnConsumed = cur_totalInConnConsumed - prev_totalInConnConsumed;

                 if(timeSinceLastTest < 0.0|| (prev_totalInConnDropped < 0.0) || (cur_totalInConnDropped < 0.0))
                     delta_totalInConnDropped = -5.0;
                 else
                     delta_totalInConnDropped = cur_totalInConnDropped - prev_totalInConnDropped;
    
                 if(timeSinceLastTest < 0.0|| (prev_totalActivation < 0.0) || (cur_totalActivation < 0.0))
                     delta_totalActivation = -5.0;
                 else
                     delta_totalActivation = cur_totalActivation - prev_totalActivation;

                if(timeSinceLastTest < 0.0|| (prev_totalLoadBalReq < 0.0) || (cur_totalLoadBalReq < 0.0))
                     delta_totalLoadBalReq = -5.0;
                 else
                     delta_totalLoadBalReq = cur_totalLoadBalReq - prev_totalLoadBalReq;
                     
                if(timeSinceLastTest < 0.0|| (prev_totalDeActivation < 0.0) || (cur_totalDeActivation < 0.0))
                     delta_totalDeActivation = -5.0;
                 else
                     delta_totalDeActivation = cur_totalDeActivation - prev_totalDeActivation;

                if(timeSinceLastTest < 0.0|| (prev_totalProtTimeOuts < 0.0) || (cur_totalProtTimeOuts < 0.0))
                     delta_totalProtTimeOuts = -5.0;
                 else
                     delta_totalProtTimeOuts = cur_totalProtTimeOuts - prev_totalProtTimeOuts;

                if(timeSinceLastTest < 0.0|| (prev_totalProgrammaticDeActivation < 0.0) || (cur_totalProgrammaticDeActivation < 0.0))
                     delta_totalProgrammaticDeActivation = -5.0;
                 else
                     delta_totalProgrammaticDeActivation = cur_totalProgrammaticDeActivation - prev_totalProgrammaticDeActivation;

                                   
            // The snapshot is rebuilt after all differences are taken and always holds ten
            // entries, with -5.0 for absent readings.
            prevValueList = new ArrayList();
                    prevValueList.add(new Double(cur_inConn));
                    prevValueList.add(new Double(cur_pendingConn));
                    prevValueList.add(new Double(cur_totalInConnAccepted));
                    prevValueList.add(new Double(cur_totalInConnConsumed));
                    prevValueList.add(new Double(cur_totalInConnDropped));
                    prevValueList.add(new Double(cur_totalActivation));
                    prevValueList.add(new Double(cur_totalLoadBalReq));
                    prevValueList.add(new Double(cur_totalDeActivation));
                    prevValueList.add(new Double(cur_totalProtTimeOuts));
                    prevValueList.add(new Double(cur_totalProgrammaticDeActivation));
			
                
                // Values follow the dynamicInfo order, one difference per reading.
                ArrayList values = new ArrayList();  
                values.add(new Double(delta_inConn));
                values.add(new Double(delta_pendingConn));
                values.add(new Double(delta_totalInConnAccepted));
                values.add(new Double(delta_totalInConnConsumed));
                values.add(new Double(delta_totalInConnDropped));
                values.add(new Double(delta_totalActivation));
                values.add(new Double(delta_totalLoadBalReq));
                values.add(new Double(delta_totalDeActivation));
                values.add(new Double(delta_totalProtTimeOuts));
                values.add(new Double(delta_totalProgrammaticDeActivation));
                
                addNewMeasure(values);
                                      
      }  catch (Exception e) {
         System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
         String stack = EgInstallInfo.getStackTraceAsString(e);
         logToErrorFile("ERROR", entity, stack);
         e.printStackTrace();
      }  
   }
   
   
   
}
