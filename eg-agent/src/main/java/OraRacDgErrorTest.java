/*
 * Counts Oracle Data Guard status messages from the last five minutes on a cluster database and
 * reports them per instance and archive destination, split into informational, warning, fatal and
 * error, plus a summary row. The constructor reads and normalizes the connection, service and SSL
 * parameters once. computeMeasures then builds the SSL settings if asked, checks through
 * ConnectionManager that Data Guard is present and the database role and mode allow querying, and
 * runs one query. It tallies the rows into four-count lists per destination and hands them to
 * addNewMeasure. Error rows also collect detail strings in ddHash, which freeTest clears.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraRacDgErrorTest extends GenericTest {

	private String oraSid = new String("");
	private String username = new String("");
	private String password = new String("");
	/**
	 * Static, so shared by every instance; the first constructor fills it under syncLock and later
	 * constructors reuse it.
	 */
	private static String fieldSep = new String("");
	private static String syncLock  = new String("x");
	/**
	 * Maps an "instance/destination" name to the list of detail strings for its Error rows, with
	 * fields joined by fieldSep.
	 */
	public Hashtable ddHash = new Hashtable();
	private boolean isDataguardEnabled = false;
	private boolean isMultitenantDb = false;
	/**
	 * Throttles the "not Data Guard" log line in computeMeasures; it is only touched when Data
	 * Guard is unavailable.
	 */
	private int msgLogCounter = 0;
	private String serviceName="";
	/**
	 * False when servicename is absent, blank, NULL or none. It then picks SID over SERVICE_NAME
	 * in the SSL URL and in the status-map key.
	 */
	private boolean service = true;

	private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";

    private boolean isSSLEnabled = false;
    
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Filled only when SSL is on and all three truststore values are non-blank; it is passed to
	 * the SSL overloads of ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();
    
	public OraRacDgErrorTest(String [] args){
	super(args);
		setMeasureCount(measureCount);
		// "username" falls back to "user", and "info" falls back to "orasid", when the first name
		// gives null.
		username = getValueForParam("username");
		if(username == null){
			username = getValueForParam("user");
		}

		password = getValueForParam("password");

		oraSid = getValueForParam("info");
		if(oraSid == null){
			oraSid = getValueForParam("orasid");
		}

		serviceName = getValueForParam("servicename");
		
		// NULL or none in any case counts as absent and becomes an empty string; the passwords go
		// through EgCrypt.decrypt only when present.
		if (username == null || username.equalsIgnoreCase ("NULL") || username.equalsIgnoreCase("none")) username="";
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))  {
			password = "";
		}else{
			//decrypt the password
				password = EgCrypt.decrypt(password);
		}

		if (oraSid == null || oraSid.equalsIgnoreCase ("NULL") || oraSid.equalsIgnoreCase("none")) oraSid =  "";

		if(serviceName == null || serviceName.equalsIgnoreCase ("NULL") || serviceName.equalsIgnoreCase("none")|| (serviceName.length() == 0)){
			service = false;	
		}
		
		isSSL=getValueForParam ("ssl");
		// Only true, yes, T or Y, in any case, turn SSL on; any other value, or none, leaves it
		// off.
		if (isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
		{
			isSSLEnabled=true;
		}
		else
		{
			isSSLEnabled=false;
		}

		trustStorePath = getValueForParam ("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))  trustStorePath = "";

		trustStoreType = getValueForParam ("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))  trustStoreType = "";

		trustStorePassword = getValueForParam ("truststore_password");
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))  {
			trustStorePassword = "";
		}else{
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		// Double-checked initialization: the outer test skips the lock once the separator is set,
		// and the inner test stops two concurrent constructors from both loading it.
		if(fieldSep.length()==0){
			synchronized(syncLock){
				if(fieldSep.length()==0){
					EgTesterInfo timInfo = new EgTesterInfo("agent");
					fieldSep = timInfo.getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;
	}

	/**
	 * measureTable is not read; results leave only through addNewMeasure.
	 */
	public void computeMeasures(Hashtable measureTable) {
		/*
		* If keys are available in keystore, enable SSL flow, else print error message
		*/
		if (isSSLEnabled)
		{
			printOut("SSL enabled");
			// Each truststore value must be non-blank after trimming; otherwise the map is not
			// filled here, yet the SSL overloads below still receive it.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
	        {
				String urlWithSSL="";
	            String protocol = "tcps";
	            String hostName = targetHost;
	            String port = portNo;
	            String serviceName = "";
	            String SSL_info="";
	            if(service){
	            	serviceName = this.serviceName;
		            // With host db1, port 2484 and service ORCL this gives
		            // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
		            urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION="+
	            			"(ADDRESS=(PROTOCOL=" + protocol + ")" +"(HOST=" + hostName + ")" +"(PORT=" + port + "))" +
	            			"(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
				}else{	            
					SSL_info = oraSid;
		            urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION="+
		            			"(ADDRESS=(PROTOCOL=" + protocol + ")" +"(HOST=" + hostName + ")" +"(PORT=" + port + "))" +
		            			"(CONNECT_DATA=(SID=" + SSL_info + ")))";
	            }
	            sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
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
		
		// The SSL flag alone chooses the overload here and for the two later ConnectionManager
		// calls.
		if(isSSLEnabled){
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName,sslParametersHT);
		}else{
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName);
		}
		
		printOut("isDataguardEnabled :"+isDataguardEnabled);

		if(isDataguardEnabled){
			Hashtable dataGuardStatus = new Hashtable();
			
			if(isSSLEnabled){
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName,sslParametersHT);
			}else{
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug,reportingName);
			}
			
			// With no status, nothing is reported this run, not even the Summary row.
			if (dataGuardStatus == null || dataGuardStatus.size() == 0) return;
			ArrayList dataGuardList = new ArrayList();
			
			// The key is reportingName plus ":" plus the service name or SID, following the
			// service flag.
			if(service){
				dataGuardList = (ArrayList)dataGuardStatus.get(reportingName+":"+serviceName);
			}else{
				dataGuardList = (ArrayList)dataGuardStatus.get(reportingName+":"+oraSid);
			}

			if(dataGuardList == null || dataGuardList.size() <=0) return;
			// Index 2 holds the database role and index 3 the open mode, so the list needs at
			// least four entries.
			String dataBaseRole = (String)dataGuardList.get(2);
			String OpenMode = (String)dataGuardList.get(3);

			// A non-primary database that is only MOUNTED is skipped; a primary, or a standby in
			// another mode, goes on to the query.
			if(!dataBaseRole.equalsIgnoreCase("PRIMARY") && OpenMode.equalsIgnoreCase("MOUNTED")){
				return;
			}

			// Replaced here so that the detail strings come only from this run's rows.
			ddHash = new Hashtable();

			// 5/1440 of a day is five minutes. Columns are read by position (1 instance label, 2
			// destination, 3 facility, 4 severity, 5 dest id, 6 message number, 7 error code, 9
			// message); column 8 is never read.
			String query = "select 'DB0' || b.inst_id,b.dest_name,a.facility,a.severity,a.dest_id,a.message_num,a.error_code,"+
						    "to_char(a.timestamp,'dd-mm-yyyy hh24:mi:ss') msg_timestamp,a.message "+ 
						    "from gv$dataguard_status a, gv$archive_dest b "+
						    "where  a.dest_id=b.dest_id and a.timestamp >= sysdate - (5/1440)";

			Connection myConnection = null;
			Statement myStatement = null;
			ResultSet myResultSet = null;

			try{
				if(isSSLEnabled){
					myConnection = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,username,password, debug,sslParametersHT);
				}else{
					myConnection = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,username,password, debug);
				}
				// A return here or below still passes through finally, whose close helpers skip
				// null arguments.
				if (myConnection == null){
					logToErrorFile("Error  :", entity,"Connection is null" +" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
					return;
				}
				try{
					myStatement = myConnection.createStatement();
				}catch(Exception exception){
					logToErrorFile("Error :", entity + " Failed to Create Statement" +" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName,exception.toString());
					exception.printStackTrace();
					// The connection is closed here and again in finally; JDBC makes close on an
					// already closed object a no-op.
					closeConn(myConnection);
					return;
				}
				printOut(entity + " query :"+query+" targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
				String msgSeverity = "";
				String msgNumber = "";
				String msgErrorCode = "";
				String message = "";
				String destName = "";
				String instNumber = "";
				String dbName = "";

				int msgSeveriti = 0;
				int msgNumberi = 0;
				int msgErrorCodei = 0;

				Hashtable measureHash = new Hashtable();
				
				ArrayList defaultMeasureList = new ArrayList();
				
				String msgTimeStamp;

				String facility = "";


				String severity="";
				double sumInformMsgCount = 0;
				double sumWarnMsgCount = 0;
				double sumFatalMsgCount = 0;
				double sumErrMsgCount = 0;

				myResultSet = myStatement.executeQuery(query);
				while(myResultSet.next()){
					instNumber = myResultSet.getString(1);
					destName = myResultSet.getString(2);
					facility = myResultSet.getString(3);
					severity = myResultSet.getString(4);
					int destId = myResultSet.getInt(5);
					msgNumberi = myResultSet.getInt(6);
					msgErrorCodei = myResultSet.getInt(7);
					message = myResultSet.getString(9);

					// Rows without an instance or destination are dropped, so they count neither
					// per destination nor in Summary.
					if( instNumber == null || instNumber.trim().length()==0 ) continue;
					if( destName == null || destName.trim().length()== 0 ) continue;

					// For example "DB01/LOG_ARCHIVE_DEST_2": the query prefixes the instance id
					// with DB0, and the destination name follows the slash.
					String instName = instNumber+"/"+destName;


					ArrayList measureList = new ArrayList();
					
					// Rows whose severity is null, empty or not one of the four names reach no
					// counter.
					if(severity != null && severity.length()>0){
						// The slots are fixed: 0 informational, 1 warning, 2 fatal, 3 error. Two
						// Warning rows for one destination: the first stores newCounts(1); the
						// second finds a four-entry list and raises slot 1 by one.
						if(severity.equalsIgnoreCase("Informational")){
							if(measureHash != null && measureHash.size()>0){
								measureList = (ArrayList)measureHash.get(instName);
								// Only a list of exactly four entries is treated as an existing
								// per-destination counter. Anything else is replaced by a
								// new list with only the matching slot set to 1.
								if(measureList != null && measureList.size()==4){
									 double msgCount = (Double)measureList.get(0);
									 msgCount = msgCount+1;
									 measureList.set(0,new Double(msgCount));
									 measureHash.put(instName,measureList);
								  }else{
									  defaultMeasureList = OraDgErrorTest.newCounts(0);
									  measureHash.put(instName,defaultMeasureList);
								  }
							}else{
								defaultMeasureList = OraDgErrorTest.newCounts(0);
								measureHash.put(instName,defaultMeasureList);
							}
							continue;

						}else if(severity.equalsIgnoreCase("Warning")){
							if(measureHash != null && measureHash.size()>0){
								measureList = (ArrayList)measureHash.get(instName);
								if(measureList != null && measureList.size()==4){
									 double msgCount = (Double)measureList.get(1);
									 msgCount = msgCount+1;
									 measureList.set(1,new Double(msgCount));
									 measureHash.put(instName,measureList);
								  }else{
									  defaultMeasureList = OraDgErrorTest.newCounts(1);
									  measureHash.put(instName,defaultMeasureList);
								  }
							}else{
								defaultMeasureList = OraDgErrorTest.newCounts(1);
								measureHash.put(instName,defaultMeasureList);
							}
							continue;
						}else if(severity.equalsIgnoreCase("Fatal")){
							if(measureHash != null && measureHash.size()>0){
								measureList = (ArrayList)measureHash.get(instName);
								if(measureList != null && measureList.size()==4){
									 double msgCount = (Double)measureList.get(2);
									 msgCount = msgCount+1;
									 measureList.set(2,new Double(msgCount));
									 measureHash.put(instName,measureList);
								  }else{
									  defaultMeasureList = OraDgErrorTest.newCounts(2);
									  measureHash.put(instName,defaultMeasureList);
								  }
							}else{
								defaultMeasureList = OraDgErrorTest.newCounts(2);
								measureHash.put(instName,defaultMeasureList);
							}

							continue;
						}else if(severity.equalsIgnoreCase("Error")){
							if(measureHash != null && measureHash.size()>0){
								measureList = (ArrayList)measureHash.get(instName);
								if(measureList != null && measureList.size()==4){
									 double msgCount = (Double)measureList.get(3);
									 msgCount = msgCount+1;
									 measureList.set(3,new Double(msgCount));
									 measureHash.put(instName,measureList);
								  }else{
									  defaultMeasureList = OraDgErrorTest.newCounts(3);
									  measureHash.put(instName,defaultMeasureList);
								  }
							}else{
								defaultMeasureList = OraDgErrorTest.newCounts(3);
								measureHash.put(instName,defaultMeasureList);
							}

							// With dest id 2, facility F, message number 7, error code 0 and
							// message M this yields 2, F, 7, 0 and M joined by fieldSep.
							String ddValue =  destId+fieldSep+facility+fieldSep+msgNumberi+fieldSep+msgErrorCodei+fieldSep+message;

							// The stored list is changed in place; putting it back re-stores the
							// same object.
							if(ddHash.containsKey(instName)){
								ArrayList ddList = (ArrayList)ddHash.get(instName);
								ddList.add(ddValue);
								ddHash.put(instName,ddList);
							}else{
								ArrayList ddList = new ArrayList();
								ddList.add(ddValue);
								ddHash.put(instName,ddList);
							}
						}else{
							continue;
						}
					}
				}
				
				printOut(" measureHash :"+measureHash);
				// Each destination's four counts are copied into a fresh list, reported under the
				// destination name and added to the running totals.
				if(measureHash != null && measureHash.size()>0){
					Enumeration measureHashEnum = measureHash.keys();
					while(measureHashEnum.hasMoreElements()){
						String infoDestName = (String)measureHashEnum.nextElement();
						ArrayList incomMeasureList = (ArrayList)measureHash.get(infoDestName);
						ArrayList measureList = new ArrayList();
						
						double informMsgCount = (Double)incomMeasureList.get(0);
						double warnMsgCount = (Double)incomMeasureList.get(1);
						double fatalMsgCount = (Double)incomMeasureList.get(2);
						double errorMsgCount = (Double)incomMeasureList.get(3);

						sumInformMsgCount  = sumInformMsgCount+informMsgCount;
						sumWarnMsgCount = sumWarnMsgCount+warnMsgCount;
						sumFatalMsgCount = sumFatalMsgCount+fatalMsgCount;
						sumErrMsgCount = sumErrMsgCount+errorMsgCount;

						measureList.add(new Double(informMsgCount));
						measureList.add(new Double(warnMsgCount));
						measureList.add(new Double(fatalMsgCount));
						measureList.add(new Double(errorMsgCount));
						printOut(" infoDestName :"+infoDestName +" measureList :"+measureList);
						addNewMeasure(infoDestName,measureList);
					}
				}
				printOut("sumInformMsgCount :"+sumInformMsgCount);
				printOut("sumWarnMsgCount   :"+sumWarnMsgCount);
				printOut("sumFatalMsgCount  :"+sumFatalMsgCount);
				printOut("sumErrMsgCount    :"+sumErrMsgCount);

				//compute summary total
				ArrayList measureList = new ArrayList();
				measureList.add(new Double(sumInformMsgCount));
				measureList.add(new Double(sumWarnMsgCount));
				measureList.add(new Double(sumFatalMsgCount));
				measureList.add(new Double(sumErrMsgCount));

				printOut("info :Summary measureList::"+measureList);
				addNewMeasure("Summary",measureList);

				// Closed here and again in finally; the second round closes already closed
				// objects.
				closeRs(myResultSet);
				closeStmt(myStatement);
				closeConn(myConnection);
			}catch (Exception ex){
				printOut("Exception Occured in ["+this.getClass().getName()+"].computeMeasures():"+ex.toString());
				ex.printStackTrace();
				logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName,ex.toString());
			}finally{
				closeRs(myResultSet);
				closeStmt(myStatement);
				closeConn(myConnection);
			}

		}else{
			printOut("Test will run only for Dataguard enabled Oracle database");
				// Logs when the counter is 0 or above 3. Starting from 0 it logs, resets and steps
				// to 1; it stays silent at 1, 2 and 3, then logs again at 4, so it logs once every
				// four such runs.
				if(msgLogCounter>3 || msgLogCounter == 0){

					logToErrorFile("INFO", entity + " will run only for  Data guard enabled Oracle database  " ,"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
					msgLogCounter = 0;
				}
			msgLogCounter++;
		}	

    }


	/**
	 * Close failures are ignored silently; setting rs to null clears only the parameter, not the
	 * caller's variable.
	 */
	private void closeRs(ResultSet rs){
		if(rs != null){
			try{
				rs.close();
				rs = null;
			}catch(Exception ex){
			}
		}
	}

	/**
	 * Unlike closeRs, failures, including any Throwable, are printed as stack traces rather than
	 * ignored.
	 */
	private void closeStmt(Statement stmt){
		if(stmt != null){
			try{
				stmt.close();
				stmt = null;
			}catch(Exception ex){
				ex.printStackTrace();
			}catch(Throwable th){
				th.printStackTrace();
			}
		}
	}

	/**
	 * Same handling as closeStmt; the caller's reference stays set after the close.
	 */
	private void closeConn(Connection myConn){
			if(myConn != null){
				try{
					myConn.close();
					myConn = null;
				}catch(Exception ex){
					ex.printStackTrace();
				}catch(Throwable th){
					th.printStackTrace();
				}
			}
	}

	/**
	 * Drops this test's detail strings, which computeMeasures otherwise keeps until it reaches its
	 * query.
	 */
	public void freeTest(){
		ddHash = new Hashtable();
	}

	public void printOut(String inString){
		// Each line carries a dd/MM/yyyy HH:mm:ss.SSS timestamp and the reporting name and entity
		// before the text.
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : >> "+inString);
	}


    /**
     * Runs one collection with the command-line arguments and an empty table, which
     * computeMeasures never reads.
     */
    public static void main(String[] argv) {
        Hashtable fakeTable = new Hashtable();
        new OraRacDgErrorTest(argv).computeMeasures(fakeTable);
    }

}
