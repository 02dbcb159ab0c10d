/*
 * Reports eighteen per-run differences of a single list of counters for the current reportingName.
 * computeMeasures calls collectMetrics(), then reads the inherited snmpHash entry for
 * reportingName as an 18-element list of Longs. It subtracts the values saved on the previous call
 * in prevValueList, saves the new raw values as the next baseline, and passes the differences to
 * addNewMeasure. -5.0 marks a value that is missing or a difference that cannot be computed.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsSnmpTest extends CtxNsTestBase 
{
	
	/**
	 * Baseline from the previous call: 18 Doubles in the same order as the snmpHash list. It holds
	 * the raw values read then, including any -5.0 sentinels.
	 */
	private ArrayList prevValueList = new ArrayList();
	
	public CtxNsSnmpTest(String[] args) {
		super(args);
		
		// Internal: Set number of measures
		setMeasureCount(measureCount);
		
        isNewDynamicInfoTest = true;		
	}
	
	
	/**
	 * Order matters: the baseline is read before prevValueList is replaced, and replaced before
	 * the measure list is built. An exception while reading or casting the input ends the call
	 * before that replacement, so the old baseline remains for the next run. The exception is
	 * logged with its stack trace and no measures are added.
	 */
	public void computeMeasures(Hashtable measureTable) 
	{		
		try
		{		
			// Refresh the Hashtable contents
			collectMetrics();

			// Check wether the snmpHash is null or not
			ArrayList currentSnmpValues = null;
			if(snmpHash != null)
			{
				if(snmpHash.containsKey(reportingName))
					currentSnmpValues = (ArrayList) snmpHash.get(reportingName);
			}
			
			// Missing or short data (fewer than 18 values) clears the baseline. The first run with
			// data afterwards then reports -5.0 for every difference rather than a change spanning
			// the gap.
			if((currentSnmpValues == null)||(currentSnmpValues.size() < 18))
			{
				prevValueList = new ArrayList();
				return;
			}
					
			// Elements 0 to 17 must be Long or null. Any other type raises a ClassCastException,
			// which the catch below handles.
			Long curRx  = (Long)currentSnmpValues.get(0);
			Long bwRx = (Long)currentSnmpValues.get(1);
			Long noNsTimeoutRx = (Long)currentSnmpValues.get(2);
			Long udpDroppedRx = (Long)currentSnmpValues.get(3);
			Long curTx = (Long)currentSnmpValues.get(4);
			Long bwTx = (Long)currentSnmpValues.get(5);
			Long noNsTimeoutTx = (Long)currentSnmpValues.get(6);
			Long udpDroppedTx = (Long)currentSnmpValues.get(7);
			Long bufferUtilizationRx = (Long)currentSnmpValues.get(8);
			Long bufferSizeRx = (Long)currentSnmpValues.get(9);
			Long totalRx = (Long)currentSnmpValues.get(10);
			Long mbitRx = (Long)currentSnmpValues.get(11);
			Long bufferUtilizationTx =(Long)currentSnmpValues.get(12);
			Long bufferSizeTx = (Long)currentSnmpValues.get(13);
			Long totalTx = (Long)currentSnmpValues.get(14);
			Long mbitTx = (Long)currentSnmpValues.get(15);
			Long curADNSCacheEntries = (Long)currentSnmpValues.get(16);
			Long dnsNegCacheSize = (Long)currentSnmpValues.get(17);
				
	        // A null element becomes the -5.0 sentinel.
	        double curRxVal = (curRx != null) ?curRx.doubleValue() : -5.0;
			double bwRxVal = (bwRx != null) ? bwRx.doubleValue() : -5.0 ;
			double noNsTimeoutRxVal = (noNsTimeoutRx != null) ? noNsTimeoutRx.doubleValue() : -5.0;
			double udpDroppedRxVal = (udpDroppedRx != null) ? udpDroppedRx.doubleValue() : -5.0;
			double curTxVal   = (curTx != null) ? curTx.doubleValue() : -5.0;
			double bwTxVal = (bwTx != null) ? bwTx.doubleValue() : -5.0;			
			double noNsTimeoutTxVal = (noNsTimeoutTx != null) ? noNsTimeoutTx.doubleValue() : -5.0;
			double udpDroppedTxVal  = (udpDroppedTx != null) ? udpDroppedTx.doubleValue(): -5.0;
			double bufferUtilizationRxVal = (bufferUtilizationRx != null) ? bufferUtilizationRx.doubleValue() :-5.0;
			double bufferSizeRxVal = (bufferSizeRx != null) ? bufferSizeRx.doubleValue() : -5.0;
			double totalRxVal = (totalRx != null) ? totalRx.doubleValue() : -5.0;
			double mbitRxVal = (mbitRx != null) ? mbitRx.doubleValue() : -5.0;
			double bufferUtilizationTxVal = (bufferUtilizationTx != null) ? bufferUtilizationTx.doubleValue() : -5.0;
		    double bufferSizeTxVal = (bufferSizeTx != null) ? bufferSizeTx.doubleValue() : -5.0 ;
			double totalTxVal = (totalTx != null) ? totalTx.doubleValue() : -5.0 ;
			double mbitTxVal = (mbitTx != null) ? mbitTx.doubleValue() : -5.0;
			double curADNSCacheEntriesVal = (curADNSCacheEntries != null) ? curADNSCacheEntries.doubleValue() : -5.0;
			double dnsNegCacheSizeVal = (dnsNegCacheSize != null) ? dnsNegCacheSize.doubleValue() : -5.0;
			// Baseline values default to -5.0, so that with no usable baseline every difference
			// below comes out as -5.0.
			double prevCurRx   = -5.0;
			double prevBwRx   = -5.0;
			double prevNoNsTimeoutRx = -5.0;
			double prevUdpDroppedRx = -5.0;
			double prevCurTx = -5.0;
			double prevBwTx = -5.0;
			double prevNoNsTimeoutTx = -5.0;
			double prevUdpDroppedTx = -5.0;
			double prevBufferUtilizationRx = -5.0;
			double prevBufferSizeRx = -5.0;
			double prevTotalRx = -5.0;
			double prevMbitRx  = -5.0;
			double prevBufferUtilizationTx = -5.0;
			double prevBufferSizeTx = -5.0;
			double prevTotalTx = -5.0;
			double prevMbitTx = -5.0;
			double prevCurADNSCacheEntries = -5.0;
			double prevDnsNegCacheSize = -5.0;
				
			//Compute prev value
			if(prevValueList != null && prevValueList.size() >= 18)
			{
				prevCurRx		               = (Double)prevValueList.get(0);
				prevBwRx		               = (Double)prevValueList.get(1);
				prevNoNsTimeoutRx              = (Double)prevValueList.get(2);
				prevUdpDroppedRx               = (Double)prevValueList.get(3);
				prevCurTx		               =(Double)prevValueList.get(4);
				prevBwTx                       = (Double)prevValueList.get(5);
				prevNoNsTimeoutTx              =(Double) prevValueList.get(6);
				prevUdpDroppedTx               = (Double)prevValueList.get(7);
				prevBufferUtilizationRx        = (Double)prevValueList.get(8);
				prevBufferSizeRx               = (Double)prevValueList.get(9);
				prevTotalRx                    = (Double)prevValueList.get(10);
				prevMbitRx                     = (Double)prevValueList.get(11);
				prevBufferUtilizationTx        = (Double)prevValueList.get(12);
				prevBufferSizeTx               =(Double) prevValueList.get(13);
				prevTotalTx                    =(Double) prevValueList.get(14);
				prevMbitTx                     =(Double) prevValueList.get(15);
				prevCurADNSCacheEntries        = (Double)prevValueList.get(16);
				prevDnsNegCacheSize            =(Double) prevValueList.get(17);
			}

			// Compute the difference of each counter since the last run
			double curRxDiff = ((timeSinceLastTest < 0) || (prevCurRx < 0) || (curRxVal < 0)) ? -5.0 : curRxVal - prevCurRx;
			double bwRxDiff = ((timeSinceLastTest < 0) || (prevBwRx < 0) || (bwRxVal < 0)) ? -5.0 : bwRxVal - prevBwRx;
			double noNsTimeoutRxDiff = ((timeSinceLastTest < 0) || (prevNoNsTimeoutRx < 0) || (noNsTimeoutRxVal < 0)) ? -5.0 : noNsTimeoutRxVal - prevNoNsTimeoutRx;
			double udpDroppedRxDiff = ((timeSinceLastTest < 0) || (prevUdpDroppedRx < 0) || (udpDroppedRxVal < 0)) ? -5.0 : udpDroppedRxVal - prevUdpDroppedRx;
			double curTxDiff = ((timeSinceLastTest < 0) || (prevCurTx < 0) || (curTxVal < 0)) ? -5.0 : curTxVal - prevCurTx;
			double bwTxDiff = ((timeSinceLastTest < 0) || (prevBwTx < 0) || (bwTxVal < 0)) ? -5.0 : bwTxVal - prevBwTx;
			double noNsTimeoutTxDiff = ((timeSinceLastTest < 0) || (prevNoNsTimeoutTx < 0) || (noNsTimeoutTxVal < 0)) ? -5.0 : noNsTimeoutTxVal - prevNoNsTimeoutTx;
			double udpDroppedTxDiff = ((timeSinceLastTest < 0) || (prevUdpDroppedTx < 0) || (udpDroppedTxVal < 0)) ? -5.0 : udpDroppedTxVal - prevUdpDroppedTx;
			double bufferUtilizationRxDiff = ((timeSinceLastTest < 0) || (prevBufferUtilizationRx < 0) || (bufferUtilizationRxVal < 0)) ? -5.0 : bufferUtilizationRxVal - prevBufferUtilizationRx;
			double bufferSizeRxDiff = ((timeSinceLastTest < 0) || (prevBufferSizeRx < 0) || (bufferSizeRxVal < 0)) ? -5.0 : bufferSizeRxVal - prevBufferSizeRx;
			double totalRxDiff = ((timeSinceLastTest < 0) || (prevTotalRx < 0) || (totalRxVal < 0)) ? -5.0 : totalRxVal - prevTotalRx;
			double mbitRxDiff = ((timeSinceLastTest < 0) || (prevMbitRx < 0) || (mbitRxVal < 0)) ? -5.0 : mbitRxVal - prevMbitRx;
			double bufferUtilizationTxDiff = ((timeSinceLastTest < 0) || (prevBufferUtilizationTx < 0) || (bufferUtilizationTxVal < 0)) ? -5.0 : bufferUtilizationTxVal - prevBufferUtilizationTx;
			double bufferSizeTxDiff = ((timeSinceLastTest < 0) || (prevBufferSizeTx < 0) || (bufferSizeTxVal < 0)) ? -5.0 : bufferSizeTxVal - prevBufferSizeTx;
			double totalTxDiff = ((timeSinceLastTest < 0) || (prevTotalTx < 0) || (totalTxVal < 0)) ? -5.0 : totalTxVal - prevTotalTx;
			double mbitTxDiff = ((timeSinceLastTest < 0) || (prevMbitTx < 0) || (mbitTxVal < 0)) ? -5.0 : mbitTxVal - prevMbitTx;
			double curADNSCacheEntriesDiff = ((timeSinceLastTest < 0) || (prevCurADNSCacheEntries < 0) || (curADNSCacheEntriesVal < 0)) ? -5.0 : curADNSCacheEntriesVal - prevCurADNSCacheEntries;
			double dnsNegCacheSizeDiff = ((timeSinceLastTest < 0) || (prevDnsNegCacheSize < 0) || (dnsNegCacheSizeVal < 0)) ? -5.0 : dnsNegCacheSizeVal - prevDnsNegCacheSize;
			
			// The new baseline is the raw current values, not the differences, so the next run
			// subtracts from these readings. A -5.0 saved for a missing value makes that measure's
			// next difference -5.0.
			prevValueList = new ArrayList();
			
			//Add Counters to PrevValList
		    prevValueList.add(new Double(curRxVal));
		    prevValueList.add(new Double(bwRxVal));
		    prevValueList.add(new Double(noNsTimeoutRxVal));
	    	prevValueList.add(new Double(udpDroppedRxVal));
	    	prevValueList.add(new Double(curTxVal));
	    	prevValueList.add(new Double(bwTxVal));
	    	prevValueList.add(new Double(noNsTimeoutTxVal));
	    	prevValueList.add(new Double(udpDroppedTxVal));
	    	prevValueList.add(new Double(bufferUtilizationRxVal));
	    	prevValueList.add(new Double(bufferSizeRxVal));	    	
	    	prevValueList.add(new Double(totalRxVal));
	    	prevValueList.add(new Double(mbitRxVal));
		    prevValueList.add(new Double(bufferUtilizationTxVal));
		    prevValueList.add(new Double(bufferSizeTxVal));
		    prevValueList.add(new Double(totalTxVal));
			prevValueList.add(new Double(mbitTxVal));
			prevValueList.add(new Double(curADNSCacheEntriesVal));
			prevValueList.add(new Double(dnsNegCacheSizeVal));
		    	
			
			// Measures follow the input order, one difference per position, and addNewMeasure is
			// called with the list alone.
			ArrayList measureList = new ArrayList();
			
			measureList.add(new Double(curRxDiff));
			measureList.add(new Double(bwRxDiff));
			measureList.add(new Double(noNsTimeoutRxDiff));
			measureList.add(new Double(udpDroppedRxDiff));
			measureList.add(new Double(curTxDiff));
			measureList.add(new Double(bwTxDiff));
			measureList.add(new Double(noNsTimeoutTxDiff));
			measureList.add(new Double(udpDroppedTxDiff));
			measureList.add(new Double(bufferUtilizationRxDiff));
			measureList.add(new Double(bufferSizeRxDiff));
			measureList.add(new Double(totalRxDiff));
			measureList.add(new Double(mbitRxDiff));
			measureList.add(new Double(bufferUtilizationTxDiff));
			measureList.add(new Double(bufferSizeTxDiff));
			measureList.add(new Double(totalTxDiff));
			measureList.add(new Double(mbitTxDiff));
			measureList.add(new Double(curADNSCacheEntriesDiff));
			measureList.add(new Double(dnsNegCacheSizeDiff));
		    
			addNewMeasure(measureList);
	    } catch (Exception e) {
	    	// The entity name prefixes the console message and tags the error-log entry.
	    	System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method " + e);
	    	String errorMsg = EgInstallInfo.getStackTraceAsString(e);
	    	logToErrorFile("ERROR", entity, errorMsg);
			e.printStackTrace();
		}		
	}
}
