/*
 * Collects per-type work-process measures for one application server instance through a pooled JCo
 * client and keeps them as 24-slot Double lists in jco2MeasureHashtable, keyed by expanded type
 * names such as Dialog or Update. computeMeasures starts each cycle with a fresh table and runs
 * collectMeasures. That step first writes configured counts taken from BTCOMSET, TPFID or profile
 * parameters, then tallies TH_WPINFO rows. addQueueMeasures then adds TH_REQUEST_QUEUE lengths.
 * Per-process CPU and dump readings persist in prevCpuValues and prevDumpValues so each cycle
 * reports deltas, and per-type detail rows pile up in the public DD tables until freeTest replaces
 * them.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.mw.jco.JCO;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class AsAbapWorkJco2Test extends AsAbapTblJco2Base
{ 	
	
	/**
	 * Key reportingName:portNo set in the constructor; it indexes the static ht_getParamTimestamp
	 * so that instances of this class keep separate profile read times.
	 */
	String thisInst = null;
	/**
	 * Processor count used as the divisor for CPU percent; collectMeasures replaces a zero with 2
	 * before dividing.
	 */
	int numberOfProcessors=1;
	/**
	 * Set once TPFID returns null or no rows; from then on populateProfileParams skips TPFID for
	 * this object and takes every count from profile parameters.
	 */
	public boolean tpfidFlag = false;
	/**
	 * The seven DD tables map an expanded type name to a list of detail rows for processes found
	 * in that state. They are filled in collectMeasures and emptied only by freeTest, so rows from
	 * successive cycles accumulate.
	 */
	public Hashtable onHoldDDHashtable = new Hashtable();
	public Hashtable stoppedDDHashtable = new Hashtable();
	public Hashtable totalDumpsDDHashtable = new Hashtable();
	public Hashtable cpuDDHashtable = new Hashtable();
	public Hashtable runningDDHashtable = new Hashtable();
	public Hashtable privmodeDDHashtable = new Hashtable();
	public Hashtable longRunningDDHashtable = new Hashtable();
	
	/**
	 * Rebuilt by computeMeasures each cycle; maps expanded type names, plus Dispatcher, to lists
	 * indexed by the slot constants below.
	 */
	protected Hashtable jco2MeasureHashtable = new Hashtable();
	
	/**
	 * US locale formatter shared by formatValue, so the decimal separator is a dot whatever the
	 * default locale is.
	 */
	private static DecimalFormat df = (DecimalFormat)NumberFormat.getNumberInstance( Locale.US );
	
	
	
	/**
	 * Last CPU minutes per process key such as DIA_3; a missing entry makes the first reading of a
	 * process count as 0% busy.
	 */
	Hashtable prevCpuValues = new Hashtable();
	
	/**
	 * Last cumulative dump count per process key; the difference to the current count gives the
	 * new dumps of a cycle.
	 */
	Hashtable prevDumpValues = new Hashtable();
	
	
	/**
	 * Long-running threshold in minutes per type abbreviation (DIA, BGD, ...), filled by
	 * parseAndUpdateCutoff in the constructor and read against WP_TYP.
	 */
	Hashtable cutoffTbl = new Hashtable();
	
	/**
	 * Monitor for setting fieldSep in the constructor; being static, every instance locks the same
	 * object.
	 */
	private static String syncLock = new String("x") ;
	
	/**
	 * MEAS_CNT zeros; each type gets its own copy at the start of collectMeasures so its counters
	 * can be incremented from 0.
	 */
	ArrayList defaultList = new ArrayList();

	
	/**
	 * Shared placeholder lists: NAMeasList (all -1.0) replaces every standard type when a step
	 * fails, and WPNAMeasList (-5.0, with TOTAL_CONFIG 0.0) replaces types that have no processes.
	 */
	public static final ArrayList NAMeasList = new ArrayList();
	public static final ArrayList WPNAMeasList = new ArrayList();
	
	
	/**
	 * utcDtFrmt formats the request time, utcDtFrmtnew parses its date part back, and newDtFrmt
	 * parses the eight-digit BTCOMSET dates; the three must agree with the substrings taken in
	 * populateProfileParams.
	 */
	public static SimpleDateFormat utcDtFrmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss") ;
	public static SimpleDateFormat utcDtFrmtnew = new SimpleDateFormat("dd.MM.yyyy") ;
	public static SimpleDateFormat newDtFrmt = new SimpleDateFormat("yyyyMMdd");
	
	/**
	 * Time of the last completed profile read per thisInst key, written at the end of
	 * populateProfileParams.
	 */
	private static Hashtable ht_getParamTimestamp = new Hashtable();
	
	public ArrayList ExpoptModeArrList = new ArrayList();
	
	/**
	 * Slot indices into each measure list. They are not final, so the static initializer below
	 * depends on their being declared above it.
	 */
	protected static int WAIT_COUNT = 0;
	protected static int WAIT_PERCENT = 1;
	protected static int HOLD_COUNT = 2;
	protected static int HOLD_PERCENT = 3;
	protected static int PRIV_COUNT = 4;
	protected static int PRIV_PERCENT = 5;
	protected static int RUN_COUNT = 6;
	
	protected static int STOP_COUNT = 7;
	protected static int TOTAL_COUNT = 8;
	protected static int DUMPS_COUNT = 9;
	protected static int CPU_PERCENT = 10;
	protected static int WAIT_REQ = 11;
	protected static int QUEUE = 12;
	
	protected static int LONGRUN_COUNT = 13;
	protected static int CURR_ALLOWED = 14;
	protected static int TOTAL_CONFIG = 15;
	protected static int USED_DYN = 16;
	protected static int FREE_DYN = 17;
	protected static int RESERVED = 18;
	
	protected static int USED_DYN_OTHER = 19;
	protected static int TOT_DYN = 20;
	protected static int MAX_CREATABLE = 21;
	protected static int CONF_FREE = 22;
	protected static int DYNRES_FREE = 23;
	
	
	/**
	 * When true, negative dynamic counts are logged. It is set at construction and again once more
	 * than an hour has passed since lngstarttime, and cleared at the end of each successful
	 * collectMeasures.
	 */
	boolean blnNegativeWorkProcess = false;
	long lngstarttime = 0;
	
	
	
	/**
	 * Configured counts per type from TPFID or profile parameters; through parseParamVal a value
	 * that is not an integer gives -1 and DEFAULT gives 0.
	 */
	private int PP_NUM_DIA = 0;
	private int PP_NUM_BTC = 0;
	private int PP_NUM_ENQ = 0;
	private int PP_NUM_UP = 0;
	private int PP_NUM_UP2 = 0;
	private int PP_NUM_SPO = 0;
	private int PP_NUM_RES = 0;
	private int PP_NUM_MAX = 0;
	/**
	 * Dynamic work processes not tied to a type; 5 until populateProfileParams derives it as the
	 * maximum minus all configured counts.
	 */
	private int NUM_DYNAMIC = 5;
	
	/**
	 * Highest count each type can reach: the configured count plus, for dialog and both update
	 * types, the dynamic pool (dialog also adds the reserved ones).
	 */
	private int MAX_NUM_DIA = 0;
	private int MAX_NUM_BTC = 0;
	private int MAX_NUM_ENQ = 0;
	private int MAX_NUM_UP = 0;
	private int MAX_NUM_UP2 = 0;
	private int MAX_NUM_SPO = 0;
	
	
	/**
	 * Instance name sent as SRVNAME to TH_WPINFO; re-read at the start of every computeMeasures.
	 */
	String strInstName = "";
	/**
	 * Profile refresh interval in milliseconds, one hour (3,600,000 ms) until the constructor
	 * derives it from 'Parameter query frequency(mins)'.
	 */
	private double profileParamRefreshMillis = 60.0 * 60 * 1000;
	
	/**
	 * Length of every measure list; indices 0 to 23 match the slot constants above.
	 */
	private static int MEAS_CNT = 24;
	
	
	/**
	 * Maps TH_WPINFO type abbreviations to the keys of jco2MeasureHashtable; collectMeasures and
	 * addQueueMeasures use an unmapped abbreviation as its own key.
	 */
	public static final Hashtable WPTypExpansionTbl = new Hashtable();
	static
	{
		WPTypExpansionTbl.put("BGD","Background");
		WPTypExpansionTbl.put("DIA","Dialog");
		WPTypExpansionTbl.put("ENQ","Enqueue");
		WPTypExpansionTbl.put("NOWP","Dispatcher");
		WPTypExpansionTbl.put("SPO","Spool");
		WPTypExpansionTbl.put("UP2","Update 2");
		WPTypExpansionTbl.put("UPD","Update");
		
		// MEAS_CNT is declared above this block, so it already holds 24 here; declared below, it
		// would still be 0 and both lists would stay empty.
		for ( int i = 0; i < MEAS_CNT; i++)
		{
			NAMeasList.add( new Double(-1.0 ));
		}
		
		for ( int i = 0; i < MEAS_CNT; i++)
		{
			WPNAMeasList.add( new Double(-5.0) );
		}
		
		WPNAMeasList.set(TOTAL_CONFIG,new Double(0.0));	
		
	}
	
	/**
	 * Column lists for getTblData; their order fixes the row indices read in
	 * populateProfileParams, 0 to 9 for TPFID and 0 to 5 for BTCOMSET.
	 */
	public static final ArrayList fieldNamesList;
	public static final ArrayList fieldNamesListMsg;
	
	static
	{
		// TPFID fields
		fieldNamesList = new ArrayList();
		fieldNamesList.add("WPNODIA");
		fieldNamesList.add("WPNOVB");
		fieldNamesList.add("WPNOBTC");
		fieldNamesList.add("WPNOENQ");
		fieldNamesList.add("WPNOSPO");
		fieldNamesList.add("WPNO");
		fieldNamesList.add("WPNOBTCA");
		fieldNamesList.add("WPNOV2");
		fieldNamesList.add("WPNORES");
		fieldNamesList.add("WPMAXNO");
		
		// BTCOMSET fields
		fieldNamesListMsg = new ArrayList();
		fieldNamesListMsg.add("STARTDATE");
		fieldNamesListMsg.add("STARTTIME");
		fieldNamesListMsg.add("ENDDATE");
		fieldNamesListMsg.add("ENDTIME");
		fieldNamesListMsg.add("MODENAME");
		fieldNamesListMsg.add("SETTYPE");
	}
	
	/**
	 * Joins fieldNamesList with commas, giving WPNODIA,WPNOVB,...,WPMAXNO. The last name is
	 * appended after the loop so no trailing comma appears, which needs a non-empty list.
	 */
	private String getFldCSV()
	{
		StringBuffer buf = new StringBuffer();
		int cnt = 0;
		for ( cnt = 0; cnt < fieldNamesList.size() - 1; cnt++ )
				{
					buf.append((String)fieldNamesList.get(cnt)).append(",");
					
				}
			buf.append((String)fieldNamesList.get(cnt));
		printOut("DEEP DEBUG : fields CSV is " + buf.toString());
		return buf.toString();
	}
	
	
	// field names for BTCOMSET
	private String getFldBTCOMSET()
	{
		// Same comma join for the six BTCOMSET columns, giving STARTDATE,STARTTIME,...,SETTYPE.
		StringBuffer buf = new StringBuffer();
		int cnt = 0;
		for ( cnt = 0; cnt < fieldNamesListMsg.size() - 1; cnt++ )
				{
					buf.append((String)fieldNamesListMsg.get(cnt)).append(",");
					
				}
			buf.append((String)fieldNamesListMsg.get(cnt));
		printOut("DEEP DEBUG : fields CSV is " + buf.toString());
		return buf.toString();
	}
	
	

	

	/**
	 * Reads instance settings, the shared DD separator, long-running cutoffs and the profile
	 * refresh interval; no remote call is made until computeMeasures.
	 */
	public AsAbapWorkJco2Test(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		
		numberOfProcessors=findNumProcessors();
		
		strInstName = getInstanceName();
		
		thisInst = reportingName + ":" + portNo;
		// fieldSep is set only while empty; the second check inside the lock keeps a thread that
		// waited on syncLock from building another EgTesterInfo.
		if ( fieldSep.length() == 0 )
		{
			synchronized( syncLock )
			{
				if ( fieldSep.length() == 0 )
				{
					EgTesterInfo testerInfo = new EgTesterInfo("agent");
					fieldSep = testerInfo.getDDSeparator1();
				}
			}
		}
		
		// initialize base measures list for all the wp info. here information 
		// comes from the TH_WPINFO function which needs to be specified here
		for ( int i = 0; i < MEAS_CNT; i++ )
		{
			defaultList.add( new Double(0.0) );
		}	
		// Cutoffs are stored in minutes. Minute parameters use factor 1, and the BGD parameter is
		// in hours and uses 60, so a value of 2 becomes 120. Defaults are stored unscaled, so the
		// BGD default of 24 * 60 is already 1440 minutes.
		parseAndUpdateCutoff ( "Long_running_DIA_step(mins)", "DIA",  new Double(10.0), 1 ); 
		parseAndUpdateCutoff ( "Long_running_BGD_step(hrs)", "BGD",  new Double(24.0 * 60), 60 ); 
		parseAndUpdateCutoff ( "Long_running_ENQ_step(mins)", "ENQ",  new Double(60.0) , 1 );
		parseAndUpdateCutoff ( "Long_running_SPO_step(mins)", "SPO",  new Double(5.0), 1 );
		parseAndUpdateCutoff ( "Long_running_UPD_step(mins)", "UPD",  new Double (5.0), 1 );
		parseAndUpdateCutoff ( "Long_running_UP2_step(mins)", "UP2",  new Double(5.0), 1 );
		// A missing or unparsable frequency falls back to 60 minutes, with the parse error logged.
		String tmp = getValueForParam("Parameter query frequency(mins)");
		double profileParamRefreshMins = 0;
		if ( tmp == null )
		{
			profileParamRefreshMins = 60;
		}
		else
		{
			try
			{
				profileParamRefreshMins = Double.parseDouble(tmp);
			}
			catch ( Exception ex )
			{
				printOut ("Error parsing parameter value " + tmp 
							+ " for 'Parameter query frequency(mins)' : " + ex.toString() );
				logToErrorFile("Error",reportingName + ":" + entity
									,"Error parsing parameter value " + tmp 
							+ " for 'Parameter query frequency(mins)' : " + ex.toString());
				
				
				profileParamRefreshMins = 60;
				
			}
		}
		// Minutes to milliseconds: a frequency of 15 becomes 60 * 15 * 1000 = 900,000 ms.
		profileParamRefreshMillis = (60.0 * profileParamRefreshMins * 1000.0);
		// Starts the one-hour window so that the first cycle logs any negative dynamic counts.
		blnNegativeWorkProcess = true;
		lngstarttime = System.currentTimeMillis();
		printOut("profileParamRefreshMins = " + profileParamRefreshMins + " and profileParamRefreshMillis = " + profileParamRefreshMillis );
	}
	
	/**
	 * Stores a cutoff in cutoffTbl under wpType: the parsed parameter times factor, or the
	 * unscaled default when the parameter is missing or not a number. Every path puts a value, so
	 * each listed type has a threshold.
	 */
	void parseAndUpdateCutoff( String paramName, String wpType, Double defaultCutoff, int factor)
	{
		Double cutoff = null;
		String cutoffTMP = getValueForParam(paramName);
		
		if ( cutoffTMP == null )
		{
			 
			printOut("Warning : Value missing for cutoff param " + paramName + ". using default " + defaultCutoff );
			logToErrorFile("WARNING",entity,"Warning : Value missing for cutoff param  " + paramName + ". using default " + defaultCutoff );
			cutoff = defaultCutoff;
			cutoffTbl.put( wpType, cutoff );
			return;
		}
		else
		{
			cutoff = null;
			double tmp = 0.0;
			try
			{
				tmp = Double.parseDouble(cutoffTMP);
				cutoff = new Double( tmp * factor );
				printOut("Got cutoff value " + cutoff.toString() + " for param " + paramName);
				cutoffTbl.put( wpType, cutoff );
			}
			catch( Exception ex )
			{
				printOut ("ERROR : Error parsing long running cutoff value " + cutoffTMP + " for param " + paramName + ". using default " + defaultCutoff );
				logToErrorFile("ERROR",entity,"ERROR : Error parsing long running cutoff value " + cutoffTMP + " for param " + paramName + ". using default " + defaultCutoff);
				cutoff = defaultCutoff;
				cutoffTbl.put( wpType, cutoff );
			}
		}
	}
	
	
	
	
	/**
	 * Returns the time one measurePeriod ago as dd.MM.yyyy HH:mm:ss; populateProfileParams splits
	 * it at the single space into date and time.
	 */
	private String requestCreatedTimeStamp()
	{
		long cutOffTime = 0;
		Date d = null;
		
		cutOffTime = System.currentTimeMillis() - measurePeriod ;
		d = new Date(cutOffTime);
		String date = utcDtFrmt.format(d);
		
		printOut(" DEBUG  :  date  :"  + date);
		return date;
	}
	
	//put the profile values etc. here
	private void populateProfileParams()
	{
		
		// Picks the operation mode from BTCOMSET, reads the work-process counts for it from TPFID
		// or from profile parameters, and writes configured, dynamic and maximum counts into the
		// measure lists collectMeasures has already put for this cycle.
		String opmode = "rdisp/wp_max_no,rdisp/wp_no_btc," +
		"rdisp/wp_no_dia," +
		"rdisp/wp_no_enq," +
		"rdisp/wp_no_spo," +
		"rdisp/wp_no_vb," +
		"rdisp/wp_no_vb2," +
		"rdisp/wp_no_restricted";
		
		Hashtable paramName1 = getParamValues(opmode);
		
		
		// Returns early when no profile values come back, leaving PP_NUM_*, the dynamic pool and
		// the read timestamp as they were.
		if (paramName1 == null || paramName1.size() == 0 )
		{
			printOut("Could not get profile parameter values" );
			return;
		}
		
		String currentRequestTime = requestCreatedTimeStamp();
		System.out.println("currentRequestTime  value is  :"  + currentRequestTime);
		
		String settype1 = "( SETTYPE = 'E' ";
		String settype2 = "OR SETTYPE = 'N' )";
		// timevalue is the date part and reqtime the HH:mm:ss part. Only the first two characters
		// of each time are compared below, so windows are matched by hour.
		String timevalue = currentRequestTime.substring(0, currentRequestTime.indexOf(" "));
		String reqtime = currentRequestTime.substring(currentRequestTime.indexOf(" ") + 1 );
		ArrayList opmodemeas = new ArrayList();
		opmodemeas.add(settype1);
		opmodemeas.add(settype2);
		
		ArrayList tblopmode = null;
		
		tblopmode = getTblData("BTCOMSET", getFldBTCOMSET(), opmodemeas);
		printOut("getopModeNameList table data is : ");
		printOut(String.valueOf(tblopmode));
		ArrayList optmodetbl = new ArrayList();
		
		String optmodename = "";
		
		for (int i = 0; tblopmode != null && i < tblopmode.size(); i++ )
		{
			ArrayList optmodetblrow = (ArrayList)tblopmode.get(i);
			String bgndatetemp = optmodetblrow.get(0).toString();
			String bgntimetemp = optmodetblrow.get(1).toString();
			String enddatetemp = optmodetblrow.get(2).toString();
			String endtimetemp = optmodetblrow.get(3).toString();
			String optmodenametemp = optmodetblrow.get(4).toString();
			String settypetemp = optmodetblrow.get(5).toString();
			
			
			if(settypetemp.equals("E"))
			{
				
				if(bgndatetemp != null && !bgndatetemp.equals("") &&
					enddatetemp != null && !enddatetemp.equals("") &&
					bgntimetemp != null && !bgntimetemp.equals("") &&
					endtimetemp != null && !endtimetemp .equals("") 	)
				{
					
					String dummydate1 = bgndatetemp ;
					String dummydate2 = enddatetemp ;
					
					try
					{
						Date date1 = newDtFrmt.parse(dummydate1);
						Date date2 = newDtFrmt.parse(dummydate2);
						
						SimpleDateFormat sdf = utcDtFrmtnew ;
						Date dt2 = sdf.parse(timevalue);
						// timemin1 is reqtime one hour ahead, wrapping 23 to 00: 09:15:00 gives
						// 10:15:00 and 23:40:10 gives 00:40:10. An exception window that starts in
						// the next hour is therefore already recorded.
						String timemin1 = "";
						if(reqtime.substring(0, 2).equals("23"))
							timemin1 = "00" + reqtime.substring(2);
						else
						{
							long tmpInt = Long.parseLong(reqtime.substring(0, 2)) + 1;
							String tmp = String.valueOf(tmpInt);
							if(tmp.length() < 2)
								tmp = "0" + tmp;
							timemin1 = tmp + reqtime.substring(2);
						}
						
						// An exception row counts only when the request date lies between its
						// start and end dates, both inclusive.
						if(date1.getTime() <= dt2.getTime() && dt2.getTime() <= date2.getTime())
						{
							// There are two window shapes. In a same-day window the begin hour is
							// at most the end hour. A window crossing midnight has begin at least
							// end and matches an hour past begin or before end, so begin 22 and
							// end 06 match hour 03.
							if(Long.parseLong(bgntimetemp.substring(0, 2)) <= Long.parseLong(endtimetemp.substring(0,2)) && 
								Long.parseLong(bgntimetemp.substring(0, 2)) <=Long.parseLong(timemin1.substring(0,2)) && 
								Long.parseLong(timemin1.substring(0,2)) <= Long.parseLong(endtimetemp.substring(0,2)))
							{
								// contains() keeps repeated cycles from adding the same exception
								// entry twice.
								if(ExpoptModeArrList.size() == 0)
									ExpoptModeArrList.add(bgndatetemp + "@@" + bgntimetemp + "@@" + enddatetemp + "@@" + endtimetemp + "@@" + optmodenametemp);
								else
								{
									if(!ExpoptModeArrList.contains(bgndatetemp + "@@" + bgntimetemp + "@@" + enddatetemp + "@@" + endtimetemp + "@@" + optmodenametemp))
										ExpoptModeArrList.add(bgndatetemp + "@@" + bgntimetemp + "@@" + enddatetemp + "@@" + endtimetemp + "@@" + optmodenametemp);
								}
								
							}
							else if(Long.parseLong(bgntimetemp.substring(0, 2)) >= Long.parseLong(endtimetemp.substring(0,2)) && 
								(Long.parseLong(bgntimetemp.substring(0, 2)) <= Long.parseLong(timemin1.substring(0,2)) || 
								Long.parseLong(timemin1.substring(0,2)) <= Long.parseLong(endtimetemp.substring(0,2))))
							{
								if(ExpoptModeArrList.size() == 0)
									ExpoptModeArrList.add(bgndatetemp + "@@" + bgntimetemp + "@@" + enddatetemp + "@@" + endtimetemp + "@@" + optmodenametemp);
								else
								{
									if(!ExpoptModeArrList.contains(bgndatetemp + "@@" + bgntimetemp + "@@" + enddatetemp + "@@" + endtimetemp + "@@" + optmodenametemp))
										ExpoptModeArrList.add(bgndatetemp + "@@" + bgntimetemp + "@@" + enddatetemp + "@@" + endtimetemp + "@@" + optmodenametemp);
								}
							}
						}
					}
					catch (ParseException e)
					{
						// A bad date skips this row only; the stack trace is printed and the scan
						// goes on.
						e.printStackTrace();
					}
					
				}
				else
				{
					optmodename = "";
				}
				
			}
			else if(settypetemp.equals("N"))
			{
				// Normal-mode rows first look for a recorded exception that still applies. If one
				// does, its mode wins and the whole row scan stops.
				int flag = 0;
				if(ExpoptModeArrList.size() > 0)
				{
					for(int i1 = 0; i1 < ExpoptModeArrList.size(); i1++)
					{
						String tmp = ExpoptModeArrList.get(i1).toString();
						// StringTokenizer treats each @ as a delimiter and drops empty tokens, so
						// the five fields come back as long as none of them contains @.
						StringTokenizer st = new StringTokenizer(tmp, "@@");
						String bgn_dt = "";
						String bgn_tm = "";
						String end_dt = "";
						String end_tm = "";
						String optmode = "";
						long tmp2 = 0;
						long tmp3 = 0;
						
						while(st.hasMoreTokens())
						{
							bgn_dt = st.nextToken().toString();
							bgn_tm = st.nextToken().toString();
							end_dt = st.nextToken().toString();
							end_tm = st.nextToken().toString();
							optmode = st.nextToken().toString();
						}
						if(bgn_dt != null && !bgn_dt.equals("") &&
							end_dt != null && !end_dt.equals("") &&
							bgn_tm != null && !bgn_tm.equals("") &&
							end_tm != null && !end_tm .equals(""))
						{
							
							String dummybgndate = bgn_dt ;
							String dummyenddate = end_dt ;
							
							
							try
							{
								Date date1 = newDtFrmt.parse(dummybgndate);
								Date date2 = newDtFrmt.parse(dummyenddate);
								
								SimpleDateFormat sdf = utcDtFrmtnew ;
								Date dt2 = sdf.parse(timevalue);
								// An entry whose hour window has ended by reqtime is removed. The
								// break leaves the entry loop with flag still 0, so later rows
								// decide the mode.
								if(date1.getTime() <= dt2.getTime() || dt2.getTime() <= date2.getTime())
								{
									if(Long.parseLong(bgn_tm.substring(0, 2)) <= Long.parseLong(end_tm.substring(0,2)) && 
										Long.parseLong(reqtime.substring(0, 2)) >= Long.parseLong(end_tm.substring(0,2)) )
									{
										
										ExpoptModeArrList.remove(i1);
										break;
									}
									
									else if(Long.parseLong(bgn_tm.substring(0, 2)) >=  Long.parseLong(end_tm.substring(0,2)) && 
										Long.parseLong(end_tm.substring(0, 2)) <= Long.parseLong(reqtime.substring(0, 2)) && 
										Long.parseLong(reqtime.substring(0, 2)) < Long.parseLong(bgn_tm.substring(0, 2)) )
									{
										ExpoptModeArrList.remove(i1);
										break;
									}
								}
							}
							catch (ParseException e)
							{
								e.printStackTrace();
							}
							
						}
						// An entry whose window still holds at reqtime sets the mode and flag;
						// flag 1 then ends the BTCOMSET scan through the break below.
						if(Long.parseLong(bgn_tm.substring(0, 2)) <= Long.parseLong(end_tm.substring(0,2)) && 
							Long.parseLong(bgn_tm.substring(0, 2)) <= Long.parseLong(reqtime.substring(0, 2)) && 
							Long.parseLong(reqtime.substring(0,2)) <= Long.parseLong(end_tm.substring(0,2)))
						{
							flag = 1;
							optmodename = optmode;
							break;
						}
						else if(Long.parseLong(bgn_tm.substring(0, 2)) >= Long.parseLong(end_tm.substring(0,2)) && 
							(Long.parseLong(bgn_tm.substring(0, 2)) <= Long.parseLong(reqtime.substring(0, 2)) || 
							Long.parseLong(reqtime.substring(0,2)) <= Long.parseLong(end_tm.substring(0,2))))
						{
							flag = 1;
							optmodename = optmode;
							break;
						}
						
					}
					if(flag == 1)
					{
						// an active exception mode was found
						break;
					}
				}
				// Rows with dates, or with an empty time, go through the dated check, and the mode
				// is reset to empty when any of the four fields is empty. Rows with only times are
				// matched by hour alone in the branches further down.
				if((bgndatetemp != null && !bgndatetemp.equals("")) ||
					(enddatetemp != null && !enddatetemp.equals("")) ||
					bgntimetemp == null || bgntimetemp.equals("") ||
					endtimetemp.equals("") || endtimetemp == null)
				{
					if(bgndatetemp != null && !bgndatetemp.equals("") &&
						enddatetemp != null && !enddatetemp.equals("") &&
						bgntimetemp != null && !bgntimetemp.equals("") &&
						endtimetemp != null && !endtimetemp .equals("") 
						)
					{
						String dummydate1 = bgndatetemp ;
						String dummydate2 = enddatetemp ;
						
						try
						{
							Date date1 = newDtFrmt.parse(dummydate1);
							Date date2 = newDtFrmt.parse(dummydate2);
							
							SimpleDateFormat sdf = utcDtFrmtnew ;
							Date dt2 = sdf.parse(timevalue);
							if(date1.getTime() <= dt2.getTime() || dt2.getTime() <= date2.getTime())
							{
								// Later matching rows overwrite earlier ones, so without an active
								// exception the last normal row whose window holds the request
								// hour sets optmodename.
								if(Long.parseLong(bgntimetemp.substring(0, 2)) <= Long.parseLong(endtimetemp.substring(0,2)) && 
									Long.parseLong(bgntimetemp.substring(0, 2)) <=Long.parseLong(reqtime.substring(0,2)) && 
									Long.parseLong(reqtime.substring(0,2)) <= Long.parseLong(endtimetemp.substring(0,2)))
								{
									optmodename = optmodenametemp;
								}
								else if(Long.parseLong(bgntimetemp.substring(0, 2)) >= Long.parseLong(endtimetemp.substring(0,2)) && 
									(Long.parseLong(bgntimetemp.substring(0,2)) <= Long.parseLong(reqtime.substring(0,2)) || 
									Long.parseLong(reqtime.substring(0,2)) <= Long.parseLong(endtimetemp.substring(0,2))))
								{
									optmodename = optmodenametemp;
								}
							}
						}
						catch (ParseException e)
						{
							e.printStackTrace();
						}
						
					}
					else
					{
						optmodename = "";
					}
				}
				else if(Long.parseLong(bgntimetemp.substring(0, 2)) <= Long.parseLong(endtimetemp.substring(0,2)) && 
					Long.parseLong(bgntimetemp.substring(0, 2)) <=Long.parseLong(reqtime.substring(0,2)) && 
					Long.parseLong(reqtime.substring(0,2)) <= Long.parseLong(endtimetemp.substring(0,2)))
				{
					optmodename = optmodenametemp;
				}
				else if(Long.parseLong(bgntimetemp.substring(0, 2)) >= Long.parseLong(endtimetemp.substring(0,2)) && 
					(Long.parseLong(bgntimetemp.substring(0,2)) <= Long.parseLong(reqtime.substring(0,2)) || 
					Long.parseLong(reqtime.substring(0,2)) <= Long.parseLong(endtimetemp.substring(0,2))))
				{
					optmodename = optmodenametemp;
				}
			}
		}//for optmode selection done here
		
		// Builds the TPFID filter for the chosen mode, doubling single quotes in its name. The
		// parenthesis opened here and closed in the last element groups the three conditions.
		String bgnDateTime = "( BANAME = '"+optmodename.replace("'", "''")+"'";
		ArrayList bgnselect = new ArrayList();
		bgnselect.add(bgnDateTime);
		bgnselect.add("AND SYSNR = '" + getValueForParam("sysno") + "'");
		bgnselect.add("AND NOT STATUS = 'X')");
		
		ArrayList topts = null;
		if(!tpfidFlag) //skip the table once polling it has failed
		{
			topts = getTblData("TPFID", getFldCSV(), bgnselect );
			printOut("TPFID data = " + topts);
		}
		
		// An empty or failed result sets tpfidFlag, so TPFID is not asked again for this object.
		if(topts == null || topts.size() == 0)
		{
			tpfidFlag = true; //turn on flag to prevent table poll from this time onwards.
			printOut("Data polling issue from TPFID table. Using RFM instead");
		}
		
		
		
		
		String WPNODIA = "0";
		String WPNOVB = "0";
		String WPNOBTC = "0";
		String WPNOENQ = "0";
		String WPNOSPO = "0";
		String WPNO = "0"; //total work processes 
		String WPNOBTCA = "0"; //active background processes
		String WPNOV2 = "0";
		String WPNORES = "0";
		String WPMAXNO = "0";
		
		// The loop keeps the last row's values, but they are used only when exactly one row came
		// back.
		for ( int i = 0; ( topts != null ) && ( i < topts.size() ); i++ )
		{
			ArrayList optRec = (ArrayList)topts.get(i);
			WPNODIA = optRec.get(0).toString();
			WPNOVB = optRec.get(1).toString();
			WPNOBTC = optRec.get(2).toString();
			WPNOENQ = optRec.get(3).toString();
			WPNOSPO = optRec.get(4).toString();
			WPNO = optRec.get(5).toString();
			WPNOBTCA = optRec.get(6).toString();
			WPNOV2 = optRec.get(7).toString();
			WPNORES = optRec.get(8).toString();
			WPMAXNO = optRec.get(9).toString();
		}
		//get values from CONFIG ONLY IF WE DONT HAVE ANY VALUES FROM TPFID
	if(topts!=null && topts.size()==1)
	{
		// With one TPFID row each count comes from its column, falling back to the profile value
		// when that column is blank. A non-numeric column throws out to computeMeasures, which
		// then installs placeholder lists.
		PP_NUM_DIA = checkAndParseTblVal ( WPNODIA, "rdisp/wp_no_dia",paramName1 );
		PP_NUM_BTC = checkAndParseTblVal ( WPNOBTC, "rdisp/wp_no_btc",paramName1 );
		PP_NUM_ENQ = checkAndParseTblVal ( WPNOENQ, "rdisp/wp_no_enq",paramName1 );
		PP_NUM_SPO = checkAndParseTblVal ( WPNOSPO, "rdisp/wp_no_spo",paramName1 );
		PP_NUM_UP = checkAndParseTblVal ( WPNOVB, "rdisp/wp_no_vb",paramName1 );
		PP_NUM_UP2 = checkAndParseTblVal ( WPNOV2, "rdisp/wp_no_vb2",paramName1 );
		PP_NUM_RES = checkAndParseTblVal ( WPNORES, "rdisp/wp_no_restricted",paramName1 );
		PP_NUM_MAX = checkAndParseTblVal ( WPMAXNO, "rdisp/wp_max_no",paramName1 );
	}
	else  // get values from profile parameter if table does not get any values.
	{
		// Without exactly one TPFID row, all counts come from profile parameters.
		PP_NUM_DIA = parseParamVal ( "rdisp/wp_no_dia", paramName1 );
		PP_NUM_BTC = parseParamVal ( "rdisp/wp_no_btc", paramName1 );
		PP_NUM_ENQ = parseParamVal ( "rdisp/wp_no_enq", paramName1 );
		PP_NUM_SPO = parseParamVal ( "rdisp/wp_no_spo", paramName1 );
		PP_NUM_UP = parseParamVal ( "rdisp/wp_no_vb", paramName1 );
		PP_NUM_UP2 = parseParamVal ( "rdisp/wp_no_vb2", paramName1 );
		PP_NUM_RES = parseParamVal ( "rdisp/wp_no_restricted", paramName1 );
		PP_NUM_MAX = parseParamVal ( "rdisp/wp_max_no", paramName1 );
	}
		
		// A DEFAULT maximum parses to 0 and is replaced by the sum of all configured counts plus
		// 5, so the dynamic pool below comes out as 5.
		if ( PP_NUM_MAX == 0 )
		{
			PP_NUM_MAX = PP_NUM_DIA + PP_NUM_BTC + PP_NUM_ENQ +
						PP_NUM_SPO + PP_NUM_UP + PP_NUM_UP2 + PP_NUM_RES + 5;
			printOut("Configured Params : num max has 'default' value. Calculated value " + PP_NUM_MAX );
			
		}
		
		printOut("Configured Params:  Dia = " +  PP_NUM_DIA + ",Btc = " + PP_NUM_BTC
												+ ",Enq = " + PP_NUM_ENQ + ",Spo = " + PP_NUM_SPO
												+ ",Up = " + PP_NUM_UP + ",Up2 = " + PP_NUM_UP2
												+ ",Res = " + PP_NUM_RES + ",MAX = " + PP_NUM_MAX);
		
		// Example: DIA 10, BTC 3, ENQ 1, SPO 1, UPD 2, UP2 1, RES 1 and MAX 24 give NUM_DYNAMIC 5,
		// MAX_NUM_DIA 16, MAX_NUM_UP 7 and MAX_NUM_UP2 6.
		NUM_DYNAMIC = PP_NUM_MAX - PP_NUM_DIA - PP_NUM_BTC - PP_NUM_ENQ - PP_NUM_SPO - PP_NUM_UP - PP_NUM_UP2 - PP_NUM_RES;
		
		printOut("Derived param : Num Dynamic = " + NUM_DYNAMIC);
		
		MAX_NUM_DIA = PP_NUM_DIA + PP_NUM_RES + NUM_DYNAMIC;
		MAX_NUM_BTC = PP_NUM_BTC ;
		MAX_NUM_ENQ = PP_NUM_ENQ ;
		MAX_NUM_UP = PP_NUM_UP + NUM_DYNAMIC;
		MAX_NUM_UP2 = PP_NUM_UP2 + NUM_DYNAMIC;
		MAX_NUM_SPO = PP_NUM_SPO; // no dynamic processes for spool
		 
		
		// Lists are looked up, not created, so these values land only in lists already put for
		// this cycle.
		ArrayList localMeasList = (ArrayList)jco2MeasureHashtable.get("Dialog");
		if ( localMeasList != null )
		{
			localMeasList.set(MAX_CREATABLE , new Double( MAX_NUM_DIA ));
			
			localMeasList.set(TOTAL_CONFIG , new Double( PP_NUM_DIA ));
			
			localMeasList.set(TOT_DYN , new Double( NUM_DYNAMIC ));
			
			localMeasList.set(RESERVED , new Double( PP_NUM_RES ));
			
			
			
		}
	   
		localMeasList = (ArrayList)jco2MeasureHashtable.get("Background");
		if(localMeasList!=null)
		{	
			localMeasList.set(MAX_CREATABLE , new Double( MAX_NUM_BTC ));
			
			localMeasList.set(TOTAL_CONFIG , new Double( PP_NUM_BTC ));
			
			// Background, Enqueue and Spool have no dynamic or reserved share, so those slots get
			// NaDbl and their currently allowed count is the configured count.
			localMeasList.set(TOT_DYN , NaDbl );
			localMeasList.set(RESERVED , NaDbl );
			localMeasList.set(CURR_ALLOWED , new Double( PP_NUM_BTC ));
		}
		
		localMeasList = (ArrayList)jco2MeasureHashtable.get("Enqueue");
		if(localMeasList!=null)
		{	
			localMeasList.set(MAX_CREATABLE , new Double( MAX_NUM_ENQ ));
			
			localMeasList.set(TOTAL_CONFIG , new Double( PP_NUM_ENQ ));
			
			localMeasList.set(TOT_DYN , NaDbl );
			localMeasList.set(RESERVED , NaDbl );
			localMeasList.set(CURR_ALLOWED , new Double( PP_NUM_ENQ ));
		}
		
		localMeasList = (ArrayList)jco2MeasureHashtable.get("Spool");
		if(localMeasList!=null)
		{	
			localMeasList.set(MAX_CREATABLE , new Double( MAX_NUM_SPO ));
			
			localMeasList.set(TOTAL_CONFIG , new Double( PP_NUM_SPO ));
			
			localMeasList.set(TOT_DYN , NaDbl);
			localMeasList.set(RESERVED , NaDbl );
			localMeasList.set(CURR_ALLOWED , new Double( PP_NUM_SPO ));
		}
		
		localMeasList = (ArrayList)jco2MeasureHashtable.get("Update");
		if( localMeasList!=null )
		{
			localMeasList.set(MAX_CREATABLE , new Double( MAX_NUM_UP ));
			
			localMeasList.set(TOTAL_CONFIG , new Double( PP_NUM_UP ));
			
			localMeasList.set(TOT_DYN , new Double( NUM_DYNAMIC ));
			
			localMeasList.set(RESERVED , NaDbl );
		}
		
		localMeasList = (ArrayList)jco2MeasureHashtable.get("Update 2");
		if( localMeasList!=null)
		{
			localMeasList.set(MAX_CREATABLE , new Double( MAX_NUM_UP2 ));
			
			localMeasList.set(TOTAL_CONFIG , new Double( PP_NUM_UP2 ));
			
			localMeasList.set(TOT_DYN , new Double( NUM_DYNAMIC ));
			
			localMeasList.set(RESERVED , NaDbl );
		}
		
		printOut("After populating max allowed and total_config, jco2 Measure Hashtable = ");
		printOut(jco2MeasureHashtable.toString());
		
		// Recorded only when the method reaches its end, not after the early return above.
		ht_getParamTimestamp.put(thisInst, new Long(System.currentTimeMillis()));
	}
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Returns the table value as an int, or the profile value when the table field is null or
	 * blank; a non-numeric field throws NumberFormatException to the caller.
	 */
	int checkAndParseTblVal ( String tblVal, String paramName,Hashtable paramsHt )
	{
		int val = 0;
		if ( tblVal == null || tblVal.trim().equals("") )
		{
			printOut("Table value '" + tblVal + "' for param " + paramName + ". Trying profile param");
			val = parseParamVal ( paramName, paramsHt );
		}
		else
		{
			val = Integer.parseInt(tblVal);
		}
		return val;
	}
	
	/**
	 * Returns 0 for DEFAULT and the parsed integer otherwise. A missing value or one that is not
	 * an integer gives -1 with an error log, since Integer.parseInt also throws on null.
	 */
	int parseParamVal ( String paramName, Hashtable paramsHt )
	{
		int val = 0;
		String str = (String)paramsHt.get(paramName);
		if ( str != null && str.equalsIgnoreCase("DEFAULT") )
		{
			return 0;
		}
		
		try
		{
			val = Integer.parseInt(str);
		}
		catch ( Exception ex )
		{
			printOut("Exception while parsing value for parameter " + paramName + ", with value " + str );
			logToErrorFile("ERROR",entity+":"+reportingName,"Exception while parsing value for parameter " + paramName + ", with value " + str );
			val = -1;
		}
		
		return val;
	}
	
	
	
	/**
	 * Fills the per-type lists for one cycle and returns false when the connection, function
	 * creation or TH_WPINFO call fails, leaving computeMeasures to install placeholders. The steps
	 * run in order: fresh lists, configured counts, process rows, dynamic-pool split, then
	 * percentages.
	 */
	private boolean collectMeasures()
	{
		// Each type gets its own copy of defaultList, so increments never reach the shared
		// template.
		jco2MeasureHashtable.put("Dialog",new ArrayList(defaultList));
		jco2MeasureHashtable.put("Background",new ArrayList(defaultList));
		jco2MeasureHashtable.put("Enqueue",new ArrayList(defaultList));
		jco2MeasureHashtable.put("Spool",new ArrayList(defaultList));
		jco2MeasureHashtable.put("Update 2",new ArrayList(defaultList));
		jco2MeasureHashtable.put("Update",new ArrayList(defaultList));
		ArrayList ardis = new ArrayList();
		
		// More than an hour since the last reset turns logging of negative dynamic counts back on
		// for this cycle.
		if((System.currentTimeMillis()-lngstarttime)>3600000)
		{
			blnNegativeWorkProcess=true;
		}
		
		// Dispatcher gets -5 in every slot except WAIT_REQ and QUEUE (11 and 12), which start at 0
		// and are filled by addQueueMeasures.
		for(int intcount=0;intcount<11;intcount++)
		{
			ardis.add(new Double(-5));
		}
		for(int intcount=11;intcount<13;intcount++)
		{
			ardis.add(new Double(0));
		}
		for(int intcount=13;intcount<MEAS_CNT;intcount++)
		{
			ardis.add(new Double(-5));
		}
		jco2MeasureHashtable.put("Dispatcher",ardis);
		
		boolean getParams = true;
		Long l = (Long)ht_getParamTimestamp.get(thisInst);
		if ( l == null )
		{
			getParams = true;
		}
		else
		{
			long ts = l.longValue();
			long now = System.currentTimeMillis();
			if ( now - ts > profileParamRefreshMillis )
			{
				getParams = true;
			}
		}
		
		// populateProfileParams writes into the lists put above, so it has to run after them; run
		// earlier, its configured counts would be lost when the fresh lists replace the old ones.
		if ( getParams )
		{
			populateProfileParams();
		}
		
		JCO.Client cl = null;
		try
		{
			// Each early return releases the client first so the pool gets it back.
			cl = getConnection();
		}
		catch ( Exception ex )
		{
			printOut ("ERROR : Exception while getting connection from pool " + thisServer + " : " + ex.toString() );
			logToErrorFile("ERROR",entity + "  " + thisServer,"Exception while getting connection from pool " + thisServer + " : " + ex.toString());
			releaseClient(cl);
			return false;
		}
		
		//Getting all the workprocess information
		JCO.Function th_wpinfo = null ;
		
		th_wpinfo = createFunction("TH_WPINFO");
		if ( th_wpinfo == null )
		{
			releaseClient(cl);
			return false;
		}
				
		JCO.Table wpList;
		
		long b = System.currentTimeMillis();
		try
		{
			JCO.ParameterList importParams = th_wpinfo.getImportParameterList();
			printOut("Getting work process measures for instance " + strInstName );
			importParams.setValue(strInstName,"SRVNAME");
			importParams.setValue("01","WITH_CPU");
			executeFunction(th_wpinfo, cl, false);
		}
		catch ( Exception ex )
		{
			printOut("Error : Exception while executing TH_WPINFO : " + ex.toString());
			logToErrorFile("ERROR",entity,"Error : Exception while executing TH_WPINFO : " + ex.toString());
			ex.printStackTrace();
			releaseClient(cl);
			return false;
		}
		printOut("DEBUG : TH_WPINFO successfully executed in " + ( System.currentTimeMillis() - b )+ " ms." );
		
		String wptyp = ""; //work process type
		String wpno = ""; //work process number
		String pid = ""; //pid
		
		double cputimeVal = 0;
		double dumps = 0;
		String dumpsMeasure = "";
		double b_prog = 0;
		double ms = 0;
		String report = "";
		String tabName = "";
		String action = "";
		String status = "";
		
		
		// Bucket this only by work process type. the work process no. and pid are replaced by index and 'Not Available' respectively
		double cpuBusy = 0;
		
		double totalCpuBusy = 0;
		String curr_cpu_proc = "";
		int resCount = 0;
		//Getting Work process details
		wpList = th_wpinfo.getTableParameterList().getTable("WPLIST");
		int numRows = wpList.getNumRows();
		printOut("DEBUG   :  number of work processes is " + numRows);
		StringBuffer _sb = null;
		String dno = "";
		String wpstatus = "";
		String jcostatus = "";
		String uname = "";
		String system = "";
		String reflninfo = "";
		String tstname = "";
		
		int listcount = 0;
		int intuname = 0;
		int reflninfoint = 0;
		int tstnameint = 0;
		double durationtime = 0;
		double shortdettime = 0;
		double autheltime = 0;
		
		// Each row is one work process. Counts go into the list of its expanded type, and detail
		// rows go into the DD tables by state.
		for ( int j = 0; j < numRows; j++ )
		{
			double dumpsTotal = 0;
			dumpsMeasure = "0";
			
			wpList.setRow(j);
			
			boolean onHoldflag = false; 
			boolean stoppedflag = false;
			boolean dumpsflag = false;
			boolean blncpuflag = false;
			boolean runningflag = false;
			boolean privflag = false;
			
			boolean longRunFlag = false;
			
			_sb = new StringBuffer();
			
			wptyp = wpList.getString("WP_TYP");
			// Rows without a type are logged and skipped, so they add to no count.
			if (wptyp == null || wptyp.trim().length() == 0) 
			{
				printOut("Error : work process type is null or empty!");
				logToErrorFile("Error",entity,"work process type is null or empty!");
				continue;
			}
			else {
				
				String info = (String)WPTypExpansionTbl.get(wptyp);
				// An unknown abbreviation becomes its own key with a fresh zero list, so its
				// processes are still counted.
				if(info == null)
				{ 
					printOut("Warning : could not find mapping for work process type abbreviation : " + wptyp );
					info = wptyp ; 
					if ((ArrayList)jco2MeasureHashtable.get(info) == null)
						jco2MeasureHashtable.put(info,new ArrayList(defaultList));
				}
				
				printOut("Mapped info is " + info);
				
				ArrayList measureList = (ArrayList)jco2MeasureHashtable.get(info);
				
				// Rows are counted only when the list length equals the inherited measureCount;
				// otherwise the row is only logged.
				if ( measureList == null || measureList.size() != measureCount )
				{
					printOut("Error : Measure List for info " + info + " is null or its size is less than the measures count: " + measureList);
				}
				else
				{
					wpno = wpList.getString("WP_NO");
					
					// unique key per work process
					if ( wpno == null || wpno.trim().length() == 0 )
					{
						// Falls back to the row index when WP_NO is blank, giving DIA_7 for row 7.
						// The same key also indexes the dump baseline.
						curr_cpu_proc = wptyp + "_" + j;
						
					}
					else
					{
						curr_cpu_proc = wptyp + "_" + wpno;
						
					}
					
					pid = wpList.getString("WP_PID");
					
					pid = pid.trim();
					if ( pid == null || pid.trim().length() == 0 )
					{
						pid = "Not Available";
					}
					
					cputimeVal = 0.0;
					
					String cputime = wpList.getString("WP_CPU");
					if ( cputime == null || cputime.trim().length() == 0 )
					{
						cputime = "0";
					}
					
					cpuBusy = 0.0;
					// WP_CPU arrives as minutes:seconds and is converted to minutes, so 2:30 gives
					// 2.5.
					cputimeVal = getMinsFromCPUDuration(cputime);
					
					
					
					double prev = -1 ; //Default to -1 initially so that we can ignore first pass!
					double _tmp3 = 0;
					
					Double prevDbl = (Double)prevCpuValues.get(curr_cpu_proc);
					if(prevDbl != null)
						prev = prevDbl.doubleValue();
					
					
					// A first sighting (prev -1) or a reading below the previous one records 0%
					// busy instead of a delta.
					if(cputimeVal < 0 || prev < 0 || cputimeVal < prev)
					{
						printOut("DEBUG : AsAbapWorkTest : Cpu diff is less than previous CPU value. CPU =  " + cputimeVal + ", Prev CPU = " + prev + " for info " + wptyp);
						cpuBusy = 0;
					}
					else
					{
						double _tmp2 = cputimeVal - prev;
						
						if(numberOfProcessors == 0)
							numberOfProcessors = 2 ; //atleast 2 cpus otherwise zero divide.
						if(measurePeriod == 0)
							measurePeriod = 1000*60*5;//five mins
						
						// CPU time is in minutes while measurePeriod is in milliseconds and is
						// converted to minutes here. For example, a 1.5-minute delta over a
						// 300000 ms period on 4 processors gives 1.5 / (5 * 4) = 0.075, which
						// becomes 7.5 after the *100.
						_tmp3 = _tmp2 / ( ((double)measurePeriod / 60000.0) * numberOfProcessors ) ;
						cpuBusy = _tmp3 * 100 ;
					}	
					
					// The stored baseline is the raw reading, so a rejected sample still leaves
					// the current value as the next baseline.
					prevCpuValues.put(curr_cpu_proc,new Double(cputimeVal));
					// CPU percent is summed over all processes of the type, so four dialog
					// processes at 7.5 each give 30.
					totalCpuBusy = Double.parseDouble(measureList.get(CPU_PERCENT).toString()) + cpuBusy;
					
					if(cpuBusy > 0)
					{
						blncpuflag = true;
					}
					
					dumpsMeasure = wpList.getString("WP_DUMPS");
					if ( dumpsMeasure == null || dumpsMeasure.trim().length() == 0 )
					{
						dumpsMeasure = "0";
					}
					try
					{
						dumps = Double.parseDouble(dumpsMeasure);
						double prevDumps = 0;
						Double aVal = (Double)prevDumpValues.get(curr_cpu_proc);
						if ( aVal != null )
						{
							prevDumps = aVal.doubleValue();
						}
						// New dumps are the current count minus the last one seen. An unseen
						// process has baseline 0, so on its first cycle its whole count counts as
						// new.
						double dumpsCount = dumps - prevDumps;
						if ( dumpsCount > 0 )
						{
							printOut("DEBUG : Got new dumps from work process " + curr_cpu_proc + " : " + dumpsCount + ". Previous dumps = " + prevDumps + " and current dumps = " + dumps);
							dumpsflag = true;//add to display list
							dumpsTotal = Double.parseDouble(measureList.get(DUMPS_COUNT).toString()) + dumpsCount;
							
						}
						prevDumpValues.put(curr_cpu_proc, new Double(dumps));
						
						
					}
					catch ( Exception ex )
					{
						printOut ("ERROR: Exception parsing dumpsMeasure string dumps " + dumpsMeasure + " for info " + wptyp + " : " + ex.toString() );
						logToErrorFile("ERROR:",entity,"Exception parsing dumpsMeasure string dumps " + dumpsMeasure + " for info " + wptyp + " : " + ex.toString());
						// A failed parse seeds a 0 baseline only if none exists, keeping an
						// earlier good value.
						if ( (Double)prevDumpValues.get(curr_cpu_proc) == null )
						{
							prevDumpValues.put(curr_cpu_proc,new Double(0.0));
						}
					}
					
					uname = wpList.getString("WP_BNAME").trim();
					if(uname == null || uname.trim().length() == 0 )
					{
						uname = "Not Available";
						
					}
					
					
					reflninfo = wpList.getString("WP_REPORT");
					if ( reflninfo == null || reflninfo.trim().length() == 0 )
					{
						reflninfo = "Not Available";
					}
					tstname = wpList.getString("WP_TABLE").trim();
					if ( tstname == null || tstname.trim().length() == 0 )
					{
						tstname = "Not Available";
					}
					double e_time = 0 ;
					action = "Not Available";
					String completed = "Not Available";
					
					String tmp = wpList.getString("WP_ELTIME").trim();
					if ( tmp != null && tmp.length() != 0 )
					{
						try
						{
							e_time = Double.parseDouble(tmp);
							// WP_ELTIME is read as seconds and divided by 60: 900 becomes 15
							// minutes, which meets the DIA default cutoff of 10.
							e_time /= 60;
						}
						catch ( Exception ex )
						{
							printOut("Error while parsing elapsed time " + tmp + " for work process " + curr_cpu_proc + " : " + ex.toString() );
							logToErrorFile("ERROR",entity,"Error while parsing elapsed time " + tmp + " for work process " + curr_cpu_proc + " : " + ex.toString());
							tmp = 0 + "";
							action = "Not Available";
						}
					}
					ms = e_time;
					printOut("DEEP_DEBUG: Got elapsed time " + ms  + " minutes ( " + (ms*60) +" seconds) for info " + curr_cpu_proc);
					
					
					// Cutoffs are keyed by abbreviation, so a type with no cutoff entry never
					// counts as long running.
					Double t = (Double)cutoffTbl.get(wptyp);
					if ( t != null && ms >= t )
					{
						longRunFlag = true;
						printOut("DEEP_DEBUG: Got long running process " + curr_cpu_proc + " with elapsed minutes " + ms);
						Double oldCount = (Double)measureList.get(LONGRUN_COUNT);
						Double newLongrun = new Double(oldCount.doubleValue() + 1);
						measureList.set(LONGRUN_COUNT,newLongrun);
					}
					
					
					action = wpList.getString("WP_ACTION").trim();
					status = wpList.getString("WP_STATUS").trim();
					if(status == null)
						status = "UNKNOWN";
					String statusMeasure = status.trim().toUpperCase();
					jcostatus = wpList.getString("WP_ISTATUS").trim();
					if(jcostatus == null)
						jcostatus = "UNKNOWN CODE";
					completed = wpList.getString("WP_WAITING").trim();
					if ( completed == null || completed.length() == 0 )
					{
						completed = "Not Available";
					}
					// Every counted row adds 1 to TOTAL_COUNT whatever its status. That total
					// later drives the dynamic-pool split and the zero-process check in
					// computeMeasures.
					double newTotalCount = Double.parseDouble(measureList.get(TOTAL_COUNT).toString()) + 1;
					
					measureList.set(TOTAL_COUNT,new Double(newTotalCount));
					
					// The status text or the numeric WP_ISTATUS code picks the bucket; the first
					// matching branch wins, and starting processes count as running.
					if ( status.equalsIgnoreCase("STARTIN") || status.equalsIgnoreCase("STARTING") || jcostatus.equals("128") )
					{
						// Found a starting work process
						runningflag = true;//added for display of running wp
						double oldCount = 0;
						double newCount = 0;
						oldCount = Double.parseDouble(measureList.get(RUN_COUNT).toString());
						newCount = oldCount + 1;
						measureList.set(RUN_COUNT,new Double(newCount));
						printOut("WARNING : Found 'starting' work process. Clubbing it with running measure ");
					}
					else if ( status.equalsIgnoreCase("RUNNING") || jcostatus.equals("4") )
					{
						runningflag = true;//added for display of running wp
						double oldCount = 0;
						double newCount = 0;
						oldCount = Double.parseDouble(measureList.get(RUN_COUNT).toString());
						newCount = oldCount + 1;
						measureList.set(RUN_COUNT,new Double(newCount));
					}
					else if ( status.equalsIgnoreCase("WAITING") || jcostatus.equals("2") ) //wait status mapping with jcostatus
					{
						double oldCount = 0;
						double newCount = 0;
						oldCount = Double.parseDouble(measureList.get(WAIT_COUNT).toString());
						newCount = oldCount + 1;
						measureList.set(WAIT_COUNT,new Double( newCount ));
						// CONF_FREE takes the same running wait count, so it equals WAIT_COUNT
						// before the dynamic adjustment below changes WAIT_COUNT.
						measureList.set(CONF_FREE,new Double( newCount ));
					}
					else if ( (status.equalsIgnoreCase("STOPPED")) || jcostatus.equals("16") ) //off stopped status mapping with jcostatus
					{
						stoppedflag = true;
						 
						double oldCount = 0;
						double newCount = 0;
						oldCount = Double.parseDouble(measureList.get(STOP_COUNT).toString());
						newCount = oldCount + 1;
						measureList.set(STOP_COUNT,new Double( newCount ));
					}
					else if ( (status.equalsIgnoreCase("ON HOLD")) || jcostatus.equals("8") )
					{
						// There are 2 possible reasons for a work process to be ON HOLD:
						// Because it is waiting for "PRIV": because it is executing a priviledged
						// mode program and it has privilegde mode turned off
						// Because it is waiting at an enqueue "createLock" step...
						onHoldflag = true;
						double newCount = 0; 
						double oldCount = 0;
						oldCount = Double.parseDouble(measureList.get(HOLD_COUNT).toString());
						newCount = oldCount + 1;
						measureList.set(HOLD_COUNT,new Double( newCount ));
						// If we find PRIV -> anyway lets note it to raise an event
						if ( completed != null && completed.trim().equalsIgnoreCase("PRIV"))
						{
							oldCount = 0;
							newCount = 0;
							oldCount = Double.parseDouble(measureList.get(PRIV_COUNT).toString());
							newCount = oldCount + 1;
							measureList.set(PRIV_COUNT, new Double( newCount ));
							privflag = true;
						}
					}
					else if ( status.equalsIgnoreCase("RESERVED") || jcostatus.equals("64") )
					{
						printOut("DEEP_DEBUG : Found reserved");
						// Reserved processes are counted across all types and later added to the
						// dialog free count.
						resCount++;
					}
					
					
					
					if ( action == null || action.trim().length() == 0 )
					{
						action = "Not Available";
					}
					
					printOut ("Pre DD : cpu Busy = " + cpuBusy + ", dumpsMeasure = " + dumps );
					
					// header feeds ddLineToArrayList, whose second and third fields must parse as
					// numbers. header1 is the text row stored in the state tables and ends with an
					// extra '-' field.
					String header = pid + fieldSep + new Double(formatValue(cpuBusy)) + fieldSep + new Double(dumps) + fieldSep + uname + fieldSep + reflninfo + fieldSep + action + fieldSep + tstname + fieldSep + ms ;
					
					String header1 = pid + fieldSep + formatValue(cpuBusy).trim() + fieldSep + dumps + fieldSep + uname + fieldSep + reflninfo + fieldSep + action + fieldSep + tstname + fieldSep + ms + fieldSep + "-";
					printOut("Converted DD Line :" + header);	
					
					// The parsed row is copied for each sorted table, so appending the status
					// column to one copy leaves the other unchanged.
					ArrayList _tmpList = ddLineToArrayList( header ); //needed for cpu bucket.
					
					if ( onHoldflag )
					{
						ArrayList curr_cpu_proc_list = (ArrayList)onHoldDDHashtable.get(info);
						if(curr_cpu_proc_list == null )
						{
							curr_cpu_proc_list = new ArrayList();
							onHoldDDHashtable.put(info,curr_cpu_proc_list);
						}
						
						curr_cpu_proc_list.add(header1) ;//add to dd
					}
					if ( stoppedflag ) //stopped mapping with jcostatus
					{
						ArrayList curr_cpu_proc_list = (ArrayList)stoppedDDHashtable.get(info);
						if(curr_cpu_proc_list == null )
						{
							curr_cpu_proc_list = new ArrayList();
							stoppedDDHashtable.put(info,curr_cpu_proc_list);
						}
						
						curr_cpu_proc_list.add(header1) ;//add to dd
					}
					if ( runningflag )//running mapping with jcostatus
					{
						ArrayList curr_cpu_proc_list = (ArrayList)runningDDHashtable.get(info);
						if(curr_cpu_proc_list == null )
						{
							curr_cpu_proc_list = new ArrayList();
							runningDDHashtable.put(info,curr_cpu_proc_list);
						}
						
						curr_cpu_proc_list.add(header1) ;//add to dd
					}
					if ( dumpsflag)//dumps mapping with jcostatus
					{
						ArrayList curr_cpu_proc_list = (ArrayList)totalDumpsDDHashtable.get(info);
						if(curr_cpu_proc_list == null )
						{
							curr_cpu_proc_list = new ArrayList();
							totalDumpsDDHashtable.put(info,curr_cpu_proc_list);
						}
						
						ArrayList _tmpList1 = new ArrayList(_tmpList);
						_tmpList1.add(statusMeasure);
						// Dump rows are ordered by column 2 (dumps) and CPU rows by column 1 (CPU
						// percent), and each call passes a limit of 1000 rows per type.
						addToSortedList( curr_cpu_proc_list, 2, _tmpList1 , 1000 ); //max size == highest 1000 values
					}
					if ( blncpuflag )//cpu mapping with jcostatus
					{
						ArrayList curr_cpu_proc_list = (ArrayList)cpuDDHashtable.get(info);
						if(curr_cpu_proc_list == null )
						{
							curr_cpu_proc_list = new ArrayList();
							cpuDDHashtable.put(info,curr_cpu_proc_list);
						}
						
						ArrayList _tmpList1 = new ArrayList(_tmpList);
						_tmpList1.add(statusMeasure);
						addToSortedList( curr_cpu_proc_list, 1, _tmpList1, 1000 );
					}
					if ( privflag )//priv mode mapping with jcostatus
					{
						printOut("Entered priv mode Flag true for DD Hashtable ");
						ArrayList curr_cpu_proc_list = (ArrayList)privmodeDDHashtable.get(info);
						if(curr_cpu_proc_list == null )
						{
							curr_cpu_proc_list = new ArrayList();
							privmodeDDHashtable.put(info,curr_cpu_proc_list);
						}
					
						curr_cpu_proc_list.add(header1) ;//add to dd
					}
					
					
					if ( longRunFlag )
					{
						System.out.println("Entered long running Flag true for DD Hashtable ");
						ArrayList curr_cpu_proc_list = (ArrayList)longRunningDDHashtable.get(info);
						if(curr_cpu_proc_list == null )
							{
								curr_cpu_proc_list = new ArrayList();
								longRunningDDHashtable.put(info,curr_cpu_proc_list);
							}
						
							curr_cpu_proc_list.add(header1) ;//add to dd
					}
				
					
					measureList.set(CPU_PERCENT,new Double( totalCpuBusy ));
					// DUMPS_COUNT changes only when this process has new dumps; otherwise
					// dumpsTotal is 0 and writing it would wipe the count.
					if ( dumpsflag )
					{
						measureList.set(DUMPS_COUNT, new Double(dumpsTotal));
					}
				}

			}
		}
		
		// end work process details fetch
		
		double diaFreeWP = resCount;
		// Reserved-status processes are treated as free dialog capacity through diaFreeWP.
		printOut("Used reserved processes = " + (double)(PP_NUM_RES - resCount));
		
		double du = 0;
		double ud = 0;
		double uu = 0;
		double ut = 0;
		
		double totalUsed = 0 ;
		
		Double t = null;
		double a = 0;
		
		
		
		
		ArrayList aAL = null;
		
		double usedDynOther = 0 ;
		if ( true )
		{
			// Background, Enqueue and Spool take no part in the dynamic pool, so their dynamic and
			// reserved slots are set to NaDbl.
			aAL = (ArrayList)jco2MeasureHashtable.get("Enqueue");
			aAL.set(USED_DYN, NaDbl);
			aAL.set(FREE_DYN, NaDbl);
			aAL.set(RESERVED, NaDbl);
			aAL.set(USED_DYN_OTHER, NaDbl);
			
			aAL = (ArrayList)jco2MeasureHashtable.get("Spool");
			aAL.set(USED_DYN, NaDbl);
			aAL.set(FREE_DYN, NaDbl);
			aAL.set(RESERVED, NaDbl);
			aAL.set(USED_DYN_OTHER, NaDbl);
			
			aAL = (ArrayList)jco2MeasureHashtable.get("Background");
			aAL.set(USED_DYN, NaDbl);
			aAL.set(FREE_DYN, NaDbl);
			aAL.set(RESERVED, NaDbl);
			aAL.set(USED_DYN_OTHER, NaDbl);
			
			aAL = (ArrayList)jco2MeasureHashtable.get("Dialog");
			if ( aAL != null )
			{
				t = (Double)aAL.get(TOTAL_COUNT); 
				a = t.doubleValue(); //getting total dialog work processes information
				t = (Double)aAL.get(TOTAL_CONFIG);
				double aa = t.doubleValue();
				
				// Dialog processes beyond the configured and reserved ones are dynamic, so 13 rows
				// with 10 configured and 1 reserved give 2. A negative result is logged while
				// logging is on and then clamped to 0.
				double dyn_dia = a - PP_NUM_RES - aa;
				
				if ( dyn_dia > 0 )
				{
					printOut("Used dialog dynamic = " + dyn_dia);
					du = dyn_dia; //Dialog dynamic used is needed for updated/etc calculations later..
				}
				else if ( dyn_dia < 0 )
				{
					if (blnNegativeWorkProcess) 
					{
						logToErrorFile("ERROR:", "Normal Jco Mode:Operation mode is set,we getting negative value for dialog   :", String.valueOf(dyn_dia) + "Arraylist value for dialog "+((ArrayList)jco2MeasureHashtable.get("Dialog")) + ",rowcount:" +  numRows + ", jcotable :" +  wpList );
						
					}
					dyn_dia = zeroDbl;
				}
				
				aAL.set(USED_DYN , new Double(dyn_dia ));
				aAL.set(FREE_DYN , zeroDbl );
			}
			
			aAL = (ArrayList)jco2MeasureHashtable.get("Update");
			if ( aAL != null )
			{
				t = (Double)aAL.get(TOTAL_COUNT); 
				a = t.doubleValue();
				
				t = (Double)aAL.get(TOTAL_CONFIG);
				double aa = t.doubleValue();
				
				// Update types have no reserved share, so their dynamic use is simply rows minus
				// configured count.
				double dyn_up = a - aa;
				
				if ( dyn_up > 0 )
				{
					printOut("Used Update dynamic = " + dyn_up);
					uu = dyn_up;
				}
				else if ( dyn_up < 0 )
				{
					if (blnNegativeWorkProcess) 
					{
						logToErrorFile("ERROR:", "Normal Jco Mode:Operation mode is set,we getting negative value for update   :", String.valueOf(dyn_up) + "Arraylist value for update "+((ArrayList)jco2MeasureHashtable.get("Update")) + ",rowcount:" +  numRows + ", jcotable :" +  wpList );
						
					}
					dyn_up = zeroDbl; //If we have completed a number of work processes in recent time we can have a previous count which is greater than current count 
					// and greater than calculated dynamic processes. 
				}
				aAL.set(USED_DYN , new Double(dyn_up ));
				aAL.set(FREE_DYN , zeroDbl);
			}
			
			aAL = (ArrayList)jco2MeasureHashtable.get("Update 2");
			if ( aAL != null )
			{
				t = (Double)aAL.get(TOTAL_COUNT); 
				a = t.doubleValue();
				
				t = (Double)aAL.get(TOTAL_CONFIG);
				double aa = t.doubleValue();
				
				double dynUP2 = a - aa ;
				
				if ( dynUP2 > 0 )
				{
					printOut("Used Update2 dynamic = " + dynUP2);
					ut = dynUP2;
				}
				else if ( dynUP2 < 0 )
				{
					if (blnNegativeWorkProcess) 
					{
						logToErrorFile("ERROR:", "Normal Jco Mode:Operation mode is set,we getting negative value for update 2   :", String.valueOf(dynUP2) + "Arraylist value for update 2 "+((ArrayList)jco2MeasureHashtable.get("Update 2")) + ",rowcount:" +  numRows + ", jcotable :" +  wpList );
						
					}
					dynUP2 = zeroDbl; //If we have completed a number of work processes in recent time we can have a previous count which is greater than current count 
					// and greater than calculated dynamic processes. 
				}
				aAL.set(USED_DYN, new Double( dynUP2 ));
				aAL.set(FREE_DYN, zeroDbl );
			}
			
			// Free dynamic processes are the pool minus what dialog and both update types use: a
			// pool of 5 with 2 used by dialog and 1 by update leaves 2.
			totalUsed = du + ud +  uu + ut;
			printOut("Total used dynamic processes = " + totalUsed);
			double initial_dyn = NUM_DYNAMIC;
			double dynFree = initial_dyn - totalUsed;
			printOut("Total free dynamic processes = " + dynFree);
			
			// With no free dynamic processes these adjustments are skipped, leaving the dialog and
			// update CURR_ALLOWED at 0, so their percentages below come out 0.
			if ( dynFree > 0 )
			{
				aAL = (ArrayList)jco2MeasureHashtable.get("Dialog");
				if ( aAL != null )
				{
					
					Object o = aAL.get(WAIT_COUNT);
					double waitCount = ((Double)o).doubleValue();
					double newCount = 0;
					// Free dialog capacity adds reserved-status processes and the free pool to the
					// waiting count, so 3 waiting, 1 reserved and 2 free give 6.
					newCount = waitCount + diaFreeWP + dynFree;
					
					aAL.set(DYNRES_FREE,new Double(diaFreeWP + dynFree));
					
					printOut("Increasing free DIA work processes from " + o.toString() + " to " + newCount);
					newCount = waitCount + diaFreeWP + dynFree;
					aAL.set(WAIT_COUNT,new Double( newCount ));
					
					
					aAL.set(FREE_DYN, new Double( dynFree ));
					double usedDyn = ((Double)aAL.get(USED_DYN)).doubleValue();
					// USED_DYN_OTHER is the pool share held by other types: 5 minus 2 free minus 2
					// used by dialog leaves 1.
					usedDynOther = NUM_DYNAMIC - dynFree - usedDyn;
					aAL.set(USED_DYN_OTHER,new Double( usedDynOther ));
					// Currently allowed dialog processes are configured + used dynamic + free
					// dynamic + reserved, for example 10 + 2 + 2 + 1 = 15.
					double CurrAllowedTotal = ((Double)aAL.get(TOTAL_CONFIG)).doubleValue() + usedDyn + dynFree + PP_NUM_RES;
					printOut("currAllowed = " + CurrAllowedTotal);
					aAL.set(CURR_ALLOWED, new Double( CurrAllowedTotal ));
				}
				
				aAL = (ArrayList)jco2MeasureHashtable.get("Update");
				if ( aAL != null )
				{
					Object o = aAL.get(WAIT_COUNT);
					double waitCount = ((Double)o).doubleValue();
					
					aAL.set(DYNRES_FREE,new Double(dynFree));
					// The whole free pool is also added to the update waiting count, so the same
					// free processes appear under dialog and both update types.
					double updFreeCnt = waitCount + dynFree ;
					printOut("Increasing free UPD work processes from " + o.toString() + " to " + updFreeCnt);
					waitCount = updFreeCnt;
					aAL.set(WAIT_COUNT,new Double( waitCount ));
					
					aAL.set(FREE_DYN, new Double( dynFree ));
					double usedDyn = ((Double)aAL.get(USED_DYN)).doubleValue();
					usedDynOther = NUM_DYNAMIC - dynFree - usedDyn;
					aAL.set(USED_DYN_OTHER,new Double( usedDynOther ));
					// Update types have no reserved term in their allowed total.
					double CurrAllowedTotal = ((Double)aAL.get(TOTAL_CONFIG)).doubleValue() + usedDyn + dynFree ;
					aAL.set(CURR_ALLOWED, new Double( CurrAllowedTotal ));
				}
				
				aAL = (ArrayList)jco2MeasureHashtable.get("Update 2");
				if ( aAL != null )
				{
					Object o = aAL.get(WAIT_COUNT);
					double waitCount = ((Double)o).doubleValue();
					
					aAL.set(DYNRES_FREE,new Double( dynFree ));
					double updFreeCnt = waitCount + dynFree ;
					printOut("Increasing free UP2 work processes from " + o.toString() + " to " + updFreeCnt);
					waitCount = updFreeCnt;
					aAL.set(WAIT_COUNT,new Double(waitCount ));
					
					aAL.set(FREE_DYN, new Double( dynFree ));
					double usedDyn = ((Double)aAL.get(USED_DYN)).doubleValue();
					usedDynOther = NUM_DYNAMIC - dynFree - usedDyn;
					aAL.set(USED_DYN_OTHER,new Double( usedDynOther ));
					double CurrAllowedTotal = ((Double)aAL.get(TOTAL_CONFIG)).doubleValue() + usedDyn + dynFree;
					aAL.set(CURR_ALLOWED, new Double( CurrAllowedTotal ));
				}
				
				aAL = (ArrayList)jco2MeasureHashtable.get("Spool");
				if ( aAL != null )
				{
					aAL.set(DYNRES_FREE,NaDbl);
				}
				
				aAL = (ArrayList)jco2MeasureHashtable.get("Background");
				if ( aAL != null )
				{
					aAL.set( DYNRES_FREE, NaDbl);
				}
				
				aAL = (ArrayList)jco2MeasureHashtable.get("Enqueue");
				if ( aAL != null )
				{
					aAL.set( DYNRES_FREE, NaDbl);
				}
			}
			
		} 
		
		// percentages of the currently allowed work processes per info
		Enumeration e = jco2MeasureHashtable.keys();
		// Percentages use CURR_ALLOWED as the base, so 3 waiting of 15 allowed gives 20.0. Types
		// whose base equals NaDbl are skipped, and a base of 0 or less gives 0.
		while ( e.hasMoreElements() )
		{
			String mappedInfo = (String)e.nextElement();
			aAL = (ArrayList)jco2MeasureHashtable.get(mappedInfo);
			
			double totalallowed = ((Double)aAL.get(CURR_ALLOWED)).doubleValue();
			printOut("processing mappedInfo " + mappedInfo + ". curr allowed = " + totalallowed);
			if ( totalallowed == NaDbl.doubleValue() )
			{
				continue;
			}
			
			double tmp = 0;
			
			double waitCount = ((Double)aAL.get(WAIT_COUNT)).doubleValue();
			if ( totalallowed > 0 )
			{
				tmp = ( waitCount / totalallowed ) * 100;
			}
			else
			{
				tmp = 0;
			}
			aAL.set( WAIT_PERCENT, new Double(tmp) );
			
			double privCount = ((Double)aAL.get(PRIV_COUNT)).doubleValue();
			if ( totalallowed > 0 )
			{
				tmp = ( privCount / totalallowed ) * 100;
			}
			else
			{
				tmp = 0;
			}
			aAL.set( PRIV_PERCENT, new Double(tmp) );
			
			double holdCount = ((Double)aAL.get(HOLD_COUNT)).doubleValue();
			if ( totalallowed > 0 )
			{
				tmp = ( holdCount / totalallowed ) * 100;
			}
			else
			{
				tmp = 0;
			}
			aAL.set( HOLD_PERCENT, new Double(tmp) );
		}
		
		printOut("Previous Dump values : " + prevDumpValues);
		printOut("Previous CPU values : " + prevCpuValues );

		printOut("onHoldDDHashtable :" + onHoldDDHashtable);     
		printOut("stoppedDDHashtable  :" + stoppedDDHashtable);      
		printOut("totalDumpsDDHashtable   :" + totalDumpsDDHashtable);     
		printOut("cpuDDHashtable  :" + cpuDDHashtable);       
		printOut("longRunningDDHashtable  :" + longRunningDDHashtable);      
		
		printOut("End of collect work process measures only : jco2MeasureHashtable = " + jco2MeasureHashtable );
		// Logging of negative values stops after this successful cycle, and the hour restarts now.
		if(blnNegativeWorkProcess)
			{
				blnNegativeWorkProcess=false;
				lngstarttime=System.currentTimeMillis();
			}
		releaseClient(cl);
		return true;
	}
	
	
	
	
	
	
	
	
	/**
	 * Logs one tab-separated row with every slot of the given type; it assumes the key is present,
	 * since dialMeas is read without a null check.
	 */
	void printMeasuresForDescriptor( String desc )
	{
		StringBuffer sb = new StringBuffer();
		ArrayList dialMeas = (ArrayList)jco2MeasureHashtable.get(desc);
		
		sb.append( desc ).append("\t");
		sb.append( ((Double)dialMeas.get(WAIT_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(WAIT_PERCENT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(HOLD_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(HOLD_PERCENT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(PRIV_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(PRIV_PERCENT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(RUN_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(STOP_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(TOTAL_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(DUMPS_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(CPU_PERCENT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(WAIT_REQ)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(QUEUE)).toString()).append("\t");
		
		sb.append( ((Double)dialMeas.get(LONGRUN_COUNT)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(CURR_ALLOWED)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(TOTAL_CONFIG)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(USED_DYN)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(FREE_DYN)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(RESERVED)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(USED_DYN_OTHER)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(TOT_DYN)).toString()).append("\t");
		// A line break follows MAX_CREATABLE, so CONF_FREE and DYNRES_FREE print on a second line.
		sb.append( ((Double)dialMeas.get(MAX_CREATABLE)).toString()).append("\n");
		
		sb.append( ((Double)dialMeas.get(CONF_FREE)).toString()).append("\t");
		sb.append( ((Double)dialMeas.get(DYNRES_FREE)).toString()).append("\n");
		
		
		
		printOut(sb.toString());
		
		
	}
	
	/**
	 * Logs a heading and one row for each of the seven fixed types; a type kept under its
	 * abbreviation is not printed.
	 */
	void printMeasures()
	{
		printOut("----------------------------------------------------------------------------");
		StringBuffer sb = new StringBuffer();
		
		//Print Heading : start
		sb.append("WP_TYPE").append("\t");
		sb.append("WAIT_COUNT").append("  ");
		sb.append("WAIT_PERCENT").append("  ");
		sb.append("HOLD_COUNT").append("  ");
		sb.append("HOLD_PERCENT").append("  ");
		sb.append("PRIV_COUNT").append("  ");
		sb.append("PRIV_PERCENT").append("  ");
		sb.append("RUN_COUNT").append("  ");
		sb.append("STOP_COUNT").append("  ");
		sb.append("TOTAL_COUNT").append("  ");
		sb.append("DUMPS_COUNT").append("  ");
		sb.append("CPU_PERCENT").append("  ");
		sb.append("WAIT_REQ").append("  ");
		sb.append("QUEUE").append("  ");
		
		sb.append("LONGRUN_COUNT").append("  ");
		sb.append("CURR_ALLOWED").append("  ");
		sb.append("TOTAL_CONFIG").append("  ");
		sb.append("USED_DYN").append("  ");
		sb.append("FREE_DYN").append("  ");
		sb.append("RESERVED").append("  ");
		sb.append("USED_DYN_OTHER").append("  ");
		sb.append("TOT_DYN").append("  ");
		sb.append("MAX_CREATABLE").append("  ");
		sb.append("CONF_FREE").append("  ");
		sb.append("DYNRES_FREE").append("\n");
		printOut(sb.toString());
		
		printMeasuresForDescriptor("Background");
		
		printMeasuresForDescriptor("Dialog");
		
		printMeasuresForDescriptor("Dispatcher");
		
		printMeasuresForDescriptor("Enqueue");
		
		printMeasuresForDescriptor("Spool");
		
		printMeasuresForDescriptor("Update");
		
		printMeasuresForDescriptor("Update 2");
		

		printOut("----------------------------------------------------------------------------");
		
	}
	
	
	/**
	 * Adds queue length and fill percent per type from TH_REQUEST_QUEUE and returns false when the
	 * connection, function or call fails. Each text line is split on whitespace into type, queue
	 * length, a skipped column, then the maximum queue size.
	 */
	private boolean addQueueMeasures()
	{
		JCO.Client cl = null;
		try
		{
			cl = getConnection();
		}
		catch ( Exception ex )
		{
			printOut ("ERROR : Exception while getting connection from pool " + thisServer + " : " + ex.toString() );
			logToErrorFile("ERROR",entity + "  " + thisServer,"Exception while getting connection from pool " + thisServer + " : " + ex.toString());
			releaseClient(cl);
			return false;
		}
		
		//Getting the request queue information
		JCO.Function thRequestQueue = null ;
		
		thRequestQueue = createFunction("TH_REQUEST_QUEUE");
		if(thRequestQueue == null )
		{
			releaseClient(cl);
			return false;
		}
	
		long b = System.currentTimeMillis();
		try
		{
			executeFunction(thRequestQueue, cl, false);
		}
		catch ( Exception ex )
		{
			printOut("Error : Exception while executing TH_REQUEST_QUEUE : " + ex.toString());
			logToErrorFile("ERROR",entity + " : " + thisServer ,"Exception while executing TH_REQUEST_QUEUE : " + ex.toString());
			ex.printStackTrace();
			releaseClient(cl);
			return false;
		}
		printOut("DEBUG : TH_REQUEST_QUEUE successfully executed in " + ( System.currentTimeMillis() - b )+ " ms." );
		
		String typAbbreviation = "";  
		String queueLenStr = "";
		String reqStr = "";
		
		double queueLen = 0;
		double reqLen = 0;
		double queuePercent = -5;
		
		JCO.Table reqQueueTbl = thRequestQueue.getTableParameterList().getTable("REQUEST_QUEUES"); 
		
		StringTokenizer st = null;
		StringBuffer aSb = null;
		String reqInfo = null;
		String info = null;
		String abbr = null;
		ArrayList reqQueueMeasList = null;
		int cnt = 0;
		int numFields = reqQueueTbl.getNumRows();
		int relCol = 0;
		for ( int i = 0; i < numFields; i++)
		{
			reqQueueTbl.setRow(i);
			reqInfo = reqQueueTbl.getString("THLINE");
			if ( reqInfo == null || reqInfo.trim().length() == 0 )
			{
				printOut("TH_REQUEST_INFO output line is null or empty");
				continue;
			}
			
			st = new StringTokenizer( reqInfo );
			// Lines with fewer than six tokens are logged and skipped, which also ensures that the
			// four tokens read below exist.
			if ( st.countTokens() < 6 )
			{
				printOut("Error : Insufficient output tokens < 6 for work process queue ouput  : line is " + reqInfo );
				logToErrorFile("ERROR:AsAbapWorkTest","Insufficient output tokens < 6 for work process queue ouput ","line is " + reqInfo );
				continue;
			}
					
			typAbbreviation = st.nextToken();
			if ( typAbbreviation == null || ( typAbbreviation.trim().length() == 0 ) )
			{
				printOut("Error : Info is null or empty");
				continue;
			}
			abbr = typAbbreviation.trim();
			// The queue output names background BTC while the type table uses BGD.
			if (abbr.equalsIgnoreCase("BTC"))
			{
				abbr = "BGD";
			}
			
			info = (String)WPTypExpansionTbl.get(abbr);
			
			// With no mapping, the type is kept under its abbreviation, as in collectMeasures.
			if ( info == null )
			{
				printOut("Error : Request queue method : could not find mapped info for work process type info : "  + abbr);
				info = abbr;
			}
			
			printOut("queue measures : info is " + info );
			
			if (jco2MeasureHashtable.containsKey(info) == false )
			{
				printOut("Note : Possible non-Central Instance : Request Queue Measures does not match with work process summary measures for info " + 
						abbr + " for request info " + reqInfo );
			}
			reqQueueMeasList = (ArrayList)jco2MeasureHashtable.get(info);
			// A missing type, or a list of the wrong size, gets a new list of measureCount entries
			// at -5.0 that carries only the queue slots.
			if ( reqQueueMeasList == null || reqQueueMeasList.size() != measureCount )
			{
				reqQueueMeasList = new ArrayList();
				for ( cnt = 0; cnt < measureCount; cnt++)
				{
					reqQueueMeasList.add( new Double("-5.0") ); 
				}
				jco2MeasureHashtable.put(info, reqQueueMeasList);
			}
			else
			{
				// Rows may point at a shared static list, so the queue measures go into a copy.
				reqQueueMeasList = new ArrayList(reqQueueMeasList);
				jco2MeasureHashtable.put(info, reqQueueMeasList);
			}
			
			queueLenStr = st.nextToken();
			queueLen = 0;
			if ( queueLenStr == null || queueLenStr.trim().length() == 0 )
			{
				queueLen = 0;
			}
			else
			{
				try
				{
					queueLen = Double.parseDouble(queueLenStr);
					
				}
				catch ( Exception ex)
				{
					logToErrorFile("ERROR:AsAbapWorkTest","Exception while parsing request queue measures " + queueLenStr ,"Exceoption message :" +ex.toString());
					printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measures " + queueLenStr);
					ex.printStackTrace();
					// An unreadable queue length is stored as -5.
					queueLen = -5;
				}
			}
			
			st.nextToken(); //skip unused column
			reqStr = st.nextToken();
			reqLen = 0;
			if ( reqStr == null || reqStr.trim().length() == 0 )
			{
				reqLen = 0;
			}
			else
			{
				try
				{
					reqLen = Double.parseDouble(reqStr);
				}
				catch ( Exception ex)
				{
					logToErrorFile("ERROR:AsAbapWorkTest","Exception while parsing request queue measure maximum request length " + reqStr ,"Exceoption message :" + ex.toString());
					printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measure maximum Request length " + reqStr);
					ex.printStackTrace();
					reqLen = 0;
				}
			}
			queuePercent = -5;
			// Fill percent is length over maximum, so 3 of 200 gives 1.5; without a positive
			// maximum it stays -5.
			if ( reqLen > 0 )
			{
				printOut("For work process queue " + info + ", Request queue length is " + queueLen + " and Maximum number of requests allowed queue size is " + reqLen );
				queuePercent = ( queueLen / reqLen ) * 100.0;
			}
			
			reqQueueMeasList.set(WAIT_REQ, new Double( queueLen ));
			reqQueueMeasList.set(QUEUE, new Double( queuePercent ));
		}
		printOut("End of 'append work process queue measures' : jco2MeasureHashtable = " + jco2MeasureHashtable );
		releaseClient(cl);
		return true;
	}
	
	
	
	/**
	 * Runs one collection cycle: a fresh measure table, process measures, queue measures, then
	 * placeholders for empty types. Any exception, including a non-numeric TPFID value or time
	 * field, resets the seven standard types to NAMeasList.
	 */
	public void computeMeasures ( Hashtable measureTable )
	{
		
		jco2MeasureHashtable = new Hashtable();
		
		int a = 0;
		try
		{
			strInstName = getInstanceName();
			if ( ! collectMeasures() ) // fill out most of the measures here.
			{
				printOut("CollectMeasures() failed. Resetting measures" );
				populateNAMeasureHashtable();
			}
			// Queue measures run even after collectMeasures failed, and then go into copies of the
			// placeholder lists. Their own failure resets every standard type, discarding the
			// process measures as well.
			if ( ! addQueueMeasures() )
			{
				printOut("addQueueMeasures() failed. Resetting measures" );
				populateNAMeasureHashtable(); 
			}
			
			Enumeration allMeasures = jco2MeasureHashtable.keys();
			double totalcount = 0 ; // check for total count of work processes.
			while( allMeasures.hasMoreElements() )
			{
				info = (String)allMeasures.nextElement();
				ArrayList aList = (ArrayList)jco2MeasureHashtable.get(info);
				totalcount = ((Double)aList.get(TOTAL_COUNT)).doubleValue();
				// A zero total means no process of this type was seen, and the shared WPNAMeasList
				// replaces its list, so later writers must copy these lists rather than modify
				// them. NAMeasList and the Dispatcher list hold negative totals and stay as they
				// are.
				if ( totalcount == 0 ) // no work processes of this type
				{
					printOut("Debug : Setting 0 meas for unavailable work process info " + info );
					jco2MeasureHashtable.put(info, WPNAMeasList );
				}
			}
			
			printMeasures();
		}
		catch ( Exception e )
		{
		printOut ("ERROR : Exception in AsAbapWorkJco2est : " + e.toString() );
		logToErrorFile("ERROR:","Exception in AsAbapWorkJco2est :",e.toString());
		e.printStackTrace();
		populateNAMeasureHashtable();
		}
	}
	
	
	/**
	 * Puts the shared all -1.0 list under every standard key, replacing whatever the cycle
	 * gathered for them; keys kept under an abbreviation stay.
	 */
	protected void populateNAMeasureHashtable ()
	{
		jco2MeasureHashtable.put("Background",NAMeasList);
		jco2MeasureHashtable.put("Dialog",NAMeasList);
		jco2MeasureHashtable.put("Enqueue",NAMeasList);
		jco2MeasureHashtable.put("Spool",NAMeasList);
		jco2MeasureHashtable.put("Update 2",NAMeasList);
		jco2MeasureHashtable.put("Update",NAMeasList);
		jco2MeasureHashtable.put("Dispatcher",NAMeasList);
	}
	
	protected Hashtable getMeasureHashtable ()
	{
		return jco2MeasureHashtable;
	}
	
	/**
	 * Runs three cycles five seconds apart after decrypting the value that follows -password in
	 * place. The first cycle reports 0% CPU for every process because it only seeds the baselines.
	 */
	public static void main(String[] args)
	{
		for ( int i =0; i < args.length; i++)
		{
			if ( args[i].equalsIgnoreCase("-password"))
			{
				args[i+1] = EgCrypt.decrypt(args[i+1]);
				break;
			}
		}
		AsAbapWorkJco2Test asAbapWorkTest = new AsAbapWorkJco2Test( args );
		for(int i = 0; i < 3 ; i++)
		{
			asAbapWorkTest.computeMeasures( null );
			try
			{
				Thread.sleep(5000);
			}
			catch ( InterruptedException ie )
			{
				ie.printStackTrace();
			}
		}
	}
	
	/**
	 * Replaces the detail tables and the measure table with empty ones; CPU and dump baselines,
	 * cutoffs and recorded exception modes are kept.
	 */
	public void freeTest()
	{
		onHoldDDHashtable = new Hashtable();
		runningDDHashtable = new Hashtable();
		longRunningDDHashtable = new Hashtable();
		stoppedDDHashtable = new Hashtable();
		totalDumpsDDHashtable = new Hashtable();
		cpuDDHashtable = new Hashtable();
		privmodeDDHashtable = new Hashtable();
		jco2MeasureHashtable = new Hashtable();
	}
	
	
	// start : Misc. functions portions
	public double getMinsFromCPUDuration( String cpudur)
	{
		// Converts m:ss to minutes, so 2:30 is 150 seconds or 2.5 minutes. 0:00 and 0 return 0.0;
		// any other zero total, a missing colon or a non-numeric part returns NaDbl.
		if ( cpudur.equalsIgnoreCase( "0:00" ) )
		{
			return 0.0;
		}
		if ( cpudur.equalsIgnoreCase( "0" ) )
		{
			return 0.0;
		}
		
		
		//get the cpu time duration in secs
		long seconds = -1;
		
		String min = null;
		String secs = null;
		
		int indexofColon = -1;
		indexofColon = cpudur.indexOf(":");
		long sec = 0;
		
		if ( indexofColon > 0 )
		{
			min = cpudur.substring(0,indexofColon);
			try
			{
				sec = 60 * Long.parseLong(min);
				secs = cpudur.substring(indexofColon + 1 );
				sec = 0;
				try
				{
					sec = Long.parseLong(secs);
					seconds = sec + 60 * Long.parseLong(min); 
				}
				catch ( NumberFormatException nfe )
				{
					printOut("Error while parsing cpu duration " + cpudur + " : " + nfe.toString() );
					logToErrorFile("ERROR",entity,"Error while parsing cpu duration " + cpudur + " : " + nfe.toString());
					seconds = -1;
				}
				
			}
			catch ( NumberFormatException nfe )
			{
				printOut("Error while parsing cpu duration " + cpudur + " : " + nfe.toString());
				logToErrorFile("ERROR",entity,"Error while parsing cpu duration " + cpudur + " : " + nfe.toString());
				seconds = -1;
			}
		}
		else
		{
			// didn't find colon ; parse error
			printOut("Error : No colon found while parsing cpu duration " + cpudur );
			logToErrorFile("ERROR",entity,"Error : No colon found while parsing cpu duration " + cpudur);
			seconds = -1;
		}
		
		double cpudbl = 0;
		// Only a positive second count is converted; a zero such as 00:00 falls to NaDbl along
		// with the parse errors.
		if ( seconds > 0 )
		{
			cpudbl = seconds / 60. ; //convert sec to min;
		}
		else // parse error or zero duration
		{
			cpudbl = NaDbl.doubleValue();
		}
		
		
		printOut("cpudbl  :"+ cpudbl);
		return cpudbl;
	}
	
	
	/**
	 * Formats with at most three decimals, so 0.07549 gives 0.075; if formatting throws, the plain
	 * double text is returned.
	 */
	public static String formatValue(double dbl)
	{
		String tmp = "";
		try
		{
			tmp = df.format ( dbl );
		}
		catch ( Exception ex )
		{
			
			tmp = dbl + "";
		}
		return tmp;
	}
	
	/**
	 * Splits a header line on fieldSep into pid, CPU as a Double, dumps as a Double and the
	 * remaining fields as strings. Each character of fieldSep is a delimiter and empty fields are
	 * dropped, so a value containing one shifts the later columns.
	 */
	private ArrayList ddLineToArrayList( String ddLine )
	{
		StringTokenizer st = new StringTokenizer( ddLine , fieldSep );
		ArrayList _tmpAList = new ArrayList();
		_tmpAList.add( st.nextToken() ); //pid
		
		double cpu = Double.parseDouble(st.nextToken());
		_tmpAList.add( new Double( cpu ) ); //cpu
		
		
		double dumps = Double.parseDouble(st.nextToken());
		_tmpAList.add( new Double(dumps) ); //dumps count
		while( st.hasMoreTokens() )
		{
			_tmpAList.add(st.nextToken());
		}
		return _tmpAList;
	}
	
	
	
}
