/*
 * Samples per-data-file physical block reads, block writes and total block I/O from an Oracle
 * cluster, and reports each as a rate or as a share of total I/O. The constructor reads
 * connection, SSL and display options once. Each computeMeasures call connects through
 * ConnectionManager, runs one joined query and builds a display key for each data file. It then
 * turns the raw counters into deltas against the previous run's values, kept in prevHash and
 * sum_prevTotalIo. The first run that returns rows only seeds that state, so it reports -5
 * everywhere; a failed connection or query reports -1 for every key from the last successful run.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <Title: Oracle RAC Test >
 * This test monitors the rate of physical block reads, physical block writes and
 * the percentage of total I/O for each database file.
 * This test queries the v$filestat, v$dbfile and dba_data_files views to collect
 * information about physical block reads and physical block writes.
 * 
 */
public class OraRacDataFileTest extends GenericTest {

	private String oraSid;
	private String userName;
	private String userPasswd;
	/**
	 * Raw option text; only "true" or "yes" (trimmed, any case) sets location, which keeps the
	 * directory path in each data file key.
	 */
	private String showDatafilePath = "no";
	/**
	 * Positions of block reads, block writes and total block I/O in every per-file list, both the
	 * raw lists kept in prevHash and the measure lists reported.
	 */
	private static int phyBlockReadsIndex = 0;
	private static int phyBlockWritesIndex = 1;
	private static int pctIndex = 2;
	private String index;
	private ArrayList dataFileNames = new ArrayList(); 
	private ArrayList prevBlkReads = new ArrayList(); 
	private ArrayList prevBlkWrites = new ArrayList(); 
	private String queryStmt = null;
	private double defValue = -1.0;
	/**
	 * Cleared by the constructor when no usable service name is given, so both the SSL URL and the
	 * connection use the SID instead.
	 */
	private boolean service = true;
	private String serviceName = "";
	private boolean location = false;
	public String sys_OS = "";
	
	private static final double DEFAULT_MINUS_ONE =  -1.0;
	/**
	 * Keys from the last run that returned rows; when a run fails, each of them is reported with
	 * measureCount values of -1.
	 */
	private ArrayList prevInfoList = new ArrayList();
	/**
	 * Raw counter lists per key from the last run that returned rows; while it is empty, every key
	 * is reported as -5.
	 */
	private Hashtable prevHash = new Hashtable();
	/**
	 * Sum of Total_ios over all rows of the previous run; subtracted from the current sum to give
	 * the denominator of the percentage.
	 */
	private double sum_prevTotalIo ;
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	/**
	 * Used only by printOut to stamp debug lines.
	 */
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Filled only on runs where all three truststore fields are non-blank, with entries
	 * overwritten each time; it is passed to the SSL connection overload even when unfilled.
	 */
	private Hashtable sslParametersHT = new Hashtable();


	/**
	 * Standalone driver that calls computeMeasures every three seconds, forever, with a fresh
	 * table; counter only counts iterations.
	 */
	public static void main(String[] x)	{

		OraRacDataFileTest test = new OraRacDataFileTest(x);
		int counter = 0;		

		while(true){
			counter++;
			try {
				Thread.sleep(3000);
			} catch (Exception e){}
			test.computeMeasures(new Hashtable());
		}

	}//main


	/**
	 * Each option equal to null, "NULL", "none" (any case) or empty becomes ""; the passwords are
	 * decrypted with EgCrypt only when a real value remains.
	 */
	public OraRacDataFileTest(String[] args)	{
		super(args);
		setMeasureCount(measureCount);
		this.oraSid = getValueForParam("orasid");
		this.userName = getValueForParam("username");
		if(this.userName == null ){
			this.userName = getValueForParam("user");
		}
		this.userPasswd = getValueForParam("password");
		this.serviceName = getValueForParam("servicename");
		this.showDatafilePath = getValueForParam("show_datafile_path");
		
		//SSL parameters
		this.isSSL = getValueForParam("ssl");
		// Four spellings enable SSL: true, yes, T or Y, in any case; anything else, including a
		// missing value, disables it.
		if (this.isSSL != null && (this.isSSL.equalsIgnoreCase("true") || this.isSSL.equalsIgnoreCase("yes") || this.isSSL.equalsIgnoreCase("T") || this.isSSL.equalsIgnoreCase("Y"))) {
			this.isSSLEnabled = true;
		} else {
			this.isSSLEnabled = false;
		}
		this.trustStorePath = getValueForParam("truststore_path");
		if (this.trustStorePath == null || this.trustStorePath.equalsIgnoreCase("NULL") || this.trustStorePath.equalsIgnoreCase("none")) {
			this.trustStorePath = "";
		}
		this.trustStoreType = getValueForParam("truststore_type");
		if (this.trustStoreType == null || this.trustStoreType.equalsIgnoreCase("NULL") || this.trustStoreType.equalsIgnoreCase("none")) {
			this.trustStoreType = "";
		}
		this.trustStorePassword = getValueForParam("truststore_password");
		if (this.trustStorePassword == null || this.trustStorePassword.equalsIgnoreCase("NULL") || this.trustStorePassword.equalsIgnoreCase("none") ) {
			this.trustStorePassword = "";
		}else {
			this.trustStorePassword = EgCrypt.decrypt(this.trustStorePassword);
		}
		//SSL parameters
		
		if(this.oraSid == null ){
			// The "sid" parameter is consulted only when "orasid" is absent.
			this.oraSid =getValueForParam("sid");
		}

		if(this.userName == null || this.userName.equalsIgnoreCase("NULL") || this.userName.equalsIgnoreCase("none") ||  this.userName.length() == 0){
			this.userName = "";
		}

		if(this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none") ||  this.oraSid.length() == 0){
			this.oraSid = "";
		}
		if(this.userPasswd == null || this.userPasswd.equalsIgnoreCase("NULL") || this.userPasswd.equalsIgnoreCase("none") || this.userPasswd.length() == 0){
			this.userPasswd = "";
		}else{
			this.userPasswd = EgCrypt.decrypt(this.userPasswd);
		}
		
		// computeMeasures reads results by position: 2 is the file name, 5 block reads, 6 block
		// writes, 7 their sum and 8 the tablespace, so reordering columns changes the measures.
		// Rows are collected into a Hashtable, so the ORDER BY does not fix the reporting order.
		queryStmt = "SELECT /*+ rule */ df.file#,df.name, fs.phyrds,fs.phywrts,fs.phyblkrd,fs.phyblkwrt,fs.phyblkrd+fs.phyblkwrt as Total_ios " + ",ddf.tablespace_name " 	+
		"FROM  v$filestat fs,v$dbfile df,dba_data_files ddf " + " WHERE fs.file#=df.file# and ddf.file_id=df.file# and ddf.file_id=fs.file# ORDER BY fs.phyblkrd+fs.phyblkwrt desc";


		if(serviceName == null ||  serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0){
			service = false;
		}
		if(showDatafilePath != null && (showDatafilePath.trim().equalsIgnoreCase("true") || showDatafilePath.trim().equalsIgnoreCase("yes"))){
			location = true;
		}else{
			location = false;
		}
		// The agent's own operating system, not the database host's, decides whether paths are
		// handled as Windows paths.
		sys_OS = System.getProperty("os.name").toUpperCase();
	}//contructor

	public void printOut(String p_msg) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + p_msg);
	}

	/**
	 * Builds SSL settings when enabled, connects, reads all rows into currentHash, closes the JDBC
	 * objects, then reports deltas against prevHash and saves the current values for the next
	 * call.
	 */
	public void computeMeasures(Hashtable measureTable){
		Connection con = null;
		String okey ="",key ="";
		ResultSet	rset = null;
		Statement	stmt = null;
		Hashtable h = null;
		
		if (isSSLEnabled) {
			printOut("SSL enabled" );
			// When any truststore field is blank, only a message is printed; the SSL connection
			// overload is still used below with whatever sslParametersHT holds.
			if (trustStorePath.trim().length() <= 0 || trustStoreType.trim().length() <= 0 || trustStorePassword.trim().length() <= 0) {
				printOut("Please provide valid key store details" );
			} else {
				
				String protocol = "tcps";
				String host_target = this.targetHost;
				String portNo = this.portNo;
				String siD = "";
				String urlWithSSL = "";
				if (service) {
					String serviceName = this.serviceName;
					// Builds a full TNS descriptor using the tcps protocol, addressed by service
					// name here or by SID in the else branch.
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="
									+ protocol + ")(HOST=" + host_target
									+ ")(PORT=" + portNo
									+ "))(CONNECT_DATA=(SERVICE_NAME="
									+ serviceName + ")))";
				} else {
					String oracleSID = this.oraSid;
					urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="
							+ protocol + ")(HOST=" + host_target + ")(PORT="
							+ portNo
							+ "))(CONNECT_DATA=(SID="
							+ oracleSID + ")))";
				}
				
				//populate the ssl specific parameters in hashtable
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
				
			}
		}else {
			printOut("SSL is not enabled" );
		}	
		
		try 
		{
			printOut("OraRacDataFileTest Before getting connection targetHost:" + this.targetHost + " CurrentTime:" + new Date());
			if(isSSLEnabled) {
				con = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, serviceName, userName, userPasswd, debug, sslParametersHT);
			}else {
				con = ConnectionManager.getOraClstrConn(entity, this.targetHost, this.portNo, this.oraSid, service, serviceName, userName, userPasswd, debug);
			}
			
			  // With no connection, nothing is queried and the previous keys are reported as
			  // unavailable (-1), leaving prevHash unchanged.
			  if	(con == null)
			        {
				    printOut("OraRacDataFileTest connection is null targetHost:" + this.targetHost + " CurrentTime:" + new Date());
				    logToErrorFile("[OraRacDataFileTest] compute Measure()", "database conn is null ", "TargetHost" + this.targetHost);
					for (int nI = 0; nI < (this.prevInfoList.size()); nI++) {
						ArrayList ml = new ArrayList();
						String key2 = (String)this.prevInfoList.get(nI);
						
						for (int k = 0; k < this.measureCount; k++)
						{
							ml.add(new Double(DEFAULT_MINUS_ONE));
						}
						printOut("Adding MeasureList :" + ml);
						addNewMeasure(key2, ml);
					}
				    return;
			        }

			 // totalIO accumulates Total_ios over every row, giving the cluster-wide total that
			 // percentages are measured against.
			 double totalIO = 0.0;
			 double rrEachTable = 0.0;
			 Hashtable	  currentHash   =  new Hashtable();
			 ArrayList	 curMeasureList = null;
			 // prevInfoList is replaced with the reported keys on every run that returns rows.
			printOut("OraRacDataFileTest Connection is established targetHost:" + this.targetHost + " CurrentTime::" + new Date());		
			 //Statement 
			try
		    {
			   stmt = con.createStatement();
		    }catch(Exception e) {
				logToErrorFile("Error : ", "OraRacDataFileTest ", " Failed to create Statement ");	
				e.printStackTrace();
				closeConn(con);
				// Rethrown so the outer catch reports -1 for the previous keys; the finally block
				// closes the connection again.
				throw e;
			}
		  
		    printOut("OraRacDataFileTest statement in created targetHost:" + this.targetHost + " CurrentTime:" + new Date());		
			printOut("OraRacDataFileTest Before executing query targetHost:" + this.targetHost + " CurrentTime:" + new Date());
			rset = stmt.executeQuery(queryStmt);
			printOut("OraRacDataFileTest After executing query targetHost:" + this.targetHost + " CurrentTime:" + new Date());
			double list = 0.0;

			h = new Hashtable();
			while(rset.next())
			{
				ArrayList	ml  	= new ArrayList();
				String	datafilename = rset.getString(2);
				datafilename = datafilename.trim();
				String tablespacename = rset.getString(8);
				// file is "TABLESPACE:path", so index l1 is the colon that the key-shortening code
				// below starts cutting from.
				String file = tablespacename + ":" + datafilename;
				int l1 = tablespacename.length();
				datafilename = datafilename.toUpperCase();

				if(sys_OS.trim().startsWith("WIN")){
						 // Backslashes become slashes so both branches can search for '/'; for
						 // example "USERS:C:\ORA\USERS01.DBF" becomes "USERS:C:/ORA/USERS01.DBF".
						 String tempDir = myTokenizer(file,"\\");
						 if(!location){
							 int l = tempDir.length();
							 // Continuing the example, l1 = 5 and the last '/' is at 12, so
							 // ":C:/ORA/" is replaced by ":" to give "USERS:USERS01.DBF".
							 datafilename = tempDir.substring(l1,tempDir.lastIndexOf('/') + 1);
							 datafilename = findAndReplaceString(tempDir,datafilename,":");
								
						 }else{//for showing location
							int l2 = tempDir.length();
							// Long paths are cut to 127 characters: for 140 characters, l3 = 16,
							// so the 16 characters before the last '/' become "..." (140 - 16 + 3
							// = 127).
							if(l2 > 128){
							 	int l3 = l2 - 124;
							 	int l4 = tempDir.lastIndexOf('/');
							 	String sfile = tempDir.substring(l4 - l3 ,l4);
							 	tempDir = findAndReplaceString(tempDir,sfile,"...");
							 	// Slashes are turned back into backslashes so the shortened key
							 	// shows a Windows path.
							 	datafilename = myTokenizer(tempDir,"/");
						     }else {
							    datafilename = file;
						     }
						 }
				 }else{
					 String tempDir = file;
					 if(!location){
						 int l = tempDir.length();
						 // For "USERS:/u01/oradata/users01.dbf", ":/u01/oradata/" is replaced by
						 // ":" to give "USERS:users01.dbf".
						 datafilename = tempDir.substring(l1,tempDir.lastIndexOf('/') + 1);
						 datafilename = findAndReplaceString(tempDir,datafilename,":");
						
					 }//if
					 else{//for showing location
						int l2 = tempDir.length();
						
						if(l2 > 128){
							
						 	int l3 = l2 - 124;
						 	int l4 = tempDir.lastIndexOf('/');
							
						 	String sfile = tempDir.substring(l4 - l3 ,l4);
							
						 	datafilename = findAndReplaceString(tempDir,sfile,"...");
						
							
					   }else {
						   datafilename = file;	
					   }//else
					}//else

				}
				
				// Rows that produce the same key overwrite each other in currentHash, so only the
				// last one is kept.
				key = datafilename;
				double pbr = rset.getDouble(5);
				double pbw = rset.getDouble(6);
				// The raw cumulative counters are stored, not rates; they become the previous
				// values on the next run.
				double prr = rset.getDouble(7);
				 
				ml.add(new Double(pbr)); //physical block reads
				ml.add(new Double(pbw)); //physical block writes
				
				totalIO += prr;
				ml.add(new Double(prr));//total ios
				
				currentHash.put(key,ml);
			}//while
			 
			closeRset(rset);
			closeStmt(stmt);
			closeConn(con);
				
		double vpbr=0,vpbw=0,pctread=0,prr=0,pbr=0,pbw=0;
		double rate_readio = 0, rate_writeio = 0, rate_pct = 0; 

			
		// An empty result leaves prevHash, prevInfoList and sum_prevTotalIo untouched and reports
		// nothing this run.
		if(currentHash != null && currentHash.size() > 0){
			Enumeration e = currentHash.keys();
			
			while(e.hasMoreElements()){
				
				ArrayList ml = new ArrayList();
				okey = (String)e.nextElement();
				if(prevHash != null && prevHash.size() > 0){ 
				
				curMeasureList = (ArrayList)prevHash.get(okey);
				ArrayList currentList = (ArrayList)currentHash.get(okey);
				
			 //data files without previous values are not reported
			 if (curMeasureList == null || currentList == null)
			 {
				 continue;
			 }
				 pbr	      =  ((Double)currentList.get(phyBlockReadsIndex)).doubleValue();
		         vpbr		  =  ((Double)curMeasureList.get(phyBlockReadsIndex)).doubleValue();
		         pbw	      =  ((Double)currentList.get(phyBlockWritesIndex)).doubleValue();
		         vpbw		  =  ((Double)curMeasureList.get(phyBlockWritesIndex)).doubleValue();
		     	 pctread		= ((Double)currentList.get(pctIndex)).doubleValue();
		     	  prr	    =  ((Double)curMeasureList.get(pctIndex)).doubleValue();
		         
		         // Deltas since the previous run; a counter that went down (for example after an
		         // instance restart) yields a negative delta.
		         pbr	      = pbr      - vpbr;
		         pbw	      = pbw      - vpbw;
		         pctread	  = pctread  - prr;
		         double ptTotalIo = totalIO - sum_prevTotalIo;
		         // Only positive deltas are divided; zero stays zero, and if timeSinceLastTest is
		         // not positive the plain deltas are reported.
		         if(timeSinceLastTest > 0.0) {
		         	if (pbr > 0.0) pbr = pbr/timeSinceLastTest;
		         	if (pbw > 0.0) pbw = pbw/timeSinceLastTest;
		         }
		         // Example: this file's total rose from 1000 to 1300 while the overall total rose
		         // from 5000 to 6000, so its share is 300 / 1000 * 100 = 30.
		         if(ptTotalIo > 0.0){
		     		pctread = pctread/ptTotalIo; pctread = pctread * 100;
		     	 }else pctread = 0;
		     
		     	      // Any negative result is reported as -5 rather than as a negative rate or
		     	      // percentage.
		     	      rate_readio =  (pbr < 0.0 ? -5  : pbr );	
		     	     rate_writeio =  (pbw < 0.0 ? -5   : pbw );
		     		  rate_pct =   (pctread < 0.0 ? -5  : pctread );
		     		  ml.add(new Double(rate_readio)); //rate of physical block reads
		     		  ml.add(new Double(rate_writeio)); //rate of physical block writes
		     		  ml.add(new Double(rate_pct)); //pct of total io
				 }//if
				 else{ml	   = new ArrayList();//no previous values yet
				 		ml.add(new Double(-5));//db rate reads
				 		ml.add(new Double(-5));//db rate writes
				 		ml.add(new Double(-5));//pct of total io
				 	   }//else
			 addNewMeasure(okey, ml);
						
			}//while
			// The next run's deltas are measured from these values; it is only saved when rows
			// were returned.
			sum_prevTotalIo = totalIO;
			prevHash = (Hashtable)currentHash.clone();//from here..make prev values same as cur values.
			prevInfoList = new ArrayList(currentHash.keySet());
		 }//if
		
		}
		
		catch(Exception e)
		{
	      		e.printStackTrace();
			// Sets errorMsg, then reports -1 for every key from the last successful run, as on a
			// null connection.
			errorMsg = new String("Exception while executing OraRacDataFileTest for target: " + this.targetHost);
			logToErrorFile("Error :"," OraRacDataFileTest execute query ", e.toString());
			for (int nI = 0; nI < (this.prevInfoList.size()); nI++) {
					ArrayList ml = new ArrayList();
					String key2 = (String)this.prevInfoList.get(nI);
					
					for (int k = 0; k < this.measureCount; k++) {
						ml.add(new Double(DEFAULT_MINUS_ONE));
					}
					printOut("Adding MeasureList :" + ml);
					addNewMeasure(key2, ml);
				}
			return;
		} 
		// Finally block to guarantee resource deallocation
		finally {
			// Runs on every path; the objects may already be closed above, and close errors are
			// ignored.
			closeRset(rset);
			closeStmt(stmt);
			closeConn(con);
		}
	}//compute measures method

	/**
	 * Replaces every occurrence of pstrFind from left to right, for example ("a/b/c", "/", ":")
	 * gives "a:b:c"; text with no match is returned unchanged.
	 */
	private String findAndReplaceString(String pstrsource,String pstrFind,String pstrReplace){
			StringBuffer sbuf = new StringBuffer();
			int fndindx = 0;
			while(pstrsource.indexOf(pstrFind) > -1){
				fndindx = pstrsource.indexOf(pstrFind);
				sbuf.append(pstrsource.substring(0,fndindx) + pstrReplace);
				pstrsource = pstrsource.substring(pstrsource.indexOf(pstrFind)+ pstrFind.length() ,pstrsource.length());
			}//while
			if(pstrsource.length() > 0)
			sbuf.append(pstrsource);
			return sbuf.toString();
	}//findandreplace

     	/**
     	 * With target "/", each slash becomes a backslash; with any other target, each occurrence
     	 * becomes "/". Null or empty input returns "".
     	 */
     	private static String myTokenizer(String input,String target){
		      
		      StringBuffer sBuf = new StringBuffer();
		      if(input== null || input.length() == 0)return "";
		      String token = null;
		      int index = 0;
		      int prevIndex = 0;
		      int tLen = target.length();
		      
		      if(target.equals("/")){
		            index = input.indexOf(target);
                	    while(index >= 0){
				token = input.substring(prevIndex,index);
				sBuf.append(token + "\\");
				prevIndex = index + tLen;
                        	index= input.indexOf(target,prevIndex);
			    } //while
			    sBuf.append(input.substring(prevIndex));
		       
		      }
		      else {
  		            index = input.indexOf(target);
                	    while(index >= 0){
				token = input.substring(prevIndex,index);
				sBuf.append(token + "/");
				prevIndex = index + tLen;
                        	index= input.indexOf(target,prevIndex);
			    }//while
			    sBuf.append(input.substring(prevIndex));
	           }
		   return sBuf.toString();

        }//mytokenizer
	
	/**
	 * Closes only when non-null and swallows any exception, so the cleanup in computeMeasures
	 * never throws; closeStmt and closeConn do the same.
	 */
	void closeRset(ResultSet rset){
		try{
			if(rset != null)
				rset.close();
			rset = null;
		}catch(Exception e){
			rset = null;
		}
		
	}//close rset method
	
	void closeStmt(Statement stmt){
		try{
			if(stmt != null)
				stmt.close();
			stmt = null;
		}catch(Exception e){
			stmt = null;
		}
		
	}//close stmt method
	
	void closeConn(Connection con){
		try{
			if(con != null)
				con.close();
			con = null;
		}catch(Exception e){
			con = null;
		}
		
	}//close conn method
	

}//class
