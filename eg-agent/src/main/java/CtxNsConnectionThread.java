/*
 * Runs one NITRO session against a NetScaler on its own thread. The constructor stores the
 * connection details and starts the thread. run logs in, hands the session to the object given as
 * baseReference, and logs out. The runtime type of baseReference picks the callback, and after a
 * failed login most types get a clearing or default call instead. done is the only completion
 * signal the class exposes.
 */
import com.eg.EgInstallInfo;
import com.citrix.netscaler.nitro.service.nitro_service;

//This class is used to creating thread to established the connection and collect the Performance Metrics of Citrix NetScaler
public class CtxNsConnectionThread extends Thread
{
    /**
     * Assigned in run; every path through run ends with a logout attempt on it.
     */
    public nitro_service ns_session = null;
    /**
     * Set to true as the last step of a run whose outer try did not throw; it stays false after
     * such a failure and while the callback is still running.
     */
    public boolean done = false;
    //boolean variable to check successfully logged into NS
      private boolean isLoginDone = false;
      private String targetHost = null;
      private String protocol = null;
       private String  netscalerUsername = null;
            private String netscalerPassword = null;

      /**
       * Receiver of the results; its class decides which callback run invokes, and an object of
       * any other type gets no call.
       */
      private Object baseReference = null;

    //Constructor for initializing connection variable
    public CtxNsConnectionThread(String targetHost,String protocol,String netscalerUsername,String netscalerPassword, Object baseReference)
    {
        this.targetHost = targetHost;
        this.protocol = protocol;
        this.netscalerUsername = netscalerUsername;
        this.netscalerPassword = netscalerPassword;
        this. baseReference = baseReference;
        // The thread starts inside the constructor, so run may already be using these fields
        // before the caller gets the new object back.
        start();
    }

    //Run method for logged into target NetScaler system
    public void run() {
        // Login time in seconds, left at -5 when login does not succeed; only CtxNsConnectTest
        // receives it.
        double connTime = -5;
        try {
            try {
                ns_session = new nitro_service(targetHost, protocol);
                // Certificate validation and host name verification are turned off before login.
                ns_session.set_certvalidation(new Boolean(false));
                ns_session.set_hostnameverification(new Boolean(false));
                if (ns_session != null) {
                    long stime = System.currentTimeMillis();
                    ns_session.login(netscalerUsername, netscalerPassword);
                    // Example: a login taking 1500 ms gives 1.5.
                    connTime = (System.currentTimeMillis() - stime) / 1000.0;
                    isLoginDone = true;
                }
            } catch (Exception e) {
                // A failed login is logged out at once, and logout errors are swallowed, so the
                // dispatch below still runs and can clear the receiver's metrics.
                try {
                    if (ns_session != null)
                    ns_session.logout();
                } catch (Exception e1) {}
                EgInstallInfo.getStackTraceAsString(e);
                System.out.println("[CtxNsConnectionThread] Exception occured while establish connection to Citrix NetScaler " + e);
                e.printStackTrace();
            }
            if (!isLoginDone) {
                try {
                    if (ns_session != null)
                    ns_session.logout();
                } catch (Exception e1) {}
            }
            // The instanceof checks are tried in order and only the first match runs;
            // CtxNsSystemLogTest gets no call when login fails.
            if (this.baseReference instanceof CtxNsTestBase) {
                CtxNsTestBase base = (CtxNsTestBase)baseReference;
                if (isLoginDone)
                base.setPerformanceMetrics(ns_session);
                else
                base.clearMetrics();
            } else if (this.baseReference instanceof CtxNsLBTestBase) {
                CtxNsLBTestBase base = (CtxNsLBTestBase)baseReference;
                if (isLoginDone)
                base.setPerformanceMetrics(ns_session);
                else
                base.clearMetrics();
            } else if (this.baseReference instanceof CtxNsSSLTestBase) {
                CtxNsSSLTestBase base = (CtxNsSSLTestBase)baseReference;
                if (isLoginDone)
                base.setPerformanceMetrics(ns_session);
                else
                base.clearMetrics();
            } else if (this.baseReference instanceof CtxNsConfigTestBase) {
                CtxNsConfigTestBase base = (CtxNsConfigTestBase)baseReference;
                if (isLoginDone)
                base.setConfigurationMetrics(ns_session);
                else
                base.clearMetrics();
            } else if (this.baseReference instanceof CtxNsConnectTest) {
                CtxNsConnectTest base = (CtxNsConnectTest)baseReference;
                if (isLoginDone)
                base.setConnectionStatus(ns_session, connTime);
                else
                base.setDefaultValue();
            } else if (this.baseReference instanceof CtxNsSystemLogTest) {
                CtxNsSystemLogTest base = (CtxNsSystemLogTest)baseReference;
                if (isLoginDone)
                base.getSystemLog(ns_session);
            }
            // Logout happens only after the callback returns, so the callback always works on a
            // live session.
            if (isLoginDone) {
                try {
                    if (ns_session != null)
                    ns_session.logout();
                } catch (Exception e1) {}
            }

            done = true;
        }catch (Exception e) {
            // Reached when a callback throws; the session is logged out and done stays false.
            try {
                if (ns_session != null)
                ns_session.logout();
            } catch (Exception e1) {}

            EgInstallInfo.getStackTraceAsString(e);
            System.out.println("[CtxNsConnectionThread] Exception occured while collect the performance metrics of Citrix NetScaler " + e);
            e.printStackTrace();
        }
    }
}
