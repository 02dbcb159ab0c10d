/*
 * Measures disk usage of an Oracle database's archive-log destinations, or of its dump
 * destinations when the entity is OraDumpAreaTest. Each computeMeasures call refreshes the SSL
 * settings and repeats the ConnectionManager Dataguard and version lookups until they succeed. It
 * skips databases that are mounted but not primary, and pluggable databases, then takes
 * destinations from a configured path or from getArea, which also stores the dump size limit and
 * block size. On Windows a diskspace script's output goes to processWindowsOutput; elsewhere
 * normalized df -k lines go to processUnixOutput. Both add one row per path, share prevHash to
 * derive growth, and use -5 for values with no meaning.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.egurkha.util.EgUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraArchiveAreaTest extends GenericTest
{
	/**
	 * Login name for the database lookups, taken from the username parameter and, when that is
	 * absent, from user; the value none (any case) stops computeMeasures from querying v$parameter
	 * for destinations.
	 */
	private String userName = "" ;
        private String userPasswd = "" ;
	/**
	 * Value of the info parameter; used as the SID for plain connections, as SERVICE_NAME in the
	 * SSL connect descriptor, and inside the reportingName:oraSid keys that ConnectionManager
	 * results are looked up by.
	 */
	private String oraSid = "";
	/**
	 * The literal none (any case) makes the archive test look its destinations up in the database;
	 * any other value is used directly as the destination list, comma separated when there are
	 * several.
	 */
	private String archivefilepath="";
	/**
	 * Same role as archivefilepath but for the dump test; processWindowsOutput also checks it,
	 * together with the user name, to decide whether the dump limit is unknown.
	 */
	private String dumpfilepath="";
     /**
      * The archive file path which should be checked for disk usage
      */
	public String logFilePath = "" ;
	/**
	 * Previous archive size in MB for the path being processed on Unix; it is reloaded from
	 * prevHash on each use and set to -1 when no earlier sample exists, so the initial -5 is never
	 * read.
	 */
	private double prev_archUnix = -5 ;
	/**
	 * Windows counterpart of prev_archUnix, loaded and reset the same way inside
	 * processWindowsOutput.
	 */
	private double prev_archWin = -5 ;
	/**
	 * Maps each full destination path to the archive size in MB measured on the previous run; both
	 * OS branches share it, and a path's first run finds no entry and reports growth as -5.
	 */
	private Hashtable prevHash = new Hashtable();
	private int checkCt = 0;
        private static int maxCheckCt = 24;
        /**
         * Base measure count per row; the dump test appends three more values to each row, giving
         * nine.
         */
        private static final int i_measureCount = 6;
    /**
     * The archiveQry for querying the oracle archive log destination
     */
         public String archiveQry = "select name, value from v$parameter where name like 'log_archive_dest%' and name not like 'log_archive_dest_state%'";
    /**
     * background_dump_dest, user_dump_dest, core_dump_dest, max_dump_file_size and db_block_size parameters query
     */
     public String dumpAreaQry =  "select name, value from v$parameter where name in ('background_dump_dest','user_dump_dest','core_dump_dest','max_dump_file_size','db_block_size')";

 	private boolean isFirstTime = true;
 	/**
      * Maximum Dump File Size configured in Oracle
      */
    private String maxDumpFileSize = "";
     /**
      * DB Block Size
      */
    private double dbBlockSize = 0.0;



 	private boolean isOracle12c = false;
    private boolean checkOracleVersion = true;
    private boolean isCDB		= false;
 	/**
 	 * Set after the first "destination is not configured" message so that message is logged only
 	 * once for the life of the instance.
 	 */
 	private boolean isArchMsgLogged = false;
	/**
	 * Log throttle shared by the version and PDB messages: a message is written when the counter
	 * is 0 or past its limit, then the counter is reset and incremented, so with the version limit
	 * of 5 messages appear on the 1st, 7th, 13th failing run and so on.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb		= false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until ConnectionManager returns at least three version entries; until then every
	 * cycle repeats the Dataguard and version lookups.
	 */
	private boolean isInitCheckNeeded = true;
	/**
	 * Counts archive runs since the last destination query; it is reset to 0 when getArea runs and
	 * incremented after every run.
	 */
	private int archiveLocationCounter =0;
	/**
	 * Dump-test counterpart of archiveLocationCounter, driving the same three-run cycle for
	 * dumpAreaQry.
	 */
	private int dumpLocationCounter = 0;

	private String isSSL = "";
        private String trustStorePath = "";
        private String trustStoreType = "";
        private String trustStorePassword = "";
        /**
         * True only when the ssl parameter is true, yes, T or Y in any case; the truststore
         * settings matter only then.
         */
        private boolean isSSLEnabled = false;

    final String EG_TIME_FORMAT 	= "dd/MM/yyyy HH:mm:ss.SSS";
    /**
     * Formatter for printOut timestamps, reused by every call on this instance.
     */
    final SimpleDateFormat MY_SDF 	= new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * SSL settings handed to the ConnectionManager SSL overloads; computeMeasures fills it only
     * when all three truststore values are non-empty, and otherwise it keeps whatever it held
     * before.
     */
    private Hashtable sslParametersHT = new Hashtable();


	/**
	 * Reads every parameter once; these values stay fixed for the instance, while destinations
	 * queried from the database are refreshed by computeMeasures.
	 */
	public OraArchiveAreaTest( String[] args )
	{
		super( args );
		setMeasureCount( i_measureCount );

		userName = getValueForParam( "username" );
		if( userName == null )
			userName = getValueForParam( "user" );
		// The password parameter arrives encrypted and is decrypted here with EgCrypt before any
		// connection uses it.
		userPasswd = EgCrypt.decrypt(getValueForParam( "password" ));
	    oraSid = getValueForParam( "info" );
	    archivefilepath=getValueForParam( "archivefilepath");
  	    dumpfilepath=getValueForParam( "dumpfilepath");

 	    isSSL = this.getValueForParam("ssl");
            if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) )
            {
                isSSLEnabled = true;
            }
            else
            {
                isSSLEnabled = false;
            }

             trustStorePath = this.getValueForParam("truststore_path");
            // NULL and none (any case) count as not given and become empty, which computeMeasures
            // treats as incomplete SSL details.
            if( trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
            {
                trustStorePath = "";
            }

             trustStoreType = this.getValueForParam("truststore_type");
            if( trustStoreType == null ||  trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
            {
                trustStoreType = "";
            }
             trustStorePassword = this.getValueForParam("truststore_password");
            if( trustStorePassword == null ||  trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
            {
            	trustStorePassword = "";
            }
            else{
            	// Only a real password value is decrypted; the placeholders stay empty.
            	trustStorePassword = EgCrypt.decrypt(trustStorePassword);
            }



	    this.setSid(oraSid);
 		 System.out.println("File path : "+archivefilepath );
		 isNewDynamicInfoTest = true;

	}

	/**
	 * Writes a debug line to standard output in the form " >> [ timestamp ] : [ reportingName ] :
	 * [ entity ] : [ DEBUG ] : >> msg".
	 */
	public void printOut(String msg)
    {

        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] "
                + " : [ " + reportingName + " ]"
                + " : [ " + entity + " ]"
                + " : [ DEBUG ] : >> " + msg + "");
    }




    /**
     * Runs one measurement cycle. It returns without adding measures when Dataguard is enabled and
     * the status table is null or empty, when the database is mounted but not primary, for a
     * pluggable database, or when agentless. An exception inside the main try ends the cycle after
     * printing the trace, so destinations after the failing one get no row in that run.
     */
    public void computeMeasures( Hashtable measureTable )
	{
		// The SSL table is rebuilt at the start of every cycle, before any connection is opened,
		// because the Dataguard lookups and getArea both receive it.
		if (isSSLEnabled){
                    printOut("SSL enabled");
                    
                    // check SSL KeyStore Details
                    if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
                    {
                        String protocol = "tcps";
                        String host = targetHost;
                        String port = portNo;

                        // Example: host db1, port 2484 and SID ORCL give
                        // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
                        String url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")"+
                                     "(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";

                        // These entries are written only when all three truststore values are
                        // non-empty.
                        sslParametersHT.put("isSSLEnabled","True");
                        sslParametersHT.put("urlWithSSL",url);
                        sslParametersHT.put("trustStorePath",trustStorePath);
                        sslParametersHT.put("trustStoreType",trustStoreType);
                        sslParametersHT.put("trustStorePassword",trustStorePassword);                        
                        sslParametersHT.put("egReportName",reportingName);
                        sslParametersHT.put("eGTestName",entity);

                    }
                    else
                    {
                        // Incomplete truststore details only produce this line; isSSLEnabled stays
                        // true, so the SSL overloads below still receive the table as it was.
                        printOut("Please provide valid key store details");
                    }
               }
               else{
                   printOut("SSL is not enabled");
               }
		
		// Dataguard and version detection run on every cycle until the version lookup succeeds;
		// after that isDataguardEnabled keeps the last value found.
		if (isInitCheckNeeded){

		
			if (isSSLEnabled)
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug,reportingName,sslParametersHT);
			else
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, userName, userPasswd, debug,reportingName);
					
			ArrayList alist = new ArrayList();									
			// The version list is keyed by reportingName:oraSid and read by position: entry 0 is
			// an Integer major version, entry 1 is "true" for a container database, and entry 2 is
			// "true" for multitenant, which counts only from version 12 up.
			alist = ConnectionManager.getOracleVersionDetail(reportingName +":"+ oraSid);
			if (alist!=null && alist.size() > 2 ){
				int version = (Integer)alist.get(0);
				if (((String)alist.get(1)).equalsIgnoreCase("true"))
					isCDB = true;
				if (version >= 12){
					isOracle12c = true;
					if (((String)alist.get(2)).equalsIgnoreCase("true"))
						isMultitenantDb = true;									
				}
				isInitCheckNeeded = false;
			}else{
				// Logs the lookup failure on the first failing run and then on every sixth one, as
				// described for msgLogCounter.
				if ( (msgLogCounter > 5 || msgLogCounter == 0) ) {
					logToErrorFile("INFO " , entity + " Couldn't able to find oracle version, versionList :"+alist, "targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		if(isDataguardEnabled)				
		{
			Hashtable rulHash = new Hashtable();
			
			// The status is fetched on every cycle, not only during the init check, so a role
			// change takes effect on the next run.
			if (isSSLEnabled)
				rulHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd,debug,reportingName,sslParametersHT);
			else
				rulHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd,debug,reportingName);
								
	        	 // A null or empty status table ends the cycle, but a table without this
	        	 // database's key lets the test continue.
	        	 if ( !(rulHash==null) && !(rulHash.size()==0) ){
	                  // String plus char appends the character, giving keys such as "rep1:ORCL".
	                  ArrayList resultColumns = (ArrayList)rulHash.get(reportingName + ':' + oraSid);
	                  if ( !(resultColumns==null) && (resultColumns.size()> 0) )
	                  {
	                	  // The role is read from index 2 and the open mode from index 3; a
	                	  // database that is not PRIMARY and is in MOUNTED mode gets no measures
	                	  // this cycle.
	                	  String role = (String)resultColumns.get(2);
	                      String mode = (String)resultColumns.get(3);
	                      if ( !(role.equalsIgnoreCase("PRIMARY")) && (mode.equalsIgnoreCase("MOUNTED")) )
	                      {
	    					  return;
	                      }
	                  }
	
	        	}
				else
				{
					return;
				}
		}

		System.out.println("Calling "+ entity +" OraArchiveAreaTest computeMeasures ..........");

		if( isMultitenantDb && !isCDB ){		 // the test is not run for a pluggable database
				// The PDB notice uses the same counter with a limit of 3, so it appears on the
				// first skipped run and every fourth one after.
				if ((msgLogCounter > 3 || msgLogCounter == 0)) {
					logToErrorFile("INFO", "OraArchiveAreaTest doesnot run for PDB : ", this.targetHost);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			return;
		}
		
		try
		{
			// One class serves both entity names; the entity decides whether archive or dump
			// destinations are resolved and whether the three dump columns are appended later.
			if("OraArchiveAreaTest".equalsIgnoreCase(entity))
			{
					// The database is queried only when the configured path is none and a user
					// other than none is given; otherwise the configured value, possibly a comma
					// list, is used verbatim.
					if(archivefilepath.equalsIgnoreCase("none") && (userName!=null) && !userName.equalsIgnoreCase("none"))
					{
							System.out.println("Query for path : "+archiveQry);
							System.out.println("archiveLocationCounter: "+archiveLocationCounter);

						// the destination is queried again on every third run only
						if(archiveLocationCounter == 0 || ( archiveLocationCounter >2))
						{
								// getArea returns null when the connection or statement fails;
								// because the counter still advances, that null path is reported
								// as not configured until the next query three runs later.
								logFilePath = getArea( archiveQry );
						    	archiveLocationCounter = 0 ;
						}
							archiveLocationCounter ++;
				}
					else
				{
						logFilePath=archivefilepath;
						System.out.println("File Path  is executed======>"+logFilePath);
						isFirstTime = false;
				}

			}


			// dumpAreaQry also returns max_dump_file_size and db_block_size, which getArea stores
			// in fields instead of adding them to the path list.
			if("OraDumpAreaTest".equalsIgnoreCase(entity))
			{
			
			if(dumpfilepath.equalsIgnoreCase("none") && (userName!=null) && !userName.equalsIgnoreCase("none"))
				{
					System.out.println("Query for path : "+dumpAreaQry);

				if(dumpLocationCounter == 0 || ( dumpLocationCounter >2))
						{

								logFilePath = getArea( dumpAreaQry );
						    	dumpLocationCounter = 0 ;
						}
							dumpLocationCounter ++;
				}
					else
				{
						logFilePath=dumpfilepath;
						System.out.println("File Path  is executed======>"+logFilePath);
						isFirstTime = false;
				}

		    }

			// Agentless runs stop after the destination lookup, because the checks below inspect
			// the file system of the machine this code runs on.
			if (meAgentless)
				return ;

			// The branch follows the OS of this JVM, not of the database, since paths are checked
			// locally with java.io.File.
			String os = System.getProperty("os.name");
     		System.out.println("Calling "+ entity +"AgentOS .........." + os);
			if (os.toLowerCase().startsWith("win"))
			{
								 System.out.println( "["+entity+"]   logFilePath ===> \t" + logFilePath ) ;
								// On Windows only a null path counts as not configured; an empty
								// string falls through to the single-path branch, where the
								// existence check fails and -5 values are added under an empty
								// key.
								if( (logFilePath==null)  )
								{
									if(isArchMsgLogged != true){
										if("OraDumpAreaTest".equalsIgnoreCase(entity))
											logToErrorFile("INFO", "OraDumpAreaTest - Dump destination is not configured : ", "targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
										if("OraArchiveAreaTest".equalsIgnoreCase(entity))
											logToErrorFile("INFO", "OraArchiveAreaTest - Archive destination  is not configured : ", "targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
										
										isArchMsgLogged = true;
									}
									// A null path yields one row of six -5 values added without a
									// path name, unlike the per-path rows below.
									ArrayList  out=new ArrayList() ;
									out.add( new Double(-5.0) ) ; //archive area used in MB
									out.add( new Double(-5.0) ) ; //used space in MB
						            out.add( new Double(-5.0) ) ; //archive area used in Prcnt
						            out.add( new Double(-5.0) ) ; //free space in MB
              						out.add( new Double(-5.0) ) ; //free space in Prcnt
                                    out.add( new Double(-5.0) ) ; //archive growth
									addNewMeasure( out );
									return ;
								}

								// Several destinations arrive comma separated, from getArea or
								// from the configured value, and each token becomes its own row.
								if(logFilePath.indexOf(",")>-1)
								{
									StringTokenizer st3=new StringTokenizer(logFilePath,",");
									int l3=st3.countTokens();
									System.out.println(" Count token  : " + l3) ;
									if(l3>0)
									{
										for(int ii=0;ii<l3;ii++)
										{
											String logFileName = st3.nextToken().trim();
											System.out.println("[" + entity + "]   logFileName ===> \t" + logFileName) ;
											 boolean bIsASM = false;
											// Names starting with + are ASM disk-group names
											// rather than file-system paths; File.exists is false
											// for them, so the not-found branch only logs a
											// pointer to the ASM disk space test.
											if( (logFileName!=null) && (logFileName.length() > 0) && (logFileName.startsWith("+")) ) // this is for ASM
						                  	{
        						            	bIsASM = true;
							                }

											
	        							     File f=new File(logFileName);
	       									if( f.exists() ) //file exists
	         									{
													// Total bytes of all files under the destination,
													// summed recursively by getArchiveLogFileSize.
													long logFileSize = getArchiveLogFileSize(f);
	       											// The drive label is the text before the first
	       											// colon, so D:\oracle\arch gives D; a path without a
	       											// colon makes substring throw and ends the whole
	       											// cycle in the outer catch.
	       											String logFileDrive = logFileName.substring(0, logFileName.indexOf(":") );

													// The script is run once per destination, and
													// processWindowsOutput keeps only the output lines
													// whose first colon-separated field equals the drive
													// label.
													String cmd = "cmd /c cscript.exe " + EgMainAgent.strCScriptOptionalParamters + " " + EgInstallInfo.getInstallDir() + "/lib/eg_diskspace.vbs" ;
													ArrayList a = new ArrayList() ;
														
													EgUtilities utils =EgUtilities.createInstance() ;
													a = utils.getExecOutputLines( cmd ) ;
													System.out.println( "["+entity+"] ====>   a \t" + a) ;
													if(debug==true)
													{
														System.out.println( "["+entity+"] ====>   a \t" + a) ;
											    	}
											    	if( (a==null) || (a.size() < 2) ) {
											    		errorMsg = new String( "["+entity+"] could not be executed" ) ;
											    	}

											    	// Element 0 of the exec result is read as the list
											    	// of script output lines.
											    	ArrayList out = (ArrayList)a.get(0) ;
											    	if( out==null ) {
											    		errorMsg = new String( "["+entity+"] could not be executed" ) ;
											    	}
													processWindowsOutput( out,logFileDrive, logFileName,logFileSize );
	         									}
											 else { // file does not exist case
													

													if(bIsASM == true){
														if("OraDumpAreaTest".equalsIgnoreCase(entity))
															logToErrorFile("INFO  :", entity, " Dump destination "+logFileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
														if("OraArchiveAreaTest".equalsIgnoreCase(entity))
															logToErrorFile("INFO  :", entity, " Archive destination "+logFileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
													}

													// Six -5 values match the measure layout; the dump
													// test appends three more so every dump row has
													// nine.
													ArrayList out=new ArrayList() ;
													out.add( new Double(-5.0) ) ; //archive area used in MB
													out.add( new Double(-5.0) ) ; //used space in MB
									            	out.add( new Double(-5.0) ) ; //archive area used in Prcnt
									             	out.add( new Double(-5.0) ) ; //free space in MB
              										out.add( new Double(-5.0) ) ; //free space in Prcnt
                                    				out.add( new Double(-5.0) ) ; //archive growth
                                    				System.out.println("["+this.getClass().getName()+"][file does not exist]-MEASURELIST==>"+out);

													if("OraDumpAreaTest".equalsIgnoreCase(entity))
													{
														out.add( new Double(-5.0) ) ; //available dump area in MB
														out.add( new Double(-5.0) ) ; //used dump area in Prcnt
														out.add( new Double(-5.0) ) ; //free dump area in Prcnt
													}

													// Rows are keyed by the destination path, so each
													// configured location reports separately.
													addNewMeasure( logFileName, out );
													System.out.println("I block ");
													System.out.println ("LogFile Name======>" + logFileName);


												}

										}
									}
								}
								else
								{
									// A single destination goes through the same steps as each
									// token above, using logFilePath directly.
									File f=new File(logFilePath);
									
									boolean bIsASM = false;
									if( (logFilePath!=null) && (logFilePath.length() > 0) && (logFilePath.startsWith("+")) ) // this is for ASM
                  					{
                      					bIsASM = true;
	                  				}
									System.out.println(" File  : " + f ) ;
	        		   					   
	         						   if( f.exists() )
	         						   {
											System.out.println("One log file only");
											long logFileSize = getArchiveLogFileSize(f);
											System.out.println("logFileSize   " + logFileSize) ;
	       									String logFileDrive=logFilePath.substring(0, logFilePath.indexOf(":") );
											System.out.println("logFileFrive        "  + logFileDrive);

											String cmd = "cmd /c cscript.exe " + EgMainAgent.strCScriptOptionalParamters + " " + EgInstallInfo.getInstallDir() + "/lib/eg_diskspace.vbs" ;
									    	ArrayList a = new ArrayList() ;
										    	
									    	EgUtilities utils= EgUtilities.createInstance();
									    	a = utils.getExecOutputLines( cmd ) ;
									    	System.out.println(" Array a : " + a) ;
									    	if( (a==null) || (a.size() < 2) ) {
									    		errorMsg = new String( "["+entity+"] could not be executed" ) ;
									    	}

									    	ArrayList out = (ArrayList)a.get(0) ;
										    System.out.println(" Array out : " + out) ;
									    	if( out==null ) {
									    		errorMsg = new String( "["+entity+"] could not be executed" ) ;
									    	}
											processWindowsOutput(out,logFileDrive, logFilePath, logFileSize );

									 }
									 else //file or directory does not exists
									 {

										if(bIsASM == true){
											if("OraDumpAreaTest".equalsIgnoreCase(entity))
												logToErrorFile("INFO  :", entity, " Dump destination "+logFilePath+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
											if("OraArchiveAreaTest".equalsIgnoreCase(entity))
												logToErrorFile("INFO  :", entity, " Archive destination "+logFilePath+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
										}

										ArrayList out=new ArrayList() ;
										out.add( new Double(-5.0) ) ; //archive area used in MB
										out.add( new Double(-5.0) ) ; //used space in MB
						             	out.add( new Double(-5.0) ) ; //archive area used in Prcnt
							            out.add( new Double(-5.0) ) ; //free space in MB
              							out.add( new Double(-5.0) ) ; //free space in Prcnt
                                   		out.add( new Double(-5.0) ) ; //archive growth
                                   		System.out.println("["+this.getClass().getName()+"][file does not exist]-MEASURELIST==>"+out);

									 	if("OraDumpAreaTest".equalsIgnoreCase(entity))
									 	{
											out.add( new Double(-5.0) ) ; //available dump area in MB
							                out.add( new Double(-5.0) ) ; //used dump area in Prcnt
						                 	out.add( new Double(-5.0) ) ; //free dump area in Prcnt
		                                }

									 	addNewMeasure( logFilePath,out );
									}
								}
	
			}
			else
			{
		    	// not window specific
				System.out.println("Unix else part " + entity+"logFilePath .........." + logFilePath);
                		// Unix treats both null and empty paths as not configured; getArea returns
                		// an empty string when no destination rows come back.
                		if( (logFilePath==null) || (logFilePath.equalsIgnoreCase("")) )
				{	
			    		if(isArchMsgLogged != true){
						if("OraDumpAreaTest".equalsIgnoreCase(entity))
							logToErrorFile("INFO", "OraDumpAreaTest - Dump destination is not configured : ", this.targetHost);
						if("OraArchiveAreaTest".equalsIgnoreCase(entity))
							logToErrorFile("INFO", "OraArchiveAreaTest - Archive destination  is not configured : ", this.targetHost);
						
						isArchMsgLogged = true;
					}
			   		 ArrayList  out=new ArrayList() ;
				     out.add( new Double(-5.0) ) ; //archive area used in MB
					 out.add( new Double(-5.0) ) ; //used space in MB
			         out.add( new Double(-5.0) ) ; //archive area used in Prcnt
				     out.add( new Double(-5.0) ) ; //free space in MB
					 out.add( new Double(-5.0) ) ; //free space in Prcnt
					 out.add( new Double(-5.0) ) ; //archive growth
					 addNewMeasure( out );
					 return ;
				}
				if( (logFilePath.indexOf(",") > -1))
				{
					//if multiple archive directories
					StringTokenizer st3=new StringTokenizer(logFilePath,",");
					int l3=st3.countTokens();

					if(l3>0)
					{
						for(int ii=0;ii<l3;ii++)
						{
							// As in the Windows branch, tokens are trimmed, so "/a, /b" yields
							// "/b" as the second path.
							String logFileName = st3.nextToken().trim();
							System.out.println("[" + entity + "]   logFileName ===> \t" + logFileName) ;
							boolean bIsASM = false;
							if( (logFileName!=null) && (logFileName.length() > 0) && (logFileName.startsWith("+")) ) // this is for ASM
                    		{
                    			bIsASM = true;
                		    }
							File f = new File(logFileName);
							if( f.exists() )
							{
								long logFileSize = getArchiveLogFileSize(f);
								// On Unix the drive is the first path segment, so /u01/app/arch
								// gives u01; processUnixOutput uses it only in a substring match
								// against mount names.
								String logFileDrive = new StringTokenizer(logFileName,"/").nextToken();
								System.out.println("Test==>   \t" + entity + "  logFileDrive   \t" + logFileDrive) ;
								System.out.println("Test==>   \t" + entity + "  logFileName   \t" + logFileName) ;
								System.out.println("Test==>   \t" + entity + "  logFileSize   \t" + logFileSize) ;
								// take disk details
                                ArrayList a = new ArrayList() ;
                                // Index 0 of the result holds the df standard output lines and
                                // index 1 holds its error lines.
                                a = getDiskUsageLines( logFileName ) ;
                                if( (a==null) || (a.size() < 2) ) {
                                   errorMsg = new String( "[unix][" + entity + "] could not be executed" ) ;
                                }

                                ArrayList out = (ArrayList)a.get(0) ;
                                System.out.println("Test==>"+ entity +"   out       \t" + out) ;
								if( out==null ) {
									errorMsg = new String( "[unix][" + entity + "] could not be executed" ) ;
								}
								// An os.name starting with hp selects getActualResultsOnHpux; both
								// parsers return lines of the form
								// mount#totalMB#usedMB#freeMB#usedPercent.
								if( os.toLowerCase().startsWith("hp"))
								{
                                     out = getActualResultsOnHpux(out);
 							    }
								else
								{
								     out = getActualResultsOnUnix(out);
								}
		                       		// processUnixOutput reports every matching line under the full
		                       		// destination path, not under the drive.
		                       		processUnixOutput(out, logFileDrive, logFileName, logFileSize);
							} else { //multi file path does not exists 
									System.out.println("Test===> " + entity + "  multi file path doesnot exist   ");
									if(bIsASM)
									{
										if("OraDumpAreaTest".equalsIgnoreCase(entity))
											logToErrorFile("INFO  :", entity, " Dump destination "+logFileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
										if("OraArchiveAreaTest".equalsIgnoreCase(entity))
											logToErrorFile("INFO  :", entity, " Archive destination "+logFileName+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
									}

			                               ArrayList  out=new ArrayList() ;
			                               		out.add( new Double(-5.0) ) ; //archive area used in MB
			                               		out.add( new Double(-5.0) ) ; //used space in MB
			 									out.add( new Double(-5.0) ) ; //archive area used in Prcnt
												out.add( new Double(-5.0) ) ; //free space in MB
												out.add( new Double(-5.0) ) ; //free space in Prcnt
												out.add( new Double(-5.0) ) ; //archive growth
			                               		System.out.println("["+this.getClass().getName()+"][file does not exist[processUnixOutput()]]-MEASURELIST==>"+out);

												if("OraDumpAreaTest".equalsIgnoreCase(entity))
												{
													out.add( new Double(-5.0) ) ; //available dump area in MB
													out.add( new Double(-5.0) ) ; //used dump area in Prcnt
													out.add( new Double(-5.0) ) ; //free dump area in Prcnt
				                                }

										addNewMeasure( logFileName, out );
							     		}
								}
						}
				}
				//if single archive directory
				else
				{
							System.out.println("Test===> " + entity + "  single file path The file exist   ");
							boolean bIsASM = false;
							if( (logFilePath!=null) && (logFilePath.length() > 0) && (logFilePath.startsWith("+")) ) // this is for ASM
                    		{
                    			bIsASM = true;
                    		}
							File f = new File(logFilePath);
        		   			if( f.exists() ) {
       									long logFileSize = getArchiveLogFileSize(f);
      									String logFileDrive = new StringTokenizer(logFilePath,"/").nextToken() ;

    									// take disk details
    									ArrayList a = new ArrayList() ;

    									a = getDiskUsageLines( logFilePath ) ;
    									if( (a==null) || (a.size() < 2) ) {
    										errorMsg = new String( "[unix][" + entity + "] could not be executed" ) ;
    									}
    									ArrayList out = (ArrayList)a.get(0) ;
    									if( out==null ) {
    										errorMsg = new String( "[unix][" + entity + "] could not be executed" ) ;
    									}

    									if( os.toLowerCase().startsWith("hp"))
    									{
    										out = getActualResultsOnHpux(out);
    										
    									}
    									else
    									{
    									     out = getActualResultsOnUnix(out);
    									}
                                        	// The single path shares the parse and report chain of
                                        	// the multi-path loop.
                                        	processUnixOutput(out, logFileDrive, logFilePath,logFileSize);
        	       					}
        	       					else{ // single file path does not exists 
        	       							if(bIsASM)
        	       							{
        	       								if("OraDumpAreaTest".equalsIgnoreCase(entity))
        	       									logToErrorFile("INFO  :", entity, " Dump destination "+logFilePath+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
        	       								if("OraArchiveAreaTest".equalsIgnoreCase(entity))
        	       									logToErrorFile("INFO  :", entity, " Archive destination "+logFilePath+" is configured in ASM check the Oracle Asm Diskspace test for the space utilization measures  targetHost:"+this.targetHost+ " reportingName :"+reportingName +" Port :"+ this.portNo +" SID :"+ this.oraSid );
        	       							}
        	       							System.out.println("Test===> " + entity + "  single file path The file doesnot exist   ");
        	       			                ArrayList  out=new ArrayList() ;
        	       			              		out.add( new Double(-5.0) ) ; //archive area used in MB
        	       			              		out.add( new Double(-5.0) ) ; //used space in MB
        	       			           			out.add( new Double(-5.0) ) ; //archive area used in Prcnt
        	       			           			out.add( new Double(-5.0) ) ; //free space in MB
                                           		out.add( new Double(-5.0) ) ; //free space in Prcnt
                                           		out.add( new Double(-5.0) ) ; //archive growth
        	       		              		System.out.println("["+this.getClass().getName()+"][single path - file does not exist]-MEASURELIST==>"+out);

        	       									if("OraDumpAreaTest".equalsIgnoreCase(entity))
        	       									{
        	       										out.add( new Double(-5.0) ) ; //available dump area in MB
        	       				                  			out.add( new Double(-5.0) ) ; //used dump area in Prcnt
        	       			                  			out.add( new Double(-5.0) ) ; //free dump area in Prcnt
        	       			                     }

        	       							addNewMeasure( logFilePath, out );
        	       					}
				}

			}
		}
		catch( Exception e )
		{
		    // The exception is printed and the cycle ends; destinations not yet reached get no row
		    // in this run.
		    System.out.println( "Exception Occured in [" + this.getClass().getName() + "].computeMeasures():" + e.toString() ) ;
		    e.printStackTrace();
			return ;
		}
	} // computeMeasures...

	/**
	* Runs "df -k" for the given path and returns the output lines and the error lines
	**/
	private ArrayList getDiskUsageLines(String path) throws IOException
	{
		// ProcessBuilder passes the path as a separate argument, so spaces need no quoting, and
		// the absolute form resolves a relative configured path against the JVM's working
		// directory.
		Process p = new ProcessBuilder("df", "-k", new File(path).getAbsolutePath()).start();
		// The result always has two entries, standard output lines and then error lines, which is
		// why callers check size() < 2.
		ArrayList result = new ArrayList();
		// Standard output is read to its end before standard error is read.
		result.add(readLines(p.getInputStream()));
		result.add(readLines(p.getErrorStream()));
		// waitFor runs after both streams are drained; an interrupt restores the thread's flag and
		// the lines read so far are still returned.
		try {
			p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return result;
	}

	/**
	 * Collects lines until end of stream using the platform default charset, then closes the
	 * reader, which also closes the process stream.
	 */
	private ArrayList readLines(InputStream in) throws IOException
	{
		ArrayList lines = new ArrayList();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		try {
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
		} finally {
			reader.close();
		}
		return lines;
	}

	/**
	* Returns the total size in bytes of the files below the given directory
	**/
	private long getArchiveLogFileSize(File logFilePath)
	{
	   // Example: a directory holding a 1 MB file and a subdirectory with a 2 MB file gives
	   // 3145728. listFiles returns null for a non-directory or on an I/O error, so a plain file
	   // or an unreadable directory counts as 0.
	   long a = 0;
	   File[] children = logFilePath.listFiles();
		
	   if ( (children!=null) && (children.length > 0))
	   {
		 for(int k =0; k < children.length; k++)
		 {
		   if ((children[k]!=null)  && children[k].isFile())
		   	a = a + children[k].length();
		   else if((children[k]!=null) && children[k].isDirectory() ) 
		   {
			   a = a + getArchiveLogFileSize(children[k]);
		   }
		 }	
	   }
	   return a;
	 }

	
	/**
	*  arrayDrives is an ArrayList containing values returned by running diskspace.vbs
	*  logFileName is the drive part of the archive location/path and logFilePath is the complete filepath for the archive logs
	**/
	private void processWindowsOutput( ArrayList arrayDrives, String logFileName,String logFilePath,long logFileSize)
	{
 		double totalSpace=-5;
		double freeSpace=-5;
		double usedSpace=-5;

		// A null line list ends without adding anything, so that destination gets no row at all
		// this run.
		if( arrayDrives == null )
		return;

		for( int i=0;i < arrayDrives.size();i++ )
		{
			String a = (String)arrayDrives.get( i );

			System.out.println("ProcessWindowsOutput Line output is "+a);
			// A usable line needs at least five colon-separated fields: label, total MB, free MB,
			// used MB, and one more that is skipped.
			StringTokenizer st = new StringTokenizer( a, ":" );//tokenized with delimiter :
			int num = st.countTokens();
			if( num >= 5 )
			{
				String driveLabel = st.nextToken().trim();//drive label
				String totalsp = st.nextToken().trim();// total space
				String freesp = st.nextToken().trim();// free space
				String usedsp = st.nextToken().trim();// used space
				st.nextToken();
				
				System.out.println("Drive "+driveLabel);
				System.out.println("Total "+totalsp);
				System.out.println("Freee "+freesp);
				System.out.println("Used "+usedsp);

				// The label comparison ignores case, so drive d matches a line labelled D.
				if( logFileName.equalsIgnoreCase( driveLabel ) )
				{
					double available_perc=-5;
					totalSpace = Double.parseDouble(totalsp); // total Space in MB
					System.out.println("total Space------------>"+totalSpace);
					freeSpace = Double.parseDouble(freesp); // Free Space in MB
					System.out.println("freeSpace------------>"+freeSpace);
					usedSpace = Double.parseDouble(usedsp); // Used Space in MB
					System.out.println("usedSpace------------>"+usedSpace);
					// Used percent: 600 MB used of 1000 MB total gives 60; this value is replaced
					// by the free percent below before anything is reported.
					if( totalSpace <= 0 )
					{
							available_perc = -5 ; // no meaning in percentage, so inval_data
					}
					else if (( totalSpace < 0 ) &&  ( usedSpace < 0))
					{
								available_perc = -5 ; // no meaning in percentage, so inval_data
					}
					else{
						available_perc = ((usedSpace  * 100)/totalSpace); // used space in percentage
					}
					System.out.println("pctUsed------------>"+available_perc);
					// Negative sizes from the script are normalized to -5.
					if(totalSpace < 0 )
					{
						totalSpace= -5 ;
					}
					if(freeSpace < 0 )
					{
						freeSpace = -5 ;
					}
					if(usedSpace < 0 )
					{
						usedSpace= -5 ;
					}

	                double totalArchiveArea=0;
	    			// Bytes to MB: 536870912 bytes give 512.0.
	    			totalArchiveArea = logFileSize / 1048576.0; //total Space for Archives in MB
					System.out.println("totalArchiveArea------------>"+totalArchiveArea);
					double archiveAreaUsedPct=0;
					if( totalArchiveArea < 0 &&  usedSpace < 0)
					{
					 archiveAreaUsedPct=  -5;
					}
					else
					{
					 // Share of the drive's used space taken by this destination: 512 MB against
					 // 2048 MB used gives 25.
					 archiveAreaUsedPct = (totalArchiveArea / usedSpace)*100; //Used Space for Archives in Pcnt
					}
					System.out.println("archiveAreaUsedPct------------>"+archiveAreaUsedPct);
					if(( totalSpace <= 0 )||( freeSpace < 0 ))
					{
						available_perc = -5 ;
					}
					else
					{
						// Free percent: 1024 MB free of 4096 MB gives 25; a total of zero or less,
						// or negative free space, gives -5.
						available_perc = ((freeSpace / totalSpace) * 100); // free space in percentage
					}
					System.out.println("availablePct------------>"+available_perc);

					System.out.println("["+entity+"]  arch_growth    per measure period \t"  + -5.0);
					System.out.println("["+entity+"]  totalArchiveArea  \t" + totalArchiveArea);
					System.out.println("["+entity+"]  prev_archWin\t \t" + prev_archWin);

					double arch_growth;
					// -1 marks that there is no previous sample, so the check below can tell it
					// apart from a real size.
					prev_archWin = -1 ;
					if( (prevHash!=null)) {
						if(prevHash.containsKey( logFilePath )) {
							Double pupt = (Double)prevHash.get( logFilePath );
							if( pupt!=null)
								prev_archWin = pupt.doubleValue() ;
						}
					}

					// Growth is the size change divided by timeSinceLastTest from the base class:
					// 500 MB before and 512 MB now over 10 gives 1.2; the first sample for a path,
					// or a negative interval, reports -5.
					arch_growth = (totalArchiveArea - prev_archWin) / (timeSinceLastTest);
					if( (prev_archWin < 0) ||( timeSinceLastTest < 0))
					{
						arch_growth= -5 ;
					}

					// The current size is stored after growth is computed, so the next run
					// compares against this one.
					prevHash.put( logFilePath,new Double( totalArchiveArea ) );
					ArrayList out = new ArrayList();
					// Output order matches the placeholder rows in computeMeasures: archive MB,
					// used MB, archive share of used space, free MB, free percent, growth.
					out.add( new Double( totalArchiveArea ) );
					out.add( new Double( usedSpace ) );
					out.add( new Double( archiveAreaUsedPct ) );
					out.add( new Double( freeSpace ) );					
					out.add( new Double( available_perc ) );
					out.add( new Double( arch_growth ) ) ;

					if("OraDumpAreaTest".equalsIgnoreCase(entity))
					{											
					// An UNLIMITED max_dump_file_size has no fixed size, so the three dump values
					// are -5.
					if( ("UNLIMITED".equalsIgnoreCase(maxDumpFileSize)))
					{
							out.add( new Double(-5.0) ) ; //available dump area in MB
						    out.add( new Double(-5.0) ) ; //used dump area in Prcnt
	           				out.add( new Double(-5.0) ) ; //free dump area in Prcnt
					}
					else
					{
						double availableDumpArea = 0.0;
						double availableDumpArea_sapace = 0.0;
						 double available_perc1 = 0.0;
						double usedDump_sapace =0.0;
						try{
							System.out.println("dumpfilepath = "+dumpfilepath);
							System.out.println("userName = "+userName);
							// A configured dump path with user none means getArea never ran and
							// maxDumpFileSize holds nothing usable, so the limit is treated as
							// unknown.
							if(!dumpfilepath.equalsIgnoreCase("none") && (userName!=null) && userName.equalsIgnoreCase("none"))
							{
								System.out.println("Log file path inside"+this.logFilePath);
								availableDumpArea = -5;
							}
							else
							{
								System.out.println("Enter the block inside ---------------- Halvard");
								System.out.println("MaxDunpFileSize -------"+maxDumpFileSize);
	     					  // A plain number is a block count: 10240 blocks with an 8192-byte
	     					  // db_block_size give 10240 * 8192 / 1048576 = 80 MB.
	     					  availableDumpArea = Double.parseDouble(maxDumpFileSize); //Maximum Dump File Size (Blocks)
								System.out.println("availDumpArea------------>"+availableDumpArea);
								/* available Dump area =  max_dump_file_size * db_block_size */
							  availableDumpArea = (availableDumpArea * dbBlockSize / 1048576);
							 System.out.println("availDumpArea111111------------>"+availableDumpArea);
								System.out.println("Enter the block inside end of block ");
							}
						}catch(NumberFormatException e )	{
							// A non-numeric value is checked for an M suffix first, then for K;
							// any other form, including an empty string, leaves availableDumpArea
							// at 0 and ends in -5 values.
							if( ( maxDumpFileSize.indexOf("M") == -1 )  && ( maxDumpFileSize.indexOf("m") == -1 ))	{							                   
			 				
							if( ( maxDumpFileSize.indexOf("K") != -1 )  || ( maxDumpFileSize.indexOf("k") != -1 ) )	{
							int lastOccur = 0 ;								
							if(maxDumpFileSize.indexOf("K") != -1) {
								lastOccur = maxDumpFileSize.indexOf("K");
							}
							else {
								lastOccur = maxDumpFileSize.indexOf("k");
							}
							String strMaxDumpFileSize = "";
							if( maxDumpFileSize != null) {
								// The digits before K are kilobytes: 20480K gives 20480 / 1024 =
								// 20 MB.
								strMaxDumpFileSize = maxDumpFileSize.substring(0,lastOccur);
							}
							try{
								availableDumpArea = Double.parseDouble(strMaxDumpFileSize);
							  	System.out.println("availDumpArea   KKKKKKK------------>"+availableDumpArea );
							   }
							  catch(NumberFormatException  n ) {
								n.printStackTrace();
							  }
								availableDumpArea = (availableDumpArea)/(1024);
								System.out.println("availDumpArea------------>"+availableDumpArea );
							}
		    			 }
			 			  else {
								int lastOccur = 0 ;								
							if(maxDumpFileSize.indexOf("M") != -1) {
								lastOccur = maxDumpFileSize.indexOf("M");
							}
							else {
								lastOccur = maxDumpFileSize.indexOf("m");
							}														
							String strMaxDumpFileSize = "";
							
							if(maxDumpFileSize != null) {							    
							     // The digits before M are already megabytes: 100M gives 100.
							     strMaxDumpFileSize = maxDumpFileSize.substring(0,lastOccur);
							}
							try{
								availableDumpArea = Double.parseDouble(strMaxDumpFileSize);
								 System.out.println("availDumpArea-MMMMMMMM ----------->"+availableDumpArea );
							   }

							  catch(NumberFormatException  n ) {
								n.printStackTrace();
							  }
						}
						}
							System.out.println("********* My Calculation part *****************");
							System.out.println("-----------------------------------------------");
              				System.out.println(" Used Dump Prcnt Calculation part:");
              				
              				System.out.println("totalArchiveArea=====>"+totalArchiveArea);
              				System.out.println("availDumpArea=====>"+availableDumpArea);
						if (availableDumpArea > 0) {
  	             				// Used percent of the limit: 20 MB of dump files against an 80 MB
  	             				// limit gives 25.
  	             				usedDump_sapace = (totalArchiveArea / availableDumpArea) * 100;//used dump area in Prcnt
  	             				System.out.println("usedDumpPrcnt=====>"+usedDump_sapace);
							}
             				System.out.println("Free dump space calculation");

													System.out.println("availDumpArea=====>"+availableDumpArea);
													System.out.println("totalArchiveArea=====>"+totalArchiveArea);
													
							if (availableDumpArea > 0){
                                         // Remaining room in MB: 80 - 20 = 60; it feeds only the
                                         // free percent below and is not reported itself.
                                         availableDumpArea_sapace = (availableDumpArea-totalArchiveArea) ;//free dump area in MB
										System.out.println("freeDumpSpace=====>"+availableDumpArea_sapace);
   				    		   }
                             			System.out.println("freeDumpPrcnt Calculation ");
													System.out.println("freeDumpSpace=====>"+availableDumpArea_sapace);
													System.out.println("availDumpArea=====>"+availableDumpArea);
										if (availableDumpArea > 0){
	                               				// Free percent of the limit: 60 of 80 gives 75.
	                               				available_perc1  = (availableDumpArea_sapace /availableDumpArea) * 100;//free dump area in Prcnt
	                               						 System.out.println("freeDumpPrcnt=====>"+available_perc1);
										  }
			

		// The first dump column reports the limit itself, not the remaining room; a limit of zero
		// or less gives three -5 values.
		if (availableDumpArea <= 0)
		{
			out.add( new Double(-5.0) ) ; //available dump area in MB
	     	out.add( new Double(-5.0) ) ; //used dump area in Prcnt
		    out.add( new Double(-5.0) ) ; //free dump area in Prcnt
		}
		else
		{
			out.add( new Double(availableDumpArea) ) ; //available dump area in MB
	     	out.add( new Double(usedDump_sapace) ) ; //used dump area in Prcnt
		    out.add( new Double(available_perc1) ) ; //free dump area in Prcnt
		}
	}
					}
	    	System.out.println("LogFileName : " + logFilePath + " MeasureList :  " + out) ;
			// One row is added for each matching script line, keyed by the full destination path.
			addNewMeasure( logFilePath, out ) ;
				}
			}
		} // for
	} // processWindowsOutput....


	/**
	*  out is an ArrayList containing the parsed df output (mount#total#used#free#used percentage)
	*  logFileName is the drive part of the archive location/path and logFilePath is the complete filepath for the archive logs
	**/
	public void processUnixOutput( ArrayList out,String logFileName, String logFilePath,long logFileSize)
	{
		double availablePct=-5;

		int lnth = out.size();
		for( int ii=0; ii<lnth;ii++)
		{
			String a = (String)out.get( ii );

			if( a==null ){
				continue ;
			}

			StringTokenizer st = null ;
			st = new StringTokenizer( a, "#" );
			// Fields are mount, total MB, used MB, free MB and used percent, as written by the two
			// parsers; a field that fails to parse becomes -1.
			if( st.countTokens() >= 5 )
			{
				String fsName = st.nextToken();
				// A mount passes when it contains the drive segment or any slash, so every parsed
				// line with a slash in its mount name is reported for this path; df on a single
				// path normally prints only that path's file system.
				if( fsName.indexOf(logFileName) > -1 || fsName.indexOf( "/" ) > -1 )
				{
					// By position, free receives the used-MB field and used receives the free-MB
					// field; the output slots below follow that order, so used MB lands in slot 1
					// and free MB in slot 3.
					double total_used=0,free=0,used=0,per_used=0;
					try
					{
						total_used = Double.parseDouble( st.nextToken().trim() );
					}
					catch( Exception e )
					{
						total_used = -1;
					}
					try
					{
						free = Double.parseDouble( st.nextToken().trim() );
					}
					catch( Exception e )
					{
						free = -1;
					}
					try
					{
						used = Double.parseDouble( st.nextToken().trim() );
					}
					catch( Exception e )
					{
						used = -1;
					}
					try
					{
						per_used = Double.parseDouble( st.nextToken().trim() );
					}
					catch( Exception e )
					{
						per_used = -1;
					}
					double totalArchiveArea=0;
                    double arch_growth;
					double archive_per_used;
					if( total_used <= 0.0 )
					{
						per_used = -5 ; // no meaning in percentage, so inval_data
					}
					else if ((total_used < 0) && (free < 0))
					{
						per_used = -5 ; // no meaning in percentage, so inval_data
					}
					else{
						per_used = (free * 100) / total_used ;
					}
 				
					totalArchiveArea = logFileSize / 1048576.0; //total Space for Archives in MB

					if((( totalArchiveArea ) < 0) &&  free< 0)
					{
					  archive_per_used=-5;
					}
					else{
					  // Share of used space taken by the destination: 512 MB against 2048 MB used
					  // gives 25, the same figure as archiveAreaUsedPct on Windows.
					  archive_per_used = (totalArchiveArea / free) * 100; //Used Space for Archives in Pcnt
					}

				   if((( totalArchiveArea ) < 0) &&  used< 0)
					{
					  archive_per_used=-5;
					}
					else{
					  // Free percent: 2560 MB free of 10240 MB total gives 25.
					  availablePct = (used /total_used) * 100; //free space in Pcnt
					}

					prev_archUnix = -1 ;
					if( (prevHash!=null)) {
						if( prevHash.containsKey( logFilePath )) {
							Double pupt = (Double)prevHash.get( logFilePath ) ;
							if( pupt!=null)
								prev_archUnix = pupt.doubleValue() ;
						}
					}

					// Same growth rule as on Windows: the difference from the stored size over
					// timeSinceLastTest, or -5 when there is no earlier sample or the interval is
					// negative.
					arch_growth = (totalArchiveArea  - prev_archUnix) / timeSinceLastTest;
					System.out.println("Test==> " + entity + "    totalArchiveArea     \t" + totalArchiveArea);
					System.out.println("Test==> " + entity + "    prev_archUnix     \t" + prev_archUnix);
					System.out.println("Test==> " + entity + "    arch_growth     \t" + arch_growth);
					if( (prev_archUnix < 0) || ( timeSinceLastTest < 0))
					{
						arch_growth= -5 ;
					}
					// Stored after growth is computed, so the next run measures against this size.
					prevHash.put( logFilePath,new Double( totalArchiveArea ) );
					ArrayList  out1=new ArrayList() ;
					out1.add( new Double ( totalArchiveArea  ) ); //archive area used in MB
                    out1.add( new Double (free ) ) ; //used space in MB
					out1.add( new Double ( archive_per_used ) ); //archive area used in Prcnt
                    out1.add( new Double (used ) ) ; //free space in MB
                    out1.add( new Double ( availablePct ) ) ; //free space in Prcnt
					out1.add( new Double (arch_growth ) ); //archive growth

					 if("OraDumpAreaTest".equalsIgnoreCase(entity))
					 {
						 // Dump limits are parsed as in processWindowsOutput, but without the user
						 // none check; an empty maxDumpFileSize still ends at 0 and gives -5
						 // values.
						 if( ("UNLIMITED".equalsIgnoreCase(maxDumpFileSize)))
						{
							 out1.add( new Double(-5.0) ) ; //available dump area in MB
							 out1.add( new Double(-5.0) ) ; //used dump area in Prcnt
		            		out1.add( new Double(-5.0) ) ; //free dump area in Prcnt
						}
						else
						{
							double availableDumpArea = 0.0;
								try{
									availableDumpArea = Double.parseDouble(maxDumpFileSize); //Maximum Dump File Size (Blocks)
									// Block count times block size, in MB: 10240 blocks of 8192
									// bytes give 80 MB.
									availableDumpArea =(availableDumpArea * dbBlockSize / 1048576);
								} catch(NumberFormatException e	) {
									if ( ( maxDumpFileSize.indexOf( "M" ) == -1 )  && ( maxDumpFileSize.indexOf( "m" ) == -1 ))
									{
									// check for K or k
									if( ( maxDumpFileSize.indexOf( "K" ) != -1 )  || ( maxDumpFileSize.indexOf( "k" ) != -1 ) )	{
										int lastOccur = 0 ;								
										if(maxDumpFileSize.indexOf( "K" ) != -1) {
											lastOccur = maxDumpFileSize.indexOf( "K" );
										}
										else {
											lastOccur = maxDumpFileSize.indexOf( "k" );
										}
										String strMaxDumpFileSize = "";
										if( maxDumpFileSize != null) {
											strMaxDumpFileSize = maxDumpFileSize.substring(0,lastOccur);
										}
										try{
											availableDumpArea = Double.parseDouble(strMaxDumpFileSize);
										}
										catch(NumberFormatException  n ) {
											n.printStackTrace();
										}
									// K values become MB: 20480K gives 20.
									availableDumpArea = (availableDumpArea)/1024; //MB	
									}
									} else {
									int lastOccur = 0 ;								
									if(maxDumpFileSize.indexOf( "M" ) != -1) {
										lastOccur = maxDumpFileSize.indexOf( "M" );
									}
									else {
										lastOccur = maxDumpFileSize.indexOf( "m" );
									}		
									String strMaxDumpFileSize = "";
									if(maxDumpFileSize != null) {							    
									     // M values are taken as MB directly.
									     strMaxDumpFileSize = maxDumpFileSize.substring(0,lastOccur);
									}
									try{
										availableDumpArea = Double.parseDouble(strMaxDumpFileSize);
									  }
									  catch(NumberFormatException  n ) {
										n.printStackTrace();
									  }
									}
								}

             				double dumpFreePcnt=0.0d;
        	             	double dumpUsedPcnt=0.0d;
							// Used percentage of the dump area: 30 MB of 100 MB gives 30. As in
							// the Windows branch, a zero or negative area reports -5.
							dumpUsedPcnt = ( (totalArchiveArea  / availableDumpArea) * 100 ); //used dump area in Prcnt
        	             	// Free percent of the limit: (80 - 20) / 80 * 100 = 75; both
        	             	// percentages are computed unconditionally and dropped when the limit
        	             	// is not positive.
        	             	dumpFreePcnt = ( ( ( availableDumpArea - totalArchiveArea) /availableDumpArea) * 100 ); //free dump area in Prcnt

							if (availableDumpArea <= 0)
							{
								out1.add( new Double(-5.0) ) ; //available dump area in MB
								out1.add( new Double(-5.0) ) ; //used dump area in Prcnt
								out1.add( new Double(-5.0) ) ; //free dump area in Prcnt
							}
							else
							{
							out1.add( new Double(availableDumpArea) ) ; //available dump area in MB
							out1.add( new Double(dumpUsedPcnt) ) ; //used dump area in Prcnt
		            		out1.add( new Double(dumpFreePcnt) ) ; //free dump area in Prcnt
							}
						}	
					}							

						// One row per matching line, keyed by the full destination path.
						addNewMeasure( logFilePath, out1 );
				}
			}
		}
	} // processUnixOutput...

	/*
		Runs the given v$parameter query and returns the configured destinations as a comma separated list.
		The db_block_size and max_dump_file_size values are stored in the fields instead.
	*/
	private String getArea( String query )
	{
		// Declared outside the try so the finally block can close whatever was opened.
		Connection conn = null;
		Statement stmt = null ;
		ResultSet rs = null ;
		// s stays null unless the query loop completes, so any exception below leads to a null
		// return.
		String s = null;
		System.out.println(entity+ " getArea()  query :::" + query+"targetHost:"+targetHost+ " reportingName :"+reportingName +" Port :"+ portNo +" SID :"+ oraSid);

		try
		{
			// The SSL overload is chosen whenever SSL is enabled, using the table filled earlier
			// in computeMeasures.
			if (isSSLEnabled)
				conn = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid,userName, userPasswd, debug, sslParametersHT);
			else
				conn = ConnectionManager.getConnection(entity,targetHost, portNo, oraSid,userName, userPasswd, debug);
			if( conn == null )
			{
				logToErrorFile( "Error  :", entity , "Connection is null targetHost:"+targetHost+ " reportingName :"+reportingName +" Port :"+ portNo +" SID :"+ oraSid);
				System.out.println("[OraArchiveAreaTest] connection is null for:"+this.targetHost+" currentTime:"+new Date());
				// A null return is what computeMeasures reports as a destination that is not
				// configured.
				return null;
			}
			System.out.println("Connection Statement :" + conn);

			System.out.println("Query===>"+query);
			try
			{
				stmt = conn.createStatement();

			}
			catch( Exception ed )
			{
				logToErrorFile( "Error :", "OraArchiveAreaTest Failed to Create Statement targetHost:"+targetHost+ " reportingName :"+reportingName +" Port :"+ portNo +" SID :"+ oraSid, ed.toString());

				ed.printStackTrace();
				// Closes the connection on this early return; the finally block closes it again,
				// which JDBC treats as a no-op.
				closeConn( conn );
				return null;
		    }
			rs = stmt.executeQuery( query );
			System.out.println("Result set :" + rs);
			String name = null;
			String value = null;
			StringBuffer buff = new StringBuffer();

			while( rs.next() )
			{
				// Columns are read by name, matching the name and value columns both queries
				// select.
				name = rs.getString( "NAME" );
				
				System.out.println("name is====>"+ name);
				value = rs.getString( "VALUE" );
				System.out.println("value is====>"+ value);
				if( (name!=null) && (value!=null) )
				{
					// Rows with blank names or values, such as destination parameters that have no
					// value, are skipped.
					if( (name.trim().length()==0) || (value.trim().length()==0) )
						continue;
								if (name.equalsIgnoreCase("db_block_size")){
									String  blockAttr =  value;
									try {
										// An unparseable block size falls back to 1.0, so a
										// block-count limit is then read as a number of bytes.
										dbBlockSize = Double.parseDouble(blockAttr);
									}catch( NumberFormatException  nfe  )	{
										dbBlockSize  = 1.0;
									}
									continue;									
								}	

	        					if (name.equalsIgnoreCase("max_dump_file_size")){
											// Kept as the raw string, since it may be a block
											// count, carry a K or M suffix, or be UNLIMITED; the
											// two processors interpret it.
											maxDumpFileSize = value;
											System.out.println("MaxDumpFileSize : "+ maxDumpFileSize);
											continue;										
	  					  }	
					/** where return archive location is mentioned like below:
						-- log_archive_dest_1      string map=d:/oracle/ora8/archive
						-- log_archive_dest_1      string /oracle/oradata/OI801/archive1
						-- log_archive_dest_1      string c:/oracle/oradata/oos/arch2
					**/
					try {
						// Everything after the first = is kept, so LOCATION=/u01/arch becomes
						// /u01/arch; values without = pass through unchanged.
						if (value.indexOf("=") != -1){
							value = value.substring(value.indexOf("=")+1);
						}
					}catch(Exception e)
					{
						e.printStackTrace();
						continue;
					}
					// Each destination is appended with a trailing comma, building strings such as
					// /u01/arch,/u02/arch, before the last comma is cut.
					buff.append(value.trim());
					buff.append(",");
				}
			}
			// Closed here on success; the finally block closes them again, which the JDBC close
			// methods treat as a no-op.
			closeRset( rs );
			closeStmt( stmt );
			closeConn( conn );

            s = buff.toString(); //gets the converted archive log file path
			if (s != null){
				int pos = s.lastIndexOf(",");// the list ends with a comma, so remove the last occurrence
				if (pos!=-1){
					// Example: "/u01/arch,/u02/arch," becomes "/u01/arch,/u02/arch"; with no rows
					// the buffer is empty and "" is returned.
					s = s.substring(0,pos);
					s = s.trim();
				}
			}
			return s;

        	} catch( SQLException sqe ) {
            // A SQL error is logged and s is still null, so null is returned after cleanup.
            logToErrorFile("Error  :", entity+" ComputeMeasures() Could not connect to the database targetHost:"+targetHost+ " reportingName :"+reportingName +" Port :"+ portNo +" SID :"+ oraSid	,sqe.toString());
			System.out.println( "[ "+ entity +" ] ==> Could not connect to the database: " + sqe.getMessage() ) ;
        }
        catch( Exception e )
		{
            logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+ " reportingName :"+reportingName +" Port :"+ portNo +" SID :"+ oraSid	,e.toString());
        }
        finally{
            // Cleanup runs on every exit, including the returns inside the try.
            try
			{
				closeRset( rs );
				closeStmt( stmt );
				closeConn( conn );
      		} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		return s;
   	} // getArea...

	/**
	 * Closes quietly: any exception is swallowed, so getArea's finally block can call all three
	 * helpers in turn without one failure skipping the others.
	 */
	void closeRset(ResultSet rs)
	{
		try
		{
			if( rs != null )
			{
				rs.close();
			}
			rs = null;
		}
		catch( Exception e )
		{
			rs = null;
		}
	} // closeRset...

   	/**
   	 * Same quiet-close pattern as closeRset, applied to the statement.
   	 */
   	void closeStmt(Statement stmt)
    {
		try
		{
			if( stmt != null )
			{
				stmt.close();
			}
			stmt = null;
		} catch( Exception e )
		{
			stmt = null;
        }
	} // closeStmt...

	/**
	 * Same quiet-close pattern as closeRset, applied to the connection.
	 */
	void closeConn(Connection conn)
	{
		try
		{
			if( conn != null )
			{
				conn.close();
			}
			conn = null;
		} catch( Exception e )
		{
			conn = null;
		}
	} // closeConn...

    /**
     * Converts df -k lines into mount#totalMB#usedMB#freeMB#usedPercent strings; the total is used
     * plus available, not df's own total column, and any unexpected exception makes the whole
     * result null.
     */
    public ArrayList getActualResultsOnUnix(ArrayList out)
   	{
        String a=null ;
        StringTokenizer st=null ;
 		String mntName="";
		long ln=0;
    	int jj=0;
        long free=0;
        long used=0;

        if( out==null )
			return null ;
		int len=out.size() ;
        ArrayList output=new ArrayList() ;

 		try
		{
			for( int i=0;i<len;i++ )
			{
				a=(String)out.get( i );
				// The header line is recognized by its leading Filesystem word and skipped.
				if( a.startsWith( "Filesystem" ) )
					continue ;
				st=new StringTokenizer( a ) ;
				jj=st.countTokens() ;
                // Six tokens form a normal row (device, blocks, used, available, capacity, mount).
                // Five tokens are the second half of a row that df wrapped because the device name
                // was long; the device then sits alone on the previous line, which this size check
                // drops.
                if( jj>=5 )
				{
					st.nextToken() ;
					if( jj==6 )
						st.nextToken() ;
					used = 0 ;
					try
					{
						// A field that fails to parse leaves the value at 0.
						used=Long.parseLong( st.nextToken().trim() ) ;
					} catch( Exception e )	{}
					free=0 ;
					try
					{
						free=Long.parseLong( st.nextToken().trim() ) ;
					} catch( Exception e )	{}

					// The capacity column is skipped; the percentage is recomputed from used and
					// available.
					st.nextToken() ;
                   mntName=st.nextToken() ;

					// Skip CD-ROM and floppy mounts
					if( ( mntName.indexOf("cdrom") >= 0 ) || ( mntName.indexOf( "/dev/fd" ) >= 0 ) || ( mntName.indexOf( "/mnt/floppy" ) >= 0 ) )
						continue ;
                 	// Example: 3145728 KB used and 1048576 KB available on /u01 give
                 	// "/u01#4096.0#3072.0#1024.0#75.0"; rows whose sum is 0 are dropped.
                 	ln = used + free ;
					if( ln!=0 )
						output.add( mntName+"#"+( ( double )ln/1024.0 )+"#"+( ( double )used/1024.0 )+"#"+
						( ( double )free/1024.0 )+"#"+ ( ( double )used*100/( double )ln ) ) ;
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace() ;
			return null ;
		}
		return output ;
	} // getActualResultsOnUnix...

	/**
	 * Parses a two-line layout in which a line starting with / gives the mount and total, and a
	 * later line containing free gives the free kilobytes. It emits the same
	 * mount#totalMB#usedMB#freeMB#usedPercent form as getActualResultsOnUnix, with the percentage
	 * truncated to a whole number.
	 */
	public ArrayList getActualResultsOnHpux( ArrayList out  )
	{
	    String a=null ;
	    String mntName="" ;
	    ArrayList output=new ArrayList() ;
	    if( out==null )
			return null ;
	    int len=out.size() ;
	    StringTokenizer st=null ;
	    int i2=0 ;
	    long free=0 ,tot_used=0;
	    String tot_used_str="" ;
		String freeStr="" ;

		try
		{
			for( int i=0;i<len;i++ )
			{
				a=(String)out.get( i );
				// Any line containing "used" is ignored entirely, whatever else it holds.
				if( a.indexOf( "used" ) != -1 )
				continue;
				if( a.startsWith( "/" ) )
				{
					st=new StringTokenizer( a, ":" ) ;
					i2=st.countTokens() ;
					// The mount is everything before the first colon, untrimmed, and the total is
					// the number before the word total in the next field; a line without total
					// makes substring throw, and the method returns null.
					mntName=st.nextToken() ;
					tot_used_str=st.nextToken().trim() ;
					tot_used_str=tot_used_str.substring( 0,tot_used_str.indexOf( "total" ) ).trim() ;

					try
					{
						tot_used=Long.parseLong( tot_used_str ) ;
					} catch( Exception e ) {}
				}
				else
				{
					if( a.indexOf( "free" ) != -1 )
					{
						st=new StringTokenizer( a ) ;
						// The free count is the first whitespace-separated token of the line.
						freeStr=st.nextToken().trim() ;
                        try
						{
							free=Long.parseLong( freeStr ) ;
						}
						catch( Exception e ){}
					}
					// Lines reached before any total has been parsed are skipped.
					if( tot_used == 0 )
					continue ;
                    	long freeKb=0 ;
						freeKb=free;
					long used_kb=0;
						used_kb= ( tot_used - freeKb ) ;

						long used_prcnt=0;
					// Integer arithmetic: 3072000 KB used of 4096000 KB gives 75, and 2 of 3 would
					// give 66.
					used_prcnt = ( used_kb * 100 / tot_used ) ;
                    if( mntName.indexOf( "cdrom" ) >= 0 || mntName.indexOf( "/dev/fd" ) >= 0 || mntName.indexOf( "/mnt/floppy" ) >= 0 )
					continue ;
					// Example: "/u01 : 4096000 total" followed by "1024000 free" yields "/u01
					// #4000.0#3000.0#1000.0#75". Any later line not starting with / also emits a
					// row once a total is known, reusing the last free value.
					output.add( mntName+"#"+( ( double )tot_used/1024.0 )+"#"+( ( double )used_kb/1024.0 )+"#"+
                    ( ( double )freeKb/1024.0 )+"#"+ used_prcnt ) ;
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace() ;
			return null ;
		}
		return output ;
	} // getActualResultsOnHpux...

	/**
	 * Standalone loop that builds the test from command-line parameters and runs a cycle every
	 * second with an empty table until the process is stopped; exceptions are printed and the loop
	 * continues.
	 */
	public static void main (String[] args )
	{
        OraArchiveAreaTest test=new OraArchiveAreaTest(args);
        Hashtable hash=new Hashtable(  );
        while( true )
		{
	       	try
			{
				Thread.sleep( 1000L );
				test.computeMeasures( hash );
         	} catch( Exception e )
			{
				e.printStackTrace();
    		}
    	}
    } // main(...

}
