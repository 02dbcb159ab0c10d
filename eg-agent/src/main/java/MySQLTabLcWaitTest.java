/*
 * Collects the MySQL statements that currently hold table locks, read from
 * performance_schema.events_statements_current, and reports how many there are and the largest
 * lock time, plus up to ddCount detail lines. The constructor reads the test parameters once and
 * builds the JDBC URL and connection properties. Each computeMeasures call then connects, runs the
 * query, filters rows against the previous run's snapshot and closes every resource.
 * getSortedDDList turns the kept rows into separator-joined lines appended to ddTableLockWaitList,
 * which keeps growing until freeTest clears it. prevQueryDurationHash carries state from one
 * computeMeasures call to the next.
 */
import com.eg.EgInstallInfo;
import com.eg.EgTesterInfo;
import com.eg.EgCrypt;
import com.egurkha.util.EgSorter;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class MySQLTabLcWaitTest extends GenericTest {
  private String dbName = "";
  private String userName = "";
  private String password = "";
  /**
   * Connection properties: user and password always, plus truststore and client keystore entries
   * when SSL with CA verification is on.
   */
  private Properties props = null;
  private String mysqlURL = "";
  /**
   * Separator for detail lines, shared by every instance and looked up under the lock on sync0.
   */
  private static String fieldSep = new String("");
  private static String sync0 = new String("x");
  private boolean isSSL = false;
  /**
   * Maximum number of detail lines per run; stays 5 when the parameter is absent, "none" or not an
   * integer.
   */
  private double ddCount = 5;
  /**
   * Detail lines, one per kept statement, each made of thirteen values joined by fieldSep;
   * appended to on every run and emptied only by freeTest.
   */
  public ArrayList ddTableLockWaitList = new ArrayList();
  /**
   * Snapshot of the last run's kept rows, keyed "threadId:statementId" and holding the same
   * 13-element lists built in computeMeasures; used to drop statements whose timer wait has not
   * grown.
   */
  private Hashtable prevQueryDurationHash = new Hashtable();

  private String trustCertificate = "";
  private String trustCertificatePassword = "";
  private String verifyCA = "";
  private boolean isVerifyCA = false;
  private String keyCertificate = "";
  private String keyCertificatePassword = "";
  private String allowPublicKey= null;
  private boolean isAllowPublicKey = false;
  
  public MySQLTabLcWaitTest(String[] args) {
    super(args);
    setMeasureCount(measureCount);
    dbName = getValueForParam("db");
    userName = getValueForParam("userName");
    password = getValueForParam("password");
    String isSSLStr = getValueForParam("ssl");
    String ddVal = getValueForParam("ddrowcount");
    verifyCA = getValueForParam("verify_ca");
    trustCertificatePassword = getValueForParam("truststore_password");
    keyCertificatePassword = getValueForParam("keystore_password");
	allowPublicKey = getValueForParam("allow_public_key");
     // Only "true", "y" or "yes", ignoring case and surrounding spaces, turn the flag on; null or
     // any other value leaves it off. The ssl and verify_ca flags below follow the same rule.
     if(allowPublicKey!= null && (allowPublicKey.trim().equalsIgnoreCase("true")||allowPublicKey.trim().equalsIgnoreCase("y")||allowPublicKey.trim().equalsIgnoreCase("yes")) )
	{
		isAllowPublicKey= true;
	}else
	{
		isAllowPublicKey= false;
	}
    // Null, "NULL" and "none" in any case all become an empty value, so the later string building
    // never sees null.
    if (dbName == null || dbName.equalsIgnoreCase("NULL") || dbName.equalsIgnoreCase("none")) {
      dbName = "";
    }

    if (userName == null || userName.equalsIgnoreCase("NULL") || userName.equalsIgnoreCase("none")) {
      userName = "";
    }

    if (password == null || password.equalsIgnoreCase("NULL") || password.equalsIgnoreCase("none")) {
      password = "";
    }

    if (isSSLStr != null && (isSSLStr.trim().equalsIgnoreCase("true") || isSSLStr.trim().equalsIgnoreCase("y")
        || isSSLStr.trim().equalsIgnoreCase("yes"))) {
      isSSL = true;
    }

    if (ddVal != null && !ddVal.equalsIgnoreCase("none")) {
      try {
        // Integer.parseInt rejects decimals, so a value such as "2.5" falls back to 5 with a stack
        // trace.
        ddCount = Integer.parseInt(ddVal);
      } catch (NumberFormatException numberformatexception) {
        ddCount = 5;
        numberformatexception.printStackTrace();
      }
    }
    // Decryption runs after the null mapping above, so EgCrypt.decrypt is never handed null here.
    password = EgCrypt.decrypt(password);
    props = new Properties();
    props.setProperty("user", userName);
    props.setProperty("password", password);
    if (verifyCA != null && (verifyCA.trim().equalsIgnoreCase("true") || verifyCA.trim().equalsIgnoreCase("y")
        || verifyCA.trim().equalsIgnoreCase("yes"))) {
      isVerifyCA = true;
    }
    if (isSSL) {
      if (isVerifyCA) {
        mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName
            + "?verifyServerCertificate=true&useSSL=true&requireSSL=true&serverTimezone=UTC";
      } else {
        mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName
            + "?verifyServerCertificate=false&useSSL=true&requireSSL=true&serverTimezone=UTC";
      }
    } else {
      mysqlURL = "jdbc:mysql://" + targetHost + ":" + portNo + "/" + dbName + "?useSSL=false&serverTimezone=UTC";
    }
	if (isAllowPublicKey)
	{
		mysqlURL += "&allowPublicKeyRetrieval=true";
	}else
	{
		mysqlURL += "&allowPublicKeyRetrieval=false";
	}
    // Keystore paths are fixed under the install directory's bundled JRE. On an OS name that
    // contains none of win, nix, nux or aix, both paths stay empty.
    if (isSSL && isVerifyCA) {
      String osName = System.getProperty("os.name").toLowerCase();
      if (osName.indexOf("win") > -1) {
        trustCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\cacerts";
        keyCertificate = EgInstallInfo.getInstallDir() + "\\jre\\lib\\security\\keystore";
      } else if (osName.indexOf("nix") > -1 || osName.indexOf("nux") > -1 || osName.indexOf("aix") > -1) {
        trustCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/cacerts";
        keyCertificate = EgInstallInfo.getInstallDir() + "/jre/lib/security/keystore";
      }
      // A missing truststore path or password is logged, but the connection is still attempted
      // with empty values.
      if (trustCertificate == null || trustCertificate.equalsIgnoreCase("none")
          || trustCertificate.equalsIgnoreCase("NULL")) {
        trustCertificate = "";
        logToErrorFile("Error : ", entity + "trustCertificate key file is null or empty.",
            "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
      }
      if (trustCertificatePassword == null || trustCertificatePassword.equalsIgnoreCase("none")
          || trustCertificatePassword.equalsIgnoreCase("NULL")) {
        trustCertificatePassword = "";
        logToErrorFile("Error : ", entity + "trustCertificatePassword is null or empty.",
            "targetHost :" + targetHost + " reportingName :" + reportingName + " Port :" + portNo);
      }
      if (keyCertificate == null || keyCertificate.equalsIgnoreCase("none")
          || keyCertificate.equalsIgnoreCase("NULL")) {
        keyCertificate = "";
      }
      if (keyCertificatePassword == null || keyCertificatePassword.equalsIgnoreCase("none")
          || keyCertificatePassword.equalsIgnoreCase("NULL")) {
        keyCertificatePassword = "";
      }
      // The truststore password is always decrypted. Client keystore entries are added only when
      // its password is non-blank, so a keystore is never offered without a password.
      trustCertificatePassword = EgCrypt.decrypt(trustCertificatePassword);
      props.setProperty("trustCertificateKeyStoreUrl", "file:" + trustCertificate);
      props.setProperty("trustCertificateKeyStorePassword", trustCertificatePassword);
      if (keyCertificatePassword != null && keyCertificatePassword.trim().length() > 0 && keyCertificate != null) {
        keyCertificatePassword = EgCrypt.decrypt(keyCertificatePassword);
        props.setProperty("clientCertificateKeyStoreUrl", "file:" + keyCertificate);
        props.setProperty("clientCertificateKeyStorePassword", keyCertificatePassword);
      }
    }

    // Double-checked: the outer test skips the lock once the separator is set, and the inner test
    // stops a thread that waited on sync0 from repeating the lookup. If the lookup returns an
    // empty string, the next construction tries again.
    if (fieldSep.length() == 0) {
      synchronized (sync0) {
        if (fieldSep.length() == 0) {
          EgTesterInfo egtesterinfo = new EgTesterInfo("agent");
          fieldSep = egtesterinfo.getDDSeparator1();
        }
      }
    }
    System.out.println(entity + " measureCount ::" + measureCount + " targetHost :" + targetHost + " reportingName :"
        + reportingName + " portNo :" + portNo);
    needAgentlessDD = true;
  }

  /**
   * One measurement cycle. A failure to get a connection or a statement returns early without
   * reporting any measure.
   */
  public void computeMeasures(Hashtable measureTable) {
    Connection connection = null;
    Statement statement = null;
    ResultSet resultset = null;
    try {
      try {

        // Loads the Connector/J driver class; any failure here leaves connection null, which the
        // check below handles.
        Class.forName("com.mysql.cj.jdbc.Driver");
        connection = DriverManager.getConnection(mysqlURL, props);
      } catch (Exception e) {
        e.printStackTrace();
      }
      if (connection == null) {
        logToErrorFile("Error : ", entity,
            "  Connection is null " + " targetHost : :" + targetHost + " reportingName :" + reportingName + " Port :"
                + portNo);
        return;
      }
      try {
        statement = connection.createStatement();
      } catch (Exception e1) {
        e1.printStackTrace();
        closeConn(connection);
        return;
      }
      // Only statements with a schema, SQL text and a positive lock time are returned, longest
      // lock first, so the first usable row holds the largest lock time.
      String selectQry="select thread_id,statement_id,current_schema,TIMER_WAIT,LOCK_TIME,rows_sent,rows_examined," +
          "created_tmp_disk_tables,created_tmp_tables,no_index_used,select_scan,sort_scan," +
          "sql_text  from  performance_schema.events_statements_current where current_schema is not null and sql_text is not null " +
          "and LOCK_TIME>0 order by LOCK_TIME desc";
      System.out.println(entity + " selectQry ::" + selectQry + " targetHost :" + targetHost +
          " reportingName :" + reportingName + " portNo :" + portNo);
      String threadId = "";
      String curStatementId = "";
      String schemaName = "";
      double timerWait = 0.00D;
      double lockTime = 0.00D;
      double rowsSent = 0.00D;
      double rowsExamined = 0.00D;
      double createdTmpDiskTables = 0.00D;
      double createdTmpTables = 0.00D;
      double noIndexUsed = 0.00D;
      double selectScan = 0.00D;
      double sortScan = 0.00D;
      String sqlText = "";
      // Counts every usable row, including rows later dropped for an unchanged timer wait, so the
      // count can exceed the number of detail lines.
      double matchingThreadCount = 0;
      double max_thread_LockTime = 0.0D;
      int firstTime = 1;
      String thread_statementIDStr = "";
      ArrayList metricsList = new ArrayList();
      Hashtable currentMetricsHash = new Hashtable();
      resultset = statement.executeQuery(selectQry);
      while (resultset.next()) {
        threadId = resultset.getString(1);
        curStatementId = resultset.getString(2);
        schemaName = resultset.getString(3);
        timerWait = resultset.getDouble(4);
        lockTime = resultset.getDouble(5);
        rowsSent = resultset.getDouble(6);
        rowsExamined = resultset.getDouble(7);
        createdTmpDiskTables = resultset.getDouble(8);
        createdTmpTables = resultset.getDouble(9);
        noIndexUsed = resultset.getDouble(10);
        selectScan = resultset.getDouble(11);
        sortScan = resultset.getDouble(12);
        sqlText = resultset.getString(13);
        // performance_schema timers are in picoseconds, and multiplying by 1e-12 gives seconds;
        // for example, 2,500,000,000,000 becomes 2.5.
        timerWait=0.000000000001*timerWait;
        lockTime=0.000000000001*lockTime;
        threadId = getValue(threadId);
        curStatementId = getValue(curStatementId);
        schemaName = getValue(schemaName);
        sqlText = getValue(sqlText);
        // getValue returns blank ids as "-", which would give a useless key. Such rows are skipped
        // and neither counted nor used for the maximum.
        if ("-".equalsIgnoreCase(threadId) || "-".equalsIgnoreCase(curStatementId)) {
          continue;
        }
        thread_statementIDStr = threadId + ":" + curStatementId;
        // Rows arrive in descending LOCK_TIME order, so the first row that passes the id check
        // sets the maximum.
        if (firstTime != 0) {
          firstTime = 0;
          max_thread_LockTime = lockTime;
        }
        matchingThreadCount++;
        ArrayList lineInfo = new ArrayList();
        lineInfo.add(threadId);
        lineInfo.add(curStatementId);
        lineInfo.add(schemaName);
        lineInfo.add(new Double(timerWait));
        lineInfo.add(new Double(lockTime));
        lineInfo.add(new Double(rowsSent));
        lineInfo.add(new Double(rowsExamined));
        lineInfo.add(new Double(createdTmpDiskTables));
        lineInfo.add(new Double(createdTmpTables));
        lineInfo.add(new Double(noIndexUsed));
        lineInfo.add(new Double(selectScan));
        lineInfo.add(new Double(sortScan));
        lineInfo.add(sqlText);
        // A statement seen in the previous run is kept only if its timer wait has grown since then
        if (prevQueryDurationHash != null && prevQueryDurationHash.containsKey(thread_statementIDStr)) {
          ArrayList oldArrayList = (ArrayList) prevQueryDurationHash.get(thread_statementIDStr);
          if (oldArrayList != null && oldArrayList.size() > 0) {
            double oldTimeWait = getDoubleVal((Double) oldArrayList.get(3));
            if (timerWait - oldTimeWait > 0) {
              lineInfo.set(3, new Double(timerWait));
              currentMetricsHash.put(thread_statementIDStr, lineInfo);
            }
          }
          // Whether it is kept or dropped, a previously seen statement never reaches the
          // unconditional put below.
          continue;
        }
        currentMetricsHash.put(thread_statementIDStr, lineInfo);
      }
      // Closed here to release the connection before the detail work; the finally block closes
      // them again on every path, including exceptions.
      closeConn(connection);
      closeST(statement);
      closeRS(resultset);

      // The clone becomes the next run's baseline. A statement dropped here for an unchanged timer
      // wait is absent from it, so on the following run it counts as new and is reported again.
      prevQueryDurationHash = (Hashtable) currentMetricsHash.clone();
      // The measure list holds the statement count first, then the maximum lock time in seconds;
      // both are 0 when no row matches.
      metricsList.add(new Double(matchingThreadCount));
      metricsList.add(new Double(max_thread_LockTime));
      addNewMeasure(metricsList);
      System.out.println(entity + " measureList ::" + metricsList + " targetHost :" + targetHost +
          " reportingName :" + reportingName + " portNo :" + portNo);
      System.out.println(entity + " currentMetricsHash ::" + currentMetricsHash + " targetHost :" + targetHost +
          " reportingName :" + reportingName + " portNo :" + portNo);
      // Hashtable enumeration order is not meaningful, so rows are only gathered here and ordered
      // in getSortedDDList.
      if (currentMetricsHash != null && currentMetricsHash.size() > 0) {
        ArrayList ddConsolidatedList = new ArrayList();
        for (Enumeration enumeration = currentMetricsHash.keys(); enumeration.hasMoreElements(); ) {
          String curThreadId_StatementId = (String) enumeration.nextElement();
          metricsList = (ArrayList) currentMetricsHash.get(curThreadId_StatementId);
          System.out.println(entity + " metricsList ::" + metricsList + " targetHost :" + targetHost +
              " reportingName :" + reportingName);
          if(metricsList!=null && metricsList.size()!=0)
            ddConsolidatedList.add(metricsList);
        }
        System.out.println(entity + " ddConsolidatedList ::" + ddConsolidatedList + " targetHost :" + targetHost +
            " reportingName :" + reportingName);
        getSortedDDList(ddConsolidatedList);
      }
    } catch (Exception exception2) {
      exception2.printStackTrace();
      logToErrorFile("Error : ",
          entity + " Exception occured in  computeMeasures()" + " targetHost :" + targetHost + " reportingName :"
              + reportingName + " Port :" + portNo,
          exception2.toString());
    } finally {
      closeConn(connection);
      closeST(statement);
      closeRS(resultset);
    }
  }

  /**
   * Orders the kept rows with EgSorter in descending order and writes up to ddCount of them to
   * ddTableLockWaitList, skipping rows without a positive lock time. Existing entries are not
   * cleared here.
   */
  private void getSortedDDList(ArrayList ddConsolidatedList) {
    ArrayList metricsList = new ArrayList();
    if (ddConsolidatedList != null && ddConsolidatedList.size() > 0) {
      EgSorter egsorter1 = new EgSorter(ddConsolidatedList, 13);
      metricsList = (ArrayList) egsorter1.sort(5, "Double", "desc");

      String threadId = "";
      String curStatementId = "";
      String schemaName = "";
      double timerWait = 0.00D;
      double lockTime = 0.00D;
      double rowsSent = 0.00D;
      double rowsExamined = 0.00D;
      double createdTmpDiskTables = 0.00D;
      double createdTmpTables = 0.00D;
      double noIndexUsed = 0.00D;
      double selectScan = 0.00D;
      double sortScan = 0.00D;
      String sqlText = "";
      int rowsFetch = 0;

      for (int j = 0; j < metricsList.size(); j++) {
        ArrayList lineInfo = (ArrayList) metricsList.get(j);
        threadId = (String) lineInfo.get(0);
        curStatementId = (String) lineInfo.get(1);
        schemaName = (String) lineInfo.get(2);
        timerWait = getDoubleVal((Double) lineInfo.get(3));
        lockTime = getDoubleVal((Double) lineInfo.get(4));
        rowsSent = getDoubleVal((Double) lineInfo.get(5));
        rowsExamined = getDoubleVal((Double) lineInfo.get(6));
        createdTmpDiskTables = getDoubleVal((Double) lineInfo.get(7));
        createdTmpTables = getDoubleVal((Double) lineInfo.get(8));
        noIndexUsed = getDoubleVal((Double) lineInfo.get(9));
        selectScan = getDoubleVal((Double) lineInfo.get(10));
        sortScan = getDoubleVal((Double) lineInfo.get(11));
        sqlText = (String) lineInfo.get(12);
        // SQL text longer than 2048 characters is cut to its first 2047 characters.
        if(sqlText!=null && sqlText.length() > 2048)
          sqlText = sqlText.substring(0,2047);
        // Rows with zero lock time are skipped before rowsFetch is incremented, so they do not use
        // up the ddCount limit.
        if (lockTime <= 0.0)
          continue;
        System.out.println(entity + " thread_ID ::"+threadId+" lock_Time ::"+lockTime);
        rowsFetch++;
        // With ddCount 5, the sixth and later rows are still logged, but no line is added for
        // them.
        if (rowsFetch <= ddCount) {
          String ddLine = threadId + fieldSep + curStatementId + fieldSep + schemaName + fieldSep +
              timerWait + fieldSep + lockTime + fieldSep + rowsSent + fieldSep + rowsExamined + fieldSep +
              createdTmpDiskTables + fieldSep + createdTmpTables + fieldSep + noIndexUsed + fieldSep +
              selectScan + fieldSep + sortScan + fieldSep + sqlText;
          ddTableLockWaitList.add(ddLine);
        }
      }
      System.out.println(entity + " ddTableLockWaitList ::" + ddTableLockWaitList + " targetHost :" + targetHost +
          " reportingName :" + reportingName);
    }
  }

  /**
   * Normalizes a text column: null or whitespace-only gives "-", and anything else is returned
   * trimmed, so " db1 " becomes "db1".
   */
  public String getValue(String val) {
    String retCategoryStatement = "";
    if (val != null && val.trim().length() != 0) {
      retCategoryStatement = val.trim();
    } else {
      retCategoryStatement = "-";
    }
    return retCategoryStatement;
  }

  /**
   * Unboxes a stored Double and maps null to 0.0.
   */
  private double getDoubleVal(Double val) {
    double retType = 0.0;
    if (val != null) {
      retType = val.doubleValue();
    }
    return retType;
  }

  /**
   * Closes quietly: a null argument is ignored and any exception from close is swallowed, so it
   * can be called on resources that were never opened or are already closed.
   */
  void closeRS(ResultSet resultset) {
    try {
      if (resultset != null)
        resultset.close();
      resultset = null;
    } catch (Exception exception4) {
      resultset = null;
    }

  }

  /**
   * Same quiet-close rule as closeRS, for statements.
   */
  void closeST(Statement statement) {
    try {
      if (statement != null)
        statement.close();
      statement = null;
    } catch (Exception exception3) {
      statement = null;
    }

  }

  /**
   * Same quiet-close rule, for connections; computeMeasures relies on it when it closes twice.
   */
  void closeConn(Connection connection) {
    try {
      if (connection != null)
        connection.close();
      connection = null;
    } catch (Exception exception1) {
      connection = null;
    }

  }

  /**
   * Empties the detail lines so the next run starts fresh; without this call, lines from every run
   * accumulate.
   */
  public void freeTest() {
    ddTableLockWaitList = new ArrayList();
  }

  /**
   * Runs one measurement cycle with the command-line arguments as test parameters.
   */
  public static void main(String[] strArr) {
    new MySQLTabLcWaitTest(strArr).computeMeasures(new Hashtable());
  }

}
