/*
 * Collects Oracle system wait-event statistics grouped by wait class and reports, for each class,
 * the change since the previous run. The constructor reads and normalises connection and
 * truststore settings. Each computeMeasures call optionally builds SSL parameters and, until
 * version details are found, checks Data Guard and multitenant status. It skips a standby database
 * that is only mounted, then queries v$system_event and compares each event with the snapshot kept
 * in the previous field from the last successful run. Classes and events not in that snapshot are
 * skipped, so the first run reports nothing and only establishes the baseline.
 */
import com.eg.EgCrypt;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class monitors OracleDB System Wait Events
 */
public class OraSysWaitEventTest extends GenericTest
{
	/**
	 * db user name
	 */
	public String username = "";
	/**
	 * db user password
	 */
	public String password = "";
	/**
	 * db sid
	 */
	public String oraSid = "";
	/**
	 * last time execution stored event performance data
	 */
	Hashtable previous = new Hashtable();
	/**
	 * drill down data hastable
	 */
	public Hashtable DDhash;
	/**
	 * denotes default measure value
	 */
	private double defValue = -1.0;
	
	/**
	 * Two values are reported per wait class: the sum of the average wait times of its active
	 * events, and the number of those events.
	 */
	private static final int i_measureCount =2;
	private boolean isOracle12c = false;
	private boolean isCDB = false;
	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until a version lookup returns at least three entries, so the Data Guard check
	 * and version lookup repeat on every run until then.
	 */
	private boolean isInitCheckNeeded = true;
	/**
	 * Throttles the "version not found" log message while version lookups keep failing.
	 */
	private int msgLogCounter=0;

	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword="";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT= "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to timestamp debug lines.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat (EG_TIME_FORMAT);
	
	/**
	 * Filled only when SSL is enabled and all three truststore values are non-blank; it is passed
	 * to the SSL overloads of ConnectionManager even when it was not filled.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * This method used for flah out measures and drill down data
	 */
	public void freeTest()
	{
		// Gives the framework a fresh, empty drill-down table; computeMeasures also replaces
		// DDhash on every run that reaches the aggregation step.
		DDhash = new Hashtable();
	}
	/**
	 * This constructor  used to get configuraion data
	 * @param argStr command line arguments
	 */
	public OraSysWaitEventTest(String argStr[])
	{
		super(argStr);
		
		setMeasureCount(i_measureCount);
		username = getValueForParam("username");
		// Falls back to the "user" parameter when "username" is absent.
		if(username  == null)
		{
			username = getValueForParam("user");
		}
		password = getValueForParam("password");
		oraSid = getValueForParam("info");
		isNewDynamicInfoTest = true;
		
		isSSL = getValueForParam("ssl");
		// Only true, yes, T or Y (any case) turn SSL on; any other value, or no value, leaves it
		// off.
		if  (isSSL != null && (isSSL.equalsIgnoreCase("true")||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y"))) 
		{
			isSSLEnabled = true;
		}
		else
		{
			isSSLEnabled = false;
		}	
		
		trustStorePath = getValueForParam("truststore_path");
		// The literal values NULL and none (any case) are treated like a missing parameter here
		// and for the other settings below.
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none" ))
		{
			trustStorePath = "";
		}
		
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL")|| trustStoreType.equalsIgnoreCase("none" ))
		{
			trustStoreType = "";
		}
		
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null|| trustStorePassword.equalsIgnoreCase("NULL")|| trustStorePassword.equalsIgnoreCase("none" ))
		{
			trustStorePassword = "";
		}else{
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		isNewDynamicInfoTest = true;
		if(username == null|| username.equalsIgnoreCase("NULL")|| username.equalsIgnoreCase("none" ))
		{
			username = "";
		}
		if(password == null|| password.equalsIgnoreCase("NULL")|| password.equalsIgnoreCase("none" ))
		{
			password = "";
		}
		else{
		
			// The stored password is encrypted; only non-empty values are decrypted.
			password = EgCrypt.decrypt(password);
		}
		
		if(oraSid == null|| oraSid.equalsIgnoreCase("NULL")|| oraSid.equalsIgnoreCase("none" ))
		{
			oraSid = "";
		}
		
		setSid(oraSid);
		
	 }
	public void printOut(String PO)
	{ 
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+this.reportingName+" ] : [ " +this.entity+ " ] : [ DEBUG ] : >> "+PO);
	}
	/**
	 *  It will compute and updates measures and drill down  
	 *  @param measureTable ip
	 */
	public void computeMeasures(Hashtable measureTable)
	{
		Hashtable curhash1;

		if (isSSLEnabled)
		{
			printOut("SSL enabled");
			// Without a full set of truststore details the map is not refreshed and only a message
			// is printed; the connection calls below still take the SSL path.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) 
			{
				String ProtocolValue = "tcps";
				String hostName = targetHost;
				String portNumber = portNo;
				String serviceName = oraSid;
				
				String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + ProtocolValue + ")(HOST="
						+ hostName + ")(PORT=" + portNumber + "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			} else {
				printOut("Please provide valid key store details");
				
			}
		}else{
			printOut("SSL is not enabled");
		}
		if(isInitCheckNeeded){
			if(isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName, sslParametersHT);
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);		
			}
			ArrayList versionList = new ArrayList();
			// Expected layout: index 0 is the major version as an Integer, index 1 the CDB flag
			// and index 2 the multitenant flag, both as "true"/"false" strings.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			if(versionList!=null && versionList.size() > 2){
				int versionVal = (Integer)versionList.get(0); 
				if(((String)versionList.get(1)).equalsIgnoreCase("true")){
					isCDB=true;
				}
				if(versionVal >= 12){
					isOracle12c = true;
					if(((String)versionList.get(2)).equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}				
				}
				isInitCheckNeeded=false;
			}else{
				// Logs on the first failure and then whenever the counter has passed 5: counter 0
				// logs and becomes 1, reaches 6 after five silent calls, then logs and restarts,
				// so every sixth consecutive failure is logged.
				if(msgLogCounter > 5 || msgLogCounter ==0){
					logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList," targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
					msgLogCounter=0;
				}
				msgLogCounter++;
			}
		}
		if(isDataguardEnabled){
			Hashtable dataGuardStatus=new Hashtable();
			if(isSSLEnabled){
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName,sslParametersHT);					
			}else{	
				dataGuardStatus = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);				
			}
			// Any early return here leaves previous untouched, so the next collected run is
			// compared with the last snapshot taken.
			if(dataGuardStatus == null || dataGuardStatus.size()==0) return;
			ArrayList statusList = (ArrayList)dataGuardStatus.get(reportingName+":"+oraSid );
			if(statusList==null || statusList.size() <= 0) return;
			String role = (String)statusList.get(2);
			String open_mode = (String)statusList.get(3);
			// Index 2 is the database role and index 3 the open mode; a non-primary database that
			// is only MOUNTED is not queried.
			if(!role.equalsIgnoreCase("PRIMARY") && open_mode.equalsIgnoreCase("MOUNTED")){
				return;
			}
		}
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		// Wait class number 6 is excluded from collection.
		String orawaitTestSql = "select event_id,event,total_waits,time_waited,wait_class from v$system_event where wait_class# <> 6 order by wait_class# desc";
		try
		{			
			// pluggable databases (non-CDB on a multitenant server) are reached through the service name
			if(isMultitenantDb && !isCDB){
					// A multitenant server that is not a CDB is reached through its service name
					// instead of a plain connection.
					if(isSSLEnabled){
						connection = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug,sslParametersHT);					
					}else{
						connection = ConnectionManager.getOraServiceConn(entity, targetHost, portNo, oraSid, username, password, debug);
					}
			}else{
				if(isSSLEnabled){
					connection = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug,sslParametersHT);
				}else{
					connection = ConnectionManager.getConnection(entity, targetHost, portNo, oraSid, username, password, debug);
				}
			}
			// With no connection nothing is computed and previous is kept for the next run.
			if(connection ==null){
				logToErrorFile("Error  :",entity, "Connection is null targetHost:"+targetHost+"  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid);
			}
			else{
			try{
				statement = connection.createStatement();
			}catch (Exception ex) {
				logToErrorFile("Error :","OraSysWaitEventTest Failed to Create Statement"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());
				ex.printStackTrace();
				// Closes the connection here because the method returns before the finally block's
				// cleanup could see a statement.
				try{
					if(connection!=null) connection.close();
				}catch (Exception e) {
					
				}
				return;
			}
			resultSet = statement.executeQuery(orawaitTestSql);
			String event="";
			String wait_class="";
			String event_id="";
			double total_waits=0;
			double time_waited=0;
			Hashtable curhash=new Hashtable();
			ArrayList curdata;


			while(resultSet.next())
			{
				curdata=new ArrayList();
				event=resultSet.getString("event");
				wait_class=resultSet.getString("wait_class");
				total_waits=resultSet.getDouble("total_waits");
				time_waited=resultSet.getDouble("time_waited");
				event_id=resultSet.getString("event_id");


				curdata.add(event);
				curdata.add(wait_class);
				curdata.add(new Double(total_waits));
				curdata.add(new Double(time_waited));
				curdata.add(event_id);

				// Builds curhash as wait class → (event name → [event, wait class, total_waits,
				// time_waited, event_id]); a later row with the same event name in the same class
				// replaces the earlier one.
				if(!curhash.containsKey(wait_class))
				{
					curhash1=new Hashtable();
					curhash1.put(event,curdata);
					curhash.put(wait_class,curhash1);
				}
				else
				{
					curhash1=(Hashtable)curhash.get(wait_class);
					curhash1.put(event,curdata);
					curhash.put(wait_class,curhash1);
				}
			}//end while
			// Resources are closed early so the aggregation below runs without an open connection;
			// the finally block closes them again and ignores any error.
			try{
				if(resultSet!=null) resultSet.close();
				if(statement!=null) statement.close();
				if(connection!=null) connection.close();
			}catch (Exception e) {
				
			}
			// DDhash maps wait class → (event name → [event, class, waits delta, seconds waited,
			// formatted average, event_id]).
			DDhash=new Hashtable();
			Enumeration e1=curhash.keys();
			Hashtable date_hash=new Hashtable();
			while(e1.hasMoreElements())
			{
				double poh_time_weit=0,poh_time_strt=0,com_indx=0;
				String poh_userName=(String)e1.nextElement();
				Hashtable poh_val=(Hashtable)curhash.get(poh_userName);
				Hashtable previousVal =null;
				Enumeration poh_val_keys=poh_val.keys();
				previousVal = (Hashtable)previous.get(poh_userName);
				// A wait class absent from the last snapshot gets no drill-down entry and no
				// measure this run.
				if(previousVal == null )
				{
					continue;
				}
				Hashtable poh_tmp1=new Hashtable();
				while(poh_val_keys.hasMoreElements())
				{
					// Keys of the inner table are event names, so the + "" only turns the key back
					// into a String.
					ArrayList poh_s1=(ArrayList)poh_val.get(poh_val_keys.nextElement()+"");
					ArrayList previousVal1 = null;
					previousVal1 = (ArrayList)previousVal.get((String)poh_s1.get(0));
					if(previousVal1 == null )
					{
						continue;
					}
					double currentPOH_Val=0;
					double previousPOH_Val=0;
					if(previousVal1 != null )
					{
						double currentTotalWaits = (Double)poh_s1.get(2);
						double previousTotalWaits = (Double)previousVal1.get(2);
						currentPOH_Val = (Double)poh_s1.get(3);
						previousPOH_Val = (Double)previousVal1.get(3);
						double totalWaitsDiff= 0;
						double timeWaitedDiff= 0;

						// When a counter drops below its previous value, for example after an
						// instance restart, the delta stays 0 and the event is left out of this
						// run.
						if((currentTotalWaits >=0) && (previousTotalWaits >= 0)){
							if(currentTotalWaits >= previousTotalWaits)
								totalWaitsDiff = currentTotalWaits - previousTotalWaits;

						}
						if((currentPOH_Val >=0) && (previousPOH_Val >= 0)){
							if(currentPOH_Val >= previousPOH_Val)
								timeWaitedDiff = currentPOH_Val -previousPOH_Val;
						}

						ArrayList poh_temp=new ArrayList();
						String poh_Class = (String)poh_s1.get(1);
						String poh_a=(String)poh_s1.get(4);
						String total_waitAndNameDDEntity="";
						// Example: total_waits 1000→1050 and time_waited 2000→2250 give deltas 50
						// and 250; time_waited is in hundredths of a second, so 2.5 s is added and
						// the average is 2.5/50 = 0.05 s. An event needs both deltas above zero to
						// count.
						if((totalWaitsDiff>0 ) && (timeWaitedDiff >0)){
							com_indx+=1;	
							poh_time_weit+=(timeWaitedDiff/100);

							poh_temp.add(poh_s1.get(0));
							poh_temp.add(poh_Class);
							poh_temp.add(new Double(totalWaitsDiff));
							//converting time waited into second
							double timeWaited = (timeWaitedDiff/100);
							poh_temp.add(new Double(timeWaited));
							//calculating average wait time
							double poh_wait_time = timeWaited/totalWaitsDiff;
							//if poh_wait_time > 1(second) then it will show the value exactly but if poh_wait_time < 1(second) than it will show in exponential so this method will convert in exact value
							String poh_wait_time_formatted= removeExpAndRound(poh_wait_time);
							poh_time_strt+=poh_wait_time;

							poh_temp.add(poh_wait_time_formatted);
							poh_temp.add(poh_a);
							poh_tmp1.put(poh_s1.get(0),poh_temp);
						}
					}
				}
				// A class that had a snapshot but no active events still gets a measure, with both
				// values 0.
				if(poh_tmp1.size() > 0)	
					DDhash.put(poh_userName,poh_tmp1);
				ArrayList val_cls_wise = new ArrayList();
				val_cls_wise.add(new Double(poh_time_strt));
				val_cls_wise.add(new Double(poh_time_weit));
				val_cls_wise.add(new Double(com_indx));
				date_hash.put(poh_userName,val_cls_wise);
			}//end of while
			System.out.println("DDhash::"+DDhash);
			Enumeration keys1=date_hash.keys();
			while(keys1.hasMoreElements())
			{
				ArrayList values = new ArrayList(); 
				String c_class = (String)keys1.nextElement();
				ArrayList enp = (ArrayList)date_hash.get(c_class);
				// Position 0 holds the summed average wait times and position 2 the active-event
				// count; position 1, total seconds waited, is read but not reported.
				double total_waits_diff = (Double)enp.get(0);
				double total_waits_strt = (Double)enp.get(1);
				double com_indx = (Double)enp.get(2);
				values.add(new Double(total_waits_diff));
				values.add(new Double(com_indx));
				// Values are sent in the order sum of average waits, then event count, matching
				// the measure count of two.
				addNewMeasure(c_class,values);
			}
			// This copy becomes the baseline for the next run; it is a shallow copy, and curhash
			// is rebuilt from scratch on every run.
			previous = (Hashtable)curhash.clone();
		}
		}catch(Exception ex)
		{
			logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,ex.toString());
			ex.printStackTrace();
			errorMsg = new String("Exception while executing  OraSysWaitTest for target: "+targetHost); 
			// After an error the baseline is cleared, so the next run only rebuilds it and reports
			// no measures.
			previous = new Hashtable();
		}finally
		{
			try{
				if(resultSet!=null) resultSet.close();
				if(statement!=null) statement.close();
				if(connection!=null) connection.close();
			} catch (Exception e1){
				System.out.println("Exception Occured in ["+this.getClass().getName()+"].computeMeasures() in finally block :"+e1.toString());
			}
		}//end finally
	}

	// to round double values and remove scientific notation if exists
	private static String removeExpAndRound(double amount)
	{
		String defaultVal = "0.0";
		try
		{
			// new BigDecimal throws for NaN or infinite values, and that case returns "0.0".
			BigDecimal big = new BigDecimal(amount);
			double dbl = big.doubleValue();
			// round to 4 decimal places
			DecimalFormat df = new DecimalFormat("#.####");		
			return df.format(dbl).toString();
		}
		catch(Exception ex)
		{
			return defaultVal;
		}
	}

	public static void main(String [] args)
	{
		// A single call only takes the first snapshot, so no measures are produced from this entry
		// point.
		OraSysWaitEventTest obj=new OraSysWaitEventTest(args);
		Hashtable hashTable = new Hashtable();
		obj.computeMeasures(hashTable);
	}
}
