/*
 * Checks whether MySQL Cluster nodes can be reached. It opens a JDBC connection to the configured
 * target and, when display_nodes is enabled, to each host in additionalNodeList, timing the
 * connection and a "select @@version" query. Each node's values are reported through addNewMeasure
 * under its host name. A failed connection stores its stack trace in nodeHash under that host, and
 * MySQLCluNodAvlTest_DD reads nodeHash to show the trace. summaryHash gathers each node's
 * availability and connection time, and a final "Summary" row reports the share of nodes reached
 * and the average connection time.
 */
import com.eg.EgInstallInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/***
 * This class is implemented Node level Availability for MySQL Cluster. The additional nodes are taken from the additional node list.
 */
public class MySQLCluNodAvlTest extends EgMySQLCluExtBase{
	private static String fieldSep = new String("");
    private static String sync0 = new String("x");
    /**
     * Maps a host to a list holding the stack trace string of its failed connection. It is public
     * because MySQLCluNodAvlTest_DD casts the test and looks up the host taken from the info
     * string after its leading "+".
     */
    public Hashtable nodeHash = new Hashtable();
    //display_nodes - we will have this config parameter to measure at node level and if we want node levelavailability analysis set value to true
	protected String  displayNodes  = "";
	/**
	 * Becomes true when display_nodes is "true", "y" or "yes", ignoring case and surrounding
	 * spaces. Otherwise only one Summary row, built from the target host alone, is reported.
	 */
	protected boolean isDisplayNodes = false;
	
/**
 * Description -reads the config parameters
 */
	public MySQLCluNodAvlTest(String[] params){
		super(params);
		setMeasureCount(measureCount);
		this.displayNodes  = getValueForParam("display_nodes");
		if(displayNodes != null && (displayNodes.trim().equalsIgnoreCase("true")|| displayNodes.trim().equalsIgnoreCase("y") || displayNodes.trim().equalsIgnoreCase("yes"))) isDisplayNodes = true;
		printOut(" measureCount :"+measureCount+" mysqlURL :"+mySqlUrl+" targetHost :"+targetHost +" reportingName :"+reportingName +" Port :"+portNo);
		printOut(" additionalNodeList :"+additionalNodeList+" isDisplayNodes :"+isDisplayNodes+" targetHost :"+targetHost +" reportingName :"+reportingName +" Port :"+portNo);
		this.needAgentlessDD = true;
	}
	
	/**
	 * Description -We created connection at node level and measured ConnectionAvailability,connTime,cpuUtilTime,NumofRec in server

	 */
	public void  debugComputeMeasures(Hashtable measureTable, boolean debug){
		// conn, statement and resultset are reused for the target and for every additional node.
		// Each node closes its own resources inside the loop, and the finally block closes
		// whatever the last node left open.
		Connection conn = null;
		Statement statement=null;
		ResultSet resultset=null;
		ArrayList measureList = new ArrayList();
		ArrayList ndbMeasureList = new ArrayList();
		Hashtable summaryHash = new Hashtable();
		double connectionAvailability = 0;
		double numberOfNodes=0;
		// nodeHash is replaced on every run, so the DD never shows traces from an earlier run.
		nodeHash = new Hashtable();
		try {
			// Any slot the run cannot measure keeps -5.0.
			double cpuUtilisation = -5.0;
			double connTime = -5.0;
			double numberOfRecords = -5.0;
			double timeToExecute = -5.0;
			double totalResTime=0;
			long cpuUtilTime = 0;
			long cpuUtilStartTime = 0; 
			try {
				// The timer starts before getConnection, so connTime covers connection setup. For
				// example, a start at 1000 ms and a connection at 1250 ms give 0.25 s.
				cpuUtilStartTime = System.currentTimeMillis();
				conn = DriverManager.getConnection(this.mySqlUrl, this.props);
				connectionAvailability = 100;
			} catch(Exception e){
				printOutStackTrace(" Exception while establish connection for targetHost :"+targetHost+" portNo :"+portNo, e);
				
				ArrayList stackarray = new ArrayList();
            	stackarray.add(EgInstallInfo.getStackTraceAsString(e).toString());
            	this.nodeHash.put(targetHost,stackarray);
            	connectionAvailability = 0;
            	numberOfNodes++;
            	// A failed target gets 0 followed by -5 up to measureCount entries, for example
            	// [0,-5,-5,-5,-5,-5] when measureCount is 6.
            	ndbMeasureList=new ArrayList();
            	ndbMeasureList.add(new Double(0));
            	for(int i=1;i<this.measureCount;i++){
            		ndbMeasureList.add(new Double(-5));
            	}
            	closeConn(conn);
            	connTime = -5.0;
				cpuUtilisation = -5.0;
				numberOfRecords = -5.0;
				timeToExecute = -5.0;
				printOut(" Connection is null for targetHost :"+targetHost+" portNo :"+portNo);
				printOut(" nodeHash :"+nodeHash+" targetHost :"+targetHost+" portNo :"+portNo);
			}

			if(conn!=null) {
				ndbMeasureList=new ArrayList();
				if(connectionAvailability==100) ndbMeasureList.add(new Double(100)); 
				printOut(" Connection established successfully for targetHost :"+targetHost+" portNo :"+portNo);
				connTime = (double)(System.currentTimeMillis() - cpuUtilStartTime)/1000;	
				ndbMeasureList.add(new Double(connTime));
				try {
					statement = conn.createStatement();
				} catch (Exception e) {
					putErrorMessageToLogfile("MySQL Cluster Node Availability Failed to Create Statement targetHost :"+this.targetHost+ " PortNo :"+portNo);
					printOutStackTrace("Error: MySQL Cluster Node Availability Failed to Create Statement",e);
					closeConn(conn);
				}
				// The timer restarts here, so timeToExecute covers only the query and not the
				// connection.
				cpuUtilStartTime = System.currentTimeMillis();				
				if(statement != null){
					try{
						resultset=statement.executeQuery("select @@version");
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				if(resultset != null){
					numberOfRecords = 0;
					cpuUtilisation = 100;
					cpuUtilTime = System.currentTimeMillis();
					timeToExecute = (cpuUtilTime - cpuUtilStartTime)/(double)1000 ;
					try {
						while(resultset.next()) numberOfRecords++;
						closeRs(resultset);
						closeStmt(statement);
						closeConn(conn);
					} catch (Exception e) {
						numberOfRecords=0;
					}
				}else{
					// Without a result set, cpuUtilisation is 0, timeToExecute is -5, and
					// numberOfRecords keeps -5.
					cpuUtilisation = 0;
					timeToExecute = -5;
				}
				
				
				long cpuUtilEndTime = System.currentTimeMillis();
			}
			printOut(" connectionAvailability :"+connectionAvailability+" targetHost :"+targetHost);
			// The order is availability, connection time, cpuUtilisation, timeToExecute and record
			// count. The per-node lists below use the same order.
			ArrayList summaryList = new ArrayList();
			summaryList.add(new Double(connectionAvailability)); 
			summaryList.add(new Double(connTime)); 
			summaryList.add(new Double(cpuUtilisation)); 
			summaryList.add(new Double(timeToExecute)); 
			summaryList.add(new Double(numberOfRecords));
			// The sixth slot exists only when measureCount is above 5. It holds -5 for a single
			// node and the average connection time in the aggregate Summary row.
			if(measureCount >5) summaryList.add(new Double(-5));
			// When display_nodes is off, the target's own values become the Summary row and the
			// method returns before any additional node is contacted.
			if(!isDisplayNodes) {
				printOut("Summary measureList :"+summaryList+" targetHost :"+targetHost+" portNo :"+portNo);
				this.addNewMeasure("Summary",summaryList);
				return;
			} else {
				printOut(" Info :"+targetHost+" measureList :"+summaryList+" targetHost :"+targetHost+" portNo :"+portNo);
				this.addNewMeasure(this.targetHost,summaryList);
			}
			
			// On success ndbMeasureList holds only 100 and connTime, so it is padded with -5 to
			// measureCount entries. This gives it the same length as the failure list built in the
			// catch block.
			if(ndbMeasureList!=null && ndbMeasureList.size()==2)  {
				for(int i=2;i<this.measureCount;i++) ndbMeasureList.add(new Double(-5));
			}
			// summaryHash is keyed by host, so repeated host names overwrite each other and each
			// host is counted once in the aggregate.
			summaryHash.put(this.targetHost, ndbMeasureList);
			
			//If additional nodes are configured then measure each node
			if(this.additionalNodeList!=null && this.additionalNodeList.size() >0 ) {
				for(int i=0;i<this.additionalNodeList.size();i++) {
					String hostandPort = (String)this.additionalNodeList.get(i);
					printOut(" Node iteartion from Additional node config parameter :"+hostandPort);
					String host = "";
					if(hostandPort!=null && hostandPort.trim().length()>0) {
						hostandPort=hostandPort.trim();
						// "db1:3307" gives host "db1" and is used as is. "db1" gives host "db1"
						// and becomes "db1:3306". A blank entry leaves host as "" and hostandPort
						// unchanged.
						if(hostandPort!=null && hostandPort.indexOf(":") > -1) host = hostandPort.substring(0, hostandPort.indexOf(":"));
						else {
							host = hostandPort;
							hostandPort=hostandPort+":3306";
						}
					}
					String mySQLURL = "";
					// Every base URL already contains "?", so the allowPublicKeyRetrieval option
					// is always appended with "&".
					if(this.isSSL) {
						if(this.isVerifyCA)
							mySQLURL = "jdbc:mysql://" + hostandPort + "/" + this.db+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
						else
							mySQLURL = "jdbc:mysql://" + hostandPort + "/" + this.db+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
					}else 
						mySQLURL = "jdbc:mysql://" + hostandPort + "/" + this.db+"?useSSL=false&serverTimezone=UTC";
					if(this.isAllowPublicKey) mySQLURL=mySQLURL+"&allowPublicKeyRetrieval=true"; else mySQLURL=mySQLURL+"&allowPublicKeyRetrieval=false";
				    
					// These values are reset for each node so that results from the previous node
					// never carry over.
					conn = null;
					statement=null;
					resultset=null;
					connectionAvailability = 0;
					double availability = -5;
					numberOfRecords = -5.0;
					connTime = -5;
					cpuUtilisation= -5;
					timeToExecute = -5;
					cpuUtilStartTime = System.currentTimeMillis();
					
					try {
						conn = DriverManager.getConnection(mySQLURL, this.props);
						connectionAvailability = 100;
						availability = 100;
					} catch(Exception e){
						e.printStackTrace();
						printOutStackTrace(this.entity+" exception while establish connection for hostandPort :"+hostandPort+" targetHost :"+targetHost+" portNo :"+portNo, e);
						closeConn(conn);
						connectionAvailability = 0;
						numberOfRecords=0; 
						ArrayList stackarray = new ArrayList();
		            	stackarray.add(EgInstallInfo.getStackTraceAsString(e).toString());
		            	// The failure is keyed by the bare host without its port. Two entries for
		            	// one host on different ports therefore share a nodeHash key, and the
		            	// later trace replaces the earlier one.
		            	this.nodeHash.put(host,stackarray);
		            	availability = 0;
						connTime = -5.0;
						cpuUtilisation = -5.0;
						numberOfRecords = -5.0;
						ArrayList exceptionArrayList = new ArrayList();
						exceptionArrayList.add(new Double(0));
		            		for(int j=1;j<this.measureCount;j++) {
		            			exceptionArrayList.add(new Double(-5));
		            	}
		            	summaryHash.put(host,exceptionArrayList);
					}
					
					if(conn!=null) {
						ArrayList connectionArrayList = new ArrayList();
						if(connectionAvailability==100) connectionArrayList.add(new Double(100)); 
						String query = "select @@version";
						printOut("query :"+query+" host :"+host+" targetHost :"+targetHost+" portNo :"+portNo);
						// For additional nodes, the connection time runs from the timer started
						// before getConnection to this point. The same value briefly sits in
						// timeToExecute before the query overwrites it.
						cpuUtilTime = System.currentTimeMillis();
						timeToExecute = (cpuUtilTime - cpuUtilStartTime)/(double)1000 ;
						connTime = timeToExecute;
						connectionArrayList.add(new Double(connTime)); 
						
						
						
						if(connectionArrayList!=null && connectionArrayList.size()==2)  {
							for(int j=2;j<this.measureCount;j++) connectionArrayList.add(new Double(-5));
						}
						
						// The aggregate step later reads only the first two values, availability
						// and connTime, from this list.
						summaryHash.put(host, connectionArrayList);
						
						
						try {
							statement = conn.createStatement();
						} catch (Exception e) {
							putErrorMessageToLogfile("MySQL Cluster Node Availability Failed to Create Statement targetHost :"+this.targetHost+ " portNo :"+portNo);
							printOutStackTrace("Error: MySQL Cluster Node Availability Failed to Create Statement",e);
							closeConn(conn);
						}
						// The timer restarts so that timeToExecute reflects only the query.
						cpuUtilStartTime = System.currentTimeMillis();				
						if(statement != null){
							try{
								resultset=statement.executeQuery(query);
							}catch(Exception e){
								e.printStackTrace();
								closeStmt(statement);
								closeRs(resultset);
								availability = 0;
								
							}
						}
						if(resultset != null){
							numberOfRecords = 0;
							cpuUtilisation =100;
							cpuUtilTime = System.currentTimeMillis();
							timeToExecute = (cpuUtilTime - cpuUtilStartTime)/(double)1000 ;
							try {
								while(resultset.next()) numberOfRecords++;
								closeRs(resultset);
								closeStmt(statement);
								closeConn(conn);
							} catch (Exception e) {
								numberOfRecords=0;
							}
						}else{
							cpuUtilisation = 0;
							timeToExecute = -5;
						}
						
						
						long cpuUtilEndTime = System.currentTimeMillis();
					}
					ArrayList measureArrayList = new ArrayList();
					
					measureArrayList.add(new Double(connectionAvailability));
					measureArrayList.add(new Double(connTime)); 
					measureArrayList.add(new Double(cpuUtilisation)); 
					measureArrayList.add(new Double(timeToExecute)); 
					measureArrayList.add(new Double(numberOfRecords));
					if(measureCount >5) measureArrayList.add(new Double(-5));
					
					printOut(" host "+host+",measureList "+measureArrayList+" targetHost :"+targetHost+" portNo :"+portNo);
					// Each additional node is reported under its bare host name, the same key used
					// in nodeHash.
					this.addNewMeasure(host,measureArrayList);
					
					
				}
			}
			printOut(" summaryHash "+summaryHash+" targetHost :"+targetHost+" portNo :"+portNo);
			// numberOfNodes counts the distinct hosts, including the target. counter counts
			// entries whose first value is 0. totalResTime adds only positive connection times,
			// but failed nodes still count in the divisor.
			if(summaryHash!=null && summaryHash.size() >0){
				int counter = 0;
				numberOfNodes = summaryHash.size();
				totalResTime=0;
				Enumeration en = summaryHash.keys();
				while(en.hasMoreElements()) {
					String res = (String)en.nextElement();
					ArrayList dbummaryList = (ArrayList)summaryHash.get(res); 
					if(dbummaryList!=null && dbummaryList.size() >0 ){
						double availPercent = (Double)dbummaryList.get(0);
						double restime = (Double)dbummaryList.get(1);
						if(restime>0) totalResTime=totalResTime+restime;else totalResTime=totalResTime+0;
						if(availPercent==0){
							if(availPercent < 100) counter = counter+1;
						}
					}
				}
				double eachNodePercentage = 0;
				if(numberOfNodes > 0) {
					// For example, 4 nodes give 25 per node. With one failure, counter is 1 and
					// availabilityPercent is 25 × 3 = 75.
					eachNodePercentage = 100 / numberOfNodes;
				}
				
				printOut(" eachNodePercentage :"+eachNodePercentage+" counter :"+counter+" targetHost :"+targetHost+" portNo :"+portNo);
				double availabilityPercent = 0;
				// With no failures the result is eachNodePercentage × numberOfNodes, for example
				// 33.33… × 3 for three nodes.
				if(counter > 0) availabilityPercent = eachNodePercentage*(numberOfNodes-counter);
				else availabilityPercent = eachNodePercentage*numberOfNodes;
				printOut(" availabilityPercent :"+availabilityPercent+" targetHost :"+targetHost+" portNo :"+portNo);
				printOut(" numberOfNodes "+numberOfNodes+" totalResTime :"+totalResTime+" targetHost :"+targetHost+" portNo :"+portNo);
				double avgresponsetime = 0;
				// For example, connection times of 0.2, 0.4 and -5 across three nodes give (0.2 +
				// 0.4 + 0) / 3 = 0.2 s.
				if(numberOfNodes > 0) avgresponsetime = totalResTime / numberOfNodes;
				summaryList = new ArrayList();
				summaryList.add(new Double(availabilityPercent)); 
				summaryList.add(new Double(-5)); 
				summaryList.add(new Double(-5)); 
				summaryList.add(new Double(-5)); 
				summaryList.add(new Double(-5));
				// The aggregate row carries only the availability percentage and, when a sixth
				// slot exists, the average connection time. The other slots are -5.
				if(measureCount >5) summaryList.add(new Double(avgresponsetime));
				printOut(" Summary ,summaryList "+summaryList+" targetHost :"+targetHost+" portNo :"+portNo);
				this.addNewMeasure("Summary",summaryList);
			}
				
			printOut(" nodeHash :"+nodeHash+" targetHost :"+targetHost+" portNo :"+portNo);
							
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			closeRs(resultset);
			closeStmt(statement);
			closeConn(conn);
		}
	}
public void freeTest(){
    // freeTest resets nodeHash to an empty table, so the DD finds no traces until the next run
    // fills it again.
    nodeHash = new Hashtable();
}
  
public void computeMeasures(Hashtable measureTable){
	// Agent runs pass false for debug, while main passes true.
	debugComputeMeasures(measureTable, false);
}
	
  
  // Basic main of the test class called through CLI
  public static void main(String args[]){
    // Running from the command line builds the test from the CLI arguments and passes an empty
    // measure table.
    Hashtable ddArgs = new Hashtable();
    MySQLCluNodAvlTest test = new MySQLCluNodAvlTest(args);
    test.debugComputeMeasures(ddArgs, true);
  }
   
}
