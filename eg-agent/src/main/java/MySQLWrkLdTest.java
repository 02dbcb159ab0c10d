/*
 * Collects three workload measures for a MySQL server on each run: the time of the top current
 * statement, the %CPU of the busiest mysql thread, and the %MEM of the busiest mysql thread, each
 * with detailed diagnosis strings. The constructor turns the test parameters into a JDBC URL and
 * connection properties. computeMeasures opens one connection and calls the query-time, CPU and
 * memory collectors in that order, and each normally appends one value to measureList before
 * addNewMeasure reports them. The CPU and memory collectors run pidstat, rank thread IDs by their
 * percentage, and then query performance_schema for the statements running on those OS threads.
 * Three tables of previous query times are kept across runs, so a statement is reported only when
 * its time has grown.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;
import com.egurkha.util.EgUtilities;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The three previous-value tables persist across computeMeasures calls on the same instance, while
 * measureList and the diagnosis lists are replaced at the start of each call, so rows never carry
 * over from one cycle to the next.
 */
public class MySQLWrkLdTest extends GenericTest {
    private String dbName = ""; 	// Database Name
    private String userName = ""; // Login User Name
    private String password = ""; // Login User Password
    
	
    /**
     * Passed to DriverManager with the URL. The constructor always sets user and password, and
     * adds trust store and optional client key store settings only when SSL with CA verification
     * is on.
     */
    private Properties props=null;
    /**
     * Built once in the constructor from targetHost, portNo and dbName and reused by every
     * computeMeasures call, so parameter changes need a new instance.
     */
    private String mysqlURL = "";
	/**
	 * Static, so it is shared by every instance and loaded only once, lazily, in the constructor.
	 * Every diagnosis string built below joins its fields with it, and a change to it changes how
	 * all of them split.
	 */
	private static String fieldSep = new String("");
	/**
	 * Monitor object for the one-time load of fieldSep. It is static like fieldSep, so instances
	 * created on different threads share the same lock.
	 */
	private static String syncLock = new String("x");
	
	private boolean isSSL = false;
	private EgUtilities egu = null;
	/**
	 * Positional list of measure values: index 0 is query time, 1 is CPU, 2 is memory. A collector
	 * appends -5 on failure and 0 when it finds nothing to report.
	 */
	private ArrayList measureList = new ArrayList();
	
    /**
     * Each of the three lists holds one string per diagnosis row, with 19 fields joined by
     * fieldSep in a common layout. The CPU and memory slots hold '-' where they do not apply, so
     * strings from all three lists line up field for field.
     */
    public ArrayList cpuDDList = new ArrayList();
    public ArrayList memoryDDList = new ArrayList();
    public ArrayList queryDurationDDList = new ArrayList();
	
	/**
	 * Keyed by 'threadId:statementId'. Stores the last accepted query time in seconds, so a
	 * statement is reported again only after its time grows. Each of the three collectors that
	 * query statements keeps its own table, so an update by one collector never hides a row from
	 * another.
	 */
	private Hashtable prevQueryDurationHash = new Hashtable();
	private Hashtable prevCPUHash = new Hashtable();
	private Hashtable prevMemoryHash = new Hashtable();
	
	/**
	 * Upper bound on the number of diagnosis rows formatted for query time and on the number of
	 * thread IDs put into the CPU and memory lookups. Defaults to 5 and is replaced by the
	 * ddrowcount parameter when that parses as an integer.
	 */
	private double ddCount = 5;
		
	EgUtilities egutil = null;
	private String trustCertificate = "";
	private String trustCertificatePassword = "";
	private String verifyCA = "";
	private boolean isVerifyCA = false; // Default false
	private String keyCertificate = "";
	private String keyCertificatePassword = "";
	
	private String allowPublicKey = null;//Default value is false
	private boolean isAllowPublicKey = false;
	
	// Constructor
    public MySQLWrkLdTest(String[] args ) {
    	// Reads the test parameters, turns 'NULL' and 'none' placeholders into empty strings,
    	// decrypts passwords and builds mysqlURL and props. Nothing connects to the server here;
    	// the first connection happens in computeMeasures.
    	super(args);
    	
    	setMeasureCount(measureCount);
    	System.out.println(entity + " measureCount ::" + measureCount + " targetHost :" + targetHost + " reportingName :" + reportingName);
    	
		// Fetch ALL parameters
		this.dbName = getValueForParam("db");
		this.userName = getValueForParam("userName");
		this.password = getValueForParam("password");
		String sslValue = getValueForParam("ssl");
		String topDDCntStr = getValueForParam("ddrowcount");
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		
		allowPublicKey = getValueForParam("allow_public_key");
		
		// Flag parameters accept true, y or yes in any case, with surrounding spaces ignored.
		// Anything else, including null, leaves the flag false; ssl and verify_ca below follow the
		// same rule.
		if(allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))) {
			isAllowPublicKey = true;
		} else {
			isAllowPublicKey = false;
		}
		
		// A literal 'NULL' or 'none' in any case means no value. For dbName this leaves the URL
		// path after the port empty, so it ends in 'port/?'.
		if(this.dbName == null || this.dbName.equalsIgnoreCase("NULL") || this.dbName.equalsIgnoreCase("none")){
			this.dbName = "";
		}
		if(this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none")){
			this.userName = "";
		}
		if(this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none")){
			this.password = "";
		}
		
		
		if(sslValue != null && (sslValue.trim().equalsIgnoreCase("true") || sslValue.trim().equalsIgnoreCase("y") || sslValue.trim().equalsIgnoreCase("yes"))) {
			isSSL = true;
		}	
		
		// Example: ddrowcount '10' gives ddCount 10; 'abc' throws NumberFormatException, prints
		// the stack and falls back to 5; null or 'none' keeps the default 5.
		if(topDDCntStr != null && !topDDCntStr.equalsIgnoreCase("none")){
			try{
				ddCount = Integer.parseInt(topDDCntStr);
			}catch(NumberFormatException nfe){
				ddCount = 5;
				nfe.printStackTrace();
			}
		}
		
		// Decryption runs after normalisation, so a 'none' or missing password reaches the decrypt
		// call as an empty string rather than as null.
		password = com.eg.EgCrypt.decrypt(password);
		
    	// user and password are set on every path, before any SSL properties are added, so the SSL
    	// branch only extends this object.
    	this.props=new Properties();
		props.setProperty("user", userName);
	    props.setProperty("password",password);
	    
		if(verifyCA != null &&  (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes"))) {
			isVerifyCA = true;
		}
	    
	    if(isSSL) {
	    	if(isVerifyCA) {
	    		mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
	    	} else {
	    		mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
	    	}
	    	
	    } else {
	    	mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?useSSL=false&serverTimezone=UTC";
	    }
	    
	    // Default is false
	    if(isAllowPublicKey) {
	    	// Appended after whichever query string was chosen above, so the plain example becomes
	    	// ...serverTimezone=UTC&allowPublicKeyRetrieval=false. The parameter is always
	    	// present, with its value set explicitly either way.
	    	mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
	    } else {
	    	mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
	    }
	    
	    // Store files are wired in only when the server certificate must be verified. SSL without
	    // verification sends neither the trust store nor the client key store.
	    if(isSSL && isVerifyCA) {
	    	// The stores are fixed files under the install directory's bundled JRE, and the OS
	    	// name only picks the path separator. On an OS name that matches neither branch, both
	    	// paths stay empty.
	    	String osname = System.getProperty("os.name").toLowerCase();
	    	if (osname.indexOf("win") > -1) {
	    		trustCertificate = EgInstallInfo.getInstallDir()+ "\\jre\\lib\\security\\cacerts";
	    		keyCertificate = EgInstallInfo.getInstallDir()+ "\\jre\\lib\\security\\keystore";
	    	}else if (osname.indexOf("nix") > -1 || osname.indexOf("nux") > -1 || osname.indexOf("aix") > -1) {
	    		trustCertificate = EgInstallInfo.getInstallDir()+ "/jre/lib/security/cacerts";
	    		keyCertificate = EgInstallInfo.getInstallDir()+ "/jre/lib/security/keystore";
	    	}
	    	
	    	// The placeholder checks only catch 'none' or 'NULL' strings; an empty path left by
	    	// the OS check passes through without a log entry and becomes 'file:' below.
	    	if(trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL")) {
				trustCertificate = "";

				logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			
			if(trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")) {
				trustCertificatePassword = "";

				logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			
			if(keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
				keyCertificate = "";
			}
			
			if(keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")) {
				keyCertificatePassword = "";
			}
			
			// The trust store password is decrypted unconditionally, while the key store password
			// is decrypted only in the branch below that uses it.
			trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
					
			// The 'file:' prefix turns the local path into the URL form that these Connector/J
			// keystore properties take.
			props.setProperty("trustCertificateKeyStoreUrl", "file:"+trustCertificate);
			props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
			 
			// Client key store properties are added only for a non-blank key store password. With
			// a blank one, only the trust store settings go to the driver.
			if(keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null) {
				keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
					
				props.setProperty("clientCertificateKeyStoreUrl", "file:"+keyCertificate);
				props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
			}
	    } 
	    
		// Double-checked load: the unsynchronised test skips the lock once fieldSep is set, and
		// the second test inside the lock stops two instances from both loading it.
		if(fieldSep.length() == 0){
			synchronized (syncLock) {
				if (fieldSep.length() == 0) {
					EgTesterInfo egt = new EgTesterInfo("agent");
					fieldSep = egt.getDDSeparator1();
				}
			}
		}
		
		// egu runs the pidstat commands for the CPU and memory collectors.
		egu = EgUtilities.createInstance();
    }
	
	/**
	 * Runs one collection cycle over a fresh connection. The collectors must run in this order
	 * because measureList is positional: query time, then CPU, then memory. A connection failure
	 * returns early with measureList empty, so nothing is reported for that cycle. The finally
	 * block closes the connection on every path, including that early return.
	 */
	public void computeMeasures(Hashtable measureTable) {
		Connection con = null;
       
       	try { //Opening a Database Connection
       		 // Fresh lists each cycle, so diagnosis rows from the previous run are not reported
       		 // again. The previous-value tables are deliberately left alone so growth can be
       		 // measured.
       		 measureList = new ArrayList(); 
			 cpuDDList = new ArrayList();
			 memoryDDList = new ArrayList();
			 queryDurationDDList = new ArrayList();
       		     
			 try {
					// Register JDBC driver
					Class.forName("com.mysql.cj.jdbc.Driver");
					
					// The class loader creates the Driver instance. 
				    // Driver will instantly register itself with the DriverManager
					con =DriverManager.getConnection(mysqlURL, props);
					
		        } catch(Exception e) {
		        	  // Driver loading and connection errors are only printed. con stays null, and
		        	  // the check below logs the failure and ends the cycle.
		        	  e.printStackTrace();
		        }
                
           if (con == null) {
                logToErrorFile("Error : ", entity, " Connection is null " + " targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
                return;
           }
        
           // Lists every current statement that has a schema and text, joined to its thread,
           // longest TIMER_WAIT first. The collectors read results by column position, so the
           // select order must stay as is: 4 is TIMER_WAIT, 13 is sql_text, 14 is processlist_id,
           // 15 is thread_os_id, and 17 to 19 are user, host and connection type.
           String query = "select a.thread_id,statement_id,current_schema,TIMER_WAIT,LOCK_TIME,rows_sent,rows_examined,created_tmp_disk_tables,created_tmp_tables,"
				   +"no_index_used,select_scan,sort_scan,sql_text,"
				   + "b.processlist_id as Process_ID,b.thread_os_id as Thread_OS_ID,b.type as Process_Type,b.processlist_user as Username,b.processlist_host as Hostname,b.connection_type,b.Processlist_Time,b.processlist_state from performance_schema.events_statements_current a, performance_schema.threads b where a.current_schema is not null and a.sql_text is not null "
					   + "and a.thread_id=b.thread_id order by TIMER_WAIT desc"; 
           
           System.out.println(entity + " query :" + query + " targetHost :" + targetHost + " reportingName :" + reportingName);
           collectQueryTimeDetails(con, query);
           
           // pidstat -t reports per thread for processes whose command name matches mysql; the CPU
           // collector reads the %CPU column from this output.
           String cpuCmd = "pidstat -t -C mysql";
           System.out.println(entity + " cpuCmd :" + cpuCmd + " targetHost :" + targetHost + " reportingName :" + reportingName);
           collectCPUDetails(cpuCmd, con);
           
           // -r adds the memory columns, so the same per-thread listing carries the %MEM value
           // that the memory collector reads.
           String memCmd = "pidstat -tr -C mysql";
           System.out.println(entity + " memCmd :" + memCmd + " targetHost :" + targetHost + " reportingName :" + reportingName);
           collectMemoryDetails(memCmd, con);
           
           System.out.println(entity + " measureList :" + measureList + " targetHost :" + targetHost + " reportingName :" + reportingName);
          // Some collector paths append no value, for example when no statement matches a pidstat
          // thread. With fewer than three values, the cycle is not reported.
          if(measureList != null && measureList.size() >= 3){
        	  addNewMeasure(measureList);
           }
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error : ", entity + " Exception occured in " 
					+ " computeMeasures() targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());		
		}finally{
			closeConn(con);
		}
	}
	
	/**
	 * Runs the statement query and keeps statements that are new with a positive time or whose
	 * time grew since the last accepted value. It sorts them by time and formats up to ddCount
	 * diagnosis strings. It appends the top statement's time to measureList, 0 when nothing
	 * qualified, or -5 when the query fails.
	 */
	private void collectQueryTimeDetails(Connection conn, String query){
		// Stays 0 unless the formatting loop reaches row 0. With ddCount 0 the loop body never
		// runs, so the measure is 0 even when statements qualified.
		double mxQueryTime = 0.0;
		Statement st = null;
		ResultSet rs = null;
		
		try{
			
			String threadId = "";
			String statementId = "";
			String database = "";
			
			double iqueryTime = 0;
	    	double lockTime = 0;
			
			String rowsEffected = "";
	    	String rowsExamined = "";			
			double tmpDiskTables = 0;
		    double tmpTables = 0;
		    
		    String pid = "";
		    String tid = "";
		    String username = "";
		    String hostname = "";
		    String connectionType = "";
		    
		    double noIndexUsed = 0;
			double selectFullJoin = 0;
			double sortscanedCount = 0;

			String queryText = "";
			String key = "";
			
			// If no statement can be created, the connection is closed and st stays null.
			// executeQuery then throws, and the outer catch appends -5.
			try{
				st = conn.createStatement();
			} catch(Exception sce){
				sce.printStackTrace();
				closeConn(conn);	
			}

			// Candidate rows for this poll only; the growth filter below decides which statements
			// enter it.
			ArrayList ddList = new ArrayList();
			double finalValue = 0;
			rs = st.executeQuery(query);	
			// rs.getDouble returns 0 for SQL NULL, so numeric columns read as 0 instead of failing
			// when a value is missing.
			while(rs.next()){    						
					threadId = rs.getString(1);  				
					statementId = rs.getString(2);  
					database = rs.getString(3);

					iqueryTime = rs.getDouble(4);  
					lockTime = rs.getDouble(5); 

					rowsEffected = rs.getString(6);  
					rowsExamined = rs.getString(7);  

					tmpDiskTables = rs.getDouble(8);  
					tmpTables = rs.getDouble(9);

					noIndexUsed = rs.getDouble(10);
					selectFullJoin = rs.getDouble(11);

					queryText = rs.getString(13); 

					pid = rs.getString(14);
					tid = rs.getString(15);

					username = rs.getString(17);
					hostname = rs.getString(18);
					connectionType = rs.getString(19);



					// The thread and statement pair identifies one statement across polls, so the
					// same statement gets the same key on every run.
					key = threadId + ":" + statementId;		//123456:1
					// performance_schema timers count picoseconds, so 2,500,000,000,000 becomes
					// 2.5 seconds. Lock time is scaled the same way.
					iqueryTime = iqueryTime * (1.0E-12);	// Converting PICO Seconds to Seconds
					lockTime = lockTime * (1.0E-12);		// Converting PICO Seconds to Seconds

					// Seen before: keep the row only if the time grew. Example: stored 2.0 s and
					// now 3.5 s gives 1.5 > 0, so the row is kept with the full 3.5 s and 3.5 is
					// stored. A later poll still at 3.5 s gives 0, drops the row and leaves 3.5
					// stored. The reported value is the total time, not the growth.
					if(prevQueryDurationHash != null && prevQueryDurationHash.containsKey(key)) {
						finalValue = (iqueryTime - getDoubleVal((Double) prevQueryDurationHash.get(key)));
						if(finalValue > 0) {
							prevQueryDurationHash.put(key,new Double(iqueryTime));
							// Row layout up to formatting: 0 thread, 1 statement, 2 schema, 3
							// query time, 4 lock time, 5 rows sent, 6 rows examined, 7 tmp disk
							// tables, 8 tmp tables, 9 no_index_used, 10 select_scan, 11 sql_text,
							// 12 processlist_id, 13 thread_os_id, 14 user, 15 host, 16 connection
							// type.
							ArrayList ddRow = new ArrayList();
							ddRow.add(threadId);
							ddRow.add(statementId);
							ddRow.add(database);

							ddRow.add(new Double(iqueryTime));
							ddRow.add(new Double(lockTime));
							ddRow.add(rowsEffected);			
							ddRow.add(rowsExamined);

							ddRow.add(new Double(tmpDiskTables));
							ddRow.add(new Double(tmpTables));

							ddRow.add(new Double(noIndexUsed));
							ddRow.add(new Double(selectFullJoin));

							ddRow.add(queryText);

							ddRow.add(pid);
							ddRow.add(tid);
							ddRow.add(username);
							ddRow.add(hostname);
							ddRow.add(connectionType);

							ddList.add(ddRow);
						}
					} else {
						// First sighting: the time is stored even when it is zero. A statement
						// first seen at 0 is therefore reported on a later poll once its time
						// becomes positive.
						prevQueryDurationHash.put(key,new Double(iqueryTime));
						if(iqueryTime > 0) {
							ArrayList ddRow = new ArrayList();
							ddRow.add(threadId);
							ddRow.add(statementId);
							ddRow.add(database);
							
							ddRow.add(new Double(iqueryTime));
							ddRow.add(new Double(lockTime));
							ddRow.add(rowsEffected);			
							ddRow.add(rowsExamined);

							ddRow.add(new Double(tmpDiskTables));
							ddRow.add(new Double(tmpTables));

							ddRow.add(new Double(noIndexUsed));
							ddRow.add(new Double(selectFullJoin));
							ddRow.add(queryText);

							ddRow.add(pid);
							ddRow.add(tid);
							ddRow.add(username);
							ddRow.add(hostname);
							ddRow.add(connectionType);

							ddList.add(ddRow);
						}
					}
			}
			// Also closed again in finally. A second close of an already closed JDBC object has no
			// effect, so the double call is harmless.
			closeRS(rs);
			closeST(st);

			System.out.println(entity + ":outList::" + ddList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			if(ddList != null && ddList.size() >0 ){
				try {
					// Sorted highest first. The sort column 4 is one more than the query time's
					// list index 3, matching the other sort calls in this file, so row 0 carries
					// the largest time.
					ddList = (ArrayList) new EgSorter(ddList,12).sort(4,"Double","desc");
					System.out.println("sortList" +ddList);
					
					if(ddList != null && ddList.size() >0) {
						String key1 = "";
						
						String tid1 = "";
						String pid1 = "";
						String queryText1 = "";
						String username1 = "";
						String hostname1 = "";
						String connectionType1 = "";
						
						double iqueryDuration1 = 0;
						double lockTime1 = 0;
						double cpuVal1 = 0;
						double memoryVal1 = 0;
						
						double tmpDiskTables1 = 0;
						double tmpTables1 = 0;
						
						double rowsSent1 = 0;
						double rowsExamined1 = 0;
						
						double noIndexUsed1 = 0;
						double selectFullJoin1 = 0;
						double sortscanedCount1 = 0;
						
						
						// Only the top ddCount rows go into the detailed diagnosis
						for(int jj=0; jj<ddList.size() && jj!=ddCount; jj++){
							
							// The loop also stops when jj equals ddCount, so with ddCount 5 and
							// eight rows only rows 0 to 4 become diagnosis strings.
							ArrayList ddRow = (ArrayList) ddList.get(jj);
							threadId = (String) ddRow.get(0);
							statementId = (String) ddRow.get(1);
							database = (String) ddRow.get(2);
							
							iqueryTime = getDoubleVal((Double)ddRow.get(3));
			                lockTime = getDoubleVal((Double) ddRow.get(4));
			                
			                rowsEffected = (String) ddRow.get(5);  
							rowsExamined = (String) ddRow.get(6);  
							
							tmpDiskTables = getDoubleVal((Double)ddRow.get(7));
							tmpTables = getDoubleVal((Double)ddRow.get(8)); 
							
							noIndexUsed = getDoubleVal((Double)ddRow.get(9));
							selectFullJoin = getDoubleVal((Double)ddRow.get(10));

							queryText = (String) ddRow.get(11); 
							
							pid = (String) ddRow.get(12);
							tid = (String) ddRow.get(13);
							
							username = (String) ddRow.get(14);
							hostname = (String) ddRow.get(15);
							connectionType = (String) ddRow.get(16);
			                
			                // Rows are sorted longest first, so row 0's time is the measure.
			                if(jj == 0) {
			                	mxQueryTime = iqueryTime;
			                }
			              					                
			              
			                String append = "";	
							// The two '-' fields fill the CPU and memory slots of the shared
							// 19-field layout. This keeps these strings aligned with the CPU and
							// memory strings, with the query text last.
							append = threadId+fieldSep+statementId +fieldSep+database
									+fieldSep+ iqueryTime + fieldSep+lockTime+fieldSep+ "-"+fieldSep + "-"
									+fieldSep+tmpDiskTables+fieldSep+tmpTables+fieldSep+rowsEffected+ fieldSep
									+rowsExamined+fieldSep+noIndexUsed+fieldSep+selectFullJoin
									+fieldSep+ pid+fieldSep+tid+fieldSep+username+ fieldSep+hostname
									+fieldSep+connectionType+fieldSep+queryText; 
							
							queryDurationDDList.add(append);
							  
						}
					}
					
		            // If sorting or formatting throws, the inner catch only prints the error and
		            // nothing is appended for this measure.
		            measureList.add(new Double(mxQueryTime));   
				}catch (Exception e) {
			        e.printStackTrace();
			   }
			} else {
				System.out.println(entity + ":Empty Query results :::targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				// No statement qualified this poll, so the result is 0 with no diagnosis rows.
				measureList.add(new Double(0));
			}
			System.out.println(entity + ":maxQueryDuration::" + mxQueryTime + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			System.out.println(entity + ":queryDurationDDList::" + queryDurationDDList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		} catch(Exception e){
			// Reached when the query itself fails; -5 takes the query-time slot in measureList.
			measureList.add(new Double(-5)); 
			e.printStackTrace();
		} finally{
			closeRS(rs);
			closeST(st);
		}
	}
	
	/**
	 * Runs pidstat, finds the TID and %CPU column positions from the header line, and collects a
	 * [tid, %CPU] pair for every thread line that has a real TID. The pairs, ranked by CPU, choose
	 * the threads whose statements getCPUDDList looks up. Empty or failed command output appends 0
	 * or -5 instead.
	 */
	private void collectCPUDetails(String cpuCmd, Connection con) {
		String cmdOutLine = "";
		double tidPos = 0;
		double cpuPos = 0;
		
		ArrayList macList = new ArrayList();
		ArrayList tempList = new ArrayList();
		
		Hashtable tidTableHash = new Hashtable();
		
		try {
			ArrayList cmdOutList = egu.getExecOutputLines(cpuCmd);
			System.out.println(entity + " inside (collectCPUDetails) cmdOutList ::" + cmdOutList + " targetHost :" + targetHost + " reportingName :" + reportingName);
			// The result is read as a list whose element 0 holds output lines and element 1 holds
			// error lines. Fewer than two elements reports 0, and any error line reports -5.
			if(cmdOutList == null || cmdOutList.size() < 2) {
				 measureList.add(new Double(0));
				 logToErrorFile("Error : ", entity, " Empty command output for the targetHost :" + targetHost + " reportingName :" + reportingName);
				 return;
			} else {
				// Any line on the error side counts as a failed command, even when output lines
				// are also present.
				ArrayList tempOutList = (ArrayList)cmdOutList.get(1);
				if(tempOutList != null && tempOutList.size() > 0) {
					measureList.add(new Double(-5));
					logToErrorFile("Error : ", entity, " Error while execute cmd for the targetHost :" + targetHost + " reportingName :" + reportingName);
					return;
				}
			}
			
			ArrayList outputList = (ArrayList)cmdOutList.get(0);
			
			
			System.out.println(entity + " (collectCPUDetails) outputList :" + outputList);
			// Output that is present but empty reports 0, the same as finding no mysql threads.
			if(outputList == null || outputList.size() == 0) {
				measureList.add(new Double(0));
				return;
			}
			
			// Only the first line containing UID is parsed as the header; later UID lines are
			// skipped by the data test below. If no header comes first, both positions stay 0, so
			// token 0 is read as the TID and the CPU value stays empty, which converts to 0.
			boolean isHeader = true;
			for(int i=0; i<outputList.size(); i++) {
				cmdOutLine = (String)outputList.get(i);
				if(cmdOutLine == null || cmdOutLine.trim().length() == 0) {
					continue;
				}
				
				cmdOutLine = cmdOutLine.trim();
				
				StringTokenizer outputTokens = new StringTokenizer(cmdOutLine);
				int tokenSize = outputTokens.countTokens();
				
				// Example header '11:51:40 AM UID TGID TID %usr %system %guest %CPU CPU Command'
				// splits into 11 tokens, giving tidPos 4 and cpuPos 8. The match ignores case, so
				// the column is found as %CPU.
				if(isHeader && cmdOutLine.indexOf("UID") > -1) {
					isHeader = false;
					String headerTok = "";
					for(int j=0; j<tokenSize; j++) {
						headerTok = outputTokens.nextToken();
						if(headerTok != null && headerTok.equalsIgnoreCase("TID")) {
							tidPos = j;
						} else if(headerTok != null && headerTok.equalsIgnoreCase("%cpu")) {
							cpuPos = j;
						}
					}
				}
				
				// Data lines need at least 11 tokens, the header's width in the example below;
				// shorter lines are logged and skipped.
				if(tokenSize >= 11 && cmdOutLine.indexOf("UID") <= -1) {  // If tokenSize is less than 11, Ignore that line
					System.out.println(entity + " (collectCPUDetails) cmdOutLines :" + cmdOutLine);
					System.out.println(entity + " (collectCPUDetails) tidPosition :" + tidPos);
					System.out.println(entity + " (collectCPUDetails) cpuPosition :" + cpuPos);
					
					String tid = "";
	    			String cpuVal = "";
	    			//Parsing below command output
	    			//
	    			//11:51:40 AM   UID       TGID       TID    %usr %system  %guest    %CPU   CPU  Command
	    			//11:51:40 AM   998     16520         -    7.25    1.21    0.00    8.46     7  mysqld
	    			//11:51:40 AM     -     16520         -    0.09    0.00    0.00    0.09     7  |__mysqld-log
	    			//11:51:40 AM     -     16520         -    1.93    0.66    0.00    2.59    20  |__mysqld
	    			//11:51:40 AM     -      4302         -    0.00    0.00    0.00    0.00    53  |__mysqld
	    			for(int k=0; k<tokenSize; k++) {
	    				// Tokens can only be read in order, so every position is advanced even
	    				// when its value is not kept.
	    				if(tidPos == k) {
	    					tid = outputTokens.nextToken();
	    				} else if(cpuPos == k) {
	    					cpuVal = outputTokens.nextToken();
	    				} else {
	    					outputTokens.nextToken();
	    				}
	    			}
	    			
	    			// A value that is not a number, such as '-', comes back as 0 from
	    			// StringToDoble.
	    			double tempCPUUtil = StringToDoble(cpuVal);
	    			
	    			// Lines with '-' in the TID column carry no thread ID to match against
	    			// thread_os_id, so they are left out of the ranking.
	    			if(!tid.equalsIgnoreCase("-")) {
		    			ArrayList tempList1 = new ArrayList();
		    			tempList1.add(tid);
		    			tempList1.add(new Double(tempCPUUtil));
		    			tempList.add(tempList1);
		    			
		    			// A later line with the same TID replaces the earlier value in this table,
		    			// although both pairs stay in the ranked list.
		    			tidTableHash.put(tid, new Double(tempCPUUtil));
	    			}
				} else {
					System.out.println(entity + "  if tokenCount is less than 11 or line contains UID, So continue:" + tokenSize + " cmdOutLines ::" + cmdOutLine);
				}
			}
			
			// Ranked by CPU, highest first, so the lookup takes the busiest threads.
			ArrayList sortedList = getSortedDDList(tempList);
	            
			if(sortedList != null && sortedList.size() > 0) {
				getCPUDDList(con, sortedList, tidTableHash);
			} else {
				measureList.add(new Double(0));
			}
			
		} catch(Exception e) {
			measureList.add(new Double(-5)); 
			e.printStackTrace();
			logToErrorFile("Error : ", entity + " Exception occured in " 
					+ " computeMeasures() targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());	
		}
	}
		
	/**
	 * Same flow as collectCPUDetails, applied to the pidstat -r output: it reads the %MEM column
	 * and hands the ranked [tid, %MEM] pairs and the tid table to getmemoryDDList.
	 */
	private void collectMemoryDetails(String memCmd, Connection con){
		String cmdOutLine = "";
		double tidPos = 0;
		double memPos = 0;
		
		ArrayList macList = new ArrayList();
		ArrayList tempList = new ArrayList();
		
		Hashtable tidTableHash = new Hashtable();
		
		try {
			// The command result follows the same two-element shape as in the CPU collector:
			// output lines at index 0, error lines at index 1.
			ArrayList cmdOutList = egu.getExecOutputLines(memCmd);
			System.out.println(entity + " cmdOutList ::" + cmdOutList);
			if(cmdOutList == null || cmdOutList.size() < 2) {
				 measureList.add(new Double(0));
				 logToErrorFile("Error : ", entity, " Empty command output for the targetHost :" + targetHost + " reportingName :" + reportingName);
				 return;
			} else {
				ArrayList tempOutList = (ArrayList)cmdOutList.get(1);
				if(tempOutList != null && tempOutList.size() > 0) {
					measureList.add(new Double(-5));
					logToErrorFile("Error : ", entity, " Error while execute cmd for the targetHost :" + targetHost + " reportingName :" + reportingName);
					return;
				}
			}
				
			if(cmdOutList == null || cmdOutList.size() <= 0) {
				return;
			}
			
			ArrayList outputList = (ArrayList)cmdOutList.get(0);
			System.out.println(entity + " outputList :" + outputList);
			if(outputList == null || outputList.size() == 0) {
				measureList.add(new Double(0));
				return;
			}
			
			boolean isHeader = true;
			for(int i=0; i<outputList.size(); i++) {
				cmdOutLine = (String)outputList.get(i);
				if(cmdOutLine == null || cmdOutLine.trim().length() == 0) {
					continue;
				}
				
				cmdOutLine = cmdOutLine.trim();
				
				StringTokenizer outputTokens = new StringTokenizer(cmdOutLine);
				int tokenSize = outputTokens.countTokens();
				
				// Example header '03:18:10 PM UID TGID TID %usr %system %CPU CPU minflt/s majflt/s
				// VSZ RSS %MEM Command' gives tidPos 4 and memPos 12.
				if(isHeader && cmdOutLine.indexOf("UID") > -1) {
					isHeader = false;
					String headerTok = "";
					for(int j=0; j<tokenSize; j++) {
						headerTok = outputTokens.nextToken();
						if(headerTok != null && headerTok.equalsIgnoreCase("TID")) {
							tidPos = j;
						} else if(headerTok != null && headerTok.equalsIgnoreCase("%mem")) {
							memPos = j;
						}
					}
				}
				
				// The threshold here is 10 tokens, lower than the CPU collector's 11. A line with
				// no token at memPos, for example a 10-token line when memPos is 12, leaves memVal
				// empty, which converts to 0.
				if(tokenSize >= 10 && cmdOutLine.indexOf("UID") <= -1) {  // If tokenSize is less than 10, Ignore that line
					System.out.println(entity + " (collectMemoryDetails) cmdOutLines :" + cmdOutLine);
					System.out.println(entity + " (collectMemoryDetails) tidPosition :" + tidPos);
					System.out.println(entity + " (collectMemoryDetails) memPosition :" + memPos);
					
					String tid = "";
	    			String memVal = "";
	    			//Parsing below command output
	    			//03:18:10 PM   UID       TGID       TID    %usr %system    %CPU   CPU  minflt/s  majflt/s     VSZ     RSS   %MEM  Command
	    			//03:18:10 PM   998       5955         -    7.72   28.71   36.43    40  49163.17   1675.91 1876180    98248  22.34  mysqld
	    			//03:18:10 PM     -       5955         -    0.12    0.07    0.19    30  49160.90   1.47 1876 180   98248  22.34  |__mysqld-ple
	    			//03:18:10 PM     -       5955         -    0.00    0.01    0.01    26      0.00      0.00   0     0   0.00  |__VizData
	    			//03:18:10 PM     -       5955         -    7.17   28.40   35.58    45      0.72      0.06 1876180 164496  37.40  |__mysqld
	    			//03:18:10 PM     -       5955         -    0.00    0.00    0.00    30      0.02      0.00 1876 180   98248  22.34  |__mysqld
	    			//03:18:10 PM     -       5955         -    0.00    0.00    0.00    49      0.00      0.00 1876 180   98248  22.34  |__mysqld
	    			//03:18:10 PM     -       5955         -    0.11    0.21    0.31    41      0.24      0.00 1876 180   98248  22.34  |__mysqld
	    			//03:18:10 PM     -       5955         -    0.00    0.00    0.00    64      1.23      0.00 1876 180   98248  22.34  |__mysqld
	    			for(int k=0; k<tokenSize; k++) {
	    				if(tidPos == k) {
	    					tid = outputTokens.nextToken();
	    				} else if(memPos == k) {
	    					memVal = outputTokens.nextToken();
	    				} else {
	    					outputTokens.nextToken();
	    				}
	    				
	    			}
	    			
	    			double tempMemVal = StringToDoble(memVal);
	    			
	    			// Only real thread IDs are kept, and tidTableHash is what getmemoryDDList uses
	    			// to attach %MEM to each statement row.
	    			if(!tid.equalsIgnoreCase("-")) {
		    			ArrayList tempList1 = new ArrayList();
		    			tempList1.add(tid);
		    			tempList1.add(new Double(tempMemVal));
		    			tempList.add(tempList1);
		    			
		    			tidTableHash.put(tid, new Double(tempMemVal));
	    			}
				} else {
					System.out.println(entity + "  if tokenCount is less than 10 or line contains UID, So continue:" + tokenSize + ", cmdOutLines" + cmdOutLine);
				}
			}
			
			// Ranked by %MEM, highest first.
			ArrayList sortedList = getSortedDDList(tempList);
	            
			if(sortedList != null && sortedList.size() > 0) {
				getmemoryDDList(con, sortedList, tidTableHash);
			} else {
				measureList.add(new Double(0));
			}
		} catch(Exception e) {
			measureList.add(new Double(-5)); 
			e.printStackTrace();
			logToErrorFile("Error : ", entity + " Exception occured in " 
					+ " computeMeasures() targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, e.toString());	
		}	
	}
	
	/**
	 * Looks up current statements on the top-ranked OS threads and filters them with prevCPUHash
	 * using the same growth rule as the query-time collector. It attaches each thread's %CPU and
	 * sorts the rows by it. The top row's CPU becomes the measure, and every row with CPU above 0
	 * becomes a diagnosis string.
	 */
	private void getCPUDDList(Connection conn, ArrayList tempList, Hashtable tidTableHash) {
		Statement st = null;
		ResultSet rs = null;
		
		try {
			System.out.println(entity + " (getCPUDDList) tidList ::" + tempList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			System.out.println(entity + " (getCPUDDList) tidInfoHash ::" + tidTableHash + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			
			String query = "";
			if(tempList != null && tempList.size() > 0) {
				// One thread gives an equality test; more give an IN list of the first ddCount
				// ranked thread IDs. Example: ranked TIDs 201, 305, 17 with ddCount 2 give
				// 'b.THREAD_OS_ID in (201,305)'. The query is rebuilt on every pass, so the last
				// pass below ddCount wins, and the trailing comma is trimmed each time.
				if(tempList.size()==1) {
					for(int j=0; j<tempList.size(); j++) {
						ArrayList tempList11 = (ArrayList) tempList.get(j);
						if(tempList11 != null && tempList11.size() >0){
							String elementVal = (String) tempList11.get(0);						
							// The right outer join keeps threads that have no current statement.
							// Their statement columns come back NULL, so getDouble yields 0 and
							// the key is 'null:null'. Such rows are never kept, because only 0 is
							// ever stored for that key.
							query = "select a.thread_id,statement_id,current_schema,TIMER_WAIT,LOCK_TIME,rows_sent,rows_examined,created_tmp_disk_tables,created_tmp_tables,"
									  +"no_index_used,select_scan,sort_scan,sql_text,"
									  + "b.processlist_id as Process_ID,b.thread_os_id as Thread_OS_ID,b.type as Process_Type,b.processlist_user as Username,"
									  +"b.processlist_host as Hostname,b.connection_type,b.Processlist_Time,b.processlist_state from  performance_schema.events_statements_current a"
									  +" right outer join performance_schema.threads b on a.thread_id=b.thread_id where b.THREAD_OS_ID = "+elementVal+"";
						}
					}
				} else{	
					StringBuffer elementNm = new StringBuffer();
					int size = tempList.size();
					for(int j=0; j<tempList.size(); j++) {
						ArrayList tempList11 = (ArrayList) tempList.get(j);
										
						if(j<ddCount){
							if(tempList11 != null && tempList11.size() >0){
								 String arrName = (String) tempList11.get(0);	
								 elementNm.append(arrName+",");
						    }
							
							String totElementStr = (elementNm).toString();				
							if(totElementStr!=null){
								if(totElementStr.lastIndexOf(",")>-1){
									totElementStr = totElementStr.substring(0,totElementStr.lastIndexOf(","));
								}
							}
							
							query = "select a.thread_id,statement_id,current_schema,TIMER_WAIT,LOCK_TIME,rows_sent,rows_examined,created_tmp_disk_tables,created_tmp_tables,"
							  +"no_index_used,select_scan,sort_scan,sql_text,"
							  + "b.processlist_id as Process_ID,b.thread_os_id as Thread_OS_ID,b.type as Process_Type,b.processlist_user as Username,"
							  +"b.processlist_host as Hostname,b.connection_type,b.Processlist_Time,b.processlist_state"
							  +"  from  performance_schema.events_statements_current a"
							  +" right outer join performance_schema.threads b on a.thread_id=b.thread_id where b.THREAD_OS_ID in ("+totElementStr+")";						
						}
					}
				}
			}
			
			String threadId = "";
			String statementId = "";
			String database = "";
			
			double iqueryTime = 0;
	    	double lockTime = 0;
			
			String rowsEffected = "";
	    	String rowsExamined = "";			
			double tmpDiskTables = 0;
		    double tmpTables = 0;
		    
		    String pid = "";
		    String tid = "";
		    String username = "";
		    String hostname = "";
		    String connectionType = "";
		    
		    double noIndexUsed = 0;
			double selectFullJoin = 0;
			double sortscanedCount = 0;

			String queryText = "";
			String key = "";
			
			try{
				// If no statement can be created, st stays null and executeQuery throws into the
				// catch, which appends -5 for the CPU slot.
				st = conn.createStatement();
			} catch(Exception sce){
				sce.printStackTrace();
				 closeConn(conn);	
			}

			ArrayList ddList = new ArrayList();
			double finalValue = 0;
			System.out.println(entity + " (getCPUDDList) ddquery ::" + query + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			rs = st.executeQuery(query);	
			while(rs.next()){    						
					threadId = rs.getString(1);  				
					statementId = rs.getString(2);  
					database = rs.getString(3);

					iqueryTime = rs.getDouble(4);  
					lockTime = rs.getDouble(5); 

					rowsEffected = rs.getString(6);  
					rowsExamined = rs.getString(7);  

					tmpDiskTables = rs.getDouble(8);  
					tmpTables = rs.getDouble(9);

					noIndexUsed = rs.getDouble(10);
					selectFullJoin = rs.getDouble(11);

					queryText = rs.getString(13); 

					pid = rs.getString(14);
					tid = rs.getString(15);

					username = rs.getString(17);
					hostname = rs.getString(18);
					connectionType = rs.getString(19);

					key = threadId + ":" + statementId;		//123456:1
					iqueryTime = iqueryTime * (1.0E-12);	// Converting PICO Seconds to Seconds
					lockTime = lockTime * (1.0E-12);		// Converting PICO Seconds to Seconds

					// Same accept-on-growth rule as the query-time collector, but with its own
					// table, so a statement already reported there can still be reported here.
					if(prevCPUHash != null && prevCPUHash.containsKey(key)) {
						finalValue = (iqueryTime - getDoubleVal((Double) prevCPUHash.get(key)));
						if(finalValue > 0) {
							prevCPUHash.put(key,new Double(iqueryTime));
							ArrayList ddRow = new ArrayList();
							ddRow.add(threadId);
							ddRow.add(statementId);
							ddRow.add(database);

							ddRow.add(new Double(iqueryTime));
							ddRow.add(new Double(lockTime));
							ddRow.add(rowsEffected);			
							ddRow.add(rowsExamined);

							ddRow.add(new Double(tmpDiskTables));
							ddRow.add(new Double(tmpTables));

							ddRow.add(new Double(noIndexUsed));
							ddRow.add(new Double(selectFullJoin));

							ddRow.add(queryText);

							ddRow.add(pid);
							ddRow.add(tid);
							ddRow.add(username);
							ddRow.add(hostname);
							ddRow.add(connectionType);

							ddList.add(ddRow);
						}
					} else {
						// First sighting stores the time even when it is zero; the row is kept
						// only for a positive time.
						prevCPUHash.put(key,new Double(iqueryTime));
						if(iqueryTime > 0) {
							ArrayList ddRow = new ArrayList();
							ddRow.add(threadId);
							ddRow.add(statementId);
							ddRow.add(database);
							
							ddRow.add(new Double(iqueryTime));
							ddRow.add(new Double(lockTime));
							ddRow.add(rowsEffected);			
							ddRow.add(rowsExamined);

							ddRow.add(new Double(tmpDiskTables));
							ddRow.add(new Double(tmpTables));

							ddRow.add(new Double(noIndexUsed));
							ddRow.add(new Double(selectFullJoin));
							ddRow.add(queryText);

							ddRow.add(pid);
							ddRow.add(tid);
							ddRow.add(username);
							ddRow.add(hostname);
							ddRow.add(connectionType);

							ddList.add(ddRow);
						}
					}
			}
			closeRS(rs);
			closeST(st);

			System.out.println(entity + ":outList::" + ddList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			// Second pass joins each accepted statement to its thread's pidstat CPU value, using
			// thread_os_id from index 13.
			if(ddList != null && ddList.size() >0 ){
				threadId = "";
				statementId = "";
				database = "";
				
				iqueryTime = 0;
		    	lockTime = 0;
				
				rowsEffected = "";
		    	rowsExamined = "";			
				tmpDiskTables = 0;
			    tmpTables = 0;
			    
			    pid = "";
			    tid = "";
			    username = "";
			    hostname = "";
			    connectionType = "";
			    
			    noIndexUsed = 0;
				selectFullJoin = 0;
				sortscanedCount = 0;

				queryText = "";
				key = "";
				
				double cpuVal = 0;
				
				ArrayList finalBotIndCPUDDList = new ArrayList();
				for(int k=0; k<ddList.size(); k++) {
					ArrayList ddList1 = (ArrayList) ddList.get(k);
					threadId = (String) ddList1.get(0);
					statementId = (String) ddList1.get(1);
					database = (String) ddList1.get(2); 

					iqueryTime = getDoubleVal((Double)ddList1.get(3));  
					lockTime = getDoubleVal((Double)ddList1.get(4)); 

					rowsEffected = (String) ddList1.get(5);  
					rowsExamined = (String) ddList1.get(6);  

					tmpDiskTables = getDoubleVal((Double)ddList1.get(7));  
					tmpTables = getDoubleVal((Double)ddList1.get(8));

					noIndexUsed = getDoubleVal((Double)ddList1.get(9));
					selectFullJoin = getDoubleVal((Double)ddList1.get(10));

					queryText = (String) ddList1.get(11); 

					pid = (String) ddList1.get(12);
					tid = (String) ddList1.get(13);

					username = (String) ddList1.get(14);
					hostname = (String) ddList1.get(15);
					connectionType = (String) ddList1.get(16);

					// Statements whose thread_os_id has no pidstat entry are dropped. The rest get
					// the thread's %CPU at index 5 and '-' at index 6.
					if(tidTableHash != null && tidTableHash.containsKey(tid)) {
						cpuVal = getDoubleVal((Double) tidTableHash.get(tid));
						
						ArrayList ddRow = new ArrayList();
						ddRow.add(threadId);		// 0
						ddRow.add(statementId);
						ddRow.add(database);

						ddRow.add(new Double(iqueryTime));  // 3
						ddRow.add(new Double(lockTime));		// 4
						ddRow.add(new Double(cpuVal));				// 5
						ddRow.add("-");								// 6
						
						ddRow.add(new Double(tmpDiskTables));		// 7
						ddRow.add(new Double(tmpTables));			// 8

						// From here the order follows the output string: 9 and 10 rows sent and
						// examined, 11 no_index_used, 12 select_scan, 13 processlist_id, 14
						// thread_os_id, 15 user, 16 host, 17 connection type, 18 sql_text.
						ddRow.add(rowsEffected);
						ddRow.add(rowsExamined);

						ddRow.add(new Double(noIndexUsed));
						ddRow.add(new Double(selectFullJoin));

						ddRow.add(pid);
						ddRow.add(tid);
						ddRow.add(username);
						ddRow.add(hostname);
						ddRow.add(connectionType);
						ddRow.add(queryText);

						finalBotIndCPUDDList.add(ddRow);
					}
				}
				
				System.out.println(entity + ":finalDDList for Sorting ::" + finalBotIndCPUDDList  + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				// When no statement matched a listed thread, this block is skipped and no CPU
				// value is appended; the size check in computeMeasures then stops the cycle from
				// being reported.
				if(finalBotIndCPUDDList != null && finalBotIndCPUDDList.size() > 0) {
					// Sort column 6 is the CPU value at index 5, highest first. Several statements
					// on one thread all carry that thread's CPU.
					finalBotIndCPUDDList = (ArrayList) new EgSorter(finalBotIndCPUDDList, 19).sort(6, "Double", "desc");
					System.out.println(entity + ": SortedList for final DDList ::" + finalBotIndCPUDDList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
					
					threadId = "";
					statementId = "";
					database = "";
					
					iqueryTime = 0;
			    	lockTime = 0;
					
					rowsEffected = "";
			    	rowsExamined = "";			
					tmpDiskTables = 0;
				    tmpTables = 0;
				    
				    pid = "";
				    tid = "";
				    username = "";
				    hostname = "";
				    connectionType = "";
				    
				    noIndexUsed = 0;
					selectFullJoin = 0;
					sortscanedCount = 0;

					queryText = "";
					key = "";
					
					cpuVal = 0;
					double cpuVal1 = 0;
					
					// Walks the CPU-sorted rows and formats every row whose CPU is positive.
					for(int k=0; k<finalBotIndCPUDDList.size(); k++) {
						ArrayList ddRow = (ArrayList) finalBotIndCPUDDList.get(k);
						
						threadId = (String) ddRow.get(0);
						statementId = (String) ddRow.get(1);
						database = (String) ddRow.get(2); 
						iqueryTime = getDoubleVal((Double)ddRow.get(3));  
						lockTime = getDoubleVal((Double)ddRow.get(4));  
						
						cpuVal1 = getDoubleVal((Double)ddRow.get(5));
						
						tmpDiskTables = getDoubleVal((Double)ddRow.get(7));  
						tmpTables = getDoubleVal((Double)ddRow.get(8));

						rowsEffected = (String) ddRow.get(9);  
						rowsExamined = (String) ddRow.get(10);  
						
						noIndexUsed = getDoubleVal((Double)ddRow.get(11));
						selectFullJoin = getDoubleVal((Double)ddRow.get(12));

						pid = (String) ddRow.get(13);
						tid = (String) ddRow.get(14);

						username = (String) ddRow.get(15);
						hostname = (String) ddRow.get(16);
						connectionType = (String) ddRow.get(17);
						queryText = (String) ddRow.get(18); 
						
						// Rows at 0% CPU are left out. Because of the descending sort, a zero in
						// row 0 means every row is zero and the measure stays 0.
						if(cpuVal1 > 0){
							if(k == 0) {
								cpuVal = cpuVal1;
							}
							// CPU goes in the sixth field and '-' in the seventh, the memory slot,
							// giving the same 19-field order as the other diagnosis strings.
							String append = threadId+fieldSep+statementId+fieldSep+
									database+fieldSep+iqueryTime+fieldSep+lockTime+fieldSep
									+cpuVal1+fieldSep+"-"+fieldSep+tmpDiskTables+fieldSep
									+tmpTables+fieldSep+rowsEffected+fieldSep+rowsExamined+fieldSep+noIndexUsed+fieldSep+selectFullJoin+fieldSep
									+pid+fieldSep+tid+fieldSep+username+fieldSep+hostname+fieldSep+connectionType+fieldSep+queryText; 
									
							cpuDDList.add(append);
						}
					}
					
					measureList.add(new Double(cpuVal));   
				}
			} else {
				// No statement passed the growth filter, so the CPU measure is 0.
				measureList.add(new Double(0));
			}
			System.out.println(entity + ":cpuDDList::" + cpuDDList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		} catch(Exception e){
			measureList.add(new Double(-5)); 
			e.printStackTrace();
		} finally{
			closeRS(rs);
			closeST(st);
		}
	}
	
	/**
	 * Memory counterpart of getCPUDDList. It uses the same query construction and growth rule
	 * (with prevMemoryHash), puts the thread's %MEM at index 5, and reports the top row's %MEM as
	 * the measure.
	 */
	private void getmemoryDDList(Connection conn, ArrayList tempList, Hashtable tidTableHash) {
		Statement st = null;
		ResultSet rs = null;
		
		try{
			System.out.println(entity + " (getmemoryDDList) tidInfoHash ::" + tidTableHash + " :targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			System.out.println(entity + " (getmemoryDDList) tempList ::" + tempList + " :targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			
			String query = "";
			
			if(tempList != null && tempList.size() > 0) {
				if(tempList.size()==1){
					for(int j=0; j<tempList.size(); j++){
						ArrayList tempList11 = (ArrayList) tempList.get(j);
						if(tempList11 != null && tempList11.size() >0){
							String elementVal = (String) tempList11.get(0);						
							query = "select a.thread_id,statement_id,current_schema,TIMER_WAIT,LOCK_TIME,rows_sent,rows_examined,created_tmp_disk_tables,created_tmp_tables,"
									  +"no_index_used,select_scan,sort_scan,sql_text,"
									  + "b.processlist_id as Process_ID,b.thread_os_id as Thread_OS_ID,b.type as Process_Type,b.processlist_user as Username,"
									  +"b.processlist_host as Hostname,b.connection_type,b.Processlist_Time,b.processlist_state from  performance_schema.events_statements_current a"
									  +" right outer join performance_schema.threads b on a.thread_id=b.thread_id where b.THREAD_OS_ID = "+elementVal+"";
						}
					}
				} else {	
					StringBuffer elementNm = new StringBuffer();
					int size = tempList.size();
					for(int j=0; j<tempList.size(); j++){
						ArrayList tempList11 = (ArrayList) tempList.get(j);
										
						// Only the first ddCount ranked thread IDs enter the IN list, the same as
						// in the CPU lookup.
						if(j<ddCount){
							if(tempList11 != null && tempList11.size() >0){
								 String arrName = (String) tempList11.get(0);	
								 elementNm.append(arrName+",");
						    }
							
							String totElementStr = (elementNm).toString();				
							if(totElementStr!=null){
								if(totElementStr.lastIndexOf(",")>-1){
									totElementStr = totElementStr.substring(0,totElementStr.lastIndexOf(","));
								}
							}
							
							query = "select a.thread_id,statement_id,current_schema,TIMER_WAIT,LOCK_TIME,rows_sent,rows_examined,created_tmp_disk_tables,created_tmp_tables,"
							  +"no_index_used,select_scan,sort_scan,sql_text,"
							  + "b.processlist_id as Process_ID,b.thread_os_id as Thread_OS_ID,b.type as Process_Type,b.processlist_user as Username,"
							  +"b.processlist_host as Hostname,b.connection_type,b.Processlist_Time,b.processlist_state"
							  +"  from  performance_schema.events_statements_current a"
							  +" right outer join performance_schema.threads b on a.thread_id=b.thread_id where b.THREAD_OS_ID in ("+totElementStr+")";						
						}
					}
				}
			}
			
			String threadId = "";
			String statementId = "";
			String database = "";
			
			double iqueryTime = 0;
	    	double lockTime = 0;
			
			String rowsEffected = "";
	    	String rowsExamined = "";			
			double tmpDiskTables = 0;
		    double tmpTables = 0;
		    
		    String pid = "";
		    String tid = "";
		    String username = "";
		    String hostname = "";
		    String connectionType = "";
		    
		    double noIndexUsed = 0;
			double selectFullJoin = 0;
			double sortscanedCount = 0;

			String queryText = "";
			String key = "";
			
			try{
				st = conn.createStatement();
			} catch(Exception sce){
				sce.printStackTrace();
				 closeConn(conn);	
			}

			ArrayList ddList = new ArrayList();
			double finalValue = 0;
			System.out.println(entity + " ddquery ::" + query + " :targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			rs = st.executeQuery(query);	
			while(rs.next()){    						
					threadId = rs.getString(1);  				
					statementId = rs.getString(2);  
					database = rs.getString(3);

					iqueryTime = rs.getDouble(4);  
					lockTime = rs.getDouble(5); 

					rowsEffected = rs.getString(6);  
					rowsExamined = rs.getString(7);  

					tmpDiskTables = rs.getDouble(8);  
					tmpTables = rs.getDouble(9);

					noIndexUsed = rs.getDouble(10);
					selectFullJoin = rs.getDouble(11);

					queryText = rs.getString(13); 

					pid = rs.getString(14);
					tid = rs.getString(15);

					username = rs.getString(17);
					hostname = rs.getString(18);
					connectionType = rs.getString(19);

				
					key = threadId + ":" + statementId;		//123456:1
					iqueryTime = iqueryTime * (1.0E-12);	// Converting PICO Seconds to Seconds
					lockTime = lockTime * (1.0E-12);		// Converting PICO Seconds to Seconds

					// Own table, so the CPU and memory lookups of the same statement never hide
					// each other's rows.
					if(prevMemoryHash != null && prevMemoryHash.containsKey(key)) {
						finalValue = (iqueryTime - getDoubleVal((Double) prevMemoryHash.get(key)));
						if(finalValue > 0) {
							prevMemoryHash.put(key,new Double(iqueryTime));
							ArrayList ddRow = new ArrayList();
							ddRow.add(threadId);
							ddRow.add(statementId);
							ddRow.add(database);

							ddRow.add(new Double(iqueryTime));
							ddRow.add(new Double(lockTime));
							ddRow.add(rowsEffected);			
							ddRow.add(rowsExamined);

							ddRow.add(new Double(tmpDiskTables));
							ddRow.add(new Double(tmpTables));

							ddRow.add(new Double(noIndexUsed));
							ddRow.add(new Double(selectFullJoin));

							ddRow.add(queryText);

							ddRow.add(pid);
							ddRow.add(tid);
							ddRow.add(username);
							ddRow.add(hostname);
							ddRow.add(connectionType);

							ddList.add(ddRow);
						}
					} else {
						prevMemoryHash.put(key,new Double(iqueryTime));
						if(iqueryTime > 0) {
							ArrayList ddRow = new ArrayList();
							ddRow.add(threadId);
							ddRow.add(statementId);
							ddRow.add(database);
							
							ddRow.add(new Double(iqueryTime));
							ddRow.add(new Double(lockTime));
							ddRow.add(rowsEffected);			
							ddRow.add(rowsExamined);

							ddRow.add(new Double(tmpDiskTables));
							ddRow.add(new Double(tmpTables));

							ddRow.add(new Double(noIndexUsed));
							ddRow.add(new Double(selectFullJoin));
							ddRow.add(queryText);

							ddRow.add(pid);
							ddRow.add(tid);
							ddRow.add(username);
							ddRow.add(hostname);
							ddRow.add(connectionType);

							ddList.add(ddRow);
						}
					}
			}
			closeRS(rs);
			closeST(st);

			System.out.println(entity + ":outList::" + ddList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			if(ddList != null && ddList.size() >0 ){
				threadId = "";
				statementId = "";
				database = "";
				
				iqueryTime = 0;
		    	lockTime = 0;
				
				rowsEffected = "";
		    	rowsExamined = "";			
				tmpDiskTables = 0;
			    tmpTables = 0;
			    
			    pid = "";
			    tid = "";
			    username = "";
			    hostname = "";
			    connectionType = "";
			    
			    noIndexUsed = 0;
				selectFullJoin = 0;
				sortscanedCount = 0;

				queryText = "";
				key = "";
				
				double memVal = 0;
				
				ArrayList finalBotIndMemoryDDList = new ArrayList();
				for(int k=0; k<ddList.size(); k++){
					ArrayList ddList1 = (ArrayList) ddList.get(k);
					threadId = (String) ddList1.get(0);
					statementId = (String) ddList1.get(1);
					database = (String) ddList1.get(2); 

					iqueryTime = getDoubleVal((Double)ddList1.get(3));  
					lockTime = getDoubleVal((Double)ddList1.get(4)); 

					rowsEffected = (String) ddList1.get(5);  
					rowsExamined = (String) ddList1.get(6);  

					tmpDiskTables = getDoubleVal((Double)ddList1.get(7));  
					tmpTables = getDoubleVal((Double)ddList1.get(8));

					noIndexUsed = getDoubleVal((Double)ddList1.get(9));
					selectFullJoin = getDoubleVal((Double)ddList1.get(10));

					queryText = (String) ddList1.get(11); 

					pid = (String) ddList1.get(12);
					tid = (String) ddList1.get(13);

					username = (String) ddList1.get(14);
					hostname = (String) ddList1.get(15);
					connectionType = (String) ddList1.get(16);

					// Statements on a thread that is missing from the pidstat memory table are
					// dropped.
					if(tidTableHash.containsKey(tid)) {
						memVal = getDoubleVal((Double) tidTableHash.get(tid));
						
						ArrayList ddRow = new ArrayList();
						ddRow.add(threadId);		// 0
						ddRow.add(statementId);		// 1
						ddRow.add(database);

						ddRow.add(new Double(iqueryTime));  // 3
						ddRow.add(new Double(lockTime));		// 4
						ddRow.add(new Double(memVal));				// 5
						ddRow.add("-");								// 6
						
						ddRow.add(new Double(tmpDiskTables));		// 7
						ddRow.add(new Double(tmpTables));			// 8

						ddRow.add(rowsEffected);
						ddRow.add(rowsExamined);

						ddRow.add(new Double(noIndexUsed));
						ddRow.add(new Double(selectFullJoin));

						ddRow.add(pid);
						ddRow.add(tid);
						ddRow.add(username);
						ddRow.add(hostname);
						ddRow.add(connectionType);
						ddRow.add(queryText);

						finalBotIndMemoryDDList.add(ddRow);
					}
				}
				
				System.out.println(entity + ":finalDDList for sorting ::" + finalBotIndMemoryDDList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				// When no statement matched a listed thread, no memory value is appended, which
				// the size check in computeMeasures handles.
				if(finalBotIndMemoryDDList != null && finalBotIndMemoryDDList.size() > 0) {
					// Sorted on the %MEM value at index 5, highest first.
					finalBotIndMemoryDDList = (ArrayList) new EgSorter(finalBotIndMemoryDDList, 19).sort(6, "Double", "desc");
					System.out.println(entity + ":Sorted Final DD List ::" + finalBotIndMemoryDDList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
					
					threadId = "";
					statementId = "";
					database = "";
					
					iqueryTime = 0;
			    	lockTime = 0;
					
					rowsEffected = "";
			    	rowsExamined = "";			
					tmpDiskTables = 0;
				    tmpTables = 0;
				    
				    pid = "";
				    tid = "";
				    username = "";
				    hostname = "";
				    connectionType = "";
				    
				    noIndexUsed = 0;
					selectFullJoin = 0;
					sortscanedCount = 0;

					queryText = "";
					key = "";
					
					memVal = 0;
					double memVal1 = 0;
					
					for(int k=0; k<finalBotIndMemoryDDList.size(); k++) {
						ArrayList ddRow = (ArrayList) finalBotIndMemoryDDList.get(k);
						
						threadId = (String) ddRow.get(0);
						statementId = (String) ddRow.get(1);
						database = (String) ddRow.get(2); 
						iqueryTime = getDoubleVal((Double)ddRow.get(3));  
						lockTime = getDoubleVal((Double)ddRow.get(4));  
						
						memVal1 = getDoubleVal((Double)ddRow.get(5));
						
						tmpDiskTables = getDoubleVal((Double)ddRow.get(7));  
						tmpTables = getDoubleVal((Double)ddRow.get(8));

						rowsEffected = (String) ddRow.get(9);  
						rowsExamined = (String) ddRow.get(10);  
						
						noIndexUsed = getDoubleVal((Double)ddRow.get(11));
						selectFullJoin = getDoubleVal((Double)ddRow.get(12));

						pid = (String) ddRow.get(13);
						tid = (String) ddRow.get(14);

						username = (String) ddRow.get(15);
						hostname = (String) ddRow.get(16);
						connectionType = (String) ddRow.get(17);
						queryText = (String) ddRow.get(18); 
						
							// Rows at 0% memory are skipped, and only row 0 sets the measure. In
							// the string, memory goes in the seventh field and '-' in the sixth,
							// the reverse of the CPU strings.
							if(memVal1 > 0){
								if(k == 0) {
									memVal = memVal1;
								}
							String append = threadId+fieldSep+statementId+fieldSep+
									database+fieldSep+iqueryTime+fieldSep+lockTime+fieldSep
									+"-"+fieldSep+memVal1+fieldSep+tmpDiskTables+fieldSep
									+tmpTables+fieldSep+rowsEffected+fieldSep+rowsExamined+fieldSep+noIndexUsed+fieldSep+selectFullJoin+fieldSep
									+pid+fieldSep+tid+fieldSep+username+fieldSep+hostname+fieldSep+connectionType+fieldSep+queryText; 
									
							memoryDDList.add(append);
						}
					}
					
					measureList.add(new Double(memVal));   
				}
				System.out.println(entity + ":memoryDDList::" + memoryDDList + ":targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			} else {
				// No statement passed the growth filter, so the memory measure is 0.
				measureList.add(new Double(0));
			}
		} catch(Exception e){
			measureList.add(new Double(-5)); 
			e.printStackTrace();
		} finally{
			closeRS(rs);
			closeST(st);
		}
	}
	
	/**
	 * Sorts [tid, value] pairs by value, highest first; sort column 2 is list index 1. Example:
	 * [[201, 0.5], [305, 9.1]] becomes [[305, 9.1], [201, 0.5]]. Null or empty input returns a new
	 * empty list, which the callers treat as no data.
	 */
	private ArrayList getSortedDDList(ArrayList unSortedList) {
		ArrayList sortedList = new ArrayList();
		System.out.println(entity + " unSortList :" + unSortedList);
		if(unSortedList != null && unSortedList.size() > 0) {
			sortedList = (ArrayList) new EgSorter(unSortedList, 2).sort(2, "Double", "desc");
		}
		System.out.println(entity + "  Sorted List :" + sortedList);
		return sortedList;
	}
	
	/**
	 * Clears the three diagnosis lists. measureList and the previous-value tables are left as they
	 * are, so growth filtering still compares against the last accepted times.
	 */
	public void freeTest() {
		queryDurationDDList = new ArrayList();
		cpuDDList = new ArrayList();
		memoryDDList = new ArrayList();
	}	
	
	/**
	 * Maps null or blank input to '-' and trims anything else, so ' db1 ' becomes 'db1'.
	 */
	private String getDDValue(String str) {
		String temp = "";
		if(str == null || str.trim().length() == 0) {
			temp = "-";
		} else {
			temp = str.trim();
		}

		return temp;
	}
	
	/**
	 * Returns 0 for null, blank or unparsable text. A parse failure is printed, not thrown, so one
	 * bad pidstat field cannot end the parsing loop. Example: '8.46' gives 8.46 and '-' gives 0.
	 */
	private double StringToDoble(String value) {
		double tempVal = 0;

		try {
			if(value != null && value.trim().length() > 0) {
				tempVal = Double.parseDouble(value);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return tempVal;
	}
	
	/**
	 * Unboxes a Double and treats null as 0, so a missing table entry or list value reads as 0.
	 */
	private double getDoubleVal(Double ipvalue){
		double oodoubleValue=0;
		if(ipvalue!=null){
			oodoubleValue = ipvalue;
		}
		return oodoubleValue;
	}

    /**
     * Closes the result set if there is one and swallows any close error, so cleanup in finally
     * never throws.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null) {
                 rs.close();
                   rs=null;
            }
        } catch (Exception e) { rs = null; }
   }
    /**
     * Closes the statement if there is one and swallows any close error, like closeRS.
     */
    void closeST(Statement st) {
        try {
            if (st != null) {
            	st.close();
            	st=null;
            }
        } catch (Exception e) { st = null; }
    }
    /**
     * Closes the connection if there is one and swallows any close error. computeMeasures relies
     * on this in its finally block, where con may be null.
     */
    void closeConn(Connection conn) {
        try {
            if (conn != null) {
                  conn.close();
                  conn = null;
            }
        } catch (Exception e) { conn = null; }
    }
    
    /**
     * Runs a single collection cycle with the given test arguments and an empty measure table.
     */
    public static void main(String[] args) {
    	new MySQLWrkLdTest(args).computeMeasures(new Hashtable());
    }
}
