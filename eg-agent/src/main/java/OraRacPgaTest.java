/*
 * Collects PGA figures for each instance of an Oracle cluster and reports them as one measure list
 * per instance. The constructor reads and normalises the connection and SSL parameters once, and
 * each computeMeasures call opens a connection through ConnectionManager (over TCPS when SSL is
 * on), reads the server version on the first successful run, and queries gv$pgastat. For version
 * 11 and above it also reads memory_target and sga_target, which change how usage percent is
 * worked out. prevInfoList carries the instance names from the last successful run, so connection
 * or query failures can still report -1 for those instances.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

class OraRacPgaTest extends GenericTest{
    private String oraSid = ""; 
    private String user = "";
    private String passwd = "";
    /**
     * Starts at 8 so that, until a version is read, the server counts as unsupported;
     * computeMeasures stops on anything 8 or below.
     */
    private int oraVersion = 8;
    private boolean isFirstTime = true;
    private boolean errorOccured = false;
    private String serviceName = "";
    private boolean service = true;
    /**
     * Filled into every slot of an instance's list when no real values can be read, so each known
     * instance still reports a full row.
     */
    private static final double DEFAULT_MINUS_ONE = -1 ; 
    /**
     * Instance keys ('DBO' plus inst_id) added during the last run; it outlives a single
     * computeMeasures call and is what the failure paths report against.
     */
    private ArrayList prevInfoList = new ArrayList(); 
    private String isSSL = ""; 
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS"; 
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT); 
    /**
     * Filled by computeMeasures only when SSL is on and all three truststore values are non-blank;
     * it is handed to the SSL overload of getOraClstrConn.
     */
    private Hashtable sslParametersHT = new Hashtable();

	public OraRacPgaTest(String[] args) {
		super(args);
        setMeasureCount(measureCount);
        user = getValueForParam("username");
        passwd = getValueForParam("password");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        isSSL = getValueForParam("ssl");
        // Only true, yes, T or Y, in any case, turn SSL on; any other value, including null,
        // leaves it off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
          isSSLEnabled = true;
        }else{
          isSSLEnabled = false;
        }
        
        trustStorePath = getValueForParam("truststore_path");
        // The strings NULL and none, in any case, count the same as a missing value, and each
        // parameter below is reduced to an empty string.
        if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){ 
            trustStorePath = "";     
        }
        
        trustStoreType = getValueForParam("truststore_type");
        if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){ 
            trustStoreType = "";     
        }
        
        trustStorePassword = getValueForParam("truststore_password");
        if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){      
            // Passed through EgCrypt.decrypt only when a real value is present, so an absent
            // password stays empty instead of being decrypted.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);           
        }else{
            trustStorePassword = "";     
        }
        
        if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")){
          user = "";
        }

        if (passwd != null && !passwd.equalsIgnoreCase("NULL") && !passwd.equalsIgnoreCase("none")){
          passwd = EgCrypt.decrypt(passwd);
        }else{
          passwd = "";
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
            oraSid = "";
        }
        // A blank or absent service name switches to SID-based connect data, both in the TCPS URL
        // and in the getOraClstrConn calls.
        if (serviceName==null ||serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0 ){
           	 service = false;
        }
	}
	
	public void printOut(String s) {
		// Prefixes each debug line with the current time in EG_TIME_FORMAT, the reporting name and
		// the entity.
		System.out.println(" >> [ "+MY_SDF.format(new Date()) +" ] "+ " : "+"[ "+reportingName + " ] : [ "+entity+" ] : [ DEBUG ] : >> "+s);
	}

    /**
     * Reports nothing for this run if the statement can't be created or the server is version 8 or
     * below; on a null connection or a later exception it reports -1 only for instances in
     * prevInfoList.
     */
    public void computeMeasures(Hashtable measureTable) {
           Connection oraConn = null;
           Statement stmt = null;
           ResultSet rs = null;
           String instName = "";
           ArrayList newMeasureList = null;
           double pgaTarget = 0.0;
           double allocated = 0.0;
           double hitPct = 0.0;
           double usedPct =-5.0;
           double oomReClaimed =-5.0;
           String query = "";
           if (isSSLEnabled){
            printOut("SSL enabled");
            // If any truststore value is blank the table is left as it is, but the SSL branch
            // below still picks the SSL overload, because that choice looks only at isSSLEnabled.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
                String protocol = "tcps";
                String host = this.targetHost;
                String port = this.portNo;
                // These locals hide the fields of the same names, and only the one chosen by
                // this.service is set.
                String oraSid = "";
                String serviceName = "";
                String urlWithSSL = "";
                if (this.service){
                    serviceName = this.serviceName;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
                }else{
                    oraSid = this.oraSid; 
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+oraSid+")))";
                }
                
                this.sslParametersHT.put("isSSLEnabled","True");
                this.sslParametersHT.put("urlWithSSL",urlWithSSL);
                this.sslParametersHT.put("trustStorePath", trustStorePath);
                this.sslParametersHT.put("trustStoreType", trustStoreType);
                this.sslParametersHT.put("trustStorePassword", trustStorePassword); 
                this.sslParametersHT.put("egReportName", reportingName); 
                this.sslParametersHT.put("eGTestName", entity);
            }else{
                printOut("Please provide valid key store details");   
            } 
            
        }else{
            printOut("SSL is not enabled");
        }           
           // Keys each row by 'DBO' plus inst_id and joins three gv$pgastat rows per instance.
           // Column 5 is in-use bytes over target bytes: a target of 2147483648 and 1073741824 in
           // use give 2048.0 and 1024.0 MB and 50.0 percent. A zero target yields -5.
           query = "select 'DBO'||a.inst_id,round(a.value/1024/1024,2) initial_pga_allocated_mb, round(b.value/1024/1024,2) current_pga_size_mb, c.value pga_hit_pct, case when a.value >0 then round((b.value/a.value)*100,2) else -5 end  as pga_usage_pct from gv$pgastat a,gv$pgastat b, gv$pgastat c where a.name='aggregate PGA target parameter' and b.name='total PGA inuse' and c.name='cache hit percentage' and a.inst_id=b.inst_id and a.inst_id=c.inst_id";
           try {
            if (isSSLEnabled){
                oraConn =  ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,user,passwd,debug,this.sslParametersHT) ;             
            }else{
                oraConn =  ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,user,passwd,debug) ;
            }
          }catch(Exception e){
            e.printStackTrace();
            logToErrorFile("[OraRacPgaTest] compute Measure()", "failed to connect database", e.toString());
            return;
          }
          if (oraConn == null){
              printOut("Connection is null targetHost:"+targetHost+" CurrentTime:"+new Date());
              logToErrorFile("[OraRacPgaTest] compute Measure()", "database conn is null ", "TargetHost" + targetHost);
              // prevInfoList is left unchanged here, so the same instances get -1 again on every
              // run until a query succeeds.
              for(int j=0 ; j< prevInfoList.size(); j++) {
                  ArrayList measureLi = new ArrayList();
                  String instance = (String)prevInfoList.get(j);
                  for (int x = 0; x < measureCount; x++) {
                      measureLi.add( new Double(DEFAULT_MINUS_ONE));
                  }
                  printOut("Adding MeasureList :"+measureLi);
                  addNewMeasure(instance,measureLi);
              }
              return;
          }
          try{
            stmt = oraConn.createStatement();
          }catch(Exception e){
              e.printStackTrace();
              closeConn(oraConn);
              return;
        }
          try{
              // isFirstTime is cleared only after the version loop ends without error, so a failed
              // read is tried again on the next run.
              if (isFirstTime) {
                  String oraVersionQuery = "select version from v$instance";
                  String majorVerSionSt = "";
                  rs = stmt.executeQuery(oraVersionQuery);
                  while (rs.next()) {
                      String oraVer = rs.getString(1);
                      // Keeps the text before the first dot, so 19.0.0.0.0 gives 19. A version
                      // string with no dot makes substring throw, and the outer catch handles
                      // that.
                      majorVerSionSt = oraVer.substring(0, oraVer.indexOf("."));
                      if (majorVerSionSt != null) {
                          try {
                              oraVersion = Integer.parseInt(majorVerSionSt);
                          } catch (NumberFormatException nfe) {
                              // A non-numeric major version falls back to 8, which stops every
                              // later run without another version query, since isFirstTime is then
                              // false.
                              oraVersion = 8;
                          }
                      } else {
                          errorOccured = true;
                          logToErrorFile("OraRacPgaTest:",
                                         "Query  select version from v$instance returning null ",
                                         "Hence assuming that this oracle server " +
                                         reportingName + " is 8 or below 8 ");
                      }
                  }
                  closeRs(rs);
                  rs = null;
                  isFirstTime = false;
              }
              if (oraVersion <= 8) {
                  // errorOccured keeps this message from being logged on top of the null-version
                  // message.
                  if (!errorOccured) {
                      logToErrorFile("OraRacPgaTest:",
                                     "Support from oracle version 9 and above",
                                     "the oracle server " + reportingName +
                                     " is " + oraVersion + " ");
                  }
                  closeStmt(stmt);
                  closeConn(oraConn);
                  return;
              }
              String sgaQry = "";
              String sgaTgtInfo = "";
              double oracleVesion = 0.0;
              Hashtable sysmemTargetHT = new Hashtable();
              // Builds a table from instance key to a list holding [memory_target MB, sga_target
              // MB], used below for usage percent.
              if (oraVersion >= 11) {
                  String memQry =
                      "select 'DBO'||inst_id,round(VALUE/1024/1024,2) memory_target_SIZE_MB from gv$parameter where name='memory_target'";
                  sgaQry =
                          "select 'DBO'||inst_id,round(VALUE/1024/1024,2) SGA_target_SIZE_MB from gv$parameter where name='sga_target'";
                  rs = stmt.executeQuery(memQry);
                  while (rs.next()) {
                      String instid = "";
                      double memTarget = 0.0;
                      ArrayList sysValueList = new ArrayList();
                      instid = rs.getString(1);
                      memTarget = rs.getDouble(2);
                      sysValueList.add(new Double(memTarget));
                      sysmemTargetHT.put(instid, sysValueList);
                  }
                  closeRs(rs);
                  rs = null;
                  rs = stmt.executeQuery(sgaQry);
                  while (rs.next()) {
                      String instid = "";
                      double sgatarget = 0.0;
                      instid = rs.getString(1);
                      sgatarget = rs.getDouble(2);
                      // An sga_target value is added only for an instance that already has a
                      // memory_target entry, so the list is [memory, sga] or nothing.
                      if (sysmemTargetHT != null &&
                          sysmemTargetHT.size() > 0) {
                          ArrayList sysList =
                              (ArrayList)sysmemTargetHT.get(instid);
                          if (sysList != null && sysList.size() > 0) {
                              sysList.add(new Double(sgatarget));
                              sysmemTargetHT.put(instid, sysList);
                          }
                      }
                  }
                  closeRs(rs);
                  rs = null;
              }
              rs = stmt.executeQuery(query);
              // The list is cleared only after the PGA query has run, so a null connection or a
              // failed query still reports -1 for the instances seen last run.
              prevInfoList = new ArrayList() ;
              while (rs.next()) {
                  newMeasureList = new ArrayList();
                  instName = rs.getString(1);
                  allocated = rs.getDouble(2);
                  // Column 3 holds the MB in use and column 2 the aggregate target in MB, so
                  // pgaTarget holds the in-use size and allocated holds the target.
                  pgaTarget = rs.getDouble(3);
                  hitPct = rs.getDouble(4);
                  if (oraVersion >= 11) {
                      ArrayList sysList =
                          (ArrayList)sysmemTargetHT.get(instName);
                      if (sysList != null && sysList.size() > 0) {
                          // memory_target minus sga_target is the share left for the PGA
                          double sgamemsum =
                              (Double)sysList.get(0) - (Double)sysList.get(1);
                          if (sgamemsum > 0) {
                              // With memory_target 4096 MB and sga_target 3072 MB, 1024 MB is
                              // left, so 512 MB in use gives 50 percent. A non-positive remainder
                              // falls back to the query's own column 5.
                              usedPct = (pgaTarget / sgamemsum) * 100;
                          } else
                              usedPct = rs.getDouble(5);
                      }
                  } else
                      usedPct = rs.getDouble(5);
                  oomReClaimed = -5.0;
                  // Usage above 100 is capped at 100, and the amount over is recorded: 1200 MB in
                  // use against a 1000 MB target gives 200. Usage of exactly 100 keeps -5, and any
                  // lower value gives 0.
                  if (usedPct > 100) {
                      usedPct = 100;
                      oomReClaimed = pgaTarget - allocated;
                  } else if (usedPct < 100) {
                      oomReClaimed = 0.0;
                  }
                  // The order of the list is in-use MB, hit percent, usage percent, then the
                  // over-target amount; what reads these lists depends on this order.
                  newMeasureList.add(new Double(pgaTarget));
                  newMeasureList.add(new Double(hitPct));
                  newMeasureList.add(new Double(usedPct));
                  if (measureCount > 3) {
                      // A negative over-target amount is reported as -5.
                      if (oomReClaimed < 0.0) {
                          oomReClaimed = -5.0;
                      }
                      newMeasureList.add(new Double(oomReClaimed));
                  }
                  printOut("instName :" + instName + " measureList :" +
                           newMeasureList);
                  addNewMeasure(instName, newMeasureList);
                  // Recorded only after the measure is added, so an exception while reading rows
                  // leaves the list holding only the instances already reported in this run.
                  prevInfoList.add(instName);
              }
              closeRs(rs);

              closeStmt(stmt);
              closeConn(oraConn);
          }catch(Exception e) {
              e.printStackTrace();
              logToErrorFile("[OraRacPgaTest]",
                             "Exception Occured in OraRacPgaTest.computeMeasures():e",
                             e.toString());
              printOut("Exception Occured in OraRacPgaTest.computeMeasures():" +
                       e.toString());
              // Uses whatever prevInfoList holds at this point: the last run's instances if the
              // PGA query failed, or this run's rows so far if a row failed.
              for (int j = 0; j < prevInfoList.size(); j++) {
                  ArrayList measureLi = new ArrayList();
                  String instance = (String)prevInfoList.get(j);
                  for (int x = 0; x < measureCount; x++) {
                      measureLi.add(new Double(DEFAULT_MINUS_ONE));
                  }
                  printOut("Adding MeasureList :" + measureLi);
                  addNewMeasure(instance, measureLi);
              }
              return;
          }finally{
              // Runs after the explicit closes above as well; closing an already-closed JDBC
              // object has no effect, so the double close is harmless.
              closeRs(rs);
              closeStmt(stmt);
              closeConn(oraConn);
          }
    }

    /**
     * Any text Double.parseDouble rejects, including null, gives -5.0 instead of an exception.
     */
    public double stringToDouble(String st) {
         double returnVal = -5.0;
         try{
            returnVal = Double.parseDouble(st);
        }catch(Exception e){
            returnVal = -5.0;;
        }
        return returnVal;
    }

    private void closeRs(ResultSet tmpRs){
          if (tmpRs != null){
              try{
                tmpRs.close();
                // Setting the parameter to null changes only this method's copy; the caller's
                // variable still refers to the closed object, which is why computeMeasures also
                // nulls rs itself.
                tmpRs = null;
                }catch(Exception e){
                     //ignor
                }
          }
    }

    /**
     * Logs close failures to standard error and never lets them leave the method, so a cleanup
     * error can't hide the result of the run.
     */
    private void closeStmt (Statement stmt){
         if (stmt != null){
              try{
                stmt.close();
                stmt = null;
            }catch(Exception e){
                e.printStackTrace();
            }catch(Throwable t){
                t.printStackTrace();
            }
        }
    }

    /**
     * Like closeStmt, this catches every Throwable so a failing close can't stop the rest of the
     * cleanup in computeMeasures.
     */
    private void closeConn(Connection oraConn) {
       if (oraConn != null) {
              try{
                oraConn.close();
                oraConn = null;
              }catch(Exception e){
                 e.printStackTrace();
              }catch(Throwable t){
                  t.printStackTrace();
              }
        }
   }

	/**
	 * Runs a single collection with the command-line arguments as parameters and an empty table.
	 */
	public static void main(String[]args) {
		OraRacPgaTest ob = new OraRacPgaTest(args);
        Hashtable hst = new Hashtable();
		ob.computeMeasures(hst);
	}
}
