import com.eg.EgConfigInfo;
import com.eg.EgInstallInfo;
import com.eg.EgDateInfo;
import com.eg.IPV6Helper;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;

public class ConnectionManager {

  /**
   * Starts the connection thread and waits for it. The wait has no limit unless
   * getDBConnectionAsThread() returns "yes", in any case. In that case the wait stops after
   * conn_timeout ms, in milliseconds. An exception is thrown if the thread is then still running,
   * ended with status -1, or ended with any status other than 1. Otherwise the method returns
   * normally and the caller reads the thread's fields.
   */
  static void runThread(DBConnectionThread i,
                        String msg,
                        long conn_timeout) throws Exception {

    boolean interruptThread = false;
    long check_timeOut = 300000;
    long sleepInMilliSeconds = 20;
    String modName = "ConnectionManager";
    String ConnectionThreadKill = getDBConnectionAsThread();
    String isThreadKillNeeded = "NO";
    if (null != ConnectionThreadKill &&
        ConnectionThreadKill.trim().length() > 0) {

      // Only "yes" turns the timed wait on. Null, blank and any other value keep the unlimited
      // wait.
      if (ConnectionThreadKill.toLowerCase().equalsIgnoreCase("yes"))
        isThreadKillNeeded = ConnectionThreadKill;
    }

    long started = 0;
    String str = "";

    i.start();

    started = System.currentTimeMillis();
    try {
      // A short pause gives the new thread a chance to start before the first isAlive() check.
      Thread.sleep(sleepInMilliSeconds);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    long ned = System.currentTimeMillis() - started;

    // Wait for the thread to complete; when thread killing is enabled,
    // stop waiting once the connection timeout has passed.
    System.out.println(modName + " (runThread()) isThreadKillNeeded :" +
                       (isThreadKillNeeded.equalsIgnoreCase("YES") ? true :
                        false));
    // Here interruptThread stays false, so this branch never throws. Every outcome is left to the
    // caller through the thread's fields.
    if (!(isThreadKillNeeded.equalsIgnoreCase("YES") ? true : false)) {
      while (i.isAlive()) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        ned = System.currentTimeMillis() - started;
      }
    } else { // we go for checking for the connection_timeout at the
      // earliest than waiting for thread to complete and come back.
      while (i.isAlive() && ned < conn_timeout) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        ned = System.currentTimeMillis() - started;
      }
      ;
      // Still running after conn_timeout. Both status cases count as failure.
      if (i.isAlive()) { // check the reason for not being available
        System.out.println("Thread " + i.getName() + " and the testName :" +
                           msg + " is still it is alive.");
        if (i.status == -1) {
          str = " timed out with exception : " + i.errMsg;
          interruptThread = true;
        } else {
          str = " timed out.";
          interruptThread = true;
        }
      } else {
        System.out.println("Thread " + i.getName() + " Thread " + msg +
                           " completed successfully in " + ned + " ms.");
        // The thread has ended. Only status 1 counts as success; -1 and any other value fail.
        if (i.status != 1) {
          if (i.status == -1) {
            if (i.isAlive())
              str = " got done with exception : " + i.errMsg;
            interruptThread = true;
          } else { // here no exception got and thread got aborted.
            logToErrorFile("ERROR : ", modName,
                           "Thread aborted without exception. " + msg);
            str = "aborted without exception";
            interruptThread = true;
          }
        } else {
          //Then it got executed and completed successfully.
        }
      }

    }
    System.out.println(modName + " (runThread()) interruptThread :" +
                       interruptThread);
    System.out.println(modName + " Thread : " + i.getName() +
                       " (runThread()) execTime :" + ned +
                       " (runThread()) conn_timeOut :" + conn_timeout);
    if (interruptThread) {
      // Only a thread still running past conn_timeout gets this extra debug entry. Other failures
      // are reported after the interrupt.
      if (i.isAlive() && ned > conn_timeout) {
        System.out.println("DEBUG : Thread : " + i.getName() + " for " + msg +
                           " interrupted. Total thread execution time is = " +
                           ned + " ms");
        logToErrorFile("DEBUG : ", modName, " Thread :" + i.getName() +
                       " for " + msg +
                       " interrupted. Total thread execution time is = " +
                       ned + " ms");
      }
      // Interrupt the thread and wait for a long running thread, if any, to come back
      i.interrupt();

      long choutTimeInit = System.currentTimeMillis();
      try {
        // Gives the interrupted thread a chance to run before the wait below starts timing it.
        Thread.yield();
        long con_timeOut = 0;
        boolean timedOut = false;
        //check_timeout calc if fail default to check timeout.
        long r= 0;
        // With check_timeOut at 300000 this is about (300000000 - ned) * 0.8, roughly 240000000,
        // so the cap below applies and the wait is 86001 ms.
        r = Math.round((check_timeOut * 1000 - ned) * .8);
        long __80secinmilis = 86001;
        long check_timedOut = 0;
        // Values between 1 and 86000 are used as they are. Anything from 86001 upward is capped at
        // 86001. Zero or a negative value falls through to the 40000 ms default.
        if (r < __80secinmilis && r > 0) {
          check_timedOut = r;
        } else if (__80secinmilis <= r) {
          check_timedOut = __80secinmilis;
        } else {
          System.out.println("ERROR : " + modName +
                             " Cannot caluclate checkTime. So default to 40 sec wait");
          logToErrorFile("ERROR : ", modName, 
                         "Cannot caluclate checkTime. So default to 40 sec wait");
          check_timedOut = 40000;
        }
        
        // Restarts the clock, so check_timedOut is measured from the interrupt and not from the
        // thread's start.
        started = System.currentTimeMillis();
        // wait for the thread until the check time has passed
        while (i.isAlive() && !timedOut) {
          ned = System.currentTimeMillis() - started;
          if (ned > check_timedOut) {
            timedOut = true;
            System.out.println("ERROR : Long running thread found. Thread name and total time ::" +
                               i.getName() + " and " + ned + " ms" +
                               " check time=" + check_timedOut + " ms");
            logToErrorFile("ERROR : ", modName, 
                           "Long running thread found. Thread name and total time ::" +
                           i.getName() + " and " + ned + " ms" +
                           " check time=" + check_timedOut + " ms");
          }
          if (!timedOut) {
            Thread.sleep(3000);
          }
        }


        ;
      } catch (InterruptedException ee) {
        System.out.println("Error: Thread " + msg + " with status " +
                           str +
                           " itself got interrupted when joining monitored thread and waiting for it to get completed for " +
                           (System.currentTimeMillis() - choutTimeInit) +
                           " ms.");
        logToErrorFile("ERROR", modName, 
                       "Error: Thread " + msg + " with status " + str +
                       " itself got interrupted when joining monitored thread and waiting for it to get completed for " +
                       (System.currentTimeMillis() - choutTimeInit) +
                       " ms.");

        throw new Exception("Thread " + msg + " " + str +
                            " and could not terminate after " +
                            (System.currentTimeMillis() - choutTimeInit) +
                            " ms.");
      }
      // Reached whether or not the monitored thread has finished. The logged Thread state shows
      // which case it was.
      System.out.println("Error: Thread " + msg + " " + str +
                         " Thread state = " + i.isAlive());
      logToErrorFile("ERROR", modName, "Thread " + msg + str +
                     " Thread state = " + i.isAlive());
      if (null != i.excpn) {
        System.out.println("Exception stack trace : " +
                           EgInstallInfo.getStackTraceAsString(i.excpn));
        logToErrorFile("ERROR", modName, 
                       EgInstallInfo.getStackTraceAsString(i.excpn));
      }
      // Every path that sets interruptThread ends in this exception. Callers use it to tell
      // failure from a normal return.
      throw new Exception("Thread " + msg + " " + str);


    }
  }


  /**
   * Uses a fixed 120000 ms (2 minute) timeout. It returns the connection only when the thread
   * recorded no exception. Otherwise it logs and returns null, and it also returns null when
   * runThread throws.
   */
  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean mustBeWritable) {
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, mustBeWritable);
      runThread(DBConn, "ConnectionManager", 120000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        // The extra "got stuck" entry is written only when the whole attempt, timeout included,
        // took at least 60 seconds.
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
        return null;
      }

    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception" + ex.getMessage().toString());
        sTime = ta;
      }
      return null;
    }

  }

  /**
   * Same as the variant above, but the thread is built with SSL turned on and is given the ables
   * table.
   */
  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean mustBeWritable, Hashtable ables) {
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    boolean isSSLNeeded=true;
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, mustBeWritable,isSSLNeeded,ables);
      runThread(DBConn, "ConnectionManager", 120000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }

    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception" + ex.getMessage().toString());
        sTime = ta;
      }
    }
    return null;

  }

  /**
   * conn_TimeOut is in seconds. It is turned into milliseconds for runThread, so 30 gives 30000
   * ms. The same value is also passed to the thread itself.
   */
  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean mustBeWritable,
                                         int conn_TimeOut) {
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, mustBeWritable,
                                 conn_TimeOut);
      // The multiplication is done in int arithmetic before the value is widened to long.
      runThread(DBConn, "ConnectionManager", conn_TimeOut * 1000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println(testName + ":endtime:" + new Date());
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception::" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception::" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }
    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println(testName + ":endtime:" + new Date());
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception::" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception::" + ex.getMessage().toString());
        sTime = ta;
      }
    }
    return null;

  }
  /**
   * Takes a timeout in seconds and turns SSL on. Unlike the others, it passes its own label to
   * runThread.
   */
  public static Connection newConnection(String testName, String driver,
                                         String URL, Properties info,
                                         boolean mustBeWritable,
                                         int conn_TimeOut,Hashtable ables) {
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    boolean isSSLNeeded =true;
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, mustBeWritable,
                                 conn_TimeOut,isSSLNeeded,ables);
      runThread(DBConn, "ConnectionManager_withSSL", conn_TimeOut * 1000);

      conn = DBConn.connection;
      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println(testName + ":endtime:" + new Date());
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception::" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception::" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }
    } catch (Exception ex) {
      //Catch any error and print.
      System.out.println(testName + ":endtime:" + new Date());
      System.out.println("Error  while getting connection for " + testName +
                         "Test..." + ex.getMessage() + "   URL  is " + URL);
      logToErrorFile("ERROR", testName, 
                     "Error while getting connection  URL is::" + URL +
                     " Exception::" + ex.getMessage().toString());
      //  Calculate the time taken by that test.
      long ta = System.currentTimeMillis();
      if (ta - sTime >= 60000) {
        System.out.println(testName +
                           "  test got stuck while getting connection...");
        logToErrorFile("ERROR", testName, 
                       "got stuck while getting connection...  URL is::" +
                       URL + " Exception::" + ex.getMessage().toString());
        sTime = ta;
      }
    }
    return null;

  }

  /**
   * Opens a connection within the given timeout; any exception is
   * swallowed and null is returned.
   */
  public static Connection checkConnection(String testName, String driver,
                                           String URL, Properties info,
                                           boolean mustBeWritable,
                                           int conn_timeOut) {
    // The catch block below stays silent, unlike the newConnection variants. A timeout therefore
    // gives null with nothing logged by this method.
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, mustBeWritable,
                                 conn_timeOut);
      runThread(DBConn, "ConnectionManager", conn_timeOut * 1000);

      conn = DBConn.connection;

      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }

    } catch (Exception ex) {
      // ignored; null is returned
    }
    return null;

  }
  /**
   * The SSL-enabled form of checkConnection. It takes the same timeout in seconds and is just as
   * silent on exceptions.
   */
  public static Connection checkConnection(String testName, String driver,
                                           String URL, Properties info,
                                           boolean mustBeWritable,
                                           int conn_timeOut,Hashtable ables) {
    DBConnectionThread DBConn = null;

    Connection conn = null;
    Date starttime = null;
    Date endtime = null;
    long sTime = System.currentTimeMillis();
    boolean isSSLNeeded = true;
    try {
      DBConn =
          new DBConnectionThread(testName, driver, URL, info, mustBeWritable,
                                 conn_timeOut,isSSLNeeded,ables);
      runThread(DBConn, "ConnectionManager", conn_timeOut * 1000);

      conn = DBConn.connection;

      //Connection is created successfully
      if (DBConn.excpn == null) {
        return conn;
      } else {
        //Connection creation got failed.
        System.out.println("Error  while getting connection for " + testName +
                           "Test..." + DBConn.excpn.getMessage() +
                           "   URL  is " + URL);
        logToErrorFile("ERROR", testName, 
                       "Error while getting connection  URL is::" + URL +
                       " Exception" + DBConn.excpn.getMessage().toString());
        long ta = System.currentTimeMillis();
        if (ta - sTime >= 60000) {
          System.out.println(testName +
                             "  test got stuck while getting connection...");
          logToErrorFile("ERROR", testName, 
                         "got stuck while getting connection...  URL is::" +
                         URL + " Exception" +
                         DBConn.excpn.getMessage().toString());
          sTime = ta;
        }
      }

    } catch (Exception ex) {
      // ignored; null is returned
    }
    return null;

  }



  /**
   * Synchronized, so that concurrent callers append whole lines to the one agent error file. The
   * file is opened in append mode and closed again on each call. A null msg writes nothing, and a
   * file that cannot be opened is reported only on stderr.
   */
  private static synchronized void logToErrorFile(String level,
                                                  String testName,
                                                  String msg) {
    String mName = "agent";
    EgDateInfo d = new EgDateInfo();
    EgConfigInfo ec = new EgConfigInfo(mName);
    // Returns before the file is touched, so a null message never opens or creates the log.
    if (msg == null)
      return;
    String timeDate = d.egetDate();
    // Open the file if necessary.
    PrintWriter pw;

    try {
      pw =
          new PrintWriter(new FileWriter(EgConfigInfo.egAgentErrorFile, true));
    } catch (Exception e) {
      System.err.println("Cannot open log file(ConnectionManager) ");
      return;
    }
    pw.println(new String(timeDate + " " + level + " " + testName + ": " +
                          msg));
    pw.close();
    pw = null;
  }


  //--------------------- Oracle Cluster Connection APIs -------------------------------------
  public static Connection getOraClstrConn(String TestName, String strHostName,
                                           String strPort, String strSID,
                                           boolean serviceUsed,
                                           String strServiceName,
                                           Properties strProperties,
                                           boolean rw) {
    String strConnStr = null;
    String strOpenCmd = "";
    // The host goes through IPV6Helper before it is placed in the URL, so the address written into
    // it is the helper's result.
    String modifiedIPv6String = IPV6Helper.getValidIPAddress(strHostName);
    // The service-name form uses "@//host:port/service". The SID form uses "@host:port:sid". With
    // serviceUsed set, strSID is ignored; without it, strServiceName is ignored.
    if (serviceUsed) {
      strConnStr =
          "jdbc:oracle:thin:@//" + modifiedIPv6String + ":" + strPort + "/" +
          strServiceName;
    } else {
      strConnStr =
          "jdbc:oracle:thin:@" + modifiedIPv6String + ":" + strPort + ":" +
          strSID;
    }
    // Uses the 120000 ms newConnection, so a failure shows up as a null return and never as an
    // exception.
    return newConnection(TestName, "oracle.jdbc.driver.OracleDriver",
                         strConnStr, strProperties, rw);
  }

  public static Connection getOraClstrConn(String TestName, String strHostName,
                                           String strPort, String strSID,
                                           boolean serviceUsed,
                                           String strServiceName,
                                           Properties strProperties,
                                           boolean rw,Hashtable ables) {
    String strConnStr = null;
    String strOpenCmd = "";
    String modifiedIPv6String = IPV6Helper.getValidIPAddress(strHostName);
    if (serviceUsed) {
      strConnStr =
          "jdbc:oracle:thin:@//" + modifiedIPv6String + ":" + strPort + "/" +
          strServiceName;
    } else {
      strConnStr =
          "jdbc:oracle:thin:@" + modifiedIPv6String + ":" + strPort + ":" +
          strSID;
    }
    // Same URL building as above, but this goes through the SSL-enabled newConnection together
    // with ables.
    return newConnection(TestName, "oracle.jdbc.driver.OracleDriver",
                         strConnStr, strProperties, rw,ables);
  }
}
