/*
 * Collects work process measures for one ABAP application server instance over JCo and keeps them
 * per work process type in jco3MeasureHashtable. Each type maps to a list of MEAS_CNT Double
 * values, addressed by the index constants. computeMeasures drives each cycle. collectMeasures
 * first puts fresh per-type lists in the table, then populateProfileParams writes the configured
 * counts from BTCOMSET and TPFID, or from the profile parameters, into those lists.
 * collectMeasures then counts the TH_WPINFO rows by status and derives the dynamic and percentage
 * values, and addQueueMeasures adds the TH_REQUEST_QUEUE lengths. CPU and dump counts are deltas
 * against prevCpuValues and prevDumpValues, which persist across cycles, so the first cycle yields
 * no CPU busy value.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.conn.jco.JCoDestination;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoParameterList;
import com.sap.conn.jco.JCoTable;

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

/**
 * Every helper it calls but does not declare, such as getTblData, getParamValues, executeFunction,
 * setSessID, endSession, printOut and logToErrorFile, comes from the superclass, together with
 * fields such as measurePeriod, destName, entity and fieldSep.
 */
public class AsAbapWorkJco3Test extends AsAbapTblJco3Base {

    /**
     * Set to "reportingName:portNo" in the constructor and used as the key into the static
     * ht_getParamTimestamp, so each monitored instance keeps its own parameter-refresh time.
     */
    String thisInst = null;

    /**
     * Divisor in the CPU busy percentage. A value of 0 is replaced by 2 at the point of use, and
     * that replacement stays on the field.
     */
    int numberOfProcessors = 1;

    /**
     * Becomes true the first time the TPFID query returns nothing. Nothing shown resets it, so
     * from then on this object takes configured counts only from the profile parameters.
     */
    public boolean tpfidFlag = false;
    /**
     * Each of these per-type tables maps an expanded type name such as "Dialog" to a list of
     * detail entries. Only freeTest replaces them; computeMeasures does not, so entries add up
     * across cycles until freeTest is called.
     */
    public Hashtable onHoldDDHashtable = new Hashtable();
    public Hashtable stoppedDDHashtable = new Hashtable();
    public Hashtable totalDumpsDDHashtable = new Hashtable();
    public Hashtable cpuDDHashtable = new Hashtable();
    public Hashtable runningDDHashtable = new Hashtable();
    public Hashtable privmodeDDHashtable = new Hashtable();
    public Hashtable longRunningDDHashtable = new Hashtable();
    /**
     * Expanded type name to its measure list of MEAS_CNT Doubles. It is replaced by a new
     * Hashtable at the start of every computeMeasures call.
     */
    protected Hashtable jco3MeasureHashtable = new Hashtable();

    /**
     * The US locale fixes '.' as the decimal separator, so the strings formatValue builds can be
     * read back by Double.parseDouble in ddLineToArrayList.
     */
    private static DecimalFormat df = (DecimalFormat) NumberFormat.getNumberInstance(Locale.US);

    /**
     * Both baselines are keyed by wpKey, which is type abbreviation plus work process number (for
     * example "DIA_3"), and hold the last raw CPU minutes and dump count of that work process.
     */
    Hashtable prevCpuValues = new Hashtable();
    Hashtable prevDumpValues = new Hashtable();

    /**
     * Type abbreviation such as "DIA" mapped to the long-running cutoff in minutes, filled by
     * parseAndUpdateCutoff in the constructor.
     */
    Hashtable cutoffTbl = new Hashtable();

    /**
     * Lock used only for the one-time initialisation of fieldSep in the constructor. new String
     * gives an object that no other code can synchronize on through string interning.
     */
    private static String sync0 = new String("x");

    /**
     * MEAS_CNT zeros, copied for each type at the start of every collection so that the counters
     * start from 0.
     */
    ArrayList defaultList = new ArrayList();

    /**
     * One shared static list of -1.0 values. populateNAMeasureHashtable puts this same instance
     * under every type, which is why addQueueMeasures copies it before writing into it.
     */
    public static final ArrayList NAMeasList = new ArrayList();

    /**
     * Formats the start of the measure period in requestCreatedTimeStamp. The date part is
     * re-parsed with utcDtFrmtnew, and the operation mode dates read from BTCOMSET are parsed with
     * newDtFrmt (yyyyMMdd).
     */
    public SimpleDateFormat utcDtFrmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
    public SimpleDateFormat utcDtFrmtnew = new SimpleDateFormat("dd.MM.yyyy");
    public SimpleDateFormat newDtFrmt = new SimpleDateFormat("yyyyMMdd");

    /**
     * Shared list put by computeMeasures under any type with no counted work processes: -5
     * everywhere except TOTAL_CONFIG, which is 0.
     */
    public final static ArrayList WPNAMeasList = new ArrayList();

    /**
     * Static, so it is shared by every test object in the JVM. It maps thisInst to the time in
     * milliseconds when populateProfileParams last finished.
     */
    private static Hashtable ht_getParamTimestamp = new Hashtable();

    public ArrayList ExpoptModeArrList = new ArrayList();

    // Array indices
    protected static int WAIT_COUNT = 0;
    /**
     * These are the positions in every measure list, 0 to 23, so MEAS_CNT (24) has to stay one
     * above the highest index. WAIT_REQ and QUEUE are filled by addQueueMeasures, and the
     * positions from CURR_ALLOWED onward come from the configured and dynamic-process
     * calculations.
     */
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
     * Configured work process counts per type, set by populateProfileParams. A count is -1 when
     * its profile parameter could not be parsed, and 0 when the parameter says DEFAULT.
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
     * Work processes not assigned to any type: PP_NUM_MAX minus all the configured counts. It
     * holds 5 only until populateProfileParams first runs.
     */
    private int NUM_DYNAMIC = 5;

    /**
     * Highest count each type can reach. Dialog and both Update types include NUM_DYNAMIC, and
     * Dialog also includes the reserved processes.
     */
    private int MAX_NUM_DIA = 0;
    private int MAX_NUM_BTC = 0;
    private int MAX_NUM_ENQ = 0;
    private int MAX_NUM_UP = 0;
    private int MAX_NUM_UP2 = 0;
    private int MAX_NUM_SPO = 0;

    /**
     * Replaced in the constructor by the configured minutes times 60000, and compared in
     * collectMeasures against ht_getParamTimestamp.
     */
    private double profileParamRefreshMillis = 60 * 60 * 1000; // 1 hrs

    private static int MEAS_CNT = 24;

    /**
     * strInstName is sent as SRVNAME to TH_WPINFO. blnNegativeWorkProcess allows the negative
     * dynamic-count errors to be logged, and lngstarttime starts the one-hour window after which
     * logging is allowed again.
     */
    String strInstName = "";
    boolean blnNegativeWorkProcess = false;
    long lngstarttime = 0;

    /**
     * Abbreviation to display name; the display name is the key in jco3MeasureHashtable and in the
     * detail tables. addQueueMeasures rewrites "BTC" to "BGD" before it looks a type up here.
     */
    public static final Hashtable WPTypExpansionTbl = new Hashtable();
    static {
        WPTypExpansionTbl.put("BGD", "Background");
        WPTypExpansionTbl.put("DIA", "Dialog");
        WPTypExpansionTbl.put("ENQ", "Enqueue");
        WPTypExpansionTbl.put("NOWP", "Dispatcher");
        WPTypExpansionTbl.put("SPO", "Spool");
        WPTypExpansionTbl.put("UP2", "Update 2");
        WPTypExpansionTbl.put("UPD", "Update");
    }

    static {
        // Static initialisers run in textual order, so MEAS_CNT and TOTAL_CONFIG, declared above,
        // are already set when these lists are built.
        for (int i = 0; i < MEAS_CNT; i++) {
            NAMeasList.add(new Double(-1.0));
        }
        for (int i = 0; i < MEAS_CNT; i++) {
            WPNAMeasList.add(new Double(-5));
        }
        WPNAMeasList.set(TOTAL_CONFIG, new Double(0.0));
    }

    /**
     * The TPFID column order matters: populateProfileParams reads row positions 0 to 9 in exactly
     * this order.
     */
    public static final ArrayList fieldNamesList = new ArrayList();

    /**
     * Joins the column names with commas and appends the last one after the loop, so the result
     * has no trailing comma, for example "WPNODIA,WPNOVB,...,WPMAXNO". The static block fills the
     * list with ten names, so get(i) after the loop always finds an element.
     */
    private String getFldCSV() {
        StringBuffer tmpBuffer = new StringBuffer();
        int i = 0;
        for (; i < AsAbapWorkJco3Test.fieldNamesList.size() - 1; i++) {
            tmpBuffer.append(((String) AsAbapWorkJco3Test.fieldNamesList.get(i))).append(",");
        }
        tmpBuffer.append(((String) AsAbapWorkJco3Test.fieldNamesList.get(i)));
        printOut("DEEP DEBUG : fields CSV is " + tmpBuffer.toString());
        return tmpBuffer.toString();
    }

    static {
        // Row positions used later: 0 DIA, 1 update, 2 background, 3 enqueue, 4 spool, 7 update 2,
        // 8 restricted, 9 maximum. Positions 5 and 6 are read into strings that the count
        // calculation does not use.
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
    }

    public static final ArrayList fieldNamesListMsg = new ArrayList();

    /**
     * Same joining as getFldCSV, over the BTCOMSET columns.
     */
    private String getFldBTCOMSET() {
        StringBuffer tmpBuffer = new StringBuffer();
        int i = 0;
        for (; i < AsAbapWorkJco3Test.fieldNamesListMsg.size() - 1; i++) {
            tmpBuffer.append(((String) AsAbapWorkJco3Test.fieldNamesListMsg.get(i))).append(",");
        }
        tmpBuffer.append(((String) AsAbapWorkJco3Test.fieldNamesListMsg.get(i)));
        printOut("DEEP DEBUG : fields CSV is " + tmpBuffer.toString());
        return tmpBuffer.toString();
    }

    static {
        // populateProfileParams reads positions 0 to 5 as start date, start time, end date, end
        // time, mode name and set type ("E" or "N").
        fieldNamesListMsg.add("STARTDATE");
        fieldNamesListMsg.add("STARTTIME");
        fieldNamesListMsg.add("ENDDATE");
        fieldNamesListMsg.add("ENDTIME");
        fieldNamesListMsg.add("MODENAME");
        fieldNamesListMsg.add("SETTYPE");
    }

    /**
     * Fills the cutoff table and the parameter refresh interval from the test parameters. Each
     * value that is missing or cannot be parsed is logged and replaced by a default, so
     * construction does not fail on bad parameter values.
     */
    public AsAbapWorkJco3Test(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        numberOfProcessors = findNumProcessors();
        strInstName = getInstanceName();
        thisInst = reportingName + ":" + portNo;
        // Checked once outside and again inside the lock, so that constructors running at the same
        // time fetch the separator only once.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
        for (int i = 0; i < MEAS_CNT; i++) {
            defaultList.add(new Double(0.0));
        }

        // The cutoffs are kept in minutes. The background parameter is given in hours, hence
        // multiplier 60: a value of "2" is stored as 120.0. The defaults are stored without the
        // multiplier, so the background default of 1440 is already minutes.
        parseAndUpdateCutoff("Long_running_DIA_step(mins)", "DIA", new Double(10), 1);
        parseAndUpdateCutoff("Long_running_BGD_step(hrs)", "BGD", new Double(1440), 60);
        parseAndUpdateCutoff("Long_running_ENQ_step(mins)", "ENQ", new Double(60), 1);
        parseAndUpdateCutoff("Long_running_SPO_step(mins)", "SPO", new Double(5), 1);
        parseAndUpdateCutoff("Long_running_UPD_step(mins)", "UPD", new Double(5), 1);
        parseAndUpdateCutoff("Long_running_UP2_step(mins)", "UP2", new Double(5), 1);

        //Get the profile params refresh value and convert to appropriate multiplier in ms.
        String strTemp = getValueForParam("Parameter query frequency(mins)");
        double dblTemp = 0.0;
        // A missing value falls back to "60", and an unparsable one falls back to 60 in the catch,
        // so the interval is always numeric.
        if (strTemp == null) {
            strTemp = "60";
        }

        try {
            dblTemp = Double.parseDouble(strTemp);
        } catch (Exception e) {
            printOut("Error parsing parameter value " + strTemp + " for 'Parameter query frequency(mins)' : " + e.toString());
            logToErrorFile("Error", reportingName + ":" + entity, "Error parsing parameter value " + strTemp + " for 'Parameter query frequency(mins)' : " + e.toString());
            dblTemp = 60;
        }

        // Lets the first collection log negative dynamic counts. collectMeasures clears the flag
        // at its end and sets it again after an hour.
        blnNegativeWorkProcess = true;
        lngstarttime = System.currentTimeMillis();

        // For example 15 minutes gives 15 × 60 × 1000 = 900000 ms.
        profileParamRefreshMillis = dblTemp * 60 * 1000; // from minutes to milliseconds.
        printOut("profileParamRefreshMins = " + dblTemp + " and profileParamRefreshMillis = " + profileParamRefreshMillis);
    }

    /**
     * Stores the cutoff for wpType in cutoffTbl. A missing value stores defaultValue as it is. A
     * parsed value is multiplied first, for example "30" with multiplier 1 gives 30.0. Any parse
     * exception is logged and also falls back to defaultValue.
     */
    void parseAndUpdateCutoff(String paramName, String wpType, Double defaultValue, int multiplier) {
        Double larCutoffThreshold = null;
        String largeRunCutoffString = getValueForParam(paramName);
        if (largeRunCutoffString == null) {
            printOut("Warning : Value missing for cutoff param " + paramName + ". using default " + defaultValue);
            logToErrorFile("WARNING", entity, "Warning : Value missing for cutoff param  " + paramName + ". using default " + defaultValue);
            cutoffTbl.put(wpType, defaultValue);
            return;
        }

        double dbl = 0.0;
        try {
            dbl = Double.parseDouble(largeRunCutoffString);
            larCutoffThreshold = new Double(dbl * multiplier);
            printOut("Got cutoff value " + larCutoffThreshold.toString() + " for param " + paramName);
            cutoffTbl.put(wpType, larCutoffThreshold);
        } catch (Exception e) {
            printOut("ERROR : Error parsing long running cutoff value " + largeRunCutoffString + " for param " + paramName + ". using default " + defaultValue);
            logToErrorFile("ERROR", entity, "ERROR : Error parsing long running cutoff value " + largeRunCutoffString + " for param " + paramName + ". using default " + defaultValue);
            cutoffTbl.put(wpType, defaultValue);
        }
    }

    /**
     * Returns the start of the last measure period, which is now minus measurePeriod, as
     * "dd.MM.yyyy HH:mm:ss". It uses the test's own formatter in the JVM default time zone.
     */
    private String requestCreatedTimeStamp() {
        long date = 0;
        Date currentDate;
        // With measurePeriod 300000 the timestamp is five minutes before now, and that is the
        // instant the operation mode is chosen for.
        long currentDateMilis = System.currentTimeMillis() - measurePeriod;
        currentDate = new Date(currentDateMilis);
        String strCurrentDate = utcDtFrmt.format(currentDate);
        printOut(" DEBUG  :  date  :" + strCurrentDate);
        return strCurrentDate;
    }

    // Reads the operation modes from BTCOMSET, picks the active one and takes the configured
    // work process counts from TPFID (falling back to the profile parameters).
    private void populateProfileParams() {

        // Chooses the operation mode in effect and writes the configured and maximum counts into
        // this cycle's Dialog, Background, Enqueue, Spool, Update and Update 2 lists. If the
        // profile parameters cannot be read, it returns before changing any count or timestamp,
        // and the previous PP_ and MAX_ values stay on the fields.
        Hashtable htParamValues = getParamValues("rdisp/wp_max_no,rdisp/wp_no_btc,rdisp/wp_no_dia,rdisp/wp_no_enq,rdisp/wp_no_spo,rdisp/wp_no_vb,rdisp/wp_no_vb2,rdisp/wp_no_restricted");

        if (htParamValues == null || htParamValues.size() == 0) {
            printOut("Could not get profile parameter values");
            return;
        }
        // Timestamp of the start of the measure period, format dd.MM.yyyy HH:mm:ss
        String strCurrentTime = requestCreatedTimeStamp();
        System.out.println("currentRequestTime  value is  :" + strCurrentTime);

        // In order the conditions read "( SETTYPE = 'E' OR SETTYPE = 'N' )", so both exceptional
        // and normal mode rows are returned.
        String strEXPSETTYPE = "( SETTYPE = 'E' ";
        String strNORMSETTYPE = "OR SETTYPE = 'N' )";

        //Split the strCurrentTime to get Date and Time separately
        String strsplitSYSDATE = strCurrentTime.substring(0, strCurrentTime.indexOf(" "));
        String strsplitSYSTIME = strCurrentTime.substring(strCurrentTime.indexOf(" ") + 1);

        //Prepare an array list with all the conditions and call the getTblData method
        ArrayList arrCond = new ArrayList();
        arrCond.add(strEXPSETTYPE);
        arrCond.add(strNORMSETTYPE);
        ArrayList getopModeNameList = getTblData("BTCOMSET", getFldBTCOMSET(), arrCond);
        printOut("getopModeNameList table data is : ");
        printOut(String.valueOf(getopModeNameList));

        String strBANAME = "";

        // Rows are handled in table order. An exceptional row only records its window, and a
        // normal row can set strBANAME or stop the whole loop. strBANAME ends up as the last value
        // assigned, or "" if nothing matched.
        for (int i = 0; getopModeNameList != null && i < getopModeNameList.size(); i++) {
            ArrayList arrTmp = (ArrayList) getopModeNameList.get(i);
            String strEXPSTARTDATE = arrTmp.get(0).toString();
            String strEXPSTARTTIME = arrTmp.get(1).toString();
            String strEXPENDDATE = arrTmp.get(2).toString();
            String strEXPENDTIME = arrTmp.get(3).toString();
            String strEXPMODENAME = arrTmp.get(4).toString();
            String strEXPSETTYPE1 = arrTmp.get(5).toString();

            /*
             * Exceptional operation modes whose time window contains the next hour
             * are remembered in ExpoptModeArrList.
             */
            if (strEXPSETTYPE1.equals("E")) {
                // All four date and time fields have to be filled; an exceptional row with any
                // empty field resets strBANAME to "".
                if (strEXPSTARTDATE != null && !strEXPSTARTDATE.equals("") && strEXPENDDATE != null && !strEXPENDDATE.equals("") && strEXPSTARTTIME != null && !strEXPSTARTTIME.equals("") && strEXPENDTIME != null && !strEXPENDTIME.equals("")) {

                    String dateStart = strEXPSTARTDATE;
                    String dateEnd = strEXPENDDATE;
                    Date date1 = null;
                    Date date2 = null;
                    Date date3 = null;
                    String strbeforetime = "";
                    try {
                        // Table dates are yyyyMMdd and the current date is dd.MM.yyyy, both parsed
                        // to midnight, so only whole days are compared.
                        date1 = newDtFrmt.parse(dateStart);
                        date2 = newDtFrmt.parse(dateEnd);
                        date3 = utcDtFrmtnew.parse(strsplitSYSDATE);

                        // Current time advanced by one hour
                        if (strsplitSYSTIME.substring(0, 2).equals("23")) {
                            strbeforetime = "00" + strsplitSYSTIME.substring(2);
                        } else {
                            long curtime = Long.parseLong(strsplitSYSTIME.substring(0, 2)) + 1;
                            strbeforetime = (curtime < 10 ? "0" + curtime : String.valueOf(curtime)) + strsplitSYSTIME.substring(2);
                        }

                        // The current date has to lie within the row's start and end dates, both
                        // included.
                        if (date1.getTime() <= date3.getTime() && date3.getTime() <= date2.getTime()) {
                            // Same-day window (start hour not after end hour): recorded when start
                            // ≤ next hour ≤ end. For example start 08, end 17 and next hour 09 is
                            // recorded.
                            if (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2)) && Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strbeforetime.substring(0, 2)) && Long.parseLong(strbeforetime.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2))) {
                                // The contains check keeps each window string in the list only
                                // once, however many cycles see the row.
                                if (ExpoptModeArrList.size() == 0) {
                                    ExpoptModeArrList.add(strEXPSTARTDATE + "@@" + strEXPSTARTTIME + "@@" + strEXPENDDATE + "@@" + strEXPENDTIME + "@@" + strEXPMODENAME);
                                } else if (!ExpoptModeArrList.contains(strEXPSTARTDATE + "@@" + strEXPSTARTTIME + "@@" + strEXPENDDATE + "@@" + strEXPENDTIME + "@@" + strEXPMODENAME)) {
                                    ExpoptModeArrList.add(strEXPSTARTDATE + "@@" + strEXPSTARTTIME + "@@" + strEXPENDDATE + "@@" + strEXPENDTIME + "@@" + strEXPMODENAME);
                                }

                            } else if (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) >= Long.parseLong(strEXPENDTIME.substring(0, 2)) && (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strbeforetime.substring(0, 2)) || Long.parseLong(strbeforetime.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2)))) {
                                if (ExpoptModeArrList.size() == 0) {
                                    ExpoptModeArrList.add(strEXPSTARTDATE + "@@" + strEXPSTARTTIME + "@@" + strEXPENDDATE + "@@" + strEXPENDTIME + "@@" + strEXPMODENAME);
                                } else if (!ExpoptModeArrList.contains(strEXPSTARTDATE + "@@" + strEXPSTARTTIME + "@@" + strEXPENDDATE + "@@" + strEXPENDTIME + "@@" + strEXPMODENAME)) {
                                    ExpoptModeArrList.add(strEXPSTARTDATE + "@@" + strEXPSTARTTIME + "@@" + strEXPENDDATE + "@@" + strEXPENDTIME + "@@" + strEXPMODENAME);
                                }
                            }
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    strBANAME = "";
                }
            } else if (strEXPSETTYPE1.equals("N")) {
                // Before a normal row is used, the remembered exceptional modes are checked. An
                // expired one is removed; one active at the current hour wins and ends the row
                // loop.
                boolean blnRemove = false;
                // An exceptional operation mode active at the current time takes precedence over the normal one
                if (ExpoptModeArrList.size() > 0) {
                    for (int m = 0; m < ExpoptModeArrList.size(); m++) {
                        // StringTokenizer treats each '@' as a delimiter and merges runs of them,
                        // so "@@" splits the stored string back into its five fields. The while
                        // loop reads five tokens per pass, and one pass uses up an entry built
                        // with five fields.
                        StringTokenizer st1 = new StringTokenizer(ExpoptModeArrList.get(m).toString(), "@@");
                        String strEXPSTARTDATE1 = "";
                        String strEXPSTARTTIME1 = "";
                        String strEXPENDDATE1 = "";
                        String strEXPENDTIME1 = "";
                        String strEXPMODENAME1 = "";
                        long endtime1 = 0;
                        long startime1 = 0;

                        while (st1.hasMoreTokens()) {
                            strEXPSTARTDATE1 = st1.nextToken().toString();
                            strEXPSTARTTIME1 = st1.nextToken().toString();
                            strEXPENDDATE1 = st1.nextToken().toString();
                            strEXPENDTIME1 = st1.nextToken().toString();
                            strEXPMODENAME1 = st1.nextToken().toString();
                        }

                        // Expired exceptional operation modes are removed from the list.
                        String dateStart = strEXPSTARTDATE1;
                        String dateEnd = strEXPENDDATE1;
                        Date date1 = null;
                        Date date2 = null;
                        Date date3 = null;
                        if (strEXPSTARTDATE1 != null && !strEXPSTARTDATE1.equals("") && strEXPENDDATE1 != null && !strEXPENDDATE1.equals("") && strEXPSTARTTIME1 != null && !strEXPSTARTTIME1.equals("") && strEXPENDTIME1 != null && !strEXPENDTIME1.equals("")) {
                            try {

                                date1 = newDtFrmt.parse(dateStart);
                                date2 = newDtFrmt.parse(dateEnd);
                                date3 = utcDtFrmtnew.parse(strsplitSYSDATE);

                                // Removal is only considered when today is on or after the start
                                // date or on or before the end date.
                                if (date1.getTime() <= date3.getTime() || date3.getTime() <= date2.getTime()) {
                                    // Same-day window whose end hour the current hour has reached:
                                    // the entry is removed and the inner loop ends. blnRemove
                                    // stays false, so the normal row is still evaluated.
                                    if (Long.parseLong(strEXPSTARTTIME1.substring(0, 2)) <= Long.parseLong(strEXPENDTIME1.substring(0, 2)) && Long.parseLong(strsplitSYSTIME.substring(0, 2)) >= Long.parseLong(strEXPENDTIME1.substring(0, 2))) {
                                        ExpoptModeArrList.remove(m);
                                        break;
                                    }
                                    else if (Long.parseLong(strEXPSTARTTIME1.substring(0, 2)) >= Long.parseLong(strEXPENDTIME1.substring(0, 2)) && Long.parseLong(strEXPENDTIME1.substring(0, 2)) <= Long.parseLong(strsplitSYSTIME.substring(0, 2)) && Long.parseLong(strsplitSYSTIME.substring(0, 2)) < Long.parseLong(strEXPSTARTTIME1.substring(0, 2))) {
                                        ExpoptModeArrList.remove(m);
                                        break;
                                    }
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                        // An entry still inside its same-day window at the current hour becomes
                        // the mode. blnRemove then stops both loops, so later normal rows cannot
                        // override it.
                        if (Long.parseLong(strEXPSTARTTIME1.substring(0, 2)) <= Long.parseLong(strEXPENDTIME1.substring(0, 2)) && Long.parseLong(strEXPSTARTTIME1.substring(0, 2)) <= Long.parseLong(strsplitSYSTIME.substring(0, 2)) && Long.parseLong(strsplitSYSTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME1.substring(0, 2))) {
                            blnRemove = true;
                            strBANAME = strEXPMODENAME1;
                            break;
                        }

                        // Same choice for a window over midnight, for example start 22, end 06 and
                        // current hour 02.
                        if (Long.parseLong(strEXPSTARTTIME1.substring(0, 2)) >= Long.parseLong(strEXPENDTIME1.substring(0, 2)) && (Long.parseLong(strEXPSTARTTIME1.substring(0, 2)) <= Long.parseLong(strsplitSYSTIME.substring(0, 2)) || Long.parseLong(strsplitSYSTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME1.substring(0, 2)))) {
                            blnRemove = true;
                            strBANAME = strEXPMODENAME1;
                            break;
                        }
                    }

                    // Leaves the BTCOMSET row loop, so strBANAME keeps the exceptional mode name.
                    if (blnRemove) {
                        break;
                    }
                }
                // Normal rows with dates, or with a missing start or end time, go to the
                // date-checked branch. Only rows with no dates and both times set fall through to
                // the time-only branches below.
                if (strEXPSTARTDATE != null && !strEXPSTARTDATE.equals("") || strEXPENDDATE != null && !strEXPENDDATE.equals("") || strEXPSTARTTIME == null || strEXPSTARTTIME.equals("") || strEXPENDTIME.equals("") || strEXPENDTIME == null) {
                    // Without all four fields the mode name is reset to "", which also clears a
                    // match from an earlier normal row.
                    if (strEXPSTARTDATE != null && !strEXPSTARTDATE.equals("") && strEXPENDDATE != null && !strEXPENDDATE.equals("") && strEXPSTARTTIME != null && !strEXPSTARTTIME.equals("") && strEXPENDTIME != null && !strEXPENDTIME.equals("")) {
                        String dateStart = strEXPSTARTDATE;
                        String dateEnd = strEXPENDDATE;
                        try {
                            Date date1 = newDtFrmt.parse(dateStart);
                            Date date2 = newDtFrmt.parse(dateEnd);
                            Date date3 = utcDtFrmtnew.parse(strsplitSYSDATE);
                            // As in the exceptional-mode removal, the date test uses "or", so
                            // either date bound on its own is enough to go on to the hour test.
                            if (date1.getTime() <= date3.getTime() || date3.getTime() <= date2.getTime()) {
                                if (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2)) && Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strsplitSYSTIME.substring(0, 2)) && Long.parseLong(strsplitSYSTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2))) {
                                    strBANAME = strEXPMODENAME;
                                } else if (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) >= Long.parseLong(strEXPENDTIME.substring(0, 2)) && (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strsplitSYSTIME.substring(0, 2)) || Long.parseLong(strsplitSYSTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2)))) {
                                    strBANAME = strEXPMODENAME;
                                }
                            }
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    } else {
                        strBANAME = "";
                    }
                } else if (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2)) && Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strsplitSYSTIME.substring(0, 2)) && Long.parseLong(strsplitSYSTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2))) {
                    strBANAME = strEXPMODENAME;
                } else if (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) >= Long.parseLong(strEXPENDTIME.substring(0, 2)) && (Long.parseLong(strEXPSTARTTIME.substring(0, 2)) <= Long.parseLong(strsplitSYSTIME.substring(0, 2)) || Long.parseLong(strsplitSYSTIME.substring(0, 2)) <= Long.parseLong(strEXPENDTIME.substring(0, 2)))) {
                    strBANAME = strEXPMODENAME;
                }
            }
        }

        /*
        * strBANAME is the operation mode active for the current time;
        * its configured work process counts are read from TPFID.
        * */
        String strmode = "( BANAME = '" + strBANAME + "'";
        String strSYSNR = "AND SYSNR = '" + sysnr + "'";
        String strmode2 = "AND NOT STATUS = 'X')";

        ArrayList arrCond1 = new ArrayList();
        arrCond1.add(strmode);
        arrCond1.add(strSYSNR);
        arrCond1.add(strmode2);

        ArrayList getTpfidList = null;
        if(!tpfidFlag){
            getTpfidList = getTblData("TPFID", getFldCSV(), arrCond1);
            printOut("TPFID data = " + getTpfidList);
        }

        // An empty or failed result turns on tpfidFlag for good, so TPFID is not queried in later
        // cycles.
        if(getTpfidList == null || getTpfidList.size() == 0){
            tpfidFlag = true;
            printOut("Data polling issue from TPFID table. Using RFM instead");
        }

        String strBTCMAX = "0";
        String strDIAMAX = "0";
        String strENQMAX = "0";
        String strNOWPMAX = "0";
        String strSPOMAX = "0";
        String strWAITNOWP = "0";
        String strUPDMAX = "0";
        String strUPD22MAX = "0";
        String strRESMAX = "0";
        String strTOTWPMAX = "0";

        // Only the last row's values survive the loop, and they are used only when exactly one row
        // came back; two or more rows lead to the profile parameter branch.
        for (int i = 0; getTpfidList != null && i < getTpfidList.size(); i++) {
            ArrayList arrTmp = (ArrayList) getTpfidList.get(i);

            strDIAMAX = arrTmp.get(0).toString();
            strUPDMAX = arrTmp.get(1).toString();
            strBTCMAX = arrTmp.get(2).toString();
            strENQMAX = arrTmp.get(3).toString();
            strSPOMAX = arrTmp.get(4).toString();
            strWAITNOWP = arrTmp.get(5).toString();
            strNOWPMAX = arrTmp.get(6).toString();
            strUPD22MAX = arrTmp.get(7).toString();
            strRESMAX = arrTmp.get(8).toString();
            strTOTWPMAX = arrTmp.get(9).toString();
        }

        // With one TPFID row, each non-blank table value is used and a blank one falls back to its
        // profile parameter.
        if (getTpfidList != null && getTpfidList.size() == 1) {
            PP_NUM_DIA = checkAndParseTblVal(strDIAMAX, "rdisp/wp_no_dia", htParamValues);
            PP_NUM_BTC = checkAndParseTblVal(strBTCMAX, "rdisp/wp_no_btc", htParamValues);
            PP_NUM_ENQ = checkAndParseTblVal(strENQMAX, "rdisp/wp_no_enq", htParamValues);
            PP_NUM_SPO = checkAndParseTblVal(strSPOMAX, "rdisp/wp_no_spo", htParamValues);
            PP_NUM_UP = checkAndParseTblVal(strUPDMAX, "rdisp/wp_no_vb", htParamValues);
            PP_NUM_UP2 = checkAndParseTblVal(strUPD22MAX, "rdisp/wp_no_vb2", htParamValues);
            PP_NUM_RES = checkAndParseTblVal(strRESMAX, "rdisp/wp_no_restricted", htParamValues);
            PP_NUM_MAX = checkAndParseTblVal(strTOTWPMAX, "rdisp/wp_max_no", htParamValues);

        } else {
            PP_NUM_DIA = parseParamVal("rdisp/wp_no_dia", htParamValues);
            PP_NUM_BTC = parseParamVal("rdisp/wp_no_btc", htParamValues);
            PP_NUM_ENQ = parseParamVal("rdisp/wp_no_enq", htParamValues);
            PP_NUM_SPO = parseParamVal("rdisp/wp_no_spo", htParamValues);
            PP_NUM_UP = parseParamVal("rdisp/wp_no_vb", htParamValues);
            PP_NUM_UP2 = parseParamVal("rdisp/wp_no_vb2", htParamValues);
            PP_NUM_RES = parseParamVal("rdisp/wp_no_restricted", htParamValues);
            PP_NUM_MAX = parseParamVal("rdisp/wp_max_no", htParamValues);
        }
        //if param value is 'Default' then we consider 0
        if (PP_NUM_MAX == 0) {
            PP_NUM_MAX = PP_NUM_DIA + PP_NUM_BTC + PP_NUM_ENQ + PP_NUM_SPO + PP_NUM_UP + PP_NUM_UP2 + PP_NUM_RES + 5;
            printOut("Configured Params : num max has 'default' value. Calculated value " + PP_NUM_MAX);
        }

        printOut("Configured Params:  Dia = " + PP_NUM_DIA + ",Btc = " + PP_NUM_BTC + ",Enq = " + PP_NUM_ENQ + ",Spo = " + PP_NUM_SPO + ",Up = " + PP_NUM_UP + ",Up2 = " + PP_NUM_UP2 + ",Res = " + PP_NUM_RES + ",MAX = " + PP_NUM_MAX);

        // Derive other values.
        NUM_DYNAMIC = PP_NUM_MAX - PP_NUM_DIA - PP_NUM_BTC - PP_NUM_ENQ - PP_NUM_SPO - PP_NUM_UP - PP_NUM_UP2 - PP_NUM_RES;
        printOut("Derived param : Num Dynamic = " + NUM_DYNAMIC);

        /* MAX number configured for the work process TYPE [max creatable].
         * MAX_NUM_DIA = No of configured Dialog [DIA] PROCESSES + Number of reserved Work Processes +
         * Number of Work Processes that can be turned into Dialog work processes by changing them
         * dynamically.
         * MAX_NUM_BTC = No of configured Background [BTC] PROCESSES
         * MAX_NUM_ENQ = No of configured Enqueue [ENQ] PROCESSES
         * MAX_NUM_UP = No of configured Update [UPD] PROCESSES + number of Work Processes that can be
         * dynamically converted to Update Processes.
         * MAX_NUM_UP2 = No of configured Upd2 [UP2] PROCESSES + number of Work Processes that can be
         * dynamically converted to Upd2 Processes. MAX_NUM_SPO = No of configured Spool [SPO] PROCESSES
         */

        MAX_NUM_DIA = PP_NUM_DIA + PP_NUM_RES + NUM_DYNAMIC;
        MAX_NUM_BTC = PP_NUM_BTC;
        MAX_NUM_ENQ = PP_NUM_ENQ;
        MAX_NUM_UP = PP_NUM_UP + NUM_DYNAMIC;
        MAX_NUM_UP2 = PP_NUM_UP2 + NUM_DYNAMIC;
        MAX_NUM_SPO = PP_NUM_SPO;

        // Fill up configured values in jco3 measure hashtable.
        ArrayList al = null;
        al = (ArrayList) jco3MeasureHashtable.get("Dialog");
        if (al != null) {
            al.set(MAX_CREATABLE, new Double(MAX_NUM_DIA));
            al.set(TOTAL_CONFIG, new Double(PP_NUM_DIA));
            al.set(TOT_DYN, new Double(NUM_DYNAMIC));
            al.set(RESERVED, new Double(PP_NUM_RES));
        }

        al = (ArrayList) jco3MeasureHashtable.get("Background");
        if (al != null) {
            al.set(MAX_CREATABLE, new Double(MAX_NUM_BTC));
            al.set(TOTAL_CONFIG, new Double(PP_NUM_BTC));
            al.set(TOT_DYN, NaDbl);
            al.set(RESERVED, NaDbl);
            // For background, current allowed is the total configured value.
            al.set(CURR_ALLOWED, new Double(PP_NUM_BTC));
        }

        al = (ArrayList) jco3MeasureHashtable.get("Enqueue");
        if (al != null) {
            al.set(MAX_CREATABLE, new Double(MAX_NUM_ENQ));
            al.set(TOTAL_CONFIG, new Double(PP_NUM_ENQ));
            al.set(TOT_DYN, NaDbl);
            al.set(RESERVED, NaDbl);
            al.set(CURR_ALLOWED, new Double(PP_NUM_ENQ));
        }

        al = (ArrayList) jco3MeasureHashtable.get("Spool");
        if (al != null) {
            al.set(MAX_CREATABLE, new Double(MAX_NUM_SPO));
            al.set(TOTAL_CONFIG, new Double(PP_NUM_SPO));
            al.set(TOT_DYN, NaDbl);
            al.set(RESERVED, NaDbl);
            al.set(CURR_ALLOWED, new Double(PP_NUM_SPO));
        }

        // For Dialog, Update and Update 2 CURR_ALLOWED stays 0 here. collectMeasures sets it only
        // when there are free dynamic processes.
        al = (ArrayList) jco3MeasureHashtable.get("Update");
        if (al != null) {
            al.set(MAX_CREATABLE, new Double(MAX_NUM_UP));
            al.set(TOTAL_CONFIG, new Double(PP_NUM_UP));
            al.set(TOT_DYN, new Double(NUM_DYNAMIC));
            al.set(RESERVED, NaDbl);
        }

        al = (ArrayList) jco3MeasureHashtable.get("Update 2");
        if (al != null) {
            al.set(MAX_CREATABLE, new Double(MAX_NUM_UP2));
            al.set(TOTAL_CONFIG, new Double(PP_NUM_UP2));
            al.set(TOT_DYN, new Double(NUM_DYNAMIC));
            al.set(RESERVED, NaDbl);
        }

        printOut("After populating max allowed and total_config, jco3 Measure Hashtable = ");
        printOut(jco3MeasureHashtable.toString());

        // Recorded only after a complete run. The early return when parameters are missing leaves
        // the previous timestamp.
        ht_getParamTimestamp.put(thisInst, new Long(System.currentTimeMillis()));
    }

    /**
     * Uses the TPFID value when it is not blank and the profile parameter otherwise.
     * Integer.parseInt gets the untrimmed string, so a padded or non-numeric table value such as "
     * 5" throws NumberFormatException out of this method.
     */
    int checkAndParseTblVal(String strConfigVal, String paramName, Hashtable htParamValues) {
        int paramValue = 0;
        if (strConfigVal != null && !strConfigVal.trim().equals("")) {
            paramValue = Integer.parseInt(strConfigVal);
        } else {
            printOut("Table value '" + strConfigVal + "' for param " + paramName + ". Trying profile param");
            paramValue = parseParamVal(paramName, htParamValues);
        }
        return paramValue;
    }

    /**
     * Returns 0 for "DEFAULT" in any case, and -1 (logged) when the parameter is absent, because
     * parseInt(null) throws, or when it is not an integer.
     */
    int parseParamVal(String paramName, Hashtable htParamVal) {
        int paramValue = 0;

        String strVal = (String) htParamVal.get(paramName);
        if (strVal != null && strVal.equalsIgnoreCase("DEFAULT")) {
            return 0;
        }

        try {
            paramValue = Integer.parseInt(strVal);
        } catch (Exception e) {
            printOut("Exception while parsing value for parameter " + paramName + ", with value " + strVal);
            logToErrorFile("ERROR", entity + ":" + reportingName, "Exception while parsing value for parameter " + paramName + ", with value " + strVal);
            paramValue = -1;
        }

        return paramValue;
    }


    /**
     * One collection cycle. It resets the per-type lists, refreshes the configured counts, runs
     * TH_WPINFO and counts each work process by type and status. It then splits the dynamic
     * processes between Dialog, Update and Update 2 and computes percentages of the currently
     * allowed processes. It returns false, leaving the lists as they are, if the destination, the
     * function or the call fails.
     */
    private boolean collectMeasures() {

        // Initialize all ArrayLists with default values.
        jco3MeasureHashtable.put("Background", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Dialog", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Enqueue", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Spool", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Update 2", new ArrayList(defaultList));
        jco3MeasureHashtable.put("Update", new ArrayList(defaultList));

        ArrayList dme = new ArrayList();

        // Negative work process counts are logged again once an hour has passed
        if (System.currentTimeMillis() - lngstarttime > 3600000) {
            blnNegativeWorkProcess = true;
        }
        // The Dispatcher list starts at -5 everywhere except WAIT_REQ and QUEUE (indices 11 and
        // 12), which start at 0 so that addQueueMeasures can fill them.
        for (int i = 0; i < 11; i++) {
            dme.add(new Double(-5.0));
        }
        for (int i = 11; i < 13; i++) {
            dme.add(new Double(0.0));
        }
        for (int i = 13; i < MEAS_CNT; i++) {
            dme.add(new Double(-5.0));
        }

        jco3MeasureHashtable.put("Dispatcher", dme);

        boolean needToPopulateProfParams = true;
        // The last refresh time for this instance, shared through the static table.
        Long lg = (Long) ht_getParamTimestamp.get(thisInst);
        if (lg == null) {
            needToPopulateProfParams = true;
        } else if (((System.currentTimeMillis() - lg.longValue()) > profileParamRefreshMillis)) {
            needToPopulateProfParams = true;
        }

        if (needToPopulateProfParams) {
            populateProfileParams();
        }

        JCoDestination dest = null;
        try {
            dest = JCoDestinationManager.getDestination(destName);
        } catch (Exception e) {
            printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
            return false;
        } // catch
        printOut("DEBUG : Got destination " + destName);

        JCoFunction function = null;

        try {
            function = dest.getRepository().getFunction("TH_WPINFO");
        } catch (Exception e) {
            printOut("ERROR : Exception while getting TH_WPINFO function for destination name " + destName + " : " + e.toString());
            return false;
        } // catch

        if (function == null) {
            return false;
        }

        long startExec = System.currentTimeMillis();

        try {
            // A session is opened before the call, and endSession is called on both the failure
            // and the success path, so each setSessID is paired with an endSession.
            setSessID();

            JCoParameterList iPList = function.getImportParameterList();

            printOut("Getting work process measures for instance " + strInstName);
            // strInstName was refreshed by computeMeasures just before this method was called.
            iPList.setValue("SRVNAME", strInstName);
            iPList.setValue("WITH_CPU", "01");

            executeFunction(function, false);
        } catch (Exception e) {
            printOut("Error : Exception while executing TH_WPINFO : " + e.toString());
            logToErrorFile("ERROR", entity, "Error : Exception while executing TH_WPINFO : " + e.toString());
            e.printStackTrace();
            endSession();
            return false;
        } // catch
        endSession();

        printOut("DEBUG : TH_WPINFO successfully executed in " + (System.currentTimeMillis() - startExec) + " ms.");

        double dumpsMeasure = 0.0;

        // One WPLIST row per work process. Each row adds to the list of its type and may add
        // detail entries.
        JCoTable jcoTbl = function.getTableParameterList().getTable("WPLIST");
        int numRows = jcoTbl.getNumRows();
        printOut("DEBUG   :  number of work processes is " + numRows);

        int reservedCount = 0;

        for (int jcoIndex = 0; jcoIndex < numRows; jcoIndex++) {
            double dumpsCount = 0.0;
            jcoTbl.setRow(jcoIndex);

            boolean onHoldFlag = false;
            boolean stoppedFlag = false;
            boolean dumpsFlag = false;
            boolean cpuFlag = false;
            boolean runningFlag = false;
            boolean privFlag = false;
            boolean longRunFlag = false;

            // A row with a blank type is logged and counted nowhere.
            String TYP = jcoTbl.getString("WP_TYP");
            if (TYP != null && TYP.trim().length() != 0) {
                // An abbreviation missing from WPTypExpansionTbl is kept under the abbreviation
                // itself, with a fresh zero list. It gets no configured values, so its
                // CURR_ALLOWED stays 0 and its percentages come out as 0.
                String mappedInfo = (String) WPTypExpansionTbl.get(TYP);
                if (mappedInfo == null) {
                    printOut("Warning : could not find mapping for work process type abbreviation : " + TYP);
                    mappedInfo = TYP;
                    if ((ArrayList) jco3MeasureHashtable.get(mappedInfo) == null) {
                        jco3MeasureHashtable.put(mappedInfo, new ArrayList(defaultList));
                    }
                }
                printOut("Mapped info is " + mappedInfo);

                ArrayList ar = (ArrayList) jco3MeasureHashtable.get(mappedInfo);
                // Rows are counted only when the list has exactly measureCount entries; otherwise
                // the row is only reported.
                if (ar != null && ar.size() == measureCount) {
                    String INDEX = jcoTbl.getString("WP_NO");
                    String wpKey;
                    if (INDEX != null && INDEX.trim().length() != 0) {
                        // For example type "DIA" with WP_NO "3" gives "DIA_3". A blank number
                        // falls back to the row index, which only matches across cycles if the row
                        // order does not change.
                        wpKey = TYP + "_" + INDEX;
                    } else {
                        wpKey = TYP + "_" + jcoIndex;
                    }

                    String PID = jcoTbl.getString("WP_PID").trim();
                    if (PID == null || PID.trim().length() == 0) {
                        PID = "Not Available";
                    }

                    String CPUT = jcoTbl.getString("WP_CPU");
                    if (CPUT == null || CPUT.trim().length() == 0) {
                        CPUT = "0";
                    }
                    // Minutes of CPU time, 0 for "0" or "0:00", or NaDbl for a value that does not
                    // parse.
                    double dblcpuduration = getMinsFromCPUDuration(CPUT);

                    // check duration against the previous duration
                    double dbl_temp_chk = -1;
                    // -1 marks a work process seen for the first time, which the check below
                    // treats as having no baseline.
                    Double dbl_temp_chk_ar = (Double) prevCpuValues.get(wpKey);
                    if (dbl_temp_chk_ar != null) {
                        dbl_temp_chk = dbl_temp_chk_ar;
                    }

                    double duration;
                    // The first sample, an unparsable time, or a counter that went backwards (such
                    // as a process restart) contributes 0% and stores the current value as the new baseline.
                    if ((dblcpuduration < 0) || (dbl_temp_chk < 0) || (dblcpuduration < dbl_temp_chk)) {
                        printOut("DEBUG : AsAbapWorkTest : Cpu diff is less than previous CPU value. " + "CPU =  " + dblcpuduration + ", Prev CPU = " + dbl_temp_chk + " for info " + TYP);
                        duration = 0.0;
                    } else {
                        // Worked example: previous 2.0 min, current 2.5 min gives 0.5 min = 30 s.
                        // With measurePeriod 300000 (300 s) and 4 processors: 30 / (300 × 4) × 100
                        // = 2.5 %.
                        duration = dblcpuduration - dbl_temp_chk;
                        // Zero processors or a zero measure period would divide by zero, so 2 and
                        // 300000 ms are used instead, and those values stay on the fields for
                        // later cycles.
                        if (numberOfProcessors == 0) {
                            numberOfProcessors = 2;
                        }
                        if (measurePeriod == 0) {
                            measurePeriod = 300000;
                        }
                        // CPU busy percentage over the measure period and all processors
                        duration = ((duration * 60.0) / ((double) (measurePeriod / 1000) * numberOfProcessors)) * 100;
                    }

                    // The raw reading becomes the baseline for the next cycle, whether or not a
                    // delta was counted.
                    prevCpuValues.put(wpKey, new Double(dblcpuduration));
                    // CPU percentages of all work processes of one type are summed. The total is
                    // written back only after the detail lists are filled.
                    double cpuPercent = Double.parseDouble(ar.get(CPU_PERCENT).toString()) + duration;
                    if (duration > 0) {
                        cpuFlag = true;
                    }

                    String DUMPS = jcoTbl.getString("WP_DUMPS");
                    if (DUMPS == null || DUMPS.trim().length() == 0) {
                        DUMPS = "0";
                    }

                    // Only new dumps count: previous 3 and current 5 add 2. With no baseline the
                    // previous value is 0, so every dump present at the first sighting counts as
                    // new. A counter that went down adds nothing and simply becomes the new
                    // baseline.
                    try {
                        dumpsMeasure = Double.parseDouble(DUMPS);
                        Double dbl_temp_dumps_ar = (Double) prevDumpValues.get(wpKey);
                        double dbl_temp_dumps;
                        if (dbl_temp_dumps_ar != null) {
                            dbl_temp_dumps = dbl_temp_dumps_ar;
                        } else {
                            dbl_temp_dumps = 0.0;
                        }
                        double diff = dumpsMeasure - dbl_temp_dumps;

                        if (diff > 0) {
                            printOut("DEBUG : Got new dumps from work process " + wpKey + " : " + diff + ". Previous dumps = " + dbl_temp_dumps + " and current dumps = " + dumpsMeasure);
                            dumpsFlag = true;
                            dumpsCount = Double.parseDouble(ar.get(DUMPS_COUNT).toString()) + diff;
                        }

                        prevDumpValues.put(wpKey, new Double(dumpsMeasure));
                    } catch (Exception e) {
                        printOut("ERROR: Exception parsing dumpsMeasure string dumps " + DUMPS + " for info " + TYP + " : " + e.toString());
                        logToErrorFile("ERROR:", entity, "Exception parsing dumpsMeasure string dumps " + DUMPS + " for info " + TYP + " : " + e.toString());
                        // After a parse failure the baseline is created as 0 only if none exists,
                        // so an existing baseline is kept.
                        if (((Double) prevDumpValues.get(wpKey)) == null) {
                            prevDumpValues.put(wpKey, new Double(0.0));
                        }
                    }

                    String strCurrUserName = jcoTbl.getString("WP_BNAME").trim();
                    if (strCurrUserName == null || strCurrUserName.trim().length() == 0) {
                        strCurrUserName = "Not Available";
                    }

                    String strCurrReportName = jcoTbl.getString("WP_REPORT");
                    if (strCurrReportName == null || strCurrReportName.trim().length() == 0) {
                        strCurrReportName = "Not Available";
                    }

                    String strTblName = jcoTbl.getString("WP_TABLE").trim();
                    if (strTblName == null || strTblName.trim().length() == 0) {
                        strTblName = "Not Available";
                    }

                    // WP_ELTIME is taken as seconds and turned into minutes: "900" gives 15.0,
                    // which reaches the DIA default cutoff of 10.
                    String ETIME = jcoTbl.getString("WP_ELTIME").trim();
                    double dblMinsConvert;
                    if (ETIME != null && ETIME.length() != 0) {
                        try {
                            dblMinsConvert = Double.parseDouble(ETIME) / 60.0;
                        } catch (Exception e) {
                            printOut("Error while parsing elapsed time " + ETIME + " for work process " + wpKey + " : " + e.toString());
                            logToErrorFile("ERROR", entity, "Error while parsing elapsed time " + ETIME + " for work process " + wpKey + " : " + e.toString());
                            dblMinsConvert = 0.0;
                        }
                    } else {
                        dblMinsConvert = 0.0;
                    }

                    printOut("DEEP_DEBUG: Got elapsed time " + dblMinsConvert + " minutes ( " + dblMinsConvert * 60.0 + " seconds) for info " + wpKey);

                    // The cutoff is looked up by abbreviation. A type with no cutoff entry, such
                    // as NOWP, is never counted as long running.
                    Double d1 = (Double) cutoffTbl.get(TYP);
                    if (d1 != null && dblMinsConvert >= d1) {
                        longRunFlag = true;
                        printOut("DEEP_DEBUG: Got long running process " + wpKey + " with elapsed minutes " + dblMinsConvert);
                        Double dblLongRuningwp = (Double) ar.get(LONGRUN_COUNT);
                        ar.set(LONGRUN_COUNT, new Double(dblLongRuningwp.doubleValue() + 1.0));
                    }

                    String strWPaction = jcoTbl.getString("WP_ACTION").trim();
                    String strWPstatus = jcoTbl.getString("WP_STATUS").trim();
                    if (strWPstatus == null) {
                        strWPstatus = "UNKNOWN";
                    }
                    // The status is upper-cased here, and the comparisons below ignore case
                    // anyway. When the status text does not match, WP_ISTATUS codes are used
                    // instead, each paired with one status below.
                    strWPstatus = strWPstatus.trim().toUpperCase();
                    String strWPiStatus = jcoTbl.getString("WP_ISTATUS").trim();
                    if (strWPiStatus == null) {
                        strWPiStatus = "UNKNOWN CODE";
                    }
                    String strWPwaiting = jcoTbl.getString("WP_WAITING").trim();
                    if (strWPwaiting == null || strWPwaiting.length() == 0) {
                        strWPwaiting = "Not Available";
                    }

                    // Every counted row adds to TOTAL_COUNT, whatever its status. computeMeasures
                    // later relies on this total to detect types with no work processes.
                    double dblTotConfiguredwp = Double.parseDouble(ar.get(TOTAL_COUNT).toString()) + 1.0;
                    ar.set(TOTAL_COUNT, new Double(dblTotConfiguredwp));

                    // Only the first matching branch applies, so each row adds to at most one
                    // status counter. A starting work process is counted as running.
                    if (strWPstatus.equalsIgnoreCase("STARTIN") || strWPstatus.equalsIgnoreCase("STARTING") || strWPiStatus.equals("128")) {
                        runningFlag = true;
                        double runCount = Double.parseDouble(ar.get(RUN_COUNT).toString()) + 1.0;
                        ar.set(RUN_COUNT, new Double(runCount));
                        printOut("WARNING : Found 'starting' work process. Clubbing it with running measure ");
                    } else if (strWPstatus.equalsIgnoreCase("RUNNING") || strWPiStatus.equals("4")) {
                        runningFlag = true;
                        double runCount = Double.parseDouble(ar.get(RUN_COUNT).toString()) + 1.0;
                        ar.set(RUN_COUNT, new Double(runCount));
                    } else if (strWPstatus.equalsIgnoreCase("WAITING") || strWPiStatus.equals("2")) {
                        double waitCount = Double.parseDouble(ar.get(WAIT_COUNT).toString()) + 1.0;
                        ar.set(WAIT_COUNT, new Double(waitCount));
                        // CONF_FREE keeps the waiting count seen in the table, while WAIT_COUNT
                        // for Dialog and the Update types may be raised later by free dynamic and
                        // reserved processes.
                        ar.set(CONF_FREE, new Double(waitCount));
                    } else if (strWPstatus.equalsIgnoreCase("STOPPED") || strWPiStatus.equals("16")) {
                        stoppedFlag = true;
                        double stopCount = Double.parseDouble(ar.get(STOP_COUNT).toString()) + 1.0;
                        ar.set(STOP_COUNT, new Double(stopCount));
                    } else if (strWPstatus.equalsIgnoreCase("ON HOLD") || strWPiStatus.equals("8")) {
                        onHoldFlag = true;
                        double holdCount = Double.parseDouble(ar.get(HOLD_COUNT).toString()) + 1.0;
                        ar.set(HOLD_COUNT, new Double(holdCount));
                        // Only on-hold processes waiting on PRIV are counted here, so PRIV_COUNT
                        // never exceeds HOLD_COUNT.
                        if (strWPwaiting != null && strWPwaiting.trim().equalsIgnoreCase("PRIV")) {
                            double privCount = Double.parseDouble(ar.get(PRIV_COUNT).toString()) + 1.0;
                            ar.set(PRIV_COUNT, new Double(privCount));
                            privFlag = true;
                        }
                    } else if (strWPstatus.equalsIgnoreCase("RESERVED") || strWPiStatus.equals("64")) {
                        printOut("DEEP_DEBUG : Found reserved");
                        // One counter covers all types; it is used only for Dialog's free and
                        // used-reserved values.
                        reservedCount++;
                    }

                    if (strWPaction == null || strWPaction.trim().length() == 0) {
                        strWPaction = "Not Available";
                    }

                    printOut("Pre DD : cpu Busy = " + duration + ", dumpsMeasure = " + dumpsMeasure);

                    // preDD (CPU passed through Double) is split into typed fields for the sorted
                    // dumps and CPU lists. ddLine, with a trailing "-" field, is stored as a plain
                    // string in the on-hold, stopped, running, private-mode and long-running
                    // lists.
                    String preDD = PID + fieldSep + new Double(formatValue(duration)) + fieldSep + new Double(dumpsMeasure) + fieldSep + strCurrUserName + fieldSep + strCurrReportName + fieldSep + strWPaction + fieldSep + strTblName + fieldSep + dblMinsConvert;
                    String ddLine = PID + fieldSep + formatValue(duration).trim() + fieldSep + dumpsMeasure + fieldSep + strCurrUserName + fieldSep + strCurrReportName + fieldSep + strWPaction + fieldSep + strTblName + fieldSep + dblMinsConvert + fieldSep + "-";
                    printOut("Converted DD Line :" + preDD);
                    ArrayList ddFields = ddLineToArrayList(preDD);

                    if (onHoldFlag) {
                        ArrayList onHoldDDList = (ArrayList) onHoldDDHashtable.get(mappedInfo);
                        if (onHoldDDList == null) {
                            onHoldDDList = new ArrayList();
                            onHoldDDHashtable.put(mappedInfo, onHoldDDList);
                        }
                        onHoldDDList.add(ddLine);
                    }

                    if (stoppedFlag) {
                        ArrayList stoppedDDList = (ArrayList) stoppedDDHashtable.get(mappedInfo);
                        if (stoppedDDList == null) {
                            stoppedDDList = new ArrayList();
                            stoppedDDHashtable.put(mappedInfo, stoppedDDList);
                        }
                        stoppedDDList.add(ddLine);
                    }

                    if (runningFlag) {
                        ArrayList runningDDList = (ArrayList) runningDDHashtable.get(mappedInfo);
                        if (runningDDList == null) {
                            runningDDList = new ArrayList();
                            runningDDHashtable.put(mappedInfo, runningDDList);
                        }
                        runningDDList.add(ddLine);
                    }

                    if (dumpsFlag) {
                        ArrayList dumpsDDList = (ArrayList) totalDumpsDDHashtable.get(mappedInfo);
                        if (dumpsDDList == null) {
                            dumpsDDList = new ArrayList();
                            totalDumpsDDHashtable.put(mappedInfo, dumpsDDList);
                        }
                        ArrayList dumpsEntry = new ArrayList(ddFields);
                        dumpsEntry.add(strWPstatus);
                        // A copy of the typed fields plus the status is handed to addToSortedList,
                        // with column 2 (the dumps value) and 1000 as arguments. The CPU list
                        // below passes column 1, the CPU busy value.
                        addToSortedList(dumpsDDList, 2, dumpsEntry, 1000);
                    }

                    if (cpuFlag) {
                        ArrayList cpuDDList = (ArrayList) cpuDDHashtable.get(mappedInfo);
                        if (cpuDDList == null) {
                            cpuDDList = new ArrayList();
                            cpuDDHashtable.put(mappedInfo, cpuDDList);
                        }
                        ArrayList cpuEntry = new ArrayList(ddFields);
                        cpuEntry.add(strWPstatus);
                        addToSortedList(cpuDDList, 1, cpuEntry, 1000);
                    }

                    if (privFlag) {
                        printOut("Entered priv mode Flag true for DD Hashtable ");
                        ArrayList privDDList = (ArrayList) privmodeDDHashtable.get(mappedInfo);
                        if (privDDList == null) {
                            privDDList = new ArrayList();
                            privmodeDDHashtable.put(mappedInfo, privDDList);
                        }
                        privDDList.add(ddLine);
                    }

                    if (longRunFlag) {
                        System.out.println("Entered long running Flag true for DD Hashtable ");
                        ArrayList longRunDDList = (ArrayList) longRunningDDHashtable.get(mappedInfo);
                        if (longRunDDList == null) {
                            longRunDDList = new ArrayList();
                            longRunningDDHashtable.put(mappedInfo, longRunDDList);
                        }
                        longRunDDList.add(ddLine);
                    }

                    // The running CPU sum and the new dump total go into the type's list only
                    // after the detail entries are recorded. DUMPS_COUNT changes only when this
                    // row had new dumps.
                    ar.set(CPU_PERCENT, new Double(cpuPercent));
                    if (dumpsFlag) {
                        ar.set(DUMPS_COUNT, new Double(dumpsCount));
                    }
                } else {
                    printOut("Error :  Measure List for info " + mappedInfo + " is null or its size is less than the measures count: " + ar);
                }
            } else {
                printOut("Error : work process type is null or empty!");
                logToErrorFile("Error", entity, "work process type is null or empty!");
            }

        }

        // For example 2 configured reserved processes with 1 seen in reserved status gives 1 in
        // use. The value is only printed.
        double usedReserved = PP_NUM_RES - reservedCount;
        printOut("Used reserved processes = " + usedReserved);

        // Dynamic work process usage per work process type
        double dvtotDyn = 0.0;

        // Enqueue, Spool and Background have no dynamic processes, so their dynamic columns are
        // marked NaDbl. These lists were put at the start of the method and so are never null
        // here.
        ArrayList enqWp = (ArrayList) jco3MeasureHashtable.get("Enqueue");
        enqWp.set(USED_DYN, NaDbl);
        enqWp.set(FREE_DYN, NaDbl);
        enqWp.set(RESERVED, NaDbl);
        enqWp.set(USED_DYN_OTHER, NaDbl);

        ArrayList spoWp = (ArrayList) jco3MeasureHashtable.get("Spool");
        spoWp.set(USED_DYN, NaDbl);
        spoWp.set(FREE_DYN, NaDbl);
        spoWp.set(RESERVED, NaDbl);
        spoWp.set(USED_DYN_OTHER, NaDbl);

        ArrayList btcWp = (ArrayList) jco3MeasureHashtable.get("Background");
        btcWp.set(USED_DYN, NaDbl);
        btcWp.set(FREE_DYN, NaDbl);
        btcWp.set(RESERVED, NaDbl);
        btcWp.set(USED_DYN_OTHER, NaDbl);

        ArrayList dialogMeasures = (ArrayList) jco3MeasureHashtable.get("Dialog");
        if (dialogMeasures != null) {
            Double totalCount = (Double) dialogMeasures.get(TOTAL_COUNT);
            Double totalConf = (Double) dialogMeasures.get(TOTAL_CONFIG);

            // Dialog processes beyond the configured and reserved ones are dynamic. For example 16
            // counted − 1 reserved − 10 configured = 5 in use. A negative result is logged only
            // while logging is allowed, and it is set to zero.
            double dvdyn = totalCount - PP_NUM_RES - totalConf;

            if (dvdyn > 0) {
                printOut("Used dialog dynamic = " + dvdyn);
                dvtotDyn = dvtotDyn + dvdyn;
            } else if (dvdyn < 0) {
                String error = "Normal Jco Mode:Operation mode is set,we getting negative value for dialog   :";
                if (blnNegativeWorkProcess) {
                    logToErrorFile("ERROR:", error, String.valueOf(dvdyn) + "Arraylist value for dialog " + (ArrayList) jco3MeasureHashtable.get("Dialog") + ",rowcount:" + numRows + ", jcotable :" + jcoTbl);
                }
                dvdyn = zeroDbl;
            }
            dialogMeasures.set(USED_DYN, new Double(dvdyn));
            dialogMeasures.set(FREE_DYN, zeroDbl);
        }

        ArrayList updWp = (ArrayList) jco3MeasureHashtable.get("Update");
        if (updWp != null) {
            Double totalCount = (Double) updWp.get(TOTAL_COUNT);
            Double totalConf = (Double) updWp.get(TOTAL_CONFIG);

            // Update has no reserved share, so its dynamic usage is just counted minus configured.
            double dvforupd = totalCount - totalConf;

            if (dvforupd > 0) {
                printOut("Used Update dynamic = " + dvforupd);
                dvtotDyn = dvtotDyn + dvforupd;
            } else if (dvforupd < 0) {
                String error = "Normal Jco Mode:Operation mode is set,we getting negative value for update   :";
                if (blnNegativeWorkProcess) {
                    logToErrorFile("ERROR:", error, String.valueOf(dvforupd) + "Arraylist value for update " + (ArrayList) jco3MeasureHashtable.get("Update") + ",rowcount:" + numRows + ", jcotable :" + jcoTbl);
                }
                dvforupd = zeroDbl;
            }

            updWp.set(USED_DYN, new Double(dvforupd));
            updWp.set(FREE_DYN, zeroDbl);
        }

        ArrayList updWp2 = (ArrayList) jco3MeasureHashtable.get("Update 2");
        if (updWp2 != null) {
            Double totalCount = (Double) updWp2.get(TOTAL_COUNT);
            Double totalConf = (Double) updWp2.get(TOTAL_CONFIG);

            double dvforupd2 = totalCount - totalConf;

            if (dvforupd2 > 0) {
                printOut("Used Update2 dynamic = " + dvforupd2);
                dvtotDyn = dvtotDyn + dvforupd2;
            } else if (dvforupd2 < 0) {
                String error = "Normal Jco Mode:Operation mode is set,we getting negative value for update 2   :";
                if (blnNegativeWorkProcess) {
                    logToErrorFile("ERROR:", error, String.valueOf(dvforupd2) + "Arraylist value for update 2 " + (ArrayList) jco3MeasureHashtable.get("Update 2") + ",rowcount:" + numRows + ", jcotable :" + jcoTbl);
                }
                dvforupd2 = zeroDbl;
            }

            updWp2.set(USED_DYN, new Double(dvforupd2));
            updWp2.set(FREE_DYN, zeroDbl);
        }

        printOut("Total used dynamic processes = " + dvtotDyn);

        // For example NUM_DYNAMIC 11 with 5 used by Dialog, 1 by Update and 0 by Update 2 leaves 5
        // free.
        double freedynnew = (double) NUM_DYNAMIC - dvtotDyn;
        printOut("Total free dynamic processes = " + freedynnew);

        ArrayList freewp = null;

        // Only with free dynamic processes do Dialog, Update and Update 2 get CURR_ALLOWED.
        // Otherwise it stays 0, and their percentages below come out as 0.
        if (freedynnew > 0) {
            freewp = (ArrayList) jco3MeasureHashtable.get("Dialog");
            if (freewp != null) {
                Double dblWaitReq = (Double) freewp.get(WAIT_COUNT);
                // Idle reserved and free dynamic processes could serve dialog requests, so they
                // count as waiting: 3 + 1 + 5 = 9.
                double dvfreeWait = dblWaitReq + reservedCount + freedynnew;
                freewp.set(DYNRES_FREE, new Double(reservedCount + freedynnew));
                printOut("Increasing free DIA work processes from " + dblWaitReq.toString() + " to " + dvfreeWait);
                freewp.set(WAIT_COUNT, new Double(dvfreeWait));
                freewp.set(FREE_DYN, new Double(freedynnew));

                double usedDynVal = (Double) freewp.get(USED_DYN);
                // Dynamic processes held by other types: 11 − 5 free − 5 used by Dialog = 1, the
                // one used by Update.
                double dvUsedDynOther = (double) NUM_DYNAMIC - freedynnew - usedDynVal;
                freewp.set(USED_DYN_OTHER, new Double(dvUsedDynOther));

                // 10 configured + 5 dynamic in use + 5 free + 1 reserved = 21 Dialog processes
                // allowed right now.
                double currAllowedTotal = (Double) freewp.get(TOTAL_CONFIG) + usedDynVal + freedynnew + PP_NUM_RES;
                printOut("currAllowed = " + currAllowedTotal);
                freewp.set(CURR_ALLOWED, new Double(currAllowedTotal));
            }

            freewp = (ArrayList) jco3MeasureHashtable.get("Update");
            if (freewp != null) {
                Double dblWaitReq = (Double) freewp.get(WAIT_COUNT);
                freewp.set(DYNRES_FREE, new Double(freedynnew));
                double dvfreeWait = dblWaitReq + freedynnew;
                printOut("Increasing free UPD work processes from " + dblWaitReq.toString() + " to " + dvfreeWait);
                freewp.set(WAIT_COUNT, new Double(dvfreeWait));
                freewp.set(FREE_DYN, new Double(freedynnew));

                double usedDynVal = (Double) freewp.get(USED_DYN);
                double dvUsedDynOther = (double) NUM_DYNAMIC - freedynnew - usedDynVal;
                freewp.set(USED_DYN_OTHER, new Double(dvUsedDynOther));
                // Same as Dialog but without reserved processes: for example 2 configured + 1 used
                // + 5 free = 8.
                double currAllowedTotal = (Double) freewp.get(TOTAL_CONFIG) + usedDynVal + freedynnew;
                freewp.set(CURR_ALLOWED, new Double(currAllowedTotal));
            }

            freewp = (ArrayList) jco3MeasureHashtable.get("Update 2");
            if (freewp != null) {
                Double dblWaitReq = (Double) freewp.get(WAIT_COUNT);
                freewp.set(DYNRES_FREE, new Double(freedynnew));
                double dvfreeWait = dblWaitReq + freedynnew;
                printOut("Increasing free UP2 work processes from " + dblWaitReq.toString() + " to " + dvfreeWait);
                freewp.set(WAIT_COUNT, new Double(dvfreeWait));
                freewp.set(FREE_DYN, new Double(freedynnew));

                double usedDynVal = (Double) freewp.get(USED_DYN);
                double dvUsedDynOther = (double) NUM_DYNAMIC - freedynnew - usedDynVal;
                freewp.set(USED_DYN_OTHER, new Double(dvUsedDynOther));
                double currAllowedTotal = (Double) freewp.get(TOTAL_CONFIG) + usedDynVal + freedynnew;
                freewp.set(CURR_ALLOWED, new Double(currAllowedTotal));
            }

            // The fixed-size types get NaDbl for DYNRES_FREE, in this branch only.
            freewp = (ArrayList) jco3MeasureHashtable.get("Spool");
            if (freewp != null) {
                freewp.set(DYNRES_FREE, NaDbl);
            }

            freewp = (ArrayList) jco3MeasureHashtable.get("Background");
            if (freewp != null) {
                freewp.set(DYNRES_FREE, NaDbl);
            }

            freewp = (ArrayList) jco3MeasureHashtable.get("Enqueue");
            if (freewp != null) {
                freewp.set(DYNRES_FREE, NaDbl);
            }
        }

        // Percentages relative to the currently allowed work processes
        Enumeration keys = jco3MeasureHashtable.keys();
        while (keys.hasMoreElements()) {
            String mappedInfo = (String) keys.nextElement();
            ArrayList ar = (ArrayList) jco3MeasureHashtable.get(mappedInfo);
            double currAllowed = (Double) ar.get(CURR_ALLOWED);
            printOut("processing mappedInfo " + mappedInfo + ". curr allowed = " + currAllowed);
            if (currAllowed == NaDbl.doubleValue()) {
                continue;
            }

            double waitCount = (Double) ar.get(WAIT_COUNT);
            double dblPercentage;
            if (currAllowed > 0) {
                dblPercentage = waitCount / currAllowed * 100.0;
            } else {
                dblPercentage = 0.0;
            }
            ar.set(WAIT_PERCENT, new Double(dblPercentage));

            double privCount = (Double) ar.get(PRIV_COUNT);
            double dblprivpercent;
            if (currAllowed > 0) {
                dblprivpercent = privCount / currAllowed * 100.0;
            } else {
                dblprivpercent = 0.0;
            }
            ar.set(PRIV_PERCENT, new Double(dblprivpercent));

            double holdCount = (Double) ar.get(HOLD_COUNT);
            double dblhldwait;
            if (currAllowed > 0) {
                dblhldwait = holdCount / currAllowed * 100.0;
            } else {
                dblhldwait = 0.0;
            }
            ar.set(HOLD_PERCENT, new Double(dblhldwait));
        }

        printOut("Previous Dump values : " + prevDumpValues);
        printOut("Previous CPU values : " + prevCpuValues);
        printOut("onHoldDDHashtable :" + onHoldDDHashtable);
        printOut("stoppedDDHashtable  :" + stoppedDDHashtable);
        printOut("totalDumpsDDHashtable   :" + totalDumpsDDHashtable);
        printOut("cpuDDHashtable  :" + cpuDDHashtable);
        printOut("longRunningDDHashtable  :" + longRunningDDHashtable);
        printOut("End of collect work process measures only : jco3MeasureHashtable = " + jco3MeasureHashtable);

        // Ends a logging cycle and starts the next one-hour window.
        if (blnNegativeWorkProcess) {
            blnNegativeWorkProcess = false;
            lngstarttime = System.currentTimeMillis();
        }

        return true;
    }

    /**
     * Prints the type's first 22 measures tab-separated, then CONF_FREE and DYNRES_FREE on a
     * second line. A type missing from the table makes al null, and the first get throws.
     */
    void printMeasuresForDescriptor(String in) {
        StringBuffer strBuffer = new StringBuffer();
        ArrayList al = (ArrayList) jco3MeasureHashtable.get(in);
        
        strBuffer.append(in).append("\t");        
        strBuffer.append(((Double)al.get(WAIT_COUNT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(WAIT_PERCENT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(HOLD_COUNT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(HOLD_PERCENT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(PRIV_COUNT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(PRIV_PERCENT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(RUN_COUNT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(STOP_COUNT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(TOTAL_COUNT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(DUMPS_COUNT)).toString()).append("\t");        
        strBuffer.append(((Double)al.get(CPU_PERCENT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(WAIT_REQ)).toString()).append("\t");
        strBuffer.append(((Double)al.get(QUEUE)).toString()).append("\t");
        strBuffer.append(((Double)al.get(LONGRUN_COUNT)).toString()).append("\t");
        strBuffer.append(((Double)al.get(CURR_ALLOWED)).toString()).append("\t");
        strBuffer.append(((Double)al.get(TOTAL_CONFIG)).toString()).append("\t");
        strBuffer.append(((Double)al.get(USED_DYN)).toString()).append("\t");
        strBuffer.append(((Double)al.get(FREE_DYN)).toString()).append("\t");
        strBuffer.append(((Double)al.get(RESERVED)).toString()).append("\t");
        strBuffer.append(((Double)al.get(USED_DYN_OTHER)).toString()).append("\t");
        strBuffer.append(((Double)al.get(TOT_DYN)).toString()).append("\t");
        strBuffer.append(((Double)al.get(MAX_CREATABLE)).toString());
        strBuffer.append("\n");
        strBuffer.append(((Double)al.get(CONF_FREE)).toString()).append("\t");
        strBuffer.append(((Double)al.get(DYNRES_FREE)).toString());
        strBuffer.append("\n");
        
        printOut(strBuffer.toString());
        
    }

    
    /**
     * Prints a header and the seven fixed types. Types kept under an unmapped abbreviation are not
     * printed.
     */
    void printMeasures() {

        printOut("----------------------------------------------------------------------------");        
        StringBuffer strBuffer = new StringBuffer();
        strBuffer.append("WP_TYPE").append("\t");
        strBuffer.append("WAIT_COUNT").append("  ");
        strBuffer.append("WAIT_PERCENT").append("  ");
        strBuffer.append("HOLD_COUNT").append("  ");
        strBuffer.append("HOLD_PERCENT").append("  ");
        strBuffer.append("PRIV_COUNT").append("  ");
        strBuffer.append("PRIV_PERCENT").append("  ");        
        strBuffer.append("RUN_COUNT").append("  ");
        strBuffer.append("STOP_COUNT").append("  ");
        strBuffer.append("TOTAL_COUNT").append("  ");
        strBuffer.append("DUMPS_COUNT").append("  ");
        strBuffer.append("CPU_PERCENT").append("  ");
        strBuffer.append("WAIT_REQ").append("  ");
        strBuffer.append("QUEUE").append("  ");
        strBuffer.append("LONGRUN_COUNT").append("  ");
        strBuffer.append("CURR_ALLOWED").append("  ");
        strBuffer.append("TOTAL_CONFIG").append("  ");
        strBuffer.append("USED_DYN").append("  ");
        strBuffer.append("FREE_DYN").append("  ");
        strBuffer.append("RESERVED").append("  ");
        strBuffer.append("USED_DYN_OTHER").append("  ");
        strBuffer.append("TOT_DYN").append("  ");
        strBuffer.append("MAX_CREATABLE").append("  ");
        strBuffer.append("CONF_FREE").append("  ");
        strBuffer.append("DYNRES_FREE").append("\n");
        
        printOut(strBuffer.toString());
        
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
     * Runs TH_REQUEST_QUEUE and stores, for each type named in REQUEST_QUEUES, the queue length in
     * WAIT_REQ and its percentage of the maximum in QUEUE. It returns false when the destination,
     * the function or the call fails.
     */
    private boolean addQueueMeasures() {
        JCoDestination dest = null;
        try {
            dest = JCoDestinationManager.getDestination(destName);
        } catch (Exception e) {
            printOut("ERROR : Exception while getting destination with name " + destName + " : " + e.toString());
            logToErrorFile("ERROR", entity, "Exception while getting destination with name " + destName + " : " + e.toString());
            return false;
        } // catch
        printOut("DEBUG : Got destination " + destName);

        JCoFunction function = null;

        try {
            function = dest.getRepository().getFunction("TH_REQUEST_QUEUE");
        } catch (Exception e) {
            printOut("ERROR : Exception while getting TH_REQUEST_QUEUE function for destination name " + destName + " : " + e.toString());
            return false;
        } // catch

        if (function == null) {
            return false;
        }

        long startExec = System.currentTimeMillis();

        try {
            setSessID();
            executeFunction(function, false);
        } catch (Exception e) {
            printOut("Error : Exception while executing TH_REQUEST_QUEUE : " + e.toString());
            logToErrorFile("ERROR", entity + " : " + thisServer, "Exception while executing TH_REQUEST_QUEUE : " + e.toString());
            e.printStackTrace();

            endSession();

            return false;
        } // catch

        endSession();

        printOut("DEBUG : TH_REQUEST_QUEUE successfully executed in " + (System.currentTimeMillis() - startExec) + " ms.");

        JCoTable jcoTbl = function.getTableParameterList().getTable("REQUEST_QUEUES");
        int numberOfRows = jcoTbl.getNumRows();

        for (int jcoIndex = 0; jcoIndex < numberOfRows; jcoIndex++) {
            jcoTbl.setRow(jcoIndex);

            String thLine = jcoTbl.getString("THLINE");

            if (thLine == null || thLine.trim().length() == 0) {
                printOut("TH_REQUEST_INFO output line is null or empty");
                continue;
            }

            // The line is split on whitespace. At least six tokens are needed, although only the
            // first four are read: type, queue length, one skipped value and the maximum.
            StringTokenizer st = new StringTokenizer(thLine);
            if (st.countTokens() < 6) {
                printOut("Error : Insufficient output tokens < 6 for work process queue ouput  : line is " + thLine);
                logToErrorFile("ERROR:AsAbapWorkTest", "Insufficient output tokens < 6 for work process queue ouput ", "line is " + thLine);
                continue;
            }

            String TYP = st.nextToken();
            if (TYP == null || TYP.trim().length() == 0) {
                printOut("Error : Info is null or empty");
                continue;
            }

            String wpType = TYP.trim();
            // The queue output names background "BTC", while WPTypExpansionTbl knows only "BGD",
            // so it is rewritten to reach "Background".
            if (wpType.equalsIgnoreCase("BTC")) {
                wpType = "BGD";
            }

            String mappedInfo = (String) WPTypExpansionTbl.get(wpType);
            if (mappedInfo == null) {
                printOut("Error : Request queue method : could not find mapped info for work process type info : " + wpType);
                mappedInfo = wpType;
            }

            printOut("queue measures : info is " + mappedInfo);

            // An unknown type is kept under its abbreviation, as in collectMeasures.
            if (!jco3MeasureHashtable.containsKey(mappedInfo)) {
                printOut("Note : Possible non-Central Instance : Request Queue Measures does not match with work process summary measures for info " + wpType + " for request info " + thLine);
            }

            ArrayList ar = (ArrayList) jco3MeasureHashtable.get(mappedInfo);
            // A type missing from the table or with the wrong length gets a fresh list of -5, so
            // its TH_WPINFO measures read as -5.
            if (ar == null || ar.size() != measureCount) {
                ar = new ArrayList();
                for (int k = 0; k < measureCount; k++) {
                    ar.add(new Double("-5.0"));
                } // for
                jco3MeasureHashtable.put(mappedInfo, ar);
            } else if (ar == NAMeasList) {
                ar = new ArrayList(ar);
                jco3MeasureHashtable.put(mappedInfo, ar);
            }

            String queueLenStr = st.nextToken();
            double queueLength;
            if (queueLenStr != null && queueLenStr.trim().length() != 0) {
                try {
                    queueLength = Double.parseDouble(queueLenStr);
                } catch (Exception e) {
                    logToErrorFile("ERROR:AsAbapWorkTest", "Exception while parsing request queue measures " + queueLenStr, "Exceoption message :" + e.toString());
                    printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measures " + queueLenStr);
                    e.printStackTrace();
                    // An unparsable length is stored as -5. StringTokenizer never returns empty
                    // tokens, so the 0.0 branch is not reached from tokenized input.
                    queueLength = -5.0;
                }
            } else {
                queueLength = 0.0;
            }

            st.nextToken();

            String ACCEP = st.nextToken();
            double ACCEPd;
            if (ACCEP != null && ACCEP.trim().length() != 0) {
                try {
                    ACCEPd = Double.parseDouble(ACCEP);
                } catch (Exception e) {
                    logToErrorFile("ERROR:AsAbapWorkTest", "Exception while parsing request queue measure maximum request length " + ACCEP, "Exceoption message :" + e.toString());
                    printOut("ERROR:AsAbapWorkTest Exception while parsing request queue measure maximum Request length " + ACCEP);
                    e.printStackTrace();
                    ACCEPd = 0.0;
                }
            } else {
                ACCEPd = 0.0;
            }

            // -5 unless a positive maximum was read; for example 3 queued of 2000 gives 0.15 %.
            double queuepers_qw = -5.0;
            if (ACCEPd > 0) {
                printOut("For work process queue " + mappedInfo + ", Request queue length is " + queueLength + " and Maximum number of requests allowed queue size is " + ACCEPd);
                queuepers_qw = (queueLength / ACCEPd) * 100.0;
            }

            ar.set(WAIT_REQ, new Double(queueLength));
            ar.set(QUEUE, new Double(queuepers_qw));

        } // for

        printOut("End of 'append work process queue measures' : jco3MeasureHashtable = " + jco3MeasureHashtable);
        return true;
    }

    /**
     * One full cycle: rebuild the measure table, collect work process measures, add queue measures
     * and mark empty types. A failure in either step replaces all seven fixed types with
     * NAMeasList, including values the other step had already stored. Any exception, such as a
     * NumberFormatException from operation mode parsing, ends in the same NA state.
     */
    public void computeMeasures(Hashtable measureTable) {
        jco3MeasureHashtable = new Hashtable();
        int infoIndex = 0; 

        try {
            strInstName = getInstanceName();

            boolean wprRetVal = collectMeasures();
            if (!wprRetVal) {
                printOut("CollectMeasures() failed. Resetting measures");
                populateNAMeasureHashtable();
            }
            boolean queueRetVal = addQueueMeasures();
            if (!queueRetVal) {
                printOut("addQueueMeasures() failed. Resetting measures");
                populateNAMeasureHashtable();
            }

            // A type with no counted work processes gets WPNAMeasList. Lists holding -1
            // (NAMeasList) or -5 in TOTAL_COUNT are kept, so NA results and the Dispatcher list
            // stay as they are.
            Enumeration e = jco3MeasureHashtable.keys();
            while (e.hasMoreElements()) {
                info = (String) e.nextElement();
                ArrayList al = (ArrayList) jco3MeasureHashtable.get(info);
                double dblTempVal = ((Double) al.get(TOTAL_COUNT)).doubleValue();
                if (dblTempVal == 0) {
                    printOut("Debug : Setting 0 meas for unavailable work process info " + info);
                    jco3MeasureHashtable.put(info, WPNAMeasList);
                }
            } // while

            printMeasures();
        } catch (Exception e) {
            printOut("ERROR : Exception in AsAbapWorkJco3est : " + e.toString());
            logToErrorFile("ERROR:", "Exception in AsAbapWorkJco3est :", e.toString());
            e.printStackTrace();
            populateNAMeasureHashtable();
        } 
    } 

    /**
     * Puts the one shared NAMeasList instance under the seven fixed types. Types stored under an
     * unmapped abbreviation keep their lists.
     */
    protected void populateNAMeasureHashtable() {
        jco3MeasureHashtable.put("Background", NAMeasList);
        jco3MeasureHashtable.put("Dialog", NAMeasList);
        jco3MeasureHashtable.put("Enqueue", NAMeasList);
        jco3MeasureHashtable.put("Spool", NAMeasList);
        jco3MeasureHashtable.put("Update 2", NAMeasList);
        jco3MeasureHashtable.put("Update", NAMeasList);
        jco3MeasureHashtable.put("Dispatcher", NAMeasList);
    }

    protected Hashtable getMeasureHashtable() {
        return jco3MeasureHashtable;
    }


    /**
     * Decrypts the value after "-password" in place before the test is built, then runs two cycles
     * five seconds apart. The first cycle only sets the CPU baselines, so the second is the first
     * to show CPU busy values.
     */
    public static void main(String[] args) {

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-password")) {
                args[i + 1] = EgCrypt.decrypt(args[i + 1]);
                break;
            }
        }
        AsAbapWorkJco3Test workTest = new AsAbapWorkJco3Test(args);

        for (int x = 0; x <= 1; x++) {
            workTest.computeMeasures(null);
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
    }

    /**
     * Empties the detail tables and the measure table. CPU and dump baselines, cutoffs, tpfidFlag
     * and the remembered exceptional modes stay as they are.
     */
    public void freeTest() {

        onHoldDDHashtable = new Hashtable();
        runningDDHashtable = new Hashtable();
        longRunningDDHashtable = new Hashtable();
        stoppedDDHashtable = new Hashtable();
        totalDumpsDDHashtable = new Hashtable();
        cpuDDHashtable = new Hashtable();
        privmodeDDHashtable = new Hashtable();
        jco3MeasureHashtable = new Hashtable();

    }

    // Converts a "minutes:seconds" CPU duration into minutes.
    public double getMinsFromCPUDuration(String duration) {
        // "2:30" gives 150 s, that is 2.5 minutes. Only the exact strings "0" and "0:00" return 0.
        // "00:00" reaches 0 seconds, which is not above 0, and so returns NaDbl, as do a missing
        // or leading colon and non-numeric parts such as "1:02:03".
        if (duration.equalsIgnoreCase("0:00")) {
            return 0;
        } else if (duration.equalsIgnoreCase("0")) {
            return 0;
        }

        long seconds = 0;
        int idx = -1;
        double dbl = 0.0;

        idx = duration.indexOf(":");
        if (idx > 0) {
            String minutes = duration.substring(0, idx);
            try {
                long mins = Long.parseLong(minutes);
                minutes = duration.substring(idx + 1);
                long secs = 0;
                try {
                    secs = Long.parseLong(minutes);
                    seconds = (mins * 60) + secs;
                } catch (NumberFormatException e) {
                    printOut("Error while parsing cpu duration " + duration + " : " + e.toString());
                    logToErrorFile("ERROR", entity, "Error while parsing cpu duration " + duration + " : " + e.toString());
                    seconds = -1;
                }
            } catch (NumberFormatException e) {
                printOut("Error while parsing cpu duration " + duration + " : " + e.toString());
                logToErrorFile("ERROR", entity, "Error while parsing cpu duration " + duration + " : " + e.toString());
                seconds = -1;
            }
        } else {
            printOut("Error : No colon found while parsing cpu duration " + duration);
            logToErrorFile("ERROR", entity, "Error : No colon found while parsing cpu duration " + duration);
            seconds = -1;
        }

        if (seconds > 0) {
            dbl = seconds / 60.0;
        } else {
            dbl = NaDbl;
        }

        printOut("cpudbl  :" + dbl);
        return dbl;

    } // getMinsFromCPUDuration

    /**
     * Formats with the default NumberFormat settings: at most three fraction digits, so 1.23456
     * becomes "1.235". If formatting throws, the plain Double.toString form is returned.
     */
    public static String formatValue(double value) {
        String sample = "";
        try {
            sample = df.format(value);
        } catch (Exception e) {
            sample = value+"";
        }
        return sample;
    }

    /**
     * Splits a preDD line into PID, CPU busy (Double), dumps (Double) and then user, report,
     * action, table and elapsed minutes as strings, so the positions 1 and 2 passed to
     * addToSortedList refer to CPU and dumps. StringTokenizer treats each character of fieldSep as
     * a delimiter and drops empty fields.
     */
    private ArrayList ddLineToArrayList(String line) {
        ArrayList list = new ArrayList();
        StringTokenizer st = new StringTokenizer(line, fieldSep);
        String field = st.nextToken();
        list.add(field);

        //CPU_Busy
        double dbl = Double.parseDouble(st.nextToken());
        list.add(new Double(dbl));

        dbl = Double.parseDouble(st.nextToken());
        list.add(new Double(dbl));

        while (st.hasMoreTokens()) {
            list.add(st.nextToken());
        }
        return list;
    }
}
