/*
 * Checks whether an Oracle database can be logged into with the given settings and, when it
 * cannot, works out which layer failed. The constructor parses name:value arguments into fields,
 * builds an optional TCPS connection descriptor with trust store settings, and then runs validate
 * at once. validate tries a JDBC login through checkOracleConnectivity. On failure it probes host,
 * port, instance and service in that order, stops at the first one that fails, and adds
 * label$#$result lines to validationMsgs. The checks share state through fields: service_name read
 * from the database, validationErrorMap keyed by check, and the errorMsg text logged with the
 * status key.
 */
import com.eg.EgCrypt;
import com.eg.EgExternalInfo;
import com.eg.EgSpecsInfo;
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Validates the availability of an Oracle DB.
 *
 */


public class OracleValidator extends EgServerValidator{

    public String reportingName="";
    public String test ="";
    public String   host ="";
    public String   port ="";
    /**
     * Filled by any of -info, -oracle_sid, -oraclesid or -orasid, and the one that appears last in
     * the arguments wins. It serves as the SID in connection URLs and as the last part of the
     * status key.
     */
    public String sid="";
    public String   user = "";
    /**
     * Holds the decrypted password, cut at the first ~EG~ marker when one is present.
     */
    public String password = "";
    public String domain = "";

    public String isAgentLess = "";
    public String oracle_homeDir = "";

    public String alMode = "";
    public String alUser = "";
    public String alPassword ="";

    /**
     * Set by -agentless y, or when extInfo.isRemoteBased reports the reporting name. When true,
     * isOracleInstanceReachable skips the local process check and passes.
     */
    public boolean meAgentLess = false;

    /**
     * Cleared by the constructor when no usable service name was given (null, empty, or NULL or
     * none in any case). That selects SID-style URLs and makes checkOracleConnectivity copy the
     * SID into serviceName.
     */
    public boolean service=true;
    /**
     * Cleared the same way when no usable SID was given.
     */
    public boolean isSID=true;
    public String serviceName="";
    /**
     * Value of the service_names parameter, read by getConnection after a successful login and
     * compared with serviceName in isOracleServiceReachable.
     */
    public String service_name = "";
    /**
     * Kept as a field, so once an instance check has found the process it stays true for later
     * calls on the same object.
     */
    public boolean isOracleInstanceOk = false;
    public boolean isServiceNameOk = true;
    public boolean isConnectivityOk = true;
    public  boolean isMultitenantDb = false;
    public String connectivityMsg = "";

    /**
     * Status subject written together with key. validate switches it to ERROR_TESTS when the login
     * fails.
     */
    public  String subject = "WORKING_TESTS";
    public String key = "";
    /**
     * Detailed error text built by getConnection in the form message#Stack Trace:...#time, and
     * logged by validate after a failed login. The default value is logged only if no connection
     * attempt recorded one.
     */
    public String errorMsg = "error";

    public String validationMsg = "";
    public String validationErrorMsg = "";

    public boolean isFromManager = false;
    public boolean isTargetIp = true;
    /**
     * Result lines of validate, each formatted as label$#$value, for example Port$#$OK.
     */
    public ArrayList validationMsgs = null;
    /**
     * Per-check detail keyed by Oracle_Connectivity, Oracle_Instance, Oracle_Service and
     * Oracle_Home. validate reads the first three when it builds failure lines.
     */
    public Hashtable validationErrorMap = new Hashtable();
    EgSpecsInfo specsInfo = new EgSpecsInfo("agent");
    EgExternalInfo extInfo = new EgExternalInfo("agent");
    /**
     * Set by checkOracleVersion together with isOracle12c and isMultitenantDb; checkORAUserRoles
     * reads these to pick the URL form.
     */
    boolean isCDB = false;
    boolean isOracle12c = false;

    private static final String TEST_NAME 	= "OracleValidator";
    private static final String DEBUG 		= "DEBUG    ";

    //SSL related variables
    public String isSSL = "";
    public String trustStorePath = "";
    public String trustStoreType = "";
    public String trustStorePassword = "";
    /**
     * True only for -ssl values true, yes, T or Y, in any case.
     */
    public boolean isSSLEnabled = false;
    static final String  EG_TIME_FORMAT    = "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Shared formatter for the timestamps printed by printOut.
     */
    static final SimpleDateFormat MY_SDF   = new SimpleDateFormat(EG_TIME_FORMAT);



    /**
     * Filled by the constructor only when SSL is on and all three trust store values are
     * non-blank. It carries the TCPS URL and trust store settings to the four-argument
     * getConnection, which keeps the plain URL when the table is empty.
     */
    public Hashtable sslParametersHT = new Hashtable();


    public OracleValidator(String [] args, Boolean isFromManager) {
        super(args);
        if ((args != null) && (args.length > 0)) {
            for (int i = 0; i < args.length; i++) {
                String param = args[i];
                // Each argument must be name:value. The split is at the first colon, so the value
                // may itself contain colons, as a Windows path in -oracle_home does. An argument
                // with no colon makes indexOf return -1, and substring then throws.
                String pName = param.substring(0, param.indexOf(":"));
                String pValue = param.substring(param.indexOf(":") + 1);

                // Names are trimmed and matched case-insensitively. Unknown names are ignored, and
                // when a name repeats, the later value overwrites the earlier one.
                String str = pName.trim();
                if((str != null) && (str.equalsIgnoreCase("-host"))) {
                    host = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-port"))) {
                    port = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-info"))) {
                    sid = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-oracle_sid"))) {
                    sid = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-rptname"))) {
                    reportingName = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-test"))) {
                    test = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-user"))) {
                    user = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-username"))) {
                    user = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-password"))) {
                    // The value arrives encrypted, and only the decrypted text before the first
                    // ~EG~ is kept. -alpassword and -truststore_password get the same treatment.
                    password = EgCrypt.decrypt(pValue);

                    if(password.indexOf("~EG~") != -1) {
                        password = password.substring(0, password.indexOf("~EG~"));
                    }
                }else if((str != null) && (str.equalsIgnoreCase("-domain"))) {
                    domain = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-agentless"))) {
                    isAgentLess = pValue;
                    if((isAgentLess != null) && (isAgentLess.equalsIgnoreCase("y"))) {
                        meAgentLess = true;
                    }
                }else if((str != null) && (str.equalsIgnoreCase("-almode"))) {
                    alMode = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-aluser"))) {
                    alUser = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-alpassword"))) {
                    alPassword = EgCrypt.decrypt(pValue);
                    if(alPassword.indexOf("~EG~") != -1) {
                        alPassword = alPassword.substring(0, alPassword.indexOf("~EG~"));
                    }
                }else if((str != null) && (str.equalsIgnoreCase("-oracle_home"))) {
                    oracle_homeDir = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-oraclesid"))) {
                    sid = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-orasid"))) {
                    sid = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-servicename"))) {
                    serviceName = pValue;
                }else if((str != null) && (str.equalsIgnoreCase("-ssl"))){
                    isSSL = pValue;

                    if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
                    {
                        isSSLEnabled = true;
                    }
                    else
                    {
                        isSSLEnabled = false;
                    }
                }else if((str != null && str.equalsIgnoreCase("-truststore_path"))){
                    trustStorePath = pValue;

                    // NULL or none, in any case, means no trust store path. The same convention
                    // applies to the type and password below.
                    if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
                    {
                        trustStorePath = "";
                    }
                }
                else if((str != null && str.equalsIgnoreCase("-truststore_type"))){
                    trustStoreType = pValue;

                    if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
                    {
                        trustStoreType = "";
                    }
                }
                else if((str != null && str.equalsIgnoreCase("-truststore_password"))){
                    trustStorePassword = EgCrypt.decrypt(pValue);

                    if(trustStorePassword.indexOf("~EG~") != -1) {
                        trustStorePassword = trustStorePassword.substring(0, trustStorePassword.indexOf("~EG~"));
                    }

                    if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
                    {
                        trustStorePassword = "";
                    }
                }

            }
        }

        if ((serviceName == null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) || (serviceName.length() == 0)) {
            service = false;
        }

        if ((sid == null) || (sid.equalsIgnoreCase("NULL")) || (sid.equalsIgnoreCase("none")) || (sid.length() == 0)) {
            isSID = false;
        }

            /*Build the SSL connection parameters*/
        if(isSSLEnabled) {
            printOut("SSL enabled");
            // All three trust store values must be non-blank. Otherwise no SSL parameters are
            // stored, and every connection attempt uses the plain URL without trust store
            // properties.
            if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0)
            {
                String protocol="tcps";
                String host =this.host;
                String port =this.port;
                String sid   =this.sid;
                String serviceName ="";
                String urlWithSSL ="";

                // The TCPS descriptor uses SERVICE_NAME when a service name was given and SID
                // otherwise. For example, host h, port 2484 and SID ORCL give
                // (PROTOCOL=tcps)(HOST=h)(PORT=2484) with CONNECT_DATA (SID=ORCL).
                if(service)
                {
                    serviceName =this.serviceName;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
                }else{
                    sid   =this.sid;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
                }

                // Stored as the string True, which getConnection compares case-insensitively with
                // true.
                sslParametersHT.put("isSSLEnabled","True");
                sslParametersHT.put("urlWithSSL",urlWithSSL);
                sslParametersHT.put("trustStorePath",trustStorePath);
                sslParametersHT.put("trustStoreType",trustStoreType);
                sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName",reportingName);
                sslParametersHT.put("eGTestName",test);
            }else{
                printOut("Please provide valid key store details");
            }


        }else {
            printOut("SSL is not enabled");
        }

        // isTargetIp decides whether getNBTName asks nbtstat to look up by name (-a) or by address
        // (-A).
        if(!isIpAddress(this.host)) {
            this.isTargetIp = false;
        }

        // Example: test OracleTest, report name db1, port 1521 and SID ORCL give
        // OracleTest#~#db1:1521:ORCL.
        key = test + "#~#" + reportingName+":"+this.port+":"+this.sid;
        validationMsgs = new ArrayList();

        // Remote monitoring is treated like agentless mode even when -agentless was not y.
        if(extInfo.isRemoteBased(reportingName) ) {
            meAgentLess = true;
        }
        validate();
        this.isFromManager = isFromManager;
    }



    /**
     * Runs the login check first. Only if that fails does it narrow down the cause layer by layer:
     * host, then port, then instance, then service. The first failing layer decides which lines
     * are added, and later layers are not probed.
     */
    public void validate() {
        try {
            boolean validConnFlag = checkOracleConnectivity();

            if(!validConnFlag) {
                subject = "ERROR_TESTS";
                // The detailed text built by getConnection is logged under ERROR_TESTS before any
                // diagnosis, so the raw failure is recorded even when a later probe produces a
                // clearer line.
                logMsgToStatusFile(subject,key,errorMsg);
                boolean isIpReachable = isIPReachable();

                if(!isIpReachable) {
                    validationMsgs.add("Oracle Connectivity$#$Failed");
                    validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+host+"' is invalid or Host IP/Name is unreachable");
                    validationMsgs.add("Port$#$NA");
                } else {
                    boolean isPortReachable = isPortReachable();

                    if(!isPortReachable) {
                        validationMsgs.add("Oracle Connectivity$#$Failed");
                        validationMsgs.add("Host IP/Name$#$OK");
                        validationMsgs.add("Port$#$Port is down or listener is down");
                    } else {
                        // Reached only when both host and port respond. The instance check itself
                        // passes without probing unless the agent is local and neither a SID nor a
                        // service name is set.
                        boolean instanceFlag1 = isOracleInstanceReachable();

                        if(!instanceFlag1) {
                            String instanceErr = (String)validationErrorMap.get("Oracle_Instance");
                            validationMsgs.add("Oracle Connectivity$#$Failed");
                            validationMsgs.add("Host IP/Name$#$OK");
                            validationMsgs.add("Port$#$OK");
                            validationMsgs.add("Oracle Instance Name$#$"+instanceErr);
                        } else {
                            boolean serviceFlag1 = isOracleServiceReachable();

                            if(!serviceFlag1) {
                                String serviceErr = (String)validationErrorMap.get("Oracle_Service");
                                validationMsgs.add("Oracle Connectivity$#$Failed");
                                validationMsgs.add("Host IP/Name$#$OK");
                                validationMsgs.add("Port$#$OK");
                                validationMsgs.add("Oracle Service Name$#$"+serviceErr);
                            } else {
                                String connectionErr =(String)validationErrorMap.get("Oracle_Connectivity");
                                String instanceErr = (String)validationErrorMap.get("Oracle_Instance");
                                validationMsgs.add("Oracle Connectivity$#$"+connectionErr);
                                validationMsgs.add("Host IP/Name$#$OK");
                                validationMsgs.add("Port$#$OK");
                            }
                        }
                    }
                }

                // When not called from the manager, the method returns here, so no OK line is
                // written after a failure.
                if(!isFromManager) {
                    return;
                }

            } else {
                validationMsgs.add("Oracle Connectivity$#$OK");
                validationMsgs.add("Host IP/Name$#$OK");
                validationMsgs.add("Port$#$OK");
                validationMsgs.add("Oracle SID/Service Name$#$OK");
            }

            // Reached on success, or on failure when called from the manager. In the failure case
            // subject still holds ERROR_TESTS, so the OK line with the current time is written
            // under that subject.
            logMsgToStatusFile(subject, key, "OK#" + getCurrentTime());

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * @return the validationMsgs
     */
    public ArrayList getValidationMsgs() {
        return this.validationMsgs;
    }

    /**
     * Returns true and records NA for Oracle_Instance unless the agent runs locally and neither a
     * service name nor a SID is set. Only in that case does it look for the instance process on
     * the agent's own operating system.
     */
    public boolean isOracleInstanceReachable() {
        boolean flag = false;
        if((!meAgentLess) && (!service) && (!isSID)) {
            EgUtilities util = EgUtilities.createInstance();
            agentOS = agentOS.toLowerCase();
            ArrayList servicelist = new ArrayList();
            String serviceName = "";
            String tempHost = getNBTName(host);
            if((agentOS != null) && (agentOS.indexOf("windows") > -1)) {
                // On Windows the instance shows up as a service named oracleservice followed by
                // the lowercased SID. For example, SID ORCL looks for oracleserviceorcl among the
                // net start lines, each trimmed and lowercased before the comparison.
                String oraServiceName="oracleservice"+sid.toLowerCase();
                servicelist = util.getCommandOutputLines(" net start ");
                if((servicelist != null) && (!servicelist.isEmpty())) {
                    Iterator itr = servicelist.iterator();
                    while(itr.hasNext()) {
                        serviceName = (String)itr.next();
                        serviceName = serviceName.toLowerCase().trim();
                        if((serviceName != null) && (serviceName.equalsIgnoreCase(oraServiceName))) {
                            isOracleInstanceOk  = true;
                            break;
                        }
                    }
                }
                if(!isOracleInstanceOk) {
                    validationErrorMsg = "Oracle Instance '"+sid+"' is not running or unavailable";
                    validationErrorMap.put("Oracle_Instance",validationErrorMsg);
                }
            } else if((agentOS != null) && ((agentOS.indexOf("linux") > -1)||(agentOS.indexOf("sunos") > -1)||(agentOS.indexOf("hpux") > -1)||(agentOS.indexOf("aix") > -1)||(agentOS.indexOf("osf1") > -1))) {

                // On the listed Unix flavours the instance runs a process named ora_pmon_ followed
                // by the SID. The name is quoted so grep receives it as one word. A line matches
                // only if, once trimmed and lowercased, it equals that name ignoring case.
                String oraServiceName="ora_pmon_"+sid;
                servicelist  = util.getCommandOutputLines("ps -e | grep "+quoteShellArgument(oraServiceName) ,true);
                if((servicelist != null) && (!servicelist.isEmpty())) {
                    Iterator itr = servicelist.iterator();
                    while(itr.hasNext()) {
                        serviceName = (String)itr.next();
                        serviceName = serviceName.toLowerCase().trim();
                        if((serviceName != null) && (serviceName.equalsIgnoreCase(oraServiceName))) {
                            isOracleInstanceOk  = true;
                            break;
                        }
                    }
                }
                if(!isOracleInstanceOk) {
                    validationErrorMsg = "Oracle Instance '"+sid+"' is not running or unavailable";
                    validationErrorMap.put("Oracle_Instance",validationErrorMsg);
                }
            }

            // On an operating system that matches neither branch no probe runs, so the result is
            // whatever isOracleInstanceOk already held.
            flag = isOracleInstanceOk;
        } else {
            validationErrorMap.put("Oracle_Instance","NA");
            return true;
        }

        return flag;
    }


    private void setServiceName(String serviceName) {
        this.service_name = serviceName;
    }

    /**
     * Wraps a value in single quotes for use as one shell word,
     * escaping any single quotes it contains.
     */
    private static String quoteShellArgument(String value) {
        // Example: O'X becomes 'O'\''X'. The first quoted part closes, an escaped quote follows,
        // and a new quoted part opens, so the shell joins the pieces back into O'X.
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * To get the name of the Oracle Service
     * @return the service name read from the database
     */
    private String getServiceName() {
        return this.service_name;
    }

    /**
     * Compares, case-sensitively, the service_names value read after the last successful login
     * with the configured serviceName. An empty or null value, as after a failed login, passes.
     * With no configured service name, checkOracleConnectivity has already put the SID into
     * serviceName, so the database value is compared with the SID.
     */
    public boolean isOracleServiceReachable() {
        boolean flag = false;
        String sName =  this.getServiceName();
        if((sName != null) && (!sName.equals("")) && (!sName.equals(serviceName))) {
            // isServiceNameOk is a field, so once a mismatch is found it stays recorded for later
            // calls.
            isServiceNameOk = false;
        }

        if(!isServiceNameOk) {
            validationErrorMsg  = "Oracle Service '"+serviceName+"' is not running or unavailable";
            validationErrorMap.put("Oracle_Service",validationErrorMsg);
        }
        flag = isServiceNameOk;
        return flag;
    }

    /**
     * Returns true if connection is successful else false
     * @return
     */

    public boolean checkOracleConnectivity() {
        boolean flag         = false;
        int errorCode        = 0;
        int errorflag        = 0;
        String errorMsg 	 = "";
        Connection conn 	 = null;
        Properties pro          = null;
        try {

            // host is rewritten in place through IPV6Helper before any URL is built, so all later
            // checks and URLs use the rewritten value.
            host = IPV6Helper.getValidIPAddress(host);

            Class.forName("oracle.jdbc.driver.OracleDriver");

            Properties prop = new Properties();
            prop.put("user", user);
            prop.put("password", password);
            // The first attempt uses the host:port:SID form, for example
            // jdbc:oracle:thin:@h:1521:ORCL.
            String url = "jdbc:oracle:thin:@"+ host + ":"+port+":"+sid;

            // With SSL on, the four-argument getConnection replaces the URL with the stored TCPS
            // descriptor whenever the SSL table is filled, so both attempts then use the same
            // descriptor.
            if(isSSLEnabled){
                conn = getConnection("oracle.jdbc.driver.OracleDriver",url,prop,this.sslParametersHT);
            }else{
                conn = getConnection("oracle.jdbc.driver.OracleDriver",url,prop);
            }

            // Without a configured service name, the SID stands in as the service name for the
            // second attempt and for isOracleServiceReachable.
            if(!service) {
                serviceName = sid;
            }

            // The second attempt uses the //host:port/service form, for example
            // jdbc:oracle:thin:@//h:1521/ORCL. A failure here overwrites the error details left by
            // the first attempt.
            if(conn == null) {
                url = "jdbc:oracle:thin:@//"+host+":"+port+"/"+serviceName;
                if(isSSLEnabled){
                    conn = getConnection("oracle.jdbc.driver.OracleDriver",url,prop,this.sslParametersHT);
                }else{
                    conn = getConnection("oracle.jdbc.driver.OracleDriver",url,prop);
                }
            }

            // getConnection has already closed the connection it returns, so the reference only
            // signals success. Closing it again below is allowed, because JDBC treats close on a
            // closed connection as a no-op.
            if(conn != null) {
                flag = true;
            } else {
                flag = false;
            }
        } catch(Exception ex) {

        } finally {
            try {
                if(conn != null) {
                    conn.close();
                }
            } catch(Exception ex2) {
                ex2.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * Opens its own connection and reports whether the user holds SELECT_CATALOG_ROLE.
     * getConnection calls it when a query fails with error 942, and any failure, including a
     * failed login, gives false.
     */
    public boolean checkORAUserRoles()
    {
        boolean flag = false;
        Connection conn = null;
        Statement stmt = null;
        ResultSet result = null;
        try
        {
            host =	IPV6Helper.getValidIPAddress(host);

            Class.forName("oracle.jdbc.driver.OracleDriver");


            String url = "";

            // With a service name the URL is //host:port/service, or a TCPS SERVICE_NAME
            // descriptor under SSL.
            if(service) {
                if(isSSLEnabled){
                    String protocol="tcps";
                    String hos =this.host;
                    String por =this.port;
                    String serviceName =this.serviceName;

                    url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hos+")(PORT="+por+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
                }else{
                    url = "jdbc:oracle:thin:@//"+host+":"+port+"/"+serviceName;
                }
            } else {
                // For SID-based targets the version probe chooses the form. A multitenant database
                // that is not a CDB is addressed as //host:port/SID, and every other case as
                // host:port:SID. Under SSL both cases use the same TCPS SID descriptor.
                checkOracleVersion();
                if(isMultitenantDb && (!isCDB)){
                    if(isSSLEnabled){
                        String protocol="tcps";
                        String hos =this.host;
                        String por =this.port;
                        String sid   =this.sid;
                        url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hos+")(PORT="+por+"))(CONNECT_DATA=(SID="+sid+")))";
                    }else{
                        url = "jdbc:oracle:thin:@//"+host+":"+port+"/"+sid;
                    }
                } else{
                    if(isSSLEnabled){
                        String protocol="tcps";
                        String hos =this.host;
                        String por =this.port;
                        String sid   =this.sid;
                        url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hos+")(PORT="+por+"))(CONNECT_DATA=(SID="+sid+")))";
                    }else{
                        url = "jdbc:oracle:thin:@"+ host + ":"+port+":"+sid;
                    }
                }
            }

            Properties prop = new Properties();
            prop.put("user", user);
            prop.put("password", password);
            // Unlike getConnection, this method sets trust store properties whenever SSL is on,
            // even if the trust store values were left blank.
            if(isSSLEnabled)
            {
                prop.setProperty("javax.net.ssl.trustStore",trustStorePath);
                prop.setProperty("javax.net.ssl.trustStoreType",trustStoreType);
                prop.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
            }

            // A domain is passed to the driver unless it is null or none in any case.
            if((domain != null) && (!domain.equalsIgnoreCase("none"))) {
                prop.put("domain", domain);
            }

            conn = DriverManager.getConnection(url, prop);
            stmt = conn.createStatement();
            String query = "SELECT  GRANTED_ROLE  from user_role_privs";
            result = stmt.executeQuery(query);
            ArrayList  roleList =new ArrayList();
            String role		=	"";

            while(result.next()) {
                role = result.getString(1);
                roleList.add(role);
            }

            // Role names are compared exactly, so the role only counts when returned in upper
            // case.
            if((roleList != null) && (roleList.contains("SELECT_CATALOG_ROLE"))) {
                flag = true;
            }

            // Closing here and again in finally does no harm, since JDBC close calls on closed
            // objects do nothing.
            result.close();
            stmt.close();
            conn.close();
        } catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (result != null) {
                    result.close();
                }
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return  flag;

    }


    public boolean checkOracleHome() {
        boolean flag = false;
        if((oracle_homeDir != null) && (!oracle_homeDir.equals("")) && (!oracle_homeDir.equalsIgnoreCase("null")))
        {
            if (!flag)
                validationErrorMsg = "Oracle Home Directory:Oracle Home Directory '"+this.oracle_homeDir + "' does not exist or corrupted ";
        }else {
            validationErrorMsg = "NA";
        }

        validationErrorMap.put("Oracle_Home",validationErrorMsg);
        return flag;
    }

    /**
     * Resolves a host to its NetBIOS name through nbtstat. It falls back to the input unchanged
     * when the command gives nothing usable.
     */
    public String getNBTName(String str) {
        EgUtilities util = EgUtilities.createInstance();
        String command = "";

        if(!isTargetIp) {
            command = "nbtstat -a "+str;
        } else {
            command = "nbtstat -A "+str;

        }

        String nbtResult="";
        String tempHost = str;
        ArrayList strList = util.getExecOutputLines(command);
        ArrayList list = null;
        if(strList!=null)
        {
            // Only the first element of the command result is read, and it is treated as the list
            // of output lines.
            list  =(ArrayList)strList.get(0);
            if(list != null)
            {
                int listSize = list.size();
                if(listSize <= 0) {
                    return tempHost;
                } else {
                    for(int j = 0; j < listSize; j++) {
                        nbtResult = (String)list.get(j);
                        // Blank lines, the Name header and dashed separator lines are skipped.
                        if( (nbtResult != null) && (nbtResult.length() != 0) && (!nbtResult.equalsIgnoreCase("Name")) && (!nbtResult.startsWith("-"))) {
                            StringTokenizer st1 = new StringTokenizer(nbtResult);
                            if(st1.countTokens() >= 3) {
                                // The first line with at least three tokens that contains both
                                // <00> and UNIQUE supplies the name. For example, DBHOST<00>
                                // UNIQUE Registered gives DBHOST, which has <00> stripped and is
                                // returned lowercased as dbhost. A name containing ~ is passed
                                // over and the scan continues.
                                if((nbtResult.indexOf("<00>") > 0) && (nbtResult.indexOf("UNIQUE") > 0)) {
                                    tempHost = st1.nextToken();
                                    if(tempHost.endsWith("<00>")) {
                                        tempHost = tempHost.substring(0, tempHost.indexOf("<00>"));
                                    }
                                    if( tempHost.indexOf("~") < 0 ) {
                                        nbtResult = tempHost.indexOf("~")+"";
                                        return tempHost.toLowerCase().trim();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return tempHost;
    }

    /**
     * Accepts only four dot-separated parts, each parsing as an integer from 0 to 255. A host name
     * such as dbhost.local gives two tokens and fails at once. A four-part name such as a.b.c.d
     * fails on the first parse, and a part of 256 or -1 fails the range test.
     */
    public boolean isIpAddress(String host) {
        boolean validIpFlag = false;

        StringTokenizer st = new StringTokenizer(host,".");
        if (st.countTokens() != 4) {
            return false;
        } else {
            int value=0;
            int noOfTokens = st.countTokens();
            for (int i = 0; i < noOfTokens; i++) {
                try {
                    value = Integer.parseInt(st.nextToken());
                    if (value > 255 || value < 0) {
                        validIpFlag = false;
                        return validIpFlag;
                    }
                } catch (Exception ex) {
                    return false;
                }
            }
            validIpFlag = true;
        }
        return validIpFlag;
    }

    /**
     * Asks ConnectionManager for version details using the SID and stores the flags that
     * checkORAUserRoles reads. With SSL on, the stored SSL table is passed along.
     */
    public void checkOracleVersion(){
        ArrayList versionInfo;
        if(isSSLEnabled){
            versionInfo = ConnectionManager.checkOracleVersion("",host,port,sid,user,password,true,sslParametersHT);
        }else{
            versionInfo = ConnectionManager.checkOracleVersion("",host,port,sid,user,password,true);
        }

        // entries: major version, CDB flag, multitenant flag
        if(versionInfo != null && versionInfo.size() > 2){
            int version = (Integer)versionInfo.get(0);
            if(((String)versionInfo.get(1)).equalsIgnoreCase("true")){
                isCDB = true;
            }
            if(version >= 12){
                isOracle12c = true;
                String multitenant = (String)versionInfo.get(2);
                if(multitenant != null && multitenant.equalsIgnoreCase("true")){
                    isMultitenantDb = true;
                }
            }
        }
	}

   /**
    * Logs in and reads the service_names parameter into service_name. On failure it turns the SQL
    * error into a short message under Oracle_Connectivity and a detailed text in the errorMsg
    * field. Everything is closed in finally, so the returned connection, non-null only after a
    * successful login, is already closed and serves as a success marker.
    */
   private Connection getConnection(String drivername,String url,Properties prop){

        Connection conn 	        = 	null;
        Statement stmt 	            =	null;
        ResultSet result 	        = 	null;
        int errorCode        = 0;
        int errorflag        = 0;
        String errorMsg 	 = "";
        /* Get the current time */
        long start   = System.currentTimeMillis( );

        try{
            Class.forName(drivername);
            conn = DriverManager.getConnection(url, prop);

            stmt = conn.createStatement();
            // Runs only after the login succeeded. If this query fails, for example with error 942
            // when v$parameter is not visible, the error branch still runs, but conn is already
            // set, so the method still returns non-null.
            result	=	stmt.executeQuery("select value from v$parameter where name='service_names'");

            if(result.next()) {
                setServiceName(result.getString("VALUE"));
            }
        } catch(SQLException se) {
            errorCode = se.getErrorCode();
            errorMsg = se.getMessage();

            isConnectivityOk= false;

            // Known Oracle error codes get a fixed message and set errorflag; for example, 28000
            // gives The account 'user' is locked. Any other code keeps the driver's text.
            switch(errorCode) {
                case 1017:
                    errorflag = 1;
                    errorMsg=" Invalid username/password; logon denied";
                    break;
                case 12505:
                    errorflag = 1;
                    errorMsg=" Listener refused the connection due to 'Unknown  SID'";
                    break;
                case 12514:
                    errorflag = 1;
                    errorMsg=" Listener refused the connection due to 'Unknown  SID/Service Name'";
                    break;
                case 12519:
                    errorflag = 1;
                    errorMsg=" Listener refused the connection due to ' TNS:no appropriate service handler found'";
                    break;
                // checkORAUserRoles opens a second connection to tell a missing
                // SELECT_CATALOG_ROLE apart from other causes of the 942 error.
                case 942:
                    errorflag = 1;

                    if(!checkORAUserRoles()) {
                        errorMsg=" User '"+user+"' doesn't have  SELECT_CATALOG role";
                    } else {
                        errorMsg= " User '"+user+"' has sufficient privileges error occurred while selecting with data dictionary. Please check with actual exception";
                    }
                    break;
                case 1045:
                    errorflag = 1;
                    errorMsg=" User '"+user+"' lacks CONNECT/CREATE SESSION privilege; logon denied";
                    break;
                case 28000:
                    errorflag = 1;
                    errorMsg = " The account '"+user+"' is locked";
                    break;
            }

            String stackTrace = getStackTraceAsString(se);
            // For unmapped codes the message is the stack trace text before the first occurrence
            // of at, which normally ends the exception's message line.
            String logInfo = stackTrace.substring(0, stackTrace.indexOf("at"));

            if(errorflag == 1) {
                validationErrorMsg = errorMsg.trim();
            } else {
                validationErrorMsg = logInfo;
            }

            // Colons are turned into spaces, because each colon-separated token is trimmed and the
            // tokens are joined with single spaces. For example, ORA-12541: TNS:no listener
            // becomes ORA-12541 TNS no listener.
            if((validationErrorMsg != null) && (validationErrorMsg.indexOf(":") > 0)) {
                StringTokenizer st = new StringTokenizer (validationErrorMsg,":"); //return the Error Message string tokens
                StringBuffer buffer = new StringBuffer();
                String temp = "";

                while (st.hasMoreTokens()) {
                    temp = st.nextToken();
                    buffer.append((temp.trim() + " "));//wrapping in to a single string
                }
                validationErrorMsg = buffer.toString();
                validationErrorMsg = validationErrorMsg.trim();
            }

            validationErrorMap.put("Oracle_Connectivity",validationErrorMsg);
            // The field, not the local errorMsg, receives the detailed text, which validate logs.
            // It holds the short message, #, the driver message with its stack trace, #, and the
            // current time.
            this.errorMsg = errorMsg.trim() + "#"+"Stack Trace:"+ se.getMessage().trim() + " "+ stackTrace.trim()+ "#" + getCurrentTime();

        }catch(Exception ex) {
            // Non-SQL failures, such as a missing driver class, leave the Oracle_Connectivity text
            // empty. The final connectivity line in validate then shows only the label before $#$.
            isConnectivityOk= false;
            String stackTrace = getStackTraceAsString(ex);
            validationErrorMsg = "";

            validationErrorMap.put("Oracle_Connectivity",validationErrorMsg);
            this.errorMsg =   "Stack Trace:"+ ex.getMessage().trim() +" "+stackTrace.trim() + "#" + getCurrentTime();

        } finally {
            try {
                if(result != null) result.close();
                if(stmt != null)     stmt.close();
                if(conn != null)     conn.close();
            } catch(Exception e )   {
                e.printStackTrace();
            }
        }

        return conn;
    }

    /**
     * Works like the three-argument form except for one step before connecting. When the SSL table
     * is filled and its isSSLEnabled entry reads true in any case, it swaps in the stored TCPS
     * descriptor and sets the trust store properties on the caller's Properties; otherwise it
     * connects with the given URL.
     */
    private Connection getConnection(String drivername,String url,Properties prop,Hashtable sslParametersHT){

        Connection conn 	        = 	null;
        Statement stmt 	            =	null;
        ResultSet result 	        = 	null;
        int errorCode        = 0;
        int errorflag        = 0;
        String errorMsg 	 = "";
        /* Get the current time */
        long start   = System.currentTimeMillis( );

        try{
            Class.forName(drivername);
            printOut("[ checkConnection ] Hashtable sslParametersHT  :"+(sslParametersHT == null ? null : sslParametersHT.keySet()));
            if(isHashtableNull(sslParametersHT) == false)
            {
                if(sslParametersHT.containsKey("isSSLEnabled"))
                {
                    String isSSLEnabled = sslParametersHT.get("isSSLEnabled")+"";

                    if(isSSLEnabled.equalsIgnoreCase("true"))
                    {
                        // Each value is joined with an empty string, so a missing key would become
                        // the text null instead of throwing.
                        String	urlWithSSL = sslParametersHT.get("urlWithSSL")+"";
                        String trustStorePath = sslParametersHT.get("trustStorePath")+"";
                        String trustStoreType = sslParametersHT.get("trustStoreType")+"";
                        String trustStorePassword = sslParametersHT.get("trustStorePassword")+"";

                        String egReportName = sslParametersHT.get("egReportName")+"";
                        String	eGTestName = sslParametersHT.get("eGTestName")+"";
                        url = urlWithSSL;
                        // The properties are added to the caller's object, so a second attempt
                        // that reuses the same Properties already carries them.
                        prop.setProperty("javax.net.ssl.trustStore",trustStorePath);
                        prop.setProperty("javax.net.ssl.trustStoreType",trustStoreType);
                        prop.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
                        printOut("[ "+eGTestName+" ] :  [ "+egReportName+"  ] : [ checkConnection ] :"+"isSSLEnabled     :"+isSSLEnabled);
                        printOut("[ "+eGTestName+" ] :  [ "+egReportName+"  ] : [ checkConnection ] :"+"URL              :"+url);
                        printOut("[ "+eGTestName+" ] :  [ "+egReportName+"  ] : [ checkConnection ] :"+"trustStorePath     :"+trustStorePath);
                        printOut("[ "+eGTestName+" ] :  [ "+egReportName+"  ] : [ checkConnection ] :"+"trustStoreType     :"+trustStoreType);
                    }
                    else
                    {
                        printOut(" [ checkConnection ] : SSL not enabled.");
                    }
                }
                else
                {
                    printOut(" [ checkConnection ] : Hashtable doesnt contain key \"isSSLEnabled\" .");
                }
            }
            else
            {
                printOut("[ checkConnection ] : Hashtable is null.");
            }

            conn = DriverManager.getConnection(url, prop);
            printOut(" [ getConnection ] :Connection Successful :");

            stmt = conn.createStatement();
            result	=	stmt.executeQuery("select value from v$parameter where name='service_names'");

            if(result.next()) {
                setServiceName(result.getString("VALUE"));
            }
        } catch(SQLException se) {
            errorCode = se.getErrorCode();
            errorMsg = se.getMessage();

            isConnectivityOk= false;

            // The error mapping, message cleanup and logging below match the three-argument form.
            switch(errorCode) {
                case 1017:
                    errorflag = 1;
                    errorMsg=" Invalid username/password; logon denied";
                    break;
                case 12505:
                    errorflag = 1;
                    errorMsg=" Listener refused the connection due to 'Unknown  SID'";
                    break;
                case 12514:
                    errorflag = 1;
                    errorMsg=" Listener refused the connection due to 'Unknown  SID/Service Name'";
                    break;
                case 12519:
                    errorflag = 1;
                    errorMsg=" Listener refused the connection due to ' TNS:no appropriate service handler found'";
                    break;
                case 942:
                    errorflag = 1;

                    if(!checkORAUserRoles()) {
                        errorMsg=" User '"+user+"' doesn't have  SELECT_CATALOG role";
                    } else {
                        errorMsg= " User '"+user+"' has sufficient privileges error occurred while selecting with data dictionary. Please check with actual exception";
                    }
                    break;
                case 1045:
                    errorflag = 1;
                    errorMsg=" User '"+user+"' lacks CONNECT/CREATE SESSION privilege; logon denied";
                    break;
                case 28000:
                    errorflag = 1;
                    errorMsg = " The account '"+user+"' is locked";
                    break;
            }

            String stackTrace = getStackTraceAsString(se);
            String logInfo = stackTrace.substring(0, stackTrace.indexOf("at"));

            if(errorflag == 1) {
                validationErrorMsg = errorMsg.trim();
            } else {
                validationErrorMsg = logInfo;
            }

            if((validationErrorMsg != null) && (validationErrorMsg.indexOf(":") > 0)) {
                StringTokenizer st = new StringTokenizer (validationErrorMsg,":"); //return the Error Message string tokens
                StringBuffer buffer = new StringBuffer();
                String temp = "";

                while (st.hasMoreTokens()) {
                    temp = st.nextToken();
                    buffer.append((temp.trim() + " "));//wrapping in to a single string
                }
                validationErrorMsg = buffer.toString();
                validationErrorMsg = validationErrorMsg.trim();
            }

            validationErrorMap.put("Oracle_Connectivity",validationErrorMsg);
            this.errorMsg = errorMsg.trim() + "#"+"Stack Trace:"+ se.getMessage().trim() + " "+ stackTrace.trim()+ "#" + getCurrentTime();

        }catch(Exception ex) {
            isConnectivityOk= false;
            String stackTrace = getStackTraceAsString(ex);
            validationErrorMsg = "";

            validationErrorMap.put("Oracle_Connectivity",validationErrorMsg);
            this.errorMsg =   "Stack Trace:"+ ex.getMessage().trim() +" "+stackTrace.trim() + "#" + getCurrentTime();

        } finally {
            try {
                if(result != null) result.close();
                if(stmt != null)     stmt.close();
                if(conn != null)     conn.close();
            } catch(Exception e )   {
                e.printStackTrace();
            }
        }

        return conn;
    }

    /**
     * Returns true for a null or empty table, and false for any table holding at least one entry.
     */
    protected static boolean isHashtableNull(Hashtable p_hshInput)
    {
        boolean m_blnRetVal = false;
        if(p_hshInput != null && !p_hshInput.isEmpty())
        {
            if(p_hshInput.size()>=1)
            {
                m_blnRetVal=false;
            }
        }
        else
        {
            m_blnRetVal = true;
        }
        return m_blnRetVal;
    }

    /**
     * Example: checkConnection gives [ checkConnection ] :.
     */
    protected static String methodNameTemplate(String p_strMethodname)
    {
        return "[ "+p_strMethodname+" ] :";
    }

    /**
     * Writes to standard output with a prefix made of the current time in dd/MM/yyyy HH:mm:ss.SSS,
     * the fixed test name and the DEBUG tag.
     */
    public static void printOut(String p_strPrint)
    {
        System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+TEST_NAME+" ] : [ "+DEBUG+" ] : >> "+p_strPrint);
    }


    /**
     * Command-line entry point. The constructor runs the whole validation, and nothing is printed
     * here beyond what printOut and the called methods emit.
     */
    public static void main(String[] args) {
        OracleValidator validator = new OracleValidator(args,new Boolean(false));
    }
}          // end OracleValidator
