/*
 * Checks whether a configured SAP ABAP instance monitor can reach its target, and builds a list of
 * "label$#$status" rows describing each step. The constructor parses "-name:value" arguments into
 * fields and a rebuilt flat array, creates a SapControlBase, and runs validate at once. When an
 * instance name is set, validate pings the host and then tries an RFC logon through JCo 3 or JCo
 * 2. Otherwise it sends a SAPControl SOAP request to a WSDL port. The check methods set failure
 * flags and put error text into validationErrorMap, and validate reads both to decide which rows
 * say OK, Failed or NA.
 */
import com.eg.EgExternalInfo;
import com.eg.IPV6Helper;
import com.egurkha.util.EgUtilities;
import com.sap.mw.jco.JCO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Callers read the public fields (validationMsgs, subject, key, errorMessage) after construction,
 * because all the validation work happens inside the constructor.
 */
public class SapAbapInstanceValidator extends EgServerValidator {

	/**
	 * Built from the rebuilt argument array before validate runs, because getWSDLConnection asks
	 * it for the SOAP request body.
	 */
	public SapControlBase sapCntrlBase = null;
	EgExternalInfo extInfo = new EgExternalInfo("agent");

	/**
	 * Created in the constructor before validate is called; each entry is a label and a status
	 * joined by "$#$", for example "Sysno$#$OK".
	 */
	public ArrayList validationMsgs = null;
	/**
	 * Keys used are SAP_ABAP_CONNECTIVITY and SAP_WSDL_CONNECTIVITY, which hold the failure text
	 * shown in the last row, and INSTANCE_NAME, set by isValidInstance when the discovered
	 * instance differs.
	 */
	public Hashtable validationErrorMap = new Hashtable();
	public String reportingName = ""; 
	public String test = "";
	public String host = "";
	public String appServer = "";				//Application server
	public String port = "";
	/**
	 * Starts as a copy of -port; a later -sysno keeps its first two characters and replaces the
	 * rest, so "3600" with sysno "05" becomes "3605".
	 */
	public String msgsrvPort = "";
	public String user = "";
	public String password = "";
	public String domain = "";
	public String isAgentLess = "";
	public String alMode = "";
	public String alUser = "";
	public String alPassword = "";

	public String validationMsg = "";
	public String validationErrorMsg = "";
	private String instanceName = "";       //Instance Name
	/**
	 * No initializer, so it stays null unless a -timeout argument is given.
	 */
	private String timeout ;
	private String  sapuser = "";           //SAP Username				
	private String sysNo = "";				//SAP System Number				
	private String clientName = "";			//Client Name
	private String router = "";				//Router String
	private String isPassive = "";			//Extra String
	private String almode = "";				//Extra String
	private String msgServer = "";			//Message server
	private String connectionType = "";		//Connection Type SID/App server
	private String sapSid = "";				//SAP SID
	private String logonGroup = "";			//Logon group 
	private String os = "";					//OS
	private String rptName = "";
	private String mCount = "";
	private String egMeasHost = "";
	private String egMeasPeriod = "";
	/**
	 * Stays null unless -central_wsdl_port is given; it is used only when wsdl_port is null or
	 * empty.
	 */
	private String central_wsdl_port;
	/**
	 * When non-empty, this port wins over central_wsdl_port in every URL and label choice.
	 */
	private String wsdl_port; 
	private String ssl = "";
	private String os_Username = "";
	private String os_Password = "";
	private String jco_Version = "";
	/**
	 * Holds whichever of -central_wsdl_port or -wsdl_port came last in the arguments; only the SSL
	 * reachability probe uses it.
	 */
	private String connectorport = "";
	private boolean isFromManager = false;
	private boolean isTargetIp = true;//true means is proper Ip target.
	private boolean isInstanceBased = true;//true means is instance based test.
	/**
	 * Becomes true only for an -ssl value equal to "true", ignoring case; any other value leaves
	 * plain HTTP in use.
	 */
	private boolean isSSL = false;
	public boolean meAgentLess = false;
	/**
	 * The five flags from here down to isSupportedFilesMissing are set by the JCo check methods;
	 * validate tests them in the order sysno, logon group, client, auth, files missing, and the
	 * first true one decides the rows.
	 */
	private boolean isSAPAuthFailed = false;
	private boolean isSysnoFailed = false;
	private boolean isLogonGroupFailed = false;
	private boolean isClientNameFailed = false;
	private boolean isClientNameFailedorUserlocked = false;
	private boolean isSysnoORrouterFailed = false;
	/**
	 * Set by the WSDL checks when the port does not answer; validate then adds a "SAP System
	 * up$#$Failed" row.
	 */
	private boolean isWSDLPortFailed = false;
	/**
	 * Set when the SOAP fault shows the configured port belongs to the other kind of service
	 * (queue versus enqueue statistics).
	 */
	private boolean isWSDLorCWSDLPortFailed = false;
	/**
	 * Set only on an "Invalid Credentials" SOAP fault, so validate reports the OS credentials row
	 * with the error text.
	 */
	private boolean isFaultCode = false;
	/**
	 * Once the SSL connector port has answered, this stays true so the HTTPS URL is used.
	 */
	private boolean isSSLPort = false;
	private boolean isSupportedFilesMissing = false;
	
	/**
	 * Switched to "ERROR_TESTS" when a JCo 2 or JCo 3 connectivity check returns false.
	 */
	public String subject  = "WORKING_TESTS";
	/**
	 * Built in the constructor as test + "#~#" + reportingName + ":" + port, for example
	 * "T#~#R:3200".
	 */
	public String key = "";
	/**
	 * Holds the last short error text from a JCo check, or "SUCCESS" after a successful one.
	 */
	public String errorMessage = "";
	
	

	/**
	 * Each argument must be "name:value". bValue is stored only after validate has finished, so
	 * the validation itself never sees it.
	 */
	public SapAbapInstanceValidator(String[] args,Boolean bValue) {
		
		super(args);
		System.out.println("SapAbapInstanceValidator method called");
		// Each argument takes two slots (name, value), plus two more for the trailing -egMeasHost
		// pair; three arguments give 8 slots, filled at indices 0 to 7.
		String[] saparr = new String[args.length * 2 + 2];
		int j = 0;
		if (args != null && args.length > 0) {
			for(int i = 0; i < args.length; i++) {
				String paramName = args[i];
				// The name ends at the first colon and the value keeps everything after it, so
				// "-host:fe80::1" gives value "fe80::1". An argument with no colon makes substring
				// throw.
				paramName = paramName.substring(0, paramName.indexOf(":"));
				String paramValue = args[i].substring(args[i].indexOf(":") + 1);
				String egTrim = paramName.trim();
				// Names are matched ignoring case, so the first matching branch in this chain
				// handles an argument.
				if (egTrim != null && egTrim.equalsIgnoreCase("-rptname")) {
					reportingName = paramValue;
				} else if (egTrim != null && egTrim.equalsIgnoreCase("-test")) {
					test = paramValue;
				} else if (egTrim != null && egTrim.equalsIgnoreCase("-host")) {
					host = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-Application_server")) {
					appServer = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-port")) {
					port = paramValue;
					msgsrvPort = paramValue;
				} else if (egTrim != null && egTrim.equalsIgnoreCase("-agentless")) {
					isAgentLess = paramValue;
					if(isAgentLess != null && isAgentLess.equalsIgnoreCase("y")){
						meAgentLess = true;
					}
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-instancename")) {
					instanceName = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-timeout")) {
					timeout = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-sapuser")) {
					sapuser = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-password")) {
					// The value arrives encrypted. After decryption, the "~EG~" marker and
					// everything from its first occurrence onward are removed. The plain text is
					// what goes into the rebuilt array.
					password = com.eg.EgCrypt.decrypt(paramValue);
					if( password != null && password.length()>0 && password.endsWith("~EG~")) {
						password = password.substring(0,password.indexOf("~EG~"));
					}
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-sysno")) {
					sysNo = paramValue;
					// This only takes effect when -port came earlier in the arguments and is
					// longer than two characters; otherwise msgsrvPort is left as it was.
					if(msgsrvPort.length()>2)
						msgsrvPort = msgsrvPort.substring(0,2)+paramValue;
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-clientname")) {
					clientName = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-Message_Server")) {
					msgServer = paramValue;
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-Connection_type")) {
					System.out.println("SapAbapInstanceValidator Connection_type "+paramValue);
					// An empty value or "true" maps to "application_server", and "false" maps to
					// "group_server"; any other text is stored unchanged and later treated like an
					// application server.
					if(paramValue == null || paramValue.equalsIgnoreCase("")|| paramValue.equalsIgnoreCase("true")){
						System.out.println("SapAbapInstanceValidator Connection_type:application_server");
						paramValue = "application_server";
					}
					if(paramValue != null && paramValue.equalsIgnoreCase("false")){
						System.out.println("SapAbapInstanceValidator Connection_type:group_server");
						paramValue = "group_server";
					}
					connectionType = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-sid")) {
					sapSid = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-logon_group")) {
					logonGroup = paramValue;
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-router")) {
					router = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-isPassive")) {
					isPassive = paramValue;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-almode")) {
					almode = paramValue;
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-os")) {
					os = paramValue;	
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-sshPort")) {
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-rptName")) {
					reportingName = paramValue;
					System.currentTimeMillis();
					paramValue = reportingName+"_validation";
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-mCount")) {
					mCount = paramValue;	
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-egMeasHost")) {
					egMeasHost = paramValue;	
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-egMeasPeriod")) {
					egMeasPeriod = paramValue;	
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-central_wsdl_port")) {
					central_wsdl_port = paramValue;
					connectorport = paramValue;
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-wsdl_port")) {
					wsdl_port = paramValue;
					connectorport = paramValue;
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-ssl")) {
					if(paramValue.equalsIgnoreCase("true"))
						isSSL = true;
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-os_username")) {
					os_Username = paramValue;	
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-os_password")) {
					// Decrypted and marker-stripped the same way as -password.
					os_Password = com.eg.EgCrypt.decrypt(paramValue);
					if( os_Password != null && os_Password.length()>0 && os_Password.endsWith("~EG~")) {
						os_Password = os_Password.substring(0,os_Password.indexOf("~EG~"));
					}
				}
				else if (egTrim != null && egTrim.equalsIgnoreCase("-Jco_version")) {
					jco_Version = paramValue;	
				}	
				// Writes the name, then the value one slot later, and j ends two slots further on.
				// Passwords are written decrypted and every other value is written as received.
				saparr[j] = egTrim;
				if (egTrim != null && egTrim.equalsIgnoreCase("-password") ){
					saparr[++j] = password;
				}else if (egTrim != null && egTrim.equalsIgnoreCase("-os_password") ){
					saparr[++j] = os_Password;
				} else {
					System.out.println("SapAbapInstanceValidator args "+egTrim+":"+paramValue);
					saparr[++j] = paramValue;
				}
				j++;
			}
			// Always appended after the parsed arguments with an empty value, even when the
			// arguments already contained -egMeasHost.
			saparr[j] = "-egMeasHost";
			saparr[++j] = "";
			System.out.println("SapAbapInstanceValidator args "+"-egMeasHost"+": ");
		}
		
		// Only a dotted four-part numeric address counts; host names leave isTargetIp false.
		if(!isIpAddress(host))
			isTargetIp = false;
		key = test + "#~#" + reportingName+":"+port;
		validationMsgs = new ArrayList();
		// A blank instance name, or the literal "NULL" in any case, switches validate to the
		// SAPControl WSDL path instead of a JCo logon.
		if(instanceName == null || instanceName.equalsIgnoreCase("NULL") || instanceName.trim().length()==0)
		{
			isInstanceBased=false;
		}
		// A remote-based reporting name forces agentless mode even without "-agentless:y".
		if(extInfo.isRemoteBased(reportingName)){
			meAgentLess = true;
		}
		// Must come before validate, because the WSDL path calls sapCntrlBase.getSoapRequest.
		sapCntrlBase = new SapControlBase(saparr);			
		validate(saparr);
		isFromManager = bValue;
	}
	
	/**
	 * Uses inherited state: the host is replaced by vCenterIp or admin_host when those modes are
	 * on. Windows runs nfping through cmd.exe. The listed Unix-like systems run fping, or fping6
	 * for an IPv6 literal. Any other OS leaves the command empty.
	 */
	public boolean isIPReachable(String host) {
		EgUtilities  eg = EgUtilities.createInstance();
		String cmd = "";
		agentOS = agentOS.toLowerCase();
		ArrayList output = null;
		if(isUsingVC)
			host = vCenterIp;

		if(isWebLogic) 
			host = admin_host;

		// The ping command is only built for names made of the characters isHostNameFormat allows;
		// anything else is reported as unreachable without running a command.
		if (!isHostNameFormat(host))
			return false;
		
		if (agentOS != null &&  agentOS.indexOf("windows") > -1) {
			cmd = "cmd.exe /c  " + com.eg.EgInstallInfo.getInstallDir() + "/bin/nfping " + host;
		}  else if (agentOS != null && (agentOS.indexOf("linux") > -1 || agentOS.indexOf("sunos") > -1 || agentOS.indexOf("hpux") > -1 || agentOS.indexOf("aix") > -1 || agentOS.indexOf("osf1") > -1)) {
			if(IPV6Helper.validateIPV6(host)) {
				cmd = com.eg.EgInstallInfo.getInstallDir() + "/bin/fping6 " + host ;

			}else {
				cmd = com.eg.EgInstallInfo.getInstallDir() + "/bin/fping " + host ;
			}
		} 
		// As read here, element 0 of the output holds the standard output lines and element 1
		// holds the error lines.
		output = eg.getExecOutputLines(cmd);
		if (output != null && output.isEmpty() == false) {
			ArrayList firstLine =  (ArrayList)output.get(0);
			if(firstLine != null && firstLine.isEmpty() == false) {
				for(int i=0; i<firstLine.size(); i++) {
					String line = ((String)firstLine.get(i)).toLowerCase();
					if(line == null || line.length() <= 0) continue;
					// A line counts as success if it starts with "reply" or contains "alive" after
					// its first character; the first such line ends the scan.
					if (line.indexOf("alive") > 0 || line.startsWith("reply")) {
						// The inherited flag is only ever set to true in this method, so whatever
						// value it already held is returned when no reply line is found.
						isIPReachable = true;
						break;
					} 
				}
				// On failure, the first error-output line is kept in ipStacktrace.
				if(isIPReachable == false && output.size() >= 2) {
					ArrayList errorLine =  (ArrayList)output.get(1);
					if(errorLine != null && errorLine.isEmpty() == false) {
						ipStacktrace = (String)errorLine.get(0);
					}
				}
			}

		}
		return isIPReachable;
	}

	private static boolean isHostNameFormat(String name) {
		if (name == null || name.length() == 0 || name.charAt(0) == '-')
			return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '.' && c != '-' && c != '_' && c != ':')
				return false;
		}
		return true;
	}

	public boolean isIpAddress(String ip){
		StringTokenizer strtok= new StringTokenizer(ip,".");
		if(strtok.countTokens()!=4)
			return false;
		int tokens= strtok.countTokens();
		for(int i=0;i<tokens;i++)
		{
			try
			{
				int n=Integer.parseInt(strtok.nextToken());
				if(n >255 || n < 0)
					return false;
			}
			catch(Throwable th)
			{
				return false;
			}			
		}
		return true;
	}	

	/**
	 * Instance-based targets try an RFC logon: JCo 3 when -Jco_version is "3.x", and JCo 2 for any
	 * other value, including none. Other targets use the WSDL check. In every path an unreachable
	 * host gives NA rows, a failed check gives rows picked by the flags, and success gives all OK.
	 */
	public void validate(String[] args) {

		try {
			System.out.println("connectionTyp:"+connectionType+",msgServer:" +
					""+msgServer+",sapSid:"+sapSid+",logonGroup:"+logonGroup);
			if(isInstanceBased){    
				// For a group server the message server replaces host; otherwise the application
				// server does. Empty values keep the -host value.
				if(connectionType.equalsIgnoreCase("group_server")){
					if(msgServer == null)
						msgServer = "";
					if(!msgServer.equalsIgnoreCase(""))
						host = msgServer;
				}else{
					if(appServer == null)
						appServer = "";
					if(!appServer.equalsIgnoreCase(""))
						host = appServer;
				}
				if(jco_Version!=null && jco_Version.equalsIgnoreCase("3.x")){
					if(!isIPReachable(host)) {
						validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+ host + "' is invalid or Host IP/Name is unreachable");
						validationMsgs.add("JCO Implementation$#$NA");
						if(connectionType.equalsIgnoreCase("group_server")){
							validationMsgs.add("SID$#$NA");
						}else{
							validationMsgs.add("Sysno$#$NA");
						}
						validationMsgs.add("Client Name$#$NA");
						validationMsgs.add("SAP UserName/Password$#$NA");
						validationMsgs.add("SAP ABAP Instance Connectivity$#$Failed");
						
					} else if (checkSapAbapJCO3Connectivity(args) == false) {
						subject = "ERROR_TESTS";
						System.out.println("Debug: JCO3 Connectivity failed ");
						// Each check method stores its text under this key before returning false,
						// except when getConnection fails; in that case the fallback text is
						// shown.
						String msg = (String)validationErrorMap.get("SAP_ABAP_CONNECTIVITY");
						if(msg == null)
							msg = "Something went wrong.";
						
						// Only the first true flag adds detail rows. When none is set, as after an
						// ERROR_PROGRAM text, only the final connectivity row with the message is
						// added.
						if(isSysnoFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID/SAP System up$#$Failed");
							   validationMsgs.add("Logon Group$#$NA");
							}else{
							   validationMsgs.add("Sysno/SAP System up$#$Failed");
							}
							validationMsgs.add("Client Name$#$NA");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}else if(isLogonGroupFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$OK");
							   validationMsgs.add("Logon Group$#$Failed");
							}else{
							   // In application-server mode a logon-group failure is still
							   // reported on the Sysno row.
							   validationMsgs.add("Sysno/SAP System up$#$Failed");
							}
							validationMsgs.add("Client Name$#$NA");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}else if(isClientNameFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$OK");
							   validationMsgs.add("Logon Group$#$OK");
							}else{
							   validationMsgs.add("Sysno$#$OK");
							}
							validationMsgs.add("Client Name$#$Failed");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}else if(isSAPAuthFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$OK");
							   validationMsgs.add("Logon Group$#$OK");
							}else{
							   validationMsgs.add("Sysno$#$OK");
							}
							validationMsgs.add("Client Name$#$OK");
							validationMsgs.add("SAP UserName/Password$#$Failed");
						}else if(isSupportedFilesMissing) {
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$Failed");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$NA");
							   validationMsgs.add("Logon Group$#$NA");
							}else{
							   validationMsgs.add("Sysno$#$NA");
							}
							validationMsgs.add("Client Name$#$NA");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}
						validationMsgs.add("SAP ABAP Instance Connectivity$#$"+ msg);
					} else {
						System.out.println("Debug: JCO3 Connectivity success ");
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("JCO Implementation$#$OK");
						if(connectionType.equalsIgnoreCase("group_server")){
							validationMsgs.add("SID$#$OK");
							validationMsgs.add("Logon Group$#$OK");
						}else{
							validationMsgs.add("Sysno$#$OK");
						}
						validationMsgs.add("Client Name$#$OK");
						validationMsgs.add("SAP UserName/Password$#$OK");
						// The instance-name row is added only when no SID was given and the name
						// is not "none" or "default". It reads INSTANCE_NAME, which
						// isValidInstance sets during the check.
						if (instanceName != null && ! instanceName.equalsIgnoreCase("none") && ! instanceName.equalsIgnoreCase("default")
							&& sapSid.equalsIgnoreCase("")) { 
							String msg = (String)validationErrorMap.get("INSTANCE_NAME");
							if (msg != null) {
								validationMsgs.add("Instance name$#$" + msg);
							} else {
								validationMsgs.add("Instance name$#$OK");								
							}							
						}						
						validationMsgs.add("SAP ABAP Instance Connectivity$#$OK");
					}
				}else{				
					// JCo 2 path; it mirrors the JCo 3 branch, but the unreachable case always
					// adds a Sysno row whatever the connection type.
					if(!isIPReachable(host)) {
						validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+ host + "' is invalid or unreachable");
						validationMsgs.add("JCO Implementation$#$NA");
							validationMsgs.add("Sysno$#$NA");
						validationMsgs.add("Client Name$#$NA");
						validationMsgs.add("SAP UserName/Password$#$NA");
						validationMsgs.add("SAP ABAP Instance Connectivity$#$Failed");
						
					} else if (checkSapAbapJCO2Connectivity(args) == false) {
						subject = "ERROR_TESTS";
						System.out.println("Debug: JCO2.x Connectivity failed ");
						String msg = (String)validationErrorMap.get("SAP_ABAP_CONNECTIVITY");
						if(msg == null)
							msg = "Something went wrong.";
						
						if(isSysnoFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID/SAP System up$#$Failed");
							   validationMsgs.add("Logon Group$#$NA");
							}else{
							   validationMsgs.add("Sysno/SAP System up$#$Failed");
							}
							validationMsgs.add("Client Name$#$NA");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}else if(isLogonGroupFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$OK");
							   validationMsgs.add("Logon Group$#$Failed");
							}else{
							   validationMsgs.add("Sysno/SAP System up$#$Failed");
							}
							validationMsgs.add("Client Name$#$NA");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}else if(isClientNameFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$OK");
							   validationMsgs.add("Logon Group$#$OK");
							}else{
							   validationMsgs.add("Sysno$#$OK");
							}
							validationMsgs.add("Client Name$#$Failed");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}else if(isSAPAuthFailed ){
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$OK");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$OK");
							   validationMsgs.add("Logon Group$#$OK");
							}else{
							   validationMsgs.add("Sysno$#$OK");
							}
							validationMsgs.add("Client Name$#$OK");
							validationMsgs.add("SAP UserName/Password$#$Failed");
						}else if(isSupportedFilesMissing) {
							validationMsgs.add("Host IP/Name$#$OK");
							validationMsgs.add("JCO Implementation$#$Failed");
							if(connectionType.equalsIgnoreCase("group_server")){
							   validationMsgs.add("SID$#$NA");
							   validationMsgs.add("Logon Group$#$NA");
							}else{
							   validationMsgs.add("Sysno$#$NA");
							}
							validationMsgs.add("Client Name$#$NA");
							validationMsgs.add("SAP UserName/Password$#$NA");
						}
						validationMsgs.add("SAP ABAP Instance Connectivity$#$"+ msg);
					} else {
						System.out.println("Debug: JCO2.x Connectivity success ");
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("JCO Implementation$#$OK");
						if(connectionType.equalsIgnoreCase("group_server")){
							validationMsgs.add("SID$#$OK");
							validationMsgs.add("Logon Group$#$OK");
						}else{
							validationMsgs.add("Sysno$#$OK");
						}
						validationMsgs.add("Client Name$#$OK");
						validationMsgs.add("SAP UserName/Password$#$OK");						
						if (instanceName != null && ! instanceName.equalsIgnoreCase("none") && ! instanceName.equalsIgnoreCase("default")
							&& sapSid.equalsIgnoreCase("")) {
							String msg = (String)validationErrorMap.get("INSTANCE_NAME");
							if (msg != null) {
								validationMsgs.add("Instance name$#$" + msg);
							} else {
								validationMsgs.add("Instance name$#$OK");								
							}							
						}
						validationMsgs.add("SAP ABAP Instance Connectivity$#$OK");
					}
				}
			}else{				
				// WSDL path for targets without an instance name; the port row is labelled for
				// wsdl_port when it is set, else for the central port.
				if(!isIPReachable(host)) {
					validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+ host + "' is invalid or unreachable");
					if(wsdl_port!=null && wsdl_port.trim().length()>0)
						validationMsgs.add("WSDL Port$#$NA");
					else
						validationMsgs.add("Central WSDL port$#$NA");
					validationMsgs.add("OS UserName/Password$#$NA");
					validationMsgs.add("SAPControl Web service connectivity$#$Failed");				
				} else if (checkSapAbapWSDLConnectivity() == false) {
					String msg = (String)validationErrorMap.get("SAP_WSDL_CONNECTIVITY");
					if(msg == null)
						msg = "Something went wrong.";
					// Rows are chosen in this order: credential fault, port mismatch, port down.
					// msg is never null after the fallback above, so the last branch handles every
					// other failure with just the host, OS and connectivity rows.
					if(isFaultCode){
						validationMsgs.add("Host IP/Name$#$OK");
						if(wsdl_port!=null && wsdl_port.length()>0)
							validationMsgs.add("WSDL Port$#$NA");
						else
							validationMsgs.add("Central WSDL Port$#$NA");
						validationMsgs.add("OS UserName/Password$#$"+msg);
						validationMsgs.add("SAPControl Web service connectivity$#$"+msg);				
					}else if(isWSDLorCWSDLPortFailed){
						validationMsgs.add("Host IP/Name$#$OK");
						if(wsdl_port!=null && wsdl_port.length()>0)
							validationMsgs.add("WSDL Port$#$Failed");
						else
							validationMsgs.add("Central WSDL Port$#$Failed");
						validationMsgs.add("OS UserName/Password$#$OK");
						validationMsgs.add("SAPControl Web service connectivity$#$"+msg);				
					}else if(isWSDLPortFailed){
						validationMsgs.add("Host IP/Name$#$OK");
						// Both port choices produce the same text, so this row always reads "SAP
						// System is down".
						String normsg = "";
						if(wsdl_port!=null && wsdl_port.length()>0)
							normsg = "SAP System is down";
						else
							normsg = "SAP System is down";
						if(wsdl_port!=null && wsdl_port.length()>0)
							validationMsgs.add("WSDL Port$#$OK");
						else
							validationMsgs.add("Central WSDL Port$#$OK");
						validationMsgs.add("SAP System up$#$Failed");
						validationMsgs.add("OS UserName/Password$#$NA");
						validationMsgs.add("SAPControl Web service connectivity$#$"+normsg);				
					}else if (msg != null){
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("OS UserName/Password$#$NA");
						validationMsgs.add("SAPControl Web service connectivity$#$"+msg);				
					}
				} else {
					validationMsgs.add("Host IP/Name$#$OK");
					if(wsdl_port!=null && wsdl_port.trim().length()>0)
						validationMsgs.add("WSDL Port$#$OK");
					else
						validationMsgs.add("Central WSDL Port$#$OK");
					validationMsgs.add("OS UserName/Password$#$OK");
					validationMsgs.add("SAPControl Web service connectivity$#$OK");
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}		 
		// The returned list is ignored here; the call only logs the current rows.
		getValidationMsgs();
	}

	public ArrayList getValidationMsgs() {
         System.out.println("SapAbapInstanceValidator validationMsgs : "+validationMsgs);
		return validationMsgs;
	}	

	/**
	 * errorMsg stays "SUCCESS" whenever a client is obtained, whatever executeCommand returns.
	 * Only a null client replaces it with the library's validation text.
	 */
	public boolean checkSapAbapJCO2Connectivity(String[] args) {

		try {		
			String errorMsg = "";
			errorMsg = "SUCCESS";
			AsAbapJco2Base o = new AsAbapJco2Base(args);

			JCO.Client clt = o.getConnection();
			if(clt == null)
				errorMsg = o.getErrorMsgForValidation();

			if(clt != null) 
			if (o.executeCommand(clt))
			System.out.println("Debug: Got JCO2.x connection from validation framework");

			// On success the discovered instance name is checked unless the configured one is
			// "none" or "default"; a mismatch only records INSTANCE_NAME and still returns true.
			if(errorMsg != null && errorMsg.equalsIgnoreCase("SUCCESS")){           
				if (instanceName != null && ! instanceName.equalsIgnoreCase("none") && ! instanceName.equalsIgnoreCase("default")) {
					String instance=o.getInstanceNameForValidation();
					isValidInstance(instance);
				}
				errorMessage = "SUCCESS";
				return true;
			
			}
			
			// The error text is matched in a fixed order: "Client", then "Name", then "Password"
			// inside a logon failure. The text after the last colon is kept, so "A:B: c" becomes "
			// c".
			if(errorMsg!=null && errorMsg.indexOf("ERROR_LOGON_FAILURE:")>-1 && errorMsg.indexOf("Client")>-1){
				isClientNameFailed = true;
				errorMsg = errorMsg.substring(errorMsg.lastIndexOf(":")+1);
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errorMsg);
				errorMessage = errorMsg;
				return false;
			}else if(errorMsg!=null && errorMsg.indexOf("ERROR_LOGON_FAILURE:")>-1 && errorMsg.indexOf("Name")>-1){
				isSAPAuthFailed = true;
				errorMsg = errorMsg.substring(errorMsg.lastIndexOf(":")+1);
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errorMsg);
				errorMessage = errorMsg;				
				return false;
			}else if(errorMsg!=null && errorMsg.indexOf("ERROR_LOGON_FAILURE:")>-1 && errorMsg.indexOf("Password")>-1){
				isSAPAuthFailed = true;
				errorMsg = errorMsg.substring(errorMsg.lastIndexOf(":")+1);
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errorMsg);
				errorMessage = errorMsg;			
				return false;
			}else if(errorMsg!=null && errorMsg.indexOf("Logon group")>-1){
				// Keeps the text between the last "ERROR" followed by seven spaces (12 characters,
				// hence +12) and the last "TIME". If either marker is missing, substring throws
				// and the Throwable handler reports "Something went wrong".
				errorMsg = errorMsg.substring(errorMsg.lastIndexOf("ERROR       ")+12,errorMsg.lastIndexOf("TIME"));
				isLogonGroupFailed = true;
				errorMsg = errorMsg.trim();
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errorMsg);				
				errorMessage = errorMsg;				
				return false;
			}else if(errorMsg!=null && errorMsg.indexOf("ERROR_COMMUNICATION:")>-1){
				errorMsg = errorMsg.substring(errorMsg.lastIndexOf("ERROR       ")+12,errorMsg.lastIndexOf("TIME"));
				isSysnoFailed = true;
				errorMsg = errorMsg.trim();
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errorMsg);				
				errorMessage = errorMsg;			
				return false;
			}
			else if(errorMsg!=null && errorMsg.indexOf("ERROR_PROGRAM:")>-1){
				errorMsg = errorMsg.substring(errorMsg.lastIndexOf(":")+1);
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errorMsg);				
				errorMessage = errorMsg;				
				return false;
			}

		} catch(ExceptionInInitializerError jcoerr) {
			System.out.println("We are in ExceptionInInitializerError block "+jcoerr.getMessage());
			String message = jcoerr.getMessage();
			isSupportedFilesMissing = true;
			if(message != null && message.indexOf("JCO.nativeInit():") > -1) {
				message = message.substring(message.lastIndexOf("JCO.nativeInit():")+17);
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Missing or Wrong RFC files placed for JCO2.x. Could not load middleware layer."+message);
				return false;
			} else if(message != null && message.indexOf("Could not load middleware layer 'com.sap.mw.jco.rfc.MiddlewareRFC'") > -1) {
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Missing or Wrong RFC files placed for JCO2.x. Could not load middleware layer.");
				errorMessage = "Missing or Wrong RFC files placed for JCO 2.x. Could not load middleware layer.";
				return false;
			} else {
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Missing or Wrong RFC files placed for JCO2.x. Could not load middleware layer.");
				errorMessage = "Missing or Wrong RFC files placed for JCO 2.x. Could not load middleware layer.";
				return false;
			}
		} catch(NoClassDefFoundError jaacnotfound) { 
			isSupportedFilesMissing = true;
			System.out.println("We are in NoClassDefFoundError block "+jaacnotfound.getMessage());
			if("com/sap/mw/jco/JCO$Client".equalsIgnoreCase(jaacnotfound.getMessage())) {
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "JCO2.x supported jar file is missing.");
				errorMessage = "SAP ABAP JCO2.x supported jars are missing..";
				return false;
			} else {
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "JCO2.x supported jar file is missing.");
				errorMessage = "SAP ABAP JCO2.x supported jar or dll files are missing..";
				return false;
			}
		} catch (Throwable t) {
			validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Something went wrong. Error: " + t.getMessage());
			t.printStackTrace();
			return false;
		}				
		// Reached when errorMsg matches no known pattern, and the result counts as failure. The
		// same happens when errorMsg is null.
		return false;
	}

	/**
	 * Uses the same flat argument array as the JCo 2 check. On a connection,
	 * executeCommandValidation runs first, and the text from getErrorMsgForValidation is then
	 * classified the same way as in the JCo 2 method.
	 */
	public boolean checkSapAbapJCO3Connectivity(String[] args) {
		
		try {			
			String errMsg = "";
			AsAbapJco3Base s3 = new AsAbapJco3Base(args);		
			if(s3 != null) {
				if (s3.getConnection()) {
					s3.executeCommandValidation();
					errMsg = s3.getErrorMsgForValidation();
				} else {
					System.out.println("Debug: Didn't get JCO3.x connection");
					// Failing to get a JCo 3 connection returns false, so validate reports the
					// connection as failed.
					return false;
				}				            
				if(errMsg != null && errMsg.equalsIgnoreCase("SUCCESS")) {
					if (instanceName != null && ! instanceName.equalsIgnoreCase("none") && ! instanceName.equalsIgnoreCase("default")) {
						String instance=s3.getInstanceNameForValidation();
						isValidInstance(instance);
					}
					errorMessage = errMsg;
					return true;
				} else if (errMsg != null && errMsg.indexOf("ERROR_LOGON_FAILURE:") > -1 
						&& errMsg.indexOf("Client") > -1) {
					isClientNameFailed = true;
					errMsg = errMsg.substring(errMsg.lastIndexOf(":") + 1);
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errMsg);
					errorMessage = errMsg;
					return false;
				} else if(errMsg != null && errMsg.indexOf("ERROR_LOGON_FAILURE:") > -1 
						&& errMsg.indexOf("Name") > -1) {
					isSAPAuthFailed = true;
					errMsg = errMsg.substring(errMsg.lastIndexOf(":") + 1);
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errMsg);
					errorMessage = errMsg;
					return false;
				} else if(errMsg != null && errMsg.indexOf("ERROR_LOGON_FAILURE:") > -1 
						&& errMsg.indexOf("Password") > -1) {
					isSAPAuthFailed = true;
					errMsg = errMsg.substring(errMsg.lastIndexOf(":") + 1);
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errMsg);
					errorMessage = errMsg;
					return false;
				} else if(errMsg != null && errMsg.indexOf("Logon group")>-1) {
					// Same slicing as in the JCo 2 method: text between the last "ERROR" plus
					// seven spaces and the last "TIME", trimmed.
					errMsg = errMsg.substring(errMsg.lastIndexOf("ERROR       ") + 12, errMsg.lastIndexOf("TIME"));
					isLogonGroupFailed = true;
					errMsg = errMsg.trim();
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errMsg);
					errorMessage = errMsg;
					return false;
				}else if(errMsg != null && errMsg.indexOf("ERROR_COMMUNICATION:") > -1) {
					errMsg = errMsg.substring(errMsg.lastIndexOf("ERROR       ") + 12, errMsg.lastIndexOf("TIME"));
					isSysnoFailed = true;
					errMsg = errMsg.trim();
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errMsg);
					errorMessage = errMsg;
					return false;
				} else if(errMsg != null && errMsg.indexOf("ERROR_PROGRAM:") > -1) {
					errMsg = errMsg.substring(errMsg.lastIndexOf(":") + 1);
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", errMsg);
					errorMessage = errMsg;
					return false;
				}				
			}

		} catch(ExceptionInInitializerError jcoerr) {
			isSupportedFilesMissing = true;
			System.out.println("JCO3.x We are in ExceptionInInitializerError block "+jcoerr.getMessage());
			String errmsg = "";
			errorMessage = jcoerr.getMessage();
			if(errorMessage != null && - 1 < errorMessage.indexOf("java.lang.UnsatisfiedLinkError:")) {
				if(errorMessage != null && - 1 < errorMessage.indexOf("JCo initialization failed")) {
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "rfc file is missing for JCO3.x "+errmsg);
					return false;
				} else if(errorMessage != null && - 1 < errorMessage.indexOf("Error getting the version of the native layer")) {
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Wrong rfc file is placed for JCO3.x.(please check you may placed wrong OS bit version)");
				return false;
				} else {
					validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Missing or Wrong RFC files placed for JCO3.x.");
				return false;
				}
			} else {
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY",errorMessage );
				return false;
			}
		} catch(UnsatisfiedLinkError jcoerr) {
			System.out.println("We are in UnsatisfiedLinkError block "+jcoerr.getMessage());
			isSupportedFilesMissing = true;
			validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Missing or Wrong RFC files placed for JCO3.x.");
			errorMessage = "Missing or Wrong RFC files placed for JCO3.x";
			return false;
		} catch (NoClassDefFoundError jaacnotfound) {
			System.out.println("We are in NoClassDefFoundError block "+jaacnotfound.getMessage());
			isSupportedFilesMissing = true;
			if("com/sap/conn/jco/JCoException".equalsIgnoreCase(jaacnotfound.getMessage())) {
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "JCO3.x supported jar file is missing.");
				errorMessage = "Missing or Wrong jar files placed for JCO 3.x";
				return false;
			} else {
				validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "JCO3.x supported jar file is missing.");
				errorMessage = "Missing or Wrong jar files placed for JCO 3.x";
				return false;
			}
		} catch (Throwable t) {
			validationErrorMap.put("SAP_ABAP_CONNECTIVITY", "Something went wrong. Error: " + t.getMessage());
			t.printStackTrace();
			return false;
		}				
		// Reached when the error text matches no known pattern, and the result counts as failure.
		return false;		
	}

	/**
	 * Compares ignoring case. A null discovered name counts as valid. A mismatch records
	 * INSTANCE_NAME, which validate shows on the "Instance name" row, and callers ignore the
	 * return value.
	 */
	public boolean isValidInstance(String disc_inst) {
		System.out.println("isValidInstance method get called ........");
		System.out.println("Discovered Instance name :"+disc_inst);
		System.out.println("TestParam Instance name :"+instanceName);
		if(disc_inst !=  null && !disc_inst.equalsIgnoreCase(instanceName)) {			
			validationErrorMap.put("INSTANCE_NAME","Invalid instance name");
			return false;
		}
		return true;
	}
	public boolean checkSapAbapWSDLConnectivity () {
		String httpport = "http://";
		String port = "";
		String url = "";
		if(wsdl_port!=null && wsdl_port.length()>0)
			 url = httpport + host+":"+wsdl_port+"/?wsdl";
		else
			 url = httpport + host+":"+central_wsdl_port+"/?wsdl";
		
		boolean result = false;
		if(!isSSL)
			result = getWSDLConnection( url);
		// With SSL, no plain HTTP attempt is made. If connectorport is reachable, isSSLPort is
		// set and the request is sent over HTTPS. Otherwise the port is reported as down.
		if(isSSL) {
			// connectorport is the last WSDL port argument given, and the probe runs only until it
			// first succeeds.
			if(!isSSLPort && isSpecificPortReachable(connectorport))
				isSSLPort = true;
			if(isSSLPort) {
				String httpsport  = "https://";
				if(wsdl_port!=null && wsdl_port.length()>0)
					 url = httpsport + host+":"+wsdl_port+"/?wsdl";
				else
					 url = httpsport + host+":"+central_wsdl_port+"/?wsdl";
				result = getWSDLConnection( url);
			} else {
				if(wsdl_port!=null && wsdl_port.length()>0) 
					port = "WSDL Port is down or unavailable";
				else 
					port = "Central WSDL Port is down or unavailable";				
				// Marks the port as down so validate adds the "SAP System up$#$Failed" row.
				isWSDLPortFailed = true;
				validationErrorMap.put("SAP_WSDL_CONNECTIVITY", port);
				return false;
			}
		}
		return result;
	}
	
	/**
	 * Calls GetQueueStatistic when wsdl_port is set and EnqGetStatistic otherwise, passing the OS
	 * credentials. Returns true only for a non-empty reply with no SOAP fault and no invoke-error
	 * marker.
	 */
	public boolean getWSDLConnection(String url) {
		try {
			String methodName = "";
			if(wsdl_port!=null && wsdl_port.length()>0) 
				methodName = "GetQueueStatistic";
			else
				methodName = "EnqGetStatistic";
			
				
			String soapString = sapCntrlBase.getSoapRequest(methodName);			
			String ret = "";
			ret = SapControlBase.invokeOperation(soapString,methodName, url , os_Username, os_Password);
			// An empty or null reply fails without a map entry, so validate shows the generic
			// "Something went wrong." text.
			if (ret != null && ret.trim().length() == 0)
				return false;
			
			String errorString = "";
			if (ret == null)
				return false;
			// Fault texts are matched only past their first character. Credential faults set
			// isFaultCode, enqueue or queue "not available" faults set isWSDLorCWSDLPortFailed,
			// and any other fault sets no flag.
			if (ret.indexOf("faultcode") >= 0 || ret.indexOf("faultstring") >= 0) {
				errorString = "";
				if(ret.indexOf("Invalid Credentials") > 0){
					errorString = "Invalid username/password; logon denied";
					isFaultCode = true;
				}
				else if(ret.indexOf("Enqueue service not supported") > 0 || ret.indexOf("No queue information available") > 0) {
					if(wsdl_port!=null && wsdl_port.length()>0) 
						errorString = "Central WSDL port value configured for WSDL port";
					else
						errorString = "WSDL port value configured for Central WSDL port";
					isWSDLorCWSDLPortFailed = true;
				}else{
					if(wsdl_port!=null && wsdl_port.length()>0) 
						errorString = "WSDL Port is down or unavailable";
					else
						errorString = "Central WSDL Port is down or unavailable";
				}
				
				validationErrorMap.put("SAP_WSDL_CONNECTIVITY", errorString);				
				return false;
			}
			// Invocation errors count as a down port. With SSL requested and the SSL port not yet
			// confirmed, a reachable connectorport only sets isSSLPort and returns false without
			// storing text.
			if (ret.indexOf("ERROR in Invoke Operation >") >-1 ) {

				if(!isSSLPort && isSSL){
					if(isSpecificPortReachable(connectorport))
					    isSSLPort = true;
					else{
						if(wsdl_port!=null && wsdl_port.length()>0) {
							errorString = "WSDL Port is down or unavailable";
							isWSDLPortFailed = true;
						}
						else{
							errorString = "Central WSDL Port is down or unavailable";
							isWSDLPortFailed = true;
						}
						validationErrorMap.put("SAP_WSDL_CONNECTIVITY", errorString);				
					}
				} else{
					if(wsdl_port!=null && wsdl_port.length()>0) {
						isWSDLPortFailed = true;
						errorString = "WSDL Port is down or unavailable";
					}
					else{
						isWSDLPortFailed = true;
						errorString = "Central WSDL Port is down or unavailable";
					}
					validationErrorMap.put("SAP_WSDL_CONNECTIVITY", errorString);				
				}
				return false;
			}
		} catch (Throwable t) {
			String ret = "";
			ret = getStackTraceAsString(t);
			String errorString = "";
			if(ret.indexOf("DestinationException") > 0){
				errorString = "WSDL port is down or listener is down";
			}
			else if(ret.indexOf("NoPermissionException") > 0){
				errorString = "Invalid username/password; logon denied";
			}
			else{
				errorString = "Listener refused the connection due to 'Unknown  WSDL Port'";
			}
			validationErrorMap.put("SAP_WSDL_CONNECTIVITY", errorString);				
			return false;
		}
		return true;
	}
	/**
	 * Runs a full validation from the command line with bValue false; results appear only in the
	 * console output.
	 */
	public static void main(String[] args) {
		new SapAbapInstanceValidator(args, new Boolean(false));
	}
}
