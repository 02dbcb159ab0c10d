/*
 * Reads a device's uptime over SNMP, detects restarts and, when an OID answers, reports three
 * values: an outage count, an uptime figure in seconds and the uptime in minutes. computeMeasures
 * picks an uptime OID, either fixed by the oid_execution parameter or found by falling back
 * through three OIDs, and parses the reply into seconds. It compares that with the value the
 * previous run saved in a per-reportingName file. A drop counts as a restart and builds ddLine, a
 * detail row of last-seen time, boot time, gap in minutes and maintenance flag. Without a usable
 * saved value, checkFileNotExists judges from the uptime alone, and both paths rewrite the file.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Instance fields carry the chosen OID, the backoff deadline and the last uptime between
 * computeMeasures calls, so the auto fallback and the backoff depend on the same instance being
 * called repeatedly.
 */
public class DeviceUptimeTest extends EgSnmpGenericTest {
    /**
     * Polled by the mib2 mode and second in the auto fallback; like the hostresource OID, its
     * reply is parsed as text rather than as a plain number.
     */
    private static String oid = ".1.3.6.1.2.1.1.3";
    /**
     * Polled by the engineoid mode and first in the auto fallback; its reply is parsed as a whole
     * number and used as seconds.
     */
    private static String snmpEngineUptimeOID = ".1.3.6.1.6.3.10.2.1.3";
    /**
     * Polled by the hostresource mode and last in the auto fallback.
     */
    private static String hostSysUptimeOID = ".1.3.6.1.2.1.25.1.1";
    /**
     * Uptime in seconds from the latest run; reset to 0 when the reply gives no positive uptime.
     */
    private double currSysuptime = 0;
    /**
     * Previous uptime as read back from the file; the restart check compares against the file's
     * value, which is reread on every run.
     */
    private double prevSysuptime = 0;
    private DataOutputStream dos = null;
    private DataInputStream dis = null;
    private File file = null;
    /**
     * One file per reportingName, so each monitored device keeps its own last uptime, and the
     * value outlives the agent process.
     */
    private String uptimeFileName = EgInstallInfo.getInstallDir()+"/agent/logs/deviceuptime_"+reportingName+".log";
    private static com.eg.EgDateInfo dateInfo = new com.eg.EgDateInfo();
    /**
     * Static separator joining the ddLine fields, loaded from the agent's tester settings by the
     * first constructor that finds it empty.
     */
    private static String fieldSep=new String("");
    /**
     * Lock object guarding the one-time load of fieldSep.
     */
    private static String syncLock = new String("x");
    private String reportMgrTime="";
    /**
     * When false, ddLine times come from the local clock formatted with SimpleDateFormat instead
     * of from dateInfo.
     */
    private boolean isReportMgrTime=true;
    /**
     * Detail row built when a restart is seen, made of start, end, minutes and maintenance flag
     * joined by fieldSep; freeTest empties it.
     */
    public String ddLine="";

    //Which uptime OID is currently being used
    private boolean baseOID = false;
    /**
     * Auto mode starts with the engine OID. Exactly one of the three flags is true between runs,
     * and it marks the OID that auto mode tries first on the next call.
     */
    private boolean engineOID = true;
    private boolean hostSysOID = false;
    /**
     * Set by the first run that gets past OID selection and never cleared, which ends the retry
     * backoff for good.
     */
    private boolean anyOidWork = false;
    /**
     * The first call always queries the device, whatever the backoff.
     */
    private boolean isFirstTime = true;
    /**
     * Base delay in milliseconds between retries while no OID has answered; getRandom jitters each
     * wait around it.
     */
    private static double backoffPeriod = 900000.0;//15 minutes
    /**
     * Time in milliseconds before which a retry is skipped; recomputed by every run that proceeds.
     */
    private long nextRun = 0;

    /**
     * Uptime source mode: "auto", "engineoid", "mib2" or "hostresource", matched case-sensitively
     * in computeMeasures.
     */
    private String uptime_oid = new String("auto");

    public DeviceUptimeTest(String args[]){
        super(args);
        // Three measures in this order: down outage count, uptime in seconds and uptime in
        // minutes.
        setMeasureCount(3);
        file = new File(uptimeFileName);
        fixedTestPeriod=true;
        reportMgrTime=getValueForParam("reportmanagertime");
        // Any value other than "no" or "false" (in any case), including a missing parameter, keeps
        // manager time on.
        if(reportMgrTime!=null  && (reportMgrTime.equalsIgnoreCase("no") || reportMgrTime.equalsIgnoreCase("false")))
        {
            isReportMgrTime=false;
        }else
        {
            isReportMgrTime=true;
        }

        uptime_oid = getValueForParam("oid_execution");
        System.out.println(entity+"===>uptime_oid:"+uptime_oid);
        // A missing or empty oid_execution falls back to auto. Any other unrecognised value
        // queries nothing and ends in the -5 error measures.
        if (uptime_oid == null || uptime_oid.length() == 0) {
            uptime_oid = new String("auto"); //by default the OID is chosen automatically
        }

        // Double-checked under syncLock so the separator is normally loaded once, and later
        // instances reuse the static value.
        if(fieldSep.length()==0){
            synchronized(syncLock){
                if(fieldSep.length()==0){
                    EgTesterInfo ti=new EgTesterInfo("agent");
                    fieldSep=ti.getDDSeparator1();
                }
            }
        }
    }

    /**
     * Entry point without credentials; it delegates with a null metaCredentials, which the
     * two-argument form never reads.
     */
    public void computeMeasures(Hashtable measureTable){
        computeMeasures(measureTable, null);
    }

    public void computeMeasures(Hashtable measureTable, String metaCredentials){
        if(isFirstTime){
            isFirstTime = false;
        } else {
            // Until some OID has answered, calls before nextRun return at once, so a device with
            // no working uptime OID is polled roughly once per backoffPeriod instead of every
            // cycle.
            if (!anyOidWork) {
                if (System.currentTimeMillis() < nextRun) {
                    return;
                }
            }
        }
        // For example, with backoffPeriod 900000 the next allowed retry lands between 630000 and
        // 1170000 ms later (see getRandom).
        nextRun = System.currentTimeMillis() + getRandom(backoffPeriod);

        String uptimeText = null;
        String timeLine = null;
        String days , hours , minutes , seconds;

        int iDays=0;
        int iHours=0;
        int iSeconds=0;
        int iMinutes=0;

        int iSystemuptime=0;
        double dSystemuptime=0;
        // Captured before the file is rewritten. Its modification time is when the previous sample
        // was saved, and it is used below as the last time the device was seen up.
        long fileLastModified = file.lastModified();


        try{
            if (uptime_oid != null && uptime_oid.trim().length() > 0) {
                // Auto mode tries the OID marked by the flags and, on failure, falls through to
                // the next one within the same call, so a single call may query up to three OIDs.
                if (uptime_oid.equals("auto")){
                    System.out.println(entity+"::"+"uptime_oid:"+uptime_oid);
                    if (engineOID) {
                        if (runSnmpCmdForOid(snmpEngineUptimeOID)) {
                            uptimeText = rhs[0];
                        } else {
                            baseOID = true;
                            engineOID = false;
                        }
                    }
                    if (baseOID) {
                        if (runSnmpCmdForOid(oid)) {
                            uptimeText = rhs[0];
                        } else {
                            hostSysOID = true;
                            baseOID = false;
                        }
                    }
                    if (hostSysOID) {
                        if (runSnmpCmdForOid(hostSysUptimeOID)) {
                            uptimeText = rhs[0];
                        } else {
                            // All three OIDs failed: reset to the engine OID for the next call and
                            // return with no measures, without reaching anyOidWork, so a device
                            // that has never answered stays under the backoff.
                            hostSysOID = false;
                            engineOID = true;
                            return;
                        }
                    }
                } else if (uptime_oid.equals("engineoid")){
                    System.out.println(entity+"::"+"uptime_oid:"+uptime_oid);
                    // Fixed modes query one OID and return without measures on failure; the flags
                    // are set here so that the parsing below picks the matching format.
                    if (runSnmpCmdForOid(snmpEngineUptimeOID)) {
                        uptimeText = rhs[0];
                        engineOID = true;
                        baseOID  = false;
                        hostSysOID = false;
                    } else {
                        System.out.println(entity+"::"+"No result found for "+uptime_oid);
                        return;
                    }
                } else if (uptime_oid.equals("mib2")) {
                    System.out.println(entity+"::"+"uptime_oid:"+uptime_oid);
                    if (runSnmpCmdForOid(oid)) {
                        uptimeText = rhs[0];
                        baseOID  = true;
                        engineOID = false;
                        hostSysOID = false;
                    } else {
                        System.out.println(entity+"::"+"No result found for "+uptime_oid);
                        return;
                    }
                } else if (uptime_oid.equals("hostresource")) {
                    System.out.println(entity+"::"+"uptime_oid:"+uptime_oid);
                    if (runSnmpCmdForOid(hostSysUptimeOID)) {
                        uptimeText = rhs[0];
                        hostSysOID  = true;
                        engineOID = false;
                        baseOID  = false;
                    } else {
                        System.out.println(entity+"::"+"No result found for "+uptime_oid);
                        return;
                    }
                }
            }
            anyOidWork = true;
            // Parses text replies of the forms this code accepts, such as "3:04:05:06.78" or "2
            // days, 3:04:05.00", into days, hours, minutes and seconds.
            if (baseOID || hostSysOID) {
                StringTokenizer strTok = new StringTokenizer(uptimeText,".");
                // A single dot splits off the fractional part, which is dropped. With no dot, or
                // with several dots, the first piece is kept.
                if(strTok.countTokens()==2) {

                    timeLine = strTok.nextToken();
                    String flag = strTok.nextToken();
                    if(flag!=null) {

                        try {
                            int iFlag = Integer.parseInt(flag);
                        }catch(Exception e) {
                            iSystemuptime = 0;
                        }
                    }else {
                        iSystemuptime = 0;
                    }
                } else {
                    timeLine = strTok.nextToken();
                }

                if(timeLine!=null) {

                    strTok = new StringTokenizer(timeLine,":");
                    // The four-field colon form is days:hours:minutes:seconds, and a field that
                    // fails to parse counts as 0; e.g. "3:04:05:06" gives 3, 4, 5 and 6.
                    if(strTok.countTokens()==4) {

                        days = strTok.nextToken();
                        hours = strTok.nextToken();
                        minutes = strTok.nextToken();
                        seconds = strTok.nextToken();

                        try {
                            iDays = Integer.parseInt(days);
                        }catch(Exception e) {
                        }

                        try {
                            iHours = Integer.parseInt(hours);
                        }catch(Exception e) {
                        }

                        try {
                            iMinutes = Integer.parseInt(minutes);
                        }catch(Exception e) {
                        }

                        try {
                            iSeconds = Integer.parseInt(seconds);
                        }catch(Exception e) {
                        }
                    } else {
                        // Word form expects number-unit pairs such as "3 days 4 hours", and may
                        // carry an hh:mm:ss token. A trailing token without a unit is ignored.
                        StringTokenizer st = new StringTokenizer(timeLine);
                        ArrayList tokenList = new ArrayList();
                        while (st.hasMoreTokens())
                            tokenList.add(st.nextToken());

                        // E.g. "2 days, 3:04:05" tokenises to "2", "days," and "3:04:05". Because
                        // "days," starts with day, iDays=2 and j skips the unit; the three-part
                        // token then sets 3, 4 and 5.
                        for (int j = 0; j < tokenList.size(); j++) {
                            // A token with exactly three colon-separated parts sets hours, minutes
                            // and seconds. If a later part fails to parse, the parts already
                            // assigned stay set.
                            String[] hms = ((String)tokenList.get(j)).split(":");
                            if (hms.length == 3) {
                                try {
                                    iHours = Integer.parseInt(hms[0].trim());
                                    iMinutes = Integer.parseInt(hms[1].trim());
                                    iSeconds = Integer.parseInt(hms[2].trim());
                                }catch(Exception e) {}
                                continue;
                            }
                            if (j + 1 >= tokenList.size()) {
                                break;
                            }
                            String unit = (String)tokenList.get(j+1);
                            if (unit.startsWith("day")) {
                                try {
                                    iDays = Integer.parseInt((String)(tokenList.get(j)));

                                }catch(Exception e) {}

                                // Skips the unit token so the next pass doesn't read it as a
                                // number.
                                j++;
                            } else if (unit.startsWith("hour")) {
                                try {
                                    iHours = Integer.parseInt((String)(tokenList.get(j)));
                                }catch(Exception e) {}
                                j++;
                            } else if (unit.startsWith("min")) {
                                try {
                                    iMinutes = Integer.parseInt((String)(tokenList.get(j)));
                                }catch(Exception e) {}
                                j++;
                            } else if (unit.startsWith("sec")) {
                                try {
                                    iSeconds = Integer.parseInt((String)(tokenList.get(j)));
                                }catch(Exception e) {}
                                j++;
                            }
                        }
                    }
                }
                // E.g. 3 days, 4 hours, 5 minutes and 6 seconds gives 259200 + 14400 + 300 + 6 =
                // 273906 seconds.
                dSystemuptime = (iDays*86400) + (iHours*3600) + (iMinutes*60) + iSeconds; //convert into seconds
            } else {
                try{
                    // The engine reply is taken as a whole number of seconds. Text that isn't an
                    // integer, or a non-positive value, leaves the uptime at 0.
                    if(uptimeText != null && uptimeText.length() > 0) {
                        iSystemuptime = Integer.parseInt(uptimeText);
                    }
                } catch (Exception ex) {
                    iSystemuptime = 0;
                }
                if(iSystemuptime>0) {
                    dSystemuptime = iSystemuptime;
                } else {
                    dSystemuptime=0;
                }
            }
        } catch (Exception e) {
            // Any failure in fetching or parsing is printed and leaves dSystemuptime at 0, which
            // the next check turns into error measures.
            e.printStackTrace();
        }

        // No positive uptime: three -5 values are reported, the saved file is left untouched and
        // currSysuptime is cleared.
        if(dSystemuptime<= 0){
            currSysuptime=0; //For Error Condition
            measures.add(new Double(-5));
            measures.add(new Double(-5));
            measures.add(new Double(-5));
            this.addNewMeasure(measures);
            return;
        }

        // The two no-file branches differ only in their message, since currSysuptime is 0 on an
        // instance's first success or after an error run. Without a saved value, the restart
        // judgement falls to checkFileNotExists.
        if (currSysuptime == 0 && !file.exists() ) {
            currSysuptime = dSystemuptime;
            System.out.println("[DeviceUptimeTest] called at very first Time[" + currSysuptime + "]");
            checkFileNotExists();
            return;
        } else if (!file.exists() ) {
            currSysuptime = dSystemuptime;
            System.out.println("[DeviceUptimeTest] called when there is no file[" + currSysuptime + "]");
            checkFileNotExists();
            return;
        } else {
            currSysuptime = dSystemuptime;
            // readDoubleFromFile gives 0 for an unreadable or empty file and -5 if the file is
            // gone, so only a positive value is used as the previous uptime.
            prevSysuptime = readDoubleFromFile();
            if (prevSysuptime > 0 ) {
                // A drop in uptime means a restart, but when EgMainAgent.TIME_OUT_UPTIME is not -1
                // the new uptime must also be at most that many seconds. E.g. previous 86400,
                // current 300 and TIME_OUT_UPTIME -1 count as a restart.
                if ( currSysuptime < prevSysuptime
                        && (EgMainAgent.TIME_OUT_UPTIME == -1
                        || currSysuptime <= EgMainAgent.TIME_OUT_UPTIME)  ) {

                    measures.add(new Double(1)); //Number of Down Outage
                    measures.add(new Double(currSysuptime)); //in seconds
                    double diffmins=currSysuptime/60;
                    measures.add(new Double(diffmins)); //in minutes

                    SimpleDateFormat sdf=new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                    String startTime=null;
                    String endTime=null;
                    String diffTimeInMins=null;
                    String maintenancePeriod=null;
                    long diffTime=0;
                    long tmpCurTime=0;
                    long tmpStartTime=0;
                    String startDate="";
                    String endDate="";

                    long curTime=System.currentTimeMillis();

                    // Manager-time mode keeps the same elapsed intervals but anchors them on
                    // dateInfo.egetUTCDate. The last-seen time is that clock minus the file's age,
                    // and the boot time is that clock minus the uptime.
                    if(isReportMgrTime){
                            long curUTime=dateInfo.egetUTCDate();
                            long newUTime=curUTime-(curTime-fileLastModified);
                            startDate=dateInfo.egetDate(newUTime);
                            tmpCurTime=newUTime;
                            long lastUTime=dateInfo.egetUTCDate()-(long)currSysuptime*1000;
                            tmpStartTime=lastUTime;
                            endDate=dateInfo.egetDate(lastUTime);
                    }
                    else
                    {
                            tmpCurTime=fileLastModified;
                            startDate=sdf.format(new Date(fileLastModified));
                            long lastTime=curTime-(long)currSysuptime*1000;
                            tmpStartTime=lastTime;
                            endDate=sdf.format(new Date(lastTime));
                    }

                    // Gap from the last saved sample to the boot time. E.g. file written at
                    // 10:00:00, now 10:15:00 and uptime 300 s: boot at 10:10:00, gap 600000 ms,
                    // duration 10.0 minutes. A non-positive gap leaves ddLine as it was.
                    diffTime=tmpStartTime-tmpCurTime;
                    if(diffTime>0){
                        double diToMins=diffTime/1000.0/60;
                        maintenancePeriod="No";
                        // The row's last field records whether checkMaintenance returns true at
                        // this moment.
                        if(checkMaintenance()){
                            maintenancePeriod="Yes";
                        }
                        startTime=startDate;
                        endTime=endDate;
                        // Minutes are rounded to four places with the inherited round.
                        diffTimeInMins=round(diToMins, 4)+"";
                        ddLine=startTime+fieldSep+endTime+fieldSep+diffTimeInMins+fieldSep+maintenancePeriod;
                    }

                } else {

                    measures.add(new Double(0)); //Number of Down Outage

                    // A drop reaches this line only when TIME_OUT_UPTIME rejected it as a restart,
                    // and then the full uptime is reported. Otherwise the value is the uptime
                    // gained since the last sample, e.g. 1300 - 1000 = 300 seconds.
                    if (currSysuptime < prevSysuptime)
                        measures.add(new Double(currSysuptime )); //in seconds
                    else
                        measures.add(new Double(currSysuptime - prevSysuptime )); //in seconds

                    double diffmins=currSysuptime/60;
                    measures.add(new Double(diffmins)); //in minutes
                }
                // The file is rewritten on every reporting run because the next run reads both its
                // value and its modification time as the last-seen sample.
                prevSysuptime = currSysuptime;
                writeDoubleToFile(currSysuptime);
                this.addNewMeasure(measures);

            } else {
                // The previous value was 0 or -5, so the case is handled as if no file existed.
                System.out.println("[DeviceUptimeTest] read file having some issues!!!. So going to checkc the current time with measure period.");
                currSysuptime = dSystemuptime;
                checkFileNotExists();
                return;
            }
        }
    }

    /**
     * Decides a restart from the current uptime alone when no previous uptime is available,
     * reports the three measures and saves the uptime so the next run has a baseline.
     */
    private void checkFileNotExists(){
        try {
            // E.g. a measurePeriod of 300000 gives 300, so with TIME_OUT_UPTIME -1 an uptime of
            // 120 seconds counts as a restart.
            long measureTime = measurePeriod / 1000;
            // With TIME_OUT_UPTIME -1 the second test can never hold for a positive uptime, so
            // only the measure-period test applies; otherwise any uptime up to TIME_OUT_UPTIME
            // counts.
            if ((currSysuptime > 0 && currSysuptime < measureTime &&
                    EgMainAgent.TIME_OUT_UPTIME == -1) ||
                            currSysuptime <= EgMainAgent.TIME_OUT_UPTIME) {

                measures.add(new Double(1)); //Number of Down Outage
                measures.add(new Double(currSysuptime)); //in seconds
                double diffmins = currSysuptime / 60;
                measures.add(new Double(diffmins)); //in minutes

                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

                String startTime = null;
                String endTime = null;
                String diffTimeInMins = null;
                String maintenancePeriod = null;
                long diffTime = 0;
                long tmpCurTime = 0;
                long tmpStartTime = 0;
                String startDate = "";
                String endDate = "";
                long curTime=System.currentTimeMillis();
                if (isReportMgrTime) {
                    long curUTime = dateInfo.egetUTCDate();
                    long currTime = curUTime-curTime;
                    String currDate = dateInfo.egetDate(currTime);
                    tmpCurTime = currTime;
                    long lastUTime = dateInfo.egetUTCDate() - (long) currSysuptime * 1000;
                    tmpStartTime = lastUTime;
                    startDate = dateInfo.egetDate(lastUTime);
                } else {
                    long currTime = curTime;
                    String currDate = sdf.format(new Date(currTime));
                    tmpCurTime = currTime;
                    long lastTime = curTime - (long) currSysuptime * 1000;
                    tmpStartTime = lastTime;
                    startDate = sdf.format(new Date(lastTime));
                }

                // The row uses the boot time as both start and end with a fixed 0.00 duration, and
                // it is built only when diffTime is positive.
                diffTime = tmpStartTime - tmpCurTime;
                if (diffTime > 0) {
                    double diToMins = diffTime / 1000.0 / 60;
                    maintenancePeriod = "No";
                    if (checkMaintenance()) {
                        maintenancePeriod = "Yes";
                    }
                    startTime = startDate;
                    endTime = startDate;
                    diffTimeInMins = "0.00";
                    ddLine = startTime + fieldSep + endTime + fieldSep + diffTimeInMins + fieldSep + maintenancePeriod;
                }

                // Saving the uptime gives the next computeMeasures a file to compare against, so
                // later runs take the normal comparison path once the write succeeds.
                prevSysuptime = currSysuptime;
                writeDoubleToFile(currSysuptime);
                this.addNewMeasure(measures);
            } else {
                // No restart judged: outage count 0, seconds reported as -5 since there is no
                // previous sample to subtract, and minutes taken from the current uptime.
                measures.add(new Double(0));
                measures.add(new Double(-5));
                double diffmins = currSysuptime / 60;
                measures.add(new Double(diffmins)); //in minutes
                this.addNewMeasure(measures);
                writeDoubleToFile(currSysuptime);
            }
        } catch (Exception e){
            // Failures go to the agent error log under the entity name instead of being printed.
            String trace = EgInstallInfo.getStackTraceAsString(e);
            this.logToErrorFile("ERROR",entity,trace);

        }
    }

    /**
     * Returns value times a factor from 0.7 to 1.3, if EgMainAgent.getRandom yields a fraction
     * from 0 to 1; e.g. 900000 gives 630000 to 1170000.
     */
    private long getRandom(double value) {
        double d1 = value * 1.3;
        double d2 = value * 0.7;
        return (long)(d2 + EgMainAgent.getRandom() * (d1 - d2));
    }

    /**
     * Overwrites the file with the uptime as an 8-byte DataOutputStream double, which
     * readDoubleFromFile reads back. Errors are printed, and the stream is closed if it was opened
     * and then cleared.
     */
    private void writeDoubleToFile(double snmpAgentRunningsince) {
        try {
            dos = new DataOutputStream(new FileOutputStream(file));
            dos.writeDouble(snmpAgentRunningsince);
            dos.flush();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dos.close();
            } catch (Exception closeEx) {}

            dos = null;
        }

    }

    /**
     * Returns the saved uptime, -5.0 if the file is absent, or 0 if reading fails, e.g. on an
     * empty or truncated file where readDouble hits the end of the stream.
     */
    private double readDoubleFromFile() {
        double readDoubleFromFile = 0;

        try {
            if (file.exists()) {
                dis = new DataInputStream(new FileInputStream(file));
                readDoubleFromFile = dis.readDouble();
            } else {
                readDoubleFromFile = -5.0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                dis.close();
            } catch (Exception closeEx) {}

            dis = null;
        }

        return readDoubleFromFile;
    }

    /**
     * Resets ddLine to empty, discarding the last restart's detail row.
     */
    public void freeTest(){
        this.ddLine=new String();
    }

    /**
     * Runs a single sample from the command line with an empty measure table.
     */
    public static void main(String[] args) {
        DeviceUptimeTest mt = new DeviceUptimeTest(args);
        Hashtable metaParams = new Hashtable();
        mt.computeMeasures(metaParams);
    }
}
