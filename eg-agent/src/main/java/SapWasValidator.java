/*
 * Checks the connection settings for a SAP WAS monitoring target and builds a list of
 * 'Label$#$Status' lines that say which setting passed, failed or was not checked. The constructor
 * parses 'key:value' arguments into fields and into a rebuilt parameter array, then runs validate
 * at once. When a SID is given, validate opens a JMX connection over P4 and then checks the
 * dispatcher and server IDs through SapWasGenericTest, which shares the same MBean server
 * connection. Without a SID it checks that the host is reachable and sends a SOAP request to the
 * WSDL or central WSDL port through SapControlBase. Each failing check stores a message in
 * validationErrorMap and may set flags, which validate then reads to choose its status lines;
 * getValidationMsgs hands back the result.
 */
import com.sap.jmx.remote.JmxConnectionFactory;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.management.MBeanServerConnection;

/**
 * Uses host, port, isIPReachable, isSpecificPortReachable and getStackTraceAsString, which it
 * inherits from EgServerValidator.
 */
public class SapWasValidator extends EgServerValidator{

	
	/**
	 * Created again on each getWSDLConnection call from params.
	 */
	private SapControlBase sapControlBase=null;
	/**
	 * Assigned in isSapWasInstanceReachable before the first call into it; that method's catch
	 * treats null as an unavailable instance.
	 */
	private SapWasGenericTest sapWasGenericTest= null;
	
	/**
	 * Serves as the JMX provider port and as the port probed for SSL; set by -connectorport,
	 * -wsdl_port or -central_wsdl_port, and the last of these arguments wins.
	 */
	private String  connectorport="";
	private String username="";
	private String password="";
	/**
	 * When non-empty, wsdl_port picks the URL port, the SOAP operation and the message wording;
	 * central_wsdl_port is used only when wsdl_port is empty.
	 */
	private String wsdl_port="";
	private String central_wsdl_port="";
	private String instanceName="";
	private String dispatcherID="";
	private String serverIDs="";
	
	/**
	 * Set by the WSDL checks and read by validate to choose the WSDL status lines; nothing resets
	 * them, so they stay true for the life of the instance.
	 */
	private boolean isWSDLPortFailed=false;
	private boolean isWSDLorCWSDLPortFailed=false;
	private boolean isFaultCode=false;
	/**
	 * Set only when -ssl is 'true' in any case; the WSDL check then makes only an https request.
	 */
	private boolean isSSL=false;
	/**
	 * The constructor clears this when the SID is empty, 'NULL' or 'none', which sends validate
	 * down the WSDL path instead of JMX.
	 */
	private boolean isInstanceBased=true;
	
	private boolean sslFlag= false;
	private boolean isFromManager = false;
	private String wsdlUrl="";
	/**
	 * Holds the error text for each check, under 'SAPWas_Connectivity' for connection checks and
	 * 'SAPWas_Instance' for the dispatcher and server ID check; a later put replaces an earlier
	 * one.
	 */
	private Hashtable validationErrorMap= new Hashtable();
	/**
	 * Each entry is 'Label$#$Status'; the list is only created inside the constructor's argument
	 * loop, so it stays null when no arguments are passed.
	 */
	private ArrayList validationMsgs= null;
	/**
	 * The arguments as alternating key and value slots, passed to SapControlBase and
	 * SapWasGenericTest.
	 */
	private String[] params=null;
	private boolean isAuthenticatedUser=false;
	/**
	 * Once a port probe succeeds this stays true, so later WSDL checks skip the probe.
	 */
	private boolean isSSLPort= false;
	/**
	 * Set whenever both the configured and the discovered dispatcher IDs differ from 'none', even
	 * if the two then fail to match.
	 */
	private boolean isFoundDispatcherID= false;
	/**
	 * Opened by checkSapWasJMXConnectivity and shared with SapWasGenericTest, so the instance
	 * check has to run after a successful connect.
	 */
	private MBeanServerConnection mbsc= null;
	
	/**
	 * Splits each argument at its first colon, so a value may contain colons; an argument with no
	 * colon makes substring throw. Keys match without regard to case, and unknown keys are still
	 * copied into params.
	 */
	public SapWasValidator(String[] args, Boolean isfromtestConfiguration) {
		super(args);
		if(args != null && args.length>0) {
		   // Two slots per argument plus two for the closing -egMeasHost pair; three arguments
		   // give 8 slots, with that pair at index 6 and 7.
		   params = new String[(args.length*2)+2];
		   int x=0;
		   for(int i=0;i<args.length;i++) {
		   	  String arg_value = args[i];
		   	  String paramname = arg_value.substring(0,arg_value.indexOf(":"));
		   	  String paramvalue = arg_value.substring(arg_value.indexOf(":")+1);
		   	  String key = paramname.trim();
		   	  
		   	  if(key != null && key.equalsIgnoreCase("-host")) {
		   	  	host=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-wsdl_port")) {
		   	  	wsdl_port=paramvalue;
		   	  	// The WSDL port also becomes the connector port, until a later -connectorport or
		   	  	// -central_wsdl_port argument replaces it.
		   	  	connectorport=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-port")) {
		   	  	port=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-connectorport")) {
		   	  	connectorport=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-central_wsdl_port")) {
		   	  	central_wsdl_port=paramvalue;
		   	  	connectorport=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-username")) {
		   	  	username=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-password")) {
		   	  	// The value arrives encrypted; after decryption, a trailing '~EG~' marker and all
		   	  	// text from its first occurrence onward are removed.
		   	  	password=com.eg.EgCrypt.decrypt(paramvalue);
		   	  	if(password != null && password.length()>0 && password.endsWith("~EG~")) {
		   	  		password = password.substring(0, password.indexOf("~EG~"));
		   	  	}
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-os_username")) {
		   	  	// OS credentials use the same fields as -username and -password, so whichever
		   	  	// argument comes later overrides the other.
		   	  	username=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-os_password")) {
		   	  	password=com.eg.EgCrypt.decrypt(paramvalue);
		   	  	if(password != null && password.length()>0 && password.endsWith("~EG~")) {
		   	  		password = password.substring(0, password.indexOf("~EG~"));
		   	  	}
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-SID")) {
		   	  	instanceName=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-ssl")) {
		   	  	// Only the value 'true' turns SSL on; any other value leaves both flags false.
		   	  	if(paramvalue.equalsIgnoreCase("true")) {
		   	  		sslFlag= true;
		   	  		isSSL= true;
		   	  	}
		   	  	
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-DispatcherID")) {
		   	  	System.out.println("sapwasvalidation constructor dispatcherID value: " + paramvalue);
		   	  	dispatcherID=paramvalue;
		   	  }
		   	  else if(key != null && key.equalsIgnoreCase("-ServerIDs")) {
		   	  	System.out.println("sapwasvalidation constructor serverIDs value: " + paramvalue);
		   	  	
		   	  	serverIDs=paramvalue;
		   	  }
		   	  
		   	  // In params a specific server ID list is replaced by 'default', so helpers built
		   	  // from params see the default, while serverIDs keeps the configured list for
		   	  // isSapWasInstanceReachable to check.
		   	  if(key != null && key.equalsIgnoreCase("-ServerIDs") && !paramvalue.equalsIgnoreCase("default")) {
		   	  	params[x] = key;
		   	  	x++;
		   	  	params[x] = "default";
		   	  }
		   	  else if(key != null && (key.equalsIgnoreCase("-password") || key.equalsIgnoreCase("-os_password"))) {
		   	  	params[x] = key;
	   	  		x++;
	   	  		params[x] = password;
		   	  }
		   	  else {
		   	  	System.out.println("sapwasvalidation constructor key: " + key);
		   	  	System.out.println("sapwasvalidation constructor value: " + paramvalue);
		   	  	
		   	  	params[x] = key;
	   	  		x++;
	   	  		params[x] = paramvalue;
	   	  	}
		   	  // The list is created again on each pass, so it always starts empty however many
		   	  // arguments there are.
		   	  validationMsgs= new ArrayList();
		   	// Moves past the value slot so the next key lands on an even index.
		   	x++;
			
		   }
		   
		   // The last two slots always hold -egMeasHost with an empty value.
		   params[x]="-egMeasHost";
		   x++;
		   params[x]="";
		   System.out.println("SapWasValidator args -egMeasHost: " );
		   
		   if(instanceName == null || instanceName.equalsIgnoreCase("NULL") || instanceName.equalsIgnoreCase("none") || instanceName.length() == 0) {
			   isInstanceBased= false;
		   }
		   
		   
		}
		
		System.out.println("sapwasvalidation constructor isInstanceBased: " + isInstanceBased);
		
		// Validation runs inside the constructor, before isFromManager is assigned, so validate
		// always sees it as false.
		this.validate();
		isFromManager=isfromtestConfiguration;
		
	}



	/**
	 * 
	 * @method name : validate
	 * @description : Validate sap was instance based and non instance based
	 */
	public void validate() {
		
		// Each path appends lines in a fixed order (host, port, credentials, SID or WSDL port,
		// optional ID lines, then overall connectivity). An exception is only printed, and any
		// lines already added stay in the list.
		try {
			String wsdlConnectivityErrMsg = "";
			System.out.println("validate started ");
			System.out.println("validate isInstanceBased: " + isInstanceBased);
			 // With a SID, the JMX connection has to succeed before the instance check, because
			 // that check reuses mbsc.
			 if(isInstanceBased) {
              boolean isJMXClientConnectivity = this.checkSapWasJMXConnectivity();
              
              if(! isJMXClientConnectivity) {
            	  System.out.println("validate isInstanceBased else if ");
            	  // The branches below sort the stored JMX error by substring; each one marks the
            	  // setting it blames and sets the settings after it to NA.
            	  String sapWasConnectivityErrorMsg = (String)validationErrorMap.get("SAPWas_Connectivity");
            	  System.out.println("validate sapWasConnectivityErrorMsg: " + sapWasConnectivityErrorMsg);
            	  if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("Cannot open connection") > -1) {
            		  validationMsgs.add("Host IP/Name or Connector Port$#$"+sapWasConnectivityErrorMsg);
            		  validationMsgs.add("Username/Password$#$NA");
            		  validationMsgs.add("SID$#$NA");
	        	      validationMsgs.add("SAP WAS Connectivity$#$Failed");
            	  }
            	  else if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("Cannot authenticate the user") > -1) {
            		  validationMsgs.add("Host IP/Name $#$OK");
	        	      validationMsgs.add("Connector Port$#$OK");
	        	      validationMsgs.add("Username/Password$#$"+sapWasConnectivityErrorMsg);
	        	      validationMsgs.add("SID$#$NA"); 
	        	      validationMsgs.add("SAP WAS Connectivity$#$Failed");
            	  }
            	  else if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("Connector Port is down") > -1) {
	        	      validationMsgs.add("Host IP/Name$#$OK");
	        	      validationMsgs.add("Connector Port$#$"+sapWasConnectivityErrorMsg);
	        	      validationMsgs.add("Username/Password$#$NA");
	        	      validationMsgs.add("SID$#$NA"); 
	        	      validationMsgs.add("SAP WAS Connectivity$#$Failed");
            	  }
            	  else if(sapWasConnectivityErrorMsg != null && sapWasConnectivityErrorMsg.indexOf("missing for JMX Connection") > -1) {
	        	      validationMsgs.add("Host IP/Name$#$OK");
	        	      validationMsgs.add("Connector Port$#$NA");
	        	      validationMsgs.add("Username/Password$#$NA");
	        	      validationMsgs.add("SID$#$NA"); 
	        	      validationMsgs.add("SAP WAS Connectivity$#$"+sapWasConnectivityErrorMsg);
            	  }
            	  else{
	        	      validationMsgs.add("Host IP/Name$#$OK");
	        	      validationMsgs.add("Connector Port$#$OK");
	        	      validationMsgs.add("Username/Password$#$NA");
	        	      validationMsgs.add("SID$#$NA"); 
	        	      validationMsgs.add("SAP WAS Connectivity$#$"+sapWasConnectivityErrorMsg);
            	  }
              }
              else {
            	  System.out.println("validate isInstanceBased else ");
            	  // Runs only with an open mbsc; a false result leaves a 'SAPWas_Instance' message
            	  // behind.
            	  boolean isSapWasInstanceReachable= this.isSapWasInstanceReachable();
                  if(! isSapWasInstanceReachable) {
                	  System.out.println("validate isInstanceBased instance not reachable");
                	 
                	  String sapWasInstanceErrors = (String)validationErrorMap.get("SAPWas_Instance");
                	  System.out.println("validate isInstanceBased sapWasInstanceErrors:" + sapWasInstanceErrors);
                	  validationMsgs.add("Host IP/Name$#$OK");
                	  validationMsgs.add("Connector Port$#$OK");
	        	      validationMsgs.add("Username/Password$#$OK");
                	  // The instance-not-running text from isSapWasInstanceReachable's catch fails
                	  // the SID line and adds no ID lines.
                	  if(sapWasInstanceErrors != null && sapWasInstanceErrors.indexOf("SAP WAS Instance") > -1) {
                		  validationMsgs.add("SID$#$"+sapWasInstanceErrors);
                	  }
                	  else if(sapWasInstanceErrors != null && sapWasInstanceErrors.indexOf("Dispatcher ID") > -1) {
                		  validationMsgs.add("SID$#$OK");
                		  validationMsgs.add("Dispatcher ID$#$"+sapWasInstanceErrors);
                		  validationMsgs.add("Server IDS$#$NA");
                	  }
                	  else {
                		  validationMsgs.add("SID$#$OK");
                		  
                		  if(isFoundDispatcherID) {
                			  validationMsgs.add("Dispatcher ID$#$OK");
                		  }
                		  validationMsgs.add("Server IDS$#$"+sapWasInstanceErrors);
                	  }
	        	      
	        	      
	        		 
	        		  // The JMX connection itself worked, so overall connectivity reads OK even
	        		  // though an ID check failed.
	        		  validationMsgs.add("SAP WAS Connectivity$#$OK");  
                	  
                  }
                  else {
                	  validationMsgs.add("Host IP/Name$#$OK");
            		  validationMsgs.add("Connector Port$#$OK");
            		  validationMsgs.add("Username/Password$#$OK");
            		  validationMsgs.add("SID$#$OK");
            		  if(isFoundDispatcherID) {
            			  validationMsgs.add("Dispatcher ID$#$OK");
            		  }
            		  // 'default' means no specific server IDs were requested, so no Server IDS
            		  // line is added.
            		  if(!serverIDs.equalsIgnoreCase("default")) {
            			  validationMsgs.add("Server IDS$#$OK");
            		  }
            		  validationMsgs.add("SAP WAS Connectivity$#$OK");
                  }
                  
              }
			 }
			 else {
				 System.out.println("validate else ");
				 
				 // Host IP/Name
				 boolean isIPReachable = this.isIPReachable();
				 if(! isIPReachable) {
					 validationMsgs.add("Host IP/Name$#$Host IP/Name  '" + host +"' is invalid or unreachable");
					 // The port label follows the same choice as the URL: WSDL Port when wsdl_port
					 // is set, otherwise Central WSDL Port.
					 if(wsdl_port != null && wsdl_port.trim().length() > 0) {
	        			   validationMsgs.add("WSDL Port$#$NA");
	        		}
					 else {
	        			   validationMsgs.add("Central WSDL Port$#$NA");
	        		}
	        		validationMsgs.add("OS Username/Password$#$NA");
	        		
	        	    validationMsgs.add("SAP WAS Connectivity$#$Failed");
				 }
				 else {
					 //sap was wsdl connectivity
	        		boolean isSAPWasWSDLConnectivity = this.checkSAPWasWSDLConnectivity();
	        		if(! isSAPWasWSDLConnectivity) {
	        			wsdlConnectivityErrMsg = (String)validationErrorMap.get("SAPWas_Connectivity");
	        			System.out.println("validate WSDL_ConnectivityErrMsg: " + wsdlConnectivityErrMsg);

	        			System.out.println("validate isWSDLorCWSDLPortFailed: " + isWSDLorCWSDLPortFailed);
	        			System.out.println("validate isFaultCode: " + isFaultCode);
	        			System.out.println("validate isWSDLPortFailed: " + isWSDLPortFailed);
	        			// The message is null when the request got no response, or when the SSL
	        			// port turned reachable after an invoke error, because neither path stores
	        			// anything.
	        			if(wsdlConnectivityErrMsg == null) {
	        				wsdlConnectivityErrMsg="Something went wrong.";
	        			}
	        			// The flags are tested in this order (bad credentials, then port-type
	        			// mismatch, then port down), so the first flag that is set decides the
	        			// lines.
	        			if(isFaultCode) {
	        				 validationMsgs.add("Host IP/Name$#$OK");
							 if(wsdl_port != null && wsdl_port.length()>0) {
			        			   validationMsgs.add("WSDL Port$#$NA");
			        		}
			        		 else {
			        			   validationMsgs.add("Central WSDL Port$#$NA");
			        		}
			        		validationMsgs.add("OS Username/Password$#$"+wsdlConnectivityErrMsg);
	        				
			        	    validationMsgs.add("SAP WAS Connectivity$#$"+wsdlConnectivityErrMsg);
	        				
	        			}
	        			else if(isWSDLorCWSDLPortFailed) {
	        				 validationMsgs.add("Host IP/Name$#$OK");
							 if(wsdl_port != null && wsdl_port.length()>0) {
			        			   validationMsgs.add("WSDL Port$#$Failed");
			        		}
			        		 else {
			        			   validationMsgs.add("Central WSDL Port$#$Failed");
			        		}
			        		validationMsgs.add("OS Username/Password$#$OK");
	        				
			        	    validationMsgs.add("SAP WAS Connectivity$#$"+wsdlConnectivityErrMsg);
	        				
	        			}
	        			else if(isWSDLPortFailed) {
	        				
	        				String systemDownMsg="";
	        				if(wsdl_port != null && wsdl_port.length()>0) {
	        					 systemDownMsg="SAP System is down";
	        				}
	        				else {
	        					systemDownMsg="SAP System is down";
	        				}
	        				
	        				 validationMsgs.add("Host IP/Name$#$OK");
							 if(wsdl_port != null && wsdl_port.length()>0) {
			        			   validationMsgs.add("WSDL Port$#$OK");
			        		}
			        		 else {
			        			   validationMsgs.add("Central WSDL Port$#$OK");
			        		}
			        		 
			        		 validationMsgs.add("SAP System up$#$Failed");
			        		 
			        		validationMsgs.add("OS Username/Password$#$NA");
	        				
			        	    validationMsgs.add("SAP WAS Connectivity$#$"+systemDownMsg);
	        				
	        			}
	        			else if(wsdlConnectivityErrMsg != null ) {
	        				 validationMsgs.add("Host IP/Name$#$OK");
	        				 validationMsgs.add("OS Username/Password$#$NA");
	        				
	        				
	        				 validationMsgs.add("SAP WAS Connectivity$#$"+wsdlConnectivityErrMsg);
	        			}
	        			
	        		} 
	        		else {  
	        			  System.out.println("validation no error for wsdl ");
						  validationMsgs.add("Host IP/Name$#$OK");
						  if(wsdl_port != null && wsdl_port.trim().length()>0) {
	        			     validationMsgs.add("WSDL Port$#$OK");
	        			  }
	        			  else {
	        			     validationMsgs.add("Central WSDL Port$#$OK");
	        			  }
	        		      validationMsgs.add("OS Username/Password$#$OK");
	        		      
	        			  validationMsgs.add("SAP WAS Connectivity$#$OK");
						  
					}
				 }
				 
				 
				 
				 
			 }
			if(isFromManager) {
				
			}
			else {
				 
			}
		    
         
		}
		catch (Exception e) {
			
             String errMsg = e.getMessage();
             
             System.out.println("validate errMsg: " + errMsg);
		}
		
		
	}
	

	public boolean checkSAPWasWSDLConnectivity() {
    	
    	String wsdlurl = "http://";
    	String errMsg="";
    	boolean status = false;
    	if(wsdl_port != null && wsdl_port.length()>0) {
    		wsdlurl+= host+":"+wsdl_port+"/?wsdl";
    	}
    	else {
    		wsdlurl+= host+":"+central_wsdl_port+"/?wsdl";
    	}
    	
    	if(! isSSL)
    		status= getWSDLConnection(wsdlurl);
    	System.out.println("checkSapAbapWSDLConnectivity bfr ssl ........status: " +status);
    	// With isSSL set, no plain-http attempt is made. The https attempt needs isSSLPort, which
    	// is set when the connector port is reachable.
    	if(isSSL) {
    		//pull data using ssl wsdl connectivity 
    		System.out.println("checkSapAbapWSDLConnectivity ........isSSL: " +isSSL);
    		if(! isSSLPort && isSpecificPortReachable(connectorport))
    			isSSLPort= true;
    		if(! isSSLPort) {
    			errMsg="";
    			if(wsdl_port != null && wsdl_port.length()>0) {
    				errMsg="WSDL Port is down or unavailable";
        		}
        		else {
        			errMsg="Central WSDL Port is down or unavailable";
        		}
    			
    			// Marking the port as failed makes validate report 'SAP System is down' instead of
    			// the port-down text stored here.
    			isWSDLPortFailed=true;
    			validationErrorMap.put("SAPWas_Connectivity", errMsg);
    			return false;
    		}
    		else {
    			// The probe above targets connectorport, which equals the WSDL port unless a later
    			// -connectorport argument replaced it.
    			wsdlurl = "https://";
    			if(wsdl_port != null && wsdl_port.length()>0) {
    				wsdlurl+= host+":"+wsdl_port+"/?wsdl";
            	}
            	else {
            		wsdlurl+= host+":"+central_wsdl_port+"/?wsdl";
            	}
    			
    			status= getWSDLConnection(wsdlurl);
    		}
    	}
    	
    	return status;
    }
	


	/**
	 * Sends one SOAP request and judges the reply by its text: it returns true only for a
	 * non-empty response with no fault marker and no invoke-error marker. A failure sets a flag, a
	 * 'SAPWas_Connectivity' message, or both.
	 */
	public boolean getWSDLConnection(String wsdlUrl) {
    	try {
    	
			// Built from params, where the server IDs read 'default' and the password is already
			// decrypted.
			sapControlBase = new SapControlBase(params);
    		String operationName="";
    		// The operation depends on the configured port: the alias-list call for the WSDL port
    		// and the lock-table call for the central WSDL port.
    		if(wsdl_port != null && wsdl_port.length()>0) {
    			operationName = "J2EEGetApplicationAliasList";
    		}
    		else {
    			operationName = "EnqGetLockTable";
    		}
    		System.out.println("wsdl Url 1==> " + wsdlUrl);	
    		String request= sapControlBase.getSoapRequest(operationName);

    		String response =SapControlBase.invokeOperation(request,operationName,wsdlUrl,username,password);
    		String jlknames="";
    		ArrayList aliaslist= new ArrayList();
    		if( response != null && response.trim().length() > 0) {
    			
    		}
    		else {
    			// An empty or null response returns false without storing a message, so validate
    			// falls back to its default text.
    			System.out.println("Cannot get soap response from invokeOperation()");
    			return false;
    		}	
    		
		
		
          if(response != null) {
        	  System.out.println("getWSDLConnection soapResponse: " + response);
        	  String errMsg="";
        	  // Any SOAP fault fails the check; the fault text decides which message and flag are
        	  // set.
        	  if(response.indexOf("faultcode") >= 0 || response.indexOf("faultstring") >=0) {
        		 
        		  // Only this case sets isFaultCode, which validate reports against OS
        		  // Username/Password.
        		  if(response.indexOf("Invalid Credentials") > 0) {
        			  errMsg="Invalid Username/Password; logon denied";
        			  isFaultCode=true;
        		  }
        		  //Either mentioned port may not be active or it could be a Central WSDL Port.
        		  else if(response.indexOf("EnqMon_GetTable failed") > 0 || response.indexOf("JsfOpenShm failed: object not found") > 0) {
        			  // validate then shows the configured port line as Failed and the credentials
        			  // as OK.
        			  if(wsdl_port != null && wsdl_port.length()>0) {
              			   errMsg="Central WSDL port value configured for WSDL port";
              		    }
              		    else {
              			   errMsg="WSDL port value configured for Central WSDL port";
              		    }
        			  isWSDLorCWSDLPortFailed=true;
        		  }
        		  else {
        			  // Other faults leave every flag unset, so validate shows this text through
        			  // its generic branch.
        			  if(wsdl_port != null && wsdl_port.length()>0) {
              			   errMsg="WSDL Port is down or unavailable";
              		    }
              		    else {
              			   errMsg="Central WSDL Port is down or unavailable";
              		    }
        		  }
        		  
        		  
        		  validationErrorMap.put("SAPWas_Connectivity", errMsg);
            	  return false;
        	  }
        	  if(response.indexOf("ERROR in Invoke Operation >") > -1) {
        		  
        		  // With SSL on and connectorport answering the probe, only isSSLPort is set and
        		  // nothing is stored; otherwise the WSDL port is marked as failed.
        		  if(! isSSLPort && isSSL && isSpecificPortReachable(connectorport)) {
        			  isSSLPort= true;
        		  }
        		  else {
        			  if(wsdl_port != null && wsdl_port.length()>0) {
        				   isWSDLPortFailed=true;
            			   errMsg="WSDL Port is down or unavailable";
            		    }
            		    else {
            			   isWSDLPortFailed=true;
            			   errMsg="Central WSDL Port is down or unavailable";
            		    }
        			  
        			  
            		 validationErrorMap.put("SAPWas_Connectivity", errMsg);
            		 
        		  }
        		  return false;
        	  }
        	  return true;
          }
          else{
         	  return false;
          }
    	}
    	catch(Exception e) {
    		
    		// Any exception from the request becomes a 'SAP Connectivity failue due to ...'
    		// message with no flag set, so validate reports it through its generic branch.
    		String errMsg = "";
			
			errMsg = e.getMessage();
			
			System.out.println("getWSDLConnection errMsg: " + errMsg);
			
			
    		errMsg = "SAP Connectivity failue due to " + errMsg;
    		validationErrorMap.put("SAPWas_Connectivity", errMsg);
          return false;
    	}
    }
	
	/**
	 * 
	 * @method name : checkSapWasJMXConnectivity
	 * @description : Opens a JMX connection over P4 to the configured host and connector port
	 */
	public boolean checkSapWasJMXConnectivity() {
		// Returns true only when the factory returns a connection; a null connection returns false
		// without storing a message.
		try {
			System.out.println("checkSapWasJMXConnectivity method started: ");
			
		   Properties props = new Properties();
		    props.setProperty(javax.naming.Context.INITIAL_CONTEXT_FACTORY,
		                      "com.sap.engine.services.jndi.InitialContextFactoryImpl");
		    props.setProperty(javax.naming.Context.SECURITY_PRINCIPAL, username);
		    props.setProperty(javax.naming.Context.SECURITY_CREDENTIALS,password);
		    // The provider URL is host:connectorport with no scheme, such as 'h1:1234'.
		    props.setProperty(javax.naming.Context.PROVIDER_URL, host+":"+connectorport);
		    
		     // The connection is kept in mbsc for isSapWasInstanceReachable.
		     mbsc = JmxConnectionFactory.getMBeanServerConnection("service:jmx:com.sap.engine.services.jmx.connector.p4:", props);
		    
		    if(mbsc == null) {
		    	return false;
		    }
		    
		    	return true;
		}
		catch(NoClassDefFoundError te) {
			String classmissingerr = te.getMessage();
			System.out.println("checkSapWasJMXConnectivity errMsg: " + classmissingerr);
			String errorText = "SAP WAS supported jars are missing for JMX Connection";
			
			if(classmissingerr.indexOf("JmxConnectionFactory") > -1) {
				errorText = "SAP WAS supported jar file 'com_sap_pj_jmx.jar' is missing for JMX Connection";
			}
			else if(classmissingerr.indexOf("SAPIOException") > -1) {
				errorText = "SAP WAS supported jar file 'exception.jar' is missing for JMX Connection";
			}
			else if(classmissingerr.indexOf("InitialContextFactoryImpl") > -1) {
				errorText = "SAP WAS supported jar file 'logging.jar' is missing for JMX Connection";
			}
			validationErrorMap.put("SAPWas_Connectivity", errorText);
		    
		    return false;
		}
		catch(Exception e) {
			String errMsg="";
			// The whole stack trace is searched, so nested 'Caused by' lines are seen too.
			errMsg= getStackTraceAsString(e);
			System.out.println("checkSapWasJMXConnectivity errMsg exception: " + errMsg);
			String caused= "Caused by: com.sap.engine.services.rmi_p4.P4IOException: ";
			String caused1= "Caused by: com.sap.engine.services.security.exceptions.BaseLoginException: ";
			String caused2 = "";
			String validationErrorMsg="";
			// Takes the text after the cause prefix up to the first 'at '; for example,
			// '...P4IOException: msg text\n\tat x.y' yields 'msg text'.
			if(errMsg.indexOf(caused) > -1) {
				caused2 = errMsg.substring(errMsg.indexOf(caused)+caused.length());
				validationErrorMsg= caused2.substring(0,caused2.indexOf("at ")).trim();
			 
			}
			
			else if(errMsg.indexOf(caused1) > -1) {
				caused2 = errMsg.substring(errMsg.indexOf(caused1)+caused1.length());
				validationErrorMsg= caused2.substring(0,caused2.indexOf("at ")).trim();
			}
			else if(errMsg.indexOf("DestinationException") > 0) {
				validationErrorMsg="Connector Port is down or unavailable";
			}
			else if(errMsg.indexOf("NoPermissionException") > 0) {
				validationErrorMsg="Invalid Username/Password logon denied";
			}
			else if(errMsg.indexOf("ConnectorFactory") > -1) {
				// This text ends with 'missing for JMX Connection', so validate treats it like the
				// other missing-jar cases.
				validationErrorMsg= "SAP WAS supported jar file 'sapj2eeclient.jar' is missing for JMX Connection";
			}
			
			System.out.println("checkSapWasJMXConnectivity validationErrorMsg: " + validationErrorMsg);
			// When no pattern matched, an empty message is stored and validate shows an empty
			// connectivity status.
			validationErrorMap.put("SAPWas_Connectivity", validationErrorMsg);
		    
		    return false;
		}
	}
	
	
	/**
	 * 
	 * @method name : isSapWasInstanceReachable
	 * @description : get SAP WAS instance server status
	 */
	public boolean isSapWasInstanceReachable() {
		// Compares the configured dispatcher and server IDs with those read through
		// SapWasGenericTest over mbsc, and returns false with a 'SAPWas_Instance' message on a
		// mismatch.
		try {
        	System.out.println("isSapWasInstanceReachable started");
			ArrayList serverIDsArr= new ArrayList();
		    boolean isServerExists=false;
		    String invalidServerIDs="";
			String errMsg="";

			 sapWasGenericTest= new SapWasGenericTest(params);
			 sapWasGenericTest.mbsc= this.mbsc;
			 // The result is parsed as 'dispatcher|entry,entry', each entry 'prefix:id';
			 // 'd1|s:7,s:8' gives dispID 'd1' and server IDs [7, 8]. A null or empty result counts
			 // as reachable, and a result without '|' throws into the catch below.
			 String clusIDs= sapWasGenericTest.populateClusterIDs(dispatcherID,"default");
			  System.out.println("isSapWasInstanceReachable clusIDs:" + clusIDs);
			  if(clusIDs == null || clusIDs.length()<=0){
				   return true;
			    }
			  String dispID= clusIDs.substring(0, clusIDs.indexOf("|"));
			  String serverIDList= clusIDs.substring(clusIDs.indexOf("|")+1);
			  StringTokenizer st = new StringTokenizer(serverIDList,",");
			  System.out.println("isSapWasInstanceReachable clusIDs serverIDList:" + st);
			  // The dispatcher is compared only when neither side is 'none', and the comparison
			  // ignores case.
			  if(!dispatcherID.equalsIgnoreCase("none") && !dispID.equalsIgnoreCase("none")) {
				  System.out.println("isSapWasInstanceReachable dispID is not none");
				  
				  isFoundDispatcherID= true;
				  
                  if(!dispID.equalsIgnoreCase(dispatcherID)) {
                	  System.out.println("isSapWasInstanceReachable Invalid Dispatcher ID -  dispID : "+dispID + ",dispatcherID:" +dispatcherID);
                	  errMsg="Invalid Dispatcher ID: " +dispatcherID;
                	  validationErrorMap.put("SAPWas_Instance", errMsg);
      		          return false;
                  }
			  }
			  
			  
		      while(st.hasMoreTokens()) {
	        	  
		    	  
	        	  String entity = st.nextToken();
	        	  

	        	  // Keeps only the part after the first colon; an entry with no colon is kept
	        	  // whole.
	        	  serverIDsArr.add(entity.substring(entity.indexOf(":") + 1));

	          }

			  System.out.println("isSapWasInstanceReachable serverIDsArr: " + serverIDsArr);
			  
			  
			  
			  // 'default' accepts whatever servers exist.
			  if(serverIDs.equalsIgnoreCase("default")) {
				  System.out.println("isSapWasInstanceReachable serverIDs default");
				  isServerExists=true;
			  }
			  else {
				  System.out.println("isSapWasInstanceReachable serverIDs not default");
				  System.out.println("isSapWasInstanceReachable serverIDs list :"+ serverIDs);
				  ArrayList invalidList= new ArrayList();
				  // Several IDs are joined with '$', and each may carry a 'prefix:' that is
				  // dropped before the lookup; unlike the dispatcher test, this lookup is
				  // case-sensitive.
				  if(serverIDs.indexOf("$") > -1) {
					  System.out.println("isSapWasInstanceReachable serverIDs contains $");	
					  StringTokenizer st1 = new StringTokenizer(serverIDs, "$");
			    	  while(st1.hasMoreTokens()) {
			        	  
			    		  
			    		  String tmpServerID= st1.nextToken();
			    		  System.out.println("isSapWasInstanceReachable serverIDs tmpServerID: "+ tmpServerID);
			    		  String serverID=tmpServerID;
			    		  if(tmpServerID.indexOf(":") > -1) {
			    			  serverID= tmpServerID.substring(tmpServerID.indexOf(":")+1);
			    		  }
			    		  System.out.println("isSapWasInstanceReachable serverIDs serverID "+ serverID);
			    		  
				    		  if(! serverIDsArr.contains(serverID)) {
				    			  // Unmatched IDs are reported in their original form, once each,
				    			  // separated by commas, and 'default' tokens are skipped;
				    			  // 'a:7$b:9$b:9' against [7, 8] yields 'b:9'.
				    			  if(! invalidList.contains(tmpServerID) && !tmpServerID.equalsIgnoreCase("default")) {  
				    				  if(invalidServerIDs.length() >0) {
				    					  invalidServerIDs+=",";
				      				  }
				    				  System.out.println("isSapWasInstanceReachable serverIDs invalidServerIDs: " + invalidServerIDs);
				    				  
				    				  invalidServerIDs+= tmpServerID;
				    				  invalidList.add(tmpServerID);
				    			  }


				    		  }
			          }
			    	  
			          if(invalidServerIDs.length() == 0) {
			        	  isServerExists=true;
			          }
			          System.out.println("isSapWasInstanceReachable serverIDs invalidServerIDs list: " + invalidServerIDs);
			    		  
				  }
				  else{
					  System.out.println("isSapWasInstanceReachable serverIDs else");
					  // A single ID is checked the same way, but when it is missing the whole
					  // configured string is reported.
					  String serID= serverIDs;
					  if(serverIDs.indexOf(":") > -1) {
						  serID= serverIDs.substring(serverIDs.indexOf(":")+1);
					  }
					  System.out.println("isSapWasInstanceReachable serverIDs: " + serID);
					  if(serverIDsArr.contains(serID)) {
		        		  System.out.println("isSapWasInstanceReachable isServerExists true");
		        		  isServerExists=true;
					  }
					  else {
						  System.out.println("isSapWasInstanceReachable isServerExists false");
						  isServerExists=false;
						  invalidServerIDs+= serverIDs;
					  }
				  }
				  
			  }
			  System.out.println("isSapWasInstanceReachable isServerExists: " + isServerExists);
				if(! isServerExists) {
					errMsg="Invalid Server IDS: " +invalidServerIDs;
					validationErrorMap.put("SAPWas_Instance", errMsg);
			          return false;
				}
				else {
					 return true;
				}
			

			   
		 }	
		catch(Exception s) {
			String sapWebInstanceerrMsg = s.getMessage();
			System.out.println("isSapWasInstanceReachable errMsg :"+ sapWebInstanceerrMsg);
			
			// An exception counts as an unavailable instance only when the helper was never built,
			// the message is null or the message mentions InstanceNotFoundException; any other
			// exception is treated as reachable.
			if(sapWasGenericTest == null || sapWebInstanceerrMsg == null || sapWebInstanceerrMsg.indexOf("InstanceNotFoundException") > 0) {
				String msg="SAP WAS Instance '" + instanceName +"' is not running or unavailable";
				validationErrorMap.put("SAPWas_Instance", msg);
	            return false;
			
			}
			else {
				return true;
			}
		}
    }


	
	/**
	 * Returns the field itself, not a copy, so changes a caller makes show up in later calls; it
	 * is null when no arguments were given.
	 */
	public ArrayList getValidationMsgs() {
		System.out.println("validationMsgs : " + validationMsgs);
		return validationMsgs;
	}

	/**
	 * Building the validator runs the whole validation and prints progress; any exception is
	 * discarded.
	 */
	public static void main(String[] args) {
		
		try {
			
			SapWasValidator wm = new SapWasValidator(args,new Boolean(false));
			ArrayList validationMsgs = wm.getValidationMsgs();
			
		}
		catch(Exception e) {
		}
		
	}

}
