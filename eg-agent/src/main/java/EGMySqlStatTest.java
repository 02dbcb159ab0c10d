/*
 * Collects MySQL server status counters over JDBC and returns fixed slices of them to individual
 * monitoring tests. The constructor reads the connection parameters, turns the ssl, verify_ca and
 * allow_public_key flags into a JDBC URL and a Properties set, and decrypts the passwords. The
 * static, synchronized getMySqlStatusMeasures is the entry point: checkAndGetMetrics decides
 * whether a new collection is due for the host and port, and storeMetricsInArrayList runs the
 * queries and fills static tables keyed by host concatenated with port. getRequiredMetrics then
 * cuts the slice that matches the reporting name out of the cached list. The static tables are
 * shared by every instance in the JVM, so tests aimed at the same host and port can read one
 * collection.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public class EGMySqlStatTest extends GenericTest {

  /**
   * Pattern for the timestamp that printOut puts in front of each console line, for example
   * "05/03/24 02:15:09 PM".
   */
  protected static String myDatePattern = "dd/MM/yy hh:mm:ss a";
  protected static SimpleDateFormat mySDF = new SimpleDateFormat(myDatePattern);

  /**
   * Field separator loaded lazily by the first constructor; an empty value means it has not been
   * loaded yet.
   */
  protected static String fieldSep = new String("");
  /**
   * Lock object for the lazy load of fieldSep; new String gives a distinct object rather than a
   * shared interned literal.
   */
  protected static String sync0 = new String("x");


  /**
   * Host+port key to an ArrayList of Doubles in the order of sa_MySqlstatMeasures; after a failed
   * collection the key holds an empty list.
   */
  private static Hashtable ht_metrics = new Hashtable();
  /**
   * Host+port key to the trimmed third-column strings returned by SHOW ENGINE INNODB STATUS at the
   * last successful collection.
   */
  private static Hashtable htInnoDBMetrics = new Hashtable();
  final int BYTES_KB = 1024;
  final int BYTES_MB = 1048576;
  final int BYTES_GB = 1073741824;
  final double SECONDS_MINUTES_CONVERSION = 60.0;

  protected String db = null;
  protected String userName = null;
  protected String password = null;
  protected long timePeriod = 0;
  protected String allowPublicKey = null;
  protected boolean isAllowPublicKey = false;

  /**
   * Host+port key to the System.currentTimeMillis value when the last collection was started, used
   * to space out collections.
   */
  private static Hashtable ht_lastMeasurePeriod = new Hashtable();

  /**
   * Position in this array is the index of the value in ht_metrics, and getRequiredMetrics slices
   * by these indices, so entries must not be reordered or removed. Names that repeat (Key_reads,
   * Key_writes, Innodb_page_size and others) each get their own slot with the same value, which
   * keeps every test's range contiguous. There are 104 entries, indices 0 to 103. Lookups are by
   * lowercase name, so letter case here does not matter.
   */
  private static String[] sa_MySqlstatMeasures = {
    "Bytes_received",
    "Bytes_sent",
    "Handler_commit",
    "Handler_rollback",
    "Opened_tables",
    "Created_tmp_disk_tables",
    "Created_tmp_tables",
    "Threads_cached",
    "Threads_created",
    "Threads_running",
    "Slow_launch_threads",
    "Delayed_insert_threads",
    "Table_locks_immediate",
    "Table_locks_waited",
    "Questions",
    "Slow_queries",
    "Handler_read_first",
    "Handler_read_key",
    "Handler_read_next",
    "Handler_read_prev",
    "Handler_read_rnd",
    "Handler_read_rnd_next",
    "Sort_range",
    "Sort_rows",
    "Sort_scan",
    "Sort_merge_passes",
    "Delayed_writes",
    "Delayed_errors",
    "Handler_update",
    "Handler_write",
    "Handler_delete",
    "Flush_commands",
    "Connections",
    "Threads_connected",
    "Aborted_clients",
    "Aborted_connects",
    "Max_used_connections",
    "Key_reads",
    "Key_read_requests",
    "Key_blocks_not_flushed",
    "Qcache_queries_in_cache",
    "Qcache_inserts",
    "Qcache_hits",
    "Qcache_lowmem_prunes",
    "Qcache_not_cached",
    "Qcache_free_memory",
    "Qcache_free_blocks",
    "Qcache_total_blocks",
    "Key_reads",
    "Key_read_requests",
    "Key_writes",
    "Key_write_requests",
    "Innodb_buffer_pool_read_ahead_rnd",
    "Innodb_buffer_pool_read_ahead_seq",
    "Innodb_buffer_pool_wait_free",
    "Innodb_rows_inserted",
    "Innodb_rows_updated",
    "Innodb_rows_deleted",
    "Innodb_rows_read",
    "Innodb_page_size",
    "Innodb_os_log_pending_writes",
    "Innodb_data_reads",
    "Innodb_data_writes",
    "Innodb_data_fsyncs",
    "Innodb_data_pending_reads",
    "Innodb_data_pending_writes",
    "Innodb_data_pending_fsyncs",
    "Innodb_pages_created",
    "Innodb_pages_read",
    "Innodb_pages_written",
    "Innodb_row_lock_waits",
    "Innodb_row_lock_current_waits",
    "Innodb_row_lock_time",
    "Innodb_row_lock_time_avg",
    "Innodb_row_lock_time_max",
    "key_buffer_size",
    "Key_blocks_unused",
    "key_cache_block_size",
    "Key_writes",
    "Key_write_requests",
    "Key_reads",
    "Key_read_requests",
    "Select_full_join",
    "Select_full_range_join",
    "com_set_option",
    "com_change_db",
    "com_show_fields",
    "Innodb_buffer_pool_pages_total",
    "Innodb_page_size",
    "Innodb_additional_mem_pool_size",
    "Innodb_buffer_pool_pages_free",
    "Innodb_buffer_pool_pages_data",
    "Innodb_buffer_pool_pages_dirty",
    "Innodb_buffer_pool_pages_misc",
    "Innodb_buffer_pool_pages_latched",
    "Innodb_buffer_pool_pages_flushed",
    "Uptime",
    "Slave_received_heartbeats",
    "Slave_last_heartBeat",
    "Slave_retried_transactions",
    "open_files",
    "Created_tmp_files",
    "table_open_cache_hits",
    "table_open_cache_misses"
  };

  /**
   * Host+port key to the max_connections value read at the last successful collection, or 0.0 if
   * that query failed.
   */
  private static Hashtable maxConnHash = new Hashtable();

  protected boolean isSSL = false;
  protected String trustCertificate = "";
  protected String trustCertificatePassword = "";
  protected String verifyCA = "";
  protected boolean isVerifyCA = false;
  protected String keyCertificate = "";
  protected String keyCertificatePassword = "";
  protected String mysqlURL = "";
  protected Properties props = new Properties();

  /**
   * Parameters are read by name through the inherited getValueForParam. userName must not be null,
   * because Properties rejects null values in setProperty.
   */
  public EGMySqlStatTest(String _args[]) {

    super(_args);

    db = getValueForParam("db");
    userName = getValueForParam("username");
    password = getValueForParam("password");
    timePeriod = getValueForParam(measurePeriod);
    String sslValue = getValueForParam("ssl");

    verifyCA = getValueForParam("verify_ca");
    trustCertificatePassword = getValueForParam("truststore_password");
    keyCertificatePassword = getValueForParam("keystore_password");

    allowPublicKey = getValueForParam("allow_public_key");

    // Only "true", "y" or "yes" (trimmed, case ignored) switch a flag on; null or any other text
    // leaves it off. The same rule is used for verify_ca and ssl below.
    if (allowPublicKey != null && (allowPublicKey.trim().equalsIgnoreCase("true") || allowPublicKey.trim().equalsIgnoreCase("y") || allowPublicKey.trim().equalsIgnoreCase("yes"))) {
      isAllowPublicKey = true;
    }
    else {
      isAllowPublicKey = false;
    }
    System.out.println("[" + entity + "]: " + reportingName + " : Allow Public key : " + isAllowPublicKey);

    if (verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y") || verifyCA.trim().equalsIgnoreCase("yes"))) {
      isVerifyCA = true;
    }

    if (sslValue != null && (sslValue.trim().equalsIgnoreCase("true") || sslValue.trim().equalsIgnoreCase("y") || sslValue.trim().equalsIgnoreCase("yes"))) {
      isSSL = true;
    }

    if (isSSL) {

      System.out.println(" isVerifyCA ::" + isVerifyCA);
      if (isVerifyCA) {
        mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
      }
      else {
        mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
      }
    }
    else {
      mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?useSSL=false&serverTimezone=UTC";
    }
    // Appended with "&" because each URL form above already contains a "?" query part.
    if(isAllowPublicKey){
    mysqlURL = mysqlURL +  "&allowPublicKeyRetrieval=true";
    }else{
    mysqlURL = mysqlURL +  "&allowPublicKeyRetrieval=false";
    }

    // The password parameter is stored encrypted; decryptPass returns "" for a blank value or when
    // decryption fails.
    password = decryptPass(password);
    props.setProperty("user", userName);
    props.setProperty("password", password);

    // Keystore files are used only when SSL and CA verification are both on. Their paths are built
    // from the agent install directory, not from parameters.
    if (isSSL && isVerifyCA) {

      String osName = System.getProperty("os.name").toLowerCase();

      // If the OS name contains none of win, nix, nux or aix, both paths stay "", and the trust
      // store URL becomes just "file:".
      if (osName.indexOf("win") > -1) {
        trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
        keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
      }
      else if (osName.indexOf("nix") > -1 || osName.indexOf("nux") > -1 || osName.indexOf("aix") > -1) {
        trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
        keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
      }

      // The literal values "none" and "NULL" are treated the same as a missing value and become
      // "".
      if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none") || trustCertificate.equalsIgnoreCase("NULL")) {
        trustCertificate = "";
        logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
      }

      if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none") || trustCertificatePassword.equalsIgnoreCase("NULL")) {
        trustCertificatePassword = "";
        logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.", "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
      }

      if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none") || keyCertificate.equalsIgnoreCase("NULL")) {
        keyCertificate = "";
      }

      if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none") || keyCertificatePassword.equalsIgnoreCase("NULL")) {
        keyCertificatePassword = "";
      }

      trustCertificatePassword = decryptPass(trustCertificatePassword);

      props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
      props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);

      // A client keystore is configured only when its password is non-blank after the placeholder
      // values above are cleared.
      if ((keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0) && keyCertificate != null) {

        keyCertificatePassword = decryptPass(keyCertificatePassword);

        props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
        props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);

      }

    }

    // Checked again inside the lock so that only the first constructor to take the lock loads the
    // separator from EgTesterInfo.
    if (fieldSep.length() == 0) {
      synchronized (sync0) {
        if (fieldSep.length() == 0) {
          EgTesterInfo ti = new EgTesterInfo("agent");
          fieldSep = ti.getDDSeparator1();
        }
      }
    }
    fixedTestPeriod = true;
    isDynamicInfoTest = true;
  }

  /**
   * Overload for a long key; it always returns 0.
   */
  protected long getValueForParam(long l) {
    return 0;

  }

  /**
   * Synchronized on the class, so collection and slicing for all instances and all hosts run one
   * at a time, and the shared tables never change while a slice is being cut. Returns null when a
   * due collection fails, when the reporting name is not known, or when the cached list for the
   * host is empty. When no collection is due, the slice comes from the earlier cached values. The
   * passwords are used exactly as passed in.
   */
  protected static synchronized ArrayList getMySqlStatusMeasures(String targetHost, String portNo, String db
    , String userName, String password, String reportingName, long timePeriod, boolean isSSL, boolean isVerifyCA, String trustCertificate, String trustCertificatePassword, String keyCertificate, String keyCertificatePassword, boolean isAllowPublicKey) {

    ArrayList requiredMetrics = null;


    System.out.println(" -> Start");
    System.out.println(" Inside the getMySqlStatusMeasures()  ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);

    boolean b_proceedFurther = checkAndGetMetrics(targetHost, portNo, db, userName, password, timePeriod, isSSL, isVerifyCA, trustCertificate, trustCertificatePassword, keyCertificate, keyCertificatePassword, isAllowPublicKey);


    System.out.println(" b_proceedFurther:" + b_proceedFurther + "  ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);

    if (!b_proceedFurther) {return requiredMetrics;}

    requiredMetrics = getRequiredMetrics(targetHost, portNo, reportingName);
    return requiredMetrics;

  }

  private static boolean checkAndGetMetrics(String targetHost, String portNo, String db
    , String userName, String password, long timePeriod, boolean isSSL, boolean isVerifyCA, String trustCertificate, String trustCertificatePassword, String keyCertificate, String keyCertificatePassword, boolean isAllowPublicKey) {
    // Seeding 0 makes the first call for a host and port always due, because the current time
    // minus 0 exceeds any normal period.
    if (!ht_lastMeasurePeriod.containsKey(targetHost + portNo)) {ht_lastMeasurePeriod.put(targetHost + portNo, new Long(0));}

    long currTime = System.currentTimeMillis();
    boolean collectDetails = false;
    long timeSinceLastMeasurement = currTime - ((Long) ht_lastMeasurePeriod.get(targetHost + portNo)).longValue();
    // Allows 10% slack so that small timing jitter does not skip a cycle. The difference is in
    // milliseconds, so timePeriod is compared as milliseconds: with 300000, a collection is due
    // once 270000 ms have passed.
    if ((double) (timeSinceLastMeasurement) >= (double) (timePeriod) * 0.9) {
      collectDetails = true;
    }

    if (collectDetails) {
      // The timestamp is updated before collecting, so a failed collection is not retried until
      // the next period. Until then the empty cached list makes slices come back as null.
      ht_lastMeasurePeriod.put(targetHost + portNo, new Long(currTime));
      // if metric collection failed, then stop further proecdures.
      if (!storeMetricsInArrayList(targetHost, portNo, db, userName, password, isSSL, isVerifyCA, trustCertificate, trustCertificatePassword, keyCertificate, keyCertificatePassword, isAllowPublicKey)) return false;
    }

    return true;
  }

  /**
   * Opens a short-lived connection only to read the product version string, and closes it in
   * finally. No allowPublicKeyRetrieval option is added to this URL.
   */
  protected static double getDatabaseVersion(String targetHost, String portNo, String db
    , String userName, String password, boolean isSSL, boolean isVerifyCA, String trustCertificate, String trustCertificatePassword, String keyCertificate, String keyCertificatePassword, boolean isAllowPublicKey) {



    Connection connection = null;

    double version = 0;
    String dbversion = "";
    String printprefix = "getDatabaseVersion :";

    // Any failure while loading the driver or connecting leaves dbversion empty, and the method
    // then returns 0.
    try {
      Class.forName("com.mysql.cj.jdbc.Driver");
      String mysqlURL = "";
      Properties props = new Properties();
      props.setProperty("user", userName);
      props.setProperty("password", password);

      if (isSSL && isVerifyCA) {


        props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
        props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);

        if ((keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0)) {

          props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
          props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);

        }

      }

      if (isSSL) {
        if (isVerifyCA) {

          mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
        }
        else {
          mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
        }
      }
      else {
        mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?useSSL=false&serverTimezone=UTC";
      }

      connection = DriverManager.getConnection(mysqlURL, props);
      DatabaseMetaData meta = connection.getMetaData();
      dbversion = meta.getDatabaseProductVersion();

    }
    catch (Exception e) {
      // the version stays empty and is reported as 0
    }
    finally {
      try {
        if (connection != null) connection.close();
      }
      catch (Exception e) {
        //None to do
      }
    }
    System.out.println(printprefix + "[EGMySqlStatTest]-dbversion : " + dbversion);
    // Reduces the version to major.minor when there are at least three dot-separated parts, and to
    // the major number alone otherwise. Examples: "8.0.33-log" gives "8.0" and returns 8.0; "5.7"
    // has two parts, gives "5" and returns 5.0.
    StringTokenizer st = new StringTokenizer(dbversion, ".");
    String s_Major = "";
    String s_Minor = "";
    String s_Release = "";

    int tokenCount = st.countTokens();
    if (st.hasMoreTokens()) {
      s_Major = st.nextToken();
    }
    if (st.hasMoreTokens()) {
      s_Minor = st.nextToken();
    }

    String s_vNo = "";
    if (tokenCount >= 3) {
      s_vNo = s_Major + "." + s_Minor;
    }
    else {
      s_vNo = s_Major;
    }
    s_vNo = s_vNo.trim();
    try {
      // parseDouble fails on text such as "8-beta"; the catch then returns 0, the same value
      // returned for an empty version.
      if (s_vNo != null && s_vNo.length() > 0)
        version = Double.parseDouble(s_vNo);
      return version;  // Return the datbase version.
    }
    catch (Exception e) {
      return 0;
    }
  }


  /**
   * Returns true and replaces the three cached entries for host+port only when every step before
   * them succeeds. Any failure stores an empty list in ht_metrics and returns false, while
   * maxConnHash and htInnoDBMetrics keep their older values. The max_connections and InnoDB
   * queries may fail without failing the whole collection.
   */
  protected static boolean storeMetricsInArrayList(String targetHost, String portNo, String db
    , String userName, String password, boolean isSSL, boolean isVerifyCA, String trustCertificate, String trustCertificatePassword, String keyCertificate, String keyCertificatePassword, boolean isAllowPublicKey) {

    Connection connection = null;
    Statement stmt = null;
    ResultSet rs = null;

    System.out.println(" inside storeMetricsInArrayList() ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);

    Hashtable ht_completeStatusMetrics = new Hashtable();


    try {
      Class.forName("com.mysql.cj.jdbc.Driver");

      String mysqlURL = "";

      Properties props = new Properties();
      props.setProperty("user", userName);
      props.setProperty("password", password);

      System.out.println(" (storeMetricsInArrayList) isVerifyCA ::" + isVerifyCA);

      if (isSSL && isVerifyCA) {
        props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
        props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);

        if ((keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0)) {

          props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
          props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);


        }

      }

      if (isSSL) {
        if (isVerifyCA) {

          mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
        }
        else {
          mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
        }
      }
      else {
        mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + db + "?useSSL=false&serverTimezone=UTC";
      }
        if(isAllowPublicKey){
    mysqlURL = mysqlURL +  "&allowPublicKeyRetrieval=true";
    }else{
    mysqlURL = mysqlURL +  "&allowPublicKeyRetrieval=false";
    }

      // A connection failure is stored as an empty list, so readers see no values for this host
      // rather than stale ones.
      try {
        connection = DriverManager.getConnection(mysqlURL, props);
      }
      catch (Exception connEx) {
        connEx.printStackTrace();
        ht_metrics.put(targetHost + portNo, new ArrayList());
        return false;
      }


      if (connection == null) {
        ht_metrics.put(targetHost + portNo, new ArrayList());
        return false;
      }
      else {
        // If createStatement fails, stmt stays null, the first executeQuery then throws, and the
        // outer catch records the collection as failed.
        try {
          stmt = connection.createStatement();
        }
        catch (Exception stmtex) {
          stmtex.printStackTrace();

        }
      }

      // Run the status command
      String s_command = "";
      String statusValue = "";

      // Get the Status Values.
      s_command = "show global status";
      System.out.println("[EGMySqlStatTest]-s_command : " + s_command);
      System.out.println(" s_command: " + s_command + " ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);

      rs = stmt.executeQuery(s_command);
      // Each row is a name and a value. Rows with a null or literal "NULL" name or value are
      // skipped. Names are lowercased so the lookup against sa_MySqlstatMeasures ignores case.
      while (rs.next()) {
        String varName = rs.getString(1);

        String varValue = rs.getString(2);
        try {
          if (varName != null && varValue != null && !varName.equalsIgnoreCase("NULL") && !varValue.equalsIgnoreCase("NULL")) {
            ht_completeStatusMetrics.put(varName.toLowerCase(), varValue);
          }
        }
        catch (Exception e) {
          System.out.println("[storeMetricsInArrayList] Null error for Key " + varName + " and vales " + varValue);
          e.printStackTrace();
        }
      }
      System.out.println(" ht_completeStatusMetrics: " + ht_completeStatusMetrics + " ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);
      try {
        if (rs != null) {rs.close();}
      }
      catch (Exception ignored) {
      }


      // Get the maximum number of connections.
      s_command = "show variables like 'max_connections'";

      double i_maxConn = 0.0;
      System.out.println(" maxConnQuery: " + s_command + " ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);

      // The last row's second column becomes the limit. If the query fails, the limit stays 0.0
      // and collection continues.
      try {
        rs = stmt.executeQuery(s_command);
        while (rs.next()) {
          i_maxConn = rs.getDouble(2);
        }
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      try {
        if (rs != null) {rs.close();}
      }
      catch (Exception ignored) {
      }

      //////////////// GET INNODB METRICS /////////////////////////////////////
      s_command = "SHOW ENGINE INNODB STATUS";

      System.out.println(" innodDBQuery: " + s_command + " ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);
      ArrayList innoDbOutList = new ArrayList();

      // Only the third column of each row is kept, trimmed. A failure here leaves the list empty
      // without failing the collection.
      try {
        rs = stmt.executeQuery(s_command);
        while (rs.next()) {
          String str = rs.getString(3).trim();
          innoDbOutList.add(str);

        }

        try {
          if (rs != null) {rs.close();}
        }
        catch (Exception ignored) {
        }


      }
      catch (Exception e) {
        e.printStackTrace();
      }
      System.out.println(" innoDbOutList: " + innoDbOutList + " ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);
      ////////////// INNODB METRICS END ////////////////////////////////////////////


      // Now store the required metrics for all the key test's
      ArrayList al_requiredMetricsArr = new ArrayList();
      // Builds the list in array order. Names the server did not report become 0, while a value
      // that is not numeric makes new Double throw, and the outer catch then fails the whole
      // collection.
      for (int i = 0; i < sa_MySqlstatMeasures.length; i++) {
        String varValue = (String) ht_completeStatusMetrics.get(sa_MySqlstatMeasures[i].toLowerCase());
        if (varValue != null && varValue.trim().length() > 0) {
          String strTemp = varValue.trim();
          al_requiredMetricsArr.add(i, new Double(strTemp));
        }
        else {
          // Not available for the database, so 0 is stored.

          al_requiredMetricsArr.add(i, new Double(0));
        }
      }
      // The three tables are updated together only on success, so a non-empty ht_metrics list
      // always has its matching InnoDB and max-connections entries.
      htInnoDBMetrics.put(targetHost + portNo, innoDbOutList);
      maxConnHash.put(targetHost + portNo, new Double(i_maxConn));
      ht_metrics.put(targetHost + portNo, al_requiredMetricsArr);
      System.out.println(" ht_metrics: " + ht_metrics + " ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);
      System.out.println(" htInnoDBMetrics: " + htInnoDBMetrics + " ::targetHost :" + targetHost + " Port :" + portNo + " Database : " + db);

    } // End of Try
    catch (Exception e) {
      try {
        if (rs != null) {rs.close();}
      }
      catch (Exception ignored) {
      }
      try {
        if (stmt != null) stmt.close();
      }
      catch (Exception e1) {
        //None to do
      }

      try {
        if (connection != null) connection.close();
      }
      catch (Exception e1) {
        //None to do
      }

      e.printStackTrace();
      ht_metrics.put(targetHost + portNo, new ArrayList());
      return false;
    }
    finally {
      try {
        if (rs != null) {rs.close();}
      }
      catch (Exception ignored) {
      }
      try {
        if (stmt != null) stmt.close();
      }
      catch (Exception p) {
      }
      try {
        if (connection != null) connection.close();
      }
      catch (Exception p) {
      }

    }
    return true;
  }





  /**
   * Turns a delta into a rate over the inherited timeSinceLastTest. For example, 600 over 300
   * gives 2.0. A negative delta or a non-positive interval gives 0.
   */
  protected double perSecCalc(double lv_value) {
    double lv_returnval = 0.00;
    if (lv_value >= 0 && timeSinceLastTest > 0) {
      lv_returnval = (lv_value / timeSinceLastTest);
    }
    return lv_returnval;
  }

  /**
   * Uses the plain user and password form, so none of the SSL or keystore Properties built in the
   * constructor apply. Returns null, after printing the stack trace, when the connection fails.
   */
  public Connection getConnection(String mysqlURL, String username, String password) {
    Connection connection = null;
    try {
      Class.forName("com.mysql.cj.jdbc.Driver");
    }
    catch (ClassNotFoundException e) {

      e.printStackTrace();
    }

    try {
      printOut("[getConnection] :  URL " + mysqlURL);
      connection = DriverManager.getConnection(mysqlURL, username, password);

    }
    catch (SQLException e) {

      e.printStackTrace();
    }

    return connection;
  }

  /**
   * Maps a reporting name, compared without regard to case, to an index range of the cached list,
   * with the start index included and the end excluded. For example, SqlNetTest 0 to 2 gives
   * Bytes_received and Bytes_sent, and connTest 32 to 37 gives Connections through
   * Max_used_connections. An unknown name returns null.
   */
  private static ArrayList getRequiredMetrics(String targetHost, String portNo, String test) {

    if (test.equalsIgnoreCase("SqlNetTest")) {
      return getTestMetrics(targetHost, portNo, 0, 2); // metrics from 0 to 2
    }
    else if (test.equalsIgnoreCase("TransTest")) {
      return getTestMetrics(targetHost, portNo, 2, 4);
    }
    else if (test.equalsIgnoreCase("ResourceTest")) {
      return getTestMetrics(targetHost, portNo, 4, 7);
    }
    else if (test.equalsIgnoreCase("ResourcesTest")) {
      return getResourcesMetrics(targetHost, portNo, 4, 12);
    }
    else if (test.equalsIgnoreCase("ThreadTest")) {
      return getTestMetrics(targetHost, portNo, 7, 12);
    }
    else if (test.equalsIgnoreCase("tableLockTest")) {
      return getTestMetrics(targetHost, portNo, 12, 14);
    }
    else if (test.equalsIgnoreCase("queryTest")) {
      return getTestMetrics(targetHost, portNo, 14, 22);
    }
    else if (test.equalsIgnoreCase("sortTest")) {
      return getTestMetrics(targetHost, portNo, 22, 26);
    }
    else if (test.equalsIgnoreCase("activityTest")) {
      return getTestMetrics(targetHost, portNo, 26, 32);
    }
    else if (test.equalsIgnoreCase("connTest")) {
      return getTestMetrics(targetHost, portNo, 32, 37);
    }
    else if (test.equalsIgnoreCase("cacheTest")) {
      return cacheTest(targetHost, portNo);
    }
    else if (test.equalsIgnoreCase("queryCacheTest")) {
      return getTestMetrics(targetHost, portNo, 40, 48);
    }
    else if (test.equalsIgnoreCase("MySQLIndbTpTest")) {
      return getTestMetrics(targetHost, portNo, 48, 60);
    }
    else if (test.equalsIgnoreCase("MySQLInnodbIOTest")) {
      return getTestMetricsWithInnoDb(targetHost, portNo, 60, 70);
    }
    else if (test.equalsIgnoreCase("MySQLIndbLcTest")) {
      return getTestMetrics(targetHost, portNo, 70, 75);
    }
    else if (test.equalsIgnoreCase("MySQLKeyBufTest")) {
      return getTestMetrics(targetHost, portNo, 75, 87);
    }
    else if (test.equalsIgnoreCase("MySQLInDbEngTest")) {
      return getTestMetricsWithInnoDb(targetHost, portNo, 87, 96);
    }
    else if (test.equalsIgnoreCase("MySQLRepStatTest")) {
      return getTestMetricsWithInnoDb(targetHost, portNo, 96, 97);
    }
    else if (test.equalsIgnoreCase("MySQLSlaveMetrics")) {
      return getTestMetricsWithInnoDb(targetHost, portNo, 97, 100);
    }
    else {
      return null;
    }
  }

  /**
   * Returns 0 when no host has a stored value yet, -5 when other hosts have one but this host does
   * not, and otherwise the stored max_connections.
   */
  protected static double collectMaxConnDet(String targetHost, String portNo) {
    double maxConn = 0;
    if (maxConnHash != null && maxConnHash.size() > 0) {

      if (maxConnHash.containsKey(targetHost + portNo)) {
        maxConn = ((Double) maxConnHash.get(targetHost + portNo)).doubleValue();
      }
      else {
        // Let indicate we hven't received it
        maxConn = -5;
      }
    }
    return maxConn;
  }

  /**
   * Returns indices start to end-1, then index 33 (Threads_connected), then every index from 100
   * up (open_files through table_open_cache_misses). For ResourcesTest, 4 to 12 gives 8 values
   * plus 1 plus 4, so 13 in total.
   */
  private static ArrayList getResourcesMetrics(String targetHost, String portNo, int start, int end) {
    ArrayList alTemp = (ArrayList) ht_metrics.get(targetHost + portNo);
    if (alTemp != null && alTemp.size() != 0) {

      if (alTemp == null) {return null;}
      ArrayList alTempnew = new ArrayList();
      for (int i = start; i < end; i++) {
        alTempnew.add((Double) alTemp.get(i));
      }
      Double getMaxConn = (Double) alTemp.get(33);
      alTempnew.add(getMaxConn);
      for (int j = 100; j < alTemp.size(); j++) {
        alTempnew.add((Double) alTemp.get(j));
      }
      return alTempnew;
    }
    return null;
  }

  /**
   * Returns null when the host has no list or only the empty failure list; otherwise it returns a
   * new list holding the Doubles from start to end-1.
   */
  private static ArrayList getTestMetrics(String targetHost, String portNo, int start, int end) {
    ArrayList alTemp = (ArrayList) ht_metrics.get(targetHost + portNo);
    if (alTemp != null && alTemp.size() != 0) {

      if (alTemp == null) {return null;}
      ArrayList alTempnew = new ArrayList();
      for (int i = start; i < end; i++) {
        alTempnew.add((Double) alTemp.get(i));
      }
      return alTempnew;
    }
    return null;
  }

  /**
   * Same slice as getTestMetrics, followed by one extra element: the whole list of InnoDB status
   * strings. For example, 60 to 70 yields 10 Doubles plus that list, so 11 elements.
   */
  private static ArrayList getTestMetricsWithInnoDb(String targetHost, String portNo, int start, int end) {
    ArrayList alTemp = (ArrayList) ht_metrics.get(targetHost + portNo);
    ArrayList alTemp1 = (ArrayList) htInnoDBMetrics.get(targetHost + portNo);
    if (alTemp != null && alTemp.size() != 0) {

      if (alTemp == null) {return null;}
      ArrayList alTempnew = new ArrayList();
      for (int i = start; i < end; i++) {
        alTempnew.add((Double) alTemp.get(i));
      }
      alTempnew.add(alTemp1);
      return alTempnew;
    }
    return null;
  }

  /**
   * Builds a fixed five-value list: Key_reads, Key_read_requests, Key_blocks_not_flushed, then
   * Threads_created and Connections.
   */
  private static ArrayList cacheTest(String targetHost, String portNo) {
    ArrayList alTemp = (ArrayList) ht_metrics.get(targetHost + portNo);
    if (alTemp != null && alTemp.size() != 0) {
      ArrayList alTempNew = new ArrayList();
      // Add values 37 to 39
      for (int i = 37; i < 40; i++) {
        alTempNew.add((Double) alTemp.get(i));
      }
      // Add Threads_created
      alTempNew.add((Double) alTemp.get(8));
      // Add Connections
      alTempNew.add((Double) alTemp.get(32));
      return alTempNew;
    }
    return null;
  }

  public void printOut(String s) {
    printOut(s, true);
  }

  /**
   * Prints to standard output only when b is true, prefixed with the reporting name, the entity
   * and the current time.
   */
  public void printOut(String s, boolean b) {
    if (b) {
      System.out.println(" >> [ " + reportingName + " ] : [ " + entity + " ] : [ " + mySDF.format(new Date()) + " ] : >> " + s);
    }
  }

  public void putErrorMessageToLogfile(String msg) {
    logToErrorFile("ERROR :", reportingName + " : " + entity, msg);
  }

  public void putInfoMessageToLogfile(String msg) {
    logToErrorFile("INFO :", reportingName + " : " + entity, msg);
  }

  public void putWarningMessageToLogfile(String msg) {
    logToErrorFile("WARNING :", reportingName + " : " + entity, msg);
  }

  /**
   * Prints only the exception's short form to the console, and writes the full stack trace to the
   * error log. If capturing the trace fails, toString is logged instead.
   */
  public void printOutStackTrace(String s, Exception e) {
    String prnPrefix = "[StackTrace] :" + s + " :";
    StringWriter errors = null;
    String stackTrace;
    try {
      errors = new StringWriter();
      PrintWriter pw = new PrintWriter(errors);
      e.printStackTrace(pw);
      stackTrace = errors.toString();
      pw.close();
    }
    catch (Exception pe) {
      stackTrace = e.toString();
    }
    printOut(prnPrefix + e.toString());
    putErrorMessageToLogfile(prnPrefix + stackTrace);
  }

  protected void closeRs(ResultSet rs) {
    if (rs != null) {
      try {
        rs.close();
        rs = null;
      }
      catch (Exception e) {
      }
    }
  }

  protected void closeStmt(Statement stmt) {
    if (stmt != null) {
      try {
        stmt.close();
        stmt = null;
      }
      catch (Exception sq) {
        sq.printStackTrace();
      }
      catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  protected void closeConn(Connection con) {
    if (con != null) {
      try {
        con.close();
        con = null;
      }
      catch (Exception sq) {
        sq.printStackTrace();
      }
      catch (Throwable th) {
        th.printStackTrace();
      }
    }
  }

  /**
   * Difference between two readings of a counter. It returns -5 when either value is negative or
   * the first is smaller than the second, as after a counter reset. For example, (150, 100) gives
   * 50 and (100, 150) gives -5.
   */
  protected double getDiff(double dfirst, double dsecond) {
    double diff = -5;
    if (dfirst >= 0 && dsecond >= 0) {
      if (dfirst >= dsecond) {
        diff = dfirst - dsecond;
      }
    }
    return diff;
  }

  /**
   * Returns "" without calling EgCrypt for a null or blank value, and also returns "" when
   * decryption throws.
   */
  protected String decryptPass(String pValue) {
    String decryptPassword = "";
    try {
      if (pValue != null && pValue.trim().length() > 0) {
        decryptPassword = com.eg.EgCrypt.decrypt(pValue);// decrypting the entered password.
      }
    }
    catch (Exception ee) {
      ee.printStackTrace();
    }
    return decryptPassword;
  }

  /**
   * Only builds an instance from the command-line arguments, which runs the constructor's setup;
   * nothing is collected here.
   */
  public static void main(String args[]) {
    new EGMySqlStatTest(args);
  }
}
