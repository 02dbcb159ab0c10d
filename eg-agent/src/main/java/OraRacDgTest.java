/*
 * Checks an Oracle RAC database over JDBC for Data Guard, optionally through a TCPS connect
 * descriptor, and reports role measures for each instance plus a summary row. The constructor
 * reads and normalises the connection parameters. computeMeasures then asks ConnectionManager
 * whether Data Guard is on, fetches per-instance rows grouped by reporting name and SID or
 * service, and adds one measure list per instance and one under "Summary". Roles seen in one call
 * are kept in prevDbRoleHT for the next call, and role changes are written to ddDataGuardHT, which
 * OraRacDgTest_DD reads and freeTest clears.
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

public class OraRacDgTest extends GenericTest {

    private String oraSid = "";
    private String username = "";
    private String password = "";
    /**
     * Shared by every instance of the test; filled once from the agent's DD separator by the
     * constructor and used to join the fields of each role-change record.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object guarding the one-time fill of fieldSep.
     */
    private static String sync0 = new String("x");
    /**
     * Role-change detail lines keyed by instance map key; each key holds a one-element list that
     * is replaced on every new change, and OraRacDgTest_DD.Status_dd looks it up by its info value
     * minus the leading "+".
     */
    public Hashtable ddDataGuardHT = new Hashtable();
    private String        prevDbRole   = "";

    /**
     * Role of each instance from the previous call, so a later call can spot a change; it lives as
     * long as this object.
     */
    private Hashtable   prevDbRoleHT = new Hashtable();

    private boolean    isDataguardEnabled  = false;
    
    /**
     * Counts consecutive calls that found Data Guard off, to throttle the INFO log entry.
     */
    private int          msgLogCounter  = 0;
    private String serviceName  = "";
    /**
     * True when a service name is configured; selects SERVICE_NAME over SID in the URL and in the
     * result lookup key.
     */
    private boolean service = true;
    
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * SSL settings handed to ConnectionManager; kept as a field, so entries from an earlier call
     * stay until overwritten.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /* Value reported for measures this test does not compute */
    private static final double LAG_DEFAULT_VALUE = -5;

    /* Data Guard role value when no known role has been seen */
    private static final double ROLE_DEFAULT_VALUE = -5;


    public OraRacDgTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        // Each lookup falls back to an alternate parameter name: user for username, orasid for
        // info.
        username = getValueForParam("username");
        if (username == null)
            username = getValueForParam("user");

        password = getValueForParam("password");

        oraSid = getValueForParam("info");
        if(oraSid == null)
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
            username = "";
        // A real password arrives encrypted and is decrypted here; NULL or none, in any case, mean
        // no password.
        if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
            password = "";
        }
        else {
            password = EgCrypt.decrypt(password);
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";

        // Service mode is off when the service name is missing, empty, NULL or none, and the SID
        // is used instead.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
       		service = false;
        
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; anything else, including a missing value, leaves
		// SSL off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")  || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") )) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		
        trustStorePath = getValueForParam("truststore_path");
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
        	trustStorePath = "";

        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")|| trustStoreType.equalsIgnoreCase("none"))
        	trustStoreType = "";

        trustStorePassword = getValueForParam("truststore_password");
        // The truststore password is treated like the database password: blanked for NULL or none,
        // decrypted otherwise.
        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
        }
        else {
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        // Double-checked so only a constructor that still sees an empty separator takes the lock;
        // once filled, later instances skip it.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo eg = new EgTesterInfo("agent");
                    fieldSep = eg.getDDSeparator1();
                }
            }
        }
        needAgentlessDD = true;

    }

    public void computeMeasures(Hashtable measureTable) {

        if (isSSLEnabled) {
			printOut("SSL enabled");
			// All three truststore settings must be non-blank for the parameter table to be
			// filled; otherwise it is left as it was.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {
				String protocol = "tcps";
				String host = targetHost;
				String port = portNo;
				String databaseType = "";
				String sidOrService = "";
				String urlWithSSL = "";
				// Builds a TCPS descriptor naming either SERVICE_NAME or SID, matching the service
				// flag set in the constructor.
				if (service) {
					sidOrService = serviceName;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host
							+ ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + sidOrService
							+ ")))";
				} else {
					sidOrService = oraSid;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host
							+ ")(PORT=" + port + "))(CONNECT_DATA=(SID=" + sidOrService
							+ ")))";
				}
				sslParametersHT.put("isSSLEnabled", "True");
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

        try {
            if (isSSLEnabled) {
				// Both branches pass the same arguments; the SSL form adds the parameter table.
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, reportingName, sslParametersHT);
			} else {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, reportingName);
			}
            printOut("isDataguardEnabled :" + isDataguardEnabled);

            if (!isDataguardEnabled) {
                printOut("Test will run only for Dataguard enabled Oracle database");
                // Logs on the first miss and then once every four: counter 0 logs and becomes 1,
                // calls at 1 to 3 only count, and at 4 it logs, resets to 0 and becomes 1 again.
                if(msgLogCounter>3 || msgLogCounter ==0){
                      logToErrorFile("INFO", entity + " will run only for Dataguard enabled Oracle database ","targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :"  + oraSid + " serviceName:" + serviceName);
                      msgLogCounter =0;
                  }
                msgLogCounter++;                
                return;
            }

            Hashtable dataGuardHash = new Hashtable();

            if (isSSLEnabled) {
				dataGuardHash = ConnectionManager.getDataGuardRACStatus(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, reportingName, sslParametersHT);
			} else {
				dataGuardHash = ConnectionManager.getDataGuardRACStatus(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug, reportingName);
			}

            printOut("dataGuardHash  : " + dataGuardHash );

            // No status rows means nothing is reported, not even the Summary row.
            if (dataGuardHash == null || dataGuardHash.size() == 0) {
                return;
            }

            Hashtable haDGDBTable = new Hashtable();
            Hashtable racMeasureHT = new Hashtable();

            // Rows are grouped under reportingName:serviceName or reportingName:SID; a missing or
            // empty group ends the call at the check below.
            if(service)
               racMeasureHT = (Hashtable) dataGuardHash.get(reportingName + ":" + serviceName);
            else
               racMeasureHT = (Hashtable) dataGuardHash.get(reportingName + ":" + oraSid);

            printOut(" racMeasureHT :"+racMeasureHT);

            // Becomes 1 once any instance reports a destination error of NONE and stays 1 for the
            // rest of the call.
            double dataGuardStatus = 0;

            // Declared outside the loop, so an instance with an unrecognised role reports the role
            // of the instance before it, or -5 if it is the first.
            double dgDBRole = ROLE_DEFAULT_VALUE;
            double totalNum0fDB = 0;
            double numOfPrimaryDB = 0;
            double numOfStandbyDB = 0;
            double numOfLogicalDB = 0;
            double numOfSnapShotDB = 0;
            String standyStatus = "";
            String standyDestination = "";
            String disabledDB = "";
            if (isHashtableNull(racMeasureHT)) {
                return;
            }
         
            // Each value is a list of destination error, instance name and role, in that order; an
            // empty or null list stops the call before the Summary row.
            for (Enumeration oraKeys = racMeasureHT.keys(); oraKeys != null && oraKeys.hasMoreElements();) {
                String mapKey = (String) oraKeys.nextElement();
                ArrayList dgResList = (ArrayList) racMeasureHT.get(mapKey);
                double dgDBRoleChange = 0;
                printOut(" dgResList :"+dgResList);
                if (dgResList != null && dgResList.size() > 0) {
                    String destinationError = (String) dgResList.get(0);
                    String instancename = (String) dgResList.get(1);
                    String dgrole = (String) dgResList.get(2);
               
                    if (destinationError.equalsIgnoreCase("NONE")) {
                        dataGuardStatus = 1;
                    }

                    // Role codes are primary 0, physical standby 1, logical standby 2 and snapshot
                    // standby 3; each also bumps its own counter.
                    if (dgrole.equalsIgnoreCase("PRIMARY")) {
                        dgDBRole = 0;
                        numOfPrimaryDB = numOfPrimaryDB + 1;
                    } else if (dgrole.equalsIgnoreCase("PHYSICAL STANDBY")) {
                        dgDBRole = 1;
                        numOfStandbyDB = numOfStandbyDB + 1;
                    } else if (dgrole.equalsIgnoreCase("LOGICAL STANDBY")) {
                        dgDBRole = 2;
                        numOfLogicalDB = numOfLogicalDB + 1;
                    } else if (dgrole.equalsIgnoreCase("SNAPSHOT STANDBY")) {
                                       dgDBRole = 3;
                                      numOfSnapShotDB= numOfSnapShotDB +1;
                              }  
                    // Appending "" turns a missing entry into the text "null", which the next test
                    // rejects, so an instance with no stored role never counts as a change.
                    prevDbRole =  prevDbRoleHT.get(mapKey) + "";
                    printOut("prevDbRole :" + prevDbRole);
                    if (prevDbRole != null && prevDbRole.trim().length() > 0
                            && !prevDbRole.equalsIgnoreCase("null")) {
                        // Role names are compared ignoring case; on a change the record is key,
                        // old role, new role and local time joined by fieldSep, replacing any
                        // earlier record for that key.
                        if (!(dgrole.equalsIgnoreCase(prevDbRole))) {
                            dgDBRoleChange = 1;
                            String changedFromRole = "";
                            String changedToRole = "";
                            SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String currTime = ft.format(new Date(System.currentTimeMillis()));
                            String currStr = mapKey + fieldSep + prevDbRole + fieldSep + dgrole + fieldSep + currTime;
                            ArrayList dataList = new ArrayList();
                            dataList.add(currStr);
                            ddDataGuardHT.put(mapKey, dataList);
                        }
                    }
                    prevDbRole = dgrole;
                    // Stores this call's role under the instance name, where it persists into the
                    // next call.
                    prevDbRoleHT.put(instancename, prevDbRole);
                    printOut(" ddDataGuardHT :" + ddDataGuardHT);

                    // Nine values per instance: role at position 2 and role change (0 or 1) at
                    // position 4, with every other position -5.
                    ArrayList measureList = new ArrayList();

                    measureList.add(new Double(LAG_DEFAULT_VALUE));
                    measureList.add(new Double(dgDBRole));
                    measureList.add(new Double(LAG_DEFAULT_VALUE));
                    measureList.add(new Double(dgDBRoleChange));
                    measureList.add(new Double(LAG_DEFAULT_VALUE));
                    measureList.add(new Double(LAG_DEFAULT_VALUE));
                    measureList.add(new Double(LAG_DEFAULT_VALUE));
                    measureList.add(new Double(LAG_DEFAULT_VALUE));
                    measureList.add(new Double(LAG_DEFAULT_VALUE));
                    printOut(" key :" + mapKey + " measureList :" + measureList);
                    addNewMeasure(mapKey, measureList);

                } else {
                    return;
                }
            }
            ArrayList measureList = new ArrayList();
            // Only recognised roles are counted, e.g. one primary and two physical standbys give
            // 3.
            double totalnumOfDB = numOfPrimaryDB + numOfStandbyDB + numOfLogicalDB + numOfSnapShotDB;

            // Summary order is Data Guard status, three -5 placeholders, then the primary,
            // physical, logical and snapshot counts and their total.
            measureList.add(new Double(dataGuardStatus));
            measureList.add(new Double(LAG_DEFAULT_VALUE));
            measureList.add(new Double(LAG_DEFAULT_VALUE));
            measureList.add(new Double(LAG_DEFAULT_VALUE));
            measureList.add(new Double(numOfPrimaryDB));
            measureList.add(new Double(numOfStandbyDB));
            measureList.add(new Double(numOfLogicalDB));
            measureList.add(new Double(numOfSnapShotDB));
            measureList.add(new Double(totalnumOfDB));

            printOut("Summary measureList :" + measureList);

            addNewMeasure("Summary", measureList);

        }
        catch (Exception e) {
            e.printStackTrace();
            // Any failure is printed and logged with the host, port, SID and service name.
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :"  + oraSid + " serviceName:" + serviceName, e.toString());
        }
    }

    /**
     * Closes the result set when present; any exception is swallowed silently.
     */
    private void closeRs(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        }
        catch (Exception ex) {
        }
    }

    /**
     * Closes the statement when present, printing rather than rethrowing any failure.
     */
    private void closeStmt(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Closes the connection when present, printing rather than rethrowing any failure.
     */
    private void closeConn(Connection conn) {
        try {
            if (conn != null) {
                conn.close();
                conn = null;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        catch (Throwable thr) {
            thr.printStackTrace();
        }
    }

    /**
     * Drops all role-change records, so the next cycle starts with none for OraRacDgTest_DD to
     * upload.
     */
    public void freeTest() {
        ddDataGuardHT = new Hashtable();
    }


    /**
     * Returns true for a null or empty table, false otherwise.
     */
    protected boolean isHashtableNull(Hashtable hash){
        boolean status = true;
        if(hash!=null && !hash.isEmpty() && hash.size()!=0){
            status = false;
        }
        return status;
    }


    
    /**
     * Writes to standard output with a millisecond timestamp, the reporting name and the test
     * entity.
     */
    public void printOut(String msg){
          
        System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : >> " + msg);   
    }

    /**
     * Runs one cycle from the command line with an empty measure table.
     */
    public static void main(String[] args) {
        OraRacDgTest obj = new OraRacDgTest(args);
        Hashtable dummy = new Hashtable();
        obj.computeMeasures(dummy);
    }
}
