/*
 * Counts, for each configured database account, the objects in DBA_OBJECTS whose status is not
 * VALID and the objects whose last DDL time falls inside the interval since the previous run, and
 * reports the two counts as one measure per account. The constructor reads and normalises the
 * connection, SSL and account parameters. computeMeasures then builds the SSL settings table,
 * checks the Oracle version and the multitenant and Data Guard state through ConnectionManager,
 * opens a connection, runs up to two generated queries and folds the rows into per-account counts.
 * State carries across calls: lastTime anchors the modification window, isInitCheckNeeded repeats
 * the version check until it succeeds, and msgLogCounter throttles repeated log messages.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
* It gathers how many objects are in invalid state for various db users, </br>
* and how many objects were modified since the previous run. </br>
*/

public class OraObjTest extends GenericTest {
/**
*   Connection related parameters.
*/

   private String oraSid;
   private String userName;
   private String userPasswd;

/**
*   Query related parameters.
*/

   private static String queryStmt = "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE FROM DBA_OBJECTS WHERE UPPER(OWNER)";
   /**
    * queryStmt ends at UPPER(OWNER), so exactly one of inQuery or eqQuery is appended, followed by
    * the quoted upper-cased account names and then restStmt.
    */
   private static String inQuery = " IN (";
   private static String eqQuery = "=";
   private static String restStmt = " AND STATUS <>'VALID'";

   /**
    * The trailing "sysdate-" is completed with a fraction of a day, for example "(300.0/86400)"
    * for 300 seconds, so only objects changed within that window are returned.
    */
   private static String queryStmt2 = "SELECT OWNER, OBJECT_NAME, OBJECT_TYPE, TO_CHAR(LAST_DDL_TIME,'MM:DD:YYYY HH:MI:SS')"
                                   + "FROM DBA_OBJECTS WHERE LAST_DDL_TIME>sysdate-";
   private static String restStmt2 = " AND UPPER(OWNER)";
/**
*  Invalid objects returned by the first query.
*/

   public ArrayList invalidOwner = new ArrayList();
   /**
    * Parallel to invalidOwner and invalidType: index j of each list describes the same result row,
    * and all three are replaced with fresh lists before each run of the invalid-object query.
    */
   public ArrayList invalidName = new ArrayList();
   public ArrayList invalidType = new ArrayList();

/**
*  Recently modified objects returned by the second query.
*/

   public ArrayList modOwner = new ArrayList();
   public ArrayList modName = new ArrayList();
   public ArrayList modType = new ArrayList();
   /**
    * Holds LAST_DDL_TIME as text in the MM:DD:YYYY HH:MI:SS form produced by the query, at the
    * same index as the matching modOwner, modName and modType entries.
    */
   public ArrayList modTime = new ArrayList();

   /**
    * Epoch milliseconds at which the previous successful run finished; -1 means no such run, and
    * the modified-object query is skipped until a value is recorded.
    */
   private long lastTime = -1;

   /**
    * Filled from the comma-separated "accounts" parameter; while it stays empty, computeMeasures
    * logs and returns without reporting anything.
    */
   private String[] acctList = new String[0];
   private long defValue=-1;
   private boolean isOracle12c = false;
   private boolean isCDB = false;
   /**
    * Shared by the version-lookup and CDB-skip log throttles, so a message is written on the first
    * occurrence and then again only after several further occurrences.
    */
   private int msgLogCounter = 0;
/**
*  Multitenant and Data Guard state
*/		
   private boolean isMultitenantDb = false;
   private boolean isDataguardEnabled = false;
   /**
    * Remains true until a version lookup returns at least three entries, so the Data Guard and
    * version checks repeat on every call until then.
    */
   private boolean isInitCheckNeeded = true;	
/**
*  SSL parameters
*/
	private String isSSL = "";   
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false; 

final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS"; 
final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT); 

/**
 * Rebuilt under the same keys on each call when SSL is on and all three truststore values are
 * non-blank; the SSL overloads of ConnectionManager receive it.
 */
private Hashtable sslParametersHT = new Hashtable();

public static void main(String [] args)
{
	// Runs a single collection pass, passing an empty table that computeMeasures does not read.
	new OraObjTest(args).computeMeasures(new Hashtable());
}

public void printOut(String msg)
{
	// The SimpleDateFormat is an instance field and is reused for every message from this object.
	System.out.println(" >> [ "+ MY_SDF.format(new Date()) + " ]  : [ "+ reportingName + " ] : [ "+ entity + " ] : [ DEBUG ] : >> " + msg);
}

public OraObjTest(String [] args)
{
   super(args);
   setMeasureCount(this.measureCount);
	this.userName = getValueForParam("username");
	// A missing "username" parameter falls back to "user"; the NULL/none normalisation below
	// applies to whichever value results.
	if (this.userName == null) {
		this.userName = getValueForParam("user");
	}
   this.userPasswd = getValueForParam("password");
   this.oraSid = getValueForParam("info");
   String tmpInputString = getValueForParam("accounts");
	
	isSSL = getValueForParam("ssl");
	// "true", "yes", "T" and "Y" enable SSL, compared case-insensitively; any other value,
	// including a missing one, disables it.
	if( (isSSL != null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) ) {
		isSSLEnabled = true;
	} else { 
		isSSLEnabled = false;
	}
		
	trustStorePath = getValueForParam("truststore_path");
	if( (trustStorePath == null) ||trustStorePath.equalsIgnoreCase("NULL")  || trustStorePath.equalsIgnoreCase("none") ) {
		trustStorePath = "";
	}	
	
	trustStoreType = getValueForParam("truststore_type");
	if( (trustStoreType == null) ||trustStoreType.equalsIgnoreCase("NULL")  || trustStoreType.equalsIgnoreCase("none") ) {
		trustStoreType = "";
	}

	trustStorePassword = getValueForParam("truststore_password");
	if( (trustStorePassword == null) ||trustStorePassword.equalsIgnoreCase("NULL")  || trustStorePassword.equalsIgnoreCase("none") ) {
		trustStorePassword = "";
	} else {
		// The password is decrypted only when a real value was supplied; a missing value, "NULL"
		// or "none" leaves it as an empty string.
		trustStorePassword = EgCrypt.decrypt(trustStorePassword);
	}
		
   if (tmpInputString != null && tmpInputString.trim().length() > 0)
   {
      // StringTokenizer produces no empty tokens, so "SCOTT,,HR" yields two accounts; tokens are
      // kept without trimming, and their case is normalised later.
      StringTokenizer st = new StringTokenizer(tmpInputString,",");
      this.acctList = new String[st.countTokens()];

      for ( int i =0 ; i  < this.acctList.length; i++){
         this.acctList[i] = st.nextToken();
      }
   }

   // Setting up parameters to default values, if param value is null, "null" or "none".
   if ((this.userName == null) || (this.userName.equalsIgnoreCase("NULL")) || (this.userName.equalsIgnoreCase("none"))) {
			this.userName = "";
	}
   if ((this.userPasswd == null) || (this.userPasswd.equalsIgnoreCase("NULL")) || (this.userPasswd.equalsIgnoreCase("none"))) {
			this.userPasswd = "";
	} else {
		// The database password follows the same rule as the truststore password: decrypted unless
		// it is missing, "NULL" or "none".
		this.userPasswd = EgCrypt.decrypt(this.userPasswd);
	}
   if ((this.oraSid == null) || (this.oraSid.equalsIgnoreCase("NULL")) || (this.oraSid.equalsIgnoreCase("none"))) {
         this.oraSid = "";
	}

   setSid(oraSid);

	isNewDynamicInfoTest =  true;

	if(isPassive)
	{
		// In passive mode the default value is set to -5 instead of -1.
		defValue = -5;
	}

}

public void computeMeasures(Hashtable measureTable)
{

/*
* If SSL is enabled, we need additional details like
* trustStorePath, trustStorePassword, trustStoreType
*/
	if(isSSLEnabled) {
		printOut("SSL enabled");
		
		// All three truststore values must be non-blank; otherwise only a message is printed,
		// while the SSL variants of the ConnectionManager calls are still used later.
		if( (trustStorePath.trim().length() > 0) && (trustStoreType.trim().length() > 0) && (trustStorePassword.trim().length() > 0) ) {
			String PROTOCOL = "tcps";
			String HOST = targetHost;
			String PORT = portNo;
			String sid = oraSid;
			
			// With host db1, port 2484 and SID ORCL this gives a tcps descriptor that uses ORCL as
			// SERVICE_NAME, not as SID.
			String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + PROTOCOL + ")(HOST=" + HOST + ")(PORT=" + PORT +"))(CONNECT_DATA=(SERVICE_NAME=" + sid +")))";
			sslParametersHT.put("isSSLEnabled","True");
			sslParametersHT.put("urlWithSSL",urlWithSSL);
			sslParametersHT.put("trustStorePath",trustStorePath);
			sslParametersHT.put("trustStoreType",trustStoreType);
			sslParametersHT.put("trustStorePassword",trustStorePassword);
			sslParametersHT.put("egReportName",reportingName);
			sslParametersHT.put("eGTestName",entity);
		} else { 
			printOut("Please provide valid key store details");
		}		
	} else {
		printOut("SSL is not enabled");
	}
	if(isInitCheckNeeded)
	{
		
		if(isSSLEnabled) {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug,this.reportingName,sslParametersHT);
		} else {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug,this.reportingName);
		}
		ArrayList versionList = new ArrayList();

		versionList = ConnectionManager.getOracleVersionDetail(this.reportingName + ":" + this.oraSid);

		// Index 0 is read as an Integer major version, index 1 as the CDB flag and index 2 as the
		// multitenant flag; the multitenant flag counts only for version 12 or later.
		if ( versionList != null && (versionList.size() > 2 ))
		{
			int temp =  ((Integer)versionList.get(0)).intValue();
			if( ((String)versionList.get(1)).equalsIgnoreCase("true") )
			{
				isCDB = true;
			}
			if ( temp >= 12)
			{
				isOracle12c = true;
				/**
				* Multitenant flag from the version details
				*/
				if( ((String)versionList.get(2)).equalsIgnoreCase("true") )
				{
					isMultitenantDb = true;
				}
			}
			isInitCheckNeeded = false;
		} else {
			// Trace: the counter is 0 on the first failure, so the message is logged and the
			// counter becomes 1; failures two to six move it up to 6, and the seventh logs again,
			// so one message per six failures.
			if ( (msgLogCounter > 5) || (msgLogCounter == 0))
			{
				logToErrorFile("INFO ", entity  + " Couldn't able to find oracle version, versionList :" + versionList,
							" targetHost:" + this.targetHost + " reportingName :" + this.reportingName +  " Port :" + this.portNo +" SID :" + this.oraSid );
				msgLogCounter = 0;
			}

			msgLogCounter++;
		}
	}
	// Data Guard is checked only when it was detected; otherwise collection goes straight on to
	// the connection step.
	if( ! isDataguardEnabled)
	{}
	else { 
		Hashtable dataguardHashTable = new Hashtable();
		//To check whether it is Primary or Standby
		if(isSSLEnabled) {
			dataguardHashTable = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug,this.reportingName,sslParametersHT);
		} else { 
			dataguardHashTable = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug,this.reportingName);
		}
		if( dataguardHashTable == null || dataguardHashTable.size() == 0)
		{
			return;
		}
		ArrayList hostDetails = (ArrayList)dataguardHashTable.get(this.reportingName + ":" + this.oraSid);
		if( hostDetails == null || hostDetails.size() <= 0)
		{
			return;
		}
		// Index 2 of the host details holds the database role and index 3 its open mode.
		String dataguardRole = (String)hostDetails.get(2); 
		String openMode = (String)hostDetails.get(3);

		// A standby that is only MOUNTED is skipped, and so is an empty status table or missing
		// host details; in each case no measures are reported for that call.
		if(! dataguardRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")){
			return;
		}
	}

   Statement stmt = null;
   ResultSet rslt = null;
   Connection con = null;

   try
   {
      if ( this.acctList == null || this.acctList.length == 0){
			logToErrorFile("INFO","OraObjTest account list is null : " , this.targetHost);
         return;
      }
		// Multitenant database: skip the CDB, use a service connection otherwise.
		if( isMultitenantDb )
		{
			if( isCDB ) 
			{
				// With the threshold of 3, the CDB-skip message appears on the first call and then
				// on every fourth call after that.
				if  ( (msgLogCounter > 3) || (msgLogCounter == 0))
				{
					logToErrorFile("INFO" , "OraObjTest doesnot run for CDB : " , "targetHost:" + this.targetHost + " reportingName :" +  this.reportingName +  " Port :" + this.portNo +" SID :" + this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
			else
			{
				if(isSSLEnabled) {		
					con = ConnectionManager.getOraServiceConn(this.entity,this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug,sslParametersHT);
				} else {
					con = ConnectionManager.getOraServiceConn(this.entity,this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug);
				}
			}
		}
		else
		{
			if(isSSLEnabled) {
				con = ConnectionManager.getConnection(this.entity,this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug,sslParametersHT);
			} else {
				con = ConnectionManager.getConnection(this.entity,this.targetHost,this.portNo,this.oraSid,this.userName,this.userPasswd,this.debug);
			}
		}
      // connection is null
      if (con == null){
			logToErrorFile("ERROR" , entity  , "Oracle connection  is null"
				+" targetHost:" + this.targetHost + " reportingName :" + this.reportingName +  " Port :" + this.portNo +" SID :" + this.oraSid);
         return;
      }
      try
      {
         stmt = con.createStatement();


      }
      catch (Exception e1){
			logToErrorFile("Error :", "OraObjTest Failed to Create Statement"
				+" targetHost:" + this.targetHost + " reportingName :" + this.reportingName +  " Port :" + this.portNo +" SID :" + this.oraSid, e1.toString());
            
         e1.printStackTrace();

         // con cannot be null here because of the earlier check; the connection is closed before
         // returning so that it does not stay open.
         if (con != null) con.close();

         return;
      }

      String tmp1 = this.queryStmt;
      String qstr = "";

      // Account names are quoted as SQL literals, so embedded quotes are doubled.
      if ( this.acctList.length == 1)
      {
         // With a single account, SCOTT, the filter reads "UPPER(OWNER)='SCOTT' "; with SCOTT and
         // HR it reads "UPPER(OWNER) IN ('SCOTT','HR')".
         tmp1 = tmp1 + eqQuery;
         tmp1 = tmp1 + "'"+ this.acctList[0].toUpperCase().replace("'", "''") + "' ";
      }
      else
      {
         tmp1 = tmp1 + inQuery;
         for ( int i = 0 ;i < this.acctList.length; i++)
         {
            tmp1 = tmp1 + "'"+this.acctList[i].toUpperCase().replace("'", "''") + "'";
            
				if ( i  < this.acctList.length - 1 )
            {
					tmp1 =  tmp1 + ",";
            }
         }
			tmp1 = tmp1 + ")";
		}
		tmp1 = tmp1 + restStmt;
		qstr = tmp1;

		System.out.println("QUERY1 "+qstr);
		// First query to get invalid objects
		rslt = stmt.executeQuery(qstr);
		String owner = "";
		String objName = "";
		String objType = "";

		// Fresh lists replace the previous run's rows, so the counts reflect only this query.
		this.invalidOwner = new ArrayList();
		this.invalidName = new ArrayList();
		this.invalidType = new ArrayList();

		while (rslt.next())
		{
			owner = rslt.getString(1);
			objName = rslt.getString(2);
			objType = rslt.getString(3);
			
			invalidOwner.add(owner);
			invalidName.add(objName);
			invalidType.add(objType);
		}

		rslt.close();

		// Second query to get modified objects
		long timeDiff = -1; 
		long end = System.currentTimeMillis();
		double timeInSec = 0;

		if ( lastTime > 0){
			// The long division happens before conversion to double, so the window is in whole
			// seconds; for example, 300500 ms gives 300.0.
			timeInSec = (end - lastTime)/1000;
		}

		// On the first run, after an exception reset, or when less than a second has passed, the
		// modified-object query is skipped and the mod lists keep their previous contents.
		if ( lastTime > 0 && timeInSec > 0){
			String tmp2 = this.queryStmt2 + "(" +timeInSec+"/86400)" + this.restStmt2;
			qstr = tmp2;
			
			if (this.acctList.length == 1)
			{
				qstr = qstr +"=" + "'" +this.acctList[0].toUpperCase().replace("'", "''") + "'";
			}
			else
			{
				qstr = qstr + inQuery;
				for ( int i = 0 ;i < this.acctList.length; i++)
				{
					qstr = qstr + "'"+this.acctList[i].toUpperCase().replace("'", "''") + "'";
					if ( i  < this.acctList.length - 1 )
						qstr =  qstr+ ",";
					}

				qstr=qstr+")";

			}
		  
		System.out.println("QUERY2 "+qstr);
		this.modOwner = new ArrayList();
		this.modName = new ArrayList();
		this.modType = new ArrayList();
		this.modTime = new ArrayList();

		rslt = stmt.executeQuery(qstr);
		String lastDDLTime;

		while (rslt.next())
		{
			owner = rslt.getString(1);
			objName = rslt.getString(2);
			objType = rslt.getString(3);
			lastDDLTime = rslt.getString(4);

        		modOwner.add(owner);
			modName.add(objName);
			modType.add(objType);
			modTime.add(lastDDLTime);
		}

		rslt.close();
	}

	// lastTime is set only after both queries succeed, so the next window starts at the beginning
	// of this run's query phase.
	lastTime = end;
	stmt.close();
	con.close();


   // Owners are matched against each account case-insensitively; an account with no rows gets 0,
   // and an account listed twice gets its own equal count each time.
   int[] cntArray = new int[acctList.length];

   for (int i=0; i<acctList.length; i++)
   {
      cntArray[i] = 0;
      for (int j=0; j<invalidOwner.size(); j++)
      {
         owner = (String)invalidOwner.get(j);
	 if (owner.equalsIgnoreCase(acctList[i]))  cntArray[i]++;
      }
   }

   int[] cntArray2 = new int[acctList.length];
   for (int i=0; i<acctList.length; i++)
   {
      cntArray2[i] = 0;
      for (int j=0; j<modOwner.size(); j++)
      {
         owner = (String)modOwner.get(j);
         if (owner.equalsIgnoreCase(acctList[i])) cntArray2[i]++;
      }
   }

   for (int i=0; i<acctList.length; i++)
   {
      ArrayList test = new ArrayList();
      // Each account's measure is a two-element list: first the invalid-object count, then the
      // recently-modified count.
      test.add(new Double(cntArray[i]));
      test.add(new Double(cntArray2[i]));
      addNewMeasure(acctList[i],test);

   }
	}
    catch (Exception ex) {
	
	  ex.printStackTrace();
	  logToErrorFile("Error  :" ,entity + " ComputeMeasures() exception while uploading"
						+" targetHost:" + this.targetHost + " reportingName :" + this.reportingName +  " Port :" + this.portNo +" SID :" + this.oraSid
						, ex.toString());

         if (rslt != null){try {rslt.close();} catch (Exception e){}}
         if (stmt != null) {try {stmt.close();} catch (Exception e){}}
		 if (con != null) {try {con.close();} catch (Exception e){}}
	  
	  // Resetting lastTime makes the next run skip the modified-object query, as on a first run,
	  // instead of using a window that covers the failed run.
	  this.lastTime = -1;
	  errorMsg=new String("Exception while executing  OraObjTest for target: "+ targetHost);
   }
    finally{
         // Runs on every exit from the try, including the early returns; closing again after an
         // explicit close is harmless because all exceptions from close are ignored here.
         if (rslt != null){try {rslt.close();} catch (Exception e){}}
         if (stmt != null) {try {stmt.close();} catch (Exception e){}}
         if (con != null) {try {con.close();} catch (Exception e){}}
    }
   }
   }
