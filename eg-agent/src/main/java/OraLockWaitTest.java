/*
 * Collects Oracle lock-wait measures for each requested lock mode, plus per-session detail rows,
 * for one database instance. The constructor reads the connection, SSL and lock-type filter
 * parameters and builds two SQL texts once: an aggregate over V$LOCK that binds a minimum wait
 * time, and a join of locked objects, objects and sessions for detail rows. Each computeMeasures
 * call probes Dataguard state and Oracle version through ConnectionManager and stops early for
 * mounted standbys and container databases. Otherwise it connects, reports a wait count and
 * average wait for the five lock modes, and fills ddHash with detail rows keyed by SID and mode.
 */
import com.eg.EgCrypt;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraLockWaitTest extends GenericTest
{
	public String oraSid;
	public String userName;
	public String userPasswd;
	/**
	 * Quoted, comma-separated V$LOCK TYPE values to exclude and include; each is empty when no
	 * filter was given.
	 */
	public String notInList="";
	public String inList="";
	/**
	 * Aggregate query built by the constructor; its single bind is the minimum CTIME a lock
	 * request must have waited.
	 */
	private String queryStmt;
	private String waitTime;
	private double defValue = -5.0;	
	/**
	 * Running sum of wait counts added by computeMeasures; the method does not clear it at the
	 * start of a call.
	 */
	public double totalWaits=0;
	/**
	 * The five request modes that are reported on every successful run; their order fixes the
	 * indexes of the flags array in computeMeasures.
	 */
	private ArrayList types = new ArrayList();
	/**
	 * Detail query prefix; the inner V$LOCK subquery is left open so the constructor can append
	 * the same filters as queryStmt and then close it with the join conditions.
	 */
	private String ddQuery=" SELECT A.ORACLE_USERNAME "+
				",A.OS_USER_NAME "+
				",decode(D.REQUEST,0,'NONE',1,'NULL',2,'ROW SHARE',3,'ROW EXCLUSIVE',4,'SHARE',5,'SHARE ROW EXCLUSIVE',6,'EXCLUSIVE') as REQUEST_MODE"+
				",B.OBJECT_NAME "+
				",B.OBJECT_TYPE "+
				",B.OWNER "+
				",C.MACHINE "+
				",C.TERMINAL "+
				",C.PROGRAM "+
				",D.CTIME "+
				"FROM V$LOCKED_OBJECT A , DBA_OBJECTS B , V$SESSION C , "+
				"(SELECT SID,REQUEST, SUM(CTIME) AS CTIME FROM V$LOCK ";

	/**
	 * Detail rows from the last run, keyed by SID plus "+" plus request mode; each value is a list
	 * of field-separated strings.
	 */
	public Hashtable ddHash;
	
	private boolean isOracle12c = false;
	
	private boolean isCDB = false;
	
	/**
	 * Shared throttle for the version and CDB log messages in computeMeasures.
	 */
	private int msgLogCounter = 0;
	
	private boolean isMultitenantDb = false;
	
	private boolean isDataguardEnabled = false;
	
	private boolean isInitCheckNeeded = true;
	
	public boolean isOracleOnCloud=false;
	
	private String isSSL = "";
	
	private String trustStorePath = "";
	
	private String trustStoreType = "";
	
	private String trustStorePassword = "";
	
	private boolean isSSLEnabled = false;
	
	final  String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  
    final  SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    
    /**
     * Settings handed to the SSL overloads of ConnectionManager; filled only when truststore path,
     * type and password are all non-blank.
     */
    private Hashtable sslParametersHT = new Hashtable();
		
	  /**
	   * Runs one collection from the command line with an empty measure table.
	   */
	  public static void main(String args[])
	  {
		Hashtable tid = new Hashtable();
		
		OraLockWaitTest obj = new OraLockWaitTest(args);
		obj.computeMeasures(tid);
	  }

	  /**
	   * Normalises the literal values null and none to empty strings, decrypts passwords and
	   * builds both SQL texts, which computeMeasures uses unchanged.
	   */
	  public OraLockWaitTest( String aArgv[] )
	  {
		super(aArgv);
		// Each reported row carries two values: the number of waits and the average wait.
		setMeasureCount(2 );
		ArrayList excludeList = new ArrayList();
		
		ArrayList includeList = new ArrayList();
		ddHash = new Hashtable();
		isNewDynamicInfoTest = true;
		types.add("ROW SHARE");
		types.add("SHARE");
		types.add("ROW EXCLUSIVE");
		types.add("SHARE ROW EXCLUSIVE");
		types.add("EXCLUSIVE");
		String excludeLocks;
		String includeLocks;
		// The username parameter takes precedence; user is read only when username is absent.
		userName = getValueForParam("username");
		if(userName == null){
			userName = getValueForParam("user");
		}
		userPasswd = getValueForParam("password");
		oraSid = getValueForParam("info");
		excludeLocks = getValueForParam("excludeLocks");
		includeLocks = getValueForParam("includeLocks");
		waitTime = getValueForParam("waitTime");
		if ( oraSid == null ) {
			oraSid = getValueForParam("oracle_sid");
		}
		String cloudHostedEnv = getValueForParam( "cloud_hosted" );
		
		isSSL = getValueForParam( "ssl" );	
		// true, yes, T and Y enable SSL in any letter case; any other value, or no value, disables
		// it.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") 
			||isSSL.equalsIgnoreCase("Y")))
			this.isSSLEnabled = true;
		else
			this.isSSLEnabled = false;
		
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath="";
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";
		
		trustStorePassword = getValueForParam("truststore_password");
		
		// The truststore password is decrypted only when a real value was supplied.
		if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = "";
		else
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);	
		
		if( userName == null || userName.equalsIgnoreCase("null") || userName.equalsIgnoreCase("none") )
			userName = "";
		
		if( userPasswd != null && !userPasswd.equalsIgnoreCase("null") && !userPasswd.equalsIgnoreCase("none") )
			userPasswd = EgCrypt.decrypt(userPasswd);
		else
			userPasswd = "";
				
		if( oraSid == null || oraSid.equalsIgnoreCase("null") || oraSid.equalsIgnoreCase("none") )
			oraSid = "";
		// Tokens are trimmed, none is skipped and duplicates are dropped; for example " TX,
		// none,TX" yields just TX.
		if ( excludeLocks != null && excludeLocks.trim().length() > 0 ) {
			StringTokenizer st = new StringTokenizer(excludeLocks,",");
			while( st.hasMoreTokens()) {
				String type = st.nextToken().trim();
				if ( type.equalsIgnoreCase("none") ) { continue; }
				if ( !excludeList.contains(type )) excludeList.add(type);
			}
		}
		if ( includeLocks != null && includeLocks.trim().length() > 0 ) {
			StringTokenizer st = new StringTokenizer(includeLocks,",");
			while( st.hasMoreTokens()) {
				String type = st.nextToken().trim();
				// Skipping all and none means that either value adds no IN filter, so every lock
				// type is counted.
				if ( type.equalsIgnoreCase("all") || type.equalsIgnoreCase("none") ) { continue; }
				if ( !includeList.contains(type ))
				{
					includeList.add(type);
				}
			}
		}
		if ( isPassive ) {
			defValue = -5.0; 
		}
		// lock types are embedded as SQL literals, so single quotes are doubled
		notInList = "";
		// For an exclude list of TM and TX this yields 'TM','TX'.
		int excSize = excludeList.size();
		for( int i = 0; i < excSize;  i++ ) {
			notInList = notInList + "'" + ((String)excludeList.get(i)).replace("'", "''") + "'";
			if ( i != excSize - 1 ) {
				notInList = notInList + ",";
			}
		}
		inList = "";
		int incSize = includeList.size();
		for( int i = 0; i < incSize; i++ ) {
			inList = inList + "'" + ((String)includeList.get(i)).replace("'", "''") + "'";
			if ( i != incSize - 1 ) {
				inList = inList + ",";
			}
		}
		
		// The inner query counts V$LOCK requests and sums their CTIME per request mode and wait
		// time; the outer query adds those groups per mode and orders modes by total wait, longest
		// first.
		queryStmt = "SELECT  x.request_mode as \"REQUEST MODE\", sum(x.number_of_locks_requested) AS \"NUMBER OF LOCK WAITS\", sum(x.wait_time) AS \"TOTAL_WAIT_TIME\" FROM (select /*+ordered*/decode(request,0,'NONE',1,'NULL',2,'ROW SHARE',3,'ROW EXCLUSIVE',4,'SHARE',5,'SHARE ROW EXCLUSIVE',6,'EXCLUSIVE') as \"REQUEST_MODE\", count(request) AS \"NUMBER_OF_LOCKS_REQUESTED\", sum(ctime) AS \"WAIT_TIME\" from v$lock ";
		
		boolean execQuery = false;
		// Filters are joined with the right keyword: includes alone give "WHERE TYPE IN (...)",
		// excludes alone give "WHERE TYPE NOT IN (...)", and both give "WHERE TYPE IN (...) AND
		// TYPE NOT IN (...)".
		if ( inList.length() > 0 ) {
			execQuery = true;
			queryStmt = queryStmt + " WHERE TYPE IN (" + inList + ") ";		
			ddQuery = ddQuery + " WHERE TYPE IN (" + inList + ") ";		
		}
		if ( notInList.length() > 0 ) {
			if ( !execQuery ) {
				queryStmt = queryStmt + " WHERE ";
				execQuery = true;
				ddQuery = ddQuery + " WHERE ";
			}
			else {
				queryStmt = queryStmt + " AND ";
				ddQuery = ddQuery + " AND ";
			}
			queryStmt = queryStmt + " TYPE NOT IN (" + notInList + ") ";
			ddQuery = ddQuery + " TYPE NOT IN (" + notInList + ") ";
		}
		// Either way the clause is left open, so the fixed REQUEST condition always follows with a
		// valid keyword.
		if ( execQuery ) {
			queryStmt = queryStmt + "AND ";
			ddQuery = ddQuery + "AND ";
				
		}
		else {
			queryStmt = queryStmt + "WHERE ";
			ddQuery = ddQuery + "WHERE ";
		}
		
		// With no filters the text becomes "... from v$lock WHERE REQUEST >0 AND CTIME >= ? group
		// by ...", so only requests still waiting at least the bound time are counted.
		queryStmt = queryStmt + " REQUEST >0  AND CTIME >= ? "+"group by request,\tctime) x GROUP BY x.request_mode "+
				"ORDER by total_wait_time desc";
		System.out.println("QUERY "+queryStmt); 
		// Closes the subquery, which sums CTIME per session and mode, and joins it to locked
		// objects by object id and to sessions by session id.
		ddQuery = ddQuery + " REQUEST > 0 GROUP BY SID, REQUEST) D WHERE A.OBJECT_ID=B.OBJECT_ID AND A.SESSION_ID=C.SID AND D.SID=A.SESSION_ID";
	    if ( cloudHostedEnv != null ) {
 		if ( cloudHostedEnv.trim().equalsIgnoreCase("true") || cloudHostedEnv.trim().equalsIgnoreCase("yes") || cloudHostedEnv.trim().equalsIgnoreCase("y") ) {
 			isOracleOnCloud = true;
		}
	    }
	    
	    // The SID is passed to the base class only for instances that are not cloud-hosted.
	    if( !isOracleOnCloud ) setSid(oraSid);
			     System.out.println("DD Query "+ddQuery);
		needAgentlessDD = true;
		
	}
  
	 /**
	  * Prints a debug line prefixed with the current time, reporting name and entity.
	  */
	 public void printOut(String msg){
        	System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] " +
    		" : [ "+this.reportingName+" ]"+
    		" : [ "+this.entity+" ]"+
    		" : [ DEBUG ]"+
    		" : >> "+msg);
        }
	  
	  /**
	   * Returns without reporting when a mounted standby, a container database, a null connection
	   * or a failed statement creation is met; otherwise every lock mode in types gets a row
	   * through addNewMeasure.
	   */
	  public void computeMeasures(Hashtable measureTable)
	  {
			
		Statement statement = null;
		PreparedStatement waitStatement = null;
		ResultSet result = null;
		if(this.isSSLEnabled){
			printOut("SSL enabled");
			// The tcps URL uses targetHost, portNo and oraSid as the service name, and is stored
			// only when all three truststore settings are present.
			if(this.trustStorePath.trim().length()>0 && this.trustStoreType.trim().length()>0 && this.trustStorePassword.trim().length()>0){
				String protocol="tcps";
				String hostName= this.targetHost;
				String portNo = this.portNo;
				
				String value = this.oraSid;
				String oracleServiceName  =  "";
	 
				oracleServiceName = value;
	
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostName+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oracleServiceName+")))";
				
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",this.trustStorePath);
				sslParametersHT.put("trustStoreType",this.trustStoreType);
				sslParametersHT.put("trustStorePassword",this.trustStorePassword);
				sslParametersHT.put("egReportName",this.reportingName);
				sslParametersHT.put("eGTestName",this.entity);
			}else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		
		if(isInitCheckNeeded){
				if(isSSLEnabled)
					isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity,this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, this.reportingName,this.sslParametersHT);
				else
					isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity,this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, this.reportingName);
			
				ArrayList versionList = new ArrayList();
			
				// The list is read as major version at index 0, a CDB flag string at index 1 and a
				// multitenant flag string at index 2, so fewer than three entries count as
				// unknown.
				versionList = ConnectionManager.getOracleVersionDetail(this.reportingName+":"+this.oraSid);
			
				if(versionList!=null && versionList.size()>2){	
					int version = ((Integer)versionList.get(0)).intValue();
					if(((String)versionList.get(1)).equalsIgnoreCase("true")){
						isCDB = true;
					}
						
					if(version >= 12){
						isOracle12c = true;
						
						
						if(((String)versionList.get(2)).equalsIgnoreCase("true"))
							isMultitenantDb = true;
					}
				}else{
					// Counter 0 logs and resets; the next five failures only increment it, so the
					// message appears once in every six consecutive failures.
					if(this.msgLogCounter>5 || this.msgLogCounter == 0){
						logToErrorFile("INFO ", this.entity+" Couldn't able to find oracle version, versionList :"+versionList," targetHost:"+this.targetHost+ " reportingName :"+this.reportingName + " Port :"+ this.portNo + " SID :" +this.oraSid);
						this.msgLogCounter = 0;
					}
					this.msgLogCounter++;
				}		
		}
		
		if(isDataguardEnabled){
				Hashtable statusHT = new Hashtable();
				if(isSSLEnabled)
					statusHT = ConnectionManager.getDataGuardStatus(this.entity,this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, this.reportingName,this.sslParametersHT);
				else
					statusHT = ConnectionManager.getDataGuardStatus(this.entity,this.targetHost, this.portNo, oraSid, userName, userPasswd, debug, this.reportingName);
				
				if(statusHT == null || statusHT.size() == 0)
					return;
				// The status list for this instance is keyed by reporting name and SID; index 2
				// holds the database role and index 3 the open mode.
				ArrayList dataGuardList = (ArrayList)statusHT.get(this.reportingName+":"+this.oraSid);
				if(dataGuardList == null || dataGuardList.size() <= 0)
					return;
				
				String role = (String)dataGuardList.get(2);
				String openMode = (String)dataGuardList.get(3);
				// a mounted standby cannot be queried
				if(!role.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
					return;
		}
		
		double measureValue = 0.0;
		double numberOfWaits = 0.0;
		double aTime = 0.0;
		// Replaced on every run so that details from an earlier run do not carry over.
		ddHash = new Hashtable();
		
		Connection connection = null;
		try
		{
			// Pluggable databases of a multitenant install use the service connection; container
			// databases are skipped, and everything else uses the plain connection.
			if(isMultitenantDb){
					if(isCDB){
						// Here the throttle lets one message through in every four skipped runs.
						if(this.msgLogCounter>3 || this.msgLogCounter == 0){
							logToErrorFile("INFO", "OraLockWaitTest doesnot run for CDB : ","targetHost:"+this.targetHost+ " reportingName :"+this.reportingName + " Port :"+ this.portNo + " SID :" +this.oraSid);
							this.msgLogCounter = 0;
						}
						this.msgLogCounter++;
						return;
					}else{
						if(this.isSSLEnabled)
							connection = ConnectionManager.getOraServiceConn(entity,  this.targetHost, this.portNo, oraSid, userName, userPasswd, debug,this.sslParametersHT);
						else
						    connection = ConnectionManager.getOraServiceConn(entity,  this.targetHost, this.portNo, oraSid, userName, userPasswd, debug);
					}
			}else{ 
					if (this.isSSLEnabled){
						connection = ConnectionManager.getConnection(entity,  this.targetHost, this.portNo, oraSid, userName, userPasswd, debug,this.sslParametersHT);
					}
					else
						connection = ConnectionManager.getConnection(entity,  this.targetHost, this.portNo, oraSid, userName, userPasswd, debug);
			}
			if(connection == null){
				logToErrorFile("Error  :", entity, "Connection is null targetHost:"+this.targetHost+ " reportingName :"+this.reportingName + " Port :"+ this.portNo + " SID :" +this.oraSid);
				return;
			}
			try{
		 	    statement = connection.createStatement();
		 	}catch(Exception e){
		 		logToErrorFile("Error :",
				 	"OraLockWaitTest Failed to Create Statement targetHost:"+this.targetHost+ " reportingName :"+this.reportingName + " Port :"+ this.portNo + " SID :" +this.oraSid,e.toString());
		 		e.printStackTrace();
		 		try{
		 			if(connection != null)connection.close();
			    }catch(Exception exp){}
		 		return;
		 	}
		 	
			waitStatement = connection.prepareStatement( queryStmt );
			// A missing waitTime is bound as SQL NULL; a value that BigDecimal cannot parse throws
			// and is handled by the outer catch.
			if ( waitTime == null ) {
				waitStatement.setNull(1, Types.NUMERIC);
			}
			else {
				waitStatement.setBigDecimal(1, new BigDecimal(waitTime.trim()));
			}
			result = waitStatement.executeQuery();
			boolean recordFound = false;
			
			// flags[i] records whether the query returned a row for types.get(i), so unseen modes
			// can be reported as zero afterwards.
			boolean [] flags = new boolean[types.size()];
			int loop = 0;
			for(loop=0;loop<flags.length;loop++)
			{
				flags[loop] = false;
			}
			while( result.next() )
			{
				recordFound = true;
				measureValue = 0;
				numberOfWaits = 0;
				aTime = 0;
				
				String tName = result.getString(1);
				// Rows whose mode is NONE or NULL add no measure and set no flag.
				if( tName == null || tName.equalsIgnoreCase("none") || tName.equalsIgnoreCase("null") ) continue;
				int index = types.indexOf(tName);
				if ( index >= 0 ) {
					flags[index] = true;
				}
				numberOfWaits = result.getDouble(2);
				aTime = result.getDouble(3);
				// Average wait is total wait divided by waits; for example 2 waits totalling 40
				// give 20, and a zero count gives 0 rather than a division by zero.
				if( numberOfWaits <= 0 ) 
				{
					measureValue = 0;
				}
				else 
				{
					measureValue = aTime / numberOfWaits;
				}
				totalWaits = totalWaits + numberOfWaits;
				
				ArrayList aList = new ArrayList();
				aList.add( new Double ( numberOfWaits) );
				aList.add( new Double ( measureValue) );
			
				addNewMeasure(tName,aList);
			}
		 
			result.close();
			
			// The detail query runs only when the aggregate found at least one waiting request.
			if ( recordFound ) {
				String tmp = EgTest_DD.fieldSep;
				
				// report zero for lock modes that had no waits
				for(loop=0;loop<flags.length;loop++)
				{
					if(!flags[loop])
					{
						String tmpName = (String) types.get(loop);
						ArrayList aList = new ArrayList();
						aList.add( new Double( 0) );
						aList.add( new Double( 0) );
					
					    addNewMeasure(tmpName,aList);
					}
				}
				result = statement.executeQuery( ddQuery );
				while( result.next() ) {
					String oraUser = result.getString(1);
					String osUser = result.getString(2);
					String reqMode = result.getString(3);
					String objName = result.getString(4);
					String objType = result.getString(5);
					String owner = result.getString(6);
					String machine = result.getString(7);
					String terminal = result.getString(8);
					// Blank or literal null terminal and program values are shown as "-" so that
					// every detail string has ten non-empty fields.
					if ( terminal == null || terminal.trim().equalsIgnoreCase("null") || terminal.trim().length() == 0 ) { terminal = "-"; }
					String program = result.getString(9);
					if ( program == null || program.trim().equalsIgnoreCase("null") || program.trim().length() == 0 ) { program = "-"; }
					String ctime = result.getString(10);
					String ddString = oraUser + tmp + osUser + tmp + reqMode + tmp + objName + tmp + objType + tmp +
									   owner + tmp +  machine + tmp + terminal + tmp + program + tmp + 
									   ctime; 
					// Rows for the same SID and request mode collect in one list under this key.
					String keyName = this.oraSid + "+" + reqMode;
					ArrayList aList = (ArrayList)ddHash.get(keyName);
					if(aList == null )
					{
						aList = new ArrayList();
					}
					aList.add(ddString);
					ddHash.put(keyName, aList);
				}
				result.close();
			}
			else {
				// With no rows every mode is still reported, with zero waits and zero average.
				for ( int i = 0; i < types.size(); i++ ) 
				{
					String tName = (String) types.get(i);
					ArrayList aList = new ArrayList();
					aList.add( new Double( 0) );
					aList.add( new Double( 0) );
				
				    addNewMeasure(tName,aList);
				}
			}
			waitStatement.close();
			statement.close();
			connection.close();
	  	}catch (Exception e){
	  		e.printStackTrace();
	  		logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+ " reportingName :"+this.reportingName + " Port :"+ this.portNo + " SID :" +this.oraSid,e.toString());
	  		if (result != null)
	      	{
        		try {
          			result.close();
        		} 
        		catch (Exception ex){}
      		}
      		if (statement != null)
      		{
	        	try 
	        	{
    	      		statement.close();
        		}
        		catch (Exception ex){}
      		}
      		try
      		{
      			if(connection != null)connection.close();
      		}catch(Exception e1){}
			// errorMsg records the failure for this run; the measures added before the exception
			// stay added.
			errorMsg = new String( "Exception while executing " + "OraLockWaitTest" + " for target: " + targetHost );  
			
	  	}
	  	finally
	  	{
	  		// Runs on every path, including after the closes above and in the catch block; any
	  		// error raised while closing is ignored.
	  		if (result != null)
      		{
        		try {
          			result.close();
        		} 
        		catch (Exception e){}
      		}
      		if (waitStatement != null)
      		{
 	       		try 
    	    	{
        	  		waitStatement.close();
        		}
        		catch (Exception oe){}
      		}
      		if (statement != null)
      		{
 	       		try 
    	    	{
        	  		statement.close();
        		}
        		catch (Exception oe){}
      		}
      		try
      		{
      			if(connection != null)connection.close();
      		}catch(Exception e1){}
	  	}
	  }

}
