/*
 * Polls an Oracle RAC cluster for per-instance redo log activity and reports, for each instance
 * key, how much three redo counters grew since the previous poll, the share of space requests
 * among entries, and the number of sessions waiting for log buffer space, plus one Summary row of
 * totals. The constructor reads and normalises connection and SSL parameters. Each computeMeasures
 * call connects, reads counters from gv$sysstat and waits from gv$session_wait, diffs the counters
 * against snapshots kept in prevRetriesHash, prevSpaceReqsHash and prevEntriesHash, and then
 * stores the new snapshots for the next call. The first call only reports -5 placeholders. A
 * failed call reports -1 rows for the keys that prevInfoList recorded on the last good call.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class OraRacRedoLogTest extends GenericTest
{
    private String oraSid ="";
    private String userName = "";
    private String userPasswd = "";
    private boolean service = true;
    private String serviceName = "";

    Hashtable measureHash = null;
    public Hashtable ddHash = new Hashtable();
    /**
     * The three prev*Hash tables map an instance key to a one-element list holding that counter's
     * value from the previous successful poll; they are replaced wholesale at the end of each good
     * run.
     */
    private Hashtable prevRetriesHash = new Hashtable(); 
    private Hashtable prevSpaceReqsHash = new Hashtable();
    private Hashtable prevEntriesHash = new Hashtable();
    /**
     * Maps an instance key to a list of separator-joined wait rows; computeMeasures appends to it
     * on every call, and only freeTest replaces it.
     */
    public Hashtable waithash = new Hashtable();
    /**
     * Shared by all instances of the class and filled once, lazily, in the constructor from the
     * agent's tester info.
     */
    private static String fieldSep = new String("");
    /**
     * Built with new String so the lock is a distinct object rather than the interned literal "x".
     */
    private static String sync0 = new String("x");
    private boolean isFirstTime = true;
    /**
     * Value reported when a counter went backwards or a poll failed.
     */
    private static final double DEFAULT_MINUS_ONE = -1;
    /**
     * Keys reported on the last run, reused to emit -1 rows when a later run cannot reach the
     * database or fails.
     */
    private ArrayList prevInfoList = new ArrayList();
    private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS"; 
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT= new Hashtable();
    
    public OraRacRedoLogTest(String[] args)
    {
        super(args);
        setMeasureCount(measureCount);
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        // The "user" key is consulted only when "username" is absent.
        if(userName == null)
            userName = getValueForParam("user");
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");
        String debugStr = getValueForParam("debug");
        
        this.isSSL = getValueForParam("ssl");
        // Any of true, yes, T or Y, in any case, turns SSL on; a missing or other value leaves it
        // off.
        if(isSSL!=null 
        		&& (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
    		this.isSSLEnabled = true;
    	}else{
    		this.isSSLEnabled = false;
    	}
        trustStorePath=getValueForParam("truststore_path");
    	// The literal values NULL and none, like a missing value, count as not given for each
    	// truststore setting.
    	if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))trustStorePath="";
    	
    	trustStoreType=getValueForParam("truststore_type");
    	if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))trustStoreType="";
    	
    	trustStorePassword=getValueForParam("truststore_password");
    	if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))trustStorePassword="";
    	else
    		trustStorePassword=EgCrypt.decrypt(trustStorePassword);
        
        // A missing flag sets debug off and true or yes sets it on; any other value leaves debug
        // as it already was.
        if (debugStr == null)
            debug = false;
        if (debugStr != null && (debugStr.equalsIgnoreCase("true") || debugStr.equalsIgnoreCase("yes")))
            debug = true;

        if(oraSid == null)
            oraSid = getValueForParam("sid");
        if(userName == null || userName.equalsIgnoreCase("NULL")
           || userName.equalsIgnoreCase("none") || userName.length() == 0)userName = "";
        if(oraSid == null || oraSid.equalsIgnoreCase("NULL")
           || oraSid.equalsIgnoreCase("none") || oraSid.length() == 0)oraSid = "";
        if(userPasswd == null || userPasswd.equalsIgnoreCase("NULL")
           || userPasswd.equalsIgnoreCase("none") || userPasswd.length() == 0)userPasswd="";
        else 
            userPasswd = EgCrypt.decrypt(userPasswd);
        // Without a usable service name the connection is made by SID instead.
        if(serviceName == null || serviceName.equalsIgnoreCase("NULL")
           || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0)service = false;        
        // Double-checked lazy initialisation: the second test inside the lock stops two
        // constructors from both loading the separator.
        if (fieldSep.length() == 0)
        {
            synchronized(sync0)
            {
                if(fieldSep.length() == 0)
                {
                    EgTesterInfo egt  = new EgTesterInfo("agent");
                    fieldSep = egt.getDDSeparator1();
                }
            }
        }
        needAgentlessDD = true;
    }
    
    /**
     * Writes to standard output on every call, whether or not debug is set, tagged with a
     * timestamp, the report name and the entity.
     */
    public void printOut(String msg){
		System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+msg);
	}

    /**
     * One poll: open a connection, read both queries, compute deltas per instance, emit one
     * measure row per instance and a Summary row, then keep the raw counters for the next poll.
     */
    public void computeMeasures(Hashtable measureTable)
    {
        Connection conn   = null;
        Statement  stmt   = null;
        ResultSet  rs     = null;

        Hashtable rt     = new Hashtable();
        Hashtable sr     = new Hashtable();
        Hashtable rs1    = new Hashtable();
        // Collects each instance key seen in the statistics query; only these keys get measure
        // rows, so an instance that appears only in the wait query is not reported.
        HashSet   instIds = new HashSet();
        double eRid = 0;
        int totWait = 0;
        // The third column builds the instance key by prefixing DB0 to the instance number, so
        // instance 1 becomes DB01 and instance 12 becomes DB012.
        String sql ="SELECT name, value, 'DB0'||inst_id FROM gv$sysstat WHERE name IN ('redo buffer allocation retries', 'redo entries','redo log space requests')";
        String sql1="SELECT sid, event, seconds_in_wait, state,'DB0'||inst_id FROM gv$session_wait WHERE event like 'log buffer space%'";
        
        if(this.isSSLEnabled){
        	printOut("SSL enabled");
        	// All three truststore values must be non-blank for the SSL parameters to be filled;
        	// otherwise only a message is printed and sslParametersHT keeps whatever it held
        	// before.
        	if(this.trustStorePath.trim().length()>0 && this.trustStoreType.trim().length()>0 && this.trustStorePassword.trim().length()>0){
        		
        		String strSSLCon="tcps";
        		String strServerName=targetHost;
        		String strPortNo=portNo;
        		String strDBInstance="";
        		String strSID="";
        		
        		if(service){
        			strDBInstance = serviceName;
            		strSID = "(SERVICE_NAME="+strDBInstance+")";
            	}else{
            		strDBInstance = oraSid;
            		strSID = "(SID="+strDBInstance+")";
            	}
        		
        		// Builds a TCPS descriptor URL, for example service s on host h port p gives
        		// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=h)(PORT=p))(CONNECT_DATA=(SERVICE_NAME=s))).
        		String strDBDRIVER="jdbc:oracle:thin:@("+
        				"DESCRIPTION="+
        				"(ADDRESS="+
        				"(PROTOCOL="+strSSLCon+")(HOST="+strServerName+")(PORT="+strPortNo+")"+
        				")(CONNECT_DATA="+strSID+")"+
        				")";
        		
        		
        		
        		sslParametersHT.put("isSSLEnabled", "True");
        		sslParametersHT.put("urlWithSSL", strDBDRIVER);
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


        try
        {
                printOut("OraRacRedoLogTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date());
            	// The SSL overload also receives the parameter table assembled above.
            	if(this.isSSLEnabled) {
                     conn = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo,this.oraSid,service,this.serviceName,userName,userPasswd, debug, sslParametersHT);
                }else {
                     conn = ConnectionManager.getOraClstrConn(entity,this.targetHost,this.portNo,this.oraSid,service,this.serviceName,userName,userPasswd, debug);
                }
                
			
                // Without a connection, each key from the last good run gets measureCount values
                // of -1; on the very first run the list is empty, so nothing is reported.
                if(conn == null)
                {
			printOut("Connection is null for OraRacRedoLogTest targetHost:"+targetHost+" CurrentTime:"+new Date());
                        logToErrorFile("[OraRacRedoLogTest] compute Measure()", "database conn is null ", "TargetHost" + this.targetHost);
			for(int k=0; k<this.prevInfoList.size(); k++){
				ArrayList al = new ArrayList();
				String strKey = (String)this.prevInfoList.get(k);
				for(int j=0; j<measureCount; j++){
					al.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :"+al);
				addNewMeasure(strKey, al);
			} 
                        return;
                }				
                printOut("OraRacRedoLogTest connection established targetHost:"+targetHost+" CurrentTime:"+new Date());
                try
                {
                    stmt = conn.createStatement();        
                }
                catch(Exception e1)
                {
                        e1.printStackTrace();
                        logToErrorFile("Error :", entity +" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, e1.toString());
                        closeConn(conn);
                        // Rethrowing hands control to the outer catch, which emits the same -1
                        // fallback rows.
                        throw e1;
                }
                printOut("OraRacRedoLogTest statement is created targetHost:"+targetHost+" CurrentTime:"+new Date());
                printOut("OraRacRedoLogTest before executing query1 targetHost:"+targetHost+" CurrentTime:"+new Date());
                rs = stmt.executeQuery(sql);
                printOut("OraRacRedoLogTest after executing query1 targetHost:"+targetHost+" CurrentTime:"+new Date());
                
                // Reset Measurehash
                
                measureHash = new Hashtable();
                // Each statistic is stored in its own table as a one-element list keyed by
                // instance; a second row for the same name and key replaces the first.
                while(rs.next())
                {
                    // columns: statistic name, value, instance key ('DB0'||inst_id)

                    String name  = rs.getString(1);
                    double value = rs.getDouble(2);
                    String str_key = rs.getString(3);
                    instIds.add(str_key); 

                    if(name.equalsIgnoreCase("redo buffer allocation retries"))
                    {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(new Double(value));
                        rt.put(str_key, arrayList);
                        continue;
                    }
                    if(name.equalsIgnoreCase("redo log space requests"))
                    {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(new Double(value));
                        sr.put(str_key, arrayList);
                        continue;
                    }
                    if(name.equalsIgnoreCase("redo entries"))
                    {
                        ArrayList arrayList = new ArrayList();
                        arrayList.add(new Double(value));
                        rs1.put(str_key, arrayList);
                        continue;
                    }
                }
                closeRS(rs);
                printOut("OraRacRedoLogTest before executing query2 targetHost:"+targetHost+" CurrentTime:"+new Date());
                rs = stmt.executeQuery(sql1);
                printOut("OraRacRedoLogTest after executing query2 targetHost:"+targetHost+" CurrentTime:"+new Date());
                while(rs.next())
                {
                    // columns: sid, event, seconds in wait, state, instance key ('DB0'||inst_id)

                    String _sid = rs.getString(1);
                    String _evt = rs.getString(2);
                    String _swa = rs.getString(3);
                    String _sta = rs.getString(4);
                    String str_key = rs.getString(5);

                    // Each waiting session adds one entry joining sid, event, seconds in wait and
                    // state with fieldSep; only the number of entries is used below.
                    ArrayList arrayList = (ArrayList) waithash.get(str_key);
                    if(arrayList == null)
                    {
                        ArrayList arrayList1 = new ArrayList();
                        arrayList1.add(_sid + this.fieldSep + _evt + this.fieldSep + _swa + this.fieldSep + _sta);
                        waithash.put(str_key, arrayList1);                     
                    }
                    else
                    {
                        arrayList.add(_sid + this.fieldSep + _evt + this.fieldSep + _swa + this.fieldSep + _sta);
                        waithash.put(str_key, arrayList);
                    }
                }
                closeRS(rs);
                closeST(stmt);
                closeConn(conn);
                // Cleared only once both queries are read, so a failed statement or query still
                // reports -1 for the keys of the last good run.
			this.prevInfoList = new ArrayList();
                // Running totals across instances that feed the Summary row.
                double sumRetries = 0.0;
                double sumSpaceReqs = 0.0;
                double sumEntries = 0.0;
                double sumOfwaits = 0.0;
                for (Iterator it = instIds.iterator(); it.hasNext(); ) 
                {
                 String str  = (String)it.next();
                 // isFirstTime is cleared after the loop, so on the very first poll every
                 // instance gets the -5 row.
                 if(!isFirstTime)
                 {
                    double d1b  = 0;
                    double d2b  = 0;
                    double d3b  = 0;
                    double d5b  = 0;

                    ArrayList ar1  = (ArrayList)rt.get(str);              
                    ArrayList ar1b = (ArrayList)sr.get(str);
                    ArrayList ar1c = (ArrayList)rs1.get(str);

                    ArrayList br1  = (ArrayList)this.prevRetriesHash.get(str); 
                    ArrayList br1b = (ArrayList)this.prevSpaceReqsHash.get(str); 
                    ArrayList br1c = (ArrayList)this.prevEntriesHash.get(str); 

                    ArrayList waitList = (ArrayList)this.waithash.get(str);
                    double totWaits = 0;
                    // Counts every wait entry held for the instance in waithash, including entries
                    // added on earlier calls.
                    if(waitList != null)
                    totWaits = (double)waitList.size();

                    // A delta is produced only when both the current and previous values exist and
                    // neither is negative; otherwise it stays 0. Example: previous retries 100,
                    // current 130 gives 30, while previous 500 and current 20 gives -1.
                    if(ar1 != null && br1 != null)
                    {
                        double de1 = ((Double)ar1.get(0)).doubleValue();
                        double de2 = ((Double)br1.get(0)).doubleValue();

                        if(de2 >= 0 && de1 >= 0)
                        {
                            if((de1 - de2) < 0)
                                d1b = DEFAULT_MINUS_ONE;
                            else
                                d1b = de1 - de2;
                        }
                    }

                    if(ar1b != null && br1b != null)
                    {
                            double de1b = ((Double)ar1b.get(0)).doubleValue();
                            double de2b = ((Double)br1b.get(0)).doubleValue();

                            if(de2b >= 0 && de1b >= 0)
                            {
                                if((de1b - de2b) < 0)
                                    d2b = DEFAULT_MINUS_ONE;
                                else
                                    d2b = de1b - de2b;
                            }
                    }

                    if(ar1c != null && br1c != null)
                    {
                        double de1c = ((Double)ar1c.get(0)).doubleValue();
                        double de2c = ((Double)br1c.get(0)).doubleValue();

                       if(de2c >= 0 && de1c >= 0)
                       {
                        if((de1c - de2c ) < 0)
                                d3b = DEFAULT_MINUS_ONE;
                        else
                                d3b = de1c - de2c ;
                       }
                    }
                
                    // Percentage of space requests per redo entry over the interval, computed only
                    // when entries grew. Example: 3 space requests against 600 entries gives
                    // 3*100/600 = 0.5.
                    if(d3b > 0 && d2b >= 0)
                      d5b = d2b * 100 / d3b;
                
                      // Row order is retries, space requests, entries, the ratio percentage, then
                      // waiting sessions.
                      ArrayList str_arr = new ArrayList();
                      str_arr.add(new Double(d1b));
                      str_arr.add(new Double(d2b));
                      str_arr.add(new Double(d3b));
                      str_arr.add(new Double(d5b));            
                      str_arr.add(new Double(totWaits));
                    
                      printOut(entity +" str_key :" +str+ " measureList :"+ str_arr+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
                      addNewMeasure(str, str_arr);
					  this.prevInfoList.add(str);
                      sumRetries += d1b;
                      sumSpaceReqs += d2b;
                      sumEntries += d3b;
                      sumOfwaits +=totWaits; 
                }
                else
                {
                    // no previous snapshot to diff against yet
                    ArrayList str_arr = new ArrayList();
                    // -5 fills all five columns because there is no earlier snapshot to diff
                    // against yet.
                    str_arr.add(new Double(-5));
                    str_arr.add(new Double(-5));
                    str_arr.add(new Double(-5));
                    str_arr.add(new Double(-5));
                    str_arr.add(new Double(-5));
                    addNewMeasure(str, str_arr);
					this.prevInfoList.add(str);
                }
            }
            // Cleared only after a loop that completes, so an exception inside the loop leaves the
            // next run treated as the first.
            this.isFirstTime = false; 
            // The Summary row is added once, after the loop, with the totals of all instances.
            ArrayList str_arr1 = new ArrayList();
            str_arr1.add(new Double(sumRetries));
            str_arr1.add(new Double(sumSpaceReqs));
            str_arr1.add(new Double(sumEntries));
            // The ratio column is not summed across instances and carries -5 instead.
            str_arr1.add(new Double(-5));
            str_arr1.add(new Double(sumOfwaits));
            printOut(entity + "Summary summaryList :"+ str_arr1+" targetHost :"+this.targetHost+" portNo :"+this.portNo);
            addNewMeasure("Summary", str_arr1);

            // Shallow copies of this run's raw counters become the baseline for the next call's
            // deltas; they are stored only when the whole run succeeded.
            this.prevRetriesHash = (Hashtable)rt.clone();
            this.prevSpaceReqsHash = (Hashtable)sr.clone();
            this.prevEntriesHash = (Hashtable)rs1.clone();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure during the poll leaves the previous snapshots untouched, so the next
            // good run diffs against the last good values.
            logToErrorFile("[OraRacRedoLogTest] compute Measure()", "Exception ", e.toString());
			// Same fallback as a failed connection. If the failure came while the keys were
			// reported, those added earlier in this run may appear twice.
			for(int k=0; k<this.prevInfoList.size(); k++){
				ArrayList al = new ArrayList();
				String strKey = (String)this.prevInfoList.get(k);
				for(int j=0; j<measureCount; j++){
					al.add(new Double(DEFAULT_MINUS_ONE));
				}
				printOut("Adding MeasureList :"+al);
				addNewMeasure(strKey, al);
			} 
            return;
        }
        finally
        {
            // Runs on every path, including after the early closes and the returns above; each
            // helper checks for null and discards close errors.
            closeRS(rs);
            closeST(stmt);
            closeConn(conn);
        }
    }

    /**
     * Replaces the wait table, dropping all wait entries collected so far.
     */
    public void freeTest()
    {
        this.waithash = new Hashtable();
    }

    /**
     * Each helper closes the resource if present and ignores any exception, so callers can invoke
     * them more than once.
     */
    void closeRS(ResultSet rs){ try{if(rs != null)rs.close();rs=null;}catch(Exception e){rs=null;} }
    void closeST(Statement st){ try{if(st != null)st.close();st=null;}catch(Exception e){st=null;} }
    void closeConn(Connection conn){ try{if(conn != null)conn.close();conn=null;}catch(Exception e){conn=null;} }

      
    /**
     * Runs a single poll with the command-line parameters; the table it passes is not read by
     * computeMeasures.
     */
    public static void main (String[] args)
    {
        OraRacRedoLogTest ss = new OraRacRedoLogTest(args);
        Hashtable myHash = new Hashtable();
        ss.computeMeasures(myHash);
    } 
}
