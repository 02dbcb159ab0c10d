/*
 * Collects transaction counts for each instance of an Oracle RAC cluster and reports them as
 * per-instance measures. The constructor reads and normalizes the connection, credential and SSL
 * parameters. computeMeasures then connects through ConnectionManager and reads the cumulative
 * 'user commits' and 'user rollbacks' counters from GV$SYSSTAT. It turns each pair of counters
 * into deltas and a rollback percentage, and hands the per-instance lists to addNewMeasure. prevHT
 * keeps each instance's last counters between calls, so results are only meaningful from the
 * second call on the same object.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.eg.EgLangInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

public class OraRacTransaTest extends GenericTest {

  private String oraSid="";
  private String userName="";
  private String userPasswd="";
  private boolean service=true;
  private String serviceName="";
  /**
   * The instance label is 'DB0' joined to inst_id, so inst_id 1 gives "DB01" and inst_id 10 gives
   * "DB010". Ordering by NAME puts 'user commits' before 'user rollbacks' within each instance,
   * and computeMeasures depends on that order.
   */
  private static String queryStmt2 =
    "SELECT 'DB0'||inst_id db,NAME, VALUE FROM GV$SYSSTAT WHERE NAME IN ('user commits','user rollbacks') ORDER BY NAME";
  /**
   * currCommits and currRollbacks hold the counters parsed for the instance being processed.
   * prevCommits and prevRollbacks are loaded from prevHT for that instance, so -1 means no earlier
   * sample.
   */
  private double currCommits = -1;
  private double currRollbacks = -1;
  private double prevRollbacks = -1;
  private double prevCommits = -1;
  /**
   * Maps an instance label to a two-element double array of {commits, rollbacks} from the last
   * successful run. computeMeasures clears it after any failure.
   */
  private Hashtable prevHT = new Hashtable();
  private double defValue = -1;
  protected static final String NULL = "null";
  protected static final String NONE = "none";
  protected static final String HYPHEN = "-";
  
  private String isSSL="";
  private String trustStorePath="";
  private String trustStoreType="";
  private String trustStorePassword="";
  private boolean isSSLEnabled=false;
  final  String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

  /**
   * Filled by computeMeasures only when SSL is on and all three truststore values are non-blank.
   * The same table is passed to every SSL overload of ConnectionManager, both here and in
   * getAllInstanceMeasure.
   */
  private Hashtable sslParametersHT=new Hashtable();

  public static void main(String args[]) {

    // Runs a single collection cycle with the command-line parameters, so every delta comes out as
    // -5 because no earlier sample exists.
    OraRacTransaTest oraTransTest = new OraRacTransaTest(args);
    oraTransTest.computeMeasures(new Hashtable());

  }

  public OraRacTransaTest(String args[]) {

    super(args);
    needAgentlessDD=true;
    // Each credential or identifier falls back to an alternate parameter name when absent ("user"
    // for username, "sid" for orasid). The literal placeholders "null" and "none", as well as
    // blank values, are then reduced to an empty string.
    oraSid    = getValueForParam("orasid");
    userName  = getValueForParam("username");
    if(userName==null)
    { userName  = getValueForParam("user"); }
    userPasswd= getValueForParam("password");
    serviceName= getValueForParam("servicename");
    
    String isDebugMode = getValueForParam("debug");
    if(isDebugMode==null)
    { debug=false; }
    if(isDebugMode!=null && (isDebugMode.equalsIgnoreCase("true") || isDebugMode.equalsIgnoreCase("yes"))) {
      debug = true;
    }

    if(oraSid==null)
     { oraSid= getValueForParam("sid"); }
    
    if(userName==null ||  userName.equalsIgnoreCase((NULL)) ||  userName.equalsIgnoreCase(NONE) || userName.length()==0){
      userName = "";
    }
    if(oraSid==null ||  oraSid.equalsIgnoreCase(NULL) ||  oraSid.equalsIgnoreCase(NONE) || oraSid.length()==0){
      oraSid = "";
    }
    if(userPasswd==null ||  userPasswd.equalsIgnoreCase((NULL)) ||  userPasswd.equalsIgnoreCase((NONE)) || userPasswd.length()==0){
      userPasswd = "";
    }else {
      // The password is decrypted only when a real value was supplied; placeholders stay as an
      // empty string and are never passed to EgCrypt.
      userPasswd = EgCrypt.decrypt(userPasswd);
    }
    // service stays at its default of true unless the service name is missing or a placeholder,
    // and it decides whether SERVICE_NAME or SID is used to connect.
    if(serviceName==null ||  serviceName.equalsIgnoreCase((NULL)) ||  serviceName.equalsIgnoreCase((NONE)) || serviceName.length()==0){
      service = false;
    }
    isSSL = getValueForParam("ssl");
     // SSL is switched on by "true", "yes", "T" or "Y" in any case; any other value, including a
     // missing one, leaves it off.
     if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
          isSSLEnabled=true;
      }else {
         isSSLEnabled=false;
      }
    trustStorePath = getValueForParam("truststore_path");
    if(trustStorePath==null ||  trustStorePath.equalsIgnoreCase((NULL)) ||  trustStorePath.equalsIgnoreCase((NONE))){
        trustStorePath = "";
    }
    trustStoreType = getValueForParam("truststore_type");
    if(trustStoreType==null ||  trustStoreType.equalsIgnoreCase((NULL)) ||  trustStoreType.equalsIgnoreCase((NONE))){
        trustStoreType = "";
    }
    trustStorePassword = getValueForParam("truststore_password");
    if(trustStorePassword==null ||  trustStorePassword.equalsIgnoreCase((NULL)) ||  trustStorePassword.equalsIgnoreCase((NONE))){
        trustStorePassword = "";
    }else{
     // As with the user password, only a real truststore password is decrypted.
     trustStorePassword = EgCrypt.decrypt(trustStorePassword);
    }
      if(isPassive) {
      defValue = -5;
    }

  }

  public void computeMeasures(Hashtable measureTable) {

    Statement statement =  null;
    Connection connection = null;
    ResultSet resultset = null;

    if(isSSLEnabled){
          printOut("SSL enabled");
          // The SSL URL is built only when path, type and password are all non-blank. For example,
          // host db1, port 1521 and service orcl give
          // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=orcl))).
          if(trustStorePath.trim().length()>0 && trustStoreType.trim().length()>0 && trustStorePassword.trim().length()>0){
            String hostProtocol="tcps";
            String url="";
            String host=targetHost;
            String port=portNo;
            String argumentDetails="";
            String instanceDetails="";
            String finalArgumentDetails="";
            if(service){
              String serviceNameTemp=serviceName;
              argumentDetails="SERVICE_NAME=";
               instanceDetails=serviceNameTemp;
              url="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+hostProtocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=("+argumentDetails+serviceNameTemp+")))";
                      
            }else{
              argumentDetails="SID=";
              instanceDetails=oraSid;
              url="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+hostProtocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=("+argumentDetails+instanceDetails+")))";
            }
            sslParametersHT.put("isSSLEnabled","True");
            sslParametersHT.put("urlWithSSL",url);
            sslParametersHT.put("trustStorePath",trustStorePath);
            sslParametersHT.put("trustStoreType",trustStoreType);
            sslParametersHT.put("trustStorePassword",trustStorePassword);
            sslParametersHT.put("egReportName",reportingName);
            sslParametersHT.put("eGTestName",entity);
       

          }else{
            printOut("Please provide valid key store details");
          }
    }else{
         printOut("SSL is not enabled");
    }

    try{
      // The choice of overload follows isSSLEnabled alone, so the SSL overload is used even when
      // the truststore check above only printed a message.
      if (isSSLEnabled){
                    connection = ConnectionManager.getOraClstrConn(entity,targetHost, portNo,oraSid,service, serviceName,userName,userPasswd,debug,sslParametersHT);
                 }else {
                    connection = ConnectionManager.getOraClstrConn(entity,targetHost, portNo,oraSid,service, serviceName,userName,userPasswd,debug);
                 }
                 // Without a connection, the method logs and returns without adding any measures,
                 // not even defaults.
                 if(connection==null)
                    {
                        printOut("Connection :false");
                        logToErrorFile("ERROR",entity,"Oracle connection  is null for host "+targetHost
                        +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                    return;
                    }
                    try{
                      printOut("Connection :true");
                      statement = connection.createStatement();
                      printOut("create Statement :true");
                 }catch(Exception e)
                 {
                 printOut("create Statement :false");
                 logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+targetHost
                 +"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
                 e.printStackTrace();
                 // This path returns before the outer try's finally has anything but the
                 // connection to release, so the connection is closed here.
                 try
                 {
                    if (connection != null)
                    connection.close();
                 }
                 catch (Exception e4) { }
                 return;
              }
              resultset = statement.executeQuery(queryStmt2);
                 printOut("result set :true");
                 String measureStr="";
                 String instance="";
                 double userCommits=0.0;
                 double userRollBacks=0.0;
                 Hashtable measureHT = new Hashtable();
                 ArrayList measureAL=new ArrayList();
                 Hashtable racTransMeasureHT = new Hashtable();
                 Hashtable allinstancemeasureHT = new Hashtable();
                // Each row becomes a tagged string such as "userCommits1200.0" or
                // "userRollbacks35.0". The strings are appended, in row order, to a list stored
                // under the row's instance label. A row matching neither name would add an empty
                // string.
                while(resultset.next()){
                  measureStr="";
                  instance=resultset.getString(1);
                  String info =resultset.getString(2);
                  if(info.equalsIgnoreCase("user commits")){
                       userCommits=resultset.getDouble(3);
                       measureStr="userCommits"+userCommits;
                      }else if(info.equalsIgnoreCase("user rollbacks")){
                          userRollBacks=resultset.getDouble(3);
                          measureStr="userRollbacks"+userRollBacks;
                              }
                  if(measureHT.containsKey(instance)){
                       measureAL=(ArrayList)measureHT.get(instance);
                       measureAL.add(measureStr);
                       measureHT.put(instance,measureAL);
                      }
                  else{
                       measureAL=new ArrayList();
                      measureAL.add(measureStr);
                      measureHT.put(instance,measureAL);
                     }
                   }
                // All JDBC resources are released before the counters are processed; the finally
                // block closes them again and ignores any errors.
                resultset.close();
                statement.close();
                connection.close();
                printOut("measureHT :"+measureHT);
                if(!isHashtableNull(measureHT)){
                                  Enumeration infoEnum = measureHT.keys();
                                  if(infoEnum!= null && infoEnum.hasMoreElements()) {
                                        while(infoEnum != null && infoEnum.hasMoreElements()){
                                              String info =(String)infoEnum.nextElement();
                                              ArrayList measure = (ArrayList)measureHT.get(info);
                                              // Only instances that returned exactly two rows are
                                              // processed; any others produce no entry and are
                                              // later handled by getAllInstanceMeasure.
                                              if(measure.size()==2){
                                                      // The query orders the rows by name, so the commit
                                                      // entry comes first and the rollback entry second.
                                                      if(((measure.get(0)+"")).startsWith("userCommits"))
                                                        {
                                                            // substring(11) and substring(13) remove the
                                                            // "userCommits" and "userRollbacks" tags, leaving
                                                            // the number text for convertToDouble.
                                                            currCommits  = convertToDouble((measure.get(0)+"").substring(11));
                                                            printOut("currCommits :"+currCommits);
                                                          }
                                                        if(((measure.get(1)+"")).startsWith("userRollbacks"))
                                                        {
                                                            currRollbacks  = convertToDouble((measure.get(1)+"").substring(13));
                                                            printOut("currRollbacks :"+currRollbacks);
                                                         }
                                                      // The previous counters are kept per instance.
                                                      double[] prev = (double[]) prevHT.get(info);
                                                      prevCommits = prev == null ? -1 : prev[0];
                                                      prevRollbacks = prev == null ? -1 : prev[1];
                                                      // On the first sample for an instance, the previous
                                                      // value is -1 and the delta is forced to -1. The
                                                      // next step maps that, and any drop in a counter, to
                                                      // -5. Example: previous 1000 commits and 50
                                                      // rollbacks, current 1090 and 60, give deltas 90 and
                                                      // 10.
                                                      double deltaCommits = currCommits- prevCommits;
                                                      if(prevCommits <0){
                                                              deltaCommits =-1;
                                                            }
                                                      double deltaRollbacks = currRollbacks - prevRollbacks;
                                                      if(prevRollbacks <0){
                                                              deltaRollbacks =-1;
                                                            }
                                                      deltaCommits = (deltaCommits < 0) ? -5 : deltaCommits;
                                                      deltaRollbacks = (deltaRollbacks < 0) ? -5 : deltaRollbacks;
                                                      prevCommits =currCommits ;
                                                      prevRollbacks=currRollbacks;
                                                      // The current counters are stored before the measure
                                                      // list is built, so the next call computes its
                                                      // deltas from this sample.
                                                      prevHT.put(info, new double[] {prevCommits, prevRollbacks});
                                                      ArrayList measureAL1 = new ArrayList();
                                                      measureAL1.add(new Double(deltaCommits));
                                                      measureAL1.add(new Double(deltaRollbacks));
                                                      // The third measure is the rollback share of all
                                                      // transactions: with deltas 90 and 10 it is
                                                      // 10*100/100 = 10. It is -5 if either delta is -5,
                                                      // and 0 when both deltas are 0, which avoids
                                                      // dividing by zero.
                                                      if((deltaCommits < 0) || (deltaRollbacks < 0)){
                                                             measureAL1.add(new Double(-5));
                                                        }
                                                       else{
                                                          double temp = deltaCommits + deltaRollbacks;
                                                           if(temp == 0) {
                                                                    measureAL1.add(new Double(0));
                                                                 } else {
                                                               measureAL1.add(new Double(deltaRollbacks*100/temp));   
                                                          }
                                                       

                                                        }
                                                      racTransMeasureHT.put(info,measureAL1);
                                                      }

                          }
                         }
                     } 

            printOut("racTransMeasureHT :"+racTransMeasureHT);  
            // The per-instance results are lined up with the instance list that ConnectionManager
            // reports before anything is uploaded.
            allinstancemeasureHT=getAllInstanceMeasure(racTransMeasureHT);
            printOut("allInstancemeasureHT :"+allinstancemeasureHT);
            if(!isHashtableNull(allinstancemeasureHT)){
                      Enumeration infoEnum=allinstancemeasureHT.keys();
                      if(infoEnum!= null && infoEnum.hasMoreElements()) {
                                while(infoEnum != null && infoEnum.hasMoreElements()){
                                          String info =(String)infoEnum.nextElement();
                                          ArrayList measure = (ArrayList)allinstancemeasureHT.get(info);
                                          printOut("info :"+info+" measure :"+measure);
                                          // Each instance is added as its own measure row, keyed
                                          // by its instance label.
                                          addNewMeasure(info,measure);
                        }
                  }
                }else{
                                printOut(" Measures for the test is null or not available,Assigning default value ");
                                // When no instance produced a result, a single row of measureCount
                                // values of -5 is added instead.
                                ArrayList defArr = setDefaultValue(measureCount,-5);
                                addNewMeasure(defArr);
                                printOut("Default MeasureArrayList :"+defArr);
                                }
               }catch(Exception ex){
                 ex.printStackTrace();
                 logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost
                 +" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());
                 try {
                     if (resultset != null)
                     resultset.close();
                     }
                     catch(Exception e){}
                     try{
                         if (statement != null)
                         statement.close();
                         }
                         catch(Exception e){}
                         try{
                         if (connection != null)
                         connection.close();
                          }
                          catch(Exception e){}

                           // Resetting the stored counters makes the next successful call start
                           // fresh, so that call reports -5 deltas rather than a difference across
                           // the failure.
                           this.prevCommits = -1;
                           this.prevRollbacks = -1;
                           prevHT.clear();
                          errorMsg = new String("Exception while executing  OraTransTest for target: "+targetHost);
           }
           finally{
                 try {
                 if (resultset != null)
                 resultset.close();
                 resultset = null;
                }
                 catch(Exception e){resultset = null;}
                try{
                 if (statement != null)
                  statement.close();
                  statement = null;
                 }
                   catch(Exception e){statement = null;}
                try{
                   if (connection != null)
                   connection.close();
                   connection = null;
                    }
                    catch(Exception e){connection = null;}
          }
      
  }

  /**
   * Asks ConnectionManager for the cluster's status table and looks up the entry keyed
   * "reportingName:serviceName" or "reportingName:oraSid". It uses that entry's keys as the list
   * of expected instances. If no instances are found, measureHT is returned as it is. Otherwise
   * the result holds exactly the listed instances: measured lists are matched by exact key
   * equality with the query's labels, and other instances get measureCount zeros. Measured
   * instances that are not listed are dropped. If measureHT is empty, the result is an empty
   * table.
   */
  protected Hashtable getAllInstanceMeasure(Hashtable measureHT){

    Hashtable instanceMeasureHT = new Hashtable();
    Hashtable instanceDetailHT = new Hashtable();
    ArrayList instanceAL=new ArrayList();
    HashSet availInstanceAL=new HashSet();
    ArrayList instanceHT=new ArrayList();

    boolean isDataGuardEnabled = false;
    if(isSSLEnabled){
            // The Data Guard check only feeds the debug output below; its result does not change
            // what is returned.
            isDataGuardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo,oraSid,service,serviceName,userName,userPasswd,debug, reportingName,sslParametersHT);

        }else{
            isDataGuardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost, portNo,oraSid,service,serviceName,userName,userPasswd,debug, reportingName);
          }
    
    printOut("getAllInstanceMeasure isDataguardEnabled :"+isDataGuardEnabled);
          Hashtable instanceHTMainLocal =new  Hashtable();
          if(isSSLEnabled){
                instanceHTMainLocal=ConnectionManager.getDataGuardRACStatus(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug,reportingName,sslParametersHT);
           }else{
               instanceHTMainLocal=ConnectionManager.getDataGuardRACStatus(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug,reportingName);
            }

          if(!isHashtableNull(instanceHTMainLocal)){
            if(service){
              instanceDetailHT=(Hashtable)instanceHTMainLocal.get(reportingName+":"+serviceName);
              }else{
                  instanceDetailHT=(Hashtable)instanceHTMainLocal.get(reportingName+":"+oraSid);
                  }

            // A missing entry for this reporting name leaves instanceAL empty, which leads to the
            // early return below.
            if(instanceDetailHT != null)
            instanceAL.addAll((instanceDetailHT).keySet());

            }

    if(isArrayListNull(instanceAL)) {
    return measureHT;
    }
    if(!isHashtableNull(measureHT)){
      ArrayList instanceHTDynamicAL=new ArrayList();
      for(int j=0;j<instanceAL.size();j++){
        String instance=(instanceAL.get(j)+"");
        if(measureHT.containsKey(instance)){
          ArrayList measure=(ArrayList)measureHT.get(instance);
          printOut("getAllInstanceMeasure info :"+instance+" measure :"+measure);
          instanceMeasureHT.put(instance,measure);
          }else{
              ArrayList measure=new ArrayList();
              instanceHTDynamicAL=setDefaultValue(measureCount,0);
              instanceMeasureHT.put(instance,instanceHTDynamicAL);
              }
          }
        }
    return instanceMeasureHT;
    }

  //set default value
 public ArrayList setDefaultValue(int meassurecount,double defaultValue)
  {
    // Returns meassurecount copies of defaultValue, or an empty list when the count is zero or
    // negative.
    ArrayList tmpAL = new ArrayList();
    for(int i=0;i<meassurecount;i++)
    {
     tmpAL.add(new Double(defaultValue));
    }
     return tmpAL;
   }
  //convert string to double
  protected double convertToDouble(String value)
  {
    double value1 = 0.0;
    double finalvalue=0.0;
    // null, blank, "null" and "none" all give 0.0, as does a lone hyphen after trimming. Otherwise
    // the trimmed text goes to EgLangInfo.getDoubleValue, and any exception from it also gives
    // 0.0.
    if(value != null && (value.trim().length()>0) && !value.equalsIgnoreCase(NULL) && !value.equalsIgnoreCase(NONE))
     {
        value = validateString(value);
         if(value.equalsIgnoreCase(HYPHEN))
         {
            value1 = 0.0;
            return value1;
         }

        try {
         value1 = EgLangInfo.getDoubleValue(value);
        }
        catch(Exception e)
        {
             value1 = 0.0;
        }
    }
    return value1;
  }
// sets the value to 2 decimal places
  protected double roundDouble(double d) {
 double dd = 0.0;
     // Rounds to two decimal places by delegating to the two-argument version.
     dd = roundDouble(d, 2);
    return dd;
   }
  //set double value till user specified decimal places
 protected double roundDouble(double aValue, int decPoints) {
    double retDouble = 0.0;
   try{
  String retString = "";
    // With no decimal places, the value is rounded half away from zero by an int cast: 2.5 gives 3
    // and -2.5 gives -3.
    if (decPoints <= 0) {
      retString = ((int)(aValue + ((aValue > 0) ? 0.5 : -0.5))) + "";
    } else {
      String doubleStr = "";
      if (aValue < 0) {
        doubleStr += "-";
        aValue = -aValue;
      }
      // With decimal places, the sign is kept apart and half of the last unit is added. Taking the
      // fraction times 10^decPoints of (fraction+1) and dropping the leading "1" keeps leading
      // zeros. Example: 3.14159 at 2 places becomes 3.14659, giving "3" and (int)114.659=114, so
      // the result is "3.14". Likewise, 0.05 becomes 0.055, giving "0" and 105, so the result is
      // "0.05".
      aValue += 0.5 * Math.pow(10, -decPoints);
      if (aValue > 1) {
       int value1 = (int)aValue;
       doubleStr += value1;
       aValue -= value1;
     } else {
       doubleStr += "0";
     }
     if (aValue > 0) {
       int value1 = (int)(Math.pow(10, decPoints) * (aValue + 1));
       doubleStr += "." + (value1 + "").substring(1);
     }
      // If EgDbInfo.formatValue yields null or blank text, the unformatted digits are used
      // instead.
      retString = EgDbInfo.formatValue(doubleStr);
      if(retString == null || retString.trim().length() == 0) {
       retString = doubleStr;
     }
    }
   Double dblValue = new Double(retString);
    // A NaN result, and any exception anywhere in the method, leave the return value at 0.
    if(dblValue.isNaN()){
      retDouble = 0;
   }
   else {
       retDouble = dblValue.doubleValue();
      }
  } catch(Exception e) {
    printOut("Error in  roundDouble method :"+e.toString());
   }
   printOut("  roundDouble method value :"+retDouble);
   return retDouble;
  }
  protected String validateString(String temp) {
    return validateString(temp, HYPHEN);
  }

  protected String validateString(String temp,String defValue) {
   // Returns the trimmed text, or defValue for null, blank, "null" or "none" in any case.
   String str = defValue;
   if(temp != null && (temp.trim().length() != 0) && !temp.equalsIgnoreCase(NULL) && !temp.equalsIgnoreCase(NONE)){
       try {
         str = temp.trim();
        }catch(Exception e){
         str = defValue;
        }
       }
   return str;
  }

  /**
   * Treats the same placeholder values as validateString as absent.
   */
  protected boolean isStringNull(String tmpStr) {
    if(tmpStr == null || (tmpStr.trim().length() == 0) || tmpStr.equalsIgnoreCase(NULL) || tmpStr.equalsIgnoreCase(NONE))
    return true;
    return false;
  }

  protected boolean isArrayListNull(ArrayList tmpAL) {
    if(tmpAL == null || tmpAL.isEmpty() || tmpAL.size()==0)
    return true;
    return false;
  }

  protected boolean isHashtableNull(Hashtable tmpHT) {
    if(tmpHT == null || tmpHT.isEmpty() || tmpHT.size()==0)
    return true;
    return false;
  }

  public void printOut(String str)
   {

  // Every line is stamped with the time in dd/MM/yyyy HH:mm:ss.SSS form, followed by the reporting
  // name and the entity, so output from several tests can be told apart.
  System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : >> "+str);

}

}
