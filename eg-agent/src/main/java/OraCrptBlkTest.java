/*
 * Checks an Oracle database for corrupt blocks and reports one measure per datafile name. The
 * constructor reads the connection parameters. It treats "NULL" and "none" as absent and decrypts
 * the passwords. computeMeasures can build SSL parameters, runs a one-time Data Guard and version
 * check, and returns early for mounted standbys and CDB roots. It then queries
 * v$database_block_corruption joined with v$datafile. The corrupt-block counts are summed per
 * datafile name, and a "Summary" measure is added. Detail rows build up in ht_DD until freeTest
 * replaces it.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraCrptBlkTest extends GenericTest{

	public String username="";
	public String password="";
	public String oraSid="";
	public Hashtable ht_DD=new Hashtable();
	/**
	 * Shared by all instances and loaded once from EgTesterInfo. An empty value means it has not
	 * been loaded yet.
	 */
	private static String fieldSep = new String("");
	/**
	 * Lock object used only for the one-time load of fieldSep.
	 */
	private static String sync0 = new String("x");
	private boolean isOracle12c = false;
	private boolean isCDB =  false;
	/**
	 * Throttles repeated INFO logs. A message is written when the counter is 0 or past a
	 * threshold, and the counter is then reset. The version check and the CDB skip both use this
	 * counter.
	 */
	private int msgLogCounter = 0;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until version details are found, so the Data Guard and version checks run again
	 * on each cycle until then.
	 */
	private boolean isInitCheckNeeded = true;
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS" ;
	final SimpleDateFormat MY_SDF = new SimpleDateFormat( EG_TIME_FORMAT ) ;
	private Hashtable sslParametersHT = new Hashtable();

	public OraCrptBlkTest(String[] args){
		super(args);
		setMeasureCount(1);

		username=getValueForParam("username");
		// Falls back to the "user" parameter when "username" is not supplied.
		if(null==username) username=getValueForParam("user");
		password=getValueForParam("password");
		oraSid=getValueForParam("info");
		isSSL = getValueForParam("ssl");
		// Only true, yes, T or Y (any case) turn SSL on. Null or any other value leaves it off.
		if(null != isSSL && ( isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) ){
			isSSLEnabled = true;
		}else{
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		// The literal strings "NULL" and "none" are treated like a missing value and become empty.
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none") ){
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none") ){
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none") ){
			trustStorePassword = "";
		}else{
			// Only a real value is decrypted. Absent values stay empty strings.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		this.isNewDynamicInfoTest= true;

		if(username == null  || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") ){
			username = "";
		}

		if(password == null  || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") ){
			password = "";
		}else{
			password = EgCrypt.decrypt(password);
		}

		if(oraSid == null  || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") ){
			oraSid = "";
		}

		// Runs after normalisation, so an absent SID is passed as "".
		setSid(oraSid);

		// The outer check skips locking once the separator is known. The inner check stops a
		// second thread from loading it again after waiting on the lock.
		if ( fieldSep.length() == 0 )
		{
			synchronized (sync0)
			{
				if ( fieldSep.length() == 0 )
				{
					EgTesterInfo soc = new EgTesterInfo("agent");
					fieldSep = soc.getDDSeparator1();
				}
			}
		}
	}


	public  void printOut(String msg){
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " +reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg);
	}

	public void computeMeasures(Hashtable measureTable){

		if(isSSLEnabled){

			printOut("SSL enabled");
			// SSL parameters are filled only when all three truststore values are non-blank.
			// Otherwise only a message is printed.
			if((null != trustStorePath && trustStorePath.trim().length() > 0) &&  (null != trustStoreType && trustStoreType.trim().length() > 0) &&  (null != trustStorePassword && trustStorePassword.trim().length() > 0) ){
				String ssl_proto = "tcps";

				String hostName = this.targetHost;
				String portNo = this.portNo;
				String sid = this.oraSid;
				// For example, host db1, port 2484 and SID ORCL give
				// ...(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL)). The
				// SID is used as a service name.
				String urlWithSSL     = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ssl_proto+")(HOST="+hostName+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+ sid +")))";

				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
			}else{
				printOut("Please provide valid key store details");
			}

		}else{
			printOut("SSL is not enabled");
		}
		
		if(isInitCheckNeeded){
			if(isSSLEnabled){
				// The result is kept in a field, so Data Guard handling on later cycles uses the
				// value from the last init check.
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug,reportingName, sslParametersHT) ;
			}
			else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug,reportingName) ;
			}

			ArrayList oracleVersionDetail = new ArrayList();
			// The version list is keyed by "reportingName:sid". Index 0 is the major version as an
			// Integer, index 1 is the CDB flag, and index 2 is the multitenant flag. All three
			// must be present.
			oracleVersionDetail = ConnectionManager.getOracleVersionDetail(reportingName +":"+this.oraSid);
			if(oracleVersionDetail != null && oracleVersionDetail.size() > 2){
				int vnum = (Integer) oracleVersionDetail.get(0);
				if( ((String)oracleVersionDetail.get(1)).equalsIgnoreCase("true")){
					this.isCDB = true;
				}
				if(vnum >= 12){
					this.isOracle12c = true;
					if(((String) oracleVersionDetail.get(2)).equalsIgnoreCase("true")){
						this.isMultitenantDb = true;
					}
				}
				this.isInitCheckNeeded = false;
			}
			else{
				// Logs on the first failure, then counts 1 to 6. At 6 it logs again and resets, so
				// one message is written every six failed cycles.
				if(msgLogCounter > 5 || msgLogCounter == 0 ){
					logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :"+oracleVersionDetail, "targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}

				msgLogCounter++;
			}
		}

		if(isDataguardEnabled){
			Hashtable dataGuardStatus = new Hashtable();
			if(isSSLEnabled){
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug,reportingName, sslParametersHT) ;
			}
			else {
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug,reportingName) ;
			}
			if(dataGuardStatus == null || dataGuardStatus.size() == 0){
				return;
			}
			// The status list is keyed like the version list. Index 2 holds the database role and
			// index 3 the open mode.
			ArrayList ht = (ArrayList)dataGuardStatus.get(reportingName +":"+this.oraSid);
			if(ht == null || ht.size() <= 0){
				return ; // don't run the actual test
			}
			else{
				String databaseRole = (String) ht.get(2);
				String databaseMode = (String)ht.get(3);
				// A non-primary database in MOUNTED mode yields no measures. A primary, or a
				// standby that is open, goes on to the query.
				if(!(databaseRole.equalsIgnoreCase("PRIMARY")) && databaseMode.equalsIgnoreCase("MOUNTED")){
					return; // mounted standby: don't run the actual test
				}
			}
		}

		Connection conn=null;
		Statement stmt=null;
		ResultSet rset=null;
		ArrayList tbs=new ArrayList();
		// The column aliases here are the names read back from the result set below.
		String queryStmt="select a.file#, b.name, a.block# crpt_blk_num_starts, a.blocks crpt_blks_count, a.corruption_change# scn_detected, a.corruption_type from v$database_block_corruption a, v$datafile b where a.file#=b.file#";
		System.out.println("      queryStmt      "+queryStmt);
		try{
			Hashtable ht_val = new Hashtable();
			
			if(isMultitenantDb){
			
				// A container root yields no measures. Its log uses a threshold of 3, so it is
				// written every fourth skipped cycle.
				if( isCDB ){
					if(msgLogCounter > 3 || msgLogCounter==0){
						logToErrorFile("INFO", "[OraCrptBlkTest] doesnot run for CDB : ", "targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
						msgLogCounter = 0;
					}
					msgLogCounter++;
					return;
				}
				else if(isSSLEnabled){
					// A pluggable database is reached through a service-name connection rather
					// than the SID connection used for non-multitenant databases.
					conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, sslParametersHT) ;
				}
				else{
					conn = ConnectionManager.getOraServiceConn(entity, this.targetHost, this.portNo, this.oraSid, username, password, debug) ;
				}
			}
			else if(isSSLEnabled){
				conn = ConnectionManager.getConnection( entity, this.targetHost, this.portNo, this.oraSid, username, password, debug, sslParametersHT); 
			}
			else{
				conn = ConnectionManager.getConnection( entity, this.targetHost, this.portNo, this.oraSid, username, password, debug) ;
			}

			if(conn==null){
				logToErrorFile("Error  :", entity, "Connection is null targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				return;
			}
			try{
				stmt=conn.createStatement();

			}catch(Exception  e ){
				logToErrorFile("Error :", "OraCrptBlkTest Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,	
					     e.toString());
				e.printStackTrace();
				// The connection is closed before returning. The finally block closes it again,
				// which closeConn tolerates.
				closeConn(conn);
				return;
			}

			
			rset=stmt.executeQuery(queryStmt);
			String s_tbsName="";
			String s_crptBlkCount="";
			String s_fileNo="";
			String s_crptBlkNumStarts="";
			String s_scnDetected="";
			String s_crptType="";
			while(rset.next()){
				s_tbsName=rset.getString("NAME");
				s_crptBlkCount=rset.getString("CRPT_BLKS_COUNT");
				s_fileNo=rset.getString("FILE#");
				s_crptBlkNumStarts=rset.getString("CRPT_BLK_NUM_STARTS");
				s_scnDetected=rset.getString("SCN_DETECTED");
				s_crptType=rset.getString("CORRUPTION_TYPE");

				// Maps each datafile name to the list of its block counts, one entry per
				// corruption range row.
				if(!ht_val.containsKey(s_tbsName)){
					ArrayList values=new ArrayList();
					values.add(s_crptBlkCount);
					ht_val.put(s_tbsName,values);
				}else{
					ArrayList values=(ArrayList)ht_val.get(s_tbsName);
					values.add(s_crptBlkCount);
					ht_val.put(s_tbsName,values);
				}
				// Detail row: file number, block count, starting block, SCN and corruption type,
				// joined by the shared separator.
				String value=s_fileNo+""+fieldSep+
					""+s_crptBlkCount+""+fieldSep+
					""+s_crptBlkNumStarts+""+fieldSep+
					""+s_scnDetected+""+fieldSep+
					""+s_crptType;

				// Not cleared here, so rows from earlier cycles stay until freeTest is called.
				if(!ht_DD.containsKey(s_tbsName)){

					ArrayList values=new ArrayList();
					values.add(value);
					ht_DD.put(s_tbsName,values);
				}else{

					ArrayList values=(ArrayList)ht_DD.get(s_tbsName);
					values.add(value);
					ht_DD.put(s_tbsName,values);
				}
			}

			// The number of distinct datafile names. For example, two rows for file A and one for
			// file B give 2.0.
			double dTotal= (double)ht_val.size();
			ArrayList al_tot=new ArrayList();
			al_tot.add(Double.toString(dTotal));
			ht_val.put("Summary",al_tot);

			// Closed as soon as the rows are read. The finally block repeats these calls on
			// already-closed objects.
			closeRset(rset);
			closeStmt(stmt);
			closeConn(conn);

			System.out.println(" OraCrptBlkTest  :   ht_val      "+ht_val);
			System.out.println(" OraCrptBlkTest  :  ht_DD      "+ht_DD);

			Enumeration enumr=ht_val.keys();
			double dSum= 0.0;
			while(enumr.hasMoreElements()){
				String tName=(String)enumr.nextElement();
				ArrayList values=(ArrayList)ht_val.get(tName);
				// Reset for each name. For example, rows of 3 and 5 blocks for file A give 8.0,
				// and "Summary" yields its single stored total.
				dSum=0;
				for(int i=0;i<values.size();i++){
					dSum=dSum + (Double.parseDouble((String)values.get(i)));
				}
				ArrayList measureList=new ArrayList();
				measureList.add(new Double(dSum));

				System.out.println(" OraCrptBlkTest:     measureList      "+measureList);

		if (measureList != null)
			addNewMeasure(tName, measureList);
		
				
			}

		}catch(SQLException s){
			// Covers failures from executing the query and reading rows, not only connection
			// problems.
			System.out.println("Could not connect to the database: "+ s.getMessage());
			logToErrorFile("Error :", "OraCrptBlkTest Could not connect to the database: targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,	
					     s.toString());
		}catch(Exception  e){
			logToErrorFile("[OraCrptBlkTest] compute Measure()", "Exception while uploading ", e.toString());
			logToErrorFile("Error :", "OraCrptBlkTest compute Measure() Exception while uploading targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,	
					     e.toString());
		}finally{
			// Runs on every path, including early returns. The close helpers skip nulls and
			// swallow exceptions from close.
			try{
				closeRset(rset);
				closeStmt(stmt);
				closeConn(conn);
			}catch(Exception e1){e1.printStackTrace();}
		}
	}

	// Resets the detailed diagnosis values.
	public void freeTest() {
		ht_DD = new Hashtable();
	}

	/**
	 * Closes the result set if it is present. Any exception from close is swallowed, so cleanup
	 * never throws.
	 */
	void closeRset( ResultSet r_rset )
	{ try {
		if( r_rset != null )
		{
			r_rset.close() ;
			r_rset = null ;
		}
	} catch( Exception e ){ 
		r_rset = null ;
	}
	}
	/**
	 * Same pattern as closeRset, applied to a statement.
	 */
	void closeStmt( Statement r_stmt )
	{ try {
		if( r_stmt != null )
		{
			r_stmt.close() ;
			r_stmt = null ;
		}
	} catch( Exception e ){ 
		r_stmt = null ;
	}
	}
	/**
	 * Same pattern as closeRset, applied to a connection. It is called from several places on the
	 * same connection.
	 */
	void closeConn( Connection r_conn )
	{ try {
		if( r_conn != null )
		{
			r_conn.close() ;
			r_conn = null ;
		}
	} catch(Exception e ){ 
		r_conn = null ;
	}
	}


	/**
	 * Builds the test from command-line arguments and runs a single measurement cycle.
	 */
	public static void main(String[] args)
	{
		OraCrptBlkTest oraCB=new OraCrptBlkTest(args);
		oraCB.computeMeasures(new Hashtable());

	}
}
