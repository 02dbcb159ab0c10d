/*
 * Measures the miss rates of the 'redo allocation' and 'redo copy' latches in gv$latch for each
 * RAC instance, as percentages of the change since the previous run. The constructor normalises
 * connection, credential and SSL settings. Each computeMeasures call connects through
 * ConnectionManager, reads cumulative counters, subtracts the values held in four baseline tables
 * keyed by instance and latch, and reports two measures per key. Baselines and the list of seen
 * keys persist between calls, so the first run for a key gives -1, and a failure clears the
 * baselines and reports -1 for the keys already known.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraRacLatchTest extends GenericTest {

	private String oraSid;

	private String userName;

	private String userPasswd;

	/**
	 * Selects cumulative counters for both latches across all instances; the sixth column prefixes
	 * inst_id with 'DB0', so inst_id 2 gives "DB02".
	 */
	private static String queryStmt = "SELECT name,gets,misses,immediate_gets,"
			+ "immediate_misses,'DB0'||inst_id FROM gv$latch WHERE name IN "
			+ "('redo allocation','redo copy')";

	private static int waitIndex = 0;

	private static int nowaitIndex = 1;

	private boolean service = true;

	private String serviceName="";

	private String index;

	/**
	 * Last cumulative gets per key "instance:latch", kept as the baseline for the next delta; the
	 * three tables below do the same for misses, immediate gets and immediate misses.
	 */
	private Hashtable prevGets = new Hashtable();

	private Hashtable prevMisses = new Hashtable();

	private Hashtable prevImmGets = new Hashtable();

	private Hashtable prevImmMisses = new Hashtable();

	/**
	 * Reported for a percentage when its deltas are not valid.
	 */
	private double defValue = -1;

	/**
	 * Keys reported in the latest run, used to emit -1 for each of them when a later run cannot
	 * connect or fails.
	 */
	private ArrayList prevInfoList = new ArrayList();
	private final static double DEFAULT_MINUS_ONE  = -1.0;
	private String isSSL="";
	private String trustStorePath = ""; 
	private String trustStoreType = ""; 
	private String trustStorePassword = "";
	private boolean isSSLEnabled=false ;

	final String EG_TIME_FORMAT= "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new Hashtable();
	/**
	 * Runs a measurement every three seconds without end, so real deltas appear from the second
	 * pass on.
	 */
	public static void main(String arg[]){
		OraRacLatchTest m = new OraRacLatchTest(arg);	
		while(true){
			int i=0;
			try {
				Thread.sleep(3000);
			} catch (Exception e) {
			}  
			m.computeMeasures(new Hashtable());
			i++;
		}

	}

	public OraRacLatchTest(final String[] parameters) {

		super(parameters);
		setMeasureCount(measureCount);

		oraSid = getValueForParam("orasid");
		userName = getValueForParam("username");
		// The "username" parameter wins; "user" is read only when "username" is null.
		if(userName ==null){
			userName=getValueForParam("user");
		}
		userPasswd = getValueForParam("password");	
		serviceName=getValueForParam("servicename");
		//*****************************************************************
				//To check ssl is enabled or not
				//************************************************
				isSSL = getValueForParam("ssl");
				// Only true, yes, T or Y, in any case, turn SSL on.
				if(isSSL!=null &&(isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y") ))
				{
					isSSLEnabled=true;
				}else{
					isSSLEnabled=false;
				}
		
				trustStorePath=getValueForParam("truststore_path");
				if(trustStorePath ==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
				{
					trustStorePath="";
				}
				trustStoreType=getValueForParam("truststore_type");
				if(trustStoreType ==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
				{
					trustStoreType="";
				}
		
				trustStorePassword=getValueForParam("truststore_password");
				if(trustStorePassword ==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
				{
					trustStorePassword="";
				}else
					trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		// A missing "orasid" falls back to the "sid" parameter before the placeholder check below.
		if(oraSid == null)
			oraSid = getValueForParam("sid");

		if(userName ==null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length()==0 ){
			userName= "";
		}	
		if(oraSid ==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0 ){
			oraSid= "";
		}
		// An empty string also counts as unset here, so decrypt is called only on a non-empty,
		// non-placeholder value.
		if(userPasswd !=null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none") && userPasswd.length()!=0 ){
			userPasswd=EgCrypt.decrypt(userPasswd); 
		}else
			userPasswd= "";
		// A missing, empty or placeholder service name makes the connection use the SID.
		if(serviceName ==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0 ){
			service = false;
		}

		needAgentlessDD = true;
	}

	public void printOut(String msg) {
		System.out.println( " >> [ " + MY_SDF.format(new Date()) + " ]  "+ ": [ " + reportingName + " ] : [ " + entity + " ]" + " : [ "
				+ "DEBUG" + " ] : " + ">> " + msg);
	}
	public void computeMeasures(Hashtable measureTable) {

		Connection con = null;
		Statement st = null;

		ResultSet rs = null;
		ArrayList measureList = new ArrayList();
		
		if (isSSLEnabled){
			printOut("SSL enabled");
			// With any trust-store value blank, only a message is printed and the SSL connect
			// below still runs with the table as last filled.
			if (!(trustStorePath.trim().length() > 0) || !(trustStoreType.trim().length() > 0) || !(trustStorePassword.trim().length() > 0)){
				printOut("Please provide valid key store details");
			}else{
				String dbNameWithSid = "";
				String dbNameWithService ="";
				String protocol = "tcps";
				String host = this.targetHost;			
				String port = this.portNo;
				// This local serviceName shadows the field only inside this block; the connect
				// calls below use the field.
				String serviceName = "";
				String urlWithSSL="";
				if(service){
					serviceName = this.serviceName;
					urlWithSSL =     "jdbc:oracle:thin:@(DESCRIPTION="+
									"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"+
									"(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
				}else{
					dbNameWithSid = this.oraSid;
					urlWithSSL =     "jdbc:oracle:thin:@(DESCRIPTION="+
							"(ADDRESS=(PROTOCOL="+protocol+")(HOST="+host+")(PORT="+port+"))"+
							"(CONNECT_DATA=(SID="+dbNameWithSid+")))";	
				}					
					
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			}
		}else{
			printOut("SSL is not enabled");
		}
		try {	
			printOut("OraRacLatchTest before getting connection"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			
			if(isSSLEnabled){
				con = ConnectionManager.getOraClstrConn(entity,this.targetHost, this.portNo, this.oraSid, service,
						serviceName, userName, userPasswd, debug,sslParametersHT);
			}else{
				con = ConnectionManager.getOraClstrConn(entity,this.targetHost, this.portNo, this.oraSid, service,
				serviceName, userName, userPasswd, debug);
			}

			
			// A null connection keeps the baselines and reports -1 for every key from the last
			// successful run; if no run has succeeded yet, nothing is added.
			if (con == null) {
				printOut("OraRacLatchTest connection is null"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
					logToErrorFile("[" + "OraRacLatchTest" + "]"
							+ " compute Measure()", "connection is null targetHost ","TargetHost"+this.targetHost);
				for (int i = 0; i < prevInfoList.size(); i++) {
					ArrayList _measureList = new ArrayList();
					String info = (String)prevInfoList.get(i);
					for (int j = 0; j < measureCount; j++)
						_measureList.add(new Double(DEFAULT_MINUS_ONE));
					printOut("Adding MeasureList :"+_measureList);
					addNewMeasure(info,_measureList);
				}
				return;
			}
			printOut("OraRacLatchTest connection is established"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			
			
			// A statement failure closes the connection and rethrows, so the outer catch resets
			// the baselines and reports -1 for the previous run's keys, since prevInfoList has not
			// been replaced yet.
			try {
				st = con.createStatement();
			} catch (Exception e) {				
				logToErrorFile("Error :",entity
											+ " Failed to Create Statement" + " targetHost:"
											+ this.targetHost + " reportingName :"
											+ reportingName + " Port :"
											+ this.portNo + " SID :"
											+ this.oraSid + " serviceName:"
											+ this.serviceName, e.toString());
				e.printStackTrace();
				closeConn(con);
				throw e;
			}
			printOut("OraRacLatchTest statement is created"+" targetHost:"+this.targetHost+" CurrentTime:"+new Date());
			printOut("OraRacLatchTest before excuting query"+" targetHost:"+this.targetHost +" CurrentTime:"+new Date());
			rs = st.executeQuery(queryStmt);
			printOut("OraRacLatchTest after excuting query"+" targetHost:"+this.targetHost +" CurrentTime:"+new Date());
			// The list is cleared only once the query has run. Keys are then re-added per row,
			// so it tracks the latches seen in this run.
			prevInfoList = new ArrayList();

			while (rs.next()) {

				String name = rs.getString(1);

				double curGets = rs.getDouble(2);
				double curMisses = rs.getDouble(3);
				double curImmGets = rs.getDouble(4);
				double curImmMisses = rs.getDouble(5);
				String instName = rs.getString(6);
				String latchIndex = index + instName + "_" + name;

				// For example "DB01:redo copy"; the key identifies one latch on one instance
				// across runs.
				String key = instName + ":" + name;

				// Each delta stays -1 when no baseline exists, as on the first run for a key, and
				// is forced back to -1 when the counter is lower than its baseline.
				double gets_delta=-1;
				double misses_delta=-1;
				double immGets_delta=-1;
				double immMisses_delta=-1;

				if(prevGets.containsKey(key)){
					gets_delta = curGets - ((Double)prevGets.get(key)).doubleValue();
					if ( gets_delta < 0 ) gets_delta = -1;
				}
				if(prevMisses.containsKey(key)){
					misses_delta = curMisses - ((Double)prevMisses.get(key)).doubleValue();
					if ( misses_delta < 0 ) misses_delta = -1;	
				}
				if(prevImmGets.containsKey(key)){
					immGets_delta = curImmGets - ((Double)prevImmGets.get(key)).doubleValue();
					if ( immGets_delta < 0 ) immGets_delta = -1;
				}
				if( prevImmMisses.containsKey(key)){
					immMisses_delta = curImmMisses - ((Double)prevImmMisses.get(key)).doubleValue();
					if ( immMisses_delta < 0 ) immMisses_delta = -1;
				}
				double latchMissPercentage = defValue;
				double latchImmMissPercentage = defValue;
				// The miss rate needs both deltas valid; for example, 1000 new gets and 5 new
				// misses give 5*100/1000 = 0.5, and zero new gets give 0 instead of a division by
				// zero.
				if(gets_delta >= 0 && misses_delta >= 0) {
					if(gets_delta >0){
						latchMissPercentage = ( misses_delta * 100 ) / gets_delta;
					} else {
						latchMissPercentage = 0;
					}
				}
				// The immediate rate divides by immediate gets plus immediate misses; for example,
				// 190 gets and 10 misses give 10*100/200 = 5, and a zero total gives 0.
				if(immGets_delta >= 0 && immMisses_delta >= 0){
					double totImm_gets_misses = immGets_delta + immMisses_delta ;
					if(totImm_gets_misses > 0){
						latchImmMissPercentage = ( immMisses_delta * 100 ) / (totImm_gets_misses) ;
					} else {
						latchImmMissPercentage = 0;
					}
				}
				ArrayList _measureList = new ArrayList();
				_measureList.add(new Double( latchMissPercentage));
				_measureList.add(new Double(latchImmMissPercentage));
				printOut("info :"+key+"   measureList :"+_measureList);
				
				// Measures are added before the baselines are updated, so this row's deltas are
				// taken against the previous run's counters.
				addNewMeasure(key,_measureList);
				String info = key;
				prevInfoList.add(info);
				// Baselines are stored even when a delta was -1, so the next run has a value to
				// subtract from.
				prevGets.put(key, new Double(curGets));
				prevMisses.put(key, new Double(curMisses));
				prevImmGets.put(key, new Double(curImmGets));
				prevImmMisses.put(key, new Double(curImmMisses));
			}
			closeRset(rs);
			closeStmt(st);
			closeConn(con);
		} catch (Exception e) {
			e.printStackTrace();
			// Clearing every baseline makes the next successful run report -1 for all keys, so no
			// counter read before the failure is used for a delta.
			prevGets = new Hashtable();
			prevMisses = new Hashtable();
			prevImmGets = new Hashtable();
			prevImmMisses = new Hashtable();
			errorMsg = new String("Exception while executing  OraRacLatchTest for target: "+ this.targetHost);
			logToErrorFile("[" + "OraRacLatchTest" + "]", "Exception Occured in computeMeasures():e", e.toString());
			// If the rows were being read, prevInfoList holds only the keys added before the
			// failure. Measures already added this run for those keys are followed by -1 values.
			for (int i = 0; i < prevInfoList.size(); i++) {
				ArrayList _measureList = new ArrayList();
				String info = (String)prevInfoList.get(i);
				for (int j = 0; j < measureCount; j++)
				_measureList.add(new Double(DEFAULT_MINUS_ONE));
				printOut("Adding MeasureList :"+_measureList);
				addNewMeasure(info,_measureList);
			}
		}finally{
			// Runs on every path; objects already closed in the try are closed again without
			// effect, since each helper ignores exceptions.
			try {
				closeRset(rs);
				closeStmt(st);
				closeConn(con);	

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes quietly and ignores any exception; assigning null only changes the local parameter,
	 * not the caller's variable.
	 */
	void closeRset(ResultSet rset){
		try {
			if(rset!=null)
				rset.close();
			rset = null;
		}catch (Exception e){
			rset = null;
		}
	}

	/**
	 * Same quiet close for a statement; the caller's reference is left unchanged.
	 */
	void closeStmt(Statement stmt){
		try {
			if(stmt!=null)
				stmt.close();
			stmt = null;
		}catch (Exception e){
			stmt = null;
		}
	}

	/**
	 * Same quiet close for a connection; computeMeasures calls it on both the normal and the
	 * finally paths.
	 */
	void closeConn(Connection conn){
		try {
			if(conn!=null)
				conn.close();
			conn = null;
		}catch (Exception e){
			conn = null;
		}
	}

}
