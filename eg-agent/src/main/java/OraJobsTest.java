/*
 * Collects Oracle job measures on each computeMeasures call: counts of failed, broken, running and
 * recently successful jobs, plus the largest CPU time and run time among recent scheduler job
 * runs. The constructor reads and normalises the connection parameters. computeMeasures builds SSL
 * settings, probes Data Guard and version state until that lookup succeeds, and opens one
 * connection and one Statement. It hands that Statement to the get* helpers in a fixed order and
 * closes both at the end. Each helper fills one instance list of detail rows joined by the shared
 * static separator, while getValue and the date and time helpers turn raw column text into the
 * values shown in those rows.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraJobsTest extends GenericTest
{
	public String oraSid ="";							//SID Of the Database server
	public String username ="";						//User name for connecting to this target
	public String password ="";						//Password String for this target
	/**
	 * Detail rows for failed jobs from the latest computeMeasures call; replaced by a new list at
	 * the start of each call and by freeTest.
	 */
	public ArrayList failedJobsList_dd  = null;	// DD-Array 
	/**
	 * Detail rows for broken jobs, reset at the same points as the failed-job list.
	 */
	public ArrayList brokenJobsList_dd  = null; //DD Array
	/**
	 * Set during the init check when the major version read from ConnectionManager is 12 or more;
	 * it selects the scheduler query variant that also reads the ERRORS column.
	 */
	private boolean isOracle12cAndAbove = false;
	/**
	 * When this and isMultitenantDb are both true, computeMeasures logs a throttled notice and
	 * returns before connecting.
	 */
	private boolean isCDB = false;
	/**
	 * One counter throttles two log messages: the version-lookup failure logs on every sixth
	 * failing call and the CDB notice on every fourth skipped call.
	 */
	private int msgLogCounter=0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false; // true:dg is enabled on target, false: dg is not enabled or standby db
	/**
	 * Stays true until a version lookup returns at least three entries, so the Data Guard probe
	 * and the version lookup repeat on every call until then.
	 */
	private boolean isInitCheckNeeded = true;

	public ArrayList runningJobsDDList = new ArrayList();
	public ArrayList maxJobCpuTimeDDList = new ArrayList();
	public ArrayList maxJobRunTimeDDList = new ArrayList();

	/**
	 * Makes the first computeMeasures call report -5 for every measure except running jobs; later
	 * calls run the queries.
	 */
	private boolean isFirstTime = true;
	/**
	 * Static, so all instances share one separator; the constructor fills it once under lock and
	 * nothing resets it.
	 */
	private static String fieldSep = new String( "" );
	private static String lock = new String( "x" );

	/**
	 * Per-instance formatters for the date helpers: ssdf reads timestamps with a fraction, ssdfm
	 * reads month-name dates, ssdfJob reads dates without a fraction, and sdf writes every output;
	 * SimpleDateFormat is not thread-safe, so an instance should not be driven by several threads
	 * at once.
	 */
	SimpleDateFormat ssdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	SimpleDateFormat ssdfm = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
	SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
	SimpleDateFormat ssdfJob = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ArrayList successfullJobsDDList = new ArrayList();

	private String isSSL = "" ;
   private String trustStorePath = "" ;
   private String trustStoreType = "" ;
   private String trustStorePassword = "" ;
   private boolean isSSLEnabled = false;
   /**
    * Pattern for the timestamp that printOut puts on each debug line.
    */
   final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS" ;
   final SimpleDateFormat MY_SDF = new SimpleDateFormat( EG_TIME_FORMAT );
   /**
    * Settings handed to the SSL overloads of ConnectionManager; computeMeasures fills it only when
    * the trust store path, type and password are all non-blank.
    */
   private Hashtable sslParametersHT = new Hashtable();
		/*
		1) ora_fail_job
		2) ora_broken_job
		*/

	public OraJobsTest( String[] initParameters ) 
	{
		// GenericTest is built first, so entity, targetHost, portNo and reportingName already hold
		// values for the log line; oraSid is still empty here because it is read further down.
		super(initParameters);
		System.out.println( entity + " Inside const targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
		setMeasureCount ( measureCount );
		this.username = getValueForParam("username");
		
		// getting user name from 'user' field in case of blank 'username' field
		if( this.username == null ) {
			this.username = getValueForParam("user");
		}
		
		
		this.password = getValueForParam("password");
		this.oraSid = getValueForParam("info");
		this.isSSL = getValueForParam("ssl");

		// Any of true, yes, T or Y, in any case, turns SSL on; anything else, null included,
		// leaves it off.
		if(this.isSSL != null && (this.isSSL.equalsIgnoreCase("true")  || this.isSSL.equalsIgnoreCase("yes")  || this.isSSL.equalsIgnoreCase("T")  || this.isSSL.equalsIgnoreCase("Y") )){
			this.isSSLEnabled = true;
		}else{
			this.isSSLEnabled = false;
		}

		// Each optional parameter follows one rule: null, "NULL" or "none" in any case becomes an
		// empty string.
		this.trustStorePath= getValueForParam("truststore_path");
      if (this.trustStorePath == null || this.trustStorePath.equalsIgnoreCase("NULL") || this.trustStorePath.equalsIgnoreCase("none")) 
      {
         this.trustStorePath = "";
      }
      this.trustStoreType = getValueForParam("truststore_type");
      if (this.trustStoreType == null || this.trustStoreType.equalsIgnoreCase("NULL") || this.trustStoreType.equalsIgnoreCase("none")) 
      {
         this.trustStoreType = "";
      }
      this.trustStorePassword = getValueForParam("truststore_password");
      if (this.trustStorePassword == null || this.trustStorePassword.equalsIgnoreCase("NULL") || this.trustStorePassword.equalsIgnoreCase("none")) 
      {
         this.trustStorePassword = "";
      }
      else
      {
      	// Only a present value is decrypted, so EgCrypt.decrypt never sees an empty or "none"
      	// trust store password.
      	this.trustStorePassword = EgCrypt.decrypt(trustStorePassword);
      }
		if (this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")  ) 
		{
			this.username = "" ;
		}
		if (this.password == null || this.password.equalsIgnoreCase("NULL") || this.password.equalsIgnoreCase("none")  ) 
		{
			this.password = "" ;
		} 
		else 
		{
			// Decrypted once here, so computeMeasures hands the plain password to
			// ConnectionManager on every call.
			this.password = EgCrypt.decrypt(this.password);
		}
		if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")  ) 
		{
			this.oraSid = "" ;
		} 
		// setSid gets the normalised value, an empty string rather than null when no SID was
		// given.
		setSid(this.oraSid);
		isNewDynamicInfoTest = true;

		// Double-checked locking: the outer test avoids taking the lock on every construction, and
		// the inner test stops a thread that waited on the lock from fetching the separator a
		// second time.
		if(fieldSep.length()==0)
		{
			synchronized (lock)
			{
				if(fieldSep.length()==0)
				{
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		System.out.println( entity + " Inside const end targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
		
		
	}
  /**
   * Writes a debug line to standard output, stamped with the MY_SDF time, the reporting name and
   * the entity.
   */
  public void printOut(String msg){
    System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
  }

	/********************************************************************************************************************************************/
	public void computeMeasures( Hashtable measureTable ) 
	{ 
		/** Override computeMeasures method of GenericTest Class **/

      if(isSSLEnabled){
			// computeMeasures runs one collection cycle: SSL settings, init checks, the Data Guard
			// gate, the connection, then the queries; each early return before addNewMeasure
			// leaves that cycle with no values reported.
			printOut("SSL enabled");
			// All three trust store values must be non-blank; otherwise only a message is printed
			// and sslParametersHT keeps whatever an earlier call put into it, possibly nothing.
			if(this.trustStorePath.trim().length() > 0 && this.trustStoreType.trim().length() > 0 && this.trustStorePassword.trim().length() > 0)
        {
			String protocol       	= "tcps" ;
			String h           		= targetHost;
			String p        			= this.portNo;
			String servicename 		= this.oraSid;

			// The SID value becomes the SERVICE_NAME of a tcps connect descriptor built from the
			// target host and port.
			String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+h+")(PORT="+p+"))(CONNECT_DATA=(SERVICE_NAME="+servicename+")))";
			// The same keys are written on every call, so a later change to these fields takes
			// effect on the next cycle.
			this.sslParametersHT.put("isSSLEnabled","True");
			this.sslParametersHT.put("urlWithSSL",urlWithSSL);
         this.sslParametersHT.put("trustStorePath",this.trustStorePath);
         this.sslParametersHT.put("trustStoreType",this.trustStoreType);
         this.sslParametersHT.put("trustStorePassword",this.trustStorePassword);
         this.sslParametersHT.put("egReportName",this.reportingName);
			this.sslParametersHT.put("eGTestName",this.entity);
       }else{
        printOut("Please provide valid key store details");
       }
		}  else {
			printOut("SSL is not enabled");
		}	
        if( isInitCheckNeeded ) {
            
            // Both branches make the same probe; only the SSL branch passes sslParametersHT.
            if(isSSLEnabled){
            	isDataguardEnabled = ConnectionManager.checkDataguardAvailability(   entity,
					targetHost,
                  portNo,
                  oraSid, 
                  username, 
                  password,
                  debug, reportingName,this.sslParametersHT);
			}else{
            isDataguardEnabled = ConnectionManager.checkDataguardAvailability(   entity,
                  targetHost,
                  portNo, 
                  oraSid, 
                  username, 
                  password, 
                  debug,reportingName);
			}
            ArrayList versionList = new ArrayList();
            // The list is read under the key reportingName:oraSid; index 0 is an Integer major
            // version, index 1 a "true"/"false" CDB flag and index 2 the multitenant flag, so
            // fewer than three entries counts as a failed lookup.
            versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" +this.oraSid);
             if( versionList != null && versionList.size()> 2 )
            {
             int majorVersion = (Integer)versionList.get(0);
			    String multitenantDB_str = (String) versionList.get(1);			
			    if( multitenantDB_str.equalsIgnoreCase("true") )  {
				   this.isCDB = true;
			   }
             // The multitenant flag is honoured only from version 12 on; a major version of 11
             // leaves isMultitenantDb false even when index 2 says true.
             if( majorVersion >= 12 ) {
                 this.isOracle12cAndAbove=  true;
					  if( ((String) versionList.get(2)).equalsIgnoreCase("true")  ) {
						   isMultitenantDb = true;
					  }
             }
                
                // Only a successful lookup ends the init checks, and from then on
                // isDataguardEnabled keeps the value from the last probe.
                isInitCheckNeeded= false;
            }
            else  {
                // Trace: a counter of 0 logs and becomes 1; calls two to six see 1 to 5 and stay
                // quiet; the seventh sees 6, logs and restarts, so one message goes out per six
                // failures.
                if( this.msgLogCounter > 5 ||  this.msgLogCounter == 0 ){
                    logToErrorFile("INFO ",entity + " Couldn't able to find oracle version, versionList :" + versionList, " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    this.msgLogCounter=0;
                }
                    
                msgLogCounter++;
            }
            
        }//if
        
        // With Data Guard on, the cycle ends with no measures if no status comes back, or if this
        // database is not PRIMARY and is only MOUNTED, because a mounted database is not open for
        // queries.
        if (  isDataguardEnabled  )  {
            
            Hashtable dataGuardStatus = new Hashtable();
            if(isSSLEnabled){
            	dataGuardStatus = ConnectionManager.getDataGuardStatus(  entity, 
                  targetHost, 
                  this.portNo, 
                  this.oraSid, 
                  username, 
                  password, 
                  debug,reportingName,this.sslParametersHT);
				}else{
					dataGuardStatus = ConnectionManager.getDataGuardStatus(  entity, 
					targetHost, 
					this.portNo, 
					this.oraSid, 
					username, 
					password, 
					debug,reportingName);
				}
            if( dataGuardStatus == null || dataGuardStatus.size() == 0 ) {
                return;
            }
            else {
                // The entry uses the same key as the version list; index 2 holds the database role
                // and index 3 the open mode.
                ArrayList dataGuardStatusList = (ArrayList)dataGuardStatus.get( reportingName + ":" + oraSid );
                if( dataGuardStatusList != null && dataGuardStatusList.size()> 0 ){
                    String databaseRole = (String) dataGuardStatusList.get(2);
                    String openMode = (String)dataGuardStatusList.get(3);
                    if( (! databaseRole.equalsIgnoreCase("PRIMARY") ) && openMode.equalsIgnoreCase("MOUNTED"))  {
                        return;
                    }
                }
                else {
                    return;
                }
            }
        }
		int minutesInt = 0;
		// The cast applies before the division, so measurePeriod in milliseconds becomes whole
		// minutes: 300000 gives 5, 90000 gives 1, and anything under 60000 gives 0.
		minutesInt = (int)measurePeriod/(1000*60);
		// SYSDATE-n/(24*60) is n minutes earlier, because Oracle date arithmetic counts in days.
		// Both sides are rendered as zero-padded 'YYYY-mm-dd HH24:MI:SS' text, whose string order
		// matches time order, so the filter keeps jobs whose last run falls inside the window.
		// Failed means a failure count above zero on a job that is not broken.
		String failedJobsQuery = "Select log_user,job,to_char(last_date, 'YYYY-mm-dd HH24:MI:SS') last_date,to_char(next_date, 'YYYY-mm-dd HH24:MI:SS') next_date,failures,broken,what as jobname from dba_jobs where failures>0 and broken = 'N' and to_char(last_date, 'YYYY-mm-dd HH24:MI:SS') > to_char(SYSDATE-"+minutesInt+"/(24*60), 'YYYY-mm-dd HH24:MI:SS') ";
	 
		// Broken jobs are those flagged 'Y' whose last run falls in the same window; next_date is
		// selected as a raw value, but the loop never reads column 4.
		String brokenJobsQuery =  "Select log_user,job,to_char(last_date, 'YYYY-mm-dd HH24:MI:SS') last_date,next_date,failures,broken,what as jobname from dba_jobs where broken = 'Y' and to_char(last_date, 'YYYY-mm-dd HH24:MI:SS') > to_char(SYSDATE-"+minutesInt+"/(24*60), 'YYYY-mm-dd HH24:MI:SS') ";
	 
		ArrayList measureList = new ArrayList();
		double failedJobs = 0.0;
		double brokenJobs = 0.0;
		double cpuUtilization = 0.0;
		double vsz = 0.0;
		double rss = 0.0;
		double runningJobs = 0;
		double total_cpu_time = 0.0;
		double maxJobCpuTime = 0.0;
		double maxJobRunTime = 0.0;
		double successfullJobs = 0.0;

		// New lists on every cycle, so detail rows never carry over from an earlier call, even
		// when this cycle returns early.
		failedJobsList_dd  = new ArrayList();
		brokenJobsList_dd = new ArrayList();
		runningJobsDDList = new ArrayList();
		maxJobCpuTimeDDList = new ArrayList();
		maxJobRunTimeDDList = new ArrayList();
		successfullJobsDDList = new ArrayList();

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		try	
		{
			// A multitenant CDB is skipped; a multitenant non-CDB connects through
			// getOraServiceConn, and every other database through getConnection.
			if( this.isMultitenantDb )  {
				if(  this.isCDB)   {
					// Trace: a counter of 0 logs; the next calls see 1, 2 and 3 and stay quiet;
					// the fifth sees 4, logs and restarts, giving one notice per four skipped
					// cycles on the counter that the version-lookup log also uses.
					if( this.msgLogCounter > 3 || this.msgLogCounter == 0 ){
               logToErrorFile("INFO", "OraJobsTest doesnot run for CDB : ", "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
               msgLogCounter = 0;
					}
                
               this.msgLogCounter++;
					return;
				}
            
            if(  isSSLEnabled){
               conn = ConnectionManager.getOraServiceConn( entity, this.targetHost, this.portNo, this.oraSid,
               this.username, this.password, this.debug,this.sslParametersHT);
					}else{
					conn = ConnectionManager.getOraServiceConn( entity, this.targetHost, this.portNo, this.oraSid,
                  this.username, this.password, this.debug);
					}
			}
			else  {
            
            if(  isSSLEnabled){
               conn = ConnectionManager.getConnection( entity, this.targetHost, this.portNo, this.oraSid,
					   this.username, this.password, this.debug,this.sslParametersHT );
					}else{
					conn = ConnectionManager.getConnection( entity, this.targetHost, this.portNo, this.oraSid,
					   this.username, this.password, this.debug );
					}
				
			}
            
        // A null connection ends the cycle without measures; the finally block still runs, but
        // there is nothing open for it to close.
        if( conn == null ) {
            logToErrorFile("Error  :",entity ,"Connection is null targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
			return;
        }
        // The Statement created here is reused by every query in this cycle, the helpers' queries
        // included; each helper closes only its own ResultSet.
        try {
            
            stmt = conn.createStatement();
        }
        catch( Exception e ){
            logToErrorFile("Error :","OraJobsTest Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e.toString());
            e.printStackTrace();
            closeConn( conn );
			return;
        }
		// Running jobs are queried even on the first cycle, so that is the only measure with a
		// real value then; if the helper fails it returns -1 instead of throwing.
		runningJobs = getRunningJobs( conn, stmt );
			//Check for feasibility
			if( isFirstTime ) {
				// On the first cycle the other measures get -5 instead of being queried.
				failedJobs = -5.0;
				brokenJobs = -5.0;
				maxJobCpuTime = -5.0;
				maxJobRunTime = -5.0;
				successfullJobs = -5.0;
				isFirstTime = false;
			}
			else  {					
				
				System.out.println( entity + " failedJobQuery::" +failedJobsQuery  + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				rs = stmt.executeQuery( failedJobsQuery ); 
				double valueFailedJobs = 0;
				String log_user = "";
				String job = "";
				String last_date_display = "";
				String next_date_display = "";
				String failures = "";
				String broken = "";
				String jobname = "";
				String log_user_dd = "";
				String job_dd = "";
				String last_date = "";
				String next_date = "";
				String jobname_dd = "";
				String failures_dd = "";
				String log_user_display = "";
				
				// Each row adds one to the count and one detail row; getValue maps null or blank
				// columns to "-".
				while( rs.next() ) {
					log_user = getValue(rs.getString(1));
					job = getValue(rs.getString(2));
					last_date = getValue(rs.getString(3));
 					next_date = getValue(rs.getString(4));
					failures = getValue(rs.getString(5));
					broken = "-";
					jobname = getValue(rs.getString(7));

					log_user_dd = log_user;
					job_dd = job;

					// The query formats these dates as 'YYYY-mm-dd HH24:MI:SS', which matches
					// ssdfJob, and they are shown as dd/MM/yyyy HH:mm:ss; a date that fails to
					// parse shows as "-".
					last_date_display = dateFormatSS(last_date);
					next_date_display = dateFormatSS(next_date);
					failures_dd = failures;
					jobname_dd = jobname;
                    
                    // Every detail row built in this class has 24 fields, so positions line up
                    // across the lists; failed rows fill fields 1 to 5 with user, job, last date,
                    // next date and job name, and field 23 with the failure count.
                    String ddRow = log_user_dd+fieldSep+job_dd+fieldSep+last_date_display+fieldSep+next_date_display+fieldSep+jobname_dd
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+failures_dd+fieldSep+"-";
					failedJobsList_dd.add( ddRow );
					valueFailedJobs++;
				}	
				// Closed before the Statement is reused for the broken-job query.
				closeRs(rs);
				System.out.println( entity + " failedJobsList_dd::" +failedJobsList_dd  + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				failedJobs = valueFailedJobs;

				System.out.println( entity + " brokenJobQuery::" + brokenJobsQuery  + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				rs = stmt.executeQuery( brokenJobsQuery ); 
				double valuebBrokenJobs = 0;
				
				while( rs.next() ) {
					log_user = getValue(rs.getString(1));
					job = getValue(rs.getString(2));
					last_date = getValue(rs.getString(3));

					next_date_display = "-";
					failures = "-";
 					broken = getValue(rs.getString(6));
					jobname = getValue(rs.getString(7));
					log_user_dd = getValue(log_user);
					job_dd = getValue(job);
					// Broken-job last dates have no fractional part, so they go through
					// dateFormatSS like the failed-job dates.
					last_date_display = dateFormatSS(last_date);
					failures_dd = "-";
					jobname_dd = jobname;
					String broken_dd = "";				

					// Maps the broken flag to Yes or No; any other value shows as "-".
					if( broken.trim().equalsIgnoreCase("Y" ) ) broken_dd = "Yes";
					else if( broken.trim().equalsIgnoreCase("N" ) ) broken_dd = "No";
					else broken_dd = "-";
 
					next_date_display = "-";
					failures = "-";
					jobname_dd = jobname_dd.trim();

                    // Broken rows fill fields 1, 2, 3 and 5 and put Yes/No in field 24, leaving
                    // the next date and failure count empty.
                    String ddRow = log_user_dd+fieldSep+job_dd+fieldSep+last_date_display+fieldSep+"-"+fieldSep+jobname_dd
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
                    	+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+broken_dd;
                    brokenJobsList_dd.add( ddRow );
					valuebBrokenJobs++;
				}	
				closeRs(rs);
				System.out.println( entity + " brokenJobsList_dd::" +brokenJobsList_dd  + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				brokenJobs = valuebBrokenJobs;

				// These three run only after the first cycle and use the same minute window; each
				// returns -1 on its own failure, so one failing query does not stop the others.
				maxJobCpuTime = getMaxJobCpuTime( conn, stmt, minutesInt);
				maxJobRunTime = getMaxJobRunTime( conn, stmt, minutesInt);
				successfullJobs = getSuccessfullJobs( conn, stmt, minutesInt);
			}

			// The order is fixed: failed and broken always; running, max CPU and max run time when
			// measureCount exceeds 2; successful when it exceeds 5. A measureCount of 3 to 5
			// therefore gives five values, and 6 or more gives six.
			measureList.add( new Double(failedJobs) );
			measureList.add( new Double(brokenJobs) );

			if(measureCount > 2)
            {
				measureList.add( new Double(runningJobs) );
				measureList.add( new Double(maxJobCpuTime) );
				measureList.add( new Double(maxJobRunTime) );
				if(measureCount > 5)
				{
				measureList.add( new Double(successfullJobs) );
				}
			}
			System.out.println( entity + " measureList::" +measureList +"targetHost:"  + this.targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
			addNewMeasure( measureList );
		}
		catch ( Exception e ) 
		{
			// An exception from any query in this method ends up here; only in passive mode is a
			// full set of -5 values reported, sized by the same measureCount rules.
			logToErrorFile("Error  :",entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid,e.toString());
			System.out.println( "Exception Occured in OraJobsTest.computeMeasures():" + e.toString() );
			
			if ( isPassive )
			{
				measureList = new ArrayList();
				measureList.add( new Double(-5.0) );
				measureList.add( new Double(-5.0) );
				if(measureCount > 2) {
					measureList.add( new Double(-5) );
					measureList.add( new Double(-5) );
					measureList.add( new Double(-5) );
					if(measureCount > 5){
                  measureList.add( new Double(-5) );
                  }
				}
				addNewMeasure( measureList );
			}
		} finally {
            // rs is the last ResultSet this method opened; the helpers close their own.
            closeRs( rs );
			closeStmt( stmt );
			closeConn( conn );
		}
	}//computeMeasures

	/**
	 * Lists scheduler jobs running now by joining dba_scheduler_running_jobs to dba_scheduler_jobs
	 * on job name, longest elapsed time first, and adds one detail row per job to
	 * runningJobsDDList. Returns the list size, or -1 when conn or stmt is null or the query
	 * fails; no time window applies.
	 */
	private double getRunningJobs(Connection conn, Statement stmt ) {
		if( conn != null ) {
			if( stmt != null )
			{
				double runningJobs = 0.0;
            ResultSet rs = null;
				String runningJobsQuery = "select rj.OWNER,rj.JOB_NAME,rj.RUNNING_INSTANCE,rj.CPU_USED,rj.SESSION_ID,rj.elapsed_time as elapsed_time,j.JOB_TYPE,j.REPEAT_INTERVAL,to_char(j.next_run_date, 'YYYY-MON-DD HH24:MI:SS') as next_run_date,j.START_DATE,j.END_DATE as \"JOB_END_DATE\",j.STATE,to_char(j.LAST_START_DATE, 'DD-MON-YYYY') as LAST_START_DATE,j.LAST_RUN_DURATION from dba_scheduler_running_jobs rj, dba_scheduler_jobs j where rj.job_name = j.job_name order by rj.elapsed_time desc";
				System.out.println( entity + " runningJobQuery::" +runningJobsQuery  + " targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);

				String owner = "";
				String jobName = "";
				String running_instance = "";
				String cpuUsed = "";
				String sessionId = "";
				String elapsdTime = "";
				String jobType="";
				String reapeatInterval="";
				String nextRunDate="";
				String jobStartDate="";
				String jobEndDate="";
				
				double cpuTime_dd = 0.0;
				double elapsedTime_dd = 0.0;
				try	{
					rs = stmt.executeQuery( runningJobsQuery );
					while( rs.next() ) {
						owner = getValue(rs.getString(1));
						jobName = getValue(rs.getString(2));
						running_instance = getValue(rs.getString(3));
						cpuUsed = getValue(rs.getString(4));
						sessionId = getValue(rs.getString(5));
						elapsdTime = getValue(rs.getString(6));
						jobType = getValue(rs.getString(7));
						reapeatInterval= getValue(rs.getString(8));
						nextRunDate = getValue(rs.getString(9));
						jobStartDate = getValue(rs.getString(10));
						jobEndDate = getValue(rs.getString(11));
						// CPU_USED and ELAPSED_TIME arrive as interval text, and getFormatTime
						// turns them into seconds.
						cpuTime_dd = getFormatTime(cpuUsed);
						elapsedTime_dd = getFormatTime(elapsdTime);
						// START_DATE and END_DATE arrive as raw timestamps that may carry a zone
						// after "+", which dateFormat removes; the query formatted next_run_date
						// with a month abbreviation, so it goes through dateFormatMonth.
						jobStartDate = dateFormat(jobStartDate);
						jobEndDate = dateFormat(jobEndDate);
						nextRunDate = dateFormatMonth(nextRunDate);
						owner = owner.trim();
						jobName = jobName.trim();
						sessionId = sessionId.trim();
						// Running-job rows leave fields 1 to 4 empty and fill 5 to 15 with name,
						// owner, instance, session, CPU seconds, elapsed seconds, type, repeat
						// interval, start, next run and end dates.
						String ddRow =  "-" +fieldSep+  "-" +fieldSep+ "-" +fieldSep+  "-" +fieldSep+jobName +fieldSep+ owner +fieldSep+running_instance+ fieldSep+sessionId+fieldSep+cpuTime_dd+fieldSep+elapsedTime_dd+fieldSep+jobType+fieldSep+reapeatInterval+fieldSep+jobStartDate+fieldSep+nextRunDate+fieldSep+jobEndDate
							+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
							+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
						runningJobsDDList.add( ddRow);
					}
					// runningJobsDDList is replaced at the start of each computeMeasures cycle, so
					// its size is the count for this call.
					runningJobs = (double)runningJobsDDList.size();
					System.out.println( entity + " runningCount::" +runningJobs+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					System.out.println( entity + " runningJobsDDList::" +runningJobsDDList +"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				}
				catch( Exception e ) {
					logToErrorFile("Error  :",entity + " Exception in getRunningJobs() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid , e.toString() );
					return -1.0;
				} finally {
					closeRs(rs);
				}
				return runningJobs;
			}
			else {
				logToErrorFile("Error  :",entity  ,"Connection is null in getRunningJobs() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
				return -1;
			}

		}
		else {
			logToErrorFile("Error  :",entity  ,"Connection is null in getRunningJobs() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
			return -1;
		}
	}

	/**
	 * Reads job runs logged within the last interval minutes from dba_scheduler_job_run_details,
	 * highest CPU_USED first. The first row's CPU seconds become the return value, and up to five
	 * rows with positive CPU become detail rows in maxJobCpuTimeDDList. Returns 0 with no rows
	 * when nothing came back or the first value is 0, and -1 when conn or stmt is null or the
	 * query fails.
	 */
	private double getMaxJobCpuTime(Connection conn, Statement stmt ,int interval )  {
		if( conn != null )  {
			if( stmt != null ){           
				double maxCpu = 0.0;
            ResultSet rs = null;
				String owner = "";
				String log_date = "";
				String job_name = "";
				String status = "";
				String req_date="";
				String run_duration="";
				String instance_id="";
				String session_id="";
				String cpu_used="";
				String additional_info="";
				String errors = "";
				double cpuTime_dd = 0.0;
				double elapsedTime_dd = 0.0;
				String instance_id_DD="";
				String sqlQuery="";
				double valueForMaxCpuTime=0.0;
				int count = 0;
				try	{

					// The newer query also selects ERRORS, which moves ADDITIONAL_INFO and
					// REQ_START_DATE one column to the right compared with the other branch.
					if( isOracle12cAndAbove )  {
						sqlQuery = "select LOG_DATE,OWNER,JOB_NAME,STATUS,to_char(ACTUAL_START_DATE,'HH:MM:SS.FF')as ACTUAL_START_DATE,INSTANCE_ID,SESSION_ID,CPU_USED,RUN_DURATION,ERRORS,ADDITIONAL_INFO,REQ_START_DATE from dba_scheduler_job_run_details where  to_char(LOG_DATE, 'YYYY-mm-dd HH24:MI:SS') > to_char(SYSDATE-"+interval+"/(24*60), 'YYYY-mm-dd HH24:MI:SS') order by cpu_used desc";
						System.out.println( entity + " maxCpuTimeQuery::" + sqlQuery  +"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
						rs = stmt.executeQuery( sqlQuery ); 
						
						count=0;
				

						 while (rs.next()) {   // Moving Cursor Down
							 // count rises only for rows that produced a detail row, so the loop
							 // stops once five rows have been written.
							 if(count==5)
								 break;
						log_date = getValue(rs.getString(1));
						owner = getValue(rs.getString(2));
						job_name = getValue(rs.getString(3));
						status = getValue(rs.getString(4));
						instance_id = getValue(rs.getString(6));
						session_id = getValue(rs.getString(7));
						cpu_used = getValue(rs.getString(8));
						run_duration = getValue(rs.getString(9));
						errors = getValue(rs.getString(10));
						additional_info = getValue(rs.getString(11));
						req_date = getValue(rs.getString(12));

						cpuTime_dd = getFormatTime(cpu_used);
						elapsedTime_dd = getFormatTime(run_duration);
						
						req_date=dateFormat(req_date);
						log_date=dateFormat(log_date);
						String instanceId="-";
						instanceId=session_id;

						// SESSION_ID comes as "<session>,<serial>"
						if(instanceId.indexOf(",")>-1) {
							// For a value "57, 1234" the session field gets 57 and the field after
							// instance_id gets 1234; without a comma that field gets "-".
							instance_id_DD=instanceId.substring(instanceId.indexOf(",")+1,instanceId.length());
							instance_id_DD=instance_id_DD.trim();
							instanceId=instanceId.substring(0,instanceId.indexOf(","));
							instanceId=instanceId.trim();
						}  else  {
							instance_id_DD="-";
						}
						session_id = instanceId;
						// Rows come sorted by CPU, so the first row supplies the reported value;
						// if that value is 0 the loop stops without writing any row.
						if(count==0) {
							valueForMaxCpuTime=cpuTime_dd;
							if(valueForMaxCpuTime==0) {
								break;
							}
						}
						// Multi-line ERRORS and ADDITIONAL_INFO text is folded onto one line
						// before it goes into the row.
						if(!errors.equalsIgnoreCase("-")) {
							errors = getCompleteText(errors);
						}
						if(!additional_info.equalsIgnoreCase("-")) {
							additional_info = getCompleteText(additional_info);
						}
                  if(cpuTime_dd>0.0) {
						// Scheduler-run rows fill fields 5, 6, 8, 9 and 10 with job, owner,
						// session, CPU seconds and run seconds, and fields 16 to 22 with status,
						// instance id, the part after the comma, requested start, log date, errors
						// and additional info.
						String ddRow =  "-" +fieldSep+  "-" +fieldSep+ "-" +fieldSep+  "-" +fieldSep+job_name +fieldSep+ owner +fieldSep+"-"+fieldSep+session_id+fieldSep+cpuTime_dd+fieldSep+elapsedTime_dd+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+status+fieldSep+instance_id+fieldSep+instance_id_DD+fieldSep+req_date+fieldSep+log_date+fieldSep+errors+fieldSep+additional_info+fieldSep+"-"+fieldSep+"-";
						maxJobCpuTimeDDList.add( ddRow );
						count++;
						}
						 }
					}
					else {

   					sqlQuery = "select LOG_DATE,OWNER,JOB_NAME,STATUS,to_char(ACTUAL_START_DATE,'HH:MM:SS.FF')as ACTUAL_START_DATE,INSTANCE_ID,SESSION_ID,CPU_USED,RUN_DURATION,ADDITIONAL_INFO,REQ_START_DATE from dba_scheduler_job_run_details where  to_char(LOG_DATE, 'YYYY-mm-dd HH24:MI:SS') > to_char(SYSDATE-"+interval+"/(24*60), 'YYYY-mm-dd HH24:MI:SS') order by cpu_used desc";
					System.out.println( entity + " maxCpuTimeQuery::" + sqlQuery + "targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					rs = stmt.executeQuery( sqlQuery ); 
					
					count=0;
				
					while (rs.next()) {   // Moving Cursor Down
						if(count==5)
							break;
						log_date = getValue(rs.getString(1));
						owner = getValue(rs.getString(2));
						job_name = getValue(rs.getString(3));
						status = getValue(rs.getString(4));
						instance_id = getValue(rs.getString(6));
						session_id = getValue(rs.getString(7));
						cpu_used = getValue(rs.getString(8));
						run_duration = getValue(rs.getString(9));
						// With ERRORS left out of the select list, column 10 is ADDITIONAL_INFO
						// and column 11 is REQ_START_DATE.
						additional_info = getValue(rs.getString(10));
						req_date = getValue(rs.getString(11));
						// ERRORS column is not selected before 12c
						errors = "-";
						cpuTime_dd = getFormatTime(cpu_used);
						elapsedTime_dd = getFormatTime(run_duration);	   
						
						req_date=dateFormat(req_date);
						log_date=dateFormat(log_date);
						String instanceId="-";
						instance_id_DD="";
						instanceId=session_id;
						if(instanceId.indexOf(",")>-1) {
							instance_id_DD=instanceId.substring(instanceId.indexOf(",")+1,instanceId.length());
							instance_id_DD=instance_id_DD.trim();
							instanceId=instanceId.substring(0,instanceId.indexOf(","));
							instanceId=instanceId.trim();
							}
							else
							 instance_id_DD="-";
						session_id = instanceId;
						if(count==0){
							valueForMaxCpuTime=cpuTime_dd;
							if(valueForMaxCpuTime==0) {
								break;
							}
						}
						// errors was just set to "-", so in this branch this test never folds
						// anything.
						if(!errors.equalsIgnoreCase("-")) {
							errors = getCompleteText(errors);
						}
						if(!additional_info.equalsIgnoreCase("-")) {
							additional_info = getCompleteText(additional_info);
						}
                  if( cpuTime_dd > 0.0 ) {
						String ddRow =  "-" +fieldSep+  "-" +fieldSep+ "-" +fieldSep+  "-" +fieldSep+job_name +fieldSep+ owner +fieldSep+"-"+fieldSep+session_id+fieldSep+cpuTime_dd+fieldSep+elapsedTime_dd+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+status+fieldSep+instance_id+fieldSep+instance_id_DD+fieldSep+req_date+fieldSep+log_date+fieldSep+errors+fieldSep+additional_info+fieldSep+"-"+fieldSep+"-";
						maxJobCpuTimeDDList.add( ddRow );
						count++;
					}
						
					}
				}
					System.out.println( entity + " maxCpuTime::" + valueForMaxCpuTime+ "targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					System.out.println( entity + " maxJobCpuTimeDDList::" +maxJobCpuTimeDDList+ "targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);

					// maxCpu stays 0 if the query returned no rows.
					maxCpu=valueForMaxCpuTime;
				}
				catch( Exception e ) {
					logToErrorFile("Error  :",entity + " Exception in getMaxJobCpuTime() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid , e.toString() );
					return -1.0;
				} 
				finally {
					closeRs(rs);
				}
				return maxCpu;
			}
			else {
				logToErrorFile("Error  :",entity  ,"Connection is null in getMaxJobCpuTime() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
				return -1;
			}

		}
		else {
			logToErrorFile("Error  :",entity  ,"Connection is null in getMaxJobCpuTime() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
			return -1;
		}

	}//getMaxJobCpuTime method definition


	/**
	 * Same shape as getMaxJobCpuTime but ordered by RUN_DURATION: the first row's run seconds are
	 * returned, and up to five rows with positive run time go to maxJobRunTimeDDList in the same
	 * 24-field layout, with run seconds in field 10. Returns -1 on null inputs or a failed query.
	 */
	private double getMaxJobRunTime(Connection conn, Statement stmt,int interval ) {
		if( conn != null )  {
			if( stmt != null )   {           
				double maxRunTime = 0.0;
            ResultSet rs = null;
				double cpuTime_dd = 0.0;
				double runTime_dd = 0.0;
				String instance_id_DD="";
				String sqlQuery="";
				String log_date = "";
				String job_name = "";
				String status= "";
				String req_date="";
				String owner = "";
				String run_duration="";
				String instance_id="";
				String session_id="";
				String cpu_used="";	
				String additional_info=""; 
				String errors = ""; 
				double valueForMaxRunTime=0.0;
				int count =0;
				
				try	{

					if( isOracle12cAndAbove )  {
						
						// Only the ORDER BY differs from the CPU query, so the columns come back
						// in the same positions.
						sqlQuery = "select LOG_DATE,OWNER,JOB_NAME,STATUS,to_char(ACTUAL_START_DATE,'HH:MM:SS.FF')as ACTUAL_START_DATE,INSTANCE_ID,SESSION_ID,CPU_USED,RUN_DURATION,ERRORS,ADDITIONAL_INFO,REQ_START_DATE from dba_scheduler_job_run_details where  to_char(LOG_DATE, 'YYYY-mm-dd HH24:MI:SS') > to_char(SYSDATE-"+interval+"/(24*60), 'YYYY-mm-dd HH24:MI:SS') order by run_duration desc";
						System.out.println( entity + " maxRunTimeQuery::" + sqlQuery+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
						rs = stmt.executeQuery( sqlQuery );  

					   
						count=0;
				

						 while (rs.next()) {   // Moving Cursor Down
							 if(count==5)
								 break;
						log_date = getValue(rs.getString(1));
						owner = getValue(rs.getString(2));
						job_name = getValue(rs.getString(3));
						status = getValue(rs.getString(4));
						instance_id = getValue(rs.getString(6));
						session_id = getValue(rs.getString(7));
						cpu_used = getValue(rs.getString(8));
						run_duration = getValue(rs.getString(9));
						errors = getValue(rs.getString(10));
						additional_info = getValue(rs.getString(11));
						req_date = getValue(rs.getString(12));

						cpuTime_dd = getFormatTime(cpu_used);
						runTime_dd = getFormatTime(run_duration);

						req_date=dateFormat(req_date);
						log_date=dateFormat(log_date);
						String instanceId="-";
						instanceId=session_id;

						// SESSION_ID comes as "<session>,<serial>"
						if(instanceId.indexOf(",")>-1) {
							instance_id_DD=instanceId.substring(instanceId.indexOf(",")+1,instanceId.length());
							instance_id_DD=instance_id_DD.trim();
							instanceId=instanceId.substring(0,instanceId.indexOf(","));
							instanceId=instanceId.trim();
						}  else  {
							instance_id_DD="-";
						}
						session_id = instanceId;
						// The first row is the longest run; a zero there ends the loop with no
						// rows written.
						if(count==0)
						{
							
							valueForMaxRunTime= runTime_dd;
							if(valueForMaxRunTime==0) {
								break;
							}
						}
						if(!additional_info.equalsIgnoreCase("-")) {
							additional_info = getCompleteText(additional_info);
						}
						if(!errors.equalsIgnoreCase("-")) {
							errors = getCompleteText(errors);
						}
                                                   if( runTime_dd>0.0 ) {
						String ddRow =  "-" +fieldSep+  "-" +fieldSep+ "-" +fieldSep+  "-" +fieldSep+job_name +fieldSep+ owner +fieldSep+"-"+fieldSep+session_id+fieldSep+cpuTime_dd+fieldSep+runTime_dd+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+status+fieldSep+instance_id+fieldSep+instance_id_DD+fieldSep+req_date+fieldSep+log_date+fieldSep+errors+fieldSep+additional_info+fieldSep+"-"+fieldSep+"-";
						maxJobRunTimeDDList.add( ddRow );
						count++;
}
					}
					}//if
					else {

						sqlQuery = "select LOG_DATE,OWNER,JOB_NAME,STATUS,to_char(ACTUAL_START_DATE,'HH:MM:SS.FF')as ACTUAL_START_DATE,INSTANCE_ID,SESSION_ID,CPU_USED,RUN_DURATION,ADDITIONAL_INFO,REQ_START_DATE from dba_scheduler_job_run_details where  to_char(LOG_DATE, 'YYYY-mm-dd HH24:MI:SS') > to_char(SYSDATE-"+interval+"/(24*60), 'YYYY-mm-dd HH24:MI:SS') order by run_duration desc";
						System.out.println( entity + " maxRunTimeQuery::" + sqlQuery+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
						rs = stmt.executeQuery( sqlQuery );

						count=0;
				     
						while (rs.next()) {   // Moving Cursor Down
							if(count==5)
								break;
							log_date = getValue(rs.getString(1));
							owner = getValue(rs.getString(2));
							job_name = getValue(rs.getString(3));
							status = getValue(rs.getString(4));
							instance_id = getValue(rs.getString(6));
							session_id = getValue(rs.getString(7));
							cpu_used = getValue(rs.getString(8));
							run_duration = getValue(rs.getString(9));
							// ERRORS column is not selected before 12c
						    errors = "-";
						    // Column 10 is ADDITIONAL_INFO here because ERRORS is not in this
						    // select list.
						    additional_info = getValue(rs.getString(10));
							req_date = getValue(rs.getString(11));
							cpuTime_dd = getFormatTime(cpu_used);
							runTime_dd = getFormatTime(run_duration);
							req_date=dateFormat(req_date);
							log_date=dateFormat(log_date);
							String instanceId="-";
							instanceId=session_id;

							if(instanceId.indexOf(",")>-1)
							{
								instance_id_DD=instanceId.substring(instanceId.indexOf(",")+1,instanceId.length());
								instance_id_DD=instance_id_DD.trim();
								instanceId=instanceId.substring(0,instanceId.indexOf(","));
								 instanceId=instanceId.trim();
							}
							else
							 instance_id_DD="-";
							session_id = instanceId;
							if(count==0)
							{
								valueForMaxRunTime=runTime_dd;
								if(valueForMaxRunTime==0)
								{
									break;
								}
							}

							if(!errors.equalsIgnoreCase("-")) {
								errors = getCompleteText(errors);
							}
							if(!additional_info.equalsIgnoreCase("-")) {
								additional_info = getCompleteText(additional_info);
							}
                            if( runTime_dd > 0.0 ){
							String ddRow =  "-" +fieldSep+  "-" +fieldSep+ "-" +fieldSep+  "-" +fieldSep+job_name +fieldSep+ owner +fieldSep+"-"+fieldSep+session_id+fieldSep+cpuTime_dd+fieldSep+runTime_dd+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+status+fieldSep+instance_id+fieldSep+instance_id_DD+fieldSep+req_date+fieldSep+log_date+fieldSep+errors+fieldSep+additional_info+fieldSep+"-"+fieldSep+"-";
                            maxJobRunTimeDDList.add( ddRow );
                            count++;
                             }
						
						}//while 
					}//else 
					
					System.out.println( entity + " maxRunTime::" + valueForMaxRunTime+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					System.out.println( entity + " maxJobRunTimeDDList::" +maxJobRunTimeDDList+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);

					// 0 when no rows came back.
					maxRunTime=valueForMaxRunTime;
				}
				catch( Exception e ) {
					logToErrorFile("Error  :",entity + " Exception in getMaxJobRunTime() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid , e.toString() );
					return -1.0;
				} 
				finally {
					closeRs(rs);
				}
				return maxRunTime;
			}
			else {
				logToErrorFile("Error  :",entity  ,"Connection is null in getMaxJobRunTime() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
				return -1;
			}

		}
		else {
			logToErrorFile("Error  :",entity  ,"Connection is null in getMaxJobRunTime() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
			return -1.0;
		}
	}//getMaxJobRunTime method definition

	/**
	 * Collects dba_jobs rows that are not broken, have zero failures and ran within the window,
	 * adding one 24-field row per job (user, job, last date, next date, job name) to
	 * successfullJobsDDList. Returns the list size, or -1 on null inputs or a failed query.
	 */
	private double getSuccessfullJobs(Connection conn, Statement stmt, int interval )  {
		if( conn != null )   {
			if( stmt != null ) {           
                ResultSet rs = null;
				double successfullJob = 0.0;
				
				try	{
					// The look-back window in this query text is fixed at five minutes.
					String successJobsQuery = "Select log_user,job,to_char(last_date, 'YYYY-mm-dd HH24:MI:SS') last_date,to_char(next_date, 'YYYY-mm-dd HH24:MI:SS') next_date,what as jobname from dba_jobs where to_char(last_date, 'YYYY-mm-dd HH24:MI:SS') > to_char(SYSDATE-5/(24*60), 'YYYY-mm-dd HH24:MI:SS')  and broken = 'N' and failures=0";
					String log_user = "-";
					String job = "-";
					String last_date = "-";
					String next_date = "-";
					String jobname = "-";
					
					System.out.println( entity + " successJobsQuery::" + successJobsQuery+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
                    rs = stmt.executeQuery( successJobsQuery );
					
					while( rs.next() )    {
						log_user = getValue(rs.getString(1));
						job = getValue(rs.getString(2));
						last_date = getValue(rs.getString(3));
						// Unlike the failed and broken rows, these dates keep the database text
						// form and are not reformatted.
						next_date = getValue(rs.getString(4));
						jobname = getValue( rs.getString(5));
                        String ddRow = log_user+fieldSep+job+fieldSep+last_date+fieldSep+next_date+fieldSep+jobname
							+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
							+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
							+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"
							+fieldSep+"-"+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
					successfullJobsDDList.add( ddRow );
					}
					// successfullJobsDDList is replaced at the start of each cycle, so its size is
					// the count for this call.
					successfullJob = (double)successfullJobsDDList.size();
					System.out.println( entity + " successfullJobsDDList::" +successfullJobsDDList+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
					System.out.println( entity + " successfullJobs::" +successfullJob+"targetHost:"  + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
			 }               
			 catch( Exception e ){
					logToErrorFile("Error  :",entity + " Exception in getSuccessfullJobs() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid , e.toString() );
					return -1.0;
			 }  
			 finally {
				closeRs(rs);
			 }
		 
			 return successfullJob;          
			}
			else {
				logToErrorFile("Error  :",entity  ,"Connection is null in getRunningJobs() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
				return -1;
			}

		}
		else {
			logToErrorFile("Error  :",entity  ,"Connection is null in getRunningJobs() targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid );
			return -1;
		}
    }
	/**
	 * Normalises a column value: null, empty or whitespace-only input gives "-", and anything else
	 * is trimmed; the later helpers test for "-" to skip parsing.
	 */
	private String getValue(String Value)
	{
		if(Value!=null && Value.trim().length()!=0)
		{
			return Value.trim();
		}
		else
		{
			return "-";
		}
	}

	// Converts an interval like "<days> HH:MM:SS" into seconds
	private double getFormatTime(String timeDetails)
	{
		// Example: "+000000001 02:03:04.5" splits into the day "+000000001" and the time
		// "02:03:04.5", giving 86400 + 7200 + 180 + 4.5 = 93784.5 seconds. Input without a space,
		// such as "-", leaves the time at "0", which has one part, so the result is 0.
		double formateTimeValue = 0;
		try
		{
			StringTokenizer st = new StringTokenizer(timeDetails," ");
			
			String DD = "0";
			String time = "0";

			String HH = "0";
			String MM = "0";
			String SS = "0";

			double dayInSS = 0.0;
			double hourInSS = 0.0;
			double minuteInSS = 0.0;
			double secondInSS = 0.0;

			// Only exactly two space-separated tokens are read; any other count keeps the day and
			// time at "0".
			if( st.countTokens() == 2 ){
				DD = st.nextToken();
				time = st.nextToken();
			}
			st = new StringTokenizer(time,":");
			// A time without exactly three colon-separated parts, such as "01:30", counts as zero.
			if( st.countTokens() == 3 ){
				HH = st.nextToken();
				MM = st.nextToken();
				SS = st.nextToken();
			}
			dayInSS = getDoubleValue(DD);
			hourInSS = getDoubleValue(HH);
			minuteInSS = getDoubleValue(MM);
			secondInSS = getDoubleValue(SS);
			if(dayInSS > 0){
				dayInSS = dayInSS * 24 * 60 * 60;
			}
			if(hourInSS > 0){
				hourInSS = hourInSS * 60 * 60;
			}
			if(minuteInSS > 0){
				minuteInSS = minuteInSS * 60;
			}
			formateTimeValue = dayInSS + hourInSS + minuteInSS + secondInSS;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return formateTimeValue;
	}//getFormatTime method

	/**
	 * Turns text in the ssdf form yyyy-MM-dd HH:mm:ss.S into dd/MM/yyyy HH:mm:ss, after cutting
	 * off anything from a "+" on, such as a zone offset. An input of "-", or a ParseException,
	 * gives "-"; startDate must not be null, which getValue guarantees for the callers here.
	 */
	private String dateFormat(String startDate)
	{
		String formateStartDate = "-";
		if(!startDate.equalsIgnoreCase("-"))
		{
			try
			{
				Date newDate = null;
				if(startDate.indexOf("+")>-1)
				{
					startDate = startDate.substring(0,startDate.indexOf("+")).trim();
				}
				newDate = ssdf.parse(startDate);
				formateStartDate =sdf.format(newDate);
			}
			catch(ParseException e)
			{
				e.printStackTrace();
				formateStartDate = "-";
			}
		}
		return formateStartDate;
	}//dateFormat method

	/**
	 * Same as dateFormat, but for yyyy-MM-dd HH:mm:ss text with no fraction or zone, as produced
	 * by the to_char calls in the dba_jobs queries.
	 */
	private String dateFormatSS(String startDate)
	{
		String formateStartDate = "-";
		if(!startDate.equalsIgnoreCase("-"))
		{
			try
			{
				Date newDate = null;
				newDate = ssdfJob.parse(startDate);
				formateStartDate =sdf.format(newDate);
			}
			catch(ParseException e)
			{
				e.printStackTrace();
				formateStartDate = "-";
			}
		}
		return formateStartDate;
	}

	/**
	 * For yyyy-MMM-dd HH:mm:ss text with a month abbreviation, as the running-jobs query formats
	 * next_run_date; the abbreviation is parsed in the JVM default locale.
	 */
	private String dateFormatMonth(String startDate) 	{
		String formateStartDate = "-";
		if(!startDate.equalsIgnoreCase("-"))
		{
			try
			{
				Date newDate = null;
				newDate = ssdfm.parse(startDate);
				formateStartDate =sdf.format(newDate);
			}
			catch(ParseException e)
			{
				e.printStackTrace();
				formateStartDate = "-";
			}
		}
		return formateStartDate;
	}

	/**
	 * Parses a number; "-" or text that cannot be parsed gives 0.0, and a leading "+", as in
	 * "+000000001", is accepted by Double.parseDouble.
	 */
	private double getDoubleValue(String value){
		double retValue = 0.0;
		if(!value.equalsIgnoreCase("-")){
			try{
				retValue = Double.parseDouble(value);
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		return retValue;
	}//getDoubleValue(String value)

	/**
	 * Closes without throwing and ignores any error, so cleanup in a finally block cannot raise a
	 * new exception.
	 */
	private void closeRs(ResultSet rs)
	{
		if(rs!=null)
		{
			try
			{
				rs.close();
				rs = null;
			}
			catch(Exception e)
			{
			}
		}
	}

	/**
	 * Catches Throwable as well and only prints the stack trace, so the remaining cleanup in
	 * computeMeasures still runs.
	 */
	private void closeStmt(Statement stmt)
	{
		if(stmt!=null)
		{
			try
			{
				stmt.close();
				stmt = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	/**
	 * Closes the connection the same way, printing any error instead of throwing.
	 */
	private void closeConn(Connection conn)
	{
		if(conn!=null)
		{
			try
			{
				conn.close();
				conn = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	// Joins multi-line text into a single line
	private String getCompleteText(String errors){
		// Null or empty text is returned unchanged.
		if(errors != null && errors.length()>0)
		{
			StringBuffer sb = new StringBuffer();
			// StringTokenizer skips empty tokens, so blank lines vanish: "a\n\n  b\n" becomes "a
			// b".
			StringTokenizer st = new StringTokenizer(errors,"\n");
			while(st.hasMoreTokens()){
				sb.append(st.nextToken().trim());
				if(st.hasMoreTokens()){
					sb.append(" ");
				}
			}
			errors = sb.toString();
		}
		return errors;
	}//getCompleteText(String errors)

	/**
	 * Drops all detail rows by swapping in empty lists; the flags, counters and SSL table keep
	 * their values.
	 */
	public void freeTest() 
	{
		failedJobsList_dd  = new ArrayList();
		brokenJobsList_dd = new ArrayList();
		runningJobsDDList = new ArrayList();
		maxJobCpuTimeDDList = new ArrayList();
		maxJobRunTimeDDList = new ArrayList();
		successfullJobsDDList = new ArrayList();
	}


	/**
	 * Builds a test from the command-line parameters and calls computeMeasures every three seconds
	 * without end, passing an empty Hashtable each time.
	 */
	public static void main(String[] args) 
	{
		OraJobsTest oraJobsTest_t = new OraJobsTest(args);
		int i = 0;
		while(true) 
		{
			i++;
			try 
			{ Thread.sleep(3000); }
			catch(Exception e){}
			oraJobsTest_t.computeMeasures(new Hashtable());
		}
	}//main

}
