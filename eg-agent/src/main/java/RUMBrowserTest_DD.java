/*
 * Turns browser real-user-monitoring data held by a RUMBrowserTest into diagnosis rows, adds them
 * with the inherited addLine and then sends them with uploadResults. Each public method casts the
 * passed EgTest to RUMBrowserTest and reads its data from there. The six category methods (All,
 * Slow, Error, Satisfied, Tolerating, Frustrated) only ask isDDAvailable for a category key and,
 * when it answers true, upload one DUMMY row. The two percentage methods build real rows, either
 * from the new collector (JSON beacons or a GUID-to-timing map) or from the old collector (lists
 * of string columns). Apdex_Score_dd uploads and empties the test's session-to-user mapping; every
 * other method calls it first, except Percentage_Normal_dd, which calls it only on its
 * old-collector path once data is found.
 */
import com.eg.RUMBeacon;
import com.fasterxml.jackson.databind.JsonNode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class RUMBrowserTest_DD extends EgTest_DD {

    /**
     * Holds the result of the most recent uploadResults call made by any method of this instance,
     * so each upload overwrites it; within this class it is only read by the debug log in
     * Apdex_Score_dd.
     */
    boolean uploadStatus = false;

    /**
     * Input pattern for old-collector request times in Percentage_Slow_dd; a parsed value is
     * written back in the dd/MM/yyyy HH:mm:ss pattern, so only the field order and separators
     * change and the time itself does not.
     */
    private static final String myDatePattern = "yyyy-MM-dd HH:mm:ss";

    public RUMBrowserTest_DD(String entity) {
        super(entity);
    }

    /**
     * Handles the All category: first uploads any pending session-to-user rows, then asks the
     * RUMBrowserTest whether diagnosis exists for the key "All:" plus the derived info text, and
     * only then adds one DUMMY row and uploads it under this method's measure; when the check is
     * false nothing is uploaded for this measure.
     */
    public void Page_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        // Trace log of every string argument, tab-separated, so a call can be matched with its
        // upload in the logs; the test object is not logged.
        EgRUMBase.logger.trace(new StringBuilder().append("[")
                .append(reportingName)
                .append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName)
                .append(" \t ")
                .append("measureName=")
                .append(measureName)
                .append(" \t ")
                .append("targetHost=")
                .append(targetHost)
                .append(" \t ")
                .append("reportingName=")
                .append(reportingName)
                .append(" \t ")
                .append("portNo=")
                .append(portNo)
                .append(" \t ")
                .append("siteName=")
                .append(siteName)
                .append(" \t ")
                .append("info=")
                .append(info)
                .append(" \t ")
                .append("msmtHost=")
                .append(msmtHost)
                .append(" \t ")
                .append("msmtTime=")
                .append(msmtTime)
                .append(" \t ")
                .append("state=")
                .append(state)
                .append(" \t ")
                .toString());

        // cast of Test Object for availability of Debug Data
        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        // Runs before the category check, so pending session-to-user rows go out under the fixed
        // measure name Apdex_Score even when this category has no diagnosis; the call is outside
        // the try block below, so anything it throws reaches the caller instead of this method's
        // handler.
        Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                siteName, info, msmtHost, msmtTime, state, test);
        // tempInfo stays empty for null, empty or plus-free info, which makes the key just "All:".
        String tempInfo = "";
        if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
            // Drops only the first character, wherever the plus is: "+home" gives "home" and the
            // key "All:home", while "a+b" gives "+b".
            tempInfo = info.substring(1); 
        }
        try {
            // isDDAvailable is evaluated here for the log and again in the if below, so the logged
            // value and the tested value come from two separate calls.
            EgRUMBase.logger.debug(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] isDDAvailable= ")
                    .append(tt_dd.isDDAvailable("All:" + tempInfo))
                    .toString());
            if (tt_dd.isDDAvailable("All:" + tempInfo)) {
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD is available for measure=")
                        .append(measureName)
                        .append(", sending dummy")
                        .toString());
                // The only row this method adds, and it is added just before the uploadResults
                // call below; no collector data is read for this category.
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                        msmtTime, state);
                // Reached whenever uploadResults returns without throwing; the returned status
                // goes into uploadStatus but is not checked, so this message is logged even when
                // the status is false.
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD line sent successfully for measure=")
                        .append(measureName)
                        .toString());
            }
        } catch (Exception ex) {
            // Failures from the availability check, addLine or the upload are logged at error
            // level with the message only, and at trace level with the stack trace; the method
            // then returns normally.
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Page request DD : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Page request DD : ")
                    .toString(), ex);
        }
    }

    /**
     * Same flow as Page_Requests_dd for the Slow category, with the key "Slow:" plus the derived
     * info text.
     */
    public void Slow_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        EgRUMBase.logger.trace(new StringBuilder().append("[")
                .append(reportingName)
                .append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName)
                .append(" \t ")
                .append("measureName=")
                .append(measureName)
                .append(" \t ")
                .append("targetHost=")
                .append(targetHost)
                .append(" \t ")
                .append("reportingName=")
                .append(reportingName)
                .append(" \t ")
                .append("portNo=")
                .append(portNo)
                .append(" \t ")
                .append("siteName=")
                .append(siteName)
                .append(" \t ")
                .append("info=")
                .append(info)
                .append(" \t ")
                .append("msmtHost=")
                .append(msmtHost)
                .append(" \t ")
                .append("msmtTime=")
                .append(msmtTime)
                .append(" \t ")
                .append("state=")
                .append(state)
                .append(" \t ")
                .toString());

        // The cast is outside the try block, so a test object that is not a RUMBrowserTest makes
        // this method throw ClassCastException to its caller.
        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                siteName, info, msmtHost, msmtTime, state, test);
        String tempInfo = "";
        // Same derivation as in Page_Requests_dd: info "+home" gives the key "Slow:home", and info
        // without a plus gives "Slow:".
        if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
            tempInfo = info.substring(1);
        }
        try {
            EgRUMBase.logger.debug(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] isDDAvailable= ")
                    .append(tt_dd.isDDAvailable("Slow:" + tempInfo))
                    .toString());
            if (tt_dd.isDDAvailable("Slow:" + tempInfo)) {
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD is available for measure=")
                        .append(measureName)
                        .append(", sending dummy")
                        .toString());
                // One fixed DUMMY row is added only when diagnosis is available, and the upload
                // right after it sends this measure.
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                        msmtTime, state);
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD line sent successfully for measure=")
                        .append(measureName)
                        .toString());
            }
        } catch (Exception ex) {
            // The error and trace messages name the Slow category so that failures can be told
            // apart from the other category methods.
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Slow request DD : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Slow request DD : ")
                    .toString(), ex);
        }
    }

    /**
     * Same flow as Page_Requests_dd for the Error category, with the key "Error:" plus the derived
     * info text.
     */
    public void Error_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        EgRUMBase.logger.trace(new StringBuilder().append("[")
                .append(reportingName)
                .append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName)
                .append(" \t ")
                .append("measureName=")
                .append(measureName)
                .append(" \t ")
                .append("targetHost=")
                .append(targetHost)
                .append(" \t ")
                .append("reportingName=")
                .append(reportingName)
                .append(" \t ")
                .append("portNo=")
                .append(portNo)
                .append(" \t ")
                .append("siteName=")
                .append(siteName)
                .append(" \t ")
                .append("info=")
                .append(info)
                .append(" \t ")
                .append("msmtHost=")
                .append(msmtHost)
                .append(" \t ")
                .append("msmtTime=")
                .append(msmtTime)
                .append(" \t ")
                .append("state=")
                .append(state)
                .append(" \t ")
                .toString());

        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        // Declared before the Apdex call here, unlike in the sibling methods; the order does not
        // matter because Apdex_Score_dd does not read it.
        String tempInfo = "";
        Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                siteName, info, msmtHost, msmtTime, state, test);
        if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
            tempInfo = info.substring(1);
        }
        try {
            EgRUMBase.logger.debug(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] isDDAvailable= ")
                    .append(tt_dd.isDDAvailable("Error:" + tempInfo))
                    .toString());
            // For info "+checkout" this checks the key "Error:checkout"; a false answer skips both
            // the DUMMY row and the upload.
            if (tt_dd.isDDAvailable("Error:" + tempInfo)) {
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD is available for measure=")
                        .append(measureName)
                        .append(", sending dummy")
                        .toString());
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                        msmtTime, state);
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD line sent successfully for measure=")
                        .append(measureName)
                        .toString());
            }
        } catch (Exception ex) {
            // Caught failures end the method normally; callers get no signal besides the logs and
            // uploadStatus.
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Error request DD : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Error request DD : ")
                    .toString(), ex);
        }
    }

    /**
     * Same flow as Page_Requests_dd for the Satisfied category, with the key "Satisfied:" plus the
     * derived info text.
     */
    public void Satisfied_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        EgRUMBase.logger.trace(new StringBuilder().append("[")
                .append(reportingName)
                .append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName)
                .append(" \t ")
                .append("measureName=")
                .append(measureName)
                .append(" \t ")
                .append("targetHost=")
                .append(targetHost)
                .append(" \t ")
                .append("reportingName=")
                .append(reportingName)
                .append(" \t ")
                .append("portNo=")
                .append(portNo)
                .append(" \t ")
                .append("siteName=")
                .append(siteName)
                .append(" \t ")
                .append("info=")
                .append(info)
                .append(" \t ")
                .append("msmtHost=")
                .append(msmtHost)
                .append(" \t ")
                .append("msmtTime=")
                .append(msmtTime)
                .append(" \t ")
                .append("state=")
                .append(state)
                .append(" \t ")
                .toString());

        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                siteName, info, msmtHost, msmtTime, state, test);
        String tempInfo = "";
        if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
            tempInfo = info.substring(1);
        }
        try {
            EgRUMBase.logger.debug(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] isDDAvailable= ")
                    .append(tt_dd.isDDAvailable("Satisfied:" + tempInfo))
                    .toString());
            // For null or plus-free info this checks the bare key "Satisfied:".
            if ( tt_dd.isDDAvailable("Satisfied:" + tempInfo)) {
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD is available for measure=")
                        .append(measureName)
                        .append(", sending dummy")
                        .toString());
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                        msmtTime, state);
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD line sent successfully for measure=")
                        .append(measureName)
                        .toString());
            }
        } catch (Exception ex) {
            // Logs the message at error level; the stack trace goes only to the trace log below.
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Satisfied request DD : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Satisfied request DD : ")
                    .toString(), ex);
        }
    }

    /**
     * Same flow as Page_Requests_dd, but the category key prefix is "Tolerating:", which differs
     * from the method name.
     */
    public void Tolerated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        EgRUMBase.logger.trace(new StringBuilder().append("[")
                .append(reportingName)
                .append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName)
                .append(" \t ")
                .append("measureName=")
                .append(measureName)
                .append(" \t ")
                .append("targetHost=")
                .append(targetHost)
                .append(" \t ")
                .append("reportingName=")
                .append(reportingName)
                .append(" \t ")
                .append("portNo=")
                .append(portNo)
                .append(" \t ")
                .append("siteName=")
                .append(siteName)
                .append(" \t ")
                .append("info=")
                .append(info)
                .append(" \t ")
                .append("msmtHost=")
                .append(msmtHost)
                .append(" \t ")
                .append("msmtTime=")
                .append(msmtTime)
                .append(" \t ")
                .append("state=")
                .append(state)
                .append(" \t ")
                .toString());

        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                siteName, info, msmtHost, msmtTime, state, test);
        String tempInfo = "";
        if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
            tempInfo = info.substring(1);
        }
        try {
            EgRUMBase.logger.debug(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] isDDAvailable= ")
                    .append(tt_dd.isDDAvailable("Tolerating:" + tempInfo))
                    .toString());
            // For info "+home" this checks the key "Tolerating:home".
            if (tt_dd.isDDAvailable("Tolerating:" + tempInfo)) {
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD is available for measure=")
                        .append(measureName)
                        .append(", sending dummy")
                        .toString());
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                        msmtTime, state);
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD line sent successfully for measure=")
                        .append(measureName)
                        .toString());
            }
        } catch (Exception ex) {
            // The log text uses "Tolerated" while the lookup key uses "Tolerating:", so searching
            // the logs needs the former.
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Tolerated request DD : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Tolerated request DD : ")
                    .toString(), ex);
        }
    }

    /**
     * Same flow as Page_Requests_dd for the Frustrated category, with the key "Frustrated:" plus
     * the derived info text.
     */
    public void Frustrated_Requests_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        EgRUMBase.logger.trace(new StringBuilder().append("[")
                .append(reportingName)
                .append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName)
                .append(" \t ")
                .append("measureName=")
                .append(measureName)
                .append(" \t ")
                .append("targetHost=")
                .append(targetHost)
                .append(" \t ")
                .append("reportingName=")
                .append(reportingName)
                .append(" \t ")
                .append("portNo=")
                .append(portNo)
                .append(" \t ")
                .append("siteName=")
                .append(siteName)
                .append(" \t ")
                .append("info=")
                .append(info)
                .append(" \t ")
                .append("msmtHost=")
                .append(msmtHost)
                .append(" \t ")
                .append("msmtTime=")
                .append(msmtTime)
                .append(" \t ")
                .append("state=")
                .append(state)
                .append(" \t ")
                .toString());

        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                siteName, info, msmtHost, msmtTime, state, test);
        String tempInfo = "";
        if (info != null && info.length() > 0 && info.indexOf("+") > -1) {
            tempInfo = info.substring(1);
        }
        try {
            EgRUMBase.logger.debug(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] isDDAvailable= ")
                    .append(tt_dd.isDDAvailable("Frustrated:" + tempInfo))
                    .toString());
            // A false answer ends the method after the Apdex upload, without a DUMMY row or an
            // upload for this measure.
            if (tt_dd.isDDAvailable("Frustrated:" + tempInfo)) {
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD is available for measure=")
                        .append(measureName)
                        .append(", sending dummy")
                        .toString());
                addLine("DUMMY");
                uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                        msmtTime, state);
                EgRUMBase.logger.debug(new StringBuilder().append("[")
                        .append(reportingName)
                        .append("][ RUMBrowserTest_DD ] DD line sent successfully for measure=")
                        .append(measureName)
                        .toString());
            }
        } catch (Exception ex) {
            // Catches only what is thrown inside the try block; the cast and the Apdex call above
            // are outside it.
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Frustrated request DD : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Frustrated request DD : ")
                    .toString(), ex);
        }
    }

    /**
     * Builds real slow-request rows: new-collector JSON beacons are converted and formatted by the
     * RUMBrowserTest, old-collector rows are copied column by column with the request time
     * reformatted; all rows are then sent in a single upload, and no upload happens when there is
     * no data.
     */
    public void Percentage_Slow_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName).append(" \t ")
                .append("measureName=").append(measureName).append(" \t ")
                .append("targetHost=").append(targetHost).append(" \t ")
                .append("reportingName=").append(reportingName).append(" \t ")
                .append("portNo=").append(portNo).append(" \t ")
                .append("siteName=").append(siteName).append(" \t ")
                .append("info=").append(info).append(" \t ")
                .append("msmtHost=").append(msmtHost).append(" \t ")
                .append("msmtTime=").append(msmtTime).append(" \t ")
                .append("state=").append(state).append(" \t ").toString());

        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        // Pending session-to-user rows are uploaded first, even when the data checks below return
        // early.
        Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                siteName, info, msmtHost, msmtTime, state, test);
        // Both formatters are created per call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat mySDF = new java.text.SimpleDateFormat(myDatePattern, java.util.Locale.US);
        SimpleDateFormat finalFormat = new java.text.SimpleDateFormat("dd/MM/yyyy HH:mm:ss", java.util.Locale.US);
        String infoName = "";
        // Takes the text after the first plus: "x+home" gives "home"; null or plus-free info
        // leaves it empty. This is a different rule from the category methods, which drop only the
        // first character.
        if (info != null && info.indexOf("+") > -1) {
            infoName = info.substring(info.indexOf("+") + 1);
        }

        // New collector: fetch and process the JSON beacons
        if (tt_dd.isDataFromNewCollector()) {
            // The new-collector lookup is keyed by reportingName, not by infoName.
            ArrayList slowDD = tt_dd.newDDData(reportingName);
            if (slowDD == null || slowDD.size() == 0) {
                // Returning here skips the upload for this measure completely.
                return;
            }
            for (int i = 0; i < slowDD.size(); i++) {
                try {
                    // Each element is expected to be a JsonNode; a failed cast is caught below and
                    // affects only this element.
                    JsonNode rumBeaconJson = (JsonNode) slowDD.get(i);
                    // Convert the JSON beacon into a RUMBeacon for further processing
                    RUMBeacon rumBeacon = tt_dd.convertToRumBeacon(rumBeaconJson);
                    // A beacon that converts to null is skipped without a log entry.
                    if (rumBeacon != null) {
                        String pageName = rumBeacon.getPgnm();
                        // Page names longer than 512 characters are escaped and truncated to 512
                        if (pageName != null && pageName.length() > 512) {
                            // Apostrophes become &#39; only for names over 512 characters, before
                            // cutting; a 600-character name without apostrophes keeps its first
                            // 509 characters plus "...", which is 512 characters in total.
                            pageName = findAndReplace(pageName, "'", "&#39;");
                            pageName = pageName.substring(0, 509).concat("...");
                        }
                        // Convert the beacon into a DD row
                        StringBuffer buffer = tt_dd.getRumData(rumBeacon, pageName, reportingName, fieldSep, 34);
                        // The row layout comes from getRumData; a null or empty buffer adds
                        // nothing for this beacon.
                        if (buffer != null && buffer.length() > 0) {
                            String finalStringDD = buffer.toString();
                            // endsWith being true means lastIndexOf finds that final separator, so
                            // exactly one trailing separator is removed: with separator S, "aSbS"
                            // becomes "aSb".
                            if (finalStringDD.endsWith(fieldSep)) {
                                // drop the trailing field separator
                                finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
                            }
                            addLine(finalStringDD);
                        }
                    }
                } catch (Exception e) {
                    // Per-beacon catch: a failing beacon is logged and skipped, and the loop
                    // continues with the next one.
                    EgRUMBase.logger.error("[{}][ RUMBrowserTest_DD ] Error in sending DD for measure {}, {}",
                            reportingName, measureName, e.getMessage());
                    EgRUMBase.logger.trace("[{}][ RUMBrowserTest_DD ] Error in sending DD for measure {}, {}",
                            reportingName, measureName, e);
                }
            }
        } else  // Old Collector case!
        {
            // The old-collector lookup is keyed by infoName, the text after the plus.
            ArrayList slowDD = tt_dd.getDDData(infoName);
            if (slowDD == null || slowDD.size() == 0) {
                return;
            }
            StringBuffer buffer = null;
            for (int i = 0; i < slowDD.size(); i++) {
                buffer = new StringBuffer();
                // Each element is a list of string columns, written in order with a separator
                // after each.
                ArrayList slowList = (ArrayList) slowDD.get(i);
                String requestTime = "";
                String finalDate = "-";
                for (int j = 0; j < slowList.size(); j++) {
                    // Only column index 9 is rewritten as a date; every other column is appended
                    // unchanged.
                    if (j == 9) {   //convert request time before appending in buffer
                        try {
                            requestTime = (String) slowList.get(j);
                            // A request time in yyyy-MM-dd HH:mm:ss form comes out as dd/MM/yyyy
                            // HH:mm:ss, with day and year swapped and dashes replaced by slashes.
                            Date firstDate = mySDF.parse(requestTime);
                            finalDate = finalFormat.format(firstDate);
                        } catch (Exception e) {
                            // On a parse failure finalDate keeps its initial "-", so the row still
                            // has the same number of columns.
                            EgRUMBase.logger.error(new StringBuilder().append("[")
                                    .append(reportingName)
                                    .append("][ RUMBrowserTest_DD ] Exception while Parsing Date in Percentage slow DD : ")
                                    .append(requestTime)
                                    .toString());
                        }
                        buffer.append(finalDate).append(fieldSep);
                    } else {
                        buffer.append((String) slowList.get(j)).append(fieldSep);
                    }
                }

                // The buffer is never null here; it is empty only when the column list is empty,
                // and then no row is added.
                if (buffer != null && buffer.length() > 0) {
                    String finalStringDD = buffer.toString();
                    if (finalStringDD.endsWith(fieldSep)) {
                        // Removes the single trailing separator, as in the new-collector branch.
                        finalStringDD = finalStringDD.substring(0, finalStringDD.lastIndexOf(fieldSep));
                    }
                    addLine(finalStringDD);
                }
            }
        }
        // One upload covers every row added above; a failure is logged and not retried.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                    msmtTime, state);
        } catch (Exception ex) {
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Percentage slow DD : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error occured in Percentage slow DD : ")
                    .toString(), ex);
        }
    }

    /**
     * Builds resource-timing rows keyed by transaction GUID, from a map on the new collector or
     * from two-column lists on the old collector, then sends them in a single upload; when no data
     * is found it returns without uploading.
     */
    public void Percentage_Normal_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        EgRUMBase.logger.trace(new StringBuilder().append("[").append(reportingName).append("][ RUMBrowserTest_DD ] methodName=")
                .append(methodName).append(" \t ")
                .append("measureName=").append(measureName).append(" \t ")
                .append("targetHost=").append(targetHost).append(" \t ")
                .append("reportingName=").append(reportingName).append(" \t ")
                .append("portNo=").append(portNo).append(" \t ")
                .append("siteName=").append(siteName).append(" \t ")
                .append("info=").append(info).append(" \t ")
                .append("msmtHost=").append(msmtHost).append(" \t ")
                .append("msmtTime=").append(msmtTime).append(" \t ")
                .append("state=").append(state).append(" \t ").toString());

        RUMBrowserTest tt_dd = (RUMBrowserTest) test;
        // Text after the first plus, as in Percentage_Slow_dd; it is used only by the
        // old-collector branch.
        String infoName = "";
        if (info != null && info.indexOf("+") > -1) {
            infoName = info.substring(info.indexOf("+") + 1);
        }

        // New collector: fetch and process the resource timing map
        if (tt_dd.isDataFromNewCollector()) {
            // The new-collector lookup is keyed by reportingName; Apdex_Score_dd is not called
            // anywhere on this branch.
            HashMap resourceMap = tt_dd.newDDResourceData(reportingName);
            if (resourceMap == null || resourceMap.size() == 0) {
                // No resource data means no upload at all for this measure.
                EgRUMBase.logger.trace("[{}][RUMBrowserTest_DD] methodName={} info={} Resource Details NOT AVAILABLE",
                        reportingName, methodName, info);
                return;
            }
            StringBuffer buffer = null;
            // HashMap iteration order is unspecified, so the order of the rows is not fixed.
            Iterator itr = resourceMap.entrySet().iterator();
            while (itr.hasNext()) {
                buffer = new StringBuffer();
                Map.Entry<String, String> element = (Map.Entry<String, String>) itr.next();
                String tran_guid = element.getKey();
                String resourceTimingDetails = element.getValue();
                // "-" or null timing text is skipped; otherwise the replacement cuts from a
                // question mark up to the nearest following ","rsrctyp", so /app.js?v=2","rsrctyp"
                // becomes /app.js","rsrctyp".
                if (resourceTimingDetails != null && !resourceTimingDetails.equals("-")) {
                    // strip query strings from resource names
                    resourceTimingDetails = resourceTimingDetails.replaceAll("\\?.*?\",\"rsrctyp\"", "\",\"rsrctyp\"");
                    // The row is GUID, separator, timing text, separator; unlike
                    // Percentage_Slow_dd, the trailing separator is kept.
                    buffer.append(tran_guid).append(fieldSep);
                    buffer.append(resourceTimingDetails).append(fieldSep);
                    // Always true at this point, because the GUID and separators were just
                    // appended.
                    if (buffer != null && buffer.length() > 0) {
                        addLine(buffer.toString());
                        EgRUMBase.logger.trace("[{}][RUMBrowserTest_DD] methodName={} info={} Resource Details added for GUID : {}",
                                reportingName, methodName, info, tran_guid);
                    }
                } else {
                    // Skipped GUIDs are only traced, so the upload goes ahead with the remaining
                    // rows.
                    EgRUMBase.logger.trace("[{}][RUMBrowserTest_DD] methodName={} info={} Resource Details NOT AVAILABLE for GUID : {}",
                            reportingName, methodName, info, tran_guid);
                }
            }
        } else {
            // The old collector gives a list of rows, each holding the GUID at index 0 and the
            // timing text at index 1.
            ArrayList slowDD = tt_dd.getDDResourceData(infoName);
            if (slowDD == null || slowDD.size() == 0) {
                return;
            }
            // On this branch, pending session-to-user rows are uploaded only after resource data
            // is known to exist.
            Apdex_Score_dd(methodName, "Apdex_Score", targetHost, reportingName, portNo,
                    siteName, info, msmtHost, msmtTime, state, test);
            StringBuffer buffer = null;

            for (int i = 0; i < slowDD.size(); i++) {
                buffer = new StringBuffer();
                ArrayList slowList = (ArrayList) slowDD.get(i);
                String tran_guid = (String) slowList.get(0);
                String resourceTimingDetails = (String) slowList.get(1);
                // No query-string stripping is applied on this branch; "-" or null timing text is
                // skipped.
                if (resourceTimingDetails != null && !resourceTimingDetails.equals("-")) {
                    buffer.append(tran_guid).append(fieldSep);
                    buffer.append(resourceTimingDetails).append(fieldSep);
                    if (buffer != null && buffer.length() > 0) {
                        addLine(buffer.toString());
                    }
                }
            }
        }
        // A single upload covers every row added by whichever branch ran.
        try {
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                    msmtTime, state);
        } catch (Exception ex) {
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error in sending DD for measure ")
                    .append(measureName)
                    .append(" : ")
                    .append(ex.getMessage())
                    .toString());
            EgRUMBase.logger.trace(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("][ RUMBrowserTest_DD ] Error in sending DD for measure ")
                    .append(measureName)
                    .toString(), ex);
        }
    }

    // Uploads the session to user name mapping
    public void Apdex_Score_dd(String methodName, String measureName, String targetHost, String reportingName,
            String portNo, String siteName, String info, String msmtHost, String msmtTime, String state, EgTest test) {
        // The cast is not guarded, so a test object of another type throws ClassCastException to
        // the caller.
        RUMBrowserTest rumBrowserTest = (RUMBrowserTest) test;
        HashMap sessionUserMapping = rumBrowserTest.getUNameSessionMap();

        // nothing to upload
        if (sessionUserMapping == null || sessionUserMapping.isEmpty()) {
            // Returns without adding rows or uploading, and uploadStatus keeps its previous value.
            return;
        }

        // Logs the whole mapping at debug level before it is cleared.
        EgRUMBase.logger.debug(new StringBuilder().append("[")
                .append(reportingName)
                .append("] [ RUMBrowserTest_DD ] sessionUserMapping = ")
                .append(sessionUserMapping)
                .toString());

        Set keys = sessionUserMapping.keySet();
        Iterator itr = keys.iterator();

        while (itr.hasNext()) {
            String sessionString = (String) itr.next();
            // Keys and values are cast to String; a null user name is appended as the text "null"
            // by StringBuffer.
            String userName = (String) sessionUserMapping.get(sessionString);

            StringBuffer recordSB = new StringBuffer();
            // Each row is session, separator, user name, with no trailing separator.
            recordSB.append(sessionString).append(fieldSep)
                    .append(userName);

            addLine(recordSB.toString());
        }

        // Cleared before the upload, so even when the upload fails the same entries are not sent
        // again by the next caller.
        rumBrowserTest.clearUNameSessionMap();
        try {
            // Every caller in this class passes the measure name "Apdex_Score", so these rows
            // always go under that measure rather than the caller's own measure.
            uploadStatus = uploadResults(methodName, measureName, reportingName, portNo, siteName, info, msmtHost,
                    msmtTime, state);
            EgRUMBase.logger.debug(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("] [ RUMBrowserTest_DD ] uploadStatus returns: ")
                    .append(uploadStatus)
                    .toString());
        } catch (Exception e) {
            // Unlike the other methods, this logs the stack trace at error level and does not
            // change uploadStatus when the upload throws.
            EgRUMBase.logger.error(new StringBuilder().append("[")
                    .append(reportingName)
                    .append("] [ RUMBrowserTest_DD ] Error in method: ")
                    .append(methodName)
                    .toString(), e);
        }
    }
}
