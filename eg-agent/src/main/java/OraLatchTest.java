/*
 * Samples the cumulative gets and misses of Oracle's redo allocation and redo copy latches from
 * v$latch on each run, and reports two miss percentages per latch for the interval since the
 * previous run. The constructor reads the connection and SSL parameters, turning null, "NULL" or
 * "none" into empty strings and decrypting both passwords. computeMeasures builds the SSL
 * settings, runs the Data Guard and version checks, and skips mounted standbys and pluggable
 * databases. It then diffs each row against the four prev tables, which persist across calls. A
 * latch's first sample only seeds those tables and reports defValue.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class OraLatchTest extends GenericTest
{							
	private String oraSid;	
	private String userName;  
	private String userPasswd;	
	
	/**
	 * Returns cumulative counters since instance start, one row per matching latch; the name
	 * column is both the measure name and the key into the prev tables.
	 */
	private static String queryStmt = "SELECT name,gets,misses,immediate_gets,immediate_misses " 
			+ " FROM v$latch WHERE name IN ('redo allocation','redo copy')" ;
	
	/**
	 * Each prev table maps a latch name to its last raw cumulative counter as a Double; all four
	 * are replaced with empty tables after any exception, so the next run only re-seeds.
	 */
	private Hashtable prevGets=new Hashtable();
	private Hashtable prevMisses=new Hashtable();
	private Hashtable prevImmGets=new Hashtable();
	private Hashtable prevImmMisses=new Hashtable();	
	/**
	 * Sentinel reported when an interval value cannot be computed, for example on a latch's first
	 * sample or when a counter went backwards.
	 */
	private double defValue = -5.0;
	private boolean isOracle12c = false;	
	private boolean isCDB = false;
	/**
	 * Shared by both log throttles in computeMeasures (version lookup failure and PDB skip), so
	 * each path's reset also affects the other's spacing.
	 */
	private int msgLogCounter = 0;

	private boolean isMultitenantDb = false;
	private boolean isDataguardEnabled = false;
	/**
	 * Stays true until the version lookup returns more than two elements, so the Data Guard check
	 * and version lookup repeat on every call until then.
	 */
	private boolean isInitCheckNeeded=true;
	public boolean isOracleOnCloud = false;	

	private String isSSL	= "";
	private	String trustStorePath	 	= "";
	private	String trustStoreType		= "";     	
	private	String trustStorePassword	= "";

	private	boolean	isSSLEnabled = false;
	
	final String EG_TIME_FORMAT="dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	private Hashtable sslParametersHT = new Hashtable();

	public static void main(String[] args)
	{	
		OraLatchTest	oraLatchTest	= new OraLatchTest(args);		
		oraLatchTest.computeMeasures(new Hashtable());
	}

	public OraLatchTest(String[] args)
	{
		super(args);
		setMeasureCount(measureCount);			
		// Falls back to the "user" parameter when "username" is absent; "info" and "oracle_sid"
		// work the same way for the SID.
		userName =getValueForParam("username");
		if(userName==null)	{
			userName =getValueForParam("user");
		}		
		userPasswd =getValueForParam("password");		
		oraSid =getValueForParam("info");
		if(oraSid == null){
			oraSid =getValueForParam("oracle_sid");
		}
		String cloudHostedTmp 	  =getValueForParam("cloud_hosted");
		
		isSSL		  			 = getValueForParam("ssl");
		
		 
			// Any of true, yes, T or Y, in any case, enables SSL; anything else, including a
			// missing value, disables it.
			if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T")|| isSSL.equalsIgnoreCase("Y"))){		
				
				this.isSSLEnabled = true;
				
			}else{
				
				this.isSSLEnabled = false;			
			
			}
			
			trustStorePath	 			 =	getValueForParam("truststore_path");
		
			if(trustStorePath==null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")){
				
				trustStorePath = "";
		
			}		
			
			trustStoreType				 =	getValueForParam("truststore_type");
		
			if(trustStoreType==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")){
				
				trustStoreType = "";
		
			}		
			
			trustStorePassword 	 =	getValueForParam("truststore_password");
		
			if(trustStorePassword==null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none")){
				
				trustStorePassword = "";
		
			}else{
		
				// Decryption runs only when a real value was supplied, so an empty password is
				// never passed to EgCrypt.
				trustStorePassword			 =	EgCrypt.decrypt(trustStorePassword);
		
			}


		if(userName==null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")){
			
			userName = "";
	
		}					
		if(userPasswd==null || userPasswd.equalsIgnoreCase("NULL") || userPasswd.equalsIgnoreCase("none")){
			
			userPasswd = "";
	
		}else{
	
			userPasswd = EgCrypt.decrypt(userPasswd);		
	
		}	
		if(oraSid==null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")){	
	
			oraSid = "";
	
		}
		// Unlike the ssl flag, the value is trimmed and "t" is not accepted; only true, yes or y
		// mark the database as cloud hosted.
		if(cloudHostedTmp != null && (cloudHostedTmp.trim().equalsIgnoreCase("true") || cloudHostedTmp.trim().equalsIgnoreCase("yes") || cloudHostedTmp.trim().equalsIgnoreCase("y"))){	
					
			this.isOracleOnCloud = true;
	
		}
		
		// Cloud-hosted targets do not register the SID with the superclass.
		if(!isOracleOnCloud)    setSid(oraSid);						
		this.isNewDynamicInfoTest = true;
		
		if(isPassive)	defValue = -5;	
	}

	/**
	 * Writes straight to standard output on every call, whether or not debug is set, tagged with
	 * the timestamp, report name and entity.
	 */
	public void printOut(String msg) {

		System.out.println( " >> [ " +  MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg); 

  	}
	public void computeMeasures(Hashtable measureTable)
	{	
		if(this.isSSLEnabled){

			printOut("SSL enabled");	
			// The SSL map is filled only when all three truststore fields are non-empty; otherwise
			// it stays empty but the SSL overloads below are still called with it.
			if(trustStorePath.trim().length() > 0  && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0 ){
				
				String protocol 					=	"tcps";

				String url	=	"";
				
				String tmp_targetHost 						= 	this.targetHost;
						
				String tmp_portNo	 						= 	this.portNo;

				String tmp_oraSid							=	this.oraSid;
	
				// Builds a tcps descriptor that uses the SID as the SERVICE_NAME.
				url		=	"jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + tmp_targetHost + ")(PORT=" + tmp_portNo + "))(CONNECT_DATA=(SERVICE_NAME=" + tmp_oraSid + ")))" ;	
				
				sslParametersHT.put("isSSLEnabled","True");						
							
				sslParametersHT.put("urlWithSSL", url);
					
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
		if(isInitCheckNeeded){ 
			if(this.isSSLEnabled){
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
	
			}else{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
	

			}
			ArrayList<Object> versionList =new ArrayList<Object>();
			// Keyed by reportingName:oraSid; element 0 is the Integer major version, element 1 the
			// CDB flag string, and element 2 the multitenant flag, which is read only for version
			// 12 and above.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
			if(versionList !=null && versionList.size()>2){
				int versionNumber = (Integer)(versionList.get(0));
				String tmpCdbFlag = (String)(versionList.get(1));
				if(tmpCdbFlag.equalsIgnoreCase("true")){
					isCDB = true;
				}
				if(versionNumber>=12){
					isOracle12c = true;
					String tmpFlag = (String)(versionList.get(2));
					if(tmpFlag.equalsIgnoreCase("true")){
						isMultitenantDb = true;
					}
				}
				isInitCheckNeeded = false;
			}else{
				// Logs on the first failure and then once every sixth call: the counter goes 1
				// after logging, reaches 6 after five silent calls, and the next call logs and
				// resets it.
				if(msgLogCounter>5 || msgLogCounter==0){
					logToErrorFile("INFO ",entity +" Couldn't able to find oracle version, versionList :" +versionList," targetHost:"+ targetHost +" reportingName :"+reportingName + " Port :"+portNo+" SID :"+oraSid);
					msgLogCounter = 0;
				}
				msgLogCounter++;
			}
		}
		
		if(isDataguardEnabled){
			Hashtable dgRoleStatusHashTable = new Hashtable();
			if(this.isSSLEnabled){
				dgRoleStatusHashTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName,sslParametersHT);
			}else{
				dgRoleStatusHashTable = ConnectionManager.getDataGuardStatus(entity,targetHost,portNo,oraSid,userName,userPasswd,debug,reportingName);
			}
			// An empty or missing Data Guard status ends the run with no measures.
			if(dgRoleStatusHashTable == null || dgRoleStatusHashTable.size()==0) return;
			ArrayList roleDataList = (ArrayList) dgRoleStatusHashTable.get(reportingName+":"+oraSid);
			if(roleDataList !=null && roleDataList.size()>0){
				String databaseRole = (String)roleDataList.get(2);
				String databaseOpenMode = (String)roleDataList.get(3);
				// Element 2 is the database role and element 3 the open mode; a non-primary
				// database that is only mounted is skipped, and so is a missing role entry.
				if(!databaseRole.equalsIgnoreCase("PRIMARY") && databaseOpenMode.equalsIgnoreCase("MOUNTED")){
					return;
				}
			}else{
				return;
			}
		}
		ResultSet latchSet = null;	
		Statement stmt = null;
		// A multitenant database that is not the CDB root is skipped; with the >3 check, the skip
		// is logged on the first call and then once every fourth call.
		if(isMultitenantDb && ! this.isCDB){
			if((msgLogCounter>3 || msgLogCounter==0)){
				logToErrorFile("INFO","OraLatchTest doesnot run for PDB : ","targetHost:"+ targetHost +" reportingName :"+reportingName + " Port :"+portNo+" SID :"+oraSid);
				msgLogCounter = 0;
			}	
			msgLogCounter++;
			return;
		}
		Connection connection = null;
		try
		{						
			if(this.isSSLEnabled){
						connection = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,
								userPasswd,debug,sslParametersHT);	
				
				}else{
					
						connection = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,
							userPasswd,debug);
	
				}
			// Returning here still runs the finally block, which has nothing to close.
			if(connection == null) {
				logToErrorFile("Error  :",entity,"Connection is null targetHost:"+ targetHost +" reportingName :"+reportingName + " Port :"+portNo+" SID :"+oraSid);
				return;
			}
			
			try {
				stmt = connection.createStatement();
			} catch (Exception e) {
				logToErrorFile("Error :","OraLatchTest Failed to Create Statement targetHost:"+ targetHost +" reportingName :"+reportingName + " Port :"+portNo+" SID :"+oraSid,e.toString());	
				e.printStackTrace();			
				// The connection is closed before returning; the finally block closes it again and
				// ignores any error.
				try { if (connection	!=	null )	{	connection.close();	} }	catch (Exception localException2) { }
				return;
			}
						
			latchSet = stmt.executeQuery(queryStmt);
									
			while(latchSet.next())
			{		
				String name=latchSet.getString(1);
				double gets=latchSet.getDouble(2);
				double misses=latchSet.getDouble(3);
				double immGets=latchSet.getDouble(4);
				double immMisses=latchSet.getDouble(5);
				double diffGets=-5.0;
				double diffMisses=-5.0;
				double diffImmGets=-5.0;
				double diffImmMisses=-5.0;
									
				// A delta is computed only when a previous sample exists; a negative delta means
				// the counter went backwards and is replaced by defValue.
				if(prevGets.containsKey(name))
				{
					diffGets=gets-((Double)prevGets.get(name)).doubleValue();
					if(diffGets < 0) { diffGets = defValue; }
				}

				if(prevMisses.containsKey(name))
				{
					diffMisses=misses-((Double)prevMisses.get(name)).doubleValue();
					if(diffMisses < 0) { diffMisses = defValue; }
				}

				if(prevImmGets.containsKey(name))
				{
					diffImmGets=immGets-((Double)prevImmGets.get(name)).doubleValue();
					if(diffImmGets < 0) { diffImmGets = defValue; }
				}

				if(prevImmMisses.containsKey(name))
				{
					diffImmMisses=immMisses-((Double)prevImmMisses.get(name)).doubleValue();
					if(diffImmMisses < 0) { diffImmMisses = defValue; }
				}
				
				/*
					Miss percentages for the interval:
						value1 = misses / gets * 100 (0 when there were no gets)
						value2 = immediate misses / (immediate gets + immediate misses) * 100
						         (0 when there were no immediate requests)
				*/
				
				double value1=defValue;				
				// Both deltas must be non-negative, else value1 stays defValue; e.g. 2000 new gets
				// and 10 new misses give 10*100/2000 = 0.5, and zero new gets gives 0.0.
				if((diffGets >= 0) && (diffMisses >= 0)) {
					if (diffGets > 0) 
					{
						value1=(diffMisses*100)/diffGets;
					} else {
						value1 = 0.0;
					}
				}
				
				double value2=defValue;	
				if((diffImmGets >= 0) && (diffImmMisses >= 0)) {
					// Immediate requests are gets plus misses; e.g. 900 immediate gets and 100
					// immediate misses give 100*100/1000 = 10.0.
					double diffImmAll = diffImmGets +  diffImmMisses;
					if (diffImmAll > 0) 
					{
						value2=(diffImmMisses*100)/diffImmAll;
					} else {
						value2 = 0.0;						
					}
				}
								
				// Order matters: value1 is the first measure and value2 the second, both filed
				// under the latch name.
				ArrayList vl=new ArrayList();
				vl.add(new Double(value1));
				vl.add(new Double(value2));
				addNewMeasure(name, vl);								
				
				// Raw counters are stored only after the measures are added, so the next call
				// diffs against this sample.
				prevGets.put(name, new Double(gets));
				prevMisses.put(name, new Double(misses));
				prevImmGets.put(name, new Double(immGets));
				prevImmMisses.put(name, new Double(immMisses));
			}	
			
			// Normal-path close; the finally block closes the same objects again and ignores
			// errors from the repeat.
			latchSet.close();
			stmt.close();			
			connection.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile("Error  :",entity,"ComputeMeasures() exception while uploading targetHost:"+ targetHost +" reportingName :"+reportingName + " Port :"+portNo+" SID :"+oraSid);	

			if(latchSet != null ) { try { latchSet.close(); } catch (Exception e1) { } }
			if(stmt != null ) { try { stmt.close(); } catch (Exception e1) { } }
			if(connection != null ) { try { connection.close(); } catch (Exception e1) { } }
			
			// Dropping every baseline means the run after a failure reports only defValue and
			// re-seeds, rather than diffing across the gap.
			prevGets = new Hashtable();			
			prevMisses = new Hashtable();
			prevImmGets = new Hashtable();
			prevImmMisses = new Hashtable();
			// Sets the inherited errorMsg field with the target host.
			errorMsg=new String("Exception while executing  OraLatchTest for target: "+targetHost);
		} finally {
		    if(latchSet != null ) { try { latchSet.close(); } catch (Exception e1) { } }
		    if(stmt != null ) { try { stmt.close(); } catch (Exception e1) { } }
		    if(connection != null ) { try { connection.close(); } catch (Exception e1) { } }
		}
	}
}
