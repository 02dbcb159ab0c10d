/*
 * Reads recent alert-log entries of an Oracle cluster database and counts the matching messages
 * per error code. The constructor parses its parameters once: it decrypts the password and
 * trust-store password, and splits comma-separated strings into an exclude list and paired info
 * and pattern lists. Each computeMeasures call opens a connection through ConnectionManager, with
 * a TCPS descriptor when SSL is on. The first call only posts default values. Later calls query
 * V$DIAG_ALERT_EXT for the interval since the last run, group the matching messages by error code,
 * and post one count per code plus a Summary total. alertDDHash holds a copy of the last grouping
 * until freeTest resets it.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacAlertTest extends GenericTest 
{
    public String oraSid;
    public String username="";
    public String password="";
    private String s_searchPaterns=null; 
    private String excludePatterns=null; 
    /**
     * Search patterns, index-aligned with al_infos: entry i of each list comes from the same
     * info:pattern token.
     */
    private ArrayList al_patterns=new ArrayList();
    private ArrayList al_infos = new ArrayList();
    /**
     * Makes the first computeMeasures call post default values instead of querying.
     */
    private boolean isFirstTime=true;
    private String prevOriginatingTime="";
    /**
     * Copy of the last run's table from error code to occurrence lists, replaced on each querying
     * run and emptied by freeTest.
     */
    public Hashtable alertDDHash=new Hashtable(); 
    /**
     * Shared by all instances and filled at most once, under the sync0 lock, by the first
     * constructor that finds it empty.
     */
    private static String fieldSep = new String("");
    private static String sync0=new String("x");
    /**
     * Selects SERVICE_NAME rather than SID in the connect descriptor; it is cleared when no usable
     * service name is configured.
     */
    private boolean service = true;
    private String serviceName = "";

    /**
     * Substrings that drop a whole alert row when any of them appears in its message text.
     */
    ArrayList excludeList=new ArrayList(); 
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled;

    final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is enabled and all three trust-store values are non-blank; handed to
     * the SSL overload of getOraClstrConn.
     */
    private Hashtable sslParametersHT=new Hashtable();

    public OraRacAlertTest(String targ[]) {
        super(targ);

        setMeasureCount(measureCount);
        // Falls back to the "user" parameter when "username" is absent.
        username=getValueForParam("username"); 
        if (username==null) {        
            username=getValueForParam("user");
        }                
        password=getValueForParam("password"); 
        oraSid=getValueForParam("orasid"); 
        serviceName = getValueForParam("servicename");
        s_searchPaterns=getValueForParam("searchPattern"); 
        excludePatterns=getValueForParam("excludePattern");

        /* SSL Support */
        isSSL = getValueForParam("ssl");
        // SSL is on for "true", "yes", "T" or "Y" in any case; any other value or a missing
        // parameter leaves it off.
        if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
        {
            isSSLEnabled = true;
        }
        else
        {
            isSSLEnabled = false;
        }

        trustStorePath = getValueForParam("truststore_path");

        // The literals "NULL" and "none" count as no value, so this and the other settings below
        // are normalised to an empty string.
        if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
        {
            trustStorePath="";
        }

        trustStoreType = getValueForParam("truststore_type");

        if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
        {
            trustStoreType="";
        }

        trustStorePassword = getValueForParam("truststore_password");

        if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
        {
            trustStorePassword="";
        }
        else {
            // Only a real value is decrypted, so an empty or "none" password never reaches
            // EgCrypt.
            trustStorePassword=EgCrypt.decrypt(trustStorePassword);

        }


        if(username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
        {
            username="";
        }

        if(password==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
        {
            password="";
        }
        else {
            password=EgCrypt.decrypt(password);

        }

        if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
        {
            oraSid="";
        }

        // An empty service name also disables service mode, so the SID form of the connection is
        // used.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL")
                || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
            service = false;
        }

        // "none" disables exclusion entirely, so no exclude tokens are built.
        if(excludePatterns!=null && excludePatterns.equalsIgnoreCase("none"))
        {
            excludePatterns=null;
        }




        if(excludePatterns!=null) {
            StringTokenizer focusToken=new StringTokenizer(excludePatterns,",");
            int count1=focusToken.countTokens();

            for (int j=0; j<count1; j++)
            {
                // Tokens are trimmed, so "ORA-1, ORA-2" yields "ORA-1" and "ORA-2"; the match is
                // case-sensitive.
                String sPattern = focusToken.nextToken().trim();
                excludeList.add(sPattern);
            }
        }

        printOut("s_searchPaterns  :"+s_searchPaterns);
        StringTokenizer token=new StringTokenizer(s_searchPaterns,",");
        int i_countTokens=token.countTokens();
        printOut("i_countTokens  :"+i_countTokens);
        al_patterns=new ArrayList();
        al_infos = new ArrayList();
        // each search pattern is given as info:pattern
        for (int i=0; i<i_countTokens; i++) {
            // Splits at the first colon, so "Errors:*ORA-*" gives info "Errors" and pattern
            // "*ORA-*". A token with no colon is dropped from both lists, which keeps them
            // aligned.
            String strNext = token.nextToken().trim();
            int position  = strNext.indexOf(":");
            if (position > -1) {
                al_infos.add(strNext.substring(0,position));
                al_patterns.add(strNext.substring(position+1));
            }
        }

        // Double-checked so that only one thread fetches the separator, and only when it is still
        // empty.
        if(fieldSep.length()==0)
        {
            synchronized(sync0)
            {
                if(fieldSep.length()==0)
                    fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
            }
        }

        printOut("al_infos  :"+al_infos);
        printOut("al_patterns  :"+al_patterns);

    }

    /**
     * Debug line stamped with the shared date format, reporting name and entity.
     */
    public void printOut(String str) {
        System.out.println(" >> [ "+MY_SDF.format(new Date()) +" ]  : [ "+reportingName + " ] : [ "+entity+" ] : [ DEBUG ] : >> "+str);
    }

    /**
     * Posts the measures for one run. Every connection, statement and result set is closed in the
     * finally block, whether the run finishes, returns early or throws.
     */
    public void computeMeasures(Hashtable measureTable) {
        Connection con = null;
        Statement statement = null;
        ResultSet rs = null;

        try {
            //if ssl properties are available then create the connection url along with ssl properties.
            if(isSSLEnabled)
            {
                printOut("SSL enabled");

                //validate truststore path,type and password
                if (trustStorePath.trim().length() > 0
                        && trustStoreType.trim().length() > 0
                        && trustStorePassword.trim().length() > 0)
                {

                    String urlWithSSL = "";

                    // tcps is the Oracle Net protocol name for TLS connections.
                    String connectionProtocol = "tcps";
                    String blank1 = "";
                    String blank2 = "";

                    String hostName = this.targetHost;
                    String port = this.portNo;

                    // With host db1, port 2484 and service orcl this builds a descriptor with
                    // PROTOCOL=tcps, HOST=db1, PORT=2484 and SERVICE_NAME=orcl. Otherwise SID=
                    // takes the oraSid value.
                    if(service){
                        String serviceNameStr = this.serviceName;
                        urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+connectionProtocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceNameStr+")))";
                    }
                    else{
                        String sid = this.oraSid;
                        urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+connectionProtocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
                    }

                    sslParametersHT.put("isSSLEnabled","True");
                    sslParametersHT.put("urlWithSSL",urlWithSSL);
                    sslParametersHT.put("trustStorePath",trustStorePath);
                    sslParametersHT.put("trustStoreType",trustStoreType);
                    sslParametersHT.put("trustStorePassword",trustStorePassword);

                    // The report and test names travel with the SSL settings to ConnectionManager.
                    sslParametersHT.put("egReportName",reportingName);
                    sslParametersHT.put("eGTestName",entity);
                }
                else
                {
                    printOut("Please provide valid key store details");
                }
            }
            else
            {
                printOut("SSL is not enabled");
            }
            // When SSL is on but the trust-store check failed, the SSL overload is still called
            // with whatever the table currently holds.
            if(isSSLEnabled)
            {
                con = ConnectionManager.getOraClstrConn(entity,this.targetHost, this.portNo,
                        this.oraSid, service, this.serviceName, username,password,debug,sslParametersHT); 
            }
            else
            {

                con = ConnectionManager.getOraClstrConn(entity,this.targetHost, this.portNo,
                        this.oraSid, service, this.serviceName, username,password,debug); 
            }            

            // A missing connection is logged and the run ends without posting any measures.
            if (con == null) {
                logToErrorFile("Error  :",entity,
                        "Connection is null targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
                return;
            }

            try {
                statement = con.createStatement();
            }
            catch(Exception e) {
                logToErrorFile("Error :","OraAlertTest Failed to Create Statement reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString());
                e.printStackTrace();
                closeConn(con);
                return;
            }

            // No query on the first run: each of the measureCount measures gets -5, and the flag
            // flips so the next run reads the log.
            if(isFirstTime) {
                // the first run only reports default values
                ArrayList measureList = new ArrayList();
                for (int i=0; i<measureCount; i++) {
                    measureList.add(new Double(-5));
                }
                printOut(" Adding measureList "+measureList); 
                addNewMeasure(measureList); 
                isFirstTime=false;
            }
            else {
                // timeSinceLastTest is divided by 86400 because Oracle timestamp arithmetic is in
                // days, so 300 looks back 300/86400 of a day, or five minutes. Newest rows come
                // first.
                String selectQuery = "select originating_timestamp,message_text from V$DIAG_ALERT_EXT where originating_timestamp > systimestamp -"+timeSinceLastTest+"/(24*60*60) order by originating_timestamp desc";
                printOut(entity+" selectQuery :"+selectQuery);

                //Connect to database and get the result set
                String severity="";
                String resultString="";
                int iPosition = 0;
                ArrayList measureList= new ArrayList();
                Hashtable metricsHash=new Hashtable(); 
                int count=0;
                rs = statement.executeQuery(selectQuery);
                rowLoop:
                while ( rs.next() ) {
                    count=count+1;
                    measureList= new ArrayList();
                    String originatingTime = rs.getString(1);
                    String messageText = rs.getString(2);
                    String erroCode = "";

                    // Null or blank messages are skipped without matching; an exclude hit skips
                    // the row for every pattern.
                    if(messageText != null && messageText.trim().length() > 0)
                    {
                        for(int i=0; i<excludeList.size(); i++)
                        {
                            String excludeitem = (String)excludeList.get(i);
                            if(messageText.indexOf(excludeitem) > -1)
                            {
                                continue rowLoop;
                            }  
                        }

                        printOut(entity+" al_patterns ::"+al_patterns.size());
                        for (int i=0; i<al_patterns.size(); i++) {
                            erroCode = "";
                            String strPattern = (String)al_patterns.get(i); 
                            printOut(" strPattern  :"+strPattern); 

                            // a pattern written as *text* matches on the text between the asterisks
                            if(strPattern.indexOf("*") > -1 && strPattern.lastIndexOf("*") > strPattern.indexOf("*"))
                            {
                                // For example, "*ORA-*" becomes "ORA-". A pattern with a single
                                // asterisk just has it removed, so "ORA-*" also becomes "ORA-".
                                strPattern = strPattern.substring((strPattern.indexOf("*")+1), strPattern.lastIndexOf("*"));
                            }
                            else
                                strPattern = strPattern.replace("*", "");
                            printOut(entity+" (2) strPattern :"+strPattern);

                            messageText = messageText.trim();
                            printOut(entity+"  messageText :"+messageText);

                            // the error code runs from the pattern up to the next colon
                            int check1 = messageText.indexOf(strPattern);
                            // For "ORA-00600: internal error" and pattern "ORA-", check1 is 0 and
                            // check2 is 9, which gives the code "ORA-00600". If the pattern is
                            // absent, check1 is -1 and the test below fails.
                            int check2 = messageText.indexOf(":",check1+1);
                            printOut(entity+"  check1 :"+check1);
                            printOut(entity+"  check2 :"+check2);
                            if(check1 >= 0 && check2 > check1)
                            {    
                                erroCode = messageText.substring(check1,check2);


                            printOut(entity+" errorCodeKey :"+erroCode);
                            }

                            // A message matched by several patterns is counted once under each
                            // resulting code.
                            if(erroCode != null && erroCode.trim().length() > 0)
                            {
                                ArrayList erroCodeList = new ArrayList();
                                // Stores the text after the colon, here " internal error", wrapped
                                // in its own one-element list.
                                erroCodeList.add(messageText.substring((check2+1)));

                                // A repeated code appends to its existing list, so the list size
                                // equals the number of matching rows.
                                if(metricsHash.containsKey(erroCode))
                                {
                                    ArrayList l_tempErrorCodeList = (ArrayList)metricsHash.get(erroCode);
                                    l_tempErrorCodeList.add(erroCodeList);
                                    metricsHash.put(erroCode,l_tempErrorCodeList);
                                }
                                else
                                {
                                    // A new code is keyed to a fresh measureList of its own.
                                    measureList = new ArrayList();
                                    measureList.add(erroCodeList);
                                    metricsHash.put(erroCode,measureList);
                                }
                            }
                        }
                    }
                }
                closeRs(rs);
                closeStmt(statement);
                closeConn(con);

                printOut(" count ::"+count);

                printOut(entity+" metricsHash :"+metricsHash);

                // Hashtable.clone is shallow, so alertDDHash shares the inner lists with
                // metricsHash.
                alertDDHash = (Hashtable)metricsHash.clone();
                printOut(entity+" alertDDHash :"+alertDDHash);

                // When nothing matched, neither per-code measures nor Summary are posted on this
                // run.
                if(metricsHash != null && metricsHash.size() > 0)
                {
                    int s_temp = 0;
                    Enumeration enumeration = metricsHash.keys();                    
                    while(enumeration.hasMoreElements())
                    {
                        String key1=(String)enumeration.nextElement();
                        ArrayList erroCodeList = (ArrayList)metricsHash.get(key1);
                        printOut(entity+" errorList :"+erroCodeList+" size of the list :"+erroCodeList.size());
                        // With two ORA-00600 rows and one ORA-01555 row, the per-code counts are 2
                        // and 1.
                        int silentErrors = erroCodeList.size();
                        ArrayList errArr = new ArrayList();
                        errArr.add(new Double(silentErrors));



                        printOut(entity+" key :"+key1+" Adding measureList "+errArr); 
                        addNewMeasure(key1,errArr);

                        // Running total for Summary; in the example above it ends at 3.
                        s_temp = s_temp + silentErrors;
                    }

                    ArrayList summaryArr = new ArrayList();
                    summaryArr.add(new Double(s_temp));

                    printOut(entity+ "Summary : Adding summaryList "+summaryArr); 
                    addNewMeasure("Summary",summaryArr);
                }
            }
        }
        catch (Exception e) {
            // Any query or reading failure is logged with the connection details, and the finally
            // block still releases the resources.
            logToErrorFile("Error  :",
                    entity+" ComputeMeasures() exception while executing query for targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,
                    e.toString());
            e.printStackTrace();
        }
        finally{
            closeRs(rs);
            closeStmt(statement);
            closeConn(con);
        }
    }

    /**
     * The close helpers ignore null and swallow close errors, so calling them twice on the same
     * object is harmless.
     */
    private void closeRs(ResultSet rs){
        try {
            if(rs != null){
                rs.close();rs = null;
            }
        }
        catch (Exception e) {}
    }


    private void closeStmt(Statement statement){
        try {
            if(statement != null){
                statement.close();statement = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void closeConn(Connection con){
        try {
            if(con != null){
                con.close();con = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the last grouping so later readers see an empty table.
     */
    public void freeTest() {
        alertDDHash = new Hashtable();
    }

    /**
     * Runs three cycles 15 seconds apart. The first only posts defaults, so two runs query the
     * log, each over the interval given by timeSinceLastTest.
     */
    public static void main(String ar[]) {
        OraRacAlertTest ot=new OraRacAlertTest(ar);
        int i;

        for (i=0; i<3; i++)
        {
            ot.computeMeasures(new Hashtable());
            try {
                Thread.sleep(15000);
            }
            catch (Exception e) {}
        }
    }
}
