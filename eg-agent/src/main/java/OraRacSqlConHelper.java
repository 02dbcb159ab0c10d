/*
 * Background thread that opens one Oracle connection from the settings of an OraRacSqlConTest,
 * runs that test's queryStmt, and collects the NAME and value columns into names and values. The
 * constructor starts the thread at once. run sets done when it finishes and leaves names and
 * values null if an exception escapes after the lists were created. newConnection has a plain
 * overload and an SSL overload; the SSL one switches to the prebuilt tcps URL and trust store
 * properties when the parameter table says SSL is enabled.
 */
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

public class OraRacSqlConHelper extends Thread
{
	  /**
	   * Set true at the end of run, both on success and after any caught exception; names and
	   * values are complete only once it is true.
	   */
	  public boolean done      = false;
	  private OraRacSqlConTest test = null;
	  /**
	   * Parallel lists: values.get(i) is the numeric value for names.get(i).
	   */
	  public ArrayList names   = null;
	  public ArrayList values  = null;


	  private static final String DEBUG     ="DEBUG    ";
	  private static final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
	  private static final SimpleDateFormat MY_SDF=new SimpleDateFormat(EG_TIME_FORMAT);

	  public OraRacSqlConHelper(OraRacSqlConTest test)
		{
	    this.test = test;
	    // The thread starts from inside the constructor, so run may begin before the caller holds
	    // a reference to the helper.
	    start();
	  }

	  @Override
	  public void run()
		{
	    Statement stmt = null;
	    ResultSet rs   = null;
	    Connection con = null;
	    try
			{
	  	  try
				{
					String sslCheckString = "";
					Properties props=new Properties();
					props.put("user", test.userName);
					props.put("password", test.userPasswd);
					boolean isSSLEnabled =  test.isSSLEnabled;

					printOut("Is SSL Enabled :"+ isSSLEnabled );

					String URL = "";
					// The plain URL uses the service form //host:port/service, or host:port:sid
					// when no service is set; the SSL overload may replace it.
					if(test.service)
					{
						URL = "jdbc:oracle:thin:@//"+test.targetHost+":"+test.portNo+"/"+test.serviceName;
					}
					else	{
						URL =  "jdbc:oracle:thin:@"+test.targetHost+":"+test.portNo+":"+test.oraSid;
					}
					if (isSSLEnabled)
						con =  newConnection(URL,props,test.sslParametersHT);
					else
						con =  newConnection(URL,props);
	  	    }
	  	  catch (Exception e)
				{
					// A connection error is only logged here; con stays null, so the next check
					// returns.
					printOut("Connection :"+"False"+" for test "+"OraRacSqlNetTest"+" and reportingName :"+test.reportingName);
	  	    done = true;
	  	  }

				if (con==null)
				{
					printOut("Connection :"+"False"+" for test "+"OraRacSqlNetTest"+" and reportingName :"+test.reportingName);
	  	     done = true;
	  	     return;
				}

				if (con!=null)
				{
					printOut("Connection :"+"True"+" for test "+"OraRacSqlNetTest"+" and reportingName :"+test.reportingName);
				  stmt=con.createStatement();
					if(stmt!=null)
					{
						rs=stmt.executeQuery(test.queryStmt);
						printOut("create Statement :"+"true"+" for test "+"OraRacSqlNetTest"+" and reportingName :"+test.reportingName);
					}
	  	  }

				if (rs!=null)
				{
					names  = new ArrayList();
					values = new ArrayList();
	        try
					{
	          // Errors while reading rows are swallowed, so names and values keep whatever rows
	          // were read before the error.
	          while (rs.next())
					  {
							 String name=rs.getString("NAME");
							 double val=rs.getDouble("value");
							 names.add(name);
							 values.add(new Double(val));
	          }
					}
					catch (Exception e) { }
				}
	  	  // If no result set was obtained, rs is null and this close throws, which sends control
	  	  // to the outer catch.
	  	  rs.close();
	  	  stmt.close();
	  	  con.close();
  		  done = true;
	  } catch (Exception e) {

			try
			 {
	  		 if(rs != null)
	  		 		rs.close();
	  		}
	  		catch(Exception e1)
				{ }

		 	try
			{
		 		if(stmt != null)
		 			stmt.close();
	  	}
	  	catch(Exception e1)
			{ }

		 try	{
		 		if(con != null)
			 		con.close();
		 }
		 catch(Exception e1)
		 { }
		 // Any exception in the outer try discards the lists, so a reader sees null rather than
		 // rows from a failed run.
		 names = null;
		 values = null;
		 done = true;
	 }
  }

	//-------------------------------------------------------------------------------------------------------
	private Connection newConnection(String URL,Properties props)throws SQLException
  {
	  // Loads the Oracle driver class and connects; any failure, including a missing driver, is
	  // printed and becomes a null result instead of an exception.
	  Connection con  = null;
	  long starttime = System.currentTimeMillis();
	  long stuckTime = 0;
	  try
	  {
	    Class.forName("oracle.jdbc.driver.OracleDriver");
	    con= DriverManager.getConnection(URL,props);
	  }
	  catch (Exception e)
		{
	    printOut("Error  while getting connection for ORA SQLNET Test..."+e.getMessage());
	    long endtime  = System.currentTimeMillis();
	    // A failed attempt that lasted 60 seconds or more is also logged as stuck.
	    if ((endtime - starttime) >= 60000)
			{
		     printOut("ORA SQLNET  test got stuck while getting connection...");
		     stuckTime = endtime;
	    }
	    return null;
	  }
	  return con;
  }
	//-------------------------------------------------------------------------------------------------------

	//-------------------------------------------------------------------------------------------------------
	private Connection newConnection(String URL,Properties props,Hashtable sslParametersHT)throws SQLException
  {
	  Connection con  = null;
	  long starttime = System.currentTimeMillis();
	  long stuckTime = 0;
		String THREAD_NAME = "OraSqlNetHelper";
	  try
	  {
	    Class.forName("oracle.jdbc.driver.OracleDriver");
			// the trust store password is masked before the parameters are logged
			Hashtable loggedParamsHT = (sslParametersHT == null) ? null : new Hashtable(sslParametersHT);
			// Only the printed copy is masked, so the real password still reaches the driver
			// properties below.
			if (loggedParamsHT != null && loggedParamsHT.containsKey("trustStorePassword"))
				loggedParamsHT.put("trustStorePassword", "****");
    	printOut("["+" "+THREAD_NAME+" "+"]"+" : [ newConnection ] "+"Hashtable sslParametersHT  :"+loggedParamsHT);

			if (!isHashtableNull(sslParametersHT))
			{
				if(sslParametersHT.containsKey("isSSLEnabled"))
				{
					// Values are read with +"", so a missing key becomes the text null rather than
					// a null reference.
					String isSSLEnabled =  (sslParametersHT.get("isSSLEnabled")+"");
					// Only when the table says true does the URL become the tcps descriptor and
					// the javax.net.ssl trust store properties join user and password; otherwise
					// the plain URL is used unchanged.
					if (isSSLEnabled.equalsIgnoreCase("true"))
					{
						String urlWithSSLEnabled =  (sslParametersHT.get("urlWithSSL")+"");
						String trustStorePath =  (sslParametersHT.get("trustStorePath")+"");
						String trustStoreType =  (sslParametersHT.get("trustStoreType")+"");
						String trustStorePassword =  (sslParametersHT.get("trustStorePassword")+"");
						String egReportName =  (sslParametersHT.get("egReportName")+"");
						String eGTestName =  (sslParametersHT.get("eGTestName")+"");

						URL = urlWithSSLEnabled;
						props.setProperty("javax.net.ssl.trustStore", trustStorePath);
    				props.setProperty("javax.net.ssl.trustStoreType",trustStoreType);
    				props.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
    				printOut("["+" "+THREAD_NAME+" "+"]"+" : "+" [ "+egReportName+"  ] :"+" [ newConnection ] "+":isSSLEnabled     :"+isSSLEnabled);
    				printOut("["+" "+THREAD_NAME+" "+"]"+" : "+" [ "+egReportName+"  ] :"+" [ newConnection ] "+":URL              :"+URL);
		    		printOut("["+" "+THREAD_NAME+" "+"]"+" : "+" [ "+egReportName+"  ] :"+" [ newConnection ] "+":trustStorePath     :"+trustStorePath);
    				printOut("["+" "+THREAD_NAME+" "+"]"+" : "+" [ "+egReportName+"  ] :"+" [ newConnection ] "+":trustStoreType     :"+trustStoreType);
					}
					else
						printOut("["+" "+THREAD_NAME+" "+"]"+" : [ newConnection ] "+": SSL not enabled.");
				}
				else
        	printOut("["+" "+THREAD_NAME+" "+"]"+" : [ newConnection ] "+": Hashtable doesnt contain key \"isSSLEnabled\" .");
			}
			else
   	 			printOut("["+" "+THREAD_NAME+" "+"]"+" : [ newConnection ] "+": Hashtable is null.");

	    con= DriverManager.getConnection(URL,props);
	  }
	  catch (Exception e)
		{
	    printOut("Error  while getting connection for ORA SQLNET Test..."+e.getMessage());
	    long endtime  = System.currentTimeMillis();
	    if ((endtime - starttime) >= 60000)
			{
		     printOut("ORA SQLNET  test got stuck while getting connection...");
		     stuckTime = endtime;
	    }
	    return null;
	  }
	  return con;
  }
	//-------------------------------------------------------------------------------------------------------
	protected static boolean isHashtableNull(java.util.Hashtable Ht)
	{
		// True for a null or empty table.
		if (Ht == null || Ht.isEmpty() || Ht.size()<1)
		{ return true; }
		return false;
	}

  public void printOut(String s)
	{
		String THREAD_NAME= "OraSqlNetHelper";
  	// Prints a timestamped line with a fixed thread label to standard output.
  	System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+ " "+THREAD_NAME+" "+" ] : [ "+DEBUG+" ] : >> " +s);
  }



}//end of class
