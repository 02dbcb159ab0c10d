/*
 * Reads Oracle connection settings from startup parameters, then on each computeMeasures call
 * reports every temporary data file's allocated, used and free space in MB plus a percent-free
 * figure, keyed by file name. The constructor turns missing, "NULL" or "none" values into empty
 * strings and decrypts the password and truststore password. computeMeasures fills SSL parameters,
 * runs a one-time Dataguard and version check, and skips non-primary mounted databases. It then
 * picks a service or plain connection, runs the query and closes resources in finally. main builds
 * the test from its arguments and runs one pass.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraTempDataFileTest extends GenericTest{
    
    public String oraSid = null;
    public String username = null;
    public String password = null;

    /**
     * Four measures per file, matching the four values added per row in computeMeasures:
     * allocated, used, free and percent free.
     */
    private static final int i_measureCount = 4;

    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false;
    private boolean isDataguardEnabled = false;
    /**
     * Stays true until a version lookup returns at least three entries, so the Dataguard and
     * version checks repeat on every pass until then.
     */
    private boolean isInitCheckNeeded = true;
    /**
     * Counts failed version lookups so the log message is written only now and then.
     */
    private int msgLogCounter= 0;
    
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled only when SSL is on and all truststore values are present, and never cleared, yet it
	 * is passed to every SSL overload of ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();

    public OraTempDataFileTest( String args[] ) {
        super(args);
        setMeasureCount(i_measureCount);
        
        username = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if(username==null)	username = getValueForParam("user");
		
		password = getValueForParam("password");						
			
		oraSid = getValueForParam("info");
		
		isSSL = getValueForParam("ssl");
		// Accepts true, yes, T or Y in any case; any other value, including null, leaves SSL off.
		if((isSSL!=null)&&(isSSL.equalsIgnoreCase("true")||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled = true;
		else
			isSSLEnabled = false;
		
		trustStorePath = getValueForParam("truststore_path");
		// Placeholders become empty so the trimmed length checks in computeMeasures treat them as
		// missing.
		if((trustStorePath==null)||(trustStorePath.equalsIgnoreCase("NULL"))||(trustStorePath.equalsIgnoreCase("none")))
			trustStorePath ="";

		trustStoreType = getValueForParam("truststore_type");
		if((trustStoreType==null)||(trustStoreType.equalsIgnoreCase("NULL"))||(trustStoreType.equalsIgnoreCase("none")))
			trustStoreType ="";
			
		trustStorePassword = getValueForParam("truststore_password");
		// Only a real value is decrypted; null or a placeholder becomes empty.
		if((trustStorePassword!=null)&&(!trustStorePassword.equalsIgnoreCase("NULL"))&&(!trustStorePassword.equalsIgnoreCase("none")))
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		else
			trustStorePassword ="";

		this.isNewDynamicInfoTest = true;
		
		if((username==null)||(username.equalsIgnoreCase("NULL"))||(username.equalsIgnoreCase("none")))
			username ="";
		if(password!=null){
			if((password.equalsIgnoreCase("NULL"))||(password.equalsIgnoreCase("none")))
				password="";
			else 
				password = EgCrypt.decrypt( password );	
		} else 
			password="";
		
		
		if((oraSid==null)||(oraSid.equalsIgnoreCase("NULL"))||(oraSid.equalsIgnoreCase("none")))
			oraSid ="";
		// Called after normalization so the base class gets an empty string rather than null.
		setSid(oraSid);

    }



    
	public void printOut(String s) {
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+ reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+ s);
	}


    public void computeMeasures( java.util.Hashtable measureTable  ){
    	
    	if(isSSLEnabled){
    		printOut("SSL enabled");
    		// All three truststore values must be non-blank; otherwise SSL stays enabled but the
    		// hashtable gets no URL or truststore entries.
    		if( (trustStorePath.trim().length()>0) && (trustStoreType.trim().length()>0) && (trustStorePassword.trim().length())>0){
    			String protocol = "tcps";
    			String hostname = this.targetHost;
				String port = this.portNo;
				String dbSid = this.oraSid;
				// For host db1, port 2484 and sid ORCL this yields
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))),
				// so the sid is used as a service name.
				String urlWithSSLStr = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+hostname+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+dbSid+")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSLStr);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", this.reportingName);
				sslParametersHT.put("eGTestName", this.entity);
				
				} else {
					printOut("Please provide valid key store details");
				}
    	} else {
    		printOut("SSL is not enabled");
    	}
    	
    	if( isInitCheckNeeded ){ 
    		if( isSSLEnabled )
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName,sslParametersHT );
    		else
    			isDataguardEnabled = ConnectionManager.checkDataguardAvailability( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName );
    		
    		ArrayList<Object> oracleVersionDetailList = new ArrayList<Object>();
    		// The list is keyed by reportingName:sid; index 0 holds the major version as an
    		// Integer, index 1 the CDB flag and index 2 the multitenant flag, both as strings.
    		oracleVersionDetailList = ConnectionManager.getOracleVersionDetail( reportingName +":"+ this.oraSid );
    		if( oracleVersionDetailList!=null && oracleVersionDetailList.size() > 2 ){
    			int versionInt  = (Integer)oracleVersionDetailList.get(0);
    			String isCdbBool = (String)oracleVersionDetailList.get(1);
    			if( isCdbBool.equalsIgnoreCase("true") )
    				isCDB = true;
    			// The multitenant flag is read only for version 12 or later, so older databases
    			// always take the plain connection path below.
    			if( versionInt >= 12 ){
    				isOracle12c = true;
    				String isMultiTencentBool = (String)oracleVersionDetailList.get(2);
    				if(isMultiTencentBool.equalsIgnoreCase("true") )
    					isMultitenantDb = true;
    			}
    			isInitCheckNeeded = false;	
    		} else {
				// Logs on the first failure, resets to 0 and increments to 1; failures two to six
				// only increment, and the seventh sees 6, logs again, so one message per six
				// failures.
				if( (msgLogCounter>5) || (msgLogCounter==0) ){
					logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+oracleVersionDetailList, " targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}
				++msgLogCounter;
    		}	
    	}
    	
   		// With Dataguard, an empty or missing status ends the pass with no measures.
   		if( isDataguardEnabled ){
   			Hashtable dgStatusHT = new Hashtable();
   			if( isSSLEnabled )
   				dgStatusHT = ConnectionManager.getDataGuardStatus( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName, sslParametersHT );
   			else
   				dgStatusHT = ConnectionManager.getDataGuardStatus( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, this.reportingName );
   			if( dgStatusHT == null || dgStatusHT.size()==0 ){
   				return;
   			}
   			ArrayList<Object> dgList = new ArrayList<Object>();
   			dgList = (ArrayList<Object>)dgStatusHT.get( reportingName +":"+ this.oraSid );
   			if( dgList != null && dgList.size() > 0 ){
   				// The status list holds the role at index 2 and the database state at index 3.
   				String dgRole    = (String)dgList.get(2);
   				String dbTargetStatus = (String)dgList.get(3);
   				//skip a non-primary database that is only mounted
				if( (!dgRole.equalsIgnoreCase("PRIMARY")) && (dbTargetStatus.equalsIgnoreCase("MOUNTED")) ){
					return;
				}	
   			} else {
   			//no records found in the list	
   			 return;	
   			} 
   			
   		}
   		
    	Connection conn = null;
        ResultSet rs = null;
        Statement stmt = null;
        // Rows join temp files to the space header per tablespace and file, so each temp file
        // reports its own used and free figures.
        String ORACLE_TEMP_FILE_STATS = "select a.file_name,(a.allocated_bytes/1024/1024) as \"Allocated_Size(MB)\","+
                                        "(b.bytes_used/1024/1024) as \"Used_Size(MB)\","+
                                        "(b.bytes_free/1024/1024) as \"Free_Size(MB)\" "+
                                        "from (select tablespace_name,file_id,file_name, bytes as allocated_bytes from dba_temp_files) a,"+
                                        "(select tablespace_name,file_id,bytes_used as bytes_used,bytes_free as bytes_free from v$temp_space_header) b "+
                                        "where a.tablespace_name = b.tablespace_name and a.file_id = b.file_id";
        try
        {
        	// A multitenant database that is not the CDB root is reached through a service
        	// connection; a CDB or non-multitenant database uses getConnection.
        	if( isMultitenantDb && !isCDB ){
        		if( isSSLEnabled )
        			conn = ConnectionManager.getOraServiceConn( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, sslParametersHT );
        		else
        			conn = ConnectionManager.getOraServiceConn( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug );
        	}else if( isSSLEnabled ){
        		conn = ConnectionManager.getConnection( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug, sslParametersHT );
        	}else
        		conn = ConnectionManager.getConnection( entity, this.targetHost, this.portNo, this.oraSid, this.username, this.password, this.debug );
        	// Nothing is open yet, so the finally block has nothing to close after this return.
        	if( conn == null ){
			   logToErrorFile("Error  :", entity, "Connection is null targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid );
		       return;
		    }
		 
		    // A separate try lets a statement failure log with a stack trace and return, while
		    // finally still closes the connection.
		    try{
		        stmt = conn.createStatement();
		    }catch( Exception e ){
		    	logToErrorFile("Error :", "OraTempDataFileTest Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString() );
		    	e.printStackTrace();
		    	return;
		    }
            rs = stmt.executeQuery(ORACLE_TEMP_FILE_STATS);
            
            String filename = null;
            double allocatedSpace = 0;
            double usedSpace = 0;
            double freeSpace = 0;
            double pctFree = 0;
			while (rs.next()) {
				
                filename = rs.getString(1);
                // Each figure is read as a string and parsed; a null column throws, the outer
                // catch ends the loop, and rows already added stay reported.
                allocatedSpace = Double.parseDouble(rs.getString(2));
                usedSpace = Double.parseDouble(rs.getString(3));
                freeSpace = Double.parseDouble(rs.getString(4));
                
                // For 100 MB allocated and 25 MB free this gives 25.0; an allocated size of 0
                // yields NaN or Infinity rather than an exception.
                pctFree = (freeSpace/allocatedSpace)*100;
                ArrayList values = new ArrayList();
                // The insertion order must match the measure order: allocated, used, free, percent
                // free.
                values.add(0, new Double(allocatedSpace));
                values.add(1, new Double(usedSpace));
                values.add(2, new Double(freeSpace));
                values.add(3, new Double(pctFree));                
                // The file name is the row key, so each temp file becomes its own measure row.
                addNewMeasure(filename, values);
            }
        }
        catch ( Exception e)
        {
        	// Any failure in the query or parsing ends this pass; the error is logged and also
        	// printed.
        	logToErrorFile("Error  :", entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+" reportingName :"+this.reportingName+" Port :"+this.portNo+" SID :"+this.oraSid, e.toString() );
            System.out.println("Exception Occured in OraTempDataFileTest.computeMeasures() :" + e.toString());
        }
    	finally
    	{
    		try
    		{
    			// Closes in reverse order of opening; an exception from one close skips the closes
    			// after it.
    			if ( rs != null ){
    				rs.close();
    			}    				
    			if ( stmt != null )
    				stmt.close();

    			if ( conn != null )
    				conn.close();

    		}
    		catch ( Exception e1)
    		{
    			System.out.println("Exception Occured in OraTempDataFileTest.computeMeasures() in finllay block :" + e1.toString());
    		}
    	}
    }
    
    public static void main(String[] args){
        // The hashtable argument is never read by computeMeasures, so an empty one is enough.
        OraTempDataFileTest dft= new OraTempDataFileTest(args);
        dft.computeMeasures(new java.util.Hashtable());
    }

}
