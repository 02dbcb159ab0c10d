import com.eg.Base64Coder;
import com.eg.EgDateInfo;
import com.eg.EgInstallInfo;
import com.eg.IniFile;
import com.eg.RUMBeacon;
import com.eg.apm.EgLogbackManager;
import com.eg.apm.util.UrlParamMaskHelper;
import org.slf4j.Logger;
import java.net.URI;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Base for tests that turn RUM beacons into delimited output rows. The masking flags default to
 * false, so IPs and query parameters pass through unchanged unless a subclass or caller turns them
 * on.
 */
public abstract class EgRUMBase extends GenericTest {

    public static final Logger logger = EgLogbackManager.getInstance().getLogger("TEST_LOGGER");

    private boolean publicIPMaskFlag = false;
    private boolean privateIPMaskFlag = false;
    private boolean urlParamsMaskFlag = false;
    private String ipMaskCharValue = "x";

    EgDateInfo dateInfo;
    HashMap sessionMapping = new HashMap();

    /*******************************************************************************************
     * Returns the rum data for specified beacon
     * 
     * @param rumBeacon
     *            Beacon Object
     * @return StringBuffer Rum data
     *******************************************************************************************/
    protected StringBuffer getRumData(RUMBeacon rumBeacon, String pageName, String reportingName, String fieldSep, int mCount) {
        StringBuffer buffer = new StringBuffer();

        String browserDetails = rumBeacon.getBdt();
        String resultArr[] = getBrowserVersion(browserDetails);
        String browser = resultArr[0];
        String browserVersion = resultArr[1];

        boolean isAjax = false;

        if (rumBeacon.isIsaj() || rumBeacon.isFetch()) {
            isAjax = true;
        }

        boolean isAjaxCorrelationEnabled = rumBeacon.isAjaxCorrelationEnabled();

        buffer.append(reportingName).append(fieldSep);
        buffer.append(RUMMeasureCategory.checkVarcharColumnLimit(121, rumBeacon.getPageGroup())).append(fieldSep);
        buffer.append(rumBeacon.getPageType()).append(fieldSep);
        buffer.append(rumBeacon.getDvdt()).append(fieldSep);
        buffer.append(rumBeacon.getOsd()).append(fieldSep);
        buffer.append(browser).append(fieldSep);
        buffer.append(rumBeacon.getCountry()).append(fieldSep);
        buffer.append(rumBeacon.getRegion()).append(fieldSep);
        buffer.append(rumBeacon.getCity()).append(fieldSep);

        String timeStr = rumBeacon.getTimeStr();
        String finalDate = "-";

        try {

            // The formatters are created on every call because SimpleDateFormat is not thread
            // safe. If parsing fails, the column stays "-".
            SimpleDateFormat mySDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            SimpleDateFormat finalFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
            Date firstDate = mySDF.parse(timeStr);
            finalDate = finalFormat.format(firstDate);

        } catch (Exception e) {
            logger.error("[{}][{}] Exception while Parsing Date in Percentage slow DD for Time String {} ",
                    new Object[] { reportingName, entity + "_DD", timeStr });
        }

        buffer.append(finalDate).append(fieldSep);
        buffer.append(rumBeacon.getRgd()).append(fieldSep);

        // Exactly one health label is written: Error takes priority over Slow, and Slow over
        // Healthy. If no page-view count is at least 1, no column is appended, which shifts every
        // later column.
        if (rumBeacon.getErrorPageViews() >= 1) {
            buffer.append("Error").append(fieldSep);
        }
        if (rumBeacon.getSlowPageViews() >= 1 && rumBeacon.getErrorPageViews() == 0) {
            buffer.append("Slow").append(fieldSep);
        }

        if (rumBeacon.getSlowPageViews() == 0 && (rumBeacon.getErrorPageViews() == 0) && (rumBeacon.getNormalPageViews() >= 1)) {
            buffer.append("Healthy").append(fieldSep);
        }

        // The zone's short name follows daylight saving at the current UTC time, not at the
        // beacon's time.
        Date local_date = new Date(dateInfo.egetUTCDate());
        TimeZone timezone = EgDateInfo.getRealTimeZone();

        String timeZoneIDShort = timezone.getDisplayName(timezone.inDaylightTime(local_date), TimeZone.SHORT);

        buffer.append(timeZoneIDShort).append(fieldSep);

        String url = null;

        if (isAjax) {
            url = rumBeacon.getAju();
        } else {
            url = rumBeacon.getUrl();
        }

        // Only the path of the URL is kept for this column. If parsing fails, the whole raw URL is
        // written instead.
        try {
            URL mesUrlObj = new URL(url);
            url = mesUrlObj.getPath();
        } catch (Exception ee) {
            logger.error("[{}][{}] Exception while separating URL string {} from param {}",
                    new Object[] { reportingName, entity + "_DD", url, ee.getMessage() });
            logger.trace("[{}][{}] Exception while separating URL string {} from param {}",
                    new Object[] { reportingName, entity + "_DD", url, ee });
        }

        // Capped at 512 characters: 509 kept plus "...".
        if (url != null && url.length() > 512) {
            url = url.substring(0, 509).concat("...");
        }

        buffer.append(url).append(fieldSep);
        buffer.append(rumBeacon.getRef()).append(fieldSep);
        buffer.append(rumBeacon.getSid()).append(fieldSep);

        // Slow DD Seconds
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getPageLoadTime())))))
                .append(fieldSep);
        // Front End Time Seconds
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFrontEndTime())))))
                .append(fieldSep);

        // For uncorrelated AJAX beacons the render and ready columns are filled from processing
        // and download time instead of the page timings.
        if (isAjax && !isAjaxCorrelationEnabled) {

            // Page Render
            buffer.append(
                    RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentProcessingTime())))))
                    .append(fieldSep);
            // Page Ready
            buffer.append(
                    RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentDownloadTime())))))
                    .append(fieldSep);
        } else {
            // Page Render
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getPageRenderTime())))))
                    .append(fieldSep);
            // Page Ready
            buffer.append(
                    RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentReadyTime())))))
                    .append(fieldSep);
        }

        // Page Downloaded
        buffer.append(
                RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentDownloadTime())))))
                .append(fieldSep);
        // Page Processing
        buffer.append(
                RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentProcessingTime())))))
                .append(fieldSep);
        // First Byte
        buffer.append(
                RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFirstbyteTime())))))
                .append(fieldSep);
        // Server Response Time
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getResponseAvailableTime()))))).append(fieldSep);
        // Server Connection Time
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getServerConnectionTime()))))).append(fieldSep);
        // DNS Lookup

        if (isAjax && !isAjaxCorrelationEnabled) {
            // "-5" marks DNS and TCP as not applicable for uncorrelated AJAX calls. Correlated
            // AJAX calls report real values like page views.
            buffer.append("-5").append(fieldSep);
            // TCP Connect
            buffer.append("-5").append(fieldSep);
        } else {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDnsLookupTime()))))).append(fieldSep);
            // TCP Connect
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getTcpConnectTime()))))).append(fieldSep);
        }

        String clientIp = rumBeacon.getIp();
        String gatewayIp = rumBeacon.getGatewayIp();
        // Masking runs when either flag is set; loopback addresses are left as they are. If the
        // gateway equals the original client IP it reuses the masked client value, so both columns
        // stay consistent instead of being masked twice. tempIP is read with equals, so a null
        // client IP would throw here while masking is on.
        if (publicIPMaskFlag || privateIPMaskFlag) {
            String tempIP = clientIp;
            if (!checkIsIpLocalhost(clientIp))
                clientIp = getMaskedIP(clientIp, ipMaskCharValue);
            if (!checkIsIpLocalhost(gatewayIp)) {
                if (tempIP.equals(gatewayIp)) {
                    gatewayIp = clientIp;
                } else {
                    gatewayIp = getMaskedIP(gatewayIp, ipMaskCharValue);
                }
            }
        }
        buffer.append(clientIp).append(fieldSep); // IP

        buffer.append(browserVersion).append(fieldSep);
        buffer.append(rumBeacon.getCountry_code()).append(fieldSep);
        buffer.append(rumBeacon.getLatitude()).append(fieldSep);
        buffer.append(rumBeacon.getLongitude()).append(fieldSep);
        buffer.append(rumBeacon.getAgt()).append(fieldSep);

        String slowTransactionCutOffValue = getSlowTransactionCutOff();

        buffer.append(slowTransactionCutOffValue).append(fieldSep);
        if (rumBeacon.getSlowPageViews() >= 1 && rumBeacon.getErrorPageViews() == 0) {
            buffer.append(rumBeacon.getSlowPageViews()).append(fieldSep);

        } else {
            buffer.append(0).append(fieldSep);

        }
        // This runs after the Error/Slow/Healthy label and the slow count were written. An "error"
        // status therefore changes only the error count column and the beacon itself; the label
        // above is unaffected. A null status throws.
        if (rumBeacon.getStatus().equalsIgnoreCase("error")) {
            rumBeacon.setErrorPageViews(1);

        }
        buffer.append(rumBeacon.getErrorPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getSatisfiedPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getToleratingPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getFrustratedPageViews()).append(fieldSep);
        buffer.append(rumBeacon.getErr()).append(fieldSep);

        // getIsNav may be a boolean or a string; String.valueOf lets both reach "1" only for
        // "true" in any case.
        String isNav = String.valueOf(rumBeacon.getIsNav());
        if (isNav.equalsIgnoreCase("true")) {
            buffer.append("1").append(fieldSep);
        } else
            buffer.append("0").append(fieldSep);

        String isRsrc = String.valueOf(rumBeacon.getIsRsrc());
        if (isRsrc.equalsIgnoreCase("true")) {
            buffer.append("1").append(fieldSep);
        } else {
            buffer.append("0").append(fieldSep);
        }

        buffer.append(String.valueOf(rumBeacon.getRpgd())).append(fieldSep);
        buffer.append(String.valueOf(rumBeacon.getRbgd())).append(fieldSep);
        buffer.append(gatewayIp).append(fieldSep);

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getSslHandshakeTime()))))).append(fieldSep);

        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append("-5").append(fieldSep);// app Cache
            buffer.append("-5").append(fieldSep);// Redirection
            buffer.append("-5").append(fieldSep);// Browser Wait Time
        } else {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getAppCacheTime()))))).append(fieldSep);// app
            // Cache
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getRedirectionTime()))))).append(fieldSep);// Redirection
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getBrowserWaitTime()))))).append(fieldSep);// Browser
        }

        buffer.append(rumBeacon.getBtgd()).append(fieldSep);
        buffer.append(rumBeacon.getBtno()).append(fieldSep);
        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getBtet()))))).append(fieldSep);

        String sessionId = rumBeacon.getSid();
        String btmSessionId;

        String userName = "-";

        if (sessionId != null) {
            int pipe_index = sessionId.indexOf("||");
            // Only ids shaped "<base64>||<node>" with the separator past position 0 are parsed;
            // any other sid leaves userName as "-" and sessionMapping untouched.
            if (pipe_index > 0) {
                String sessionString = sessionId.substring(0, pipe_index);
                String btmNodeId = sessionId.substring(pipe_index + 2);

                btmSessionId = Base64Coder.decodeString(sessionString);

                if (btmNodeId != null) {
                    if (btmNodeId.startsWith("[")) {
                        btmNodeId = btmNodeId.substring(1);
                    }

                    if (btmNodeId.endsWith("]")) {
                        btmNodeId = btmNodeId.substring(0, btmNodeId.length() - 1);
                    }

                }

                // The decoded session string may carry a user name after "#|#". The id keeps the
                // text before the first marker, and the user name is taken after the last marker,
                // so "abc#|#x#|#bob" gives id "abc" and user "bob". The check is > 0, so a marker
                // at position 0 is not split.
                if (btmSessionId.indexOf("#|#") > 0) {
                    String btmSessionIdParsed = btmSessionId.substring(0, btmSessionId.indexOf("#|#"));
                    userName = btmSessionId.substring(btmSessionId.lastIndexOf("#|#") + 3);
                    btmSessionId = btmSessionIdParsed;
                } // end if

                // Ids longer than 43 characters keep the first 7 characters plus everything from
                // index 43 on, dropping the middle 36. For a 50 character id the result is 7 + 7 =
                // 14 characters, followed by "||" and the node id. An id of "-" maps to an empty
                // session key.
                if (btmSessionId.length() > 43) {
                    String sessionIDStart = btmSessionId.substring(0, 7);
                    String sessionIDend = btmSessionId.substring(43);
                    sessionId = sessionIDStart + sessionIDend + "||" + btmNodeId;
                } else if (!btmSessionId.equals("-")) {
                    sessionId = btmSessionId + "||" + btmNodeId;
                } else {
                    sessionId = "";
                } // end if..else

                if (userName != null && !userName.equals("-")) {
                    boolean isUserNameEncoded = isUrlEncoded(userName);
                    if (isUserNameEncoded) {
                        userName = decodeUrl(userName);
                    }

                    // The first non-empty user name seen for a session is kept and never
                    // overwritten. Later beacons of that session without a user name reuse it
                    // through the else branch, so the order beacons arrive in decides which name
                    // sticks.
                    if (sessionMapping != null && !sessionMapping.containsKey(sessionId)) {
                        sessionMapping.put(sessionId, userName);
                    }
                } else {
                    if (sessionMapping != null && sessionMapping.containsKey(sessionId)) {
                        userName = (String) sessionMapping.get(sessionId);
                    }
                }
            }
        }

        buffer.append(userName).append(fieldSep);
        String measURL = rumBeacon.getUrl();

        if (isAjax) {
            measURL = rumBeacon.getAju();
        }

        /*
         * Scheme, Domain, Port and Fragment of the URL
         */
        String mesURLProtocol = null;
        String mesURLDomain = null;
        String mesURLPort = null;
        String mesURLFragment = null;

        try {
            URL mesUrlObj = new URL(measURL);
            mesURLProtocol = mesUrlObj.getProtocol();

            mesURLDomain = mesUrlObj.getHost();

            int port = mesUrlObj.getPort();
            // A port of -1 means the URL names no explicit port, so "-" is written even for the
            // scheme's default port.
            if (port == -1) {
                mesURLPort = "-";
            } else {
                mesURLPort = String.valueOf(port);
            }

            // The fragment comes from URI because URL does not expose it. Any failure in this
            // block sets all four URL parts to "-".
            mesURLFragment = (new URI(measURL)).getFragment();

            if (mesURLFragment == null) {
                mesURLFragment = "-";
            }

        } catch (Exception e) {
            logger.error("[{}][{}] Exception in getting URL related measures {}",
                    new Object[] { reportingName, entity + "_DD", e.getMessage() });
            logger.trace("[{}][{}] Exception in getting URL related measures {}",
                    new Object[] { reportingName, entity + "_DD", e });
            mesURLProtocol = "-";
            mesURLDomain = "-";
            mesURLPort = "-";
            mesURLFragment = "-";
        }

        /*
         * Query Parameters Support
         */

        // Get the Delimiters

        String rumUrlDelimiters = null;

        try {
            // The INI file is reread for every beacon. A missing key or any read failure falls
            // back to the delimiters "?,;".
            IniFile inifile = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini");

            rumUrlDelimiters = inifile.getValue("RUM_MISC_SETTINGS", "rumUrlDelimiters");

            if (rumUrlDelimiters == null) {
                rumUrlDelimiters = "?,;";

            }

        } catch (Exception e) {
            rumUrlDelimiters = "?,;";
            logger.error("[{}][{}] Exception in getting RumUrlDelimiters for getting URL {}",
                    new Object[] { reportingName, entity + "_DD", e.getMessage() });
            logger.trace("[{}][{}] Exception in getting RumUrlDelimiters for getting URL {}",
                    new Object[] { reportingName, entity + "_DD", e });
        }

        // Parse on the basis of Candidates

        StringTokenizer tokenizer = new StringTokenizer(rumUrlDelimiters, ",");
        String mesURLParams = null;
        if (isAjax) {
            measURL = rumBeacon.getAju();
        } else {
            measURL = rumBeacon.getUrl();
        }

        ArrayList delimiterIndexList = new ArrayList();

        // Each configured delimiter contributes only its first occurrence. After sorting, the
        // earliest delimiter splits off the parameters. With "?,;" and "/a;b?c", ';' at 2 wins and
        // the params are "b?c".
        while (tokenizer.hasMoreTokens()) {
            String delimiter = tokenizer.nextToken();

            // measURL comes straight from the beacon here, so a null URL or AJAX URL throws at
            // this point rather than being caught like the URL parsing above.
            if (measURL.indexOf(delimiter) > -1) {
                delimiterIndexList.add(Integer.valueOf(measURL.indexOf(delimiter)));
            }
        }

        Collections.sort(delimiterIndexList);

        if (delimiterIndexList.size() > 0) {
            // measURL is cut down to the part before the delimiter but is not used after this
            // point. Only mesURLParams reaches the output.
            int delimiterIdx = (Integer) delimiterIndexList.get(0);
            mesURLParams = measURL.substring(delimiterIdx + 1);
            measURL = measURL.substring(0, delimiterIdx);
        }

        if (mesURLParams != null) {
            int hashIndex = mesURLParams.indexOf("#");
            if (hashIndex > -1) {
                mesURLParams = mesURLParams.substring(0, hashIndex);
            }
        } else {
            mesURLParams = "-";
        }

        // The helper is given the params with a leading "?" so it sees a query string. The text up
        // to the first "?" is removed again afterwards, so the stored column never starts with
        // "?".
        if (urlParamsMaskFlag && mesURLParams != null && !mesURLParams.equalsIgnoreCase("-")) {
            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append("?");
            urlBuilder.append(mesURLParams);
            mesURLParams = urlBuilder.toString();
            mesURLParams = UrlParamMaskHelper.maskURLParams(mesURLParams);
            int queryStringIndex = mesURLParams.indexOf("?");
            if (queryStringIndex > -1) {
                mesURLParams = mesURLParams.substring((queryStringIndex + 1));
            }
        }

        // Capped at 2000 characters: 1995 kept plus "...", giving 1998.
        if (mesURLParams.length() > 2000) {
            mesURLParams = mesURLParams.substring(0, 1995) + "...";
        }

        // Appending to Buffer
        buffer.append(mesURLProtocol).append(fieldSep);
        buffer.append(mesURLDomain).append(fieldSep);
        buffer.append(mesURLPort).append(fieldSep);
        buffer.append(mesURLParams).append(fieldSep);

        /*
         * Query Parameters Support Ends
         */
        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append("-5").append(fieldSep);// browser Init Req Time
        } else {
            // The division by 1 leaves the sum unchanged. The column is just app cache +
            // redirection + browser wait.
            double avgBrowserInitialReqTime = (double) (rumBeacon.getAppCacheTime() + rumBeacon.getRedirectionTime() + rumBeacon.getBrowserWaitTime()) / 1;
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(avgBrowserInitialReqTime))))).append(fieldSep);
            // browser Init Req Time
        }

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getNwDownlink()))))).append(fieldSep);

        buffer.append(rumBeacon.getNwEffectiveType()).append(fieldSep);

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(rumBeacon.getNwRTT()))))).append(fieldSep);

        if (isAjax) {

            if (isAjaxCorrelationEnabled) {
                // Network Time
                long networkTime = 0;

                // Network time is reported only when DNS, TCP and SSL are all positive; otherwise
                // it is 0. For example 20 + 30 + 15 gives 65.00. The long casts drop fractions
                // before summing, so 1.9 + 1.9 + 1.9 gives 3, not 5.7.
                if (rumBeacon.getDnsLookupTime() > 0 && rumBeacon.getTcpConnectTime() > 0 && rumBeacon.getSslHandshakeTime() > 0) {
                    networkTime = (long) rumBeacon.getDnsLookupTime() + (long) rumBeacon.getTcpConnectTime() + (long) rumBeacon.getSslHandshakeTime();
                }

                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(networkTime))))).append(fieldSep);
            } else {
                buffer.append("-5").append(fieldSep);
            }

        } else {

            // Network Time
            long networkTime = 0;
            if (rumBeacon.getDnsLookupTime() > 0 && rumBeacon.getTcpConnectTime() > 0 && rumBeacon.getSslHandshakeTime() > 0) {
                networkTime = (long) rumBeacon.getDnsLookupTime() + (long) rumBeacon.getTcpConnectTime() + (long) rumBeacon.getSslHandshakeTime();
            }
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f", new Double(networkTime))))).append(fieldSep);
        }

        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFirstbyteTime()))))).append(fieldSep);
        } else {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getResponseAvailableTime()))))).append(fieldSep);
        }

        buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentDownloadTime()))))).append(fieldSep);

        if (isAjax && !isAjaxCorrelationEnabled) {
            buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                    (String.format(Locale.US, "%.2f", new Double(rumBeacon.getDocumentProcessingTime()))))).append(fieldSep);
        } else {
            // Full page loads report render plus processing time. Virtual pages and correlated
            // AJAX report render time alone.
            if (!isAjax && !rumBeacon.isVpg()) {
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4, (String.format(Locale.US, "%.2f",
                        new Double(rumBeacon.getPageRenderTime() + rumBeacon.getDocumentProcessingTime()))))).append(fieldSep);

            } else {
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getPageRenderTime()))))).append(fieldSep);
            }
        }

        String meta = rumBeacon.getMeta();

        // A literal "null" string from the beacon is written as "-", the same as other empty
        // values.
        if (meta != null && meta.equalsIgnoreCase("null")) {
            meta = "-";
        }
        if (meta != null && meta.length() > 512) {
            meta = meta.substring(0, 509).concat("...");
        }

        if (mesURLFragment != null && mesURLFragment.length() > 512) {
            mesURLFragment = mesURLFragment.substring(0, 509).concat("...");
        }

        buffer.append(pageName).append(fieldSep);

        buffer.append(meta).append(fieldSep);
        buffer.append(rumBeacon.getStatus()).append(fieldSep);
        buffer.append(mesURLFragment).append(fieldSep);

        // The trailing timing and link columns are written only when the configured output field
        // count reaches mCount. The row then ends with the link id and no trailing separator;
        // otherwise it ends with fieldSep after the fragment.
        if (numOutputFields >= mCount) {

            // AJAX and virtual-page beacons have no navigation timing, so these six columns get
            // "-5", the same placeholder used elsewhere for values that do not apply.
            if (isAjax || rumBeacon.isVpg()) {
                buffer.append("-5").append(fieldSep);// onunLoad
                buffer.append("-5").append(fieldSep);// Proccessing
                buffer.append("-5").append(fieldSep);// onLoadEvent
                buffer.append("-5").append(fieldSep);// children Time
                buffer.append("-5").append(fieldSep);// FP
                buffer.append("-5").append(fieldSep);// FCP
            } else {
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getUnLoadTime()))))).append(fieldSep);// onunLoad
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getProcessingTime()))))).append(fieldSep);// Proccessing
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getOnLoadEventDuration()))))).append(fieldSep);// onLoadEvent
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getChildrenTime()))))).append(fieldSep);// children
                // Time
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFp()))))).append(fieldSep);// FP
                buffer.append(RUMMeasureCategory.checkStrColumnLimit(16, 4,
                        (String.format(Locale.US, "%.2f", new Double(rumBeacon.getFcp()))))).append(fieldSep);// FCP
            }

            String linkID = rumBeacon.getLinkId();
            if (linkID != null && linkID.equalsIgnoreCase("null")) {
                linkID = "-";
            }
            buffer.append(linkID);

        }

        return buffer;
    }

}
