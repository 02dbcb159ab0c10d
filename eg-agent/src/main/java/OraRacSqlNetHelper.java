/*
 * Runs in its own thread: it connects to an Oracle database with the thin JDBC driver, runs the
 * test object's queryStmt, and writes connection time, query time, availability and response time
 * back onto the test. The constructor starts the thread at once, so the caller polls done and then
 * reads names and values, two parallel lists holding each row's NAME and value. When the test has
 * SSL enabled, the connection goes through the overload that swaps in the URL and trust store
 * properties from the test's sslParametersHT. After a failure in the main block, the lists are
 * null and the stack trace is kept in ddString.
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

/*
 * Class to help on Ora SQLNET test
 */

public class OraRacSqlNetHelper extends Thread {
    /**
     * Set at the end of each path through run that ends normally or through an exception, after
     * names and values have been assigned.
     */
    public boolean done = false;
    private OraRacSqlNetTest test = null;
    public ArrayList names = null;
    public ArrayList values = null;
    /**
     * Stack trace text of the most recent connection failure or exception in run.
     */
    public String ddString = "";
	private final static String DEBUG   = "DEBUG    ";
	private final static String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    private final static SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
    /**
     * The thread starts inside the constructor, so every test field that run reads must already be
     * set when the helper is built.
     */
    public OraRacSqlNetHelper(OraRacSqlNetTest t)
	{
        test = t;
        start();
    }

    @Override
    public void run() {
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
		
		Properties p = null;
		String urlWithoutSSL = "";
		Hashtable sslParametersHT = test.sslParametersHT;

        try {

            long startTime = System.currentTimeMillis();

            try {
                p = new Properties();
                p.put("user", test.userName);
                p.put("password", test.userPasswd);
				
				boolean isSSLEnabled = test.isSSLEnabled;
				printOut("Is SSL Enabled :"+isSSLEnabled );

				
               
				if(test.service){
					// Service form, for example jdbc:oracle:thin:@//dbhost:1521/orcl. The SID form
					// below gives jdbc:oracle:thin:@dbhost:1521:ORCL.
					urlWithoutSSL = "jdbc:oracle:thin:@//" + test.targetHost + ":" + test.portNo + "/" + test.serviceName;	
				}
				else
				{
					urlWithoutSSL = "jdbc:oracle:thin:@" + test.targetHost + ":" + test.portNo + ":" + test.oraSid;	
				}
				
				// The SSL overload may replace the URL built above with the TCPS one from the
				// table.
				if(isSSLEnabled){
						con = newConnection(urlWithoutSSL, p, sslParametersHT);
				}else{
						con = newConnection(urlWithoutSSL, p);
				}

             } catch (Exception e) {
			 printOut("Connection :false for test OraRacSqlNetTest and reportingName :"+test.reportingName);

                // DB Instance is down
                test.dbConnAvailable = 0;
                test.dbConnTime = -5;
                done = true;
                
            }
			
			
			// Both overloads return null instead of throwing when the connection fails. In that
			// case only done is set here, and the test's availability fields keep whatever they
			// held before.
			if(con==null)
			{
				printOut("Connection :false for test OraRacSqlNetTest and reportingName :"+test.reportingName);			
				done = true;
				return;
			}

            long conTime = 0;
            if (con != null) {	
			    printOut("Connection :true for test OraRacSqlNetTest and reportingName :"+test.reportingName);
                test.dbConnAvailable = 100;

                long endTime = System.currentTimeMillis();
                // Converts milliseconds to seconds, so 1250 ms becomes 1.25.
                test.dbConnTime = (endTime - startTime) / (double) 1000;

                conTime = System.currentTimeMillis();


                stmt = con.createStatement();
                if (stmt != null) {
				
                    rs = stmt.executeQuery(test.queryStmt);
                    printOut("create Statement :true for test OraRacSqlNetTest and reportingName :"+test.reportingName);
				
                }
            }
		
            if (rs != null) {
                // The row count starts at zero and goes up per row. If reading a row fails, the
                // count is reset to 0, while the lists keep the rows already added.
                test.noOfRecords = 0;
                // These quesries are always available, so QryProcAvail always contains a value 100
                test.qryProAvailable = 100;

                long endTime = System.currentTimeMillis();
                // Measured from just after the connection was made, so the connect time is not
                // included.
                test.qryExeTime =
                        (endTime - conTime) / (double) 1000;

                /*
                 * query success, so retrieve the column data
                 */
                names = new ArrayList();
                values = new ArrayList();
                try {
                    String name;
                    double val;
                    while (rs.next()) {
                        name = rs.getString("NAME");
                        val = rs.getDouble("value");
					names.add(name);
					values.add(new Double(val));
					test.noOfRecords++;
                    }
				
                } catch (Exception e) {
                    test.noOfRecords = 0;
                }

            } else {
                // query didn't succeeded, thus assign error value for some of attributes :
                test.qryProAvailable = -5;
                test.qryExeTime = -5;
            }


            // Overall availability is 100 only when both the connection and the query succeeded.
            if (test.dbConnAvailable == 100 &&
                    test.qryProAvailable == 100) {
                test.availability = 100;
            } else {
                test.availability = 0;
            }

            // close resultSet, statement & connection
            rs.close();
            stmt.close();
            con.close();

            long endTime = System.currentTimeMillis();
		
            if (test.availability == 100) {
                // Measured from the start of run, so it includes connect, query and close time.
                test.responseTime = (endTime - startTime) /
                        (double) 1000;
            } else {
                test.responseTime = -5;
            }
		
            done = true;

        } catch (Exception f) {
            // Each close has its own try so that a failure in one does not skip the others.
            try {
                if (rs != null) {
                rs.close();
            }} catch (Exception e) {
			}
            try {
                if (stmt != null) {
                stmt.close();
               }
            } catch (Exception e) {}
            try {
                if (con != null) {
                con.close();
                }
            } catch (Exception e) {}
			
            // Null lists tell the caller that the run failed.
            names = null;
            values = null;
            done = true;
	
            ddString =
                    EgInstallInfo.getStackTraceAsString(f);
        }
 
    }

    /**
     * Loads the Oracle driver class by name and connects. Any exception is caught: its stack trace
     * goes to ddString, a message is printed if the attempt took 60 seconds or more, and null is
     * returned.
     */
    private Connection newConnection(String url, Properties p) throws SQLException {
        Connection con = null;

        long startTime = System.currentTimeMillis();
        long endTime = 0;

        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
            return DriverManager.getConnection(url, p);
        } catch (Exception e) {
            printOut("Error  while getting connection for ORA SQLNET Test..." +	e.getMessage());
            ddString = EgInstallInfo.getStackTraceAsString(e);
            endTime = System.currentTimeMillis();
            if ((endTime - startTime) >= 60000L) {
                printOut("ORA SQLNET  test got stuck while getting connection...");
            }
        }
        return con;
    }

    /**
     * If the table is non-empty and its isSSLEnabled entry equals "true" in any case, the URL is
     * replaced with urlWithSSL and the javax.net.ssl trust store settings are added to the
     * caller's Properties before connecting. Otherwise the plain URL is used. Failures are handled
     * as in the plain overload.
     */
    private Connection newConnection(String url, Properties p, Hashtable sslParametersHashTbl) throws SQLException {
        Connection con = null;

        long startTime = System.currentTimeMillis();
        long endTime = 0;
		String tag = "OraSqlNetHelper";

        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");

				// only the keys are logged, the table holds the trust store password
				printOut("[ "+tag+" ] : [ newConnection ] Hashtable sslParametersHT  :"+(sslParametersHashTbl == null ? null : sslParametersHashTbl.keySet()));
				if(!isHashtableNull(sslParametersHashTbl))
				{	
					if(sslParametersHashTbl.containsKey("isSSLEnabled")){
						// Concatenating with "" turns a missing entry into the text "null" instead
						// of a null reference.
						String isSSlEnabled = sslParametersHashTbl.get("isSSLEnabled")+"";
						if(isSSlEnabled.equalsIgnoreCase("true"))
						{
							String urlWithSSL = sslParametersHashTbl.get("urlWithSSL") +"";
							String trustStorePath = sslParametersHashTbl.get("trustStorePath") +"";						
							String trustStoreType = sslParametersHashTbl.get("trustStoreType") +"";
							String trustStorePassword = sslParametersHashTbl.get("trustStorePassword") +"";
							String reportName = sslParametersHashTbl.get("egReportName") +"";
							String testName = sslParametersHashTbl.get("eGTestName")+"";							
							
							url = urlWithSSL;
							p.setProperty("javax.net.ssl.trustStore", trustStorePath);
							p.setProperty("javax.net.ssl.trustStoreType", trustStoreType);
							p.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
							printOut("[ "+tag+" ] :  [ "+reportName+"  ] : [ newConnection ] :isSSLEnabled     :"+isSSlEnabled);
							printOut("[ "+tag+" ] :  [ "+reportName+"  ] : [ newConnection ] :URL              :"+url);
							printOut("[ "+tag+" ] :  [ "+reportName+"  ] : [ newConnection ] :trustStorePath     :"+trustStorePath);
							printOut("[ "+tag+" ] :  [ "+reportName+"  ] : [ newConnection ] :trustStoreType     :"+trustStoreType);							
						}else{
							printOut("[ "+tag+" ] : [ newConnection ] : SSL not enabled.");
						}
					}else{
						printOut("[ "+tag+" ] : [ newConnection ] : Hashtable doesnt contain key \"isSSLEnabled\" .");					
					}
				}else{
					printOut("[ "+tag+" ] : [ newConnection ] : Hashtable is null.");	
				}
	
		
			
			con = DriverManager.getConnection(url, p);
            return con;
        } catch (Exception e) {
            printOut("Error  while getting connection for ORA SQLNET Test..." +	e.getMessage());
            ddString = EgInstallInfo.getStackTraceAsString(e);
            endTime = System.currentTimeMillis();
            if ((endTime - startTime) >= 60000L) {
                printOut("ORA SQLNET  test got stuck while getting connection...");
            }
        }
        return con;
    }

	
    /**
     * Returns true for a null table or an empty one.
     */
    protected static boolean isHashtableNull(Hashtable sslParametersHT) {
        boolean returnValue = false;

        if (sslParametersHT == null || sslParametersHT.isEmpty() || sslParametersHT.size() < 1) {
            returnValue = true;
        } else {
            returnValue = false;
        }

        return returnValue;

    }
	
	
	public void printOut(String str) {	
		// Same line layout as the test's printOut, but with a fixed helper tag in place of the
		// reporting name and entity.
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [  OraSqlNetHelper  ] : [ "+DEBUG+" ] : >> "+str );
	}
	
}
