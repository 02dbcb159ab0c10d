/*
 * Collects tablespace storage measures from an Oracle cluster database and reports one set of
 * values per tablespace plus a TOTAL entry through addNewMeasure. The constructor reads the test
 * parameters, decrypts the passwords and turns "NULL", "none" or missing values into empty
 * strings. computeMeasures may build a tcps connect descriptor, opens a connection through
 * ConnectionManager, reads recycle-bin sizes per tablespace into a map, then runs a rollup query
 * and subtracts each tablespace's recycle-bin space from its used size before reporting.
 * prevInfoList carries the names reported by the last run into the next call, so that a failed
 * connection or query can report -1 for every measure of those names. roundDouble, totalSum and
 * getDoubleValue are the numeric helpers behind these values.
 */
import com.eg.EgCrypt;
import com.eg.EgDbInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Reports tablespace size measures for an Oracle RAC database.
 */

public class OraRacTabSpcTest extends GenericTest{
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	/**
	 * Starts true and is set false in the constructor when servicename is missing, empty, "NULL"
	 * or "none"; it then selects SID instead of SERVICE_NAME in the connect descriptor and in the
	 * ConnectionManager call.
	 */
	private boolean service = true;
	private String serviceName = "";
	/**
	 * Rebuilt for each reported row, so each addNewMeasure call gets its own list.
	 */
	ArrayList measureList = null;
	/**
	 * Filled into every measure slot of each name in prevInfoList when no data could be read.
	 */
	private static final double DEFAULT_MINUS_ONE = -1;
	
	/**
	 * Names handed to addNewMeasure in the current or last run, TOTAL included; cleared only once
	 * a connection has been obtained.
	 */
	private ArrayList prevInfoList = new ArrayList();
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	/**
	 * Stays false when the ssl parameter is absent; only "true", "yes", "T" or "Y", in any case,
	 * turn it on.
	 */
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    
    /**
     * Filled by computeMeasures only when all three trust store settings are non-empty, and passed
     * to the SSL overload of getOraClstrConn.
     */
    private Hashtable sslParametersHT = new Hashtable();
	
    /**
     * Reads and normalises the test parameters.
     */
    public OraRacTabSpcTest(String args[]){
        super(args);
        setMeasureCount(measureCount);
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        // "user" is an alternative key, read only when "username" is absent.
        if(userName == null){
            userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        
        serviceName = getValueForParam("servicename");
        
        isSSL = getValueForParam("ssl");
		if (isSSL != null){
			if (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) {
				isSSLEnabled = true;
			} else {
				isSSLEnabled = false;
			}
		}
		

		// For each trust store setting, a missing value or the words "NULL" or "none" count as not
		// set and become an empty string, which the SSL check in computeMeasures treats as
		// missing.
		trustStorePath = getValueForParam("truststore_path");
		if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL")
				|| trustStorePath.equalsIgnoreCase("none")) {
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")
				|| trustStoreType.equalsIgnoreCase("none")) {
			trustStoreType = "";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if (trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL")
				|| trustStorePassword.equalsIgnoreCase("none")) {
			trustStorePassword = "";
		} else {
			// Only a real value is decrypted, so the empty marker is never passed to EgCrypt.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);

		}
	
        // The "sid" fallback runs before the normalisation below, so a value read from "sid" is
        // also checked for "NULL" and "none".
        if(oraSid == null){
            oraSid = getValueForParam("sid");
        }        
        if (userName == null
                || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none") || userName.length() == 0)) {            
            userName = "";
        }
        if (oraSid == null
                || (oraSid.equalsIgnoreCase("NULL")) || (oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)) {            
            oraSid = "";
        }
        if (userPasswd == null
                || (userPasswd.equalsIgnoreCase("NULL")) || (userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0)) {            
            userPasswd = "";
        } else {
            userPasswd = EgCrypt.decrypt(userPasswd);
        }
        // Only the flag changes here; serviceName keeps whatever value was read, and it is still
        // passed to ConnectionManager.
        if (serviceName == null
                || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)) {
        	service = false;
        }
    }
    
    
    /**
     * Writes a debug line to standard output with a timestamp, reportingName and entity, so every
     * message in computeMeasures can be traced to its test.
     */
    public void printOut(String msg){
    	System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+ reportingName+ " ] : [ "+entity + " ] : [ DEBUG ] : >> " + msg);
    }

    /**
     * Computes the per-tablespace and total size measures.
     */

    public void computeMeasures(Hashtable measureTable) {
    	
    	if(isSSLEnabled){
    		printOut("SSL enabled");
    		// All three trust store settings must be non-empty; otherwise only a message is
    		// printed and sslParametersHT keeps its earlier contents, while the SSL overload of
    		// getOraClstrConn is still chosen below.
    		if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ){
    			String protocol = "tcps";
    			String thinHost = targetHost, thinPort = portNo, tempSidName = "", tempUrlWithSSL = "";
    			
    			if(service) {
    				tempSidName = serviceName;
    				// For example, host db1, port 2484 and service ORCL give
    				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
    				tempUrlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + thinHost + ")(PORT=" + thinPort + "))(CONNECT_DATA=(SERVICE_NAME=" + tempSidName + ")))";

    			}
    			else {
    				tempSidName = oraSid ;
    				tempUrlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + thinHost + ")(PORT=" + thinPort + "))(CONNECT_DATA=(SID=" + tempSidName + ")))";

    			}
    			
    			//SSL parameters handed to the connection manager
    			sslParametersHT.put("isSSLEnabled", "True");
    			sslParametersHT.put("urlWithSSL", tempUrlWithSSL);
    			sslParametersHT.put("trustStorePath", trustStorePath);
    			sslParametersHT.put("trustStoreType", trustStoreType);
    			sslParametersHT.put("trustStorePassword", trustStorePassword);
    			sslParametersHT.put("egReportName", reportingName);
        		sslParametersHT.put("eGTestName", entity);
    			
    			
    		}else{
    			printOut("Please provide valid key store details");
    		}
    	}else{
    		printOut("SSL is not enabled");
    	}
    	
    	// The innermost query sums dba_segments bytes per tablespace and segment type in GB,
    	// rounded to one decimal. The next level turns these into one column per segment type,
    	// with ETC holding every other type. That result is outer-joined to dba_data_files sizes,
    	// so a tablespace with no segments still appears with NULL usage columns. ROLLUP adds a
    	// row whose NULL name decode labels TOTAL. PSAPUNDO% tablespaces are excluded, and the
    	// order of the 13 columns is what the getString indexes below rely on.
    	StringBuffer sb = new StringBuffer("select decode(msz.tablespace_name, '', 'TOTAL', msz.tablespace_name) tablespace_name,");
		sb.append("sum(TABLEs) tablesize_GB,sum(INDEXs) IndexSize_GB,sum(TABLE_PART) tabpart_GB,sum(INDEX_PART) indexpartition_GB,");  
		sb.append("sum(LOBSEG) lobsegment_GB,sum(LOBIND) lobindex_GB,sum(LOB_PART) lobpartition_GB,sum(ETC) etc_GB,");  
		// The maximum size uses GREATEST(maxbytes, bytes) per file, so autoextend limits count.
		// The percentage decode returns 0 when the maximum is 0, so the query never divides by
		// zero.
		sb.append("sum(msz.sizem_GB) max_size_GB,sum(SUM_GB) used_Size_GB,sum(msz.sizem_GB - usz.sum_GB) free_Size_GB,decode(sum(msz.sizem_GB),0,0,round(sum(msz.sizem_GB - usz.sum_GB) / sum(msz.sizem_GB) * 100,2)) Free_Size_PCT "); 
		sb.append(" from (select tablespace_name,sum(decode(segment_type, 'TABLE', size_GB,0)) TABLEs,");	
		sb.append("sum(decode(segment_type, 'INDEX', size_GB,0)) INDEXs,sum(decode(segment_type, 'TABLE PARTITION', size_GB,0)) TABLE_PART,");
		sb.append("sum(decode(segment_type, 'INDEX PARTITION', size_GB,0)) INDEX_PART,sum(decode(segment_type, 'LOBSEGMENT', size_GB,0)) LOBSEG,sum(decode(segment_type, 'LOBINDEX', size_GB,0)) LOBIND,");
		sb.append("sum(decode(segment_type, 'LOB PARTITION', size_GB,0)) LOB_PART,sum(decode(segment_type, 'TABLE', '', 'INDEX', '', 'TABLE PARTITION', '', 'INDEX PARTITION', '', 'LOBSEGMENT', '', 'LOBINDEX', '', 'LOB PARTITION', '', size_GB)) ETC,");
		sb.append("sum(size_GB) SUM_GB from (select tablespace_name,segment_type,round(sum(bytes)/1024/1024/1024, 1) size_GB");    	    		    		  		
		sb.append(" from dba_segments where tablespace_name not like 'PSAPUNDO%' group by tablespace_name, segment_type)");
		sb.append(" group by tablespace_name) usz,(select tablespace_name,round(sum(bytes)/1024/1024/1024, 1) size_GB,round(sum(GREATEST(maxbytes,bytes))/1024/1024/1024, 1) sizem_GB");
		sb.append(" from dba_data_files where  tablespace_name not like 'PSAPUNDO%' group by tablespace_name) msz where  ");
		sb.append("usz.tablespace_name(+) = msz.tablespace_name group by rollup(msz.tablespace_name) order by msz.tablespace_name");
		
		String alterQuery = sb.toString();
		
		String tableSpcQry ="";
		// Recycle-bin space is counted in blocks, so it is multiplied by the tablespace block size
		// and converted to GB without rounding; roundDouble later rounds it to two decimals.
		String recyleBinQuery = "select b.tablespace_name, (space*block_size)/1024/1024/1024 size_in_GB from "+
								"(select ts_name, sum(space) space from dba_recyclebin  group by ts_name)a , "+
								"(select tablespace_name, block_size from dba_tablespaces ) b "+
								"where a.ts_name=b.tablespace_name";
    	printOut("recyleBinQuery:"+recyleBinQuery+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
		tableSpcQry = alterQuery;
		printOut("tableSpaceQuery:"+tableSpcQry+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
    	
        Connection con = null;
        Statement stmt = null;
        ResultSet rs = null;
        
        try{
            if(isSSLEnabled){
            	// The two overloads differ only in the SSL parameter table; which one runs depends
            	// only on the ssl flag, not on whether the trust store check above passed.
            	con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug,sslParametersHT);
            }else{
            	con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);
            }
            // With no connection, each name from the last successful run is reported again with -1
            // for every measure. On the first call prevInfoList is empty, so nothing is reported.
            if(con == null){
                printOut("Connection is null ");
            	logToErrorFile("Error :",entity, " Connection is null for  targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
            	
                for(int i = 0; i < prevInfoList.size(); i++){
                	measureList = new ArrayList();
                	String info = (String)prevInfoList.get(i);
                    
                    for(int mCount =0; mCount < measureCount; mCount++){
                    	measureList.add(new Double(OraRacTabSpcTest.DEFAULT_MINUS_ONE));
                    }
                    printOut("Adding MeasureList :"+measureList); 
                	addNewMeasure(info, measureList);
                }
                
                return ;
            }
            
    
            // Cleared only after a connection exists, so a failed connection in a later call still
            // knows the names from this run.
            prevInfoList = new ArrayList();    
            try{
                // On failure the connection is closed and the method returns without reporting any
                // values; prevInfoList has already been cleared at this point, and the finally
                // block still runs.
                stmt = con.createStatement();
            }catch(Exception exe){
            	exe.printStackTrace();
            	logToErrorFile("Error :",entity+ " Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName,exe.toString());
            	closeConn(con);
            	return;
            }
            
            Double recyleReceived,recyleUsedSize;
            Hashtable<String,Double> tailSpaceRecySize = new Hashtable<String,Double>();  		    				    			
    		String tempT_Name = "",recySizeStr="";
    		double tempRecySize=0.0;
    		recyleReceived=0.0;
	    	rs = stmt.executeQuery(recyleBinQuery);
	    	   			    		
    		// Builds a tablespace-to-GB map. A NULL or unparseable size makes parseDouble throw,
    		// and getDoubleValue turns that into 0.0.
    		while (rs.next()){
    			tempT_Name = rs.getString(1);
    			recySizeStr = rs.getString(2);
    			
    			tempRecySize = getDoubleValue(recySizeStr);
    				    			
    			tailSpaceRecySize.put(tempT_Name, new Double(tempRecySize));
    		}  		    		
    		
    		printOut(" tableSpaceQuery:"+tableSpcQry+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
	    	
    		//TableSize,IndexSize Calculation Query
    		double maxSize = 0.0,usedSize = 0.0, freeSize = 0.0, freePct = 0.0;
        	double tsSize = 0.0, isSize = 0.0, tpSize = 0.0, ipSize = 0.0, lsSize = 0.0, liSize = 0.0, lpSize = 0.0, eSize = 0.0,recycleBinUsedSize=0.0;
        	double total_mSize = 0.0, total_uSize = 0.0, total_fSize = 0.0, total_recSize = 0.0;
        	double temp_tsSize = 0.0, temp_isSize = 0.0, temp_tpSize = 0.0, temp_ipSize = 0.0, temp_lsSize = 0.0, temp_liSize = 0.0, temp_lpSize = 0.0, temp_eSize = 0.0;
        	double temp_mSize = 0.0, temp_uSize = 0.0, temp_fSize = 0.0, temp_PcSize = 0.0, total_PcFSize = 0.0;
        	
        	double tsSizeRcvd = 0.0, isSizeRcvd = 0.0, tpSizeRcvd = 0.0, ipSizeRcvd = 0.0;
        	double lsSizeRcvd = 0.0, liSizeRcvd = 0.0, lpSizeRcvd = 0.0, total_eSize = 0.0;
        	double eSizeRcvd = 0.0, mSizeRcvd = 0.0, uSizeRcvd = 0.0, fSizeRcvd = 0.0;
        	
        	boolean isTOTALInfoPresent = false;
        	String pctStr = null;
    		// Running a new query on the same Statement closes the earlier recycle-bin ResultSet,
    		// as JDBC requires.
    		rs = stmt.executeQuery(tableSpcQry);
    		String t_Name = "",tsSizeRcvdStr = "",isSizeRcvdStr= "", tpSizeRcvdStr= "", ipSizeRcvdStr= "", lsSizeRcvdStr= "", liSizeRcvdStr= "", lpSizeRcvdStr= "", eSizeRcvdStr= "", mSizeRcvdStr= "", uSizeRcvdStr= "", fSizeRcvdStr="";   		    		
        	// isTOTALInfoPresent becomes true for any returned row, including the rollup row that
        	// is skipped, so a TOTAL entry is built even when every tablespace row is skipped.
        	while(rs.next()){
        		measureList = new ArrayList();
        		
        		isTOTALInfoPresent = true;
        		
        		t_Name = rs.getString(1).trim();
        		tsSizeRcvdStr = rs.getString(2);
        		isSizeRcvdStr = rs.getString(3);
        		tpSizeRcvdStr = rs.getString(4);
        		ipSizeRcvdStr = rs.getString(5);
        		lsSizeRcvdStr = rs.getString(6);
        		liSizeRcvdStr = rs.getString(7);
        		lpSizeRcvdStr = rs.getString(8);
        		eSizeRcvdStr = rs.getString(9);
        		mSizeRcvdStr = rs.getString(10);
        		uSizeRcvdStr = rs.getString(11);
        		fSizeRcvdStr = rs.getString(12);
        		pctStr = rs.getString(13);
        		
        		
        		// The database's rollup row is dropped. Totals are rebuilt in Java from the rows
        		// that pass the filters, so they reflect the recycle-bin adjustment and the
        		// max-size check.
        		if(t_Name.equalsIgnoreCase("TOTAL")){
        			continue;
        		}
        		
        		// A NULL column other than the used size becomes "-5". That value parses to -5.0, which is reported as a
        		// per-tablespace measure, but totalSum ignores it because it only adds positive
        		// values.
        		if(tsSizeRcvdStr == null || tsSizeRcvdStr.equalsIgnoreCase("null")){
        			tsSizeRcvdStr= "-5";
				}


        		if(isSizeRcvdStr == null || isSizeRcvdStr.equalsIgnoreCase("null")){
        			isSizeRcvdStr= "-5";
				}

        		if(tpSizeRcvdStr == null || tpSizeRcvdStr.equalsIgnoreCase("null")){
        			tpSizeRcvdStr= "-5";
				}
	
        		if(ipSizeRcvdStr == null || ipSizeRcvdStr.equalsIgnoreCase("null")){
        			ipSizeRcvdStr= "-5";
				}
        		
        		if(lsSizeRcvdStr == null || lsSizeRcvdStr.equalsIgnoreCase("null")){
        			lsSizeRcvdStr= "-5";
				}
        		
        		
        		if(liSizeRcvdStr == null || liSizeRcvdStr.equalsIgnoreCase("null")){
        			liSizeRcvdStr= "-5";
				}
        		
        		if(lpSizeRcvdStr == null || lpSizeRcvdStr.equalsIgnoreCase("null")){
        			lpSizeRcvdStr= "-5";
				}
        		
        		if(eSizeRcvdStr == null || eSizeRcvdStr.equalsIgnoreCase("null")){
        			eSizeRcvdStr= "-5";
				}
        		
        		if(mSizeRcvdStr == null || mSizeRcvdStr.equalsIgnoreCase("null")){
        			mSizeRcvdStr= "-5";
				}
        		
        		if(uSizeRcvdStr == null || uSizeRcvdStr.equalsIgnoreCase("null")){
        			// Because of the outer join, a tablespace without segments returns NULL usage,
        			// which becomes 0 here; its free size then equals its maximum.
        			uSizeRcvdStr= "0";
				}
        		
        		if(fSizeRcvdStr == null || fSizeRcvdStr.equalsIgnoreCase("null")){
        			fSizeRcvdStr= "-5";
				}
				
        		printOut(" tabSpcName:"+t_Name+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" max:"+mSizeRcvdStr+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		// A NULL maximum has become "-5" above, and an unparseable one becomes 0.0 here;
        		// both values fail the check below.
        		double temp_maxsize = 0.0;
        		try{
        			temp_maxsize =Double.parseDouble(mSizeRcvdStr);
        		}catch(Exception exe){
        			temp_maxsize = 0.0;
        		}
        		
        		//tablespaces without a positive max size are skipped
        		if(temp_maxsize <= 0.0){
        			continue;
        		}
        		
        		// These resets come before the parses below so that no value can carry over from
        		// the previous row.
        		tsSizeRcvd =0.0;
        		isSizeRcvd =0.0;
        		tpSizeRcvd =0.0;
        		ipSizeRcvd = 0.0;
        		lsSizeRcvd =0.0;
        		liSizeRcvd = 0.0;
        		lpSizeRcvd =0.0;
        		eSizeRcvd = 0.0;
        		mSizeRcvd =0.0;
        		uSizeRcvd =0.0;
        		fSizeRcvd =0.0;
        		
        		// getDoubleValue turns anything unparseable into 0.0, while the "-5" placeholders
        		// parse as -5.0.
        		tsSizeRcvd = getDoubleValue(tsSizeRcvdStr.trim());
        		isSizeRcvd = getDoubleValue(isSizeRcvdStr.trim());
        		tpSizeRcvd = getDoubleValue(tpSizeRcvdStr.trim());
        		ipSizeRcvd = getDoubleValue(ipSizeRcvdStr.trim());
        		lsSizeRcvd = getDoubleValue(lsSizeRcvdStr.trim());
        		liSizeRcvd = getDoubleValue(liSizeRcvdStr.trim());
        		lpSizeRcvd = getDoubleValue(lpSizeRcvdStr.trim());
        		eSizeRcvd = getDoubleValue(eSizeRcvdStr.trim());
        		mSizeRcvd = temp_maxsize;
        		uSizeRcvd = getDoubleValue(uSizeRcvdStr.trim());
        		fSizeRcvd = getDoubleValue(fSizeRcvdStr.trim());
        		
        		// totalSum adds only positive values, so -5 placeholders and zeros leave the
        		// running totals unchanged.
        		tsSize = totalSum(tsSize,tsSizeRcvd);
        		isSize = totalSum(isSize,isSizeRcvd);
        		tpSize = totalSum(tpSize,tpSizeRcvd);
        		ipSize = totalSum(ipSize,ipSizeRcvd);
        		lsSize = totalSum(lsSize,lsSizeRcvd);
        		liSize = totalSum(liSize,liSizeRcvd);
        		lpSize = totalSum(lpSize,lpSizeRcvd);
        		eSize = totalSum(eSize,eSizeRcvd);
        		total_mSize = totalSum(total_mSize,mSizeRcvd);
        		
        				        		
        		printOut(" tabsize:"+tsSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" indSize:"+isSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" tabPart:"+tpSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" indPart:"+ipSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" lobSeg:"+lsSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" loBind:"+liSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" lobPart:"+lpSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" etc:"+eSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		printOut(" maxSize:"+mSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		double tempRecyle = 0.0;
        		double receivedUsedSize = uSizeRcvd;
        		printOut(" receivedUsedSize:"+receivedUsedSize+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		// tempRecyle stays 0.0 for tablespaces with no recycle-bin entry, and that 0.0 is
        		// what the optional 13th measure reports for them.
        		if(tailSpaceRecySize != null && tailSpaceRecySize.size() > 0){
        			if(tailSpaceRecySize.containsKey(t_Name) == true){
        				tempT_Name= t_Name;
        			
        				//used size excludes the space held by the recycle bin
        				recyleUsedSize = getDoubleValue(uSizeRcvdStr);
        				recyleReceived = tailSpaceRecySize.get(tempT_Name);
        				tempRecyle = roundDouble(recyleReceived);
    	    			// For example, a used size of 10.4 GB and 1.236 GB in the recycle bin give
    	    			// roundDouble(1.236) = 1.24 and an adjusted used size of about 9.16 GB.
    	    			recycleBinUsedSize = recyleUsedSize - tempRecyle;
        				uSizeRcvd = recycleBinUsedSize;
        				printOut(" recycleBinTabSpcSize:"+tempRecyle+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        				printOut("Exact usedSize:"+uSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);

        			}
        		}
    			
        		// Free space is recomputed from the maximum and the adjusted used size, not taken
        		// from column 12. The maximum is positive here because of the earlier skip. For
        		// example, max 20 and used 9.16 give free 10.84 and 54.2 percent.
        		freeSize = mSizeRcvd - uSizeRcvd;
        		freePct = (freeSize/mSizeRcvd)*100;
        		
        		// A negative free size, where used is larger than the maximum, is left out of the
        		// total by totalSum.
        		total_uSize = totalSum(total_uSize,uSizeRcvd);
        		total_fSize = totalSum(total_fSize,freeSize);
    			
    			printOut(" usedSize:"+uSizeRcvd+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
    			printOut(" freeSize:"+freeSize+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
    			printOut(" freePct:"+freePct+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
        		
        		
    			
    			// The order of these values is the order of the reported measures: eight
    			// segment-type sizes, then maximum, used, free and free percentage.
    			measureList.add(new Double(tsSizeRcvd)); 
    			measureList.add(new Double(isSizeRcvd));
    			measureList.add(new Double(tpSizeRcvd));
    			measureList.add(new Double(ipSizeRcvd));
    			measureList.add(new Double(lsSizeRcvd));
    			measureList.add(new Double(liSizeRcvd));
    			measureList.add(new Double(lpSizeRcvd));
    			measureList.add(new Double(eSizeRcvd));
    			
    			
    			measureList.add(new Double(mSizeRcvd));
    			measureList.add(new Double(uSizeRcvd));
    			measureList.add(new Double(freeSize));
    			measureList.add(new Double(freePct));
    			// The recycle-bin size is reported, and added to its total, only when measureCount
    			// is above 12, that is, when a 13th measure exists.
    			if(measureCount > 12){
                    total_recSize = totalSum(total_recSize,tempRecyle);
					measureList.add(new Double(tempRecyle));
				}
        				
        		printOut(" info:"+t_Name+", measurelist :"+measureList);
        		addNewMeasure(t_Name, measureList);
                
                // Recorded so that a later failure can report -1 values for this tablespace.
                prevInfoList.add(t_Name);
                
        	}
        	
        	// These explicit closes come before the TOTAL entry is built. The finally block closes
        	// the same objects again, which JDBC treats as a no-op for objects already closed.
        	if(rs != null){
                rs.close();
            }
        	
            if(stmt != null){
                stmt.close();
            }
            
            if(con != null){
                con.close();
            }
        	
            //For TOTAL
            if(isTOTALInfoPresent){
            	ArrayList totalList = new ArrayList();
            	// Computed from summed free over summed maximum, not by averaging the row
            	// percentages. For example, free 10.84 + 5 over max 20 + 10 gives about 52.8. If
            	// every row was skipped, this is 0/0, which gives NaN in Java double arithmetic.
            	double totalFreePct = (total_fSize/total_mSize)*100.0;

            	totalList.add(new Double(tsSize));
            	totalList.add(new Double(isSize));
            	totalList.add(new Double(tpSize));
            	totalList.add(new Double(ipSize));
            	totalList.add(new Double(lsSize));
            	totalList.add(new Double(liSize));
            	totalList.add(new Double(lpSize));
            	totalList.add(new Double(eSize));
            	totalList.add(new Double(total_mSize));
            	totalList.add(new Double(total_uSize));
            	totalList.add(new Double(total_fSize));
            	totalList.add(new Double(totalFreePct));
            	
            	
            	if(measureCount > 12){
                	totalList.add(new Double(total_recSize));
            	}
            	
            	
            	
            	addNewMeasure("TOTAL", totalList);
            	printOut(" tabSpcName:TOTAL: totMeaureList:"+totalList+": targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
            	
            	// TOTAL is recorded too, so a failure in a later call reports -1 values for it as
            	// well.
            	prevInfoList.add("TOTAL");
            	
            }
            
		} catch(Exception e){
			e.printStackTrace();
			logToErrorFile("[OraRacTabSpcTest] compute Measure()", "Exception while uploading " ,e.toString());
			for(int i = 0; i < prevInfoList.size(); i++){
            	measureList = new ArrayList();
            	String info = (String)prevInfoList.get(i);
            	
            	for(int mCount =0; mCount < measureCount; mCount++){
                	measureList.add(new Double(OraRacTabSpcTest.DEFAULT_MINUS_ONE));
                }
                printOut("Adding MeasureList :"+measureList);
            	addNewMeasure(info, measureList);
            }
		}finally{
			// Runs on every path, including the early returns. The helpers ignore close errors, so
			// cleanup never replaces the original exception.
			closeRs(rs);
        	closeStmt(stmt);
        	closeConn(con);
		}
    }

    /**
     * Round off the value to two decimal places
     */
    protected double roundDouble(double valueD){
        double returnValueD = 0.0;
        
        // Rounds to two decimal places.
        return roundDouble(valueD, 2);
    }

    /**
     * Round off the values to the desired precision
     */
    protected double roundDouble(double valueD, int exp){
        String METHOD_NAME = "roundDouble";
        double retValueD = 0.0;

        try{
            // A zero or negative precision rounds half away from zero to a whole number, because
            // the cast to int truncates toward zero: 2.5 becomes 3.0 and -2.5 becomes -3.0.
            if(exp <= 0){
                valueD += (valueD > 0)?0.5:(-0.5);
                retValueD = new Double("" + (int)valueD).doubleValue();
            } else{
                String sVal = "";
                double retDecD = 0;
                int padInt = 0;
                String retStr = "";

                // The sign is stripped and kept in sVal, so the rounding below works on the
                // absolute value only.
                if(valueD < 0){
                    sVal += "-";
                    valueD = -valueD;
                }

                // Adds half a unit in the last kept place; with exp 2, 1.236 becomes 1.241.
                retDecD = valueD + (0.5 * Math.pow(10, -exp));
                // Values above 1 are split into an integer part and a fraction: 1.241 gives "1"
                // and 0.241. Smaller values keep "0" as the integer part.
                if(retDecD > 1){
                    padInt = (int)retDecD;
                    retStr += sVal + padInt;
                    retDecD = (retDecD - (double)padInt);
                } else{
                    retStr += sVal + "0";
                }

                if(retDecD > 0){
                    int fracInt = 0;
                    String fracStr = "";

                    // Adding 1 before scaling keeps leading zeros: 0.241 gives 124, so "24" is
                    // kept, and 0.051 gives 105, so "05" is kept. The result for the earlier
                    // example is "1.24".
                    fracInt = (int)((retDecD + 1) * Math.pow(10, exp));
                    fracStr = "" + fracInt;
                    retStr += "." + fracStr.substring(1);
                }

                // The formatted string replaces retStr only when it is non-null and non-empty.
                String tempstr = EgDbInfo.formatValue(retStr);

                if(tempstr != null && tempstr.trim().length() != 0) retStr = tempstr;
                
                Double dRetVal = new Double(retStr);
                // A NaN result becomes 0.0. Any exception leaves retValueD at its initial 0.0
                // after printing the stack trace.
                if(dRetVal.isNaN()){
                    retValueD = 0.0;
                } else{
                    retValueD = dRetVal.doubleValue();
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        
        return retValueD;
    }
    
    /**
     * Adds rawTemp only when it is positive: totalSum(3.0, 2.5) is 5.5, but totalSum(3.0, -5.0)
     * and totalSum(3.0, 0.0) are both 3.0.
     */
    private double totalSum(double totTemp, double rawTemp){
    	double tempSum = totTemp;
    	
    	if(rawTemp > 0.0){
    		tempSum = totTemp + rawTemp;
    	}
    	
    	return tempSum;
    }
    
    /**
     * Returns 0.0 for null or non-numeric text, because parseDouble throws in both cases.
     */
    private double getDoubleValue(String str){
    	double temp = 0.0;
    	
    	try{
    		temp = Double.parseDouble(str);
    	}catch(Exception exe){
    		temp = 0.0;
    	}
    	return temp;
    }
    
    
    
    /**
     * closeRs, closeStmt and closeConn each close their object if it is non-null and ignore any
     * exception. Setting the parameter to null changes only the local copy; the caller's variable
     * still refers to the closed object.
     */
    void closeRs(ResultSet rs_){
    	try{
    		if(rs_ != null ){
    			rs_.close();
    		}
    	}catch(Exception exe){
    		rs_ = null;
    	}finally{
    		rs_ = null;
    	}
    }
    
    void closeStmt(Statement stmt_){
    	try{
    		if(stmt_ != null ){
    			stmt_.close();
    		}
    	}catch(Exception exe){
    		stmt_ = null;
    	}finally{
    		stmt_ = null;
    	}
    }
    
    void closeConn(Connection con_){
    	try{
    		if(con_ != null ){
    			con_.close();
    		}
    	}catch(Exception exe){
    		con_ = null;
    	}finally{
    		con_ = null;
    	}
    }
    

    /**
     * Method that runs the entire process
     */
    public static void main(String args[]){
        // Builds the test from the command-line arguments and runs a single computeMeasures pass
        // with an empty table.
        new OraRacTabSpcTest(args).computeMeasures(new Hashtable());
    }
}
