/*
 * Collects, for each materialized view listed in dba_mview_analysis, the minutes since its last
 * refresh and that refresh's duration, and registers both as measures keyed "owner:mview_name".
 * The constructor reads the connection parameters, treats blank markers as empty and decrypts the
 * passwords. computeMeasures then optionally builds a TCPS descriptor, runs a version and Data
 * Guard probe through ConnectionManager, skips a standby that is only mounted and a multitenant
 * container database, and runs the query over a plain or service connection. The init flag, the
 * version flags and the log counter persist across calls, so the probe repeats on every call until
 * version details arrive.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraMtrlzdVwTest extends GenericTest {

  public String username = "";
  public String password = "";
  public String oraSid = "";
  private boolean isOracle12c = false;
  private boolean isCDB = false;
  /**
   * One counter throttles both the version-lookup log and the container-database log.
   */
  private int msgLogCounter = 0;
  private boolean isMultitenantDb = false;
  private boolean isDataguardEnabled = false;
  /**
   * Stays true, and the probe reruns on each call, until the version list has more than two
   * entries.
   */
  private boolean isInitCheckNeeded = true;
  private String isSSL = "";
  private String trustStorePath = "";
  private String trustStoreType = "";
  private String trustStorePassword = "";
  private boolean isSSLEnabled = false;
  /**
   * Filled only when SSL is on and all three truststore values are non-blank; otherwise it stays
   * empty but is still passed to the SSL overloads whenever SSL is on.
   */
  private Hashtable sslParametersHT = null;

  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

  public OraMtrlzdVwTest(String[] args) {
    super(args);

    sslParametersHT = new Hashtable();
    // Two values are added per view row: interval minutes and refresh duration seconds.
    setMeasureCount(2);
    this.username = getValueForParam("username");
    
    // Falls back to the "user" parameter when "username" is absent.
    if(this.username == null){
    	this.username = 	getValueForParam("user");
    }
    
    this.password = getValueForParam("password");
    this.oraSid = getValueForParam("info");
    
    isSSL = getValueForParam("ssl");

	// Only true, yes, T or Y, in any case, turn SSL on; null or any other value leaves it off.
	if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
		isSSLEnabled = true;
	} else {
		isSSLEnabled = false;
	}
	
	trustStorePath = getValueForParam("truststore_path");
	// A literal "NULL" or "none" counts as absent and becomes an empty string; the same rule is
	// applied to each parameter below.
	if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
		trustStorePath = "";
	}
	trustStoreType = getValueForParam("truststore_type");
	if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
		trustStoreType = "";
	}
	trustStorePassword = getValueForParam("truststore_password");
	// Decryption is attempted only when a real value is present.
	if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){
		trustStorePassword =  EgCrypt.decrypt(trustStorePassword);
	} else {
	trustStorePassword = "";
	}
    
    
    
    //Dynamic variables
    this.isNewDynamicInfoTest = true;

    // Checked after the "user" fallback, so a missing value from both parameters ends up empty
    // here.
    if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
      this.username = "";
    if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
      this.password = "";
    else {
      this.password = EgCrypt.decrypt(this.password);
    }
    if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
      this.oraSid = "";
    // Receives the normalized value, which may be empty.
    setSid(this.oraSid);
  }
   public void printOut(String s){
		// Prefixes each debug line with a timestamp, the reporting name and the entity.
		String dateTimeStr = MY_SDF.format(new Date());
		System.out.println(" >> [ "+dateTimeStr+" ]  : [ "+this.reportingName+" ] : [ "+this.entity+" ] : [ DEBUG ] : >> "+s);
   }

  public void computeMeasures(Hashtable measureTable) {
  	
	if(this.isSSLEnabled){
		printOut("SSL enabled");
	// All three truststore values must be non-blank; the same keys are overwritten on each call.
	if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
		  String protocol = "tcps"; 
		  String targetHost = this.targetHost; 
		  String portNo = this.portNo; 
		  String oraSid = this.oraSid; 
		  // oraSid is placed in SERVICE_NAME, not SID; for example host db1, port 2484 and ORCL
		  // give ...(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
		  String sslUrl = 
			  "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")"+ 
			  "(HOST="+targetHost+")(PORT="+portNo+"))"+ 
			  "(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";  
			  sslParametersHT.put("isSSLEnabled","True"); //Set this true for SSL
			  sslParametersHT.put("urlWithSSL",sslUrl); 
			  sslParametersHT.put("trustStorePath",trustStorePath);
			  sslParametersHT.put("trustStoreType",trustStoreType);
			  sslParametersHT.put("trustStorePassword",trustStorePassword);
			  sslParametersHT.put("egReportName",reportingName); 
			  sslParametersHT.put("eGTestName",this.entity);
		  
		  
	  } else {
		  printOut("Please provide valid key store details");
	  }
	  
  } else {
		printOut("SSL is not enabled");
  }
  
  	
    
    if (isInitCheckNeeded) {
    	if(isSSLEnabled){
      this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, reportingName,sslParametersHT);
      
    	}else{
    		this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, reportingName);

    	}

      ArrayList versionList = new ArrayList();
      // Keyed by "reportingName:oraSid"; index 0 must be an Integer major version, index 1 the
      // container flag and index 2 the multitenant flag, both as strings.
      versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + this.oraSid);

      if (versionList != null && versionList.size() > 2) {

        int majorVersion = ((Integer) versionList.get(0)).intValue();
        if (((String) versionList.get(1)).equalsIgnoreCase("true"))
          this.isCDB = true;
        if (majorVersion >= 12) {
          this.isOracle12c = true;
          // The multitenant flag is only consulted for major version 12 or later.
          if (((String) versionList.get(2)).equalsIgnoreCase("true"))
		  this.isMultitenantDb = true;
        }

        this.isInitCheckNeeded = false;
      }
      else  {
        // Logs when the counter is 0 or above 5, then resets it; tracing from 0, calls 1, 7, 13
        // and so on are logged, so every sixth failing call writes one line.
        if (this.msgLogCounter > 5 | this.msgLogCounter == 0) {
          logToErrorFile("INFO ", this.entity + " Couldn't able to find oracle version, versionList :" + versionList, " targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
          this.msgLogCounter = 0;
        }
        this.msgLogCounter += 1;
      }

    }

    // With Data Guard on, a missing status or missing entry for this database ends the call with
    // no measures.
    if (this.isDataguardEnabled) {
      Hashtable dgStatusResult = new Hashtable();
      
      
      if(isSSLEnabled){
      	dgStatusResult = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.reportingName, sslParametersHT);
      } else {
      	 dgStatusResult = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.reportingName);
      }

      if (dgStatusResult == null || dgStatusResult.size() == 0)  return;

      ArrayList roleModeList = (ArrayList)dgStatusResult.get(this.reportingName + ":" + this.oraSid);

      if (roleModeList != null && roleModeList.size() > 0) {

        // Index 2 is the database role and index 3 the open mode.
        String databaseRole = (String)roleModeList.get(2);
        String openMode = (String)roleModeList.get(3);

        // A standby database that is only mounted cannot be queried
        if ((!(databaseRole.equalsIgnoreCase("PRIMARY"))) && (openMode.equalsIgnoreCase("MOUNTED")))
          return;
      } else {
        return;
      }
    }

    Connection con = null;
    Statement stmt = null;
    ResultSet rs = null;
    // The interval is the day difference times 24*60, rounded to two places, so 0.5 days gives
    // 720.00; the duration uses fullrefreshtim unless it is 0, in which case increfreshtim is
    // used.
    String queryStmt = "select owner,mview_name,round(((sysdate-last_refresh_date)*24*60),2) as Interval_time_mins,decode(fullrefreshtim,0,increfreshtim,fullrefreshtim) last_refresh_duration_secs from dba_mview_analysis";

    System.out.println("         queryStmt       " + queryStmt);

    Hashtable targetMetricsHT = new Hashtable();

    try
    {
      // A multitenant database that is not a container is read over a service connection; a
      // container database returns before any connection is opened.
      if (this.isMultitenantDb) {
        if (this.isCDB) {
          // Same shared counter as the version log, but it logs again once the count passes 3, so
          // every fourth skipped call writes one line.
          if (this.msgLogCounter > 3 | this.msgLogCounter == 0) {
            logToErrorFile("INFO", "[OraMtrlzdVwTest] doesnot run for CDB : ", "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
            this.msgLogCounter = 0;
          }
          this.msgLogCounter += 1;
          return;
        }
        if(isSSLEnabled){
        	con = ConnectionManager.getOraServiceConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug,sslParametersHT);
        } else {
        	con = ConnectionManager.getOraServiceConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug);
        }
      }
      else {
      	if(isSSLEnabled){
      		con = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug,sslParametersHT);
      	} else {
      		con = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug);
      	}
        
      }

      if (con == null)
      {
        logToErrorFile("Error  :", this.entity, "Connection is null" + " targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);

        return;
      }

      // On failure the connection is closed here because the early return skips the rest of the
      // try body.
      try { stmt = con.createStatement(); } catch (Exception ex) {
        logToErrorFile("Error :", "OraMtrlzdVwTest Failed to Create Statement" + " targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid, ex.toString());
        ex.printStackTrace();
        closeConn(con);
        return;
      }
      rs = stmt.executeQuery(queryStmt);

      String owner = "";
      String mview_name = "";
      String dbMeasureName = "";
      String intervalMins = "";
      String refrDurationSecs = "";

      ArrayList dbMeasures = new ArrayList();

      while (rs.next()) {
        ArrayList measures = new ArrayList();

        owner = rs.getString(1);
        mview_name = rs.getString(2);
        dbMeasureName = owner + ":" + mview_name;

        intervalMins = rs.getString(3);
        refrDurationSecs = rs.getString(4);

        // A null column value becomes "-5" before it is parsed.
        if ((intervalMins == null) || (intervalMins.length() < 0)) intervalMins = "-5";
        if ((refrDurationSecs == null) || (refrDurationSecs.length() < 0)) refrDurationSecs = "-5";
        // A value that fails to parse is printed and left out, so a view can be registered with
        // fewer than two measures.
        try
        {
          measures.add(new Double(intervalMins));
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }
        try {
          measures.add(new Double(refrDurationSecs));
        }
        catch (Exception ex) {
          ex.printStackTrace();
        }

        if (measures != null) {
          System.out.println("info --> " + dbMeasureName + " measures -> " + measures);
          addNewMeasure(dbMeasureName, measures);
        }
      }

      // Closed here on success; the finally block closes them again, and the helpers swallow any
      // error from that.
      this.closeRset(rs);
      this.closeStmt(stmt);
      this.closeConn(con);

    }
    catch (SQLException ex)
    {
      System.out.println("Could not connect to the database: " + ex.getMessage());

      logToErrorFile("Error  :", this.entity + " ComputeMeasures() Could not connect to the database" + " targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid, ex.toString());
      ex.printStackTrace();
    }
    catch (Exception ex)
    {
      logToErrorFile("Error  :", this.entity + " ComputeMeasures() exception while uploading" + " targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid, ex.toString());
      ex.printStackTrace();
    }
    finally
    {
      try
      {
        this.closeRset(rs);
        this.closeStmt(stmt);
        this.closeConn(con);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }

  /**
   * Each close helper skips null and ignores exceptions so that cleanup in finally cannot throw.
   */
  void closeRset(ResultSet rs) {
    try {
      if (rs != null)
        rs.close();
      rs = null;
    }
    catch (Exception ignored)
    {
    }
  }
  void closeStmt(Statement stmt) {
    try {
      if (stmt != null)
        stmt.close();
      stmt = null;
    }
    catch (Exception ignored)
    {
    }
  }

  void closeConn(Connection con) {
    try {
      if (con != null)
        con.close();
      con = null;
    }
    catch (Exception ignored)
    {
    }
  }

  /**
   * Runs one collection pass with the command-line parameters.
   */
  public static void main(String[] args) {
    Hashtable test1 = new Hashtable();

    OraMtrlzdVwTest parser = new OraMtrlzdVwTest(args);
    parser.computeMeasures(test1);
  }
}
