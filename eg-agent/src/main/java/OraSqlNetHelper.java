/*
 * Runs one probe of an Oracle database on its own thread, which starts as soon as the helper is
 * built. It reads connection settings from the shared test object and writes the results back into
 * it: connection and first-query availability and times, the row count, the overall availability
 * and the response time. A second query fills the parallel names and values lists. Times are in
 * seconds, and -5 marks a measure that could not be taken. The done flag is raised on each way out
 * of run. After a failure, ddString holds a stack trace.
 */
import com.eg.EgInstallInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class OraSqlNetHelper extends Thread {

  /**
   * Set to true on every return or exception path of run, so another thread can tell when the
   * probe has finished.
   */
  public boolean done = false;
  private OraSqlNetTest test = null;
  /**
   * Paired by index with values: names.get(i) is the NAME column for values.get(i). Both stay null
   * until the second query runs, and they are set back to null if run throws.
   */
  public ArrayList names = null;
  public ArrayList values = null;
  /**
   * Holds the stack trace of the latest failed connect attempt or of an exception in run; it stays
   * empty otherwise.
   */
  public String ddString = "";
  
  private static final String DEBUG = "DEBUG    ";
  private static final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  /**
   * Shared by every printOut call.
   */
  private static final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

  /**
   * The thread starts here, so every field of test that run reads must already be set.
   */
  public OraSqlNetHelper(OraSqlNetTest test) {
    this.test = test;
    start();
  }

  public void run() {
    Statement  st = null;
    ResultSet  rs = null;
    Connection conn = null;
    String url = "";
    try {
      // A service gives host:port/service, a non-CDB multitenant database gives host:port/sid, and
      // any other case gives the SID form. For example, host db1, port 1521 and SID ORCL give
      // jdbc:oracle:thin:@db1:1521:ORCL.
      if (test.service)
      	url = new String("jdbc:oracle:thin:@//"+test.targetHost+":"+test.portNo+"/"+test.serviceName);
      else if (test.isMultitenantDb && !test.isCDB) {
        url = "jdbc:oracle:thin:@"+test.targetHost+":"+test.portNo+"/"+test.oraSid;
      } else {
        url = "jdbc:oracle:thin:@"+test.targetHost+":"+test.portNo+":"+test.oraSid;
      }

      // Also the start of the total response time computed after the queries.
      long conStart = System.currentTimeMillis();

      Properties dbProps = new Properties();
      dbProps.put("user", test.userName);
      dbProps.put("password", test.userPasswd);
     
      //SSL Properties
      boolean isSSLEnabled = test.isSSLEnabled;

      System.out.println("Is SSL Enabled :" + isSSLEnabled);
      try{
 	    if( isSSLEnabled){
    	   conn = newConnection(url, dbProps, test.sslParametersHT);
         }else{
    	   conn = newConnection(url, dbProps);
          }
      	 // a SID-style URL failed: retry treating the SID as a service name
      	 if (conn == null && url.indexOf("/") < 0) {
          // Only the SID form has no slash, so each retry swaps the colon before the SID for a
          // slash.
          url = "jdbc:oracle:thin:@"+test.targetHost+":"+test.portNo+"/"+test.oraSid;
          // Restarted so that the connection time covers only the successful retry.
          conStart = System.currentTimeMillis();
          if( isSSLEnabled){
       	   conn = newConnection(url, dbProps, test.sslParametersHT);
            }else{
        	   conn = newConnection(url, dbProps);
             }
          if (conn != null) {
           // Records that the SID worked as a service name, so that later probes using this test
           // object build the service URL straight away.
           test.service = true;
           test.serviceName = test.oraSid;
          }
         }
      	
      }catch(Exception e){
      	// conn stays null here, so the check below returns without running any query.
      	test.dbConnAvailable = 0;
		test.dbConnTime = -5;
        done = true;
      }
      

      if (conn == null) {
        done = true;
        return;
      }

      long qryStart = 0;

      if (conn != null) {
        test.dbConnAvailable = 100;
        long conEnd = System.currentTimeMillis();
        // Milliseconds to seconds; for example, 1250 ms becomes 1.25.
        test.dbConnTime = ((double)(conEnd - conStart))/1000;

        qryStart = System.currentTimeMillis();
        st = conn.createStatement();
        if (st != null)
          rs = st.executeQuery(test.resQueryStmt);
      }

      if ( rs != null ) {
        test.noOfRecords = 0; 
        test.qryProAvailable = 100;
        long qryEnd = System.currentTimeMillis();
        // Measured up to the point where executeQuery returns, before any rows are counted.
        test.qryExeTime = ((double)(qryEnd - qryStart))/1000;

        try {
          while (rs.next())
            test.noOfRecords++;
        } catch (Exception ex) {
          // A failure partway through the rows resets the count to zero rather than keeping a
          // partial count.
          test.noOfRecords = 0;
        }
      }
      else{
      	test.qryProAvailable = -5;
		test.qryExeTime = -5; 
      }
        
      // Cleared so that rs reflects only the second query.
      rs = null;

      // Runs on the same Statement, so the first result set is closed by JDBC rules.
      if (conn != null)
        rs = st.executeQuery(test.queryStmt);

      if ( rs != null ) {
        names = new ArrayList();
        values = new ArrayList();
        try {
          // An error while reading ends the loop silently and keeps the pairs read so far.
          // getDouble returns 0 for a SQL NULL.
          while (rs.next()){
          String statName = rs.getString("NAME");
          double value = rs.getDouble("value");
          names.add(statName);
          values.add (new Double (value));
       }
       } catch (Exception ex) {
       }
     }

     // Full availability needs both the connection and the first query to succeed.
     if (test.dbConnAvailable == 100 && test.qryProAvailable == 100){
       test.availability = 100;
     }else
        test.availability = 0;

      rs.close();
      st.close();
      conn.close();

      long currentTime = System.currentTimeMillis();
      if (test.availability == 100) {
        // Covers the connect, both queries and the closes, starting from the last connect attempt.
        test.responseTime = ((double)(currentTime - conStart))/1000;
      }else{
        test.responseTime = -5;
      }
      done = true;
    }
    catch( Exception e ) {
      System.out.println("OraSqlNetTest failed "+e.toString()+" "+url+" "+test.userName);
      // Each close has its own try, so one failing close does not stop the others.
      try {
        if ( rs != null ) {
          rs.close();
        }
      } catch (Exception ex) {
      }

      try {
        if ( st != null )
          st.close();
      } catch (Exception ex) {
      }

      try {
        if ( conn != null )
          conn.close();
      } catch (Exception ex) {
      }
      
	  // Null lists tell a reader that no statistics were gathered in this run.
	  names = null;
	  values = null;
      done = true;
      ddString = EgInstallInfo.getStackTraceAsString(e);
    }
  }

  /**
   * Loads the Oracle driver and connects. Any failure is turned into a null return instead of an
   * exception, and the stack trace is kept in ddString. A failure that took 60 seconds or more is
   * also reported as stuck.
   */
  private Connection newConnection(String url, Properties dbProps) throws SQLException {
        long conStart = System.currentTimeMillis();
        Connection conn = null;
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            conn = DriverManager.getConnection(url, dbProps);

        } catch(Exception e) {
            System.out.println("Error  while getting connection for ORA SQLNET Test..." + e.getMessage());
            ddString = EgInstallInfo.getStackTraceAsString(e);
            long conEnd = System.currentTimeMillis();
            if (conEnd - conStart >= 60000) {
			System.out.println("ORA SQLNET  test got stuck while getting connection...");
		}
            return null;
        }
        return conn;
    }
	 
		private Connection newConnection(String url, Properties dbProps, Hashtable hashtable) throws SQLException {

         long conStart = System.currentTimeMillis();
         Connection conn = null;
         String className = "OraSqlNetHelper";
         try {
        	 Class.forName("oracle.jdbc.driver.OracleDriver");
        	 //SSL Properties
        	 	printOut("[ " + className + " ] : [ newConnection ] Hashtable sslParametersHT  :" + (hashtable == null ? null : hashtable.keySet()));
        	 	
                if (!isHashtableNull(hashtable)) {
                    // The flag is compared as text, without regard to case. A missing urlWithSSL
                    // or trust-store key becomes the text "null" through string concatenation.
                    if (hashtable.containsKey("isSSLEnabled")) {
                    	  String isSSLEnabled = hashtable.get("isSSLEnabled")+""; 
                    	  boolean sslFlag = isSSLEnabled.equalsIgnoreCase("true");
						
                            if( sslFlag ) {
                            	String urlwithSSL = hashtable.get("urlWithSSL")+ ""; 
                            	String trustStorePath = hashtable.get("trustStorePath")+ ""; 
                            	String trustStoreType = hashtable.get("trustStoreType")+ "";
                            	String trustStorePassword = hashtable.get("trustStorePassword")+ "";
                            				
                            	String egReportNAme =  hashtable.get("egReportName") + ""; 
                            	String egTestNAme = hashtable.get("eGTestName") + ""; 
			        				// The caller's url is replaced only inside this method; the
			        				// trust-store settings are written into the caller's dbProps,
			        				// so they are also present when run retries with the same
			        				// dbProps.
			        				url = urlwithSSL;						
                            				dbProps.setProperty("javax.net.ssl.trustStore",trustStorePath);
                            				dbProps.setProperty("javax.net.ssl.trustStoreType",trustStoreType);						
                            				dbProps.setProperty("javax.net.ssl.trustStorePassword",trustStorePassword);						
                            				printOut("[ " + className + " ] :  [ "+egReportNAme+"  ] : [ newConnection ] :isSSLEnabled     :" + isSSLEnabled);
											printOut("[ " + className + " ] :  [ "+egReportNAme+"  ] : [ newConnection ] :URL              :" + url);
										printOut("[ " + className + " ] :  [ "+egReportNAme+"  ] : [ newConnection ] :trustStorePath     :" + trustStorePath);
										printOut("[ " + className + " ] :  [ "+egReportNAme+"  ] : [ newConnection ] :trustStoreType     :" + trustStoreType);
						        }else{
	      						printOut("[ " + className + " ] : [ newConnection ] : SSL not enabled.");
			                  }
                    }else{
                        printOut("[ " + className + " ] : [ newConnection ] : Hashtable doesnt contain key \"isSSLEnabled\" .");
                         }
                }else{
				   printOut("[ " + className + " ] : [ newConnection ] : Hashtable is null."); 
				  }
				  
        	 
             // If SSL is not turned on in the table, this connects with the plain url and
             // properties.
             conn = DriverManager.getConnection(url, dbProps);

         } catch(Exception e) {
             System.out.println("Error  while getting connection for ORA SQLNET Test..." + e.getMessage());
             ddString = EgInstallInfo.getStackTraceAsString(e);
             long conEnd = System.currentTimeMillis();
             if (conEnd - conStart >= 60000) {
			          System.out.println("ORA SQLNET  test got stuck while getting connection...");
		        }
            return null;
         }
         return conn;
     }
     
	/**
	 * 	Is hashtable null or empty?
	 * @param hashtable
	 * @return sslParameterNull
	 */
	protected static boolean isHashtableNull(Hashtable hashtable) {
		// Returns true for a null or empty table and false otherwise.
		boolean sslParameterNull = true;
		if(hashtable == null || hashtable.isEmpty() || hashtable.size()<1)
		{
			
		}else {
			sslParameterNull = false;
		}
		return sslParameterNull;
	}
	
	/**
	 * 	Prints a timestamped debug message.
	 * @param message
	 */
	public static void printOut(String message) {
		// Prints the current time, the class tag, the DEBUG label and the message on a single line
		// of standard output.
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [  OraSqlNetHelper  ]"
		+ " : [ "+DEBUG+" ] : >> "
		+ message);
    }
}
