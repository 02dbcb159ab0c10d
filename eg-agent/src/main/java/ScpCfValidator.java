/*
 * Checks a connection configuration given as name:value arguments and produces status lines for
 * credentials, organization and connectivity. The constructor rewrites the arguments into a flat
 * name/value array for ScpCfAppBase and takes its checkValidation response table. It then runs
 * validate, which calls checkScpCFUrl to record a connectivity message and appends result lines to
 * validationMsgs. Both tables are then replaced with empty ones, so the outcome survives only in
 * validationMsgs.
 */
import java.util.ArrayList;
import java.util.Hashtable;

public class ScpCfValidator extends EgServerValidator{
	
	private Hashtable validationErrorMap = new Hashtable();
	private Hashtable htRespMsgList = new Hashtable();
	private ArrayList validationMsgs = null;
	private String[] params = null;
	private boolean isFromManager = false;
	ScpCfAppBase scpCfAppBase = null;
	
	
	public ScpCfValidator(String[] args,Boolean isFromManager) {
		super(args);			
			
		if (args != null && args.length > 0) {
			// Two slots per argument plus two for the trailing -egMeasHost pair: 3 arguments give
			// 8 slots.
			params = new String[args.length*2+2];
			int indexCount = 0;
			for (int index = 0; index < args.length; index++) {
				String input = args[index];
				// Splits at the first colon, so the value may itself contain colons; an argument
				// without a colon makes substring throw.
				String tempName = input.substring(0, input.indexOf(":"));
				String tempValue = input
						.substring(input.indexOf(":") + 1);
				String name = tempName.trim();
				String value = "";
				String confPassword = "";
			
				if (name != null && name.equalsIgnoreCase("-host")) {
					host = tempValue;	
				} else if (name != null && name.equalsIgnoreCase("-password")) {
					// The decrypted value has its trailing marker suffix cut off at the marker's
					// first occurrence.
					value = com.eg.EgCrypt.decrypt(tempValue);
					if(value!=null && value.length()>0 && value.endsWith("~EG~")){
						value = value.substring(0,value.indexOf("~EG~"));
					}
				} else if(name !=null && name.equalsIgnoreCase("-passwordconfirmpassword")){
					confPassword = com.eg.EgCrypt.decrypt(tempValue);
					if(confPassword!=null && confPassword.length()>0 && confPassword.endsWith("~EG~")){
						confPassword = confPassword.substring(0,confPassword.indexOf("~EG~"));
					}
				}
		
			
			
				// Slots alternate name then value, and indexCount moves past both before the next
				// argument.
				params[indexCount] = name;
				if (name != null && name.equalsIgnoreCase("-password")) {
					params[++indexCount] = value;
				} else if (name != null && name.equalsIgnoreCase("-passwordconfirmpassword")) {
					params[++indexCount] = value;
				} else {
					System.out.println("ScpCfValidator args " + name + ":" + tempValue);
					params[++indexCount] = tempValue;
				}
				validationMsgs = new ArrayList();
				
				indexCount++;
			}	
			
			// An extra -egMeasHost pair with an empty value always ends the array.
			params[indexCount] = "-egMeasHost";
			params[++indexCount] = "";		
			System.out.println("ScpCfValidator args -egMeasHost: ");
			
		}
		
		
		scpCfAppBase = new ScpCfAppBase(params);	
		htRespMsgList = scpCfAppBase.checkValidation();		
		validate();		
		htRespMsgList = new Hashtable();
		validationErrorMap = new Hashtable();
		this.isFromManager = isFromManager;		

	}
	public void validate(){
		try{
			if(checkScpCFUrl()){	
				String msg="";		
				
				boolean isOrgRight=false;
				boolean isConnected=false;
				
				// Set by checkScpCFUrl; it is absent when the response table was empty.
				String ConnectivityErrorMsgNew = (String) validationErrorMap.get("ScpCf_Connectivity");

				String org_Guid = (String)htRespMsgList.get("org_Guid");
				if(org_Guid!=null&&org_Guid.length()>0){
					isOrgRight=true;
				}else{
					isOrgRight=false;
				}

				System.out.println("ScpCfValidator validationErrorMap: "+ validationErrorMap);
				System.out.println("ScpCfValidator ConnectivityErrorMsgNew: "+ ConnectivityErrorMsgNew);
				System.out.println("ScpCfValidator userid: "+ scpCfAppBase.user);

				
				// Only a message equal to "OK", ignoring case, counts as connected; anything else,
				// including null, is treated as not connected.
				if(ConnectivityErrorMsgNew!=null && ConnectivityErrorMsgNew.equalsIgnoreCase("OK")){
					isConnected=true;
					msg="OK";
				}else{
					if(ConnectivityErrorMsgNew!=null){
						 msg=ConnectivityErrorMsgNew;
						 if(ConnectivityErrorMsgNew.contains("Unauthorized") || ConnectivityErrorMsgNew.contains("Connection refused: connect")){
							 isConnected=false;
						 }else if(ConnectivityErrorMsgNew.contains("401")){
							 isConnected=false;
						 }else{
							 isConnected=false;
						 }		
					 }else{
						 isConnected=false;
					 }					
				}
			
				
					// Status lines use "$#$" between label and status, e.g. "Connectivity$#$OK".
					// When the organization resolved but the connection did not, none of these
					// branches match and no lines are added.
					if(isOrgRight && isConnected ){
						validationMsgs.add("User/Password$#"+"$OK");					
						validationMsgs.add("Organization Name$#"+"$OK");
						validationMsgs.add("Connectivity$#"+"$"+msg);
					}else if(!isOrgRight && !isConnected ){
						validationMsgs.add("User/Password$#"+"$Failed");
						validationMsgs.add("Organization Name$#"+"$NA");
						validationMsgs.add("Connectivity$#"+"$"+msg);
					}else if(!isOrgRight && isConnected ){
						validationMsgs.add("User/Password$#"+"$OK");
						validationMsgs.add("Organization Name$#"+"$Failed");
						validationMsgs.add("Connectivity$#"+"$"+"no such organization mapped for given credentials");
					}				
			}else{
				validationMsgs.add("User/Password$#"+"$Failed");
				validationMsgs.add("Organization Name$#"+"$NA");
				validationMsgs.add("Connectivity$#"+"$Failed");
			}
	
			if(isFromManager){
				return;
			}		 
			return;
	   }catch(Exception e){
		   return;
	  } 
	}
	/**
	 * Scans from the end of the original string, so each replacement leaves the earlier match
	 * positions valid: ("a-b-c", "-", "+") gives "a+b+c".
	 */
	protected String findAndReplaceString(String strMain, String strFind, String strReplace){
		 StringBuffer strBuf = new StringBuffer(strMain);
		 int lenOfFind = strFind.length(), lastIndex = strMain.length();
		 while((lastIndex = strMain.lastIndexOf(strFind, lastIndex-1)) > -1) { 
		      strBuf.replace(lastIndex, lastIndex + lenOfFind, strReplace);
		 }
		 return strBuf.toString();
	}
	/**
	 * Returns true unless an exception occurs. With an empty or null response table, no
	 * connectivity entry is written.
	 */
	public boolean checkScpCFUrl() {
		 try {
			  Hashtable validationErrorList = new Hashtable();
			 if(htRespMsgList!=null && htRespMsgList.size()>0){
				 validationErrorList = scpCfAppBase.validationErrorList;
				 String respMsg = ((String)htRespMsgList.get("ResponseMsg"));
				 
				 if(respMsg!=null && respMsg.equalsIgnoreCase("OK")){
					 validationErrorMap.put("ScpCf_Connectivity", "OK");
				 }else{
					 validationErrorMap.put("ScpCf_Connectivity", respMsg);
				 }
			 }
			 return true;
		 } catch(Exception e) {
			 String errorMsg = getStackTraceAsString(e);
			 validationErrorMap.put("ScpCf_Connectivity", errorMsg);

			 return false;
		 }
		}
	 
	 public ArrayList getValidationMsgs(){
	   System.out.println("validationMsgs : "+validationMsgs);
		 return validationMsgs;
	 } 
	 
	
	/**
	 * Builds the validator, which validates during construction, then prints the resulting
	 * messages.
	 */
	public static void main(String args[])  {
		   	
			try {
				
				ScpCfValidator validator = new ScpCfValidator(args,false); 
				validator.getValidationMsgs();
				
			} catch (Exception e) {			
				e.printStackTrace();
			}
			
		}

}
