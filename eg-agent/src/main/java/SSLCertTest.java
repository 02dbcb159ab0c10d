/*
 * Reports how many days remain before the TLS certificate of each configured host and port
 * expires, as one measure per target. The constructor turns the test parameters into a list of
 * host/port pairs and per-target JVM system properties. computeMeasures walks that list and calls
 * doTheWork for each pair. doTheWork checks the inputs, builds a java command line that runs
 * checkSSLCert against the target, runs it, and parses two blocks of its output for the
 * certificate's common name and expiry date. The anyValid flag is reset by computeMeasures and set
 * by doTheWork, and records whether any target produced a measure.
 */
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.io.File;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;

public class SSLCertTest extends GenericTest {
    /**
     * Set by doTheWork when it adds a measure; computeMeasures clears it before the loop and
     * checks it after.
     */
    boolean anyValid = false;
    /**
     * Milliseconds in one day, 1000*60*60*24 = 86,400,000, used to turn a millisecond gap into
     * days.
     */
    private static double msecPerDay = 1000 * 60 * 60 * 24;
    public String reportByHostStr = "";
    /**
     * Holds the timeout as a digit string; doTheWork passes it unchanged as the last checkSSLCert
     * argument.
     */
    public String timeout = "60000";
    /**
     * Each element is a String[2] of host and port, built by the constructor.
     */
    private ArrayList targets = new ArrayList();
    /**
     * Parallel to targets by index: entry j holds the property keys for target j, and sysPropVal
     * entry j holds the matching values.
     */
    private ArrayList sysPropKey = new ArrayList();
    private ArrayList sysPropVal = new ArrayList();
    private boolean reportDecimal = true;
    public EgUtilities egutil = null;

    /**
     * Bundled jre/bin directory that is put in front of the java command on Windows; it stays
     * empty elsewhere.
     */
    private String javaPath = "";

    private boolean isWindowsOS = false;
    private String param = "";
    private String javaProps = "";

    public SSLCertTest(String[] args) {
        super(args);
        egutil = EgUtilities.createInstance();
        timeout = getValueForParam("timeout");
        String rpt_decimal = getValueForParam("report_decimal");
        // Only "no", "n" or "false", in any case, turn decimals off; a missing value keeps them
        // on.
        if (rpt_decimal != null && (rpt_decimal.equalsIgnoreCase("no")
                || rpt_decimal.equalsIgnoreCase("n")
                || rpt_decimal.equalsIgnoreCase("false"))) {
            reportDecimal = false;
        } else {
            reportDecimal = true;
        }

        reportByHostStr = getValueForParam("report_by_host");

        // A given timeout gets three zeros appended, so "30" becomes "30000"; the default is
        // already in that form.
        if (timeout == null)
            timeout = "60000";
        else
            timeout += "000";

        String tmpStr = getValueForParam("targets");
        String tmpPropStr = getValueForParam("systempropskey");
        String tmpPropVal = getValueForParam("systempropsvalue");
        // Without a targets parameter, the test's own host and port form the single target and
        // both system property lists stay empty.
        if (tmpStr == null) {
            String[] target = {targetHost, portNo};
            targets.add(target);
        } else {
            StringTokenizer st = new StringTokenizer(tmpStr, ",");
            while (st.hasMoreTokens()) {
                String tmp2 = st.nextToken().trim();
                if (tmp2.startsWith("http://")) {
                    continue;
                } else if (tmp2.startsWith("https://")) {
                    tmp2 = tmp2.substring(8);
                }
                int tmpIndex = tmp2.indexOf(":");

                // discard the http ports scanning
                String port = tmp2.substring(tmpIndex + 1);
                // With no colon, tmpIndex is -1 and port is the whole token, so a bare "80" is
                // skipped here as well as "web1:80".
                if (port.equals("80"))
                    continue;
                if (tmpIndex >= 0) {
                    String tmpHost = tmp2.substring(0, tmpIndex).trim();
                    String tmpPort = tmp2.substring(tmpIndex + 1);
                    String[] ret = {tmpHost, tmpPort};
                    targets.add(ret);
                } else {

                    // A token with no colon, such as "web1", gets port 443.
                    String[] ret = {tmp2, "443"};
                    targets.add(ret);
                }
            }

            // Keys and values are split on commas into trimmed lists that line up with targets by
            // position.
            if (tmpPropStr != null && !tmpPropStr.equals("")) {
                StringTokenizer st2 = new StringTokenizer(tmpPropStr, ",");
                while (st2.hasMoreTokens()) {
                    String tmp3 = st2.nextToken().trim();
                    sysPropKey.add(tmp3);
                }

                StringTokenizer st3 = new StringTokenizer(tmpPropVal, ",");
                while (st3.hasMoreTokens()) {
                    String tmp4 = st3.nextToken().trim();
                    sysPropVal.add(tmp4);
                }
            }
        }
        // One value per target, matching the single Double that doTheWork adds.
        setMeasureCount(1);

        // Windows is detected once here; doTheWork uses the flag to put the bundled jre/bin path
        // first and to pass the current classpath with -cp.
        if (System.getProperty("os.name").toLowerCase().indexOf("win") >= 0)
            isWindowsOS = true;

        if (isWindowsOS) {
            String cp = System.getProperty("java.class.path");
            // Quoting the classpath keeps a path with spaces as one argument.
            param = " -cp \"" + cp + "\"";
            javaProps = getEnvParameters();
            javaPath = EgInstallInfo.getInstallDir() + "/jre/bin/";
        }
    }

    /**
     * Supplies extra JVM arguments for the Windows command line; as shown it always returns an
     * empty string.
     */
    public String getEnvParameters() {
        String tmpStr = "";

        return tmpStr;
    }

    /**
     * Accepts a non-empty string of letters, digits and the characters . - _ : [ ] %, and rejects
     * one that starts with '-'.
     */
    private static boolean isHostName(String s) {
        if (s == null || s.length() == 0 || s.startsWith("-"))
            return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isLetterOrDigit(c) && ".-_:[]%".indexOf(c) < 0)
                return false;
        }
        return true;
    }

    /**
     * True only for a non-empty run of digits; used for port and timeout.
     */
    private static boolean isDigits(String s) {
        if (s == null || s.length() == 0)
            return false;
        for (int i = 0; i < s.length(); i++) {
            if (!Character.isDigit(s.charAt(i)))
                return false;
        }
        return true;
    }

    /**
     * Rejects whitespace and each of " ' ` $ ; & | < >, because keys and values are joined into
     * one command string; null fails but an empty string passes.
     */
    private static boolean isPlainToken(String s) {
        if (s == null)
            return false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || "\"'`$;&|<>".indexOf(c) >= 0)
                return false;
        }
        return true;
    }

    /**
     * Runs one collection pass from the command line; measures are recorded through addNewMeasure,
     * not in the local table.
     */
    public static void main(String[] args) {
        SSLCertTest sslcerttest = new SSLCertTest(args);
        Hashtable result = new Hashtable();
        sslcerttest.computeMeasures(result);
    }

    public void computeMeasures(Hashtable measureTable) {
        // An empty target list sets this mark at once; otherwise the mark is set after the loop
        // only when no target added a measure.
        isNewDynamicInfoTest = false;
        if (targets.size() == 0)
            isNewDynamicInfoTest = true;

        anyValid = false;
        for (int j = 0; j < targets.size(); j++) {
            String[] target = (String[]) (String[]) targets.get(j);

            String sysPropKey = "";
            String sysPropVal = "";
            // A property list shorter than targets throws on get(j); the catch puts in "none",
            // which doTheWork skips, so that target runs with no extra properties.
            if (this.sysPropKey.size() > 0) {
                try {
                    sysPropKey = this.sysPropKey.get(j).toString();
                    sysPropVal = this.sysPropVal.get(j).toString();
                } catch (Exception ex) {
                    sysPropKey = "none";
                    sysPropVal = "none";
                }
            }

            if (target == null || target.length < 2) {
                continue;
            }
            try {
                // An exception from one target is printed and the loop goes on to the next.
                doTheWork(target[0], target[1], timeout, sysPropKey, sysPropVal);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!anyValid) {
            isNewDynamicInfoTest = true;
        }
    }

    private void doTheWork(String targetHost, String portNo, String timeout, String sysKey, String sysVal) {
        // Boolean.parseBoolean is true only for "true" in any case; any other value, or a missing
        // parameter, keys the measure by certificate CN.
        boolean reportByHost = reportByHostStr != null ? Boolean.parseBoolean(reportByHostStr) : false;
        // An invalid host, port or timeout skips the target silently, and this target then does
        // not set anyValid.
        if (!isHostName(targetHost) || !isDigits(portNo) || !isDigits(timeout))
            return;
        String is15Str = "";
        String osname = System.getProperty("os.name");
        String jversion = System.getProperty("java.version");

        String crashRedirect = null;

        boolean isGreaterAndEqual15 = false;
        // These java.version checks compare strings character by character: "11.0.2" is above
        // "10.0", while "1.8.0_292" is not above "10.0" but is above "1.7", so it takes the second
        // branch.
        if (jversion.compareTo("1.5") > 0)
            isGreaterAndEqual15 = true;

        //  new option for java 10.0
        if (jversion.compareTo("10.0") > 0) {
            // The error log and heap dump go to the null device and core dumps are turned off;
            // Windows uses NUL in place of /dev/null.
            crashRedirect = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null " +
                            "-XX:-CreateCoredumpOnCrash";

            if (osname.toLowerCase().indexOf("win") >= 0)
                crashRedirect =
                        "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL " +
                        "-XX:-CreateCoredumpOnCrash";
            // new option for java 7.0
        } else if (jversion.compareTo("1.7") > 0) {
            // Same redirection, but it turns off minidumps instead of core dumps.
            crashRedirect = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null " +
                            "-XX:-CreateMinidumpOnCrash";

            if (osname.toLowerCase().indexOf("win") >= 0)
                crashRedirect =
                        "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL " +
                        "-XX:-CreateMinidumpOnCrash";

        } else if (jversion.compareTo("1.6") > 0) {
            // Only the error file and heap dump path are redirected; below this range
            // crashRedirect stays null and plain "java" is run.
            crashRedirect = "-XX:ErrorFile=/dev/null -XX:HeapDumpPath=/dev/null";


            if (osname.toLowerCase().indexOf("win") >= 0)
                crashRedirect =
                        "-XX:ErrorFile=NUL -XX:HeapDumpPath=NUL";
        }

        String JAVACMD = "java";
        if (crashRedirect != null)
            JAVACMD += " " + crashRedirect;

        String _sysProps = "";

        if (sysKey != null && !sysKey.equals("")) {
            // StringTokenizer treats "!@!" as a set of delimiter characters, so pairs split on any
            // '!' or '@'; for example "a.b!@!c.d" gives keys a.b and c.d, matched to values by
            // position.
            StringTokenizer st1 = new StringTokenizer(sysKey, "!@!");
            StringTokenizer st2 = new StringTokenizer(sysVal, "!@!");

            while (st1.hasMoreTokens()) {
                String key = st1.nextToken();
                String val = st2.nextToken();

                // The "none" placeholder from computeMeasures adds nothing.
                if (key.equalsIgnoreCase("none"))
                    continue;

                if (!isPlainToken(key) || !isPlainToken(val))
                    continue;

                // Turns every key into a -D option: "-dx", "-x", "dx", "Dx" and "x" all become
                // "-Dx".
                if (!key.startsWith("-D")) {
                    if (key.startsWith("-d")) {
                        key = "-D" + key.substring(2);
                    } else if (key.startsWith("-") || key.startsWith("d")) {
                        key = "-D" + key.substring(1);
                    } else if (key.startsWith("D")) {
                        key = "-" + key;
                    } else {
                        key = "-D" + key;
                    }
                }
                // Each property is appended as " -Dkey=val " and lands right after the java
                // command and its crash options.
                _sysProps = _sysProps + " " + key + "=" + val + " ";
            }
        }

        String execCommand;
        if (isWindowsOS == true) {
            boolean executeclientOnCmdLine = true;
            // On Windows, -client is added only when the bundled jre has a client directory and
            // the version string is above "1.5".
            File file = new File(EgInstallInfo.getInstallDir() + "/jre/bin/client");
            if (!file.exists())
                executeclientOnCmdLine = false;

            if (isGreaterAndEqual15 && executeclientOnCmdLine) {
                execCommand = javaPath + JAVACMD + " -client " + param + " " + _sysProps + " " +
                              javaProps + " checkSSLCert " + targetHost +
                              " " + portNo + " " + timeout;
            } else {
                execCommand = javaPath + JAVACMD + " " + param + " " + _sysProps + " " + javaProps + " checkSSLCert " +
                              targetHost + " " + portNo + " " + timeout;
            }
        } else if (osname.indexOf("AIX") >= 0) {
            // AIX never gets -client.
            execCommand = JAVACMD + " " + _sysProps + " checkSSLCert " + targetHost + " " + portNo + " " + timeout;
        } else if (isGreaterAndEqual15) {
            execCommand = JAVACMD + " " + _sysProps + " -client checkSSLCert " + targetHost + " " + portNo + " " + timeout;
        } else {
            execCommand = JAVACMD + " " + _sysProps + " checkSSLCert " + targetHost + " " + portNo + " " + timeout;
        }

        // Runs the command and gets back a list of output line lists; at least two are needed,
        // because both the first and the second block may be parsed.
        ArrayList execList = egutil.getExecOutputLines(execCommand);
        if (execList == null || execList.size() < 2)
            return;

        ArrayList output1 = (ArrayList) execList.get(0);
        String cName = "";
        double certDays = 0.0;
        String tmpStr = "";

        // Stays true until a line after the "chain [0] =" marker is seen in the first block; while
        // it is true, the second block is parsed as well.
        boolean wasException = true;
        // start marker, carried over from the first output into the second
        int foundchain = 0;

        // parse output
        // 1st attempt via javassl test order their jvm version.
        if (output1 != null && output1.size() > 0) {
            //scan through all lines
            for (int j = 0; j < output1.size(); j++) {
                tmpStr = (String) output1.get(j);
                tmpStr = tmpStr.trim();
                //continue if not yet started
                if (foundchain == 0) {
                    // Lines before the marker are ignored, and the marker line itself is skipped
                    // by the continue.
                    if (tmpStr.startsWith("chain [0] =")) {
                        foundchain++;
                        if (foundchain > 0) continue;
                    }
                } else {
                    // Every later line is scanned and later matches overwrite earlier ones, so the
                    // last Subject CN and the last To: date in the block win.
                    wasException = false;
                    if ((tmpStr.indexOf("Subject: ") >= 0) && (tmpStr.indexOf("CN=") >= 0)) {
                        int cnIndex = tmpStr.indexOf("CN=");
                        if (cnIndex >= 0) {
                            // The CN value runs to the next comma, or to the end of the line if
                            // there is none; "Subject: CN=web1, O=x" gives web1.
                            String tmp = tmpStr.substring(cnIndex + 3);
                            int rp = tmp.indexOf(",");
                            if (rp < 0)
                                cName = tmp;
                            else
                                cName = tmp.substring(0, rp);
                        }
                    } else if (tmpStr.startsWith("To:") && tmpStr.endsWith("]")) {
                        int tmpIndex = tmpStr.indexOf(":");
                        if (tmpIndex >= 0) {
                            String tmp2 = tmpStr.substring(tmpIndex + 1).trim();
                            // Drops the "To:" prefix and the trailing ']' before parsing.
                            tmp2 = tmp2.substring(0, tmp2.length() - 1).trim();
                            try {
                                Locale locale = Locale.US;
                                SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", locale);
                                ParsePosition pp = new ParsePosition(0);
                                java.util.Date cDate = null;
                                try {
                                    // A failed parse returns null here, and the deprecated
                                    // Date(String) constructor is tried next; if that also fails,
                                    // the exception is printed and certDays keeps its earlier
                                    // value.
                                    cDate = sdf.parse(tmp2, pp);
                                } catch (Exception ee) {
                                }
                                if (cDate == null)
                                    cDate = new java.util.Date(tmp2);
                                // Days left as a fraction: an expiry 36 hours ahead gives
                                // 129,600,000 / 86,400,000 = 1.5; an expired certificate is
                                // clamped to 0.
                                certDays = (cDate.getTime() - System.currentTimeMillis()) /
                                           msecPerDay;

                                if (certDays < 0.0)
                                    certDays = 0.0;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }

        // for some java versions, lets try another test tool
        if (wasException) {
            //  1st check for EXCEPTION

            output1 = (ArrayList) execList.get(1);
            if (output1 != null && output1.size() > 0) {
                for (int j = 0; j < output1.size(); j++) {
                    tmpStr = (String) output1.get(j);
                    tmpStr = tmpStr.trim();
                    // foundchain carries over from the first block, so if the marker was that
                    // block's last line, every line here is scanned without waiting for "Consuming
                    // server Certificate".
                    if (foundchain == 0) {
                        if (tmpStr.contains("Consuming server Certificate")) {
                            foundchain++;
                            if (foundchain > 0) continue;
                        }
                    } else {
                        if (tmpStr.startsWith("\"not  after\"")) {
                            // Takes the text after ': "' and drops the last two characters of the
                            // line, then parses it with a millisecond pattern; a parse failure is
                            // printed and certDays keeps its earlier value.
                            String tmp = tmpStr.substring(tmpStr.indexOf(": \"") + 3, tmpStr.length() - 2).trim();
                            try {
                                Locale locale = Locale.US;
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS zzz", locale);
                                java.util.Date cDate = sdf.parse(tmp);
                                certDays = (cDate.getTime() - System.currentTimeMillis()) /
                                           msecPerDay;

                                if (certDays < 0.0)
                                    certDays = 0.0;
                            } catch (ParseException px) {
                                px.printStackTrace();
                            }
                        }
                        // The first subject line ends the scan, so a not-after line that comes
                        // after it is never read; with no CN, the target's host:port stands in as
                        // the name.
                        if (tmpStr.startsWith("\"subject\"")) {
                            int cnIndex = tmpStr.indexOf("CN=");
                            if (cnIndex > -1) {

                                String tmp = tmpStr.substring(cnIndex + 3);
                                int rp = tmp.indexOf(",");
                                tmp = (rp < 0 ? tmp : tmp.substring(0, rp)).trim();
                                cName = tmp;
                            } else {
                                cName = targetHost + ":" + portNo;
                            }
                            break;
                        }
                    }
                }
            }
        }

        // no common name found
        if (cName.length() == 0) {
            // With no CN from either block, no measure is added and this target does not set
            // anyValid.
            return;
        }

        ArrayList myMeasure = new ArrayList();

        // With decimals off, the value is truncated toward zero, so 1.5 days is reported as 1.0.
        if (reportDecimal)
            myMeasure.add(new Double(certDays));
        else
            myMeasure.add(new Double((long) certDays));

        // The key is host:port when report_by_host is true and the CN otherwise, so two targets
        // that share a CN give the same key.
        addNewMeasure(reportByHost ? (targetHost + ":" + portNo) : cName, myMeasure);
        anyValid = true;
    }
}
