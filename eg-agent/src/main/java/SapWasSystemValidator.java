/*
 * Validates the connection settings for an SAP WAS system monitor and builds a list of
 * "Label$#$Result" rows that report which setting passed or failed. The constructor parses
 * "-key:value" arguments into fields and into a params array for the SAP helper classes, then
 * calls validate right away. When an SID is given, validate checks host reachability, then a JMX
 * connection over the P4 connector port, then the dispatcher and server IDs of the cluster.
 * Otherwise it calls GetSystemInstanceList through the SOAP web service on the WSDL or central
 * WSDL port. The check methods put error text into validationErrorMap and set flags, and validate
 * reads both to pick the rows.
 */
import com.sap.jmx.remote.JmxConnectionFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;

/**
 * Uses the host and port fields and the reachability and stack-trace helpers it inherits from
 * EgServerValidator.
 */
public class SapWasSystemValidator extends EgServerValidator {
	/**
	 * Rebuilt from params on each getWSDLConnection call and used only to build and send the SOAP
	 * request.
	 */
	private SapControlBase sapControlBase=null; 
	/**
	 * Created by isSapWasInstanceReachable, which passes it the JMX connection that
	 * checkSapWasJMXConnectivity opened.
	 */
	private SapWasGenericTest sapWasGenericTest = null; 

	/**
	 * Takes the value of whichever of -wsdl_port, -central_wsdl_port or -connectorport comes last
	 * in the arguments. It is the JMX port in instance mode and the port probed for SSL
	 * reachability in WSDL mode.
	 */
	private String connectorport = "";
	private String username = "";
	private String password = "";
	private String wsdl_port = "";
	private String central_wsdl_port = "";
	private String instanceName = "";
	private String dispatcherID = "";
	private String serverIDs = "";
	/**
	 * Set when the (central) WSDL port is found down; validate reads it only after isFaultCode and
	 * isWSDLorCWSDLPortFailed are both false.
	 */
	private boolean isWSDLPortFailed = false;
	/**
	 * Set when the SOAP fault shows that a central WSDL port value was used as a WSDL port, or the
	 * reverse.
	 */
	private boolean isWSDLorCWSDLPortFailed = false;
	/**
	 * Set only when the SOAP fault reports invalid credentials; validate gives it the highest
	 * priority.
	 */
	private boolean isFaultCode = false;
	private boolean isSSL = false;
	/**
	 * Stays true unless the SID argument is empty, "NULL" or "none". That choice selects the JMX
	 * path or the WSDL path in validate.
	 */
	private boolean isInstanceBased = true;
	private boolean sslFlag = false;
	private boolean isFromManager = false;
	private String wsdlUrl = "";
	/**
	 * Holds error text under the keys "SAPWas_Connectivity" and "SAPWas_Instance". A later put
	 * replaces the earlier text.
	 */
	private Hashtable validationErrorMap = new Hashtable();
	/**
	 * Each entry has the form "Label$#$Result", where the result is OK, NA, Failed or an error
	 * message.
	 */
	private ArrayList validationMsgs = null;
	/**
	 * Key/value pairs that are handed to SapControlBase and SapWasGenericTest, ending with
	 * "-egMeasHost" and an empty value.
	 */
	private String[] params = null;
	private boolean isAuthenticatedUser = false;
	/**
	 * Becomes true once the connector port is found reachable in SSL mode, so the https request is
	 * made only for a live port.
	 */
	private boolean isSSLPort = false;
	/**
	 * Set by isSapWasInstanceReachable when both the configured and the discovered dispatcher ID
	 * are real values, so validate adds a "Dispatcher ID" row.
	 */
	private boolean isFoundDispatcherID = false;

	/**
	 * Opened by checkSapWasJMXConnectivity and reused by isSapWasInstanceReachable, so the
	 * instance check works only after a successful connectivity check.
	 */
	private MBeanServerConnection mbsc = null;
	
	/**
	 * Parses each "key:value" argument, with case-insensitive keys, records the values and fills
	 * params, then runs validate so the results can be read through getValidationMsgs.
	 */
	public SapWasSystemValidator(String[] args, Boolean fromManager) {
		super(args);
		if (args != null && args.length > 0) {
			// Two slots for each argument plus two for the -egMeasHost pair; for example, 5
			// arguments give 12 slots.
			this.params = new String[(args.length * 2) + 2];
			int num = 0;
			
			for(int i=0;i<args.length;i++) {
				String tmpArgs = args[i]; 
				// The key is the text before the first colon and the value is everything after it,
				// so a value may itself contain colons. An argument with no colon throws
				// StringIndexOutOfBoundsException.
				String key = tmpArgs.substring(0,tmpArgs.indexOf(":"));
				String value = tmpArgs.substring(tmpArgs.indexOf(":")+1);
				String argKey = key.trim();
				if(argKey != null && argKey.equalsIgnoreCase("-host")) {
					host = value;
				}else if(argKey != null && argKey.equalsIgnoreCase("-wsdl_port")) {
					wsdl_port = value;
					connectorport = value;
				}else if(argKey != null && argKey.equalsIgnoreCase("-port")) {
					port = value;
				}else if(argKey != null && argKey.equalsIgnoreCase("-connectorport")) {
					connectorport = value;
				}else if(argKey != null && argKey.equalsIgnoreCase("-central_wsdl_port")) {
					central_wsdl_port = value;
					connectorport = value;
				}else if(argKey != null && argKey.equalsIgnoreCase("-username")) {
					username = value;
				}else if(argKey != null && argKey.equalsIgnoreCase("-password")) {
					// Decrypts the password, then cuts off everything from the first "~EG~" when
					// the decrypted text ends with that marker. For example, "pw~EG~" becomes
					// "pw".
					password = com.eg.EgCrypt.decrypt(value);
					if (password != null && password.length() > 0 && password.endsWith("~EG~"))
						password = password.substring(0, password.indexOf("~EG~"));
				}else if(argKey != null && argKey.equalsIgnoreCase("-os_username")) {
					username = value;
				}else if(argKey != null && argKey.equalsIgnoreCase("-os_password")) {
					password = com.eg.EgCrypt.decrypt(value);
					if (password != null && password.length() > 0 && password.endsWith("~EG~"))
						password = password.substring(0, password.indexOf("~EG~"));
				} else if (argKey != null && argKey.equalsIgnoreCase("-SID")) {
						instanceName = value;
				} else if (argKey != null && argKey.equalsIgnoreCase("-ssl")) {
						if(value.equalsIgnoreCase("true")){
							sslFlag = true;
							isSSL = true;
						}
				} else if (argKey != null && argKey.equalsIgnoreCase("-DispatcherID")) {
						System.out.println("sapwasvalidation constructor dispatcherID value: "+value);
						dispatcherID = value;
				} else if (argKey != null && argKey.equalsIgnoreCase("-ServerIDs")) {
						System.out.println("sapwasvalidation constructor serverIDs value: "+value);
						serverIDs = value;
				}
				// In params, an explicit -ServerIDs list is replaced by "default", and password
				// keys carry the decrypted password rather than the raw argument.
				if (argKey != null && argKey.equalsIgnoreCase("-ServerIDs") && !value.equalsIgnoreCase("default")) {
					this.params[num] = argKey;
					this.params[++num] = "default";
				}else if (argKey != null && (argKey.equalsIgnoreCase("-password") || argKey.equalsIgnoreCase("-os_password"))) {
					this.params[num] = argKey;
					this.params[++num] = password;
				}else {
					System.out.println("sapwasvalidation constructor key: "+argKey);
					System.out.println("sapwasvalidation constructor value: "+value);
					this.params[num] = argKey;
					this.params[++num] = value;
				}
				
				// Allocated inside the loop, so the list exists only when at least one argument
				// was given.
				validationMsgs = new ArrayList();
				num++;

			}

			// The null test can never match here because instanceName starts as an empty string.
			if(instanceName == null || instanceName.equalsIgnoreCase("NULL") || instanceName.equalsIgnoreCase("none") || instanceName.length() == 0) {
				isInstanceBased = false;
			}

			// Appends the measurement-host pair in the last two slots, which are reserved by the
			// array size.
			this.params[num] = "-egMeasHost";
			this.params[++num] = "";
			System.out.println("sapwasvalidation args -egMeasHost: ");
		}
		System.out.println("sapwasvalidation constructor isInstanceBased: "+isInstanceBased);
		validate();

		isFromManager = fromManager.booleanValue();
	}

	/**
	 * Appends the rows for exactly one outcome. Rows stop at the first failed stage, and the
	 * stages after it are reported as NA. Any exception is only printed, so the rows added up to
	 * that point stay in the list.
	 */
	public void validate() {
		try {
			System.out.println("validate started ");
			System.out.println("validate isInstanceBased: "+isInstanceBased);
			if(isInstanceBased) {
				//SAP WAS instance based: validate over JMX
				if(!isIPReachable()) { 
					//If host is not reachable
					validationMsgs.add("SAP WAS Connectivity$#$Failed");
					validationMsgs.add("Host IP/Name$#$Host IP/Name  '"+ host + "' is invalid or unreachable");
					validationMsgs.add("Connector Port$#$NA");
					validationMsgs.add("Instance Name$#$NA");
				}else if (!checkSapWasJMXConnectivity()) {
					System.out.println("validate isInstanceBased else if ");
					// The row layout is chosen by matching substrings of the text that
					// checkSapWasJMXConnectivity stored, which is either the extracted SAP cause
					// or one of its own fixed messages.
					String sapWasConnectivityErrorMsg = (String)validationErrorMap.get("SAPWas_Connectivity");
					System.out.println("validate sapWasConnectivityErrorMsg: "+sapWasConnectivityErrorMsg);
					//we will not check the sid validation incase of username or password is wrong
					//hence we will check either username/password is wrong or connectorport is wrong.
					if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("Cannot open connection")>-1) {
						//If port is not reachable
						validationMsgs.add("Host IP/Name or Connector Port$#$" + sapWasConnectivityErrorMsg);
						validationMsgs.add("Username/Password$#$NA");
						validationMsgs.add("SID$#$NA");
						validationMsgs.add("SAP WAS Connectivity$#$Failed");
					}else if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("Cannot authenticate the user")>-1) {
						//if username or password wrong...
						validationMsgs.add("Host IP/Name $#$OK");
						validationMsgs.add("Connector Port$#$OK");
						validationMsgs.add("Username/Password$#$" + sapWasConnectivityErrorMsg);
						validationMsgs.add("SID$#$NA");
						validationMsgs.add("SAP WAS Connectivity$#$Failed");
					}else if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("Connector Port is down")>-1) {
						//if connector port is down
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Connector Port$#$" + sapWasConnectivityErrorMsg);
						validationMsgs.add("Username/Password$#$NA");
						validationMsgs.add("SID$#$NA");
						validationMsgs.add("SAP WAS Connectivity$#$Failed");
					}else if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("missing for JMX Connection")>-1) {
						//jars needed for JMX connectivity are missing
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Connector Port$#$NA");
						validationMsgs.add("Username/Password$#$NA");
						validationMsgs.add("SID$#$NA");
						validationMsgs.add("SAP WAS Connectivity$#$" + sapWasConnectivityErrorMsg);
					}else{
						//any other connectivity error
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Connector Port$#$OK");
						validationMsgs.add("Username/Password$#$NA");
						validationMsgs.add("SID$#$NA");
						validationMsgs.add("SAP WAS Connectivity$#$" + sapWasConnectivityErrorMsg);
					}
				  
				}else{
					System.out.println("validate isInstanceBased else ");
					if(!isSapWasInstanceReachable()){
						System.out.println("validate isInstanceBased instance not reachable");
						// The error text from isSapWasInstanceReachable decides which row holds
						// the error: the SID row for the not-running message, the dispatcher row
						// for a dispatcher mismatch, and the server row for anything else.
						String sapWasInstanceErrors = (String)validationErrorMap.get("SAPWas_Instance");
						System.out.println("validate isInstanceBased sapWasInstanceErrors:"+sapWasInstanceErrors);
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Connector Port$#$OK");
						validationMsgs.add("Username/Password$#$OK");
						//either sid is wrong or down
						if(sapWasInstanceErrors != null && sapWasInstanceErrors.indexOf("SAP WAS Instance")>-1){
							validationMsgs.add("SID$#$" + sapWasInstanceErrors);
						}else if(sapWasInstanceErrors != null && sapWasInstanceErrors.indexOf("Dispatcher ID")>-1){
							//Invalid Dispatcher ID
							validationMsgs.add("SID$#$OK");
							validationMsgs.add("Dispatcher ID$#$" + sapWasInstanceErrors);
							validationMsgs.add("Server IDS$#$NA");
						}else{
							//Invalid Server IDS 
							validationMsgs.add("SID$#$OK");
							// The dispatcher row appears only when both dispatcher IDs were real
							// values, because only then was it compared.
							if(isFoundDispatcherID){
								validationMsgs.add("Dispatcher ID$#$OK");
							}
							validationMsgs.add("Server IDS$#$" + sapWasInstanceErrors);
						}
						validationMsgs.add("SAP WAS Connectivity$#$OK");
					}else{
						//connected successfully
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("Connector Port$#$OK");
						validationMsgs.add("Username/Password$#$OK");
						validationMsgs.add("SID$#$OK");
						if(isFoundDispatcherID){
							validationMsgs.add("Dispatcher ID$#$OK");
						}
						// A server row appears only when specific server IDs were given, because
						// "default" is never checked against the cluster.
						if(!serverIDs.equalsIgnoreCase("default")){
							validationMsgs.add("Server IDS$#$OK");
						}
						validationMsgs.add("SAP WAS Connectivity$#$OK");
					}
				
				  }
			}else {
				//not instance based: validate over the (central) WSDL port
				System.out.println("validate else ");
				// The port row is labelled "WSDL Port" when -wsdl_port was given, and "Central
				// WSDL Port" otherwise.
				if(!isIPReachable()) { //if ip not reachable  
					validationMsgs.add("Host IP/Name$#$Host IP/Name  '" + host + "' is invalid or unreachable");
					if(wsdl_port != null && wsdl_port.trim().length() > 0) {
						validationMsgs.add("WSDL Port$#$NA");
					}else {
						validationMsgs.add("Central WSDL Port$#$NA");
					}
					validationMsgs.add("OS Username/Password$#$NA");
					validationMsgs.add("SAP WAS Connectivity$#$Failed");
				}else if (!checkSAPWasWSDLConnectivity()) {
					// The message may be null when the SOAP response was empty, because that path
					// stores no error text.
					String WSDL_ConnectivityErrMsg = (String)validationErrorMap.get("SAPWas_Connectivity");
					System.out.println("validate WSDL_ConnectivityErrMsg: "+WSDL_ConnectivityErrMsg);
					System.out.println("validate isWSDLorCWSDLPortFailed: "+isWSDLorCWSDLPortFailed);
					System.out.println("validate isFaultCode: "+isFaultCode);
					System.out.println("validate isWSDLPortFailed: "+isWSDLPortFailed);
					if(WSDL_ConnectivityErrMsg == null){
						WSDL_ConnectivityErrMsg = "Something went wrong.";
					}
					// Credential faults are checked first, then swapped port values, then a down
					// port, and then any remaining message.
					if(isFaultCode) {
						validationMsgs.add("Host IP/Name$#$OK");
						if(wsdl_port != null && wsdl_port.length() > 0) {
							validationMsgs.add("WSDL Port$#$NA");
						}else {
							validationMsgs.add("Central WSDL Port$#$NA");
						}
						validationMsgs.add("OS Username/Password$#$" + WSDL_ConnectivityErrMsg);
						validationMsgs.add("SAP WAS Connectivity$#$" + WSDL_ConnectivityErrMsg);
					}else if(isWSDLorCWSDLPortFailed) {
						validationMsgs.add("Host IP/Name$#$OK");
						if(wsdl_port != null && wsdl_port.length() > 0) {
							validationMsgs.add("WSDL Port$#$Failed");
						}else {
							validationMsgs.add("Central WSDL Port$#$Failed");
						}
						validationMsgs.add("OS Username/Password$#$OK");
						validationMsgs.add("SAP WAS Connectivity$#$" + WSDL_ConnectivityErrMsg);
					}else if(isWSDLPortFailed) {
						// Both branches give the same text, so this row says only that the system
						// is down, whichever port type was used.
						String WSDL_ConnectivityErrMsg2 ="";
						if (wsdl_port != null && wsdl_port.length() > 0) {
							WSDL_ConnectivityErrMsg2 = "SAP System is down";
						} else {
							WSDL_ConnectivityErrMsg2 = "SAP System is down";	
						}
						validationMsgs.add("Host IP/Name$#$OK");
						if (wsdl_port != null && wsdl_port.length() > 0) {
							validationMsgs.add("WSDL Port$#$OK");
						} else {
							validationMsgs.add("Central WSDL Port$#$OK");
						}
						validationMsgs.add("SAP System up$#$Failed");
						validationMsgs.add("OS Username/Password$#$NA");
						validationMsgs.add("SAP WAS Connectivity$#$" + WSDL_ConnectivityErrMsg2);
					}else if(WSDL_ConnectivityErrMsg != null){
						validationMsgs.add("Host IP/Name$#$OK");
						validationMsgs.add("OS Username/Password$#$NA");
						validationMsgs.add("SAP WAS Connectivity$#$" + WSDL_ConnectivityErrMsg);
					}
				}else { 	//no error case for wsdl
					System.out.println("validation no error for wsdl ");
					validationMsgs.add("Host IP/Name$#$OK");
					if(wsdl_port != null && wsdl_port.trim().length() > 0) {
						validationMsgs.add("WSDL Port$#$OK");
					}else {
						validationMsgs.add("Central WSDL Port$#$OK");
					}
					validationMsgs.add("OS Username/Password$#$OK");
					validationMsgs.add("SAP WAS Connectivity$#$OK");
				}
			}
			if(isFromManager) {
				return;
			}
		}catch (Exception e) {
			// The exception is printed and not added to validationMsgs, so callers see only the
			// rows added before the failure.
			String errMsg = e.getMessage();
			System.out.println("validate errMsg: "+errMsg);	
		}
	}

	/**
	 * Tries plain http, on wsdl_port if it is set and otherwise on central_wsdl_port, or https
	 * instead when isSSL is set; if the connector port is not reachable, it fails with a
	 * port-down message instead.
	 */
	public boolean  checkSAPWasWSDLConnectivity(){
		String urlPrefix = "http://";
		String wsdl_url = "";

		if(wsdl_port != null && wsdl_port.length() > 0) {
			wsdl_url = urlPrefix + host + ":" + wsdl_port + "/?wsdl";
		}else {
			wsdl_url = urlPrefix + host + ":" + central_wsdl_port + "/?wsdl";
		}
		
		// In SSL mode no plain http request is made; the result comes only from the https attempt
		// below.
		boolean isAliveStatus = false;
		if (!isSSL)
			isAliveStatus = getWSDLConnection(wsdl_url);
		
		System.out.println("checkSapAbapWSDLConnectivity bfr ssl ........status: " +isAliveStatus);

		// check if it's for https...
		if (isSSL) {
			System.out.println("checkSapAbapWSDLConnectivity ........isSSL: " +isSSL);
			// Probes connectorport, which holds the same port value, so an unreachable port fails
			// fast without a SOAP call and reports the port as down.
			if (!isSSLPort && isSpecificPortReachable(connectorport))
				isSSLPort = true;
			if (!isSSLPort) {
				String WSDL_ConnectivityErrMsg = "";
				if (wsdl_port != null && wsdl_port.length() > 0) {
					WSDL_ConnectivityErrMsg = "WSDL Port is down or unavailable";
				} else {
					WSDL_ConnectivityErrMsg = "Central WSDL Port is down or unavailable";	
				}
				isWSDLPortFailed = true;
				validationErrorMap.put("SAPWas_Connectivity",WSDL_ConnectivityErrMsg);
				return false;
			}

			String urlPrefix1 = "https://";
			String wsdl_url1 = "";

			if(wsdl_port != null && wsdl_port.length() > 0) {
				wsdl_url1 = urlPrefix1 + host + ":" + wsdl_port + "/?wsdl";
			}else {
				wsdl_url1 = urlPrefix1 + host + ":" + central_wsdl_port + "/?wsdl";
			}

			// The same URL as above, but with the https scheme.
			isAliveStatus = getWSDLConnection(wsdl_url1);
		}
		
		return isAliveStatus;
	}

	/**
	 * Sends GetSystemInstanceList to the given URL with the configured OS credentials. It returns
	 * true only for a non-empty response that has neither a SOAP fault nor the invoke-error
	 * marker. Every other outcome returns false and usually stores error text and sets a flag for
	 * validate.
	 */
	public boolean  getWSDLConnection(String wsdl_url){
		String  WSDL_ConnectivityErrMsg="";
		try{
			
			// Built from params, so the helper sees "default" as the server IDs and the decrypted
			// password.
			sapControlBase = new SapControlBase(this.params);
			
			String operationName = "";

			if (wsdl_port != null && wsdl_port.length() > 0) {
				operationName = "GetSystemInstanceList";
			} else {
				operationName = "GetSystemInstanceList";
			}
			
		 	System.out.println("wsdl Url 1==> " + wsdl_url);	
		 	String soapRequest = sapControlBase.getSoapRequest(operationName);
		 	String soapResponse = SapControlBase.invokeOperation(soapRequest,operationName,wsdl_url,username,password);
			ArrayList userMsgs = new ArrayList();
			// An empty or missing response stores no error text, so validate falls back to its
			// generic message.
			if(soapResponse == null || soapResponse.trim().length() == 0 )	{
				System.out.println("Cannot get soap response from invokeOperation()");
				return false;
			}	
			if (soapResponse == null) {
				return false;
			}
			System.out.println("getWSDLConnection soapResponse: "+soapResponse);
			String errMsg_new = "";
			// The fault string is classified by known SAP texts: invalid credentials, failures of
			// the enqueue or shared-memory lookup that point to the other port type, and, for any
			// other fault, a down port.
			if (soapResponse.indexOf("faultcode") >= 0 || soapResponse.indexOf("faultstring") >= 0 ){
				if (soapResponse.indexOf("Invalid Credentials") > 0 ) {
					errMsg_new = "Invalid Username/Password; logon denied";
					isFaultCode = true;
				} else if (soapResponse.indexOf("EnqMon_GetTable failed") > 0 || soapResponse.indexOf("JsfOpenShm failed: object not found") > 0 ) {			
					if (wsdl_port != null && wsdl_port.length() > 0) {
						errMsg_new = "Central WSDL port value configured for WSDL port";
					} else {
						errMsg_new = "WSDL port value configured for Central WSDL port";
					}
					isWSDLorCWSDLPortFailed = true;
				} else {
					if (wsdl_port != null && wsdl_port.length() > 0) {
						errMsg_new = "WSDL Port is down or unavailable";
					} else {
						errMsg_new = "Central WSDL Port is down or unavailable";	
					}
				}
				WSDL_ConnectivityErrMsg = errMsg_new;
			
				validationErrorMap.put("SAPWas_Connectivity",WSDL_ConnectivityErrMsg);
				return false;
			}
			// A response without the invoke-error marker counts as success, even if it holds no
			// instance data.
			if (soapResponse.indexOf("ERROR in Invoke Operation >") <= -1) {
				return true; 	
			}
			if (!isSSLPort && isSSL && isSpecificPortReachable(connectorport)) {
				isSSLPort = true;			  	
			} else {
				// Sets the same down-port flag for both port types; only the message text differs.
				if (wsdl_port != null && wsdl_port.length() > 0) {
					isWSDLPortFailed = true;
					WSDL_ConnectivityErrMsg = "WSDL Port is down or unavailable";
				} else {
					isWSDLPortFailed = true;
					WSDL_ConnectivityErrMsg = "Central WSDL Port is down or unavailable";
				}
				validationErrorMap.put("SAPWas_Connectivity",WSDL_ConnectivityErrMsg);
			}

			return false;
		}catch(Exception e){
			String errMsg = "";
			errMsg = e.getMessage();
			System.out.println("getWSDLConnection errMsg: "+errMsg);
			// Any exception from building or sending the request becomes a connectivity message
			// that includes the exception's own message.
			WSDL_ConnectivityErrMsg = "SAP Connectivity failue due to " + errMsg;
		  	validationErrorMap.put("SAPWas_Connectivity",WSDL_ConnectivityErrMsg);
			return false;
		}
	}
	/**
	 * Opens a JMX connection over the SAP P4 protocol through JNDI properties that name the SAP
	 * initial context factory, the user, the password and "host:connectorport". It returns true
	 * when a connection object is obtained. Failures are turned into the messages that validate
	 * matches on.
	 */
	public boolean checkSapWasJMXConnectivity() {
		try {
			System.out.println("checkSapWasJMXConnectivity method started: ");
			Properties props = new Properties();
			props.setProperty("java.naming.factory.initial", "com.sap.engine.services.jndi.InitialContextFactoryImpl");
	        props.setProperty("java.naming.security.principal", username);
	        props.setProperty("java.naming.security.credentials", password);
	        props.setProperty("java.naming.provider.url", host+":"+connectorport);
			
	        // The connection is kept in mbsc because isSapWasInstanceReachable needs it.
	        mbsc = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", props);
	        if(mbsc == null){
	        	return false;
	        }
			return true;
		}catch(NoClassDefFoundError e){
			String errorMsg = e.getMessage();
			System.out.println("checkSapWasJMXConnectivity errMsg: "+errorMsg);
			// A missing class is mapped to the jar that provides it by looking for the class name
			// in the error message. An unknown class keeps the generic missing-jars text.
			String validationErrorMsg = "SAP WAS supported jars are missing for JMX Connection";
			if(errorMsg.indexOf("JmxConnectionFactory") > -1){
				validationErrorMsg = "SAP WAS supported jar file \'com_sap_pj_jmx.jar\' is missing for JMX Connection"; 
			}else if(errorMsg.indexOf("SAPIOException") > -1){
				validationErrorMsg = "SAP WAS supported jar file \'exception.jar\' is missing for JMX Connection";
			}else if(errorMsg.indexOf("InitialContextFactoryImpl") > -1){
				validationErrorMsg = "SAP WAS supported jar file \'logging.jar\' is missing for JMX Connection";
			}
			validationErrorMap.put("SAPWas_Connectivity",validationErrorMsg);
			return false;
		}catch(Exception e) {
			//take the message of the SAP "Caused by:" line up to the first stack frame
			String errorMsg = "";
			// Searches the full stack trace text, because the useful SAP message appears in a
			// nested "Caused by" line rather than in the top-level message.
			String errMsg = getStackTraceAsString(e);
			System.out.println("checkSapWasJMXConnectivity errMsg exception: "+errMsg); 	
			String errorToken1 = "Caused by: com.sap.engine.services.rmi_p4.P4IOException: ";
			String errorToken2 = "Caused by: com.sap.engine.services.security.exceptions.BaseLoginException: ";
			// Takes the text after the token up to the first "at ". For example,
			// "...P4IOException: Cannot open connection to host\n\tat x.y" yields "Cannot open
			// connection to host".
			if(errMsg.indexOf(errorToken1)> -1){
				String errMsg1 = errMsg.substring(errMsg.indexOf(errorToken1) + errorToken1.length());
				errorMsg = errMsg1.substring(0, errMsg1.indexOf("at ")).trim();
			}else if(errMsg.indexOf(errorToken2)> -1){
				String errMsg1 = errMsg.substring(errMsg.indexOf(errorToken2) + errorToken2.length());
				errorMsg = errMsg1.substring(0, errMsg1.indexOf("at ")).trim();
			}else if(errMsg.indexOf("DestinationException")> 0){
				errorMsg = "Connector Port is down or unavailable";
			}else if(errMsg.indexOf("NoPermissionException")> 0){
				errorMsg = "Invalid Username/Password logon denied";
			}else if(errMsg.indexOf("ConnectorFactory") > -1){
				errorMsg = "SAP WAS supported jar file \'sapj2eeclient.jar\' is missing for JMX Connection";
			}
			System.out.println("checkSapWasJMXConnectivity validationErrorMsg: "+errorMsg);
			validationErrorMap.put("SAPWas_Connectivity",errorMsg);
			return false;
		}
	}

	
	/**
	 * Checks the configured dispatcher ID and server IDs against the cluster IDs read over mbsc.
	 * It returns true when there is no cluster data or everything matches. On a mismatch it stores
	 * a "SAPWas_Instance" message and returns false.
	 */
	public boolean isSapWasInstanceReachable(){
		try{
			System.out.println("isSapWasInstanceReachable started");
			String  errMsg ="";
			boolean isServerExists = false;
			String invalidServerIDs = "";
			ArrayList serverIDsArr = new ArrayList();
			
			sapWasGenericTest = new SapWasGenericTest(params);
			sapWasGenericTest.mbsc = this.mbsc;
			// The server argument is always "default", so the call returns the whole server list,
			// and the comparison with the configured IDs is done here.
			String clusIDs = sapWasGenericTest.populateClusterIDs(dispatcherID,"default");
			System.out.println("isSapWasInstanceReachable clusIDs:"+clusIDs);
			if(clusIDs != null && clusIDs.length()>0){
				//cluster IDs come as "<dispatcherID>|<serverID list>"
				String dispID = clusIDs.substring(0, clusIDs.indexOf("|"));
				// The cluster string has the form "dispatcherID|serverList", with comma-separated
				// servers. For example, "d1|x:101,x:102" gives dispatcher "d1" and servers 101 and
				// 102.
				String serverIDList = clusIDs.substring(clusIDs.indexOf("|")+1);
				StringTokenizer st = new StringTokenizer(serverIDList,",");
				System.out.println("isSapWasInstanceReachable clusIDs serverIDList:"+st);
				
				// The dispatcher ID is compared only when neither side is "none".
				if(!dispatcherID.equalsIgnoreCase("none") && !dispID.equalsIgnoreCase("none")){
					System.out.println("isSapWasInstanceReachable dispID is not none");
					isFoundDispatcherID = true;
					if(!dispID.equalsIgnoreCase(dispatcherID)){
						System.out.println("isSapWasInstanceReachable Invalid Dispatcher ID -  dispID : "+dispID+",dispatcherID:"+dispatcherID);
						errMsg = "Invalid Dispatcher ID: " + dispatcherID;
						validationErrorMap.put("SAPWas_Instance",errMsg);
						return false;
					}
				}
				
				String serverID = "";
				
				 while (st.hasMoreTokens()) {
						serverID = st.nextToken();
						// Keeps only the part after the first colon, so both discovered and
						// configured IDs are compared without any "prefix:" part.
						serverID = serverID.substring(serverID.indexOf(":")+1);
						serverIDsArr.add(serverID);
				 }
				 System.out.println("isSapWasInstanceReachable serverIDsArr: "+serverIDsArr);
				 // "default" accepts every server without comparing.
				 if(serverIDs.equalsIgnoreCase("default")){
					 System.out.println("isSapWasInstanceReachable serverIDs default");
					 isServerExists = true;
				 }else{
					 System.out.println("isSapWasInstanceReachable serverIDs not default");
					 System.out.println("isSapWasInstanceReachable serverIDs list :"+serverIDs);
					 ArrayList userInputServerIDarr = new ArrayList();
					 // With "$"-separated input each entry is checked. For example, "a:101$a:102"
					 // against discovered [101] reports "a:102".
					 if(serverIDs.indexOf("$")>-1){
						 System.out.println("isSapWasInstanceReachable serverIDs contains $");
						 String tmpServerID = "";
						 StringTokenizer st1 = new StringTokenizer(serverIDs,"$");
						 while(st1.hasMoreTokens()) {
							 tmpServerID= st1.nextToken();
							 System.out.println("isSapWasInstanceReachable serverIDs tmpServerID: "+tmpServerID);
							 serverID = tmpServerID;
							if(serverID.indexOf(":")>-1){
								serverID = serverID.substring(serverID.indexOf(":")+1);
							 }
							 System.out.println("isSapWasInstanceReachable serverIDs serverID " + serverID);
							 if(!serverIDsArr.contains(serverID)){
								// Skips entries already reported and any "default" entry, so each
								// invalid ID is listed once, in its original "prefix:id" form.
								if(!userInputServerIDarr.contains(tmpServerID) && !tmpServerID.equalsIgnoreCase("default")){
									if(invalidServerIDs.length()>0){
										invalidServerIDs = invalidServerIDs + ",";
									}
									System.out.println("isSapWasInstanceReachable serverIDs invalidServerIDs: " + invalidServerIDs);
				 					invalidServerIDs = invalidServerIDs + tmpServerID;
				 					userInputServerIDarr.add(tmpServerID);
				 				}
				 			}
						}
						if(invalidServerIDs.length()==0){
						  isServerExists = true;
						}
						System.out.println("isSapWasInstanceReachable serverIDs invalidServerIDs list: " + invalidServerIDs);
					 }else{
					 	System.out.println("isSapWasInstanceReachable serverIDs else");
					 	// A single configured ID is compared after its prefix is removed. If it is
					 	// not found, the full input text is reported.
					 	String serverID_Arr = serverIDs;
					 	if(serverIDs.indexOf(":")>-1){
							serverID_Arr = serverIDs.substring(serverIDs.indexOf(":")+1);
						}
					 	System.out.println("isSapWasInstanceReachable serverIDs: "+serverID_Arr);
					 	if(serverIDsArr.contains(serverID_Arr)){
							System.out.println("isSapWasInstanceReachable isServerExists true");
							isServerExists = true;
						}else{
						    System.out.println("isSapWasInstanceReachable isServerExists false");
						    isServerExists = false;
						    invalidServerIDs = invalidServerIDs + serverIDs;
						}
					 }
				}
				 System.out.println("isSapWasInstanceReachable isServerExists: " + isServerExists);
				 if(!isServerExists){
					errMsg = "Invalid Server IDS: " + invalidServerIDs;
					validationErrorMap.put("SAPWas_Instance",errMsg);
					return false;
				 }
			}
			return true;
			}catch (Exception localException) {
				// Only a message that contains "InstanceNotFoundException" after position 0, or a
				// null message, reports the instance as not running. Any other exception counts as
				// reachable.
				String errMsg = localException.getMessage();
				System.out.println("isSapWasInstanceReachable errMsg :"+errMsg);
					if(sapWasGenericTest != null && errMsg != null &&
							( errMsg == null  || errMsg.indexOf("InstanceNotFoundException") <= 0 ) ) { 
						return true;		  
					}else{
						String errorMsg = "SAP WAS Instance \'" + instanceName + "\' is not running or unavailable";
						validationErrorMap.put("SAPWas_Instance",errorMsg);
						return false;
					}
		}	
	}
	
	/**
	 * Returns the rows built by validate. The list is null when the constructor got no arguments.
	 */
	public ArrayList getValidationMsgs(){
		System.out.println("validationMsgs : " + validationMsgs); 
		return validationMsgs;
	}
public static void main(String[] args)
  {
    try
    {
      // Runs the validation with fromManager false; the rows are not printed, and any exception is
      // ignored.
      SapWasSystemValidator sapWasSystemValidator = new SapWasSystemValidator(args, Boolean.valueOf(false));
    }
    catch (Exception e) {}
  }
}
