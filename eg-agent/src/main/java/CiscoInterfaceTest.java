/*
 * Finds the interfaces an SNMP device reports as up, builds a display name for each, and reports
 * per-interface reliability, delay, load, bandwidth and error-counter deltas for each polling
 * cycle. executeTest runs initTest, then discoverInterfaces to fill v_idOfInterfaces and ifName,
 * then runCiscoStats to read the counter tables and add one result row per named interface. Every
 * SNMP helper reads the lhs/rhs arrays right after its own runSnmpCmdForOid call, so no other SNMP
 * call may come between the two. The last* tables hold each counter's previous sample per
 * interface index and are rebuilt whenever the interface set changes or a stats pass fails. The
 * value -5 marks a measure that could not be computed.
 */
import com.eg.EgInstallInfo;
import com.eg.EgThresholdInfo;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class CiscoInterfaceTest extends EgSnmpTest {

	/**
	 * OID tables whose rows are keyed by interface index; the lhs entries of each reply are
	 * matched against v_idOfInterfaces.
	 */
	private static String nwIfdevOid = ".1.3.6.1.2.1.2.2.1.1", nwIfdevnameOid = ".1.3.6.1.2.1.2.2.1.2", nwIfdevOperStatOid = ".1.3.6.1.2.1.2.2.1.8", nwIfdevSpeedOid = ".1.3.6.1.2.1.2.2.1.5";
	private static String nwIfAliasOid = ".1.3.6.1.2.1.31.1.1.1.18" , locIn = ".1.3.6.1.2.1.2.2.1.10" , locOut = ".1.3.6.1.2.1.2.2.1.16";
	private static String newnwIfdevnameOid = ".1.3.6.1.2.1.31.1.1.1.1", newnwIfdevInoctOid = ".1.3.6.1.2.1.31.1.1.1.6", newnwIfdevOutoctOid = ".1.3.6.1.2.1.31.1.1.1.10";
	private static String locSlowin = ".1.3.6.1.4.1.9.2.2.1.1.30", locSlowout = ".1.3.6.1.4.1.9.2.2.1.1.31";
	private static String linkprotocol = ".1.3.6.1.4.1.9.2.2.1.1.2", ifTypeOid = ".1.3.6.1.2.1.2.2.1.3";
	/**
	 * Status values that count as operational; numeric "1" is matched exactly and "up" ignoring
	 * case.
	 */
	private static String s_operable = "1";
	private static String s_upoperable = "up";
	/**
	 * 2^20, so a bits-per-interval figure divided by it gives megabits.
	 */
	private static double MbTob = 1048576.0D;
	private static String locInQDrop = ".1.3.6.1.4.1.9.2.2.1.1.26", locOutQDrop = ".1.3.6.1.4.1.9.2.2.1.1.27";
	private static String locIfResets = ".1.3.6.1.4.1.9.2.2.1.1.17", locIfRestarts = ".1.3.6.1.4.1.9.2.2.1.1.18";
	private static String locInCrc = ".1.3.6.1.4.1.9.2.2.1.1.12", locInAbort = ".1.3.6.1.4.1.9.2.2.1.1.16", locIfCollisions = ".1.3.6.1.4.1.9.2.2.1.1.25", locIfLoad = ".1.3.6.1.4.1.9.2.2.1.1.24";
	private static String locIfReliab = ".1.3.6.1.4.1.9.2.2.1.1.22", locIfDelay = ".1.3.6.1.4.1.9.2.2.1.1.23";
	/**
	 * Indexes of the interfaces that were up at the last discovery, in reply order; every counter
	 * table is filtered against this list.
	 */
	private Vector v_idOfInterfaces;
	/**
	 * Interface index to the display name used in the result key, possibly prefixed by a type name
	 * and ">" or replaced by an alias.
	 */
	private Hashtable ifName;
	private double reliab;
	private double delay;
	private double load;
	/**
	 * Previous raw counter samples keyed by interface index, one table per counter, read and
	 * updated by getDiffValue.
	 */
	private Hashtable lastIn;
	private Hashtable lastInQ;
	private Hashtable lastOut;
	private Hashtable lastOutQ;
	private Hashtable lastReset;
	private Hashtable lastRestart;
	private Hashtable lastInCrc;
	private Hashtable lastInAbort;
	private Hashtable lastCollision;
	private Hashtable lastInslow;
	private Hashtable lastOutslow;
	/**
	 * Result column positions passed to addValueToResultSet; columns 13 to 15 are written only
	 * when numOutputFields is above 13.
	 */
	private static int reliabIndex = 0;
	private static int reliabPctIndex = 1;
	private static int delayIndex = 2;
	private static int loadIndex = 3;
	private static int inBwIndex = 4;
	private static int outBwIndex = 5;
	private static int inQIndex = 6;
	private static int outQIndex = 7;
	private static int resetIndex = 8;
	private static int restartIndex = 9;
	private static int crcIndex = 10;
	private static int abortIndex = 11;
	private static int collisionIndex = 12;
	private static int slowinIndex = 13;
	private static int slowoutIndex = 14;
	private static int protocolindex = 15;
	/**
	 * Static, so a column count read from the threshold configuration applies to all later
	 * instances.
	 */
	private static int numMeasures = 13;
	/**
	 * Static flag that lets only the first constructed instance look up the measure count.
	 */
	public static boolean ft = true;
	private boolean useAlias;
	/**
	 * Last non-negative bandwidth reported per result key, reused when the current delta is
	 * unusable.
	 */
	private Hashtable previous_inValHash = new Hashtable();
	private Hashtable previous_outValHash = new Hashtable();

	/**
	 * Chooses which octet table is tried first; runCiscoStats flips it when the preferred table
	 * yields nothing.
	 */
	private boolean useExtension;
	
	/**
	 * Chooses which name table discoverInterfaces tries first; flipped when only the other table
	 * answers.
	 */
	private boolean isNewMIBName;
	
	private boolean  showIFNameByType = false;
	
	private boolean ignoreIFByType = false;
	
	private String  ignoreValue = null;

	private boolean isNameHashNull = false;
	
	private boolean isNameCheckFirst = true;

	
	private Hashtable ifTypeHash = null;
	


	public CiscoInterfaceTest(String as[]) {
		super(as);
		useAlias = false;
		lastIn = new Hashtable();
		lastInQ = new Hashtable();
		lastOut = new Hashtable();
		lastOutQ = new Hashtable();
		lastReset = new Hashtable();
		lastRestart = new Hashtable();
		lastInCrc = new Hashtable();
		lastInAbort = new Hashtable();
		lastCollision = new Hashtable();
		lastInslow = new Hashtable();
		lastOutslow = new Hashtable();
		useExtension = false;
		isNewMIBName = false;
		
		v_idOfInterfaces = new Vector();
		// Measure count comes from the test's configured measurements; if none are returned the
		// default of 13 stays.
		if (ft) {
			ft = false;
			EgThresholdInfo egthresholdinfo = new EgThresholdInfo("agent");
			String[] measures = egthresholdinfo.getMeasurementsForTest("CiscoInterfaceTest");
			if (measures != null)
				numMeasures = measures.length;
		}
		numOutputFields = numMeasures;
		// Options start at index 2 as flag/value pairs; a flag with no value after it is skipped.
		// Example: "-useAlias yes" sets useAlias, while "-useAlias no" or any other word clears
		// it.
		if (as.length > 2) {
			for (int i = 2; i < as.length; i++) {
				if (as[i].equalsIgnoreCase("-useAlias")) {
					i++;
					if (i >= as.length)
						continue;
					String val = as[i];
					if (val.equalsIgnoreCase("True") || val.equalsIgnoreCase("Yes")) {
						useAlias = true;
					} else {
						useAlias = false;
					}
				} else if (as[i].equalsIgnoreCase("-useExtension")) {
					i++;
					if (i >= as.length)
						continue;
					String val = as[i];
					if (val.equalsIgnoreCase("True") || val.equalsIgnoreCase("Yes")) {
						useExtension = true;
					} else {
						useExtension = false;
					}
				} else if (as[i].equalsIgnoreCase("-Report_By_Interface_Type")) {
					i++;
					if (i >= as.length)
						continue;
					String val = as[i];
					if (val.equalsIgnoreCase("True") || val.equalsIgnoreCase("Yes")) {
						showIFNameByType = true;
					} else {
						showIFNameByType = false;
					}
				} else if (as[i].equalsIgnoreCase("-Ignore_Interface_Types")) {
					i++;
					if (i >= as.length)
						continue;
					String val = as[i];
					// Any value other than "None" is kept as a "|"-separated list of interface
					// types to drop.
					if (val.equalsIgnoreCase("None") || val.equalsIgnoreCase(null)) {
						ignoreIFByType = false;
					} else {
						ignoreIFByType = true;
						ignoreValue = val;
					} 
				} else if (as[i].equalsIgnoreCase("-use_ifx_name")) {
					i++;
					if (i >= as.length)
						continue;
					String val = as[i];
					if (val.equalsIgnoreCase("True") || val.equalsIgnoreCase("Yes")) {
						isNewMIBName = true;
					} else {
						isNewMIBName = false;
					}
				} 
			}

		}
	}

	/**
	 * Returns true in every case; failures show up only as missing or -5 values in the result
	 * sets.
	 */
	public boolean executeTest() {
		initTest();
		discoverInterfaces();
		// With no up interfaces the result sets are still flushed, so this cycle reports no rows.
		if (v_idOfInterfaces == null || v_idOfInterfaces.size() == 0) {
			updateAllResultSets(true);
			return true;
		}
		boolean flag;
		// A failed stats pass drops all counter baselines, so the next successful pass starts over
		// with first samples.
		if (!(flag = runCiscoStats()))
			initHashtables();
		updateAllResultSets(true);
		return true;
	}

	/**
	 * Returns false as soon as any required table cannot be read; returns true once rows are
	 * added, or at once when no names are known.
	 */
	private boolean runCiscoStats() {
		Hashtable reliab;
		Hashtable load;
		Hashtable delay;
		Hashtable diffIn;
		Hashtable diffOut;
		Hashtable diffInQ;
		Hashtable diffOutQ;
		Hashtable diffReset;
		Hashtable diffRestart;
		Hashtable diffInCrc;
		Hashtable diffInAbort;
		Hashtable diffCollision;
		Hashtable encapsulation;
		Hashtable diffInSlow;
		Hashtable diffOutSlow;
		if (ifName == null || ifName.size() <= 0) {
			return true;
		}
		if ((reliab = getValue(locIfReliab)) == null)
			return false;
		if ((load = getValue(locIfLoad)) == null)
			return false;
		if ((delay = getValue(locIfDelay)) == null)
			return false;
		Hashtable tempIn = null;
		// The preferred octet table is read first; if it gives null or no rows the other table is
		// read and useExtension flips, so the next cycle starts with the table that answered. Both
		// tables share the lastIn baseline.
		if(useExtension){
			tempIn = getDiffValue(newnwIfdevInoctOid, lastIn);
			if( tempIn == null || tempIn.size() == 0){
				tempIn = getDiffValue(locIn, lastIn);
				useExtension = false;
			}
		}
		else{
			tempIn = getDiffValue(locIn, lastIn);
			if( tempIn == null || tempIn.size() == 0){
				tempIn = getDiffValue(newnwIfdevInoctOid, lastIn);
				useExtension = true;
			}
		}
		
		if ((diffIn = tempIn) == null)
			return false;
		
		Hashtable tempOut = null;
		// Same fallback as for inbound octets; this check can flip useExtension again after the
		// inbound choice.
		if(useExtension){
			tempOut = getDiffValue(newnwIfdevOutoctOid, lastOut);
			if( tempOut == null || tempOut.size() == 0){
				tempOut = getDiffValue(locOut, lastOut);
				useExtension = false;
			}
		}
		else{
			tempOut = getDiffValue(locOut, lastOut);
			if( tempOut == null || tempOut.size() == 0){
				tempOut = getDiffValue(newnwIfdevOutoctOid, lastOut);
				useExtension = true;
			}
		}

		if ((diffOut = tempOut) == null)
			return false;
		
		if ((diffInQ = getDiffValue(locInQDrop, lastInQ)) == null)
			return false;
		if ((diffOutQ = getDiffValue(locOutQDrop, lastOutQ)) == null)
			return false;
		if ((diffReset = getDiffValue(locIfResets, lastReset)) == null)
			return false;
		if ((diffRestart = getDiffValue(locIfRestarts, lastRestart)) == null)
			return false;
		if ((diffInCrc = getDiffValue(locInCrc, lastInCrc)) == null)
			return false;
		if ((diffInAbort = getDiffValue(locInAbort, lastInAbort)) == null)
			return false;
		if ((diffCollision = getDiffValue(locIfCollisions, lastCollision)) == null)
			return false;
		if ((encapsulation = getValue(linkprotocol)) == null)
			return false;
		if ((diffInSlow = getDiffValue(locSlowin, lastInslow)) == null)
			return false;
		if ((diffOutSlow = getDiffValue(locSlowout, lastOutslow)) == null)
			return false;
		// Each discovered index without a display name is skipped; missing or failed readings
		// become -5.
		for (int i = 0; i < v_idOfInterfaces.size(); i++) {
			double reliabPct = 0.0D;
			double delaySec = 0.0D;
			double loadPct = 0.0D;
			double inBw;
			double outBw;
			String ifname = (String) v_idOfInterfaces.get(i);
			String desc = (String) ifName.get(ifname);
			if (desc == null)
				continue;
			double reliabVal = findVal(reliab, ifname);
			if (reliabVal < 0.0D)
				reliabVal = -5D;
			double loadVal = findVal(load, ifname);
			if (loadVal < 0.0D)
				loadVal = -5D;
			double delayVal = findVal(delay, ifname);
			if (delayVal < 0.0D)
				delayVal = -5D;
			// A negative delta here is -1 from getDiffValue, meaning a first sample, a counter
			// that went back, or a missing row.
			double temp = findVal(diffIn, ifname);
			double temp2 = findVal(diffOut, ifname);
			// octets per interval to Mbps
			if(temp >= 0)
				inBw = temp * 8D / timeSinceLastTest / MbTob;
			else
				inBw = -5D;
			if(temp2 >= 0)
				outBw = temp2 * 8D / timeSinceLastTest / MbTob;
			else
				outBw = -5D;
			double inQDrops = findVal(diffInQ, ifname);
			if (inQDrops < 0.0D)
				inQDrops = -5D;
			double outQDrops = findVal(diffOutQ, ifname);
			if (outQDrops < 0.0D)
				outQDrops = -5D;
			double resets = findVal(diffReset, ifname);
			if (resets < 0.0D)
				resets = -5D;
			double restarts = findVal(diffRestart, ifname);
			if (restarts < 0.0D)
				restarts = -5D;
			double inCrc = findVal(diffInCrc, ifname);
			if (inCrc < 0.0D)
				inCrc = -5D;
			double inAborts = findVal(diffInAbort, ifname);
			if (inAborts < 0.0D)
				inAborts = -5D;
			double collisions = findVal(diffCollision, ifname);
			if (collisions < 0.0D)
				collisions = -5D;
			double slowIn = findVal(diffInSlow, ifname);
			// The slow-path delta becomes a rate by dividing by timeSinceLastTest; 500 over 100
			// gives 5.0.
			if (slowIn >=0)
				slowIn = slowIn / timeSinceLastTest;
			else
				slowIn =-5D;
		    double slowOut = findVal(diffOutSlow, ifname);
			if (slowOut >=0)
				slowOut = slowOut / timeSinceLastTest;
			else
				slowOut = -5D;
			double protocol = findVal(encapsulation, ifname);
			if (protocol < 0.0D)
				protocol = -5D;
			// The row key joins the site name and separators to the interface's display name, so
			// two interfaces with the same name share a row.
			String infoKey = siteName + siteAndInfoSeparator + infoFieldSeparator + desc;
			// allNeg ends up true when at least one of the nine counter deltas is non-negative,
			// meaning this cycle has a usable delta.
			boolean allNeg = false;
			if(temp >= 0)
				allNeg = true;
			else if (temp2 >= 0)
				allNeg = true;
			else if (inQDrops >= 0)
				allNeg = true;
			else if (outQDrops >= 0)
				allNeg = true;
			else if (resets >= 0)
				allNeg = true;
			else if (restarts >= 0)
				allNeg = true;
			else if (inCrc >= 0)
				allNeg = true;
			else if (inAborts >= 0)
				allNeg = true;
			else if (collisions >= 0)
				allNeg = true;
			// Keeps every unusable counter at the -5 marker before the values are written.
			if(allNeg){
				if(inBw < 0)
					inBw = -5D;
				if(outBw < 0)
					outBw = -5D;
				if(inQDrops < 0)
					inQDrops = -5D;
				if(outQDrops < 0)
					outQDrops = -5D;
				if(resets < 0)
					resets = -5D;
				if(restarts < 0)
					restarts = -5D;
				if(inCrc < 0)
					inCrc = -5D;
				if(inAborts < 0)
					inAborts = -5D;
				if(collisions < 0)
					collisions = -5D;
			}
			// A row is dropped only when no counter delta is usable and both reliability and delay
			// are missing. On a first sample every delta is -1, so the row survives only through
			// reliability or delay.
			if(!allNeg && (reliabVal < 0.0 && delayVal < 0.0))
				continue;
				
			// Raw reliability is written as is, and also as a share of 255. Example: 204 gives 80
			// percent.
			reliabVal = checkLength(reliabVal);
			addValueToResultSet(infoKey, reliabIndex, reliabVal);
			if(reliabVal >= 0){
				reliabPct = checkLength(reliabVal);
				reliabPct = (reliabPct / 255D) * 100;
				addValueToResultSet(infoKey, reliabPctIndex, reliabPct);
			}
			else{
				addValueToResultSet(infoKey, reliabPctIndex, -5D);
			}
			if(delayVal >= 0){
				// Raw delay is divided by one million. Example: 20,000 gives 0.02.
				delaySec = checkLength(delayVal);
				delaySec = delaySec / 1000000D;
				addValueToResultSet(infoKey, delayIndex, delaySec);
			}
			else{
				addValueToResultSet(infoKey, delayIndex, -5D);
			}
			if(loadVal >= 0){
				// Load uses the same 255 scale as reliability. Example: 128 gives about 50.2
				// percent.
				loadPct = checkLength(loadVal);
				loadPct = (loadPct / 255D) * 100;
				addValueToResultSet(infoKey, loadIndex, loadPct);
			}
			else{
				addValueToResultSet(infoKey, loadIndex, -5D);
			}
			// When the inbound delta is unusable, the last good bandwidth for this key is reported
			// again and logged. With no earlier value, -5 is reported.
			if(inBw < 0){
				  if(previous_inValHash != null && previous_inValHash.size() > 0 && previous_inValHash.containsKey(infoKey)){
					   Double val = ((Double)previous_inValHash.get(infoKey));
					   inBw = checkLength(val.doubleValue());
					   addValueToResultSet(infoKey, inBwIndex, inBw);
					   System.out.println("Diff value of received data is below zero hence previous value retained for Cisco Interface "+desc+" targetHost:"+targetHost+" reportingName:"+reportingName+" currentTime:"+new Date());
				  }else{
					  inBw = checkLength(-5);
					  addValueToResultSet(infoKey, inBwIndex, inBw);
				  }
			}else{
					inBw = checkLength(inBw);
					addValueToResultSet(infoKey, inBwIndex, inBw);
		            // Only a value that passed checkLength is remembered as the fallback for later
		            // cycles.
		            previous_inValHash.put(infoKey, (new Double(inBw)));
			}
			// Same fallback rule as inbound bandwidth, but with its own history table.
			if(outBw < 0){
				  if(previous_outValHash != null && previous_outValHash.size() > 0 && previous_outValHash.containsKey(infoKey)){
					   Double val = ((Double)previous_outValHash.get(infoKey));
					   outBw = checkLength(val.doubleValue());
						addValueToResultSet(infoKey, outBwIndex, outBw);
					   System.out.println("Diff value of transmitted data is below zero hence previous value retained for Cisco Interface "+desc+" targetHost:"+targetHost+" reportingName:"+reportingName+" currentTime:"+new Date());
				  }else{
					  outBw = checkLength(-5);
					  addValueToResultSet(infoKey, outBwIndex, outBw);
				  }
			}else{
					outBw = checkLength(outBw);
				 	addValueToResultSet(infoKey, outBwIndex, outBw);
					previous_outValHash.put(infoKey, (new Double(outBw)));
			}
			inQDrops = checkLength(inQDrops);
			addValueToResultSet(infoKey, inQIndex, inQDrops);
			outQDrops = checkLength(outQDrops);
			addValueToResultSet(infoKey, outQIndex, outQDrops);
			resets = checkLength(resets);
			addValueToResultSet(infoKey, resetIndex, resets);
			restarts = checkLength(restarts);
			addValueToResultSet(infoKey, restartIndex, restarts);
			inCrc = checkLength(inCrc);
			addValueToResultSet(infoKey, crcIndex, inCrc);
			inAborts = checkLength(inAborts);
			addValueToResultSet(infoKey, abortIndex, inAborts);
			collisions = checkLength(collisions);
			addValueToResultSet(infoKey, collisionIndex, collisions);
			// The slow-path rates and protocol value are written only when more than 13 output
			// columns are configured.
			if(numOutputFields > 13){
				slowIn = checkLength(slowIn);
				addValueToResultSet(infoKey, slowinIndex, slowIn);
				slowOut = checkLength(slowOut);
				addValueToResultSet(infoKey, slowoutIndex, slowOut);
				protocol = checkLength(protocol);
				addValueToResultSet(infoKey, protocolindex, protocol);
			}
		}
		return true;
	}

	/**
	 * Its return value is not checked by executeTest. An early false keeps the previous interface
	 * list and names.
	 */
	private boolean discoverInterfaces() {
		
		if(!runSnmpCmdForOid(nwIfdevOperStatOid))
			return false;
		if(lhs.length <= 0){
			return false;
		}

		Vector v_InterfacesFound = new Vector();
		// lhs holds interface indexes and rhs their operational status; only indexes whose status
		// is up are kept.
		for(int i = 0; i < lhs.length; i++)
			if(rhs[i].equals(s_operable) || rhs[i].equalsIgnoreCase(s_upoperable))
				v_InterfacesFound.addElement(lhs[i]);

		// This condition holds on every call, so names are rebuilt each cycle.
		if(v_idOfInterfaces.size() == 0 || ((v_InterfacesFound.equals(v_idOfInterfaces))) || (!v_InterfacesFound.equals(v_idOfInterfaces))) 
		{
			// A changed interface set invalidates every counter baseline, because stored samples
			// belong to the old indexes.
			if(!v_InterfacesFound.equals(v_idOfInterfaces)) 
				initHashtables();
			v_idOfInterfaces = (Vector)v_InterfacesFound.clone();
			
			ifName = new Hashtable();
			
			// The preferred name table is read first; if that fails the other one is used and
			// isNewMIBName flips. If both fail the method returns with ifName empty, so
			// runCiscoStats reports nothing.
			if(isNewMIBName){
				if(!runSnmpCmdForOid(newnwIfdevnameOid)){
					if(!runSnmpCmdForOid(nwIfdevnameOid)){
						return false;
					}
					for(int i = 0; i < lhs.length; i++){
						if(v_idOfInterfaces.contains(lhs[i]))
							ifName.put(lhs[i], rhs[i]);
					}
					isNewMIBName = false;
				}
				else{
					for(int i = 0; i < lhs.length; i++)
						if(v_idOfInterfaces.contains(lhs[i]))
							ifName.put(lhs[i], rhs[i]);
				}
			}
			else{
				if (!runSnmpCmdForOid(nwIfdevnameOid)){
					if(!runSnmpCmdForOid(newnwIfdevnameOid)){
						return false;
					}
					for(int i = 0; i < lhs.length; i++)
						if(v_idOfInterfaces.contains(lhs[i]))
							ifName.put(lhs[i], rhs[i]);
					isNewMIBName = true;
				}
				else
				{
					for(int i = 0; i < lhs.length; i++)
						if(v_idOfInterfaces.contains(lhs[i]))
							ifName.put(lhs[i], rhs[i]);
				}
			}

			if(ifName != null && ifName.size() > 0)
			{
				Hashtable ifNameCloned = new Hashtable();
				Hashtable ifNameAlias = new Hashtable();

				// Types are looked up only for discovered indexes; a null result leaves every name
				// unprefixed.
				ifTypeHash = getValue1(ifTypeOid);
				
				// With type reporting on, names become "type>name". If the filtered or prefixed
				// map comes out empty, the plain names are kept instead.
				if(showIFNameByType && ignoreIFByType)
				{
					Hashtable tempHash = getIFNameByIgnoreType(ifName, ifTypeHash);
					if(tempHash != null && tempHash.size() > 0)
					{
						ifName = (Hashtable)tempHash.clone();
					}
				}
				else if(showIFNameByType && !ignoreIFByType)
				{
					Hashtable tempHash = getIFNameByNonIgnoreType(ifName, ifTypeHash);
					
					if(tempHash != null && tempHash.size() > 0)
					{
						ifName = (Hashtable)tempHash.clone();
					}
				}
			}

			// Aliases replace names where the alias table gives a non-blank value; indexes with no
			// alias keep their current name.
			if(useAlias)
			{
				Hashtable ifNameAlias = new Hashtable();
				if(runSnmpCmdForOid(nwIfAliasOid)) {
					for(int i = 0; i < lhs.length; i++){
						if(lhs[i] == null || lhs[i].trim().length() == 0){
							continue;
						}
						if(rhs[i] != null && rhs[i].trim().length() != 0){
							if(v_idOfInterfaces.contains(lhs[i]))
								ifNameAlias.put(lhs[i], rhs[i]);
						}
					}
				}

				Enumeration elements = ifName.keys();
				Hashtable nameAlias = new Hashtable();
				while(elements.hasMoreElements()) {
					String index = (String)elements.nextElement();
					String alias = (String)ifNameAlias.get(index);
					String ifdesc = (String)ifName.get(index);
					// To remove null from interface name
					if(ifdesc == null || ifdesc.endsWith(">null")) 
					{
					   continue;
					}
					// Hashtable.contains checks values, so a second interface with a name already
					// used gets an index prefix. Example: two "eth0" interfaces, the later one at
					// index 7, give "eth0" and "7:eth0". Which one gets the prefix depends on
					// enumeration order.
					if(alias == null || alias.length() == 0){
						if(nameAlias.contains(ifdesc)){
							nameAlias.put(index , index + ":" + ifdesc);
						}else{
							nameAlias.put(index , ifdesc);
						}
						continue;
					}
					// A type prefix is kept in front of the alias, so "type>name" becomes
					// "type>alias".
					if(ifdesc.indexOf(">") > -1)
					{
					  String desc = ifdesc.substring(0 , ifdesc.indexOf(">"));
					  alias = desc+">"+alias;
					}
					// A repeated alias gets the index as a suffix ("alias:7"), the reverse order
					// of the unaliased case.
					if(nameAlias.contains(alias)){
						nameAlias.put(index , alias + ":" + index);
					}else{
						nameAlias.put(index , alias);
					}
				}
				// ifName is replaced even when no entry survived, which leaves nothing to report
				// this cycle.
				ifName = nameAlias;
				if(ifName.size() > 0)
					return true;
			}
		}
		return true;
	}

	/**
	 * Builds "type>name" for indexes whose type is not in the ignore list. Only entries with both
	 * a type and a name are kept, so interfaces with no type row are dropped.
	 */
	private Hashtable getIFNameByIgnoreType(Hashtable ifNameClonedHash, Hashtable ifTypeHash)
	{
		Hashtable finalHash = new Hashtable();
		ArrayList ignoreTypes = getIgnoreValues(ignoreValue);
		Hashtable returnHash = new Hashtable();
		// Types are resolved to names and filtered only when the list is non-empty; otherwise the
		// raw type values are used unresolved.
		if(ignoreTypes.size() > 0 && ifTypeHash != null)
			returnHash = getIgnoredHash(ifTypeHash, ignoreTypes);
		else
			returnHash = ifTypeHash;
			
		if(returnHash != null && returnHash.size() > 0)
		{
			Enumeration enum1 = returnHash.keys();
			
			while(enum1.hasMoreElements())
			{
				String finalName = "";
				String key = (String)enum1.nextElement();
				String nameValue = (String)ifNameClonedHash.get(key);
				String typeValue = (String)returnHash.get(key);
				if(nameValue == null)
					continue;
				finalName = typeValue + ">" + nameValue ;
				finalHash.put(key , finalName);
			}
		}
		return finalHash;
	}

	/**
	 * Prefixes every name that has a type row with its type. A numeric type is turned into a name
	 * through the ini file, and any other type is used as is.
	 */
	private Hashtable getIFNameByNonIgnoreType(Hashtable ifNameClonedHash, Hashtable ifTypeHash)
	{
		Hashtable finalHash = new Hashtable();
		if(ifTypeHash != null && ifTypeHash.size() > 0)
		{
			Enumeration enum1 = ifTypeHash.keys();
			
			while(enum1.hasMoreElements())
			{
				String finalName = "";
				String name = "";
			
				String key = (String)enum1.nextElement();
				String nameValue = (String)ifNameClonedHash.get(key);
				String typeValue = (String)ifTypeHash.get(key);
				
				if(nameValue == null)
					continue;
				boolean isNumValue = false;
				String numericTypeValue = "";
				if(typeValue != null)
					isNumValue = isNumeric(typeValue);
				if(isNumValue)
					numericTypeValue = getNameFromNumericType(typeValue);
				else
					numericTypeValue = typeValue;
				finalName = numericTypeValue + ">" + nameValue ;
				finalHash.put(key , finalName);
			}
		}
		return finalHash;
	}

	/**
	 * Returns index to resolved type name for every entry whose type matches no ignored entry,
	 * ignoring case. Numeric types are first looked up in the ini file's descriptor section so
	 * they can be compared by name.
	 */
	private Hashtable getIgnoredHash(Hashtable orgHash , ArrayList ignoredTypes)
	{
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		Hashtable returnhash = new Hashtable();
		Enumeration enum1 = orgHash.keys();
		while(enum1.hasMoreElements())
		{
			String finalName = "";
			String key = (String)enum1.nextElement();
			String nameValue = (String)orgHash.get(key);
			if(isNumeric(nameValue))
				nameValue = (String)iniFile.getValue("NetworkInterfaceTest_Descriptor" , nameValue).trim();
			
			boolean found = false;
			for(int i=0 ; i<ignoredTypes.size() ; i++)
			{
				if(nameValue.equalsIgnoreCase((String)ignoredTypes.get(i)))
					found = true;
			}
			if(found == false)
			{
				returnhash.put(key , nameValue);
			}
		}
		return returnhash;
	}

	/**
	 * Any string Double.parseDouble accepts counts as numeric, including forms such as "1e3".
	 */
	private static boolean isNumeric(String str)
	{
	  try
	  {
		 double d = Double.parseDouble(str);
	  }
	  catch(NumberFormatException nfe)
	  {
		 return false;
	  }
	  return true;
	}

	/**
	 * StringTokenizer skips empty tokens, so "a|b||c" gives [a, b, c].
	 */
	private ArrayList getIgnoreValues(String ignValues)
	{
		ArrayList tempName = new ArrayList();
		try
		{
		   StringTokenizer st = new StringTokenizer(ignValues, "|");
		   while (st.hasMoreTokens())
				   tempName.add(st.nextToken());
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return tempName;
	}

	
	/**
	 * Returns the descriptor the ini file maps the numeric type to, or the numeric text itself
	 * when that entry is blank.
	 */
	private String getNameFromNumericType(String numericType)
	{
		IniFile iniFile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");
		String typeName = "";
		String value =  iniFile.getValue("NetworkInterfaceTest_Descriptor" , numericType).trim();
		if(value != null && value.trim().length() > 0 )
			typeName = value;
		else
			typeName = numericType;
			return typeName;
	}
	
	/**
	 * True only when the map is non-empty and every value is blank after trimming; a null or empty
	 * map gives false.
	 */
	private boolean validateNameHash(Hashtable nameHash)
	{
		boolean isValueNull = false;
		 if(nameHash != null && nameHash.size() > 0)
		 {
			 int nullCount = 0;
			 Enumeration enum1 = nameHash.keys();

			 while(enum1.hasMoreElements())
			 {
				 String key = (String) enum1.nextElement();
				 String value = (String) nameHash.get(key);
				 if(value.trim().length() == 0)
					 nullCount++;
			 }
			 if(nullCount == nameHash.size())
				 isValueNull = true;
			 else
				 isValueNull = false;
		 }
		return isValueNull;
	}

	
	/**
	 * Fresh tables make the next getDiffValue call treat every interface as a first sample and
	 * report -1.
	 */
	private void initHashtables() {
		lastIn = new Hashtable();
		lastInQ = new Hashtable();
		lastOut = new Hashtable();
		lastOutQ = new Hashtable();
		lastReset = new Hashtable();
		lastRestart = new Hashtable();
		lastInCrc = new Hashtable();
		lastInAbort = new Hashtable();
		lastCollision = new Hashtable();
		lastInslow = new Hashtable();
		lastOutslow = new Hashtable();
	}

	/**
	 * Keeps only discovered indexes and parses each value as a double. A non-numeric value throws
	 * NumberFormatException out of this method.
	 */
	private Hashtable getValue(String oid) {
		if (!runSnmpCmdForOid(oid))
			return null;
		if (rhs.length < 1)
			return null;
		Hashtable values = new Hashtable();
		for (int i = 0; i < lhs.length; i++)
			if (v_idOfInterfaces.indexOf(lhs[i]) >= 0) {
				double value = Double.parseDouble(rhs[i]);
				values.put(lhs[i], new Double(value));
			}

		return values;
	}
	
	/**
	 * Same filtering as getValue, but values stay as strings, so non-numeric type names pass
	 * through.
	 */
	private Hashtable getValue1(String oid)
	{
		if(!runSnmpCmdForOid(oid))
			return null;
		if(rhs.length < 1)
			return null;
		Hashtable values = new Hashtable();
		for(int i = 0; i < lhs.length; i++)
			if(v_idOfInterfaces.indexOf(lhs[i]) >= 0)
			{
				String rhs_val = rhs[i];
			    values.put(lhs[i], rhs_val);
			}

		return values;
	}

	// Returns the change since the previous sample per interface; -1 for a first sample or a counter that went back.
	private Hashtable getDiffValue(String oid, Hashtable lastValues) {
		// A failed read also wipes this counter's baselines, so the next successful read starts
		// with first samples.
		if (!runSnmpCmdForOid(oid) || rhs.length < 1) {
			lastValues.clear();
			return null;
		}
		Hashtable diffs = new Hashtable();
		for (int i = 0; i < lhs.length; i++)
			if (v_idOfInterfaces.indexOf(lhs[i]) >= 0) {
				double current = Double.parseDouble(rhs[i]);
				if (lastValues == null)
					lastValues = new Hashtable();
				if (!lastValues.containsKey(lhs[i])) {
					diffs.put(lhs[i], new Double(-1D));
					lastValues.put(lhs[i], new Double(current));
				} else {
					// Example: a stored 1,000 and a current 1,500 give 500. A current 200 after
					// 1,500 gives -1, and 200 becomes the new baseline.
					double diff = current - ((Double) lastValues.get(lhs[i])).doubleValue();
					if (diff < 0.0D)
						diff = -1D;
					diffs.put(lhs[i], new Double(diff));
					lastValues.put(lhs[i], new Double(current));
				}
			}

		return diffs;
	}

	/**
	 * An index with no entry in the table yields -1, which callers treat like a failed reading.
	 */
	private double findVal(Hashtable values, String key) {
		Double found = (Double) values.get(key);
		if (found == null)
			return -1D;
		else
			return found.doubleValue();
	}

	/**
	 * Negative values and values of 999,999,999,999,999 or more become -5. Example: 1e15 is
	 * reported as -5.
	 */
	private double checkLength(double value) {
		if (value >= 999999999999999D || value < 0)
			return -5D;
		else
			return value;
	}
}
