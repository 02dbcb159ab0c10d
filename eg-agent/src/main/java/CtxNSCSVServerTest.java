/*
 * Turns the per-key rows that collectMetrics leaves in contentSwitchingVSHash under reportingName
 * into one measure row per key. Elements 1 to 5 of each row become descriptive data in ddHash,
 * element 0 becomes a status score, ten elements are reported as read, and fifteen are reported as
 * differences from the value stored for the same key on the previous run. prevValueHash carries
 * those fifteen raw values between computeMeasures calls and is replaced at the end of each
 * completed pass, so a key gets differences only after it has appeared on two consecutive runs.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNSCSVServerTest extends CtxNsLBTestBase {

  /**
   * Maps each key to elements 1 to 5 of its current row; rebuilt on every computeMeasures call and
   * by freeTest.
   */
  public Hashtable ddHash = new Hashtable(); 
	/**
	 * Maps each key to fifteen Doubles from the last completed run, in the order of curValueList.
	 */
	private Hashtable prevValueHash = new Hashtable();

  public CtxNSCSVServerTest(String[] args) {
    super(args);
	  // Uses the count held by the base class; the list added per key below has 26 values.
	  setMeasureCount(measureCount);
    this.isNewDynamicInfoTest = true; // setting it so that we can go for new Dynamic Info Test
  }
  
  /**
   * Drops only the descriptive data; prevValueHash is kept, so differences resume on the next run.
   */
  public void freeTest(){
    ddHash = new Hashtable(); 
  }

  public void computeMeasures(Hashtable measureTable) {
    // Reset on every call, so ddHash holds only keys seen in this run.
    ddHash = new Hashtable(); 
    try{
	    collectMetrics();
	    Hashtable tmpHash = null; 
	    // A missing entry for reportingName is handled like an empty table.
	    if(contentSwitchingVSHash != null && contentSwitchingVSHash.containsKey(reportingName)){
	      tmpHash = (Hashtable)contentSwitchingVSHash.get(reportingName); 
	    }
	    
	    if(tmpHash == null ||  tmpHash.size() == 0){
	      // With no rows the stored values are dropped, so on the next run every difference for
	      // every key is -5.
	      this.prevValueHash = new Hashtable(); 
	      return;
	    }
	    Hashtable tmpPrevHash = new Hashtable(); 
	    Enumeration enm = tmpHash.keys(); 
	    while(enm.hasMoreElements()){
	      String key = (String)enm.nextElement(); 
	      ArrayList curValueAL = (ArrayList)tmpHash.get(key);
	      // Rows shorter than 31 elements are skipped and are left out of tmpPrevHash, so their
	      // stored values are lost when the run ends.
	      if(curValueAL == null || curValueAL.size() < 31){
	        continue;
	      }
	    	// The casts expect String at 0, 1, 3 and 5, Integer at 2, Double at 7 and Long
	    	// elsewhere; a mismatch throws into the catch below, ending the pass before
	    	// prevValueHash is replaced.
	    	String currentState =  (String)curValueAL.get(0);
		String fName =  (String)curValueAL.get(1);
		Integer serverTyp= (Integer)curValueAL.get(2);
                String IPAddress=(String)curValueAL.get(3);
		Long preferredState= (Long)curValueAL.get(4);
                String serviceName =(String)curValueAL.get(5);
		Long ttotalhits=	(Long)curValueAL.get(6);
                Double chitRate=(Double)curValueAL.get(7);
		Long ttotalrequest=(Long)curValueAL.get(8);
		Long ttotalbytes= (Long)curValueAL.get(9);
		Long tcurrentServerFullConnCountInFlag= (Long)curValueAL.get(10);
		Long tnetworkBytesIn= (Long)curValueAL.get(11);
		Long tnetworkBytesOut= (Long)curValueAL.get(12);

		Long totalPktsIn= (Long)curValueAL.get(13);
		Long totalPktsOut= (Long)curValueAL.get(14);
		Long totalRequest= (Long)curValueAL.get(15);
		Long totalResponse= (Long)curValueAL.get(16);
		Long totalServiceHits= (Long)curValueAL.get(17);
		Long totalSpillOver= (Long)curValueAL.get(18);
		Long activeTransaction= (Long)curValueAL.get(19);
		Long totalDeferredRequests= (Long)curValueAL.get(20);
		Long cmultiReqActiveTransactions= (Long)curValueAL.get(21);
		Long superPeakReqPerSec= (Long)curValueAL.get(22);
		Long cugPeakReqPerSec= (Long)curValueAL.get(23);
		Long cuDownReqRate= (Long)curValueAL.get(24);
		
		Long respTime= (Long)curValueAL.get(25);
		Long Efficiency= (Long)curValueAL.get(26);
		Long connecFailure= (Long)curValueAL.get(27);
		Long clntTtlRxBytes= (Long)curValueAL.get(28);
		Long clntTtlTxBytes= (Long)curValueAL.get(29);
		Long svrTtlTxBytes= (Long)curValueAL.get(30);
		

	  	// Descriptive data: elements 1 to 5, in order.
	  	ArrayList baseArrayList = new ArrayList(); 
	  	baseArrayList.add(fName);
	  	baseArrayList.add(serverTyp);
       	 	baseArrayList.add(IPAddress);
		baseArrayList.add(preferredState);
	  	baseArrayList.add(serviceName);

		this.ddHash.put(key,baseArrayList);


	  	// Status from element 0, compared case-insensitively after trimming: UP 100, OFS 75, TROFS
	  	// 50, TROFS_DOWN 30, DOWN 10, UNKNOWN 0; blank or other text stays -5.
	  	double status = -5;
		String str= currentState;
		if(str != null && str.trim().length() > 0){ 
			str = str.trim();
		   	if(str.equalsIgnoreCase("UP"))
			  status = 100; 
			 else if(str.equalsIgnoreCase("OFS"))
					status = 75; 							 
				 else if(str.equalsIgnoreCase("TROFS"))
							status = 50; 
						else if(str.equalsIgnoreCase("TROFS_DOWN"))
								 status = 30; 												 					
						else if(str.equalsIgnoreCase("DOWN"))
							 status = 10; 
						else if(str.equalsIgnoreCase("UNKNOWN"))
								 status = 0;
		  }
	    
	    
	
		// Each local takes the element cast for it above and stays -5 when that element is null;
		// for example, iAvgTTLB takes element 12.
		double v_TotalHits = -5;
		if (ttotalhits != null) 
		  v_TotalHits = ttotalhits.doubleValue();
		  
		double iAvgHitTime = -5; // average hit rate
		if(chitRate != null) 
		  iAvgHitTime = chitRate.doubleValue();

		double iTotalRequest = -5;
		if (ttotalrequest != null) 
		  iTotalRequest = ttotalrequest.doubleValue();  
	
		double iTotalBytes = -5;//   Total Bytes
		if (ttotalbytes != null) 
		  iTotalBytes = ttotalbytes.doubleValue();
	  
	  	double iTotalServicedBytes = -5;
		if (tcurrentServerFullConnCountInFlag != null) 
	  	iTotalServicedBytes  = tcurrentServerFullConnCountInFlag.doubleValue();

	 	double iCurClntConn = -5;
  	  	if (tnetworkBytesIn != null) 
	 	 iCurClntConn = tnetworkBytesIn.doubleValue();
  
	  	double iAvgTTLB = -5;
		if (tnetworkBytesOut != null) 
		iAvgTTLB  = tnetworkBytesOut.doubleValue();
		
		double rTotalClntZeroHit       = -5;
		if(totalPktsIn !=null) 
			rTotalClntZeroHit= totalPktsIn.doubleValue();
		
		double rTotalSvrZeroHit      =-5;
		if(totalPktsOut !=null) 
		 	rTotalSvrZeroHit= totalPktsOut.doubleValue();
		
		double iAverageClientTTFB = -5;
		if(totalRequest !=null) 
		    iAverageClientTTFB= totalRequest.doubleValue();
	
		double iCurClntRTMax = -5;
		if(totalResponse !=null) 
		    iCurClntRTMax= totalResponse.doubleValue();

		double totalServicesHit = -5;
		if(totalServiceHits !=null) 
		    totalServicesHit= totalServiceHits.doubleValue();
	
		double averageHitRate = -5;
		if(totalSpillOver !=null) 
		    averageHitRate= totalSpillOver.doubleValue();
	
		double reuseCount = -5;
		if(activeTransaction !=null) 
		    reuseCount= activeTransaction.doubleValue();

		double activeTransction = -5;
		if(totalDeferredRequests !=null) 
		    activeTransction= totalDeferredRequests.doubleValue();
		
		double avgActiveClnts = -5;
		if(cmultiReqActiveTransactions !=null) 
		    avgActiveClnts= cmultiReqActiveTransactions.doubleValue();
		
		double ttlReqBytsFrmtClnt = -5;
		if(superPeakReqPerSec !=null) 
		    ttlReqBytsFrmtClnt= superPeakReqPerSec.doubleValue();
		
		double ttlSvrCnn = -5;
		if(cugPeakReqPerSec!=null) 
		    ttlSvrCnn= cugPeakReqPerSec.doubleValue();
		
		double ttlSvrTtfb  = -5;
		if(cuDownReqRate!=null) 
		    ttlSvrTtfb= cuDownReqRate.doubleValue();

	
		double ttlRqBytsToSvr = -5;
		if(respTime!=null) 
		    ttlRqBytsToSvr= respTime.doubleValue();
	
		double avgSvrTtlb = -5;
		if(Efficiency!=null) 
		    avgSvrTtlb= Efficiency.doubleValue();

		double svrConnFailCount = -5;
		if(connecFailure!=null) 
		    svrConnFailCount= connecFailure.doubleValue();
	
		double ttlRepBytsFrmSvr = -5;
		if(clntTtlRxBytes!=null) 
		    ttlRepBytsFrmSvr= clntTtlRxBytes.doubleValue();

		double ttlHttpBytsToSvr = -5;
		if(clntTtlTxBytes!=null) 
		    ttlHttpBytsToSvr= clntTtlTxBytes.doubleValue();

		double ttlHttpBytsFrmSvr = -5;
		if(svrTtlTxBytes!=null) 
		    ttlHttpBytsFrmSvr= svrTtlTxBytes.doubleValue();



		// values stored by the previous run, in the order of the list kept below
		double prevAvgTTLB = -5;
		double prevAverageClientTTFB = -5;
		double prevCurClntRTMax = -5;
		double prevTotalServicesHit = -5;
		double prevAverageHitRate = -5;
		double prevAvgActiveClnts = -5;
		double prevTtlReqBytsFrmtClnt = -5;
		double prevTtlSvrCnn = -5;
		double prevTtlRqBytsToSvr = -5;
		double prevTtlSvrTtfb = -5;
		double prevAvgSvrTtlb = -5;
		double prevSvrConnFailCount = -5;
		double prevTtlRepBytsFrmSvr = -5;
		double prevTtlHttpBytsToSvr = -5;
		double prevTtlHttpBytsFrmSvr = -5;
		// Stored values are used only when the key was kept on the last run with exactly fifteen
		// entries; otherwise every previous value stays -5.
		if(this.prevValueHash != null && this.prevValueHash.containsKey(key)){
		  ArrayList prevValueAL = (ArrayList)this.prevValueHash.get(key);
		  if(prevValueAL != null && prevValueAL.size() == 15){
		    prevAvgTTLB = (Double)prevValueAL.get(0);
		    prevAverageClientTTFB = (Double)prevValueAL.get(1);
		    prevCurClntRTMax = (Double)prevValueAL.get(2);
		    prevTotalServicesHit = (Double)prevValueAL.get(3);
		    prevAverageHitRate = (Double)prevValueAL.get(4);
		    prevAvgActiveClnts = (Double)prevValueAL.get(5);
		    prevTtlReqBytsFrmtClnt = (Double)prevValueAL.get(6);
		    prevTtlSvrCnn = (Double)prevValueAL.get(7);
		    prevTtlRqBytsToSvr = (Double)prevValueAL.get(8);
		    prevTtlSvrTtfb = (Double)prevValueAL.get(9);
		    prevAvgSvrTtlb = (Double)prevValueAL.get(10);
		    prevSvrConnFailCount = (Double)prevValueAL.get(11);
		    prevTtlRepBytsFrmSvr = (Double)prevValueAL.get(12);
		    prevTtlHttpBytsToSvr = (Double)prevValueAL.get(13);
		    prevTtlHttpBytsFrmSvr = (Double)prevValueAL.get(14);
		  }
		}

// differences from the values of the previous run
		double diffAvgTTLB = -5;
		double diffAverageClientTTFB = -5;
		double diffCurClntRTMax = -5;
		double diffTotalServicesHit = -5;
		double diffAverageHitRate = -5;
		double diffAvgActiveClnts = -5;
		double diffTtlReqBytsFrmtClnt = -5;
		double diffTtlSvrCnn = -5;
		double diffTtlRqBytsToSvr = -5;
		double diffTtlSvrTtfb = -5;
		double diffAvgSvrTtlb = -5;
		double diffSvrConnFailCount = -5;
		double diffTtlRepBytsFrmSvr = -5;
		double diffTtlHttpBytsToSvr = -5;
		double diffTtlHttpBytsFrmSvr = -5;
		
	   // timeSinceLastTest comes from the base class, and no difference is computed unless it is
	   // positive. A negative stored value, including the -5 of a key not seen last run, also
	   // leaves its difference at -5. Example: stored 1000 and current 1500 give 500.
	   if(timeSinceLastTest > 0) {
		diffAvgTTLB = prevAvgTTLB < 0 ? -5 : iAvgTTLB - prevAvgTTLB;
		diffAverageClientTTFB = prevAverageClientTTFB < 0 ? -5 : iAverageClientTTFB - prevAverageClientTTFB;
		diffCurClntRTMax = prevCurClntRTMax < 0 ? -5 : iCurClntRTMax - prevCurClntRTMax;
		diffTotalServicesHit = prevTotalServicesHit < 0 ? -5 : totalServicesHit - prevTotalServicesHit;
		diffAverageHitRate = prevAverageHitRate < 0 ? -5 : averageHitRate - prevAverageHitRate;
		diffAvgActiveClnts = prevAvgActiveClnts < 0 ? -5 : avgActiveClnts - prevAvgActiveClnts;
		diffTtlReqBytsFrmtClnt = prevTtlReqBytsFrmtClnt < 0 ? -5 : ttlReqBytsFrmtClnt - prevTtlReqBytsFrmtClnt;
		diffTtlSvrCnn = prevTtlSvrCnn < 0 ? -5 : ttlSvrCnn - prevTtlSvrCnn;
		diffTtlRqBytsToSvr = prevTtlRqBytsToSvr < 0 ? -5 : ttlRqBytsToSvr - prevTtlRqBytsToSvr;
		diffTtlSvrTtfb = prevTtlSvrTtfb < 0 ? -5 : ttlSvrTtfb - prevTtlSvrTtfb;
		diffAvgSvrTtlb = prevAvgSvrTtlb < 0 ? -5 : avgSvrTtlb - prevAvgSvrTtlb;
		diffSvrConnFailCount = prevSvrConnFailCount < 0 ? -5 : svrConnFailCount - prevSvrConnFailCount;
		diffTtlRepBytsFrmSvr = prevTtlRepBytsFrmSvr < 0 ? -5 : ttlRepBytsFrmSvr - prevTtlRepBytsFrmSvr;
		diffTtlHttpBytsToSvr = prevTtlHttpBytsToSvr < 0 ? -5 : ttlHttpBytsToSvr - prevTtlHttpBytsToSvr;
		diffTtlHttpBytsFrmSvr = prevTtlHttpBytsFrmSvr < 0 ? -5 : ttlHttpBytsFrmSvr - prevTtlHttpBytsFrmSvr;
	    }

	  	// Raw current values, not differences, are saved for the next run in the order read back
	  	// above; a change to one order must be made in the other too.
	  	ArrayList curValueList = new ArrayList(); 
	  	curValueList.add(new Double(iAvgTTLB));
	  	curValueList.add(new Double(iAverageClientTTFB));
	  	curValueList.add(new Double(iCurClntRTMax));
	  	curValueList.add(new Double(totalServicesHit));
	  	curValueList.add(new Double(averageHitRate));
	  	curValueList.add(new Double(avgActiveClnts));
	  	curValueList.add(new Double(ttlReqBytsFrmtClnt));
	  	curValueList.add(new Double(ttlSvrCnn));
	  	curValueList.add(new Double(ttlRqBytsToSvr));
	  	curValueList.add(new Double(ttlSvrTtfb));
	  	curValueList.add(new Double(avgSvrTtlb));
	  	curValueList.add(new Double(svrConnFailCount));
	  	curValueList.add(new Double(ttlRepBytsFrmSvr));
	  	curValueList.add(new Double(ttlHttpBytsToSvr));
	  	curValueList.add(new Double(ttlHttpBytsFrmSvr));

	  	// Only keys that reach this point in the current run enter tmpPrevHash.
	  	tmpPrevHash.put(key, curValueList); 

	    	// converted to MB
	    	if (diffTtlSvrCnn > 0){
	    		// 1048576 is 1024 × 1024, so a difference of 3145728 becomes 3. Zero, negative and
	    		// -5 values skip the division, here and in the next check.
	    		diffTtlSvrCnn = diffTtlSvrCnn/1048576;
	    	}
	    	if (diffTtlRqBytsToSvr > 0){
	    		diffTtlRqBytsToSvr = diffTtlRqBytsToSvr/1048576;
	    	}
		// Element 6 is capped at 100; values at or below 100, -5 included, pass through.
		if(v_TotalHits > 100){
		  v_TotalHits = 100;
		}
		

		// Order: status; elements 6 (capped) to 11 as read; difference of 12; 13 and 14 as read;
		// differences of 15 to 18; 19 and 20 as read; differences of 21 to 30, with 23 and 25 in
		// MB. That is 26 values.
		ArrayList newArrayList = new ArrayList(); 
		newArrayList.add(new Double(status));				
	
  		newArrayList.add(new Double(v_TotalHits));
  		newArrayList.add(new Double(iAvgHitTime));
		newArrayList.add(new Double(iTotalRequest));
  		newArrayList.add(new Double(iTotalBytes));
		newArrayList.add(new Double(iTotalServicedBytes));
  		newArrayList.add(new Double(iCurClntConn));
		newArrayList.add(new Double(diffAvgTTLB));
		newArrayList.add(new Double(rTotalClntZeroHit));  
		newArrayList.add(new Double(rTotalSvrZeroHit));
		newArrayList.add(new Double(diffAverageClientTTFB));  
		newArrayList.add(new Double(diffCurClntRTMax));  
		newArrayList.add(new Double(diffTotalServicesHit));	
		newArrayList.add(new Double(diffAverageHitRate));	
		newArrayList.add(new Double(reuseCount));  
		newArrayList.add(new Double(activeTransction));	
		newArrayList.add(new Double(diffAvgActiveClnts));	
		newArrayList.add(new Double(diffTtlReqBytsFrmtClnt));
		newArrayList.add(new Double(diffTtlSvrCnn));
		newArrayList.add(new Double(diffTtlSvrTtfb));
		newArrayList.add(new Double(diffTtlRqBytsToSvr));
		newArrayList.add(new Double(diffAvgSvrTtlb));
		newArrayList.add(new Double(diffSvrConnFailCount));
		newArrayList.add(new Double(diffTtlRepBytsFrmSvr));
		newArrayList.add(new Double(diffTtlHttpBytsToSvr));
		newArrayList.add(new Double(diffTtlHttpBytsFrmSvr));

	  	// One row per key; ddHash holds the same key's descriptive data.
	  	addNewMeasure(key,newArrayList); 
  
}
	// Reached only when the loop completes; the table is replaced, not merged, so keys missing
	// from this run lose their stored values.
	this.prevValueHash = (Hashtable)tmpPrevHash.clone();    
	
	} catch (Exception ex) {
	  // Any exception ends the pass: later keys get no row in this run, and prevValueHash keeps
	  // its contents from the run before.
	  System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method "+ex);
	  String errStack = EgInstallInfo.getStackTraceAsString(ex);
	  logToErrorFile("ERROR",entity,errStack);
	  ex.printStackTrace();
	}

  }
}
