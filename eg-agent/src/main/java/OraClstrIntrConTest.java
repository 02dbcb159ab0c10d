/*
 * Collects per-instance Oracle cluster measures over JDBC and reports one list of values per
 * instance through addNewMeasure. The constructor reads the connection, SSL and display parameters
 * once, treating "NULL", "none" and empty as unset, and decrypts the passwords. computeMeasures
 * then connects through ConnectionManager and runs three queries in a fixed order: interconnect
 * visibility, cumulative logons and the sessions/processes resource limits. Results are merged
 * into one list per instance label such as DB01. Two fields carry state between calls:
 * prevLoginCount, used for the logon difference, and prevInfoList, the names reported last time,
 * used to emit -1 rows when the connection cannot be made.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/*
This class computes the per-instance cluster interconnect, logon and
resource limit (processes, sessions) measures of an Oracle cluster
*/


public class OraClstrIntrConTest extends GenericTest {

    public String username = "";
    public String password = "";
    public String oraSid = "";
	private boolean service = true;
	private boolean hideIp = false;
	private String serviceName = "";
	private String hide_ip = "";
    /**
     * Maps each instance label to a one-element list holding its cumulative logon count from the
     * last successful logon query. It is replaced by a clone of the current counts at the end of
     * that step, so the next run subtracts from these values.
     */
    public Hashtable prevLoginCount = new Hashtable();
    /**
     * -1 marks a failed collection. The literal -5 used elsewhere marks a value that is not
     * available for an instance.
     */
    private static final double DEFAULT_MINUS_ONE = -1.0;
    /**
     * Names (instance label or label_ip) reported in the last run. When no connection is obtained,
     * each of them is reported with -1 values, so instances seen before still show a failure. On a
     * first run it is empty, so nothing is reported then.
     */
    private ArrayList prevInfoList = new ArrayList();

    private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Filled on each run where SSL is enabled and all trust store details are non-blank, then
	 * handed to the SSL overload of ConnectionManager.getOraClstrConn.
	 */
	private Hashtable sslParametersHT = new Hashtable();

	public OraClstrIntrConTest(String[] args) {
		super(args);
		this.setMeasureCount(measureCount);
		username = getValueForParam("username");
		// Falls back to the "user" key only when "username" is absent (null), not when it is
		// "none" or empty.
		if(username == null) {
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("orasid");
		serviceName = getValueForParam("servicename");
		hide_ip = getValueForParam("hide_ip");
		//Enabling SSL i.e. Reading SSL information from the property file and assigning to the local variable
		isSSL = getValueForParam("ssl");
		// SSL is on for "true", "yes", "T" or "Y" in any case. Any other value, or no value,
		// leaves it off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
				isSSLEnabled= true;
		} else {
				isSSLEnabled =false;
		}
		//Trust Store Details comes from the property file
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
		trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
		trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		// The trust store password is decrypted only when a real value is given. Otherwise it
		// becomes empty, which later blocks building the SSL URL.
		if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
		trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		} else {
		trustStorePassword = "";
		}
		//End Enabling SSL
		if(username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none") || username.length()==0)
			username = "";
		if(password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none") || password.length()==0)
			password = "";
		else {
	            password = EgCrypt.decrypt(password);
		}
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0)
			oraSid = "";
		// Without a usable service name, service is false and the connection identifies the
		// database by oraSid instead.
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0) {
			service = false;
		}
		// The value is trimmed and only "true" or "yes" hide addresses. Any other value reports
		// under label_ip names where an address is known.
		if (hide_ip != null &&(hide_ip.trim().equalsIgnoreCase("true")||hide_ip.trim().equalsIgnoreCase("yes"))){
			hideIp = true;
		}
		else{
			hideIp = false;
		}
	}

	// Added my own printout function
	public void printOut(String message) {
		// Prints on every call, whatever the debug flag, with a millisecond timestamp in the
		// dd/MM/yyyy HH:mm:ss.SSS pattern and the reporting and test names.
		System.out.println(" >> [ "+(MY_SDF.format(new Date()))+" ] "+ " : "+ "[ "+reportingName+" ] "+" : "+"[ "+entity +" ] : [ DEBUG ] : >> "+ message );
	}

    /**
     * When measureCount is above 1, each instance list ends up ordered as interconnect, logon
     * difference, process count, session count, process percent, session percent. The first value
     * is 100 for a private interconnect, 0 for a public one and -5 for unknown. With measureCount
     * of 1, only the interconnect value is gathered.
     */
    public void computeMeasures(Hashtable measureTable) {

        Connection con = null;
        Statement stmt = null;
        ResultSet rset = null;

        // Every query prefixes inst_id with 'DB0', so inst_id 1 becomes the label DB01. That label
        // is the key that joins the three result sets.
        String queryStmt1 = "select 'DB0'||inst_id as Instance,name,ip_address,is_public,source from gv$cluster_interconnects";
        String queryStmt2 = "select 'DB0'||inst_id,value as count_in_number from gv$sysstat where lower(name) ='logons cumulative'";

        // Only the sessions and processes rows are read. Columns 3 to 6 are initial allocation,
        // current utilization, max utilization and limit, read by position below.
        String queryStmt3 = "select 'DB0'||inst_id,resource_name,initial_allocation,current_utilization,max_utilization,limit_value from gv$resource_limit where resource_name in ('sessions','processes') ";
        double val = 0;
        ArrayList list;
        Hashtable measure = new Hashtable();
        Hashtable resourceMap = new Hashtable();
        Hashtable ipMap = new Hashtable();
        //Structure of Hashtable ipMap Key (i.e. DB01) Value (DB01_<ip address>)


			if (isSSLEnabled) {
				printOut("SSL enabled");

				// The tcps URL is built only when path, type and password are all non-blank after
				// trimming. Otherwise only a message is printed here.
				if ( trustStorePath.trim().length()>0 &&
					 trustStoreType.trim().length()>0 &&
					 trustStorePassword.trim().length()>0
				   ) {

					//Constructing ConnectURL when SSL is enabled
					String protocol = "tcps";
					String host = this.targetHost ;
					String port = this.portNo;
					String urlWithSSL = "";
					String servicename = "";
					String SID = "";
					if(service)
					{
					   servicename= this.serviceName;
					   // For host h, port 2484 and service S this gives
					   // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=h)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=S))).
					   // The SID branch differs only in the CONNECT_DATA key.
					   urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SERVICE_NAME="+servicename+")))" ;
					}
					else
					{
					   SID= this.oraSid;
					   urlWithSSL ="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))(CONNECT_DATA=(SID="+SID+")))" ;
					}
					// Push all required SSL parameters to a hashtable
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



        if (debug)
            printOut("queryStmt :" + queryStmt1);
        try {

            	printOut("OraClstrIntrConTest before getting connection targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));
            	if (isSSLEnabled) {
					con = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo, this.oraSid, this.service,serviceName, username, password, this.debug,sslParametersHT);
				} else {
					con = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo, this.oraSid, this.service,serviceName, username, password, this.debug);
				}

            // Returning here skips all queries. The finally block still runs, but every handle is
            // null at this point.
            if (con == null) {
            	printOut("Connection is null ");
            	logToErrorFile("Error  :",entity,"Connection is null for targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+ this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName);
            	// Report the previously known instances with -1 values
				for (int i = 0; i < prevInfoList.size(); i++) {
	                list = new ArrayList();
	                String inst_name  =(String)prevInfoList.get(i);
                    for (int j = 0; j < measureCount; j++)
	                    list.add(new Double(DEFAULT_MINUS_ONE));
                    printOut("Adding MeasureList :"+list);
                    addNewMeasure(inst_name, list);
                }

                return;
            }
            	printOut("Connection is established targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));

            // Cleared now that a connection exists, so the names added at the end of this run
            // replace last run's list.
            prevInfoList = new ArrayList();

            try {
                stmt = con.createStatement();
            }

            catch (Exception e) {
                e.printStackTrace();
                logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+ this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName, e.toString());
                // The statement failed, so the connection is closed before returning. The finally
                // block also closes it, and closeConn swallows any second-close error.
                closeConn(con);
                return;
            }
            	printOut("Statement is created targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));
            	printOut("Before excuting query1 targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));

            rset = stmt.executeQuery(queryStmt1);
				printOut("After excuting query1 targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));

            String instName = "",instIp = "",publicClstr = "",interSource = "";
            // If an instance has several interconnect rows, the later row overwrites both its
            // ipMap entry and its one-element list, so only the last row counts.
            while (rset.next()) {
                instName = rset.getString("Instance");
                instIp = rset.getString("IP_ADDRESS");
                publicClstr = rset.getString("IS_PUBLIC");
                ipMap.put(instName, (instName+   "_"+instIp).trim());
                if (publicClstr == null) {
                    val = -5;
                } else if ("NO".equals(publicClstr)) {
                    val = 100;
                } else if ("YES".equals(publicClstr)) {
                    val = 0;
                }
                list = new ArrayList();
                list.add(new Double(val));
                if (debug)
                    printOut(" queryStmt  :" + queryStmt1);
                measure.put(instName, list);
            }
            closeRset(rset);
            rset = null;
            // The logon and resource steps run only when more than one measure is configured.
            // Otherwise the else branch closes the statement and connection and each instance
            // keeps its single interconnect value.
            if (measureCount > 1) {
                try {
                    prevInfoList = new ArrayList();
                    String instCount = "";
                    double CountDiff = 0;
                    printOut("OraClstrIntrConTest before excuting query2 targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));
                    rset = stmt.executeQuery(queryStmt2);
					printOut("OraClstrIntrConTest after excuting query2 targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));
                    Hashtable mapAppend = new Hashtable();
                    if( rset == null )
                    	printOut("rset==null     ");
                    // Column 1 holds the DB0 label and count_in_number the cumulative logon
                    // counter. Each instance gets a one-element list so the format matches
                    // prevLoginCount.
                    while (rset.next()) {
                    	list = new ArrayList();
                        double loginCount = rset.getDouble("count_in_number");
                        String inst_name  =rset.getString(1);
                        list.add(new Double(loginCount));
                        mapAppend.put(inst_name, list);
                    }

                    closeRset(rset);
                    rset = null;
                    try {
                        if (mapAppend != null) {
                            for (Enumeration mapElements = mapAppend.keys(); mapElements.hasMoreElements();) {
                                String inst_name = (String) mapElements.nextElement();
                                // Logons since the previous run, -5 on the first run or for an
                                // instance with no stored count
                                if (prevLoginCount != null && prevLoginCount.size() > 0 && prevLoginCount.get(inst_name) != null) {
                                	ArrayList prev_list 	=(ArrayList)prevLoginCount.get(inst_name);
                                	ArrayList current_list 	=(ArrayList)mapAppend.get(inst_name);
                                		// Both counts are present here, so a difference is taken.
                                		if (prev_list != null && current_list != null) {
                                        // With a stored count of 1200 and a current count of 1250,
                                        // the difference is 50 logons since the last run.
                                        CountDiff 	= ((Double)current_list.get(0)).doubleValue() - ((Double)prev_list.get(0)).doubleValue();
                                        ArrayList  measure_list =(ArrayList)measure.get(inst_name);
                                        // This instance had no interconnect row, so -5 fills the
                                        // first slot. That keeps the logon difference in the
                                        // second position.
                                        if (measure_list == null) {
                                        	measure_list = new ArrayList();
                                            measure_list.add(new Double(-5));
                                            measure_list.add(new Double(CountDiff));
                                            measure.put(inst_name, measure_list);
                                 		}
                                        else{
                                        	measure_list.add(new Double(CountDiff));
                                            measure.put(inst_name, measure_list);
                                        }
                                	}
                                }
                                else {
                                	// First run, or an instance not in the stored counts: -5 goes
                                	// in the logon slot, plus a -5 interconnect placeholder if the
                                	// instance has no list yet.
                                	ArrayList  measure_list =(ArrayList)measure.get(inst_name);
                                    if (measure_list == null) {
                                    	measure_list = new ArrayList();
                                        measure_list.add(new Double(-5));
                                        measure_list.add(new Double(-5));
                                        measure.put(inst_name, measure_list);
                             		}
                                    else{
                                    	measure_list.add(new Double(-5));
                                        measure.put(inst_name, measure_list);
                                    }
                            	}
                            }
                        }

                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        logToErrorFile("[OraClstrIntrConTest]",
                            "Exception Occured in OraClstrIntrConTest.computeMeasures():",
                            e.toString());
                        list = new ArrayList();
                        for (int i = 0; i < measureCount; i++)
                        	list.add(new Double(DEFAULT_MINUS_ONE));
                        printOut("Adding MeasureList :"+list);
                        addNewMeasure(list);
                    }
                    // Taken after the differences are computed, so the next run compares against
                    // this run's counts. It still runs when the enumeration above threw, because
                    // that exception is caught inside.
                    prevLoginCount = (Hashtable) mapAppend.clone();

                }
                catch (SQLException e) {
                    printOut("Could not connect to the database: " +
                        e.getMessage());
                    e.printStackTrace();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    logToErrorFile("[OraClstrIntrConTest]", "Exception Occured in OraClstrIntrConTest.computeMeasures():", e.toString());
                	list = new ArrayList();
                	 for (int i = 0; i < measureCount; i++)
                            list.add(new Double(DEFAULT_MINUS_ONE));
                     printOut("Adding MeasureList :"+list);
                     addNewMeasure(list);
                    }
	                try
	                {
	                    if(con==null)
	                    {
	                    	printOut("Connection is null ");
	                    	logToErrorFile("Error  :",entity,"Connection is null for targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+ this.portNo+" SID :"+this.oraSid+" serviceName:"+this.serviceName);
	        				list = new ArrayList();
	        				 for (int i = 0; i < prevInfoList.size(); i++)
		                    {
	        					 String inst_name  =(String)prevInfoList.get(i);
	        	                 for (int j = 0; j < measureCount; j++)
	        	                 list.add(new Double(DEFAULT_MINUS_ONE));
	        	                printOut("Adding MeasureList :"+list);
	        	                addNewMeasure(list);
	        				 }
	                        return ;
	                    }
	                    // Cleared again before the resource query, so only names added at the end
	                    // of this run are kept.
	                    prevInfoList = new ArrayList();;
	                    // The statement from the interconnect query is reused when present, and a
	                    // new one is created only when none exists.
	                    if (stmt == null)
	                        stmt = con.createStatement();
	                	printOut("Before excuting query3 targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));
	                    rset = stmt.executeQuery(queryStmt3);
	                	printOut("After excuting query3 targetHost:"+this.targetHost+ " CurrentTime:" +(new java.util.Date()));
	                    String str = "";
	                    Object obj = null;
	                    double sessions_current = -5,sessions_pct = -5,process_current = -5, process_pct = -5, temp1 = -5;
	                    while (rset.next())
	                    {
	                    	list = new ArrayList();
	                    	String inst_name = rset.getString(1);
	                        String resource_name = rset.getString(2);
	                        // The four columns are read as strings and parsed. A value that is not
	                        // a number makes parseDouble throw, which lands in the catch below.
	                        double temp2 = Double.parseDouble(rset.getString(3));
	                        double temp3= Double.parseDouble(rset.getString(4));
	                        double temp4= Double.parseDouble(rset.getString(5));
	                        double temp5= Double.parseDouble(rset.getString(6));
	                        String key = inst_name+":"+resource_name;
	                        // current utilization and its percentage of the limit
	                        double temp6 =(temp3/temp5)*100;
	                        list.add(new Double(temp3));
	                        list.add(new Double(temp6));
	                        // resourceMap is keyed by instance, then by resource name, with each
	                        // entry holding the current value and its percent.
	                        Hashtable inst_Hash = (Hashtable)resourceMap.get(inst_name);
	        				if (inst_Hash == null){
	        					inst_Hash = new Hashtable();
	        					inst_Hash.put(resource_name,list);
	        					resourceMap.put(inst_name,inst_Hash);
	        				}
	        				else{
	        					ArrayList temp_list =(ArrayList) inst_Hash.get(resource_name);
	        						// Only the first row for an instance and resource is kept, and
	        						// later duplicates are ignored.
	        						if(temp_list == null){
	        							inst_Hash.put(resource_name,list);
	        		                }
	        					resourceMap.put(inst_name,inst_Hash);
	        				}
	                    }
	                    // Everything is closed once the resource rows are read. The finally block
	                    // closes the same handles again, which the helpers tolerate.
	                    closeRset(rset);
	                    closeStmt(stmt);
	                	closeConn(con);
	                }
	                    catch(Exception e)
	                    {
	                    	e.printStackTrace();
							logToErrorFile("[OraClstrIntrConTest]", "Exception Occured in OraClstrIntrConTest.computeMeasures():", e.toString());
	        				 for (int i = 0; i < prevInfoList.size(); i++)
		                    {
	        					list = new ArrayList();
	        					String inst_name  =(String)prevInfoList.get(i);
	        	                 for (int j = 0; j < measureCount; j++)
	        	                 list.add(new Double(DEFAULT_MINUS_ONE));
	        	                printOut("Adding MeasureList :"+list);
	        	                addNewMeasure(inst_name, list);
	        				 }
	                    }
            }
            else {
                closeStmt(stmt);
            	closeConn(con);
            }

            // Appends the resource values to each instance's list, after the interconnect and
            // logon values already placed there.
            for(Enumeration mapElements = resourceMap.keys(); mapElements.hasMoreElements();)
            {
            	String inst_name 		= (String)mapElements.nextElement();
                double sessions_current 	= 0,sessions_pct = 0,process_current=0,process_pct=0;
                {
                    Hashtable currEntry_Hash = (Hashtable) resourceMap.get(inst_name);
                    if (currEntry_Hash != null) {
                         String sessionsKey ="sessions";
                         String processKey ="processes";
                         ArrayList l1=(ArrayList) currEntry_Hash.get(sessionsKey);
                         ArrayList l2=(ArrayList) currEntry_Hash.get(processKey);
                         // An instance with no sessions row, or no processes row, gets -5 for both
                         // that resource's count and its percent.
                         if(l1 == null){
                            sessions_current = -5;
                            sessions_pct= -5;
                         }
                         else{
                             sessions_current = ((Double)l1.get(0)).doubleValue();
                             sessions_pct = ((Double)l1.get(1)).doubleValue();
                         }
                         if(l2 == null){
                             process_current = -5;
                             process_pct = -5;
                         }
                         else{
                             process_current = ((Double)l2.get(0)).doubleValue();
                             process_pct = ((Double)l2.get(1)).doubleValue();
                         }
                    }
                }
                	ArrayList 	list_res = (ArrayList)measure.get(inst_name);
                	// The four values are appended in the order process count, session count,
                	// process percent, session percent. That order is part of the reported layout.
                	if (list_res != null) {
                        list_res.add(new Double(process_current));
                        list_res.add(new Double(sessions_current));
                        list_res.add(new Double(process_pct));
                        list_res.add(new Double(sessions_pct));
                        measure.put(inst_name, list_res);
                	}
                	else{
                		// An instance found only in the resource view has no earlier values, so
                		// its list is six -5 values.
                		list_res = new ArrayList();
                		list_res.add(new Double(-5));
                		list_res.add(new Double(-5));
                		list_res.add(new Double(-5));
                		list_res.add(new Double(-5));
                		list_res.add(new Double(-5));
                		list_res.add(new Double(-5));
                        measure.put(inst_name, list_res);
                	}
            }
            // Each merged instance is emitted once, and its reporting name is recorded in
            // prevInfoList for use if the next connection fails.
            for (Enumeration mapElements = measure.keys(); mapElements.hasMoreElements();) {
                String inst_name = (String) mapElements.nextElement();
                String ip = (String)ipMap.get(inst_name);
                list = (ArrayList)measure.get(inst_name);
					if(list == null) {
						list = new ArrayList();
						list.add(new Double(-5));
						if (measureCount>1)
						{
								list.add(new Double(-5));
								list.add(new Double(-5));
								list.add(new Double(-5));
								list.add(new Double(-5));
								list.add(new Double(-5));
                        }
					}
	            // The measure is reported under the instance label when addresses are hidden or
	            // unknown, and under label_ip otherwise. prevInfoList records the name each
	            // instance was reported under.
	            if(hideIp  || ip == null){
	            	addNewMeasure(inst_name, list);
	            	prevInfoList.add(inst_name);
	            }
	            else{
	            	addNewMeasure(ip, list);
	            	prevInfoList.add(ip);
	            }

            }
        }
        catch (SQLException e) {
            printOut("Could not connect to the database: " + e.getMessage());
            e.printStackTrace();
        }
        catch (Exception e) {
            printOut("OraClstrIntrConTest =>Connection is null ");
            logToErrorFile("[OraClstrIntrConTest]", "Exception Occured in OraClstrIntrConTest.computeMeasures():", e.toString());
        	list = new ArrayList();
        	 for (int i = 0; i < measureCount; i++)
                    list.add(new Double(DEFAULT_MINUS_ONE));
             printOut("Adding MeasureList :"+list);
             addNewMeasure(list);
            }
        finally
        {
        	// Runs on every path out of the method. Handles that were already closed are closed
        	// again, and their errors are ignored.
        	try
			{
				closeRset(rset);
		    	closeStmt(stmt);
		    	closeConn(con);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
    	}//end of finally
    }//end of computeMeasures

    /**
     * Closes quietly and ignores any exception. Setting the parameter to null changes only this
     * local copy, which is why callers null their own variable afterward.
     */
    void closeRset(ResultSet rset)
    {
    	try{
  			if(rset != null){
  				rset.close();
                rset = null;
                }

  		}catch(Exception e){;}
    }
    /**
     * Closes the statement and ignores any exception. Setting the parameter to null does not
     * affect the caller's reference.
     */
    void closeStmt(Statement stmt)
    {
    	try{
  			if(stmt != null){
                stmt.close();
                stmt = null;
                }

  		}catch(Exception e){;}
    }
    /**
     * Closes the connection and ignores any exception. Setting the parameter to null does not
     * affect the caller's reference.
     */
    void closeConn(Connection con)
    {
    	try{
			if(con != null){
				con.close();
	            con = null;
				}
		}catch(Exception e){;}
    }


/**
 * Runs a single collection using the command line arguments as test parameters and passes an empty
 * table to computeMeasures.
 */
public static void main(String[] args){
		OraClstrIntrConTest cluster_interconnect = new OraClstrIntrConTest(args);
		Hashtable ht = new Hashtable();
		cluster_interconnect.computeMeasures(ht);
	}


}//end of class
