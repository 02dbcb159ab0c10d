/*
 * Reports LLDP counters for the reporting host as per-cycle differences. Each computeMeasures call
 * runs collectMetrics, takes the lldpHash entry for reportingName, a table of counter lists keyed
 * by name, and for each key with at least seven entries subtracts the values saved on the previous
 * cycle. The seven differences go to addNewMeasure under that key and the raw values are saved in
 * prevValueHash for the next call, so the first cycle for any key reports -5 throughout.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

// NetScaler LLDP Test Class
public class CtxNsLLDPTest extends CtxNsTestBase
{
	/**
	 * Raw counters from the last completed cycle, keyed as in lldpHash, seven Doubles each in
	 * valList order.
	 */
	private Hashtable prevValueHash;

	public CtxNsLLDPTest(String[] args)
	{
		super(args);
		prevValueHash = new Hashtable();

		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable measureTable)
	{
		try
		{
			collectMetrics();

			// Get Net scalar List 
			Hashtable totLldpHash = null;
			if(lldpHash != null && (lldpHash.containsKey(reportingName)))
				totLldpHash = (Hashtable)lldpHash.get(reportingName);

			// Missing or empty data clears the saved values, so the next cycle with data starts
			// over and reports -5 differences.
			if(totLldpHash == null || (totLldpHash.size() == 0))
			{
				// Re-Init
				System.out.println("[" + entity + "] totLldpHash is NULL or length is Zero. So return!");
				prevValueHash = new Hashtable(); 
				return;
			}

			// 1. Create Return Hash
			Hashtable returnHash = new Hashtable(); 

			ArrayList value = null;
			String key;
			Enumeration keyNumber = totLldpHash.keys();
			while(keyNumber.hasMoreElements()) 
			{ 
				key = (String) keyNumber.nextElement(); 
				value = (ArrayList) totLldpHash.get(key);

				// Entries 0 to 6 are Longs in the order totLldpCfgSent through totLldpBcnErrs;
				// shorter lists are skipped and dropped from the saved values.
				if (value != null && value.size() >= 7)
				{
					int index = 0;
					Long totLldpCfgSent	= (Long)value.get(index);	index++;
					Long totLldpCfgRcvd	= (Long)value.get(index);	index++;
					Long totLldpCfgErr	= (Long)value.get(index);	index++;
					Long totLldpCfgUnknown	= (Long)value.get(index);	index++;
					Long totLldpBcnSent	= (Long)value.get(index);	index++;
					Long totLldpBcnRecvd= (Long)value.get(index);	index++;
					Long totLldpBcnErrs	= (Long)value.get(index);	index++;

					// A null counter becomes -5, which the difference step treats as no data.
					double totLldpCfgSentDbl	= (totLldpCfgSent != null)? totLldpCfgSent.doubleValue() : -5;
					double totLldpCfgRcvdDbl	= (totLldpCfgRcvd != null)? totLldpCfgRcvd.doubleValue() : -5;
					double totLldpCfgErrDbl		= (totLldpCfgErr != null)? totLldpCfgErr.doubleValue() : -5;
					double totLldpCfgUnknownDbl	= (totLldpCfgUnknown != null)? totLldpCfgUnknown.doubleValue() : -5;
					double totLldpBcnSentDbl	= (totLldpBcnSent != null)? totLldpBcnSent.doubleValue() : -5;
					double totLldpBcnRecvdDbl	= (totLldpBcnRecvd != null)? totLldpBcnRecvd.doubleValue() : -5;			
					double totLldpBcnErrsDbl	= (totLldpBcnErrs != null)? totLldpBcnErrs.doubleValue() : -5;

					// Check Previous Val
					double lastTotLldpCfgSent	=	-5;	
					double lastTotLldpCfgRcvd	=	-5;
					double lastTotLldpCfgErr	=	-5;	
					double lastTotLldpCfgUnknown =	-5;
					double lastTotLldpBcnSent	=	-5;
					double lastTotLldpBcnRecvd	=	-5;
					double lastTotLldpBcnErrs	=	-5;

					// Saved values are read at the same indices valList writes below; a key not
					// seen last cycle keeps -5 for all seven.
					if (prevValueHash != null && prevValueHash.containsKey(key))
					{
						ArrayList lastValue = (ArrayList)prevValueHash.get(key);
						if(lastValue != null && (lastValue.size() >= 7 ))
						{
							int i = 0;
							lastTotLldpCfgSent = ((Double)lastValue.get(i)).doubleValue();		i++;
							lastTotLldpCfgRcvd = ((Double)lastValue.get(i)).doubleValue();		i++;
							lastTotLldpCfgErr = ((Double)lastValue.get(i)).doubleValue();		i++;
							lastTotLldpCfgUnknown = ((Double)lastValue.get(i)).doubleValue();	i++;
							lastTotLldpBcnSent = ((Double)lastValue.get(i)).doubleValue();		i++;
							lastTotLldpBcnRecvd = ((Double)lastValue.get(i)).doubleValue();		i++;
							lastTotLldpBcnErrs = ((Double)lastValue.get(i)).doubleValue();		

						}
					}	

					// Diff
					double totLldpCfgSentDiff		= ((timeSinceLastTest < 0) || (lastTotLldpCfgSent < 0) || (totLldpCfgSentDbl < 0))? -5 : (totLldpCfgSentDbl - lastTotLldpCfgSent);
					double totLldpCfgRcvdDiff		= ((timeSinceLastTest < 0) || (lastTotLldpCfgRcvd < 0) || (totLldpCfgRcvdDbl < 0))? -5 : (totLldpCfgRcvdDbl - lastTotLldpCfgRcvd);
					double totLldpCfgErrDiff		= ((timeSinceLastTest < 0) || (lastTotLldpCfgErr < 0) || (totLldpCfgErrDbl < 0))? -5 : (totLldpCfgErrDbl - lastTotLldpCfgErr);
					double totLldpCfgUnknownDiff	= ((timeSinceLastTest < 0) || (lastTotLldpCfgUnknown < 0) || (totLldpCfgUnknownDbl < 0))? -5 : (totLldpCfgUnknownDbl - lastTotLldpCfgUnknown);
					double totLldpBcnSentDiff		= ((timeSinceLastTest < 0) || (lastTotLldpBcnSent < 0) || (totLldpBcnSentDbl < 0))? -5 : (totLldpBcnSentDbl - lastTotLldpBcnSent);
					double totLldpBcnRecvdDiff		= ((timeSinceLastTest < 0) || (lastTotLldpBcnRecvd < 0) || (totLldpBcnRecvdDbl < 0))? -5 : (totLldpBcnRecvdDbl - lastTotLldpBcnRecvd);
					double totLldpBcnErrsDiff		= ((timeSinceLastTest < 0) || (lastTotLldpBcnErrs < 0) || (totLldpBcnErrsDbl < 0))? -5 : (totLldpBcnErrsDbl - lastTotLldpBcnErrs);

					// Keep current values -> last Value
					ArrayList valList = new ArrayList();
					valList.add(new Double(totLldpCfgSentDbl));
					valList.add(new Double(totLldpCfgRcvdDbl));
					valList.add(new Double(totLldpCfgErrDbl));
					valList.add(new Double(totLldpCfgUnknownDbl));
					valList.add(new Double(totLldpBcnSentDbl));
					valList.add(new Double(totLldpBcnRecvdDbl));
					valList.add(new Double(totLldpBcnErrsDbl));

					// --------------------------------- // 
					returnHash.put(key, valList);

					// --------------------------------- // 
					ArrayList au = new ArrayList();

					// Only the seven differences are reported; current values are not.
					au.add(new Double(totLldpCfgSentDiff));
					au.add(new Double(totLldpCfgRcvdDiff));
					au.add(new Double(totLldpCfgErrDiff));
					au.add(new Double(totLldpCfgUnknownDiff));
					au.add(new Double(totLldpBcnSentDiff));
					au.add(new Double(totLldpBcnRecvdDiff));
					au.add(new Double(totLldpBcnErrsDiff));

					// Adding New Measure
					addNewMeasure(key, au); 
				}
			} 	

			// Save Current Values for next update/cycle
			prevValueHash = returnHash;
		}
		catch(Exception e) 
		{
			// On failure the old prevValueHash is kept, so the next cycle diffs against the last
			// completed one; keys already passed to addNewMeasure stay reported.
			System.out.println("[" + entity + "] Exception occured while calling the computeMeasures method "+e);
			String stackTrace = EgInstallInfo.getStackTraceAsString(e);
			logToErrorFile("ERROR", entity, stackTrace); 			
			e.printStackTrace();
		}
	}
}
