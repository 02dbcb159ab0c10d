/*
 * Builds the shared setup for storage-array monitoring tests that call a command-line tool. The
 * constructor reads test parameters, applies defaults, and builds a command prefix holding the
 * host address and, unless saved credentials are used, the username and password. It also fills a
 * static table that maps short names to CLI object paths. getCLIData, removeStartsNumber and
 * getAttributeVale together turn the tool's "key = value" output into one value list per instance.
 * The remaining helpers map state strings and write timestamped messages to standard output and
 * the error log.
 */
import com.eg.EgTesterInfo;
import com.egurkha.util.EgUtilities;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * <p>Title: VNXeConfigBase.java</p>
 * <p>Description: This file will work as base file for configuration file</p>
 */
public class VNXeConfigBase extends GenericTest   {
	EgUtilities egu;
	protected static final double DEFAULT_MINUS_FIVE = -5;
	/**
	 * 1024^3 = 1073741824 bytes per GB; KB_TO_GB is 1024^2 = 1048576.
	 */
	protected static final double BYTES_TO_GB = (Math.pow(1024,3));
	protected static final double KB_TO_GB = (Math.pow(1024,2));
	protected static final double KB_TO_MB = 1024;
	protected static final double MICROSEC_TO_MILLISEC = 1000;
	protected final long SECONDS_TO_HOURS = 3600;
	/**
	 * Twelve-hour clock with an AM/PM marker, used by printOut for every timestamp.
	 */
	protected static String myDatePattern = "dd/MM/yy hh:mm:ss a";
	protected static SimpleDateFormat mySDF= new SimpleDateFormat(myDatePattern);	
	/**
	 * Field separator shared by all instances; it is filled once by the first constructor that
	 * finds it empty.
	 */
	protected static String fieldSep = new String("");
	/**
	 * Lock object that guards the one-time setup of fieldSep.
	 */
	protected static String sync0 = new String("x");	
	protected String spaIP = "";
	protected String username = "";
	protected String password = "";
	protected String cliPath = "";
	protected String sysOS= "";	
	protected String strTimeout="";
	/**
	 * Timeout in seconds; it stays 300 when the parameter is blank, "none" or not a number.
	 */
	protected long tmp_timeout =300;
	protected int egTestFreq =0;	
	/**
	 * Static, so every instance shares and refills one table of name-to-command-suffix entries.
	 */
	protected static final Hashtable VNXE_CMDS = new Hashtable(); 
	protected String vnxeVersion="1600";	
	/**
	 * Command prefix actually run; without the saved-user option it carries the plain password.
	 */
	protected String cmdPath = null;	
	/**
	 * Same prefix with the password masked, meant for printing and logs.
	 */
	protected String cmdPathDebug = null;
	protected int intervalCLI = 60;	
	protected int num_DD_Messages = 10;
	protected String systemName = " VNXe ";
	protected static final String DEBUG_COMPUTE_MEASURE_METHOD_NAME = "[debugComputeMeasures] :";
	protected static final String HYPHEN = "-";
	protected String strUseSaveUserOption = "false";
	protected boolean useSaveUserOption = false;
	
	/**
	 * VNXeConfigBase reads the test parameters and sets up the CLI command path
	 * @param args String[]
	 **/
    public VNXeConfigBase(String[] args){
		super(args);
        String methodName = methodNameTemplate("VNXeConfigBase");
		isNewDynamicInfoTest = true;
		needAgentlessDD = true;		
		fixedTestPeriod = true;
		egu = EgUtilities.createInstance(true);
		// The monitored host becomes the -d address in the command prefix.
		spaIP = targetHost;
		username = getValueForParam("username");
		password = getValueForParam("password");
		cliPath = getValueForParam("unisphere_cli_path");		
		strTimeout = getValueForParam("timeout");		
		vnxeVersion = getValueForParam("vnxe_Version");
		strUseSaveUserOption = getValueForParam("use_saveuser_option");
		
		// Blank or "none" input is normalised to the literal "none", which still goes into the -u
		// argument.
		if (username == null || username.equalsIgnoreCase("none") || username.trim().length() == 0){
			printOut(methodName + "Username is null or empty, asign default value : " + username);
			putErrorMessageToLogfile(methodName + "Username is null or empty, asign default value : " + username);
			username = "none";
		}
		
		if (password== null ||  password.equalsIgnoreCase("none") ||  password.trim().length() == 0){
			 password = "none";
			printOut(methodName + "Password is null or empty, asign default value : " + password);
			putErrorMessageToLogfile(methodName + "Password is null or empty, asign default value : " + password);
		}
		
		if (cliPath == null || cliPath.equalsIgnoreCase("none") || cliPath.trim().length() == 0){			
			printOut(methodName + "Unisphere path is null or empty : " + cliPath);
			putErrorMessageToLogfile(methodName + "Unisphere path is null or empty : " + cliPath);
			cliPath ="";
		}
		
		// Any version other than "1600" only changes the label printed in front of "Version"
		// below.
		if (vnxeVersion == null || vnxeVersion.equalsIgnoreCase("none") || vnxeVersion.trim().length() == 0){		 	
			 printOut(methodName+  "Storage version is null or empty, assign version 1600 : " + vnxeVersion);
			 putErrorMessageToLogfile(methodName+  "Storage version is null or empty, assign version 1600 : " + vnxeVersion);
			 vnxeVersion = "1600";
		} else {
			if(!vnxeVersion.equalsIgnoreCase("1600")){
				systemName = " Unity ";
			} 
		}
			
		if(strTimeout == null || strTimeout.trim().length() == 0 || strTimeout.equalsIgnoreCase("none")){		
		    tmp_timeout = 300;
	    } else {
			   // A negative or zero value parses without error and is kept as it is.
			   try {
				  tmp_timeout = Long.parseLong(strTimeout);	
				  
			   } catch (Exception e){					
					e.printStackTrace();
						tmp_timeout  = 300;
			   }
		}	

        if (spaIP == null){
        	spaIP = "";
        }
		
		// If the OS name is missing, the constructor returns here, so cmdPath stays null, the
		// save-user option stays false and the command table is not filled.
		sysOS= System.getProperty("os.name");     
		if ( sysOS == null){			
			putErrorMessageToLogfile(methodName+ "Operating System Name not Found");
			return;
		}
		
		printOut("Use Save user option (from user input) :" + strUseSaveUserOption , true);
		// Matching is partly case-sensitive: "Yes", "y" and "true" give true, but "TRUE" matches
		// no branch and keeps the default false, as does any other text such as "1".
		if(strUseSaveUserOption == null || strUseSaveUserOption.trim().length() == 0 || strUseSaveUserOption.equalsIgnoreCase("none") || strUseSaveUserOption.equalsIgnoreCase("null") ){
			useSaveUserOption = false;
			
		} else if(strUseSaveUserOption != null && strUseSaveUserOption.trim().length() > 0 && (!strUseSaveUserOption.equalsIgnoreCase("none") && !strUseSaveUserOption.equalsIgnoreCase("null") && (strUseSaveUserOption.equalsIgnoreCase("yes") ||strUseSaveUserOption.startsWith("y") || strUseSaveUserOption.startsWith("Y") || strUseSaveUserOption.startsWith("true") ) ) ){
			useSaveUserOption = true;
			
		} else if(strUseSaveUserOption != null && strUseSaveUserOption.trim().length() > 0 && (!strUseSaveUserOption.equalsIgnoreCase("none") && !strUseSaveUserOption.equalsIgnoreCase("null") && (strUseSaveUserOption.equalsIgnoreCase("no") ||strUseSaveUserOption.startsWith("n") ||strUseSaveUserOption.startsWith("N") || strUseSaveUserOption.startsWith("false")) )){
			useSaveUserOption = false;
		}
		
		// The OS name is upper-cased, so any name starting with "win" in any case picks the
		// Windows form with backslashes and a quoted executable.
		sysOS = sysOS.trim().toUpperCase();		
		if(sysOS.trim().startsWith("WIN")){			
			cliPath = cliPath.replace('/','\\');
			if (!cliPath.endsWith("\\") ){		
				cliPath = cliPath +"\\";
			}
				
			// With the saved-user option, no -u/-p is passed and the tool must supply stored
			// credentials itself.
			if(useSaveUserOption) {
				cmdPath = "\"" + cliPath + "uemcli\" -d " + spaIP ;			
				cmdPathDebug = "\"" + cliPath + "uemcli\" -d " + spaIP;	
				printOut(methodName + "Use Save user option  :"+  useSaveUserOption + ", Command line path for Windows OS  for : " + cmdPathDebug);
			} else {
				cmdPath = "\"" + cliPath + "uemcli\" -d " + spaIP + " -u " + username + " -p " + password ;			
				cmdPathDebug = "\"" + cliPath + "uemcli\" -d " + spaIP + " -u " + username + " -p **********" ;	
				printOut(methodName + "Use Save user option  :"+  useSaveUserOption + ", Command line path for Windows OS  for : " + cmdPathDebug);
			}
		}			
		else{
			cliPath = cliPath.replace('\\','/');
			if (!cliPath.endsWith("/") ){		
				cliPath = cliPath +"/";
			}
				
			if(useSaveUserOption) {		
				cmdPath = cliPath + "uemcli -d " + spaIP ;			
				cmdPathDebug = cliPath + "uemcli -d " + spaIP ;	
				printOut(methodName + "Use Save user option  :"+  useSaveUserOption + ", Command line path for Linux OS : " + cmdPathDebug);
			} else {
				cmdPath = cliPath +  "uemcli -d " + spaIP + " -u " + username + " -p " + password ;			
				cmdPathDebug = cliPath +  "uemcli -d " + spaIP + " -u " + username  + " -p ********** ";	
				printOut(methodName + "Use Save user option  :"+  useSaveUserOption + ", Command line path for Linux OS : " + cmdPathDebug);
			}
		}

		// Double-checked setup: the outer test skips locking once the field is set, and the inner
		// test stops a second thread from overwriting it after waiting on the lock.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
			    }
		   }
		}
		
		printOut(methodName + "Storage IP : " + spaIP);
		printOut(methodName + "Username : " + username);
		printOut(methodName + "Unisphere path : " + cliPath);
		printOut(methodName + "Timeout : " + tmp_timeout);
		printOut(methodName + systemName + "Version : " + vnxeVersion);		
		
		// Callers look up a suffix here by name and append it to cmdPath; each constructor re-puts
		// the same keys, so later puts only overwrite identical values.
		VNXE_CMDS.put("battery", "/env/bat show -detail");
		VNXE_CMDS.put("diskShow", "/env/disk show -detail");
	    VNXE_CMDS.put("dpe", "/env/dpe show -detail");	    
		VNXE_CMDS.put("ethernet", "/net/port/eth show -detail");
		VNXE_CMDS.put("fan", "/env/fan show -detail");
		VNXE_CMDS.put("fc", "/net/port/fc show -detail");
		VNXE_CMDS.put("host", "/remote/host show -detail");		
		VNXE_CMDS.put("initiator", "/remote/initiator show -detail");
		VNXE_CMDS.put("ioModule", "/env/iomodule show -detail");
		VNXE_CMDS.put("iscsi", "/net/iscsi/node show -detail");
		VNXE_CMDS.put("lun", "/stor/prov/luns/lun show -detail");
		VNXE_CMDS.put("memory", "/env/mm show -detail");
		VNXE_CMDS.put("powerSupply", "/env/ps show -detail");
		VNXE_CMDS.put("SAS", "/net/port/sas show -detail");
		VNXE_CMDS.put("SP", "/env/sp show -detail");
		VNXE_CMDS.put("SSD", "/env/ssd show -detail");
		VNXE_CMDS.put("storagePool", "/stor/config/pool show -detail");
		VNXE_CMDS.put("storageDG", "/stor/config/dg show -detail");
		VNXE_CMDS.put("VMFS", "/stor/prov/vmware/vmfs show -detail");
		VNXE_CMDS.put("VM", "/virt/vmw/vm show -detail");
		VNXE_CMDS.put("System", "/sys/general show -detail");
		VNXE_CMDS.put("SysInfo", "/sys/info show -detail");
		VNXE_CMDS.put("License", "/sys/lic show -detail");
		VNXE_CMDS.put("ESRS", "/sys/support/esrs show -detail");
		VNXE_CMDS.put("ManagementInterface", "/net/if show -detail");
		VNXE_CMDS.put("EXS", "/virt/vmw/esx show -detail");
		VNXE_CMDS.put("RemoteSystem", "/remote/sys show -detail");
		VNXE_CMDS.put("AlertSetting", "/event/alert/conf show -detail");
		
	}

	/**
	 * checkStateStr will set states to readable format according to the CLI Output
	 * @param status String
	 * @return String
	 **/ 	
	protected String checkStateStr(String status) {
		// Null or blank input gives "-", the same placeholder used for missing values elsewhere.
		String strDefault = "-";
		if (status == null || status.trim().length() == 0){
			return strDefault;
		}
		String str = "";
		// Matching ignores case, and any text not listed is returned unchanged, e.g. "OK BUT (7)"
		// becomes "Normal but needs attention" while "Removed" stays "Removed".
		if(status.equalsIgnoreCase("OK (5)")){
			str = "Normal";
		}else if(status.equalsIgnoreCase("OK BUT (7)")){
			str = "Normal but needs attention";
		}else if(status.equalsIgnoreCase("Unknown (0)")){
			str = "Unknown";
		}else if(status.equalsIgnoreCase("Degraded/Warning (10)")){
			str = "Degraded/Warning";
		}else if(status.equalsIgnoreCase("Minor failure (15)")){
			str = "Minor failure";
		}else if(status.equalsIgnoreCase("Major failure (20)")){
			str = "Major failure";
		}else if(status.equalsIgnoreCase("Critical failure (25)")){
			str = "Critical failure";
		}else if(status.equalsIgnoreCase("Non-recoverable error (30)")){
			str = "Non-recoverable error";
		}else{
			str = status;
		}
		return str;
	}
	
	
    /**
	 * Parses "key = value" CLI output lines into one value list per instance.
	 * A line whose key equals keys[0] starts a new instance.
	 * @param lines CLI output lines
	 * @param keys attribute keys, in list order
	 * @param measureName fixed table key, or null to key by the first value
	 * @return table of value lists, or null on error
	 */ 
	Hashtable getCLIData(ArrayList lines,String keys[], String measureName){
		String methodName = methodNameTemplate("getCLIData");
		Hashtable returnHashtable = new Hashtable();
		try{
			String line= null;
			if (lines ==null || lines.size()==0){
				return returnHashtable;
			}
			
			ArrayList instanceValue = null;
			String lineKey = null;
			
			// Example with keys {"ID","NAME"} and lines "1: ID = a", "Name = disk", "2: ID = b":
			// the first ID line opens ["a","-"], the Name line sets it to ["a","disk"], and the
			// second ID line stores it under "a" and opens ["b","-"], which is stored after the
			// loop.
			for (int i = 0; i < lines.size(); i++) {
				// Each element is turned into a string by concatenation, so a null element becomes
				// "null".
				String tmpline = ""+ lines.get(i);
				tmpline = removeStartsNumber(tmpline);
				line = tmpline.trim();
				printOut(methodName + "Line ----> " + line);
				// The key is taken from the upper-cased line, while the value comes from the
				// original line, so values keep their case.
				String upperLine = line.toUpperCase();
				
				// Lines without "=" are skipped.
				if( upperLine.indexOf("=") != -1 ) {
					lineKey =  upperLine.substring(0,upperLine.indexOf("=")).trim();
					for(int j = 0; j < keys.length; j++){						
						// Seeing the first key closes the current instance and starts a new list
						// of "-" defaults; on a match it happens in the j = 0 pass, which then
						// sets slot 0 and breaks.
						if( lineKey.equalsIgnoreCase(keys[0])) {						
							// An instance whose first value is still "-" is dropped. With a null
							// measureName a repeated first value overwrites the earlier entry;
							// with a fixed measureName every instance uses one key, so only the
							// last one stays.
							if(instanceValue!=null && instanceValue.size()>0 && !instanceValue.get(0).toString().equalsIgnoreCase("-")){
								if ( measureName == null ) {
									returnHashtable.put(instanceValue.get(0), instanceValue);
								} else {
									returnHashtable.put(measureName, instanceValue);
								}
							}
							instanceValue = setDefaultValueToList(keys.length);				
						}
						
						if( lineKey.equalsIgnoreCase(keys[j])) {							
							instanceValue.set(j,getAttributeVale(line));												
							break;
						}
					}
				}
			}
			
			// The last instance has no following key line to close it, so it is stored here.
			if(instanceValue!=null && instanceValue.size()>0 && !instanceValue.get(0).toString().equalsIgnoreCase("-") ){
				if ( measureName == null ) {
					returnHashtable.put(instanceValue.get(0), instanceValue);
				} else {
					returnHashtable.put(measureName, instanceValue);
				}
			}
		}catch(Exception e){
			// Any exception discards the partial table and returns null, unlike empty input, which
			// returns an empty table.
			printOutStackTrace(methodName + "Error in adding measure",e);
			return null;
		}
		
		return returnHashtable;
	}
	    
	/**
	 * Builds a list of the given size filled with "-"
	 * @param z list size
	 * @return ArrayList
	 */
	ArrayList setDefaultValueToList(int z) {
		// Each slot starts as "-" so that keys absent from the output still have a placeholder at
		// their index.
		ArrayList a = new ArrayList();
		for(int i=0;i<z;i++){
			a.add("-");
		}
		return a;
	}
	
	/**
	 * Returns the trimmed text after the first "=", or "-" if there is none
	 * @param val String
	 * @return String
	 */
	String getAttributeVale(String val) {
		  
		  if(val==null || val.trim().length() == 0){
			  return "-";
		  }		  
		  String value = "-";		
		  if(val.lastIndexOf("=") > -1){
				// Text is cut at the first "=", e.g. "Path = a=b" gives "a=b".
				value =  val.substring(val.indexOf("=")+1,val.length());
		  }
		  
		  // A value that is blank after the "=" becomes "-".
		  if(value.trim().length() == 0){
			   value = "-";
		  }
		  value = value.trim();
		  return value;
		}
	
	/**
	 * Removes the prefix up to the first ":" from the key part of a "key = value" line,
	 * example "1: name = item1" to " name = item1"
	 * @param line String
	 * @return String
	 */
	String removeStartsNumber(String line) {		
		if(line==null || line.trim().length() == 0){
			return line;
		}
		String str_start= "";
		String str_end= "";
		String resultStr= "";
		if( line.lastIndexOf("=") > -1) {
			// Only the key part before the first "=" is searched for ":", so a ":" inside the
			// value, such as a time, stays.
			str_start = line.substring(0,line.indexOf("="));
			if(str_start.indexOf(":") > -1) {
				str_start = str_start.substring(str_start.indexOf(":")+1,str_start.length());
				// The tail starts at the last "=", so the value is kept from that sign onward.
				str_end = line.substring(line.lastIndexOf("="),line.length());
				resultStr = str_start + str_end;
				line =resultStr;
			} 
		}
		return line;
  }

  /**
   * This method used for building customize string message 
   * with method name in square brackets on start
   * 
   * @param methodName
   * @return string
   */
  protected String methodNameTemplate(String methodName){
	  return "["+methodName+"] :";
  }
	
  public void printOut(String msg){
	  printOut( msg, true);
  }
	
  public void printOut(String msg, boolean addDate) {
	  if (addDate) {
		  // Nothing is printed when addDate is false.
		  System.out.println(" >> [ " + entity + " ] : [ " + reportingName + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + msg);
	  }
  }
  
  public void putErrorMessageToLogfile(String errMessage){
	  // All three log helpers write through logToErrorFile and differ only in their level prefix.
	  logToErrorFile("ERROR :", reportingName  + " : " + entity, errMessage);
  }
  
  public void putInfoMessageToLogfile(String infoMessage){
	  logToErrorFile("INFO :", reportingName  + " : " + entity, infoMessage);
  }
  
  public void putWarningMessageToLogfile(String warningMessage){
	  logToErrorFile("WARNING :", reportingName  + " : " + entity, warningMessage);
  }
	  
  public void printOutStackTrace(String msg, Exception e)
  {
    String methodName = "[StackTrace] :";
    String stackTrace = null;
    try
    {
      // Writes the full trace into a string so it can go to both outputs.
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      stackTrace = sw.toString();
      pw.close();
    }
    catch (Exception ex) {
      // If writing the trace fails, the exception's short text is used instead.
      stackTrace = e.toString();
    }
          
    printOut(methodName + msg + " :" + stackTrace);
    putErrorMessageToLogfile(methodName + msg + " :" + stackTrace);
      
  }
}
