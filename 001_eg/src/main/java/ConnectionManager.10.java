import com.eg.EgInstallInfo;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Static helper for Oracle Data Guard status polling and for this class's own console and rotating
 * debug log output. All state is static and shared by every caller.
 */
public class ConnectionManager {

    /**
     * Cache of the last Data Guard result per "instanceName:dbName" key. Each value is a
     * four-element list: guard_status, db_unique_name, database_role, open_mode. The
     * getDataGuardStatus methods return this table itself, so callers see every key, not only
     * their own.
     */
    private static Hashtable dataGuardHash = new Hashtable();
    /**
     * Polling period in milliseconds: 3,600,000 / 12 = 300,000 ms, i.e. 5 minutes. The collectors
     * re-query once 90% of it, 270,000 ms, has passed since the recorded time for a key.
     */
    private static long measureCalcPeriod = 60 * 60 * 1000 / 12;// 12 Time in the hour

    /**
     * Returns the cached Data Guard table, refreshing the entry for "instanceName:dbName" at most
     * once per polling window. With driverFlag false the work goes to another overload and the
     * static cache is replaced by whatever that returns.
     */
    public static Hashtable getDataGuardStatus(String callFrom, String targetHost, String port, String serviceName, boolean driverFlag, String dbName, String userName, String password, boolean connDirect, String instanceName) {
        printOut(callFrom + ":" + "Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
        String instName = "";
        if (driverFlag) {

            // syncHash must already map this key to a String before the slow path runs. Entering
            // synchronized on a null value throws NullPointerException.
            String hashKey = instanceName + ":" + dbName;
            String instLock = (String) syncHash.get(hashKey);
            boolean isCollectData = false;

            // A key with no cached entry is always collected, with no time check. This includes a
            // key whose entry was dropped after a null connection.
            if (!dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                isCollectData = true;
            } else {
                long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                long now = System.currentTimeMillis();
                long diff = now - lastTime;
                // The 0.9 factor lets a caller that arrives slightly early in the 5 minute cycle
                // still collect. With 300,000 ms the threshold is 270,000 ms.
                double minPeriod = 0.9 * measureCalcPeriod;
                if (diff >= minPeriod) {
                    isCollectData = true;
                    setLastExectionTime(instanceName + ":" + dbName, now);
                }
            }
            // Fast path: no lock is taken and no database is touched.
            if (!isCollectData) {
                return dataGuardHash;
            } else {
                // Serialises collection per key, using the String stored in syncHash as the
                // monitor. Callers for different keys do not block each other.
                synchronized (instLock) {

                    printOut(callFrom + ":" + "dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());

                    // The execution time is recorded before the query, so other threads arriving
                    // during a slow collection see a recent time and take the fast path.
                    long beforColTime = System.currentTimeMillis();
                    setLastExectionTime(instanceName + ":" + dbName, beforColTime);

                    isCollectData = false;
                    long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                    long now = System.currentTimeMillis();
                    if (now - lastTime >= 0.9 * measureCalcPeriod) {
                        isCollectData = true;
                        setLastExectionTime(instanceName + ":" + dbName, now);
                    }

                    printOut(callFrom + ":" + "isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());

                    if (isCollectData) {
                        Connection conn = null;
                        Statement stmt = null;
                        ResultSet rs = null;
                        try {
                            String hostName = "";
                            int isServiceName1Set = 0;
                            int isApiConnVersion = 0;
                            int isServiceNameSet = 0;
                            Properties connProps = new Properties();
                            connProps.put("user", userName);
                            connProps.put("password", password);
                            // dgVersionHash must hold a list for this key. Element 0 is an Integer
                            // version and element 1 a "true"/"false" String. For version 12 or
                            // above, element 2 must also be a String. A missing entry or wrong
                            // types end in the catch block below, and no result is cached.
                            ArrayList driverArgs =  (ArrayList)dgVersionHash.get(instanceName + ":" + dbName) ;
                            int version = ((Integer)driverArgs.get(0)).intValue();
                            String serviceName1 = (String)driverArgs.get(1);
                            // The third flag is read only from version 12 on, so lists for older
                            // versions may hold just two elements.
                            if(version >= 12){
                                isApiConnVersion = 1;
                                if(((String)driverArgs.get(2)).equalsIgnoreCase("true")){
                                    isServiceNameSet = 1;
                                }
                            }
                            if(serviceName1.equalsIgnoreCase("true")){
                                isServiceName1Set = 1;
                            }
                            
                            
                            // The service-style connection is used only when the version is 12 or
                            // above, the third flag is "true" and the second flag is not "true".
                            // Every other combination uses the properties-based getConnection.
                            if (isServiceNameSet == 1 && isServiceName1Set==0) {
                                conn = getOraServiceConn(callFrom, targetHost, port, dbName, userName, password, connDirect);
                            } else {
                                conn = getConnection(callFrom, targetHost, port, dbName, connProps, connDirect);
                            }

                            if (conn != null) {
                                try {
                                    stmt = conn.createStatement();
                                } catch (Exception conn_exp) {
                                    conn_exp.printStackTrace();
                                    closeConn(conn);
                                }
                                // v$database normally yields one row. If more come back, each
                                // overwrites the same key, so the last row wins.
                                rs = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode from v$database");
                                while (rs.next()) {
                                    String guardStatus = rs.getString(1);
                                    String uniqueName = rs.getString(2);
                                    String role = rs.getString(3);
                                    String openMode = rs.getString(4);
                                    ArrayList aInstValues = new ArrayList();
                                    aInstValues.add(guardStatus);
                                    aInstValues.add(uniqueName);
                                    aInstValues.add(role);
                                    aInstValues.add(openMode);
                                    // A fresh list is stored for every row, so callers holding an
                                    // earlier list do not see it change.
                                    dataGuardHash.put(instanceName + ":" + dbName, aInstValues);
                                    printOut(callFrom + ":" + "dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
                                }
                                closeRs(rs);
                                closeStmt(stmt);
                                closeConn(conn);
                                // The time is stamped again after a successful collection, so the
                                // next window is measured from the end of the query, not its
                                // start.
                                long afterColTime = System.currentTimeMillis();
                                setLastExectionTime(instanceName + ":" + dbName, afterColTime);
                            } else {
                                // On a null connection the cached status is removed rather than
                                // left stale. The next call then sees no entry and collects again
                                // at once.
                                if (dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                                    dataGuardHash.remove(instanceName + ":" + dbName);
                                }
                                logToErrorFile("ERROR: ", instanceName + ":" + dbName, " Oracle connection  is null for host " + targetHost);
                                return dataGuardHash;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeRs(rs);
                            closeStmt(stmt);
                            closeConn(conn);
                        }
                    }
                }
            }
            printOut(callFrom + ": dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
            printOut(callFrom + ":" + "End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
        } else {
            // Replaces the whole shared cache with the result of the other overload.
            dataGuardHash = getDataGuardStatus(callFrom, targetHost, port, serviceName, userName, password, connDirect, instanceName);
        }
        return dataGuardHash;
    }

    /**
     * Same flow as the overload above, with connArgs passed through to the connection factories.
     * The lock is looked up inline, with the same rule that syncHash must hold a String for the
     * key.
     */
    public static Hashtable getDataGuardStatus(String callFrom, String targetHost, String port, String serviceName, boolean driverFlag, String dbName, String userName, String password, boolean connDirect, String instanceName, Hashtable connArgs) {
        printOut(callFrom + ":" + "Inside the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
        String instName = "";
        if (driverFlag) {

            String hashKey = instanceName + ":" + dbName;

            boolean isCollectData = false;

            if (!dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                isCollectData = true;
            } else {
                long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                long now = System.currentTimeMillis();
                long diff = now - lastTime;
                double minPeriod = 0.9 * measureCalcPeriod;
                if (diff >= minPeriod) {
                    isCollectData = true;
                    setLastExectionTime(instanceName + ":" + dbName, now);
                }
            }

            if (!isCollectData) {
                return dataGuardHash;
            } else {
                synchronized ((String) syncHash.get(hashKey)) {

                    printOut(callFrom + ":" + "dataGuardHash" + dataGuardHash + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    long beforColTime = System.currentTimeMillis();
                    setLastExectionTime(instanceName + ":" + dbName, beforColTime);
                    long lastTime = getLastExectionTime(instanceName + ":" + dbName);
                    long now = System.currentTimeMillis();
                    long diff = now - lastTime;
                    // The threshold is truncated to long here: 0.9 * 300,000 gives 270,000 ms.
                    long minPeriod = (long) (0.9 * measureCalcPeriod);
                    printOut(callFrom + ":" + "lastTime" + lastTime + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "now" + now + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "diff" + diff + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "measureCalcPeriod" + measureCalcPeriod + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());
                    printOut(callFrom + ":" + "maxTime" + minPeriod + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + " serviceName :" + dbName + ":Current time::" + new Date());

                    if (diff >= minPeriod) {
                        isCollectData = true;
                        setLastExectionTime(instanceName + ":" + dbName, now);
                    } else {
                        isCollectData = false;
                    }

                    printOut(callFrom + ":" + "isCollectData" + isCollectData + " :: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());

                    if (isCollectData) {
                        Connection conn = null;
                        Statement stmt = null;
                        ResultSet rs = null;
                        try {
                            String hostName = "";
                            int isServiceName1Set = 0;
                            int isApiConnVersion = 0;
                            int isServiceNameSet = 0;
                            Properties connProps = new Properties();
                            connProps.put("user", userName);
                            connProps.put("password", password);
                            ArrayList driverArgs =  (ArrayList)dgVersionHash.get(instanceName + ":" + dbName) ;
                           int version = ((Integer)driverArgs.get(0)).intValue();
                           String serviceName1 = (String)driverArgs.get(1);
                           if(version >= 12){
                               isApiConnVersion = 1;
                                if(((String)driverArgs.get(2)).equalsIgnoreCase("true")){
                                    isServiceNameSet = 1;
                                }
                           }
                           if(serviceName1.equalsIgnoreCase("true")){
                               isServiceName1Set = 1;
                           }
                           
                           
                           if (isServiceNameSet == 1  && isServiceName1Set==0) {
                                conn = getOraServiceConn(callFrom, targetHost, port, dbName, userName, password, connDirect, connArgs);
                            } else {
                               conn = getConnection(callFrom, targetHost, port, dbName, connProps, connDirect, connArgs);
                           }


                            if (conn != null) {
                                try {
                                    stmt = conn.createStatement();
                                } catch (Exception conn_exp) {
                                    conn_exp.printStackTrace();
                                    closeConn(conn);
                                }

                                rs = stmt.executeQuery("select guard_status,db_unique_name, database_role, open_mode from v$database");
                                while (rs.next()) {
                                    String guardStatus = rs.getString(1);
                                    String uniqueName = rs.getString(2);
                                    String role = rs.getString(3);
                                    String openMode = rs.getString(4);
                                    ArrayList aInstValues = new ArrayList();
                                    aInstValues.add(guardStatus);
                                    aInstValues.add(uniqueName);
                                    aInstValues.add(role);
                                    aInstValues.add(openMode);
                                    dataGuardHash.put(instanceName + ":" + dbName, aInstValues);
                                    printOut(callFrom + ":" + "dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
                                }
                                closeRs(rs);
                                closeStmt(stmt);
                                closeConn(conn);
                                long afterColTime = System.currentTimeMillis();
                                setLastExectionTime(instanceName + ":" + dbName, afterColTime);
                            } else {
                                if (dataGuardHash.containsKey(instanceName + ":" + dbName)) {
                                    dataGuardHash.remove(instanceName + ":" + dbName);
                                }
                                logToErrorFile("ERROR: ", instanceName + ":" + dbName, " Oracle connection  is null for host " + targetHost);
                                return dataGuardHash;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            closeRs(rs);
                            closeStmt(stmt);
                            closeConn(conn);
                        }
                    }
                }
            }
            printOut(callFrom + ": dataGuardHash::" + dataGuardHash + ": targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
            printOut(callFrom + ":" + "End of the getDataGuardStatus():: targetHost:" + targetHost + "  reportingName :" + instanceName + " Port :" + port + " SID :" + serviceName + ":Current time::" + new Date());
        } else {
            // As in the other overload, the static cache is replaced by the delegated result.
            dataGuardHash = getDataGuardStatus(callFrom, targetHost, port, serviceName, userName, password, connDirect, instanceName, connArgs);
        }
        return dataGuardHash;
    }

    /**
     * Debug log file under the install directory. The file is rotated to a single ".1" backup by
     * debugLogToFile.
     */
    private static String DEBUG_LOG_LOCATION = new StringBuffer().append(EgInstallInfo.getInstallDir()).append("/agent/logs/").append("ConnectionManager_OracleDBLog").toString();
    private static final SimpleDateFormat MY_SDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
    /**
     * Size limit in bytes despite the name: 5.24288E06 = 5 * 1,048,576, so 5 MiB. A value of zero
     * or below turns off all debug file writes.
     */
    private static double debugLogSizeLimitInMB = 5.24288E06;

    protected static String methodNameTemplate(String methodName) {
        return new StringBuffer().append("[ ").append(methodName).append(" ] :").toString();
    }

    /**
     * Writes to the debug file first, then always to standard output. The file write still depends
     * on the size limit and the "Ora" filter in debugLogToFile.
     */
    public static void printOut(String printStr) {
        printOut(printStr, true);

        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ]  : [ ").append("ConnectionManager").append(" ] : [ ").append("DEBUG    ").append(" ] : >> ").append(printStr).toString());
    }

    /**
     * The fileWrite flag is not consulted. Only the size limit decides whether the file is
     * written.
     */
    public static void printOut(String printStr, boolean fileWrite) {
        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] :  [ ").append("ConnectionManager").append(" ] : [ ").append("DEBUG    ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    public static void putErrorMessageToLogfile(String printStr) {
        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("ERROR    ").append(" ] : >> ").append(printStr).toString());

        logToErrorFile("ERROR : ", "ConnectionManager", printStr);

        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("ERROR    ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    public static void putInfoMessageToLogfile(String printStr) {
        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ]  [ ").append("ConnectionManager").append(" ] : [ ").append("INFO     ").append(" ] : >> ").append(printStr).toString());

        logToErrorFile("INFO : ", "ConnectionManager", printStr);

        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("INFO     ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    public static void putWarningMessageToLogfile(String printStr) {
        System.out.println(new StringBuffer().append(" >> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("WARNING  ").append(" ] : >> ").append(printStr).toString());

        logToErrorFile("WARNING : ", "ConnectionManager", printStr);

        if (ConnectionManager.debugLogSizeLimitInMB > 0) {
            debugLogToFile(new StringBuffer().append(">> [ ").append(ConnectionManager.MY_SDF.format(new Date())).append(" ] : [ ").append("ConnectionManager").append(" ] : [ ").append("WARNING  ").append(" ] : >> ").append(printStr).toString(), ConnectionManager.debugLogSizeLimitInMB);
        }
    }

    /**
     * The "[StackTrace] :" prefix lets debugLogToFile find where the message begins. If rendering
     * the trace fails, the exception's toString is logged instead.
     */
    public static void printOutStackTrace(String errMsg, Exception e) {
        String methodName = "[StackTrace] :";
        String prefix = methodName + errMsg + " :";

        Object stackTrace = null;
        try {
            StringWriter errors = new StringWriter();
            PrintWriter pw = new PrintWriter(errors);
            e.printStackTrace(pw);
            stackTrace = errors.toString();
            pw.close();
        } catch (Exception ex) {
            stackTrace = e.toString();
        }

        putErrorMessageToLogfile(new StringBuffer().append(prefix).append(stackTrace).toString());
    }

    /**
     * Synchronized so that rotation and append from many threads do not interleave within this
     * class. A line is written only when its message text, after the prefix, starts with "Ora".
     * Other lines are dropped silently.
     */
    public static synchronized void debugLogToFile(String printStr, double minFileSizeToBackup) {
        try {
            PrintWriter out = null;
            int maxBackupFiles = 0;
            String toWrite = "";
            // 14 is the length of "[StackTrace] :", so the substring starts right after the
            // marker. lastIndexOf picks the final marker if the text repeats it.
            if (printStr.indexOf("[StackTrace] :") > -1) {
                int stInd = printStr.lastIndexOf("[StackTrace] :");
                toWrite = stInd > -1 ? printStr.substring(stInd + 14) : "";
            } else if (printStr.lastIndexOf(">>") > -1) {
                int stInd = printStr.lastIndexOf(">>");
                toWrite = stInd > -1 ? printStr.substring(stInd + 3) : "";
            }
            // The message part of the line is used to filter, but the full line including the
            // timestamp is what gets written.
            if (toWrite != null && toWrite.startsWith("Ora")) {
                String parserLog = DEBUG_LOG_LOCATION;
                File log = new File(parserLog);
                if (log.exists()) {
                    // Once the file reaches the limit it is moved to ".1", and any older backup is
                    // deleted first. Disk use is therefore bounded at about twice the limit.
                    if ((log.length() >= minFileSizeToBackup)) {
                        String backupParserLog = parserLog + ".1";
                        File backupLog = new File(backupParserLog);
                        if (backupLog.exists()) {
                            backupLog.delete();
                        }
                        // After the rename the FileWriter below creates a new, empty log in append
                        // mode.
                        EgInstallInfo.fileRename(parserLog, backupParserLog);
                    }
                }

                try {
                    out = new PrintWriter(new FileWriter(parserLog, true));
                } catch (Exception ex) {
                    if (out != null) {
                        out.close();
                    }

                    out = null;
                    return;
                }
                out.println(printStr);
                out.close();
            }
        } catch (Exception ex) {
            // The recursive message starts with "[debugLogToFile]", not "Ora", so it fails the
            // filter and is not written. This keeps a failing write from recursing.
            debugLogToFile(new StringBuffer().append("[debugLogToFile] : Exception is : ").append(ex.toString()).toString(), minFileSizeToBackup);
        }
    }
    /**
     * Per-key driver arguments read by the collectors: the version Integer followed by flag
     * Strings.
     */
    private static Hashtable dgVersionHash = new Hashtable();
    /**
     * Per-key String lock objects. Collectors synchronize on these, so an entry must exist for
     * every key before collection.
     */
    private static HashMap syncHash = new HashMap();
}
