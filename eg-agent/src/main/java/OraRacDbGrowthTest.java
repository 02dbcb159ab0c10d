import com.eg.EgCrypt;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.regex.Pattern;

public class OraRacDbGrowthTest extends GenericTest {
    private String user, passwd;

    private String oraSid;

    private String viewName;

    private static final int i_measureCount = 10;

    private static double gbConvertor = 1024.0 * 1024.0 * 1024.0;

    private boolean service = true;

    private String serviceName = "";

    private boolean useMaxSize = true;

    private static final double DEFAULT_MINUS_ONE = -1.0;

    private static final String ORA_NAME_PART = "(?:[A-Za-z][A-Za-z0-9_$#]*|\"[^\"\\u0000]+\")";

    private static final Pattern ORA_OBJECT_NAME = Pattern.compile(
            ORA_NAME_PART + "(?:\\." + ORA_NAME_PART + ")*(?:@[A-Za-z][A-Za-z0-9_$#.]*)?");

    //SSL settings
    private String isSSL = "";
    private String trustStorePath = "";
    private String trustStoreType = "";
    private String trustStorePassword = "";
    private boolean isSSLEnabled = false;
    final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    final SimpleDateFormat MY_SDF = new SimpleDateFormat(EG_TIME_FORMAT);
  private  Hashtable sslParametersHT = new Hashtable();


    public OraRacDbGrowthTest(String[] arg) {
        super(arg);
        setMeasureCount(measureCount);
        user = getValueForParam("username");
        passwd = getValueForParam("password");
        oraSid = getValueForParam("orasid");
        serviceName = getValueForParam("servicename");
        viewName = getValueForParam("alternate_view");
        String str = getValueForParam("use_max_size");

        //SSL settings
        isSSL= getValueForParam("ssl");
        if(isSSL!=null && (isSSL.equalsIgnoreCase("true") || isSSL.equalsIgnoreCase("yes") || isSSL.equalsIgnoreCase("T") || isSSL.equalsIgnoreCase("Y")))
            isSSLEnabled=true;
        else isSSLEnabled=false;
        trustStorePath = getValueForParam("truststore_path");
        if (trustStorePath == null || trustStorePath.equalsIgnoreCase("NULL") || trustStorePath.equalsIgnoreCase("none")) {
            trustStorePath = "";
        }
        trustStoreType = getValueForParam("truststore_type");
        if (trustStoreType ==null || trustStoreType.equalsIgnoreCase("NULL") || trustStoreType.equalsIgnoreCase("none")) {
            trustStoreType = "";
        }
        trustStorePassword = getValueForParam("truststore_password");
        if(trustStorePassword !=null && !trustStorePassword.equalsIgnoreCase("NULL") && !trustStorePassword.equalsIgnoreCase("none")){
            trustStorePassword=EgCrypt.decrypt(trustStorePassword);
        }else {
            trustStorePassword = "";
        }

        if (user == null || user.equalsIgnoreCase("NULL") || user.equalsIgnoreCase("none")) {
            user = "";
        }
        if(passwd != null && !passwd.equalsIgnoreCase("NULL") && !passwd.equalsIgnoreCase("none")) {
            passwd = EgCrypt.decrypt(passwd);
        }else{
            passwd = "";
        }
        if (oraSid == null || oraSid.equalsIgnoreCase("NULL") || oraSid.equalsIgnoreCase("none")) {
            oraSid = "";
        }
        if (serviceName == null || serviceName.equalsIgnoreCase("NULL") || serviceName.equalsIgnoreCase("none") || serviceName.length() == 0) {
            service = false;
        }
        if (str == null
                || (!str.trim().equalsIgnoreCase("true") && !str.trim().equalsIgnoreCase("yes"))) {
            useMaxSize = false;
        } else {
            useMaxSize = true;
        }
    }


    public void printOut(String msg) {
        System.out.println(" >> [ " + MY_SDF.format(new Date()) + " ]  : [ " + reportingName + " ] : [ " + entity + " ] : [ DEBUG ] : >> " + msg);
    }

    public void computeMeasures(Hashtable measureTable) {
        ArrayList m_data = new ArrayList();

        Connection connection = null;
        Statement statement = null;
        ResultSet resultSet = null;

        double d_totalSize_kb = 0.0D,d_growth_kb=0.0D;
        double d_totalSize_mb = 0.0D,d_growth_mb=0.0D;
        double d_totalSize_gb = 0.0D,d_growth_gb=0.0D;
        double aloc_totalSize_kb = 0.0D,aloc_growth_kb=0.0D,aloc_availability_kb=0.0D;
        String aloc_totalSize_mb = "";
        double aloc_totalSize_gb = 0.0D,aloc_availability_gb=0.0D;
        double d_allocated_space_kb = 0.0D,free_space_kb = 0.0D;
        double d_allocated_space_mb = 0.0D,free_space_mb = 0.0D;

        if(isSSLEnabled){
            printOut("SSL enabled");
            if(trustStorePath.trim().length() > 0 && trustStoreType.trim().length() > 0  && trustStorePassword.trim().length() > 0) {
                String isSSLEnabled = "True";
                String urlWithSSL = "";
                String protocol = "tcps";
                String strHostName = targetHost;
                String portNumber = portNo;
                String oracleSID = oraSid;
                String oracleServiceName = "";
                if (service) {
                    oracleServiceName = serviceName;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + strHostName + ")(PORT=" + portNumber + "))(CONNECT_DATA=(SERVICE_NAME=" + oracleServiceName + ")))";
                } else {
                    oracleSID = oraSid;
                    urlWithSSL = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + strHostName + ")(PORT=" + portNumber + "))(CONNECT_DATA=(SID=" + oracleSID + ")))";
                }
                sslParametersHT.put("isSSLEnabled",isSSLEnabled);
                sslParametersHT.put("urlWithSSL",urlWithSSL);
                sslParametersHT.put("trustStorePath",trustStorePath);
                sslParametersHT.put("trustStoreType",trustStoreType);
                sslParametersHT.put("trustStorePassword",trustStorePassword);
                sslParametersHT.put("egReportName",reportingName);
                sslParametersHT.put("eGTestName", entity);

            }else{
                printOut("Please provide valid key store details");
            }
        }else{
            printOut("SSL is not enabled");
        }


        try {
            String sqlString = "";

            if (viewName != null && !viewName.equals("") && !(viewName.equalsIgnoreCase("NULL")) && !(viewName.equalsIgnoreCase("none"))) {
                sqlString = "select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,a.bytes allocated_size,b.free_space free_size from dba_data_files a left join (select file_id,sum(bytes) as free_space from " + checkedObjectName(viewName) + " group by file_id) b on a.file_id = b.file_id";
            } else {
                sqlString = "select a.FILE_ID,decode(a.maxbytes,0,a.bytes,a.maxbytes) total_size,a.bytes allocated_size,b.free_space free_size from dba_data_files a left join (select file_id,sum(bytes) as free_space from DBA_FREE_SPACE group by file_id) b on a.file_id = b.file_id";
            }

        printOut("OraRacDbGrowthTest before getting connection targetHost:"+targetHost+" CurrentTime:"+(new Date()));
        if(isSSLEnabled) {
            connection = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid,
                    service, serviceName, user, passwd, debug, sslParametersHT);
        }else{
            connection = ConnectionManager.getOraClstrConn(entity, targetHost, portNo, oraSid, service, serviceName, user, passwd, debug);
        }
            if (connection == null) {
                printOut(entity +" connection is null targetHost:"+targetHost+" CurrentTime:"+(new Date()));
                logToErrorFile("[OraRacDbGrowthTest] compute Measure()", "database conn is null ", "TargetHost"+targetHost);
                return;
            }
            printOut("OraRacDbGrowthTest connection established targetHost:"+targetHost+" CurrentTime:"+(new Date()));

            try {
                statement = connection.createStatement();
            } catch (Exception ex) {
                ex.printStackTrace();
                logToErrorFile("Error :", entity + " Failed to Create Statement"+" targetHost:"+targetHost+" reportingName :"+reportingName+" Port :"+portNo+" SID :"+oraSid+" serviceName:"+serviceName, ex.toString());
                closeConn(connection);
                return;
            }
            printOut("OraRacDbGrowthTest statement created targetHost:"+targetHost+" CurrentTime:"+(new Date()));

            printOut("OraRacDbGrowthTest before executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
            resultSet = statement.executeQuery(sqlString);
            printOut("OraRacDbGrowthTest after executing query targetHost:"+targetHost+" CurrentTime:"+(new Date()));
            double max_size = 0.0D;
            double inc0 = 0, file_id = 0, total_size = 0, allocated_size = 0, free_size = 0;

            while (resultSet.next()) {
                file_id = resultSet.getDouble(1);
                total_size = resultSet.getDouble(2);
                allocated_size = resultSet.getDouble(3);
                free_size = resultSet.getDouble(4);

                // a zero or shrunken max size falls back to the allocated size
                if (total_size == 0 || total_size < allocated_size)
                    max_size = allocated_size;
                else
                    max_size = total_size;

                if (useMaxSize) {
                    d_totalSize_kb += max_size;
                    inc0 = max_size - allocated_size + free_size;
                    d_growth_kb += inc0;
                } else {
                    d_totalSize_kb += allocated_size;
                    d_growth_kb += free_size;
                }
                aloc_totalSize_kb += allocated_size;
                aloc_availability_kb += free_size;
            }

            d_totalSize_mb = (d_totalSize_kb / gbConvertor);
            d_totalSize_gb = d_totalSize_mb;

            d_growth_mb = (d_growth_kb / gbConvertor);
            d_growth_gb = d_growth_mb;

            aloc_totalSize_gb = (aloc_totalSize_kb / gbConvertor);
            aloc_availability_gb = (aloc_availability_kb / gbConvertor);

            m_data.add(new Double(aloc_totalSize_gb));
            m_data.add(new Double((aloc_totalSize_gb - aloc_availability_gb)));
            m_data.add(new Double(aloc_availability_gb));
            printOut("aloc_totalSize_gb== "+aloc_totalSize_gb);
            printOut("aloc_availability_gb== "+aloc_availability_gb);
            BigDecimal used_space_per = new BigDecimal((aloc_totalSize_gb - aloc_availability_gb) / aloc_totalSize_gb * 100.0D).setScale(2, 6);
            m_data.add(new Double(used_space_per.doubleValue()));


            BigDecimal free_space_per = new BigDecimal((aloc_availability_gb / aloc_totalSize_gb) * 100.0D).setScale(2, 6);
            m_data.add(new Double(free_space_per.doubleValue()));


            m_data.add(new Double(d_totalSize_gb));
            m_data.add(new Double(d_totalSize_gb-d_growth_gb));
            m_data.add(new Double(d_growth_gb));



            //growth per and used per columns
            BigDecimal used_gown = new BigDecimal(((d_totalSize_gb-d_growth_gb) / d_totalSize_gb) * 100.0D).setScale(2, 6);

            m_data.add(new Double(used_gown.doubleValue()));

            BigDecimal free_gown = new BigDecimal((d_growth_gb / d_totalSize_gb) * 100.0D).setScale(2, 6);

            m_data.add(new Double(free_gown.doubleValue()));

            addNewMeasure(m_data);
            closeRS(resultSet);
            closeST(statement);
            closeConn(connection);


        } catch (Exception cacheConnectionException) {
            printOut("Exception Occured in OraRacDbGrowthTest.computeMeasures():" + cacheConnectionException.toString());
            cacheConnectionException.printStackTrace();
            logToErrorFile("Error :", " Exception Occured in OraRacDbGrowthTest.computeMeasures():", cacheConnectionException.toString());

            ArrayList singleColMeasures = new ArrayList();
            for (int j = 0; j < measureCount; j++) {
                singleColMeasures.add(new Double(DEFAULT_MINUS_ONE));
            }
            printOut("Adding MeasureList :" + singleColMeasures);
            addNewMeasure(singleColMeasures);
        } finally {
            closeRS(resultSet);
            closeST(statement);
            closeConn(connection);

        }
    }

    private static String checkedObjectName(String name) throws SQLException {
        String trimmed = name.trim();
        if (!ORA_OBJECT_NAME.matcher(trimmed).matches()) {
            throw new SQLException("Invalid view name for alternate_view: " + name);
        }
        return trimmed;
    }

    void closeRS(ResultSet resultSet) {
        try {
            if (resultSet != null)
                resultSet.close();
            resultSet = null;
        } catch (Exception eResultSet) {
            resultSet = null;
        }
    }

    void closeST(Statement st) {
        try {
            if (st != null)
                st.close();
            st = null;
        } catch (Exception eStat) {
            st = null;
        }
    }


    void closeConn(Connection connection) {
        try {
            if (connection != null)
                connection.close();
            connection = null;
        } catch (Exception eConn) {
            connection = null;
        }
    }


}
