/*
 * Turns a row of 34 cumulative SSL readings into one row of measures per test run; the row is
 * looked up by reporting name in sslHash after collectMetrics runs. The first four readings and
 * the two plain-byte totals are reported as they stand. The rest are reported as differences from
 * the previous run, whose values are kept between runs in prevValueList. The byte counters at
 * indexes 26 and 27 also become two rates and a combined throughput. measureCount decides how many
 * of the 37 possible values reach addNewMeasure, and any reading or difference that cannot be
 * formed is reported as -5.0.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Each instance keeps its own snapshot, so differences are tracked per test object. Fetching, the
 * interval in timeSinceLastTest, logging and publishing are all inherited rather than declared
 * here.
 */
public class CtxNsSslTest extends CtxNsTestBase  {
   
   /**
    * Snapshot of the 30 cumulative readings from the last run that had data, stored as Double
    * values at indexes 0 to 29 in the order written near the end of computeMeasures. It is
    * replaced by a new list on each run with data and by an empty list when no data arrives. The
    * run after such a gap therefore finds fewer than 30 entries and reports every difference as
    * -5.0.
    */
   private ArrayList prevValueList = new ArrayList(); 
   
   /**
    * The raw arguments go to the base constructor first, as Java requires, before the fields below
    * are touched.
    */
   public CtxNsSslTest(String arg[]) {
      super(arg);
      // Hands the inherited measureCount back to setMeasureCount; computeMeasures later reads
      // measureCount to decide whether to append the six and then the three optional values.
      setMeasureCount(measureCount);      
      isNewDynamicInfoTest = true;      
   }

   /**
    * Runs once per test cycle: it reads the current row, takes differences against prevValueList,
    * stores the new snapshot, then builds and publishes the values row. It returns early without
    * publishing when the row is absent or short, and it logs and swallows any exception.
    */
   public void computeMeasures(Hashtable measureTable) {
      // Boxed readings taken straight from dynamicInfo; a null entry stays null and is skipped
      // when the doubles are filled in.
      Long dhGenTime = null;
      Long dhComputeTime = null;
      Long peHandShakeTime = null;
      Long peEncodeAppDataTime = null;
      Long peDecodeAppDataTime = null;
      Long dhGenCount = null;
      Long dhComputeSuccessCount = null;
      Long dhComputeFailureCount = null;
      Long peHandShakeCount = null;
      Long peHandShakeFailedCount = null;
      Long peHandShakePartialCnt = null;
      Long peEncodeAppDataCount = null;
      Long peDecodeAppDataCount = null;
      Long peDecodeAppDataFailedCnt = null;
      Long sslFatalAlertRecvCnt = null;
      Long sslFatalAlertSentCnt = null;
      Long sslInstanceCount = null;
      Long sslInstanceActive = null;
      Long peSessionResumed = null;
      Long peSessionNotResumed = null;
      Long peSessionCacheHit = null;
      Long peSessionCacheMiss = null;
      Long peSessionReuseOnNewEngine = null;
      Long peRemoveSessionCnt = null;
      Long decryptPlainBytes = null;
      Long encryptPlainBytes = null;
      Long dhGenBytes = null;
      Long decryptEncryptedBytes = null;
      Long peSessionAdded = null;
      Long peSessionCypherTls10 =null;
      Long peSessionCypherTls11 =null;
      Long peSessionCypherTls12 =null;
      Long peSessionCypherSslv2 =null;
      Long peSessionCypherSslv3 =null;

      // Each current value starts at -5.0, so a null reading keeps that marker and fails every
      // later less-than-zero test, which blocks its difference.
      double cur_dhGenTime = -5.0;
      double cur_dhComputeTime = -5.0;
      double cur_peHandShakeTime = -5.0;
      double cur_peEncodeAppDataTime = -5.0;
      double cur_peDecodeAppDataTime = -5.0;
      double cur_dhGenCount = -5.0;
      double cur_dhComputeSuccessCount = -5.0;
      double cur_dhComputeFailureCount = -5.0;
      double cur_peHandShakeCount = -5.0;
      double cur_peHandShakeFailedCount = -5.0;
      double cur_peHandShakePartialCnt = -5.0;
      double cur_peEncodeAppDataCount = -5.0;
      double cur_peDecodeAppDataCount = -5.0;
      double cur_peDecodeAppDataFailedCnt = -5.0;
      double cur_sslFatalAlertRecvCnt = -5.0;
      double cur_sslFatalAlertSentCnt = -5.0;
      double cur_sslInstanceCount = -5.0;
      double cur_sslInstanceActive = -5.0;
      double cur_peSessionResumed = -5.0;
      double cur_peSessionNotResumed = -5.0;
      double cur_peSessionCacheHit = -5.0;
      double cur_peSessionCacheMiss = -5.0;
      double cur_peSessionReuseOnNewEngine = -5.0;
      double cur_peRemoveSessionCnt = -5.0;
      double cur_decryptPlainBytes = -5.0;
      double cur_encryptPlainBytes = -5.0;
      double cur_dhGenBytes = -5.0;
      double cur_decryptEncryptedBytes = -5.0;
      double cur_peSessionAdded = -5.0;
      double cur_peSessionCypherTls10 = -5.0;
      double cur_peSessionCypherTls11 = -5.0;
      double cur_peSessionCypherTls12 = -5.0;
      double cur_peSessionCypherSslv2 = -5.0;
      double cur_peSessionCypherSslv3 = -5.0;
      
      // Only 30 readings carry over between runs. The first four are published as current values
      // and never stored, so the previous list starts at peDecodeAppDataTime.
      double prev_peDecodeAppDataTime = -5.0;
      double prev_dhGenCount = -5.0;
      double prev_dhComputeSuccessCount = -5.0;
      double prev_dhComputeFailureCount = -5.0;
      double prev_peHandShakeCount = -5.0;
      double prev_peHandShakeFailedCount = -5.0;
      double prev_peHandShakePartialCnt = -5.0;
      double prev_peEncodeAppDataCount = -5.0;
      double prev_peDecodeAppDataCount = -5.0;
      double prev_peDecodeAppDataFailedCnt = -5.0;
      double prev_sslFatalAlertRecvCnt = -5.0;
      double prev_sslFatalAlertSentCnt = -5.0;
      double prev_sslInstanceCount = -5.0;
      double prev_sslInstanceActive = -5.0;
      double prev_peSessionResumed = -5.0;
      double prev_peSessionNotResumed = -5.0;
      double prev_peSessionCacheHit = -5.0;
      double prev_peSessionCacheMiss = -5.0;
      double prev_peSessionReuseOnNewEngine = -5.0;
      double prev_peRemoveSessionCnt = -5.0;
      double prev_decryptPlainBytes = -5.0;
      double prev_encryptPlainBytes = -5.0;
      double prev_dhGenBytes = -5.0;
      double prev_decryptEncryptedBytes = -5.0;
      double prev_peSessionAdded = -5.0;
      double prev_peSessionCypherTls10 = -5.0;
      double prev_peSessionCypherTls11 = -5.0;
      double prev_peSessionCypherTls12 = -5.0;
      double prev_peSessionCypherSslv2 = -5.0;
      double prev_peSessionCypherSslv3 = -5.0;

      // Differences start at -5.0 and keep it unless the interval and both readings are
      // non-negative.
      double delta_peDecodeAppDataTime = -5.0;
      double delta_dhGenCount= -5.0;
      double delta_dhComputeSuccessCount = -5.0;
      double delta_dhComputeFailureCount = -5.0;
      double delta_peHandShakeCount = -5.0;
      double delta_peHandShakeFailedCount = -5.0;
      double delta_peHandShakePartialCnt = -5.0;
      double delta_peEncodeAppDataCount = -5.0;
      double delta_peDecodeAppDataCount = -5.0;
      double delta_peDecodeAppDataFailedCnt = -5.0;
      double delta_sslFatalAlertRecvCnt = -5.0;
      double delta_sslFatalAlertSentCnt = -5.0;
      double delta_sslInstanceCount = -5.0;
      double delta_sslInstanceActive = -5.0;
      double delta_peSessionResumed = -5.0;
      double delta_peSessionNotResumed = -5.0;
      double delta_peSessionCacheHit = -5.0;
      double delta_peSessionCacheMiss = -5.0;
      double delta_peSessionReuseOnNewEngine = -5.0;
      double delta_peRemoveSessionCnt = -5.0;
      double delta_decryptPlainBytes = -5.0;
      double delta_encryptPlainBytes = -5.0;
      double delta_dhGenBytes = -5.0;
      double delta_decryptEncryptedBytes = -5.0;
      double delta_peSessionAdded = -5.0;
      double delta_peSessionCypherTls10 = -5.0;
      double delta_peSessionCypherTls11 = -5.0;
      double delta_peSessionCypherTls12 = -5.0;
      double delta_peSessionCypherSslv2 = -5.0;
      double delta_peSessionCypherSslv3 = -5.0;
      // The rates start at 0.0 rather than -5.0, so a byte difference that is negative or marked
      // missing adds nothing to throughput.
      double inSsl = 0.0;
      double outSsl = 0.0;
      double throughput = 0.0;
      
      try {
         
         // sslHash is consulted only after collectMetrics returns, so the lookup sees whatever
         // that call left in it this cycle.
         collectMetrics();
         ArrayList dynamicInfo = null;
         // Rows are keyed by reportingName; a null map or a missing key leaves dynamicInfo null.
         if(sslHash != null && sslHash.containsKey(reportingName)) {
            dynamicInfo = (ArrayList)sslHash.get(reportingName);
         }
         // Fewer than 34 entries counts as no data: the snapshot is cleared and nothing is
         // published. So after a run that gets, say, 20 entries, the next full run has no previous
         // values and all its differences come out as -5.0.
         if(dynamicInfo == null || dynamicInfo.size() < 34) {
            prevValueList = new ArrayList();
            return;
         }
         // Positions are fixed: entry n of dynamicInfo always feeds the same measure. A non-Long
         // entry throws ClassCastException here, which the catch block handles before
         // prevValueList is replaced, so the previous snapshot survives to the next run.
         dhGenTime = (Long)dynamicInfo.get(0);
         dhComputeTime = (Long)dynamicInfo.get(1);
         peHandShakeTime = (Long)dynamicInfo.get(2);
         peEncodeAppDataTime = (Long)dynamicInfo.get(3);
         peDecodeAppDataTime = (Long)dynamicInfo.get(4);
         dhGenCount = (Long)dynamicInfo.get(5);
         dhComputeSuccessCount = (Long)dynamicInfo.get(6);
         dhComputeFailureCount = (Long)dynamicInfo.get(7);
         peHandShakeCount = (Long)dynamicInfo.get(8);
         peHandShakeFailedCount = (Long)dynamicInfo.get(9);
         peHandShakePartialCnt = (Long)dynamicInfo.get(10);
         peEncodeAppDataCount = (Long)dynamicInfo.get(11);
         peDecodeAppDataCount = (Long)dynamicInfo.get(12);
         peDecodeAppDataFailedCnt = (Long)dynamicInfo.get(13);
         sslFatalAlertRecvCnt = (Long)dynamicInfo.get(14);
         sslFatalAlertSentCnt = (Long)dynamicInfo.get(15);
         sslInstanceCount = (Long)dynamicInfo.get(16);
         sslInstanceActive = (Long)dynamicInfo.get(17);
         peSessionResumed = (Long)dynamicInfo.get(18);
         peSessionNotResumed = (Long)dynamicInfo.get(19);
         peSessionCacheHit = (Long)dynamicInfo.get(20);
         peSessionCacheMiss = (Long)dynamicInfo.get(21);
         peSessionReuseOnNewEngine = (Long)dynamicInfo.get(22);
         peRemoveSessionCnt = (Long)dynamicInfo.get(23);
         decryptPlainBytes = (Long)dynamicInfo.get(24);
         encryptPlainBytes = (Long)dynamicInfo.get(25);  
         dhGenBytes = (Long)dynamicInfo.get(26);
         decryptEncryptedBytes = (Long)dynamicInfo.get(27);        
         peSessionAdded = (Long)dynamicInfo.get(28);
         peSessionCypherTls10 = (Long)dynamicInfo.get(29);
         peSessionCypherTls11 = (Long)dynamicInfo.get(30);
         peSessionCypherTls12 = (Long)dynamicInfo.get(31);
         peSessionCypherSslv2 = (Long)dynamicInfo.get(32);
         peSessionCypherSslv3 = (Long)dynamicInfo.get(33);

         // Each present reading is widened to double; absent ones keep -5.0.
         if(dhGenTime != null) {
            cur_dhGenTime = dhGenTime.doubleValue();
         }
         if(dhComputeTime != null) {
            cur_dhComputeTime = dhComputeTime.doubleValue();
         }
         if(peHandShakeTime != null) {
            cur_peHandShakeTime = peHandShakeTime.doubleValue();
         }
         if(peEncodeAppDataTime != null) {
            cur_peEncodeAppDataTime = peEncodeAppDataTime.doubleValue();
         }
         if(peDecodeAppDataTime != null) {
            cur_peDecodeAppDataTime = peDecodeAppDataTime.doubleValue();
         }
         if(dhGenCount != null) {
            cur_dhGenCount = dhGenCount.doubleValue();
         }
         if(dhComputeSuccessCount != null) {
            cur_dhComputeSuccessCount = dhComputeSuccessCount.doubleValue();
         }
         if(dhComputeFailureCount != null) {
            cur_dhComputeFailureCount = dhComputeFailureCount.doubleValue();
         }
         if(peHandShakeCount != null) {
            cur_peHandShakeCount = peHandShakeCount.doubleValue();
         }
         if(peHandShakeFailedCount != null) {
            cur_peHandShakeFailedCount = peHandShakeFailedCount.doubleValue();
         }
         if(peHandShakePartialCnt != null) {
            cur_peHandShakePartialCnt = peHandShakePartialCnt.doubleValue();
         }
         if(peEncodeAppDataCount != null) {
            cur_peEncodeAppDataCount = peEncodeAppDataCount.doubleValue();
         }
         if(peDecodeAppDataCount != null) {
            cur_peDecodeAppDataCount = peDecodeAppDataCount.doubleValue();
         }
         if(peDecodeAppDataFailedCnt != null) {
            cur_peDecodeAppDataFailedCnt = peDecodeAppDataFailedCnt.doubleValue();
         }
         if(sslFatalAlertRecvCnt != null) {
            cur_sslFatalAlertRecvCnt = sslFatalAlertRecvCnt.doubleValue();
         }
         if(sslFatalAlertSentCnt != null) {
            cur_sslFatalAlertSentCnt = sslFatalAlertSentCnt.doubleValue();
         }
         if(sslInstanceCount != null) {
            cur_sslInstanceCount = sslInstanceCount.doubleValue();
         }
         if(sslInstanceActive != null) {
            cur_sslInstanceActive = sslInstanceActive.doubleValue();
         }
         if(peSessionResumed != null) {
            cur_peSessionResumed = peSessionResumed.doubleValue();
         }
         if(peSessionNotResumed != null) {
            cur_peSessionNotResumed = peSessionNotResumed.doubleValue();
         }
         if(peSessionCacheHit != null) {
            cur_peSessionCacheHit = peSessionCacheHit.doubleValue();
         }
         if(peSessionCacheMiss != null) {
            cur_peSessionCacheMiss = peSessionCacheMiss.doubleValue();
         }
         if(peSessionReuseOnNewEngine != null) {
            cur_peSessionReuseOnNewEngine = peSessionReuseOnNewEngine.doubleValue();
         }
         if(peRemoveSessionCnt != null) {
            cur_peRemoveSessionCnt = peRemoveSessionCnt.doubleValue();
         }
         if(decryptPlainBytes != null) {
            cur_decryptPlainBytes = decryptPlainBytes.doubleValue();
         }
         if(encryptPlainBytes != null) {
            cur_encryptPlainBytes = encryptPlainBytes.doubleValue();
         }
         if(dhGenBytes != null) {
            cur_dhGenBytes = dhGenBytes.doubleValue();
         }
         if(decryptEncryptedBytes != null) {
            cur_decryptEncryptedBytes = decryptEncryptedBytes.doubleValue();
         }
         if(peSessionAdded != null) {
            cur_peSessionAdded = peSessionAdded.doubleValue();
         }
         if(peSessionCypherTls10 != null) {
            cur_peSessionCypherTls10 = peSessionCypherTls10.doubleValue();
         }
         if(peSessionCypherTls11 != null) {
            cur_peSessionCypherTls11 = peSessionCypherTls11.doubleValue();
         }
         if(peSessionCypherTls12 != null) {
            cur_peSessionCypherTls12 = peSessionCypherTls12.doubleValue();
         }
         if(peSessionCypherSslv2 != null) {
            cur_peSessionCypherSslv2 = peSessionCypherSslv2.doubleValue();
         }
         if(peSessionCypherSslv3 != null) {
            cur_peSessionCypherSslv3 = peSessionCypherSslv3.doubleValue();
         }
            
         // On the first run, or after an empty or short snapshot, this block is skipped and every
         // prev value stays -5.0. Indexes 0 to 29 here must match the order of the adds that
         // rebuild the snapshot further down.
         if(prevValueList != null && prevValueList.size() >= 30) {
            prev_peDecodeAppDataTime = ((Double)prevValueList.get(0)).doubleValue();
            prev_dhGenCount = ((Double)prevValueList.get(1)).doubleValue();
            prev_dhComputeSuccessCount = ((Double)prevValueList.get(2)).doubleValue();
            prev_dhComputeFailureCount = ((Double)prevValueList.get(3)).doubleValue();
            prev_peHandShakeCount = ((Double)prevValueList.get(4)).doubleValue();
            prev_peHandShakeFailedCount = ((Double)prevValueList.get(5)).doubleValue();
            prev_peHandShakePartialCnt = ((Double)prevValueList.get(6)).doubleValue();
            prev_peEncodeAppDataCount = ((Double)prevValueList.get(7)).doubleValue();
            prev_peDecodeAppDataCount = ((Double)prevValueList.get(8)).doubleValue();
            prev_peDecodeAppDataFailedCnt = ((Double)prevValueList.get(9)).doubleValue();
            prev_sslFatalAlertRecvCnt = ((Double)prevValueList.get(10)).doubleValue();
            prev_sslFatalAlertSentCnt = ((Double)prevValueList.get(11)).doubleValue();
            prev_sslInstanceCount = ((Double)prevValueList.get(12)).doubleValue();
            prev_sslInstanceActive = ((Double)prevValueList.get(13)).doubleValue();
            prev_peSessionResumed = ((Double)prevValueList.get(14)).doubleValue();
            prev_peSessionNotResumed = ((Double)prevValueList.get(15)).doubleValue();
            prev_peSessionCacheHit = ((Double)prevValueList.get(16)).doubleValue();
            prev_peSessionCacheMiss = ((Double)prevValueList.get(17)).doubleValue();
            prev_peSessionReuseOnNewEngine = ((Double)prevValueList.get(18)).doubleValue();
            prev_peRemoveSessionCnt = ((Double)prevValueList.get(19)).doubleValue();
            prev_decryptPlainBytes = ((Double)prevValueList.get(20)).doubleValue();
            prev_encryptPlainBytes = ((Double)prevValueList.get(21)).doubleValue();
            prev_dhGenBytes = ((Double)prevValueList.get(22)).doubleValue();
            prev_decryptEncryptedBytes = ((Double)prevValueList.get(23)).doubleValue();
            prev_peSessionAdded = ((Double)prevValueList.get(24)).doubleValue();
            prev_peSessionCypherTls10 = ((Double)prevValueList.get(25)).doubleValue();
            prev_peSessionCypherTls11 = ((Double)prevValueList.get(26)).doubleValue();
            prev_peSessionCypherTls12 = ((Double)prevValueList.get(27)).doubleValue();
            prev_peSessionCypherSslv2 = ((Double)prevValueList.get(28)).doubleValue();
            prev_peSessionCypherSslv3 = ((Double)prevValueList.get(29)).doubleValue();
         }
            
         // A negative timeSinceLastTest means no usable interval, so no difference is taken. A
         // missing current or previous value also leaves the delta at -5.0.
         if(timeSinceLastTest < 0.0 || (prev_peDecodeAppDataTime < 0.0) || (cur_peDecodeAppDataTime < 0.0))
            delta_peDecodeAppDataTime = -5.0;
         else
            delta_peDecodeAppDataTime = cur_peDecodeAppDataTime - prev_peDecodeAppDataTime;

         // Example: prev_dhGenCount 120 and cur_dhGenCount 150 with timeSinceLastTest 60.0 give a
         // difference of 30. The interval only gates the difference and is not divided into it.
         if(timeSinceLastTest < 0.0 || (prev_dhGenCount < 0.0) || (cur_dhGenCount < 0.0))
            delta_dhGenCount = -5.0;
         else
            delta_dhGenCount = cur_dhGenCount - prev_dhGenCount;

         if(timeSinceLastTest < 0.0 || (prev_dhComputeSuccessCount < 0.0) || (cur_dhComputeSuccessCount < 0.0))
            delta_dhComputeSuccessCount = -5.0;
         else
            delta_dhComputeSuccessCount = cur_dhComputeSuccessCount - prev_dhComputeSuccessCount;

         if(timeSinceLastTest < 0.0 || (prev_dhComputeFailureCount < 0.0) || (cur_dhComputeFailureCount < 0.0))
            delta_dhComputeFailureCount = -5.0;
         else
            delta_dhComputeFailureCount = cur_dhComputeFailureCount - prev_dhComputeFailureCount;

         if(timeSinceLastTest < 0.0 || (prev_peHandShakeCount < 0.0) || (cur_peHandShakeCount < 0.0))
            delta_peHandShakeCount = -5.0;
         else
            delta_peHandShakeCount = cur_peHandShakeCount - prev_peHandShakeCount;

         if(timeSinceLastTest < 0.0 || (prev_peHandShakeFailedCount < 0.0) || (cur_peHandShakeFailedCount < 0.0))
            delta_peHandShakeFailedCount = -5.0;
         else
            delta_peHandShakeFailedCount = cur_peHandShakeFailedCount - prev_peHandShakeFailedCount;

         if(timeSinceLastTest < 0.0 || (prev_peHandShakePartialCnt < 0.0) || (cur_peHandShakePartialCnt < 0.0))
            delta_peHandShakePartialCnt = -5.0;
         else
            delta_peHandShakePartialCnt = cur_peHandShakePartialCnt - prev_peHandShakePartialCnt;

         if(timeSinceLastTest < 0.0 || (prev_peEncodeAppDataCount < 0.0) || (cur_peEncodeAppDataCount < 0.0))
            delta_peEncodeAppDataCount = -5.0;
         else
            delta_peEncodeAppDataCount = cur_peEncodeAppDataCount - prev_peEncodeAppDataCount;

         if(timeSinceLastTest < 0.0 || (prev_peDecodeAppDataCount < 0.0) || (cur_peDecodeAppDataCount < 0.0))
            delta_peDecodeAppDataCount = -5.0;
         else
            delta_peDecodeAppDataCount = cur_peDecodeAppDataCount - prev_peDecodeAppDataCount;

         if(timeSinceLastTest < 0.0 || (prev_peDecodeAppDataFailedCnt < 0.0) || (cur_peDecodeAppDataFailedCnt < 0.0))
            delta_peDecodeAppDataFailedCnt = -5.0;
         else
            delta_peDecodeAppDataFailedCnt = cur_peDecodeAppDataFailedCnt - prev_peDecodeAppDataFailedCnt;

         if(timeSinceLastTest < 0.0 || (prev_sslFatalAlertRecvCnt < 0.0) || (cur_sslFatalAlertRecvCnt < 0.0))
            delta_sslFatalAlertRecvCnt = -5.0;
         else
            delta_sslFatalAlertRecvCnt = cur_sslFatalAlertRecvCnt - prev_sslFatalAlertRecvCnt;

         if(timeSinceLastTest < 0.0 || (prev_sslFatalAlertSentCnt < 0.0) || (cur_sslFatalAlertSentCnt < 0.0))
            delta_sslFatalAlertSentCnt = -5.0;
         else
            delta_sslFatalAlertSentCnt = cur_sslFatalAlertSentCnt - prev_sslFatalAlertSentCnt;

         // Instance counts are differenced in the same way, so a current value below the previous
         // one, say 9 after 12, yields -3 rather than the -5.0 marker.
         if(timeSinceLastTest < 0.0 || (prev_sslInstanceCount < 0.0) || (cur_sslInstanceCount < 0.0))
            delta_sslInstanceCount = -5.0;
         else
            delta_sslInstanceCount = cur_sslInstanceCount - prev_sslInstanceCount;

         if(timeSinceLastTest < 0.0 || (prev_sslInstanceActive < 0.0) || (cur_sslInstanceActive < 0.0))
            delta_sslInstanceActive = -5.0;
         else
            delta_sslInstanceActive = cur_sslInstanceActive - prev_sslInstanceActive;

         if(timeSinceLastTest < 0.0 || (prev_peSessionResumed < 0.0) || (cur_peSessionResumed < 0.0))
            delta_peSessionResumed = -5.0;
         else
            delta_peSessionResumed = cur_peSessionResumed - prev_peSessionResumed;

         if(timeSinceLastTest < 0.0 || (prev_peSessionNotResumed < 0.0) || (cur_peSessionNotResumed < 0.0))
            delta_peSessionNotResumed = -5.0;
         else
            delta_peSessionNotResumed = cur_peSessionNotResumed - prev_peSessionNotResumed;

         if(timeSinceLastTest < 0.0 || (prev_peSessionCacheHit < 0.0) || (cur_peSessionCacheHit < 0.0))
            delta_peSessionCacheHit = -5.0;
         else
            delta_peSessionCacheHit = cur_peSessionCacheHit - prev_peSessionCacheHit;

         if(timeSinceLastTest < 0.0 || (prev_peSessionCacheMiss < 0.0) || (cur_peSessionCacheMiss < 0.0))
            delta_peSessionCacheMiss = -5.0;
         else
            delta_peSessionCacheMiss = cur_peSessionCacheMiss - prev_peSessionCacheMiss;

         if(timeSinceLastTest < 0.0 || (prev_peSessionReuseOnNewEngine < 0.0) || (cur_peSessionReuseOnNewEngine < 0.0))
            delta_peSessionReuseOnNewEngine = -5.0;
         else
            delta_peSessionReuseOnNewEngine = cur_peSessionReuseOnNewEngine - prev_peSessionReuseOnNewEngine;

         if(timeSinceLastTest < 0.0 || (prev_peRemoveSessionCnt < 0.0) || (cur_peRemoveSessionCnt < 0.0))
            delta_peRemoveSessionCnt = -5.0;
         else
            delta_peRemoveSessionCnt = cur_peRemoveSessionCnt - prev_peRemoveSessionCnt;

         // Byte counters follow the same rule. The dhGenBytes and decryptEncryptedBytes
         // differences feed the rate block further down, so a -5.0 or negative result there
         // decides whether a rate is computed at all.
         if(timeSinceLastTest < 0.0 || (prev_decryptPlainBytes < 0.0) || (cur_decryptPlainBytes < 0.0))
            delta_decryptPlainBytes = -5.0;
         else
            delta_decryptPlainBytes = cur_decryptPlainBytes - prev_decryptPlainBytes;

         if(timeSinceLastTest < 0.0 || (prev_encryptPlainBytes < 0.0) || (cur_encryptPlainBytes < 0.0))
            delta_encryptPlainBytes = -5.0;
         else
            delta_encryptPlainBytes = cur_encryptPlainBytes - prev_encryptPlainBytes;

         if(timeSinceLastTest < 0.0 || (prev_dhGenBytes < 0.0) || (cur_dhGenBytes < 0.0))
            delta_dhGenBytes = -5.0;
         else
            delta_dhGenBytes = cur_dhGenBytes - prev_dhGenBytes;

         if(timeSinceLastTest < 0.0 || (prev_decryptEncryptedBytes < 0.0) || (cur_decryptEncryptedBytes < 0.0))
            delta_decryptEncryptedBytes = -5.0;
         else
            delta_decryptEncryptedBytes = cur_decryptEncryptedBytes - prev_decryptEncryptedBytes;

         if(timeSinceLastTest < 0.0 || (prev_peSessionAdded < 0.0) || (cur_peSessionAdded < 0.0))
            delta_peSessionAdded = -5.0;
         else
            delta_peSessionAdded = cur_peSessionAdded - prev_peSessionAdded;

         // The six differences from here on reach the output only when measureCount is above 28.
         if(timeSinceLastTest < 0.0 || (prev_peSessionCypherTls10 < 0.0) || (cur_peSessionCypherTls10 < 0.0))
            delta_peSessionCypherTls10 = -5.0;
         else
            delta_peSessionCypherTls10 = cur_peSessionCypherTls10 - prev_peSessionCypherTls10;

         if(timeSinceLastTest < 0.0 || (prev_peSessionCypherTls11 < 0.0) || (cur_peSessionCypherTls11 < 0.0))
            delta_peSessionCypherTls11 = -5.0;
         else
            delta_peSessionCypherTls11 = cur_peSessionCypherTls11 - prev_peSessionCypherTls11;

         if(timeSinceLastTest < 0.0 || (prev_peSessionCypherTls12 < 0.0) || (cur_peSessionCypherTls12 < 0.0))
            delta_peSessionCypherTls12 = -5.0;
         else
            delta_peSessionCypherTls12 = cur_peSessionCypherTls12 - prev_peSessionCypherTls12;

         if(timeSinceLastTest < 0.0 || (prev_peSessionCypherSslv2 < 0.0) || (cur_peSessionCypherSslv2 < 0.0))
            delta_peSessionCypherSslv2 = -5.0;
         else
            delta_peSessionCypherSslv2 = cur_peSessionCypherSslv2 - prev_peSessionCypherSslv2;

         if(timeSinceLastTest < 0.0 || (prev_peSessionCypherSslv3 < 0.0) || (cur_peSessionCypherSslv3 < 0.0))
            delta_peSessionCypherSslv3 = -5.0;
         else
            delta_peSessionCypherSslv3 = cur_peSessionCypherSslv3 - prev_peSessionCypherSslv3;
                       
         // The new snapshot is built only after every difference has been taken, because the reads
         // above need the old list. It always holds 30 entries, including -5.0 for absent
         // readings, so the next run treats those as missing previous values.
         prevValueList = new ArrayList();
         prevValueList.add(new Double(cur_peDecodeAppDataTime));
         prevValueList.add(new Double(cur_dhGenCount));
         prevValueList.add(new Double(cur_dhComputeSuccessCount));
         prevValueList.add(new Double(cur_dhComputeFailureCount));
         prevValueList.add(new Double(cur_peHandShakeCount));
         prevValueList.add(new Double(cur_peHandShakeFailedCount));
         prevValueList.add(new Double(cur_peHandShakePartialCnt));
         prevValueList.add(new Double(cur_peEncodeAppDataCount));
         prevValueList.add(new Double(cur_peDecodeAppDataCount));
         prevValueList.add(new Double(cur_peDecodeAppDataFailedCnt));
         prevValueList.add(new Double(cur_sslFatalAlertRecvCnt));
         prevValueList.add(new Double(cur_sslFatalAlertSentCnt));
         prevValueList.add(new Double(cur_sslInstanceCount));
         prevValueList.add(new Double(cur_sslInstanceActive));
         prevValueList.add(new Double(cur_peSessionResumed));
         prevValueList.add(new Double(cur_peSessionNotResumed));
         prevValueList.add(new Double(cur_peSessionCacheHit));
         prevValueList.add(new Double(cur_peSessionCacheMiss));
         prevValueList.add(new Double(cur_peSessionReuseOnNewEngine));
         prevValueList.add(new Double(cur_peRemoveSessionCnt));
         prevValueList.add(new Double(cur_decryptPlainBytes));
         prevValueList.add(new Double(cur_encryptPlainBytes));
         prevValueList.add(new Double(cur_dhGenBytes));
         prevValueList.add(new Double(cur_decryptEncryptedBytes));
         prevValueList.add(new Double(cur_peSessionAdded));
         prevValueList.add(new Double(cur_peSessionCypherTls10));
         prevValueList.add(new Double(cur_peSessionCypherTls11));
         prevValueList.add(new Double(cur_peSessionCypherTls12));
         prevValueList.add(new Double(cur_peSessionCypherSslv2));
         prevValueList.add(new Double(cur_peSessionCypherSslv3));

         // byte deltas converted to megabits per second
         if(delta_dhGenBytes >= 0.0) {
            // Example: a difference of 2,621,440 bytes is 20,971,520 bits. Dividing by 1024 times
            // 1024 gives 20, and dividing by a timeSinceLastTest of 10.0 gives 2.0. A zero
            // difference skips the division and stays 0.0.
            inSsl = delta_dhGenBytes * 8.0;
            if(inSsl > 0) {
               // A timeSinceLastTest of 0.0 passes the earlier checks and makes this division
               // infinite; checkValue then turns the result into -5.
               inSsl = checkValue(inSsl / (1024.0 * 1024.0) / timeSinceLastTest);
            }
         }
         // outSsl is worked out from the decryptEncryptedBytes difference in the same way as
         // inSsl.
         if(delta_decryptEncryptedBytes >= 0.0) {
            outSsl = delta_decryptEncryptedBytes * 8.0;
            if(outSsl > 0) {
               outSsl = checkValue(outSsl / (1024.0 * 1024.0) / timeSinceLastTest);
            }
         }
         // throughput is the plain sum of the two rates as they stand after checkValue.
         throughput = inSsl + outSsl;
         // Only positive byte differences are rescaled to units of 1024 times 1024 bytes, so
         // 2,621,440 becomes 2.5 while 0 and -5.0 pass through unchanged. This step must run after
         // the rate block, which needs the raw byte counts.
         if(delta_dhGenBytes > 0) {
            delta_dhGenBytes = delta_dhGenBytes / (1024.0 * 1024.0);
         }
         if(delta_decryptEncryptedBytes > 0) {
            delta_decryptEncryptedBytes = delta_decryptEncryptedBytes / (1024.0 * 1024.0);
         }

         // Output order is fixed and positional. Entries 0 to 3 are current readings, 4 to 23 are
         // differences, 24 and 25 are current plain-byte totals, and 26 and 27 are the rescaled
         // byte differences.
         ArrayList values = new ArrayList();  
         // These four readings go out as current values because they never enter prevValueList.
         values.add(new Double(cur_dhGenTime));
         values.add(new Double(cur_dhComputeTime));
         values.add(new Double(cur_peHandShakeTime));
         values.add(new Double(cur_peEncodeAppDataTime));
         values.add(new Double(delta_peDecodeAppDataTime));
         values.add(new Double(delta_dhGenCount));
         values.add(new Double(delta_dhComputeSuccessCount));
         values.add(new Double(delta_dhComputeFailureCount));
         values.add(new Double(delta_peHandShakeCount));
         values.add(new Double(delta_peHandShakeFailedCount));
         values.add(new Double(delta_peHandShakePartialCnt));
         values.add(new Double(delta_peEncodeAppDataCount));
         values.add(new Double(delta_peDecodeAppDataCount));
         values.add(new Double(delta_peDecodeAppDataFailedCnt));
         values.add(new Double(delta_sslFatalAlertRecvCnt));
         values.add(new Double(delta_sslFatalAlertSentCnt));
         values.add(new Double(delta_sslInstanceCount));
         values.add(new Double(delta_sslInstanceActive));
         values.add(new Double(delta_peSessionResumed));
         values.add(new Double(delta_peSessionNotResumed));
         values.add(new Double(delta_peSessionCacheHit));
         values.add(new Double(delta_peSessionCacheMiss));
         values.add(new Double(delta_peSessionReuseOnNewEngine));
         values.add(new Double(delta_peRemoveSessionCnt));
         // The plain-byte totals go out as current values, not as differences.
         values.add(new Double(cur_decryptPlainBytes));
         values.add(new Double(cur_encryptPlainBytes));
         values.add(new Double(delta_dhGenBytes));
         values.add(new Double(delta_decryptEncryptedBytes));
                
         // measureCount picks the row length: 28 values when it is at most 28, 34 when it is above
         // 28 up to 34, and 37 when it is above 34.
         if(measureCount > 28) {
            values.add(new Double(delta_peSessionAdded));
            values.add(new Double(delta_peSessionCypherTls10));
            values.add(new Double(delta_peSessionCypherTls11));
            values.add(new Double(delta_peSessionCypherTls12));
            values.add(new Double(delta_peSessionCypherSslv2));
            values.add(new Double(delta_peSessionCypherSslv3));
            if(measureCount > 34) {
               // outSsl comes before inSsl, and throughput comes last.
               values.add(new Double(outSsl));
               values.add(new Double(inSsl));
               values.add(new Double(throughput));
            }
         }
                
         // Reached only when every step above succeeded; an early return or an exception means no
         // row is published this run.
         addNewMeasure(values);
            
      }  catch (Exception e) {
         System.out.println("[CtxNsSslTest] Exception occured while calling the computeMeasures method " + e);
         logToErrorFile("ERROR", "CtxNsSslTest", EgInstallInfo.getStackTraceAsString(e));
         e.printStackTrace();
      }  
   }
   
   /**
    * Returns values up to 9.99999999999999E14 unchanged and -5 for anything larger. Comparisons
    * with NaN are false and positive infinity exceeds the limit, so both of those also come back
    * as -5.
    */
   private double checkValue(double val) {
      if(val <= 9.99999999999999E14) {
         return val;
      }
      return -5;
   }

   
}
