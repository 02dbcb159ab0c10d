/*
 * Collects, for each archive destination not reported as INACTIVE in a clustered database's
 * gv$archive_dest_status view, a numeric status code and a recovery-mode code, and reports them as
 * measures keyed by "<instance label>/<destination name>". The constructor reads the connection
 * parameters, turns "NULL" or "none" into empty strings and decrypts passwords. computeMeasures
 * optionally builds SSL connection settings, then asks ConnectionManager whether the standby
 * configuration exists and what role and open mode the database has. Only after both checks pass
 * does it open a connection and query the destinations. Error text for destinations in FULL or
 * worse states goes into ddLogStatusHash, which each run and freeTest replace; a static field
 * separator is loaded once and shared by all instances.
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

public class OraRacDgLogStTest extends GenericTest {
   private String oraSid = "";
   private String username = "";
   private String password = "";
   /**
    * Shared by every instance and loaded lazily by the first constructor that finds it still
    * empty, under the sync0 lock.
    */
   private static String fieldSep = new String("");
   /**
    * Monitor object guarding the one-time load of fieldSep.
    */
   private static String sync0 = new String("x");
   /**
    * Maps "instance/destination" to a one-element list holding that destination's error text, only
    * for statuses FULL or worse.
    */
   public Hashtable ddLogStatusHash = new Hashtable();
   private boolean isDataguardEnabled = false;
   private boolean isMultitenantDb = false;
   /**
    * Throttles the "will run only for Data guard" message: it is logged when the counter is 0 or
    * above 3, so it appears on calls 1, 5, 9 and so on.
    */
   private int msgLogCounter = 0;
   private boolean isInitCheckNeeded = true;
   public boolean isOracleOnCloud = false;
   private int msgLogCounter1 = 0;
   private String serviceName = "";
   /**
    * True only when a non-empty servicename other than "NULL"/"none" was given; it selects
    * SERVICE_NAME over SID in the SSL URL and picks the key used to look up the status list.
    */
   private boolean service = true;
   private String isSSL = "";
   private String trustStorePath = "";
   private String trustStoreType = "";
   private String trustStorePassword = "";
   /**
    * Set only from the "ssl" parameter; it decides which ConnectionManager overloads are called.
    */
   private boolean isSSLEnabled = false;
   final String EG_TIME_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
   final SimpleDateFormat MY_SDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss.SSS");
   /**
    * Filled by computeMeasures only when all three trust store values are non-blank, yet the SSL
    * overloads of ConnectionManager receive it whenever isSSLEnabled is set.
    */
   private Hashtable sslParametersHT = new Hashtable();

   /**
    * Parameter names have fallbacks: "user" is read when "username" is absent, and "orasid" when
    * "info" is absent; case-insensitive "NULL" and "none" become empty strings.
    */
   public OraRacDgLogStTest(String[] args) {
      super(args);
      this.setMeasureCount(measureCount);
      this.username = this.getValueForParam("username");
      if (this.username == null) {
         this.username = this.getValueForParam("user");
      }

      this.password = this.getValueForParam("password");
      this.oraSid = this.getValueForParam("info");
      if (this.oraSid == null) {
         this.oraSid = this.getValueForParam("orasid");
      }

      this.serviceName = this.getValueForParam("servicename");
      if (this.username == null || this.username.equalsIgnoreCase("NULL") || this.username.equalsIgnoreCase("none")) {
         this.username = "";
      }

      // Decryption with EgCrypt runs only for a real value; a missing or placeholder password
      // becomes empty and is never decrypted.
      if (this.password != null && !this.password.equalsIgnoreCase("NULL") && !this.password.equalsIgnoreCase("none")) {
         this.password = EgCrypt.decrypt(this.password);
      } else {
         this.password = "";
      }

      if (this.oraSid == null || this.oraSid.equalsIgnoreCase("NULL") || this.oraSid.equalsIgnoreCase("none")) {
         this.oraSid = "";
      }

      if (this.serviceName != null && !this.serviceName.equalsIgnoreCase("NULL") && !this.serviceName.equalsIgnoreCase("none") && this.serviceName.length() != 0) {
         this.service = true;
      } else {
         this.service = false;
      }

      this.isSSL = this.getValueForParam("ssl");
      // Only true, yes, T or Y (any case) turn SSL on; a missing value or any other text leaves it
      // off.
      if (this.isSSL != null && (this.isSSL.equalsIgnoreCase("true") || this.isSSL.equalsIgnoreCase("yes") || this.isSSL.equalsIgnoreCase("T") || this.isSSL.equalsIgnoreCase("Y"))) {
         this.isSSLEnabled = true;
      } else {
         this.isSSLEnabled = false;
      }

      this.trustStorePath = this.getValueForParam("truststore_path");
      if (this.trustStorePath == null || this.trustStorePath.equalsIgnoreCase("NULL") || this.trustStorePath.equalsIgnoreCase("none")) {
         this.trustStorePath = "";
      }

      this.trustStoreType = this.getValueForParam("truststore_type");
      if (this.trustStoreType == null || this.trustStoreType.equalsIgnoreCase("NULL") || this.trustStoreType.equalsIgnoreCase("none")) {
         this.trustStoreType = "";
      }

      this.trustStorePassword = this.getValueForParam("truststore_password");
      // Decrypted the same way as the database password; a placeholder or missing value becomes
      // empty.
      if (this.trustStorePassword != null && !this.trustStorePassword.equalsIgnoreCase("NULL") && !this.trustStorePassword.equalsIgnoreCase("none")) {
         this.trustStorePassword = EgCrypt.decrypt(this.trustStorePassword);
      } else {
         this.trustStorePassword = "";
      }

      // The outer check skips the lock once the separator is loaded, and the re-check inside the
      // lock keeps two concurrent constructors from both loading it.
      if (fieldSep.length() == 0) {
         synchronized(sync0) {
            if (fieldSep.length() == 0) {
               fieldSep = (new EgTesterInfo("agent")).getDDSeparator1();
            }
         }
      }

      this.needAgentlessDD = true;
   }

   /**
    * One polling run: optional SSL setup, a check that the standby configuration exists, a
    * role/open-mode check, then one query whose rows each become a two-value measure. Every
    * failure path logs and returns without throwing.
    */
   public void computeMeasures(Hashtable measureTable) {
      if (this.isSSLEnabled) {
         this.printOut("SSL enabled");
         // All three trust store settings must be non-blank after trimming; otherwise only a
         // message is printed and the settings table is left unfilled.
         if (this.trustStorePath.trim().length() > 0 && this.trustStoreType.trim().length() > 0 && this.trustStorePassword.trim().length() > 0) {
            String protocol = "tcps";
            String host = this.targetHost;
            String port = this.portNo;
            String sid = "";
            String svcName = "";
            String sslUrl = "";
            // Example: host db1, port 2484 and service orcl give
            // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcps)(HOST=db1)(PORT=2484))(CONNECT_DATA=(SERVICE_NAME=orcl)));
            // without a service the SID goes into CONNECT_DATA instead.
            if (this.service) {
               svcName = this.serviceName;
               sslUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SERVICE_NAME=" + svcName + ")))";
            } else {
               sid = this.oraSid;
               sslUrl = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" + protocol + ")(HOST=" + host + ")(PORT=" + port + "))(CONNECT_DATA=(SID=" + sid + ")))";
            }

            this.sslParametersHT.put("isSSLEnabled", "True");
            this.sslParametersHT.put("urlWithSSL", sslUrl);
            this.sslParametersHT.put("trustStorePath", this.trustStorePath);
            this.sslParametersHT.put("trustStoreType", this.trustStoreType);
            this.sslParametersHT.put("trustStorePassword", this.trustStorePassword);
            this.sslParametersHT.put("egReportName", this.reportingName);
            this.sslParametersHT.put("eGTestName", this.entity);
         } else {
            this.printOut("Please provide valid key store details");
         }
      } else {
         this.printOut("SSL is not enabled");
      }

      // The same SSL/plain choice repeats for every ConnectionManager call below, so the
      // availability check, status lookup and connection all use the same transport.
      if (this.isSSLEnabled) {
         this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, this.username, this.password, this.debug, this.reportingName, this.sslParametersHT);
      } else {
         this.isDataguardEnabled = ConnectionManager.checkDataguardAvailability(this.entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, this.username, this.password, this.debug, this.reportingName);
      }

      this.printOut("isDataguardEnabled :" + this.isDataguardEnabled);
      if (this.isDataguardEnabled) {
         new Hashtable();
         Hashtable dataGuardStatus = new Hashtable();
         if (this.isSSLEnabled) {
            dataGuardStatus = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, this.username, this.password, this.debug, this.reportingName, this.sslParametersHT);
         } else {
            dataGuardStatus = ConnectionManager.getDataGuardStatus(this.entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, this.username, this.password, this.debug, this.reportingName);
         }

         // A null or empty status map ends the run silently, without the throttled info message.
         if (dataGuardStatus != null && dataGuardStatus.size() != 0) {
            new ArrayList();
            ArrayList statusList;
            // The map is keyed by reportingName, a colon and the service name or SID, for example
            // "rac1:orcl", matching how the service flag chose the connect data.
            if (this.service) {
               statusList = (ArrayList)dataGuardStatus.get(this.reportingName + ":" + this.serviceName);
            } else {
               statusList = (ArrayList)dataGuardStatus.get(this.reportingName + ":" + this.oraSid);
            }

            if (statusList != null && statusList.size() > 0) {
               // Positions 2 and 3 of the status list are read as database role and open mode.
               String databaseRole = (String)statusList.get(2);
               String openMode = (String)statusList.get(3);
               // A mounted non-primary database is not queried
               if (!databaseRole.equalsIgnoreCase("PRIMARY") && openMode.equalsIgnoreCase("MOUNTED")) {
                  return;
               }

               // Replaced on each run, so diagnosis from an earlier run does not carry over to
               // destinations that have since recovered.
               this.ddLogStatusHash = new Hashtable();
               Connection connection = null;
               Statement statement = null;
               ResultSet resultSet = null;

               try {
                  if (this.isSSLEnabled) {
                     connection = ConnectionManager.getOraClstrConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, this.username, this.password, this.debug, this.sslParametersHT);
                  } else {
                     connection = ConnectionManager.getOraClstrConn(this.entity, this.targetHost, this.portNo, this.oraSid, this.service, this.serviceName, this.username, this.password, this.debug);
                  }

                  // A returned null connection is logged and the run ends; the finally block then
                  // finds only nulls, which the close helpers skip.
                  if (connection == null) {
                     this.logToErrorFile("Error  :", this.entity, "Connection is null targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName);
                     return;
                  }

                  // If the statement cannot be created, the connection is closed here and the run
                  // ends with no measures.
                  try {
                     statement = connection.createStatement();
                  } catch (Exception e) {
                     this.logToErrorFile("Error :", this.entity + " Failed to Create Statement targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName, e.toString());
                     e.printStackTrace();
                     this.closeConn(connection);
                     return;
                  }

                  // Only columns 1, 2, 4, 7 and 14 are read below: the "DB0"-prefixed instance id,
                  // destination name, status, recovery mode and error text.
                  String query = "select 'DB0' || inst_id,dest_name, destination, status, type archival_type, database_mode, recovery_mode, standby_logfile_count \"LOG CNT\", standby_logfile_active \"LOG ACT\",archived_thread# \"AR T#\", applied_thread# \"AP T#\", archived_seq# \"AR S#\", applied_seq# \"AP S#\" ,error from gv$archive_dest_status where status <> 'INACTIVE'";
                  this.printOut(this.entity + " query :" + query + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName);
                  String unused1 = "";
                  String unused2 = "";
                  String unused3 = "";
                  String unused4 = "";
                  String unused5 = "";
                  String unused6 = "";
                  resultSet = statement.executeQuery(query);

                  while(resultSet.next()) {
                     String instance = resultSet.getString(1);
                     String destName = resultSet.getString(2);
                     String status = resultSet.getString(4);
                     String recoveryMode = resultSet.getString(7);
                     String error = resultSet.getString(14);
                     // Rows with a blank instance or destination name are skipped, because
                     // together they form the measure key.
                     if (instance != null && instance.trim().length() != 0 && destName != null && destName.trim().length() != 0) {
                        String info = instance + "/" + destName;
                        ArrayList measureList = new ArrayList();
                        // -5 stays as the value for any status or recovery mode not listed below,
                        // so unknown states still produce a measure.
                        int statusValue = -5;
                        int recoveryModeValue = -5;
                        // Status codes run VALID 0, ALTERNATE 1, DEFERRED 2, FULL 3, ERROR 4,
                        // DISABLED 5, BAD PARAM 6; for example ERROR gives 4.
                        if (status.equalsIgnoreCase("VALID")) {
                           statusValue = 0;
                        } else if (status.equalsIgnoreCase("ALTERNATE")) {
                           statusValue = 1;
                        } else if (status.equalsIgnoreCase("DEFERRED")) {
                           statusValue = 2;
                        } else if (status.equalsIgnoreCase("FULL")) {
                           statusValue = 3;
                        } else if (status.equalsIgnoreCase("ERROR")) {
                           statusValue = 4;
                        } else if (status.equalsIgnoreCase("DISABLED")) {
                           statusValue = 5;
                        } else if (status.equalsIgnoreCase("BAD PARAM")) {
                           statusValue = 6;
                        }

                        // Recovery codes run MANAGED 0, MANAGED REAL TIME APPLY 1, LOGICAL REAL
                        // TIME APPLY 2, LOGICAL APPLY 3, IDLE 4.
                        if (recoveryMode.equalsIgnoreCase("MANAGED")) {
                           recoveryModeValue = 0;
                        } else if (recoveryMode.equalsIgnoreCase("MANAGED REAL TIME APPLY")) {
                           recoveryModeValue = 1;
                        } else if (recoveryMode.equalsIgnoreCase("LOGICAL REAL TIME APPLY")) {
                           recoveryModeValue = 2;
                        } else if (recoveryMode.equalsIgnoreCase("LOGICAL APPLY")) {
                           recoveryModeValue = 3;
                        } else if (recoveryMode.equalsIgnoreCase("IDLE")) {
                           recoveryModeValue = 4;
                        }

                        // Keep the error text for problem states (FULL and worse) as detailed diagnosis
                        if (statusValue > 2) {
                           ArrayList errorList = new ArrayList();
                           errorList.add(error);
                           // Keyed the same way as the measure, so each diagnosis entry lines up
                           // with its measure row; a repeated key replaces the earlier error text.
                           this.ddLogStatusHash.put(info, errorList);
                        }

                        // The order is fixed as status then recovery mode; a VALID destination in
                        // MANAGED REAL TIME APPLY gives [0.0, 1.0].
                        measureList.add(new Double((double)statusValue));
                        measureList.add(new Double((double)recoveryModeValue));
                        this.printOut(this.entity + " info :" + info + " measureList :" + measureList + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName);
                        this.addNewMeasure(info, measureList);
                     }
                  }

                  this.closeRs(resultSet);
                  this.closeStmt(statement);
                  this.closeConn(connection);
                  this.printOut(this.entity + " ddLogStatusHash :" + this.ddLogStatusHash + " targetHost :" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName);
               } catch (Exception e) {
                  this.printOut("Exception Occured in [" + this.getClass().getName() + "].computeMeasures():" + e.toString());
                  e.printStackTrace();
                  this.logToErrorFile("Error  :", this.entity + " ComputeMeasures() exception while uploading targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName:" + this.serviceName, e.toString());
                  return;
               } finally {
                  this.closeRs(resultSet);
                  this.closeStmt(statement);
                  this.closeConn(connection);
               }

               return;
            } else {
               // Reached when the status map has no list under this database's key; it shares the
               // throttle counter with the branch for a database without the configuration.
               if (this.msgLogCounter > 3 || this.msgLogCounter == 0) {
                  this.logToErrorFile("INFO", this.entity + " will run only for  Data guard enabled Oracle database  ", "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName :" + this.serviceName);
                  this.msgLogCounter = 0;
               }

               ++this.msgLogCounter;
            }
         } else {
            return;
         }
      } else {
         // Same throttle as above: log on the first call and then every fourth call, resetting the
         // counter to 0 before incrementing it to 1.
         if (this.msgLogCounter > 3 || this.msgLogCounter == 0) {
            this.logToErrorFile("INFO", this.entity + " will run only for  Data guard enabled Oracle database  ", "targetHost:" + this.targetHost + " reportingName :" + this.reportingName + " Port :" + this.portNo + " SID :" + this.oraSid + " serviceName :" + this.serviceName);
            this.msgLogCounter = 0;
         }

         ++this.msgLogCounter;
      }
   }

   /**
    * Close failures are swallowed without any output, unlike the statement and connection helpers,
    * which print the stack trace.
    */
   private void closeRs(ResultSet resultSet) {
      if (resultSet != null) {
         try {
            resultSet.close();
            Object unused = null;
         } catch (Exception e) {
         }
      }
   }

   private void closeStmt(Statement statement) {
      if (statement != null) {
         try {
            statement.close();
            Object unused = null;
         } catch (Exception e) {
            e.printStackTrace();
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
   }

   private void closeConn(Connection connection) {
      if (connection != null) {
         try {
            connection.close();
            Object unused = null;
         } catch (Exception e) {
            e.printStackTrace();
         } catch (Throwable t) {
            t.printStackTrace();
         }
      }
   }

   /**
    * Drops the detailed-diagnosis entries gathered by the last run.
    */
   public void freeTest() {
      this.ddLogStatusHash = new Hashtable();
   }

   /**
    * Prefixes each line with a dd/MM/yyyy HH:mm:ss.SSS timestamp, the reporting name and the
    * entity, so output from many monitored databases can be told apart.
    */
   public void printOut(String message) {
      System.out.println(" >> [ " + this.MY_SDF.format(new Date()) + " ] : [ " + this.reportingName + " ] : [ " + this.entity + " ] : >> " + message);
   }

   /**
    * Standalone entry point: builds the test from command-line parameters and runs a single poll
    * with an empty measure table.
    */
   public static void main(String[] args) {
      OraRacDgLogStTest test = new OraRacDgLogStTest(args);
      test.computeMeasures(new Hashtable());
   }
}
