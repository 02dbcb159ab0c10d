/*
 * Turns per-server load-balancer statistics for the reporting host into measures, one cycle per
 * computeMeasures call. The constructor reads three parameters: report only servers in UP state,
 * skip the cycle unless the node's HA state is PRIMARY, and a comma list of server patterns to
 * exclude. Each cycle runs collectMetrics, takes the lbHash entry for reportingName, decodes each
 * server value list of at least 31 elements, and hands one list of doubles for each reported
 * server to addNewMeasure. Counters are reported as differences from the previous cycle, kept in
 * prevValueHash, and side details go into the public ddHash.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Reads the inherited fields haHash, lbHash, reportingName, entity, measureCount and
 * timeSinceLastTest; the per-server state in the fields below persists between computeMeasures
 * calls.
 */
public class CtxNsLBTest extends CtxNsLBTestBase
{
	/**
	 * Per-server detail lists of five entries: connectionDiffName, time since last contact,
	 * current load, the down-service table and health text. Rebuilt on every cycle and emptied by
	 * freeTest and by a cycle that finds no servers.
	 */
	public Hashtable ddHash = new Hashtable();
	/**
	 * Raw values from the last completed cycle, keyed by server, as 22 Doubles in the order
	 * valList is built; the basis for every difference measure.
	 */
	private Hashtable prevValueHash = new Hashtable();
	/**
	 * Set from Show_up_server_only; when true, servers whose state code is above zero are left out
	 * of the measures.
	 */
	private boolean isShowOnlyUpServer = false;
	/**
	 * Set from Show_primary_node_only; when true, a cycle on a node whose HA state is not PRIMARY
	 * produces no measures at all.
	 */
	private boolean isShowPrimaryNodeOnly = false;
	/**
	 * Lowercased, trimmed patterns from Exclude_servers, tested against lowercased server keys.
	 */
	private ArrayList excludeServersList = new ArrayList();
	/**
	 * Servers seen DOWN while isFirstTime holds; their response time stays -5 while they remain
	 * DOWN, and they leave the list once reported with any other code.
	 */
	private ArrayList defautlDownServersList = new ArrayList();
	/**
	 * Stays true until one cycle finishes without an early return or exception; decides whether
	 * DOWN servers join the list above.
	 */
	private boolean isFirstTime = true;

	public CtxNsLBTest(String[] args)
	{
		super(args);
		setMeasureCount(measureCount);

		isNewDynamicInfoTest = true;

		// Read the parameter file values
		String showServer = getValueForParam("Show_up_server_only");
		if (showServer != null)
		{
			// Only True or Yes, in any case and ignoring surrounding spaces, turn the filter on;
			// any other value turns it off, and an absent parameter leaves the default false.
			if (showServer.trim().equalsIgnoreCase("True") || showServer.trim().equalsIgnoreCase("Yes"))
				isShowOnlyUpServer = true;
			else
				isShowOnlyUpServer = false;
			isFirstTime = true;
		}
		
		String showPrimaryNode = getValueForParam("Show_primary_node_only");
		if (showPrimaryNode != null)
		{
			if (showPrimaryNode.trim().equalsIgnoreCase("True") || showPrimaryNode.trim().equalsIgnoreCase("Yes"))
				isShowPrimaryNodeOnly = true;
			else
				isShowPrimaryNodeOnly = false;
		}
		
		String excludeServers = getValueForParam("Exclude_servers");
		if (excludeServers != null)
		{
			if (excludeServers.length() > 0)
			{
				// An empty value or the whole value none, in any case, leaves the list empty.
				// Otherwise it is split on commas; tokens equal to none are skipped and the rest
				// are lowercased and trimmed, so WebA,webB gives weba and webb.
				if((!excludeServers.equalsIgnoreCase("none")))
				{
					excludeServersList = new ArrayList();
					StringTokenizer st = new StringTokenizer(excludeServers, ",");
					String server = null;
					if (st != null && (st.countTokens() > 0))
					{
						while (st.hasMoreTokens())
						{
							server = st.nextToken();
							if((server != null) && (!server.equalsIgnoreCase("none")))
							{
								server = server.toLowerCase().trim();
								excludeServersList.add(server);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Drops the detail table only; prevValueHash, the down-server list and isFirstTime survive.
	 */
	public void freeTest()
	{
		ddHash = new Hashtable();
	}

	/**
	 * Order matters: collectMetrics runs first, the primary-node check can end the cycle before
	 * any state changes, and prevValueHash is replaced only after every server has been handled,
	 * so all differences in one cycle compare against the same previous snapshot.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		try
		{
			collectMetrics();

			if (isShowPrimaryNodeOnly)
			{
				if(haHash != null && (haHash.containsKey(reportingName)))
				{
					ArrayList haCommInfo = (ArrayList)haHash.get(reportingName);

					// List1: Node state 
					if(haCommInfo != null && (haCommInfo.size() > 1))
					{
						String haState = (String)haCommInfo.get(0);
						// The check applies only when the HA entry has at least two elements and
						// its first is a non-null state other than PRIMARY; the early return
						// leaves ddHash, prevValueHash and isFirstTime as they were.
						if((haState != null) && (!haState.equalsIgnoreCase("PRIMARY")))
						{
							// Show only Primary node
							return;
						}
					}
				}
			}

			Hashtable nsLBObjHash = null;

			// 0. Get Net scalar List 
			if(lbHash != null && (lbHash.containsKey(reportingName)))
				nsLBObjHash = (Hashtable)lbHash.get(reportingName);

			// No servers for this host: both tables are emptied, so the next cycle with data has
			// no previous values and its differences come out as -5; isFirstTime is not cleared
			// here.
			if(nsLBObjHash == null || (nsLBObjHash.size() == 0))
			{
				// Re-Init
				prevValueHash = new Hashtable();
				ddHash = new Hashtable(); 
				return;
			}

			// Rebuilt from scratch, so servers that vanished since the last cycle disappear from
			// the detail table.
			ddHash = new Hashtable();
			// 1. Create Return Hash
			Hashtable returnHash = new Hashtable(); 

			ArrayList value = null;
			double stateCode;
			String key;

			Enumeration keyNumber = nsLBObjHash.keys();

			while(keyNumber.hasMoreElements()) 
			{ 
				key = (String) keyNumber.nextElement(); 


				value = (ArrayList) nsLBObjHash.get(key);

				// Each list must hold at least 31 entries: state at 0, seventeen Longs at 1 to 17,
				// a String, an Integer and a String at 18 to 20, eight Longs at 21 to 28, the
				// down-service Hashtable at 29 and health text at 30. Shorter lists are skipped
				// and so also drop out of prevValueHash.
				if( value != null && value.size() >= (7+23+1) )
				{
					boolean excludeServer = false;

					// Get Exclude Server list
					if (excludeServersList != null && excludeServersList.size() > 0)
					{
						// Both the key and the stored patterns are lowercase when passed to
						// isPatternMatch; the first matching pattern ends the search.
						String lowerKey = key.toLowerCase();
						int count = excludeServersList.size();
						for (int i = 0; i < count; i++)
						{
							String excludeServerKey = (String)excludeServersList.get(i);
							if (excludeServerKey != null)
							{
								if (isPatternMatch(lowerKey, excludeServerKey))
								{
									excludeServer = true;
									break;
								}
							}
						}
					}

					// An excluded server gets no detail entry, no measures and no saved values.
					if (excludeServer)
					{
						System.out.println("[CtxNsLBTest] This server is excluded " + key);
						continue;
					}

					// The casts below must follow the index layout checked above; an element of
					// another type throws ClassCastException, which ends the cycle in the outer
					// catch after earlier servers were already reported and before prevValueHash
					// is saved.
					int index = 0;
					// List1
					String state = (String)value.get(index);			index++;

					// List2
					Long responseTime	= (Long)value.get(index);	index++;
					Long avgResponseTime		= (Long)value.get(index);	index++;
					Long httpRequestsPerSec		= (Long)value.get(index);	index++;
					Long httpRequestsTotal		= (Long)value.get(index);	index++;

					Long inputBytesPerSec			= (Long)value.get(index);	index++;
					Long inputBytesTotal		= (Long)value.get(index);	index++;
					Long outputBytesPerSec			= (Long)value.get(index);	index++;
					Long outputBytesTotal		= (Long)value.get(index);	index++;

					Long packetsInPerSec			= (Long)value.get(index);	index++;
					Long packetsInTotal			= (Long)value.get(index);	index++;
					Long packetsOutPerSec			= (Long)value.get(index);	index++;
					Long packetsOutTotal			= (Long)value.get(index);	index++;

					Long currentConnectionCount	= (Long)value.get(index);	index++;
					Long establishedConnectionCount	= (Long)value.get(index);	index++;

					Long invalidVirtualRequestCount	= (Long)value.get(index);	index++;
					Long surgeQueueCount			= (Long)value.get(index);	index++;
					Long lbVsUpTime				= (Long)value.get(index);	index++;

					String connectionDiffName	= (String)value.get(index);  index++;
					Integer timeSinceLastContact	= (Integer)value.get(index);index++;

					String currentLoad			= (String)value.get(index);  index++;


/////////////////////// LBVserver Start 

					Long  lbVsRequestsTotal;
					Long  lbVsRequestsPerSec;
					Long lbVsBytesTotal;
					Long lbVsBytesPerSec;
					Long  lbVsServiceCount;
					Long  lbVsBoundServiceCount;
					Long  lbVsNoBoundSvcCount;
					Long  lbVsHaltsTotal;

					lbVsRequestsTotal	= (Long)value.get(index);		index++;
					lbVsRequestsPerSec	= (Long)value.get(index);		index++;
					lbVsBytesTotal	= (Long)value.get(index);			index++;
					lbVsBytesPerSec	= (Long)value.get(index);			index++;
					lbVsServiceCount 	= (Long)value.get(index);		index++;
					lbVsBoundServiceCount	= (Long)value.get(index);	index++;
					lbVsNoBoundSvcCount	= (Long)value.get(index);		index++;
					lbVsHaltsTotal	= (Long)value.get(index);			index++;

/////////////////////// LBVserver End 

////////////////  Down Service List Start
					Hashtable downServiceHash = (Hashtable)value.get(index);	index++;
////////////////  Down Service List End

					String healthInfo			= (String)value.get(index);				index++;

////////////////// LBVserver Start
					ArrayList listTemp = new ArrayList();
					listTemp.add(connectionDiffName);				listTemp.add(timeSinceLastContact);
					listTemp.add(currentLoad);
					listTemp.add(downServiceHash);
					listTemp.add(healthInfo);
					// Stored before the state filter, so servers hidden by Show_up_server_only
					// still appear in ddHash.
					ddHash.put(key, listTemp);
////////////////// LBVserver End

					stateCode = -5;
					if (state != null) 
					{
						if (state.equalsIgnoreCase("UP")) 
						{
							stateCode = 0;
						} else if (state.equalsIgnoreCase("DOWN")) 
						{
							stateCode = 1;
							if(entity.equalsIgnoreCase("CtxNsNLBTest"))
							{
								stateCode = 5;
							}

						} else if (state.equalsIgnoreCase("OFS")	|| state.equalsIgnoreCase("Out of Service")) 
						{
							stateCode = 2;

						} else if (state.equalsIgnoreCase("TROFS") || state.equalsIgnoreCase("Transition Out of Service")) 
						{
							stateCode = 3;
						} else if (state.equalsIgnoreCase("TROFS_DOWN") || state.equalsIgnoreCase("Down When going Out of Service")) 
						{
							stateCode = 4;
						} else if (state.equalsIgnoreCase("UNKNOWN"))
						{
							stateCode = -1;
						}

						// Filter Not Up server
						if(isShowOnlyUpServer && (stateCode > 0))
						{
							System.out.println("[CtxNsLBTest] This server is not UP state " + key);
							continue;
						}
					}

					// A missing counter becomes -5, the sentinel that the difference step below
					// treats as no data.
					double responseTimeDbl			= (responseTime != null)? responseTime.doubleValue() : -5;
					double avgResponseTimeDbl		= (avgResponseTime != null)? avgResponseTime.doubleValue() : -5;
					double httpRequestsPerSecDbl	= (httpRequestsPerSec != null)? httpRequestsPerSec.doubleValue() : -5;
					double httpRequestsTotalDbl		= (httpRequestsTotal!= null)? httpRequestsTotal.doubleValue() : -5;

					double inputBytesPerSecDbl		= (inputBytesPerSec != null)? inputBytesPerSec.doubleValue() : -5;
					double inputBytesTotalDbl		= (inputBytesTotal!= null)? inputBytesTotal.doubleValue() : -5;
					double outputBytesPerSecDbl		= (outputBytesPerSec != null)? outputBytesPerSec.doubleValue() : -5;
					double outputBytesTotalDbl		= (outputBytesTotal!= null)? outputBytesTotal.doubleValue() : -5;

					double packetsInPerSecDbl		= (packetsInPerSec != null)? packetsInPerSec.doubleValue() : -5;
					double packetsInTotalDbl		= (packetsInTotal!= null)? packetsInTotal.doubleValue() : -5;
					double packetsOutPerSecDbl		= (packetsOutPerSec != null)? packetsOutPerSec.doubleValue() : -5;
					double packetsOutTotalDbl		= (packetsOutTotal!= null)? packetsOutTotal.doubleValue() : -5;

					double currentConnectionCountDbl		= (currentConnectionCount != null)? currentConnectionCount.doubleValue() : -5;
					double establishedConnectionCountDbl	= (establishedConnectionCount!= null)? establishedConnectionCount.doubleValue() : -5;
					double invalidVirtualRequestCountDbl	= (invalidVirtualRequestCount!= null)? invalidVirtualRequestCount.doubleValue() : -5;
					double surgeQueueCountDbl				= (surgeQueueCount!= null)? surgeQueueCount.doubleValue() : -5;

					double lbVsUpTimeDbl;
					double lbVsRequestsTotalDbl;
					double lbVsRequestsPerSecDbl;
					double lbVsBytesTotalDbl;
					double lbVsBytesPerSecDbl;
					double lbVsServiceCountDbl;
					double lbVsBoundServiceCountDbl;
					double lbVsNoBoundSvcCountDbl;
					double lbVsHaltsTotalDbl;

					lbVsUpTimeDbl		= (lbVsUpTime != null)? lbVsUpTime.doubleValue() : -5;
					lbVsRequestsTotalDbl= (lbVsRequestsTotal!= null)? lbVsRequestsTotal.doubleValue() : -5;
					lbVsRequestsPerSecDbl= (lbVsRequestsPerSec!= null)? lbVsRequestsPerSec.doubleValue() : -5;
					lbVsBytesTotalDbl	= (lbVsBytesTotal!= null)? lbVsBytesTotal.doubleValue() : -5;
					lbVsBytesPerSecDbl	= (lbVsBytesPerSec!= null)? lbVsBytesPerSec.doubleValue() : -5;
					lbVsServiceCountDbl	= (lbVsServiceCount!= null)?lbVsServiceCount.doubleValue() : -5;
					lbVsBoundServiceCountDbl	= (lbVsBoundServiceCount!= null)? lbVsBoundServiceCount.doubleValue() : -5;
					lbVsNoBoundSvcCountDbl		= (lbVsNoBoundSvcCount!= null)?lbVsNoBoundSvcCount.doubleValue() : -5;
					lbVsHaltsTotalDbl			= (lbVsHaltsTotal!= null)?lbVsHaltsTotal.doubleValue() : -5;



					// 2. Check Previous Val
					double lasthttpRequestsTotal	=	-5;

					double lastinputBytesPerSec			=	-5;	double lastinputBytesTotal		=	-5;
					double lastoutputBytesPerSec			=	-5;	double lastoutputBytesTotal		=	-5;
					double lastpacketsInPerSec			=	-5;	double lastpacketsInTotal		=	-5;
					double lastpacketsOutPerSec			=	-5;	double lastpacketsOutTotal		=	-5;
					double lastcurrentConnectionCount	=	-5;	double lastestablishedConnectionCount		=	-5;
					double lastinvalidVirtualRequestCount	=	-5;	double lastsurgeQueueCount		=	-5;
					double lastlbVsUpTime				=	-5;	double lastlbVsRequestsTotal	=	-5;
					double lastlbVsRequestsPerSec		=	-5;	double lastlbVsBytesTotal		=	-5;
					double lastlbVsBytesPerSec			=	-5;	double lastlbVsServiceCount		=	-5;
					double lastlbVsBoundServiceCount	=	-5;	double lastlbVsNoBoundSvcCount	=	-5;
					double lastlbVsHaltsTotal			=	-5;

					// Previous values default to -5 and are replaced only if the server was saved
					// last cycle with at least 22 values, read at the same indices valList writes
					// below; a new server therefore reports -5 differences on its first cycle.
					if(prevValueHash != null && prevValueHash.containsKey(key))
					{
						ArrayList lastValue = (ArrayList)prevValueHash.get(key);

						if(lastValue != null && (lastValue.size() >= 22 ))
						{
							lasthttpRequestsTotal		= ((Double)lastValue.get(0)).doubleValue();
							lastinputBytesPerSec		= ((Double)lastValue.get(1)).doubleValue();	lastinputBytesTotal			= ((Double)lastValue.get(2)).doubleValue();
							lastoutputBytesPerSec		= ((Double)lastValue.get(3)).doubleValue();	lastoutputBytesTotal		= ((Double)lastValue.get(4)).doubleValue();
							lastpacketsInPerSec			= ((Double)lastValue.get(5)).doubleValue();	lastpacketsInTotal			= ((Double)lastValue.get(6)).doubleValue();
							lastpacketsOutPerSec		= ((Double)lastValue.get(7)).doubleValue();	lastpacketsOutTotal			= ((Double)lastValue.get(8)).doubleValue();
							lastcurrentConnectionCount		= ((Double)lastValue.get(9)).doubleValue();	lastestablishedConnectionCount			= ((Double)lastValue.get(10)).doubleValue();
							lastinvalidVirtualRequestCount	= ((Double)lastValue.get(11)).doubleValue();	lastsurgeQueueCount		= ((Double)lastValue.get(12)).doubleValue();
							lastlbVsUpTime					= ((Double)lastValue.get(13)).doubleValue();

							// LBVserver
							lastlbVsRequestsTotal	= ((Double)lastValue.get(14)).doubleValue();	
							lastlbVsRequestsPerSec			= ((Double)lastValue.get(15)).doubleValue();	lastlbVsBytesTotal		= ((Double)lastValue.get(16)).doubleValue();	
							lastlbVsBytesPerSec				= ((Double)lastValue.get(17)).doubleValue();	lastlbVsServiceCount	= ((Double)lastValue.get(18)).doubleValue();	
							lastlbVsBoundServiceCount		= ((Double)lastValue.get(19)).doubleValue();	lastlbVsNoBoundSvcCount	= ((Double)lastValue.get(20)).doubleValue();	
							lastlbVsHaltsTotal				= ((Double)lastValue.get(21)).doubleValue();			

						}
					}	

					// A difference is -5 when timeSinceLastTest is negative or either side is
					// negative; otherwise current minus last, so last 1000 and current 1500 give
					// 500. A counter that falls, say 1500 to 1200, gives -300, which is kept
					// except in the input-bytes-per-second case below.
					double httpRequestsTotalDiff		= ((timeSinceLastTest < 0) || (lasthttpRequestsTotal < 0) || (httpRequestsTotalDbl < 0))? -5 : (httpRequestsTotalDbl - lasthttpRequestsTotal);

					double inputBytesPerSecDiff			= ((timeSinceLastTest < 0) || (lastinputBytesPerSec < 0) || (inputBytesPerSecDbl < 0))? -5 : (inputBytesPerSecDbl - lastinputBytesPerSec);
					double inputBytesTotalDiff			= ((timeSinceLastTest < 0) || (lastinputBytesTotal < 0) || (inputBytesTotalDbl < 0))? -5 : (inputBytesTotalDbl - lastinputBytesTotal);
					double outputBytesPerSecDiff		= ((timeSinceLastTest < 0) || (lastoutputBytesPerSec < 0) || (outputBytesPerSecDbl < 0))? -5 : (outputBytesPerSecDbl - lastoutputBytesPerSec);
					double outputBytesTotalDiff			= ((timeSinceLastTest < 0) || (lastoutputBytesTotal < 0) || (outputBytesTotalDbl < 0))? -5 : (outputBytesTotalDbl - lastoutputBytesTotal);

					double packetsInPerSecDiff			= ((timeSinceLastTest < 0) || (lastpacketsInPerSec < 0) || (packetsInPerSecDbl < 0))? -5 : (packetsInPerSecDbl - lastpacketsInPerSec);
					double packetsInTotalDiff			= ((timeSinceLastTest < 0) || (lastpacketsInTotal < 0) || (packetsInTotalDbl < 0))? -5 : (packetsInTotalDbl - lastpacketsInTotal);
					double packetsOutPerSecDiff			= ((timeSinceLastTest < 0) || (lastpacketsOutPerSec < 0) || (packetsOutPerSecDbl < 0))? -5 : (packetsOutPerSecDbl - lastpacketsOutPerSec);
					double packetsOutTotalDiff			= ((timeSinceLastTest < 0) || (lastpacketsOutTotal < 0) || (packetsOutTotalDbl < 0))? -5 : (packetsOutTotalDbl - lastpacketsOutTotal);

					double currentConnectionCountDiff			= ((timeSinceLastTest < 0) || (lastcurrentConnectionCount < 0) || (currentConnectionCountDbl < 0))? -5 : (currentConnectionCountDbl - lastcurrentConnectionCount);
					double establishedConnectionCountDiff		= ((timeSinceLastTest < 0) || (lastestablishedConnectionCount < 0) || (establishedConnectionCountDbl < 0))? -5 : (establishedConnectionCountDbl - lastestablishedConnectionCount);
					double invalidVirtualRequestCountDiff			= ((timeSinceLastTest < 0) || (lastinvalidVirtualRequestCount < 0) || (invalidVirtualRequestCountDbl < 0))? -5 : (invalidVirtualRequestCountDbl - lastinvalidVirtualRequestCount);
					double surgeQueueCountDiff			= ((timeSinceLastTest < 0) || (lastsurgeQueueCount < 0) || (surgeQueueCountDbl < 0))? -5 : (surgeQueueCountDbl - lastsurgeQueueCount);

					double lbVsUpTimeDiff				= ((timeSinceLastTest < 0) || (lastlbVsUpTime < 0) || (lbVsUpTimeDbl < 0))? -5 : (lbVsUpTimeDbl - lastlbVsUpTime);
					double lbVsRequestsTotalDiff		= ((timeSinceLastTest < 0) || (lastlbVsRequestsTotal < 0) || (lbVsRequestsTotalDbl < 0))? -5 : (lbVsRequestsTotalDbl - lastlbVsRequestsTotal);
					double lbVsRequestsPerSecDiff		= ((timeSinceLastTest < 0) || (lastlbVsRequestsPerSec < 0) || (lbVsRequestsPerSecDbl < 0))? -5 : (lbVsRequestsPerSecDbl - lastlbVsRequestsPerSec);
					double lbVsBytesTotalDiff			= ((timeSinceLastTest < 0) || (lastlbVsBytesTotal < 0) || (lbVsBytesTotalDbl < 0))? -5 : (lbVsBytesTotalDbl - lastlbVsBytesTotal);
					double lbVsBytesPerSecDiff			= ((timeSinceLastTest < 0) || (lastlbVsBytesPerSec < 0) || (lbVsBytesPerSecDbl < 0))? -5 : (lbVsBytesPerSecDbl - lastlbVsBytesPerSec);
					double lbVsServiceCountDiff			= ((timeSinceLastTest < 0) || (lastlbVsServiceCount < 0) || (lbVsServiceCountDbl < 0))? -5 : (lbVsServiceCountDbl - lastlbVsServiceCount);

					double lbVsBoundServiceCountDiff	= ((timeSinceLastTest < 0) || (lastlbVsBoundServiceCount < 0) || (lbVsBoundServiceCountDbl < 0))? -5 : (lbVsBoundServiceCountDbl - lastlbVsBoundServiceCount);
					double lbVsNoBoundSvcCountDiff		= ((timeSinceLastTest < 0) || (lastlbVsNoBoundSvcCount < 0) || (lbVsNoBoundSvcCountDbl < 0))? -5 : (lbVsNoBoundSvcCountDbl - lastlbVsNoBoundSvcCount);
					double lbVsHaltsTotalDiff			= ((timeSinceLastTest < 0) || (lastlbVsHaltsTotal < 0) || (lbVsHaltsTotalDbl < 0))? -5 : (lbVsHaltsTotalDbl - lastlbVsHaltsTotal);

					// 3. make diff to MB
					if(inputBytesPerSecDiff < 0)
						inputBytesPerSecDiff	= -5;

					// Byte-total differences above zero are divided by 1048576 to give megabytes,
					// so 2097152 becomes 2.0; zero and negative values stay as they are.
					if(inputBytesTotalDiff > 0)
						inputBytesTotalDiff = inputBytesTotalDiff/1048576;

					if(outputBytesTotalDiff > 0)
						outputBytesTotalDiff = outputBytesTotalDiff/1048576;

					// 5. Round up Float
					if(responseTimeDbl > 0)
					{
						// Only positive response times pass through getParseDoubleValue with 2 and
						// then a cap, so a result of 123.45 is reported as 100.
						responseTimeDbl = getParseDoubleValue(responseTimeDbl, 2); 

						if(responseTimeDbl >= 100.00)
							responseTimeDbl = 100.00;
					}
					
					// Servers found down on the first run report no response time until they come back up
					if(isFirstTime)
					{
						// Code 1 only: under the CtxNsNLBTest entity a DOWN server gets code 5, is
						// never added here, and is removed in the later branch.
						if(stateCode == 1)
						{
							defautlDownServersList.add(key);
							responseTimeDbl = -5;	
						}
					}
					else
					{
						if(stateCode == 1)
						{
							// A server that first goes DOWN after the first cycle was never added,
							// so it keeps its measured response time.
							if(defautlDownServersList.contains(key))
							{
								responseTimeDbl = -5;
							}
						}
						else
						{
							// if server is up, node should be removed from default down server list
							defautlDownServersList.remove(key);
						}
					}

					// 4. Add Obj to Hash
					ArrayList valList = new ArrayList();

					// Raw current values, not differences, in the exact order read back from
					// lastValue at indices 0 to 21; response time, average response time and
					// request rate are not saved because nothing is differenced from them.
					valList.add(new Double(httpRequestsTotalDbl));

					valList.add(new Double(inputBytesPerSecDbl));
					valList.add(new Double(inputBytesTotalDbl));
					valList.add(new Double(outputBytesPerSecDbl));
					valList.add(new Double(outputBytesTotalDbl));

					valList.add(new Double(packetsInPerSecDbl));
					valList.add(new Double(packetsInTotalDbl));
					valList.add(new Double(packetsOutPerSecDbl));
					valList.add(new Double(packetsOutTotalDbl));

					valList.add(new Double(currentConnectionCountDbl));
					valList.add(new Double(establishedConnectionCountDbl));

					valList.add(new Double(invalidVirtualRequestCountDbl));
					valList.add(new Double(surgeQueueCountDbl));
					valList.add(new Double(lbVsUpTimeDbl));

					// LBVserver
					valList.add(new Double(lbVsRequestsTotalDbl));
					valList.add(new Double(lbVsRequestsPerSecDbl));
					valList.add(new Double(lbVsBytesTotalDbl));
					valList.add(new Double(lbVsBytesPerSecDbl));
					valList.add(new Double(lbVsServiceCountDbl));
					valList.add(new Double(lbVsBoundServiceCountDbl));
					valList.add(new Double(lbVsNoBoundSvcCountDbl));
					valList.add(new Double(lbVsHaltsTotalDbl));

					// --------------------------------- // 
					returnHash.put(key, valList);


					// --------------------------------- //

					// 5. Add Measures to In-Memory 
					ArrayList au = new ArrayList();

					// List 1
					au.add(new Double(stateCode)); // 1. shows state

					// List 2 - Current values
					au.add(new Double(responseTimeDbl));	
					// Average response time and request rate go out as current values with no
					// rounding or cap.
					au.add(new Double(avgResponseTimeDbl));
					au.add(new Double(httpRequestsPerSecDbl));

					// List 3 - Diff of current and Last
					au.add(new Double(httpRequestsTotalDiff));

					au.add(new Double(inputBytesPerSecDiff));
					au.add(new Double(inputBytesTotalDiff));
					au.add(new Double(outputBytesPerSecDiff));
					au.add(new Double(outputBytesTotalDiff));

					au.add(new Double(packetsInPerSecDiff));
					au.add(new Double(packetsInTotalDiff));
					au.add(new Double(packetsOutPerSecDiff));
					au.add(new Double(packetsOutTotalDiff));

					au.add(new Double(currentConnectionCountDiff));
					au.add(new Double(establishedConnectionCountDiff));
					au.add(new Double(invalidVirtualRequestCountDiff));
					au.add(new Double(surgeQueueCountDiff));
					au.add(new Double(lbVsUpTimeDiff));

					// The first 18 measures are the state code, three current values and fourteen
					// differences; the eight LBVserver differences follow only when measureCount
					// exceeds 18, giving 26, so the list length follows the configured measure
					// count.
					if(measureCount > 18)
					{
						// LBVserver
						au.add(new Double(lbVsRequestsTotalDiff));
						au.add(new Double(lbVsRequestsPerSecDiff));
						au.add(new Double(lbVsBytesTotalDiff));
						au.add(new Double(lbVsBytesPerSecDiff));
						au.add(new Double(lbVsServiceCountDiff));
						au.add(new Double(lbVsBoundServiceCountDiff));
						au.add(new Double(lbVsNoBoundSvcCountDiff));
						au.add(new Double(lbVsHaltsTotalDiff));
					}


					// Adding New Measure to VIP (Lbserver) 
					addNewMeasure(key, au); 
				}
			} 	

			// Save Current Values for next update/cycle	
			prevValueHash = returnHash;

			// Cleared only here, so a cycle ending early or in an exception keeps the first-cycle
			// behaviour for the next call; the snapshot saved just above holds only the servers
			// that reached the measure step.
			isFirstTime = false;
		}
		catch(Exception e)
		{
			// Any failure, including a cast that does not fit the layout, is printed and logged
			// with its stack trace; prevValueHash and isFirstTime keep their old values, while
			// measures already added for earlier servers remain.
			System.out.println("[CtxNsLBTest] Exception occured while calling the computeMeasures method "+e);
			logToErrorFile("ERROR", "CtxNsLBTest", EgInstallInfo.getStackTraceAsString(e)); 			
			e.printStackTrace();
		}
	}
}
