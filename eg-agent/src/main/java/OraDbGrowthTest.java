/*
 * Measures Oracle database storage as five values: total, used and free gigabytes, plus used and
 * free percentages, summed over every row of dba_data_files joined with per-file free space. The
 * constructor reads and normalizes the connection parameters once. Each computeMeasures call may
 * build SSL connection settings, then asks ConnectionManager for the version and Data Guard state
 * until a version is found. It skips mounted standby and container databases, then runs one query,
 * folds the rows into byte totals and hands the converted list to addNewMeasure. Version flags,
 * the log counter and the SSL table are fields, so they carry over between calls.
 */
import com.eg.EgCrypt;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Description: This program is used for Computing Total Storage
 Size,Total Used Size,Total Free Size Metrics for GENERIC ORACLE DB
 */
public class OraDbGrowthTest extends GenericTest
{
	/**
	 * Database login name; "NULL", "none" or a missing parameter become an empty string.
	 */
	public String user ;

	/**
	 * Holds the decrypted password after construction, or an empty string when it is unset, "NULL"
	 * or "none".
	 */
	public String passwd ;
	
	/**
	 * Used as the SID for non-cloud targets and as SERVICE_NAME in the SSL URL.
	 */
	public String oraSid  ;
	
	/**
	 * Optional replacement for DBA_FREE_SPACE in the free-space subquery; it must pass
	 * viewIdentifier before it is spliced into SQL.
	 */
	public String viewName  ;

	/**
	 * Matches the five values computeMeasures adds per run.
	 */
	private static final int i_measureCount=5;
	
	/**
	 * Bytes per gigabyte (1024^3), used for all three size measures.
	 */
	private static double gbConvertor = 1024*1024*1024;
	
	private boolean useMaxSize   = true;
	
	private boolean isOracle12c  = false;
	
	private boolean isCDB = false;
	
	private int msgLogCounter = 0;
	
	private boolean isMultitenantDb = false; //for oracle 12c
	
	private boolean isDataguardEnabled = false;
	
	/**
	 * Stays true until a run gets a version list with at least three entries, so the version probe
	 * repeats on every call until then.
	 */
	private boolean isInitCheckNeeded  = true;
	
	public boolean isOracleOnCloud = false;
	
	private String isSSL   = "" ;
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is on and all three truststore values are non-empty; it is a field, so
	 * entries persist across calls.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
    public OraDbGrowthTest(String[]  args)
    {
		super(args);
		setMeasureCount(i_measureCount);
		user   	  	 	  = this.getValueForParam("user");		   
		passwd    	 	  = this.getValueForParam("password");
		oraSid    	 	  = this.getValueForParam("info");
		String maxSizeStr = this.getValueForParam("use_max_size");
		isNewDynamicInfoTest = true;
		viewName    	  = this.getValueForParam("alternate_view");
		// Falls back to oracle_sid only when info is absent; an info value of "none" stays and is
		// blanked below.
		if(oraSid == null) {
			oraSid = this.getValueForParam("oracle_sid");
		}
		String isCloudHosted = this.getValueForParam("cloud_hosted");
		isSSL           = this.getValueForParam("ssl");
		// The SSL flag accepts true, yes, T or Y in any case; any other value disables it.
		if((isSSL != null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") ) )
		{
			this.isSSLEnabled = true;
		}else
		{
			this.isSSLEnabled = false;
		}
		trustStorePath  = this.getValueForParam("truststore_path");
		if ((trustStorePath==null) || trustStorePath.equalsIgnoreCase("NULL") ||  trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";
		}
		trustStoreType  = this.getValueForParam("truststore_type");
		if ((trustStoreType==null) || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";
		}
		trustStorePassword = this.getValueForParam("truststore_password");
		if ((trustStorePassword==null) || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword = "";
		}else
		{
			// Stored truststore and login passwords are encrypted and are decrypted once here;
			// blank markers skip decryption.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		if ((user == null) || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none"))
		{
			user = "";
		}
		if ((passwd==null) || passwd.equalsIgnoreCase("NULL") || passwd.equalsIgnoreCase("none"))
		{
			passwd = "";
		}else
		{
			passwd = EgCrypt.decrypt(passwd);
		}
		if ((oraSid==null) || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
		{
			oraSid = "";
		}
		if(isCloudHosted != null && ( isCloudHosted.trim().equalsIgnoreCase("true") || isCloudHosted.trim().equalsIgnoreCase("yes") || isCloudHosted.trim().equalsIgnoreCase("y"))) {
			isOracleOnCloud = true;
		}
	
		// Cloud-hosted targets never set the SID on the base test.
		if(!isOracleOnCloud) {
			setSid(oraSid);
		}
		
		// Any value other than trimmed true/yes, including a missing one, turns off max-size mode
		// and overrides the field's default.
		if(maxSizeStr != null && (maxSizeStr.trim().equalsIgnoreCase("true") || maxSizeStr.trim().equalsIgnoreCase("yes") )   ) {
			useMaxSize = true;
		}else {
			useMaxSize = false;
		}
    }
    
	/**
	 * Checks each dot-separated part, with empty parts kept by the -1 limit so "a..b" or a
	 * trailing dot fails. A part is either a letter followed by letters, digits, _, $ or #, or a
	 * double-quoted name with no quote or NUL, so "SYS.DBA_FREE_SPACE" passes and "x; drop"
	 * throws.
	 */
	private static String viewIdentifier(String name) throws SQLException
	{
		String trimmed = name.trim();
		for (String part : trimmed.split("\\.", -1)) {
			if (!part.matches("[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\x00]+\"")) {
				throw new SQLException("Invalid view name: " + name);
			}
		}
		return trimmed;
	}

	public void printOut(String val) 
	{
		{
			// Writes unconditionally to standard output with a timestamp, report name and test
			// entity prefix.
			System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> " + val);
		}
	}
    
    public void computeMeasures(Hashtable measureTable)
    {
    	
    	if(isSSLEnabled)
		{
    		this.printOut("SSL enabled");
			// Without all three truststore values the table is not filled, yet isSSLEnabled stays
			// true and the SSL overloads below still get the table.
			if ((this.trustStorePath.trim().length() > 0) && (this.trustStoreType.trim().length() > 0) && (this.trustStorePassword.trim().length() > 0))
			{
				String protocol = "tcps";
				String host = this.targetHost;
				String port =  this.portNo;
				String serviceName =  this.oraSid;
				// Builds a tcps descriptor that reaches the database by service name rather than
				// SID.
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+   ")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", this.trustStorePath);
				sslParametersHT.put("trustStoreType", this.trustStoreType);
				sslParametersHT.put("trustStorePassword", this.trustStorePassword);
				sslParametersHT.put("egReportName", this.reportingName);
				sslParametersHT.put("eGTestName", this.entity);
			}else
			{
				this.printOut("Please provide valid key store details");
			}
		}else
		{
			this.printOut("SSL is not enabled");
		}


    	if(isInitCheckNeeded) {
    		if(isSSLEnabled)
        	{
    	   	isDataguardEnabled =  ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,user,passwd,debug,reportingName,sslParametersHT);
        	}else
    		{
    			isDataguardEnabled =  ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,user,passwd,debug,reportingName);
    		}
    		ArrayList versionList =  new ArrayList();
    		versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
    		// Expects index 0 as the integer version, index 1 as the CDB flag and index 2 as the
    		// multitenant flag; the multitenant flag is read only for version 12 or later.
    		if(versionList != null && versionList.size() > 2) {
    			int version = (int) versionList.get(0);
    			String isCdb = (String) versionList.get(1);
    			if(isCdb.equalsIgnoreCase("true")) {
    				isCDB = true;
    			}
    			if(version >= 12) {
    				isOracle12c = true;
    				String isMultitenantDbStr = (String) versionList.get(2);
    				if(isMultitenantDbStr.equalsIgnoreCase("true")) {
        				isMultitenantDb = true;
        			}
    			}
    			isInitCheckNeeded = false;
    		}else {
    			// Starting from 0, this logs on the first failure and then once every six failed
    			// calls, because the counter resets to 0 and is incremented right after.
    			if(msgLogCounter > 5 || msgLogCounter == 0) {
                    logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList,"targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);	        				
                    msgLogCounter = 0;
                }
                msgLogCounter++;
    		}
    	}
    	
    	if(isDataguardEnabled) {
	    	Hashtable isPrimaryRes = new Hashtable ();
	    	if(isSSLEnabled)
	    	{
	    		isPrimaryRes = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,user,passwd,debug,reportingName,sslParametersHT);
	    	}else
	    	{
	    		isPrimaryRes = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,user,passwd,debug,reportingName);
	    	}
	    	// A missing or empty status, or no entry under this report and SID key, ends the run
	    	// without adding measures.
	    	if(isPrimaryRes == null || isPrimaryRes.size() == 0)
	    	{
				return;
	    	}else
	    	{
	    		ArrayList dgResult = (ArrayList) isPrimaryRes.get(reportingName+":"+oraSid);
	    		if(dgResult!= null && dgResult.size() > 0)
	    		{
	    			String databaseRole = (String)dgResult.get(2);  // Database_Role
	    			String openMode     = (String)dgResult.get(3);  // open_mode
	    			// A non-primary database that is only MOUNTED is not open for queries, so no
	    			// measure is taken.
	    			if(!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED"))
	    			{
	    				return;
	    			}
	    		}
	    		else
	    		{
	    			return;
	    		}
	    		
	    	}
    	}
    	
    	
    	
    	
    	
        ArrayList valuesList   =  new ArrayList();
        Connection con     =  null;
        Statement objSt    =  null;
        ResultSet objRs    =  null;
        double

        usedBytes		    = 0.0
        ,totalBytes			= 0.0
        ,FileSize           = 0.0
        ,FreeSpaceSize      = 0.0
        ,AllocatedSize      = 0.0
        ;
    	double holdVar=0.0;
    	double reuseVeriable=0.0;
    	String holdString= "";
    	double FileSizeTemp=0.0;
    	
        try
        {

        	// decode makes total_size the autoextend maximum when maxbytes is set and the current
        	// size otherwise; the left join keeps files with no free extents, whose free_size is
        	// NULL.
        	String queryStringStR = "select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,a.bytes allocated_size,b.free_space free_size from dba_data_files a left join (select file_id,sum(bytes) as free_space from DBA_FREE_SPACE group by file_id) b on a.file_id = b.file_id";
            if(viewName!= null && !viewName.equals("") && !viewName.equalsIgnoreCase("NULL") && !viewName.equalsIgnoreCase("none")) {
            	queryStringStR = "select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,a.bytes allocated_size,b.free_space free_size from dba_data_files a left join (select file_id,sum(bytes) as free_space from "+viewIdentifier(viewName)+" group by file_id) b on a.file_id = b.file_id";
            }
        	
        	if(isMultitenantDb) {
	        	if(isCDB) {
	        		// Shares msgLogCounter with the version probe; alone, this logs on the first
	        		// skip and then every fourth call.
	        		if(msgLogCounter > 3 || msgLogCounter == 0) {
	                    logToErrorFile("INFO","OraDbGrowthTest doesnot run for CDB : ","targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);	        				
	                    msgLogCounter = 0;
	                }
	                msgLogCounter++;
	        		return;
	        	}else {
	        		if(isSSLEnabled)
						{
							// Multitenant non-CDB databases connect through the service-based
							// call; all others use getConnection.
							con =  ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,user,passwd,debug,sslParametersHT);
						}else
						{
							con =  ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,user,passwd,debug);
						}
	        	}
	        }else {
	        	if(isSSLEnabled)
				{
					con =  ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,user,passwd,debug,sslParametersHT);
				}else
				{
					con =  ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,user,passwd,debug);
				}
	        }        	
            if(con == null) {
				System.out.println(entity + " connection is null targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);	
                logToErrorFile("Error  :",entity,"Connection is null targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
                return;
            }

            // If the statement cannot be created, the connection is closed and the run ends
            // without measures.
            try
            {
                objSt = con.createStatement();
            } catch (Exception e) {
            	logToErrorFile("Error :","OraDbGrowthTest Failed to Create Statement reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
                e.printStackTrace();
                try {
                    if(con != null) {
                        con.close();
                    }
                } catch (Exception ex) {
                    return;
                }
                return;
            }

            objRs = objSt.executeQuery(queryStringStR);
            while (objRs.next())
            {
            	 objRs.getDouble(1); // FILE_ID
            	 FileSize           = objRs.getDouble(2);
            	 AllocatedSize      = objRs.getDouble(3);
            	 // JDBC getDouble returns 0 for SQL NULL, so files without free extents add no
            	 // free space.
            	 FreeSpaceSize   	= objRs.getDouble(4); 
            	 // A zero or NULL total_size falls back to the allocated size.
            	 if(FileSize == 0) { 
					  FileSize = AllocatedSize;
				  }
				  
            	  // usedBytes accumulates the free space of the data files
            	  if(useMaxSize) {
					  totalBytes+= FileSize ;
					  // In max-size mode, free space counts unallocated growth room plus free
					  // extents. Example: max 10 GB, allocated 4 GB, free 1 GB adds 10 to total
					  // and 7 to free, giving used 3 GB, 30.00% used and 70.00% free.
					  usedBytes += FileSize - AllocatedSize + FreeSpaceSize;
				  }else {
					  // Without max size, the same file adds 4 to total and 1 to free, giving
					  // 75.00% used and 25.00% free.
					  totalBytes+= AllocatedSize;
					  usedBytes += FreeSpaceSize;
				  }
            	 
            }
            double totalGbConverted   = totalBytes / gbConvertor;
            double totalGb = totalBytes / gbConvertor;
            double usedGb  = usedBytes  / gbConvertor;
 
			// Order is total, used, free, percent used, percent free, which matches the
			// five-measure count.
			valuesList.add(new Double(totalGb) ); // total = total + file_size 	
			valuesList.add(new Double(totalGb-usedGb)); //Used
			valuesList.add(new Double(usedGb) ); //Free
			
			// With no rows, totalGb is 0 and the division gives NaN, which new BigDecimal rejects
			// with NumberFormatException. The outer catch logs it and no measure is added.
			BigDecimal bd = new BigDecimal(((totalGb-usedGb)/totalGb * 100)).setScale(2, RoundingMode.HALF_EVEN);
			valuesList.add(new Double(bd.doubleValue())) ; //Percentage Used 
			
			bd = new BigDecimal(((usedGb)/totalGb * 100)).setScale(2, RoundingMode.HALF_EVEN);
			valuesList.add(new Double(bd.doubleValue())) ; //Percentage Free 

            // Reached only after all five values are in the list.
            addNewMeasure(valuesList);

            objRs.close();
            objSt.close();
        }
        catch (Exception e)
        {
            logToErrorFile("Error :","OraDbGrowthTest Failed to computeMeasures() targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
            System.out.println("Exception Occured in OraDbGrowthTest.computeMeasures():" + e.toString());
        }
        finally {
            try
            {
                // Each resource closes in its own try so a failure closing the result set or
                // statement does not stop the connection from closing.
                try
                {
                    if(objRs!=null)
                        objRs.close();
                }
                catch (Exception ex) {}
                try
                {
                    if(objSt!=null)
                        objSt.close();
                }
                catch (Exception ex1) {}
                if(con!=null)
                    con.close();
            }
            catch (Exception ex)
            {
                System.out.println("Exception Occured in OraDbGrowthTest.computeMeasures() in finllay block:" + ex.toString());
            }
        }
    }
}
