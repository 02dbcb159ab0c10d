/*
 * Gathers table-scan statistics for each instance of an Oracle RAC cluster and reports them as
 * per-instance measures plus a "Summary" row. The constructor reads and normalises the connection
 * parameters, then calls getDDQuery, which opens its own connection to read the database version
 * and picks the SQL for both the full-scan count and the detailed-diagnosis listing. Each
 * computeMeasures call connects and reads the cumulative long/short scan counters from gV$SYSSTAT.
 * It collects diagnosis rows every ddCalcFreq-th call, counts full-table-access plan lines per
 * instance, and turns the counter change since the previous call into deltas and a long-scan
 * percentage. ht_prev and prevInfoList carry state between calls: ht_prev holds the previous
 * counters for the deltas, and prevInfoList holds the instance list used to report -1 values when
 * a later call cannot connect or fails.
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

public class OraRacScanTest extends GenericTest
{
 private String oraSid;
 private String userName;
 private String userPasswd;
 /**
  * Stays true unless the constructor finds no usable service name; it then picks SERVICE_NAME over
  * SID in the SSL URL and in the connection calls.
  */
 private boolean service = true;
 private String serviceName = "";
 /**
  * Rebuilt at the start of each computeMeasures call; maps an instance id ('DB0' followed by
  * inst_id) to the list of separator-joined diagnosis rows for that instance.
  */
 public Hashtable ddHash = new Hashtable();
 
 /**
  * Shared by all instances of the class and empty until the first constructor fills it from
  * EgTesterInfo; sync0 is only the lock object for that one-time fill.
  */
 private static String fieldSep = new String("");
 private static String sync0=new String("x");
 
 private boolean foundVersion=false;
 private boolean isSql9=false;
 private boolean isSql10=false;
 private String measureQuery="";
 
 /**
  * Returns up to two rows per instance, one per counter name, keyed by 'DB0'||inst_id so the keys
  * match those produced by the diagnosis and full-scan queries.
  */
 private static String queryStmt = "SELECT 'DB0'||inst_id,NAME,VALUE FROM gV$SYSSTAT WHERE  NAME IN ('table scans (long tables)', 'table scans (short tables)')";
 private String dd_query="";
 private double defValue=(-1);
 /**
  * Per instance, the counters from the previous successful call, stored as [long, short]; this is
  * the reverse of the [short, long] order used in the per-call totals.
  */
 private Hashtable ht_prev = new Hashtable();
 private String ddExecFreq = "0:0";
 /**
  * Parsed from ddExecFreq; 0 means diagnosis rows are never collected, so ddHash stays empty.
  */
 private int ddCalcFreq = 0;
 /**
  * Counts calls since diagnosis was last collected; compared against ddCalcFreq to decide when to
  * collect again.
  */
 private int ddPassedCount = 0;
 
 private static final double DEFAULT_MINUS_ONE = (-1);

 /**
  * Instance ids reported by the latest successful run; a later call that cannot connect reports -1
  * for every measure of each id in this list.
  */
 private ArrayList prevInfoList = new ArrayList();
 
 private String isSSL = "";
 private String trustStorePath = "";
 private String trustStoreType= "";
 private String trustStorePassword= "";
 private boolean isSSLEnabled  = false;
 
 final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
 final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
 
 /**
  * Filled only in computeMeasures when SSL is enabled and all three trust-store values are
  * non-empty; passed as the extra argument to the SSL variant of getOraClstrConn.
  */
 private Hashtable sslParametersHT = new Hashtable();
 private int ddCount = 10;
 
 /**
  * Runs a single collection from command-line arguments; the results go through addNewMeasure, and
  * the passed table is not used by computeMeasures.
  */
 public static void main(String[] args)
 {
  Hashtable tempht =new Hashtable();
  OraRacScanTest racscan = new OraRacScanTest(args);
  racscan.computeMeasures(tempht);
  tempht = null;
  racscan = null;
 }
 
 public void printOut(String str) {
  // Every debug line carries the time, reportingName and entity, so output from many tests can be
  // told apart.
  System.out.println(" >> [ "+ MY_SDF.format(new Date())+" ]  : [ "+ reportingName + " ] : "+ "[ "+entity+" ] : "+ "[ DEBUG ] : >> "+ str);
 }
 


 /**
  * Parameters whose value is null, "NULL" or "none" (any case) are treated as absent; passwords
  * are decrypted only when present.
  */
 public OraRacScanTest(String[] argv)
 {
  super(argv);
  userName =       getValueForParam("username");
  if(userName == null)
   userName = getValueForParam("user");
  userPasswd =     getValueForParam("password");
  oraSid =         getValueForParam("info");
  if(oraSid == null)
   oraSid   =      getValueForParam("orasid");

  serviceName = getValueForParam("servicename");
  ddExecFreq = getValueForParam("ddFreq");
  
  String  temp= getValueForParam("ddCount");
  
  // ddCount falls back to 10 when it is absent, "none" or not an integer.
  if(temp != null && !temp.equalsIgnoreCase("none"))
  {
   try{
    ddCount = Integer.parseInt(temp);
    }
    catch(NumberFormatException nfe)
    {
     ddCount =10;
     nfe.printStackTrace();
    }
  }
  else
  {
   ddCount= 10;
  }
  
  isSSL =         getValueForParam("ssl");
  // Only "true", "yes", "T" or "Y" (any case) enable SSL; any other value, including null, leaves
  // it off.
  if(isSSL != null && (isSSL.equalsIgnoreCase("true") ||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y")))
  {
   isSSLEnabled = true;
  }
  else
  {
   isSSLEnabled = false;
  }
 trustStorePath =      getValueForParam("truststore_path");
 if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
 {
  trustStorePath = "";
 }
 trustStoreType =      getValueForParam("truststore_type");
 if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
 {
  trustStoreType = "";
 }
 trustStorePassword =      getValueForParam("truststore_password");
 if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
 {
  trustStorePassword = "";
 }
 else
 {
  trustStorePassword = EgCrypt.decrypt(trustStorePassword);
 }
 
  if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
   userName = "";
  if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none"))
   userPasswd = "";
  else {
    userPasswd = EgCrypt.decrypt(userPasswd);
   }
  if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
   oraSid = "";
  
  // An empty or absent service name switches the connection to SID mode; serviceName itself is
  // left as read.
  if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() ==0)
   service = false;
  
  if(ddExecFreq == null || ddExecFreq.equalsIgnoreCase("NULL") || ddExecFreq.equalsIgnoreCase("none"))
   ddExecFreq = "";

  // Opens a database connection during construction; it also sets measureQuery, so dd_query and
  // measureQuery are non-empty together or stay empty together.
  dd_query=getDDQuery();
  needAgentlessDD=true;
  
  //Calculates the ddCalcFreq Based on ddExecFreq Value
  
  if(ddExecFreq != null && ddExecFreq.trim().length()>0)
  {
   // Keeps the last token at an even position (first, third, and so on). For example, "1:3" gives
   // 1 and "2:4:6" gives 6; a non-numeric token gives 0.
   StringTokenizer stl = new StringTokenizer(ddExecFreq,":");
   String ddFreq="";
   while(stl.hasMoreTokens())
   {
    ddFreq =stl.nextToken();
    if(stl.hasMoreTokens()) stl.nextToken();
   }
   try
   {
    ddCalcFreq = Integer.parseInt(ddFreq);
   }
   catch(Exception nfe)
   {
    ddCalcFreq = 0;
   }
  }
  
  // The separator is checked again inside the lock, so only the first constructor to get there
  // calls EgTesterInfo.
  if(fieldSep.length() == 0)
  {
    synchronized(sync0)
    {
      if(fieldSep.length() == 0)
      {
        EgTesterInfo ktest=new EgTesterInfo("agent");
        fieldSep = ktest.getDDSeparator1();
      }
    }
  }
   
 }
 

 /**
  * On a failed connection or any exception, it reports -1 values for the instances of the earlier
  * run instead of new values; otherwise it replaces prevInfoList and ht_prev entries with this
  * run's instances.
  */
 public void computeMeasures(Hashtable measureTable)
 {
  ddHash = new Hashtable();
  Connection dbConn = null;
  Statement stmt = null;
  ResultSet rset1 = null;
  ResultSet rset_dd = null;
  ResultSet rset2 = null;
  Hashtable ht_current = new Hashtable();
  ArrayList prev_row = new ArrayList();
  
  //Builds sslParametersHT parameter to send connection-manager
  
  if(isSSLEnabled)
  {
   printOut("SSL enabled");
   // All three trust-store values must be non-empty. Otherwise SSL stays enabled but
   // sslParametersHT is not filled, and the SSL connection call still gets the table.
   if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0)
   {
    
    String secure_stripped_URL = "";
    String secuProtocol = "tcps";
    String hostName_nmrc_i  = targetHost;
    String port_number_i = portNo;
    String sidOrServiceName = "";
    String urlWithSSL = "";
    
    // The TCPS URL differs only in CONNECT_DATA: SERVICE_NAME when a service name was given, SID
    // otherwise.
    if(service)
    {
      sidOrServiceName = serviceName;
      urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + secuProtocol + ")(HOST=" + hostName_nmrc_i + ")(PORT=" + port_number_i + "))(CONNECT_DATA=(SERVICE_NAME=" + sidOrServiceName + ")))";
    }
    else
    {
      sidOrServiceName = oraSid;
      urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + secuProtocol + ")(HOST=" + hostName_nmrc_i + ")(PORT=" + port_number_i + "))(CONNECT_DATA=(SID=" + sidOrServiceName + ")))";
    }
    
    
    sslParametersHT.put("isSSLEnabled", "True");
    sslParametersHT.put("urlWithSSL", urlWithSSL);
    sslParametersHT.put("trustStorePath",trustStorePath );
    sslParametersHT.put("trustStoreType", trustStoreType);
    sslParametersHT.put("trustStorePassword", trustStorePassword);
    sslParametersHT.put("egReportName", reportingName);
    sslParametersHT.put("eGTestName", entity);
   }
   else {
    printOut("Please provide valid key store details");
   }
  }
  else
  {
   printOut("SSL is not enabled");
  }
  
  try
  {
   if(isSSLEnabled)
   {
    dbConn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug,sslParametersHT);
   }
   else {
    dbConn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);
   }
   
   
   // Without a connection, each instance reported last time gets measureCount values of -1, and
   // prevInfoList is kept unchanged for the next call.
   if(dbConn == null)
   {
    logToErrorFile("Error  :", entity, "Connection is null for targetHost:"+ targetHost+""+" reportingName :"+""+reportingName+""+" Port :"+""+portNo+""+" SID :"+""+oraSid+""+" serviceName:"+""+serviceName);
    printOut("Connection is null ");

  for(int i=0; i<prevInfoList.size();i++) {
  
   ArrayList templist = new ArrayList();
   String info=(String)prevInfoList.get(i);
   
   for(int j=0; j<measureCount; j++)
   {
    templist.add(new Double(DEFAULT_MINUS_ONE));
   }

   printOut("info:"+info+" MeasureList :"+templist+"");
  addNewMeasure(info, templist );
 
  }
    return;
   }

   // Cleared only after a connection is obtained, so the loop below refills it with the instances
   // reported in this call.
   prevInfoList = new ArrayList(); // empties the previous list
   try
   {
    stmt = dbConn.createStatement();
   }
   catch(Exception e)
   {
    logToErrorFile("Error :", entity+" Failed to Create Statement targetHost:"+ targetHost+""+" reportingName :"+""+reportingName+""+" Port :"+""+portNo+""+" SID :"+""+oraSid+""+" serviceName:"+""+serviceName , e.toString());
    
    e.printStackTrace();
    closeConn(dbConn);
    return;
   }
   
   rset1 = stmt.executeQuery(queryStmt);
   
   Hashtable tempHashtable = new Hashtable();
   while(rset1.next())
   {
    double fullMeasureCount = 0;
    double incrementalMeasureCount = 0;
    String instId="";
    String instanceName="";
    instId= rset1.getString(1);
    instanceName=rset1.getString(2);
    // The query filters on these two names, so each row adds to exactly one of the two values and
    // the other stays 0.
    if (instanceName.equalsIgnoreCase("table scans (short tables)"))
    {
     incrementalMeasureCount = rset1.getDouble(3);
    }
  else if (instanceName.equalsIgnoreCase("table scans (long tables)"))
    {
     fullMeasureCount = rset1.getDouble(3);
    }
    // Each list holds [short, long] whichever row arrives first. The first row seen for an instance
    // stores both values, one of them 0, and any later row adds its values to them.
    if(!tempHashtable.containsKey(instId))
    {
     ArrayList alTemp=new ArrayList();
     alTemp.add(new Double(incrementalMeasureCount));
     alTemp.add(new Double(fullMeasureCount));
     tempHashtable.put(instId,alTemp);   
    }
    else
    {
     ArrayList templist=new ArrayList();
     templist=(ArrayList)tempHashtable.get(instId);
     templist.set(0, new Double(((Double)templist.get(0)).doubleValue() + incrementalMeasureCount));
     templist.set(1, new Double(((Double)templist.get(1)).doubleValue() + fullMeasureCount));
     tempHashtable.put(instId,templist);
    }
   }
   closeRset(rset1);
   // Retries building the diagnosis query when the constructor's attempt returned nothing. If it
   // is still empty, no measures are reported for this call.
   if(dd_query ==null || dd_query.length()==0)
   {
    dd_query=getDDQuery();
    if(dd_query  ==null || dd_query.length()==0)
    {
   closeStmt(stmt);
     closeConn(dbConn);
     return ;
    }
   }
   
   printOut("ddCalcFreq::"+ddCalcFreq);
   printOut(" ddPassedCount::"+ddPassedCount);   
   if(ddCalcFreq > 0) {
    boolean isNeedToCollectDD = false;
    // With ddCalcFreq 3, calls 1, 4, 7 and so on collect: the counter goes 1, 2, 3, matches at the
    // fourth call, resets to 0 and is incremented to 1 again.
    if(ddPassedCount == 0 || ddCalcFreq == ddPassedCount) {
     isNeedToCollectDD = true;
     ddPassedCount=0;
printOut("ddPassedCount::"+ddPassedCount);
    }
    
    printOut("isNeedToCollectDD::"+isNeedToCollectDD);
    
    if(isNeedToCollectDD) {
    
    // The query returns at most ten rows across the whole cluster, ordered by executions, not ten
    // per instance.
    rset_dd = stmt.executeQuery(dd_query);
    String instId="";
    String tempName="";
    String tempInst="";
    String tempTable="";
    String descrption="";
    String s_code="";
    String problem_area="";
    String instSql = "";
    String s_code1 = "";
    String ddRow = "";
    
    while(rset_dd.next())
    {
     // The columns are instance id, sql_id, address, hash_value, SQL text and executions; column 7
     // (access mode) is skipped, and 8 and 9 are object name and owner.
     instId = rset_dd.getString(1);
     tempName=rset_dd.getString(2);
     tempInst=rset_dd.getString(3);
     tempTable=rset_dd.getString(4);
     descrption=rset_dd.getString(5);
     s_code=rset_dd.getString(6);
     problem_area=rset_dd.getString(8);
     s_code1=rset_dd.getString(9);
     //joins the lines of the sql text into a single line.
     StringBuffer sb=new StringBuffer();
     // Lines are trimmed and joined with no space between them, so "select a\n from t" becomes
     // "select afrom t".
     StringTokenizer strTokenizer= new StringTokenizer(descrption,"\n");
     
     while(strTokenizer.hasMoreTokens())
     {
      sb.append(strTokenizer.nextToken().trim());
     }
     
     instSql = new String (sb.toString ());
     sb = null;
    
    if(ddHash.containsKey(instId))
    {
     ArrayList tempRows=(ArrayList)ddHash.get(instId);
     if(tempRows !=null && tempRows.size()>0)
     {
      // Field order in the row: sql_id, hash_value, address, joined SQL text, object name, object
      // owner, executions, each separated by fieldSep.
      ddRow = tempName
      + fieldSep + tempTable
      + fieldSep + tempInst
      + fieldSep + instSql
      + fieldSep + problem_area
      + fieldSep + s_code1
      + fieldSep + s_code;
      
      tempRows.add(new String(ddRow));
      ddHash.put(instId,tempRows);
     }
    }
    else
    {
     ArrayList tempRows=new ArrayList();
     ddRow = tempName
      + fieldSep + tempTable
      + fieldSep + tempInst
      + fieldSep + instSql
      + fieldSep + problem_area
      + fieldSep + s_code1
      + fieldSep + s_code;
     
     tempRows.add(new String(ddRow));
    
     ddHash.put(instId,tempRows);
    }      
    }

    ddPassedCount+=1;
    closeRset(rset_dd);
   }
   else {
    ddPassedCount+=1;
    }
   }
   printOut("ddHash::"+ddHash);
   double count1=0;
   Hashtable tempht1=new Hashtable();
   // Gives one row per instance with the number of full-table-access plan lines among child-0
   // cursors; instances absent here get 0 as their fourth measure.
   rset2 = stmt.executeQuery(measureQuery);
   String instId="";
   String countQuery="";
   while(rset2.next()) 
   {
    instId= rset2.getString(1);
    countQuery=rset2.getString(2);
    try
    {
     // A value that fails to parse leaves count1 at the previous row's value, or 0 for the first
     // row.
     count1=Double.parseDouble(countQuery);
    }
    catch(Exception e) {
    } 
    
    tempht1.put(instId,new Double(count1));
    if(debug) printOut("inst_id::" + instId+" "+"fullMeasureCount=========> "+count1);
   }
   closeRset(rset2);

   try
   {
    // Statement and connection are released before the arithmetic below, which needs only the
    // hashtables already filled.
    closeStmt(stmt);
    closeConn(dbConn);
   }
   catch(Exception e)
   {
    e.printStackTrace();

    if(rset_dd != null)
     try{rset_dd.close(); rset_dd = null;} catch(Exception e4){}

    if(stmt != null)
        try{stmt.close(); stmt = null;} catch(Exception e3){}

    if(dbConn != null)
     try{dbConn.close(); dbConn = null;} catch(Exception e2){}
        
   }
   
   double delta_d_r=0;
   double delta_f_r=0;
   double overall_d_r=0;
   double overall_f_r=0;
   double overall_f=0;
   double overall_all=0;
   
   
   Enumeration e=tempHashtable.keys();
   while(e.hasMoreElements()) 
   {
    ArrayList measureList = new ArrayList();
    instId=(String)e.nextElement();
    ArrayList ar1=(ArrayList)tempHashtable.get(instId);
    
    // val1 is the summed short-table counter and val2 the long-table counter, from the [short,
    // long] list built above.
    double val1=(Double)ar1.get(0);
    double val2=(Double)ar1.get(1);
    
    double fullMeasure=0;
    
    if((tempht1 !=null && tempht1.size()>0) && tempht1.containsKey(instId)) {
     fullMeasure=(Double)tempht1.get(instId);
    }
    
    // -5 marks "no previous value"; it stays negative through the delta checks, so the first call
    // for an instance reports -5 deltas.
    double val1_prev=(-5);;
    double val2_prev=(-5);;

    if(ht_prev !=null && ht_prev.containsKey(instId)) {

     ArrayList prevlist=new ArrayList();

    prevlist = (ArrayList)ht_prev.get(instId);
    // ht_prev lists are [long, short], so val1_prev is the previous long count and val2_prev the
    // previous short count; the deltas below pair them crosswise to match.
    val1_prev=(Double)prevlist.get(0);
    val2_prev=(Double)prevlist.get(1);

    }

    //Caclulates delta_d_r

    if(val1_prev >=0) {

     // A counter lower than last time (for example after an instance restart) gives -5 instead of
     // a negative delta. Example: long 100 before and 130 now gives 30.
     if(val2 >=val1_prev) {

      delta_d_r = val2-val1_prev;

     }

     else {

      delta_d_r = -5;

     }
    }
    else {

     delta_d_r = -5;

    }

    //Calculates delta_f_r

    if(val2_prev >=0) {

     // Same rule for short-table scans: short 900 before and 960 now gives delta_f_r 60.
     if(val1 >=val2_prev) {

      delta_f_r = val1-val2_prev;

     }
     else {
      delta_f_r = -5;
     }

    }
    else {
     delta_f_r = -5;
    }

    if(delta_d_r < 0) {
     delta_d_r = -5;
    }

    if(delta_f_r < 0) {
     delta_f_r = -5;
    }

    // The total is only valid when both deltas are; one -5 makes the percentage -5 too.
    if(delta_d_r >= 0 && delta_f_r >=0) {
     overall_all=delta_d_r+delta_f_r;
    }
    else {
     overall_all = -5;
    }

   //calculates the percentage of long table scans.

   double scanPercent;
   // Example: deltas 30 long and 60 short give a total of 90 and 30*100/90 = 33.33 percent. A
   // total of 0 gives 0 rather than a division by zero.
   if(overall_all == 0) {
    scanPercent = 0;
   }
   else if(overall_all < 0) {
    scanPercent = -5;
   }
   else {
    scanPercent= (delta_d_r*100)/overall_all;
   }

   // These totals accumulate over all instances of this call for the Summary row; -5 deltas are
   // left out because only positive values are added.
   if(delta_d_r>0) {
    overall_d_r += delta_d_r;
   }

   if(delta_f_r>0) {
    overall_f_r += delta_f_r;
   }

   if(fullMeasure>0) {
    overall_f+=fullMeasure;
   }
    // Measure order per instance: long-scan percentage, long-scan delta, short-scan delta,
    // full-scan plan count.
    measureList.add(new Double(scanPercent)); 
    measureList.add(new Double(delta_d_r)); 
    measureList.add(new Double(delta_f_r)); 
    measureList.add(new Double(fullMeasure)); 

    printOut(" inf0 :"+instId+" "+"measureList :"+measureList+"");
    addNewMeasure(instId,measureList);
    prevInfoList.add(instId);

    //setup prev ht.

    double prevVal1 = val2;
    double prevVal2 = val1;
    // Stored as [long, short] for the next call's deltas; an entry is replaced only for instances
    // seen in this call.
    ArrayList prevlist1 =new ArrayList();
    prevlist1.add(new Double(prevVal1));
    prevlist1.add(new Double(prevVal2));
    
    if(instId != null && prevlist1 != null) {
     ht_prev.put(instId,prevlist1);
    }
    printOut("Total time to execute [computeMeasures]:"+""+(System.currentTimeMillis()-startTime)+" "+".ms for targetHost:"+""+targetHost+""+" reportingName :"+""+reportingName+""+" Port :"+""+portNo+""+" SID :"+""+oraSid+""+" serviceName:"+""+serviceName );
   }

   // Repeat closes are harmless because each helper checks for null and ignores exceptions.
   closeRset(rset1);
   closeRset(rset_dd);
   closeRset(rset2);
  closeStmt(stmt);
   closeConn(dbConn);
   
   ArrayList measureList1 = new ArrayList();
   
  
   // The Summary row has no percentage and reports -5 for it, followed by the cluster-wide sums of
   // long deltas, short deltas and full-scan counts.
   measureList1.add(new Double(-5));
   measureList1.add(new Double(overall_d_r));
   measureList1.add(new Double(overall_f_r));
   measureList1.add(new Double(overall_f));

   printOut("info :Summary measureList::"+measureList1+"");
   
   addNewMeasure("Summary",measureList1);


  }
  catch(Exception e)
  {
   e.printStackTrace();
   errorMsg = new String("Exception while executing "+"OraRacScanTest"+" for target: " +
      targetHost);
   logToErrorFile("Error :", " OraRacScanTest execute query ", e.toString());
   // prevInfoList holds only the instances already added in this call before the failure, because
   // it was emptied after the connection succeeded; only those get the -1 values.
   for(int i=0; i<prevInfoList.size();i++) {

   ArrayList templist = new ArrayList();
   String info=(String)prevInfoList.get(i);
   
   for(int j=0; j<measureCount; j++)
   {
    templist.add(new Double(DEFAULT_MINUS_ONE));
   }

   printOut("Adding MeasureList :"+templist+"");
   addNewMeasure(info,templist);

  } 
   return ;
  }
  finally
  {
   
   // Runs on every exit path, including the early returns, so statement and connection are closed
   // even when a query throws.
   closeRset(rset1);
   closeRset(rset_dd);
   closeRset(rset2);

   
   if(stmt != null)
    try{stmt.close(); stmt = null;} catch(Exception e1){}
    
   if(dbConn != null)
    try{dbConn.close(); dbConn = null;} catch(Exception e2){}
  }
 }

 /**
  * Returns the diagnosis query, or "" when it cannot connect, the version row is missing or
  * unparsable, or any query fails. On success it also sets measureQuery and foundVersion.
  */
 private String getDDQuery()
 {
  Connection dbConn = null;
  Statement stmt = null;
  ResultSet rset = null;
  String scanHealthQuery="";
  
  try
  {
   if(isSSLEnabled)
   {
    dbConn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug,sslParametersHT);
   }
   else {
    dbConn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);
   }
   if(dbConn == null)
   {
    logToErrorFile("Error  :", entity, " getDDQuery() Connection is null for targetHost:"+ targetHost+""+" reportingName :"+""+reportingName+""+" Port :"+""+portNo+""+" SID :"+""+oraSid+""+" serviceName:"+""+serviceName );
    printOut("Connection is null ");
    return "";
   }
   try
   {
    stmt = dbConn.createStatement();
   }
   catch(Exception e)
   {
   
    logToErrorFile("Error :", entity+" getDDQuery() Failed to Create Statement targetHost:"+ targetHost+""+" reportingName :"+""+reportingName+""+" Port :"+""+portNo+""+" SID :"+""+oraSid+""+" serviceName:"+""+serviceName, e.toString());
    
    e.printStackTrace();
    closeConn(dbConn);
    return "";
   }

   String version="";
  

  rset = stmt.executeQuery("select version from v$instance");
   
   if(rset!= null && rset.next())
   {
    version = rset.getString("version"); 
    // Keeps the text before the first dot, for example "9.2.0.8.0" gives "9" and "19.0.0.0.0"
    // gives "19". A version without a dot makes substring throw, so the method returns "".
    String vers = version.substring(0,version.indexOf("."));
    
  if(vers !=null)
  {
    double numVers=Double.parseDouble(vers);
    foundVersion=true;
   
    // Only a major version starting with "9" takes this branch. Here the plan is joined to the SQL
    // by address and hash_value, and sql_id is filled with '-'.
    if(vers.startsWith("9"))
    {
     // Counts rows per instance of the inner listing; the inner ORDER BY does not change the
     // count.
     measureQuery="select instid,count(*) from "
      + "(select 'DB0'||sq.inst_id instid,"
      + "'-' as sql_id,"
      + "sq.address,"
      + "sq.hash_value,"
      + "sq.sql_text,"
      + "sq.executions,"
      + "sp.operation||' '||sp.options as access_mode,"
      + "sp.object_name,"      
      + "sp.object_owner "
      + "from gv$sql sq, gv$sql_plan sp "
      + "where sq.child_number = 0 "
      + "and sp.child_number = 0 "
      + "and sp.operation = 'TABLE ACCESS' "
      + "and sp.options = 'FULL' "
      + "and sq.address = sp.address "
      + "and sq.hash_value = sp.hash_value "
      + "and sq.inst_id=sp.inst_id "
      + "order by sq.executions desc) group by instid";
     
     // Uses the same listing as measureQuery but keeps the top ten rows by executions instead of
     // grouping them.
     scanHealthQuery="select * from "
      + "(select 'DB0'||sq.inst_id,"
      + "'-' as sql_id,"
      + "sq.address,"
      + "sq.hash_value,"
      + "sq.sql_text,"
      + "sq.executions,"
      + "sp.operation||' '||sp.options as access_mode,"
      + "sp.object_name,"
      + "sp.object_owner "
      + "from gv$sql sq, gv$sql_plan sp "
      + "where sq.child_number = 0 "
      + "and sp.child_number = 0 "
      + "and sp.operation = 'TABLE ACCESS' "
      + "and sp.options = 'FULL' "
      + "and sq.address = sp.address "
      + "and sq.hash_value = sp.hash_value "
      + "and sq.inst_id=sp.inst_id "
      + "order by sq.executions desc) where rownum < 11";
      
    }
    else
    {
     // For other versions the plan is joined by sql_id and the full SQL text is read from
     // sql_fulltext.
     measureQuery="select instid,count(*) from "
      + "(select 'DB0'||sq.inst_id instid,"
      + "sq.sql_id,"
      + "sq.address,"
      + "sq.hash_value,"
      + "sq.sql_fulltext,"
      + "sq.executions,"
      + "sp.operation||' '||sp.options access_mode,"
      + "sp.object_name,"
      + "sp.object_owner"
      + " from gv$sql sq, gv$sql_plan sp"
      + " where sq.child_number = 0 " 
      + " and sp.child_number = 0"
      + " and sp.operation = 'TABLE ACCESS' "
      + "and sp.options = 'FULL' "
      + "and sq.sql_id = sp.sql_id "
      + "and sq.inst_id=sp.inst_id"
      + " order by sq.executions desc) group by instid";
     
     scanHealthQuery="select * from "
      + "(select 'DB0'||sq.inst_id,"
      + "sq.sql_id,"
      + "sq.address,"
      + "sq.hash_value,"
      + "sq.sql_fulltext,"
      + "sq.executions,"
      + "sp.operation||' '||sp.options access_mode,"
      + "sp.object_name,"
      + "sp.object_owner"
      + " from gv$sql sq, gv$sql_plan sp"
      + " where sq.child_number = 0 "
      + " and sp.child_number = 0"
      + " and sp.operation = 'TABLE ACCESS' "
      + "and sp.options = 'FULL' "
      + "and sq.sql_id = sp.sql_id "
      + "and sq.inst_id=sp.inst_id"
      + " order by sq.executions desc) where rownum < 11";
    }
   }
   }
// Reached also when v$instance returns no row; scanHealthQuery is then still "" and measureQuery
// keeps its earlier value.
closeRset(rset);
   closeStmt(stmt);
   closeConn(dbConn);
   
   return scanHealthQuery;
   
  } 
   catch(Exception e) {
    // Any failure, including a version that does not parse as a number, lands here and yields "".
    // The resources are closed one by one so that one failing close does not skip the others.
    printOut("OraRacScanTest - Failed to find version for "+reportingName);
    e.printStackTrace();
   
    try
    {
     if(rset != null) {
      rset.close();  rset = null;
     }
    }
    catch(Exception e1){}
   
    try
    {
     if(stmt !=null) {
      stmt.close(); stmt = null;
     }
    }
    catch(Exception e2){}
   
    try
    {
     if(dbConn !=null) {
      dbConn.close(); 
      dbConn = null;
     }
    }
    catch(Exception e3){}

    return "";
   }


   
 }
 
 /**
  * Closes a non-null result set and ignores any exception, so it can be called on null or already
  * closed sets.
  */
 void closeRset(ResultSet rs)
 {
  try
  {
   if(rs != null) {
    rs.close(); 
    Object rs1=null; 
   }
  }
  catch(Exception e) { Object rs1=null; }
 }
 
 /**
  * Closes a non-null statement, ignoring failures.
  */
 void closeStmt(Statement st)
 {
  try
  {
   if(st != null) {
  st.close(); 
    Object st1=null;
   }
  }
  catch(Exception e) { Object st1=null; }
 }
 
 /**
  * Closes a non-null connection, ignoring failures, so cleanup paths can call it more than once.
  */
 void closeConn(Connection conn)
 {
  try
  {
   if(conn != null) { 
   conn.close();  
   Object con =null;
   }
  }
  catch(Exception e) { Object con =null;  }
 }
}
