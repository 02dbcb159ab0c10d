/*
 * Checks an Oracle database for two kinds of segment. The first kind is a segment in a
 * dictionary-managed tablespace whose next extent is larger than the biggest free chunk. The
 * second kind is a table, index or rollback segment, outside SYS and SYSTEM, whose extent count is
 * above a configured limit. The constructor reads and normalizes the parameters, decrypts the
 * passwords and builds the free-space query. Each computeMeasures call runs a one-time version and
 * Data Guard probe, skips mounted standbys and container databases, and opens a connection. It
 * then runs the queries and reports the two counts as measures. The matching rows stay in outList
 * and largeList.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraExtentsTest extends GenericTest
{
public String oraSid;
public String userName;
public String userPasswd;
public String viewName;
/**
 * Static, so it is shared by every instance. The first constructor fills it from EgTesterInfo, and
 * it falls back to ";" when that returns null.
 */
public static String fieldSep = null;



/**
 * Each entry is one row, with its columns joined by fieldSep. The list is rebuilt on each run and
 * set to null when its query fails.
 */
public ArrayList outList = null;
public ArrayList largeList = null;



/**
 * Stays -1 when the maxExtent parameter is missing or not numeric. The threshold query then
 * becomes "-1< EXTENTS", which matches every segment that passes the other filters.
 */
private long maxExtents = -1;

private String q1 = "";

/**
 * q2f, then maxExtents, then q2l form one query. For example, a limit of 500 gives "... a WHERE
 * 500< EXTENTS AND SEGMENT_TYPE IN ...".
 */
private static String q2f =  "SELECT TABLESPACE_NAME,OWNER,SEGMENT_NAME,SEGMENT_TYPE,EXTENTS " +
							  "FROM (SELECT /* +no_unnest */ TABLESPACE_NAME,OWNER,SEGMENT_NAME,SEGMENT_TYPE,EXTENTS FROM DBA_SEGMENTS " + 
							  "WHERE EXTENTS IS NOT NULL) a WHERE  ";

private static String q2l =   "< EXTENTS AND SEGMENT_TYPE IN ('TABLE', 'INDEX', 'ROLLBACK')" + 
							  "AND OWNER NOT IN ('SYS', 'SYSTEM')" + 
							  "ORDER BY EXTENTS";


private long defValue = -1;
/**
 * These fields take -1 when the object is built. The passive value of -5 only applies from the
 * reset at the start of each computeMeasures call.
 */
public long outExtents = defValue;
public long largeExtents = defValue;

private boolean isOracle12c = false;
private boolean isCDB = false;
/**
 * One throttle counter serves both the missing-version log and the CDB log.
 */
private int msgLogCounter = 0;
private boolean isMultitenantDb = false;
private boolean isDataguardEnabled = false;
/**
 * Cleared only when version details come back with at least three entries, so a failed probe is
 * retried on the next call.
 */
private boolean isInitCheckNeeded = true;

private String isSSL           = ""     ;
private String trustStorePath  = ""     ;
private String trustStoreType  = ""     ;
private String trustStorePassword ="";
private boolean isSSLEnabled = false;

final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

/**
 * Filled only when SSL is on and all three truststore values are non-blank. Otherwise it is passed
 * to the SSL overloads empty.
 */
private Hashtable sslParametersHT = new Hashtable();

public static void main(String args[])
{
	// Runs a single measurement cycle with an empty measure table.
	new OraExtentsTest(args).computeMeasures(new Hashtable());

}

public OraExtentsTest(String args[])
{
  super(args);

  setMeasureCount(measureCount);

  userName = getValueForParam("username");
  // "user" is only consulted when "username" is absent.
  if(userName == null) userName = getValueForParam("user");
  userPasswd = getValueForParam("password");
  oraSid = getValueForParam("info");

  String maxExtentStr = getValueForParam("maxExtent");
  viewName = getValueForParam("alternate_view");

  isSSL = getValueForParam("ssl");
  // Only true, yes, T and Y, in any case, turn SSL on.
  if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
		isSSLEnabled=true;
  } else {
		isSSLEnabled=false;
  }

  trustStorePath = getValueForParam("truststore_path");
  // The literal values NULL and none count as absent and become "". The same applies to the
  // parameters below.
  if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
		trustStorePath = "";
  }

  trustStoreType = getValueForParam("truststore_type");
  if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
		trustStoreType = "";
  }

  trustStorePassword = getValueForParam("truststore_password");
  if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")) {
		trustStorePassword = "";
  } else {
    // Decryption happens only when a real value was given.
    trustStorePassword = EgCrypt.decrypt(trustStorePassword);
  }

  if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
		userName = "";
  } 

  if (userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")) {
		userPasswd = "";
  } else {
    userPasswd = EgCrypt.decrypt(userPasswd);
  }

  if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
		oraSid = "";
  }
  // Receives the normalized value, so it gets "" rather than null.
  setSid(oraSid);

  try
  {
    	// A null or non-numeric value throws here and leaves maxExtents at -1.
    	maxExtents = Long.parseLong(maxExtentStr);
  }
  catch(Exception it)
  {
    //bad parameter
  }
  
  if((viewName == null) || viewName.equals("") || (viewName.equalsIgnoreCase("NULL") ) || (viewName.equalsIgnoreCase("none")) )
  {
      // no alternate view given: free space is read from dba_free_space
      q1 = " SELECT X.tablespace_name, X.owner, X.segment_name, X.segment_type, X.NEXT_EXTENT, Y.MAX_AVAIL_SIZE FROM (SELECT  C.tablespace_name,   C.owner,   C.segment_name,   C.segment_type,   C.next_extent AS NEXT_EXTENT FROM (select tablespace_name, owner, segment_name, segment_type, next_extent from dba_segments where next_extent is not null) C, dba_tablespaces D WHERE C.TABLESPACE_NAME=D.TABLESPACE_NAME AND D.EXTENT_MANAGEMENT='DICTIONARY' AND D.ALLOCATION_TYPE='USERS' AND UPPER(C.segment_type) IN ( 'TABLE','INDEX','ROLLBACK') ) X, (SELECT   A.TABLESPACE_NAME,   B.BYTES AS MAX_AVAIL_SIZE FROM (SELECT DISTINCT TABLESPACE_NAME,0 AS BYTES   FROM DBA_DATA_FILES  WHERE AUTOEXTENSIBLE<>'YES' ) A, (SELECT TABLESPACE_NAME,  MAX(BYTES) AS BYTES FROM dba_free_space   where bytes is not null GROUP BY TABLESPACE_NAME ) B WHERE A.TABLESPACE_NAME = B.TABLESPACE_NAME (+)) Y WHERE X.TABLESPACE_NAME = Y.TABLESPACE_NAME AND X.NEXT_EXTENT>Y.MAX_AVAIL_SIZE ";
  }
  else
  {
      // The alternate view stands in for dba_free_space as the source of free chunk sizes. It is
      // grouped by TABLESPACE_NAME with MAX(BYTES), so it needs both columns.
      q1 = " SELECT X.tablespace_name, X.owner, X.segment_name, X.segment_type, X.NEXT_EXTENT, Y.MAX_AVAIL_SIZE FROM (SELECT  C.tablespace_name,   C.owner,   C.segment_name,   C.segment_type,   C.next_extent AS NEXT_EXTENT FROM (select tablespace_name, owner, segment_name, segment_type, next_extent from dba_segments where next_extent is not null) C, dba_tablespaces D WHERE C.TABLESPACE_NAME=D.TABLESPACE_NAME AND D.EXTENT_MANAGEMENT='DICTIONARY' AND D.ALLOCATION_TYPE='USERS' AND UPPER(C.segment_type) IN ( 'TABLE','INDEX','ROLLBACK') ) X, (SELECT   A.TABLESPACE_NAME,   B.BYTES AS MAX_AVAIL_SIZE FROM (SELECT DISTINCT TABLESPACE_NAME,0 AS BYTES   FROM DBA_DATA_FILES  WHERE AUTOEXTENSIBLE<>'YES' ) A, (SELECT TABLESPACE_NAME,  MAX(BYTES) AS BYTES FROM " + viewName + "   where bytes is not null GROUP BY TABLESPACE_NAME ) B WHERE A.TABLESPACE_NAME = B.TABLESPACE_NAME (+)) Y WHERE X.TABLESPACE_NAME = Y.TABLESPACE_NAME AND X.NEXT_EXTENT>Y.MAX_AVAIL_SIZE ";
  }

  if(fieldSep == null)
  {
  	  fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
  	  String fieldSep2 = null;
      if(fieldSep == null) fieldSep = ";";
  }

	isNewDynamicInfoTest = true;

	// Passive tests report -5 instead of -1 for a count that could not be computed.
	if(isPassive) defValue = -5L;

}

	/**
	 * Writes a debug line to standard output, stamped with the current time, reportingName and
	 * entity.
	 */
	public void printOut(String msg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> "+msg) ;
		}



public void computeMeasures(Hashtable measureTable)
{
	if(isSSLEnabled) {

		printOut("SSL enabled");

			// All three truststore values must be non-blank. If not, isSSLEnabled still stays true
			// and the SSL code paths run without these entries.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ){

				// Builds a tcps descriptor that uses oraSid as the service name. For example, host
				// db1 and port 2484 give
				// "...(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=...".
				String protocol = "tcps" , Host=targetHost, PORT=portNo, SERVICE_NAME=oraSid;

				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+Host+")(PORT="+PORT+"))(CONNECT_DATA=(SERVICE_NAME="+SERVICE_NAME+")))";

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


	  if (isInitCheckNeeded)
	  {
		if (isSSLEnabled) {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
		} else {
			isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
		}

		ArrayList versionList = new ArrayList();
		// The list is looked up by "reportingName:oraSid". Index 0 holds the major version as an
		// Integer, index 1 the CDB flag, and index 2 the multitenant flag, both as strings.
		versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
		if (versionList != null && versionList.size() > 2)
		{
			int majorVersion = (Integer) versionList.get(0);
			String isCdb = (String) versionList.get(1);
			if(isCdb.equalsIgnoreCase("true")) isCDB = true;
			if(majorVersion >= 12)
			{
				isOracle12c = true;
				String isEnabledMultitenant = (String) versionList.get(2);
				if(isEnabledMultitenant.equalsIgnoreCase("true")) isMultitenantDb = true;
			}
			isInitCheckNeeded = false;

		}
		else
		{
			// Logs on the first failure and then once every six failed calls. The counter logs at
			// 0, resets and increments to 1, skips calls 1 to 5, and logs again when it reaches 6.
			if (msgLogCounter > 5 || msgLogCounter == 0) {
				logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList
						, "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++;

		}
	  }
		// Index 2 of the status list holds the role and index 3 the open mode. A missing status,
		// or a non-primary database that is only MOUNTED, ends the run with no measures added.
		if (isDataguardEnabled)
		{
			Hashtable instanceStatusHT = new Hashtable();
			if (isSSLEnabled) {
				instanceStatusHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName, sslParametersHT);
			} else {
				instanceStatusHT = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, reportingName);
			}
			if (instanceStatusHT == null || instanceStatusHT.size() == 0) return;
			ArrayList DBstatusList = (ArrayList) instanceStatusHT.get(reportingName+":"+oraSid);
				if (DBstatusList == null || DBstatusList.size() <= 0) return;
				String DBrole = (String) DBstatusList.get(2);
				String DBopenMode = (String) DBstatusList.get(3);
				if (!(DBrole.equalsIgnoreCase("PRIMARY")) && DBopenMode.equalsIgnoreCase("MOUNTED")) return;
		}
	

     ResultSet resultSet  = null;
     Connection connection = null ;
		 Statement  stmt = null;

  // Reset on every run, so a failed query reports defValue and never the previous run's count.
  outExtents = defValue;
  largeExtents = defValue;
	
int noDicMgt=0;
outList = new ArrayList();
largeList = new ArrayList();

// Used only to learn whether any dictionary-managed tablespace exists.
String q0="select tablespace_name, extent_management from dba_tablespaces where extent_management = 'DICTIONARY'";

try
{
	// A container database is skipped. The log is throttled to once every four calls by the same
	// counter pattern, with a limit of 3.
	if(isMultitenantDb){
		if(isCDB){
			if (msgLogCounter > 3 || msgLogCounter == 0) {
					logToErrorFile("INFO", "OraExtentsTest doesnot run for CDB : "
						, "targetHost:" + targetHost + " reportingName :" + reportingName + " Port :"
						+ portNo + " SID :" + oraSid);
				msgLogCounter = 0;
			}
			msgLogCounter++ ;
			return ;
		}
		// if container database then the connection is fetched for pluggable database.
		if (isSSLEnabled) {
			connection = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, sslParametersHT);
		} else {
			connection = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
		}
	}else{
		if (isSSLEnabled) {
			connection = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug, sslParametersHT);
		} else {
			connection = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, userName, userPasswd, debug);
		}
	}

  // No measures are added when no connection could be obtained.
  if(connection == null)
  {
     	logToErrorFile("Error  :",entity , "Connection is null targetHost:" + targetHost + " reportingName :"
			+ reportingName + " Port :" + portNo + " SID :" + oraSid);
     return;
  }

 try
 {
	stmt  = connection.createStatement();
 }
 catch(Exception uio)
{
	logToErrorFile("Error :","OraExtentsTest Failed to Create Statement targetHost:"+targetHost+
		" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,uio.toString());
	uio.printStackTrace();
// Closes the connection right away if the statement cannot be created. The finally block then
// closes it again, and any error from that is ignored.
try
 {
if(connection!=null)
   connection.close();
 }
  catch(Exception uio1)
 {
 }
  
  return ;
} 

try
{
	resultSet = stmt.executeQuery(q0);

     // Any returned row sets the flag. The rows themselves are not read.
     while(resultSet.next())
     {
        noDicMgt=1;
      }

		// Set to 0 only if q0 succeeds. If q0 fails, outExtents keeps defValue and q1 is skipped
		// because noDicMgt stays 0.
		outExtents= 0;
		resultSet.close();
		resultSet = null;
}
catch(Exception uio)
{
		uio.printStackTrace();
    	if(resultSet != null) try { resultSet.close();} catch (Exception ignored) {}
}

		// Without dictionary-managed tablespaces, q1 is not run and outExtents reports 0.
		if(noDicMgt != 0)
		{
try
{
		resultSet = stmt.executeQuery(q1);

     while(resultSet.next())
     {
        String df1 = resultSet.getString(1);
        String df2 = resultSet.getString(2);
        String df3 = resultSet.getString(3);
        String df4 = resultSet.getString(4);
        String df5 = "-";
        // The fifth column is always "-". For example, a row reads "USERS;SCOTT;EMP;TABLE;-" with
        // the default separator.
        outList.add( df1+ fieldSep + df2 + fieldSep + df3 + fieldSep + df4 + fieldSep + df5);
      }
		outExtents=  outList.size();
		resultSet.close();
		resultSet = null;
	
}
catch(Exception uio)
{
		uio.printStackTrace();
		// On failure outExtents keeps the 0 set after q0, while the detail list becomes null.
		outList = null;
    	if(resultSet != null) try { resultSet.close();} catch (Exception ignored) {}
}
		}

try
{
		// Runs whether or not q1 ran, using the same statement.
		resultSet = stmt.executeQuery(q2f + maxExtents + q2l);

     while(resultSet.next())
     {
        String df1 = resultSet.getString(1);
        String df2 = resultSet.getString(2);
        String df3 = resultSet.getString(3);
        String df4 = resultSet.getString(4);
        String df5 = resultSet.getString(5);
        // The fifth column carries the segment's extent count.
        largeList.add( df1+ fieldSep + df2 + fieldSep + df3 + fieldSep + df4 + fieldSep + df5);
      }
		largeExtents=  largeList.size();
		resultSet.close();
		resultSet = null;

	
}
catch(Exception uio)
{
		uio.printStackTrace();
		// On failure largeExtents stays at defValue.
		largeList = null;
    	if(resultSet != null) try { resultSet.close();} catch (Exception ignored) {}
}

					// Closed here on the success path, and closed again in the finally block.
					stmt.close();
   				connection.close();
	 
	
	// The order is fixed: the next-extent count first, then the extent-limit count.
	ArrayList measures = new ArrayList();
  measures.add( new Double(outExtents) );
  measures.add( new Double(largeExtents) );

  addNewMeasure(measures);

}
catch(Exception it)
{
  // Any failure before addNewMeasure means no measures are added for this run. Only errorMsg and
  // the error log record it.
  try
  {
    if(resultSet != null) try { resultSet.close();} catch (Exception ignored) {}
    if(stmt != null) try { stmt.close();} catch (Exception ignored) {}
    if(connection != null) try { connection.close();} catch (Exception ignored) {}
  }
  catch(Exception exc)
  {

  }


	it.printStackTrace();
	logToErrorFile("Error :","OraExtentsTest computeMeasures() targetHost:"+targetHost+
		" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,it.toString());
	errorMsg = new String("Exception while executing  OraExtentsTest for target: " + targetHost);
}
finally
{
	// Runs on every exit, including the early returns. Close errors are ignored because the
	// resources may already be closed.
	try   { if(resultSet != null) resultSet.close();} catch (Exception ignored) {}
	try   {if(stmt != null) stmt.close();} catch (Exception ignored) {}
	try   {if(connection != null) connection.close();} catch (Exception ignored) {}
}



}

}
