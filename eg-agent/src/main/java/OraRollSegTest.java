/*
 * Collects rollback segment statistics from an Oracle database as a monitoring test. The
 * constructor reads and normalises connection settings (credentials, SID, cloud flag, SSL trust
 * store), and each computeMeasures call connects over JDBC, through TCPS when SSL is on, and
 * queries the online rollback segments. Before querying, a version check runs until it succeeds
 * and detects 12c, CDB and multitenant settings. A Data Guard check skips standby databases that
 * are only mounted, and pluggable databases are skipped too. Raw write, wait and get counters are
 * held per segment across calls, so each measure is the change since the previous call, and a
 * segment's first sighting reports nothing.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

public class OraRollSegTest extends GenericTest
{
    public String oraSid;
    public String userName;
    public String userPasswd;
    public static String fieldSep = null;
    /**
     * Returns one row per ONLINE rollback segment: the name, then cumulative writes, waits and
     * gets, then a hit ratio the database computes from those lifetime totals. computeMeasures
     * reads the columns by position 1 to 5, so their order must stay as written.
     */
    private static String q = "select name \"Rollback Segment\" , writes,waits,gets,(100-(waits*100/gets)) \"Hit Ratio\" from v$rollstat " +
                              "a,v$rollname b where a.usn=b.usn and a.status='ONLINE'";
    /**
     * These three tables are keyed by segment name and hold the raw counters from the previous
     * call. A delta is computed only when the segment is already in prevWaits, and the same keys
     * are put and removed in all three together.
     */
    Hashtable  prevWrites = new Hashtable();
    Hashtable  prevWaits  = new Hashtable();
    Hashtable  prevGets   = new Hashtable();
    /**
     * Set to -5.0 in the constructor when the test is passive.
     */
    private double defValue = -1.0;
    private boolean isOracle12c = false; 
    private boolean isCDB = false;
    /**
     * Throttles repeated INFO log lines. It is shared by the version-lookup path and the PDB-skip
     * path, and each logs when the counter is 0 or past its own limit, then resets it to 0 and
     * increments it.
     */
    private int msgLogCounter = 0;
    private boolean isMultitenantDb = false;  // true : multitenant, false : Non multitenant
    private boolean isDataguardEnabled = false;
    /**
     * Cleared only after a version lookup returns at least three entries, so the Data Guard and
     * version checks repeat on every call until one succeeds.
     */
    private boolean isInitCheckNeeded = true;
	public boolean isOracleOnCloud=false;  // false : on-premise, true : oracle cloud
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    private Hashtable sslParametersHT=new Hashtable();
    
    /**
     * Builds the test from command-line parameters and runs one collection with an empty measure
     * table.
     */
    public static void main(String[] args)
    {
        OraRollSegTest myX = new OraRollSegTest(args);       
        myX.computeMeasures(new Hashtable());
    }

    public OraRollSegTest(String[] parms)
    {
        super(parms);
        
        setMeasureCount(measureCount);


        // Each setting tries a primary parameter name and then an alternative. A value of "NULL"
        // or "none", in any case, is treated further down like a missing value and becomes an
        // empty string.
        userName   = getValueForParam("username");
        if (userName == null)
        userName   = getValueForParam("user");
        
        
        userPasswd = getValueForParam("password");
       
        
        oraSid     = getValueForParam("info");
        if (oraSid == null)
        oraSid     = getValueForParam("oracle_sid");

        String isOracleOnCloudChecked = null;
        isOracleOnCloudChecked = getValueForParam("cloud_hosted");
        
        isSSL=getValueForParam("ssl");
        // Accepts true, yes, T or Y in any case; any other value, including a missing one, leaves
        // SSL off.
        if((isSSL!=null) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
         	isSSLEnabled=true;
        else
         	isSSLEnabled=false;
        
        trustStorePath=getValueForParam("truststore_path");
        if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
         	trustStorePath="";
        
        trustStoreType=getValueForParam("truststore_type");
        if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
         	trustStoreType="";
        
        trustStorePassword=getValueForParam("truststore_password");
        // Passwords arrive encrypted and are decrypted through EgCrypt only when a real value is
        // given; otherwise an empty string is used.
        if(trustStorePassword!=null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none"))
         	trustStorePassword=EgCrypt.decrypt(trustStorePassword);
        else
         	trustStorePassword="";
        
        if(userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
        	userName=""; 
    	
    	if(userPasswd!=null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none"))
    		userPasswd=EgCrypt.decrypt(userPasswd);
    	else
    		userPasswd="";
    		
    	if(oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none"))
        	oraSid=""; 
        
        
        // Cloud hosting accepts true, yes or y after trimming; unlike the SSL flag, a bare t is
        // not recognised.
        if(isOracleOnCloudChecked!=null && (isOracleOnCloudChecked.trim().equalsIgnoreCase("true") || isOracleOnCloudChecked.trim().equalsIgnoreCase("yes") || isOracleOnCloudChecked.trim().equalsIgnoreCase("y")))
		{
			isOracleOnCloud=true;
		}
		
		// The SID is registered through setSid only for on-premise databases.
		if(!isOracleOnCloud)
        {
        	setSid(oraSid);
        }
        // The separator is static, so the tester info is read only while it is still null. If the
        // tester info gives none, ";" is used.
        if(fieldSep == null)
            {
                EgTesterInfo EGTI_ini = new EgTesterInfo("agent");
                fieldSep = EGTI_ini.getDDSeparator1();
                EGTI_ini =null;
            }
			if(fieldSep == null )  fieldSep = ";";            
        isNewDynamicInfoTest = true;
        if (isPassive)
        defValue = -5.0;        
    }

    /**
     * Writes a debug line to standard output, stamped with the current time in dd/MM/yyyy
     * HH:mm:ss.SSS form, the reporting name and the entity.
     */
    public void printOut(String otherStr)
    {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ "+reportingName+" ] : [ " + entity + " ] : [ DEBUG ] : >> " + otherStr);
    }	

    public void computeMeasures(Hashtable measureTable)
    {
        Connection Con6 = null;
        Statement Stmt = null;
        ResultSet Rs = null;
		
        if(isSSLEnabled)
        {
        	printOut("SSL enabled");
         	
        	// All three trust store details must be non-blank for the SSL settings to be built. If
        	// any is blank, only a message is printed and sslParametersHT gets no entries, while
        	// isSSLEnabled stays true.
        	if(trustStorePath.trim().length() <= 0 || trustStoreType.trim().length() <= 0 || trustStorePassword.trim().length() <= 0)
         	{
         		printOut("Please provide valid key store details");
         	}
			else
            {
				String urlWithSSL="";
              	String protocol="tcps";
              	String targetHost=this.targetHost;
              	String portNo=this.portNo;
              	String oraSid=this.oraSid;
              	// Builds a thin-driver descriptor with the TCPS protocol and passes the SID as
              	// SERVICE_NAME. The resulting settings table is then handed to the SSL overloads
              	// of the ConnectionManager calls below.
              	urlWithSSL="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";                    
              	sslParametersHT.put("isSSLEnabled","True");
				sslParametersHT.put("urlWithSSL",urlWithSSL);
				sslParametersHT.put("trustStorePath",trustStorePath);
				sslParametersHT.put("trustStoreType",trustStoreType);
				sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName", reportingName);
                sslParametersHT.put("eGTestName", entity);
             }
           
        }
		else
		{
			printOut("SSL is not enabled");
		}
		
        if(isInitCheckNeeded)
        {	
			if(isSSLEnabled)
			{
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
			}
			else
			{
				isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName);
			}
			ArrayList versionList = new ArrayList();
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+this.oraSid);
			
			// The lookup result is read by position: index 0 is the major version as an Integer,
			// and 1 and 2 are the CDB and multitenant flags as strings. Fewer than three entries
			// counts as a failed lookup.
			if(versionList!=null && versionList.size()>2)
			{
				int major_version = (Integer)versionList.get(0);
				String isCDBStr = (String)versionList.get(1);
				if(isCDBStr.equalsIgnoreCase("true"))
				{	isCDB=true;	} 
				if(major_version >= 12)
				{
					isOracle12c = true;
					String isMTStr = (String)versionList.get(2);
					if(isMTStr.equalsIgnoreCase("true"))
					{	isMultitenantDb = true;	} 
				}
				isInitCheckNeeded=false;
			}
			else
			{
				// Logs on the first failure and then on every sixth one after it. Logging leaves
				// the counter at 1, five more misses raise it to 6, and the seventh miss logs
				// again.
				if(msgLogCounter > 5 || msgLogCounter == 0 )
				{
					logToErrorFile("INFO ",entity+" Couldn't able to find oracle version, versionList :"+versionList," targetHost:"+this.targetHost+" reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
			
		}
		if(isDataguardEnabled)
		{
			Hashtable roleHT = new Hashtable();
			if(isSSLEnabled)
			{
				roleHT = ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
			}
			else
			{
				roleHT = ConnectionManager.getDataGuardStatus(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,reportingName);
			}
			if(roleHT != null && roleHT.size() != 0)
			{
				// The status entry for this database is keyed by reportingName:SID; index 2 holds
				// the database role and index 3 the open mode.
				ArrayList values = (ArrayList)roleHT.get(reportingName+":"+this.oraSid);
				if(values!= null && values.size() > 0)
				{
					String database_role = (String)values.get(2);
					String open_mode     = (String)values.get(3);
					
					// Measurement goes on for a primary, or for any database not in MOUNTED mode.
					// A mounted standby returns without adding measures, as does a missing or
					// empty status result.
					if(((database_role.equalsIgnoreCase("PRIMARY")) || (!open_mode.equalsIgnoreCase("MOUNTED"))))
					{
						//continue normal flow
					}
					else
					{
						ArrayList instArr = new ArrayList();
						for(int i=0; i<measureCount; i++)
						{
							instArr.add(new Double(-5.0));
						}
						return;
					}
				}
				else
								return;
			}
			else
							return;
		}
		ArrayList segmentList = new ArrayList();
		try
        {             
			// A multitenant database that is not the container is skipped. This log is throttled
			// to the first call and every fourth one after it, using the same counter.
			if(isMultitenantDb && !isCDB)  //OraRollSegTest doesnot run for PDB
			{
				if(msgLogCounter > 3 || msgLogCounter == 0)
				{
					logToErrorFile("INFO","OraRollSegTest doesnot run for PDB : ","targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
				return;
			}
        	if(isSSLEnabled)
            {
				Con6=ConnectionManager.getConnection(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug,sslParametersHT);
			}
			else
			{
				Con6=ConnectionManager.getConnection(entity,this.targetHost,this.portNo,this.oraSid,userName,userPasswd,debug);
			}
			// A missing connection is logged and the call ends with no measures; the finally block
			// still runs.
			if(Con6 == null)
			{
				
				logToErrorFile("Error  :",entity," Connection is null targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid);
				return;
			}
			else
			{
				try
				{
					Stmt = Con6.createStatement();
				}
				catch(Exception exp)
				{
					logToErrorFile("Error :","OraRollbackTest Failed to Create Statement targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,exp.toString());
					exp.printStackTrace();
					return;
				}		
			}   
			
			try
			{
	            Rs = Stmt.executeQuery(q);
					
				while (Rs.next())
		        {				
		        	String myName = Rs.getString(1);                
					segmentList.add(myName);
					double numberOfSegments = 0.0;
		            double numberOfWaits = 0.0;
		            double numberOfGets = 0.0;
		            double HitRatio = -1.0;
					double oralHitRatio = 0.0;
		            boolean doMeasure = false;
		            double deltaSegments = -1.0;
					double deltawaits = -1.0;
					double deltagets = -1.0;
		            numberOfSegments = Rs.getDouble(2);
		            numberOfWaits = Rs.getDouble(3);
		            numberOfGets = Rs.getDouble(4);
		            oralHitRatio = Rs.getDouble(5);
					
				   	// Only a segment seen on an earlier call yields deltas. On its first sighting
				   	// only the counters are stored below and no measure is added, so results begin
				   	// with the second call.
				   	if(prevWaits.containsKey(myName))
		            {
		                doMeasure = true;
		                Double prevSegments = (Double)prevWrites.get(myName); // null if aged out.
		                Double prevWaits1 = (Double)prevWaits.get(myName);
		                Double prevGets1 = (Double)prevGets.get(myName);
		                if(prevSegments == null || prevWaits1 == null || prevGets1 == null)
		                    continue;
		                double pWri = prevSegments.doubleValue();
		                double pWat = prevWaits1.doubleValue();
		                double pGet = prevGets1.doubleValue();
		                double cWri = numberOfSegments;
		                double cWat = numberOfWaits;
		                double cGet = numberOfGets;
		                // Example: gets of 1000 last call and 1400 now give a deltagets of 400. A
		                // negative difference, as when counters restart, is reported as -1.0
		                // instead.
		                deltaSegments = cWri - pWri;
		                deltawaits = cWat - pWat;
		                deltagets = cGet - pGet;
		                if (deltaSegments < 0) deltaSegments = -1.0;  
		                if (deltawaits < 0)    deltawaits = -1.0;
		                if (deltagets < 0)    deltagets = -1.0;
		            }
		            // the raw counters are kept so the next run can compute deltas
		            prevWaits.put(myName, new Double(numberOfWaits));
		            prevWrites.put(myName, new Double(numberOfSegments));
		            prevGets.put(myName, new Double(numberOfGets));
		            if (!doMeasure)
		                continue;
		            // With deltawaits 2 and deltagets 400, the ratio is 100 - 200/400 = 99.5. An
		            // interval with no gets counts as 100, and a deltagets of -1.0 leaves HitRatio
		            // at -1.0.
		            if (deltagets == 0.0)
		                HitRatio = 100.0;
		            else if (deltagets > 0.0)
		                HitRatio = 100.0 - (deltawaits * 100.0 / deltagets);
		            // Measures are added per segment name in a fixed order: writes, waits and gets
		            // deltas, then the interval hit ratio, then the database's lifetime hit ratio.
		            ArrayList instArr = new ArrayList();
		            instArr.add(new Double(deltaSegments));
		            instArr.add(new Double(deltawaits));
		            instArr.add(new Double(deltagets));			
		            instArr.add(new Double(HitRatio));
					instArr.add(new Double(oralHitRatio));
		            addNewMeasure(myName, instArr);
		        }
					
				Rs.close();
				Rs = null;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				if(Rs != null)
				{
					try
					{
						Rs.close();
					}
					catch(Exception e1) { }
				}
				if(Stmt != null)
				{
					try
					{
						Stmt.close();
					}
					catch(Exception e1) { }
				}
				if(Con6 != null)
				{
					try
					{
						Con6.close();
					}
					catch(Exception e1) { }
				}
				// After a failed query or row read, all three counter tables are emptied, so the
				// next call treats every segment as new and reports no deltas.
				prevWaits = new Hashtable();
				prevGets  = new Hashtable();
				prevWrites= new Hashtable();
			}
			// Drops history for segments the query no longer returned, such as ones gone offline.
			// A segment that comes back is then handled as new.
			Enumeration keys = prevWaits.keys();
            while(keys.hasMoreElements())
            {
                String nxtKey = (String)keys.nextElement();
                if(segmentList.indexOf(nxtKey) < 0)
                {
                    prevWaits.remove(nxtKey);
                    prevWrites.remove(nxtKey);
                    prevGets.remove(nxtKey);
                }
            }
            Stmt.close();
            Con6.close();
       }
        catch (Exception e)
        {
            e.printStackTrace();
            logToErrorFile("Error  :",entity+" ComputeMeasures() exception while uploading targetHost:"+this.targetHost+"  reportingName :"+reportingName+" Port :"+this.portNo+" SID :"+this.oraSid,e.toString());
            if(Rs != null)
            {
                try
                {
                    Rs.close();
                }
                catch(Exception e1) { }
            }
            if(Stmt != null)
            {
                try
                {
                    Stmt.close();
                }
                catch(Exception e1) { }
            }
            if(Con6 != null)
            {
                try
                {
                    Con6.close();
                }
                catch(Exception e1) { }
            }
            prevWaits = new Hashtable();
            prevGets  = new Hashtable();
            prevWrites= new Hashtable();
            // The outer handler covers connection and statement failures as well. It also clears
            // the counter history and records an error message for the target.
            errorMsg = new String("Exception while executing  OraRollSegTest for target: "+this.targetHost);
        }
        finally
        {
            // Runs after every path, including the early returns inside the try, and closes
            // whatever is still non-null while ignoring close errors.
            if(Rs != null)
            {
                try
                {
                    Rs.close();
                }
                catch(Exception e1) { }
            }
            if(Stmt != null)
            {
                try
                {
                    Stmt.close();
                }
                catch(Exception e1) { }
            }
            if(Con6 != null)
            {
                try
                {
                    Con6.close();
                }
                catch(Exception e1) { }
            }
        }
	}	
}
