/*
 * Runs a check against an Oracle database that finds non-system tables with any segment larger
 * than a threshold in GB, and reports how many rows it found. The constructor reads the test
 * parameters (credentials, SID, threshold, SSL trust store) and turns "NULL" or "none" into empty
 * strings. It also fills the static field separator once for all instances. computeMeasures builds
 * SSL settings if SSL is on, detects Data Guard and the Oracle version until that lookup succeeds,
 * and returns early for a standby that is only mounted or for a multitenant CDB; otherwise it runs
 * the size query, adds one row per table to ddMeasures and records the row count as the single
 * measure.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraTabSizeTest extends GenericTest {

    /**
     * Static and shared by every instance; it starts empty and is filled once in the constructor,
     * then joins owner, table and size in each row.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object for the one-time fill of fieldSep.
     */
    private static String sync0 = new String("sync");
    
    private String userName = "";
    private String userPasswd = "";
    private String oraSid = "";
    /**
     * Default threshold, kept when the parameter is missing or "none", and restored when it cannot
     * be parsed.
     */
    private double table_size_GB = 5.0;
    private String tableSize = "";
    /**
     * One string per reported table; it keeps growing across computeMeasures calls until freeTest
     * replaces it.
     */
    public ArrayList ddMeasures = new ArrayList();
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    /**
     * Throttles repeated INFO log lines; both the version-lookup message and the CDB message use
     * this same counter.
     */
    private int msgLogCounter = 0; 
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until a version lookup returns enough entries, so the Data Guard check and the
     * version lookup repeat on every run until then.
     */
    private boolean isInitCheckNeeded = true;
    
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is enabled and all three trust store values are non-empty; it is then
	 * handed to the SSL overloads of ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();

    public OraTabSizeTest(String[] args) {

        super(args);

        this.setMeasureCount(1);
        userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        oraSid = getValueForParam("info");
        tableSize = getValueForParam("table_size_GB");
        isSSL = getValueForParam("ssl");
        
        // SSL is on only for true, yes, T or Y in any case; any other value, including null, turns
        // it off.
        if((isSSL != null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T")|| isSSL.equalsIgnoreCase("Y"))) {
        	this.isSSLEnabled = true;
        }else {
        	this.isSSLEnabled = false;
        }
        
        trustStorePath = getValueForParam("truststore_path");
		// "NULL" and "none" in any case mean not set; they become "" so later code can test only
		// for length.
		if ((trustStorePath == null) || (trustStorePath.equalsIgnoreCase("NULL")) || (trustStorePath.equalsIgnoreCase("none")))
			trustStorePath = "";
		trustStoreType = getValueForParam("truststore_type");
		if ((trustStoreType == null) || (trustStoreType.equalsIgnoreCase("NULL")) || (trustStoreType.equalsIgnoreCase("none")))
			trustStoreType = "";
		trustStorePassword = getValueForParam("truststore_password");
		// The stored password is passed through EgCrypt.decrypt only when one was actually given.
		if ((trustStorePassword == null) || (trustStorePassword.equalsIgnoreCase("NULL")) || (trustStorePassword.equalsIgnoreCase("none")))
			trustStorePassword = "";
		else
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);

        // For example, "2.5" gives 2.5 and "abc" falls back to 5 with a stack trace, while null or
        // "none" keeps 5.0.
        if ((tableSize != null) && (!tableSize.equalsIgnoreCase("none"))) {
            
            try {
                this.table_size_GB = Double.parseDouble(tableSize);
            } catch (NumberFormatException nfe) {
                
                this.table_size_GB = 5;
                nfe.printStackTrace();
            }
        }
        

        if ((userName == null) || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none")))
            userName = "";
        if ((userPasswd == null) || (userPasswd.equalsIgnoreCase("NULL")) || (userPasswd.equalsIgnoreCase("none")))
            userPasswd = "";
        else
            userPasswd = EgCrypt.decrypt(userPasswd);
        if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")))
            oraSid = "";
        // Hands the normalized SID to the base class.
        this.setSid(oraSid);
        isNewDynamicInfoTest = true;
        // The check outside the lock skips locking once the value is set; the second check inside
        // stops a second thread from fetching it again after waiting.
        if (fieldSep.length() == 0) {
            synchronized(sync0) {
                if(fieldSep.length() == 0)
                fieldSep = new EgTesterInfo("agent").getDDSeparator1();
            }
        }
    }
    
    public void printOut(String msg) {
		// Debug line with a timestamp, the reporting name and the entity, printed to standard
		// output.
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] " + " : [ " + reportingName + " ] : [ " + entity + " ] : " + "[ DEBUG ]" + " : >> " + msg);
	}
	
    public void computeMeasures(Hashtable measureTable) {
    	
		if(isSSLEnabled) {
			printOut("SSL enabled");
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
				// Builds a TCPS descriptor that uses the SID as SERVICE_NAME; host db1, port 2484
				// and SID ORCL give (PROTOCOL=tcps)(HOST=db1)(PORT=2484) and (SERVICE_NAME=ORCL).
				String protocol = "tcps";
        		String targetHost = this.targetHost;
        		String portNo = this.portNo;
        		String oraSid = this.oraSid;
        		String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
        		sslParametersHT.put("isSSLEnabled", "True");
        		sslParametersHT.put("urlWithSSL", url);
        		sslParametersHT.put("trustStorePath", trustStorePath);
        		sslParametersHT.put("trustStoreType", trustStoreType);
        		sslParametersHT.put("trustStorePassword", trustStorePassword);
        		sslParametersHT.put("egReportName", reportingName);
        		sslParametersHT.put("eGTestName", entity);
			}else {
				printOut("Please provide valid key store details");
			}
		}else {
			printOut("SSL is not enabled");
		}
        if(isInitCheckNeeded) {
            
            
            if(isSSLEnabled) {
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
    					this.entity, this.targetHost, this.portNo, this.oraSid, this.userName,
    					this.userPasswd, this.debug, this.reportingName, this.sslParametersHT);
    		}else {
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(
    					this.entity, this.targetHost, this.portNo, this.oraSid, this.userName,
    					this.userPasswd, this.debug, this.reportingName);
    		}
            
            ArrayList versionList =  new ArrayList();
            // Entries are read by position under the key reportingName:oraSid: 0 is the Integer
            // major version, 1 is "true" for a CDB, and 2 is "true" for multitenant; entry 2 is
            // read only from version 12 on.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+this.oraSid);

            // At least three entries are required; for example [19, "false", "true"] sets
            // isOracle12c and isMultitenantDb and ends the repeated checks.
            if (versionList!= null && versionList.size() > 2) {
                int version = (Integer)versionList.get(0);
                
                String cdb = (String )versionList.get(1);
                if(cdb.equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                
                
                if(version >= 12) {
                    isOracle12c = true;
                    String isMultiTenant = (String)versionList.get(2);
                    
                    if(isMultiTenant.equalsIgnoreCase("true")) {
                        isMultitenantDb = true;
                    }
                }
                isInitCheckNeeded = false;
            } else { 
                // A log is written when the counter is 0 or above 5, and the counter is then reset
                // to 0 and increments to 1, so one message is written every six failed lookups.
                if(msgLogCounter > 5 || msgLogCounter == 0 ) {
                    
                    logToErrorFile("INFO " ,  entity+" Couldn't able to find oracle version, versionList :"+versionList, " targetHost:"+this.targetHost+ " reportingName :" + this.reportingName+ " Port :"+this.portNo+ " SID :"+ this.oraSid);
                    msgLogCounter = 0;
                }
                msgLogCounter++;
            }
        }
        

        if(isDataguardEnabled) {
            Hashtable status = new Hashtable(); 

            if(isSSLEnabled) {
    			// The status list is looked up under reportingName:oraSid; index 2 holds the
    			// database role and index 3 the open mode. A null or empty result ends the run
    			// with no measure.
    			status = ConnectionManager.getDataGuardStatus(
    					this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, 
    					this.userPasswd, this.debug, this.reportingName, sslParametersHT);
    		}else {
    			status = ConnectionManager.getDataGuardStatus(
    					this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, 
    					this.userPasswd, this.debug, this.reportingName);
    		}

            
            
            
            if(status== null || status.size() ==0) {
                return;
            }

            
            ArrayList listValues = new ArrayList();
            
            listValues = (ArrayList)status.get(reportingName+":"+this.oraSid);
            
            if(listValues == null || listValues.size() <= 0) {
                return;
            }
                
            String dbrole = (String)listValues.get(2);
            String openmode = (String)listValues.get(3);
            
            // A standby database that is only mounted cannot be queried
            if(!(dbrole.equalsIgnoreCase("PRIMARY")) && openmode.equalsIgnoreCase("MOUNTED")) {
                return ;
            }
        }
        

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;

        try {
            
            // A multitenant CDB is not queried at all; a multitenant non-CDB connects through
            // getOraServiceConn, and any other database uses getConnection, with the SSL overload
            // in each case when SSL is on.
            if(isMultitenantDb) {
                if(isCDB) {
                
                    // Here the test is above 3 or 0, so the skip is logged once every four runs.
                    if(msgLogCounter > 3 || msgLogCounter == 0 ) {
                        logToErrorFile("INFO", "OraTabSizeTest doesnot run for CDB : " ,  "targetHost:"+this.targetHost+ " reportingName :" + this.reportingName+ " Port :"+this.portNo+ " SID :"+ this.oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                } else {
                	if(isSSLEnabled) {
            			conn = ConnectionManager.getOraServiceConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName ,this.userPasswd , this.debug,this.sslParametersHT);
            		}else {
            			conn = ConnectionManager.getOraServiceConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName ,this.userPasswd , this.debug);
            		}
                }
            } else {
            	if(isSSLEnabled) {
        			conn = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo,this.oraSid, this.userName ,this.userPasswd , this.debug,this.sslParametersHT);
        		}else {
        			conn = ConnectionManager.getConnection(this.entity, this.targetHost, this.portNo,this.oraSid, this.userName ,this.userPasswd , this.debug);
        		}
            }
            

            // Without a connection nothing is measured for this run.
            if(conn == null) {
                
                logToErrorFile("Error  :",this.entity, "Connection is null" +" targetHost:"+this.targetHost+ " reportingName :" + this.reportingName+ " Port :"+this.portNo+ " SID :"+ this.oraSid);
                return;
            }
            
            try {
                stmt = conn.createStatement();
            } catch (Exception se) {
                
                logToErrorFile("Error :", "OraTabSizeTest Failed to Create Statement"+" targetHost:"+this.targetHost+ " reportingName :" + this.reportingName+ " Port :"+this.portNo+ " SID :"+ this.oraSid, se.toString());
                se.printStackTrace();
                // The connection is closed here because the early return leaves it open otherwise.
                closeConn(conn);
                return;
            }

            
            System.out.println("[OraTabSizeTest]===> table_size_GB	 "+table_size_GB);
            // Each TABLE segment's bytes are rounded to GB at two decimals and filtered before the
            // sum, so the threshold applies per segment: two 3 GB segments of one table with a
            // threshold of 5 do not appear. The owners SYSTEM, SYS and SYSMAN are excluded, and
            // the largest rows come first.
            String qry =  "SELECT owner," +
                "table_name," +
                "sum(size_in_GB) size_in_GB " +
                "FROM (SELECT segment_name table_name, owner," +
                "round(bytes/1024/1024/1024,2) size_in_GB " +
                "FROM dba_segments " +
                " WHERE segment_type = 'TABLE') where size_in_GB > ("+table_size_GB+") and owner not in('SYSTEM','SYS','SYSMAN') GROUP BY table_name, owner ORDER BY size_in_GB desc";
            System.out.println("qry=========>"+ qry);
            rs = stmt.executeQuery(qry);
            
            String tableOwner = "";
            String tableName = "";
            String sizeInGB = "";
            String value = "";
            double count = 0;
            
            while (rs.next()) {
                tableOwner = rs.getString("OWNER");
                 // A null, empty or "none" value becomes "-", so every row keeps three fields.
                 if ((tableOwner == null) || (tableOwner.length() == 0) || (tableOwner.equalsIgnoreCase("none"))) {
                        tableOwner = "-";
                 }
                
                tableName = rs.getString("TABLE_NAME");
                if ((tableName == null) || (tableName.length() == 0) || (tableName.equalsIgnoreCase("none"))) {
                    tableName = "-";
                }

                sizeInGB = rs.getString("SIZE_IN_GB");
                if ((sizeInGB == null) || (sizeInGB.length() == 0) || (sizeInGB.equalsIgnoreCase("none"))) {
                    sizeInGB = "-";
                }
                
                // For example, owner HR, table EMP and size 7.5 give "HR", the separator, "EMP",
                // the separator, then "7.5".
                value = tableOwner+fieldSep+tableName+fieldSep+sizeInGB;
                ddMeasures.add(value);
                count++;
            }

            rs.close();
            stmt.close();
            conn.close();
            System.out.println("[OraTabSizeTest]==> count  	"+count);
            System.out.println("[OraTabSizeTest]==> ddMeasures  	"+ddMeasures);
            ArrayList list = new ArrayList();
            // The row count is the one measure set in the constructor; it is added only when every
            // step succeeds, while any exception only logs.
            list.add(new Double(count));
            addNewMeasure(list);
        } catch (SQLException se) {
            logToErrorFile("Error  :", this.entity+" ComputeMeasures() Could not connect to the database: targetHost:"+this.targetHost+ " reportingName :" + this.reportingName+ " Port :"+this.portNo+ " SID :"+ this.oraSid, se.toString());
        } catch (Exception te) {
            logToErrorFile("Error  :", this.entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+ " reportingName :" + this.reportingName+ " Port :"+this.portNo+ " SID :"+ this.oraSid, te.toString());
        }
        finally {
            // The helpers skip nulls and ignore errors, so on the success path they only repeat
            // closes that were already done.
            try {
                closers(rs);
                closeStmt(stmt);
                closeConn(conn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Closes the result set if it is present and ignores any failure while closing.
     */
    void closers(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
            rs = null;
        } catch (Exception se) {
            rs = null;
        }
    }

    void closeStmt(Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
            stmt = null;
        } catch (Exception se) {
            stmt = null;
        }
    }

    void closeConn(Connection conn) {
        try {
            if (conn != null)
                conn.close();
            conn = null;
        } catch (Exception se) {
            conn = null;
        }
    }

    /**
     * Starts a new empty list for the next run's rows.
     */
    public void freeTest() {
        ddMeasures = null;
        ddMeasures = new ArrayList();
    }

    /**
     * Runs one measurement from the command line, using args as the test parameters.
     */
    public static void main(String[] args) {
        OraTabSizeTest t = new OraTabSizeTest(args);
        Hashtable h= new Hashtable();
        t.computeMeasures(h);
    }
}
