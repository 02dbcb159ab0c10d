/*
 * Polls request statistics rows from a remote table for the last measure period and turns them
 * into per-user or per-service metrics: averages, per-minute request and operation rates, device
 * counts and a list of per-request detail rows. getData locks per target host and runs
 * collectDataFromSAP, which reads several column groups, merges them into 25-value rows and hands
 * each row through addMetrics to addOneMetrics, building running sums and counts in per-entity
 * Hashtables. collectDataFromSAP then turns these into averages and rates, adds an "ALL" mean in
 * user mode and publishes the result into static tables keyed by thisServer, where the get*DDLists
 * methods read it. The clock offset measured once in the constructor shifts every row's time
 * stamp, and each use of the shared static date formatters is locked.
 */
import com.eg.EgCrypt;
import eu.bitwalker.useragentutils.Browser;
import eu.bitwalker.useragentutils.OperatingSystem;
import eu.bitwalker.useragentutils.UserAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Members used here but not declared, such as getTblData, printOut, measurePeriod, thisServer and
 * targetHost, are inherited from AsAbapTblJco2Base.
 */
public class ODataStatJco2Base extends AsAbapTblJco2Base {
	
	/**
	 * Set once by the constructor from measurePeriod in milliseconds times the ht_NumCPUs entry
	 * for thisServer, divided by 1000.
	 */
	double totalTime = 0;
	Hashtable ht_userData = new Hashtable();
	protected Hashtable ht_prevGuiNetTimes = null;
	/**
	 * Maps each target host name to the String object whose monitor getData locks, so collections
	 * against the same host run one at a time across all instances in the JVM while different
	 * hosts proceed independently.
	 */
	private static Hashtable syncHash = new Hashtable();
	private static Hashtable ht_lastTime = new Hashtable();
	
	/**
	 * Sentinel value -5 for a metric that is not available; dummyMeasTbl maps every final metric
	 * to it, and incrementField treats an increment of exactly -5 as "seed only if absent" instead
	 * of adding it.
	 */
	public static final Double NADbl = new Double(-5); 
	public static final Double initDbl = new Double(0);
	/**
	 * Monitor held only while a host's entry is created in syncHash, so two threads that both find
	 * no entry cannot install two different lock objects for one host.
	 */
	private static final String syncString = new String("SAP"); 
	private static final String syncString2 = new String("SAP"); 
	
	/**
	 * Column list for the main statistics read; getFldCSV joins it in this order and the merge
	 * loop in collectDataFromSAP picks values by these positions, 0 for MANDT through 18 for
	 * USERID, so adding, removing or reordering an entry shifts every later index there.
	 */
	public static final ArrayList stepColsList = new ArrayList();
	protected static final Hashtable dummyMeasTbl = new Hashtable();
	/**
	 * Names of the 30 final metrics, in the order printOneTbl logs them and in which
	 * collectDataFromSAP sums them into the "ALL" entry.
	 */
	protected static final ArrayList finalMetricsList = new ArrayList();
	protected static final ArrayList dummyMeasuresList = new ArrayList();
	/**
	 * Static, so shared by every instance: maps thisServer to the per-service table published by
	 * the last service-mode collection, which getServDDLists reads.
	 */
	protected static    Hashtable ht_servers  = new Hashtable();
	/**
	 * Static and shared by every instance: maps thisServer to the per-user table published by the
	 * last user-mode collection, which getUserDDLists and getDDLists read.
	 */
	protected static    Hashtable ht_users  = new Hashtable();
	/**
	 * Per-instance working tables, rebuilt by each collection, that map a user ID or a
	 * namespace#service#entity key to a Hashtable of sums, counts and the TotalResTime_DD list.
	 */
	Hashtable ht_ODataUserList = new Hashtable();
	Hashtable ht_ODataServList = new Hashtable();
	/**
	 * Threshold from the Response_Time parameter; when positive, collectDataFromSAP adds a GWTOTAL
	 * filter, and 0 means no such filter.
	 */
	double dblResptime =0;
	/**
	 * Measure period in whole minutes, set in getData by integer division, e.g. 300000 ms gives 5;
	 * a period under 60000 ms gives 0, and then no per-minute rates or operation counts are
	 * computed.
	 */
	int MeasurePeriodMin = 0;
	/**
	 * SimpleDateFormat is not thread-safe, so each use of these shared static formatters in this
	 * class sits in a synchronized block on the formatter itself.
	 */
	public static SimpleDateFormat utcDtFrmt  = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Same pattern as utcDtFrmt but left in the JVM default time zone, so getSystemDate parses
	 * both clock strings the same way and their difference is the gap between the two wall clocks.
	 */
	public static SimpleDateFormat normalDtFrmt = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Day-first pattern that addOneMetrics uses both to parse the rebuilt time stamp and to format
	 * the shifted one for the detail row.
	 */
	public static SimpleDateFormat otherDtFrmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss"); 
	public static SimpleDateFormat currSapSysDtFrmt  = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	// difference in milliseconds between the host's UTC time and the SAP system time
	public long timeZoneDiff = 0L;
	
	static { 
	// Only this formatter is pinned to UTC; currentUTCTimeStampString relies on it for the filter
	// bounds and for the host reference time in getSystemDate.
	utcDtFrmt.setTimeZone( TimeZone.getTimeZone("UTC"));
	
		stepColsList.add("MANDT");
		stepColsList.add("ID");
		stepColsList.add("SERVICE_NAME");
		stepColsList.add("NAMESPACE");
		stepColsList.add("VERSION");
		stepColsList.add("OPERATION");
		stepColsList.add("ENTITY_TYPE");
		stepColsList.add("GWTOTAL");
		stepColsList.add("GWHUB");
		stepColsList.add("GWRFCOH");
		stepColsList.add("GWBE");
		stepColsList.add("GWAPP");
		stepColsList.add("GWNONGW");
		stepColsList.add("GWBEWAIT");
		stepColsList.add("GWAPPSUM");
		stepColsList.add("REQUEST_SIZE");
		stepColsList.add("RESPONSE_SIZE");
		stepColsList.add("NUM_ENTRIES");
		stepColsList.add("USERID");
		
		// Each metric goes into dummyMeasTbl with NADbl and into finalMetricsList, and the order
		// of these adds fixes the list's order.
		dummyMeasTbl.put("TotalResTime", NADbl);
		
		finalMetricsList.add("TotalResTime");
		
		dummyMeasTbl.put("BackEndWait", NADbl);
		finalMetricsList.add("BackEndWait");
		dummyMeasTbl.put("AppSumTime", NADbl);
		finalMetricsList.add("AppSumTime");
		
		dummyMeasTbl.put("TotalRecords", NADbl);
		finalMetricsList.add("TotalRecords");
		dummyMeasTbl.put("ReqRate", NADbl);
		finalMetricsList.add("ReqRate");
		dummyMeasTbl.put("ReqSize", NADbl);
		finalMetricsList.add("ReqSize");
		dummyMeasTbl.put("ResSize", NADbl);
		finalMetricsList.add("ResSize");
		dummyMeasTbl.put("Entries", NADbl);
		finalMetricsList.add("Entries");
		dummyMeasTbl.put("Frameworktime", NADbl);
	    finalMetricsList.add("Frameworktime");
	    dummyMeasTbl.put("AppTime", NADbl);
		finalMetricsList.add("AppTime");
		dummyMeasTbl.put("AppProcessTime", NADbl);
		finalMetricsList.add("AppProcessTime");
		dummyMeasTbl.put("FrameWorkOverHead", NADbl);
		finalMetricsList.add("FrameWorkOverHead");
		dummyMeasTbl.put("BackendTime", NADbl);
		finalMetricsList.add("BackendTime");
		dummyMeasTbl.put("RFCOverhead", NADbl);
		finalMetricsList.add("RFCOverhead");
		dummyMeasTbl.put("HubOverhead", NADbl);
		finalMetricsList.add("HubOverhead");
		dummyMeasTbl.put("MobileCount", NADbl);
		finalMetricsList.add("MobileCount");
		dummyMeasTbl.put("TabletCount", NADbl);
		finalMetricsList.add("TabletCount");
		dummyMeasTbl.put("DesCount", NADbl);
		finalMetricsList.add("DesCount");
		dummyMeasTbl.put("MobileReqRate", NADbl);
		finalMetricsList.add("MobileReqRate");
		dummyMeasTbl.put("TabletReqRate", NADbl);
		finalMetricsList.add("TabletReqRate");
		dummyMeasTbl.put("DesReqRate", NADbl);
		finalMetricsList.add("DesReqRate");
		
		dummyMeasTbl.put("PropOper", NADbl);
		finalMetricsList.add("PropOper");
		dummyMeasTbl.put("FeedOper", NADbl);
		finalMetricsList.add("FeedOper");
		dummyMeasTbl.put("EntryOper", NADbl);
		finalMetricsList.add("EntryOper");
		dummyMeasTbl.put("MetaDataOper", NADbl);
		finalMetricsList.add("MetaDataOper");
		dummyMeasTbl.put("FuncOper", NADbl);
		finalMetricsList.add("FuncOper");
		dummyMeasTbl.put("DocOper", NADbl);
		finalMetricsList.add("DocOper");
		dummyMeasTbl.put("CreOper", NADbl);
		finalMetricsList.add("CreOper");
		dummyMeasTbl.put("BatchOper", NADbl);
		finalMetricsList.add("BatchOper");
		dummyMeasTbl.put("OtherOper", NADbl);
		finalMetricsList.add("OtherOper");
		for (int i = 0; i < 29; i ++)
			dummyMeasuresList.add(NADbl); 
	}
	
	/**
	 * Returns the current instant minus changeTime milliseconds as a yyyyMMddHHmmss string in UTC;
	 * with changeTime equal to a measurePeriod of 300000 the result is five minutes before now,
	 * which collectDataFromSAP uses as the window start.
	 */
	private String currentUTCTimeStampString (long changeTime) {
	    Date today;
	    String output ;
	    
	    today = new Date();
		today.setTime(today.getTime() - changeTime);
	    // Lock the shared static formatter, since instances on other threads format with the same
	    // object.
	    synchronized (utcDtFrmt) {
	    output = utcDtFrmt.format(today);
	    }
	    
	    printOut (" DEBUG  : UTC Time stamp  :" + output);
	
	    return output;
	    }
	/**
	 * Builds "MANDT,ID,...,USERID" by appending every column but the last with a trailing comma
	 * and then the last one alone; the static block always fills stepColsList, so it is never
	 * empty here and get(i) after the loop is the final column.
	 */
	private String getFldCSV () {
		int i;
		StringBuffer flds = new StringBuffer();

		for (i = 0; i < stepColsList.size() - 1; i ++)
			flds.append((String ) stepColsList.get(i)).append(",");
		flds.append((String ) stepColsList.get(i));					

		printOut ("DEEP DEBUG : fields CSV is " + flds.toString());
		return flds.toString();
	}
	/**
	 * Runs the parent setup with the command-line arguments, then derives totalTime and the
	 * response-time threshold and measures the clock offset once; that offset is reused for every
	 * row of every later collection by this instance.
	 */
	public ODataStatJco2Base(String args[]){
		super (args);
		isDynamicInfoTest = true;
		printOut ("Measure period is " + measurePeriod);
		// Example: a 300000 ms period on a server whose ht_NumCPUs entry is 4 gives 300000 * 4 /
		// 1000 = 1200.0; a missing entry for thisServer makes intValue throw.
		totalTime = measurePeriod * ((Integer)ht_NumCPUs.get(thisServer)).intValue()/1000.0; 
				printOut("Total measure period is " + totalTime);
		ht_ODataServList = new Hashtable();
		ht_ODataUserList = new Hashtable();
		// An absent or empty parameter leaves dblResptime at 0, so no response-time filter is
		// applied; a non-numeric value makes Double.valueOf throw NumberFormatException out of the
		// constructor.
		String valFromObtained=getValueForParam("Response_Time");
	   if(valFromObtained != null && !valFromObtained.equals("")) 
		{ 
			dblResptime = Double.valueOf(valFromObtained).doubleValue();
		}
	    timeZoneDiff = getSystemDate();
	}
	 /**
	  * Measures how far the remote clock is from the host's UTC clock: it joins the first two
	  * entries of getSystemTimestamp into one yyyyMMddHHmmss string, parses it and the host's
	  * current UTC string with the same formatter, and returns host minus remote in milliseconds.
	  * Example: remote reads 10:00:00 while host UTC reads 08:30:00, giving -5400000. The hours
	  * and minutes derived below feed only the log lines.
	  */
	 public long getSystemDate(){
			long lgtempnew=0;
			  ArrayList timeStampArrayList = getSystemTimestamp();
			  printOut("timeStampArrayList:"+timeStampArrayList);
			  String curr_odata_user_tmstmp="";
			  if (timeStampArrayList != null )
			  {
				  if(timeStampArrayList.size() >= 2) 
				  {
			  // Both entries must be present; with fewer, the string stays empty and is passed to
			  // timeStampToMillsecond as it is.
			  curr_odata_user_tmstmp = (String) timeStampArrayList.get(0) + (String) timeStampArrayList.get(1);
				  }
			  }	
			  long lg_time_sap, lg_time_host;
			  // Both parses hold the same lock and go through the same formatter, so the two
			  // strings are read under identical time zone rules.
			  synchronized (normalDtFrmt) {
			  lg_time_sap = timeStampToMillsecond(curr_odata_user_tmstmp,normalDtFrmt);	
			  lg_time_host = timeStampToMillsecond(currentUTCTimeStampString(0),normalDtFrmt);	
			  }
			   lgtempnew = lg_time_host-lg_time_sap;
			  long itempnew = lgtempnew;
			  long ltempMins =0;
			  long ltempHrs =0;
			  // The magnitude is taken because Java's % keeps the sign of the dividend; e.g.
			  // -5400000 becomes 5400000, giving 90 % 60 = 30 minutes and 1 hour.
			  if(itempnew < 0)//if sap server time is ahead of Host machines UTC timezone  
			    {
				itempnew = itempnew * (-1);
				//1 second = 1000 milli seconds
				 ltempMins = (itempnew/(1000*60))% 60;
				 ltempHrs = (itempnew/(1000*60*60))% 60;
			    }
			  // For 5400000 in either branch the log shows 1 hour and 30 minutes; a zero
			  // difference logs neither line and returns 0, so addOneMetrics applies no shift.
			  if(lgtempnew > 0)//if sap server time is behind of Host machines UTC timezone  
			  {
				 ltempMins = (itempnew/(1000*60))% 60;
				 ltempHrs = (itempnew/(1000*60*60))% 60;
				 printOut("Time zone in minus Hours:"+ltempHrs + ",Mins:"+ltempMins);
			  }
			  else if(lgtempnew < 0)
			  {
				 ltempMins = (itempnew/(1000*60))% 60;
				 ltempHrs = (itempnew/(1000*60*60))% 60;
				 printOut("Time zone in plus Hours:"+ltempHrs + ",Mins:"+ltempMins);
			  }
			  
			  printOut("lgnew:"+lgtempnew);
			  return lgtempnew;
	}
	 /**
	  * Entry point for one poll: finds or creates the lock object for targetHost, then under that
	  * lock runs a full collection and returns this server's table for "user" or "service",
	  * compared case-insensitively. Any other type still collects but returns null, as does any
	  * exception.
	  */
	 Hashtable getData(String metricType){
		try{
			// First lookup without the syncString monitor; Hashtable calls are themselves
			// synchronized, and the second check inside the block ensures only one lock object is
			// ever stored per host.
			Object o = syncHash.get(targetHost);
	
			if (o == null) {
				synchronized(syncString) {
					o = syncHash.get(targetHost);
		
					if (o == null) {
						// new String gives a distinct object, so this host's monitor is not shared
						// with any other holder of an equal string literal.
						syncHash.put(targetHost, new String(targetHost));
						o = syncHash.get(targetHost);
					}
				}
		    }
	
		    String hostLock = (String) o;

		    synchronized(hostLock) {
		    	// Recomputed on every poll before collecting, because addOneMetrics and the final
		    	// rate step in collectDataFromSAP both branch on whether it is positive.
		    	MeasurePeriodMin = (int) measurePeriod / 60000;
			// The returned flag is ignored; on failure the per-server tables were already reset at
			// the start of collectDataFromSAP, so the caller gets an empty table for this server
			// rather than stale data.
			collectDataFromSAP(metricType);
		if (metricType.equalsIgnoreCase("user")){
			printOut ("type1="+metricType);
			return ((Hashtable) this.ht_users.get(thisServer));
		}else if(metricType.equalsIgnoreCase("service")){  
			printOut ("type2="+metricType);
			return ((Hashtable) this.ht_servers.get(thisServer));
		}else{
			printOut ("type3="+metricType);
		}
		}
		return null;
	}catch(Exception e) {
		printOut("Exception in OdataStatJco getData method "+ e.getMessage());
		return null;
	}
	}//end of getData
	
/**
 * Runs one collection window: it resets the tables, reads the statistics rows between now minus
 * measurePeriod and now, merges the column groups into 25-value rows, folds them into per-entity
 * tables via addMetrics, then converts sums and counts into averages and per-minute rates. In user
 * mode it also builds an "ALL" entry. The result goes into ht_users or ht_servers under
 * thisServer; any exception is logged and returns false.
 */
boolean collectDataFromSAP(String metricType){
	
	try{
		int mm=0;
		// Both static per-server tables are replaced first, so entries from an earlier window are
		// dropped even if this collection fails later.
		this.ht_users.put(thisServer,new Hashtable());
		this.ht_servers.put(thisServer,new Hashtable());
		// Fresh working tables per window; addOneMetrics relies on a missing entity key to start a
		// new sum table.
		ht_ODataServList = new Hashtable();
		ht_ODataUserList = new Hashtable();
		 ArrayList filterwhereList = new ArrayList();
		 getDefaultTimeZone();
		 // The upper bound is the current UTC time and the lower bound measurePeriod milliseconds
		 // earlier; both get a ".0000000" fraction appended in the filter text.
		 String tmstmp = currentUTCTimeStampString(0);
		 String tmstmp1 = currentUTCTimeStampString(measurePeriod);
		 filterwhereList.add("TIMESTAMPL >= '"+tmstmp1+".0000000' ");
		 filterwhereList.add("AND TIMESTAMPL <= '"+tmstmp+".0000000' ");
		 // The extra filter applies only when a positive Response_Time parameter was given, and it
		 // compares that value against GWTOTAL.
		 if(dblResptime > 0)
		 {
		 filterwhereList.add("AND GWTOTAL > '"+dblResptime+"' ");
		 }
		 printOut("Trying to fetch records from : " + tmstmp1 + " To "+ tmstmp);
         // The same filter list is used for all five reads, so each is expected to return the same
         // rows in the same order; the merge below pairs them by position k alone and fails with
         // IndexOutOfBoundsException, caught below, if any read returns fewer rows.
         ArrayList m_metaData = getTblData("/IWFND/SU_STATS", getFldCSV(), filterwhereList);
         ArrayList m_metaDataNew = new ArrayList();
         // The expand string, batch operations, format and consumer types, request address and
         // time stamp are read in separate calls that repeat MANDT and ID, so their own values
         // start at position 2 of each row.
         ArrayList m_metaDataExpand = getTblData("/IWFND/SU_STATS", "MANDT,ID,EXPAND_STRING",filterwhereList);
         ArrayList m_metaDataBatch = getTblData("/IWFND/SU_STATS", "MANDT,ID,BATCH_OPS",filterwhereList);
         ArrayList m_metaDataConsumer = getTblData("/IWFND/SU_STATS", "MANDT,ID,FORMAT_TYPE,CONSUMER_TYPE",filterwhereList);
         ArrayList m_metaDataRequestAddress = getTblData("/IWFND/SU_STATS", "MANDT,ID,REQUEST_ADDRESS,TIMESTAMPL",filterwhereList);
         
         // merge the separately read columns into one row per request, in the order addOneMetrics expects
         for (int k = 0; k < m_metaData.size(); k ++) {
             ArrayList m_metaDataRow = (ArrayList) m_metaData.get(k);
             ArrayList m_metaDataNew1 = new ArrayList();
             m_metaDataNew1.add(m_metaDataRow.get(0));//MANDT
             m_metaDataNew1.add(m_metaDataRow.get(1));//ID
             m_metaDataNew1.add(m_metaDataRow.get(2));//Service name
             m_metaDataNew1.add(m_metaDataRow.get(3));//Namespace
             m_metaDataNew1.add(m_metaDataRow.get(4));//Version
             m_metaDataNew1.add(m_metaDataRow.get(5));//Operation
             m_metaDataNew1.add(m_metaDataRow.get(6));//Entity type
             // Expand and batch values go in at positions 7 and 8, between the entity type and the
             // timings, which is why addOneMetrics reads GWTOTAL from index 9 rather than 7.
             m_metaDataNew1.add(((ArrayList) m_metaDataExpand.get(k)).get(2));//Expand
             m_metaDataNew1.add(((ArrayList) m_metaDataBatch.get(k)).get(2));//Batch operation
             m_metaDataNew1.add(m_metaDataRow.get(7));//GWTOTAL
             m_metaDataNew1.add(m_metaDataRow.get(8));//GWHUB
             m_metaDataNew1.add(m_metaDataRow.get(9));//GWRFCOH
             m_metaDataNew1.add(m_metaDataRow.get(10));//GWBE
             m_metaDataNew1.add(m_metaDataRow.get(11));//GWAPP
             m_metaDataNew1.add(m_metaDataRow.get(12));//GWNONGW
             m_metaDataNew1.add(m_metaDataRow.get(13));//GWBEWAIT
             m_metaDataNew1.add(m_metaDataRow.get(14));//GWAPPSUM
             m_metaDataNew1.add(m_metaDataRow.get(15));//Request size
             m_metaDataNew1.add(m_metaDataRow.get(16));//Response size
             // The format type lands at index 19 and the consumer type at 22; the consumer type is
             // the string addOneMetrics passes to the user-agent parser.
             ArrayList m_metaDataConsumerRow = (ArrayList) m_metaDataConsumer.get(k);
             m_metaDataNew1.add(m_metaDataConsumerRow.get(2));//Format Type
             m_metaDataNew1.add(m_metaDataRow.get(17));//Number of entries
             m_metaDataNew1.add(m_metaDataRow.get(18));//User ID
             m_metaDataNew1.add(m_metaDataConsumerRow.get(3));//Consumer Type
             // The request address and the raw time stamp end the row at indexes 23 and 24, giving
             // 25 values per merged row.
             ArrayList m_metaDataRequestAddressRow = (ArrayList) m_metaDataRequestAddress.get(k);
             m_metaDataNew1.add(m_metaDataRequestAddressRow.get(2));//Request Address
             m_metaDataNew1.add(m_metaDataRequestAddressRow.get(3));//Time stamp
             m_metaDataNew.add(m_metaDataNew1);
         }
         
        
         // Written with System.out, so it bypasses printOut and goes straight to standard output.
         System.out.println("new arrlis "+m_metaDataNew);
         
  		 // Each merged row is folded into its entity's table; a row that throws inside
  		 // addOneMetrics is logged there without stopping this loop.
  		 for (int k = 0; k < m_metaDataNew.size(); k ++) {
     addMetrics((ArrayList) m_metaDataNew.get(k), metricType);
    	  }
      String user = null;
		Enumeration serviceEnum = null;
	   
	   // Only the list that matches metricType is finalised and published; the other list is not
	   // read further here.
	   if (metricType.equalsIgnoreCase("user"))
		   serviceEnum = ht_ODataUserList.keys();
	  else
				serviceEnum = ht_ODataServList.keys();
			user = null;
			while (serviceEnum.hasMoreElements()) {
				user = (String) serviceEnum.nextElement();
			printOut ("Got data for user "+user);
			Hashtable meas = null;
			 if (metricType.equalsIgnoreCase("user"))
				   meas = (Hashtable) ht_ODataUserList.get(user);
			  else
				  meas = (Hashtable) ht_ODataServList.get(user);
			 
			// addOneMetrics sets TotalRecords to 1 when it creates a table and adds 1 for each
			// later row, so dividing by it turns sums into per-request averages; e.g. a
			// TotalResTime sum of 1000 over 4 requests becomes 250.0.
			Double TotalRecs = (Double) meas.get("TotalRecords"); 
			Double TotalResTime_final =roundDouble((Double)meas.get("TotalResTime") / TotalRecs,2);
			meas.put("TotalResTime",TotalResTime_final);
			
			meas.put("BackEndWait",roundDouble(((Double)meas.get("BackEndWait")/TotalRecs),2));
			meas.put("AppSumTime",
					roundDouble(((Double)meas.get("AppSumTime")/TotalRecs),2));
			
			// Rates are per minute of the window; e.g. 10 requests in a 5-minute period give a
			// ReqRate of 2.0.
			if (MeasurePeriodMin > 0)
			{
				Double MeasurePeriodMinDbl=0.00;
				MeasurePeriodMinDbl = Double.valueOf(String
						.valueOf(MeasurePeriodMin));
				meas.put("ReqRate", roundDouble((TotalRecs/MeasurePeriodMinDbl), 2));
				// The device keys are set on every new table by addOneMetrics, so these blocks
				// turn the running counts into per-minute rates, e.g. 3 mobile requests over 5
				// minutes give a MobileReqRate of 0.6, while the counts themselves are only
				// rounded.
				if((meas.containsKey("MobileReqRate")) || meas.containsKey("MobileCount"))
				{
					meas.put("MobileReqRate", roundDouble((((Double)meas.get("MobileCount"))/MeasurePeriodMinDbl), 2));
					meas.put("MobileCount", roundDouble((((Double)meas.get("MobileCount"))), 2));
				}
				if((meas.containsKey("TabletReqRate")) || meas.containsKey("TabletCount"))
				{
					meas.put("TabletReqRate", roundDouble((((Double)meas.get("TabletCount"))/MeasurePeriodMinDbl), 2));
					meas.put("TabletCount", roundDouble((((Double)meas.get("TabletCount"))), 2));
				}
				if((meas.containsKey("DesReqRate")) || meas.containsKey("DesCount"))
				{
					meas.put("DesReqRate", roundDouble((((Double)meas.get("DesCount"))/MeasurePeriodMinDbl), 2));
					meas.put("DesCount", roundDouble((((Double)meas.get("DesCount"))), 2));
				}
			}
			
			// Sizes and entry counts become per-request averages as well, e.g. request sizes
			// summing to 10.0 over 4 requests give 2.5.
			Double ReqSize_final =roundDouble(((Double)meas.get("ReqSize")/TotalRecs),2);
			Double ResSize_final =roundDouble(((Double)meas.get("ResSize")/TotalRecs),2);
			Double Entries_final =roundDouble(((Double)meas.get("Entries")/TotalRecs),2);
			meas.put("ReqSize",ReqSize_final);
			meas.put("ResSize",ResSize_final);
			meas.put("Entries",Entries_final);
			Double Frameworktime_final = roundDouble((Double) meas.get("Frameworktime") /TotalRecs,2);
			Double AppTime_final = roundDouble((Double) meas.get("AppTime") /TotalRecs,2);
			Double AppProcessTime_final = roundDouble((Double) meas.get("AppProcessTime") /TotalRecs,2);
			// The summed value read here is replaced at once: FrameWorkOverHead becomes average
			// framework time over average total time in percent, e.g. 40 over 200 gives 20.0.
			Double FrameWorkOverHead_final = (Double) meas.get("FrameWorkOverHead") ;
			FrameWorkOverHead_final = roundDouble((Frameworktime_final/TotalResTime_final*100),2);
			meas.put("Frameworktime",Frameworktime_final);
			meas.put("AppTime",AppTime_final);
			meas.put("AppProcessTime",AppProcessTime_final);
			meas.put("FrameWorkOverHead",FrameWorkOverHead_final);
			Double BackendTime_final = roundDouble((Double) meas.get("BackendTime") /TotalRecs,2);
			Double RFCOverhead_final = roundDouble((Double) meas.get("RFCOverhead") /TotalRecs,2);
			Double HubOverhead_final = roundDouble((Double) meas.get("HubOverhead") /TotalRecs,2);
			meas.put("BackendTime",BackendTime_final);
			meas.put("RFCOverhead",RFCOverhead_final);
			meas.put("HubOverhead",HubOverhead_final);
			// Operation rates are rebuilt from the matching *OperCount fields, not from the *Oper
			// values, e.g. an EntryOperCount of 3 over 5 minutes gives an EntryOper of 0.6.
			if (MeasurePeriodMin > 0)
			{
				Double MeasurePeriodMinDbl = Double.valueOf(String.valueOf(MeasurePeriodMin));
				if(meas.containsKey("CreOper"))
					meas.put("CreOper",roundDouble(Double.valueOf(((Double)meas.get("CreOperCount")).doubleValue() / MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("EntryOper"))
					meas.put("EntryOper",roundDouble(Double.valueOf(((Double)meas.get("EntryOperCount")).doubleValue() / MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("FuncOper"))	
					meas.put("FuncOper",roundDouble(Double.valueOf(((Double)meas.get("FuncOperCount")).doubleValue() / MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("MetaDataOper"))
					meas.put("MetaDataOper",roundDouble(Double.valueOf(((Double)meas.get("MetaDataOperCount")).doubleValue() / MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("DocOper"))
					meas.put("DocOper",roundDouble(Double.valueOf(((Double)meas.get("DocOperCount")).doubleValue() / MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("FeedOper"))
					meas.put("FeedOper",roundDouble(Double.valueOf(((Double)meas.get("FeedOperCount")).doubleValue() 
							/ MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("BatchOper"))
					meas.put("BatchOper",roundDouble(Double.valueOf(((Double)meas.get("BatchOperCount")).doubleValue() 
							/ MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("PropOper"))
					meas.put("PropOper",roundDouble(Double.valueOf(((Double)meas.get("PropOperCount")).doubleValue() 
							/ MeasurePeriodMinDbl.doubleValue()),2));
				if(meas.containsKey("OtherOper"))
					meas.put("OtherOper",roundDouble(Double.valueOf(((Double)meas.get("OtherOperCount")).doubleValue() 
							/ MeasurePeriodMinDbl.doubleValue()),2));
			}
			if (metricType.equalsIgnoreCase("user"))
	    		 this.ht_ODataUserList.put(user,meas);
      else
    	   this.ht_ODataServList.put(user,meas);
			}
			  // In user mode an "ALL" entry is built: each user's final metrics are summed per
			  // metric name, then each sum is divided by the number of users, giving a mean across
			  // users rather than across requests. Example: two users with TotalResTime 100 and
			  // 300 give 200.0 under "ALL".
			  if (metricType.equalsIgnoreCase("user")){
			 Hashtable meas1=null;
			serviceEnum = ht_ODataUserList.keys();
			while (serviceEnum.hasMoreElements()) {
				user = (String) serviceEnum.nextElement();
			printOut ("Got data for user "+user);
			if (metricType.equalsIgnoreCase("user"))
			    meas1 = (Hashtable) this.ht_ODataUserList.get(user);
			 Double finalMeasureValue = null;
			// The "ALL" key itself is skipped, so it is neither folded into its own sum nor
			// counted in mm.
			if(user.equals("ALL"))
				continue;
			for(int counter = 0; counter < finalMetricsList.size(); counter++)
	    		{
	    			finalMeasureValue = (Double) meas1.get(finalMetricsList.get(counter));
	    			Hashtable met = null;
                    // Created for the first metric of the first user and stored at once, so every
                    // later iteration finds and extends the same table.
                    met = (Hashtable) this.ht_ODataUserList.get("ALL");
    	    		if (met == null)
                    	met = new Hashtable();
                  
                    this.ht_ODataUserList.put("ALL",met);
    	    		// A value equal to the NaDbl sentinel, compared by reference, adds nothing: it
    	    		// leaves an existing sum unchanged, or seeds the sum with that value when
    	    		// there is none yet.
    	    		if(finalMeasureValue != NaDbl)
    	    		{
    	    			if (met.containsKey(finalMetricsList.get(counter)))
    	    			{
    	    				finalMeasureValue = roundDouble(finalMeasureValue + (Double) met.get(finalMetricsList.get(counter)),2);
    	    			}
    	    			met.put(finalMetricsList.get(counter), finalMeasureValue);
    	    		}
    	    		else if(finalMeasureValue == NaDbl)
    	    		{
    	    			if (met.containsKey(finalMetricsList.get(counter)))
    	    			{
    	    				finalMeasureValue = (Double) met.get(finalMetricsList.get(counter));
    	    			}
    	    			met.put(finalMetricsList.get(counter), finalMeasureValue);
    	    		}
	    		}
              // mm counts the users folded in, and becomes the divisor for the means below.
              mm = mm + 1;
				}
			     
			Hashtable fmet = (Hashtable) this.ht_ODataUserList.get("ALL");
			if (fmet != null) {
				for (int a = 0; a < finalMetricsList.size(); a++) {
                    Double finalMeasureValue = (Double) fmet.get(finalMetricsList.get(a));
                    // A sum that is the NaDbl sentinel is left as it is instead of being divided.
                    if (finalMeasureValue != NaDbl) {
                          Double freq1 = roundDouble((finalMeasureValue
                                      .doubleValue()) / mm, 2);
                          fmet.put(finalMetricsList.get(a), freq1);
                    }

              }

        }

			 
			   // Publishes the instance's working list itself, so the static per-server entry
			   // holds this object until the next collection replaces it.
			   this.ht_users.put(thisServer,ht_ODataUserList);
			   printOut ("user output :"+this.ht_users);
			  }
			  else
			  {
				   this.ht_servers.put(thisServer, ht_ODataServList);
				   printOut ("service output :"+this.ht_servers);
			  }
		return true;
    }catch (Exception e) {
    	printOut("Exception in OdataStatJco2 collectdatafromsap method "+ e.getMessage());
    	logToErrorFile("ERROR", entity + " : "+ reportingName, "Exception in ODataStatJco2 collectdatabysap method "+ e.getMessage());
    	return false;
    }
  }//end of collectdatabysap
	/**
	 * Folds one merged 25-value row into the working tables: it parses the numbers, rebuilds the
	 * request address with its expand string, shifts the time stamp by timeZoneDiff, classifies
	 * the client from its user-agent string and builds a detail row. User mode keys by USERID,
	 * service mode by namespace#service#entity. A missing key creates a table seeded from this
	 * row; otherwise the row's values are added to the sums and counts. Any exception is logged
	 * and the rest of the row is skipped.
	 */
	void addOneMetrics (ArrayList metrics,String metricType) {
	    try {
	      ArrayList UserTable = new ArrayList();
	      String MANDT = (String) metrics.get(0);
	      String  ID = (String) metrics.get(1);
	      String SERVICE_NAME = (String) metrics.get(2);
	      String  NAMESPACE = (String) metrics.get(3);
	      String  VERSION= (String) metrics.get(4);
	      String OPERATION = (String) metrics.get(5);
	      String ENTITY_TYPE = (String) metrics.get(6);
	      String EXPAND = (String) metrics.get(7);
	      String BATCH_OPS = (String) metrics.get(8);
	      String GWTOTAL = metrics.get(9).toString();
	      String GWHUB = metrics.get(10).toString();
	      String GWRFCOH = metrics.get(11).toString();
	      String GWBE = metrics.get(12).toString();
	      String GWAPP = metrics.get(13).toString();
	      String GWNONGW = metrics.get(14).toString();
	      String GW_BE_Wait_Time = metrics.get(15).toString();
	      String GW_APP_Sum_Time = metrics.get(16).toString();
	      String Request_Size = metrics.get(17).toString();
	      String ResponseSize = metrics.get(18).toString();
	      String FORMAT_TYPE = (String) metrics.get(19);
	      String NUM_ENTRIES = (String) metrics.get(20);
	      String USERID = (String) metrics.get(21);
	      String CONSUMER_TYPE = (String) metrics.get(22);
	      String REQUEST_ADDRESS = (String) metrics.get(23);
	      // Keeps the text before the last dot; a time stamp without a dot makes substring throw,
	      // which the catch at the end logs.
	      String TIMESTAMPL = metrics.get(24).toString().substring(0,metrics.get(24).toString().lastIndexOf("."));
		   String ManipulatedExpands = "";
		  // Example: address "Orders?$expand=Items" with EXPAND "Items,Notes" is cut before the
		  // first "expand" and becomes "Orders?$expand=Items,Notes", so the expand list from its
		  // own column replaces whatever the address held.
		  if(REQUEST_ADDRESS.contains("expand"))
		  {
			  String AfterManipulatedExpands = REQUEST_ADDRESS.substring(0, REQUEST_ADDRESS.indexOf("expand"));
			  ManipulatedExpands = AfterManipulatedExpands + "expand=" + EXPAND;
		  }
		  else if(!EXPAND.equals(""))
		  {
			  ManipulatedExpands = REQUEST_ADDRESS + "expand=" + EXPAND;
		  }
		  else
		  {
			  ManipulatedExpands = REQUEST_ADDRESS;
		  }
		  // Character positions of the shortened time stamp: 1-2 are year digits after "20", 3-4
		  // month, 5-6 day, 7-8 hour, 9-10 minute and 11 onward seconds; the rebuilt text fits
		  // otherDtFrmt's day-first pattern.
		  String day =TIMESTAMPL.substring(5,7); 
		  String month =TIMESTAMPL.substring(3,5); 
		  String year = "20"+TIMESTAMPL.substring(1,3);
		  String hour =TIMESTAMPL.substring(7,9); 
		  String min = TIMESTAMPL.substring(9,11); 
		  String sec = TIMESTAMPL.substring(11);
	String TIMESTAMPL_new = day+"/"+month+"/"+year+" "+hour+":"+min+":"+sec ;
	long TIMESTAMPL_format;
	synchronized (otherDtFrmt) {
	TIMESTAMPL_format = timeStampToMillsecond(TIMESTAMPL_new, otherDtFrmt);
	}
	// shift the SAP time stamp into the host's UTC time
	if(timeZoneDiff>0){
		// Both branches amount to subtracting timeZoneDiff, e.g. -5400000 moves the time 1.5 hours
		// later; a zero offset leaves it unchanged.
		TIMESTAMPL_format = TIMESTAMPL_format - timeZoneDiff;
	}
	else if( timeZoneDiff < 0)
	{
		TIMESTAMPL_format = TIMESTAMPL_format + (timeZoneDiff * (-1)) ;
	}
	// Formatted back with otherDtFrmt in the host's default zone; this text becomes the time
	// column of the detail row.
	Date timeIs = new Date(TIMESTAMPL_format);
	
	String parseTime;
	synchronized (otherDtFrmt) {
	parseTime = otherDtFrmt.format(timeIs);
	}
	printOut("current timestamp in UTC:"+day+"/"+month+"/"+year+" "+hour+":"+min+":"+sec );
	printOut("otherDtFrmt timestamp :"+parseTime );
	 String TIMESTL = "";
		TIMESTL = parseTime;
	// Framework time is the rounded hub time plus the rounded backend time, e.g. 30 + 50 = 80.
	Double TotalResTime_DD = roundDouble(Double.valueOf(GWHUB),2) + roundDouble(Double.valueOf(GWBE),2);
	Double TotalResTime_Total = Double.valueOf(GWTOTAL);
	// Share of total time, rounded to two places before scaling: 80 over a GWTOTAL of 200 gives
	// 0.4 and then 40.0.
	Double RFCOverhead = (roundDouble((TotalResTime_DD/TotalResTime_Total),2)*100);
	Double Backendwaittime = Double.valueOf(GW_BE_Wait_Time);
	Double AppSumTime = (Double.valueOf(GW_APP_Sum_Time));
	// The lead columns differ by mode and move every later column: the total response time ends at
	// index 7 of a user row and at index 5 of a service row, the positions handed to
	// addToSortedList.
	if(metricType.equalsIgnoreCase("user"))
	{
		UserTable.add(NAMESPACE);
		UserTable.add(SERVICE_NAME);
		UserTable.add(ENTITY_TYPE);
	}
	else{
		UserTable.add(USERID);
	}
	
	// The substitution comes after ENTITY_TYPE was copied into the user-mode detail row, so that
	// row keeps the empty value while the service key uses "No entity".
	if(ENTITY_TYPE.equalsIgnoreCase("")) 
	{
	ENTITY_TYPE = "No entity";
	}
	String servicename = NAMESPACE+"#"+SERVICE_NAME+"#"+ENTITY_TYPE;
	  // The consumer type column is parsed as a browser user-agent string; each part the parser
	  // does not supply is shown as "-".
	  UserAgent userAgent = UserAgent.parseUserAgentString(CONSUMER_TYPE);
	  String majorVersion = "";
	  if(userAgent.getBrowserVersion() != null){
	  majorVersion = userAgent.getBrowserVersion().getMajorVersion();
	  }
	  else{
		  majorVersion = "-";
	  }
	  Browser browser = null;
	  String browserName = "";
	  String renderingEngine = "";
	  String browserType = "";
	  if(userAgent.getBrowser() != null)
	  {
		  browser = userAgent.getBrowser();
		  if(browser.getBrowserType() != null)
			  browserType = browser.getBrowserType().getName();
		  else
			  browserType = "-";
	    if(browser.getName() != null)
	    	 browserName = browser.getName();
	    else
	    	browserName = "-";
	    if(browser.getRenderingEngine() != null)
	    	renderingEngine = browser.getRenderingEngine().name();
	    else
	    	renderingEngine = "-";
	  }
	  else{
		  browserName = "-";
		  browserType = "-";
		  renderingEngine = "-";
	  }
	  String browser1 = browserName + ";" + browserType;
	  String brow = browser1 + ";" + renderingEngine;
	  // Example: a parsed browser gives "name;type;engine;major;" with the trailing semicolon
	  // kept.
	  String browserVersion = brow + ";" + majorVersion + ";";
	  OperatingSystem os = userAgent.getOperatingSystem();
	  String osName = "";
	  String deviceTypeName = "";
	  // The device type name is matched below against "Mobile", "Tablet" and "Computer"; any other
	  // value counts toward none of the three.
	  if(userAgent.getOperatingSystem() != null){
		  osName = os.getName();
		  if(os.getDeviceType() != null)
			  deviceTypeName = os.getDeviceType().getName();
		  else
			  deviceTypeName = "-";
	  }
	  else{
		  osName = "-";
		  deviceTypeName = "-";
	  }
	  
		  // Sizes are divided by 1000, e.g. 2500 becomes 2.5.
		  Double Request_Size_div = Double.valueOf(Request_Size)/1000;
		  Double ResponseSize_div = Double.valueOf(ResponseSize)/1000;
	    Hashtable serviceMetrics = null;
	    // The remaining 19 columns follow the mode-specific lead columns in a fixed order.
	    UserTable.add(TIMESTL);
	    UserTable.add(ManipulatedExpands);
	 UserTable.add(OPERATION);
	 UserTable.add(BATCH_OPS);
	 
	 UserTable.add(TotalResTime_Total);
	 UserTable.add(GWAPP);
	 UserTable.add(GWNONGW);
	 UserTable.add(TotalResTime_DD);
	 UserTable.add(GWHUB);
	 UserTable.add(GWBE);
	 UserTable.add(GWRFCOH);
	 
	 UserTable.add(Request_Size_div);
	 UserTable.add(ResponseSize_div);
	 UserTable.add(NUM_ENTRIES);
	 UserTable.add(deviceTypeName);
	 UserTable.add(MANDT);
	 UserTable.add(FORMAT_TYPE);
	 UserTable.add(browserVersion);
	 UserTable.add(VERSION);
	 String user = USERID;
	    Hashtable Gw_RFC_Wait_Time_Sum = null;
	    // Only the list for this mode is searched: by USERID in user mode, by
	    // namespace#service#entity in service mode.
	    if (metricType.equalsIgnoreCase("user"))
				   Gw_RFC_Wait_Time_Sum = (Hashtable) ht_ODataUserList.get(user);
				  else
					  Gw_RFC_Wait_Time_Sum= (Hashtable) ht_ODataServList.get(servicename);
	    	if (Gw_RFC_Wait_Time_Sum == null) {
				serviceMetrics = new Hashtable();
				 // A new table is stored in both lists, under the user ID and under the service
				 // key, replacing whatever the other list held under that key; only the list for
				 // this mode is read back later.
				 ht_ODataUserList.put(user, serviceMetrics);
				 ht_ODataServList.put(servicename, serviceMetrics);
	    		 ArrayList metAList = new ArrayList();
	    			// The second argument is the index of the total response time inside
	    			// UserTable, 7 in user rows and 5 in service rows.
	    			if (metricType.equalsIgnoreCase("user"))
		    		addToSortedList(metAList, 7,UserTable, 5);
				else
		    		addToSortedList(metAList, 5,UserTable, 5);
	    		serviceMetrics.put ("TotalResTime", TotalResTime_Total);
			    serviceMetrics.put("TotalResTime_DD", metAList);
			    serviceMetrics.put("BackEndWait", Backendwaittime);
			    serviceMetrics.put("AppSumTime", AppSumTime );
			    // On an absent key incrementField stores 1.0.
			    incrementField(serviceMetrics, "TotalRecords", 1);
			    	// Every rate and device field starts at 0.0, so each new table holds these
			    	// keys whatever MeasurePeriodMin is.
			    	serviceMetrics.put("ReqRate", 0.0);
			    	serviceMetrics.put("MobileReqRate", 0.0);
					serviceMetrics.put("TabletReqRate", 0.0);
					serviceMetrics.put("DesReqRate", 0.0);
					serviceMetrics.put("MobileCount", 0.0);
					serviceMetrics.put("TabletCount", 0.0);
					serviceMetrics.put("DesCount", 0.0);
			    	// With a positive period the first request counts as one, and the
			    	// distinct-service list in user mode, or the distinct-user list in service
			    	// mode, starts with this row's value.
			    	if(MeasurePeriodMin >0 )
			    	{
			    		serviceMetrics.put("ReqRate", roundDouble(Double.valueOf(1.0),2));
			    		//Add # of unique services
			    		if(metricType.equalsIgnoreCase("user"))
				    	{
				    		ArrayList unqServicesAList1 = new ArrayList();
				    		unqServicesAList1.add(SERVICE_NAME);
				    		serviceMetrics.put("unqServiceList", unqServicesAList1);
				    	}
				    	else
				    	{
				    		ArrayList unqUsersAList1 = new ArrayList();
				    		unqUsersAList1.add(USERID);
				    		serviceMetrics.put("unqUserList", unqUsersAList1);
				    	}
			    		if(deviceTypeName.equalsIgnoreCase("Mobile"))
			    		{
			    			serviceMetrics.put("MobileReqRate", roundDouble(Double.valueOf(1.0),2));
			    			 serviceMetrics.put("MobileCount",  Double.valueOf(1.0));
			    		}
			    		else
			    		{
			    			serviceMetrics.put("MobileReqRate", Double.valueOf(0.0));
			    			serviceMetrics.put("MobileCount", Double.valueOf(0.0));
			    		}
			    		if(deviceTypeName.equalsIgnoreCase("Tablet"))
			    		{
			    			serviceMetrics.put("TabletReqRate", roundDouble(Double.valueOf(1.0),2));
			    			 serviceMetrics.put("TabletCount",  Double.valueOf(1.0));
			    		}
			    		else
			    		{
			    			serviceMetrics.put("TabletReqRate", Double.valueOf(0.0));
			    			serviceMetrics.put("TabletCount", Double.valueOf(0.0));
			    		}
			    		if(deviceTypeName.equalsIgnoreCase("Computer"))
			    		{
			    			serviceMetrics.put("DesReqRate", roundDouble(Double.valueOf(1.0),2));
			    			 serviceMetrics.put("DesCount",  Double.valueOf(1.0));
			    		}
			    		else
			    		{
			    			serviceMetrics.put("DesReqRate", Double.valueOf(0.0));
			    			serviceMetrics.put("DesCount", Double.valueOf(0.0));
			    		}
			    	}
			    		// The sums start from this row's values; FrameWorkOverHead starts as this
			    		// row's percentage but collectDataFromSAP later replaces it with the ratio
			    		// of averages.
			    		serviceMetrics.put("ReqSize", Request_Size_div);
				    	serviceMetrics.put("ResSize", ResponseSize_div);
				    	serviceMetrics.put("Entries", Double.valueOf(NUM_ENTRIES));
				    	serviceMetrics.put("Frameworktime", TotalResTime_DD);
				    	serviceMetrics.put("AppTime", Double.valueOf(GWAPP));
				    	serviceMetrics.put("AppProcessTime", Double.valueOf(GWNONGW));
				    	serviceMetrics.put("FrameWorkOverHead", RFCOverhead);
				    	serviceMetrics.put("BackendTime", Double.valueOf(GWBE));
			    		serviceMetrics.put("RFCOverhead", Double.valueOf(GWRFCOH));
			    		serviceMetrics.put("HubOverhead", Double.valueOf(GWHUB));
			    		// Rate fields and their *OperCount counters both start at 0.0;
			    		// collectDataFromSAP divides the counters by the minutes.
			    		serviceMetrics.put("PropOper", 0.0);
					    serviceMetrics.put("FeedOper", 0.0);
					    serviceMetrics.put("EntryOper", 0.0);
					    serviceMetrics.put("MetaDataOper", 0.0);
					    serviceMetrics.put("FuncOper", 0.0);
					    serviceMetrics.put("DocOper", 0.0);
					    serviceMetrics.put("CreOper", 0.0);
					    serviceMetrics.put("BatchOper", 0.0);
					    serviceMetrics.put("OtherOper", 0.0);
					    serviceMetrics.put("PropOperCount", 0.0);
					    serviceMetrics.put("FeedOperCount", 0.0);
					    serviceMetrics.put("EntryOperCount", 0.0);
					    serviceMetrics.put("MetaDataOperCount", 0.0);
					    serviceMetrics.put("FuncOperCount", 0.0);
					    serviceMetrics.put("DocOperCount", 0.0);
					    serviceMetrics.put("CreOperCount", 0.0);
					    serviceMetrics.put("BatchOperCount", 0.0);
					    serviceMetrics.put("OtherOperCount", 0.0);
					    // Exactly one category matches per row: one of the eight named operations,
					    // compared trimmed and case-insensitively, or OtherOper when none of them
					    // matches.
					    if(MeasurePeriodMin >0 )
				    	{
					    		if(OPERATION.trim().equalsIgnoreCase("create"))
					    		{
					    			serviceMetrics.put("CreOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "CreOperCount", 1);
					    		}
					    		if(OPERATION.trim().equalsIgnoreCase("read entry"))
					    		{
					    			serviceMetrics.put("EntryOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "EntryOperCount", 1);
					    		}
					    		if(OPERATION.trim().equalsIgnoreCase("function"))
					    		{
					    			serviceMetrics.put("FuncOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "FuncOperCount", 1);
					    		}
					    		if(OPERATION.trim().equalsIgnoreCase("metadata"))
					    		{
					    			serviceMetrics.put("MetaDataOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "MetaDataOperCount", 1);
					    		}
					    		if(OPERATION.trim().equalsIgnoreCase("document"))
					    		{
					    			serviceMetrics.put("DocOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "DocOperCount", 1);
					    		}
					    		if(OPERATION.trim().equalsIgnoreCase("read feed"))
					    		{
					    			serviceMetrics.put("FeedOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "FeedOperCount", 1);
					    		}
					    		if(OPERATION.trim().equalsIgnoreCase("batch"))
					    		{
					    			serviceMetrics.put("BatchOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "BatchOperCount", 1);
					    		}
					    		if(OPERATION.trim().equalsIgnoreCase("read property"))
					    		{
					    			serviceMetrics.put("PropOper", roundDouble(Double.valueOf((1.0)),2));
					    			 incrementField(serviceMetrics, "PropOperCount", 1);
					    		}
					    		if(!OPERATION.trim().equalsIgnoreCase("create") && !OPERATION.trim().equalsIgnoreCase("read entry") && 
					    				!OPERATION.trim().equalsIgnoreCase("function") && !OPERATION.trim().equalsIgnoreCase("metadata") && 
					    						    !OPERATION.trim().equalsIgnoreCase("document") && !OPERATION.trim().equalsIgnoreCase("read feed") && 
					    						    		    !OPERATION.trim().equalsIgnoreCase("batch") && !OPERATION.trim().equalsIgnoreCase("read property") )
					    		{
					    			serviceMetrics.put("OtherOper", roundDouble(Double.valueOf((1.0)),2));
					    			incrementField(serviceMetrics, "OtherOperCount", 1);
					    		}
			    	}
					    
	 }
	 	else if (Gw_RFC_Wait_Time_Sum != null) {
				// TotalRecords is incremented first, so TotalRecords1 below is the count including
				// this row.
				incrementField(Gw_RFC_Wait_Time_Sum, "TotalRecords", 1);
				Double TotalRecords1 = (Double) Gw_RFC_Wait_Time_Sum.get("TotalRecords");
				Double TotalResTime_Total1 = (Double) Gw_RFC_Wait_Time_Sum.get ("TotalResTime");
				// Running sum of GWTOTAL, rounded to two places after each addition.
				Gw_RFC_Wait_Time_Sum.put ("TotalResTime", roundDouble(TotalResTime_Total + TotalResTime_Total1,2));
				// The detail list stays in the table and is extended in place by addToSortedList
				// with the same column index rule as for a new table.
				ArrayList metAList = (ArrayList) Gw_RFC_Wait_Time_Sum.get("TotalResTime_DD");
				if (metricType.equalsIgnoreCase("user"))
	    		addToSortedList(metAList, 7,UserTable, 5);
			else
	    		addToSortedList(metAList, 5,UserTable, 5);
				Gw_RFC_Wait_Time_Sum.put("TotalResTime_DD", metAList);
				Double BackEndWait1 = (Double)Gw_RFC_Wait_Time_Sum.get ("BackEndWait");
				Gw_RFC_Wait_Time_Sum.put ("BackEndWait", roundDouble(Backendwaittime + BackEndWait1,2));
				Double AppSumTime1 = (Double)Gw_RFC_Wait_Time_Sum.get ("AppSumTime");
				Gw_RFC_Wait_Time_Sum.put ("AppSumTime", roundDouble(AppSumTime + AppSumTime1,2));
					// Distinct values are tracked with a linear contains check on the list, so
					// each name appears once.
					if(metricType.equalsIgnoreCase("user"))
			    	{
						ArrayList unqServicesAList1 = (ArrayList) Gw_RFC_Wait_Time_Sum.get("unqServiceList");
						if ( !unqServicesAList1.contains(SERVICE_NAME))
						{
							unqServicesAList1.add(SERVICE_NAME);
							Gw_RFC_Wait_Time_Sum.put("unqServiceList", unqServicesAList1);
						}
			    	}
			    	else
			    	{
			    		ArrayList unqUsersAList1 = (ArrayList) Gw_RFC_Wait_Time_Sum.get("unqUserList");
			    		if (!unqUsersAList1.contains(USERID))
						{
			    			unqUsersAList1.add(USERID);
							Gw_RFC_Wait_Time_Sum.put("unqUserList", unqUsersAList1);
						}
			    	}
					if(MeasurePeriodMin >0 )
				    	{
					    		// Before finalisation ReqRate just mirrors the request count, e.g.
					    		// 3.0 after the third row.
					    		Gw_RFC_Wait_Time_Sum.put("ReqRate", roundDouble(TotalRecords1,2));
					    		
					    		if(deviceTypeName.equalsIgnoreCase("Mobile"))
					    		{
					    			// Rate and count both become the old count plus one;
					    			// collectDataFromSAP later divides the count by the minutes.
					    			Gw_RFC_Wait_Time_Sum.put("MobileReqRate", roundDouble((Double) Gw_RFC_Wait_Time_Sum.get("MobileCount")+1.0,2));
					    			 Gw_RFC_Wait_Time_Sum.put("MobileCount",  roundDouble((Double) Gw_RFC_Wait_Time_Sum.get("MobileCount")+1.0,2));
					    		}
					    		
					    		if(deviceTypeName.equalsIgnoreCase("Tablet"))
					    		{
					    			Gw_RFC_Wait_Time_Sum.put("TabletReqRate", roundDouble((Double) Gw_RFC_Wait_Time_Sum.get("TabletCount")+1.0,2));
					    			 Gw_RFC_Wait_Time_Sum.put("TabletCount",  roundDouble((Double) Gw_RFC_Wait_Time_Sum.get("TabletCount")+1.0,2));
					    		}
					    		
					    		if(deviceTypeName.equalsIgnoreCase("Computer"))
					    		{
					    			Gw_RFC_Wait_Time_Sum.put("DesReqRate", roundDouble((Double) Gw_RFC_Wait_Time_Sum.get("DesCount")+1.0,2));
					    			 Gw_RFC_Wait_Time_Sum.put("DesCount",  roundDouble((Double) Gw_RFC_Wait_Time_Sum.get("DesCount")+1.0,2));
					    		}
					    	}
					// Each sum adds this row's value to the stored one and rounds to two places
					// after every addition.
					Double ReqSize_sum=(Double) Gw_RFC_Wait_Time_Sum.get("ReqSize");
					ReqSize_sum = roundDouble((Request_Size_div + ReqSize_sum),2);
					Double ResSize_sum=(Double) Gw_RFC_Wait_Time_Sum.get("ResSize");
					ResSize_sum = roundDouble((ResponseSize_div + ResSize_sum),2);
					Double NUM_ENTRIES_sum=(Double) Gw_RFC_Wait_Time_Sum.get("Entries");
					NUM_ENTRIES_sum = roundDouble((Double.valueOf(NUM_ENTRIES)+  NUM_ENTRIES_sum),2);
					Gw_RFC_Wait_Time_Sum.put("ReqSize",ReqSize_sum);
					Gw_RFC_Wait_Time_Sum.put("ResSize",ResSize_sum);
					Gw_RFC_Wait_Time_Sum.put("Entries",NUM_ENTRIES_sum);
					
					
					Double Frame_sum = (Double) Gw_RFC_Wait_Time_Sum.get("Frameworktime");
					Frame_sum = roundDouble((TotalResTime_DD + Frame_sum),2);
					Double AppTime_sum =(Double) Gw_RFC_Wait_Time_Sum.get("AppTime") ;
					AppTime_sum = roundDouble(( Double.valueOf(GWAPP) + AppTime_sum),2);
					Double AppProc_Sum = (Double) Gw_RFC_Wait_Time_Sum.get("AppProcessTime") ;
					AppProc_Sum = roundDouble((Double.valueOf(GWNONGW) + AppProc_Sum),2);
					// The summed framework time is stored here as FrameWorkOverHead;
					// collectDataFromSAP replaces it with a percentage.
					Double FrameOverhead_Sum = (Double) Gw_RFC_Wait_Time_Sum.get("FrameWorkOverHead") ;
					FrameOverhead_Sum = roundDouble(Frame_sum,2);
					Gw_RFC_Wait_Time_Sum.put("Frameworktime",Frame_sum);
					Gw_RFC_Wait_Time_Sum.put("AppTime",AppTime_sum);
					Gw_RFC_Wait_Time_Sum.put("AppProcessTime",AppProc_Sum);
					Gw_RFC_Wait_Time_Sum.put("FrameWorkOverHead",FrameOverhead_Sum);
					
					Double BackendTime_Sum = (Double) Gw_RFC_Wait_Time_Sum.get("BackendTime") ;
					BackendTime_Sum = roundDouble((Double.valueOf(GWBE)+BackendTime_Sum),2);
					Double RFCOverhead_Sum =(Double) Gw_RFC_Wait_Time_Sum.get("RFCOverhead") ;
					RFCOverhead_Sum = roundDouble((Double.valueOf(GWRFCOH) + RFCOverhead_Sum),2);
					Double Hub_Sum =(Double) Gw_RFC_Wait_Time_Sum.get("HubOverhead") ;
					Hub_Sum = roundDouble((Double.valueOf(GWHUB) + Hub_Sum),2);
					Gw_RFC_Wait_Time_Sum.put("BackendTime",BackendTime_Sum);
					Gw_RFC_Wait_Time_Sum.put("RFCOverhead",RFCOverhead_Sum);
					Gw_RFC_Wait_Time_Sum.put("HubOverhead",Hub_Sum);
					if(MeasurePeriodMin >0 )
					{
				    		// Each counter is incremented first and its value then copied into the
				    		// matching rate field, so both hold the running count until
				    		// finalisation.
				    		if(OPERATION.trim().equalsIgnoreCase("create"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "CreOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("CreOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("CreOperCount")).doubleValue()),2));
				    		}
				    		if(OPERATION.trim().equalsIgnoreCase("read entry"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "EntryOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("EntryOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("EntryOperCount")).doubleValue()),2));
				    		}
				    		if(OPERATION.trim().equalsIgnoreCase("function"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "FuncOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("FuncOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("FuncOperCount")).doubleValue()),2));
				    		}
				    		if(OPERATION.trim().equalsIgnoreCase("metadata"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "MetaDataOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("MetaDataOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("MetaDataOperCount")).doubleValue()),2));
				    		}
				    		if(OPERATION.trim().equalsIgnoreCase("document"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "DocOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("DocOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("DocOperCount")).doubleValue()),2));
				    		}
				    		if(OPERATION.trim().equalsIgnoreCase("read feed"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "FeedOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("FeedOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("FeedOperCount")).doubleValue()),2));
				    		}
				    		if(OPERATION.trim().equalsIgnoreCase("batch"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "BatchOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("BatchOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("BatchOperCount")).doubleValue()),2));
				    		}
				    		if(OPERATION.trim().equalsIgnoreCase("read property"))
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "PropOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("PropOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("PropOperCount")).doubleValue()),2));
				    		}
				    		if(!OPERATION.trim().equalsIgnoreCase("create") && !OPERATION.trim().equalsIgnoreCase("read entry") && 
				    				!OPERATION.trim().equalsIgnoreCase("function") && !OPERATION.trim().equalsIgnoreCase("metadata") && 
				    						    !OPERATION.trim().equalsIgnoreCase("document") && !OPERATION.trim().equalsIgnoreCase("read feed") && 
				    						    		    !OPERATION.trim().equalsIgnoreCase("batch") && !OPERATION.trim().equalsIgnoreCase("read property") 
				    		)
				    		{
				    			 incrementField(Gw_RFC_Wait_Time_Sum, "OtherOperCount", 1);
				    			Gw_RFC_Wait_Time_Sum.put("OtherOper", roundDouble(Double.valueOf(((Double)Gw_RFC_Wait_Time_Sum.get("OtherOperCount")).doubleValue()),2));
				    		}
					}
				    
				}
	}catch(Exception e) {
    	printOut("Exception in ODataStatJco2 addOneMetrics method "+ e.getMessage());
    	logToErrorFile("ERROR", entity + " : "+ reportingName, "Exception in ODataStatJco2 addOneMetrics method "+ e.getMessage());
	}
	  }
	/**
	 * Hands each merged row on to addOneMetrics with the same metric type.
	 */
	void addMetrics (ArrayList metrics, String metricType) {
		String serviceName = (String) metrics.get(2);
		String namespace = (String) metrics.get(3);
		String entitype = (String) metrics.get(6);
	    String UserID = (String) metrics.get(21);
	    String Result_Time = metrics.get(24).toString();
	    addOneMetrics(metrics, metricType);
	  }
	
	
	/**
	 * Adds mSSLon to a numeric field: a non-negative amount is added to an existing non-negative
	 * value, or replaces an absent or negative one, e.g. 2.0 plus 1 gives 3.0 while an existing -5
	 * plus 1 gives 1.0. An amount of exactly -5 only seeds an absent field; any other negative
	 * amount is logged and leaves the field unchanged. Stored results are rounded to two places.
	 */
	void incrementField (Hashtable meas1, String fieldIdent, double mSSLon) {
	double value = -1;
	Double existingValue = (Double) meas1.get(fieldIdent);

		
		if (mSSLon >= 0) {
			if (existingValue == null)
				value = mSSLon;
			else if (existingValue >= 0)
				value = mSSLon + existingValue;
			else
				value = mSSLon;
			Double dbl = new Double(roundDouble(value,2));
			meas1.put(fieldIdent, dbl);
		} else if (mSSLon ==-5) {
			if (existingValue == null)
				meas1.put(fieldIdent, new Double(roundDouble(mSSLon,2)));
		} else
			printOut ("ERROR !!!! TRYING TO INCREMENT WITH NEGATIVE VAL NOT -5. fieldName = " + fieldIdent + ", Val = " + mSSLon + " tbl = " + meas1);
	
	}

	/**
	 * Looks up one list for a service key in this server's published service table under the
	 * thisServer monitor, returning null after a log line when the table, the entry or the key is
	 * missing. The key must name an ArrayList value such as "TotalResTime_DD" or "unqUserList"; a
	 * Double-valued key throws ClassCastException to the caller.
	 */
	public ArrayList getServDDLists (String serviceName,String ddFieldNumber) {
		ArrayList ddList = null;
		Hashtable usersTbl, userTbl;
	 	
		 // The monitor is the thisServer string, not the per-host lock object taken in getData.
		 synchronized (thisServer) {
	usersTbl = (Hashtable) this.ht_servers.get(thisServer);
	if (usersTbl == null || usersTbl.size() == 0) {
			printOut ("getUserDDLists usersTbl is empty. Processing service name  " + null + " and ddField " + ddFieldNumber);
			return ddList;
	 } else {
	     String validServiceName=serviceName;
		 printOut ("Got data for service name "+ validServiceName);
				
		 userTbl = (Hashtable) usersTbl.get(validServiceName);
		 if (userTbl == null || userTbl.size() == 0) {
			printOut ("getUserDDLists userTbl is empty for service name  " + validServiceName + " and ddField " + ddFieldNumber);
		    return ddList;
		 } else {
			 ddList = (ArrayList) userTbl.get (ddFieldNumber);
			 if (ddList == null) {
			printOut ("getUserDDLists : No ddList found for service name  " + validServiceName + " and ddField " + ddFieldNumber);
			return ddList;
			 }
		 }
		}
		}
		return ddList;
	}
	/**
	 * Same lookup as getServDDLists against the user table from ht_users; list keys there include
	 * "TotalResTime_DD" and "unqServiceList".
	 */
	public ArrayList getUserDDLists (String userLab,String ddFieldNumber) {
		ArrayList ddList = null;
		Hashtable usersTbl, userTbl;
	 	
		 synchronized (thisServer) {
	usersTbl = (Hashtable) this.ht_users.get(thisServer);
	if (usersTbl == null || usersTbl.size() == 0) {
			printOut ("getUserDDLists usersTbl is empty. Processing user " + null + " and ddField " + ddFieldNumber);
			return ddList;
	 } else {
	     String validUserLabel=userLab;
		 printOut ("Got data for user "+ validUserLabel);
				
		 userTbl = (Hashtable) usersTbl.get(validUserLabel);
		 if (userTbl == null || userTbl.size() == 0) {
			printOut ("getUserDDLists userTbl is empty for user " + validUserLabel + " and ddField " + ddFieldNumber);
		    return ddList;
		 } else {
			 ddList = (ArrayList) userTbl.get (ddFieldNumber);
			 if (ddList == null) {
			printOut ("getUserDDLists : No ddList found for user " + validUserLabel + " and ddField " + ddFieldNumber);
			return ddList;
			 }
		 }
		}
		}
		return ddList;
	}
	
	
	/**
	 * Same lookup as getUserDDLists, differing only in its log text, which also names the user
	 * when the whole table is empty.
	 */
	public ArrayList getDDLists(String usrLab,String ddfrquency) {
		ArrayList ddList = null;
		Hashtable usersTbl, userTbl;
		
	  		synchronized (thisServer) {
		usersTbl = (Hashtable) this.ht_users.get(thisServer);
		if (usersTbl == null || usersTbl.size() == 0) {
			printOut ("getUserDD usersTbl is empty. Processing user " + usrLab + " and ddField " + ddfrquency);
			return ddList;
		} else {
			userTbl = (Hashtable) usersTbl.get(usrLab);
			if (userTbl == null || userTbl.size() == 0) {
	
				printOut ("getUserDD userTbl is empty for user " + usrLab + " and ddField " + ddfrquency);
				return ddList;
			} else {
				ddList = (ArrayList) userTbl.get(ddfrquency);
				if (ddList == null) {
	
					printOut ("getUserDD : No ddList found for user " + usrLab+ " and ddField " + ddfrquency);
					return ddList;
				}
			}
		}
	 }
		return ddList;
	}
	
	/**
	 * Logs every final metric of every entity in the given table; entity order follows Hashtable
	 * enumeration and is not fixed.
	 */
	void printMeasForEntity (Hashtable allServiceTbl, String entityName) {
		printOut ("Printing measures for all " + entityName);
		Hashtable measForServ;
		String servName;
		Enumeration serviceEnum = allServiceTbl.keys();
	 
		while (serviceEnum.hasMoreElements()) {
	    	servName = (String ) serviceEnum.nextElement();
	    	printOut ("printing measures for " + servName);
	    	measForServ = (Hashtable) allServiceTbl.get(servName);
	    	printOneTbl (measForServ);
	      }
	}
	
	
	/**
	 * Logs the 30 final metrics in finalMetricsList order, numbered from 1; a missing metric is
	 * logged as null.
	 */
	void printOneTbl (Hashtable tbl) {
	 String finalMeasureName ;
	 for (int i = 0; i < finalMetricsList.size(); i ++) {
	     finalMeasureName = (String) finalMetricsList.get(i); 
	     printOut ((i+1) + ".) " + finalMeasureName + " = " + tbl.get(finalMeasureName));
	 }
	}
	/**
	 * Stores the display text for tCode in ht_TCodeMap under TCodeMapSync: "code - description"
	 * when a description is found, e.g. code X with description D gives "X - D", otherwise just
	 * the code.
	 */
	public void updateTCodeDesc (String tCode) {
		synchronized (TCodeMapSync) {
			String localTCode = tCode;
	
				String oldDesc = lookupTCodeDesc (localTCode); 
			String newDesc = null;
			if (oldDesc == null) {
				newDesc = localTCode; //No need to add description separately
					} else {
				newDesc  = localTCode + " - " + oldDesc;
			}
			ht_TCodeMap.put (localTCode, newDesc);
		}
			}
	
	/**
	 * Reads the TTEXT column of the TSTCT table for language key 'E' and the given code, returning
	 * the first row's first column, or null when no row matches.
	 */
	String lookupTCodeDesc (String tcode) {
		// description in English
		ArrayList rawData;
		String nam  = null;
		ArrayList filterList = new ArrayList();
		// quotes are doubled so the code cannot break out of the literal
		String safeTCode = (tcode == null) ? null : tcode.replace("'", "''");
				filterList.add ("SPRSL = 'E' AND TCODE = '" + safeTCode + "'");
	    rawData = getTblData("TSTCT", "TTEXT", filterList);
		// Only the first row is used when several match.
		if (rawData.size() == 0)
			return null;
	 
		ArrayList ar = (ArrayList) rawData.get(0);
		nam  = (String) ar.get (0);
		printOut ("Looked up description for Tcode " + tcode + " to be '" + nam + "'");
	
		return nam;		
	}
	
	/**
	 * Returns the cached text from getTCodeDesc; on a miss it fills the cache through
	 * updateTCodeDesc and then reads it again.
	 */
	String descOfTCode (String tCode) {
		String Desc = getTCodeDesc (tCode);
		if (Desc == null) 
			updateTCodeDesc (tCode);
		return (getTCodeDesc (tCode));
	}
	/**
	 * Standalone run: decrypts, in place, the value after the first "-password" argument, then
	 * builds one instance and runs a single user-mode collection.
	 */
	public static void main(String args[]){
		// The bound i + 1 < args.length ensures a value follows the flag, so a trailing
		// "-password" is left alone.
		for (int i = 0; (i + 1) < args.length; i ++) {
			if (args[i].equalsIgnoreCase ("-password")) {
				args[i + 1] = EgCrypt.decrypt (args[i + 1]);
				break;
			}
		}
		// The returned table is not used; the results appear only in the log output.
		new ODataStatJco2Base(args).getData("user");
	  }
}
