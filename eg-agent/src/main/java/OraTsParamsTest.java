/*
 * Counts the Oracle tablespaces whose extent management is not LOCAL and reports that count as one
 * measure for the configured SID. The constructor parses command-line flags: -host must come
 * first, followed optionally by -port, -sid or -info, -user, -password, -ssl and the truststore
 * options. It decrypts both passwords with EgCrypt. executeTest calls initTest and builds the SSL
 * parameter table when SSL is on and every truststore value is present. It then opens a connection
 * through ConnectionManager and runs the count query. Each row is stored under an index built from
 * the site name and SID, and the results are published with updateAllResultSets.
 */
import com.eg.EgConfigInfo;
import com.eg.EgCrypt;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

public class OraTsParamsTest extends EgTest
{

    public String oraSid, userName, userPasswd;
    private String queryStmt;
    /**
     * Column position of the single measure in the result set.
     */
    private int nonLocallyManagedIndex = 0;
    /**
     * Row key built in executeTest from the site name and SID.
     */
    private String index;
    private double defValue;

    private String isSSL;
    private String trustStorePath;
    private String trustStoreType;
    private String trustStorePassword;
    private boolean isSSLEnabled;
    /**
     * Populated in executeTest only when SSL is enabled and all three truststore values are
     * non-empty.
     */
    private Hashtable sslParametersHT = new Hashtable();

    public static void main(String[] args)
    {
    }



    public OraTsParamsTest(String args[])
    {
        super(args);
        defValue = -1D;
        isSSL = ""; trustStorePath=""; trustStoreType =""; trustStorePassword ="";
        isSSLEnabled = false;
        numOutputFields = 1;
        // The first two arguments must be "-host" and a host name; otherwise usage is printed and
        // the JVM exits.
        if(args.length < 2 || !args[0].equalsIgnoreCase("-host"))
        {
            System.err.println("Usage: OraTSParamsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
            System.exit(-1);
        }
        targetHost = new String(args[1]);
        // Defaults to 1521 unless -port follows.
        portNo = new String("1521");
        if(args.length > 2)
        {
            // Each recognized flag consumes the next argument by advancing i; unknown tokens are
            // passed over one at a time. For example, "-host db1 -sid ORCL -user sys" gives host
            // db1, port 1521, SID ORCL and user sys.
            for(int i = 2; i < args.length; i++)
                if(args[i].equalsIgnoreCase("-port"))
                {
                    i++;
                    // A flag with no value prints usage and returns from the constructor, so
                    // defValue and queryStmt below are not set.
                    if(i >= args.length)
                    {
                        System.err.println("Usage: OraTSParamsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                        return;
                    }
                    portNo = new String(args[i]);
                } else
                    if(args[i].equalsIgnoreCase("-sid") || args[i].equalsIgnoreCase("-info"))
                    {
                        i++;
                        if(i >= args.length)
                        {
                            System.err.println("Usage: OraTSParamsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                            return;
                        }
                        oraSid = new String(args[i]);
                        // Also stores the SID in the inherited sid field.
                        sid = oraSid;
                    } else
                        if(args[i].equalsIgnoreCase("-user"))
                        {
                            i++;
                            if(i >= args.length)
                            {
                                System.err.println("Usage: OraTSParamsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                                return;
                            }
                            userName = new String(args[i]);
                        } else
                            if(args[i].equalsIgnoreCase("-password"))
                            {
                                i++;
                                if(i >= args.length)
                                {
                                    System.err.println("Usage: OraTSParamsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                                    return;
                                }
                                userPasswd = new String(args[i]);
                                // "NULL" or "none" means no password; any other value is
                                // decrypted.
                                if(userPasswd != null && !userPasswd.equalsIgnoreCase("NULL")
                                        && !userPasswd.equalsIgnoreCase("none")){
                                    userPasswd = EgCrypt.decrypt(userPasswd);
                                }else{
                                    userPasswd = "";
                                }
                            } else if(args[i].equalsIgnoreCase("-ssl")) {
                                i++;
                                if(i >= args.length) {
                                    System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                                    return;
                                }
                                isSSL = new String(args[i]);
                                System.out.println("isSSL :"+isSSL);
                                // Only true, yes, T or Y (in any case) enable SSL.
                                if(isSSL != null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") ||
                                            isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")) ){
                                    isSSLEnabled = true;
                                }else{
                                    isSSLEnabled = false;
                                }

                            } else if(args[i].equalsIgnoreCase("-truststore_path")) {
                                i++;
                                if(i >= args.length) {
                                    System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                                    return;
                                }
                                trustStorePath = new String(args[i]);

                            } else if(args[i].equalsIgnoreCase("-truststore_type")) {
                                i++;
                                if(i >= args.length) {
                                    System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                                    return;
                                }
                                trustStoreType = new String(args[i]);

                            } else if(args[i].equalsIgnoreCase("-truststore_password")) {
                                i++;
                                if(i >= args.length) {
                                    System.err.println("Usage: OraUserTsTest -host <hostName> -port <portNo> -sid <sidName> -user <userName> -password <passwd>");
                                    return;
                                }
                                trustStorePassword = new String(args[i]);
                                // Handled like the user password: a real value is decrypted, and
                                // "NULL" or "none" becomes empty.
                                if(trustStorePassword != null && !trustStorePassword.equalsIgnoreCase("NULL")
                                        && !trustStorePassword.equalsIgnoreCase("none")){
                                    trustStorePassword = EgCrypt.decrypt(trustStorePassword);
                                }else{
                                    trustStorePassword = "";
                                }
                            }

        }
        // Passive mode sets the default to -5.
        if(isPassive)
            defValue = -5D;
        // Returns one row holding the number of tablespaces that are not locally managed.
        queryStmt = "SELECT COUNT(*) FROM DBA_TABLESPACES WHERE EXTENT_MANAGEMENT <> 'LOCAL'";
    }

    final String EG_TIME_FORMAT 		  = "dd/MM/yyyy HH:mm:ss.SSS"; 
	final SimpleDateFormat MY_SDF        = new SimpleDateFormat(EG_TIME_FORMAT);
	public void printOut(String str){
    	System.out.println(" >> [ "+MY_SDF.format(new Date())+" ]  : [ "+reportingName+" ] : [ "+entity+" ] : [ DEBUG ] : >> "+str);
    }

    /**
     * Returns true after a successful upload, or in passive mode when no connection could be made;
     * returns false otherwise.
     */
    @Override
    public boolean executeTest()
    {
    	// Runs before any connection work.
    	initTest();
        Connection con = null;
        ResultSet resultSet = null;
        
        if(isSSLEnabled) {
            printOut("SSL enabled");
            // All three truststore values must be non-empty. Otherwise only a message is printed,
            // and the SSL connection overload is still used because isSSLEnabled stays true.
            if(trustStorePath.trim().length()> 0 && trustStoreType.trim().length()> 0 && trustStorePassword.trim().length()> 0) {
                String protocol = "tcps";
                String strTargetHost = targetHost;
                String strPortNo = portNo;
                String strSidToConnect = oraSid;
                // The SID is sent as SERVICE_NAME in a tcps descriptor, e.g. host db1, port 2484,
                // SID ORCL give (HOST=db1)(PORT=2484) and (SERVICE_NAME=ORCL).
                String urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL="+protocol+")(HOST="+strTargetHost+")(PORT="+strPortNo+"))" +
                        "(CONNECT_DATA=(SERVICE_NAME="+strSidToConnect+")))";

                sslParametersHT.put("isSSLEnabled", "True");
                sslParametersHT.put("urlWithSSL", urlWithSSL);
                sslParametersHT.put("trustStorePath", trustStorePath);
                sslParametersHT.put("trustStoreType", trustStoreType);
                sslParametersHT.put("trustStorePassword", trustStorePassword);
                sslParametersHT.put("egReportName", reportingName);
                sslParametersHT.put("eGTestName", entity);
            }else{
                printOut("Please provide valid key store details");
            }
        } else {
            printOut("SSL is not enabled");
        }

        try
        {
            if(isSSLEnabled) {
                con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug, sslParametersHT);
            }else {
                con = ConnectionManager.getConnection(entity,targetHost,portNo,oraSid,userName,userPasswd,debug);
            }
            // Passive mode still calls updateAllResultSets and reports success; active mode
            // returns false without touching result sets.
            if(con == null) {
                logToErrorFile("ERROR",entity,"Oracle connection  is null for host "+targetHost);
                if(isPassive) {
                    updateAllResultSets();
                    return true;
                }
                else
                    return false;
            }
            Statement statement = con.createStatement();
            resultSet = statement.executeQuery(queryStmt);
            while (resultSet.next()) 
            {
                double result = resultSet.getDouble(1);
				// The key is siteName, then siteAndInfoSeparator, then the SID, then
				// EgConfigInfo.infoFieldSeparator. Every row gets the same key, so a later row
				// replaces an earlier one.
				index = new StringBuilder().append(siteName).append(siteAndInfoSeparator).append(oraSid).append(EgConfigInfo.infoFieldSeparator).toString();
                addValueToResultSet(index, nonLocallyManagedIndex, result);
            }
            resultSet.close();
            statement.close();
            con.close();
            // The success path calls the boolean form of updateAllResultSets; the failure paths
            // call the form without arguments.
            updateAllResultSets(true);
            return true;
        }
        catch(Exception e)
        {
            // On any query failure the connection is closed, result sets are flushed with the
            // no-argument call, errorMsg is set and false is returned.
            e.printStackTrace();
            try
            {
                con.close();
            }
            catch(Exception e1) { }
            updateAllResultSets();
            errorMsg = new String("Exception while executing OraTSParamsTest for target: " + targetHost);
            return false;
        }
        finally {
            // Closes the connection on every path; a second close is a no-op and any exception is
            // ignored.
            if(con  != null)   { try{con.close();}catch(Exception e){} }
        }
    }
}
