/*
 * Collects tempfile I/O statistics for each instance of an Oracle RAC cluster and reports
 * per-interval averages. The constructor reads and normalises the connection and truststore
 * parameters. Each computeMeasures call connects, over TCPS when SSL is requested, and runs one
 * query joining gv$tempfile with gv$iostat_file. It turns each row into eleven cumulative counters
 * keyed by instance and file name, then subtracts the counters kept in prevHash from the previous
 * call. The first call only records a baseline and reports -5 for every measure, so real values
 * need two calls on the same instance.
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

public class OraRacTeFiIOTest extends GenericTest{

  private String oraSid="";
  private String userName="";
  private String userPasswd="";
  /**
   * Starts true and is cleared by the constructor when no usable service name is given; it decides
   * whether the connect descriptor carries SERVICE_NAME or SID.
   */
  private boolean service = true;
  private String serviceName="";
  int defValue = -1;
  /**
   * Static, so it is shared by every instance of the class; the constructor fills it once, using
   * sync0 as the lock for its double-checked test.
   */
  private static String fieldSep = new String("") ;
  private static String sync0 = new String("x") ;
  /**
   * Holds the previous call's counters per "instance/file" key, in the same eleven-value layout as
   * the current map, and forms the baseline for each diff.
   */
  private Hashtable prevHash = new Hashtable();
  private String isSSL="";
  private String trustStorePath="";
  private String trustStoreType="";
  private String trustStorePassword="";
  private boolean isSSLEnabled=false;
  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
  /**
   * Holds the TCPS URL, truststore settings and report names that are passed to the SSL overload
   * of the connection call; it is filled only when all three truststore values are non-blank.
   */
  private Hashtable sslParametersHT = new Hashtable();

  public OraRacTeFiIOTest(String[] argv) {
    super(argv);
    needAgentlessDD=true;
    oraSid = getValueForParam("orasid");
    userName = getValueForParam("username") ;
    // Accepts "user" as an alternate parameter name when "username" is absent.
    if (userName == null) userName = getValueForParam("user");
    userPasswd = getValueForParam("password") ;
    serviceName = getValueForParam("servicename") ;
    String dbg = getValueForParam("debug");
    if(dbg == null) { debug       = false; }
    // A missing debug value forces false, and "true" or "yes" in any case sets true; any other
    // value leaves debug as it was.
    if (dbg != null && (dbg.equalsIgnoreCase("true") || dbg.equalsIgnoreCase("yes"))) debug = true;

    if(oraSid == null) oraSid = getValueForParam("sid");
    if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length()==0) {
      userName = "";
    }
    if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0 ) {
      oraSid = "" ;
    }
    if(userPasswd  == null || userPasswd .equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length()==0 ) {
      userPasswd = "" ;
    } else {
      // Only a present password is decrypted; a missing one, "NULL", "none" or an empty one
      // becomes "".
      userPasswd = EgCrypt.decrypt(userPasswd) ;
    }
    // Only the flag is cleared here, and serviceName keeps its raw value.
    if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0 ) {
      service = false ;
    }
    isSSL = getValueForParam("ssl");
    if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
      isSSLEnabled=true;
    }else {
      isSSLEnabled=false;
    }
    trustStorePath = getValueForParam("truststore_path") ;
    if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
      trustStorePath = "";
    }

    trustStoreType = getValueForParam("truststore_type") ;
    if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
      trustStoreType = "";
    }

    trustStorePassword = getValueForParam("truststore_password");
    // Unlike the database password, an empty truststore password is not excluded here, so any
    // value other than a missing one, "NULL" or "none" goes through decrypt.
    if(trustStorePassword  == null || trustStorePassword .equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none") ) {
      trustStorePassword = "" ;
    } else {
      trustStorePassword = EgCrypt.decrypt(trustStorePassword) ;
    }

    // The second length check inside the lock keeps concurrent constructors from loading the
    // separator more than once.
    if(fieldSep.length() == 0) {
      synchronized (sync0) {
        if(fieldSep.length() == 0) {
          EgTesterInfo tInfo = new EgTesterInfo("agent") ;
          fieldSep = tInfo.getDDSeparator1();
        }
      }
    }
    if(isPassive) defValue=-5;
  }

  public void computeMeasures(Hashtable measureTable) {
    if(isSSLEnabled) {
      printOut("SSL enabled");

      // If any truststore value is blank, only a message is printed; isSSLEnabled stays true, so
      // the SSL overload below is still used with the table as it stands.
      if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){

        String PROTOCOL="tcps";
        String host = targetHost;
        String port = portNo ;
        String sid = "";
        String servName="";

        String url = "";
        // Builds a TCPS connect descriptor on targetHost and portNo, naming either the service or
        // the SID.
        if(service) {
          servName = serviceName;
          url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+PROTOCOL+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+servName+")))";
        } else {
          sid = oraSid;
          url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+PROTOCOL+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
        }

        sslParametersHT.put("isSSLEnabled","True");
        sslParametersHT.put("urlWithSSL",url);
        sslParametersHT.put("trustStorePath",trustStorePath);
        sslParametersHT.put("trustStoreType",trustStoreType);
        sslParametersHT.put("trustStorePassword",trustStorePassword);
        sslParametersHT.put("egReportName",reportingName);
        sslParametersHT.put("eGTestName",entity);
      } else {
        printOut("Please provide valid key store details");
      }
    }else {
      printOut("SSL is not enabled");
    }

    String stmtString = null ;
    Statement stmt  = null ;
    ResultSet res = null ;
    String key ="";
    String diffKey="";
    String keyInti="";

    double lastLrs=0;
    double lastSrs=0;
    double lastLrt=0;
    double lastSrt=0;
    double lastLws=0;
    double lastSws=0;
    double lastLwt=0;
    double lastSwt=0;
    double lastSrl=0;
    double lastIo=0;
    double lastSyncRsc=0;

    ArrayList diffValue = new ArrayList();
    Hashtable nh = new Hashtable() ;
    // Sums the iostat counters per instance and tempfile (filetype_id 6), and also returns total
    // service time divided by 1000 and rounded to two places as column 14; column 1 is "DB0"
    // followed by inst_id.
    stmtString= "select 'DB0'||inst_id db, file#,name,filetype_name,large_read_reqs,small_read_reqs,"+
            "large_read_servicetime,small_read_servicetime,large_write_reqs,small_write_reqs, "+
            "large_write_servicetime,small_write_servicetime,small_sync_read_latency ,round(("+
            "  small_read_servicetime+large_read_servicetime + small_write_servicetime + large_write_servicetime)"+
            "/ 1000, 2)  total_io_seconds,small_sync_read_reqs from (select a.inst_id, a.file#, a.name,filetype_name, sum(b.large_read_reqs) large_read_reqs,"+
            "sum(b.large_read_servicetime) large_read_servicetime,sum(large_write_reqs) large_write_reqs,"+
            "sum(large_write_servicetime) large_write_servicetime,sum(small_read_reqs) small_read_reqs,"+
            "sum(small_read_servicetime) small_read_servicetime,sum(small_sync_read_latency) small_sync_read_latency,"+
            "sum(small_sync_read_reqs) small_sync_read_reqs,sum(small_write_reqs) small_write_reqs,"+
            "sum(small_write_servicetime) small_write_servicetime,sum(retries_on_error) retries_on_error"+
            " from gv$tempfile a, gv$iostat_file b"+
            " where a.inst_id=b.inst_id and  a.file#=b.file_no and filetype_id = 6"+
            " group by a.inst_id,a.file#,a.name,filetype_name) ";

    Connection conn;
    if(isSSLEnabled){
      conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug,sslParametersHT);
    }else {
      conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug );
    }
    // With no connection, nothing is reported and prevHash is left unchanged, so the next
    // successful call diffs against the older baseline.
    if(conn == null) {
      printOut("Connection :"+false);
      logToErrorFile("ERROR",entity,"Oracle connection  is null for host "+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
      return ;
    } else{
      printOut("Connection :"+true);
    }
    try {
      stmt = conn.createStatement();
      printOut("create Statement :"+true);
    }catch (Exception e1) {
      printOut("create Statement :"+false);
      logToErrorFile("Error :",entity+"  Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e1.toString());
      e1.printStackTrace() ;
      closeConn(conn);
      return;
    }

    try {
      res = stmt.executeQuery(stmtString);
      printOut("result set :"+true);
      double l1=0;
      double l2=0;
      double l3=0;
      double l4=0;
      double l5=0;
      double l6=0;
      double l7=0;
      double l8=0;
      double l9=0;
      double l10=0;

      ArrayList collectedMeasure = null;

      while (res.next())  {
        collectedMeasure = new ArrayList();
        // The map key is built from column 1 and the file name in column 3, for example
        // "DB01/…temp01.dbf", so the same file on two instances yields two entries.
        keyInti = res.getString(1);
        diffKey = res.getString(3);

        // Columns 5 to 15 go into list positions 0 to 10 in query order: large and small read
        // requests, large and small read times, large and small write requests, large and small
        // write times, sync read latency, total I/O seconds and sync read requests.
        l1 = res.getDouble(5);
        l2 = res.getDouble(6);
        l3 = res.getDouble(7);
        l4 = res.getDouble(8);
        l5 = res.getDouble(9);
        l6 = res.getDouble(10);
        l7 = res.getDouble(11);
        l8 = res.getDouble(12);
        l9 = res.getDouble(13);
        l10 = res.getDouble(14);
        double l11 = res.getDouble(15);
        collectedMeasure.add(new Double(l1));
        collectedMeasure.add(new Double(l2));
        collectedMeasure.add(new Double(l3));
        collectedMeasure.add(new Double(l4));
        collectedMeasure.add(new Double(l5));
        collectedMeasure.add(new Double(l6));
        collectedMeasure.add(new Double(l7));
        collectedMeasure.add(new Double(l8));
        collectedMeasure.add(new Double(l9));
        collectedMeasure.add(new Double(l10));
        collectedMeasure.add(new Double(l11));

        // A duplicate key from a later row replaces the earlier row's counters.
        nh.put(keyInti +"/"+ diffKey,collectedMeasure);
        printOut("Collected measure :"+nh);
      }
      // The result set, statement and connection are closed here and again in finally; JDBC treats
      // close on an already closed object as a no-op.
      closeRs(res);
      closeStmt(stmt);
      closeConn(conn);
      if(nh != null && nh.size() > 0){
        Enumeration enu = nh.keys();
        while(enu.hasMoreElements()){
          key = (String)enu.nextElement();
          ArrayList nm = (ArrayList) nh.get(key);
          // An empty prevHash means no baseline exists yet, and every key gets the six -5 values
          // in the else branch.
          if(prevHash != null && prevHash.size() >0){
            ArrayList lm = (ArrayList) prevHash.get(key);
            // A key with no previous entry, such as a newly added tempfile, is skipped for this
            // call but enters prevHash below, so it is reported from the next call on.
            if(lm==null) continue;
            double li1=(Double)nm.get(0);
            double li2=(Double)nm.get(1);
            double li3=(Double)nm.get(2);
            double li4=(Double)nm.get(3);
            double li5=(Double)nm.get(4);
            double li6=(Double)nm.get(5);
            double li7=(Double)nm.get(6);
            double li8=(Double)nm.get(7);
            double li9=(Double)nm.get(8);
            double li10=(Double)nm.get(9);
            double li11=(Double)nm.get(10);
            double lm1=(Double)lm.get(0);
            double lm2=(Double)lm.get(1);
            double lm3=(Double)lm.get(2);
            double lm4=(Double)lm.get(3);
            double lm5=(Double)lm.get(4);
            double lm6=(Double)lm.get(5);
            double lm7=(Double)lm.get(6);
            double lm8=(Double)lm.get(7);
            double lm9=(Double)lm.get(8);
            double lm10=(Double)lm.get(9);
            double lm11=(Double)lm.get(10);

            // Each diff is current minus previous, for example 120 and 100 give 20, while 90 and
            // 100 give -5 because the counter went backwards.
            lastLrs = getDiffValue (li1, lm1) ;
            lastSrs = getDiffValue (li2, lm2) ;
            lastLrt = getDiffValue (li3, lm3) ;
            lastSrt = getDiffValue (li4, lm4) ;
            lastLws = getDiffValue (li5, lm5) ;
            lastSws = getDiffValue (li6, lm6) ;
            lastLwt = getDiffValue (li7, lm7) ;
            lastSwt = getDiffValue (li8, lm8) ;
            lastSrl = getDiffValue (li9, lm9) ;
            lastIo = getDiffValue (li10, lm10) ;
            lastSyncRsc = getDiffValue (li11, lm11) ;
            // Turns total sync read latency into latency per request, for example 400 over 50
            // requests gives 8; with zero or -5 requests the raw diff is kept.
            if(lastSyncRsc>0){
              lastSrl = lastSrl/lastSyncRsc;

            }
            if(lastSrl<0){
              lastSrl=-5;
            }
            // Each service time is divided by 1000 only when it is positive, so 0 and -5 pass
            // through unchanged.
            if(lastLrt>0){
              lastLrt = lastLrt/1000;
            }
            if(lastSrt > 0){
              lastSrt = lastSrt/1000;
            }
            if(lastLwt > 0){
              lastLwt = lastLwt/1000;
            }
            if(lastSwt > 0){
              lastSwt = lastSwt/1000;
            }
            // Each of these divisions runs only when the divisor is positive, which avoids
            // division by zero and keeps -5 markers. The rate blocks read the service times
            // before the later blocks divide them by the request counts saved here.
            double lrsCount = lastLrs;
            double srsCount = lastSrs;
            double lwsCount = lastLws;
            double swsCount = lastSws;
            if(lastLrs >= 0 && lastLrt > 0){
              lastLrs = lastLrs / lastLrt;
            }
            if(lastSrs >= 0 && lastSrt > 0){
              lastSrs = lastSrs / lastSrt;
            }

            // Per-request time uses the saved counts, for example 2000 becomes 2 after the
            // division above, and 2 over 40 large reads gives 0.05.
            if(lastLrt >= 0 && lrsCount > 0){
              lastLrt = lastLrt / lrsCount;
            }
            if(lastSrt >= 0 && srsCount > 0){
              lastSrt = lastSrt / srsCount;
            }

            if(lastLws >= 0 && lastLwt > 0){
              lastLws = lastLws / lastLwt;
            }
            if(lastSws >= 0 && lastSwt > 0){
              lastSws = lastSws / lastSwt;
            }

            if(lastLwt >= 0 && lwsCount > 0){
              lastLwt = lastLwt / lwsCount;
            }
            if(lastSwt >= 0 && swsCount > 0){
              lastSwt = lastSwt / swsCount;
            }
            // Only six values are reported, in this order: large and small read time per request,
            // large and small write time per request, sync read latency per request, and total I/O
            // seconds.
            diffValue = new ArrayList();
            diffValue.add(new Double(lastLrt));
            diffValue.add(new Double(lastSrt));
            diffValue.add(new Double(lastLwt));
            diffValue.add(new Double(lastSwt));
            diffValue.add(new Double(lastSrl));
            diffValue.add(new Double(lastIo));
            printOut("info :"+key+" measure :"+diffValue);
            addNewMeasure(key, diffValue);
          }else{
            diffValue = new ArrayList();
            diffValue.add(new Double(-5));
            diffValue.add(new Double(-5));
            diffValue.add(new Double(-5));
            diffValue.add(new Double(-5));
            diffValue.add(new Double(-5));
            diffValue.add(new Double(-5));
            printOut("info :"+key+" measure :"+diffValue);
            addNewMeasure(key, diffValue);
          }
        }
        // The baseline is replaced only when this call collected at least one row, so an empty
        // result keeps the older counters.
        prevHash = (Hashtable) nh.clone();
      }
    } catch (Exception e) {
      e.printStackTrace();
      printOut("Exception Occured in OraRacTeFiIOTest_ex.computeMeasures():"+e.toString());
      logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());
    }finally {
      closeRs(res);
      closeStmt(stmt);
      closeConn(conn);
    }
  }

  /**
   * Closing errors are swallowed, so a failed close never interrupts measure reporting.
   */
  private void closeRs(ResultSet res){
    if(res != null){
      try{
        res.close();
        res = null;
      }catch (Exception e) { }
    }
  }

  private void closeStmt(Statement stmt){
    if(stmt != null){
      try{
        stmt.close();
        stmt = null;
      }catch (Exception e) { e.printStackTrace(); }
      catch (Throwable e1) { e1.printStackTrace();}
    }
  }

  private void closeConn(Connection conn){
    if(conn != null){
      try{
        conn.close();
        conn = null;
      }catch (Exception e) { e.printStackTrace();}
      catch (Throwable e1) { e1.printStackTrace(); }
    }
  }

  private double getDoubleValue(String val){
    double updateVal = 0.0 ;
    if(val == null || val.length() == 0 || val.equalsIgnoreCase("none") ) {
      updateVal = 0.0 ;
    } else  {
      try {
        updateVal   = Double.parseDouble(val) ;
      } catch (Exception e) {
        updateVal = 0.0 ;
      }
    }
    return updateVal ;
  }

  // Difference between current and previous value; -5 when the counter went backwards
  private double getDiffValue(double cv, double pv){
    // Starts at -5 so that both the backwards case and any negative result report the same marker.
    double  nv=-5 ;
    if (cv >= pv) {
      nv= cv - pv;
      if(nv<0){
        nv=-5;
      }
    }else{
      nv=-5;
    }
    return nv;
  }

  /**
   * Runs a single collection, which only sets the baseline and so reports -5 for every file.
   */
  public static void main(String[] argv) {
    OraRacTeFiIOTest t = new OraRacTeFiIOTest(argv);
    t.computeMeasures(new Hashtable());
  }

  /**
   * Each line is prefixed with a timestamp in dd/MM/yyyy HH:mm:ss.SSS format, the reporting name
   * and the entity.
   */
  public void printOut(String out){
    System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : >> "+out);
  }
}
