/*
 * Probes a MySQL server over JDBC and reports timing and availability figures. The constructor
 * reads the test parameters once and builds the connection URL and properties, including SSL and
 * keystore settings. Each computeMeasures call then resets the figures, connects, times the
 * connection, runs "show status", counts its rows and passes the resulting list to addNewMeasure.
 * The value -5 marks a figure that could not be measured. Stack traces are appended to errorList
 * across runs until freeTest replaces it.
 */
import com.eg.EgInstallInfo;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

import com.eg.EgCrypt;

public class MySqlTest extends GenericTest {
	
	private String st_db = null;
	
	private String st_userName = null;
	
	private String st_password = null;
	
	private double d_availability = -5;
	
	private double d_connectionTime = -5;
	
	private double d_queryTime = -5;
	
	private double d_responseTime = -5;
	
	private double d_connAvailable = -5;
	
	private double d_queryAvailability = -5;
	private int d_noOfrecords = -5;
	public ArrayList errorList = new ArrayList();
	private boolean isSSL = false;
	private String trustCertificate = "";
	private String trustCertificatePassword = "";
	private String verifyCA = "";
	private boolean isVerifyCA = false;
	private String keyCertificate = "";
	private String keyCertificatePassword = "";
	private Properties props = new Properties();
	private String mysqlURL = "";
	private String allowPublicKey = null;
	private boolean isAllowPublicKey = false;

	/**
	 * Runs once per test instance, so any change to the parameters only takes effect in a new
	 * instance.
	 */
	public MySqlTest(String[] args) {
		super(args);
		setMeasureCount(measureCount);
		st_db = getValueForParam("db");
		st_userName = getValueForParam("userName");
		st_password = getValueForParam("password");
		String ssl = getValueForParam("ssl");
		verifyCA = getValueForParam("verify_ca");
		trustCertificatePassword = getValueForParam("truststore_password");
		keyCertificatePassword = getValueForParam("keystore_password");
		allowPublicKey = getValueForParam("allow_public_key");
		
		// Only "true", "y" or "yes" (case-insensitive, trimmed) turn the flag on; null or any
		// other text leaves it false. The ssl and verify_ca flags below follow the same rule.
		if((allowPublicKey != null) && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))){
			isAllowPublicKey = true;
		}else{
			isAllowPublicKey = false;
		}
				
		if((ssl != null) && (ssl.trim().equalsIgnoreCase("true") || ssl.trim().equalsIgnoreCase("y") || ssl.trim().equalsIgnoreCase("yes"))){
			isSSL = true;
		}
		needAgentlessDD = true;
		if((verifyCA != null) && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes"))){
			isVerifyCA = true;
		}
		System.out.println(" isSSL ::"+isSSL);
		// verify_ca only matters when SSL is on; without SSL the URL explicitly disables it.
		if(isSSL){
			System.out.println(" isVerifyCA ::"+isVerifyCA);
			if(isVerifyCA)
				mysqlURL = "jdbc:mysql://" + targetHost + ":"+portNo+"/" + st_db+"?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
			else
				mysqlURL = "jdbc:mysql://" + targetHost + ":"+portNo+"/" + st_db+"?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
		}else{
			mysqlURL = "jdbc:mysql://" + targetHost + ":"+portNo+"/" + st_db+"?useSSL=false&serverTimezone=UTC";
		}

	
		// Each URL built above already has a query part after '?', so this option can always be
		// appended with '&'.
		if(isAllowPublicKey)
			mysqlURL += "&allowPublicKeyRetrieval=true";
		else
			mysqlURL += "&allowPublicKeyRetrieval=false";
	
		st_password = EgCrypt.decrypt(st_password);
		
	
		props.setProperty("user", st_userName);
		props.setProperty("password", st_password);
		// The keystore paths under the install directory are chosen from the OS name. For an OS
		// that matches neither branch, both stay empty strings. The checks below turn null, "none"
		// or "NULL" (any case) into an empty string, and only the trust store items are logged.
		if(isSSL && isVerifyCA) {
			String OS = System.getProperty("os.name").toLowerCase();
			if (OS.indexOf("win") > -1) {
				trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
			}
			else if(OS.indexOf("nix") > -1 || OS.indexOf("nux") > -1 || OS.indexOf("aix") > -1) {
				trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
				keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
			}
			if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL")) {
				trustCertificate = "";
				logToErrorFile("Error : " ,entity +"trustCertificate key file is null or empty." ,"targetHost :"+targetHost+" reportingName :"+reportingName	+" Port :"+portNo);
			}
			if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")) {
				trustCertificatePassword = "";
				logToErrorFile("Error : " ,entity +"trustCertificatePassword is null or empty." ,"targetHost :"+targetHost+" reportingName :"+reportingName	+" Port :"+portNo);
			}
			if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
				keyCertificate = "";
			}
			if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")) {
				keyCertificatePassword = "";
			}
			
			
			trustCertificatePassword = EgCrypt.decrypt(trustCertificatePassword);
			props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
			props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
			
			// The client keystore is added only when its password is non-blank after trimming.
			// keyCertificate cannot be null here, so the inner check always passes.
			if ((keyCertificatePassword != null) && (keyCertificatePassword.trim().length() > 0)) {
				if (keyCertificate != null) {
					keyCertificatePassword = EgCrypt.decrypt(keyCertificatePassword);
					props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
					props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
				}
			} 
			
			
		}
		
	
	}

	/**
	 * Connection time, query time and response time are in seconds. For example, with the connect
	 * starting at 1000 ms and ending at 1250 ms, and the query ending at 1400 ms, the connection
	 * time is 0.25 and the response time is (1400-1000)/1000 = 0.4, which covers both steps.
	 */
	public void computeMeasures(Hashtable measureTable){
		initialize();
		Connection connection = null;
		
		long startVal = 0L;
		Statement statement = null;
	    ResultSet resultset = null;
		boolean status = true;
		try{
			// If the driver class is missing, the outer catch sets status to false, so the query
			// step is skipped.
			Class.forName("com.mysql.cj.jdbc.Driver");
			try	{
				startVal = System.currentTimeMillis();
				connection = DriverManager.getConnection(mysqlURL,this.props);
			} catch(Exception e) {
				d_connAvailable = 0.0D;
	            d_connectionTime = -5;
	            status = false;
				String exception = EgInstallInfo.getStackTraceAsString(e).toString();
				errorList.add(exception);
			}
			if(connection != null){
				d_connAvailable = 100.0D;
				d_connectionTime = (System.currentTimeMillis() - startVal) / 1000.0D;
			}else{
				d_connAvailable = 0;
				d_connectionTime = -5;
			}
		}catch (Exception e) {
			e.printStackTrace();
			status = false;
			String exception = EgInstallInfo.getStackTraceAsString(e).toString();
			errorList.add(exception);
			try {
				if(connection != null)
					connection.close();
			}catch(Exception exe){
				exe.printStackTrace();
			}
		}
		boolean queryStatus = false;
	    long queryStart = 0L;
	    // status is false when loading the driver or connecting threw; the query figures then keep
	    // their -5 from initialize.
	    if(status){
	    	queryStatus = true;
	    	queryStart = System.currentTimeMillis();
	    	try{
	    		statement = connection.createStatement();
	    		if (statement != null)
	    			resultset = statement.executeQuery("show status");
	    		try{
	    			// The count restarts at 0 so a failed iteration reports 0 rather than a
	    			// partial count. If no result set was obtained, next() throws and the count
	    			// stays 0.
	    			this.d_noOfrecords = 0;
	    			while (resultset.next())
	    				this.d_noOfrecords += 1;
	    		}catch(Exception e){
	    			this.d_noOfrecords = 0;
	    		} 
	    	}catch (Exception e){
	    		e.printStackTrace();
	    		queryStatus = false;
	    		try{
	          		if (resultset != null)
	          			resultset.close();
	        	} catch (Exception e1){
	        	}
	    		try{
	          		if (statement != null)
	          			statement.close();
	        	}catch (Exception e1){
	        	}
	        }   
	    	long queryEnd = System.currentTimeMillis();
	    	if(queryStatus){
	    		d_queryAvailability = 100.0D;
	    		d_queryTime = (queryEnd - queryStart)/1000.0D;
	    		
	    		// Inside this branch query availability is always 100, so overall availability
	    		// depends on connection availability alone.
	    		if((d_connAvailable == 100.0D) && d_queryAvailability == 100.0D)
	    			d_availability = 100.0D;
	    		else
	    			d_availability = 0.0D;
	    		if(d_availability == 100.0D)
	    			d_responseTime = (queryEnd - startVal)/1000.0D;
	    		else
	    			d_responseTime = -5.0D;
	    	}else{
	    		d_queryAvailability = -5.0D;
	    		d_queryTime = -5.0D;
	    	}
	    }
	    
	    // Resources are closed in reverse order of opening, each in its own try so one failure
	    // does not skip the rest. After a failed query they were already closed above, and closing
	    // a closed JDBC object has no effect.
	    try{
	  		if (resultset != null)
	  			resultset.close();
	  	} catch (Exception e) {
	  	}
	  	try{
	  		if (statement != null)
	  			statement.close();
	  	}catch (Exception e) {
	  	}
	    try{
	  		if (connection != null)
	  			connection.close();
	  	} catch (Exception e) {
	  	}
		// The order of these adds fixes each figure's position in the reported list.
		ArrayList al_measuresToIcMySqlTest = new ArrayList();
		al_measuresToIcMySqlTest.add(new Double(d_availability));
		al_measuresToIcMySqlTest.add(new Double(this.d_connectionTime));
		al_measuresToIcMySqlTest.add(new Double(d_queryTime));
		al_measuresToIcMySqlTest.add(new Double(d_responseTime));
		// The three extra figures are appended only when measureCount is at least 5.
		if(measureCount >= 5){
			al_measuresToIcMySqlTest.add(new Double(d_connAvailable));
			al_measuresToIcMySqlTest.add(new Double(d_queryAvailability));
			al_measuresToIcMySqlTest.add(new Double(d_noOfrecords));
		}
		System.out.println(" al_measuresToIcMySqlTest :"+al_measuresToIcMySqlTest);
		addNewMeasure(al_measuresToIcMySqlTest);
		al_measuresToIcMySqlTest = null;
	}
	/**
	 * Availability starts at 0 rather than -5, so a run that never reaches the query reports 0
	 * availability.
	 */
	private void initialize(){
		d_availability = 0;
		d_connectionTime = -5;
		d_queryTime = -5;
		d_responseTime = -5;
		d_queryAvailability = -5;
		d_noOfrecords = -5;
	}
	 /**
	  * computeMeasures only appends to errorList, so replacing it here drops the traces collected
	  * in earlier runs.
	  */
	 public void freeTest(){
		 errorList = new ArrayList();
	 }
}
