/*
 * Turns per-service statistics for the current reportingName into one 18-value measure row per
 * service key, plus a details row of IP address, port and service type in ddHash. computeMeasures
 * calls collectMetrics(), then reads the inherited serviceHash entry for reportingName. It pairs
 * each service's counters with the values it saved on the previous call in prevValueHash, so it
 * can report per-run differences. -5.0 marks any value that is missing or cannot be computed. The
 * optional Show_up_server_only parameter is read once in the constructor; when it is on, services
 * whose state maps above zero are dropped.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

public class CtxNsServiceTest extends CtxNsLBTestBase
{
	/**
	 * Details per service key: a three-element list of IP address (String), port (Integer) and
	 * service type (String). It is rebuilt on every computeMeasures call and emptied by freeTest.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Baseline per service key, saved by the previous computeMeasures call: eight Doubles in the
	 * order response bytes, packets received, packets sent, responses, surge queue length,
	 * requests generated, current real connections, max real connections.
	 */
	private Hashtable prevValueHash = new Hashtable();
	/**
	 * When true, services whose state maps to 1 through 5 are skipped. It stays false unless the
	 * parameter enables it.
	 */
	private boolean isShowOnlyUpServer = false;
	
    public CtxNsServiceTest(String args[]) {
    	super(args);
    	// Internal: Set number of measures
        setMeasureCount(measureCount);
        isNewDynamicInfoTest = true;
        // read param - show_only_up_server
        String strShowOnlyUpServer = getValueForParam("Show_up_server_only");
        if(strShowOnlyUpServer != null)
        {
        	// Only a trimmed, case-insensitive "True" or "Yes" enables the filter. Any other text
        	// disables it, and a missing parameter leaves the default false.
        	if((strShowOnlyUpServer.trim().equalsIgnoreCase("True")) || (strShowOnlyUpServer.trim().equalsIgnoreCase("Yes"))) 
        		isShowOnlyUpServer = true;
        	else
        		isShowOnlyUpServer = false;
        }
    }

	/**
	 * Drops the service details from the last run. The counter baseline in prevValueHash is kept,
	 * so differences continue on the next computeMeasures call.
	 */
	public void freeTest() 
    {
    	ddHash = new Hashtable();
    }

    /**
     * Each call replaces ddHash and prevValueHash wholesale, so only services seen in this run
     * carry a baseline into the next; a service absent for one run starts again with -5.0
     * differences. An exception, such as a ClassCastException from a list element of the wrong
     * type, ends the run before prevValueHash is replaced. That leaves the old baseline in place
     * and ddHash partly filled.
     */
    public void computeMeasures(Hashtable measureTable) {   	
    	try
    	{
			// Refresh the Hashtable contents
			collectMetrics();

			// Check wether the serviceHash is null or not
			Hashtable serviceHash1 = null;
			
			if((serviceHash != null) && serviceHash.containsKey(reportingName))
			{
				serviceHash1 = (Hashtable)serviceHash.get(reportingName);
			}
			
			// There is no data for this reporting name. Clearing the baseline as well as the
			// details means the next run with data reports -5.0 for every difference instead of a
			// change spanning the gap.
			if((serviceHash1 == null) || (serviceHash1.size() == 0))
			{
				prevValueHash = new Hashtable();
				ddHash = new Hashtable();
			
				return;
			}
			// Re-initialize the details hash
			ddHash = new Hashtable();
			// New baselines collect here and replace prevValueHash only after the loop finishes.
			Hashtable prevHash1 = new Hashtable();
			
			Enumeration rechash = serviceHash1.keys();
			while(rechash.hasMoreElements())
	    	{
	    		String key = (String)rechash.nextElement();	
	    		
				ArrayList recList = (ArrayList)serviceHash1.get(key);
					    		
	    		// A record needs at least 21 elements because indices 0 to 20 are read below. A
	    		// shorter or null record produces no details, no measures and no baseline.
	    		if((recList == null) || (recList.size() < 21))
	    		{
	    			continue;
	    		}
	    		
	    		// Element layout: index 0 is the state text, 1 to 17 are Long counters and
	    		// readings, 18 is the IP address, 19 is the port as an Integer, and 20 is the
	    		// service type.
	    		String state                   = (String)recList.get(0);
				Long throughput                =  (Long)recList.get(1);
				Long avgTTFB                   = (Long)recList.get(2);
				Long requestsInRate            = (Long)recList.get(3);
				Long responsesInRate           = (Long)recList.get(4);
				Long curClntConnInRate         = (Long)recList.get(5);
				Long curClntConnEstRate        = (Long)recList.get(6);
				Long curServConnInRate         = (Long)recList.get(7);
				Long curServConnEstRate        = (Long)recList.get(8);
				Long totalRequestBytes         = (Long)recList.get(9);
				Long totalResponseBytes        = (Long)recList.get(10);
				Long totalPktsRecvd            = (Long)recList.get(11);
				Long totalPktsSent             = (Long)recList.get(12);
				Long totalResponses            = (Long)recList.get(13);
				Long curSurgeQueueLen          = (Long)recList.get(14);
				Long totalReqsGen              = (Long)recList.get(15);
				Long currRealConn              = (Long)recList.get(16);
				Long maxRealConn               = (Long)recList.get(17);
				String ipAddress               = (String)recList.get(18);
				Integer port                   = (Integer)recList.get(19);
				String serviceType             = (String)recList.get(20);
					
    			
				ArrayList recList1 = new ArrayList();
    	        
    	        // Store service details in the Hashtable
    	        recList1.add(ipAddress);
    	        recList1.add(port);
    	        recList1.add(serviceType);
    			
    	        // The details entry is stored before the state filter runs, so a service skipped
    	        // as not UP still appears in ddHash.
    	        ddHash.put(key, recList1);

    	        // -5.0 is the sentinel for an unavailable value. Every measure starts at it and
    	        // keeps it when its source is null or cannot be computed.
    	        double throughputVal = -5.0;
    			double avgTTFBVal = -5.0;
    			double requestsInVal = -5.0;
    			double responsesInVal = -5.0;
    			double curClntConnInVal = -5.0;
    			double curClntConnEstVal = -5.0;
    			double curServConnInVal = -5.0;
    			double curServConnEstVal = -5.0;
    			double totalRequestBytesVal =-5.0;
    			double totalResponseBytesVal = -5.0;
    			double totalPktsRecvdVal = -5.0;
    			double totalPktsSentVal = -5.0;
    			double totalResponsesVal = -5.0;
    			double curSurgeQueueLenVal = -5.0;
    			double totalReqsGenVal = -5.0;
    			double currRealConnVal = -5.0;
    			double maxRealConnVal = -5.0;
    			double stateVal = -5.0 ;
	          //baseline
    			
    			double prevResponseBytes  = -5.0;
    			// Previous-run values default to -5.0, so a service with no usable baseline fails
    			// the prev < 0 checks below and yields -5.0 differences.
    			double prevPktsRecvd      = -5.0;
    			double prevPktsSent       = -5.0;
    			double prevResponses      = -5.0;
    			double prevSurgeQueueLen  = -5.0;
    			double prevReqsGen        = -5.0;
    			double prevRealConn       = -5.0;
    			double prevMaxRealConn    = -5.0;
    						    		
	    		// Retrieve the current values
    			throughputVal      = (throughput != null) ?throughput.doubleValue() : -5.0;
				avgTTFBVal         = (avgTTFB != null) ? avgTTFB.doubleValue() : -5.0;
				requestsInVal      = (requestsInRate != null) ? requestsInRate.doubleValue() : -5.0;
				responsesInVal     = (responsesInRate != null) ? responsesInRate.doubleValue() : -5.0;
				curClntConnInVal   = (curClntConnInRate != null) ? curClntConnInRate.doubleValue() : -5.0;
				curClntConnEstVal  = (curClntConnEstRate != null) ? curClntConnEstRate.doubleValue() : -5.0;
				curServConnInVal   = (curServConnInRate != null) ? curServConnInRate.doubleValue() : -5.0;
				curServConnEstVal  = (curServConnEstRate != null) ? curServConnEstRate.doubleValue() : -5.0;
				totalRequestBytesVal = (totalRequestBytes != null) ? totalRequestBytes.doubleValue() : -5.0;
				totalResponseBytesVal = (totalResponseBytes != null) ? totalResponseBytes.doubleValue() : -5.0;
				totalPktsRecvdVal  = (totalPktsRecvd != null) ? totalPktsRecvd.doubleValue() : -5.0;
				totalPktsSentVal   = (totalPktsSent != null) ? totalPktsSent.doubleValue() : -5.0;
				totalResponsesVal  = (totalResponses != null) ? totalResponses.doubleValue() : -5.0;
				curSurgeQueueLenVal   = (curSurgeQueueLen != null) ? curSurgeQueueLen.doubleValue() : -5.0;
				totalReqsGenVal       = (totalReqsGen != null) ? totalReqsGen.doubleValue() : -5.0;
				currRealConnVal       = (currRealConn != null) ? currRealConn.doubleValue() : -5.0;
				maxRealConnVal        = (maxRealConn != null) ? maxRealConn.doubleValue() : -5.0;
			
				if(prevValueHash != null && prevValueHash.containsKey(key))
				{
					 ArrayList prevList = (ArrayList) prevValueHash.get(key);
					 
					 // The baseline is used only when it has exactly the eight entries written by
					 // prevList1 below; otherwise every prev value stays -5.0.
					 if(prevList != null && prevList.size() == 8)
					 {
						 prevResponseBytes = (Double) prevList.get(0);
						 prevPktsRecvd = (Double) prevList.get(1);
						 prevPktsSent = (Double) prevList.get(2);
						 prevResponses = (Double) prevList.get(3);
						 prevSurgeQueueLen = (Double) prevList.get(4);
						 prevReqsGen = (Double) prevList.get(5);
						 prevRealConn = (Double) prevList.get(6);
						 prevMaxRealConn = (Double) prevList.get(7);
					 }		 
				}
							
	    		// Convert the State to double values
				if(state != null)
		    	{
		    		// State text maps as follows: UP to 0, DOWN to 1, out of service to 2,
		    		// transitioning out of service to 3, down while going out of service to 4, and
		    		// UNKNOWN to -1. Any other text leaves -5.0, and a null state skips both the
		    		// mapping and the UP filter.
		    		if (state.equalsIgnoreCase("UP")) 
		    			stateVal = 0;
		    		else if (state.equalsIgnoreCase("DOWN")) 
		    		{
		    			stateVal = 1;
		    			// For entity CtxNsNServiceTest, a DOWN service reports 5 instead of 1.
		    			if (entity.equalsIgnoreCase("CtxNsNServiceTest"))
		    				stateVal = 5;
		    		}
		    		else if (state.equalsIgnoreCase("OFS")||state.equalsIgnoreCase("Out of Service")) 
		    			stateVal = 2;
		    		else if (state.equalsIgnoreCase("TROFS")||state.equalsIgnoreCase("Transition Out of Service")) 
		    			stateVal = 3;	    			
		    		else if (state.equalsIgnoreCase("TROFS_DOWN")||state.equalsIgnoreCase("Down When going Out of Service")) 
		    			stateVal = 4;
		    		else if (state.equalsIgnoreCase("UNKNOWN")) 
		    			stateVal = -1;
			
		    		/* If only UP servers are to be shown and the server is not in UP state,
		    		 * skip this iteration.
		    		 */
		    		if((isShowOnlyUpServer) && (stateVal > 0)) 
		    		{
				    	// Only values 1 to 5 trigger the skip; UP (0), UNKNOWN (-1) and
				    	// unrecognised text (-5.0) are still reported. A skipped service gets no
				    	// measures and no baseline entry, so its differences restart at -5.0 when
				    	// it is shown again.
				    	System.out.println("[CtxNsServiceTest] This server is not UP state " + key);
		    			continue;
		    		}
		    	}
				// Compute the differences since the last run
				double curResponseBytes = -5.0;
				double curPktsRecvd = -5.0;
				
				// A difference is taken only when both the interval and the stored baseline are
				// valid. Example: 5,242,880 response bytes now and 3,145,728 before give
				// 2,097,152.
				if((timeSinceLastTest < 0) || (prevResponseBytes < 0)) 
				{
					curResponseBytes = -5.0;
				} 
				else 
				{
					curResponseBytes = totalResponseBytesVal - prevResponseBytes;
				}
										
				// The difference ends below zero, and is reported as -5.0, in two cases. One is a
				// counter that went down, such as after a reset. The other is a missing current
				// value, since -5.0 minus a positive baseline is negative.
				if(curResponseBytes < 0)
				{
					curResponseBytes = -5.0;
				}
								
				if((timeSinceLastTest < 0) || (prevPktsRecvd < 0)) 
				{
					curPktsRecvd = -5.0;
				} 
				else 
				{
					curPktsRecvd = totalPktsRecvdVal - prevPktsRecvd;
				}
								
				// The same rule applies to packets received. Example: 1,500 now and 1,200 before
				// give 300, while 100 after a reset gives -1,100, which becomes -5.0.
				if(curPktsRecvd < 0)
				{
					curPktsRecvd = -5.0;
				}

				// Convert to MB
				if(curResponseBytes > 0)
				{
					// Only positive differences are scaled to megabytes, so 2,097,152 / 1,048,576
					// gives 2.0. A zero difference stays 0, and the -5.0 sentinel is left
					// untouched.
					curResponseBytes = curResponseBytes/(1024*1024);
				}
				
				double curPktsSent = -5.0;
				double curResponses = -5.0;

				// Here the current total is checked as well, so a missing packets-sent or
				// responses value yields -5.0 directly rather than through the subtraction.
				if((timeSinceLastTest < 0) || (prevPktsSent < 0) || (totalPktsSentVal < 0))
				{
					curPktsSent = -5.0;
				}
				else
				{
					curPktsSent = totalPktsSentVal - prevPktsSent;
				}
				
				if((timeSinceLastTest < 0) || (prevResponses < 0) || (totalResponsesVal < 0))
				{
					curResponses = -5.0;
				}
				else
				{
					curResponses = totalResponsesVal - prevResponses;
				}
				
                double curSurgeQueue = -5.0;
                double curReqsGen = -5.0;
                                
                if((timeSinceLastTest < 0) || (prevSurgeQueueLen < 0))
                {
                	curSurgeQueue = -5.0;
                }
                else
                {
                	// Surge queue length is a current reading, so this is the change in queue
                	// length since the last run. A shrinking queue ends below zero and is replaced
                	// by -5.0 below.
                	curSurgeQueue = curSurgeQueueLenVal - prevSurgeQueueLen;
                }
                
                if(curSurgeQueue < 0)
                {
                	curSurgeQueue = -5.0;
                }
                
                if((timeSinceLastTest < 0) || (prevReqsGen < 0))
                {
                	curReqsGen = -5.0;
                }
                else
                {
                	curReqsGen = totalReqsGenVal - prevReqsGen;
                }
                
                if(curReqsGen < 0)
                {
                	curReqsGen = -5.0;
                }
                
                double curRealConn = -5.0;
                double curMaxRealConn = -5.0;
                
                // The real-connection values are also readings. Their changes since the last run
                // are reported, or -5.0 when either reading or the interval is unavailable.
                if((timeSinceLastTest < 0) || (prevRealConn < 0) || (currRealConnVal < 0))
                {
                	curRealConn = -5.0;
                }
                else
                {
                	curRealConn = currRealConnVal - prevRealConn;
                }
                
                if((timeSinceLastTest < 0) || (prevMaxRealConn < 0) || (maxRealConnVal < 0))
                {
                	curMaxRealConn = -5.0;
                }
                else
                {
                	curMaxRealConn = maxRealConnVal - prevMaxRealConn;
                }
                                                                
				ArrayList prevList1 = new ArrayList();

            	// The raw current values, including any -5.0 sentinels, are saved as the next
            	// baseline, and a sentinel saved here makes that measure's next difference -5.0.
            	// The order must match the reads at prevList.get(0) to get(7).
            	prevList1.add(new Double(totalResponseBytesVal));
            	prevList1.add(new Double(totalPktsRecvdVal));
            	prevList1.add(new Double(totalPktsSentVal));
            	prevList1.add(new Double(totalResponsesVal));
            	prevList1.add(new Double(curSurgeQueueLenVal));
            	prevList1.add(new Double(totalReqsGenVal));
            	prevList1.add(new Double(currRealConnVal));
            	prevList1.add(new Double(maxRealConnVal));
    
	    	    // Update baseline
	    		prevHash1.put(key, prevList1);
	    		
		    	// Create and add measures to the hash table
				ArrayList measures1 = new ArrayList();
				
				// Measure order is 18 values. It starts with state, then the eight values from
				// record indices 1 to 8 as read, then total request bytes as read, then the eight
				// per-run differences.
				measures1.add(new Double(stateVal));
				measures1.add(new Double(throughputVal));
				measures1.add(new Double(avgTTFBVal));
				measures1.add(new Double(requestsInVal));
				measures1.add(new Double(responsesInVal));
				measures1.add(new Double(curClntConnInVal));
				measures1.add(new Double(curClntConnEstVal));
				measures1.add(new Double(curServConnInVal));
				measures1.add(new Double(curServConnEstVal));
				measures1.add(new Double(totalRequestBytesVal));
				measures1.add(new Double(curResponseBytes));
				measures1.add(new Double(curPktsRecvd));
				measures1.add(new Double(curPktsSent));
				measures1.add(new Double(curResponses));
				measures1.add(new Double(curSurgeQueue));
				measures1.add(new Double(curReqsGen));
				measures1.add(new Double(curRealConn));
				measures1.add(new Double(curMaxRealConn));
												
				// Rows are keyed by the service key, the same key used in ddHash and in the
				// baseline.
				addNewMeasure(key,measures1);
	    	}
			// Update global hash
			prevValueHash = prevHash1;
    	} catch (Exception e)
    	{
    		// Log error
    		System.out.println("[CtxNsServiceTest] Exception occured while calling the computeMeasures method " + e);
    		// Failures are printed and also written to the error log with the full stack trace.
    		// Services not reached before the failure get no measures this run.
    		logToErrorFile("ERROR", "CtxNsServiceTest", EgInstallInfo.getStackTraceAsString(e));
    		e.printStackTrace();
    		
    	}    	
    }

}
