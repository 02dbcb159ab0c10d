/*
 * Pulls single-step statistics records for one ABAP instance through the JCo function
 * SAPWL_GET_STATRECS_FRAME. It turns them into per-user, per-transaction-code and per-task-type
 * metric tables, plus ranked detail-diagnosis rows. getData runs a collection at most about once
 * per measure period per server, under a per-target-host lock, and otherwise returns the cached
 * tables held in static maps keyed by thisServer. collectDataFromSAP groups steps, sums each step
 * with addStepMetrics, derives composite times per group, folds groups in with addMetrics, then
 * converts sums to averages, activity and CPU share in postProcessMetrics.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.sap.conn.jco.JCoDestinationManager;
import com.sap.conn.jco.JCoFunction;
import com.sap.conn.jco.JCoStructure;
import com.sap.conn.jco.JCoTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Per-server results live in static Hashtables keyed by thisServer, so every instance running for
 * the same server shares them. Per-collection scratch state lives in instance fields that
 * collectDataFromSAP resets at the start of each run: the DD size counter, top-user response times
 * and memory maxima.
 */
public class AsAbapSessJco3Base extends AsAbapTblJco3Base
{
	long DDCharLengthini=0;
    Hashtable totCharLengthForInfo = new Hashtable();
    boolean ddInvocation =false;
    /**
     * Set from Show_Database_Time_DD ("true" or "yes", any case). When set, addDDInfo also keeps a
     * DBREQTIME_DD ranking, ordered by DB request time at index 5 of each DD row.
     */
    boolean ddDatabase=false;
    /**
     * Set from Show_Total_Memory_DD. When set, addDDInfo also keeps a MEMORY_DD ranking, ordered
     * by the memory value at index 4 of each DD row.
     */
    boolean ddTotmem=false;
    String startDate;
    String startTime;
    String sysName;
    /**
     * CPU seconds available in one measure period across all CPUs of this server. It is the
     * denominator for PCTCPU in postProcessMetrics.
     */
    double totalTime=0;
    Hashtable ht_userData=new Hashtable();
    /**
     * Last GUI net time, in seconds, seen for each TRANSID during the current collection.
     * addStepMetrics uses it to charge each step with the previous step's value, and
     * collectDataFromSAP recreates it before every step loop.
     */
    protected Hashtable ht_prevGuiNetTimes = null;

    /**
     * One lock object per target host, created lazily in getData. All tests that share a host
     * serialize their collections and cache reads on it.
     */
    private static Hashtable syncHash = new Hashtable();
    /**
     * Wall-clock time, in milliseconds, of the last collection started for each server. getData
     * compares against it to decide whether to collect again.
     */
    private static Hashtable ht_lastTime = new Hashtable();

    // Variables for Details Diagnostics.
    public long lastMaxDDCharsCheck = 0L;
    /**
     * Upper bound on the characters of DD rows built in one collection. updateMaxDDChars refreshes
     * it, and crossing it only raises blnMaxDDFlag.
     */
    public long maxDDChars = 200000L;
    /**
     * Holds a single "total" entry: the running character count of the DD rows built during the
     * current collection.
     */
    public Hashtable htUpdMaxDDList = new Hashtable();

    /**
     * Static flags keyed by reportingName + targetHost + a fixed suffix. They ensure the DD-size
     * warning reaches the error log only once per key for the life of the JVM.
     */
    public static Hashtable htDDTotCharList = new Hashtable();

    /**
     * Set by addStepDDInfo once the running DD character total passes maxDDChars.
     * collectDataFromSAP reads it after the step loop and resets it at the start of the next run.
     */
    boolean blnMaxDDFlag = false;

    public static final String BLANK = "";
    /**
     * Marker value -5 that stands for "not available". incrementField and maximizeField treat -5
     * specially, and task-type tables start with it for every metric.
     */
    public static final Double NADbl = new Double(-5);
    public static final Double initDbl = new Double(0);
    /**
     * new String gives distinct objects, so the two locks never contend with each other or with
     * any code locking on the interned literal "SAP".
     */
    private final static String syncString = new String("SAP");
    private final static String syncString2 = new String("SAP");



    // For steps table
    // columns and their types arrays. The two arrays should be  in sync.
    public static final ArrayList stepColsList = new ArrayList();
    /**
     * Aggregation type for each entry of stepColsList at the same index. Inserting into one list
     * without the other misaligns every column after that point.
     */
    public static final ArrayList stepColTypesList = new ArrayList();

    // For transactions table
    // columns and their types arrays. The two arrays should be  in sync.
    public static final ArrayList transColsList = new ArrayList();
    /**
     * Aggregation type for each entry of transColsList at the same index. addMetrics and
     * postProcessMetrics both walk the two lists in lockstep.
     */
    public static final ArrayList transColTypesList = new ArrayList();


    // measures list
    protected final static ArrayList finalMetricsList = new ArrayList();

    /**
     * Per-server tables: thisServer maps to a Hashtable of account, tcode description or task
     * description, each mapping to that entity's metric Hashtable.
     */
    protected static Hashtable ht_transactions = new Hashtable();
    protected static Hashtable ht_users = new Hashtable();
    protected static Hashtable ht_tasks = new Hashtable();
    // For retaining transaction keys data here
    protected static Hashtable ht_transKeys = new Hashtable();
    // Dummy tbl measures table
    protected final static Hashtable dummyMeasTbl = new Hashtable();
    /**
     * Holds 22 values, one per finalMetricsList entry. The first value is zero and the rest are
     * NADbl.
     */
    protected final static ArrayList dummyMeasuresList = new ArrayList();
    /**
     * Maps task type codes as they appear in the TASKTYPE field, such as "01" or "FE", to readable
     * descriptions. Unknown codes are shown as "TASKTYPE_" plus the code wherever the lookup
     * fails.
     */
    private static final Hashtable taskTypeMappingTbl = new Hashtable();
    // List of task descriptions
    protected final static ArrayList taskTypesList = new ArrayList();

    /**
     * When false, steps whose ACCOUNT equals the monitoring login in user are skipped during
     * collection and do not count toward maxSteps.
     */
    protected boolean Include_eG_SAP_User = false;

    /**
     * Per account, within one collection, the highest MEMSUM, PRIVSUM and USEDBYTES seen so far,
     * stored as "mem_priv_used". addMetrics derives ROLLMEM from it.
     */
    Hashtable memSumList = new Hashtable();

    /**
     * Aggregation codes. AVERAGE columns are summed and later divided by STEPS; MAX keeps the
     * largest value; FIRST keeps the first non-blank string; SUM is summed. NA is the initial
     * value in loops, and SPL marks columns that addMetrics counts separately.
     */
    public static final int AVERAGE = 1;
    public static final int MAX = 2;
    public static final int FIRST = 3;
    public static final int LATEST = 4;
    public static final int SUM = 5;
    public static final int NA = 6;
    public static final int SPL = 7;

    /**
     * Step cap for the current collection. It starts at origMaxSteps and grows by one for every
     * skipped step of the monitoring user, so only kept steps count toward the cap.
     */
    protected long maxSteps = 2000L; // max number of steps per collection
    protected long origMaxSteps=2000L;
    /**
     * Per account, the largest single-step response time in seconds seen in the current
     * collection. getUserMaxRespTimeFinalList ranks accounts by it.
     */
    protected Hashtable ht_users_resp_time_DD_list = new Hashtable();
    /**
     * How many distinct top response times survive the top-user cut. It is read from
     * Top_N_Slow_User_DD and defaults to 100.
     */
    int maxuserCount=0;

    /**
     * Fills every lookup table once per class load. Task descriptions go into both the code map
     * and taskTypesList, and column names go into parallel name and type lists.
     */
    static
    {
        taskTypeMappingTbl.put("01","Dialog");
        taskTypesList.add("Dialog");
        taskTypeMappingTbl.put("02","Updates");
        taskTypesList.add("Updates");
        taskTypeMappingTbl.put("03","Print");
        taskTypesList.add("Print");
        taskTypeMappingTbl.put("04","Background processing");
        taskTypesList.add("Background processing");
        taskTypeMappingTbl.put("05","Enqueues");
        taskTypesList.add("Enqueues");
        taskTypeMappingTbl.put("06","Buffer synchronization");
        taskTypesList.add("Buffer synchronization");
        taskTypeMappingTbl.put("07","Auto Abap");
        taskTypesList.add("Auto Abap");
        taskTypeMappingTbl.put("08","Updates v2");
        taskTypesList.add("Updates v2");
        taskTypeMappingTbl.put("09","Native RFC");
        taskTypesList.add("Native RFC");
        taskTypeMappingTbl.put("0A","External Plugins");
        taskTypesList.add("External Plugins");
        taskTypeMappingTbl.put("0B","Auto task handler");
        taskTypesList.add("Auto task handler");
        taskTypeMappingTbl.put("0C","RPC task handler");
        taskTypesList.add("RPC task handler");
        taskTypeMappingTbl.put("0D","RFC in VMC");
        taskTypesList.add("RFC in VMC");
        taskTypeMappingTbl.put("0E","DDLog cleanup");
        taskTypesList.add("DDLog cleanup");
        taskTypeMappingTbl.put("0F","Delayed task handler call");
        taskTypesList.add("Delayed task handler call");
        taskTypeMappingTbl.put("10","Auto Java");
        taskTypesList.add("Auto Java");
        taskTypeMappingTbl.put("11","License server");
        taskTypesList.add("License server");
        taskTypeMappingTbl.put("12","Auto CCMS");
        taskTypesList.add("Auto CCMS");
        taskTypeMappingTbl.put("13","MS Administration");
        taskTypesList.add("MS Administration");
        taskTypeMappingTbl.put("14","SYS startup");
        taskTypesList.add("SYS startup");
        taskTypeMappingTbl.put("15","Background RFC scheduler");
        taskTypesList.add("Background RFC scheduler");
        taskTypeMappingTbl.put("16","Background RFC units");
        taskTypesList.add("Background RFC units");
        taskTypeMappingTbl.put("17","ABAP Push Channel");
        taskTypesList.add("ABAP Push Channel");
        taskTypeMappingTbl.put("18","ABAP Messaging Channel");
        taskTypesList.add("ABAP Messaging Channel");
        taskTypeMappingTbl.put("21","Other");
        taskTypesList.add("Other");
        taskTypeMappingTbl.put("22","Dialog without GUI");
        taskTypesList.add("Dialog without GUI");
        taskTypeMappingTbl.put("23","Batch inputs");
        taskTypesList.add("Batch inputs");
        taskTypeMappingTbl.put("65","HTTP requests");
        taskTypesList.add("HTTP requests");
        taskTypeMappingTbl.put("66","HTTPS requests");
        taskTypesList.add("HTTPS requests");
        taskTypeMappingTbl.put("67","NNTP requests");
        taskTypesList.add("NNTP requests");
        taskTypeMappingTbl.put("68","SMTP requests");
        taskTypesList.add("SMTP requests");
        taskTypeMappingTbl.put("69","FTP requests");
        taskTypesList.add("FTP requests");
        taskTypeMappingTbl.put("6C","Fast RFC");
        taskTypesList.add("Fast RFC");
        taskTypeMappingTbl.put("75","JSP over HTTP");
        taskTypesList.add("JSP over HTTP");
        taskTypeMappingTbl.put("76","JSP over HTTPS");
        taskTypesList.add("JSP over HTTPS");
        taskTypeMappingTbl.put("F8","Number Range buffer calls");
        taskTypesList.add("Number Range buffer calls");
        taskTypeMappingTbl.put("F9","Auto RFC");
        taskTypesList.add("Auto RFC");
        taskTypeMappingTbl.put("FA","Web Services over RFC");
        taskTypesList.add("Web Services over RFC");
        taskTypeMappingTbl.put("FB","Web Services over HTTP");
        taskTypesList.add("Web Services over HTTP");
        taskTypeMappingTbl.put("FC","Enterprise Service Framework Repository");
        taskTypesList.add("Enterprise Service Framework Repository");
        taskTypeMappingTbl.put("FD","IDoc processing");
        taskTypesList.add("IDoc processing");
        taskTypeMappingTbl.put("FE","RFC");
        taskTypesList.add("RFC");
        taskTypeMappingTbl.put("FF","CPIC communication");
        taskTypesList.add("CPIC communication");

        // For steps table
        // columns and their types arrays. The two arrays should be  in sync.

        stepColsList.add("RESPTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("CPUTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("QUEUETI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("GENERATETI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("REPLOADTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("CUALOADTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("DYNPLOADTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("ROLLINTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("ROLLED_OUT") ;
        stepColTypesList.add(new Integer(AVERAGE));


        stepColsList.add("READDIRTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("READSEQTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("INSTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("UPDTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("DELTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("COMMITTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("DBPROCTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("LOCKTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("RFCTI") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("GUITIME") ;
        stepColTypesList.add(new Integer(AVERAGE));

        stepColsList.add("GUINETTIME") ;
        stepColTypesList.add(new Integer(AVERAGE));

        // Memory columns are MAX, not AVERAGE. addStepMetrics stores them divided by 1000, and
        // ROLLMEM must come after MEMSUM, PRIVSUM and USEDBYTES because it is computed from them.
        stepColsList.add("MEMSUM") ;
        stepColTypesList.add(new Integer(MAX));

        stepColsList.add("PRIVSUM") ;
        stepColTypesList.add(new Integer(MAX));

        stepColsList.add("USEDBYTES") ;
        stepColTypesList.add(new Integer(MAX));

        stepColsList.add("ROLLMEM") ;
        stepColTypesList.add(new Integer(MAX));

        //String fields
        stepColsList.add("TASKTYPE") ;
        stepColTypesList.add(new Integer(FIRST));

        stepColsList.add("ACCOUNT") ;
        stepColTypesList.add(new Integer(FIRST));

        stepColsList.add("MANDT") ;
        stepColTypesList.add(new Integer(FIRST));


        stepColsList.add("TCODE") ;
        stepColTypesList.add(new Integer(FIRST));

        // For transactions table
        // columns and their types arrays. The two arrays should be  in sync.

        transColsList.add("RESPTI") ;
        transColTypesList.add(new Integer(AVERAGE));

        // MAXSTEPRESPTI is filled directly by addStepMetrics rather than through its step column
        // loop. At this level it is the slowest single step of the group.
        transColsList.add("MAXSTEPRESPTI") ;
        transColTypesList.add(new Integer(MAX));

        transColsList.add("CPUTI") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("QUEUETI") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("ROLLTIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("LOCKTI") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("RFCTI") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("GUITIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("GUINETTIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("MEMSUM") ;
        transColTypesList.add(new Integer(MAX));

        transColsList.add("PRIVSUM") ;
        transColTypesList.add(new Integer(MAX));

        transColsList.add("USEDBYTES") ;
        transColTypesList.add(new Integer(MAX));



        transColsList.add("ACCOUNT") ;
        transColTypesList.add(new Integer(FIRST));

        transColsList.add("TCODE") ;
        transColTypesList.add(new Integer(FIRST));

        // complex measures
        transColsList.add("STEPS") ;
        transColTypesList.add(new Integer(SUM));

        transColsList.add("RESTARTS") ;
        transColTypesList.add(new Integer(SUM));

        transColsList.add("DBREQTIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("PROCTIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("LOADGENTIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("USERRESPTIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        // SPL columns are skipped by the addMetrics column loop. INVOCATIONS is incremented once
        // per group in addMetrics, and NEW_INVOCATIONS once per step in addStepDDInfo.
        transColsList.add("INVOCATIONS") ;
        transColTypesList.add(new Integer(SPL));

        transColsList.add("STEPRESPTIME") ;
        transColTypesList.add(new Integer(AVERAGE));

        transColsList.add("NEW_INVOCATIONS") ;
        transColTypesList.add(new Integer(SPL));

        transColsList.add("ROLLMEM") ;
        transColTypesList.add(new Integer(MAX));



        // dummy Tbl metrics
        dummyMeasTbl.put("ACTIVITY", NADbl);
        finalMetricsList.add("ACTIVITY");

        dummyMeasTbl.put("PCTCPU", NADbl);
        finalMetricsList.add("PCTCPU");

        dummyMeasTbl.put("MEMSUM", NADbl);
        finalMetricsList.add("MEMSUM");

        dummyMeasTbl.put("PRIVSUM", NADbl);
        finalMetricsList.add("PRIVSUM");

        dummyMeasTbl.put("USEDBYTES", NADbl);
        finalMetricsList.add("USEDBYTES");

        dummyMeasTbl.put("RESTARTS", NADbl);
        finalMetricsList.add("RESTARTS");

        dummyMeasTbl.put("USERRESPTIME", NADbl);
        finalMetricsList.add("USERRESPTIME");

        dummyMeasTbl.put("MAXSTEPRESPTI", NADbl);
        finalMetricsList.add("MAXSTEPRESPTI");

        dummyMeasTbl.put("GUITIME", NADbl);
        finalMetricsList.add("GUITIME");

        dummyMeasTbl.put("GUINETTIME", NADbl);
        finalMetricsList.add("GUINETTIME");

        dummyMeasTbl.put("RESPTI", NADbl);
        finalMetricsList.add("RESPTI");

        dummyMeasTbl.put("PROCTIME", NADbl);
        finalMetricsList.add("PROCTIME");

        dummyMeasTbl.put("QUEUETI", NADbl);
        finalMetricsList.add("QUEUETI");

        dummyMeasTbl.put("LOADGENTIME", NADbl);
        finalMetricsList.add("LOADGENTIME");

        dummyMeasTbl.put("ROLLTIME", NADbl);
        finalMetricsList.add("ROLLTIME");

        dummyMeasTbl.put("DBREQTIME", NADbl);
        finalMetricsList.add("DBREQTIME");

        dummyMeasTbl.put("LOCKTI", NADbl);
        finalMetricsList.add("LOCKTI");

        dummyMeasTbl.put("RFCTI", NADbl);
        finalMetricsList.add("RFCTI");

        dummyMeasTbl.put("STEPRESPTIME", NADbl);
        finalMetricsList.add("STEPRESPTIME");

        dummyMeasTbl.put("INVOCATIONS", NADbl);
        finalMetricsList.add("INVOCATIONS");

        dummyMeasTbl.put("NEW_INVOCATIONS", NADbl);
        finalMetricsList.add("NEW_INVOCATIONS");

        dummyMeasTbl.put("ROLLMEM", NADbl);
        finalMetricsList.add("ROLLMEM");

        // 22 matches the number of metrics added to finalMetricsList above, so index 0 (ACTIVITY)
        // starts at zero and every other metric at NADbl.
        for (int i=0;i<22;i++)
        {
        	if(i==0)
        	  dummyMeasuresList.add(zeroDbl);
        	else
        		dummyMeasuresList.add(NADbl);
        }


    }


    /**
     * Reads the test parameters once. It sets the step cap, the choice to skip or include the
     * monitoring user's steps, the DD options and the top-user count, and it derives the
     * CPU-seconds budget used for PCTCPU.
     */
    public AsAbapSessJco3Base(String[] args)
    {
        super(args);
        isDynamicInfoTest = true;

        printOut("Measure period is " + measurePeriod);


        // Example: a 300000 ms measure period on a server with 4 CPUs gives 300000 × 4 / 1000 =
        // 1200 CPU seconds. ht_NumCPUs must hold an Integer for thisServer, or the unboxing fails
        // here.
        totalTime = measurePeriod *
                ((Integer) ht_NumCPUs.get(thisServer)).intValue()
                / 1000.0d;

        printOut("Total measure period is " + totalTime);


        String strMaxSteps = null;
        strMaxSteps = getValueForParam("Maximum_Steps");

        // A missing or non-numeric Maximum_Steps makes parseLong throw. origMaxSteps then falls
        // back to 5000, not to the field initializer's 2000.
        try
        {
            origMaxSteps = Long.parseLong(strMaxSteps);
        }
        catch (Exception ex)
        {
            origMaxSteps = 5000l;
            printOut("Error parsing maximum steps cutoff parameter : " + ex.toString() + ". Defaulting to " + origMaxSteps );
            logToErrorFile("ERROR", entity, "Error parsing maximum steps cutoff parameter : " + ex.toString() + ". Defaulting to " + origMaxSteps);

        }

        printOut("Orig Max steps is " + origMaxSteps);


        // If we want to include eG SAP steps in the total user responses
        String Include_eG_SAP_User_Val = getValueForParam("Include_eG_SAP_User");

        // Only the exact word "true", in any case, enables counting the monitoring user's own
        // steps.
        if (Include_eG_SAP_User_Val != null && Include_eG_SAP_User_Val.equalsIgnoreCase("true"))
        {
            Include_eG_SAP_User = true;
        }
        
         String ddInfo = getValueForParam("Show_Database_Time_DD");
         printOut("DD_Database_Time " +getValueForParam("Show_Database_Time_DD"));
            // Both DD switches accept "true" or "yes" in any case. Any other value, including
            // absence, leaves the extra ranking off.
            if ((ddInfo != null) && (ddInfo.equalsIgnoreCase("true") ||  ddInfo.equalsIgnoreCase("yes")))
        {
            ddDatabase = true;
        }
         String totmem = getValueForParam("Show_Total_Memory_DD");
         printOut("Show_Total_Memory_DD " +getValueForParam("Show_Total_Memory_DD"));
            if ((totmem != null) && (totmem.equalsIgnoreCase("true") ||  totmem.equalsIgnoreCase("yes")))
        {
            ddTotmem = true;
        }
        
        String topSlowUserCount = getValueForParam("Top_N_Slow_User_DD");
        printOut("Top_N_Slow_User_DD " +getValueForParam("Top_N_Slow_User_DD"));
         // A value that is not an integer makes the Integer constructor throw
         // NumberFormatException out of the constructor. An absent value gives 100.
         if (topSlowUserCount != null)
         {
             maxuserCount = new Integer(topSlowUserCount);                          
         }
         else  if (topSlowUserCount == null)
         {
            maxuserCount =100;        
         }       

        printOut("Include_eG_SAP_User = " + Include_eG_SAP_User + " and eG SAP user = " + user);
        printOut("thisServer is " + thisServer);

    }


    /**
     * Returns the cached table for "USERS", "TRANSACTIONS" or anything else (tasks), collecting
     * fresh data first if at least 90% of a measure period has passed since the last collection
     * for this server. Callers for the same target host are serialized on one lock.
     */
    Hashtable getData(String tableName)
    {
        long tmpLastTime = 0;

        // Double-checked creation of the per-host lock. The second read inside
        // synchronized(syncString) stops two threads from installing different lock objects for
        // the same host.
        String synString =  (String)syncHash.get(targetHost);

        if(synString ==null)
        {
            synchronized (syncString)
            {
                synString =  (String)syncHash.get(targetHost);

                if(synString ==null)
                {
                    // new String makes a lock object private to this host. Reusing targetHost
                    // itself could share the monitor with unrelated code locking on that same
                    // string.
                    syncHash.put(targetHost, new String(targetHost));
                    synString =  (String)syncHash.get(targetHost);
                }
            }
        }

        synchronized(synString)
        {
            isDynamicInfoTest = false;
            if (isDebugOn == true) printOut("Coming in to setData " + entity);

            long curTime =  System.currentTimeMillis();

            Long lasTiObj = null;

            try
            {
                lasTiObj = (Long) ht_lastTime.get(thisServer);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }

            if (lasTiObj != null)
            {
                tmpLastTime = lasTiObj.longValue();
            }

            // With no recorded time, tmpLastTime stays 0 and diff equals the current epoch
            // milliseconds. That always exceeds the threshold, so the first call collects.
            long diff = 0;
            diff = curTime - tmpLastTime;

            long mp=(long)(0.9 * measurePeriod);

            if (isDebugOn == true) printOut(entity + " diff " + diff + " mp " + mp );

            boolean collect = false;

            // Example: with measurePeriod 300000 ms the threshold is 270000 ms. A call 280000 ms
            // after the last collection collects again, while one after 200000 ms returns the
            // cached tables.
            if (diff >= 0.9*measurePeriod)
            {
                collect = true; // indicate collection of data

                // record the time now
                synchronized (syncString2)
                {
                    // The time is recorded before collecting. A collection that then fails still
                    // blocks another attempt until the next period.
                    tmpLastTime = curTime;
                    try
                    {
                        ht_lastTime.put(thisServer, new Long(tmpLastTime));
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                        return null;
                    }
                }
            }

            printOut("collectData ? :" + collect);

            if (collect == true)
            {
                // diff is passed as the cut-off window. collectDataFromSAP shrinks it to one
                // measure period when it exceeds two, which covers the first run, where diff is
                // the whole epoch time.
                collectDataFromSAP(diff);
            }

            // return the information we got either from cache or from data collection
            if (tableName.equals("USERS"))
                return (Hashtable) ht_users.get(thisServer);
            else if (tableName.equals("TRANSACTIONS"))
                return (Hashtable) ht_transactions.get(thisServer);
            else
                return (Hashtable) ht_tasks.get(thisServer);
        }
    }


    /**
     * Re-reads the DD upload limit for AsAbapUsrLdTest at most once every 8,400,000 ms. Because
     * lastMaxDDCharsCheck starts at 0, the first call always refreshes.
     */
    public void updateMaxDDChars()
    {
        if (System.currentTimeMillis()-lastMaxDDCharsCheck > 8400000L)
        {
            EgTesterInfo eti = new EgTesterInfo("agent");

            maxDDChars = eti.getMaxDDUploadLength("AsAbapUsrLdTest");
            // Limits above 200 are lowered by 200: 10000 becomes 9800, while 150 stays 150.
            if (maxDDChars > 200L)
            {
                maxDDChars = maxDDChars - 200L;
            }
            printOut("Refreshing max DD length for AsAbapUpdReqTest = " + maxDDChars);

            lastMaxDDCharsCheck = System.currentTimeMillis();
        }
    }


    /**
     * Runs one full collection for thisServer over the window ending now and starting cutOffTime
     * milliseconds earlier. It fills the static user, transaction and task tables. It returns
     * false, leaving tables empty or unchanged, when the destination, function, call or records
     * table fails.
     */
    boolean collectDataFromSAP(long cutOffTime)
    {
        updateMaxDDChars(); // update DD params

        // Per-collection counters are reset first. Ranks, memory maxima and the DD size total
        // therefore never carry over from the previous run.
        htUpdMaxDDList = new Hashtable(); // reset DD variables
        blnMaxDDFlag = false; // reset maxDDFlag

        // maxSteps was raised during the last run for each skipped step of the monitoring user, so
        // it is restored to the configured cap.
        maxSteps = origMaxSteps;

        ht_users_resp_time_DD_list = new Hashtable(); // make a new one to contain the entries.
        memSumList = new Hashtable();
        try
        {
            // Only checks that the destination resolves. The returned destination is not kept, and
            // an exception aborts before any table is touched.
            JCoDestinationManager.getDestination(destName);
        }
        catch(Exception ex)
        {
            printOut("ERROR : Exception while getting destination with name " + destName + " : " + ex.toString());
            logToErrorFile("ERROR", entity, "Exception while getting destination with name " +  destName + " : " + ex.toString());
            return false;
        }

        printOut("DEBUG : Got destination " + destName);

        JCoFunction targetFunction = getFunction("SAPWL_GET_STATRECS_FRAME");
        if(targetFunction==null)
        {
            return false;
        }

        // Fresh tables replace the last collection's results here. Any failure after this point
        // leaves readers with empty tables until the next successful run.
        ht_users.put(thisServer, new Hashtable());
        ht_transactions.put(thisServer, new Hashtable());
        ht_tasks.put(thisServer, new Hashtable());

        if (cutOffTime > 2 * measurePeriod) // i.e to say its the first time
        {
            printOut("DEBUG : Looks like first time. Resetting cutoff from " + cutOffTime + " to " + measurePeriod);
            cutOffTime = measurePeriod;
        }

        // The returned list holds, in order, the end date, end time, start date and start time of
        // the window in the formats written into the function's import parameters below.
        ArrayList tsArrlis = getEndAndStartTimestamps( cutOffTime );

        // If the object returned is null, then return false
        if (tsArrlis == null)
        {
            return false;
        }

        String curDate = (String) tsArrlis.get(0);
        String curTime = (String) tsArrlis.get(1);
        String prevDate = (String) tsArrlis.get(2);
        String prevTime = (String) tsArrlis.get(3);

        printOut("Trying to fetch records from : " + prevDate + " " + prevTime + " To " + curDate + " " + curTime);
        targetFunction.getImportParameterList().setValue("READ_START_DATE", prevDate);
        targetFunction.getImportParameterList().setValue("READ_START_TIME", prevTime);

        targetFunction.getImportParameterList().setValue("READ_END_DATE", curDate);
        targetFunction.getImportParameterList().setValue("READ_END_TIME", curTime);

        // One row with ONLY_SERV set to this instance's name limits the statistics read to the
        // current application server.
        JCoTable restbl = targetFunction.getImportParameterList().getTable("SELECT_FROM_SYSTEMS");
        restbl.appendRow();
        restbl.setValue("ONLY_SERV", getInstanceName()); // only for current instance

        try
        {
            setSessID();
            executeFunction(targetFunction,false);
        }
        catch (Exception ex)
        {
            printOut("Error : Exception while executing function : " + ex.toString());
            logToErrorFile("ERROR", entity, "Exception while executing function : " + ex.toString());
            return false;
        }
        // endSession follows the call and is reached only on success. On an exception the method
        // returns before it.
        endSession();

        // The statistics arrive as a table of per-system blocks, each holding a nested STATRECS
        // table of single records.
        JCoTable allRecsKbTable = targetFunction.getExportParameterList().getTable("ALL_RECORDS_KB");
        if (allRecsKbTable == null || allRecsKbTable.getNumRows() < 1)
        {
            printOut("Error : Records table is null or empty : " + allRecsKbTable);
            return false;
        }

        printOut("Number of records in ALL STAT RECS table : " + allRecsKbTable.getNumRows());
        printOut("===========================================================");

        // steps grouped by account, transaction id, tcode, task type and session
        Hashtable stepComboTable = new Hashtable();

        // SYSTEMID and SERVERNAME are read from the current row of ALL_RECORDS_KB. STATRECS is
        // likewise taken from that row only.
        String systemIdUser = allRecsKbTable.getString("SYSTEMID");
        printOut("System : " + systemIdUser);
        String instanceNameUser = allRecsKbTable.getString("SERVERNAME");
        printOut("Instance : " + instanceNameUser);

        JCoTable stepTable = allRecsKbTable.getTable("STATRECS");

        int stepCount = stepTable.getNumRows();

        printOut("Number of single statistics records = " + stepCount);

        // Exceeding the cap only logs a warning. The loop below still processes the first maxSteps
        // rows, and the rest of the window is dropped.
        if (stepCount > maxSteps)
        {
            printOut("WARNING : Number of steps returned (" + stepCount + ") exceeds maximum number of steps limit (" + maxSteps + "). Period : " + prevDate + " "+ prevTime + " To " + curDate + " " + curTime);
            logToErrorFile("WARNING", entity, "WARNING : Number of steps returned (" + stepCount + ") exceeds maximum number of steps limit (" + maxSteps + "). Period : " + prevDate + " "+ prevTime + " To " + curDate + " " + curTime);
        }

        ht_prevGuiNetTimes = new Hashtable();

        if(stepCount > 0)
        {
            // Both bounds matter: stepCount stops at the table end, and maxSteps, which grows with
            // each skipped own-user step, stops after the cap of kept steps. For example, with a
            // cap of 2000 and 10 skipped steps, up to 2010 rows are read.
            for (int i_step = 0; i_step < stepCount && i_step < maxSteps; i_step++)
            {
                stepTable.setRow(i_step);
                JCoStructure auxRec = stepTable.getStructure("MAINREC");

                String account = auxRec.getString("ACCOUNT").trim();

                if (!Include_eG_SAP_User && account.equalsIgnoreCase(user))
                {
                    maxSteps ++; // skipped eG SAP user steps do not count towards the limit
                }
                else
                {
                    // The first six characters of ROLLKEY act as the session identifier in the
                    // grouping key and in addStepDDInfo's transaction key.
                    String stepSessID = auxRec.getString("ROLLKEY").substring(0, 6);
                    String transID = auxRec.getString("TRANSID");
                    String tCode = auxRec.getString("TCODE");
                    String taskType = auxRec.getString("TASKTYPE");
                    String taskTypeDescrptn;
                    if (taskType != null)
                    {
                        taskTypeDescrptn = (String) taskTypeMappingTbl.get(taskType);
                        if (taskTypeDescrptn == null)
                        {
                            printOut("Warning : No task type mapping for task type code " + taskType);
                            taskTypeDescrptn = "TASKTYPE_" + taskType;
                        }
                    }
                    else
                    {
                        taskTypeDescrptn = "TASKTYPE_UNKNOWN";
                    }

                    // Example: account U1, TRANSID T1, tcode ZT01, task type "01" and session
                    // AB12CD form "U1_T1_ZT01_Dialog_AB12CD". Steps sharing all five parts
                    // accumulate into one group.
                    String stepKey = account + "_" + transID + "_" + tCode + "_" + taskTypeDescrptn + "_" + stepSessID;

                    Hashtable stepsTmpTbl = (Hashtable) stepComboTable.get(stepKey);
                    if (stepsTmpTbl == null)
                    {
                        stepsTmpTbl = new Hashtable();
                        stepComboTable.put(stepKey, stepsTmpTbl);
                    }

                    // The group is shallow-copied before adding the step. If addStepMetrics
                    // throws, the group returns to its pre-step contents, or is dropped if it was
                    // new, so a half-added step never shows up in the totals.
                    Hashtable stepsBackup = (Hashtable) stepsTmpTbl.clone();
                    try
                    {
                        addStepMetrics(stepsTmpTbl, auxRec);
                    }
                    catch (Exception ex)
                    {
                        printOut("Error : Exception while executing method : " + ex.toString());
                        logToErrorFile("ERROR", entity, "Exception while executing method : " + ex.toString());
                        if (stepsBackup.isEmpty()) stepComboTable.remove(stepKey);
                        else stepComboTable.put(stepKey, stepsBackup);
                    }
                }
            }

            // maxSteps minus origMaxSteps equals the number of own-user steps skipped, because
            // each skip added exactly one to maxSteps.
            printOut("Number of steps skipped since we are skipping eG SAP user steps = " + (maxSteps - origMaxSteps));
        }

        if (blnMaxDDFlag)
        {
            double totalDDChars = 0.0;
            if (htUpdMaxDDList.get("total") != null)
            {
                totalDDChars = (Double) htUpdMaxDDList.get("total");
            }
            printOut(entity + " : " + reportingName + "DD Max message Row count exceeds their limit(" + maxDDChars + " / " + totalDDChars + ")");
            // String literals are interned, so this lock is shared by every instance in the JVM
            // that locks on "sap". The check-and-set of the one-time flag therefore cannot
            // interleave.
            synchronized ("sap")
            {
                // the warning is logged only once per test and target host
                if (htDDTotCharList.get(reportingName + targetHost + "totalOneTimeErrorLogWriter") == null
                        || !htDDTotCharList.get(reportingName + targetHost + "totalOneTimeErrorLogWriter").equals("true"))
                {
                    logToErrorFile("Warning", entity + " : " + reportingName, "DD Max message Row count exceeds their limit(" + maxDDChars + " / " + totalDDChars + ")");
                    htDDTotCharList.put(reportingName + targetHost + "totalOneTimeErrorLogWriter", "true");
                }
            }
        }

        Hashtable usersTable = (Hashtable) ht_users.get(thisServer);
        Hashtable transTable = (Hashtable) ht_transactions.get(thisServer);
        Hashtable tasksTable = (Hashtable) ht_tasks.get(thisServer);

        Enumeration en_AllRecs = stepComboTable.keys();

        printOut("Post processing 1 : ");

        while (en_AllRecs.hasMoreElements())
        {
            String stepKey = (String) en_AllRecs.nextElement();
            // thisServer is prefixed so the key has the same shape as the transaction keys
            // addStepDDInfo stores in ht_transKeys.
            String transKey = thisServer + "_" + stepKey;
            Hashtable ht_tmpTrans = (Hashtable) stepComboTable.get(stepKey);

            // TASKTYPE here is the group's FIRST value. A blank code was stored as "RFC" and
            // therefore maps to "TASKTYPE_RFC".
            String taskType = ((String) ht_tmpTrans.get("TASKTYPE")).trim();
            String taskTypeDescrptn = (String) taskTypeMappingTbl.get(taskType);
            if (taskTypeDescrptn == null)
            {
                printOut("Warning : No task type mapping for task type code " + taskType);
                taskTypeDescrptn = "TASKTYPE_" + taskType;
            }

            Double respTime = (Double) ht_tmpTrans.get("RESPTI");

            // DBREQTIME has components READDIRTI, READSEQTI, INSTI, UPDTI and DELTI
            Double readDirTime = (Double) ht_tmpTrans.get("READDIRTI");
            Double readSeqTime = (Double) ht_tmpTrans.get("READSEQTI");
            Double insTime = (Double) ht_tmpTrans.get("INSTI");
            Double updTime = (Double) ht_tmpTrans.get("UPDTI");
            Double delTime = (Double) ht_tmpTrans.get("DELTI");
            Double dbReqTime = new Double(readDirTime.doubleValue() + readSeqTime.doubleValue() + insTime.doubleValue() + updTime.doubleValue() + delTime.doubleValue());
            ht_tmpTrans.put("DBREQTIME", dbReqTime);

            Double genTime = (Double) ht_tmpTrans.get("GENERATETI");
            Double repLoadTime = (Double) ht_tmpTrans.get("REPLOADTI");
            Double cuaLoadTime = (Double) ht_tmpTrans.get("CUALOADTI");
            Double dynpLoadTime = (Double) ht_tmpTrans.get("DYNPLOADTI");
            Double loadGenTime = new Double(genTime.doubleValue() + repLoadTime.doubleValue() + cuaLoadTime.doubleValue() + dynpLoadTime.doubleValue());
            ht_tmpTrans.put("LOADGENTIME", loadGenTime);

            Double lockTime = (Double) ht_tmpTrans.get("LOCKTI");
            Double rollOut;
            // For the "RFC" task type (code "FE") rolled-out time is excluded from both processing
            // time and roll time.
            if (taskTypeDescrptn.equals("RFC"))
            {
                rollOut = zeroDbl;
            }
            else
            {
                rollOut = (Double) ht_tmpTrans.get("ROLLED_OUT");
            }
            Double rollIn = (Double) ht_tmpTrans.get("ROLLINTI");
            Double queueTime = (Double) ht_tmpTrans.get("QUEUETI");
            Double dbProcTime = (Double) ht_tmpTrans.get("DBPROCTI");

            // Processing time is what remains of response time after the other components.
            // Example: response 2.0 minus lock 0.1, roll-out 0.2, DB 0.5, load/generate 0.3,
            // roll-in 0.1, queue 0.2 and DB procedure 0 leaves 0.6. A negative remainder is
            // reported and clamped to zero.
            Double procTime = new Double(respTime.doubleValue() - lockTime.doubleValue() - rollOut.doubleValue() - dbReqTime.doubleValue()
                    - loadGenTime.doubleValue() - rollIn.doubleValue() - queueTime.doubleValue() - dbProcTime.doubleValue());
            if (procTime < 0.0)
            {
                printOut("Found transaction with inconsistent response time breakup. Processing time = " + procTime);
                procTime = zeroDbl;
            }
            ht_tmpTrans.put("PROCTIME", procTime);

            ht_tmpTrans.put("ROLLTIME", new Double(rollIn.doubleValue() + rollOut.doubleValue()));

            Double guiNetTime = (Double) ht_tmpTrans.get("GUINETTIME");
            // User response time adds the GUI net time, which addStepMetrics accumulated shifted
            // by one step per transaction, to the server response time.
            ht_tmpTrans.put("USERRESPTIME", new Double(respTime.doubleValue() + guiNetTime.doubleValue()));
            // STEPRESPTIME is always the not-available marker at group level. postProcessMetrics
            // keeps it as the marker and skips its usual log message for this column.
            ht_tmpTrans.put("STEPRESPTIME", NaDbl);

            addMetrics(ht_tmpTrans, usersTable, transTable, tasksTable, transKey);
        }

        printOut("FINAL POST PROCESSING FOR USERS TABLE");
        // All three tables must be post-processed after every group has been folded in, because
        // averages divide the summed values by the final STEPS count.
        postProcessMetrics(usersTable);
        printOut("FINAL POST PROCESSING FOR TRANSACTIONS TABLE");
        postProcessMetrics(transTable);
        printOut("FINAL POST PROCESSING FOR TASK TABLE");
        postProcessMetrics(tasksTable);

        // age the known transaction keys; keys not seen for several collections are dropped
        Enumeration enumTransKeys = ht_transKeys.keys();
        while (enumTransKeys.hasMoreElements())
        {
            String transKey = (String) enumTransKeys.nextElement();
            int keyAge = (Integer) ht_transKeys.get(transKey);
            keyAge--;
            if (keyAge < -3)
            {
                ht_transKeys.remove(transKey);
            }
            else
            {
                ht_transKeys.put(transKey, new Integer(keyAge));
            }
        }

        // Accounts outside the top-response-time list keep their metrics, but their DD rankings
        // are emptied below.
        ArrayList userMaxRespTimeFinalList = getUserMaxRespTimeFinalList();

        Enumeration users_list = usersTable.keys();

        if(userMaxRespTimeFinalList!=null && userMaxRespTimeFinalList.size() > 0)
        {
            while (users_list.hasMoreElements())
            {
                String userKey = (String) users_list.nextElement();
                if(!userMaxRespTimeFinalList.contains(userKey))
                {
                    Hashtable userAttribTbl = (Hashtable) usersTable.get(userKey); // get the hashtable for this particular id
                    printOut("DD removed ,more than maximum of top user : "+userKey);
                    // The DD lists of pruned accounts are replaced by a list holding one empty
                    // list. The same object is shared by all three DD keys.
                    ArrayList emptyObj = new ArrayList();
                    ArrayList tempList = new ArrayList();
                    tempList.add(emptyObj);
                    userAttribTbl.put("MEMORY_DD", tempList);
                    userAttribTbl.put("DBREQTIME_DD", tempList);
                    userAttribTbl.put("STEP_RESPTI_DD", tempList);

                    usersTable.put(userKey, userAttribTbl);
                }
            }
        }

        // The tables are the same objects fetched above. Re-putting them keeps the static maps
        // pointing at the post-processed results.
        ht_users.put(thisServer, usersTable);

        ht_transactions.put(thisServer, transTable);

        ht_tasks.put(thisServer, tasksTable);

        printOut("ht_users: "+ht_users);
        printOut("ht_transactions: "+ht_transactions);
        printOut("ht_tasks: "+ht_tasks);

        return true;
    }

    /**
     * Prints the column names tab-separated on one line, in list order, directly to standard
     * output.
     */
    void printColsList(ArrayList tmp)
    {
        String colName = null;

        for (int it = 0; it < tmp.size(); it++)
        {
            colName = (String) tmp.get(it);
            System.out.print("\t" + colName);
        }

        System.out.println();

    }


    /**
     * Prints one row of step values tab-separated on one line. Every element is cast to String.
     */
    void printStepList(ArrayList tmp)
    {
        String val = null;
        for (int it = 0; it < tmp.size(); it++)
        {
            val = (String) tmp.get(it);
            System.out.print("\t" + val);
        }

        System.out.println();
    }


    /**
     * Prints one aggregated row in transColsList order. AVERAGE, SUM and MAX columns are read as
     * Double, and all other types are cast to String.
     */
    void printTransaction(Hashtable tmp)
    {
        Double numVal = null;
        String strVal = null;

        int colType = NA;
        String colName = null;

        for (int it = 0; it < transColsList.size(); it++)
        {
            colName = (String) transColsList.get(it);
            colType = ((Integer) transColTypesList.get(it)).intValue();

            if (colType != AVERAGE && colType != SUM && colType != MAX)
            {
                strVal = (String) tmp.get(colName);
                System.out.print("\t" + strVal);
            }
            else
            {
                // Else all have numeric values
                numVal = (Double) tmp.get(colName);
                System.out.print("\t" + numVal.toString());
            }
        }

        System.out.println();
    }


    /**
     * Prints the header, then every row stored in mp under key (a list of String lists), then the
     * unprocessed summary in tmp.
     */
    void printTransStepsAndSummary(Hashtable tmp, Hashtable mp, String key)
    {
        ArrayList ts = (ArrayList) mp.get(key);

        printColsList(transColsList);

        for (int it = 0; it < ts.size(); it++)
        {
            printStepList((ArrayList) ts.get(it));
        }

        printOut("Unprocessed Summary : ");
        printTransaction(tmp);
    }


    /**
     * Parses tmp as a double. On a NumberFormatException it logs the column named by colIndex in
     * stepColsList and returns NADbl, so callers always get a value.
     */
    Double str2Dbl(String tmp, int colIndex)
    {
        Double resultDbl = null;
        try
        {
            resultDbl = new Double(tmp);
        }
        catch (NumberFormatException nfex)
        {
            printOut("Error : Could not parse value " + tmp + " for " + (String) stepColsList.get(colIndex));
            resultDbl = NADbl;
        }

        return resultDbl;
    }

    /**
     * Adds one statistics record to its group's running values. It counts the step and its
     * restarts, sums AVERAGE columns in seconds, keeps MAX columns and the first FIRST strings,
     * charges GUI net time from the previous step, tracks the slowest step, and then builds the
     * step's DD rows.
     */
    void addStepMetrics(Hashtable tmpTrans, JCoStructure stepRecStruct)
    {
        String colName = null;

        incrementField(tmpTrans, "STEPS", 1);

        double restartCount = getDblFromStruct(stepRecStruct, "WPRESTART").doubleValue();
		
        if (((Double) tmpTrans.get("RESTARTS")) == null) // If this is the first time we are getting RESTARTS value, then add as 0; so that the dummy entry is replaced
        {
            incrementField(tmpTrans, "RESTARTS", 0);
        }
		else if(restartCount!=0)
		{
			incrementField(tmpTrans, "RESTARTS", 1);
		}

        String transID = stepRecStruct.getString("TRANSID");

        Double prevGuiNetVal;

        double tmpDblVal;
        Double tmpDblObj;

        int colType = NA;
        String strTmp;
        for (int ij = 0; ij < stepColsList.size(); ij++)
        {
            colType = ((Integer) stepColTypesList.get(ij)).intValue();

            colName = (String) stepColsList.get(ij);

            // Example for one TRANSID with GUI net times 0.3, 0.5 and 0.2 s: the first step adds
            // its own 0.3, the second adds 0.3 and the third adds 0.5, for 1.1 in total.
            // ht_prevGuiNetTimes holds the previous value per TRANSID across all groups of this
            // collection.
            if (colName.equalsIgnoreCase("GUINETTIME"))
            {
                prevGuiNetVal = (Double) ht_prevGuiNetTimes.get(transID);
                tmpDblVal = getDblFromStruct(stepRecStruct, colName).doubleValue();

                // Raw values are microseconds. The not-available marker is passed through
                // unscaled, so incrementField can recognise it.
                if (tmpDblVal!=NaDbl.doubleValue()) {
                    tmpDblVal /= 1000000; // microseconds to seconds
                }
                if (prevGuiNetVal == null)
                {
                    prevGuiNetVal = new Double (tmpDblVal);
                }

                // the value of the previous step of this transaction is added
                incrementField(tmpTrans, colName, prevGuiNetVal.doubleValue());
                ht_prevGuiNetTimes.put(transID, new Double (tmpDblVal));
            }
            else
            {

                // AVERAGE columns are summed in seconds here. A marker value is skipped entirely,
                // so if every step of a group lacks a column, that column is absent from the
                // group.
                if (colType == AVERAGE)
                {
                    tmpDblVal = getDblFromStruct(stepRecStruct, colName).doubleValue();
                    if (tmpDblVal!=NaDbl.doubleValue()) { //sum of micro secs
                        tmpDblVal /= 1000000;
                        incrementField(tmpTrans, colName, tmpDblVal);
                    }
                }
                else if (colType == SUM)
                {
                    tmpDblVal = getDblFromStruct(stepRecStruct, colName).doubleValue();
                    if (tmpDblVal!=NaDbl.doubleValue())
                        incrementField(tmpTrans, colName, tmpDblVal);
                }
                else if (colType == MAX)
                {
                    // ROLLMEM is derived from values already stored for this group. It relies on
                    // stepColsList listing MEMSUM, PRIVSUM and USEDBYTES before ROLLMEM, and it
                    // needs all three present. Example: 5.0 − 1.2 − 0.8 = 3.0.
                    if (colName.equalsIgnoreCase("ROLLMEM"))
                    {
                        Double tmpVal3 = new Double(Double.valueOf(tmpTrans.get("MEMSUM").toString()).doubleValue() - Double.valueOf(tmpTrans.get("PRIVSUM").toString()).doubleValue() - Double.valueOf(tmpTrans.get("USEDBYTES").toString()).doubleValue());

                        tmpTrans.put(colName, roundDouble(tmpVal3, 2));
                    }
                    else
                    {
                        tmpDblVal = getDblFromStruct(stepRecStruct, colName).doubleValue();

                        if (tmpDblVal != NaDbl.doubleValue())
                        {
                            // Stored MAX values are the raw values divided by 1000, so multiplying
                            // the stored value by 1000 compares in the same units. With 2.5 stored
                            // (raw 2500), a raw 3000 replaces it with 3.0, while a raw 2000 leaves
                            // it.
                            tmpDblObj = (Double) tmpTrans.get(colName);

                            // the stored value is only replaced when unset or exceeded more than 1000 times
                            if ((tmpDblObj == null) || (tmpDblVal > tmpDblObj.doubleValue() * 1000))
                            {
                                tmpTrans.put(colName, new Double (tmpDblVal/1000));
                            }
                        }
                        else
                        {
                            printOut("Got -5 val at step level column " + colName);
                        }
                    }
                }
                else if (colType == FIRST)
                {
                    // if it is the first step.
                    if  (( (String) tmpTrans.get(colName)) == null)
                    {
                        strTmp = stepRecStruct.getString(colName);
                        if (strTmp == null || strTmp.trim().length() == 0)
                        {
                            strTmp = "RFC";
                        }

                        tmpTrans.put(colName, strTmp);
                    }

                }
            }

       }

        // Calculate maximum step response time
		double tmpDbl = getDblFromStruct(stepRecStruct, "RESPTI").doubleValue();

            if (tmpDbl != NaDbl.doubleValue())
            {
                tmpDblVal = tmpDbl/1000000.0;

                tmpDblObj = (Double) tmpTrans.get("MAXSTEPRESPTI");

                if (tmpDblObj == null || tmpDblVal > tmpDblObj.doubleValue())
                {
                    tmpTrans.put("MAXSTEPRESPTI", new Double (tmpDblVal));
                }
            }
            else
            {
                printOut("Got -5 val at step level column " + colName);
            }

        // DD rows are built from the raw record, independently of the group being summed.
        addStepDDInfo(stepRecStruct);
    }
        
        
    /**
     * Folds one finished group into the account's, the tcode description's and the task
     * description's metric tables. Each group adds one invocation, sums AVERAGE and SUM columns,
     * keeps maxima for MAX columns and sets ROLLMEM from the account's memory maxima. transID is
     * not read here.
     */
    void addMetrics(Hashtable tmpTrans, Hashtable usersTable, Hashtable transDetailsTble, Hashtable tasksTble, String transID)
    {
        String colName = null;

        Integer colType = null;
        Object val = null;
        String account = null;
        String tcode = null;

        // Local zero, used as the MAX value when the group only has the not-available marker.
        double zeroDbl = 0;

        account = (String) tmpTrans.get("ACCOUNT");
        tcode = (String) tmpTrans.get("TCODE");

        String taskType = ((String) tmpTrans.get("TASKTYPE")).trim();
        String taskTypeDescrptn = (String) taskTypeMappingTbl.get(taskType);
        if (taskTypeDescrptn == null)
        {
            printOut("Warning : No task type mapping for task type code " + taskType);
            taskTypeDescrptn = "TASKTYPE_" + taskType;
        }

        Hashtable usrTble = (Hashtable) usersTable.get(account);
        if (usrTble == null)
        {
            usrTble = new Hashtable();
            usersTable.put(account, usrTble);
        }

        // Get description of tcode
        tcode = descOfTCode(tcode);

        Hashtable tCodeTbl = (Hashtable) transDetailsTble.get(tcode);
        if (tCodeTbl == null)
        {
            tCodeTbl = new Hashtable();
            transDetailsTble.put(tcode, tCodeTbl);
        }

        Hashtable taskTbl = (Hashtable) tasksTble.get(taskTypeDescrptn);
        if (taskTbl == null)
        {
            // Task-type tables start from a copy of the dummy measures, so their metrics read as
            // NADbl until a real value arrives. User and tcode tables start empty.
            taskTbl = (Hashtable) dummyMeasTbl.clone();
            tasksTble.put(taskTypeDescrptn, taskTbl);
        }

        // INVOCATIONS counts groups, not steps: a group of five steps adds one here, while its
        // STEPS adds five.
        incrementField(usrTble, "INVOCATIONS", 1);
        incrementField(tCodeTbl, "INVOCATIONS", 1);
        incrementField(taskTbl, "INVOCATIONS", 1);

        for (int ij = 0; ij < transColsList.size(); ij++)
        {
            colType = (Integer) transColTypesList.get(ij);

            colName = (String) transColsList.get(ij);

                if (colType.intValue() == AVERAGE || colType.intValue() == SUM)
                {
                    val = (Double) tmpTrans.get(colName);

                    if (val == null)
                    {
                        printOut("ht_OneTrans colname " + colName + " value is null");
                        val = NaDbl;
                    }

                    // A column missing from the group is logged and added as not available.
                    incrementField(usrTble, colName, ((Double) val).doubleValue());
                    incrementField(tCodeTbl, colName, ((Double) val).doubleValue());
                    incrementField(taskTbl, colName, ((Double) val).doubleValue());
                }
                else if (colType.intValue() == MAX)
                {
                    val = (Double) tmpTrans.get(colName);

                    // ROLLMEM is not aggregated like other MAX columns. The account's highest
                    // MEMSUM, PRIVSUM and USEDBYTES over this collection are combined as MEMSUM −
                    // PRIVSUM − USEDBYTES and written into all three tables, replacing what was
                    // there.
                    if (colName.equalsIgnoreCase("ROLLMEM"))
                    {
						// per account the highest MEMSUM, PRIVSUM and USEDBYTES are kept as "mem_priv_used"
						if ((memSumList.size() > 0) && (memSumList.containsKey(account))) 
						{
							String list  = memSumList.get(account).toString();
							if(list != null)
							{
								double tmpMemSum=0,tmpPrivSum = 0,tmpRollIn=0;
								
						    	// The stored string has three "_"-separated numbers, in the order
						    	// MEMSUM, PRIVSUM, USEDBYTES. The loop runs once for a well-formed
						    	// entry.
						    	StringTokenizer st =new StringTokenizer(list,"_");
	   
								while ( st.hasMoreElements() ) 
								{   tmpMemSum=roundDouble(Double.valueOf(st.nextElement().toString()),2);
									tmpPrivSum=roundDouble(Double.valueOf(st.nextElement().toString()),2);
									tmpRollIn=roundDouble(Double.valueOf(st.nextElement().toString()),2);
									
								}
								
								if(tmpMemSum < roundDouble(Double.valueOf(tmpTrans.get("MEMSUM").toString()),2)) 
								{
									tmpMemSum=roundDouble(Double.valueOf(tmpTrans.get("MEMSUM").toString()),2);
									
								}
								
								if(tmpPrivSum < roundDouble(Double.valueOf(tmpTrans.get("PRIVSUM").toString()),2)) 
								{	
									tmpPrivSum=roundDouble(Double.valueOf(tmpTrans.get("PRIVSUM").toString()),2);
							
								}
								
								if(tmpRollIn < roundDouble(Double.valueOf(tmpTrans.get("USEDBYTES").toString()),2)) 
								{		
									tmpRollIn=roundDouble(Double.valueOf(tmpTrans.get("USEDBYTES").toString()),2);
								
								}
							
								// Example: stored "100.0_20.0_10.0" and a group with MEMSUM 150,
								// PRIVSUM 15 and USEDBYTES 12 give "150.0_20.0_12.0" and ROLLMEM
								// 150 − 20 − 12 = 118.
								memSumList.put(account,tmpMemSum+"_"+tmpPrivSum+"_"+tmpRollIn);
								
								usrTble.put("ROLLMEM",roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
								tCodeTbl.put("ROLLMEM",roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
								taskTbl.put("ROLLMEM",roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
								
							}
						
							if(list == null) 
							{
								double tmpMemSum = roundDouble(Double.valueOf(tmpTrans.get("MEMSUM").toString()),2);
								double tmpPrivSum = roundDouble(Double.valueOf(tmpTrans.get("PRIVSUM").toString()),2);
								double tmpRollIn = roundDouble(Double.valueOf(tmpTrans.get("USEDBYTES").toString()),2);
								
								memSumList.put(account,tmpMemSum+"_"+tmpPrivSum+"_"+tmpRollIn);
								
								usrTble.put("ROLLMEM", roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
								tCodeTbl.put("ROLLMEM", roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
								taskTbl.put("ROLLMEM", roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
							}
						} 
						else 
						{
							// First group of this account in the collection: its own three values
							// seed the maxima.
							double tmpMemSum = roundDouble(Double.valueOf(tmpTrans.get("MEMSUM").toString()),2);
							double tmpPrivSum = roundDouble(Double.valueOf(tmpTrans.get("PRIVSUM").toString()),2);
							double tmpRollIn = roundDouble(Double.valueOf(tmpTrans.get("USEDBYTES").toString()),2);
							
							memSumList.put(account,tmpMemSum+"_"+tmpPrivSum+"_"+tmpRollIn);
							
							usrTble.put("ROLLMEM", roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
							tCodeTbl.put("ROLLMEM", roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
							taskTbl.put("ROLLMEM", roundDouble((tmpMemSum-tmpPrivSum-tmpRollIn),2));
						}
                    }
					else
					{
						// A marker value is turned into 0 before maximizing, so the entity ends up
						// with 0 rather than NADbl when it has no real value.
						if(((Double) val).doubleValue()!=NaDbl.doubleValue())
						{
							maximizeField(usrTble, colName, ((Double) val).doubleValue());
							maximizeField(tCodeTbl, colName, ((Double) val).doubleValue());
							maximizeField(taskTbl, colName, ((Double) val).doubleValue());
						}
						else
						{
							maximizeField(usrTble, colName, zeroDbl);
							maximizeField(tCodeTbl, colName, zeroDbl);
							maximizeField(taskTbl, colName, zeroDbl);

						}
					}
                    
                }

            }
        }

    

    // ****** Top user rank DD metric *************
    // Entries are identified by index 16 and 18 of each DD list.
    protected void addToSortedList(ArrayList resDD, int respTiIndex, ArrayList tempList,int limit,String transID,String session)
    {
        try
        {
            Double respTime = (Double) tempList.get(respTiIndex);

            ArrayList ddKeys = new ArrayList();
            boolean isSet = false;

            // The scan runs from the smallest end of the list toward the largest, and the first
            // smaller row found is replaced.
            int kk = resDD.size() - 1;

            while (kk >= 0)
            {
                ArrayList myDD = (ArrayList) resDD.get(kk);
                String tid = myDD.get(16).toString().trim();
                String sess = myDD.get(18).toString().trim();
                ddKeys.add(tid + "_" + sess);

                Double myResp = (Double) myDD.get(respTiIndex);

                // Keys are compared by substring containment, so a stored key that contains the
                // new key counts as the same entry.
                if (respTime > myResp && tid != null && sess != null && transID != null && session != null
                        && (tid + "_" + sess).contains(transID + "_" + session))
                {
                    resDD.set(kk, tempList);
                    addToSortedList(resDD, respTiIndex, myDD, limit, tid, sess);
                    isSet = true;
                    break;
                }

                // Ties do not displace: a value equal to the stored one falls through, and the row
                // may only be appended later.
                if (!(respTime > myResp) || tid == null || sess == null || transID == null || session == null
                        || (tid + "_" + sess).contains(transID + "_" + session))
                {
                    kk--;
                    continue;
                }

                // replace the smaller entry and re-insert the displaced one
                resDD.set(kk, tempList);
                ddKeys.remove(tid + "_" + sess);
                addToSortedList(resDD, respTiIndex, myDD, limit, tid, sess);
                isSet = true;
                break;
            }

            if (!isSet)
            {
                // A row that displaced nothing is appended only while there is room and the list
                // is empty or its key was not among the rows scanned. With limit ≤ 0 it is always
                // appended.
                if (limit > 0)
                {
                    if (resDD.size() < limit && (resDD.size() == 0 || ddKeys.size() > 0 && !ddKeys.contains(transID + "_" + session)))
                    {
                        resDD.add(tempList);
                    }
                }
                else
                {
                    resDD.add(tempList);
                }
            }

            // Drops the row just past the limit, which after a displacement chain is the smallest.
            if (limit > 0 && resDD.size() > limit)
            {
                resDD.remove(limit);
            }

            // sort descending and drop entries with duplicate keys
            for (int i = 0; i < resDD.size(); i++)
            {
                if (resDD.size() > 1)
                {
                    ArrayList firstDD = (ArrayList) resDD.get(i);
                    for (int j = i + 1; j < resDD.size(); j++)
                    {
                        ArrayList secondDD = (ArrayList) resDD.get(j);
                        if (Double.parseDouble(firstDD.get(respTiIndex).toString()) < Double.parseDouble(secondDD.get(respTiIndex).toString()))
                        {
                            resDD.set(i, secondDD);
                            resDD.set(j, firstDD);
                        }
                        if (secondDD != null && secondDD.size() > 0 && (firstDD.get(16).toString().trim() + "_"
                                + firstDD.get(18).toString().trim())
                                .contains(secondDD.get(16).toString().trim() + "_" + secondDD.get(18).toString().trim()))
                        {
                            resDD.remove(j);
                        }
                    }
                }
            }
            return;
        }
        catch (Exception e)
        {
            printOut("ERROR : Error in addToSortedList method : " + e.toString());
            logToErrorFile("ERROR", entity + "  " + thisServer, "ERROR : Error in addToSortedList method : " + e.toString());
        }
    }

/**
 * Ranks one DD row into the entity's lists, with at most 5 rows each. STEP_RESPTI_DD is ordered by
 * response time (index 2), MEMORY_DD by memory (index 4) and DBREQTIME_DD by DB request time
 * (index 5). The last two exist only when their switches are on.
 */
void addDDInfo(Hashtable usratr, ArrayList tempList, boolean partiallyCont, String strTmp, String sysName )
{
    int limit = 5;

   ArrayList resDD = (ArrayList) usratr.get("STEP_RESPTI_DD");
     if (resDD == null)
    {
        resDD = new ArrayList();
        usratr.put("STEP_RESPTI_DD", resDD);
    }
    String transID = tempList.get(16).toString().trim();
    String session = tempList.get(18).toString().trim();
    addToSortedList(resDD, 2, tempList, limit, transID, session);

    if(ddTotmem){

      ArrayList memDD = (ArrayList) usratr.get("MEMORY_DD");
      if (memDD == null)
      {
          memDD = new ArrayList();
           usratr.put("MEMORY_DD", memDD);
      }

      addToSortedList(memDD, 4, tempList, limit, transID, session);

    }

    if(ddDatabase){

      ArrayList dbDD = (ArrayList) usratr.get("DBREQTIME_DD");
      if (dbDD == null)
      {
          dbDD = new ArrayList();
           usratr.put("DBREQTIME_DD", dbDD);
      }

      addToSortedList(dbDD, 5, tempList, limit, transID, session);
    }
}

    /**
     * Builds the detail row for one record, records its size toward the DD limit, and marks
     * whether its transaction key is new. It then ranks three variants of the row into the
     * matching user, tcode and task tables. Times are in seconds and memory in thousandths of
     * MEMSUM, rounded to two decimals.
     */
    void addStepDDInfo(JCoStructure auxRec)
    {
        // step DD values: response, queue, memory, DB request, load/gen, GUI, GUI net, processing and roll time,
        // followed by start/end timestamps, work process, report, client, CUA program and terminal
        ArrayList stepDD = new ArrayList();

        Double respTimeVal = getDblFromStruct(auxRec, "RESPTI");
        // A negative RESPTI is treated as 0. Example: 1534000 µs becomes 1.53 s.
        Double respTime = new Double(respTimeVal.doubleValue() >= 0.0 ? respTimeVal.doubleValue() : 0.0);
        if (respTime.doubleValue() != NaDbl.doubleValue())
        {
            respTime = new Double(roundDouble(respTime.doubleValue() / 1000000.0, 2));
        }
        stepDD.add(respTime);

        Double queueTime = getDblFromStruct(auxRec, "QUEUETI");
        if (queueTime.doubleValue() != NaDbl.doubleValue())
        {
            queueTime = new Double(roundDouble(queueTime.doubleValue() / 1000000.0, 2));
        }
        stepDD.add(queueTime);

        Double memSum = getDblFromStruct(auxRec, "MEMSUM");
        if (memSum.doubleValue() != NaDbl.doubleValue())
        {
            // MEMSUM is divided by 1000, which matches the scaling addStepMetrics uses for MAX
            // columns.
            memSum = new Double(roundDouble(memSum.doubleValue() / 1000.0, 2));
        }
        stepDD.add(memSum);

        Double readDirVal = getDblFromStruct(auxRec, "READDIRTI");
        // Negative components are clamped to 0 before summing, so a single marker value cannot
        // reduce the DB request total.
        Double readDirTime = new Double(readDirVal.doubleValue() >= 0.0 ? readDirVal.doubleValue() : 0.0);
        Double readSeqVal = getDblFromStruct(auxRec, "READSEQTI");
        Double readSeqTime = new Double(readSeqVal.doubleValue() >= 0.0 ? readSeqVal.doubleValue() : 0.0);
        Double insVal = getDblFromStruct(auxRec, "INSTI");
        Double insTime = new Double(insVal.doubleValue() >= 0.0 ? insVal.doubleValue() : 0.0);
        Double updVal = getDblFromStruct(auxRec, "UPDTI");
        Double updTime = new Double(updVal.doubleValue() >= 0.0 ? updVal.doubleValue() : 0.0);
        Double delVal = getDblFromStruct(auxRec, "DELTI");
        Double delTime = new Double(delVal.doubleValue() >= 0.0 ? delVal.doubleValue() : 0.0);
        Double dbReqTime = new Double(readDirTime.doubleValue() + readSeqTime.doubleValue() + insTime.doubleValue() + updTime.doubleValue()
                + delTime.doubleValue());
        Double dbReqTimeSec = new Double(roundDouble(dbReqTime.doubleValue() / 1000000.0, 2));
        stepDD.add(dbReqTimeSec);

        Double genVal = getDblFromStruct(auxRec, "GENERATETI");
        Double genTime = new Double(genVal.doubleValue() >= 0.0 ? genVal.doubleValue() : 0.0);
        Double replVal = getDblFromStruct(auxRec, "REPLOADTI");
        Double replTime = new Double(replVal.doubleValue() >= 0.0 ? replVal.doubleValue() : 0.0);
        Double cuaVal = getDblFromStruct(auxRec, "CUALOADTI");
        Double cuaLoadTime = new Double(cuaVal.doubleValue() >= 0.0 ? cuaVal.doubleValue() : 0.0);
        Double dynVal = getDblFromStruct(auxRec, "DYNPLOADTI");
        Double dynTime = new Double(dynVal.doubleValue() >= 0.0 ? dynVal.doubleValue() : 0.0);
        Double loadGenTime = new Double(genTime.doubleValue() + replTime.doubleValue() + cuaLoadTime.doubleValue() + dynTime.doubleValue());
        if (loadGenTime.doubleValue() != NaDbl.doubleValue())
        {
            loadGenTime = new Double(roundDouble(loadGenTime.doubleValue() / 1000000.0, 2));
        }
        stepDD.add(loadGenTime);

        Double guiTime = getDblFromStruct(auxRec, "GUITIME");
        if (guiTime.doubleValue() != NaDbl.doubleValue())
        {
            guiTime = new Double(roundDouble(guiTime.doubleValue() / 1000000.0, 2));
        }
        stepDD.add(guiTime);

        Double guiNetTime = getDblFromStruct(auxRec, "GUINETTIME");
        if (guiNetTime.doubleValue() != NaDbl.doubleValue())
        {
            guiNetTime = new Double(roundDouble(guiNetTime.doubleValue() / 1000000.0, 2));
        }
        stepDD.add(guiNetTime);

        String taskType = auxRec.getString("TASKTYPE");
        String taskTypeDescrptn;
        if (taskType != null)
        {
            taskTypeDescrptn = (String) taskTypeMappingTbl.get(taskType);
            if (taskTypeDescrptn == null)
            {
                printOut("Warning : No task type mapping for task type code " + taskType);
                taskTypeDescrptn = "TASKTYPE_" + taskType;
            }
        }
        else
        {
            taskTypeDescrptn = "TASKTYPE_UNKNOWN";
        }

        Double lockVal = getDblFromStruct(auxRec, "LOCKTI");
        Double lockTime = new Double(lockVal.doubleValue() >= 0.0 ? lockVal.doubleValue() : 0.0);
        Double rollOutTime;
        if (taskTypeDescrptn.equalsIgnoreCase("RFC"))
        {
            rollOutTime = zeroDbl;
        }
        else
        {
            Double rollOutVal = getDblFromStruct(auxRec, "ROLLED_OUT");
            rollOutTime = new Double(rollOutVal.doubleValue() >= 0.0 ? rollOutVal.doubleValue() : 0.0);
        }
        Double rollInVal = getDblFromStruct(auxRec, "ROLLINTI");
        Double rollInTime = new Double(rollInVal.doubleValue() >= 0.0 ? rollInVal.doubleValue() : 0.0);
        Double queueVal = getDblFromStruct(auxRec, "QUEUETI");
        Double queueTimeRaw = new Double(queueVal.doubleValue() >= 0.0 ? queueVal.doubleValue() : 0.0);
        Double dbProcVal = getDblFromStruct(auxRec, "DBPROCTI");
        Double dbProcTime = new Double(dbProcVal.doubleValue() >= 0.0 ? dbProcVal.doubleValue() : 0.0);
        // The remaining components are summed in microseconds and converted once. Roll-out is
        // excluded for the "RFC" task type, as in the group-level breakup.
        double otherTime = (lockTime + rollOutTime + rollInTime + queueTimeRaw + dbProcTime) / 1000000.0;
        // Example: response 2.00 s minus DB 0.50, load/generate 0.30 and other 0.60 leaves 0.60. A
        // negative result is logged with the partial row and replaced by zero.
        Double procTime = new Double(roundDouble(respTime.doubleValue() - dbReqTimeSec.doubleValue() - loadGenTime.doubleValue() - otherTime, 2));
        if (procTime < 0.0)
        {
            printOut("Found record with inconsistent response time breakup. processing time = " + procTime);
            printOut("Partial DD : " + stepDD);
            procTime = zeroDbl;
        }
        stepDD.add(procTime);

        Double rollTime = new Double(rollInTime.doubleValue() + rollOutTime.doubleValue());
        if (rollTime.doubleValue() != NaDbl.doubleValue())
        {
            rollTime = new Double(roundDouble(rollTime.doubleValue() / 1000000.0, 2));
        }
        stepDD.add(rollTime);

        // Date and time separators are removed before formatting, so the converters receive
        // "date_time" strings made only of digits.
        String stepStartDate = removeString(auxRec.getString("STARTDATE"), "-");
        String stepStartTime = removeString(auxRec.getString("STARTTIME"), ":");
        String stepEndDate = removeString(auxRec.getString("ENDDATE"), "-");
        String stepEndTime = removeString(auxRec.getString("ENDTIME"), ":");
        stepDD.add(convertDateOnlyFormatEG(stepStartDate + "_" + stepStartTime) + " " + convertTimeOnlyFormatEG(stepStartDate + "_" + stepStartTime));
        // The "-" placeholders keep later fields at fixed positions: WPID, REPORT, MANDT, CUA
        // program and terminal fall at indexes 15 to 19 of the full lists.
        stepDD.add("-");
        stepDD.add(convertDateOnlyFormatEG(stepEndDate + "_" + stepEndTime) + " " + convertTimeOnlyFormatEG(stepEndDate + "_" + stepEndTime));
        stepDD.add("-");
        stepDD.add(auxRec.getString("WPID"));
        stepDD.add(auxRec.getString("REPORT"));
        stepDD.add(auxRec.getString("MANDT"));
        String cuaProg = auxRec.getString("CUA_PROG");
        // A blank CUA program becomes "OTHER" and a blank terminal becomes "-". This keeps the
        // index-18 key used by addToSortedList from being empty.
        if (cuaProg.trim().length() == 0)
        {
            cuaProg = "OTHER";
        }
        stepDD.add(cuaProg);
        String terminalID = auxRec.getString("TERMINALID");
        if (terminalID.trim().length() == 0)
        {
            terminalID = "-";
        }
        stepDD.add(terminalID);
        stepDD.add(NaDbl);

        String account = auxRec.getString("ACCOUNT");
        // A blank tcode is reported as "RFC", the same value a blank FIRST column gets in
        // addStepMetrics.
        String tCode = auxRec.getString("TCODE").trim();
        if (tCode == null || tCode.length() == 0)
        {
            tCode = "RFC";
        }
        String tCodeDesc = descOfTCode(tCode);

        // Each variant starts with the two attributes not implied by its owner: the user row
        // carries tcode and task, the transaction row carries account and task, and the task row
        // carries account and tcode. All three share the same offsets for the step fields.
        ArrayList userDDList = new ArrayList();
        userDDList.add(tCodeDesc);
        userDDList.add(taskTypeDescrptn);
        userDDList.addAll((ArrayList) stepDD.clone());
        ArrayList transDDList = new ArrayList();
        transDDList.add(account);
        transDDList.add(taskTypeDescrptn);
        transDDList.addAll((ArrayList) stepDD.clone());
        ArrayList taskDDList = new ArrayList();
        taskDDList.add(account);
        taskDDList.add(tCodeDesc);
        taskDDList.addAll((ArrayList) stepDD.clone());

        // measure the length of the DD row to keep track of the upload size
        String ddRow = "";
        for (int i = 0; i < userDDList.size(); i++)
        {
            String strVal = "";
            if (userDDList.get(i) instanceof String)
            {
                strVal = (String) userDDList.get(i);
            }
            else if (userDDList.get(i) instanceof Double)
            {
                strVal = String.valueOf((Double) userDDList.get(i));
            }
            else if (userDDList.get(i) instanceof Integer)
            {
                strVal = String.valueOf((Integer) userDDList.get(i));
            }
            else if (userDDList.get(i) instanceof Long)
            {
                strVal = String.valueOf((Long) userDDList.get(i));
            }
            if (strVal == null && !ddRow.equalsIgnoreCase(""))
            {
                ddRow = ddRow + "~!~-";
            }
            else if (ddRow.equalsIgnoreCase(""))
            {
                ddRow = strVal + "~!~";
            }
            else
            {
                ddRow = ddRow + "~!~" + strVal;
            }
        }
        String ddRecord = ddRow + "*~*";
        double totalDDChars = 0.0;
        if (htUpdMaxDDList.get("total") != null)
        {
            totalDDChars = (Double) htUpdMaxDDList.get("total");
        }
        double newTotalDDChars = totalDDChars + ddRecord.length();
        htUpdMaxDDList.put("total", new Double(newTotalDDChars));
        // Passing the limit only raises blnMaxDDFlag for the warning. The row is still ranked and
        // kept.
        if (newTotalDDChars > maxDDChars)
        {
            blnMaxDDFlag = true;
        }

        getUserMaxRespTime(respTime, account);

        // The tables are normally created at the start of collectDataFromSAP. These blocks create
        // and register them if the method runs while they are missing.
        Hashtable usersTable = (Hashtable) ht_users.get(thisServer);
        if (usersTable == null)
        {
            synchronized (thisServer)
            {
                if (usersTable == null)
                {
                    usersTable = new Hashtable();
                }
                ht_users.put(thisServer, usersTable);
            }
        }
        Hashtable transTable = (Hashtable) ht_transactions.get(thisServer);
        if (transTable == null)
        {
            synchronized (thisServer)
            {
                if (transTable == null)
                {
                    transTable = new Hashtable();
                }
                ht_transactions.put(thisServer, transTable);
            }
        }
        Hashtable tasksTable = (Hashtable) ht_tasks.get(thisServer);
        if (tasksTable == null)
        {
            synchronized (thisServer)
            {
                if (tasksTable == null)
                {
                    tasksTable = new Hashtable();
                }
                ht_tasks.put(thisServer, tasksTable);
            }
        }

        Hashtable userAttribTbl = (Hashtable) usersTable.get(account);
        if (userAttribTbl == null)
        {
            userAttribTbl = new Hashtable();
            usersTable.put(account, userAttribTbl);
        }
        Hashtable tchTbl = (Hashtable) transTable.get(tCodeDesc);
        if (tchTbl == null)
        {
            tchTbl = new Hashtable();
            transTable.put(tCodeDesc, tchTbl);
        }
        Hashtable taskTbl = (Hashtable) tasksTable.get(taskTypeDescrptn);
        if (taskTbl == null)
        {
            taskTbl = (Hashtable) dummyMeasTbl.clone();
            tasksTable.put(taskTypeDescrptn, taskTbl);
        }

        String transID = auxRec.getString("TRANSID");
        sessID = auxRec.getString("ROLLKEY").substring(0, 6);
        // Built from the same parts as collectDataFromSAP's group key, prefixed with thisServer,
        // so the aging loop there can age the same entries.
        String transKey = thisServer + "_" + account + "_" + transID + "_" + tCode + "_" + taskTypeDescrptn + "_" + sessID;
        boolean isNewTrans = false;
        // New-invocation count example: a transaction first seen in this collection with three
        // steps adds 1 for the first step. The key is then stored, so the two later steps add 0.
        if ((Integer) ht_transKeys.get(transKey) == null)
        {
            isNewTrans = true;
            incrementField(userAttribTbl, "NEW_INVOCATIONS", 1.0);
            incrementField(tchTbl, "NEW_INVOCATIONS", 1.0);
            incrementField(taskTbl, "NEW_INVOCATIONS", 1.0);
        }
        else
        {
            incrementField(userAttribTbl, "NEW_INVOCATIONS", 0.0);
            incrementField(tchTbl, "NEW_INVOCATIONS", 0.0);
            incrementField(taskTbl, "NEW_INVOCATIONS", 0.0);
        }
        // Every sighting resets the key's age to 1, and collectDataFromSAP's aging loop later
        // counts it down.
        ht_transKeys.put(transKey, new Integer(1));

        addDDInfo(userAttribTbl, userDDList, isNewTrans, "user", account);
        addDDInfo(tchTbl, transDDList, isNewTrans, "trans", account);
        addDDInfo(taskTbl, taskDDList, isNewTrans, "task", account);
    }

    /**
     * Keeps, per account, the largest response time passed in during this collection.
     */
    void getUserMaxRespTime(double respTime, String account)
    {
        if (ht_users_resp_time_DD_list.get(account) != null)
        {
            double prevRespTime = (Double) ht_users_resp_time_DD_list.get(account);
            if (prevRespTime > respTime)
            {
                respTime = prevRespTime;
            }
        }
        ht_users_resp_time_DD_list.put(account, new Double(respTime));
    }

    /**
     * Returns the accounts to keep DD rankings for. With more accounts than maxuserCount, it keeps
     * every account whose maximum response time is among the top maxuserCount distinct values, so
     * ties can yield more accounts than the count. With fewer accounts, it returns all of them.
     */
    ArrayList getUserMaxRespTimeFinalList()
    {
        ArrayList topUsersList = new ArrayList();
        ArrayList respTimesList = new ArrayList();
        Enumeration usersEnum = ht_users_resp_time_DD_list.keys();
        int count = ht_users_resp_time_DD_list.size();
        printOut("getUserMaxRespTimeFinalList : ht_users_resp_time_DD_list is : " + ht_users_resp_time_DD_list);
        printOut("getUserMaxRespTimeFinalList : count : " + count + ", maxuserCount is : " + maxuserCount);
        if (count > maxuserCount)
        {
            while (usersEnum.hasMoreElements())
            {
                String account = (String) usersEnum.nextElement();
                double respTime = (Double) ht_users_resp_time_DD_list.get(account);
                respTimesList.add(new Double(respTime));
            }
            // Duplicates are removed before ranking. Example with maxuserCount 2 and maxima A 3.0,
            // B 5.0, C 3.0, D 1.0: the distinct values {5.0, 3.0, 1.0} give top [5.0, 3.0], so B,
            // A and C are kept.
            HashSet uniqueRespTimes = new HashSet(respTimesList);
            respTimesList.clear();
            respTimesList.addAll(uniqueRespTimes);
            ArrayList topRespTimes = SortList(respTimesList);
            Enumeration usersEnum1 = ht_users_resp_time_DD_list.keys();
            while (usersEnum1.hasMoreElements())
            {
                String account = (String) usersEnum1.nextElement();
                double respTime = (Double) ht_users_resp_time_DD_list.get(account);
                for (int i = 0; i < topRespTimes.size(); i++)
                {
                    if (((Double) topRespTimes.get(i)).doubleValue() == respTime)
                    {
                        topUsersList.add(account);
                    }
                }
            }
            printOut("getUserMaxRespTimeFinalList : top user final list is : " + topUsersList);
        }
        else if (count < maxuserCount)
        {
            while (usersEnum.hasMoreElements())
            {
                topUsersList.add((String) usersEnum.nextElement());
            }
            printOut("getUserMaxRespTimeFinalList : else top user final list is : " + topUsersList);
        }
        return topUsersList;
    }

    /**
     * Sorts the distinct values of respTimes, reversing them into descending order when there is
     * more than one, and trims the result to maxuserCount entries. respTimes itself is replaced in
     * place by its ascending distinct values.
     */
    ArrayList SortList(ArrayList respTimes)
    {
        ArrayList sortedList = new ArrayList();
        printOut("SortList : arrlist is : " + respTimes);
        TreeSet sortedSet = new TreeSet(respTimes);
        respTimes.clear();
        respTimes.addAll(sortedSet);
        if (respTimes != null && respTimes.size() > 1)
        {
            // descending order
            for (int i = respTimes.size() - 1; i >= 0; i--)
            {
                double respTime = (Double) respTimes.get(i);
                sortedList.add(new Double(respTime));
            }
        }
        printOut("SortList : arrlist sorted is : " + sortedList);
        // The loop header re-reads the size after each removal and stops once at most maxuserCount
        // values remain. Each removal takes the smallest.
        for (int size = sortedList.size(); size > maxuserCount; size = sortedList.size())
        {
            int last = sortedList.size() - 1;
            printOut("SortList : arrlist removed least value is : " + sortedList.get(last));
            sortedList.remove(last);
        }
        printOut("SortList : arrlist final sorted is : " + sortedList);
        return sortedList;
    }

    /**
     * Turns summed values into final metrics for every entity. AVERAGE columns are divided by
     * STEPS, ACTIVITY becomes steps per second of the measure period, and PCTCPU becomes CPU
     * seconds as a percentage of totalTime.
     */
    void postProcessMetrics(Hashtable entityTbl)
    {
        Enumeration keys = entityTbl.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            Hashtable oneEntityTbl = (Hashtable) entityTbl.get(key);
            Double steps = (Double) oneEntityTbl.get("STEPS");
            Double cpuTime = (Double) oneEntityTbl.get("CPUTI");
            for (int i = 0; i < transColsList.size(); i++)
            {
                Integer colType = (Integer) transColTypesList.get(i);
                String colName = (String) transColsList.get(i);
                if (colType.intValue() == AVERAGE)
                {
                    if (steps != null && steps > 0.0)
                    {
                        Double val = (Double) oneEntityTbl.get(colName);
                        if (val.doubleValue() != NaDbl.doubleValue())
                        {
                            // Example: RESPTI summed to 12.0 over 8 steps becomes 1.5. The
                            // not-available marker stays as the marker instead of being divided.
                            oneEntityTbl.put(colName, new Double(roundDouble(val.doubleValue() / steps.doubleValue(), 2)));
                        }
                        else
                        {
                            if (!colName.equals("STEPRESPTIME"))
                            {
                                printOut("Got negative count for colName " + colName + " for key " + key + " !");
                            }
                            oneEntityTbl.put(colName, NaDbl);
                        }
                    }
                    else
                    {
                        printOut("ERROR : Got null or negative count " + steps + " for colName " + colName + " for key " + key
                                + " !");
                        oneEntityTbl.put(colName, NaDbl);
                    }
                }
            }
            Double stepCount = (Double) oneEntityTbl.get("STEPS");
            Double activity;
            if (stepCount != null)
            {
                printOut("STEPS DEBUG : Final post processing : key " + key + ", Number Steps = " + stepCount.doubleValue());
                // Example: 600 steps in a 300000 ms measure period give 600 / 300 = 2.0 steps per
                // second.
                activity = new Double(roundDouble(stepCount.doubleValue() / (measurePeriod / 1000.0), 2));
            }
            else
            {
                activity = NaDbl;
            }
            oneEntityTbl.put("ACTIVITY", activity);
            Double pctCpu;
            if (cpuTime != null)
            {
                // Example: 30 CPU seconds against a totalTime of 1200 give 2.5 percent.
                pctCpu = new Double(roundDouble(cpuTime.doubleValue() * 100.0 / totalTime, 2));
            }
            else
            {
                pctCpu = NaDbl;
            }
            oneEntityTbl.put("PCTCPU", pctCpu);
        }
    }

    /**
     * Reads every step column as a string, in stepColsList order.
     */
    private ArrayList getStepList(JCoStructure stepRecStruct)
    {
        ArrayList stepList = new ArrayList();
        for (int i = 0; i < stepColsList.size(); i++)
        {
            stepList.add(stepRecStruct.getString((String) stepColsList.get(i)));
        }
        return stepList;
    }

    /**
     * Adds val to a field, rounded to two decimals. A non-negative val is added to a non-negative
     * old value, or replaces a negative one such as the -5 marker, so -5 followed by 3 gives 3 and
     * 2 followed by 3 gives 5. A val of -5 only seeds an absent field, and other negatives are
     * logged and ignored.
     */
    void incrementField(Hashtable tbl, String fieldName, double val)
    {
        Double oldVal = (Double) tbl.get(fieldName);
        if (val >= 0.0)
        {
            double newVal;
            if (oldVal == null)
            {
                newVal = val;
            }
            else if (oldVal >= 0.0)
            {
                newVal = val + oldVal;
            }
            else
            {
                newVal = val;
            }
            tbl.put(fieldName, new Double(roundDouble(newVal, 2)));
        }
        else if (val != -5.0)
        {
            printOut("ERROR !!!! TRYING TO INCREMENT WITH NEGATIVE VAL NOT -5. fieldName = " + fieldName + ", Val = " + val
                    + " tbl = " + tbl);
        }
        else if (oldVal == null)
        {
            tbl.put(fieldName, new Double(roundDouble(val, 2)));
        }
    }

    /**
     * Keeps the larger of the old and new value, rounded to two decimals, under the same rules as
     * incrementField. A non-negative value always replaces a negative old value, -5 only seeds an
     * absent field, and other negatives are logged without any change.
     */
    void maximizeField(Hashtable tbl, String fieldName, double val)
    {
        Double oldVal = (Double) tbl.get(fieldName);
        double newVal = 0.0;
        boolean update = false;
        if (val >= 0.0)
        {
            if (oldVal == null)
            {
                update = true;
                newVal = val;
            }
            else if (oldVal >= 0.0)
            {
                if (val > oldVal)
                {
                    newVal = val;
                    update = true;
                }
            }
            else
            {
                update = true;
                newVal = val;
            }
        }
        else if (val != -5.0)
        {
            printOut("ERROR !!!! TRYING TO MAXIMIZE WITH NEGATIVE VAL NOT -5. fieldName = " + fieldName + ", Val = " + val
                    + " tbl = " + tbl);
        }
        else if (oldVal == null)
        {
            newVal = val;
            update = true;
        }
        if (update)
        {
            tbl.put(fieldName, new Double(roundDouble(newVal, 2)));
        }
    }

    /**
     * Returns the stored DD list for one account under the thisServer lock, or null when the
     * server table, the account or the field is absent or empty. The list returned is the one held
     * in the table.
     */
    public ArrayList getUserDDLists(String account, String ddField)
    {
        synchronized (thisServer)
        {
            Hashtable usersTbl = (Hashtable) ht_users.get(thisServer);
            if (usersTbl != null && usersTbl.size() > 0)
            {
                Hashtable userTbl = (Hashtable) usersTbl.get(account);
                if (userTbl != null && userTbl.size() > 0)
                {
                    ArrayList ddList = (ArrayList) userTbl.get(ddField);
                    if (ddList == null)
                    {
                        printOut("getUserDDLists : No ddList found for user " + account + " and ddField " + ddField);
                        return null;
                    }
                    return ddList;
                }
                printOut("getUserDDLists userTbl is empty for user " + account + " and ddField " + ddField);
                return null;
            }
            printOut("getUserDDLists usersTbl is empty. Processing user " + account + " and ddField " + ddField);
            return null;
        }
    }

    /**
     * Same lookup as getUserDDLists, but on the transaction tables. tCode must be in description
     * form, such as "ZT01 - Sample", because that is how addMetrics and addStepDDInfo key them.
     */
    public ArrayList getTransDDLists(String tCode, String ddField)
    {
        synchronized (thisServer)
        {
            Hashtable transTbl = (Hashtable) ht_transactions.get(thisServer);
            if (transTbl != null && transTbl.size() > 0)
            {
                Hashtable tranTbl = (Hashtable) transTbl.get(tCode);
                if (tranTbl != null && tranTbl.size() > 0)
                {
                    ArrayList ddList = (ArrayList) tranTbl.get(ddField);
                    if (ddList == null)
                    {
                        printOut("getTransDDLists : No ddList found for tCode " + tCode + " and ddField " + ddField);
                        return null;
                    }
                    return ddList;
                }
                printOut("getTransDDLists : tranTbl is empty for tCode " + tCode + " and ddField " + ddField);
                return null;
            }
            printOut("getTransDDLists:  transTbl is empty. Processing tCode " + tCode + " and ddField " + ddField);
            return null;
        }
    }

    /**
     * Same lookup on the task-type tables, keyed by the task description from taskTypeMappingTbl
     * or the "TASKTYPE_" fallback. It also prints the whole task map to standard output.
     */
    public ArrayList getTaskTypeDDLists(String taskType, String ddField)
    {
        synchronized (thisServer)
        {
            Hashtable tasksTbl = (Hashtable) ht_tasks.get(thisServer);
            System.out.println("ht_tasks  JCo3  values  :" + ht_tasks);
            if (tasksTbl != null && tasksTbl.size() > 0)
            {
                Hashtable taskTbl = (Hashtable) tasksTbl.get(taskType);
                if (taskTbl != null && taskTbl.size() > 0)
                {
                    ArrayList ddList = (ArrayList) taskTbl.get(ddField);
                    if (ddList == null)
                    {
                        printOut("getTaskTypeDDList1s : No ddList found for taskType " + taskType + " and ddField " + ddField);
                        return null;
                    }
                    return ddList;
                }
                printOut("getTaskTypeDDList1s : taskTbl is empty for taskType " + taskType + " and ddField " + ddField);
                return null;
            }
            printOut("getTaskTypeDDList1s:  tasksTbl is empty. Processing taskType " + taskType + " and ddField " + ddField);
            return null;
        }
    }

    /**
     * Same lookup and null rules as getUserDDLists, differing only in its log text.
     */
    public ArrayList getDDLists(String account, String ddField)
    {
        synchronized (thisServer)
        {
            Hashtable usersTbl = (Hashtable) ht_users.get(thisServer);
            if (usersTbl != null && usersTbl.size() > 0)
            {
                Hashtable userTbl = (Hashtable) usersTbl.get(account);
                if (userTbl != null && userTbl.size() > 0)
                {
                    ArrayList ddList = (ArrayList) userTbl.get(ddField);
                    if (ddList == null)
                    {
                        printOut("getUserDD : No ddList found for user " + account + " and ddField " + ddField);
                        return null;
                    }
                    return ddList;
                }
                printOut("getUserDD userTbl is empty for user " + account + " and ddField " + ddField);
                return null;
            }
            printOut("getUserDD usersTbl is empty. Processing user " + account + " and ddField " + ddField);
            return null;
        }
    }

    /**
     * Prints every metric in finalMetricsList for each entity in entityTbl. Missing metrics print
     * as null.
     */
    void printMeasForEntity(Hashtable entityTbl, String entityName)
    {
        printOut("Printing measures for all " + entityName);
        Enumeration keys = entityTbl.keys();
        while (keys.hasMoreElements())
        {
            String key = (String) keys.nextElement();
            printOut("printing measures for " + key);
            printOneTbl((Hashtable) entityTbl.get(key));
        }
    }

    /**
     * Numbering starts at 1 and follows finalMetricsList order.
     */
    void printOneTbl(Hashtable tbl)
    {
        for (int i = 0; i < finalMetricsList.size(); i++)
        {
            String metric = (String) finalMetricsList.get(i);
            printOut(i + 1 + ".) " + metric + " = " + tbl.get(metric));
        }
    }

    /**
     * Caches the description of tCode as "tcode - text", or as the bare tcode when no text exists,
     * inside the TCodeMapSync lock. Example: ZT01 with text "Sample" is stored as "ZT01 - Sample".
     */
    public void updateTCodeDesc(String tCode)
    {
        synchronized (TCodeMapSync)
        {
            String desc = lookupTCodeDesc(tCode);
            String tCodeDesc;
            if (desc == null)
            {
                tCodeDesc = tCode;
            }
            else
            {
                tCodeDesc = tCode + " - " + desc;
            }
            ht_TCodeMap.put(tCode, tCodeDesc);
        }
    }

    /**
     * Reads the text column TTEXT from table TSTCT for the tcode, with language key 'E'. It
     * returns the first column of the first row, or null when no row matches.
     */
    String lookupTCodeDesc(String tCode)
    {
        ArrayList whereClauses = new ArrayList();
        // quotes inside the literal are doubled
        String safeTCode = (tCode == null) ? null : tCode.replace("'", "''");
        whereClauses.add("SPRSL = 'E' AND TCODE = '" + safeTCode + "'");
        ArrayList tblData = getTblData("TSTCT", "TTEXT", whereClauses);
        if (tblData.size() == 0)
        {
            return null;
        }
        String desc = (String) ((ArrayList) tblData.get(0)).get(0);
        printOut("Looked up description for Tcode " + tCode + " to be '" + desc + "'");
        return desc;
    }

    /**
     * Looks up the cached description and fills the cache on a miss. Lookups for the same tcode go
     * to TSTCT only once while the cache entry stays.
     */
    String descOfTCode(String tCode)
    {
        if (getTCodeDesc(tCode) == null)
        {
            updateTCodeDesc(tCode);
        }
        return getTCodeDesc(tCode);
    }

	/**
	 * Runs three collection rounds 15 seconds apart from the command line and prints all metrics
	 * and DD lists each time. The value after -password is decrypted in place before the arguments
	 * reach the constructor.
	 */
	public static void main(String[] args)
    {
        for (int i=0;i<args.length;i++)
        {
            if (args[i].equalsIgnoreCase("-password"))
            {
                args[i+1] = EgCrypt.decrypt(args[i+1]);
                break;
            }
        }

        long timeToStart = System.currentTimeMillis();

        AsAbapSessJco3Base myTest =  new AsAbapSessJco3Base(args);

        int waitPer = 1000 * 15;

        for (int k = 0; k < 3; k++)
        {
            // The current epoch time is far more than two measure periods, so collectDataFromSAP
            // cuts the window back to one measure period.
            myTest.printOut("Collect Data from SAP = " +  myTest.collectDataFromSAP(System.currentTimeMillis()));

            // On the first round ht_lastTime has no entry for this server yet, so this getData
            // call starts another collection before returning the tables.
            Hashtable users_ht = myTest.getData("USERS");
            myTest.printOut("User measures");
            myTest.printMeasForEntity(users_ht, "users");

            Hashtable trans_ht = myTest.getData("TRANSACTIONS");
            myTest.printOut("transaction measures");
            myTest.printMeasForEntity(trans_ht, "transactions");

            Hashtable tskType_ht = myTest.getData("TASKS");
            myTest.printOut("task type measures");
            myTest.printMeasForEntity(tskType_ht, "Tasks");

            myTest.printOut("DD:");

            myTest.printOut("User DD:");
            myTest.printOut("*****************************************************");

            Enumeration usersValue = users_ht.keys();

            while(usersValue.hasMoreElements())
            {
                String user = (String) usersValue.nextElement ();
                myTest.printOut("DD for user : " + user);

                myTest.printOut("Response Time:");
                myTest.printOut(myTest.getUserDDLists(user,"RESPTI_DD") + "");

                myTest.printOut("Memory :");
                myTest.printOut(myTest.getUserDDLists(user,"MEMORY_DD") + "");

                myTest.printOut("DB Request Time:");
                myTest.printOut(myTest.getUserDDLists(user,"DBREQTIME_DD") + "");

                myTest.printOut("Maximum step response Time:");
                myTest.printOut(myTest.getUserDDLists(user,"STEP_RESPTI_DD") + "");

                myTest.printOut("New Trans DD:");
                myTest.printOut(myTest.getUserDDLists(user,"NEW_TRANS_DD") + "");

                myTest.printOut("------------------------------------------------------");
            }

            myTest.printOut("*****************************************************");
            myTest.printOut("Trans DD:");
            Enumeration transactionValue = trans_ht.keys();
            while(transactionValue.hasMoreElements())
            {
                String tcode = (String) transactionValue.nextElement ();
                myTest.printOut("DD for Tcode : " + tcode);

                myTest.printOut("Response Time:");
                myTest.printOut(myTest.getTransDDLists(tcode,"RESPTI_DD") + "");

                myTest.printOut("Memory :");
                myTest.printOut(myTest.getTransDDLists(tcode,"MEMORY_DD") + "");

                myTest.printOut("DB Request Time:");
                myTest.printOut(myTest.getTransDDLists(tcode,"DBREQTIME_DD") + "");

                myTest.printOut("Maximum step response Time:");
                myTest.printOut(myTest.getTransDDLists(tcode,"STEP_RESPTI_DD") + "");

                myTest.printOut("New Trans DD:");
                myTest.printOut(myTest.getUserDDLists(tcode,"NEW_TRANS_DD") + "");

                myTest.printOut("------------------------------------------------------");
            }
            myTest.printOut("*****************************************************");
            myTest.printOut("Task Types DD:");
            Enumeration taskTypeValue = tskType_ht.keys();

            while(taskTypeValue.hasMoreElements())
            {
                String taskTypeKeys = (String) taskTypeValue.nextElement ();
                myTest.printOut("DD for Task type : " + taskTypeKeys);

                myTest.printOut("Response Time:");
                myTest.printOut(myTest.getTaskTypeDDLists(taskTypeKeys,"RESPTI_DD") + "");

                myTest.printOut("Memory :");
                myTest.printOut(myTest.getTaskTypeDDLists(taskTypeKeys,"MEMORY_DD") + "");

                myTest.printOut("DB Request Time:");
                myTest.printOut(myTest.getTaskTypeDDLists(taskTypeKeys,"DBREQTIME_DD") + "");

                myTest.printOut("Maximum step response Time:");
                myTest.printOut(myTest.getTaskTypeDDLists(taskTypeKeys,"STEP_RESPTI_DD") + "");

                myTest.printOut("New Trans DD:");
                myTest.printOut(myTest.getUserDDLists(taskTypeKeys,"NEW_TRANS_DD") + "");

                myTest.printOut("------------------------------------------------------");
            }

            myTest.printOut ("INFO : Total executing time in ms = " + (System.currentTimeMillis() - timeToStart));

            try
            {
                Thread.sleep(waitPer);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }

}
