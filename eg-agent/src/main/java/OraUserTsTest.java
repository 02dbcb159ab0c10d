/*
 * Counts Oracle database users, other than SYS, SYSTEM, OUTLN and MGMT_VIEW, whose default or
 * temporary tablespace is SYSTEM, and reports that count as the single output field. The
 * constructor turns command-line options into connection settings and builds the COUNT query.
 * executeTest then builds TCPS settings into sslParametersHT when SSL is requested, opens a
 * connection through ConnectionManager, runs the query and hands the value to the inherited
 * result-set methods. The constructor must run first, because executeTest reads the host, port,
 * SID, credentials, SSL flag and query that it sets.
 */
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class OraUserTsTest extends EgTest {
    public String oraSid;
    public String userName;
    public String userPasswd;
    private String queryStmt;
    /**
     * Field position for the user count; it is 0, matching numOutputFields = 1 set in the
     * constructor.
     */
    private int numOraUsrIndex = 0;
    private String index;
    private double defValue = -1;

    private String isSSL = "";
	private String trustStorePath = "";
	private String trustStoreType = "";
	private String trustStorePassword = "";
	/**
	 * Set only by the -ssl option. Without that option the plain getConnection overload is used.
	 */
	private boolean isSSLEnabled = false;
	final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
	final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
	
	/**
	 * Filled by executeTest when SSL is enabled and all truststore values are present, then passed
	 * unchanged to ConnectionManager.
	 */
	private Hashtable sslParametersHT = new Hashtable();
	
    public static void main(String[] args)
    {
        OraUserTsTest test = new OraUserTsTest(args);
        test.executeTest();
    }

    public OraUserTsTest(String[] argv)
    {
        super(argv);

        numOutputFields = 1;
        // The first token must be -host and a value must follow it, or the process exits with -1.
        // For example, "-port 1521 -host db1" is rejected because argv[0] is -port.
        if (argv.length < 2 || !argv[0].equalsIgnoreCase("-host")) {
            System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
            System.exit(-1);
        }

        // the first parameter is the target reporting host
        targetHost = new String(argv[1]);

        // The default listener port, replaced only when a -port option follows.
        portNo = new String("1521");

        // Options after the host are read as flag/value pairs in any order, and flags match
        // case-insensitively. A flag with no value after it prints usage and leaves the
        // constructor at once, so later options and everything after the loop are skipped. Unknown
        // tokens are stepped over one at a time.
        if(argv.length > 2) {
            for (int i = 2; i < argv.length; i++) {
                if (argv[i].equalsIgnoreCase("-port")) {
                    i++;
                    if (i >= argv.length) {
                        System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                        return;
                    }
                    portNo = new String( argv[i]);
                } else if (argv[i].equalsIgnoreCase("-sid") || argv[i].equalsIgnoreCase("-info")) {
                    i++;
                    if (i >= argv.length) {
                        System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                        return;
                    }
                    oraSid = new String( argv[i] );
                    // -sid and -info are interchangeable. Both also set the inherited sid field.
                    sid = oraSid;
                } else if (argv[i].equalsIgnoreCase("-user") ) {
                    i++;
                    if (i >= argv.length) {
                        System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                        return;
                    }
                    userName = new String(argv[i] );
                } else if (argv[i].equalsIgnoreCase("-password"))  {
                    i++;
                    if (i >= argv.length) {
                        System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                        return;
                    }
                    userPasswd =  new String(argv[i]);
                    // "NULL" or "none" in any case mean no password and give an empty string. Any
                    // other value is treated as encrypted and passed through EgCrypt.decrypt.
                    if(userPasswd != null && !userPasswd.equalsIgnoreCase("NULL") && !userPasswd.equalsIgnoreCase("none") )
                        userPasswd =EgCrypt.decrypt(userPasswd);
                    else
                        userPasswd ="";
                }else if ( argv[i].equalsIgnoreCase("-ssl")) {
					i++;
					if (i >= argv.length) {
						System.err.println(
								"Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					isSSL = new String(argv[i]);
					System.out.println("isSSL :" + isSSL);
					// Only true, yes, T or Y (any case) enable SSL. Any other value, such as "on",
					// leaves it off.
					if (isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes")
							|| isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y"))) {
						isSSLEnabled = true;
					} else {
						isSSLEnabled = false;
					}
				} else if ( argv[i].equalsIgnoreCase("-truststore_path")) {
					i++;
					if (i >= argv.length) {
						System.err.println(
								"Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					trustStorePath = new String(argv[i]);
				} else if ( argv[i].equalsIgnoreCase("-truststore_type")) {
					i++;
					if (i >= argv.length) {
						System.err.println(
								"Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					trustStoreType = new String(argv[i]);
				} else if ( argv[i].equalsIgnoreCase("-truststore_password")) {
					i++;
					if (i >= argv.length) {
						System.err.println(
								"Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
						return;
					}
					trustStorePassword = new String(argv[i]);
					// Uses the same rule as the -password option: "NULL"/"none" become empty, and
					// anything else is decrypted.
					if (trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL")
							&& !trustStorePassword.equalsIgnoreCase("none"))
						trustStorePassword = EgCrypt.decrypt(trustStorePassword);
					else
						trustStorePassword = "";
				}
            }
        }

        // For passive runs the default value becomes -5 instead of -1.
        if (isPassive) {
            defValue = -5;
        }

        // This is the query which should be executed
        queryStmt = "SELECT COUNT(*) FROM DBA_USERS" +
                " WHERE USERNAME NOT IN ('SYS','SYSTEM','OUTLN','MGMT_VIEW')" +
                " AND (DEFAULT_TABLESPACE='SYSTEM'" +  //check for users with default ts as SYSTEM
                " OR TEMPORARY_TABLESPACE='SYSTEM')"; //check also for users with SYSTEM ts as temporary ts
    }
    
    /**
     * Writes one line to standard output: a timestamp (day/month/year, time with milliseconds),
     * the reporting name, the entity, a DEBUG tag and the message.
     */
    public void printOut(String logStr) {
		System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ] " + " : [ " + reportingName + " ] : [ " + entity
				+ " ] : [ DEBUG ] : >> " + logStr);
		return;
	}
    
    /**
     * Returns true after the count is published, or when a passive test gets no connection and
     * default results are pushed. It returns false on an active test with no connection or on any
     * exception.
     */
    @Override
    public boolean executeTest() {
        // reset stuff: initialize result sets
        initTest();

        Connection conn = null;

        String urlWithSSL = "";

		if (isSSLEnabled) {
			printOut("SSL enabled");
			// All three truststore values must be non-blank. Otherwise only a message is printed,
			// and sslParametersHT is passed to the SSL overload as it stands.
			if (trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0
					&& trustStorePassword.trim().length() > 0) {

				String protocol = "tcps";

				String host1 = targetHost;
				String port = portNo;
				String sid = oraSid;
				
				// The SID is placed under SERVICE_NAME. For example, host db1, port 2484 and SID
				// ORCL give
				// jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
				urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host1 + ")(PORT="
						+ port + "))(CONNECT_DATA=(SERVICE_NAME=" + sid + ")))";
				

				sslParametersHT.put("isSSLEnabled", "True");
				sslParametersHT.put("urlWithSSL", urlWithSSL);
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

        try
        {
            // Open connection, get statement handle, execute query. etc
            if (isSSLEnabled) {
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid,
						this.userName, this.userPasswd, debug, sslParametersHT);
			} else {
				conn = ConnectionManager.getConnection(entity, this.targetHost, this.portNo, this.oraSid,
						this.userName, this.userPasswd, debug);
			}

            // A passive test with no connection still publishes its result sets and reports
            // success. An active test reports failure without publishing.
            if (conn == null) {
                if (isPassive) {
                    updateAllResultSets();
                    return true;
                }
                return false;
            }
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery(queryStmt);
            double infoValue = 0.0;

            // NOTE: rs cannot be null
            while (rs.next()) {
                // COUNT(*) yields exactly one row, so this runs once. The value is stored under
                // siteName, the separator, oraSid and infoFieldSeparator, at field 0.
                infoValue  = rs.getDouble(1);
                index = new String( siteName + siteAndInfoSeparator + oraSid +
                        configInfo.infoFieldSeparator);
                addValueToResultSet(index, numOraUsrIndex, infoValue); //infoName, fieldIndex, fieldValue
            }
            
            rs.close();
            st.close();
            conn.close();
            
            // The success path calls updateAllResultSets(true). The exception path below calls the
            // no-argument form.
            updateAllResultSets(true);
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Closes the connection, publishes the result sets and records an errorMsg naming the
            // target host before returning false.
            try {
                conn.close();
            } catch (Exception ignore){
            }
            updateAllResultSets();
            errorMsg = new String("Exception while executing OrauserTsTest for target: " + targetHost);
            return false;
        }
        finally {
            // Runs after every path, including the explicit closes above. Under JDBC, closing an
            // already-closed Connection has no effect.
            if (conn != null) {
                try {
                    conn.close();
                }
                catch (Exception ignore) {
                }
            }
        }
    }
}
