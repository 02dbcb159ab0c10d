/*
 * Turns cumulative counters into the change since the last call. Each call collects metrics, looks
 * up a list of at least 44 Long counters for reportingName in tcpErrHash, and subtracts the values
 * remembered from the previous call. The list's first 25 entries are read as attempt counters and
 * the next 19 as failure counters. The stored baseline in prevValueList keeps the reverse
 * grouping, failures first and then attempts, and the reported values follow that order. A null
 * entry, a missing baseline or a negative timeSinceLastTest turns a result into -5.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Relies on inherited state and methods: measureCount, reportingName, tcpErrHash,
 * timeSinceLastTest, isNewDynamicInfoTest, collectMetrics, addNewMeasure and logToErrorFile are
 * used here but not declared here.
 */
public class CtxNsTcpRetTest extends CtxNsTestBase {

	/**
	 * Baseline from the previous computeMeasures call: 44 Doubles, with indices 0-18 holding
	 * failure counters and 19-43 holding attempt counters. An empty list means there is no
	 * baseline, which makes every result -5 on the next call. The field is only ever replaced by a
	 * new list, never cleared in place.
	 */
	private ArrayList prevValueList = new ArrayList();
	private static double bytesToMB = 1024 * 1024;

	/**
	 * Passes args to the base constructor first; the inherited measureCount is read only after
	 * that call returns.
	 */
	public CtxNsTcpRetTest(String[] args) {
		super(args);
		// computeMeasures compares this same measureCount with 19 to decide whether 19 or 44
		// values are reported.
		setMeasureCount(measureCount);
		isNewDynamicInfoTest = true;
	}

	/**
	 * Runs one measurement cycle and reports through addNewMeasure. The order of steps matters:
	 * the baseline is read from prevValueList before the field is replaced. Reversing that order
	 * would subtract the current counters from themselves and give 0 for every item.
	 */
	public void computeMeasures(Hashtable measureTable) {
		try {
			collectMetrics();

			// Fetch the details from the tcpErrHash

			ArrayList tcpErrList = null;

			// A null table and an absent key both leave tcpErrList null, which the size check
			// below treats the same way as a short list.
			if (tcpErrHash != null && tcpErrHash.containsKey(reportingName)) {
				// The stored value is cast to ArrayList; a value of any other type throws
				// ClassCastException, which ends up in the catch block at the bottom.
				tcpErrList = (ArrayList) tcpErrHash.get(reportingName);
			}

			// A list with fewer than 44 entries cannot fill the fixed index layout, so this cycle
			// is skipped. The baseline is also dropped, so the next valid cycle reports -5 for
			// every item instead of a difference that spans the gap.
			if (tcpErrList == null || tcpErrList.size() < 44) {
				// No usable data - reset the previous values
				prevValueList = new ArrayList();
				// Returns without calling addNewMeasure. On the normal path, any entries past
				// index 43 in a longer list are ignored.
				return;
			}

			// Decompose the data supplied
			Long l1 = (Long) tcpErrList.get(0);
			// Each element is cast directly to Long; a non-Long element throws ClassCastException,
			// which is logged below, and prevValueList keeps its old contents for this cycle.
			Long l2 = (Long) tcpErrList.get(1);
			Long l3 = (Long) tcpErrList.get(2);
			Long l4 = (Long) tcpErrList.get(3);
			Long l5 = (Long) tcpErrList.get(4);
			Long l6 = (Long) tcpErrList.get(5);
			Long l7 = (Long) tcpErrList.get(6);
			Long l8 = (Long) tcpErrList.get(7);
			Long l9 = (Long) tcpErrList.get(8);
			Long l10 = (Long) tcpErrList.get(9);
			Long l11 = (Long) tcpErrList.get(10);
			Long l12 = (Long) tcpErrList.get(11);
			Long l13 = (Long) tcpErrList.get(12);
			Long l14 = (Long) tcpErrList.get(13);
			Long l15 = (Long) tcpErrList.get(14);
			Long l16 = (Long) tcpErrList.get(15);
			Long l17 = (Long) tcpErrList.get(16);
			Long l18 = (Long) tcpErrList.get(17);
			Long l19 = (Long) tcpErrList.get(18);
			Long l20 = (Long) tcpErrList.get(19);
			Long l21 = (Long) tcpErrList.get(20);
			Long l22 = (Long) tcpErrList.get(21);
			Long l23 = (Long) tcpErrList.get(22);
			Long l24 = (Long) tcpErrList.get(23);
			// Index 24 is the last attempt counter; it becomes dAttempt25.
			Long l25 = (Long) tcpErrList.get(24);
			// From index 25 on, the entries are failure counters, ending at index 43 as dFail19.
			Long l26 = (Long) tcpErrList.get(25);
			Long l27 = (Long) tcpErrList.get(26);
			Long l28 = (Long) tcpErrList.get(27);
			Long l29 = (Long) tcpErrList.get(28);
			Long l30 = (Long) tcpErrList.get(29);
			Long l31 = (Long) tcpErrList.get(30);
			Long l32 = (Long) tcpErrList.get(31);
			Long l33 = (Long) tcpErrList.get(32);
			Long l34 = (Long) tcpErrList.get(33);
			Long l35 = (Long) tcpErrList.get(34);
			Long l36 = (Long) tcpErrList.get(35);
			Long l37 = (Long) tcpErrList.get(36);
			Long l38 = (Long) tcpErrList.get(37);
			Long l39 = (Long) tcpErrList.get(38);
			Long l40 = (Long) tcpErrList.get(39);
			Long l41 = (Long) tcpErrList.get(40);
			Long l42 = (Long) tcpErrList.get(41);
			Long l43 = (Long) tcpErrList.get(42);
			Long l44 = (Long) tcpErrList.get(43);

			// A null element becomes -5. That value fails the negative check below, so the result
			// is -5 now, and once it is stored as the baseline it also gives -5 on the next call.
			double dAttempt1 = (l1 != null) ? l1.doubleValue() : -5d;
			double dAttempt2 = (l2 != null) ? l2.doubleValue() : -5d;
			double dAttempt3 = (l3 != null) ? l3.doubleValue() : -5d;
			double dAttempt4 = (l4 != null) ? l4.doubleValue() : -5d;
			double dAttempt5 = (l5 != null) ? l5.doubleValue() : -5d;
			double dAttempt6 = (l6 != null) ? l6.doubleValue() : -5d;
			double dAttempt7 = (l7 != null) ? l7.doubleValue() : -5d;
			double dAttempt8 = (l8 != null) ? l8.doubleValue() : -5d;
			double dAttempt9 = (l9 != null) ? l9.doubleValue() : -5d;
			double dAttempt10 = (l10 != null) ? l10.doubleValue() : -5d;
			double dAttempt11 = (l11 != null) ? l11.doubleValue() : -5d;
			double dAttempt12 = (l12 != null) ? l12.doubleValue() : -5d;
			double dAttempt13 = (l13 != null) ? l13.doubleValue() : -5d;
			double dAttempt14 = (l14 != null) ? l14.doubleValue() : -5d;
			double dAttempt15 = (l15 != null) ? l15.doubleValue() : -5d;
			double dAttempt16 = (l16 != null) ? l16.doubleValue() : -5d;
			double dAttempt17 = (l17 != null) ? l17.doubleValue() : -5d;
			double dAttempt18 = (l18 != null) ? l18.doubleValue() : -5d;
			double dAttempt19 = (l19 != null) ? l19.doubleValue() : -5d;
			double dAttempt20 = (l20 != null) ? l20.doubleValue() : -5d;
			double dAttempt21 = (l21 != null) ? l21.doubleValue() : -5d;
			double dAttempt22 = (l22 != null) ? l22.doubleValue() : -5d;
			double dAttempt23 = (l23 != null) ? l23.doubleValue() : -5d;
			double dAttempt24 = (l24 != null) ? l24.doubleValue() : -5d;
			double dAttempt25 = (l25 != null) ? l25.doubleValue() : -5d;

			// l26 to l44 become dFail1 to dFail19. If the list layout changes, this split at index
			// 25 must stay in step with the 19/25 grouping of prevValueList and with the order of
			// the results.
			double dFail1 = (l26 != null) ? l26.doubleValue() : -5d;
			double dFail2 = (l27 != null) ? l27.doubleValue() : -5d;
			double dFail3 = (l28 != null) ? l28.doubleValue() : -5d;
			double dFail4 = (l29 != null) ? l29.doubleValue() : -5d;
			double dFail5 = (l30 != null) ? l30.doubleValue() : -5d;
			double dFail6 = (l31 != null) ? l31.doubleValue() : -5d;
			double dFail7 = (l32 != null) ? l32.doubleValue() : -5d;
			double dFail8 = (l33 != null) ? l33.doubleValue() : -5d;
			double dFail9 = (l34 != null) ? l34.doubleValue() : -5d;
			double dFail10 = (l35 != null) ? l35.doubleValue() : -5d;
			double dFail11 = (l36 != null) ? l36.doubleValue() : -5d;
			double dFail12 = (l37 != null) ? l37.doubleValue() : -5d;
			double dFail13 = (l38 != null) ? l38.doubleValue() : -5d;
			double dFail14 = (l39 != null) ? l39.doubleValue() : -5d;
			double dFail15 = (l40 != null) ? l40.doubleValue() : -5d;
			double dFail16 = (l41 != null) ? l41.doubleValue() : -5d;
			double dFail17 = (l42 != null) ? l42.doubleValue() : -5d;
			double dFail18 = (l43 != null) ? l43.doubleValue() : -5d;
			double dFail19 = (l44 != null) ? l44.doubleValue() : -5d;

			// Variables to store existing measure data
			double dExMeasure1 = -5d;
			// These -5 defaults remain when no baseline exists, and they force every matching
			// result to -5.
			double dExMeasure2 = -5d;
			double dExMeasure3 = -5d;
			double dExMeasure4 = -5d;
			double dExMeasure5 = -5d;
			double dExMeasure6 = -5d;
			double dExMeasure7 = -5d;
			double dExMeasure8 = -5d;
			double dExMeasure9 = -5d;
			double dExMeasure10 = -5d;
			double dExMeasure11 = -5d;
			double dExMeasure12 = -5d;
			double dExMeasure13 = -5d;
			double dExMeasure14 = -5d;
			double dExMeasure15 = -5d;
			double dExMeasure16 = -5d;
			double dExMeasure17 = -5d;
			double dExMeasure18 = -5d;
			double dExMeasure19 = -5d;
			double dExMeasure20 = -5d;
			double dExMeasure21 = -5d;
			double dExMeasure22 = -5d;
			double dExMeasure23 = -5d;
			double dExMeasure24 = -5d;
			double dExMeasure25 = -5d;
			double dExMeasure26 = -5d;
			double dExMeasure27 = -5d;
			double dExMeasure28 = -5d;
			double dExMeasure29 = -5d;
			double dExMeasure30 = -5d;
			double dExMeasure31 = -5d;
			double dExMeasure32 = -5d;
			double dExMeasure33 = -5d;
			double dExMeasure34 = -5d;
			double dExMeasure35 = -5d;
			double dExMeasure36 = -5d;
			double dExMeasure37 = -5d;
			double dExMeasure38 = -5d;
			double dExMeasure39 = -5d;
			double dExMeasure40 = -5d;
			double dExMeasure41 = -5d;
			double dExMeasure42 = -5d;
			double dExMeasure43 = -5d;
			double dExMeasure44 = -5d;

			// Store the existing data from the list, into the above
			// variables, so that the
			// above variables are used by the formulae which follows
			if (prevValueList != null && prevValueList.size() >= 44) {
				// The size check above means this block is skipped on the first call and on the
				// first call after a reset. Baseline indices 0-18 hold failures and 19-43 hold
				// attempts, matching the order in which they are appended further down.
				dExMeasure1 = ((Double) prevValueList.get(0)).doubleValue();
				dExMeasure2 = ((Double) prevValueList.get(1)).doubleValue();
				dExMeasure3 = ((Double) prevValueList.get(2)).doubleValue();
				dExMeasure4 = ((Double) prevValueList.get(3)).doubleValue();
				dExMeasure5 = ((Double) prevValueList.get(4)).doubleValue();
				dExMeasure6 = ((Double) prevValueList.get(5)).doubleValue();
				dExMeasure7 = ((Double) prevValueList.get(6)).doubleValue();
				dExMeasure8 = ((Double) prevValueList.get(7)).doubleValue();
				dExMeasure9 = ((Double) prevValueList.get(8)).doubleValue();
				dExMeasure10 = ((Double) prevValueList.get(9)).doubleValue();
				dExMeasure11 = ((Double) prevValueList.get(10)).doubleValue();
				dExMeasure12 = ((Double) prevValueList.get(11)).doubleValue();
				dExMeasure13 = ((Double) prevValueList.get(12)).doubleValue();
				dExMeasure14 = ((Double) prevValueList.get(13)).doubleValue();
				dExMeasure15 = ((Double) prevValueList.get(14)).doubleValue();
				dExMeasure16 = ((Double) prevValueList.get(15)).doubleValue();
				dExMeasure17 = ((Double) prevValueList.get(16)).doubleValue();
				dExMeasure18 = ((Double) prevValueList.get(17)).doubleValue();
				dExMeasure19 = ((Double) prevValueList.get(18)).doubleValue();
				// From dExMeasure20 on, the baseline values are the previous attempt counters,
				// starting at baseline index 19.
				dExMeasure20 = ((Double) prevValueList.get(19)).doubleValue();
				dExMeasure21 = ((Double) prevValueList.get(20)).doubleValue();
				dExMeasure22 = ((Double) prevValueList.get(21)).doubleValue();
				dExMeasure23 = ((Double) prevValueList.get(22)).doubleValue();
				dExMeasure24 = ((Double) prevValueList.get(23)).doubleValue();
				dExMeasure25 = ((Double) prevValueList.get(24)).doubleValue();
				dExMeasure26 = ((Double) prevValueList.get(25)).doubleValue();
				dExMeasure27 = ((Double) prevValueList.get(26)).doubleValue();
				dExMeasure28 = ((Double) prevValueList.get(27)).doubleValue();
				dExMeasure29 = ((Double) prevValueList.get(28)).doubleValue();
				dExMeasure30 = ((Double) prevValueList.get(29)).doubleValue();
				dExMeasure31 = ((Double) prevValueList.get(30)).doubleValue();
				dExMeasure32 = ((Double) prevValueList.get(31)).doubleValue();
				dExMeasure33 = ((Double) prevValueList.get(32)).doubleValue();
				dExMeasure34 = ((Double) prevValueList.get(33)).doubleValue();
				dExMeasure35 = ((Double) prevValueList.get(34)).doubleValue();
				dExMeasure36 = ((Double) prevValueList.get(35)).doubleValue();
				dExMeasure37 = ((Double) prevValueList.get(36)).doubleValue();
				dExMeasure38 = ((Double) prevValueList.get(37)).doubleValue();
				dExMeasure39 = ((Double) prevValueList.get(38)).doubleValue();
				dExMeasure40 = ((Double) prevValueList.get(39)).doubleValue();
				dExMeasure41 = ((Double) prevValueList.get(40)).doubleValue();
				dExMeasure42 = ((Double) prevValueList.get(41)).doubleValue();
				dExMeasure43 = ((Double) prevValueList.get(42)).doubleValue();
				dExMeasure44 = ((Double) prevValueList.get(43)).doubleValue();
			}

			// Compute measure data bundle
			double dMeasure1 = -5d;
			double dMeasure2 = -5d;
			double dMeasure3 = -5d;
			double dMeasure4 = -5d;
			double dMeasure5 = -5d;
			double dMeasure6 = -5d;
			double dMeasure7 = -5d;
			double dMeasure8 = -5d;
			double dMeasure9 = -5d;
			double dMeasure10 = -5d;
			double dMeasure11 = -5d;
			double dMeasure12 = -5d;
			double dMeasure13 = -5d;
			double dMeasure14 = -5d;
			double dMeasure15 = -5d;
			double dMeasure16 = -5d;
			double dMeasure17 = -5d;
			double dMeasure18 = -5d;
			double dMeasure19 = -5d;
			double dMeasure20 = -5d;
			double dMeasure21 = -5d;
			double dMeasure22 = -5d;
			double dMeasure23 = -5d;
			double dMeasure24 = -5d;
			double dMeasure25 = -5d;
			double dMeasure26 = -5d;
			double dMeasure27 = -5d;
			double dMeasure28 = -5d;
			double dMeasure29 = -5d;
			double dMeasure30 = -5d;
			double dMeasure31 = -5d;
			double dMeasure32 = -5d;
			double dMeasure33 = -5d;
			double dMeasure34 = -5d;
			double dMeasure35 = -5d;
			double dMeasure36 = -5d;
			double dMeasure37 = -5d;
			double dMeasure38 = -5d;
			double dMeasure39 = -5d;
			double dMeasure40 = -5d;
			double dMeasure41 = -5d;
			double dMeasure42 = -5d;
			double dMeasure43 = -5d;
			double dMeasure44 = -5d;

			// Compute the measure
			dMeasure1 = (timeSinceLastTest < 0d || dExMeasure1 < 0d || dFail1 < 0d) ? -5d
					: dFail1 - dExMeasure1;
			// A negative timeSinceLastTest, baseline or current value gives -5. Example: failures at 120
			// last call and 135 now give 15 for this interval.
			dMeasure2 = (timeSinceLastTest < 0d || dExMeasure2 < 0d || dFail2 < 0d) ? -5d
					: dFail2 - dExMeasure2;
			// Only values below zero count as unavailable, so zero counts are valid: a counter at
			// 0 with a baseline of 0 yields 0, not -5.
			dMeasure3 = (timeSinceLastTest < 0d || dExMeasure3 < 0d || dFail3 < 0d) ? -5d
					: dFail3 - dExMeasure3;
			// timeSinceLastTest is checked for each result, but a negative value does not stop the
			// baseline update below, so that cycle still moves the baseline forward.
			dMeasure4 = (timeSinceLastTest < 0d || dExMeasure4 < 0d || dFail4 < 0d) ? -5d
					: dFail4 - dExMeasure4;
			dMeasure5 = (timeSinceLastTest < 0d || dExMeasure5 < 0d || dFail5 < 0d) ? -5d
					: dFail5 - dExMeasure5;
			dMeasure6 = (timeSinceLastTest < 0d || dExMeasure6 < 0d || dFail6 < 0d) ? -5d
					: dFail6 - dExMeasure6;
			dMeasure7 = (timeSinceLastTest < 0d || dExMeasure7 < 0d || dFail7 < 0d) ? -5d
					: dFail7 - dExMeasure7;
			dMeasure8 = (timeSinceLastTest < 0d || dExMeasure8 < 0d || dFail8 < 0d) ? -5d
					: dFail8 - dExMeasure8;
			dMeasure9 = (timeSinceLastTest < 0d || dExMeasure9 < 0d || dFail9 < 0d) ? -5d
					: dFail9 - dExMeasure9;
			dMeasure10 = (timeSinceLastTest < 0d || dExMeasure10 < 0d || dFail10 < 0d) ? -5d
					: dFail10 - dExMeasure10;
			dMeasure11 = (timeSinceLastTest < 0d || dExMeasure11 < 0d || dFail11 < 0d) ? -5d
					: dFail11 - dExMeasure11;
			dMeasure12 = (timeSinceLastTest < 0d || dExMeasure12 < 0d || dFail12 < 0d) ? -5d
					: dFail12 - dExMeasure12;
			dMeasure13 = (timeSinceLastTest < 0d || dExMeasure13 < 0d || dFail13 < 0d) ? -5d
					: dFail13 - dExMeasure13;
			dMeasure14 = (timeSinceLastTest < 0d || dExMeasure14 < 0d || dFail14 < 0d) ? -5d
					: dFail14 - dExMeasure14;
			dMeasure15 = (timeSinceLastTest < 0d || dExMeasure15 < 0d || dFail15 < 0d) ? -5d
					: dFail15 - dExMeasure15;
			dMeasure16 = (timeSinceLastTest < 0d || dExMeasure16 < 0d || dFail16 < 0d) ? -5d
					: dFail16 - dExMeasure16;
			dMeasure17 = (timeSinceLastTest < 0d || dExMeasure17 < 0d || dFail17 < 0d) ? -5d
					: dFail17 - dExMeasure17;
			dMeasure18 = (timeSinceLastTest < 0d || dExMeasure18 < 0d || dFail18 < 0d) ? -5d
					: dFail18 - dExMeasure18;
			// dMeasure19 is the last failure result; it pairs list index 43 with baseline index
			// 18.
			dMeasure19 = (timeSinceLastTest < 0d || dExMeasure19 < 0d || dFail19 < 0d) ? -5d
					: dFail19 - dExMeasure19;

			// From here on, the results use attempt counters: dMeasure20 pairs dAttempt1 (list
			// index 0) with baseline index 19. Example: an attempt counter of 40 now and 30 on the
			// last call gives dMeasure20 = 10. If the entry was null, dAttempt1 is -5, so
			// dMeasure20 is -5.
			dMeasure20 = (timeSinceLastTest < 0d || dExMeasure20 < 0d || dAttempt1 < 0d) ? -5d
					: dAttempt1 - dExMeasure20;
			dMeasure21 = (timeSinceLastTest < 0d || dExMeasure21 < 0d || dAttempt2 < 0d) ? -5d
					: dAttempt2 - dExMeasure21;
			dMeasure22 = (timeSinceLastTest < 0d || dExMeasure22 < 0d || dAttempt3 < 0d) ? -5d
					: dAttempt3 - dExMeasure22;
			dMeasure23 = (timeSinceLastTest < 0d || dExMeasure23 < 0d || dAttempt4 < 0d) ? -5d
					: dAttempt4 - dExMeasure23;
			dMeasure24 = (timeSinceLastTest < 0d || dExMeasure24 < 0d || dAttempt5 < 0d) ? -5d
					: dAttempt5 - dExMeasure24;
			dMeasure25 = (timeSinceLastTest < 0d || dExMeasure25 < 0d || dAttempt6 < 0d) ? -5d
					: dAttempt6 - dExMeasure25;
			dMeasure26 = (timeSinceLastTest < 0d || dExMeasure26 < 0d || dAttempt7 < 0d) ? -5d
					: dAttempt7 - dExMeasure26;
			dMeasure27 = (timeSinceLastTest < 0d || dExMeasure27 < 0d || dAttempt8 < 0d) ? -5d
					: dAttempt8 - dExMeasure27;
			dMeasure28 = (timeSinceLastTest < 0d || dExMeasure28 < 0d || dAttempt9 < 0d) ? -5d
					: dAttempt9 - dExMeasure28;
			dMeasure29 = (timeSinceLastTest < 0d || dExMeasure29 < 0d || dAttempt10 < 0d) ? -5d
					: dAttempt10 - dExMeasure29;
			dMeasure30 = (timeSinceLastTest < 0d || dExMeasure30 < 0d || dAttempt11 < 0d) ? -5d
					: dAttempt11 - dExMeasure30;
			dMeasure31 = (timeSinceLastTest < 0d || dExMeasure31 < 0d || dAttempt12 < 0d) ? -5d
					: dAttempt12 - dExMeasure31;
			dMeasure32 = (timeSinceLastTest < 0d || dExMeasure32 < 0d || dAttempt13 < 0d) ? -5d
					: dAttempt13 - dExMeasure32;
			dMeasure33 = (timeSinceLastTest < 0d || dExMeasure33 < 0d || dAttempt14 < 0d) ? -5d
					: dAttempt14 - dExMeasure33;
			dMeasure34 = (timeSinceLastTest < 0d || dExMeasure34 < 0d || dAttempt15 < 0d) ? -5d
					: dAttempt15 - dExMeasure34;
			dMeasure35 = (timeSinceLastTest < 0d || dExMeasure35 < 0d || dAttempt16 < 0d) ? -5d
					: dAttempt16 - dExMeasure35;
			dMeasure36 = (timeSinceLastTest < 0d || dExMeasure36 < 0d || dAttempt17 < 0d) ? -5d
					: dAttempt17 - dExMeasure36;
			dMeasure37 = (timeSinceLastTest < 0d || dExMeasure37 < 0d || dAttempt18 < 0d) ? -5d
					: dAttempt18 - dExMeasure37;
			dMeasure38 = (timeSinceLastTest < 0d || dExMeasure38 < 0d || dAttempt19 < 0d) ? -5d
					: dAttempt19 - dExMeasure38;
			dMeasure39 = (timeSinceLastTest < 0d || dExMeasure39 < 0d || dAttempt20 < 0d) ? -5d
					: dAttempt20 - dExMeasure39;
			dMeasure40 = (timeSinceLastTest < 0d || dExMeasure40 < 0d || dAttempt21 < 0d) ? -5d
					: dAttempt21 - dExMeasure40;
			dMeasure41 = (timeSinceLastTest < 0d || dExMeasure41 < 0d || dAttempt22 < 0d) ? -5d
					: dAttempt22 - dExMeasure41;
			dMeasure42 = (timeSinceLastTest < 0d || dExMeasure42 < 0d || dAttempt23 < 0d) ? -5d
					: dAttempt23 - dExMeasure42;
			dMeasure43 = (timeSinceLastTest < 0d || dExMeasure43 < 0d || dAttempt24 < 0d) ? -5d
					: dAttempt24 - dExMeasure43;
			// dMeasure44 pairs the last attempt counter, list index 24, with baseline index 43.
			dMeasure44 = (timeSinceLastTest < 0d || dExMeasure44 < 0d || dAttempt25 < 0d) ? -5d
					: dAttempt25 - dExMeasure44;

			// Store the new values into the previous values object
			// reference
			prevValueList = new ArrayList();
			// The baseline is replaced only after all results are computed. It records the raw
			// counters, including -5 for null entries, not the differences. Failures go first, so
			// that index i of this list lines up with dExMeasure(i+1) on the next call.
			prevValueList.add(new Double(dFail1));
			prevValueList.add(new Double(dFail2));
			prevValueList.add(new Double(dFail3));
			prevValueList.add(new Double(dFail4));
			prevValueList.add(new Double(dFail5));
			prevValueList.add(new Double(dFail6));
			prevValueList.add(new Double(dFail7));
			prevValueList.add(new Double(dFail8));
			prevValueList.add(new Double(dFail9));
			prevValueList.add(new Double(dFail10));
			prevValueList.add(new Double(dFail11));
			prevValueList.add(new Double(dFail12));
			prevValueList.add(new Double(dFail13));
			prevValueList.add(new Double(dFail14));
			prevValueList.add(new Double(dFail15));
			prevValueList.add(new Double(dFail16));
			prevValueList.add(new Double(dFail17));
			prevValueList.add(new Double(dFail18));
			prevValueList.add(new Double(dFail19));

			// Attempt counters fill indices 19-43 whatever measureCount is, so the full 44-value
			// baseline exists even when only 19 results are reported.
			prevValueList.add(new Double(dAttempt1));
			prevValueList.add(new Double(dAttempt2));
			prevValueList.add(new Double(dAttempt3));
			prevValueList.add(new Double(dAttempt4));
			prevValueList.add(new Double(dAttempt5));
			prevValueList.add(new Double(dAttempt6));
			prevValueList.add(new Double(dAttempt7));
			prevValueList.add(new Double(dAttempt8));
			prevValueList.add(new Double(dAttempt9));
			prevValueList.add(new Double(dAttempt10));
			prevValueList.add(new Double(dAttempt11));
			prevValueList.add(new Double(dAttempt12));
			prevValueList.add(new Double(dAttempt13));
			prevValueList.add(new Double(dAttempt14));
			prevValueList.add(new Double(dAttempt15));
			prevValueList.add(new Double(dAttempt16));
			prevValueList.add(new Double(dAttempt17));
			prevValueList.add(new Double(dAttempt18));
			prevValueList.add(new Double(dAttempt19));
			prevValueList.add(new Double(dAttempt20));
			prevValueList.add(new Double(dAttempt21));
			prevValueList.add(new Double(dAttempt22));
			prevValueList.add(new Double(dAttempt23));
			prevValueList.add(new Double(dAttempt24));
			prevValueList.add(new Double(dAttempt25));

			// Store the computed measure data in newValueList
			ArrayList newValueList = new ArrayList();
			// Reported values follow the baseline order: 19 failure results, then the attempt
			// results.
			newValueList.add(new Double(dMeasure1));
			newValueList.add(new Double(dMeasure2));
			newValueList.add(new Double(dMeasure3));
			newValueList.add(new Double(dMeasure4));
			newValueList.add(new Double(dMeasure5));
			newValueList.add(new Double(dMeasure6));
			newValueList.add(new Double(dMeasure7));
			newValueList.add(new Double(dMeasure8));
			newValueList.add(new Double(dMeasure9));
			newValueList.add(new Double(dMeasure10));
			newValueList.add(new Double(dMeasure11));
			newValueList.add(new Double(dMeasure12));
			newValueList.add(new Double(dMeasure13));
			newValueList.add(new Double(dMeasure14));
			newValueList.add(new Double(dMeasure15));
			newValueList.add(new Double(dMeasure16));
			newValueList.add(new Double(dMeasure17));
			newValueList.add(new Double(dMeasure18));
			newValueList.add(new Double(dMeasure19));
			// With measureCount at 19 or below, only the failure results are reported, giving a
			// 19-element list; above 19, all 44 are added. The attempt results are computed, and
			// their counters stored, in either case.
			if (measureCount > 19) {
				newValueList.add(new Double(dMeasure20));
				newValueList.add(new Double(dMeasure21));
				newValueList.add(new Double(dMeasure22));
				newValueList.add(new Double(dMeasure23));
				newValueList.add(new Double(dMeasure24));
				newValueList.add(new Double(dMeasure25));
				newValueList.add(new Double(dMeasure26));
				newValueList.add(new Double(dMeasure27));
				newValueList.add(new Double(dMeasure28));
				newValueList.add(new Double(dMeasure29));
				newValueList.add(new Double(dMeasure30));
				newValueList.add(new Double(dMeasure31));
				newValueList.add(new Double(dMeasure32));
				newValueList.add(new Double(dMeasure33));
				newValueList.add(new Double(dMeasure34));
				newValueList.add(new Double(dMeasure35));
				newValueList.add(new Double(dMeasure36));
				newValueList.add(new Double(dMeasure37));
				newValueList.add(new Double(dMeasure38));
				newValueList.add(new Double(dMeasure39));
				newValueList.add(new Double(dMeasure40));
				newValueList.add(new Double(dMeasure41));
				newValueList.add(new Double(dMeasure42));
				newValueList.add(new Double(dMeasure43));
				newValueList.add(new Double(dMeasure44));
			}

			// Reached only on the full path; a missing or short list returns earlier and reports
			// nothing for this cycle. If addNewMeasure throws, prevValueList has already moved
			// forward, so the results for this cycle are lost.
			addNewMeasure(newValueList);

		}

		catch (Exception e)
		{
			// Any exception from the steps above ends the cycle here and is not rethrown. It is
			// printed to standard output, written with its stack trace to the error file, and
			// printed again to standard error.
			System.out.println(
					"[CtxNsTcpRetTest] Exception occured while calling the computeMeasures method "
							+ e);
			// EgInstallInfo.getStackTraceAsString turns the exception into text for the error-file
			// entry, which is tagged with the ERROR level and this class name.
			logToErrorFile("ERROR", "CtxNsTcpRetTest",
					EgInstallInfo.getStackTraceAsString(e));
			e.printStackTrace();

		}

	}

}
