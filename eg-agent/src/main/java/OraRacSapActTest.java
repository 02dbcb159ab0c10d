/*
 * Samples Oracle cluster active-session history through JDBC and reports session counts per
 * instance and module, broken down by wait class. The first successful run only stores the newest
 * sample time in `time`. Each later run reads the rows newer than that time, adds them up per
 * module, reports one row per module plus a "Summary" row, and moves `time` forward to the last
 * row it read. `prevInfoList` keeps the names reported on the last good run, so that a failed run
 * can report -1 for each of them. `main` calls `computeMeasures` once a second, forever.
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
import java.util.Set;

public class OraRacSapActTest extends GenericTest  {
	/**
	 * Filled from "orasid", or from "sid" when that parameter is absent; "NULL", "none" or empty
	 * become "".
	 */
	private String oraSid = "";
	private String userName  = "";
	private String userPasswd="";
	/**
	 * Becomes false when no usable service name is given, so the connection targets the SID
	 * instead.
	 */
	private boolean service=true;
	private String serviceName = "";
	/**
	 * Zero means the next run only reads the newest sample time; any other value means the run
	 * reads the rows after `time`.
	 */
	private int timeCount =0;
	/**
	 * Holds the newest sample time read so far, in the text form 'DD-MM-YYYY HH24.MI.SS.FF3', and
	 * is pasted into the next query.
	 */
	private String time="";
	private static final double DEFAULT_MINUS_ONE = -1.0;
	/**
	 * Holds the measure names reported by the last run that got a connection, used for -1 fill-ins
	 * when a run fails.
	 */
	private ArrayList prevInfoList = new ArrayList();
	
	//ssl parameters
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Filled only when SSL is on and all three trust store values are non-blank; it is passed to
	 * the connection either way.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
	
	public OraRacSapActTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		oraSid=getValueForParam("orasid");
		userName=getValueForParam("username");
		if(userName == null)
			userName=getValueForParam("user");
		userPasswd=getValueForParam("password");
		serviceName=getValueForParam("servicename");
		
		// ssl code starts here
		
		isSSL=getValueForParam("ssl");
		// Accepts "true", "yes", "T" or "Y" in any case; any other value, or no value, leaves SSL
		// off.
		if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
			isSSLEnabled=true;
		else
			isSSLEnabled=false;
		trustStorePath = getValueForParam("truststore_path");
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
		
		if(oraSid==null)
			oraSid=getValueForParam("sid");
		
		if(userName == null || userName.equalsIgnoreCase("NULL") ||userName.equalsIgnoreCase("none")|| userName.length()==0 )
			userName="" ;
		if(oraSid == null || oraSid.equalsIgnoreCase("NULL") ||oraSid.equalsIgnoreCase("none")|| oraSid.length()==0 )
			oraSid = "" ;
		
		if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0 )
			userPasswd = "" ;
		else
			userPasswd = EgCrypt.decrypt(userPasswd);
		if(serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0 )
			service= false;
	}
	
	public void printOut(String mesg){
		System.out.println(" >> [ "+MY_SDF.format(new java.util.Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+mesg);
		
	}
	
	/**
	 * Builds one of two queries according to `timeCount`, connects with or without SSL, and
	 * reports measures. On a missing connection or an error it reports `measureCount` values of -1
	 * for each name in `prevInfoList`.
	 */
	public void computeMeasures(Hashtable measureTable){
		Hashtable modMeasures = new Hashtable();
		StringBuffer sbQuery = new StringBuffer();
		Connection connection = null;
		Statement st=null;
		ResultSet res1=null , res2=null;
		
		// code to set ssl parameters starts here  
		if(isSSLEnabled){
			printOut("SSL enabled");
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0){
				String ssl_protocol = "tcps";
				String ssl_host = targetHost;
				String ssl_port = portNo;
				String ssl_service="";
				String ssl_sid="";
				String sslOraConnURL="";
				// Builds a TCPS connect descriptor from the target host and port, naming either
				// SERVICE_NAME or SID in CONNECT_DATA.
				if(service)//service exists then 
				{
					ssl_service=serviceName;
					sslOraConnURL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ssl_protocol+")(HOST="+ssl_host+")(PORT="+ssl_port+"))(CONNECT_DATA=(SERVICE_NAME="+ssl_service+")))";
				}
				else
				{
					ssl_sid=oraSid;
					sslOraConnURL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+ssl_protocol+")(HOST="+ssl_host+")(PORT="+ssl_port+"))(CONNECT_DATA=(SID="+ssl_sid+")))";
				}
				sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",sslOraConnURL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
				sslParametersHT.put("egReportName",reportingName);
				sslParametersHT.put("eGTestName",entity);
			}
			else{
				printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
		// code to set ssl parameters ends here  
		
		if(timeCount==0){
			sbQuery.append("SELECT to_char(max(sample_time), 'DD-MM-YYYY HH24.MI.SS.FF3') sample_time FROM gv$active_session_history");
		}else{
			// The module name is prefixed with the instance number, so instance 2 with module X
			// gives 'DB02_X'. In Oracle '' is NULL and DECODE matches NULL to NULL, so the cpu
			// column counts samples whose wait class is null.
			sbQuery.append("select to_char(time, 'DD-MM-YYYY HH24.MI.SS.FF3') time,'DB0'||inst_id||'_'||module module_name,sum(decode(class, '', asl, 0)) ");
            sbQuery.append("cpu,sum(decode(class, 'User I/O', asl, 0)) userio,sum(decode(class, 'Cluster', asl, 0)) ");
            sbQuery.append("cluste,sum(decode(class, 'Commit', asl, 0)) commit, sum(decode(class, 'Application', asl, 0)) ");
            sbQuery.append("txlock, sum(decode(class, 'Concurrency', asl, 0)) latch, sum(decode(class, 'Other', asl, 0)) other, ");
            // The inner query counts samples per sample time, module, wait class and instance. The
            // outer query pivots those counts into one column per class, for each time and module.
            sbQuery.append("sum(asl) total from (select inst_id,sample_time time, module , wait_class ");
            sbQuery.append("class, count(*) asl from  gv$active_session_history where sample_time > to_timestamp('");
            sbQuery.append(time);
			sbQuery.append("', 'DD-MM-YYYY HH24.MI.SS.FF3') and session_type = 'FOREGROUND' and module > ' ' group by ");
            // Sorting by time makes the last row read carry the newest sample time, which becomes
            // the next lower bound.
            sbQuery.append("sample_time,module,wait_class,inst_id ) group by time,inst_id,module order by time");
		}
		String strQuery=sbQuery.toString();
		if(debug) printOut("OraRacSapActTest..............."+strQuery);
		
		try {
			// code to get connection with ssl starts here
			if(isSSLEnabled){
				connection = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug,sslParametersHT);
			}else{
// code to get connection without ssl starts here
				connection = ConnectionManager.getOraClstrConn(entity,targetHost,portNo,oraSid,service,serviceName,userName,userPasswd,debug);
// code to get connection without ssl ends here
			}
			if(connection == null){
				printOut("Connection is null ");
				logToErrorFile("Error :",entity," Connection is null targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid + " serviceName:"+serviceName);
				for(int i=0;i<prevInfoList.size();i++){
					ArrayList temp = new ArrayList();
					String name = (String)(prevInfoList.get(i));
					for(int j=0;j<measureCount; j++){
						temp.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :"+temp);
					addNewMeasure(name,temp);
					
				}
				// This return skips the `timeCount` update below, so a run without a connection
				// never changes mode.
				return;
			}	
			// The list is cleared only once a connection exists, so a failed connection still
			// reports -1 for the previous run's names.
			prevInfoList=new ArrayList();
			double sumcpuval=0,sumuserioval=0,sumclustval=0,sumcommitval=0,sumtxlockval=0,sumlatchval=0,sumallval=0,avgWaitVal=0;
			
			if(timeCount !=0){
				try	{
					st = connection.createStatement();
				}catch(Exception te) {
						te.printStackTrace();
						logToErrorFile("Error :", entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid + " serviceName:"+serviceName, te.toString());
						closeConn(connection);
						return;
				}
				res1 = st.executeQuery(strQuery);
				String sampletime="",module_name="",cpu="",userio="",cluste="",txlock="",latch="",commit="",other="";
				ArrayList temp = new ArrayList();
				while(res1.next()){
					temp = new ArrayList();
					// The columns are read in order: time, name, cpu, user I/O, cluster, commit,
					// application, concurrency, other. Column 10 (total) is never read.
					sampletime=res1.getString(1).trim();
					module_name=res1.getString(2).trim();
					cpu=res1.getString(3).trim();
					userio=res1.getString(4).trim();
					cluste=res1.getString(5).trim();
					commit=res1.getString(6).trim();
					txlock=res1.getString(7).trim();
					latch=res1.getString(8).trim();
					other=res1.getString(9).trim();
					sumcpuval=sumcpuval+Double.parseDouble(cpu);
					sumuserioval=sumuserioval+Double.parseDouble(userio);
					sumclustval=sumclustval+Double.parseDouble(cluste);
					sumcommitval=sumcommitval+Double.parseDouble(commit);
					sumtxlockval=sumtxlockval+Double.parseDouble(txlock);
					sumlatchval=sumlatchval+Double.parseDouble(latch);
					// The seventh summary value adds up the "other" column, not the total column.
					sumallval=sumallval+Double.parseDouble(other);
					time=sampletime;
					
					// A module appears once per sample time, so its values are added up across
					// rows. For example, cpu counts 2 and 3 at two times give 5. The seven local
					// names hold the seven class columns in that same order.
					if(modMeasures.containsKey(module_name))
					{
						ArrayList prev = (ArrayList)modMeasures.get(module_name);
						double prewait = 	(Double.valueOf(((Double)prev.get(0)).doubleValue())).doubleValue();
						double curwait =   (Double.valueOf(((Double)prev.get(1)).doubleValue())).doubleValue();
						double pretime = 	(Double.valueOf(((Double)prev.get(2)).doubleValue())).doubleValue();
						double curtime =  (Double.valueOf(((Double)prev.get(3)).doubleValue())).doubleValue();
						double totWait = 	(Double.valueOf(((Double)prev.get(4)).doubleValue())).doubleValue();
						double totTime = 	(Double.valueOf(((Double)prev.get(5)).doubleValue())).doubleValue();
						double average = (Double.valueOf(((Double)prev.get(6)).doubleValue())).doubleValue();
						prewait = prewait + Double.valueOf(cpu.trim()).doubleValue();
						curwait = curwait + Double.valueOf(userio.trim()).doubleValue();
						pretime = pretime + Double.valueOf(cluste.trim()).doubleValue();
						curtime = curtime + Double.valueOf(commit.trim()).doubleValue();
						totWait = totWait + Double.valueOf(txlock.trim()).doubleValue();
						totTime = totTime + Double.valueOf(latch.trim()).doubleValue();
						average = average + Double.valueOf(other.trim()).doubleValue();
						temp.add(new Double(prewait));
						temp.add(new Double(curwait));
						temp.add(new Double(pretime));
						temp.add(new Double(curtime));
						temp.add(new Double(totWait));
						temp.add(new Double(totTime));
						temp.add(new Double(average));
						if(debug){
							printOut("[OraRacSapActTest]:====>modName:=="+module_name);
							printOut("[OraRacSapActTest]:====>prewait:=="+prewait);
							printOut("[OraRacSapActTest]:====>curwait:=="+curwait);
							printOut("[OraRacSapActTest]:====>pretime:=="+pretime);
							printOut("[OraRacSapActTest]:====>curtime:=="+curtime);
							printOut("[OraRacSapActTest]:====>totWait:=="+totWait);
							printOut("[OraRacSapActTest]:====>totTime:=="+totTime);
							printOut("[OraRacSapActTest]:====>average:=="+average);							
						}
						modMeasures.put(module_name,temp);
						
					}
					else{ 	
						temp.add(new Double(cpu));
						temp.add(new Double(userio));
						temp.add(new Double(cluste));
						temp.add(new Double(commit));
						temp.add(new Double(txlock));
						temp.add(new Double(latch));
						temp.add(new Double(other));
						modMeasures.put(module_name,temp);
					}
				}
				closeRS(res1);
				closeST(st);	
				// Each module is reported and remembered in `prevInfoList`. The order follows
				// Hashtable iteration, not the query order.
				if(modMeasures != null && modMeasures.size() > 0){
					Set modNameSet = modMeasures.keySet();
					Iterator modNameIter = modNameSet.iterator();
					String modName="";
					while(modNameIter.hasNext()){
						modName = (String)modNameIter.next();
						temp = (ArrayList)modMeasures.get(modName);
						if(debug) printOut("[OraRacSapActTest]:====>temp................."+temp);
						if(temp!=null && temp.size()>0) addNewMeasure(modName,temp);
						prevInfoList.add(modName);
					}
				}
				temp = new ArrayList();
				temp.add(new Double(sumcpuval));
				temp.add(new Double(sumuserioval));
				temp.add(new Double(sumclustval));
				temp.add(new Double(sumcommitval));
				temp.add(new Double(sumtxlockval));
				temp.add(new Double(sumlatchval));
				temp.add(new Double(sumallval));
				
				if(temp!=null && temp.size()>0)
					addNewMeasure("Summary",temp);
				// "Summary" is reported even when no rows came back, in which case all seven of
				// its values are 0.
				prevInfoList.add("Summary");
			}
			else{
				st = connection.createStatement();
				res2 = st.executeQuery(strQuery);
				while(res2.next()){
					// The MAX query returns one row. If the history view is empty, the row's value
					// is null, and the check after the finally block then keeps `timeCount` at
					// zero.
					time=res2.getString(1);
				}
				closeRS(res2);
				closeST(st);
			}
			closeConn(connection);
		}catch( Exception e) {
			e.printStackTrace();
			logToErrorFile("[OraRacSapActTest] compute Measure()", "Exception while uploading ", e.toString());
			// If the exception is thrown after the list was cleared, this loop covers only the
			// names already added during this run.
			for(int i=0;i<prevInfoList.size();i++){
				ArrayList temp = new ArrayList();
				String name = (String)(prevInfoList.get(i));
				for(int j=0;j<measureCount; j++){
					temp.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :"+temp);
				addNewMeasure(name,temp);
				
			}
		}finally {
			// The resources are closed again here. Closing a JDBC object that is already closed
			// has no effect, and each helper ignores null and any exception.
			closeRS(res1);
			closeRS(res2);
			closeST(st);	
			closeConn(connection);		
		}
		// The counter is bumped only once a time has been stored, so a first run that failed to
		// store one is repeated on the next run before the test moves into delta mode.
		if(time != null && time.length() > 0)
			timeCount= timeCount+1;
	}
	/**
	 * Setting the parameter to null changes only the local copy; the caller's reference is
	 * untouched.
	 */
	void closeRS(ResultSet rs){
			try{
				if (rs != null) rs.close();
				rs = null;
			}catch(Exception e){
				rs = null;
			}
		}

	void closeST(Statement st){
			try{
				if (st != null) st.close();
				st = null;
				}catch(Exception t){
				 st = null;
			}
		}
	void closeConn(Connection conn){
			try{
				if (conn != null) conn.close();
				conn = null;
			}catch(Exception e){
				conn = null;
			}
		}
	
	/**
	 * Runs the test in a loop with a one-second pause. Exceptions are printed and the loop goes
	 * on, and the object's state (`time`, `timeCount`, `prevInfoList`) carries from one run to the
	 * next.
	 */
	public static void main(String[] args){
		OraRacSapActTest obj = new OraRacSapActTest(args);
		while(true){
			try	{
				obj.computeMeasures(new Hashtable());
				Thread.sleep(1000);
			}catch(Exception e){
					e.printStackTrace();
			}
		}
	}
}
