/*
 * Collects undo statistics from gv$undostat across the Oracle cluster instances and reports them
 * as measures. The constructor reads and normalizes the connection parameters: SID or service
 * name, user, decrypted password and an optional SSL trust store. computeMeasures then builds the
 * query, fills sslParametersHT with a tcps URL when SSL applies, and opens a connection through
 * ConnectionManager. It adds one measure list per DB and query-id key, then a Summary row of block
 * totals. Keys from the last read stay in prevInfoList between calls, so a later failed run can
 * still report -1 for each of them.
 */
import com.eg.EgCrypt;
import com.eg.EgLangInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacUnsqIdTest extends GenericTest{

        private String oraSid  = "";
        private String userName = "";
        private String userPasswd = "";
        /**
         * Stays true unless servicename is missing, empty or null/none; it picks SERVICE_NAME over
         * SID in the SSL URL and is passed to ConnectionManager.
         */
        private boolean service = true;
        private String serviceName = "";
        /**
         * Value sent for every measure of a previously seen key when the current run reads no
         * data.
         */
        private static final double DEFAULT_MINUS_ONE = -1.0;

        /**
         * Keys (db_queryid) reported by the last read, kept across calls of computeMeasures so
         * that a failure can still report those keys.
         */
        private ArrayList prevInfoList = new ArrayList();

        private String isSSL = "";
        private String trustStorePath = "";
        private String trustStoreType = "";
        private String trustStorePassword = "";
        private boolean isSSLEnabled = false;
        /**
         * Day-first timestamp with milliseconds, used only by printOut.
         */
        final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
        final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

        /**
         * Filled only when SSL is enabled and all three trust store values are present; as a field
         * it is never cleared, so entries from an earlier call remain.
         */
        private Hashtable sslParametersHT = new Hashtable();
        /**
         * Sentinel words that, compared without regard to case, mark a parameter as not given.
         */
        protected static final String NULL  = "null";
        protected static final String NONE  = "none";
        protected static final String HYPHEN  = "-";

        /**
         * Each parameter is read through getValueForParam and normalized: orasid falls back to sid
         * and username falls back to user, then a null, an empty value or the words null/none in
         * any case become an empty string.
         */
        public OraRacUnsqIdTest(String args[])
        {
                super(args);
                setMeasureCount(measureCount);
                oraSid  = getValueForParam("orasid");
                userName  = getValueForParam("username");
                if(userName == null)
                {
                    userName  = getValueForParam("user");
                }
                userPasswd = getValueForParam("password");
                serviceName = getValueForParam("servicename");
                if(oraSid == null)
                {
                    oraSid  = getValueForParam("sid");
                }

                // SSL is on only for true, yes, T or Y in any case; any other value, including a
                // missing one, leaves it off.
                isSSL = getValueForParam("ssl");

                if ( (isSSL != null) &&
                        ( (isSSL.equalsIgnoreCase("true")) || (isSSL.equalsIgnoreCase("yes")) ||
                                (isSSL.equalsIgnoreCase("T")) || (isSSL.equalsIgnoreCase("Y")) ) )
                {
                    isSSLEnabled = true;
                } else
                {
                    isSSLEnabled = false;
                }
                trustStorePath = getValueForParam("truststore_path");
                if (trustStorePath == null || trustStorePath.equalsIgnoreCase(NULL) || trustStorePath.equalsIgnoreCase(NONE) )
                {
                    trustStorePath = "";
                }

                trustStoreType = getValueForParam("truststore_type");
                if (trustStoreType == null || trustStoreType.equalsIgnoreCase(NULL) || trustStoreType.equalsIgnoreCase(NONE) )
                {
                    trustStoreType = "";
                }

                trustStorePassword = getValueForParam("truststore_password");
                if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase(NULL) || trustStorePassword.equalsIgnoreCase(NONE) )
                {
                    trustStorePassword = "";
                }else{
                    // The password is decrypted only when a real value was given, so an empty or
                    // sentinel value never reaches EgCrypt.
                    trustStorePassword = EgCrypt.decrypt(trustStorePassword);
                }
                if( (userName == null) || (userName.equalsIgnoreCase(NULL)) || (userName.equalsIgnoreCase(NONE)) || userName.length() == 0)
                {
                    userName = "";
                }
                if( (oraSid == null) || (oraSid.equalsIgnoreCase(NULL)) || (oraSid.equalsIgnoreCase(NONE)) || oraSid.length() == 0)
                {
                    oraSid = "";
                }
                if( (userPasswd == null) || (userPasswd.equalsIgnoreCase(NULL)) || (userPasswd.equalsIgnoreCase(NONE)) || userPasswd.length() == 0)
                {
                    userPasswd = "";
                }else
                {
                    userPasswd = EgCrypt.decrypt(userPasswd);
                }
                // Without a real service name, service turns false and the SID is used instead.
                if( (serviceName == null) || (serviceName.equalsIgnoreCase(NULL)) || (serviceName.equalsIgnoreCase(NONE)) || serviceName.length() == 0)
                {
                    service = false;
                }

        }

    /**
     * Writes one debug line to standard output, prefixed with the current time, reportingName and
     * entity.
     */
    public void printOut(String line)
    {
        System.out.println(" >> [ "+MY_SDF.format(new java.util.Date())+" ]  : [ "+reportingName+" ] : "+
            "[ "+entity +" ] : [ DEBUG ] : >> " + line);
    }

        public void computeMeasures( Hashtable measureTable)
        {
                // Reads the four newest gv$undostat rows with a positive MAXQUERYLEN (rownum < 5
                // applies after the inner newest-first sort), then orders them by DB and by
                // TUNED_UNDORETENTION descending; the loop relies on this column order: 2 is DB, 3
                // is MAXQUERYID, and 4 to 8 are the five measures.
                StringBuffer buffer = new StringBuffer("select * from ");
                buffer.append("(select to_char(BEGIN_TIME,'YYMMDD:HH24MISS') TIME, ");
                buffer.append("'DB0'||INST_ID DB, MAXQUERYID, MAXQUERYLEN, ACTIVEBLKS,");
                buffer.append("UNEXPIREDBLKS, EXPIREDBLKS, TUNED_UNDORETENTION ");
                buffer.append("from gv$undostat where maxquerylen > 0 ");
                buffer.append("order by BEGIN_TIME desc, INST_ID) ");
                buffer.append("where rownum < 5 order by DB,TUNED_UNDORETENTION DESC");
                String qryString = buffer.toString();

                if ( isSSLEnabled == true )
                {
                    printOut ("SSL enabled");
                    // All three trust store values must be non-blank to build the tcps URL;
                    // otherwise only a message is printed, and the SSL connection call below still
                    // runs with whatever sslParametersHT already holds.
                    if ( (trustStorePath.trim().length() > 0) && (trustStoreType.trim().length() > 0) &&
                            (trustStorePassword.trim().length() > 0) )
                    {

                        String urlWithSSL = "";
                        String pc = "tcps";
                        String host = targetHost;
                        String port = portNo;
                        String instanceNumber = "";
                        String dbServiceName = "";
                        // Example: with service name ORCL the descriptor ends in
                        // CONNECT_DATA=(SERVICE_NAME=ORCL); without one, the SID goes into
                        // CONNECT_DATA=(SID=...).
                        if(service)
                        {
                            String dbName  = serviceName;
                            urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+pc+
                                    ")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+dbName+")))";
                        }else
                        {
                            String dbName  = oraSid;
                            urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+pc+
                                    ")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+dbName+")))";
                        }

                        sslParametersHT.put ("isSSLEnabled", "True");
                        sslParametersHT.put ("urlWithSSL", urlWithSSL);
                        sslParametersHT.put ("trustStorePath", trustStorePath);
                        sslParametersHT.put ("trustStoreType", trustStoreType);
                        sslParametersHT.put ("trustStorePassword", trustStorePassword);
			            sslParametersHT.put ("egReportName", reportingName);
			            sslParametersHT.put ("eGTestName", entity);
                    }else
                    {
                        printOut("Please provide valid key store details");
                    }
                }else
                {
                    printOut ("SSL is not enabled");
                }


                if(debug)
                {
                        printOut("OraRacUnsqIdTest.............."+qryString);
                }
                printOut("qryString :" + qryString);
                Connection conn = null;
                Statement stmt = null;
                ResultSet rs = null;
                try{
                    // The SSL overload is used whenever SSL is enabled, even when the trust store
                    // check above did not pass.
                    if( isSSLEnabled ) {
                        conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug, sslParametersHT);
                    }else
                    {
                        conn = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug);
                    }
                    // With no connection, each key from the last successful read gets measureCount
                    // values of -1.0 and the method returns; the finally block still runs.
                    if(conn  == null)
                    {
                        printOut("Connection :false ");
                        logToErrorFile("Error  :",entity,"Connection is null for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :" +portNo+" SID :" + oraSid+" serviceName:"+serviceName);


                        for(int index = 0; index < prevInfoList.size(); index++)
                        {
                                        ArrayList measureList = new ArrayList();
                            String info = (String)prevInfoList.get(index);

                            for(int jindex = 0; jindex < measureCount; jindex++)
                            {
                                measureList.add(new Double(DEFAULT_MINUS_ONE));
                            }
                            printOut("info:" + info + " MeasureList :" + measureList);
                            addNewMeasure(info, measureList);
                        }

                        return;
                    }

                    // A failure here is logged and the connection closed, then the exception is
                    // rethrown to the outer catch, which reports -1 for the previous keys.
                    try{
                        printOut("Connection :true");
                        stmt = conn.createStatement();
                        printOut("create Statement :true");
                    }catch(Exception se)
                    {
                        printOut("create Statement :false with error :" + se);
                        se.printStackTrace();
                        logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :" + oraSid +" serviceName:"+serviceName,se.toString());
                        closeConn(conn);
                        throw se;
                    }


                    ArrayList measureList = null;
                    ArrayList infoList = new ArrayList();
                    double activeBlksPerSec = 0;
                    double expiredBlksPerSec = 0;
                    double unexpBlksPerSec = 0;
                    // Running sums over distinct keys only, reported in the Summary row.
                    double totalActiveBlks = 0;
                    double totalExpiredBlks = 0;
                    double totalUnexpBlks = 0;

                    String info = "";
                    rs = stmt.executeQuery(qryString);
                    // The list is reset only once the query has run, so a failed connection,
                    // statement or query reports -1 for the keys from the last successful run
                    // instead of dropping them.
                    prevInfoList = new ArrayList();
                    while(rs.next())
                    {
                        measureList = new ArrayList();
                        // Column 3 is MAXQUERYID, so each key joins the instance label built in
                        // the query ('DB0' plus INST_ID) with a query id.
                        String db = rs.getString(2).trim();
                        String sid = rs.getString(3).trim();
                        info = db.toUpperCase() +":" + sid.toUpperCase();
                        String maxqrylen = rs.getString(4);
                        String activeblks = rs.getString(5);
                        String unexpblks= rs.getString(6);
                        String expblks = rs.getString(7);
                        String tunedUndoRetention = rs.getString(8);
                        // The key given to addNewMeasure and stored in both lists keeps its
                        // original case, e.g. DB01_ab12.
                        info = db +"_"+sid;

                        // Five values in query order: max query length, active, unexpired and
                        // expired blocks, then tuned undo retention. new Double throws on a null
                        // or non-numeric string, which sends control to the outer catch.
                        measureList.add(new Double(maxqrylen));
                        measureList.add(new Double(activeblks));
                        measureList.add(new Double(unexpblks));
                        measureList.add(new Double(expblks));
                        measureList.add(new Double(tunedUndoRetention));

                        if(debug)
                        {
                            printOut("info        :" + info);
                            printOut("maxQryLen   :" + maxqrylen);
                            printOut("actBlks     :" + activeblks);
                            printOut("unExpBlks   :" + unexpblks);
                            printOut("expBlks     :" + expblks);
                            printOut("tunedUndo   :" + tunedUndoRetention);
                            printOut("measureList :" + measureList);
                        }


                        // Only the first row per key is reported and added to the totals; given
                        // the sort, that is the row with the highest TUNED_UNDORETENTION for that
                        // instance and query id.
                        if(infoList.contains(info))
                            continue;

                        // convertToDouble maps null or blank text to 0.0 instead of throwing, so
                        // the totals keep adding up.
                        double activeBlksCurSec = convertToDouble(activeblks);
                        double unexpBlksCurSec = convertToDouble(unexpblks);
                        double expBlksCurSec = convertToDouble(expblks);
                        totalActiveBlks = totalActiveBlks + activeBlksCurSec;
                        totalExpiredBlks = totalExpiredBlks + expBlksCurSec;
                        totalUnexpBlks = totalUnexpBlks + unexpBlksCurSec;
                        printOut("info :" + info + " measure :" + measureList);
                        addNewMeasure(info, measureList);
                        infoList.add(info);
                        prevInfoList.add(info);
                    }

                    // These objects are closed here and again in finally; the close helpers skip
                    // null and swallow exceptions, and a JDBC close on an already closed object
                    // does nothing.
                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(conn);
                    // Summary follows the per-key layout. -5 fills the query length and retention
                    // slots, which have no sum, and the middle three slots hold totals; e.g.
                    // active blocks of 10 and 5 on two keys give 15 in the second slot.
                    measureList = new ArrayList();
                        measureList.add(new Double(-5));
                        measureList.add(new Double(totalActiveBlks));
                        measureList.add(new Double(totalUnexpBlks));
                        measureList.add(new Double(totalExpiredBlks));
                    measureList.add(new Double(-5));
                    printOut("info :Summary measureList::" + measureList);
                        addNewMeasure("Summary", measureList);

                }catch(Exception e)
                {
                    printOut("compute Measure() Exception while uploading " + e);
                    logToErrorFile("[OraRacUnsqIdTest] compute Measure()","Exception while uploading ",e.toString());
                    e.printStackTrace();
                    // If the rows were being read, prevInfoList holds only keys added before the
                    // exception in this run.
                    for(int index = 0; index < prevInfoList.size(); index++)
                    {
                        ArrayList measureList = new ArrayList();
                        String info = (String)prevInfoList.get(index);

                        for(int jindex = 0; jindex < measureCount; jindex++)
                        {
                            measureList.add(new Double(DEFAULT_MINUS_ONE));
                        }
                        printOut("Adding MeasureList :" + measureList);
                        addNewMeasure(info, measureList);
                    }

                    return;
                }
                finally
                {
                    // Runs on every path, including the early returns after a missing connection
                    // or an exception.
                    closeRs(rs);
                    closeStmt(stmt);
                    closeConn(conn);
                }


        }

        /**
         * Closes quietly: a null argument is skipped and any exception from close is ignored.
         */
        void closeRs(ResultSet rs)
        {
            try{
                if(rs != null)
                    rs.close();
                rs = null;
            }catch(Exception rse)
            {
                rs = null;
            }
        }

        /**
         * Same quiet close as closeRs, for a Statement.
         */
        void closeStmt(Statement stmt)
        {
            try{
                if(stmt != null)
                    stmt.close();
                stmt = null;
            }catch(Exception rse)
            {
                stmt = null;
            }
        }
        /**
         * Same quiet close as closeRs, for a Connection.
         */
        void closeConn(Connection conn)
        {
            try{
                if(conn != null)
                    conn.close();
                conn = null;
            }catch(Exception rse)
            {
                conn = null;
            }
        }
     /**
      * Returns 0.0 for null, blank, null/none in any case or a lone hyphen, and also when
      * EgLangInfo.getDoubleValue throws; otherwise it returns that method's result for the trimmed
      * text. Example: "-" passes the first check, validateString returns "-", and 0.0 comes back.
      */
     protected double convertToDouble(String value)
     {
         if( (value == null) || (value.trim().length() <=0) || (value.equalsIgnoreCase(NULL)) || (value.equalsIgnoreCase(NONE)) )
         {
             return 0.0;
         }
         String temp = validateString(value);
         if(temp.equalsIgnoreCase(HYPHEN))
         {
                 return 0.0;
         }
         double tempValue = 0.0;
         try
         {
                 tempValue = EgLangInfo.getDoubleValue(temp);
         }catch(Exception e)
         {
             tempValue = 0.0;
         }
         return tempValue;
     }

     /**
      * Uses a hyphen as the default, which convertToDouble then treats as zero.
      */
     protected String validateString(String value)
     {
         return validateString(value, HYPHEN);
     }

     /**
      * Returns defaultReturn for null, blank or the words null/none in any case, otherwise the
      * trimmed value. The sentinel check runs before trimming, so " NONE " is not matched and
      * comes back as NONE.
      */
     protected String validateString(String value,String defaultReturn)
     {
         String returnValue = defaultReturn;

         if( (value == null) || (value.trim().length() == 0) || (value.equalsIgnoreCase(NULL)) || (value.equalsIgnoreCase(NONE)) )
         {
         }
         else
         {
             try{
                returnValue=value.trim();
             }catch(Exception e)
             {
             }
         }
         return returnValue;
     }

        /**
         * Runs one collection with the command-line arguments and an empty measure table.
         */
        public static void main(String args[])
        {
                OraRacUnsqIdTest so1 = new OraRacUnsqIdTest(args);
                so1.computeMeasures(new Hashtable());
        }

}
