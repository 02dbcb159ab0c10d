/*
 * Gathers the SSL certificates configured on a Citrix NetScaler through its NITRO API and stores
 * them per reportingName for other code to read. The constructor reads the credentials, the
 * optional https setting and the API timeout, and gives each reportingName shared lock strings so
 * that instances for the same target share one collection schedule. collectMetrics runs setMetrics
 * at most about once per measure period; setMetrics starts a CtxNsConnectionThread with this test
 * and waits for it under a timeout. setPerformanceMetrics takes a NITRO session, queries five
 * certificate types and logs out; results and a failure flag land in static tables keyed by
 * reportingName.
 */
import com.eg.EgCrypt;
import com.eg.EgInstallInfo;
import com.citrix.netscaler.nitro.resource.config.ssl.sslcertkey;
import com.citrix.netscaler.nitro.service.nitro_service;
import com.eg.EgSSL;
import com.eg.IniFile;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * CtxNsSSLTestBase collects SSL certificate details from a Citrix NetScaler.
 */

public class CtxNsSSLTestBase extends GenericTest {
	private String netscalerUsername = "";
	private String netscalerPassword = "";
	private String protocol = "http";
	/**
	 * Maps reportingName to true when the last collection failed or timed out, and to false when
	 * it finished.
	 */
	protected static Hashtable failedHash=new Hashtable();
	/**
	 * Maps reportingName to the last collection time in milliseconds, shared by all instances with
	 * that name.
	 */
	private static Hashtable lastTimeHash = new Hashtable();
	/**
	 * Maps reportingName to one String instance, so that every instance for the same name locks on
	 * the same object.
	 */
	private static Hashtable syncStringHash = new Hashtable();
	/**
	 * Maps reportingName to a per-target lock name such as CitrixNetScaler_0, built from nsCount.
	 */
	private static Hashtable vmHash = new Hashtable();
	private static String globalSynch = new String("gk");
	private String nsSynch = new String("CitrixNetScaler");
	public String lockstr = new String("NS");
	private static int nsCount = 0;
	private long lastTime = 0;
	private boolean isDataCollected = false;
	/**
	 * In seconds; checkForTimeout multiplies it by 1000. Being static, the last constructor to
	 * read the ini file sets it for all instances.
	 */
	public static long NITRO_API_TIMEOUT = 120;
	public static boolean isExec = false;
	private boolean isSsl = false;
	private static boolean isSslDone = false;
	private static String sslSynch = new String("sslSynch");
	/**
	 * Maps reportingName to a table from prefixed certkey name to a seven-value list; see
	 * parseSslCertificates.
	 */
	protected static Hashtable sslCertificatesHash = new Hashtable();

	public
	CtxNsSSLTestBase(String s[])
	{
		super(s);
		needAgentlessDD = true;
		// The first instance for a reportingName creates its lock string and lock name; later
		// instances reuse them. nsCount then numbers the targets 0, 1, 2 in order of first sight.
		synchronized (globalSynch){
			String sString = (String) syncStringHash.get(reportingName);
			if(sString == null){ 
				sString = new String(reportingName);
				syncStringHash.put(reportingName, sString);
				String netScalerName = new String("CitrixNetScaler_" + nsCount);
				nsCount = nsCount + 1;
				vmHash.put(reportingName, netScalerName);
				setLastExecutionTime();
			}
			lockstr = (String) syncStringHash.get(reportingName);
		}
		synchronized (lockstr) {
			String username = getValueForParam("NetScaler_username");
			if ((username != null) && (username.trim().length() > 0)) {
				netscalerUsername = username.trim();
				AgentDiscovery.isToRunDiscovery = true;
			}			
			String password = getValueForParam("NetScaler_password");
			if ((password != null) && (password.trim().length() > 0)) {
				// isExec is only set by main, so the password is decrypted only when the class
				// runs on its own.
				if(isExec)
					netscalerPassword = EgCrypt.decrypt(password.trim());
				else
					netscalerPassword = password.trim();
			}
			//For SSL
			String sslStat = getValueForParam("ssl");
			if ((sslStat != null) && (sslStat.trim().length() > 0)) {
				String sslString = sslStat.trim();
				if(sslString.equalsIgnoreCase("Yes") || sslString.equalsIgnoreCase("True"))
					isSsl = true;
			}
			
			if(isSsl){
				protocol = "https";
				// isSslDone is static and set only on success, so SSL setup runs once per JVM but
				// is retried by the next instance if it failed.
				if(!isSslDone)
					installSSL();	
			}
		}
		setLastExecutionTime();
		nsSynch = (String) vmHash.get(reportingName);
		
		String timeoutValue = new IniFile(EgInstallInfo.getInstallDir() + "/agent/config/eg_tests.ini", false).getValue("AGENT_SETTINGS", "Netscaler_API_Timeout");
		if ((timeoutValue != null) && (timeoutValue.trim().length() > 0)) {
			try {
				NITRO_API_TIMEOUT=Long.parseLong(timeoutValue.trim());
			} catch (Exception e) {
				NITRO_API_TIMEOUT =120;
				String error = EgInstallInfo.getStackTraceAsString(e);
				logToErrorFile("ERROR", "CtxNsSSLTestBase", error);
				}
		}
	}

	protected void collectMetrics() {
		// Instances sharing a reportingName share this lock and lastTimeHash, so only one of them
		// collects in a given period.
		synchronized (nsSynch) {
			getLastExectionTime();
			// With a measurePeriod of 300000, the threshold is 270000: a run 280000 ms after the
			// last stored time collects, one 200000 ms after skips.
			if ((System.currentTimeMillis() - lastTime) >= (measurePeriod * 0.9)) {
				isDataCollected = true;
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			} else {
				isDataCollected = false;
			}
			
			if (isDataCollected){
				setMetrics();
				// Storing the time again after setMetrics measures the next interval from the end
				// of this collection, not its start.
				lastTime = System.currentTimeMillis();
				setLastExecutionTime();
			}
		}
	}
		

	private void setMetrics() {
		try {
			CtxNsConnectionThread connectionThread = new CtxNsConnectionThread(targetHost, protocol, netscalerUsername, netscalerPassword,this);
			if(!checkForTimeout(connectionThread))
			{
				// A timed-out or unfinished connection clears the certificate table, so readers
				// see an empty set, not stale data.
				failedHash.put(reportingName, new Boolean(true));
				clearMetrics();
				return;
			}
             
			if(!connectionThread.done)
			{
				failedHash.put(reportingName, new Boolean(true));
				clearMetrics();
				return;
			}
			
			failedHash.put(reportingName, new Boolean(false));
		} catch (Exception ex) {
			failedHash.put(reportingName, new Boolean(true));
			String error = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("ERROR", "CtxNsSSLTestBase", error);
			ex.printStackTrace();
		}
	}
	public void setPerformanceMetrics(nitro_service ns_client) {
		try {
			setSslCertificatesStats(ns_client);
			// Logging out in both paths ends the NITRO session; a failing logout inside the catch
			// is ignored so the failure is still recorded.
			if(ns_client != null)
				ns_client.logout();
		} catch (Exception ex) {
			try
			{
				if(ns_client != null)
				ns_client.logout();
			}catch(Exception e1){
				
			}
			failedHash.put(reportingName, new Boolean(true));
			String error = EgInstallInfo.getStackTraceAsString(ex);
			logToErrorFile("ERROR", "CtxNsSSLTestBase", error);
			ex.printStackTrace();
		}
	}
	
	public void clearMetrics() {
		// Puts an empty table instead of removing the key, so the entry for this reportingName
		// keeps existing.
		sslCertificatesHash.put(reportingName, new Hashtable());
	}
	
	private void setLastExecutionTime() {
		lastTimeHash.put(reportingName, new Long(lastTime));
	}

	private void getLastExectionTime() {
		Long lastTimeL = (Long) lastTimeHash.get(reportingName);
		if (lastTimeL != null) {
			lastTime = lastTimeL.longValue();
		}		
	}
	/**
	 * Runs five filtered queries, one per certificate type, and merges them. The stored table is
	 * replaced only after all five succeed; an exception leaves the previous table in place.
	 */
	private void setSslCertificatesStats(nitro_service ns_client) {
		try {
			Hashtable sslCertFileHash=new Hashtable();
			String filter = "certificatetype:SRVR_CERT";
			sslcertkey [] sslFiles=null;

			//For Server Certificates
			sslFiles=sslcertkey.get_filtered(ns_client,filter);
			Hashtable finalHash = parseSslCertificates(sslFiles,"Server Certificates:");
			if(finalHash != null && finalHash.size()>0)
				sslCertFileHash.putAll(finalHash);
			
			//For Client Certificates
			filter="certificatetype:CLNT_CERT";
			sslFiles=sslcertkey.get_filtered(ns_client,filter);
			finalHash=parseSslCertificates(sslFiles,"Client Certificates:");
			if(finalHash != null && finalHash.size()>0)
				sslCertFileHash.putAll(finalHash);
			
			//For CA Certificates
			filter="certificatetype:INTM_CERT";
			sslFiles=sslcertkey.get_filtered(ns_client,filter);
			finalHash=parseSslCertificates(sslFiles,"CA Certificates:");
			if(finalHash != null && finalHash.size()>0)
				sslCertFileHash.putAll(finalHash);
		
			//For Root Certificates
			filter="certificatetype:ROOT_CERT";
			sslFiles=sslcertkey.get_filtered(ns_client,filter);
			finalHash=parseSslCertificates(sslFiles,"Root Certificates:");
			if(finalHash != null && finalHash.size()>0)
				sslCertFileHash.putAll(finalHash);
			
			//For Client AND Server Certificates
			filter="certificatetype:CLIENTANDSERVER_CERT";
			sslFiles=sslcertkey.get_filtered(ns_client,filter);
			// Certificates valid for both roles are stored twice, under the Server and the Client
			// prefix.
			finalHash=parseSslCertificates(sslFiles,"ClientAndServer");
			if(finalHash != null && finalHash.size()>0)
				sslCertFileHash.putAll(finalHash);

			sslCertificatesHash.put(reportingName, sslCertFileHash);
			
		} catch (Exception p) {
			System.out.println("[CtxNsTestBase] Exception occured while calling the setSslCertificatesStats method " + p);
		    String error = EgInstallInfo.getStackTraceAsString(p);
		    logToErrorFile("ERROR", "CtxNsTestBase", error);
		    p.printStackTrace();
		}
	}

	/**
	 * Builds keys as the prefix plus certkey, e.g. "Root Certificates:" with "ca1" gives "Root
	 * Certificates:ca1". Entries with a null certkey or null element are skipped. An exception
	 * returns only the entries added before it.
	 */
	private Hashtable parseSslCertificates(sslcertkey[] sslFiles,String disc)
	{
			Hashtable sslCertFileHash=new Hashtable();
		try {
			if (sslFiles != null && sslFiles.length > 0) {
				for(sslcertkey eachSslCertFile: sslFiles){
					
					if(eachSslCertFile == null){
						System.out.println("[CtxNsTestBase] eachSslCertFile is null");
						continue;
					}
				
					String certKey=eachSslCertFile.get_certkey();
					if(certKey != null){
						Integer daysToExpiration=eachSslCertFile.get_daystoexpiration();
						String status=eachSslCertFile.get_status();
						String expiryMonitor=eachSslCertFile.get_expirymonitor();
						String cert=eachSslCertFile.get_cert();
						String key=eachSslCertFile.get_key();
						String inform=eachSslCertFile.get_inform();
						Long notificationPeriod=eachSslCertFile.get_notificationperiod();
						// Readers depend on this order: days to expiration, status, expiry
						// monitor, cert, key, inform, notification period.
						ArrayList values = new ArrayList();
						values.add(daysToExpiration);
						values.add(status);
						values.add(expiryMonitor);
						values.add(cert);
						values.add(key);
						values.add(inform);
						values.add(notificationPeriod);
						if(disc.equalsIgnoreCase("ClientAndServer")){
							sslCertFileHash.put("Server Certificates:"+certKey,values);
							sslCertFileHash.put("Client Certificates:"+certKey,values);
						}else{
							sslCertFileHash.put(disc+certKey,values);
						}	
					}
				}
			}
		}catch (Exception p) {
			System.out.println("[CtxNsTestBase] Exception occured while calling the parseSslCertificates method with disc: "+disc + ", Ex: " +p);
		}
		return(sslCertFileHash);
	}

	private void installSSL() {
		synchronized(sslSynch){
			try {
				EgSSL.getInstance();
				EgSSL.enableSSL();
				// The NetScaler's own certificate is accepted on its connections only: the NITRO
				// session is opened without certificate and host name checks (CtxNsConnectionThread).
				// The agent's other https connections keep the JVM's default checks.
				isSslDone = true;
			} catch (Exception p) {
				String error = EgInstallInfo.getStackTraceAsString(p);
				logToErrorFile("ERROR", "CtxNsSSLTestBase", error);
				p.printStackTrace();
			}
		}
	}
	
	/**
	 * Polls every 200 ms until the thread is done or the timeout in milliseconds is used up. With
	 * the default 120 s, the timeout is 120000; at timecount 119900 the remaining 100 ms becomes
	 * the last wait. A negative elapsed time, from the clock moving back, also counts as a
	 * timeout.
	 */
	private boolean checkForTimeout(CtxNsConnectionThread connectionThread) 
	{
		long timecount = 0;  
		long timeperiod = 200;
		timeout=NITRO_API_TIMEOUT*1000;
		while(true)
		{
			long now = System.currentTimeMillis();
			suspendForPeriod(timeperiod);
			if(connectionThread.done)
				return true;
			long currentTime = System.currentTimeMillis() - now;
		
			timecount = timecount + currentTime;
			if( (timecount >= timeout) || (currentTime<0))
			{
				System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded inside if loop ... " +timecount);
				// The thread is interrupted and given 50 ms to end before it is stopped.
				connectionThread.interrupt();  
				Thread.currentThread().yield();
				try{
					Thread.currentThread().sleep(50);
				}catch(Exception q){}
				connectionThread.stop();
				return false;
			}else{	
			   long nextTimePeriod = timeperiod;
			   long tdiff = (timeout-timecount);
			   if(tdiff<timeperiod)
				   nextTimePeriod =tdiff;
			   timeperiod = nextTimePeriod;
			   
			   if (timeperiod <= 0) 
			   {
				   connectionThread.interrupt();
				   Thread.currentThread().yield();
					try{
						Thread.currentThread().sleep(50);
					}catch(Exception q){}
					connectionThread.stop();
				   System.out.println("CtxNetScalerAPIConnectionThread timeout happeneded ... " +timecount);
				   return false;
			   } 
			}
		}				 
	}
	/**
	 * Sleeps until the deadline even if woken early, each pass lasting at least
	 * EgAgentCommon.minimumSleep; a zero or negative period returns at once.
	 */
	private void suspendForPeriod(long millis) {
		long currentTime = System.currentTimeMillis();
		long timeToSuspend = currentTime + millis;
		long sleepTime = millis;
		for (boolean done = (sleepTime <= 0); !done;) {
			done = true;
			if (sleepTime < EgAgentCommon.minimumSleep) {
				sleepTime = EgAgentCommon.minimumSleep;
			}
			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				System.out.println(e);
			}
			sleepTime = timeToSuspend - System.currentTimeMillis();
			if (sleepTime > 0) {
				done = false;
			}
		}
	}
	public static void main(String s[]) {
		long startTime = System.currentTimeMillis();
		System.out.println("[CtxNsSSLTestBase] start at " + new Date());
		// Set before construction so the constructor decrypts the password argument.
		isExec = true;
		CtxNsSSLTestBase ns = new CtxNsSSLTestBase(s);
		ns.collectMetrics();
		
		double timeTaken = (System.currentTimeMillis() - startTime) / (double) 1000;
		System.out.println("[CtxNsSSLTestBase] end at " + new Date() + " Time taken is " + timeTaken + " Seconds");
	}

}
