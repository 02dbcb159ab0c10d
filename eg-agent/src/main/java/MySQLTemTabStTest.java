/*
 * Collects, for one MySQL server, the SQL statements now running that have created on-disk
 * temporary tables, read from performance_schema.events_statements_current. The constructor reads
 * the test parameters, builds the JDBC URL and connection Properties (with SSL key stores when SSL
 * and CA checks are on), and loads the shared field separator once. Each computeMeasures call
 * connects, reads the matching rows, hands two numbers to addNewMeasure and keeps the rows in
 * prevQueryDurationHash for the next call. getSortedDDList then orders those rows and appends up
 * to ddCount separator-joined lines to ddTempDisktableList, which grows until freeTest resets it.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class MySQLTemTabStTest extends GenericTest {

	private String dbName = "";
	private String userName = "";
	private String password = "";
	private Properties props = null;
	private String mysqlURL = "";
	/**
	 * Static and shared by every instance; it starts empty and the constructor fills it from
	 * EgTesterInfo the first time, under a lock on fieldSepLock.
	 */
	private static String fieldSep = new String("");
	private static String fieldSepLock = new String("x");
	private boolean isSSL = false;
	/**
	 * Upper bound on the rows getSortedDDList writes per call; 5 unless the ddrowcount parameter
	 * parses as an integer.
	 */
	private double ddCount = 5;
	/**
	 * Grows on each getSortedDDList call and is only emptied by freeTest.
	 */
	public  ArrayList ddTempDisktableList = new ArrayList();
	/**
	 * Maps "thread_id:statement_id" to the 13-value row kept in the last computeMeasures call; it
	 * decides which rows survive the next call.
	 */
	private Hashtable prevQueryDurationHash = new Hashtable();
	
	private String trustCertificate="";
	private String trustCertificatePassword="";
	private String verifyCA="";
	private boolean isVerifyCA = false;
	private String keyCertificate="";
	private String keyCertificatePassword="";
	private String allowPublicKey = null;
	private boolean isAllowPublicKey=false;
	
	public MySQLTemTabStTest(final String[] args) {
		super(args);
		setMeasureCount(measureCount);
		dbName = getValueForParam("db");
		userName = getValueForParam("userName");
		password = getValueForParam("password");
		String ssl = getValueForParam("ssl");
		String ddrowcount = getValueForParam("ddrowcount");

		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		allowPublicKey = getValueForParam("allow_public_key");

		// "true", "y" and "yes" are accepted in any case after trimming; any other value or a
		// missing one means false. The ssl and verify_ca parameters follow the same rule.
		if(allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))) {
			isAllowPublicKey = true;
		}else {
			isAllowPublicKey = false;
		}

		// A missing value or the words NULL or none (any case) become an empty string, so an empty
		// database name yields a URL ending in "/" before the query.
		if (dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none"))
			dbName = "";
		if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none"))
			userName = "";
		if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none"))
			password = "";

		if (ssl != null && (ssl.trim().equalsIgnoreCase("true") || ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes"))) {
			isSSL = true;
		}
		// A non-numeric value such as "abc" prints the trace and leaves ddCount at 5; "none" keeps
		// the default without parsing.
		if(ddrowcount != null && !ddrowcount.equalsIgnoreCase("none")) {
			try {
				ddCount = Integer.parseInt(ddrowcount);
			}catch(NumberFormatException e) {
				ddCount = 5;
				e.printStackTrace();
			}
		}
		
		// The stored password goes through EgCrypt.decrypt before it is placed in the connection
		// Properties.
		password = com.eg.EgCrypt.decrypt(password);
		props = new Properties();
		props.setProperty("user", userName);
		props.setProperty("password",password);
		if (verifyCA != null && ((verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes")) )) {
			isVerifyCA = true;
		}
		System.out.println(" isSSL ::" + isSSL);
		// Every branch ends its URL with a "?" query, so the allowPublicKeyRetrieval flag below
		// can always be joined with "&".
		if(isSSL) {
			System.out.println(" isVerifyCA ::" + isVerifyCA);
			if(isVerifyCA) {
				mysqlURL = "jdbc:mysql://" + 
						targetHost   + ":" +
						portNo   + "/" +
						dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
				
			}else {
				mysqlURL = "jdbc:mysql://" + 
						targetHost   + ":" +
						portNo   + "/" +
						dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
			}
	
					
		}else{
			mysqlURL = "jdbc:mysql://" + 
					targetHost   + ":" +
					portNo   + "/" +
					dbName+"?useSSL=false"+"&serverTimezone=UTC";
		}
		if (isAllowPublicKey) {
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=true";
		} else {
			mysqlURL = mysqlURL + "&allowPublicKeyRetrieval=false";
		}
		// Key store paths are only set up when both SSL and CA checking are on; without CA
		// checking the URL turns certificate checks off and no store is given.
		if(isSSL && isVerifyCA) {
			String osname = (System.getProperty("os.name")).toLowerCase();
			// The OS name is lower-cased first, so "Windows 10" matches "win"; an OS matching none
			// of these substrings leaves both paths at their initial empty value.
			if(osname.indexOf("win") > -1) {    	       
				trustCertificate = EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\cacerts";
    	       keyCertificate = EgInstallInfo.getInstallDir()+"\\jre\\lib\\security\\keystore";
			}else if (osname.indexOf("nix") > -1 || osname.indexOf("nux") > -1 || osname.indexOf("aix") > -1) {
				trustCertificate = EgInstallInfo.getInstallDir()+"/jre/lib/security/cacerts";
    	       keyCertificate = EgInstallInfo.getInstallDir()+"/jre/lib/security/keystore";
			}

			if(trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL") ){
				trustCertificate = "";
				logToErrorFile("Error : ",
						entity + "trustCertificate key file is null or empty.",
						"targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			if(trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")){
				trustCertificatePassword = "";
				logToErrorFile("Error : ",
						entity + "trustCertificatePassword is null or empty.",
						"targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
			}
			if(keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")){
				keyCertificate = "";
			}
			if(keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")){
				keyCertificatePassword = "";
			}

			trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
			props.setProperty("trustCertificateKeyStoreUrl", "file:"+trustCertificate);
			props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);

			// A client key store is added only when its password is not blank after trimming; the
			// trust store is set whenever this block runs.
			if(keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null ) {
				keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
				props.setProperty("clientCertificateKeyStoreUrl", "file:"+keyCertificate);			//key file path
				props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);		//key store password
			}

		}
		// Double-checked: the outer test skips the lock once the separator is loaded, and the
		// inner test stops a second thread from loading it again.
		if(fieldSep.length() == 0) {
			synchronized(fieldSepLock) {
				if(fieldSep.length() == 0) {
					fieldSep = new EgTesterInfo("agent").getDDSeparator1();
				}
			}
		}
		System.out.println(entity + " measureCount ::" + measureCount + " targetHost :" + targetHost + " reportingName :" + reportingName + " portNo :" + portNo);
		needAgentlessDD=true;
	}

	/**
	 * Steps in order: connect, query, build rows, close, swap the previous-run table, report
	 * measures, then pass the kept rows to getSortedDDList. A failed connection or statement logs
	 * or prints and returns before any measure is added.
	 */
	public void computeMeasures(final Hashtable measureTable) {

		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try {

			try {
				Class.forName("com.mysql.cj.jdbc.Driver");
				conn = DriverManager.getConnection(mysqlURL,props);
			} catch (Exception sqle) {
				sqle.printStackTrace();
			}
			// DriverManager errors are only printed above, so a null connection is the sign that
			// connecting failed.
			if(conn == null) {
				logToErrorFile("Error : ",
						entity  ,
						"  Connection is null  targetHost : :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
				return;
			}
			try {
				stmt = conn.createStatement();
			}catch (Exception e) {
				e.printStackTrace();
			    closeConn(conn);
				return;
			}


			// Only statements with a schema, text and at least one on-disk temporary table are
			// returned, largest created_tmp_disk_tables first.
			String selectQry="select thread_id,statement_id,current_schema," + 
					"timer_wait,lock_time,rows_sent,rows_examined,created_tmp_disk_tables," + 
					"created_tmp_tables,no_index_used,select_scan,sort_scan," + 
					"sql_text  from  performance_schema.events_statements_current " + 
					"where current_schema is not null and sql_text is not null and created_tmp_disk_tables > 0 " + 
					"order by created_tmp_disk_tables desc";
			
			System.out.println(entity + " selectQry ::" + selectQry + " targetHost :" + targetHost + " reportingName :" + reportingName + " portNo :" + portNo);
			String thrId="";   	
			String stmtId="";
			String cur_schema="";
			double timer_wait=0;
			double lock_time=0;
			double rows_sent=0;
			double rows_examined=0;
			double tmp_disk_tables=0;
			double tmp_tables=0;                            	
			double no_index_used=0;
			double select_scan=0;
			double sort_scan=0;
			String sql_text="";
			double maxDiskTmpTabCount=0;
			double firstMatchedTabCount=0;
			int isFirst=1;
			String maxSQL="";
			ArrayList ddMaxDiskTmpTabList = new ArrayList();
			Hashtable currentQueryDurationHash = new Hashtable();
			rs = stmt.executeQuery(selectQry);
			while (rs.next()) {
				thrId = rs.getString(1);                    		
				stmtId  = rs.getString(2);
				cur_schema = rs.getString(3);
				timer_wait=rs.getDouble(4);
				lock_time=rs.getDouble(5);
				rows_sent=rs.getDouble(6);
				rows_examined=rs.getDouble(7);
				tmp_disk_tables=rs.getDouble(8);
				tmp_tables=rs.getDouble(9);                            			
				no_index_used=rs.getDouble(10);
				select_scan=rs.getDouble(11);
				sort_scan=rs.getDouble(12);
				sql_text=rs.getString(13);
				
				// performance_schema timers count picoseconds; multiplying by 1e-12 gives seconds,
				// so 2,500,000,000,000 becomes 2.5.
				timer_wait=timer_wait * 1e-12;
				lock_time=lock_time * 1e-12;
				// Null or blank text becomes "-", which the next check uses to drop rows with no
				// thread or statement id.
				thrId=getValue(thrId);                    		
				stmtId=getValue(stmtId);
				cur_schema=getValue(cur_schema);
				sql_text=getValue(sql_text);

				if("-".equalsIgnoreCase(thrId) || "-".equalsIgnoreCase(stmtId)) {
					continue;
				}
				String queryKey = thrId+":"+stmtId;
				
				// Rows arrive in descending order, so the first row kept holds the largest
				// created_tmp_disk_tables value of this call.
				if(isFirst == 1) {
					isFirst=0;
					firstMatchedTabCount=tmp_disk_tables;
				}
				
				// A running sum, not a maximum: disk tables of 3, 2 and 1 give 6. It counts every
				// row with ids, including ones the duration check below drops.
				maxDiskTmpTabCount=maxDiskTmpTabCount+tmp_disk_tables;
				
				ArrayList alist = new ArrayList();
				alist.add(thrId);
				alist.add(stmtId);
				alist.add(cur_schema);
				alist.add(new Double(timer_wait));
				alist.add(new Double(lock_time));
				alist.add(new Double(rows_sent));
				alist.add(new Double(rows_examined));
				alist.add(new Double(tmp_disk_tables));
				alist.add(new Double(tmp_tables));
				alist.add(new Double(no_index_used));
				alist.add(new Double(select_scan));				
				alist.add(new Double(sort_scan));
				alist.add(sql_text);	
				
				// a statement seen in the previous run is kept only if its duration has grown
				if(prevQueryDurationHash != null && prevQueryDurationHash.containsKey(queryKey)) {
					// Element 3 holds timer_wait in seconds. Example: 1.2 s in the last call and
					// 1.5 s now gives 0.3 and the row is kept; 1.2 s again gives 0 and the row is
					// dropped, so it is absent from the next call's table too and counts as new
					// then.
					ArrayList dalist = (ArrayList)prevQueryDurationHash.get(queryKey);
					
					if(dalist != null && dalist.size() > 0) {
						double dbprevDuration = getDoubleVal((Double)dalist.get(3));
						double diffrence= timer_wait- dbprevDuration ;
						if(diffrence > 0) {  
							alist.set(3, new Double(timer_wait));
							currentQueryDurationHash.put(queryKey,alist);  
						}                                                     
					}
				}else {currentQueryDurationHash.put(queryKey,alist); }
			}

			closeConn(conn);
			closeST(stmt);
			closeRS(rs);
			
			// Only this call's kept rows become the reference for the next call; keys not seen now
			// are forgotten.
			prevQueryDurationHash = (Hashtable)currentQueryDurationHash.clone();
			// Measure order is fixed: the summed disk table count first, then the count from the
			// first matched row.
			ArrayList list = new ArrayList();
			list.add(new Double(maxDiskTmpTabCount));
			list.add(new Double(firstMatchedTabCount));
			
			addNewMeasure(list);
			System.out.println(entity + " measureList ::" + list + " targetHost :" + targetHost + " reportingName :" + reportingName + " portNo :" + portNo);
			System.out.println(entity + " currentMetricsHash ::" + currentQueryDurationHash + " targetHost :" + targetHost + " reportingName :" + reportingName + " portNo :" + portNo);
			// Nothing is sorted or written when no row was kept, so ddTempDisktableList is left as
			// it was.
			if(currentQueryDurationHash != null && currentQueryDurationHash.size() > 0) {
				ArrayList ddConsolidatedList = new ArrayList();
				
				Enumeration e = currentQueryDurationHash.keys();
				while (e.hasMoreElements()) {
					String key = (String)e.nextElement();
					ArrayList metricsList = (ArrayList)currentQueryDurationHash.get(key);
					System.out.println(entity + " metricsList ::" + metricsList + " targetHost :" + targetHost + " reportingName :" + reportingName);
					if(metricsList != null && metricsList.size() != 0) {
						ddConsolidatedList.add(metricsList);
					}
				}
				System.out.println(entity + " ddConsolidatedList ::" + ddConsolidatedList + " targetHost :" + targetHost + " reportingName :" + reportingName);
				getSortedDDList(ddConsolidatedList);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			logToErrorFile("Error : ",
					entity +
					" Exception occured in " +
					" computeMeasures() " + "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo,
					e.toString());
		} finally{
			closeConn(conn);
			closeST(stmt);
			closeRS(rs);
		}
	}

	/**
	 * Sorts the kept rows and turns each one with a positive disk table count into a single line
	 * of its 13 values joined by fieldSep, stopping at ddCount lines per call.
	 */
	private void getSortedDDList(ArrayList ddtemptablist) {
		ArrayList aList = new ArrayList();  	
		if(ddtemptablist != null && ddtemptablist.size() > 0) {	
			
			// The sorter is told each row has 13 columns and orders them descending by column 8,
			// compared as Double.
			EgSorter egSorter = new EgSorter(ddtemptablist, 13);
	        ArrayList sortedList = (ArrayList)egSorter.sort(8, "Double", "desc");
			String thrId="";   	
			String stmtId="";
			String cur_schema="";
			double timer_wait=0;
			double lock_time=0;
			double rows_sent=0;
			double rows_examined=0;
			double tmp_disk_tables=0;
			double tmp_tables=0;                            	
			double no_index_used=0;
			double select_scan=0;
			double sort_scan=0;
			String sql_text="";
			int ddcnt = 0;
	
			for(int i=0;i < sortedList.size();i++) {

				ArrayList list = (ArrayList)sortedList.get(i);
					
				thrId=(String)list.get(0);                    		
				stmtId=(String)list.get(1);
				cur_schema=(String)list.get(2);
				timer_wait=getDoubleVal((Double)list.get(3));
				lock_time=getDoubleVal((Double)list.get(4));
				rows_sent=getDoubleVal((Double)list.get(5));
				rows_examined=getDoubleVal((Double)list.get(6));
				tmp_disk_tables=getDoubleVal((Double)list.get(7));
				tmp_tables=getDoubleVal((Double)list.get(8));                            			
				no_index_used=getDoubleVal((Double)list.get(9));
				select_scan=getDoubleVal((Double)list.get(10));
				sort_scan=getDoubleVal((Double)list.get(11));
				sql_text=(String)list.get(12);
				// Text longer than 2048 characters is cut to its first 2047, so a 3000-character
				// statement becomes 2047 characters.
				if(sql_text != null && sql_text.length() > 2048) {
					sql_text=sql_text.substring(0,(2047));
				}
				if(tmp_disk_tables > 0) {
					ddcnt = ddcnt + 1;
					// ddcnt counts every row with disk tables, but only the first ddCount of them
					// are written; with the default of 5, the sixth and later rows are skipped.
					if(ddcnt <= ddCount) {
					
						String str = thrId+fieldSep+stmtId+fieldSep+cur_schema+fieldSep+timer_wait+
								fieldSep+lock_time+fieldSep+rows_sent+fieldSep+rows_examined+fieldSep+
								tmp_disk_tables+ fieldSep+tmp_tables+fieldSep+no_index_used+fieldSep+
								select_scan+fieldSep+sort_scan+fieldSep+sql_text;        	
						
						ddTempDisktableList.add(str);
					}
				}
			}
			System.out.println(entity + " ddTempDisktableList ::" +ddTempDisktableList+" targetHost :" + targetHost + " reportingName :" + reportingName);
		}
	}

	/**
	 * Trims the value; null or blank input gives "-".
	 */
	public String getValue(final String strVal) {
		final String strRet = (strVal == null || strVal.trim().length() == 0)
				? "-"
						: strVal.trim();
		return strRet;
	}

	/**
	 * Unboxes the value, giving 0.0 for null.
	 */
	private double getDoubleVal(Double timerDbl){
		double d = 0.0;
		if(timerDbl != null) d = timerDbl.doubleValue();
		return d;
	}
	/**
	 * Close errors are swallowed, so cleanup never throws; the same holds for closeST and
	 * closeConn.
	 */
	void closeRS(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
			rs = null;
		} catch (Exception e) {
			rs = null;
		}
	}

	void closeST(Statement stmt) {
		try {
			if (stmt != null)
				stmt.close();
			stmt = null;
		} catch (Exception e) {
			stmt = null;
		}
	}

	void closeConn(Connection con) {
		try {
			if (con != null)
				con.close();
			con = null;
		} catch (Exception e) {
			con = null;
		}
	}
	/**
	 * Starts a new, empty list; computeMeasures does not reset it itself.
	 */
	public void freeTest() {
		ddTempDisktableList = new ArrayList();
	}

	/**
	 * Runs a single collection pass with an empty measure table, using the parameters given on the
	 * command line.
	 */
	public static void main(final String[] args) {
		new MySQLTemTabStTest(args).computeMeasures(new Hashtable());
	}
}
