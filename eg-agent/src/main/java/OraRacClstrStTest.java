/*
 * Reports availability of Oracle cluster instances: how many are configured, how many are running,
 * how many are missing, and the percentage running, plus one detail line per instance. After
 * connecting through ConnectionManager, over TCPS when SSL is set up, computeMeasures reads
 * configured instance names from v$thread and running ones from gv$instance, then compares the two
 * name sets. Running instances become lines in ddList and missing ones lines in UnAvailableDDList,
 * with fields joined by a separator shared by every object of the class. Both lists grow across
 * runs until freeTest replaces them.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public class OraRacClstrStTest extends GenericTest {

    private String oraSid = "";
    private String username = "";
    private String password = "";
    /**
     * Separator read from the agent settings by the first constructor and shared by all objects;
     * sync0 guards its first assignment.
     */
    private static String fieldSep = new String("");
	


	private static String sync0 = new String ("x");
	private String ddLine="";
	private boolean service = true;
    private String serviceName = "";
   private boolean isFirstTime = true;
    /**
     * Detail lines for running instances: id, name, host, status and startup time, with each blank
     * field shown as -.
     */
    public ArrayList ddList = new ArrayList();

    private static final double DEFAULT_MINUS_ONE = -1;

    /**
     * Detail lines for configured instances not found running; only the name is filled, the other
     * four fields are -.
     */
    public ArrayList UnAvailableDDList = new ArrayList();

	
	
	/**
	 * sdf parses startup times as returned by the query; df writes them out month first.
	 */
	DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
	
	private String isSSL="";
	private String trustStorePath="";
	private String trustStoreType="";
	private String trustStorePassword="";
	private boolean isSSLEnabled=false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	private Hashtable sslParametersHT = new Hashtable();


    public OraRacClstrStTest(String argv[]) {
        super(argv);

        setMeasureCount(measureCount);
        username = getValueForParam("username");
        password = getValueForParam("password");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
		isSSL=getValueForParam("ssl");
		// Any of true, yes, T or Y, ignoring case, turns SSL on; anything else, including a
		// missing value, leaves it off.
		if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))){
			isSSLEnabled=true;
		}else{
			isSSLEnabled=false;
		}
		trustStorePath=getValueForParam("truststore_path");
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
			trustStorePassword=EgCrypt.decrypt(trustStorePassword);
		}
        // NULL and none count as not supplied; unlike the checks below for the service name, an
        // empty string is kept as given.
        if(username==null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none"))
            username="";

        if(password==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
            password="";
        else
    		password = EgCrypt.decrypt(password);

        if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
            oraSid = "";		

       if(serviceName==null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length()==0)
            service=false;

		
        // Checked again inside the lock so that only one constructor reads the agent settings;
        // later ones see a non-empty separator and skip the lock.
        if(fieldSep.length()==0)
		{
			synchronized (sync0)
			{
				if(fieldSep.length()==0)
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
			}
		}
        needAgentlessDD = true;
    }

	public void printOut(String printText)
	{
		System.out.println(" >> [ "+MY_SDF.format(new java.util.Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+printText);
	}

    public void computeMeasures(Hashtable measureTable)
    {
		Connection conn = null;
		Statement st = null;
        ResultSet rs = null;

        // Starting values only; all four are set once both queries succeed, and no path reports
        // them before that.
        double Available_Instances = -5;
        double UnAvailable_Instances = -5;
        double Total_Instances = -5;
        double Availability_Percentage = -5;
		String INSTANCE_NAME_presesntInDD = "";
		String HOST_NAME_presesntInDD = "";
		String STATUS_presesntInDD = "";
		String STARTUP_TIME_presesntInDD = "";
		String INST_ID_presesntInDD = "";
		
		ArrayList measureList=new ArrayList();
        StringBuffer firstQuery = new StringBuffer("select 'DB0'||inst_id,INSTANCE_NAME,host_name,status,startup_time from gv$instance");
		StringBuffer totalNodesQuery = new StringBuffer("select Instance,thread# from v$thread");
		
		
		
          

		HashSet<String> Total_Nodes_Set=new HashSet<String>();
		String Available_Instances_Set="";
		HashSet<String> Available_Instances_Set_Modified =new HashSet<String>();
		
		String Total_Nodes_No=""; 
		if(isSSLEnabled){
			printOut("SSL enabled");
			// The TCPS descriptor is built only when path, type and password are all non-blank; it
			// uses SERVICE_NAME in service mode and SID otherwise.
			if((trustStorePath.trim().length()>0) && (trustStoreType.trim().length()>0) && (trustStorePassword.trim().length()>0)){
				String protocol="tcps";
				String sslHost=this.targetHost;
				String sslPort=this.portNo;
				String Sid="";
				String ServiceName="";
				String url="";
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

        try
        {
			printOut("OraRacClstrStTest before getting connection targetHost:"+targetHost +" CurrentTime:"+new Date());
			
			if(isSSLEnabled){
				conn = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, username, password, debug,sslParametersHT);
			}else{
				conn = ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid, service, serviceName, username, password,debug);
			}
        }
        catch(Exception va)
        {
                va.printStackTrace();
                // A connection exception ends the run with no measures, whereas a query failure
                // below reports -1 values.
                return;
        }
        
		
        // A null connection is logged and likewise produces no measures for this run.
        if(conn == null)
        {
                printOut("Connection is null OraRacClstrStTest targetHost:"+targetHost +" CurrentTime:"+new Date());
				logToErrorFile("Error  :",entity,"Connection is null for targetHost:"+targetHost +" reportingName :"+reportingName+" Port :"+ portNo +" SID :"+oraSid+" serviceName:"+serviceName );
                return;
        }
		

		
        printOut("OraRacClstrStTest connection is established targetHost:"+targetHost +" CurrentTime:"+new Date());
        try
        {
            st = conn.createStatement();
			
        }

		
        catch(Exception se)
        {
					se.printStackTrace();
                    
                    return;
                    
        }
		
        
	 printOut("OraRacClstrStTest statement is created targetHost:"+targetHost +" CurrentTime:"+new Date());
        try
        {
			
		printOut("OraRacClstrStTest before executing query targetHost:"+targetHost +" CurrentTime:"+new Date());
         
            // Each non-blank Instance value from v$thread is one configured instance; the set
            // drops duplicates.
            rs = st.executeQuery(totalNodesQuery.toString());
			while( rs.next() )
			{
				Total_Nodes_No = rs.getString(1);
			
				if( Total_Nodes_No != null && Total_Nodes_No.trim().length() != 0 )
					Total_Nodes_Set.add(Total_Nodes_No);
				
			}		
			 // The first result set is closed before the same Statement runs the second query.
			 closeRs(rs);
			
			 printOut(entity+" (totalNodesQuery) totalNodeSet :"+Total_Nodes_Set);
			
            rs = st.executeQuery(firstQuery.toString());
			
			printOut("OraRacClstrStTest after executing query targetHost:"+targetHost +" CurrentTime:"+new Date());
			
			while( rs.next() )
			{
				String INST_ID_presesntInDD_received=rs.getString(1);
				String INSTANCE_NAME_presesntInDD_received=rs.getString(2);
				String HOST_NAME_presesntInDD_received=rs.getString(3);
				String STATUS_presesntInDD_received=rs.getString(4);
				String STARTUP_TIME_presesntInDD_received=rs.getString(5);
				printOut(entity +" startup_time received:"+STARTUP_TIME_presesntInDD_received);
				// Rows with a blank instance name are skipped, so they count neither as running
				// nor as detail lines.
				if( INSTANCE_NAME_presesntInDD_received != null && INSTANCE_NAME_presesntInDD_received.trim().length() != 0 )
				{
					Available_Instances_Set_Modified.add(INSTANCE_NAME_presesntInDD_received);
					INST_ID_presesntInDD = getValue(INST_ID_presesntInDD_received);
					INSTANCE_NAME_presesntInDD = getValue(INSTANCE_NAME_presesntInDD_received);
					HOST_NAME_presesntInDD = getValue(HOST_NAME_presesntInDD_received);
					STATUS_presesntInDD = getValue(STATUS_presesntInDD_received);
					STARTUP_TIME_presesntInDD = getValue(STARTUP_TIME_presesntInDD_received);
					// Only a real startup time is reformatted; if parsing fails it becomes an
					// empty string.
					if(!STARTUP_TIME_presesntInDD.equalsIgnoreCase("-")){
						STARTUP_TIME_presesntInDD=getDateFormat(STARTUP_TIME_presesntInDD);					
					}
					printOut(entity +" startup_time :"+STARTUP_TIME_presesntInDD );
					ddLine = INST_ID_presesntInDD +fieldSep+ INSTANCE_NAME_presesntInDD +fieldSep+ HOST_NAME_presesntInDD+fieldSep+ STATUS_presesntInDD+fieldSep+ STARTUP_TIME_presesntInDD ;
					ddList.add(ddLine);
				}
			}
			printOut(entity +" ddList :"+ddList);
            	// ddList is cleared only by freeTest, so without that call between runs this count
            	// also includes lines from earlier runs.
            	Available_Instances = (double) ddList.size();
            	Total_Instances=(double)Total_Nodes_Set.size();
            	UnAvailable_Instances=Total_Instances-Available_Instances;
				// Example: 3 configured and 2 running give 3, 2, 1 and about 66.67; with no
				// v$thread rows the total is 0 and the division yields a non-finite double rather
				// than an exception.
				Availability_Percentage=Available_Instances/Total_Instances* 100;
				measureList.add(new Double(Total_Instances));
				measureList.add(new Double(Available_Instances));
				measureList.add(new Double(UnAvailable_Instances));
				measureList.add(new Double(Availability_Percentage));	
			
			// Missing-instance lines are built only when fewer instances run than are configured;
			// a name is missing when v$thread lists it and gv$instance does not.
			if(Total_Nodes_Set!=null && Available_Instances_Set_Modified!=null && UnAvailable_Instances>0){
				String UNAvailableInst_INST_ID="-";
				String UNAvailableInst_HOST_NAME="-";
				String UNAvailableInst_STATUS="-";
				String UNAvailableInst_STARTUP_TIME="-";
					Iterator Total_Nodes_Set_Iterator=Total_Nodes_Set.iterator();
					while(Total_Nodes_Set_Iterator.hasNext()){
						String UnAvailable_Instances_Name=(String)Total_Nodes_Set_Iterator.next();
						if(!Available_Instances_Set_Modified.contains(UnAvailable_Instances_Name)){
						
							String UnAvailable_tempLine=UNAvailableInst_INST_ID+fieldSep+UnAvailable_Instances_Name+fieldSep+UNAvailableInst_HOST_NAME+fieldSep+
														UNAvailableInst_STATUS+fieldSep+UNAvailableInst_STARTUP_TIME;
						
							UnAvailableDDList.add(UnAvailable_tempLine);
						}
					}
					printOut(entity+" UnAvailableDDList :"+UnAvailableDDList);
				
			}
			 printOut(entity+ " Adding MeasureList :"+measureList);
            // The list order is total, available, unavailable, percentage.
            addNewMeasure(measureList);


            closeRs(rs);
            closeStmt(st);
            closeConn(conn);
        }
        catch(Exception e2)
        {			
            logToErrorFile("Error :", " Exception Occured in OraRacClstrStTest.computeMeasures():",e2.toString());
			printOut("Exception Occured in OraRacClstrStTest.computeMeasures():"+e2.toString());
			e2.printStackTrace();
			// A query failure drops any partial list and reports measureCount values of -1.
			measureList = new ArrayList();
            for(int i=0;i<measureCount;i++)
                measureList.add(new Double(DEFAULT_MINUS_ONE));
			printOut("Adding MeasureList :"+measureList);
            addNewMeasure(measureList);
            return;
        }
        finally
        {
        		closeRs(rs);
        		closeStmt(st);
        		closeConn(conn);
        }
    }

	/**
	 * Close errors are ignored here so the close in finally can repeat the call safely on an
	 * already closed result set.
	 */
	private void closeRs(ResultSet rs)
    {
        try
        {
            if(rs != null)
                rs.close();

            rs = null;
        }
        catch(Exception e) { }
    }

    private void closeStmt(Statement st)
    {
        try
        {
            if(st != null)
                st.close();
            st = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Throwable tr)
        {
            tr.printStackTrace();
        }

    }

    private void closeConn(Connection conn)
    {
        try
        {
            if(conn != null)
                conn.close();
            conn = null;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        catch(Throwable tr)
        {
            tr.printStackTrace();
        }
    }

    /**
     * Starts fresh detail lists; this is the only place they are cleared, so calling it between
     * runs keeps lines and counts to a single run.
     */
    public void freeTest()
    {
        ddList = new ArrayList();
        UnAvailableDDList = new ArrayList();
    }
    
    /**
     * Maps null or blank input to - and trims anything else.
     */
    public String getValue(String temp)
    {
        String value = "";
        if(temp == null || temp.trim().length() == 0)
            value = "-";
        else
            value = temp.trim();
        return value;
    }


    /**
     * Cuts the text at the first dot to drop fractional seconds, parses it as yyyy-MM-dd HH:mm:ss
     * and formats it as MM/dd/yyyy HH:mm:ss; on any failure it returns an empty string.
     */
    public String getDateFormat(String dateVal)
    {
            String oraDate = dateVal;
            String systemDate = "";
            try
            {
                Date date = new Date();
                if(oraDate.indexOf(".") > -1)
                        oraDate = oraDate.substring(0, (oraDate.indexOf(".")));
                Date temp = sdf.parse(oraDate);
                systemDate = df.format(temp);
            }
            catch(Exception e)
            {
                e.printStackTrace();
                printOut(this.getClass().getName() +".getDateFormat() method : "+ e.toString());
            }
            return systemDate.trim();
    }
    public static void main(String args[])
    {
        
        // Runs one collection with an empty table, which computeMeasures does not read.
        new OraRacClstrStTest(args).computeMeasures(new Hashtable());
    }

}
