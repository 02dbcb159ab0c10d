/*
 * Counts Oracle datafiles whose header shows they need recovery or carry an error, and lists each
 * such file for every cluster instance as a row of joined text. The constructor reads the
 * connection parameters once, including the login, the SID or service name and an optional SSL
 * truststore, and decrypts the two passwords. computeMeasures then builds an SSL descriptor if
 * needed and opens a cluster connection. It runs a count query and reports the result through
 * addNewMeasure, then runs a detail query and fills ddMeasures with one row per file. When an
 * exception occurs it reports -1.0 values instead. All instances share one static field separator,
 * which is loaded under a lock.
 */
import com.eg.EgCrypt;
import com.eg.EgTesterInfo;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Parameters, target details, logging and measure reporting all come from GenericTest, since none
 * of them is declared here.
 */
public class OraRacDatFileErTest extends GenericTest {
    private String username = "";
    private String password = "";
    private String oraSid = "";
    /**
     * Holds one text row per problem datafile. It is replaced by a new list only after a
     * connection is made and the count query has run.
     */
    public ArrayList ddMeasures = new ArrayList();
    /**
     * Stays true unless the servicename parameter is missing, NULL, none or empty. False makes the
     * connection use oraSid instead.
     */
    private boolean service = true;
    private String serviceName = "";
    /**
     * Shared monitor that guards the one-time load of fieldSep across all instances in the JVM.
     */
    private static String lock = new String("x");
    /**
     * Separator placed between the seven fields of each detail row. It is empty until the first
     * constructor loads it from EgTesterInfo.
     */
    private static String fieldSep = new String("");
    private double defValue = -1.0;
    /**
     * Value reported for each measure when computeMeasures fails with an exception.
     */
    private static final double DEFAULT_MINUS_ONE = -1.0;
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
    /**
     * Filled only when SSL is on and all three truststore values are non-blank. It is then passed
     * to the SSL overload of getOraClstrConn, and each such run overwrites the same keys.
     */
    private Hashtable sslParametersHT = new Hashtable();

    /**
     * Maps a missing parameter, or one whose value is NULL or none in any case, to an empty
     * string. The passwords are decrypted only when a real value is present.
     */
    public OraRacDatFileErTest(String argString[]) {
        super(argString);
        setMeasureCount(super.measureCount);
        
        username = getValueForParam("username");
        // Falls back to the user parameter only when username is absent. A username of NULL or
        // none is not replaced by user; it is blanked further down.
        if (username == null) username = getValueForParam("user");
        password = getValueForParam("password");
        oraSid = getValueForParam("orasid");
       	serviceName = getValueForParam("servicename");
       	
       	isSSL = getValueForParam("ssl");
       	// true, yes, T or Y, in any case, turn SSL on. Any other value, or a missing one, leaves
       	// it off.
       	if (isSSL != null && ( isSSL.equalsIgnoreCase("true") ||
       		isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
       		isSSLEnabled = true;
       	} else {
       		isSSLEnabled = false;
       	}
       	trustStorePath = getValueForParam("truststore_path");
       	if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) trustStorePath = "";
       	trustStoreType = getValueForParam("truststore_type");
       	if (trustStoreType == null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) trustStoreType = "";
       	trustStorePassword = getValueForParam("truststore_password");
       	if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")) {
       		trustStorePassword = EgCrypt.decrypt(trustStorePassword);
       	} else {
       		trustStorePassword = "";
       	}
       	
        if (username == null || username.equalsIgnoreCase("NULL") || username.equalsIgnoreCase("none")) username = "";
        if (password != null && !password.equalsIgnoreCase("NULL") && !password.equalsIgnoreCase("none")) {
        	password = EgCrypt.decrypt(password);
        } else {
        	password = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) oraSid = "";
        // An empty service name also counts as absent, so the SID is used for the connection.
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") 
        	|| serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) service = false;
       	// Double-checked load: the outer test skips the lock once fieldSep is set. The inner test
       	// stops a thread that waited on the lock from loading the separator a second time.
       	if (fieldSep.length() == 0) {
    	   synchronized (lock) {
    		 if (fieldSep.length() == 0) {
    		   EgTesterInfo obj = new EgTesterInfo("agent");
    		   fieldSep = obj.getDDSeparator1();
    		 }
    	   }
       	}
       	needAgentlessDD = true;
   }
    
    /**
     * Writes a debug line to standard output that carries the current time in EG_TIME_FORMAT,
     * reportingName and entity.
     */
    public void printOut(String msg) {
	 	System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : " +
	 		"[ " + entity + " ] : [ DEBUG ] : >> " + msg); 	
    }
	

    /**
     * The Hashtable argument is not read. On success, addNewMeasure gets the count list. An
     * exception inside the try block adds measureCount copies of -1.0. A null connection or a
     * failed createStatement adds nothing.
     */
    public void computeMeasures(Hashtable measureTable) {
        Connection con = null;
        Statement stmt = null;
        ResultSet rset = null;
        ResultSet ddrset = null;
        // The single result column is read further down by its alias, written in upper case.
        String queryStmt = "SELECT count(file#) l_missing_media_files FROM v$datafile_header WHERE recover =" +
		"'YES' OR error is not null";
        // The gV$ view returns rows from every cluster instance. Its first column prefixes inst_id
        // with DB0, so instance 2 becomes DB02.
        String queryforDD = "SELECT 'DB0'||inst_id, FILE# as fileno, STATUS, ERROR, RECOVER, TABLESPACE_NAME, NAME "
            + " FROM   gV$DATAFILE_HEADER  WHERE  RECOVER = 'YES' OR error is not null";
        ArrayList measureList = new ArrayList();
        String missingFiles = "";
        String ddmeasure = "";

        printOut("          OraRacDataFileErTest queryStmt            \t" + queryStmt);

        if (isSSLEnabled) {
        	printOut("SSL enabled");
    		// The SSL descriptor is built only when path, type and password are all non-blank.
    		// Otherwise only a message is printed, but the SSL overload is still chosen below
    		// because isSSLEnabled is true.
    		if (trustStorePath.trim().length() > 0
					&& trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {

				String finalURL = "";
				String protocol = "tcps";
				String strHost = targetHost;
				String portNum = portNo;
				String siNm = "";
				String serNm = "";

				// With no service name, CONNECT_DATA names the SID; with one, it names
				// SERVICE_NAME. For example, host h, port 1521 and service s give
				// (PROTOCOL=tcps)(HOST=h)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=s)).
				if (service == false) {
					siNm = oraSid;
					finalURL = "jdbc:oracle:thin:" + "@(DESCRIPTION=(ADDRESS=(PROTOCOL="
							+ protocol + ")(HOST=" + strHost + ")(PORT="
							+ portNum + "))(CONNECT_DATA=(SID=" + siNm + ")))";
				} else {
					serNm = serviceName;
					finalURL = "jdbc:oracle:thin:" + "@(DESCRIPTION=(ADDRESS=(PROTOCOL="
							+ protocol + ")(HOST=" + strHost + ")(PORT="
							+ portNum + "))(CONNECT_DATA=(SERVICE_NAME="
							+ serNm + ")))";
				}
				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", finalURL);
				sslParametersHT.put("trustStorePath", trustStorePath);
				sslParametersHT.put("trustStoreType", trustStoreType);
				sslParametersHT.put("trustStorePassword", trustStorePassword);
				sslParametersHT.put("egReportName", reportingName);
				sslParametersHT.put("eGTestName", entity);
			} else {
				printOut("Please provide valid key store details");
			}
        	
        } else {
        	printOut("SSL is not enabled");
        }

        try {
            printOut("OraRacDatFileErTest before getting connection targetHost:" + targetHost + " CurrentTime:" +
            	new Date());
            if (isSSLEnabled) {
                con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, 
                	serviceName, username, password, debug, sslParametersHT); //Get a connection
            } else {
            	con = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, 
            		serviceName, username, password, debug); //Get a connection
            }
            // A null connection is only logged, and no measure is added for this run.
            if (con == null) {
                logToErrorFile("Error  :", entity, "Connection is null for targetHost:" + targetHost +
                    " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid +
                    " serviceName:" + serviceName);
                printOut("OraRacDatFileErTest connection is null targetHost:" + targetHost + " CurrentTime:" +
                	new Date());
            } else {
            	printOut("OraRacDatFileErTest connection is established targetHost:" + targetHost + " CurrentTime:" +
             		new Date());
                // If the statement cannot be created, the connection is closed and the method
                // returns without adding a measure. The finally block then meets a null con, which
                // closeConn skips.
                try {
                    stmt = con.createStatement();
                } catch (Exception e) {
                    logToErrorFile("Error :", entity + " Failed to Create Statement targetHost:" + targetHost +
                        " reportingName :" + reportingName + " Port :" + portNo + " SID :" + oraSid +
                        " serviceName:" + serviceName, e.toString());
                    e.printStackTrace();
                    rset = null;
                    stmt = null;
                    closeConn(con);
                    con = null;
                    return;
                }
                printOut("OraRacDatFileErTest statement is created targetHost:" + targetHost + " CurrentTime:" +
                	new Date());
                printOut("OraRacDatFileErTest before executing query targetHost:" + targetHost + " CurrentTime:" +
                	new Date());
                rset = stmt.executeQuery(queryStmt);
                printOut("OraRacDatFileErTest after executing query targetHost:" + targetHost + " CurrentTime:" +
                	new Date());

                Double pmVal = null;
                measureList = new ArrayList();
                missingFiles = "";
                ddmeasure = "";
                ddMeasures = new ArrayList();
                
                
                if (rset == null) {
                    printOut("OraRacDatFileErTest==>   rset==null ");
                }

                // The count query returns one row, so the loop keeps its single value. If there
                // are no rows, missingFiles stays empty, fails to parse below and takes the -1.0
                // path.
                while (rset.next()) {
                    missingFiles = rset.getString("L_MISSING_MEDIA_FILES");
                }

                try {
                    rset.close();
                    rset = null;
                } catch (Exception e) {
                    rset = null;
                }

                // A null count adds nothing, so addNewMeasure receives an empty list. Any
                // non-numeric text throws NumberFormatException and leads to the catch block.
                if (missingFiles != null) {
                    pmVal = new Double(missingFiles.trim());
                    measureList.add(pmVal);
                }
                addNewMeasure(measureList);

                printOut("OraRacDatFileErTest before executing ddquery targetHost:" + targetHost + " CurrentTime:" +
                	new Date());
                // The same Statement runs the second query; the first ResultSet was already closed
                // above.
                ddrset = stmt.executeQuery(queryforDD);
                printOut("OraRacDatFileErTest after executing ddquery targetHost:" + targetHost + " CurrentTime:" +
                	new Date());
                if (ddrset == null) printOut("OraRacDatFileErTest===>   dd query null   \t" );
                String ddzero = "";
                String ddone = "";
                String ddtwo = "";
                String ddthree = "";
                String ddfour = "";
                String ddfive ="";
                String ddsix = "";
                // Each row joins instance, file number, status, error, recover flag, tablespace
                // and file name with fieldSep. A null column, such as ERROR, is appended as the
                // text null.
                while (ddrset.next()) {
                    ddzero = ddrset.getString("fileno");
                    ddone = ddrset.getString("status");
                    ddtwo = ddrset.getString("error");
                    ddthree = ddrset.getString("recover");
                    ddfour = ddrset.getString("tablespace_name");
                    ddfive = ddrset.getString("name");
                    // The query's first column is the expression 'DB0'||inst_id, not a column
                    // named inst_id, so it is read by position.
                    ddsix = ddrset.getString(1);
                    	ddmeasure = ddsix + fieldSep + ddzero + fieldSep +  ddone + fieldSep + ddtwo + fieldSep +
                    		ddthree + fieldSep + ddfour + fieldSep + ddfive;
                           	ddMeasures.add(ddmeasure);
                } 
                // These resources are closed here and again in finally. The helpers skip null
                // references and swallow exceptions, and a JDBC close on an already closed object
                // has no effect.
                closeRset(ddrset);
                closeStmt(stmt);
                closeConn(con);
            }
        } catch (Exception e) {
            logToErrorFile("Error :", entity + " computeMeasure() Exception while uploading reportingName :" +
                reportingName + " Port :" + portNo + " SID :" + oraSid + " serviceName:" + serviceName, 
                e.toString());
            e.printStackTrace();

            // Builds a fresh list with one -1.0 per configured measure; for example, three
            // measures give [-1.0, -1.0, -1.0]. If the detail query fails after the count was
            // added, this is a second call to addNewMeasure.
            measureList = new ArrayList();
            for (int i = 0; i < measureCount; i++) {
                measureList.add(new Double(DEFAULT_MINUS_ONE));
            }
            printOut("Adding MeasureList :" + measureList);
            addNewMeasure(measureList);

        } finally {
            // Runs on every path, including the early return. It releases whatever is still open
            // when an exception interrupted the normal closing steps.
            try {
                closeRset(rset);
                closeRset(ddrset);
                closeStmt(stmt);
                closeConn(con);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Closes the result set if there is one and swallows any error. Setting the parameter to null
     * changes only the local copy, not the caller's variable.
     */
    void closeRset(ResultSet rset) {
        try {
            if (rset != null) rset.close();
            rset = null;
        } catch (Exception e) {
            rset = null;
        }
    }

    /**
     * Same pattern as closeRset, applied to a Statement.
     */
    void closeStmt(Statement stmt) {
        try {
            if (stmt != null) stmt.close();
            stmt = null;
        } catch (Exception e) {
            stmt = null;
        }
    }

    /**
     * Same pattern as closeRset, applied to a Connection.
     */
    void closeConn(Connection con) {
        try {
            if (con != null) con.close();
            con = null;
        } catch (Exception e) {
            con = null;
        }
    }

    /**
     * Builds the test from command-line parameters and runs a single measurement with an empty
     * table.
     */
    public static void main(String argString[]) {
        OraRacDatFileErTest obj = new OraRacDatFileErTest(argString);
        obj.computeMeasures(new Hashtable());
    }
}
