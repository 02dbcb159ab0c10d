/*
 * Reports one set of HA measures for the entry of haHash keyed by reportingName, after
 * collectMetrics() refreshes the shared tables. The master flag, state and status texts in the
 * seven-item record become numeric codes. The two transition counters are either differenced
 * against prevList or, with Report_total on, reported as totals. previousMasterState carries the
 * last status code so each pass can flag a change, and both pieces of state are reset whenever the
 * record is missing.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * @desc HA Test object
 * 
 * 
 */
public class CtxNsHATest extends CtxNsTestBase {
	/**
	 * Raw transition counters from the last pass: to-secondary first, then stay-primary.
	 */
	private ArrayList prevList = new ArrayList();
	/**
	 * Status code from the last pass; -5.0 before any pass and after a reset.
	 */
	private double previousMasterState = -5.0;
	/**
	 * When on, raw counter totals replace the deltas for both transition measures.
	 */
	private boolean reportTotal = false;
	
	public CtxNsHATest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		String reportTotalValue = getValueForParam("Report_total");
		if(reportTotalValue != null && reportTotalValue.trim().length() > 0 && (reportTotalValue.trim().equalsIgnoreCase("Yes") ||
				reportTotalValue.trim().equalsIgnoreCase("True") )){
			reportTotal = true;
		}else{
			reportTotal = false;
		}
	}

	public void computeMeasures(Hashtable measureTable) {
		try {
			collectMetrics();
			ArrayList haProps = null;
			if (haHash != null) {
				if (haHash.containsKey(reportingName)) {
					haProps = (ArrayList) haHash.get(reportingName);
				}
			}
			// A record with fewer than seven items counts as none, and clearing both prior values
			// makes the next pass report -5.0 for the deltas and the change flag.
			if (haProps == null || haProps.size() < 7) {
				// there are no HA records
				prevList = new ArrayList();
				previousMasterState = -5.0;
				return;
			}
			String statusVal = (String) haProps.get(0);
			String stateVal = (String) haProps.get(1);
			String masterVal = (String) haProps.get(2);
			Long numTransToSecondary = (Long) haProps.get(3);
			Long numTransToStayPrimary = (Long) haProps.get(4);
			Long failSafeVal = (Long) haProps.get(5);
			Long isSynchedVal = (Long) haProps.get(6);
			double numTransToSecondary_pVal = -5.0;
			double numTransToStayPrimary_pVal = -5.0;
			double stateNum = -5.0;
			double statusNum = -5.0;
			double masterNum = -5.0;
			double failSafeNum = -5.0;
			double isMasterHANodeChanged = -5.0;
			// YES maps to 0, NO to 1, and anything else or null keeps -5.0.
			if (masterVal != null) {
				if (masterVal.equalsIgnoreCase("YES"))
					masterNum = 0.0;
				else if (masterVal.equalsIgnoreCase("NO"))
					masterNum = 1.0;
			}
			if (stateVal != null) {
				if (stateVal.equalsIgnoreCase("UP"))
					stateNum = 0.0;
				else if (stateVal.equalsIgnoreCase("INIT"))
					stateNum = 1.0;
				else if (stateVal.equalsIgnoreCase("DISABLED"))
					stateNum = 2.0;
				else if (stateVal.equalsIgnoreCase("PARTIALFAIL"))
					stateNum = 3.0;
				else if (stateVal.equalsIgnoreCase("COMPLETEFAIL"))
					stateNum = 4.0;
				else if (stateVal.equalsIgnoreCase("DUMB"))
					stateNum = 5.0;
				else if (stateVal.equalsIgnoreCase("PARTIALFAILSSL"))
					stateNum = 6.0;
				else if (stateVal.equalsIgnoreCase("ROUTEMONITORFAIL"))
					stateNum = 7.0;
			}
			if (statusVal != null) {
				if (statusVal.equalsIgnoreCase("PRIMARY"))
					statusNum = 0.0;
				else if (statusVal.equalsIgnoreCase("SECONDARY"))
					statusNum = 1.0;
				else if (statusVal.equalsIgnoreCase("STAYSECONDARY"))
					statusNum = 2.0;
				else if (statusVal.equalsIgnoreCase("CLAIMING"))
					statusNum = 3.0;
				else if (statusVal.equalsIgnoreCase("FORCE CHANGE"))
					statusNum = 4.0;
			}
			// Compares this status code with the last one: e.g. 0 (PRIMARY) last pass and 1
			// (SECONDARY) now give 1.0, an unchanged code gives 0.0, and a previous -5.0 gives
			// -5.0.
			if (timeSinceLastTest < 0.0 || previousMasterState < 0.0) {
				isMasterHANodeChanged = -5.0;
			} else {
				if(statusNum == previousMasterState){
					isMasterHANodeChanged = 0.0;
				}else{
					isMasterHANodeChanged = 1.0;
				}
			}
			// Stored even when the status text was unrecognised, in which case the next pass
			// reports -5.0 for the change flag.
			previousMasterState = statusNum;
			
			double numTransToSecondaryVal = -5.0;
			if (numTransToSecondary != null)
				numTransToSecondaryVal = numTransToSecondary.longValue();
			double numTransToStayPrimaryVal = -5.0;
			if (numTransToStayPrimary != null)
				numTransToStayPrimaryVal = numTransToStayPrimary.longValue();
			double failSafeVal_p = -5.0;
			if (failSafeVal != null)
				failSafeVal_p = failSafeVal.longValue();
			double isSynchedVal_p = -5.0;
			if (isSynchedVal != null)
				isSynchedVal_p = isSynchedVal.longValue();
			
			// getting the previous values
			if (prevList != null && prevList.size() >= 2) {
				numTransToSecondary_pVal = ((Double) prevList.get(0))
						.doubleValue();
				numTransToStayPrimary_pVal = ((Double) prevList.get(1))
						.doubleValue();
			}
			// A delta is taken when the interval and the previous sample are non-negative; e.g. 3
			// transitions last pass and 5 now give 2.
			if (timeSinceLastTest < 0.0 || numTransToSecondary_pVal < 0.0) {
				numTransToSecondary_pVal = -5.0;
			} else {
				numTransToSecondary_pVal = numTransToSecondaryVal
						- numTransToSecondary_pVal;
			}
			if (timeSinceLastTest < 0.0 || numTransToStayPrimary_pVal < 0.0) {
				numTransToStayPrimary_pVal = -5.0;
			} else {
				numTransToStayPrimary_pVal = numTransToStayPrimaryVal
						- numTransToStayPrimary_pVal;
			}
			// Applied after the deltas, so totals are reported even on a first pass, where a delta
			// would be -5.0.
			if(reportTotal){
				numTransToSecondary_pVal =  numTransToSecondaryVal;
				numTransToStayPrimary_pVal = numTransToStayPrimaryVal;
			}
			// saving the values
			prevList = new ArrayList();
			// Raw values are saved so the next pass can difference against them, whether or not
			// totals are being reported.
			prevList.add(new Double(numTransToSecondaryVal));
			prevList.add(new Double(numTransToStayPrimaryVal));
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(masterNum));
			measureList.add(new Double(stateNum));
			measureList.add(new Double(statusNum));
			measureList.add(new Double(numTransToSecondary_pVal));
			measureList.add(new Double(numTransToStayPrimary_pVal));
			measureList.add(new Double(failSafeVal_p));
			measureList.add(new Double(isSynchedVal_p));
			// The change flag is appended as an eighth measure only when more than seven measures
			// are configured.
			if (measureCount > 7) {
				measureList.add(new Double(isMasterHANodeChanged));
			}
			this.addNewMeasure(measureList);
		} catch (Exception mex) {
			System.out.println("[CtxNsHATest] "
					+ "Exception occured while calling the computeMeasures method "
					+ mex);
			logToErrorFile("ERROR", "CtxNsHATest",
					EgInstallInfo.getStackTraceAsString(mex));
			mex.printStackTrace();
		}
	}
}
