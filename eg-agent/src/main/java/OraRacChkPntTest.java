/*
 * Reports, for each Oracle cluster instance, how much each checkpoint-related system statistic
 * grew since the previous run, plus a Summary total of that growth. The constructor normalises the
 * connection and SSL parameters once. Each computeMeasures call may build a TCPS connect
 * descriptor, connects through ConnectionManager, reads gv$sysstat and compares the counters with
 * the snapshot kept in preHash from the last successful run. Keys that got a measure are
 * remembered in prevInfoList, so a later failure can still emit -1 values for the same keys. The
 * first run after construction has no snapshot, so it reports -5 for every key.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;

public class OraRacChkPntTest extends GenericTest {

    private String oraSid = "";
    private String userName = "";
    private String userPasswd = "";
    private boolean service = true;
    private String serviceName = "";
    /**
     * Counter snapshot from the last successful run, keyed as instance id, underscore, statistic
     * name, each value a one-element list; it is empty until one run completes.
     */
    Hashtable preHash = null;
    private static final double DEFAULT_MINUS_ONE = -1;
    /**
     * Keys that received a measure in the latest run; both failure paths replay them with -1
     * values.
     */
    private ArrayList prevInfoList = new ArrayList();
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	/**
	 * Holds the TCPS URL and truststore settings passed to ConnectionManager when SSL is on; it is
	 * filled in computeMeasures, not in the constructor.
	 */
	private Hashtable sslParametersHT = new Hashtable();

    public OraRacChkPntTest(String argv[]) {
        super(argv);
        setMeasureCount(measureCount);
        oraSid = getValueForParam("orasid");
        userName = getValueForParam("username");
        // When no username parameter is given, the user parameter is read instead.
        if( userName==null ){
        		userName = getValueForParam("user");
        }
        userPasswd = getValueForParam("password");
        serviceName = getValueForParam("servicename");
		isSSL=getValueForParam("ssl");
		// Any of true, yes, T or Y, ignoring case, turns SSL on; a missing or other value leaves
		// it off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled=true;
		}else{
			isSSLEnabled=false;
		}
		trustStorePath=getValueForParam("truststore_path");
		// The literals NULL and none, in any case, count as not supplied and become empty strings,
		// as for the other optional parameters below.
		if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
			trustStorePath="";
		}
		trustStoreType=getValueForParam("truststore_type");
		if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
			trustStoreType="";
		}
		trustStorePassword=getValueForParam("truststore_password");
		if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
			trustStorePassword="";
		}else{
			// Only a real value is passed to EgCrypt.decrypt; the placeholders become an empty
			// string instead.
			trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		}
        preHash = new Hashtable();
        if(oraSid==null)
             oraSid = getValueForParam("sid");

		if(userName==null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none") || userName.length()==0)
    			userName = "";

        if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0)
    			oraSid = "";

        if(userPasswd==null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none") || userPasswd.length()==0)
    			userPasswd = "";
    		else
    			userPasswd = EgCrypt.decrypt(userPasswd);

       // A blank service name switches the connection to SID mode; otherwise the service name is
       // used.
       if(serviceName==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0)
            service=false;
    }
	public void printOut(String printText)
	{
		System.out.println(" >> [ "+MY_SDF.format(new java.util.Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+printText);
	

	}

    public void computeMeasures(Hashtable measureTable) {
		if(isSSLEnabled){
			printOut("SSL enabled");
			// The descriptor is built only when all three truststore fields are non-blank;
			// otherwise just a message is printed and sslParametersHT keeps its earlier contents.
			if((trustStorePath.trim().length()>0) && (trustStoreType.trim().length()>0) && (trustStorePassword.trim().length()>0)){
				String protocol="tcps";
				String sslHost=this.targetHost;
				String sslPort=this.portNo;
				String Sid="";
				String ServiceName="";
				String url="";
				// Service mode puts SERVICE_NAME in CONNECT_DATA, SID mode puts SID, both with the
				// test's target host and port.
				if(this.service){
					ServiceName=this.serviceName;
					url="jdbc:oracle:thin:@(DESCRIPTION=" +
							"(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + sslHost + ")(PORT=" + sslPort + "))" +
							"(CONNECT_DATA=(SERVICE_NAME=" + ServiceName + ")))";
				 }else{
					Sid=this.oraSid;
					url="jdbc:oracle:thin:@(DESCRIPTION="
						 + "(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + sslHost + ")(PORT=" + sslPort + "))"
						 + "(CONNECT_DATA=(SID=" + Sid+ ")))";
				 }
				 sslParametersHT.put("isSSLEnabled", "True");
				 sslParametersHT.put("urlWithSSL", url);
				 sslParametersHT.put("trustStorePath", trustStorePath);
				 sslParametersHT.put("trustStoreType", trustStoreType);
				 sslParametersHT.put("trustStorePassword", trustStorePassword);				
				sslParametersHT.put("egReportName",reportingName);
				 sslParametersHT.put("eGTestName", entity);
				
			}else{
			
					printOut("Please provide valid key store details");
			}
		}else{
			printOut("SSL is not enabled");
		}
        Connection conn = null;
        Statement st = null;
        ResultSet rs = null;

        // Each row is one instance and one statistic whose name contains checkpoint; the instance
        // id gets a DB0 prefix, so instance 1 reads DB01.
        StringBuffer oraBuffer = new StringBuffer("select 'DB0'||inst_id, name, value");
        oraBuffer.append(" from gv$sysstat a where name like '%checkpoint%' order by 1, 2, 3");
        String oraQuery = oraBuffer.toString();

        if( debug )
            printOut("OraRacChkPntTest.............."+oraQuery);
        try
        {
        		
			Hashtable<String, ArrayList<Double>> curHash = new Hashtable<String, ArrayList<Double>>();
			
			if(isSSLEnabled){
				conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,oraSid, service, serviceName, userName, userPasswd, debug, sslParametersHT);
			}else{
				conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo,oraSid, service, serviceName, userName, userPasswd, debug);
		    }
        	// With no connection, every key reported last time gets measureCount values of -1, and
        	// the run ends without touching preHash.
        	if(conn==null){
                printOut("OraRacChkPntTest =>Connection is null ");
				logToErrorFile("Error  :",entity,"Connection is null for targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+ portNo +" SID :"+oraSid+" serviceName:"+serviceName );
				int count = prevInfoList.size();
				for( int i=0;i<count;i++)
				{
					ArrayList list = new ArrayList();
					String info = (String)prevInfoList.get(i);
					for(int j=0;j<measureCount;j++)
						list.add(new Double(DEFAULT_MINUS_ONE));
					printOut("Adding MeasureList :"+list);
					addNewMeasure(info, list);
				}
				return;			
        	}
        	// Cleared only once a connection exists, so a connection failure can still replay the
        	// keys of the previous run.
        	prevInfoList = new ArrayList();
			try{
				st = conn.createStatement();

			}catch(Exception se){
					se.printStackTrace();
					logToErrorFile("Error :", entity +" Failed to Create Statement targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+ portNo +" SID :"+oraSid+" serviceName:"+serviceName,se.toString());
        			closeConn(conn);
					return;
			}

			String dashStr = null;
            rs = st.executeQuery(oraQuery);
            while( rs.next() )
            {
           		ArrayList tempList = new ArrayList();
            		String instId = rs.getString(1).trim();
            		String name = rs.getString(2).trim();
            		String value = rs.getString(3);
                dashStr=instId.toUpperCase()+":"+name.toUpperCase();
                // A null or non-numeric value throws here and sends the whole run to the catch
                // block below.
                double val = Double.valueOf(value.trim()).doubleValue();
                tempList.add(new Double(val));
				
				// Key example: instance id DB02 and statistic name S give DB02_S; the name is
				// trimmed but keeps its case.
				curHash.put(instId+"_"+name, tempList);
            }

            closeRS(rs);
            closeST(st);
            closeConn(conn);

            if( debug )
            {
                printOut("preHash====="+preHash);
                printOut("CurHash====="+curHash);
            }
            
            double sumCheckPointCount = 0;
            if( curHash != null && curHash.size() > 0 )
            {
                Set<String> infoSet = curHash.keySet();
				for(String info:infoSet){
					// Without a snapshot every key gets -5; keys absent from an existing snapshot
					// are skipped and get no measure this run.
					if( preHash != null && preHash.size() > 0 )
            		{

						ArrayList tempList = new ArrayList();
						ArrayList tempCurList = (ArrayList)curHash.get(info);
						
						if(tempCurList != null && tempCurList.size() != 0){
							ArrayList tempPreList = (ArrayList)preHash.get(info);
							
							if(tempPreList != null && tempPreList.size() != 0) {
								double curVal = ((Double)tempCurList.get(0)).doubleValue();
								double preVal = ((Double)tempPreList.get(0)).doubleValue();

								double diff = curVal - preVal;
								// A drop in the counter, as after an instance restart, is marked
								// -5 and reported as such.
								if( diff < 0 )
								{
									diff = -5;
								}
								// Growth is reported, including zero; a drop reports -5.
								// Example: 1200 previously and 1250 now gives 50.
								if(diff >= 0 || diff == -5){
									
									tempList.add(new Double(diff));
									if(diff > 0)
										sumCheckPointCount += diff;
									if( debug )
									{
										printOut("info====="+info);
										printOut("preVal====="+preVal);
										printOut("curVal====="+curVal);
										printOut("diff====="+diff);
										printOut("tempList====="+tempList);
									}
									addNewMeasure(info,tempList);
									prevInfoList.add(info);
								}
							}
						}
					}
					else{
						ArrayList tempList = new ArrayList();
						tempList.add(new Double(-5));
					addNewMeasure(info,tempList);	
					prevInfoList.add(info);
				}
            	}
            }
			printOut("sumCheckPointCount :"+sumCheckPointCount);
			ArrayList summaryList = new ArrayList();
			summaryList.add(new Double(sumCheckPointCount));
			printOut("info :Summary measureList::"+summaryList);
			// Summary is added on every run that gets this far, including the first, where it is
			// 0.
			addNewMeasure("Summary", summaryList);
				
            // The snapshot is replaced only after a full read, so after a failed run the next run
            // compares against the older snapshot.
            preHash = (Hashtable)curHash.clone();
        }
        catch(Exception e)
        {
                
                printOut("OraRacChkPntTest =>Connection is null ");
                e.printStackTrace();
                logToErrorFile("[OraRacChkPntTest]", "Exception Occured in OraRacChkPntTest.computeMeasures():", e.toString());
                // Here prevInfoList holds only the keys this run added before the failure, because
                // it was cleared after connecting.
                int count = prevInfoList.size();
		for( int i=0;i<count;i++)
		{
			ArrayList list = new ArrayList();
			String info = (String)prevInfoList.get(i);
			for(int j=0;j<measureCount;j++)
				list.add(new Double(DEFAULT_MINUS_ONE));
			printOut("Adding MeasureList :"+list);
			addNewMeasure(info, list);
		}
                return;
        }
        finally
        {
        		closeRS(rs);
        		closeST(st);
        		closeConn(conn);
        }

    }

    /**
     * The close helpers ignore null and swallow close errors, so they can run after the query and
     * again in finally.
     */
    void closeRS(ResultSet rs)
    {
        try
        {
            if( rs != null )
                rs.close();
            rs = null;
        }
        catch(Exception e){
            rs = null;
        }
    }

    void closeST(Statement st)
    {
        try
        {
            if( st != null )
                st.close();
            st = null;
        }
        catch(Exception e){
            st = null;
        }
    }

    void closeConn(Connection conn)
    {
        try
        {
            if( conn != null )
                conn.close();
            conn = null;
        }
        catch(Exception e){
            conn = null;
        }
    }


    public static void main(String[] args)
    {
        // Runs one collection with an empty table, which computeMeasures does not read.
        new OraRacChkPntTest(args).computeMeasures(new Hashtable());
    }
}
