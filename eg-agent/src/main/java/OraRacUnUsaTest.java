/*
 * Collects space figures for an Oracle database's undo tablespaces and reports one row of measures
 * per tablespace plus a "Summary" row. The constructor reads and normalizes the test parameters,
 * decrypting the passwords. computeMeasures then builds TCPS connection details when SSL is on,
 * picks a query over DBA_FREE_SPACE or a configured alternate view, connects through
 * ConnectionManager and reports max, used, free and used percentage for each row. prevInfoList
 * carries the names reported on one run into the next, so that a failed run reports -1 rows for
 * them.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacUnUsaTest extends GenericTest {

	/**
	 * Value given to every measure of a row when no data could be read.
	 */
	private static final double DEFAULT_MINUS_ONE	= -1;

	private String oraSid 		= "";	//SID given by user.
	private String userName 	= ""; 
	private String userPasswd 	= "";
	private boolean useServiceName	= true;
	private String serviceName 	= "";
	private String viewName;
    Hashtable measureHash =null;				 	//measureHashtable. 
	/**
	 * Tablespace names of the last run; the failure paths read it to emit -1 rows.
	 */
	private ArrayList prevInfoList	= new ArrayList();

	private String sslSetting = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	/**
	 * Filled in by computeMeasures only when SSL is on and the truststore details are complete,
	 * then passed to the SSL overload of getOraClstrConn.
	 */
	private Hashtable sslParametersHT;
	
	final String EG_TIME_FORMAT 	= "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Timestamp format for the lines written by printOut.
	 */
	final SimpleDateFormat MY_SDF 	= new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Each parameter equal to "NULL" or "none" (any case), or missing, is turned into "" or a
	 * disabled flag, so later code only tests for emptiness.
	 */
	public OraRacUnUsaTest(String[] args){
		super(args);
		sslParametersHT = new Hashtable();
		setMeasureCount(measureCount);
		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		if(userName==null)
			userName = getValueForParam("user");
		userPasswd = getValueForParam("password");
		serviceName = getValueForParam("servicename");
		viewName = getValueForParam("alternate_view");
		// The view name is pasted into the SQL text, so it must look like an object name; an
		// invalid one is logged and dropped, and the DBA_FREE_SPACE query is used instead.
		if(viewName != null && viewName.trim().length() > 0 && !viewName.equalsIgnoreCase("NULL")
				&& !viewName.equalsIgnoreCase("none") && !isObjectName(viewName.trim())){
			logToErrorFile("Error :",entity,"Invalid alternate_view name: "+viewName);
			viewName = null;
		}
		if(oraSid == null)
			oraSid = getValueForParam("sid");  //in case cgi passes 'sid' as a parametre
		if( userName == null || userName.equalsIgnoreCase("NULL") ||
		 	userName.equalsIgnoreCase("none") || userName.length()==0){
			userName = "";
		}
		if( oraSid == null|| oraSid.equalsIgnoreCase("NULL") ||
		 	oraSid.equalsIgnoreCase("none") || oraSid.length()==0){
			oraSid = "";
		}
		// The password is decrypted only when a real value was given; otherwise an empty password
		// is used.
		if( userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") &&
				!userPasswd.equalsIgnoreCase("none") && userPasswd.length()!=0){
			userPasswd = EgCrypt.decrypt(userPasswd);
		}else{
			userPasswd  = "";
		}
		// With no service name, connections are made by SID.
		if( serviceName == null || serviceName.equalsIgnoreCase("NULL") ||
			serviceName.equalsIgnoreCase("none") || serviceName.length()==0){
			useServiceName = false;
		}
		sslSetting = getValueForParam("ssl");
		// SSL is on for "true", "yes", "T" or "Y" in any case; any other value, or none, leaves it
		// off.
		if ((sslSetting != null) 
				&& (sslSetting.equalsIgnoreCase("true") || sslSetting.equalsIgnoreCase("yes") || sslSetting.equalsIgnoreCase("T") || sslSetting.equalsIgnoreCase("Y"))){
			isSSLEnabled = true;
		}else{
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		if((trustStorePath == null) || trustStorePath.equalsIgnoreCase("NULL") 
				|| trustStorePath.equalsIgnoreCase("none")){
			trustStorePath = "";
		}
		trustStoreType= getValueForParam("truststore_type");
		if((trustStoreType == null) || trustStoreType.equalsIgnoreCase("NULL") 
				|| trustStoreType.equalsIgnoreCase("none")){
			trustStoreType = "";
		}
		trustStorePassword= getValueForParam("truststore_password");
		// Any truststore password other than null, "NULL" or "none" is decrypted, including an
		// empty one.
		if((trustStorePassword != null) && !trustStorePassword.equalsIgnoreCase("NULL") 
				&& !trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}else{
			trustStorePassword  = "";
		}

		needAgentlessDD = true;
	}

	/**
	 * The table argument is not read; results go out through addNewMeasure, one call per
	 * tablespace plus the summary, or one -1 row per remembered name on failure.
	 */
	public void computeMeasures(Hashtable measureTable) {
		Connection dbConObj = null;
		Statement stmtObj = null;
		ResultSet rSet = null;
		String selectQuery = "";
		String urlWithSSL = "";

		if (isSSLEnabled) {
			printOut("SSL enabled");
			// All three truststore values must be non-blank; if one is missing, only a message is
			// printed and the SSL map is left as it was.
			if((trustStorePath.trim()).length() > 0 && (trustStoreType.trim()).length() > 0 && (trustStorePassword.trim()).length() > 0){
				String sslprotocol="tcps";
				String hostName = this.targetHost;
				String portNo = this.portNo;
				String sid   =  "";
				String serviceName = ""; 
				if(this.useServiceName){
					serviceName = this.serviceName;
					// Connect descriptor with TCPS as protocol, addressed by service name here and
					// by SID in the branch below.
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + sslprotocol + ")(HOST="+hostName+")(PORT=" + portNo + "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
				}else{
					sid = this.oraSid;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + sslprotocol + ")(HOST="+hostName+")(PORT=" + portNo + "))(CONNECT_DATA=(SID=" + sid + ")))";
				}
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName",entity);
			}else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		
		if(viewName!=null && !viewName.equals("") && !viewName.equalsIgnoreCase("NULL")&& !viewName.equalsIgnoreCase("none")) {
			printOut(" viewName :"+viewName +" targetHost :"+this.targetHost+" portNo :"+this.portNo);	
			// For each UNDO% tablespace, the query sums allocated GB from DBA_DATA_FILES, max GB
			// as the larger of bytes and maxbytes per file, and free GB from the chosen view.
			// FREESIZE_GB adds the room still left to grow: allocated 8, max 10, free 2 gives 2 +
			// (10 - 8) = 4. The inner join keeps only tablespaces with expired undo extents, and
			// rownum < 5 lets at most four of those through. Columns 1, 4 and 5 are read below.
			selectQuery = "SELECT /*+ FIRST_ROWS */ "
					+ "AA.TABLESPACE_NAME, "
					+ "ALLOCATED_GB TOT_GB,"
					+ "EXP_GB,"
					+ "FREE_GB+(MAXSIZE_GB-ALLOCATED_GB) FREESIZE_GB, "
					+ "MAXSIZE_GB, "
					+ "ALLOCATED_GB,"
					+ "FREE_GB "
					+ "FROM "
						+ "(SELECT /*+ USE_NL(B) */ "
							+ "A.TABLESPACE_NAME,"
							+ "SUM(A.BYTES)/(1024*1024*1024) AS ALLOCATED_GB,"
							+ "SUM(greatest(a.bytes,A.MAXBYTES))/(1024*1024*1024) AS MAXSIZE_GB,"
							+ "NVL(SUM(SZ_GB), 0) AS FREE_GB "
						+ "FROM  "
								+ "DBA_DATA_FILES A,"
								+ "(SELECT  FILE_ID , SUM(BYTES)/(1024*1024*1024) AS SZ_GB "
								+ "FROM   "+viewName+" s,dba_tablespaces t where t.contents='UNDO' and s.tablespace_name=t.tablespace_name  " 
								+ "GROUP BY FILE_ID  "
					 			+ ") B "
								+ "WHERE A.FILE_ID = B.FILE_ID (+) "        
										+ "and  tablespace_name like 'UNDO%' "
								+ "GROUP BY A.TABLESPACE_NAME"
							+ ") AA, "
					+ "(select * from "
						+ "(SELECT tablespace_name,ROUND((sum(bytes))/1024/1024/1024, 0) EXP_GB "
						+ " from  dba_undo_extents where  status = 'EXPIRED' group by tablespace_name) "
						+ "where   rownum < 5"
						+ ") BB "
						+ "WHERE AA.TABLESPACE_NAME = BB.TABLESPACE_NAME ORDER BY 1";
		}
		else {
			// The same query, with DBA_FREE_SPACE as the source of free space.
			selectQuery = "SELECT /*+ FIRST_ROWS */ "
					+ "AA.TABLESPACE_NAME, "
					+ "ALLOCATED_GB TOT_GB,"
					+ "EXP_GB,"
					+ "FREE_GB+(MAXSIZE_GB-ALLOCATED_GB) FREESIZE_GB, "
					+ "MAXSIZE_GB, "
					+ "ALLOCATED_GB,"
					+ "FREE_GB "
					+ "FROM "
						+ "(SELECT /*+ USE_NL(B) */ "
							+ "A.TABLESPACE_NAME,"
							+ "SUM(A.BYTES)/(1024*1024*1024) AS ALLOCATED_GB,"
							+ "SUM(greatest(a.bytes,A.MAXBYTES))/(1024*1024*1024) AS MAXSIZE_GB,"
							+ "NVL(SUM(SZ_GB), 0) AS FREE_GB "
						+ "FROM  "
								+ "DBA_DATA_FILES A,"
								+ "(SELECT  FILE_ID , SUM(BYTES)/(1024*1024*1024) AS SZ_GB "
								+ "FROM   DBA_FREE_SPACE s,dba_tablespaces t where t.contents='UNDO' and s.tablespace_name=t.tablespace_name  " 
								+ "GROUP BY FILE_ID  "
					 			+ ") B "
								+ "WHERE A.FILE_ID = B.FILE_ID (+) "        
										+ "and  tablespace_name like 'UNDO%' "
								+ "GROUP BY A.TABLESPACE_NAME"
							+ ") AA, "
					+ "(select * from "
						+ "(SELECT tablespace_name,ROUND((sum(bytes))/1024/1024/1024, 0) EXP_GB "
						+ " from  dba_undo_extents where  status = 'EXPIRED' group by tablespace_name) "
						+ "where   rownum < 5"
						+ ") BB "
						+ "WHERE AA.TABLESPACE_NAME = BB.TABLESPACE_NAME ORDER BY 1";
		}

		printOut(" selectQuery :"+selectQuery+" targetHost :"+this.targetHost+" portNo :"+this.portNo);

		// Running totals for the Summary row.
		double totalMax = 0;
		double totalUsed = 0;
		double totalFree = 0;

		try {

			// The SSL overload also receives the truststore map.
			if(isSSLEnabled)
				dbConObj = ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid,useServiceName,this.serviceName,userName,userPasswd,debug,sslParametersHT);
			else
				dbConObj = ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid,useServiceName,this.serviceName,userName,userPasswd,debug);

			// Without a connection, each name from the last run gets a row of -1 values and the
			// method returns. prevInfoList is not reset here, so repeated failures keep reporting
			// the same names.
			if(dbConObj == null){
				printOut("Connection :false");
				logToErrorFile("Error  :",entity,"Connection is null for targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+this.serviceName);
				printOut("Connection is null for : "+targetHost);

				for(int i = 0; i < prevInfoList.size();i++){
	 				ArrayList measureList = new ArrayList();
					String info = (String)prevInfoList.get(i);
				
					for(int j = 0;j< measureCount;j++){
						measureList.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :" +measureList);
					addNewMeasure(info,measureList);
				}
				return;
			}
			// If creating the statement fails, the connection is closed and the exception is
			// passed to the outer catch.
			try {
				
				stmtObj = dbConObj.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+this.serviceName,e.toString());
				e.printStackTrace();
				closeConn(dbConObj);
				throw e;
			}
			
			Double maxSpace = null;

			rSet = stmtObj.executeQuery(selectQuery);
			// The list is reset only once the query has run, so a failure before this point
			// still marks the names seen on the last successful run.
			prevInfoList = new ArrayList();

			int rowNo = 0;
			String info = "";
			String tablespace_name = "";
			String freesize = "";
			String maxsize = "";
			// -5 marks values not yet computed.
			double mSize = -5;
			double uSize = -5;
			double fSize = -5;
			double upercentage = -5;
			String peersonName = "";
			double uncommit = -5;

			while (rSet.next()) {
				ArrayList measureList =  new ArrayList();
				tablespace_name = rSet.getString(1);
				freesize = rSet.getString(4);
				maxsize = rSet.getString(5);
				// Names are trimmed so they match across runs.
				if (tablespace_name != null && tablespace_name.length() > 0) {
					tablespace_name = tablespace_name.trim();				
				}
				fSize = getDoubleValue(freesize);
				mSize = getDoubleValue(maxsize);
				// A negative or unparsable free size counts as 0.
				if (fSize < 0){
					fSize = 0;
				}
				// Used is max minus free, so max 10 and free 4 give 6; when max is not above free,
				// used keeps its value from before.
				if(mSize > fSize){
					uSize = mSize - fSize;
				} 
				
				// The guard avoids dividing by zero; used 6 of max 10 gives 60.
				if(mSize > 0){
					upercentage = (uSize / mSize)* 100;
				}

				// Measure order: max, used, free, used percentage.
				measureList.add(new Double(mSize));
				measureList.add(new Double(uSize));
				measureList.add(new Double(fSize));
				measureList.add(new Double(upercentage));
				printOut(" Info:=="+tablespace_name+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				printOut(" MaxSpace:=="+mSize+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				printOut(" UsedSpace:=="+uSize+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				printOut(" FreeSpace:=="+fSize+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				printOut(" UsedPercentage:=="+upercentage+" targetHost :"+this.targetHost+" portNo :"+this.portNo);

				printOut(" measureList:=="+measureList+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
				addNewMeasure(tablespace_name,measureList);
				prevInfoList.add(tablespace_name);

				totalMax += mSize;
				totalUsed += uSize;
				totalFree += fSize;
			}

			// Closed here once the rows are read; the finally block closes them again, which the
			// helpers allow.
			closeRset(rSet);
			closeStmt(stmtObj);
			closeConn(dbConObj);
			
			ArrayList measureList = new ArrayList();			
			measureList.add(new Double(totalMax));
			measureList.add(new Double(totalUsed));
			measureList.add(new Double(totalFree));
			// The Summary row has no percentage, so -5 fills that slot.
			measureList.add(new Double(-5));
			printOut(" summaryList :"+measureList+" targetHost :"+this.targetHost+" portNo :"+this.portNo);	
			addNewMeasure("Summary",measureList);

		} catch (Exception e) {
			logToErrorFile("[OraRacUnUsaTest] compute Measure()", 
			"Exception while uploading ",e.toString());

			e.printStackTrace();

			// On any failure after connecting, -1 rows go out for the names in prevInfoList: those
			// of the last successful run, or those already read if the rows were being read.
			for(int i = 0; i < prevInfoList.size();i++){
 				ArrayList measureList = new ArrayList();
				String info = (String)prevInfoList.get(i);
				
				for(int j = 0;j< measureCount;j++){
					measureList.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :" +measureList);
				addNewMeasure(info,measureList);
			}
		} finally{
			// Close failures are only printed, so they never hide the result of the run.
			try{
				closeRset(rSet);
				closeStmt(stmtObj);
				closeConn(dbConObj);
			}catch(Exception e){
				printOut("Could not connect to the database(2): "+e.getMessage());
			}
		}
	}

	private static boolean isObjectName(String name){
		String part = "(\"[^\"]+\"|[A-Za-z][A-Za-z0-9_$#]*)";
		return name.matches(part + "(\\." + part + ")*(@[A-Za-z][A-Za-z0-9_$#.]*)?");
	}

	/**
	 * Null, empty, "none" or unparsable text gives 0, so "12.5" gives 12.5 and "abc" gives 0.
	 */
	private double getDoubleValue(String s){

		double value = 0;

		if(s== null || s.length()==0 || s.equalsIgnoreCase("none")){
			value = 0;
		} else{
			try{
				value = Double.parseDouble(s);
			}catch (Exception e){
				value = 0;
			}
		}
		return value;
	}

	/**
	 * Close errors are swallowed; setting X to null only changes the local parameter.
	 */
	void closeRset(ResultSet X){		try{if(X!=null)X.close();X=null;
	}catch(Exception XX){X=null;}
		}
	void closeStmt(Statement X){
		try{if(X!=null)X.close();X=null;
	}catch(Exception XX){X=null;}
		}
	void closeConn(Connection X){
		try{if(X!=null)X.close();X=null;
	}catch(Exception XX){X=null;}
   	}

    public void printOut(String text)
    {
        // Each line carries a timestamp, the reporting name and the entity, so output from several
        // tests can be told apart.
        System.out.println(" >> [ "+MY_SDF.format(new Date())+" ] : [ "+reportingName+" ] : [ "+entity+" ] : >> "+text);
    }


    /**
     * Runs the test once with the command-line arguments as parameters.
     */
    public static void main(String arg[]){
		Hashtable table = new Hashtable();
		(new OraRacUnUsaTest(arg)).computeMeasures(table);
	}
}
