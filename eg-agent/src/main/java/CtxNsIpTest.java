/*
 * Turns a per-name list of 35 cumulative counters into per-interval differences plus a CPU
 * busy/idle percentage, and reports them as one measure row each time computeMeasures runs. Each
 * call first runs collectMetrics, then looks up this reportingName's value list in ipHash and its
 * failure flag in failedHash. The converted values from the last good call are kept in
 * prevValueList, so differences appear only from the second good call onward. Wherever a value
 * cannot be produced, -5.0 is used instead. A failed or short collection clears that saved state,
 * and the row passed to addNewMeasure has 37 entries: deltas 0 to 10, idle and busy percent, then
 * deltas 11 to 34.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds state between calls in instance fields, so one instance has to serve successive polls of
 * the same reportingName for its deltas to mean anything.
 */
public class CtxNsIpTest extends CtxNsTestBase {

	/**
	 * Values from the last successful call, as 35 Doubles in the order of the collected list. It
	 * is replaced as a whole on each call and emptied on failure or a short list, which makes
	 * every previous value on the next call -5.0.
	 */
	private ArrayList prevValueList  = new ArrayList();
	/**
	 * Divisor that turns a byte delta into MB: 1024 * 1024 = 1048576, so a delta of 3145728
	 * becomes 3.0.
	 */
	private static double bytesToMB = (1024 * 1024);
	/**
	 * Stays true until the first call that reaches the CPU step, and while set, idle and busy
	 * percent are reported as -5.0. Only the failure branch sets it back to true.
	 */
	private boolean isFirstTime = true;

	
	/**
	 * Hands args to the base class, sets the measure count from the inherited measureCount, and
	 * sets the inherited isNewDynamicInfoTest flag.
	 */
	public CtxNsIpTest(String[] args){
		super(args);
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}
	

	/**
	 * Runs one poll: collect, validate, difference against the last poll, derive the CPU
	 * percentages, save the current values and publish the row. The measureTable parameter is
	 * never read; results leave only through addNewMeasure. Any exception is caught at the end, so
	 * a bad cast skips this call's row instead of propagating.
	 */
	public void computeMeasures(Hashtable measureTable) {
		try {
		// Runs before ipHash and failedHash are read, so those lookups see whatever this call's
		// collection left in them.
		collectMetrics();
		ArrayList currentValueList = null;
		// A null table or a missing key leaves currentValueList null, which the size check below
		// handles the same way as a short list.
		if ((ipHash != null) && (ipHash.containsKey(reportingName))) {
			currentValueList = (ArrayList) ipHash.get(reportingName);
		}

		
		// A true failure flag discards the saved values and sets isFirstTime again, so the next
		// good call starts over with all deltas and both CPU percentages at -5.0. A null or false
		// flag falls through.
		Boolean isFailed = (Boolean)failedHash.get(reportingName);
		if((isFailed != null) && (isFailed.booleanValue() == true)) 
		{
			prevValueList  = new ArrayList();
			isFirstTime = true;
			return;
		}

		// Fewer than 35 entries means no row at all and clears the saved values. isFirstTime is
		// not touched here, so if it was already false, the next good call reports 0.0 for idle
		// and busy: its deltas are all -5.0, which skips the CPU step.
		if ((currentValueList == null) || (currentValueList.size() < 35)) {
			prevValueList  = new ArrayList();
			return;
		}
		// Only indexes 0 to 34 are read and any later entries are ignored. An element that is not
		// a Long throws ClassCastException, which the outer catch logs; no row is added and
		// prevValueList keeps its old content.
		Long value0 = (Long)currentValueList.get(0);
		Long value1 = (Long)currentValueList.get(1);
		Long value2 = (Long)currentValueList.get(2);
		Long value3 = (Long)currentValueList.get(3);
		Long value4 = (Long)currentValueList.get(4);
		Long value5 = (Long)currentValueList.get(5);
		Long value6 = (Long)currentValueList.get(6);
		Long value7 = (Long)currentValueList.get(7);
		Long value8 = (Long)currentValueList.get(8);
		Long value9 = (Long)currentValueList.get(9);
		Long value10 = (Long)currentValueList.get(10);
		Long value11 = (Long)currentValueList.get(11);
		Long value12 = (Long)currentValueList.get(12);
		Long value13 = (Long)currentValueList.get(13);
		Long value14 = (Long)currentValueList.get(14);
		Long value15 = (Long)currentValueList.get(15);
		Long value16 = (Long)currentValueList.get(16);
		Long value17 = (Long)currentValueList.get(17);
		Long value18 = (Long)currentValueList.get(18);
		Long value19 = (Long)currentValueList.get(19);
		Long value20 = (Long)currentValueList.get(20);
		Long value21 = (Long)currentValueList.get(21);
		Long value22 = (Long)currentValueList.get(22);
		Long value23 = (Long)currentValueList.get(23);
		Long value24 = (Long)currentValueList.get(24);
		Long value25 = (Long)currentValueList.get(25);
		Long value26 = (Long)currentValueList.get(26);
		Long value27 = (Long)currentValueList.get(27);
		Long value28 = (Long)currentValueList.get(28);
		Long value29 = (Long)currentValueList.get(29);
		Long value30 = (Long)currentValueList.get(30);
		Long value31 = (Long)currentValueList.get(31);
		Long value32 = (Long)currentValueList.get(32);
		Long value33 = (Long)currentValueList.get(33);
		Long value34 = (Long)currentValueList.get(34);
		
		// Convert from long to double; -5.0 marks a missing value
		double value0Db = (value0 != null) ? value0.doubleValue() : -5.0;
		double value1Db = (value1 != null) ? value1.doubleValue() : -5.0;
		double value2Db = (value2 != null) ? value2.doubleValue() : -5.0;
		double value3Db = (value3 != null) ? value3.doubleValue() : -5.0;
		double value4Db = (value4 != null) ? value4.doubleValue() : -5.0;
		double value5Db = (value5 != null) ? value5.doubleValue() : -5.0;
		double value6Db = (value6 != null) ? value6.doubleValue() : -5.0;
		double value7Db = (value7 != null) ? value7.doubleValue() : -5.0;
		double value8Db = (value8 != null) ? value8.doubleValue() : -5.0;
		double value9Db = (value9 != null) ? value9.doubleValue() : -5.0;
		double value10Db = (value10 != null) ? value10.doubleValue() : -5.0;
		double value11Db = (value11 != null) ? value11.doubleValue() : -5.0;
		double value12Db = (value12 != null) ? value12.doubleValue() : -5.0;
		double value13Db = (value13 != null) ? value13.doubleValue() : -5.0;
		double value14Db = (value14 != null) ? value14.doubleValue() : -5.0;
		double value15Db = (value15 != null) ? value15.doubleValue() : -5.0;
		double value16Db = (value16 != null) ? value16.doubleValue() : -5.0;
		double value17Db = (value17 != null) ? value17.doubleValue() : -5.0;
		double value18Db = (value18 != null) ? value18.doubleValue() : -5.0;
		double value19Db = (value19 != null) ? value19.doubleValue() : -5.0;
		double value20Db = (value20 != null) ? value20.doubleValue() : -5.0;
		double value21Db = (value21 != null) ? value21.doubleValue() : -5.0;
		double value22Db = (value22 != null) ? value22.doubleValue() : -5.0;
		double value23Db = (value23 != null) ? value23.doubleValue() : -5.0;
		double value24Db = (value24 != null) ? value24.doubleValue() : -5.0;
		double value25Db = (value25 != null) ? value25.doubleValue() : -5.0;
		double value26Db = (value26 != null) ? value26.doubleValue() : -5.0;
		double value27Db = (value27 != null) ? value27.doubleValue() : -5.0;
		double value28Db = (value28 != null) ? value28.doubleValue() : -5.0;
		double value29Db = (value29 != null) ? value29.doubleValue() : -5.0;
		double value30Db = (value30 != null) ? value30.doubleValue() : -5.0;
		double value31Db = (value31 != null) ? value31.doubleValue() : -5.0;
		double value32Db = (value32 != null) ? value32.doubleValue() : -5.0;
		double value33Db = (value33 != null) ? value33.doubleValue() : -5.0;
		double value34Db = (value34 != null) ? value34.doubleValue() : -5.0;
		
		
		// Each previous value defaults to -5.0, which the delta check below treats as absent.
		double prevValue0Db = -5.0;
		double prevValue1Db = -5.0;
		double prevValue2Db = -5.0;
		double prevValue3Db = -5.0;
		double prevValue4Db = -5.0;
		double prevValue5Db = -5.0;
		double prevValue6Db = -5.0;
		double prevValue7Db = -5.0;
		double prevValue8Db = -5.0;
		double prevValue9Db = -5.0;
		double prevValue10Db = -5.0;
		double prevValue11Db = -5.0;
		double prevValue12Db = -5.0;
		double prevValue13Db = -5.0;
		double prevValue14Db = -5.0;
		double prevValue15Db = -5.0;
		double prevValue16Db = -5.0;
		double prevValue17Db = -5.0;
		double prevValue18Db = -5.0;
		double prevValue19Db = -5.0;
		double prevValue20Db = -5.0;
		double prevValue21Db = -5.0;
		double prevValue22Db = -5.0;
		double prevValue23Db = -5.0;
		double prevValue24Db = -5.0;
		double prevValue25Db = -5.0;
		double prevValue26Db = -5.0;
		double prevValue27Db = -5.0;
		double prevValue28Db = -5.0;
		double prevValue29Db = -5.0;
		double prevValue30Db = -5.0;
		double prevValue31Db = -5.0;
		double prevValue32Db = -5.0;
		double prevValue33Db = -5.0;
		double prevValue34Db = -5.0;
		
		// Saved values are used only when all 35 are present. After the list has been emptied,
		// every previous value stays -5.0, so every delta on this call stays -5.0.
		if ((prevValueList != null) && (prevValueList.size() >= 35)) {
			prevValue0Db = ((Double)prevValueList.get(0)).doubleValue();
			prevValue1Db = ((Double)prevValueList.get(1)).doubleValue();
			prevValue2Db = ((Double)prevValueList.get(2)).doubleValue();
			prevValue3Db = ((Double)prevValueList.get(3)).doubleValue();
			prevValue4Db = ((Double)prevValueList.get(4)).doubleValue();
			prevValue5Db = ((Double)prevValueList.get(5)).doubleValue();
			prevValue6Db = ((Double)prevValueList.get(6)).doubleValue();
			prevValue7Db = ((Double)prevValueList.get(7)).doubleValue();
			prevValue8Db = ((Double)prevValueList.get(8)).doubleValue();
			prevValue9Db = ((Double)prevValueList.get(9)).doubleValue();
			prevValue10Db = ((Double)prevValueList.get(10)).doubleValue();
			prevValue11Db = ((Double)prevValueList.get(11)).doubleValue();
			prevValue12Db = ((Double)prevValueList.get(12)).doubleValue();
			prevValue13Db = ((Double)prevValueList.get(13)).doubleValue();
			prevValue14Db = ((Double)prevValueList.get(14)).doubleValue();
			prevValue15Db = ((Double)prevValueList.get(15)).doubleValue();
			prevValue16Db = ((Double)prevValueList.get(16)).doubleValue();
			prevValue17Db = ((Double)prevValueList.get(17)).doubleValue();
			prevValue18Db = ((Double)prevValueList.get(18)).doubleValue();
			prevValue19Db = ((Double)prevValueList.get(19)).doubleValue();
			prevValue20Db = ((Double)prevValueList.get(20)).doubleValue();
			prevValue21Db = ((Double)prevValueList.get(21)).doubleValue();
			prevValue22Db = ((Double)prevValueList.get(22)).doubleValue();
			prevValue23Db = ((Double)prevValueList.get(23)).doubleValue();
			prevValue24Db = ((Double)prevValueList.get(24)).doubleValue();
			prevValue25Db = ((Double)prevValueList.get(25)).doubleValue();
			prevValue26Db = ((Double)prevValueList.get(26)).doubleValue();
			prevValue27Db = ((Double)prevValueList.get(27)).doubleValue();
			prevValue28Db = ((Double)prevValueList.get(28)).doubleValue();
			prevValue29Db = ((Double)prevValueList.get(29)).doubleValue();
			prevValue30Db = ((Double)prevValueList.get(30)).doubleValue();
			prevValue31Db = ((Double)prevValueList.get(31)).doubleValue();
			prevValue32Db = ((Double)prevValueList.get(32)).doubleValue();
			prevValue33Db = ((Double)prevValueList.get(33)).doubleValue();
			prevValue34Db = ((Double)prevValueList.get(34)).doubleValue();
		}	
		
		// Initialize deltas as not available
		double value0Delta = -5.0;
		double value1Delta = -5.0;
		double value2Delta = -5.0;
		double value3Delta = -5.0;
		double value4Delta = -5.0;
		double value5Delta = -5.0;
		double value6Delta = -5.0;
		double value7Delta = -5.0;
		double value8Delta = -5.0;
		double value9Delta = -5.0;
		double value10Delta = -5.0;
		double value11Delta = -5.0;
		double value12Delta = -5.0;
		double value13Delta = -5.0;
		double value14Delta = -5.0;
		double value15Delta = -5.0;
		double value16Delta = -5.0;
		double value17Delta = -5.0;
		double value18Delta = -5.0;
		double value19Delta = -5.0;
		double value20Delta = -5.0;
		double value21Delta = -5.0;
		double value22Delta = -5.0;
		double value23Delta = -5.0;
		double value24Delta = -5.0;
		double value25Delta = -5.0;
		double value26Delta = -5.0;
		double value27Delta = -5.0;
		double value28Delta = -5.0;
		double value29Delta = -5.0;
		double value30Delta = -5.0;
		double value31Delta = -5.0;
		double value32Delta = -5.0;
		double value33Delta = -5.0;
		double value34Delta = -5.0;
		    
		// A negative timeSinceLastTest skips all differencing and every delta stays -5.0. The
		// current values are still saved below and become the baseline for the next call.
		if (!(timeSinceLastTest < 0)) {	
			// The check on the previous value being zero or more is what makes -5.0 work as a "no
			// previous" marker: a missing or negative previous value keeps the delta at -5.0
			// instead of producing a difference. A missing current value also keeps the delta
			// at -5.0.
			if (prevValue0Db >= 0 && value0 != null)
				value0Delta = value0Db - prevValue0Db;
			// A counter lower than last time gives a negative delta, which is kept as it is; for
			// example, a previous 100 and a current 40 give -60.
			if (prevValue1Db >= 0 && value1 != null)
				value1Delta = value1Db - prevValue1Db;
			if (prevValue2Db >= 0 && value2 != null)
				value2Delta = value2Db - prevValue2Db;
			if (prevValue3Db >= 0 && value3 != null)
				value3Delta = value3Db - prevValue3Db;
			if (prevValue4Db >= 0 && value4 != null)
				value4Delta = value4Db - prevValue4Db;
			if (prevValue5Db >= 0 && value5 != null)
				value5Delta = value5Db - prevValue5Db;
			if (prevValue6Db >= 0 && value6 != null)
				value6Delta = value6Db - prevValue6Db;
			if (prevValue7Db >= 0 && value7 != null)
				value7Delta = value7Db - prevValue7Db;
			if (prevValue8Db >= 0 && value8 != null)
				value8Delta = value8Db - prevValue8Db;
			if (prevValue9Db >= 0 && value9 != null)
				value9Delta = value9Db - prevValue9Db;
			if (prevValue10Db >= 0 && value10 != null)
				value10Delta = value10Db - prevValue10Db;
			if (prevValue11Db >= 0 && value11 != null)
				value11Delta = value11Db - prevValue11Db;
			if (prevValue12Db >= 0 && value12 != null)
				value12Delta = value12Db - prevValue12Db;
			if (prevValue13Db >= 0 && value13 != null)
				value13Delta = value13Db - prevValue13Db;
			if (prevValue14Db >= 0 && value14 != null)
				value14Delta = value14Db - prevValue14Db;
			if (prevValue15Db >= 0 && value15 != null)
				value15Delta = value15Db - prevValue15Db;
			if (prevValue16Db >= 0 && value16 != null)
				value16Delta = value16Db - prevValue16Db;
			if (prevValue17Db >= 0 && value17 != null)
				value17Delta = value17Db - prevValue17Db;
			if (prevValue18Db >= 0 && value18 != null)
				value18Delta = value18Db - prevValue18Db;
			if (prevValue19Db >= 0 && value19 != null)
				value19Delta = value19Db - prevValue19Db;
			if (prevValue20Db >= 0 && value20 != null)
				value20Delta = value20Db - prevValue20Db;
			if (prevValue21Db >= 0 && value21 != null)
				value21Delta = value21Db - prevValue21Db;
			if (prevValue22Db >= 0 && value22 != null)
				value22Delta = value22Db - prevValue22Db;
			if (prevValue23Db >= 0 && value23 != null)
				value23Delta = value23Db - prevValue23Db;
			if (prevValue24Db >= 0 && value24 != null)
				value24Delta = value24Db - prevValue24Db;
			if (prevValue25Db >= 0 && value25 != null)
				value25Delta = value25Db - prevValue25Db;
			if (prevValue26Db >= 0 && value26 != null)
				value26Delta = value26Db - prevValue26Db;
			if (prevValue27Db >= 0 && value27 != null)
				value27Delta = value27Db - prevValue27Db;
			if (prevValue28Db >= 0 && value28 != null)
				value28Delta = value28Db - prevValue28Db;
			if (prevValue29Db >= 0 && value29 != null)
				value29Delta = value29Db - prevValue29Db;
			if (prevValue30Db >= 0 && value30 != null)
				value30Delta = value30Db - prevValue30Db;
			if (prevValue31Db >= 0 && value31 != null)
				value31Delta = value31Db - prevValue31Db;
			if (prevValue32Db >= 0 && value32 != null)
				value32Delta = value32Db - prevValue32Db;
			if (prevValue33Db >= 0 && value33 != null)
				value33Delta = value33Db - prevValue33Db;
			if (prevValue34Db >= 0 && value34 != null)
				value34Delta = value34Db - prevValue34Db;
		}
			   
		// The first two deltas are reported in MB
		if (value0Delta > 0)
		{
			// For example, a delta of 524288 becomes 0.5.
			value0Delta = value0Delta / bytesToMB;  
		}
		// Only a positive delta is scaled, so -5.0 and any zero or negative difference pass
		// through unchanged.
		if (value1Delta > 0)
		{
			value1Delta = value1Delta / bytesToMB;  
		}
		
		// Both percentages default to 0.0, which is what gets reported after the first call
		// whenever deltas 9 and 10 are not both positive.
		double cpuIdlePercent = 0.0;	
		double cpuBusyPercent = 0.0;
		
		// On the first call prevValueList is empty, so every delta is -5.0 and the ratio below is
		// skipped, leaving both percentages at -5.0. The flag is cleared here for the calls that
		// follow.
		if(isFirstTime)
		{
			cpuIdlePercent = -5.0;	
			cpuBusyPercent = -5.0; 
			isFirstTime = false;
		}
		
		// Busy percent is delta 10 over delta 9. Requiring both to be strictly positive keeps a
		// -5.0 marker or a zero denominator out of the ratio. For example, delta 9 of 2000 and
		// delta 10 of 500 give 25.0 busy and 75.0 idle.
		if((value9Delta > 0) && (value10Delta > 0))
		{
			// The ratio is passed to getParseDoubleValue with 2 and then capped, so delta 10
			// larger than delta 9 still reports 100.0. For example, 2400 over 2000 gives 120,
			// which is capped to 100.0, making idle 0.0.
			cpuBusyPercent = getParseDoubleValue(((value10Delta / value9Delta) * 100), 2);
			if(cpuBusyPercent >= 100.0)
				cpuBusyPercent = 100.0;
			// Idle is taken from the already capped busy value, so the two percentages describe
			// the same ratio.
			cpuIdlePercent = getParseDoubleValue(100.0 - cpuBusyPercent, 2);
			if(cpuIdlePercent >= 100.0)
				cpuIdlePercent = 100.0;
		}
		
		// A new list replaces the saved one rather than being cleared in place. It holds the
		// converted current values, including -5.0 for nulls, so a value missing now also blocks
		// that index's delta on the next call.
		prevValueList = new ArrayList();

		prevValueList.add(new Double(value0Db));
		prevValueList.add(new Double(value1Db));
		prevValueList.add(new Double(value2Db));
		prevValueList.add(new Double(value3Db));
		prevValueList.add(new Double(value4Db));
		prevValueList.add(new Double(value5Db));
		prevValueList.add(new Double(value6Db));
		prevValueList.add(new Double(value7Db));
		prevValueList.add(new Double(value8Db));
		prevValueList.add(new Double(value9Db));
		prevValueList.add(new Double(value10Db));
		prevValueList.add(new Double(value11Db));
		prevValueList.add(new Double(value12Db));
		prevValueList.add(new Double(value13Db));
		prevValueList.add(new Double(value14Db));
		prevValueList.add(new Double(value15Db));
		prevValueList.add(new Double(value16Db));
		prevValueList.add(new Double(value17Db));
		prevValueList.add(new Double(value18Db));
		prevValueList.add(new Double(value19Db));
		prevValueList.add(new Double(value20Db));
		prevValueList.add(new Double(value21Db));
		prevValueList.add(new Double(value22Db));
		prevValueList.add(new Double(value23Db));
		prevValueList.add(new Double(value24Db));
		prevValueList.add(new Double(value25Db));
		prevValueList.add(new Double(value26Db));
		prevValueList.add(new Double(value27Db));
		prevValueList.add(new Double(value28Db));
		prevValueList.add(new Double(value29Db));
		prevValueList.add(new Double(value30Db));
		prevValueList.add(new Double(value31Db));
		prevValueList.add(new Double(value32Db));
		prevValueList.add(new Double(value33Db));
		prevValueList.add(new Double(value34Db));
		
		
		// The row order is fixed by position: deltas 0 to 10, then idle and busy percent, then
		// deltas 11 to 34, 37 entries in all. Inserting or moving an entry shifts every later
		// measure.
		ArrayList measureList = new ArrayList();
		measureList.add(new Double(value0Delta));
		measureList.add(new Double(value1Delta));
		measureList.add(new Double(value2Delta));
		measureList.add(new Double(value3Delta));
		measureList.add(new Double(value4Delta));
		measureList.add(new Double(value5Delta));
		measureList.add(new Double(value6Delta));
		measureList.add(new Double(value7Delta));
		measureList.add(new Double(value8Delta));
		measureList.add(new Double(value9Delta));
		measureList.add(new Double(value10Delta));
		
		// The CPU pair sits between delta 10 and delta 11 rather than at the end, so anything
		// reading the row by index finds idle at 11 and busy at 12.
		measureList.add(new Double(cpuIdlePercent));
		measureList.add(new Double(cpuBusyPercent));
		
		measureList.add(new Double(value11Delta));
		measureList.add(new Double(value12Delta));
		measureList.add(new Double(value13Delta));
		measureList.add(new Double(value14Delta));
		measureList.add(new Double(value15Delta));
		measureList.add(new Double(value16Delta));
		measureList.add(new Double(value17Delta));
		measureList.add(new Double(value18Delta));
		measureList.add(new Double(value19Delta));
		measureList.add(new Double(value20Delta));
		measureList.add(new Double(value21Delta));
		measureList.add(new Double(value22Delta));
		measureList.add(new Double(value23Delta));
		measureList.add(new Double(value24Delta));
		measureList.add(new Double(value25Delta));
		measureList.add(new Double(value26Delta));
		measureList.add(new Double(value27Delta));
		measureList.add(new Double(value28Delta));
		measureList.add(new Double(value29Delta));
		measureList.add(new Double(value30Delta));
		measureList.add(new Double(value31Delta));
		measureList.add(new Double(value32Delta));
		measureList.add(new Double(value33Delta));
		measureList.add(new Double(value34Delta));
		// Publishes the row through the inherited addNewMeasure; the method returns nothing.
		addNewMeasure(measureList);
		
		} catch (Exception e) {
			// The exception goes to standard output, through logToErrorFile with the stack trace
			// as text, and to standard error. prevValueList is left as it was when the failure
			// happens before it is rebuilt.
			System.out.println("[CtxNsIpTest] Exception occured while calling the computeMeasures method " + e);
		    logToErrorFile("ERROR", "CtxNsIpTest",
			    EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();
		}
	}// end of compute measures

	
}
