/*
 * Reports, for each cluster instance, the sessions and processes rows of gv$resource_limit:
 * initial allocation, current and maximum utilisation, limit, and current use as a percentage of
 * the limit. The constructor reads and normalises the connection and SSL parameters. Each
 * computeMeasures call connects, runs one query and adds one measure list per instance and
 * resource. The values are reported as read, with no difference taken against earlier calls.
 * prevInfoList carries the last run's descriptors between calls, so that a later failure can
 * report -1 for each of them.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacResUsgeTest extends GenericTest {

	public String oraSid= "";
	public String username = "";
    public String password = "";    
    private String serviceName = "";
    private boolean service = true;
    /**
     * Descriptors reported by the last successful read, used to emit -1 lists when a later call
     * cannot connect or fails.
     */
    private ArrayList prevInfoList = new ArrayList();
    private static final double DEFAULT_MINUS_ONE = -1;
    // SSL parameters
	private String isSSL= "";
	private String trustStorePath= "";
	private String trustStoreType= "";
	private String trustStorePassword= "";
	private Hashtable sslParametersHT = new Hashtable();
	// Variable to store the isSSL response as boolean.
	private boolean isSSLEnabled = false;
    // Time Parameters
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

    public OraRacResUsgeTest(String[] args) {
        super(args);
        setMeasureCount(measureCount);
        printOut(entity + " measureCount ::"+measureCount);
        
        username	= getValueForParam("username");
        if(username == null){
			username = getValueForParam("user");
		}
        password	= getValueForParam("password");
        // The "info" parameter takes precedence; "orasid" is read only when it is absent.
        oraSid = getValueForParam("info");
        if(oraSid == null) oraSid = getValueForParam("orasid");

        serviceName = getValueForParam("servicename");
		
		isSSL = getValueForParam("ssl");
		// The SSL flag accepts true, yes, T or Y in any letter case.
		if (isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T")|| isSSL.equalsIgnoreCase("Y"))) {
			isSSLEnabled	=	true;
		}else {
			isSSLEnabled	=	false;
		}
		
		trustStorePath = getValueForParam("truststore_path");
		// A missing trust store value, or NULL or none, becomes empty, which computeMeasures
		// treats as not supplied.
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
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}
		
        // Only null, NULL and none are cleared here; an empty string is kept as it is.
        if ( username == null || username.equalsIgnoreCase("NULL")|| username.equalsIgnoreCase("none")){
            username = "";
        }
        if ( password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")){
            password = "";
        }else{
        	password = EgCrypt.decrypt(password);
        }
        if ( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){
             oraSid = "";
        }
        // With no usable service name, the SID form of the connect data is used.
        if ( serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0){
			service = false;
		}
         
       	needAgentlessDD = true;
	}
	
	public void printOut(String programLog){
	    final String PRINT_PREFIX = " >> [ " + MY_SDF.format(new Date()) + " ] "+ " : [ "+ reportingName +" ]"+ " : [ "+ entity + " ] : [ DEBUG ] : >> ";
	    System.out.println(PRINT_PREFIX + programLog);
	  }
	
/**
 *
 * This is a overwritten method. The aim is to get the required performance details from the given database server.
 *
**/
public void computeMeasures(Hashtable measureTable) {

Connection con = null;
Statement st = null;
ResultSet rs = null;
	try{
			// Adding SSL Capability
			if (isSSLEnabled) {
				printOut("SSL enabled");
				// All three trust store values must be non-blank; otherwise only a message is
				// printed, and the SSL overload is still called with sslParametersHT as it stands.
				if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0) {
					String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SID="+oraSid+")))";
					if(service) {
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
			// End of SSL related Changes
     		try{
     			printOut(entity + " Before getting connection targetHost:"+targetHost+ " CurrentTime:"+new Date());
     			if (isSSLEnabled) {
     				con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug,sslParametersHT);
     			}else {
     				con = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,username,password,debug);
     			}
     		}catch(Exception e){
     			e.printStackTrace();
     			return;
     		}

     		// A null connection yields one list of measureCount -1 values for each descriptor of
     		// the last run, and prevInfoList is left as it was.
     		if(con == null){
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
     		
     		try{
     				st = con.createStatement();
     		}catch(Exception e){
        		e.printStackTrace();
        		logToErrorFile("Error :", entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, e.toString());
        		closeConn(con);
        		// Rethrown to the outer catch, which logs the failure and reports -1 for
        		// prevInfoList, still the last good run's descriptors.
        		throw e;
     		}
     		
        	ArrayList outList = new ArrayList();
            String info_str = "";
            String resource_name = "";
            // These start at -5 and are reused across rows rather than reset for each row.
            double initial_allocation = -5;
            double max_utilization = -5;
            double current_utilization = -5;
            double limit_value = -5;
            double util_percent = -5;        
            
            String selectQry = "";
			// The first column gives the instance part of the descriptor, for example DB01 for
			// inst_id 1.
			selectQry = "select 'DB0'||inst_id,resource_name,initial_allocation,current_utilization,max_utilization,limit_value from gv$resource_limit where resource_name in ('sessions','processes')";
			printOut(entity + " selectQry ::"+selectQry  +" targetHost:"+targetHost+ " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
			
			rs = st.executeQuery(selectQry);
			// Initializing a new list once the query has run, so a failed statement or query
			// still reports -1 for the descriptors of the last good run
			prevInfoList = new ArrayList();
			while (rs.next()){	          
				 outList = new ArrayList();
		         info_str = rs.getString(1);
		         resource_name = rs.getString(2);
		         // In JDBC, getDouble returns 0 for an SQL NULL.
		         initial_allocation = rs.getDouble(3);
		         current_utilization = rs.getDouble(4);
		         max_utilization = rs.getDouble(5);
		         limit_value = rs.getDouble(6);
	             
	             // Example: current 150 and limit 300 give 50.0; when the limit is not positive,
	             // util_percent keeps the previous row's value, or -5 on the first row.
	             if(limit_value > 0){
	            	 util_percent = ((current_utilization/limit_value)*100);
	             }    	
	             // Rows with a blank instance or resource name are skipped after the percentage is
	             // computed, so that value can carry into the next row.
	             if(info_str ==  null || info_str.trim().length() == 0 || resource_name == null || resource_name.trim().length() == 0)continue;
	          
	           // For example DB01/sessions, one descriptor per instance and resource.
	           String info = info_str + "/" + resource_name;
	           // Five measures in order: initial allocation, current utilisation, maximum
	           // utilisation, limit, percent used.
	           outList.add( new Double(initial_allocation) );
	           outList.add( new Double(current_utilization) );
	           outList.add( new Double(max_utilization) );
	           outList.add( new Double(limit_value) );
	           outList.add( new Double(util_percent) );
	           printOut(entity + " info ::"+info+" measureList ::"+outList+" targetHost:"+targetHost+ " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);	  
	           addNewMeasure( info, outList );
	           prevInfoList.add(info);
		     
		  }     
		  // Closed here on success and again in the finally block, where closing an already closed
		  // JDBC object has no effect.
		  closeRs(rs);
		  closeStmt(st);
		  closeConn(con);		
		  printOut(entity + " prevInfoList ::"+prevInfoList + " targetHost:"+targetHost+ " reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName);
		}catch(Exception e){
			e.printStackTrace();
			logToErrorFile("Error :", entity+" ComputeMeasures() exception while uploading targetHost:"+targetHost+" reportingName :"+reportingName+ " Port :"+portNo+" SID :"+oraSid+ "serviceName :"+serviceName, e.toString());	     			
			// If the rows were being read, prevInfoList holds only descriptors added before the
			// failure in this run, so -1 rows cover just those.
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
        }finally{
        	closeRs(rs);
        	closeStmt(st);
        	closeConn(con); 
        }
}

/**
 * Errors from close are ignored here, while closeStmt and closeConn print them.
 */
private void closeRs(ResultSet rs){
	if(rs != null){
		try{
			rs.close();
			rs = null;
		}catch(Exception e){
		}
	}	
}

private void closeStmt(Statement st){
	if(st != null){
	try{
		st.close();
		st = null;
	}catch(Exception e){
		e.printStackTrace();
	}catch(Throwable t){
		t.printStackTrace();
	}
}
}

private void closeConn(Connection con){
	if(con != null){
	try{
		con.close();
		con = null;
	}catch(Exception e){
		e.printStackTrace();
	}catch(Throwable t){
		t.printStackTrace();
	}
    }
}
public static void main(String arg[]) {
	
	Hashtable keyVal = new Hashtable();
	// Runs a single sample; computeMeasures does not read the table it is given.
	new OraRacResUsgeTest(arg).computeMeasures(keyVal);
}
 }
