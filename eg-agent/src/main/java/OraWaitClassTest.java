/*
 * Groups active Oracle sessions that are waiting (seconds_in_wait above zero, wait_class# other
 * than 6) by wait class. For each class it reports the number of waiting sessions and the longest
 * wait in seconds, and it keeps up to five detail lines per class for drill-down. The constructor
 * reads named parameters, turns "NULL"/"none" into empty strings and decrypts secrets.
 * computeMeasures builds SSL settings, learns the version and container flags until a lookup
 * succeeds, skips mounted non-primary Data Guard instances, picks a connection method, runs the
 * session query and passes each class's two measures to addNewMeasure. ddHashtable keeps the
 * detail lines until freeTest replaces it.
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

public class OraWaitClassTest extends GenericTest {
    public String oraSid = "";
    public String username = "";
    public String password = "";
    /**
     * Starts at -1. The constructor changes it to -5 for passive runs.
     */
    int defValue = -1;

    /**
     * Static, so every instance shares one separator. It is loaded once from EgTesterInfo under a
     * lock on sync0, and its empty initial value marks it as not yet loaded.
     */
    private static String fieldSep = new String("");
    private static String sync0 = new String("x");

    private String ddLine = "";
    /**
     * Maps a wait-class name to an ArrayList of detail lines. Each line holds ten session values
     * (sid through SQL text) joined by fieldSep.
     */
    public Hashtable ddHashtable = new Hashtable();

    private static final int WAIT_CLASS_MEASURE_COUNT = 2; //1. Rows Count 2. Wait Time in Seconds

    // Additional for 12c
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until the Oracle version lookup returns a usable list. Until then, every
     * computeMeasures call repeats the Data Guard availability check and the version lookup.
     */
    private boolean isInitCheckNeeded = true;
    public boolean isOracleOnCloud = false;
    /**
     * Limits how often the version-lookup failure is logged. See the trace in computeMeasures.
     */
    private int msgLogCounter = 0;
    
    
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	private Hashtable sslParametersHT = new Hashtable();
    

    public OraWaitClassTest(String[] argv)
    {
        super(argv);
        setMeasureCount(WAIT_CLASS_MEASURE_COUNT);

        // Credentials and the SID come from named parameters. If "info" is absent, the SID is
        // taken from "oracle_sid".
        username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("info");
        if (oraSid == null) {
            oraSid = getValueForParam("oracle_sid");
        }
        
        String cloudHostedStr = getValueForParam("cloud_hosted");
		
		// SSL parameters
		isSSL = getValueForParam("ssl");
		
		// Only true, yes, T or Y (any case) enable SSL. The value is not trimmed, so " true"
		// leaves SSL off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")
				|| isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		
		// The truststore path and type are kept as given, except that null, "NULL" and "none"
		// become empty strings. Only the password is decrypted.
		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
				|| trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";

		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")
				|| trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";

		trustStorePassword = getValueForParam("truststore_password");
		if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL")
				&& !trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		else
			trustStorePassword = "";

        if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) {
            username = "";
        }
        
        if(password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none") )
            password = EgCrypt.decrypt(password);
        else
            password = "";
        
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }

        // cloud_hosted is trimmed and accepts true, yes or y. When it is set, setSid is not called
        // with the SID.
        if (cloudHostedStr != null && (cloudHostedStr.trim().equalsIgnoreCase("true") || cloudHostedStr.trim().equalsIgnoreCase("yes") || cloudHostedStr.trim().equalsIgnoreCase("y")) ) {
            isOracleOnCloud = true;
        }
        if (!isOracleOnCloud) {
            setSid(oraSid);
        }

        // New changes related to dynamic info tests in dd
        isNewDynamicInfoTest = true;

        // Checks twice, once outside and once inside the lock, so only the first instance to get
        // through loads the separator. Later instances skip the lock entirely.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    EgTesterInfo obj = new EgTesterInfo("agent");
                    fieldSep = obj.getDDSeparator1();
                }
            }
        }

        if (isPassive) {
            defValue = -5;
        }
        
        needAgentlessDD = true;
    }

    /**
	 * This function will print statements in a specific output format with
	 * date, time, report name, entity name and debug statements.
	 * 
	 * @param logStr - String which needs to print
	 */
	
	public void printOut(String logStr) {
		// Writes one line to standard output: a timestamp (day/month/year, time with
		// milliseconds), the reporting name, the entity, a DEBUG tag and the message.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] " + " : [ " + reportingName + " ] : [ " + entity
				+ " ] : [ DEBUG ] : >> " + logStr);
		return;
	}

    /**
     * Returns without adding measures when the Data Guard status is empty, the instance is a
     * mounted non-primary, the connection fails, or the query throws. Otherwise it calls
     * addNewMeasure once for each wait class seen, plus User I/O.
     */
    public void computeMeasures(Hashtable measureTable)
    {
    	String urlWithSSL = "";

		if (isSSLEnabled) {
			printOut("SSL enabled");
			// All three truststore values must be non-blank. Otherwise only a message is printed,
			// and sslParametersHT is passed as it stands to every SSL overload below.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {

				String protocol = "tcps";

				String host = targetHost;
				String port = portNo;
				String sid = oraSid;
				
				// The SID is placed under SERVICE_NAME. For example, host db1, port 2484 and SID
				// ORCL give
				// (ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)).
				urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT="
						+ port + "))(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";
				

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

        // Additional checks for dataguard instance.
        if (isInitCheckNeeded) {
            if (isSSLEnabled) {
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo,
    					this.oraSid, this.username, this.password, debug, reportingName,sslParametersHT ); 
    		} else {
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo,
    					this.oraSid, this.username, this.password, debug, reportingName ); 
    		}
            
            ArrayList versionList = new ArrayList();
            // The lookup is keyed by reportingName:oraSid and needs at least three entries: an
            // Integer version, then "true"/"false" strings for CDB and multitenant. For example,
            // [19, "false", "true"] sets isOracle12c and isMultitenantDb, leaves isCDB false, and
            // so later selects getOraServiceConn.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
            if (versionList != null && versionList.size() > 2) {
                int ver = ((Integer) versionList.get(0)).intValue();
                String isCDBAvailable = (String) versionList.get(1);
                if (isCDBAvailable.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                if (ver >= 12) {
                    isOracle12c = true;
                    String isMultitenantDbText = (String) versionList.get(2);
                    if (isMultitenantDbText.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else {
            	// Logs on the first failure, then every sixth failure. The counter starts at 0, so
            	// the first call logs and leaves it at 1. Calls 2 to 6 raise it to 6, and call 7
            	// sees 6 > 5, logs, and resets it.
            	if (msgLogCounter > 5 || msgLogCounter == 0) {
            		logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList,
    						" targetHost:" + targetHost + " reportingName :" + reportingName
    								+ " Port :" + portNo + " SID :" + this.oraSid);
    				msgLogCounter = 0;
                }
            	msgLogCounter++;
            }
        }

        if (isDataguardEnabled) {
            Hashtable dgMap = new Hashtable();
            
            if (isSSLEnabled) {
    			dgMap = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid,
    					this.username, this.password, debug, reportingName, sslParametersHT);
    		} else {
    			dgMap = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid,
    					this.username, this.password, debug, reportingName);
    		}
            
            if (dgMap == null || dgMap.size() == 0) {
                return;
            }

            // Status entries are keyed by reportingName:oraSid. Index 2 holds the role and index 3
            // the instance status.
            ArrayList dgList = (ArrayList) dgMap.get(reportingName + ":" + oraSid);
            if (dgList == null || dgList.size() <= 0) {
                return;
            }

            String role = (String) dgList.get(2);
            String instanceStatus = (String) dgList.get(3);
            // A non-primary role in MOUNTED status, such as PHYSICAL STANDBY/MOUNTED, ends the
            // call with no measures. PRIMARY always continues, whatever its status.
            if (!role.equalsIgnoreCase("PRIMARY") && instanceStatus.equalsIgnoreCase("MOUNTED")) {
                return;
            }
        }

		Connection conn = null;
        ResultSet rs = null;
        Statement stmt = null;
        double numSeconds = 0.0d;
        double secondsInWait = 0.0d;
        String sid = "";
        String serial = "";
        String userName = "";
        String osUser = "";
        String machine = "";
        String program = "";
        String eventName = "";
        String secondsInWaitStr = "";
        String sqlId = "";
        String sqlFullText = "";
        
        ArrayList measures = new ArrayList();
        Hashtable waitClassHashtable = new Hashtable();
        
        // Joins v$session to v$sqlarea on sql_id, so a session with no matching SQL row is not
        // counted. Rows are sorted longest wait first, so the five-line detail cap per class keeps
        // the longest waiters.
        String selectQuery = "select se.sid, se.serial#, se.username, se.osuser, se.machine, se.program,se.wait_class#,se.wait_class,se.event,se.seconds_in_wait, se.sql_id, sq.sql_fulltext from v$session se, v$sqlarea sq where se.wait_class# <> 6 and se.status='ACTIVE' and se.sql_id=sq.sql_id and se.seconds_in_wait > 0 order by se.seconds_in_wait desc";

		try {
            // A multitenant database that is not a CDB uses the service connection. Every other
            // case, including an unfinished version lookup, uses getConnection.
            if (isMultitenantDb && !isCDB) {
            	
            	if (isSSLEnabled) {
        			conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, this.username,
        					this.password, debug, sslParametersHT);
        		} else {
        			conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, this.username,
        					this.password, debug);
        		}
                
            } else {
            	
            	if (isSSLEnabled) {
        			conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, this.username,
        					this.password, debug, sslParametersHT);
        		} else {

        			conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid, this.username,
        					this.password, debug);
        		}
            }
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

		if (conn == null) {
            logToErrorFile("Error  :", entity,"Connection is null" +
                    " targetHost:" + targetHost + " reportingName :" + reportingName +
                    " Port :" + portNo + " SID :" + oraSid);
            return;
        }
        
        try {
            stmt = conn.createStatement();
        }catch (Exception e) {
            logToErrorFile("Error :", "OraWaitClassTest Failed to Create Statement" +
                    " targetHost:" + targetHost + " reportingName :" + reportingName +
                    " Port :" + portNo + " SID :" + oraSid, e.toString());
            e.printStackTrace();
            closeConn( conn );
            return;
        }
        try {
            rs = stmt.executeQuery( selectQuery );
            
            // User I/O is seeded with [0.0, 0.0] and an empty detail list. It is therefore always
            // reported, even when no session waits in that class.
            ArrayList eachClsMeasures = new ArrayList();
            eachClsMeasures.add(new Double(0.0));
            eachClsMeasures.add(new Double(0.0));
            String firstClass = "User I/O";
            waitClassHashtable.put(firstClass, eachClsMeasures);
            ddHashtable.put(firstClass, new ArrayList());
            
            while (rs.next()) {
                double rowCount = 1.0d;

                sid = rs.getString(1);
                serial = rs.getString(2);
                userName = rs.getString(3);
                osUser = rs.getString(4);
                machine = rs.getString(5);
                program = rs.getString(6);
                // Column 7 (wait_class#) is not read. The class name from column 8 is the grouping
                // key.
                String wClass = rs.getString(8);
                eventName = rs.getString(9);
                secondsInWaitStr = rs.getString(10);
                secondsInWait = getDoubleValue(secondsInWaitStr);
                sqlId = rs.getString(11);
                sqlFullText = rs.getString(12);
                
                measures = (ArrayList)waitClassHashtable.get(wClass);
                
                if(measures == null) {
                    ArrayList wCMeasures = new ArrayList();
                    
                    ArrayList currDDLine = (ArrayList) ddHashtable.get(wClass);
                    // A detail line is added only when no list exists yet for the class.
                    // ddHashtable is replaced only by freeTest, so a class listed in an earlier
                    // call keeps its old list and this row's line is not added.
                    if(currDDLine == null) {//CODE FOR DD ADDITION LOGIC
                        ArrayList wcArrList1 = new ArrayList();
                        ddLine = sid + fieldSep + serial+ fieldSep + userName+ fieldSep + osUser+ fieldSep + machine+ fieldSep + program+ fieldSep + eventName+ fieldSep + secondsInWaitStr+ fieldSep + sqlId +fieldSep + sqlFullText;
                        wcArrList1.add(ddLine);
                        ddHashtable.put(wClass, wcArrList1);
                    }

                    wCMeasures.add(new Double(rowCount));
                    wCMeasures.add(new Double(secondsInWait));
                    waitClassHashtable.put(wClass, wCMeasures);
                    
                } else {
                    
                    ArrayList wCMeasuresWithNewEvent = new ArrayList();
                    
                    // CODE FOR DD ADDITION LOGIC
                    ArrayList previousArrayList = (ArrayList) ddHashtable.get(wClass);
                    // Index 1 holds the longest wait seen so far for the class, and index 0 holds
                    // the session count.
                    double oldRowCount = ((Double) measures.get(1)).doubleValue();
                    double newRowCount = ((Double) measures.get(0)).doubleValue();
                    newRowCount++;
                    if (newRowCount < 6) {
                        ddLine = sid + fieldSep + serial + fieldSep + userName + fieldSep + osUser + fieldSep + machine+ fieldSep + program + fieldSep + eventName + fieldSep + secondsInWaitStr+ fieldSep + sqlId + fieldSep + sqlFullText;
                        previousArrayList.add(ddLine);
                        ddHashtable.put(wClass, previousArrayList);
                    }
                    wCMeasuresWithNewEvent.add(new Double(newRowCount));
                    // keep the longest wait seen for this class
                    wCMeasuresWithNewEvent.add(new Double(Math.max(oldRowCount, secondsInWait)));

                    waitClassHashtable.put(wClass, wCMeasuresWithNewEvent);
                }
            }
            
            Enumeration keysEnumeration = waitClassHashtable.keys();
            while (keysEnumeration.hasMoreElements()) {
                String key = (String) keysEnumeration.nextElement();

                ArrayList infoArrList = (ArrayList) waitClassHashtable.get(key);
                // Each class gets [count, longest wait]. For example, three User I/O sessions
                // waiting 4, 9 and 2 seconds give [3.0, 9.0]. Hashtable key order is unspecified.
                addNewMeasure(key, infoArrList);
            }

            closeRs(rs);
            closeStmt(stmt);
            closeConn(conn);
            
        } catch(Exception e) {
            e.printStackTrace();
            logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading"+
                    " targetHost:" + targetHost + " reportingName :" + reportingName +
                    " Port :" + portNo + " SID :" + oraSid, e.toString());
            System.out.println("Exception Occured in OraWaitClassTest.computeMeasures():" + e.toString());
            return;
        } finally {
            
            // Runs after the explicit closes above as well. Under JDBC, closing an already-closed
            // ResultSet, Statement or Connection has no effect.
            closeRs( rs );
            closeStmt( stmt );
            closeConn( conn );
        }
    }

    /**
     * Close errors are swallowed, so cleanup never throws into computeMeasures.
     */
    private void closeRs(ResultSet rs) {
        if(rs != null) {
            try {
                rs.close();
                rs = null;
            } catch(Exception e) {
            }
        }
    }

    private void closeStmt(Statement stmt) {
        if(stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    private void closeConn (Connection conn) {
        if(conn != null) {
            try {
                conn.close();
                conn = null;
            } catch(Exception e) {
                e.printStackTrace();
            } catch(Throwable e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Drops all detail lines, so the next computeMeasures call starts each class with a fresh
     * list.
     */
    public void freeTest() {
        ddHashtable  = new Hashtable();
    }

    private double getDoubleValue(String numStr) {
        double value = 0.0;

        // Null, empty or "none" give 0.0, and text that Double.parseDouble rejects also gives 0.
        // For example, "12" gives 12.0 and "n/a" gives 0.0.
        if(numStr == null || numStr.length() == 0 || numStr.equalsIgnoreCase("none")) {
            return 0.0;
        }

        try {
            value = Double.parseDouble(numStr);
        }catch(Exception e) {
            value = 0;
        }

        return value;
    }

    /**
     * Builds the test from command-line parameters and runs one measurement pass with an empty
     * table.
     */
    public static void main(String[] args)
    {
        OraWaitClassTest test = new OraWaitClassTest(args);
        Hashtable thr = new Hashtable();
        test.computeMeasures(thr);
    }
}
