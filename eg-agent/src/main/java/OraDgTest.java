/*
 * Monitors the Data Guard state of one Oracle database and reports it as four numeric measures
 * each run. The constructor reads and normalizes connection and trust store parameters.
 * computeMeasures first checks once, through ConnectionManager, whether Data Guard is available
 * and which version the database runs. It then fetches the status row, maps its role and open mode
 * strings to numbers, and compares the role with the previous run's. The previous role and open
 * mode are held in fields between runs, and ddDataGuardList collects role change records for the
 * current run.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraDgTest extends GenericTest
{

    private String oraSid = "";
    private String username = "";
    private String password = "";

    /**
     * Shared by all instances and loaded from EgTesterInfo only while it is still empty; sync0 is
     * the lock for that one-time load.
     */
    private static String fieldSep = new String("");  //Setting separator for DD info like logs and trace data
    private static String sync0 = new String("x");

    /**
     * Holds one entry per role change seen in the current run, built from fields joined by
     * fieldSep; it is replaced at the start of each measured run and in freeTest.
     */
    public ArrayList ddDataGuardList = new ArrayList();
    private String prevDbRole = "";
    private String prevDbOpenMode = "";
    private boolean isDataguardEnabled = false;

    /**
     * Throttles the "not Data guard enabled" log entry; msgLogCounter1 does the same for the
     * version lookup failure.
     */
    private int msgLogCounter = 0 ;
    
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;
    /**
     * Stays true until a version lookup succeeds, so the availability and version checks repeat on
     * every run until then.
     */
    private boolean isInitCheckNeeded = true;
    
    public boolean isOracleOnCloud = false;
    private int msgLogCounter1 = 0;
    
    private String isSSL="";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled in computeMeasures only when SSL is on and all three trust store values are
	 * non-blank; both ConnectionManager calls get it whenever SSL is on.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
    public OraDgTest(String[] args)
    {
        super(args);

        // set measure count i.e. number of measures to be fetched/returned in every Run
        setMeasureCount(measureCount);

        // Each parameter falls back to an alternative name, and "NULL" or "none" in any casing is
        // treated as empty below.
        username = getValueForParam("username");
        if(username == null){
        	username = getValueForParam("user");
        }
        password = getValueForParam("password");
        oraSid =  getValueForParam("info");
        if(oraSid == null ){
        	oraSid = getValueForParam("oracle_sid");
        }
        String cloudHosted =getValueForParam("cloud_hosted");
        isSSL = getValueForParam("ssl");
        
        // Accepts true, yes, T or Y in any casing; any other value, or no value, leaves SSL off.
        if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") ||
    			 isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
        	isSSLEnabled=true;
        } else {
        	isSSLEnabled=false;
        }
        
		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")|| trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
        
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")|| trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		
		trustStorePassword =  getValueForParam("truststore_password"); 
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		} else {
			// Stored values are decrypted here, but only when a real value was given, so an empty
			// password stays empty.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
         
        if (username == null || username.equalsIgnoreCase("NULL")|| username.equalsIgnoreCase("none")) {
            username = "";
        }

        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        } else {
            password = EgCrypt.decrypt(password);
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        
        if ((cloudHosted != null) && (cloudHosted.trim().equalsIgnoreCase("true") || cloudHosted.trim().equalsIgnoreCase("yes") || cloudHosted.trim().equalsIgnoreCase("y")) ) {
        	isOracleOnCloud = true;
        }
        
        // For cloud-hosted databases the SID is not passed on through setSid, though oraSid is
        // still used for connections and lookup keys.
        if (!isOracleOnCloud) {
        	setSid(oraSid);
        }

        isNewDynamicInfoTest = true;

        // Double-checked so that concurrent constructors load the separator at most once; the
        // second check inside the lock catches a load done by another thread while this one
        // waited.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                	fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
        
        // need to get agentless events and agentless trace data
        needAgentlessDD = true;
    }

    /**
     * Writes a debug line to standard output stamped with the current time, reporting name and
     * entity.
     */
    public void printOut(String msg) {
    	System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
    }
    
    /**
     * Runs one measurement cycle, returning early with no measure when Data Guard is unavailable,
     * no status comes back, or the status list is empty. Otherwise it adds one measure of four
     * values: Data Guard status flag, role code, open mode code and role change flag.
     */
    public void computeMeasures(Hashtable measureTable)
    {        	
    	if(isSSLEnabled) {
    		printOut("SSL enabled");
    		if (trustStorePath.trim().length() > 0 	&& trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
    			// building url using tcps protocol
    			String protocolTcps = "tcps";
    			String hostTcps = targetHost;
    			String portTcps = portNo;
    			String serviceTcps = oraSid;
    			// Builds a thin-driver descriptor URL using the tcps protocol with targetHost,
    			// portNo and oraSid as the service name.
    			String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolTcps+")(HOST="+hostTcps+")(PORT="+portTcps+"))(CONNECT_DATA=(SERVICE_NAME="+serviceTcps+")))";
    			String isSslEnabled = "True";
    			sslParametersHT.put("isSSLEnabled", isSslEnabled);
    			sslParametersHT.put("urlWithSSL", urlWithSSL);
    			sslParametersHT.put("trustStorePath", trustStorePath);
    			sslParametersHT.put("trustStoreType", trustStoreType);
    			sslParametersHT.put("trustStorePassword", trustStorePassword);
    			sslParametersHT.put("egReportName", reportingName);
    			sslParametersHT.put("eGTestName", entity);

    		} else {
    			printOut("Please provide valid key store details");
    		}
    	} else {
    		printOut("SSL is not enabled");
    	}
    	
    	if (isInitCheckNeeded) {
    		if(isSSLEnabled) {
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName, sslParametersHT);
    		} else {
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName);
    		}
    		ArrayList versionList =new ArrayList();
    		versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
    		// The list must have more than two entries: index 0 is the integer version, index 1
    		// the CDB flag and index 2 the multitenant flag, the last read only for version 12 and
    		// above.
    		if (versionList != null &&  versionList.size()>2) {
    			int version  = (Integer) versionList.get(0);
    			if (((String)versionList.get(1)).equalsIgnoreCase("true")) {
    				isCDB = true;
    			}
    			if (version >= 12) {
    				isOracle12c =true;
    				if (((String)versionList.get(2)).equalsIgnoreCase("true")) {
    					isMultitenantDb = true;
    				}
    			}
    			isInitCheckNeeded = false;
    		} else {
    			// Logs on the first failure and then once every six runs: the counter goes 0
    			// (log), 1 to 5 (silent), 6 (log, reset to 0, then 1).
    			if ( msgLogCounter1 > 5 || msgLogCounter1 == 0) {
    				logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"+ versionList , "targetHost:" + this.targetHost + " reportingName :" + reportingName+" Port :"+ this.portNo + " SID :" + this.oraSid);
    				msgLogCounter1 = 0;
    			}
    			msgLogCounter1++;
    		}
    	}
    	if (!isDataguardEnabled) {
    		// Logs on the first run and then once every four runs, because the counter is reset to
    		// 0 after logging and incremented before returning.
    		if ( msgLogCounter > 3 || msgLogCounter == 0) {
    			logToErrorFile("INFO","OraDgTest will run only for  Data guard enabled Oracle database  ", "targetHost:" + this.targetHost + " reportingName :" + reportingName+" Port :"+ this.portNo + " SID :" + this.oraSid);
    			msgLogCounter = 0;
    		}
    		msgLogCounter++;
    		return;
    	}
        // reset data guard list
        ddDataGuardList = new ArrayList();
        
        ArrayList beansList = new ArrayList();
        
    	String strDataguardStatus = "";
        String strDatabaseName    = "";
        String strDatabaseRole    = "";
        String strDatabaseOpenMode= "";

        double valueDatagard = 0;
        // -5 remains when the role or open mode string matches none of the known values below.
        double valueDatabaseRole = -5;
        double valueDatabaseOpenMode= -5;
        double valueDatabaseRoleChangeCheck = 0;
        
		ArrayList<Double> tempList = new ArrayList();

    	Hashtable resultHT = new Hashtable();
    	
    	if( isSSLEnabled ){
    		resultHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug,reportingName,sslParametersHT);
    	}else{
    		resultHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug,reportingName);
    	}
    	
		if( resultHT == null || resultHT.size() == 0 ) {
			return ;
		}
		
		// Results are keyed by reportingName and oraSid joined by a colon; the list must hold at
		// least four entries: status, database name, role, open mode.
		ArrayList statusList = (ArrayList)resultHT.get(reportingName+":"+oraSid);
		if( statusList != null && statusList.size() > 0 )
		{
			strDataguardStatus = (String)statusList.get(0);
			strDatabaseName    = (String)statusList.get(1);
			strDatabaseRole    = (String)statusList.get(2);
			strDatabaseOpenMode= (String)statusList.get(3);
		}
		else
		{
			return;
		}
		
        try {
        	// A status of "NONE" is reported as 1 and any other status as 0.
        	if (strDataguardStatus.equalsIgnoreCase("NONE")) {
        		valueDatagard = 1;
        	}
        	       	
//          Data guard summary: map database role to a numeric value
        	if (strDatabaseRole.equalsIgnoreCase("PRIMARY") ) {
        		valueDatabaseRole = 0;
        	} else if (strDatabaseRole.equalsIgnoreCase("PHYSICAL STANDBY")) {
        		valueDatabaseRole = 1;
        	} else if (strDatabaseRole.equalsIgnoreCase("LOGICAL STANDBY")) {
        		valueDatabaseRole = 2;
        	} else if (strDatabaseRole.equalsIgnoreCase("SNAPSHOT STANDBY")) {
        		valueDatabaseRole = 3;
        	} 
        	
        	        	
//          Map open mode to a numeric value
        	if (strDatabaseOpenMode.equalsIgnoreCase("MOUNTED") ) {
        		valueDatabaseOpenMode = 0;
        	} else if (strDatabaseOpenMode.equalsIgnoreCase("READ WRITE")) {
        		valueDatabaseOpenMode = 1;
        	} else if (strDatabaseOpenMode.equalsIgnoreCase("READ ONLY")) {
        		valueDatabaseOpenMode = 2;
        	} else if (strDatabaseOpenMode.equalsIgnoreCase("READ ONLY WITH APPLY")) {
        		valueDatabaseOpenMode = 3;
        	} 
        	
        	// No change is reported on the first successful run because prevDbRole starts empty.
        	// For example, PRIMARY then PHYSICAL STANDBY gives a change flag of 1 and one list
        	// entry.
        	if (prevDbRole != null && prevDbRole.length()>0 && !strDatabaseRole.equalsIgnoreCase(prevDbRole)) {
        		valueDatabaseRoleChangeCheck = 1;
        		String             oldMode           = "";
        		String             reason            = "";
                String             roleChangedTime   = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));

        		// The record holds the database name, previous open mode, current open mode and
        		// the time of detection, in that order.
        		String dgRoleChangeDD=strDatabaseName + fieldSep + prevDbOpenMode + fieldSep + strDatabaseOpenMode + fieldSep + roleChangedTime;
        		ddDataGuardList.add(dgRoleChangeDD);
        	}
        	
        	// Saved after the comparison so the next run compares against this run's values.
        	prevDbRole = strDatabaseRole;
        	prevDbOpenMode = strDatabaseOpenMode;
        
        	// The order of these four values must match the measure order expected by
        	// addNewMeasure; e.g. status NONE, PHYSICAL STANDBY, READ ONLY WITH APPLY, no change
        	// gives 1, 1, 3, 0.
        	tempList.add(new Double(valueDatagard));
        	tempList.add(new Double(valueDatabaseRole));
        	tempList.add(new Double(valueDatabaseOpenMode));
        	tempList.add(new Double(valueDatabaseRoleChangeCheck));
        
        	addNewMeasure(tempList);
        	
        } catch (Exception ex) {
        	ex.printStackTrace();
			logToErrorFile("Error  :",entity + " ComputeMeasures() exception while uploading targetHost:" + this.targetHost + " reportingName :" + reportingName+" Port :"+ this.portNo + " SID :" + this.oraSid,ex.toString());
        }
        
    }
    
    /**
     * Closes a result set if present and ignores any exception from close.
     */
    private void closeRs(ResultSet resultset)
    {
        if(resultset != null)
            try
            {
                resultset.close();
                resultset = null;
            }
            catch(Exception exception) { }
    }

    /**
     * Closes a statement if present, printing the stack trace of any failure instead of passing it
     * on.
     */
    private void closeStmt(Statement statement)
    {
        if(statement != null)
            try
            {
                statement.close();
                statement = null;
            }
            catch(Exception exception)
            {
                exception.printStackTrace();
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
    }

    /**
     * Closes a connection if present, printing the stack trace of any failure instead of passing
     * it on.
     */
    private void closeConn(Connection connection)
    {
        if(connection != null)
            try
            {
                connection.close();
                connection = null;
            }
            catch(Exception exception)
            {
            	exception.printStackTrace();
            }
            catch(Throwable throwable)
            {
                throwable.printStackTrace();
            }
    }

    /**
     * Clears the role change records so they are not reported again.
     */
    public void freeTest()
    {
    	ddDataGuardList = new ArrayList();
    }

    /**
     * Builds the test from command line arguments and runs a single cycle with an empty measure
     * table.
     */
    public static void main(String argv[])
    {
        OraDgTest oradgtest = new OraDgTest(argv);
        
        Hashtable OracleCheck = new Hashtable();
        oradgtest.computeMeasures(OracleCheck);
    }

}
