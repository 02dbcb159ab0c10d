/*
 * Reads scheduled-job rows from table TBTCO through the base class's getTblData and turns them
 * into four numeric measures per job name, plus a detail string for each job's two leading rows.
 * The constructor parses the parameters that decide whether a fixed list of standard job names, a
 * user list, or both are queried. Each cycle, debugComputeMeasures seeds -5 defaults, builds
 * WHERE-clause fragments, queries, groups and orders rows per job, and reads job logs over an XBP
 * session that getLogLines opens lazily and the cycle closes at its end. Results go to
 * jCo2MeasureHashtable, which getMeasureHashtable returns, and to two detail tables that freeTest
 * clears.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.eg.EgLangInfo;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class AsAbapStdJobJco2Test extends AsAbapTblJco2Base {

    /**
     * True while jc holds a client that is logged on to XBP 2.0; logonToXBP reuses it, so the
     * session lasts from the first log read in a cycle until logoffFromXBP.
     */
    boolean loggedOnToXBP = false;
    // for each measure there should be entry in allJobsHashtable and measureHashtable by default
    // all the jobs in standart job monitoring and custom jobs
    private Hashtable allJobsHashtable = new Hashtable();
    /**
     * Per-job four-element measure lists from the last cycle run with realData true; rebuilt at
     * the start of every cycle, so between cycles it holds only the last run's jobs.
     */
    protected Hashtable jCo2MeasureHashtable = new Hashtable();

    /**
     * Indices into a row from getTblData; they only match because getFieldsCSV requests the
     * columns in the order of fieldNamesList below.
     */
    public static final int JOBNAME = 0;
    public static final int JOBCOUNT = 1;
    public static final int SDLSTRTDT = 2;
    public static final int SDLSTRTTM = 3;
    public static final int STRTDATE = 4;
    public static final int STRTTIME = 5;
    public static final int ENDDATE = 6;
    public static final int ENDTIME = 7;
    public static final int STATUS = 8;
    public static final int JOBCLASS = 9;
    public static final int INTREPORT = 10;
    public static final int WPNUMBER = 11;

    /**
     * Column names sent to getTblData; its order must stay in step with the index constants above,
     * and its size (12) is also the index where calculateTimeInMillsecond appends the
     * scheduled-start timestamp.
     */
    public static final ArrayList fieldNamesList = new ArrayList();
    static {
        fieldNamesList.add("JOBNAME");
        fieldNamesList.add("JOBCOUNT");
        fieldNamesList.add("SDLSTRTDT");
        fieldNamesList.add("SDLSTRTTM");
        fieldNamesList.add("STRTDATE");
        fieldNamesList.add("STRTTIME");
        fieldNamesList.add("ENDDATE");
        fieldNamesList.add("ENDTIME");
        fieldNamesList.add("STATUS");
        fieldNamesList.add("JOBCLASS");
        fieldNamesList.add("INTREPORT");
        fieldNamesList.add("WPNUMBER");
    }
    /**
     * Upper bound on job-log rows getLogLines joins; the constructor replaces this initial value
     * with the parameter or 3.
     */
    public int maxLogLines = 5;
    JCO.Client jc = null;

    /**
     * WHERE-clause fragments per job group, rebuilt each cycle; if a timestamp lookup fails they
     * keep the previous cycle's contents.
     */
    private ArrayList customJobArrayList = new ArrayList();
    private ArrayList dailyJobArrayList = new ArrayList();
    private ArrayList hourlyJobArrayList = new ArrayList();
    private ArrayList weeklyJobArrayList = new ArrayList();
    private ArrayList monthlyJobArrayList = new ArrayList();
    /**
     * Job names parsed from the userJobs parameter once in the constructor; null when that
     * parameter is empty or "none".
     */
    private ArrayList userDefinedJobArrayList = new ArrayList();
    /**
     * Largest time value given in userJobs (1.0 when none is given); addCustomJobNameToArrayList
     * derives the custom query's look-back from it.
     */
    private double cuttOffValue = 1;
    // hashtable hold the job details to be shows on dynamic infor page
    // key = JobName (String), Value   = ArrayList
    public Hashtable statusDDHashtable = new Hashtable();
    /**
     * Same layout as statusDDHashtable but for each job's second row; only written when a job has
     * at least two rows, so an entry can survive from an earlier cycle until freeTest.
     */
    public Hashtable prevStatusDDHashtable = new Hashtable();
    /**
     * Job name to four-element measure list for jobs the query returned; reset each cycle and
     * filled by populatedJobwiseQueryResults.
     */
    private Hashtable measureHashtable = new Hashtable();
    /**
     * Separator placed between detail fields; shared by all instances and filled once, under
     * syncLock, from the agent's first DD separator.
     */
    private static String fieldSep = new String("");
    private static String syncLock = new String("x");
    private boolean customJobFlag = false;
    private boolean stdJobFlag = false;
    String strInstName = "";

    /**
     * Reads parameters once; afterwards stdJobFlag and customJobFlag decide which queries each
     * cycle runs and which job names get default measures.
     */
    public AsAbapStdJobJco2Test(String[] args) {
        super(args);
        strInstName = getInstanceName();
        setMeasureCount(4);
        String strParamHighDelayCutoff = getValueForParam("HighDelayCutoff_Secs");
        String strParamMaxLogLines = getValueForParam("MaxLogLines");

        // A missing or non-numeric MaxLogLines makes parseInt throw, which is logged and leaves 3.
        maxLogLines = 3;

        try {
            maxLogLines = Integer.parseInt(strParamMaxLogLines);
        } catch (Exception e) {
            printOut("Exception while parsing MaxLogLines parameter " + strParamMaxLogLines + " : " + e.toString());
            logToErrorFile("WARNING", thisServer + " " + entity, "Exception while parsing MaxLogLines parameter " + strParamMaxLogLines + " : " + e.toString());
            maxLogLines = 3;
        }
        ArrayList arrayWithNameAndValue = null;
        String userDefinedJob = getValueForParam("userJobs");
        if (userDefinedJob == null || userDefinedJob.trim().length() == 0 || userDefinedJob.equalsIgnoreCase("none")) {
            userDefinedJob = "";
            userDefinedJobArrayList = null;
            customJobFlag = false;
        } else {
            // Element 0 is the job-name list and element 1 the maximum time as a Double, unboxed
            // here; e.g. "JOB_A:30,JOB_B:45" gives [JOB_A, JOB_B] and 45.0.
            arrayWithNameAndValue = splitJobsNamesAndTimeValue(userDefinedJob);
            userDefinedJobArrayList = (ArrayList) arrayWithNameAndValue.get(0);
            this.cuttOffValue = (Double) arrayWithNameAndValue.get(1);
            customJobFlag = true;
            printOut(" DEBUG  : userDefinedJobArrayList   :" + userDefinedJobArrayList);
            printOut(" DEBUG  : cuttOffValue  :" + cuttOffValue);
        }
        arrayWithNameAndValue = null;
        String standardJob = getValueForParam("standardJobMonitor");
        // Unlike userJobs, "no" also turns the standard set off; any other non-empty value turns
        // it on.
        if (standardJob == null || standardJob.trim().length() == 0 || standardJob.equalsIgnoreCase("none") || standardJob.equalsIgnoreCase("no")) {
            standardJob = "";
            stdJobFlag = false;
        } else {
            stdJobFlag = true;
        }

        if (customJobFlag || stdJobFlag) {
        } else { // for backword compatibility
            isDynamicInfoTest = true;
        }

        // Double-checked initialisation: the outer test skips the lock once the separator is set,
        // and the inner test keeps two constructors racing on the lock from both loading it.
        if (fieldSep.length() == 0) {
            synchronized (syncLock) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo egti = new EgTesterInfo("agent");
                    fieldSep = egti.getDDSeparator1();
                }
            }
        }
    }

    /**
     * Runs one cycle. Default measures come first so that every monitored job has an entry even if
     * no rows return; then each query group fills measureHashtable, later groups overwriting
     * earlier ones for the same name. The XBP session opened by log reads is closed before results
     * are merged. Only names present in allJobsHashtable are reported, each taking the queried
     * list if present or the -5 defaults otherwise; realData false (from main) only prints,
     * leaving jCo2MeasureHashtable empty.
     */
    void debugComputeMeasures(Hashtable measureTable, boolean realData) {
        strInstName = getInstanceName();
        loggedOnToXBP = false;
        measureHashtable = new Hashtable();
        jCo2MeasureHashtable = new Hashtable();
        // Runs before the queries so each configured job name has a default measure list even when
        // no row comes back for it.
        createDefaultMeasuresForJobs();
        if (stdJobFlag) {
                    // Must run before the four queries because it rebuilds the period lists with
                    // the current date bounds.
                    addJobNamesToArrayList();
                    printOut("Querying hourly jobs: ");
                    populatedJobwiseQueryResults(hourlyJobArrayList);
                    printOut("Querying daily jobs: ");
                    populatedJobwiseQueryResults(dailyJobArrayList);
                    printOut("Querying weekly jobs: ");
                    populatedJobwiseQueryResults(weeklyJobArrayList);
                    printOut("Querying monthly jobs: ");
                    populatedJobwiseQueryResults(monthlyJobArrayList);
        }
        if (customJobFlag) {
            addCustomJobNameToArrayList();
            // A userJobs value whose entries all lack a ":" gives an empty name list even though
            // customJobFlag was set, so the flag is cleared here and later cycles skip the custom
            // query.
            if (userDefinedJobArrayList != null && !userDefinedJobArrayList.isEmpty() && userDefinedJobArrayList.size() > 0) {
                        printOut("Querying custom jobs: ");
                        populatedJobwiseQueryResults(customJobArrayList);
            } else {
                // set the custom job flag to false
                customJobFlag = false;
            }
        }

        // Closes the session that getLogLines opened during the queries; a cycle with no rows
        // never logs on, and this call then does nothing.
        logoffFromXBP();
        Enumeration measureKeys = allJobsHashtable.keys();
        System.out.println("allJobsHashtable value  :" + allJobsHashtable);
        System.out.println("measureHashtable  value  :" + measureHashtable);
        while (measureKeys.hasMoreElements()) {
            String jobName = (String) measureKeys.nextElement();
            jobName = jobName.trim();
            String measureString = null;
            ArrayList allMeasureList = null;
            ArrayList measureList = null;
            // The key is trimmed before lookup, while measureHashtable keys are the JOBNAME values
            // exactly as the rows hold them.
            if (measureHashtable.containsKey(jobName)) { // job returned by jco
                measureList = (ArrayList) measureHashtable.get(jobName);
            } else { // pick the values from all jobs hashtable for the jobs not returned by jco
                measureList = (ArrayList) allJobsHashtable.get(jobName);
            }

            if (realData) {
                jCo2MeasureHashtable.put(jobName, measureList);
            }
            System.out.println("Info :" + jobName + "   measureList  :" + measureList);
        }

        printOut(" DEBUG  : statusDDHashtable   :" + statusDDHashtable);
        printOut(" DEBUG  : prevStatusDDHashtable   :" + prevStatusDDHashtable);


    }

    protected Hashtable getMeasureHashtable() {
	return jCo2MeasureHashtable;
    }


    /**
     * Gets a client from the base class and logs on to the XBP interface at version 2.0; on logon
     * failure the client is released and the flag stays false, so the next call retries. Returns
     * true immediately when already logged on.
     */
    boolean logonToXBP() {
        if (!loggedOnToXBP) {
            jc = getConnection();
            if (jc == null) {
                return false;
            }
            if (!logonToXMI("XBP", "2.0", jc)) {
                logoffAndReleaseClient(jc);
                return false;
            }
            loggedOnToXBP = true;
        }
        return true;
    }

    void logoffFromXBP() {
        if (loggedOnToXBP) {
            logoffAndReleaseClient(jc);
            loggedOnToXBP = false;
        }
    }

    /**
     * Returns the first maxLogLines lines of a job run's log as one line, each entry formatted
     * "ENTERDATE_ENTERTIME : TEXT" and prefixed by a space; e.g. two entries give " d1_t1 : msg1
     * d2_t2 : msg2". Returns null when logon, function creation or execution fails, and "" when
     * the log has no rows; callers turn null into "-".
     */
    public String getLogLines(String jobName, String jobCount) {
        printOut("DEEP DEBUG: Going to get log lines for job " + jobName + ", " + jobCount);
        if (!logonToXBP()) {
            return null;
        }

        JCO.Function f = createFunction("BAPI_XBP_JOB_JOBLOG_READ");
        if (f == null) {
            return null;
        }
        f.getImportParameterList().setValue(jobName, "JOBNAME");
        f.getImportParameterList().setValue(jobCount, "JOBCOUNT");
        // The agent's server name is passed as the external user name that the XBP call expects.
        f.getImportParameterList().setValue(thisServer, "EXTERNAL_USER_NAME");

        try {
            executeFunction(f, jc, true);
        } catch (Exception e) {
            printOut("ERROR : Exception while executing log reader BAPI : " + e.toString());
            logToErrorFile("ERROR", thisServer + " " + entity, "ERROR : Exception while executing log reader BAPI : " + e.toString());
            return null;
        }
        StringBuffer sb = new StringBuffer();
        JCO.Table tab = f.getTableParameterList().getTable("JOB_PROTOCOL");
        int lines = 0;
        // Reads at most maxLogLines rows; nextRow advances the table cursor, so each pass reads
        // the next row.
        for (int i = 0; i < tab.getNumRows() && i < maxLogLines; i++) {
            sb.append(tab.getString("ENTERDATE") + "_" + tab.getString("ENTERTIME") + " : " + tab.getString("TEXT") + "\n");
            tab.nextRow();
        }
        printOut("Got log lines : " + sb.toString());
        String str = sb.toString();
        StringBuffer buff = new StringBuffer();
        if (str == null){
            str = "-";
        } else {
            // Splits the joined text back on "\n" and keeps only non-blank lines, so the result
            // carries no line breaks before it goes into a separator-joined detail string.
            StringTokenizer stoken = new StringTokenizer(str, "\n");
            while (stoken.hasMoreTokens()) {
                String token = stoken.nextToken();
                if (token != null && token.trim().length() > 0 && !token.equalsIgnoreCase("")) {
                    buff.append(" " + token);
                }
            }
        }
        if (!str.equalsIgnoreCase("-")) {
            str = buff.toString();
        }

        return str;
    }

    /**
     * Queries TBTCO with the given WHERE fragments, drops rows with status S, groups rows by job
     * name and orders each group with addToSortedList. For each job, group element 0 supplies the
     * current status and detail string, element 1 the previous status and detail string. Stores
     * [status code, previous status code, thisEndGap, durationInMin] in measureHashtable, each -5
     * when it cannot be derived. A null result from getTblData leaves everything from this group
     * unchanged.
     */
    void populatedJobwiseQueryResults(ArrayList requestArray) {

        ArrayList jobWiseDataLists;
        ArrayList jobsArrayLists = new ArrayList();

        jobWiseDataLists = getTblData("TBTCO", getFieldsCSV(), requestArray);
        if (jobWiseDataLists == null) { // Unkonwn error occurred getting data
            printOut("Error : jobWiseDataLists is null");
            return;
        }

        String sdlStartDate = null;
        String sdlStartTime = null;
        String strtDate = null;
        String strtTime = null;
        String endDate = null;
        String endTime = null;
        String status = null;
        String jobClass = null;
        String intReport = null;
        String wpNumber = null;
        String sdlStartDateLong = "";
        String strtDateLong = "";
        String endDateLong = "";
        String jobCount = "";
        ArrayList arrayListForJusJobs = new ArrayList();

        printOut("Got " + jobWiseDataLists.size() + " rows");

        printOut("jobWiseDataLists is " + jobWiseDataLists.toString());

        // Prepare a hashtable key = job name and value = all rows for that job name in ArrayList
        Hashtable jobsHashtable = new Hashtable();
        for (int i = 0; i < jobWiseDataLists.size(); i++) {
            ArrayList jobsRowDataArray = (ArrayList) jobWiseDataLists.get(i);
            // Appends the scheduled-start timestamp at index 12 of the row, which addToSortedList
            // is given as its sort field index below.
            jobsRowDataArray = calculateTimeInMillsecond(jobsRowDataArray);
            String jobNameStr = (String) jobsRowDataArray.get(JOBNAME);

            // skip jobs with status S
            status = (String) jobsRowDataArray.get(STATUS);
            status = status.trim();

            if (status.equalsIgnoreCase("S")) {
                printOut("Skipping scheduled job for jobname " + jobNameStr);
                continue;
            }


            // Groups rows by job name; the first row for a name creates its list and later rows
            // are appended to that list.
            if (jobsHashtable.containsKey(jobNameStr)) {
                jobsArrayLists = (ArrayList) jobsHashtable.get(jobNameStr);
                if (jobsArrayLists == null || jobsArrayLists.isEmpty() || jobsArrayLists.size() == 0) {
                    printOut(" DEBUG  : jobsArrayLists  is empty");
                } else {
                    jobsArrayLists.add(jobsRowDataArray);
                    jobsHashtable.put(jobNameStr, jobsArrayLists);
                }
            } else {
                jobsArrayLists = new ArrayList();
                jobsArrayLists.add(jobsRowDataArray);
                jobsHashtable.put(jobNameStr, jobsArrayLists);
            }

        }
        printOut(" DEBUG  : Job Name wise ArrayList :");
        Enumeration jobEnum = jobsHashtable.keys();
        Hashtable cusmizedhashTable = new Hashtable();
        String jobNameStr = null;
        ArrayList arrayJOBLIST = null;
        ArrayList twoJOBLIST = null;
        while (jobEnum.hasMoreElements()) {
            jobNameStr = (String) jobEnum.nextElement();
            arrayJOBLIST = (ArrayList) jobsHashtable.get(jobNameStr);


            printOut(" DEBUG  : Job Name :" + jobNameStr + "   Size   " + arrayJOBLIST.size());

            twoJOBLIST = new ArrayList();

            for (int h = 0; h < arrayJOBLIST.size(); h++) {
                // fieldNamesList.size() is 12, the index of the timestamp appended by
                // calculateTimeInMillsecond, so rows are placed by scheduled start time.
                addToSortedList(twoJOBLIST,  fieldNamesList.size(), (ArrayList) arrayJOBLIST.get(h));

            }


            cusmizedhashTable.put(jobNameStr, twoJOBLIST);
            printOut(" DEBUG  :  Top level arrayList values :" + twoJOBLIST);
        }

        Enumeration localEnum = cusmizedhashTable.keys();
        while (localEnum.hasMoreElements()) {
            jobNameStr = (String) localEnum.nextElement();
            jobWiseDataLists = (ArrayList) cusmizedhashTable.get(jobNameStr);
            boolean beginStatus = false;
            ArrayList jobsMeasureArray = new ArrayList();
            ArrayList jobsDetailsDD = null;
            ArrayList prevJobsDetailsDD = null;
            // -5 marks a measure that could not be derived, matching the defaults from
            // createDefaultMeasuresForJobs.
            double statusCode = -5;
            double prevStatusCode = -5;
            double thisEndGap = -5.0;
            double durationInMin = -5.0;

            double thisStartGap = 0.0;
            double prevEndGap = 0.0;
            double prevStartGap = 0.0;
            // populate jobs detail data to cust dymanic info
            int prevStatusPos = 1;
            // Every group holds at least one row, since a list is only created when a row is
            // added.
            ArrayList jobsArrayList = (ArrayList) jobWiseDataLists.get(0);
            String currentStatus = (String) jobsArrayList.get(STATUS);
            jobsDetailsDD = new ArrayList();
            statusCode = getStatusInDoubleValue(currentStatus);

            // Timings are computed from the current row only when its status is F or A; otherwise
            // they stay -5 unless the previous row supplies them below.
            if ((currentStatus.equalsIgnoreCase("F")) || (currentStatus.equalsIgnoreCase("A"))) {
                beginStatus = true;
            }

            jobNameStr = (String) jobsArrayList.get(JOBNAME);
            jobCount = (String) jobsArrayList.get(JOBCOUNT);
            sdlStartDate = (String) jobsArrayList.get(SDLSTRTDT);
            sdlStartTime = (String) jobsArrayList.get(SDLSTRTTM);
            strtDate = (String) jobsArrayList.get(STRTDATE);
            strtTime = (String) jobsArrayList.get(STRTTIME);
            endDate = (String) jobsArrayList.get(ENDDATE);
            endTime = (String) jobsArrayList.get(ENDTIME);
            jobClass = (String) jobsArrayList.get(JOBCLASS);
            intReport = (String) jobsArrayList.get(INTREPORT);
            wpNumber = (String) jobsArrayList.get(WPNUMBER);

            String strtDateDD =  convertDateOnlyFormatEG(strtDate + "_" + strtTime);
            String strtTimeDD =  convertTimeOnlyFormatEG(strtDate + "_" + strtTime);
            String endDateDD = convertDateOnlyFormatEG(endDate + "_" + endTime);
            String endTimeDD = convertTimeOnlyFormatEG(endDate + "_" + endTime);
            // get the log lines for jobs
            String logMessage = getLogLines(jobNameStr, jobCount);

            if (logMessage == null) {
                logMessage = "-";
            }
            if (beginStatus) {
                double startDateTime = timeStampToMillsecond(sdlStartDate + "_" + sdlStartTime);
                double endTimeStamp = timeStampToMillsecond(strtDate + "_" + strtTime);
                double endGapTime = timeStampToMillsecond(endDate + "_" + endTime);
                // Both gaps are millisecond differences divided by 60000 to give minutes. Example:
                // scheduled start 10:00:00, actual start 10:01:30 and end 10:04:00 give
                // durationInMin = 90000/60000 = 1.5 (2 decimals) and thisEndGap = 150000/60000 =
                // 2.5 (3 decimals).
                durationInMin = roundDouble((endTimeStamp - startDateTime) / 60000.0, 2);

                thisEndGap = roundDouble((endGapTime - endTimeStamp) / 60000.0, 3);
            }

            // Nine fields joined by fieldSep: start date, start time, end date, end time, report,
            // job count, work process number, job class, log text.
            String jobStatus = strtDateDD + fieldSep + strtTimeDD + fieldSep + endDateDD + fieldSep + endTimeDD + fieldSep + intReport + fieldSep + jobCount + fieldSep + wpNumber + fieldSep + jobClass + fieldSep + logMessage;

                jobsDetailsDD.add(jobStatus);

                // Replaces the job's entry on every cycle with a one-element list holding the
                // current row's details.
                statusDDHashtable.put(jobNameStr, jobsDetailsDD);
                jobsDetailsDD = null;
                jobsArrayList = null;
                jobsDetailsDD = null;
                prevJobsDetailsDD = null;

            // prevStatusPos is 1, so this block runs only for jobs with at least two rows; with a
            // single row prevStatusCode stays -5 and prevStatusDDHashtable keeps whatever it held
            // before.
            if (jobWiseDataLists.size() > prevStatusPos) {
                jobsArrayList = (ArrayList) jobWiseDataLists.get(prevStatusPos);
                String previousJobStatus = (String) jobsArrayList.get(STATUS);
                prevStatusCode = getStatusInDoubleValue(previousJobStatus);

                jobNameStr = (String) jobsArrayList.get(JOBNAME);
                jobCount = (String) jobsArrayList.get(JOBCOUNT);
                sdlStartDate = (String) jobsArrayList.get(SDLSTRTDT);
                sdlStartTime = (String) jobsArrayList.get(SDLSTRTTM);
                strtDate = (String) jobsArrayList.get(STRTDATE);
                strtTime = (String) jobsArrayList.get(STRTTIME);
                endDate = (String) jobsArrayList.get(ENDDATE);
                endTime = (String) jobsArrayList.get(ENDTIME);
                jobClass = (String) jobsArrayList.get(JOBCLASS);
                intReport = (String) jobsArrayList.get(INTREPORT);
                wpNumber = (String) jobsArrayList.get(WPNUMBER);

                strtDateDD = convertDateOnlyFormatEG(strtDate + "_" + strtTime);
                strtTimeDD = convertTimeOnlyFormatEG(strtDate + "_" + strtTime);
                endDateDD = convertDateOnlyFormatEG(endDate + "_" + endTime);
                endTimeDD = convertTimeOnlyFormatEG(endDate + "_" + endTime);
                // get log lines for jobs
                logMessage = getLogLines(jobNameStr, jobCount);

                if (logMessage == null) {
                    logMessage = "-";
                }
                // The previous row's timings are used only when the current row is not F or A and
                // the previous row is; in every other case the values from the current row, or -5,
                // stay.
                if (((!previousJobStatus.equalsIgnoreCase("F")) && (!previousJobStatus.equalsIgnoreCase("A"))) || beginStatus) {

                } else {
                    // latest run not finished: take the timings from the previous finished run
                    double prevStartDateTime = timeStampToMillsecond(sdlStartDate + "_" + sdlStartTime);
                    double prevEndTimeStamp = timeStampToMillsecond(strtDate + "_" + strtTime);
                    double PrevEndGapTime = timeStampToMillsecond(endDate + "_" + endTime);
                    durationInMin = roundDouble((prevEndTimeStamp - prevStartDateTime) / 60000.0, 2);

                    thisEndGap = roundDouble((PrevEndGapTime - prevEndTimeStamp) / 60000.0, 3);
                }

                String prevJobStatus  = strtDateDD + fieldSep + strtTimeDD + fieldSep + endDateDD + fieldSep + endTimeDD + fieldSep + intReport + fieldSep + jobCount + fieldSep + wpNumber + fieldSep + jobClass + fieldSep + logMessage;

                    prevJobsDetailsDD = new ArrayList();
                    prevJobsDetailsDD.add(prevJobStatus);
                    prevStatusDDHashtable.put(jobNameStr, prevJobsDetailsDD);
                    prevJobsDetailsDD = null;

            }
            // Order must match the measure count of 4 set in the constructor and the default list:
            // current status, previous status, thisEndGap, durationInMin.
            jobsMeasureArray.add(new Double(statusCode));
            jobsMeasureArray.add(new Double(prevStatusCode));
            jobsMeasureArray.add(new Double(thisEndGap));
            jobsMeasureArray.add(new Double(durationInMin));
            printOut(" DEBUG  : Job Name  :" + jobNameStr + "  Measure ArrayList  :" + jobsMeasureArray);
            measureHashtable.put(jobNameStr, jobsMeasureArray);

        }


    }

    /**
     * Modifies the given row in place and also returns it; after this each row has 13 elements.
     */
    private ArrayList calculateTimeInMillsecond(ArrayList outRowTable) {
        String sdlStartDate = null;
        String sdlStartTime = null;
        sdlStartDate = (String) outRowTable.get(SDLSTRTDT);
        sdlStartTime = (String) outRowTable.get(SDLSTRTTM);


        long timeStamp = timeStampToMillsecond(sdlStartDate + "_" + sdlStartTime);
        outRowTable.add(new Double(timeStamp));

        return outRowTable;
    }

    /**
     * Joins fieldNamesList with commas, e.g. "JOBNAME,JOBCOUNT,...,WPNUMBER"; assumes the list is
     * non-empty, which the static block ensures.
     */
    String getFieldsCSV() {
        StringBuffer sb = new StringBuffer();
        int size = fieldNamesList.size();
        sb.append((String) fieldNamesList.get(0));
        for (int i = 1; i < size; i++) {
            sb.append(",").append((String) fieldNamesList.get(i));
        }
        return sb.toString();
    }

    /**
     * Builds the four WHERE-clause lists for the standard job names, each limited to this instance
     * and to runs scheduled on or after the date at element 2 of the getEndAndStartTimestamps
     * result. If a lookup returns null the method stops, so that list and every later one keep
     * their previous contents.
     */
    private void addJobNamesToArrayList() {
        printOut(" DEBUG  : Hourly  : ");
        ArrayList endStartDatesList = getEndAndStartTimestamps(9000000L);

        if (endStartDatesList == null) {
            printOut(" WARNING  :   endStartDatesList  is null test returned ");
            return;
        }
        String sysDate = (String) endStartDatesList.get(2);
        String sysTime = (String) endStartDatesList.get(3);
        hourlyJobArrayList = new ArrayList();
        // The instance name is passed through escapeLiteral so that a quote in it cannot end the
        // literal early.
        hourlyJobArrayList.add("REAXSERVER = '" + escapeLiteral(strInstName) + "'  AND ");
        hourlyJobArrayList.add("SDLSTRTDT GE '" + sysDate + "' AND  ");
        hourlyJobArrayList.add("JOBNAME  IN  ( 'SAP_COLLECTOR_FOR_PERFMONITOR',");
        hourlyJobArrayList.add("'SAP_COLLECTOR_FOR_NONE_R3_STAT',");
        hourlyJobArrayList.add("'SAP_CCMS_MONI_BATCH_DP',");
        hourlyJobArrayList.add("'SAP_CHECK_ACTIVE_JOBS') ");
        printOut("hourlyJobArrayList = " + hourlyJobArrayList.toString());
        printOut(" DEBUG  : Daily  : ");
        endStartDatesList = getEndAndStartTimestamps(1L * 60, true);
        if (endStartDatesList == null) {
            return;
        }
        sysDate = (String) endStartDatesList.get(2);
        sysTime = (String) endStartDatesList.get(3);
        dailyJobArrayList = new ArrayList();
        dailyJobArrayList.add("REAXSERVER = '" + escapeLiteral(strInstName) + "'  AND ");
        dailyJobArrayList.add("SDLSTRTDT GE '" + sysDate + "'  AND  ");
        dailyJobArrayList.add("JOBNAME IN ('SAP_REORG_JOBS',");
        dailyJobArrayList.add("'SAP_REORG_SPOOL',");
        dailyJobArrayList.add("'SAP_REORG_BATCHINPUT',");
        dailyJobArrayList.add("'SAP_REORG_ABAPDUMPS',");
        dailyJobArrayList.add("'SAP_COLLECTOR_FOR_JOBSTATISTIC',");
        dailyJobArrayList.add("'SAP_SPOOL_CONSISTENCY_CHECK')  ");
        printOut("dailyJobArrayList = " + dailyJobArrayList.toString());
        printOut(" DEBUG  : Weekly  : ");
        endStartDatesList = getEndAndStartTimestamps(408L, true);
        if (endStartDatesList == null) {
            return;
        }
        sysDate = (String) endStartDatesList.get(2);
        sysTime = (String) endStartDatesList.get(3);
        weeklyJobArrayList = new ArrayList();
        weeklyJobArrayList.add("REAXSERVER = '" + escapeLiteral(strInstName) + "'  AND ");
        weeklyJobArrayList.add("SDLSTRTDT GE '" + sysDate + "' AND ");

        weeklyJobArrayList.add("JOBNAME IN ('SAP_REORG_XMILOG',");
        weeklyJobArrayList.add("'SAP_REORG_ORPHANED_JOBLOGS',");
        weeklyJobArrayList.add("'SAP_DELETE_ORPHANED_IVARIS',");
        weeklyJobArrayList.add("'SAP_REORG_ORPHANED_TEMSE_FILES')  ");
        printOut("weeklyJobArrayList = " + weeklyJobArrayList.toString());

        printOut(" DEBUG  : Monthly : ");
        endStartDatesList = getEndAndStartTimestamps(1848L, true);
        if (endStartDatesList == null) {
            return;
        }
        sysDate = (String) endStartDatesList.get(2);
        sysTime = (String) endStartDatesList.get(3);
        monthlyJobArrayList = new ArrayList();

        monthlyJobArrayList.add("REAXSERVER = '" + escapeLiteral(strInstName) + "'  AND ");
        monthlyJobArrayList.add("SDLSTRTDT GE '" + sysDate + "' AND ");

        monthlyJobArrayList.add("JOBNAME IN ('SAP_REORG_JOBSTATISTIC',");
        monthlyJobArrayList.add("'SAP_REORG_PRIPARAMS')");
        printOut("monthlyJobArrayList = " + monthlyJobArrayList.toString());


    }

    /**
     * Entry used by the agent framework; runs a cycle with realData true so results are published
     * to jCo2MeasureHashtable.
     */
    public void computeMeasures(Hashtable measureTable) {
        debugComputeMeasures(measureTable, true);
    }

    /**
     * Stand-alone loop: decrypts the value following -password in place, then runs a cycle every 5
     * seconds without publishing measures.
     */
    public static void main(String[] args) {
        for (int i = 0; i < args.length; ++i) {
            if (args[i].equalsIgnoreCase("-password")) {
                args[i + 1] = EgCrypt.decrypt(args[i + 1]);
                break;
            }
        }
        AsAbapStdJobJco2Test test;
        test = new AsAbapStdJobJco2Test(args);
        while (true) {
            test.printOut("Comp Meas : ");
            test.debugComputeMeasures(new Hashtable(), false);
            try {
                Thread.sleep(5000);
            } catch (Exception e) {
            }
        }

    }

    /**
     * Maps a status letter to a code: P 1, S 2, Y 3, R 4, F 5, A 6, compared ignoring case; any
     * other value, including one with surrounding spaces, gives 0 and a log line.
     */
    private double getStatusInDoubleValue(String jobStatus) {

        double statusCode = 0;
        if (jobStatus.equalsIgnoreCase("P")) {
            statusCode = 1;
        } else if (jobStatus.equalsIgnoreCase("S")) {
            statusCode = 2;
        } else if (jobStatus.equalsIgnoreCase("Y")) {
            statusCode = 3;
        } else if (jobStatus.equalsIgnoreCase("R")) {
            statusCode = 4;
        } else if (jobStatus.equalsIgnoreCase("F")) {
            statusCode = 5;
        } else if (jobStatus.equalsIgnoreCase("A")) {
            statusCode = 6;
        }
        if (statusCode == 0) {
            printOut("Could not map job status! status is 0");
        }
        return statusCode;
    }

    /**
     * Builds the custom-job WHERE clause limited to this instance, a look-back window and the user
     * job names. The argument is computed on the truncated cutoff: for cuttOffValue 4.0 it is 4*2
     * + 4/2 = 10, for 3.0 it is 6 + 1 = 7. Without a timestamp result or job names the method
     * returns and customJobArrayList keeps its previous contents.
     */
    private void addCustomJobNameToArrayList() {
        ArrayList endStartDatesList = getEndAndStartTimestamps((long) cuttOffValue * 2L + (long) cuttOffValue / 2L, true);
        if (endStartDatesList == null) {
            printOut(" DEBUG  : For custom jobs endStartDatesList  is null test returned ");
            return;
        }
        String sysBackDate = (String) endStartDatesList.get(2);
        String sysBackTime = (String) endStartDatesList.get(3);
        printOut(" DEBUG  : For custom jobs  Sys Back date   :" + sysBackDate);
        printOut(" DEBUG  : For custom jobs  Sys back time \t:" + sysBackTime);

        if (userDefinedJobArrayList == null || userDefinedJobArrayList.isEmpty() || (!(userDefinedJobArrayList.size() > 0))) {
            return;
        }
        customJobArrayList = new ArrayList();
        customJobArrayList.add("REAXSERVER = '" + escapeLiteral(strInstName) + "'  AND ");
        // A run is included if its date is after the back date, or on the back date at or after
        // the back time. A run on a later date with an earlier time of day is therefore included.
        customJobArrayList.add("( SDLSTRTDT GT '" + sysBackDate + "' OR ");
        customJobArrayList.add("( SDLSTRTDT EQ '" + sysBackDate + "' AND SDLSTRTTM GE '" + sysBackTime + "' ) ) AND  ");
        int userJobSize = 0;
        userJobSize = userDefinedJobArrayList.size();
        String jobName = null;
        int i = 0;
        if (userJobSize > 0) {
            customJobArrayList.add(" JOBNAME  IN  ( ");
            jobName = null;
            // All names but the last get a trailing comma and the last closes the list, e.g. [A,
            // B] gives " 'A' ,", " 'B')".
            for (i = 0; i < userJobSize - 1; i++) {
                jobName = (String) userDefinedJobArrayList.get(i);
                customJobArrayList.add(" '" + escapeLiteral(jobName) + "' ,");
            }
            jobName = (String) userDefinedJobArrayList.get(i);
            customJobArrayList.add(" '" + escapeLiteral(jobName) + "')");
        }
    }

    /**
     * Doubles each single quote so a value can sit inside a quoted literal, e.g. O'X becomes O''X;
     * null is returned unchanged.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return value;
        }
        return value.replace("'", "''");
    }

    /**
     * Clears both detail tables; until it runs, entries for jobs that are no longer returned stay
     * in them.
     */
    public void freeTest() {
        statusDDHashtable = new Hashtable();
        prevStatusDDHashtable = new Hashtable();
    }

    /**
     * Puts one shared [-5, -5, -5, -5] list under every standard name (when the standard set is
     * on) and every user job name (when custom jobs are on). allJobsHashtable is never cleared, so
     * it also fixes which names are reported each cycle.
     */
    void createDefaultMeasuresForJobs() {
        ArrayList defaultMeasuresArray = new ArrayList();
        defaultMeasuresArray.add(new Double(-5.0));
        defaultMeasuresArray.add(new Double(-5.0));

        defaultMeasuresArray.add(new Double(-5.0));
        defaultMeasuresArray.add(new Double(-5.0));

        if (stdJobFlag) { // for jco2 standard jobs default measure value is set
            allJobsHashtable.put("SAP_COLLECTOR_FOR_PERFMONITOR", defaultMeasuresArray);
            allJobsHashtable.put("SAP_COLLECTOR_FOR_NONE_R3_STAT", defaultMeasuresArray);

            allJobsHashtable.put("SAP_CCMS_MONI_BATCH_DP", defaultMeasuresArray);
            allJobsHashtable.put("SAP_CHECK_ACTIVE_JOBS", defaultMeasuresArray);

            allJobsHashtable.put("SAP_REORG_JOBS", defaultMeasuresArray);
            allJobsHashtable.put("SAP_REORG_SPOOL", defaultMeasuresArray);

            allJobsHashtable.put("SAP_REORG_BATCHINPUT", defaultMeasuresArray);
            allJobsHashtable.put("SAP_REORG_ABAPDUMPS", defaultMeasuresArray);

            allJobsHashtable.put("SAP_COLLECTOR_FOR_JOBSTATISTIC", defaultMeasuresArray);
            allJobsHashtable.put("SAP_SPOOL_CONSISTENCY_CHECK", defaultMeasuresArray);

            allJobsHashtable.put("SAP_REORG_XMILOG", defaultMeasuresArray);
            allJobsHashtable.put("SAP_REORG_ORPHANED_JOBLOGS", defaultMeasuresArray);

            allJobsHashtable.put("SAP_DELETE_ORPHANED_IVARIS", defaultMeasuresArray);
            allJobsHashtable.put("SAP_REORG_ORPHANED_TEMSE_FILES", defaultMeasuresArray);

            allJobsHashtable.put("SAP_REORG_JOBSTATISTIC", defaultMeasuresArray);
            allJobsHashtable.put("SAP_REORG_PRIPARAMS", defaultMeasuresArray);

        }

        if (customJobFlag) {
            int userDefinedJobArrayListSize = 0;
            userDefinedJobArrayListSize = userDefinedJobArrayList.size();
            String jobNameStr = null;
            if (userDefinedJobArrayListSize > 0) {
                for (int i = 0; i < userDefinedJobArrayListSize; i++) {
                    jobNameStr = (String) userDefinedJobArrayList.get(i);
                    allJobsHashtable.put(jobNameStr, defaultMeasuresArray);
                }
            }
        }
    }

    /**
     * Splits userJobs on commas into "name:time" entries, splitting each at its last colon so a
     * name may itself contain colons. Entries without a colon are dropped, and a time that parses
     * as -5.0 is counted as 0.0. Returns [names, maximum time], with 1.0 when no time was found;
     * e.g. "A:10,B,C:2.5" gives [A, C] and 10.0.
     */
    private ArrayList splitJobsNamesAndTimeValue(String userDefinedJob) {
        ArrayList finalResultArray = new ArrayList();
        StringTokenizer jobNameStr = new StringTokenizer(userDefinedJob, ",");
        String jobName = null;
        int listSize = 0;
        ArrayList allJobsArrayList = new ArrayList();
        ArrayList jobsOnlyArrayList = new ArrayList();
        ArrayList timeOnlyArrayList = new ArrayList();
        double finalCutTimeVal = 1.0;
        while (jobNameStr.hasMoreTokens()) {
            allJobsArrayList.add(jobNameStr.nextToken().trim());
        }

        listSize = allJobsArrayList.size();
        for (int i = 0; i < listSize; i++) {
            jobName = (String) allJobsArrayList.get(i);
            if (jobName != null && jobName.trim().length() > 0) {
                printOut("DEBUG     :   jobsAndTime  :" + jobName);
                if (jobName.lastIndexOf(":") > -1) {
                    String jobOnly = jobName.substring(0, jobName.lastIndexOf(":"));
                    String jobTimeStr = jobName.substring(jobName.lastIndexOf(":") + 1);
                    jobsOnlyArrayList.add(jobOnly);
                    double jobTime = EgLangInfo.getDoubleValue(jobTimeStr);
                    if (jobTime == -5.0) {
                        jobTime = 0.0;
                    }
                    timeOnlyArrayList.add(new Double(jobTime));
                }

            }

        }
        if (timeOnlyArrayList.size() > 0) {
            // Collections.max works here because every element added is a Double, which is
            // Comparable.
            finalCutTimeVal = (Double) Collections.max(timeOnlyArrayList);
        }
        System.out.println("jobsOnlyArrayList: " + jobsOnlyArrayList);
        System.out.println("timeOnlyArrayList:  " + timeOnlyArrayList);
        finalResultArray.add(jobsOnlyArrayList);
        finalResultArray.add(new Double(finalCutTimeVal));
        return finalResultArray;
    }
}
