/*
 * Collects per-datafile I/O statistics from an Oracle database and reports six latency and
 * I/O-time measures for each file on every computeMeasures call. The constructor reads the
 * parameters and normalises them: user, password, SID, SSL trust store and cloud flag.
 * computeMeasures then builds the SSL connection settings and runs a version and Data Guard check
 * until that check succeeds. It skips pre-12c databases, pluggable databases and mounted standbys,
 * then queries v$datafile joined with v$iostat_file. Raw cumulative counters are kept in prevHash
 * between calls, so each measure is a difference from the previous sample; on the first sample
 * every file reports -5.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraDataFileIOTest extends GenericTest {
	private String oraSid = "";
	private String username = "";
	private String password = "";
	/**
	 * Stays -1 unless isPassive is set, in which case the constructor changes it to -5.
	 */
	int defValue = -1;
	/**
	 * Shared by all instances and filled once from EgTesterInfo; sync0 is the lock that guards
	 * that one-time fill.
	 */
	private static String fieldSep = new String("");
	private static String sync0 = new String("x");
	private String ddLine = "";
	/**
	 * Maps a datafile name to an ArrayList of eleven Doubles, in the order added in the query
	 * loop; it holds the previous sample used for differencing.
	 */
	private Hashtable prevHash = new Hashtable();
    private boolean isOracle12c = false;
    private boolean isCDB = false;
    private boolean isMultitenantDb = false; 
    /**
     * Throttles the informational log lines; one counter is shared by the version, pre-12c and PDB
     * messages.
     */
    private int msgLogCounter=0;
    private boolean isDataguardEnabled = false;
	/**
	 * Cleared only after version details with more than two entries come back, so the Data Guard
	 * and version lookups repeat on each call until then.
	 */
	private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud=false;
    private String isSSL="";
    private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Each instance has its own formatter, used by printOut for timestamps.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new Hashtable();
	   
    public OraDataFileIOTest(String argArray[]) {
		super(argArray);
		setMeasureCount(6);
		// Falls back to the "user" parameter when "username" is absent.
		this.username = getValueForParam("username");
		if (this.username == null) {
			this.username = getValueForParam("user");
		}
		this.password = getValueForParam("password");
		this.oraSid = getValueForParam("info");
		String strCloudHosted=getValueForParam("cloud_hosted");
		// Falls back to "oracle_sid" when "info" is absent; the fallback must run before the
		// NULL/none normalisation below.
		if (this.oraSid == null) {
			this.oraSid = getValueForParam("oracle_sid");
		}
		
		this.isSSL=getValueForParam("ssl");
		
		// Any of true, yes, T or Y (any case) turns SSL on; any other value, or a missing one,
		// leaves it off.
		if(isSSL!=null&&(isSSL.equalsIgnoreCase("true")||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y")))
			this.isSSLEnabled=true;
		else
			this.isSSLEnabled=false;
		
		trustStorePath = getValueForParam("truststore_path");
		// Missing, "NULL" and "none" all become an empty string, and computeMeasures treats that
		// as "not provided".
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
			trustStorePath = "";
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
			trustStoreType = "";
		
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
			trustStorePassword = "";
		else
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		
		if (this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")) {
			this.username = "";
		}
		if (this.password != null && !this.password.equalsIgnoreCase("NULL") && !this.password.equalsIgnoreCase("none")) {
			this.password = EgCrypt.decrypt(this.password);
		} else {
			this.password = "";
		}
		if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")) {
			this.oraSid = "";
		}
		// The cloud flag is trimmed first, so " yes " counts as true.
		if((strCloudHosted!=null) && (strCloudHosted.trim().equalsIgnoreCase("true") || strCloudHosted.trim().equalsIgnoreCase("yes") || strCloudHosted.trim().equalsIgnoreCase("y"))) {
			isOracleOnCloud=true;
		}
		// setSid is called only for databases not hosted in the cloud.
		if(!isOracleOnCloud) {
			setSid(this.oraSid);
		}
		// Register as a Dynamic agent test
		this.isNewDynamicInfoTest = true;
		// Double-checked so that only the first instance creates EgTesterInfo; the inner test
		// stops a second thread from repeating the fill after it waited on sync0.
		if (fieldSep.length() == 0) {
			synchronized (sync0) {
				if (fieldSep.length() == 0) {
					EgTesterInfo ti = new EgTesterInfo("agent");
					fieldSep = ti.getDDSeparator1();
				}
			}
		}
		if (isPassive) {
			this.defValue = -5;
		}
	}
	
	/**
	 * Writes one debug line to standard output, tagged with the current time, reportingName and
	 * entity.
	 */
	public void printOut(String msg){
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+ entity +" ] : [ DEBUG ] : >> "+msg);
	}
	
	public void computeMeasures(Hashtable measureTable) {
		if (this.isSSLEnabled) {
			printOut("SSL enabled");
			// The tcps URL and trust store entries are stored only when all three trust store
			// values are non-blank after trimming.
			if ((trustStorePath.trim().length()>0)&& (trustStoreType.trim().length()>0)&&(trustStorePassword.trim().length()>0)) {
				String protocol="tcps";
				String egTargetIp = this.targetHost;	
				String port = this.portNo;
				String sid = this.oraSid;
				
				// The SID is placed in SERVICE_NAME of a TCPS descriptor built from the target
				// host and port.
				String urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+egTargetIp+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+sid + ")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", this.trustStorePath);
				sslParametersHT.put("trustStoreType", this.trustStoreType);
				sslParametersHT.put("trustStorePassword", this.trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			} else {
				printOut("Please provide valid key store details");
			}
		} else {
			printOut("SSL is not enabled");
		}
		
 		if (isInitCheckNeeded) {
			if (isSSLEnabled) {
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, oraSid,username,password, debug, reportingName,sslParametersHT);
			} else 
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, this.targetHost, this.portNo, oraSid,username,password, debug, reportingName);
			ArrayList versionList = new ArrayList();
			// Index 0 holds the Integer major version, index 1 is "true" for a CDB, and index 2 is
			// "true" for a multitenant database; they are read only when at least three entries
			// exist.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName + ":" + oraSid);
			if (versionList != null && versionList.size() > 2) {
				int major_version = (Integer) versionList.get(0);
				if (((String) versionList.get(1)).equalsIgnoreCase("true"))
					isCDB = true;
				// For example, major version 19 sets isOracle12c, and a "true" at index 2 also
				// marks the database as multitenant.
				if (major_version >= 12) {
					isOracle12c = true;
					if(((String)versionList.get(2)).equalsIgnoreCase("true"))
				        isMultitenantDb = true;
				}
				isInitCheckNeeded = false;
			} else {
				// Logs on the first failure and then on every sixth call: the counter runs 0
				// (log), 1 to 5 (silent), then 6, which is above 5, so it logs again and resets.
				if(msgLogCounter > 5 || msgLogCounter == 0){
	        		logToErrorFile("INFO ", entity + " Couldn't able to find oracle version, versionList :" + versionList, "targetHost:"+targetHost+ " reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
	        		msgLogCounter = 0;
	        	}
	        	msgLogCounter++;
			}
	    } 
	    	// With Data Guard on, a missing or empty status ends the call with no measures.
	    	if(isDataguardEnabled) {
	    		Hashtable dgStatusHT = new Hashtable();
	    		if (isSSLEnabled) {
	    			dgStatusHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid,this.username, this.password,debug, this.reportingName, sslParametersHT);
				} else
					dgStatusHT = ConnectionManager.getDataGuardStatus(entity, this.targetHost, this.portNo, this.oraSid,this.username, this.password,debug, this.reportingName);
	    		if(dgStatusHT != null && dgStatusHT.size()!= 0) {
	    			ArrayList dgStatusList = (ArrayList) dgStatusHT.get(reportingName+":"+oraSid);
	    			if(dgStatusList != null && dgStatusList.size() > 0) {
	    				// The role is at index 2 and the state at index 3; a "PHYSICAL STANDBY"
	    				// that is "MOUNTED" is skipped, while one that is "OPEN" goes on to the
	    				// query.
	    				String instanceRole = (String) dgStatusList.get(2);
	    				String instanceState = (String) dgStatusList.get(3);
	    				// skip a mounted standby instance
	    				if(!instanceRole.equalsIgnoreCase("PRIMARY") && instanceState.equalsIgnoreCase("MOUNTED"))
	    					return;
	    			} else
	    				return;
				} else
	    			return;
	    	}
	    	Statement st = null;
			Connection conn = null;
			ResultSet rs =null;
			
			String qry="";
			double largeRdReqs 	= 0;
			double smallRdReqs 	= 0;
			double largeRdTime 	= 0;
			double smallRdTime 	= 0;
			double largeWtReqs 	= 0;
			double smallWtReqs 	= 0;
			double largeWriteServiceTime = 0;
			double smallWriteServiceTime = 0;
			double smallSyncReadLatency  = 0;
			double totalIOSeconds = 0;
			double smallSyncReadRequests = 0;
			
			ArrayList rsArr = new ArrayList();
			Hashtable fileNameIOHT = new Hashtable();
			
			// The threshold here is 3, so these messages appear on every fourth call rather than
			// every sixth.
			if(!isOracle12c){
				if(msgLogCounter > 3 || msgLogCounter == 0){
					logToErrorFile("INFO :"," OraDataFileIOTest support from Oracle12C onwards ","targetHost:"+targetHost+ "  reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
    	    	return;
			}
			
			// A multitenant database that is not the CDB root is a PDB, and per-file I/O is not
			// collected for it.
			if(isMultitenantDb && isCDB == false){
				if(msgLogCounter > 3 || msgLogCounter == 0){
					logToErrorFile("INFO", "OraDataFileIOTest doesnot run for PDB : ","targetHost:"+targetHost+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
    	    	return;
			}
	    	// Sums the v$iostat_file rows for each datafile, excluding filetype_id 6;
	    	// total_io_seconds adds the four service times, divides by 1000 and rounds to two
	    	// decimals.
	    	qry = "select file#,name,filetype_name,large_read_reqs,small_read_reqs,"
	    			+"large_read_servicetime,small_read_servicetime,"
	    			+"large_write_reqs,small_write_reqs,large_write_servicetime,small_write_servicetime,"
	    			+"small_sync_read_latency,round((  small_read_servicetime+large_read_servicetime"
	    			+" + small_write_servicetime + large_write_servicetime)/ 1000, 2)  total_io_seconds,"
	    			+"small_sync_read_reqs "
	    			+"from (select a.file#, a.name,filetype_name, sum(b.large_read_reqs) large_read_reqs,"
	    			+"sum(b.large_read_servicetime) large_read_servicetime,sum(large_write_reqs) large_write_reqs,"
	    			+"sum(large_write_servicetime) large_write_servicetime,sum(small_read_reqs) small_read_reqs,"
	    			+"sum(small_read_servicetime) small_read_servicetime,sum(small_sync_read_latency) small_sync_read_latency,"
	    			+"sum(small_sync_read_reqs) small_sync_read_reqs,sum(small_write_reqs) small_write_reqs,"
	    			+"sum(small_write_servicetime) small_write_servicetime,sum(retries_on_error) retries_on_error "
	    			+"from v$datafile a, v$iostat_file b where   a.file#=b.file_no and filetype_id <> 6 "
	    			+"group by a.file#,a.name,filetype_name)";

			// A connection exception prints the stack trace and ends the call, with no measures
			// and no error-file entry.
			try {
				if (this.isSSLEnabled) {
					conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid,this.username, this.password,debug,sslParametersHT);
				} else
					conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid,this.username, this.password,debug);
			} catch (Exception q) {
				q.printStackTrace();
				return;
			}
			if (conn == null) {
				logToErrorFile("Error  :", entity, "Connection is null targetHost:"+targetHost+ " reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid);
				System.out.println("Connection is null in OraDataFileIOTest:"+this.targetHost);
				return;
			}
			// If the statement can't be created, the connection is closed here, because the
			// finally block below doesn't cover this path.
			try {
				st = conn.createStatement();
		    } catch (Exception e) {
	    		logToErrorFile("Error :", "OraDataFileIOTest Failed to Create Statement"+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid, e.toString());
		    	e.printStackTrace();
		    	closeConn(conn);
		    	return;
		    }
			try {
				rs = st.executeQuery(qry);
				while(rs.next()){
					ArrayList rws = new ArrayList();
					// Column 3 (filetype_name) is not read; the result columns map in order to
					// indexes 0 to 10 of rws.
					String fileName = rs.getString(2);
					largeRdReqs 	= rs.getDouble(4); 
					smallRdReqs 	= rs.getDouble(5); 
					largeRdTime 	= rs.getDouble(6); 
					smallRdTime 	= rs.getDouble(7);  
					largeWtReqs 	= rs.getDouble(8); 
					smallWtReqs 	= rs.getDouble(9);  
					largeWriteServiceTime = rs.getDouble(10); 
					smallWriteServiceTime = rs.getDouble(11);  
					smallSyncReadLatency  = rs.getDouble(12); 
					totalIOSeconds = rs.getDouble(13); 
					smallSyncReadRequests = rs.getDouble(14); 
					
					rws.add(new Double(largeRdReqs));
					rws.add(new Double(smallRdReqs));
					rws.add(new Double(largeRdTime));
					rws.add(new Double(smallRdTime));
					rws.add(new Double(largeWtReqs));
					rws.add(new Double(smallWtReqs));
					rws.add(new Double(largeWriteServiceTime));
					rws.add(new Double(smallWriteServiceTime));
					rws.add(new Double(smallSyncReadLatency));
					rws.add(new Double(totalIOSeconds));
					rws.add(new Double(smallSyncReadRequests));
					
					// Rows are keyed by file name, so a later row with the same name replaces an
					// earlier one.
					fileNameIOHT.put(fileName,rws);
				}
				// Closed as soon as reading ends; the finally block closes them again and also
				// covers the exception path.
				closeRs(rs);
				closeStmt(st);
				closeConn(conn);
				
				if(fileNameIOHT != null && fileNameIOHT.size() > 0) {
					Enumeration fileNameIOEE = fileNameIOHT.keys();
					String fName = "";
					while(fileNameIOEE.hasMoreElements()) {
						fName = (String) fileNameIOEE.nextElement();
						ArrayList rws = (ArrayList) fileNameIOHT.get(fName);
						// An empty prevHash means this is the first sample, and every file gets
						// the six -5 values in the else branch below.
						if(this.prevHash != null && this.prevHash.size() > 0) {
							ArrayList oldRws = (ArrayList)this.prevHash.get(fName); 
							// A file missing from the previous sample gets no measure this time;
							// it is differenced from the next call onward.
							if (oldRws == null) {
								continue;
							}
							largeRdReqs 	= (Double)rws.get(0);
							smallRdReqs 	= (Double)rws.get(1);
							largeRdTime 	= (Double)rws.get(2);
							smallRdTime 	= (Double)rws.get(3); 
							largeWtReqs 	= (Double)rws.get(4);
							smallWtReqs 	= (Double)rws.get(5); 
							largeWriteServiceTime = (Double)rws.get(6);
							smallWriteServiceTime = (Double)rws.get(7); 
							smallSyncReadLatency  = (Double)rws.get(8);
							totalIOSeconds = (Double)rws.get(9);
							smallSyncReadRequests = (Double)rws.get(10);
							
							double prevlargeRdReqs 	= (Double)oldRws.get(0);
							double prevsmallRdReqs 	= (Double)oldRws.get(1);					
							double prevlargeRdTime 	= (Double)oldRws.get(2);
							double prevsmallRdTime 	= (Double)oldRws.get(3);
							double prevlargeWtReqs 	= (Double)oldRws.get(4);
							double prevsmallWtReqs 	= (Double)oldRws.get(5);
							double prevlargeWriteServiceTime = (Double)oldRws.get(6);
							double prevsmallWriteServiceTime = (Double)oldRws.get(7);
							double prevsmallSyncReadLatency  = (Double)oldRws.get(8);
							double prevtotalIOSeconds = (Double)oldRws.get(9);
							double prevsmallSyncReadRequests = (Double)oldRws.get(10);
							
							
							// Each counter becomes the change since the last sample, or -5 when it
							// went down.
							double largeRdReqsDiff = getDiffValue(largeRdReqs,prevlargeRdReqs);
							double smallRdReqsDiff = getDiffValue(smallRdReqs,prevsmallRdReqs);
							double largeRdTimeDiff = getDiffValue(largeRdTime,prevlargeRdTime);
							double smallRdTimeDiff = getDiffValue(smallRdTime,prevsmallRdTime);
							double largeWtReqsDiff = getDiffValue(largeWtReqs,prevlargeWtReqs);
							double smallWtReqsDiff = getDiffValue(smallWtReqs,prevsmallWtReqs);
							double largeWriteServiceTimeDiff = getDiffValue(largeWriteServiceTime,prevlargeWriteServiceTime);
							double smallWriteServiceTimeDiff = getDiffValue(smallWriteServiceTime,prevsmallWriteServiceTime);
							double smallSyncReadLatencyDiff = getDiffValue(smallSyncReadLatency,prevsmallSyncReadLatency);
							double totalIOSecondsDiff = getDiffValue(totalIOSeconds,prevtotalIOSeconds);
							double smallSyncReadRequestsDiff = getDiffValue(smallSyncReadRequests,prevsmallSyncReadRequests);
							
							// Turns total latency into latency per request: a latency change of
							// 5000 over 100 requests gives 50.
							if(smallSyncReadRequestsDiff > 0)
								smallSyncReadLatencyDiff = smallSyncReadLatencyDiff/ smallSyncReadRequestsDiff;
							
							// Catches a -5 marker that was divided by a positive request count,
							// for example -5/100 = -0.05, and restores it to -5.
							if (smallSyncReadLatencyDiff < 0) {
							    	  smallSyncReadLatencyDiff = -5;
							}
								
							//convert latency in seconds
							if(largeRdTimeDiff > 0)
								largeRdTimeDiff = largeRdTimeDiff/1000;
				    
							if(smallRdTimeDiff > 0)
								smallRdTimeDiff = smallRdTimeDiff/1000;
				    
							if(largeWriteServiceTimeDiff > 0)
								largeWriteServiceTimeDiff = largeWriteServiceTimeDiff/1000;
				    
							if(smallWriteServiceTimeDiff > 0)
								smallWriteServiceTimeDiff = smallWriteServiceTimeDiff/1000;
				    
							// The raw counts are kept because the request changes are replaced by
							// rates below, and the per-request times must divide by the counts,
							// not by the rates.
							double largeRdReqsCount = largeRdReqsDiff;
							double smallRdReqsCount = smallRdReqsDiff;
							if(largeRdReqsDiff >= 0 && largeRdTimeDiff > 0)
								largeRdReqsDiff	= largeRdReqsDiff/largeRdTimeDiff;
				    
							if(smallRdReqsDiff >= 0 && smallRdTimeDiff > 0)
								smallRdReqsDiff	= smallRdReqsDiff/smallRdTimeDiff;
				    
							// For example, a read time change of 2000 becomes 2 after the /1000
							// step, and over 400 requests it gives 0.005 per request.
							if(largeRdTimeDiff >= 0 && largeRdReqsCount > 0)
								largeRdTimeDiff = largeRdTimeDiff/largeRdReqsCount;
				    
							if(smallRdTimeDiff >= 0 && smallRdReqsCount > 0)
								smallRdTimeDiff = smallRdTimeDiff/smallRdReqsCount;

							double largeWtReqsCount = largeWtReqsDiff;
							double smallWtReqsCount = smallWtReqsDiff;
							if(largeWtReqsDiff >= 0 && largeWriteServiceTimeDiff > 0)
								largeWtReqsDiff	= largeWtReqsDiff/largeWriteServiceTimeDiff;
				    
							if(smallWtReqsDiff >= 0 && smallWriteServiceTimeDiff > 0)
								smallWtReqsDiff	= smallWtReqsDiff/smallWriteServiceTimeDiff;

							if(largeWriteServiceTimeDiff >= 0 && largeWtReqsCount > 0)
								largeWriteServiceTimeDiff = largeWriteServiceTimeDiff/largeWtReqsCount;
				    
							if(smallWriteServiceTimeDiff >= 0 && smallWtReqsCount > 0)
								smallWriteServiceTimeDiff = smallWriteServiceTimeDiff/smallWtReqsCount;
				    
							// Six values, matching setMeasureCount(6): large read, small read,
							// large write and small write time per request, sync read latency per
							// request, and the change in total I/O seconds.
							ArrayList rets = new ArrayList();
							rets.add(new Double(largeRdTimeDiff));
							rets.add(new Double(smallRdTimeDiff));
							rets.add(new Double(largeWriteServiceTimeDiff));
							rets.add(new Double(smallWriteServiceTimeDiff));
							rets.add(new Double(smallSyncReadLatencyDiff));
							rets.add(new Double(totalIOSecondsDiff));
							
							addNewMeasure(fName, rets);
						}else{
							ArrayList list = new ArrayList();
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							list.add(new Double(-5.0));
							addNewMeasure(fName, list);
						} 
					}
					// The baseline is replaced only when the query returned at least one row, so
					// an empty result keeps the older sample; the clone copies the map, not the
					// lists.
					this.prevHash = (Hashtable)fileNameIOHT.clone();
				}
			}catch(Exception e){
				e.printStackTrace();
				System.out.println("Exception Occured in OraDataFileIOTest.computeMeasures():"+e.toString());
				logToErrorFile("Error  :", entity + " ComputeMeasures() exception while uploading"+" reportingName :"+reportingName +" Port :"+portNo+" SID :"+oraSid, e.toString());
				return ;
			} finally {
				closeRs(rs);
				closeStmt(st);
				closeConn(conn);
			}
	}
    /**
     * Exceptions from close are ignored silently here, while the statement and connection helpers
     * print them.
     */
    private void closeRs(ResultSet rs) {
    	if (rs != null) {
			try {
				rs.close();
				rs = null;
			} catch (Exception ign) {
			}
		}	
    }
    
    private void closeStmt(Statement st) {
    	if (st != null) {
			try {
				st.close();
				st = null;
			}catch (Exception s) {
				s.printStackTrace();
			}catch (Throwable t){
				t.printStackTrace();
			}
		}
    }
    
    private void closeConn(Connection conn) {
    	if (conn != null) {
			try {
				conn.close();
				conn = null;
			}catch (Exception cex) {
				cex.printStackTrace();
			}catch (Throwable t){
				t.printStackTrace();
			}	
		}
    }
    
    /**
     * Returns 0 for null, empty, "none" or text that won't parse; for example "12.5" gives 12.5
     * and "abc" gives 0.
     */
    private double getDoubleValue(String value) {
		double tempDoubleVal = 0;
		if (value != null && value.length() != 0 && !value.equalsIgnoreCase("none")){
			try {
				tempDoubleVal = Double.parseDouble(value);
			} catch (Exception exp) {
				tempDoubleVal = 0;
			}
		}else{
			tempDoubleVal = 0;
		}
		return tempDoubleVal;
	}
    /**
     * Returns the increase between samples, or -5 when the counter went down: (150, 100) gives 50,
     * and (90, 100) gives -5.
     */
    private double getDiffValue(double newValue,double oldValue){
    	double retValue = -5.0;
		if (newValue >= oldValue) {
			retValue = newValue - oldValue;
			if (retValue < 0) {
				retValue = -5;
			}
		}
		return retValue;
}
    
    /**
     * Runs a single collection with the command-line arguments as parameters; with no earlier
     * sample, it reports -5 for every file that is measured.
     */
    public static void main(String argArray[]){
		OraDataFileIOTest obj1 = new OraDataFileIOTest(argArray);
		Hashtable measures = new Hashtable();
		obj1.computeMeasures(measures);
	}
}
