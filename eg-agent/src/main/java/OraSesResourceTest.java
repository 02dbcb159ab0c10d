/*
 * Computes per-session CPU and memory measures for an Oracle database whose host is reached
 * agentlessly over SSH or rexec. The constructor reads and normalises the test parameters.
 * computeMeasures then decides whether the test applies, using the SSL settings, Data Guard role,
 * version and CDB flags. For the remote OS, it gets a process listing through OraResourceGeneric
 * and indexes it by pid in cmdOutHash. getCpuDDQuery and getMemDDQuery join Oracle session
 * statistics to those rows by OS pid, filling the detail lists and the totals, maxima and memCount
 * that become the measure list. cmdOutHash, nprocs and ramSize must be set before the two queries
 * run.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.StringTokenizer;

public class OraSesResourceTest extends GenericTest
{
   //Declaring all instance Variables
  public String oraSid="";
  public String username="";
  public String password="";
  /**
   * Stays 10 unless the dd_count parameter parses as an integer.
   */
  public int ddCount=10;
  private String ddColsCount="";
  /**
   * Static, so one separator is shared by every instance in the JVM; the first constructor fills
   * it from EgTesterInfo, and it joins the columns of every detail row.
   */
  private static String fieldSep =new String("");
  /**
   * Lock object guarding the one-time fill of fieldSep.
   */
  private static String sync0 =new String("x");
  /**
   * Detail rows, one per matched session, appended by getCpuDDQuery; freeTest swaps in a fresh
   * list.
   */
  public ArrayList ddCpu_List=new ArrayList();
  /**
   * Memory detail rows appended by getMemDDQuery, with the same column layout as the CPU rows.
   */
  public ArrayList ddMem_List=new ArrayList();
  /**
   * Maps a process id from the ps output to a three-element list: CPU field, memory field and
   * command, in that order.
   */
  public Hashtable cmdOutHash=new Hashtable();
  /**
   * Filled only on hpux, and only used there to turn a process's memory field into a percentage.
   */
  public int ramSize=-1;
  public static int pageSize=-1;
  /**
   * CPU count from the database; a ps CPU figure is divided by it so one session's share is
   * relative to the whole machine.
   */
  public int nprocs=-1;
  /**
   * Number of sessions matched in the last memory query; it divides the memory total and is the
   * optional fifth measure.
   */
  public double memCount=0;
  public double maxCpuUtil=0;
  public double maxMemUtil=0;
  public double currMemUtil=0;
  OraResourceGeneric OraSessResG=null;
  private boolean isOracle12c=false;
  private boolean isCDB=false;
  /**
   * Defaults to 11 until the version detail is found, so getCpuCount uses the v$osstat query even
   * before the version is known.
   */
  private int versionNum=11;
  /**
   * Throttles repeated INFO logs: a message is written when the counter is 0 or past its limit,
   * then the counter restarts.
   */
  private int msgLogCounter=0;
  private boolean isMultitenantDb=false;
  private boolean isDataguardEnabled=false;
  /**
   * Cleared only after a usable version list is read, so the Data Guard check and version lookup
   * repeat every run until then.
   */
  private boolean isInitCheckNeeded=true;
  private boolean isNumProcFound=false;
  private String isSSL="";
  private String trustStorePath="";
  private String trustStoreType="";
  private String trustStorePassword="";
  private boolean isSSLEnabled=false;
  final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
  final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
  /**
   * Filled in computeMeasures only when SSL is on and all three trust store values are non-blank;
   * passed to the SSL overloads of ConnectionManager.
   */
  private Hashtable sslParametersHT = new Hashtable();
  
  /**
   * Parameters equal to NULL or none, in any case, or missing become empty strings. The two
   * passwords are run through EgCrypt.decrypt only when a value is actually given.
   */
  public OraSesResourceTest(String[] args)
  {
     super(args);
    setMeasureCount(measureCount);
     username  = getValueForParam("user");
     password  = getValueForParam("password");
     oraSid=getValueForParam("info");
     ddColsCount=getValueForParam("dd_count");
     isSSL=getValueForParam("ssl");
     // Accepted true values are true, yes, T and Y in any case; anything else, including a missing
     // parameter, leaves SSL off.
     if(isSSL!=null&&(isSSL.equalsIgnoreCase("true")||isSSL.equalsIgnoreCase("yes")||isSSL.equalsIgnoreCase("T")||isSSL.equalsIgnoreCase("Y")))
     {
        isSSLEnabled=true;
     }
     else
     {
        isSSLEnabled=false;
     }
     trustStorePath=getValueForParam("truststore_path");
     if(trustStorePath==null||trustStorePath.equalsIgnoreCase("NULL")||trustStorePath.equalsIgnoreCase("none"))
     {
        trustStorePath="";
     }
     
     trustStoreType=getValueForParam("truststore_type");
     if(trustStoreType==null||trustStoreType.equalsIgnoreCase("NULL")||trustStoreType.equalsIgnoreCase("none"))
     {
        trustStoreType="";
     }
     
     trustStorePassword=getValueForParam("truststore_password");  
     if (trustStorePassword==null||trustStorePassword.equalsIgnoreCase("NULL")||trustStorePassword.equalsIgnoreCase("none"))
     {
        trustStorePassword="";
     }
     else
     {
       trustStorePassword=EgCrypt.decrypt(trustStorePassword);
     }
     
     // For example, dd_count "25" gives 25; "abc" prints a stack trace and keeps 10.
     if(ddColsCount!=null&&!ddColsCount.equalsIgnoreCase("none"))
     {
       try
       {
         ddCount=Integer.parseInt(ddColsCount);
       }
       catch(NumberFormatException nme)
       {
         ddCount=10;
         nme.printStackTrace();
       }
     }
     
     if (oraSid==null||oraSid.equalsIgnoreCase("NULL")||oraSid.equalsIgnoreCase("none"))
     {
        oraSid="";
     }
     
     if (username==null||username.equalsIgnoreCase("NULL")||username.equalsIgnoreCase("none"))
     {
        username="";
     }
     
     if (password==null||password.equalsIgnoreCase("NULL")||password.equalsIgnoreCase("none"))
     {
        password="";
     }
     else
     {
       password=EgCrypt.decrypt(password);
     }
     setSid(oraSid);
     isNewDynamicInfoTest=true;
     
     // The outer check lets later instances skip the lock; the inner check stops a second thread
     // that waited on the lock from fetching the separator again.
     if (fieldSep.length()==0)
     {
        synchronized(sync0)
        {
          if(fieldSep.length()==0)
          {
            EgTesterInfo tobj=new EgTesterInfo("agent");
            fieldSep=tobj.getDDSeparator1();
          }
        }
     }
  }

  /**
   * Writes a debug line to stdout stamped with the current time, reportingName and entity.
   */
  public void printOut(String str)
  { 
    System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ "+entity+" ] : [ DEBUG ] : >> " + str);
  }
  
  /**
   * The measureTable argument is not read here; results leave through addNewMeasure. A run can end
   * with no measures at all: after a Data Guard standby return, for a multitenant CDB, or when
   * neither SSH nor rexec is set.
   */
  public void computeMeasures(Hashtable measureTable)
  {
  
    if(isSSLEnabled)
     {
        printOut("SSL enabled");
        
        // If any trust store value is blank, only a message is printed and sslParametersHT is not
        // filled, while isSSLEnabled stays true.
        if(trustStorePath.trim().length()>0&& trustStoreType.trim().length()>0&&trustStorePassword.trim().length()>0)
        {
             String protocol="tcps";
             String targetHost=this.targetHost;
             String portNo=this.portNo;
             String oraSid=this.oraSid;
             // For host h1, port 2484 and SID ORCL this gives
             // (ADDRESS=(PROTOCOL=tcps)(HOST=h1)(PORT=2484)) with SERVICE_NAME=ORCL inside a
             // DESCRIPTION block.
             String url="jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";
       
          sslParametersHT.put("isSSLEnabled","True");
          sslParametersHT.put("urlWithSSL",url);
          sslParametersHT.put("trustStorePath",trustStorePath);
          sslParametersHT.put("trustStoreType",trustStoreType);
          sslParametersHT.put("trustStorePassword",trustStorePassword);
          sslParametersHT.put("egReportName",reportingName);
          sslParametersHT.put("eGTestName",entity);
        }
        else
        {
           printOut("Please provide valid key store details");
        }
    
     }
     else
     {
        printOut("SSL is not enabled");  
     }
  // The whole test runs only for agentless, non-perfmon setups; otherwise the branch at the end
  // logs and reports the -5 defaults.
  if(!isPerfmon&&meAgentless)
   {
    if(isInitCheckNeeded)
    {
      if(isSSLEnabled)
      {
        isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName,sslParametersHT);
      }
      else
      {
        isDataguardEnabled=ConnectionManager.checkDataguardAvailability(entity,targetHost,portNo,oraSid,username,password,debug,reportingName);        
        
      }
      ArrayList versionList=new ArrayList();
      versionList =ConnectionManager.getOracleVersionDetail(reportingName+":"+oraSid);
      // Index 0 holds the version as an Integer, index 1 the CDB flag and index 2 the multitenant
      // flag, both as strings. For example, [12,"true","true"] sets versionNum 12, isCDB,
      // isOracle12c and isMultitenantDb, so the test is then skipped as a CDB.
      if(versionList !=null&&versionList.size()>2)
      {
        versionNum=(Integer) versionList.get(0);
        if(((String) versionList.get(1)).equalsIgnoreCase("true"))
        isCDB=true;
        if(versionNum>=12)
        {
          isOracle12c=true;
          if(((String) versionList.get(2)).equalsIgnoreCase("true"))
          isMultitenantDb=true;
        }
        isInitCheckNeeded=false;
      }
      else
      {
        // With the limit 5, the first failure logs. The next five runs only count up to 6, and the
        // seventh logs again, so one message goes out every sixth failing run.
        if(msgLogCounter>5||msgLogCounter==0)
        {
          logToErrorFile("INFO ",entity+ " Couldn't able to find oracle version, versionList :"+versionList,"" + " targetHost:"+ targetHost  + " reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid);
          msgLogCounter=0;
        }
        msgLogCounter++;
      }
    }

    // On a Data Guard setup the test returns without adding any measures when the status table is
    // empty, has no entry for reportingName:oraSid, or shows a non-PRIMARY role in MOUNTED mode.
    // Index 2 holds the role and index 3 the mode.
    if(isDataguardEnabled)
    {
      Hashtable ht=new Hashtable();
      if(isSSLEnabled)
      {
        ht = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName,sslParametersHT);
      }
      else
      {
        ht = ConnectionManager.getDataGuardStatus(entity, targetHost, portNo, oraSid, username, password, debug, reportingName);
      }
      if(ht==null||ht.size()==0)
      {
        return ;
      }
      ArrayList alist = (ArrayList) ht.get(reportingName + ":" + oraSid);
      if(alist!=null && alist.size()>0)
      {
      String db_role=(String)alist.get(2);
      String db_mode=(String)alist.get(3);
      if(!db_role.equalsIgnoreCase("PRIMARY") && db_mode.equalsIgnoreCase("MOUNTED"))
      {
        return ;
      }
      }
      else{
          return ;
      }
        
    }
    double totalCpu=0;
    double totalMemory=0;
    String cpuQuery="";
    String memQuery="";
    ArrayList ddList =new ArrayList();
    // The multitenant CDB case only logs, every fourth run by the same counter scheme, and adds no
    // measures.
    if(isMultitenantDb&&isCDB)
    {
        if(msgLogCounter>3||msgLogCounter==0)
        {
          logToErrorFile("INFO","[OraSesResourceTest] doesnot run for CDB : ","targetHost:"+ targetHost  + " reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid);
          msgLogCounter=0;
        }
        msgLogCounter++;
    }//End of isCDB
    else 
    {
      if(!isPerfmon&&meAgentless) 
      {
        if(isSSH || isRexec)
        {
      
          // An OS or user of NONE is only logged; the run still goes on.
          if(alos.equalsIgnoreCase("none")||aluser.equalsIgnoreCase("NONE"))             
          {
            errorMsg="OraSesResourceTest is configured in Agentless and os/aluser can't  be NONE for targetHost:"+ targetHost+ " reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid;
            logToErrorFile("ERROR",entity,errorMsg);
          }
          String connectionType="";
          
          if(isSSH)
          {
            connectionType="ssh";
          }
          else if(isRexec)
          {
            connectionType="rexec";
          }
          // Built once and reused for all later runs, so the connection type and credentials of
          // the first run stick.
          if(OraSessResG==null)
          {
            OraSessResG=new OraResourceGeneric(connectionType,targetHost,sshPort,aluser,alpassword);        
          }
          // The CPU count is queried every run until a positive value is found. A 0 or -5 from
          // getCpuCount leaves nprocs non-positive, so CPU figures are then not divided.
          if(!isNumProcFound)
          {
             nprocs=getCpuCount();
             if(nprocs>0)
             {
               isNumProcFound=true;
             }
          } 
           ArrayList cmdOutList=null;
          // Each supported OS has its own listing call; hpux also reads RAM and page size. Null or
          // empty output reports the -5 defaults and ends the run. For any other alos value
          // cmdOutList stays null, no branch below adds values, and an empty list is passed on.
          if(alos.equalsIgnoreCase("solaris"))
          {
            cmdOutList=OraSessResG.getActualResultsOnSolaris();
            System.out.println("[OraSesResourceTest]:PS command output ArrayList=======>"+cmdOutList);
            if(cmdOutList==null||cmdOutList.size()==0)
            {
              defaultMeasure();
              return;
            }
              
            
          }
          else if(alos.equalsIgnoreCase("linux"))
          {
            cmdOutList=OraSessResG.getActualResultsOnLinux();
            System.out.println("[OraSesResourceTest]:PS command output ArrayList=======>"+cmdOutList);
            if(cmdOutList==null||cmdOutList.size()==0)
            {
              defaultMeasure();
              return;
            }
          }
          else if(alos.equalsIgnoreCase("aix"))
          {
            cmdOutList=OraSessResG.getActualResultsOnAix();
            System.out.println("[OraSesResourceTest]:PS command output ArrayList=======>"+cmdOutList);
            if(cmdOutList==null||cmdOutList.size()==0)
            {
              defaultMeasure();
              return;
            }
          }
          else if(alos.equalsIgnoreCase("hpux"))
          {
            cmdOutList=OraSessResG.getActualResultsOnHPUnix();
            ramSize=OraSessResG.findRamSizeOnHpux();
            pageSize=OraSessResG.findPageSizeOnHpux();
            System.out.println("[OraSesResourceTest]:PS command output ArrayList=======>"+cmdOutList);
            if(cmdOutList==null||cmdOutList.size()==0)
            {
              defaultMeasure();
              return;
            }
          }
          try
          {
             String line="";
             if(cmdOutList!=null&&cmdOutList.size()>0)
             {
               // each line: pid ppid cpu mem command, keyed by pid
               for(int co=0;co<cmdOutList.size();co++)
               {
                 ArrayList alist=new ArrayList();
                 line=(String) cmdOutList.get(co);
                 // Tokens are split on spaces, so the command keeps only its first word. A line
                 // with fewer than five tokens throws inside nextToken; the catch below then stops
                 // parsing the remaining lines, keeping those already stored.
                 StringTokenizer st=new StringTokenizer(line," ");
                 if(st.hasMoreTokens())
                 {
                   String pid=st.nextToken();
                   String ppid=st.nextToken();
                   String cpu=st.nextToken();
                   String mem=st.nextToken();
                   String command=st.nextToken();
                   alist.add(cpu);
                   alist.add(mem);
                   alist.add(command);
                   // A repeated pid overwrites the earlier entry; ppid is read only to advance the
                   // tokenizer.
                   cmdOutHash.put(pid,alist);
                 }
               }
             }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        
          ArrayList measureList=new ArrayList();
          // The CPU query must run with cmdOutHash and nprocs ready. The memory query resets and
          // recounts memCount, which the average below depends on. Capping applies only above 100:
          // sessions at 60, 30 and 20 give 110, reported as 100. A -5 failure value passes through
          // unchanged.
          double cpuTotal=getCpuDDQuery();
          double totolaMem=getMemDDQuery();
          if(cpuTotal>100)
          cpuTotal=100;
           // Every OS branch builds the same order: total CPU, average memory per session, maximum
           // session CPU and maximum session memory.
           if(alos!=null &&alos.equalsIgnoreCase("hpux"))
          {
          
            measureList.add(new Double(cpuTotal));
            // For example, a memory total of 30 over 4 sessions gives 7.5. If the memory query
            // failed, memCount is 0 and its -5 is reported as is.
            if(memCount>0&&totolaMem>0)
            {
              //find percentage of total memory over session count
              double totalmemCount =totolaMem/memCount;
              measureList.add(new Double(totalmemCount));
            }
            else
            measureList.add(new Double(totolaMem));
            
            // A maximum of 0 means no session matched a process in this run, so -5 is reported
            // instead.
            if(maxCpuUtil>0)
            measureList.add(new Double(maxCpuUtil));
            else
            measureList.add(new Double(-5));
            
            if(maxMemUtil>0)
            measureList.add(new Double(maxMemUtil));
            else
            measureList.add(new Double(-5));          
          }
          else if(alos!=null &&alos.equalsIgnoreCase("aix"))
          {
            measureList.add(new Double(cpuTotal));
            if(memCount>0&&totolaMem>0)
            {
              //find percentage of total memory over session count
              double totalmemCount =totolaMem/memCount;
              measureList.add(new Double(totalmemCount));
            }
            else
            measureList.add(new Double(totolaMem));
            
            if(maxCpuUtil>0)
            measureList.add(new Double(maxCpuUtil));
            else
            measureList.add(new Double(-5));
            
            if(maxMemUtil>0)
            measureList.add(new Double(maxMemUtil));
            else
            measureList.add(new Double(-5));
          }
          else if(alos!=null&&alos.equalsIgnoreCase("linux"))
          {
            measureList.add(new Double(cpuTotal));
            if(memCount>0&&totolaMem>0)
            {
              //find percentage of total memory over session count
              double totalmemCount =totolaMem/memCount;
              measureList.add(new Double(totalmemCount));
            }
            else
            measureList.add(new Double(totolaMem));
            
            if(maxCpuUtil>0)
            measureList.add(new Double(maxCpuUtil));
            else
            measureList.add(new Double(-5));
            
            if(maxMemUtil>0)
            measureList.add(new Double(maxMemUtil));
            else
            measureList.add(new Double(-5));
          }
          else if(alos!=null&&alos.equalsIgnoreCase("solaris"))
          {
            measureList.add(new Double(cpuTotal));
            if(memCount>0&&totolaMem>0)
            {
              //find percentage of total memory over session count
              double totalmemCount =totolaMem/memCount;
              measureList.add(new Double(totalmemCount));
            }
            else
            measureList.add(new Double(totolaMem));
            
            if(maxCpuUtil>0)
            measureList.add(new Double(maxCpuUtil));
            else
            measureList.add(new Double(-5));
            
            if(maxMemUtil>0)
            measureList.add(new Double(maxMemUtil));
            else
            measureList.add(new Double(-5));
          }
          // A fifth value, the matched session count, is added only when the test expects more
          // than four measures, matching defaultMeasure.
          if(measureList.size()==4&&measureCount>4)
          {
            measureList.add(new Double(memCount));
          }
          System.out.println("[OraSesResourceTest]isSSH||isRexec[Windows to other os Agentless] measureList======>" + measureList);
          addNewMeasure(measureList);
        }
      }   
       else
       {
         defaultMeasure();
       }   
    }
      
  }
  else
  {
    // Reached when the test is not agentless or is run through perfmon; the log is throttled to
    // every fourth run and the -5 defaults are reported.
    if(msgLogCounter>3||msgLogCounter==0)
    {
      logToErrorFile("INFO","[OraSesResourceTest] This test is not applicable for Oracle database installed on windows operating system ","targetHost:"+ targetHost  + " reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid);
      msgLogCounter=0;
    }
    msgLogCounter++;
    defaultMeasure();
  }   
 }
 
 /**
  * Connects through the service connection for multitenant databases and the plain one otherwise,
  * using the SSL overload when SSL is on. Returns 0 when there is no connection, -5 when the
  * statement or query fails, and otherwise the value from the last row.
  */
 private  int  getCpuCount()
 {
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;
    int cpuCount =0;
    String cpuCountQuery="";
   
   try
   {
     if(isMultitenantDb)
     {
       
      if(isSSLEnabled)
      {
        conn=ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug,sslParametersHT);                                               
      }
      else
      {
        conn=ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);                         
                           
      }
     }
     else
     {
       
      if(isSSLEnabled)
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug,sslParametersHT);                                               
      }
      else
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);                         
                           
      }
     }
     if (conn == null)
     {
       logToErrorFile("[OraSesResourceTest] getCpuCount() Connection Not Established " ,"Empty ResultSet()","targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid);
       return cpuCount;
     }
     try{
       stm = conn.createStatement();
     }
     catch(Exception stmEx){
       logToErrorFile("Error :","OraSesResourceTest getCpuCount() Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid,stmEx.toString());
       stmEx.printStackTrace();
       closeConn(conn);
       return -5;
     }
      if(versionNum>=10)
      cpuCountQuery="select VALUE from v$osstat where stat_name='NUM_CPUS'";
      else
      cpuCountQuery="select value from v$parameter where name='cpu_count'";

      rs = stm.executeQuery(cpuCountQuery);
      // No rows leaves 0, which makes computeMeasures try again on the next run.
      while(rs.next())
      {
        cpuCount=rs.getInt(1);
      }
      System.out.println("[OraSesResourceTest]:Cpu cpuCount=======>"+cpuCount); 
      
     }
     catch (Exception pe)
     {

       logToErrorFile("[OraSesResourceTest]cpu Count  Query","Exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid,pe.toString());
       pe.printStackTrace();
       return -5;
     }
     finally
     {
       closeRs(rs);
       closeStmt(stm);
       closeConn(conn);
     }
    return cpuCount;
  }

 /**
  * Returns the sum of per-session CPU percentages for sessions whose OS process appears in
  * cmdOutHash, or -5 on any failure. maxCpuUtil is reset first, so a failure before any row leaves
  * it 0. The query takes sessions with a user name, joins their current SQL at child 0 and their
  * server process id, and converts 'CPU used by this session' from hundredths of a second to
  * seconds. Rows come highest first.
  */
 private  double  getCpuDDQuery()
 {
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;  
    String  userName     ="";
    String  sessionId    ="";
    String  osPid        ="";
    String  cpuDuration  ="";
    String  program      ="";
    String  machine      ="";
    String  sqlId        ="";
    String  sqlAddress   ="";
    String  sqlHashValue ="";
    String  sqlText      ="";
    String  cpuQuery     ="";
    maxCpuUtil=0;
    double cpuTotal=0;
   cpuQuery="SELECT se.username,ss.sid,se.os_pid,value/100 \"CPU Usage(seconds)\",se.program,se.machine,se.sql_id,se.sql_address,se.sql_hash_value,se.sql_text"
              +" FROM (select a.sid,(select c.spid from v$process c where a.paddr=c.addr) os_pid,a.username,a.program,a.machine,a.sql_id,a.sql_address,a.sql_hash_value,b.sql_fulltext sql_text from v$session a,v$sql b where a.sql_id=b.sql_id and a.sql_address=b.address and a.sql_hash_value=b.hash_value and b.child_number=0)se,"
            +"v$sesstat ss,v$statname st"
            +" WHERE ss.statistic# = st.statistic#"
              +" AND name = 'CPU used by this session'"
              +" AND se.sid = ss.SID"
              +" AND se.username IS NOT NULL"
              +" AND ss.value/100 > 0"
              +" ORDER BY value DESC";
   try
   {
    if(isMultitenantDb)
     {
       
      if(isSSLEnabled)
      {
        conn=ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug,sslParametersHT);                   	                       
      }
      else
      {
        conn=ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);                              
                           
      }
     }
     else
     {
       
      if(isSSLEnabled)
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug,sslParametersHT);                                               
      }
      else
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);                         
                           
      }
     }
     
     if (conn == null)
     {
       logToErrorFile("[OraSesResourceTest] getCpuDDQuery() Connection Not Established " ,"Empty ResultSet()","targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid);
       return -5.0;
     }
     try
     {
       stm = conn.createStatement();
     }
     catch(Exception stmEx)
     {
       logToErrorFile("Error :","OraSesResourceTest getCpuDDQuery() Failed to Create Statement targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid,stmEx.toString());
       stmEx.printStackTrace();
       closeConn(conn);
       return -5.0;
     }
     rs = stm.executeQuery(cpuQuery);
     System.out.println("OraSesResourceTest:Cpu Query==>"+cpuQuery);
     
     while (rs.next())
     {

       userName     =rs.getString("USERNAME");
       sessionId    =rs.getString("SID");
       osPid        =rs.getString("OS_PID");
       cpuDuration  =rs.getString("CPU Usage(seconds)");
       program      =rs.getString("PROGRAM");
       machine      =rs.getString("MACHINE");
       sqlId        =rs.getString("SQL_ID");
       sqlAddress   =rs.getString("SQL_ADDRESS");
       sqlHashValue =rs.getString("SQL_HASH_VALUE");
       sqlText      =rs.getString("SQL_TEXT");
       StringBuffer sb =new StringBuffer();
       // Newlines are removed, each line is trimmed, and the pieces are joined with no separator,
       // so "SELECT *\n  FROM t" becomes "SELECT *FROM t".
       StringTokenizer st =new StringTokenizer(sqlText,"\n");
       while(st.hasMoreTokens())
       {
           sb.append(st.nextToken().trim());
       } 
       sqlText=sb.toString();
       if (userName == null || userName.trim().equalsIgnoreCase("null") || userName.trim().length()==0)
       userName = "-";
       
       if (sessionId == null || sessionId.trim().equalsIgnoreCase("null") || sessionId.trim().length()==0)
       sessionId = "-";
       
       if (osPid == null || osPid.trim().equalsIgnoreCase("null") || osPid.trim().length()==0)
       osPid = "-";
       
       if (cpuDuration == null || cpuDuration.trim().equalsIgnoreCase("null") || cpuDuration.trim().length()==0)
       cpuDuration = "-";
       
       if (program == null || program.trim().equalsIgnoreCase("null") || program.trim().length()==0)
       program = "-";
       
       if (machine == null || machine.trim().equalsIgnoreCase("null") || machine.trim().length()==0)
       machine = "-";
       
       if (sqlId == null || sqlId.trim().equalsIgnoreCase("null") || sqlId.trim().length()==0)
       sqlId = "-";
       
       if (sqlAddress == null || sqlAddress.trim().equalsIgnoreCase("null") || sqlAddress.trim().length()==0)
       sqlAddress = "-";
       
       if (sqlHashValue == null || sqlHashValue.trim().equalsIgnoreCase("null") || sqlHashValue.trim().length()==0)
       sqlHashValue = "-";
       
       if (sqlText == null || sqlText.trim().equalsIgnoreCase("null") || sqlText.trim().length()==0)
       sqlText = "-";
       
       
       // Sessions whose OS pid is not in the ps map, including a "-" pid, are skipped entirely and
       // add nothing to the rows, total or maximum.
       ArrayList dataList=(ArrayList) cmdOutHash.get(osPid);
       if(dataList!=null)
       {
         String cpuStr=(String) dataList.get(0);
         String command=(String) dataList.get(2);
         double cpuPercent=0;
         double cpuPercentUnadj=0;
         try
         {
           // For example, a ps CPU figure of 80 on 4 CPUs gives 20. A parse failure leaves 0 and
           // skips the division.
           if(cpuStr!=null&&cpuStr.length()>0)
           {
             
             cpuPercent=Double.parseDouble(cpuStr);
           }
           if(nprocs>0)
           {
             
             cpuPercent=cpuPercent/nprocs;
           }
         }
         catch (Exception e)
         {
           
         }
         
         try
         {
           
            // Parsed again from the same ps field and divided the same way; a parse failure leaves
            // 0.
            cpuPercentUnadj=Double.parseDouble(cpuStr);
            if(nprocs>0)
            {
            
              cpuPercentUnadj=cpuPercentUnadj/nprocs;
            }
         }
         catch (Exception e)
         {
           
         }
         // Fourteen columns joined by fieldSep: user, SID, pid, CPU percent, second CPU value, two
         // "-" placeholders, program, machine, SQL id, address, hash, command and SQL text. The
         // two placeholders are where memory rows put the memory percent and MB.
         String row=userName+fieldSep+sessionId+fieldSep+osPid+fieldSep+cpuPercent+fieldSep+cpuPercentUnadj+fieldSep+"-"+fieldSep+"-"+fieldSep+program+fieldSep+machine+fieldSep+sqlId+fieldSep+sqlAddress+fieldSep+sqlHashValue+fieldSep+command+fieldSep+sqlText;
         System.out.println("[OraSesResourceTest]:Cpu ddline=======>"+row);
         ddCpu_List.add(row);
         if(cpuPercent>maxCpuUtil)
         maxCpuUtil=cpuPercent;
         cpuTotal+=cpuPercent;
         System.out.println("OraSesResourceTest:Total cpu value==>"+cpuTotal);
       }  
     }
     // Each catch below logs, closes and returns -5; the finally block then closes the resources
     // again.
     closeRs(rs);       
     closeStmt(stm);
     closeConn(conn); 
   } 
   catch (ArithmeticException ae)
   {

       logToErrorFile("[OraSesResourceTest]Cpu Query:","Arithmatic Exception:","Divide by Zero Error targetHost:" + targetHost  + "  reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid +" "+ ae.toString());
       closeRs(rs);       
       closeStmt(stm);
       closeConn(conn); 
       return -5;
   }
   catch (SQLException se)    
   {
     
       logToErrorFile("[OraSesResourceTest]CPU Query","Query ResultSet is Empty ","Query Result null targetHost:" + targetHost   + " reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid +" "+ se.toString());
       closeRs(rs);       
       closeStmt(stm);
       closeConn(conn); 
       return -5;
   }
   catch (Exception pe)
   {
       logToErrorFile("[OraSesResourceTest]cpu Query","Exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid,pe.toString());
       pe.printStackTrace();
       closeRs(rs);       
       closeStmt(stm);
       closeConn(conn); 
       return -5;
     }
    finally
   {
     try
     {
       closeRs(rs);       
       closeStmt(stm);
       closeConn(conn);
     }
     catch(Exception e)
     {
       e.printStackTrace();
     }
   }
    return cpuTotal;

 }
 /**
  * Mirrors getCpuDDQuery for the 'session uga memory' statistic, converted from bytes to MB. It
  * returns the sum of per-session memory percentages from ps, or -5 on failure, and counts matched
  * sessions in memCount. memCount and maxMemUtil are reset first, so a failure leaves them 0.
  */
 private  double  getMemDDQuery()
 {
    Connection conn = null;
    Statement stm = null;
    ResultSet rs = null;  
    String  userName     ="";
    String  sessionId    ="";
    String  osPid        ="";
    String  memUsage  ="";
    String  program      ="";
    String  machine      ="";
    String  sqlId        ="";
    String  sqlAddress   ="";
    String  sqlHashValue ="";
    String  sqlText      ="";
    double memTotal=0;
    // kept across rows: a row whose value can't be parsed reuses the last one
    double memPercent=0;
    memCount=0;
    maxMemUtil=0;
   String memQuery="SELECT se.username,ss.sid, se.os_pid,value/(1024*1024) \"Memory_Usage(MB)\",se.program,se.machine,se.sql_id,se.sql_address,se.sql_hash_value,se.sql_text"
              +" FROM (select a.sid,(select c.spid from v$process c where a.paddr=c.addr) os_pid,a.username,a.program,a.machine,a.sql_id,a.sql_address,a.sql_hash_value,b.sql_fulltext sql_text from v$session a,v$sql b where a.sql_id=b.sql_id and a.sql_address=b.address and a.sql_hash_value=b.hash_value and b.child_number=0)se,"
           +"v$sesstat ss,v$statname st"
           +" WHERE ss.statistic# = st.statistic#"
              +" AND name = 'session uga memory'"
              +" AND se.sid = ss.SID"
              +" AND se.username IS NOT NULL"
              +" AND ss.value/(1024*1024) > 0"
              +" ORDER BY value DESC";
   try 
   {
     if(isMultitenantDb)
     {
       
      if(isSSLEnabled)
      {
        conn=ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug,sslParametersHT);                                               
      }
      else
      {
        conn=ConnectionManager.getOraServiceConn(entity,targetHost,portNo,oraSid,username,password,debug);                         
                           
      }
     }
     else
     {
       
      if(isSSLEnabled)
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug,sslParametersHT);                                               
      }
      else
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);                         
                           
      }
     }
 
     if (conn == null)
     {
       logToErrorFile("ERROR","[OraSesResourceTest] getMemDDQuery() Connection not Established" ,"targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid);
       return -5.0;
     }
     try
     {
       stm = conn.createStatement();
     }
     catch(Exception stmEx)
     {
       logToErrorFile("Error :","OraSesResourceTest getMemDDQuery() Failed to Create Statement  targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid,stmEx.toString());
       stmEx.printStackTrace();
       closeConn(conn);
       return -5.0;
     }
     rs = stm.executeQuery(memQuery);
     System.out.println("[OraSesResourceTest]:Memory Query===>"+memQuery);
     while (rs.next())
     {
       userName     =rs.getString("USERNAME");
       sessionId    =rs.getString("SID");
       osPid        =rs.getString("OS_PID");
       memUsage  =rs.getString("Memory_Usage(MB)");
       program   =rs.getString("PROGRAM");
       machine   =rs.getString("MACHINE");
       sqlId     =rs.getString("SQL_ID");
       sqlAddress=rs.getString("SQL_ADDRESS");
       sqlHashValue=rs.getString("SQL_HASH_VALUE");
       sqlText     =rs.getString("SQL_TEXT");
       StringBuffer sb =new StringBuffer();
       StringTokenizer st =new StringTokenizer(sqlText,"\n");
       while(st.hasMoreTokens())
       {
           sb.append(st.nextToken().trim());
       } 
       sqlText=sb.toString();

       if (userName == null || userName.trim().equalsIgnoreCase("null") || userName.trim().length()==0 )
       userName = "-";
       
       if (sessionId== null || sessionId.trim().equalsIgnoreCase("null") || sessionId.trim().length()==0 )
       sessionId = "-";
       
       if (osPid == null || osPid.trim().equalsIgnoreCase("null") || osPid.trim().length()==0 )
       osPid = "-";
       
       if (program == null || program.trim().equalsIgnoreCase("null") || program.trim().length()==0 )
       program = "-";
       
       if (sqlId == null || sqlId.trim().equalsIgnoreCase("null") || sqlId.trim().length()==0 )
       sqlId = "-";  
       
       if ( memUsage == null || memUsage.trim().equalsIgnoreCase("null") || memUsage.trim().length()==0 )
        memUsage = "-";  
       
       if (sqlAddress == null || sqlAddress.trim().equalsIgnoreCase("null") || sqlAddress.trim().length()==0 )
       sqlAddress = "-";  
       
       if (sqlHashValue == null || sqlHashValue.trim().equalsIgnoreCase("null") || sqlHashValue.trim().length()==0 )
       sqlHashValue = "-"; 
       
       if (sqlText == null || sqlText.trim().equalsIgnoreCase("null") || sqlText.trim().length()==0 )
       sqlText = "-"; 
       
       ArrayList dataList=(ArrayList) cmdOutHash.get(osPid);
      if(dataList!=null)
      {
         String memStr=(String) dataList.get(1);
         String command=(String) dataList.get(2);
         if(memStr!=null&&memStr.length()>0)
           {
             
              try
              {
             memPercent=Double.parseDouble(memStr);
              }
              catch (Exception e)
              {
                
              }
           }
           // On hpux the ps figure is divided by 1024 and expressed as a percentage of ramSize:
           // 204800 gives 200, and with ramSize 4000 the result is 5.0. If ramSize is not
           // positive, the raw ps value is kept.
           if(alos.equalsIgnoreCase("hpux"))
           {
             double memToalMb=memPercent/1024.0;
             if(ramSize>0)
             {
              memPercent=(memToalMb/ramSize);
              memPercent=memPercent*100;
             }
            
           }
         
         // Same layout as the CPU rows, but the two CPU columns are "-" and the sixth and seventh
         // columns hold the memory percent and the MB figure from the database.
         String row=userName+fieldSep+sessionId+fieldSep+osPid+fieldSep+"-"+fieldSep+"-"+fieldSep+memPercent+fieldSep+memUsage+fieldSep+program+fieldSep+machine+fieldSep+sqlId+fieldSep+sqlAddress+fieldSep+sqlHashValue+fieldSep+command+fieldSep+sqlText;
         System.out.println("OraSesResourceTest:Memory ddline=======>"+row);
         ddMem_List.add(row);
         if(memPercent>maxMemUtil)
         maxMemUtil=memPercent; 
         memTotal+=memPercent;
         // Counts only sessions matched to a process, so the average in computeMeasures divides by
         // matched sessions.
         memCount=memCount+1;
         System.out.println("OraSesResourceTest:Total Memory value:"+memTotal);
      }
     }
     closeRs(rs);       
     closeStmt(stm);
     closeConn(conn); 
   } 
   catch (ArithmeticException ae)
   {

       logToErrorFile("[OraSesResourceTest]MEMORY ","Arithmatic Exception: ","Divide by Zero Error targetHost:" + targetHost  + " reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid +" "+  ae.toString());
       closeRs(rs);       
       closeStmt(stm);
       closeConn(conn); 
       return -5;
   }
   catch (SQLException se)
   {
         
      logToErrorFile("[OraSesResourceTest]MEMORY Query","Query ResultSet is Empty ","Query Result null targetHost:" + targetHost  + " reportingName :"+ reportingName + " Port :" + portNo +" SID :"+ oraSid +" "+ se.toString());
      closeRs(rs);       
      closeStmt(stm);
      closeConn(conn); 
      return -5;
   }
   catch (Exception pe)
   {
      logToErrorFile("[OraSesResourceTest]Memory Query","Exception while uploading targetHost:" + targetHost + " reportingName :" + reportingName  + " Port :"+portNo  +" SID :"+ oraSid,pe.toString());
      pe.printStackTrace();
      closeRs(rs);       
      closeStmt(stm);
      closeConn(conn); 
      return -5;
   }
   finally
   {
     try
     {
       closeRs(rs);       
       closeStmt(stm);
       closeConn(conn); 
     }
     catch(Exception e)
     {
      e.printStackTrace();
     }
   }
    return memTotal;

 }

 /**
  * Gives both detail lists fresh empty instances so the next run's rows don't pile onto the old
  * ones; cmdOutHash is left as it is.
  */
 public void freeTest()
 {
   ddCpu_List=new ArrayList();
   ddMem_List=new ArrayList();
 }

 /**
  * Returns the major version, the text before the first dot, so "19.0.0.0.0" gives "19". It
  * returns null without a connection, and an empty string when there is no row or any exception
  * occurs. A version with no dot makes substring throw, so that case also ends up as an empty
  * string. It always uses the plain connection, never the service one.
  */
 private String getVersion()
  {
  Connection conn = null;
  Statement stm = null;
  ResultSet rs = null;
  String  version ="";
  String versionQuery="";
  versionQuery="select version from v$instance";
  try
  {
    
      if(isSSLEnabled)
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug,sslParametersHT);                                               
      }
      else
      {
        conn=ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,username,password,debug);                         
                           
      }
    
     if (conn == null)
     {
      logToErrorFile("[OraSesResourceTest]Connection Established" ,"Empty ResultSet()","Empty ResultSet");
       return null;
     }

    stm = conn.createStatement();
    rs = stm.executeQuery(versionQuery);
    System.out.println("OraSesResourceTest:Oracle version query:"+versionQuery);
    String temp="";
    if (rs !=null && rs.next())
    {
     temp =rs.getString("version");
     
     String instanceVersion =temp.substring(0,temp.indexOf("."));
     if(instanceVersion !=null)
     {
       version =instanceVersion;
       System.out.println("OraSesResourceTest:Oracle version:"+version);
       return version;
     }
    }
   
    return version;
  }
  catch (Exception e)
  {
    logToErrorFile("OracleVersion:","getVersion()","Unable to getconnection for server "+e.toString());
    e.printStackTrace();
    return version;
  }
  finally
  {
    try
    {
      closeRs(rs);       
      closeStmt(stm);
      closeConn(conn); 
    }
      catch(Exception e)
      {
      e.printStackTrace();
      }
  }
  }
  /**
   * Null-tolerant close that prints, rather than throws, any failure. Calling close on an already
   * closed JDBC object has no effect, so the repeat from the finally blocks is allowed.
   */
  private void closeRs(ResultSet rs)
 {
     if (rs != null)
     {
         try
         {
             rs.close();
             rs = null;
         }
         catch (Exception re)
         {
            re.printStackTrace();
         }
     }
 }
  /**
   * Same pattern as closeRs for statements; it also catches Throwable, so errors during close are
   * printed rather than thrown.
   */
  private void closeStmt(Statement stm)
 {
     if (stm != null)
     {
         try
         {
             stm.close();
             stm = null;
         }
         catch (Exception se)
         {
            se.printStackTrace();
         }
         catch (Throwable te)
         {
            te.printStackTrace();
         }
     }
 }
  /**
   * Same pattern for connections. Callers pass both the connections they open themselves and those
   * returned by ConnectionManager.
   */
  private void closeConn(Connection conn)
 {
     if (conn != null)
     {
         try
         {
             conn.close();
             conn = null;
         }
         catch (Exception ce)
         {
            ce.printStackTrace();
         }
         catch (Throwable t)
         {
            t.printStackTrace();
         } 
     }
 }
 
 
 /**
  * Reports -5 for every measure: four values, plus a fifth when more than four measures are
  * expected, the same shape as a normal run.
  */
 private void defaultMeasure()
 {
   ArrayList list=new ArrayList();
   list.add(new Double(-5));
   list.add(new Double(-5));
   list.add(new Double(-5));
   list.add(new Double(-5));
   if(measureCount>4)
   list.add(new Double(-5));
   addNewMeasure(list);
 }
  /**
   * Builds the test from the command-line parameters and runs one computation; the empty table is
   * not read by computeMeasures.
   */
  public static  void main(String args[])
  {
  OraSesResourceTest obj = new OraSesResourceTest(args);
  Hashtable params = new Hashtable();
  obj.computeMeasures(params);
   
  }
}
