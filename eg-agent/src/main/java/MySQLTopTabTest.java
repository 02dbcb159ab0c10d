/*
 * Counts MySQL tables whose data size in megabytes or row count is over a configured limit, by
 * querying information_schema.TABLES, and reports the two counts as one measure row. The
 * constructor reads the test parameters, falls back to defaults, decrypts credentials and builds
 * the JDBC URL and connection Properties. computeMeasures then opens one connection and statement,
 * runs the size query before the row query, and passes both counts to addNewMeasure only when
 * neither query failed. Each query also fills its own public list with up to ddRowCount formatted
 * detail rows, and freeTest replaces both lists with new empty ones.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgCrypt;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

public class MySQLTopTabTest extends GenericTest {
    private String dbName = "";
    private String userName = "";
    private String password = "";
    private Properties props = null;
    private String mysqlURL = "";
    /**
     * Shared by all instances and loaded once from EgTesterInfo in the constructor; it separates
     * the three columns of every detail row.
     */
    private static String fieldSep = new String("");
    /**
     * Lock object that guards the one-time load of fieldSep across instances.
     */
    private static String sync0 = new String("x");
    private double tableRowsLimit = 0;
    private double tableSizeLimit = 0;
    /**
     * Detail rows for tables over the size limit, in descending size order, capped at ddRowCount
     * entries; tablesByRecordDDList has the same cap for tables over the row limit.
     */
    public ArrayList tablesBySizeDDList = new ArrayList();
    public ArrayList tablesByRecordDDList = new ArrayList();
    /**
     * Compared as a double with the list size, so a value of 2.5 admits 3 rows, because sizes 0, 1
     * and 2 are all below it.
     */
    private double ddRowCount = 10;
    private boolean isSSL = false;
    private String trustCertificate = "";
    private String trustCertificatePassword = "";
    private String verifyCA = "";
    private boolean isVerifyCA = false;
    private String keyCertificate = "";
    private String keyCertificatePassword = "";
    private String allowPublicKey = null;
    private boolean isAllowPublicKey = false;

    public MySQLTopTabTest(String args[]) {
        super(args);
        setMeasureCount(measureCount);
        this.dbName = getValueForParam("db");
        this.userName = getValueForParam("userName");
        this.password = getValueForParam("password");
        String limit = getValueForParam("table_rows");
        String size = getValueForParam("table_size(MB)");
        String ddRows = getValueForParam("dd_row_count");
        String ssl = getValueForParam("ssl");
        this.verifyCA = getValueForParam("verify_ca");
        this.trustCertificatePassword = getValueForParam("truststore_password");
        this.keyCertificatePassword = getValueForParam("keystore_password");
        this.allowPublicKey = getValueForParam("allow_public_key");

        // Only true, y or yes, in any case and with spaces trimmed, switch the flag on; any other
        // value, including null, leaves it off. The ssl and verify_ca flags below follow the same
        // rule.
        if ((this.allowPublicKey != null) && ((this.allowPublicKey.trim().equalsIgnoreCase("true")) || (this.allowPublicKey.trim().equalsIgnoreCase("y")) ||(this.allowPublicKey.trim().equalsIgnoreCase("yes")))) {
            this.isAllowPublicKey = true;
        } else
            this.isAllowPublicKey = false;

        if ((ssl != null) && ((ssl.trim().equalsIgnoreCase("true")) || (ssl.trim().equalsIgnoreCase("y")) || (ssl.trim().equalsIgnoreCase("yes"))))
            this.isSSL = true;

        // The words NULL and none, in any case, count as unset, just like null.
        if ((this.dbName == null) || (this.dbName.equalsIgnoreCase("NULL")) || (this.dbName.equalsIgnoreCase("none")))
            this.dbName = "";
        if ((this.userName == null) || (this.userName.equalsIgnoreCase("NULL")) || (this.userName.equalsIgnoreCase("none")))
            this.userName = "";
        if ((this.password == null) || (this.password.equalsIgnoreCase("NULL")) || (this.password.equalsIgnoreCase("none")))
            this.password = "";

        // Both limits default to 1000 when unset; the size limit is in megabytes.
        if ((limit == null) || (limit.equalsIgnoreCase("NULL")) || (limit.equalsIgnoreCase("none")))
            limit = "1000";

        if ((size == null) || (size.equalsIgnoreCase("NULL")) || (size.equalsIgnoreCase("none")))
            size = "1000";

        // Double-checked locking: the outer check skips the lock once fieldSep is loaded, and the
        // inner check stops a second thread that was waiting on the lock from loading it again.
        if (fieldSep.length() == 0) {
            synchronized (sync0) {
                if (fieldSep.length() == 0) {
                    fieldSep = new EgTesterInfo("agent").getDDSeparator1();
                }
            }
        }
        // A negative or unparsable limit falls back to 1000. For example, -5 becomes 1000, while 0
        // is kept, so every table with more than zero rows counts.
        try {
            this.tableRowsLimit = Double.parseDouble(limit);
            if (this.tableRowsLimit < 0)
                this.tableRowsLimit = 1000;
        } catch (NumberFormatException ne) {
            this.tableRowsLimit = 1000;
        }

        try {
            this.tableSizeLimit = Double.parseDouble(size);
            if (this.tableSizeLimit < 0)
                this.tableSizeLimit = 1000;
        } catch (NumberFormatException ne) {
            this.tableSizeLimit = 1000;
        }

        // A negative or non-numeric dd_row_count falls back to 10.
        try {
            this.ddRowCount = Double.parseDouble(ddRows);
            if (this.ddRowCount < 0)
                this.ddRowCount = 10;
        } catch (NumberFormatException ne) {
            this.ddRowCount = 10;
        }
        // The password parameter is stored encrypted and is decrypted only after the placeholder
        // check, so the words NULL and none are never passed to EgCrypt.
        this.password = EgCrypt.decrypt(this.password);
        this.props = new Properties();
        this.props.setProperty("user", this.userName);
        this.props.setProperty("password", this.password);

        if ((this.verifyCA != null) && ((this.verifyCA.trim().equalsIgnoreCase("true")) || (this.verifyCA.trim().equalsIgnoreCase("y")) || (this.verifyCA.trim().equalsIgnoreCase("yes"))))
            this.isVerifyCA = true;

        // With SSL, requireSSL=true is always set and verify_ca only switches
        // verifyServerCertificate; without SSL, useSSL=false. Each variant already has a query
        // string, so the public-key option below is appended with an ampersand.
        if (isSSL) {
            if (isVerifyCA) {
                this.mysqlURL = "jdbc:mysql://" + this.targetHost + ":" + this.portNo + "/" + this.dbName + "?" + "verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
            } else {
                this.mysqlURL = "jdbc:mysql://" + this.targetHost + ":" + this.portNo + "/" + this.dbName + "?" + "verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
            }
        } else
            this.mysqlURL = "jdbc:mysql://" + this.targetHost + ":" + this.portNo + "/" + this.dbName + "?" + "useSSL=false&serverTimezone=UTC";

        if (isAllowPublicKey) {
            this.mysqlURL = this.mysqlURL + "&allowPublicKeyRetrieval=true";
        } else {
            this.mysqlURL = this.mysqlURL + "&allowPublicKeyRetrieval=false";
        }

        // The keystore paths are fixed under the install directory's bundled jre and chosen by OS
        // name. On an OS that matches none of the patterns, both paths keep their empty defaults.
        if (isSSL && isVerifyCA) {
            String OS = (System.getProperty("os.name")).toLowerCase();
            if (OS.indexOf("win") > -1){
                trustCertificate = EgInstallInfo.getInstallDir() + "\\jre" + "\\lib\\security\\cacerts";
                keyCertificate = EgInstallInfo.getInstallDir() + "\\jre" + "\\lib\\security\\keystore";
            }else if(OS.indexOf("nix") > -1 || OS.indexOf("nux") > -1 || OS.indexOf("aix") > -1 ){
                trustCertificate = EgInstallInfo.getInstallDir() + "/jre" + "/lib/security/cacerts";
                keyCertificate = EgInstallInfo.getInstallDir() + "/jre" + "/lib/security/keystore";
            }

            // A missing truststore or truststore password is logged as an error, but setup
            // continues with empty values.
            if ((trustCertificate == null) || (trustCertificate.equalsIgnoreCase("none")) || (trustCertificate.equalsIgnoreCase("NULL"))) {
                trustCertificate = "";
                this.logToErrorFile("Error : ", this.entity + "trustCertificate key file is null or empty.", "targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
            }
            if ((trustCertificatePassword == null) || (trustCertificatePassword.equalsIgnoreCase("none")) || (trustCertificatePassword.equalsIgnoreCase("NULL"))) {
                trustCertificatePassword = "";
                this.logToErrorFile("Error : ", this.entity + "trustCertificatePassword is null or empty.", "targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
            }
            if ((keyCertificate == null) || (keyCertificate.equalsIgnoreCase("none")) || (keyCertificate.equalsIgnoreCase("NULL")))
                keyCertificate = "";
            if ((this.keyCertificatePassword == null) || (this.keyCertificatePassword.equalsIgnoreCase("none")) || (this.keyCertificatePassword.equalsIgnoreCase("NULL")))
                this.keyCertificatePassword = "";

            this.trustCertificatePassword = EgCrypt.decrypt(this.trustCertificatePassword);

            props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
            props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
            // The client keystore is configured only when a non-blank keystore password was given,
            // and that password is decrypted only in this case.
            if (keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null) {
                this.keyCertificatePassword = EgCrypt.decrypt(this.keyCertificatePassword);
                props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
                props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
            }


        }
        this.isNewDynamicInfoTest = true;

        this.needAgentlessDD = true;
    }


    /**
     * Results go to addNewMeasure as a two-value list, with the size count first and the row count
     * second.
     */
    public void computeMeasures(Hashtable measureTable) {
        double tableLargeSize = 0;
        double tableLargeRecords = 0;
        ArrayList ddList = new ArrayList();
        Connection con = null;
        Statement stmt = null;
        try {
            // A driver-loading or connection failure is only printed here; the null check below
            // then logs it and returns without adding a measure.
            try {
                Class.forName("com.mysql.cj.jdbc.Driver");
                con = DriverManager.getConnection(this.mysqlURL, this.props);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (con == null) {
                this.logToErrorFile("Error : ", this.entity, " Connection is null " + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
                return;
            }

            // If no statement can be created, the connection is closed here. The finally block
            // still runs afterwards, and closeST skips the null statement.
            try {
                stmt = con.createStatement();
            } catch (Exception ex) {
                ex.printStackTrace();
                closeConn(con);
                return;
            }
            // Both queries share one Statement. The size query's ResultSet is closed in its own
            // finally block before the row query runs on the same Statement.
            tableLargeSize = getTablesBySize(con, stmt);
            tableLargeRecords = getTablesByRecords(con, stmt);
            // A value of -1 from either helper marks a failed query, so no measure is added.
            // Detail rows gathered before the failure stay in the lists.
            if (tableLargeSize < 0 || tableLargeRecords < 0)
                return;
            ddList.add(new Double(tableLargeSize));
            ddList.add(new Double(tableLargeRecords));
            addNewMeasure(ddList);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            this.closeST(stmt);
            this.closeConn(con);
        }
    }

    // Tables by Size
    private double getTablesBySize(Connection con, Statement stmt) {
        double limitCount = 0;
        ResultSet rsLarge = null;
        try {
            // data_length is converted to megabytes and rounded to two places; for example,
            // 3,670,016 bytes gives 3.5. The rounded value is what gets compared, so with a limit
            // of 1000 a table of 1000.004 MB rounds to 1000.00 and is left out.
            String str = "SELECT concat(table_schema,'.',table_name) table_name,round(data_length/(1024*1024),2) data_length ";
            str += " FROM information_schema.TABLES where round(data_length/(1024*1024),2) >" + tableSizeLimit + " ORDER BY data_length DESC";

            System.out.println(this.entity + " tableSizeQuery:" + str + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
            rsLarge = stmt.executeQuery(str);
            while (rsLarge.next()) {
                String tableName = "";
                String tableSize = "";
                tableName = rsLarge.getString(1);
                tableSize = rsLarge.getString(2);
                // Rows with a missing name or size are skipped entirely, so they are neither
                // counted nor listed.
                if ((tableName == null) || (tableName.length() == 0) || (tableSize == null) || (tableSize.length() == 0))
                    continue;
                limitCount++;
                // The columns are table name, size in MB, and a dash in the row-count column. The
                // record query fills the opposite column, so both lists share one layout.
                String ddRow = tableName + fieldSep + tableSize + fieldSep + '-';
                // Counting continues after the list is full, so limitCount is the full number of
                // matching tables. The list keeps only the first ddRowCount rows, which are the
                // largest because of the ORDER BY.
                if (this.tablesBySizeDDList.size() < this.ddRowCount) {
                    this.tablesBySizeDDList.add(ddRow);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // The -1 tells computeMeasures to skip the measure.
            limitCount = -1;
        } finally {
            closeRS(rsLarge);
            rsLarge = null;
        }
        System.out.println(this.entity + " Large size tables:" + limitCount + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
        System.out.println(this.entity + " tablesBySizeDDList:" + tablesBySizeDDList + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
        return limitCount;
    }


    // Tables by Record
    private double getTablesByRecords(Connection con, Statement stmt) {
        double tableLargeRecords = 0;
        ResultSet rs = null;
        try {
            StringBuffer sbTotalWhere = new StringBuffer("SELECT ");
            sbTotalWhere.append("concat(table_schema,'.',table_name) AS table_name,table_rows ");
            // The double limit is concatenated into the SQL, so the default produces the condition
            // table_rows > 1000.0.
            sbTotalWhere.append(" FROM information_schema.tables WHERE table_rows > " + tableRowsLimit + "");
            sbTotalWhere.append(" ORDER by table_rows DESC");
            String str = sbTotalWhere.toString();
            System.out.println(this.entity + " tableRecordQuery:" + str + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
            rs = stmt.executeQuery(str);
            while (rs.next()) {
                String tableName = rs.getString(1).trim();
                if ((tableName == null) || (tableName.length() == 0))
                    continue;
                String records = "";
                records = rs.getString(2).trim();
                if ((records == null) || (records.length() == 0))
                    continue;
                tableLargeRecords++;
                // The size column holds a dash and the record count takes the third column,
                // matching the layout of the size list.
                String ddRow = tableName + fieldSep + '-' + fieldSep + records;
                // As with the size list, every match is counted but only the first ddRowCount
                // rows, which have the most records, are kept.
                if (this.tablesByRecordDDList.size() < this.ddRowCount) {
                    this.tablesByRecordDDList.add(ddRow);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            // A failed query, or a row that throws while being read, sets the result to -1 for the
            // whole table scan.
            tableLargeRecords = -1;
        } finally {
            closeRS(rs);
            rs = null;
        }
        System.out.println(this.entity + " Large record tables:" + tableLargeRecords + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
        System.out.println(this.entity + " tablesBySizeDDList:" + tablesBySizeDDList + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo);
        return tableLargeRecords;
    }


    /**
     * closeRS, closeST and closeConn each swallow close errors, so calling them in finally blocks
     * cannot throw or hide an earlier exception.
     */
    void closeRS(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
                rs = null;
            }
        } catch (Exception ex) {
            rs = null;
        }
    }

    void closeST(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
                stmt = null;
            }
        } catch (Exception ex) {
            stmt = null;
        }
    }

    void closeConn(Connection con) {
        try {
            if (con != null) {
                con.close();
                con = null;
            }
        } catch (Exception ex) {
            con = null;
        }
    }

    /**
     * Starts both detail lists afresh. Without this, rows from earlier runs would stay and fill
     * the ddRowCount cap.
     */
    public void freeTest() {
        this.tablesByRecordDDList = new ArrayList();
        this.tablesBySizeDDList = new ArrayList();
    }

    /**
     * Runs one measurement from command-line arguments, which the constructor parses as test
     * parameters.
     */
    public static void main(String args[]) {
        MySQLTopTabTest st = new MySQLTopTabTest(args);
        Hashtable measures = new Hashtable();
        st.computeMeasures(measures);
    }
}
