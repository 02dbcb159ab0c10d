/*
 * Collects per-user MySQL session counts from SHOW FULL PROCESSLIST and reports them as measures.
 * The constructor reads the test parameters once and fixes the JDBC URL and connection Properties
 * that every later computeMeasures call reuses. Each run classifies each process row as active,
 * idle or inactive and accumulates four values per user plus a Summary row. Row details are also
 * appended to the public activeHash, idleHash and inactiveHash; these keep growing across runs
 * until freeTest replaces them.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Set;

public class MySqlUsrProcessTest extends GenericTest {

/**
 * Connection settings below are normalised in the constructor so that "NULL" or "none" (any case)
 * becomes an empty string.
 */
private String dbName="";
private String userName="";
private String password="";
private String debugFlag="";
private String mysqlURL="";
/**
 * Idle threshold in seconds, kept as text and as the parsed int used to split non-Query rows.
 */
private String idleTime="0";
private int idleInt=0;
private boolean debug = false;
private Properties props = null;
private ArrayList measureList=null;
/**
 * Shared by all instances and filled once per JVM from the agent's separator setting; it joins the
 * fields of each detail row.
 */
private static  String fieldSep= new String("");
/**
 * Lock object guarding the one-time initialisation of fieldSep.
 */
private static String sync0 = new String("x") ;
private Hashtable measureHash=null;
/**
 * Maps a user to the list of joined row strings for that user's sessions whose command is Query.
 */
public Hashtable activeHash = new Hashtable();
/**
 * Rows for users whose command is not Query and whose time is at or above idleInt.
 */
public Hashtable idleHash = new Hashtable();
/**
 * Rows for users whose command is not Query and whose time is below idleInt.
 */
public Hashtable inactiveHash = new Hashtable();

private boolean isSSL=false;
private String trustCertificate = "";
private String trustCertificatePassword = "";
private String verifyCA = "";
private boolean isVerifyCA = false;
private String keyCertificate = "";
private String keyCertificatePassword = "";
private String allowPublicKey=null;
private boolean isAllowPublicKey=false;

public MySqlUsrProcessTest(String[] args){
	super(args);
	// Each descriptor reports four values, in the order total, active, idle, inactive.
	setMeasureCount(4);
	props=new Properties();
	dbName = getValueForParam("db");
	userName = getValueForParam("userName");
	password = getValueForParam("password");
	idleTime = getValueForParam("idletime");
	debugFlag = getValueForParam("debug");

	//MySql SSL - str.

	String sslTemp = getValueForParam("ssl");
	verifyCA = getValueForParam("verify_ca");
	trustCertificatePassword = getValueForParam("truststore_password");
	keyCertificatePassword = getValueForParam("keystore_password");

	allowPublicKey=getValueForParam("allow_public_key");

	// Accepts "true", "y" or "yes", trimmed and in any case; any other value, or none, leaves
	// public key retrieval off.
	if(allowPublicKey!=null && (allowPublicKey.trim().equalsIgnoreCase("true")||allowPublicKey.trim().equalsIgnoreCase("y")||allowPublicKey.trim().equalsIgnoreCase("yes"))) { isAllowPublicKey=true; } else { isAllowPublicKey = false; }
	if(sslTemp!=null && (sslTemp.trim().equalsIgnoreCase("true")||sslTemp.trim().equalsIgnoreCase("y")||sslTemp.trim().equalsIgnoreCase("yes"))) {
	isSSL = true;
} 
//MySql SSL - end.

	if(dbName==null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none")) {
		dbName = "";
	}

	if(userName==null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
		userName = "";
	}

	if(password==null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
		password = "";
	}

	if(idleTime==null || idleTime.equalsIgnoreCase("NULL") || idleTime.equalsIgnoreCase("none")) {
		idleTime = "0";
	}
	// Throws NumberFormatException when idletime is not an integer, so the test cannot be built.
	idleInt= Integer.parseInt(idleTime);

	if ( verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true")||verifyCA.trim().equalsIgnoreCase("y")||verifyCA.trim().equalsIgnoreCase("yes"))) {
		isVerifyCA = true;
	}

	// With ssl and verify_ca set, the server certificate is verified; ssl alone still requires SSL
	// without verifying it. Without ssl the URL turns SSL off.
	if (isSSL ){
		if (isVerifyCA) {
			mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/"+dbName+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
		} else {
			mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/"+dbName+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
		}
	} else {
		mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/"+dbName+"?useSSL=false&serverTimezone=UTC";
	}
        
	// Each URL above already has a query string, so this flag is appended with "&".
	if(isAllowPublicKey){
	    mysqlURL=mysqlURL+"&allowPublicKeyRetrieval=true";
	} else {
	    mysqlURL=mysqlURL+"&allowPublicKeyRetrieval=false";
	}

	if(debugFlag ==null){
		debug=false;
	}else  if (debugFlag !=null && (debugFlag.equalsIgnoreCase("true") || debugFlag.equalsIgnoreCase("yes"))) {
		debug=true;
	}else{
		debug=false;
	}
	// The password is decrypted after the "none"/"NULL" normalisation, so an empty string is what
	// gets decrypted when no password is configured.
	password = com.eg.EgCrypt.decrypt(password);
	props.setProperty("user", userName);
	props.setProperty("password", password);

	// Keystore properties are set only when both ssl and verify_ca are on. The keystores are taken
	// from the install directory's jre/lib/security, with the path separator chosen by OS name. On
	// any other OS both paths stay empty.
	if (isSSL && isVerifyCA) {
		String osName = System.getProperty("os.name").toLowerCase();
		if(osName.indexOf("win")>-1){
			trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts"; 
			keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore"; 
		} else if (osName.indexOf("nix")>-1 || osName.indexOf("nux")>-1 || osName.indexOf("aix")>-1) { 
			trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts"; 
			keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore"; 
		} 

		if ( trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL") ) {                                                                      
			trustCertificate = ""; 
			logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		}

		if ( trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL") ) { 
			trustCertificatePassword = ""; 
			logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		}

		if ( keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL") ) {                                                                      
			keyCertificate = ""; 
		}

		if ( keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL") ) {                                                                      
			keyCertificatePassword = ""; 
		}

		trustCertificatePassword = com.eg.EgCrypt.decrypt(trustCertificatePassword);
		props.setProperty("trustCertificateKeyStoreUrl", "file:"+trustCertificate);
		props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);


		// A client keystore is configured only when a non-blank keystore password is given;
		// otherwise the connection presents no client certificate.
		if ( keyCertificatePassword != null && keyCertificatePassword.trim().length() >0 && keyCertificate !=null) {
			keyCertificatePassword = com.eg.EgCrypt.decrypt(keyCertificatePassword);
			props.setProperty("clientCertificateKeyStoreUrl", "file:"+keyCertificate);
			props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
		}
	}
	// Checks the separator again inside the lock so concurrent constructors fetch it from
	// EgTesterInfo only once.
	if(fieldSep.length( )==0) {
		synchronized(sync0){
			if(fieldSep.length( )==0) {
				fieldSep = new EgTesterInfo("agent").getDDSeparator1();
			}
		}
	}
	needAgentlessDD=true;
}// constructor

/**
 * Each process row bumps exactly one of the three per-row counters, because the counters are reset
 * to zero at the end of every iteration. For example, with idletime 60, a Query row counts as
 * active whatever its time, a Sleep row with time 90 counts as idle, and one with time 30 counts
 * as inactive. With the default idletime 0, every non-Query row with a non-negative time is idle.
 */
public void computeMeasures(Hashtable measureTable) {
	Connection dbConn=null;
	Statement stmt=null;
	ResultSet rs=null;	
	measureHash=new Hashtable();

	int usrQryCnt=0;
	int usrIdlCnt=0;
	int usrInactCnt=0;	
	int usrTotCnt=0;

	double sUsrQryCnt=0;
	double sUsrIdlCnt=0;
	double sUsrInactCnt=0;	
	double sUsrTotCnt=0;

	String query="SHOW FULL PROCESSLIST";

	String driver="com.mysql.cj.jdbc.Driver";


	try{
		// Loads the MySQL Connector/J driver class before asking DriverManager for a connection.
		Class.forName(driver);
		try {
			// A failed connection is only printed here; dbConn stays null and the error is logged
			// below.
			dbConn = DriverManager.getConnection(mysqlURL, props);
		} catch (Exception ex) { 
			ex.printStackTrace(); 
		}

		if (dbConn==null) {
			logToErrorFile(entity, "Connection is null for::", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
		}
		String id="";
		String user="";  
		String host="";
		String db="";
		String command="";
		String time="";
		String state="";
		String info="";
		String buffer="";

		stmt = dbConn.createStatement();

		rs =stmt.executeQuery(query);

		while (rs.next()) {	

			id = rs.getString(1);	
			user = rs.getString(2);    
			host = rs.getString(3);    
			db = rs.getString(4);    
			command = rs.getString(5);    
			time = rs.getString(6); 
			state = rs.getString(7);
			info = rs.getString(8);

			// Null, empty, "null" or "NaN" column values become "-", except time, which becomes
			// "0" so the parse below succeeds.
			if( id==null || id.equalsIgnoreCase("null") || id.equalsIgnoreCase("") || id.equalsIgnoreCase("NaN") || id.length()==0) 
			{ id="-";	}
			if( user==null || user.equalsIgnoreCase("null") || user.equalsIgnoreCase("") || user.equalsIgnoreCase("NaN") || user.length()==0) 
			{ user="-";	}
			if( host==null || host.equalsIgnoreCase("null") || host.equalsIgnoreCase("") || host.equalsIgnoreCase("NaN") || host.length()==0) 
			{ host="-";	}	
			if( db==null || db.equalsIgnoreCase("null") || db.equalsIgnoreCase("") || db.equalsIgnoreCase("NaN") || db.length()==0) 
			{ db="-";	}
			if( command==null || command.equalsIgnoreCase("null") || command.equalsIgnoreCase("") || command.equalsIgnoreCase("NaN") || command.length()==0) 
			{ command="-";	}
			if( time==null || time.equalsIgnoreCase("null") || time.equalsIgnoreCase("") || time.equalsIgnoreCase("NaN") || time.length()==0) 
			{ time="0";	}
			if( state==null || state.equalsIgnoreCase("null") || state.equalsIgnoreCase("") || state.equalsIgnoreCase("NaN") || state.length()==0) 
			{ state="-";	}
			if( info==null || info.equalsIgnoreCase("null") || info.equalsIgnoreCase("") || info.equalsIgnoreCase("NaN") || info.length()==0) 
			{ info="-";	}


			// Detail row holds id, user, host, db, time, state and info joined by fieldSep.
			buffer =id+fieldSep+user+fieldSep+host+fieldSep+db+fieldSep+time+fieldSep+state+fieldSep+info;

			// A time that is not an integer after normalisation throws and ends the run through
			// the outer catch.
			int qryTime=Integer.parseInt(time);
			if( command.equalsIgnoreCase("Query")){
				if(activeHash.containsKey(user)){				
					ArrayList actTmpList = (ArrayList)activeHash.get(user);
					actTmpList.add(buffer);
					activeHash.put(user, actTmpList);				
				}else {				
					ArrayList aList= new ArrayList();			
					aList.add(buffer);				
					activeHash.put(user, aList);
				}		
			}
			if(qryTime>=idleInt && !command.equalsIgnoreCase("Query")){
				if(idleHash.containsKey(user)){				
					ArrayList idlTmpList = (ArrayList)idleHash.get(user);
					idlTmpList.add(buffer);
					idleHash.put(user, idlTmpList);				
				}else {				
					ArrayList idlArrList= new ArrayList();			
					idlArrList.add(buffer);				
					idleHash.put(user, idlArrList);
				}			
			}
			if(!command.equalsIgnoreCase("Query") && qryTime< idleInt){		
				if(inactiveHash.containsKey(user)){				
					ArrayList iavTmpList = (ArrayList)inactiveHash.get(user);
					iavTmpList.add(buffer);
					inactiveHash.put(user, iavTmpList);				
				}else {				
					ArrayList iavArrList= new ArrayList();			
					iavArrList.add(buffer);				
					inactiveHash.put(user, iavArrList);
				}
			}

			// A user seen earlier in this run has the per-row counts added to the values already
			// stored for that user. Each list is rebuilt rather than changed in place, but the
			// order total, active, idle, inactive is kept.
			if(measureHash.containsKey(user)){	

				if( command.equalsIgnoreCase("Query")){
					usrQryCnt++;			
				} 
				if(qryTime >= idleInt && !command.equalsIgnoreCase("Query")){
					usrIdlCnt++;
				}	
				if(!command.equalsIgnoreCase("Query") && qryTime< idleInt){		
					usrInactCnt++;
				}

				usrTotCnt=usrQryCnt+usrIdlCnt+usrInactCnt;

				// Summary totals grow by one per row, so sUsrTotCnt ends equal to the number of
				// rows read.
				sUsrQryCnt=sUsrQryCnt+usrQryCnt;
				sUsrIdlCnt=sUsrIdlCnt+usrIdlCnt;
				sUsrInactCnt=sUsrInactCnt+usrInactCnt; 
				sUsrTotCnt=sUsrTotCnt+usrTotCnt;

				ArrayList measureList=new ArrayList();							

				ArrayList usrTmpList = (ArrayList)measureHash.get(user);
				double totVal=((Double)usrTmpList.get( 0)).doubleValue();			
				double qryVal=((Double)usrTmpList.get( 1)).doubleValue();
				double idlVal=((Double)usrTmpList.get( 2)).doubleValue();
				double iavtVal=((Double)usrTmpList.get( 3)).doubleValue();

				totVal=totVal+usrTotCnt;
				qryVal=qryVal+usrQryCnt;
				idlVal=idlVal+usrIdlCnt;
				iavtVal=iavtVal+usrInactCnt;

				measureList.add(new Double(totVal));
				measureList.add(new Double(qryVal));
				measureList.add(new Double(idlVal));			
				measureList.add(new Double(iavtVal));

				measureHash.put(user, measureList);				

			} 
			else {					
				if( command.equalsIgnoreCase("Query")){
					usrQryCnt++;			
				} 
				if(qryTime >= idleInt && !command.equalsIgnoreCase("Query")){
					usrIdlCnt++;
				}	
				if(!command.equalsIgnoreCase("Query") && qryTime< idleInt){		
					usrInactCnt++;
				}

				usrTotCnt=usrQryCnt+usrIdlCnt+usrInactCnt;

				sUsrQryCnt=sUsrQryCnt+usrQryCnt;
				sUsrIdlCnt=sUsrIdlCnt+usrIdlCnt;
				sUsrInactCnt=sUsrInactCnt+usrInactCnt; 
				sUsrTotCnt=sUsrTotCnt+usrTotCnt;

				double userDbCnt =  (usrQryCnt+usrIdlCnt+usrInactCnt);

				ArrayList measureList=new ArrayList();

				measureList.add(new Double(userDbCnt));				
				measureList.add(new Double(usrQryCnt));
				measureList.add(new Double(usrIdlCnt));			
				measureList.add(new Double(usrInactCnt));


				measureHash.put(user, measureList);

			}// else

			usrQryCnt=0;usrIdlCnt=0;usrInactCnt=0;	 usrTotCnt=0;				

		}//while

		// Resources are closed here on success, and again in finally for when an exception
		// escapes; JDBC close on an already closed object has no effect.
		closeRS(rs);
		closeST(stmt);
		closeConn(dbConn);

		if(measureHash!=null && measureHash.size( ) > 0) {
			for(String key : (Set<String>)measureHash.keySet( )) {
				ArrayList measureList = (ArrayList)measureHash.get(key);		
				if(debug) System.out.println("[MySqlUsrProcessTest]====> info====>"+key+"=====>measureList====>"+measureList);
				addNewMeasure(key, measureList);
			}// for


		}

		// The Summary row is reported even when the process list returns no rows, with all four
		// values zero.
		ArrayList measureListSummary = new ArrayList();

		measureListSummary.add(new Double(sUsrTotCnt));
		measureListSummary.add(new Double(sUsrQryCnt));
		measureListSummary.add(new Double(sUsrIdlCnt));			
		measureListSummary.add(new Double(sUsrInactCnt));
		addNewMeasure("Summary", measureListSummary);		


	}//try 
	catch ( Exception ex ) {
		logToErrorFile(entity, "Exception occuerd in targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo, ex.toString());
		ex.printStackTrace();	
	}finally{
		try{
			closeRS(rs);
			closeST(stmt);
			closeConn(dbConn);
		}catch(Exception exp){exp.printStackTrace();}
	}

}// compute measures
/**
 * Replaces the detail hashes with empty ones; computeMeasures never clears them itself.
 */
public void freeTest() {		

	activeHash = new Hashtable();
	idleHash = new Hashtable();
	inactiveHash = new Hashtable();

}// freeTest 
/**
 * Close failures are swallowed, so cleanup never raises; setting the parameter to null has no
 * effect outside the method.
 */
void closeRS(ResultSet rs){
	try{
		if (rs != null) rs.close( );
		rs=null;
	}catch(Exception e){rs=null;}
}

void closeST(Statement stmt){
	try{
		if (stmt != null) stmt.close( );
		stmt=null;
	}catch(Exception e){stmt=null;}
}

void closeConn(Connection dbConn){
	try{
		if (dbConn != null) dbConn.close( );
		dbConn=null;
	}catch(Exception e){dbConn=null;}
}

/**
 * Runs the test once a second until any exception, including an interrupted sleep, ends the loop.
 */
public static void main(String[] args ) {
	MySqlUsrProcessTest mysql = new MySqlUsrProcessTest(args);
	try {		
		while(true) {	
			Hashtable tempHash = new Hashtable();			
			mysql.computeMeasures(tempHash);
			Thread.sleep(1000l);
		}
	} catch(Exception e) {
		return;
	}
}

}// class
