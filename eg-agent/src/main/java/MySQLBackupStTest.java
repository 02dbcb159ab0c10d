/*
 * Connects to a MySQL server over JDBC and reports backup counts taken from the
 * mysql.backup_history and mysql.backup_progress tables. The constructor reads the test parameters
 * once, builds the JDBC URL with its SSL and public-key-retrieval options, and picks keystore
 * paths under the install directory. The first computeMeasures call only records two baseline
 * timestamps and reports -5 values. Later calls count successful, failed and still-running backups
 * newer than those baselines, find the longest successful backup, fill three public detail lists,
 * and then move the baselines forward. Those lists are rebuilt on each call and emptied by
 * freeTest.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class MySQLBackupStTest extends GenericTest
{
	/**
	 * dbName, userName and password end up as empty strings when missing or given as "NULL" or
	 * "none"; mysqlURL is built once in the constructor and reused on every run.
	 */
	private String dbName="", userName="", password="", debugFlag="", mysqlURL="";
	/**
	 * Shared by all instances and filled once, lazily, from the agent's DD separator; it joins the
	 * columns of every detail row written to the three lists.
	 */
	private static String fieldSep="";
	/**
	 * Built with new String so the lock is a distinct object rather than a shared interned
	 * literal.
	 */
	private static String syncLock=new String("x");
	private boolean isSSL=false;
	private String mysqlDriver="com.mysql.cj.jdbc.Driver";
	/**
	 * Stays true until both baseline queries return a row; while it is true, computeMeasures only
	 * reads the baselines and reports placeholders.
	 */
	private boolean isFirstTime=true;
	/**
	 * Newest backup_history start_time seen at the previous run, with fractional seconds cut off;
	 * the success, failure and duration queries only count rows that started after it.
	 */
	private String prevStartTime="";
	/**
	 * Each entry is one fieldSep-joined row of twelve columns, with "-" in the slots that a given
	 * kind of backup does not fill.
	 */
	public ArrayList maxDurBackupList= new ArrayList();
	public ArrayList failedBackupList=new ArrayList();
	public ArrayList runningBackupList= new ArrayList();
	/**
	 * Threshold for the duration list, read from maximum_duration(minutes); raised to 1 at query
	 * time when it is zero or negative.
	 */
	private int durationMinutes=0;
	/**
	 * Newest backup_progress current_time used as the lower bound for the running-backup query; it
	 * is replaced by the newest running row's time whenever one is found.
	 */
	private String prevCurrentTime="";
	private String trustCertificate="";
	private String trustCertificatePassword="";
	private String verifyCA="";
	private boolean isVerifyCA=false;
	private String keyCertificate="";
	private String keyCertificatePassword="";
	private String allowPublicKey=null;
	private boolean isAllowPublicKey=false;
	/**
	 * Limits the "Backups Not Found" info log: it logs when the counter is 0 or above 3, then
	 * resets it, so only one of every four consecutive missing-table errors is written.
	 */
	private int msgLogCounter=0;

	/**
	 * Parses all parameters and derives the connection URL; nothing is connected here, so a bad
	 * host or bad credentials only surface in computeMeasures.
	 */
	public MySQLBackupStTest(String[] args)
	{
		super(args);

		setMeasureCount(measureCount);
		dbName=getValueForParam("db");
		userName=getValueForParam("userName");
		password=getValueForParam("password");
		allowPublicKey=getValueForParam("allow_public_key");

		// Only "true", "y" or "yes" (any case, trimmed) enable public key retrieval; a null or any
		// other value leaves it disabled.
		if(allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes")))
		{
			isAllowPublicKey = true;
		}
		else
		{
			isAllowPublicKey = false;
		}

		// Treats a literal "NULL" or "none" the same as a missing value, so the URL gets an empty
		// database segment such as "host:3306/?...".
		if(dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none")) dbName="";
		if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) userName="";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) password="";

		// The two keystore passwords are kept in their stored form and only decrypted through
		// EgCrypt inside computeMeasures.
		verifyCA=getValueForParam("verify_ca");
		trustCertificatePassword=getValueForParam("truststore_password");
		keyCertificatePassword=getValueForParam("keystore_password");

		// A non-numeric value falls back to 0, which computeMeasures treats as one minute before
		// use.
		String durStr=getValueForParam("maximum_duration(minutes)");

		// For example, "30" gives a threshold of 30, while a missing value or "none" leaves
		// durationMinutes at 0.
		if(durStr!=null && !durStr.equalsIgnoreCase("none"))
		{
			try
			{
				durationMinutes=Integer.parseInt(durStr);
			}
			catch(NumberFormatException nfe)
			{
				durationMinutes=0;
				nfe.printStackTrace();
			}
		}


		String sslStr=getValueForParam("ssl");

		if(sslStr != null && (sslStr.trim().equalsIgnoreCase("true") || sslStr.trim().equalsIgnoreCase("y") || sslStr.trim().equalsIgnoreCase("yes")))
		{
			isSSL = true;
		}
		else
		{
			isSSL = false;
		}

		if(verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes")))
		{
			isVerifyCA = true;
		}

		if(isSSL)
		{
			if(isVerifyCA)
			{
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
			else
			{
				mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
		}
		else
		{
			mysqlURL = "jdbc:mysql://"+targetHost+":"+portNo+"/"+dbName+"?useSSL=false&serverTimezone=UTC";
		}
		// Every branch above already opened the query string with "?", so appending with "&" is
		// always valid here.
		if(isAllowPublicKey)
		{
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
		}
		else
		{
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
		}

		// Keystore paths are only needed when certificates are verified; otherwise
		// trustCertificate and keyCertificate stay empty.
		if(isSSL && isVerifyCA)
		{
			String os = System.getProperty("os.name");
			os = os.toLowerCase(); 
			
			// Windows names get backslash paths and names containing nix, nux or aix get
			// forward-slash paths; any other OS name leaves both paths empty.
			if(os.indexOf("win") > -1)
			{
				trustCertificate=EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\cacerts";
				keyCertificate=EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\keystore";
			}
			else if(os.indexOf("nix") > -1 || os.indexOf("nux")>-1 || os.indexOf("aix") > -1)
			{
				trustCertificate=EgInstallInfo.getInstallDir()+"/jre/lib/security/cacerts";
				keyCertificate=EgInstallInfo.getInstallDir()+"/jre/lib/security/keystore";
			}
			
			// Missing trust store entries are logged as errors, while missing client keystore
			// entries are quietly blanked, because the client certificate is optional.
			if(trustCertificate==null || trustCertificate.equalsIgnoreCase("none")|| trustCertificate.equalsIgnoreCase("NULL"))
			{
				trustCertificate="";
				logToErrorFile("Error : ", entity+"trustCertificate key file is null or empty." , "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
			}
			if(trustCertificatePassword==null || trustCertificatePassword.equalsIgnoreCase("none")|| trustCertificatePassword.equalsIgnoreCase("NULL"))
			{
				trustCertificatePassword="";
				logToErrorFile("Error : ", entity+"trustCertificatePassword is null or empty." , "targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo);
			} 
			if(keyCertificate==null || keyCertificate.equalsIgnoreCase("none")||keyCertificate.equalsIgnoreCase("NULL"))
			{
				keyCertificate = "";
			}
			if(keyCertificatePassword==null || keyCertificatePassword.equalsIgnoreCase("none")||keyCertificatePassword.equalsIgnoreCase("NULL"))
			{
				keyCertificatePassword = "";
			}
		}

		// Double-checked initialisation: the outer test skips the lock once fieldSep is set, and
		// the inner test stops a second thread that was waiting on the lock from loading the
		// separator again.
		if(fieldSep.length()==0)
		{
			synchronized(syncLock)
			{
				if(fieldSep.length()==0)
				{
					EgTesterInfo eg=new EgTesterInfo("agent");
					fieldSep=eg.getDDSeparator1();
				}
			}
		}
		needAgentlessDD = true;
	}

	/**
	 * Runs one collection cycle and hands its results to addNewMeasure, in the order success,
	 * failure, running, maximum duration and, when more than four measures are defined, total.
	 * When the connection or statement cannot be created, it returns without adding any measure.
	 */
	public void computeMeasures(Hashtable measureTable) 
	{
		Connection conn=null;
		Statement stmt=null;
		ResultSet rs=null;
		// Fresh lists make each call report only the rows found in this run.
		maxDurBackupList= new ArrayList();
		failedBackupList= new ArrayList();
		runningBackupList= new ArrayList();
		try
		{
			Class.forName(mysqlDriver);
			Properties props = new Properties();
			props.setProperty("user", userName); 
			// The stored password is encrypted and must be decrypted before it is passed to the
			// driver.
			props.setProperty("password", com.eg.EgCrypt.decrypt(password));
			
			// The trust store is attached only when its stored password is non-blank and not
			// "none" or "NULL", and it also decrypts to a non-blank value.
			if(trustCertificatePassword != null && trustCertificatePassword.trim().length() > 0 && !trustCertificatePassword.equalsIgnoreCase("none") && !trustCertificatePassword.equalsIgnoreCase("NULL") && trustCertificatePassword != null)
			{
				String decryptedPass = com.eg.EgCrypt.decrypt(trustCertificatePassword);
				if(decryptedPass.trim().length() > 0)
				{
					props.setProperty("trustCertificateKeyStoreUrl","file:"+trustCertificate); 
					props.setProperty("trustCertificateKeyStorePassword",decryptedPass); 
				}
			}
			// For the client keystore, the "none" and "NULL" check is applied to the decrypted
			// password rather than to the stored one.
			if(keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificatePassword != null)
			{
				String decryptedPass = com.eg.EgCrypt.decrypt(keyCertificatePassword);
				if(decryptedPass.trim().length() > 0 && !decryptedPass.equalsIgnoreCase("none") && !decryptedPass.equalsIgnoreCase("NULL"))
				{
					props.setProperty("clientCertificateKeyStoreUrl","file:"+keyCertificate); 
					props.setProperty("clientCertificateKeyStorePassword",decryptedPass); 
				}
			}
			// A connection failure is logged here instead of being thrown, so conn stays null and
			// the check below ends the run.
			try
			{
				conn=DriverManager.getConnection(mysqlURL,props);
			}
			catch(Exception e1)
			{
				e1.printStackTrace();	
				logToErrorFile("Error :"+entity, " Failed to get connection for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName,e1.toString());
			}

			// Returning here still passes through the finally block, which closes whatever was
			// opened.
			if(conn==null)
			{
				System.out.println(entity+" Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				logToErrorFile("Error  :", entity," Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				return;
			}

			System.out.println(entity+" Connection established successfully..");

			// When the statement cannot be created, the connection is closed at once and the run
			// ends without measures.
			try
			{
				stmt=conn.createStatement();
			}
			catch(Exception e1)
			{
				e1.printStackTrace();	
				logToErrorFile("Error :"+entity, " Failed to create statement for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName, e1.toString());
				closeConn(conn);
				return;
			}

			boolean isPrevStartTimeAvailable=false;
			boolean isPrevCurrentTimeAvailable=false;
			// The first run only records the baseline timestamps and reports placeholder values
			if(isFirstTime)
			{
				String maxStartTimeQry="select max(start_time) from mysql.backup_history limit 1";
				System.out.println(entity+" startTimeQuery :"+maxStartTimeQry+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				String startTime="";
				// A missing table is recognised by matching the text of the exception message; in
				// that case rs stays null and the result loop below is skipped.
				try
				{
					rs=stmt.executeQuery(maxStartTimeQry);
				}
				catch(Exception e1)
				{
					String errMsg=e1.toString();
					System.out.println(entity+" errMsg :"+errMsg+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
					if(errMsg != null)
					{
						if(errMsg.toLowerCase().indexOf("table 'mysql.backup_history' doesn't exist") > -1)
						{
							// Both baseline queries share msgLogCounter, so a server without
							// either table advances it twice in one run.
							if(msgLogCounter >3 || msgLogCounter == 0)
							{
								logToErrorFile("INFO :", entity, " MySQL Backups Not Found for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
								msgLogCounter=0;
							}
							msgLogCounter++;
						}
						else
						{
							e1.printStackTrace();
						}
					}
				}
				if(rs!=null)
				{
					while(rs.next())
					{
						// max() on an empty table returns one NULL row, which leaves the flag
						// unset so the baseline is read again on the next run.
						startTime=rs.getString(1);

						// Cuts the fractional seconds so the value fits the '%Y-%m-%d %H:%i:%s'
						// pattern used in later queries; for example, a value ending ":45.0"
						// becomes one ending ":45".
						if(startTime!= null && startTime.indexOf(".")> -1)	
						{					
							startTime=startTime.substring(0,(startTime.indexOf(".")));
						}

						prevStartTime=startTime;
						isPrevStartTimeAvailable=(startTime!=null);
					}                         
					closeRS(rs);
					rs=null;

					System.out.println(entity+" prevStartTime :"+prevStartTime);
				}

				// Reads the second baseline, the newest progress timestamp, which bounds the
				// running-backup query.
				String currentTimeQry="select  max(a.current_time) from mysql.backup_progress a limit 1";
				System.out.println(entity+" currentTimeQry :"+currentTimeQry+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				String currentTime="";
				try
				{
					rs=stmt.executeQuery(currentTimeQry);
				}
				catch(Exception e1)
				{
					String errMsg=e1.toString();
					System.out.println(entity+" errMsg :"+errMsg+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
					if(errMsg != null && errMsg.trim().length() > 0)
					{
						if(errMsg.toLowerCase().indexOf("table 'mysql.backup_progress' doesn't exist") > -1)
						{
							if(msgLogCounter >3 || msgLogCounter == 0)
							{
								logToErrorFile("INFO :", entity, " MySQL Backups Not Found for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
								msgLogCounter=0;
							}
							msgLogCounter++;
						}
						else
						{
							e1.printStackTrace();
						}
					}
				}

				if(rs!=null)
				{
					while(rs.next())
					{
						currentTime=rs.getString(1);

						if(currentTime!= null && currentTime.indexOf(".")> -1)	
						{					
							currentTime=currentTime.substring(0,(currentTime.indexOf(".")));
						}

						prevCurrentTime=currentTime;
						isPrevCurrentTimeAvailable=true;
					}
					System.out.println(entity+" prevCurrentTime :"+prevCurrentTime);
				}

				// Both baselines must be present before detailed collection begins; otherwise the
				// next call repeats these reads.
				if(isPrevStartTimeAvailable && isPrevCurrentTimeAvailable)
				{
					isFirstTime=false;
				}

				// Placeholder measures: four -5 values, plus a total of 0 when a fifth measure is
				// defined, in the same order as the real measure list.
				ArrayList minusFiveArray=new ArrayList();
				minusFiveArray.add(new Double(-5.0));
				minusFiveArray.add(new Double(-5.0));
				minusFiveArray.add(new Double(-5.0));
				minusFiveArray.add(new Double(-5.0));

				if(measureCount>4)
				{
					minusFiveArray.add(new Double(0.0));
				}
				System.out.println(entity+" measureList "+minusFiveArray +" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				addNewMeasure(minusFiveArray);
				return;
			}


			// The detailed queries run only when both baselines are non-blank; otherwise the else
			// branch reports placeholders without advancing anything.
			if(prevStartTime != null && prevStartTime.trim().length() !=0  && prevCurrentTime != null && prevCurrentTime.trim().length() !=0)
			{
				// Counts successful backups that started strictly after the previous baseline, so
				// a backup already counted at that exact second is not counted again.
				String selectSuccessQry="select count(*) from mysql.backup_history  where start_time>DATE_FORMAT('"+prevStartTime+"','%Y-%m-%d %H:%i:%s') and exit_state='SUCCESS'";

				// Joining history to progress yields one row per progress entry, so only the
				// newest row of each failed backup is kept below.
				String selectFailureQry="select a.backup_id,start_time,end_time,binlog_file,backup_type,lock_time,last_error,b.current_time,current_state from mysql.backup_history a,mysql.backup_progress b "+
				" where start_time>DATE_FORMAT('"+prevStartTime+"','%Y-%m-%d %H:%i:%s') and exit_state='FAILURE' and a.backup_id=b.backup_id order by b.current_time desc";

				// Selects progress rows newer than prevCurrentTime whose backup_id has no success
				// or failure state row after that time, newest first, so the first row gives the
				// next progress baseline.
				String selectRunningQry="select backup_id,error_message,a.current_time,current_state from mysql.backup_progress a where backup_id not in(select distinct backup_id from mysql.backup_progress b where b.current_time>DATE_FORMAT('"
					+prevCurrentTime+"','%Y-%m-%d %H:%i:%s') and current_state  in ('mysqlbackup returns success.','mysqlbackup returns failure.')) "+
					"and a.current_time>DATE_FORMAT('"+prevCurrentTime+"','%Y-%m-%d %H:%i:%s') order by a.current_time desc";

				// Duration is rounded to whole minutes; for example, a start of 10:00:00 and an
				// end of 10:02:40 gives 160 seconds, 160/60 = 2.67, rounded to 3.
				String selectDurationQry="select backup_id,start_time,end_time,ROUND(TIME_TO_SEC(timediff(end_time,start_time))/60) Duration_mins "+
				",binlog_file,backup_type,lock_time,exit_state as State,last_error from mysql.backup_history "+
				" where start_time>DATE_FORMAT('"+prevStartTime+"','%Y-%m-%d %H:%i:%s') and exit_state='SUCCESS'  order by Duration_mins desc";

				// The new start-time baseline is read before the counts but stored only after the
				// measures are reported, so a failure in between leaves the old baseline in place
				// and the same window is queried again.
				String selectStartTimeQry="select max(start_time) from mysql.backup_history limit 1";

				System.out.println(entity+" selectSuccessQry :"+selectSuccessQry+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				System.out.println(entity+" selectFailureQry :"+selectFailureQry+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				System.out.println(entity+" selectRunningQry :"+selectRunningQry+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);
				System.out.println(entity+" selectDurationQry :"+selectDurationQry+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName);

				String newStartTime="";

				// Query errors from here on are not caught locally; they reach the outer catch,
				// and no measures are added for this run.
				rs=stmt.executeQuery(selectStartTimeQry);
				while(rs.next())
				{
					newStartTime=rs.getString(1);
					if(newStartTime!= null && newStartTime.indexOf(".")> -1)	
					{					
						newStartTime=newStartTime.substring(0,(newStartTime.indexOf(".")));
					}
				} 
				closeRS(rs);  

				double successCount=0;
				double failureCount=0;
				double runningCount=0;
				double maxDurCount=0;

				rs=stmt.executeQuery(selectSuccessQry);
				while(rs.next())
				{
					successCount=rs.getDouble(1);
				}
				closeRS(rs);
				
				double backupId=0;
				String startTime="";
				String endTime="";
				String binlogFile="";
				String backupType="";
				String lockTime="";
				String lastError="";
				String currTime="";
				String currState="";

				String runningBackupId = "";
				String errorMsg = "";
				String currentTime = "";
				String currentState = "";
				boolean isFf = true;
				Hashtable ddInfoHash = new Hashtable();

				Hashtable failedIdHash = new Hashtable();
				rs=stmt.executeQuery(selectFailureQry);

				// The failure query returns one row per progress entry, so the first row seen for
				// each backup id is its newest one; for example, backup 7 with three progress rows
				// adds 1 to failureCount and one list entry.
				while(rs.next())
				{
					backupId=rs.getDouble(1);
					if(failedIdHash.containsKey(new Double(backupId)))
					{
						continue;
					}
					failedIdHash.put(new Double(backupId), "");
					failureCount=failureCount+1;

					startTime=rs.getString(2);
					endTime=rs.getString(3); 
					binlogFile=rs.getString(4);
					backupType=rs.getString(5);
					lockTime=rs.getString(6);
					lastError=rs.getString(7);
					currTime=rs.getString(8);
					currState=rs.getString(9);

					// getDDValue turns null or blank columns into "-" so that empty values do not
					// collapse the separator-joined row.
					binlogFile=getDDValue(binlogFile);
					backupType=getDDValue(backupType);
					lockTime=getDDValue(lockTime);
					lastError=getDDValue(lastError);
					currTime=getDDValue(currTime);
					currState=getDDValue(currState);

					// Failure row layout: id, start, end, "-" for duration, binlog, type, lock
					// time, "-" for state, last error, current time, current state, "-".
					String row=backupId+fieldSep+startTime+fieldSep+endTime+fieldSep+"-"+fieldSep+binlogFile+fieldSep+backupType+fieldSep+lockTime+fieldSep+"-"+fieldSep+lastError+fieldSep+currTime+fieldSep+currState+fieldSep+"-";
					failedBackupList.add(row);
				} 
				closeRS(rs);
				System.out.println(entity+" failedBackupList :"+failedBackupList);

				// ddInfoHash groups the running rows by backup id; because rows arrive newest
				// first, each id's list is also ordered newest first.
				ArrayList ddInfoList = new ArrayList();
				ddInfoHash = new Hashtable();

				rs=stmt.executeQuery(selectRunningQry);

				while(rs.next())
				{
					runningBackupId=rs.getString(1);
					errorMsg=rs.getString(2);
					currentTime=rs.getString(3);
					currentState=rs.getString(4);

					if(runningBackupId !=null && runningBackupId.trim().length() !=0)
					{
						errorMsg=getDDValue(errorMsg);
						currentTime=getDDValue(currentTime);
						currentState=getDDValue(currentState);

						// "-" marks a missing time, so only real timestamps are trimmed and
						// considered as the next baseline; when no running rows exist,
						// prevCurrentTime keeps its old value.
						if(!currentTime.equalsIgnoreCase("-"))
						{
							if(currentTime.indexOf(".") > -1)
							{
								currentTime=currentTime.substring(0,(currentTime.indexOf(".")));
							}

							// The newest progress time (first row) becomes the next baseline
							if(isFf)
							{
								prevCurrentTime=currentTime;
								isFf=false;
							}
						}
						
						ArrayList tmpList = new ArrayList();
						tmpList.add(runningBackupId);
						tmpList.add(errorMsg);
						tmpList.add(currentTime);
						tmpList.add(currentState);					
						
						// The first row for an id starts a new list in the table; later rows for
						// the same id are appended to that list.
						if(ddInfoHash != null && !ddInfoHash.containsKey(runningBackupId))
						{
							ArrayList ddInfoListTmp = new ArrayList();
							ddInfoListTmp.add(tmpList);

							ddInfoHash.put(runningBackupId,ddInfoListTmp);
						}
						else
						{
							ArrayList ddInfoListTmp = (ArrayList)ddInfoHash.get(runningBackupId);
							ddInfoListTmp.add(tmpList);
							ddInfoHash.put(runningBackupId,ddInfoListTmp);
						}						
					}
				}
				closeRS(rs);
				System.out.println(entity+" ddInfoHash :"+ddInfoHash);

				Enumeration enumration5 = null;
				String id = "";
				ArrayList ddInfo = null;
				String ddInfoStr = "";
				String ddMeasure = "";
				String ctime = "";
				String cstate = "";
				String cTimeCaption = "Current time";
				String cStateCaption = "Current state";
				String ddRow = "";
				StringBuffer ddStr = null;
				ArrayList ddInfoTmp = null;
				Hashtable runDDInfoHash = new Hashtable();

				// For each running backup, builds one detail entry whose last field is an HTML
				// table with a header row followed by one row per progress time and state.
				if(ddInfoHash != null && ddInfoHash.size() >0)
				{
					enumration5 = ddInfoHash.keys();
					while(enumration5.hasMoreElements())
					{
						id = (String)enumration5.nextElement();
						if(id != null && id.trim().length() !=0)
						{
							ddInfoList = (ArrayList)ddInfoHash.get(id);
							if(ddInfoList != null && ddInfoList.size() !=0)
							{
								ddStr = new StringBuffer();
								ddStr.append("<table border='0' cellspacing='0' cellpadding='0' width='100%'>");
								ctime = "";
								cstate = "";
								ddInfoTmp =new ArrayList();
								for(int j=0; j<ddInfoList.size(); j++)
								{
									ddInfo = (ArrayList)ddInfoList.get(j);
									if(j == 0)
									{
										// The leading fields come from the id and error message of
										// the newest row, with "-" in the other nine slots, giving
										// eleven fields before the table.
										runningBackupId = (String)ddInfo.get(0);
										errorMsg = (String )ddInfo.get(1);
										ddRow = runningBackupId + fieldSep + "-" + fieldSep + "-" + fieldSep + "-"+ fieldSep + "-"+ fieldSep + "-"+ fieldSep +  "-" + fieldSep + "-" + fieldSep + errorMsg + fieldSep + "-"+ fieldSep + "-";
										ddStr.append("<tr><td align='left' class='lineright padding4 table_head' style='font-size: 12px !important'>"+cTimeCaption+"</td><td align='left' class='lineright padding4 table_head' style='font-size: 12px !important'>"+cStateCaption+"</td></tr>");
									}
									ctime = (String)ddInfo.get(2);
									cstate = (String)ddInfo.get(3);

									ddStr.append("<tr><td align='left' class='padding2 tdborder_ad fontSizethrshold'>"+ctime+"</td><td align='left' class='padding2 tdborder_ad fontSizethrshold'>"+cstate+"</td></tr>");
								}
								ddStr.append("</table>");
								// Appending the HTML table as the twelfth field gives running rows
								// the same width as the failure and duration rows.
								ddMeasure = ddRow + fieldSep + ddStr.toString();
								ddInfoTmp.add(ddMeasure);
								runDDInfoHash.put(id,ddInfoTmp);
							}
						}
					}
				}
				System.out.println(entity+" ddContentHash :"+runDDInfoHash);
				// runningCount is the number of distinct backup ids, not the number of progress
				// rows; for example, two ids with five rows between them give 2. Hashtable
				// enumeration order is unspecified, so the list order can vary.
				if(runDDInfoHash != null && runDDInfoHash.size() >0)
				{
					runningCount = runDDInfoHash.size();
					enumration5 = runDDInfoHash.keys();
					while(enumration5.hasMoreElements())
					{
						id = (String)enumration5.nextElement();
						if(id != null && id.trim().length() !=0)
						{
							ddInfoList = (ArrayList)runDDInfoHash.get(id);
							if(ddInfoList != null && ddInfoList.size() >0) 
							{
								ddInfoStr = (String)ddInfoList.get(0);
								runningBackupList.add(ddInfoStr);								
							}
						}
					}
				}
				System.out.println(entity+" runningBackupList :"+runningBackupList);

				backupId=0;
				startTime="";
				endTime="";
				double duration=0;
				binlogFile="";
				backupType="";
				lockTime="";
				currTime="";
				currState="";
				lastError="";
				int count=0;
				// A missing or non-positive maximum_duration(minutes) falls back to one minute, so
				// any successful backup of one minute or more is listed.
				if(durationMinutes<=0) durationMinutes=1;

				rs=stmt.executeQuery(selectDurationQry);
				while(rs.next())
				{
					backupId=rs.getDouble(1);
					startTime=rs.getString(2);
					endTime=rs.getString(3);
					duration=rs.getDouble(4);
					binlogFile=rs.getString(5);
					backupType=rs.getString(6);
					lockTime=rs.getString(7);
					currState=rs.getString(8);
					lastError=rs.getString(9);

					// With a threshold of 30 and durations 45, 32 and 10, maxDurCount becomes 45
					// and two rows are listed; when no backup reaches the threshold, maxDurCount
					// stays 0.
					if(duration >= durationMinutes)
					{
						// Rows are ordered by duration, so the first match is the longest
						if(count == 0)
						{
							maxDurCount=duration;
						}

						// Duration row layout: id, start, end, minutes, binlog, type, lock time,
						// exit state, last error, then three "-" fields.
						String maxDurRow=backupId+fieldSep+startTime+fieldSep+endTime+fieldSep+duration+fieldSep+binlogFile+fieldSep+backupType+fieldSep+lockTime+fieldSep+currState+fieldSep+lastError+fieldSep+"-"+fieldSep+"-"+fieldSep+"-";
						maxDurBackupList.add(maxDurRow);
					}
					count=count+1;
				} 
				// Resources are released before reporting; the finally block closes them again,
				// and the close helpers swallow any exception that causes.
				closeRS(rs);
				closeST(stmt);
				closeConn(conn);

				System.out.println(entity+" maxDurBackupList :"+maxDurBackupList);
			
				// For example, 3 successes, 1 failure and 2 running backups give a total of 6; the
				// total is reported only when more than four measures are defined.
				double totalCount=successCount+failureCount+runningCount;

				ArrayList measureList=new ArrayList();
				measureList.add(new Double(successCount));
				measureList.add(new Double(failureCount));
				measureList.add(new Double(runningCount));
				measureList.add(new Double(maxDurCount));

				if(measureCount>4)
				{
					measureList.add(new Double(totalCount));
				}

				System.out.println(entity+" measureList :"+measureList);
				addNewMeasure(measureList);

				// Moving the baseline only after addNewMeasure ensures that the next run counts
				// only backups that started after this one's newest start_time.
				prevStartTime=newStartTime;
				return;
			}
			else
			{
				// Reached when a baseline is blank after the first run; placeholders are reported
				// and neither baseline is changed.
				ArrayList minusFiveArray=new ArrayList();
				minusFiveArray.add(new Double(-5.0));
				minusFiveArray.add(new Double(-5.0));
				minusFiveArray.add(new Double(-5.0));
				minusFiveArray.add(new Double(-5.0));

				if(measureCount>4)
				{
					minusFiveArray.add(new Double(0.0));
				}
				System.out.println(entity+" couldnot get prevStartTime, so pass -5  measureList "+minusFiveArray);
				addNewMeasure(minusFiveArray);
				return;
			}
		}
		catch(Exception e)
		{
			// Any unexpected error is logged with the target details, and no measures are added
			// for this run.
			String error=e.toString();
			logToErrorFile(entity, " Exception occuerd while executing computeMeasures() for targetHost :"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" dbName :"+dbName,error);
			e.printStackTrace();
		}
		finally
		{
			try
			{
				closeRS(rs);
				closeST(stmt);
				closeConn(conn);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Empties the detail lists so that rows from an earlier run are not kept after the test is
	 * released.
	 */
	public void freeTest()
	{
		maxDurBackupList= new ArrayList();
		failedBackupList= new ArrayList();
		runningBackupList= new ArrayList();
	}

	/**
	 * Each close helper accepts null and swallows any exception from close, so it can be called
	 * more than once on the same resource.
	 */
	void closeRS(ResultSet rs)
	{
		try{if(rs!=null)rs.close();rs=null;}catch(Exception e){rs=null;}
	}

	void closeST(Statement st)
	{
		try{if(st!=null)st.close();st=null;}catch(Exception e){st=null;}
	}

	void closeConn(Connection conn)
	{
		try{if(conn!=null)conn.close();conn=null;}catch(Exception e){conn=null;}
	}


	/**
	 * Returns "-" for null or blank input and the trimmed text otherwise; for example, "  FULL "
	 * becomes "FULL".
	 */
	private String getDDValue(String val)
	{
		String retStr = "-";
		if(val != null && val.trim().length() !=0)
		{
			retStr = val.trim();
		}
		return retStr;
	}

	/**
	 * Builds the test from command-line parameters and runs a single collection with an empty
	 * measure table.
	 */
	public static void main(String args[])
	{
		new MySQLBackupStTest(args).computeMeasures(new Hashtable());
	}
}

//End of file : MySQLBackupStTest.java
