/*
 * Collects Oracle Data Guard lag figures for a standby database and reports them as four values in
 * minutes. The constructor reads the connection, SSL and cloud parameters and decrypts the
 * passwords. computeMeasures then asks ConnectionManager whether Data Guard is available and which
 * database version is running, repeating this until the version is known. On every run it fetches
 * the Data Guard status to learn the database role. Only when that role is not PRIMARY does it
 * open a JDBC connection, read V$DATAGUARD_STATS, turn the interval strings into minutes and hand
 * them to addNewMeasure. Flags and log counters live in fields, so earlier runs shape later ones.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraDgStatsTest extends GenericTest
{
   private String oraSid = "";
   private String username = "";
   private String password = "";
   private boolean isOracle12c = false;
   private boolean isCDB = false;

   /**
    * Static, so it is shared by every instance. It is filled once from EgTesterInfo by the first
    * constructor that finds it empty.
    */
   private static String fieldSep = new String("");//Field separator in dynamic discovery data string
   /**
    * Lock object that guards the one-time load of fieldSep.
    */
   private static String sync0 = new String("x");

   private boolean isDataguardEnabled = false;
   private boolean isMultitenantDb = false;
   /**
    * Throttles the "secondary only" INFO message: it is logged when the counter is 0 or above 3.
    * Trace: call 1 logs (0), calls 2 to 4 skip (1, 2, 3), call 5 logs (4), so it logs on every
    * fourth run.
    */
   private int msgLogCounter = 0;// to avoid frequent logging in log file
   /**
    * Stays true until a version lookup returns at least three entries. Until then each run also
    * repeats the Data Guard availability check.
    */
   private boolean isInitCheckNeeded = true;

   public boolean isOracleOnCloud = false;//flag to decide whether Oracle Database is hosted on cloud or on Premise
   /**
    * Once set to true it is never reset, so it holds for later runs of this object.
    */
   private boolean isSecondaryRole = false;//flag to decide whether dataguard role is primary or secondary role
   //factors applied to day, hour and seconds parts of apply lag, transport lag etc.
   final int  HOURS_TO_MINUTES_CONVERSION = 60 ;
   final int  DAYS_TO_MINUTES_CONVERSION = 1440;
   /**
    * Written with 1.0 so the division is done in floating point; the integer form 1 / 60 would
    * give 0.
    */
   final double SECONDS_TO_MINUTES_CONVERSION = 1.0 / 60;

   private static String myDatePattern = "dd/MM/yy hh:mm:ss a";
   private static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

   /**
    * Works the same way as msgLogCounter but with a threshold of 5, so the version warning is
    * logged on runs 1, 7, 13 and so on.
    */
   private int msgLogCounter1 = 0;//to avoid frequent printing of DB Version related messages

   private String isSSL = "";
   private String trustStorePath = "";
   private String trustStoreType = "";
   private String trustStorePassword = "";
   private boolean isSSLEnabled = false;
   final String EG_TIME_FORMAT =    "dd/MM/yyyy HH:mm:ss.SSS" ;
   final  SimpleDateFormat  MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT) ;

   /**
    * Filled only when SSL is enabled and all three truststore values are non-blank. It is passed
    * to the SSL overloads of the ConnectionManager calls.
    */
   private  Hashtable sslParametersHT = new Hashtable();

   public OraDgStatsTest(String[] args)
   {
      super(args) ;
      setMeasureCount(measureCount);
      // "username" takes precedence; the older "user" key is read only when it is absent.
      this.username = getValueForParam("username");
      if(username == null)
         username = getValueForParam("user") ;

      this.password = getValueForParam("password");
      // The SID comes from "info", with "oracle_sid" as the fallback key.
      this.oraSid = getValueForParam("info") ;
      if(this.oraSid == null)
         oraSid = getValueForParam("oracle_sid") ;
      String isHostedOnCloud=getValueForParam("cloud_hosted");


      isSSL = getValueForParam("ssl") ;
      // Any of true, yes, T or Y in any case turns SSL on; anything else, including a missing
      // value, leaves it off.
      if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
         isSSLEnabled = true;
      else
         isSSLEnabled = false;

      trustStorePath = getValueForParam("truststore_path") ;
      if(trustStorePath==null ||  trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none") )
         trustStorePath = "" ;

      trustStoreType = getValueForParam("truststore_type") ;
      if(trustStoreType==null ||  trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none") )
         trustStoreType = "" ;

      trustStorePassword = getValueForParam("truststore_password") ;
      // A stored truststore password is decrypted. Null, "NULL" or "none" in any case become an
      // empty string, as the other parameters do.
      if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none") )
         trustStorePassword = EgCrypt.decrypt(trustStorePassword) ;
      else
         trustStorePassword = "" ;



      if(this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none"))
         this.username = "";
      // The password is handled the same way: it is decrypted only when a real value is present.
      if (this.password != null && !this.password.equalsIgnoreCase("NULL") && !this.password.equalsIgnoreCase("none"))
         this.password = EgCrypt.decrypt(this.password); // decrypt the password
      else
         this.password = "";

      if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
         oraSid = "";

      if((isHostedOnCloud !=null) && (isHostedOnCloud.trim().equalsIgnoreCase("true") || (isHostedOnCloud.trim().equalsIgnoreCase("yes") || (isHostedOnCloud.trim().equalsIgnoreCase("y") )))){
         isOracleOnCloud = true;
      }
      // The SID is registered with the base class only for on-premise databases.
      if (isOracleOnCloud == false)
      {
         setSid(oraSid);
      }
      isNewDynamicInfoTest = true;

      // Double-checked: the length is tested again inside the lock, so only the first thread to
      // get there loads the separator.
      if ( fieldSep.length() == 0 )
      {
         synchronized ( sync0)
         {
            if ( fieldSep.length() == 0 )
            {
               fieldSep = new EgTesterInfo( "agent").getDDSeparator1() ;
            }
         }
      }
      needAgentlessDD = true;
   }


   public void computeMeasures(Hashtable measureTable)
   {

      if(isSSLEnabled)
      {
         printOut("SSL enabled");
         // The connect descriptor is built only when path, type and password are all non-blank
         // after trimming; otherwise only a message is printed.
         if( trustStorePath==null || trustStoreType==null || trustStorePassword==null || (trustStorePath.trim().length() <= 0 || trustStoreType.trim().length() <= 0 || trustStorePassword.trim().length() <= 0))
         {
            printOut("Please provide valid key store details");
         }
         else
         {
            String protocol = "tcps";
            String targetHost = this.targetHost;
            String portNo = this.portNo;
            String oraSid = this.oraSid;

            // A tcps descriptor that puts the configured SID into SERVICE_NAME, e.g. HOST=db1,
            // PORT=2484 and SID orcl give
            // ...(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl))).
            String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION="+"(ADDRESS=(PROTOCOL="+protocol+")"+"(HOST="+targetHost+")"+"(PORT="+portNo+"))"+"(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";

            sslParametersHT.put("isSSLEnabled","True");
            sslParametersHT.put("urlWithSSL",urlWithSSL);
            sslParametersHT.put("trustStorePath",trustStorePath);
            sslParametersHT.put("trustStoreType",trustStoreType);
            sslParametersHT.put("trustStorePassword",trustStorePassword);
            sslParametersHT.put("egReportName",reportingName);
            sslParametersHT.put("eGTestName",entity);


         }
      }
      else
      {
         printOut("SSL is not enabled");
      }


      if(isInitCheckNeeded){
         // The SSL overload is chosen by isSSLEnabled alone, whether or not sslParametersHT was
         // filled above.
         if(isSSLEnabled)
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid, username, password,debug,reportingName, sslParametersHT);
         else
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo, oraSid, username, password,debug,reportingName);

         ArrayList versionList = new ArrayList();//to check whether it is 12c database or not
         // Version details are looked up under the key "reportingName:oraSid", the same key used
         // later for the Data Guard status.
         String dbKey = reportingName+":"+oraSid;
         versionList = ConnectionManager.getOracleVersionDetail(dbKey);
         // The list must hold the version as an Integer at index 0, the CDB flag at index 1 and
         // the multitenant flag at index 2. A shorter or null list leaves isInitCheckNeeded true,
         // so the check runs again next time.
         if(versionList != null && versionList.size() > 2)
         {
            int version = ((Integer)versionList.get(0)).intValue();
            String isCDBCaps = (String)versionList.get(1);
            if(isCDBCaps.equalsIgnoreCase("true"))
            {
               isCDB = true;
            }

            // The multitenant flag is read only for version 12 or later; older versions keep it
            // false.
            if(version >= 12)
            {
               isOracle12c = true;
               String multipleTenantDb = (String)versionList.get(2);
               if(multipleTenantDb.equalsIgnoreCase("true"))
               {
                  isMultitenantDb = true;
               }
            }
            isInitCheckNeeded = false;
         }
         else
         {
            if(msgLogCounter1 > 5 || msgLogCounter1 == 0)
            {
               logToErrorFile("INFO ",(entity+" Couldn't able to find oracle version, versionList :"+ versionList),"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
               msgLogCounter1 = 0;
            }
            msgLogCounter1++;

         }
      }
      printOut("isDataguardEnabled:"+isDataguardEnabled);
      if(isDataguardEnabled)
      {
         // collect Data guard related matrices and send to eG Enterprise manager
         Hashtable dataGuardHash = new Hashtable();
         if(isSSLEnabled)
            dataGuardHash = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, username, password, debug,reportingName, sslParametersHT);
         else
            dataGuardHash = ConnectionManager.getDataGuardStatus(entity,targetHost, portNo, oraSid, username, password, debug,reportingName);

         printOut("dataGuardHash :"+dataGuardHash);
         // A null or empty status table, or no entry for this database's key, ends the run without
         // measures or log messages.
         if(dataGuardHash != null && dataGuardHash.size() != 0 )
         {
            String dbKey = reportingName+":"+oraSid ;
            ArrayList dgResList = (ArrayList) dataGuardHash.get(dbKey) ;
            printOut("dgResList :"+dgResList);
            if(dgResList != null && dgResList.size() > 0 )
            {
               // Index 2 of the status entry is read as the database role and index 3 as the open
               // mode.
               String dbRole = (String)dgResList.get(2) ;
               String openMode = (String)dgResList.get(3) ;
               printOut("dbRole :"+dbRole);
               printOut("openMode :"+openMode);
               // Every role other than PRIMARY, whether physical or logical standby, counts as
               // secondary.
               if(  !dbRole.equalsIgnoreCase("PRIMARY") )
               {
                  isSecondaryRole = true;
               }
               printOut("isSecondaryRole :"+isSecondaryRole);
               if(isSecondaryRole)// collect stat only in secondary role
               {

                  Connection connection = null ;
                  Statement statement = null ;
                  ResultSet resultSet = null ;
                  try{

                     if(isSSLEnabled)
                        connection = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, username, password,debug, sslParametersHT);
                     else
                        connection = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid, username, password,debug);

                     if( connection == null )
                     {
                        logToErrorFile("Error  :",entity,"Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                        // Returning here still runs the finally block below, which closes the
                        // null-safe resources.
                        return ;
                     }
                     try
                     {
                        statement = connection.createStatement() ;
                     }
                     catch(Exception e) 
                     {
                        logToErrorFile("Error :","OraDgLogStatusTest Failed to Create Statement"+" targetHost:"+targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid,e.toString());
                        e.printStackTrace();
                        closeConn(connection) ;
                        return ;
                     }
                     ArrayList oraDataGuardStatusList = new ArrayList();
                     String statusQuery = "select name,value from V$DATAGUARD_STATS";
                     printOut("statusQuery:"+statusQuery);
                     resultSet = statement.executeQuery(statusQuery);
                     // Four slots are preset to "0": apply lag, transport lag, apply finish time
                     // and estimated startup time. A row that is missing or has a blank value
                     // keeps its "0".
                     oraDataGuardStatusList.add(0,"0");
                     oraDataGuardStatusList.add(1,"0");
                     oraDataGuardStatusList.add(2,"0");
                     oraDataGuardStatusList.add(3,"0");
                     String measureName = "" ;
                     String measureValue = "" ;

                     printOut("oraDataGuardStatusList :"+oraDataGuardStatusList);
                     while(resultSet.next())
                     {
                        measureName = resultSet.getString(1);
                        measureValue = resultSet.getString(2);
                        printOut("measureName:"+measureName);
                        printOut("value:"+measureValue);

                        // Names are matched after trimming and ignoring case, and only the four
                        // listed names are kept. The last non-blank row for a name wins.
                        if(measureName != null && measureName.trim().length() > 0)
                        {
                           measureName = measureName.trim();
                           printOut("Trimmed measureName:"+measureName+"::length::"+measureName.length());
                           if(measureName.equalsIgnoreCase("apply lag"))
                           {
                              if(measureValue != null && measureValue.trim().length() > 0)
                                 oraDataGuardStatusList.set(0,measureValue);
                           }
                           else if(measureName.equalsIgnoreCase("transport lag"))
                           {
                              if(measureValue != null && measureValue.trim().length() > 0)
                                 oraDataGuardStatusList.set(1,measureValue);
                           }
                           else if(measureName.equalsIgnoreCase("apply finish time"))
                           {
                              if(measureValue != null && measureValue.trim().length() > 0)
                                 oraDataGuardStatusList.set(2,measureValue);
                           }
                           else if(measureName.equalsIgnoreCase("estimated startup time"))
                           {
                              if(measureValue != null && measureValue.trim().length() > 0)
                                 oraDataGuardStatusList.set(3,measureValue);
                           }

                        }

                     }
                     // Resources are closed as soon as the rows are read. The finally block closes
                     // them again through the same helpers; closing an already closed JDBC object
                     // has no effect.
                     closeRs(resultSet) ;
                     closeStmt(statement);
                     closeConn(connection) ;

                     printOut("Data Collected");

                     printOut("oraDataGuardStatusList :"+oraDataGuardStatusList);


                     // do computations on oraDataGuardStatusList
                     double dayTimeInMinutes = 0d;
                     double hourTimeInMinutes = 0d;
                     double minuteTimeInMinutes = 0d;
                     double secondTimeInMinutes = 0d;
                     double totalTimeInMinutes = 0d;
                     String hourMinuteSeconds = "";
                     String dayTime = "";
                     String hourTimeValue = "";
                     String minuteTimeValue = "";
                     String secondsTimeValue = "";

                     double applyLag = 0d;
                     double transportLag = 0d;
                     double applyFinishTimeLag = 0d;
                     double estimateStartupTime = 0d;
                     ArrayList hourMinuteSecondsList ;
                     StringTokenizer st ;
                     if(oraDataGuardStatusList != null && oraDataGuardStatusList.size() > 0)
                     {
                        // The loop stops one short of the end, so it handles slots 0 to 2 only.
                        // Slot 3 is read as a plain number after the loop.
                        for(int i = 0; i < oraDataGuardStatusList.size()-1; i++)
                        {
                           String statusValue = (String)oraDataGuardStatusList.get(i);
                           printOut("line :"+statusValue);
                           // A value beginning with "+" is split on spaces into a day token and an
                           // hh:mm:ss token. Example: "+01 02:03:30" gives day "01" = 1 × 1440 =
                           // 1440 minutes and time "02:03:30". The preset "0" does not start with
                           // "+", so it yields 0.
                           if(statusValue.startsWith("+"))
                           {
                              st = new StringTokenizer(statusValue, " ");
                              while(st.hasMoreElements())
                              {
                                 dayTime = st.nextToken();
                                 if( dayTime != null && dayTime.trim().length()>0 )
                                 {
                                    // The first character is dropped whenever the token contains a
                                    // "+", turning "+01" into "01" before it is parsed.
                                    if(dayTime.indexOf("+") > -1)
                                       dayTime = dayTime.substring(1, dayTime.length());
                                 }
                                 printOut("dayTime :"+dayTime);
                                 dayTimeInMinutes = getDoubleValue(dayTime);
                                 if(dayTimeInMinutes != 0d)
                                    dayTimeInMinutes = (dayTimeInMinutes * DAYS_TO_MINUTES_CONVERSION);
                                 // Two tokens are taken on each pass. A value with an odd number
                                 // of space-separated tokens makes nextToken throw, and the outer
                                 // catch then logs the error and adds no measures for this run.
                                 hourMinuteSeconds = st.nextToken();
                                 if(hourMinuteSeconds != null && hourMinuteSeconds.trim().length() > 0)
                                    hourMinuteSeconds = hourMinuteSeconds.trim();
                              }
                           }
                           else
                           {
                              hourMinuteSeconds = "";
                              // For a slot with no "+" value its lag is set to 0, and the empty
                              // hourMinuteSeconds gives an empty list, so the inner loop does not
                              // change it.
                              if(i == 0)
                                 applyLag = 0d;
                              if(i == 1)
                                 transportLag = 0d;
                              if(i == 2)
                                 applyFinishTimeLag = 0d;
                           }
                           // hourMinuteSeconds is declared outside the loop, so a slot whose value
                           // lacks a "+" has it cleared to "" above. That yields an empty list and
                           // skips the inner loop.
                           hourMinuteSecondsList = getTokenizedValue(hourMinuteSeconds);
                           printOut("hourMinuteSecondsList :"+hourMinuteSecondsList);

                           // The loop runs once per token, but each pass reads only entries 0 to
                           // 2, so every pass computes the same total and the same assignment.
                           for(int j = 0; j < hourMinuteSecondsList.size(); j ++)
                           {
                              hourTimeValue = (String)hourMinuteSecondsList.get(0);
                              if(hourTimeValue != null && hourTimeValue.trim().length() > 0)
                              {
                                 hourTimeInMinutes = getDoubleValue(hourTimeValue);
                                 if(hourTimeInMinutes != 0d)
                                    hourTimeInMinutes = (hourTimeInMinutes * HOURS_TO_MINUTES_CONVERSION);
                              }
                              minuteTimeValue = (String)hourMinuteSecondsList.get(1);
                              if(minuteTimeValue != null && minuteTimeValue.trim().length() > 0)
                              {
                                 minuteTimeInMinutes = getDoubleValue(minuteTimeValue);
                              }
                              secondsTimeValue = (String)hourMinuteSecondsList.get(2);
                              printOut("hourTime :"+hourTimeValue);
                              printOut("minuteTime :"+minuteTimeValue);
                              printOut("secondsTime :"+secondsTimeValue);

                              if(secondsTimeValue != null && secondsTimeValue.trim().length() > 0)
                              {
                                 secondTimeInMinutes = getDoubleValue(secondsTimeValue);
                              }
                              // Seconds are scaled to minutes only when positive. Continuing the
                              // example, 30 seconds gives 0.5, so the total is 1440 + 120 + 3 +
                              // 0.5 = 1563.5 minutes.
                              if(secondTimeInMinutes > 0)
                                 secondTimeInMinutes = (secondTimeInMinutes * SECONDS_TO_MINUTES_CONVERSION);
                              totalTimeInMinutes = dayTimeInMinutes + hourTimeInMinutes + minuteTimeInMinutes + secondTimeInMinutes;
                              printOut("dayTimeValue :"+dayTimeInMinutes);
                              printOut("hourTimeValue :"+hourTimeInMinutes);
                              printOut("minuteTimeValue :"+minuteTimeInMinutes);
                              printOut("secondsTimeValue :"+secondTimeInMinutes);
                              printOut("totalTimeInMinutes :"+totalTimeInMinutes);

                              // The slot index decides which measure receives the total: 0 is
                              // apply lag, 1 is transport lag and 2 is apply finish time.
                              if(i == 0)
                              {
                                 applyLag = totalTimeInMinutes;
                                 printOut("applyLag :"+applyLag);
                              }
                              if(i == 1)
                              {
                                 transportLag = totalTimeInMinutes;
                                 printOut("transportLag :"+transportLag);
                              }
                              if(i == 2)
                              {
                                 applyFinishTimeLag = totalTimeInMinutes;
                                 printOut("applyFinishTimeLag :"+applyFinishTimeLag);

                              }

                           }
                        }
                        // The estimated startup time is parsed as a plain number. A "+"-style
                        // interval in this slot fails to parse, and getDoubleValue then returns 0.
                        estimateStartupTime = getDoubleValue((String)oraDataGuardStatusList.get(3));
                        printOut("secondsValue :"+estimateStartupTime);
                     }

                     // For a logical standby the startup figure is replaced with -5. For other
                     // roles it is converted from seconds, so 120 becomes 2 minutes.
                     if(dbRole.equalsIgnoreCase("LOGICAL STANDBY"))
                     {
                        estimateStartupTime = -5d;
                     }
                     else
                        estimateStartupTime = (estimateStartupTime * SECONDS_TO_MINUTES_CONVERSION);

                     // The order here fixes the order of the reported measures: apply lag,
                     // transport lag, apply finish time, then estimated startup time, all in
                     // minutes.
                     ArrayList measureList = new ArrayList();
                     measureList.add(new Double(applyLag));
                     measureList.add(new Double(transportLag));
                     measureList.add(new Double(applyFinishTimeLag));
                     measureList.add(new Double(estimateStartupTime));

                     addNewMeasure(measureList);
                     printOut("Adding measurelist "+measureList);

                  }
                  catch(Exception e)
                  {
                     e.printStackTrace();
                     logToErrorFile("ERROR :",(entity+" Exception occured in  computeMeasures()"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid),e.toString());
                  }finally{
                     closeRs(resultSet) ;
                     closeStmt(statement) ;
                     closeConn(connection) ;
                  }


               }
               else // not secondary role
               {
                  // Shares msgLogCounter with the "Data Guard disabled" branch below, so both
                  // cases together log at most once every four runs.
                  if(msgLogCounter > 3 || msgLogCounter == 0)
                  {
                     logToErrorFile("INFO :",(entity+" will run only for  Data guard enabled Secondary Oracle database  "),"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                     msgLogCounter = 0;
                  }
                  msgLogCounter++;
               }

            }
         }
      }
      else
      {
         if(msgLogCounter > 3 || msgLogCounter == 0)
         {
            logToErrorFile("INFO :",(entity+" will run only for  Data guard enabled Secondary Oracle database  "),"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
            msgLogCounter = 0;
         }
         msgLogCounter++;
      }
   }


   public void printOut(String msg)
   {
      // Always passes true, so every message is printed to standard output whatever the debug
      // setting is.
      printOut(msg,true);
   }

   public void printOut(String msg,boolean isDebug)
   {
      if(isDebug)
         System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] " +" : [ "+reportingName+" ]"+" : [ "+entity+" ]"+" : [ DEBUG ] : "+">> "+msg) ;
   }
   public void putErrorMessageToLogfile(String Msg)
   {
      logToErrorFile("ERROR :",reportingName+" : "+entity,Msg);
   }
   public void putInfoMessageToLogfile(String Msg)
   {
      logToErrorFile("INFO :",reportingName+" : "+entity,Msg);
   }
   public void putWarningMessageToLogfile(String Msg)
   {
      logToErrorFile("WARNING :",reportingName+" : "+entity,Msg);
   }
   /**
    * The console gets only the exception's toString, while the error log gets the full stack
    * trace. If capturing the trace fails, the log falls back to toString as well.
    */
   public  void printOutStackTrace(String str, Exception e)
   {
      String str1 = "[StackTrace] :"+str +" :" ;
      String s = null ;
      try
      {
         StringWriter localStringWriter = new StringWriter();
         PrintWriter localPrintWriter = new PrintWriter(localStringWriter);
         e.printStackTrace(localPrintWriter);
         s = localStringWriter.toString();
         localPrintWriter.close() ;
      }
      catch(Exception ex )
      {
         s = e.toString();
      }
      printOut(str1 + e.toString());
      putErrorMessageToLogfile(str1+s);
   }

   /**
    * Null or blank input returns -5. Text that does not parse as a double is swallowed and returns
    * 0, so "abc" gives 0 but "" gives -5.
    */
   private double getDoubleValue(String measureValue){
      double returnValue = 0d;
      if(measureValue != null && measureValue.trim().length() > 0 ) // what if null use eG unknown command  NaN
      {
         try{
            returnValue = Double.parseDouble(measureValue);
         }catch(Exception e){}
      }
      else
      {
         returnValue = -5;
      }
      return returnValue;
   }


   private void closeRs(ResultSet rs)
   {
      if(rs != null)
      {
         try
         {
            rs.close();
            // Setting the parameter to null has no effect on the caller's variable, which still
            // holds the closed result set.
            rs = null;
         }
         catch(Exception e)
         {
         }
      }
   }


   /**
    * Close failures are printed rather than thrown, so a cleanup error never replaces the caller's
    * own exception.
    */
   private void closeStmt(Statement stmt)
   {
      if(stmt != null)
      {
         try
         {
            stmt.close() ;
            stmt = null ;
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         catch (Throwable e)
         {
            e.printStackTrace();
         }
      }
   }


   /**
    * Same pattern as closeStmt: null is ignored, and a failure to close is printed and swallowed.
    */
   private void closeConn (Connection con)
   {
      if (con != null)
      {
         try
         {
            con.close();
            con = null;
         }
         catch (Exception e)
         {
            e.printStackTrace();
         }
         catch (Throwable e)
         {
            e.printStackTrace();
         }
      }
   }


   /**
    * Splits on ":" and takes three tokens on each pass, so "02:03:30" gives [02, 03, 30] and ""
    * gives an empty list. A token count that is not a multiple of three makes nextToken throw
    * NoSuchElementException.
    */
   private ArrayList getTokenizedValue(String data)
   {
      String temp = "";
      ArrayList str = new ArrayList();
      StringTokenizer st = new StringTokenizer(data, ":");
      while(st.hasMoreElements())
      {
         temp = st.nextToken();
         str.add(temp);
         temp = st.nextToken();
         str.add(temp);
         temp = st.nextToken();
         str.add(temp);
      }
      return str;
   }




   /**
    * Builds the test from the command-line arguments and runs a single collection pass.
    */
   public static void main(String args[])
   {
      Hashtable hashTable = new Hashtable();
      new OraDgStatsTest(args).computeMeasures(hashTable);
   }

}
