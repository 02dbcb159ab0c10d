/*
 * Counts, on each run, the Oracle accounts whose expiry date has passed and those that expire
 * within a set number of days, and reports both as measures. The constructor reads the test
 * parameters, turns "NULL" or "none" into empty strings and decrypts the two passwords with
 * EgCrypt. computeMeasures then builds optional SSL settings and probes once for Data Guard and
 * version details through ConnectionManager. It skips a standby that is only mounted and a
 * container root, queries dba_users, fills the two public detail lists and passes the counts to
 * addNewMeasure. freeTest empties the lists, and main repeats computeMeasures with a one-second
 * pause between runs.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

// This is the OraExpDateTest class
/**
 *  Tracks user accounts in oracle databases which have expirytime , 
 *  either expired or due to expired in the next few days.
 *  DateFormat Expected = yyyy-MM-dd hh:mm:ss
 */
public class OraExpDateTest extends GenericTest {

    // stores the ORACLE SID and login details
    private String oraSid                   			= "";
    private String username                 			= "";
	private String password                 			= "";
    private String noOfDays                 			= "";
    /**
     * Flat list of triples, rebuilt each run: user name, formatted expiry date, and days since
     * expiry as a positive number string.
     */
    public ArrayList expired_al                 	    = null;
    /**
     * Flat list of triples, rebuilt each run: user name, formatted expiry date, and the raw
     * remaining-days string from the query.
     */
    public ArrayList nearingExpiry_al                   = null;
	
    private long defValue		            			= -1L;
    /**
     * Parsed from noOfDays at the start of each query run, so No_Of_days must hold a number; an
     * empty value throws NumberFormatException, which the outer catch logs, and no measures are
     * added.
     */
    private double NoOfDays_d                			= 0.0;
    private boolean isOracle12c             			= false;
    private boolean isCDB                   			= false;
    /**
     * Throttles repeated log lines; both the missing-version message and the skipped-CDB message
     * count with it.
     */
    private int msgLogCounter               			= 0;
    private boolean isMultitenantDb         			= false;
    private boolean isDataguardEnabled      			= false;
    /**
     * Stays true until version details are found, so the Data Guard probe and version lookup
     * repeat on every run until then.
     */
    private boolean isInitCheckNeeded       			= true;
    private String isSSL								="";
	private String trustStorePath						="";
	private String trustStoreType						="";
	private String trustStorePassword					="";
	private boolean isSSLEnabled						= false;
    final String EG_TIME_FORMAT             			= "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF 						= new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is on and all three truststore values are non-blank; the SSL overloads
	 * of ConnectionManager receive it either way.
	 */
	private Hashtable sslParametersHT					= new Hashtable();
    
    public OraExpDateTest(String[] params) {
		super(params);
		// Two measures, in the order expired then nearing expiry, matching the order they are
		// added to the measures list.
		setMeasureCount(2);// user expired,nearingExpiry users
		isDynamicInfoTest = true;
		username = getValueForParam("user");
		password = getValueForParam("password");
		noOfDays = getValueForParam("No_Of_days");
		oraSid = getValueForParam("info");
		isSSL = getValueForParam("ssl");
		// Only true, yes, T or Y (any case) turn SSL on; null or anything else leaves it off.
		if((isSSL !=null)&&(isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled = true;
		} else {
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		if((trustStorePath ==null)||(trustStorePath.equalsIgnoreCase("NULL"))||(trustStorePath.equalsIgnoreCase("none"))){
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if((trustStoreType ==null)||(trustStoreType.equalsIgnoreCase("NULL"))||(trustStoreType.equalsIgnoreCase("none"))){
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		// The truststore password is decrypted only when given; a missing value or a placeholder
		// becomes an empty string.
		if((trustStorePassword != null)&&(!trustStorePassword.equalsIgnoreCase("NULL"))&&(!trustStorePassword.equalsIgnoreCase("none"))){
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}else {
			trustStorePassword = "";
		}

        if ((oraSid == null) || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none")))
            oraSid = "";
        if ((username == null) || (username.equalsIgnoreCase("NULL")) || (username.equalsIgnoreCase("none")))
			username = "";
        if ((password != null) && (!password.equalsIgnoreCase("NULL")) && (!password.equalsIgnoreCase("none"))) {
            password = EgCrypt.decrypt(password);
        } else {
			password = "";
        }

        if ((noOfDays == null) || (noOfDays.equalsIgnoreCase("NULL")) || (noOfDays.equalsIgnoreCase("none")))
            noOfDays = "";
        // Called after normalization, so a placeholder SID is passed on as an empty string.
        setSid(oraSid);
		isNewDynamicInfoTest = true;
		// Passive mode uses -5 instead of -1 as the default measure value.
		if (isPassive)
		    defValue = -5;
    } // end of OraExpDateTest( String[] params ) constructor
	
	
    /**
     * Writes a timestamped debug line to standard output, tagged with the reporting name and
     * entity.
     */
    public void printOut(String infoString)
    {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + infoString);
    }//end of printOut() function

    /**
     * Opens a connection to the target host using the ConnectionManager. Runs the
     * DB queries to collect the measure data
     */
    public void computeMeasures(Hashtable measureTable)
    {        
		// SSL settings are rebuilt on every run from the constructor values.
		if (isSSLEnabled) {
        	printOut("SSL enabled");
			// When any truststore value is blank, only a message is printed; later calls still
			// take the SSL overloads, with the table as it already stands.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ){
				String protocol = "tcps";
				String targetHost = this.targetHost;
				String portNo = this.portNo;
				String oraSid = this.oraSid;
				
				// The SID is placed as SERVICE_NAME over tcps; for host db1, port 2484 and SID
				// ORCL this gives
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ protocol +")(HOST="+ targetHost +")(PORT="+ portNo +"))(CONNECT_DATA=(SERVICE_NAME="+ oraSid +")))";
				this.sslParametersHT.put("isSSLEnabled", "True");
				this.sslParametersHT.put("urlWithSSL", url);
				this.sslParametersHT.put("trustStorePath", trustStorePath);
				this.sslParametersHT.put("trustStoreType", trustStoreType);
				this.sslParametersHT.put("trustStorePassword", trustStorePassword);
				this.sslParametersHT.put("egReportName", reportingName);
				this.sslParametersHT.put("eGTestName", entity);
			} else{
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}
		
        if(isInitCheckNeeded) { // Check for Dataguard, CDB, PDB
            if (isSSLEnabled) {
		        this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName,sslParametersHT);
			} else {
				this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName);
			}
            ArrayList versionList = new ArrayList();
            String key = reportingName + ":" + this.oraSid;
            versionList = ConnectionManager.getOracleVersionDetail(key) ;
            // Needs at least three entries: the version number at index 0 (cast to int), a CDB
            // flag string at 1 and a multitenant flag string at 2.
            if(versionList != null && versionList.size() > 2)
            {
                int version = (int)versionList.get(0);
                if(((String) versionList.get(1)).equalsIgnoreCase("true")) {
                    isCDB = true;
                }
                // The multitenant flag is read only for version 12 or later, so older databases
                // always take the single-connection path.
                if(version >= 12) {
                    isOracle12c = true;
                    if(((String) versionList.get(2)).equalsIgnoreCase("true")) {
                        isMultitenantDb = true;				
                    }
                }
                // Set once the details are known; later runs keep these flags and the last Data
                // Guard result without probing again.
                isInitCheckNeeded = false;
            } else { // Version details not available yet; log only now and then
                // Logs on the first failed run, resets the counter, and logs again once it passes
                // 5, so the message appears on runs 1, 7, 13 and so on.
                if(msgLogCounter > 5 || msgLogCounter == 0) {

                    this.logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"+versionList, "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
                    msgLogCounter = 0; 
                }
                msgLogCounter++;
           }
        }

        // With Data Guard, the current role is fetched on every run, before any connection for the
        // query is opened.
        if(isDataguardEnabled) {
            Hashtable dataGuardStateHT = new Hashtable();
            if (isSSLEnabled) {
                dataGuardStateHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName,sslParametersHT);
            } else {
			    dataGuardStateHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, reportingName);
			}
            // Without status data the run ends and no measures are added.
            if(dataGuardStateHT == null || dataGuardStateHT.size() == 0) {
                return;    
            }
            String dgKey = this.reportingName + ":" + this.oraSid;
            ArrayList dgArrList = (ArrayList) dataGuardStateHT.get(dgKey);
     
            if(dgArrList == null || dgArrList.size() <= 0) {
                return;
            }
            // The status list must hold at least four entries: role at index 2 and open mode at
            // index 3.
            String role = (String)dgArrList.get(2);
            String openMode = (String)dgArrList.get(3);
            // Not run any test if the database role is not PRIMARY
            if(!(role.equalsIgnoreCase("PRIMARY")) && openMode.equalsIgnoreCase("MOUNTED")) // To avoid False alarm, skipping the execution only if the mode is 'MOUNTED'
                return;		         
        }
       
        Connection conn = null;
        Statement stmt = null; 
        ResultSet rs = null;
        Hashtable ht = null;
        String testQuery = "";
		
        ArrayList measures = new ArrayList();

        try { // Getting single connection; a CDB is skipped
            // A multitenant container root is not measured; its log line appears on runs 1, 5, 9
            // and so on, because the counter resets once it passes 3.
            if (isMultitenantDb) {
                if (isCDB) {
                    if(msgLogCounter > 3 || msgLogCounter == 0) {
                        logToErrorFile("INFO", "OraExpDateTest doesnot run for CDB : ", "" + "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
                        msgLogCounter = 0;
                    }
                    msgLogCounter++;
                    return;
                } else {
                    // A pluggable database is reached through the service-name connection.
                    if (isSSLEnabled) {
					    conn = ConnectionManager.getOraServiceConn(entity,this.targetHost,this.portNo,this.oraSid,username,password,this.debug,sslParametersHT);
					} else {
						conn = ConnectionManager.getOraServiceConn(entity,this.targetHost,this.portNo,this.oraSid,username,password,this.debug);
					}
                }
            } else {
                if (isSSLEnabled) {
				    conn = ConnectionManager.getConnection(entity,this.targetHost,this.portNo,this.oraSid,username,password,this.debug,sslParametersHT);
				} else {
					conn = ConnectionManager.getConnection(entity,this.targetHost,this.portNo,this.oraSid,username,password,this.debug);
				}
            }   
            // With no connection the run ends without measures; finally finds nothing to close.
            if (conn == null) {
               
                this.logToErrorFile("Error  :", entity,"Connection is null" + "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid);
                System.out.println("[OraExpDateTest] connection is null for:" + this.targetHost + " currentTime:" + new Date());
          
                return;
            }
  
            // day_remind is trunc(expiry_date - sysdate), whole days cut toward zero: 2.7 days
            // ahead gives 2, and 0.4 days past gives 0, which counts as nearing expiry rather than
            // expired.
            String query = "select username, expiry_date , sysdate,trunc((expiry_date-sysdate)) day_remind from dba_users where expiry_date is not null";
		    System.out.println("[OraExpDateTest] -------- Query ---------" + query);
            // If the statement cannot be created, the run returns and finally closes the
            // connection.
            try {
                stmt = conn.createStatement();
            } catch (Exception expXcp) {
            
                logToErrorFile("Error :", "OraExpDateTest Failed to Create Statement" + "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid, expXcp.toString());
                expXcp.printStackTrace();
            
                return;
            }           

            rs = stmt.executeQuery(query);
                
            String user = "";
            String dateString = "";
            double date = -5.0;
            double remain = -5;
            int expired_int = 0;
            int nearExp_int = 0;
            String remainD = "";

            NoOfDays_d = Double.parseDouble(noOfDays); 
            // New lists replace the previous run's details before any row is read.
            expired_al = new ArrayList();
            nearingExpiry_al = new ArrayList();
             while ((rs != null) && (rs.next()))
            {
                user = rs.getString(1);
                dateString = rs.getString(2);
                remainD = rs.getString(4);
                
                if(remainD != null && remainD.length() > 0)
                    date = Double.parseDouble(remainD);
              
                // Parsing with a ParsePosition stops after the seconds field, so trailing text
                // such as a fraction in the driver's date string is left unread.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
                ParsePosition pos = new ParsePosition(0);
                Date strtDate = formatter.parse(dateString, pos);
                String higliterDate = formatter.format(strtDate);
                
                System.out.println("[OraExpDateTest]=========>date:" + date);
                System.out.println("[OraExpDateTest]=========>username:" + user);
                System.out.println("[OraExpDateTest]=========>expirydate:" + higliterDate);
                System.out.println("[OraExpDateTest]=========>remainingdate:" + remainD);
                
                // A negative day count marks the account as expired; it then cannot also fall into
                // the nearing-expiry check below.
                if(date < 0) {
                    expired_int = expired_int + 1;
                    expired_al.add(user);
                    expired_al.add(higliterDate);
                    
                    if(remainD != null && remainD.length() > 0) {
                           
                        remain = Double.parseDouble(remainD);
                    }                           
                    // The sign is flipped so the list holds days since expiry; day_remind -3 is
                    // stored as "3.0".
                    if(remain < 0) {
                        
                        remain = remain < 0 ? (-remain) : remain;
                    }                    
                    String remn = String.valueOf(remain);
                    
                    expired_al.add(remn);
                }
                
                // The range is inclusive at both ends: with No_Of_days 7, accounts with 0 or 7
                // days left are counted and 8 is not; larger values go into neither list.
                if(date >= 0 && date <= NoOfDays_d) {
                    
                    nearExp_int = nearExp_int + 1;
                    nearingExpiry_al.add(user);
                    nearingExpiry_al.add(higliterDate);
                    // Stored as the query returned it, for example "5", unlike the expired list's
                    // converted "3.0" form.
                    nearingExpiry_al.add(remainD);
                }
            }
            
            // Both counts are added as Doubles in the order fixed by setMeasureCount(2).
            measures.add(new Double(expired_int));
            measures.add(new Double(nearExp_int));
            
            System.out.println("[OraExpDateTest] ------------ measureList=========>" + measures);
            addNewMeasure(measures);
		    
                                    
            // Closing here and again in finally is harmless, since the second closes swallow their
            // exceptions.
            if (rs != null) {
                rs.close();
            }
            if (stmt != null) {
                stmt.close();
            }
            if (conn != null) {
                conn.close();
            }       
           
        } catch (Exception e) {
            // Any failure while querying or parsing is logged, and that run reports no measures.
            logToErrorFile("Error :", "OraExpDateTest computeMeasures() " + "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid , e.toString());
            e.printStackTrace();
        } finally {
            // Runs on every exit path, including the early returns, and ignores close errors for
            // each resource separately.
            try {
                if (rs != null) {
                    try {rs.close();} catch(Exception e) {} 
                }
                if (stmt != null) {
                    try {stmt.close();} catch(Exception e) {}
                }
              
                if (conn != null) {
                    try {conn.close();} catch(Exception e) {}
                }
              
            } catch (Exception e) {
                System.out.println("[OraExpDateTest] Could not connect to the database: " + e.getMessage());
            }
	    }
    } // end of computeMeasures() function
	
    // freeTest() function
    public void freeTest()
    {
        // Replaces both detail lists with empty ones, discarding the last run's accounts.
        expired_al = new ArrayList();
        
        nearingExpiry_al = new ArrayList();
    } // end of freeTest() function
	
    // Main function to initialize the processor
    public static void main(String[] args)
    {
        // The command-line arguments serve as the test parameters.
        OraExpDateTest oeObj = new OraExpDateTest(args);
        // The outer loop restarts polling after any exception that escapes, such as an interrupted
        // sleep, so the process runs until killed.
        while(true) {
            try {
                while(true) {
                    Hashtable params_test = new Hashtable();
                    oeObj.computeMeasures(params_test);
                    Thread.sleep(1000);
                 }
             } catch (Exception e) {
                 e.printStackTrace();
             }
        }
    }
} // end of OraExpDateTest class
