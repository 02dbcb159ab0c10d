/*
 * Reports three HTTP DoS values for the entry of httpDosHash keyed by reportingName, after
 * collectMetrics() refreshes the shared tables. Each value is reported as its difference from the
 * raw value kept in prevValueList by the prior call, or as -5.0 when either sample or the interval
 * is negative. Errors are logged under the entity name and swallowed.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

public class CtxNsHttpDosTest extends CtxNsTestBase {
	
	/**
	 * Raw dmalRate, dmr and dmpc values from the last pass, in that order.
	 */
	private ArrayList prevValueList = new ArrayList();

	public CtxNsHttpDosTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
	}

	public void computeMeasures(Hashtable measureTable) {
		try {
			collectMetrics();
			ArrayList serversProps = null;
			if (httpDosHash != null) {
				if (httpDosHash.containsKey(reportingName)) {
					serversProps = (ArrayList) httpDosHash.get(reportingName);
				}
			}
			// Fewer than three items counts as no record; clearing the snapshot makes the next
			// record that is found report -5.0.
			if (serversProps == null || serversProps.size() < 3) {
				// there are no http dos records
				prevValueList = new ArrayList();
				return;
			}
			Long dmalRate_cur = (Long) serversProps.get(0);
			Long dmr_cur = (Long) serversProps.get(1);
			Long dmpc_cur = (Long) serversProps.get(2);
			double dmalRate_curVal = -5.0;
			if (dmalRate_cur != null) {
				dmalRate_curVal = dmalRate_cur.doubleValue();
			}
			double dmr_curVal = -5.0;
			if (dmr_cur != null) {
				dmr_curVal = dmr_cur.doubleValue();
			}
			double dmpc_curVal = -5.0;
			if (dmpc_cur != null) {
				dmpc_curVal = dmpc_cur.doubleValue();
			}
			double dmalRate_curValPrev = -5.0;
			double dmr_curValPrev = -5.0;
			double dmpc_curValPrev = -5.0;
			// getting the previous values
			if (prevValueList != null) {
				// A shorter snapshot leaves all three previous values at -5.0.
				if (prevValueList.size() >= 3) {
					dmalRate_curValPrev = ((Double) prevValueList.get(0))
							.doubleValue();
					dmr_curValPrev = ((Double) prevValueList.get(1))
							.doubleValue();
					dmpc_curValPrev = ((Double) prevValueList.get(2))
							.doubleValue();
				}
			}
			// The Prev variables are reused to hold the deltas; e.g. 10 last pass and 25 now give
			// 15, while a first pass or a null current value gives -5.0.
			if (timeSinceLastTest < 0.0 || dmalRate_curValPrev < 0.0 || dmalRate_curVal < 0.0) {
				dmalRate_curValPrev = -5.0;
			} else {
				dmalRate_curValPrev = dmalRate_curVal - dmalRate_curValPrev;
			}
			if (timeSinceLastTest < 0.0 || dmr_curValPrev < 0.0 || dmr_curVal < 0.0) {
				dmr_curValPrev = -5.0;
			} else {
				dmr_curValPrev = dmr_curVal - dmr_curValPrev;
			}
			if (timeSinceLastTest < 0.0 || dmpc_curValPrev < 0.0 || dmpc_curVal < 0.0) {
				dmpc_curValPrev = -5.0;
			} else {
				dmpc_curValPrev = dmpc_curVal - dmpc_curValPrev;
			}
			// save the current values
			prevValueList = new ArrayList();
			// Raw values, -5.0 placeholders included, are stored, so a value missing now blocks
			// its delta on the next pass.
			prevValueList.add(new Double(dmalRate_curVal));
			prevValueList.add(new Double(dmr_curVal));
			prevValueList.add(new Double(dmpc_curVal));
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(dmalRate_curValPrev));
			measureList.add(new Double(dmr_curValPrev));
			measureList.add(new Double(dmpc_curValPrev));
			this.addNewMeasure(measureList);
		} catch (Exception mex) {
			System.out.println("[" + entity + "] "
					+ "Exception occured while calling the computeMeasures method "
					+ mex);
			String st1 = EgInstallInfo.getStackTraceAsString(mex);
			logToErrorFile("ERROR", entity, st1);
			mex.printStackTrace();
		}
	}
}
