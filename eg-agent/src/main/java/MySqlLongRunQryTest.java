/*
 * Checks a MySQL server for statements that have run at least a set number of seconds, and reports
 * how many there are plus one detail row for each. The constructor reads the test parameters. From
 * them it builds the JDBC URL and the connection properties (credentials, and SSL keystores when
 * verification is on), and it loads the static field separator once. computeMeasures opens a
 * connection, filters SHOW FULL PROCESSLIST, and sorts the kept rows. For each row it calls
 * getExplainPlanDetails on the same connection to add an HTML EXPLAIN table, and stores the joined
 * strings in longRunList. freeTest empties that list between polls.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Polls MySQL for running queries that exceed a minimum elapsed time, collects running
 * query details, and attempts to fetch EXPLAIN plan details where possible.
 */
public class MySqlLongRunQryTest extends GenericTest {
  /**
   * Connection and threshold settings as read from the parameters; "NULL" and "none" are
   * normalized to empty strings, or to "10" for the elapsed time.
   */
  private String        dbName = "";
  private String        userName = "";
  private String        password = "";
  private String        debugFlag = "";
  private String mysqlURL         = "";
  private String  elapsedTime = "10"; 
  private String allowPublicKey = null;
  private boolean isAllowPublicKey = false;
  /**
   * Threshold in seconds that a process list row's Time must reach or exceed to be reported.
   */
  private int elapsedInt = 0;
  private boolean       debug            = false;
  /**
   * JDBC connection properties holding user, password and optional keystore settings, passed to
   * DriverManager together with mysqlURL.
   */
  private Properties props=null;
  private ArrayList<ArrayList<Object>> measureList = null;
  /**
   * Separator placed between detail fields, shared by every instance and filled from EgTesterInfo
   * by the first constructor that finds it empty.
   */
  private static String fieldSep = new String("");
  private static String fieldSepLock=new String("x");
  /**
   * One joined detail string per reported query, appended during computeMeasures and replaced with
   * a new empty list by freeTest.
   */
  public ArrayList longRunList = new ArrayList();
  private static final double DEFAULT_ZERO = 0.0;
  private boolean isSSL = false;
  private String trustCertificate = "";
  private String trustCertificatePassword = "";
  private String verifyCA = "";
  private boolean isVerifyCA = false;
  private String keyCertificate = "";
  private String keyCertificatePassword  ="";
  public MySqlLongRunQryTest(String[] args){
    super(args);
    setMeasureCount(1);
    props=new Properties();
    dbName = getValueForParam("db");
    userName = getValueForParam("userName");
    password = getValueForParam("password");
    elapsedTime = getValueForParam("elapsedtime(secs)");
    debugFlag = getValueForParam("debug");
    verifyCA=getValueForParam("verify_ca");
    trustCertificatePassword=getValueForParam("truststore_password");
    keyCertificatePassword =  getValueForParam("keystore_password");
    allowPublicKey = getValueForParam("allow_public_key");
    // Only "true", "y" or "yes" (trimmed, any case) turn the option on; any other value, including
    // null, leaves it off.
    if(null != allowPublicKey && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))) {
    	isAllowPublicKey = true;
    }else {
    	isAllowPublicKey = false;
    }
    if(dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none")){
    	dbName = "";
    }
    if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")){
    	userName = "";
    }
    if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")){
    	password = "";
    }
    if(elapsedTime == null || elapsedTime.equalsIgnoreCase("NULL") || elapsedTime.equalsIgnoreCase("none")){
    	elapsedTime = "10";
    }
    // Integer.parseInt throws NumberFormatException for a non-numeric value such as "10s", and
    // nothing here catches it, so construction fails.
    elapsedInt = Integer.parseInt(elapsedTime);
    String isSSLStr = getValueForParam("ssl");
    // The ssl and verify_ca flags accept the same three spellings as allow_public_key; a null or
    // unmatched value keeps them false.
    if(null != isSSLStr && (isSSLStr.trim().equalsIgnoreCase("true") || isSSLStr.trim().equalsIgnoreCase("y") || isSSLStr.trim().equalsIgnoreCase("yes")  )) {
    	isSSL = true;
    }
    if(null != verifyCA && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes")  )) {
    	isVerifyCA = true;
    }
    if(isSSL) {
    	if(isVerifyCA) {
    		mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC"; 
    	}else {
    		mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC"; 
    	}
    }else {
    	mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?useSSL=false&serverTimezone=UTC"; 
    }
    // Every URL variant already has a query string, so the option is appended with "&" and never
    // "?".
    if(isAllowPublicKey) {
    	mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
    }else {
    	mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
    }
    
    // Unlike the other flags, debug accepts only "true" or "yes"; "y" leaves it off.
    if (debugFlag == null) {
      debug = false;
    }
    else if (debugFlag != null && (debugFlag.equalsIgnoreCase("true")||debugFlag.equalsIgnoreCase("yes"))) {
      debug = true;
    }
    else {
      debug = false;
    }
    // The password is decrypted after the "NULL"/"none" normalization, so an empty string is what
    // reaches decrypt in that case.
    password = com.eg.EgCrypt.decrypt(password);
    props.setProperty("user", userName);
	props.setProperty("password",password);
	// Keystore properties are set only when SSL and certificate verification are both on;
	// otherwise the driver gets only user and password.
	if(isSSL && isVerifyCA) {
		String osName = System.getProperty("os.name").toLowerCase(); 
		// The keystore paths are built under the install directory's bundled JRE. On an OS name
		// that matches neither test, both paths stay empty strings and the checks below do not log
		// them.
		if(osName.indexOf("win") > -1) {
			trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts" ;
			keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore" ;
		}else if (osName.indexOf("nix") > -1 || osName.indexOf("nux") > -1 || osName.indexOf("aix") > -1) {
			trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts" ;
			keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore" ;
		}
		if(trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL")) {
			trustCertificate = "";
			logToErrorFile("Error : " , entity + "trustCertificate key file is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		}
		if(trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") ||  trustCertificatePassword.equalsIgnoreCase("NULL")) {
			trustCertificatePassword = "";
			logToErrorFile("Error : " , entity + "trustCertificatePassword is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		}
		
		if(keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
			keyCertificate = "";
		}
		if(keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") ||  keyCertificatePassword.equalsIgnoreCase("NULL")) {
			keyCertificatePassword = "";
		}
		// Only the truststore password is decrypted unconditionally; the keystore password is
		// decrypted below only when it is non-blank.
		trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
		props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
		props.setProperty("trustCertificateKeyStorePassword" , trustCertificatePassword);
		// A client keystore is configured only when a non-blank keystore password was supplied, so
		// the truststore can be used alone.
		if(keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null) {
			keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
			props.setProperty("clientCertificateKeyStoreUrl","file:" +  keyCertificate);
			props.setProperty("clientCertificateKeyStorePassword" , keyCertificatePassword);
		}
	}
	
    System.out.println(entity + " measureCount :" + measureCount + " mysqlURL :" + mysqlURL+ " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
    
    // The separator is filled by double-checked initialization: the outer test skips the lock once
    // it is set, and the inner test stops a second thread from loading it again after waiting.
    if (fieldSep.length()==0) {
			synchronized (fieldSepLock) {
				if (fieldSep.length()==0) {
					EgTesterInfo tinfo = new EgTesterInfo("agent");
					fieldSep=tinfo.getDDSeparator1();
				}
			}
		}
    
    this.needAgentlessDD=true; 
  }

  /**
   * Runs one poll and adds one measure, the count of reported queries, or measureCount zeros when
   * none qualify. Every exception is logged and swallowed, and the finally block closes the result
   * set, statement and connection, which may already have been closed on the normal path.
   */
  public void computeMeasures(Hashtable measureTable) {
    Connection conn = null ;
    Statement stmt = null;
    ResultSet rset = null;
    //fetch running query from database
    String sql = "SHOW FULL PROCESSLIST".trim();
    String driverClassName = "com.mysql.cj.jdbc.Driver";
    try{
			ArrayList<ArrayList<Object>> unsortedList = new ArrayList<ArrayList<Object>>();
			int i =0;
      // Loads the MySQL Connector/J driver class so DriverManager can resolve the jdbc:mysql URL.
      Class.forName(driverClassName);
      // Connection failures are only printed here; the null check below then logs the target
      // details.
      try {
		conn = DriverManager.getConnection(mysqlURL , props);
		}catch(Exception e) {
			e.printStackTrace();
		}
      if(null == conn) {
    	  logToErrorFile(entity, "Connection is null for::", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
      }
      stmt = conn.createStatement();
	  rset=stmt.executeQuery(sql);
      int j= 0;
      while(rset.next()){
    	String pId = rset.getString(1);
    	String pUser = rset.getString(2);
    	String pHost = rset.getString(3);
    	String pDb = rset.getString(4);
    	String pCommand = rset.getString(5);
    	String pTime = rset.getString(6);
    	String pState = rset.getString(7);
    	String pInfo = rset.getString(8);
    	
    	// Null, blank, "null" or "NaN" column values become "-", except Time which becomes "0", so
    	// the filter below and parseInt always see a value.
    	if(null == pId || pId.equalsIgnoreCase("null") || pId.trim().length() == 0 || pId.equalsIgnoreCase("NaN")) {
    		pId = "-";
    	}
    	if(null == pUser || pUser.equalsIgnoreCase("null") || pUser.trim().length() == 0 || pUser.equalsIgnoreCase("NaN")) {
    		pUser = "-";
    	}
    	if(null == pHost || pHost.equalsIgnoreCase("null") || pHost.trim().length() == 0 || pHost.equalsIgnoreCase("NaN")) {
    		pHost = "-";
    	}
    	if(null == pDb || pDb.equalsIgnoreCase("null") || pDb.trim().length() == 0 || pDb.equalsIgnoreCase("NaN")) {
    		pDb = "-";
    	}
    	if(null == pCommand || pCommand.equalsIgnoreCase("null") || pCommand.trim().length() == 0 || pCommand.equalsIgnoreCase("NaN")) {
    		pCommand = "-";
    	}
    	if(null == pTime || pTime.equalsIgnoreCase("null") || pTime.trim().length() == 0 || pTime.equalsIgnoreCase("NaN")) {
    		pTime = "0";
    	}
    	if(null == pState || pState.equalsIgnoreCase("null") || pState.trim().length() == 0 || pState.equalsIgnoreCase("NaN")) {
    		pState = "-";
    	}
    	if(null == pInfo || pInfo.equalsIgnoreCase("null") || pInfo.trim().length() == 0 || pInfo.equalsIgnoreCase("NaN")) {
    		pInfo = "-";
    	}
    	
    	// A non-numeric Time would throw here and end the whole poll through the outer catch.
    	int pTimeInt = Integer.parseInt(pTime);
    	// A row is kept when its Time is at least the threshold, its Command is neither Sleep nor
    	// Connect, and it has both statement text and a database. With threshold 10, a Query
    	// running 12 s in db shop is kept, while one at 8 s or one with no db is dropped.
    	if(pTimeInt >= elapsedInt && !pCommand.equalsIgnoreCase("sleep") && !pCommand.equalsIgnoreCase("connect") && !pInfo.equalsIgnoreCase("-") && !pDb.equalsIgnoreCase("-")) {
    		ArrayList<Object> temp = new ArrayList<Object>();
    		// j runs 0 to 7 while the row is filled and is reset to 0 after each add, so the
    		// indexed inserts land in order: id, user, host, db, command, time, state, info.
    		temp.add(j++,new String(pId));
    		temp.add(j++,new String(pUser));
    		temp.add(j++,new String(pHost));
    		temp.add(j++,new String(pDb));
    		temp.add(j++,new String(pCommand));
    		// Time is the only Double in the row, so it is the value the Double sort below works
    		// on.
    		temp.add(j++,new Double(pTimeInt));
    		temp.add(j++,new String(pState));
    		temp.add(j++,new String(pInfo));
    		
    		unsortedList.add(temp);
    		j=0;
    	}
  	  }
      System.out.println(" unsortedList :" + unsortedList);
      if(unsortedList != null && unsortedList.size() != 0 ){
    	ArrayList<ArrayList<Object>> sortedList;
        // Rows come back ordered by elapsed time, longest first, so longRunList and the detail
        // output list the slowest statements first.
        sortedList=getSortedList(unsortedList);
        System.out.println(" sortedList :" + sortedList);
    	if(sortedList != null && sortedList.size() > 0) {
	    	double longRunCount = 0;
	      	for (int counter=0; counter< sortedList.size();counter++){
	      		ArrayList<Object> datalist = sortedList.get(counter);
	      		String pId = (String)datalist.get(0);
	      		String pUser = (String)datalist.get(1);
		      	String pHost = (String)datalist.get(2);
		      	String pDb = (String)datalist.get(3) ;
		      	String pCommand = (String)datalist.get(4) ;
		      	// getDoubleVal turns a null Double into 0.0; the double is later joined as text,
		      	// so 12 s appears as "12.0".
		      	double pTimeInt = getDoubleVal((Double)datalist.get(5));
		      	String pState = (String)datalist.get(6);
		      	String pInfo = (String)datalist.get(7);
		      	
		      	String exePlanDD = "";
		      	if(!pDb.equalsIgnoreCase("-")) {
		      		// The detail string joins id, user, host, db, time, state and info, leaving
		      		// out the command, and getExplainPlanDetails appends the plan table or "-" as
		      		// the last field.
		      		exePlanDD = getExplainPlanDetails(conn , pId + fieldSep + pUser + fieldSep + pHost + fieldSep + pDb + fieldSep + pTimeInt + fieldSep + pState + fieldSep + pInfo, pDb , pInfo);
		      	}else {
		      		exePlanDD = pId + fieldSep + pUser + fieldSep + pHost + fieldSep + pDb + fieldSep + pTimeInt + fieldSep + pState + fieldSep + pInfo + fieldSep + "-";
		      	}
		      	
		      	longRunList.add(exePlanDD);
		      	longRunCount ++;
	      	}
	      	ArrayList<Object> measure = new ArrayList<Object>();
	      	// The single measure value equals the number of sorted rows, one increment per entry
	      	// added to longRunList.
	      	measure.add( new Double(longRunCount));
	      	System.out.println("[MySqlLongRunQryTest]====>measureList............" + measure );
	      	System.out.println("[MySqlLongRunQryTest]====>longRunList............" + longRunList );  
	      	if(debug){
	      		  System.out.println("[MySqlLongRunQryTest]====>measureList............" + measure );
	      		 }

	      	this.addNewMeasure(measure);
    	}
    	}
      else {
	    	// With no qualifying rows, one 0.0 is added per measure slot; measureCount is 1 as set
	    	// in the constructor.
	    	ArrayList<Object> measureList = new ArrayList<>();
	    	for (int i1=0; i1<measureCount;i1++) {
	    		measureList.add(new Double(0.0));
	    	}
	    	this.addNewMeasure(measureList);
      }
      closeRS(rset);
	    closeST(stmt);
	    closeConn(conn);
    }
	catch(Exception e){
	 logToErrorFile(entity,"Exception occuerd in targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo,e.toString());
	 e.printStackTrace();	
	}
    finally
	    {	
    	try {
    	closeRS(rset);
 	    closeST(stmt);
 	    closeConn(conn);
    	}catch(Exception e) {
    		e.printStackTrace();
    	}
	    }
  }

  /**
   * Appends an EXPLAIN result to the given detail string. It switches the shared connection to the
   * row's database, runs EXPLAIN on the statement text, and renders the result as an HTML table.
   * Any failure, or an empty result, ends the string in "-" instead. It always returns str, the
   * separator and one more field.
   */
  public String getExplainPlanDetails(Connection conn , String str ,String db, String info) {

	    
	  String exePlanDD= "";
	  Statement st=null;
	  ResultSet rs=null;
	  // quote the database name as an identifier
	  String dbString = "USE `" + db.replace("`", "``") + "`";
	  String explainString = "EXPLAIN ";
	  String firstPart = "";
	  try
	  {
		  
			  StringTokenizer stf = new StringTokenizer(info);
			  // Statements whose first whitespace-separated token is SHOW are not explained and
			  // get "-" straight away; an empty info leaves firstPart empty and goes on.
			  if (stf.hasMoreTokens()) {
				  firstPart = stf.nextToken();
			  }
			  if(firstPart.equalsIgnoreCase("show")) {
				  return str + fieldSep + "-";
			  }
		  
		  try{
				st = conn.createStatement();
			}catch(Exception e){
				logToErrorFile("[MySqlLongRunQryTest] getExplainPlanDetails()","Exception while create statement ",e.toString());
				e.printStackTrace();
				return str + fieldSep + "-";
			}
		  System.out.println(" useDbQuery :" + dbString);
		  System.out.println(" firstPart :" + explainString + info);
	      // USE changes the default database of the connection that computeMeasures keeps using,
	      // so each call sets its own database before running EXPLAIN.
	      st.execute(dbString);
		  
		  // The process list text is sent after "EXPLAIN " as is; when the server rejects it, the
		  // catch below gives "-".
		  rs = st.executeQuery(explainString + info);
		  StringBuffer td = new StringBuffer();
		  td.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
		  int x= 0;
		  String rowValue = "-";
		  boolean gotDetails = false;
		  while(rs.next()){
			  
			  
			  ResultSetMetaData rMetaData=rs.getMetaData();

		      // Column names are read by position 1 to 12; a result with fewer columns makes the
		      // lookup throw, and the catch turns the plan field into "-".
		      String c1 = escapeHtml(rMetaData.getColumnName(1));
			  String c2 = escapeHtml(rMetaData.getColumnName(2));
			  String c3 = escapeHtml(rMetaData.getColumnName(3));
			  String c4 = escapeHtml(rMetaData.getColumnName(4));
		      String c5 = escapeHtml(rMetaData.getColumnName(5));
			  String c6 = escapeHtml(rMetaData.getColumnName(6));
			  String c7 = escapeHtml(rMetaData.getColumnName(7));
			  String c8 = escapeHtml(rMetaData.getColumnName(8));
		      String c9 = escapeHtml(rMetaData.getColumnName(9));
			  String c10 = escapeHtml(rMetaData.getColumnName(10));
			  String c11 = escapeHtml(rMetaData.getColumnName(11));
			  String c12 = escapeHtml(rMetaData.getColumnName(12));
			  // The header row is written only for the first result row, because x is incremented
			  // after this check.
			  if(x == 0) {
				  td.append("<tr><td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + c1 + "</td>" +
						  "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + c2 + "</td>" +
						  "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + c3 + "</td>" +
						  "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + c4 + "</td>" +
						  "<td align='center' class='lineright padding4 table_head' style='font-size: 12px !important'>" + c5 + "</td>" +
						  "<td class='lineright padding4 table_head' align='center'>" + c6 + "</td>" +
						  "<td class='lineright padding4 table_head' align='center'>" + c7 + "</td>" +
						  "<td class='lineright padding4 table_head' align='center'>" + c8 + "</td>" +
						  "<td class='lineright padding4 table_head' align='center'>" + c9 + "</td>" +
						  "<td class='lineright padding4 table_head' align='center'>" + c10 + "</td>" +
						  "<td class='lineright padding4 table_head' align='center'>" + c11 + "</td>" +
						  "<td class='lineright padding4 table_head' align='center'>" + c12 + "</td></tr>");
			  }
			  x++;
			  gotDetails = true;
			  // Values are escaped before the blank check; escapeHtml passes null through, so null
			  // cells still become "-".
			  String p1 = escapeHtml(rs.getString(1));
			  String p2 = escapeHtml(rs.getString(2));
			  String p3 = escapeHtml(rs.getString(3));
			  String p4 = escapeHtml(rs.getString(4));
			  String p5 = escapeHtml(rs.getString(5));
			  String p6 = escapeHtml(rs.getString(6));
			  String p7 = escapeHtml(rs.getString(7));
			  String p8 = escapeHtml(rs.getString(8));
			  String p9 = escapeHtml(rs.getString(9));
			  String p10 = escapeHtml(rs.getString(10));
			  String p11 = escapeHtml(rs.getString(11));
			  String p12 = escapeHtml(rs.getString(12));
			  if(null == p1 || p1.trim().equalsIgnoreCase("null") || p1.trim().length() == 0) {
				  p1 = "-";
			  }if(null == p2 || p2.trim().equalsIgnoreCase("null") || p2.trim().length() == 0) {
				  p2 = "-";
			  } if(null == p3 || p3.trim().equalsIgnoreCase("null") || p3.trim().length() == 0) {
				  p3 = "-";
			  } if(null == p4 || p4.trim().equalsIgnoreCase("null") || p4.trim().length() == 0) {
				  p4 = "-";
			  }if(null == p5 || p5.trim().equalsIgnoreCase("null") || p5.trim().length() == 0) {
				  p5 = "-";
			  } if(null == p6 || p6.trim().equalsIgnoreCase("null") || p6.trim().length() == 0) {
				  p6 = "-";
			  } if(null == p7 || p7.trim().equalsIgnoreCase("null") || p7.trim().length() == 0) {
				  p7 = "-";
			  } if(null == p8 || p8.trim().equalsIgnoreCase("null") || p8.trim().length() == 0) {
				  p8 = "-";
			  } if(null == p9 || p9.trim().equalsIgnoreCase("null") || p9.trim().length() == 0) {
				  p9 = "-";
			  } if(null == p10 || p10.trim().equalsIgnoreCase("null") || p10.trim().length() == 0) {
				  p10 = "-";
			  } if(null == p11 || p11.trim().equalsIgnoreCase("null") || p11.trim().length() == 0) {
				  p11 = "-";
			  } if(null == p12 || p12.trim().equalsIgnoreCase("null") || p12.trim().length() == 0) {
				  p12 = "-";
			  }
			  	td.append("<tr><td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p1 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p2 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p3 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p4 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p5 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p6 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p7 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p8 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p9 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p10 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p11 + "</td>" +
						  "<td align='center' class='padding2 tdborder_ad fontSizethrshold'>" + p12 + "</td></tr>");
			  		}
	      
		closeST(st);
		closeRS(rs);
		td.append("</table>");
		// When EXPLAIN returns no rows, the table markup is discarded and the field stays "-".
		if(gotDetails) {
			rowValue = td.toString();
		}
		
		exePlanDD = str + fieldSep + rowValue;
		System.out.println(" getExplainPlanDetails() exePlanDD :" + exePlanDD);
		
	  }catch ( Exception e ) {
			logToErrorFile("[MySqlLongRunQryTest] getExplainPlanDetails()","Exception while uploading ",e.toString());
			e.printStackTrace();
			exePlanDD = str + fieldSep + "-";
		}finally{
			try{
				closeRS(rs);
			}catch(Exception ee) {}
			try{
				closeST(st);
			}catch(Exception ee) {}
	    }
	  	return exePlanDD;
	}
  
  /**
   * Replaces the five HTML-special characters with entities so names and values cannot break the
   * table markup; for example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. It returns null for
   * null input.
   */
  private static String escapeHtml(String s) {
	  if (s == null) {
		  return null;
	  }
	  StringBuilder sb = new StringBuilder(s.length());
	  for (int k = 0; k < s.length(); k++) {
		  char ch = s.charAt(k);
		  switch (ch) {
		  case '&': sb.append("&amp;"); break;
		  case '<': sb.append("&lt;"); break;
		  case '>': sb.append("&gt;"); break;
		  case '"': sb.append("&quot;"); break;
		  case '\'': sb.append("&#39;"); break;
		  default: sb.append(ch);
		  }
	  }
	  return sb.toString();
  }

  private ArrayList<ArrayList<Object>> getSortedList(ArrayList<ArrayList<Object>> unSortList) {
		System.out.println(" (getSortedList) unSortList :" + unSortList);
		ArrayList<ArrayList<Object>> sortedList = new ArrayList<ArrayList<Object>>();
		EgSorter lSorter = null;
		// An empty or null input returns a new empty list without creating a sorter.
		if(unSortList != null && unSortList.size() > 0) {
			System.out.println(" (getSortedList) unSortList (1):" + unSortList);
			// Asks EgSorter for a descending Double sort keyed by 6; the elapsed time is the only
			// Double in each row.
			lSorter = new EgSorter(unSortList,6);
			sortedList = (ArrayList<ArrayList<Object>>)lSorter.sort(6,"Double","desc");
		}
		System.out.println(" (getSortedList) sortList :" + sortedList);
		return sortedList;
	}
  
  /**
   * Gives longRunList a new empty list, so details from one poll are not carried into the next
   * once this has been called.
   */
  public void freeTest() {
	  longRunList = new ArrayList();
  }
  /**
   * The close helpers swallow every exception, so cleanup never masks the original error. Calling
   * one twice is harmless because JDBC defines close on an already closed object as a no-op.
   */
  void closeRS(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
			rs = null;
		} catch (Exception e1) {
			rs = null;
		}
	}

	void closeST(Statement st) {
		try {
			if (st != null) {
				st.close();
			}
			st = null;
		} catch (Exception e1) {
			st = null;
		}
	}

	void closeConn(Connection conn) {
		try {
			if (conn != null) {
				conn.close();
			}
			conn = null;
		} catch (Exception e1) {
			conn = null;
		}
	}
	
	/**
	 * Maps a null Double to DEFAULT_ZERO (0.0) and unboxes any other value.
	 */
	public double getDoubleVal(Double dBval) {
		double returnVal = DEFAULT_ZERO;
		if(null != dBval) {
			returnVal = (double)dBval;
		}
		return returnVal;
	}

  /**
   * Builds the test from command-line parameters and runs a single poll, with an empty table as
   * the measure argument.
   */
  public static void main(String[] args){
	    MySqlLongRunQryTest lt=new MySqlLongRunQryTest(args);
	    lt.computeMeasures(new Hashtable());
	  }
}
