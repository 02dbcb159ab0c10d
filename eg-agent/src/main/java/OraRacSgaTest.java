/*
 * Collects cache, latch, sort, parse and memory statistics for each instance of an Oracle cluster
 * on every computeMeasures call, and reports 13 derived values per instance through addNewMeasure.
 * The constructor normalises the connection and truststore parameters. computeMeasures then opens
 * a connection and runs a fixed sequence of gV$ queries. Each row is appended, in query order, to
 * a list keyed by the instance text "DB0"||inst_id, so list positions depend on that order.
 * Counter ratios are deltas against prevhash, the lists kept from the last successful call, and
 * prevInfoList lets a failed call report -1 for the instances reported before.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Relies on GenericTest for targetHost, portNo, entity, reportingName, measureCount, isPassive,
 * needAgentlessDD, getValueForParam, addNewMeasure and logToErrorFile.
 */
public class OraRacSgaTest extends GenericTest
{
	private String oraSid="",userName="",userPasswd="";
	/**
	 * True means the connection uses serviceName; the constructor clears it when servicename is
	 * blank, "NULL" or "none", and the SID is used instead.
	 */
	private boolean service=true;
	private boolean debug=false;
	private String 	serviceName="";
	/**
	 * Holds the previous cycle's per-instance value lists, keyed by instance text; it is replaced
	 * only at the end of a cycle that reaches the reporting loop, and an empty table sends every
	 * instance down the first-cycle branch.
	 */
	public  Hashtable   prevhash  = new Hashtable();
	/**
	 * Starts at -1 and becomes -5 for passive tests; it is only the starting value of
	 * nonparseCpuVal, which the reporting loop always overwrites.
	 */
	private double  defValue = -1;
	/**
	 * Each row is one instance, with the key in column 3 (inst_id 2 gives "DB02"); pins and
	 * reloads become list positions 0 and 1.
	 */
	private String libraryCacheQueryStmt="SELECT  Sum(pins), Sum(reloads),'DB0'||inst_id from gV$LIBRARYCACHE group by inst_id";
	/**
	 * Supplies getmisses and gets as list positions 2 and 3.
	 */
	private String dictCacheQueryStmt="SELECT  Sum(getmisses), Sum(gets),'DB0'||inst_id  from gV$ROWCACHE group by inst_id";
	/**
	 * Logical reads (db block gets plus consistent gets) and physical reads become positions 4 and
	 * 5; the three self-joins keep all values on one instance.
	 */
	private String dbCacheQueryStmt="SELECT  a.value+b.value \"Logical reads\",c.value \"Physical reads\",'DB0'||a.inst_id FROM gV$SYSSTAT A, gV$SYSSTAT B, gV$SYSSTAT C  WHERE a.inst_id=b.inst_id and a.inst_id=c.inst_id and b.inst_id=c.inst_id and A.name='db block gets' and B.name='consistent gets' and C.name='physical reads'";
	/**
	 * Returns one row per sort statistic rather than per instance, so the reading loop pairs rows
	 * to build positions 6 (memory) and 7 (disk).
	 */
	private String sortAreaQueryStmt="SELECT name, value,'DB0'||inst_id FROM gV$SYSSTAT  WHERE name in ('sorts (disk)', 'sorts (memory)')";
	/**
	 * Redo copy latch immediate misses and gets become positions 8 and 9.
	 */
	private String redoLogQueryStmt="SELECT  immediate_misses,immediate_gets,'DB0'||a.inst_id FROM gV$LATCH a, gV$LATCHNAME b WHERE a.inst_id=b.inst_id and a.latch#=b.latch#  and a.name='redo copy' ";
	/**
	 * Lists every non-empty SGA component in MB per instance; the sizes are summed for the usage
	 * measure and also kept per component for ddHash.
	 */
	private String sgaUsageQry="select component,current_size/1024/1024,'DB0'||inst_id  from gV$SGA_DYNAMIC_COMPONENTS where current_size > 0";
	/**
	 * This and the next three queries put the instance key in column 1, because executeQryList
	 * reads the key there and the two values from columns 2 and 3.
	 */
	private String softParseQry="select a.inst_id,a.value Total_parse_count,b.value Hard_parse_count from (select 'DB0'||inst_id inst_id,value from gv$sysstat where name = 'parse count (total)') a, (select 'DB0'||inst_id inst_id,value from gv$sysstat where name ='parse count (hard)') b where a.inst_id=b.inst_id";
	private String executeParseQry="select a.inst_id,a.value Parse_count, b.value Execute_count from (Select 'DB0'||inst_id inst_id,value from gv$sysstat where name ='parse count (total)') a,(select 'DB0'||inst_id inst_id,value from gv$sysstat where name ='execute count') b where a.inst_id=b.inst_id";
	private String cpuParseElapsedQry="select a.inst_id,a.value Parse_time_cpu, b.value Parse_time_elapsed from (Select 'DB0'||inst_id inst_id,value from gv$sysstat where name ='parse time cpu') a, (select 'DB0'||inst_id inst_id,value from gv$sysstat where name ='parse time elapsed') b where a.inst_id=b.inst_id";
	private String nonparseCpuQry="select 'DB0'||a.inst_id inst_id,a.value Cpu_used_by_this_session, b.value Parse_time_cpu from gv$sysstat a, gv$sysstat b where a.name='CPU used by this session' and b.name='parse time cpu' and a.inst_id=b.inst_id";
	/**
	 * Lock object for the one-time fill of the static fieldSep, so concurrent constructors call
	 * EgTesterInfo only once.
	 */
	private static String syncLock = new String("x");
	/**
	 * Separator placed between a component name and its size in ddHash entries; it is shared by
	 * all instances and is empty until the first constructor fills it.
	 */
	private static String fieldSep = new String("");
	ArrayList		sgaUsageList=new ArrayList();
	/**
	 * Maps an instance key to "component"+fieldSep+"MB" strings in the order getSortedHash
	 * returns; freeTest replaces it with an empty table.
	 */
	public Hashtable	ddHash 		= new Hashtable();
	/**
	 * Selects the list layout: when set, the PGA target sits at position 11, so every later index
	 * moves up by one.
	 */
	private boolean isAboveOracle10G=false;
	/**
	 * Value reported for every measure of a previously seen instance when a cycle fails.
	 */
	private static final double DEFAULT_MINUS_ONE = -1;
	/**
	 * Instance keys that got measures in the last cycle; a failing cycle reports -1 for each of
	 * them.
	 */
	private ArrayList                          prevInfoList		= new ArrayList();

	//SSL
	
	private String isSSL		      	  	=	"";
	/**
	 * Path, type and password of the truststore become "" when missing, "NULL" or "none"; the SSL
	 * URL is only built when all three are non-blank.
	 */
	private String trustStorePath		  	=	"";
	private String trustStoreType         	=	"";
	private String trustStorePassword     	=	"";
	private boolean isSSLEnabled         	=	false;
	/**
	 * Timestamp pattern used by printOut for every debug line.
	 */
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/* SSL parameters handed to the connection manager when SSL is enabled */
	private Hashtable sslParametersHT =  new Hashtable();
	
	
   /**
    * Stand-alone driver that runs a measurement cycle every three seconds and never returns.
    */
   public static void main( String args[] )
	{
		OraRacSgaTest test = new OraRacSgaTest(args);
		int i=0;
	   while(true)
	   {
			try
			{

			// The sleep comes before each cycle, so the first measurement starts three seconds
			// after launch.
			java.lang.Thread.sleep(3000);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		   test.computeMeasures(new Hashtable());
		   i++;
	   }

	}//end main

	/**
	 * Reads the test parameters once; computeMeasures uses the normalised fields and never
	 * re-reads them.
	 */
	public OraRacSgaTest(String args[])
	{
		super(args);
		setMeasureCount(measureCount);
		oraSid		= getValueForParam("orasid");
		userName		= getValueForParam("username");
		// "user" is consulted only when "username" is absent; the blank and "none" checks below
		// then apply to whichever value was found.
		if (userName == null)
			userName = getValueForParam("user");
		userPasswd		= getValueForParam("password");
		serviceName	 	= getValueForParam("servicename");
		//SSL enable parameters
		isSSL			= getValueForParam("ssl");
		// Only true, yes, T or Y, in any case, turn SSL on; any other value, or a missing one,
		// leaves it off.
		if( (isSSL != null ) && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) )
			isSSLEnabled = true;   //means by default if isSSL=true means SSL enabled 
		else
			isSSLEnabled = false; 
		
		trustStorePath 		    	= getValueForParam("truststore_path");
		if(trustStorePath 	 == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
				trustStorePath  = "";
		
		trustStoreType 		    	= getValueForParam("truststore_type");
		if(trustStoreType 	 == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
				trustStoreType  = "";
		
		trustStorePassword		    = getValueForParam("truststore_password");
		// The stored truststore password is decrypted only when a real value is present; otherwise
		// it becomes "".
		if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")  )
				trustStorePassword      =   EgCrypt.decrypt(trustStorePassword);
		else
				trustStorePassword  = "";
		
		
		// use this sid in case you have sid in your db mapping
		if( oraSid == null ) // user has not used SID in db mapping
			oraSid=getValueForParam("sid");
		// userName, oraSid and userPasswd end up as "" rather than null, so the connection calls
		// always get non-null strings.
		if( (userName == null) || (userName.equalsIgnoreCase("NULL")) || (userName.equalsIgnoreCase("none")) || userName.length() == 0 )
			userName = "";
		if( oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none") || oraSid.length()==0 )
			oraSid	="";
		if(userPasswd !=null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none") && userPasswd.length() != 0)
			userPasswd=EgCrypt.decrypt(userPasswd);
		else
			userPasswd 	="";
//	use service is as boolean
		if( (serviceName == null) || (serviceName.equalsIgnoreCase("NULL")) || (serviceName.equalsIgnoreCase("none")) || serviceName.length() == 0 )
			service=false;

		// Passive tests use -5 instead of -1 as the default measure value.
		if (isPassive)
			defValue = -5.0; 
		 // Double-checked fill: the outer test skips the lock once fieldSep is set, and the inner
		 // test stops a second thread from refilling it.
		 if(fieldSep.length() == 0){
				synchronized(syncLock){                                       
					if(fieldSep.length() == 0){             
						EgTesterInfo eti = new EgTesterInfo("agent");            
						fieldSep = eti.getDDSeparator1();                          
					}                                                             
				}                                                             
			}
		// Asks GenericTest to include the detailed-diagnosis data kept in ddHash.
		needAgentlessDD = true;

	}

	/**
	 * Prints every message to standard output with a timestamp, reportingName and entity; no debug
	 * flag gates it.
	 */
	public void printOut(String str)
	{
		String defDebugMsg = " >> [ " + MY_SDF.format(new java.util.Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> "+ str;
		
		System.out.println(defDebugMsg);
	}



	/**
	 * Runs one measurement cycle. The steps are: build the SSL settings, connect, and run the
	 * queries that fill instListHash. It then adds the buffer ratio and four nested counter pairs
	 * per instance, turns the memory values into a usage percentage, and reports delta ratios
	 * against prevhash. The measureTable argument is not read.
	 */
	public void computeMeasures(Hashtable measureTable)
	{

		double sortsInMemory 			= 0.0;
		double sortsOnDisk 				= 0.0;
		Hashtable instListHash  		= new Hashtable();

		Connection conn 			= null;
		Statement stmt 				= null;
		ResultSet rs 				= null;
		// Kept so that the catch block can restore the list of instances reported before this
		// cycle and report -1 for them.
		ArrayList lastInfoList		= prevInfoList;

		if (isSSLEnabled)
		{
			printOut("SSL enabled");
			// When any truststore value is blank, only a message is printed, but the SSL
			// connection overload is still chosen below, using whatever sslParametersHT already
			// holds.
			if( (trustStorePath.trim()).length() > 0 &&  (trustStoreType.trim()).length() > 0 && (trustStorePassword.trim()).length() > 0 )
			{
			String  protocol			=	"tcps";
			
			String url = "";
			String url_t_port			=	portNo;
			String l_Taget_host			=   targetHost;
			String l_egRptName			=	reportingName;
			String l_egEgTstName		=	entity;
			
			// puting values to Hashtable 
		
			if(service)
				url = "jdbc:oracle:thin:@"+"(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+l_Taget_host+")(PORT="+url_t_port+"))(CONNECT_DATA=(SERVICE_NAME="+serviceName+")))";
			else
				url = "jdbc:oracle:thin:@"+"(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+l_Taget_host+")(PORT="+url_t_port+"))(CONNECT_DATA=(SID="+oraSid+")))";
			
			// These entries are handed to ConnectionManager; the URL is rebuilt each cycle from
			// the current host, port and SID or service name.
			sslParametersHT.put("isSSLEnabled","True");
			sslParametersHT.put("urlWithSSL",url);
		
			sslParametersHT.put("trustStorePath",trustStorePath);
			sslParametersHT.put("trustStoreType",trustStoreType);
			sslParametersHT.put("trustStorePassword",trustStorePassword);
			sslParametersHT.put("egReportName",l_egRptName);
			sslParametersHT.put("eGTestName",l_egEgTstName);
			}
			else
			{
				printOut("Please provide valid key store details");
			}
			
		}
		else 
			printOut("SSL is not enabled");

		// Labelled block: break l_pnf1 skips straight to the finally clause, which closes any open
		// resources.
		l_pnf1:
		try
		{
			printOut("OraRacSgaTest before getting connection targetHost:"+targetHost+" CurrentTime:"+new Date());
			
			// Uses the SSL overload exactly when isSSLEnabled is set.
			if (isSSLEnabled)
				conn = ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid,service,serviceName,userName, userPasswd, debug,sslParametersHT);
			else 
				conn = ConnectionManager.getOraClstrConn(entity,targetHost, portNo, oraSid,service,serviceName,userName, userPasswd, debug);
			
			
		
				// Without a connection, each instance from the last cycle gets measureCount values
				// of -1, and prevInfoList is kept unchanged for the next attempt.
				if(conn == null)
				{
					printOut("Connection is null ");
					logToErrorFile("[OraRacSgaTest] compute Measure()","database conn is null ", "TargetHost"+targetHost);
					for(int i=0; i<prevInfoList.size(); i++){
						ArrayList list =new ArrayList();
						String inst = (String)prevInfoList.get(i);
						for (int j=0; j<measureCount; j++){
							list.add(new Double(DEFAULT_MINUS_ONE));
						}
					printOut("Adding MeasureList :" + list);
					addNewMeasure(inst, list);
					}
					break l_pnf1;
				}
			// Cleared only after a connection is obtained; the reporting loop adds back each
			// instance it reports.
			prevInfoList	= new ArrayList();		
			printOut("Connection :true");
			try
			{

				stmt = conn.createStatement();
				printOut("Create Statement :true");

			}
			catch(Exception exe)
			{
				printOut("create Statement :false");
				exe.printStackTrace();
				logToErrorFile("Error :",entity+" Failed to Create Statement targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, exe.toString());
				closeConn(conn);
				break l_pnf1;
			}


			printOut("Statement is created targetHost:"+targetHost+" CurrentTime:"+new Date());

				//Library cache
				printOut("Before executing librarayCachequery targetHost:"+targetHost+" CurrentTime:"+new Date());
				
				printOut("libraryCacheQueryStmt >>:"+libraryCacheQueryStmt);
				rs = stmt.executeQuery(libraryCacheQueryStmt);

				printOut("After executing librarayCachequery targetHost:"+targetHost+" CurrentTime:"+new Date());
				// The first query to see an instance creates its list, and later queries append to
				// it, so positions 0 and 1 hold pins and reloads.
				while(rs.next())
				{
					  double pins	    = rs.getDouble(1);
					  double reloads	= rs.getDouble(2);
					  String ins	    = rs.getString(3);
					  ArrayList alist = (ArrayList)instListHash.get(ins);
					  
					  if(alist == null){
							ArrayList instList = new ArrayList();
							instList.add(new Double(pins));
							instList.add(new Double(reloads));
							instListHash.put(ins,instList);
					  }else{
							alist.add(new Double(pins));
							alist.add(new Double(reloads));
							instListHash.put(ins,alist);

					  }
					
				}

				// Each result set is closed before the shared Statement runs the next query.
				closeRs(rs);

				//Dictionary cache hit ratio

				printOut("Before executing dictCacheQuery targetHost:"+targetHost+" CurrentTime:"+new Date());
				rs = stmt.executeQuery(dictCacheQueryStmt);
				printOut("After executing dictCacheQuery targetHost:"+targetHost+" CurrentTime:"+new Date());
				
				while(rs.next())
				{
					 double getMiss	    = rs.getDouble(1);
					 double gets	    = rs.getDouble(2);
					 String ins1	    = rs.getString(3);
					 ArrayList alist1	= (ArrayList)instListHash.get(ins1);
					 if(alist1 == null){
							ArrayList instList1 = new ArrayList();
							instList1.add(new Double(getMiss));
							instList1.add(new Double(gets));
							instListHash.put(ins1,instList1);
					  }else{
							alist1.add(new Double(getMiss));
							alist1.add(new Double(gets));
							instListHash.put(ins1,alist1);

					  }

				}

				closeRs(rs);
			
				//Buffer Cache hit ratio

				printOut("Before executing dbCacheQuery targetHost:"+targetHost+" CurrentTime:"+new Date());
				rs = stmt.executeQuery(dbCacheQueryStmt);
				printOut("After executing dbCacheQuery targetHost:"+targetHost+" CurrentTime:"+new Date());

				while(rs.next())
				{
					  double lgRed		= rs.getDouble(1);
					  double phyRed		= rs.getDouble(2);
					  String ins2		= rs.getString(3);
					  ArrayList alist2	= (ArrayList)instListHash.get(ins2);
					  
					  if(alist2 == null){
							ArrayList instList2 = new ArrayList();
							instList2.add(new Double(lgRed));
							instList2.add(new Double(phyRed));

							instListHash.put(ins2,instList2);
					  }else{
							alist2.add(new Double(lgRed));
							alist2.add(new Double(phyRed));
							instListHash.put(ins2,alist2);

					  }

				}

				closeRs(rs);
				
				printOut("Before executing sortAreaQuery targetHost:"+targetHost+" CurrentTime:"+new Date());
				rs = stmt.executeQuery(sortAreaQueryStmt);
				printOut("After executing sortAreaQuery targetHost:"+targetHost+" CurrentTime:"+new Date());
				// Counts rows within a pair; the instance key is taken from the second row of each
				// pair, and the counter then resets for the next instance.
				int rowCount = 0;
				while(rs.next())
				{
					  rowCount = rowCount+1;

					  if((rs.getString(1)).equalsIgnoreCase("sorts (memory)")) {
							  sortsInMemory	= rs.getDouble(2);
					  } else if ((rs.getString(1)).equalsIgnoreCase("sorts (disk)")){
							  sortsOnDisk = rs.getDouble(2);
					  }
					
						String ins3		= rs.getString(3);
						// memory and disk sort rows come in pairs per instance
						if(rowCount == 2){
								// The pair appends memory sorts and then disk sorts, which keeps
								// memory at position 6 and disk at position 7.
								ArrayList alist3 = (ArrayList)instListHash.get(ins3);
								
								if(alist3 == null){
									ArrayList  list = new ArrayList();
									list.add(new Double(sortsInMemory));
									list.add(new Double(sortsOnDisk));
									instListHash.put(ins3,list);
								}else{
									alist3.add(new Double(sortsInMemory));
									alist3.add(new Double(sortsOnDisk));
									instListHash.put(ins3,alist3);
								}  
								rowCount = 0;
						}

				}

				closeRs(rs);

				//Redo copy latch
				
				printOut("Before executing redoLogQuery targetHost:"+targetHost+" CurrentTime:"+new Date());
				rs = stmt.executeQuery(redoLogQueryStmt);
				printOut("After executing redoLogQuery targetHost:"+targetHost+" CurrentTime:"+new Date());

				while(rs.next())
				{
					  double imgMiss		= rs.getDouble(1);
					  double imgGets		= rs.getDouble(2);
					  String ins4			= rs.getString(3);
					  ArrayList alist4		= (ArrayList)instListHash.get(ins4);
					  if(alist4 == null){
							ArrayList instList4 = new ArrayList();
							instList4.add(new Double(imgMiss));
							instList4.add(new Double(imgGets));
							instListHash.put(ins4,instList4);
					  }else{
							
							alist4.add(new Double(imgMiss));
							alist4.add(new Double(imgGets));
							instListHash.put(ins4,alist4);
					  }
					
				}
				closeRs(rs);

				// instanceIdHash sums component sizes per instance, and unSortedHash keeps each
				// component's [name, MB] pair for display.
				Hashtable instanceIdHash = new Hashtable();
				Hashtable unSortedHash = new Hashtable();

				/*
				 * Maintaining instance lavel info
				 */

				printOut(" sgaUsageQry :"+sgaUsageQry);
				rs = stmt.executeQuery(sgaUsageQry);
				while(rs.next())
				{
					ArrayList compList = new ArrayList();
					 String subComp		= rs.getString(1);
					 String value		= rs.getString(2);
					 String instId      = rs.getString(3);
					 // An unparsable size becomes -5 through stringToDouble and is added to the
					 // sum like any other value.
					 double lVal		= stringToDouble(value);
					 // Both branches keep a running total per instance; for example, components of
					 // 100 and 50.5 MB give 150.5.
					 if((instanceIdHash!=null)&&(instanceIdHash.size()>0))
					 {				 
						if( instanceIdHash.containsKey(instId) )
						{
							 double dval = ((Double)instanceIdHash.get(instId)).doubleValue()+lVal;
							 instanceIdHash.put(instId,new Double(dval));
						}
						else
						   { 
							instanceIdHash.put(instId,new Double(lVal));
						   }
					 }//end if 
					 else
					{
						instanceIdHash.put(instId,new Double(lVal));
					}
				/*
				 * For Dd DB display
				 */
				ArrayList subSgaList = new ArrayList();
				subSgaList.add(new String(subComp));
				subSgaList.add(new Double(lVal));

				// The pair lists are grouped by instance so getSortedHash can order each
				// instance's components separately.
				if(unSortedHash.containsKey(instId))
				{
						ArrayList list = (ArrayList)unSortedHash.get(instId);
						list.add(subSgaList);
						unSortedHash.put(instId,list);
				}else{
						compList.add(subSgaList);
						unSortedHash.put(instId,compList);
				}

				}
				printOut(" unSortedHash :"+unSortedHash);
				// Each sorted pair is turned into a string; for example, a 256 MB component gives
				// its name, then fieldSep, then "256.0".
				if(unSortedHash != null && unSortedHash.size() > 0  ){
					Hashtable sortedHash = getSortedHash(unSortedHash);
					printOut(" sortedHash :"+sortedHash);
					Enumeration ins    = sortedHash.keys();
					while(ins.hasMoreElements())
					{
						String st		   = (String)ins.nextElement();
						ArrayList l        = (ArrayList)sortedHash.get(st);
						ArrayList alist    = new ArrayList();
						for(int j=0; j<l.size(); j++){
								ArrayList l1 = (ArrayList)l.get(j);
								String str   = (String)l1.get(0);
								double	dn   = ((Double)l1.get(1)).doubleValue();
								String akey  = str+fieldSep+dn;
								alist.add(new String(akey));
								// The same list object is stored again on every pass, so the last
								// put holds all entries for that instance.
								ddHash.put(st,alist);
						}
					}
				}//end for sorting
				printOut("ddHash :"+ddHash);
			   printOut("instanceIdHash :"+instanceIdHash);
				 // The summed SGA size is appended as position 10, behind the ten counter values.
				 if( (instanceIdHash!=null)&&(instanceIdHash.size()>0))
				 {
					Enumeration enumkey = instanceIdHash.keys();
					while(enumkey.hasMoreElements())
					{
						String keyIns = (String)enumkey.nextElement();
						double dval = ((Double)instanceIdHash.get(keyIns)).doubleValue();
						ArrayList alist = (ArrayList)instListHash.get(keyIns);
						if(alist == null){
							ArrayList instList =new ArrayList();
							instList.add(new Double(dval));
							instListHash.put(keyIns,instList);
						}else{
							alist.add(new Double(dval));
							instListHash.put(keyIns,alist);
						}

					}//end while
				 }//ens sga inst level

				
				closeRs(rs);

				String versString1 = "select version from v$instance";
				String versString2 = "";
				// Only the text before the first dot of the version is parsed; if it is not a
				// number, version 8 is assumed.
				rs = stmt.executeQuery(versString1);
				int oraVersion = 0;
				
				while (rs.next()) 
				{
					versString2 = rs.getString(1);
					versString2 = versString2.substring(0,versString2.indexOf("."));
					if(versString2!=null)
					{
						try
						{
							oraVersion = Integer.parseInt(versString2);
						}
						catch(Exception exc)
						{
							oraVersion = 8;
						}	
					}

				}

            closeRs(rs);

				String bufferQuery 	= "";
				String query2		= "";
				String query3		= "";

			  printOut("oracle version :"+oraVersion);
				// Versions 8 and 9 use sga_max_size and gv$system_event, and version 10 uses
				// sga_target. Any other value, including 0 when no row comes back, takes the
				// memory_target path with PGA.
				if((oraVersion == 9) || (oraVersion == 8))
				{
					bufferQuery = "select 'DB0'||a.inst_id inst_id,  a.total_waits buffer_busy_waits,b.value db_block_gets,c.value consistent_gets from gv$system_event a, gv$sysstat b, gv$sysstat c where a.event='buffer busy waits' and b.name='db block gets' and c.name='consistent gets' and a.inst_id=b.inst_id and b.inst_id=c.inst_id";
					query2		= "select 'DB0'||inst_id ,VALUE/1024/1024 SGA_MAX_SIZE_MB from gV$parameter where name='sga_max_size'";
					
				}
				else if(oraVersion == 10)
				{
					query2		= "select 'DB0'||inst_id,VALUE/1024/1024 SGA_target_SIZE_MB from gV$parameter where name='sga_target'";
					bufferQuery = "select 'DB0'||inst_id,buffer_busy_wait,db_block_gets,consistent_gets from gV$BUFFER_POOL_STATISTICS";
				}
				else
				{
					// This branch adds the PGA target at position 11, ahead of query2, which is
					// why later indexes move up by one.
					isAboveOracle10G = true;
					bufferQuery = "select 'DB0'||inst_id,buffer_busy_wait,db_block_gets,consistent_gets from gV$BUFFER_POOL_STATISTICS";
					query2		= "select 'DB0'||inst_id ,VALUE/1024/1024 memory_target_SIZE_MB from gV$parameter where name='memory_target'";
					query3      = "select 'DB0'||inst_id ,value/1024/1024 pga_target_size_mb  from gV$parameter where name='pga_aggregate_target'";
					double pgaTargetSize = 0.0;
					printOut("query2 >>:"+query3);
					rs = stmt.executeQuery(query3);

					while (rs.next()) 
					{
						  String inst  = rs.getString(1);
						  pgaTargetSize = rs.getDouble(2);
						  ArrayList alist = (ArrayList)instListHash.get(inst);
						  if(alist == null){
							ArrayList instList =new ArrayList();
							instList.add(new Double(pgaTargetSize));
							instListHash.put(inst,instList);
						  }else{
							alist.add(new Double(pgaTargetSize));
							instListHash.put(inst,alist);
						  }
					}

					closeRs(rs);
				}
			   
				// The memory size from query2 lands at position 11, or at 12 on the memory_target
				// path.
				rs = stmt.executeQuery(query2);

				double sgaSize = 0.0;

				while (rs.next()) 
				{
					String inst    = rs.getString(1);
					String sgaSzie = rs.getString(2);
					sgaSize		   = stringToDouble(sgaSzie);
					ArrayList alist = (ArrayList)instListHash.get(inst);
					if(alist == null){
						ArrayList instList =new ArrayList();
						instList.add(new Double(sgaSize));
						instListHash.put(inst,instList);
					  }else{
						alist.add(new Double(sgaSize));
						instListHash.put(inst,alist);
					  }
				}
				closeRs(rs);

				// The buffer busy ratio is appended as one plain Double. The four executeQryList
				// calls then append two-value lists in a fixed order: soft parse, execute/parse,
				// parse CPU/elapsed, and non-parse CPU.
				Hashtable finalArrHash = executeQry(conn,bufferQuery,instListHash);
				Hashtable finalHash = executeQryList(conn,softParseQry,finalArrHash);
				finalHash = executeQryList(conn,executeParseQry,finalHash);
				finalHash = executeQryList(conn,cpuParseElapsedQry,finalHash);
				finalHash = executeQryList(conn,nonparseCpuQry,finalHash);

				printOut("curhash::"+finalHash);

				// replace the target size with the SGA usage percentage
				Enumeration elements  = finalHash.keys();
				while (elements.hasMoreElements()) 
				{
					   String insId			= (String)elements.nextElement();
					   ArrayList l1			= (ArrayList)finalHash.get(insId);
					   // On the memory_target path, the usable base is memory_target minus the PGA
					   // target. For example, a 4096 MB target, a 1024 MB PGA and 2560 MB in use
					   // give 2560/3072, about 83.33%.
					   double plVal			= ((Double)l1.get(10)).doubleValue();
					   double tl			= 0.0;
					   double nonplVal		= 0.0;
					   if(isAboveOracle10G)
					   {
							 tl				= ((Double)l1.get(11)).doubleValue();
							 nonplVal		= ((Double)l1.get(12)).doubleValue();
					   }
					   else
							 nonplVal		= ((Double)l1.get(11)).doubleValue();
				
					   if(isAboveOracle10G)
					   nonplVal = nonplVal - tl;
					   double percent		= 0.0; 
					   // A base of zero or less cannot give a percentage, so -5 is stored.
					   if(nonplVal > 0)
					   percent = (plVal/nonplVal)*100;
					   else
					   percent = -5.0;
					   double pval          = percent;
					   // The percentage overwrites the memory size in place, so the reporting loop
					   // reads it from position 11 or 12.
					   if(isAboveOracle10G)
							l1.set(12,new Double(pval));
					   else
						   l1.set(11,new Double(pval));
					
					   finalHash.put(insId,l1);
				}

				// Resources are closed here once all queries are done, and the finally clause
				// closes them again.
				closeRs(rs);
				closeStmt(stmt);
				closeConn(conn);
				Hashtable newDataHash = finalHash;
				if(newDataHash != null  ){

					Enumeration  enums = newDataHash.keys();

					while (enums.hasMoreElements()) 
					{
						String insId			= (String)enums.nextElement();
						ArrayList l1			= (ArrayList)newDataHash.get(insId);
						// Position 10, the summed SGA MB, is reported unchanged as
						// totalParseCntServer.
						double plVal			= ((Double)l1.get(10)).doubleValue();
						double  nonparseCpuVal  = defValue;

						double totalParseCntServer = plVal;
						double totalParseCpu       = 0.0;

						// totalParseCpu takes the usage percentage written above, and
						// nonparseCpuVal takes the buffer busy ratio from executeQry.
						if(isAboveOracle10G)
						{
								totalParseCpu	= ((Double)l1.get(12)).doubleValue();
								nonparseCpuVal	= ((Double)l1.get(13)).doubleValue();
						}
						else
						{	
								totalParseCpu	= ((Double)l1.get(11)).doubleValue();
								nonparseCpuVal	= ((Double)l1.get(12)).doubleValue();
						}
						// With no previous cycle, the delta ratios cannot be computed, so the else
						// branch reports -5 for them while still reporting the absolute values.
						if(prevhash!=null && prevhash.size()>0)
						{
						   ArrayList dArrList =(ArrayList)prevhash.get(insId);
						

						   // An instance missing from prevhash gets no measures this cycle;
						   // because prevhash is replaced below, it is reported from the next
						   // cycle on.
						   if((dArrList !=null) && (dArrList.size()!=0))
						   {
							 /*
							  * Indexes 0-9 hold the cumulative library cache, dictionary cache,
							  * buffer cache, sort and redo copy latch counters
							  */

							 double totalBH = ((Double)l1.get(0)).doubleValue();
							 double fastBH  = ((Double)l1.get(1)).doubleValue();
							 double totalLC = ((Double)l1.get(2)).doubleValue();
							 double fastLC  = ((Double)l1.get(3)).doubleValue();
							 double totalLH = ((Double)l1.get(4)).doubleValue();
							 double fastLH  = ((Double)l1.get(5)).doubleValue();
							 double sparset = ((Double)l1.get(6)).doubleValue();
							 double fastPR  = ((Double)l1.get(7)).doubleValue();
							 double eparset = ((Double)l1.get(8)).doubleValue();
							 double fastEX  = ((Double)l1.get(9)).doubleValue();
							 /*
							  * prev get buffers info
							  */
							 double ptotalBH = ((Double)dArrList.get(0)).doubleValue();
							 double pfastBH  = ((Double)dArrList.get(1)).doubleValue();
							 double ptotalLC = ((Double)dArrList.get(2)).doubleValue();
							 double pfastLC  = ((Double)dArrList.get(3)).doubleValue();
							 double ptotalLH = ((Double)dArrList.get(4)).doubleValue();
							 double pfastLH  = ((Double)dArrList.get(5)).doubleValue();
							 double psparset = ((Double)dArrList.get(6)).doubleValue();
							 double pfastPR  = ((Double)dArrList.get(7)).doubleValue();
							 double peparset = ((Double)dArrList.get(8)).doubleValue();
							 double pfastEX  = ((Double)dArrList.get(9)).doubleValue();


							 /*
							  * diff b/w cur & prev info
							  */
							 double diffTotalBH = totalBH-ptotalBH;
							 // Cumulative counters are differenced so that each ratio covers only
							 // the interval since the previous cycle.
							 double diffFastBH  = fastBH-pfastBH;
							 double diffTotalLC = totalLC-ptotalLC;
							 double diffFastLC  = fastLC-pfastLC;
							 double diffTotalLH = totalLH-ptotalLH;
							 double diffFastLH  = fastLH-pfastLH;
							 double diffSparset = sparset-psparset;
							 double diffFastPR  = fastPR-pfastPR;
							 double diffEparset = eparset-peparset;
							 double diffFastEX  = fastEX-pfastEX;
								
							 /*
							  * Hit ratio calculation
							  */
							 double totBufHitRatio = 0.0;
							 double totLibHitRatio = 0.0;
							 double totDataHitRatio = 0.0;
							 double parseHitRatio = 0.0;
							 double executeHitRatio	= 0.0;

							 // This ratio is the library cache hit ratio from reloads and pins;
							 // for example, 20 reloads over 1000 pins give 98. If either delta is
							 // not positive, 100 is reported.
							 if(diffTotalBH > 0 && diffFastBH > 0)
								totBufHitRatio = 100*(1-(diffFastBH/diffTotalBH));
							 else 
								totBufHitRatio = 100;
							 if(totBufHitRatio < 0)
								totBufHitRatio = 0;
							 
							 // This ratio is the dictionary cache hit ratio from getmisses and
							 // gets; for example, 50 misses in 1000 gets give 95.
							 if(diffFastLC > 0  && diffTotalLC > 0)
								totLibHitRatio = 100*(1-(diffTotalLC/diffFastLC));
							 else 
								totLibHitRatio = 100;
							 if(totLibHitRatio < 0)
								totLibHitRatio = 0;

							 // This ratio is the buffer cache hit ratio from physical and logical
							 // reads; for example, 500 physical in 10000 logical reads give 95.
							 if(diffTotalLH > 0 && diffFastLH > 0)
								totDataHitRatio = 100*(1-(diffFastLH/diffTotalLH));
							 else 
								totDataHitRatio = 100;
							 if(totDataHitRatio < 0)
								totDataHitRatio = 0;

							 // Share of sorts done on disk; for example, 5 disk sorts and 95
							 // memory sorts give 5. It is 0 when either delta is not positive.
							 if(diffSparset > 0 && diffFastPR > 0)
								parseHitRatio = 100*(diffFastPR/(diffFastPR+diffSparset));
							 else 
								parseHitRatio = 0;
							 if(parseHitRatio < 0)
								parseHitRatio = 0;

							 // Redo copy immediate misses as a percentage of immediate gets; for
							 // example, 2 misses in 400 gets give 0.5.
							 if(diffFastEX > 0 && diffEparset > 0)
								executeHitRatio = 100*(diffEparset/diffFastEX);
							 else 
								executeHitRatio = 0;
							  if(executeHitRatio < 0)
								executeHitRatio	= 0;
							
							ArrayList fsArrList;
							ArrayList dsArrList;
							ArrayList ctArrList;
							ArrayList cpArrList;
							ArrayList pfsArrList;
							ArrayList pdsArrList;
							ArrayList pctArrList;
							ArrayList pcpArrList;
							 
                          // The four two-value lists follow the buffer ratio, one position later
                          // on the memory_target path, and must be read from the same positions in
                          // the previous lists.
                          if(isAboveOracle10G)
							{
								fsArrList = (ArrayList)l1.get(14);
								dsArrList = (ArrayList)l1.get(15);
								ctArrList = (ArrayList)l1.get(16);
								cpArrList = (ArrayList)l1.get(17);
								pfsArrList = (ArrayList)dArrList.get(14);
								pdsArrList = (ArrayList)dArrList.get(15);
								pctArrList = (ArrayList)dArrList.get(16);
								pcpArrList = (ArrayList)dArrList.get(17);
							}
							else
							{
								fsArrList = (ArrayList)l1.get(13);
								dsArrList = (ArrayList)l1.get(14);
								ctArrList = (ArrayList)l1.get(15);
								cpArrList = (ArrayList)l1.get(16);
								pfsArrList = (ArrayList)dArrList.get(13);
								pdsArrList = (ArrayList)dArrList.get(14);
								pctArrList = (ArrayList)dArrList.get(15);
								pcpArrList = (ArrayList)dArrList.get(16);
							}

								// -5 stays in place whenever a ratio's divisor delta is not
								// positive, and checkExceedsCentum leaves that value unchanged.
								double curPercent       = -5.0;
								double curPercent1      = -5.0;
								double curPercent2      = -5.0;
								double curPercent3      = -5.0;
								double curPercent4      = -5.0;

								// getDiff returns -5 when a counter went backwards, so a reset
								// counter leaves curPercent at -5. Soft parse percentage example:
								// 500 parses with 50 hard give 100*(450/500) = 90.
								double t_sspcl    = getDiff(((Double)fsArrList.get(0)).doubleValue(),((Double)pfsArrList.get(0)).doubleValue());
								double t_sspb     = getDiff(((Double)fsArrList.get(1)).doubleValue(),((Double)pfsArrList.get(1)).doubleValue());
								if(t_sspcl > 0)
								curPercent = 100*((t_sspcl-t_sspb)/t_sspcl);

								double t_dspcl    = getDiff(((Double)dsArrList.get(0)).doubleValue(),((Double)pdsArrList.get(0)).doubleValue());
								double t_dspb     = getDiff(((Double)dsArrList.get(1)).doubleValue(),((Double)pdsArrList.get(1)).doubleValue());
								// Execute-to-parse percentage; for example, 200 parses in 1000
								// executes give 80.
								if(t_dspb>0)
									curPercent1     = (1-(t_dspcl/t_dspb))*100;

								double t_repl     = getDiff(((Double)ctArrList.get(0)).doubleValue(),((Double)pctArrList.get(0)).doubleValue());
								double t_reph     = getDiff(((Double)ctArrList.get(1)).doubleValue(),((Double)pctArrList.get(1)).doubleValue());
								// Parse CPU time as a percentage of parse elapsed time.
								if(t_reph>0)
									curPercent2     = (t_repl/t_reph)*100;

								double t_exepl    = getDiff(((Double)cpArrList.get(0)).doubleValue(),((Double)pcpArrList.get(0)).doubleValue());
								double t_execl    = getDiff(((Double)cpArrList.get(1)).doubleValue(),((Double)pcpArrList.get(1)).doubleValue());
								// Share of session CPU not spent parsing; for example, parse CPU
								// 30 out of 300 gives 90.
								if(t_exepl>0)
								curPercent3     = 100*(1-(t_execl/t_exepl));

								// hard parse share is the complement of the soft parse ratio
								if(curPercent > 0)
									curPercent4     = 100-curPercent;

								// Caps the four ratios at 100; curPercent4 was derived before the
								// cap and is not capped itself.
								curPercent	= checkExceedsCentum(curPercent);
								curPercent1 = checkExceedsCentum(curPercent1);
 								curPercent2 = checkExceedsCentum(curPercent2);
 								curPercent3 = checkExceedsCentum(curPercent3);

							  // Reported order: library, dictionary, buffer cache, redo latch,
							  // disk sort, summed SGA MB, buffer busy ratio, soft parse,
							  // execute/parse, parse CPU/elapsed, non-parse CPU, hard parse share,
							  // and SGA usage percentage.
							  ArrayList l12 = new ArrayList();

							  l12.add(new Double(totBufHitRatio));
							  l12.add(new Double(totLibHitRatio));
							  l12.add(new Double(totDataHitRatio));
							  l12.add(new Double(executeHitRatio));
							  l12.add(new Double(parseHitRatio));
							  l12.add(new Double(totalParseCntServer));
							  l12.add(new Double(nonparseCpuVal));
							  l12.add(new Double(curPercent));
							  l12.add(new Double(curPercent1));
							  l12.add(new Double(curPercent2));
							  l12.add(new Double(curPercent3));
							  l12.add(new Double(curPercent4));
							  l12.add(new Double(totalParseCpu));

							  printOut(" info:"+insId+", measurelist :"+l12);
							  addNewMeasure(insId,l12 );
							  prevInfoList.add(insId);
						}
						
						}

						else
						{
									  
									  
							  // Same 13-value layout as the delta branch, with -5 wherever a
							  // previous value is needed.
							  ArrayList l12 = new ArrayList();

							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(totalParseCntServer));
							  l12.add(new Double(nonparseCpuVal));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(-5.0));
							  l12.add(new Double(totalParseCpu));
							  prevInfoList.add(insId);
							  printOut(" info:"+insId+", measurelist :"+l12);
							  addNewMeasure(insId,l12 );

						}
					}//end while loop
					// Keeps this cycle's lists for the next delta; Hashtable.clone copies only the
					// table, but every cycle builds new lists, so the saved ones are not changed
					// later.
					prevhash = (Hashtable)newDataHash.clone();
				}

		}
		catch(Exception exp)
		{
			exp.printStackTrace();
			logToErrorFile(entity, "Exception Occured in computeMeasures():e",exp.toString());
			// Any exception in the queries or calculations reports -1 for the instances from the
			// last good cycle, even if some measures were already added this cycle.
			prevInfoList = lastInfoList;
			for(int i=0; i<prevInfoList.size(); i++){
					ArrayList list =new ArrayList();
					String info = (String)prevInfoList.get(i);
					for (int j=0; j<measureCount; j++){
						list.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :"+ list);
					addNewMeasure(info, list);	
					}
			
		}
		finally
		{
			// The close helpers swallow their own exceptions, so this catch only guards against
			// unexpected errors.
			try
			{
					closeRs(rs);
					closeStmt(stmt);
					closeConn(conn);
			}
			catch(Exception exe1)
			{
					exe1.printStackTrace();
			}
		}

	}//end computemeasure

	/**
	 * Appends one buffer ratio per result row to the instance's list: 100*(1 - busy waits / (block
	 * gets + consistent gets)), or -5 when there were no gets. Every row for an instance appends
	 * another value. On failure it logs and returns the table as filled so far.
	 */
	private Hashtable executeQry(Connection conn,String query,Hashtable instNameHash)
	{
		ResultSet rs1 								= null;
		Statement stmt1 							= null;
		try
		{
				if (conn == null)
				{
					printOut("Connection is null targetHost:"+targetHost+" CurrentTime:"+new Date());

					logToErrorFile("[OraRacSgaTest] executeQry method ","conn is null ", "TargetHost:"+targetHost);
					return instNameHash;

				}

				stmt1 = conn.createStatement();
				rs1 = stmt1.executeQuery(query);
				
				while (rs1.next()) 
				 {
					 String ins1 = rs1.getString(1);
					  // Keys are trimmed so they match the keys from the earlier queries.
					  ins1		= ins1.trim();
					  double buffer = rs1.getDouble(2);
					  double blkgets = rs1.getDouble(3);
					  double conGets = rs1.getDouble(4);
					  double totGets	= blkgets+conGets;
					  double finalVal = 0.0;
							
					  // For example, 10 busy waits against 900 block gets and 100 consistent gets
					  // give 99.
					  if(totGets > 0)
					  finalVal		= 100*(1- (buffer/totGets));
					  else
					  finalVal		= -5.0;
					  finalVal      = checkExceedsCentum(finalVal);
						
					  ArrayList alist = (ArrayList)instNameHash.get(ins1);

					  if(alist == null){
							ArrayList instList =new ArrayList();
							instList.add(new Double(finalVal));
							instNameHash.put(ins1,instList);
						  }else{
							alist.add(new Double(finalVal));
							instNameHash.put(ins1,alist);
						  }
				 }				
		}
		
		catch (Exception e)
		{

			logToErrorFile( "Error :", " OraRacSgaTest execute query : ",e.toString());
			e.printStackTrace();
			return instNameHash;

		}
		finally
		{
			closeRs(rs1);
			closeStmt(stmt1);
		}
		return instNameHash;

	}

	/**
	 * Appends a two-element list [column 2, column 3] for each row to the instance's list. The
	 * nested lists are why the reporting loop casts these positions to ArrayList. On failure it
	 * returns the table as filled so far.
	 */
	private Hashtable executeQryList(Connection conn,String query,Hashtable instNameHash)
	{
		ResultSet rs 								= null;
		Statement stmt 								= null;

		try
		{
				if (conn == null)
				{
					printOut("OraRacSgaTest Connection is null targetHost:"+targetHost+" CurrentTime:"+new Date());

					logToErrorFile("[OraRacSgaTest] executeQry method ","conn is null ", "TargetHost:"+targetHost);
					return instNameHash;

				}


				stmt = conn.createStatement();
				rs = stmt.executeQuery(query);

				while (rs.next())
				 {
					String ins1				= rs.getString(1);
					ins1					= ins1.trim();
					  double avalues1		= rs.getDouble(2);
					  double avalues2		= rs.getDouble(3);
					  ArrayList list		= new ArrayList();
					  list.add(new Double(avalues1));
					  list.add(new Double(avalues2));
					  printOut("instance_id :"+ins1+" ,valueList :"+list);
					  ArrayList alist = (ArrayList)instNameHash.get(ins1);
					  if(alist == null){
							ArrayList instList =new ArrayList();
							instList.add(list);
							instNameHash.put(ins1,instList);
						  }else{
							alist.add(list);
							instNameHash.put(ins1,alist);
						  }

				 }//end of while

		}

		catch (Exception e)
		{
			
			logToErrorFile( "Error :", " OraRacSgaTest execute query : ",e.toString());
			e.printStackTrace();
			return instNameHash;

		}
		finally
		{

			closeRs(rs);
			closeStmt(stmt);
		}
		return instNameHash;
	}




	/**
	 * Values above 100 become 100; zero and negative values, including the -5 marker, pass through
	 * unchanged.
	 */
	private double checkExceedsCentum(double value)
	{

		if (value <= 0)
			return value;
		if (value > 100.0)
			value = 100.0;
		return value;
	}


	/**
	 * Returns the growth of a cumulative counter, or -5 when either value is negative or the
	 * counter went down, which covers counters reset by an instance restart.
	 */
	private double getDiff(double currentVal,double prevVal)
	{
		double retVal = -5.0;
		if (currentVal < 0 || prevVal < 0 || currentVal < prevVal )
			return retVal;		
		else
			retVal = (currentVal-prevVal);

		return retVal;
	}

	/**
	 * Drops the detailed-display data so the next cycle rebuilds ddHash from scratch.
	 */
	public void freeTest()
	{
		ddHash 		= new Hashtable();
	}

	/**
	 * Builds a new table of per-instance lists ordered by EgSorter, called with "Double" and
	 * "desc". If an error occurs, it logs it and returns whatever was sorted up to that point.
	 */
	public Hashtable getSortedHash(Hashtable ht)
	{
		
		Hashtable sortedHash = new Hashtable();

		try
		{	
			if(ht != null && ht.size() > 0 ) //null check
			{
					
					String DataType		= "Double";
					Enumeration keys	= ht.keys();
					while(keys.hasMoreElements())
					{
					String str=(String)keys.nextElement();
					ArrayList arr=(ArrayList)ht.get(str);
					EgSorter sortArr=new EgSorter(arr,2);
					ArrayList sortArrList=(ArrayList)sortArr.sort(2,DataType ,"desc");
					sortedHash.put(str,sortArrList);
					}
			}

		  }
		catch(Exception e)
		{
			e.printStackTrace();
			logToErrorFile( "Error  :",entity+" getSortedHash()  reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid,e.toString());
		}
		return sortedHash;
	}
	
	/**
	 * Returns -5 for null or unparsable text, so one bad size still yields a number.
	 */
	public double stringToDouble(String str)
	 {
		double retVal = -5.0;
		try{
		   retVal = Double.parseDouble(str);
		}catch(Exception e){
			retVal = -5.0;
		}
		return retVal;
	 }

	/**
	 * Closes the result set and ignores any error; assigning null only clears the parameter, so
	 * the caller still holds the reference and may close it again.
	 */
	void closeRs(ResultSet rs)
	{
		try
		{
			if(rs!=null)
				rs.close();
			rs		= null;


		}
		catch(Exception exe)
		{
			rs		= null;
		}
	}

	/**
	 * Closes the statement and ignores any error; the caller's variable is not cleared.
	 */
	void closeStmt(Statement stmt)
	{
		try
		{
			if(stmt!=null)
				stmt.close();
			stmt	= null;
		}
		catch(Exception exe)
		{
			stmt	= null;
		}
	}

	/**
	 * Closes the connection and ignores any error; computeMeasures calls it again in its finally
	 * clause on the same object.
	 */
	void closeConn(Connection conn)
	{
		try
		{
			if(conn!=null)
				conn.close();
			conn	= null;

		}
		catch(Exception exe)
		{
			conn		= null;
		}
	}


}//end class
