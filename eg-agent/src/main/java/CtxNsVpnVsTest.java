/*
 * Turns per-server VPN virtual server statistics into measures for the server named by
 * reportingName. The constructor reads two parameters: Show_up_server_only, which drops servers
 * not in the UP state, and Exclude_servers, a comma list of names checked with isPatternMatch.
 * Each computeMeasures call runs collectMetrics, then reads the status and four counters from
 * vpnVServerHash and the bandwidth and throughput figures from vpnVServerConfigHash. It reports a
 * state code, counter deltas and bandwidth values through addNewMeasure. Raw counters are kept per
 * server in prevValueHash so the next call can take deltas, detail fields go into ddHash until
 * freeTest replaces it, and -5 marks any value that could not be read or derived.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsVpnVsTest extends CtxNsLBTestBase {


	/**
	 * Raw counters from the previous call, keyed by server name; each is a four-entry list of
	 * received, established, in-session and defunct values, and the whole table is replaced at the
	 * end of each computeMeasures that finishes.
	 */
	private Hashtable prevValueHash = new Hashtable();;
	private boolean isShowOnlyUpServer = false;
	/**
	 * Holds lowercased, trimmed patterns; it stays empty when the parameter is missing, empty or
	 * "none", so no server is excluded.
	 */
	private ArrayList excludeServersList = new ArrayList();
	/**
	 * Maps a server name to a three-entry list of detailed status, priority and information;
	 * entries build up across calls until freeTest swaps in a new table.
	 */
	public Hashtable ddHash = new Hashtable();

	public CtxNsVpnVsTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		String showUpServer = getValueForParam("Show_up_server_only");

		// Only "True" or "Yes" in any case, after trimming, turns the filter on; any other value,
		// or no value, leaves it off.
		if(showUpServer!=null){
			if(showUpServer.trim().equalsIgnoreCase("True") 
					|| showUpServer.trim().equalsIgnoreCase("Yes")){
				isShowOnlyUpServer = true;
			}else{
				isShowOnlyUpServer = false;
			}
		}

		String excludeServers = getValueForParam("Exclude_servers");

		if(excludeServers!=null && excludeServers.length()>0){
			if(!excludeServers.equalsIgnoreCase("none")){
				excludeServersList = new ArrayList();
				// Each token other than "none" is lowercased and then trimmed, so "Srv1 ,Vs2"
				// yields "srv1" and "vs2".
				StringTokenizer tokens = new StringTokenizer(excludeServers,",");
				int count = tokens.countTokens();
				if(count>0){
					while(tokens.hasMoreTokens()){
						String name = tokens.nextToken();
						if(name!=null && !name.equalsIgnoreCase("none")){
							name = name.toLowerCase().trim();
							excludeServersList.add(name);
						}
					}
				}
			}
		}		
	}

	public void freeTest(){
		ddHash = new Hashtable();
	}

	/**
	 * Builds one measure list per server from the tables that collectMetrics fills; measureTable
	 * is not read.
	 */
	public void computeMeasures(Hashtable measureTable) {

		try{

			collectMetrics();

			Hashtable perMeasure = null;
			if((vpnVServerHash!=null) && vpnVServerHash.containsKey(reportingName)){
				perMeasure = (Hashtable)vpnVServerHash.get(reportingName);
			}

			// With no data for this server, the previous samples are dropped so the next call does
			// not take deltas across the gap.
			if((perMeasure==null) || perMeasure.size()==0) {
				prevValueHash = new Hashtable();
				return;
			}

			Hashtable configHash = null;
			if( (vpnVServerConfigHash!=null) && vpnVServerConfigHash.containsKey(reportingName) ) {
				configHash = (Hashtable)vpnVServerConfigHash.get(reportingName);
			}

			// An empty table is used when no config data exists, so the per-server lookup below
			// yields null and the bandwidth and throughput values keep their defaults.
			if( configHash==null ) {
				configHash = new Hashtable();
			}

			// Built afresh on each call, so only servers that reach the store below carry a sample
			// forward; a skipped server gets -5 deltas on its next appearance.
			Hashtable newPrevValueHash = new Hashtable();

			Enumeration keys = perMeasure.keys();
			String serverName = null;

			while( keys.hasMoreElements() ) {

				serverName = (String)keys.nextElement();
				ArrayList configObjectsList = (ArrayList)perMeasure.get(serverName);

				// Eight entries are needed: status, four counters, then detailed status, priority
				// and information.
				if ((configObjectsList == null) || (configObjectsList.size()<8)) {
					continue;
				}

				boolean isExcludeServer = false;

				if(excludeServersList!=null){
					if(excludeServersList.size()>0){
						// The name is lowercased to compare against the lowercased patterns.
						String alias_name = serverName.toLowerCase();
						int size = excludeServersList.size();
						for(int i=0;i<size;i++){
							String excludeName = (String)excludeServersList.get(i);
							if(excludeName!=null){
								if(isPatternMatch(alias_name,excludeName)){
									isExcludeServer = true;
									break;
								}
							}
						}
					}
				}

				if(isExcludeServer){
					System.out.println("[CtxNsVpnVsTest] This server is excluded "+ serverName);
					continue;
				}

				String serviceStatus = (String)configObjectsList.get(0);
				
				
				
				Long connectionsAtFormationReceived = (Long)configObjectsList.get(1);
				Long connectionsAtFormationEstablished = (Long)configObjectsList.get(2);
				Long connectionsInSession = (Long)configObjectsList.get(3);
				Long connectionsInSessionDefunct = (Long)configObjectsList.get(4);
				String pncDetailedStatus = (String)configObjectsList.get(5);
                Integer pncPriority = (Integer)configObjectsList.get(6);
                String pncInformation = (String)configObjectsList.get(7);

				// The state code stays -5 for a null or unrecognised status.
				double dstate = -5;
				double txValue  = -5;
				double rxValue  = -5;
				double crcValue = -5;
				double rpcValue = -5;

				/*
				 * Map the server state (UP, DOWN, OFS, TROFS,
				 * TROFS_DOWN, UNKNOWN) to a numeric value.
				 */
				if (serviceStatus != null) {
					if (serviceStatus.equalsIgnoreCase("UP")) {
						dstate = 0;
					} else if (serviceStatus.equalsIgnoreCase("DOWN")) {
						dstate = 1;
						// The DOWN code becomes 5 instead of 1 when the entity is CtxNsNVpnVsTest.
						if (this.entity
								.equalsIgnoreCase("CtxNsNVpnVsTest")) {
							dstate = 5;
						}
					} else if (serviceStatus.equalsIgnoreCase("OFS")
							|| serviceStatus
									.equalsIgnoreCase("Out of Service")) {
						dstate = 2;
					} else if (serviceStatus.equalsIgnoreCase("TROFS")
							|| serviceStatus
									.equalsIgnoreCase("Transition Out of Service")) {
						dstate = 3;
					} else if (serviceStatus.equalsIgnoreCase("TROFS_DOWN")
							|| serviceStatus
									.equalsIgnoreCase("Down When going Out of Service")) {
						dstate = 4;
					} else if (serviceStatus.equalsIgnoreCase("UNKNOWN")) {
						dstate = -1;
					}

					// Only positive codes are filtered, so UNKNOWN (-1), an unrecognised status
					// (-5) and a null status are still reported; a filtered server stores no
					// sample and no detail entry.
					if (isShowOnlyUpServer && (dstate > 0)) {
						System.out.println("[CtxNsVpnVsTest] This server is not UP state "+ serverName);
						continue;
					}
				}

				// Index 1 feeds rxValue and index 2 feeds txValue.
				if (connectionsAtFormationReceived != null) {
					rxValue = connectionsAtFormationReceived.doubleValue();
				} 
				if (connectionsAtFormationEstablished != null) {
					txValue = connectionsAtFormationEstablished.doubleValue();
				}
				
				if (connectionsInSession != null) {
					crcValue = connectionsInSession.doubleValue();
				}
				if (connectionsInSessionDefunct != null) {
					rpcValue = connectionsInSessionDefunct.doubleValue();
				} 

				double previousRxValue = -5;
				double previousTxValue = -5;
				double previousCrcValue = -5;
				double previousRpcValue = -5;

				// A stored list is used only when it has exactly four entries; otherwise every
				// previous value stays -5 and so does every delta.
				if(prevValueHash!=null && prevValueHash.containsKey(serverName)){
					ArrayList prevList = (ArrayList)prevValueHash.get(serverName);
					if(prevList!=null){
						if(prevList.size()==4){
							previousRxValue = ((Double)prevList.get(0)).doubleValue();
							previousTxValue = ((Double)prevList.get(1)).doubleValue();
							previousCrcValue = ((Double)prevList.get(2)).doubleValue();
							previousRpcValue = ((Double)prevList.get(3)).doubleValue();
						}
					}
				}

				double deltaRxValue = -5;
				double deltaTxValue = -5;
				double deltaCrcValue = -5;
				double deltaRpcValue = -5;

				// A delta needs a previous sample and a nonnegative time since the last test; a
				// negative previous or current value covers a counter that was unavailable (-5).
				// A counter reset gives a negative delta, which is passed through as is.
				if((timeSinceLastTest < 0)
						|| (previousCrcValue < 0) || (crcValue < 0)) {
					deltaCrcValue = -5; 
				} else {
					deltaCrcValue = (crcValue - previousCrcValue);
				}
				if ((timeSinceLastTest < 0)
						|| (previousRpcValue < 0) || (rpcValue < 0)) {
					deltaRpcValue = -5;
				} else {
					deltaRpcValue = (rpcValue - previousRpcValue);
				}

				if ((timeSinceLastTest < 0)
						|| (previousRxValue < 0) || (rxValue < 0)) {
					deltaRxValue = -5;
				} else {
					deltaRxValue = (rxValue - previousRxValue);
				}
				if ((timeSinceLastTest < 0)
						|| (previousTxValue < 0) || (txValue < 0)) {
					deltaTxValue = -5;
				} else { 
					deltaTxValue = (txValue - previousTxValue );
				}

				
				// Positive deltas are divided by 1048576, so 3145728 becomes 3.0; zero, negative
				// and -5 values pass unchanged.
				if(deltaRxValue>0){
					deltaRxValue = (deltaRxValue)/1048576.0;
				}

				if(deltaTxValue>0){
					deltaTxValue = (deltaTxValue)/1048576.0;
				}
				
				Long bandwidthAvailable = null;
				Long bandwidthActual = null;
				Long throughput = null;
				Long throughputTotal = null;
				Long throughputOther = null;
				
				// Three entries give available bandwidth, actual bandwidth and throughput; five or
				// more also give the total and other throughput.
				ArrayList configHashList = (ArrayList)configHash.get(serverName);
				if(configHashList!=null && configHashList.size()>=3){
					bandwidthAvailable = (Long)configHashList.get(0);
					bandwidthActual = (Long)configHashList.get(1);
					throughput = (Long)configHashList.get(2);
					if(configHashList.size()>=5){
						throughputTotal = (Long)configHashList.get(3);
						throughputOther = (Long)configHashList.get(4);
					}
				}

				double bandwidthAvailableValue = -5;
				double bandwidthActualValue = -5;
				double throughputValue = -5;
				double throughputSum = 0;
				double throughputTotalValue = 0;
				double throughputOtherValue = 0;
				double throughputPercentValue = 0;

				if(bandwidthAvailable!=null){
					bandwidthAvailableValue = bandwidthAvailable.doubleValue();
				}

				if(bandwidthActual!=null){
					bandwidthActualValue = bandwidthActual.doubleValue();
				}

				if(throughput!=null){
					throughputValue = throughput.doubleValue();
				}

				if(throughputTotal!=null){
					throughputTotalValue = throughputTotal.longValue();
				}

				if(throughputOther!=null){
					throughputOtherValue = throughputOther.longValue();
				}

				// Example: total 300 and other 100 give a sum of 400 and 75 percent; total 0 and
				// other 50 give 0 percent; a negative total with a positive other leaves the
				// percentage at 0; both zero or below set all three to -5.
				if((throughputTotalValue<=0) && (throughputOtherValue<=0)){
					throughputTotalValue = -5;
					throughputOtherValue = -5;
					throughputPercentValue  = -5;
				}else{
					if(throughputTotalValue>0){
						throughputSum += throughputTotalValue;
					}
					if(throughputOtherValue>0){
						throughputSum += throughputOtherValue;
					}
					if(throughputSum>0 && throughputTotalValue>=0){
						throughputPercentValue = throughputTotalValue/throughputSum*100;
						if(throughputPercentValue>=100){
							throughputPercentValue = 100;
						}
					}
				}

				ArrayList totalList = new ArrayList();
				totalList.add(new Double(rxValue));
				totalList.add(new Double(txValue));
				totalList.add(new Double(crcValue));
				totalList.add(new Double(rpcValue));
				// Raw totals, not deltas, are stored for the next call's subtraction.
				newPrevValueHash.put(serverName,totalList);
					
				ArrayList	ddList = new ArrayList();
				ddList.add(pncDetailedStatus);
				ddList.add(pncPriority);
				ddList.add(pncInformation);
						
				ddHash.put(serverName,ddList);
				
				ArrayList subList = new ArrayList();
				subList.add(new Double(dstate));
				subList.add(new Double(deltaRxValue));
				subList.add(new Double(deltaTxValue));
				subList.add(new Double(deltaCrcValue));
				subList.add(new Double(deltaRpcValue));
				
				
				// The list grows with measureCount: five values up to five, seven above five,
				// eight above seven and eleven above eight, always in this order.
				if(measureCount>5){
					subList.add(new Double(bandwidthAvailableValue));
					subList.add(new Double(bandwidthActualValue));
					if(measureCount>7){
						subList.add(new Double(throughputValue));
						if(measureCount>8){
							subList.add(new Double(throughputTotalValue));
							subList.add(new Double(throughputOtherValue));
							subList.add(new Double(throughputPercentValue));
						}
					}
				}

				addNewMeasure(serverName,subList);
			}

			// Reached only when the loop finishes; after an exception the old samples remain.
			prevValueHash = newPrevValueHash;

		} catch(Exception ex) {
			System.out.println("[CtxNsVpnVsTest] Exception occured while calling the computeMeasures method "+ex);
			logToErrorFile("ERROR","CtxNsVpnVsTest",EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}
	}
}
