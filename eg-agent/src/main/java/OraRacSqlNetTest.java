/*
 * Runs one Oracle RAC SQL*Net check per computeMeasures call and reports nine measures through
 * addNewMeasure. The constructor reads connection, credential and SSL settings from test
 * parameters, turns "NULL"/"none" into empty strings and decrypts the passwords. computeMeasures
 * then builds an optional SSL JDBC URL into sslParametersHT and resets the measure fields to
 * placeholders. It creates an OraRacSqlNetHelper with this object and waits on the helper's done
 * flag through checkForTimeout. The helper's names, values and ddString, plus the public measure
 * fields, feed a fixed-order measure list and a detail line held in ddLine and racSqlNetAvaDDList.
 */
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.eg.EgTesterInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacSqlNetTest extends GenericTest
{
	public String oraSid ;
	public String userName;
    public String userPasswd;
	public boolean service = true ;
	public String serviceName = "";
	/**
	 * Positions of the nine measures: every list built in computeMeasures uses this same order,
	 * from availability at 0 to the record count at 8.
	 */
	private static int availabilityIndex    = 0;
	private static int responseTimeIndex    = 1;
	private static int kbyteRateSentIndex   = 2;
	private static int kbyteRateRecvdIndex  = 3;
	private static int dbConnAvilIndex      = 4;
	private static int dbConnTimeIndex      = 5;
	private static int qryProAvailIndex     = 6;
	private static int qryExeTimeIndex      = 7;
	private static int noOfRecordsIndex     = 8;    

    public boolean foundVersion = false ;
    public boolean isSql9  = false ;
    public boolean isSql10 = false ;
    public boolean userPrivilege = true;
    /**
     * Placeholder written to every measure in passive mode; the constructor changes it to -5 when
     * isPassive is set.
     */
    public int defValue = -1 ;
    private String index ;
    public int availability = 0;
    
    public int dbConnAvailable = 0;
    public double dbConnTime = 0;
    public int qryProAvailable = 0;
    public double qryExeTime = 0;
    public int noOfRecords = 0;
    
	public String queryStmt ;

    public double prevBytesSent     = -1;
	public double prevBytesRecvd    = -1;
	public double responseTime      = -1;
	
	
	double kbytesSentRate;
	double kbytesRecvdRate;

	public ArrayList racSqlNetAvaDDList = new ArrayList();
	private String ddLine ="";
	
	/**
	 * Shared by all instances; an empty string means the separator has not been loaded yet, and
	 * sync0 is only the lock object for loading it.
	 */
	private static String fieldSep  = new String("");
	private static String sync0     = new String("x");

	public String isSSL = "";
	public String trustStorePath = "";
    public String trustStoreType = "";
    public String trustStorePassword = "";
    public boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";

    /**
     * SimpleDateFormat is not thread-safe, so each test instance keeps its own formatter for
     * printOut.
     */
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * Filled by computeMeasures only when SSL is on and all three trust store values are given; it
     * is never cleared, so entries from an earlier call stay in place.
     */
    public Hashtable sslParametersHT=new	Hashtable();

	public static void main(String args[])
	{
		// Runs one measurement cycle from the command line with an empty measure table.
		new OraRacSqlNetTest(args).computeMeasures(new Hashtable());
	}
	
	public OraRacSqlNetTest(String[] args)
	{
		super(args);

		setMeasureCount(measureCount);

		userName = getValueForParam("username");
        userPasswd = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		isSSL = getValueForParam("ssl");
	
		// SSL is turned on only by true, yes, T or Y in any case; a missing or other value leaves
		// it off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
        {
            isSSLEnabled = true;
        }else{
            isSSLEnabled = false;
        }	
		trustStorePath  = getValueForParam("truststore_path");
	    // Missing, "NULL" and "none" all become "", so the trim().length() checks in
	    // computeMeasures never see null.
	    if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
	        trustStorePath = "";
	    }
	    
	    trustStoreType  = getValueForParam("truststore_type");
	    if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
	        trustStoreType = "";
	    }
	    
	    trustStorePassword = getValueForParam("truststore_password");
	    if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
	        trustStorePassword = "";
	    }else{
	        // Decryption runs only for a real value, never for an absent or placeholder one.
	        trustStorePassword = EgCrypt.decrypt(trustStorePassword);
	    }

	
		if (userName == null)
            userName = "";

		if ( userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") )
            userName = "";

        if (userPasswd == null)
            userPasswd = "";
        else
        {
            if ( userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") )
                userPasswd = "";
            else
                userPasswd = EgCrypt.decrypt(userPasswd);
        }

		if (oraSid == null)
            oraSid = "";

		if ( oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") )
            oraSid = "";
		
		// service stays true only for a non-empty service name that is not "NULL" or "none";
		// otherwise the SSL URL uses the SID, and serviceName may stay null.
		if (serviceName == null)
		{
		  service = false;
		}
		else
		{
		  if ( serviceName.equalsIgnoreCase("NULL") || 
			   serviceName.equalsIgnoreCase("none") ||
			   serviceName.length() == 0)
		  {
			service = false;
		  }
		}
		if(isPassive)
	       defValue = -5;
		// Selects the three SQL*Net counters from v$sysstat; this class only builds the text and
		// never runs it.
		queryStmt = "SELECT name,value ".concat(" FROM v$sysstat ")
                                        .concat(" WHERE NAME IN ")
									    .concat(" ('bytes sent via SQL*Net to client','bytes received via SQL*Net from client','SQL*Net roundtrips to/from client')");


		// A timeout of zero means unset, so it defaults to twice EgConfigInfo.msecPerMin
		// milliseconds.
		if (timeout == 0)
		  timeout = (2 * EgConfigInfo.msecPerMin );

		needAgentlessDD = true;

		// Double-checked initialization of the shared field separator
		if (fieldSep.length() == 0)
		  {
			synchronized (sync0)
			  {
				// The check is repeated inside the lock so that a second constructor waiting on
				// sync0 does not load the separator again.
				if (fieldSep.length() == 0)
				  {
					EgTesterInfo etest = new EgTesterInfo("agent");
					fieldSep = etest.getDDSeparator1();
				  }
			  }
		  }
	}


	public void printOut(String msg) {
        
	    // Writes to standard output with a millisecond timestamp, the reporting name and the
	    // entity, so lines from parallel tests can be told apart.
	    System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+reportingName+ " ] : [ "+entity+" ] : [ DEBUG ] : >> " +  msg);
	}


	public   void computeMeasures(Hashtable measureTable)
	{
	    Object updated_trustStorePassword = null;
	    if (isSSLEnabled) {
            printOut("SSL enabled");
            // All three trust store values must be non-blank; if one is missing, only a message is
            // printed and sslParametersHT is left as it was.
            if(trustStorePath.trim().length() > 0
                && trustStoreType.trim().length() > 0
                    && trustStorePassword.trim().length() > 0 )
            {
              String provider = "tcps";
              String host = targetHost;
              String port = portNo;
              String userNameArg = "";
              String passwordArg = "";
              // For example, host db1, port 2484 and service orcl give
              // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl)));
              // the suffix below closes CONNECT_DATA and DESCRIPTION.
              String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+provider+")(HOST="+host+")(PORT="+port+"))";
              if(service)
              {
                  String serviceN= serviceName;
                  urlWithSSL = urlWithSSL + "(CONNECT_DATA=(SERVICE_NAME="+serviceN+")))";
              }else{
                  String sid = oraSid;
                  urlWithSSL = urlWithSSL + "(CONNECT_DATA=(SID="+sid+")))"; 
              }
              sslParametersHT.put("isSSLEnabled", "True");
              sslParametersHT.put("urlWithSSL", urlWithSSL);
              sslParametersHT.put("trustStorePath", trustStorePath);
              sslParametersHT.put("trustStoreType", trustStoreType);
              sslParametersHT.put("trustStorePassword", trustStorePassword);
              sslParametersHT.put("egReportName", reportingName);
              sslParametersHT.put("eGTestName", entity);
            }
            else
            {
                printOut("Please provide valid key store details");
            }
          } else {
            printOut("SSL is not enabled");
          }
		// Every call resets all measures first: passive mode gets defValue everywhere, and active
		// mode gets availability 0 with -5 for every other reading.
		if (isPassive)
		{
		    availability = defValue;
		    responseTime = defValue;
		    qryProAvailable = defValue;
		    noOfRecords = defValue;
		    dbConnAvailable = defValue;
		    dbConnTime = defValue;
		    qryExeTime = defValue;
		    kbytesSentRate = defValue;
		    kbytesRecvdRate = defValue;
		}
		else
		{
		    availability = 0 ;
		    responseTime = -5;
		    qryProAvailable = -5;
		    dbConnAvailable = -5;
		    dbConnTime = -5;
		    qryExeTime = -5;
		    noOfRecords = -5;
		    kbytesSentRate = -5;
		    kbytesRecvdRate = -5;
		}
		
		
		ArrayList measureList;
	    
		// The helper gets this instance, so it can read the connection settings, the query and
		// sslParametersHT set up above.
		OraRacSqlNetHelper helper = new OraRacSqlNetHelper(this);

    	// checkForTimeout returns true when the helper finished in time, so the true branch below
    	// is the completed case despite the variable's name.
    	boolean isTimedOut = checkForTimeout(helper);
    	racSqlNetAvaDDList = new ArrayList();
    	new ArrayList();
		if (isTimedOut)
		{
		      ArrayList nameAList = helper.names;
		      ArrayList valoAList = helper.values;
		      // When the helper returned no counter names or values, the detail line is the
		      // helper's ddString followed by eleven "-" fields (six, then five).
		      if(nameAList == null || valoAList == null || nameAList.size() == 0 || valoAList.size() == 0)
		      { 
		    	  ddLine = helper.ddString;
		    		ddLine = ddLine + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-";
		    		ddLine = ddLine + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-";
		    		racSqlNetAvaDDList.add(ddLine);
		    		printOut("ddLine :" +ddLine);
		    		printOut("racSqlNetDDList :" + racSqlNetAvaDDList);
		    		
		    	  	measureList = new ArrayList();
		    	  	//the below are the modified measureIndexes in which only readings which needs to be sent is sent as -5	    		
		    	  	measureList.add(new Double(availability));
		    	  	measureList.add(new Double(responseTime));
		    	  	// The two KB-rate slots are always sent as -5 here, whatever kbytesSentRate
		    	  	// and kbytesRecvdRate hold.
		    	  	measureList.add(new Double(-5));
		    	  	measureList.add(new Double(-5));	
		    	  	measureList.add(new Double(dbConnAvailable));
		    	  	measureList.add(new Double(dbConnTime));
		    	  	measureList.add(new Double(qryProAvailable));
		    	  	measureList.add(new Double(qryExeTime));
		    	  	measureList.add(new Double(noOfRecords));
		      }
		      else
		      { 
		    	  	// When counters came back, the measure list is the same as above, but ddLine
		    	  	// and racSqlNetAvaDDList are not touched on this path.
		    	  	measureList = new ArrayList();
		    	  	//the below are the modified measureIndexes in which only readings which needs to be sent is sent as -5	    		
		    	  	measureList.add(new Double(availability));
		    	  	measureList.add(new Double(responseTime));
		    	  	measureList.add(new Double(-5));
		    	  	measureList.add(new Double(-5));	
		    	  	measureList.add(new Double(dbConnAvailable));
		    	  	measureList.add(new Double(dbConnTime));
		    	  	measureList.add(new Double(qryProAvailable));
		    	  	measureList.add(new Double(qryExeTime));
		    	  	measureList.add(new Double(noOfRecords));
		     } 
		}
		else
		{
			// On timeout, ddLine already holds the timeout message set by checkForTimeout, and the
			// same eleven "-" fields are appended to it.
			ddLine = ddLine + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-";
			ddLine = ddLine + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-" + fieldSep + "-";
			racSqlNetAvaDDList.add(ddLine);
			printOut("ddLine :" +ddLine);
			printOut("racSqlNetDDList :" + racSqlNetAvaDDList);
			measureList = new ArrayList();
			//the below are the modified measureIndexes in which only readings which needs to be sent is sent as -5
    		measureList.add(new Double(availability));
    	  	measureList.add(new Double(responseTime));
    	  	measureList.add(new Double(-5));
    	  	measureList.add(new Double(-5));	
    	  	measureList.add(new Double(dbConnAvailable));
    	  	measureList.add(new Double(dbConnTime));
    	  	measureList.add(new Double(qryProAvailable));
    	  	measureList.add(new Double(qryExeTime));
    	  	measureList.add(new Double(noOfRecords));
		}
		// Set on every call, whatever the outcome of the helper.
		errorMsg = new String ("Exception while executing OraRacSqlConTest for target: " + targetHost);
		
		printOut("Adding MeasureList :" + measureList);
		addNewMeasure(measureList);
	}
	
	private boolean checkForTimeout(OraRacSqlNetHelper helper)
	{
		// Keep checking the flag to see if the helper has finished within the given
		// timeout period. If it doesn't finish in the given "timeout" no. of milli
		// seconds, interrupt and stop the helper thread.

		long actTimeSpent = 0;
		// Polls in slices of 250 ms. For example, with a timeout of 600 the slices are 250, 250
		// and then 100, so the total reaches 600 and the helper is stopped.
		long localTimeout = 250;
		long useCPUTime = 0;
		while ( localTimeout > 0)
		  {
			useCPUTime = System.currentTimeMillis();
			suspendForPeriod(localTimeout);
			// done is checked only after each sleep, so a finished helper can be noticed up to one
			// slice late.
			if  (helper.done)
			{
		  		return true;
		  	}
			useCPUTime = System.currentTimeMillis() - useCPUTime;
			// Not finished yet: check whether the time spent so far
			// has reached the timeout, if yes do a timeout ... 

			// If timer wraparound has occured, take the only valid value available for timout ... 
			if ( useCPUTime < 0 ) useCPUTime = localTimeout;
			actTimeSpent += useCPUTime;
			if ( actTimeSpent >= timeout )  
			{
				printOut("timeout happeneded ... " + actTimeSpent);
				double Timeoutsecs = timeout / 1000;
				ddLine = "Timeout happened while establishing connection. Connection establishment time exceeded configured timeout value:"+Timeoutsecs+" secs";
				
				// The helper is interrupted first, then given a yield and about 50 ms to react,
				// before it is stopped outright.
				helper.interrupt();

			  	Thread.currentThread();
			  	Thread.yield();

			  	try
				{
					Thread.currentThread();
					Thread.sleep(50); // Preferably enough for a thread context switch
				}
				catch (Exception dummy)
				{
					;
				}

			  	helper.stop(); // Now stop it anyway, regardless of held resources
			  	
				return false;
			}
			
			long thisCpuTime = localTimeout;

			// Never wait past the remaining timeout
			if  (timeout - actTimeSpent < thisCpuTime) thisCpuTime = (timeout - actTimeSpent);
			
			localTimeout = thisCpuTime;
		  }

		// This path runs only if the slice length drops to zero or below; it repeats the same
		// interrupt-and-stop sequence as the timeout branch inside the loop.
		double Timeoutsecs = timeout / 1000;
		
		ddLine = "Timeout happened while establishing connection. Connection establishment time exceeded configured timeout value:"+Timeoutsecs+" secs";

		helper.interrupt();
		
		Thread.currentThread();
		Thread.yield();
		try
		  {
			Thread.currentThread(); // Preferably enough for a thread context switch
			Thread.sleep(50);
		  }
		catch (Exception dummy)
		  {
			;
		  }
		helper.stop(); // Now stop it anyway, regardless of held resources
		printOut(" timeout happeneded ... " + actTimeSpent);
		
		return false;
		
	}

	private void suspendForPeriod(long actualTimeInMilli)
	{
	    // Sleeps until endTime and sleeps again for whatever time is left after an early wake-up.
	    // Each sleep lasts at least EgAgentCommon.minimumSleep, so the method can overshoot by up
	    // to that amount.
	    long sleepTime = actualTimeInMilli;
	    long startTime = System.currentTimeMillis() ;
	    long endTime = startTime + sleepTime;

	    
	    while (sleepTime > 0)
	    {
	        if (sleepTime < EgAgentCommon.minimumSleep)
	            sleepTime = EgAgentCommon.minimumSleep;
	        try
	        {
	            Thread.sleep(sleepTime);
	        }catch(Exception e)
	        {
	        	// An interrupted or failed sleep is only logged, and the loop goes on until
	        	// endTime has passed.
	        	printOut("Error :" + e);
	        }
	        sleepTime = endTime - System.currentTimeMillis();
	    }
	}

	private double roundDouble(double origVal , int digits)
	{
		double myRoundedVal = 0.0;
		String myStr = "";
		if ( digits <= 0 )
	    {
	      // With zero or negative digits, the value is rounded half away from zero to a whole
	      // number.
	      myStr = ""+ (int)(origVal + (origVal > 0.0 ? 0.5 : -0.5));
	    }
		else
	    {
	      String minusPart = "";
	      if (origVal < 0.0)
	      {
	        minusPart += "-";
	        origVal = -origVal;
	      }
	      // Half of the last kept digit is added before truncating. For 3.14159 with 2 digits this
	      // gives 3.14659: the whole part is "3", the fraction is 0.14659, and 1.14659*100
	      // truncates to 114, so the result is "3.14".
	      double roundHalf = 0.5 * Math.pow(10.0, -digits);
	      origVal += roundHalf;
	      String lhsValue = "0";
	      if (origVal > 1.0)
	      {
	        double rhsValue = origVal;
	        lhsValue = ""+ (int)rhsValue;
	        origVal = rhsValue - (double)((int)rhsValue);
	      }
	      myStr = minusPart + lhsValue;
	      if (origVal > 0.0)
	      {
	        double rhsValue2 = origVal;
	        // Adding 1.0 before scaling keeps leading zeros. For 0.05 with 2 digits, 1.055*100
	        // truncates to 105, and dropping the first character gives "05", so the result is
	        // "0.05".
	        double fraction = rhsValue2 + 1.0;
	        fraction *= Math.pow(10.0, digits);
	        String rhsValueStr = ""+ (int)fraction;
	        String trimVal = rhsValueStr.substring(1);
	        myStr += "." + trimVal;
	      }
	      // A non-blank result from EgDbInfo.formatValue replaces the hand-built string; a null or
	      // blank result keeps that string.
	      String formatStr = EgDbInfo.formatValue(myStr);
	      if ( formatStr != null && formatStr.trim().length() != 0 )
	      {
	        myStr = formatStr;
	      }
	    }
	    Double formatDouble = new Double(myStr);
	    // A NaN result is reported as 0.0.
	    if (formatDouble.isNaN())
	    {
	    	formatDouble = 0.0;
	    }
	    return formatDouble;
	}
	
	public void freeTest()
	{
		// Swaps in a new empty detail list rather than clearing the old one, so a list already
		// handed out is left unchanged.
		racSqlNetAvaDDList = new ArrayList();
	}

}
