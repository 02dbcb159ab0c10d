import com.eg.EgCrypt;
import com.eg.IPV6Helper;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * ConnectionManager.java
 * The main class to manage database connectivity for both SID and service names.
 */

public class ConnectionManager {

  /**
   * Shared monitor for creating per-key lock objects and the availability cache, so two threads
   * cannot install different locks for the same key.
   */
  private static String orcldgsync = new String("orcldgsync");
  /**
   * Maps "reportingName:serviceName" to the version list built by checkOracleVersion, so the
   * version is queried once per key.
   */
  private static Hashtable dgVersionHash = new Hashtable();
  /**
   * Maps "reportingName:serviceName" to "yes" or "no". A stored value is returned from then on
   * without querying the database again.
   */
  private static Hashtable dgAvailHash = new Hashtable();
  private static Hashtable sapHanaDetHash = new Hashtable();
  /**
   * Maps "reportingName:serviceName" to the String object used as that key's lock.
   */
  private static HashMap syncHash = new HashMap();
  /**
   * Returns the list stored for the key, or null when the key is absent.
   */
  public static ArrayList getHanaDbDetails(String key){
    if(sapHanaDetHash != null && sapHanaDetHash.containsKey(key)){
      return (ArrayList)sapHanaDetHash.get(key);
    }
    return null;
  }

  /**
   * Reports whether log_archive_config mentions dg_config, caching the answer per reporting name
   * and service. Without a service name it delegates to the SID overload. On a failed connection
   * or query it returns false and caches nothing, so the next call tries again.
   */
  public static boolean checkDataguardAvailability(String strProbeKey, String targetAddress, String port,
      String sid, boolean useServiceName, String serviceName, String uid, String password,
      boolean useSSL, String reportingName) {
    printOut(strProbeKey + ":Inside the checkDataguardAvailability():: targetHost:" +
        targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
        " serviceName ::" + serviceName + ":Current time::" + new Date());

    if(useServiceName){
      String key = reportingName + ":" + serviceName;
      String syncVal = (String)syncHash.get(key);

      // Check, lock, check again. Only one lock object is ever stored per key, and the common path
      // takes no global lock.
      if (syncVal == null || syncVal.trim().length() == 0) {

        synchronized (orcldgsync) {
          syncVal = (String)syncHash.get(key);
          if (syncVal == null || syncVal.trim().length() == 0) {
            // A new String instance gives each key its own monitor. A literal or interned string
            // could be shared with unrelated code that locks on the same text.
            syncVal = new String(key);
            syncHash.put(key, syncVal);
          }
        }
      }

      if (dgAvailHash == null) {
        synchronized (orcldgsync) {
          if (dgAvailHash == null) {
            dgAvailHash = new Hashtable();
          }
        }
      }
      String dgAvail = null;
      dgAvail = (String)dgAvailHash.get(reportingName + ":" + serviceName);
      // Fast path. Any value other than "yes" counts as unavailable.
      if (dgAvail != null) {
        if (dgAvail.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }

      // one lock per reporting name and service, so the state is collected only once
      synchronized (syncVal) {
        printOut(strProbeKey + ":dgAvailHash::" + dgAvailHash + " targetHost:" + targetAddress +
            "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
            " serviceName ::" + serviceName + ":Current time::" + new Date());

        // Read again under the per-key lock. A thread that waited here gets the value the first
        // thread stored and does not query.
        String orclDgState = (String)dgAvailHash.get(reportingName + ":" + serviceName);

        if (orclDgState != null) {
          if (orclDgState.equalsIgnoreCase("yes")) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          printOut(strProbeKey +
              ":collecting the dataguard availability measures:: targetHost:" +
              targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
          boolean isOraVer11 = false;
          boolean isOraVer12 = false;
          boolean isOraContRootFlag = false;
          String archiveValue = null;
          Properties props = new Properties();
          props.put("user", uid);
          props.put("password", EgCrypt.decrypt(password));

          printOut(strProbeKey + ":dgVersionHash::" + dgVersionHash + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          // Layout of the cached list: index 0 is the Integer major version, index 1 is "true"
          // when cdb$root was found, and index 2 is "true" when v$database reports a CDB. An empty
          // list means no connection could be made.
          ArrayList oraVersList = (ArrayList)dgVersionHash.get(reportingName + ":" + serviceName);

          printOut(strProbeKey + ":oraVersList::" + oraVersList + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          if (oraVersList == null || oraVersList.size() == 0) {
            oraVersList = new ArrayList();
            oraVersList = checkOracleVersion(strProbeKey, targetAddress, port, sid,
                serviceName, uid, password, useSSL);

            printOut(strProbeKey + ":versionList::" + oraVersList + " targetHost:" +
                targetAddress + "  reportingName :" + reportingName + " Port :" + port +
                " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());
            if (oraVersList != null && oraVersList.size() > 0) {
              int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
              if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
                isOraContRootFlag = true;
              }
              if (oraVersionVal >= 12) {
                isOraVer12 = true;
                if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                  isOraVer11 = true;
                }

              }
            }
            // Stored even when empty. The empty check above then makes the next call query the
            // version again.
            dgVersionHash.put(reportingName + ":" + serviceName, oraVersList);
          }
          else {
            int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
            if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
              isOraContRootFlag = true;
            }
            if (oraVersionVal >= 12) {
              isOraVer12 = true;
              if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                isOraVer11 = true;
              }

            }
          }
          // isOraVer11 is set from index 2, the CDB flag, not from the version. A service
          // connection is used for a CDB of version 12 or later whose container list lacked
          // cdb$root; every other case uses the plain connection.
          if (isOraVer12 && isOraVer11 && !isOraContRootFlag) {

            conn = getOraServiceConn(strProbeKey, targetAddress, port, serviceName, uid, password, useSSL);
          }
          else {
            conn = getConnection(strProbeKey, targetAddress, port, serviceName, props, useSSL);
          }
          // The availability cache is left unset here, so a later call retries the connection.
          if (conn == null) {
            ConnectionManager.logToErrorFile("ERROR: ",
                reportingName + ":" + serviceName, " Oracle connection  is null for host " + targetAddress);
            printOut(strProbeKey + ":Connection is null targetHost:" + targetAddress +
                "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
                " serviceName ::" + serviceName + ":Current time::" + new Date());

            printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
                orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
                " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());

            return false;
          }

          try {
            stmt = conn.createStatement();
          }
          catch (Exception excp) {
            excp.printStackTrace();
            ConnectionManager.closeConn(conn);

          }
          // If several rows come back, the last row decides the cached state.
          rs = stmt.executeQuery(
              "select name,value from v$parameter where lower(name)='log_archive_config'");
          while (rs.next()) {
            String name_prop = rs.getString(1);
            archiveValue = rs.getString(2);
            if (archiveValue == null || archiveValue.trim().length() <= 0) {
              orclDgState = "no";
            }
            else {
              archiveValue = archiveValue.toLowerCase().trim();

              // The match is a substring test on the lower-cased value. For example
              // "DG_CONFIG=(prim,stby)" gives "yes" and "SEND" gives "no".
              if (archiveValue.indexOf("dg_config") > -1) {
                orclDgState = "yes";
              }
              else {
                orclDgState = "no";
              }
            }
            printOut("archiveValue====>" + archiveValue + ",orclDgState===>" + orclDgState);

            // Written only when a row exists. With no rows, orclDgState stays null and nothing is
            // cached.
            dgAvailHash.put(reportingName + ":" + serviceName, orclDgState);
          }
          printOut("Solution rptName:" + reportingName + ":" + serviceName + " ::orclDgState::" +
              orclDgState);

          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);

        }
        catch (Exception e) {
          e.printStackTrace();
          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);
          ConnectionManager.logToErrorFile("ERROR: ",
            reportingName + ":" + serviceName, " Executing dataguard availability " + targetAddress);

          return false;
        }

        printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
            orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
            " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
            new Date());

        // orclDgState is null here when the query returned no rows.
        if (orclDgState.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    // Non-service-name path, with its own lookup rules.
    return checkDataguardAvailability(strProbeKey, targetAddress, port, sid, uid, password, useSSL,
        reportingName);
  }

  /**
   * Same flow as the overload above. mqMap is passed through to the version check and the
   * connection helpers, and the same caches and per-key locks are shared.
   */
  public static boolean checkDataguardAvailability(String strProbeKey, String targetAddress, String port,
      String sid, boolean useServiceName, String serviceName, String uid, String password,
      boolean useSSL, String reportingName, Hashtable mqMap) {
    printOut(strProbeKey + ":Inside the checkDataguardAvailability():: targetHost:" +
        targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
        " serviceName ::" + serviceName + ":Current time::" + new Date());

    if(useServiceName){
      String key = reportingName + ":" + serviceName;
      String syncVal = (String)syncHash.get(key);

      // Check, lock, check again, as in the overload above. Both overloads use the same lock
      // object per key.
      if (syncVal == null || syncVal.trim().length() == 0) {

        synchronized (orcldgsync) {
          syncVal = (String)syncHash.get(key);
          if (syncVal == null || syncVal.trim().length() == 0) {
            // A new String instance gives each key a monitor that no other code holds.
            syncVal = new String(key);
            syncHash.put(key, syncVal);
          }
        }
      }

      if (dgAvailHash == null) {
        synchronized (orcldgsync) {
          if (dgAvailHash == null) {
            dgAvailHash = new Hashtable();
          }
        }
      }
      String dgAvail = null;
      dgAvail = (String)dgAvailHash.get(reportingName + ":" + serviceName);
      if (dgAvail != null) {
        if (dgAvail.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }

      // one lock per reporting name and service, so the state is collected only once
      synchronized (syncVal) {
        // Read again under the per-key lock, so only the first waiting thread collects the state.
        String orclDgState = (String)dgAvailHash.get(reportingName + ":" + serviceName);

        if (orclDgState != null) {
          if (orclDgState.equalsIgnoreCase("yes")) {
            return true;
          }
          else {
            return false;
          }
        }
        else {
          printOut(strProbeKey +
              ":collecting the dataguard availability measures:: targetHost:" +
              targetAddress + "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());
        }

        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
          boolean isOraVer11 = false;
          boolean isOraVer12 = false;
          boolean isOraContRootFlag = false;
          String archiveValue = null;
          Properties props = new Properties();
          props.put("user", uid);
          props.put("password", EgCrypt.decrypt(password));

          printOut(strProbeKey + ":dgVersionHash::" + dgVersionHash + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          // Same list layout: major version, cdb$root found, CDB flag.
          ArrayList oraVersList = (ArrayList)dgVersionHash.get(reportingName + ":" + serviceName);

          printOut(strProbeKey + ":oraVersList::" + oraVersList + " targetHost:" + targetAddress +
              "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
              " serviceName ::" + serviceName + ":Current time::" + new Date());

          if (oraVersList == null || oraVersList.size() == 0) {
            oraVersList = new ArrayList();
            oraVersList = checkOracleVersion(strProbeKey, targetAddress, port, sid,
                serviceName, uid, password, useSSL, mqMap);

            printOut(strProbeKey + ":versionList::" + oraVersList + " targetHost:" +
                targetAddress + "  reportingName :" + reportingName + " Port :" + port +
                " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());
            if (oraVersList != null && oraVersList.size() > 0) {
              int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
              if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
                isOraContRootFlag = true;
              }
              if (oraVersionVal >= 12) {
                isOraVer12 = true;
                if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                  isOraVer11 = true;
                }

              }
            }
            // An empty list is cached too, and the empty check above forces a new query next time.
            dgVersionHash.put(reportingName + ":" + serviceName, oraVersList);
          }
          else {
            int oraVersionVal = ( (Integer)oraVersList.get(0)).intValue();
            if ( ( (String)oraVersList.get(1)).equalsIgnoreCase("true")) {
              isOraContRootFlag = true;
            }
            if (oraVersionVal >= 12) {
              isOraVer12 = true;
              if ( ( (String)oraVersList.get(2)).equalsIgnoreCase("true")) {
                isOraVer11 = true;
              }

            }
          }
          // isOraVer11 comes from the CDB flag at index 2.
          if (isOraVer12 && isOraVer11 && !isOraContRootFlag) {

            conn = getOraServiceConn(strProbeKey, targetAddress, port, serviceName, uid, password, useSSL, mqMap);
          }
          else {
            conn = getConnection(strProbeKey, targetAddress, port, serviceName, props, useSSL, mqMap);
          }
          // Nothing is cached on failure, so a later call retries.
          if (conn == null) {
            ConnectionManager.logToErrorFile("ERROR: ",
                reportingName + ":" + serviceName, " Oracle connection  is null for host " + targetAddress);
            printOut(strProbeKey + ":Connection is null targetHost:" + targetAddress +
                "  reportingName :" + reportingName + " Port :" + port + " SID :" + sid +
                " serviceName ::" + serviceName + ":Current time::" + new Date());

            printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
                orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
                " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
                new Date());

            return false;
          }

          try {
            stmt = conn.createStatement();
          }
          catch (Exception excp) {
            excp.printStackTrace();
            ConnectionManager.closeConn(conn);

          }
          // If several rows come back, the last row wins.
          rs = stmt.executeQuery(
              "select name,value from v$parameter where lower(name)='log_archive_config'");
          while (rs.next()) {
            String name_prop = rs.getString(1);
            archiveValue = rs.getString(2);
            if (archiveValue == null || archiveValue.trim().length() <= 0) {
              orclDgState = "no";
            }
            else {
              archiveValue = archiveValue.toLowerCase().trim();

              if (archiveValue.indexOf("dg_config") > -1) {
                orclDgState = "yes";
              }
              else {
                orclDgState = "no";
              }
            }
            printOut("archiveValue====>" + archiveValue + ",orclDgState===>" + orclDgState);

            // No rows means no cache entry, and orclDgState stays null.
            dgAvailHash.put(reportingName + ":" + serviceName, orclDgState);
          }
          printOut("Solution rptName:" + reportingName + ":" + serviceName + " ::orclDgState::" +
              orclDgState);

          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);

        }
        catch (Exception e) {
          e.printStackTrace();
          ConnectionManager.closeRs(rs);
          ConnectionManager.closeStmt(stmt);
          ConnectionManager.closeConn(conn);
          ConnectionManager.logToErrorFile("ERROR: ",
            reportingName + ":" + serviceName, " Executing dataguard availability " + targetAddress);

          return false;
        }

        printOut(strProbeKey + ":End of the checkDataguardAvailability() orclDgState::" +
            orclDgState + " targetHost:" + targetAddress + "  reportingName :" + reportingName +
            " Port :" + port + " SID :" + sid + " serviceName ::" + serviceName + ":Current time::" +
            new Date());

        if (orclDgState.equalsIgnoreCase("yes")) {
          return true;
        }
        else {
          return false;
        }
      }
    }
    // Without a service name, falls back to the SID overload, carrying mqMap.
    return checkDataguardAvailability(strProbeKey, targetAddress, port, sid, uid, password, useSSL,
        reportingName, mqMap);
  }

  /**
   * Returns an empty list when no connection can be made. Otherwise it returns [Integer major
   * version, cdb$root flag, CDB flag], with the flags as "true" or "false" strings.
   */
  public static ArrayList checkOracleVersion(String strProbeKey, String targetAddress,
      String port, String sid, String serviceName, String uid, String password,
      boolean useSSL) {
    printOut(strProbeKey + ":Inside the checkOracleVersion():: targetHost:" + targetAddress +
        " Port :" + port + " SID :" + sid + " serviceName :" + serviceName + ":Current time::" +
        new Date());
    Connection conn = null;
    Statement stmt = null;
    ResultSet rs = null;
    String containerFlag="false";
    String sqlCdbFlag="false";
    ArrayList oraVersionVect = new ArrayList();
    Properties props = new Properties();
    // Default used when the version query fails. Since it is below 12, the CDB queries are
    // skipped.
    int oraVersion = 11;
    String queryStr = "select version from v$instance";
    String containerStr = "select name from V$CONTAINERS order by con_id";

    String targetHost = IPV6Helper.getValidIPAddress(targetAddress);

    // Tries the service-name URL form first (host:port/name).
    String orclUrl = "jdbc:oracle:thin:@" + targetHost + ":" + port + "/" + serviceName;

    props.put("user", uid);
    props.put("password", EgCrypt.decrypt(password));

    printOut(strProbeKey +":Inside the checkOracleVersion() Before checkconnection()1:: targetHost:" +
        targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
        ":Current time::" + new Date());

    conn = checkConnection("oracle.jdbc.driver.OracleDriver", orclUrl, props, strProbeKey);

    printOut(strProbeKey +":Inside the checkOracleVersion() After checkconnection()1:: targetHost:" +
        targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
        ":Current time::" + new Date());

    if (conn == null) {

      // Falls back to the SID URL form (host:port:name), still using serviceName as the
      // identifier.
      orclUrl = "jdbc:oracle:thin:@" + targetHost + ":" + port + ":" + serviceName;
      printOut(strProbeKey + ":Inside the checkOracleVersion() Before checkconnection()2:: targetHost:" +
          targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
          ":Current time::" + new Date());

      conn = checkConnection("oracle.jdbc.driver.OracleDriver", orclUrl, props,  strProbeKey);

      printOut(strProbeKey + ":Inside the checkOracleVersion() After checkconnection()2:: targetHost:" +
          targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
          ":Current time::" + new Date());

    }
    if (conn == null) {
      return oraVersionVect;
    }
    try {

        stmt = conn.createStatement();
        try{

          rs = stmt.executeQuery(queryStr);
        }
        catch(Exception excp){
          excp.printStackTrace();
          oraVersion = 11;
        }
        if (rs != null && rs.next()){
          String oraVer = rs.getString("version");
          // The text before the first dot is the major version, for example "19.3.0.0.0" gives
          // "19".
          String versionValue = oraVer.substring(0, oraVer.indexOf("."));
          if(versionValue != null){
            try{
              oraVersion = Integer.parseInt(versionValue);
            }
            catch(Exception excp){
              // A prefix that is not a number is recorded as version 8.
              oraVersion = 8;
             }
          }
        }
        // Index 0 is always the version. The two flags are appended after it.
        oraVersionVect.add(new Integer(oraVersion));

       closeRs(rs);
       rs= null;
        // The CDB and container queries run only for major version 12 or later.
        if(oraVersion >= 12){
            rs = stmt.executeQuery("select cdb from v$database");

                while(rs.next()){
                  String containerText = rs.getString(1);


                   // The CDB column is matched as "yes", ignoring case and surrounding spaces.
                   if(containerText.trim().equalsIgnoreCase("yes")){
                      sqlCdbFlag="true";

                   }
                   else{

                     sqlCdbFlag = "false";
                   }

                }

            rs = null;
            if(sqlCdbFlag.equalsIgnoreCase("true")){

              // Lists the containers in con_id order.
              rs = stmt.executeQuery(containerStr);
              while(rs != null && rs.next()){
                String contVal = rs.getString(1);

                if (contVal.trim().equalsIgnoreCase("cdb$root")) {
                  containerFlag = "true";
                  // Stops at the first cdb$root. Any earlier non-matching row only left the flag
                  // at "false".
                  break;
                }
                else {
                  containerFlag = "false";
                }
              }
            }
        }
         else{
           containerFlag="false";
         }
         // Index 1 is the cdb$root flag.
         oraVersionVect.add(containerFlag);

         // Index 2 is the CDB flag.
         oraVersionVect.add(sqlCdbFlag);

         closeRs(rs);
         closeStmt(stmt);
         closeConn(conn);
         printOut(strProbeKey +":oraVersion::"+oraVersionVect+
                  " targetHost:" +
                  targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
                  ":Current time::" + new Date());
         printOut(strProbeKey + ":End of the checkOracleVersion():: targetHost:" +
                  targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
                  ":Current time::" + new Date());
       return oraVersionVect;
 }
  catch (Exception e) {
    closeRs(rs);
    closeStmt(stmt);
    closeConn(conn);
    ConnectionManager.logToErrorFile("ERROR", strProbeKey,
          " execute  version query "+e.toString());
      printOut(strProbeKey + ":Exception occured in checkOracleVersion():: targetHost:" +
          targetHost + " Port :" + port + " SID :" + sid + " serviceName :" + serviceName +
          ":Current time::" + new Date());
      e.printStackTrace();

    return oraVersionVect;
  }
  }
}
