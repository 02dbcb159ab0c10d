/*
 * Collects work-process activity from every application server instance of an SAP system over JCo
 * 3 and totals it per work-process type. The constructor discovers instances through
 * TH_SERVER_LIST on the base destination as "NN_host" strings and registers one RFC destination
 * per instance in destTable; getWPInfo re-discovers instances each cycle and creates any
 * destination still missing. computeMeasures replaces the measure table, then getWPInfo calls
 * STUM_WP_SERVER_ACTIVITY on each instance and counts every WP_INFO row into a 12-element list
 * keyed by the type's display name, recomputing the other count and percentages as it goes. Rows
 * with nonzero memory are also filed into per-type detail tables. Results are read through
 * getMeasureHashtable after computeMeasures returns.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoTable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsSysWorkJco3Test extends AsAbapJco3Base {
    private static DecimalFormat dformat = new DecimalFormat("#");

    /**
     * Static and shared by all instances of this class; the first constructor to find it empty
     * fills it, and ddLineToArrayList uses it as the tokenizer delimiter set.
     */
    private static String fieldSep = new String(""); //Field separator for DD lines
    private static String syncLock = new String("x"); //object for Synchronizing

    /**
     * Each entry has the form "NN_host" and is split at the first underscore, so "00_host1" gives
     * instance "00" and host "host1"; getWPInfo replaces the list on every cycle.
     */
    private ArrayList instanceHostList = new ArrayList(); //must be instance no appended with Host IP

    /**
     * Keyed by the "NN_host" entry string, valued by the destination name; an entry whose
     * destination creation threw has no key here, which is what lets getWPInfo retry it.
     */
    private Hashtable destTable = new Hashtable(); //Destinations table for all instances  containing all destinations

    /**
     * sysnr and appSrvr form the single fallback entry sysnr_appSrvr when server discovery returns
     * no rows.
     */
    private String sysnr = null;
    private String appSrvr = null;

    /**
     * Both map a type display name to its detail rows; they are kept across calls to
     * computeMeasures, because freeTest replaces only jco3MeasureHashtable.
     */
    Hashtable extMemDDTbl = new Hashtable();
    Hashtable privMemDDTbl = new Hashtable();

    //The indices of various different measures to be retrieved
    protected static int CREATE_COUNT = 0;
    /**
     * Each constant is a position in a per-type 12-element measure list, so list.get(RUN_PCT)
     * reads the running percentage.
     */
    protected static int RUN_COUNT = 1;
    protected static int WAIT_COUNT = 2;
    protected static int HOLD_COUNT = 3;
    protected static int OTHER_COUNT = 4; //= CREATE_COUNT - (RUN_COUNT + WAIT_COUNT + HOLD_COUNT)
    protected static int PRIV_COUNT = 5; //count of PRIV processes. While being isolated this is included in HOLD count measure
    protected static int RUN_PCT = 6;
    protected static int WAIT_PCT = 7;
    protected static int HOLD_PCT = 8;
    protected static int PRIV_PCT = 9;
    protected static int EXT_MEM = 10;
    protected static int PRIV_MEM = 11;

    String destName1 = null;

    String strInstName = "";

    /**
     * Passed as strings to checkAndUpdateDestination for every per-instance destination this class
     * creates.
     */
    private static final String max_concurrent1 = "2";
    private static final String max_idle_conns1 = "1";

    /**
     * Maps a type display name such as "Dialog" to its measure list; freeTest swaps in a new empty
     * table before each cycle.
     */
    protected Hashtable jco3MeasureHashtable = new Hashtable();

    /**
     * Twelve zeros, copied with new ArrayList for each type so that no two types share one list
     * object.
     */
    ArrayList defaultList = new ArrayList();

    static ArrayList WPNAMeasList = new ArrayList();

    //Seed List for the measures. This may be expanded as and when new measures are added
    //A measure which is "Not applicable" in some context is given -5.0 in its place.
    private static int MEAS_CNT = 12;

    //Maps work process type abbreviations to their display names
    public static final Hashtable WPTypExpansionTbl = new Hashtable();

    static {
        WPTypExpansionTbl.put("BGD", "Background");
        // BGD and BTC both map to "Background", so rows of either code add into the same list.
        WPTypExpansionTbl.put("BTC", "Background");
        WPTypExpansionTbl.put("DIA", "Dialog");
        WPTypExpansionTbl.put("ENQ", "Enqueue");
        WPTypExpansionTbl.put("NOWP", "Dispatcher");
        WPTypExpansionTbl.put("SPO", "Spool");
        WPTypExpansionTbl.put("UP2", "Update 2");
        WPTypExpansionTbl.put("UPD", "Update");

        // Fills the static not-applicable list once per class load, one -5.0 per measure slot.
        for(int i=0; i<MEAS_CNT; i++)
            WPNAMeasList.add(new Double(-5.0)); //This value is reserved down on the host for N.A.
    }
    /**
     * The base constructor must run first, since getInstancesList uses its destName, user, client
     * and connection settings.
     */
    public AsSysWorkJco3Test(String[] args) {
        super(args);

	strInstName = getInstanceName();

        //Now beginning with the initialisation
        sysnr = getValueForParam("sysno");
        appSrvr = getValueForParam("Application_server");

        // Double-checked under syncLock so concurrent constructors fetch the separator only once;
        // the inner test stops a second fetch after another thread has already set it.
        if(fieldSep.length() == 0)
        {
            synchronized(syncLock)
            {
                if(fieldSep.length() == 0)
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
            }
        }

        // A null result means the server list RFC failed; the else branch then creates no
        // destinations and getWPInfo tries again later.
        instanceHostList = getInstancesList();
        for(int i=0;i<MEAS_CNT; i++)
            defaultList.add(new Double(0.0));

        if(instanceHostList == null || instanceHostList.size() == 0)
        {
            printOut("ERROR : " + entity + " Cannot get any Instances from the sap system.");
            logToErrorFile("ERROR : ", entity, " Cannot get any Instances from the sap system.");
        }
        else
        {
            for(int i=0;i<instanceHostList.size();i++)
            {
                // Splits at the first underscore, so a host containing an underscore stays whole
                // after it.
                String check_str = (String)instanceHostList.get(i);
                String instno = check_str.substring(0,check_str.indexOf("_"));
                String host = check_str.substring(check_str.indexOf("_")+1,check_str.length());

		printOut("DEBUG : " + entity + " Creating destination for Host " + host + " with instance no " + instno);

		// The current time in milliseconds is appended so each created destination gets a name
		// distinct from earlier ones for the same instance.
		destName1 = reportingName + ":" + portNo + "_" + check_str  + "_" + System.currentTimeMillis();

		try
		{		      
		    DestDataPrvdr.checkAndUpdateDestination(destName1, user, pass, instno, clt, host, saprouter, max_concurrent1, idle_close_time, idle_chk_period, max_idle_conns1, max_conn_wait);
		} 
		catch (Exception e)
		{
		    printOut("ERROR : " + entity + " Exception in checkandupdateDestination = " + e.toString());
		    logToErrorFile("ERROR : ", entity, " Exception in checkandupdateDestignation = " + e.toString());
		    // Skipping the put leaves this instance without a destTable key, so getWPInfo treats
		    // it as missing and attempts creation again.
		    continue;
		}
		destTable.put(instanceHostList.get(i), destName1);
            } //end for

            printOut("DEBUG : Destinations hashtable in AsSysWorkJco3Test >> ===>"  + destTable);
        }
    }



    /**
     * Runs one collection cycle: refreshes the instance list, creates missing destinations, seeds
     * the six known type lists, then walks every instance's WP_INFO rows; counts for one type add
     * up across all instances, because the table is keyed by type and not by instance.
     */
    private void getWPInfo()
    {

            printOut("Before,instanceName:" + strInstName + ",instanceHostList:" + instanceHostList);
            printOut("Before,destTable:" + destTable);

            // Re-reading both values each cycle lets instances that came up after construction be
            // picked up.
            strInstName = getInstanceName();
            instanceHostList = getInstancesList();
            // Returning here leaves jco3MeasureHashtable empty, so getMeasureHashtable then
            // returns null.
            if(instanceHostList == null)
                return;

            // Destinations are created for instances that have none yet, when the instance name and
            // list are usable. This recovers from a constructor that found no instances.
            if( strInstName != null && strInstName.length() > 0 && 
		!strInstName.equalsIgnoreCase("unknown") && instanceHostList.size() > 0 )
            {

                for(int i=0;i<instanceHostList.size();i++)
		{

		    String check_str = (String)instanceHostList.get(i);
		    if(destTable.containsKey(check_str))
			continue;

		    String instno = check_str.substring(0,check_str.indexOf("_"));
		    String host = check_str.substring(check_str.indexOf("_")+1,check_str.length());

		    printOut("DEBUG : " + entity + " Creating destination for Host " + host + " with instance no " + instno);

		    destName1 = reportingName + ":" + portNo + "_" + check_str  + "_" + System.currentTimeMillis();

		    try
		    {		      
			DestDataPrvdr.checkAndUpdateDestination(destName1, user, pass, instno, clt, host, saprouter, max_concurrent1, idle_close_time, idle_chk_period, max_idle_conns1, max_conn_wait);
		    } 
		    catch (Exception e)
		    {
			printOut("ERROR : " + entity + " Exception in checkandupdateDestination = " + e.toString());
			logToErrorFile("ERROR : ", entity, " Exception in checkandupdateDestignation = " + e.toString());
			continue;
		    }
		    destTable.put(instanceHostList.get(i), destName1);
		} //end for

	    }

           printOut("After,destTable:" + destTable);
           printOut("After,instanceName:" + strInstName + ",instanceHostList:" + instanceHostList);


	    printOut("About to get WP info :");

		    // Seeded before the instance loop so these six types always report, with zero counts
		    // when no row of that type is found.
		    jco3MeasureHashtable.put("Background", new ArrayList(defaultList));
		    jco3MeasureHashtable.put("Dialog", new ArrayList(defaultList));
		    jco3MeasureHashtable.put("Enqueue", new ArrayList(defaultList));
		    jco3MeasureHashtable.put("Spool", new ArrayList(defaultList));
		    jco3MeasureHashtable.put("Update 2", new ArrayList(defaultList));
		    jco3MeasureHashtable.put("Update", new ArrayList(defaultList));

		    String instNo = "";
		    String hostName = "";
		    String wpType = null;
		    // These totals are scratch values per row; the running sums live in the list for each
		    // type and are re-read from it.
		    double total_work_procs = 0.0;
		    double total_running_work_procs = 0.0;
		    double total_waiting_work_procs = 0.0;
		    double total_other_work_procs = 0.0;
		    double total_hold_work_procs = 0.0;
		    double total_priv_work_procs = 0.0;
		    String wpNo = null;
		    String wpInfo = null;
		    String wpPid = null;
		    String dumpsCount = null;
		    String wpUser = null;
		    String wpClient = null;
		    String wpProg = null;
		    String wpTable = null;
		    String wpElapsedTime = null;
		    double elapsedTime =0.0;
		    String wpAction = null;
		    String wpStatus = null;
		    String wpIStatus =null;
		    String wpWaiting = null;

		    ArrayList sysTimestamp = null;
		    for(int i=0;i<instanceHostList.size();i++)
		    {
			instNo = (String)instanceHostList.get(i);
			String checkstr = instNo;
			hostName = instNo.substring(instNo.indexOf("_")+1,instNo.length());

                    	instNo = instNo.substring(0, instNo.indexOf("_"));

			printOut("Processing instance " + hostName + " with number " + instNo);

			// The destination name is looked up by the full "NN_host" entry, not by the instance
			// number alone.
			String checkstr1 = (String)destTable.get(checkstr);
			printOut("destname = " + checkstr1);

			if(instNo != null && instNo.trim().length() != 0)
			{
			    JCoDestination proxyDestination = null;
			    try
			    {
				proxyDestination = JCoDestinationManager.getDestination(checkstr1);
			    }
			    catch(Exception e)
			    {
				printOut("ERROR : Exception while getting destination with name " + checkstr1 + " : " + e.toString());
				logToErrorFile("ERROR", entity, "Exception while getting destination with name " + checkstr1 + " : " + e.toString());
				// Any per-instance RFC failure skips only that instance, so instances after
				// the failing one are still processed in this cycle.
				continue;
			    }

			    JCoFunction proxyFunction = null;
			    try
			    {
				proxyFunction = proxyDestination.getRepository().getFunction("STUM_WP_SERVER_ACTIVITY");
			    }
			    catch(Exception e)
			    {
				printOut("ERROR : Exception while getting STUM_WP_SERVER_ACTIVITY function for destination name " + checkstr1 + " : " + e.toString());
				continue;
			    }

			    if(proxyFunction == null)
				continue;

			    long start_time = System.currentTimeMillis();
		
			    try
			    {
				// A session is opened before execution and closed on every path after it, both on
				// failure and on success.
				setSessID();
				executeFunction(proxyFunction, false, checkstr1);
			    }
			    catch(Exception e)
			    {
				printOut("Error : Exception while executing STUM_WP_SERVER_ACTIVITY : " + e.toString());
				endSession();

				logToErrorFile("ERROR", entity, "Exception while executing STUM_WP_SERVER_ACTIVITY : " + e.toString());
				continue;
			    }

			    // Fetched while the session is still open; a null result skips the instance, and
			    // otherwise only its nullness is checked.
			    sysTimestamp = getSystemTimestamp();
			    if(sysTimestamp == null)
				{
				    printOut("ERROR: Unable to get system time stamp. Will not be able to determine active users");
				    endSession();
				    continue;
				}

				endSession();


			    JCoTable wpInfoTbl = null;
			    try
			    {
				// WP_INFO is read from the executed function object after the session has ended.
				wpInfoTbl = proxyFunction.getTableParameterList().getTable("WP_INFO");
			    }
			    catch(Exception e)
			    {
				printOut("Exception while trying to get WP_INFO table. : " + e.toString());
				continue;
			    }

			    for(int j=0;j<wpInfoTbl.getNumRows();j++)
			    {
				wpInfoTbl.setRow(j);
			     
				// Reset per row, because the new create count is always derived from the stored
				// list value plus one.
				total_work_procs = 0.0;

				wpType = wpInfoTbl.getString("WP_TYP");

				if(wpType != null && wpType.trim().length() != 0)
				{
				    // An unmapped code such as "XYZ" is used as its own key and gets a fresh zero
				    // list the first time it appears.
				    String mappedWPInfo = (String)WPTypExpansionTbl.get(wpType);
				    if(mappedWPInfo == null)
				    {
					printOut("Warning : could not find mapping for work process type abbreviation : " + wpType );
					mappedWPInfo = wpType;
					ArrayList test = (ArrayList)jco3MeasureHashtable.get(mappedWPInfo);
					if( test == null )
					    jco3MeasureHashtable.put(mappedWPInfo, new ArrayList(defaultList));
				    }

				    printOut("Mapped info is " + mappedWPInfo);

				    ArrayList wpMeasList = (ArrayList)jco3MeasureHashtable.get(mappedWPInfo);

				    // Rows are counted only when the list length equals the base class's
				    // measureCount; otherwise the row is just reported.
				    if(wpMeasList != null && wpMeasList.size()==measureCount)
				    {
					wpInfo = mappedWPInfo;
					wpNo = wpInfoTbl.getString("WP_NO");
					// wpInfo becomes the display name plus the process number, e.g. "Dialog_3",
					// and is used in the log messages.
					wpInfo = wpInfo + "_" + wpNo;
                                        
					wpPid = wpInfoTbl.getString("WP_PID").trim();
					if(wpPid == null || wpPid.trim().length() == 0)
					    wpPid = "Not Available";

					dumpsCount = wpInfoTbl.getString("WP_DUMPS");
					if(dumpsCount == null || dumpsCount.trim().length() == 0)
					    dumpsCount = "0";

					wpUser = wpInfoTbl.getString("WP_BNAME").trim();
					if(wpUser == null || wpUser.trim().length() == 0)
					    wpUser = "Not Available";

					wpClient = wpInfoTbl.getString("WP_MANDT").trim();
					if(wpClient == null || wpClient.trim().length() == 0)
					    wpClient = "Not Available";

					wpProg = wpInfoTbl.getString("WP_REPORT");
					if(wpProg == null || wpProg.trim().length() == 0)
					    wpProg = "Not Available";

					wpTable = wpInfoTbl.getString("WP_TABLE").trim();
					if(wpTable == null || wpTable.trim().length() == 0)
					    wpTable = "Not Available";

					// WP_ELTIME is in seconds and is converted to minutes, so "150" gives 2.5; an
					// empty or unparseable value gives 0.0 and "Not Available".
					wpElapsedTime = wpInfoTbl.getString("WP_ELTIME").trim();
					if(wpElapsedTime == null || wpElapsedTime.length() == 0)
					{
					    wpElapsedTime = "Not Available";
					    elapsedTime = 0.0;
					}
					else
					{
					    try
					    {
						elapsedTime = Double.parseDouble(wpElapsedTime);
						elapsedTime = elapsedTime/60.0; //in minutes
					    }
					    catch(Exception e)
					    {
						printOut("Error while parsing elapsed time " + wpElapsedTime + " for work process " + mappedWPInfo + " : " + e.toString());
						logToErrorFile("ERROR", entity, "Error while parsing elapsed time " + wpElapsedTime + " for work process " + wpInfo + " : " + e.toString());
						elapsedTime = 0.0;
						wpElapsedTime = "Not Available";
					    }
					}
					printOut("DEEP_DEBUG: Got elapsed time " + elapsedTime + " minutes ( " + (elapsedTime * 60.0) + " seconds) for info " + wpInfo);

					wpAction = wpInfoTbl.getString("WP_ACTION").trim();

					wpStatus = wpInfoTbl.getString("WP_STATUS").trim();
					if(wpStatus == null)
					    wpStatus = "UNKNOWN";
					wpStatus = wpStatus.trim().toUpperCase();

					wpIStatus = wpInfoTbl.getString("WP_ISTATUS").trim();
					if(wpIStatus == null)
					    wpIStatus = "UNKNOWN CODE";

					wpWaiting = wpInfoTbl.getString("WP_WAITING").trim();
					if(wpWaiting == null || wpWaiting.length() == 0)
					    wpWaiting = "Not Available";

					//Make calculations on the measures
					total_work_procs = Double.parseDouble(wpMeasList.get(CREATE_COUNT).toString()) + 1.0;
					wpMeasList.set(CREATE_COUNT, new Double(total_work_procs));
				
					// Checked in this order, first match wins: a starting process (text or
					// internal status 128) counts as running, then running or 4, waiting or 2, on
					// hold or 8. Text matches ignore case, status codes must match exactly.
					if(wpStatus.equalsIgnoreCase("STARTIN") || wpStatus.equalsIgnoreCase("STARTING") || wpIStatus.equals("128"))
					{
					    total_running_work_procs = Double.parseDouble(wpMeasList.get(RUN_COUNT).toString()) + 1.0;
					    wpMeasList.set(RUN_COUNT, new Double(total_running_work_procs));
					   
					    printOut("WARNING : Found 'starting' work process. Clubbing it with running measure ");
					}
					else if(wpStatus.equalsIgnoreCase("RUNNING") || wpIStatus.equals("4"))
					{
					    total_running_work_procs = Double.parseDouble(wpMeasList.get(RUN_COUNT).toString()) + 1.0;
					    wpMeasList.set(RUN_COUNT, new Double(total_running_work_procs));
					}
					else if(wpStatus.equalsIgnoreCase("WAITING") || wpIStatus.equals("2"))
					{
					    total_waiting_work_procs = Double.parseDouble(wpMeasList.get(WAIT_COUNT).toString()) + 1.0;
					    wpMeasList.set(WAIT_COUNT, new Double(total_waiting_work_procs));
					}
					else if(wpStatus.equalsIgnoreCase("ON HOLD") || wpIStatus.equals("8"))
					{
					    total_hold_work_procs = Double.parseDouble(wpMeasList.get(HOLD_COUNT).toString()) + 1.0;
					    wpMeasList.set(HOLD_COUNT, new Double(total_hold_work_procs));

					    // A PRIV process is counted both in HOLD_COUNT and in PRIV_COUNT.
					    if (wpWaiting != null && wpWaiting.trim().equalsIgnoreCase("PRIV"))
					    {
						total_priv_work_procs = Double.parseDouble(wpMeasList.get(PRIV_COUNT).toString()) + 1.0;
						wpMeasList.set(PRIV_COUNT, new Double(total_priv_work_procs));
					    }
					}

					//We cannot track "Stopping" or "Undefined" state, as we get Active SM50 data
					//So, re-calculating OtherCount

					total_running_work_procs = ((Double)wpMeasList.get(RUN_COUNT)).doubleValue();
					total_work_procs = ((Double)wpMeasList.get(CREATE_COUNT)).doubleValue();
					total_waiting_work_procs = ((Double)wpMeasList.get(WAIT_COUNT)).doubleValue();
					total_hold_work_procs = ((Double)wpMeasList.get(HOLD_COUNT)).doubleValue();

					total_other_work_procs = total_work_procs - (total_running_work_procs + total_waiting_work_procs + total_hold_work_procs);

					wpMeasList.set(OTHER_COUNT, new Double(total_other_work_procs));

					total_priv_work_procs = ((Double)wpMeasList.get(PRIV_COUNT)).doubleValue();
					// Recomputed after every row from the running totals, so after the last row
					// they describe the whole type; with the counts above plus 1 PRIV, the results
					// are 40, 30, 20 and 10 percent. The divisor is never zero here.
					double runPct = (total_running_work_procs/total_work_procs)*100;
					double waitPct = (total_waiting_work_procs/total_work_procs)*100;
					double holdPct = (total_hold_work_procs/total_work_procs)*100;
					double privPct = (total_priv_work_procs/total_work_procs)*100;

					wpMeasList.set(RUN_PCT, new Double(runPct));
					wpMeasList.set(WAIT_PCT, new Double(waitPct));
					wpMeasList.set(HOLD_PCT, new Double(holdPct));
					wpMeasList.set(PRIV_PCT, new Double(privPct));

					if(wpAction == null || wpAction.trim().length() == 0)
					    wpAction = "Not Available";

					String wpPTt = wpInfoTbl.getString("TCODE");
					double extVal = 0.0;
					// MEMSUM is divided by one million, so "2500000" adds 2.5 to EXT_MEM; a value
					// that fails to parse adds 0.0.
					String	extMemSum = wpInfoTbl.getString("MEMSUM");
					try
					{
					    extVal =  Double.parseDouble(extMemSum);
					    extVal = extVal/1000000.0;
					}
					catch(Exception e){printOut("Got exception while parsing MEMSUM value '" + extMemSum + "' : " + e.toString());extVal = 0.0;}
					double totalExtMem = ((Double)wpMeasList.get(EXT_MEM)).doubleValue() + extVal;
					wpMeasList.set(EXT_MEM, new Double(totalExtMem));

					double privVal = 0.0;

					String privMemSum = wpInfoTbl.getString("PRIVSUM");
					
					try
					{
					    privVal = Double.parseDouble(privMemSum);
					    privVal = privVal/1000000.0;
					}
					catch(Exception e)
					{
					    printOut("Got exception while parsing MEMSUM value '" + privMemSum + "' : " + e.toString());
					    privVal = 0.0;
					}

					// Kept separately so the detail-row filters below test this row's own memory,
					// not the running type total.
					Double extMemDDVal = new Double(extVal);
					Double privMemDDVal = new Double(privVal);

					double totalPrivMem = ((Double)wpMeasList.get(PRIV_MEM)).doubleValue() + privVal;
					wpMeasList.set(PRIV_MEM, new Double(totalPrivMem));
					
					
					String wpStartDate = wpInfoTbl.getString("STARTDATE");
					String wpStartTime = wpInfoTbl.getString("STARTTIME");
					String wpServer = wpInfoTbl.getString("WP_SERVER");


					String busyInfo = "";

					// Column order is server, host, type code, status, dumps, ext memory (index
					// 5), priv memory (index 6), start date and time, elapsed minutes, client,
					// user, program, action, transaction code and an empty busy field.
					ArrayList newRow = new ArrayList();
					newRow.add(wpServer);
					newRow.add(hostName);
					newRow.add(wpType);
					newRow.add(wpStatus.toUpperCase());
					newRow.add(dumpsCount);
					newRow.add(new Double(extVal));
					newRow.add(new Double(privVal));
					newRow.add(wpStartDate + " " + wpStartTime);
					newRow.add(new Double(elapsedTime));

					newRow.add(wpClient);
					newRow.add(wpUser);
					newRow.add(wpProg);
					newRow.add(wpAction);
					newRow.add(wpPTt);
					newRow.add(busyInfo);

					// Detail lists are created lazily per type display name and then reused by
					// later rows and cycles.
					ArrayList processExtDDList = (ArrayList)extMemDDTbl.get(mappedWPInfo);
					if(processExtDDList == null)
					{
					    processExtDDList = new ArrayList();
					    extMemDDTbl.put(mappedWPInfo, processExtDDList);
					}
					ArrayList processPrivDDList = (ArrayList)privMemDDTbl.get(mappedWPInfo);
					if(processPrivDDList == null)
					{
					    processPrivDDList = new ArrayList();
					    privMemDDTbl.put(mappedWPInfo, processPrivDDList);
					}

					// Only rows with memory above zero are filed; the second argument names the
					// newRow column used, 5 for ext memory and 6 for priv memory.
					if(extMemDDVal.doubleValue() > 0.0 )
						addToSortedList(processExtDDList, 5, newRow, 5);
					if(privMemDDVal.doubleValue() > 0.0)
						addToSortedList(processPrivDDList, 6, newRow, 5);

				    }
				    else
				    {
					printOut("Error :  Measure List for info " + mappedWPInfo + " is null or its size is less than the measures count: " + wpMeasList);

				    }
				}// if(wpType != null && wpType.trim().length() != 0)
				else
				{
				    printOut("Error : work process type is null or empty!");
				    logToErrorFile("Error", entity, "work process type is null or empty!");
				}
			    }  //for all WP type loop ends here
			}
			else
			{
			    printOut("ERROR : " + entity + "Instance no is null or empty");
			    logToErrorFile("ERROR : ", entity, "Instance no is null or empty");
			}
		    } //end for loop
		    printOut("DEBUG : jco3MeasureHashtable  = " + jco3MeasureHashtable);
		    printOut("DEBUG : extMemDDTbl  = " + extMemDDTbl);
		    printOut("DEBUG : privMemDDTbl  = " + privMemDDTbl);
    }

    /**
     * Returns "NN_host" strings for the servers reported by TH_SERVER_LIST on the base
     * destination, or null when the destination, the function, its execution or both list tables
     * fail.
     */
    private ArrayList getInstancesList()
    {
        printOut("Getting instances list");

        //Initializations
        JCoDestination proxyDestination = null;
        try
        {
			// Uses the base destination destName, not the per-instance destinations, because this
			// call runs before those exist.
			proxyDestination = JCoDestinationManager.getDestination(destName);
        }
        catch(Exception e)
        {
			printOut("ERROR : " + entity + "Exception while getting destination with name " + destName + " : " + e.toString());
			logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
			return null;
        }

	printOut("DEBUG : Got destination " + destName);

        JCoFunction proxyFunction = null;
        try
        {
			proxyFunction = proxyDestination.getRepository().getFunction("TH_SERVER_LIST");
        }
        catch(Exception e)
        {
			printOut("ERROR : " + entity + "Exception while getting TH_SERVER_LIST function for destination name " + destName + " : " + e.toString());
			return null;
        }

        if(proxyFunction == null)
			return null;

        long start_time = System.currentTimeMillis();
        try
        {
			setSessID();
			executeFunction(proxyFunction, false);
        }
        catch(Exception e)
        {
			printOut("Error : " + entity + "Exception while executing TH_SERVER_LIST : " + e.toString());
			logToErrorFile("ERROR : ", entity, "Exception while executing TH_SERVER_LIST : " + e.toString());
			endSession();
			return null;
        }

        endSession();
        long end_time = System.currentTimeMillis();
        printOut("DEBUG : " + entity + "TH_SERVER_LIST successfully executed in " + (end_time - start_time) + " ms.");


        ArrayList instanceNoList = new ArrayList();

        boolean use_ipv6Tbl = false;

        //Retrieving the Results from the Tables now
        JCoTable listTbl = null;
        // Falls back to LIST_IPV6 when LIST throws or has zero rows; in that case the host is
        // taken from its HOSTADDR_V4_STR column.
        try
        {
			listTbl = proxyFunction.getTableParameterList().getTable("LIST");
        }
        catch(Exception e)
        {
			printOut("ERROR : " + entity + "Exception while trying to get LIST table. : " + e.toString() + ". Trying LIST_IPV6 table instead");
			logToErrorFile("ERROR", entity, "Exception while trying to get LIST table. : " + e.toString() + ". Trying LIST_IPV6 table instead");
			use_ipv6Tbl = true;
        }

        if(listTbl != null && listTbl.getNumRows() == 0)
        {
			printOut("ERROR : main LIST table empty while trying to get instance list. Trying LIST_IPV6 table instead");
			logToErrorFile("ERROR", entity, "main LIST table empty while trying to get instance list. Trying LIST_IPV6 table instead");
			use_ipv6Tbl = true;
        }

        if(use_ipv6Tbl)
		{
			printOut("ERROR : " + entity + "Trying LIST_IPV6 table instead");
			try
			{
				listTbl = proxyFunction.getTableParameterList().getTable("LIST_IPV6");
			}
			catch(Exception e1)
			{
				printOut("ERROR : " + entity + "Exception while trying to get LIST_IPV6 table too. : " + e1.toString() + ". Could not find instances");
				logToErrorFile("ERROR", entity, "Exception while trying to get LIST_IPV6 table too. : " + e1.toString() + ". Could not find instances");
				return null;
			}
		}

		// Only logged; the loop below then adds nothing, and the sysnr_appSrvr fallback applies.
		if(listTbl.getNumRows() == 0)
		{
			printOut("ERROR: list table is still empty. Could not discover instances");
			logToErrorFile("ERROR", entity, "list table is still empty. Could not discover instances");
		}
		
		printOut("DEBUG : listTbl is " + listTbl );

		for(int r=0;r<listTbl.getNumRows(); r++)
        {
			listTbl.setRow(r);
			String instno = listTbl.getString("SERVNO");

			//Extracting instno from the given string
			int instLen = instno.length();
			// SERVNO is parsed as hexadecimal before the two-digit trimming below.
			int instNo = Integer.parseInt(instno, 16);
			instno = String.valueOf(instNo);
			instLen = instno.length();

			String host = null;
			if( use_ipv6Tbl)
				host = listTbl.getString("HOSTADDR_V4_STR");
			else
				host = listTbl.getString("HOST");
			
			// Keeps only the last two decimal digits of the hex-parsed server number, so "0A"
			// becomes "10". A value below 10 is padded to two digits, so "00" stays "00".
			if(instLen < 2)
				instno = "0" + instno;
			else
				instno = instno.substring(instLen-2,instLen);


	    // Joining number and host with "_" gives the key format that getWPInfo and the constructor
	    // split on.
	    host = instno + "_" + host;

	    if(host == null || host.trim().length() == 0)
	    {
			printOut("ERROR : " + entity + " Instance no is null or empty ");
			logToErrorFile("ERROR : ", entity, "Instance no is null or empty");
	    }

			instanceNoList.add(host);

        } // end for loop

		// When no rows were read, the configured sysno and application server form the single
		// entry, e.g. "00_appHost".
		if(instanceNoList.size() == 0)
		{
			printOut("Could not find rest of the instances, if any. Using only the instance configured for the test");
			instanceNoList.add(sysnr+"_"+appSrvr);
		}

        printOut("Final discovered instances list is : " + instanceNoList);
        return instanceNoList;
    }



    /**
     * Turns a separator-joined line into a list of a string, two Doubles, then the remaining
     * tokens as strings; it needs at least three tokens, and the second and third must parse as
     * numbers.
     */
    private ArrayList ddLineToArrayList(String ddLine)
    {
        ArrayList measureList = new ArrayList();
        StringTokenizer tokenizer = new StringTokenizer(ddLine, fieldSep);
        measureList.add(tokenizer.nextToken());
        double intVal = Double.parseDouble(tokenizer.nextToken());
        measureList.add(new Double(intVal));

        intVal = Double.parseDouble(tokenizer.nextToken());
        measureList.add(new Double(intVal));

        while(tokenizer.hasMoreTokens())
            measureList.add(tokenizer.nextToken());

        return measureList;
    }

    /**
     * Only the code "2" gives "connected"; every other code, the empty string included, gives
     * "pooled".
     */
    public String getStatMapping(String statCode)
    {
            if(statCode.equals("2"))
                return "connected";
            else
                return "pooled";

    }

    /**
     * The measureTable argument is not read; results come from getMeasureHashtable. freeTest must
     * run first so this cycle's counts start from zero.
     */
    public void computeMeasures(Hashtable measureTable)
    {
    	freeTest();
       	getWPInfo();
    	
    }

    /**
     * Replacing the table, not clearing it, means a map returned by an earlier getMeasureHashtable
     * call keeps the previous cycle's values.
     */
    public void freeTest()
    {
    	jco3MeasureHashtable = new Hashtable();
    }

    /**
     * Null means no type list was seeded, which happens only when getWPInfo stopped before the
     * seeding step.
     */
    public Hashtable getMeasureHashtable()
    {
		if(jco3MeasureHashtable != null && jco3MeasureHashtable.size() > 0)
			return jco3MeasureHashtable;
		return null;
    }
    /**
     * Command-line entry point: decrypts the password argument in place, then builds the test and
     * runs one collection cycle.
     */
    public static void main(String args[])
    {
        for(int i=0; i<args.length; i++)
        {
            if(args[i].equalsIgnoreCase("-password"))
            {
                // Only the first "-password" flag is handled; the value after it is replaced by
                // its decrypted form before the constructor reads args.
                args[i+1] = EgCrypt.decrypt(args[i+1]);
                break;
            }
        }

        Hashtable measTbl = null;

        AsSysWorkJco3Test obj = new AsSysWorkJco3Test(args);
        obj.computeMeasures(measTbl);
    }
}
