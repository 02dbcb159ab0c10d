/*
 * Turns the cache counters gathered for one reporting name into per-poll measures. computeMeasures
 * reads 42 Long entries from cacheHash and turns each into a double, with -5 marking a missing
 * value. It subtracts the total kept from the previous poll to get the change since then, and
 * derives hit, compression, miss and revalidation percentages from those changes. It then stores
 * the new totals in the prev fields and hands 42 doubles to addNewMeasure in a fixed order. The
 * prev fields are the only state carried between calls, so real deltas appear only from the second
 * successful poll onward.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The prev fields belong to the instance, so the deltas mean something only when the same instance
 * is polled repeatedly for the same reportingName.
 */
public class CtxNsIntCacheTest extends CtxNsTestBase{

    /**
     * Every prev field starts at -5, the same marker used for a missing counter; because each
     * delta checks for a previous value below zero, the first poll reports -5 for every delta
     * instead of a whole running total.
     */
    double prevCacheTotHits = -5;
    double prevCacheTotMisses = -5 ;
    double prevCacheTotRequests = -5 ;
    //Hits with 304
    double prevCacheTotNon304Hits = -5 ;
    double prevCacheTot304Hits = -5 ;
    //Response
    double prevCacheTotResponsebytes = -5 ;
    //Compression
    double prevCacheBytesserved = -5;
    /**
     * These hold the byte counters exactly as read; the division by 1024*1024 is applied only to
     * the deltas, never to the stored totals.
     */
    double prevCacheCompressedBytesserved = -5 ;
    //Cache Misses
    double prevCacheTotStoreableMisses = -5.0 ;
    double prevCacheTotNonStoreableMisses = -5  ;
    //Revalidation Misses 
    double prevCacheTotRevalidationMiss = -5 ;
    double prevCacheTotSuccessfulRevalidation = -5.0 ;
    double prevCacheTotfulltoconditionalRequest = -5 ;
    //Excess Cache Memory
    double prevCacheTotExpireatlastbyte = -5 ;
    //Flash Cache
    double prevCacheTotflashcachemisses = -5 ;
    double prevCacheTotflashcachehits = -5 ;
    //Focus Policy
    double prevCacheTotParameterizedInvalidationRequests = -5;
    double prevCacheTotNonparameterizedInvalidationRequests = -5 ;
    double prevCacheTotInvalidationRequests = -5 ;
    double prevCacheTotParameterizedRequests = -5 ;
    double prevCacheTotParameterizedNon304Hits = -5;
    double prevCacheTotParameterized304Hits = -5 ;
    double prevCacheTotParameterizedHits = -5 ;
    //Pet Policy
    double prevCacheTotPetrequests = -5 ;
    double prevCacheTotPetHits = -5 ;
    //BSMON
    double prevCacheErrMemAlloc = -5 ;

    //New metrics
    double prevCacheNumCached = -5 ;
    double prevCacheNumMarker = -5 ;
    double prevCacheCurHits = -5 ;
    double prevCacheCurMisses = -5 ;

    /**
     * Hands the arguments to CtxNsTestBase, then sets the measure count from the inherited
     * measureCount field and sets isNewDynamicInfoTest.
     */
    public CtxNsIntCacheTest(String[] arguments) {
        super(arguments);
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
    }

    /**
     * measureTable is never read; the only output is the list given to addNewMeasure.
     */
    public void computeMeasures(Hashtable measureTable) {
        try{
            // Runs first so that cacheHash is read after this poll's collection rather than
            // holding the previous poll's data.
            collectMetrics();
            ArrayList cacheList = null;
            // A null table or an absent reportingName key leaves cacheList null, which the next
            // check turns into an early return.
            if ((cacheHash !=null)  && (cacheHash.containsKey(reportingName))){
                cacheList = (ArrayList)cacheHash.get(reportingName);        
            }
            // Indexes 0 to 41 are read below, so a list with fewer than 42 entries returns without
            // measures. The prev fields keep their old totals in that case, so the next good
            // poll's deltas span the skipped interval.
            if((cacheList== null) || (cacheList.size()<42 )){
                return;
            }
            // Each entry is cast to Long, and the list position fixes its meaning: 0 total hits, 1
            // total misses, 2 total requests. A non-Long entry throws ClassCastException, which
            // the catch at the end logs, and that poll adds no measures.
            Long totHitsLong = (Long)cacheList.get(0);
            Long totMissesLong = (Long)cacheList.get(1);
            Long totRequestsLong = (Long)cacheList.get(2); 
            //Hits With 304
            Long tempLong1 = (Long)cacheList.get(3);
            Long tempLong2 = (Long)cacheList.get(4);
            Long tempLong3 = (Long)cacheList.get(5);
            Long tempLong4 = (Long)cacheList.get(6);
            //Responses
            Long responseBytesLong = (Long)cacheList.get(7);
            //Compression
            Long bytesServedLong = (Long)cacheList.get(8);
            Long tempLong5 = (Long)cacheList.get(9);
            Long compressedBytesServedLong = (Long)cacheList.get(10);
            //Cache Misses
            Long storeableMissesLong = (Long)cacheList.get(11);
            Long nonStoreableMissesLong = (Long)cacheList.get(12);
            //Revalidation Misses
            Long revalidationMissLong = (Long)cacheList.get(13);
            Long successfulRevalidationLong = (Long)cacheList.get(14);
            Long fullToConditionalLong = (Long)cacheList.get(15);
            //Excess Cache memory
            Long tempLong6 = (Long)cacheList.get(16);
            Long tempLong7 = (Long)cacheList.get(17);
            Long expireAtLastByteLong = (Long)cacheList.get(18);
            //Flash Cache
            Long flashCacheMissesLong = (Long)cacheList.get(19);
            Long flashCacheHitsLong = (Long)cacheList.get(20);
            //Focus Policy
            Long paramInvalidationLong = (Long)cacheList.get(21);
            Long nonparamInvalidationLong = (Long)cacheList.get(22);
            Long invalidationLong = (Long)cacheList.get(23);
            Long paramRequestsLong = (Long)cacheList.get(24);
            Long paramNon304HitsLong = (Long)cacheList.get(25);
            Long param304HitsLong = (Long)cacheList.get(26);
            Long paramHitsLong = (Long)cacheList.get(27);
            //Pet Policy
            Long tempLong8 = (Long)cacheList.get(28);
            Long petRequestsLong = (Long)cacheList.get(29);
            Long petHitsLong = (Long)cacheList.get(30);          
            //BSMON
            Long tempLong9 = (Long)cacheList.get(31);
            Long tempLong10 = (Long)cacheList.get(32);
            Long tempLong11 = (Long)cacheList.get(33);
            Long tempLong12 = (Long)cacheList.get(34);
            Long tempLong13 = (Long)cacheList.get(35);
            // Index 36 and indexes 38 to 41 (renamed below as numCached, numMarker, curHits and
            // curMisses) are reported as deltas. Indexes 32, 34, 35 and 37 are reported as current
            // readings.
            Long errMemAllocLong = (Long)cacheList.get(36);
            Long tempLong14 = (Long)cacheList.get(37);
            Long tempLong15 = (Long)cacheList.get(38);
            Long tempLong16 = (Long)cacheList.get(39);
            Long tempLong17 = (Long)cacheList.get(40);
            Long tempLong18 = (Long)cacheList.get(41);

            // The same pattern repeats for every entry: a null keeps -5.0, and because the deltas
            // below test for any value under zero, a null entry also turns its delta into -5.
            double totHits = -5.0;
            if (totHitsLong != null){
                totHits = totHitsLong.doubleValue();
            }
            double totMisses = -5.0;
            if (totMissesLong != null){
                totMisses = totMissesLong.doubleValue();
            }
            double totRequests = -5.0;
            if (totRequestsLong != null){
                totRequests = totRequestsLong.doubleValue();
            }
            //Hits with 304
            double temp1 = -5.0;
            if (tempLong1!= null){
                temp1 = tempLong1.doubleValue();
            }
            double non304Hits = -5.0;
            if (tempLong2!= null){
                non304Hits = tempLong2.doubleValue();
            }
            double tot304Hits = -5.0;
            if (tempLong3!= null){
                tot304Hits = tempLong3.doubleValue();
            }
            //Response
            double responseBytes = -5.0;
            if (responseBytesLong!= null){
                responseBytes = responseBytesLong.doubleValue();
            }
            //Compression
            double bytesServed = -5.0;
            if (bytesServedLong!= null){
                bytesServed = bytesServedLong.doubleValue();
            }
            double compressedBytesServed = -5.0;
            if (compressedBytesServedLong!= null){
                compressedBytesServed = compressedBytesServedLong.doubleValue();
            }
            //Cache Misses
            double storeableMisses = -5.0;
            if (storeableMissesLong!= null){
                storeableMisses = storeableMissesLong.doubleValue();
            }
            double nonStoreableMisses = -5.0;
            if (nonStoreableMissesLong!= null){
                nonStoreableMisses = nonStoreableMissesLong.doubleValue();
            }
            //Revalidation Misses
            double revalidationMiss = -5.0;
            if (revalidationMissLong!= null){
                revalidationMiss = revalidationMissLong.doubleValue();
            }
            double successfulRevalidation = -5.0;
            if (successfulRevalidationLong!= null){
                successfulRevalidation = successfulRevalidationLong.doubleValue();
            }
            double fullToConditional = -5.0;
            if (fullToConditionalLong!= null){
                fullToConditional = fullToConditionalLong.doubleValue();
            }
            //Excess Cache memory
            double expireAtLastByte = -5.0;
            if (expireAtLastByteLong!= null){
                expireAtLastByte = expireAtLastByteLong.doubleValue();
            }
            //FlashCache
            double flashCacheMisses = -5.0;
            if (flashCacheMissesLong!= null){
                flashCacheMisses = flashCacheMissesLong.doubleValue();
            }
            double flashCacheHits = -5.0;
            if (flashCacheHitsLong!= null){
                flashCacheHits = flashCacheHitsLong.doubleValue();
            }
            //Focus Policy
            double paramInvalidation = -5.0;
            if (paramInvalidationLong!= null){
                paramInvalidation = paramInvalidationLong.doubleValue();
            }
            double nonparamInvalidation = -5.0;
            if (nonparamInvalidationLong!= null){
                nonparamInvalidation = nonparamInvalidationLong.doubleValue();
            }
            double invalidation = -5.0;
            if (invalidationLong!= null){
                invalidation = invalidationLong.doubleValue();
            }
            double paramRequests = -5.0;
            if (paramRequestsLong!= null){
                paramRequests = paramRequestsLong.doubleValue();
            }
            double paramNon304Hits = -5.0;
            if (paramNon304HitsLong!= null){
                paramNon304Hits = paramNon304HitsLong.doubleValue();
            }
            double param304Hits = -5.0;
            if (param304HitsLong!= null){
                param304Hits = param304HitsLong.doubleValue();
            }
            double paramHits = -5.0;
            if (paramHitsLong!= null){
                paramHits = paramHitsLong.doubleValue();
            }
            //Pet Policy
            double petRequests = -5.0;
            if (petRequestsLong!= null){
                petRequests = petRequestsLong.doubleValue();
            }
            double petHits = -5.0;
            if (petHitsLong!= null){
                petHits = petHitsLong.doubleValue();
            }
            //BSMON
            double temp10 = -5.0;
            if (tempLong10!= null){
                temp10 = tempLong10.doubleValue();
            }
            double temp11 = -5.0;
            if (tempLong11!= null){
                temp11 = tempLong11.doubleValue();
            }
            double temp12 = -5.0;
            if (tempLong12!= null){
                temp12 = tempLong12.doubleValue();
            }
            double temp13 = -5.0;
            if (tempLong13!= null){
                temp13 = tempLong13.doubleValue();
            }
            double errMemAlloc = -5.0;
            if (errMemAllocLong!= null){
                errMemAlloc = errMemAllocLong.doubleValue();
            }
            double temp14 = -5.0;
            if (tempLong14!= null){
                temp14 = tempLong14.doubleValue();
            }
            double numCached = -5.0;
            if (tempLong15!= null){
                numCached = tempLong15.doubleValue();
            }
            double numMarker = -5.0;
            if (tempLong16!= null){
                numMarker = tempLong16.doubleValue();
            }
            double curHits = -5.0;
            if (tempLong17!= null){
                curHits = tempLong17.doubleValue();
            }
            double curMisses = -5.0;
            if (tempLong18!= null){
                curMisses = tempLong18.doubleValue();
            }
        
            // Delta rule used for every counter: -5 when timeSinceLastTest, the previous total or
            // the current total is negative, otherwise current minus previous. For example,
            // prevCacheTotHits 1200 and totHits 1350 give 150. A total that drops, say from 1350
            // to 40, gives -1310, which is reported as is; only the ratios below skip non-positive
            // deltas.
            double tempDelta1 = (timeSinceLastTest <0 || prevCacheTotHits <0 || totHits <0) ? -5 : (totHits - prevCacheTotHits);
            double tempDelta2 = (timeSinceLastTest <0 || prevCacheTotMisses <0 || totMisses <0) ? -5 : (totMisses - prevCacheTotMisses);
            double tempDelta3 = (timeSinceLastTest <0 || prevCacheTotRequests <0 || totRequests <0) ? -5 : (totRequests - prevCacheTotRequests);
            double tempDeltaNon304Hits = (timeSinceLastTest <0 || prevCacheTotNon304Hits< 0 || non304Hits <0) ? -5 : (non304Hits - prevCacheTotNon304Hits);
            double tempDelta304Hits = (timeSinceLastTest <0 || prevCacheTot304Hits <0 || tot304Hits <0) ? -5 : (tot304Hits - prevCacheTot304Hits);
            // The ratios default to 0, so a poll with no new hits or requests, or with an unknown
            // delta, reports 0 rather than -5.
            double hitRatio = 0;
            double memoryHitRatio = 0;
            // New hits over new requests: 150 hits out of 200 requests gives 75.0. The result is
            // then passed to getParseDoubleValue with 2, and anything at or above 100 is clamped
            // to 100.0.
            if((tempDelta1 >0) && (tempDelta3 >0)) {
                hitRatio = (tempDelta1 / tempDelta3) * 100;
                hitRatio = getParseDoubleValue(hitRatio,2);
                if(hitRatio >= 100){
                    hitRatio = 100.0;
                }  
            }
            // This is the 304 share of new hits, not of requests: 30 of 150 new hits gives 20.0.
            if((tempDelta304Hits >0) && (tempDelta1 >0)){
                memoryHitRatio = (tempDelta304Hits / tempDelta1) * 100;
                memoryHitRatio = getParseDoubleValue(memoryHitRatio,2);
                if(memoryHitRatio >= 100){
                    memoryHitRatio = 100.0;
                }
            }    
            //Responses
            double tempDeltaResponseBytes = (timeSinceLastTest <0 || prevCacheTotResponsebytes< 0 || responseBytes <0) ? -5 : (responseBytes - prevCacheTotResponsebytes);
            //Compression
            double tempDeltaBytesServed = (timeSinceLastTest <0 || prevCacheBytesserved< 0 || bytesServed <0) ? -5 : (bytesServed - prevCacheBytesserved); 
            double tempDeltaCompressedBytesServed = (timeSinceLastTest <0 || prevCacheCompressedBytesserved <0 || compressedBytesServed <0) ? -5 : (compressedBytesServed - prevCacheCompressedBytesserved);
            //Convert to MB
            if (tempDeltaResponseBytes >0){
                tempDeltaResponseBytes = tempDeltaResponseBytes/(1024.0*1024.0);
            }
            if (tempDeltaBytesServed >0){
                tempDeltaBytesServed = tempDeltaBytesServed/(1024.0*1024.0);
            }
            if (tempDeltaCompressedBytesServed >0){
                tempDeltaCompressedBytesServed = tempDeltaCompressedBytesServed/(1024.0*1024.0);
            }        
            double compressHitRatio = 0;
            // Both deltas were divided by the same factor, so the ratio equals the raw byte ratio:
            // 2 MB served out of 8 MB of responses gives 25.0.
            if ((tempDeltaBytesServed >0)&&(tempDeltaResponseBytes >0)){
                compressHitRatio = (tempDeltaBytesServed/tempDeltaResponseBytes)*100;
                compressHitRatio = getParseDoubleValue(compressHitRatio,2);
                if(compressHitRatio >= 100){
                    compressHitRatio = 100.0;
                }
            }
            //Cache Misses
            double tempDeltaStoreableMisses = (timeSinceLastTest <0 || prevCacheTotStoreableMisses< 0 || storeableMisses <0) ? -5 : (storeableMisses - prevCacheTotStoreableMisses); 
            double tempDeltaNonStoreableMisses = (timeSinceLastTest <0 || prevCacheTotNonStoreableMisses< 0 || nonStoreableMisses <0) ? -5 : (nonStoreableMisses - prevCacheTotNonStoreableMisses); 
            double tempDeltaRevalidationMiss = (timeSinceLastTest <0 || prevCacheTotRevalidationMiss< 0 || revalidationMiss <0) ? -5 : (revalidationMiss - prevCacheTotRevalidationMiss);
            double tempDeltaSuccessfulRevalidation = (timeSinceLastTest <0 || prevCacheTotSuccessfulRevalidation< 0 || successfulRevalidation <0) ? -5 : (successfulRevalidation - prevCacheTotSuccessfulRevalidation); 
            double tempDeltaFullToConditional = (timeSinceLastTest <0 || prevCacheTotfulltoconditionalRequest< 0 || fullToConditional <0) ? -5 : (fullToConditional - prevCacheTotfulltoconditionalRequest); 
            double storeableMissesHit = 0;
            // Share of this poll's misses that were storeable: 40 storeable out of 160 misses
            // gives 25.0, clamped at 100.
            if((tempDeltaStoreableMisses > 0) && (tempDelta2 > 0)){
                storeableMissesHit = (tempDeltaStoreableMisses/tempDelta2)*100;
                storeableMissesHit = getParseDoubleValue(storeableMissesHit,2);
                if(storeableMissesHit >= 100){
                    storeableMissesHit = 100.0;
                }
            }
            // Starts at 100 instead of 0, so a poll whose branch is not taken reports 100.
            double successfulRevalidationHit = 100;
            if((tempDeltaSuccessfulRevalidation > 0) && (tempDelta2 > 0)){
                successfulRevalidationHit = (tempDeltaSuccessfulRevalidation/tempDeltaRevalidationMiss)*100;
                successfulRevalidationHit = getParseDoubleValue(successfulRevalidationHit,2);
                if(successfulRevalidationHit >= 100){
                    successfulRevalidationHit = 100.0;
                }
            }
            //Excess Cache Memory
            double tempDeltaExpireAtLastByte = (timeSinceLastTest <0 || prevCacheTotExpireatlastbyte< 0 || expireAtLastByte <0) ? -5 : (expireAtLastByte - prevCacheTotExpireatlastbyte); 
            //Flash Cache
            double tempDeltaFlashCacheMisses = (timeSinceLastTest <0 || prevCacheTotflashcachemisses< 0 || flashCacheMisses <0) ? -5 : (flashCacheMisses - prevCacheTotflashcachemisses); 
            double tempDeltaFlashCacheHits = (timeSinceLastTest <0 || prevCacheTotflashcachehits< 0 || flashCacheHits <0) ? -5 : (flashCacheHits - prevCacheTotflashcachehits); 
            //Focus Policy
            double tempDeltaParamInvalidation = (timeSinceLastTest <0 || prevCacheTotParameterizedInvalidationRequests< 0 || paramInvalidation <0) ? -5 : (paramInvalidation - prevCacheTotParameterizedInvalidationRequests); 
            double tempDeltaNonparamInvalidation = (timeSinceLastTest <0 || prevCacheTotNonparameterizedInvalidationRequests< 0 || nonparamInvalidation <0) ? -5 : (nonparamInvalidation - prevCacheTotNonparameterizedInvalidationRequests); 
            double tempDeltaInvalidation = (timeSinceLastTest <0 || prevCacheTotInvalidationRequests< 0 || invalidation <0) ? -5 : (invalidation - prevCacheTotInvalidationRequests); 
            double tempDeltaParamRequests = (timeSinceLastTest <0 || prevCacheTotParameterizedRequests< 0 || paramRequests <0) ? -5 : (paramRequests - prevCacheTotParameterizedRequests);  
            double tempDeltaParamNon304Hits = (timeSinceLastTest <0 || prevCacheTotParameterizedNon304Hits< 0 || paramNon304Hits <0) ? -5 : (paramNon304Hits - prevCacheTotParameterizedNon304Hits); 
            double tempDeltaParam304Hits = (timeSinceLastTest <0 || prevCacheTotParameterized304Hits< 0 || param304Hits <0) ? -5 : (param304Hits - prevCacheTotParameterized304Hits);
            double tempDeltaParamHits = (timeSinceLastTest <0 || prevCacheTotParameterizedHits< 0 || paramHits <0) ? -5 : (paramHits - prevCacheTotParameterizedHits); 
            double param304HitRatio = 0;
            // Share of new parameterized hits that were 304 hits: 12 of 48 gives 25.0, clamped at
            // 100.
            if((tempDeltaParam304Hits > 0) && (tempDeltaParamHits >0)){
                param304HitRatio = (tempDeltaParam304Hits/tempDeltaParamHits)*100;
                param304HitRatio = getParseDoubleValue(param304HitRatio,2);
                if(param304HitRatio >= 100){
                    param304HitRatio = 100.0;
                }
            }
            //Pet Policy   
            double tempDeltaPetRequests = (timeSinceLastTest <0 || prevCacheTotPetrequests< 0 || petRequests <0) ? -5 : (petRequests - prevCacheTotPetrequests);
                  double tempDeltaPetHits = (timeSinceLastTest <0 || prevCacheTotPetHits< 0 || petHits <0) ? -5 : (petHits - prevCacheTotPetHits);
            double petHitRatio = 0;
            if((petHits > 0) && (petRequests >0)){
                petHitRatio = (petHits / petRequests) * 100;
                petHitRatio = getParseDoubleValue(petHitRatio,2);
                if(petHitRatio >= 100){
                    petHitRatio = 100.0;
                }   
            }
            //BSMON
            if (temp10 > 0){
                temp10 = temp10/1024;
            }
            if (temp12 > 0){
                temp12 = temp12/1024;
            }
            if (temp13 > 0){
                temp13 = temp13/1024;
            }
            if (temp14 > 0){
                temp14 = temp14/(1024*1024);
            }      
            // errMemAlloc is the only BSMON counter that is reported as a change since the last
            // poll.
            double tempDeltaErrMemAlloc = (timeSinceLastTest <0 || prevCacheErrMemAlloc< 0 || errMemAlloc <0) ? -5 : (errMemAlloc - prevCacheErrMemAlloc); 
            //New metrics
            double tempDeltanumCached = (timeSinceLastTest <0 || prevCacheNumCached< 0 || numCached <0) ? -5 : (numCached - prevCacheNumCached);
            double tempDeltanumMarker = (timeSinceLastTest <0 || prevCacheNumMarker< 0 || numMarker <0) ? -5 : (numMarker - prevCacheNumMarker);
            double tempDeltaCurHits = (timeSinceLastTest <0 || prevCacheCurHits< 0 || curHits <0) ? -5 : (curHits - prevCacheCurHits);
            double tempDeltaCurMisses = (timeSinceLastTest <0 || prevCacheCurMisses< 0 || curMisses <0) ? -5 : (curMisses - prevCacheCurMisses);

            // The totals are saved only after every delta above has used the old values; assigning
            // them earlier would make each delta zero. A missing value is stored as -5, so that
            // counter's delta on the next poll is -5 too.
            prevCacheTotHits = totHits;
            prevCacheTotMisses = totMisses ;
            prevCacheTotRequests = totRequests ;
            //Hits with 304
            prevCacheTotNon304Hits = non304Hits ;
            prevCacheTot304Hits = tot304Hits ;
            //Response
            prevCacheTotResponsebytes = responseBytes ;
            //Compression
            prevCacheBytesserved = bytesServed;
            prevCacheCompressedBytesserved = compressedBytesServed ;
            //Cache Misses
            prevCacheTotStoreableMisses = storeableMisses ;
            prevCacheTotNonStoreableMisses = nonStoreableMisses  ;
            //Revalidation Misses
            prevCacheTotRevalidationMiss = revalidationMiss ;
            prevCacheTotSuccessfulRevalidation = successfulRevalidation ;
            prevCacheTotfulltoconditionalRequest = fullToConditional ;
            //Excess Cache Memory
            prevCacheTotExpireatlastbyte = expireAtLastByte;
            //Flash Cache
            prevCacheTotflashcachemisses = flashCacheMisses;
            prevCacheTotflashcachehits = flashCacheHits;
            //Focus Policy
            prevCacheTotParameterizedInvalidationRequests = paramInvalidation;
            prevCacheTotNonparameterizedInvalidationRequests = nonparamInvalidation;
            prevCacheTotInvalidationRequests = invalidation;
            prevCacheTotParameterizedRequests = paramRequests;
            prevCacheTotParameterizedNon304Hits = paramNon304Hits;
            prevCacheTotParameterized304Hits = param304Hits;
            prevCacheTotParameterizedHits = paramHits;
            //Pet Policy
            prevCacheTotPetrequests = petRequests ;
            prevCacheTotPetHits = petHits ;
            //BSMON
            prevCacheErrMemAlloc = errMemAlloc ;
            //New metrics
            prevCacheNumCached = numCached ;
            prevCacheNumMarker = numMarker ;
            prevCacheCurHits = curHits ;
            prevCacheCurMisses = curMisses ;

            // A measure's position in this list is its identity. The list has 42 entries: index 4
            // carries temp1 as read, indexes 33, 34, 35 and 37 carry the scaled BSMON readings,
            // and inserting or reordering an entry shifts every measure after it.
            ArrayList measures = new ArrayList();
            measures.add(new Double(tempDelta1));           //Summary of Cache
            measures.add(new Double(tempDelta2));
            measures.add(new Double(tempDelta3));
            measures.add(new Double(hitRatio));             
            measures.add(new Double(temp1));  
            measures.add(new Double(tempDeltaNon304Hits));  //Hits with 304
            measures.add(new Double(tempDelta304Hits));
            measures.add(new Double(memoryHitRatio)); 
            measures.add(new Double(tempDeltaResponseBytes));   //Response
            measures.add(new Double(tempDeltaBytesServed));     //Compression
            measures.add(new Double(compressHitRatio));
            measures.add(new Double(tempDeltaCompressedBytesServed));
            measures.add(new Double(tempDeltaStoreableMisses));     //Cache Misses
            measures.add(new Double(tempDeltaNonStoreableMisses));
            measures.add(new Double(tempDeltaRevalidationMiss));        //Revalidation Misses
            measures.add(new Double(tempDeltaSuccessfulRevalidation));
            measures.add(new Double(tempDeltaFullToConditional));   
            measures.add(new Double(storeableMissesHit));
            measures.add(new Double(successfulRevalidationHit));
            measures.add(new Double(tempDeltaExpireAtLastByte));    //Excess Cache Memory
            measures.add(new Double(tempDeltaFlashCacheMisses));    //Flash Cache
            measures.add(new Double(tempDeltaFlashCacheHits));
            measures.add(new Double(tempDeltaParamInvalidation));   //Focus Policy
            measures.add(new Double(tempDeltaNonparamInvalidation));
            measures.add(new Double(tempDeltaInvalidation));
            measures.add(new Double(tempDeltaParamRequests));
            measures.add(new Double(tempDeltaParamNon304Hits));
            measures.add(new Double(tempDeltaParam304Hits));
            measures.add(new Double(tempDeltaParamHits));
            measures.add(new Double(param304HitRatio));
            measures.add(new Double(tempDeltaPetRequests));    //Pet Policy
            measures.add(new Double(tempDeltaPetHits));
            measures.add(new Double(petHitRatio));
            measures.add(new Double(temp10));    //BSMON
            measures.add(new Double(temp12));
            measures.add(new Double(temp13));
            measures.add(new Double(tempDeltaErrMemAlloc));
            measures.add(new Double(temp14));
            measures.add(new Double(tempDeltanumCached));
            measures.add(new Double(tempDeltanumMarker));
            measures.add(new Double(tempDeltaCurHits));
            measures.add(new Double(tempDeltaCurMisses));
            addNewMeasure(measures);
        }
        catch(Exception e)
            {
                // Any exception ends the poll without measures. The message goes to standard
                // output, the full trace from EgInstallInfo.getStackTraceAsString goes to
                // logToErrorFile at ERROR, and printStackTrace writes it to standard error. If the
                // failure comes after the prev fields were assigned, those new totals stay for the
                // next poll.
                System.out.println("[" + "CtxNsIntCacheTest] Exception occured while calling the computeMeasures method "  + e);
                String stackTraceStr = EgInstallInfo.getStackTraceAsString(e) ;
                logToErrorFile("ERROR", "CtxNsIntCacheTest", stackTraceStr);
                e.printStackTrace();
            }
    }
}
