/*
 * Measures disk space for Oracle archive-log or dump destinations, depending on whether entity is
 * OraRacArchAreaTest or OraRacDumpAreaTest. The constructor reads and normalizes the connection,
 * SSL and remote-execution parameters and builds either an XCmdGeneric for perfmon targets or a
 * RemoteCmdHelper for SSH or rexec targets. Each computeMeasures call takes the destination list
 * from configuration or, through getArea, from v$parameter. For each destination it sums the file
 * sizes (dir or ls -l) and reads the capacity of the volume holding it (eg_diskspace.vbs or df
 * -k). processWindowsOutput and processUnixOutput combine both into a measure row per destination
 * and keep each destination's previous size in prevHash, so growth can be worked out across calls;
 * -5 marks values that could not be obtained.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraRacArchAreaTest extends GenericTest {

    /**
     * Database login name; the constructor reads 'username', falls back to 'user', and turns null,
     * 'NULL' or 'none' into an empty string.
     */
    private String userName 		= "";
    private String userPasswd 		= "";
    private String oraSid 			= "";
    /**
     * Configured destination paths; the value 'none' makes computeMeasures query v$parameter for
     * the destinations instead.
     */
    private String archivefilepath 	= "";
    private String dumpfilepath 	= "";
    /**
     * Comma-separated destinations measured by the current call. It stays set between calls, so
     * calls that skip the query reuse the list from the last query.
     */
    public  String logFilePath 		= "";
    /**
     * Holders for the previous size in MB of the destination being processed; each is reset to -1
     * before the prevHash lookup, so -1 means there was no earlier sample.
     */
    private double prev_archUnix 		= -5;
    private double prev_archWin 		= -5;
    /**
     * Maps a destination name to its archive area size in MB from the last call. Both platform
     * paths share it and nothing clears it, so growth becomes available from the second call on.
     */
    private Hashtable prevHash 	= new Hashtable();
    private boolean isFirstTime = true;
    /**
     * Raw max_dump_file_size text from the last dump query; it stays empty when that query never
     * ran, and the dump measures then come out as -5.
     */
    private String maxDumpFileSize 	= "";
    /**
     * Bytes per block from db_block_size, used to convert a plain-number max_dump_file_size to MB.
     * It stays 0.0 until a query sets it, and a non-numeric value sets it to 1.0.
     */
    private double  dbBlockSize 		= 0.0;
    /**
     * Keeps the 'destination is not configured' notice to one write to the error file per instance
     * instead of one per call.
     */
    private boolean isArchMsgLogged = false;
    private int msgLogCounter = 0;
    private boolean isDataguardEnabled = false;
    /**
     * Count calls since the last destination query; computeMeasures uses them to rerun the query
     * only on every third call.
     */
    private int archiveLocationCounter = 0;
    private int dumpLocationCounter = 0; 
    private String    highSecureStr = "";
    /**
     * True unless high_security is 'no' or 'false'; it selects which RemoteCmdHelper constructor
     * is used.
     */
    private boolean  highSecure = true;
    /**
     * Remote command runner for perfmon targets; it stays null when the NetBIOS name lookup fails
     * in the constructor.
     */
    XCmdGeneric xcmdG = null;
    private String serviceName = "";
    /**
     * False when no service name is configured, in which case connections name the database by SID
     * instead.
     */
    private boolean service = true;
    private RemoteCmdHelper helper = null;
    private String isSSL              = "";
    
    private String trustStorePath     = "";   
    private String trustStoreType     = "";
    private String trustStorePassword = "";
    
    private boolean isSSLEnabled       = false; 
    final  String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final  SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    
    /**
     * Settings passed to the SSL overload of ConnectionManager.getOraClstrConn. getArea fills it
     * and it is kept between calls, so entries from an earlier call remain.
     */
    private Hashtable sslParametersHT = new Hashtable(); 
    
    /**
     * Reads and normalizes the test parameters, then prepares the remote command runner. 'NULL'
     * and 'none' in any case count as absent, and stored passwords go through EgCrypt.decrypt only
     * when present. On perfmon targets a missing NetBIOS name sets the error message and returns
     * early, leaving xcmdG null.
     */
    public OraRacArchAreaTest(String[] args){
    	super(args);
    	setMeasureCount(measureCount);
    	
        userName = getValueForParam("username");
        if(userName ==  null )
            userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        oraSid  = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        archivefilepath = getValueForParam("archivefilepath");
        dumpfilepath = getValueForParam("dumpfilepath");
        highSecureStr = getValueForParam("high_security");
        isSSL = getValueForParam("ssl");
        // ssl counts as on for true, yes, T or Y in any case; any other value, including a missing
        // one, leaves it off.
        if (
                (isSSL != null) &&
                (isSSL.equalsIgnoreCase("true") ||
                 isSSL.equalsIgnoreCase("yes")  || 
                 isSSL.equalsIgnoreCase("T")    || 
                 isSSL.equalsIgnoreCase("Y")
                ) 
            ) {
            isSSLEnabled = true;
        } else {
            isSSLEnabled = false;
        }

        trustStorePath     = getValueForParam("truststore_path");  
        if (trustStorePath == null ||
            trustStorePath.equalsIgnoreCase("NULL") ||
            trustStorePath.equalsIgnoreCase("none")
           ) {
            trustStorePath = "";
        }
        
        trustStoreType     = getValueForParam("truststore_type");     
        if (trustStoreType == null || 
            trustStoreType.equalsIgnoreCase("NULL") ||
            trustStoreType.equalsIgnoreCase("none")
           ) {
            trustStoreType = "";
        }
        
        trustStorePassword = getValueForParam("truststore_password");
        if (trustStorePassword == null ||
            trustStorePassword.equalsIgnoreCase("NULL") ||
            trustStorePassword.equalsIgnoreCase("none")
           ) {
            trustStorePassword = "";
        } else { 
            // Only a configured trust store password is decrypted. Absent values stay empty so
            // that getArea can test each for length zero.
            trustStorePassword = EgCrypt.decrypt(trustStorePassword); 
        }
        
        //username and password become empty strings instead of none or null
        if(userName == null || userName.equalsIgnoreCase("NULL") ||  userName.equalsIgnoreCase("none")){
            userName = "";
        }
        if(userPasswd != null && (!(userPasswd.equalsIgnoreCase("NULL"))) &&  (!(userPasswd.equalsIgnoreCase("none")))){
        	userPasswd = EgCrypt.decrypt(userPasswd);
        } else {
            userPasswd = "";
        }
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL") ||  oraSid.equalsIgnoreCase("none")){
            oraSid = "";
        }
        // An empty or 'none' service name turns service off, so getArea and ConnectionManager use
        // the SID instead.
        if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0){
		    service = false; 
		}
        // Only an explicit 'no' or 'false' lowers highSecure; a missing value keeps the default of
        // true.
        if(highSecureStr != null && (highSecureStr.equalsIgnoreCase("no") || 	highSecureStr.equalsIgnoreCase("false"))){
		 highSecure = false; 
		}
    	printOut(entity + " Archive file path : " + archivefilepath+" targetHost :"+ targetHost+" reportingName :"+ reportingName+" oraSid :"+ oraSid+" serviceName :"+serviceName);
    	printOut(entity + " Dump File Path : " + dumpfilepath+" targetHost :"+ targetHost+" reportingName :"+ reportingName+" oraSid :"+ oraSid+" serviceName :"+ serviceName);
    	
    	// One executor is built per mode: XCmdGeneric for perfmon and RemoteCmdHelper for SSH or
    	// rexec. computeMeasures picks its branch from the same flags, and SSH is chosen over
    	// rexec when both are set.
    	if(isPerfmon){
    		checkNbt();
    		if(nbtName == null){
    			errorMsg  	= entity + " "+"Failed to get the NETBios name for  "+targetHost;
    			setErrorMessage(errorMsg);
    	   		return;
    		}
    		xcmdG = new XCmdGeneric(nbtName);
    	}else if (isSSH || isRexec){
            String type = "";
            if(isSSH){
                type = "ssh";
            } else if(isRexec){
                type = "rexec";
            }
            if(highSecure){
               helper = new RemoteCmdHelper(type, targetHost,sshPort,aluser,alpassword,highSecure);
            } else {
               helper = new RemoteCmdHelper(type, targetHost,sshPort,aluser,alpassword);
            }
        }
    }
    
    /**
     * Writes a DEBUG line to standard output, stamped with the current time, reportingName and
     * entity.
     */
    public void printOut(String msg) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " +entity + " ] : [ "  + "DEBUG" + " ] : >> " + msg);
    }
    
    /**
     * Adds the measure rows for one call. It returns unless the target is agentless and checks the
     * SSH/rexec credentials. It then settles logFilePath for the entity and reports -5 when no
     * path is known. Otherwise it measures each destination on the perfmon branch or the SSH/rexec
     * branch.
     */
    public void computeMeasures(Hashtable measureTable){
    	
    	try{
	    	
    	// Only agentless monitoring is handled here; any other mode returns without adding
    	// measures.
    	if(meAgentless != true){
	    	return;
	    }
		printOut(entity + " Entered into Agentless :" + meAgentless +" targetHost :"+ targetHost+" reportingName :"+ reportingName);
		printOut (entity  + " ispermon : " + isPerfmon + " targetHost :" + targetHost + " reportingName :" + reportingName);
		
		// For SSH or rexec, when both aluser and alpassword are none, the call writes an
		// error-file entry and ends with no measures.
		if ((isSSH||isRexec) && (aluser.equalsIgnoreCase("NONE") && alpassword.equalsIgnoreCase("none"))){
			errorMsg  	= entity + " is configured in Agentless and os/aluser can't  be NONE for "+targetHost+" reportingName :"+ reportingName;
			logToErrorFile("ERROR :",entity,errorMsg);
            return; 
        }
       	// The archive query returns every log_archive_dest* parameter except the
       	// log_archive_dest_state* ones. The dump query returns the three dump directories plus
       	// max_dump_file_size and db_block_size, which getArea stores as fields instead of treating
       	// them as paths.
       	String archiveQuery = "select name, value from v$parameter where name like 'log_archive_dest%' and name not like 'log_archive_dest_state%'";
        String dumpQuery    = "select name, value from v$parameter where name in ('background_dump_dest','user_dump_dest','core_dump_dest','max_dump_file_size','db_block_size')";		
        
		if("OraRacArchAreaTest".equalsIgnoreCase(entity)){
			// A configured path of 'none' means the destinations are queried. The constructor
			// already turns a 'none' user name into an empty string, so the user-name checks here
			// pass for any value that reaches them.
			if(archivefilepath.equalsIgnoreCase("none") && userName != null && ! userName.equalsIgnoreCase("none")){
					printOut(entity  + " Query for path : " + archiveQuery+" targetHost :"+ targetHost + " reportingName :" +reportingName);
					printOut(entity +" archiveLocationCounter: "+archiveLocationCounter+" targetHost :"+ targetHost + " reportingName :" +reportingName);
					// Query cycle: the first call queries (counter 0), and the counter then moves
					// through 1, 2 and 3. At 3 the query runs again and the counter restarts at 1,
					// so calls 1, 4 and 7 query and the calls between them reuse logFilePath.
					if(archiveLocationCounter == 0 || archiveLocationCounter > 2){
						logFilePath = getArea(archiveQuery); 
						printOut(entity  + " File Path  from query ======>" + logFilePath);
						archiveLocationCounter = 0;
					}
					archiveLocationCounter++;
			}else{
					// A configured path takes precedence over the query and is used on every call.
					logFilePath = archivefilepath;
					printOut(entity  + " File Path got from Config page ======>" + logFilePath+" targetHost :"+ targetHost + " reportingName :" +reportingName);
					isFirstTime = false;
			}
		
		}
		// The dump entity follows the same flow with its own counter; only this query sets
		// maxDumpFileSize and dbBlockSize.
		if("OraRacDumpAreaTest".equalsIgnoreCase(entity)){
			//getting path & MaxdumpFileSize 
			if(dumpfilepath.equalsIgnoreCase("none") && userName != null && ! userName.equalsIgnoreCase("none")){
					printOut(entity +" Query for path : "  + dumpQuery+" targetHost :"+ targetHost + " reportingName :" +reportingName);
					if(dumpLocationCounter == 0 || dumpLocationCounter > 2){
						logFilePath = getArea(dumpQuery);
						printOut(entity +" File Path  from query ======>"  + logFilePath);
						dumpLocationCounter = 0;
					}	
					dumpLocationCounter++;
					
			}else{
					logFilePath = dumpfilepath;
					printOut(entity+" File Path got from Config page ======>"  + logFilePath+" targetHost :"+ targetHost + " reportingName :" +reportingName);
					isFirstTime = false;
			}
		}
		// getArea returns null on connection failure and an empty string when no destination has a
		// value. Both lead here to a single row of six -5 values added without a destination name,
		// and the notice is written only the first time.
		if(logFilePath == null || logFilePath.trim().length() == 0 ){
			if( !isArchMsgLogged ){
				if( "OraRacDumpAreaTest".equalsIgnoreCase(entity) ){
					logToErrorFile("INFO", "OraRacDumpAreaTest - Dump destination is not configured : ","targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid+" serviceName :"+ serviceName);
				}
				if( "OraRacArchAreaTest".equalsIgnoreCase(entity) ){
					logToErrorFile("INFO", "OraRacArchAreaTest - Archive destination  is not configured : " ,"targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid+" serviceName :"+ serviceName);
				}
				isArchMsgLogged = true;
			}
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(-5)); //Archive File system Size(Mb)
	    	measureList.add(new Double(-5));	  //Archive File system Used Area(Mb)
            measureList.add(new Double(-5));		//Archive File system Used Prcnt
            measureList.add(new Double(-5));	  //Archive File system Free Area(Mb)
    	    measureList.add(new Double(-5));		//Archive File system Free Prcnt
    	    measureList.add(new Double(-5));		//Growth(Mb/hr)
    	    addNewMeasure(measureList);
    	    return;
        }
		   // a comma separated logFilePath holds several destinations; each one is measured on its own
		   String  fileName = "";
		   long totalFileSize = 0L ;
		   
  // Perfmon (Windows) targets: each destination gets a dir listing for its file sizes and a run of
  // eg_diskspace.vbs for the drive capacities.
  if(isPerfmon == true){
	  
	  printOut(entity + " Entered into agentless and perfmon ...."+isPerfmon);
	  // A comma means several destinations. A single path goes to the else branch below, which
	  // does the same work once with the path untrimmed.
	  if(logFilePath.indexOf(",") > -1){
	  	  printOut(entity + " Entered into multi path ....logFilePath:: "+logFilePath);
		    StringTokenizer filePathTokens =  new StringTokenizer(logFilePath,",");
		    int sizeOfLogFileList = filePathTokens.countTokens();
		    
		    printOut(" Count token  : "+ sizeOfLogFileList);
		    if(sizeOfLogFileList > 0){
		    	 for(int index1 = 0; index1 < sizeOfLogFileList; index1++){
		    	 fileName = filePathTokens.nextToken().trim();
		    	 int flag = 0 ;
		    	 printOut("["+entity+"]   logFileName ===> :"+fileName);
		    	 // A leading '+' marks an ASM disk group. Such a path has no ':', so
		    	 // processWindowsOutput adds nothing for it. The -5 row added afterwards, with
		    	 // nine values for the dump entity and six otherwise, is what gets recorded, and
		    	 // the error file points to the ASM disk space test.
		    	 if(fileName != null && fileName.length() > 0 && fileName.startsWith("+")){
					 flag = 1;
				  }
		    	 // Quoting lets dir accept paths that contain spaces. The first element of the
		    	 // result, when present, is the list of output lines handed to
		    	 // getLgFileSizefrWindows.
		    	 String  cmd = ("dir \""+fileName +"\"");
		           ArrayList a = xcmdG.executeRemoteCommand(cmd) ;
		            printOut(entity + " fileSizeList :"+a);
		     		// A result with fewer than two elements is logged as a failed run, but
		     		// processing goes on. A null first element makes fileSizeList null, and a null
		     		// or empty list gives a size of 0.
		     		if (a == null || a.size() < 2){
		     		    errorMsg = new String("[" + entity + "] could not be executed");
		                logToErrorFile("Info :",entity," fileSizeCmd:: " + cmd +  errorMsg);
		     		}
		     		ArrayList fileSizeList = new ArrayList();
		     		if(a != null && a.size() > 0){
		     			fileSizeList = (ArrayList) a.get(0);
		     			if(fileSizeList	== null){
		     				errorMsg = new String("[" + entity + "] could not be executed");
		    				logToErrorFile("Info :",entity," fileSizeList:: " +  fileSizeList +  errorMsg);
		     			}
		     		}
		     		   
		     		long logFileSize = getLgFileSizefrWindows(fileSizeList) ;
		     		printOut(entity + " logFileSize :"+logFileSize);
		        	// The drive letter is the text before the first ':'. For example, "D:\arch"
		        	// gives "D". A path without ':', such as an ASM disk group, gives an empty
		        	// drive that matches no line.
		        	String logFileDrive = fileName.indexOf(":") > -1 ? fileName.substring(0,fileName.indexOf(":")) : "";
		        	printOut(entity + " logFileDrive :"+logFileDrive);
		        
		            // The script runs once per destination. Its first result element holds lines
		            // that processWindowsOutput splits on ':' into drive, total, free, used and
		            // percent.
		            cmd = "cmd /c cscript.exe " +
						EgMainAgent.strCScriptOptionalParamters + " " +
						EgInstallInfo.getInstallDir() + "/lib/eg_diskspace.vbs";
					ArrayList out = new ArrayList();
					printOut(entity + " cmd : "+cmd);
					ArrayList a1 = xcmdG.executeRemoteCommand(cmd) ;
					printOut("["+entity+"] ====>   a :"+a1);
					if(debug){ 
						printOut("["+entity+"] ====>   a :"+a1); 
					}
					if (a1 == null || a1.size() < 2){
						errorMsg = new String("[" + entity + "] could not be executed");
		                logToErrorFile("Info :",entity," cmd:: " + cmd +  errorMsg);
					}
					// out starts as an empty list, so a failed run reaches processWindowsOutput as
					// no lines. A null first element still passes null, and processWindowsOutput
					// returns at once on null.
					if(a1 != null && a1.size() > 0){
						out = (ArrayList) a1.get(0);
						if(out	== null){
			     	       errorMsg = new String("[" + entity + "] could not be executed");
						   logToErrorFile("Info :",entity," cmd ::" + cmd + " out:: " +  out +  errorMsg);
						}
					}
					
		     		processWindowsOutput(out, logFileDrive, fileName, logFileSize) ;
		     		if(flag != 0){
		     			if( "OraRacDumpAreaTest".equalsIgnoreCase(entity) ){	     			
			     			logToErrorFile("INFO  :", entity, " Dump destination "+fileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
			     		}
		     			if( "OraRacArchAreaTest".equalsIgnoreCase(entity) ){
			     		logToErrorFile("INFO  :", entity, " Archive destination "+fileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
		     			}
		     			ArrayList measureList = new ArrayList();
		     			measureList.add(new Double(-5)); //Archive File system Size(Mb)
		            	measureList.add(new Double(-5));	  //Archive File system Used Area(Mb)
		                measureList.add(new Double(-5));		//Archive File system Used Prcnt
	                    measureList.add(new Double(-5));	  //Archive File system Free Area(Mb)
	            	   measureList.add(new Double(-5));		//Archive File system Free Prcnt
	            	   measureList.add(new Double(-5));		//Growth(Mb/hr)
	            	   if("OraRacDumpAreaTest".equalsIgnoreCase(entity)){
	            		   measureList.add(new Double(-5));
	            		   measureList.add(new Double(-5));
	            		   measureList.add(new Double(-5));
	            	   }
	            	   addNewMeasure(fileName, measureList);
	            	   printOut("LogFile Name======>"+fileName);
		     		}
		     		
		    	 }
		    }
			  
		    
	  }else{
		  
		  // Same steps as one pass of the loop above, but logFilePath is used untrimmed for the
		  // commands, the drive and the measure key.
		  printOut(entity + " Entered into agentless is permon and single file path ...."+isPerfmon);
		  int flag = 0 ;
		  if(logFilePath != null && logFilePath.length() > 0 && logFilePath.startsWith("+") ){
			  flag = 1;
		  }
	 fileName = logFilePath;
	 printOut(entity + " One log file only");
	String  cmd = ("dir \""+fileName +"\"");
	printOut(entity + " fileSizeCmd ::"+cmd);
	ArrayList a2 = xcmdG.executeRemoteCommand(cmd) ;
	printOut(entity + " outlist :"+a2);
	if (a2 == null || a2.size() < 2){
	    errorMsg = new String("[" + entity + "] could not be executed");
	    logToErrorFile("Info :",entity," fileSizeCmd:: " + cmd +  errorMsg);
	}
	ArrayList fileSizeList = new ArrayList();
	if(a2 != null && a2.size() > 0){
		fileSizeList = (ArrayList) a2.get(0);
		if(fileSizeList	== null){
			errorMsg = new String("[" + entity + "] could not be executed");
			logToErrorFile("Info :",entity," fileSizeList:: " +  fileSizeList +  errorMsg);
		}
	}
		   
	long logFileSize = getLgFileSizefrWindows(fileSizeList) ;
	printOut(entity + " logFileSize :"+logFileSize);
	String logFileDrive = fileName.indexOf(":") > -1 ? fileName.substring(0,fileName.indexOf(":")) : "";
	printOut(entity + " logFileFrive : "+ logFileDrive);
	
	cmd = "cmd /c cscript.exe " +
		EgMainAgent.strCScriptOptionalParamters + " " +
		EgInstallInfo.getInstallDir() + "/lib/eg_diskspace.vbs";
	ArrayList out = new ArrayList();
	printOut(entity + " cmd : "+cmd);
	ArrayList a1 = xcmdG.executeRemoteCommand(cmd) ;

	printOut(entity + " Array a : "+a1);
    if (a1 == null || a1.size() < 2){
		errorMsg = new String("[" + entity + "] could not be executed");
        logToErrorFile("Info :",entity," a:: " + a1 +  errorMsg);
	}
	if(a1 != null && a1.size() > 0){
		out = (ArrayList) a1.get(0);
		printOut(" Array out : "+out);
	     if(out	== null){
	          errorMsg = new String("[" + entity + "] could not be executed");
			  logToErrorFile("Info :",entity," cmd ::" + cmd + " out:: " +  out +  errorMsg);
		 }
	}
	
	
	
		processWindowsOutput(out, logFileDrive, fileName, logFileSize) ;
		if(flag != 0){
			if( "OraRacDumpAreaTest".equalsIgnoreCase(entity) ){	     			
     			logToErrorFile("INFO  :", entity, " Dump destination "+fileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
     		}
			if( "OraRacArchAreaTest".equalsIgnoreCase(entity) ){
     		logToErrorFile("INFO  :", entity, " Archive destination "+fileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
			}
			ArrayList measureList = new ArrayList();
			measureList.add(new Double(-5)); //Archive File system Size(Mb)
        	measureList.add(new Double(-5));	  //Archive File system Used Area(Mb)
            measureList.add(new Double(-5));		//Archive File system Used Prcnt
            measureList.add(new Double(-5));	  //Archive File system Free Area(Mb)
    	   measureList.add(new Double(-5));		//Archive File system Free Prcnt
    	   measureList.add(new Double(-5));		//Growth(Mb/hr)
    	   printOut("["+this.getClass().getName()+"]"+"[file does not exist]-MEASURELIST==>"+measureList);
    	   if("OraRacDumpAreaTest".equalsIgnoreCase(entity)){
    		   measureList.add(new Double(-5));
    		   measureList.add(new Double(-5));
    		   measureList.add(new Double(-5));
    	   }
    	   addNewMeasure(logFilePath, measureList);
    	   
		}
  }
	
  }else if(isSSH == true || isRexec == true){
	  printOut(entity + " Entered into linux part logFilePath .........."+logFilePath);
	  
	  if(logFilePath != null && logFilePath.trim().length() != 0 ){
		  if(logFilePath.indexOf(",") > -1){
			  printOut(entity + " Entered into multi path block logFilePath .........."+logFilePath);
			  
			  StringTokenizer tokenLogFile =  new StringTokenizer(logFilePath, ","); 
			  int  Front_tokensize = tokenLogFile.countTokens();
		 	  if(Front_tokensize > 0){
		 		  for(int index1 = 0; index1 < Front_tokensize; index1++ ){
		 			  // The token is not trimmed here, so a space after a comma stays in fileName,
		 			  // in logFileDrive and in the measure key, while the shell commands use the
		 			  // trimmed form.
		 			  fileName = tokenLogFile.nextToken();
		 			 int flag = 0 ;
		 			 printOut("["+entity+"]   logFileName ===> :"+fileName);
		 			 if(fileName != null && fileName.length() > 0 && fileName.startsWith("+")){
		 				flag = 1;
		 			 }
		 			 ArrayList outData = new ArrayList();
		 			 long logFileSize = 0L ;
		 			 String logFileDrive = "";
		 			// shellQuote passes the path to the shell as one literal word, so spaces or
		 			// quotes in it do not split or end the command.
		 			String dfCmd = "ls -l "+shellQuote(fileName.trim());  
		 			ArrayList a1 = helper.execCommand(dfCmd);
		 			
		 			if(a1 == null){
		 				errorMsg = new String("[unix]["+ entity + "] could not be executed");
		 			    logToErrorFile("Info :",entity," cmdToExec ::" + dfCmd + " outData:: " +  a1 + errorMsg);
		 			}
		 		
		 				printOut(entity +" outData :" + a1);
		 			long logfileSize = getLgfileSizefrLinux(a1);
		 			// logFileDrive is the first '/'-separated segment, so '/u01/arch' gives 'u01',
		 			// and processUnixOutput matches mount points against it. A path made only of
		 			// slashes has no segment and throws into the outer catch.
		 			logFileDrive = new StringTokenizer(fileName, "/").nextToken();
		 			
		 			printOut("Test==>   :"+entity +"  logFileDrive   :"+logFileDrive);
		 			printOut("Test==>   :"+entity +"  logFileName   :"+fileName);
		         	printOut("Test==>   :"+entity +"  logFileSize   :"+logfileSize);
		            outData = new ArrayList();
		            dfCmd = new String("df -k "+shellQuote(fileName.trim()));
		            a1 = helper.execCommand(dfCmd);
		 		 				
		 			 if(a1 == null){
		 				 errorMsg  = new String("[unix]["+ entity + "] could not be executed");
		 			     logToErrorFile("Info :",entity," pathcmd ::" + dfCmd + " outData1:: " +  a1 + errorMsg);
		 			 }
		 			outData = new ArrayList();
		 			// getActualResultsOnUnix turns the df -k lines into
		 			// mount#total#used#free#percent records in MB. A failed command (null) gives
		 			// an empty list and therefore no row.
		 			ArrayList ary = getActualResultsOnUnix(a1) ;
		 			processUnixOutput(ary, logFileDrive, fileName, logfileSize);
		 			// For an ASM path, ls and df still run and any row they yield is added first;
		 			// the -5 row is then added under the same name.
		 			if(flag != 0){
		 				if( "OraRacDumpAreaTest".equalsIgnoreCase(entity) ){	     			
			     			logToErrorFile("INFO  :", entity, " Dump destination "+fileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
			     		}
		     			if( "OraRacArchAreaTest".equalsIgnoreCase(entity) ){
				     		logToErrorFile("INFO  :", entity, " Archive destination "+fileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
		     			}
		 				 ArrayList measureList = new ArrayList();
		 				 measureList.add(new Double(-5)); //Archive File system Size(Mb)
		             	 measureList.add(new Double(-5));	  //Archive File system Used Area(Mb)
		                 measureList.add(new Double(-5));		//Archive File system Used Prcnt
	                     measureList.add(new Double(-5));	  //Archive File system Free Area(Mb)
	            	   measureList.add(new Double(-5));		//Archive File system Free Prcnt
        	   	measureList.add(new Double(-5));		//Growth(Mb/hr)
  	    		  printOut("["+this.getClass().getName()+"]"+"[file does not exist[processUnixOutput()]]-MEASURELIST==>"+measureList);

 	    		  if("OraRacDumpAreaTest".equalsIgnoreCase(entity)){
 	    			   measureList.add(new Double(-5));
 	    			  	measureList.add(new Double(-5));
 	    			    measureList.add(new Double(-5));
 	    			}
 	    			addNewMeasure(fileName, measureList);
 				}
		 		}
		 	  }
		  }else{
			  printOut("Test===> "+entity +" "+ "single file path the file exist   "+logFilePath);
				int flag = 0 ;
				 if(logFilePath != null && logFilePath.length() > 0 && logFilePath.startsWith("+") ){
					 flag = 1;
				 }
				 ArrayList outData = new ArrayList();
					long logfileSize = 0L ;
					String logFileDrive = "";
					
					String dfCmd = new String("ls -l " + shellQuote(logFilePath.trim()));
				 // In the single-path case the drive is taken before any command runs, from the
				 // untrimmed path.
				 logFileDrive = new StringTokenizer(logFilePath, "/").nextToken();
		         ArrayList a1 = helper.execCommand(dfCmd);
					if(a1 == null){
						errorMsg = new String("[unix]["+ entity + "] could not be executed");
				        logToErrorFile("Info :",entity," cmdToExec ::" + dfCmd + " outData:: " +  a1 + errorMsg);
					}
					printOut(entity +" outData :" + a1);
					
					logfileSize = getLgfileSizefrLinux(a1);
					outData = new ArrayList();
					dfCmd = "df -k " + shellQuote(logFilePath.trim());
			    a1 = helper.execCommand(dfCmd);
			
				 if(a1 == null){
					 errorMsg = new String("[unix]["+ entity + "] could not be executed");
				     logToErrorFile("Info :",entity," pathcmd ::" + dfCmd + " outData1:: " +  a1 + errorMsg);
				 }
				outData = new ArrayList();
				ArrayList ary = getActualResultsOnUnix(a1);
					
					processUnixOutput(ary, logFileDrive, logFilePath, logfileSize);
					if(flag !=  0){
						if( "OraRacDumpAreaTest".equalsIgnoreCase(entity) ){	     			
			     			logToErrorFile("INFO  :", entity, " Dump destination "+logFilePath+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
			     		}
		     			if( "OraRacArchAreaTest".equalsIgnoreCase(entity) ){
				     		logToErrorFile("INFO  :", entity, " Archive destination "+logFilePath+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid);
		     			}
						printOut("Test===> "+entity +"  "+ "single file path"+" The file doesnot exist   ");
						ArrayList measureList = new ArrayList();
						measureList.add(new Double(-5)); //Archive File system Size(Mb)
		             	measureList.add(new Double(-5));	  //Archive File system Used Area(Mb)
		                measureList.add(new Double(-5));		//Archive File system Used Prcnt
	                    measureList.add(new Double(-5));	  //Archive File system Free Area(Mb)
	            	   measureList.add(new Double(-5));		//Archive File system Free Prcnt
        	   	measureList.add(new Double(-5));		//Growth(Mb/hr)
  	    		   if("OraRacDumpAreaTest".equalsIgnoreCase(entity)){
  	    			   measureList.add(new Double(-5));
  	    			   measureList.add(new Double(-5));
  	    			   measureList.add(new Double(-5));
  	    			}
  	    		addNewMeasure(logFilePath, measureList);
			  	 }
					 
		  	}
		  }else{
		  if( !isArchMsgLogged){
					if( "OraRacDumpAreaTest".equalsIgnoreCase(entity) ){
					logToErrorFile("INFO", "OraRacDumpAreaTest - Dump destination is not configured : ",targetHost);
				}
					if( "OraRacArchAreaTest".equalsIgnoreCase(entity) ){
		  	logToErrorFile("INFO", "OraRacArchAreaTest - Archive destination  is not configured : " ,targetHost);
		  	}
		  isArchMsgLogged = true;
			}
		  ArrayList measureList = new ArrayList();
		  measureList.add(new Double(-5)); //Archive Area Size(Mb)
		  measureList.add(new Double(-5)); //Archive Area Used Area(Mb)
		  measureList.add(new Double(-5)); //Archive Area Used Prcnt
		  measureList.add(new Double(-5)); //Archive Area Free Area(Mb)
		  measureList.add(new Double(-5)); //Archive Area Free Prcnt
		  measureList.add(new Double(-5)); //Archive Growth(Mb/hr)
		  addNewMeasure(measureList);
		  
		  }
	  }
	  }catch(Exception e){
	    	printOut("Exception Occured in [" +this.getClass().getName()+"].computeMeasures():"+e.toString());
	    	e.printStackTrace();
	    	logToErrorFile("Error  :" , entity+" ComputeMeasures() exception while uploading targetHost:"+ targetHost+" reportingName :"+ reportingName+" Port :"+ portNo+" SID :"+oraSid+" serviceName :"+ serviceName,e.toString());
	   }
	}
    
    /**
     * Sums the file sizes from "dir" output. Lines marked <DIR> are skipped. Only lines of four
     * or five tokens (date, time, an AM/PM column where the listing has one, size, name) whose
     * time has a ':' count, so the File(s) and Dir(s) totals are left out. The size may have
     * thousands separators: "1,234,567" counts as 1234567 and "512" as 512. Lines of more
     * tokens, as names containing spaces give, are ignored.
     */
    private long getLgFileSizefrWindows(ArrayList fileSizeList) {
   	    long logFileSize = 0L ;
   	    
    	try{
	    	if(fileSizeList == null || fileSizeList.size() == 0 ){
	    		return logFileSize;
	    	}
	    	printOut(entity + " logFileList ::"+ fileSizeList);
	    	
	    	for(int index = 0; index < fileSizeList.size(); index++ ){
	    		printOut(" i ::"+index);
	    		String lines = (String) fileSizeList.get(index);
	    		
	    		printOut(entity +" lines ::"+lines);
	    		if(lines != null && lines.indexOf("<DIR>") > -1){
	    			continue;
	    		}	
	    		StringTokenizer st = new StringTokenizer(lines) ;
				int i = st.countTokens();
				long fileSize = 0L ;
				if(i == 4 || i == 5){
					String date  = st.nextToken();
					String time  = st.nextToken();
					String size1 = st.nextToken();
					if(i == 5 && (size1.equalsIgnoreCase("AM") || size1.equalsIgnoreCase("PM")))
						size1 = st.nextToken();
					if(time.indexOf(":") > -1 && size1.matches("[0-9,]+")){
						String s1 = size1.replace(",", "");
						fileSize = StringToLong(s1);
					}
					
					logFileSize = logFileSize + fileSize ;
			        }
		     }
	    	printOut(entity + " totalFileSize :"+logFileSize);
	    	
    	}catch(Exception e){
    		// An exception in the loop, such as a number too long for a long, stops the summing;
    		// the method still returns the total reached so far.
    		e.printStackTrace();
    	}
    	return logFileSize;
   }
    
    
  /**
   * Sums the fifth column of ls -l lines that contain '-r' and have at least eight tokens;
   * '-rw-r----- 1 oracle dba 1048576 <month> <day> <time> a.arc' adds 1048576. The 'total' line of
   * a directory listing has no '-r' and is skipped. A null or empty list gives 0, and a
   * non-numeric fifth token throws out to the caller.
   */
  private long getLgfileSizefrLinux(ArrayList a1) {
	  
	    long fileSize = 0L ;
	  String name   = "";
	  long  totalFileSize = 0L;
	  
	  if(a1 != null && a1.size() > 0){
		  for(int i = 0; i< a1.size(); i++){
			  fileSize  = 0L ;
			  String lines = (String) a1.get(i);
			  if(lines != null && lines.trim().length() > 0 && lines.indexOf("-r") > -1){
				  StringTokenizer filePath = new StringTokenizer(lines);
				  int no_of_token = filePath.countTokens();
				  if(no_of_token >= 8){
					 String perms = filePath.nextToken();
					 String Min   = filePath.nextToken();
					 String user  = filePath.nextToken();
					 String group = filePath.nextToken();
					 String size  = filePath.nextToken();
					 
					 if(size != null && size.trim().length() > 0 ){
						 fileSize = StringToLong(size) ; 
					 }
					 
					 totalFileSize = totalFileSize + fileSize ; 
				  }
			  }
		  }
	  }
	  printOut(entity + " totalFileSize :"+totalFileSize);
	  return totalFileSize;
  }
    
    
    /**
     * Null or blank input gives 0.0. Any other input goes to Double.parseDouble, which throws
     * NumberFormatException on text that is not a number.
     */
    private double StringToDouble(String value)
    {
      double i = 0.0;
      if ((value != null) && (value.trim().length() > 0)) {
        i = Double.parseDouble(value);
      }
      return i;
    }
    /**
     * Wraps value in single quotes and turns each embedded quote into '\'' (close, escaped quote,
     * reopen), so a'b becomes 'a'\''b' and the shell sees one literal word.
     */
    private static String shellQuote(String value)
    {
      return "'" + value.replace("'", "'\\''") + "'";
    }
    /**
     * Null or blank input gives 0. The blank test trims but the parse does not, so ' 12' throws
     * NumberFormatException while '12' gives 12.
     */
    private long StringToLong(String value)
    {
      long i = 0L;
      if ((value != null) && (value.trim().length() > 0)) {
        i = Long.parseLong(value);
      }
      return i;
    }
    /**
     * Runs qry against the database and returns the destination values joined by commas; rows
     * LOCATION=/u01/arch and /u02/arch give '/u01/arch,/u02/arch'. Rows named db_block_size and
     * max_dump_file_size update fields instead. It returns null when no connection is made or
     * anything throws, and an empty string when no row contributes.
     */
    private String getArea(String qry){
		   Connection dbConn = null;
    	   Statement stmt   = null;
    	   ResultSet logRset = null;
    	   String retString = null;
    	   printOut(entity  + " getArea()  query :::"+qry+"targetHost:"+ this.targetHost+" reportingName :"+ reportingName+" Port :"+ this.portNo+" SID :"+ this.oraSid+" serviceName :"+this.serviceName);
		   try
		   {
			   // The SSL parameters are filled only when trust store path, type and password are
			   // all given. The URL names SERVICE_NAME when a service is configured and SID
			   // otherwise. With SSL on but details missing, the SSL connection call still runs
			   // with whatever the table already held, which is empty on the first call.
			   if (isSSLEnabled) {
                   printOut("SSL enabled");
                   if ( 
                        (trustStorePath.trim().length() > 0) && 
                        (trustStoreType.trim().length() > 0) &&
                        (trustStorePassword.trim().length() > 0)
                      ) {
                       String protocol = "tcps";
                       String host = targetHost;
                       String port = portNo;
                       String sid = "";
                       String serviceName = "";
                       String urlWithSSL = "";
                       
                       if (service) {
                           serviceName = this.serviceName;
                           urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")"+ "(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
                       } else {
                           sid = this.oraSid;
                           urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")" + "(PORT=" + port + "))(CONNECT_DATA=(SID=" + sid + ")))";
                       }
                       sslParametersHT.put("isSSLEnabled", "True");
                       sslParametersHT.put("urlWithSSL", urlWithSSL);
                       sslParametersHT.put("trustStorePath", trustStorePath);
                       sslParametersHT.put("trustStoreType", trustStoreType);
                       sslParametersHT.put("trustStorePassword", trustStorePassword);
                       sslParametersHT.put("egReportName", reportingName);
                       sslParametersHT.put("eGTestName", entity);
                   } else {
                       printOut("Please provide valid key store details");
                   }
                   
               } else{
            	   printOut("SSL is not enabled");
               }

			   if (isSSLEnabled) {
                   dbConn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid,service, this.serviceName, userName, userPasswd,debug, sslParametersHT);  
               } else {
                   dbConn = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid,service, this.serviceName, userName, userPasswd,debug);   
               }
                
			   
			   // A null connection is logged and the method returns null, which computeMeasures
			   // treats as no destination.
			   if(dbConn == null){
				   logToErrorFile("Error  :",entity,"Connection is null"+" targetHost:"+ this.targetHost+" reportingName :"+ reportingName+" Port :"+ this.portNo+" SID :"+ this.oraSid+" serviceName :"+this.serviceName	   );
			   printOut(entity  +" connection is null for:"+this.targetHost +" currentTime:"+new Date());
				return null;
			   }
			   printOut(entity + " "+"Connection established successfully...");
			   try{
				   stmt = dbConn.createStatement();
			   }catch(Exception e){
				   logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+ this.targetHost+" reportingName :"+ reportingName+" Port :"+ this.portNo+" SID :"+ this.oraSid+" serviceName :"+this.serviceName,e.toString());
				   e.printStackTrace();
				   closeConn(dbConn);
				   return null;
			   }
			   printOut(entity + " qry :" + qry);
	           logRset = stmt.executeQuery(qry);
	           
	           String archDestVal = null;
	           String destinationState = null;
	           
	           StringBuffer areasBuffer = new StringBuffer();
	           while (logRset.next()) {
		        	String name  = logRset.getString("NAME");
			   		printOut("name is====>"+name);
			   		
			   		String val       = logRset.getString("VALUE");
			   		printOut("value is====>"+val);
			   		
			   		// Null or blank names and values are skipped, so unset log_archive_dest_n
			   		// entries add nothing to the list.
			   		if(name == null || val == null || name.trim().length() == 0 || val.trim().length() == 0 ){
			   	    	continue;
			   	    }   
			   		
			   		// db_block_size is kept for the dump size conversion; a value that is not a
			   		// number falls back to 1.0.
			   		if(name.equalsIgnoreCase("db_block_size")){
			   	        String dbBlockSizeStr = val;
			   	        try {
			   	        	dbBlockSize = Double.parseDouble(dbBlockSizeStr);
			   	        } catch (NumberFormatException e) {
			   	        	dbBlockSize = 1.0;
			   	        }
			   	        continue;   
			   		}else if(name.equalsIgnoreCase("max_dump_file_size")){
			   			maxDumpFileSize = val; 
			   			printOut("MaxDumpFileSize : "+maxDumpFileSize);
			   			continue;
			   		}
			   		
		   			// Only the text after the first '=' is kept: 'LOCATION=/u01/arch' gives
		   			// '/u01/arch', while a plain path such as '/u02/dump' stays whole. Everything
		   			// after that first '=' is kept, including any further attributes.
		   			String destinationLogArea = val;
		   			try {
		   				if (destinationLogArea.indexOf("=") != - 1) {
		   					destinationLogArea = destinationLogArea.substring((destinationLogArea.indexOf("=") + 1));
		   				}
		   			} catch (Exception ee) {
		   				ee.printStackTrace();
		   				continue;
		   			}
		   			areasBuffer.append(destinationLogArea.trim());
		   			areasBuffer.append(",");
		       }
           
	           // Resources are closed here and again in finally; JDBC defines close on an already
	           // closed object as having no effect.
	           closeRset(logRset);
		   	   closeStmt(stmt);
		       closeConn(dbConn); 
           
		       retString = areasBuffer.toString();
		       // Removes the trailing comma left by the loop. With no rows the buffer is empty,
		       // has no comma and is returned as an empty string.
		       if(retString != null){
		    	   int commaIndex = retString.lastIndexOf(",");
		    	   if(commaIndex != -1){
		    		   retString = retString.substring(0,commaIndex);
		    		   retString = retString.trim();
		    	   }
		       }
		   }catch (Exception e){
			   e.printStackTrace();
			   logToErrorFile("Error  :",entity+" exception while executing getArea() for  targetHost:"+ this.targetHost+" reportingName :"+ reportingName+" Port :"+ this.portNo+" SID :"+ this.oraSid+" serviceName :"+this.serviceName,e.toString());
			   
		   }finally{
			   try{
		  		   closeRset(logRset);
		  		   closeStmt(stmt);
		  		   closeConn(dbConn);
			   }catch(Exception e){
				   e.printStackTrace();
			   }
		  }
		  return retString;
	}// getArea

	
	
    
    
		/**
		 * Parses disk listing lines into mount#totalMB#usedMB#freeMB#usedPercent records. A line
		 * starting with '/' sets the mount name (the text before the first ':') and totalkb (the
		 * text before 'total' after it). A line containing 'free' sets kBfree from its first
		 * token, and lines containing 'used' are skipped. '/u01: 2048 total' followed by '1024
		 * free' gives '/u01#2.0#1.0#1.0#50'.
		 */
		public ArrayList getActualResultsOnHpux(ArrayList a1){
			    String prevMountName = null;
			    String device = null;
			    String mountOn = null;
			    long totalkb = 0L;
			    
			    if (a1 != null)
			    {
			      int s = a1.size();
			        ArrayList ary = new ArrayList();
			        try
			        {
			          double status = 0.0D;
			          double processutil = 0.0D;
			          double diskutil = 0.0D;
			          String cpuName = "";
			          String pidName = "";
			          String logicalUtil = "";
			          String physicalUtil = "";
			          String  aserverName = "";
			          
			          String mountName = null;
			          long totalSizeInMB = 0L;
			          long kBalloc = 0L;
			          long kBfree = 0L;
			          long kBinode = 0L;
			          for (int i = 0; i < s; i++)
			          {
			            String st = (String)a1.get(i);
			            if (st.indexOf("used") != -1) {
			              continue;
			            }
			            if (st.startsWith("/"))
			            {
			              StringTokenizer stDiskinfo = new StringTokenizer(st, ":");
			              int recordCount = stDiskinfo.countTokens();
			              mountName = stDiskinfo.nextToken();
			              
			              String str1 = stDiskinfo.nextToken().trim();
			              // A '/' line without 'total' makes substring throw; the outer catch then
			              // leads to a return of null instead of the partial list.
			              str1 = str1.substring(0, str1.indexOf("total")).trim();
			              try
			              {
			                totalkb = Long.parseLong(str1);
			              }
			              catch (Exception ee) {}
			            }
			            else
			            {
			              if (st.indexOf("free") != -1)
			              {
			                StringTokenizer stDiskinfo = new StringTokenizer(st);
			                String str1 = stDiskinfo.nextToken().trim();
			                try
			                {
			                  kBfree = Long.parseLong(str1);
			                }
			                catch (Exception ee) {}
			              }
			              // Each non-'/' line that does not contain 'used' adds a record once
			              // totalkb is nonzero, using the latest kBfree, so several such lines
			              // under one mount give several records. The percent is long division,
			              // and cdrom and floppy mounts are left out.
			              if (totalkb != 0L)
			              {
			                long kBalloc2 = totalkb - kBfree;
			                long diskUtilPerc = kBalloc2 * 100L / totalkb;
			                if ((mountName.indexOf("cdrom") < 0) && (mountName.indexOf("/dev/fd") < 0) && (mountName.indexOf("/mnt/floppy") < 0))
			                {
			                    ary.add(mountName + "#" + totalkb / 1024.0D + "#" + kBalloc2 / 1024.0D + "#" + kBfree / 1024.0D + "#" + diskUtilPerc);
			                }
			              }
			            }
			          }
			          return ary;
			        }
			        catch (Exception e)
			        {
			          e.printStackTrace();
			        }
			    }
			    return null;
		}
    

  /**
   * Adds the byte lengths of all files under directory, descending into subdirectories. listFiles
   * returns null when the path is not a readable directory, and that counts as 0.
   */
  private long getArchiveLogFileSize(File directory){
  	// get all the files from a directory
  	long arch_Log_size = 0L;    
  	
  	File[] fList = directory.listFiles();
  	
  	if(fList != null && fList.length > 0 ){
  		 for (int i = 0; i < fList.length; i++){
  	            if (fList[i] != null && fList[i].isFile()){
  	            	arch_Log_size += fList[i].length();
  	            }
  	            else if(fList[i] != null && fList[i].isDirectory()){
  	            	arch_Log_size += getArchiveLogFileSize(fList[i]);
  	            }
  	      }     
  	}
         
  	return arch_Log_size;
}
    
  /**
   * Finds the eg_diskspace.vbs line whose drive equals logFileDrive, ignoring case, and adds one
   * measure row under fileName. The row holds the destination size in MB, the drive's used value,
   * the destination's share of it, the drive's free value, the free percent and growth, plus three
   * dump values for the dump entity. Lines with fewer than five ':'-separated fields or for other
   * drives are skipped.
   */
  private void processWindowsOutput(ArrayList lines, String logFileDrive, String fileName, long totalLgFileSize) {
	  
      double total1          = -5;
      double used1           = -5;
      double prcntUsed       = -5;

    if(lines == null)
		return;
	    int size = 0;
	    
	    size = lines.size();
	    
	for (int i = 0; i < size; i++)	{
        String line = (String)lines.get(i);
		printOut("ProcessWindowsOutput Line output is " + line);
		StringTokenizer st = new StringTokenizer(line, ":");
		
		if (st.countTokens() >= 5)
		{
			String drive = st.nextToken().trim();
			String total = st.nextToken().trim();
			String free = st.nextToken().trim();
			String used = st.nextToken().trim();
			String percentUsed = st.nextToken().trim();
			printOut("Drive " + drive);
			printOut("Total " + total);
			printOut("Freee " + free);
			printOut("Used " + used);
			if (logFileDrive.equalsIgnoreCase(drive)) {
				double total1MB = -5;
				double freeMB   = -5;
				double used1MB  = -5;
				double prcntUsed1 = -5;

				// These parses throw NumberFormatException on non-numeric fields, which ends
				// computeMeasures through its catch.
				double total2 = Double.parseDouble(total);
                printOut("total Space------------>"+total2); 
				double free2  = Double.parseDouble(free);
                printOut("freeSpace------------>"+free2);
				
				double used2  = Double.parseDouble(used);
                printOut("usedSpace------------>"+used2);


				if(total2 <= 0){
				   prcntUsed1  = -5;
				 }
				 else if((total2 < 0) && (used2 < 0)){
				   prcntUsed1  = -5;        
				 }else{
				   prcntUsed1  = (used2 * 100) / total2;
				 }
              printOut("pctUsed------------>"+prcntUsed1);
				
				total2 = ((total2 < 0) ? -5 : total2)   ;
				free2  = ((free2 < 0) ? -5 : free2)   ;		
				used2  = ((used2 < 0) ? -5 : used2)   ;
				// Converts bytes to MB: 524288000 bytes give 500.0.
				double  totalArchiveArea =  totalLgFileSize/(1048576.0) ; 
               printOut("totalArchiveArea------------>"+totalArchiveArea);

				// Share of the drive's used space taken by the destination's files: 500 MB of 2000
				// used gives 25.0.
				double archiveAreaUsedPcrnt = (totalArchiveArea <0 && used2 < 0) ? -5: totalArchiveArea/used2 * 100 ; 
			printOut("archiveAreaUsedPct------------>"+archiveAreaUsedPcrnt);

				
				
				// Free percent of the drive: 8000 free of 10000 total gives 80.0, and a
				// non-positive total or a negative free value gives -5.
				double archiveAreaFreePcrnt = (total2<=0 || free2 < 0) ? -5: free2/total2 * 100 ;
               printOut("availablePct------------>" + archiveAreaFreePcrnt);

				
				double arch_growth = -5;
				
				printOut("["+entity+"]  "+"arch_growth    per measure period :"+arch_growth);
				printOut("["+entity+"]  "+"totalArchiveArea  :"+totalArchiveArea);
                printOut("["+entity+"]  "+"prev_archWin\t :"+prev_archWin);
                
                // Reset to -1 so that a destination with no earlier sample in prevHash gets growth
                // -5 below.
                prev_archWin = -1;
                
                if (prevHash != null && prevHash.containsKey(fileName)) {
                    Double prevWinObj = (Double)prevHash.get(fileName);
                    if (prevWinObj != null) { prev_archWin = prevWinObj; }
                 }
                
                      // Growth per unit of timeSinceLastTest: 500 MB now, 400 MB before and
                      // timeSinceLastTest 1 give 100.0.
                      arch_growth = ((totalArchiveArea - prev_archWin)/timeSinceLastTest);
                
                if( prev_archWin < 0 || timeSinceLastTest < 0)
                	arch_growth = -5; 
                
                // The current size is stored only after growth is computed, so the next call
                // compares against it.
                prevHash.put(fileName, new Double(totalArchiveArea));
								
			   	ArrayList detailsList = new ArrayList();
				detailsList.add(new Double(totalArchiveArea));     //Archive Area Size(Mb)
				detailsList.add(new Double(used2));    //Archive Area Used Area(Mb)
				detailsList.add(new Double(archiveAreaUsedPcrnt));			   //Archive Area Used Prcnt
				detailsList.add(new Double(free2));    //Archive Area Free Area(Mb)
				detailsList.add(new Double(archiveAreaFreePcrnt));			   //Archive Area Free Prcnt
				detailsList.add(new Double(arch_growth));   //Archive Growth(Mb/sec)
				// For the dump entity, a max_dump_file_size of 'UNLIMITED' gives three -5 dump
				// values.
				if("OraRacDumpAreaTest".equalsIgnoreCase(entity)){
					 if("UNLIMITED".equalsIgnoreCase(maxDumpFileSize)){
						 detailsList.add(new Double(-5));   //Total Space
						 detailsList.add(new Double(-5));    //Used Space Prcnt
						 detailsList.add(new Double(-5));    //Free Space Prcnt
					 }else{
						 double dumpAreaTotalSpace = 0.0;
					    	double dumpAreaUsedSpace  = 0.0;
					    	double dumpAreaFreeSpace  = 0.0;
					    	double dumpAreaUsedPrcnt   = 0.0;
					      try{
	                        printOut("dumpfilepath = "+dumpfilepath);
	                        printOut("userName = "+userName);

					    		if(!dumpfilepath.equalsIgnoreCase("none") && userName != null && userName.equalsIgnoreCase("none")){ 
					    	 printOut("Log file path inside"+logFilePath);
					    	 dumpAreaTotalSpace = -5;
					     }else{
					    	 printOut("Enter the block inside ---------------- Halvard");
					    	 printOut("MaxDunpFileSize -------"+maxDumpFileSize);
					    	 // A plain number counts database blocks: 10240 blocks of 8192 bytes
					    	 // give 80.0 MB. An empty value, as when no dump query ran, throws
					    	 // here and, having no unit letter, leaves the total at 0.
					    	 dumpAreaTotalSpace = Double.parseDouble(maxDumpFileSize);
					    	 printOut("availDumpArea------------>"+dumpAreaTotalSpace);
					    	 dumpAreaTotalSpace = (dumpAreaTotalSpace * dbBlockSize) / 1048576.0 ;
					    	 printOut("availDumpArea111111------------>"+dumpAreaTotalSpace);
					    	 printOut("Enter the block inside end of block ");
					    		}
					      }catch(NumberFormatException e){
					        	 // A value with M or m is read as megabytes, so '100M' gives
					        	 // 100.0. A value with K or k is read as kilobytes and divided by
					        	 // 1024, so '512K' gives 0.5. M is checked first, and any other
					        	 // unit letter leaves the total at 0, so all three dump values
					        	 // become -5.
					        	 if((maxDumpFileSize.indexOf("M") != -1) || ((maxDumpFileSize.indexOf("m") != -1))){
					        		 int position  = 0;
					        		 if(maxDumpFileSize.indexOf("M") != -1){
					        			 position  = maxDumpFileSize.indexOf("M");
					        		 }else{
					        			 position = maxDumpFileSize.indexOf("m");
					        		 }
					        		String value = "";
					    	        if(maxDumpFileSize != null){
					    	        	value = maxDumpFileSize.substring(0, position);
					    	        }
					    	        try{
					    	           dumpAreaTotalSpace = Double.parseDouble(value);
					    	           printOut("availDumpArea-MMMMMMMM ----------->"+dumpAreaTotalSpace);
					    	        }catch(NumberFormatException n){
					    	        	n.printStackTrace();
					        		}
					        	 }else if((maxDumpFileSize.indexOf("K") != -1) || ((maxDumpFileSize.indexOf("k") != -1))){
					        		 int position  = 0;
					        		 if(maxDumpFileSize.indexOf("K") != -1){
					        			 position  = maxDumpFileSize.indexOf("K");
					        		 }else{
					        			 position = maxDumpFileSize.indexOf("k");
					        		 }
					        		String value = "";
					    	        if(maxDumpFileSize != null){
					    	        	value = maxDumpFileSize.substring(0, position);
					    	        }
					    	        try{
					    	           dumpAreaTotalSpace = Double.parseDouble(value);
					    	           printOut("availDumpArea   KKKKKKK------------>"+dumpAreaTotalSpace);
					    	        }catch(NumberFormatException n){
					    	        	n.printStackTrace();
					        		}
					    	        dumpAreaTotalSpace =  dumpAreaTotalSpace/1024.0 ;
					    	        printOut("availDumpArea------------>"+dumpAreaTotalSpace);
					    	     }
					      }  
					    	printOut("********* My Calculation part *****************");
					    	printOut("-----------------------------------------------");

					    	printOut(" Used Dump Prcnt Calculation part:");
					    	printOut("totalArchiveArea=====>" + totalArchiveArea);
					    	printOut("availDumpArea=====>" + dumpAreaTotalSpace);
					    	// Used percent is the destination size against the limit: 40 MB of 80
					    	// MB gives 50.0, and the free space is the limit minus the size, 40 MB
					    	// here.
					    	if (dumpAreaTotalSpace >0) { 
					    		dumpAreaUsedPrcnt = (totalArchiveArea/dumpAreaTotalSpace) * 100.0 ; 
					    	    printOut("usedDumpPrcnt=====>" + dumpAreaUsedPrcnt);
					    	}
					    	printOut("Free dump space calculation");
					    	printOut("availDumpArea=====>" + dumpAreaTotalSpace);
					    	printOut("totalArchiveArea=====>" + totalArchiveArea);
					    	if (dumpAreaTotalSpace >0) { 
					    		dumpAreaFreeSpace = (dumpAreaTotalSpace - totalArchiveArea) ; 
					        	printOut("freeDumpSpace=====>" + dumpAreaFreeSpace);
					    	}
					    
					    	printOut("freeDumpPrcnt Calculation ");
					    	printOut("freeDumpSpace=====>" + dumpAreaFreeSpace);
					    	printOut("availDumpArea=====>" + dumpAreaTotalSpace);
					    	if (dumpAreaTotalSpace >0) { 
					    		double freeDumpPrcnt = (dumpAreaFreeSpace/dumpAreaTotalSpace) * 100.0 ; 
					    		printOut("freeDumpPrcnt=====>" + freeDumpPrcnt);
					    	}
					   
					     // A limit of zero or less gives three -5 values. Otherwise the row gets
					     // the limit in MB, the used percent and the free percent, which is
					     // free/limit*100 (50.0 in the example above).
					     if(dumpAreaTotalSpace <= 0){
					    	   detailsList.add(new Double(-5));
							   detailsList.add(new Double(-5));
							   detailsList.add(new Double(-5));
					     }else{
					        detailsList.add(new Double(dumpAreaTotalSpace));   //Total Space
							detailsList.add(new Double(dumpAreaUsedPrcnt));    //Used Space Prcnt
							detailsList.add(new Double((dumpAreaFreeSpace/dumpAreaTotalSpace) * 100));    //Free Space Prcnt
					     }
					 }
				 }
                   
                 printOut("LogFileName : "  + fileName+" MeasureList :  "+detailsList  );
                 addNewMeasure(fileName, detailsList);
			}
				
		}//END OF IF BLOCK
	}//END OF FOR BLOCK
   }
    /**
     * Turns getActualResultsOnUnix records (mount#totalMB#usedMB#freeMB#percent) into a measure
     * row per matching record under logFileName. Each row has the same six fields as on Windows,
     * plus three dump fields for the dump entity. A field that fails to parse stays -1.
     */
    public void processUnixOutput(ArrayList ary, String logFileDrive, String logFileName, long totalLgFileSize)
    {
      // kept across lines: a line with a negative archive area leaves the previous value
      double archiveAreaFreePcrnt = -5;
      int size = ary.size();
      
      for (int i = 0; i < size; i++)
      {
        String line = (String)ary.get(i);
        
        if (line == null) {
          continue;
        }
        ArrayList al = null;
        
        StringTokenizer stDiskinfo = new StringTokenizer(line, "#");
        int recordsCount = stDiskinfo.countTokens();
        if (recordsCount >= 5)
        {
          String mountedOn = stDiskinfo.nextToken();
          // A record matches when its mount point contains logFileDrive or contains any '/'. df -k
          // given one path reports the file system holding it, so normally one row results.
          if(mountedOn.indexOf(logFileDrive) > -1 || (mountedOn.indexOf("/") > -1 ))
          {
            double total2 = -1.0D;
            try
            {
              total2 = Double.parseDouble(stDiskinfo.nextToken().trim());
            }
            catch (Exception e) {}
            double used2 = -1.0D;
            try
            {
              used2 = Double.parseDouble(stDiskinfo.nextToken().trim());
            }
            catch (Exception e) {}
            double avail2 = -1.0D;
            try
            {
              avail2 = Double.parseDouble(stDiskinfo.nextToken().trim());
            }
            catch (Exception e) {}
            double cap = -1.0D;
            try
            {
              cap = Double.parseDouble(stDiskinfo.nextToken().trim());
            }
            catch (Exception e) {}
            
            double prcntUsed1       = -5;
            
            if(total2 <= 0){
    			 prcntUsed1  = -5;
    		 } else if((total2 < 0) && (used2 < 0)){
    			 prcntUsed1  = -5;        
    		 } else {
    			 prcntUsed1  = (used2 * 100) / total2;
    		 }
    		 
              // Converts bytes to MB as on Windows: 524288000 bytes give 500.0, which against 2000
              // MB used is a used share of 25.0.
              double  totalArchiveArea =  totalLgFileSize/(1048576.0) ;
    		 
    		 double archiveAreaUsedPcrnt = (totalArchiveArea < 0 && used2 < 0) ? -5 : totalArchiveArea/used2 * 100; 
    		 // Free percent is free over total: 8000 of 10000 gives 80.0.
    		 if (totalArchiveArea < 0 && avail2 < 0) {
    			 archiveAreaUsedPcrnt = -5;
    		 } else {
    			 archiveAreaFreePcrnt = (avail2/total2) * 100;
    		 }
    		 
              double prevArchiveAreaSize = -5 ;
              // Reset to -1 so that a destination with no entry in prevHash gets growth -5.
              prev_archUnix = -1;
              
              if (prevHash != null && prevHash.containsKey(logFileName)) {
                  Double prevUnixObj = (Double)prevHash.get(logFileName);
                  if (prevUnixObj != null) { prev_archUnix =  prevUnixObj; }
              } 
              
              // Growth is (current - previous) / timeSinceLastTest. It becomes -5 when there is no
              // previous size or the elapsed time is negative, and the current size is then stored
              // for the next call.
              double arch_growth = ((totalArchiveArea- prev_archUnix)/timeSinceLastTest);
                 
                 printOut(" totalArchiveArea  :" + totalArchiveArea);
                 printOut(" prev_archUnix     :" + prev_archUnix);
                 printOut(" arch_growth       :" + arch_growth);
                 
                 if( prev_archUnix < 0 || timeSinceLastTest < 0)
                 	arch_growth = -5; 
                 
                 prevHash.put(logFileName, new Double(totalArchiveArea));
     			        
     			   al = new ArrayList();
     			   al.add(new Double(totalArchiveArea));      //Archive Area Size(Mb)           
     			   al.add(new Double(used2));      //Archive Area Used Area(Mb)
     			   al.add(new Double(archiveAreaUsedPcrnt));       	//Archive Area Used Prcnt
     			   al.add(new Double(avail2));	 //Archive Area Free Area(Mb)
     			   al.add(new Double(archiveAreaFreePcrnt));					 //Archive Area Free Prcnt
     			   al.add(new Double(arch_growth));    //Archive Growth(Mb/hr)    
                 
    			  
            //Dump related measures 
            if("OraRacDumpAreaTest".equalsIgnoreCase(entity)){
             if("UNLIMITED".equalsIgnoreCase(maxDumpFileSize)){
            	 al.add(new Double(-5));   //Total Space
                 al.add(new Double(-5));    //Used Space Prcnt
                 al.add(new Double(-5));    //Free Space Prcnt
             }else{
             	double dumpAreaTotalSpace = 0.0;
             	double dumpAreaUsedSpace  = 0.0;
             	double dumpAreaFreeSpace  = 0.0;
             	double dumpAreaUsedPrcnt   = 0.0;
               try{
             	 // Converts the dump limit to MB as on Windows: a plain number is blocks times
             	 // dbBlockSize, 'nM' is n MB and 'nK' is n/1024 MB, and an empty or other value
             	 // leaves 0.
             	 dumpAreaTotalSpace = Double.parseDouble(maxDumpFileSize);
                 dumpAreaTotalSpace = (dumpAreaTotalSpace * dbBlockSize) / 1048576.0 ;
                 
               }catch(NumberFormatException e){
            	 if((maxDumpFileSize.indexOf("M") != -1) || ((maxDumpFileSize.indexOf("m") != -1))){
            		 int position  = 0;
            		 if(maxDumpFileSize.indexOf("M") != -1){
            			 position  = maxDumpFileSize.indexOf("M");
            		 }else{
            			 position = maxDumpFileSize.indexOf("m");
            		 }
            		String value = "";
        	        if(maxDumpFileSize != null){
        	        	value = maxDumpFileSize.substring(0, position);
        	        }
        	        try{
        	           dumpAreaTotalSpace = Double.parseDouble(value);
        	        }catch(NumberFormatException n){
        	        	n.printStackTrace();
            		}
            	 }else if((maxDumpFileSize.indexOf("K") != -1) || ((maxDumpFileSize.indexOf("k") != -1))){
            		 int position  = 0;
            		 if(maxDumpFileSize.indexOf("K") != -1){
            			 position  = maxDumpFileSize.indexOf("K");
            		 }else{
            			 position = maxDumpFileSize.indexOf("k");
            		 }
            		String value = "";
        	        if(maxDumpFileSize != null){
        	        	value = maxDumpFileSize.substring(0, position);
        	        }
        	        try{
        	           dumpAreaTotalSpace = Double.parseDouble(value);
        	        }catch(NumberFormatException n){
        	        	n.printStackTrace();
            		}
        	        dumpAreaTotalSpace =  dumpAreaTotalSpace/1024.0 ;
        	     }
              }
             
        		   if (dumpAreaTotalSpace >0) { 
        			   dumpAreaUsedPrcnt = ((totalArchiveArea/dumpAreaTotalSpace)  * 100.0) ;   
        		   }
        		   if (dumpAreaTotalSpace >0) { 
        			   // Here dumpAreaFreeSpace holds a percentage directly: a limit of 80 MB and
        			   // a size of 40 MB give 50.0.
        			   dumpAreaFreeSpace = ((dumpAreaTotalSpace - totalArchiveArea)/dumpAreaTotalSpace) * 100.0 ; 
        		   }
        	
        		   // A limit that stayed at 0 or below gives three -5 values instead of the
        		   // computed ones.
        		   if (dumpAreaTotalSpace >0) {
		        al.add(new Double(dumpAreaTotalSpace));   //Total Space
		        al.add(new Double(dumpAreaUsedPrcnt));    //Used Space Prcnt
		        al.add(new Double(dumpAreaFreeSpace));    //Free Space Prcnt
        		   } else {
		        al.add(new Double(-5));
		        al.add(new Double(-5));
		        al.add(new Double(-5));
        		   }
	        }            
           }       
            printOut(entity + " logFileName :"  + logFileName+" measureList :"+al  );
            addNewMeasure(logFileName, al);
          } 
        }
      }
    }
    
    
    
    /**
     * Parses df -k output into mount#totalMB#usedMB#freeMB#usedPercent records, skipping the
     * 'Filesystem' header and cdrom or floppy mounts. A null list gives an empty list. Any
     * exception, such as a line with too few tokens left, makes the method return null.
     */
    public ArrayList getActualResultsOnUnix(ArrayList buffData)
    {
      String  mountName = null;
      long totalSizeInKB = 0L;
      long kBalloc       = 0L;
      long kBfree        = 0L;
      
      ArrayList ary = new ArrayList();
      if (buffData != null)
      {
        int s = buffData.size();
        
        try
        {
            
          for (int i = 0; i < s; i++)
          {
            String st = (String)buffData.get(i);
            if (!st.startsWith("Filesystem")){
              
        	  StringTokenizer stDiskinfo = new StringTokenizer(st);
              int recordCount = stDiskinfo.countTokens();
              // With the usual six columns (device, 1K-blocks, used, available, use%, mount), the
              // device and block count are skipped, so totalkb reads the used column and freekb
              // the available one. A five-token line, as df prints when a long device name wraps
              // onto its own line, lacks the device, so skipping its first token lands on the same
              // columns.
              if (recordCount >= 5) {
                  
                  stDiskinfo.nextToken(); //  device
                  if (recordCount == 6) {
                    stDiskinfo.nextToken(); // //inode
                  }
                  
                  long totalkb = 0L;
                  try
                  {
                     totalkb = Long.parseLong(stDiskinfo.nextToken().trim());
                  }catch (Exception ee) {}
                  
                    long freekb = 0L;
                    try
                    {
                       freekb = Long.parseLong(stDiskinfo.nextToken().trim());
                    }catch (Exception ee) {}
                    String temp = stDiskinfo.nextToken();
                    mountName = stDiskinfo.nextToken();
                    if ((mountName.indexOf("cdrom") < 0) && (mountName.indexOf("/dev/fd") < 0) && (mountName.indexOf("/mnt/floppy") < 0))
                    {
                      // The total is used plus available: 400 used and 600 available KB on /u01
                      // give '/u01#0.9765625#0.390625#0.5859375#40.0'. A sum of 0 adds nothing.
                      double sumKb = totalkb + freekb;
                      if (sumKb != 0.0)
                      {
                        ary.add(mountName + "#" + sumKb / 1024.0 + "#" + totalkb/1024.0 + "#" + freekb/1024.0 + "#" + (totalkb * 100.0) / sumKb);
                      }
                    }
              }
            }
          }
        } catch (Exception e) { e.printStackTrace(); return null; }
      } else {
        return ary;
      }
      return ary;
    }
   
    
    /**
     * Each close helper accepts null and swallows exceptions, so getArea can call them both in its
     * body and again in finally.
     */
    void closeRset(ResultSet rsSet)
    {
      try
      {
        if (rsSet != null) {
          rsSet.close();
        }
        rsSet = null;
      }
      catch (Exception localException) {}
    }
    
    void closeStmt(Statement stmt)
    {
      try
      {
        if (stmt != null) {
          stmt.close();
        }
        stmt = null;
      }
      catch (Exception localException) {}
    }
    
    void closeConn(Connection con)
    {
      try
      {
        if (con != null) {
          con.close();
        }
        con = null;
      }
      catch (Exception localException) {}
    }
    
    /**
     * Runs one measurement pass from the command-line arguments with an empty measure table.
     */
    public static void main(String[] args){
    	OraRacArchAreaTest  oraRacAA = new OraRacArchAreaTest(args);
    	oraRacAA.computeMeasures(new Hashtable());
    }
}// OraRacArchAreaTest
