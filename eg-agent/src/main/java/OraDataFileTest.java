/*
 * Collects per-datafile I/O figures from an Oracle database and reports them as measures keyed by
 * file name. The constructor reads connection, credential, SSL and path-display parameters once.
 * Each computeMeasures call may build SSL settings, runs a version and container check until one
 * succeeds, and stops early on a mounted non-primary Data Guard database. It then queries
 * cumulative per-file block counters and differences them against the snapshot kept from the
 * previous call in prevHash and sum_prevTotalIo, so a run with no stored snapshot emits only -5
 * placeholders.
 */
import com.eg.EgCrypt;
import com.eg.EgThresholdInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraDataFileTest extends GenericTest
{
	private  String oraSid;
	private  String userName;
	private  String userPasswd;
	/**
	 * With the default "no" (or "false"), reported file names have their directory part removed.
	 */
	private  String includePath = "no";
	private  String queryStmt = null;
	/**
	 * Substituted for any read rate, write rate or percentage that comes out negative.
	 */
	private  double defValue = -5;
	private  boolean isOracle12c = false ;
	private  boolean isCDB = false ;
	/**
	 * Maps file name to [blocks read, blocks written, total blocks] from the last completed run
	 * and is replaced at the end of each run.
	 */
	private 	Hashtable prevHash = new Hashtable();
	/**
	 * Sum of Total_ios over all files in the last completed run, the baseline for the run-wide I/O
	 * delta.
	 */
	private double sum_prevTotalIo;
	/**
	 * Throttles repeated log lines and is shared by the version-check and CDB-skip paths.
	 */
	private int msgLogCounter = 0;
	
	private boolean isMultitenantDb = false;
	private  boolean isDataguardEnabled = false ;
	
	/**
	 * Cleared only once version details arrive with at least three entries; until then the Data
	 * Guard and version checks repeat on every run.
	 */
	private boolean isInitCheckNeeded = true;

	public boolean isOracleOnCloud = false;

  private String isSSL			= "";
	private String trustStorePath	= "";
	private String trustStoreType	= "";
	private String trustStorePassword	= "";
  private boolean isSSLEnabled = false;
  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS" ;
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	private Hashtable sslParametersHT  = new Hashtable();



	/**
	 * Runs one collection from command-line arguments; with no earlier snapshot it only yields
	 * placeholder values.
	 */
	public static void main(String[] args)
	{
		Hashtable h = new Hashtable();

		OraDataFileTest test = new OraDataFileTest(args);
		test.computeMeasures(h);
	}

	public OraDataFileTest(String []args)
	{
		super(args);

		// Default of two measures, replaced below by the count configured in the agent thresholds.
		numOutputFields = 2;
		userName = getValueForParam("username");
		if ( userName == null )
			userName = getValueForParam("user");

		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");

		includePath = getValueForParam("includepath");
		if ( includePath == null )
			includePath = "no";
		String isCloudHosted = getValueForParam("cloud_hosted");

    isSSL 						= getValueForParam("ssl");

		// Only "true", "yes", "T" or "Y" (any case) enable SSL; anything else, including a missing
		// value, disables it.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled = true;
		}
		else {
			isSSLEnabled = false;
		}
		trustStorePath		= getValueForParam("truststore_path");
		// "NULL" and "none" are treated like an absent value and become an empty string; only a
		// real password is decrypted.
		if(null==trustStorePath || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			trustStorePath="";
		}
		trustStoreType		= getValueForParam("truststore_type");
		if(null==trustStoreType || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			trustStoreType="";
		}
		trustStorePassword		= getValueForParam("truststore_password");
		if(null==trustStorePassword || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword="";
		}
		else
		{
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		// "oracle_sid" is consulted only when "info" was not supplied.
		if( oraSid == null )
			oraSid = getValueForParam("oracle_sid");


		if(null==userName || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
			userName="";
		}


		if(null==userPasswd || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
			userPasswd="";
		}
		else {
			userPasswd = EgCrypt.decrypt(userPasswd);
		}

		if(null==oraSid || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
			oraSid="";
		}

		if( (isCloudHosted != null) && ( isCloudHosted.trim().equalsIgnoreCase("true") || isCloudHosted.trim().equalsIgnoreCase("yes") || isCloudHosted.trim().equalsIgnoreCase("y")) ){
			isOracleOnCloud = true;
		}

		// For cloud-hosted databases the SID is not passed to setSid.
		if(!isOracleOnCloud){
			setSid(oraSid);
		}

		//	set the number of ouput fields to the no. of measurements to be output in the agent threshold file
		EgThresholdInfo ti = new EgThresholdInfo("agent");
		// If no measurements are configured for this test, the count of two stays.
		String[] s = ti.getMeasurementsForTest("OraDataFileTest");
		if ( s != null ) numOutputFields = s.length;
		s = null;

		// reinitialize measureCount according to th value got for the setting in committed thresholds
		measureCount = numOutputFields;
		setMeasureCount(measureCount);

		// One row per datafile, largest total block I/O first; columns 5, 6 and 7 (blocks read,
		// blocks written, their sum) are later read by position.
		queryStmt = "SELECT /*+ rule */ df.file#,df.name,fs.phyrds,fs.phywrts,fs.phyblkrd,fs.phyblkwrt,fs.phyblkrd+fs.phyblkwrt as Total_ios "+
				"FROM v$filestat fs,v$dbfile df WHERE fs.file#=df.file# ORDER BY fs.phyblkrd+fs.phyblkwrt desc";
		isNewDynamicInfoTest = true;
		if(isPassive) defValue = -5;
	}
  public void printOut(String str){

    System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] "
        + " : [ "+reportingName+" ] : [ "+entity+ " ] : [ DEBUG ] : >> "+str);

  }

  	public void computeMeasures(Hashtable measureTable)
	{

	if(isSSLEnabled) {
	this.printOut("SSL enabled");

    // The SSL table is filled only when path, type and password are all non-blank; otherwise it is
    // left as it was, and the SSL overloads below still receive it.
    if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {

	    String PROTOCOL="tcps";
			String ip=targetHost;
			String port=portNo;
			String sid=oraSid;
			
          String urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+PROTOCOL+")(HOST="+ip+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+sid+")))";
			
		sslParametersHT.put("isSSLEnabled","True");
		sslParametersHT.put("urlWithSSL",urlWithSSL);
	    sslParametersHT.put("trustStorePath",trustStorePath);
	    sslParametersHT.put("trustStoreType",trustStoreType);
	    sslParametersHT.put("trustStorePassword",trustStorePassword);
	    sslParametersHT.put("egReportName",reportingName);
	    sslParametersHT.put("eGTestName",entity);

    } else {
	    this.printOut("Please provide valid key store details");
    }
		
	}else {
	  this.printOut("SSL is not enabled");
	}
	
		if(isInitCheckNeeded) {
			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName,sslParametersHT) ;
				}
				else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName) ;
				}
		
			
			ArrayList versionList = new ArrayList();
			// The list holds the major version at index 0, a CDB flag at index 1 and a multitenant
			// flag at index 2, which is read only for version 12 and above.
			String versionKey = reportingName+":"+oraSid;
			versionList = ConnectionManager.getOracleVersionDetail(versionKey);

			if(versionList != null && versionList.size() > 2){
				int oraVersion = (Integer)versionList.get(0);
				String strisCDB = (String)versionList.get(1);
				if(strisCDB.equalsIgnoreCase("true")) {
					isCDB = true;
				}
				if(oraVersion >= 12 ){
					isOracle12c = true;
					String strIsMtable = (String)versionList.get(2);
					if(strIsMtable.equalsIgnoreCase("true")) {
						isMultitenantDb = true;
					}
				}

				isInitCheckNeeded = false;
			}else {
				// Logs on the first failure and then once every six failing runs: the counter goes
				// 0 (log), 1 through 5 (silent), 6 (log, reset).
				if(msgLogCounter > 5 || msgLogCounter == 0){
					logToErrorFile("INFO " , entity+" Couldn't able to find oracle version, versionList :"+versionList,"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}

				msgLogCounter++;
			}

		}


		if(isDataguardEnabled){
			Hashtable dataGuardStatusHash = new Hashtable();
			
			if(isSSLEnabled){
			// The status list holds the database role at index 2 and the standby status at index
			// 3.
			dataGuardStatusHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName,sslParametersHT) ;
			}
			else{
			dataGuardStatusHash = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName) ;
			}

			if(dataGuardStatusHash == null || dataGuardStatusHash.size() == 0){
			    return;
			}

			ArrayList dataguardStatusArrayList = (ArrayList)dataGuardStatusHash.get(reportingName+":"+oraSid);

			if(dataguardStatusArrayList == null || dataguardStatusArrayList.size() <= 0){
			    return;
			}

			String oraDiskGrpRole = (String)dataguardStatusArrayList.get(2);
			String standbyDbStatus = (String)dataguardStatusArrayList.get(3);

			// A database that is not primary and is only mounted is skipped without reporting
			// anything.
			if(!oraDiskGrpRole.equalsIgnoreCase("PRIMARY") && standbyDbStatus.equalsIgnoreCase("MOUNTED")){
			    return;
			}
		}

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;

		Hashtable dbRdsWrtTotalIo = new Hashtable();
		double fileDataRead = 0;
		double fileDataWrite = 0;
		double fileIo = 0;
		double totalFileIo = 0;


		try
		{

			// The container root of a multitenant database is not measured; the skip is logged
			// about once every four runs.
			if(isMultitenantDb){
				if(isCDB){
					if(msgLogCounter > 3 || msgLogCounter == 0){
						logToErrorFile("INFO" ,"OraDataFileTest doesnot run for CDB : " ,"targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
						msgLogCounter = 0;
					}

					msgLogCounter++;
					return;
				}
			}


			// Multitenant databases connect through the service connection; others through the
			// plain connection.
			if(isMultitenantDb){
				if(isSSLEnabled){
				conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug,sslParametersHT);
				}
				else{
				conn = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
				}
			}else{
				if(isSSLEnabled){
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug,sslParametersHT);
				}
				else{
				conn = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
				}
			}

			if( conn == null ){
				logToErrorFile("Error  :", entity , "Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
				return;
			}

			try{
				stmt = conn.createStatement();
			}catch(Exception e){
				logToErrorFile("Error :", "OraDataFileTest Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
				e.printStackTrace();

				try{
					if(conn != null)
						conn.close();
				}catch(Exception ee){
				}
				return;
			}


			rs = stmt.executeQuery(queryStmt);

			while( rs.next() )
			{
				ArrayList arrayRdWrtTotalIo = new ArrayList();

				String dbFilename = rs.getString("NAME");
				// Keeps the text after the last '/', or else after the last '\\'; with neither,
				// lastIndexOf gives -1 and the whole name stays. Example:
				// "/u01/oradata/users01.dbf" becomes "users01.dbf". Files sharing a short name in
				// different directories share one key, so the later row wins.
				if(includePath.equalsIgnoreCase("no") || includePath.equalsIgnoreCase("false")){

					int temp = dbFilename.lastIndexOf("/");
					if(temp >= 0){
						dbFilename = new String(dbFilename.substring(temp+1));
					}else{
						temp = dbFilename.lastIndexOf("\\");
						dbFilename = new String(dbFilename.substring(temp+1));
					}
				}

				fileDataRead = rs.getDouble(5);
				fileDataWrite = rs.getDouble(6);
				fileIo = rs.getDouble(7);

				// Running sum of every file's total blocks, compared with sum_prevTotalIo to get
				// the run-wide delta.
				totalFileIo = totalFileIo + fileIo;
				arrayRdWrtTotalIo.add(new Double(fileDataRead));
				arrayRdWrtTotalIo.add(new Double(fileDataWrite));
				arrayRdWrtTotalIo.add(new Double(fileIo));
				dbRdsWrtTotalIo.put (dbFilename,arrayRdWrtTotalIo);
			}

			rs.close();

			stmt.close();
			conn.close();

			if( dbRdsWrtTotalIo != null )
			{
				Enumeration enu = dbRdsWrtTotalIo.keys();
				while( enu.hasMoreElements() )
				{
					String myKey = (String)enu.nextElement();

					ArrayList myVec = null;

					// now compute values for each measurement ...
					if( prevHash != null && prevHash.size() > 0 )
					{
						// check if previous values for this keyID are available
						ArrayList arrayRdWrtTotalIo = null;
						ArrayList arrayPrevValue = null;

						// A file present now but absent from the previous snapshot is skipped
						// until it has two samples.
						arrayPrevValue = (ArrayList)prevHash.get(myKey);
						arrayRdWrtTotalIo = (ArrayList)dbRdsWrtTotalIo.get(myKey);


						if( ( arrayPrevValue != null ) && ( arrayRdWrtTotalIo != null ) )
						{
							double rds = 0.0;
							double wrts = 0.0;
							double ios = 0.0;
							double currDataRds = 0.0;
							double currDataWrts = 0.0;
							double currDataIos = 0.0;

							double tmpRds = 0.0;
							double tmpWrts = 0.0;
							double tmpIos = 0.0;
							double iosPercOfTotalIos = 0.0;

							currDataRds = ((Double)arrayRdWrtTotalIo.get(0)).doubleValue();
							currDataWrts = ((Double)arrayRdWrtTotalIo.get(1)).doubleValue();
							currDataIos = ((Double)arrayRdWrtTotalIo.get(2)).doubleValue();


							tmpRds = ((Double)arrayPrevValue.get(0)).doubleValue();
							tmpWrts = ((Double)arrayPrevValue.get(1)).doubleValue();
							tmpIos = ((Double)arrayPrevValue.get(2)).doubleValue();

							rds = currDataRds - tmpRds;
							wrts = currDataWrts - tmpWrts;
							ios = currDataIos - tmpIos;

							// Run-wide block delta, the denominator for each file's share of I/O.
							double ttlIos = totalFileIo - sum_prevTotalIo;

							// Only positive deltas become per-interval rates. Example: blocks read
							// going from 1000 to 1600 with timeSinceLastTest 300 gives a rate of
							// 2.
							if( timeSinceLastTest > 0 )
							{
								if(rds > 0)
									rds = rds/timeSinceLastTest;

								if(wrts > 0)
									wrts = wrts/timeSinceLastTest;
							}

							// Share of this run's I/O, e.g. a file delta of 200 out of a run-wide
							// delta of 800 gives 25; with no run-wide growth it stays 0.
							if(ttlIos > 0)
								iosPercOfTotalIos = ((ios/ttlIos)*100);

							myVec = new ArrayList();

							rds = (rds < 0.0) ? defValue: rds;
							wrts = (wrts < 0.0) ? defValue: wrts;
							iosPercOfTotalIos = (iosPercOfTotalIos < 0.0) ? defValue: iosPercOfTotalIos;

							myVec.add(new Double(rds));
							myVec.add(new Double(wrts));
							// The percentage is a third measure only when more than two measures
							// are configured.
							if(measureCount > 2)
								myVec.add(new Double(iosPercOfTotalIos));
						}
						else
						{
							// files without a previous sample are not reported
							continue;
						}
					}
					else
					{
						// no previous values available
						myVec = new ArrayList();
						// No earlier snapshot exists, so every file gets -5 placeholders in the
						// same number of slots as the computed path.
						myVec.add(new Double(-5.0));
						myVec.add(new Double(-5.0));
						if(measureCount > 2)
							myVec.add(new Double(-5.0));
					}
					addNewMeasure(myKey, myVec);
				}
				// The snapshot is saved only after every file is processed; if an exception occurs
				// earlier, the old snapshot stays and the next deltas cover a longer span.
				sum_prevTotalIo = totalFileIo;
				prevHash = (Hashtable) dbRdsWrtTotalIo.clone();

   			}
		}
   		catch( Exception e)
		{
			// The error text records the failed target, and the exception is logged with
			// connection details.
			errorMsg = new String( "Exception while executing OraDataFileTest for target: " + targetHost );
			e.printStackTrace();
			logToErrorFile("Error","OraDataFileTest error occured in computeMeasures : " + "targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
		}
    	finally
    	{
    		// The resources closed in the try block are closed again here; any exception from
    		// close is ignored so that cleanup always completes.
    		if( rs != null )
    		{
    			try { rs.close(); } catch(Exception e) {}
    		}

    		if( stmt != null )
    		{
    			try { stmt.close(); } catch(Exception e) {}
    		}

    		if( conn != null )
    		{
    			try { conn.close(); } catch(Exception e) {}
    		}
    	}
    	
  	}
}
