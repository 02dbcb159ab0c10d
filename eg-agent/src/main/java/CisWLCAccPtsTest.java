/*
 * Polls six SNMP table columns, joins them by row index into one row per bssId, and reports four
 * values per run: rows seen, bssIds new since the last run with data, bssIds gone since then, and
 * the sum of the maxClients column. getMeasure turns each walk into an index-to-value table,
 * getTime reformats the two time columns, and getDoubleValue parses the client counts with 0 as
 * fallback. prevList carries the bssId list from one computeMeasures call to the next, so the new
 * and gone counts depend on the previous call on the same object.
 */
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class CisWLCAccPtsTest extends EgSnmpGenericTest {

	public CisWLCAccPtsTest(String[] args){
		super(args);
		// Four matches the four values put into baseSet in computeMeasures; keep the two in step.
		setMeasureCount(4);
		this.isNewDynamicInfoTest = true; // setting it so that we can go for new Dynamic Info Test
	}

	//hastable to hold dynamic data .....
	public Hashtable ddHashtable = new Hashtable();
	public Hashtable prevHashtable = new Hashtable();
	/**
	 * bssIds from the last run that found rows; empty until that first run, and compared with the
	 * current list to derive the new and gone counts.
	 */
	public ArrayList prevList = new ArrayList();
	/**
	 * Both lists are rebuilt at the start of every computeMeasures call and are filled only when
	 * prevList already holds entries.
	 */
	ArrayList newConnList = null;
	ArrayList disConnList = null;

	public void computeMeasures(Hashtable measureTable){

		try{
			// Each table maps the walk's left-hand index to its value, so the same key picks
			// matching cells across all six columns.
			Hashtable bssMacAddressHash      = getMeasure(".1.3.6.1.4.1.9.9.513.1.1.1.1.5");
			Hashtable bssUpTimeHash          = getMeasure(".1.3.6.1.4.1.9.9.513.1.1.1.1.6");
			Hashtable bssLastReasonTimeHash  = getMeasure(".1.3.6.1.4.1.9.9.513.1.1.1.1.7");
			Hashtable bssLastReasonCodeHash  = getMeasure(".1.3.6.1.4.1.9.9.513.1.1.1.1.16");
			Hashtable bssRadioPhyTypeHash    = getMeasure(".1.3.6.1.4.1.9.9.513.1.1.1.1.20");
			Hashtable bssMaxClientsHash      = getMeasure(".1.3.6.1.4.1.9.9.513.1.1.1.1.72");

			String[] radioPhyTypeArray = {"low","15.4","16.8","full","external","25.5","mixedmode"};
			String[] reasonTextArray = { "none",
				"dot11gModeChange",
				"ipAddressSet",
				"ipAddressReset",
				"rebootFromController",
				"dhcpFallbackFail",
				"discoveryFail",
				"noJoinResponse",
				"denyJoin",
				"noConfigResponse",
				"configController",
				"imageUpgradeSuccess",
				"imageOpcodeInvalid",
				"imageCheckSumInvalid",
				"imageDataTimeout",
				"configFileInvalid",
				"imageDownloadError",
				"rebootFromConsole",
				"rapOverAir",
				"powerLow",
				"crash",
				"powerHigh",
				"powerLoss",
				"powerChange",
				"componentFailure",
				"watchdog",
				"lscEnabled",
				"lscDisabled",
				"lscProvTimeout",
				"lscMaxProvReqRetries",
				"lscLoadFailure",
				"lscJoinFailure",
				"capwapTimerFailure",
				"staticIpFailover",
				"vlanTagFailover",
				"capwapDiscoveryRequest",
				"capwapDiscoveryResponse",
				"capwapJoinRequest",
				"capwapJoinResponse",
				"capwapConfigurationStatus",
				"capwapConfigurationStatusResponse",
				"capwapConfigurationUpdateRequest",
				"capwapConfigurationUpdateResponse",
				"capwapWtpEventRequest",
				"capwapWtpEventResponse",
				"capwapChangeStateEventRequest",
				"capwapChangeStateEventResponse",
				"capwapEchoRequest",
				"capwapEchoResponse",
				"capwapImageDataRequest",
				"capwapImageDataResponse",
				"capwapResetRequest",
				"capwapResetResponse",
				"capwapPrimaryDiscoveryRequest",
				"capwapPrimaryDiscoveryResponse",
				"capwapDataTransferRequest",
				"capwapDataTransferResponse",
				"capwapClearConfigurationRequest",
				"capwapClearConfigurationResponse",
				"capwapMobileConfigurationRequest",
				"capwapMobileConfigurationResponse",
				"capwapPathMtuRequest",
				"capwapPathMtuResponse"
			};

			// bssIds of this run in enumeration order; this list becomes prevList at the end.
			ArrayList tmpConnList = new ArrayList();
			ArrayList tmpDisConnList = new ArrayList();
			newConnList = new ArrayList();
			disConnList = new ArrayList();

			// When the first column is empty or its walk failed, nothing is reported and prevList
			// keeps the older list for the next comparison.
			if(bssMacAddressHash != null && bssMacAddressHash.size()>0){
				String bssId =  "";
				String connId = "";
				String upTime =  "";
				String lastReasonTime = "";
				String reasonCode =  "";
				String radioPhyType = "";
				String maxClients = "";

				// Sum of the maxClients cells over all rows; a missing or blank cell adds 0.
				double totConnClients = 0;
				Enumeration enm = bssMacAddressHash.keys();
				while(enm.hasMoreElements()){
					String key = (String)enm.nextElement();
					bssId  = (String) bssMacAddressHash.get(key);
					// A column lacking this key yields null: getTime then returns "" because the
					// tokenizer throws inside its try, and a null reasonCode fails inside the try
					// below.
					upTime  = (String) bssUpTimeHash.get(key);
					upTime = getTime(upTime);
					lastReasonTime  = (String) bssLastReasonTimeHash.get(key);
					lastReasonTime = getTime(lastReasonTime);
					reasonCode  = (String) bssLastReasonCodeHash.get(key);
					radioPhyType  = (String) bssRadioPhyTypeHash.get(key);
					maxClients  = (String) bssMaxClientsHash.get(key);
					totConnClients += getDoubleValue(maxClients);
					upTime = upTime.replace(",","");
					lastReasonTime = lastReasonTime.replace(",","");

					// A code that is not a number throws; the row then keeps its raw values.
					try{
					// Codes 0 to 62 map to text, for example 4 to "rebootFromController"; 63 or
					// more stay numeric, and a negative code throws. A failure here also skips the
					// radio type mapping, since both share one try.
					int codeValue = Integer.parseInt(reasonCode.trim());
					if(codeValue<reasonTextArray.length)
					 reasonCode = reasonTextArray[codeValue];
					codeValue = Integer.parseInt(radioPhyType.trim());
					// Radio type values start at 1, so they are shifted by one to index
					// radioPhyTypeArray: for example, 4 maps to index 3, "full". A value of 0 becomes -1
					// and throws.
					codeValue = codeValue-1;
					if(codeValue<radioPhyTypeArray.length)
					 radioPhyType = radioPhyTypeArray[codeValue];				     	
					
					}catch(Exception e){
						e.printStackTrace();
					}
					// Row layout in ddHashtable: bssId, uptime, last reason time, reason text,
					// radio type text, maxClients; a repeated bssId overwrites its earlier row.
					ArrayList tmpList = new ArrayList();
					tmpList.add(bssId);
					tmpList.add(upTime);
					tmpList.add(lastReasonTime);
					tmpList.add(reasonCode);
					tmpList.add(radioPhyType);
					tmpList.add(maxClients);					

					// A bssId repeated in the walk is added twice, so total counts rows rather
					// than distinct values.
					tmpConnList.add(bssId);
					ddHashtable.put(bssId,tmpList);
				}
					//finding Added and Removed MAC id's
				double newConn = -5;
				double discnt = -5;
				double total   = -5;

				if(prevList.size()>0 && prevList != null){
					// Example: previous [A, B] and current [B, C] give C as new and A as gone, so
					// new 1, gone 1 and total 2.
					for(int i=0;i<tmpConnList.size();i++){
					  String conn = (String)tmpConnList.get(i);
					  if(!prevList.contains(conn)){
							newConnList.add(conn);
					  }
					}
					for(int i=0;i<prevList.size();i++){
					  String disConn = (String)prevList.get(i);
					  if(!tmpConnList.contains(disConn)){
					  	disConnList.add(disConn);
					  }
					}
					newConn = newConnList.size();
					discnt = disConnList.size();
				}
				// The baseline for the next call is taken whether or not a comparison ran.
				prevList = (ArrayList)tmpConnList.clone();
				prevHashtable = (Hashtable) ddHashtable.clone();
				total = tmpConnList.size();

				//ArrayList for new record base set
				ArrayList baseSet = new ArrayList();
				// Order is total, new, gone, client sum, matching the four measures set in the
				// constructor.
				baseSet.add(new Double(total));
				baseSet.add(new Double(newConn));
				baseSet.add(new Double(discnt));
				baseSet.add(new Double(totConnClients));
				// Added without a key, so each run gives one row of measures.
				addNewMeasure(baseSet);

			}
		}catch(Exception e){
			// A failure in the loop drops this run's measures and leaves prevList as it was.
			e.printStackTrace();
		}

	}
	/**
	 * Keeps the first two of exactly three colon fields: "2 days, 5:30:12.00" gives "2 days 5hrs30
	 * mins" and "5:30:12.00" gives "0 day 5 hrs 30 mins". Null input, or any other field count,
	 * gives "".
	 */
	private String getTime(String timeStr){
  	String tempTime = "";
  	try{
  		StringTokenizer st = new StringTokenizer(timeStr,":");
  		if(st.countTokens() ==3){
				String timeStrHr = st.nextToken();
				timeStrHr = timeStrHr.replace(",", "");
				StringTokenizer stHr = new StringTokenizer(timeStrHr);

				String hrs = "";
				if(stHr.countTokens()==3)
	  			hrs = stHr.nextToken()+" "+stHr.nextToken()+" "+stHr.nextToken()+"hrs";
  			else
  				hrs = "0 day "+stHr.nextToken()+" hrs ";
					
  			String mins = st.nextToken()+" mins";
  			tempTime = hrs+mins;
 		}
  	}catch(Exception e){
  		e.printStackTrace();		
  	}
  	return tempTime;
  }
	
  /**
   * Reads the lhs and rhs arrays filled by runSnmpCmdForOid, pairing lhs[i] with rhs[i]; rows
   * whose index starts with "." are skipped. It returns an empty table, never null, when the walk
   * fails.
   */
  private Hashtable getMeasure(String oidVal){
		boolean flag = runSnmpCmdForOid(oidVal);
		Hashtable tempLhsRhsHastable = new Hashtable();
		String bssId = "";
		String bssNumber = "";
		try{
			if(flag){
				for(int i=0;i<lhs.length;i++){
					if(lhs[i].startsWith(".")){
						continue;
					}
					tempLhsRhsHastable.put(lhs[i],rhs[i] );
				}
			}
		}catch(Exception e){
			logToErrorFile("Error :",entity+" error occured in getMeasure",e.toString());
			e.printStackTrace();
		}
		return tempLhsRhsHastable;
	}
	/**
	 * Null, blank or unparsable text gives 0.0, so a bad cell adds nothing to the client sum.
	 */
	private double getDoubleValue(String str){
  	double val = 0.0;
  	try{
  		if(str != null && str.trim().length() != 0){
  			val = Double.parseDouble(str);
			}else{
				val = 0.0;
			}
		}catch(Exception e){
			logToErrorFile("Error :",entity+" error occured in getDoubleValue",e.toString());
			e.printStackTrace();
  	}
  	return val;
  }
}
