/*
 * Turns the raw per-interface counters that collectMetrics leaves in interfaceHash under
 * reportingName into one measure row per interface plus a "Summary" row, each passed to
 * addNewMeasure. Sixteen of the counters are kept in prevValueHash between calls, so most columns
 * are reported as the change since the last run. Bytes are also turned into megabit-per-second
 * rates over timeSinceLastTest. A model id from the data, or from the System_model_id parameter,
 * picks a maximum throughput from an INI table that is reloaded every twelfth pass, and the
 * summary's utilization is the total inbound rate measured against it. Throughout, -5 marks a
 * value that could not be measured.
 */
import com.eg.EgInstallInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps state across calls to computeMeasures, so one instance must serve successive runs for the
 * same target: the deltas, the default-down list and the reload counter all depend on it.
 */
public class  CtxNsIfaceTest extends CtxNsTestBase
{
	/**
	 * Maps an interface name to a list of sixteen Doubles, the raw counters saved at the end of
	 * the last completed pass, which are read back by index to form deltas. The whole table is
	 * replaced each pass, so an interface not seen this time loses its history.
	 */
	private Hashtable prevValueHash = new Hashtable();
	/**
	 * The constructor sets this true unless Show_up_interface_only is "false" or "no", in which
	 * case DOWN interfaces are reported too.
	 */
	private boolean isShowUpInterfaceOnly = false;
	/**
	 * When false, interfaces already DOWN on the first pass stay hidden until they are seen UP.
	 */
	private boolean isShowDefaultDownIface = true;
	/**
	 * True until one pass completes, and set back to true after a failed collection, so the
	 * default-down list is added to again on the next pass.
	 */
	private boolean isFirstTime = true;
	/**
	 * Names of interfaces found DOWN while isFirstTime was true; an entry is removed once its
	 * interface reports UP.
	 */
	private ArrayList		defaultDownIfaces	= new ArrayList();
	/**
	 * Model id from System_model_id, or -1 when it is absent, "none" or not a number; it only
	 * replaces a reported model id of 0.
	 */
	private long vpxModelId = -1;
	/**
	 * Maps a model id (Long) to a maximum throughput (Long); setSystemMaximumThrouput fills it
	 * from the INI file.
	 */
	private Hashtable maxThroughputHash = new Hashtable();
	/**
	 * Number of passes between reloads of maxThroughputHash. checkCount cycles from 0 to 11, so a
	 * reload happens on passes 1, 13, 25 and so on.
	 */
	private static int maxCheckCount = 12;
	private int checkCount = 0;

	/**
	 * Reads three parameters once. A display flag is cleared only by the exact words "false" or
	 * "no" (trimmed, any case), so a missing or misspelt value leaves both display flags true.
	 */
	public CtxNsIfaceTest(String args[])
	{
		super(args);

		setMeasureCount(measureCount);

		// Initialize isShowUpInterfaceOnly parameter.
		String isShowUpInterfaceOnlyStr	=	getValueForParam("Show_up_interface_only");

		if (isShowUpInterfaceOnlyStr != null && (isShowUpInterfaceOnlyStr.trim().equalsIgnoreCase("false") || isShowUpInterfaceOnlyStr.trim().equalsIgnoreCase("no")))
			isShowUpInterfaceOnly	=	false;
		else
			isShowUpInterfaceOnly	=	true;

		//  Initialize isShowDefaultDownIface parameter.
		String isShowDefaultDown	=	getValueForParam("Show_default_down_interface");

		if (isShowDefaultDown != null && (isShowDefaultDown.trim().equalsIgnoreCase("false") || isShowDefaultDown.trim().equalsIgnoreCase("no")))
			isShowDefaultDownIface	=	false;
		else
			isShowDefaultDownIface	=	true;

		// The model id is compared with "none" after trimming but parsed without trimming, so
		// surrounding spaces make parseLong fail and leave -1, as does any non-numeric text.
		String vpxMid = getValueForParam("System_model_id");
		if(vpxMid != null && !vpxMid.trim().equalsIgnoreCase("none"))
		{
			try
			{
				vpxModelId = Long.parseLong(vpxMid);
			}
			catch(Exception e)
			{
				vpxModelId = -1;
			}
			System.out.println("[CtxNsIfaceTest] configured vpxModelId " + vpxModelId);
		}
		else
		{
			vpxModelId = -1;
		}

		isNewDynamicInfoTest			=	true;
	}

	/**
	 * Runs one collection pass: fetch the data, stop early on failure, compute per-interface
	 * deltas and rates, sum them into a summary, then save the current counters for the next pass.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		try
		{
			collectMetrics();

			Hashtable data	=	null;

			// data maps an interface name to an ArrayList of at least 28 values, read below; a
			// missing entry for reportingName is treated like an empty one.
			if (interfaceHash != null && interfaceHash.containsKey(reportingName))
				data	=	(Hashtable)interfaceHash.get(reportingName);

			// failedHash holds a Boolean per reporting name, and a null entry counts as not
			// failed.
			Boolean failedBoolObj	=	(Boolean)failedHash.get(reportingName);

			// A failed collection discards all saved counters and restarts first-pass handling, so
			// the next good pass reports -5 deltas and records DOWN interfaces again.
			if (failedBoolObj != null && failedBoolObj.booleanValue() == true)
			{
				prevValueHash	=	new Hashtable();
				isFirstTime		=	true;
				return;
			}

			// With no interfaces, the saved counters are dropped so that stale values are not
			// diffed later, but isFirstTime is kept. Neither early return advances the reload
			// counter.
			if (data == null || data.size() == 0)
			{
				prevValueHash	=	new Hashtable();
				return;
			}

			//reload the maximum throughput table once every maxCheckCount runs
			if(checkCount == 0)
				setSystemMaximumThrouput();

			// checkCount moves only after the reload check, so the table is loaded on the first
			// pass that has data and then on every twelfth such pass.
			checkCount ++;
			if(checkCount >= maxCheckCount)
				checkCount = 0;

			// Summary accumulators start at -5, so a column stays -5 when no interface gives a
			// non-negative value; getTotalValue replaces the -5 with the first real value.
			// maxThroughput is overwritten for each interface, so the summary carries the value of
			// the last interface enumerated that got that far.
			double totalBytesReceived		=	-5, totalBytesTransmitted	=	-5, totalL2ReceivedPackets	=	-5, totalL2TransmitPackets	=	-5, totalOctetsReceived		=	-5, totalOctetsTransmitted	=	-5;
			double totalOctetsTRX1k		=	-5, totalOctetsTRX64		=	-5, totalOctetsTRX1519		=	-5, totalOctetsTRX127		=	-5, totalOctetsTRX255		=	-5, totalOctetsTRX511		=	-5;
			double totalOctetsTRX2047	=	-5, totalOctetsTRX4095	=	-5, totalOctetsTRX9216		=	-5,	totalUnicastPacketsReceived	=	-5,	totalUnicastPacketsRecvd	=	-5,	totalBroadcastPacketsRecvd	=	-5;
			double totalBroadcastPacketsReceived	=	-5, totalMulticastPacketsRecvd =	-5, totalMulticastPacketsReceived	=	-5, totalUnicastPacketsSent	=	-5, totalBroadcastPacketsSent	=	-5;
			double totalRateIn				=	-5,	totalRateOut				=	-5, maxThroughput			=	-5;
			double totalRate = -5;

			Hashtable newHashTable = new Hashtable();
			for (Enumeration e = data.keys() ; e.hasMoreElements() ;)
			{
				String ifaceName	= (String)e.nextElement();
				ArrayList		values		= (ArrayList)data.get(ifaceName);

				// Rows shorter than 28 entries cannot be read up to index 27 and are skipped
				// without being saved, so such an interface also loses its previous counters.
				if (values == null || values.size() < 28)
					continue;

				// Indexes 0 to 3 are text: interface state, link state and two duration strings in
				// [days.]hh:mm:ss form. Indexes 4 to 26 are Long counters and 27 is the model id.
				// A non-Long at those indexes throws ClassCastException and ends the whole pass in
				// the catch below.
				String	ifaceStateStr	= (String)values.get(0);
				String	linkStateStr	= (String)values.get(1);
				String	allocatedStr	= (String)values.get(2);
				String	actualStr		= (String)values.get(3);

				Long letBytesReceived	=	(Long)values.get(4);
				Long letBytesTransmitted	=	(Long)values.get(5);
				Long letL2ReceivedPackets	=	(Long)values.get(6);
				Long letL2TransmitPackets	=	(Long)values.get(7);
				Long letOctetsReceived	=	(Long)values.get(8);
				Long letOctetsTransmitted	=	(Long)values.get(9);
				Long letOuFrOn	=	(Long)values.get(10);
				Long letOuFrOnl	=	(Long)values.get(11);
				Long letOutFROll	=	(Long)values.get(12);
				Long letOutFRPrev	=	(Long)values.get(13);
				Long letOutOfFate	=	(Long)values.get(14);
				Long letPktTXPld	=	(Long)values.get(15);
				Long letTotalMulticastPacketsSent	=	(Long)values.get(16);
				Long letTotalOctetMulticstTx	=	(Long)values.get(17);
				Long letTotalOctetsMulticstTx	=	(Long)values.get(18);
				Long letTotalOctetsReceivedI	=	(Long)values.get(19);
				Long letTotalOctetsTransmited	=	(Long)values.get(20);
				Long letTotalPackets6to9216OR	=	(Long)values.get(21);
				Long letTotalPacketsTransmited	=	(Long)values.get(22);
				Long letTotalUnicastPacketsRec	=	(Long)values.get(23);
				Long letTotalUnicstPcktsSent	=	(Long)values.get(24);
				Long letTotalbrodcstPcktTrx	=	(Long)values.get(25);
				Long letTotalbrodcstPcktsRcvd	=	(Long)values.get(26);
				// The model id may be null; then no throughput is looked up and maxThroughput
				// becomes -5 for this interface.
				Long letModelId = (Long)values.get(27);

				//Configured VPX model id
				System.out.println("[CtxNsIfaceTest] Model ID " + letModelId + " for " + reportingName);

				if(letModelId != null)
				{
					// A reported model id of 0 is swapped for the configured one when that is
					// positive. From here on, letModelId first holds a model id and then, below, a
					// throughput.
					if(letModelId.longValue() == 0 && vpxModelId > 0)
					{
						letModelId = new Long(vpxModelId);

						System.out.println("[CtxNsIfaceTest] Model ID Configured " + letModelId + " for " + reportingName);
					}

					// A table hit replaces the model id with the configured throughput; both sides
					// of the map are Long, so the lookup matches by value.
					Long letUtilization = (Long)maxThroughputHash.get(letModelId);

					System.out.println("[CtxNsIfaceTest] Maximum Allowed Throughput from INI " + letUtilization + " for " + reportingName);

					if(letUtilization != null)
					{
						letModelId = letUtilization;
					}
					else
					{
						// Without a table entry, the throughput is derived from the model digits:
						// drop the first two characters and multiply the rest by 1000. For
						// example, model 14050 gives "050", then 50, then 50000; model 12 is too
						// short to trim and gives 12000. If parsing fails or the result is 0 or
						// less, letModelId keeps the model id itself.
						String mId = letModelId.longValue() + "";

						System.out.println("[CtxNsIfaceTest] Calculate Maximum Allowed Throughput based on Model ID " + mId + " for " + reportingName);

						if(mId.length() >= 3)
							mId = mId.substring(2).trim();

						try
						{
							long mth = Long.parseLong(mId);
							if(mth > 0)
							{
								letModelId = new Long(mth * 1000);
							}
						}
						catch(Exception e2)
						{}
					}
				}

				System.out.println("[CtxNsIfaceTest] Maximum Allowed Throughput " + letModelId + " for " + reportingName);

				// UP gives 0, DOWN gives 1 and anything else gives -5. An unknown state is not
				// treated as DOWN by the first-pass check or the up-only filter, but it keeps an
				// already listed interface hidden.
				double ifaceState = getIfaceState(ifaceStateStr);

				// DOWN interfaces are recorded only on the first pass, and before either filter
				// runs, so they are listed whether or not hiding is on.
				if(isFirstTime)
				{
					// Already down from beginning.
					if(ifaceState == 1)
						defaultDownIfaces.add(ifaceName);
				}

				// Hidden interfaces are skipped before their counters are saved, so when one comes
				// back UP its first reported deltas are -5. Seeing it UP (state 0) also removes it
				// from the list.
				if(!isShowDefaultDownIface && defaultDownIfaces.contains(ifaceName))
				{
					if(ifaceState != 0)
					{
						// Already down from beginning, if need not to display "Default Down Interface..".
						System.out.println("[CtxNsIfaceTest] ifaceState is down from beginning. So continue ");
						continue;
					}
					else
					{
						defaultDownIfaces.remove(ifaceName);
					}
				}

				// With the up-only flag set, DOWN interfaces are left out of both the rows and the
				// summary totals, and their counters are not carried to the next pass.
				if(isShowUpInterfaceOnly && ifaceState == 1)
				{
					// If need not to display "Down Interface..".
					System.out.println("[CtxNsIfaceTest] ifaceState  is down. So continue ");
					continue;
				}

				getLinkState(linkStateStr);
				// Durations come back in minutes, or -5 when the text is missing or malformed.
				double allocated = getTimes(allocatedStr);
				double actual = getTimes(actualStr);

				// Null counters become -5 so that they fail the non-negative checks in the delta
				// step, and they are saved as -5 for the next pass.
				double letBytesReceived1 = letBytesReceived != null ? (letBytesReceived.doubleValue()) : -5;
				double letBytesTransmitted1 = letBytesTransmitted != null ? (letBytesTransmitted.doubleValue()) : -5;
				double letL2ReceivedPackets1 = letL2ReceivedPackets != null ? (letL2ReceivedPackets.doubleValue()) : -5;
				double letL2TransmitPackets1 = letL2TransmitPackets != null ? (letL2TransmitPackets.doubleValue()) : -5;
				double letOctetsReceived1 = letOctetsReceived != null ? (letOctetsReceived.doubleValue()) : -5;
				double letOctetsTransmitted1 = letOctetsTransmitted != null ? (letOctetsTransmitted.doubleValue()) : -5;
				double letOuFrOn1 = letOuFrOn != null ? (letOuFrOn.doubleValue()) : -5;
				double letOuFrOnl1 = letOuFrOnl != null ? (letOuFrOnl.doubleValue()) : -5;
				double letOutFROll1 = letOutFROll != null ? (letOutFROll.doubleValue()) : -5;
				double letOutFRPrev1 = letOutFRPrev != null ? (letOutFRPrev.doubleValue()) : -5;
				double letOutOfFate1 = letOutOfFate != null ? (letOutOfFate.doubleValue()) : -5;
				double letPktTXPld1 = letPktTXPld != null ? (letPktTXPld.doubleValue()) : -5;
				double letTotalMulticastPacketsSent1 = letTotalMulticastPacketsSent != null ? (letTotalMulticastPacketsSent.doubleValue()) : -5;
				double letTotalOctetMulticstTx1 = letTotalOctetMulticstTx != null ? (letTotalOctetMulticstTx.doubleValue()) : -5;
				double letTotalOctetsMulticstTx1 = letTotalOctetsMulticstTx != null ? (letTotalOctetsMulticstTx.doubleValue()) : -5;
				double letTotalOctetsReceivedI1 = letTotalOctetsReceivedI != null ? (letTotalOctetsReceivedI.doubleValue()) : -5;
				double letTotalOctetsTransmited1 = letTotalOctetsTransmited != null ? (letTotalOctetsTransmited.doubleValue()) : -5;
				double letTotalPackets6to9216OR1 = letTotalPackets6to9216OR != null ? (letTotalPackets6to9216OR.doubleValue()) : -5;
				double letTotalPacketsTransmited1 = letTotalPacketsTransmited != null ? (letTotalPacketsTransmited.doubleValue()) : -5;
				double letTotalUnicastPacketsRec1 = letTotalUnicastPacketsRec != null ? (letTotalUnicastPacketsRec.doubleValue()) : -5;
				double letTotalUnicstPcktsSent1 = letTotalUnicstPcktsSent != null ? (letTotalUnicstPcktsSent.doubleValue()) : -5;
				double letTotalbrodcstPcktTrx1 = letTotalbrodcstPcktTrx != null ? (letTotalbrodcstPcktTrx.doubleValue()) : -5;
				double letTotalbrodcstPcktsRcvd1 = letTotalbrodcstPcktsRcvd != null ? (letTotalbrodcstPcktsRcvd.doubleValue()) : -5;

				maxThroughput = letModelId != null ? (letModelId.doubleValue()) : -5;

				//get values from previous

				double letBytesReceived2 = -5;
				double letBytesTransmitted2 = -5;
				double letL2ReceivedPackets2 = -5;
				double letL2TransmitPackets2 = -5;
				double letOctetsReceived2 = -5;
				double letOctetsTransmitted2 = -5;
				double letOuFrOn2 = -5;
				double letOuFrOnl2 = -5;
				double letOutFROll2 = -5;
				double letOutFRPrev2 = -5;
				double letOutOfFate2 = -5;
				double letPktTXPld2 = -5;
				double letTotalMulticastPacketsSent2 = -5;
				double letTotalOctetMulticstTx2 = -5;
				double letTotalOctetsMulticstTx2 = -5;
				double letTotalbrodcstPcktsRcvd2 = -5;

				//previous values of the counters reported as deltas
				if (prevValueHash	!= null && prevValueHash.containsKey(ifaceName))
				{
					ArrayList	oldValues = (ArrayList)prevValueHash.get(ifaceName);
					// Saved lists hold the sixteen delta-tracked counters in the order they are
					// added to ifaceInfo below. A shorter list leaves every previous value at -5,
					// and so does an interface seen for the first time.
					if (oldValues != null && oldValues.size() >= 16)
					{
						letBytesReceived2 = ((Double)oldValues.get(0)).doubleValue();
						letBytesTransmitted2 = ((Double)oldValues.get(1)).doubleValue();
						letL2ReceivedPackets2 = ((Double)oldValues.get(2)).doubleValue();
						letL2TransmitPackets2 = ((Double)oldValues.get(3)).doubleValue();
						letOctetsReceived2 = ((Double)oldValues.get(4)).doubleValue();
						letOctetsTransmitted2 = ((Double)oldValues.get(5)).doubleValue();
						letOuFrOn2 = ((Double)oldValues.get(6)).doubleValue();
						letOuFrOnl2 = ((Double)oldValues.get(7)).doubleValue();
						letOutFROll2 = ((Double)oldValues.get(8)).doubleValue();
						letOutFRPrev2 = ((Double)oldValues.get(9)).doubleValue();
						letOutOfFate2 = ((Double)oldValues.get(10)).doubleValue();
						letPktTXPld2 = ((Double)oldValues.get(11)).doubleValue();
						letTotalMulticastPacketsSent2 = ((Double)oldValues.get(12)).doubleValue();
						letTotalOctetMulticstTx2 = ((Double)oldValues.get(13)).doubleValue();
						letTotalOctetsMulticstTx2 = ((Double)oldValues.get(14)).doubleValue();
						letTotalbrodcstPcktsRcvd2 = ((Double)oldValues.get(15)).doubleValue();
					}
				}

				//- new value1 - old value2
				//-5 means missing value
				double foct0 = (timeSinceLastTest < 0 || letBytesReceived2 < 0 || letBytesReceived1 < 0) ? -5 : (letBytesReceived1 - letBytesReceived2);
				// Each delta is the current value minus the previous one, or -5 when either side
				// is missing or timeSinceLastTest is negative; for example, previous 1000 and
				// current 1600 give 600. A smaller current value gives a negative delta, which the
				// rate and total steps below ignore.
				double foct1 = (timeSinceLastTest < 0 || letBytesTransmitted2 < 0 || letBytesTransmitted1 < 0) ? -5 : (letBytesTransmitted1 - letBytesTransmitted2);
				double foct2 = (timeSinceLastTest < 0 || letL2ReceivedPackets2 < 0 || letL2ReceivedPackets1 < 0) ? -5 : (letL2ReceivedPackets1 - letL2ReceivedPackets2);
				double foct3 = (timeSinceLastTest < 0 || letL2TransmitPackets2 < 0 || letL2TransmitPackets1 < 0) ? -5 : (letL2TransmitPackets1 - letL2TransmitPackets2);
				double foct4 = (timeSinceLastTest < 0 || letOctetsReceived2 < 0 || letOctetsReceived1 < 0) ? -5 : (letOctetsReceived1 - letOctetsReceived2);
				double foct5 = (timeSinceLastTest < 0 || letOctetsTransmitted2 < 0 || letOctetsTransmitted1 < 0) ? -5 : (letOctetsTransmitted1 - letOctetsTransmitted2);
				double foct6 = (timeSinceLastTest < 0 || letOuFrOn2 < 0 || letOuFrOn1 < 0) ? -5 : (letOuFrOn1 - letOuFrOn2);
				double foct7 = (timeSinceLastTest < 0 || letOuFrOnl2 < 0 || letOuFrOnl1 < 0) ? -5 : (letOuFrOnl1 - letOuFrOnl2);
				double foct8 = (timeSinceLastTest < 0 || letOutFROll2 < 0 || letOutFROll1 < 0) ? -5 : (letOutFROll1 - letOutFROll2);
				double foct9 = (timeSinceLastTest < 0 || letOutFRPrev2 < 0 || letOutFRPrev1 < 0) ? -5 : (letOutFRPrev1 - letOutFRPrev2);
				double foct10 = (timeSinceLastTest < 0 || letOutOfFate2 < 0 || letOutOfFate1 < 0) ? -5 : (letOutOfFate1 - letOutOfFate2);
				double foct11 = (timeSinceLastTest < 0 || letPktTXPld2 < 0 || letPktTXPld1 < 0) ? -5 : (letPktTXPld1 - letPktTXPld2);
				double foct12 = (timeSinceLastTest < 0 || letTotalMulticastPacketsSent2 < 0 || letTotalMulticastPacketsSent1 < 0) ? -5 : (letTotalMulticastPacketsSent1 - letTotalMulticastPacketsSent2);
				double foct13 = (timeSinceLastTest < 0 || letTotalOctetMulticstTx2 < 0 || letTotalOctetMulticstTx1 < 0) ? -5 : (letTotalOctetMulticstTx1 - letTotalOctetMulticstTx2);
				double foct14 = (timeSinceLastTest < 0 || letTotalOctetsMulticstTx2 < 0 || letTotalOctetsMulticstTx1 < 0) ? -5 : (letTotalOctetsMulticstTx1 - letTotalOctetsMulticstTx2);
				double foct22 = (timeSinceLastTest < 0 || letTotalbrodcstPcktsRcvd2 < 0 || letTotalbrodcstPcktsRcvd1 < 0) ? -5 : (letTotalbrodcstPcktsRcvd1 - letTotalbrodcstPcktsRcvd2);

				// Rates default to 0, not -5, so an interface with no usable delta still reports a
				// rate of 0 and adds 0 to the totals.
				double rateIn = 0, rateOut = 0;

				if(foct0 >= 0)
				{
					rateIn = foct0 * 8;
					// Bits divided by 1048576 and then by seconds gives binary megabits per
					// second. For example, a delta of 13,107,200 bytes over 100 seconds is
					// 104,857,600 bits, which is 100 Mb, so 1 Mb/s. A timeSinceLastTest of 0 makes
					// the quotient infinite, and checkValue turns that into -5.
					if(rateIn > 0)
						rateIn = checkValue(rateIn / 1048576 / timeSinceLastTest);//Mega bits in seconds
				}

				if(foct1 >= 0)
				{
					rateOut = foct1 * 8;
					if(rateOut > 0)
						rateOut = checkValue(rateOut / 1048576 / timeSinceLastTest);//Mega bits in seconds
				}

				double rate = rateIn + rateOut;

				// Bytes are converted to megabytes only after the rates have been taken from the
				// raw bytes; the example above becomes 12.5 MB. Zero and negative deltas are left
				// unchanged.
				if(foct0 > 0)
					foct0 = foct0 / 1048576; //Converting into Mega Bytes.
				
				if(foct1 > 0)
					foct1 = foct1 / 1048576; //Converting into Mega Bytes.

				//value to save for next time - current value, models are not saved so don't have to remove them
				ArrayList	ifaceInfo = new ArrayList();
				// The raw current values, including any -5 for a null counter, are what the next
				// pass diffs against; their order must match the indexes read from oldValues
				// above.
				ifaceInfo.add(new Double(letBytesReceived1));
				ifaceInfo.add(new Double(letBytesTransmitted1));
				ifaceInfo.add(new Double(letL2ReceivedPackets1));
				ifaceInfo.add(new Double(letL2TransmitPackets1));
				ifaceInfo.add(new Double(letOctetsReceived1));
				ifaceInfo.add(new Double(letOctetsTransmitted1));
				ifaceInfo.add(new Double(letOuFrOn1));
				ifaceInfo.add(new Double(letOuFrOnl1));
				ifaceInfo.add(new Double(letOutFROll1));
				ifaceInfo.add(new Double(letOutFRPrev1));
				ifaceInfo.add(new Double(letOutOfFate1));
				ifaceInfo.add(new Double(letPktTXPld1));
				ifaceInfo.add(new Double(letTotalMulticastPacketsSent1));
				ifaceInfo.add(new Double(letTotalOctetMulticstTx1));
				ifaceInfo.add(new Double(letTotalOctetsMulticstTx1));
				ifaceInfo.add(new Double(letTotalbrodcstPcktsRcvd1));

				// Goes into a fresh table that replaces prevValueHash only after the loop, so the
				// pass never reads values it wrote itself.
				newHashTable.put(ifaceName, ifaceInfo);

				//for summary; values at indexes 19 to 25 are reported as they are, not as deltas
				totalBytesReceived = getTotalValue(foct0, totalBytesReceived);
				// Each total adds only non-negative values, so missing and negative deltas leave a
				// sum unchanged. Bytes enter the summary in megabytes and rates in megabits per
				// second, as computed above.
				totalBytesTransmitted = getTotalValue(foct1, totalBytesTransmitted);
				totalL2ReceivedPackets = getTotalValue(foct2, totalL2ReceivedPackets);
				totalL2TransmitPackets = getTotalValue(foct3, totalL2TransmitPackets);
				totalOctetsReceived = getTotalValue(foct4, totalOctetsReceived);
				totalOctetsTransmitted = getTotalValue(foct5, totalOctetsTransmitted);
				totalOctetsTRX1k = getTotalValue(foct6, totalOctetsTRX1k);
				totalOctetsTRX64 = getTotalValue(foct7, totalOctetsTRX64);
				totalOctetsTRX1519 = getTotalValue(foct8, totalOctetsTRX1519);
				totalOctetsTRX127 = getTotalValue(foct9, totalOctetsTRX127);
				totalOctetsTRX255 = getTotalValue(foct10, totalOctetsTRX255);
				totalOctetsTRX511 = getTotalValue(foct11, totalOctetsTRX511);
				totalOctetsTRX2047 = getTotalValue(foct12, totalOctetsTRX2047);
				totalOctetsTRX4095 = getTotalValue(foct13, totalOctetsTRX4095);
				totalOctetsTRX9216 = getTotalValue(foct14, totalOctetsTRX9216);
				// Indexes 19 to 25 are summed as raw readings, while foct22 from index 26 is a
				// delta, matching their positions in the rows.
				totalUnicastPacketsReceived = getTotalValue(letTotalOctetsReceivedI1, totalUnicastPacketsReceived);
				totalUnicastPacketsRecvd = getTotalValue(letTotalOctetsTransmited1, totalUnicastPacketsRecvd);
				totalBroadcastPacketsRecvd = getTotalValue(letTotalPackets6to9216OR1, totalBroadcastPacketsRecvd);
				totalBroadcastPacketsReceived = getTotalValue(letTotalPacketsTransmited1, totalBroadcastPacketsReceived);
				totalMulticastPacketsRecvd = getTotalValue(letTotalUnicastPacketsRec1, totalMulticastPacketsRecvd);
				totalMulticastPacketsReceived = getTotalValue(letTotalUnicstPcktsSent1, totalMulticastPacketsReceived);
				totalUnicastPacketsSent = getTotalValue(letTotalbrodcstPcktTrx1, totalUnicastPacketsSent);
				totalBroadcastPacketsSent = getTotalValue(foct22, totalBroadcastPacketsSent);

				totalRateIn = getTotalValue(rateIn, totalRateIn);
				totalRateOut = getTotalValue(rateOut, totalRateOut);
				totalRate = getTotalValue(rate, totalRate);

				ArrayList	returnValues = new ArrayList();
				// Each row holds the state, a -5 placeholder, the two durations in minutes,
				// fifteen deltas, seven raw readings and one more delta, for 27 values in all.
				returnValues.add(new Double(ifaceState));
				returnValues.add(new Double(-5));
				returnValues.add(new Double(allocated));
				returnValues.add(new Double(actual));
				returnValues.add(new Double(foct0));
				returnValues.add(new Double(foct1));
				returnValues.add(new Double(foct2));
				returnValues.add(new Double(foct3));
				returnValues.add(new Double(foct4));
				returnValues.add(new Double(foct5));
				returnValues.add(new Double(foct6));
				returnValues.add(new Double(foct7));
				returnValues.add(new Double(foct8));
				returnValues.add(new Double(foct9));
				returnValues.add(new Double(foct10));
				returnValues.add(new Double(foct11));
				returnValues.add(new Double(foct12));
				returnValues.add(new Double(foct13));
				returnValues.add(new Double(foct14));
				returnValues.add(new Double(letTotalOctetsReceivedI1));
				returnValues.add(new Double(letTotalOctetsTransmited1));
				returnValues.add(new Double(letTotalPackets6to9216OR1));
				returnValues.add(new Double(letTotalPacketsTransmited1));
				returnValues.add(new Double(letTotalUnicastPacketsRec1));
				returnValues.add(new Double(letTotalUnicstPcktsSent1));
				returnValues.add(new Double(letTotalbrodcstPcktTrx1));
				returnValues.add(new Double(foct22));

				// Extra columns depend on measureCount: above 27 come the in and out rates (29
				// values), above 29 two -5 placeholders (31), and above 31 the combined rate (32).
				if (measureCount > 27)
				{
					returnValues.add(new Double(rateIn));
					returnValues.add(new Double(rateOut));

					if (measureCount > 29)
					{
						returnValues.add(new Double(-5));
						returnValues.add(new Double(-5));

						if (measureCount > 31)
							returnValues.add(new Double(rate));
					}
				}

				// Rows are handed over as they are built; the Summary row is added only after the
				// loop.
				addNewMeasure(ifaceName, returnValues);
			}

			double rateOutUtilization = 0;

			//Throughput and Utilization not changed due to aggregation of interface.
			if(totalRateIn >= 0 && maxThroughput > 0)
			{
				// Utilization uses only the inbound total, measured against the last interface's
				// throughput and capped at 100. For example, 250 Mb/s in with a throughput of 1000
				// gives 25.
				rateOutUtilization = (totalRateIn / maxThroughput) * ((double) 100);

				if (rateOutUtilization > 100)
					rateOutUtilization = 100;
			}
			else
			{
				// With no inbound total or no positive throughput, both summary columns become -5.
				rateOutUtilization = maxThroughput = -5;
			}

			ArrayList	summaryValues = new ArrayList();
			// The first four summary columns (state, link and the two durations) have no sum and
			// are -5. The rest line up with the row layout, with throughput and utilization in the
			// two slots that rows fill with -5.
			summaryValues.add(new Double(-5));
			summaryValues.add(new Double(-5));
			summaryValues.add(new Double(-5));
			summaryValues.add(new Double(-5));
			summaryValues.add(new Double(totalBytesReceived));
			summaryValues.add(new Double(totalBytesTransmitted));
			summaryValues.add(new Double(totalL2ReceivedPackets));
			summaryValues.add(new Double(totalL2TransmitPackets));
			summaryValues.add(new Double(totalOctetsReceived));
			summaryValues.add(new Double(totalOctetsTransmitted));
			summaryValues.add(new Double(totalOctetsTRX1k));
			summaryValues.add(new Double(totalOctetsTRX64));
			summaryValues.add(new Double(totalOctetsTRX1519));
			summaryValues.add(new Double(totalOctetsTRX127));
			summaryValues.add(new Double(totalOctetsTRX255));
			summaryValues.add(new Double(totalOctetsTRX511));
			summaryValues.add(new Double(totalOctetsTRX2047));
			summaryValues.add(new Double(totalOctetsTRX4095));
			summaryValues.add(new Double(totalOctetsTRX9216));
			summaryValues.add(new Double(totalUnicastPacketsReceived));
			summaryValues.add(new Double(totalUnicastPacketsRecvd));
			summaryValues.add(new Double(totalBroadcastPacketsRecvd));
			summaryValues.add(new Double(totalBroadcastPacketsReceived));
			summaryValues.add(new Double(totalMulticastPacketsRecvd));
			summaryValues.add(new Double(totalMulticastPacketsReceived));
			summaryValues.add(new Double(totalUnicastPacketsSent));
			summaryValues.add(new Double(totalBroadcastPacketsSent));

			if (measureCount > 27)
			{
				summaryValues.add(new Double(totalRateIn));
				summaryValues.add(new Double(totalRateOut));

				if (measureCount > 29)
				{
					summaryValues.add(new Double(maxThroughput));
					summaryValues.add(new Double(rateOutUtilization));

					if (measureCount > 31)
						summaryValues.add(new Double(totalRate));
				}
			}

			addNewMeasure("Summary", summaryValues);

			// Saved only after a pass gets through the loop, so interfaces absent this time are
			// forgotten.
			prevValueHash = newHashTable;

			// First-pass handling ends only after a complete pass; an exception above leaves it
			// on, so the next pass records DOWN interfaces again.
			if (isFirstTime)
				isFirstTime = false;
		}
		catch (Exception exp)
		{
			// Exceptions from any step, including the casts, end up here. Rows already added stay,
			// and the saved counters and first-pass flag are left unchanged.
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the computeMeasures method " + exp);
			logToErrorFile("ERROR", "CtxNsIfaceTest",	EgInstallInfo.getStackTraceAsString(exp));

			exp.printStackTrace();
		}
	}

	/**
	 * Matches the whole text ignoring case but without trimming, so " UP" maps to -5.
	 */
	private double getIfaceState(String text)
	{
		double ret = -5;

		try
		{
			if(text != null)
			{
				if(text.equalsIgnoreCase("UP"))
					ret = 0;
				else if(text.equalsIgnoreCase("DOWN"))
					ret = 1;
			}
		}
		catch (Exception exp)
		{
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the getIfaceState method " + exp);
			logToErrorFile("ERROR", "CtxNsIfaceTest",	EgInstallInfo.getStackTraceAsString(exp));

			exp.printStackTrace();
		}

		return ret;
	}

	/**
	 * Uses the same mapping as getIfaceState: UP gives 0, DOWN gives 1 and anything else -5.
	 */
	private double getLinkState(String text)
	{
		double ret = -5;

		try
		{
			if(text != null)
			{
				if(text.equalsIgnoreCase("UP"))
					ret = 0;
				else if(text.equalsIgnoreCase("DOWN"))
					ret = 1;
			}
		}
		catch (Exception exp)
		{
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the getLinkState method " + exp);
			logToErrorFile("ERROR", "CtxNsIfaceTest",	EgInstallInfo.getStackTraceAsString(exp));

			exp.printStackTrace();
		}

		return ret;
	}

	/**
	 * Converts a [days.]hours:minutes:seconds string to minutes. For example, "2.03:15:30" splits
	 * into "2.03", "15" and "30"; the dot gives 2 days and 3 hours, so 2*1440 + 3*60 + 15 + 30/60
	 * = 3075.5. Fewer than three tokens gives -5, and extra tokens are ignored.
	 */
	private double getTimes(String text)
	{
		double ret = -5;

		try
		{
			if(text != null && text.trim().length() > 0)
			{
				StringTokenizer	st		= new StringTokenizer(text, ":");
				int numberOfTokens		= st.countTokens();

				// StringTokenizer skips empty tokens, so a value like "12::30" counts only two
				// tokens and returns -5.
				if ( numberOfTokens >= 3 )
				{
					String hours	= st.nextToken();
					String mins		= st.nextToken();
					String secs		= st.nextToken();
					String days		= "";

					// A leading dot is not a day separator; only text before a later dot is taken
					// as days.
					if(hours.indexOf(".") > 0)
					{
						int index = hours.indexOf(".");
						days = hours.substring(0, index);
						hours = hours.substring(index + 1);
					}

					// Each part that is empty or not a number counts as 0 instead of failing the
					// whole value.
					double d = 0, h = 0, m = 0, s = 0;

					if(days != null && days.trim().length() > 0)
					{
						try
						{
							d = Double.parseDouble(days.trim());
						}
						catch(Exception e)
						{}
					}

					if(hours != null && hours.trim().length() > 0)
					{
						try
						{
							h = Double.parseDouble(hours.trim());
						}
						catch(Exception e)
						{}
					}

					if(mins != null && mins.trim().length() > 0)
					{
						try
						{
							m = Double.parseDouble(mins.trim());
						}
						catch(Exception e)
						{}
					}

					if(secs != null && secs.trim().length() > 0)
					{
						try
						{
							s = Double.parseDouble(secs.trim());
						}
						catch(Exception e)
						{}
					}

					ret = (d * 24 * 60) + (h * 60) + m + (s / 60);
				}
			}
		}
		catch (Exception exp)
		{
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the getTimes method " + exp);
			logToErrorFile("ERROR", "CtxNsIfaceTest",	EgInstallInfo.getStackTraceAsString(exp));

			exp.printStackTrace();
		}

		return ret;
	}

	/**
	 * Rebuilds maxThroughputHash from the INI section, whose variable names are model ids and
	 * whose values are throughputs, paired by position. The table is replaced before reading, so
	 * if the file cannot be read, lookups fall back to deriving throughput from the model id until
	 * the next reload.
	 */
	public void setSystemMaximumThrouput()
	{
		try
		{
			maxThroughputHash = new Hashtable();

			//Load model vs maximum possible throughput from eg_agentmisc.ini file.
			IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_agentmisc.ini");

			Vector values = iniFile.getAllValues("CITRIX_ADC_SYSTEM_THROUGHPUT", false);
			Vector vars = iniFile.getVariables("CITRIX_ADC_SYSTEM_THROUGHPUT", false);

			// Pairs are used only when the two lists have the same length; otherwise the table
			// stays empty.
			if(vars != null && values != null && vars.size() == values.size())
			{
				int size = vars.size();

				for(int i = 0; i < size; i++)
				{
					String mod = (String)vars.get(i);
					String mt = (String)values.get(i);
					long lmod = -1;
					long lmt = -1;

					try
					{
						// A pair where either side is not a whole number is skipped, and the other
						// pairs are still loaded.
						lmod = Long.parseLong(mod.trim());
						lmt =  Long.parseLong(mt.trim());
					}
					catch(Exception e)
					{
						continue;
					}

					// A repeated model id keeps the throughput from its last occurrence.
					maxThroughputHash.put(new Long(lmod), new Long(lmt));
				}
			}
		}
		catch (Exception exp)
		{
			System.out.println("[CtxNsIfaceTest] Exception occured while calling the setSystemMaximumThrouput method " + exp);
			logToErrorFile("ERROR", "CtxNsIfaceTest",	EgInstallInfo.getStackTraceAsString(exp));

			exp.printStackTrace();
		}

		System.out.println("[CtxNsIfaceTest] maxThroughputHash " + maxThroughputHash);
	}

	/**
	 * Adds a non-negative value to a running total that starts at -5. For example, a total of -5
	 * with 3 gives 3, then 0 keeps 3, then -5 is ignored. A total of exactly 0 is replaced instead
	 * of added to, which gives the same result.
	 */
	private double getTotalValue(double rate, double total)
	{
		if(rate >= 0)
		{
			if(total > 0)
				total = total + rate;
			else
				total = rate;
		}

		return total;
	}

	/**
	 * Values above 999999999999999, infinity and NaN all fail the comparison and come back as -5.
	 */
	private double checkValue(double val)
	{
		if(val <= 999999999999999D)
			return val;

		return -5;
	}
}
