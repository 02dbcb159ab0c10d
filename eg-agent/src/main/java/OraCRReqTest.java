/*
 * Samples an Oracle cluster's gv$sysstat for each instance's global-cache consistent-read block
 * receive time and blocks-received count, and reports the average receive time per block over each
 * sampling interval. The constructor reads the parameters, turns "NULL", "none" or missing values
 * into defaults and decrypts passwords. computeMeasures opens a connection, plain or TCPS with
 * truststore settings, and reads both counters per instance. It then compares them with the
 * snapshots kept from the previous call, so the first call only stores a baseline. When there is
 * no connection or an exception is raised, the names recorded in prevInfoList receive -1 values;
 * main repeats the cycle every three seconds.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraCRReqTest extends GenericTest
{
	public String           username            = "";
	public String           password            = "";
	public String           oraSid              = "";
	private boolean                service             = true;
	private    String               serviceName         = "";
	/**
	 * Receive-time snapshot from the previous successful query, keyed by the instance label such
	 * as "DB0" followed by inst_id; it is replaced wholesale after each query.
	 */
	private    Hashtable            prevBlkRcvdTime_ht  = new Hashtable();
	private    Hashtable            prevBlksRcvdCnt_ht  = new Hashtable();
	private    static final double  DEFAULT_MINUS_ONE   = -1D;
	/**
	 * Names that received a measure in the latest cycle; failure paths use it to emit -1 rows for
	 * the same names.
	 */
	private    ArrayList            prevInfoList        = new ArrayList();
    private String isSSL ="";
    private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT               =  "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF             =  new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Kept across calls, so its entries are overwritten on each SSL cycle rather than rebuilt, and
	 * they stay in place when the truststore details are incomplete.
	 */
	private Hashtable sslParametersHT 		   = new Hashtable();

	public OraCRReqTest(String[] args)
	{
		super(args);
		setMeasureCount(measureCount);
		username = getValueForParam("username");
		if (username == null)
			username = getValueForParam("user");
		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");



		isSSL=getValueForParam("ssl");
		// The SSL flag is set only for "true", "yes", "T" or "Y" in any case; anything else,
		// including a missing value, leaves it off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled = true;
		}else {
			isSSLEnabled = false;
		}

		trustStorePath = getValueForParam("truststore_path");
		// Truststore fields share one rule: null, "NULL" or "none" become an empty string, which
		// the SSL check in computeMeasures treats as absent.
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none") ) {
			trustStorePath = "";
		}

		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none") ) {
			trustStoreType = "";
		}

		trustStorePassword = getValueForParam("truststore_password");
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none") ) {
			trustStorePassword = "";
		}else {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
      // Empty values are normalised here too, and the password is decrypted only when a real value
      // remains.
      if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") || username.length() == 0)
			username   = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") || password.length() == 0)
			password   = "";
		else
			password = EgCrypt.decrypt(password);
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0 )
			oraSid     = "";
		// A blank service name switches the connection to SID mode; the serviceName field itself
		// keeps its raw value.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
			service    = false;
		String debugMode = getValueForParam("debug");
		if(debugMode == null)
			debug = false;
		// When the debug parameter is present but is neither "true" nor "yes", debug keeps
		// whatever value it already had.
		if(debugMode != null && ( debugMode.equalsIgnoreCase("true") || debugMode.equalsIgnoreCase("yes") ) )
			debug = true;
	}
        public void printOut(String msg) {
                System.out.println(" >> [ "+ MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
        }

	public void computeMeasures(Hashtable measureTable)
	{

        if (isSSLEnabled) {
            printOut("SSL enabled");

            // The TCPS URL and truststore entries are stored only when all three truststore fields
            // are non-blank. Otherwise the SSL connection call below still receives the map, with
            // its earlier contents, which are empty on a first run.
            if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {

                String protocol = "tcps";
				String host = targetHost;
				String port = portNo;
				// This local password holds the SID or service name placed in CONNECT_DATA; it
				// shadows the password field only inside this block.
				String password = oraSid;

				String username = "";
				String sid = "";

				String sslCFUrl = "";

				if (service) {
					password = serviceName;
					sslCFUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + password + ")))";
				} else {
					password = oraSid;
					sslCFUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SID=" + password + ")))";
				}

				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", sslCFUrl);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName",entity);

            } else {
                printOut("Please provide valid key store details");
            }
        } else {
            printOut("SSL is not enabled");
        }

		Connection                   connection = null;
		Statement                    statement            = null;
		ResultSet                    resultSet              = null;
		// Each instance yields up to two rows, one per statistic name, and the concatenated label
		// becomes both the hashtable key and the measure name.
		String                       queryStmt            = "select 'DB0'||inst_id as Instance, name, value from gv$sysstat where LOWER(name) in('gc cr block receive time','gc cr blocks received') order by 1";

		if(debug)
			printOut("OraCRReqTest===>         queryStmt    \t"+queryStmt);

		try
		{
			printOut("OraCRReqTest before getting connection:"+new Date());
				if(isSSLEnabled){
					connection = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName,username, password, debug, sslParametersHT);
				}else{
					connection = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName,username, password, debug);
				}
				if (connection == null) {
					logToErrorFile("Error :", entity, " Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid+" serviceName:"+serviceName);
					// No connection means no new data, so every measure of each name reported last
					// time is set to -1 and the previous snapshots are left unchanged.
					for (int i = 0; i < prevInfoList.size(); i++) {
						ArrayList measureList = new ArrayList();
						String name = (String) prevInfoList.get(i);

						for (int j = 0; j < measureCount; j++) {
							measureList.add(new Double(DEFAULT_MINUS_ONE));
						}
						printOut("Adding MeasureList :" + measureList);
						addNewMeasure(name, measureList);
					}
					return;
				}
				printOut("OraCRReqTest connection established:"+new Date());

				try {
						statement = connection.createStatement();
				} catch (java.lang.Exception e) {
						e.printStackTrace();
						logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + targetHost  + " reportingName :" + reportingName+ " Port :" + portNo + " SID :" + oraSid+" serviceName:"+serviceName, e.toString());
						closeConn(connection);
						// The rethrow sends control to the outer catch, which emits the same -1
						// rows; the finally block closes the connection again.
						throw e;
				}
				printOut("OraCRReqTest statement is created:"+new Date());
				resultSet = statement.executeQuery(queryStmt);
				Hashtable          blksRcvdCnt_ht   = new Hashtable(); // blocks received count
				Hashtable          blkRcvdTime_ht   = new Hashtable();
				String             instance	    = "";
				String		   name		= "";
				String             value	  = "";
				double      value_dbl              = 0.0;
				while(resultSet.next())
				{
					instance = resultSet.getString("Instance");
					name     = resultSet.getString("NAME");
					value    = resultSet.getString("VALUE");

					if (value != null && value.length() != 0 )
                    {
						value_dbl = Double.parseDouble(value);
                    }

                    // The exact lowercase names are compared here. Rows are routed by name into
                    // the count table or the time table, so both tables are keyed by the same
                    // instance labels.
                    if("gc cr blocks received".equals(name))
					{
						blksRcvdCnt_ht.put(instance, new Double(value_dbl));
					}
					else if("gc cr block receive time".equals(name))
					{
						blkRcvdTime_ht.put(instance, new Double(value_dbl));
					}
				}
				if(debug)
				{
					printOut("blksRcvdCnt_ht    :"+blksRcvdCnt_ht);
					printOut("blkRcvdTime_ht    :"+blkRcvdTime_ht);
				}
				// The list is rebuilt so that only instances measured in this cycle are marked as
				// failed on a later error.
				prevInfoList = new ArrayList();
				closeRset(resultSet);
				closeStmt(statement);
                    // The finally block closes these again; JDBC close on an already closed object
                    // has no effect.
                    closeConn(connection);
				if(blksRcvdCnt_ht != null && blksRcvdCnt_ht.size() > 0 && blkRcvdTime_ht != null && blkRcvdTime_ht.size() > 0)
				{
					Enumeration keys = blksRcvdCnt_ht.keys();
					while(keys.hasMoreElements())
					{
						String key = (String)keys.nextElement();
						double avgTimeVal 	= 0.0D;
						double prevAvgVal 	= 0.0D;
						double currAvgVal 	= 0.0D;
						double prevTimRcvd 	    = 0.0D;
						double currTimRcvd 	    = 0.0D;
						double prevCountRcvd   = 0.0D;
						double currCountRcvd    = 0.0D;

						// On the first call the previous tables are empty, so nothing is emitted.
						// An instance missing from the previous snapshot reads as 0 through
						// getDoubleValue, so its first average spans the whole cumulative
						// counters.
						if(prevBlkRcvdTime_ht != null && prevBlkRcvdTime_ht.size() > 0 && prevBlksRcvdCnt_ht != null && prevBlksRcvdCnt_ht.size() > 0 && key != null)
						{
							// get previous block received time and count
							Double prevTimRcvdD    		    = (Double)prevBlkRcvdTime_ht.get(key);
							Double prevCountRcvdD    		= (Double)prevBlksRcvdCnt_ht.get(key);

							prevTimRcvd 		= getDoubleValue(prevTimRcvdD);
							prevCountRcvd 		= getDoubleValue(prevCountRcvdD);

							// get current block received time and count
							Double currTimeRcvdD    			= (Double)blkRcvdTime_ht.get(key);
							Double currCountRcvdD    		    = (Double)blksRcvdCnt_ht.get(key);

							currTimRcvd 		= getDoubleValue(currTimeRcvdD);
							currCountRcvd 		= getDoubleValue(currCountRcvdD);

							double timeDiff 					= getDiff(currTimRcvd,prevTimRcvd);
							double countDiff 				= getDiff(currCountRcvd,prevCountRcvd);

                            // Example: previous time 1000 and count 200, current time 1300 and
                            // count 260, giving 300 / 60 = 5.0. When no blocks arrived, or the
                            // count went backwards and getDiff returned -5, the average stays 0.
                            if(countDiff > 0) {
                                currAvgVal = timeDiff / countDiff;
                            }
							ArrayList measureList = new ArrayList();

							measureList.add(new Double(currAvgVal));

							if(debug){
								printOut("MeasureList    :"+measureList);
							}

                            printOut("MeasureList    :"+measureList+" CurrentTime:"+new Date());
							addNewMeasure(key, measureList);
                            prevInfoList.add(key);

						}
					}
				}
				// The swap happens after every successful query, even when nothing was emitted. An
				// exception before this point keeps the older baseline for the next call.
				prevBlkRcvdTime_ht = blkRcvdTime_ht;
				prevBlksRcvdCnt_ht = blksRcvdCnt_ht;

		}catch (Exception exception){
			logToErrorFile("[OraCRReqTest] compute Measure()", "Exception while uploading ",exception.toString());
			exception.printStackTrace();
			for(int i=0;i<prevInfoList.size();i++)
			{
				ArrayList measureList = new ArrayList();
				String name= (String)prevInfoList.get(i);

				for(int j=0;j<measureCount;j++)
					measureList.add(new Double(DEFAULT_MINUS_ONE));
				printOut("Adding MeasureList :"+measureList);
				addNewMeasure(name, measureList);
			}
		}finally{
			try{
				closeRset(resultSet);
				closeStmt(statement);
				closeConn(connection);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	/**
	 * Maps a missing hashtable entry to 0 so that absent instances can still be subtracted.
	 */
	private double getDoubleValue(Double value){
		double result = 0.0;
		if (value != null)
			result = value.doubleValue();
		return result;
	}
	// Returns -5 when either value is negative or the counter went backwards
	private double getDiff(double currValue, double prevValue){
		double result = -5.0;
		if ( currValue >= 0 && prevValue >= 0 ){
			if ( currValue >= prevValue )
				result = currValue - prevValue;
		}
		return result;
	}

	/**
	 * Close failures are swallowed so that cleanup never interrupts the caller. Clearing the
	 * parameter only affects this local copy.
	 */
	void closeRset(ResultSet resultSet){
		try{
			if(resultSet != null){
				resultSet.close();
			}
			resultSet = null;
		}catch(Exception ignored){
			resultSet = null;
		}
	}

	/**
	 * Same pattern as closeRset: a null statement is skipped and close errors are ignored.
	 */
	void closeStmt(Statement statement){
		try{
			if(statement != null){
				statement.close();
			}
			statement = null;
		}catch(Exception ignored){
			statement = null;
		}
	}

    /**
     * Same pattern again: a null connection is skipped and errors during close are ignored.
     */
    void closeConn(Connection connection){
        try{
            if(connection != null){
                connection.close();
            }
            connection = null;
        }catch(Exception ignored){
            connection = null;
        }
    }

	public static void main(String[] args)
	{
		OraCRReqTest oraCRReqTest = new OraCRReqTest(args);
		int i=0;
		// The loop never ends. Each pass waits three seconds, so from the second call on every
		// pass yields an interval average.
		while(true){
			i++;
			try{
			Thread.sleep(3000);
			}catch(Exception exception){}
			oraCRReqTest.computeMeasures( new Hashtable());


		}
	}
}
