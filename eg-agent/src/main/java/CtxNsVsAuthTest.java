/*
 * Reports the state of each authentication virtual server and deltas of four request and response
 * counters, for the server named by reportingName. The constructor parses Show_up_server_only into
 * a flag that skips servers not in the UP state, and Exclude_servers into lowercased patterns
 * checked with isPatternMatch. Each computeMeasures call runs collectMetrics and reads per-server
 * lists from authVServerHash. It subtracts the totals that prevValueHash holds from the previous
 * call, then sends the state code and four deltas to addNewMeasure. Detail fields are kept in
 * ddHash, which is reset when no data arrives and by freeTest, and -5 marks a value that could not
 * be read or derived.
 */
import com.eg.EgInstallInfo;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CtxNsVsAuthTest extends CtxNsTestBase{

	/**
	 * Raw totals from the previous call, keyed by server name: requests sent, requests failed,
	 * responses received and responses rejected.
	 */
	private Hashtable prevValueHash = new Hashtable();
	/**
	 * Maps a server name to its detailed status, priority and information.
	 */
	public Hashtable ddHash = new Hashtable();
	private boolean isShowOnlyUpServer = false;
	private ArrayList excludeServersList = new ArrayList();

	public CtxNsVsAuthTest(String args[]) {
		super(args);
		setMeasureCount(measureCount);
		this.isNewDynamicInfoTest = true;
		String showUpServer = getValueForParam("Show_up_server_only");

		// Only "True" or "Yes" in any case, after trimming, turns the filter on.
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
				// Tokens other than "none" are lowercased and then trimmed; a missing, empty or
				// "none" parameter leaves the list empty.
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
	 * Builds one measure list per server from authVServerHash; measureTable is not read.
	 */
	public void computeMeasures(Hashtable measureTable){
		try {
			collectMetrics();
			

			Hashtable perMeasure = null;
			if ((authVServerHash != null)&& authVServerHash.containsKey(reportingName)) {
				perMeasure = (Hashtable) authVServerHash.get(reportingName);
			}

			// With no data, both the samples and the details are cleared, so the next call starts
			// without deltas.
			if ((perMeasure == null)|| perMeasure.size() == 0) {
				prevValueHash = new Hashtable();
				ddHash = new Hashtable();
				return;
			}
			
			// Only servers that reach the store below carry totals forward; excluded servers and
			// those with short lists get -5 deltas next time.
			Hashtable newPrevValueHash = new Hashtable();
			
			Enumeration keys = perMeasure.keys();
			String serverName = null;
			
			while (keys.hasMoreElements()) 
			{
				serverName = (String) keys.nextElement();
				
				ArrayList configObjectsList = (ArrayList) perMeasure.get(serverName);

				// Eight entries are needed: status, four counters, then detailed status, priority
				// and information.
				if ((configObjectsList == null)|| configObjectsList.size() < 8) 
				{
					continue;
				}

				boolean isExcludeServer = false;

				if (excludeServersList != null) 
				{
					if (excludeServersList.size() > 0) 
					{
						String alias_name = serverName.toLowerCase();
						int size = excludeServersList.size();
						
						for (int i = 0; i < size; i++) 
						{
							String excludeName = (String) excludeServersList.get(i);
							
							if (excludeName != null) 
							{
								if (isPatternMatch(alias_name, excludeName)) 
								{
									isExcludeServer = true;
									break;
								}
							}
						}
					}
				}

				if (isExcludeServer) 
				{
					System.out.println("[CtxNsVsAuthTest] This server is excluded "+ serverName);
					continue;
				}

				String serviceStatus = (String) configObjectsList.get(0);
				Long requestSent = ((Long) configObjectsList.get(1));
				Long requestFailed = ((Long) configObjectsList.get(2));
				Long responseReceived = ((Long) configObjectsList.get(3));
				Long responseRejected = ((Long) configObjectsList.get(4));
				
				String pncDetailedStatus = (String)configObjectsList.get(5);
                Integer pncPriority = (Integer)configObjectsList.get(6);
                String pncInformation = (String)configObjectsList.get(7);
				
				ArrayList	ddList = new ArrayList();
				ddList.add(pncDetailedStatus);
				ddList.add(pncPriority);
				ddList.add(pncInformation);
						
				// Stored before the state filter, so a server skipped for not being UP still has
				// its detail entry.
				ddHash.put(serverName,ddList);

				double requestSentTotal = -5;
				double requestFailedTotal = -5;
				double responseReceivedTotal = -5;
				double responseRejectedTotal = -5;

				if (requestSent != null) {
					requestSentTotal = requestSent.doubleValue();
				}
				if (requestFailed != null) {
					requestFailedTotal = requestFailed.doubleValue();
				}
				if (responseReceived != null) {
					responseReceivedTotal = responseReceived.doubleValue();
				}
				if (responseRejected != null) {
					responseRejectedTotal = responseRejected.doubleValue();
				}

				double requestSentVal = -5;
				double requestFailedVal = -5;
				double responseReceivedVal = -5;
				double responseRejectedVal = -5;

				double requestSentValLast = -5;
				double requestFailedValLast = -5;
				double responseReceivedValLast = -5;
				double responseRejectedValLast = -5;

				// The state code stays -5 for a null or unrecognised status.
				double dstate = -5;
				
				
				// A stored list is used only with exactly four entries; otherwise every previous
				// value stays -5 and each delta is -5.
				if(prevValueHash!=null){
					if(prevValueHash.containsKey(serverName)){
						ArrayList prevList = (ArrayList)prevValueHash.get(serverName);
						if(prevList!=null){
							if(prevList.size()==4){
								requestSentValLast = ((Double)prevList.get(0)).doubleValue();
								requestFailedValLast = ((Double)prevList.get(1)).doubleValue();
								responseReceivedValLast = ((Double)prevList.get(2)).doubleValue();
								responseRejectedValLast = ((Double)prevList.get(3)).doubleValue();
							}
						}
					}
				}
				
				// A delta is computed only when previous and current values exist and the time
				// since the last test is nonnegative; otherwise it is -5.
				if ((timeSinceLastTest < 0) || (requestSentValLast < 0) || (requestSentTotal < 0)) 
				{
					requestSentVal = -5;
				} 
				else 
				{
					requestSentVal = requestSentTotal - requestSentValLast;
				}

				if ((timeSinceLastTest < 0) || (requestFailedValLast < 0) || (requestFailedTotal < 0)) 
				{
					requestFailedVal = -5;
				} 
				else 
				{
					requestFailedVal = requestFailedTotal - requestFailedValLast;
				}

				if ((timeSinceLastTest < 0) || (responseReceivedValLast < 0) || (responseReceivedTotal < 0)) 
				{
					responseReceivedVal = -5;
				} 
				else 
				{
					responseReceivedVal = responseReceivedTotal - responseReceivedValLast;
				}

				if ((timeSinceLastTest < 0) || (responseRejectedValLast < 0) || (responseRejectedTotal < 0)) 
				{
					responseRejectedVal = -5;
				} 
				else 
				{
					responseRejectedVal = (responseRejectedTotal - responseRejectedValLast);
				}
				
				ArrayList subList = new ArrayList();
				subList.add(new Double(requestSentTotal));
				subList.add(new Double(requestFailedTotal));
				subList.add(new Double(responseReceivedTotal));
				subList.add(new Double(responseRejectedTotal));
				// Saved before the state check, so a server skipped by the UP filter still keeps
				// its totals and gets real deltas when it returns.
				newPrevValueHash.put(serverName,subList);
				
				if(serviceStatus!=null)
				{
					if (serviceStatus.equalsIgnoreCase("UP")) 
					{ 
						dstate = 0; 
					} 
					else if (serviceStatus.equalsIgnoreCase("DOWN")) 
					{ 
						dstate = 1;
						
						// The DOWN code becomes 5 instead of 1 when the entity is
						// CtxNsNVsAuthTest.
						if(this.entity.equalsIgnoreCase("CtxNsNVsAuthTest"))
						{
							dstate = 5;
						}
					} 
					else if (serviceStatus.equalsIgnoreCase("OFS") || serviceStatus.equalsIgnoreCase("Out of Service")) 
					{ 
						dstate = 2; 
					} 
					else if (serviceStatus.equalsIgnoreCase("TROFS") || serviceStatus.equalsIgnoreCase("Transition Out of Service")) 
					{ 
						dstate = 3;
					}
					else 
					if (serviceStatus.equalsIgnoreCase("TROFS_DOWN") || serviceStatus.equalsIgnoreCase("Down When going Out of Service")) 
					{ 
						dstate = 4;
					}
					else if (serviceStatus.equalsIgnoreCase("UNKNOWN")) 
					{ 
						dstate = -1; 
					} 
					
	
					// Only positive codes are skipped, so UNKNOWN (-1), an unrecognised status
					// (-5) and a null status are still reported.
					if (isShowOnlyUpServer) 
					{
						if (dstate > 0) 
						{
							System.out.println("[CtxNsVsAuthTest] This server is not UP state "+ serverName);
							continue;
						}
					}
				}

				// Only the failed delta, read from the request bytes, is divided by 1048576, and
				// only when positive, e.g. 1048576 becomes 1.0; the request count and the received
				// and rejected deltas stay unscaled.
				if(requestFailedVal>0){
					requestFailedVal = (requestFailedVal)/1048576.0;
				}
				
				// Order is the state code, then the deltas of requests sent, requests failed,
				// responses received and responses rejected.
				ArrayList subList2 = new ArrayList();
				subList2.add(new Double(dstate));
				subList2.add(new Double(requestSentVal));
				subList2.add(new Double(requestFailedVal));
				subList2.add(new Double(responseReceivedVal));
				subList2.add(new Double(responseRejectedVal));
				
				this.addNewMeasure(serverName, subList2);
			}
			
			// Reached only when the loop finishes; after an exception the old samples remain.
			prevValueHash = newPrevValueHash;
		} catch (Exception ex) {
			System.out.println("[CtxNsVsAuthTest] Exception occured while calling the computeMeasures method "+ ex);
			logToErrorFile("ERROR","CtxNsVsAuthTest",EgInstallInfo.getStackTraceAsString(ex));
			ex.printStackTrace();
		}

	}
	
	
}
