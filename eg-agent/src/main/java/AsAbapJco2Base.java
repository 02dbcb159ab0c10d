/*
 * Provides the shared SAP connection layer for ABAP monitoring tests built on GenericTest. The
 * constructor reads test parameters, derives a pool key (thisServer), creates or refreshes a named
 * JCo client pool and its function repository, and resolves the SAP instance name. Callers borrow
 * a client with getConnection, create functions with createFunction, run them through
 * executeFunction and hand the client back with releaseClient or logoffAndReleaseClient.
 * executeFunction runs each call on a JFnThread that runThread watches for a timeout. Static
 * Hashtables keyed by thisServer share pool core properties, cached SAP system time, CPU counts
 * and instance names across all objects with the same key. Further helpers convert SAP date and
 * time strings, compute measurement windows, keep top-N sorted lists and round values.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import com.egurkha.util.EgJNIUtil;
import com.egurkha.util.EgUtilities;
import com.sap.mw.jco.IFunctionTemplate;
import com.sap.mw.jco.IRepository;
import com.sap.mw.jco.JCO;

import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Holds one SAP connection configuration per object. thisServer, built in the constructor, names
 * the JCo pool and keys the static caches below, so objects built with equal parameters share a
 * pool, a time cache and an instance name.
 */
public class AsAbapJco2Base extends GenericTest{
	
	protected boolean isBapiLoggedIn=false;
		
	private String clientName;
	protected String sapUser;
	private String sapPass;
	protected String hostName;	
	private String router;	
	private String sysNo;
	protected String instanceName;			
	/**
	 * Sentinel instance name returned when TH_SERVER_LIST gives no match or a lookup step fails;
	 * getInstanceName collects again whenever the stored name equals it ignoring case.
	 */
	private String unknown_inst="UNKNOWN";
	
	//SimpleDateFormat used to parse sap date and time
	public final SimpleDateFormat timestampSDF=new SimpleDateFormat("yyyyMMdd HHmmss");
	/**
	 * dateOnlySDF and timeOnlySDF split a parsed timestamp back into the yyyyMMdd and HHmmss
	 * strings that getEndAndStartTimestamps returns.
	 */
	public final SimpleDateFormat dateOnlySDF=new SimpleDateFormat("yyyyMMdd");
	public final SimpleDateFormat timeOnlySDF=new SimpleDateFormat("HHmmss");
	
	
	//Format used for the log output
	private static String myDatePattern="dd/MM/yy hh:mm:ss a";							
	public final SimpleDateFormat mySDF=new SimpleDateFormat(myDatePattern);
	
	/**
	 * Sentinel for an integer that could not be read; getIntFromStruct and the two-argument
	 * getIntFromTable return it when the field access throws.
	 */
	public static final int NaInt=-5;
	/**
	 * Default timeout as text, used when the timeout parameter is missing or not a number; the
	 * constructor turns it into 120*800 = 96000 ms in comm_Timeout.
	 */
	private static final String def_IdleTimeout="120";
	
	
	/**
	 * Set in the constructor to the timeout parameter times 800, in ms; runThread stops waiting
	 * for a JFnThread once this much time has passed.
	 */
	private long comm_Timeout;  //timeout wait for communication thread
	private static final long comm_Timeout_Chk=50; //time interval for checking if thread waiting timeout is expired
	
	/**
	 * 86,400,000 ms; getSystemTimestamp only queries SAP again once its last successful query is
	 * older than this.
	 */
	private static final long oneDayMillis=24*60*60*1000;
	
	/**
	 * Sentinel Double for a value that could not be read or parsed, returned by getDblFromTable
	 * and getDblFromStruct.
	 */
	protected static final Double NaDbl=new Double(-5.0);
	protected static final Double zeroDbl=new Double(0.0);
	
	/**
	 * Shared Integer 1, used as the first count in the connection tracker and as the fallback
	 * processor count.
	 */
	protected static final Integer oneInt=new Integer(1);
	
	
	/**
	 * timeOnlyFormat and timeFormat hold the same pattern; timeFormat is the SAP-side pattern
	 * parsed by convertTimeStampForEG, convertTimeOnlyFormatEG and timeStampToMillsecond.
	 */
	protected final String timeOnlyFormat="yyyyMMdd_HHmmss";
	protected final String timeFormat="yyyyMMdd_HHmmss";
	protected final String dateOnlyFormat="yyyyMMdd";
	
	/**
	 * Output pattern for converted timestamps; convertTimeOnlyFormatEG cuts the first
	 * eGDateOnlyFormat.length()+1 = 11 characters of it to keep only HH:mm:ss.
	 */
	protected final String eGTimeFormat="MM/dd/yyyy HH:mm:ss";
	private final String eGDateOnlyFormat="MM/dd/yyyy";
	private final String eGTimeOnlyFormat="HH:mm ss";
	
	
	//Need only 1 insatance of this
	private static final String syncString=new String("SAP_R3_SERVER");
	
	public static final String TCodeMapSync=new String("TCODE_MAP");
	/**
	 * Lock guarding instanceSyncHashtable and oldinstSyncHashtable. It is built with new String,
	 * so it is a different object from syncString despite equal text, and holding one lock does
	 * not block the other.
	 */
	private static final String instanceSyncString1=new String("SAP_R3_SERVER");
	//for getting the instance for module ,when executing bapi's
	private static Hashtable instanceSyncHashtable = new Hashtable();
	/**
	 * Holds instance names given explicitly through the instancename parameter, keyed by
	 * thisServer. The constructor clears a cached name only when both this table and
	 * instanceSyncHashtable hold one for the key.
	 */
	private static Hashtable oldinstSyncHashtable = new Hashtable();
	
	//Transaction code descriptions
	static Hashtable ht_TCodeMap=new Hashtable();
	
	/**
	 * Created in the constructor; getHostNameFromCommand and the HP-UX and Unix processor counters
	 * run their shell commands through it.
	 */
	private EgUtilities egutil=null;
	
	//default error code Hashtable
	protected static Hashtable errCodeTbl;			
	
	/**
	 * Fills errCodeTbl with texts keyed by the "ID NUMBER" string that JFnThread builds from a
	 * RETURN structure. Hashtable.put replaces the value on a repeated key, so the later RA 594
	 * text is the one kept. ht_TCodeMap gets its single RFC entry here, and getTCodeDesc reads it.
	 */
	static
	{	
		errCodeTbl=new Hashtable();
		//Error code table
		//APIBaseEx
              errCodeTbl.put("RA 334","The specified alert ID is not defined");
              errCodeTbl.put("RA 335","The specified alert ID is invalid");
              errCodeTbl.put("RA 336","The C function that was ultimately called could not be exe-cuted");
              errCodeTbl.put("RA 337","The method could not be executed due to communication problems (you should possibly check the network connection)");
              errCodeTbl.put("RA 338","An internal problem occurred");
              //MonitorBase
              errCodeTbl.put("RA 339","The specified TID is not defined");
              errCodeTbl.put("RA 340","The specified TID is invalid");
              errCodeTbl.put("RA 341","An unknown problem occurred during the execution of the method");
              errCodeTbl.put("RA 342","The underlying function call could not be performed (the func-tion parameters may be incorrectly set)");
              errCodeTbl.put("RA 343","The required segment is not available");
              errCodeTbl.put("RA 344","Could not expand the name of the MTE");
              errCodeTbl.put("RA 345","The name of the MTE was note found");
              errCodeTbl.put("RA 346","There was a problem accessing the database");
              errCodeTbl.put("RA 347","The specified time range is invalid");
              //PerformanceBase
              errCodeTbl.put("RA 350","No monitor sets were found");
              errCodeTbl.put("RA 351","The name of the monitor set was not specified");
              errCodeTbl.put("RA 352","The name of the monitor set is incorrect");
              errCodeTbl.put("RA 353","The specified monitor set is empty or contains no monitors");
              errCodeTbl.put("RA 354","The (display) properties could not be determined");
              errCodeTbl.put("RA 355","The name of the monitor was not specified");
              errCodeTbl.put("RA 356","The name of the monitor is invalid");
              errCodeTbl.put("RA 357","The required data could not be read from the database");
              //PerformanceExt
              errCodeTbl.put("RA 361","The monitor template is not defined");
              errCodeTbl.put("RA 362","The monitoring tree could not be determined");
              //AlertBase
              errCodeTbl.put("RA 593","The monitoring tree elements of the monitoring tree were not specified");
              errCodeTbl.put("RA 594","One of the specified top nodes is invalid");
              errCodeTbl.put("RA 595","The alert data could not be collected");
              errCodeTbl.put("RA 594","One of the specified monitoring tree elements is invalid");
              errCodeTbl.put("RA 596","No alerts were found");
              //History_ReadExt
              errCodeTbl.put("RA 377","The requests for history data were not defined");
              errCodeTbl.put("RA 378","An invalid type of history data was requested");
              errCodeTbl.put("RA 379","An invalid time range was defined for history data");
              errCodeTbl.put("RA 380","The time range was not defined");
              //Gen_ReadExt
              errCodeTbl.put("RA 381","An error occurred while accessing another SAP R/3 System");  
              //CustomizingBase
              errCodeTbl.put("RA 404","The system ID was not specified");
              errCodeTbl.put("RA 405","The name of the context was not specified");
              errCodeTbl.put("RA 406","The specified variant is not defined");
              errCodeTbl.put("RA 407","The specified user is not the owner of the variant");
              errCodeTbl.put("RA 408","The Customizing settings of the specified system cannot be changed from this system");
              errCodeTbl.put("RA 409","No data available for the MTE class of the MTE");
              errCodeTbl.put("RA 410","No TID-specific data available for the MTE");   
              errCodeTbl.put("RA 422","The specified variant could not be created"); 
              errCodeTbl.put("RA 495","You are not authorized to use the specified function");
              //ExtCallBase:
              errCodeTbl.put("XM 048","The name of the external user was not specified in the call. This name specifies which user started the method call in the external system");
              errCodeTbl.put("XM 031","The method call was terminated due to an error in the SAP R/3 XMI logging system");
              errCodeTbl.put("XM 028","The external system management tool did not log on to the CCMS XMI interface. The method call was therefore termi-nated");
              
              
              //Creating a transction code hashtable
       		  ht_TCodeMap.put("RFC","RFC - Remote Function Call");
              
   	}
	
	
	//Core properties of each pool, used to detect changes
	protected static Hashtable ht_CoreProps=new Hashtable();
	
	//If system time is queried then these are populated with the last query time and 
	//System time Calendar object
	protected static Hashtable ht_SapTimeCal=new Hashtable();
	
	//Last time when system time was checked, system time is only querid from SAP  
	//if it was not queried for some time.
	protected static Hashtable ht_GetTimeMillis=new Hashtable();
	
	
	//Last time when system time was queried from SAP
	protected static Hashtable ht_QueryTimeMillis=new Hashtable();
	
	/**
	 * Debug count of clients obtained minus clients released, keyed by entity; getConnection
	 * increments it and releaseClient decrements it while holding thisServer.
	 */
	protected static Hashtable ht_dbg_connTracker=new Hashtable();
	
	//Function repository
	private IRepository rep;
	private String XMIAuditLevel="";
	private int AuditLevel=0;
	
	
	//Session_id
	protected String sessID=null;		
	

	//Debug logging
	protected boolean isDebugOn=true;
	
		 
	//Name of the eG user that logs on to XMI
	protected String eGSapXMIUser=null;
	
	
	/**
	 * JCo client properties last built by createNewPool or createNewPoolByLogonGroup; they reach
	 * JCO.addClientPool only when a pool is being added.
	 */
	private Properties connProps;
	
	//Field Seperator
	protected static String fieldSep=new String("");	
	//server name thisServer is computed in agent to ensure no repetition of components
	protected String thisServer=null;
	
	//	TargetOs 	
	private String targetOS="";
	
	/** Number of processor for particular containerServer */	
	protected static final Hashtable ht_NumCPUs = new Hashtable();

	/**
	 * Starts as SUCCESS and is replaced by the exception text when getConnection fails, so a
	 * validation caller can report why the connection failed.
	 */
	private String errorMsgForValidation=new String("SUCCESS");
	/**
	 * Starts as none and is set by executeCommandValidation to the name that collectInstanceName
	 * finds.
	 */
	private String instanceNameForValidation=new String("none");

	/**
	 * Connection targets from the test parameters. The constructor fills blank values: appSrvr and
	 * msgSrvr fall back to targetHost, logongroup to SPACE and connectionType to
	 * application_server.
	 */
	String appSrvr=null;
	String msgSrvr=null;
	String logongroup=null;
	String sapsid=null;
	String connectionType=null;
		
	
	/**
	 * Runs one JCo function on its own thread so runThread can stop waiting after comm_Timeout.
	 * status stays UNSET until run ends, then holds SUCCESS or ERR. errMsg and excpn describe an
	 * error for runThread's log and the exception it throws.
	 */
	class JFnThread extends Thread
	{
		protected static final int UNSET=0;
		protected static final int SUCCESS=1;
		protected static final int ERR=-1;
		
		
		protected int status=UNSET;
		
		JCO.Client thisClient=null;
		final JCO.Function jFn;
		String errMsg;
		Exception excpn;
		boolean checkErr=true;
		
		/**
		 * doErrChk decides whether the RETURN export structure is inspected after execution;
		 * callers pass false for functions read without it, such as MSS_GET_SY_DATE_TIME and
		 * TH_SERVER_LIST.
		 */
		JFnThread(JCO.Function jFn, JCO.Client thisClient, boolean doErrChk)
		{
			this.jFn=jFn;
			this.thisClient=thisClient;			
			checkErr=doErrChk;
		}
		
		public void run()
		{
			long strtExec=System.currentTimeMillis();
		
			try
			{
				this.thisClient.execute(this.jFn);
								
				
				//Only check the RETURN structure if error checking is requested
				if(checkErr)
				{
					//Check if returns an error
					JCO.Structure retStruct=this.jFn.getExportParameterList().getStructure("RETURN");
				
					String type=retStruct.getString("TYPE").trim();
					if(type.length() > 0 && !type.equals("S") && !type.equals("I"))
					{
						String id=retStruct.getString("ID");
						String number=retStruct.getString("NUMBER");
						String errorType=id+" "+number;
						
						if(errorType.equals("RA 340"))
							status=SUCCESS;
						else
						{
							String message=retStruct.getString("MESSAGE");										
							// When the key is missing from errCodeTbl, string concatenation
							// appends the word null in place of the table text.
							this.errMsg= message+"."+errCodeTbl.get(errorType);
							printOut("ERROR : BAPI method "+this.jFn.getName()+" did not execute successfully : "+this.errMsg);				
							
							status=ERR;
						}
					}
					else
						status=SUCCESS;
				}
				else
					status=SUCCESS;
			
			}		
			catch(Exception e)
		    {
				printOut("Exception while executing JCO function "+this.jFn.toString()+" : "+e.toString());
				logToErrorFile("ERROR", entity, " Exception while executing JCO function "+this.jFn.toString()+" : "+e.toString());
				errMsg="Exception while executing JCO function "+this.jFn.toString()+" : "+e.toString()+" : ";
				excpn=e;
				status=ERR;
				
				// The return still runs the finally block, so a slow call that failed is timed
				// too.
				return;
		    }
		
			finally
			{
				// Runs on both the success path and the exception path; only calls longer than
				// 5000 ms are logged.
				long elapse=System.currentTimeMillis()-strtExec;
				if(elapse > 5000)
				{
					printOut("Function "+jFn.getName()+" took more than 5 seconds to execute. " +
							"Actual time taken = "+elapse+" ms.");
				}
				
			}
		}
	}

	
	
	/**
	 * Sets the XMI audit level through BAPI_XMI_SET_AUDITLEVEL on the given client. A null level,
	 * text that is not an integer, or 0 returns without any SAP call; otherwise the original
	 * string, not the parsed int, is sent. Failures are logged and never thrown.
	 */
	public void setXMIAuditLevel( String level,JCO.Client thisClient)
	{
		if(level==null) return;
		int auditLevel=0;
		try
		{
			auditLevel=Integer.parseInt(level);
		}
		catch(Exception e)
		{
			printOut("Exception while parsing audit level "+level+" : "+e.toString());
			logToErrorFile("ERROR", entity, "Exception while parsing audit level "+level+" : "+e.toString());
			return;
		}
		if(auditLevel==0) return;
		
		JCO.Function jFunc = this.createFunction("BAPI_XMI_SET_AUDITLEVEL");
				
		if (jFunc == null)
		{
			return;
		}
				
		jFunc.getImportParameterList().setValue(level, "AUDITLEVEL");		
		
		try
		{			
			this.executeFunction(jFunc, thisClient,true);
		}
		catch(Exception e)
		{	
			printOut("ERROR : Exception while setting XMI audit level to "+level+" : "+e.toString());			
			printOut("ERROR : "+com.eg.EgInstallInfo.getStackTraceAsString(e));
			logToErrorFile("ERROR", this.reportingName + " : " + entity, "Exception while setting XMI audit level to "+level+" : "+e.toString());			
			return;
		}
		printOut("INFO : Set XMI Audit level to "+level);
	}
	
	
		
	/**
	 * Borrows a client from the JCo pool named thisServer. Returns null when the pool gives none,
	 * when the client is not alive or not valid, and on any exception; the exception text is also
	 * stored as the validation error message. A client returned here should go back through
	 * releaseClient so the debug counter stays balanced.
	 */
	public JCO.Client getConnection()
	{
	
		JCO.Client jc=null;
		try{
			 jc=JCO.getClient(thisServer);
			 
	
			 if(jc==null)
			{	
				 	printOut("Error : Could not get client");
				 	logToErrorFile("ERROR", entity, "Could not get client");
				 	return null;
			}
			 else if(! jc.isAlive() || ! jc.isValid())
			 {
				 printOut("ERROR : Connection obtained from pool has issues. isAlive? "+jc.isAlive()+" isValid? "+jc.isValid());				 	
				 logToErrorFile("ERROR", entity, "Connection obtained from pool has issues. isAlive? "+jc.isAlive()+" isValid? "+jc.isValid());
				 
				 return null;
			 }
			 printOut("Got client at timestamp = "+System.currentTimeMillis());
	
			 // Locks this object's own thisServer string; objects whose key strings are equal but
			 // distinct instances do not share this lock.
			 synchronized(thisServer)
			 {
				 Integer dbgConnCnt=null;
				 Integer theCnt=(Integer)ht_dbg_connTracker.get(entity);
				 if(theCnt==null)
				 {
					 dbgConnCnt=oneInt;
				 }
				 else
				 {
					 dbgConnCnt=new Integer(theCnt.intValue()+1);
				 }
			
				 ht_dbg_connTracker.put(entity, dbgConnCnt);	
				 printOut("DEBUG : OBTAIN : debug conn tracker is "+ht_dbg_connTracker.toString());
			 }
			 
			 // Pool statistics are only logged; they do not change the result.
			 JCO.Pool p=JCO.getClientPoolManager().getPool(thisServer);
			 if(p!=null)
			{
				printOut("Pool stats : "+"Num Used : "+p.getNumUsed() +
						 ", Num waiting threads : "+p.getNumWaitingThreads()+
						 ", Max used : "+p.getMaxUsed());
			}
	
			 
			 return jc;
			 
		}	 
	 catch(Exception e)
	 {
		 	logToErrorFile("ERROR", entity, "Exception while creating client or connecting with created client to SAP R/3 at "+router+hostName+":"+e.toString());
		 	setErrorMsgForValidation(e.toString());
		 	e.printStackTrace();
		 	printOut("Error: Exception while creating client or connecting with created client to SAP R/3 at "+router+hostName+":"+e.toString());		 
		 	return null;
	 }
	 
	 
   }

	
	/**
	 * Reverse-resolves an address and lowercases the name; any exception returns the input
	 * unchanged. For an address with no reverse entry, InetAddress.getHostName returns the address
	 * text, which collectInstanceName then screens out with isIPAddress.
	 */
	public static String getHostName(String strIP) {
		String strName = null;
		try {
			InetAddress inetAddress = InetAddress.getByName(strIP);

			String strHostName = inetAddress.getHostName();

			strName = strHostName.toLowerCase();
		} catch (Exception e) {
			strName = strIP;
		}

		return strName;
	}
	
	public boolean isIPAddress(String strTargetHost) {
		boolean IPAddressFlag = false;
		if (strTargetHost == null || strTargetHost.length() == 0)
			return false;
		int countDots = 0, hostlength;
		hostlength = strTargetHost.length();
		for (int i = 0; i < hostlength; i++) {
			String strAddress = strTargetHost.charAt(i) + "";
			if (strAddress.equals("."))
				countDots++;
		}
		if (countDots == 3) {

			for (int i = 0; i < hostlength; i++) {
				String strAddress = strTargetHost.charAt(i) + "";
				if (strAddress.equals("0") || strAddress.equals("1")
						|| strAddress.equals("2") || strAddress.equals("3")
						|| strAddress.equals("4") || strAddress.equals("5")
						|| strAddress.equals("6") || strAddress.equals("7")
						|| strAddress.equals("8") || strAddress.equals("9")
						|| strAddress.equals("."))
					IPAddressFlag = true;
				else {
					IPAddressFlag = false;
					break;
				}
			}
		} else
			return IPAddressFlag;

		return IPAddressFlag;
	}


	/**
	 * Finds a host name from ping output: ping -a on Windows, ping -c 4 on the listed Unix
	 * systems; other systems leave the command empty. Output of three lines or fewer, or with no
	 * matching line, gives an empty string.
	 */
	public String getHostNameFromCommand(String strIPAddress) {
		String strCommand = "";
		String strHostName = "";
		EgUtilities egutil = this.egutil;
		
		String strOSName = EgUtilities.getOSName().toUpperCase();

		if (strOSName.startsWith("WINDOWS"))
			strCommand = "ping -a " + strIPAddress + " -4";
		else if (strOSName.equalsIgnoreCase("LINUX")
				|| strOSName.equalsIgnoreCase("SUNOS")
				|| strOSName.equalsIgnoreCase("HP-UX")
				|| strOSName.equalsIgnoreCase("AIX")
				|| strOSName.equalsIgnoreCase("OSF1"))
			strCommand = "ping -c 4 " + strIPAddress;

		ArrayList ipaddrList = egutil.getCommandOutputLines(strCommand);
		printOut("ipaddrList " + ipaddrList);

		if (ipaddrList != null && ipaddrList.size() > 3) {
			for (int i = 0; i < ipaddrList.size(); i++) {

				// All whitespace is removed first, so the name is the text between the keyword and
				// the bracket: a Windows line "Pinging srv01 [address]" yields srv01, and a Unix
				// line "PING srv01 (address)" yields srv01.
				String strList = ipaddrList.get(i).toString().replaceAll("\\s",
						"");
				printOut("ipaddrList strList" + strList);

				if (strOSName.startsWith("WINDOWS")) {
					if (strList != null && strList.indexOf("Pinging") > -1
							&& strList.indexOf("[") > -1) {
						strHostName = strList.substring(strList
								.indexOf("Pinging") + "Pinging".length(),
								strList.indexOf("["));
						printOut("remote host " + strHostName);
						return strHostName.toLowerCase();
					}
				} else if (strOSName.equalsIgnoreCase("LINUX")
						|| strOSName.equalsIgnoreCase("SUNOS")
						|| strOSName.equalsIgnoreCase("HP-UX")
						|| strOSName.equalsIgnoreCase("AIX")
						|| strOSName.equalsIgnoreCase("OSF1")) {

					if (strList != null && strList.indexOf("PING") > -1
							&& strList.indexOf("(") > -1) {
						strHostName = strList.substring(strList
								.indexOf("PING") + "PING".length(), strList
								.indexOf("("));
						printOut("remote host " + strHostName);
						return strHostName.toLowerCase();
					}
				}
			}

		}
		return "";
	}


	/**
	 * Reads the connection parameters, derives thisServer and the XMI user name, counts
	 * processors, sets comm_Timeout, creates or refreshes the pool and settles the instance name.
	 * The pool must exist before the instance lookup, because setInstanceName and
	 * collectInstanceName borrow a client from it.
	 */
	public AsAbapJco2Base(String[] args) 
	{
	    super(args);		
	    fixedTestPeriod=true;								
									
	    needAgentlessDD=true;					
	 
	    clientName=getValueForParam("clientname"); 
		printOut("clientName ==> "+clientName);	    
	    sapUser=getValueForParam("sapuser");	
	    sapPass=getValueForParam("password");	    
	    hostName=targetHost;
	    targetOS=getValueForParam("os");
		
		//if emEG then router will be aded to the host name , if emC router will be null
		router=getValueForParam("router");
		sysNo=getValueForParam("sysno");
				
		//The router may be passed as "none" rather than blank
		if(router==null || router.equalsIgnoreCase("none"))			
			router="";
		
		appSrvr=getValueForParam("Application_server");
		sapsid=getValueForParam("sid");
		logongroup=getValueForParam("logon_group");
		connectionType=getValueForParam("Connection_type");
		msgSrvr = getValueForParam("Message_Server");
		if(connectionType==null || connectionType.length()==0)
			connectionType="application_server";
		if (logongroup == null ||  logongroup.length()==0)
			logongroup = "SPACE" ;
		if (appSrvr == null || appSrvr.length()==0 || appSrvr.equalsIgnoreCase("none"))
			appSrvr = targetHost; 
		if(msgSrvr==null || msgSrvr.length()==0)
			msgSrvr = targetHost;
		printOut("appSrvr = "+appSrvr);
		printOut("connectionType :"+connectionType);
		printOut("logongroup :"+logongroup);
		printOut("sapsid :"+sapsid);


		// group_server keys the pool by SID and message server; any other type keys it by system
		// number and target host. Changing any joined field gives a new key, and with it a new
		// pool and new cache entries.
		if(connectionType.equalsIgnoreCase("group_server"))			
		{
			this.thisServer=reportingName+"#"+clientName+"#"+sapUser+"#"+sapsid+"#"+msgSrvr+"#"+portNo;
			this.eGSapXMIUser="eGAgt"+sapsid+"#"+sapUser+"#"+clientName;
			printOut("msgSrvr = "+msgSrvr);
		}
		else
		{
			this.thisServer=reportingName+"#"+clientName+"#"+sapUser+"#"+sysNo+"#"+targetHost+"#"+portNo;	
			this.eGSapXMIUser="eGAgt"+sysNo+"#"+sapUser+"#"+clientName;
			printOut("appSrvr = "+appSrvr);
		}
	    
	    printOut("INFO : SAP connection identifying string, thisServer = "+this.thisServer);
	    printOut("INFO : Log name of eG user in SAP, eGSapXMIUser = "+this.eGSapXMIUser);
		    
	    egutil = EgUtilities.createInstance();
	    
	    printOut("INFO : targethost is "+targetHost);

 		//finding the number of processors only once
 		try
 		{
 			Integer theval=(Integer)AsAbapJco2Base.ht_NumCPUs.get(this.reportingName);
 			if(theval==null)
 			{
 			// Locks on a string literal, which the language interns, so every object shares this
 			// lock while counting processors; a failed count stores 1.
 			synchronized("FINDCPU")
 			{	
 				if(theval==null)
 				{
 					Integer numCPUs=null;
 					try
 					{
 							numCPUs=new Integer(findNumProcessors());
 					}
 					catch(Exception e)
 					{
 						//Default it to 1
 						numCPUs=oneInt;
 					}
 					ht_NumCPUs.put(thisServer, numCPUs);
 				}
 			}
 										
 			}
		}
	    catch(Exception e)
		{
	    	ht_NumCPUs.put(thisServer, oneInt);
		}
 		
 		
 		// A missing timeout falls back to 120; a non-numeric value is caught below and also falls
 		// back to 120.
 		String tmStr=getValueForParam("timeout");
 		if(tmStr==null)
 			tmStr=def_IdleTimeout;
 		
 		try
		{
			// The parameter times 800 gives ms: a timeout of 60 gives 48000 ms for runThread.
			this.comm_Timeout=Long.parseLong(tmStr)*800;
		}
		catch(NumberFormatException ne)
		{
			try
			{
				this.comm_Timeout=Long.parseLong(def_IdleTimeout)*800;
			}
			catch(NumberFormatException e)
			{
			}
		}
		 
		 
		// Pool creation runs under the static syncString, so two objects with the same key cannot
		// check, remove and add the same pool at the same time.
		synchronized(syncString)
		{
			if(connectionType.equalsIgnoreCase("group_server"))
				createNewPoolByLogonGroup();
			else
				createNewPool();
		}
	    
		
		String instName=getValueForParam("instancename");
		printOut("Before instancehshtable : "+instanceSyncHashtable);
		printOut("Before oldinstSyncHashtable : "+oldinstSyncHashtable);
		// A named instance is stored in both tables. none or default drops a cached name held in
		// both tables and collects a fresh one from SAP; a missing or blank parameter also
		// collects from SAP.
		if(instName!=null && instName.trim().length()!=0)
		{
			if(instName.equalsIgnoreCase("none") || instName.equalsIgnoreCase("default"))
			{
				printOut("Instance param is none or default ," +
						"So calling setInstance method to set the instance name");
				if(oldinstSyncHashtable !=null && oldinstSyncHashtable.get(thisServer)!=null &&
						instanceSyncHashtable!=null && instanceSyncHashtable.get(thisServer)!=null )
				{
					synchronized (instanceSyncString1)
					{
						instanceSyncHashtable.remove(thisServer);
						oldinstSyncHashtable.remove(thisServer);
						printOut("instanceSyncHashtable removed: "+thisServer);
					}
					
				}	
				
				setInstanceName();
			}	
			else
			{
				synchronized (instanceSyncString1)
				{
					instanceSyncHashtable.put(thisServer, new String(instName));
					oldinstSyncHashtable.put(thisServer, new String(instName));
				}
			}
		   	
		}
		else
		{
			printOut("Instance param value is null.So calling setInstance method to set the instance name");
			setInstanceName();
		}
		printOut("After oldinstSyncHashtable : "+oldinstSyncHashtable);
		printOut("After instancehshtable : "+instanceSyncHashtable);
		printOut("INSTANCE is "+getInstanceName()+" for "+entity);

	}
	
	

	/**
	 * Builds application-server properties, then reuses, replaces or adds the pool named
	 * thisServer. An existing pool is removed and added again only when corePropsChanged reports a
	 * difference; a missing pool is added. In each case the pool's timeouts and sizes are then
	 * aligned with the agent ini values and the repository rep is rebuilt.
	 */
	private void createNewPool()
	{
		   printOut("Going to create pool");
		   Hashtable jcoInitParams=readJCOiniParams();
		   
		   boolean changeConnProps=false;
		   
		   connProps=new Properties();
		   
		   connProps.setProperty("jco.client.client",clientName);
		   connProps.setProperty("jco.client.user",sapUser);
		   connProps.setProperty("jco.client.passwd",sapPass);
		   connProps.setProperty("jco.client.sysnr",sysNo);
		   
		   connProps.setProperty("jco.client.lang", "en");
		   // The host string is the router, then /H/, then the server; with no router it starts
		   // with /H/. The same text is recorded in the core properties so later comparisons
		   // match.
		   connProps.setProperty("jco.client.ashost", router+"/"+"H"+"/"+appSrvr);
		   
		   
		   //Checking if pool exists
		   JCO.PoolManager myConnPoolMgr=null;
		   JCO.Pool myConnPool=null;
		   try
		   {
			   try
			   {
				   myConnPoolMgr=JCO.getClientPoolManager();
			   }
			   catch(Exception ee)
			   {
				   printOut("Exception while getting pool manager : "+ee.toString());
				   logToErrorFile("ERROR", this.reportingName + " : " + entity, "Exception while getting pool manager : "+ee.toString());
				   ee.printStackTrace();				   
			   }
			   // If getting the manager threw, the null manager makes this line throw too; the
			   // outer catch logs it and leaves myConnPool null, so a new pool is added.
			   myConnPool=myConnPoolMgr.getPool(thisServer);
		   }
		   catch (Exception e)
		   {
			   printOut("Error : Exception while trying to get pool "+thisServer+" : "+e.toString());
				logToErrorFile("ERROR", this.reportingName + " : " + entity, "Error : Exception while trying to get pool "+thisServer+" : "+e.toString());
		   }
		   
		   if(myConnPool!=null)
		   {
			   printOut("Pool "+thisServer+" exists while trying to create a new pool. Checking for changes in pool's core properties.");
			   if(corePropsChanged())
			   {				
				   try
				   {
					   JCO.removeClientPool(thisServer);
					   changeConnProps=true;
				   }
				   catch (Exception e)
				   {
					   printOut("Error : Could not remove client pool for "+thisServer);
				   }
			   }
		   }
		   else
		   {
				printOut("myConnPool   is null ");
				changeConnProps=true;
		   }
		   if(changeConnProps)
		   {
			  printOut("Creating pool for "+thisServer);
		  
			  //default maximum number of jco connections is 25
			  try
			  {
				  // Records the core properties right after adding the pool; corePropsChanged
				  // compares against this record on later constructions and after decryptPassword.
				  JCO.addClientPool(thisServer,((Long)jcoInitParams.get("JCOMaxConns")).intValue(),connProps);
				  Hashtable cProps=new Hashtable();
				  cProps.put("clientName", clientName);
				  cProps.put("sapUser", sapUser);
				  cProps.put("sapPass", sapPass);
				  cProps.put("sysNo", sysNo);
				  cProps.put("ashost", router+"/"+"H"+"/"+appSrvr);
				  ht_CoreProps.put(thisServer, cProps);
			  }
			  catch(Exception e)
			  {
					printOut("Error : Could not add new client pool for "+thisServer+" : "+e.toString());
					logToErrorFile("ERROR", entity, "Could not add new client pool for "+thisServer+" : "+e.toString());
					e.printStackTrace();
			  }
		  }
		  
			// Each setting below is written only when the pool's current value differs from the
			// ini value, so an unchanged pool is left as is.
			JCO.Pool pool=JCO.getClientPoolManager().getPool(thisServer);
			
			long waitTime=pool.getConnectionTimeout();
			long ttwaitTime=((Long)jcoInitParams.get("JCOConnTimeout")).longValue();
			
			if(waitTime!=ttwaitTime)      //to set only if different
			{
				printOut("Setting connection timeout to "+ttwaitTime+" ms.");
				pool.setConnectionTimeout(ttwaitTime);
			}
	
			int idleConns=pool.getMaxConnections();
			int ttIdleConns=((Long)jcoInitParams.get("JCOMaxConns")).intValue();
			
			if(idleConns!=ttIdleConns) //if different
			{
				printOut("Setting max connections to "+ttIdleConns);
				pool.setMaxConnections(ttIdleConns);		
			}
	
			long timeWaitTime=pool.getMaxWaitTime();
			long checkWaitTime=((Long)jcoInitParams.get("JCOMaxWaitTime")).longValue();
	
			if(timeWaitTime!=checkWaitTime)
			{
				printOut("Setting max wait time to "+checkWaitTime+" ms.");
				pool.setMaxWaitTime(checkWaitTime);
			}
	
			long tmoutPrd=pool.getTimeoutCheckPeriod();
			
			long ttTmOutPrd=((Long)jcoInitParams.get("JCOTimeoutCheckPeriod")).longValue();
			
			if(tmoutPrd!=ttTmOutPrd)
			{
				printOut("Setting timeout check period to "+ttTmOutPrd+" ms.");
				pool.setTimeoutCheckPeriod(ttTmOutPrd);
			}
			
			// JCOMaxIdleConns maps to the JCo max pool size, while JCOMaxConns maps to max
			// connections.
			int maxPoolSize=pool.getMaxPoolSize();
			int newMaxPoolSize=((Long)jcoInitParams.get("JCOMaxIdleConns")).intValue();
	
		                	
			if(maxPoolSize!=newMaxPoolSize)
			{
				printOut("Setting max idle connections (a.k.a max pool size) to "+newMaxPoolSize);
				pool.setMaxPoolSize(newMaxPoolSize);
			}
			
			// The repository is rebuilt whenever a pool is created or refreshed; createFunction
			// depends on it.
			rep = JCO.createRepository(thisServer, thisServer);
	

	}
	

	/**
	 * Same flow as createNewPool for logon-group connections. The properties name the SID, logon
	 * group and message server instead of system number and application server, and the recorded
	 * core properties use the keys r3name, group and mshost that corePropsChanged reads for
	 * group_server.
	 */
	private void createNewPoolByLogonGroup()
	{
		printOut("Going to create pool");
		Hashtable jcoInitParams=readJCOiniParams();

		boolean changeConnProps=false;

		connProps=new Properties();

		connProps.setProperty("jco.client.client",clientName);
		connProps.setProperty("jco.client.user",sapUser);
		connProps.setProperty("jco.client.passwd",sapPass);
		connProps.setProperty("jco.client.r3name",sapsid);
		connProps.setProperty("jco.client.group",logongroup);
		connProps.setProperty("jco.client.lang", "en");
		connProps.setProperty("jco.client.mshost", router+"/"+"H"+"/"+msgSrvr);		


		//Checking if pool exists
		JCO.PoolManager myConnPoolMgr=null;
		JCO.Pool myConnPool=null;
		try
		{
			try
			{
				myConnPoolMgr=JCO.getClientPoolManager();
			}
			catch(Exception ee)
			{
				printOut("Exception while getting pool manager : "+ee.toString());
				logToErrorFile("ERROR", this.reportingName + " : " + entity, "Exception while getting pool manager : "+ee.toString());
				ee.printStackTrace();				   
			}
			myConnPool=myConnPoolMgr.getPool(thisServer);
		}
		catch (Exception e)
		{
			printOut("Error : Exception while trying to get pool "+thisServer+" : "+e.toString());
			logToErrorFile("ERROR", this.reportingName + " : " + entity, "Error : Exception while trying to get pool "+thisServer+" : "+e.toString());
		}

		if(myConnPool!=null)
		{
			printOut("Pool "+thisServer+" exists while trying to create a new pool. Checking for changes in pool's core properties.");
			if(corePropsChanged())
			{				
				try
				{
					JCO.removeClientPool(thisServer);
					changeConnProps=true;
				}
				catch (Exception e)
				{
					printOut("Error : Could not remove client pool for "+thisServer);
				}
			}
		}
		else
		{
			printOut("myConnPool   is null ");
			changeConnProps=true;
		}
		if(changeConnProps)
		{
			printOut("Creating pool for "+thisServer);

			//default maximum number of jco connections is 25
			try
			{
				JCO.addClientPool(thisServer,((Long)jcoInitParams.get("JCOMaxConns")).intValue(),connProps);
				Hashtable cProps=new Hashtable();
				cProps.put("clientName", clientName);
				cProps.put("sapUser", sapUser);
				cProps.put("sapPass", sapPass);
				cProps.put("group",logongroup);
				cProps.put("r3name",sapsid);
				cProps.put("mshost", router+"/"+"H"+"/"+msgSrvr);
				ht_CoreProps.put(thisServer, cProps);
			}
			catch(Exception e)
			{
				printOut("Error : Could not add new client pool for "+thisServer+" : "+e.toString());
				logToErrorFile("ERROR", entity, "Could not add new client pool for "+thisServer+" : "+e.toString());
				e.printStackTrace();
			}
		}

		JCO.Pool pool=JCO.getClientPoolManager().getPool(thisServer);

		long waitTime=pool.getConnectionTimeout();
		long ttwaitTime=((Long)jcoInitParams.get("JCOConnTimeout")).longValue();

		if(waitTime!=ttwaitTime)      //to set only if different
		{
			printOut("Setting connection timeout to "+ttwaitTime+" ms.");
			pool.setConnectionTimeout(ttwaitTime);
		}

		int idleConns=pool.getMaxConnections();
		int ttIdleConns=((Long)jcoInitParams.get("JCOMaxConns")).intValue();

		if(idleConns!=ttIdleConns) //if different
		{
			printOut("Setting max connections to "+ttIdleConns);
			pool.setMaxConnections(ttIdleConns);		
		}

		long timeWaitTime=pool.getMaxWaitTime();
		long checkWaitTime=((Long)jcoInitParams.get("JCOMaxWaitTime")).longValue();

		if(timeWaitTime!=checkWaitTime)
		{
			printOut("Setting max wait time to "+checkWaitTime+" ms.");
			pool.setMaxWaitTime(checkWaitTime);
		}

		long tmoutPrd=pool.getTimeoutCheckPeriod();

		long ttTmOutPrd=((Long)jcoInitParams.get("JCOTimeoutCheckPeriod")).longValue();

		if(tmoutPrd!=ttTmOutPrd)
		{
			printOut("Setting timeout check period to "+ttTmOutPrd+" ms.");
			pool.setTimeoutCheckPeriod(ttTmOutPrd);
		}

		int maxPoolSize=pool.getMaxPoolSize();
		int newMaxPoolSize=((Long)jcoInitParams.get("JCOMaxIdleConns")).intValue();


		if(maxPoolSize!=newMaxPoolSize)
		{
			printOut("Setting max idle connections (a.k.a max pool size) to "+newMaxPoolSize);
			pool.setMaxPoolSize(newMaxPoolSize);
		}

		rep = JCO.createRepository(thisServer, thisServer);


	}	


	/**
	 * Removes every occurrence of a one-character strToRemove: after each match the scan resumes
	 * one character later. getSystemTimestamp uses it with - and :, so AB-CD becomes ABCD.
	 */
	protected String removeString(String orig, String strToRemove)
	{
		int firstIdx=orig.indexOf(strToRemove);
		StringBuffer removedStrBuf= new StringBuffer();
		
		int lastIdx=0;
		
		while(firstIdx!=-1)
		{
			 removedStrBuf.append(orig.substring(lastIdx,firstIdx));
			 lastIdx=firstIdx+1;
			 firstIdx=orig.indexOf(strToRemove, lastIdx);
		}
		
		removedStrBuf.append(orig.substring(lastIdx));
		
		return removedStrBuf.toString();
	}
	
	/**
	 * Replaces sapPass with its decrypted form and rebuilds the pool under syncString. The
	 * recorded core properties still hold the old password, so corePropsChanged reports a change
	 * and the pool is removed and added again with the new credentials.
	 */
	protected void decryptPassword()
	{
	    synchronized(AsAbapJco2Base.syncString)
	    {
	    	sapPass=EgCrypt.decrypt(sapPass);	    	
	    	if(connectionType.equalsIgnoreCase("group_server"))
	    		createNewPoolByLogonGroup();
	    	else
	    		createNewPool();
	    } 
		printOut("Password decrypted and pool updated");
	}
	
	/**
	 * Returns the numeric field as a Double, or NaDbl (-5.0) when the read throws.
	 */
	protected Double getDblFromTable(JCO.Table table, String fieldName)
	{
		Double result=NaDbl;
		 try
		 {
			 result=new Double(table.getDouble(fieldName));			 
		 }
		 catch(Exception e)
		 {
			 printOut("ERROR : Could not obtain field "+fieldName+" from table "+table.getMetaData().getName()+" : "+e.toString());
			 logToErrorFile("ERROR", entity + "  " + thisServer, "Could not obtain field "+fieldName+" from table "+table.getMetaData().getName()+" : "+e.toString());
			 return result;
		 }
		return result;
		
	}
	
	
	/**
	 * Returns the field as an int, or NaInt (-5) when the read throws; unlike the table readers,
	 * this only prints the failure.
	 */
	protected int getIntFromStruct(JCO.Structure structure, String fieldName)
	{
		int result=NaInt;
		
		 try
		 {
			 result=structure.getInt(fieldName);			 
		 }
		 catch(Exception e)
		 {
			 printOut("ERROR : Could not obtain field "+fieldName+" from structure "+structure.getMetaData().getName());
			 return result;
		 }
		return result;
	}
	
	
	/**
	 * Compares the recorded core properties for thisServer with the current fields, using the key
	 * set for the current connection type. A missing record counts as a change, so the caller
	 * replaces the pool. Every field is checked even after one differs.
	 */
	private boolean corePropsChanged() 
	{
		Hashtable cProps=(Hashtable)ht_CoreProps.get(thisServer);

		if(cProps==null)
		{
			printOut("Error : Could not find core props changes table for "+thisServer);
			return true;
		}

		boolean changed=false;

		if(connectionType.equalsIgnoreCase("group_server"))
		{
			if (!((String) cProps.get("clientName")).equals(clientName)) 
				changed = true;

			if (!((String) cProps.get("sapUser")).equals(sapUser)) 
				changed = true;
			
			if (!((String) cProps.get("sapPass")).equals(sapPass)) 
				changed = true;

			if (!((String) cProps.get("r3name")).equals(sapsid)) 
				changed = true;

			if (!((String) cProps.get("group")).equals(logongroup)) 
				changed = true;

			if (!((String) cProps.get("mshost")).equals(router+"/"+"H"+"/"+msgSrvr)) 
				changed = true;

			if (!changed)
				printOut("Core properties for pool not changed. " +
						"Existing pool will be modified if necessary");
		}
		else
		{

			if(!((String)cProps.get("clientName")).equals(clientName))
				changed=true;
			
			if(!((String) cProps.get("sapUser")).equals(sapUser))
				changed=true;		
			if(!((String)cProps.get("sapPass")).equals(sapPass)) 
				changed=true;

			if(!((String)cProps.get("sysNo")).equals(sysNo))
				changed=true;
			
			if(!((String)cProps.get("ashost")).equals(router+"/"+"H"+"/"+appSrvr)) 
				changed=true;


			if (!changed)
				printOut("Core properties for pool not changed. " +
						"Existing pool will be modified if necessary");
		}
		return changed;
	}
	

	/**
	 * Reads the field as text and parses it, so a number stored as characters still converts.
	 * Unparseable text or a failed read returns NaDbl.
	 */
	protected Double getDblFromStruct(JCO.Structure structure, String fieldName)
	{
		Double result=NaDbl;
		 try
		 {
			 String tmp=structure.getString(fieldName);			 
				try
				{
					result=new Double(tmp);
				}
				catch(NumberFormatException ne)
				{
					printOut("Exception while parsing double value "+tmp+" for field "+fieldName+" : "+ne.toString());
					logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while parsing double value "+tmp+" for field "+fieldName+" : "+ne.toString());
					return NaDbl;
				}			 
		 }
		 catch(Exception e)
		 {
			 printOut("ERROR : Could not obtain field "+fieldName+" from structure "+structure.getMetaData().getName());
			 return result;
		 }
		return result;
	}
	
	/**
	 * Reads pool settings from the AGENT_SETTINGS section of the agent ini through parseIniParam.
	 * The defaults are 25 max connections and 14 max idle connections, plus 30, 5 and 30 scaled by
	 * 1000 into ms for connection timeout, timeout check period and max wait time. A configured
	 * JCOConnTimeout of 45 becomes 45000 ms.
	 */
	private Hashtable readJCOiniParams()
	{
		com.eg.EgTesterInfo tinfo=new com.eg.EgTesterInfo("agent");
		
		Hashtable result=new Hashtable();
		
		result.put("JCOMaxConns",parseIniParam("JCOMaxConns",tinfo.getValueFor("AGENT_SETTINGS","JCOMaxConns"),25,1));
		result.put("JCOMaxIdleConns",parseIniParam("JCOMaxIdleConns",tinfo.getValueFor("AGENT_SETTINGS","JCOMaxIdleConns"),14,1));
		result.put("JCOConnTimeout",parseIniParam("JCOConnTimeout",tinfo.getValueFor("AGENT_SETTINGS","JCOConnTimeout"),30,1000));
		result.put("JCOTimeoutCheckPeriod",parseIniParam("JCOTimeoutCheckPeriod",tinfo.getValueFor("AGENT_SETTINGS","JCOTimeoutCheckPeriod"),5,1000));
		result.put("JCOMaxWaitTime",parseIniParam("JCOMaxWaitTime",tinfo.getValueFor("AGENT_SETTINGS","JCOMaxWaitTime"),30,1000));
		
		return result;
	}
	
	/**
	 * A parsed value and a value that fails to parse are both multiplied by multiplier. A missing
	 * value (null) returns defVal multiplied by multiplier.
	 */
	private Long parseIniParam(String name, String val,long defVal, int multiplier)
	{
		if(val==null)
		{
			printOut("Warning : Could not find "+name+" in agent eg_tests.ini. Defaulting to "+defVal*multiplier);
			return new Long(defVal*multiplier);
		}
		
		long result=0;
		
		try
		{
			 result=Long.parseLong(val);
		}
		catch(NumberFormatException e)
		{
			printOut("Error : Could not parse "+name+" value "+val+" in agent eg_tests.ini. Defaulting to "+defVal*multiplier);
			return new Long(defVal*multiplier);
		}
		
		Long retVal=new Long(result*multiplier);
		
		printOut("JCO connection parameter "+name+" = "+retVal);
		
		return retVal;
	}
	
	/**
	 * Logs on to the named XMI interface at the given version with BAPI_XMI_LOGON and fixed
	 * company and product values. Returns false when the function cannot be created or execution
	 * throws, including a RETURN error or a timeout raised by runThread; true otherwise.
	 */
	protected boolean logonToXMI(String interfaceName, String version, JCO.Client thisClient)
	{			
		JCO.Function jFunc = this.createFunction("BAPI_XMI_LOGON");
		
		if (jFunc == null)
		{
			return false;
		}
		
		try
		{
			jFunc.getImportParameterList().setValue("eGInnovations", "EXTCOMPANY");
			jFunc.getImportParameterList().setValue("eG", "EXTPRODUCT");
			jFunc.getImportParameterList().setValue(interfaceName, "INTERFACE");
			jFunc.getImportParameterList().setValue(version, "VERSION");
			//Execute the function
			this.executeFunction(jFunc, thisClient,true);
			printOut("INFO : Logged onto "+version+" version of the "+interfaceName+" interface");
			return true;
		}
		catch(Exception e)
		{
			printOut("Exception while trying to logon to "+version+" version of the "+interfaceName+" interface: "+e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while trying to logon to "+version+" version of the "+interfaceName+" interface: "+e.toString());
			printOut(com.eg.EgInstallInfo.getStackTraceAsString(e));
			return false;
		}
		
	}
	
	/**
	 * Same logon with interface XAL and version 1.0 fixed, and without the success log line.
	 */
	protected boolean logonToXMI(JCO.Client thisClient)
	{			
		JCO.Function jFunc = this.createFunction("BAPI_XMI_LOGON");
		
		if (jFunc == null)
		{
			return false;
		}
		
		try
		{
			jFunc.getImportParameterList().setValue("eGInnovations", "EXTCOMPANY");
			jFunc.getImportParameterList().setValue("eG", "EXTPRODUCT");
			jFunc.getImportParameterList().setValue("XAL", "INTERFACE");
			jFunc.getImportParameterList().setValue("1.0", "VERSION");
			//Execute the function
			this.executeFunction(jFunc, thisClient,true);
		}
		catch(Exception e)
		{
			printOut("Exception while trying to logon to XMI interface : "+e.toString());
			logToErrorFile("ERROR", entity, "Exception while trying to logon to XMI interface : "+e.toString());
			printOut(com.eg.EgInstallInfo.getStackTraceAsString(e));
			return false;
		}
		
		return true;

	}
	 
	/**
	 * Logs off from XMI when a repository exists, then always releases the client; a failed logoff
	 * is logged and does not stop the release.
	 */
	protected void logoffAndReleaseClient(JCO.Client instance)
	{
		long elapse=System.currentTimeMillis();
		
		//logging off
		if(rep!=null)
		{
			JCO.Function jFunc = this.createFunction("BAPI_XMI_LOGOFF");
			if (jFunc != null)
			{
				//Executing the function
				try
				{
					this.executeFunction(jFunc, instance,true);
					printOut("Executed XMI Logoff");
				}
				catch(Exception e)
				{
					printOut("Exception while executing XMI Logoff! : "+e.toString());
					logToErrorFile("ERROR", entity, "Exception while Logging off from XMI : "+e.toString());
				}
			}
		}
		
		//releasing client
		this.releaseClient(instance);
		
		printOut("releaseConnect took "+(System.currentTimeMillis()-elapse)+"ms.");

	}
	
	/**
	 * Returns the client to its pool and decrements the debug counter for entity. A null client
	 * does nothing; a failed release is logged and the counter is still decremented.
	 */
	protected void releaseClient(JCO.Client instance)
	{
		if(instance!=null)
		{
			try
			{
				JCO.releaseClient(instance);
				printOut("Released the client connection. Timestamp = "+System.currentTimeMillis());
			}
			 catch(Exception e)
	        {
				printOut("Exception while disconnecting client "+e.toString());
				logToErrorFile("ERROR", entity, "Error disconnecting client : "+e.toString());
	        }
			
			synchronized(thisServer)
			 {
				 Integer dbgConnCnt=null;
				 Integer theCnt=(Integer)ht_dbg_connTracker.get(entity);
				 if(theCnt==null)
				 {
					 printOut("Error :  Should not occur. While releasing conn, # conn null for entity "+entity);
				 }
				 else
				 {
					 dbgConnCnt=new Integer(theCnt.intValue()-1);
				 }
				 ht_dbg_connTracker.put(entity, dbgConnCnt);
				 
				 printOut("DEBUG : RELEASE : debug conn tracker is "+ht_dbg_connTracker.toString());
			 }
		}
	}


	/**
	 * Creates the function from this object's repository rep; any failure yields null, which every
	 * caller in this class checks before use.
	 */
	protected JCO.Function createFunction(String fnName)
	{
		JCO.Function result=null;
		try{
			result=createFunction(fnName,this.rep);
		}
		catch(Exception e)
		{
			printOut("ERROR : IFunctionTemplate is null. Could not create function "+fnName);
			 logToErrorFile("ERROR", entity, "ERROR : IFunctionTemplate is null. Could not create function "+fnName);
			 e.printStackTrace();
		}
		
		
		return result;
	}
	

	/**
	 * Looks up the template by the upper-cased name, so bapi_xmi_logon and BAPI_XMI_LOGON find the
	 * same function. A missing template or any exception, including one from a null repository,
	 * returns null after logging.
	 */
	protected JCO.Function createFunction(String fnName, IRepository repository)
	{
		try{
				//Creating function from repository
				IFunctionTemplate ft = repository.getFunctionTemplate(fnName.toUpperCase());
		    
		    	if (ft == null)
		    	{
		    		printOut("ERROR : IFunctionTemplate is null. Could not create function "+fnName);
		    		logToErrorFile("ERROR", entity, "ERROR : IFunctionTemplate is null. Could not create function "+fnName);
		    		return null;
		    	}
		    	return ft.getFunction();                           	 
		}
		catch (Exception e)
		{
			printOut("ERROR : IFunctionTemplate is null. Could not create function "+fnName);
			 logToErrorFile("ERROR", entity, "ERROR : IFunctionTemplate is null. Could not create function "+fnName);
			 e.printStackTrace();
			 return null;
		}		
	}

	//Execute Command to use only for testing connections
	protected boolean executeCommand(JCO.Client client)
	{
		printOut("executeCommand : ");
		try
		{
			// Calls STFC_CONNECTION with an empty import list and two 255-character export fields;
			// success only means the round trip completed, and the returned texts are not read.
			JCO.ParameterList input=JCO.createParameterList();
			JCO.ParameterList output=JCO.createParameterList();
			output.addInfo( "ECHOTEXT", 0, 255);
			output.addInfo("RESPTEXT", 0,255);
	
			
			client.execute("STFC_CONNECTION", input, output);
			
			printOut("Executed command");
			return true;
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", entity, "Exception in executeCommand method : "+e.toString());
			return false;
		}
	}
	
	//Execute Command to use only for testing connections
	protected boolean executeCommandValidation(JCO.Client client)
	{
		printOut("executeCommandValidation : ");
		try
		{
			JCO.ParameterList input=JCO.createParameterList();
			JCO.ParameterList output=JCO.createParameterList();
			output.addInfo( "ECHOTEXT", 0, 255);
			output.addInfo("RESPTEXT", 0,255);
	
			
			client.execute("STFC_CONNECTION", input, output);
			
			// After a successful call, the name found by collectInstanceName is kept for
			// getInstanceNameForValidation; that lookup borrows its own client from the pool.
			setInstanceNameForValidation(collectInstanceName());
			
			printOut("Executed command executeCommandValidation");
			return true;
		}
		catch(Exception e)
		{
			logToErrorFile("ERROR", entity, "Exception in executeCommandValidation method : "+e.toString());
			printOut("ERROR : Exception in executeCommandValidation method : "+e.toString());
			return false;
		}
	}
	 
	 
	/**
	 * Uses the default 50 ms poll interval.
	 */
	protected void runThread(JFnThread jFnThr,String fnName) throws Exception
	{
		//50 ms sleep time
		runThread(jFnThr,fnName,comm_Timeout_Chk);
	}
	 
	/**
	 * Starts the thread, then polls it every chkTimeout ms until it ends or comm_Timeout elapses.
	 * A thread still alive, or one that ended with a status other than SUCCESS, is interrupted,
	 * waited on for a bounded time and reported by throwing an Exception; only a finished SUCCESS
	 * thread returns normally.
	 */
	protected void runThread(JFnThread jFnThr,String fnName, long chkTimeout) throws Exception
	{
		//Running the mnitoredThread in a thread and checking if it is alive or dead
		//in a small check interval
		jFnThr.start();
		long startTime=System.currentTimeMillis();
		long minSleep=20;
		try
		{
			Thread.sleep(minSleep);	//sleeping a bit so that it picks up the thread properly in next cycle.
		}
		catch(InterruptedException ee)
		{
			ee.printStackTrace();
		}
		
		long elapse=System.currentTimeMillis()-startTime;	
		
		//to prevent it from keeping a thread alive forever and not allowing it to get completed.	
		while(jFnThr.isAlive() && (elapse < this.comm_Timeout))
			
		{
			if(isDebugOn)
			 printOut("Thread "+fnName+" still alive");
			try
			{
				Thread.sleep(chkTimeout);	//waits chkTimeout ms between checks
			}	
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
			elapse=System.currentTimeMillis()-startTime;
		}		
		
		boolean interruptThread=false;
		String execType="";
				
		// A live thread past the wait loop means the timeout expired; it is treated as failed
		// whatever its status.
		if(jFnThr.isAlive())
		{
			printOut("Thread "+fnName+" is still it is alive.");
			if(jFnThr.status==JFnThread.ERR)
			{
				interruptThread=true;
				execType=" timed out with exception : "+jFnThr.errMsg;
			}
			else
			{
				interruptThread=true;
				execType=" timed out.";
			}
		}
		else
		{
			printOut("Thread "+fnName+" completed successfully in "+elapse+" ms.");
			
			if(jFnThr.status!=JFnThread.SUCCESS)
			{
				if(jFnThr.status==JFnThread.ERR)
				{
					interruptThread=true;
					execType=" got done with exception : "+jFnThr.errMsg;
				}
				else
				{
					// A finished thread still UNSET ended without recording a status, which is
					// treated as a failure.
					logToErrorFile("ERROR : ", entity + " : " + thisServer, "Thread aborted without exception. "+fnName);
					interruptThread=true;
					execType="aborted without exception";
				}
			}
		}
		
		if(interruptThread)
		{
			jFnThr.interrupt();
			printOut("DEBUG : Thread "+fnName+" is interrupted. Total thread execution time is = "+elapse);
			logToErrorFile("DEBUG : ", entity + " : " + thisServer, "Thread "+fnName+" is interrupted. Total thread execution time is = "+elapse);
			long interruptStart=System.currentTimeMillis();
			try
			{
				//Yield the currently executing thread and give the execution time to the interrupted thread so that it can stop itself.
				Thread.yield();
				long waitTime=0;
				boolean longrun=false;
				// With measurePeriod 300 and elapse 1000, (300000-1000)*0.8 = 239200, which is
				// above the 86001 cap, so waitTime becomes 86001 ms; a result of zero or below
				// falls back to 40000 ms.
				long ckTime=Math.round((1000*measurePeriod-elapse)*0.8);  //compensation for the usual wait interval/administrative stuff of 2 threads
				long aMinuteInMsec=86001;
				
				if(ckTime < aMinuteInMsec &&  ckTime >0)    //to prevent wait time of 0
					waitTime=ckTime;
				else 
					if(aMinuteInMsec <=ckTime)
						waitTime=aMinuteInMsec;
					else
					{
						//only deafult to 40 secs
						printOut("ERROR : "+entity +" Cannot caluclate checkTime. So default to 40 sec wait");
						logToErrorFile("ERROR : ", entity + " : " + thisServer, "Cannot caluclate checkTime. So default to 40 sec wait");
						waitTime=40000;
					}
				
				long tm=System.currentTimeMillis();
				// Polls every 3000 ms; once waitTime has passed the loop stops and leaves the
				// thread running, and the method still throws below.
				while((jFnThr.isAlive())&&!longrun)
				{
					long tmfl=System.currentTimeMillis()-tm;
					if(tmfl>waitTime)
					{
						longrun=true;
						printOut("ERROR : Long running thread found. Thread total time="+tmfl+" ms check time="+waitTime+" ms");
						logToErrorFile("ERROR : ", entity + " : " + thisServer, "Long running thread found. Thread total time="+tmfl+" ms check time="+waitTime+" ms");
					}
					if(!longrun)
						Thread.sleep(3000);
				}

			}
			catch (InterruptedException ee)
			{
				printOut("Error: Thread "+fnName+" with status "+execType+" itself got interrupted when joining monitored thread and waiting for it to get completed for "+(System.currentTimeMillis()-interruptStart)+" ms.");
				logToErrorFile("ERROR", entity + " : " + thisServer, "Error: Thread "+fnName+" with status "+execType+" itself got interrupted when joining monitored thread and waiting for it to get completed for "+(System.currentTimeMillis()-interruptStart)+" ms.");
				// If this waiting thread is itself interrupted, a different exception message
				// reports how long it waited.
				throw new Exception("Thread "+fnName+" "+execType+" and could not terminate after "+(System.currentTimeMillis()-interruptStart)+" ms.");				
			}
			
			printOut("Error: Thread "+fnName+" "+execType+" Thread state = "+jFnThr.isAlive());
			logToErrorFile("ERROR", entity + " : " + thisServer, "Thread "+fnName+execType+" Thread state = "+jFnThr.isAlive());
			
			if(jFnThr.excpn!=null)
			{
				printOut("Exception stack trace : "+com.eg.EgInstallInfo.getStackTraceAsString(jFnThr.excpn));
				logToErrorFile("ERROR", entity + "  " + thisServer, com.eg.EgInstallInfo.getStackTraceAsString(jFnThr.excpn));
			}
			throw new Exception("Thread "+fnName+" "+execType);
		}
	}
	
	
	/**
	 * Runs the function on a new JFnThread under runThread's timeout, so a RETURN error, a timeout
	 * or an execution exception surfaces as the Exception thrown here. With a null client the
	 * function is not run; the method logs and returns without throwing.
	 */
	protected void executeFunction(JCO.Function jFunc, JCO.Client client, boolean doErrCheck)throws Exception  
	{
		//Executes the function in a separate thread which is monitored for a timeout
		
		if(client!=null)
		{
		
			final String fnName=jFunc.getName();
		
			long startExec=System.currentTimeMillis();
		
			runThread(new JFnThread(jFunc,client,doErrCheck),fnName);
		
			long timeThreadExec=System.currentTimeMillis()-startExec;
			// The execution time is only logged when it exceeds the 50 ms poll interval.
			if(timeThreadExec > this.comm_Timeout_Chk )
			 printOut("Time taken to execute function "+fnName+" is "+(System.currentTimeMillis()-startExec)+" ms.");
		
		}
		else
		{
			printOut("ERROR : Cannot execute monitored Bapi function as client connection is null");
			logToErrorFile("ERROR", entity, "Cannot execute monitored Bapi function as client connection is null");
		}
	
	}
	
	
	


	/**
	 * Returns a two-element list of the SAP date yyyyMMdd and time HHmmss, or null when SAP had to
	 * be queried and the connection, function, call or parse failed. The body runs under the
	 * interned thisServer string, so all objects with the same key share one cached calendar and
	 * one query.
	 */
	protected ArrayList getSystemTimestamp()
	{
		//Gets the time from the MSS_GET_SY_DATE_TIME function.
		//SAP is only queried when the last query is older than a day,
		//otherwise the cached calendar is advanced by the elapsed time.
		
		JCO.Client tmClient=null;
		
		JCO.Function jfunc=null;
		
		String sAPDate = null;
		String sAPTime = null;

		long currTimeMillis=0;
		
		Calendar sapTmCal=null;

		synchronized(thisServer.intern())
		{
			sapTmCal=(Calendar)ht_SapTimeCal.get(thisServer);
			Long diffFromLastGet=(Long)ht_QueryTimeMillis.get(thisServer);
		
		
			if(sapTmCal==null)
			{
				sapTmCal=Calendar.getInstance();
				ht_SapTimeCal.put(thisServer, sapTmCal);
				printOut("DEBUG : Creating calendar object for component id "+thisServer);
			}
		
		
			currTimeMillis=System.currentTimeMillis();
		
			long diffQueryMillis=0;
		
			// With no earlier query the stored value counts as 0, so the difference equals the
			// current time and a query is forced.
			if(diffFromLastGet!= null)
				diffQueryMillis=diffFromLastGet.longValue();
		
		
				// diffQueryMillis now holds the time since the last successful query.
				diffQueryMillis=currTimeMillis-diffQueryMillis;
					
				//A new query is only done when there was none yet or the last one is older than a day
				if(diffQueryMillis > oneDayMillis)
				{
					//get the system time from sap by connecting to it
					printOut("diffQueryMillis is "+diffQueryMillis+". Connecting to SAP to refresh system time");
					
					tmClient=null;
					
					try
					{
						tmClient = this.getConnection();
					}	
					catch(Exception e)
					 {
						printOut("ERROR : Exception while getting connection from pool "+thisServer+" : "+e.toString());
						logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting connection from pool "+thisServer+" : "+e.toString());
						//The caller checks the return for null
						return null;
					 }
					
					jfunc = this.createFunction("MSS_GET_SY_DATE_TIME");
					 
					if (jfunc == null)
					{
						return null;
					}
	
					try
					{
						this.executeFunction(jfunc, tmClient,false);
					}
					catch (Exception e)
					{
						printOut("Error : Exception while executing MSS_GET_SY_DATE_TIME : "+e.toString());
						logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while executing RFM MSS_GET_SY_DATE_TIME : "+e.toString());
						e.printStackTrace();
						releaseClient(tmClient);
						return null;
					}
					
					// SAPDATE and SAPTIME lose their - and : separators so they fit the yyyyMMdd
					// HHmmss pattern of timestampSDF.
					sAPDate = this.removeString(jfunc.getExportParameterList().getString("SAPDATE"), "-");
					sAPTime = this.removeString(jfunc.getExportParameterList().getString("SAPTIME"), ":");
					
					printOut("Got SAP system date time : "+sAPDate+" "+sAPTime);
							
					Date sysDate=null;
				 
					try
					{
						// Parsing happens before the calendar is changed, so a parse failure
						// returns null and leaves the cached calendar and the query time
						// untouched.
						sysDate=timestampSDF.parse(sAPDate+" "+sAPTime);
					}
					catch(Exception e)
					{
						printOut("Exception while parsing SAP system timestamp '"+sAPDate+" "+sAPTime+"' : "+e.toString());
						logToErrorFile("ERROR", entity+" "+thisServer, "Exception while parsing SAP system timestamp '"+sAPDate+" "+sAPTime+"' : "+e.toString());
						return null;
					}
				 
				 releaseClient(tmClient);
				 
				 sapTmCal.setTime(sysDate);
				 
				 // Only a successful query moves the query time; ht_GetTimeMillis below is updated
				 // on every call that reaches it.
				 ht_QueryTimeMillis.put(thisServer, new Long(currTimeMillis));
				}
				else
				{
					// Advances the cached calendar by the time since the previous call: a call
					// 300000 ms after the last one adds 300000 ms. The gap is at most one day,
					// because a query happens once a day has passed since the last one, so the int
					// cast keeps it intact.
					sapTmCal.add(Calendar.MILLISECOND, (int)(currTimeMillis-((Long)ht_GetTimeMillis.get(thisServer)).longValue()));				 
					Date clndrtm=sapTmCal.getTime();
					
					String currTms=timestampSDF.format(clndrtm);
					
					int idx=currTms.indexOf(" ");
					
					sAPDate=currTms.substring(0, idx);
					sAPTime=currTms.substring(idx+1);
					
				}
			ht_GetTimeMillis.put(thisServer, new Long(currTimeMillis));
		}
		
		ArrayList thisSysTm=new ArrayList();
		thisSysTm.add(sAPDate);
		thisSysTm.add(sAPTime);
		
		return thisSysTm;

	}
	

	/**
	 * Uses the measurement window in milliseconds.
	 */
	protected ArrayList getEndAndStartTimestamps(long measurePeriod)
	{
		return getEndAndStartTimestamps(measurePeriod,false);
	}

	/**
	 * Returns end date, end time, start date and start time, in that order, as yyyyMMdd and HHmmss
	 * strings. The end is the current SAP time and the start lies measurePeriod earlier. Returns
	 * null when the SAP time is unavailable.
	 */
	protected ArrayList getEndAndStartTimestamps(long measurePeriod,boolean useHrs)
	{
		ArrayList systemTimestamp=this.getSystemTimestamp();
		
		if (systemTimestamp == null)
		{
			return null;
		}
		
		Date sysDate=null;
		
		try
		{
			sysDate=timestampSDF.parse(systemTimestamp.get(0)+" "+systemTimestamp.get(1));		
		}
		catch(NumberFormatException ne)
		{
			printOut("Error : Exception while parsing date "+sysDate.toString()+" : "+ne.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Error : Exception while parsing date "+sysDate.toString()+" : "+ne.toString());
			return null;
		}
		catch (ParseException e)
		{
			printOut("Error : Exception while parsing date "+sysDate.toString()+" : "+e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "Error : Exception while parsing date "+sysDate.toString()+" : "+e.toString());
			return null;
		}
		
		ArrayList timeArray=new ArrayList();
		
		//End date and time
		Date startDate=null;
		
		String endDt=dateOnlySDF.format(sysDate);
		String endTm=timeOnlySDF.format(sysDate);
		
		
		timeArray.add(endDt);
		timeArray.add(endTm);
		
				
		Calendar cal=Calendar.getInstance();
		cal.setTime(sysDate);
		
		
		//the period is in milliseconds unless hours are requested
		if(!useHrs)
		{
			// measurePeriod 300000 gives 300 seconds, so an end time of 120000 gives a start of
			// 115500; a window that crosses midnight also moves the start date back by one day.
			long periodSecs=measurePeriod/1000;
			printOut("Measure period or CuttOff in seconds is "+periodSecs);
			cal.add(Calendar.SECOND, (int)-periodSecs);
		}
		else
			cal.add(Calendar.HOUR, (int)-measurePeriod);
		
		
		startDate=cal.getTime();
			
		String convDt=dateOnlySDF.format(startDate);
		String convTm=timeOnlySDF.format(startDate);
		printOut("Converted start date and start time are "+convDt+" and "+convTm);			
		timeArray.add(convDt);
		timeArray.add(convTm);
		
		return timeArray;
	}
	
	
	/**
	 * Uses the measurePeriod field of the test.
	 */
	protected ArrayList getEndAndStartTimestamps()
	{
		return getEndAndStartTimestamps(measurePeriod);
	}
	
	
	protected long getDateDiff(ArrayList sysTms,String userDate, String userTime)
	{
		return getDateDiff((String)sysTms.get(0),(String)sysTms.get(1),userDate,userTime);
	}
	
	
	
	
	/**
	 * Returns system time minus user time in ms, positive when the user timestamp is earlier:
	 * 143000 against 140000 on the same date gives 1800000. If either timestamp fails to parse,
	 * the result is Long.MAX_VALUE.
	 */
	protected long getDateDiff(String sysDate, String sysTime,String userDate, String userTime)
	{
	        Date datSys=null;
			Date datUsr=null;
			
			try
			{
				datSys=timestampSDF.parse(sysDate+" "+sysTime);
			}
			catch(ParseException pe)
			{
				printOut("ERROR: could not parse system timestamp '"+sysDate+" "+sysTime+"' : "+pe.toString());
				return Long.MAX_VALUE;
			}
			
			
			try
			{
				datUsr=timestampSDF.parse(userDate+" "+userTime);
			}
			catch(ParseException pe)
			{
				printOut("ERROR: could not parse date2 timestamp '"+userDate+" "+userTime+"' : "+pe.toString());
				return Long.MAX_VALUE;
			}
			
			long diffMillis=datSys.getTime()-datUsr.getTime();    // + if user date/time is behind diff is positive
			
			return diffMillis;
	}
	

	
	/**
	 * Add item to a sorted table
	 * @param list sorted list to which item should be added
	 * @param sortIndex index of item in 'item' list by which its position in 'list' is sorted
	 * @param item ArrayList of items. Must have item to be added at sortIndex
	 */
	protected void addToSortedList(ArrayList list, int sortIndex, ArrayList item)
	{
		addToSortedList(list,sortIndex,item,3); //Default to top 3
	}
	
	/**
	 * Add item to a sorted table
	 * @param list sorted list to which item should be added
	 * @param sortIndex index of item in 'item' list by which its position in 'list' is sorted
	 * @param item ArrayList of items. Must have item to be added at sortIndex
	 * @param topN almost a top N list will be sustained 
	 */	
	protected void addToSortedList(	ArrayList list, int sortIndex, ArrayList item, int topN)
	{
		// Keeps list in descending order of the Double at sortIndex. The new item takes the slot
		// of the first smaller entry, and the displaced entry is inserted again recursively. Equal
		// values never displace, so the earlier entry stays ahead. With topN 3 and values 9, 5, 2,
		// adding 7 gives 9, 7, 5 and 2 drops out. A topN of 0 or below keeps every item. A
		// non-Double value or any other exception is only logged.
		try
		{
			Double newItemVal=(Double)item.get(sortIndex);
			
			ArrayList kickedItem=null;
			Double kickedItemVal=null;
		
			boolean done=false;
			for(int i=0;i<list.size();i++)
			{			
				kickedItem=(ArrayList)list.get(i);
				kickedItemVal=(Double)kickedItem.get(sortIndex);
				if(newItemVal > kickedItemVal)
				{
					list.set(i,item);		//replace i with the new item. i+1 will have kickedItem
					addToSortedList(list,sortIndex,kickedItem,topN);
					done=true;
					break;
				}
			}
			if(!done)
			{	
				if(topN > 0)
				{
					if(list.size() < topN )
						list.add(item);
				}
				else
					list.add(item);
			}
			 
			if(topN > 0)
			{
				// Trims back to topN entries after an insertion has shifted the list.
				if(list.size() > topN )
					list.remove(topN);
			}
			return;
		}
		catch(Exception e)
		{
			printOut("ERROR : Error in addToSortedList method : "+e.toString());
			logToErrorFile("ERROR", entity + "  " + thisServer, "ERROR : Error in addToSortedList method : "+e.toString());
		}
	}
	
	
	private void testGetDateDiff()
	{
		ArrayList sysDateTm=getSystemTimestamp();
		
		long diff=getDateDiff(sysDateTm,"20130923","143000");
		printOut("Millis Diff for 20130923 143000 = "+diff);
		diff=getDateDiff(sysDateTm,"20130923","160000");
		printOut("Millis Diff for 20130923 160000 = "+diff);	
		
		if(diff==Long.MAX_VALUE)
			printOut("Millis Diff = found to be incorrect");
		else
			printOut("Millis Diff  = "+diff);
	}
	
	/**
	 * Use this function to compare classified active time only in minutes.
	 * @param sysDateTm
	 * @param userTime
	 * @param maxMinutes
	 * @return
	 */
	protected boolean isClassifiedActive(ArrayList sysDateTm,String userTime , long maxMinutes)
	{	
		// Tests whether userTime, read on the system date, lies between 0 and maxMinutes minutes
		// before the system time. A userTime later than the system time is taken from the previous
		// day: system 001000 and user 235500 give 15 minutes. A null list or an unparseable time
		// gives false.
		if(sysDateTm==null)
		{
			return false;
		}
		
		long milliSecDiff=getDateDiff(sysDateTm,(String)sysDateTm.get(0),userTime);
		
		//Checking for the day difference
		if(milliSecDiff<0)
		{
			ArrayList tmpSysDateTm=(ArrayList)sysDateTm.clone();
			
			Date tmpDt=null;
			
			try
			{
				tmpDt=timestampSDF.parse(((String)tmpSysDateTm.get(0))+" "+userTime);
			}
			catch(ParseException pe)
			{
				printOut("ERROR: could not parse timestamp '"+((String)sysDateTm.get(0))+" "+userTime+"' : "+pe.toString());
				return false;
			}
			
			Calendar tmpCal=Calendar.getInstance();
			tmpCal.setTime(tmpDt);
			
			// Moves the user timestamp one day back, and the comparison is repeated with that
			// date.
			tmpCal.add(Calendar.DATE, -1);
			
			printOut("Subtracted 1 day from user time");
			
			milliSecDiff=getDateDiff(sysDateTm,dateOnlySDF.format(tmpCal.getTime()),userTime);
		}
		
		// Integer division truncates, so 14 minutes 59 seconds counts as 14, and a Long.MAX_VALUE
		// parse failure stays far above any maxMinutes.
		long mSec=milliSecDiff/(60*1000); //converting to minutes
		
		if((mSec <= maxMinutes) && ( mSec >=0) )
			return true;
		else 
			return false;
		


	}
	
	/**
	 * To find the number of processors
	 * @return number of processors
	 */
    public int findNumProcessors()
    {
    	// Counts the target's processors, using the agent's os.name when the os parameter is blank
    	// or none. Names containing win go to the Windows counter, names containing hpux go to
    	// ioscan, and all others go to /proc/cpuinfo. Any failure or a count below 1 gives 1.
    	int numProcessors=1;
    	try
		{
    		String osName=System.getProperty("os.name");
    		printOut("INFO : Agent Os = "+osName);
			
    		if(targetOS == null || targetOS.trim().length()==0 || targetOS.equalsIgnoreCase("none"))
    			targetOS=osName;
    		
    		if( targetOS.trim().toLowerCase().indexOf("win")!=-1) 
    		{
    			numProcessors=getNumProcessorsInWindows(targetOS,meAgentless);
    		}
    		else {
    			if(targetOS.trim().toLowerCase().indexOf("hpux")!=-1) 
        		{
        			numProcessors=getNumProcessorsInHPUX();
        		}
        		else {
        			numProcessors = getNumProcessorsInUnix();
        		}
    		}
		}catch(Exception e)
		{
			printOut("Exception raised inside findNumofProcessors");
			logToErrorFile("ERROR :", reportingName + " : " + entity, "Exception raised inside findNumOfProcessors  method " + e.toString());
		}
    	
		 
		//Default it to 1
		if(numProcessors <1)    
			return 1;
    	
		
		printOut("Num Processors : "+numProcessors);
		
		return numProcessors;		
    				
    }
    
    /**
     * To find the number of processors for windows
     * @param windowsVersion name of the windows version
     * @param agentlessMonitoring with agentless monitoring the processors are collected via PDH
     * @return number of processors available
     */
    private int getNumProcessorsInWindows(String windowsVersion,boolean agentlessMonitoring){
    	
    	// Newer Windows names (2008, 2012, win7, win8) enumerate the Processor Information counter
    	// instances and other Windows names the Processor instances; agentless mode queries
    	// appSrvr remotely through PDH. Instances whose names contain total are not counted, so 0,
    	// 1 and _Total give 2. A null name, no instances or an exception give 1.
    	int numProcessors = 0;
    	String[]	processorsList	= null;
    	try{
    		if (windowsVersion != null) {
    			windowsVersion = windowsVersion.trim().toLowerCase();
            }
    		
    		String strProcessor="";
    		if(windowsVersion.indexOf("2008") > -1 || windowsVersion.indexOf("2012") > -1
        			|| windowsVersion.indexOf("win7") > -1 || windowsVersion.indexOf("win8") > -1)
        		{
				        		
				if(agentlessMonitoring){
					processorsList	=EgJNIUtil.discoverPdhInstances("Processor Information", appSrvr);
				}
				else{
					processorsList=EgJNIUtil.discoverInstances("Processor Information",false);
				}
				
        		}
    		
        		else if ( windowsVersion.indexOf("win")!=-1) {
					
				if(agentlessMonitoring){
					processorsList	=EgJNIUtil.discoverPdhInstances("Processor", appSrvr);
				}
				else{
					processorsList=EgJNIUtil.discoverInstances("Processor",false);
				}
				
        		}
        		if(processorsList!=null && processorsList.length>0)
        		{	
        			for(int m=0;m<processorsList.length;m++)
        			{	
        				strProcessor=processorsList[m];
        				if(strProcessor !=null && strProcessor.trim().toLowerCase().indexOf("total")==-1)
        				numProcessors++;
        			}
        		}        
  		
        	 printOut("No of Processors  :"+numProcessors);
        	 printOut("agentless         :"+agentlessMonitoring);

			if(numProcessors <1)    //Default it to 1
				return 1;
    		
        	return numProcessors;
		}
		catch(Exception e)
		{
			printOut("Exception raised inside findNumofProcessors (windows)");
			logToErrorFile("ERROR :", reportingName + " : " + entity, "Exception raised inside findNumOfProcessors  method (windows) " + e.toString());
			
			//Default it to 1
			return 1;
		}
    	
    }
    
    
    /**
     * Method to return number of processors for HPUX, counting the processor lines of ioscan
     * @return number of processors in HP-UX
     */
    private int getNumProcessorsInHPUX()
    {
    	// Runs ioscan for processors, reads the first element of the result as the list of output
    	// lines and counts the lines starting with processor. A short result, no such lines or an
    	// exception give 1.
    	int numProc=0;
    	try
    	{			
			ArrayList resultLines = egutil.getExecOutputLines("/usr/sbin/ioscan -fkn -C processor");
		
			if(resultLines == null || resultLines.size() < 2)
				return 1;
			
			ArrayList tmp=(ArrayList)resultLines.get(0);
			if(tmp==null || tmp.size()==0)
				return 1;
			
			int cnt=0;
			for(int i=0;i<tmp.size();i++)
			{
				String tmpl=(String)tmp.get(i);
				if(tmpl.toLowerCase().startsWith("processor"))
					cnt++;
			}
			
			numProc=cnt;
			
			if(numProc ==0 )
				return 1;
			
			return numProc;
    	}
    	catch(Exception e)
		{
			return 1;
		}
    	
    }
    
	
    /**
     * Method to return number of processors for UNIX, read from /proc/cpuinfo
     * @return number of processors in UNIX
     */
	public int getNumProcessorsInUnix()
    {
    	// Counts the processor lines of /proc/cpuinfo with grep and wc -l, then parses the last
    	// non-null output line as the count. Fewer than two result elements, a zero count or a
    	// non-numeric line give 1.
    	int numProc=0;
    	try
    	{			
			ArrayList ainfo2 = egutil.getExecOutputLines("cat /proc/cpuinfo | grep processor | wc -l");
			
			if(ainfo2 == null || ainfo2.size() < 2)
				return 1;
			
			ArrayList tmp=(ArrayList)ainfo2.get(0);
			
			if(tmp==null || tmp.size()==0)
				return 1;
			
			for(int i=0;i<tmp.size();i++)
			{
				String tmpl=(String)tmp.get(i);
				if(tmpl!=null)
					numProc=Integer.parseInt(tmpl.trim());
			}
			
			
			if(numProc==0)
				return 1;
			
			return numProc;		
    	
    	}
    	catch(Exception e)
    	{
    		printOut("Exception raised inside findNumofProcessors (unix)");
			logToErrorFile("ERROR :", reportingName + " : " + entity, "Exception raised inside findNumOfProcessors  method (unix) " + e.toString());
			return 1;
    	}
    }
	
	/**
	 * Converts yyyyMMdd_HHmmss to MM/dd/yyyy HH:mm:ss. Input shorter than two characters after
	 * trimming, or text that fails to parse, returns an empty string; a null input throws.
	 */
	protected String convertTimeStampForEG(String sapTimeStamp) 
	{
		String result = "";
		
		if(sapTimeStamp.trim().length()<2)
		{
			printOut("Warning : Could not convert timestamp '"+sapTimeStamp+"'");
			return result;
		}
		SimpleDateFormat sdf2SAP = new SimpleDateFormat(timeFormat);
		SimpleDateFormat sdf2EG = new SimpleDateFormat(eGTimeFormat);
		
		try
		{
			result = sdf2EG.format(sdf2SAP.parse(sapTimeStamp));
		}
		catch (Exception e)
		{
			printOut(this.entity+" "+reportingName+"    Error  in convertTimeStampForEG()  :"+e.toString());
			logToErrorFile("Error  ", entity +" "+ reportingName, "Error  in convertTimeStampForEG()  :"+e.toString());
		}
	
				
		return result;
	}

	/**
	 * Converts yyyyMMdd to MM/dd/yyyy. Blank input returns an empty string, a lone underscore
	 * returns the - display placeholder, and a parse failure returns an empty string.
	 */
	protected String convertDateOnlyFormatEG(String sapTimeStamp) 
	{
		String result = "";
		
		if(sapTimeStamp.trim().length()<1)
		{
			printOut("Warning : Could not convert date '"+sapTimeStamp+"'");
			return result;
		}
		
		if(sapTimeStamp.trim().equals("_"))
		{
			printOut("Warning : Got empty date for DD '"+sapTimeStamp+"'");
			return "-";
		}
		
		SimpleDateFormat sdf2SAP = new SimpleDateFormat(dateOnlyFormat);
		SimpleDateFormat sdf2EG = new SimpleDateFormat(eGDateOnlyFormat);
		
		try
		{
			result = sdf2EG.format(sdf2SAP.parse(sapTimeStamp));
		}
		catch (Exception e)
		{
			printOut(this.entity+" "+reportingName+"    Error  in convertDateOnlyFormatEG()  :"+e.toString());
			logToErrorFile("Error  ", entity +" "+ reportingName, "Error  in convertDateOnlyFormatEG()  :"+e.toString());
		}
	
				
		return result;
	}

	
	/**
	 * Parses yyyyMMdd_HHmmss, formats it as MM/dd/yyyy HH:mm:ss and drops the first 11 characters
	 * (the date and the space), so a time part of 093000 becomes 09:30:00. Input shorter than two
	 * characters returns an empty string, and a lone underscore returns -.
	 */
	protected String convertTimeOnlyFormatEG(String sapTimeStamp) 
	{
		SimpleDateFormat sdf2SAP = new SimpleDateFormat(timeFormat);
		SimpleDateFormat sdf2EG = new SimpleDateFormat(eGTimeFormat);
		
		String result = "";
		
		if(sapTimeStamp.length()<2)
			return result;
		

		
		if(sapTimeStamp.trim().equals("_"))
		{
			printOut("Warning : Got empty time for DD '"+sapTimeStamp+"'");
			return "-";
		}

		
		try
		{
			result = sdf2EG.format(sdf2SAP.parse(sapTimeStamp));
			result = result.substring(eGDateOnlyFormat.length()+1);
			result=result.trim();
		}
		catch (Exception e)
		{
			printOut(this.entity+" "+reportingName+"    Error  in convertTimeOnlyFormatEG()  :"+e.toString());
			logToErrorFile("Error  ", entity +" "+ reportingName, "Error  in convertTimeOnlyFormatEG()  :"+e.toString());
		}
	
				
		return result;
	}

	
	/**
	 * Parses with the default yyyyMMdd_HHmmss pattern.
	 */
	protected long timeStampToMillsecond(String sapTimeStamp) 
	{
		
		//correct format is yyyyMMdd_HHmmss
		SimpleDateFormat sdf2SAP = new SimpleDateFormat(timeFormat);
		return timeStampToMillsecond(sapTimeStamp,sdf2SAP);
	}

	/**
	 * Returns the epoch milliseconds of the parsed timestamp, or 0 when parsing fails.
	 */
	protected long timeStampToMillsecond(String sapTimeStamp, SimpleDateFormat sdf2SAP) 
	{
		long result=0;
		
		try
		{
			result = sdf2SAP.parse(sapTimeStamp).getTime();
		}
		catch (Exception e)
		{
			printOut(this.entity+" "+this.reportingName+"    Error  in timeStampToMillsecond()  :"+e.getMessage().toString());
			logToErrorFile("Error  ", entity +" "+ reportingName, "Error  in timeStampToMillsecond()  :"+e.getMessage().toString());
		}
		return result;
	}

	/**
	 * Prints to standard output, prefixed with the reporting name, the entity and the local time
	 * in dd/MM/yy hh:mm:ss a format.
	 */
	public void printOut(String str)
	{
		 System.out.println(" >> "+reportingName+" : "+entity+": [ "+mySDF.format(new Date())+" ] : >> "+str);
	}
	
	/**
	 * utility method to round a double value to a given scale.
	 * @param Rval floating point number to be rounded
	 * @param Rpl number of places to be rounded
	 * @return double value rounded to the given scale.
	 */
	 protected double roundDouble(double Rval, int Rpl) 
	 {
	 
		  // With Rpl at or below 0 the value is rounded half away from zero to an integer: 2.5
		  // gives 3 and -2.5 gives -3. Otherwise the sign is set aside, half a unit of the last
		  // place is added, and the integer and fractional parts are written separately. The text
		  // passes through EgDbInfo.formatValue when that yields text, is parsed back, and NaN
		  // becomes 0.
		  double p = 0;
		  String temp="";
		  String result="";
		  if (Rpl <= 0) 
		  {
		   result=""+(int)(Rval + ( (Rval > 0) ? 0.5 : - 0.5) );
		  }
		  else 
		  {
				   String negSign = "";
				   if (Rval < 0) 
				   {
				    negSign = "-";
				    Rval = -Rval;
				   }
				   double m = Math.pow(10.0,Rpl);
				   p = Rval + 0.5 * Math.pow(10.0, -Rpl);
				   // Only values above 1 have an integer part split off; for a value such as 0.4
				   // the integer text is 0 and the whole p remains as the fraction.
				   if ( p > 1 ) 
				   {
				    int p2 = (int) p;
				    temp = negSign+p2;
				    p -= (double) p2;
				   }
				   else
				   {
				   	temp=negSign+"0";
				   }
				 
				   if (p > 0)
				   {
				   	// Adding 1 before scaling keeps leading zeros: fraction 0.05 with Rpl 2 gives
				   	// 105, and dropping the first digit leaves 05. For 3.14159 and Rpl 2, p is
				   	// 3.14659, the integer part is 3, and the fraction gives 114, so the text is
				   	// 3.14.
				   	String decimalStr = ""+(int)((p + 1)*m);
				   	temp=temp+"."+decimalStr.substring(1);
				   }
				   
				  String formatted = EgDbInfo.formatValue(temp);
				  if(formatted != null && formatted.trim().length()!=0)
				  	result = formatted;
				  else
				  	result = temp;     
 		   }
		  Double retValTemp=new Double(result);
		  double retVal=0;
		  if(retValTemp.isNaN())
		  {
			  retVal=0;
		  }
		  else
		  {
				  retVal=(retValTemp).doubleValue();
		  }
		  return retVal;
	 }
	 
	 /**
	  * Splits on any character of curDelim and joins the tokens with newDelim. Empty tokens
	  * vanish, so a,,b with , and ; gives a;b. Text with no tokens, empty or only delimiters, is
	  * returned unchanged.
	  */
	 public String replaceAll(String bigStr, String curDelim, String newDelim) 
	 {
			StringTokenizer localSt = null;
			String res = "";

			localSt = new StringTokenizer(bigStr, curDelim);
			
			try
			{
				res = localSt.nextToken();
			}
			catch(NoSuchElementException nse)
			{
				return bigStr;
			}
			
			while (localSt.hasMoreTokens()) 
			{
			res = res + newDelim + localSt.nextToken();
			}
			return res;
	}
	 
	 /**
	  * Returns the trimmed field, or - when the field is null or blank, for display values that
	  * must not be empty.
	  */
	 protected String getDDStringFromTable(JCO.Table table, String fieldName)
	 {
		String result=table.getString(fieldName);
		
		if(result==null)
			return "-";
		
		result=result.trim();
		
		if(result.length()==0)
			return "-";
		
		return result;
		
	}
	
	protected int getIntFromTable(JCO.Table table, String fieldName)
	{
		return getIntFromTable(table,fieldName,NaInt);
	}

	/**
	 * Returns the field as an int, or defaultVal when the read throws; the failure is logged.
	 */
	protected int getIntFromTable(JCO.Table table, String fieldName, int defaultVal)
	{
		int result=defaultVal;
		 try
		 {
			 result=table.getInt(fieldName);			 
		 }
		 catch(Exception e)
		 {
			 printOut("ERROR : Could not obtain field "+fieldName+" from table "+table.getMetaData().getName()+" : "+e.toString());
			 logToErrorFile("ERROR", entity + "  " + thisServer, "Could not obtain field "+fieldName+" from table "+table.getMetaData().getName()+" : "+e.toString());
			 return result;
		 }
		return result;
		
	}
	
	/**
	 * Trims the text, then strips one leading and one trailing character when they match
	 * prefixSuffix, so the method suits one-character markers: 'abc' in single quotes becomes abc.
	 * Text exactly twice the marker length, such as two quotes, returns - when ddReq is set and an
	 * empty string otherwise.
	 */
	public String removePrefixSuffix(String tmpVal, String prefixSuffix, boolean ddReq)
	{
		String newVal=tmpVal.trim();
		if(newVal.length()== (2*prefixSuffix.length()))
		{
			if(ddReq)
				return "-";
			else
				return "";
		}
		if(newVal.startsWith(prefixSuffix))
			newVal=newVal.substring(1);
		if(newVal.endsWith(prefixSuffix) ) 
			newVal=newVal.substring(0, (newVal.length()-1)); 
		return newVal;
	}
	
	/**
	 * Returns the description of a transaction code, or null when the code is not in ht_TCodeMap.
	 */
	public String getTCodeDesc(String tcode)
	{	
		return (String)ht_TCodeMap.get(tcode);
	}
	
	/**
	 * Manual test run. It decrypts the value after -password in place, builds an object from the
	 * arguments and, if a client can be borrowed, prints the SAP time three times 2 seconds apart.
	 * On the third pass the cached instance name is forced to UNKNOWN, so getInstanceName collects
	 * it again from SAP.
	 */
	public static void main(String[] args)
	{
		for(int i=0;i<args.length;i++)
		{
			if(args[i].equalsIgnoreCase("-password"))
			{
				String encrypted=args[i+1];
			
				args[i+1]=EgCrypt.decrypt(encrypted);
				break;
			}
		}
		AsAbapJco2Base abapBase=new AsAbapJco2Base(args);
		JCO.Client jClient=abapBase.getConnection();	
		if(jClient==null)
			return;
		for(int i=0;i<3;i++)
		{
			abapBase.printOut("Current System time is "+abapBase.getSystemTimestamp());
			if(i==2)
			{
				instanceSyncHashtable.put(abapBase.thisServer, abapBase.unknown_inst);
				System.out.println("instance name set to unknown");
			}
			try
			{
				Thread.sleep(2000);
			}
			catch(Exception e)
			{
				
			}
			abapBase.setInstanceName();
			System.out.println("instance name is "+abapBase.getInstanceName());
		}
		
	
	}

	 /**
	  * Borrows a client, runs TH_SERVER_LIST without RETURN checking and picks a row from LIST, or
	  * from LIST_IPV6 when LIST has no rows. For group_server the first non-blank NAME wins.
	  * Otherwise NAME must contain sysNo, and when the server is an IP address that resolves to a
	  * real name, the first underscore-separated part of NAME must also occur in that name. The
	  * result is stored in instanceName; any failure or no match gives UNKNOWN.
	  */
	 private String collectInstanceName()
	 {
		try
		{
			 System.out.println("Calling collectInstanceName method in Asabap base");
			 
			 String functionName="TH_SERVER_LIST";
			 String instName=unknown_inst;
			 
			 JCO.Client theCon=null;
			 
			 try
			 {
				 theCon=getConnection();	 
			 }
			 catch(Exception e)
			 {
				 
				 printOut("ERROR : Exception while getting connection from pool "+thisServer+
						 " : "+e.toString());				 	
				 logToErrorFile("ERROR", entity + "  " + thisServer, "Exception while getting connection from pool "+thisServer+" : "+e.toString());
				 
				 return unknown_inst;
			 }	
			
			 JCO.Function jFunc=this.createFunction(functionName);
			 if(jFunc==null)
			 {
				 this.releaseClient(theCon);
				 return unknown_inst;
			 }
			 
			 //Executing
			 long exectm=System.currentTimeMillis();
			 try 
			 {
				 
				 //No RETURN structure to check for this function
				 this.executeFunction(jFunc,theCon,false);
			 }
			 catch(Exception e)
			 {
				 printOut("Error : Exception while executing "+functionName+" : "+e.toString());
			 	 logToErrorFile("ERROR", entity + " : " + thisServer, "Exception while executing "+functionName+" : "+e.toString());
			 	 this.releaseClient(theCon);
			 	 e.printStackTrace();
			 	 return unknown_inst;
			 }
			 printOut("DEBUG : "+functionName+" successfully executed in "+(System.currentTimeMillis()-exectm)+" ms.");	
			 
			 	JCO.Table instTable=jFunc.getTableParameterList().getTable("LIST");
			 	
			 	// A null LIST skips the fallback; reading its rows then throws into the outer
			 	// catch, which gives UNKNOWN.
			 	if(instTable!=null && instTable.getNumRows()== 0)
				 {
					printOut("ERROR : main LIST table empty while trying to get instance list. Trying LIST_IPV6 table instead");
					logToErrorFile("ERROR", entity, "main LIST table empty while trying to get instance list. Trying LIST_IPV6 table instead");
					
					instTable=jFunc.getTableParameterList().getTable("LIST_IPV6");
				 }
			 	
			 	
			 	printOut("Table is :"+instTable);
			 	String strHostName="";
			 	if(connectionType.equalsIgnoreCase("group_server"))
			 	{
			 		// strHostName is only set when the server is given as an IP address; a server
			 		// given by host name leaves it empty, and selection then relies on sysNo
			 		// alone.
			 		if(isIPAddress(msgSrvr))
			 		{
			 			strHostName = getHostName(msgSrvr).toLowerCase();
			 		}
			 	}
			 	else{
			 		if(isIPAddress(appSrvr))
			 		{
			 			strHostName = getHostName(appSrvr).toLowerCase();  	
			 		}
			 	}
			 		
				 for( int i=0;i<instTable.getNumRows();i++)
				 {
					instTable.setRow(i);
			
					String hostName=instTable.getString("NAME").trim();
			
					// tmp keeps only the first token, lowercased: srv01_ABC_00 gives srv01.
					StringTokenizer stName=new StringTokenizer(hostName,"_");
			
					int pos=0;String tmp="";
					while(stName.hasMoreTokens())
					{
						if(pos==0)
						{
							tmp=stName.nextToken().toLowerCase();
							break;
						}
						pos++;
					}

				// For group_server the loop stops at the first non-blank NAME, before the sysNo
				// tests.
				if(connectionType.equalsIgnoreCase("group_server")){
					if(hostName != null && hostName.length()>0)
					{
						instName = hostName;
						break;
					}
				} 

			 	printOut("strHostName : "+strHostName);
			 	if(strHostName != null && !strHostName.equalsIgnoreCase("")&& !isIPAddress(strHostName))
				{
			 		printOut("strHostName else ");
					
					// NAME srv01_ABC_00 with sysNo 00 and a server resolving to srv01.lan matches,
					// because 00 occurs in NAME and srv01 occurs in the resolved name.
					if(hostName.indexOf(sysNo)>-1 && strHostName.indexOf(tmp) > -1)
					{
						
						instName = hostName;
						break;
					}
				}
				else
				{
					printOut("strHostName if ");
					if(hostName.indexOf(sysNo)>-1)
					{
						
							instName = hostName;
							break;
					}
				}
			
					
			 }
			 printOut("DEBUG : Determined the instance name to be "+instName);
			 this.releaseClient(theCon);
			 instanceName = instName;
			 return instName;
		
		}
		catch (Exception ee)
		{
			printOut("Error : Exception while executing collectInstanceName method : "+ee.toString());
			logToErrorFile("ERROR", entity + " : " + thisServer, "Exception while executing collectInstanceName method : "+ee.toString());
			ee.printStackTrace();
			return unknown_inst;
		}
			
	 }

	/**
	 * Keeps an already known name; only a missing name or none, default or UNKNOWN triggers
	 * collection, and the result is stored under thisServer while instanceSyncString1 is held.
	 * getInstanceName, called first, may itself collect again for a stored UNKNOWN.
	 */
	private void setInstanceName()
	{
		String instNameIn=getInstanceName();
		if(instNameIn!=null && !instNameIn.equalsIgnoreCase("none") && !instNameIn.equalsIgnoreCase("default") 
				&& !instNameIn.equalsIgnoreCase(unknown_inst) )
		{
			printOut("Instance name already set");
			return;
		}
		
			synchronized (instanceSyncString1) 
			{
				 String instToPut=null;
				 String oldInstance=(String)instanceSyncHashtable.get(thisServer);
				 instToPut=collectInstanceName();
				 printOut("Calling setInstanceName method in Asabap base:"+instToPut);
				
				
				instanceSyncHashtable.put(thisServer, new String(instToPut));
			}
	}
	
	/**
	 * Returns the name stored for thisServer, or null when none is stored. A stored UNKNOWN, in
	 * any case, is collected again from SAP and replaced before returning. That SAP call runs
	 * while the lock is held, so other objects that need an instance name wait for it.
	 */
	protected String getInstanceName() {
		synchronized (instanceSyncString1) 
		{
			String instanceNameFromHashT=(String)instanceSyncHashtable.get(thisServer);
			String instanceNameFromJco=null;
			if(instanceNameFromHashT!=null && instanceNameFromHashT.equalsIgnoreCase("unknown"))
			{
				instanceNameFromJco=collectInstanceName();
				printOut("Calling getInstanceName method in Asabap base," +
						"old instances name: "+instanceNameFromHashT+",new instance name:"+
						instanceNameFromJco);
				instanceSyncHashtable.put(thisServer, new String(instanceNameFromJco));
				instanceNameFromHashT=instanceNameFromJco;
			}
			printOut("Calling getInstanceName method in Asabap base instName:"+instanceNameFromHashT);
			return instanceNameFromHashT;
		}
	}
	
	/**
	 * Returns SUCCESS unless getConnection has stored an exception text.
	 */
	public String getErrorMsgForValidation() {
		printOut("Calling getErrorMsgForValidation method in Asabap base errorMsgForValidation:"+errorMsgForValidation);
		return errorMsgForValidation;
	}
	public void setErrorMsgForValidation(String errorMsgForValidation) {
		this.errorMsgForValidation = errorMsgForValidation;
	}
	
	/**
	 * Returns none until executeCommandValidation has stored a collected name.
	 */
	public String getInstanceNameForValidation() {
		printOut("Calling getInstanceNameForValidation method in Asabap base instanceNameForValidation:"+instanceNameForValidation);
		return instanceNameForValidation;
	}
	
	public void setInstanceNameForValidation(String instanceNameForValidation) {
		this.instanceNameForValidation = instanceNameForValidation;
	}
	
	

	
}
