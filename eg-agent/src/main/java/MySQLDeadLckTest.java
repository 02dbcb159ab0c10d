import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import com.eg.EgCrypt;

/**
 * Gathers two measures per run from one MySQL server: whether innodb_deadlock_detect is ON (1 or
 * 0), and how many transactions the latest newly seen deadlock rolled back. Each such deadlock
 * also adds one detail line to deadLockDDList.
 */
public class MySQLDeadLckTest extends GenericTest {
    /********* Class data members starts **********/
    private String mysqlURL = ""; // mysql connection url
    private String dbName = ""; // database name
    private String userName = ""; // user name
    private String password = ""; // password
    private Properties props = null; // properties

    /**
     * Grows by one line per reported deadlock across computeMeasures calls; only freeTest empties
     * it.
     */
    public ArrayList deadLockDDList = new ArrayList(); // deadlockList to ArrayList

    /**
     * Static and shared by every instance. It is loaded once, from EgTesterInfo, by the first
     * constructor that finds it empty.
     */
    private static String fieldSep = new String(""); // field seperator
    private static String sync0 = new String("x"); // sync object
    private boolean isSSL = false; // ssl flag
    /**
     * Status-report time from the last run that saw a deadlock section, or from the first run. A
     * deadlock is reported only if its own time is later than this.
     */
    private long lastFileUpdatedTimeInMilliSec = 0; // last file time stamp in milliseconds
    /**
     * The first run with a readable status time only sets the baseline, so a deadlock already in
     * the output when monitoring starts is never reported.
     */
    private boolean isFirstTime = true; // first time flag

    private String trustCertificate = ""; // ssl trust certificate file
    private String trustCertificatePassword = ""; // ssl trust certificate password
    private String verifyCA = ""; // ssl verify CA
    private boolean isVerifyCA = false; // verify CA
    private String keyCertificate = ""; // ssl key file
    private String keyCertificatePassword = ""; // ssl key certificate password
    private String allowPublicKey = null; // allow public key retrival
    private boolean isAllowPublicKey = false; // public key retrival flag
    /********* Class data members ends **********/

    public MySQLDeadLckTest(String argsData[]) {
        super(argsData);
        /* getting all the details(parameters) from the components file */
        dbName = getValueForParam("db");
        userName = getValueForParam("userName");
        password = getValueForParam("password");
        verifyCA = getValueForParam("verify_ca"); // verify CA flag
        trustCertificatePassword = getValueForParam("truststore_password"); // ssl trust certificate password
        keyCertificatePassword = getValueForParam("keystore_password"); // key certificate keystore password
        allowPublicKey = getValueForParam("allow_public_key");

        // check for null
        if ((allowPublicKey != null)
                && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))) {
            isAllowPublicKey = true;
        } else {
            isAllowPublicKey = false;
        }

        // check for null
        if ((dbName == null) || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none")) {
            // "NULL" or "none" in any case is treated as unset, the same as a missing value, here
            // and for the two settings below.
            dbName = "";
        }
        if ((userName == null) || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
            userName = "";
        }
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }

        String isSSL_ = getValueForParam("ssl"); // check ssl

        if ((isSSL_ != null)
                && (isSSL_.trim().equalsIgnoreCase("true") || isSSL_.trim().equalsIgnoreCase("y") || isSSL_.trim().equalsIgnoreCase("yes"))) {
            isSSL = true; // SSL flag
        }
        /* decrypting database password */
        password = EgCrypt.decrypt(password);

        /* mysql connection url */
        props = new Properties(); // create properties object

        // By this point a "NULL" or "none" password has already been emptied, so it never reaches
        // EgCrypt.
        props.setProperty("user", userName);
        props.setProperty("password", password);

        if (verifyCA != null
                && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes"))) {
            isVerifyCA = true; // if verify CA pointing true
        }

        if (isSSL) {
            /* ssl enble */
            if (isVerifyCA) {
                // verify the ca is true
                mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=true"
                        + "&useSSL=true&requireSSL=true&serverTimezone=UTC";
            } else {
                // verify the ca is false
                mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=false"
                        + "&useSSL=true&requireSSL=true&serverTimezone=UTC";
            }
        } else {
            /* ssl disable */
            mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?useSSL=false&serverTimezone=UTC";
        }

        // check allow public key
        if (isAllowPublicKey) {
            mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
        } else {
            mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
        }

        // Keystore paths are set only when both SSL and CA verification are on. For an OS name
        // matching none of the checks below, they stay empty.
        if (isSSL && isVerifyCA) {
            String osName = System.getProperty("os.name").toLowerCase(); // os name

            /* get os name */
            if (osName.indexOf("win") > -1) {
                trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
                keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
            } else if (osName.indexOf("nix") > -1 || osName.indexOf("nux") > -1 || osName.indexOf("aix") > -1) {
                trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
                keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
            }

            // check for trust certificate null
            if ((trustCertificate == null) || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL")) {
                trustCertificate = "";
                logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty." , "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            }
            // check for trust certificate password null
            if ((trustCertificatePassword == null) || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")) {
                trustCertificatePassword = "";
                logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty." , "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            }

            // check for key certificate null
            if ((keyCertificate == null) || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
                keyCertificate = "";
            }

            // check for key certificate keystore password null
            if ((keyCertificatePassword == null) || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")) {
                keyCertificatePassword = "";
            }

            // The trust-store password is decrypted even when unset. The client password below is
            // decrypted only when non-blank, and only then are the client keystore properties set.
            trustCertificatePassword = EgCrypt.decrypt(trustCertificatePassword); // decrypt trust certification password

            // The "file:" prefix turns the path into a URL for the driver property.
            props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate); // set the trust certificate store url
            props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword); // set the trust certificate store password
            if ((keyCertificatePassword != null) && (keyCertificatePassword.trim().length() > 0) && (keyCertificate != null)) {
                // check with the key certificate keystore password
                keyCertificatePassword = EgCrypt.decrypt(keyCertificatePassword); // decrypt certification keystore password
                props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate); // set the client certificate store url
                props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword); // set the client certificate store
                                                                                                // password
            }
        }

        // The outer test skips locking once the separator is loaded. The inner test stops two
        // constructors racing here from both loading it.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo testerInfo = new EgTesterInfo("agent"); // create a tester info object
                    fieldSep = testerInfo.getDDSeparator1(); // get the DD separator from testerInfo
                }
            }
        }
        needAgentlessDD = true;
    }

    public void computeMeasures(Hashtable measureTable) {
        /********* Variables starts **********/

        // db objects
        Connection con = null; // Database Connection Object
        Statement stmt = null; // Sql Statement
        ResultSet rs = null; // db resultset

        String innodbQry = "SHOW ENGINE INNODB STATUS"; // inno db status query

        ArrayList innodbOpList = null; // inno db output list

        double deadlockDetectFlag = 0; // deadlock flag

        /********* Variables ends **********/

        try {

            // load the mysql driver
            try {
                // Any driver-load or connect failure is printed and leaves con null, which is
                // handled below.
                Class.forName("com.mysql.cj.jdbc.Driver");
                con = DriverManager.getConnection(mysqlURL, props);
            } catch (Exception e) {
                e.printStackTrace();
            } // making DB

            // connectivity
            if (con == null) {
                /*
                 * Connection Object is null, send error message to error file
                 */
                logToErrorFile("Error : ", entity, " Connection is null  targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                // No measures are added for this run when no connection was made.
                return;
            } else {
                try {
                    stmt = con.createStatement(); // creating the statement
                } catch (Exception s) {
                    s.printStackTrace();
                    closeConn(con); // close the connection
                    return;
                }
            } 


            // creating the array list
            innodbOpList = new ArrayList();
            // check monitoring enabled or not
            String monitorQry = "show variables like 'innodb_deadlock_detect'"; // montitoring quuery
            // The variable's value is in the second column. If the variable is absent,
            // deadlockFlag stays "" and detection counts as off.
            rs = stmt.executeQuery(monitorQry);

            String deadlockFlag = ""; // deadlock flag
            // scanning the resultset
            while (rs.next()) {
                deadlockFlag = rs.getString(2); // get the second column
            }

            closeRS(rs); // close the resultset

            if (deadlockFlag.equalsIgnoreCase("ON")) {
                deadlockDetectFlag = 1;
            }

            // With detection off, the status query is skipped, so the list stays empty and a
            // rolled-back count of 0 is reported.
            if (deadlockDetectFlag == 1) {
                // checking deadlock occured or not
                rs = stmt.executeQuery(innodbQry);
                while (rs.next()) {
                    // Column 3 holds the whole status report as one multi-line string.
                    innodbOpList.add(rs.getString(3).trim()); // add the trimmed string in inno db output list
                }
            }

            // These objects are closed here and again in finally. A JDBC close on an already
            // closed object has no effect.
            closeRS(rs); // close resultset

            closeST(stmt); // close statement

            closeConn(con); // close connection


            System.out.println(entity + " innoDbOutList::" + innodbOpList + " Size of the list :" + innodbOpList.size() + " targetHost :"
                    + targetHost + " reportingName :" + reportingName + " Port :" + portNo);


            /********* Variables starts **********/
            ArrayList finalInnodbOPList = new ArrayList(); // final inno db output list

            boolean isDeadLckFound = false; // deadlock fags
            String innodbLine = ""; // inno db  lines
            StringTokenizer strTok = null; // string tokenizer
            

            long currentUpdatedTimeInMilliSec = 0; // current updated time in milliseconds
            /********* Variables ends **********/

            // getting the innobd output as single string from innodbOpList(Length is one)
            for (int j = 0; j < innodbOpList.size(); j++) {

                String innodbInfo = innodbOpList.get(j).toString().trim(); // trim the inno db information
                StringTokenizer line = new StringTokenizer(innodbInfo, "\n"); // newly created string tokenizer

                while (line.hasMoreTokens()) {
                    // checking the next token
                    innodbLine = line.nextToken(); // getting the next tokens

                    // This matches the report's header line, which carries its date and time. The
                    // END line also contains the phrase, so it is excluded.
                    if ((innodbLine.indexOf("INNODB MONITOR OUTPUT") > -1) && (innodbLine.indexOf("END OF INNODB MONITOR OUTPUT") < 0)) {
                        String latestTime = innodbLine.substring(0, innodbLine.indexOf("INNODB MONITOR OUTPUT")); // date and time string

                        // checking the colon
                        if (latestTime.lastIndexOf(":") > -1) {
                            // Keeps the two characters after the last colon, the seconds of
                            // "HH:mm:ss", and drops whatever follows them.
                            latestTime = latestTime.substring(0, latestTime.lastIndexOf(":") + 3).trim(); // getting the date and time
                        }
                        // get the time in milli seconds
                        currentUpdatedTimeInMilliSec = datetoMilliseconds(latestTime);
                        System.out.println(entity + " latestTime :" + latestTime + " currentUpdatedTimeInMilliSec :" + currentUpdatedTimeInMilliSec
                                + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                    }


                    // checking the deadlock latest
                    if (innodbLine.equalsIgnoreCase("LATEST DETECTED DEADLOCK")) {
                        isDeadLckFound = true; // boolean value of deadlock found
                    }

                    // checking the deadlock found
                    if (isDeadLckFound) {
                        if (innodbLine.startsWith("------")) {
                            // The dashed line right after the heading is kept, because the size is
                            // 1 at that point. The next dashed line, once the body has begun, ends
                            // the section. This break leaves only the line loop.
                            if (finalInnodbOPList.size() > 2) {
                                break; // end of the deadlock section
                            }
                        }
                        finalInnodbOPList.add(innodbLine); // add the deadlock information to final inno db output list
                    }
                }
            } // j loop ends here

            // no deadlock history yet, take the current status time as baseline
            if (isFirstTime && (finalInnodbOPList.size() <= 2) && (currentUpdatedTimeInMilliSec > 0)) {
                lastFileUpdatedTimeInMilliSec = currentUpdatedTimeInMilliSec;
                isFirstTime = false;
            }
            
            System.out.println(entity + " isDeadLockFound::" + isDeadLckFound + " targetHost :" + targetHost + " reportingName :" + reportingName
                    + " Port :" + portNo);
            System.out.println(entity + " measureDataList::" + finalInnodbOPList + " targetHost :" + targetHost + " reportingName :" + reportingName
                    + " Port :" + portNo);
    
    
   
            String deadLockTime = ""; // deadlock time
            Hashtable sessionIDHash = new Hashtable(); // session id hashtable

            Hashtable detHash = new Hashtable(); // deadlock information
            String firstTransNum = "", blockingID = "", rollBackID = "";
            Hashtable lockModeHash = new Hashtable(); // lock mode hash table
            Hashtable measHash = new Hashtable(); // measure hashtable
            Hashtable queryHash = new Hashtable(); // query hashtable
            Hashtable resultHash = new Hashtable(); // result hash table
            int rolledBackcount = 0; // rolledback count
            long deadLockTimeInMilliSec = 0; // deadlock time in milliseconds

            int dd = 0; // dd key
            boolean goFlag = false; // go flag
            ArrayList userList = null; // user details array list
            String userDetails = "";

            Hashtable userDetailsHash = new Hashtable(); // user details hash table

            // Starts at 2 to skip the heading and its dashed line.
            for (int i = 2; i < finalInnodbOPList.size(); i++) {
                String line = (String) finalInnodbOPList.get(i); // get the innodb string line

                if ((line != null) && (line.trim().length() > 0)) {
                    line = line.trim(); // trim the inno db line
                }

                System.out.println(entity + " Line::" + line + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);

                // getting the dead lock line if index equals to 2
                if (i == 2) {
                    // The same cut as for the header time: text after the seconds is dropped
                    // before parsing.
                    if (line.lastIndexOf(":") > -1) {
                        line = line.substring(0, line.lastIndexOf(":") + 3); // getting the date and time as string
                    }
                    deadLockTime = line.trim(); // store the line as trimmed string
                    deadLockTimeInMilliSec = datetoMilliseconds(deadLockTime);

                    // check for first time
                    System.out.println(entity + " isFirstTime::" + isFirstTime + " deadLockTime :" + deadLockTime + " deadLockTimeInMilliSec :"
                            + deadLockTimeInMilliSec + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                    // On the first run this only records the status time as the baseline and
                    // reports nothing, since this deadlock may predate monitoring.
                    if (isFirstTime) {
                        lastFileUpdatedTimeInMilliSec = currentUpdatedTimeInMilliSec;
                        isFirstTime = false;
                    } else {
                        System.out.println(entity + " readDeadLocks :" + goFlag + " lastFileUpdatedTimeInMilliSec::" + lastFileUpdatedTimeInMilliSec
                                + " deadLockTimeInMilliSec :" + deadLockTimeInMilliSec + " targetHost :" + targetHost + " reportingName :"
                                + reportingName + " Port :" + portNo);
                        // The deadlock is compared with the previous run's status time. The
                        // baseline then moves to this run's status time, so a deadlock already
                        // reported is older than the next baseline. Lines below are parsed only
                        // when goFlag is set; otherwise rolledBackcount stays 0.
                        if (deadLockTimeInMilliSec > lastFileUpdatedTimeInMilliSec) {
                            goFlag = true;
                        }
                        lastFileUpdatedTimeInMilliSec = currentUpdatedTimeInMilliSec;
                    }
                    System.out.println(entity + " readDeadLocks :" + goFlag + " lastFileUpdatedTimeInMilliSec::" + lastFileUpdatedTimeInMilliSec + " targetHost :"
                            + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                }

                // checking whether  deadlock found flag is found or not
                if (goFlag) {

                    // checking whether the line is starting with *** and ending with TRANSACTION
                    if (line.startsWith("***") && line.endsWith("TRANSACTION:")) {
                        // For "*** (1) TRANSACTION:" the session ID is "1", the text between the
                        // first pair of parentheses.
                        String sessionID = line.substring(line.indexOf("(") + 1, line.indexOf(")")); // get the sesion id

                        String transination = (String) finalInnodbOPList.get(i + 1); // get the transination information

                        // checking the transination starts with TRANSACTION
                        if (transination.startsWith("TRANSACTION ")) {
                            strTok = new StringTokenizer(transination, ","); // tokenizer the transination

                            if (strTok.hasMoreTokens()) {

                                String transid = strTok.nextToken(); // get the transination id
                                // "TRANSACTION " is 12 characters, so "TRANSACTION 4210, ACTIVE 3
                                // sec" yields "4210" from its first comma-separated token.
                                transid = transid.substring(12, transid.length()).trim(); // get the substring of
                                                                                          // transination id

                                // checking the detHash size is zero or not
                                if (detHash != null && detHash.size() == 0) {

                                    // The first session seen becomes firstTransNum, the "first"
                                    // side of the detail line.
                                    firstTransNum = sessionID; // assign the session id to first trans num
                                }
                                detHash.put(sessionID, transid); // put the unique session id and transination id in det hash
                            }
                        }

                        // checking the det hash value
                        if (detHash.size() > 0) {
                            // geting the user details
                            int userIdx = i + 4; // user details line index
                            // userIdx falls back to four lines below the TRANSACTION line when no
                            // "MySQL ... query id" line comes before the next "***" line.
                            for (int k = i + 1; k < finalInnodbOPList.size() - 1; k++) {
                                String nextLine = ((String) finalInnodbOPList.get(k)).trim();
                                if (nextLine.startsWith("***")) {
                                    break;
                                }
                                if (nextLine.startsWith("MySQL") && nextLine.indexOf("query id") > -1) {
                                    userIdx = k;
                                    break;
                                }
                            }
                            userDetails = (String) finalInnodbOPList.get(userIdx);
                            System.out.println(" userDetails :" + userDetails);

                            // checking user details null
                            if ((userDetails != null) && (userDetails.trim().length() > 0)) {
                                userDetails = userDetails.trim(); // trim the user details
                            }

                            if (userDetails.startsWith("MySQL") && userDetails.indexOf("query id") > -1) {
                                // "query id" is 8 characters. For "... query id 45 localhost root
                                // updating" the rest is "45 localhost root updating": the ID is
                                // skipped, then host "localhost" and user "root" are taken.
                                userDetails = userDetails.substring(userDetails.indexOf("query id") + 8, userDetails.length()).trim(); // sub
                                                                                                                                      // string
                                                                                                                                      // of
                                                                                                                                      // user
                                                                                                                                      // details
                                String userName = "";
                                String hostName = "";
                                strTok = new StringTokenizer(userDetails); // tokenize the string

                                if (strTok.hasMoreTokens()) {
                                    strTok.nextToken();

                                    if (strTok.hasMoreTokens()) {
                                        hostName = strTok.nextToken();
                                    }

                                    if (strTok.hasMoreTokens()) {
                                        userName = strTok.nextToken();
                                    }
                                }

                                userList = new ArrayList(); // create a array list object
                                userList.add(new String(hostName)); // add the host name
                                userList.add(new String(userName)); // add the user name
                                userDetailsHash.put(sessionID, userList); // put to the user details hash table
                            }

                            // The query text is taken as the line right after the user-details
                            // line.
                            queryHash.put(sessionID, (String) finalInnodbOPList.get(userIdx + 1)); // put the query hash table
                        } // end of det hash size
                    }

                    // check the granted
                    if (line.indexOf("GRANTED:") > -1) {
                        // A session's lock mode comes from the line after one containing
                        // "GRANTED:". A later such line for the same session replaces it.
                        String mode = ""; // mode string
                        String sessionID = line.substring(line.indexOf("(") + 1, line.indexOf(")")); // sub string of session id

                        mode = (String) finalInnodbOPList.get(i + 1); // get the mode
                        System.out.println(entity + " nextLine -:" + mode);
                        if (mode.indexOf("lock_mode") > -1) {
                            // "lock_mode " is 10 characters with its space, so "... lock_mode X
                            // locks rec but not gap" leaves "X locks rec but not gap". The
                            // following line is then appended.
                            mode = mode.substring(mode.indexOf("lock_mode") + 10, mode.length());
                            System.out.println(entity + " transNum :" + sessionID + " mode -:" + mode);

                            mode = mode + " " + (String) finalInnodbOPList.get(i + 2); // append the following line

                            lockModeHash.put(sessionID, mode); // add result to the lock mode hash table
                        }
                    }

                    // check for hold
                    if (line.indexOf("HOLDS THE LOCK(S):") > -1) {
                        // When several sessions have such a line, the last one wins.
                        blockingID = line.substring(line.indexOf("(") + 1, line.indexOf(")")); // get the blocking id using sub string
                    }

                    // check rollback
                    if (line.indexOf("*** WE ROLL BACK TRANSACTION") > -1) {
                        rollBackID = line.substring(line.indexOf("(") + 1, line.indexOf(")")); // get the roll back id using sub string
                        // Counts each "WE ROLL BACK" line of the reported deadlock. This count is
                        // the second measure.
                        rolledBackcount++; // increment the rollbacked trans count
                    }
                }
            } // ending the i loop(finalInnodbOPList)


            System.out.println(entity + " detHash::" + detHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            System.out.println(entity + " lockModeHash::" + lockModeHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"
                    + portNo);
            System.out.println(entity + " queryHash::" + queryHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            System.out.println(entity + " blockingID::" + blockingID + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            System.out.println(entity + " rollBackId::" + rollBackID + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
            System.out.println(entity + " userDetailsHash::" + userDetailsHash + " targetHost :" + targetHost + " reportingName :" + reportingName
                    + " Port :" + portNo);

            // A detail line is built only when the reported deadlock rolled something back.
            if (rolledBackcount > 0) {

                /********* Variables starts **********/
                String newFirstTransID = "", blockingTransID = "", firstLckMode = "";
                String blockingHostName = "", blockingUserName = "", firstHostName = "", firstUserName = ""; // user details strings
                String ddLine = ""; // dd line string
                ArrayList newUserList = null; // new user list array
                /********* Variables ends **********/

                newFirstTransID = (String) detHash.get(firstTransNum); // get the new first transination id

                blockingTransID = (String) detHash.get(blockingID); // get the blocking transination id

                firstLckMode = (String) lockModeHash.get(firstTransNum);

                // geting the first host name and first user name
                newUserList = (ArrayList) userDetailsHash.get(firstTransNum);

                // Throws when the first session has no user details, and the same holds for the
                // blocking session below. The outer catch then skips addNewMeasure for the whole
                // run.
                firstHostName = (String) newUserList.get(0);
                firstUserName = (String) newUserList.get(1);

                newUserList = (ArrayList) userDetailsHash.get(blockingID);

                blockingHostName = (String) newUserList.get(0);
                blockingUserName = (String) newUserList.get(1);

                // Twelve fields joined by fieldSep: the deadlock time; the first session's
                // transaction ID, host, user, lock mode and query; the blocking session's
                // transaction ID, host, user, lock mode and query; and the rolled-back transaction
                // ID. A missing map entry appears as "null".
                ddLine = deadLockTime + fieldSep + newFirstTransID + fieldSep + firstHostName + fieldSep + firstUserName + fieldSep + firstLckMode + fieldSep
                        + queryHash.get(firstTransNum) + fieldSep + blockingTransID + fieldSep + blockingHostName + fieldSep + blockingUserName + fieldSep
                        + lockModeHash.get(blockingID) + fieldSep + queryHash.get(blockingID) + fieldSep + detHash.get(rollBackID);
                System.out.println(entity + " ddLine::" + ddLine);

                deadLockDDList.add(ddLine); // add to the dead lock dd list
            }


           

            /******** Variables starts ***********/
            ArrayList measList = new ArrayList(); // measure list

            /******** Variables ends ***********/

            measList.add(new Double(deadlockDetectFlag)); 
            // Measure order is fixed: the detection flag above, then this count.
            measList.add(new Double(rolledBackcount));

            System.out.println(entity + " deadLockDDList::" + deadLockDDList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"
                    + portNo);
            System.out.println(entity + " measureList::" + measList + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :"
                    + portNo);



            // Add measures to the main list
            addNewMeasure(measList);
        } catch (Exception excp) {
            excp.printStackTrace();
        } // catch
        // block ending
        finally {
            // Also runs after the early returns above, so nothing stays open.
            closeRS(rs); // close resultset
            closeST(stmt); // close statement
            closeConn(con); // close connection


        } // finally
          // block
        // ending
    }

    /**
     * Closes the object if it is non-null and swallows any error, so cleanup never throws.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }

            rs = null;

        } // try
        catch (Exception e) {
            rs = null;
        } // catch
    }

    void closeST(Statement st) {
        try {
            if (st != null) {
                st.close();

            }

            st = null;

        } // try
        catch (Exception e) {
            st = null;
        } // catch
    }

    void closeConn(Connection con) {
        try {
            if (con != null) {
                con.close();
            }
            con = null;

        } // try
        catch (Exception e) {
            con = null;
        } // catch
    }

    /**
     * Accepts "yyyy/MM/dd HH:mm:ss" or "yyyy-MM-dd HH:mm:ss" in the JVM's default time zone. A
     * null, a string with neither separator, or a parse failure gives 0, and a deadlock time of 0
     * is never later than the baseline.
     */
    private long datetoMilliseconds(String deadLockTime) {

        /* variables */
        String dateTime = deadLockTime; // date and time string
        System.out.println(entity + " time :" + dateTime + "targetHost :" + targetHost);
        long millis = 0; // milli seconds

        try {
            /* check for  deadlock time is not null and contains string "/" */
            if ((dateTime != null) && (dateTime.indexOf("/") > -1)) {
                // format the date to milliseconds
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss"); // simple date format

                millis = f.parse(dateTime).getTime();
            }

            else if (dateTime.indexOf("-") > -1) {
                // date format
                SimpleDateFormat f_ = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                millis = f_.parse(dateTime).getTime();
            }
        } // try block
        catch (Exception tme) {
            tme.printStackTrace();
        }
        System.out.println(entity + " datetoMilliseconds millis :" + millis);
        return millis;
    }

    /**
     * Method to clear the storage container
     */
    public void freeTest() {
        // Starts a new list rather than clearing the old one, so any holder of the old list keeps
        // its lines.
        deadLockDDList = new ArrayList();
    }


/**
 * Runs one collection with the given arguments and an empty measure table.
 */
public static void main(String[] args) {
	MySQLDeadLckTest objectMySQLDeadLock=new MySQLDeadLckTest(args);
	Hashtable paramsHash =new Hashtable();
	objectMySQLDeadLock.computeMeasures(paramsHash);
}

}// class ending
