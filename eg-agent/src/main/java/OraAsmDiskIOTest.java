/*
 * Reads cumulative I/O counters for each Oracle ASM disk and reports them as rates of reads,
 * writes, read errors and write errors. The constructor parses the connection and truststore
 * parameters once. Each computeMeasures call builds SSL settings, runs a one-time version and Data
 * Guard check, and skips standby databases that are only mounted and pluggable databases.
 * Otherwise it queries v$asm_disk joined to v$asm_diskgroup and keys each row by "group:disk".
 * Rates are deltas against the snapshot kept in prevhash from the previous call, so the first call
 * with data only reports -5.0 placeholders.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

public class OraAsmDiskIOTest extends GenericTest{

	private String oraSid = "";
	private String username = "";    
	private String password = "";
	/**
	 * Becomes -5 in the constructor for passive tests and stays -1 otherwise; computeMeasures
	 * writes literal -5.0 values instead of reading this field.
	 */
	private long defValue = -1 ;
	/**
	 * Snapshot from the last completed run, keyed by "group:disk", each value a list of four
	 * cumulative Doubles: reads, writes, read errors, write errors. It is replaced only when a run
	 * reaches the end of its query loop.
	 */
	public Hashtable prevhash = new Hashtable();		
	private boolean isOracle12c = false ;
	private boolean isCDB = false ;
	/**
	 * One counter throttles both the version-lookup log and the PDB-skip log, so the two paths
	 * shift each other's logging rhythm.
	 */
	private int msgLogCounter = 0 ;
	private boolean isMultitenantDb = false ;

	private boolean isDataguardEnabled = false ;
	/**
	 * Stays true until a version list with more than two entries is found, so the Data Guard check
	 * and version lookup repeat on every run until then.
	 */
	private boolean isInitCheckNeeded = true ;

	//SSL Changes Starts
	private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	private boolean isSSLEnabled = false;
	//SSL Changes Ends

	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);

	/**
	 * Filled in computeMeasures only when SSL is on and all three truststore values are non-blank,
	 * then passed to the SSL overloads of ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();


	/**
	 * Parameter values that are null, "NULL" or "none" become empty strings; the password and
	 * truststore password are decrypted only when a real value was supplied.
	 */
	public OraAsmDiskIOTest(String []argv){
		super(argv);

		//set number of measurements needed
		setMeasureCount(4);

		//this is a flag that tells the superclass that will be needing system information
		isNewDynamicInfoTest = true;

		//arguments passed from command line

		this.username = getValueForParam("user");
		this.password = getValueForParam("password");  //get the password
		this.oraSid = getValueForParam("info"); 

		//SSL Changes Starts

		isSSL = getValueForParam("ssl");
		// Any of true, yes, T or Y, in any case, turns SSL on; anything else, including a missing
		// value, leaves it off.
		if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") ||isSSL.equalsIgnoreCase("T")
				|| isSSL.equalsIgnoreCase("Y")))
		{
			isSSLEnabled = true;
		}
		else
		{
			isSSLEnabled = false;
		}
		trustStorePath = getValueForParam("truststore_path");
		if(trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none"))
		{
			trustStorePath = "";
		}
		trustStoreType = getValueForParam("truststore_type");
		if(trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none"))
		{
			trustStoreType = "";
		}
		trustStorePassword = getValueForParam("truststore_password");
		if(trustStorePassword == null || trustStorePassword.equalsIgnoreCase("NULL") || trustStorePassword.equalsIgnoreCase("none"))
		{
			trustStorePassword = "";
		}
		else
		{
			trustStorePassword = EgCrypt.decrypt(trustStorePassword);
		}

		//SSL Changes Ends

		if(this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none"))
		{
			this.oraSid = "";
		}

		if (this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none"))  //if user name is null, leave it empty
		{
			this.username = "";
		}

		if (this.password != null && !password.equalsIgnoreCase("NULL") && !this.password.equalsIgnoreCase("none")) {
			this.password = EgCrypt.decrypt(this.password); //decrypt the password
		}
		else
		{
			this.password = "";
		}

		setSid(this.oraSid);

		//For passive testcase, assign default defvalue as -5
		if(isPassive)
		{
			defValue = -5;
		}
	}//end of constructor


	public void printOut(String message){
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] "  + " : " + "[ " + this.reportingName  + " ] : [ " + this.entity + " ] : [ DEBUG ] : >> " + message);
	}

	/**
	 * Per-run flow: SSL settings, one-time init check, Data Guard gate, PDB gate, query, delta
	 * computation. Each early return leaves prevhash unchanged, so the next successful run
	 * measures over a longer span.
	 */
	public void computeMeasures(Hashtable measureTable) {

		//SSL Changes Starts
		if(isSSLEnabled)
		{
			printOut("SSL enabled");
			String url = null;
			// If any truststore value is blank, the map is not filled but the SSL overloads are
			// still called with whatever the map already holds.
			if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0 && trustStorePassword.trim().length() > 0)
			{
				String protocol = "tcps";
				// For host db1, port 1521 and SID ORCL this yields
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=ORCL))),
				// with the SID used as the service name.
				url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")" + 
				"(HOST="+targetHost+")(PORT="+portNo+"))(CONNECT_DATA=(SERVICE_NAME="+oraSid+")))";

				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", url);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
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
		//SSL Changes Ends

		if(isInitCheckNeeded)
		{
			if(isSSLEnabled)
			{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.reportingName,sslParametersHT);
			}
			else
			{
				isDataguardEnabled = ConnectionManager.checkDataguardAvailability(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.reportingName);
			}
			ArrayList versionList = new ArrayList();
			// The version list is looked up by "reportingName:SID". Index 0 is the major version
			// as an Integer, index 1 the CDB flag and index 2 the multitenant flag, both as
			// strings.
			versionList = ConnectionManager.getOracleVersionDetail(reportingName+":"+ oraSid);	
			if(versionList != null && versionList.size() > 2)
			{
				int versionPart = (Integer)versionList.get(0);
				String isCDBExist = (String)versionList.get(1);
				if(isCDBExist.equalsIgnoreCase("true"))
				{
					isCDB = true ;
				}

				if(versionPart >= 12)
				{
					this.isOracle12c = true;

					// The multitenant flag is read only for version 12 or later, so older
					// databases are never skipped as PDBs.
					String isMultitenantDbExist = (String)versionList.get(2);
					if(isMultitenantDbExist.equalsIgnoreCase("true"))
					{
						isMultitenantDb = true ;
					}
				}
				isInitCheckNeeded = false ;
			}
			else
			{
				// Logs when the counter is 0 or above 5, then resets it. Consecutive failures
				// therefore log on runs 1, 7, 13 and so on.
				if(msgLogCounter > 5 || msgLogCounter == 0)
				{
					logToErrorFile("INFO ",entity + " Couldn't able to find oracle version, versionList :" + versionList,"targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :" + this.portNo + " SID :" + this.oraSid);
					msgLogCounter = 0 ;
				}
				msgLogCounter++;
			}
		}
		if(isDataguardEnabled)
		{
			Hashtable dataGuardDetailsHT = new Hashtable();
			if(isSSLEnabled)
			{
				dataGuardDetailsHT = ConnectionManager.getDataGuardStatus(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.reportingName,sslParametersHT);
			}
			else
			{
				dataGuardDetailsHT = ConnectionManager.getDataGuardStatus(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, this.reportingName);
			}
			if(dataGuardDetailsHT == null || dataGuardDetailsHT.size() == 0)
			{
				return ;
			}
			// In the Data Guard list, index 2 holds the database role and index 3 the open mode.
			ArrayList currentDataGuardList = (ArrayList)dataGuardDetailsHT.get(reportingName+":"+oraSid);
			if(currentDataGuardList == null || currentDataGuardList.size() <= 0)
			{
				return ;
			}
			String role = (String)currentDataGuardList.get(2);
			String openMode = (String)currentDataGuardList.get(3);
			// A non-primary database that is only MOUNTED cannot serve the ASM views, so the run
			// ends without measures.
			if(!role.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED") )
			{
				return;
			}
		}
		String diskgrpDiskname = "";
		String reads = "";
		String writes = "";
		String phyFilePath = "";
		String readErrs = "";
		String writeErrs = "";
		String diskgroupName = "";
		String diskName = "";
		String mountStatus = "";
		String headerStatus = "";
		String modeStatus = "";
		double aseq_read = 0;
		double aseq_write = 0;
		double aseq_read_err = 0;
		double aseq_write_err = 0;
		String state = "";
		Hashtable currenthash = new Hashtable();
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		String query = "";	
		try {	
			if(isMultitenantDb && !isCDB)
			{
				// With the counter reset at values above 3, a PDB logs on runs 1, 5, 9 and so on,
				// unless the version path has moved the counter.
				if(msgLogCounter > 3 || msgLogCounter == 0)
				{
					logToErrorFile("INFO","OraAsmDiskIOTest doesnot run for PDB : ","targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :" + this.portNo + " SID :" + this.oraSid);
					msgLogCounter = 0 ;
				}
				msgLogCounter++;
				return ;
			}
			if(isSSLEnabled)
			{
				conn = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug, sslParametersHT);
			}
			else
			{
				conn = ConnectionManager.getConnection(entity,this.targetHost, this.portNo, this.oraSid, this.username, this.password, debug);
			}
			if(conn == null)
			{
				logToErrorFile("Error  :",entity,"Connection is null targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :" + this.portNo + " SID :" + this.oraSid);					
				return;
			}
			// Only column 1, the "group:disk" key, and columns 9 to 12, the cumulative counters,
			// are read from each row.
			query = "select b.name||':'||a.name diskgp_diskname,a.group_number,a.disk_number,a.mount_status,a.header_status,a.mode_status,a.state,a.path phy_filepath,a.reads,a.writes,a.read_errs,a.write_errs from v$asm_disk a,v$asm_diskgroup b where a.group_number = b.group_number";
			try
			{
				st = conn.createStatement();
			}
			catch (Exception e) {
				logToErrorFile("Error :","OraAsmDiskIOTest Failed to Create Statement targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :" + this.portNo + " SID :" + this.oraSid,e.toString());					
				e.printStackTrace();
				closeConn(conn);
				return ;
			}
			rs = st.executeQuery(query);
			// Rows with the same "group:disk" key overwrite each other, so the last one wins. A
			// null or non-numeric counter makes the Double constructor throw, which ends the run
			// in the generic catch without updating prevhash.
			while(rs.next())
			{
				diskgrpDiskname = rs.getString(1);
				reads = rs.getString(9);
				writes = rs.getString(10);				
				readErrs = rs.getString(11);
				writeErrs = rs.getString(12);

				ArrayList currentList = new ArrayList();
				currentList.add(new Double(reads));
				currentList.add(new Double(writes));
				currentList.add(new Double(readErrs));
				currentList.add(new Double(writeErrs));
				currenthash.put(diskgrpDiskname, currentList);				 
			}
			if(currenthash != null)
			{
				for(Enumeration enmr = currenthash.keys();enmr.hasMoreElements();)
				{
					String diskGroupDiskName = (String) enmr.nextElement();
					// With no previous snapshot, every disk gets -5.0 for all four measures. A
					// disk that is new since the last snapshot gets no measure this run.
					if(prevhash != null && prevhash.size() > 0 )
					{					
						ArrayList prevList = (ArrayList)prevhash.get(diskGroupDiskName);
						ArrayList currentList = (ArrayList)currenthash.get(diskGroupDiskName);
						if(prevList != null && currentList != null)
						{
							reads = "";
							writes = "";
							readErrs = "";
							writeErrs = "";
							double currentReads = ((Double)currentList.get(0)).doubleValue();
							double currentWrites = ((Double)currentList.get(1)).doubleValue();
							double currentReadErrs = ((Double)currentList.get(2)).doubleValue();
							double currentWriteErrs = ((Double)currentList.get(3)).doubleValue();

							double prevReads = ((Double)prevList.get(0)).doubleValue();
							double prevWrites = ((Double)prevList.get(1)).doubleValue();
							double prevReadErrs = ((Double)prevList.get(2)).doubleValue();
							double prevWriteErrs = ((Double)prevList.get(3)).doubleValue();

							// Example: 1500 reads now and 1200 before, with timeSinceLastTest at
							// 60, gives 300 / 60 = 5. A counter that went down, for instance after
							// an instance restart, gives a negative delta and a rate of 0.
							double newReads = currentReads - prevReads;
							double newWrites = currentWrites - prevWrites;
							double newReadErrs = currentReadErrs - prevReadErrs;
							double newwriteErrs = currentWriteErrs - prevWriteErrs;

							// Rates are only computed for positive deltas; otherwise they stay at zero.
							aseq_read = 0;
							aseq_write = 0;
							aseq_read_err = 0;
							aseq_write_err = 0;
							if (newReads > 0)
							{
								aseq_read = newReads / timeSinceLastTest;
							}
							if (newWrites > 0)
							{
								aseq_write = newWrites / timeSinceLastTest;
							}
							if(newReadErrs > 0)
							{
								aseq_read_err = newReadErrs / timeSinceLastTest;
							}
							if(newwriteErrs >0)
							{
								aseq_write_err = newwriteErrs / timeSinceLastTest;
							}

							// Rounds to at most four decimals using '.' regardless of the default
							// locale, so the Double constructor below can parse it back; for
							// example, 2.333333 becomes "2.3333".
							DecimalFormat df = new DecimalFormat ("#.####", new DecimalFormatSymbols(Locale.ROOT));
							String aseqRead = df.format(aseq_read);
							String aseqWrite =  df.format(aseq_write);
							String aseqReadErr = df.format(aseq_read_err);
							String aseqWriteErr = df.format(aseq_write_err);

							ArrayList measureList = new ArrayList();
							measureList.add(new Double(aseqRead));
							measureList.add(new Double(aseqWrite));
							measureList.add(new Double(aseqReadErr));
							measureList.add(new Double(aseqWriteErr));
							System.out.println("[OraAsmDiskIOTest] key==>"+diskGroupDiskName+" measurelist===>"+measureList);
							addNewMeasure(diskGroupDiskName, measureList);
						}
					}
					else
					{
						ArrayList measureList1 = new ArrayList();
						measureList1.add(new Double(-5.0));
						measureList1.add(new Double(-5.0));
						measureList1.add(new Double(-5.0));
						measureList1.add(new Double(-5.0));
						System.out.println("[OraAsmDiskIOTest] key==>"+diskGroupDiskName+" value===>"+measureList1);
						addNewMeasure(diskGroupDiskName, measureList1);
					}
				}
				// Taken after every disk is reported, so the next run computes its deltas against
				// this run's counters.
				prevhash = (Hashtable)currenthash.clone();
			}
			closeRS(rs);
			closeST(st);
			closeConn(conn);
		}
		catch (SQLException e) {
			logToErrorFile("ERROR: [OraAsmDiskIOTest] compute Measure()","Could not connect to the database targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :" + this.portNo,e.toString());
			System.out.println("[OraAsmDiskIOTest] Could not connect to the database: targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :" + this.portNo +e.getMessage());
		}
		catch (Exception e) {
			logToErrorFile("ERROR:  [OraAsmDiskIOTest] compute Measure()","Exception while uploading targetHost:" + this.targetHost + " reportingName :"+reportingName+" Port :" + this.portNo,e.toString());			
		}
		finally
		{
			// Runs on every path, including the early returns inside the try, so the connection is
			// released even when the statement cannot be created.
			try
			{
				closeRS(rs);
				closeST(st);
				closeConn(conn);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}//finally
	}// end of compute measures
	/**
	 * Closes if non-null and swallows any close failure, which lets it be called more than once on
	 * the same ResultSet.
	 */
	void closeRS(ResultSet r){
		try {
			if(r != null) {
				r.close();
			}
			r = null;
		}
		catch (Exception s) {
			r = null;
		}
	}
	/**
	 * Same null-tolerant, exception-swallowing close as closeRS, for a Statement.
	 */
	void closeST(Statement st) {
		try {
			if(st != null) {
				st.close();
			}
			st = null;
		}
		catch(Exception s) {
			st = null;
		}
	}
	/**
	 * Same pattern for the Connection; a failed close is ignored.
	 */
	void closeConn(Connection conn) {
		try {
			if(conn != null){
				conn.close();
			}
			conn = null;
		}
		catch(Exception s){
			conn = null;
		}
	}

	/**
	 * Runs standalone forever with the command-line arguments, calling computeMeasures about once
	 * a second. Exceptions are printed and the loop continues.
	 */
	public static void main(String ar[]) {
		OraAsmDiskIOTest scanTest = new OraAsmDiskIOTest(ar);
		while(true)
		{
			try
			{
				Hashtable strout = new Hashtable();
				scanTest.computeMeasures(strout);
				Thread.sleep(1000);		
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
