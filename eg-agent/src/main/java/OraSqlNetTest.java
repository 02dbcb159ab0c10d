import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * This test class is used to check the availability of Oracle server instance using SQL*Net.
 * This program connects to the target oracle SID using SQL*Net through JDBC-Thin oracle driver.
 */
public class OraSqlNetTest extends GenericTest {
    public String oraSid;
    public String userName;
    public String userPasswd;
    // oracle service support
    public boolean service = true;
    public String serviceName = "";
    public boolean foundVersion = false;
    public boolean isSql9 = false;
    /**
     * This variable indicates wether the version is 10g(true) or not (false).
     */
    public boolean isSql10 = false;
	public boolean userPrivilege = true;
    /**
     * Value reported for all measures when the agent runs with the
     * <code>-passive</code> option.
     */
    public int defValue = -1;
    private boolean isExternal = false;
    /**
     * Check for Oracle availability. If it is available then value will be
     * 100; else value will be 0.
     */
    public int availability = 0;
    /**
     * Check for Oracle connection availability. If it is available then value will be
     * 100; else value will be 0.
     */
    public int dbConnAvailable = 0;
    /**
     * Stores the database connection time.
     */
    public double dbConnTime = 0.0;
    /**
     * Check for query processing availability. If it is available then value will be
     * 100; else value will be 0.
     */
    public int qryProAvailable = 0;
    /**
     * Stores Query processing time
     */
    public double qryExeTime = 0.0;
    /**
     * Records retrieved
     */
    public int noOfRecords = 0;
    /**
     * Stores query statement to execute which returns database performance
     * parameters.
     */
    public String queryStmt;
    public double prevBytesSent = -1.0;
    public double prevBytesRecvd = -1.0;
    public double responseTime = -1.0;
    double kbytesSentRate, kbytesRecvdRate;
    public boolean isOracle12c = false;
    public boolean isCDB = false;
    public boolean isMultitenantDb = false;
    public ArrayList sqlNetDDList = new ArrayList();
    private String ddLine = "";
    private boolean isInitCheckNeeded = true;
    private boolean isDataguardEnabled = false;
    public boolean isDDNeed;
    public String resQueryStmt = "";
    public boolean isOracleOnCloud = false;
    
    public String isSSL = "";  
    public String trustStorePath = "";
    public String trustStoreType = "";
    public String trustStorePassword = "";
    public boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat( EG_TIME_FORMAT );
    // SSL connection parameters for the Oracle database
    public Hashtable sslParametersHT = new Hashtable();

    public static void main( String[] args ) {
        OraSqlNetTest osnt = new OraSqlNetTest( args );
        Hashtable params = new Hashtable();
        osnt.computeMeasures( params );
        return;
    }

    public OraSqlNetTest( String[] args ) {
        super( args );
        setMeasureCount( measureCount );
        // username and password
        userName = getValueForParam( "username" );

        // "user" is read only when "username" is absent.
        if ( userName == null ) {
            userName = getValueForParam( "user" );
        }

        userPasswd = getValueForParam( "password" );
        // Oracle Servername
        oraSid = getValueForParam( "info" );

        // The SID is taken from "info", then "oraclesid", then "oracle_sid", first present wins.
        if ( oraSid == null ) {
            oraSid = getValueForParam( "oraclesid" );
        }

        if ( oraSid == null ) {
            oraSid = getValueForParam( "oracle_sid" );
        }
        String isClusterSetup = getValueForParam("isCluster");
        // "isExternal" is read only when "isCluster" is absent; true or yes in either marks the
        // instance external.
        if(isClusterSetup == null)
      	 isClusterSetup = getValueForParam("isExternal");
        serviceName = getValueForParam("servicename");
        resQueryStmt = getValueForParam("query");
        String isCloudSetup = getValueForParam("cloud_hosted");
        if(isClusterSetup != null)
      	  if((isClusterSetup.trim().equalsIgnoreCase("true"))||(isClusterSetup.trim().equalsIgnoreCase("yes"))){
      	  	isExternal = true;
      	  }   
        
        isSSL = getValueForParam("ssl");
        if(isSSL != null)
        {
        	// Only true, yes, T and Y, in any case, turn SSL on; anything else or no value leaves
        	// it off.
        	if(isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || 
        			isSSL.equalsIgnoreCase("Y"))
        	{
        		isSSLEnabled = true;
        	}
        	else
        	{
        		isSSLEnabled = false;
        	}
        }
        else 
        	isSSLEnabled = false;
        trustStorePath = getValueForParam("truststore_path");
        if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none") )
      	  trustStorePath = "";
        trustStoreType = getValueForParam("truststore_type");
        if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none") )
        	trustStoreType = "";
        trustStorePassword = getValueForParam("truststore_password");
        // The password is decrypted only when a real value is given; null, "NULL" and "none" mean
        // no password.
        if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none") )
        	trustStorePassword = "";
        else
        	trustStorePassword = EgCrypt.decrypt(trustStorePassword);
        
        // "NULL" and "none", in any case, are treated as unset, like a missing parameter.
        if ( userName == null || userName.equalsIgnoreCase( "NULL" ) || userName.equalsIgnoreCase( "none" ) ) {
            userName = "";
        }

        if ( userPasswd == null || userPasswd.equalsIgnoreCase( "NULL" ) || userPasswd.equalsIgnoreCase( "none" ) ) {
            userPasswd = "";
        } else {
        	userPasswd = EgCrypt.decrypt(userPasswd);
        }

        if ( oraSid == null || oraSid.equalsIgnoreCase( "NULL" ) || oraSid.equalsIgnoreCase( "none" ) ) {
        	oraSid = "";
        }
        System.out.println(entity + ":Inside the constructor:: targetHost:"+targetHost+ "  reportingName :" + reportingName
  			  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
        // The service is marked unused when its name is missing, empty, "NULL" or "none".
        if ( serviceName == null || serviceName.equalsIgnoreCase( "NULL" ) || serviceName.equalsIgnoreCase( "none" )
                || serviceName.length() == 0 ) {
            service = false;
        }
        if ( isPassive ) { 
            defValue = -5;
        }
        if(isCloudSetup != null)
      	  if(isCloudSetup.trim().equalsIgnoreCase("true")||(isCloudSetup.trim().equalsIgnoreCase("yes"))||(isCloudSetup.trim().equalsIgnoreCase("y"))){
      		  isOracleOnCloud = true;
      	  }
        // A cloud-hosted instance is handled as external.
        if(!isExternal)
      	  if(isOracleOnCloud)
      		  isExternal = isOracleOnCloud;
        
        // The SID is registered only for instances that are neither external nor cloud-hosted.
        if(!isExternal){
      	  setSid(oraSid);
        }
        queryStmt = "SELECT name,value  FROM v$sysstat  WHERE NAME IN  ('bytes sent via SQL*Net to client','bytes received via SQL*Net from client','SQL*Net roundtrips to/from client')";
        // Without a custom query the default SQL*Net statistics query is used.
        if ( resQueryStmt == null ||  resQueryStmt.equalsIgnoreCase( "NULL" ) || resQueryStmt.equalsIgnoreCase( "none" ) )
            resQueryStmt = queryStmt;
        
       
        // A timeout of 0 means not configured and becomes two minutes.
        if(timeout == 0){
        	// user not set
            timeout = (EgConfigInfo.msecPerMin) * 2L;
        }
        
        isNewDynamicInfoTest = true;
        needAgentlessDD = true;
        System.out.println(entity + ":End of the constructor:: targetHost:"+targetHost+ "  reportingName :" + reportingName
  			  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());   
    }

    public void printOut(String s) {
    	System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + s);
	}
    
    public void computeMeasures( Hashtable measureTable ) {
    	
    	if(isSSLEnabled)
		{
			printOut("SSL enabled");
			// SSL parameters are filled only when path, type and password are all non-blank;
			// otherwise the map stays as it was and only a message is printed.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
			{
				String protocol = "tcps";
				String targetHos = targetHost;
				String portNo1 = portNo;
				String oraSid1 = oraSid;
				// The SSL URL places oraSid in SERVICE_NAME, so the SID value is used as the
				// service name whenever SSL is on.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + targetHos + ")(PORT=" + portNo1 + "))(CONNECT_DATA=" 
						+ "(SERVICE_NAME=" + oraSid1 + ")))";
			
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName",  entity);
				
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
    	
        System.out.println(entity + ":Inside the computeMeasure():: targetHost:"+targetHost+ "  reportingName :" + reportingName
  			  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());   
        ArrayList measureList = null;
        // A new list every run, so DD lines never accumulate across runs.
        sqlNetDDList = new ArrayList();
        isDDNeed = true;
        // check whether to report passive or not.
        if ( isPassive ) {
            // in passive mode, report the passive value for all our measures
            availability = defValue;
            responseTime = defValue;
            qryProAvailable = defValue;
            noOfRecords = defValue;
            dbConnAvailable = defValue;
            dbConnTime = defValue;
            qryExeTime = defValue;
            noOfRecords = defValue;
            kbytesSentRate = defValue;
            kbytesRecvdRate = defValue;
        } else {
            // if not passive, then reset all of the values.
            availability = 0;
            // Active runs start from -5 for everything except availability, so a value the helper
            // does not set is reported as -5.
            responseTime = -5.0;
            qryProAvailable = -5;
            noOfRecords = -5;
            dbConnAvailable = -5;
            dbConnTime = -5.0;
            qryExeTime = -5.0;
            noOfRecords = -5;
            kbytesSentRate = -5.0;
            kbytesRecvdRate = -5.0;
        }

        System.out.println(entity + ":isInitCheckNeeded::" + isInitCheckNeeded +" targetHost:"+targetHost+
        		"  reportingName :" + reportingName+" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
        ArrayList measures = new ArrayList();
       
        System.out.println(entity + ":Helper class call started targetHost:"+targetHost+ "  reportingName :" +
        		reportingName+" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
        OraSqlNetHelper helper = new OraSqlNetHelper( this );
        boolean status = checkForTimeout( helper );
        System.out.println(entity + ":Helper returned status::" + status+ " targetHost:"+targetHost+ "  reportingName :" + 
        		reportingName+" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());

        if ( this.availability == 100 ) {
            // Version and Data Guard details are fetched only until one run gets at least three
            // version entries; a shorter or null list leaves the flag set so the next available
            // run tries again.
            if ( isInitCheckNeeded ) {
                if(isSSLEnabled)
        		{
                	isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, targetHost, portNo, this.oraSid, this.userName, this.userPasswd,
                        this.debug, this.reportingName,sslParametersHT);
        		}
                else
                {
                	isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, targetHost, portNo, this.oraSid, this.userName, this.userPasswd,
                            this.debug, this.reportingName);
                }
               
                ArrayList lst_Ora_Ver_Detail = null;
                lst_Ora_Ver_Detail = new ArrayList();
                lst_Ora_Ver_Detail = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
                
                if(lst_Ora_Ver_Detail != null && lst_Ora_Ver_Detail.size() > 2)
                {
                	// Entry 0 is the major version, entry 1 the CDB flag and entry 2 the
                	// multitenant flag; the multitenant flag is read only for version 12 and
                	// above.
                	int ver =((Integer)lst_Ora_Ver_Detail.get(0)).intValue();
                	String cdbFlg = (String)lst_Ora_Ver_Detail.get(1);
					String multiTenant_db_flg = (String)lst_Ora_Ver_Detail.get(2);
                	if(cdbFlg.equalsIgnoreCase("true"))isCDB = true;
					if(ver >= 12 ) {
								isOracle12c = true;
							if(multiTenant_db_flg.equalsIgnoreCase("true"))
										isMultitenantDb = true;
					}
                	isInitCheckNeeded = false;
                }
                
            }      
                // Runs on every available poll, not only on the first, because the role and open
                // mode of a standby can change between runs.
                if ( isDataguardEnabled ) {
					Hashtable dgScheduleSettings = new Hashtable();
					if(isSSLEnabled)
					{
						dgScheduleSettings = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, 
								this.debug, this.reportingName, sslParametersHT);
					}
					else
					{
						dgScheduleSettings = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.userName, this.userPasswd, 
								this.debug, this.reportingName);
					}

					// With no Data Guard status the details are missing, which turns discovery
					// off below; measures are still added.
					ArrayList dataGuardDetails = dgScheduleSettings == null ? null : (ArrayList)dgScheduleSettings.get(reportingName + ":" + oraSid);
					if(dataGuardDetails != null && dataGuardDetails.size() > 0){
						String currentStatus = (String)dataGuardDetails.get(2);
						String currentMode = (String)dataGuardDetails.get(3);
						// Discovery stays on for a primary or for any instance not in MOUNTED
						// mode; a mounted standby, or missing details, turns it off.
						if (currentStatus.equalsIgnoreCase("PRIMARY") || !currentMode.equalsIgnoreCase("MOUNTED")) {
							//DD Required as the instance is primary or the instance is not in Mounted mode
						}
						else{
							isDDNeed = false;
						}
					}
					else{
						isDDNeed = false;
					}
				}
        }

        if ( status ) {
            // statistic names and values read by the helper
            ArrayList dbValues = helper.names;
            ArrayList dbValues_values = helper.values;
            // With no statistics from the helper, the measures keep the values reset at the start
            // of this run and the helper's DD text is reported.
            if ( dbValues == null || dbValues_values == null || dbValues.size() == 0 || dbValues_values.size() == 0 ) {
                if ( !isPassive ) {
                    ddLine = helper.ddString;
                    sqlNetDDList.add( ddLine );
                }

                measureList = new ArrayList();
                // Measure order is fixed: availability, response time, sent rate and received
                // rate, then five connection and query values only when measureCount is at least
                // 5.
                measureList.add( new Double( availability ) );
                measureList.add( new Double( responseTime ) );
                measureList.add( new Double( kbytesSentRate ) );
                measureList.add( new Double( kbytesRecvdRate ) );

                // if measure count for the agent is 5 or more then include the remaining values.
                if ( measureCount >= 5 ) {
                    measureList.add( new Double( dbConnAvailable ) );
                    measureList.add( new Double( dbConnTime ) );
                    measureList.add( new Double( qryProAvailable ) );
                    measureList.add( new Double( qryExeTime ) );
                    measureList.add( new Double( noOfRecords ) );
                }

            } else {
                for ( int i = 0; i < dbValues.size(); i++ ) {
                    String instance = ( String ) ( dbValues.get( i ) );
                    double instanceValue = ( ( Double ) ( dbValues_values.get( i ) ) ).doubleValue();

                    if ( instance.startsWith( "bytes sent" ) ) { // kbytes sent
                        // The first sample, a counter that went down (e.g. after an instance
                        // restart) or a negative interval only stores a new baseline; the rate
                        // keeps its reset value for this run.
                        if ( ( prevBytesSent < 0 ) || ( prevBytesSent > instanceValue ) || ( timeSinceLastTest < 0 ) ) {
                            prevBytesSent = instanceValue;
                        } else {
                            // Rate is the counter delta divided by 1000 times timeSinceLastTest;
                            // e.g. previous 5,000,000, current 5,600,000 and timeSinceLastTest 300
                            // give 600,000 / 300,000 = 2.0.
                            kbytesSentRate = ( instanceValue - prevBytesSent ) / ( 1000 * timeSinceLastTest );
                            kbytesSentRate = roundDouble( kbytesSentRate, 4 );
                            // A rate whose string form has 16 or more characters is logged with
                            // its inputs and reported as -5.
                            if( new Double(kbytesSentRate).toString().length() >= 16 ) {
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Sent Rate current value" , "" + instanceValue
                                    + " targetHost:"+targetHost+ "  reportingName :" + reportingName+" Port :"
                                    + portNo+" SID :"+oraSid);
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Sent Rate previous value is ", "" + prevBytesSent
                                    + " targetHost:"+targetHost+ "  reportingName :" + reportingName
                                    +" Port :"+portNo+" SID :"+oraSid);
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Sent Rate calculated value" , "" + kbytesSentRate
                                    + " targetHost:"+targetHost+ "  reportingName :" + reportingName
                                    +" Port :"+portNo+" SID :"+oraSid);
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Sent Rate value is too large"," targetHost:"+targetHost
                                    + "  reportingName :" + reportingName+" Port :"+portNo+" SID :"+oraSid);
                                kbytesSentRate = -5.0;
                            }
                            // The baseline moves forward even when the rate was rejected, so the
                            // next run measures from this sample.
                            prevBytesSent = instanceValue;
                        }
                    } else if ( instance.startsWith( "bytes rec" ) ) { // bytes received
                        // Same baseline rules as for bytes sent: first sample, a counter that
                        // dropped or a negative interval only reset the baseline.
                        if ( ( prevBytesRecvd < 0 ) || ( prevBytesRecvd > instanceValue ) || ( timeSinceLastTest < 0 ) ) {
                            prevBytesRecvd = instanceValue;
                        } else {
                            // Same formula as the sent rate, applied to the bytes-received
                            // counter.
                            kbytesRecvdRate = ( instanceValue - prevBytesRecvd ) / ( 1000 * timeSinceLastTest );
                            kbytesRecvdRate = roundDouble( kbytesRecvdRate, 4 );
                            // Same 16-character limit as the sent rate; larger values are logged
                            // and replaced by -5.
                            if( new Double(kbytesRecvdRate).toString().length() >= 16 ) {
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Recvd Rate current value is ", "" + instanceValue
                                    + " targetHost:"+targetHost+ "  reportingName :" + reportingName
                                    +" Port :"+portNo+" SID :"+oraSid);
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Recvd Rate previous value is ", "" + prevBytesRecvd
                                    + " targetHost:"+targetHost+ "  reportingName :" + reportingName
                                    +" Port :"+portNo+" SID :"+oraSid);
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Recvd Rate calculated value", "" + kbytesRecvdRate
                                    + " targetHost:"+targetHost+ "  reportingName :" + reportingName
                                    +" Port :"+portNo+" SID :"+oraSid);
                                logToErrorFile( "Error :", "OraSqlNetTest bytes Recvd Rate value is too large"," targetHost:"+targetHost
                                    + "  reportingName :" + reportingName+" Port :"+portNo+" SID :"+oraSid);
                                kbytesRecvdRate = -5.0;
                            }
                            // The baseline moves forward even when the rate was rejected.
                            prevBytesRecvd = instanceValue;
                        }
                    }
                }

                // Measure
                measureList = new ArrayList();
                measureList.add( new Double( availability ) );
                measureList.add( new Double( responseTime ) );
                measureList.add( new Double( kbytesSentRate ) );
                measureList.add( new Double( kbytesRecvdRate ) );
                if ( measureCount >= 5 ) {
                    measureList.add( new Double( dbConnAvailable ) );
                    measureList.add( new Double( dbConnTime ) );
                    measureList.add( new Double( qryProAvailable ) );
                    measureList.add( new Double( qryExeTime ) );
                    measureList.add( new Double( noOfRecords ) );
                }
            }

        } else {
            // it is fine to have dd line as "" for the entity
            if ( !isPassive ) {
                sqlNetDDList.add( ddLine );
                System.out.println(entity +" ddLine::" + ddLine);
            }

            measureList = new ArrayList();
            measureList.add( new Double( availability ) );
            measureList.add( new Double( responseTime ) );
            measureList.add( new Double( kbytesSentRate ) );
            measureList.add( new Double( kbytesRecvdRate ) );

            // if measure count for the agent is 5 or more then include the remaining values.
            if ( measureCount >= 5 ) {
                measureList.add( new Double( dbConnAvailable ) );
                measureList.add( new Double( dbConnTime ) );
                measureList.add( new Double( qryProAvailable ) );
                measureList.add( new Double( qryExeTime ) );
                measureList.add( new Double( noOfRecords ) );
            }
            errorMsg = new String("Exception while executing OraSqlNetTest for target: " + targetHost);
        }

        addNewMeasure( measureList );
        System.out.println(entity + ":measureList::" + measureList+" targetHost:"+targetHost+ "  reportingName :" + 
        		reportingName+" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
        System.out.println(entity + ":End of the computeMeasure():: targetHost:"+targetHost+ "  reportingName :" + reportingName
  			  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date()); 
    }   

    /**
	 * Checks whether the timeout has happened or not. If timeout happens, it
	 * sets the DD line, stops the helper and returns.
	 * 
	 * @param helper
	 *            Process to validate
	 * 
	 * @return true if the helper finished before the timeout, false otherwise
	 */
    private boolean checkForTimeout( OraSqlNetHelper helper ) {
        // sleep time between checks of the helper
        long period = 250;
        // time spent by the process
        long elapsed = 0;

        // Divide the given time out into the period and check every period
        // if the thread is done then return from this method
        while ( true ) {
            // time before making a sleep
            long beforeSleep = System.currentTimeMillis();
            // Let the thread sleep for a period and come if it times out
            // before that
            suspendForPeriod( period );

            // The helper is checked right after each sleep, so a helper that finishes returns true
            // within one period.
            if ( helper.done ) {
                return true;
            }

            // time after exiting from sleep; if the system time moved back,
            // assume the full period was slept
            long afterSleep = System.currentTimeMillis();
            long diff = afterSleep - beforeSleep;

            // If the system clock moved back, the step counts as one full period so the loop still
            // reaches the timeout.
            if ( diff >= 0 ) {
                elapsed = elapsed + diff;
            } else {
                // consider that it is slept for the period specified
                elapsed += period;
            }

            // Check whether the time elapsed has reached the timeout
            if ( elapsed >= timeout ) {
            	System.out.println("OraSqlNetTest timeout happened ... targetHost:"+targetHost+ "  reportingName :" + reportingName
							  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
				System.err.println("OraSqlNetTest timeout happened ... targetHost:"+targetHost+ "  reportingName :" + reportingName
								  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
				logToErrorFile(entity, "timeout happened ...", "targetHost:"+targetHost+ "  reportingName :" + reportingName
								  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
                // timeout is divided as a whole number before widening, so e.g. 2500 ms is shown
                // as 2.0 secs.
                double t_out = timeout / 1000;
                ddLine = "Timeout happened while establishing connection." + " Connection establishment time exceeded configured timeout value:"
                        + t_out + " secs";
                // set the status and return
                helper.interrupt();
                Thread.currentThread().yield();

                try {
                    Thread thisThread = Thread.currentThread();
                    thisThread.sleep( 50 );
                } catch ( Exception ex ) {
                }

                helper.stop();
                return false; // timed out
            }
            // At this time elapsed < timeout. i.e. it still left the timeout
            // period for some more time. So it can sleep more now for period
            // -- but make sure that it is not sleeping overtime beyond the
            // timeout. If it is more, then make it sleep for
            // timeoutTime-timeElapsed
            // less than the required period
            if ( timeout - elapsed < period ) {
                period = timeout - elapsed;
            }

            // A period of zero or less means the timeout is reached exactly; the helper is ended
            // as in the branch above.
            if ( period <= 0 ) {
                double t_out = timeout / 1000;
                ddLine = "Timeout happened while establishing connection." + " Connection establishment time exceeded configured timeout value:"
                        + t_out + " secs";
                helper.interrupt();
                Thread.currentThread().yield();

                try {
                    Thread thisThread = Thread.currentThread();
                    thisThread.sleep( 50 );
                } catch ( Exception ex ) {
                }

                helper.stop();
                // it has come close to timeout, call timedout and exit
                System.out.println("OraSqlNetTest timeout happened ... " + elapsed + " targetHost:"+targetHost+ "  reportingName :" + reportingName
						  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
				System.err.println("OraSqlNetTest timeout happened ... " + elapsed + " targetHost:"+targetHost+ "  reportingName :" + reportingName
								  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
				logToErrorFile(entity, "timeout happened ... " + elapsed , " targetHost:"+targetHost+ "  reportingName :" + reportingName
								  +" Port :"+portNo+" SID :"+oraSid+ ":Current time::" +new Date());
                return false;
            }
        }
    }

    /**
     * Sleeps until the deadline fixed at entry, repeating when a sleep ends early; each sleep
     * lasts at least EgAgentCommon.minimumSleep, so the call can run past the deadline.
     */
    private void suspendForPeriod( long period ) {
        long now = System.currentTimeMillis();
        long totalWaitTime = now + period;

        while ( period > 0 ) {
            if ( period < EgAgentCommon.minimumSleep ) {
                period = EgAgentCommon.minimumSleep;
            }

            try {
                Thread.sleep( period );
            } catch ( Exception ex ) {
                System.out.println( ex );
            }

            // Remaining time is taken from the fixed deadline, so an interrupted sleep only
            // resumes for what is left.
            period = ( totalWaitTime ) - System.currentTimeMillis();
        }
    }

    /**
     * Rounds the double to the number of decimal places specified. For example
     * roundDouble(567.875, 2) would return 567.88; roundDouble(567.875, 1) would
     * return 567.9; for zero or negative places the value is rounded to the
     * nearest integer, e.g. roundDouble(567.875, 0) would return 568.
     * @param rval value to round
     * @param places number of decimal places
     * @return the rounded value, or 0 if it is not a number
     */
    private double roundDouble( double rval, int places ) {
        double retVal = 0.0;
        String valStr = "";

        if ( places <= 0 ) {
            // Round to the nearest integer by converting to int.
            valStr = "" + ( int ) ( rval + ( rval > 0 ? 0.5 : -0.5 ) );
        } else {
            // In this case, we want to round off to specified number
            // of decimal places
            // First extract the sign from the value and make it positive
            String rvStr = "";

            if ( rval < 0 ) {
                rvStr += "-";
                rval = -rval;
            }

            // Then add 0.5 * k where k is the place to which the value
            // should be rounded off
            double val = rval + Math.pow( 10, -places ) * 0.5;

            // The integer part is split off; for 2.34572 this adds "2" and leaves 0.34572.
            if ( val > 1 ) {
                int ival = ( int ) val;
                rvStr += ival;
                val -= ival;
            } else {
                // If no integer place, include 0
                rvStr += "0";
            }

            // To this result add place valued 1 to ensure that it
            // doesn't discard significant zeros in the decimal places;
            // but when calculating value, skip the first digit.
            if ( val > 0 ) {
                // Adding 1 keeps leading zeros in the fraction; 1.34572 * 10000 truncates to
                // 13457, the leading 1 is dropped and "2.3457" results.
                valStr = "" + ( int ) ( ( val + 1 ) * Math.pow( 10, places ) );
                rvStr += "." + valStr.substring( 1 );
            }

            // Format rvStr; fall back to rvStr if formatting gives nothing
            valStr = EgDbInfo.formatValue( rvStr );

            // When formatting gives nothing, the unformatted string is used.
            if ( valStr == null || valStr.trim().length() == 0 ) {
                valStr = rvStr;
            }
        }

        Double dVal = new Double( valStr );

        // A NaN result is reported as 0.
        if ( dVal.isNaN() ) {
            retVal = 0;
        } else {
            retVal = dVal.doubleValue();
        }

        return retVal;
    }

    /**
     * Only the DD list is replaced; baselines for the rates are kept for the next run.
     */
    public void freeTest() {
        // replace the DD list with a new empty one
        sqlNetDDList = new ArrayList();
    }
}
