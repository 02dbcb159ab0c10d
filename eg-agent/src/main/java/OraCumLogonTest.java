/*
 * Reports how fast Oracle logons happen by reading the cumulative 'logons cumulative' counter from
 * v$sysstat and taking its difference from the value kept from the previous run. The constructor
 * reads and normalizes the credentials, the SID and the optional truststore settings, decrypting
 * the passwords. computeMeasures then builds SSL parameters and probes Data Guard and the database
 * version through ConnectionManager until that probe succeeds. It skips mounted non-primary Data
 * Guard databases, connects, runs the query and adds one measure. Because prevCount carries state
 * between calls, only repeated calls on the same instance can yield a rate.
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

public class OraCumLogonTest extends GenericTest {
    public String username	 = "";
    public String password	 = "";
    public String oraSid	 = "";

    /**
     * Counter value from the previous run. Any negative value, such as the initial -5, means there
     * is no usable baseline, so the next run reports -5 instead of a rate.
     */
    double prevCount         = -5;

    private boolean isOracle12c         = false;
    private boolean isCDB               = false;
    private boolean isMultitenantDb     = false;
    private boolean isDataguardEnabled  = false;
    /**
     * Stays true, so Data Guard and version probing repeat on every run, until a version list with
     * at least three entries is obtained.
     */
    private boolean isInitCheckNeeded   = true;
    private int msgLogCounter           = 0;
    private String isSSL                = "";
    private String trustStorePath       = "";
    private String trustStoreType       = "";
    private String trustStorePassword   = "";
    private boolean isSSLEnabled = false;
    
    final String EG_TIME_FORMAT  = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Shared by printOut; SimpleDateFormat is not thread-safe, so concurrent calls to printOut on
	 * one instance could garble timestamps.
	 */
	final SimpleDateFormat MY_SDF        = new SimpleDateFormat(EG_TIME_FORMAT);
	

    /**
     * Filled by computeMeasures when SSL is enabled and all three truststore values are present,
     * then handed to the SSL overloads of the ConnectionManager calls.
     */
    private Hashtable sslParametersHT = new Hashtable();

    // ---------------- Constructor --------------------------------------------------
    public OraCumLogonTest(String[] args)
    {
        super(args);

        setMeasureCount(1);			// we have just one measure

        // Falls back to the "user" parameter only when "username" is absent.
        username = getValueForParam("username");

        if (username == null) 
	        username = getValueForParam("user");

        password = getValueForParam("password");

        oraSid   = getValueForParam("info");
		
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; null or any other text disables SSL.
		if(isSSL != null && ( isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled = true;
		}
		else{
			isSSLEnabled = false;
		
		}
		
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";
		
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";
		
		
		trustStorePassword = getValueForParam("truststore_password");
		// "NULL" and "none" mean absent; any other value is stored encrypted and is decrypted here
		// with EgCrypt.
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = "";
		else 	
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);

        isNewDynamicInfoTest = true;

        // Only the username assignment depends on this check; the password normalization below
        // always runs.
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
            username = "";

            if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
                password = "";
            else
                password = EgCrypt.decrypt(password);

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";

        // The normalized SID, possibly empty, is also passed to the base class.
        setSid(oraSid);
    }

    public void printOut(String msg)
	{
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg);
	}
	
    // ---------------- computeMeasures() --------------------------------------------------
    /**
     * This function is mandatory and is the heart of the test.
     *
     * It is called every time the test actual reading happen.
     * For the OraCumLogonTest, it reports the rate of cumulative logons since the previous run.
     *
     */

    public void computeMeasures(Hashtable measureTable)
    {
		
		if(isSSLEnabled) {
            printOut("SSL enabled");
			// All three truststore values must be non-blank to build the TCPS descriptor, which
			// uses oraSid as SERVICE_NAME rather than as a SID.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
				String protocol = "tcps";
				String hostName = targetHost;
				String port 	= portNo;
				String serviceName = oraSid;
				
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
        if(isInitCheckNeeded) {

			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName,sslParametersHT);
			}
			else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);
			}
			ArrayList<Object> versionList = new ArrayList<Object>();

			// Keyed by reportingName:oraSid. Index 0 is the Integer major version, index 1 the CDB
			// flag and index 2 the multitenant flag, so fewer than three entries counts as a
			// failed probe.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			if (versionList != null && versionList.size() > 2) {
	            int version = (Integer) versionList.get(0);
	            String isCDBEnable = (String)versionList.get(1);
	            if (isCDBEnable.equalsIgnoreCase("true"))
	                isCDB = true;

	            if(version >= 12){
	                isOracle12c = true;
	                String isMultitenant = (String)versionList.get(2);
	                if (isMultitenant.equalsIgnoreCase("true")) {
	                    isMultitenantDb = true;
	                }
	            }
				isInitCheckNeeded = false;
			}
			else {
				// Throttles the log to the first failure and then every sixth. Call 1 sees 0,
				// logs, resets and increments to 1. Calls 2 to 6 see 1 to 5 and stay silent. Call
				// 7 sees 6 and logs again.
				if (msgLogCounter > 5 || msgLogCounter == 0) {
	                logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList, "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo+ " SID :" +oraSid);
	                msgLogCounter = 0;
	            }
	            msgLogCounter++;
			}
        }
        //If Dataguard is enabled this test will not be run on secondary node
        if(isDataguardEnabled){
            Hashtable<String,ArrayList<String>> dsDgstatusht = new Hashtable<String,ArrayList<String>>();
			if(isSSLEnabled){
				dsDgstatusht = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug,reportingName,sslParametersHT);
			}
			else{
				dsDgstatusht = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug,reportingName);
			}
            if(dsDgstatusht == null || dsDgstatusht.size() == 0)
                return;
            // Index 2 holds the database role and index 3 the open mode. A missing or empty entry
            // ends the run without adding a measure.
            ArrayList<String> dgList = dsDgstatusht.get(reportingName+":"+oraSid);
            if(dgList == null || dgList.size() <= 0)
                return;
            String databaseRole= dgList.get(2);
            String openMode= dgList.get(3);
            // Skip a non-primary database that is only mounted.
            if(!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
                return;
        }

        Connection conn = null;
		Statement stmt = null;
		ResultSet rset = null;
        ArrayList<String> keys = new ArrayList<String>();

        String queryStmt = "select value as count_in_number from v$sysstat where lower(name) ='logons cumulative'";  
        System.out.println("OraCumLogonTest===>       queryStmt \t" + queryStmt );
        Hashtable<String, String> ht = new Hashtable<String, String>();

        try {
            // A multitenant database that is not the CDB root gets a service connection; every
            // other case uses getConnection.
            if (isMultitenantDb && !isCDB) {
				if(isSSLEnabled){
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password,debug,sslParametersHT);
				}
				else{
					conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password,debug);
				}
            }
            else {
					if(isSSLEnabled){
						conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password,debug,sslParametersHT);
					}
					else{
						conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password,debug);
					}
            }

            // Returning here still runs the finally block, whose close helpers ignore nulls.
            if (conn == null) {
                logToErrorFile("Error  :", entity, "Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                return;
            }

			try {
				stmt = conn.createStatement();
			} catch(Exception ex) {	
				logToErrorFile("Error :" , "OraCumLogonTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
				ex.printStackTrace();
				closeConn(conn); // closing the connection
				return;
			}
			
            rset = stmt.executeQuery(queryStmt);
			String tmpCount= "";			
			double tmpPrevCount = 0;
			double countValue = 0;

			ArrayList<Object> newValues = new ArrayList<Object>();
			
			if(rset == null) System.out.println("OraCumLogonTest===>      rset==null     ");
			
			// Only the last row's value survives. With no rows, tmpCount stays empty, and the run
			// reports 0 and clears the baseline to -5.
			while (rset.next()) {
				tmpCount = rset.getString("count_in_number");
				System.out.println("OraCumLogonTest===>      tmpCount   \t" + tmpCount);	
			}
			
			// Resources are closed early and closed again in finally. For JDBC objects, closing
			// one that is already closed is a no-op.
			closeRset(rset);
			closeStmt(stmt);
			closeConn(conn);
            try {
               if (tmpCount == null || tmpCount.trim().length() == 0) {
                   countValue = -5;
                   prevCount = -5;
               } else {

                   try {
                       countValue = Double.parseDouble(tmpCount);
                   }
                   catch(Exception ex) {
                       countValue = -5;
                   }

				   // A drop in the counter, as after an instance restart, gives -5 rather than a
				   // negative rate. For example, prevCount 1000 and countValue 200 report -5. A
				   // parse failure sets countValue to -5, which also takes this branch.
				   if (prevCount < 0 || countValue < prevCount )
                   tmpPrevCount = -5;
				   else   
                   tmpPrevCount = countValue - prevCount;
               }
               // Only positive deltas are divided by timeSinceLastTest; 0 and -5 pass through
               // unchanged. For example, prevCount 1000, countValue 1300 and timeSinceLastTest 300
               // give 300/300 = 1.0.
               if(tmpPrevCount > 0)
            		tmpPrevCount = tmpPrevCount/this.timeSinceLastTest;
               
            } catch(Exception ex) {
                ex.printStackTrace();
                countValue = -5;
                prevCount = -5;
            }
            // The new baseline is stored even when it is -5, so the run after a bad reading also
            // reports -5.
            prevCount = countValue;

           ArrayList<Object> mValues = new ArrayList<Object>();

           // The single measure value matches setMeasureCount(1) in the constructor.
           Double countDouble = new Double(tmpPrevCount);
           mValues.add(countDouble);
           addNewMeasure(mValues);


		} catch (SQLException ex) {
            logToErrorFile("ERROR : [OraCumLogonTest] compute Measure()" ,"Could not connect to the database targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
            System.out.println("OraCumLogonTest==>  "+"Could not connect to the database: " + ex.getMessage());
        }
		catch(Exception ex) {
			logToErrorFile("ERROR : [OraCumLogonTest] compute Measure()" ,"Exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid, ex.toString());
		}
		finally	{
			try {
				closeRset(rset);
				closeStmt(stmt);
				closeConn(conn);
			} catch(Exception fex) {
				fex.printStackTrace();
			}
		}
    }

	/**
	 * Swallows any close exception. Assigning null to the parameter does not affect the caller's
	 * variable.
	 */
	void closeRset(ResultSet rset) {
		try {
			if(rset != null) rset.close();
			rset = null;
		} catch(Exception ex) {
			rset = null;
				
		}
			
	}
	
	void closeStmt(Statement stmt) {
		try {
			if(stmt != null) stmt.close();
			stmt = null;
		} catch(Exception ex) {
			stmt = null;
				
		}
			
	}
	
	void closeConn(Connection conn) {
		try {
			if(conn != null) conn.close();
			conn = null;
		} catch(Exception ex) {
			conn = null;
				
		}
			
	}
	
    public static void main(String[] args)
    {
		// Runs a single cycle, so with no baseline it can only report -5 or 0.
		new OraCumLogonTest(args).computeMeasures(new Hashtable());
    }

}
