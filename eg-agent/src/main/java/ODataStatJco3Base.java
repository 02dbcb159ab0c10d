/*
 * Collects OData gateway request statistics from the SAP table /IWFND/SU_STATS for the last
 * measure period and aggregates them per user or per service into metric tables. getData takes a
 * per-target-host lock and calls collectDataFromSAP. That method reads the table several times
 * with different column sets, stitches the rows by position into one 25-field row, and passes each
 * row through addMetrics to addOneMetrics. addOneMetrics sums raw values into one Hashtable per
 * user name or per namespace#service#entity key. collectDataFromSAP then turns the sums into
 * averages and per-minute rates, builds an "ALL" entry for users, and publishes the result in the
 * static ht_users or ht_servers under thisServer, where the DD-list getters read it. The
 * constructor must run first because it computes timeZoneDiff, which shifts each row's timestamp.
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
 * Jco 3.0 based implementation of Odata Stats
 */

public class ODataStatJco3Base extends AsAbapTblJco3Base {

    /**
     * Set once in the constructor to the measure period in milliseconds times the CPU count of
     * thisServer, divided by 1000. For example, 300000 ms and 4 CPUs give 1200.0.
     */
    double totalTime = 0;

    /**
     * Static, so every instance shares it. Each value, keyed by thisServer, maps a service key to
     * that service's metric table, as published by collectDataFromSAP.
     */
    protected static Hashtable ht_servers;
    /**
     * Same shape as ht_servers, but the inner map is keyed by user name and may hold an extra
     * "ALL" entry.
     */
    protected static Hashtable ht_users;


    Hashtable ht_userData = new Hashtable();
    protected Hashtable ht_prevGuiNetTimes = null;

    /**
     * Maps each target host to its own String object, which getData uses as a lock. Collections
     * for the same host therefore run one at a time across all instances, while different hosts
     * can proceed in parallel.
     */
    private static Hashtable syncHash = new Hashtable();
    private static Hashtable ht_lastTime = new Hashtable();

    /**
     * The value -5 marks a metric with no value. incrementField treats a change of exactly -5
     * differently from other negative changes.
     */
    public static final Double NADbl = new Double(-5);
    public static final Double initDbl = new Double(0);
    /**
     * Guards creation of entries in syncHash. new String makes a distinct object, so locking on it
     * does not contend with code that locks the interned "SAP" literal.
     */
    private static final String syncString = new String("SAP");
    private static final String syncString2 = new String("SAP");

    /**
     * The order is significant: collectDataFromSAP reads each fetched row by position, so index 0
     * is MANDT and index 18 is USERID.
     */
    public static final ArrayList stepColsList = new ArrayList();


    /**
     * Maps every metric name to NADbl. It is filled in step with finalMetricsList in the static
     * block.
     */
    protected static final Hashtable dummyMeasTbl = new Hashtable();
    /**
     * Fixes the order in which metrics are printed by printOneTbl and summed into the "ALL" user
     * entry.
     */
    protected static final ArrayList finalMetricsList = new ArrayList();
    protected static final ArrayList dummyMeasuresList = new ArrayList();

    Hashtable ht_ODataUserList = new Hashtable();
    Hashtable ht_ODataServList = new Hashtable();

    /**
     * SimpleDateFormat is not thread-safe, which is why every use of these static formatters sits
     * inside a synchronized block on the formatter. Only utcDtFrmt gets a UTC zone in the static
     * block; normalDtFrmt uses the JVM default zone despite the identical pattern.
     */
    public static SimpleDateFormat utcDtFrmt = new SimpleDateFormat("yyyyMMddHHmmss");
    public static SimpleDateFormat normalDtFrmt = new SimpleDateFormat("yyyyMMddHHmmss");
    public static SimpleDateFormat otherDtFrmt = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    public static SimpleDateFormat currSapSysDtFrmt = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

    /**
     * Returns the current instant minus millSeconds, formatted as yyyyMMddHHmmss in UTC. For
     * example, 300000 yields the moment five minutes ago, which collectDataFromSAP uses as the
     * start of the query window.
     */
    private String currentUTCTimeStampString(long millSeconds) {
        String currUtcTimestamp = "";

        Date date = new Date();
        date.setTime(date.getTime() - millSeconds);
        synchronized (utcDtFrmt) {
            currUtcTimestamp = utcDtFrmt.format(date);
        }
        printOut(" DEBUG  : UTC Time stamp  :" + currUtcTimestamp);

        return currUtcTimestamp;
    }
    static {
        ht_servers = new Hashtable();
        ht_users = new Hashtable();
        // This must happen before any call to currentUTCTimeStampString. Otherwise the window
        // bounds would be formatted in local time.
        utcDtFrmt.setTimeZone(TimeZone.getTimeZone("UTC"));

        // These columns form the field list sent by getFldCSV. The rows come back in this order,
        // and that order determines the indexes used in collectDataFromSAP.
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

        // Each metric name is registered twice: in dummyMeasTbl with the NA marker, and in
        // finalMetricsList for ordering.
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

        // Fills dummyMeasuresList with 29 NADbl entries.
        for (int i = 0; i < 29; i++) {
            dummyMeasuresList.add(NADbl);
        }
    }

    /**
     * Optional threshold taken from the Response_Time parameter. When it is above zero, the query
     * fetches only rows whose GWTOTAL exceeds it.
     */
    double dblResptime = 0;


    /**
     * Joins stepColsList with commas, e.g. "MANDT,ID,...,USERID". The last name is appended
     * without a trailing comma, so the list must not be empty; the static block guarantees that.
     */
    private String getFldCSV() {
        StringBuffer sb = new StringBuffer();

        int i = 0;

        for (i = 0; i < stepColsList.size() - 1; i++) {
            sb.append((String) stepColsList.get(i)).append(",");
        }

        sb.append((String) stepColsList.get(i));
        printOut("DEEP DEBUG : fields CSV is " + sb.toString());

        return sb.toString();
    }

    /**
     * The measure period in whole minutes, recomputed on each getData call. A period shorter than
     * one minute gives 0, which skips every per-minute rate calculation in addOneMetrics and
     * collectDataFromSAP.
     */
    int MeasurePeriodMin = 0;

    /**
     * The current UTC time minus the SAP system time, in milliseconds, as computed by
     * getSystemDate. addOneMetrics subtracts it from each parsed row timestamp.
     */
    public long timeZoneDiff = 0;

    public ODataStatJco3Base(String params[]) {
        super(params);
        isDynamicInfoTest = true;
        printOut("Measure period is " + measurePeriod);

        // ht_NumCPUs must hold an Integer for thisServer; otherwise the constructor fails with a
        // NullPointerException.
        totalTime = (measurePeriod * ((Integer) ht_NumCPUs.get(thisServer)).intValue()) / 1000.0;
        printOut("Total measure period is " + totalTime);

        ht_ODataServList = new Hashtable();
        ht_ODataUserList = new Hashtable();
        // When Response_Time is set, Double.valueOf parses it. A non-numeric value throws
        // NumberFormatException out of the constructor.
        String b = getValueForParam("Response_Time");
        //check whether the Response_Time parameter is configured..
        if (b != null && !b.equals("")) {
            dblResptime = Double.valueOf(b).doubleValue();
        }
        // This queries the SAP system once, at construction. The offset then stays fixed for the
        // life of the instance.
        timeZoneDiff = getSystemDate();
    }


    /**
     * Concatenates the first two entries of getSystemTimestamp into one yyyyMMddHHmmss string. It
     * parses that string and the current UTC string with the same formatter and returns their
     * difference. Because both are parsed with one formatter, its zone cancels out, and the result
     * is the offset between the SAP clock and UTC. For example, SAP at 10:00 with UTC at 08:00
     * gives -7200000.
     */
    public long getSystemDate() {
        ArrayList timeStampArrayList = getSystemTimestamp();
        printOut("timeStampArrayList:" + timeStampArrayList);

        long lgnew = 0;
        String sysTimestamp = "";

        // With fewer than two entries, sysTimestamp stays empty and is passed on as it is.
        if (timeStampArrayList != null && timeStampArrayList.size() >= 2) {
            sysTimestamp = (String) timeStampArrayList.get(0) + (String) timeStampArrayList.get(1);
        }

        String currUTCTimestamp = "";
        long lgnew2 = 0;
        long gtminWrtGTC = 0, gthrsWrtGTC = 0;
        synchronized (normalDtFrmt) {
            lgnew = timeStampToMillsecond(sysTimestamp, this.normalDtFrmt);
        }
        currUTCTimestamp = currentUTCTimeStampString(0);
        synchronized (normalDtFrmt) {
            lgnew2 = timeStampToMillsecond(currUTCTimestamp, this.normalDtFrmt);
        }
        lgnew = lgnew2 - lgnew;
        // Hours and minutes are taken from the absolute offset for the log lines only; -7200000
        // prints as 2 hours and 0 minutes. The sign chooses between the "minus" and "plus"
        // wording.
        gthrsWrtGTC = Math.abs(lgnew / (1000 * 60 * 60) % 60);
        gtminWrtGTC = Math.abs(lgnew / (1000 * 60) % 60);

        if (lgnew > 0) {
            printOut("Time zone in minus Hours:" + gthrsWrtGTC + ",Mins:" + gtminWrtGTC);
        } else if (lgnew < 0) {
            printOut("Time zone in plus Hours:" + gthrsWrtGTC + ",Mins:" + gtminWrtGTC);
        }

        printOut("lgnew:" + lgnew);
        return lgnew;
    }

    Hashtable getData(String serf) {
        try {
			long startTime = 0;
            String serType = serf;
            startTime = System.currentTimeMillis();
			
            Hashtable rs = null;
            String rslt = "";
            String targetHost = this.targetHost;
            // Double-checked creation of the per-host lock. The unlocked read avoids taking
            // syncString on every call. The re-check inside the block stops two threads from
            // storing different lock objects for the same host.
            String syncStrTarget = (String) syncHash.get(targetHost);
            if (syncStrTarget == null) {
                synchronized(syncString) {
                    syncStrTarget = (String) syncHash.get(targetHost);
                    if (syncStrTarget == null ) {
                        syncHash.put(targetHost, new String(targetHost));
                        syncStrTarget = (String) syncHash.get(targetHost);
                    }
                }
            }
            // The per-host lock covers both collection and the read of the static table. This
            // keeps another instance for the same host from resetting that table in between.
            synchronized(syncStrTarget) {
                // Integer division truncates: 300000 ms gives 5, and 90000 ms gives 1.
                MeasurePeriodMin = (int) this.measurePeriod / 60000;
                // The boolean result is not checked. Even after a failure, whatever table
                // collectDataFromSAP left under thisServer is returned.
                boolean sts = collectDataFromSAP(serType);
                rs = null;
                if (serType.equalsIgnoreCase("user")) {
                    printOut("type1=" + serType);
                    rs = (Hashtable) ht_users.get(thisServer);
                } else if (serType.equalsIgnoreCase("service")) {
                    printOut("type2=" + serType);
                    rs = (Hashtable) ht_servers.get(thisServer);
                } else {
                    printOut("type3=" + serType);
                }

            }



            return rs;
        } catch(Exception e) {
            printOut("Exception in OdataStatJco getData method " + e.getMessage());
        }

        return null;
    }

    /**
     * Runs one collection cycle for the given type ("user" or anything else, which is treated as
     * service). It returns true on success and false on any exception.
     */
    boolean collectDataFromSAP(String type) {
        try {

            // This server's published tables are replaced by empty ones before fetching. If the
            // method then fails, readers see empty results, not last period's data.
            ht_users.put(thisServer, new Hashtable());

            ht_servers.put(thisServer, new Hashtable());

            // Fresh instance maps mean each call aggregates only the rows of the current window.
            ht_ODataServList = new Hashtable();
            ht_ODataUserList = new Hashtable();

            getDefaultTimeZone();

            String nowTimeStamp = currentUTCTimeStampString(0);

            // The window spans from measurePeriod milliseconds ago up to now, both in UTC. The
            // fractional suffix added below matches the TIMESTAMPL format used in the query
            // conditions.
            String startTime = currentUTCTimeStampString(measurePeriod);

            ArrayList alist = new ArrayList();

            alist.add("TIMESTAMPL >= '" + startTime + ".0000000' ");
            alist.add("AND TIMESTAMPL <= '" + nowTimeStamp + ".0000000' ");

            if (dblResptime > 0)
                alist.add("AND GWTOTAL > '" + dblResptime + "' ");

            printOut("Trying to fetch records from : " + startTime + " To " + nowTimeStamp);

            
            String endTime = nowTimeStamp;
         
            // The same filter is used for five separate reads, and the rows are joined purely by
            // position i. This relies on every read returning the same rows in the same order. If
            // a secondary list is shorter, get(i) throws, and the catch block returns false.
            ArrayList bridgeWorkertblData = getTblData("/IWFND/SU_STATS", getFldCSV(), alist);

            ArrayList arrlis = new ArrayList();

            ArrayList arrlis_odata = getTblData("/IWFND/SU_STATS", "MANDT,ID,EXPAND_STRING", alist);
            ArrayList arrlis_batch = getTblData("/IWFND/SU_STATS", "MANDT,ID,BATCH_OPS", alist);
            ArrayList arrlis_format = getTblData("/IWFND/SU_STATS", "MANDT,ID,FORMAT_TYPE,CONSUMER_TYPE", alist);
            ArrayList arrlis_timestamp = getTblData("/IWFND/SU_STATS", "MANDT,ID,REQUEST_ADDRESS,TIMESTAMPL", alist);

            // Builds each 25-entry row in the layout addOneMetrics expects. Positions 0-6 hold
            // MANDT..ENTITY_TYPE, 7 EXPAND_STRING, 8 BATCH_OPS, 9-18 GWTOTAL..RESPONSE_SIZE, 19
            // FORMAT_TYPE, 20 NUM_ENTRIES, 21 USERID, 22 CONSUMER_TYPE, 23 REQUEST_ADDRESS and 24
            // TIMESTAMPL.
            for (int i = 0; i < bridgeWorkertblData.size(); i++) {
                ArrayList arrlis_temp = new ArrayList();
                ArrayList stepRowData = (ArrayList) bridgeWorkertblData.get(i);
                arrlis_temp.add(stepRowData.get(0));

                arrlis_temp.add(stepRowData.get(1));

                arrlis_temp.add(stepRowData.get(2));

                arrlis_temp.add(stepRowData.get(3));

                arrlis_temp.add(stepRowData.get(4));

                arrlis_temp.add(stepRowData.get(5));

                arrlis_temp.add(stepRowData.get(6));

                // In each secondary read, positions 0 and 1 are MANDT and ID. The wanted column
                // therefore starts at index 2.
                ArrayList stepRowDataExp = (ArrayList) arrlis_odata.get(i);
                arrlis_temp.add(stepRowDataExp.get(2));

                ArrayList stepRowDataBatch = (ArrayList) arrlis_batch.get(i);
                arrlis_temp.add(stepRowDataBatch.get(2));

                arrlis_temp.add(stepRowData.get(7));

                arrlis_temp.add(stepRowData.get(8));

                arrlis_temp.add(stepRowData.get(9));

                arrlis_temp.add(stepRowData.get(10));

                arrlis_temp.add(stepRowData.get(11));

                arrlis_temp.add(stepRowData.get(12));

                arrlis_temp.add(stepRowData.get(13));

                arrlis_temp.add(stepRowData.get(14));

                arrlis_temp.add(stepRowData.get(15));

                arrlis_temp.add(stepRowData.get(16));

                ArrayList stepRowDataForm = (ArrayList) arrlis_format.get(i);
                arrlis_temp.add(stepRowDataForm.get(2));

                arrlis_temp.add(stepRowData.get(17));

                arrlis_temp.add(stepRowData.get(18));

                arrlis_temp.add(stepRowDataForm.get(3));

                ArrayList stepRowDataTime = (ArrayList) arrlis_timestamp.get(i);
                arrlis_temp.add(stepRowDataTime.get(2));

                arrlis_temp.add(stepRowDataTime.get(3));
                arrlis.add(arrlis_temp);
            }

            printOut("new arrlis " + arrlis);
            // Each stitched row adds to the sums of one entity in ht_ODataUserList or
            // ht_ODataServList.
            for (int i = 0; i < arrlis.size(); i++) {
                addMetrics((ArrayList) arrlis.get(i), type);
            }

            // addOneMetrics registers new tables in both maps, but only the map that matches the
            // type is walked here.
            Enumeration enu = null;
            if (type.equalsIgnoreCase("user")) {
                enu = ht_ODataUserList.keys();
            } else
                enu = ht_ODataServList.keys();

            Hashtable tbl = null;
            Double resptime = null;

            Double reqRate = null;
            Double MobilereqRate = null;
            Double TabReqRate = null;
            Double DesReqRate = null;

            Double servresptime = null;
            Double reqsize = null;
            Double resssize = null;
            Double entries = null;

            double allCnt = 0;
            // Converts each entity's running sums into averages per record and counts into rates
            // per minute, writing them back into the same table.
            while (enu.hasMoreElements()) {
                String entity = (String) enu.nextElement();
                printOut("Got data for user " + entity);
                if (type.equalsIgnoreCase("user")) {
                    tbl = (Hashtable) ht_ODataUserList.get(entity);
                } else
                    tbl = (Hashtable) ht_ODataServList.get(entity);

                // Every table created by addOneMetrics starts with TotalRecords 1.0 and gains 1
                // per further row, so this divisor is the entity's row count.
                Double totalRecords = (Double) tbl.get("TotalRecords");
                //total response time divide by total records
                resptime = roundDouble(((Double) tbl.get("TotalResTime") / totalRecords), 2);
                tbl.put("TotalResTime", resptime);

                //Average Back End Wait time
                tbl.put("BackEndWait", roundDouble(((Double) tbl.get("BackEndWait") / totalRecords), 2));

                //Average App Sum Time
                tbl.put("AppSumTime", roundDouble(((Double) tbl.get("AppSumTime") / totalRecords), 2));

                String param = "";
                String param1 = "";
                // Rates are records per minute. For example, 12 records over a 5-minute period
                // give a ReqRate of 2.4.
                if (MeasurePeriodMin > 0) {
                    Double resPeriod = Double.valueOf(String.valueOf(MeasurePeriodMin));
                    tbl.put("ReqRate", roundDouble(totalRecords / resPeriod, 2));

                    // During accumulation the Mobile, Tablet and Des counts were kept in both the
                    // count key and the rate key. Here the rate becomes the count divided by
                    // minutes, and the count is only re-rounded.
                    if (tbl.containsKey("MobileReqRate") || tbl.containsKey("MobileCount")) {
                        tbl.put("MobileReqRate", roundDouble(((Double) tbl.get("MobileCount")) / resPeriod, 2));
                        tbl.put("MobileCount", roundDouble(((Double) tbl.get("MobileCount")), 2));
                    }

                    if (tbl.containsKey("TabletReqRate") || tbl.containsKey("TabletCount")) {
                        tbl.put("TabletReqRate", roundDouble(((Double) tbl.get("TabletCount")) / resPeriod, 2));
                        tbl.put("TabletCount", roundDouble(((Double) tbl.get("TabletCount")), 2));
                    }

                    if (tbl.containsKey("DesReqRate") || tbl.containsKey("DesCount")) {
                        tbl.put("DesReqRate", roundDouble(((Double) tbl.get("DesCount")) / resPeriod, 2));
                        tbl.put("DesCount", roundDouble(((Double) tbl.get("DesCount")), 2));
                    }
                }
                // Request and response sizes, already in KB, and entry counts become averages per
                // record.
                reqsize = roundDouble(((Double) tbl.get("ReqSize") / totalRecords), 2);
                resssize = roundDouble((Double) tbl.get("ResSize") / totalRecords, 2);
                entries = roundDouble(((Double) tbl.get("Entries") / totalRecords), 2);
                tbl.put("ReqSize", reqsize);
                tbl.put("ResSize", resssize);
                tbl.put("Entries", entries);

                Double Frawtime = roundDouble(((Double) tbl.get("Frameworktime") / totalRecords), 2);
                Double AppTime = roundDouble(((Double) tbl.get("AppTime") / totalRecords), 2);
                Double AppProTime = roundDouble(((Double) tbl.get("AppProcessTime") / totalRecords), 2);

                Double FramOverHead = (Double) tbl.get("FrameWorkOverHead");
                // The stored value is discarded. Overhead is recomputed as average Frameworktime
                // (GWHUB+GWBE) as a percentage of average response time; for example, 120 over 500
                // gives 24.0.
                FramOverHead = roundDouble((Frawtime / resptime) * 100.0, 2);

                tbl.put("Frameworktime", Frawtime);
                tbl.put("AppTime", AppTime);
                tbl.put("AppProcessTime", AppProTime);
                tbl.put("FrameWorkOverHead", FramOverHead);

                Double BackendTime = roundDouble(((Double) tbl.get("BackendTime") / totalRecords), 2);
                Double RFCOverhead = roundDouble(((Double) tbl.get("RFCOverhead") / totalRecords), 2);
                Double HubOverhead = roundDouble(((Double) tbl.get("HubOverhead") / totalRecords), 2);

                tbl.put("BackendTime", BackendTime);
                tbl.put("RFCOverhead", RFCOverhead);
                tbl.put("HubOverhead", HubOverhead);

                // Each operation rate is its running count divided by minutes. For example, 10
                // "read entry" rows in 5 minutes give EntryOper 2.0.
                if (MeasurePeriodMin > 0) {
                    Double resPeriod = Double.valueOf(String.valueOf(MeasurePeriodMin));

                    if (tbl.containsKey("CreOper")) {
                        tbl.put("CreOper", roundDouble(Double.valueOf(((Double) tbl.get("CreOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("EntryOper")) {
                        tbl.put("EntryOper", roundDouble(Double.valueOf(((Double) tbl.get("EntryOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("FuncOper")) {
                        tbl.put("FuncOper", roundDouble(Double.valueOf(((Double) tbl.get("FuncOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("MetaDataOper")) {
                        tbl.put("MetaDataOper", roundDouble(Double.valueOf(((Double) tbl.get("MetaDataOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("DocOper")) {
                        tbl.put("DocOper", roundDouble(Double.valueOf(((Double) tbl.get("DocOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("FeedOper")) {
                        tbl.put("FeedOper", roundDouble(Double.valueOf(((Double) tbl.get("FeedOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("BatchOper")) {
                        tbl.put("BatchOper", roundDouble(Double.valueOf(((Double) tbl.get("BatchOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("PropOper")) {
                        tbl.put("PropOper", roundDouble(Double.valueOf(((Double) tbl.get("PropOperCount")).doubleValue()) / resPeriod, 2));
                    }

                    if (tbl.containsKey("OtherOper")) {
                        tbl.put("OtherOper", roundDouble(Double.valueOf(((Double) tbl.get("OtherOperCount")).doubleValue()) / resPeriod, 2));
                    }
                }
                if (type.equalsIgnoreCase("user"))
                    ht_ODataUserList.put(entity, tbl);
                else
                    ht_ODataServList.put(entity, tbl);
            }
            // The user path also builds the "ALL" entry. ht_ODataUserList is enumerated again,
            // because the loop above has finished with its enumeration.
            if (type.equalsIgnoreCase("user")) {
                // This loop walks the user keys again to build the "ALL" aggregate and count the
                // users in allCnt.
                enu = ht_ODataUserList.keys();
                while (enu.hasMoreElements()) {
                    String entity = (String) enu.nextElement();
                    printOut("Got data for user " + entity);
                    tbl = (Hashtable) ht_ODataUserList.get(entity);

                    // The "ALL" entry itself is skipped so that it is not added into its own sum.
                    if (entity.equals("ALL")) {
                        continue;
                    }
                    // Aggregating user data..
                    for (int i = 0; i < finalMetricsList.size(); i++) {
                        Double cpuLoss = (Double) tbl.get(finalMetricsList.get(i));
                        Hashtable allTbl = (Hashtable) ht_ODataUserList.get("ALL");
                        if (allTbl == null) {
                            allTbl = new Hashtable();
                        }
                        ht_ODataUserList.put("ALL", allTbl);
                        if (cpuLoss != NaDbl) {
                            if (allTbl.containsKey(finalMetricsList.get(i))) {
                                cpuLoss = (Double) allTbl.get(finalMetricsList.get(i));
                                cpuLoss = roundDouble(cpuLoss.doubleValue() + ((Double) tbl.get(finalMetricsList.get(i))).doubleValue(), 2);
                            }
                            allTbl.put(finalMetricsList.get(i), cpuLoss);
                        } else if (cpuLoss == NaDbl) {
                            if (allTbl.containsKey((String) finalMetricsList.get(i))) {
                                cpuLoss = ((Double) allTbl.get(finalMetricsList.get(i)));
                            }
                            allTbl.put(finalMetricsList.get(i), cpuLoss);
                        }
                    }
                    // allCnt counts the users that contributed, not including "ALL".
                    allCnt++;
                }

                // Also calculate the average measure
                Hashtable allTbl = (Hashtable) ht_ODataUserList.get("ALL");
                if (allTbl != null) {
                    for (int i = 0; i < finalMetricsList.size(); i++) {
                        Double cpuLoss = (Double) allTbl.get(finalMetricsList.get(i));
                        if (cpuLoss != NaDbl) {
                            cpuLoss = roundDouble(cpuLoss.doubleValue() / allCnt, 2);
                            allTbl.put(finalMetricsList.get(i), cpuLoss);
                        }
                    }
                }
                // Publishes the instance map object itself. A later collection builds new instance
                // maps, so this published object is not cleared by it.
                ht_users.put(thisServer, ht_ODataUserList);
                printOut("user output :" + ht_users);

            } else {
                ht_servers.put(thisServer, ht_ODataServList);
                printOut("service output :" + ht_servers);
            }

            return true;
        } catch(Exception e) {
            printOut("Exception in ODataStatJco3 collectdatabysap method " + e.getMessage());
            // The error is also written to the error file, and false tells getData that the static
            // tables may be incomplete.
            logToErrorFile("ERROR", entity + " : " + reportingName, "Exception in ODataStatJco3 collectdatabysap method " + e.getMessage());
            return false;
        }
    }

    /**
     * Parses one stitched row, builds a drill-down record for it, and adds the row's values to the
     * running sums of its entity. The entity is the user name for type "user", otherwise
     * namespace#service#entity. Any exception is logged and only this row is lost.
     */
    void addOneMetrics(ArrayList row, String type) {
        try {
            String dUTCSysTimeStamp = "";
            String currUTCTimestamp = "";
            ArrayList alist = new ArrayList();

            String Mandt = (String) row.get(0);
            String Id = (String) row.get(1);
            String ServiceName = (String) row.get(2);
            String Namespace = (String) row.get(3);
            String Version = (String) row.get(4);
            String Operation = (String) row.get(5);
            String Entitytype = (String) row.get(6);
            String Expstr = (String) row.get(7);
            String BatchOps = (String) row.get(8);
            // Numeric columns are read with toString, so both String and numeric cell objects
            // work. Text columns are cast to String directly.
            String totalResTime = row.get(9).toString();
            String FrameWorkTime = row.get(10).toString();
            String AppTime = row.get(11).toString();
            String BackendTime = row.get(12).toString();
            String AppProTime = row.get(13).toString();
            String Frameworkoverhead = row.get(14).toString();
            String BackendWait = row.get(15).toString();
            String AppSumTime = row.get(16).toString();
            String RequestSize = row.get(17).toString();
            String ResponseSize = row.get(18).toString();
            String Formattype = (String) row.get(19);
            String NumVal = (String) row.get(20);
            String UserName = (String) row.get(21);
            String userAgentString = (String) row.get(22);
            String RequesAdd = (String) row.get(23);
            // The fractional part after the last '.' is dropped. A value with no '.' makes
            // lastIndexOf return -1, and substring throws.
            String timeStamp = row.get(24).toString().substring(0, row.get(24).toString().lastIndexOf("."));
            String device = "";
            String requAdd = "";

            // When REQUEST_ADDRESS contains "expand", everything from that word onward is replaced
            // by "expand=" plus EXPAND_STRING. Otherwise EXPAND_STRING is appended only when it is
            // non-empty.
            if (RequesAdd.contains("expand")) {
                int indexexpand = RequesAdd.indexOf("expand");

                String resl = RequesAdd.substring(0, indexexpand);
                requAdd = resl + "expand=" + Expstr;

            } else {
                if (!Expstr.equals("")) {
                    requAdd = RequesAdd + "expand=" + Expstr;
                } else {
                    requAdd = RequesAdd;
                }
            }

            // Rebuilds the timestamp into otherDtFrmt's dd/MM/yyyy HH:mm:ss layout from fixed
            // positions. Characters 5-6 become the day, 3-4 the month, "20" plus 1-2 the year, 7-8
            // the hour, 9-10 the minute, and the rest the seconds. The timestamp is thus expected
            // to carry one leading character before a two-digit year.
            String tStamp = (timeStamp.substring(5, 7) + "/" + timeStamp.substring(3, 5)) + "/20" + timeStamp.substring(1, 3);
            String timezone = timeStamp.substring(7, 9) + ":" + timeStamp.substring(9, 11) + ":" + timeStamp.substring(11);
            dUTCSysTimeStamp = tStamp + " " + timezone;
            String sctsystmp = "";
            sctsystmp = "20" + timeStamp.substring(timeStamp.indexOf("*") + 1, timeStamp.length());
            long sapdate;
            synchronized (otherDtFrmt) {
                sapdate = timeStampToMillsecond(dUTCSysTimeStamp, otherDtFrmt);
            }
            // Taken together, the two branches amount to sapdate -= timeZoneDiff. A value of zero
            // leaves the time unchanged.
            if (timeZoneDiff > 0) {
                sapdate -= timeZoneDiff;
            } else if (timeZoneDiff < 0) {
                sapdate += (timeZoneDiff * -1);
            }

            Date date = new Date(sapdate);
            String dU;
            synchronized (otherDtFrmt) {
                dU = otherDtFrmt.format(date);
            }
            printOut("current timestamp in UTC:" + tStamp + " " + timezone);
            printOut("otherDtFrmt timestamp :" + dU);
            String utcstamp = dU;
            // gw is GWHUB (row 10) plus GWBE (row 12), each rounded to two places.
            Double gw = roundDouble(Double.valueOf(FrameWorkTime), 2) + roundDouble(Double.valueOf(BackendTime), 2);
            // The ratio is rounded before multiplying by 100, so the result moves in steps of one
            // percent. For example, (50+70)/400 = 0.30 gives about 30.
            Double FrameOverHead = roundDouble(gw / Double.valueOf(totalResTime), 2) * 100;
            Double BackWait = Double.valueOf(BackendWait);
            Double AppSumTim = Double.valueOf(AppSumTime);

            // The drill-down row starts with namespace, service and entity type for users, but
            // only with the user name for services. The later columns are therefore shifted by
            // two, so sort column 7 (user) and sort column 5 (service) both point at the response
            // time added below.
            if (type.equalsIgnoreCase("user")) {
                alist.add(Namespace);
                alist.add(ServiceName);
                alist.add(Entitytype);
            } else {
                alist.add(UserName);
            }
            // This runs after Entitytype has been added to alist. Drill-down rows keep the empty
            // value, while the service key uses "No entity".
            if (Entitytype.equalsIgnoreCase("")) {
                Entitytype = "No entity";
            }

            String serviceid = Namespace + "#" + ServiceName + "#" + Entitytype;

            // The CONSUMER_TYPE column (row 22) is parsed as a user-agent string. Each part the
            // library cannot supply is shown as "-".
            UserAgent userAgent = UserAgent.parseUserAgentString(userAgentString);
            String version = "";
            if (userAgent.getBrowserVersion() != null)
                version = userAgent.getBrowserVersion().getMajorVersion();
            else
                version = "-";

            Browser browser = null;
            String browserName = "";
            String browserType = "";
            String renderingEngine = "";
            if (userAgent.getBrowser() != null) {
                browser = userAgent.getBrowser();
                if (browser.getBrowserType() != null)
                    browserType = browser.getBrowserType().getName();
                else
                    browserType = "-";
                if (browser.getName() != null)
                    browserName = browser.getName();
                else
                    browserName = "-";
                if (browser.getRenderingEngine() != null)
                    renderingEngine = browser.getRenderingEngine().name();
                else
                    renderingEngine = "-";
            } else {
                browserType = "-";
                browserName = "-";
                renderingEngine = "-";
            }

            String browserDetails = null;

            // Produces "name;type;engine;version;", with a trailing semicolon.
            String result = browserName + ";";
            result += browserType + ";";
            result += renderingEngine + ";";
            result += version + ";";

            OperatingSystem opSys = userAgent.getOperatingSystem();
            String OSName = "";
            String OSType = "";

            if (userAgent.getOperatingSystem() != null) {
                OSName = opSys.getName();
                if (opSys.getDeviceType() != null)
                    OSType = opSys.getDeviceType().getName();
                else
                    OSType = "-";
            } else {
                // OSType holds the device type name. Only the values "Mobile", "Tablet" and
                // "Computer" count towards the per-device counters below.
                OSType = "-";
            }

            // Sizes are divided by 1000, so 2500 becomes 2.5.
            Double RequestSizeKB = Double.valueOf(RequestSize) / 1000;
            Double ResponseSizeKB = Double.valueOf(ResponseSize) / 1000;

            alist.add(utcstamp);
            alist.add(requAdd);
            alist.add(Operation);
            alist.add(BatchOps);

            alist.add(Double.valueOf(totalResTime));

            alist.add(AppProTime);
            alist.add(Frameworkoverhead);
            alist.add(gw);

            alist.add(FrameWorkTime);
            alist.add(BackendTime);
            alist.add(AppTime);

            alist.add(RequestSizeKB);
            alist.add(ResponseSizeKB);
            alist.add(NumVal);
            alist.add(OSType);
            alist.add(Mandt);
            alist.add(Formattype);
            alist.add(result);
            alist.add(Version);

            Hashtable tbl = null;

            if (type.equalsIgnoreCase("user")) {
                tbl = (Hashtable) ht_ODataUserList.get(UserName);
            } else {
                tbl = (Hashtable) ht_ODataServList.get(serviceid);
            }

            // A new table is registered in both maps, under the user name and under the service
            // key. Only the map that matches the type is read back, both here and in
            // collectDataFromSAP.
            if (tbl == null) {
                tbl = new Hashtable();
                ht_ODataUserList.put(UserName, tbl);
                ht_ODataServList.put(serviceid, tbl);
                ArrayList ddList = new ArrayList();

                if (type.equalsIgnoreCase("user")) {
                    addToSortedList(ddList, 7, alist, 5);
                } else
                    addToSortedList(ddList, 5, alist, 5);

                // The first row seeds every sum with its own values; later rows add to them in the
                // else branch.
                tbl.put("TotalResTime", Double.valueOf(totalResTime));
                tbl.put("TotalResTime_DD", ddList);
                tbl.put("BackEndWait", BackWait);
                tbl.put("AppSumTime", AppSumTim);
                // TotalRecords is absent here, so incrementField stores 1.0.
                incrementField(tbl, "TotalRecords", 1);
                tbl.put("ReqRate", 0.0);

                tbl.put("MobileReqRate", 0.0);
                tbl.put("TabletReqRate", 0.0);
                tbl.put("DesReqRate", 0.0);

                tbl.put("MobileCount", 0.0);
                tbl.put("TabletCount", 0.0);
                tbl.put("DesCount", 0.0);


                Double reqPeriod = 0.0;
                String resPeriod = "";
                // When the period is under a minute, the device counters stay at 0.0 and the
                // unique-name lists are not created.
                if (MeasurePeriodMin > 0) {
                    resPeriod = String.valueOf(MeasurePeriodMin);
                    // While rows are being accumulated, the *ReqRate keys hold plain counts.
                    // collectDataFromSAP divides them by minutes at the end.
                    tbl.put("ReqRate", roundDouble(Double.valueOf(1), 2));
                    if (type.equalsIgnoreCase("user")) {
                        // Tracks the distinct service names called by this user, or for services
                        // the distinct users calling it.
                        ArrayList unqServiceList = new ArrayList();
                        unqServiceList.add(ServiceName);
                        tbl.put("unqServiceList", unqServiceList);
                    } else {
                        ArrayList unqServiceList = new ArrayList();
                        unqServiceList.add(UserName);
                        tbl.put("unqUserList", unqServiceList);
                    }


                    if (OSType.equalsIgnoreCase("Mobile")) {
                        tbl.put("MobileReqRate", roundDouble(Double.valueOf(1), 2));
                        tbl.put("MobileCount", 1.0);
                    } else {
                        tbl.put("MobileReqRate", 0.0);
                        tbl.put("MobileCount", 0.0);
                    }
                    if (OSType.equalsIgnoreCase("Tablet")) {

                        tbl.put("TabletReqRate", roundDouble(Double.valueOf(1), 2));
                        tbl.put("TabletCount", 1.0);
                    } else {
                        tbl.put("TabletReqRate", 0.0);
                        tbl.put("TabletCount", 0.0);
                    }

                    if (OSType.equalsIgnoreCase("Computer")) {
                        tbl.put("DesReqRate", roundDouble(Double.valueOf(1), 2));
                        tbl.put("DesCount", 1.0);
                    } else {
                        tbl.put("DesReqRate", 0.0);
                        tbl.put("DesCount", 0.0);
                    }
                }

                tbl.put("ReqSize", RequestSizeKB.doubleValue());
                tbl.put("ResSize", ResponseSizeKB.doubleValue());
                tbl.put("Entries", Double.valueOf(NumVal));
                // Stored sources by column: Frameworktime is gw, AppTime is GWAPP (row 13),
                // AppProcessTime is GWNONGW (row 14), RFCOverhead is GWRFCOH (row 11) and
                // HubOverhead is GWHUB (row 10).
                tbl.put("Frameworktime", gw);
                tbl.put("AppTime", Double.valueOf(AppProTime));
                tbl.put("AppProcessTime", Double.valueOf(Frameworkoverhead));
                tbl.put("FrameWorkOverHead", FrameOverHead);
                tbl.put("BackendTime", Double.valueOf(BackendTime));
                tbl.put("RFCOverhead", Double.valueOf(AppTime));
                tbl.put("HubOverhead", Double.valueOf(FrameWorkTime));

                // All nine operation rates and counts start at 0.0 so that the containsKey checks
                // in collectDataFromSAP find them.
                tbl.put("PropOper", 0.0);
                tbl.put("FeedOper", 0.0);
                tbl.put("EntryOper", 0.0);
                tbl.put("MetaDataOper", 0.0);
                tbl.put("FuncOper", 0.0);
                tbl.put("DocOper", 0.0);
                tbl.put("CreOper", 0.0);
                tbl.put("BatchOper", 0.0);
                tbl.put("OtherOper", 0.0);

                tbl.put("PropOperCount", 0.0);
                tbl.put("FeedOperCount", 0.0);
                tbl.put("EntryOperCount", 0.0);
                tbl.put("MetaDataOperCount", 0.0);
                tbl.put("FuncOperCount", 0.0);
                tbl.put("DocOperCount", 0.0);
                tbl.put("CreOperCount", 0.0);
                tbl.put("BatchOperCount", 0.0);
                tbl.put("OtherOperCount", 0.0);

                String runPeriod = "";
                if (MeasurePeriodMin > 0) {
                    runPeriod = String.valueOf(MeasurePeriodMin);
                    // The operation is trimmed and compared without regard to case. Exactly one of
                    // the nine categories matches, and "other" catches any name outside the eight
                    // listed.
                    if (Operation.trim().equalsIgnoreCase("create")) {
                        tbl.put("CreOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "CreOperCount", 1);
                    }
                    if (Operation.trim().equalsIgnoreCase("read entry")) {
                        tbl.put("EntryOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "EntryOperCount", 1);
                    }
                    if (Operation.trim().equalsIgnoreCase("function")) {
                        tbl.put("FuncOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "FuncOperCount", 1);
                    }
                    if (Operation.trim().equalsIgnoreCase("metadata")) {
                        tbl.put("MetaDataOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "MetaDataOperCount", 1);
                    }
                    if (Operation.trim().equalsIgnoreCase("document")) {
                        tbl.put("DocOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "DocOperCount", 1);
                    }
                    if (Operation.trim().equalsIgnoreCase("read feed")) {
                        tbl.put("FeedOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "FeedOperCount", 1);
                    }

                    if (Operation.trim().equalsIgnoreCase("batch")) {
                        tbl.put("BatchOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "BatchOperCount", 1);
                    }

                    if (Operation.trim().equalsIgnoreCase("read property")) {
                        tbl.put("PropOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "PropOperCount", 1);
                    }

                    if (!Operation.trim().equalsIgnoreCase("create") && !Operation.trim().equalsIgnoreCase("read entry") && !Operation.trim().equalsIgnoreCase("function") && !Operation.trim().equalsIgnoreCase("metadata") && !Operation.trim().equalsIgnoreCase("document") && !Operation.trim().equalsIgnoreCase("read feed") && !Operation.trim().equalsIgnoreCase("batch") && !Operation.trim().equalsIgnoreCase("read property")) {
                        tbl.put("OtherOper", roundDouble(Double.valueOf(1), 2));
                        incrementField(tbl, "OtherOperCount", 1);
                    }
                }
            } else if(tbl != null) {
                // For an existing entity, each sum gains this row's value. ttlRec, read next,
                // already includes this row.
                incrementField(tbl, "TotalRecords", 1);
                Double ttlRec = (Double) tbl.get("TotalRecords");
                Double ttlResTime = (Double) tbl.get("TotalResTime");
                ttlResTime = roundDouble(Double.valueOf(totalResTime) + ttlResTime, 2);
                tbl.put("TotalResTime", ttlResTime);

                ArrayList ddList = (ArrayList) tbl.get("TotalResTime_DD");

                if (type.equalsIgnoreCase("user")) {
                    addToSortedList(ddList, 7, alist, 5);
                } else
                    addToSortedList(ddList, 5, alist, 5);

                tbl.put("TotalResTime_DD", ddList);

                ttlResTime = (Double) tbl.get("BackEndWait");
                ttlResTime = roundDouble(BackWait + ttlResTime, 2);
                tbl.put("BackEndWait", ttlResTime);

                ttlResTime = (Double) tbl.get("AppSumTime");
                ttlResTime = roundDouble(AppSumTim + ttlResTime, 2);
                tbl.put("AppSumTime", ttlResTime);

                Double reqPeriod = 0.0;
                String resPeriod = "";
                // Linear contains checks keep each unique-name list free of duplicates.
                if (type.equalsIgnoreCase("user")) {
                    ArrayList unqServiceList = (ArrayList) tbl.get("unqServiceList");
                    int size = unqServiceList.size();
                    if (!unqServiceList.contains(ServiceName)) {
                        unqServiceList.add(ServiceName);
                        size = unqServiceList.size();
                        tbl.put("unqServiceList", unqServiceList);
                    }
                } else {
                    ArrayList unqUserList = (ArrayList) tbl.get("unqUserList");
                    int size = unqUserList.size();
                    if (!unqUserList.contains(UserName)) {
                        unqUserList.add(UserName);
                        size = unqUserList.size();
                        tbl.put("unqUserList", unqUserList);
                    }
                }

                if (MeasurePeriodMin > 0) {
                    resPeriod = String.valueOf(MeasurePeriodMin);

                    // ReqRate mirrors the running record count; it is divided by minutes later.
                    tbl.put("ReqRate", roundDouble(Double.valueOf(ttlRec), 2));

                    if (OSType.equalsIgnoreCase("Mobile")) {
                        // Both keys are set to the old count plus one, which keeps the rate and
                        // count equal until collectDataFromSAP divides the rate.
                        tbl.put("MobileReqRate", roundDouble((Double) tbl.get("MobileCount") + 1, 2));
                        tbl.put("MobileCount", roundDouble((Double) tbl.get("MobileCount") + 1, 2));
                    }

                    if (OSType.equalsIgnoreCase("Tablet")) {
                        tbl.put("TabletReqRate", roundDouble((Double) tbl.get("TabletCount") + 1, 2));
                        tbl.put("TabletCount", roundDouble((Double) tbl.get("TabletCount") + 1, 2));
                    }

                    if (OSType.equalsIgnoreCase("Computer")) {
                        tbl.put("DesReqRate", roundDouble((Double) tbl.get("DesCount") + 1, 2));
                        tbl.put("DesCount", roundDouble((Double) tbl.get("DesCount") + 1, 2));
                    }
                }

                Double reqsz = (Double) tbl.get("ReqSize");
                Double resssize = (Double) tbl.get("ResSize");
                Double noofrows = (Double) tbl.get("Entries");

                reqsz = roundDouble(RequestSizeKB + reqsz, 2);
                resssize = roundDouble(ResponseSizeKB + resssize, 2);
                noofrows = roundDouble(Double.valueOf(NumVal) + noofrows, 2);

                tbl.put("ReqSize", reqsz);
                tbl.put("ResSize", resssize);
                tbl.put("Entries", noofrows);

                Double Frawtime = (Double) tbl.get("Frameworktime");
                Frawtime = roundDouble(gw + Frawtime, 2);

                Double ttlAppTime = (Double) tbl.get("AppTime");
                ttlAppTime = roundDouble(Double.valueOf(AppProTime) + ttlAppTime, 2);

                Double ttlAppProTime = (Double) tbl.get("AppProcessTime");
                ttlAppProTime = roundDouble(Double.valueOf(Frameworkoverhead) + ttlAppProTime, 2);

                Double FramOverHead = (Double) tbl.get("FrameWorkOverHead");
                // During accumulation this key holds the running Frameworktime sum.
                // collectDataFromSAP replaces it with a percentage.
                FramOverHead = roundDouble(Frawtime, 2);

                tbl.put("Frameworktime", Frawtime);
                tbl.put("AppTime", ttlAppTime);
                tbl.put("AppProcessTime", ttlAppProTime);
                tbl.put("FrameWorkOverHead", FramOverHead);

                Double Backendtime = (Double) tbl.get("BackendTime");
                Backendtime = roundDouble(Double.valueOf(BackendTime) + Backendtime, 2);

                Double RFCOverhead = (Double) tbl.get("RFCOverhead");
                RFCOverhead = roundDouble(Double.valueOf(AppTime) + RFCOverhead, 2);

                Double HubOverhead = (Double) tbl.get("HubOverhead");
                HubOverhead = roundDouble(Double.valueOf(FrameWorkTime) + HubOverhead, 2);

                tbl.put("BackendTime", Backendtime);
                tbl.put("RFCOverhead", RFCOverhead);
                tbl.put("HubOverhead", HubOverhead);

                if (MeasurePeriodMin > 0) {

                    String runPeriod = String.valueOf(MeasurePeriodMin);

                    // The count is incremented first and then copied into the rate key, so both
                    // hold the same running total.
                    if (Operation.trim().equalsIgnoreCase("create")) {
                        incrementField(tbl, "CreOperCount", 1);
                        tbl.put("CreOper", roundDouble(Double.valueOf(((Double) tbl.get("CreOperCount")).doubleValue()), 2));
                    }
                    if (Operation.trim().equalsIgnoreCase("read entry")) {
                        incrementField(tbl, "EntryOperCount", 1);
                        tbl.put("EntryOper", roundDouble(Double.valueOf(((Double) tbl.get("EntryOperCount")).doubleValue()), 2));
                    }

                    if (Operation.trim().equalsIgnoreCase("function")) {
                        incrementField(tbl, "FuncOperCount", 1);
                        tbl.put("FuncOper", roundDouble(Double.valueOf(((Double) tbl.get("FuncOperCount")).doubleValue()), 2));
                    }
                    if (Operation.trim().equalsIgnoreCase("metadata")) {
                        incrementField(tbl, "MetaDataOperCount", 1);
                        tbl.put("MetaDataOper", roundDouble(Double.valueOf(((Double) tbl.get("MetaDataOperCount")).doubleValue()), 2));
                    }

                    if (Operation.trim().equalsIgnoreCase("document")) {
                        incrementField(tbl, "DocOperCount", 1);
                        tbl.put("DocOper", roundDouble(Double.valueOf(((Double) tbl.get("DocOperCount")).doubleValue()), 2));
                    }

                    if (Operation.trim().equalsIgnoreCase("read feed")) {
                        incrementField(tbl, "FeedOperCount", 1);
                        tbl.put("FeedOper", roundDouble(Double.valueOf(((Double) tbl.get("FeedOperCount")).doubleValue()), 2));
                    }

                    if (Operation.trim().equalsIgnoreCase("batch")) {
                        incrementField(tbl, "BatchOperCount", 1);
                        tbl.put("BatchOper", roundDouble(Double.valueOf(((Double) tbl.get("BatchOperCount")).doubleValue()), 2));
                    }

                    if (Operation.trim().equalsIgnoreCase("read property")) {
                        incrementField(tbl, "PropOperCount", 1);
                        tbl.put("PropOper", roundDouble(Double.valueOf(((Double) tbl.get("PropOperCount")).doubleValue()), 2));
                    }
                    if (!Operation.trim().equalsIgnoreCase("create") && !Operation.trim().equalsIgnoreCase("read entry") && !Operation.trim().equalsIgnoreCase("function") && !Operation.trim().equalsIgnoreCase("metadata") && !Operation.trim().equalsIgnoreCase("document") && !Operation.trim().equalsIgnoreCase("read feed") && !Operation.trim().equalsIgnoreCase("batch") && !Operation.trim().equalsIgnoreCase("read property")) {
                        incrementField(tbl, "OtherOperCount", 1);
                        tbl.put("OtherOper", roundDouble(Double.valueOf(((Double) tbl.get("OtherOperCount")).doubleValue()), 2));
                    }
                }
            }
        } catch(Exception e) {
            // Bad numbers or a short timestamp make only this row drop out; collectDataFromSAP
            // continues with the next row.
            printOut("Exception in ODataStatJco3 addOneMetrics method " + e.getMessage());
            logToErrorFile("ERROR", entity + " : " + reportingName, "Exception in ODataStatJco3 addOneMetrics method " + e.getMessage());

        }
    }

    /**
     * Reads positions 2, 3, 6, 21 and 24 before delegating to addOneMetrics, outside any try. A
     * row with fewer than 25 entries therefore throws into collectDataFromSAP's catch and ends the
     * whole cycle.
     */
    void addMetrics(ArrayList row, String type) {
        Hashtable tbl = new Hashtable();
        Object intfId = null;
        Double resptime = null;
        Double cpuLoss = null;
        Double Mobilecount = null;
        Double TabCount = null;
        Double DesCount = null;
        Double servresptime = null;
        String ServerName = (String) row.get(2);
        String reportinName = (String) row.get(3);
        String evtType = (String) row.get(6);
        String UserName = (String) row.get(21);
        String timeStamp = row.get(24).toString();
        addOneMetrics(row, type);
    }

    // Increment with a limit of not going below zero
    void incrementField(Hashtable metricsTbl, String fieldName, double change) {
        Double oldValue = (Double) metricsTbl.get(fieldName);
        if (change < 0 && change != NADbl.doubleValue()) {
            printOut("ERROR !!!! TRYING TO INCREMENT WITH NEGATIVE VAL NOT -5. fieldName = " + fieldName + ", Val = " + change + " tbl = " + metricsTbl);
        } else if (change >= 0) {
            if (oldValue != null) {
                if (oldValue.doubleValue() >= 0) {
                    change += oldValue.doubleValue();
                }
            }
            metricsTbl.put(fieldName, new Double(roundDouble(change, 2)));
            return;
        } else if (change == NADbl.doubleValue()) {
            if (oldValue == null) {
                metricsTbl.put(fieldName, new Double(roundDouble(change, 2)));
            }
        }
    }

    /**
     * Returns a drill-down list, such as "TotalResTime_DD", for one service key from this server's
     * published table. It returns null with a log line when the table, the entity or the list is
     * missing or empty, and it holds the lock on thisServer while reading.
     */
    public ArrayList getServDDLists(String servNm, String DDName) {
        synchronized(thisServer) {
            Hashtable usersTbl = (Hashtable) ht_servers.get(thisServer);
            Hashtable userTbl = null;
            String usrName = null;

            if (usersTbl != null && usersTbl.size() > 0) {
                String user = servNm;
                printOut("Got data for service name " + user);
                userTbl = (Hashtable) usersTbl.get(user);
                if (userTbl != null && userTbl.size() > 0) {
                    ArrayList ddList = (ArrayList) userTbl.get(DDName);
                    if (ddList == null) {
                        printOut("getUserDDLists : No ddList found for service name  " + user + " and ddField " + DDName);
                        return null;
                    }
                    return ddList;
                } else {
                    printOut("getUserDDLists userTbl is empty for service name  " + user + " and ddField " + DDName);
                    return null;
                }
            } else {
                printOut("getUserDDLists usersTbl is empty. Processing service name  " + usrName + " and ddField " + DDName);
                return null;
            }
        }
    }

    /**
     * Same lookup as getServDDLists, but against the published user table. The user key may also
     * be "ALL", although that entry is not given drill-down lists.
     */
    public ArrayList getUserDDLists(String userName, String DDName) {
        synchronized(thisServer) {
            Hashtable usersTbl = (Hashtable) ht_users.get(thisServer);
            Hashtable userTbl = null;
            String usrName = null;

            if (usersTbl != null && usersTbl.size() > 0) {
                String user = userName;
                printOut("Got data for user " + user);
                userTbl = (Hashtable) usersTbl.get(user);
                if (userTbl != null && userTbl.size() > 0) {
                    ArrayList ddList = (ArrayList) userTbl.get(DDName);
                    if (ddList == null) {
                        printOut("getUserDDLists : No ddList found for user " + user + " and ddField " + DDName);
                        return null;
                    }
                    return ddList;
                } else {
                    printOut("getUserDDLists userTbl is empty for user " + user + " and ddField " + DDName);
                    return null;
                }
            } else {
                printOut("getUserDDLists usersTbl is empty. Processing user " + usrName + " and ddField " + DDName);
                return null;
            }
        }
    }

    /**
     * Same user-table lookup as getUserDDLists, differing only in its log messages.
     */
    public ArrayList getDDLists(String userName, String DDName) {
        synchronized(thisServer) {
            Hashtable usersTbl = (Hashtable) ht_users.get(thisServer);
            Hashtable userTbl = null;

            if (usersTbl != null && usersTbl.size() > 0) {
                String user = userName;
                userTbl = (Hashtable) usersTbl.get(user);
                if (userTbl != null && userTbl.size() > 0) {
                    ArrayList ddList = (ArrayList) userTbl.get(DDName);
                    if (ddList == null) {
                        printOut("getUserDD : No ddList found for user " + userName + " and ddField " + DDName);
                        return null;
                    }
                    return ddList;
                } else {
                    printOut("getUserDD userTbl is empty for user " + userName + " and ddField " + DDName);
                    return null;
                }
            } else {
                printOut("getUserDD usersTbl is empty. Processing user " + userName + " and ddField " + DDName);
                return null;
            }
        }
    }

    /**
     * Logs every entity's metrics in finalMetricsList order. A metric missing from a table prints
     * as null.
     */
    void printMeasForEntity(Hashtable ht, String type) {
        printOut("Printing measures for all " + type);
        Hashtable intfTbl = null;
        Hashtable calcnTbl = null;
        Object intfId = null;
        Enumeration enu = ht.keys();

        while (enu.hasMoreElements()) {
            String mm = (String) enu.nextElement();
            printOut("printing measures for " + mm);
            printOneTbl((Hashtable) ht.get(mm));
        }
    }

    void printOneTbl(Hashtable calcnTbl) {
        Object intfId = null;

        for (int i = 0; i < this.finalMetricsList.size(); i++) {
            String calKey = (String) finalMetricsList.get(i);
            printOut((i + 1) + ".) " + calKey + " = " + calcnTbl.get(calKey));
        }
    }

    /**
     * Caches "code - description" in ht_TCodeMap, or just the code when no description exists. The
     * lookup and the put both happen under TCodeMapSync, so concurrent callers do not interleave
     * them.
     */
    public void updateTCodeDesc(String tCode) {
        synchronized(TCodeMapSync) {
            String tDesc = null;
            tDesc = lookupTCodeDesc(tCode);

            String curTDesc = null;
            if (tDesc == null) {
                curTDesc = tCode;  // Set tcode for the entry if we didnt obtain an entry
            } else {
                curTDesc = tCode + " - " + tDesc;
            }
            ht_TCodeMap.put(tCode, curTDesc);
        }
    }

    String lookupTCodeDesc(String tCode) {
        ArrayList alist = null;
        alist = new ArrayList();
        // single quotes are doubled so the value stays inside the literal
        alist.add("SPRSL = 'E' AND TCODE = '" + String.valueOf(tCode).replace("'", "''") + "'");

        // Only the first row is used when several match; no rows yields null.
        ArrayList tData = getTblData("TSTCT", "TTEXT", alist);
        if (tData.size() == 0) {
            return null;
        } else {
            // return only the first row
            String str = (String) ((ArrayList) tData.get(0)).get(0);
            printOut("Looked up description for Tcode " + tCode + " to be '" + str + "'");
            return str;
        }
    }

    /**
     * Checks the cache first. On a miss it fills the cache and reads it again, so the caller gets
     * the code itself when no description was found.
     */
    String descOfTCode(String tCode) {
        if (getTCodeDesc(tCode) == null)
            updateTCodeDesc(tCode);
        return getTCodeDesc(tCode);
    }

    /**
     * Command-line entry that runs one user collection. The value after -password is replaced by
     * its decrypted form before the arguments reach the constructor.
     */
    public static void main(String args[]) {
        //decrypting the password argument
        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-password")) {
                // If -password is the last argument, args[i + 1] throws
                // ArrayIndexOutOfBoundsException.
                args[i + 1] = EgCrypt.decrypt(args[i + 1]);
                break;
            }
        }

        ODataStatJco3Base odmSt = new ODataStatJco3Base(args);

        Hashtable rtTbl = odmSt.getData("user");
    }
}
