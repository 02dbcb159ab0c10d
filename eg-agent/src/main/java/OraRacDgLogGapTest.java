/*
 * Collects Oracle Data Guard archive-log gap measures for a standby database reached by SID or
 * service name, optionally over a TCPS connection. The constructor normalizes the connection
 * parameters once. computeMeasures then asks ConnectionManager whether Data Guard is enabled,
 * reads the role and version it reports, and opens a connection and runs one of two queries only
 * when the role is not PRIMARY. Each destination or redo-thread row becomes a four-value measure
 * list (archived sequence, applied sequence, gap, gap status), and the summed values are added
 * under "Summary". ddLogGapHash keeps the synchronization status of destinations that report a
 * gap.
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

/*
 * Checks whether Dataguard is enabled and, if so, retrieves the DB role and Oracle DB version at run time.
 * Regular database service will compute its metrices.
 */
			public class OraRacDgLogGapTest extends GenericTest
{
	/**
	 * Filled from the "info" parameter, falling back to "orasid"; becomes "" when absent or given
	 * as NULL or none.
	 */
	private String  oraSid        	= "";
	private String  username        = "";
	private String  password        = "";
  /**
   * Raw use_destination text; the flag below decides between the gv$archive_dest_status query and
   * the archived-log/log-history query.
   */
  private String  useDestination        = "";
  private boolean useDestinationFlag    = false;
	/**
	 * Shared by every instance and filled once, by the first constructor that finds it empty;
	 * sync0 is only the lock object for that fill.
	 */
	private static String fieldSep 		= new String("");
	private static String sync0 	= new String("x");   
	/**
	 * Keyed by "instance/destination"; each value is a one-element list holding the
	 * synchronization status, stored only for destinations whose gap status maps above zero.
	 */
	public Hashtable ddLogGapHash 	= new Hashtable();
	private boolean isDataguardEnabled = false;
	private boolean isMultitenantDb    = false;
	/**
	 * Throttles the "not Data Guard" info line: it is logged on the first call and then on every
	 * fourth call, because the counter resets to 0 after passing 3.
	 */
	private int msgLogCounter = 0;
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud = false;
	
	private int msgLogCounter1 = 0;
	private String serviceName    = "";
	/**
	 * True unless servicename is missing, NULL, none or empty; selects SERVICE_NAME over SID in
	 * the TCPS URL and in the ConnectionManager lookup keys.
	 */
	private boolean service = true;
	/**
	 * Set when the reported major version is above 10, which adds the gap_status column to the
	 * destination query.
	 */
	private boolean isOracleAbove10G = false;
	
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	/**
	 * True only for ssl values true, yes, T or Y, in any case.
	 */
	private boolean isSSLEnabled=false;

    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF           = new SimpleDateFormat(EG_TIME_FORMAT);
    
    /**
     * Filled in computeMeasures only when all three truststore values are non-blank, and passed to
     * the SSL overloads of ConnectionManager whenever isSSLEnabled is true.
     */
    private Hashtable sslParametersHT = new Hashtable();
    
    /**
     * Set when the role reported by ConnectionManager is anything other than PRIMARY.
     */
    private boolean isSecondaryRole = false;
    
	/**
	 * Reads and normalizes every test parameter so that computeMeasures can rely on non-null
	 * strings for user, password, SID and truststore settings.
	 */
	public OraRacDgLogGapTest(String[] args)
	{
		super(args);
		//set count of measures as entity expects
		setMeasureCount(measureCount);

		username = getValueForParam("username");
		if(username == null)
		{
			// Accepts "user" as an alternate parameter name when "username" is absent.
			username = getValueForParam("user");
		}
	
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		
		useDestination = getValueForParam("use_destination");
		
		if(oraSid == null)
		{
			oraSid = getValueForParam("orasid");
		}	

    //Checking for Dataguard Destination
    if((useDestination != null) && !useDestination.equalsIgnoreCase("null") && !(useDestination.equalsIgnoreCase("no") || useDestination.equalsIgnoreCase("n"))) {
      if(useDestination.equalsIgnoreCase("yes") || useDestination.equalsIgnoreCase("y") || useDestination.equalsIgnoreCase("true")) {
        useDestinationFlag = true;
      }
    }else{
      useDestinationFlag = false;
    }
	
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
		{
			username = "";
		}

		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
		{
			password = "";			
		}
		else
			password = EgCrypt.decrypt(password);

		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
		{
			oraSid = "";		
		}
		
		serviceName = getValueForParam("servicename");
		// A blank service name counts as absent, so the SID path is used.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)
		{
			service = false;
		}
		
		isSSL = getValueForParam("ssl");
		
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") ||isSSL.equalsIgnoreCase("Y") )){
			isSSLEnabled = true;
		}else{
			isSSLEnabled = false;
		}
		
		trustStorePath = getValueForParam("truststore_path");
		
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";			
		}
		
		trustStoreType = getValueForParam("truststore_type");
		
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";			
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword = "";			
		}
		else
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);

		// The unlocked first check skips the lock once the separator is set; the second check
		// inside the lock stops a second thread from fetching it again.
		if(fieldSep.length() == 0)
		{
			synchronized(sync0)
			{
				/** check again */
				if(fieldSep.length() == 0)
				{
					EgTesterInfo tester = new EgTesterInfo("agent");		
					fieldSep = tester.getDDSeparator1(); 
				}
			}
		}

		// needed for checking DD
		needAgentlessDD = true;  
	}

	/**
	 * Flow: build the SSL settings, check Data Guard, fetch role and version from
	 * ConnectionManager, then query gap data only for a standby role. The early exits add a
	 * Summary of -5 values, except when there is no connection or Data Guard is off, which add
	 * nothing.
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		
		if(isSSLEnabled){
			printOut("SSL enabled");
			// When any truststore value is blank, only a message is printed, yet the SSL overloads
			// below are still chosen because they depend only on isSSLEnabled.
			if(trustStorePath.trim().length() > 0
					&& trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0
					)
			{						
		   		// Set SSL params
		   		String protocol = "tcps";
		   		String host = this.targetHost;
      			String port = this.portNo;
      			String serviceName= "";
      			String sid = "";
      			String url = "";
      			// Example: host db1, port 1521 and service ORCL give
      			// ...(PROTOCOL=tcps)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
      			if(service) {
      				serviceName= this.serviceName;
      				url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
      				}
      			else {
      				sid= this.oraSid;
      				url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))";
      				}
      			
      			sslParametersHT.put("isSSLEnabled", "True");
      			sslParametersHT.put("urlWithSSL", url);
      			sslParametersHT.put("trustStorePath",trustStorePath);
      			sslParametersHT.put("trustStoreType",trustStoreType);
      			sslParametersHT.put("trustStorePassword",trustStorePassword);
      			sslParametersHT.put("egReportName", reportingName);
      			sslParametersHT.put("eGTestName", entity);
      			}
			else {
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		
		
		
		if(isSSLEnabled){
			isDataguardEnabled =  ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, username, password,debug, reportingName, sslParametersHT);	
		}else{	
			isDataguardEnabled =  ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, username, password,debug, reportingName);
		}
		
		printOut("isDataguardEnabled :"+isDataguardEnabled);
		
		if(isDataguardEnabled)
		{
			Hashtable dataGuardHash = new Hashtable();

			if(isSSLEnabled){
				dataGuardHash =  ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, username, password,debug, reportingName, sslParametersHT);
		    } else{
		        dataGuardHash =  ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, username, password,debug, reportingName);
		    }


			// Fills measureCount entries with -5 so that Summary keeps the expected width when
			// ConnectionManager returns nothing.
			if(dataGuardHash == null || dataGuardHash.size() == 0)
			{
				printOut("Due to Data guard Hash values are empty ,assigning default values -5 ");
				ArrayList measureList = new ArrayList();
				for (int i=0; i<measureCount; i++)
					measureList.add(new Double(-5));

				printOut("info:Summary MeasureList :"+measureList);
				addNewMeasure("Summary", measureList);
				return;
			}
			
      ArrayList dataGuardList = new ArrayList();
      // The status table is keyed by reportingName, a colon and either the service name or the
      // SID, for example "rep1:ORCL"; the same key shape is used for the version lookup below.
      if(service) {
        dataGuardList = (ArrayList)dataGuardHash.get(reportingName+':'+this.serviceName);
      } else {
        dataGuardList = (ArrayList)dataGuardHash.get(reportingName+':'+this.oraSid);
      }
			
			if(dataGuardList == null || dataGuardList.size() <= 0)
			{
				printOut("Due to Data guard measures are empty ,assigning default values -5 ");
				ArrayList measureList = new ArrayList();
				for (int i=0; i<measureCount; i++)
					measureList.add(new Double(-5));

				printOut("info:Summary MeasureList :"+measureList);
				addNewMeasure("Summary", measureList);
				return;
			}
			
			// Index 2 holds the role and index 3 the open mode, so the list must hold at least
			// four entries; the size check above only rules out an empty list.
			String dbRole = (String)dataGuardList.get(2);			
			String openMode = (String)dataGuardList.get(3);
			printOut("dbRole   :"+dbRole);
			printOut("openMode :"+openMode);
			
			// Only a non-primary (standby) role continues to the gap queries; a primary gets a -5
			// Summary and an info log line.
			if(!dbRole.equalsIgnoreCase("PRIMARY"))
			{
				isSecondaryRole = true;
				printOut("isSecondaryRole :"+isSecondaryRole);						

			}
			else {
				printOut("Due to SecondaryRole :false, assigning default values -5 ");
	      logToErrorFile("INFO :", entity+" will run only for Data guard enabled Secondary Oracle database ", "targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName);

				ArrayList measureList = new ArrayList();
				for (int i=0; i<measureCount; i++)
					measureList.add(new Double(-5));

				printOut("info:Summary MeasureList :"+measureList);
				addNewMeasure("Summary", measureList);
				return;				
				
			}			
			
      ArrayList versionList = new ArrayList();
			int majorDbVersion = 0;
      if(service) {
        versionList = ConnectionManager.getOracleVersionDetail(reportingName+':'+this.serviceName);
      } else {
        versionList = ConnectionManager.getOracleVersionDetail(reportingName+':'+this.oraSid);
      }
			
			// The major version is read only when the list has more than two entries; otherwise it
			// stays 0 and is treated as 10g or lower. Example: 19 sets isOracleAbove10G.
			if(versionList != null && versionList.size() > 2)
				majorDbVersion = (Integer) versionList.get(0);			
			
			// 11g and above
			if(majorDbVersion > 10)
				isOracleAbove10G = true;
			
			
			printOut(" versionList::"+versionList+" isOracleAbove10G::"+isOracleAbove10G+" targetHost :"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName);					
		
			
			// Replaced on each run so that only the gaps found in this run remain.
			ddLogGapHash = new Hashtable(); 
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;

			try
			{
				if(isSSLEnabled){
					conn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, username, password,debug, sslParametersHT);
				}else{
					conn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, this.serviceName, username, password,debug);
				}
				
				// Without a connection the run ends with no measures at all, not even Summary.
				if(conn == null)
				{
					printOut("Connection :false");
					logToErrorFile("Error  :", entity,"Connection is null targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName);
					return;
				}
				try
				{
					printOut("Connection :true");
					stmt = conn.createStatement();
					printOut("create Statement :true");
				}
				catch(Exception err)
				{
					printOut("create Statement :false with error :"+err);
					logToErrorFile("Error :","OraDgLogGapTest Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName, err.toString());
					err.printStackTrace();
					closeConn(conn);
					return;
				}

        String query = "";
        String instanceID = "";
        String archseq = "";
        String appseq = "";
				String logGapStatus = "";
        int gapstatus = 0;
        String destName = "";
        String synchstatus="";

        // The double totals add up the included rows for the Summary measure.
        double totalarchseq = 0;
        double totalappseq = 0;
        double totallogGap = 0;

        int    archSeq = 0;
        int    appSeq  = 0;
        int    logGap  = 0;
        printOut("Use Destination  :"+ useDestinationFlag );
        if(useDestinationFlag)
        {
          if(isOracleAbove10G){
            // log_gap is computed in SQL as archived minus applied, for example 120 - 117 = 3;
            // rows whose status is INACTIVE are excluded.
            query = "select 'DB0' || inst_id,dest_name,  archived_seq# \"AR S#\", applied_seq# \"AP S#\",(archived_seq# - applied_seq#) log_gap, standby_logfile_count \"LOG CNT\",standby_logfile_active \"LOG ACT\",synchronization_status, gap_status from gv$archive_dest_status where status <> 'INACTIVE'";
        } else {
          query = "select 'DB0' || inst_id,dest_name,  archived_seq# \"AR S#\", applied_seq# \"AP S#\",(archived_seq# - applied_seq#) log_gap, standby_logfile_count \"LOG CNT\",standby_logfile_active \"LOG ACT\",synchronization_status from gv$archive_dest_status where status <> 'INACTIVE'";
        }
        printOut("Use Destination query :"+ query );

				archSeq = 0;
				appSeq = 0;
				logGap = 0;
				destName = "";
				synchstatus="";

          rs = stmt.executeQuery(query);
          while(rs.next())
          {
            instanceID = rs.getString(1);
            destName = rs.getString(2);
            archSeq = rs.getInt(3);
            appSeq = rs.getInt(4);
            logGap = rs.getInt(5);
            synchstatus = rs.getString(8);

            printOut(" instanceID :"+instanceID);
            printOut(" destName   :"+destName);
            printOut(" archSeq    :"+archSeq);
            printOut(" appSeq     :"+appSeq);
            printOut(" logGap     :"+logGap);
            printOut(" synchState :"+synchstatus);

            // Rows without an instance or destination name are skipped and never reach the totals.
            if(instanceID == null || instanceID.trim().length() == 0 || destName == null || destName.trim().length() == 0)
            {
              continue;						
            }
            
            // 'DB0' is prefixed to inst_id in SQL, so instance 1 with destination
            // LOG_ARCHIVE_DEST_2 gives the key "DB01/LOG_ARCHIVE_DEST_2".
            String info = instanceID+"/"+destName;
            
            if(isOracleAbove10G){
            	
            	logGapStatus = rs.getString(9);            		
            	printOut("logGapStatus:"+logGapStatus);
            	
            	// An empty gap_status maps to -5; NO GAP maps to 0, and the four named gap kinds
            	// map to 1 through 4.
            	if(logGapStatus == null || logGapStatus.trim().length() == 0)
            	{
            		gapstatus = -5;
            	}
            	else
            	{
            	if(logGapStatus.equalsIgnoreCase("NO GAP"))
            		gapstatus = 0;
            	else if(logGapStatus.equalsIgnoreCase("RESOLVABLE GAP"))
            		gapstatus = 1;
            	else if(logGapStatus.equalsIgnoreCase("LOG SWITCH GAP"))
            		gapstatus = 2;
            	else if(logGapStatus.equalsIgnoreCase("UNRESOLVABLE GAP"))
            		gapstatus = 3;
            	else if(logGapStatus.equalsIgnoreCase("LOCALLY UNRESOLVABLE GAP"))
            		gapstatus = 4;            		
            	            	
            	// Only a positive code means a gap, and only then is the destination stored, with
            	// a blank or "none" synchronization status shown as "-".
            	if(gapstatus > 0){
            		if(synchstatus == null ||synchstatus.length() == 0 || synchstatus.equalsIgnoreCase("none"))
            			synchstatus = "-";
            		
            		ArrayList dgStatuslist = new ArrayList();
            		dgStatuslist.add(synchstatus);
            		ddLogGapHash.put(info, dgStatuslist);
            	}            
            	}
            }
            
            totalarchseq = totalarchseq + archSeq;
            totalappseq= totalappseq + appSeq;
            totallogGap = totallogGap + logGap;
            
            

            // The measure order is archived sequence, applied sequence, log gap, gap status;
            // Summary below follows the same order.
            ArrayList dataList = new ArrayList();
            dataList.add(new Double(archSeq));
            dataList.add(new Double(appSeq));
            dataList.add(new Double(logGap));
            dataList.add(new Double(gapstatus));

            printOut("info :"+info+" measureList::"+dataList);					
            printOut("ddLogGapHash :"+ddLogGapHash);
            
            addNewMeasure(info,dataList);
            
            
          }
      }
      else
      {
        // Per redo thread, compares the sequence of the newest archived log (by maximum
        // FIRST_TIME) with the newest applied entry in the log history; keys look like "Thread_1".
        query = "SELECT 'Thread_'||ARCH.THREAD# \"Thread\", ARCH.SEQUENCE# \"Last Sequence Received\", APPL.SEQUENCE# \"Last Sequence Applied\", (ARCH.SEQUENCE# - APPL.SEQUENCE#) \"Log Gap\" FROM  ( SELECT THREAD# , SEQUENCE#  FROM	V$ARCHIVED_LOG  WHERE (THREAD#,FIRST_TIME ) IN  (SELECT  THREAD#,MAX(FIRST_TIME)  FROM	V$ARCHIVED_LOG GROUP BY THREAD#) ) ARCH, (SELECT  THREAD# , SEQUENCE#  FROM	V$LOG_HISTORY  WHERE	(THREAD#, FIRST_TIME ) IN  (SELECT  THREAD#,MAX(FIRST_TIME)  FROM	V$LOG_HISTORY  GROUP BY THREAD#) ) APPL  WHERE	ARCH.THREAD# = APPL.THREAD#  ORDER BY 1";

        printOut(" query :"+query);

        archSeq = 0;
        appSeq = 0;
        logGap = 0;
        // This query has no gap-status column, so every thread row reports -5 in the fourth slot.
        gapstatus = -5;

        totalarchseq = 0;
        totalappseq = 0;
        totallogGap = 0;

        ArrayList dataList;
        rs = stmt.executeQuery(query);

        while(rs.next())
        {
          instanceID = rs.getString(1);
          archSeq = rs.getInt(2);
          appSeq = rs.getInt(3);
          logGap = rs.getInt(4);

          printOut(" threadID :"+instanceID);
          printOut(" archSeq  :"+archSeq);
          printOut(" appSeq   :"+appSeq);
          printOut(" logGap   :"+logGap);

          if((instanceID == null) || (instanceID.trim().length() == 0))
          {
            continue;						
          }

          String info = instanceID;

          totalarchseq = totalarchseq + archSeq;
          totalappseq= totalappseq + appSeq;
          totallogGap = totallogGap + logGap;
          gapstatus = -5;

          dataList = new ArrayList();
          dataList.add(new Double(archSeq));
          dataList.add(new Double(appSeq));
          dataList.add(new Double(logGap));
          dataList.add(new Double(gapstatus));
          printOut("info :"+info+" measureList::"+dataList);					

          addNewMeasure(info,dataList);
        }
      }
      // Resources are closed before Summary is built; the helpers accept null and keep close
      // errors from propagating.
      closeRs(rs);
      closeStmt(stmt);
      closeConn(conn);

      // Example: rows with gaps 3 and 0 give a Summary log gap of 3; the gap-status slot is fixed
      // at -5 because codes are not summed.
      ArrayList dataList = new ArrayList();
      dataList.add(new Double(totalarchseq));
      dataList.add(new Double(totalappseq));
      dataList.add(new Double(totallogGap));
      dataList.add(new Double(-5));

      printOut("info :Summary measureList::"+dataList);
      addNewMeasure("Summary",dataList);
			}
			catch (Exception e)
			{
				printOut("Exception Occured in ["+getClass().getName()+"].computeMeasures():"+e.toString());
				e.printStackTrace();
				logToErrorFile("Error  :",entity + " ComputeMeasures() exception while uploading targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName,e.toString());				
			}
			finally
			{
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);
			}
			
		}else 
		{
			// The log line appears when the counter is 0 (the first call) or above 3; resetting to
			// 0 before the increment repeats the cycle every four calls.
			if(msgLogCounter > 3 || msgLogCounter == 0)
			{
			logToErrorFile("INFO", "OraDgLogGapTest will run only for  Data guard enabled Oracle database  ", "targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;
			printOut("Due to Data guard enabled :"+isDataguardEnabled+", returning null");
			return;
		}
		
  }	
  
	/**
	 * Closes the result set and ignores any error, so cleanup never interrupts the caller.
	 */
	private void closeRs(ResultSet rs) 
	{
		try{
			if(rs!=null){
				rs.close(); rs=null;
			}
		}catch(Exception e){}
	}

	/**
	 * Close errors, including Throwables, are printed rather than rethrown.
	 */
	private void closeStmt(Statement stmt) 
	{
		try{
			if(stmt!=null){
				stmt.close(); stmt=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(Throwable th){
			th.printStackTrace();
		}
	}

	/**
	 * Same handling as closeStmt: a null connection is ignored and failures are only printed.
	 */
	private void closeConn(Connection conn) 
	{
		try{
			if(conn!=null){
				conn.close(); conn=null;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		catch(Throwable th){
			th.printStackTrace();
		}
	}

	/**
	 * Drops the gap entries from the last run by replacing the table.
	 */
	public void freeTest()
	{
		ddLogGapHash = new Hashtable(); 
	}

	/**
	 * Prefixes each line with a millisecond timestamp, the reporting name and the entity, so
	 * output from concurrent tests can be told apart.
	 */
	public void printOut(String message)
	{
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : >> "+message);
	}

	/**
	 * Runs a single measurement cycle with the parameters given on the command line.
	 */
	public static void main(String args[])
	{
		OraRacDgLogGapTest test = new OraRacDgLogGapTest(args);
		Hashtable ddHash = new Hashtable();
		test.computeMeasures(ddHash);
	}
	
}
