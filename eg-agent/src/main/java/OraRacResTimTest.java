/*
 * Samples cumulative wait counts and wait time for each cluster instance and listed non-idle wait
 * event from gv$system_event, and reports the change since the previous sample. The constructor
 * reads and normalises the parameters and turns the include_event list into a quoted SQL IN list.
 * Each computeMeasures call connects, queries the fresh totals into measureHash, compares them
 * with the totals in preHash from the previous successful call, and then replaces preHash. preHash
 * and prevInfoList carry state from one call to the next, so results depend on the order of calls
 * across intervals.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.StringTokenizer;

public class OraRacResTimTest extends GenericTest {

	/**************** Instance Variables **********************/
	private String oraSid = "";
	private String userName = "";
	private String userPasswd = "";
	private String excludePatterns = "";
	private String event = "";
	private boolean service = true;
	private String serviceName = "";
	
	/*********** Hashtable for Difference Calculations *******/
	Hashtable measureHash = null;
	/**
	 * Totals from the previous successful query, keyed by descriptor; the constructor sets it to
	 * an empty table, so the first call reports only -5 values.
	 */
	Hashtable preHash = null;
	
	private static final double DEFAULT_MINUS_ONE = -1;
	
	/**
	 * Descriptors reported by the last call, kept so that a call which cannot connect can still
	 * report -1 for each of them.
	 */
	private ArrayList prevInfoList = new ArrayList();
	
	// SSL parameters
	private String isSSL= "";
	private String trustStorePath= "";
	private String trustStoreType= "";
	private String trustStorePassword= "";
	
	// Variable to store the isSSL response as boolean.
	private boolean isSSLEnabled = false;
	
	// Time Parameters
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to timestamp debug lines.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	// HashTable to store the SSL Parameters
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * Method: OraRacResTimTest
	 * Methos parameters: String[]
	*/
	public OraRacResTimTest(String[] args) {
		super(args);
		
		setMeasureCount(measureCount);

		oraSid = getValueForParam("orasid");
		userName	= getValueForParam("username");
		// Falls back to the "user" parameter only when "username" is absent.
		if(userName == null){
			userName = getValueForParam("user");
		}
		userPasswd	= getValueForParam("password");
		excludePatterns = getValueForParam("exclude");
		event = getValueForParam("include_event");
		
		isSSL = getValueForParam("ssl");
		// The SSL flag accepts true, yes, T or Y in any letter case; any other value, or a missing
		// value, leaves SSL off.
		if (isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T")|| isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled	=	true;
		}else {
			isSSLEnabled	=	false;
		}

		trustStorePath = getValueForParam("truststore_path");
		// A missing trust store value, or NULL or none in any case, becomes empty; computeMeasures
		// treats an empty value as not supplied.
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
		}else {
			// The trust store password is decrypted only when a real value was given.
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
		preHash = new Hashtable();
		
		// Build a quoted, comma separated list of event names for the IN clause
		StringTokenizer stk = new StringTokenizer(event,",");
        String events = "";
        while (stk.hasMoreTokens()) {
             String event = stk.nextToken();
             events += "'"+event.replace("'", "''")+"',";
        }
		serviceName = getValueForParam("servicename");
        // Drops the trailing comma left by the loop; with no tokens, events stays empty and so
        // does the IN list.
        if(events.endsWith(",")) events = events.substring(0,events.lastIndexOf(","));
        event = events;	
		/***** Cross Checking of Parameters ******/
		
		if ( oraSid == null)
	            oraSid = getValueForParam("sid");
		
		if ( userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length() == 0){
			userName="";
		}
		if ( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0){
			oraSid="";
		}
		// The password is decrypted only when it is present and is not NULL or none; otherwise it
		// becomes empty.
		if ( userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none") && userPasswd.length() != 0){
			userPasswd = EgCrypt.decrypt( userPasswd );
		}else{
			userPasswd="";
		}
		// With no usable service name, the SID form of the connect data is used.
		if ( serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0){
			service = false;
		}
	}

	public void printOut(String programLog)
	  {
	    final String PRINT_PREFIX = " >> [ " + MY_SDF.format(new Date()) + " ] "+ " : [ "+ reportingName +" ]"+ " : [ "+ entity + " ] : [ DEBUG ] : >> ";
	    System.out.println(PRINT_PREFIX + programLog);
	  }
	
	/************************************************************
      Method computeMeasures: compute measures overwrites the
      same method in super class GenericTest.java
***********************************************************/

public void computeMeasures(Hashtable measureTable) {
	// One row per instance and event; the first column is the descriptor, so inst_id 2 with event
	// log file sync gives DB02_log file sync.
	StringBuffer sqlQrySB	= new StringBuffer("select 'DB0'||inst_id||'_'||event as inst,max(total_waits) total_waits,");
	sqlQrySB.append("max(time_waited_micro) time_waited_micro from gv$system_event where wait_class != 'Idle' and event in (");
	sqlQrySB.append(event);
	sqlQrySB.append(") group by inst_id, event order by inst_id");
	
	String sqlqry	= sqlQrySB.toString();
	
	Connection con = null;
    Statement st = null;
    ResultSet rs = null;
	
	if (isSSLEnabled) {
		printOut("SSL enabled");
		// All three trust store values are required; if any is blank only a message is printed,
		// and the SSL overload below is still called with sslParametersHT as it stands.
		if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
			String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SID="+oraSid+")))";
			if(service) {
				// With a service name, SERVICE_NAME replaces SID in the tcps descriptor.
				urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
			}
			
			sslParametersHT.put("isSSLEnabled", "True");
			sslParametersHT.put("urlWithSSL", urlWithSSL);
			sslParametersHT.put("trustStorePath", trustStorePath);
			sslParametersHT.put("trustStoreType", trustStoreType);
			sslParametersHT.put("trustStorePassword", trustStorePassword);
			sslParametersHT.put("egReportName", reportingName);
			sslParametersHT.put("eGTestName", entity);
			
			
		}else {
			printOut("Please provide valid key store details");
		}
	}else {
		printOut("SSL is not enabled");
	}
	
	if (debug)
		printOut("OraRacResTimTest............"+sqlqry);
	
	try{
		
		// A fresh table on each call, so the preHash copy taken at the end holds only this call's
		// rows.
		measureHash = new Hashtable();
		if (isSSLEnabled) {
			con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug,sslParametersHT);
		}else {
			con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug);
		}
		
		// Without a connection, one list of measureCount -1 values is reported per descriptor of
		// the last run; preHash and prevInfoList stay unchanged, so the next good call compares
		// against the older totals.
		if (con == null) {
			printOut("Connection is null ");
			logToErrorFile("[OraRacResTimTest] compute Measure()", "database conn is null ", "TargetHost"+targetHost);
			for( int i=0; i<prevInfoList.size(); i++) {
				ArrayList outList = new ArrayList();
				String info = (String) prevInfoList.get(i);
				for(int j=0; j<measureCount; j++) {
					outList.add(new Double(DEFAULT_MINUS_ONE) );
				}				
				printOut( "Adding MeasureList :" + outList);
				addNewMeasure(info,outList);
			}
			
			return;
		}
		
		// initializing the List members
	    prevInfoList = new ArrayList();
	    
	    try{
	     st = con.createStatement();
	    }catch(Exception e){
	    	e.printStackTrace();
	    	logToErrorFile("Error :", entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, e.toString());
	    	closeConn(con);
	    	return;
	    }
	    
	    rs = st.executeQuery(sqlqry);
		while (rs.next()){
			ArrayList tempList = new ArrayList();
			String info = rs.getString(1).trim();
			String tw = rs.getString(2);
			String twm = rs.getString(3);
			// The list order, waits then microseconds, is what the comparison below reads by
			// index.
			double totalWaits = new Double(tw).doubleValue();
			double totalWaitsMicro = new Double(twm).doubleValue();
			tempList.add(new Double( totalWaits ));
			tempList.add(new Double( totalWaitsMicro ));
			measureHash.put(info,tempList);			
		}	    	
		if( (measureHash != null) && (measureHash.size() > 0) ){
			for( Iterator i = measureHash.keySet().iterator(); i.hasNext(); ){
				String info = (String) i.next();
				
				double preTemp1 = 0;
				double preTemp2 = 0;
				double curTemp1 = 0;
				double curTemp2 = 0;
				double totalWaits = 0;
				double totalWaitsMicro = 0;
				double avgWaitsTime = 0;
				
				// A non-empty preHash means an earlier call succeeded; descriptors absent from it
				// are skipped for this interval and are not added to prevInfoList.
				if(preHash != null && preHash.size() > 0){
					ArrayList tempList = new ArrayList();
					ArrayList newList = (ArrayList)measureHash.get(info);
					if( newList != null && newList.size() != 0 ){
						ArrayList preList = (ArrayList) preHash.get(info);
						if(preList != null && preList.size() != 0){
							
						curTemp1 = ((Double) newList.get(0)).doubleValue();
						curTemp2 = ((Double) newList.get(1)).doubleValue();
						
						preTemp1 = ((Double) preList.get(0)).doubleValue();
						preTemp2 = ((Double) preList.get(1)).doubleValue();
						
						// Example: previous 100 waits and 5,000,000 µs, current 150 and 7,000,000
						// µs give 50 waits and 2,000,000 µs, reported as 2.0 seconds, with an
						// average of 40,000 µs, reported as 0.04 seconds.
						totalWaits = curTemp1 - preTemp1;
						totalWaitsMicro = curTemp2 - preTemp2;
						
						// A negative difference is replaced by -5.
						if( totalWaits < 0 ){
							 totalWaits = -5 ;
						}			
						if( totalWaitsMicro < 0 ){
							totalWaitsMicro = - 5 ;
						}
						
						 // The average stays -5 unless both differences are positive, so zero
						 // waits never reach the division.
						 avgWaitsTime = -5;
						
						if( (totalWaits > 0) && (totalWaitsMicro > 0) ){
							avgWaitsTime = totalWaitsMicro / totalWaits;
						}
						// Three measures in order: waits, time in seconds, average wait in
						// seconds; a -5 time value is divided too and becomes -0.000005.
						tempList.add(new Double( totalWaits ));
						tempList.add(new Double( (totalWaitsMicro/1000000) ));
						tempList.add(new Double( (avgWaitsTime/1000000) ));
		
						if (debug) {
							printOut("[OraRacResTimTest]:====>info:=="+info);
							printOut("[OraRacResTimTest]:====>prewait:=="+preTemp1);
							printOut("[OraRacResTimTest]:====>curwait:=="+curTemp1);
							printOut("[OraRacResTimTest]:====>pretime:=="+preTemp2);
							printOut("[OraRacResTimTest]:====>curtime:=="+curTemp2);
							printOut("[OraRacResTimTest]:====>totWait:=="+totalWaits);
							printOut("[OraRacResTimTest]:====>totTime:=="+totalWaitsMicro/1000000);
							printOut("[OraRacResTimTest]:====>average:=="+avgWaitsTime/1000000);
							printOut("[OraRacResTimTest]:====>tempList:=="+tempList);
						}
						addNewMeasure(info,tempList);
						prevInfoList.add(info);
						continue;
					}else{
							continue;
						}
				}else{
							continue;					
					}
				}else{					
					// On the first call, with nothing to compare against, each descriptor is
					// reported with three -5 values.
					ArrayList tempList = new ArrayList();
					tempList.add(new Double(-5) );
					tempList.add(new Double(-5));
					tempList.add(new Double(-5));
					addNewMeasure(info,tempList);
					prevInfoList.add(info);
					continue;					
				}		    		
			}
		}	
		     
		if (debug) {
			printOut("preHash............" +preHash);
			printOut("measureHash..(current).........."+measureHash);
		}
		// Stored only after every row is handled; the next call builds a new measureHash, so
		// preHash keeps these totals.
		preHash = (Hashtable) measureHash.clone();		
		closeRS(rs);
		closeST(st);
		closeConn(con);
		
	}catch(Exception oe) {
		oe.printStackTrace();	
		logToErrorFile("[OraRacResTimTest] compute Measure()", "Exception ", oe.toString());
		ArrayList outList = new ArrayList();
		
		for(int i=0;i<measureCount;i++){
			outList.add(new Double(DEFAULT_MINUS_ONE) );
		}
		
		printOut( "Adding MeasureList :" + outList);
		addNewMeasure(outList);
	}finally{
		closeRS(rs);
		closeST(st);
		closeConn(con);
	}
}

/**
 * Any error from close is ignored; closeST and closeConn below do the same.
 */
void closeRS(ResultSet rs){
	try{
		if(rs != null){
			rs.close();
			rs = null;
		}
	}catch(Exception e){
		rs = null;
	}
}

void closeST(Statement st){
	try{
		if(st != null){
			st.close();
			st = null;
		}
	}catch(Exception e){
		st = null;
	}
}

void closeConn(Connection con){
	try{
		if(con != null){
			con.close();
			con = null;
		}
	}catch(Exception e){
		con = null;
	}
}

/****************************************************************
END Method: computeMeasures
****************************************************************/

/****************************************************************
START Method: Main
****************************************************************/
public static void main(String arg[]) {
	// Runs a single sample; computeMeasures does not read the table it is given.
	Hashtable ht = new Hashtable();
	new OraRacResTimTest(arg).computeMeasures(ht);
}

/****************************************************************
END Method: Main
****************************************************************/

}
