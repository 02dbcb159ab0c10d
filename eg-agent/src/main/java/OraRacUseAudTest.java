/*
 * Polls an Oracle cluster's DBA_AUDIT_SESSION view and reports, for each instance and as a
 * Summary, how many audit rows fell into four buckets: logons, logoffs, logons with return code
 * 1017 and logons with return code 28000. The constructor reads and normalizes the parameters
 * once. Each computeMeasures call then optionally builds a TCPS connect descriptor, gets a
 * connection from ConnectionManager and runs one of two queries, chosen by whether prevTimeStamp
 * is set. The first call only records the newest audit timestamp and reports -5 values; later
 * calls fetch rows newer than that mark, group formatted row strings by instance in the Hashtable
 * fields and move the mark to the newest row. prevTimeStamp and prevInfoList carry state from one
 * call to the next, so calls are meant to run one after another on the same object.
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

/**
 * One object serves repeated polls: the fields below keep the connection settings, the per-poll
 * groupings and the state carried between polls.
 */
public class OraRacUseAudTest extends GenericTest{
	
    private String oraSid            = ""; 
    private String userName          = ""; 
    private String userPasswd        = ""; 
    /**
     * Stays true only when a servicename parameter is given; when false the connect data uses the
     * SID instead.
     */
    private boolean service          = true;
    private String serviceName       = "";
    /**
     * Static, so every instance of this test shares one separator; it is loaded once, by the first
     * constructor that finds it empty.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object that guards the one-time load of fieldSep.
     */
    private static String sync0 = new String("x");
    private int msgLogCounter=0;	
	private boolean isMultitenantDb = false;
	/**
	 * Newest audit TIMESTAMP seen so far, with fractional seconds removed so it fits the TO_DATE
	 * mask in the incremental query; empty means the next poll only takes a new baseline.
	 */
	private String prevTimeStamp="";
    public ArrayList loginSessList = new ArrayList();
    public ArrayList logOffSessList = new ArrayList();
    public ArrayList loginFailSessList = new ArrayList();
    public ArrayList lockedUserInfoList = new ArrayList();
    /**
     * Detail tables: each maps an instance label to its list of row strings; loginSessHT and
     * logOffSessHT are capped at ddCount entries unless showAllDD is set.
     */
    public Hashtable  loginSessHT = new Hashtable();
    public Hashtable  logOffSessHT= new Hashtable();
    public Hashtable   loginFailSessHT= new Hashtable();;
    public Hashtable   lockedUserInfoHT= new Hashtable();;
    /**
     * Uncapped twins of the detail tables; the per-instance counts are taken from these through
     * getMeasureSize.
     */
    Hashtable  loginSessMeasHT= new Hashtable();
    Hashtable  logOffSessMeasHT= new Hashtable();
    Hashtable   loginFailSessMeasHT= new Hashtable();;
    Hashtable   lockedUserInfoMeasHT= new Hashtable();;

    /**
     * Cap for the logon and logoff detail lists, read from dd_row_count; a missing or non-numeric
     * value turns it into 0.
     */
    private int ddCount = 10;	
    private boolean showAllDD = false;	
    public boolean isOracleOnCloud=false;
    private boolean isDataguardEnabled = false;
    private boolean isInitCheckNeeded = true;

    private String isSSL = ""; 
    private String trustStorePath = ""; 
    private String trustStoreType = ""; 
    private String trustStorePassword = ""; 
    private boolean isSSLEnabled = false; 
    final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    /**
     * SSL settings handed to ConnectionManager; filled in computeMeasures only when all three
     * truststore values are non-blank.
     */
    private Hashtable sslParametersHT = new Hashtable();

	/**
	 * Value sent for every measure of the previously seen instances when no connection can be
	 * made.
	 */
	private static final double DEFAULT_MINUS_ONE = -1.0;
	/**
	 * Instance labels met in the current poll, in first-seen order; it decides which per-instance
	 * measures are sent.
	 */
	ArrayList instanceNameArrayList = new ArrayList();
	/**
	 * Instances reported by the last poll that produced rows; used to send -1 rows when the
	 * connection is null.
	 */
	private ArrayList prevInfoList=new ArrayList();

    
    /**
     * Reads the parameters through getValueForParam; for the connection values, a missing value or
     * the text "NULL" or "none" in any case is treated as absent and stored as an empty string.
     */
    public OraRacUseAudTest(String[] args) {

        super(args);
        needAgentlessDD=true;
        oraSid = getValueForParam("orasid");

        // "user" is accepted as a fallback name for the username parameter, as "sid" is for
        // "orasid" further down.
        userName = getValueForParam("username");
        if (userName == null) {
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");
        String debugA = getValueForParam("debug");
        // debug becomes true only for "true" or "yes" in any case; any other value keeps the
        // inherited setting.
        if (debugA == null) {
            debug = false;
        }
        if (debugA != null && (debugA.equalsIgnoreCase("true") || debugA.equalsIgnoreCase("yes"))) {
            debug = true;
        }

        if (oraSid == null) {
            oraSid = getValueForParam("sid");
        }
        String dd_row_count = getValueForParam("dd_row_count");
        if (userName == null || userName.equalsIgnoreCase("NULL") || (userName.equalsIgnoreCase("none")) || userName.length() == 0) {
            userName = "";
        }

        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || (oraSid.equalsIgnoreCase("none")) || oraSid.length() == 0) {
            oraSid = "";
        }

        if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || (userPasswd.equalsIgnoreCase("none")) || userPasswd.length() == 0) {
            userPasswd = "";
        } else {
            // The password arrives encrypted and is decrypted only when a real value is present.
            userPasswd = EgCrypt.decrypt(userPasswd);
        }
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || (serviceName.equalsIgnoreCase("none")) || serviceName.length() == 0) {
            service = false;
        }
        // "all" turns the cap off. Otherwise Integer.parseInt decides: "5" gives ddCount 5, while
        // null or "abc" throws and gives 0, which empties the capped detail lists.
        if (dd_row_count != null && dd_row_count.equalsIgnoreCase("all")) {
            showAllDD = true;
        } else {
            try {
                ddCount = Integer.parseInt(dd_row_count);
            } catch (Exception ex) {
                ddCount = 0;
            }
        }
        isSSL = getValueForParam("ssl");
        // SSL is on for true, yes, T or Y in any case; any other value, or no value, leaves it
        // off.
        if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }
        trustStorePath = getValueForParam("truststore_path");
        // Only null, "NULL" and "none" are cleared here; computeMeasures later also rejects blank
        // truststore values before it uses them.
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || (trustStorePath.equalsIgnoreCase("none"))) {
            trustStorePath = "";
        }

        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
            trustStoreType = "";
        }

        trustStorePassword = getValueForParam("truststore_password");
        if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
            trustStorePassword = "";
        } else {
            // The truststore password is stored encrypted, like the user password.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        }

        // Double-checked load: the check inside the lock stops a second thread that was waiting on
        // sync0 from loading the separator again.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
                }
            }
        }
    }

    /**
     * One poll. On the first call, or after an error, it only records the newest audit timestamp;
     * on later calls it groups the audit rows newer than that mark by instance and sends one
     * measure row per instance plus a Summary row.
     */
    public void computeMeasures(Hashtable measureTable) {
	
    	// The TCPS descriptor is built only when all three truststore values are non-blank;
    	// otherwise only a message is printed, but the SSL overload of getOraClstrConn is still
    	// used below, with whatever sslParametersHT already holds.
    	if (isSSLEnabled) 
        	{
		    	printOut("SSL enabled");		    
		    	if(trustStorePath.trim().length() >0 && trustStoreType.trim().length() >0 && trustStorePassword.trim().length()>0)
		    	{
		    	// Example: host db1, port 2484 and service ORCL give
		    	// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)));
		    	// without a service name, SID=<orasid> takes the place of SERVICE_NAME.
		    	String protocol="tcps"; 
	    		String hostName = targetHost;
				String port = portNo;
				String serviceName = "";
				String sid = "";
				String urlWithSSL = "";
				if(service)
				{
					serviceName=this.serviceName;
					urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";

				}
				else
				{
						sid=this.oraSid; 
						urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+port+"))(CONNECT_DATA=(SID="+sid+")))"; 

				}
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);

		    	sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);					
		    	}
		    	else	
		    	{
					printOut("Please provide valid key store details");
		    	}
        	}

        	else
        	{

    			printOut("SSL is not enabled");
        	}
        Connection con = null;
        Statement stmt = null;
        ResultSet rs=null;
        String query = null;

		// Fresh collections on every poll, so rows and instances from the previous poll never show
		// up in this poll's counts.
		loginSessList  = new ArrayList();
        logOffSessList = new ArrayList();
        loginFailSessList = new ArrayList();
        lockedUserInfoList = new ArrayList();
        loginSessHT = new Hashtable();
        logOffSessHT= new Hashtable();
        loginFailSessHT= new Hashtable();
        lockedUserInfoHT= new Hashtable();
        loginSessMeasHT= new Hashtable();
        logOffSessMeasHT= new Hashtable();
        loginFailSessMeasHT= new Hashtable();
        lockedUserInfoMeasHT= new Hashtable();
		instanceNameArrayList = new ArrayList();

        try {
			if(isSSLEnabled)
			{		
				  con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,oraSid, service, serviceName,
                                                        userName, userPasswd, debug, sslParametersHT);
			}
			else
			{
				con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,oraSid, service, serviceName,
                                                        userName, userPasswd, debug);
			}
			// With no connection, each instance from the last successful poll gets measureCount
			// values of -1 so its rows still report; prevTimeStamp is left as is, so the next good
			// poll picks up where the last one stopped.
			if(con==null)
			{
				printOut("Connection :"+false);
                logToErrorFile("ERROR", entity, "Oracle connection  is null for host " + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
				ArrayList measure=null;
				for(int i=0; i<prevInfoList.size(); i++)
				{
					measure = new ArrayList();
					String infoName=(String)prevInfoList.get(i);
					for(int j=0; j<measureCount; j++)
					{
						measure.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("info:"+infoName+" MeasureList :"+measure);
					addNewMeasure(infoName, measure);
				}
				return;
			}
			// If no statement can be created, the connection is closed and the poll ends without
			// sending any measures.
			try
			{
				printOut("Connection :"+true);
				stmt = con.createStatement();
				printOut("create Statement :"+true);
			}
			catch(Exception exception)
			{
                printOut("create Statement :"+false);
                logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + targetHost +"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, exception.toString());
                exception.printStackTrace();
                try {
                    if (con != null) {
                        con.close();
                    }
                } catch (Exception e) {
                }
                return;
			}
			// Cleared here and refilled only when this poll's rows yield instances, so it always
			// names the instances of the latest poll that found rows.
			prevInfoList=new ArrayList();
			ArrayList measure=new ArrayList();
			double loginSessCount=0;
			double logOffSessCount=0;
			double loginFailSessCount=0;
			double lockedUserInfoCount=0;
			// A stored mark means an incremental poll; an empty one means a baseline poll, which
			// runs the query in the else branch.
			if(prevTimeStamp!=null && prevTimeStamp.length()>0) {
			// Rows come newest first, so the first row with a real timestamp becomes the new mark.
			boolean first=true;
			
				// The condition is strictly greater than, so rows stamped exactly at the stored
				// mark, which were counted in the previous poll, are not fetched again.
				query="select 'DB0'||instance_number db,sessionid, os_username, os_process,username , userhost, terminal, timestamp,logoff_time,action_name,returncode from dba_audit_session where timestamp > TO_DATE('"+prevTimeStamp+"', 'yyyy-mm-dd HH24:MI:SS ')  order by timestamp desc ";
			
					printOut(entity+" userAudit Query::"+query);
					printOut("result set :"+true);
					rs=stmt.executeQuery(query);
					String sessionId = "";
        			String osUserName = "";
        			String osProcess = "";
        			String sqlUserName = "";
        			String userHost = "";
        			String terminal = "";
        			String timeStamp = "";
        			String logOffTime = "";
        			String actionName = "";
        			String returnCode = "";
        			String instance = "";

	 				printOut(entity+" showAllDD::"+showAllDD);
					 printOut(entity+" ddCount::"+ddCount);
					while(rs.next())
					{
						// The instance label is 'DB0' joined with instance_number, so instance 2
						// gives "DB02" and instance 12 gives "DB012".
						instance = getValue(rs.getString(1));		
						if(!instanceNameArrayList.contains(instance)){
							instanceNameArrayList.add(instance);
						}
						// getValue turns null or blank columns into "-", so none of the later
						// string comparisons run into null.
						sessionId = getValue(rs.getString(2));					
						osUserName = getValue(rs.getString(3));
						osProcess = getValue(rs.getString(4));
						sqlUserName = getValue(rs.getString(5));
						userHost = getValue(rs.getString(6));
						terminal= getValue(rs.getString(7));
						timeStamp =getValue(rs.getString(8));
						logOffTime =getValue(rs.getString(9));
						actionName =getValue(rs.getString(10));
						returnCode =getValue(rs.getString(11));
						String retCodeMeaning="";
						// Fractional seconds are cut off so that getDateFormat can parse the value
						// and so it can serve as the next TO_DATE mark.
						timeStamp =checkDateFormat(timeStamp);
						logOffTime =checkDateFormat(logOffTime);
						
						printOut(entity+" insta::"+ instance  +" ,sessionId ::"+sessionId+" ,osUserName::"+osUserName+", osProcess::"+osProcess+" ,sqlUserName::"+sqlUserName+" ,userHost::"+userHost+" ,terminal::"+terminal+" ,timeStamp::"+timeStamp+" ,logOffTime::"+logOffTime+" ,actionName::"+actionName+" ,returnCode::"+returnCode);
						// LOGON rows, matched in any case, go to one of three logon buckets by
						// return code; every other action goes to the logoff bucket.
						if(actionName.equalsIgnoreCase("LOGON")){
							String logonTime = timeStamp;
							// A "-" logon time stays as it is; any other value is rewritten as
							// MM/dd/yyyy HH:mm:ss, and a value that can't be parsed becomes "-".
							if(!logonTime.equalsIgnoreCase("-")){
								logonTime = getDateFormat(timeStamp);
							}
							// Return code 1017 sends the row to the login-failure tables;
							// returnCode is never null here because getValue replaced null with
							// "-".
							if(returnCode!=null && returnCode.equalsIgnoreCase("1017")){							 		
							    // Every row string joins nine fields with fieldSep in this fixed
							    // order: session id, OS user, OS process, database user, host,
							    // terminal, logon time, logoff time and return code.
							    String tmpStr  = sessionId+fieldSep+osUserName+fieldSep+osProcess+fieldSep+sqlUserName+fieldSep+ userHost+fieldSep+terminal+fieldSep+logonTime+fieldSep+logOffTime+fieldSep+returnCode;
								// Get-or-create: an empty table gets a new list for this instance,
								// a known instance has the row appended, and a new instance gets a
								// one-row list; each list therefore keeps the query order, newest
								// first.
								if(loginFailSessMeasHT==null || loginFailSessMeasHT.isEmpty() || loginFailSessMeasHT.size()<=0){
									ArrayList tmpMeasure = new ArrayList();
									tmpMeasure.add(tmpStr);
									loginFailSessMeasHT = new Hashtable();
									loginFailSessMeasHT.put(instance,tmpMeasure);
								}else{
									if(loginFailSessMeasHT.containsKey(instance)) {											
										ArrayList tempMeasureList = (ArrayList)loginFailSessMeasHT.get(instance);
										tempMeasureList.add(tmpStr);
										loginFailSessMeasHT.put(instance,tempMeasureList);
									}
									else{
										ArrayList tmpMeasure = new ArrayList();
										tmpMeasure.add(tmpStr);
										loginFailSessMeasHT.put(instance,tmpMeasure);		
									}
								}
								// The detail table for failures is filled the same way as its
								// twin, with no ddCount cap.
								if(loginFailSessHT==null || loginFailSessHT.isEmpty() || loginFailSessHT.size()<=0){
									ArrayList tmpMeasure = new ArrayList();
									tmpMeasure.add(tmpStr);
									loginFailSessHT = new Hashtable();
									loginFailSessHT.put(instance,tmpMeasure);
								}else{
									if(loginFailSessHT.containsKey(instance)) {												

										ArrayList tempMeasureList = (ArrayList)loginFailSessHT.get(instance);
										tempMeasureList.add(tmpStr);
										loginFailSessHT.put(instance,tempMeasureList);
				
									}
									else{							
										ArrayList tmpMeasure = new ArrayList();
										tmpMeasure.add(tmpStr);
										loginFailSessHT.put(instance,tmpMeasure);
										
									}
								}										
							}																								
							else if(returnCode!=null && returnCode.equalsIgnoreCase("28000")){							    		
							    
							    String tmpStr  = sessionId+fieldSep+osUserName+fieldSep+osProcess+fieldSep+sqlUserName+fieldSep+ userHost+fieldSep+terminal+fieldSep+logonTime+fieldSep+logOffTime+fieldSep+returnCode;
								if(lockedUserInfoMeasHT==null || lockedUserInfoMeasHT.isEmpty() || lockedUserInfoMeasHT.size()<=0){
									ArrayList tmpMeasure = new ArrayList();
									tmpMeasure.add(tmpStr);
									lockedUserInfoMeasHT = new Hashtable();
									lockedUserInfoMeasHT.put(instance,tmpMeasure);
								}else{
									if(lockedUserInfoMeasHT.containsKey(instance)) {											
										ArrayList tempMeasureList = (ArrayList)lockedUserInfoMeasHT.get(instance);
										tempMeasureList.add(tmpStr);
										lockedUserInfoMeasHT.put(instance,tempMeasureList);
									}
									else{
										ArrayList tmpMeasure = new ArrayList();
										tmpMeasure.add(tmpStr);
										lockedUserInfoMeasHT.put(instance,tmpMeasure);		
									}
								}
								if(lockedUserInfoHT==null || lockedUserInfoHT.isEmpty() || lockedUserInfoHT.size()<=0){
									ArrayList tmpMeasure = new ArrayList();
									tmpMeasure.add(tmpStr);
									lockedUserInfoHT = new Hashtable();
									lockedUserInfoHT.put(instance,tmpMeasure);
								}else{
									if(lockedUserInfoHT.containsKey(instance)) {												

										ArrayList tempMeasureList = (ArrayList)lockedUserInfoHT.get(instance);
										tempMeasureList.add(tmpStr);
										lockedUserInfoHT.put(instance,tempMeasureList);
				
									}
									else{							
										ArrayList tmpMeasure = new ArrayList();
										tmpMeasure.add(tmpStr);
										lockedUserInfoHT.put(instance,tmpMeasure);
										
									}
								}										
							}
							
							else{
								
							    String tmpStr  = sessionId+fieldSep+osUserName+fieldSep+osProcess+fieldSep+sqlUserName+fieldSep+ userHost+fieldSep+terminal+fieldSep+logonTime+fieldSep+logOffTime+fieldSep+returnCode; 

								if(loginSessMeasHT==null || loginSessMeasHT.isEmpty() || loginSessMeasHT.size()<=0){							
									ArrayList tmpMeasure = new ArrayList();
									tmpMeasure.add(tmpStr);
									loginSessMeasHT = new Hashtable();
									loginSessMeasHT.put(instance,tmpMeasure);
								}else{
									if(loginSessMeasHT.containsKey(instance)) {																							
										ArrayList tempMeasureList = (ArrayList)loginSessMeasHT.get(instance);
										tempMeasureList.add(tmpStr);
										loginSessMeasHT.put(instance,tempMeasureList);
									}
									else{
										ArrayList tmpMeasure = new ArrayList();
										tmpMeasure.add(tmpStr);
										loginSessMeasHT.put(instance,tmpMeasure);															
									}
								}																		
								// Capped detail list: after each append, if the size exceeds
								// ddCount the newest append, which is the oldest row, is dropped.
								// With ddCount 10 the eleventh row is added and removed again, so
								// the 10 newest rows stay; with ddCount 0 every row is dropped.
								if(loginSessHT==null || loginSessHT.isEmpty() || loginSessHT.size()<=0){
									ArrayList tmpMeasure = new ArrayList();
									tmpMeasure.add(tmpStr);
									loginSessHT = new Hashtable();
									if(showAllDD){			
										loginSessHT.put(instance,tmpMeasure);
									}else{
										if(tmpMeasure.size() > ddCount){
											tmpMeasure.remove(tmpMeasure.size() - 1);
										}	
										loginSessHT.put(instance,tmpMeasure);
									}
								}else{
									if(loginSessHT.containsKey(instance)) {																							
										ArrayList tempMeasureList = (ArrayList)loginSessHT.get(instance);
										tempMeasureList.add(tmpStr);
										if(showAllDD){			
											loginSessHT.put(instance,tempMeasureList);
										}else{
											if(tempMeasureList.size() > ddCount){
												tempMeasureList.remove(tempMeasureList.size() - 1);
											}	
										loginSessHT.put(instance,tempMeasureList);
									}										
									}else{
										ArrayList tmpMeasure = new ArrayList();
										tmpMeasure.add(tmpStr);
										if(showAllDD){			
											loginSessHT.put(instance,tmpMeasure);
										}else{
											if(tmpMeasure.size() > ddCount){
												tmpMeasure.remove(tmpMeasure.size() - 1);
											}	
											loginSessHT.put(instance,tmpMeasure);
										}
									}
								}
							}																		
						} 
						else { 
							// For logoff rows only the logoff time is reformatted, and the logon
							// field is written as "-" below.
							if(!logOffTime.equalsIgnoreCase("-")){
								logOffTime = getDateFormat(logOffTime);
							}
							
							
							String tmpStr  = sessionId+fieldSep+osUserName+fieldSep+osProcess+fieldSep+sqlUserName+fieldSep+ userHost+fieldSep+terminal+fieldSep+"-"+fieldSep+logOffTime+fieldSep+returnCode;
										if(logOffSessMeasHT==null || logOffSessMeasHT.isEmpty() || logOffSessMeasHT.size()<=0){
											ArrayList tmpMeasure = new ArrayList();
											tmpMeasure.add(tmpStr);
											logOffSessMeasHT = new Hashtable();
											logOffSessMeasHT.put(instance,tmpMeasure);
										}else{
											if(logOffSessMeasHT.containsKey(instance)) {																							
												ArrayList tempMeasureList = (ArrayList)logOffSessMeasHT.get(instance);
												tempMeasureList.add(tmpStr);
												logOffSessMeasHT.put(instance,tempMeasureList);
											}
											else{
												ArrayList tmpMeasure = new ArrayList();
												tmpMeasure.add(tmpStr);
												logOffSessMeasHT.put(instance,tmpMeasure);																					
											}	
										}

										// The logoff detail list is capped by ddCount in the same
										// way as the logon detail list.
										if(logOffSessHT==null || logOffSessHT.isEmpty() || logOffSessHT.size()<=0){
											ArrayList tmpMeasure = new ArrayList();
											tmpMeasure.add(tmpStr);
											logOffSessHT = new Hashtable();
											if(showAllDD){			
												logOffSessHT.put(instance,tmpMeasure);
											}else{
												if(tmpMeasure.size() > ddCount){
													tmpMeasure.remove(tmpMeasure.size() - 1);
												}	
												logOffSessHT.put(instance,tmpMeasure);
											}
										}else{
											if(logOffSessHT.containsKey(instance)) {																						
												ArrayList tempMeasureList = (ArrayList)logOffSessHT.get(instance);
												tempMeasureList.add(tmpStr);
												if(showAllDD){			
													logOffSessHT.put(instance,tempMeasureList);
												}else{
													if(tempMeasureList.size() > ddCount){
														tempMeasureList.remove(tempMeasureList.size() - 1);
													}	
													logOffSessHT.put(instance,tempMeasureList);
												}										
											}else{
												ArrayList tmpMeasure = new ArrayList();
												tmpMeasure.add(tmpStr);												
												if(showAllDD){			
													logOffSessHT.put(instance,tmpMeasure);
												}else{
													if(tmpMeasure.size() > ddCount){
														tmpMeasure.remove(tmpMeasure.size() - 1);
													}	
													logOffSessHT.put(instance,tmpMeasure);
												}
											}
										}							
								}								
								// If the first row has no timestamp the mark is cleared and first
								// stays true, so a later row can still set it; if no rows come
								// back at all, the mark is left unchanged.
								if(first){	
										printOut(entity+" timeStamp::"+timeStamp);
										if(!timeStamp.equalsIgnoreCase("-")){
											prevTimeStamp = timeStamp;
											first=false;
										}else {									
											prevTimeStamp="";
										}
								}								
							}
						
					
		}
		else{		
			// Baseline query: the inner sort puts the newest TIMESTAMP first and ROWNUM <= 1 keeps
			// just that one row.
			query="select * from (select TIMESTAMP from DBA_AUDIT_SESSION ORDER BY TIMESTAMP DESC) where ROWNUM <= 1";

			printOut(entity+" targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid +", prevTimeStamp  is null or empty ,so collecting prevTimeStamp value from the time frame query "+query);
			rs=stmt.executeQuery(query);				
			String timeStamp = "";
			// With an empty audit table no row is read, timeStamp stays "" and the next poll takes
			// a baseline again.
			while(rs.next())
			{
				timeStamp 	= rs.getString(1);												
			}	
			timeStamp =checkDateFormat(timeStamp);
			// The baseline poll sends -5 for Summary only: three values, plus a fourth when
			// measureCount is above 3.
			measure.add(new Double(-5));
			measure.add(new Double(-5));
			measure.add(new Double(-5));
			if(measureCount > 3){
				measure.add(new Double(-5));
			}
			prevTimeStamp=timeStamp;
			printOut(entity+" targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid +", prevTimeStamp  is null or empty ,so collecting prevTimeStamp value from the time frame query and timestamp is "+prevTimeStamp);
			addNewMeasure("Summary", measure);
			return;
		 }
		 // Resources are released before the measures are built; the finally block repeats these
		 // calls, and by the JDBC contract closing an object that is already closed does nothing.
		 closeRs(rs);
		 closeStmt(stmt);
		 closeConn(con);

		
		// Each instance row holds the uncapped counts in the order logon, logoff, failed and
		// locked, with the locked count only when measureCount is above 3. Example: DB01 with 3
		// logons, 1 logoff and no failures sends [3.0, 1.0, 0.0, 0.0] when four measures are
		// configured.
		if(instanceNameArrayList != null && !instanceNameArrayList.isEmpty() && instanceNameArrayList.size() > 0){
			ArrayList tempInstanceNameArrayList = new ArrayList();
				measure = null;
				for(int k=0; k < instanceNameArrayList.size() ; k++){	
					measure = new ArrayList();
					String instanceString = (String)instanceNameArrayList.get(k);			
					
					double loginSessSize = getMeasureSize(loginSessMeasHT,instanceString);
					double logOffSessSize = getMeasureSize(logOffSessMeasHT,instanceString);
					double loginFailSessSize = getMeasureSize(loginFailSessMeasHT,instanceString);
					double lockedUserInfoSize = getMeasureSize(lockedUserInfoMeasHT,instanceString);	
					
					measure.add(new Double(loginSessSize));
					measure.add(new Double(logOffSessSize));				
					measure.add(new Double(loginFailSessSize));		
					if(measureCount > 3){
						measure.add(new Double(lockedUserInfoSize));	
					}	
					printOut(entity+" targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid +", Instance Name  : "+instanceString+"  loginSessList::"+printDDHashtbale(loginSessMeasHT,instanceString));																										
					printOut(entity+" targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid +", Instance Name  : "+instanceString+"  logOffSessList::"+printDDHashtbale(logOffSessMeasHT,instanceString));	
					printOut(entity+" targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid +", Instance Name  : "+instanceString+"  loginFailSessList::"+printDDHashtbale(loginFailSessMeasHT,instanceString));	
					printOut(entity+" targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid +", Instance Name  : "+instanceString+"  lockedUserInfoList::"+printDDHashtbale(lockedUserInfoMeasHT,instanceString));						
					loginSessCount = loginSessCount + loginSessSize;
					logOffSessCount = logOffSessCount + logOffSessSize;
					loginFailSessCount = loginFailSessCount + loginFailSessSize;
					lockedUserInfoCount = lockedUserInfoCount + lockedUserInfoSize;					
					printOut("info :"+ instanceString + ", measure :"+measure);		
					addNewMeasure(instanceString, measure);		
					prevInfoList.add(instanceString);
				}				
				printOut(entity+" prevTimeStamp::"+prevTimeStamp+" targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid );
				}
				
				else if(prevInfoList!=null && prevInfoList.size() > 0){
					ArrayList measureList = null;
					printOut("Assinging minus five for previous Infos  :");
					String hostNameStr="";
					ArrayList tempInstanceName = new ArrayList();
					int count = 0;
					while(prevInfoList.size() > 0){					
						measureList =new ArrayList();			
						hostNameStr =prevInfoList.get(count)+"";
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));
						measureList.add(new Double(-5));			
						addNewMeasure(hostNameStr,  measureList);		
						count++;
					}
				}		
				
				// Summary always carries four totals across instances, whatever measureCount is.
				// Example: DB01 [3,1,0,0] and DB02 [2,0,1,0] give [5,1,1,0]; a poll with no new
				// rows gives all zeros.
				ArrayList infoSummary = new ArrayList();		

				infoSummary.add(new Double(loginSessCount));		
				infoSummary.add(new Double(logOffSessCount));
				infoSummary.add(new Double(loginFailSessCount));
				infoSummary.add(new Double(lockedUserInfoCount));		
				printOut("info :"+"Summary" + "  measure :"+infoSummary);		
				addNewMeasure("Summary",  infoSummary);	
			} 
        catch (Exception exception) {
		    exception.printStackTrace();
            logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading targetHost:" + targetHost +" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid, exception.toString());
			prevTimeStamp="";
			return;
        } finally {
            closeRs(rs);
            closeStmt(stmt);
            closeConn(con);
        }
    }
	/**
	 * Size of the instance's list as a double, for use as a Double measure; 0 when the table is
	 * null or empty, has no such key, or holds an empty list.
	 */
	protected double getMeasureSize( Hashtable hashtableObj,String hostNameStr)
	{
		double listSize=0.0;
		if(hashtableObj != null && !hashtableObj.isEmpty() && hashtableObj.size() > 0){
		
			ArrayList tempMeasureList = (ArrayList)hashtableObj.get(hostNameStr);			
			if (tempMeasureList !=null && !tempMeasureList.isEmpty() && tempMeasureList.size()>0){
				listSize= tempMeasureList.size();										
			}
		}		
	return listSize;
	}
	
	/**
	 * Log text for one instance: the list's toString, or a fixed placeholder when the table, the
	 * key or the list is empty.
	 */
	protected String printDDHashtbale( Hashtable hashtableObj,String hostNameStr)
	{
		String out="%%%NO DD INFO %%%%";
		if(hashtableObj != null && !hashtableObj.isEmpty() && hashtableObj.size() > 0){
		
			ArrayList tempMeasureList = (ArrayList)hashtableObj.get(hostNameStr);			
			if (tempMeasureList !=null && !tempMeasureList.isEmpty() && tempMeasureList.size()>0){
				out= tempMeasureList+"";										
			}
		}		
	return out;
	}
	
	
    /**
     * Cuts the text at its first "."; for example "12:05:09.0" becomes "12:05:09". Null or empty
     * input gives "", and "-" passes through unchanged.
     */
    private String checkDateFormat(String timeStamp){
        String formattedTimeStamp = "";
        if (timeStamp != null && timeStamp.length() > 0) {
            if (timeStamp.indexOf(".") > -1) { // drop fractional seconds
                formattedTimeStamp = timeStamp.substring(0, timeStamp.indexOf("."));
            } else {
                formattedTimeStamp = timeStamp;
            }
        }
        return formattedTimeStamp;
    }		

	    /**
	     * Resets the four lists and the capped detail tables only; the Meas tables, prevTimeStamp
	     * and prevInfoList are kept, so later polls stay incremental.
	     */
	    public void freeTest() {

        loginSessList = new ArrayList();
        logOffSessList = new ArrayList();
        loginFailSessList = new ArrayList();
        lockedUserInfoList = new ArrayList();
        loginSessHT = new Hashtable();
        logOffSessHT= new Hashtable();
        loginFailSessHT= new Hashtable();
        lockedUserInfoHT= new Hashtable();

    }
    /**
     * Rewrites yyyy-MM-dd HH:mm:ss text as MM/dd/yyyy HH:mm:ss; a parse failure is printed and "-"
     * is returned.
     */
    private String getDateFormat(String date ){
			
		String strDate = date;
		String returnDate = "-";
		try{
			Date d = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			d = formatter.parse(strDate);
			SimpleDateFormat formatter1 = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
			returnDate=formatter1.format(d);
		}catch(Exception exception){
			exception.printStackTrace();
			printOut(this.getClass().getName()+".getDateFormat() method : "+exception.toString());

		}	
		return returnDate.trim();
		
	}
	

	/**
	 * Trims the value, and maps null or blank to "-", which the rest of the class uses as its
	 * marker for "no value".
	 */
	private String getValue(String val){
        String tmp ="";
		if(val!=null && val.trim().length()!=0){
            tmp = val.trim();
        }else{
            tmp ="-";
        }
        return tmp;
    }

   /**
    * Close errors are swallowed so that cleanup never ends a poll with an exception.
    */
   private void closeRs(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
                rs = null;
            } catch (Exception exception) {
            }
        }
    }

    /**
     * Catches Throwable as well, so even an Error raised during close is only printed.
     */
    private void closeStmt(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
                stmt = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            } catch (Throwable t){
                t.printStackTrace();
            }
        }
    }

    private void closeConn(Connection con) {
        if (con != null) {
            try {
                con.close();
                con = null;
            } catch (Exception exception) {
                exception.printStackTrace();
            } catch (Throwable t){
                t.printStackTrace();
            }
        }
    }
    /**
     * Runs a single poll on a fresh object; since prevTimeStamp starts empty, a single run only
     * records the baseline and sends -5 values.
     */
    public static void main(String[] args) {

        OraRacUseAudTest test = new OraRacUseAudTest(args);


        test.computeMeasures(new Hashtable());
    }



    /**
     * Every log line goes to stdout, stamped with the current time in EG_TIME_FORMAT and tagged
     * with reportingName and entity.
     */
    public void printOut(String line) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] : [ "
                                                  + reportingName + " ] : [ "
                                                  + entity + " ] : >> " + line);
    }
	

}
