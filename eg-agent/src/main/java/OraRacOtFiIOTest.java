/*
 * Collects cumulative I/O counters per cluster instance and file type from an Oracle cluster,
 * turns the change between two polls into per-request service times and latency figures, and
 * reports one six-value list per instance/file-type key through addNewMeasure. The constructor
 * reads and normalises connection and truststore parameters once. Each computeMeasures call
 * optionally builds TCPS settings, opens a connection, runs one aggregate query, then compares
 * each row with the snapshot kept in prevHash from the previous call. Because results are deltas,
 * the first call with data only reports -5 placeholders and later calls report real values.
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

public class OraRacOtFiIOTest extends GenericTest
  {
  private String oraSid = "";
  private String userName = "";
  private String userPasswd = "";
  /**
   * Starts true and is cleared in the constructor when no usable service name is given; it picks
   * SERVICE_NAME over SID in the TCPS URL and is passed on to ConnectionManager.
   */
  private boolean service = true;
  private String serviceName = "";
  /**
   * Set to -5 instead of -1 when the inherited isPassive flag is on.
   */
  int defValue = -1;
  /**
   * Static, so every instance in the process shares one separator; sync0 is the shared lock used
   * to fill it once.
   */
  private static String fieldSep = new String("");
  private static String sync0 = new String("x");
  /**
   * Holds the raw cumulative value lists from the last poll that returned rows, keyed like measure
   * ("DB0<inst_id>/<filetype_name>").
   */
  private Hashtable prevHash = new Hashtable();
  
  // ssl settings
  private String isSSL = "";
  private String trustStorePath = "";
  private String trustStoreType = "";
  private String trustStorePassword = "";
  private boolean isSSLEnabled = false;
  
  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
  /**
   * Kept across calls and filled only when SSL is on and all three truststore values are
   * non-blank; otherwise it keeps its earlier contents, empty on the first call.
   */
  private Hashtable sslParametersHT = new Hashtable();
  
  public OraRacOtFiIOTest(String args[])
    {
      super(args);
      needAgentlessDD = true;
      // Each parameter falls back to a second name ("user", "sid") when the first is absent.
      oraSid = getValueForParam("orasid");
      userName = getValueForParam("username");
      if(userName == null)
      	userName = getValueForParam("user");
      userPasswd = getValueForParam("password");
      serviceName = getValueForParam("servicename");
      String temp = getValueForParam("debug");
      // When "debug" is present but is neither true nor yes, debug keeps the value set by the
      // superclass.
      if(temp == null) {
      	debug = false;
      }
      if(temp != null && ((temp.equalsIgnoreCase("true")) || (temp.equalsIgnoreCase("yes")))) {
      	debug=true;
      }
      if(oraSid == null)
      	oraSid = getValueForParam("sid");
      // Absent, "NULL", "none" and empty values all become "" so later code never sees null.
      if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || (userName.length() == 0))
      	userName = "";
      if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)
     		oraSid = "";
      // Only a real value is passed to EgCrypt.decrypt; the placeholders leave an empty password.
      if(userPasswd != null && (!userPasswd.equalsIgnoreCase("NULL")) && (!userPasswd.equalsIgnoreCase("none")) && (userPasswd.length() !=0))
				userPasswd = EgCrypt.decrypt(userPasswd);
			 else
				userPasswd = "";
		
      // Without a service name the connection is made by SID.
      if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || (serviceName.length() == 0))
				service = false;
			// ssl settings
			isSSL = getValueForParam("ssl");
			// true, yes, T and Y, in any case, turn TCPS on; anything else, including absence,
			// leaves it off.
			if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
				isSSLEnabled = true;
			} else {
				isSSLEnabled = false;
			}
			
			trustStorePath = getValueForParam("truststore_path");
			if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
				trustStorePath = "";
			} 
			
			trustStoreType = getValueForParam("truststore_type");
			if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
				trustStoreType = "";
			}
			
			trustStorePassword = getValueForParam("truststore_password");
			if(trustStorePassword != null && (!trustStorePassword.equalsIgnoreCase("NULL")) && (!trustStorePassword.equalsIgnoreCase("none"))) {
				trustStorePassword = EgCrypt.decrypt(trustStorePassword);
			} else {
				trustStorePassword = "";
			}	   	
			// Double-checked under sync0 so only the first constructed instance asks EgTesterInfo
			// for the separator, even when several are built at once.
			if(fieldSep.length() == 0)
      {
      	synchronized (sync0)
        {
      		if(fieldSep.length() == 0)
      			fieldSep = new EgTesterInfo("agent").getDDSeparator1();
        } 
      }
      if (isPassive)
        defValue = -5;
    }
  
  public void computeMeasures(Hashtable measureTable)
    {
			// ssl connection parameters
			if(isSSLEnabled) {
				printOut("SSL enabled");
				// All three truststore values must be non-blank for the TCPS settings to be
				// stored.
				if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
					String urlWithSSL = "";
					String protocolName = "tcps";
					String myhost = targetHost;
					String portNoWithoutSSL = portNo;
					String tempServiceName = "";
					String tempSID = "";
					// The TCPS descriptor reuses the normal port and names the database by service
					// name when one was given, else by SID.
					if(service) {
						tempServiceName = serviceName;
						urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolName+")(HOST="+myhost+")(PORT="+portNoWithoutSSL+"))(CONNECT_DATA=(SERVICE_NAME="+tempServiceName+")))";
					} else {
						tempSID = oraSid;
						urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocolName+")(HOST="+myhost+")(PORT="+portNoWithoutSSL+"))(CONNECT_DATA=(SID="+tempSID+")))";
					}	
					sslParametersHT.put("isSSLEnabled",  "True"); 
					sslParametersHT.put("urlWithSSL",  urlWithSSL); 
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
			Connection con = null;
      Statement stmt = null;
      ResultSet rs = null;
    	String SERVER = "";
    	String PORT = "";
			String INSTANCE_NAME = "";
			double current_SMALL_READ_REQS = 0.0;
			double current_LARGE_READ_REQS = 0.0;
			double current_SMALL_READ_SERVICETIME = 0.0;
			double current_LARGE_READ_SERVICETIME = 0.0;
			double current_SMALL_WRITE_REQS = 0.0;
			double current_LARGE_WRITE_REQS = 0.0;
			double current_SMALL_WRITE_SERVICETIME = 0.0;
			double current_LARGE_WRITE_SERVICETIME = 0.0;
			double current_small_sync_read_REQS = 0.0;
			double current_SMALL_READ_LATENCY = 0.0;
			double TOTAL_IO_SECONDS = 0.0;
			ArrayList valueArray = new ArrayList();
			Hashtable measure = new Hashtable();
			// Sums each counter per instance and file type from gv$iostat_file, skipping file type
			// ids 6 and 2. Column 1 is "DB0" plus the instance id, column 13 is the four
			// service-time sums divided by 1000 and rounded to two places, and column 14 repeats
			// small_sync_read_reqs.
			String query = "select 'DB0'||inst_id db, filetype_name,large_read_reqs,small_read_reqs,large_read_servicetime,small_read_servicetime,large_write_reqs,small_write_reqs,"
				+" large_write_servicetime,small_write_servicetime,small_sync_read_reqs,small_sync_read_latency"
				+" ,round(( "
				+" small_read_servicetime+large_read_servicetime +"
				+" small_write_servicetime + large_write_servicetime)/ 1000, 2)  total_io_seconds"
				+",small_sync_read_reqs"
				+" from ("
				+"select inst_id ,filetype_name,sum(large_read_reqs) large_read_reqs,"
				+"sum(large_read_servicetime) large_read_servicetime,sum(large_write_reqs) large_write_reqs,"
				+"sum(large_write_servicetime) large_write_servicetime,sum(small_read_reqs) small_read_reqs,"
				+"sum(small_read_servicetime) small_read_servicetime,"
				+"sum(small_sync_read_latency) small_sync_read_latency,sum(small_sync_read_reqs) small_sync_read_reqs,"
				+"sum(small_write_reqs) small_write_reqs,sum(small_write_servicetime) small_write_servicetime,"
				+"sum(retries_on_error) retries_on_error  from gv$iostat_file  where filetype_id not in(6,2)"
				+" group by inst_id,filetype_name)";
        try
        	{
            // The SSL overload is chosen by isSSLEnabled alone, so it also receives
            // sslParametersHT when the truststore check failed.
            if(isSSLEnabled) {
            	con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug, sslParametersHT);
            } else {
             	con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, userName, userPasswd, debug);
            }
            // A null connection is logged and ends the cycle with no measures reported and
            // prevHash left unchanged.
            if (con == null)
            	{
            	printOut("Connection :false");
            	logToErrorFile("ERROR", entity, "Oracle connection  is null for host "+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
            	return;
            	}
            
            try
            {
							printOut("Connection :true");
							stmt = con.createStatement();
							printOut("create Statement :true");
            }
            catch (Exception e)
            {
            	printOut("create Statement :false");
            	logToErrorFile("Error :", "OraRacOtFiIOTest_ex Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString() );
            	e.printStackTrace();
							// The statement could not be created, so the connection is closed
							// here; the finally block then closes it again, which JDBC treats as a
							// no-op.
							closeConn(con);
							return;
            }
            rs = stmt.executeQuery(query);
            	 
            printOut("result set :true");
            // GROUP BY makes each server/file-type key unique, so each row adds one entry to
            // measure.
            while(rs.next())
            	{
              // A new list is needed per row because the previous list is already stored in
              // measure.
              valueArray = new ArrayList();
              SERVER = rs.getString(1);
              INSTANCE_NAME = rs.getString(2);
              current_LARGE_READ_REQS = rs.getDouble(3);
              current_SMALL_READ_REQS = rs.getDouble(4);
              current_LARGE_READ_SERVICETIME = rs.getDouble(5);
              current_SMALL_READ_SERVICETIME = rs.getDouble(6);
              current_LARGE_WRITE_REQS = rs.getDouble(7);
              current_SMALL_WRITE_REQS = rs.getDouble(8);
              current_LARGE_WRITE_SERVICETIME = rs.getDouble(9);
              current_SMALL_WRITE_SERVICETIME = rs.getDouble(10);
              // Column 11 is skipped; the sync read request count is taken from its duplicate in
              // column 14.
              current_SMALL_READ_LATENCY = rs.getDouble(12);
              TOTAL_IO_SECONDS = rs.getDouble(13);
              current_small_sync_read_REQS = rs.getDouble(14);
              valueArray.add(new Double(current_LARGE_READ_REQS)); 
              valueArray.add(new Double(current_SMALL_READ_REQS)); 
              valueArray.add(new Double(current_LARGE_READ_SERVICETIME)); 
              valueArray.add(new Double(current_SMALL_READ_SERVICETIME)); 
              valueArray.add(new Double(current_LARGE_WRITE_REQS)); 
              valueArray.add(new Double(current_SMALL_WRITE_REQS)); 
              valueArray.add(new Double(current_LARGE_WRITE_SERVICETIME)); 
              valueArray.add(new Double(current_SMALL_WRITE_SERVICETIME)); 
              valueArray.add(new Double(current_SMALL_READ_LATENCY));
              valueArray.add(new Double(TOTAL_IO_SECONDS));
              valueArray.add(new Double(current_small_sync_read_REQS));
              measure.put(SERVER+"/"+INSTANCE_NAME, valueArray);
              printOut("Collected measure :"+measure);  
            	}
            // Database objects are released before the delta processing; the finally block repeats
            // the closes harmlessly.
            closeRs(rs);
            closeStmt(stmt); 
            closeConn(con);
          //----- process the measures for each instance/file type and report them
            ArrayList prevList = new ArrayList();
						if( measure != null && measure.size() > 0)
              {
								Enumeration itr = measure.keys();
								while(itr.hasMoreElements())
                  {
									String key = (String) itr.nextElement();
									valueArray =(ArrayList) measure.get(key);
									// A non-empty prevHash means a baseline exists; otherwise
									// every key gets placeholder values below.
									if(prevHash != null && prevHash.size() > 0)
                    {
										prevList = (ArrayList)prevHash.get(key);
										// A key absent from the last snapshot, such as a new
										// instance, is skipped this cycle and gets no report.
										if(prevList == null)
											continue;
										double current_LR_REQS = ((Double)valueArray.get(0)).doubleValue();
										double current_SR_REQS = ((Double)valueArray.get(1)).doubleValue();
										double current_LR_SRVCTM = ((Double)valueArray.get(2)).doubleValue();
										double current_SR_SRVCTM = ((Double)valueArray.get(3)).doubleValue();
										double current_LW_REQS = ((Double)valueArray.get(4)).doubleValue();
										double current_SW_REQS = ((Double)valueArray.get(5)).doubleValue();
										double current_LW_SRVCTM = ((Double)valueArray.get(6)).doubleValue();
										double current_SW_SRVCTM = ((Double)valueArray.get(7)).doubleValue();
										double current_SYNC_LATENCY = ((Double)valueArray.get(8)).doubleValue();
										double current_TOTAL_IO_SECONDS = ((Double)valueArray.get(9)).doubleValue();
										double current_SSR_REQS = ((Double)valueArray.get(10)).doubleValue();
										
										double previous_LR_REQS = ((Double)prevList.get(0)).doubleValue();
										double previous_SR_REQS = ((Double)prevList.get(1)).doubleValue();
										double previous_LR_SRVCTM = ((Double)prevList.get(2)).doubleValue();
										double previous_SR_SRVCTM = ((Double)prevList.get(3)).doubleValue();
										double previous_LW_REQS = ((Double)prevList.get(4)).doubleValue();
										double previous_SW_REQS = ((Double)prevList.get(5)).doubleValue();
										double previous_LW_SRVCTM = ((Double)prevList.get(6)).doubleValue();
										double previous_SW_SRVCTM = ((Double)prevList.get(7)).doubleValue();
										double previous_SYNC_LATENCY = ((Double)prevList.get(8)).doubleValue();
										double previous_TOTAL_IO_SECONDS = ((Double)prevList.get(9)).doubleValue();
										double previous_SSR_REQS = ((Double)prevList.get(10)).doubleValue();
										
										// Each delta is current minus previous, or -5 when a
										// counter went down, for example after an instance
										// restart.
										double current_LR_REQS_PS = getDiffValue(current_LR_REQS,previous_LR_REQS);
										double current_SR_REQS_PS = getDiffValue(current_SR_REQS,previous_SR_REQS);
										double current_LR_SRVC_TM = getDiffValue(current_LR_SRVCTM,previous_LR_SRVCTM);
										double current_SR_SRVC_TM = getDiffValue(current_SR_SRVCTM,previous_SR_SRVCTM);
										double current_LW_REQS_PS = getDiffValue(current_LW_REQS,previous_LW_REQS);
										double current_SW_REQS_PS = getDiffValue(current_SW_REQS,previous_SW_REQS);
										double current_LW_SRVC_TM = getDiffValue(current_LW_SRVCTM,previous_LW_SRVCTM);
										double current_SW_SRVC_TM = getDiffValue(current_SW_SRVCTM,previous_SW_SRVCTM);
										double AvdSyncLatency = getDiffValue(current_SYNC_LATENCY , previous_SYNC_LATENCY);
										double totalDiskSvcTimeMS = getDiffValue(current_TOTAL_IO_SECONDS, previous_TOTAL_IO_SECONDS);
										double syncReadReqs = getDiffValue(current_SSR_REQS, previous_SSR_REQS);
										
										// average latency per synchronous small read
										if(syncReadReqs > 0)
											{
													// The summed latency delta becomes a per-request
													// figure; with 0 or -5 sync read requests it stays
													// undivided.
													AvdSyncLatency =AvdSyncLatency/syncReadReqs;
											} 
										// Any negative result, for example -5/10 = -0.5, is
										// normalised back to -5.
										if(AvdSyncLatency < 0)
											AvdSyncLatency = -5;
										
										// scale the service times down by 1000
										if(current_LR_SRVC_TM > 0)
											current_LR_SRVC_TM = (current_LR_SRVC_TM/1000);
										// The >0 tests leave zero and -5 deltas unscaled, so a -5
										// still marks a counter that went backwards.
										if(current_SR_SRVC_TM > 0)
											current_SR_SRVC_TM = (current_SR_SRVC_TM/1000);
										if(current_LW_SRVC_TM > 0)
											current_LW_SRVC_TM = (current_LW_SRVC_TM/1000);
										if(current_SW_SRVC_TM > 0)
											current_SW_SRVC_TM = (current_SW_SRVC_TM/1000);
										
										// These steps run in order. For example, a request delta
										// of 500 and a service time delta of 2000 scale to 2, the
										// request value becomes 500/2 = 250, and the time becomes
										// 2/500 = 0.004, divided by the raw request delta.
										if(current_LR_REQS_PS >=0 && current_LR_SRVC_TM>0)
											{
												current_LR_REQS_PS=current_LR_REQS_PS/current_LR_SRVC_TM ;
											}
										if(current_SR_REQS_PS >=0 && current_SR_SRVC_TM>0)
											{
												current_SR_REQS_PS=current_SR_REQS_PS/current_SR_SRVC_TM ;
											}
										if(current_LR_SRVC_TM >=0 && current_LR_REQS_PS>0)
											{
												current_LR_SRVC_TM=current_LR_SRVC_TM/getDiffValue(current_LR_REQS,previous_LR_REQS) ;
											}
										if(current_SR_REQS_PS >0 && current_SR_SRVC_TM>=0)
											{
												current_SR_SRVC_TM=current_SR_SRVC_TM/getDiffValue(current_SR_REQS,previous_SR_REQS) ;
											}
										if(current_LW_REQS_PS >=0 && current_LW_SRVC_TM>0)
											{
												current_LW_REQS_PS=current_LW_REQS_PS/current_LW_SRVC_TM ;
											}
										if(current_SW_REQS_PS >=0 && current_SW_SRVC_TM>0)
											{
												current_SW_REQS_PS=current_SW_REQS_PS/current_SW_SRVC_TM ;
											}
										if(current_LW_SRVC_TM >=0 && current_LW_REQS_PS>0)
											{
												current_LW_SRVC_TM=current_LW_SRVC_TM/getDiffValue(current_LW_REQS,previous_LW_REQS) ;
											}
										if(current_SW_REQS_PS >0 && current_SW_SRVC_TM>=0)
											{
												current_SW_SRVC_TM=current_SW_SRVC_TM/getDiffValue(current_SW_REQS,previous_SW_REQS) ;
											}
                 
													// Report order is large read, small read, large
													// write and small write time per request, then sync
													// read latency and the total service-time delta from
													// column 13. The request rates are only used by the
													// tests above.
													ArrayList arrList = new ArrayList();
													arrList.add(new Double(current_LR_SRVC_TM)); 
													arrList.add(new Double(current_SR_SRVC_TM)); 
													arrList.add(new Double(current_LW_SRVC_TM)); 
													arrList.add(new Double(current_SW_SRVC_TM)); 
													arrList.add(new Double(AvdSyncLatency));
													arrList.add(new Double(totalDiskSvcTimeMS));
													
													printOut("info :"+key+" measure :"+arrList);
													this.addNewMeasure(key, arrList);
                      
										
                    } //if(prevHash != null && prevHash.size() > 0)
										else
                    {
									 	  ArrayList arrList = new ArrayList();
											
											// Six -5 values match the size and order of the list
											// reported when a baseline exists.
											arrList.add(new Double(-5));
											arrList.add(new Double(-5));
											arrList.add(new Double(-5));
											arrList.add(new Double(-5));
											arrList.add(new Double(-5));
											arrList.add(new Double(-5));
											printOut("info :"+key+" measure :"+arrList);
											this.addNewMeasure(key, arrList);

										}

                    }	//while(itr.hasMoreElements())
									// The baseline is replaced only when the query returned rows,
									// so an empty poll keeps the older snapshot for the next
									// comparison.
									prevHash = (Hashtable)measure.clone();
              } //if( measure != null && measure.size() > 0)

        	} //(try)
        catch(Exception e)
        {
        	// Query or processing errors are logged and the cycle ends; prevHash is not updated,
        	// so the next call compares with the older snapshot.
        	e.printStackTrace(); 
        	printOut("Exception Occured in OraRacOtFiIOTest_ex.computeMeasures():" + e.toString());
        	logToErrorFile("Error  :", this.entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid, e.toString());  
        	return;
        }
        finally
        {
        	// Runs after every return path as well, including the null-connection return where all
        	// three are still null and each helper skips them.
        	closeRs(rs);
        	closeStmt(stmt);
        	closeConn(con);
        }
    } //computeMeasures()
  
  /**
   * Close errors are ignored here. Setting rs to null only clears the parameter, so the caller
   * still holds the closed object.
   */
  private void closeRs(ResultSet rs)
    {
      if (rs != null) 
        {
          try 
            {
              rs.close();
              rs = null;
            } 
          catch (Exception e)
            {
            }
        }
    }

  /**
   * Unlike closeRs, failures are printed, and Throwable is caught too so a close error never
   * leaves computeMeasures.
   */
  private void closeStmt(Statement stmt)
    {
      if (stmt != null) 
        {
          try 
            {
              stmt.close();
              stmt = null;
            } 
          catch (Exception e) 
            {
              e.printStackTrace();
            } 
          catch(Throwable th) {
          	th.printStackTrace();
          }
        }
    }
  /**
   * Same pattern as closeStmt; closing an already-closed JDBC connection again is a no-op.
   */
  private void closeConn(Connection con)
    {
      if (con != null) 
        {
          try 
            {
              con.close();
              con = null;
            } 
          catch (Exception e) 
            {
              e.printStackTrace();
            } 
          catch(Throwable th) {
          	th.printStackTrace();
          }
        }
    }
  /**
   * Returns 0.0 for null, empty, "none" or unparsable text and the parsed number otherwise, for
   * example "3.5" gives 3.5.
   */
  private double getDoubleValue(String i_STR)
    {
      double tot_v = 0.0;
      double double_value = 0.0;
      try 
        {
          if((i_STR == null) || (i_STR.length() == 0) || (i_STR.equalsIgnoreCase("none")))
              return 0.0;
          else
              double_value=Double.parseDouble(i_STR);
          tot_v=tot_v + double_value;
          return double_value;
        }
      catch(Exception e) 
        {
          double_value=0.0;
          return 0.0;
        }
    }
  /**
   * Counters are cumulative, so a drop yields the -5 marker instead of a negative delta: (120,
   * 100) gives 20, (90, 100) gives -5 and (100, 100) gives 0.
   */
  private double getDiffValue(double currentValue, double prevValue)
    {
      double diff=-5;
      if(currentValue >= prevValue)
        {
          diff= currentValue-prevValue;
          if(diff < 0)
            diff = -5;
        }
      else
         diff = -5;
      return diff;
    }
  /**
   * Runs one cycle from command-line parameters; with a single call prevHash is empty, so every
   * key is reported as -5 values.
   */
  public static void main(String args[])
    {
      OraRacOtFiIOTest obj = new OraRacOtFiIOTest(args);
      Hashtable ht = new Hashtable();
      obj.computeMeasures(ht);
    }
  public void printOut(String buf)
  {
  	// Each line is prefixed with a millisecond timestamp, the reporting name and the entity so
  	// output from several tests can be told apart.
  	System.out.println(" >> [ "+ MY_SDF.format(new Date()) +" ] : [ "+this.reportingName+" ] : [ "+this.entity+" ] : >> "+buf);
  }
}
